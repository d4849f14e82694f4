package cn.sylato.bean.json;

/**
 * Body of the query for the data plans that fit a 4G device's SIM.
 */
public class Card4GPackages {
    private String token;
    private String uid;
    private String device_uid;
    private String iccid;

    public void setToken(String token) {
        this.token = token;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setDevice_uid(String device_uid) {
        this.device_uid = device_uid;
    }

    public void setIccid(String iccid) {
        this.iccid = iccid;
    }
}
