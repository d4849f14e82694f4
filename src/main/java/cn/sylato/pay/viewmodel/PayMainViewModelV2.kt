/*
 * Holds a plan page's state: the device uid, the loaded device services, its order subscription
 * and migrate products, the picked level and the overlay flag. loadDeviceService starts a chain:
 * services, then subscription, then onDeviceServiceLoaded, which signals the page and offers the
 * device's migrate product. Subclasses may extend that last step. Results reach the UI through
 * flows. Flows with replay 1 keep their last value for late collectors. Flows without replay drop
 * values when nobody collects. StateFlows keep only the current value.
 */
package cn.sylato.pay.viewmodel

import android.annotation.SuppressLint
import android.app.Application
import androidx.lifecycle.viewModelScope
import cn.sylato.mvvm.base.BaseModel
import cn.sylato.mvvm.base.BaseViewModel
import cn.sylato.pay.R
import com.cysatec.manager.DeviceManagerment
import com.http.ServerApiClient
import com.sylato.serverapi.type.UbiaApiType_Card4gInfoReplyData
import com.sylato.serverapi.type.UbiaApiType_Card4gInfoReq
import com.sylato.serverapi.type.UbiaApiType_CardServicesReplyData
import com.sylato.serverapi.type.UbiaApiType_CardServicesRequest
import com.sylato.serverapi.type.UbiaApiType_DeviceServicesReplyData
import com.sylato.serverapi.type.UbiaApiType_DeviceServicesRequest
import com.sylato.serverapi.type.UbiaApiType_GetMigrateProductReplyData
import com.sylato.serverapi.type.UbiaApiType_GetOrderSubscriptionReplyData
import com.sylato.serverapi.type.UbiaApiType_GetOrderSubscriptionRequest
import com.sylato.serverapi.type.UbiaApiType_MigrateCloudServiceProductRequest
import com.sylato.serverapi.type.UbiaApiType_MigrateDeviceIdent
import com.sylato.serverapi.type.UbiaApiType_MigrateProduct
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * The view model a plan page (AI cloud, 4G data) shares with its plan fragment: the device's
 * services, its subscriptions, the level picked in the fragment, the dark overlay and the plan
 * upgrade.
 */
open class PayMainViewModelV2(application: Application) : BaseViewModel<BaseModel>(application) {

    /**
     * The setter is renamed on the JVM because setMUid below would otherwise clash with the
     * generated setter of the same signature.
     */
    @set:JvmName("updateMUid")
    var mUid: String = ""
    /**
     * Renamed for the same reason: setNeedToLoadDeviceInfo is declared below.
     */
    @set:JvmName("updateNeedToLoadDeviceInfo")
    var needToLoadDeviceInfo = false
    /**
     * The getter is renamed because getDeviceService() below has the same JVM signature.
     */
    @get:JvmName("deviceServiceData")
    var deviceService: UbiaApiType_DeviceServicesReplyData.Data? = null
    /**
     * Remains null until a subscription call answers with code 0. A later failure keeps the
     * earlier value.
     */
    var orderSubscription: UbiaApiType_GetOrderSubscriptionReplyData.Data? = null
    /**
     * Renamed getter, since getMigrateProducts() is declared explicitly below.
     */
    @get:JvmName("migrateProductsData")
    var migrateProducts: UbiaApiType_GetMigrateProductReplyData.Data? = null
    /**
     * The level picked in the fragment; it starts as "Basic" and only changeLevel replaces it.
     */
    var currentLevel = "Basic"

