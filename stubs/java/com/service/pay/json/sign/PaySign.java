// Stand-in for the vendor pay-service module (com.service.pay, not served here):
// the order-signing request sent to the server and the signed order it returns (sign_content,
// the order string handed to Alipay).
package com.service.pay.json.sign;

public class PaySign {
    private String token;
    private String order_id_v2;
    public String sign_content;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getOrder_id_v2() {
        return order_id_v2;
    }

    public void setOrder_id_v2(String order_id_v2) {
        this.order_id_v2 = order_id_v2;
    }

    public String getOrderInfo() {
        return sign_content;
    }
}
