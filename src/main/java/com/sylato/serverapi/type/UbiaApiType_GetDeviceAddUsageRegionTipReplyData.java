package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_GetDeviceAddUsageRegionTipReplyData implements Serializable {

    public static class Data implements Serializable {
        public String usage_region_error_code;
        public String usage_region_error_tip;
    }
}
