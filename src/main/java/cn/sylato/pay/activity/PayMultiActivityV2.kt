/*
 * Runs the multi-device purchase screen for an AI cloud plan, sold either as a subscription or as
 * a single purchase. On creation it copies the chosen product, device services and migration data
 * from the shared PayConfig into the view model, then builds the views, subscribes to the view
 * model's flows and wires the clicks before asking the view model to load data. From then on the
 * view model pushes state through flows, which this class renders, and user actions call
 * view-model methods. The pay button checks the price, the agreements and the device selection,
 * then asks for an order; the order reply opens a sheet of payment channels. A failed subscription
 * web payment comes back through onActivityResult, where the user can cancel the order and switch
 * to a single purchase.
 */
package cn.sylato.pay.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.sylato.activity.BaseMvvmActivity
import cn.sylato.mv.data.busevent.ConstantsEvent
import cn.sylato.mv.utils.UbiaAppUtils
import cn.sylato.mvvm.bus.RxBus
import cn.sylato.pay.R
import cn.sylato.pay.adapter.CouponBoundDeviceAdapter
import cn.sylato.pay.adapter.PayMultiAddOnAdapter
import cn.sylato.pay.adapter.PayMultiInSubscriptionAdapter
import cn.sylato.pay.data.PayConfig
import cn.sylato.pay.data.PayCouponChangeEvent
import cn.sylato.pay.data.PayMultiServiceItem
import cn.sylato.pay.data.PayRestoreSinglePurchaseEvent
import cn.sylato.pay.data.PaySubscriptionOrderFailureEvent
import cn.sylato.pay.databinding.ActivityPayMultiV2Binding
import cn.sylato.pay.utils.PayTrackUtil
import cn.sylato.pay.utils.PayUtilsV2
import cn.sylato.pay.utils.aliPayTask
import cn.sylato.pay.utils.WxModule
import cn.sylato.pay.viewmodel.PayMultiViewModelV2
import cn.sylato.util.ActivityHelper
import cn.sylato.util.UbiaUtil
import cn.sylato.util.setViewHeight
import cn.sylato.util.throttleClicks
import cn.sylato.widget.CommToastUtil

import com.alibaba.android.arouter.launcher.ARouter
import com.cysatec.manager.DeviceManagerment
import com.cysatec.widget.DialogUtil
import com.blankj.utilcode.util.LogUtils
import com.http.ServerApiClient
import com.service.pay.alipay.AliPay
import com.sylato.serverapi.type.UbiaApiType_CancelOrderRequest
import com.sylato.serverapi.type.UbiaApiType_CreateOrderV2ReplyData
import com.sylato.serverapi.type.UbiaApiType_DeviceFirstCharge
import com.sylato.serverapi.type.UbiaApiType_GetFirstChargeReplyData
import com.sylato.serverapi.type.UbiaApiType_OrderCouponSelection

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * The view model holds the purchase state: the selected devices, prices, coupons and the chosen
 * pay channel. This class renders that state and forwards clicks, and it keeps only the open
 * dialogs and the pending web-payment order id.
 */
class PayMultiActivityV2 : BaseMvvmActivity<ActivityPayMultiV2Binding, PayMultiViewModelV2>() {

    /**
     * Log tag, used when the web payment URL is opened to log the order id.
     */
    internal val TAG: String = "PayMultiActivityV2"
    /**
     * Kept so that a second limit tip first dismisses the one already on screen instead of
     * stacking dialogs.
     */
    private var tapsDialog: Dialog? = null
    /**
     * The payment-channel sheet. A new order reply dismisses any earlier sheet before it creates a
     * new one, and the confirm button dismisses it after it starts a payment.
     */
    private var payServerDialog: Dialog? = null
    /**
     * The single-purchase conversion summary. It is replaced and dismissed the same way as
     * payServerDialog, so only one can be held at a time.
     */
    private var singlePurchaseDialog: Dialog? = null

    /**
     * Created on first use. The getter is exposed to the JVM under the name lazyHelper. Its only
     * use here is reading the "CN_PAY" configuration when the payment sheet decides whether to
     * offer the WeChat channel.
     */
    @get:JvmName("lazyHelper")
    private val helper: ActivityHelper by lazy {
        ActivityHelper(this@PayMultiActivityV2)
    }
    /**
     * Order id of a subscription paid through the web page. It stays empty for single purchases,
     * so the failure handling in onActivityResult runs only for subscriptions. It is reset once
     * that handling has started.
     */
    private var webPayId = ""

    override fun initContentView(savedInstanceState: Bundle?): Int =
        R.layout.activity_pay_multi_v2

    override fun initVariableId(): Int = 1

    /**
     * Adapter for devices that can be added to the order. A tap toggles the device. In
     * subscription mode, a tap on a device whose v1 service is already subscribed toggles the
     * whole group of such devices owned by this account, after a confirmation.
     */
    private val addOnDevicesAdapter by lazy {
        PayMultiAddOnAdapter(
            onClick = { item ->
                if (viewModel.isSubscription) {
                    if (viewModel.isV1ServiceBeenSubscribed(item.deviceService)) {
                        // This is a device with an old v1 service that has been subscribed.
                        val needUpgradeUids = mutableListOf<String>()
                        // The inner item shadows the tapped one. Every service item with a
                        // subscribed v1 service is scanned, and its uid is kept only if the local
                        // device is found and its owner flag equals 1. Example: with three items,
                        // two of them v1-subscribed and only one of those owned, the list holds
                        // one uid.
                        viewModel.dataService?.items?.forEach { item ->
                            if (viewModel.isV1ServiceBeenSubscribed(item)) {
                                val device = DeviceManagerment.getDevice(item.uid)

                                if (device != null) {
                                    if (device.deviceInfo?.owner == 1) {
                                        needUpgradeUids.add(item.uid)
                                    }
                                }
                            }
                        }

                        // Selecting asks for confirmation, showing the service ident and the
                        // nicknames of the grouped devices. Deselecting applies at once. Inside
                        // the dialog callback, item.isSelect is read again when OK is pressed, not
                        // when the dialog opens.
                        if (!item.isSelect) {
                            // choose
                            var usefulTitle = StringBuilder()
                            usefulTitle.append(item.deviceService.services.Ucloud.service_ident)
                            usefulTitle.append("\n")
                            usefulTitle.append("${getString(R.string.comm_device)}:\n")
                            needUpgradeUids.forEach { uid ->
                                val device = DeviceManagerment.getDevice(uid)
                                // A device that is missing locally or has no nickname still adds a
                                // line, but the line is empty.
                                val deviceName = device?.deviceInfo?.nickName ?: ""
                                usefulTitle.append("${deviceName}\n")
                            }
                            // 确认升级到V2的设备列表
                            DialogUtil.getInstance().showCommTipDialog(
                                this@PayMultiActivityV2,
                                getString(R.string.pay_upgrade_order),
                                usefulTitle.toString(),
                                getString(R.string.comm_cancel),
                                getString(R.string.comm_ok),
                                null
                            ) {
                                // If the dialog is cancelled, nothing changes in the view model.
                                viewModel.onChooseMultiDevice(needUpgradeUids, !item.isSelect)
                            }
                        } else {
                            viewModel.onChooseMultiDevice(needUpgradeUids, !item.isSelect)
                        }

                    } else {
                        // Devices without a subscribed v1 service are toggled one at a time, and
                        // so is every device in single-purchase mode.
                        viewModel.onChooseDevice(item, !item.isSelect)
                    }
                } else {
                    viewModel.onChooseDevice(item, !item.isSelect)
                }
            },
            onCopyClick = {
                copyTextToClipboard(it)
                showToast(R.string.add_uid_number_copied_successfully)
            },
            onClickFreeTrial = {
                viewModel.freeTrial(it)
            },
            onUpgradeService = { item ->
                val service = item.migrateProduct
                val cloudV1 = item.deviceService.services.Ucloud
                val cloudV2 = item.deviceService.services.CloudV2
                // 服务转换提示

                // 剩余天数
                val endDay = getDaysUntil(cloudV2?.service_end)?.toString()
                    ?: getDaysUntil(cloudV1?.service_end)?.toString() ?: ""
                // 转换后的方案
                val toUpgradeService = service?.service_ident?.let {
                    "${getString(R.string.pay_ai_cloud_plan)}-${viewModel.getIdentText(it)}"
                } ?: ""
                val toUpgradeDays = service?.days?.toString() ?: ""
                DialogUtil.getInstance().showCommTipDialog(
                    this@PayMultiActivityV2,
                    null,
                    getString(
                        R.string.pay_upgrade_plan,
                        endDay,
                        toUpgradeService,
                        toUpgradeDays
                    ),
                    getString(R.string.comm_cancel),
                    getString(R.string.comm_ok),
                    null
                ) {
                    // The dialog text holds the days left, the target plan name and the days
                    // granted after conversion. The days left come from the CloudV2 end date, then
                    // from the v1 end date, then fall back to blank, because getDaysUntil gives
                    // null for past or unparseable dates. Example: CloudV2 ended yesterday and v1
                    // ends in 10 days, so the text uses 10. The upgrade runs only on OK, but the
                    // tracking event below fires as soon as the dialog is shown.
                    viewModel.upgradeService(item)
                }
                PayTrackUtil.trackPayActionClickConvertDetailShow()
            },
        )
    }

