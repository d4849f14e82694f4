/*
 * Groups a list of package detail items with an int month count, which is 0 when absent.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_CardAggregatedPackageItem implements Serializable {
    public List<UbiaApiType_CardPackageDetailItem> card_package_details;
    public int card_package_months;
}
