/*
 * One auto_subscribe entry of UbiaApiType_CardService, holding a cycle month count, an ownership
 * flag, a package id and a state string.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_CardSubscriptionChannelProduct implements Serializable {
    public long cycle_month;
    public boolean is_owner;
    public String standard_package_id;
    public String state;
}
