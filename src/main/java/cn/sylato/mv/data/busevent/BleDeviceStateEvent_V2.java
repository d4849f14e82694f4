/*
 * Carries one device state report on the bus. uid, iccid and status are fixed at construction,
 * while work_status starts at 0 and changes only through setWork_status.
 */
package cn.sylato.mv.data.busevent;

/**
 * A device state reported over BLE: power supply status and work (awake/sleep) status.
 */
public class BleDeviceStateEvent_V2 {
    private String uid;
    private String iccid;
    private int status;
    private int work_status;

    public BleDeviceStateEvent_V2(String uid, String iccid, int status) {
        this.uid = uid;
        this.iccid = iccid;
        this.status = status;
    }

    public String getUid() {
        return uid;
    }

    public int getStatus() {
        return status;
    }

    public void setWork_status(int work_status) {
        this.work_status = work_status;
    }

    /**
     * iccid and work_status have no getter, so toString is the only place this class exposes them.
     */
    @Override
    public String toString() {
        return "BleDeviceStateEvent_V2{" + "uid=" + uid + ", iccid=" + iccid + ", status=" + status + ", work_status=" + work_status + "}";
    }
}
