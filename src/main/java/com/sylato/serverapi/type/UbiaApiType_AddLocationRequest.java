/*
 * Request body with address strings, a name, and a GeoInfo object nested under geo_info; Gson
 * leaves out any field that is null.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_AddLocationRequest implements Serializable {
    public String addr_1;
    public String addr_2;
    public String city;
    public String country_code;
    public UbiaApiType_GeoInfo geo_info;
    public String name;
    public String province;
    public String zip_code;
}
