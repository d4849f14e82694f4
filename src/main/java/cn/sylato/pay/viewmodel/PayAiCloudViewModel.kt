/*
 * Drives a cloud and AI service purchase page, either for one device (uid set) or for every device
 * in DeviceManagerment.DeviceList (uid blank). loadPurchaseProductList fetches the purchasable
 * catalogue into productPurchasableData. filterProductList or refreshProductListWithCoupons then
 * builds the visible list for the current level tab, using dataService, migrateProducts,
 * orderSubscription, PayConfig and the coupon cache. Callers should fill those fields before
 * loading. The selected item feeds the first-charge price request, the renew tip and
 * getCreateOrder, whose order id is then handed to the WeChat, Alipay or PayPal helpers. All UI
 * state leaves through read-only flows: state flows replay their latest value, and event flows do
 * not.
 */
package cn.sylato.pay.viewmodel

import android.annotation.SuppressLint
import android.app.Application
import android.text.TextUtils
import androidx.lifecycle.viewModelScope
import cn.sylato.manager.UsableCouponCache
import cn.sylato.mv.utils.UbiaAppUtils
import cn.sylato.mvvm.base.BaseViewModel
import cn.sylato.pay.R
import cn.sylato.pay.data.PayAiCloudProductItem
import cn.sylato.pay.data.PayConfig
import cn.sylato.pay.repo.PayAiCloudRepo
import cn.sylato.pay.utils.PayTrackUtil
import cn.sylato.pay.utils.PayUtilsV2
import cn.sylato.pay.utils.WxModule
import cn.sylato.util.ActivityHelper
import cn.sylato.util.UbiaUtil
import com.cysatec.manager.DeviceManagerment
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.LanguageUtils
import com.blankj.utilcode.util.LogUtils
import com.google.gson.Gson
import com.http.NewApiHttpClient
import com.http.PayHttpClient
import com.http.ServerApiClient
import com.loopj.android.http.AsyncHttpResponseHandler
import com.loopj.android.http.JsonHttpResponseHandler
import com.service.pay.json.sign.PaySign
import com.service.pay.weixin.gsonbean.WeixinOrder
import com.tencent.mm.opensdk.modelpay.PayReq
import com.sylato.serverapi.type.UbiaApiType_CreateOrderDevice
import com.sylato.serverapi.type.UbiaApiType_CreateOrderV2ReplyData
import com.sylato.serverapi.type.UbiaApiType_CreateOrderV2Request
import com.sylato.serverapi.type.UbiaApiType_DeviceService
import com.sylato.serverapi.type.UbiaApiType_DeviceServicesReplyData
import com.sylato.serverapi.type.UbiaApiType_GetFirstChargeReplyData
import com.sylato.serverapi.type.UbiaApiType_GetFirstChargeRequest
import com.sylato.serverapi.type.UbiaApiType_GetMigrateProductReplyData
import com.sylato.serverapi.type.UbiaApiType_GetOrderSubscriptionReplyData
import com.sylato.serverapi.type.UbiaApiType_GetPurchaseExtraConditionRequest
import com.sylato.serverapi.type.UbiaApiType_OrderCouponSelection
import com.sylato.serverapi.type.UbiaApiType_ProductDetailV3
import com.sylato.serverapi.type.UbiaApiType_ProductPurchasableReplyData
import com.sylato.serverapi.type.UbiaApiType_ProductPurchasableRequest
import com.sylato.serverapi.type.UbiaApiType_UserCouponInfo
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import java.util.Locale
import org.apache.http.Header
import org.json.JSONObject

/**
 * The public mutable fields are the shared state that every filter and request reads, so the page
 * must set them before calling the load or filter methods.
 */
class PayAiCloudViewModel(application: Application) : BaseViewModel<PayAiCloudRepo>(application) {

    /**
     * Level identifiers compared against server ident and service_ident fields; the URL builders
     * lowercase them into the page path, for example Premium becomes premium.
     */
    companion object {
        const val LITE_LEVEL = "Lite"
        const val BASIC_LEVEL = "Basic"
        const val PREMIUM_LEVEL = "Premium"
        const val STANDARD_LEVEL = "Standard"
    }

    /**
     * A blank uid switches every check into multi-device mode through isSingleDevice, and the same
     * value is sent as device_id in price and order requests.
     */
    var uid = ""
    var iccId = ""
    var name: String = ""
    /**
     * The selected level tab; onLevelTabClick changes it and refilters, and canDirectPurchase,
     * canServiceUpgrade and checkStandardBirdOrAnimal all compare against it.
     */
    var currentIdent = BASIC_LEVEL
    var goToPayType = 0
    /**
     * Per-device service status looked up by uid; when it is null or lacks a device, that device
     * counts as not subscribed and cannot buy subscription products.
     */
    var dataService: UbiaApiType_DeviceServicesReplyData.Data? = null
    /**
     * Set only after a successful catalogue load; while it is null, both list builders return
     * before touching the product list.
     */
    var productPurchasableData: UbiaApiType_ProductPurchasableReplyData.Data? = null
    /**
     * Set by a click, by filtering or by refreshing; read by canDirectPurchase, the price and
     * order requests and the coupon helpers.
     */
    var currentSelectProduct: PayAiCloudProductItem? = null
    /**
     * An empty string means no coupon; requests attach coupon_id only when this is not blank.
     */
    var currentCouponId: String = ""
    /**
     * These four flags only change the query suffixes of the two benefit page URLs.
     */
    var isHideAIAnalyse = false
    var isHideAIRecognition = false
    var isHideShowBird = false
    var isHideShowAnimal = false
    /**
     * Shown with the no-product tip; loadPurchaseProductList replaces it for the legacy-service
     * case only.
     */
    var noProductTipText: String = application.getString(R.string.pay_tip)
    /**
     * Per-device migration credit; canServiceUpgrade adds it to the coupon saving and compares the
     * sum with the product price.
     */
    var migrateProducts: UbiaApiType_GetMigrateProductReplyData.Data? = null
    /**
     * Combined subscriptions; when it is null, canDirectPurchase skips the combined-subscription
     * check and allows the subscription.
     */
    var orderSubscription: UbiaApiType_GetOrderSubscriptionReplyData.Data? = null
    var isChinaMainLand: Boolean = false

    // 存储用户选择的同意状态
    private val _agreementSelectFlow = MutableStateFlow(false)
    /**
     * Exposed as a SharedFlow so collectors cannot write it, while the backing StateFlow still
     * hands new collectors the current checkbox value.
     */
    val agreementSelectFlow: SharedFlow<Boolean> get() = _agreementSelectFlow.asSharedFlow()
    val agreementSelect: Boolean get() = _agreementSelectFlow.value

    // AI 协议勾选状态
    private val _aiAgreementSelectFlow = MutableStateFlow(false)
    val aiAgreementSelectFlow: SharedFlow<Boolean> get() = _aiAgreementSelectFlow.asSharedFlow()
    val aiAgreementSelect: Boolean get() = _aiAgreementSelectFlow.value

    /**
     * True while a catalogue load or order creation is running; every path of those calls,
     * including failures, emits false again.
     */
    private val _waitDialogFlow = MutableStateFlow(false)
    /**
     * After filterProductList or refreshProductListWithCoupons, exactly one entry has isSelect set
     * whenever the list is not empty.
     */
    private val _productList = MutableStateFlow<List<PayAiCloudProductItem>>(emptyList())

    private val _renewTipsFlow = MutableStateFlow("")

    // 首次收费价格信息
    private val _firstChargeFlow = MutableStateFlow(Pair(false, ""))
    /**
     * Full reply of the latest successful first-charge request; currentFirstCharge reads it
     * directly.
     */
    private val _firstChargeDetailFlow = MutableStateFlow<UbiaApiType_GetFirstChargeReplyData.Data?>(null)
    /**
     * Read from config on first access only; doAliPay sends it with the signing request.
     */
    internal val token by lazy {
        ActivityHelper(application).getConfig("TOKEN")
    }

