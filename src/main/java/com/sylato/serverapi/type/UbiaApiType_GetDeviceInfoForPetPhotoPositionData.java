/*
 * Three wrapper fields, each null when absent rather than 0 or false.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_GetDeviceInfoForPetPhotoPositionData implements Serializable {
    public Integer count;
    public Boolean has_svc;
    public Boolean is_svc_opened;
}
