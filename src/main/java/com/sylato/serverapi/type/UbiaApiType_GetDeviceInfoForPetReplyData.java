/*
 * Reply type whose Data holds one photo_position, a
 * UbiaApiType_GetDeviceInfoForPetPhotoPositionData of a count and two flags.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_GetDeviceInfoForPetReplyData extends BaseResponse<UbiaApiType_GetDeviceInfoForPetReplyData.Data> {

    public static class Data implements Serializable {
        public UbiaApiType_GetDeviceInfoForPetPhotoPositionData photo_position;
    }
}
