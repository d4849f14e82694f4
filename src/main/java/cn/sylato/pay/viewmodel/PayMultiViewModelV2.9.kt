package cn.sylato.pay.viewmodel

import androidx.lifecycle.viewModelScope
import cn.sylato.mvvm.base.BaseViewModel
import cn.sylato.pay.data.PayMultiServiceItem
import cn.sylato.pay.repo.PayMultiRepo
import com.sylato.serverapi.type.UbiaApiType_CreateOrderDevice
import com.sylato.serverapi.type.UbiaApiType_GetFirstChargeReplyData
import com.sylato.serverapi.type.UbiaApiType_ProductPurchasableReplyData
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class PayMultiViewModelV2 : BaseViewModel<PayMultiRepo>() {
    private var purchasableData: UbiaApiType_ProductPurchasableReplyData.Data? = null
    private var days = 0
    private var isSubscription = false
    /**
     * 新购设备列表
     */
    private val chooseDeviceList = mutableListOf<UbiaApiType_CreateOrderDevice>()
    /**
     *
     * 升级设备列表
     */
    internal val upgradeDeviceList =  mutableListOf<UbiaApiType_CreateOrderDevice>()
    /**
     *  旧设备的除去账单，新设备首充
     */
    private val firstChargeMap: Map<String, UbiaApiType_GetFirstChargeReplyData.Data?> =  mapOf()
    /**
     * 首充价格
     */
    internal val totalPriceFlow = MutableStateFlow(0.0 to "")
    internal val addOnDevicesFlow = MutableStateFlow<List<PayMultiServiceItem>>(listOf())

    /**
     * 续费设备列表，
     */
    private val devicesInSubscriptionFlow = MutableStateFlow<List<PayMultiServiceItem>>(listOf())

    /**
     * 商品价格、ID列表
     */
    internal val productDetailFlow = MutableStateFlow<UbiaApiType_GetFirstChargeReplyData.Data?>(null)

    /**
     * 选中多设备
     * @param list 选择的设备Id
     * @param selected 为true代表选中，false表示移除
     */
    fun onChooseMultiDevice(list: List<String>, selected: Boolean) {
        //选中新购设备列表
        addOnDevicesFlow.value.forEach {item ->
            if (list.contains(item.deviceService.uid)) {
                if (selected) {
                    //在列表中添加一个
                    val createObder = UbiaApiType_CreateOrderDevice()
                    createObder.device_id = item.deviceService.uid
                    createObder.sp_id = item.productDetail.id.toLong()
                    chooseDeviceList.add(createObder)
                } else {
                    //列表中移除该设备
                    chooseDeviceList.removeIf { it.device_id  == item.deviceService.uid && it.sp_id == item.productDetail.id.toLong() }
                }

            }
        }
        // Only devices already in addOnDevicesFlow change; ids in list with no matching item are
        // ignored here and above.
        viewModelScope.launch {
            addOnDevicesFlow.update {
                it.map { item ->
                    if (list.contains(item.deviceService.uid)) {
                        item.copy(selected = selected)
                    } else {
                        item
                    }
                }
            }
        }
        // Checks the order lists right after they change, without waiting for the launched
        // selection update; with nothing chosen, the total resets to 0.0 and empty text and the
        // product detail to null instead of loading charges.
        if (chooseDeviceList.isEmpty() && upgradeDeviceList.isEmpty()) {
            viewModelScope.launch {
                totalPriceFlow.emit(0.0 to "")
                productDetailFlow.emit(null)
            }
        } else {
            loadTotalFirstCharge()
        }
    }

    /**
     * 升级弹窗变化时
     * @param level 选中的service
     * @param item 需要升级的设备
     */
    fun onUpgradeDeviceLevelChange(level: String, item: PayMultiServiceItem) {
        // Nothing is recalculated until purchasable data has been set.
        purchasableData?.let { data ->
            val newService = data.service_list.find { it.ident == level }
            val products = newService?.products ?: emptyList()
            // Both lookups need a product with the current days and subscription flag; the prepaid
            // one takes the non-standard-bird detail and the other the standard-bird detail. When
            // either is missing, its id below becomes null.
            val newListV3PrePay = products.find { it.days == days }?.product_details?.find {
                it.is_subscription == isSubscription && it.is_standard_bird == false
            }
            val newListV3Sub =  products.find { it.days == days }?.product_details?.find {
                it.is_subscription == isSubscription && it.is_standard_bird == true
            }
            //更新续费设备价格
            devicesInSubscriptionFlow.update {
                it.map {subItem ->
                    if (item.deviceService.uid == subItem.deviceService.uid) {
                        //只修改修改了等级的设备
                        val upgradePrice = firstChargeMap[level]?.device_first_charges?.find { subItem.deviceService.uid == it.device_id }?.first_charges?.find { it.charge_type == "NewPurchase"}?.amount?.toDoubleOrNull() ?: 0.0
                        subItem.copy(
                            selectedPrice = upgradePrice,
                            selectedService = level
                        )
                    } else {
                        subItem
                    }
                }
            }
            //更新新购设备列表上面的设备列表
            upgradeDeviceList.replaceAll {
                // Matches on device id and the item's current sp_id, so entries for the same
                // device under another sp_id stay unchanged.
                if (item.deviceService.uid == it.device_id && item.productDetail.id.toLong() == it.sp_id) {
                    it.copy(
                        id = newListV3PrePay?.id?.toLong(),
                        product_id = newListV3Sub?.id?.toLong(),
                        should_autofill_alias = if (item.isUnSelectable) 1 else 0,
                        ubia_version = item.deviceService.deviceType
                    )
                } else {
                    it
                }
            }
            //更新升级设备首充
            loadTotalFirstCharge()
        }
    }
}