    /**
     * Emits only on a create-order reply with code 0; as a StateFlow it replays the last order to
     * late collectors.
     */
    private val _createOrderFlow = MutableStateFlow<UbiaApiType_CreateOrderV2ReplyData.Data?>(null)
    private val _needToShowNoProductTipFlow = MutableStateFlow(false)
    private val _canShowBottomPriceFlow = MutableStateFlow(false)
    /**
     * One-shot events with no replay: an emit made while nobody collects is dropped, not queued.
     */
    private val _showUnpaidOrderTipFlow = MutableSharedFlow<Unit>()
    private val _showProcessTipFlow = MutableSharedFlow<Unit>()

    /**
     * Holds the signed order id; being a StateFlow, it does not re-emit when the same id is signed
     * twice in a row.
     */
    private val _aliPayFlow = MutableStateFlow("")

    /** 商品列表加载完成事件 */
    private val _loadProductFinishFlow = MutableSharedFlow<Unit>()

    /** 仅订阅设备列表/Lite 不可购买设备列表刷新完成事件 */
    private val _purchaseExtraConditionUpdatedFlow = MutableSharedFlow<Unit>()
    /**
     * Carries only successful preview replies, kept apart from the bottom-price flows so a preview
     * does not change the shown price.
     */
    private val _couponDiscountPreviewFlow = MutableSharedFlow<UbiaApiType_GetFirstChargeReplyData.Data>()
    private val TAG = "PayAiCloudViewModel"

    /**
     * 根据系统语言获取网页使用的语言码，中文区分简繁体
     */
    private fun getLocalLanguage(): String {
        // Only Chinese is split by region. For example, zh with country TW gives zh-Hant, zh with
        // CN gives zh-Hans, and any other language passes through, so en stays en.
        var language: String = Locale.getDefault().language
        // The country is lowercased first, so TW and HK still match the lowercase checks.
        val country = Locale.getDefault().country.lowercase(Locale.getDefault())
        if (language == "zh") {
            language = if (country.contains("tw") || country.contains("hk") || country.contains("hant")) {
                "zh-Hant"
            } else {
                "zh-Hans"
            }
        }
        return language
    }

    /**
     * Builds the list-style benefits page. The host depends on the region, the app segment on the
     * build type and the level path on currentIdent, with the hide flags appended as query
     * parameters. Example: a CN region, Basic, zh-CN and no flags give the CN host,
     * zh-Hans/purchasable-services/level/basic/list?theme=light&app= and the app name.
     */
    fun getBenefitsInfoUrl(isDark: Boolean): String {
        // 不同地区服务平台是独立的，检测国家码区分url
        val environment = if (UbiaUtil.getRegionCode().equals("CN", ignoreCase = true)) "https://portal-cn.vendor.example/h5page/" else  "https://portal-uni.vendor.example/h5page/"
        // The first matching build check wins; any build that matches neither check gets uboxpro.
        val localPlatform = if(UbiaAppUtils.isXegaPro()){
            "xegapro"
        } else if (UbiaAppUtils.isUCon()){
            "uconpro"
        } else {
            "uboxpro"
        }
        var hideService = ""
        // 隐藏指定云服务的url后缀，优先级为AI分析>AI识别
        when {
            isHideAIAnalyse -> hideService = "&hideAIService=hideAIAnalyse"
            isHideAIRecognition -> hideService = "&hideAIService=hideAIRecognition"
        }
        // 隐藏鸟类则只显示动物，否则隐藏动物则只显示鸟类
        var showBirdOrAnimal = ""
        // Likewise, when both bird and animal are hidden, only showAnimal is appended.
        when {
            isHideShowBird -> showBirdOrAnimal = "&showBirdOrAnimal=showAnimal"
            isHideShowAnimal -> showBirdOrAnimal = "&showBirdOrAnimal=showBird"
        }
        // 获取对应的本地语言
        val language = getLocalLanguage()
        return "${environment}${language}/purchasable-services/level/${currentIdent.lowercase()}/list?theme=light&app=${localPlatform}${hideService}${showBirdOrAnimal}"
    }

    /**
     * Same inputs and rules as getBenefitsInfoUrl; only the path ends in grid instead of list.
     */
    fun getCompareBenefitsUrl(isDark: Boolean): String {
        // 不同地区服务平台是独立的，检测国家码区分url
        val environment = if (UbiaUtil.getRegionCode().equals("CN", ignoreCase = true)) "https://portal-cn.vendor.example/h5page/"  else  "https://portal-uni.vendor.example/h5page/"
        val app = if(UbiaAppUtils.isXegaPro()){
            "xegapro"
        } else if (UbiaAppUtils.isUCon()){
            "uconpro"
        } else {
            "uboxpro"
        }
        var hideService = ""
        // 隐藏指定云服务的url后缀，优先级为AI分析>AI识别
        when {
            isHideAIAnalyse -> hideService = "&hideAIService=hideAIAnalyse"
            isHideAIRecognition -> hideService = "&hideAIService=hideAIRecognition"
        }
        // 隐藏鸟类则只显示动物，否则隐藏动物则只显示鸟类
        var showBirdOrAnimal = ""
        when {
            isHideShowBird -> showBirdOrAnimal = "&showBirdOrAnimal=showAnimal"
            isHideShowAnimal -> showBirdOrAnimal = "&showBirdOrAnimal=showBird"
        }
        // 获取对应的本地语言
        val language = getLocalLanguage()
        return "${environment}${language}/purchasable-services/level/${currentIdent.lowercase()}/grid?theme=light&app=${app}${hideService}${showBirdOrAnimal}"
    }

    override fun registerRxBus() {
        super.registerRxBus()
    }

    /**
     * Returns a pair: whether subscription products may be offered, and whether any device still
     * lacks an active V1 or V2 subscription. The pair drives which product kinds the list builders
     * keep.
     */
    private fun getHasSubscribeAndSingleProduct(): Pair<Boolean, Boolean> {
        // Single device: the first value is canPurchaseSubscribeProduct(uid). A device missing
        // from dataService counts as not subscribed, so the second value is true.
        return if (isSingleDevice()) {
            val enable = canPurchaseSubscribeProduct(uid)
            val device = dataService?.items?.find { it.uid == uid }
            Pair(enable, !isServiceBeenSubscribed(device))
        } else {
            var hasEnableCanPurchase = false
            var hasNotBeenSubscribed = false
            // Multi-device: the first value turns true if any device can buy a subscription and is
            // not on Apple Pay; the second turns true if any device, including one missing from
            // dataService, lacks a subscription.
            for (info in DeviceManagerment.DeviceList) {
                if (canPurchaseSubscribeProduct(info.uid)) {
                    if (!checkDeviceIsApplePay(info.uid)) {
                        hasEnableCanPurchase = true
                    }
                }
                if (!isServiceBeenSubscribed(dataService?.items?.find { it.uid == info.uid })) {
                    hasNotBeenSubscribed = true
                }
            }
            Pair(hasEnableCanPurchase, hasNotBeenSubscribed)
        }
    }

    /**
     * 设备当前是否可购买订阅商品：未订阅，或 CloudV2 订阅已生效且当前用户为订阅者。
     */
    private fun canPurchaseSubscribeProduct(uid: String): Boolean {
        // A device absent from dataService cannot buy. A device with no active V1 or V2
        // subscription can always buy.
        val serviceData = dataService?.items?.find { it.uid == uid } ?: return false
        if (!isServiceBeenSubscribed(serviceData)) return true
        // An already subscribed device may buy only when CloudV2 is active and the first
        // auto_subscribe entry is activated and owned by this user. The subscribed checks read the
        // last entry instead.
        val v2 = serviceData.services?.CloudV2 ?: return false
        if (v2.status != 1) return false
        val firstOrder = v2.auto_subscribe?.firstOrNull()
        return firstOrder?.state == "3_activated" && firstOrder?.is_owner == true
    }

