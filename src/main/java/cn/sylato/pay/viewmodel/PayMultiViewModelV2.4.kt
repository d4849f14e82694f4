package cn.sylato.pay.viewmodel

import android.annotation.SuppressLint

import androidx.lifecycle.viewModelScope

import cn.sylato.manager.UsableCouponCache
import cn.sylato.mv.data.busevent.RefreshServicesEvent
import cn.sylato.mvvm.base.BaseViewModel
import cn.sylato.mvvm.bus.RxBus
import cn.sylato.pay.data.PayConfig
import cn.sylato.pay.data.PayMultiServiceItem
import cn.sylato.pay.repo.PayMultiRepo

import com.cysatec.manager.DeviceManagerment
import com.blankj.utilcode.util.LogUtils
import com.http.ServerApiClient
import com.sylato.serverapi.type.UbiaApiType_DeviceServicesReplyData
import com.sylato.serverapi.type.UbiaApiType_DeviceServicesRequest
import com.sylato.serverapi.type.UbiaApiType_GetMigrateProductReplyData
import com.sylato.serverapi.type.UbiaApiType_OrderCouponSelection
import com.sylato.serverapi.type.UbiaApiType_ProductPurchasableReplyData

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class PayMultiViewModelV2 : BaseViewModel<PayMultiRepo>() {
    
    private val TAG = javaClass.simpleName
    private var initUid = ""
    private var ident = ""

    private var days = 0 // 订阅时长（天数）
    private var isSubscription = false // 是否为订阅制
    private val couponList = mutableListOf<UbiaApiType_OrderCouponSelection>() // 已选择的优惠券列表
    private var migrateProducts: UbiaApiType_GetMigrateProductReplyData.Data? = null
    private var purchasableData: UbiaApiType_ProductPurchasableReplyData.Data? = null
    private var dataService: UbiaApiType_DeviceServicesReplyData.Data? = null
    
    // Flow for State Management
    private val addOnDevicesFlow = MutableStateFlow<List<PayMultiServiceItem>>(emptyList())
    private val waitDialogFlow = MutableStateFlow(false)

    private fun loadUnSubscriptionData() {
        val addOnDevices = mutableListOf<PayMultiServiceItem>()
        val info = purchasableData ?: return
        val serviceV3 = info.service_list.firstOrNull { it.ident == ident }
        val product =
            serviceV3?.products?.firstOrNull { it.days == days }
        // 普通鸟
        val productDetailBird = product?.product_details?.firstOrNull {
            it.is_subscription == isSubscription && it.is_standard_bird == false
        }
        // 标准鸟
        val productDetailStandardBird = product?.product_details?.firstOrNull {
            it.is_subscription == isSubscription && it.is_standard_bird == true
        }
        // The device list is built only when a non-standard-bird product detail exists for the
        // chosen days and subscription mode. Otherwise the flow keeps its previous list.
        if (productDetailBird != null) {
            val devices = DeviceManagerment.DeviceList
            for (device in devices) {
                // Devices with no_cloud == 1 and subscription-only devices are never offered here.
                if (device.deviceInfo.no_cloud == 1 || PayConfig.get().isSubscriptionOnlyDevice(device.uid)) {
                    continue
                }
                // A Lite purchase also needs the device's service entry to pass canPurchaseLite,
                // or the device is skipped.
                if(ident == "Lite"){
                    val liteService = dataService?.items?.firstOrNull { service -> service.uid == device.uid } ?: continue
                    if (!canPurchaseLite(liteService)) {
                        continue
                    }
                }

                val deviceService = dataService?.items?.firstOrNull { it.uid == device.uid } ?: continue
                if (!isServiceBeenSubscribed(deviceService)) {
                    val services = deviceService.services
                    val cloudV2 = services.CloudV2
                    if (isDeviceCanPurchase(cloudV2)) {
                        if (canServiceUpgrade(deviceService, false) && checkV1PurchaseOwn(deviceService)) {
                            // 是否支持标准鸟
                            val productId = device?.deviceInfo?.bird
                            // Standard bird is supported when either the bird or the animal value
                            // is at least 1.
                            val isSupport =
                                (productId != null && productId >= 1) || device?.deviceInfo?.animal!! >= 1

                            val migrateProduct = migrateProducts?.migrate_products?.firstOrNull {
                                it.device_id == deviceService.uid && it.service_ident == ident
                            }
                            // The first flag marks the device this screen was opened for.
                            addOnDevices.add(
                                PayMultiServiceItem(
                                    deviceService.uid == initUid,
                                    deviceService,
                                    if (isSupport && productDetailStandardBird != null) {
                                        productDetailStandardBird
                                    } else {
                                        productDetailBird
                                    },
                                    false,
                                    canShowFreeTrial(deviceService),
                                    0.0,
                                    migrateProduct = migrateProduct
                                )
                            )
                        }
                    }
                }
            }
            val addOnNoRefreshList = mutableListOf<PayMultiServiceItem>()
            reorderAndMatchCoupons(addOnDevices, addOnNoRefreshList)
            viewModelScope.launch {
                addOnDevicesFlow.emit(addOnDevices)
            }
        }
    }

    /**
     * 为订阅设备自动匹配可用优惠券
     */
    private fun matchInSubscriptionCoupons(data: List<PayMultiServiceItem>) {
        for (item in data) {
            val uid = item.deviceService.uid
            val device = DeviceManagerment.getDevice(uid)
            val productId = device?.deviceInfo?.productId ?: ""
            val couponCate = "cloudstorage"
            // 加载可用优惠券并匹配
            val availableCoupons = UsableCouponCache.getSortedUsableCoupons(
                couponCate,
                listOf(productId),
                (days / 30).toString()
            )!!

            // 找到第一个未被选择的优惠券
            val firstUnUsedId = availableCoupons.find { coupon ->
                couponList.isEmpty() || couponList.none { it.coupon_id == coupon.coupon_id }
            }
            // 如果找到未被其他设备使用的优惠券，则为当前设备选择
            firstUnUsedId?.let { coupon ->
                couponList += UbiaApiType_OrderCouponSelection().apply {
                    device_id = uid
                    coupon_id = coupon.coupon_id
                }
                item.couponInfo = coupon
                LogUtils.d(TAG, "订阅设备 $uid 自动匹配到优惠券: ${coupon.coupon_id}")
            }
        }
    }

    @SuppressLint
    private fun refreshDataService(info: PayMultiServiceItem) {
        viewModelScope.launch {
            // The wait dialog is hidden again in both the success and the error callbacks.
            waitDialogFlow.emit(true)
        }
        ServerApiClient.getApiService().callGetDeviceServices(
            UbiaApiType_DeviceServicesRequest().apply {
                uids = listOf(info.deviceService.uid)
            }
        ).subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({
                viewModelScope.launch {
                    waitDialogFlow.emit(false)
                }
                // A non-zero code leaves dataService untouched and only hides the dialog.
                if (it.code == 0) {
                    val data = it.data as UbiaApiType_DeviceServicesReplyData.Data
                    val deviceService = data.items.firstOrNull() // 刷新的最新服务
                    deviceService?.let { service ->
                        var index = dataService?.items?.indexOfFirst { curService ->
                            curService.uid == info.deviceService.uid
                        }
                        // Only an existing entry for this uid is replaced. A uid not yet in the
                        // list is not added, but the refresh callback still runs.
                        if (index != null && index != -1) {
                            dataService?.items?.set(index, service)
                        }
                        viewModelScope.launch {
                            onSubScriptionDeviceRefresh(info, deviceService)
                        }
                        // The event is posted so that other screens pick up the new service state
                        // for this uid.
                        RxBus.getDefault().post(RefreshServicesEvent(deviceService.uid, deviceService.services))
                    }
                }
            }, {
                viewModelScope.launch {
                    waitDialogFlow.emit(false)
                }
            })
    }

}
