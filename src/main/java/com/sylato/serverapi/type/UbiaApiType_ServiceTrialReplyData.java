package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_ServiceTrialReplyData implements Serializable {

    public static class Data implements Serializable {
        public String status;
    }
}
