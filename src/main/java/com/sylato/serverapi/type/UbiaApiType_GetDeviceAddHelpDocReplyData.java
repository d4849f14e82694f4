/*
 * Reply type whose Data holds items, a list of UbiaApiType_DeviceAddHelpDocItem entries, through
 * BaseResponse.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_GetDeviceAddHelpDocReplyData extends BaseResponse<UbiaApiType_GetDeviceAddHelpDocReplyData.Data> {

    public static class Data implements Serializable {
        public List<UbiaApiType_DeviceAddHelpDocItem> items;
    }
}
