/*
 * Runs the AI cloud plan screen for one device, or for no device when the uid extra is blank.
 * onCreate copies the intent extras into fields and the view model. It waits for
 * loadDeviceInfoFinishFlow, then loads the device's service data and wires up the views, clicks
 * and flow observers. When loadDataFinishFlow reports true, it attaches PayAiCloudFragment with
 * that data serialized as JSON and fills the subscription header. RxBus events for a finished
 * payment or a service refresh reload the page at once while the screen is active; otherwise they
 * set isNeedToRefresh so onResume reloads it. A pay-success flag kept in PayUtilsV2 drives a
 * one-time success dialog, and confirming it loads card services, which can lead to a data plan
 * prompt.
 */
package cn.sylato.pay.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Paint
import android.os.Build
import android.os.Bundle
import android.widget.RelativeLayout
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import cn.sylato.activity.BaseMvvmActivity
import cn.sylato.mv.data.busevent.ConstantsEvent
import cn.sylato.mv.data.busevent.RefreshServicesEvent
import cn.sylato.mvvm.bus.RxBus
import cn.sylato.pay.R
import cn.sylato.pay.databinding.ActivityPayMainV2Binding
import cn.sylato.pay.fragment.PayAiCloudFragment
import cn.sylato.pay.utils.PayTrackUtil
import cn.sylato.pay.utils.PayUtilsV2
import cn.sylato.pay.viewmodel.PayAiCloudMainViewModel
import cn.sylato.util.StringUtils
import cn.sylato.util.throttleClicks
import cn.sylato.view.PayTagType
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.cysatec.Device
import com.cysatec.manager.DeviceManagerment
import com.cysatec.widget.DialogUtil
import com.blankj.utilcode.util.GsonUtils
import com.sylato.serverapi.type.UbiaApiType_DeviceService
import io.reactivex.android.schedulers.AndroidSchedulers
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Registered with ARouter under this path, so other modules open the screen by path and pass the
 * extras read in initArgs.
 */
@Route(path = "/pay/main/ai_cloud")
class PayAiCloudMainActivity : BaseMvvmActivity<ActivityPayMainV2Binding, PayAiCloudMainViewModel>() {

    private var mType = 4
    private var mUid = ""
    private var mIccId = ""
    private var mName = ""
    /**
     * Kept as "Basic" when the ident extra is missing or blank, and handed unchanged to the
     * fragment as its starting ident.
     */
    private var mInitCloudIdent = "Basic"
    /**
     * True switches the header to the no-device layout, and showDeviceSubscriptionInfo then
     * returns without touching the header.
     */
    private var mIsDevNoAdd = false
    /**
     * Set by bus events that arrive while the screen is not active, and cleared by refreshPage, so
     * only one deferred reload runs on the next onResume.
     */
    private var isNeedToRefresh = false
    /**
     * Cached so showAiCloudFragment can reuse it; refreshPage sets it to null so the next load
     * replaces it with a fragment built from fresh arguments.
     */
    private var aiCloudFragment: Fragment? = null

    /**
     * The wait dialog shown here stays up until loadDataFinishFlow emits true. initArgs must run
     * before loadDeviceInfo because it gives the view model the uid and the need-to-load flag.
     * Views, clicks and observers are only set up after the device info step reports completion,
     * and service loading also starts there.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showWaitDialog()
        initArgs()
        binding.rootView.setBackgroundResource(R.drawable.pay_bg_ai_cloud_page)
        viewModel.loadDeviceInfoFinishFlow.onEach {
            viewModel.loadDeviceService()
            initView()
            initClicks()
            initViewObserve()
        }.launchIn(lifecycleScope)
        viewModel.loadDeviceInfo()
    }


    /**
     * Runs any reload that was deferred while inactive. It then shows the pay-success dialog if
     * the shared flag is set. The flag is cleared before the dialog opens, so a later resume does
     * not show it again. The uid list is read first, and confirming the dialog requests card
     * services for those uids, with the result handled in cardServiceFlow.
     */
    override fun onResume() {
        super.onResume()
        if (isNeedToRefresh) {
            refreshPage()
        }
        if (PayUtilsV2.isNeedToShowPaySuccessTip()) {
            val uidList = PayUtilsV2.getLastOrderUids()
            PayUtilsV2.setNeedToShowPaySuccessTip(false)
            DialogUtil.getInstance().showCommTipDialog(this, null, getString(R.string.pay_open_service_success),
                null, getString(R.string.comm_ok), null) {
                PayTrackUtil.trackPayActionClickPaySuccessAlertConfirm()
                if (uidList.isNotEmpty()) {
                    viewModel.loadCardService(uidList)
                }
            }
        }
    }

