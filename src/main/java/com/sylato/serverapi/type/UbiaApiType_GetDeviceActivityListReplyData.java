/*
 * Reply type whose Data holds activity list items and is_all, a Boolean that may be null rather
 * than false.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_GetDeviceActivityListReplyData extends BaseResponse<UbiaApiType_GetDeviceActivityListReplyData.Data> {

    public static class Data implements Serializable {
        public Boolean is_all;
        public List<UbiaApiType_DeviceActivityListItem> items;
    }
}
