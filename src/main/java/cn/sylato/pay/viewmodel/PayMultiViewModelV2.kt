/*
 * Runs a multi-device cloud-storage purchase screen: devices are sorted into an add-on list that
 * may be newly bought at the selected ident and days, and an in-subscription list whose cycle
 * matches days. Order lines live in chooseDeviceList and upgradeDeviceList, with one coupon per
 * device in couponList. Selection, coupon and level changes edit these lists, then refresh or zero
 * the total; the reply from loadTotalFirstCharge feeds totalPriceFlow and productDetailFlow.
 * loadData reads ident, days, isSubscription, initUid, initAiCloudProductItem and the four reply
 * fields, so these must be set first. Server calls are RxJava streams observed on the main thread.
 */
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
import android.annotation.SuppressLint
import cn.sylato.manager.UsableCouponCache
import com.cysatec.manager.DeviceManagerment
import com.blankj.utilcode.util.LogUtils
import com.http.ServerApiClient
import com.sylato.serverapi.type.UbiaApiType_MigrateCloudServiceProductRequest
import com.sylato.serverapi.type.UbiaApiType_MigrateDeviceIdent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import android.text.TextUtils
import cn.sylato.util.UbiaUtil
import com.sylato.serverapi.type.UbiaApiType_CloudService
import com.sylato.serverapi.type.UbiaApiType_GetFirstChargeRequest
import com.sylato.serverapi.type.UbiaApiType_ProductDetailV3
import kotlinx.coroutines.flow.update
import com.sylato.serverapi.type.UbiaApiType_Services
import cn.sylato.mv.data.busevent.RefreshServicesEvent
import com.sylato.serverapi.type.UbiaApiType_DeviceServicesRequest
import cn.sylato.util.ActivityHelper
import com.sylato.serverapi.type.UbiaApiType_UpgradeBodyDevice
import java.util.Calendar
import java.util.TimeZone
import com.google.gson.Gson
import com.http.PayHttpClient
import com.loopj.android.http.AsyncHttpResponseHandler
import com.service.pay.json.sign.PaySign
import com.sylato.serverapi.type.UbiaApiType_CreateOrderV2Request
import com.sylato.serverapi.type.UbiaApiType_ServiceTrialRequest
import com.sylato.serverapi.type.UbiaApiType_UserCouponInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.withContext
import org.apache.http.Header
import cn.sylato.pay.R
import cn.sylato.pay.utils.WxModule
import com.blankj.utilcode.util.LanguageUtils
import com.http.NewApiHttpClient
import com.loopj.android.http.JsonHttpResponseHandler
import com.service.pay.weixin.gsonbean.WeixinOrder
import com.tencent.mm.opensdk.modelpay.PayReq
import org.json.JSONObject

class PayMultiViewModelV2(application: Application) : BaseViewModel<PayMultiRepo>(application) {

    private val TAG: String = "PayMultiViewModelV2"

    internal var goToPayType: Int = 0

    /**
     * Device the screen was opened for. reorderAndMatchCoupons always puts its add-on row first
     * and always selects it, even past totalDeviceCount, and only its row gets the isInitDevice
     * flag.
     */
    internal var initUid: String = ""

    /**
     * Selected service level, compared in the code with "Lite", "Basic", "Standard" and "Premium".
     * It chooses which service_list entry products come from and turns on the Lite purchase
     * checks. It is also the service_ident sent for free trials.
     */
    internal var ident: String = ""

    /**
     * Supplies the currency sent with the price and order requests. It also supplies the amount
     * and amount_can_save_per_dev figures that canServiceUpgrade compares. When it is null,
     * currency goes out as null and both amounts count as 0.0.
     */
    internal var initAiCloudProductItem: PayAiCloudProductItem? = null
    /**
     * Billing period in days. Products must match it exactly, and subscriptions match when their
     * cycle months times 30 equal it. Coupons are looked up with days / 30 as a string, so 30
     * gives "1" and 365 gives "12" by integer division.
     */
    internal var days: Int = 30
    /**
     * Picks subscription or one-off product details throughout. When true, loadAvailableData
     * builds both the add-on and the in-subscription lists; when false, canServiceUpgrade returns
     * true at once.
     */
    internal var isSubscription: Boolean = true

    /**
     * Read once from the stored config on first use; an absent entry gives an empty string. Of the
     * methods here, only doAliPay sends it.
     */
    internal val token: String by lazy {
        ActivityHelper(application).getConfig("TOKEN") ?: ""
    }

    /**
     * Order lines for devices bought new, one per selected add-on row, with sp_id set to the row's
     * product id. Sent together with upgradeDeviceList in price and order requests, purchase lines
     * first.
     */
    private val chooseDeviceList: MutableList<UbiaApiType_CreateOrderDevice> = mutableListOf()
    /**
     * Order lines for devices that are already subscribed, one per in-subscription row.
     * onUpgradeDeviceLevelChange replaces a line when that device's level changes.
     */
    private val upgradeDeviceList: MutableList<UbiaApiType_CreateOrderDevice> = mutableListOf()
    /**
     * Device-to-coupon selections sent with the total-price and order requests. The matching code
     * adds only coupon ids not already in the list, so each coupon serves one device.
     */
    private val couponList: MutableList<UbiaApiType_OrderCouponSelection> = mutableListOf()

    /**
     * Number of purchase lines plus upgrade lines, emitted after the lists change.
     */
    internal val allChooseNumFlow = MutableStateFlow(0)
    /**
     * Upgrade lines as they stood after loading. checkIsSubscriptionChange compares
     * upgradeDeviceList with this list to tell whether anything new is left to pay for.
     */
    private val initUpgradeDeviceList: MutableList<UbiaApiType_CreateOrderDevice> = mutableListOf()

    /**
     * Price reply per level key ("Premium", "Standard", "Basic"), filled asynchronously by
     * loadLevelFirstCharge. onUpgradeDeviceLevelChange reads the device's NewPurchase amount from
     * it, so a level whose reply has not arrived prices at 0.0.
     */
    private val firstChargeMap = mutableMapOf<String, UbiaApiType_GetFirstChargeReplyData.Data>()

    /**
     * Agreement checkbox state. It starts checked and is flipped by onAgreementSelectClick; the
     * second agreement flow below works the same way.
     */
    internal val agreementSelectFlow = MutableStateFlow(true)

    internal val aiAgreementSelectFlow = MutableStateFlow(true)

    /**
     * Total amount and currency for the pay bar; (0.0, "") means there is nothing to pay or
     * nothing has changed.
     */
    internal val totalPriceFlow = MutableStateFlow(0.0 to "")

    /**
     * Rows for devices that can be newly bought; each row carries its own selection flag and
     * coupon.
     */
    internal val addOnDevicesFlow = MutableStateFlow<List<PayMultiServiceItem>>(emptyList())

    /**
     * Rows for devices already subscribed at a cycle that matches days, each with its upgrade
     * price and level.
     */
    internal val devicesInSubscriptionFlow = MutableStateFlow<List<PayMultiServiceItem>>(emptyList())

    /**
     * Per-device service status read by every eligibility check. refreshDataService replaces one
     * device's entry in place.
     */
    internal var dataService: UbiaApiType_DeviceServicesReplyData.Data? = null

    /**
     * Store catalogue: service_list by ident, then products by days, then product_details by
     * subscription flag and is_standard_bird.
     */
    internal var purchasableData: UbiaApiType_ProductPurchasableReplyData.Data? = null

    /**
     * Order subscriptions. Cloudstorage entries whose cycle matches days add in-subscription rows
     * and supply device names and levels.
     */
    internal var orderSubscription: UbiaApiType_GetOrderSubscriptionReplyData.Data? = null

    /**
     * Per-device migration products. Their amount is added in the canServiceUpgrade check, and
     * upgradeService sends their service_ident.
     */
    internal var migrateProducts: UbiaApiType_GetMigrateProductReplyData.Data? = null

    /**
     * True while a request that shows the wait dialog is running. Each request that raises it
     * lowers it again in both its success and error paths.
     */
    internal val waitDialogFlow = MutableStateFlow(false)
    /**
     * Uid of the device whose free trial just succeeded. Being a StateFlow, it notifies collectors
     * only when the uid differs from the one it already holds.
     */
    internal val freeTrialDialogFlow = MutableStateFlow("")
    internal val showUpgradeSuccessTipFlow = MutableSharedFlow<Unit>()
    /**
     * Reply data of the last successful order creation; null until an order succeeds.
     */
    internal val createOrderFlow = MutableStateFlow<UbiaApiType_CreateOrderV2ReplyData.Data?>(null)

    /**
     * Last total-price reply, for the price detail. It is set to null whenever the total is reset
     * to zero.
     */
    internal val productDetailFlow = MutableStateFlow<UbiaApiType_GetFirstChargeReplyData.Data?>(null)
    /**
     * These are shared flows without replay, so an emission made while nothing is collecting is
     * lost.
     */
    internal val showUnpaidOrderTipFlow = MutableSharedFlow<Unit>()

