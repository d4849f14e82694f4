/*
 * Pairs an order's info with its subscription, either of which may be null.
 */
package cn.sylato.pay.data

import com.sylato.serverapi.type.UbiaApiType_OrderInfo
import com.sylato.serverapi.type.UbiaApiType_OrderSubscription

data class PayOrderItem(
    val orderInfo: UbiaApiType_OrderInfo?,
    val orderSubscription: UbiaApiType_OrderSubscription?
)
