package cn.sylato.mv.data.busevent;

/**
 * Switch the main page to the tab with this key.
 */
public class SwitchMainPageEvent {
    public String pageMode;

    public SwitchMainPageEvent(String pageMode) {
        this.pageMode = pageMode;
    }

    @Override
    public String toString() {
        return "SwitchMainPageEvent{" + "pageMode=" + pageMode + "}";
    }
}
