package cn.sylato.pay.viewmodel

import android.text.TextUtils
import androidx.lifecycle.viewModelScope
import cn.sylato.mvvm.base.BaseViewModel
import cn.sylato.pay.data.PayAiCloudProductItem
import cn.sylato.pay.data.PayMultiServiceItem
import cn.sylato.pay.repo.PayMultiRepo
import cn.sylato.util.UbiaUtil
import com.cysatec.manager.DeviceManagerment
import com.http.ServerApiClient
import com.sylato.serverapi.type.BaseResponse
import com.sylato.serverapi.type.UbiaApiType_CloudService
import com.sylato.serverapi.type.UbiaApiType_CreateOrderDevice
import com.sylato.serverapi.type.UbiaApiType_DeviceService
import com.sylato.serverapi.type.UbiaApiType_GetFirstChargeReplyData
import com.sylato.serverapi.type.UbiaApiType_GetFirstChargeRequest
import com.sylato.serverapi.type.UbiaApiType_ProductDetailV3
import com.sylato.serverapi.type.UbiaApiType_ProductPurchasableReplyData
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class PayMultiViewModelV2 : BaseViewModel<PayMultiRepo>() {

    private lateinit var ident: String
    private var days: Int = 0//初始购买天数
    private var isSubscription: Boolean = false//初始是否为订阅服务
    private lateinit var chooseDeviceList: List<UbiaApiType_CreateOrderDevice>
    internal lateinit var upgradeDeviceList: List<UbiaApiType_CreateOrderDevice>
    private var initAiCloudProductItem: PayAiCloudProductItem? = null//初始选中的服务产品,涵盖了当前设备所有的信息

    private var purchasableData: UbiaApiType_ProductPurchasableReplyData.Data? = null//支持充值的服务产品列表

    private lateinit var allChooseNumFlow: MutableStateFlow<Int>//所有已选择，升级＋新增

    private lateinit var firstChargeMap: MutableMap<String, UbiaApiType_GetFirstChargeReplyData.Data>//首驳价格map，加载的所有价格

    /**
     * 已订阅
     */
    private lateinit var devicesInSubscriptionFlow: MutableStateFlow<List<PayMultiServiceItem>>

    //服务是否可以充值
    private fun isDeviceCanPurchase(service: UbiaApiType_CloudService): Boolean {
        val status = service.status
        if (status == 1 //有云
            && service.service_package != "Trial"//非试用服务
        ) {
            // Only the first entry of auto_subscribe is checked; both "3_activated" and status 1
            // are needed.
            val serviceIdent = service.service_ident!!
            if (serviceIdent.isNotBlank() && serviceIdent != "Lite"// 非 Lite
                && !(serviceIdent == "Basic" && arrayOf("Basic", "Standard", "Premium").contains(ident))//当前Basic标准服务时不走升级，基础服务升级判断
                && !(serviceIdent == "Standard" && arrayOf("Standard", "Premium").contains(ident))//当前Standard标准服务时不走升级，基础服务升级判断
                && !(serviceIdent == "Premium" && ident == "Premium")// 当前Premium标准服务时不走升级，基础服务升级判断
            ) {
                return false
            }
        }

        return true
    }

    /**
     * 获取服务是否已订阅
     */
    private fun isServiceBeenSubscribed(service: UbiaApiType_DeviceService?): Boolean {
        return isV2ServiceBeenSubscribed(service) || isV1ServiceBeenSubscribed(service)
    }

    /**
     * 当前账号是否为 Owner
     */
    private fun isUidDeviceOwner(uid: String?): Boolean {
        // A device that is unknown or has no deviceInfo counts as not owned.
        if (TextUtils.isEmpty(uid))
            return false
        val device = DeviceManagerment.getDevice(uid)
        if (device?.deviceInfo != null && device.deviceInfo.owner == 1)
            return true
        return false
    }

    /**
     * 获取服务订阅，判断V2服务
     */
    private fun isV2ServiceBeenSubscribed(service: UbiaApiType_DeviceService?): Boolean {
        val serviceV2 = service?.services?.CloudV2
        val autoSubscribe = serviceV2?.auto_subscribe
        if (serviceV2 != null && autoSubscribe?.isNotEmpty() == true) {
            val subscriptionState = autoSubscribe.firstOrNull()?.state
            if (subscriptionState == "3_activated") { //已订阅
                if (serviceV2?.status == 1) {//有云
                    return true
                }
            }
        }
        return false
    }

    /**
     * 加载服务价格
     */
    private fun loadAvailableData() {
        // ident, days, the device lists and the flows must already be set, or the lateinit reads
        // throw.
        if (isSubscription) { //订阅过，升级
            loadSubscriptionData()
            // Upgrade prices are requested only when there are devices to upgrade. The total is
            // requested in both branches.
            if (upgradeDeviceList.isNotEmpty()) {
                loadLevelFirstCharge("Premium")
                loadLevelFirstCharge("Standard")
                loadLevelFirstCharge("Basic")
            }

        } else {
            loadUnSubscriptionData() //未订阅
        }
        loadTotalFirstCharge()//统一总价

        viewModelScope.launch {
            // The count covers new and upgraded devices together, so 2 new plus 1 upgrade emits 3.
            allChooseNumFlow.emit(chooseDeviceList.size + upgradeDeviceList.size)
        }
    }

    /**
     * 已订阅设备的首购价格
     */
    private fun onInSubscriptionFirstCharge(response: BaseResponse<UbiaApiType_GetFirstChargeReplyData.Data>) {
        if (response.code == 0) {
            devicesInSubscriptionFlow.update { list ->
                list.map { item ->
                    val deviceCharge = response.data?.device_first_charges?.firstOrNull { it.device_id == item.deviceService.uid }
                    if (deviceCharge != null) {
                        // A missing or unparsable NewPurchase amount becomes 0.0. Devices with no
                        // charge entry keep their previous price.
                        val price = deviceCharge.first_charges.firstOrNull { it.charge_type == "NewPurchase" }?.amount?.toDoubleOrNull() ?: 0.0
                        val currency = deviceCharge.first_charges.firstOrNull { it.charge_type == "NewPurchase" }?.currency ?: ""
                        //币种与当前产品不一致
                        if ((currency.isNotBlank() && currency != initAiCloudProductItem?.productDetail?.currency)
                            || currency != response.data?.currency
                        ) {
                            viewModelScope.launch { }
                        }
                        item.copy(price = price, currency = currency)
                    } else {
                        item
                    }
                }
            }
        }
    }

    /**
     * 请求所有的服务价格（升级）
     */
    private fun loadLevelFirstCharge(level:String) {
        // Does nothing until purchasableData is loaded.
        purchasableData?.run {
            val storeServiceV2 = service_list.firstOrNull { it.ident == level }
            val storeProduct = storeServiceV2?.products ?: emptyList()
            val productMonth = storeProduct.firstOrNull { it.days == days }?.product_details?.firstOrNull { it.is_subscription == isSubscription && it.is_standard_bird == false }//普通版本
            val productMonthStandard: UbiaApiType_ProductDetailV3? = storeProduct.firstOrNull { it.days == days }?.product_details?.firstOrNull { it.is_subscription == isSubscription && it.is_standard_bird == true }//定制版本

            val reqeust = UbiaApiType_GetFirstChargeRequest()
            reqeust.create_order_devices = upgradeDeviceList.toList().map {
                val device = DeviceManagerment.getDevice(it.device_id)
                val deviceInfo = device?.deviceInfo
                var product: UbiaApiType_ProductDetailV3? = productMonth
                //是否为动物鸟
                if (device != null && deviceInfo != null && (deviceInfo.bird >= 1 || deviceInfo.animal >= 1)) {
                    product = productMonthStandard ?: product//非标准产品是否为空 ,默认 productMonth
                }
                UbiaApiType_CreateOrderDevice().also { device ->
                    device.device_id = it.device_id
                    // Null when no product matches days and isSubscription, or when its id is not
                    // numeric.
                    device.sp_id = product?.id?.toLongOrNull()
                }
            }
            // Every quote is requested in the initial product's currency.
            reqeust.currency = initAiCloudProductItem?.productDetail?.currency
            reqeust.store_country_region_code = UbiaUtil.getRegionCode()
            ServerApiClient.getApiService().callGetFirstCharge(reqeust)
                .j0(Schedulers.b())
                .U(AndroidSchedulers.mainThread())
                .f0 {
                    if (it.code == 0) {
                        // Only successful replies are stored, keyed by level. The three level
                        // requests may finish in any order, and a failed one leaves that level's
                        // earlier entry in place.
                        firstChargeMap[level] = it.data
                    }
                }
        }
    }

}
