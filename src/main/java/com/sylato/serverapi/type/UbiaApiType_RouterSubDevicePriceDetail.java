/*
 * Per-device price; amount is a String, and authorization_days is a Long that may be null.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_RouterSubDevicePriceDetail implements Serializable {
    public String amount;
    public Long authorization_days;
    public String device_id;
    public String device_uid;
    public String purchase_type;
}
