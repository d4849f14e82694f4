package cn.sylato.mv.data.busevent;

/**
 * A change of the GATT connection state; uid names the device when known.
 */
public class BleGattStateEvent {
    private int gattConnectState;
    private String uid;

    public BleGattStateEvent(int gattConnectState) {
        this.gattConnectState = gattConnectState;
    }

    public int getGattConnectState() {
        return gattConnectState;
    }

    public String getUid() {
        return uid;
    }

    @Override
    public String toString() {
        return "BleGattStateEvent{" + "gattConnectState=" + gattConnectState + ", uid=" + uid + "}";
    }
}
