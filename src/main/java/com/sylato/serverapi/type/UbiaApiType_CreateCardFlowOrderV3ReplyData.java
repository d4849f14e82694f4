/*
 * Reply wrapper for a card flow order whose Data gives the order id, with amount and currency as
 * strings, so the amount needs parsing before any arithmetic.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_CreateCardFlowOrderV3ReplyData extends BaseResponse<UbiaApiType_CreateCardFlowOrderV3ReplyData.Data> {

    public static class Data implements Serializable {
        public String order_id;
        public String amount;
        public String currency;
    }
}
