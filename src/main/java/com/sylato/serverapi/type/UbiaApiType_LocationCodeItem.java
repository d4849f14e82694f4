/*
 * Country name and short code with lbs_code_hex, all kept as strings.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_LocationCodeItem implements Serializable {
    public String country_name;
    public String country_short_code;
    public String lbs_code_hex;
}
