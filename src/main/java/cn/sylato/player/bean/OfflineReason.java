/*
 * Holds a device's offline status: a status code, reason text and its uid, iccid and nickname. The
 * constructor sets these and only getters are exposed, though the fields are package-private.
 */
package cn.sylato.player.bean;

public class OfflineReason {
    String reason;
    int status;
    String uid;
    String iccid;
    String nickName;

    /**
     * The parameter order (status, then reason) differs from the field order, so check argument
     * order at call sites.
     */
    public OfflineReason(int status, String reason, String uid, String iccid, String nickName) {
        this.status = status;
        this.reason = reason;
        this.uid = uid;
        this.iccid = iccid;
        this.nickName = nickName;
    }

    public String getIccid() {
        return iccid;
    }

    public String getNickName() {
        return nickName;
    }

    public String getReason() {
        return reason;
    }

    public int getStatus() {
        return status;
    }

    public String getUid() {
        return uid;
    }
}
