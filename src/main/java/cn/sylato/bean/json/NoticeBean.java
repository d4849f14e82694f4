package cn.sylato.bean.json;

/**
 * Body of the request that sets how the account receives notices (notice_type).
 */
public class NoticeBean {
    private String token;
    private int notice_type;

    public void setToken(String token) {
        this.token = token;
    }

    public void setNotice_type(int notice_type) {
        this.notice_type = notice_type;
    }
}
