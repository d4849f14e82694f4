/*
 * Pairs a card_aggregated_package with a price_replacement_info, each a single object; either may
 * be null.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_GlobalCardAggregatedPackageItemV3 implements Serializable {
    public UbiaApiType_CardAggregatedPackageItemV3 card_aggregated_package;
    public UbiaApiType_MatchedPackagePriceDetailItemV3 price_replacement_info;
}
