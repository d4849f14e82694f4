/*
 * Request carrying a country or region code and a device id as strings, both null until set.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_CardPackageServicesV3Request implements Serializable {
    public String country_region_code;
    public String device_id;
}
