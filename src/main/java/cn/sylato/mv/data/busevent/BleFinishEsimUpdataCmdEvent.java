package cn.sylato.mv.data.busevent;

/**
 * The device's answer to the end of an eSIM profile download.
 */
public class BleFinishEsimUpdataCmdEvent {
    private int status;

    public BleFinishEsimUpdataCmdEvent(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "BleFinishEsimUpdataCmdEvent{" + "status=" + status + "}";
    }
}
