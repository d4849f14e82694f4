/*
 * Holds one package detail object rather than a list, plus days, months, a name and a description;
 * the Integer counts stay null when absent.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_CardAggregatedPackageItemV3 implements Serializable {
    public Integer card_package_days;
    public String card_package_desc;
    public UbiaApiType_CardPackageDetailItem card_package_detail;
    public Integer card_package_months;
    public String card_package_name;
}
