package cn.sylato.pay.viewmodel

import android.annotation.SuppressLint

import androidx.lifecycle.viewModelScope

import cn.sylato.manager.UsableCouponCache
import cn.sylato.mvvm.base.BaseViewModel
import cn.sylato.pay.data.PayAiCloudProductItem
import cn.sylato.pay.data.PayMultiServiceItem
import cn.sylato.pay.repo.PayMultiRepo
import cn.sylato.pay.utils.PayTrackUtil
import cn.sylato.pay.utils.PayUtilsV2
import cn.sylato.util.UbiaUtil

import com.cysatec.manager.DeviceManagerment
import com.blankj.utilcode.util.LogUtils
import com.google.gson.Gson
import com.http.PayHttpClient
import com.http.ServerApiClient
import com.loopj.android.http.AsyncHttpResponseHandler
import com.service.pay.json.sign.PaySign
import com.sylato.serverapi.type.UbiaApiType_CloudService
import com.sylato.serverapi.type.UbiaApiType_CreateOrderDevice
import com.sylato.serverapi.type.UbiaApiType_CreateOrderV2ReplyData
import com.sylato.serverapi.type.UbiaApiType_CreateOrderV2Request
import com.sylato.serverapi.type.UbiaApiType_DeviceService
import com.sylato.serverapi.type.UbiaApiType_DeviceServicesReplyData
import com.sylato.serverapi.type.UbiaApiType_GetFirstChargeReplyData
import com.sylato.serverapi.type.UbiaApiType_GetOrderSubscriptionReplyData
import com.sylato.serverapi.type.UbiaApiType_OrderCouponSelection
import com.sylato.serverapi.type.UbiaApiType_ServiceTrialRequest
import com.sylato.serverapi.type.UbiaApiType_UserCouponInfo

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.apache.http.Header

/**
 * Holds the state of a multi-device cloud storage purchase: the chosen and upgraded devices,
 * coupons, agreement ticks and the order and payment steps. Screens read it through the read-only
 * flows below.
 */
class PayMultiViewModelV2 : BaseViewModel<PayMultiRepo>() {
    private lateinit var TAG: String
    private lateinit var ident: String
    private var days = 0
    private var dataService: UbiaApiType_DeviceServicesReplyData.Data? = null
    private var orderSubscription: UbiaApiType_GetOrderSubscriptionReplyData.Data? = null
    private lateinit var chooseDeviceList: MutableList<UbiaApiType_CreateOrderDevice>
    private lateinit var upgradeDeviceList: MutableList<UbiaApiType_CreateOrderDevice>
    private var couponList:MutableList<UbiaApiType_OrderCouponSelection> = mutableListOf()
    private var initAiCloudProductItem: PayAiCloudProductItem? = null
    private lateinit var allChooseNumFlow: MutableStateFlow<Int>
    private lateinit var agreementSelectFlow: MutableStateFlow<Boolean>
    private lateinit var aiAgreementSelectFlow: MutableStateFlow<Boolean>
    private lateinit var addOnDevicesFlow: MutableStateFlow<List<PayMultiServiceItem>>
    private lateinit var devicesInSubscriptionFlow: MutableStateFlow<List<PayMultiServiceItem>>
    private lateinit var waitDialogFlow: MutableStateFlow<Boolean>
    private lateinit var aliPayFlow: MutableStateFlow<String>
    private lateinit var createOrderFlow: MutableStateFlow<UbiaApiType_CreateOrderV2ReplyData.Data?>
    private lateinit var couponDiscountPreviewFlow: MutableSharedFlow<UbiaApiType_GetFirstChargeReplyData.Data>

