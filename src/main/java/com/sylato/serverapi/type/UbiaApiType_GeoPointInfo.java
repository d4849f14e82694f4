/*
 * Point with string lat and lon, int accuracy_m and coord_system; GetWeatherInfoRequest carries
 * one.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_GeoPointInfo implements Serializable {
    public int accuracy_m;
    public String at;
    public String coord_system;
    public String lat;
    public String lon;
    public String source;
}
