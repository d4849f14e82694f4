/*
 * Service summary whose expired_utc and only_has_trial are wrapper types, so each is null when
 * absent and needs a check before unboxing.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_EsimService implements Serializable {
    public List<UbiaApiType_CardSubscriptionChannelProduct> auto_subscribe;
    public String esim_eid;
    public Long expired_utc;
    public Boolean only_has_trial;
}
