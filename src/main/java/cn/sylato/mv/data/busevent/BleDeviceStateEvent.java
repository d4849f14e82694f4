package cn.sylato.mv.data.busevent;

/**
 * A device state reported over BLE (a status code, with the device uid and ICCID when known).
 */
public class BleDeviceStateEvent {
    public String uid;
    private String iccid;
    private int status;
    public int work_status;

    public BleDeviceStateEvent(String uid, String iccid, int status) {
        this.uid = uid;
        this.iccid = iccid;
        this.status = status;
    }

    public String getUid() {
        return uid;
    }

    public String getIccid() {
        return iccid;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "BleDeviceStateEvent{" + "uid=" + uid + ", iccid=" + iccid + ", status=" + status + ", work_status=" + work_status + "}";
    }
}
