package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_GetDeviceInfoForPetPhotoPositionData implements Serializable {
    public Integer count;
    public String has_svc;
    public String is_svc_opened;
}
