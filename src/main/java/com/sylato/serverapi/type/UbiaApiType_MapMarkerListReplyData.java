/*
 * Marker-list reply that binds the nested Data, whose items list holds the markers, as
 * BaseResponse's type argument.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_MapMarkerListReplyData extends BaseResponse<UbiaApiType_MapMarkerListReplyData.Data> {

    public static class Data implements Serializable {
        public List<UbiaApiType_MapMarkerListItem> items;
    }
}
