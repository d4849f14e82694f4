package cn.sylato.bean.json;

/**
 * Body of the query for a 4G SIM's data plan, and its reply: the data left and when the plan
 * ends ("yyyy-MM-dd HH:mm:ss").
 */
public class Card4GInfo {
    private String token;
    private String icc_id;

    public void setToken(String token) {
        this.token = token;
    }

    public void setIcc_id(String icc_id) {
        this.icc_id = icc_id;
    }

    public static class Resp {
        private DataBean data;

        public DataBean getData() {
            return data;
        }

        public static class DataBean {
            private double data_left;
            private String expired_at;

            public double getData_left() {
                return data_left;
            }

            public String getExpired_at() {
                return expired_at;
            }
        }
    }
}
