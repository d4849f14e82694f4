package cn.sylato.device.bean;

/**
 * One step of a troubleshooting list on the add-device failure screens: a title, an optional
 * description, the key a link step passes to its click handler, and whether the step is a link.
 */
public class StepItem {
    public String title;
    public String description;
    public String key;
    public boolean isLink;

    public StepItem(String title, String description, String key, boolean isLink) {
        this.title = title;
        this.description = description;
        this.key = key;
        this.isLink = isLink;
    }
}
