package cn.sylato.mv.data.busevent;

/**
 * The device's answer to the start of an eSIM profile download.
 */
public class BleSendEsimUpdataCmdEvent {
    private int status;

    public BleSendEsimUpdataCmdEvent(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "BleSendEsimUpdataCmdEvent{" + "status=" + status + "}";
    }
}
