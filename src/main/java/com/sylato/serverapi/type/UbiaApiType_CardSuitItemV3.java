/*
 * V3 suit item that the V3 package services reply uses for both its single-purchase and its
 * subscription suit lists. Alongside the package and ICCID lists, it adds suit, group, device and
 * target country and region strings.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_CardSuitItemV3 implements Serializable {
    public String aggregated_suit_id;
    public List<UbiaApiType_CardAggregatedPackageItemV3> card_aggregated_packages;
    public String card_group_id;
    public String card_group_name;
    public String device;
    public List<UbiaApiType_IccidInfoItemV3> iccid_infos;
    public String target_country_code;
    public String target_region;
}
