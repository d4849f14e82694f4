package cn.sylato.bean.json;

/**
 * Body of the request that binds (or, with checked, unbinds) a WeChat account by its auth code.
 */
public class WxBindBean {
    private String app;
    private String code;
    private String token;
    private boolean checked;

    public void setApp(String app) {
        this.app = app;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
