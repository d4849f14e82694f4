package cn.sylato.mv.data.busevent;

/**
 * The device's answer to the router uid sent to it.
 */
public class BleSendRouterUidEvent {
    private int status;

    public BleSendRouterUidEvent(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "BleSendRouterUidEvent{" + "status=" + status + "}";
    }
}