    /**
     * 订阅商品是否可供当前设备购买：同等级续订，或迁移金额与优惠金额之和不超过商品价格。
     */
    private fun canServiceUpgrade(product: UbiaApiType_ProductDetailV3, hasUsableCoupon: Boolean): Boolean {
        // Always true in multi-device mode and for one-time products; for a subscription already
        // active on the same level, it is true as a plain renewal.
        if (uid.isBlank()) return true
        if (!product.is_subscription) return true
        val serviceData = dataService?.items?.find { it.uid == uid }
        if (isV2ServiceBeenSubscribed(serviceData) &&
            serviceData?.services?.CloudV2?.service_ident == currentIdent
        ) {
            // 相同等级不进行升级
            return true
        }
        // Worked case: migration credit 10.00, coupon saving 5.00, price 12.00 gives 15 > 12, so
        // the product is hidden; without the coupon, 10 <= 12 keeps it. Callers pass showRefundTip
        // as hasUsableCoupon.
        val migrateProduct = migrateProducts?.migrate_products?.find { it.device_id == uid }
        val couponAmount = if (hasUsableCoupon) product.amount_can_save_per_dev?.toDoubleOrNull() ?: 0.0 else 0.0
        val migrateAmount = migrateProduct?.amount?.toDoubleOrNull() ?: 0.0
        // Elvis binds tighter than <=, so an unparsable price counts as 0.0, and then any positive
        // credit hides the product.
        return migrateAmount + couponAmount <= product.amount?.toDoubleOrNull() ?: 0.0
    }

    /**
     * Standard 等级下，商品的鸟类/动物标记需与设备能力一致。
     */
    private fun checkStandardBirdOrAnimal(product: UbiaApiType_ProductDetailV3): Boolean {
        // Only the Standard tab filters here. A device with bird or animal at least 1 keeps only
        // products with is_standard_bird true; an unknown device keeps only those with false.
        if (currentIdent != STANDARD_LEVEL) return true
        val device = DeviceManagerment.getDevice(uid)
        val hasBirdOrAnimal = if (device != null) {
            device.deviceInfo.bird >= 1 || device.deviceInfo.animal >= 1
        } else {
            false
        }
        return product.is_standard_bird == hasBirdOrAnimal
    }

    /**
     * Requests the real first-charge price of the selected product for this uid. It does nothing
     * when direct purchase is not allowed, so the price flows keep their previous values. sp_id
     * becomes null when the product id is not numeric. Replies with a non-zero code are ignored.
     * Example text: amount 9.99 and currency USD give 9.99 USD.
     */
    @SuppressLint("CheckResult")
    private fun updateBottomPrice(selectedItem: PayAiCloudProductItem) {
        // 商品是否限制购买
        if (!canDirectPurchase()) return

        val request = UbiaApiType_GetFirstChargeRequest()
        val device = UbiaApiType_CreateOrderDevice()
        device.device_id = uid
        device.sp_id = selectedItem.productDetail.id?.toLongOrNull()
        request.create_order_devices = listOf(device)
        request.currency = selectedItem.productDetail.currency
        request.store_country_region_code = UbiaUtil.getRegionCode()

        // 把优惠劵ID添加到请求中
        if (currentCouponId.isNotBlank()) {
            request.coupon_id = currentCouponId
        }

        ServerApiClient.getApiService().callGetFirstCharge(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (it.code == 0) {
                    val textPrice = "${it.data.amount} ${it.data.currency}"
                    // The reply arrives on the main thread, and the flow emits go through
                    // viewModelScope so they run as coroutines.
                    viewModelScope.launch {
                        _firstChargeDetailFlow.emit(it.data)
                        _firstChargeFlow.emit(Pair(true, textPrice))
                    }
                }
            }
    }

    /**
     * The selection and coupon are stored before anything else because canDirectPurchase and
     * updateBottomPrice both read them. Entries equal to item become selected and all others are
     * cleared. The renew tip and the click tracking follow.
     */
    fun onProductClick(item: PayAiCloudProductItem) {
        currentSelectProduct = item
        currentCouponId = item.couponInfo?.coupon_id ?: ""
        viewModelScope.launch {
            // 先更新底栏价格是否可显示的状态
            _canShowBottomPriceFlow.emit(canDirectPurchase())
        }
        updateBottomPrice(item)

        _productList.update {
            it.map { it1 ->
                if (it1 != item) {
                    it1.copy(isSelect = false)
                } else {
                    it1.copy(isSelect = true)
                }
            }
        }
        changeRenewTips(item)
        // 用户点击商品时触发埋点
        PayTrackUtil.trackPayActionClickCloudProduct(item, currentIdent)
    }

    /**
     * Refiltering resets the selection to the first product of the new level.
     */
    fun onLevelTabClick(level: String) {
        this.currentIdent = level
        filterProductList()
    }

    /**
     * Returns an empty string for any ident outside the four level constants.
     */
    fun getIdentText(ident: String): String {
        return when (ident) {
            LITE_LEVEL -> getApplication<Application>().getString(R.string.pay_lite)
            BASIC_LEVEL -> getApplication<Application>().getString(R.string.pay_basic)
            PREMIUM_LEVEL -> getApplication<Application>().getString(R.string.pay_premium)
            STANDARD_LEVEL -> getApplication<Application>().getString(R.string.pay_standard)
            else -> ""
        }
    }

    /**
     * 是否可以直接下单购买
     */
    fun canDirectPurchase(): Boolean {
        // 多设备不直接下单
        if (!isSingleDevice()) return false
        // Multi-device mode always returns false. Then the device's service data and the catalogue
        // must exist, and the Lite, trial and cross-level rules below must pass. Example: with
        // Premium active, a one-time product on the Basic tab returns false.
        val serviceData = dataService?.items?.find { it.uid == uid }
        if (serviceData == null || productPurchasableData == null)
            return false
        // A device on the Lite-disabled list may use the Lite tab only while a paid, non-Trial
        // Lite plan is active.
        if (currentIdent == LITE_LEVEL && !canPurchaseLite(serviceData)) {
            return false
        }
        // For a device with a trial whose Ucloud status is 0, direct purchase is blocked on the
        // Lite tab, and on the Basic tab when Lite is disabled for that device.
        if (serviceData.services.CloudV2.has_trial) {
            if (serviceData.services.Ucloud.status == 0 &&
                (currentIdent == LITE_LEVEL || (currentIdent == BASIC_LEVEL && isLiteDisabledWithoutPaidLite(serviceData)))
            ) {
                return false
            }
        }
        // 如果商品是非订阅且当前设备已有生效中的其他等级套餐，则不允许直接下单
        if (currentSelectProduct?.productDetail?.is_subscription == false) {
            val deviceData = dataService?.items?.find { it.uid == uid }
            if (deviceData != null) {
                if (deviceData.services.CloudV2.status == 1 &&
                    deviceData.services.CloudV2.service_ident != currentIdent
                ) {
                    return false
                }
            }
        }
        // 如果是订阅商品，需要检查是否已存在相同时长的订阅
        if (currentSelectProduct?.productDetail?.is_subscription == true) {
            // 1. 如果有设备已订阅当前选中商品的时长
            for (info in DeviceManagerment.DeviceList) {
                val item = dataService?.items?.find { it.uid == info.uid }
                if (item != null) {
                    if (canPurchaseSubscribeProduct(item.uid)) {
                        if (isServiceBeenSubscribed(item) &&
                            currentSelectProduct?.days == getDeviceServiceSubscribeMonth(item) * 30
                        ) {
                            return false
                        }
                    }
                }
            }
            // 2. 如果组合订阅中存在当前时长的云服务订阅且包含服务等级，也不允许直接下单
            val orderSub = orderSubscription ?: return true
            // Matches a cloudstorage subscription whose month count times 30 equals the product
            // days, so 12 months matches 360 days but not 365.
            val matchedCloud = orderSub.list?.firstOrNull { order ->
                order.product_category == "cloudstorage" &&
                        currentSelectProduct?.days != null && (order.subscribe_cycle_month * 30L == currentSelectProduct!!.days.toLong())
            }
            if (matchedCloud != null) {
                val details = matchedCloud.details
                // The match blocks only if at least one detail names a service level; an empty
                // details list lets the purchase through.
                if (!details.isNullOrEmpty() && details.any { it.service_ident.isNotBlank() }) {
                    return false
                }
            }
        }
        return true
    }

