/*
 * Collects one add-device failure as eight string fields, filled through setters that each return
 * the same instance and read back through plain getters; toString joins all eight into one line.
 */
package cn.sylato.bean;

/**
 * What the add-device flow reports when adding a device fails. Every field is text, so
 * SetupUtil can copy it to and from a string map by field name; the setters chain.
 */
public class AddDevFailBean {
    private String uid;
    /**
     * Held as text although it is set from an int; it stays null until setErrCode runs, and
     * getErr_code hands back that text.
     */
    private String err_code;
    private String err_desc;
    private String err_scope_e;
    private String net_type_e;
    private String temp_token;
    private String extra_info;
    private String track_id;

    public String getUid() {
        return uid;
    }

    public AddDevFailBean setUid(String uid) {
        this.uid = uid;
        return this;
    }

    public String getErr_code() {
        return err_code;
    }

    /**
     * Stores the decimal text of the int, so setErrCode(1006) leaves err_code as "1006" and
     * setErrCode(-2) leaves "-2".
     */
    public AddDevFailBean setErrCode(int errCode) {
        this.err_code = String.valueOf(errCode);
        return this;
    }

    public String getErr_desc() {
        return err_desc;
    }

    public AddDevFailBean setErr_desc(String err_desc) {
        this.err_desc = err_desc;
        return this;
    }

    public String getErr_scope_e() {
        return err_scope_e;
    }

    public AddDevFailBean setErr_scope_e(String err_scope_e) {
        this.err_scope_e = err_scope_e;
        return this;
    }

    public String getNet_type_e() {
        return net_type_e;
    }

    public AddDevFailBean setNet_type_e(String net_type_e) {
        this.net_type_e = net_type_e;
        return this;
    }

    public String getTemp_token() {
        return temp_token;
    }

    public AddDevFailBean setTemp_token(String temp_token) {
        this.temp_token = temp_token;
        return this;
    }

    public String getExtra_info() {
        return extra_info;
    }

    public AddDevFailBean setExtra_info(String extra_info) {
        this.extra_info = extra_info;
        return this;
    }

    public String getTrack_id() {
        return track_id;
    }

    public AddDevFailBean setTrack_id(String track_id) {
        this.track_id = track_id;
        return this;
    }

    @Override
    public String toString() {
        // Fields that were never set print as null between the quotes, because string
        // concatenation writes a null reference as the word null.
        return "AddDevFailBean{uid='" + uid + "', err_code='" + err_code + "', err_desc='" + err_desc
                + "', err_scope_e='" + err_scope_e + "', net_type_e='" + net_type_e + "', temp_token='" + temp_token
                + "', extra_info='" + extra_info + "', track_id='" + track_id + "'}";
    }
}
