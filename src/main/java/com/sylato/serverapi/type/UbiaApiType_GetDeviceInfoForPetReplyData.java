package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_GetDeviceInfoForPetReplyData implements Serializable {

    public static class Data implements Serializable {
        public UbiaApiType_GetDeviceInfoForPetPhotoPositionData photo_position;
    }
}
