/*
 * Shows payment order history in two pages, subscriptions and single purchases, and lets the user
 * filter orders and pay an open one. The launch extras (uid and product category) are copied into
 * the view model's filters in initArgs before onCreate first calls getOrders. The filter dialog
 * edits temp copies and writes them back to the view model only on OK. The view model drives the
 * UI through flows collected in initViewObserve. Web payments come back through onActivityResult,
 * and pay-success signals from RxBus or the PayUtilsV2 flag trigger a reload and a success tip; if
 * the screen is inactive, the work is deferred to onResume.
 */
package cn.sylato.pay.activity

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Outline
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.Window
import android.view.WindowManager
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListPopupWindow
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2

import cn.sylato.activity.BaseMvvmActivity
import cn.sylato.base.BaseSingleFragment
import cn.sylato.mv.data.busevent.ConstantsEvent
import cn.sylato.mv.utils.UbiaAppUtils
import cn.sylato.mvvm.bus.RxBus
import cn.sylato.pay.R
import cn.sylato.pay.adapter.PayHistoryViewPagerAdapter
import cn.sylato.pay.data.PayConfig
import cn.sylato.pay.data.PayRestoreSinglePurchaseEvent
import cn.sylato.pay.data.PaySubscriptionOrderFailureEvent
import cn.sylato.pay.databinding.ActivityPayHistoryV2Binding
import cn.sylato.pay.fragment.PayHistorySinglePurchaseFragment
import cn.sylato.pay.fragment.PayHistorySubscriptionFragment
import cn.sylato.pay.utils.PayTrackUtil
import cn.sylato.pay.utils.PayUtilsV2
import cn.sylato.pay.utils.aliPayTask
import cn.sylato.pay.utils.WxModule
import cn.sylato.pay.view.PayFilterItemView
import cn.sylato.pay.viewmodel.PayHistoryViewModelV2
import cn.sylato.util.ActivityHelper
import cn.sylato.util.throttleClicks
import cn.sylato.util.UbiaUtil

import com.alibaba.android.arouter.launcher.ARouter
import com.cysatec.manager.DeviceManagerment
import com.cysatec.widget.DialogUtil
import com.blankj.utilcode.util.LogUtils
import com.http.ServerApiClient
import com.service.pay.alipay.AliPay
import com.sylato.serverapi.type.UbiaApiType_CancelOrderRequest
import com.sylato.serverapi.type.UbiaApiType_OrderInfo

import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.ArrayList

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Host activity. The view model holds the uid, the three filter values, the device list and the
 * chosen pay type; this class mirrors that state into tabs, dialogs and popups and writes user
 * choices back into it.
 */
class PayHistoryActivityV2 : BaseMvvmActivity<ActivityPayHistoryV2Binding, PayHistoryViewModelV2>() {

    companion object {
        private const val TAG: String = "PayHistoryActivityV2"

        /**
         * Extra key for the product category. The uid travels under the literal key "uid", and
         * initArgs reads both back.
         */
        private const val KEY_PRODUCT_CATEGORY = "product_category"
        /**
         * These two category values are compared against viewModel.filterServiceType to pick the
         * colours and the preselected filter chip. An empty category matches neither and means all
         * categories.
         */
        const val PRODUCT_CATEGORY_CLOUD_STORAGE: String = "cloudstorage"
        const val PRODUCT_CATEGORY_CARD_FLOW: String = "cardflow"
        /**
         * Order-state values written into viewModel.filterOrderState by the filter chips. An empty
         * string means all states.
         */
        const val ORDER_PAID: String = "order_paid"
        const val ORDER_CANCELED: String = "order_canceled"
        const val ORDER_UNPAID: String = "order_unpaid"
        const val ORDER_SUBSCRIPTION: String = "order_subscription"
        const val ORDER_REFUNDED: String = "order_refunded"
        const val ORDER_SUSPENDED: String = "order_suspended"

        /**
         * 启动订阅记录页面
         * @param at Activity上下文
         * @param uid 设备UID，如果为空则显示所有设备的订阅记录
         * @param productCategory 商品分类，如cloudstorage，cardflow
         */
        fun start(at: Activity, uid: String?, productCategory: String) {
            // A null uid is stored as a null extra, and initArgs turns it into an empty string
            // with orEmpty.
            val intent = Intent(at, PayHistoryActivityV2::class.java).apply {
                putExtra("uid", uid)
                putExtra(KEY_PRODUCT_CATEGORY, productCategory)
            }
            at.startActivity(intent)
        }
    }

    // 顶部Tab索引
    private var currentTabIndex: Int = 0

    /**
     * Page order matters: index 0 is the subscription page and index 1 the single-purchase page.
     * The tab clicks in initClicks and the branches in updateTabIndex rely on this order.
     */
    private val fragments: List<BaseSingleFragment> by lazy {
        listOf(PayHistorySubscriptionFragment(), PayHistorySinglePurchaseFragment())
    }


    // 临时过滤条件
    private var tempServiceType: String = ""

    private var tempOrderState: String = ""

    private var tempFilterDeviceUid: String = ""

    /**
     * Order id of a subscription order sent to web pay. Only a non-blank value lets
     * onActivityResult offer the fallback dialog. The four fields below are captured at the same
     * moment and describe the plan to reopen.
     */
    private var webPayId: String = ""
    private var isCloudPay: Boolean = true
    /**
     * Defaults to 30. For cloud orders it is months times 30, so 12 months gives 360 days.
     */
    private var payDays: Int = 30
    private var payIdent: String = ""
    private var payCurrency: String = ""

