/*
 * Reply type whose Data holds list, of UbiaApiType_OrderSubscription;
 * GetOrderSubscriptionReplyPlainData has the same field without BaseResponse.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_GetOrderSubscriptionReplyData extends BaseResponse<UbiaApiType_GetOrderSubscriptionReplyData.Data> {

    public static class Data implements Serializable {
        public List<UbiaApiType_OrderSubscription> list;
    }
}
