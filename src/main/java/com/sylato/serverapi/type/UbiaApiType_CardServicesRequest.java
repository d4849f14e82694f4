/*
 * Request listing esim_eids and iccids, together with appId, partnerId, prepayId, nonceStr,
 * packageValue, sign and a timeStamp.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_CardServicesRequest implements Serializable {
    public String appId;
    public List<String> esim_eids;
    public List<String> iccids;
    public String nonceStr;
    public String packageValue;
    public String partnerId;
    public String prepayId;
    public String sign;
    /**
     * Primitive long, so an unset timeStamp holds 0 rather than null.
     */
    public long timeStamp;
}
