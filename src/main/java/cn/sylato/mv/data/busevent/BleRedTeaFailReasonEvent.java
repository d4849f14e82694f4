/*
 * Bundles an eSIM failure report for the bus: status, reason, EID and uid, all fixed at
 * construction and never changed.
 */
package cn.sylato.mv.data.busevent;

/**
 * Why an eSIM operation failed on the device, with its EID and uid.
 */
public class BleRedTeaFailReasonEvent {
    /**
     * status has no getter, so outside this class it shows only in toString.
     */
    private int status;
    private int reason;
    private String eid;
    private String uid;

    public BleRedTeaFailReasonEvent(int status, int reason, String eid, String uid) {
        this.status = status;
        this.reason = reason;
        this.eid = eid;
        this.uid = uid;
    }

    public int getReason() {
        return reason;
    }

    public String getEid() {
        return eid;
    }

    public String getUid() {
        return uid;
    }

    @Override
    public String toString() {
        return "BleRedTeaFailReasonEvent{" + "status=" + status + ", reason=" + reason + ", eid=" + eid + ", uid=" + uid + "}";
    }
}
