/*
 * Reply type whose Data holds items, a list of UbiaApiType_DeviceFamilyLocationItem, passed
 * through BaseResponse's type argument.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_GetDeviceFamilyLocationsReplyData extends BaseResponse<UbiaApiType_GetDeviceFamilyLocationsReplyData.Data> {

    public static class Data implements Serializable {
        public List<UbiaApiType_DeviceFamilyLocationItem> items;
    }
}
