/*
 * One matched package price. The amounts stay as String, so any arithmetic needs parsing first;
 * level_ratio is a long, and sub_device_price_details lists per-device prices.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_MatchedPackagePriceDetailItemV3 implements Serializable {
    public String amount;
    public String amount_can_save_per_dev;
    public String currency;
    public boolean is_special_match_price;
    public long level_ratio;
    public String original_amount;
    public String promotion_url;
    public String standard_package_id;
    public List<UbiaApiType_RouterSubDevicePriceDetail> sub_device_price_details;
}
