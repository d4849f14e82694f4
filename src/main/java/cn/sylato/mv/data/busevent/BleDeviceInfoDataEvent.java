/*
 * Holds a device's identity and SIM state as one bus event. The constructor sets only uid and
 * iccid. The other public fields read 0 or null until a sender assigns them directly after
 * construction.
 */
package cn.sylato.mv.data.busevent;

/**
 * The identity and SIM state a device sent over BLE.
 */
public class BleDeviceInfoDataEvent {
    public String uid;
    public String iccid;
    public String user_iccid;
    public int work_status;
    public int ble_sq;
    /**
     * ble_sq and error_4g_status have no getter, so outside this class they are read through the
     * public fields or seen in toString.
     */
    public int sim_error_code;
    public int sim_index;
    public int error_4g_status;

    public BleDeviceInfoDataEvent(String uid, String iccid) {
        this.uid = uid;
        this.iccid = iccid;
    }

    public String getUid() {
        return uid;
    }

    public String getIccid() {
        return iccid;
    }

    public String getUser_iccid() {
        return user_iccid;
    }

    public int getWork_status() {
        return work_status;
    }

    public int getSim_error_code() {
        return sim_error_code;
    }

    public int getSim_index() {
        return sim_index;
    }

    @Override
    public String toString() {
        return "BleDeviceInfoDataEvent{" + "uid=" + uid + ", iccid=" + iccid + ", user_iccid=" + user_iccid + ", work_status=" + work_status + ", ble_sq=" + ble_sq + ", sim_error_code=" + sim_error_code + ", sim_index=" + sim_index + ", error_4g_status=" + error_4g_status + "}";
    }
}