    /**
     * True only for a device on the Lite-disabled list that has no active paid Lite plan; null
     * input gives false.
     */
    fun isLiteDisabledWithoutPaidLite(serviceData: UbiaApiType_DeviceService?): Boolean {
        return serviceData != null && PayConfig.get().isLiteCloudDisabledDevice(serviceData.uid) && !canPurchaseLite(serviceData)
    }

    /**
     * 设备是否属于当前用户
     */
    private fun isUidDeviceOwner(uid: String): Boolean {
        // An empty uid gives false without a lookup; otherwise the device must have owner flag 1.
        if (TextUtils.isEmpty(uid))
            return false
        return DeviceManagerment.getDevice(uid)?.deviceInfo?.owner == 1
    }

    /**
     * Any non-blank uid means single-device mode; blank means all devices.
     */
    fun isSingleDevice() = uid.isNotBlank()

    /**
     * 按当前等级过滤商品列表，订阅商品在前，单次商品在后，默认选中第一个
     */
    fun filterProductList() {
        // Hides the wait dialog first, since loadPurchaseProductList calls this after its request
        // ends. With no catalogue it returns and leaves the list as it was.
        viewModelScope.launch {
            _waitDialogFlow.emit(false)
        }
        // 只取当前等级的商品
        val rawServiceList = productPurchasableData ?: return
        val identVo = rawServiceList.service_list.find { item -> item.ident == currentIdent }
        val productVos = identVo?.products ?: emptyList()

        // 是否可买订阅商品、是否有未订阅设备，以及是否所有设备都仅允许订阅
        val (hasSubscribedSingleProduct, hasNotSubscribe) = getHasSubscribeAndSingleProduct()
        val isAllSubscribe = areAllCurrentDevicesSubscriptionOnly()

        val subscribeList = mutableListOf<PayAiCloudProductItem>()
        val singleList = mutableListOf<PayAiCloudProductItem>()
        for (productVo in productVos) {
            for (product in productVo.product_details) {
                // cloud_service_v2
                val subVo = rawServiceList.subscription_with_1stcycle_discount.find { it.product_type == "cloud_service_v2" }
                val showRefundTip = subVo?.device_ids?.contains(uid) == true &&
                        (dataService?.items?.find { it.uid == uid }?.services?.Ucloud?.status == 0)

                // 筛选当前时长可用的优惠券
                val uniqueProductIds = mutableListOf<String>()
                // In multi-device mode the coupon lookup uses the productId of every device; in
                // single-device mode it uses only this device's productId.
                if (uid.isEmpty()) {
                    // 多设备
                    for (device in DeviceManagerment.DeviceList) {
                        device.deviceInfo.productId?.let { uniqueProductIds.add(it) }
                    }
                } else {
                    // 单设备
                    val singleDevice = DeviceManagerment.getDevice(uid)
                    singleDevice?.deviceInfo?.productId?.let { uniqueProductIds.add(it) }
                }

                // Integer division turns days into months for the coupon cache, so 30 gives 1, 360
                // gives 12 and 365 also gives 12. The first coupon of the sorted list is attached
                // to the item.
                val usableCoupons = UsableCouponCache.getSortedUsableCoupons(
                    "cloudstorage",
                    uniqueProductIds,
                    (productVo.days / 30).toString()
                )
                val couponInfo = usableCoupons.firstOrNull()

                // The product's month count must be in the allowed set; with the default set {1,
                // 12}, a 90-day product (3 months) is left out.
                val isValidSubscribeMonth = getServiceSubscribeMonth().contains(productVo.days / 30)

                // Subscription products need a device that can buy one, an allowed month count, an
                // allowed upgrade (counting the coupon only when showRefundTip is true) and a
                // matching bird or animal flag.
                if (hasSubscribedSingleProduct && product.is_subscription && isValidSubscribeMonth) {
                    if (canServiceUpgrade(
                            product,
                            showRefundTip
                        ) &&
                        checkStandardBirdOrAnimal(product)) {
                        // 构造商品列表
                        subscribeList.add(PayAiCloudProductItem(product, productVo.days, false, showRefundTip, couponInfo))
                    }
                }
                // One-time products need an unsubscribed device and at least one device not marked
                // subscription-only; their upgrade check ignores coupons.
                if (hasNotSubscribe && !isAllSubscribe && !product.is_subscription) {
                    if (canServiceUpgrade(
                            product,
                            false
                        ) &&
                        checkStandardBirdOrAnimal(product)) {
                        singleList.add(PayAiCloudProductItem(product, productVo.days, false, false, couponInfo))
                    }
                }
            }
        }

        // Subscription items come before one-time items, and each group keeps the catalogue order.
        var finalList = subscribeList + singleList

        // 默认选第一个
        finalList = finalList.mapIndexed { index, item -> if (index == 0) item.copy(isSelect = true) else item }

        // 重新获取当前选中项给 UI
        currentSelectProduct = finalList.firstOrNull()
        currentCouponId = currentSelectProduct?.couponInfo?.coupon_id ?: ""

        // 默认选中项也要刷新续费提示和底栏价格
        val firstProduct = finalList.firstOrNull()
        // The tip and price update run before the list is emitted, and updateBottomPrice relies on
        // currentSelectProduct having just been set above.
        if (firstProduct != null) {
            changeRenewTips(firstProduct)
            updateBottomPrice(firstProduct)
        }

        // canDirectPurchase is evaluated inside the coroutine, after the selection for the new
        // list is in place.
        viewModelScope.launch {
            _productList.emit(finalList)
            _canShowBottomPriceFlow.emit(canDirectPurchase())
        }
    }

    /**
     * Takes the coupon selected for this uid; if none is selected, the coupon is cleared and the
     * price is requested again without one.
     */
    fun applyCouponChanges(tempCouponList: List<UbiaApiType_OrderCouponSelection>) {
        val selectedCoupon = tempCouponList.find { it.device_id == uid }
        currentCouponId = selectedCoupon?.coupon_id ?: ""
        // 用新的 couponId 重新计算底栏价格
        currentSelectProduct?.let { updateBottomPrice(it) }
    }

    /**
     * 结合优惠券列表拉取远端接口计算的商品优惠金额
     */
    @SuppressLint("CheckResult")
    fun getPreviewCouponDiscount(tempCouponList: List<UbiaApiType_OrderCouponSelection>) {
        // Unlike updateBottomPrice, this sends the whole coupon selection list, skips the
        // direct-purchase check, uses an empty currency when nothing is selected and reports
        // through couponDiscountPreviewFlow.
        val request = UbiaApiType_GetFirstChargeRequest()
        val device = UbiaApiType_CreateOrderDevice()
        device.device_id = uid
        device.sp_id = currentSelectProduct?.productDetail?.id?.toLongOrNull()
        request.create_order_devices = listOf(device)
        request.currency = currentSelectProduct?.productDetail?.currency ?: ""
        request.store_country_region_code = UbiaUtil.getRegionCode()
        request.coupons = tempCouponList

        ServerApiClient.getApiService().callGetFirstCharge(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (it.code == 0 && it.data != null) {
                    viewModelScope.launch {
                        _couponDiscountPreviewFlow.emit(it.data)
                    }
                }
            }
    }

