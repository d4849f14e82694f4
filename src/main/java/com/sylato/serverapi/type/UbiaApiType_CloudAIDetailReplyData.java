/*
 * Reply wrapper whose Data carries a list of detail items, each a name with its introduction and
 * wiki_url; the list is null when unset.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_CloudAIDetailReplyData extends BaseResponse<UbiaApiType_CloudAIDetailReplyData.Data> {

    public static class Data implements Serializable {
        public List<UbiaApiType_CloudAIDetailItem> items;
    }
}
