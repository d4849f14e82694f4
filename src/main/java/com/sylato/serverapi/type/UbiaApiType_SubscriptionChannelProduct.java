package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_SubscriptionChannelProduct implements Serializable {
    public int cycle_month;
}
