package cn.sylato.pay.data

//订阅订单失败事件
data class PaySubscriptionOrderFailureEvent(val isCloud: Boolean, val days: Int, val currency: String)
