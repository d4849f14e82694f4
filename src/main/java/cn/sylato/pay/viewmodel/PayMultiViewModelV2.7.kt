package cn.sylato.pay.viewmodel

import android.annotation.SuppressLint
import android.app.Application
import cn.sylato.mvvm.base.BaseViewModel
import cn.sylato.pay.R
import cn.sylato.pay.data.PayAiCloudProductItem
import cn.sylato.pay.data.PayMultiServiceItem
import cn.sylato.pay.repo.PayMultiRepo
import cn.sylato.pay.utils.WxModule
import cn.sylato.util.UbiaUtil
import com.blankj.utilcode.util.LanguageUtils
import com.blankj.utilcode.util.LogUtils
import com.google.gson.Gson
import com.http.NewApiHttpClient
import com.http.PayHttpClient
import com.http.ServerApiClient
import com.loopj.android.http.JsonHttpResponseHandler
import com.service.pay.json.sign.PaySign
import com.service.pay.weixin.gsonbean.WeixinOrder
import com.tencent.mm.opensdk.modelpay.PayReq
import com.sylato.serverapi.type.UbiaApiType_CreateOrderDevice
import com.sylato.serverapi.type.UbiaApiType_DeviceService
import com.sylato.serverapi.type.UbiaApiType_GetFirstChargeReplyData
import com.sylato.serverapi.type.UbiaApiType_GetFirstChargeRequest
import com.sylato.serverapi.type.UbiaApiType_GetMigrateProductReplyData
import com.sylato.serverapi.type.UbiaApiType_GetOrderSubscriptionReplyData
import com.sylato.serverapi.type.UbiaApiType_OrderCouponSelection
import com.sylato.serverapi.type.UbiaApiType_ProductPurchasableReplyData
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import org.json.JSONObject

class PayMultiViewModelV2 : BaseViewModel<PayMultiRepo>() {
    var isSubscription = false
        private set

    /**
     * Read once on first access. A token that changes later is not seen through this property.
     */
    internal val token by lazy { NewApiHttpClient.getInstance().token }

    val firstCharge get() = productDetailFlow.value

    val totalPrice get() = totalPriceFlow.value

    var days = 0
        private set

    /**
     * Reading ident before it is assigned throws. getUpgradeLevelFromDevice returns it outside
     * subscription mode, so it must be set first.
     */
    lateinit var ident: String
        private set
    lateinit var initUid: String
        private set
    var initAiCloudProductItem: PayAiCloudProductItem? = null
        private set

    private val upgradeDeviceList = mutableListOf<UbiaApiType_CreateOrderDevice>()

    private val chooseDeviceList = mutableListOf<UbiaApiType_CreateOrderDevice>()

    /**
     * Holds the amount paired with a string and starts as (0.0, ""). Being a StateFlow, assigning
     * an equal pair does not emit again.
     */
    private val totalPriceFlow = MutableStateFlow(Pair(0.0, ""))
    fun getTotalPriceFlow(): SharedFlow<Pair<Double, String>> = totalPriceFlow.asSharedFlow()

    private val devicesInSubscriptionFlow = MutableStateFlow<List<PayMultiServiceItem>>(emptyList())

    private val waitDialogFlow = MutableStateFlow(false)
    fun getWaitDialogFlow(): SharedFlow<Boolean> = waitDialogFlow.asSharedFlow()

    /**
     * Assigning the same string twice emits only once, because StateFlow skips equal values.
     */
    private val freeTrialDialogFlow = MutableStateFlow("")
    fun getFreeTrialDialogFlow(): SharedFlow<String> = freeTrialDialogFlow.asSharedFlow()

    /**
     * With no replay buffer, a tip emitted while nothing is collecting is dropped.
     */
    private val showUpgradeSuccessTipFlow = MutableSharedFlow<Unit>()
    fun getShowUpgradeSuccessTipFlow(): SharedFlow<Unit> = showUpgradeSuccessTipFlow.asSharedFlow()

    private val productDetailFlow = MutableStateFlow<UbiaApiType_GetFirstChargeReplyData.Data?>(null)
    fun getProductDetailFlow(): SharedFlow<UbiaApiType_GetFirstChargeReplyData.Data?> = productDetailFlow.asSharedFlow()

    var purchasableData: UbiaApiType_ProductPurchasableReplyData.Data? = null
        private set

    var orderSubscription: UbiaApiType_GetOrderSubscriptionReplyData.Data? = null
        private set

    private val showUnpaidOrderTipFlow = MutableSharedFlow<Unit>()
    fun getShowUnpaidOrderTipFlow(): SharedFlow<Unit> = showUnpaidOrderTipFlow.asSharedFlow()

    private val showProcessTipFlow = MutableSharedFlow<Unit>()
    fun getShowProcessTipFlow(): SharedFlow<Unit> = showProcessTipFlow.asSharedFlow()

    private val showTopIvQuestionFlow = MutableSharedFlow<Unit>()
    fun getShowTopIvQuestionFlow(): SharedFlow<Unit> = showTopIvQuestionFlow.asSharedFlow()

    private val showSubscribeIvQuestionFlow = MutableSharedFlow<Unit>()
    fun getShowSubscribeIvQuestionFlow(): SharedFlow<Unit> = showSubscribeIvQuestionFlow.asSharedFlow()

    var goToPayType = 0
        private set

    var migrateProducts: UbiaApiType_GetMigrateProductReplyData.Data? = null
        private set

    fun loadData() {
        loadAvailableData()
    }