    /**
     * Adapter for devices that already have a subscription. Copying a uid puts it on the clipboard
     * and shows a toast. A level-upgrade tap opens the tier chooser for that device.
     */
    private val devicesInSubscriptionAdapter by lazy {
        PayMultiInSubscriptionAdapter(
            onCopyClick = {
                copyTextToClipboard(it)
                showToast(R.string.add_uid_number_copied_successfully)
            },
            onUpgradeLevel = {
                showDeviceUpdateDialog(it)
            }
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // initArgs must run first. initView reads viewModel.ident, days and isSubscription, and
        // initArgs fills them from the intent and PayConfig.
        initArgs()
        initView()
        initViewObserve()
        initClicks()
        // Data is requested last, after the observers and clicks are attached, so the first
        // results find collectors already running.
        viewModel.loadData()
    }

    /**
     * Coupons are fetched again on every resume, so coupons bound or used on another screen appear
     * when the user returns here.
     */
    override fun onResume() {
        super.onResume()
        // 更新最新的coupon数据
        viewModel.refreshDevicesCoupons()
    }

    /**
     * Adds two bus subscriptions on the main thread. The first listens for integer event codes,
     * the second for coupon changes.
     */
    override fun registerRxBus() {
        super.registerRxBus()
        addSubscribe(
            RxBus.getDefault()
                .toObservable(Int::class.javaObjectType)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // Only the pay-success code closes this screen. Every other integer event on
                    // the bus is ignored here.
                    if (it == ConstantsEvent.LIVECLOUDLIST_REFRESH_EVENT_PAY_SUCCESS) {
                        finish()
                    }
                }
        )
        addSubscribe(
            RxBus.getDefault()
                .toObservable(PayCouponChangeEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // Coupon changes that arrive while the screen is not active are dropped. The
                    // refresh in onResume picks them up when the screen returns.
                    if (!this.isOnActive) return@subscribe

                    viewModel.refreshDevicesCoupons()
                }
        )
    }

