/*
 * Region entry of three strings; GetInfoForDeviceAddReplyData lists these in esim_regions.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_EsimRegion implements Serializable {
    public String country_region_code;
    public String iccid;
    public String lbs_code;
}