    /**
     * replay = 1 lets a collector that subscribes after the emit still get the signal.
     */
    private val _loadDeviceInfoFinishFlow = MutableSharedFlow<Unit>(replay = 1)
    val loadDeviceInfoFinishFlow: SharedFlow<Unit> get() = _loadDeviceInfoFinishFlow
    private val _loadDataFinishFlow = MutableSharedFlow<Boolean>(replay = 1)
    val loadDataFinishFlow: SharedFlow<Boolean> get() = _loadDataFinishFlow
    /**
     * No replay or buffer: a tip emitted while nobody collects is lost.
     */
    private val _showUpgradeSuccessTipFlow = MutableSharedFlow<Unit>()
    val showUpgradeSuccessTipFlow: SharedFlow<Unit> get() = _showUpgradeSuccessTipFlow
    private val _waitDialogFlow = MutableSharedFlow<Boolean>()
    val waitDialogFlow: SharedFlow<Boolean> get() = _waitDialogFlow
    /**
     * A StateFlow holds just the current value, so collectors always see the latest overlay state.
     */
    private val _overlayVisibleFlow = MutableStateFlow(false)
    val overlayVisibleFlow: StateFlow<Boolean> get() = _overlayVisibleFlow
    private val _loadMigrateProductFinishFlow = MutableSharedFlow<Unit>()
    val loadMigrateProductFinishFlow: SharedFlow<Unit> get() = _loadMigrateProductFinishFlow
    private val _isNoProductFlow = MutableStateFlow(false)
    val isNoProductFlow: StateFlow<Boolean> get() = _isNoProductFlow
    /**
     * Nullable: null means the page's device has no migrate product to offer.
     */
    private val _showUpgradeBtnFlow = MutableSharedFlow<UbiaApiType_MigrateProduct?>(replay = 1)
    val showUpgradeBtnFlow: SharedFlow<UbiaApiType_MigrateProduct?> get() = _showUpgradeBtnFlow
    private val _cardServiceFlow = MutableSharedFlow<UbiaApiType_CardServicesReplyData.Data?>()
    val cardServiceFlow: SharedFlow<UbiaApiType_CardServicesReplyData.Data?> get() = _cardServiceFlow
    private val _showCardServiceFlow = MutableSharedFlow<UbiaApiType_CardServicesReplyData.Data?>(replay = 1)
    val showCardServiceFlow: SharedFlow<UbiaApiType_CardServicesReplyData.Data?> get() = _showCardServiceFlow
    private val _showCardInfoFlow = MutableSharedFlow<UbiaApiType_Card4gInfoReplyData.Data?>(replay = 1)
    val showCardInfoFlow: SharedFlow<UbiaApiType_Card4gInfoReplyData.Data?> get() = _showCardInfoFlow

    /** The migrate product offered for the page's device, or null. */
    @get:JvmName("currentMigrateProductData")
    val currentMigrateProduct: UbiaApiType_MigrateProduct?
        get() = migrateProducts?.migrate_products?.firstOrNull { it.device_id == mUid }

    fun setMUid(uid: String) {
        mUid = uid
    }

    fun setNeedToLoadDeviceInfo(need: Boolean) {
        needToLoadDeviceInfo = need
    }

    fun getDeviceService(): UbiaApiType_DeviceServicesReplyData.Data? = deviceService

    fun getMigrateProducts(): UbiaApiType_GetMigrateProductReplyData.Data? = migrateProducts

    fun getCurrentMigrateProduct(): UbiaApiType_MigrateProduct? = currentMigrateProduct

    /**
     * The page's devices are those the app already knows (DeviceManagerment); the page goes on
     * once that is settled.
     */
    fun loadDeviceInfo() {
        // No network call is made; the finish signal is emitted at once.
        viewModelScope.launch { _loadDeviceInfoFinishFlow.emit(Unit) }
    }

