package cn.sylato.pay.viewmodel

import android.app.Application
import androidx.lifecycle.viewModelScope
import cn.sylato.mv.data.busevent.ConstantsEvent
import cn.sylato.mvvm.base.BaseViewModel
import cn.sylato.mvvm.bus.RxBus
import cn.sylato.pay.data.PayAiCloudProductItem
import cn.sylato.pay.data.PayConfig
import cn.sylato.pay.data.PayMultiServiceItem
import cn.sylato.pay.repo.PayMultiRepo
import cn.sylato.pay.utils.PayTrackUtil
import cn.sylato.pay.utils.PayUtilsV2
import com.sylato.serverapi.type.BaseResponse
import com.sylato.serverapi.type.UbiaApiType_CreateOrderDevice
import com.sylato.serverapi.type.UbiaApiType_CreateOrderV2ReplyData
import com.sylato.serverapi.type.UbiaApiType_DeviceService
import com.sylato.serverapi.type.UbiaApiType_DeviceServicesReplyData
import com.sylato.serverapi.type.UbiaApiType_GetFirstChargeReplyData
import com.sylato.serverapi.type.UbiaApiType_GetMigrateProductReplyData
import com.sylato.serverapi.type.UbiaApiType_GetOrderSubscriptionReplyData
import com.sylato.serverapi.type.UbiaApiType_OrderCouponSelection
import com.sylato.serverapi.type.UbiaApiType_ProductPurchasableReplyData
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class PayMultiViewModelV2(application: Application) : BaseViewModel<PayMultiRepo>(application) {

    private val TAG: String = "PayMultiViewModelV2"

    private var goToPayType: Int = 0

    private var initUid: String = ""

    private var ident: String = ""

    private var initAiCloudProductItem: PayAiCloudProductItem? = null
    private var days: Int = 30
    private var isSubscription: Boolean = true

    /**
     * This is read on first use, and a null token becomes an empty string.
     */
    private val token by lazy { UbaLoginUtil.getToken(application) ?: "" }

    private val chooseDeviceList: MutableList<UbiaApiType_CreateOrderDevice> = mutableListOf()
    private val upgradeDeviceList: MutableList<UbiaApiType_CreateOrderDevice> = mutableListOf()
    private val couponList: MutableList<UbiaApiType_OrderCouponSelection> = mutableListOf()

    private val allChooseNumFlow = MutableStateFlow(0)
    private val initUpgradeDeviceList: MutableList<UbiaApiType_CreateOrderDevice> = mutableListOf()

    private val firstChargeMap = mutableMapOf<String, UbiaApiType_GetFirstChargeReplyData.Data>()

    private val agreementSelectFlow = MutableStateFlow(true)

    private val aiAgreementSelectFlow = MutableStateFlow(true)

    internal val totalPriceFlow = MutableStateFlow(0.0 to "")

    internal val addOnDevicesFlow = MutableStateFlow<List<PayMultiServiceItem>>(emptyList())

    private val devicesInSubscriptionFlow = MutableStateFlow<List<PayMultiServiceItem>>(emptyList())

    private var dataService: UbiaApiType_DeviceServicesReplyData.Data? = null

    private var purchasableData: UbiaApiType_ProductPurchasableReplyData.Data? = null

    private var orderSubscription: UbiaApiType_GetOrderSubscriptionReplyData.Data? = null

    private var migrateProducts: UbiaApiType_GetMigrateProductReplyData.Data? = null

    internal val waitDialogFlow = MutableStateFlow(false)
    internal val freeTrialDialogFlow = MutableStateFlow("")
    internal val showUpgradeSuccessTipFlow = MutableSharedFlow<Unit>()
    internal val createOrderFlow = MutableStateFlow<UbiaApiType_CreateOrderV2ReplyData.Data?>(null)

    internal val productDetailFlow = MutableStateFlow<UbiaApiType_GetFirstChargeReplyData.Data?>(null)
    internal val showUnpaidOrderTipFlow = MutableSharedFlow<Unit>()

    internal val showProcessTipFlow = MutableSharedFlow<Unit>()

    internal val aliPayFlow = MutableStateFlow("")
    internal val couponDiscountPreviewFlow = MutableSharedFlow<UbiaApiType_GetFirstChargeReplyData.Data>()

    internal val showTopIvQuestionFlow = MutableSharedFlow<Unit>()
    internal val showSubscribeIvQuestionFlow = MutableSharedFlow<Unit>()

    private fun canPurchaseLite(deviceItem: UbiaApiType_DeviceService): Boolean {
        val isLiteDevice = PayConfig.get().isLiteCloudDisabledDevice(deviceItem.uid)
        // 不是Lite设备就肯定能购买
        if (!isLiteDevice) return true
        // 是Lite设备就要判断是否是活跃状态的非体验包
        val cloudV2 = deviceItem.services.CloudV2
        // A Lite device can buy only while its CloudV2 service is active (status 1), its ident is
        // "Lite" and its package is not "Trial".
        return cloudV2.status == 1 && cloudV2.service_ident == "Lite" && cloudV2.service_package != "Trial"
    }

    private fun canPurchaseSubscribeProduct(dataDeviceUid: String): Boolean {
        // A device absent from the service list can never buy a subscription product.
        val ageService = dataService?.items?.firstOrNull {
            it.uid == dataDeviceUid
        } ?: return false

        // A device without a subscription can always buy.
        if (!isServiceBeenSubscribed(ageService)) return true

        val cloudV2 = ageService.services?.CloudV2 ?: return false
        // A subscribed device can buy only when its first auto_subscribe entry is "3_activated" on
        // an active CloudV2 service, and only if that entry belongs to the owner.
        if (cloudV2.status != 1 || cloudV2.auto_subscribe?.firstOrNull()?.state != "3_activated") {
            return false
        }

        return cloudV2.auto_subscribe?.firstOrNull()?.is_owner == true
    }

    private fun canServiceUpgrade(itemData: UbiaApiType_DeviceService, isFirst: Boolean): Boolean {

        // Outside subscription mode every device can upgrade, so the ownership and price checks
        // are skipped.
        if (!isSubscription) return true

        // 未购买或者内购取消隐藏升级按钮
        var ucloudAmount = if (checkV1PurchaseOwn(itemData)) 0.0 else return false
        // isFirst 时加上每台设备可节省的金额
        if (isFirst) {
            // On the first device, the per-device savings replaces the 0.0 base rather than adding
            // to it.
            ucloudAmount = initAiCloudProductItem?.productDetail?.amount_can_save_per_dev?.toDoubleOrNull() ?: 0.0
        }
        // 如果有自动迁移产品信息，获取判断该设备的金额
        val curUcloudAmount = migrateProducts?.migrate_products?.firstOrNull {
            it.device_id == itemData.uid
        }?.amount?.toDoubleOrNull() ?: 0.0

        val finalUcloudAmount = ucloudAmount + curUcloudAmount
        val curAiCloudAmount = initAiCloudProductItem?.productDetail?.amount?.toDoubleOrNull() ?: 0.0

        // Upgrade is offered only when the V1 base amount plus this device's migrate amount does
        // not exceed the AI cloud price. For example, savings "10" plus migrate "5" gives 15,
        // which is within a price of "20", so the result is true. Any amount string that does not
        // parse counts as 0.0.
        return finalUcloudAmount <= curAiCloudAmount
    }

    private fun canShowFreeTrial(deviceItem: UbiaApiType_DeviceService): Boolean {
        // A null has_trial counts as no trial.
        if (deviceItem.services.CloudV2.has_trial != true) return false
        val isCurIdent = ident == "Lite"
        // The "Lite" ident offers a trial only where Lite can be bought. The "Basic" ident offers
        // one only where Lite is blocked.
        return (isCurIdent && canPurchaseLite(deviceItem)) ||
            (ident == "Basic" && !canPurchaseLite(deviceItem))
    }

    /**
     * 校验V1单个设备的升级是否已拥有
     */
    private fun checkV1PurchaseOwn(deviceItem: UbiaApiType_DeviceService): Boolean {
        // 不是V1订阅或者是拥有权益就直接返回可以升级
        return deviceItem.services.Ucloud.status != 1 || isUidDeviceOwner(deviceItem.uid) || deviceItem.services.Ucloud.has_migrated != false
    }

    // 该设备是不是Apple pay
    private fun checkDeviceIsApplePay(item: UbiaApiType_DeviceService): Boolean {
        // V1类型
        if (item.services.Ucloud.status == 1
            && item.services.Ucloud.auto_subscribe?.firstOrNull()?.state == "3_activated"
            && item.services.Ucloud.auto_subscribe?.firstOrNull()?.channel == "applepay"
        ) {
            // Only the first auto_subscribe entry is checked, for both V1 and V2.
            return true
        }
        // V2类型
        if (item.services.CloudV2.status == 1
            && item.services.CloudV2.auto_subscribe?.firstOrNull()?.state == "3_activated"
        ) {
            val channel = item.services.CloudV2.auto_subscribe?.firstOrNull()?.channel
            if (channel == "applepay"){
                return true
            }
        }
        return false
    }

    // 检测订阅是否改变
    // 1. 是否有新增设备进入
    private fun checkIsSubscriptionChange(): Boolean {
        /**
         * 新增订阅 chooseDeviceList.isNotEmpty()
         * 新增升级 (upgradeDeviceList.size != initUpgradeDeviceList.size)
         * 新的某个设备升级的产品有改变 获取upgradeDeviceList 和 initUpgradeDeviceList 两个集合的差集 如果有
         */
        if (chooseDeviceList.isNotEmpty()) return true
        // 集合中设备的个数是否改变,或者升级产品id是否改变
        if (upgradeDeviceList.size != initUpgradeDeviceList.size) return true
        // 原先是套餐，不能更改对应的产品或者删除
        val upgradeMap = upgradeDeviceList.associate { it.device_id to it.sp_id }
        // The sizes already match here, so the result is unchanged only if every original device
        // is still present with the same sp_id. If upgradeDeviceList repeats a device_id,
        // associate keeps the last sp_id.
        return !initUpgradeDeviceList.all {
            val spId = upgradeMap[it.device_id]
            spId != null && spId == it.sp_id
        }
    }

    // ========================= 回调函数 =================
    // 免费万案接口回调
    private val freeTrialSuccess : (PayMultiViewModelV2, PayMultiServiceItem, BaseResponse) ->  Unit
        get() = { it, data, response ->

            // 关闭等待弹窗
            it.viewModelScope.launch {
                // The wait dialog closes for every response code, before the code is checked.
                it.waitDialogFlow.emit(false)
            }

            if (response.code == 0) {
                // 发送消息
                RxBus.getDefault().postSticky(ConstantsEvent.LIVECLOUDLIST_REFRESH_EVENT_FREE_TRIAL_SUCCESS)
                // 刷新设备服务列表
                it.refreshDataService(data)

                // 免费万案接口请求成功后需要弹窗提示
                it.viewModelScope.launch {
                    // The device uid is emitted so the dialog can show which device started its
                    // trial.
                    it.freeTrialDialogFlow.emit(data.data.uid)
                }

            }
        }

    // 免费万案接口回调
    private val freeTrialError: (PayMultiViewModelV2, Throwable) -> Unit
        get() = { it, _ ->
            // 关闭等待弹窗
            it.viewModelScope.launch { it.waitDialogFlow.emit(false) }
        }

    // 创建/升级订阅回调
    private val getCreateOrderSuccess : (PayMultiViewModelV2, BaseResponse) ->  Unit
        get() = { it, response ->

            it.viewModelScope.launch {
                it.waitDialogFlow.emit(false)
            }

            if (response.code == 0) {
                it.viewModelScope.launch {
                    // A null data payload is emitted as null, which clears the previous order.
                    it.createOrderFlow.emit(response.data as UbiaApiType_CreateOrderV2ReplyData.Data?)
                }

                PayUtilsV2.queryAvailableCoupons()
            }else if (response.code == 50008){
                // 50008 means an unpaid order already exists. No order flow is emitted and coupons
                // are not refreshed.
                it.viewModelScope.launch {
                    it.showUnpaidOrderTipFlow.emit(Unit)
                }

                PayTrackUtil.trackPayActionClickPayBlocked("unpaid_order")
            }else if (response.code == 50009){
                // 50009 means a subscription is still under review.
                it.viewModelScope.launch {
                    it.showProcessTipFlow.emit(Unit)
                }
                PayTrackUtil.trackPayActionClickPayBlocked("cloud_subscription_review")
            }

            if (response.code != 0) {
                // 埋点
                PayTrackUtil.trackPayStepCreateOrder("fail", null, null, response.code, response.msg)
            }
        }

    // 创建/升级订阅回调
    private val getCreateOrderError: (PayMultiViewModelV2, Throwable) -> Unit
        get() = { it, e ->

            // 埋点
            PayTrackUtil.trackPayStepCreateOrder("fail", null, null, null, e.message)

            // 订阅接口失败
            it.viewModelScope.launch {
                it.waitDialogFlow.emit(false)
            }

        }

    // 获取优惠券预览回调
    private val getPreviewCouponDiscount : (PayMultiViewModelV2, BaseResponse) ->  Unit
        get() = { it, response ->
            if (response.code == 0 && response.data != null) {
                it.viewModelScope.launch {
                    // A preview is emitted only for code 0 with data present. Failures are dropped
                    // silently.
                    it.couponDiscountPreviewFlow.emit(response.data as UbiaApiType_GetFirstChargeReplyData.Data)
                }
            }
        }

    private fun getServiceSubscribeMonth(serviceItem: UbiaApiType_DeviceService?): Int {
        var month = 0
        if (serviceItem?.services != null && serviceItem.services.CloudV2 != null) {
            if (serviceItem.services.CloudV2.auto_subscribe.isNotEmpty()) {
                // Only the first auto_subscribe entry sets the cycle. With no entry, or no CloudV2
                // service, the result is 0.
                month = serviceItem.services.CloudV2.auto_subscribe[0].cycle_month.toInt()
            }
        }
        return month
    }

}
