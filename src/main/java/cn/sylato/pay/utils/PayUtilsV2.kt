/*
 * Keeps process-wide payment state: the method, order id and SDK vendor of the latest payment,
 * which updatePayType sets and getPostPayResult turns into a success-notification request, plus
 * the last order uids and a pay-success tip flag. It also decides whether a V1 cloud service is
 * shown next to a V2 one, and reloads the usable-coupon cache from the server.
 */
package cn.sylato.pay.utils

import android.annotation.SuppressLint
import android.util.Log

import cn.sylato.manager.UsableCouponCache
import cn.sylato.mvvm.bus.RxBus
import cn.sylato.pay.data.PayCouponChangeEvent

import com.http.ServerApiClient
import com.sylato.serverapi.type.UbiaApiType_CloudService
import com.sylato.serverapi.type.UbiaApiType_GetUsableCouponsReplyData
import com.sylato.serverapi.type.UbiaApiType_GetUsableCouponsRequest
import com.sylato.serverapi.type.UbiaApiType_NotifyOrderPayResultReq

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object PayUtilsV2 {

    /**
     * getLastOrderUids returns this same list, so callers see it change when updateOrderUids
     * clears and refills it.
     */
    private val orderUids = mutableListOf<String>()

    private var app_method = ""
    var orderId = ""
        private set
    private var pay_sdk_vendor = ""

    fun getLastOrderUids(): List<String> {
        return orderUids
    }

    fun getPostPayResult(): UbiaApiType_NotifyOrderPayResultReq? {
        // Returns null until a handled payType and a non-blank order id have been stored. The
        // qualified names are needed because bare names inside apply resolve to the request's own
        // fields.
        return if (app_method.isNotBlank() && orderId.isNotBlank() && pay_sdk_vendor.isNotBlank()) {
            UbiaApiType_NotifyOrderPayResultReq().apply {
                this.app_method = this@PayUtilsV2.app_method
                is_pay_success = true
                order_id = this@PayUtilsV2.orderId
                pay_sdk_vendor = this@PayUtilsV2.pay_sdk_vendor
                platform_os = "android"
            }
        } else null
    }

    /**
     * The JvmName on the getter and setter keeps them from clashing on the JVM with the explicit
     * isNeedToShowPaySuccessTip() and setNeedToShowPaySuccessTip() below.
     */
    @get:JvmName("needToShowPaySuccessTip")
    @set:JvmName("updateNeedToShowPaySuccessTip")
    var isNeedToShowPaySuccessTip = false

    fun isNeedToShowPaySuccessTip(): Boolean = isNeedToShowPaySuccessTip

    fun setNeedToShowPaySuccessTip(show: Boolean) {
        isNeedToShowPaySuccessTip = show
    }

    fun isShowV1Cloud(v1: UbiaApiType_CloudService?, v2: UbiaApiType_CloudService?): Boolean {
        if (v1 == null) {// 根本不存在 V1 云
            return false
        }

        if (v2 == null) {// 只有 V1 云，没有 V2 云
            return true
        }

        val status1 = v1.status
        val status2 = v2.status

        // Example: V2 status 1 hides V1 whatever V1's status is, and V1 0 with V2 2 falls to else.
        // When both are 2, service_end strings are compared lexically, a null end counts as empty,
        // and a tie shows V1.
        return when {
            status2 == 1 -> false
            status1 == 1 -> true
            status1 == 2 && status2 == 2 -> {
                // 都是 失效云服务，看下哪个到期时间更晚，优先显示谁
                (v1.service_end ?: "") >= (v2.service_end ?: "")
            }
            status1 == 2 && status2 == 0 -> true
            else -> false
        }
    }

    @SuppressLint("CheckResult")
    fun queryAvailableCoupons() {
        val reqDat = UbiaApiType_GetUsableCouponsRequest().apply {
            product_category = ""
        }
        // The request runs on the io scheduler and the reply is handled on the main thread. Only a
        // code 0 reply with non-null data and list fills the cache and posts the sticky event; any
        // other reply, or an error, sets the cache to null and posts nothing.
        ServerApiClient.getApiService().callGetUsableCoupons(reqDat)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it != null) {
                    if (it.code == 0) {
                        val couponData = it.data as UbiaApiType_GetUsableCouponsReplyData.Data?
                        if (couponData != null) {
                            val list = couponData.list
                            if (list != null) {
                                UsableCouponCache.setCoupons(list)
                                RxBus.getDefault().postSticky(PayCouponChangeEvent())
                            } else {
                                UsableCouponCache.setCoupons(null)
                            }
                        } else {
                            UsableCouponCache.setCoupons(null)
                        }
                    } else {
                        UsableCouponCache.setCoupons(null)
                    }
                }
            }, {
                UsableCouponCache.setCoupons(null)
            })
    }

    fun updateOrderUids(uids: List<String>) {
        orderUids.clear()
        orderUids.addAll(uids)
    }

    fun updatePayType(payType: Int, orderId: String) {
        // Any payType other than 0, 1 or 2 changes nothing, so the previous payment's fields stay
        // in place.
        when (payType) {
            0 -> {
                app_method = "web_h5"
                this.orderId = orderId
                pay_sdk_vendor = "paypal"
            }
            1 -> {
                app_method = "native_pay_sdk"
                this.orderId = orderId
                pay_sdk_vendor = "ali_pay"
            }
            2 -> {
                app_method = "native_pay_sdk"
                this.orderId = orderId
                pay_sdk_vendor = "wechat_pay"
            }
            else -> {}
        }
        // Here orderId is the parameter, which shadows the property, so the log shows the argument
        // even when an unhandled payType left the stored id unchanged.
        Log.d("PayUtilsV2", "updatePayType app_method: $app_method order_id: $orderId pay_sdk_vendor: $pay_sdk_vendor")
    }

}