    /**
     * Creates an order for the selected product on this uid, adding the coupon when one is set.
     * The wait dialog shows until the reply or error arrives. Code 0 publishes the order; 50008
     * and 50009 raise the unpaid-order and under-review events; every non-zero code is tracked as
     * a failure.
     */
    @SuppressLint("CheckResult")
    fun getCreateOrder() {
        viewModelScope.launch {
            _waitDialogFlow.emit(true)
        }
        val request = UbiaApiType_CreateOrderV2Request()
        val device = UbiaApiType_CreateOrderDevice()
        device.device_id = uid
        device.sp_id = currentSelectProduct?.productDetail?.id?.toLongOrNull()
        request.create_order_devices = listOf(device)
        request.currency = currentSelectProduct?.productDetail?.currency
        request.country_region_code = UbiaUtil.getRegionCode()

        // 把优惠劵ID添加到请求中
        if (currentCouponId.isNotBlank()) {
            request.coupon_id = currentCouponId
        }
        // The order uids are recorded before the request is sent.
        PayUtilsV2.updateOrderUids(request.create_order_devices.map { it.device_id })
        PayTrackUtil.trackPayStepCreateOrder("start", null, null, null, null)

        ServerApiClient.getApiService().callCreateOrderV2(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                viewModelScope.launch {
                    _waitDialogFlow.emit(false)
                }
                if (it.code == 0) {
                    viewModelScope.launch {
                        _createOrderFlow.emit(it.data)
                    }
                    // Coupons are queried again after a successful order, so the cached coupon
                    // lists can be reloaded from the server.
                    PayUtilsV2.queryAvailableCoupons()
                    PayTrackUtil.trackPayStepCreateOrder("success", it.data?.order_id, it.data?.trade_no, null, null)
                } else if (it.code == 50008) {
                    // 存在未支付订单
                    viewModelScope.launch {
                        _showUnpaidOrderTipFlow.emit(Unit)
                    }
                    PayTrackUtil.trackPayActionClickPayBlocked("unpaid_order")
                } else if (it.code == 50009) {
                    // 云订阅审核中
                    viewModelScope.launch {
                        _showProcessTipFlow.emit(Unit)
                    }
                    PayTrackUtil.trackPayActionClickPayBlocked("cloud_subscription_review")
                }
                // This runs even after the 50008 and 50009 branches, so those blocked cases are
                // also tracked as failures.
                if (it.code != 0) {
                    PayTrackUtil.trackPayStepCreateOrder("fail", null, null, it.code, it.msg)
                }
            }, {
                PayTrackUtil.trackPayStepCreateOrder("fail", null, null, null, it.message)
                viewModelScope.launch {
                    _waitDialogFlow.emit(false)
                }
            })
    }

    /**
     * Builds the PayPal web payment URL. The region is taken from the system locale text between
     * the first and second underscore: en_GB gives GB, zh_CN_#Hans gives CN, and a bare en falls
     * back to US. sub is 1 for subscriptions and 0 otherwise.
     */
    fun getPayPalUrl(token: String?, orderIdV2: String?, isSubscription: Boolean): String {
        val systemLanguage = LanguageUtils.getSystemLanguage().toString()
        val index = systemLanguage.indexOf("_")
        // 取系统语言中的地区部分，缺省为 US
        val region = if (index >= 0) {
            try {
                systemLanguage.substring(index + 1).substringBefore("_")
            } catch (e: Exception) {
                e.printStackTrace()
                "US"
            }
        } else {
            "US"
        }
        val versionName = UbiaUtil.getLocalVersionName(getApplication<Application>())
        val sub = if (isSubscription) "1" else "0"
        return String.format(
            "%s?token=%s&order_id_v2=%s&app=%s&system=android&ver=%s&pay_ver=2&rg=%s&sub=%s",
            NewApiHttpClient.WP_URL, token, orderIdV2, "xegapro", versionName, region, sub
        )
    }

    /**
     * Returns the month counts whose subscription products may be shown. An unsubscribed device
     * allows 1 and 12. A device with auto_subscribe entries also adds its last entry's
     * cycle_month, or 12 when that value is null. Example: a device subscribed monthly yields {1}.
     */
    private fun getServiceSubscribeMonth(): MutableSet<Int> {
        val list = mutableSetOf<Int>()
        // 单设备商品展示
        if (isSingleDevice()) {
            val deviceData = dataService?.items?.find { it.uid == uid }
            // The last cycle is added even when the V2 subscription is not active, so an inactive
            // device whose last entry was 3 months yields {1, 3, 12}.
            if (!isV2ServiceBeenSubscribed(deviceData)) {
                // 非订阅随意展示
                list.add(1)
                list.add(12)
            }
            // 已订阅只能展示当前订阅的月数
            deviceData?.services?.CloudV2?.let { v2Service ->
                if (!v2Service.auto_subscribe.isNullOrEmpty() ) {
                    val monthCycle = v2Service.auto_subscribe?.lastOrNull()?.cycle_month?.toInt() ?: 12
                    // list 单位是月份
                    list.add(monthCycle)
                }
            }
        } else {
            // 过滤多设备符合商品
            dataService?.items?.forEach { deviceData ->
                // 未订阅且非苹果支付的设备随意购买
                if (!isV2ServiceBeenSubscribed(deviceData) && !checkDeviceIsApplePay(deviceData.uid)) {
                    list.add(1)
                    list.add(12)
                    // This return acts as continue: an unsubscribed, non-Apple-Pay device
                    // contributes 1 and 12 and nothing else.
                    return@forEach
                }
                // 已订阅只能展示当前订阅的月数
                deviceData?.services?.CloudV2?.let { v2Service ->
                    if (!v2Service.auto_subscribe.isNullOrEmpty() ) {
                        // 跳过苹果订阅
                        if (v2Service.auto_subscribe?.lastOrNull()?.channel != "applepay") {
                            val monthCycle = v2Service.auto_subscribe.lastOrNull()?.cycle_month?.toInt() ?: 12
                            list.add(monthCycle)
                        }
                    }
                }
            }
        }

        return list
    }


    /**
     * 从仅订阅设备列表中移除这些设备，重新放开单次商品。
     */
    fun restoreSinglePurchaseAfterSubscriptionFailure(deviceIds: List<String>) {
        // Removing the ids can make areAllCurrentDevicesSubscriptionOnly false again, so the
        // refresh brings back one-time products while keeping the current selection if it is still
        // offered.
        PayConfig.get().removeSubscriptionOnlyDeviceIds(deviceIds)
        refreshProductListWithCoupons()
    }

    /**
     * CloudV2 或旧版 Ucloud 服务是否处于订阅生效状态
     */
    private fun isServiceBeenSubscribed(deviceService: UbiaApiType_DeviceService?): Boolean {
        // Counts a device as subscribed when either the CloudV2 or the legacy Ucloud check passes.
        return isV2ServiceBeenSubscribed(deviceService) || isV1ServiceBeenSubscribed(deviceService)
    }

    private fun isV1ServiceBeenSubscribed(deviceService: UbiaApiType_DeviceService?): Boolean {
        val vService = deviceService?.services?.Ucloud ?: return false
        val autoSubscribe = vService.auto_subscribe ?: return false
        if (autoSubscribe.isEmpty()) return false
        val lastOrder = autoSubscribe.lastOrNull()
        // The legacy subscription counts only while it is active, its last order is 3_activated
        // and has_migrated is exactly false.
        return lastOrder?.state == "3_activated" && (vService.status == 1) && (vService.has_migrated == false)
    }

    private fun isV2ServiceBeenSubscribed(deviceService: UbiaApiType_DeviceService?): Boolean {
        val vService = deviceService?.services?.CloudV2 ?: return false
        val autoSubscribe = vService.auto_subscribe ?: return false
        if (autoSubscribe.isEmpty()) return false
        val lastOrder = autoSubscribe.lastOrNull()
        // Active means CloudV2 status 1 and a last auto_subscribe entry in state 3_activated; an
        // empty or null list gives false.
        return lastOrder?.state == "3_activated" && vService.status == 1
    }

    /**
     * 获取设备 CloudV2 最近一次订阅的周期月数
     */
    private fun getDeviceServiceSubscribeMonth(deviceService: UbiaApiType_DeviceService?): Int {
        // Returns 0 when there is no CloudV2, no entries or no cycle_month. canDirectPurchase
        // multiplies the result by 30, so 12 gives 360 days.
        val vService = deviceService?.services?.CloudV2 ?: return 0
        val autoSubscribe = vService.auto_subscribe
        if (autoSubscribe.isEmpty()) return 0
        val lastOrder = autoSubscribe.lastOrNull() ?: return 0
        return lastOrder.cycle_month?.toInt() ?: 0
    }

    /**
     * 检查是否应该展示 Lite 等级标签
     * 当至少有一个设备满足 canPurchaseLite 条件时，展示 Lite 标签
     */
    fun shouldShowLiteLevel(): Boolean {
        // A device missing from dataService is passed as null, and canPurchaseLite treats null as
        // purchasable, so the Lite tab shows.
        if (isSingleDevice()) {
            // 单设备场景：检查该设备是否满足条件
            val deviceData = dataService?.items?.find { it.uid == uid }
            return canPurchaseLite(deviceData)
        } else {
            // 多设备场景：跳过不支持云存的设备，只要有一个满足条件就展示
            for (device in DeviceManagerment.DeviceList) {
                // Devices with no_cloud set to 1 are skipped. An empty DeviceList, or one holding
                // only such devices, hides the Lite tab.
                if (device.deviceInfo.no_cloud == 1) continue

                val deviceData = dataService?.items?.find { it.uid == device.uid }
                if (canPurchaseLite(deviceData)) {
                    return true
                }
            }
            return false
        }
    }

    /**
     * 检查是否可购买 Lite
     * 1. 如果设备属于 lite_cloud_disabled 名单：仅当 CloudV2 生效中的是非 Trial 的 Lite 套餐时可购买
     * 2. 其他设备始终可购买
     */
    fun canPurchaseLite(deviceData: UbiaApiType_DeviceService?): Boolean {
        // 如果没有设备信息，默认可购买
        if (deviceData == null) return true

        // 检查设备是否属于 lite_cloud_disabled 名单
        val isLiteCloudDisabledDevice = PayConfig.get().isLiteCloudDisabledDevice(deviceData.uid)

        // 规则2: 不是 lite_cloud_disabled 设备，始终可购买
        if (!isLiteCloudDisabledDevice) {
            // Devices outside the Lite-disabled list can always buy. Listed devices need an
            // active, non-Trial CloudV2 plan whose ident is Lite.
            return true
        }

        // 规则1: 当前订阅是 Lite 且非 Trial
        return deviceData.services.CloudV2.status == 1 && deviceData.services.CloudV2.service_ident == LITE_LEVEL &&
                deviceData.services.CloudV2.service_package != "Trial"
    }

    /**
     * 重新过滤商品列表并尽量保留当前选中项
     */
    fun refreshProductListWithCoupons() {
        // The previous selection's id and days are captured before the list is rebuilt, because
        // the rebuild replaces currentSelectProduct.
        val currentProductId = currentSelectProduct?.productDetail?.id
        val currentProductDays = currentSelectProduct?.days

        //获取对应等级的完整商品列表
        val rawServiceList = productPurchasableData ?: return
        // The product rules below match those of filterProductList; this method differs only in
        // how it handles the selection and the wait dialog.
        val identVo = rawServiceList.service_list.find { item -> item.ident == currentIdent }
        val productVos = identVo?.products ?: emptyList()

        // 是否可买订阅商品、是否有未订阅设备，以及是否所有设备都仅允许订阅
        val (hasSubscribedSingleProduct, hasNotSubscribe) = getHasSubscribeAndSingleProduct()
        val isAllSubscribe = areAllCurrentDevicesSubscriptionOnly()

        val subscribeList = mutableListOf<PayAiCloudProductItem>()
        val singleList = mutableListOf<PayAiCloudProductItem>()

        for (productVo in productVos) {
            for (product in productVo.product_details) {
                // cloud_service_v2 存量
                val subVo = rawServiceList.subscription_with_1stcycle_discount.find { it.product_type == "cloud_service_v2" }
                val showRefundTip = subVo?.device_ids?.contains(uid) == true &&
                    (dataService?.items?.find { it.uid == uid }?.services?.Ucloud?.status == 0)

                // 筛选当前时长可用的优惠券
                val uniqueProductIds = mutableListOf<String>()
                if (uid.isEmpty()) {
                    //多设备
                    for (device in DeviceManagerment.DeviceList) {
                        device.deviceInfo.productId?.let { uniqueProductIds.add(it) }
                    }
                } else {
                    //单设备
                    DeviceManagerment.getDevice(uid)?.deviceInfo?.productId?.let { uniqueProductIds.add(it) }
                }

                val usableCoupons = UsableCouponCache.getSortedUsableCoupons(
                    "cloudstorage",
                    uniqueProductIds,
                    (productVo.days / 30).toString()
                )
                val couponInfo = usableCoupons.firstOrNull()

                val isValidSubscribeMonth = getServiceSubscribeMonth().contains((productVo.days / 30))

                if (hasSubscribedSingleProduct && product.is_subscription && isValidSubscribeMonth) {
                    if (canServiceUpgrade(
                            product,
                            showRefundTip
                        ) &&
                        checkStandardBirdOrAnimal(product)) {
                        subscribeList.add(PayAiCloudProductItem(product, productVo.days, false, showRefundTip, couponInfo))
                    }
                }
                if (hasNotSubscribe && !isAllSubscribe && !product.is_subscription) {
                    if (canServiceUpgrade(
                            product,
                            false
                        ) &&
                        checkStandardBirdOrAnimal(product)) {
                        singleList.add(PayAiCloudProductItem(product, productVo.days, false, false, couponInfo))
                    }
                }
            }
        }

        val filteredProducts = subscribeList + singleList

        //试图保留之前的选择，如果找不到，默认选择第一个
        val updatedFinalList = filteredProducts.map { item ->
            val isSelect = item.productDetail.id == currentProductId && item.days == currentProductDays
            item.copy(isSelect = isSelect)
        }.toMutableList()

        // When the previous pick is no longer offered, the first item is selected instead.
        if (updatedFinalList.isNotEmpty() && updatedFinalList.none { it.isSelect }) {
            updatedFinalList[0] = updatedFinalList[0].copy(isSelect = true)
        }

        // An empty list leaves no selection and clears the coupon id.
        val selectedProduct = updatedFinalList.firstOrNull { it.isSelect }
        currentSelectProduct = selectedProduct
        currentCouponId = selectedProduct?.couponInfo?.coupon_id ?: ""

        // Here the price and renew tip are refreshed after the list is emitted, inside the
        // coroutine, and the bottom-price visibility flow is not emitted again.
        viewModelScope.launch {
            _productList.emit(updatedFinalList)
            // 同步刷新底栏价格
            if (selectedProduct != null) {
                updateBottomPrice(selectedProduct)
                changeRenewTips(selectedProduct)
            }
        }
    }

    /**
     * 判断当前页面可见的所有设备是否都属于后台标记的“仅订阅购买”设备。
     */
    private fun areAllCurrentDevicesSubscriptionOnly(): Boolean {
        // Checks uid alone in single-device mode, or every non-empty device uid otherwise.
        // Example: with two devices and only one marked subscription-only, the result is false.
        val deviceIds = if (uid.isNotEmpty()) {
            listOf(uid)
        } else {
            DeviceManagerment.DeviceList
                .mapNotNull { it.uid?.takeIf { id -> id.isNotEmpty() } }
        }
        // An empty device set returns false, so one-time products are not hidden by this rule.
        if (deviceIds.isEmpty()) {
            return false
        }
        val config = PayConfig.get()
        return deviceIds.all { deviceId -> config.isSubscriptionOnlyDevice(deviceId) }
    }

    /**
     * Returns the lowest level the page should start from. A single device returns its active
     * non-Trial CloudV2 level, or Lite when it has none.
     */
    fun getLowestLevel() : String {
        if (isSingleDevice()) {
            val cloudV2 = dataService?.items?.find { it.uid == uid }?.services?.CloudV2
            if (cloudV2 != null && cloudV2.status == 1 &&
                cloudV2.service_package != "Trial"
            )
                return cloudV2.service_ident ?: LITE_LEVEL
            return LITE_LEVEL
        } else {
            var purchasedLevel: MutableList<String> = mutableListOf()
            // Collects the level of every active, non-Trial CloudV2 plan. Devices on a Trial or
            // with no active plan add nothing, which keeps the count below the total.
            for (data in dataService?.items ?: emptyList()) {
                if (data.services.CloudV2 != null && data.services.CloudV2.status == 1 &&
                    data.services.CloudV2?.service_package != "Trial") {
                    purchasedLevel.add(data.services.CloudV2.service_ident)
                }
            }
            val totalDevice = dataService?.items?.size ?: 0
            // 所有设备都已购买时，返回已购买的最低等级
            if (purchasedLevel.size >= totalDevice && !purchasedLevel.contains(LITE_LEVEL)) {
                if (purchasedLevel.contains(BASIC_LEVEL)) {
                    return BASIC_LEVEL
                }
                if (purchasedLevel.contains(STANDARD_LEVEL)) {
                    return STANDARD_LEVEL
                }
                return PREMIUM_LEVEL
            }
            // Any device without a paid plan, or any paid Lite plan, makes Lite the lowest level.
            return LITE_LEVEL
        }
    }

    /**
     * Loads the catalogue, unless a blocking case applies. Two cases show the no-product tip and
     * return: a single device whose legacy service is active and unmigrated while the user is not
     * its owner, and a device paying through Apple Pay. Otherwise the catalogue is requested and
     * filterProductList runs on every server reply.
     */
    @SuppressLint("CheckResult")
    fun loadPurchaseProductList() {
        // 单设备旧版 Ucloud 服务仍有效、当前用户不是主人且未迁移时，提示无可购买商品
        if (isSingleDevice()) {
            val singleDevice = dataService?.items?.find { it.uid == uid }
            singleDevice?.services?.let {
                if (it.Ucloud != null && it.Ucloud.status == 1 && DeviceManagerment.getDevice(uid).deviceInfo.owner != 1 && it.Ucloud.has_migrated == false) {
                    // The tip text names the app through AppUtils.getAppName; the Apple Pay case
                    // keeps the default tip text.
                    noProductTipText = getApplication<Application>().getString(R.string.player_the_service_purchased_for_the_device_on_ubox_is_still_valid, AppUtils.getAppName())
                    viewModelScope.launch {
                        _needToShowNoProductTipFlow.emit(true)
                    }
                    return
                }
            }
        }
        if (checkDeviceIsApplePay(uid)) {
            viewModelScope.launch {
                _needToShowNoProductTipFlow.emit(true)
            }
            return
        }

        viewModelScope.launch {
            _waitDialogFlow.emit(true)
        }
        //获取接口源数据
        val productPurchasableRequest = UbiaApiType_ProductPurchasableRequest()
        productPurchasableRequest.product_type = "all"
        // The request asks for every product type, for the pro app service and for the Android
        // store.
        productPurchasableRequest.is_pro_app_service = true
        productPurchasableRequest.is_ios = false
        productPurchasableRequest.country_region_code = UbiaUtil.getRegionCode()
        productPurchasableRequest.lang = Locale.getDefault().language
        if (uid.isNotBlank()) {
            productPurchasableRequest.uid = uid
        }

        // 中文区分简繁体
        val country = Locale.getDefault().country.lowercase(Locale.getDefault())
        // The request uses its own Chinese codes: zh with TW or HK becomes zht and other zh
        // becomes zhs, unlike the zh-Hant and zh-Hans used in the page URLs.
        if (productPurchasableRequest.lang == "zh") {
            productPurchasableRequest.lang =
                if (country.contains("tw") || country.contains("hk") || country.contains("hant")) {
                    "zht"
                } else {
                    "zhs"
                }
        }

        ServerApiClient.getApiService().callGetProductPurchasable(productPurchasableRequest)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // A non-zero code keeps any catalogue loaded earlier, and the list is still
                // rebuilt from it.
                if (it.code == 0) {
                    productPurchasableData = it.data
                    PayTrackUtil.trackPayStepLoadCloudProducts("success", it.data?.service_list?.size, null, null)
                } else {
                    PayTrackUtil.trackPayStepLoadCloudProducts("fail", null, it.code, it.msg)
                }
                // filterProductList also hides the wait dialog, so a reply with any code ends the
                // loading state.
                viewModelScope.launch {
                    filterProductList()
                    _loadProductFinishFlow.emit(Unit)
                }
            }, {
                // A network error only hides the dialog; loadProductFinishFlow does not fire in
                // that case.
                PayTrackUtil.trackPayStepLoadCloudProducts("fail", null, null, it.message)
                viewModelScope.launch {
                    _waitDialogFlow.emit(false)
                }
            })
    }

    /**
     * 拉取后台的仅订阅设备列表和 Lite 不可购买设备列表。
     */
    @SuppressLint("CheckResult")
    fun loadSubscriptionOnlyDevices() {
        // Fetches the subscription-only and Lite-disabled device lists into PayConfig, rebuilds
        // the product list and then signals purchaseExtraConditionUpdatedFlow.
        ServerApiClient.getApiService()
            .callGetPurchaseExtraCondition(UbiaApiType_GetPurchaseExtraConditionRequest())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Replies with a non-zero code change nothing and emit no event.
                if (it.code == 0) {
                    // A null list leaves the earlier PayConfig entry unchanged, while a non-null
                    // list, even an empty one, replaces it.
                    it.data?.subscription_only_device_ids?.let { ids ->
                        PayConfig.get().setSubscriptionOnlyDeviceIds(ids)
                    }
                    it.data?.lite_cloud_disabled_device_ids?.let { ids ->
                        PayConfig.get().setLiteCloudDisabledDeviceIds(ids)
                    }
                    // 配置变化后重算商品列表
                    refreshProductListWithCoupons()
                    viewModelScope.launch {
                        _purchaseExtraConditionUpdatedFlow.emit(Unit)
                    }
                }
            }, {
                // 失败时仅记录日志
                LogUtils.wTag(TAG, "loadSubscriptionOnlyDevices failed: ${it.message}")
            })
    }

    /**
     * 检查设备是否已经使用Apple Pay订阅
     *
     * @param uid 设备UID
     * @return true表示设备已使用Apple Pay订阅，false表示未订阅或使用其他方式订阅
     */
    private fun checkDeviceIsApplePay(uid: String): Boolean {
        // Checks the legacy service first, then CloudV2. Either counts only when it is active, its
        // last order is 3_activated and its channel is applepay. An unknown device gives false.
        val device = dataService?.items?.find { it.uid == uid } ?: return false
        val service = device.services ?: return false
        var channel = ""
        // 查询旧版本服务（Ucloud）是否为 Apple Pay
        if (service.Ucloud.status == 1 && service.Ucloud.auto_subscribe?.lastOrNull()?.state == "3_activated") {
            channel = service.Ucloud.auto_subscribe?.lastOrNull()?.channel ?: ""
            if (channel == "applepay") {
                return true
            }
        }

        // 查询新版本服务（CloudV2）是否为 Apple Pay
        if (service.CloudV2.status == 1 && service.CloudV2.auto_subscribe?.lastOrNull()?.state == "3_activated") {
            channel = service.CloudV2.auto_subscribe?.lastOrNull()?.channel ?: ""
            if (channel == "applepay") {
                return true
            }
        }

        return false
    }

    /**
     * Produces an empty tip for one-time products. For subscriptions it picks the monthly template
     * when subscription_month is 1 and the yearly one otherwise, then fills in price text such as
     * 9.99 USD and the literal 1.
     */
    private fun changeRenewTips(selectItem: PayAiCloudProductItem) {
        _renewTipsFlow.update {
            var text = ""
            // 只有订阅时才提醒商品到期提醒
            if (selectItem.productDetail.is_subscription) {
                text = if (selectItem.productDetail.subscription_month == 1) {
                    getApplication<Application>()
                        .getString(R.string.pay_renew_monthly_tip)
                } else {
                    getApplication<Application>()
                        .getString(R.string.pay_renew_year_tip)
                }
                text = String.format(text, "${selectItem.productDetail.amount} ${selectItem.productDetail.currency}", "1")
            }
            text
        }
    }

    /**
     * Each call flips the stored value, so two quick calls restore the original state.
     */
    fun onAgreementSelectClick() {
        _agreementSelectFlow.update { !it }
    }

    /**
     * 更新 AI 协议勾选状态
     */
    fun onAiAgreementSelectClick() {
        _aiAgreementSelectFlow.update { !it }
    }


    /**
     * Asks the pay server to sign the order. On code 0, and only when the WeChat app is installed,
     * it copies order_info into an Open SDK PayReq and sends it through WxModule; otherwise it
     * shows the payment-failed toast. A request failure is only logged.
     */
    fun goWeixinPay(orderIdV2: String?) {
        val sign = PaySign()
        sign.setOrder_id_v2(orderIdV2)
        PayHttpClient.getInstance().signWxOrder(getApplication<Application>(), object : JsonHttpResponseHandler() {
            override fun onSuccess(response: JSONObject) {
                if (response.optInt("code") == 0 && WxModule.getInstance().isInstalled) {
                    val order = Gson().fromJson(response.toString(), WeixinOrder::class.java)
                    val request = PayReq()
                    request.appId = order.order_info.appid
                    LogUtils.dTag("dev..payWeixin", "appId=" + order.order_info.appid + " #############")
                    request.partnerId = order.order_info.partnerid
                    LogUtils.dTag("dev..payWeixin", "partnerId=" + order.order_info.partnerid + " #############")
                    request.prepayId = order.order_info.prepayid
                    LogUtils.dTag("dev..payWeixin", "prepayId set #############")
                    request.packageValue = order.order_info.pkg
                    LogUtils.dTag("dev..payWeixin", "packageValue=" + order.order_info.pkg + " #############")
                    request.nonceStr = order.order_info.noncestr
                    LogUtils.dTag("dev..payWeixin", "nonceStr=" + order.order_info.noncestr + " #############")
                    request.timeStamp = order.order_info.timestamp
                    LogUtils.dTag("dev..payWeixin", "timeStamp=" + order.order_info.timestamp + " #############")
                    request.sign = order.order_info.sign
                    LogUtils.dTag("dev..payWeixin", "sign set")
                    WxModule.getInstance().sendPayReq(request)
                } else {
                    showToast(R.string.my_cloud_pay_fail)
                }
                super.onSuccess(response)
            }

            override fun onFailure(e: Throwable, errorResponse: JSONObject) {
                super.onFailure(e, errorResponse)
                LogUtils.dTag("dev..signWxOrder", "fail=$e")
            }
        }, sign)
    }

    /**
     * Asks the pay server to sign the order with the lazy token, parses the reply body as a
     * PaySign and emits its order_id_v2 through aliPayFlow, from which the page starts the Alipay
     * payment. A failure is only logged.
     */
    fun doAliPay(orderIdV2: String?) {
        val sign = PaySign()
        sign.setOrder_id_v2(orderIdV2)
        sign.setToken(token)
        PayHttpClient.getInstance().signOrder(getApplication<Application>(), object : AsyncHttpResponseHandler() {
            override fun onSuccess(statusCode: Int, headers: Array<Header>, responseBody: ByteArray) {
                super.onSuccess(statusCode, headers, responseBody)
                val response = String(responseBody)
                val orderId = Gson().fromJson(response, PaySign::class.java)
                viewModelScope.launch {
                    _aliPayFlow.emit(orderId.order_id_v2)
                }
            }

            override fun onFailure(statusCode: Int, headers: Array<Header>, responseBody: ByteArray, error: Throwable) {
                super.onFailure(statusCode, headers, responseBody, error)
                LogUtils.dTag(TAG, "signOrder fail=${error.message}")
            }
        }, sign)
    }

    /**
     * Returns coupons for this uid's product only. With no selected product, the months string is
     * 0.
     */
    fun getCurrentChooseDeviceUsableCoupon(): List<UbiaApiType_UserCouponInfo> {
        // 针对单个设备获取可用优惠券
        val currentDeviceIdList = mutableListOf<String>()
        DeviceManagerment.getDevice(uid)?.deviceInfo?.productId?.let { currentDeviceIdList.add(it) }
        return UsableCouponCache.getSortedUsableCoupons(
            "cloudstorage",
            currentDeviceIdList,
            ((currentSelectProduct?.days ?: 0) / 30).toString()
        )
    }

    /**
     * Read-only views for the page. The state-backed ones (no-product, renew tips, wait, bottom
     * price, list, first charge, order and Alipay) replay their latest value. The event-backed
     * ones (extra conditions, unpaid order, review, load finished and coupon preview) deliver only
     * to active collectors.
     */
    val needToShowNoProductFlow get() = _needToShowNoProductTipFlow.asSharedFlow()
    val purchaseExtraConditionUpdatedFlow get() = _purchaseExtraConditionUpdatedFlow.asSharedFlow()
    val renewTipsFlow get() = _renewTipsFlow.asSharedFlow()
    val waitDialogFlow get() = _waitDialogFlow.asSharedFlow()
    val showBottomPriceFlow get() = _canShowBottomPriceFlow.asSharedFlow()
    val showUnpaidOrderTipFlow get() = _showUnpaidOrderTipFlow.asSharedFlow()
    val showProcessTipFlow get() = _showProcessTipFlow.asSharedFlow()
    val loadProductFinishFlow get() = _loadProductFinishFlow.asSharedFlow()
    val productListFlow get() = _productList.asSharedFlow()
    val firstChargeFlow get() = _firstChargeFlow.asSharedFlow()
    val firstChargeDetailFlow get() = _firstChargeDetailFlow.asSharedFlow()
    val createOrderFlow get() = _createOrderFlow.asSharedFlow()
    val couponDiscountPreviewFlow get() = _couponDiscountPreviewFlow.asSharedFlow()
    /**
     * Reads the latest successful first-charge detail directly, and stays null until one arrives.
     */
    val currentFirstCharge get() = _firstChargeDetailFlow.value
    val aliPayFlow get() = _aliPayFlow.asSharedFlow()
}
