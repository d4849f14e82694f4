/*
 * Reply whose data holds an order id, a trade number, a currency and an amount, all as strings, so
 * the amount arrives as text rather than as a number.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_Card4gOrderCreateDevNoaddReplyData extends BaseResponse<UbiaApiType_Card4gOrderCreateDevNoaddReplyData.Data> {

    public static class Data implements Serializable {
        public String order_id;
        public String amount;
        public String currency;
        public String trade_no;
    }
}
