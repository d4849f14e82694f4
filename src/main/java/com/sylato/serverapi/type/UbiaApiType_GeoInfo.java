/*
 * Latitude and longitude as strings, plus a long at and a source.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_GeoInfo implements Serializable {
    public long at;
    public String latitude;
    public String longitude;
    public String source;
}
