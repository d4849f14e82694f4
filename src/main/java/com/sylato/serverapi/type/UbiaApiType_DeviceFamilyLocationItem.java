/*
 * One location record: address strings, ids, zone, an lbs_code, a reverse geocode info object, and
 * a nested GeoInfo holding latitude, longitude and an at string.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_DeviceFamilyLocationItem implements Serializable {
    public String addr_1;
    public String addr_2;
    public String city;
    public String country_code;
    public UbiaApiType_ReverseGeocodeInfo device_rev_geocode_info;
    public String family_id;
    public GeoInfo geo_info;
    public String id;
    /**
     * is_owner is a String here, not a Boolean as it is in UbiaApiType_DeviceInfoV2.
     */
    public String is_owner;
    public String lbs_code;
    public String name;
    public String province;
    public String uid;
    public String zip_code;
    public String zone_id;

    public static class GeoInfo implements Serializable {
        public String at;
        public String latitude;
        public String longitude;
    }
}
