/*
 * Combined request: a nested UbiaApiType_GetUserOrdersRequest plus camelCase pay fields;
 * packageValue and timeStamp read 0 when unset.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_OrdersAndSubscriptionsRequest implements Serializable {
    public String appId;
    public String nonceStr;
    public int packageValue;
    public String partnerId;
    public String prepayId;
    public UbiaApiType_GetUserOrdersRequest req_get_user_orders;
    public String sign;
    public long timeStamp;
}
