package cn.sylato.view;

/**
 * The cloud plan a device has, as its tag shows it; None when it has no plan to show.
 */
public enum PayTagType {
    None,
    Lite,
    Basic,
    Standard,
    Premium
}
