package cn.sylato.interfaceManager;

/**
 * A popup of the popup queue is gone; the next one may show.
 */
public interface PopupFinishCallback {
    void onFinish();
}
