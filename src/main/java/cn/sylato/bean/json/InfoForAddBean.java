package cn.sylato.bean.json;

/**
 * What the server says of a device about to be added: its uid, network type ("4g" or Wi-Fi)
 * and product number.
 */
public class InfoForAddBean {
    private String uid;
    private String net_type;
    private String pnum;

    public String getUid() {
        return uid;
    }

    public String getNet_type() {
        return net_type;
    }

    public String getPnum() {
        return pnum;
    }
}
