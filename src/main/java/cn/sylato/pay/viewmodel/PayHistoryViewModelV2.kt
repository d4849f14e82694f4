/*
 * Backs a payment-history screen by fetching the user's orders and subscriptions in one server
 * call, splitting them into a single-purchase list and a subscription list under the current
 * filter fields, and publishing each list through a flow the UI collects. Server calls subscribe
 * on an IO thread and deliver on the main thread, while results and wait-dialog toggles are
 * emitted from viewModelScope coroutines. The filter fields must be set before getOrders runs,
 * because both filter passes read them when the reply arrives. Payment actions either hand an
 * order to the UI through showPayDialogFlow or ask the server for a signed order for Alipay or
 * WeChat, or build a PayPal web URL. Cancel refreshes the lists, and unsubscribe either notifies
 * the UI or opens an approval page.
 */
package cn.sylato.pay.viewmodel

import android.annotation.SuppressLint
import android.app.Application
import androidx.lifecycle.viewModelScope
import cn.sylato.mvvm.base.BaseViewModel
import cn.sylato.pay.R
import cn.sylato.pay.data.PayOrderItem
import cn.sylato.pay.repo.PayHistoryRepo
import cn.sylato.pay.utils.PayTrackUtil
import cn.sylato.pay.utils.PayUtilsV2
import cn.sylato.pay.utils.WxModule
import cn.sylato.util.ActivityHelper
import cn.sylato.util.UbiaUtil
import com.alibaba.android.arouter.launcher.ARouter
import com.cysatec.manager.DeviceManagerment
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
import com.sylato.serverapi.type.UbiaApiType_CancelOrderRequest
import com.sylato.serverapi.type.UbiaApiType_CardServicesReplyData
import com.sylato.serverapi.type.UbiaApiType_CardServicesRequest
import com.sylato.serverapi.type.UbiaApiType_GetUserOrdersRequest
import com.sylato.serverapi.type.UbiaApiType_OrderInfo
import com.sylato.serverapi.type.UbiaApiType_OrdersAndSubscriptionsRequest
import com.sylato.serverapi.type.UbiaApiType_OrdersAndSubscriptionsRequestReplyData
import com.sylato.serverapi.type.UbiaApiType_RemoveSubscriptionDevicesRequest
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import org.apache.http.Header
import org.json.JSONObject
import java.util.UUID

/**
 * State lives in plain mutable fields that the UI sets. The private flows are exposed read-only as
 * SharedFlow.
 */
class PayHistoryViewModelV2(application: Application) : BaseViewModel<PayHistoryRepo>(application) {
    private val TAG = "PayHistoryViewModelV2"
    /**
     * Sent as device_uid in the order request built by getOrders.
     */
    var uid = ""
    /**
     * Index 0 is always an empty string. The non-blank uid of each known device follows, in
     * device-list order. A blank filterDeviceUid turns device filtering off, so the empty entry
     * acts as the "no device" choice. The list is built once on first read, so devices added later
     * do not appear.
     */
    val deviceUids: ArrayList<String> by lazy {
        val list = arrayListOf<String>()
        list.add("")
        DeviceManagerment.getDeviceList().forEach {
            if (it != null && !it.uid.isNullOrBlank()) {
                list.add(it.uid)
            }
        }
        list
    }
    /**
     * A blank value means no type filter. Otherwise getOrders sends it as product_category, and
     * filterSubscriptionOrders drops subscriptions whose product_category differs.
     */
    var filterServiceType = ""
    /**
     * Single purchases understand "", "order_unpaid", "order_paid" and "order_refunded".
     * Subscriptions understand "", "order_unpaid", "order_subscription", "order_suspended" and
     * "order_canceled". Any other value makes the matching when yield false, so that list comes
     * out empty.
     */
    var filterOrderState = ""
    /**
     * When not blank, only orders or subscriptions listing this uid pass the filters.
     */
    var filterDeviceUid = ""
    var goToPayType = 0
    /**
     * Holds the random state token that unsubscribeDevice puts into the PayPal return and cancel
     * URLs.
     */
    var removeSubscriptionState = ""

