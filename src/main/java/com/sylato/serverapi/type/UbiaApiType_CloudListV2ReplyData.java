/*
 * Reply wrapper whose Data holds the list of UbiaApiType_CloudListV2Item entries, which is null
 * when unset.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_CloudListV2ReplyData extends BaseResponse<UbiaApiType_CloudListV2ReplyData.Data> {

    public static class Data implements Serializable {
        public List<UbiaApiType_CloudListV2Item> items;
    }
}
