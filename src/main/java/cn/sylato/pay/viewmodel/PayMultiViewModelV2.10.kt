package cn.sylato.pay.viewmodel

import android.annotation.SuppressLint
import androidx.lifecycle.viewModelScope
import cn.sylato.manager.UsableCouponCache
import cn.sylato.mvvm.base.BaseViewModel
import cn.sylato.pay.data.PayAiCloudProductItem
import cn.sylato.pay.data.PayMultiServiceItem
import cn.sylato.pay.repo.PayMultiRepo
import com.cysatec.manager.DeviceManagerment
import com.blankj.utilcode.util.LogUtils
import com.http.ServerApiClient
import com.sylato.serverapi.type.UbiaApiType_DeviceServicesReplyData
import com.sylato.serverapi.type.UbiaApiType_GetMigrateProductReplyData
import com.sylato.serverapi.type.UbiaApiType_GetOrderSubscriptionReplyData
import com.sylato.serverapi.type.UbiaApiType_MigrateCloudServiceProductRequest
import com.sylato.serverapi.type.UbiaApiType_MigrateDeviceIdent
import com.sylato.serverapi.type.UbiaApiType_ProductPurchasableReplyData
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class PayMultiViewModelV2 : BaseViewModel<PayMultiRepo>() {

    private val TAG = ""

    // ========== 核心状态数据 ==========
    var purchasableData: UbiaApiType_ProductPurchasableReplyData.Data? = null


    var initUid: String= ""
    var initAiCloudProductItem: PayAiCloudProductItem? = null
    var isSubscription: Boolean = false
    var orderSubscription: UbiaApiType_GetOrderSubscriptionReplyData.Data? = null

    var ident: String = ""

    var goToPayType: Int = 0

    // 目标商品的有效期（天数）
    var days: Int = 30


    // ========== 最终给UI暴露的状态流 ==========
    // 订阅中的设备列表
    private val devicesInSubscriptionFlow = MutableStateFlow<List<PayMultiServiceItem>>(emptyList())

    // 加购设备列表
    internal val addOnDevicesFlow = MutableStateFlow<List<PayMultiServiceItem>>(emptyList())

    // 等待弹窗的显示状态
    internal val waitDialogFlow = MutableStateFlow<Boolean>(false)

    // 迁移（升级）商品数据
    var migrateProducts : UbiaApiType_GetMigrateProductReplyData.Data?= null

    // 设备服务数据
    var dataService : UbiaApiType_DeviceServicesReplyData.Data? = null


    /**
     * 刷新所有设备的优惠券状态。
     * 遍历设备，检查当前优惠券是否仍然匹配最新数据，如果不匹配则尝试分配新的优惠券。
     */
    fun refreshDevicesCoupons() {
        viewModelScope.launch {
            // 1. 获取当前设备列表
            val currentAddOns = addOnDevicesFlow.value.toMutableList()
            val currentSubs = devicesInSubscriptionFlow.value.toMutableList()

            // 已被占用的 coupon id：先收集仍有效的已绑定券，匹配过程中再加入新分配的券，
            // 避免多台设备重新匹配到同一张券。
            val assignedCouponIds = mutableSetOf<String>()

            // 2. 收集仍在有效列表中的已绑定优惠券
            for (item in currentAddOns + currentSubs) {
                val couponId = item.couponInfo?.coupon_id
                if (couponId != null) {
                    val device = DeviceManagerment.getDevice(item.deviceService.uid)
                    // The month count comes from integer division of days: 30 → "1", 365 → "12",
                    // 45 → "1".
                    val sortedCoupons = UsableCouponCache.getSortedUsableCoupons(
                        "cloudstorage",
                        listOf(device?.deviceInfo?.productId ?: ""),
                        (days / 30).toString()
                    )!!
                    // Only coupons still in the usable list are reserved up front. Devices that
                    // keep their coupon therefore block it before any replacement is picked.
                    if (sortedCoupons.any { it.coupon_id == couponId }) {
                        assignedCouponIds.add(couponId)
                    }
                }
            }

            // 当前优惠券不在有效列表时置为 true
             var hasRelevantCouponChanged = false

            // Keeps a coupon that is still usable. Otherwise it swaps in a free one, or clears it.
            fun pickCoupon(item: PayMultiServiceItem): PayMultiServiceItem {
                // Devices without a coupon are returned unchanged. This pass never gives them a
                // new one.
                val currentCouponInfo = item.couponInfo ?: return item
                val oldCouponListId = currentCouponInfo.coupon_id ?: return item
                val uid = item.deviceService.uid
                val device = DeviceManagerment.getDevice(uid)

                val sortedCoupons = UsableCouponCache.getSortedUsableCoupons(
                    "cloudstorage",
                    listOf(device?.deviceInfo?.productId ?: ""),
                    (days / 30).toString()
                )!!
                // 当前已绑定优惠券仍在有效列表中 → 保留
                if (sortedCoupons.any { it.coupon_id == oldCouponListId}) {
                    return item
                } else {

                    // Takes the first coupon, in the cache's sorted order, that no other device
                    // has reserved. Reserving it right away stops a later device in the same pass
                    // from getting it too.
                    val newCoupon = sortedCoupons.firstOrNull { it.coupon_id !in assignedCouponIds}
                    // This is set even when no replacement exists, because losing a coupon still
                    // has to be pushed to the UI.
                    hasRelevantCouponChanged = true
                    if (newCoupon != null) {
                        assignedCouponIds.add(newCoupon.coupon_id)
                        return item.copy(couponInfo = newCoupon)
                    }
                    // No free coupon is left, so the stale coupon is dropped rather than kept.
                    return item.copy(couponInfo = null)
                }
            }

            // 分别处理 AddOn 和 Subscription 列表
            val newAddOns = currentAddOns.map { pickCoupon(it) }
            val newSubs = currentSubs.map { pickCoupon(it) }

            // 3. 如果没有相关优惠券信息发生变化，直接结束，不触发下游更新和提示
            if (!hasRelevantCouponChanged) {
                // The first-charge total is reloaded on both paths, even when no coupon changed.
                loadTotalFirstCharge()
                return@launch
            }

            // 4. 有变化时更新数据并提示
            addOnDevicesFlow.emit(newAddOns)
            devicesInSubscriptionFlow.emit(newSubs)

            // 同步内部优惠券列表，确保确认订阅时使用最新的优惠券
            updateInternalCouponList(newAddOns, newSubs)

            LogUtils.d(TAG, "刷新优惠券完成，部分优惠券已失效并重新匹配")

            loadTotalFirstCharge()
        }
    }



    /**
     * 升级当前设备的服务：调用迁移云服务商品接口，
     * 传该设备的 device id、币种和迁移服务标识。
     */
    @SuppressLint("CheckResult")
    fun upgradeService(item : PayMultiServiceItem ) {
        // The wait dialog is shown from a coroutine, while the request below is built and sent
        // without waiting for it.
        viewModelScope.launch {
            waitDialogFlow.emit(true)
        }
        val request = UbiaApiType_MigrateCloudServiceProductRequest()
        request.device_ids = listOf(item.deviceService.uid)
        request.currency = item.productDetail.currency
        val mid = UbiaApiType_MigrateDeviceIdent()
        mid.device_id = item.deviceService.uid
        mid.service_ident = item.migrateProduct?.service_ident ?: ""
        request.migrate_device_idents = listOf(mid)

        ServerApiClient.getApiService().callMigrateCloudServiceProduct(request)
            .j0(Schedulers.b())
            .U(AndroidSchedulers.mainThread())
            .g0({ resp ->
               onUpgradeResponse(this,  item, resp)
            }, { e ->
                onUpgradeError(this, e)
            })
    }

}
