/*
 * One device in a subscription; is_pending_removal may be null, and unboxing a null throws
 * NullPointerException.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_OrderSubscriptionDetail implements Serializable {
    public String aggregated_suit_id;
    public String device_id;
    public String device_name;
    public String icc_id;
    public Boolean is_pending_removal;
    public String service_ident;
}
