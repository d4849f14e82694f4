package cn.sylato.bean.json;

/**
 * Body of the e-mail verification requests (state query, send mail), and the state reply.
 */
public class UserAuthBean {
    private String token;
    private String lang;

    public void setToken(String token) {
        this.token = token;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    /** {"data":{"email_auth":1}}: 1 when the account's e-mail is verified. */
    public static class Resp {
        private Data data;

        public Data getData() {
            return data;
        }

        public static class Data {
            private int email_auth;

            public int getEmail_auth() {
                return email_auth;
            }
        }
    }
}