    internal val showProcessTipFlow = MutableSharedFlow<Unit>()

    /**
     * Signed content from doAliPay, which the screen uses to start payment. As a StateFlow, the
     * same content published twice notifies only once.
     */
    internal val aliPayFlow = MutableStateFlow("")
    /**
     * Discount previews for the coupon dialog; only successful replies with data are emitted.
     */
    internal val couponDiscountPreviewFlow = MutableSharedFlow<UbiaApiType_GetFirstChargeReplyData.Data>()

    internal val showTopIvQuestionFlow = MutableSharedFlow<Unit>()
    internal val showSubscribeIvQuestionFlow = MutableSharedFlow<Unit>()

    /**
     * Decides whether a device may take the Lite product. Devices that PayConfig does not flag
     * pass at once. A flagged device passes only with an active CloudV2 Lite service that is not a
     * trial: status 1, Lite and a Trial package gives false, while status 1, Lite and any other
     * package gives true.
     */
    private fun canPurchaseLite(deviceItem: UbiaApiType_DeviceService): Boolean {
        val isLiteDevice = PayConfig.get().isLiteCloudDisabledDevice(deviceItem.uid)
        // 不是Lite设备就肯定能购买
        if (!isLiteDevice) return true
        // 是Lite设备就要判断是否是活跃状态的非体验包
        val cloudV2 = deviceItem.services.CloudV2
        return cloudV2.status == 1 && cloudV2.service_ident == "Lite" && cloudV2.service_package != "Trial"
    }

    /**
     * Checks whether the account may add a subscription product for this device. There is no entry
     * in dataService for the uid gives false. Neither the V2 nor the V1 subscription is active
     * gives true. Otherwise only an active CloudV2 whose first auto-subscription is 3_activated
     * and has is_owner true passes.
     */
    private fun canPurchaseSubscribeProduct(dataDeviceUid: String): Boolean {
        val ageService = dataService?.items?.firstOrNull {
            it.uid == dataDeviceUid
        } ?: return false

        if (!isServiceBeenSubscribed(ageService)) return true

        val cloudV2 = ageService.services?.CloudV2 ?: return false
        if (cloudV2.status != 1 || cloudV2.auto_subscribe?.firstOrNull()?.state != "3_activated") {
            return false
        }

        return cloudV2.auto_subscribe?.firstOrNull()?.is_owner == true
    }

    private fun canServiceUpgrade(itemData: UbiaApiType_DeviceService, isFirst: Boolean): Boolean {

        // Outside subscription mode every device qualifies. In subscription mode a device must
        // pass checkV1PurchaseOwn, and then a sum must not exceed the product amount. The sum
        // starts at 0.0, or at amount_can_save_per_dev when isFirst, plus the device's migration
        // amount. Example: 2.00 + 3.50 = 5.50 passes against an amount of 9.99 and fails against
        // 4.99.
        if (!isSubscription) return true

        // 未购买或者内购取消隐藏升级按钮
        var ucloudAmount = if (checkV1PurchaseOwn(itemData)) 0.0 else return false
        // isFirst 时加上每台设备可节省的金额
        if (isFirst) {
            ucloudAmount = initAiCloudProductItem?.productDetail?.amount_can_save_per_dev?.toDoubleOrNull() ?: 0.0
        }
        // 如果有自动迁移产品信息，获取判断该设备的金额
        val curUcloudAmount = migrateProducts?.migrate_products?.firstOrNull {
            it.device_id == itemData.uid
        }?.amount?.toDoubleOrNull() ?: 0.0

        val finalUcloudAmount = ucloudAmount + curUcloudAmount
        val curAiCloudAmount = initAiCloudProductItem?.productDetail?.amount?.toDoubleOrNull() ?: 0.0

        return finalUcloudAmount <= curAiCloudAmount
    }

    private fun canShowFreeTrial(deviceItem: UbiaApiType_DeviceService): Boolean {
        // A trial is offered only when CloudV2 reports has_trial true; null counts as false. With
        // Lite it goes to devices that may buy Lite. With Basic it goes to devices that may not,
        // meaning flagged devices without an active non-trial Lite service. Other idents never
        // offer it.
        if (deviceItem.services.CloudV2.has_trial != true) return false
        val isCurIdent = ident == "Lite"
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
            // True when an active V1 or V2 service has a first auto-subscription that is
            // 3_activated with the channel tested here. Such devices are kept out of both lists in
            // loadSubscriptionData. A missing auto_subscribe list makes that branch false.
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
        // The lines differ when any initial device is missing or carries a different sp_id.
        // Example: initial A:10, B:20 and current A:10, B:30 have equal sizes, but B fails, so the
        // result is true; identical lists give false. If upgradeDeviceList held a device twice,
        // the map keeps its last sp_id.
        return !initUpgradeDeviceList.all {
            val spId = upgradeMap[it.device_id]
            spId != null && spId == it.sp_id
        }
    }

