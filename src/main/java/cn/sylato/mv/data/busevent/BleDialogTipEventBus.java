package cn.sylato.mv.data.busevent;

/**
 * A tip to show during BLE setup.
 */
public class BleDialogTipEventBus {
    private String msg;

    public BleDialogTipEventBus(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "BleDialogTipEventBus{" + "msg=" + msg + "}";
    }
}
