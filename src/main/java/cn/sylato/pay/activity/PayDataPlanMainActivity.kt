/*
 * Shows the 4G data-plan payment screen for one device, given as intent extras. onCreate reads the
 * extras and asks the view model to load device info. Only when loadDeviceInfoFinishFlow emits
 * does it load services, build the views, wire the clicks and start collecting the view model
 * flows. When loadDataFinishFlow emits true, a Pay4GFragment is hosted with the device service
 * passed as JSON. Payment-success and service-refresh events from RxBus call refreshPage at once
 * if the screen is active; otherwise they set isNeedToRefresh, which onResume consumes.
 */
package cn.sylato.pay.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Paint
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import cn.sylato.activity.BaseMvvmActivity
import cn.sylato.mv.data.busevent.ConstantsEvent
import cn.sylato.mv.data.busevent.RefreshServicesEvent
import cn.sylato.mvvm.bus.RxBus
import cn.sylato.pay.R
import cn.sylato.pay.databinding.ActivityPayMainV2Binding
import cn.sylato.pay.fragment.Pay4GFragment
import cn.sylato.pay.utils.PayTrackUtil
import cn.sylato.pay.utils.PayUtilsV2
import cn.sylato.pay.viewmodel.PayDataPlanMainViewModel
import cn.sylato.util.DateUtil
import cn.sylato.util.StringUtils
import cn.sylato.util.throttleClicks
import com.alibaba.android.arouter.facade.annotation.Route
import com.cysatec.manager.DeviceManagerment
import com.cysatec.widget.DialogUtil
import com.blankj.utilcode.util.GsonUtils
import com.sylato.serverapi.type.UbiaApiType_Card4gInfoReplyData
import com.sylato.serverapi.type.UbiaApiType_CardServicesReplyData
import com.sylato.serverapi.type.UbiaApiType_DeviceService
import io.reactivex.android.schedulers.AndroidSchedulers
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Registered with ARouter under this path, so the screen is opened by path rather than by class.
 */
@Route(path = "/pay/main/data_plan")
class PayDataPlanMainActivity : BaseMvvmActivity<ActivityPayMainV2Binding, PayDataPlanMainViewModel>() {

    /**
     * Set to 1 in initArgs and not reassigned in this class; the card-service and data-remaining
     * displays only act while it is 1.
     */
    private var mType = 1

    private var mUid: String = ""
    private var mIccId: String = ""
    private var mName: String = ""
    /**
     * Falls back to "Basic" whenever the "ident" extra is missing or blank.
     */
    private var mInitCloudIdent: String = "Basic"
    /**
     * True when the device is not bound. The header then uses initNoDevBindInfoView, and both card
     * status displays return early.
     */
    private var mIsDevNoAdd = false

    /**
     * Set when a refresh event arrives while the screen is inactive, read in onResume, and cleared
     * by refreshPage.
     */
    private var isNeedToRefresh = false

    /**
     * Cached fragment; refreshPage nulls it so the next show4GDataFragment builds a new one with
     * fresh service JSON.
     */
    private var fourGCloudFragment: Fragment? = null

    override fun initContentView(savedInstanceState: Bundle?): Int = R.layout.activity_pay_main_v2

    override fun initVariableId(): Int = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The wait dialog stays up until loadDataFinishFlow emits true or waitDialogFlow emits
        // false.
        showWaitDialog()

        // initArgs must run before loadDeviceInfo, because it sets viewModel.mUid and
        // needToLoadDeviceInfo, which the load uses.
        initArgs()
        binding.rootView.setBackgroundResource(R.drawable.pay_bg_data_plan_page)

        // Every emission runs, in this order, the service load, the view setup, the click wiring
        // and the observer registration. The views are built before the observers that fill them.
        viewModel.loadDeviceInfoFinishFlow.onEach {
            viewModel.loadDeviceService()
            initView()
            initClicks()
            initViewObserve()
        }.launchIn(lifecycleScope)

