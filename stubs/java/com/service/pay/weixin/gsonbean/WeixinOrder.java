// Stand-in for the vendor pay-service module (com.service.pay, not served here):
// a WeChat Pay order as the server returns it.
package com.service.pay.weixin.gsonbean;

import com.google.gson.annotations.SerializedName;

public class WeixinOrder {
    private OrderInfo order_info;

    public OrderInfo getOrder_info() {
        return order_info;
    }

    public static class OrderInfo {
        private String appid;
        private String partnerid;
        private String prepayid;
        @SerializedName("package")
        private String pkg;
        private String noncestr;
        private String timestamp;
        private String sign;

        public String getAppid() {
            return appid;
        }

        public String getPartnerid() {
            return partnerid;
        }

        public String getPrepayid() {
            return prepayid;
        }

        public String getPkg() {
            return pkg;
        }

        public String getNoncestr() {
            return noncestr;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public String getSign() {
            return sign;
        }
    }
}