    fun isV1ServiceBeenSubscribed(service: UbiaApiType_DeviceService?): Boolean {
        // A V1 service counts as subscribed only when all three hold. A null service, an empty
        // auto_subscribe list or a null has_migrated each give false.
        val isV1ServiceOn = service?.services?.Ucloud?.auto_subscribe?.firstOrNull()?.state == "3_activated"
        val isV1StorageMethod = service?.services?.Ucloud?.status == 1
        val hasNotMigrate = service?.services?.Ucloud?.has_migrated == false
        return isV1ServiceOn && isV1StorageMethod && hasNotMigrate
    }

    @SuppressLint
    fun loadInSubscriptionFirstCharge(list: List<UbiaApiType_CreateOrderDevice>) {
        val request = UbiaApiType_GetFirstChargeRequest().apply {
            create_order_devices = list
            currency = initAiCloudProductItem?.productDetail?.currency
            store_country_region_code = UbiaUtil.getRegionCode()
        }
        val observableResult = ServerApiClient.getApiService().callGetFirstCharge(request)
        observableResult.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // On a reply of the wrong type, or a non-zero rc below, the wait dialog is hidden
                // and a toast is shown. productDetailFlow keeps its last value.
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
                // firstCharge reads this value, so it changes as soon as this is assigned.
                productDetailFlow.value = it.data
            }
    }

    fun hasChooseDevicesToBuy() = chooseDeviceList.isNotEmpty() || upgradeDeviceList.isNotEmpty()

    @SuppressLint
    fun getPreviewCouponDiscount(tempCouponList: List<UbiaApiType_OrderCouponSelection>) {
        // With nothing selected no request is made, so productDetailFlow keeps its previous value.
        if (!hasChooseDevicesToBuy())
            return
        val request = UbiaApiType_GetFirstChargeRequest()
        // The preview is priced over both lists together, with chosen devices placed before
        // upgrade devices.
        request.create_order_devices = chooseDeviceList + upgradeDeviceList
        request.currency = initAiCloudProductItem?.productDetail?.currency
        request.store_country_region_code = UbiaUtil.getRegionCode()
        request.coupons = tempCouponList
        val asyncObservableResult = ServerApiClient.getApiService().callGetFirstCharge(request)
        asyncObservableResult.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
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
                productDetailFlow.value = it.data
            }
    }

    /**
     * Any ident other than the four listed maps to "".
     */
    fun getIdentText(ident: String): String = when (ident) {
        "Lite" -> getApplication<Application>().getString(R.string.pay_lite)
        "Basic" -> getApplication<Application>().getString(R.string.pay_basic)
        "Standard" -> getApplication<Application>().getString(R.string.pay_standard)
        "Premium" -> getApplication<Application>().getString(R.string.pay_premium)
        else -> ""
    }

    fun getLevelProductOriginPrice(level: String): String {
        purchasableData?.let {
            // Narrows by the level's ident, then by the currently chosen days, then by the current
            // subscription flag. A miss at any step, or no purchasableData yet, returns "".
            return it.service_list.find { it.ident == level }?.products?.find { it.days == this.days }?.product_details?.find { it.is_subscription == this.isSubscription }?.amount
                ?: ""
        }
        return ""
    }

    // In subscription mode each device carries its own upgrade level; otherwise the selected level applies.
    fun getUpgradeLevelFromDevice(deviceId: String): String {
        if (isSubscription) {
            // Returns "" when no device in the subscription list matches the uid.
            return devicesInSubscriptionFlow.value.find { it.deviceService.uid == deviceId }?.upgradeLevel ?: ""
        }
        return ident
    }

    /**
     * This token parameter shadows the class property of the same name.
     */
    fun getPayPalUrl(token: String?, orderId: String?, isSubscription: Boolean): String {
        var country = "US"
        val lang = LanguageUtils.getSystemLanguage().toString()
        val index = lang.indexOf("_")
        if (index >= 0) {
            try {
                country = lang.substring(index + 1)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        val appver = UbiaUtil.getLocalVersionName(getApplication())

        // The country comes from the system language after the first underscore, so "en_GB" gives
        // rg=GB. A language with no underscore, such as "en", keeps the "US" default. sub is "1"
        // for a subscription and "0" for a one-time payment.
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
        PayHttpClient.getInstance().signWxOrder(getApplication(), object : JsonHttpResponseHandler() {
            // A failed signing call is only logged, and the user sees no toast.
            override fun onFailure(throwable: Throwable, errorResponse: JSONObject) {
                super.onFailure(throwable, errorResponse)
                LogUtils.dTag("dev..signWxOrder", "fail=$throwable")
            }

            override fun onSuccess(response: JSONObject) {
                // The PayReq is sent only when the server returns code 0 and WeChat is installed.
                // A server rejection and a missing app both end in the same failure toast.
                if (response.optInt("code") == 0 && WxModule.getInstance().isInstalled) {
                    val weixin_order = Gson().fromJson(response.toString(), WeixinOrder::class.java)
                    val req = PayReq()
                    req.appId = weixin_order.order_info.appid
                    LogUtils.dTag("dev..payWeixin", "appId=" + weixin_order.order_info.appid + " #############")
                    req.partnerId = weixin_order.order_info.partnerid
                    LogUtils.dTag("dev..payWeixin", "partnerId=" + weixin_order.order_info.partnerid + " #############")
                    req.prepayId = weixin_order.order_info.prepayid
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
                // super.onSuccess runs after either branch, so the handler's base behaviour
                // applies whether or not the pay request was sent.
                super.onSuccess(response)
            }
        }, signInfo)
    }
}