    /**
     * Read from the stored config once, on first use, and reused afterwards even if the stored
     * value changes.
     */
    internal val token: String by lazy {
        ActivityHelper(application).getConfig("TOKEN")
    }
    /**
     * unsubscribeDevice also reads its current value to find a subscription's payment channel.
     */
    private val subscriptionOrders = MutableStateFlow<List<PayOrderItem>>(emptyList())
    private val singlePurchaseOrders = MutableStateFlow<List<UbiaApiType_OrderInfo>>(emptyList())
    /**
     * As a StateFlow it skips a value equal to the current one, so signing the same order twice
     * and getting the same string delivers nothing the second time. A new collector immediately
     * gets the last value, starting with the empty string.
     */
    private val _aliPayFlow = MutableStateFlow("")
    val aliPayFlow: SharedFlow<String> = _aliPayFlow.asSharedFlow()
    /**
     * This flow has no replay and no buffer. emit waits until the collectors take the value, and
     * if nothing is collecting at that moment, the order is dropped.
     */
    private val showPayDialog = MutableSharedFlow<UbiaApiType_OrderInfo>() // 用于显示支付页面的异步转发
    private val _waitDialogFlow = MutableStateFlow(false)  // 用于显示等待数据返回的弹窗
    private val _cardServiceFlow = MutableStateFlow<UbiaApiType_CardServicesReplyData.Data?>(null)
    val cardServiceFlow: SharedFlow<UbiaApiType_CardServicesReplyData.Data?> = _cardServiceFlow.asSharedFlow() // 用于传递流量卡服务的数据
    val showPayDialogFlow: SharedFlow<UbiaApiType_OrderInfo> = showPayDialog.asSharedFlow()
    /**
     * This flow has no replay, so only collectors active at the moment of emission see the success
     * signal.
     */
    private  val  _unsubscribeFlow = MutableSharedFlow<Unit>()  // 通知解绑订阅设备成功，用于刷新
    val singlePurchaseOrdersFlow: SharedFlow<List<UbiaApiType_OrderInfo>> = singlePurchaseOrders.asSharedFlow()  // 用于传递单次购买的记录
    val subscriptionOrdersFlow: SharedFlow<List<PayOrderItem>> = subscriptionOrders.asSharedFlow() // 用于传递订阅列表的记录
    val waitDialogFlow: SharedFlow<Boolean> = _waitDialogFlow.asSharedFlow()
    val unsubscribeFlow: SharedFlow<Unit> = _unsubscribeFlow.asSharedFlow()

    /**
     * The first pass keeps orders whose first cloud-service product or first card product has
     * is_subscription explicitly false; a null flag does not count. The second pass applies the
     * device and state filters.
     */
    private fun filterSinglePurchaseOrders(orderInfos: List<UbiaApiType_OrderInfo>){
        var filterList = mutableListOf<UbiaApiType_OrderInfo>()
        val filterList2 = mutableListOf<UbiaApiType_OrderInfo>()
        orderInfos.forEach {
            val cloudService = it.cloud_service_products?.firstOrNull()
            val cardService = it.products?.firstOrNull()
            if ((cloudService != null && cloudService.is_subscription == false) ||
                (cardService != null && cardService.is_subscription == false)) {
                filterList.add(it)
            }
        }
        filterList.forEach {
            if (filterDeviceUid.isNotBlank()) {
                // The device filter looks only at the first card product's device_uids. While a
                // device filter is set, an order with no card product is dropped even if it has
                // cloud-service products.
                val cardService = it.products?.firstOrNull() ?: return@forEach
                if (cardService.device_uids == null || !cardService.device_uids.contains(filterDeviceUid)) {
                    return@forEach
                }
            }
            val orderState = it.order_base_info.state
            // An order in state "9_processing" passes every named filter. For example, with
            // is_paid false and state "9_processing", the order shows under both "order_unpaid"
            // and "order_paid".
            val isPaid = when (filterOrderState) {
                "order_unpaid" -> !it.order_base_info.is_paid || orderState == "9_processing"
                "order_paid" -> it.order_base_info.is_paid || orderState == "9_processing"
                "order_refunded" -> it.order_base_info.is_refunded || orderState == "9_processing"
                "" -> true
                else -> false
            }
            if (isPaid) {
                filterList2.add(it)
            }
        }
        //主动转换到主线程用于更新数据通知
        viewModelScope.launch {
            singlePurchaseOrders.emit(filterList2)
        }
    }

