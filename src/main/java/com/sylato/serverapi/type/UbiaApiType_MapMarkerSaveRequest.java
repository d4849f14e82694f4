/*
 * Marker-save request: the markers to store, each one a UbiaApiType_MapMarkerInfo.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_MapMarkerSaveRequest implements Serializable {
    public List<UbiaApiType_MapMarkerInfo> markers;
}
