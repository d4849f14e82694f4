package cn.sylato.pay.data

//单次购买的恢复
data class PayRestoreSinglePurchaseEvent(val isCloud: Boolean, val deviceIds: List<String>)