    override fun initContentView(savedInstanceState: Bundle?): Int {
        return R.layout.activity_pay_main_v2
    }

    override fun initVariableId(): Int {
        return 1
    }

    override fun registerRxBus() {
        super.registerRxBus()
        // 订阅公用的 设备云存列表更新
        addSubscribe(RxBus.getDefault()
            .toObservable(Int::class.javaObjectType)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { integer: Int? ->
                if (integer == ConstantsEvent.LIVECLOUDLIST_REFRESH_EVENT_PAY_SUCCESS) {
                    // The flag is set before the active check so that, when the screen is
                    // inactive, onResume shows the dialog later; when active, the block below
                    // shows it right away and clears it.
                    PayUtilsV2.setNeedToShowPaySuccessTip(true)
                    if (isOnActive) {
                        refreshPage()
                        if (PayUtilsV2.isNeedToShowPaySuccessTip()) {
                            val uidList = PayUtilsV2.getLastOrderUids()
                            PayUtilsV2.setNeedToShowPaySuccessTip(false)
                            DialogUtil.getInstance().showCommTipDialog(this, null, getString(R.string.pay_open_service_success),
                                null, getString(R.string.comm_ok), null) {
                                PayTrackUtil.trackPayActionClickPaySuccessAlertConfirm()
                                if (uidList.isNotEmpty()) {
                                    viewModel.loadCardService(uidList)
                                }
                            }
                        }
                    } else {
                        // Deferred until onResume, which calls refreshPage and then checks the
                        // success flag set above.
                        isNeedToRefresh = true
                    }
                }
            })
        // Follows the same active-or-deferred rule as the payment event, but shows no dialog.
        addSubscribe(RxBus.getDefault()
            .toObservable(RefreshServicesEvent::class.java)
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
     * Missing string extras become empty strings. A blank uid makes isSingleDevice false, which
     * hides the device header and skips the subscription info. The uid goes to the view model
     * before any load starts.
     */
    private fun initArgs() {
        mType = 4
        mUid = intent.getStringExtra("uid").orEmpty()
        viewModel.setMUid(mUid)
        mIccId = intent.getStringExtra("iccid").orEmpty()
        mName = intent.getStringExtra("name").orEmpty()
        mInitCloudIdent = intent.getStringExtra("ident")?.takeIf {
            it.isNotBlank()
        } ?: "Basic"
        mIsDevNoAdd = intent.getBooleanExtra("isNoAdd", false)
        viewModel.setNeedToLoadDeviceInfo(
            intent.getBooleanExtra("need_to_load_device_info", false)
        )
    }

    /**
     * mIsDevNoAdd picks between the two header layouts; both read the fields filled by initArgs.
     */
    private fun initView() {
        initTopBar()
        if (mIsDevNoAdd) {
            initNoDevBindInfoView()
        } else {
            initDeviceInfoView()
        }
    }

    private fun initClicks() {
        initTopBarClicks()
        binding.uidCopy.throttleClicks().onEach {
            copyTextToClipboard(mUid)
            showToast(R.string.add_uid_number_copied_successfully)
        }.launchIn(lifecycleScope)

        // Builds the toast by replacing "UID" in the localized copied-tip with the EID or ICCID
        // label. The EID is copied when the device uses an eSIM with a non-blank EID; otherwise
        // mIccId is copied. If the tip text contains no "UID", nothing is copied and the unchanged
        // tip is shown.
        binding.iccidCopy.throttleClicks().onEach {
            val tip = getString(R.string.add_uid_number_copied_successfully)
            var toastText = tip
            val device = DeviceManagerment.getDevice(mUid)
            if (tip.contains("UID")) {
                if (null != device && null != device.deviceInfo && null != device.deviceInfo.esim_eid && device.deviceInfo.using_card_is_esim
                    && device.deviceInfo.esim_eid.isNotBlank()) {
                    toastText = toastText.replace("UID", getString(R.string.pay_eid), false)
                    copyTextToClipboard(device.deviceInfo?.esim_eid ?: "")
                } else {
                    toastText = toastText.replace("UID", getString(R.string.main_iccid), false)
                    copyTextToClipboard(mIccId)
                }
            }
            showToast(toastText)
        }.launchIn(lifecycleScope)

        // Days left come from the CloudV2 end date, falling back to the Ucloud end date when
        // CloudV2 has none or it has passed, and are empty if neither applies. The plan text reads
        // "<plan>-<ident label>" only when a target product with an ident exists. Confirming posts
        // the migration with the product's currency and ident, using empty strings when they are
        // absent.
        binding.upgradeBtn.throttleClicks().onEach {
            val cloudServiceOfDevice = viewModel.getDeviceService()?.let { deviceService ->
                deviceService.items?.firstOrNull { it.uid == mUid }?.services
            }
            val targetProduct = viewModel.getCurrentMigrateProduct()
            val cloudV1 = cloudServiceOfDevice?.Ucloud
            val cloudV2 = cloudServiceOfDevice?.CloudV2
            val cloudV2ExpireDay = getDaysUntil(cloudV2?.service_end)?.toString()
            val daysExpireDay = cloudV2ExpireDay ?:getDaysUntil(cloudV1?.service_end)?.toString() ?: ""
            val servicePack = if (null == targetProduct || null == targetProduct.service_ident) "" else "${getString(R.string.pay_ai_cloud_plan)}-${getIdentText(targetProduct.service_ident)}"
            val targetPackage = targetProduct?.days?.toString() ?: ""
            DialogUtil.getInstance().showCommTipDialog(this@PayAiCloudMainActivity, null,
                getString(R.string.pay_upgrade_plan, daysExpireDay, servicePack, targetPackage),
                getString(R.string.comm_cancel),
                getString(R.string.comm_ok),
                null
            ) {
                viewModel.postMigrateService(mUid, targetProduct?.currency ?: "", targetProduct?.service_ident ?: "")
            }
        }.launchIn(lifecycleScope)

        // Only asks the view model to toggle; the overlay's visibility itself follows
        // overlayVisibleFlow.
        binding.overlayBlackBg.throttleClicks().onEach {
            viewModel.updateOverlayVisible()
        }.launchIn(lifecycleScope)

    }

    private fun initTopBar() {
        binding.topBar.back.backgroundTintList = ColorStateList.valueOf(resources.getColor(R.color.black_cc, null))
        binding.topBar.content.background = null
        binding.topBar.title.setText(R.string.pay_ai_cloud_plan)
        binding.topBar.title.setTextColor(resources.getColor(R.color.black_cc, null))
        binding.topBar.rightTv.setText(R.string.my_cloud_pay_record)
        binding.topBar.rightTv.setTextColor(resources.getColor(R.color.black_cc, null))
    }

    private fun initTopBarClicks() {
        binding.topBar.back.throttleClicks().onEach {
            finish()
        }.launchIn(lifecycleScope)
        // Opens the payment history filtered to the "cloudstorage" type for the current uid.
        binding.topBar.rightTv.throttleClicks().onEach {
            PayHistoryActivityV2.start(this, mUid, "cloudstorage")
        }.launchIn(lifecycleScope)
    }

    /**
     * With a non-blank uid, it shows the icon, name and uid, hides the ICCID row and underlines
     * the upgrade link; otherwise the whole device block is hidden.
     */
    private fun initDeviceInfoView() {
        if (isSingleDevice()) {
            binding.deviceIc.setImageResource(R.drawable.ic_pay_ai_cloud_camera)
            binding.deviceName.text = mName
            binding.deviceUid.text = "${getString(R.string.setting_uid)}:${mUid}"
            binding.deviceIccid.isVisible = false
            binding.iccidCopy.isVisible = false
            binding.upgradeBtn.paintFlags = binding.upgradeBtn.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        } else {
            binding.deviceInfoContainer.isVisible = false
        }
    }

    private fun isSingleDevice() = mUid.isNotBlank()


    /**
     * Hides the icon, name, tag and status, then moves the uid and ICCID rows to a dp_24 start
     * margin, with dp_8 above the ICCID row. The as? casts leave the layout unchanged if the
     * params are not RelativeLayout params. The second row shows the EID for an eSIM device with a
     * non-blank EID, shows the ICCID otherwise, and is hidden when there is no ICCID.
     */
    private fun initNoDevBindInfoView() {
        binding.deviceIc.isVisible = false
        binding.deviceName.isVisible = false
        binding.payTag.isVisible = false
        binding.payStatus.isVisible = false
        binding.deviceUid.apply {
            layoutParams = (layoutParams as? RelativeLayout.LayoutParams)?.apply {
                setMargins(resources.getDimensionPixelSize(R.dimen.dp_24), 0, 0, 0)
            }
        }

        binding.deviceIccid.apply {
            layoutParams = (layoutParams as? RelativeLayout.LayoutParams)?.apply {
                setMargins(resources.getDimensionPixelSize(R.dimen.dp_24), resources.getDimensionPixelSize(R.dimen.dp_8), 0, 0)
            }
        }

        binding.deviceUid.text = "${getString(R.string.setting_uid)}:${mUid}"
        if (mIccId.isBlank()) {
            binding.deviceIccid.isVisible = false
            binding.iccidCopy.isVisible = false
        } else {
            val device = DeviceManagerment.getDevice(mUid)
            if (null != device && null != device.deviceInfo && device.deviceInfo.using_card_is_esim
                && null != device.deviceInfo.esim_eid && device.deviceInfo.esim_eid.isNotBlank()) {
                binding.deviceIccid.text = "${getString(R.string.pay_eid)}:${device.deviceInfo?.esim_eid}"
            } else {
                binding.deviceIccid.text = "${getString(R.string.main_iccid)}:${mIccId}"
            }
        }
    }


    private fun initViewObserve() {
        viewModel.loadDataFinishFlow.onEach {
            // Emissions of false are ignored; the wait dialog stays up until a true arrives.
            if (it) {
                dismissWaitDialog()
                showAiCloudFragment()
            }
            if (it && isSingleDevice()) {
                showDeviceSubscriptionInfo()
            }
        }.launchIn(lifecycleScope)

        // Confirming the upgrade success dialog reloads the page so the fragment and header show
        // the new plan.
        viewModel.showUpgradeSuccessTipFlow.onEach {
            DialogUtil.getInstance().showCommTipDialog(this@PayAiCloudMainActivity, null,
                getString(R.string.pay_congratulations_upgrade_successful),
                null, getString(R.string.comm_ok), null) {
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
            binding.overlayBlackBg.isVisible = it
        }.launchIn(lifecycleScope)

        // Each card is matched to a device whose non-blank ICCID is contained in the card's ICCID.
        // The three flags are raised across all cards, and each is only ever set to true.
        viewModel.cardServiceFlow.onEach {
            it?.let { cardServicesData ->
                var hasTrial = false // 是否有试用套餐
                var allSoonToExpire = false // 是否有套餐即将到期
                var notAllExpired = false // 是否有套餐已过期
                cardServicesData.items.forEach { cardService ->
                    val device: Device? = DeviceManagerment.DeviceList.firstOrNull { d ->
                        if (d.deviceInfo.iccid.isBlank()) {
                            return@firstOrNull false
                        } else {
                            cardService.iccid.contains(d.deviceInfo.iccid)
                        }
                    }
                    // For eSIM devices with both flags set, the card is looked up in esim_items by
                    // EID. notAllExpired is raised when there is no match, no expired_utc, or
                    // expired_utc (in seconds, so times 1000) is earlier than now.
                    if (null != device && null != device.deviceInfo && device.deviceInfo.using_card_is_esim && device.deviceInfo.is_ubia_esim) {
                        // 自有eSIM类型设备, 根据eid查找esim_items的对应项
                        val match = cardServicesData.esim_items.firstOrNull { esimItem ->
                            esimItem.esim_eid == device.deviceInfo?.esim_eid
                        }
                        if (null != match && match.only_has_trial == true) {
                            hasTrial = true
                        }
                        // 没有对应项, 或者已过期
                        if ((null != match && null != match.expired_utc && (System.currentTimeMillis() <= match.expired_utc * 1000)).not()) {
                            notAllExpired = true
                        }
                    } else {
                        // 是否有试用套餐
                        if (cardService.only_has_trial == true && cardService.is_lifetime_plan == false) {
                            hasTrial = true
                        }
                        // 套餐是否即将到期或已过期
                        val matchDeviceCloudStatus = DeviceManagerment.DeviceList.firstOrNull { d ->
                            d.deviceInfo.iccid.isNotBlank() && cardService.iccid.contains(d.deviceInfo.iccid)
                        }?.deviceInfo?.card_pkg_expire_status
                        if (matchDeviceCloudStatus == "expired") {
                            notAllExpired = true
                        }
                        if (matchDeviceCloudStatus == "soon_to_expire") {
                            allSoonToExpire = true
                        }
                    }
                }

                // Trial outranks expired, which outranks expiring. For example, one expired card
                // plus one trial card gives the trial tip; no flags gives an empty tip and no
                // dialog.
                val showTip = if (hasTrial) {
                    getString(R.string.pay_device_trial_data_plan_expire_tip)
                } else if (notAllExpired) {
                    getString(R.string.pay_device_data_plan_exhausted_tip)
                } else if (allSoonToExpire) {
                    getString(R.string.pay_device_data_plan_expiring_tip)
                } else {
                    ""
                }

                if (showTip.isNotBlank()) {
                    // 显示流量套餐相关弹窗
                    PayTrackUtil.trackPayActionClickTrafficPromptShow()
                    // Cancel only tracks the choice. Confirm tracks it, opens the data plan route
                    // with PAY_TYPE 1 and records the entry source.
                    DialogUtil.getInstance().showCommTipDialog(this, R.drawable.comm_ic_warning,
                        getString(R.string.player_ptz_ai_track_dialog_title),
                        showTip,
                        getString(R.string.comm_continue),
                        getString(R.string.pay_activate),
                        {
                            // 点击取消
                            PayTrackUtil.trackPayActionClickTrafficPromptCancel()
                        },
                        {
                            // 点击立即开通
                            PayTrackUtil.trackPayActionClickTrafficPromptConfirm()
                            ARouter.getInstance().build("/pay/main/data_plan")
                                .withInt("PAY_TYPE", 1)
                                .navigation()
                            PayTrackUtil.trackPayEntryClick(
                                "traffic",
                                "cloud_success_traffic_prompt",
                                "cloud_success_traffic_prompt",
                                "cloud_success_traffic_prompt",
                            )
                        }
                    )
                }
            }
        }.launchIn(lifecycleScope)

        // The emitted value is the target product. The button is hidden when there is no service
        // data, no item for this uid, no product, or the product's ident equals the active CloudV2
        // ident. It is shown only when some non-trial service is active and no auto subscription
        // is activated.
        viewModel.showUpgradeBtnFlow.onEach {
            viewModel.getDeviceService()?.let { deviceService ->
                deviceService.items?.firstOrNull { it.uid == mUid }?.let { device ->
                    if (null != it) {
                        if (it.service_ident == device.services.CloudV2.service_ident && device.services.CloudV2.status == 1) {
                            binding.upgradeBtn.isVisible = false
                        } else if (hasNoTrialService(device) && (isServiceBeenSubscribed(device).not())) {
                            // 有已开通的非试用服务, 并且没有订阅中的套餐
                            binding.upgradeBtn.isVisible = true
                        } else {
                            binding.upgradeBtn.isVisible = false
                        }
                    } else {
                        binding.upgradeBtn.isVisible = false
                    }
                } ?: kotlin.run {
                    binding.upgradeBtn.isVisible = false
                }
            } ?: kotlin.run {
                binding.upgradeBtn.isVisible = false
            }
        }.launchIn(lifecycleScope)

        // Only hides the button; a false value leaves whatever showUpgradeBtnFlow set.
        viewModel.isNoProductFlow.onEach {
            if (it) binding.upgradeBtn.isVisible = false
        }.launchIn(lifecycleScope)
    }

    // 是否有已开通的非试用服务
    private fun hasNoTrialService(device: UbiaApiType_DeviceService): Boolean {
        // True when at least one of Ucloud and CloudV2 has status 1 with a package other than
        // "Trial". For example, Ucloud active on "Trial" with CloudV2 inactive gives false.
        return !((device.services.Ucloud.status != 1 || device.services.Ucloud.service_package == "Trial") &&
                (device.services.CloudV2.status != 1 || device.services.CloudV2.service_package == "Trial"))
    }

    /**
     * True if either the V2 or the V1 service has an activated auto subscription.
     */
    private fun isServiceBeenSubscribed(device: UbiaApiType_DeviceService): Boolean {
        return isV2ServiceBeenSubscribed(device) || isV1ServiceBeenSubscribed(device)
    }

    /**
     * Requires the first auto_subscribe entry to be in the "3_activated" state and the service
     * status to be 1; a null device or service gives false.
     */
    private fun isV2ServiceBeenSubscribed(device: UbiaApiType_DeviceService?): Boolean {
        return device?.services?.CloudV2?.let {
            ((it.auto_subscribe?.isNotEmpty() == true && it.auto_subscribe.firstOrNull()?.state == "3_activated")
                    && (it.status == 1))
        } ?: false
    }

    /**
     * Same test as V2, but also requires has_migrated to be exactly false, so a null has_migrated
     * gives false.
     */
    private fun isV1ServiceBeenSubscribed(device: UbiaApiType_DeviceService?): Boolean {
        return device?.services?.Ucloud?.let {
            ((it.auto_subscribe?.isNotEmpty() == true && it.auto_subscribe.firstOrNull()?.state == "3_activated")
                    && (it.status == 1)) && (it.has_migrated == false)
        } ?: false
    }

    /**
     * Returns without changing anything until service data exists. The first call builds the
     * fragment with JSON arguments, leaving out migrateProducts when it is null, and replaces the
     * container. Later calls only show the cached fragment, so its arguments stay as first built
     * unless refreshPage has cleared the field.
     */
    private fun showAiCloudFragment() {
        val dataService = viewModel.getDeviceService() ?: return
        val fragmentManager = supportFragmentManager
        val ft = fragmentManager.beginTransaction()
        if (null == aiCloudFragment) {
            aiCloudFragment = PayAiCloudFragment().apply {
                // 传递参数给Fragment
                arguments = Bundle().apply {
                    putString("uid", mUid)
                    putString("iccid", mIccId)
                    putString("name", mName)
                    putString("dataService", GsonUtils.toJson(dataService))
                    putString("ident", mInitCloudIdent)
                    val migrateProducts = this@PayAiCloudMainActivity.viewModel.getMigrateProducts()
                    if (null != migrateProducts) {
                        putString("migrateProducts", GsonUtils.toJson(migrateProducts))
                    }
                }
            }
            ft.replace(R.id.fragment_container, aiCloudFragment!!)
        } else {
            ft.show(aiCloudFragment!!)
        }
        ft.commit()
    }

    /**
     * On Android 13 and above, the old clip is cleared before the new one is set. Any exception,
     * including a null clipboard hitting !!, is printed and swallowed, so the caller's toast still
     * shows.
     */
    private fun copyTextToClipboard(text: String) {
        try {
            val clipboard = application.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { //android 13
                clipboard!!.clearPrimaryClip()
            }
            val clip = ClipData.newPlainText("Copied Text", text)
            clipboard!!.setPrimaryClip(clip)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Parses a yyyy-MM-dd date and counts whole days from today. An end date five days ahead gives
     * 5, today gives 0, and any past date or empty input gives null, which lets the caller fall
     * back to the other service.
     */
    private fun getDaysUntil(d: String?): Long? {
        if (StringUtils.isEmpty(d)) return null
        val inputPattern = "yyyy-MM-dd"
        val inputFormatter = DateTimeFormatter.ofPattern(inputPattern)
        val specifiedDate = LocalDate.parse(d, inputFormatter)
        val currentDate = LocalDate.now()
        val difference = ChronoUnit.DAYS.between(currentDate, specifiedDate)
        return if (difference >= 0) difference else null // 如果结果是负数，返回null
    }

    // ident文本
    private fun getIdentText(ident: String): String {
        // An unknown ident maps to an empty label, so the plan text ends in a bare hyphen.
        return when (ident) {
            "Lite" -> application.getString(R.string.pay_lite)
            "Basic" -> application.getString(R.string.pay_basic)
            "Premium" -> application.getString(R.string.pay_premium)
            "Standard" -> application.getString(R.string.pay_standard)
            else -> ""
        }
    }

    /**
     * Reloads only the service data, not the device info. Dropping the cached fragment makes the
     * next loadDataFinishFlow true build a new one, and the wait dialog is dismissed by that same
     * emission.
     */
    private fun refreshPage() {
        showWaitDialog()
        isNeedToRefresh = false
        aiCloudFragment = null
        viewModel.loadDeviceService()
    }

    /**
     * PayUtilsV2.isShowV1Cloud chooses which service is described. An ident outside the four known
     * ones hides the tag and aligns the status text to the device name; otherwise the status text
     * is placed after the tag.
     */
    private fun showDeviceSubscriptionInfo() {
        if (mIsDevNoAdd) return
        binding.payStatus.setTextColor(getColor(R.color.black_cc))
        viewModel.getDeviceService()?.let { deviceService ->
            deviceService.items?.firstOrNull { it.uid == mUid }?.let { device ->
                val showV1Cloud = PayUtilsV2.isShowV1Cloud(device.services.Ucloud, device.services.CloudV2)
                val cloudService = if (showV1Cloud) {
                    device.services.Ucloud
                } else {
                    device.services.CloudV2
                }
                val payType = when (cloudService.service_ident) {
                    "Lite" -> PayTagType.Lite
                    "Basic" -> PayTagType.Basic
                    "Premium" -> PayTagType.Premium
                    "Standard" -> PayTagType.Standard
                    else -> PayTagType.None
                }
                binding.payTag.setPayType(payType, cloudService.status == 2)
                if (payType == PayTagType.None) {
                    binding.payTag.isVisible = false
                    (binding.payStatus.layoutParams as? RelativeLayout.LayoutParams)?.apply {
                        addRule(RelativeLayout.ALIGN_START, R.id.device_name)
                        removeRule(RelativeLayout.END_OF)
                    }
                } else {
                    binding.payTag.isVisible = true
                    (binding.payStatus.layoutParams as? RelativeLayout.LayoutParams)?.apply {
                        removeRule(RelativeLayout.ALIGN_START)
                        addRule(RelativeLayout.END_OF, R.id.pay_tag)
                    }
                }

                // An activated auto subscription with status 1 wins first. After that, status 0
                // reads "not activated", 2 reads "deactivated", and 1 shows the start-end dates,
                // with the expiry label added only for V1. Any other status gives empty text.
                val subscriptionStatus =
                    if (cloudService.auto_subscribe?.isNotEmpty() == true &&
                        cloudService.auto_subscribe.getOrNull(0)?.state == "3_activated" &&
                        cloudService.status == 1
                    ) {
                        getString(R.string.comm_device_subscription_in_progress)
                    } else if (cloudService.status == 0) {
                        getString(R.string.setting_not_activated)
                    } else if (cloudService.status == 2) {
                        getString(R.string.pay_deactived)
                    } else if (cloudService.status == 1) {
                        "${if (showV1Cloud) getString(R.string.main_share_expire_time_a) else ""}${cloudService.service_start}-${cloudService.service_end}"
                    } else {
                        ""
                    }
                binding.payStatus.text = subscriptionStatus
            }
        }
    }
}
