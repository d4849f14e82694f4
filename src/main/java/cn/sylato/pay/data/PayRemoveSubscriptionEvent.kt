package cn.sylato.pay.data

//订阅删除事件
data class PayRemoveSubscriptionEvent(val state: String)
