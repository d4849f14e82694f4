/*
 * One track point with lat and lon as strings and a source string.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_DeviceTrackPoint implements Serializable {
    public String lat;
    public String lon;
    public String source;
    public Long t;
}