    // ========================= 回调函数 =================
    // 免费万案接口回调
    private val freeTrialSuccess : (PayMultiViewModelV2, PayMultiServiceItem, BaseResponse<*>) ->  Unit
        get() = { it, data, response ->

            // 关闭等待弹窗
            it.viewModelScope.launch {
                // These callbacks are getters that build a new lambda on every access and take the
                // view model as an argument. The wait dialog closes whatever code came back.
                it.waitDialogFlow.emit(false)
            }

            if (response.code == 0) {
                // 发送消息
                RxBus.getDefault().postSticky(ConstantsEvent.LIVECLOUDLIST_REFRESH_EVENT_FREE_TRIAL_SUCCESS)
                // 刷新设备服务列表
                it.refreshDataService(data)

                // 免费万案接口请求成功后需要弹窗提示
                it.viewModelScope.launch {
                    // Emitted after refreshDataService has started; that call raises the wait
                    // dialog again until the device's services reload.
                    it.freeTrialDialogFlow.emit(data.deviceService.uid)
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
    private val getCreateOrderSuccess : (PayMultiViewModelV2, BaseResponse<*>) ->  Unit
        get() = { it, response ->

            it.viewModelScope.launch {
                // Any non-zero code is also tracked as a create-order failure below, including
                // 50008 and 50009.
                it.waitDialogFlow.emit(false)
            }

            if (response.code == 0) {
                it.viewModelScope.launch {
                    it.createOrderFlow.emit(response.data as UbiaApiType_CreateOrderV2ReplyData.Data?)
                }

                // After a successful order the available coupons are queried again.
                PayUtilsV2.queryAvailableCoupons()
            }else if (response.code == 50008){
                it.viewModelScope.launch {
                    it.showUnpaidOrderTipFlow.emit(Unit)
                }

                PayTrackUtil.trackPayActionClickPayBlocked("unpaid_order")
            }else if (response.code == 50009){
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
                // A transport error is tracked with only the exception message, then the dialog
                // closes.
                it.waitDialogFlow.emit(false)
            }

        }

    // 获取优惠券预览回调
    private val getPreviewCouponDiscount : (PayMultiViewModelV2, BaseResponse<*>) ->  Unit
        get() = { it, response ->
            if (response.code == 0 && response.data != null) {
                // Failed replies show nothing, so the dialog keeps its last preview.
                it.viewModelScope.launch {
                    it.couponDiscountPreviewFlow.emit(response.data as UbiaApiType_GetFirstChargeReplyData.Data)
                }
            }
        }

    /**
     * Months of the first CloudV2 auto-subscription. Gives 0 when services or CloudV2 is null or
     * the list is empty. Rule 2 in loadSubscriptionData compares this value times 30 with days:
     * cycle_month 1 matches 30, and cycle_month 12 matches only 360.
     */
    private fun getServiceSubscribeMonth(serviceItem: UbiaApiType_DeviceService?): Int {
        var month = 0
        if (serviceItem?.services != null && serviceItem.services.CloudV2 != null) {
            if (serviceItem.services.CloudV2.auto_subscribe.isNotEmpty()) {
                month = serviceItem.services.CloudV2.auto_subscribe[0].cycle_month.toInt()
            }
        }
        return month
    }


    /**
     * 刷新所有设备的优惠券状态。
     * 遍历设备，检查当前优惠券是否仍然匹配最新数据，如果不匹配则尝试分配新的优惠券。
     */
    fun refreshDevicesCoupons() {
        // Works on copies of both row lists. A row keeps its bound coupon while that coupon is
        // still among the sorted usable coupons for the device's product and month count.
        // Otherwise the row takes the first usable coupon not yet taken, or none. Rows without a
        // coupon are left as they are.
        viewModelScope.launch {
            // 1. 获取当前设备列表
            val currentAddOns = addOnDevicesFlow.value.toMutableList()
            val currentSubs = devicesInSubscriptionFlow.value.toMutableList()

            // 已被占用的 coupon id：先收集仍有效的已绑定券，匹配过程中再加入新分配的券，
            // 避免多台设备重新匹配到同一张券。
            val assignedCouponIds = mutableSetOf<String>()

            // 2. 收集仍在有效列表中的已绑定优惠券
            for (item in currentAddOns + currentSubs) {
                // First pass: reserve every bound coupon that is still usable, so the second pass
                // never hands a still-valid coupon to another device.
                val couponId = item.couponInfo?.coupon_id
                if (couponId != null) {
                    val device = DeviceManagerment.getDevice(item.deviceService.uid)
                    val sortedCoupons = UsableCouponCache.getSortedUsableCoupons(
                        "cloudstorage",
                        listOf(device?.deviceInfo?.productId ?: ""),
                        (days / 30).toString()
                    )!!
                    if (sortedCoupons.any { it.coupon_id == couponId }) {
                        assignedCouponIds.add(couponId)
                    }
                }
            }

            // 当前优惠券不在有效列表时置为 true
             var hasRelevantCouponChanged = false

            // Rebinds one row. It sets hasRelevantCouponChanged whenever the old coupon is no
            // longer usable, even when no replacement is found.
            fun pickCoupon(item: PayMultiServiceItem): PayMultiServiceItem {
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

                    // Example: sorted usable coupons c1 and c2, with c1 already reserved by
                    // another row, gives c2. If both are reserved, the row's coupon is cleared.
                    val newCoupon = sortedCoupons.firstOrNull { it.coupon_id !in assignedCouponIds}
                    hasRelevantCouponChanged = true
                    if (newCoupon != null) {
                        assignedCouponIds.add(newCoupon.coupon_id)
                        return item.copy(couponInfo = newCoupon)
                    }
                    return item.copy(couponInfo = null)
                }
            }

            // 分别处理 AddOn 和 Subscription 列表
            val newAddOns = currentAddOns.map { pickCoupon(it) }
            val newSubs = currentSubs.map { pickCoupon(it) }

            // 3. 如果没有相关优惠券信息发生变化，直接结束，不触发下游更新和提示
            if (!hasRelevantCouponChanged) {
                // Nothing changed, so the rows and couponList stay as they are and only the total
                // is fetched again.
                loadTotalFirstCharge()
                return@launch
            }

            // 4. 有变化时更新数据并提示
            addOnDevicesFlow.emit(newAddOns)
            devicesInSubscriptionFlow.emit(newSubs)

            // 同步内部优惠券列表，确保确认订阅时使用最新的优惠券
            updateInternalCouponList(newAddOns, newSubs)

            LogUtils.d(TAG, "刷新优惠券完成，部分优惠券已失效并重新匹配")

            // Requested after couponList has been rebuilt, so the price reflects the newly matched
            // coupons.
            loadTotalFirstCharge()
        }
    }



    /**
     * 升级当前设备的服务：调用迁移云服务商品接口，
     * 传该设备的 device id、币种和迁移服务标识。
     */
    @SuppressLint("CheckResult")
    fun upgradeService(item : PayMultiServiceItem ) {
        // The dialog is raised asynchronously; onUpgradeResponse or onUpgradeError lowers it again
        // on the main thread.
        viewModelScope.launch {
            waitDialogFlow.emit(true)
        }
        val request = UbiaApiType_MigrateCloudServiceProductRequest()
        request.device_ids = listOf(item.deviceService.uid)
        request.currency = item.productDetail.currency
        val mid = UbiaApiType_MigrateDeviceIdent()
        mid.device_id = item.deviceService.uid
        // Without a migration product, an empty service_ident is sent.
        mid.service_ident = item.migrateProduct?.service_ident ?: ""
        request.migrate_device_idents = listOf(mid)

        ServerApiClient.getApiService().callMigrateCloudServiceProduct(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ resp ->
               onUpgradeResponse(this,  item, resp)
            }, { e ->
                onUpgradeError(this, e)
            })
    }

    //服务是否可以充值
    private fun isDeviceCanPurchase(service: UbiaApiType_CloudService): Boolean {
        // Returns false only for an active, non-trial service with a non-blank ident other than
        // Lite when the selected ident is below it. Active Standard with ident Basic gives false;
        // with Premium it gives true. An active service with any other non-blank ident also gives
        // false. Inactive, trial and Lite services always pass.
        val status = service.status
        if (status == 1 //有云
            && service.service_package != "Trial"//非试用服务
        ) {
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
        // A device counts as subscribed when either the V2 or the un-migrated V1 subscription is
        // active.
        return isV2ServiceBeenSubscribed(service) || isV1ServiceBeenSubscribed(service)
    }

    /**
     * 当前账号是否为 Owner
     */
    private fun isUidDeviceOwner(uid: String?): Boolean {
        // Ownership comes from the DeviceManagerment device list. An empty or null uid, an unknown
        // device or a missing deviceInfo gives false; only owner == 1 gives true.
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
        // An active V2 subscription means the first auto_subscribe entry is 3_activated and the
        // service status is 1. A null service or an empty list gives false.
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
        // In subscription mode the rows and upgrade lines are built first. The three level prices
        // are then requested only if some device is being upgraded, and their replies land in
        // firstChargeMap in any order.
        if (isSubscription) { //订阅过，升级
            loadSubscriptionData()
            if (upgradeDeviceList.isNotEmpty()) {
                loadLevelFirstCharge("Premium")
                loadLevelFirstCharge("Standard")
                loadLevelFirstCharge("Basic")
            }

        } else {
            loadUnSubscriptionData() //未订阅
        }
        // Runs after both lists were built synchronously, so the request already contains the
        // auto-selected devices. It returns early if nothing is chosen.
        loadTotalFirstCharge()//统一总价

        viewModelScope.launch {
            // Counted when the coroutine runs, after both lists are filled.
            allChooseNumFlow.emit(chooseDeviceList.size + upgradeDeviceList.size)
        }
    }

    /**
     * 已订阅设备的首购价格
     */
    private fun onInSubscriptionFirstCharge(response: BaseResponse<UbiaApiType_GetFirstChargeReplyData.Data>) {
        // Each row takes the NewPurchase charge for its device. The amount is parsed as a Double,
        // with 0.0 when missing or unreadable, and the currency is taken as given. Rows without a
        // device entry stay unchanged, and a failed code changes nothing.
        if (response.code == 0) {
            devicesInSubscriptionFlow.update { list ->
                list.map { item ->
                    val deviceCharge = response.data?.device_first_charges?.firstOrNull { it.device_id == item.deviceService.uid }
                    if (deviceCharge != null) {
                        val price = deviceCharge.first_charges.firstOrNull { it.charge_type == "NewPurchase" }?.amount?.toDoubleOrNull() ?: 0.0
                        val currency = deviceCharge.first_charges.firstOrNull { it.charge_type == "NewPurchase" }?.currency ?: ""
                        //币种与当前产品不一致
                        if ((currency.isNotBlank() && currency != initAiCloudProductItem?.productDetail?.currency)
                            || currency != response.data?.currency
                        ) {
                            viewModelScope.launch { }
                        }
                        item.copy(upgradePrice = price, upgradeCurrency = currency)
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
        // Does nothing until purchasableData is loaded. For the given level it picks the product
        // at days and the subscription flag, in a plain and a standard-bird variant. It then
        // prices every upgrade line as if the device moved to that level.
        purchasableData?.run {
            val storeServiceV2 = service_list.firstOrNull { it.ident == level }
            val storeProduct = storeServiceV2?.products ?: emptyList()
            val productMonth = storeProduct.firstOrNull { it.days == days }?.product_details?.firstOrNull { it.is_subscription == isSubscription && it.is_standard_bird == false }//普通版本
            val productMonthStandard: UbiaApiType_ProductDetailV3? = storeProduct.firstOrNull { it.days == days }?.product_details?.firstOrNull { it.is_subscription == isSubscription && it.is_standard_bird == true }//定制版本

            val reqeust = UbiaApiType_GetFirstChargeRequest()
            // A snapshot of the upgrade lines is mapped, so later edits to upgradeDeviceList do
            // not alter this request.
            reqeust.create_order_devices = upgradeDeviceList.toList().map {
                val device = DeviceManagerment.getDevice(it.device_id)
                val deviceInfo = device?.deviceInfo
                var product: UbiaApiType_ProductDetailV3? = productMonth
                //是否为动物鸟
                if (device != null && deviceInfo != null && (deviceInfo.bird >= 1 || deviceInfo.animal >= 1)) {
                    // Devices with bird or animal at 1 or more take the standard-bird product when
                    // the level has one, and the plain one otherwise. sp_id is null when neither
                    // exists.
                    product = productMonthStandard ?: product//非标准产品是否为空 ,默认 productMonth
                }
                UbiaApiType_CreateOrderDevice().also { device ->
                    device.device_id = it.device_id
                    device.sp_id = product?.id?.toLongOrNull()
                }
            }
            // No coupons are attached. The stored reply is what onUpgradeDeviceLevelChange reads
            // as the device's upgradePrice.
            reqeust.currency = initAiCloudProductItem?.productDetail?.currency
            reqeust.store_country_region_code = UbiaUtil.getRegionCode()
            ServerApiClient.getApiService().callGetFirstCharge(reqeust)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.code == 0) {
                        // Only successful replies are stored, so a failed level has no entry and
                        // its upgrade price reads as 0.0.
                        firstChargeMap[level] = it.data
                    }
                }, { e ->
                    LogUtils.dTag(TAG, "level first charge fail=${e.message}")
                })
        }
    }

    /**
     * @desc 加载订阅数据
     */
    private fun loadSubscriptionData() {
        // Builds both row lists locally and publishes them at the end. The order of steps matters.
        // First, matchInSubscriptionCoupons gives subscribed rows their coupons. Then upgrade
        // prices are requested. Finally, reorderAndMatchCoupons gives add-on rows the coupons that
        // are left and rebuilds chooseDeviceList.
        val addOnDevices = mutableListOf<PayMultiServiceItem>()
        val inSubscriptionDevices = mutableListOf<PayMultiServiceItem>()
        // Without catalogue data, nothing is built or emitted.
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
                // Devices with no_cloud set to 1 never get a row.
                val isLocationRecord = item.deviceInfo.no_cloud == 1
                if (isLocationRecord) continue

                // Devices without a dataService entry are skipped. The first-charge flag is true
                // only when the cloud_service_v2 discount lists this uid and the V1 status is 0.
                // The flag is passed to canServiceUpgrade as isFirst and is stored on the row.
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
                            // Rule 1 needs five things: the account may subscribe; Lite is buyable
                            // when ident is Lite; there is no active V2; the active service is not
                            // above ident; the amount check passes. checkDeviceIsApplePay must
                            // also be false. A bird or animal device then takes the standard-bird
                            // product when one exists, and every other device takes the plain
                            // product.
                            periodicProduct
                        } else {
                            birdProduct
                        }
                        finalProduct?.let {
                            // Only the device the screen opened for is flagged as the initial row.
                            val isInitDevice = item.uid == initUid
                            // A Lite trial is offered on the row when ident is Lite, CloudV2 has a
                            // trial and the V1 status is 0.
                            val isHaveLiteFreeTrial = ident == "Lite" && service.services.CloudV2.has_trial == true && service.services.Ucloud?.status == 0
                            addOnDevices.add(PayMultiServiceItem(isInitDevice, service, it, isHaveFirstChargeCoupon, isHaveLiteFreeTrial))
                        }
                    }
                    // 规则2：已订阅 V2 服务且订阅周期与计费天数一致的设备，加入订阅中列表
                    else if ((ident != "Lite" || canPurchaseLite(service)) && canPurchaseSubscribeProduct(service.uid) && isV2ServiceBeenSubscribed(service) && (getServiceSubscribeMonth(service) * 30) == days && !checkDeviceIsApplePay(service)) {
                        // Rule 2 row. The device's current service_ident picks the product,
                        // without the bird distinction, so the upgrade line starts at the level
                        // the device already has.
                        val serviceIdent = service.services.CloudV2.service_ident
                        val upgradeProduct = purchasable.service_list.find { it.ident == serviceIdent }?.products?.find { it.days == days }?.product_details?.find { it.is_subscription == isSubscription }
                        upgradeProduct?.let {
                            // upgradePrice starts at 0.0 and is filled in later by
                            // onInSubscriptionFirstCharge.
                            inSubscriptionDevices.add(PayMultiServiceItem(false, service, it, false, false, 0.0))

                            // 添加到升级计费列表
                            val upgradeDevice = UbiaApiType_CreateOrderDevice()
                            upgradeDevice.device_id = service.uid
                            upgradeDevice.sp_id = it.id.toLong()
                            upgradeDeviceList.add(upgradeDevice)

                            // A separate object goes into initUpgradeDeviceList so that it keeps
                            // the starting sp_id.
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

                    // Second source of subscribed rows: order subscriptions in the cloudstorage
                    // category whose cycle matches. A device already given a row by rule 2 is
                    // skipped; return@forEach skips only this detail.
                    if (inSubscriptionDevices.find { it.deviceService.uid == uid } != null) return@forEach

                    // A device with an order subscription is not offered as an add-on, even if
                    // rule 1 accepted it.
                    addOnDevices.removeIf { it.deviceService.uid == uid }

                    // 匹配订阅服务对应的商品
                    val upgradeProduct = purchasable.service_list.find { it.ident == detail.service_ident }?.products?.find { it.days == days }?.product_details?.find { it.is_subscription == isSubscription }

                    upgradeProduct?.let {
                        // Devices known only from the order get a stub service holding just the
                        // uid and the CloudV2 service_ident. Their row keeps the order's device
                        // name.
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
                        // Both lists hold the same object here. onUpgradeDeviceLevelChange
                        // replaces the entry in upgradeDeviceList rather than editing it, so the
                        // shared object keeps the starting sp_id.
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
                // Rows were edited in place by the coupon and reorder steps before being
                // published.
                addOnDevicesFlow.emit(addOnDevices)
                devicesInSubscriptionFlow.emit(inSubscriptionDevices)
            }
        }
    }

    private fun loadUnSubscriptionData() {
        val addOnDevices = mutableListOf<PayMultiServiceItem>()
        // One-off path. Without catalogue data, or without a plain product at ident and days,
        // nothing is emitted. isSubscription is false here, so canServiceUpgrade passes at once
        // and checkV1PurchaseOwn is the filter that matters.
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
        if (productDetailBird != null) {
            val devices = DeviceManagerment.DeviceList
            for (device in devices) {
                // Devices with no_cloud at 1, or that PayConfig limits to subscriptions, are not
                // offered one-off products.
                if (device.deviceInfo.no_cloud == 1 || PayConfig.get().isSubscriptionOnlyDevice(device.uid)) {
                    continue
                }
                if(ident == "Lite"){
                    // For Lite, a device needs a service entry that allows buying Lite.
                    val liteService = dataService?.items?.firstOrNull { service -> service.uid == device.uid } ?: continue
                    if (!canPurchaseLite(liteService)) {
                        continue
                    }
                }

                val deviceService = dataService?.items?.firstOrNull { it.uid == device.uid } ?: continue
                // Subscribed devices, and devices whose active service is above ident, get no row.
                if (!isServiceBeenSubscribed(deviceService)) {
                    val services = deviceService.services
                    val cloudV2 = services.CloudV2
                    if (isDeviceCanPurchase(cloudV2)) {
                        if (canServiceUpgrade(deviceService, false) && checkV1PurchaseOwn(deviceService)) {
                            // 是否支持标准鸟
                            val productId = device?.deviceInfo?.bird
                            // Bird or animal at 1 or more selects the standard-bird product when
                            // one exists.
                            val isSupport =
                                (productId != null && productId >= 1) || device?.deviceInfo?.animal!! >= 1

                            // A migration product must match both the device and the selected
                            // ident.
                            val migrateProduct = migrateProducts?.migrate_products?.firstOrNull {
                                it.device_id == deviceService.uid && it.service_ident == ident
                            }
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
            // An empty subscription list makes reorderAndMatchCoupons drop every couponList entry
            // before choosing coupons. It also lets that method select up to totalDeviceCount
            // add-on rows, always including the initial row.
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
        // Rows are served in order. Each takes the first coupon in its device's sorted usable list
        // that no earlier selection holds, and records it in couponList and on the row object. A
        // row with nothing free keeps its previous couponInfo.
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

    @SuppressLint("CheckResult")
    private fun refreshDataService(info: PayMultiServiceItem) {
        // Reloads one device's services. On success the dataService entry is replaced if present,
        // the add-on row takes the new services, and RefreshServicesEvent is posted. Rows and
        // prices are not rebuilt, and an error only closes the dialog.
        viewModelScope.launch {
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
                if (it.code == 0) {
                    val data = it.data as UbiaApiType_DeviceServicesReplyData.Data
                    // The request names one uid, so the first item is taken as that device.
                    val deviceService = data.items.firstOrNull() // 刷新的最新服务
                    deviceService?.let { service ->
                        var index = dataService?.items?.indexOfFirst { curService ->
                            curService.uid == info.deviceService.uid
                        }
                        if (index != null && index != -1) {
                            dataService?.items?.set(index, service)
                        }
                        viewModelScope.launch {
                            onSubScriptionDeviceRefresh(info, deviceService)
                        }
                        RxBus.getDefault().post(RefreshServicesEvent(deviceService.uid, deviceService.services))
                    }
                }
            }, {
                viewModelScope.launch {
                    waitDialogFlow.emit(false)
                }
            })
    }
    /**
     * Cap on auto-selected rows, counting subscribed rows as well. The initial device is selected
     * even beyond it.
     */
    private val totalDeviceCount = 6

    /**
     * 重新排序addOn设备列表和优惠券列表
     * 排序逻辑：
     * 1. initUid设备始终在最前面
     * 2. 有优惠券的设备排在一起
     * 3. 没有优惠券的设备排在一起
     * 4. 每个分组内重新匹配优惠券（days不变）
     */
    private fun reorderAndMatchCoupons(
        addonList: MutableList<PayMultiServiceItem>,
        subscriptionDeviceList: List<PayMultiServiceItem>
    ) {
        // With no add-on rows nothing changes, and chooseDeviceList keeps its earlier contents.
        if (addonList.isEmpty()) return

        // 1. 记录已在使用的优惠券ID
        val reservedCouponIds = mutableSetOf<String>()
        // Coupons already bound in couponList are reserved before the add-on rows choose.
        couponList.forEach { reservedCouponIds.add(it.coupon_id) }

        // ==========================================
        // Step 1: 预分配
        // 仅为 addonList 中的设备预分配 UI 展示用的优惠券
        // ==========================================
        addonList.forEach { item ->
            val productId =
                DeviceManagerment.getDevice(item.deviceService.uid)?.deviceInfo?.productId ?: ""
            // 传入单个 productId 的 List
            val candidates = UsableCouponCache.getSortedUsableCoupons(
                "cloudstorage",
                listOf(productId),
                (days / 30).toString()
            )

            // 寻找当前未被预分配的最佳券
            val bestCoupon = candidates.firstOrNull { !reservedCouponIds.contains(it.coupon_id) }

            // Step 1 assignments only decide the sort. Step 3 reassigns coupons for every selected
            // row and clears the others.
            if (bestCoupon != null) {
                item.couponInfo = bestCoupon
                reservedCouponIds.add(bestCoupon.coupon_id)
            } else {
                item.couponInfo = null // Reset
            }
        }

        // 排序 addonList 以便展示
        addonList.sortWith(Comparator { item1, item2 ->
            val score1 = when {
                item1.deviceService.uid == initUid -> 2
                item1.couponInfo != null -> 1
                else -> 0
            }
            val score2 = when {
                item2.deviceService.uid == initUid -> 2
                item2.couponInfo != null -> 1
                else -> 0
            }
            // A descending score puts the initial device first, then rows with a coupon, then the
            // rest. sortWith is stable, so order within a group is kept. Example: A (no coupon), B
            // (initial), C (coupon) becomes B, C, A.
            score2.compareTo(score1)
        })

        // ==========================================
        // Step 2: 状态校准 (Sync couponList)
        // 清理列表中已经不存在的设备
        // ==========================================

        val validSubIds =
            subscriptionDeviceList.map { it.deviceService.uid }
        // Entries whose device has no subscribed row are dropped, which removes add-on selections
        // left over from earlier calls.
        couponList.removeAll { it.device_id !in validSubIds }

        val finalCouponIds =
            couponList.map { it.coupon_id }.toMutableSet()

        // ==========================================
        // Step 3: 补充选择 (Auto-fill)
        // totalSelected 必须包含所有不在 addonList 中的"已选中"设备
        // ==========================================

        var totalSelected = subscriptionDeviceList.size

        // Example: two subscribed rows and six add-on rows, the initial one first. The initial row
        // brings the count to three, the next three bring it to six, and the last two stay
        // unselected with no coupon.
        addonList.forEach { item ->
            // initUID 始终选中
            val shouldSelect = (item.deviceService.uid == initUid) || (totalSelected < totalDeviceCount)

            if (shouldSelect) {
                item.isSelect = true
                totalSelected++

                // 尝试为其自动填补优惠券
                val productId = DeviceManagerment.getDevice(item.deviceService.uid)?.deviceInfo?.productId ?: ""
                val candidates = UsableCouponCache.getSortedUsableCoupons(
                    "cloudstorage",
                    listOf(productId),
                    (days / 30).toString()
                )

                val bestCoupon =
                    candidates.firstOrNull { !finalCouponIds.contains(it.coupon_id) }

                // Coupons are taken in the new order against the couponList ids that survived, so
                // subscribed rows keep theirs and add-on rows never share one.
                if (bestCoupon != null) {
                    item.couponInfo = bestCoupon
                    finalCouponIds.add(bestCoupon.coupon_id)
                    couponList.add(UbiaApiType_OrderCouponSelection().apply {
                        device_id = item.deviceService.uid
                        coupon_id = bestCoupon.coupon_id
                    })
                } else {
                    item.couponInfo = null
                }
            } else {
                item.isSelect = false
                item.couponInfo = null
            }
        }

        // Step 4: 同步最终列表
        chooseDeviceList.clear()
        // chooseDeviceList is rebuilt from the selected rows in sorted order; productDetail.id
        // must parse as a Long.
        addonList.filter { it.isSelect }.forEach { item ->
            chooseDeviceList.add(UbiaApiType_CreateOrderDevice().apply {
                device_id = item.deviceService.uid
                sp_id = item.productDetail.id.toLong()
            })
        }

        LogUtils.d(
            TAG,
            "重排序完成。addOn选中数: ${addonList.filter{it.isSelect}.size}, 优惠券绑定数: ${couponList.size}"
        )
    }

    /**
     * 更新内部的优惠券列表
     */
    private fun updateInternalCouponList(
        addonList: List<PayMultiServiceItem>,
        subscriptionDeviceList: List<PayMultiServiceItem>
    ) {
        // couponList is rebuilt from the rows: one entry per row that shows a coupon, add-on rows
        // first. Rows without a coupon add nothing.
        couponList.clear()

        // 合并所有设备的优惠券
        val allDevices = addonList + subscriptionDeviceList

        allDevices.forEach { item ->
            item.couponInfo?.let { couponInfo ->
                val couponSelection = UbiaApiType_OrderCouponSelection().apply {
                    device_id = item.deviceService.uid
                    coupon_id = couponInfo.coupon_id
                }
                couponList.add(couponSelection)
            }
        }
    }

    // 应用优惠券选择
    fun applyCouponChanges(tempCouponList: List<UbiaApiType_OrderCouponSelection>) {
        // 更新优惠券列表
        couponList.clear()
        // The dialog's choices replace couponList as a whole. Each row then looks up its chosen id
        // among the coupons usable for all chosen devices' products. A row whose choice is not
        // found shows no coupon, while couponList still holds that choice. Rows are set
        // synchronously through value before the total is fetched again.
        couponList.addAll(tempCouponList)

        val usableCoupons = currentChooseDeviceUsableCoupon

        // 更新附加设备列表中的优惠券信息
        val updatedAddOnDevices = addOnDevicesFlow.value.map { item ->
            val deviceId = item.deviceService.uid
            val selectedCouponId = couponList.find { it.device_id == deviceId }?.coupon_id
            val selectedCoupon =
                usableCoupons.find { it.coupon_id == selectedCouponId }

            item.copy(couponInfo = selectedCoupon)
        }
        addOnDevicesFlow.value = updatedAddOnDevices

        // 更新设备订阅列表中的优惠券信息
        val updatedSubDevices = devicesInSubscriptionFlow.value.map { item ->
            val deviceId = item.deviceService.uid
            val selectedCouponId = couponList.find { it.device_id == deviceId }?.coupon_id
            val selectedCoupon =
                usableCoupons.find { it.coupon_id == selectedCouponId }
            item.copy(couponInfo = selectedCoupon)
        }
        devicesInSubscriptionFlow.value = updatedSubDevices

        // 重新计算价格
        loadTotalFirstCharge()
    }

    fun clearProductDetail() {
        // Clears purchase lines only. Their coupons are removed and every add-on row is
        // unselected, while upgrade lines stay. The total is fetched again if upgrade lines
        // remain, and zeroed otherwise.
        val clearedIds = chooseDeviceList.map { it.device_id }
        couponList.removeAll { it.device_id in clearedIds }
        chooseDeviceList.clear()

        viewModelScope.launch {
            addOnDevicesFlow.update {
                it.map { item ->
                    item.copy(isSelect = false, couponInfo = null)
                }
            }
            // Emitted in the coroutine after the list was cleared, so it counts only upgrade
            // lines.
            allChooseNumFlow.emit(chooseDeviceList.size + upgradeDeviceList.size)
        }

        if (chooseDeviceList.isEmpty() && upgradeDeviceList.isEmpty()) {
            viewModelScope.launch {
                totalPriceFlow.emit(Pair(0.0, ""))
                productDetailFlow.emit(null)
            }
        } else {
            loadTotalFirstCharge()
        }
    }

    fun doAliPay(orderId: String?) {
        // Asks the pay server to sign the created order using the stored token. The reply body is
        // parsed as JSON into PaySign, and its sign_content is published on aliPayFlow.
        val paySign = PaySign()
        paySign.order_id_v2 = orderId
        paySign.token = token
        // A signing failure is logged and a failure toast is shown. No wait dialog was opened.
        PayHttpClient.getInstance(). signOrder(getApplication(),
            object : AsyncHttpResponseHandler() {
                override fun onFailure(
                    statusCode: Int,
                    headers: Array<out Header>?,
                    bytes: ByteArray?,
                    error: Throwable?
                ) {
                    super.onFailure(statusCode, headers, bytes, error)
                    LogUtils.dTag(TAG, "signOrder fail=${error?.message}")
                    showToast(R.string.my_cloud_pay_fail)
                }

                override fun onSuccess(
                    statusCode: Int,
                    headers: Array<out Header>?,
                    bytes: ByteArray?
                ) {
                    super.onSuccess(statusCode, headers, bytes)
                    val string = String(bytes!!)
                    val fromJson = Gson().fromJson<PaySign>(
                        string,
                        PaySign::class.java
                    )
                    // Hand the signed order over to the screen that starts the payment
                    viewModelScope.launch {
                        aliPayFlow.emit(fromJson.sign_content)
                    }
                }
            }, paySign)
    }

    @SuppressLint("CheckResult")
    fun freeTrial(item: PayMultiServiceItem) {
        // Returns silently when no trial should be offered. Otherwise it raises the dialog and
        // requests a trial of the selected ident for this device.
        if(!canShowFreeTrial(item.deviceService)){
            return
        }
        viewModelScope.launch {
            waitDialogFlow.emit(true)
        }
        val ubiaApiTypeServiceTrialRequest = UbiaApiType_ServiceTrialRequest().apply {
            device_uid = item.deviceService.uid
            service_ident = ident
        }
        ServerApiClient.getApiService().callServiceTrial(ubiaApiTypeServiceTrialRequest)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ freeTrialSuccess(this, item, it) }, { freeTrialError(this, it) })
    }

    /**
     * Number of purchase lines, not counting upgrades.
     */
    val addOnDeviceNum: Int
        get() = chooseDeviceList.size

    fun getDays(): Int {
        return days
    }

    /**
     * These getters hand out read-only views. Because the sources are StateFlows, a new collector
     * first receives the current value.
     */
    fun getAllChooseNumFlow(): SharedFlow<Int> {
        return allChooseNumFlow.asSharedFlow()
    }


    val agreementSelect: Boolean
        get() = agreementSelectFlow.value

    fun getAgreementSelectFlow(): SharedFlow<Boolean> {
        return agreementSelectFlow.asSharedFlow()
    }

    val aiAgreementSelect: Boolean
        get() = aiAgreementSelectFlow.value

    fun getAiAgreementSelectFlow(): SharedFlow<Boolean> {
        return aiAgreementSelectFlow.asSharedFlow()
    }

    fun getDevicesInSubscriptionFlow(): SharedFlow<List<PayMultiServiceItem>> {
        return devicesInSubscriptionFlow.asSharedFlow()
    }

    /**
     * Purchase and upgrade lines together, the same count that allChooseNumFlow carries.
     */
    val chooseNum: Int
        get() = chooseDeviceList.size + upgradeDeviceList.size

    val currentChooseDevice: List<String>
        get() = (chooseDeviceList + upgradeDeviceList).map { it.device_id }

    /**
     * Coupons usable for the product ids of every chosen device at the current month count. A
     * device without a known product contributes an empty id.
     */
    val currentChooseDeviceUsableCoupon: List<UbiaApiType_UserCouponInfo>
        get() = UsableCouponCache.getSortedUsableCoupons(
            "cloudstorage",
            (chooseDeviceList + upgradeDeviceList).map {
                DeviceManagerment.getDevice(it.device_id)?.deviceInfo?.productId ?: ""
            },
            (days / 30).toString()
        )

    /**
     * Returns the live list itself, so later coupon changes show through it.
     */
    val currentCouponList: List<UbiaApiType_OrderCouponSelection>
        get() = couponList

    fun getWaitDialogFlow(): SharedFlow<Boolean> {
        return waitDialogFlow.asSharedFlow()
    }

    fun getAliPayFlow(): SharedFlow<String> {
        return aliPayFlow.asSharedFlow()
    }

    fun getCreateOrderFlow(): SharedFlow<UbiaApiType_CreateOrderV2ReplyData.Data?> {
        return createOrderFlow.asSharedFlow()
    }

    fun getCouponDiscountPreviewFlow(): SharedFlow<UbiaApiType_GetFirstChargeReplyData.Data> {
        return couponDiscountPreviewFlow.asSharedFlow()
    }

    @SuppressLint("CheckResult")
    fun getCreateOrder() {
        // For Lite, the order is refused without feedback if any chosen device has no service
        // entry or may not buy Lite. No dialog has been raised at that point.
        if(ident == "Lite"){
            // Every chosen device must have a known service that allows buying Lite
            (chooseDeviceList + upgradeDeviceList).forEach {device->
                dataService?.items?.filterIsInstance<UbiaApiType_DeviceService>()?.find { it.uid == device.device_id }?:return
                if(!canPurchaseLite(dataService?.items?.filterIsInstance<UbiaApiType_DeviceService>()?.find { it.uid == device.device_id }!!)){
                    return
                }
            }
        }
        viewModelScope.launch {
            waitDialogFlow.emit(true)
        }
        val request = UbiaApiType_CreateOrderV2Request()
        // Purchase lines go first, then upgrade lines, sent together with the current couponList.
        request.create_order_devices = chooseDeviceList + upgradeDeviceList
        request.currency = initAiCloudProductItem?.productDetail?.currency
        request.country_region_code = UbiaUtil.getRegionCode()
        request.coupons = couponList
        // The ordered device ids are recorded and a start step is tracked before the request; the
        // success and error callbacks close the dialog.
        PayUtilsV2.updateOrderUids(request.create_order_devices.map { it.device_id })
        PayTrackUtil.trackPayStepCreateOrder("start", null, null, null, null)
        ServerApiClient.getApiService().callCreateOrderV2(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ getCreateOrderSuccess(this, it) }, { getCreateOrderError(this, it) })
    }

    fun getDataService(): UbiaApiType_DeviceServicesReplyData.Data? {
        return dataService
    }

    /**
     * Name taken from the first cloudstorage order subscription whose cycle matches days. The uid
     * is returned when there is no such subscription, no detail for the device, or no name.
     */
    fun getDeviceInOrderSubscriptionName(uid: String): String {
        // Cloud storage subscription whose cycle matches the selected number of days
        val subscription = orderSubscription?.list?.find {
            it.product_category == "cloudstorage" && it.subscribe_cycle_month * 30 == days.toLong()
        } ?: return uid
        val detail = subscription.details?.find { it.device_id == uid } ?: return uid
        return detail.device_name ?: uid
    }

    /**
     * An order-subscription detail for the device wins. Otherwise an active CloudV2 supplies its
     * service_ident; failing both, the level is empty.
     */
    fun getDeviceV2ServiceLevel(uid: String): String {
        val cloudService: UbiaApiType_CloudService? =
            dataService?.items?.find { it.uid == uid }?.services?.CloudV2
        val detail = orderSubscription?.list?.find {
            it.product_category == "cloudstorage" && it.subscribe_cycle_month * 30 == days.toLong()
        }?.details?.find { it.device_id == uid }
        if (detail != null) {
            return detail.service_ident
        }
        // Fall back to the device's active cloud service
        if (cloudService != null && cloudService.status == 1) {
            return cloudService.service_ident ?: ""
        }
        return ""
    }

    fun getAddOnDevicesFlow(): SharedFlow<List<PayMultiServiceItem>> {
        return addOnDevicesFlow.asSharedFlow()
    }

    /**
     * Last price reply and last total, read without collecting.
     */
    val firstCharge get() = productDetailFlow.value

    val totalPrice get() = totalPriceFlow.value
    fun getTotalPriceFlow(): SharedFlow<Pair<Double, String>> = totalPriceFlow.asSharedFlow()
    fun getFreeTrialDialogFlow(): SharedFlow<String> = freeTrialDialogFlow.asSharedFlow()
    fun getShowUpgradeSuccessTipFlow(): SharedFlow<Unit> = showUpgradeSuccessTipFlow.asSharedFlow()
    fun getProductDetailFlow(): SharedFlow<UbiaApiType_GetFirstChargeReplyData.Data?> = productDetailFlow.asSharedFlow()
    fun getShowUnpaidOrderTipFlow(): SharedFlow<Unit> = showUnpaidOrderTipFlow.asSharedFlow()
    fun getShowProcessTipFlow(): SharedFlow<Unit> = showProcessTipFlow.asSharedFlow()
    fun getShowTopIvQuestionFlow(): SharedFlow<Unit> = showTopIvQuestionFlow.asSharedFlow()
    fun getShowSubscribeIvQuestionFlow(): SharedFlow<Unit> = showSubscribeIvQuestionFlow.asSharedFlow()

    /**
     * Entry point for loading the screen's rows and prices.
     */
    fun loadData() {
        loadAvailableData()
    }

    /**
     * Un-migrated V1 subscription: the first auto_subscribe entry is 3_activated, status is 1 and
     * has_migrated is exactly false. A null service or a null has_migrated gives false.
     */
    fun isV1ServiceBeenSubscribed(service: UbiaApiType_DeviceService?): Boolean {
        val isV1ServiceOn = service?.services?.Ucloud?.auto_subscribe?.firstOrNull()?.state == "3_activated"
        val isV1StorageMethod = service?.services?.Ucloud?.status == 1
        val hasNotMigrate = service?.services?.Ucloud?.has_migrated == false
        return isV1ServiceOn && isV1StorageMethod && hasNotMigrate
    }

    @SuppressLint("CheckResult")
    fun loadInSubscriptionFirstCharge(list: List<UbiaApiType_CreateOrderDevice>) {
        val request = UbiaApiType_GetFirstChargeRequest().apply {
            create_order_devices = list
            currency = initAiCloudProductItem?.productDetail?.currency
            store_country_region_code = UbiaUtil.getRegionCode()
        }
        val observableResult = ServerApiClient.getApiService().callGetFirstCharge(request)
        observableResult.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it !is UbiaApiType_GetFirstChargeReplyData) {
                    waitDialogFlow.value = false
                    showToast(R.string.pay_request_data_error)
                    return@subscribe
                }
                if (it.rc != 0) {
                    waitDialogFlow.value = false
                    showToast(R.string.pay_request_data_error)
                    return@subscribe
                }
                // Each subscribed device takes its own upgrade price from this reply.
                onInSubscriptionFirstCharge(it)
            }, { e ->
                LogUtils.dTag(TAG, "in subscription first charge fail=${e.message}")
            })
    }

    /**
     * True while any purchase or upgrade line exists.
     */
    fun hasChooseDevicesToBuy() = chooseDeviceList.isNotEmpty() || upgradeDeviceList.isNotEmpty()

    /**
     * Display text for the four known idents; any other value, including empty, gives an empty
     * string.
     */
    @SuppressLint("CheckResult")

    fun getIdentText(ident: String): String = when (ident) {
        "Lite" -> getApplication<Application>().getString(R.string.pay_lite)
        "Basic" -> getApplication<Application>().getString(R.string.pay_basic)
        "Standard" -> getApplication<Application>().getString(R.string.pay_standard)
        "Premium" -> getApplication<Application>().getString(R.string.pay_premium)
        else -> ""
    }

    fun getLevelProductOriginPrice(level: String): String {
        purchasableData?.let {
            // Inside these lambdas this still refers to the view model, so this.days and
            // this.isSubscription are its fields. The first detail with the matching flag is
            // taken, plain or bird, and its amount string is returned as given.
            return it.service_list.find { it.ident == level }?.products?.find { it.days == this.days }?.product_details?.find { it.is_subscription == this.isSubscription }?.amount
                ?: ""
        }
        return ""
    }

    // In subscription mode each device carries its own upgrade level; otherwise the selected level applies.
    fun getUpgradeLevelFromDevice(deviceId: String): String {
        // Returns an empty string when the device has no in-subscription row.
        if (isSubscription) {
            return devicesInSubscriptionFlow.value.find { it.deviceService.uid == deviceId }?.upgradeLevel ?: ""
        }
        return ident
    }

    fun getPayPalUrl(token: String?, orderId: String?, isSubscription: Boolean): String {
        // The region comes from the system locale's text form: the part after the first
        // underscore, up to the next one. So en_US gives US and zh_CN_#Hans gives CN; without an
        // underscore it stays US.
        var country = "US"
        val lang = LanguageUtils.getSystemLanguage().toString()
        val index = lang.indexOf("_")
        if (index >= 0) {
            try {
                country = lang.substring(index + 1).substringBefore("_")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        val appver = UbiaUtil.getLocalVersionName(getApplication())

        // sub is 1 for a subscription and 0 otherwise, pay_ver is fixed at 2 and system is fixed
        // at android.
        return String.format(
            "%s?token=%s&order_id_v2=%s&app=%s&system=android&ver=%s&pay_ver=2&rg=%s&sub=%s",
            NewApiHttpClient.WP_URL,
            token,
            orderId,
            "xegapro",
            appver,
            country,
            if (isSubscription) "1" else "0"
        )
    }

    fun goWeixinPay(order_id: String?) {
        val signInfo = PaySign()
        signInfo.order_id_v2 = order_id
        // Signs the order with the pay server; no token is attached here. A reply with code 0
        // while the WxModule install check passes is parsed into WeixinOrder, and its order_info
        // fields are copied one to one into a PayReq sent through WxModule. Any other reply shows
        // the pay-failure toast, and a transport failure is only logged.
        PayHttpClient.getInstance().signWxOrder(getApplication(), object : JsonHttpResponseHandler() {
            override fun onFailure(throwable: Throwable, errorResponse: JSONObject) {
                super.onFailure(throwable, errorResponse)
                LogUtils.dTag("dev..signWxOrder", "fail=$throwable")
            }

            override fun onSuccess(response: JSONObject) {
                if (response.optInt("code") == 0 && WxModule.getInstance().isInstalled) {
                    val weixin_order = Gson().fromJson(response.toString(), WeixinOrder::class.java)
                    val req = PayReq()
                    req.appId = weixin_order.order_info.appid
                    LogUtils.dTag("dev..payWeixin", "appId=" + weixin_order.order_info.appid + " #############")
                    req.partnerId = weixin_order.order_info.partnerid
                    LogUtils.dTag("dev..payWeixin", "partnerId=" + weixin_order.order_info.partnerid + " #############")
                    req.prepayId = weixin_order.order_info.prepayid
                    // The prepay id and the sign are masked in the log, unlike the other fields.
                    LogUtils.dTag("dev..payWeixin", "prepayId=*** #############")
                    req.packageValue = weixin_order.order_info.pkg
                    LogUtils.dTag("dev..payWeixin", "packageValue=" + weixin_order.order_info.pkg + " #############")
                    req.nonceStr = weixin_order.order_info.noncestr
                    LogUtils.dTag("dev..payWeixin", "nonceStr=" + weixin_order.order_info.noncestr + " #############")
                    req.timeStamp = weixin_order.order_info.timestamp
                    LogUtils.dTag("dev..payWeixin", "timeStamp=" + weixin_order.order_info.timestamp + " #############")
                    req.sign = weixin_order.order_info.sign
                    LogUtils.dTag("dev..payWeixin", "sign=***")
                    WxModule.getInstance().sendPayReq(req)
                } else {
                    showToast(R.string.my_cloud_pay_fail)
                }
                super.onSuccess(response)
            }
        }, signInfo)
    }
    /**
     * 加载首充
     */
    fun loadTotalFirstCharge(){
        // With nothing chosen it returns without touching the total; callers that empty the lists
        // zero it themselves.
        if(chooseDeviceList.isEmpty() && upgradeDeviceList.isEmpty()){
            return
        }
        // If only the loaded upgrade lines remain unchanged, there is nothing new to pay, so the
        // total is zeroed instead of requested. Example: upgrade A:10 unchanged and no purchases
        // gives (0.0, "").
        if(!checkIsSubscriptionChange()){
            viewModelScope.launch {
                totalPriceFlow.emit(Pair(0.0, ""))
                productDetailFlow.emit(null)
            }
            return
        }
        val request = UbiaApiType_GetFirstChargeRequest()
        request.create_order_devices = chooseDeviceList+upgradeDeviceList            //全量数据，包括购买和升级
        request.currency = initAiCloudProductItem?.productDetail?.currency
        request.store_country_region_code = UbiaUtil.getRegionCode()
        // Coupons from couponList make this the discounted total. Errors are only logged, and the
        // last total stays.
        request.coupons = couponList
        ServerApiClient.getApiService().callGetFirstCharge(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                //成功
                loadTotalFirstChargeSuccess(response)
            }, { e ->
                LogUtils.dTag(TAG, "total first charge fail=${e.message}")
            })
    }

    fun onAgreementSelectClick(){
        agreementSelectFlow.apply {
            // update flips the value atomically, so quick repeated taps cannot lose a toggle.
            update { !it }
        }
    }

    fun onAiAgreementSelectClick(){
        aiAgreementSelectFlow.apply {
            update { !it }
        }
    }
    /**
     * 选择设备
     */
    fun onChooseDevice(item : PayMultiServiceItem, choose : Boolean){
        // Selecting adds a purchase line and binds the first sorted usable coupon that no other
        // selection holds. Deselecting removes every line and coupon for the device. The row then
        // shows the new state.
        val deviceUid = item.deviceService.uid

        //拦截套餐
        if(choose && ((!isSubscription && PayConfig.get().isSubscriptionOnlyDevice(deviceUid)) ||
                    (ident=="Lite" && !canPurchaseLite(item.deviceService)))){
            // A blocked selection returns before any list or row changes.
            return
        }

        // 根据 deviceUid 获取设备信息
        val device = DeviceManagerment.getDevice(deviceUid)

        // 获取设备信息对象
        val deviceInfo = device?.deviceInfo
        val productId = deviceInfo?.productId ?: ""
        var matchedCoupon: UbiaApiType_UserCouponInfo? = null
        if(choose){
            //购买设备
            chooseDeviceList.add(UbiaApiType_CreateOrderDevice().apply {
                device_id = item.deviceService.uid
                sp_id = item.productDetail.id.toLong()
            })

            // 为该设备匹配优惠券
            // 调用缓存工具类，获取当前产品ID对应的可用优惠券列表（已排序）
            val sortedAvailableCoupons = UsableCouponCache.getSortedUsableCoupons(
                "cloudstorage",
                listOf(productId),
                (days/30).toString()
            )!!

            // 选中列表中第一张未被当前批次使用的优惠券
            val couponToApply = sortedAvailableCoupons.firstOrNull { coupon ->
                // 检查该优惠券的ID是否已在当前批次的 couponList 中
                couponList.none { it.coupon_id == coupon.coupon_id }
            }

            // 记录匹配结果
            matchedCoupon = couponToApply

            if (couponToApply != null) {
                // 构建最终的优惠券选择数据
                val selection = UbiaApiType_OrderCouponSelection().apply {
                    device_id = deviceUid
                    coupon_id = couponToApply.coupon_id
                }
                couponList.add(selection)
                LogUtils.d(TAG, "设备 ${deviceUid} 成功匹配优惠券: ${couponToApply.coupon_id}")
            }
        }else{
            val iterator = chooseDeviceList.iterator()
            while (iterator.hasNext()) {
                val deviceKey = iterator.next()
                if (deviceKey.device_id == item.deviceService.uid) {
                    iterator.remove()
                }
            }
            couponList.removeAll { it.device_id == deviceUid }
        }

        viewModelScope.launch {
            addOnDevicesFlow.apply {
                update {
                    it.map { select->
                        if(select.deviceService.uid == item.deviceService.uid){
                            // matchedCoupon is null on deselect and when no coupon was free, so
                            // the row's coupon is cleared in both cases.
                            select.copy(isSelect = choose, couponInfo = matchedCoupon)
                        }else{
                            select
                        }
                    }
                }
            }
            allChooseNumFlow.emit(chooseDeviceList.size+upgradeDeviceList.size)
        }
        // Zeroed here because loadTotalFirstCharge leaves the total untouched when both lists are
        // empty.
        if(chooseDeviceList.isEmpty() && upgradeDeviceList.isEmpty()){
            viewModelScope.launch {
                totalPriceFlow.emit(Pair(0.0, ""))
                productDetailFlow.emit(null)
            }
        }else{
            //每次改变都调用服务器，刷新首充
            loadTotalFirstCharge()
        }
        // Tracked with chooseNum as it stands after the change.
        PayTrackUtil.trackPayActionClickDeviceSelectToggle(item.deviceService.uid, choose, chooseNum)
    }

    /**
     * 以仅升级的方式加入 chooseDeviceList
     */
    fun onChooseDeviceOnlyUpgrade(item: PayMultiServiceItem){
        //仅升级设备
        chooseDeviceList.add(UbiaApiType_CreateOrderDevice().apply {
            device_id = item.deviceService.uid
            // The purchase line is flagged is_only_upgrade and gets no coupon; sp_id is null when
            // the product id does not parse.
            sp_id = item.productDetail.id.toLongOrNull()
            is_only_upgrade = true
        })
        viewModelScope.launch {
            //更新item状态
            addOnDevicesFlow.apply {
                update {
                    it.map { select->
                        if(select.deviceService.uid == item.deviceService.uid){
                            select.copy(isSelect = true)
                        }else{
                            select
                        }
                    }
                }
            }
        }
        //每次改变都调用服务器，刷新首充
        loadTotalFirstCharge()
    }

    /**
     * 选中多设备
     * @param list 选择的设备Id
     * @param selected 为true代表选中，false表示移除
     */
    fun onChooseMultiDevice(list: List<String>, selected: Boolean) {
        //选中新购设备列表
        addOnDevicesFlow.value.forEach {item ->
            if (list.contains(item.deviceService.uid)) {
                // Only add-on rows whose uid is in the list change. Removal matches both the
                // device id and the row's sp_id.
                if (selected) {
                    //在列表中添加一个
                    val createObder = UbiaApiType_CreateOrderDevice()
                    createObder.device_id = item.deviceService.uid
                    createObder.sp_id = item.productDetail.id.toLong()
                    chooseDeviceList.add(createObder)
                } else {
                    //列表中移除该设备
                    chooseDeviceList.removeIf { it.device_id  == item.deviceService.uid && it.sp_id == item.productDetail.id.toLong() }
                    couponList.removeAll { it.device_id == item.deviceService.uid }
                }

            }
        }
        viewModelScope.launch {
            addOnDevicesFlow.update {
                it.map { item ->
                    if (list.contains(item.deviceService.uid)) {
                        // Selected rows keep any coupon they already showed. Deselected rows lose
                        // it, together with their couponList entries.
                        item.copy(isSelect = selected, couponInfo = if (selected) item.couponInfo else null)
                    } else {
                        item
                    }
                }
            }
        }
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
        // Without catalogue data nothing happens. Otherwise the device's row takes the new level
        // and the NewPurchase amount from firstChargeMap, or 0.0 if that level's reply is missing.
        purchasableData?.let { data ->
            val newService = data.service_list.find { it.ident == level }
            val products = newService?.products ?: emptyList()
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
                            upgradePrice = upgradePrice,
                            upgradeLevel = level
                        )
                    } else {
                        subItem
                    }
                }
            }
            //更新新购设备列表上面的设备列表
            upgradeDeviceList.replaceAll {
                // Matches on device id only, so the entry is replaced whatever sp_id an earlier
                // level change left on it.
                if (item.deviceService.uid == it.device_id) {
                    UbiaApiType_CreateOrderDevice().also { device ->
                        device.device_id = it.device_id
                        // The plain product is preferred, then the standard-bird one; with
                        // neither, sp_id becomes null. initUpgradeDeviceList is not touched, so a
                        // changed sp_id counts as a change and the total is requested. Example:
                        // initial A:10 moved to a level whose product is 20.
                        device.sp_id = (newListV3PrePay ?: newListV3Sub)?.id?.toLongOrNull()
                    }
                } else {
                    it
                }
            }
            //更新升级设备首充
            loadTotalFirstCharge()
        }
    }

    /** The upgrade of one device's service was answered: on success its services are loaded again. */
    private fun onUpgradeResponse(vm: PayMultiViewModelV2, item: PayMultiServiceItem, response: BaseResponse<*>) {
        // The dialog is lowered first. On success refreshDataService raises it again while the
        // device reloads, and the success tip is emitted right after that call starts.
        vm.viewModelScope.launch {
            vm.waitDialogFlow.emit(false)
            if (response.code == 0) {
                vm.refreshDataService(item)
                vm.showUpgradeSuccessTipFlow.emit(Unit)
            }
        }
    }

    private fun onUpgradeError(vm: PayMultiViewModelV2, e: Throwable) {
        LogUtils.dTag(TAG, "upgrade fail=${e.message}")
        // An error is logged and only closes the dialog.
        vm.viewModelScope.launch { vm.waitDialogFlow.emit(false) }
    }

    /** A device's services were loaded again: its add-on row takes them. */
    private fun onSubScriptionDeviceRefresh(item: PayMultiServiceItem, deviceService: UbiaApiType_DeviceService) {
        // Only add-on rows are updated; in-subscription rows keep their earlier service data.
        addOnDevicesFlow.update { list ->
            list.map { if (it.deviceService.uid == deviceService.uid) it.copy(deviceService = deviceService) else it }
        }
    }

    /** The price of the chosen devices came back: the pay bar and the price detail show it. */
    private fun loadTotalFirstChargeSuccess(response: BaseResponse<UbiaApiType_GetFirstChargeReplyData.Data>) {
        if (response.code == 0 && response.data != null) {
            viewModelScope.launch {
                // An unreadable amount becomes 0.0 and a missing currency an empty string. Failed
                // codes leave the last total in place.
                totalPriceFlow.emit((response.data.amount?.toDoubleOrNull() ?: 0.0) to (response.data.currency ?: ""))
                productDetailFlow.emit(response.data)
            }
        }
    }

    /** The discount these coupon choices would give, for the coupon dialog. */
    fun getPreviewCouponDiscount(coupons: List<UbiaApiType_OrderCouponSelection>) {
        val request = UbiaApiType_GetFirstChargeRequest()
        request.create_order_devices = chooseDeviceList + upgradeDeviceList
        request.currency = initAiCloudProductItem?.productDetail?.currency
        request.store_country_region_code = UbiaUtil.getRegionCode()
        // The candidate coupons are sent instead of couponList, so previewing does not change the
        // current selection. Errors are ignored.
        request.coupons = coupons
        ServerApiClient.getApiService().callGetFirstCharge(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ getPreviewCouponDiscount(this, it) }, { })
    }
}
