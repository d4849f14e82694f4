/*
 * Product price detail with String amounts; is_standard_bird may be null, and the other flag and
 * the counts read false or 0 when unset.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_ProductDetailV3 implements Serializable {
    public String amount;
    public String amount_can_save_per_dev;
    public String currency;
    public String id;
    public Boolean is_standard_bird;
    public boolean is_subscription;
    public int number_of_subscription_devices;
    public int subscription_month;
}
