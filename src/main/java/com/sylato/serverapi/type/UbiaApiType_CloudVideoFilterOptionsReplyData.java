/*
 * Reply wrapper whose Data holds a list of filter options items, each with a uid, a device_uid and
 * an animal_items list.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_CloudVideoFilterOptionsReplyData extends BaseResponse<UbiaApiType_CloudVideoFilterOptionsReplyData.Data> {

    public static class Data implements Serializable {
        public List<UbiaApiType_CloudVideoFilterOptionsItem> items;
    }
}
