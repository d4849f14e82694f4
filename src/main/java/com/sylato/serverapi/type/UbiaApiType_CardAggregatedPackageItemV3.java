package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_CardAggregatedPackageItemV3 implements Serializable {
    public String card_package_days;
    public int card_package_desc;
    public CardPackageDetail card_package_detail;
    public Integer card_package_months;
    public int card_package_name;

    public static class CardPackageDetail implements Serializable {
        public String amount;
        public String amount_can_save_per_dev;
        public String currency;
        public String standard_package_id;
    }
}
