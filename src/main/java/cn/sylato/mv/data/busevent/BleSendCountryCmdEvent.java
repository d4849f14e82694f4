package cn.sylato.mv.data.busevent;

/**
 * The device's answer to a country switch command.
 */
public class BleSendCountryCmdEvent {
    private int status;

    public BleSendCountryCmdEvent(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "BleSendCountryCmdEvent{" + "status=" + status + "}";
    }
}
