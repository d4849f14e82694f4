package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_OrderSubscription implements Serializable {
    public String cancel_time_utc_ms;
    public List<UbiaApiType_OrderSubscriptionDetail> details;
    public String order_id;
    public String product_category;
}
