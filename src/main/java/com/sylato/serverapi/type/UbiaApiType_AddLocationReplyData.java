/*
 * Reply whose data holds location_id as a long and zone_id as an int, each 0 when its key is
 * absent.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_AddLocationReplyData extends BaseResponse<UbiaApiType_AddLocationReplyData.Data> {

    public static class Data implements Serializable {
        public long location_id;
        public int zone_id;
    }
}
