package cn.sylato.mv.data.busevent;

/**
 * Show or hide the share badge (a ConstantsEvent code).
 */
public class ShareNotificationReceiveEvent {
    private int status;

    public ShareNotificationReceiveEvent(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "ShareNotificationReceiveEvent{" + "status=" + status + "}";
    }
}