   /**
    * Builds one combined list. Unpaid subscription orders become PayOrderItem(order, null), and
    * subscription records become PayOrderItem(matching order or null, subscription).
    */
   private fun filterSubscriptionOrders(data: UbiaApiType_OrdersAndSubscriptionsRequestReplyData.Data) {
       val filterList = mutableListOf<PayOrderItem>()
       val orderInfos = data.reply_get_user_orders?.infos

        // Collects unpaid orders whose first cloud-service or card product is flagged as a
        // subscription.
        val filterList2 = mutableListOf<UbiaApiType_OrderInfo>()
        orderInfos?.forEach {
            if (!it.order_base_info.is_paid) {
                val cloudService = it.cloud_service_products?.firstOrNull()
                val cardService = it.products?.firstOrNull()
                if ((cloudService != null && cloudService.is_subscription == true) ||
                    (cardService != null && cardService.is_subscription == true)) {
                    filterList2.add(it)
                }
            }
        }
        // Unpaid subscription orders appear only for a blank or "order_unpaid" state filter. The
        // subscription pass below has no "order_unpaid" branch, so under that filter the list
        // holds only these unpaid orders.
        if (filterOrderState in listOf("", "order_unpaid")) {
            // 筛选未支付的订阅订单
            for (subscriptionOrder in filterList2) {
                // 检查是否需要根据设备UID进行筛选
                if (filterDeviceUid.isNotBlank()) {
                    // 确保产品存在且包含设备列表
                    val cardService =
                        subscriptionOrder.products?.firstOrNull() ?: continue // 如果没有产品，跳过当前订单

                    // 检查当前订单是否包含筛选的设备UID
                    if (cardService.device_uids?.contains(filterDeviceUid) != true) {
                        continue // 如果没有包含指定的设备UID，跳过当前订阅订单
                    }
                }
                // 如果通过了筛选条件，将订阅订单转换为PayOrderItem 并添加到列表中
                filterList.add(PayOrderItem(subscriptionOrder, null))
            }
        }
        //处理已支付的订阅列表项
        //处理状态为 3_activated（激活）、5_suspended（暂停）、和 7_cancelled（取消）
        data.reply_get_order_subscription?.list?.let { subscriptions ->
            val filterSubscriptionList = subscriptions.filter {
                // Records in any other state are dropped before the device and type checks.
                it.state in listOf("3_activated", "5_suspended", "7_cancelled")
            }.filter { !(filterServiceType != "" && it.product_category != filterServiceType) }
            filterSubscriptionList.forEach {
                if (filterDeviceUid.isNotBlank()){
                    if (it.device_ids?.contains(filterDeviceUid) != true) {
                        return@forEach
                    }
                }
               // The match is by order_id against the same reply's infos, so it is null when the
               // reply does not include that order.
               val subscriptionOrder =
                    data.reply_get_user_orders?.infos?.find { statement -> statement.order_base_info.order_id == it.order_id }
                // A cancelled subscription is skipped when its order is missing, or when the order
                // has no cloud-service products and its first product is not "cardflow". For
                // example, a cancelled record whose order has empty cloud products and a
                // "cardflow" first product is kept.
                if (subscriptionOrder == null ||
                    subscriptionOrder.cloud_service_products.isNullOrEmpty()
                ) {
                    // 已取消且不是流量卡的订阅，跳过
                    if (it.state == "7_cancelled" && (subscriptionOrder == null || subscriptionOrder.products?.firstOrNull()?.category != "cardflow")) {
                        return@forEach
                    }
                }
                // When no order matched, orderState is null and only the subscription's own state
                // decides.
                val orderState = subscriptionOrder?.order_base_info?.state
                val isPaid = when(filterOrderState) {
                    "order_subscription"->(it.state == "3_activated" || orderState == "9_processing")
                    "order_suspended"->(it.state == "5_suspended" || orderState == "9_processing")
                    "order_canceled"->(it.state == "7_cancelled" || orderState == "9_processing")
                    ""->true
                    else-> false
                }
                if (isPaid) {
                    filterList.add(PayOrderItem(subscriptionOrder, it))
                }
            }
        }
        // Each call builds a new list instance, so the StateFlow emits it even when the contents
        // match the previous result.
        viewModelScope.launch {
            subscriptionOrders.emit(filterList)
        }
    }

