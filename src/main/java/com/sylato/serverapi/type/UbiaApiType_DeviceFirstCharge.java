/*
 * First-charge offer for one device: amount, original amount and currency as strings, plus a list
 * of charge items, each with its own amounts, charge type, currency and a boxed day count.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_DeviceFirstCharge implements Serializable {
    public String amount;
    public String currency;
    public String device_id;
    public List<FirstChargesItem> first_charges;
    public String original_amount;

    public static class FirstChargesItem implements Serializable {
        public String amount;
        public String charge_type;
        public String currency;
        public Integer days;
        public String original_amount;
    }
}
