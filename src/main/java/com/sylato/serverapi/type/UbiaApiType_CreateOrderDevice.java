package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_CreateOrderDevice implements Serializable {
    public DeviceInfo deviceInfo;
    public String device_id;
    public boolean is_only_upgrade;
    public String services;
    public String sp_id;
    public String uid;

    public static class DeviceInfo implements Serializable {
        public int animal;
        public int bird;
        public int no_cloud;
        public String productId;
    }
}
