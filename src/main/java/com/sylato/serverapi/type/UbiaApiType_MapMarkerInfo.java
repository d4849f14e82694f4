/*
 * One map marker: a marker_id, a label, an icon category and a nested geo point.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_MapMarkerInfo implements Serializable {
    public UbiaApiType_GeoPointInfo geo_point;
    public String icon_category;
    public String label_name;
    public String marker_id;
}
