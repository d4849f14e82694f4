/*
 * Request body identifying a device by uid, sn and card ids; has_insert_card and
 * query_esim_regions are false unless set.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_GetInfoForDeviceAddRequest implements Serializable {
    public String bind_method;
    public String country_region_code;
    public String esim_eid;
    public boolean has_insert_card;
    public String icc_id;
    public boolean query_esim_regions;
    public String sn;
    public String sub_iccid;
    public String uid;
}
