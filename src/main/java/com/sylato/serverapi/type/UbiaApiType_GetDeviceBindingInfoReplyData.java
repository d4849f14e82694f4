package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_GetDeviceBindingInfoReplyData implements Serializable {

    public static class Data implements Serializable {
        public long owner_kuid;
        public List<Integer> server_context;
    }
}
