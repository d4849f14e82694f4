package cn.sylato.bean.json;

/**
 * Body of the account requests of the register and reset-password flows (verification code,
 * captcha, register), and the captcha reply.
 */
public class RegisterJsonBean {
    private String account;
    /** 1 for an e-mail account. */
    private int account_type;
    private String app;
    private String code;
    private String lbs_code;
    /** 0 e-mail, 1 phone number. */
    private int mode;
    private String password;
    private String temp_token;
    private String token;
    /** 1 register, 2 reset password. */
    private int type;

    public void setAccount(String account) {
        this.account = account;
    }

    public void setAccount_type(int account_type) {
        this.account_type = account_type;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setLbs_code(String lbs_code) {
        this.lbs_code = lbs_code;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setTemp_token(String temp_token) {
        this.temp_token = temp_token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setType(int type) {
        this.type = type;
    }

    /** {"data":{"img":"&lt;base64 captcha image&gt;"}} */
    public static class Resp {
        private Data data;

        public Data getData() {
            return data;
        }

        public static class Data {
            private String img;

            public String getImg() {
                return img;
            }
        }
    }
}
