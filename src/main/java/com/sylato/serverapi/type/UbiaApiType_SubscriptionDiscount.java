/*
 * Holds a product_type string and a device_ids list.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_SubscriptionDiscount implements Serializable {
    public List<String> device_ids;
    public String product_type;
}
