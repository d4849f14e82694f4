/*
 * Reply wrapper whose Data holds a list of UbiaApiType_DeviceService entries, each a uid with its
 * services.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_DeviceServicesReplyData extends BaseResponse<UbiaApiType_DeviceServicesReplyData.Data> {

    public static class Data implements Serializable {
        public List<UbiaApiType_DeviceService> items;
    }
}
