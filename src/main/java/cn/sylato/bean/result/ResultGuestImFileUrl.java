package cn.sylato.bean.result;

/**
 * The address to download a support-chat file from.
 */
public class ResultGuestImFileUrl {
    private String obj_url;

    public String getObj_url() {
        return obj_url;
    }

    @Override
    public String toString() {
        return "ResultGuestImFileUrl{obj_url='" + obj_url + "'}";
    }
}
