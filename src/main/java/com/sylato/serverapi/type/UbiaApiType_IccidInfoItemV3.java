/*
 * Repeats IccidInfoItem's three fields rather than inheriting them, adding matched price details
 * and router package info; is_new_purchase may be null.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_IccidInfoItemV3 implements Serializable {
    public String device_id;
    public String esim_eid;
    public String iccid;
    public Boolean is_new_purchase;
    public List<UbiaApiType_MatchedPackagePriceDetailItemV3> matched_package_price_details;
    public UbiaApiType_RouterSubDevicePriceDetail router_package_info;
}
