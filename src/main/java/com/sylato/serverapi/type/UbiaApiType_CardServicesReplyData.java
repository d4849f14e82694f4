/*
 * Reply wrapper whose Data holds two lists, esim_items of UbiaApiType_EsimService and items of
 * UbiaApiType_CardService records; either list may be null when unset.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_CardServicesReplyData extends BaseResponse<UbiaApiType_CardServicesReplyData.Data> {

    public static class Data implements Serializable {
        public List<UbiaApiType_EsimService> esim_items;
        public List<UbiaApiType_CardService> items;
    }
}
