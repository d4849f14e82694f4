/*
 * Reverse-geocoded address split into country, two administrative levels, locality, sublocality,
 * route and a formatted string.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_ReverseGeocodeInfo implements Serializable {
    public String administrative_area_level_1;
    public String administrative_area_level_2;
    public String country;
    public String formatted_address;
    public String locality;
    public String route;
    public String sublocality;
}