    /**
     * The single bottom pay dialog. showPayDialog dismisses the previous one before replacing it,
     * and the pay button dismisses it after starting a payment.
     */
    private var payServerDialog: Dialog? = null

    /**
     * Set when a pay-success event arrives while the screen is inactive, or after the
     * failed-subscription fallback navigates away. onResume reloads once and then clears it.
     */
    private var isNeedToRefreshOrders: Boolean = false

    override fun initContentView(bundle: Bundle?): Int {
        return R.layout.activity_pay_history_v2
    }

    override fun initVariableId(): Int = 1

    /**
     * Call order matters. initArgs must run first because initTopBar and
     * getTabIndicatorBackgroundRes read viewModel.filterServiceType, and getOrders runs last so
     * the first request already carries the launch filters.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initArgs()
        initViews()
        initClicks()
        initViewObserve()
        viewModel.getOrders()
    }

    /**
     * Performs any deferred reload, then shows the pay-success tip if a payment finished while
     * this screen was away.
     */
    override fun onResume() {
        super.onResume()
        if (isNeedToRefreshOrders) {
            viewModel.getOrders()
            isNeedToRefreshOrders = false
        }

        // The flag is cleared before the dialog is shown so the tip appears only once. The uids
        // are captured first so the confirm callback acts on this order. The same block is
        // repeated in registerRxBus for the active case.
        if (PayUtilsV2.isNeedToShowPaySuccessTip) {
            val lastOrderUids = PayUtilsV2.getLastOrderUids()
            PayUtilsV2.isNeedToShowPaySuccessTip = false
            DialogUtil.getInstance().showCommTipDialog(
                this,
                null,
                getString(R.string.pay_open_service_success),
                null,
                getString(R.string.comm_ok),
                null,
                {
                    // 点击确定回调该内容
                    PayTrackUtil.trackPayActionClickPaySuccessAlertConfirm()
                    // loadCardService with an empty uid list is skipped. Its result arrives
                    // through cardServiceFlow, which may show a data-plan warning.
                    if (lastOrderUids.isNotEmpty()) {
                        viewModel.loadCardService(lastOrderUids)
                    }
                }
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful return from the web pay request with data is handled. A canceled
        // result or a missing intent leaves webPayId unchanged.
        if (requestCode == ConstantsEvent.REQUEST_CODE_PAY_WEB && resultCode == RESULT_OK && data != null) {
            val payStatus = data.getIntExtra("pay_status", -1)
            // Reacts only to the failed pay status, and only when the last web payment was a
            // subscription order (webPayId is non-blank). Single-purchase failures therefore get
            // no fallback dialog.
            if (payStatus == ConstantsEvent.LIVECLOUDLIST_REFRESH_EVENT_PAY_FAILED && webPayId.isNotBlank()) {
                // Copies the id locally because webPayId is reset at the end of this block, before
                // the user answers the dialog.
                val orderId = webPayId
                val lastOrderUids = PayUtilsV2.getLastOrderUids()
                // These two calls run as soon as the failure is seen, before the user chooses
                // anything in the dialog.
                PayConfig.get().removeSubscriptionOnlyDeviceIds(lastOrderUids)
                RxBus.getDefault().postSticky(PayRestoreSinglePurchaseEvent(isCloudPay, lastOrderUids))

                DialogUtil.getInstance()
                    .showCommTipDialog(
                        this@PayHistoryActivityV2,
                        null,
                        getString(R.string.cloud_subscription_payment_failed),
                        getString(R.string.comm_cancel),
                        getString(R.string.comm_ok),
                        {
                            // Cancel only records tracking. The unpaid order and the purchase page
                            // are left alone.
                            PayTrackUtil.trackPayActionClickSwitchSinglePaymentCancel(orderId)
                        }
                    ) {
                        // Confirm does four things: it posts the failure event with the captured
                        // plan details, asks the server to cancel the unpaid order, opens the
                        // purchase page, and marks the orders for reload.
                        PayTrackUtil.trackPayActionClickSwitchSinglePaymentConfirm(orderId)
                        RxBus.getDefault().postSticky(PaySubscriptionOrderFailureEvent(isCloudPay, payDays, payCurrency))
                        // The cancel result only feeds tracking, with code 0 treated as success.
                        // Navigation below does not wait for this request.
                        ServerApiClient.getApiService()
                            .callCancelOrder(
                                UbiaApiType_CancelOrderRequest().apply {
                                    order_id = orderId
                                }
                            ).observeOn(AndroidSchedulers.mainThread())
                            .subscribe({ resp ->
                                if (resp.code == 0) {
                                    PayTrackUtil.trackPayStepCancelUnpaidOrder("success", orderId, null, null)
                                } else {
                                    PayTrackUtil.trackPayStepCancelUnpaidOrder("fail", orderId, resp.code, resp.msg)
                                }
                            }, { e ->
                                PayTrackUtil.trackPayStepCancelUnpaidOrder("fail", orderId, null, e.message)
                            })

                        // The route, PAY_TYPE and ident are chosen by isCloudPay. Only the cloud
                        // route passes the captured service ident.
                        ARouter.getInstance().build(if (isCloudPay) "/pay/main/ai_cloud" else "/pay/main/data_plan")
                            .withInt("PAY_TYPE", if (isCloudPay) 4 else 1)
                            .withString("ident", payIdent)
                            .navigation()

                        // Once the user comes back from the purchase page, onResume reloads the
                        // list, so the canceled order shows its new state.
                        isNeedToRefreshOrders = true
                    }

                webPayId = ""
            }
        }
    }

    private fun initArgs() {
        // A missing uid becomes an empty string, which means all devices and makes the device
        // selector visible in showFilter. The device filter starts at the launch uid.
        viewModel.uid = intent?.getStringExtra("uid").orEmpty()
        viewModel.filterDeviceUid = viewModel.uid
        viewModel.filterServiceType = intent?.getStringExtra(KEY_PRODUCT_CATEGORY).orEmpty()
    }

    private fun initViews() {
        initTopBar()
        initViewPager()
        // 初始化指示器颜色
        binding.subscriptionIndicator.setBackgroundResource(getTabIndicatorBackgroundRes())
        binding.singlePurchaseIndicator.setBackgroundResource(getTabIndicatorBackgroundRes())
    }

    /**
     * Swiping is disabled, so pages change only through the tab clicks. The page callback keeps
     * the tab styling in step with the current page.
     */
    private fun initViewPager() {
        val adapter = PayHistoryViewPagerAdapter(this, fragments)
        binding.viewPager.adapter = adapter
        binding.viewPager.isUserInputEnabled = false
        binding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                updateTabIndex(position)
            }
        })
    }

    private fun initTopBar() {
        binding.topBar.content.setBackgroundResource(R.color.white)
        // The back button is orange for cloud storage and blue for any other category, including
        // an empty one.
        binding.topBar.back.backgroundTintList = ColorStateList.valueOf(
            resources.getColor(
                if (viewModel.filterServiceType == PRODUCT_CATEGORY_CLOUD_STORAGE) R.color.orange_ef9534 else R.color.blue_00c2f3,
                null
            )
        )
        binding.topBar.title.setText(R.string.pay_history)
        binding.topBar.title.setTextColor(resources.getColor(R.color.black_cc, null))
        binding.topBar.rightImage.visibility = View.GONE
    }

    /**
     * Each throttled click flow is collected in lifecycleScope, so collection stops when the
     * activity is destroyed.
     */
    private fun initClicks() {
        // 返回按钮点击
        binding.topBar.back.throttleClicks().onEach {
            finish()
        }.launchIn(lifecycleScope)

        // 订阅Tab点击
        binding.subscriptionTab.throttleClicks().onEach {
            // Passing false switches pages without smooth scrolling. onPageSelected still fires
            // and restyles the tabs.
            binding.viewPager.setCurrentItem(0, false)
        }.launchIn(lifecycleScope)

        // 单次购买Tab点击
        binding.singlePurchaseTab.throttleClicks().onEach {
            binding.viewPager.setCurrentItem(1, false)
        }.launchIn(lifecycleScope)
    }

    /**
     * Every view-model flow is collected in lifecycleScope, so its handlers run only while the
     * activity is alive.
     */
    private fun initViewObserve() {
        // 监听等待对话框状态
        viewModel.waitDialogFlow.onEach {
            if (it) showWaitDialog() else dismissWaitDialog()
        }.launchIn(lifecycleScope)
        viewModel.showPayDialogFlow.onEach {
            showPayDialog(it)
        }.launchIn(lifecycleScope)
        viewModel.aliPayFlow.onEach {
            // Each Alipay emission starts its own coroutine on Dispatchers.IO, so the payment task
            // does not run on the main thread or hold up the flow collector.
            lifecycleScope.launch(Dispatchers.IO) {
                aliPayTask(it, this@PayHistoryActivityV2)
            }
        }.launchIn(lifecycleScope)
        // Reduces all card items to three flags and then shows a single warning chosen by
        // priority: trial expiry first, then exhausted, then expiring. A null value shows nothing.
        viewModel.cardServiceFlow.onEach {
            if (it != null) {
                var trialExpire = false
                var exhausted = false
                var expiring = false
                // A device matches an item when the device's non-empty iccid is contained in
                // item.iccid, so this is a substring match. The first such device in
                // DeviceManagerment.DeviceList wins.
                it.items.forEach { item ->
                    val device = DeviceManagerment.DeviceList.find { device ->
                        !device.deviceInfo.iccid.isNullOrEmpty() && item.iccid.contains(device.deviceInfo.iccid)
                    }
                    device?.deviceInfo?.let { deviceInfo ->
                        // eSIM卡流量消耗完成之后都展示流量耗尽的弹窗提示
                        if (deviceInfo.using_card_is_esim && deviceInfo.is_ubia_esim) {
                            val esim = it.esim_items.find { esim -> esim.esim_eid == deviceInfo.esim_eid }
                            if (esim?.only_has_trial == true) {
                                trialExpire = true
                            }
                            // expired_utc is in seconds, so it is multiplied by 1000 before
                            // comparing with milliseconds. For example, 1700000000 becomes
                            // 1700000000000 ms.
                            if (esim?.expired_utc == null || System.currentTimeMillis() > esim.expired_utc * 1000L) {
                                exhausted = true
                            }

                            return@forEach
                        }
                    }

                    // Counts only when only_has_trial is true and is_lifetime_plan is exactly
                    // false. A null lifetime flag does not trigger the trial tip.
                    if (item.only_has_trial == true && item.is_lifetime_plan == false) {
                        trialExpire = true
                    }
                    val deviceInList = DeviceManagerment.DeviceList.find { device ->
                        !device.deviceInfo.iccid.isNullOrEmpty() && item.iccid.contains(device.deviceInfo.iccid)
                    }
                    // The status comes from the matched device's card_pkg_expire_status. The value
                    // "expired" maps to exhausted and "soon_to_expire" to expiring; anything else
                    // adds no flag.
                    val status = deviceInList?.deviceInfo?.card_pkg_expire_status
                    if (status == "expired") {
                        exhausted = true
                    }
                    if (status == "soon_to_expire") {
                        expiring = true
                    }
                }

                // Example: if one item is on trial and another device is expired, both flags are
                // set, but only the trial tip is shown.
                val content = when {
                    trialExpire -> getString(R.string.pay_device_trial_data_plan_expire_tip)
                    exhausted -> getString(R.string.pay_device_data_plan_exhausted_tip)
                    expiring -> getString(R.string.pay_device_data_plan_expiring_tip)
                    else -> ""
                }
                // An empty message means no dialog. Confirming opens the data plan purchase page.
                if (content.isNotBlank()) {
                    PayTrackUtil.trackPayActionClickTrafficPromptShow()
                    DialogUtil.getInstance().showCommTipDialog(
                        this,
                        R.drawable.comm_ic_warning,
                        getString(R.string.player_ptz_ai_track_dialog_title),
                        content,
                        getString(R.string.comm_continue),
                        getString(R.string.pay_activate),
                        {
                            PayTrackUtil.trackPayActionClickTrafficPromptCancel()
                        }, {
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
                        })
                }
            }
        }.launchIn(lifecycleScope)
    }

    /**
     * Listens for Int events on the main thread. A pay success triggers a reload and the one-time
     * tip when active, or is deferred to onResume when inactive.
     */
    override fun registerRxBus() {
        super.registerRxBus()
        addSubscribe(RxBus.getDefault().toObservable(Int::class.javaObjectType).observeOn(AndroidSchedulers.mainThread())
            .subscribe { tag ->
                when (tag) {
                    ConstantsEvent.LIVECLOUDLIST_REFRESH_EVENT_PAY_SUCCESS -> {
                        if (isOnActive) {
                            // The reload happens even when the success tip has already been
                            // consumed by onResume.
                            viewModel.getOrders()
                            if (PayUtilsV2.isNeedToShowPaySuccessTip) {
                                val lastOrderUids = PayUtilsV2.getLastOrderUids()
                                PayUtilsV2.isNeedToShowPaySuccessTip = false
                                DialogUtil.getInstance().showCommTipDialog(
                                    this,
                                    null,
                                    getString(R.string.pay_open_service_success),
                                    null,
                                    getString(R.string.comm_ok),
                                    null,
                                    {
                                        // 点击确定回调该内容
                                        PayTrackUtil.trackPayActionClickPaySuccessAlertConfirm()
                                        if (lastOrderUids.isNotEmpty()) {
                                            viewModel.loadCardService(lastOrderUids)
                                        }
                                    }
                                )
                            }
                        } else {
                            isNeedToRefreshOrders = true
                        }
                    }
                }
            })
    }

    /**
     * Builds a new filter dialog on every call, seeded from the view model's current filters. It
     * fills the layout's device selector, the category chips and the order-state chips.
     */
    private fun showFilter() {
        tempServiceType = viewModel.filterServiceType
        tempOrderState = viewModel.filterOrderState
        tempFilterDeviceUid = viewModel.filterDeviceUid

        val layout = LayoutInflater.from(this).inflate(R.layout.pay_layout_history, null)

        val deviceNameContainer = layout.findViewById<LinearLayout>(R.id.filter_device_name_container)
        // The device selector appears only when the screen was opened without a uid. Otherwise the
        // device filter stays fixed at the launch uid.
        deviceNameContainer.visibility = if (viewModel.uid.isBlank()) View.VISIBLE else View.GONE

        val deviceDropDownLayout = layout.findViewById<LinearLayout>(R.id.layout_device_dropdown)
        val tvDeviceSelected = layout.findViewById<TextView>(R.id.tv_device_selected)
        tvDeviceSelected.setText(viewModel.getDeviceFilterName(tempFilterDeviceUid))

        val filterServiceTypeContainer = layout.findViewById<LinearLayout>(R.id.filter_service_type_container)
        val filterAllTypeView = layout.findViewById<PayFilterItemView>(R.id.filter_all_type).apply {
            setText(resources.getString(R.string.pay_cloud_all))
            // The "all" chip is selected when the category is empty. Each chip compares its own
            // constant.
            updateSelectState(tempServiceType == "")
        }
        val fileAiTypeView = layout.findViewById<PayFilterItemView>(R.id.filter_ai_type).apply {
            setText(resources.getString(R.string.pay_ai_cloud_plan))
            updateSelectState(tempServiceType == PRODUCT_CATEGORY_CLOUD_STORAGE)
        }
        val filter4GTypeView = layout.findViewById<PayFilterItemView>(R.id.filter_4g_type).apply {
            setText(resources.getString(R.string.pay_4G_data))
            updateSelectState(tempServiceType == PRODUCT_CATEGORY_CARD_FLOW)
        }

        val filterOrderStateContainerOne = layout.findViewById<LinearLayout>(R.id.filter_order_state_container_one)
        val filterOrderStateContainerTwo = layout.findViewById<LinearLayout>(R.id.filter_order_state_container_two)
        val filterOrderStateContainerThree = layout.findViewById<LinearLayout>(R.id.filter_order_state_container_three)
        val filterOrderAllView = layout.findViewById<PayFilterItemView>(R.id.filter_order_all).apply {
            setText(resources.getString(R.string.pay_cloud_all))
            updateSelectState(tempOrderState == "")
        }
        val filterOrderSubscriptionView = layout.findViewById<PayFilterItemView>(R.id.filter_order_subscription).apply {
            setText(resources.getString(R.string.comm_device_subscription_in_progress))
            updateSelectState(tempOrderState == ORDER_SUBSCRIPTION)
        }
        val filterOrderPaidView = layout.findViewById<PayFilterItemView>(R.id.filter_order_paid).apply {
            setText(resources.getString(R.string.my_cloud_payed))
            updateSelectState(tempOrderState == ORDER_PAID)
        }
        val filterOrderUnpaidView = layout.findViewById<PayFilterItemView>(R.id.filter_order_unpaid).apply {
            setText(resources.getString(R.string.my_cloud_unpay))
            updateSelectState(tempOrderState == ORDER_UNPAID)
        }
        val filterOrderRefundedView = layout.findViewById<PayFilterItemView>(R.id.filter_order_refunded).apply {
            setText(resources.getString(R.string.comm_refunded))
            updateSelectState(tempOrderState == ORDER_REFUNDED)
        }
        val filterOrderSuspendedView = layout.findViewById<PayFilterItemView>(R.id.filter_order_suspended).apply {
            setText(resources.getString(R.string.comm_device_subscription_suspended))
            updateSelectState(tempOrderState == ORDER_SUSPENDED)
        }
        val filterOrderCanceledView = layout.findViewById<PayFilterItemView>(R.id.filter_order_canceled).apply {
            setText(resources.getString(R.string.pay_cancell))
            updateSelectState(tempOrderState == ORDER_CANCELED)
        }

        // Opening the device list only updates tempFilterDeviceUid and the label. Nothing is sent
        // to the view model until OK.
        deviceDropDownLayout.throttleClicks().onEach {
            showListPopupWindow(deviceDropDownLayout, tvDeviceSelected)
        }.launchIn(lifecycleScope)

        /**
         * ***************************************************************************
         * 设备订阅的类型选择点击事件
         * ***************************************************************************
         */
        filterAllTypeView.throttleClicks().onEach {
            // The category chips act as a single choice: all chips in the container are cleared,
            // then the tapped one is selected and stored.
            clearServiceTypeSelect(filterServiceTypeContainer)
            filterAllTypeView.updateSelectState(true)
            tempServiceType = ""
        }.launchIn(lifecycleScope)
        fileAiTypeView.throttleClicks().onEach {
            clearServiceTypeSelect(filterServiceTypeContainer)
            fileAiTypeView.updateSelectState(true)
            tempServiceType = PRODUCT_CATEGORY_CLOUD_STORAGE
        }.launchIn(lifecycleScope)
        filter4GTypeView.throttleClicks().onEach {
            clearServiceTypeSelect(filterServiceTypeContainer)
            filter4GTypeView.updateSelectState(true)
            tempServiceType = PRODUCT_CATEGORY_CARD_FLOW
        }.launchIn(lifecycleScope)

        /**
         * ***************************************************************************
         * 订单状态选择点击事件
         * ***************************************************************************
         */
        filterOrderAllView.throttleClicks().onEach {
            // The order-state chips are spread over three rows, so all three containers are
            // cleared before one chip is selected.
            clearOrderStateSelect(
                filterOrderStateContainerOne,
                filterOrderStateContainerTwo,
                filterOrderStateContainerThree
            )
            filterOrderAllView.updateSelectState(true)
            tempOrderState = ""
        }.launchIn(lifecycleScope)
        filterOrderSubscriptionView.throttleClicks().onEach {
            clearOrderStateSelect(
                filterOrderStateContainerOne,
                filterOrderStateContainerTwo,
                filterOrderStateContainerThree
            )
            filterOrderSubscriptionView.updateSelectState(true)
            tempOrderState = ORDER_SUBSCRIPTION
        }.launchIn(lifecycleScope)
        filterOrderPaidView.throttleClicks().onEach {
            clearOrderStateSelect(
                filterOrderStateContainerOne,
                filterOrderStateContainerTwo,
                filterOrderStateContainerThree
            )
            filterOrderPaidView.updateSelectState(true)
            tempOrderState = ORDER_PAID
        }.launchIn(lifecycleScope)
        filterOrderUnpaidView.throttleClicks().onEach {
            clearOrderStateSelect(
                filterOrderStateContainerOne,
                filterOrderStateContainerTwo,
                filterOrderStateContainerThree
            )
            filterOrderUnpaidView.updateSelectState(true)
            tempOrderState = ORDER_UNPAID
        }.launchIn(lifecycleScope)
        filterOrderRefundedView.throttleClicks().onEach {
            clearOrderStateSelect(
                filterOrderStateContainerOne,
                filterOrderStateContainerTwo,
                filterOrderStateContainerThree
            )
            filterOrderRefundedView.updateSelectState(true)
            tempOrderState = ORDER_REFUNDED
        }.launchIn(lifecycleScope)
        filterOrderSuspendedView.throttleClicks().onEach {
            clearOrderStateSelect(
                filterOrderStateContainerOne,
                filterOrderStateContainerTwo,
                filterOrderStateContainerThree
            )
            filterOrderSuspendedView.updateSelectState(true)
            tempOrderState = ORDER_SUSPENDED
        }.launchIn(lifecycleScope)
        filterOrderCanceledView.throttleClicks().onEach {
            clearOrderStateSelect(
                filterOrderStateContainerOne,
                filterOrderStateContainerTwo,
                filterOrderStateContainerThree
            )
            filterOrderCanceledView.updateSelectState(true)
            tempOrderState = ORDER_CANCELED
        }.launchIn(lifecycleScope)

        // Transparent themed dialog. Its window attributes are adjusted below before the content
        // is set.
        val dialog = Dialog(this, R.style.Theme_Transparent)
        val window: Window? = dialog.window
        val wl = window?.attributes
        // OK copies all three temp values into the view model, then reloads orders with them.
        layout.findViewById<View>(R.id.ok).throttleClicks().onEach {
            viewModel.filterDeviceUid = tempFilterDeviceUid
            viewModel.filterServiceType = tempServiceType
            viewModel.filterOrderState = tempOrderState
            viewModel.getOrders()
            dialog.dismiss()
        }.launchIn(lifecycleScope)
        layout.findViewById<View>(R.id.cancel).throttleClicks().onEach {
            dialog.dismiss()
        }.launchIn(lifecycleScope)
        window?.setBackgroundDrawable(ColorDrawable(0))
        window?.decorView?.setBackgroundColor(Color.TRANSPARENT)
        // Width is the dp_670 dimension and height wraps the content. The attributes are applied
        // to the window and also passed to setContentView.
        wl?.width = resources.getDimension(R.dimen.dp_670).toInt()
        wl?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes = wl
        dialog.setContentView(layout, wl)
        dialog.show()
    }

    /**
     * Device names are built in the same order as viewModel.deviceUids, so a clicked position maps
     * straight back to its uid.
     */
    private fun showListPopupWindow(anchor: View, tvDeviceSelected: TextView) {
        val popupWindow = ListPopupWindow(this)
        val deviceNames: MutableList<String> = ArrayList()
        viewModel.deviceUids.forEach { uid ->
            deviceNames.add(viewModel.getDeviceFilterName(uid))
        }
        val adapter = DeviceFilterAdapter(
            this,
            android.R.layout.simple_list_item_1,
            deviceNames
        )
        // indexOf returns -1 when the temp uid is not in the list, for example an empty uid
        // missing from it, and then no row is highlighted.
        adapter.setSelectedPosition(viewModel.deviceUids.indexOf(tempFilterDeviceUid))  // 根据选中的设备UID设置选中位置
        popupWindow.setAdapter(adapter)
        popupWindow.anchorView = anchor // 锚点视图
        // Uses the anchor's current laid-out width, so the popup lines up with the dropdown row.
        popupWindow.width = anchor.width // 让弹出窗口与锚点视图的宽度一致
        popupWindow.height = resources.getDimensionPixelSize(R.dimen.dp_264) // 设定弹出窗口的高度

        popupWindow.isModal = true  // 设定弹出窗口的模态属性为true
        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.bg_gray_corner12_f6))  // 设置弹出窗口的背景

        popupWindow.setOnItemClickListener { _, _, position, _ ->
            tvDeviceSelected.text = deviceNames[position]  // 设置TextView的文本
            tempFilterDeviceUid = viewModel.deviceUids[position]  // 根据选中的设备UID设置tempFilterDeviceUid
            popupWindow.dismiss()
        }

        popupWindow.verticalOffset = resources.getDimensionPixelOffset(R.dimen.dp_8)  // 设置弹出窗口的垂直偏移量
        popupWindow.show()

        // The list view exists only after show(), so the rounded clipping is set afterwards.
        // Clipping to a rounded-rect outline gives the list corners of radius dp_12.
        val listView = popupWindow.listView
        if (listView != null) {
            listView.clipToOutline = true
            listView.setBackgroundColor(Color.TRANSPARENT)
            val radius = resources.getDimensionPixelSize(R.dimen.dp_12).toFloat()
            // 列表按圆角裁剪
            val cornerOutlineProvider = object : ViewOutlineProvider() {
                override fun getOutline(view: View, outline: Outline) {
                    outline.setRoundRect(0, 0, view.width, view.height, radius)
                }
            }
            listView.outlineProvider = cornerOutlineProvider
            listView.invalidateOutline()
        }
    }

    /**
     * Deselects every PayFilterItemView child of the container and ignores other child views.
     */
    private fun clearServiceTypeSelect(container: LinearLayout) {
        for (childView in container.children) {
            if (childView is PayFilterItemView) {
                childView.updateSelectState(false)
            }
        }
    }

    private fun clearOrderStateSelect(
        containerOne: LinearLayout,
        containerTwo: LinearLayout,
        containerThree: LinearLayout
    ) {
        for (childView in containerOne.children) {
            if (childView is PayFilterItemView) {
                childView.updateSelectState(false)
            }
        }
        for (childView in containerTwo.children) {
            if (childView is PayFilterItemView) {
                childView.updateSelectState(false)
            }
        }
        for (childView in containerThree.children) {
            if (childView is PayFilterItemView) {
                childView.updateSelectState(false)
            }
        }
    }

    /**
     * Returns early when the position has not changed. The selected tab gets black text and a
     * visible indicator, while the other gets grey text and a hidden indicator.
     */
    private fun updateTabIndex(position: Int) {
        if (position == currentTabIndex) return
        currentTabIndex = position
        if (position == 0) {
            binding.subscriptionTab.setTextColor(resources.getColor(R.color.black, null))
            binding.singlePurchaseTab.setTextColor(resources.getColor(R.color.black_99, null))
            binding.subscriptionIndicator.visibility = View.VISIBLE
            binding.singlePurchaseIndicator.visibility = View.GONE
        } else {
            binding.subscriptionTab.setTextColor(resources.getColor(R.color.black_99, null))
            binding.singlePurchaseTab.setTextColor(resources.getColor(R.color.black, null))
            binding.subscriptionIndicator.visibility = View.GONE
            binding.singlePurchaseIndicator.visibility = View.VISIBLE
        }
    }

    /**
     * Uses the same category test as initTopBar, so the indicator colour matches the back button.
     */
    private fun getTabIndicatorBackgroundRes(): Int {
        return if (viewModel.filterServiceType == PRODUCT_CATEGORY_CLOUD_STORAGE) {
            R.drawable.pay_bg_ai_cloud_tab_indicator
        } else {
            R.drawable.pay_bg_data_plan_tab_indicator
        }
    }

    /**
     * Plain string adapter that highlights the row at selectedPosition. A value of -1 highlights
     * none.
     */
    class DeviceFilterAdapter(context: Context, i: Int, list: MutableList<String>) :
        ArrayAdapter<String?>(context, i, list) {
        private var selectedPosition // 存储选中条目位置的变量
                = -1

        /**
         * Every row either gets the highlight colour or is reset to transparent, because recycled
         * convertViews may still carry the highlight.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view = super.getView(position, convertView, parent)
            view.textAlignment = View.TEXT_ALIGNMENT_VIEW_START

            // 根据选中的位置设置条目的背景颜色
            if (position == selectedPosition) {
                view.setBackgroundColor(context.resources.getColor(R.color.skin_color_customer_service_top_bg, null))
            } else {
                view.setBackgroundColor(Color.TRANSPARENT)
            }

            // 设置 TextView 的文本颜色
            (view as? TextView)?.setTextColor(context.resources.getColor(R.color.black_99, null))
            return view
        }

        // 方法：设置选中条目的位置
        fun setSelectedPosition(position: Int) {
            this.selectedPosition = position
        }
    }

    /**
     * Shows the bottom pay dialog for an order. Web pay is always the first option, and each later
     * option overwrites viewModel.goToPayType as it is added, so the last added option becomes the
     * default. For example, with isUboxPro true, a CN language, a single purchase and CN_PAY
     * containing "wechat", the rows are web, Alipay and WeChat, and WeChat is preselected.
     */
    private fun showPayDialog(data: UbiaApiType_OrderInfo) {
        val layout = LayoutInflater.from(this).inflate(R.layout.pay_layout_goto, null)
        val llPayContent = layout.findViewById<LinearLayout>(R.id.ll_pay_content)
        llPayContent.removeAllViews()
        val tvActive = layout.findViewById<TextView>(R.id.tv_activate)
        val webPayType = 0
        viewModel.goToPayType = webPayType
        llPayContent.addView(addItemViewByPay(llPayContent, webPayType))

        val aliPayType = 1
        val weChatPayType = 2

        val order = data
        // 单次购买的订单才提供支付宝、微信支付
        val isSinglePurchase =
            order.cloud_service_products?.firstOrNull()?.is_subscription == false
                    || order.products.firstOrNull()?.is_subscription == false

        if ((UbiaAppUtils.isUboxPro() || UbiaAppUtils.isUCon()) && isSinglePurchase) {
            if (UbiaUtil.isLanguageCns()) {
                viewModel.goToPayType = aliPayType
                llPayContent.addView(addItemViewByPay(llPayContent, aliPayType))
            } else {
                // Outside the CN language check, Alipay is offered only when AliPay.isInstalled
                // reports it installed.
                if (AliPay.isInstalled(this)) {
                    viewModel.goToPayType = aliPayType
                    llPayContent.addView(addItemViewByPay(llPayContent, aliPayType))
                }
            }

            val regionCnPay = helper.getConfig("CN_PAY")
            if (regionCnPay.contains("wechat") && UbiaUtil.isLanguageCns()) {
                llPayContent.addView(addItemViewByPay(llPayContent, weChatPayType))
                viewModel.goToPayType = weChatPayType
            } else {
                // Outside the CN language check, WeChat is offered only when the config contains
                // "wechat" and WxModule reports the app installed.
                if (regionCnPay.contains("wechat") && !UbiaUtil.isLanguageCns() && WxModule.getInstance().isInstalled) {
                    llPayContent.addView(addItemViewByPay(llPayContent, weChatPayType))
                    viewModel.goToPayType = weChatPayType
                }
            }
        }

        val tvTotal: TextView = layout.findViewById(R.id.tv_total)
        val cost = order.order_base_info.order_amount
        val currency = order.order_base_info.order_currency
        // The amount is followed directly by the currency, with no separator.
        tvTotal.text =
            "$cost$currency"

        // Checks the row whose Int tag, set in addItemViewByPay, equals the default pay type, and
        // unchecks the rest.
        for (i in 0 until llPayContent.childCount) {
            if (llPayContent.getChildAt(i).tag as Int == viewModel.goToPayType) {
                val ivCb = llPayContent.getChildAt(i).findViewById<ImageView>(R.id.iv_cb)
                ivCb.setImageResource(R.drawable.icon_selected)
            } else {
                val ivCb = llPayContent.getChildAt(i).findViewById<ImageView>(R.id.iv_cb)
                ivCb.setImageResource(R.drawable.comm_bg_cb)
            }
        }

        tvActive.setOnClickListener {
            if (viewModel.goToPayType == webPayType) {
                // The web branch reads data.products[0], so it needs a non-empty products list.
                val payPalUrl = viewModel.getPayPalUrl(viewModel.token, data.order_base_info.order_id, data.products[0].is_subscription)
                LogUtils.dTag(TAG, "payurl = " + payPalUrl)
                val payUrl = Intent(this, WebActivity::class.java).apply {
                    putExtra("url", payPalUrl)
                    putExtra("title", "")
                }

                // Only subscription orders record webPayId and the plan details that
                // onActivityResult uses. A single purchase clears webPayId so no fallback is
                // offered.
                if (data.products[0].is_subscription == true) {
                    webPayId = data.order_base_info.order_id
                    isCloudPay = data.products[0].category == "cloudstorage"
                    if (isCloudPay) {
                        // A null months value gives 0 days. Non-cloud subscriptions take days
                        // straight from the product and have no ident.
                        payDays = (data.cloud_service_products?.getOrNull(0)?.months ?: 0) * 30
                        payIdent = data.cloud_service_products?.getOrNull(0)?.service_ident ?: ""
                        payCurrency = data.order_base_info.order_currency
                    } else {
                        payDays = data.products[0].days
                        payIdent = ""
                        payCurrency = data.order_base_info.order_currency
                    }
                } else {
                    webPayId = ""
                }

                startActivityForResult(payUrl, ConstantsEvent.REQUEST_CODE_PAY_WEB)
                PayTrackUtil.trackPayStepWebPayOpen(data.order_base_info.order_id, data.products[0].is_subscription)
                PayTrackUtil.trackPayStepWebPayLoad(data.order_base_info.order_id, true)
            } else if (viewModel.goToPayType == aliPayType) {
                viewModel.doAliPay(data.order_base_info.order_id)
            } else if (viewModel.goToPayType == weChatPayType) {
                viewModel.goWeixinPay(data.order_base_info.order_id)
            }
            // Runs after any of the three branches, recording the chosen type with the order id.
            // The dialog is then dismissed.
            PayUtilsV2.updatePayType(viewModel.goToPayType, data.order_base_info.order_id)
            payServerDialog?.dismiss()
        }
        // Dismisses any earlier pay dialog so only one is ever open.
        payServerDialog?.dismiss()
        val netDialog = Dialog(this, R.style.ListDialogTransparentTheme)
        netDialog.setContentView(layout)
        netDialog.setCanceledOnTouchOutside(true)
        netDialog.window?.let {
            it.setGravity(Gravity.BOTTOM)
            it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        netDialog.show()
        payServerDialog = netDialog
    }

    /**
     * Builds one pay option row. Index 0 is web pay, 1 is Alipay and 2 is WeChat. The index is
     * stored as the row tag, which showPayDialog and the click handler read back as an Int.
     */
    private fun addItemViewByPay(llPayContent: LinearLayout, index: Int): View {
        val layout = LayoutInflater.from(this).inflate(R.layout.pay_layout_goto_item, null)
        val ivIcon = layout.findViewById<ImageView>(R.id.iv_icon)
        val llWeb = layout.findViewById<LinearLayout>(R.id.ll_web)
        val tvPayName = layout.findViewById<TextView>(R.id.tv_pay_name)
        val ivCb = layout.findViewById<ImageView>(R.id.iv_cb)
        ivCb.setImageResource(R.drawable.comm_bg_cb)

        when (index) {
            0 -> {
                tvPayName.text = "Web pay online"
                llWeb.visibility = View.VISIBLE
                ivIcon.visibility = View.GONE
            }

            1 -> {
                ivIcon.setImageResource(R.drawable.alipay)
                tvPayName.text = "Alipay"
            }

            2 -> {
                ivIcon.setImageResource(R.drawable.weixin)
                tvPayName.text = "WeChat"
            }
        }

        layout.tag = index

        // A tap unchecks every row in the container, checks this one, stores its tag as the pay
        // type and tracks the channel name.
        layout.setOnClickListener {
            for (i in 0 until llPayContent.childCount) {
                val ivCb = llPayContent.getChildAt(i).findViewById<ImageView>(R.id.iv_cb)
                ivCb.setImageResource(R.drawable.comm_bg_cb)
            }
            val ivCb = layout.findViewById<ImageView>(R.id.iv_cb)
            ivCb.setImageResource(R.drawable.icon_selected)
            viewModel.goToPayType = layout.tag as Int
            val payType = when (viewModel.goToPayType) {
                0 -> "webview"
                1 -> "alipay"
                2 -> "wxpay"
                else -> ""
            }
            PayTrackUtil.trackPayActionClickSwitchPayChannel(payType)
        }
        return layout
    }
}