    /**
     * Shows the wait dialog and sends the cancel request. On code 0 it reloads both lists through
     * getOrders, which raises the dialog again, and then refreshes coupons. A non-zero code or an
     * error only hides the dialog.
     */
    @SuppressLint("CheckResult")
    fun cancelOrder(orderInfo: UbiaApiType_OrderInfo) {
        val req = UbiaApiType_CancelOrderRequest()
        req.order_id = orderInfo.order_base_info.order_id
        viewModelScope.launch { _waitDialogFlow.emit(true) }
        ServerApiClient
            .getApiService()
            .callCancelOrder(req)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {  it->
                    viewModelScope.launch { _waitDialogFlow.emit(false) }
                    if (it.code == 0) {
                        getOrders()
                        PayUtilsV2.queryAvailableCoupons()
                    }
                },
                {
                    viewModelScope.launch { _waitDialogFlow.emit(false) }
                })
    }

    /**
     * Asks the server to sign the order with the user token. On success the body is parsed as
     * PaySign and its orderInfo goes to aliPayFlow, with null sent as an empty string. A failure
     * is only logged, so the UI gets no signal.
     */
    fun doAliPay(orderId: String?) {
        val paySign = PaySign()
        paySign.setOrder_id_v2(orderId)
        paySign.setToken(token)
        val handler = object : AsyncHttpResponseHandler() {
            override fun onFailure(
                statusCode: Int,
                headers: Array<out Header>?,
                responseBody: ByteArray?,
                error: Throwable?
            ) {
                super.onFailure(statusCode, headers, responseBody, error)
                LogUtils.dTag(TAG, "signOrder fail=${error?.message}")
            }

            override fun onSuccess(
                statusCode: Int,
                headers: Array<out Header>,
                responseBody: ByteArray
            ) {
                // The response body is decoded with the platform default charset before the JSON
                // is parsed.
                super.onSuccess(statusCode, headers, responseBody)
                val result: PaySign = Gson().fromJson(
                    String(responseBody),
                    PaySign::class.java
                )
                viewModelScope.launch { _aliPayFlow.emit(result.orderInfo ?: "") }
            }
        }
        PayHttpClient.getInstance().signOrder(getApplication<Application>(), handler, paySign)
    }

    /**
     * 触发订单支付方法
     * @param orderInfo 包含订单信息的数据对象，用于支付处理
     */
    fun doMakePayment(orderInfo: UbiaApiType_OrderInfo) {
        // 使用一个集合来存储唯一的设备UID，避免重复
        val deviceUids = mutableSetOf<String>()

        // 抽取cloud_service_products和products中的device_uid并添加到集合中
        orderInfo.cloud_service_products?.forEach {
            // A set merges uids that appear in both the cloud-service products and the first card
            // product, so each uid is passed once.
            if (it.device_uid.isNotBlank()) deviceUids.add(it.device_uid)
        }
        orderInfo.products?.firstOrNull()?.device_uids?.forEach {
            if (it.isNotBlank()) deviceUids.add(it)
        }

        // 将device_uids设置到PayUtilsV2中，但要排除特定的category
        if (orderInfo.products?.firstOrNull()?.category == "cardflow") {
            // Card-flow orders always pass an empty uid list, even when device uids were collected
            // above.
            PayUtilsV2.updateOrderUids(emptyList())
        } else {
            PayUtilsV2.updateOrderUids(deviceUids.toList())
        }
        // 埋点：重新支付点击
        PayTrackUtil.trackPayActionClickRepayClick(
            orderInfo.order_base_info.order_id,
        )
        // The scene is "traffic" only when the first product's category is "cardflow"; every other
        // order is tracked as "cloud".
        PayTrackUtil.trackPayEntryClick(
            scene = if (orderInfo.products?.firstOrNull()?.category == "cardflow") "traffic" else "cloud",
            entry = "payment_history",
            entryDetail = "payment_history_repay",
            sourcePage = "payment_history",
            orderId = orderInfo.order_base_info.order_id
        )
        // Tracking runs before the dialog request, so a click is recorded even if no collector
        // shows the dialog.
        viewModelScope.launch {
            showPayDialog.emit(orderInfo)
        }
    }

    /**
     * Returns the device's nickname, or the R.string.event_all text whenever the device or its
     * deviceInfo is missing.
     */
    fun getDeviceFilterName(deviceId: String?): String {
        val device = DeviceManagerment.getDevice(deviceId)
        return if (device != null && device.deviceInfo != null) {
            device.deviceInfo.nickName
        } else getApplication<Application>().getString(R.string.event_all)
    }

    /**
     * 获取订单列表
     * 涉及到获取当前的用户订阅计划列表
     */
    @SuppressLint("CheckResult")
    fun getOrders() {
        // Only the user-orders part of the request is filled in, but the reply is read for both
        // orders and subscriptions.
        viewModelScope.launch { _waitDialogFlow.emit(true) }
        val req = UbiaApiType_OrdersAndSubscriptionsRequest()
        val getOrderRequest = UbiaApiType_GetUserOrdersRequest()

        getOrderRequest.device_uid = uid
        // A blank type is sent as null rather than as an empty category.
        getOrderRequest.product_category = if (filterServiceType.isBlank()) null else filterServiceType

        req.req_get_user_orders = getOrderRequest

        ServerApiClient
            .getApiService()
            .callOrdersAndSubscriptions(req)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    viewModelScope.launch { _waitDialogFlow.emit(false) }
                    if (it.code == 0) {
                        // The subscription filter runs whenever data is present. The
                        // single-purchase filter runs only when infos is non-null, so otherwise
                        // that list keeps its previous value.
                        it.data?.let { data ->
                            filterSubscriptionOrders(data)
                        }
                        it.data?.reply_get_user_orders?.infos?.let { infos ->
                            filterSinglePurchaseOrders(infos)
                        }
                    }
                },
                {
                    viewModelScope.launch { _waitDialogFlow.emit(false) }
                })
    }

    /**
     * The region is the part of the system locale string after the first underscore, up to the
     * next one. For example, "en_GB" gives "GB", "zh_CN_#Hans" gives "CN", and "en" falls back to
     * "US". The values are placed into the query string as they are.
     */
    fun getPayPalUrl(token: String?, orderId: String?, isSubscription: Boolean) : String {
        val defaultRegion = "US"
        val language = LanguageUtils.getSystemLanguage().toString()
        val position = language.indexOf("_")
        var region: String? = null
        region = if(position >= 0 ){
            try {
                language.substring(position + 1).substringBefore("_")
            } catch (e: Exception) {
                e.printStackTrace()
                defaultRegion
            }
        } else {
            defaultRegion
        }

        // The app version name goes into the ver parameter, and sub is "1" only for subscriptions.
        val app = UbiaUtil.getLocalVersionName(getApplication<Application>())
        // 获取sub参数
        val sub = if (isSubscription) "1" else "0"

        return String.format(
            "%s?token=%s&order_id_v2=%s&app=%s&system=android&ver=%s&pay_ver=2&rg=%s&sub=%s",
            NewApiHttpClient.WP_URL, token, orderId, "sampleapp", app, region, sub
        )
    }

    /**
     * Requests a WeChat-signed order without a token. When the reply code is 0 and WeChat is
     * installed, the signed fields are copied into a PayReq and sent through WxModule. Any other
     * reply shows the pay-failure toast, and a network failure is only logged.
     */
    fun goWeixinPay(orderId: String?) {
        val paySign = PaySign()
        paySign.setOrder_id_v2(orderId)
        PayHttpClient.getInstance().signWxOrder(
            getApplication<Application>(),
            object : JsonHttpResponseHandler() {
                override fun onFailure(
                    throwable: Throwable?,
                    errorResponse: JSONObject?
                ) {
                    super.onFailure(throwable, errorResponse)
                    LogUtils.dTag("dev..signWxOrder", "fail=$throwable")
                }

                override fun onSuccess(timeline: JSONObject) {
                    if (timeline.optInt("code") == 0 && WxModule.getInstance().isInstalled) {
                        val weixinOrder: WeixinOrder = Gson().fromJson(
                            timeline.toString(),
                            WeixinOrder::class.java
                        )
                        val req = PayReq()
                        req.appId = weixinOrder.order_info.appid
                        LogUtils.dTag("dev..payWeixin", "appId=" + weixinOrder.order_info.appid + " #############")
                        req.partnerId = weixinOrder.order_info.partnerid
                        LogUtils.dTag("dev..payWeixin", "partnerId=" + weixinOrder.order_info.partnerid + " #############")
                        req.prepayId = weixinOrder.order_info.prepayid
                        LogUtils.dTag("dev..payWeixin", "prepayId=<hidden> #############")
                        req.packageValue = weixinOrder.order_info.pkg
                        LogUtils.dTag("dev..payWeixin", "packageValue=" + weixinOrder.order_info.pkg + " #############")
                        req.nonceStr = weixinOrder.order_info.noncestr
                        LogUtils.dTag("dev..payWeixin", "nonceStr=" + weixinOrder.order_info.noncestr + " #############")
                        req.timeStamp = weixinOrder.order_info.timestamp
                        LogUtils.dTag("dev..payWeixin", "timeStamp=" + weixinOrder.order_info.timestamp + " #############")
                        req.sign = weixinOrder.order_info.sign
                        LogUtils.dTag("dev..payWeixin", "sign=<hidden>")
                        WxModule.getInstance().sendPayReq(req)
                    }else {
                        showToast(R.string.my_cloud_pay_fail)
                    }
                    // The parent handler runs after the payment request or the toast, on both
                    // branches.
                    super.onSuccess(timeline)
                }
            }, paySign
        )
    }

    /**
     * Gathers the ICCID and eSIM EID of each given device and requests card-service data for them.
     * If no device has an ICCID, nothing is sent, even when EIDs were found.
     */
    @SuppressLint("CheckResult")
    fun loadCardService(lastOrderUids: List<String>){
        // The two lists fill independently, so their positions need not line up. For example, a
        // device with only an EID adds to esimList alone.
        var iccidList = arrayListOf<String>()
        var esimList = mutableListOf<String>()
        lastOrderUids.forEach {
            val iccid = DeviceManagerment.getDevice(it)?.deviceInfo?.iccid ?: ""
            val esim = DeviceManagerment.getDevice(it)?.deviceInfo?.esim_eid ?: ""
            if (iccid.isNotBlank()) {
                iccidList.add(iccid)
            }
            if (esim.isNotBlank()) {
                esimList.add(esim)
            }
        }
        if (iccidList.isEmpty()) return
        val cardServicesReq = UbiaApiType_CardServicesRequest()
        cardServicesReq.iccids = iccidList
        cardServicesReq.esim_eids = esimList
        viewModelScope.launch { _waitDialogFlow.emit(true) }
        ServerApiClient
            .getApiService()
            .callCardServices(cardServicesReq)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                viewModelScope.launch { _waitDialogFlow.emit(false) }
                if (it.code == 0) {
                    // The data may be null and is still emitted, which replaces any earlier card
                    // data in the StateFlow.
                    viewModelScope.launch { _cardServiceFlow.emit(it.data) }

                }
            },{
                viewModelScope.launch { _waitDialogFlow.emit(false) }
            })
    }

    /**
     * Looks up the subscription by pay_id in the current subscriptionOrders value, so it finds a
     * channel only after getOrders has loaded the list.
     */
    @SuppressLint("CheckResult")
    fun unsubscribeDevice(deviceId: String, payId: String) {
        val req = UbiaApiType_RemoveSubscriptionDevicesRequest()
        req.device_ids = listOf(deviceId)
        req.subscribe_id = payId

        val orderSubscription = subscriptionOrders.value.find { it.orderSubscription?.pay_id == payId }
        // 检查支付渠道并设置回调
        if (orderSubscription?.orderSubscription?.subscribe_channel?.equals("paypal", true) == true) {
            // A new UUID is used for each call and stored in removeSubscriptionState. The same
            // value is carried in both the success and the cancel URL.
            val state = UUID.randomUUID().toString();                   // paypal的回调地址
            removeSubscriptionState = state
            val commonPath = "https://applink.vendor.example/" + "sampleapp" + "?event=paypal_remove_subscription_devices"
            req.return_url = "$commonPath&result=success&state=$state"
            req.cancel_url = "$commonPath&result=cancel&state=$state"
        }
        viewModelScope.launch { _waitDialogFlow.emit(true) }
        ServerApiClient
            .getApiService()
            .callRemoveSubscriptionDevices(req)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                viewModelScope.launch { _waitDialogFlow.emit(false) }
                // A false or null approval_required counts as done and notifies unsubscribeFlow.
                // Otherwise a non-blank approval URL that starts with "https" is opened in the web
                // route, and any other URL is ignored.
                if (it.code == 0) {
                    it.data?.let { data ->
                        if (data.approval_required != true) {
                            viewModelScope.launch {
                                _unsubscribeFlow.emit(Unit)
                            }
                        } else {
                            if (data.approval_url.isNullOrBlank()) {
                                // This leaves only the success lambda. The wait dialog was already
                                // hidden above.
                                return@subscribe
                            }
                            if (data.approval_url.startsWith("https")) {
                                ARouter.getInstance().build("/web/main").withString("url", data.approval_url).navigation()
                            }
                        }
                    }
                }
            },{
                viewModelScope.launch { _waitDialogFlow.emit(false) }

            })
    }

}