    fun doAliPay(orderId: String?) {
        val paySign = PaySign()
        paySign.order_id_v2 = orderId
        paySign.token = getToken()
        // A signing failure is only logged. No wait dialog was opened, and no error is shown.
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
                        // aliPayFlow is a StateFlow, so emitting the same sign content twice in a
                        // row reaches collectors only once.
                        aliPayFlow.emit(fromJson.sign_content)
                    }
                }
            }, paySign)
    }

    @SuppressLint("CheckResult")
    fun freeTrial(item: PayMultiServiceItem) {
        // Checked before the wait dialog is shown, so an ineligible item never opens a dialog that
        // nothing would close.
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
            .subscribe(
                {
                    // The subscribe callbacks run on the main thread, and emitting needs a
                    // coroutine, so each outcome launches one in viewModelScope.
                    viewModelScope.launch {
                        if (it.isSuccess) {
                            initDeviceService()
                            item.apply {
                                expireDate = it.data?.expire_date!!
                            }
                            withContext(Dispatchers.Main){
                                // Clearing the add-ons is skipped by the StateFlow if the list is
                                // already empty, because equal lists are not emitted again.
                                addOnDevicesFlow.emit(mutableListOf())
                                allChooseNumFlow.emit(chooseDeviceList.size)
                            }
                        } else {
                            showError(it.msg)
                        }
                        // The wait dialog is closed on both the success and the failure reply, and
                        // also on a thrown error below.
                        waitDialogFlow.emit(false)
                    }
                },
                { e ->
                    viewModelScope.launch {
                        showError(e.message)
                        waitDialogFlow.emit(false)
                    }
                }
            )
    }

    val addOnDeviceNum: Int
        get() = chooseDeviceList.size

    fun getDays(): Int {
        return days
    }

    fun getAllChooseNumFlow(): SharedFlow<Int> {
        return allChooseNumFlow.asSharedFlow()
    }


    /**
     * Reads the current value without collecting, for checks made at the moment of a tap.
     */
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
     * Counts upgrades as well, unlike addOnDeviceNum, which counts only newly chosen devices.
     */
    val chooseNum: Int
        get() = chooseDeviceList.size + upgradeDeviceList.size

    val currentChooseDevice: List<String>
        get() = (chooseDeviceList + upgradeDeviceList).map { it.device_id }

    val currentChooseDeviceUsableCoupon: List<UbiaApiType_UserCouponInfo>
        get() = UsableCouponCache.getSortedUsableCoupons(
            "cloudstorage",
            (chooseDeviceList + upgradeDeviceList).map {
                // A device with no known product still adds an empty id, so the list keeps one
                // entry per chosen device.
                DeviceManagerment.getDevice(it.device_id)?.deviceInfo?.productId ?: ""
            },
            (days / 30).toString()
        )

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
        if(ident == "Lite"){
            // Every chosen device must have a known service that allows buying Lite
            (chooseDeviceList + upgradeDeviceList).forEach {device->
                dataService?.items?.filterIsInstance<UbiaApiType_DeviceService>()?.find { it.uid == device.device_id }?:return
                // A return inside this inline forEach leaves getCreateOrder itself. One unknown
                // device, or one that may not buy Lite, means no wait dialog and no order request.
                if(!canPurchaseLite(dataService?.items?.filterIsInstance<UbiaApiType_DeviceService>()?.find { it.uid == device.device_id }!!)){
                    return
                }
            }
        }
        viewModelScope.launch {
            waitDialogFlow.emit(true)
        }
        val request = UbiaApiType_CreateOrderV2Request()
        // Chosen devices come before upgrades. The same order is used for the tracked uids,
        // currentChooseDevice and the coupon lookup.
        request.create_order_devices = chooseDeviceList + upgradeDeviceList
        request.currency = initAiCloudProductItem?.productDetail?.currency
        request.country_region_code = UbiaUtil.getRegionCode()
        request.coupons = couponList
        // The uids are recorded before the call, so they are set even when the order then fails.
        PayUtilsV2.updateOrderUids(request.create_order_devices.map { it.device_id })
        // Tracking starts here, and each outcome below sends one matching "success" or "fail"
        // event.
        PayTrackUtil.trackPayStepCreateOrder("start", null, null, null, null)
        ServerApiClient.getApiService().callCreateOrderV2(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    viewModelScope.launch {
                        if (it.isSuccess) {
                            PayTrackUtil.trackPayStepCreateOrder("success", it.data?.order_id_v2, null, null, null)
                            createOrderFlow.emit(it.data)
                        } else {
                            PayTrackUtil.trackPayStepCreateOrder("fail", null, null, it.code, it.msg)
                            showError(it.msg)
                        }
                        waitDialogFlow.emit(false)
                    }
                },
                { e ->
                    viewModelScope.launch {
                        PayTrackUtil.trackPayStepCreateOrder("fail", null, null, null, e.message)
                        showError(e.message)
                        waitDialogFlow.emit(false)
                    }
                }
            )
    }

    fun getDataService(): UbiaApiType_DeviceServicesReplyData.Data? {
        return dataService
    }

    fun getDeviceInOrderSubscriptionName(uid: String): String {
        // Cloud storage subscription whose cycle matches the selected number of days
        val subscription = orderSubscription?.list?.find {
            // A cycle in months is matched against days at 30 days a month, so a 12-month
            // subscription matches only when days is 360.
            it.product_category == "cloudstorage" && it.subscribe_cycle_month * 30 == days.toLong()
        } ?: return uid
        val detail = subscription.details?.find { it.device_id == uid } ?: return uid
        // Falls back to the uid when there is no matching subscription, no detail for this device
        // or no name.
        return detail.device_name ?: uid
    }

    fun getDeviceV2ServiceLevel(uid: String): String {
        val cloudService: UbiaApiType_CloudService? =
            dataService?.items?.find { it.uid == uid }?.services?.CloudV2
        val detail = orderSubscription?.list?.find {
            it.product_category == "cloudstorage" && it.subscribe_cycle_month * 30 == days.toLong()
        }?.details?.find { it.device_id == uid }
        // An existing subscription detail takes precedence over the device's own service. For the
        // active service, only status 1 counts.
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
}
