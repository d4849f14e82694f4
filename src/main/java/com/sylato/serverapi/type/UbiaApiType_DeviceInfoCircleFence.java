package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_DeviceInfoCircleFence implements Serializable {
    public Integer latitude;
    public Integer longitude;
    public Integer radius_m;
}