    /**
     * Failures are printed and swallowed. The callers show the "copied" toast regardless of
     * whether the copy succeeded.
     */
    private fun copyTextToClipboard(text: String) {
        try {
            val clipboardManager =
                application.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // API level 33 and above: the current clip is cleared first, then replaced.
            if (Build.VERSION.SDK_INT >= 33) {
                clipboardManager.clearPrimaryClip()
            }
            clipboardManager.setPrimaryClip(ClipData.newPlainText("Copied Text", text))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // 距离 yyyy-MM-dd 日期的剩余天数，已过期或无法解析时返回 null
    private fun getDaysUntil(date: String?): Long? {
        if (date == null || date.isBlank()) {
            return null
        }
        return try {
            // The pattern is strict, so a value with a time part or another layout throws and
            // returns null.
            val endDate = LocalDate.parse(date, DateTimeFormatter.ofPattern("yyyy-MM-dd"))
            // Whole days between today and the end date. Example: an end date three days ahead
            // gives 3, today gives 0 and is kept, yesterday gives -1 and becomes null.
            val days = ChronoUnit.DAYS.between(LocalDate.now(), endDate)
            if (days >= 0L) days else null
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Reads the launch arguments and the PayConfig snapshot into the view model. A missing uid or
     * ident becomes an empty string. Without a selected product, days falls back to 30 and
     * isSubscription to true.
     */
    private fun initArgs() {
        viewModel.initUid = intent.getStringExtra("uid") ?: ""
        viewModel.ident = intent.getStringExtra("ident") ?: ""
        viewModel.dataService = PayConfig.get().sdata
        viewModel.purchasableData = PayConfig.get().productPurchasableData
        viewModel.initAiCloudProductItem = PayConfig.get().currentSelectProduct
        viewModel.migrateProducts = PayConfig.get().migrateProducts
        viewModel.orderSubscription = PayConfig.get().orderSubscription
        viewModel.days = viewModel.initAiCloudProductItem?.days ?: 30
        viewModel.isSubscription =
            viewModel.initAiCloudProductItem?.productDetail?.is_subscription ?: true
    }

    private fun initClicks() {
        // Each control's clicks pass through throttleClicks and are collected in lifecycleScope,
        // so repeated taps are thinned out and collection stops with the activity's lifecycle.
        binding.icAgreement.throttleClicks().onEach {
            viewModel.onAgreementSelectClick()
        }.launchIn(lifecycleScope)

        binding.icAiAgreement.throttleClicks().onEach {
            viewModel.onAiAgreementSelectClick()
        }.launchIn(lifecycleScope)

        binding.activate.throttleClicks().onEach {
            // A total of zero ends the tap with no message. This matches the unusable button
            // background set from totalPriceFlow.
            if (viewModel.totalPrice.first.toDouble() == 0.0) {
                return@onEach
            }
            // The gates run in order: the main agreement, then the AI agreement but only while its
            // container is visible, then device selection. Each refusal logs its own blocked
            // reason before a toast is shown.
            if (viewModel.agreementSelect) {
                if (!viewModel.aiAgreementSelect) {
                    if (binding.aiAgreementContainer.isVisible) {
                        //show aiAgreement warning
                        PayTrackUtil.trackPayActionClickPayBlocked("agreement_not_checked")
                        CommToastUtil.showToast(
                            this@PayMultiActivityV2,
                            getString(R.string.register_protocol_tip),
                            Toast.LENGTH_SHORT
                        )
                        return@onEach
                    }
                }
                //下单
                if (!viewModel.hasChooseDevicesToBuy()) {
                    PayTrackUtil.trackPayActionClickPayBlocked("device_not_selected")
                    CommToastUtil.showToast(
                        this,
                        getString(R.string.pay_please_selected_device),
                        Toast.LENGTH_SHORT
                    )
                } else {
                    // Subscriptions create the order at once. A single purchase whose first-charge
                    // data lists migrate products first shows the conversion summary, and that
                    // dialog's activate button creates the order.
                    if (viewModel.isSubscription) {
                        viewModel.getCreateOrder()
                    } else {
                        val firstCharge = viewModel.firstCharge
                        if (firstCharge != null && !firstCharge.migrate_products.isNullOrEmpty()) {
                            // 需要弹一个弹窗
                            showSinglePurchaseUpgradeDialog(firstCharge)
                        } else {
                            viewModel.getCreateOrder()
                        }
                    }
                    // The detail overlay is hidden once all gates pass, whichever order path was
                    // taken.
                    binding.overlayProductDetailContainer.visibility = View.GONE
                }
            } else {
                PayTrackUtil.trackPayActionClickPayBlocked("agreement_not_checked")
                CommToastUtil.showToast(
                    this@PayMultiActivityV2,
                    getString(R.string.register_protocol_tip),
                    Toast.LENGTH_SHORT
                )
            }
        }.launchIn(lifecycleScope)

        binding.payDetail.throttleClicks().onEach {
            binding.overlayProductDetailContainer.apply {
                // The overlay toggles between shown and gone. An INVISIBLE overlay is treated like
                // GONE and becomes visible.
                visibility = when (visibility) {
                    View.VISIBLE -> View.GONE
                    View.GONE -> View.VISIBLE
                    else -> View.VISIBLE
                }
            }
        }.launchIn(lifecycleScope)

        binding.deleteDetail.throttleClicks().onEach {
            // The view model clears its detail data, then the overlay is hidden.
            viewModel.clearProductDetail()
            binding.overlayProductDetailContainer.visibility = View.GONE
        }.launchIn(lifecycleScope)

        binding.overlayBlackBg.throttleClicks().onEach {
            binding.overlayProductDetailContainer.visibility = View.GONE
        }.launchIn(lifecycleScope)


        binding.productDetailCouponContainer.throttleClicks().onEach {
            // The coupon chooser opens only when the chosen devices have usable coupons. Otherwise
            // the tap does nothing.
            if (viewModel.currentChooseDeviceUsableCoupon.isNotEmpty()) {
                // 弹出弹窗
                showCouponDialog()
            }
        }.launchIn(lifecycleScope)

        binding.ivQuestion.throttleClicks().onEach {
            // The top question icon and the subscribed-devices question icon show the same price
            // and currency explanation.
            DialogUtil.getInstance().showCommTipDialog(
                this@PayMultiActivityV2,
                getString(R.string.pay_the_price_and_currency_currently_displayed),
                getString(R.string.comm_ok),
                null
            )
        }.launchIn(lifecycleScope)

        binding.ivSubscribeQuestion.throttleClicks().onEach {
            DialogUtil.getInstance().showCommTipDialog(
                this@PayMultiActivityV2,
                getString(R.string.pay_the_price_and_currency_currently_displayed),
                getString(R.string.comm_ok),
                null
            )
        }.launchIn(lifecycleScope)
    }

    /**
     * Edits a copy of the current coupon-to-device pairs in a bottom sheet. Each change asks the
     * view model for a discount preview. Only Apply passes the edited list back, so closing the
     * sheet any other way leaves the view model's selection as it was.
     */
    private fun showCouponDialog() {
        val couponDialog = Dialog(this, R.style.ListDialogTransparentTheme)
        val view =
            LayoutInflater.from(this@PayMultiActivityV2).inflate(R.layout.pay_layout_coupon_dialog, null)

        // Works on a copy, so edits before Apply do not touch viewModel.currentCouponList.
        val coupons = arrayListOf<UbiaApiType_OrderCouponSelection>()
        coupons.addAll(viewModel.currentCouponList)
        val productPurchasableDeviceList = viewModel.currentChooseDeviceUsableCoupon

        val preSelectDeviceId = viewModel.currentChooseDevice

        // 使用 RecyclerView 展示优惠券列表
        val rvCoupons = view.findViewById<RecyclerView>(R.id.rv_coupons)
        val tvTotalDiscount = view.findViewById<TextView>(R.id.tv_total_discount)
        val applyBtn = view.findViewById<TextView>(R.id.apply_btn)
        val closeBtn = view.findViewById<View>(R.id.coupon_dialog_close)

        // 监听优惠预览金额，弹窗关闭时取消
        val collectJob =
            viewModel.couponDiscountPreviewFlow.onEach(couponDiscountPreviewCollector(tvTotalDiscount))
                .launchIn(lifecycleScope)

        // The first discount shown comes from the last first-charge reply, before any preview
        // arrives. A missing or non-numeric amount shows as 0.0.
        val couponDiscount =
            viewModel.firstCharge?.coupon_discount_amount?.toDoubleOrNull() ?: 0.0
        tvTotalDiscount.text = "$couponDiscount ${viewModel.firstCharge?.currency ?: ""}"

        // 设置RecyclerView
        rvCoupons.adapter = CouponBoundDeviceAdapter(
            productPurchasableDeviceList,
            preSelectDeviceId,
            coupons
        ) { couponId, newDeviceId ->
            // 更新优惠券的选中设备
            // 1. Remove any existing selection for this coupon
            coupons.removeAll { it.coupon_id == couponId }

            // 2. Only add new selection if newDeviceId is valid
            if (!newDeviceId.isNullOrEmpty()) {
                // 3. Remove any existing selection for this device from other coupons
                coupons.removeAll { it.device_id == newDeviceId }

                // 4. Add the new selection
                val selection = UbiaApiType_OrderCouponSelection().apply {
                    coupon_id = couponId
                    device_id = newDeviceId
                }
                // Each coupon ends up on at most one device, and each device holds at most one
                // coupon. Example: with {A→d1, B→d2}, moving A to d2 removes A, then removes B
                // because it held d2, and adds A→d2. An empty device id only unbinds the coupon.
                coupons.add(selection)
            }

            // The preview result reaches tvTotalDiscount through collectJob. Every row is redrawn
            // because one change can also clear another row's pairing.
            viewModel.getPreviewCouponDiscount(coupons)
            rvCoupons.adapter?.notifyDataSetChanged()
        }

        // 关闭按钮点击事件
        closeBtn.setOnClickListener {
            // Closing discards the edits made in this sheet.
            couponDialog.dismiss()
        }

        applyBtn.setOnClickListener {
            // Hands the edited pairs to the view model, then closes the sheet.
            viewModel.applyCouponChanges(coupons)
            couponDialog.dismiss()
        }

        couponDialog.setContentView(view)
        couponDialog.window?.run {
            setGravity(Gravity.BOTTOM)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }

        // Any kind of dismissal stops the preview collector, so later previews do not write into a
        // dialog that is gone.
        couponDialog.setOnDismissListener {
            collectJob.cancel()
        }
        couponDialog.show()
    }


    private fun initProductInfo() {
        // Fills the header from ident and days. Days equal to 360 selects the yearly wording; any
        // other value selects the monthly or 30-day wording. Other views later copy these texts,
        // so this must run before them.
        val levelText = viewModel.getIdentText(viewModel.ident)
        binding.productInfoName.text =
            this.getString(R.string.pay_ai_cloud_plan) + " — " + levelText
        if (viewModel.isSubscription) {
            binding.productInfoDays.text = if (viewModel.days == 360) {
                this.getString(R.string.pay_consecutive_yearly)
            } else {
                this.getString(R.string.pay_consecutive_monthly)
            }
        } else {
            binding.productInfoDays.text = if (viewModel.days == 360) {
                this.getString(R.string.pay_one_year)
            } else {
                this.getString(R.string.pay_30_days)
            }
        }

        val product = viewModel.initAiCloudProductItem?.productDetail
        // Price shown as "amount currency" from the selected product's details.
        binding.productPrice.text = "${product?.amount} ${product?.currency}"
    }

    private fun initAddOnDevices() {
        binding.addOnDevicesList.run {
            // Vertical list for the add-on devices adapter.
            this.adapter = addOnDevicesAdapter
            layoutManager =
                LinearLayoutManager(this@PayMultiActivityV2, LinearLayoutManager.VERTICAL, false)
        }
    }

    private fun initDevicesInSubscription() {
        binding.devicesInSubscriptionList.run {
            // Vertical list for the devices that already have a subscription.
            this.adapter = devicesInSubscriptionAdapter
            layoutManager =
                LinearLayoutManager(this@PayMultiActivityV2, LinearLayoutManager.VERTICAL, false)
        }
    }

    /**
     * Builds the agreement sentence from five localized pieces. The privacy, terms and renewal
     * pieces each carry a ClickableSpan that opens its page, drawn underlined in orange.
     */
    private fun initProtocolText() {
        val agreement1 = SpannableString(getString(R.string.pay_subscription_before))
        val agreement2 = SpannableString(getString(R.string.pay_agree_privacy))
        val agreement3 = SpannableString(getString(R.string.pay_agree_protocol))
        val agreement4 = SpannableString(getString(R.string.comm_protocol_and))
        val agreement5 = SpannableString(getString(R.string.pay_agree_renewal))

        agreement2.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                showPrivacy()
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = resources.getColor(R.color.orange_ef9534)
                ds.isUnderlineText = true
            }

        }, 0, agreement2.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        agreement3.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                showTermService()
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = resources.getColor(R.color.orange_ef9534)
                ds.isUnderlineText = true
            }

        }, 0, agreement3.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        agreement5.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                showRenewalAgreement()
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = resources.getColor(R.color.orange_ef9534)
                ds.isUnderlineText = true
            }

        }, 0, agreement5.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // Pieces are joined with spaces and a comma. Each span covers its whole piece, so only the
        // link words react to taps.
        val content = SpannableStringBuilder().run {
            append(agreement1)
                .append(" ")
                .append(agreement2)
                .append(" , ")
                .append(agreement3)
                .append(" ")
                .append(agreement4)
                .append(" ")
                .append(agreement5)
        }

        val contentSpanned = SpannedString(content)

        // Without LinkMovementMethod the ClickableSpans would not receive taps.
        binding.contentAgreement.movementMethod = LinkMovementMethod.getInstance()
        binding.contentAgreement.text = contentSpanned

        val locale = Locale.getDefault()
        val isRTL = TextUtils.getLayoutDirectionFromLocale(locale) == View.LAYOUT_DIRECTION_RTL
        // Alignment follows the default locale's direction, not the view's own layout direction.
        binding.contentAgreement.gravity = if (isRTL) {
            Gravity.RIGHT
        } else {
            Gravity.LEFT
        }
    }

    private fun initAiProtocolText() {
        // The AI agreement appears only for the exact idents "Standard" and "Premium", compared
        // case-sensitively. When it is hidden, the pay gate skips the AI agreement check.
        binding.aiAgreementContainer.visibility =
            if (listOf("Standard", "Premium").contains(viewModel.ident)) {
                View.VISIBLE
            } else {
                View.GONE
            }
        binding.aiContentAgreement.text =
            getString(R.string.cloud_i_agree_to_share_my_device_data)
    }

    private fun initView() {
        initTopBar()
        initProductInfo()
        initAddOnDevices()
        initDevicesInSubscription()
        initProtocolText()
        initAiProtocolText()

        // Adds a ">" after the "see details" text.
        binding.payDetail.text = getString(R.string.comm_see_details) + ">"

        // Subscriptions label the price as the first charge. Single purchases label it as the
        // total.
        binding.payPrev.text = if (viewModel.isSubscription) {
            getString(R.string.pay_first_charge) + ":"
        } else {
            getString(R.string.pay_total)
        }
    }

    private fun initViewObserve() {
        // Each flow below is collected in lifecycleScope and updates views directly.
        viewModel.agreementSelectFlow.onEach { select ->
            binding.icAgreement.setImageResource(
                if (select) {
                    R.drawable.icon_selected_ai_cloud
                } else {
                    R.drawable.comm_bg_cb
                }
            )
            // Tracking runs on each emission of the flow, not only on user taps.
            PayTrackUtil.trackPayActionClickAgreementToggle(select)
        }.launchIn(lifecycleScope)


        viewModel.aiAgreementSelectFlow.onEach { select ->
            binding.icAiAgreement.setImageResource(
                if (select) {
                    R.drawable.icon_selected_ai_cloud
                } else {
                    R.drawable.comm_bg_cb
                }
            )
            PayTrackUtil.trackPayActionClickAiAgreementToggle(select)
        }.launchIn(lifecycleScope)

        viewModel.addOnDevicesFlow.onEach { devices ->
            if (devices.isNotEmpty()) {
                // An empty list leaves the adapter's old items in place but hides the list and its
                // tips.
                addOnDevicesAdapter.setItems(devices)
                addOnDevicesAdapter.notifyDataSetChanged()
            }
            binding.addOnDevicesTips.isVisible = devices.isNotEmpty()
            binding.addOnDevicesList.isVisible = devices.isNotEmpty()
        }.launchIn(lifecycleScope)

        viewModel.devicesInSubscriptionFlow.onEach { devicesInSubscription ->
            if (devicesInSubscription.isNotEmpty()) {
                devicesInSubscriptionAdapter.setItems(devicesInSubscription)
                devicesInSubscriptionAdapter.notifyDataSetChanged()
                val dp_340 = resources.getDimensionPixelSize(R.dimen.dp_340)
                // When subscribed devices exist, the add-on list gets a fixed 340dp height and a
                // white background. If its layout params are RelativeLayout ones, its ABOVE rule
                // is dropped so it no longer sits above the sibling it was anchored to.
                binding.addOnDevicesList.setViewHeight(dp_340)
                binding.addOnDevicesList.apply {
                    setBackgroundResource(R.color.white)
                    this.setViewHeight(dp_340)
                    (this.layoutParams as? RelativeLayout.LayoutParams)?.removeRule(
                        RelativeLayout.ABOVE
                    )
                }
            }
            // The subscribed tips and list are shown only while that list is non-empty.
            binding.devicesInSubscriptionTips.isVisible = devicesInSubscription.isNotEmpty()
            binding.devicesInSubscriptionList.isVisible = devicesInSubscription.isNotEmpty()
        }.launchIn(lifecycleScope)

        viewModel.totalPriceFlow.onEach {
            // Shows the price as "amount currency". The button background uses the same zero test
            // as the activate gate, so a zero price looks disabled and does nothing.
            binding.payPrice.text = "${it.first} ${it.second}"
            binding.activate.apply {
                setBackgroundResource(
                    if (it.first.toDouble() == 0.0) {
                        R.drawable.pay_bg_pay_activate_yellow_not_usable
                    } else {
                        R.drawable.pay_bg_pay_activate_yellow
                    }
                )
            }
        }.launchIn(lifecycleScope)

        viewModel.waitDialogFlow.onEach { show ->
            if (show) {
                showWaitDialog()
            } else {
                dismissWaitDialog()
            }
        }.launchIn(lifecycleScope)

        // Null replies are ignored. Each non-null order opens a fresh payment sheet.
        viewModel.createOrderFlow.onEach { orderData ->
            orderData?.let {
                showPayServiceDialog(orderData)
            }
        }.launchIn(lifecycleScope)

        viewModel.productDetailFlow.onEach { firstChargeData ->
            binding.payDetail.isVisible = (firstChargeData != null && (firstChargeData.amount.toDoubleOrNull() != 0.0))
            if (viewModel.isSubscription) {
                // Only subscriptions show the renewal-price tip at the bottom.
                updateBottomDiscountText(firstChargeData)
            }
            firstChargeData?.let {
                updateProductDetailView(it)
            }
        }.launchIn(lifecycleScope)

        // Blank uids are ignored.
        viewModel.freeTrialDialogFlow.onEach { uid ->
            if (uid.isNotBlank()) {
                showFreeTrialDialog(uid)
            }
        }.launchIn(lifecycleScope)

        // Offers a jump to the cloud-storage payment history when the view model reports an unpaid
        // order.
        viewModel.showUnpaidOrderTipFlow.onEach {
            DialogUtil.getInstance().showCommTipDialog(
                this@PayMultiActivityV2,
                null,
                getString(R.string.pay_order_unpaid_tip),
                getString(R.string.comm_cancel),
                getString(R.string.pay_check_out), null
            ) {
                openPayHistory(this@PayMultiActivityV2, it)
            }
        }.launchIn(lifecycleScope)

        // Warning dialog for orders still being processed. It has an OK button only.
        viewModel.showProcessTipFlow.onEach {
            DialogUtil.getInstance().showCommTipDialog(
                this@PayMultiActivityV2,
                R.drawable.comm_ic_warning,
                getString(R.string.player_ptz_ai_track_dialog_title),
                getString(R.string.pay_there_are_currently_orders_being_processed),
                null,
                getString(R.string.comm_ok),
                null,
                null
            )
        }.launchIn(lifecycleScope)

        // Each order string starts aliPayTask in a new coroutine on the IO dispatcher, off the
        // main thread.
        viewModel.aliPayFlow.onEach { orderInfo ->
            lifecycleScope.launch(Dispatchers.IO) {
                aliPayTask(orderInfo, this@PayMultiActivityV2)
            }
        }.launchIn(lifecycleScope)

        viewModel.showUpgradeSuccessTipFlow.onEach {
            DialogUtil.getInstance().showCommTipDialog(
                this@PayMultiActivityV2,
                null,
                getString(R.string.pay_congratulations_upgrade_successful),
                null,
                getString(R.string.comm_ok),
                null,
                null
            )

        }.launchIn(lifecycleScope)


        // Only the count is colored. Example: if the label is "Choose:" (7 characters) and the
        // count is 3, the span covers index 7 to 8.
        viewModel.allChooseNumFlow.onEach { allChooseNum ->
            val s = getString(R.string.comm_choose) + ":"
            val finalString = s + allChooseNum
            val spannableString = SpannableString(finalString)

            val color = ContextCompat.getColor(this@PayMultiActivityV2, R.color.orange_ef9534)
            val startIndex = s.length
            val endIndex = finalString.length
            spannableString.setSpan(
                ForegroundColorSpan(color),
                startIndex,
                endIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            binding.chooseNum.text = spannableString
        }.launchIn(lifecycleScope)

        // Only ever shows the icon; nothing in this class hides it again.
        viewModel.showTopIvQuestionFlow.onEach {
            binding.ivQuestion.visibility = View.VISIBLE
        }.launchIn(lifecycleScope)

        viewModel.showSubscribeIvQuestionFlow.onEach {
            // Shown only if the subscribed-devices tips are visible when the event arrives. An
            // event that comes before devicesInSubscriptionFlow shows them leaves the icon hidden.
            if (binding.devicesInSubscriptionTips.visibility == View.VISIBLE) {
                binding.ivSubscribeQuestion.visibility = View.VISIBLE
            }
        }.launchIn(lifecycleScope)
    }

    /**
     * Fills the device's nickname into the free-trial tip and shows it with a single OK button.
     */
    private fun showFreeTrialDialog(uid: String) {
        val iotDevice = DeviceManagerment.getDevice(uid)
        var content = getString(R.string.my_cloud_free_tip)
        content = String.format(content, iotDevice.deviceInfo.nickName)
        DialogUtil.getInstance()
            .showCommTipDialog(this, content, getString(R.string.comm_ok), null)
    }

    private fun showMostSixDialog() {
        PayTrackUtil.trackPayActionClickPayBlocked("max_device_limit")
        if (tapsDialog != null && tapsDialog!!.isShowing) {
            tapsDialog!!.dismiss()
        }
        var content =
            if (viewModel.isSubscription) {
                getString(R.string.pay_one_account_can_order_up_devices)
            } else {
                getString(R.string.pay_you_can_order_up_to_6_devices)
            }
        tapsDialog =
            DialogUtil.getInstance()
                .showCommTipDialog(this, content, getString(R.string.comm_ok)) { }
    }

    @SuppressLint()
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == ConstantsEvent.REQUEST_CODE_PAY_WEB) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // A missing extra reads as -1, which the failure check below compares against the
                // failed code.
                val result = data.getIntExtra("pay_status", -1)
                if (result == ConstantsEvent.LIVECLOUDLIST_REFRESH_EVENT_PAY_FAILED
                    && webPayId.isNotBlank()
                ) {
                    // Captured here because webPayId is reset below before either dialog button
                    // can be pressed. The button lambdas use this copy.
                    val cancelOrderId = webPayId
                    val couponSystemOrderIds = PayUtilsV2.getLastOrderUids()
                    PayConfig.get().removeSubscriptionOnlyDeviceIds(couponSystemOrderIds)

                    // Sticky, so a subscriber that registers after this screen closes still
                    // receives it.
                    RxBus.getDefault().postSticky(
                        PayRestoreSinglePurchaseEvent(
                            true,
                            couponSystemOrderIds
                        )
                    )

                    DialogUtil.getInstance().showCommTipDialog(
                        this@PayMultiActivityV2,
                        null,
                        getString(R.string.cloud_subscription_payment_failed),
                        getString(R.string.comm_cancel),
                        getString(R.string.comm_ok),
                        {
                            // Cancelling only logs the event. The order stays open and the screen
                            // stays.
                            PayTrackUtil.trackPayActionClickSwitchSinglePaymentCancel(cancelOrderId)
                        },
                        {
                            PayTrackUtil.trackPayActionClickSwitchSinglePaymentConfirm(cancelOrderId)
                            // Announces the failure with the plan days and currency, so whichever
                            // screen handles the switch can offer the matching single purchase.
                            RxBus.getDefault().postSticky(
                                PaySubscriptionOrderFailureEvent(
                                    true,
                                    viewModel.days,
                                    viewModel.initAiCloudProductItem?.productDetail?.currency ?: ""
                                )
                            )
                            val req = UbiaApiType_CancelOrderRequest()
                            req.order_id = cancelOrderId
                            // The cancel result is only tracked. finish() below runs at once and
                            // does not wait for the reply.
                            ServerApiClient.getApiService().callCancelOrder(req)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(Consumer { baseResponse ->
                                    if (baseResponse.code == 0) {
                                        PayTrackUtil.trackPayStepCancelUnpaidOrder(
                                            "success", cancelOrderId, null, null
                                        )
                                    } else {
                                        PayTrackUtil.trackPayStepCancelUnpaidOrder(
                                            "fail",
                                            cancelOrderId,
                                            baseResponse.code,
                                            baseResponse.msg
                                        )
                                    }
                                }, Consumer {
                                    PayTrackUtil.trackPayStepCancelUnpaidOrder(
                                        "fail",
                                        cancelOrderId,
                                        null,
                                        it.message
                                    )
                                })
                            finish()
                        }
                    )
                    // Reset right away, so a later result from the same request code does not
                    // repeat this flow.
                    webPayId = ""
                }
            }
        }
    }

    private fun openPayHistory(context: Context, view: View) {
        // Opens the payment history filtered to cloud storage.
        PayHistoryActivityV2.start(this, "", "cloudstorage")
    }

    /** Shows the discount that the coupon dialog's choices would give. */
    private fun couponDiscountPreviewCollector(tv: TextView): suspend (UbiaApiType_GetFirstChargeReplyData.Data) -> Unit = {
        tv.text = "${it.coupon_discount_amount} ${it.currency}"
    }

    /**
     * Builds the payment-channel sheet for a created order. Web payment (0) is always listed.
     * Alipay (1) and WeChat (2) may be added after it. goToPayType is set as each channel is
     * added, so the last channel added starts selected. Example: a subscription lists only web,
     * giving 0; a single purchase with all checks passing lists web, Alipay and WeChat, giving 2.
     */
    private fun showPayServiceDialog(datasBean: UbiaApiType_CreateOrderV2ReplyData.Data) {
        val view: View = LayoutInflater.from(this@PayMultiActivityV2)
            .inflate(R.layout.pay_layout_goto, null)
        val ll: LinearLayout = view.findViewById(R.id.ll_pay_content)
        ll.removeAllViews()
        val tvActivate: TextView = view.findViewById(R.id.tv_activate)
        viewModel.goToPayType = 0
        val webView = addItemViewByPay(ll, 0)
        ll.addView(webView)
        // 支付宝和微信支付仅在单次购买时提供
        if ((UbiaAppUtils.isUboxPro() || UbiaAppUtils.isUCon()) && (!viewModel.isSubscription)) {
            // With the language check true, Alipay is offered without an install check. Otherwise
            // it needs the Alipay app installed.
            if (UbiaUtil.isLanguageCns()) {
                viewModel.goToPayType = 1
                val aliPayView = addItemViewByPay(ll, 1)
                ll.addView(aliPayView)
            } else {
                if (AliPay.isInstalled(this@PayMultiActivityV2)) {
                    viewModel.goToPayType = 1
                    val aliPayView = addItemViewByPay(ll, 1)
                    ll.addView(aliPayView)
                }
            }
            // WeChat needs "wechat" in the CN_PAY config, plus either the language check or an
            // installed WeChat SDK app.
            if (helper.getConfig("CN_PAY").contains("wechat") && UbiaUtil.isLanguageCns()) {
                val weChatPayView = addItemViewByPay(ll, 2)
                ll.addView(weChatPayView)
                viewModel.goToPayType = 2
            } else if (helper.getConfig("CN_PAY")
                    .contains("wechat") && !UbiaUtil.isLanguageCns() && WxModule.getInstance()
                    .isInstalled()
            ) { //国际接微信SDK
                val weChatPayView = addItemViewByPay(ll, 2)
                ll.addView(weChatPayView)
                viewModel.goToPayType = 2
            }
        }

        val tvTotal: TextView = view.findViewById(R.id.tv_total)
        // Total shown with no space between amount and currency.
        tvTotal.text = "${datasBean.amount}${datasBean.currency}"
        // Marks the row whose tag matches the preselected channel. Tags are the channel indexes
        // set in addItemViewByPay.
        for (i in 0 until ll.childCount) {
            val id: Int = ll.getChildAt(i).getTag() as Int
            if (id == viewModel.goToPayType) {
                val ivSelect: ImageView = ll.getChildAt(i).findViewById(R.id.iv_cb)
                ivSelect.setImageResource(R.drawable.icon_selected_ai_cloud)
            } else {
                val ivSelect: ImageView = ll.getChildAt(i).findViewById(R.id.iv_cb)
                ivSelect.setImageResource(R.drawable.comm_bg_cb)
            }
        }
        tvActivate.setOnClickListener {
            // The web channel opens WebActivity for a result. webPayId is stored only for
            // subscriptions, which lets onActivityResult run its failure flow for them alone.
            if (viewModel.goToPayType == 0) {
                val url: String = viewModel.getPayPalUrl(
                    viewModel.token,
                    datasBean.order_id,
                    viewModel.isSubscription
                )
                LogUtils.dTag(
                    TAG,
                    "payurl order_id = " + datasBean.order_id
                )
                val intent = Intent(this@PayMultiActivityV2, WebActivity::class.java)
                intent.putExtra("url", url)
                intent.putExtra("title", "")
                webPayId = if (viewModel.isSubscription) datasBean.order_id else ""
                startActivityForResult(intent, ConstantsEvent.REQUEST_CODE_PAY_WEB)

                PayTrackUtil.trackPayStepWebPayOpen(datasBean.order_id, viewModel.isSubscription)
                PayTrackUtil.trackPayStepWebPayLoad(datasBean.order_id, false)
            } else if (viewModel.goToPayType == 1) {
                // Alipay and WeChat hand the order id to the view model, which starts those
                // payments.
                viewModel.doAliPay(datasBean.order_id)
            } else if (viewModel.goToPayType == 2) {
                viewModel.goWeixinPay(datasBean.order_id)
            }

            // For every channel, the chosen pay type is recorded against the order and the confirm
            // click is tracked with the device count, before the sheet closes.
            PayUtilsV2.updatePayType(viewModel.goToPayType, datasBean.order_id!!)
            viewModel.initAiCloudProductItem?.let { PayTrackUtil.trackPayActionClickCloudConfirmClick(it, viewModel.chooseNum) }

            payServerDialog?.dismiss()
        }

        // Drops any earlier sheet so only one is on screen.
        payServerDialog?.dismiss()
        payServerDialog = Dialog(this@PayMultiActivityV2, R.style.ListDialogTransparentTheme)
        payServerDialog?.setContentView(view)
        payServerDialog?.setCanceledOnTouchOutside(true)
        payServerDialog?.window?.run {
            setGravity(Gravity.BOTTOM)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }

        payServerDialog?.show()
    }

    /**
     * Inflates one channel row tagged with its index: 0 web, 1 Alipay, 2 WeChat. The web row shows
     * its text block instead of an icon. A tap clears every checkbox in the list, checks this row,
     * stores its tag as goToPayType and logs the channel name.
     */
    private fun addItemViewByPay(
        ll: LinearLayout,
        i: Int
    ): View {
        val view = LayoutInflater.from(this).inflate(
            R.layout.pay_layout_goto_item,
            null
        )
        val ivIcon: ImageView = view.findViewById(R.id.iv_icon)
        val llWeb: LinearLayout = view.findViewById(R.id.ll_web)
        val tvName: TextView = view.findViewById(R.id.tv_pay_name)
        val ivSelect: ImageView = view.findViewById(R.id.iv_cb)
        ivSelect.setImageResource(R.drawable.comm_bg_cb)
        when (i) {
            0 -> {
                tvName.text = "Web pay online"
                llWeb.setVisibility(View.VISIBLE)
                ivIcon.setVisibility(View.GONE)
            }
            1 -> {
                ivIcon.setImageResource(R.drawable.alipay)
                tvName.text = "Alipay"
            }
            2 -> {
                ivIcon.setImageResource(R.drawable.weixin)
                tvName.text = "WeChat"
            }
        }
        view.tag = i
        view.setOnClickListener {
            // Resets every row in the same container before marking this one, so exactly one row
            // shows as selected.
            for (index in 0 until ll.childCount) {
                val ivSelect: ImageView = ll.getChildAt(index).findViewById(R.id.iv_cb)
                ivSelect.setImageResource(R.drawable.comm_bg_cb)
            }
            val ivSelect: ImageView = view.findViewById(R.id.iv_cb)
            ivSelect.setImageResource(R.drawable.icon_selected_ai_cloud)
            viewModel.goToPayType = view.tag as Int
            val typeName = when (viewModel.goToPayType) {
                0 -> "webview"
                1 -> "alipay"
                2 -> "wxpay"
                else -> ""
            }
            PayTrackUtil.trackPayActionClickSwitchPayChannel(typeName)
        }
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        // PayConfig is cleared only when the activity is really finishing, so a recreated activity
        // can still read it in initArgs.
        if (isFinishing) {
            PayConfig.get().clear()
        }
    }

    fun showPrivacy() {
        // Fills the privacy URL template and opens it in the in-app web page through ARouter, with
        // the help button hidden.
        val url =
            String.format(getString(R.string.comm_privacy_url), "sampleapp")
        ARouter.getInstance().build("/my/WebHelper").withString("url", url)
            .withString("title", getString(R.string.login_agree_privacy))
            .withBoolean("is_show_help", false).navigation()
    }

    fun showRenewalAgreement() {
        // Same route as showPrivacy, using the renewal agreement URL and title.
        val url =
            String.format(getString(R.string.comm_renewal_agreement_url), "sampleapp")
        ARouter.getInstance().build("/my/WebHelper").withString("url", url)
            .withString("title", getString(R.string.pay_agree_renewal))
            .withBoolean("is_show_help", false).navigation()
    }

    /** 用户服务条款  */
    fun showTermService() {
        // Only this link has the double-tap guard.
        if (UbiaUtil.isDoubleClick()) {
            return
        }
        val url =
            String.format(getString(R.string.comm_term_service_url), "sampleapp")
        ARouter.getInstance().build("/my/WebHelper").withString("url", url)
            .withString("title", getString(R.string.pay_agree_protocol))
            .withBoolean("is_show_help", false).navigation()
    }


    /**
     * Styles the shared top bar. The back icon gets both background and image tints, and the title
     * the same color. The back button finishes the screen.
     */
    private fun initTopBar() {
        binding.topBar.run {
            back.setBackgroundTintList(
                ColorStateList.valueOf(
                    resources.getColor(
                        R.color.black_cc,
                        null
                    )
                )
            )
            // A transparent color, so the screen background shows through the top bar.
            root.setBackgroundColor(Color.TRANSPARENT)
            title.setTextColor(
                ContextCompat.getColor(root.context, R.color.black_cc)
            )
            back.imageTintList = ColorStateList.valueOf(
                ContextCompat.getColor(root.context, R.color.black_cc)
            )
            title.text = getString(R.string.pay_ai_cloud_plan)
            back.throttleClicks().onEach { finish() }.launchIn(lifecycleScope)
        }
    }

    /**
     * Tier chooser for a subscribed device. The current CloudV2 level hides the tiers at or below
     * it: "Standard" hides Standard and Basic, "Basic" hides Basic, and any other value shows all
     * three. Premium starts selected and each container click selects it alone. OK passes the
     * chosen level to the view model.
     */
    private fun showDeviceUpdateDialog(item: PayMultiServiceItem) {
        val device_update_dialog = Dialog(this, R.style.Theme_Transparent)
        val layout =
            device_update_dialog.layoutInflater.inflate(R.layout.dialog_update_service, null)
        val nickName = layout.findViewById<TextView>(R.id.device_name)
        val premiumContainer = layout.findViewById<View>(R.id.premium_container)
        val premiumRenewTips = layout.findViewById<TextView>(R.id.premium_renew_price_tips)
        val standardContainer = layout.findViewById<View>(R.id.standard_container)
        val standardDesc = layout.findViewById<TextView>(R.id.standard_desc)
        val standardRenewTips = layout.findViewById<TextView>(R.id.standard_renew_price_tips)
        val basicContainer = layout.findViewById<View>(R.id.basic_container)
        val basicDesc = layout.findViewById<TextView>(R.id.basic_desc)
        val basicRenewTips = layout.findViewById<TextView>(R.id.basic_renew_price_tips)
        val cancelBtn = layout.findViewById<TextView>(R.id.cancel_btn)
        val okBtn = layout.findViewById<TextView>(R.id.ok_btn)
        val currentCloudV2Level = item.deviceService.services.CloudV2.service_ident
        when (currentCloudV2Level) {
            "Standard" -> {
                standardContainer.visibility = View.GONE
                standardDesc.visibility = View.GONE
                standardRenewTips.visibility = View.GONE
                basicContainer.visibility = View.GONE
                basicDesc.visibility = View.GONE
                basicRenewTips.visibility = View.GONE
            }
            "Basic" -> {
                basicContainer.visibility = View.GONE
                basicDesc.visibility = View.GONE
                basicRenewTips.visibility = View.GONE
            }
        }
        val iotDevice = DeviceManagerment.getDevice(item.deviceService.uid)
        // Falls back to the uid when the device is unknown locally or has no nickname.
        val deviceName = iotDevice?.deviceInfo?.nickName ?: item.deviceService.uid
        nickName.text = deviceName

        // The yearly wording is used when subscription_month is not 1. The price is this tier's
        // origin price plus the item's currency, and the renewal count argument is "1". Example:
        // subscription_month 12 selects the yearly tip.
        premiumRenewTips.text = String.format(
            if (item.productDetail.subscription_month != 1) getString(R.string.pay_renew_year_tip) else getString(
                R.string.pay_renew_monthly_tip
            ),
            viewModel.getLevelProductOriginPrice("Premium") + " " + item.productDetail.currency,
            "1"
        )


        standardRenewTips.text = String.format(
            if (item.productDetail.subscription_month != 1) getString(R.string.pay_renew_year_tip) else getString(
                R.string.pay_renew_monthly_tip
            ),

            viewModel.getLevelProductOriginPrice("Standard") + " " + item.productDetail.currency,
            "1"
        )


        basicRenewTips.text = String.format(
            if (item.productDetail.subscription_month != 1) getString(R.string.pay_renew_year_tip) else getString(
                R.string.pay_renew_monthly_tip
            ),
            viewModel.getLevelProductOriginPrice("Basic") + " " + item.productDetail.currency,
            "1"
        )

        premiumContainer.isSelected = true
        premiumContainer.setOnClickListener {
            premiumContainer.isSelected = true
            standardContainer.isSelected = false
            basicContainer.isSelected = false
        }

        standardContainer.setOnClickListener {
            premiumContainer.isSelected = false
            standardContainer.isSelected = true
            basicContainer.isSelected = false
        }

        basicContainer.setOnClickListener {
            premiumContainer.isSelected = false
            standardContainer.isSelected = false
            basicContainer.isSelected = true
        }

        cancelBtn.setOnClickListener {
            device_update_dialog.dismiss()
        }

        okBtn.setOnClickListener {
            // Premium starts selected and every click leaves exactly one container selected, so
            // reaching the last branch means Basic was chosen.
            val selectLevel = if (premiumContainer.isSelected) {
                "Premium"
            } else if (standardContainer.isSelected) {
                "Standard"
            } else {
                "Basic"
            }
            viewModel.onUpgradeDeviceLevelChange(selectLevel, item)
            device_update_dialog.dismiss()
        }

        device_update_dialog.setContentView(layout)
        device_update_dialog.setCanceledOnTouchOutside(false)
        device_update_dialog.show()
    }

    private fun showUpgradeSinglePurchaseDialog(
        item: PayMultiServiceItem,
        onChoose: (Boolean) -> Unit
    ) {
        val upgradeTipDialog = Dialog(this, R.style.ListDialogTransparentTheme)
        val layout =
            upgradeTipDialog.layoutInflater.inflate(R.layout.dialog_pay_upgrade_tip, null)
        val device = DeviceManagerment.getDevice(item.deviceService.uid)
        layout.findViewById<TextView>(R.id.title).text =
            getString(R.string.pay_plan_has_over_180_days, device?.deviceInfo?.nickName)
        layout.findViewById<TextView>(R.id.upgradeAndExtend).setOnClickListener {
            onChoose(false)
            upgradeTipDialog.dismiss()
        }
        layout.findViewById<TextView>(R.id.upgradeOnly).setOnClickListener {
            onChoose(true)
            upgradeTipDialog.dismiss()
        }
        layout.findViewById<TextView>(R.id.cancel).setOnClickListener {
            upgradeTipDialog.dismiss()
        }
        upgradeTipDialog.setContentView(layout)
        upgradeTipDialog.setCanceledOnTouchOutside(false)
        upgradeTipDialog.show()
    }

    /**
     * Summary shown before a single purchase that converts existing services. Devices without a
     * migrate product are listed as new activations of viewModel.days. Each migrate product is
     * listed as a conversion plus activation. Activate creates the order. The header and prices
     * reuse texts already on the screen.
     */
    private fun showSinglePurchaseUpgradeDialog(datasBean: UbiaApiType_GetFirstChargeReplyData.Data) {
        val view: View = LayoutInflater.from(this)
            .inflate(R.layout.pay_single_purchase_upgrade_dialog, null)
        view.findViewById<TextView>(R.id.tips_title).text =
            getString(
                R.string.main_converted_tip,
                binding.productInfoName.text,
                binding.productInfoDays.text
            )
        view.findViewById<TextView>(R.id.total_price).text =
            binding.payPrice.text

        val newDeviceContainer = view.findViewById<LinearLayout>(R.id.new_device_container)
        val divider = view.findViewById<View>(R.id.divider)
        val upgradeDeviceContainer = view.findViewById<LinearLayout>(R.id.upgrade_device_container)
        // A device counts as new only if no migrate product has the same device_id.
        val nonUpgradeDeviceFirstCharges =
            datasBean.device_first_charges.filter { deviceFirstCharge ->
                datasBean.migrate_products.find { it.device_id == deviceFirstCharge.device_id } == null
            }

        // With no new devices, the new-device section and its divider are hidden.
        if (nonUpgradeDeviceFirstCharges.isNotEmpty()) {
            // 需要 add 新开服务的所有设备
            nonUpgradeDeviceFirstCharges.forEach {
                val child = LayoutInflater.from(this)
                    .inflate(R.layout.pay_single_purchase_device_item, null)
                val device = DeviceManagerment.getDevice(it.device_id)
                child.findViewById<TextView>(R.id.device_name).text = device.deviceInfo.nickName
                child.findViewById<TextView>(R.id.product_price).text =
                    binding.productPrice.text
                child.findViewById<View>(R.id.convert_tip).visibility = View.GONE
                child.findViewById<View>(R.id.convert_days).visibility = View.GONE

                child.findViewById<TextView>(R.id.activate_tip).text =
                    getString(R.string.pay_activate) + " " + viewModel.getIdentText(viewModel.ident)
                child.findViewById<TextView>(R.id.activate_days).text =
                    "+ ${viewModel.days} ${getString(R.string.main_days)}"
                child.findViewById<TextView>(R.id.total_days).text =
                    "${viewModel.days} ${getString(R.string.main_days)}"
                newDeviceContainer.addView(child)
            }
        } else {
            // 因为没有新开服务的设备, 所以不展示
            newDeviceContainer.visibility = View.GONE
            divider.visibility = View.GONE
        }

        datasBean.migrate_products.forEach {
            val child = LayoutInflater.from(this)
                .inflate(R.layout.pay_single_purchase_device_item, null)
            val device = DeviceManagerment.getDevice(it.device_id)
            child.findViewById<TextView>(R.id.device_name).text = device.deviceInfo.nickName
            child.findViewById<TextView>(R.id.product_price).text =
                binding.productPrice.text

            // When the old category equals the literal checked here, the converted-to-upgrade text
            // is used. Otherwise the text is prefixed with the device's current V2 level name, if
            // it has one.
            val convertTip = if (it.old_service_category == "cloudsotrge") {
                getString(R.string.main_converted_toup) +
                        " " + viewModel.getIdentText(viewModel.ident)
            } else {
                var originIdent =
                    viewModel.getDeviceV2ServiceLevel(it.device_id)
                if (originIdent.isNotBlank()) {
                    originIdent = viewModel.getIdentText(originIdent) + " "
                }
                originIdent + getString(R.string.main_converted_to) +
                        " " + viewModel.getIdentText(viewModel.ident)
            }

            val activateTip = getString(
                R.string.pay_activate
            ) + " " + viewModel.getIdentText(viewModel.ident)
            child.findViewById<TextView>(R.id.convert_tip).text = convertTip
            child.findViewById<TextView>(R.id.convert_days).text =
                "+ ${it.days} ${getString(R.string.main_days)}"
            child.findViewById<TextView>(R.id.activate_tip).text =
                activateTip
            child.findViewById<TextView>(R.id.activate_days).text =
                "+ ${viewModel.days} ${getString(R.string.main_days)}"
            // Total days add the converted days to the purchased days. Example: 45 converted days
            // and 30 purchased show 75.
            child.findViewById<TextView>(R.id.total_days).text =
                "${it.days!! + viewModel.days} ${getString(R.string.main_days)}"
            upgradeDeviceContainer.addView(child)
        }
        view.findViewById<TextView>(R.id.activate).setOnClickListener {
            viewModel.getCreateOrder()
            singlePurchaseDialog?.dismiss()
        }

        view.findViewById<ImageView>(R.id.close).setOnClickListener {
            singlePurchaseDialog?.dismiss()
        }

        // Replaces any earlier summary so only one stays open.
        singlePurchaseDialog?.dismiss()

        singlePurchaseDialog =
            Dialog(this, R.style.ListDialogTransparentTheme)
        singlePurchaseDialog?.setContentView(view)
        singlePurchaseDialog?.setCanceledOnTouchOutside(true)
        singlePurchaseDialog?.window?.run {
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }

        singlePurchaseDialog?.show()
    }

    private fun updateBottomDiscountText(firstChargeData: UbiaApiType_GetFirstChargeReplyData.Data?) {
        // Visible under the same rule as the detail link: data present and an amount that does not
        // parse to zero.
        binding.renewPriceTips.isVisible = (firstChargeData != null && (firstChargeData.amount.toDoubleOrNull() != 0.0))

        firstChargeData?.let { deviceFirstCharge ->
            val originalPrice = "${deviceFirstCharge.original_amount} ${deviceFirstCharge.currency}"
            // The monthly tip is used only when subscription_month is exactly 1. Any other value,
            // or a missing product, uses the yearly tip with the original amount.
            binding.renewPriceTips.text = if (viewModel.initAiCloudProductItem?.productDetail?.subscription_month == 1) {
                getString(R.string.pay_renew_monthly_tip, originalPrice, "1")
            } else {
                getString(R.string.pay_renew_year_tip, originalPrice, "1")
            }
        }
    }

    private fun updateProductDetailView(it: UbiaApiType_GetFirstChargeReplyData.Data) {
        // Subscriptions fill the grouped detail and the bottom renewal tip. Single purchases use
        // the flat device list.
        if (viewModel.isSubscription) {
            updateSubscriptionProductDetailView(it)
            updateDetailDiscountText(it)
        } else {
            updateSinglePurchaseProductDetailView(it)
        }
    }

    private fun updateDetailDiscountText(it: UbiaApiType_GetFirstChargeReplyData.Data) {
        val originalPrice = "${it.original_amount} ${it.currency}"
        binding.productRenewTipsBottom.text = if (viewModel.initAiCloudProductItem?.productDetail?.subscription_month == 1) {
            getString(R.string.pay_renew_monthly_tip, originalPrice, "1")
        } else {
            getString(R.string.pay_renew_year_tip, originalPrice, "1")
        }
    }

    /**
     * Rebuilds the single-purchase detail: a title row, then one row per device first charge. Rows
     * for devices that have a migrate product show the conversion and its days in orange.
     */
    private fun updateSinglePurchaseProductDetailView(it: UbiaApiType_GetFirstChargeReplyData.Data) {
        // 只有单次购买的设备
        binding.newlyServicesContainer.visibility = View.GONE
        binding.divider.visibility = View.GONE

        binding.inSubscriptionDevicesContainer.visibility = View.GONE
        binding.singlePurchaseDevicesContainer.visibility = View.VISIBLE

        // Clear existing views
        binding.singlePurchaseDevicesContainer.removeAllViews()

        // Add plan title row
        val titleView = LayoutInflater.from(this)
            .inflate(R.layout.pay_product_detail_title, null).apply {
                // Setup plan details
                findViewById<TextView>(R.id.product_name).text = binding.productInfoName.text
                findViewById<TextView>(R.id.product_price).text = binding.productPrice.text
                findViewById<TextView>(R.id.product_day).text = binding.productInfoDays.text
                findViewById<TextView>(R.id.product_device_num).text =
                    "x${viewModel.addOnDeviceNum}"
            }

        binding.singlePurchaseDevicesContainer.addView(titleView)

        // Add converted devices
        it.device_first_charges.forEach { deviceCharge ->
            val deviceView = LayoutInflater.from(this)
                .inflate(R.layout.pay_product_detail_item_device, null).apply {
                    val device = DeviceManagerment.getDevice(deviceCharge.device_id)
                    findViewById<TextView>(R.id.device_name).text = device?.deviceInfo?.nickName

                    // Find matching migrate product
                    val matchingProduct = it.migrate_products.find { product ->
                        product.device_id == deviceCharge.device_id
                    }

                    if (matchingProduct != null) {
                        findViewById<TextView>(R.id.device_price).apply {
                            setTextColor(getColor(R.color.orange_ee6816))
                            text =
                                "${getString(R.string.main_converted_toup)} ${viewModel.getIdentText(viewModel.ident)} + ${matchingProduct.days}${
                                    getString(
                                        R.string.main_days
                                    )
                                }"
                        }
                    }
                }

            binding.singlePurchaseDevicesContainer.addView(deviceView)
        }

        // Update price displays
        (it.coupon_discount_amount?.toDoubleOrNull() ?: 0.0).let { couponDiscount ->
            if (couponDiscount == 0.0) {
                // With zero discount, the coupon line says coupons are pending if the chosen
                // devices have usable ones, or that none are available. Otherwise it shows the
                // discount negated with the currency right after it. Example: "5.5" and "USD" give
                // "-5.5USD".
                if (viewModel.currentChooseDeviceUsableCoupon.isNotEmpty()) {
                    binding.couponPrice.text = getString(R.string.coupon_pending_use)
                    binding.couponPrice.setTextColor(getColor(R.color.black_cc))
                } else {
                    binding.couponPrice.text = getString(R.string.coupon_no_coupons_available)
                    binding.couponPrice.setTextColor(getColor(R.color.black_4d))
                }
            } else {
                val price = buildString {
                    append("-")
                    append(couponDiscount)
                    append(it.currency)
                }
                binding.couponPrice.text = price

                binding.couponPrice.setTextColor(getColor(R.color.red_e02020))
            }
        }

        // The detail total mirrors the main price text instead of computing its own.
        binding.payProductDetailTotal.productTotalPrice.text = binding.payPrice.text
    }

    /**
     * Groups the subscription detail by charge type. Devices with a "NewPurchase" charge go to the
     * new-services section, devices with an "Upgrade" charge go to the in-subscription section,
     * and a device carrying both appears in both. Each section is visible only when its list is
     * non-empty, and the coupon line follows the same rules as for single purchases.
     */
    private fun updateSubscriptionProductDetailView(it: UbiaApiType_GetFirstChargeReplyData.Data) {
        // 做归类，拿到需要新开服务的设备列表
        val newPurchaseDeviceList = it.device_first_charges.filter { firstChargeOnDeviceLevel ->
            firstChargeOnDeviceLevel.first_charges.any { firstCharge ->
                firstCharge.charge_type == "NewPurchase"
            }
        }

        // 做归类，拿到需要升级服务的设备列表
        val upgradeDeviceList = it.device_first_charges.filter { deviceFirstCharge ->
            deviceFirstCharge.first_charges.any { firstCharge ->
                firstCharge.charge_type == "Upgrade"
            }
        }

        binding.newlyServicesContainer.isVisible = newPurchaseDeviceList.isNotEmpty()
        binding.inSubscriptionDevicesContainer.isVisible = upgradeDeviceList.isNotEmpty()

        // 展示新开服务的设备列表
        if (newPurchaseDeviceList.isNotEmpty()) {
            // Clear existing views except the plan title row
            for (i in binding.newlyServicesContainer.childCount - 1 downTo 1) {
                // Removed from the end so the indexes stay valid. The first child is kept.
                binding.newlyServicesContainer.removeViewAt(i)
            }
            updateDetailNewlyServices(newPurchaseDeviceList, viewModel.initAiCloudProductItem?.productDetail?.currency ?: "")
        }

        // 展示需要升级等级的设备列表
        if (upgradeDeviceList.isNotEmpty()) {
            // Clear existing views
            for (i in binding.inSubscriptionDevicesContainer.childCount - 1 downTo 1) {
                // Same reverse removal, keeping the container's first child.
                binding.inSubscriptionDevicesContainer.removeViewAt(i)
            }

            updateDetailUpgradeServices(upgradeDeviceList, viewModel.initAiCloudProductItem?.productDetail?.currency ?: "")
        }

        // Update price displays
        (it.coupon_discount_amount?.toDoubleOrNull() ?: 0.0).let { couponDiscount ->
            if (couponDiscount == 0.0) {
                if (viewModel.currentChooseDeviceUsableCoupon.isNotEmpty()) {
                    binding.couponPrice.text = getString(R.string.coupon_pending_use)
                    binding.couponPrice.setTextColor(getColor(R.color.black_cc))
                } else {
                    binding.couponPrice.text = getString(R.string.coupon_no_coupons_available)
                    binding.couponPrice.setTextColor(getColor(R.color.black_4d))
                }
            } else {
                val price = buildString {
                    append("-")
                    append(couponDiscount)
                    append(it.currency)
                }
                binding.couponPrice.text = price

                binding.couponPrice.setTextColor(getColor(R.color.red_e02020))
            }
        }

        // The total mirrors the main price text.
        binding.payProductDetailTotal.productTotalPrice.text = binding.payPrice.text
    }

    private fun updateDetailUpgradeServices(
        upgradeDeviceList: List<UbiaApiType_DeviceFirstCharge>,
        currency: String
    ) {
        // Devices with no upgrade target, where getUpgradeLevelFromDevice gives an empty string,
        // are grouped by their current V2 level in the order Basic, Standard, Premium, Lite.
        // Devices with a target are then grouped under Premium, Standard and Basic. A device whose
        // level or target is outside these lists gets no row.
        val realUpgradeDevices =
            upgradeDeviceList.filter { firstCharge ->
                val fromDeviceV2LevelInfo =
                    viewModel.getUpgradeLevelFromDevice(firstCharge.device_id)
                fromDeviceV2LevelInfo == ""
            }

        if (realUpgradeDevices.isNotEmpty()) {
            // 展示从 基础切换 ，保持该有的布局， 以创建基础的需要开服务的。
            // 展示从 标准切换 ，保持该有的布局，以创建标准的需要开服务的。
            // 展示从 高级切换 ，保持该有的布局，以创建高级的需要开服务的。
            // 展示从 Lite切换，保持该有的布局，以创建Lite的需要开服务的。
            addDefaultInSubscriptionView(realUpgradeDevices, "Basic", currency)
            addDefaultInSubscriptionView(realUpgradeDevices, "Standard", currency)
            addDefaultInSubscriptionView(realUpgradeDevices, "Premium", currency)
            addDefaultInSubscriptionView(realUpgradeDevices, "Lite", currency)
        }

        // 展示升级到 高级 的服务
        addUpgradeInSubscriptionView(upgradeDeviceList, "Premium", currency)
        // 展示升级到 标准 的服务
        addUpgradeInSubscriptionView(upgradeDeviceList, "Standard", currency)
        // 展示升级到 基础 的服务
        addUpgradeInSubscriptionView(upgradeDeviceList, "Basic", currency)
    }

    /**
     * Adds one group for devices whose upgrade target equals currentLevel: a title row with the
     * level's origin price, the plan days and the device count, then one row per device. A row
     * shows a discount only when the level's origin price is above the device's "Upgrade" charge.
     */
    private fun addUpgradeInSubscriptionView(
        datas: List<UbiaApiType_DeviceFirstCharge>,
        currentLevel: String,
        currency: String
    ) {
        //展示从 低服务 到 高服务 , 保持该有的布局， 以创建高服务的其中的需要开服务的。
        val devices =
            datas.filter {
                viewModel.getUpgradeLevelFromDevice(it.device_id) == currentLevel
            }

        if (devices.isNotEmpty()) {

            // 有需要升级服务的
            val upgradeServiceTip = LayoutInflater.from(this)
                .inflate(R.layout.pay_product_detail_title, null).apply {
                    findViewById<TextView>(R.id.product_name).text = when (currentLevel) {
                        "Basic" -> getString(R.string.pay_upgrade_to_basic)
                        "Premium" -> getString(R.string.pay_upgrade_to_premium)
                        "Standard" -> getString(R.string.pay_upgrade_to_standard)
                        else -> ""
                    }
                    findViewById<TextView>(R.id.product_price).text =
                        viewModel.getLevelProductOriginPrice(currentLevel) + " $currency"
                    findViewById<TextView>(R.id.product_day).text = binding.productInfoDays.text
                    findViewById<TextView>(R.id.product_device_num).text =
                        "x" + devices.size
                }

            binding.inSubscriptionDevicesContainer.addView(upgradeServiceTip)

            // 展示升级的设备列表
            devices.forEach {
                val child = LayoutInflater.from(this)
                    .inflate(R.layout.pay_product_detail_item_device, null)
                val device = DeviceManagerment.getDevice(it.device_id)
                child.findViewById<TextView>(R.id.device_name).text =
                    device?.deviceInfo?.nickName ?: viewModel.getDeviceInOrderSubscriptionName(it.device_id)
                val initPrice =
                    viewModel.getLevelProductOriginPrice(currentLevel).toDoubleOrNull() ?: 0.0

                val upgradePriceValue =
                    it.first_charges.firstOrNull { charge -> charge.charge_type == "Upgrade" }?.amount
                        ?.toDoubleOrNull() ?: 0.0

                // Example: origin "9.99" and an Upgrade charge of "4.00" give "-5.99 USD". A
                // missing Upgrade charge counts as 0, so the whole origin price is shown as the
                // discount.
                val diff = initPrice - upgradePriceValue
                if (diff > 0) {
                    child.findViewById<TextView>(R.id.device_price).apply {
                        // Formatted with Locale.US so the decimal separator is a dot in every
                        // locale.
                        this.text = "-${"%.2f".format(Locale.US, diff)} $currency"
                    }
                }

                binding.inSubscriptionDevicesContainer.addView(child)
            }
        }
    }

    /**
     * Adds the new-purchase title row and then one row per device. A row shows a discount only
     * when the product amount is above the device's charge and both use the same currency. Rows
     * are built first and added after the title, which keeps the title above them.
     */
    private fun updateDetailNewlyServices(
        newPurchaseDeviceList: List<UbiaApiType_DeviceFirstCharge>,
        currency: String
    ) {
        // Add plan title row
        val titleView = LayoutInflater.from(this)
            .inflate(R.layout.pay_product_detail_title, null).apply {
                // Setup plan details
                findViewById<TextView>(R.id.product_name).text = binding.productInfoName.text
                findViewById<TextView>(R.id.product_price).text = binding.productPrice.text
                findViewById<TextView>(R.id.product_day).text = binding.productInfoDays.text
                findViewById<TextView>(R.id.product_device_num).text =
                    "x${viewModel.addOnDeviceNum}"
            }

        val viewContainerList = arrayListOf<View>()

        // 展示新开服务的设备列表
        newPurchaseDeviceList.forEach {
            val child = LayoutInflater.from(this)
                .inflate(R.layout.pay_product_detail_item_device, null)
            val device = DeviceManagerment.getDevice(it.device_id)
            child.findViewById<TextView>(R.id.device_name).text = device?.deviceInfo?.nickName
            val initPrice =
                viewModel.initAiCloudProductItem?.productDetail?.amount?.toDoubleOrNull() ?: 0.0
            val currentPrice = it.amount.toDoubleOrNull() ?: 0.0
            // Example: product "9.99" and device charge "7.99" give "-2.00". A charge equal to or
            // above the product amount shows no discount.
            val diff = initPrice - currentPrice
            if (diff > 0) {
                if (viewModel.initAiCloudProductItem?.productDetail?.currency == it.currency) {
                    child.findViewById<TextView>(R.id.device_price).apply {
                        this.text = "-${"%.2f".format(Locale.US, diff)} $currency"
                    }
                }
            }
            // 有需要新开服务的
            viewContainerList.add(child)
        }

        // Update lists
        binding.newlyServicesContainer.addView(titleView)
        viewContainerList.forEach {
            binding.newlyServicesContainer.addView(it)
        }
    }

    /**
     * Like addUpgradeInSubscriptionView, but groups devices by their current V2 level and titles
     * the group with the plan name and that level's text. The discount uses the same
     * origin-price-minus-Upgrade-charge rule.
     */
    private fun addDefaultInSubscriptionView(
        datas: List<UbiaApiType_DeviceFirstCharge>,
        ident: String,
        currency: String
    ) {

        val devices = datas.filter {
            viewModel.getDeviceV2ServiceLevel(it.device_id) == ident
        }

        if (devices.isNotEmpty()) {

            val converTitle = LayoutInflater.from(this)
                .inflate(R.layout.pay_product_detail_title, null).apply {
                    findViewById<TextView>(R.id.product_name).text =
                        "${getString(R.string.pay_ai_cloud_plan)}-${viewModel.getIdentText(ident)}"
                    findViewById<TextView>(R.id.product_price).text =
                        viewModel.getLevelProductOriginPrice(ident) + " $currency"
                    findViewById<TextView>(R.id.product_day).text = binding.productInfoDays.text
                    findViewById<TextView>(R.id.product_device_num).text =
                        "x" + devices.size
                }

            binding.inSubscriptionDevicesContainer.addView(converTitle)

            // 展示默认转换的设备列表
            devices.forEach {
                val child = LayoutInflater.from(this)
                    .inflate(R.layout.pay_product_detail_item_device, null)
                val device = DeviceManagerment.getDevice(it.device_id)
                child.findViewById<TextView>(R.id.device_name).text =
                    device?.deviceInfo?.nickName ?: viewModel.getDeviceInOrderSubscriptionName(it.device_id)
                val initPrice =
                    viewModel.getLevelProductOriginPrice(ident).toDoubleOrNull() ?: 0.0

                val upgradePriceValue =
                    it.first_charges.firstOrNull { charge -> charge.charge_type == "Upgrade" }?.amount
                        ?.toDoubleOrNull() ?: 0.0

                val diff = initPrice - upgradePriceValue
                if (diff > 0) {
                    child.findViewById<TextView>(R.id.device_price).apply {
                        this.text = "-${"%.2f".format(Locale.US, diff)} $currency"
                    }
                }

                binding.inSubscriptionDevicesContainer.addView(child)
            }
        }
    }


}
