package cn.sylato.bean.json;

/**
 * Body of the request that links the signed-in session to an account and password.
 */
public class AccountLinkJsonBean {
    private String account;
    private String password;
    private String token;
    private boolean do_link;

    public void setAccount(String account) {
        this.account = account;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setDo_link(boolean do_link) {
        this.do_link = do_link;
    }
}
