/*
 * Write-only holder of the session token and the old and new passwords; no getter exists, and
 * unset fields stay null.
 */
package cn.sylato.bean.json;

/**
 * Body of the change-password request.
 */
public class AccountPwdJsonBean {
    private String token;
    private String pwd_old;
    private String pwd_new;

    public void setToken(String token) {
        this.token = token;
    }

    public void setPwd_old(String pwd_old) {
        this.pwd_old = pwd_old;
    }

    public void setPwd_new(String pwd_new) {
        this.pwd_new = pwd_new;
    }
}
