/*
 * Reply type whose Data holds items, a list of UbiaApiType_LocationCodeItem with country names and
 * codes.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_GetLocationCodesReplyData extends BaseResponse<UbiaApiType_GetLocationCodesReplyData.Data> {

    public static class Data implements Serializable {
        public List<UbiaApiType_LocationCodeItem> items;
    }
}
