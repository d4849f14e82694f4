/*
 * Order reply whose Data returns two order id strings, order_id and order_id_v2, a trade_no, and
 * the amount and currency as strings.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_CreateOrderV2ReplyData extends BaseResponse<UbiaApiType_CreateOrderV2ReplyData.Data> {

    public static class Data implements Serializable {
        public String amount;
        public String currency;
        public String order_id;
        public String order_id_v2;
        public String trade_no;
    }
}
