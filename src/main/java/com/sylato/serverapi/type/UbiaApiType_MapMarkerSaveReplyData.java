/*
 * Marker-save reply that binds Data, a list of full UbiaApiType_MapMarkerInfo records, as
 * BaseResponse's type argument.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_MapMarkerSaveReplyData extends BaseResponse<UbiaApiType_MapMarkerSaveReplyData.Data> {

    public static class Data implements Serializable {
        public List<UbiaApiType_MapMarkerInfo> markers;
    }
}
