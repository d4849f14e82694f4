package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_DeviceAlexaUstReplyData implements Serializable {

    public static class Data implements Serializable {
        public long alexa_status;
    }
}