        viewModel.loadDeviceInfo()
    }

    override fun registerRxBus() {
        super.registerRxBus()

        // Only the pay-success code is handled. The tip flag is set first, so if the screen is
        // inactive, onResume still shows the success dialog after the deferred refresh.
        addSubscribe(
            RxBus.getDefault()
                .toObservable(Integer::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    if (it.toInt() == ConstantsEvent.LIVECLOUDLIST_REFRESH_EVENT_PAY_SUCCESS) {
                        PayUtilsV2.setNeedToShowPaySuccessTip(true)
                        // When active, the page refreshes and the tip is shown here and cleared,
                        // so onResume does not show it a second time.
                        if (isOnActive) {
                            refreshPage()
                            if (PayUtilsV2.isNeedToShowPaySuccessTip()) {
                                PayUtilsV2.getLastOrderUids()
                                PayUtilsV2.setNeedToShowPaySuccessTip(false)
                                DialogUtil.getInstance().showCommTipDialog(
                                    this,
                                    null,
                                    getString(R.string.pay_open_service_success),
                                    null,
                                    getString(R.string.comm_ok), null
                                ) { dialog ->
                                    PayTrackUtil.trackPayActionClickPaySuccessAlertConfirm()
                                }
                            }
                        } else {
                            // The refresh is deferred to onResume; the tip flag stays set, so
                            // onResume also shows the success dialog.
                            isNeedToRefresh = true
                        }
                    }
                }
        )

        // Same active-or-deferred handling as the pay-success event, but without the tip dialog.
        addSubscribe(RxBus.getDefault().toObservable(RefreshServicesEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (isOnActive) {
                    refreshPage()
                } else {
                    isNeedToRefresh = true
                }
            })
    }

    /**
     * Dropping the cached fragment makes show4GDataFragment replace it with one built from the
     * reloaded service when loadDataFinishFlow next emits true.
     */
    private fun refreshPage() {
        showWaitDialog()
        isNeedToRefresh = false
        fourGCloudFragment = null
        viewModel.loadDeviceService()
    }

    override fun onResume() {
        super.onResume()
        // Catches up on events that arrived while the screen was inactive.
        if (isNeedToRefresh) {
            refreshPage()
        }
        // The flag is cleared before the dialog is shown, so the tip appears at most once per
        // payment.
        if (PayUtilsV2.isNeedToShowPaySuccessTip()) {
            PayUtilsV2.setNeedToShowPaySuccessTip(false)
            DialogUtil.getInstance().showCommTipDialog(
                this,
                null,
                getString(R.string.pay_open_service_success),
                null,
                getString(R.string.comm_ok), null
            ) { dialog ->
                  PayTrackUtil.trackPayActionClickPaySuccessAlertConfirm()
            }
        }
    }

    private fun initArgs() {
        mType = 1
        mUid = intent.getStringExtra("uid").orEmpty()
        viewModel.mUid = mUid
        mIccId = intent.getStringExtra("iccid").orEmpty()
        mName = intent.getStringExtra("name").orEmpty()
        // A null or blank extra becomes "Basic"; for example, "" gives "Basic" and "Premium" stays
        // "Premium".
        mInitCloudIdent = intent.getStringExtra("ident").takeIf { it.isNullOrBlank() == false } ?: "Basic"
        mIsDevNoAdd = intent.getBooleanExtra("isNoAdd", false)
        viewModel.needToLoadDeviceInfo = intent.getBooleanExtra("need_to_load_device_info", false)
    }

    private fun initClicks() {
        initTopBarClicks()

        binding.uidCopy.throttleClicks().onEach {
            copyTextToClipboard(mUid)
            showToast(R.string.add_uid_number_copied_successfully)
        }.launchIn(lifecycleScope)

        // The toast text is the localized "UID copied" string with "UID" swapped for the EID or
        // ICCID label. If that localized text has no "UID", nothing is copied and the text is
        // shown unchanged.
        binding.iccidCopy.throttleClicks().onEach {
            var tip = getString(R.string.add_uid_number_copied_successfully)
            val device = DeviceManagerment.getDevice(mUid)
            // eSIM with a known EID: copy the EID instead of the ICCID
            val isEsimItem = device?.deviceInfo?.let { it.using_card_is_esim && !it.esim_eid.isNullOrBlank() } == true
            if (tip.contains("UID")) {
                if (isEsimItem) {
                    tip = tip.replace("UID", getString(R.string.pay_eid))
                    copyTextToClipboard(device?.deviceInfo?.esim_eid.orEmpty())
                } else {
                    tip = tip.replace("UID", getString(R.string.main_iccid))
                    copyTextToClipboard(mIccId)
                }
            }
            showToast(tip)
        }.launchIn(lifecycleScope)

        binding.upgradeBtn.throttleClicks().onEach {
            // Picks the services entry whose uid matches this device; it is null when the service
            // or the match is missing.
            val cloudObj = viewModel.deviceService?.items?.firstOrNull { item ->
                item.uid == mUid
            }?.services
            val pkgItem = viewModel.currentMigrateProduct
            val cloudV1Item = cloudObj?.Ucloud

            var remainIdentValue: String? = null
            val cloudServiceV2Item = cloudObj?.CloudV2
            // Remaining days come from the CloudV2 end date; Ucloud is consulted only when CloudV2
            // gives null. For example, a CloudV2 end already past gives null, and a Ucloud end 10
            // days ahead then gives "10".
            val remainDays = getDaysUntil(cloudServiceV2Item?.service_end)
            if (remainDays != null) {
                remainIdentValue = remainDays.toString()
            }

            if (remainIdentValue == null) {
                remainIdentValue = getDaysUntil(cloudV1Item?.service_end)?.toString()
            }

            val upgradePlanIdent = pkgItem?.service_ident
            var upgradeIdentValue: String? = null
            if (pkgItem != null && upgradePlanIdent != null) {
                // Builds the plan label as the AI cloud plan text, a hyphen, then the tier name;
                // an unknown ident leaves nothing after the hyphen.
                upgradeIdentValue = "${getString(R.string.pay_ai_cloud_plan)}-${getIdentText(upgradePlanIdent)}"
            }

            val upgradeDaysValue = pkgItem?.days?.toString() ?: ""

            // On confirm the migration is posted with the product's currency and ident, or empty
            // strings when there is no current migrate product.
            DialogUtil.getInstance().showCommTipDialog(
                this@PayDataPlanMainActivity,
                null,
                getString(R.string.pay_upgrade_plan, remainIdentValue ?: "", upgradeIdentValue ?: "", upgradeDaysValue),
                getString(R.string.comm_cancel),
                getString(R.string.comm_ok), null
            ) { dialog ->
                viewModel.postMigrateService(mUid, pkgItem?.currency.orEmpty(), pkgItem?.service_ident.orEmpty())
            }
        }.launchIn(lifecycleScope)

        binding.overlayBlackBg.throttleClicks().onEach {
            // The overlay's visibility is driven by overlayVisibleFlow, not set here.
            viewModel.updateOverlayVisible()
        }.launchIn(lifecycleScope)
    }

    private fun isServiceBeenSubscribed(deviceService: UbiaApiType_DeviceService?): Boolean {
        // True when either the CloudV2 or the Ucloud subscription counts as active under the
        // checks below.
        return isV2ServiceBeenSubscribed(deviceService) || isV1ServiceBeenSubscribed(deviceService)
    }

    private fun isV2ServiceBeenSubscribed(deviceService: UbiaApiType_DeviceService?): Boolean {
        val cloudServiceV2 = deviceService?.services?.CloudV2
        val auto_subscribe = cloudServiceV2?.auto_subscribe
        if (!auto_subscribe.isNullOrEmpty()) {
            val subscribeInfo = auto_subscribe.firstOrNull()
            // Only the first auto_subscribe entry is inspected; it must be "3_activated", and the
            // service status must be 1.
            if (subscribeInfo?.state == "3_activated") {
                if (cloudServiceV2?.status == 1) {
                    return true
                }
            }
        }
        return false
    }

    private fun isV1ServiceBeenSubscribed(deviceService: UbiaApiType_DeviceService?): Boolean {
        val cloudService = deviceService?.services?.Ucloud
        val auto_subscribe = cloudService?.auto_subscribe
        if (!auto_subscribe.isNullOrEmpty()) {
            val subscribeInfo = auto_subscribe.firstOrNull()
            if (subscribeInfo?.state == "3_activated") {
                // The V1 check also needs has_migrated to be exactly false, so a null has_migrated
                // does not count.
                if (cloudService?.status == 1 && cloudService?.has_migrated == false) {
                    return true
                }
            }
        }
        return false
    }

    private fun getIdentText(serviceIdent: String) : String {
        // Maps the four known tiers to localized names; any other ident gives "".
        return when (serviceIdent) {
            "Basic" -> getApplication().getString(R.string.pay_basic)
            "Lite" -> getApplication().getString(R.string.pay_lite)
            "Standard" -> getApplication().getString(R.string.pay_standard)
            "Premium" -> getApplication().getString(R.string.pay_premium)
            else -> ""
        }
    }

    // Days from today until the given "yyyy-MM-dd" date, or null if empty or already past
    private fun getDaysUntil(dateStr: String?): Long? {
        if (StringUtils.isEmpty(dateStr)) {
            return null
        }
        // A non-empty string not in yyyy-MM-dd form makes LocalDate.parse throw.
        val targetDate = LocalDate.parse(dateStr, DateTimeFormatter.ofPattern("yyyy-MM-dd"))
        // Counts whole days from the current local date. A target three days ahead gives 3, today
        // gives 0 and is kept, and yesterday gives -1, which becomes null.
        val days = ChronoUnit.DAYS.between(LocalDate.now(), targetDate)
        return if (days >= 0L) days else null
    }

    private fun initTopBar() {
        // Tints the back button and text dark and clears the bar background so it sits over the
        // page background.
        binding.topBar.back.backgroundTintList = ColorStateList.valueOf(resources.getColor(R.color.black_cc, null))
        binding.topBar.content.background = null
        binding.topBar.title.setTextColor(resources.getColor(R.color.black_cc, null))
        binding.topBar.title.setText(R.string.pay_4G_data)
        binding.topBar.rightTv.setText(R.string.my_cloud_pay_record)
        binding.topBar.rightTv.setTextColor(resources.getColor(R.color.black_cc, null))
    }

    private fun initTopBarClicks() {
        binding.topBar.back.throttleClicks().onEach {
            finish()
        }.launchIn(lifecycleScope)

        binding.topBar.rightTv.throttleClicks().onEach {
            // Opens the payment history for this uid, filtered by the "cardflow" tag.
            PayHistoryActivityV2.start(this@PayDataPlanMainActivity, mUid, "cardflow")
        }.launchIn(lifecycleScope)
    }

    private fun initView() {
        initTopBar()

        if (mIsDevNoAdd) {
            initNoDevBindInfoView()
        } else {
            initDeviceInfoView()
        }
    }

    private fun initDeviceInfoView() {
        // A non-blank uid counts as a single device; otherwise the whole device header is hidden.
        if (isSingleDevice()) {
            binding.deviceIc.setImageResource(R.drawable.ic_pay_data_plan_camera)
            binding.deviceName.setText(mName)
            binding.deviceUid.setText(getString(R.string.setting_uid) + ":" + mUid)
            // An eSIM with a known EID shows the EID. Without an ICCID extra, the row and its copy
            // button are hidden even if an EID exists.
            if (mIccId.isNullOrBlank() == false) {
                val dev = DeviceManagerment.getDevice(mUid)
                val isEsimItem = dev?.deviceInfo?.let { it.using_card_is_esim && !it.esim_eid.isNullOrBlank() } == true
                if (isEsimItem) {
                    binding.deviceIccid.setText(getString(R.string.pay_eid) + ":" + dev?.deviceInfo?.esim_eid)
                } else {
                    binding.deviceIccid.setText(getString(R.string.main_iccid) + ":" + mIccId)
                }
            } else {
                binding.deviceIccid.visibility = View.GONE
                binding.iccidCopy.visibility = View.GONE
            }
            // Adds underlining to the upgrade button's existing paint flags without clearing the
            // others.
            binding.upgradeBtn.paintFlags = binding.upgradeBtn.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        } else {
            binding.deviceInfoContainer.visibility = View.GONE
        }
    }

    /**
     * The unbound layout hides the icon, name, tag and status. It then gives the uid and ICCID
     * rows explicit margins, using dp_24 at the start and dp_8 above the ICCID row.
     */
    private fun initNoDevBindInfoView() {
        binding.deviceIc.visibility = View.GONE
        binding.deviceName.visibility = View.GONE
        binding.payTag.visibility = View.GONE
        binding.payStatus.visibility = View.GONE

        // The safe cast yields null if the parent is not a RelativeLayout, and setMargins is then
        // skipped.
        val uidParams = binding.deviceUid.layoutParams as? RelativeLayout.LayoutParams
        uidParams?.setMargins(resources.getDimensionPixelSize(R.dimen.dp_24), 0, 0 ,0)
        binding.deviceUid.layoutParams = uidParams

        val iccidParams = binding.deviceIccid.layoutParams as? RelativeLayout.LayoutParams
        iccidParams?.setMargins(resources.getDimensionPixelSize(R.dimen.dp_24), resources.getDimensionPixelSize(R.dimen.dp_8), 0 ,0)
        binding.deviceIccid.layoutParams = iccidParams

        binding.deviceUid.setText(getString(R.string.setting_uid) + ":" + mUid)
        if (mIccId.isNullOrBlank() == false) {
            val dev = DeviceManagerment.getDevice(mUid)
            val isEsimItem = dev?.deviceInfo?.let { it.using_card_is_esim && !it.esim_eid.isNullOrBlank() } == true
            if (isEsimItem) {
                binding.deviceIccid.setText(getString(R.string.pay_eid) + ":" + dev?.deviceInfo?.esim_eid)
            } else {
                binding.deviceIccid.setText(getString(R.string.main_iccid) + ":" + mIccId)
            }
        } else {
            binding.deviceIccid.visibility = View.GONE
            binding.iccidCopy.visibility = View.GONE
        }
    }

    private fun initViewObserve() {
        viewModel.loadDataFinishFlow.onEach {
            // A false value is ignored; the wait dialog stays until a true emission.
            if (it) {
                dismissWaitDialog()
                show4GDataFragment()
            }
        }.launchIn(lifecycleScope)

        // Confirming the upgrade-success dialog reloads services, so the page and fragment reflect
        // the new plan.
        viewModel.showUpgradeSuccessTipFlow.onEach {
            DialogUtil.getInstance().showCommTipDialog(
                this@PayDataPlanMainActivity,
                null,
                getString(R.string.pay_congratulations_upgrade_successful),
                null,
                getString(R.string.comm_ok), null
            ) { dialog ->
                refreshPage()
            }
        }.launchIn(lifecycleScope)

        viewModel.waitDialogFlow.onEach {
            if (it) {
                showWaitDialog()
            } else {
                dismissWaitDialog()
            }
        }.launchIn(lifecycleScope)

        viewModel.overlayVisibleFlow.onEach {
            binding.overlayBlackBg.visibility = if (it) View.VISIBLE else View.GONE
        }.launchIn(lifecycleScope)

        // Card service status is shown only for type 1, which is the only value set here.
        viewModel.showCardServiceFlow.onEach {
            if (mType == 1) {
                showDeviceCardServiceInfo(it)
            }
        }.launchIn(lifecycleScope)

        viewModel.showCardInfoFlow.onEach {
            // Null card info leaves the remaining-data view unchanged.
            it?.let {
                showPayCardFlowInfo(it)
            }
        }.launchIn(lifecycleScope)
    }

    private fun show4GDataFragment() {
        // Does nothing until the service has loaded; the fragment is then built from it.
        val dataService = viewModel.deviceService

        if (dataService != null) {
            val transaction = supportFragmentManager.beginTransaction()

            // The service is passed as Gson JSON because fragment arguments go through a Bundle. A
            // cached fragment is only shown again, not rebuilt.
            if (fourGCloudFragment == null) {
                fourGCloudFragment = Pay4GFragment().apply {
                    val bundle = Bundle()
                    bundle.putString("uid", mUid)
                    bundle.putString("iccid", mIccId)
                    bundle.putString("name", mName)
                    bundle.putBoolean("isNoAdd", mIsDevNoAdd)
                    bundle.putString("dataService", GsonUtils.toJson(dataService))
                    arguments = bundle
                }
                transaction.replace(R.id.fragment_container, fourGCloudFragment!!)
            } else {
                transaction.show(fourGCloudFragment!!)
            }
            //  提交事务
            transaction.commit()
        }
    }

    private fun isSingleDevice(): Boolean {
        // A blank uid means no single device, as in the unbound or general case.
        return !mUid.isBlank()
    }

    private fun copyTextToClipboard(textToCopy: String?) {
        try {
            val clipboard = application.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // On Android 13 and above, the old clip is cleared before the new one is set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                clipboard.clearPrimaryClip()
            }
            clipboard.setPrimaryClip(ClipData.newPlainText("Copied Text", textToCopy))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showPayCardFlowInfo(data: UbiaApiType_Card4gInfoReplyData.Data) {
        if (mIsDevNoAdd) {
            return
        }

        if (mType == 1) {
            // viewModel.mUid holds the same uid that initArgs copied from the intent.
            val dev = DeviceManagerment.getDevice(viewModel.mUid)
            val deviceInfo = dev?.deviceInfo
            if (deviceInfo != null) {
                // Uses the eSIM plan's unlimited flag when the device runs this vendor's eSIM.
                // Otherwise, or when that check fails, it uses the card's unlimited and lifetime
                // flags. Remaining data is truncated to whole MB, so 123.7 shows as "123M".
                if (deviceInfo.using_card_is_esim && deviceInfo.is_ubia_esim &&
                    !data.esim_info.flow_unlimit && data.data_left != 0.0) {
                    binding.payCardFlow.visibility = View.VISIBLE
                    binding.payCardFlow.text = getString(R.string.simcard_data_remaining) + (data.data_left?.toInt() ?: 0) + "M"
                } else if (!data.flow_unlimit && !data.is_lifetime_plan && data.data_left != 0.0) {
                    binding.payCardFlow.visibility = View.VISIBLE
                    binding.payCardFlow.text = getString(R.string.simcard_data_remaining) + (data.data_left?.toInt() ?: 0) + "M"
                }
            }
        }
    }

    private fun showDeviceCardServiceInfo(data: UbiaApiType_CardServicesReplyData.Data?) {
        if (data == null || mIsDevNoAdd) {
            return
        }

        binding.payTag.visibility = View.GONE
        binding.payStatus.setTextColor(getColor(R.color.black_cc))

        // Moves the status to align with the device name now that the tag beside it is hidden.
        val params = binding.payStatus.layoutParams as? RelativeLayout.LayoutParams
        params?.addRule(RelativeLayout.ALIGN_START, R.id.device_name)
        params?.removeRule(RelativeLayout.END_OF)

        val dev = DeviceManagerment.getDevice(mUid)
        // Vendor eSIMs are matched by EID against esim_items; all other devices are matched by
        // ICCID against items. With no match, the status text stays as it was.
        val isEsimItem = dev?.deviceInfo?.let { it.using_card_is_esim && it.is_ubia_esim } == true
        if (dev != null && isEsimItem) {
            val esimService = data.esim_items.firstOrNull {
                it.esim_eid == dev.deviceInfo?.esim_eid
            }
            if (esimService != null) {
                val autoSubscribeInfo = esimService.auto_subscribe?.firstOrNull()
                val statusTip = when {
                    autoSubscribeInfo?.state == "3_activated" -> {
                        getString(R.string.comm_device_subscription_in_progress)
                    }
                    // expired_utc is in seconds, so it is multiplied by 1000 to compare with
                    // millis; 1_700_000_000 becomes 1_700_000_000_000.
                    esimService.expired_utc != 0L && System.currentTimeMillis() > esimService.expired_utc * 1000 -> {
                        getString(R.string.pay_deactived)
                    }
                    // An expiry of zero means there is no end time yet; the device's isExpire flag
                    // then decides between deactivated and not activated.
                    esimService.expired_utc == 0L -> {
                        if (dev.deviceInfo?.isExpire == true) {
                            getString(R.string.pay_deactived)
                        } else {
                            getString(R.string.setting_not_activated)
                        }
                    }
                    else -> {
                        // Only a live plan with a future expiry turns the status blue and shows
                        // the formatted expiry date.
                        binding.payStatus.setTextColor(getColor(R.color.blue_00c2f3))
                        getString(R.string.main_share_expire_time_a) + DateUtil.formatToEventDateStyle(esimService.expired_utc * 1000)
                    }
                }
                binding.payStatus.text = statusTip
            }
        } else {
            val service = data.items.firstOrNull {
                // When the device or its ICCID is unknown, the empty string is contained in every
                // ICCID, so the first item is taken.
                it.iccid.contains(dev?.deviceInfo?.iccid ?: "")
            }

            if (service != null) {
                val autoSubscribeInfo = service.auto_subscribe?.firstOrNull()
                // Order matters here. An in-progress subscription wins first. Then an expiry time
                // already past or the "5_expired" state shows deactivated. Then the device's
                // isExpire flag is checked, before a zero expiry means not activated.
                val statusTip = when {
                    autoSubscribeInfo?.state == "3_activated" -> {
                        getString(R.string.comm_device_subscription_in_progress)
                    }
                    (service.expired_utc != 0L && System.currentTimeMillis() > service.expired_utc * 1000) ||
                            service.inactive_status == "5_expired" -> {
                        getString(R.string.pay_deactived)
                    }
                    dev?.deviceInfo?.isExpire == true -> {
                        getString(R.string.pay_deactived)
                    }
                    service.expired_utc == 0L -> {
                        getString(R.string.setting_not_activated)
                    }
                    else -> {
                        binding.payStatus.setTextColor(getColor(R.color.blue_00c2f3))
                        getString(R.string.main_share_expire_time_a) + DateUtil.formatToEventDateStyle(service.expired_utc * 1000)
                    }
                }
                binding.payStatus.text = statusTip
            }
        }
    }
}
