package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_CardFlowOrderDevice implements Serializable {
    public DeviceInfo deviceInfo;
    public String device_id;
    public String standard_package_id;

    public static class DeviceInfo implements Serializable {
        public String iccid;
        public boolean is_auto_subscribe;
    }
}
