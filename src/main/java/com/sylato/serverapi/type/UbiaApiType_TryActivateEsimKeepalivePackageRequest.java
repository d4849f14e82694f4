/*
 * eSIM package request: device id, eid, source iccid and target region code, all of them strings.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_TryActivateEsimKeepalivePackageRequest implements Serializable {
    public String device_id;
    public String esim_eid;
    public String src_iccid;
    public String target_country_region_code;
}
