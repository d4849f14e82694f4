/*
 * Request body of six strings; country_region_code, esim_eid, icc_id and sub_iccid also appear in
 * GetInfoForDeviceAddRequest.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_GetDeviceAddUsageRegionTipRequest implements Serializable {
    public String country_region_code;
    public String device_uid;
    public String esim_eid;
    public String icc_id;
    public String sub_iccid;
    public String ver_m4g;
}
