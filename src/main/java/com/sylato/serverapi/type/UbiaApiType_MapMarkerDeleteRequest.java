/*
 * Request that carries only the list of map marker ids to delete.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_MapMarkerDeleteRequest implements Serializable {
    public List<String> marker_ids;
}
