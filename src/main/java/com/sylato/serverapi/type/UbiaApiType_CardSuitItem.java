/*
 * Groups a list of aggregated package items with a list of ICCID info items; either list stays
 * null when unset.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_CardSuitItem implements Serializable {
    public List<UbiaApiType_CardAggregatedPackageItem> card_aggregated_packages;
    public List<UbiaApiType_IccidInfoItem> iccid_infos;
}
