package cn.sylato.mv.data.busevent;

/**
 * The result of binding a device over GATT, with the local and server error codes.
 */
public class BleGattBindEvent {
    public int resultCode;
    public int localErrCode;
    public int serErrCode;

    public BleGattBindEvent(int resultCode, int localErrCode, int serErrCode) {
        this.resultCode = resultCode;
        this.localErrCode = localErrCode;
        this.serErrCode = serErrCode;
    }

    @Override
    public String toString() {
        return "BleGattBindEvent{" + "resultCode=" + resultCode + ", localErrCode=" + localErrCode + ", serErrCode=" + serErrCode + "}";
    }
}
