package cn.sylato.pay.viewmodel

import android.app.Application
import androidx.lifecycle.viewModelScope
import cn.sylato.mvvm.base.BaseViewModel
import cn.sylato.pay.data.PayMultiServiceItem
import cn.sylato.pay.repo.PayMultiRepo
import com.cysatec.manager.DeviceManagerment
import com.sylato.serverapi.type.UbiaApiType_CloudService
import com.sylato.serverapi.type.UbiaApiType_CreateOrderDevice
import com.sylato.serverapi.type.UbiaApiType_DeviceService
import com.sylato.serverapi.type.UbiaApiType_DeviceServicesReplyData
import com.sylato.serverapi.type.UbiaApiType_GetOrderSubscriptionReplyData
import com.sylato.serverapi.type.UbiaApiType_ProductPurchasableReplyData
import com.sylato.serverapi.type.UbiaApiType_Services
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class PayMultiViewModelV2(application: Application) : BaseViewModel<PayMultiRepo>(application) {

    private var days = 0 // 计费天数
    private var isSubscription = false // 是否为订阅商品
    private lateinit var ident: String // 订阅类型
    private lateinit var initUid: String // 初始设备Uid
    private var purchasableData: UbiaApiType_ProductPurchasableReplyData.Data? = null // 云服务套餐与商品数据
    private var dataService: UbiaApiType_DeviceServicesReplyData.Data? = null // GetDeviceServices数据
    private var orderSubscription:UbiaApiType_GetOrderSubscriptionReplyData.Data? = null //GetOrderSubscription数据

    private val upgradeDeviceList = mutableListOf<UbiaApiType_CreateOrderDevice>() // 加购或升级设备列表
    private val initUpgradeDeviceList = mutableListOf<UbiaApiType_CreateOrderDevice>() // 加购或升级设备列表(初次)

    internal val addOnDevicesFlow = MutableStateFlow<List<PayMultiServiceItem>>(emptyList()) // 加购设备列表
    private val devicesInSubscriptionFlow = MutableStateFlow<List<PayMultiServiceItem>>(emptyList()) // 订阅中设备列表

    /**
     * @desc 加载订阅数据
     */
    private fun loadSubscriptionData() {
        // Both lists are built fresh on each call and replace the flow values at the end.
        val addOnDevices = mutableListOf<PayMultiServiceItem>()
        val inSubscriptionDevices = mutableListOf<PayMultiServiceItem>()
        // With no purchasable data nothing is emitted, and both flows keep their previous values.
        purchasableData?.let { purchasable ->
            val product = purchasable.service_list.find { it.ident == ident }?.products ?: listOf()

            // 非候鸟周期性商品
            val periodicProduct = product.find { it.days == days }?.product_details?.find { it.is_subscription == isSubscription && it.is_standard_bird == false }
            // 候鸟周期性商品
            val birdProduct = product.find { it.days == days }?.product_details?.find { it.is_subscription == isSubscription && it.is_standard_bird == true }

            // 匹配商品失败时不加载数据
            if (periodicProduct == null && birdProduct == null) return

            // 加购列表
            for (item in DeviceManagerment.DeviceList) {
                // Devices with no_cloud == 1 are skipped entirely, never reaching either list.
                val isLocationRecord = item.deviceInfo.no_cloud == 1
                if (isLocationRecord) continue

                // A device with no entry in the GetDeviceServices data is skipped.
                dataService?.items?.find { it.uid == item.uid }?.let { service ->
                    // 设备是否可获得首期优惠
                    val isHaveFirstChargeCoupon = purchasable.subscription_with_1stcycle_discount
                        .find { it.product_type == "cloud_service_v2" }
                        ?.let { coupon ->
                            !coupon.device_ids.isNullOrEmpty() && item.uid in coupon.device_ids && service.services.Ucloud?.status == 0
                        } ?: false

                    // 规则1：未订阅 V2 服务且可购买的设备，加入加购列表
                    if (canPurchaseSubscribeProduct(service.uid) && (ident != "Lite" || canPurchaseLite(service)) && !isV2ServiceBeenSubscribed(service) && isDeviceCanPurchase(service.services.CloudV2) && canServiceUpgrade(service, isHaveFirstChargeCoupon) && !checkDeviceIsApplePay(service)) {
                        // bird 或 animal 设备且存在候鸟商品时使用候鸟商品，否则使用非候鸟商品
                        val finalProduct = if ((item.deviceInfo.bird < 1 && item.deviceInfo.animal < 1) || birdProduct == null) {
                            // If the device is not bird or animal and periodicProduct is null,
                            // finalProduct is null and the device is left out of both lists.
                            periodicProduct
                        } else {
                            birdProduct
                        }
                        finalProduct?.let {
                            val isInitDevice = item.uid == initUid
                            // The Lite free trial only applies when CloudV2 offers a trial and
                            // Ucloud status is 0.
                            val isHaveLiteFreeTrial = ident == "Lite" && service.services.CloudV2.has_trial == true && service.services.Ucloud?.status == 0
                            addOnDevices.add(PayMultiServiceItem(isInitDevice, service, it, isHaveFirstChargeCoupon, isHaveLiteFreeTrial))
                        }
                    }
                    // 规则2：已订阅 V2 服务且订阅周期与计费天数一致的设备，加入订阅中列表
                    else if ((ident != "Lite" || canPurchaseLite(service)) && canPurchaseSubscribeProduct(service.uid) && isV2ServiceBeenSubscribed(service) && (getServiceSubscribeMonth(service) * 30) == days && !checkDeviceIsApplePay(service)) {
                        // The price comes from the device's own current service ident, which may
                        // differ from the page's ident; the match needs months × 30 to equal days,
                        // e.g. a 12-month subscription only matches days = 360.
                        val serviceIdent = service.services.CloudV2.service_ident
                        val upgradeProduct = purchasable.service_list.find { it.ident == serviceIdent }?.products?.find { it.days == days }?.product_details?.find { it.is_subscription == isSubscription }
                        upgradeProduct?.let {
                            inSubscriptionDevices.add(PayMultiServiceItem(false, service, it, false, false, 0.0))

                            // 添加到升级计费列表
                            val upgradeDevice = UbiaApiType_CreateOrderDevice()
                            upgradeDevice.device_id = service.uid
                            // sp_id holds the product detail id widened to Long.
                            upgradeDevice.sp_id = it.id.toLong()
                            upgradeDeviceList.add(upgradeDevice)

                            val initUpgradeDevice = UbiaApiType_CreateOrderDevice()
                            initUpgradeDevice.device_id = service.uid
                            initUpgradeDevice.sp_id = it.id.toLong()
                            initUpgradeDeviceList.add(initUpgradeDevice)
                        }
                    }
                }
            }

            // 订阅中列表
            orderSubscription?.list?.filter { it.product_category == "cloudstorage" && (it.subscribe_cycle_month * 30) == days.toLong() }?.forEach { subscription ->
                subscription.details?.forEach { detail ->
                    val uid = detail.device_id

                    // This return@forEach skips only this detail, so a device already added by
                    // rule 2 is not listed twice.
                    if (inSubscriptionDevices.find { it.deviceService.uid == uid } != null) return@forEach

                    // A device that appears in an active order subscription leaves the add-on
                    // list, so it never shows in both lists.
                    addOnDevices.removeIf { it.deviceService.uid == uid }

                    // 匹配订阅服务对应的商品
                    val upgradeProduct = purchasable.service_list.find { it.ident == detail.service_ident }?.products?.find { it.days == days }?.product_details?.find { it.is_subscription == isSubscription }

                    upgradeProduct?.let {
                        // This record carries only the uid and CloudV2.service_ident; any other
                        // field read from these items has its default value.
                        val device = UbiaApiType_DeviceService()
                        device.uid = uid
                        val cloudService = UbiaApiType_CloudService()
                        cloudService.service_ident = detail.service_ident

                        val services = UbiaApiType_Services()
                        services.CloudV2 = cloudService
                        device.services = services
                        inSubscriptionDevices.add(PayMultiServiceItem(false, device, it, false, false, 0.0, deviceName = detail.device_name))

                        // 添加到升级计费列表（两个列表共用同一对象）
                        val upgradeDevice = UbiaApiType_CreateOrderDevice()
                        upgradeDevice.device_id = uid
                        upgradeDevice.sp_id = it.id.toLong()
                        upgradeDeviceList.add(upgradeDevice)
                        // Unlike rule 2, which builds two separate objects, here one object sits
                        // in both lists, so a change to sp_id through one list shows in the other.
                        initUpgradeDeviceList.add(upgradeDevice)
                    }
                }
            }

            // 优惠券匹配
            matchInSubscriptionCoupons(inSubscriptionDevices)

            // 加载首期费用数据
            loadInSubscriptionFirstCharge(upgradeDeviceList)

            // 重新排序并匹配优惠券
            reorderAndMatchCoupons(addOnDevices, inSubscriptionDevices)

            // 更新数据
            viewModelScope.launch {
                addOnDevicesFlow.emit(addOnDevices)
                devicesInSubscriptionFlow.emit(inSubscriptionDevices)
            }
        }
    }
}
