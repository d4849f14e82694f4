/*
 * Price details with every amount held as a string; is_product_country_price is a Boolean, so it
 * stays null rather than false when absent.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_CardPackageDetailItem implements Serializable {
    public String amount;
    public String amount_can_save_per_dev;
    public String currency;
    public Boolean is_product_country_price;
    public String original_amount;
    public String standard_package_id;
}
