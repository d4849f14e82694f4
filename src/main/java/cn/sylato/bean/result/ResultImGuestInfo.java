package cn.sylato.bean.result;

/**
 * A chat session for customer service: the chat user and token, the chat server's addresses
 * and instance, and the user's support group.
 */
public class ResultImGuestInfo {
    private String token;
    private String openim_user_id;
    private String openim_api_url;
    private String openim_ws_url;
    private String im_instance;
    private ResultImGroupsItem ubia_group_info;

    public String getToken() {
        return token;
    }

    public String getOpenim_user_id() {
        return openim_user_id;
    }

    public String getOpenim_api_url() {
        return openim_api_url;
    }

    public String getOpenim_ws_url() {
        return openim_ws_url;
    }

    public String getIm_instance() {
        return im_instance;
    }

    public ResultImGroupsItem getUbia_group_info() {
        return ubia_group_info;
    }

    @Override
    public String toString() {
        return "ResultImGuestInfo{openim_user_id='" + openim_user_id + "', openim_api_url='" + openim_api_url
                + "', openim_ws_url='" + openim_ws_url + "', im_instance='" + im_instance + "'}";
    }
}
