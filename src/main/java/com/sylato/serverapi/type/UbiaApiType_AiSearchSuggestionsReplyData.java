/*
 * Reply whose data is a list of strings under items; when that key is absent the list is null, not
 * empty.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_AiSearchSuggestionsReplyData extends BaseResponse<UbiaApiType_AiSearchSuggestionsReplyData.Data> {

    public static class Data implements Serializable {
        public List<String> items;
    }
}
