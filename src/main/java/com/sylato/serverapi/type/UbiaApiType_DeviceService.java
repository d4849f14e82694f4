package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_DeviceService implements Serializable {
    public DeviceInfo deviceInfo;
    public UbiaApiType_DeviceServices services;
    public String uid;

    public static class DeviceInfo implements Serializable {
        public int animal;
        public int bird;
        public String esim_eid;
        public String iccid;
        public boolean is_LeftTime_Plan;
        public boolean is_ubia_esim;
        public int ourSim;
        public boolean using_card_is_esim;
    }
}
