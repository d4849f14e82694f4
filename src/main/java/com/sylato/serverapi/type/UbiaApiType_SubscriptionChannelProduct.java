/*
 * Subscription channel entry; cycle_month is an int, and is_owner reads false unless set.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_SubscriptionChannelProduct implements Serializable {
    public String channel;
    public int cycle_month;
    public boolean is_owner;
    public String state;
}
