package cn.sylato.pay.data

import com.sylato.serverapi.type.UbiaApiType_ProductDetailV3
import com.sylato.serverapi.type.UbiaApiType_UserCouponInfo

/**
 * One cloud/AI plan on the plans screen: the store product, its length in days, whether it is
 * the one chosen, whether the refund tip shows for it, and the coupon matched to it.
 */
data class PayAiCloudProductItem(
    val productDetail: UbiaApiType_ProductDetailV3,
    val days: Int,
    var isSelect: Boolean = false,
    val showRefundTip: Boolean = false,
    var couponInfo: UbiaApiType_UserCouponInfo? = null
)
