package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_GetDeviceActivityDetailReplyData implements Serializable {

    public static class Data implements Serializable {
        public String cloud_item;
    }
}
