package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_Card4gOrderCreateDevNoaddReplyData implements Serializable {

    public static class Data implements Serializable {
        public String order_id;
        public String trade_no;
    }
}
