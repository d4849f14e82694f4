/*
 * Reply whose data is profile_list, a list of strings; Gson leaves it null when the key is absent.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_AppGetEsimDeleteProfileListReplyData extends BaseResponse<UbiaApiType_AppGetEsimDeleteProfileListReplyData.Data> {

    public static class Data implements Serializable {
        public List<String> profile_list;
    }
}
