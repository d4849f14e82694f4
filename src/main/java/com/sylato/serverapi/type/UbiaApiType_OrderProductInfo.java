/*
 * Product line of an order. It carries both a single device_uid and a device_uids list, and days
 * and is_subscription may be null.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_OrderProductInfo implements Serializable {
    public String category;
    public Integer days;
    public String device_uid;
    public List<String> device_uids;
    public Boolean is_subscription;
    public String subject;
}