    /** The page's device (or every known device when the page has none), its services and subscriptions. */
    @SuppressLint("CheckResult")
    open fun loadDeviceService() {
        val request = UbiaApiType_DeviceServicesRequest()
        // Example: with mUid "" and three known devices, the request carries those three uids.
        request.uids = if (mUid.isNotBlank()) listOf(mUid) else DeviceManagerment.DeviceList.map { it.getUid() }
        ServerApiClient.getApiService().callGetDeviceServices(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Success needs code 0 and non-null data. Only then is the subscription loaded.
                // Otherwise the wait dialog is hidden, a toast is shown, and loadDataFinishFlow
                // does not emit.
                if (it.code == 0 && it.data != null) {
                    deviceService = it.data
                    loadOrderSubscription()
                } else {
                    viewModelScope.launch { _waitDialogFlow.emit(false) }
                    showToast(R.string.login_neterror)
                }
            }, {
                viewModelScope.launch { _waitDialogFlow.emit(false) }
                showToast(R.string.login_neterror)
            })
    }

    @SuppressLint("CheckResult")
    private fun loadOrderSubscription() {
        val request = UbiaApiType_GetOrderSubscriptionRequest()
        ServerApiClient.getApiService().callGetOrderSubscription(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // A non-zero code leaves orderSubscription as it was. Both the success and error
                // paths continue to onDeviceServiceLoaded, so a failed subscription call never
                // stops the page.
                if (it.code == 0) {
                    orderSubscription = it.data
                }
                onDeviceServiceLoaded()
            }, {
                onDeviceServiceLoaded()
            })
    }

    /** Tells the page its data is there. */
    protected open fun onDeviceServiceLoaded() {
        // Both emits run in one coroutine, so the data signal always comes before the upgrade
        // offer.
        viewModelScope.launch {
            _loadDataFinishFlow.emit(true)
            _showUpgradeBtnFlow.emit(currentMigrateProduct)
        }
    }

    /** No migrate product list is served to the app: the fragment goes on without one. */
    fun getDeviceMigrateProduct(currency: String) {
        // currency is not used; the offer comes from migrateProducts as already held.
        viewModelScope.launch {
            _showUpgradeBtnFlow.emit(currentMigrateProduct)
            _loadMigrateProductFinishFlow.emit(Unit)
        }
    }

    /** Moves the device's cloud service to the given plan. */
    @SuppressLint("CheckResult")
    fun postMigrateService(uid: String, currency: String, ident: String) {
        val request = UbiaApiType_MigrateCloudServiceProductRequest()
        request.currency = currency
        // The request lists take List<Any>, so the uid and the ident object are typed as Any.
        request.device_ids = listOf<Any>(uid)
        val deviceIdent = UbiaApiType_MigrateDeviceIdent()
        deviceIdent.device_id = uid
        deviceIdent.service_ident = ident
        request.migrate_device_idents = listOf<Any>(deviceIdent)
        // The wait dialog is shown before the call. Both outcomes of the call emit false to hide
        // it.
        viewModelScope.launch { _waitDialogFlow.emit(true) }
        ServerApiClient.getApiService().callMigrateCloudServiceProduct(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Hiding the dialog and showing the tip run in order in one coroutine, so the tip
                // appears after the dialog is gone.
                viewModelScope.launch {
                    _waitDialogFlow.emit(false)
                    if (it.code == 0) {
                        _showUpgradeSuccessTipFlow.emit(Unit)
                    } else {
                        showToast(R.string.login_neterror)
                    }
                }
            }, {
                viewModelScope.launch { _waitDialogFlow.emit(false) }
                showToast(R.string.login_neterror)
            })
    }

    fun updateOverlayVisible() {
        // Toggles the overlay: each call flips it, so two calls in a row restore the starting
        // state.
        _overlayVisibleFlow.value = !_overlayVisibleFlow.value
    }

    fun closeOverlay() {
        _overlayVisibleFlow.value = false
    }

    fun changeLevel(ident: String) {
        currentLevel = ident
    }

    fun updateNoProductState(isNoProduct: Boolean) {
        _isNoProductFlow.value = isNoProduct
    }

    /** The SIM card services the 4G fragment loaded, for the page's status row. */
    fun updateShowCardService(data: UbiaApiType_CardServicesReplyData.Data?) {
        // Nothing collects with replay here, and the last value (null included) is replayed to
        // late collectors.
        viewModelScope.launch { _showCardServiceFlow.emit(data) }
    }

    /** The SIM card of the page's device as the server knows it. */
    @SuppressLint("CheckResult")
    fun loadCardInfo(iccid: String, eid: String?) {
        val request = UbiaApiType_Card4gInfoReq()
        request.icc_id = iccid
        request.esim_eid = eid
        ServerApiClient.getApiService().callCard4gInfo(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.code == 0) {
                    // Only code 0 emits. Other codes and errors are dropped, and the last card
                    // info stays replayed.
                    viewModelScope.launch { _showCardInfoFlow.emit(it.data) }
                }
            }, { })
    }

    /** The SIM card services of these devices (those with a card), after a payment. */
    @SuppressLint("CheckResult")
    fun loadCardService(uids: List<String>) {
        // Unknown devices, devices without info, and null or blank iccids are dropped. For
        // example, three uids where one is unknown and one has a blank iccid give a request with
        // one iccid.
        val iccids = uids.mapNotNull { DeviceManagerment.getDevice(it)?.deviceInfo?.iccid }.filter { it.isNotBlank() }
        // With no iccid left, no request is sent and nothing is emitted.
        if (iccids.isEmpty()) {
            return
        }
        val request = UbiaApiType_CardServicesRequest()
        request.iccids = iccids
        ServerApiClient.getApiService().callCardServices(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Only code 0 emits, and the flow has no replay, so a result that arrives while
                // nobody collects is lost.
                if (it.code == 0) {
                    viewModelScope.launch { _cardServiceFlow.emit(it.data) }
                }
            }, { })
    }
}
