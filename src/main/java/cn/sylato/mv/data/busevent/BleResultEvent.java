/*
 * Pairs one raw BLE byte payload with its callback type in a single bus event.
 */
package cn.sylato.mv.data.busevent;

/**
 * Raw BLE data of one callback type.
 */
public class BleResultEvent {
    private int callbackType;
    /**
     * The array is stored and returned as given, not copied, so a change by the sender or any
     * reader shows to every holder.
     */
    private byte[] result;

    public BleResultEvent(int callbackType, byte[] result) {
        this.callbackType = callbackType;
        this.result = result;
    }

    public int getCallbackType() {
        return callbackType;
    }

    public byte[] getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "BleResultEvent{" + "callbackType=" + callbackType + ", result=" + java.util.Arrays.toString(result) + "}";
    }
}
