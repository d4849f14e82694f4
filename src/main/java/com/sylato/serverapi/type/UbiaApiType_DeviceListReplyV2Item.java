/*
 * Compact device list entry with a name, a uid, the add time, alexa status, pause time and zone as
 * boxed Integers, plus a nested latitude and longitude pair.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_DeviceListReplyV2Item implements Serializable {
    public Integer add_utc;
    public Integer alexa_status;
    public String device_name;
    public String device_uid;
    public GeoInfo geo_info;
    public Integer notice_pause_until_utc;
    public Integer zone_id;

    public static class GeoInfo implements Serializable {
        public String latitude;
        public String longitude;
    }
}
