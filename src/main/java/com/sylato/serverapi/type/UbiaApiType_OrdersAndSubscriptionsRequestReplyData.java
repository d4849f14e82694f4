/*
 * Combined reply that binds Data as BaseResponse's type argument; Data holds an approval flag and
 * URL, the subscription reply and the user-orders reply.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_OrdersAndSubscriptionsRequestReplyData extends BaseResponse<UbiaApiType_OrdersAndSubscriptionsRequestReplyData.Data> {

    public static class Data implements Serializable {
        public boolean approval_required;
        public String approval_url;
        public UbiaApiType_GetOrderSubscriptionReplyPlainData reply_get_order_subscription;
        public ReplyGetUserOrders reply_get_user_orders;

        /**
         * Wraps the list of UbiaApiType_OrderInfo records.
         */
        public static class ReplyGetUserOrders implements Serializable {
            public List<UbiaApiType_OrderInfo> infos;
        }
    }
}
