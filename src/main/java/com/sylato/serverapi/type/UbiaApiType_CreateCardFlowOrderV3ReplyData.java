package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_CreateCardFlowOrderV3ReplyData implements Serializable {

    public static class Data implements Serializable {
        public String order_id;
    }
}
