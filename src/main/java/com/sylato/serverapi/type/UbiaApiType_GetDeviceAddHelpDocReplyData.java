package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_GetDeviceAddHelpDocReplyData implements Serializable {

    public static class Data implements Serializable {
        public List<String> items;
    }
}
