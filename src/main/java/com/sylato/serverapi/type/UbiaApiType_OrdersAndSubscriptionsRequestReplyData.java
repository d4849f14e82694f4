package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_OrdersAndSubscriptionsRequestReplyData implements Serializable {

    public static class Data implements Serializable {
        public boolean approval_required;
        public String approval_url;
        public ReplyGetOrderSubscription reply_get_order_subscription;
        public ReplyGetUserOrders reply_get_user_orders;

        public static class ReplyGetOrderSubscription implements Serializable {
            public List list;

            public static class List implements Serializable {
                public String let;
            }
        }

        public static class ReplyGetUserOrders implements Serializable {
            public List<UbiaApiType_OrderInfo> infos;
        }
    }
}
