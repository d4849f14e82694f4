/*
 * State of one cloud service: start and end strings, identifier and package strings, an int status
 * and a list of auto-subscribe entries. has_trial and status are primitive, so they read false and
 * 0 when unset.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_CloudService implements Serializable {
    public List<UbiaApiType_SubscriptionChannelProduct> auto_subscribe;
    public Boolean has_migrated;
    public boolean has_trial;
    public String service_end;
    public String service_ident;
    public String service_package;
    public String service_start;
    public int status;
}
