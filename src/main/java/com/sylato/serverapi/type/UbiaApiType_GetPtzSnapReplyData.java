/*
 * Reply type whose Data holds ptz_snaps, a list of UbiaApiType_PtzSnap entries.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_GetPtzSnapReplyData extends BaseResponse<UbiaApiType_GetPtzSnapReplyData.Data> {

    public static class Data implements Serializable {
        public List<UbiaApiType_PtzSnap> ptz_snaps;
    }
}
