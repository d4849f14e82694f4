package cn.sylato.mv.data.busevent;

/**
 * The device's answer to the Wi-Fi settings sent to it.
 */
public class BleSendWifiEvent {
    public int status;
    public int cmdStatus;

    public BleSendWifiEvent(int status) {
        this.status = status;
    }

    public BleSendWifiEvent(int status, int cmdStatus) {
        this.status = status;
        this.cmdStatus = cmdStatus;
    }

    @Override
    public String toString() {
        return "BleSendWifiEvent{" + "status=" + status + ", cmdStatus=" + cmdStatus + "}";
    }
}
