/*
 * Drives the AI cloud-storage purchase screen. It reads the device and level arguments into
 * PayAiCloudViewModel, builds the level tabs, the benefits WebView, the agreement text and the
 * horizontal product list, and then copies the view model's flows into the views. The chosen level
 * lives in two places: this fragment's view model and an activity-scoped shared view model. Tab
 * switches update both, along with the tab highlight and the benefits page. A purchase either
 * creates an order and shows a bottom sheet of payment channels, or hands the selection to
 * PayMultiActivityV2 through the PayConfig singleton. A failed web subscription payment comes back
 * in onActivityResult, where sticky RxBus events restore single purchases and reselect a one-time
 * product with the same number of days.
 */
package cn.sylato.pay.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.sylato.base.BaseCommFragment
import cn.sylato.mv.data.busevent.ConstantsEvent
import cn.sylato.mv.utils.UbiaAppUtils
import cn.sylato.mvvm.bus.RxBus
import cn.sylato.pay.R
import cn.sylato.pay.activity.PayAiCloudMainActivity
import cn.sylato.pay.activity.PayHistoryActivityV2
import cn.sylato.pay.activity.PayMultiActivityV2
import cn.sylato.pay.activity.WebActivity
import cn.sylato.pay.adapter.CouponBoundDeviceAdapter
import cn.sylato.pay.adapter.PayAiCloudLevelTabAdapter
import cn.sylato.pay.data.PayAiCloudProductItem
import cn.sylato.pay.data.PayConfig
import cn.sylato.pay.data.PayCouponChangeEvent
import cn.sylato.pay.data.PayRestoreSinglePurchaseEvent
import cn.sylato.pay.data.PaySubscriptionOrderFailureEvent
import cn.sylato.pay.databinding.PayLayoutAiCloudBinding
import cn.sylato.pay.utils.PayTrackUtil
import cn.sylato.pay.utils.PayUtilsV2
import cn.sylato.pay.utils.aliPayTask
import cn.sylato.pay.utils.WxModule
import cn.sylato.pay.viewmodel.PayAiCloudMainViewModel
import cn.sylato.pay.viewmodel.PayAiCloudViewModel
import cn.sylato.pay.viewmodel.PayMainViewModelV2
import cn.sylato.util.ResourceUtil
import cn.sylato.util.UbiaUtil
import cn.sylato.util.setViewWidth
import cn.sylato.util.throttleClicks

import com.alibaba.android.arouter.launcher.ARouter
import com.cysatec.Device
import com.cysatec.manager.DeviceManagerment
import com.cysatec.widget.DialogUtil
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.http.ServerApiClient
import com.service.pay.alipay.AliPay
import com.sylato.serverapi.type.UbiaApiType_CancelOrderRequest
import com.sylato.serverapi.type.UbiaApiType_CreateOrderV2ReplyData
import com.sylato.serverapi.type.UbiaApiType_DeviceServicesReplyData
import com.sylato.serverapi.type.UbiaApiType_GetFirstChargeReplyData
import com.sylato.serverapi.type.UbiaApiType_GetMigrateProductReplyData
import com.sylato.serverapi.type.UbiaApiType_OrderCouponSelection

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class PayAiCloudFragment : BaseCommFragment<PayLayoutAiCloudBinding, PayAiCloudViewModel>() {

    //产品tab适配器
    private val adapter by lazy {
        // Each product tab click goes straight to the view model's onProductClick. The adapter's
        // items are replaced wholesale from productListFlow in initViewObserve, not edited here.
        PayAiCloudLevelTabAdapter { viewModel.onProductClick(it) }
    }

    //产品列表滑动监听
    private fun productListScrollListener(rv: RecyclerView) = object : RecyclerView.OnScrollListener() {
        // Runs on every scroll-state change of the product list, before the default handling. It
        // first asks the parents of the NestedScrollView not to intercept touches, then passes
        // false up the list's own parent chain. The two calls must keep this order, because the
        // second call is the one applied last.
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            binding.nsv.requestDisallowInterceptTouchEvent(true)
            recyclerView.requestDisallowInterceptTouchEvent(false)
            super.onScrollStateChanged(recyclerView, newState)
        }
    }

    //跟activity共用一个viewmodel的实例
    private val shareViewModel: PayMainViewModelV2 by lazy {
        // Scoped to the hosting activity, so this fragment and the activity share one instance.
        // Inside PayAiCloudMainActivity the PayAiCloudMainViewModel type is fetched, and anywhere
        // else the base PayMainViewModelV2. Because of requireActivity, the first access must
        // happen while the fragment is attached.
        val provider = ViewModelProvider(requireActivity())
        if (requireActivity() is PayAiCloudMainActivity) {
            provider.get(PayAiCloudMainViewModel::class.java)
        } else {
            provider.get(PayMainViewModelV2::class.java)
        }
    }

    //支付dialog
    private var payServerDialog: Dialog? = null

    //保存单独使用网页支付订单
    private var webPayId = ""

    /**
     * Log tag used when the web payment URL is opened.
     */
    val TAG = "PayAiCloudFragment"

    /**
     * 支付方式选择项 0 wp 1 ap 2 wx
     */
    private fun addItemViewByPay(layout: LinearLayout, position: Int): View {
        // Inflates one payment-channel row and stores position as its tag. Both this row's click
        // handler and showPayServiceDialog read the tag back as the channel code. The checkbox
        // starts unchecked, so a new row never looks selected. A position other than 0, 1 or 2
        // gives a row with no name or icon set here.
        val inflate = LayoutInflater.from(requireContext()).inflate(R.layout.pay_layout_goto_item, null)
        val ivCover = inflate.findViewById<ImageView>(R.id.iv_icon)
        val llWeb = inflate.findViewById<LinearLayout>(R.id.ll_web)
        val tvName = inflate.findViewById<TextView>(R.id.tv_pay_name)
        val cb = inflate.findViewById<ImageView>(R.id.iv_cb)
        cb.setImageResource(R.drawable.comm_bg_cb)
        when (position) {
            // The web row shows its own ll_web block and hides the icon view; the other two rows
            // only set an icon and a name.
            0 -> {
                tvName.text = "Web pay online"
                llWeb.visibility = View.VISIBLE
                ivCover.visibility = View.GONE
            }
            1 -> {
                ivCover.setImageResource(R.drawable.alipay)
                tvName.text = "Alipay"
            }
            2 -> {
                ivCover.setImageResource(R.drawable.weixin)
                tvName.text = "WeChat"
            }
        }
        inflate.tag = position
        // Works as a radio group: every row in layout is reset to unchecked, then this row is
        // marked. Every child of layout must therefore contain an iv_cb view.
        inflate.setOnClickListener {
            val count = layout.childCount
            for (i in 0 until count) {
                val view = layout.getChildAt(i)
                val optionCb = view.findViewById<ImageView>(R.id.iv_cb)
                optionCb.setImageResource(R.drawable.comm_bg_cb)
            }
            val selectedCb = inflate.findViewById<ImageView>(R.id.iv_cb)
            selectedCb.setImageResource(R.drawable.icon_selected)
            // The channel code is read from the tag and saved as goToPayType, which the sheet's
            // confirm click later uses. It is tracked by name, so 1 is sent as alipay and any
            // unknown code as an empty string.
            viewModel.goToPayType = inflate.tag as Int
            val typeStr = when (viewModel.goToPayType) {
                0 -> "webview"
                1 -> "alipay"
                2 -> "wxpay"
                else -> ""
            }
            PayTrackUtil.trackPayActionClickSwitchPayChannel(typeStr)
        }
        return inflate
    }

    private fun initRv() {
        binding.productList.adapter = adapter
        binding.productList.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        // Attaches the touch-intercept listener defined above, so horizontal scrolling of the list
        // works inside the vertical NestedScrollView.
        binding.productList.addOnScrollListener(productListScrollListener(binding.productList))
    }

    private fun initClicks() {
        // Every click source is throttled and collected in lifecycleScope, so handlers run on the
        // main thread. The two agreement toggles only flip view-model state; their icons change
        // later, through agreementSelectFlow and aiAgreementSelectFlow in initViewObserve.
        binding.icAgreement.throttleClicks()
            .onEach {
                viewModel.onAgreementSelectClick()
            }
            .launchIn(lifecycleScope)

        binding.icAiAgreement.throttleClicks()
            .onEach {
                viewModel.onAiAgreementSelectClick()
            }
            .launchIn(lifecycleScope)

        // The purchase button needs the general agreement ticked, and also the AI agreement
        // whenever its row is visible, which is for Standard and Premium. Missing either one is
        // tracked as blocked and shown as a toast, and nothing is bought.
        binding.purchaseActivate.throttleClicks()
            .onEach {
                if (viewModel.agreementSelect) {
                    // 检查AI协议选中状态
                    if (!viewModel.aiAgreementSelect && binding.aiAgreementContainer.visibility == View.VISIBLE) {
                        PayTrackUtil.trackPayActionClickPayBlocked("agreement_not_checked")
                        showToast(getString(R.string.register_protocol_tip))
                        return@onEach
                    }
                    // A direct purchase creates an order only when the first-charge amount parses
                    // to a non-zero number. A missing or unparsable amount counts as 0.0, so an
                    // amount of "0" or null skips getCreateOrder and only the tracking below runs.
                    // A created order comes back through createOrderFlow, which opens the channel
                    // sheet.
                    if (viewModel.canDirectPurchase()) {
                        val firstCharge = viewModel.currentFirstCharge
                        val firstChargeAmount = firstCharge?.amount?.toDoubleOrNull() ?: 0.0
                        if (firstChargeAmount != 0.0) {
                            viewModel.getCreateOrder()
                            shareViewModel.closeOverlay()
                        }
                    } else {
                        // Otherwise the multi-device page is opened. Only uid and ident travel in
                        // the Intent; the larger objects are placed on the PayConfig singleton.
                        // Each is written only when non-null, so a null here leaves whatever an
                        // earlier screen stored there.
                        val intent = Intent(requireContext(), PayMultiActivityV2::class.java)
                        intent.putExtra("uid", viewModel.uid)
                        intent.putExtra("ident", viewModel.currentIdent)
                        viewModel.dataService?.let { PayConfig.get().sdata = it }
                        viewModel.productPurchasableData?.let { PayConfig.get().productPurchasableData = it }
                        viewModel.currentSelectProduct?.let { PayConfig.get().currentSelectProduct = it }
                        viewModel.migrateProducts?.let { PayConfig.get().migrateProducts = it }
                        shareViewModel.orderSubscription?.let { PayConfig.get().orderSubscription = it }
                        viewModel.currentSelectProduct?.let {
                            PayTrackUtil.trackPayActionClickCloudProductAddChart(
                                it,
                                viewModel.currentIdent
                            )
                        }
                        startActivity(intent)
                    }
                    // Activation tracking runs on both branches, after the order request or after
                    // the page launch.
                    viewModel.currentSelectProduct?.let { PayTrackUtil.trackPayActionClickActivateClickCloud(it) }
                } else {
                    PayTrackUtil.trackPayActionClickPayBlocked("agreement_not_checked")
                    showToast(getString(R.string.register_protocol_tip))
                }
            }
            .launchIn(lifecycleScope)

        // Each level tab ignores a click on the level already selected. Otherwise it switches the
        // shared view model, this view model, the tab highlight and the dark-mode-aware benefits
        // page together. Premium and Standard show the AI agreement row, matching the rule in
        // initAiProtocolText.
        binding.premiumText.throttleClicks()
            .onEach {
                if (viewModel.currentIdent != "Premium") {
                    shareViewModel.changeLevel("Premium")
                    viewModel.onLevelTabClick("Premium")
                    changeLevelBackground("Premium")
                    binding.webview.loadUrl(viewModel.getBenefitsInfoUrl(requireContext().isDarkMode()))
                    binding.aiAgreementContainer.visibility = View.VISIBLE
                }
            }
            .launchIn(lifecycleScope)

        binding.standardText.throttleClicks()
            .onEach {
                if (viewModel.currentIdent != "Standard") {
                    shareViewModel.changeLevel("Standard")
                    viewModel.onLevelTabClick("Standard")
                    changeLevelBackground("Standard")
                    binding.webview.loadUrl(viewModel.getBenefitsInfoUrl(requireContext().isDarkMode()))
                    binding.aiAgreementContainer.visibility = View.VISIBLE
                }
            }
            .launchIn(lifecycleScope)

        // Basic and Lite hide the AI agreement row. This also lifts the AI-agreement check in the
        // purchase and cart handlers, because those only test it while the row is visible.
        binding.basicText.throttleClicks()
            .onEach {
                if (viewModel.currentIdent != "Basic") {
                    shareViewModel.changeLevel("Basic")
                    viewModel.onLevelTabClick("Basic")
                    changeLevelBackground("Basic")
                    binding.webview.loadUrl(viewModel.getBenefitsInfoUrl(requireContext().isDarkMode()))
                    binding.aiAgreementContainer.visibility = View.GONE
                }
            }
            .launchIn(lifecycleScope)

        binding.liteText.throttleClicks()
            .onEach {
                if (viewModel.currentIdent != "Lite") {
                    shareViewModel.changeLevel("Lite")
                    viewModel.onLevelTabClick("Lite")
                    changeLevelBackground("Lite")
                    binding.webview.loadUrl(viewModel.getBenefitsInfoUrl(requireContext().isDarkMode()))
                    binding.aiAgreementContainer.visibility = View.GONE
                }
            }
            .launchIn(lifecycleScope)

        binding.compareBenefitsBtn.throttleClicks()
            .onEach {
                // Opens a new compare dialog on each throttled click; see showCompareDialog.
                showCompareDialog()
            }
            .launchIn(lifecycleScope)

        // The cart handler is wired only for a single device, matching initShoppingView, which
        // makes the cart views invisible otherwise. It applies the same agreement checks and the
        // same PayConfig hand-off as the purchase button, but it never creates an order directly
        // and tracks nothing on success.
        if (viewModel.isSingleDevice()) {
            binding.shoppingCartText.throttleClicks()
                .onEach {
                    if (viewModel.agreementSelect) {
                        // 检查AI协议选中状态
                        if (!viewModel.aiAgreementSelect && binding.aiAgreementContainer.visibility == View.VISIBLE) {
                            PayTrackUtil.trackPayActionClickPayBlocked("agreement_not_checked")
                            showToast(getString(R.string.register_protocol_tip))
                            return@onEach
                        }
                        val intent = Intent(requireContext(), PayMultiActivityV2::class.java)
                        intent.putExtra("uid", viewModel.uid)
                        intent.putExtra("ident", viewModel.currentIdent)
                        viewModel.dataService?.let { PayConfig.get().sdata = it }
                        viewModel.productPurchasableData?.let { PayConfig.get().productPurchasableData = it }
                        viewModel.currentSelectProduct?.let { PayConfig.get().currentSelectProduct = it }
                        viewModel.migrateProducts?.let { PayConfig.get().migrateProducts = it }
                        shareViewModel.orderSubscription?.let { PayConfig.get().orderSubscription = it }
                        startActivity(intent)
                    } else {
                        PayTrackUtil.trackPayActionClickPayBlocked("agreement_not_checked")
                        showToast(getString(R.string.register_protocol_tip))
                    }
                }
                .launchIn(lifecycleScope)
        }

        binding.purchaseDetail.throttleClicks()
            .onEach {
                // The detail link and the dark backdrop both toggle the shared overlay. Its
                // visibility returns through overlayVisibleFlow and is applied in initViewObserve.
                shareViewModel.updateOverlayVisible()
            }
            .launchIn(lifecycleScope)

        binding.overlayBlackBg.throttleClicks()
            .onEach {
                shareViewModel.updateOverlayVisible()
            }
            .launchIn(lifecycleScope)

        binding.productDetailCouponContainer.throttleClicks()
            .onEach {
                // The coupon sheet opens only when the current device has usable coupons;
                // otherwise the click does nothing.
                if (viewModel.getCurrentChooseDeviceUsableCoupon().isNotEmpty()) {
                    showCouponDialog()
                }
            }
            .launchIn(lifecycleScope)
    }

    /**
     * 根据最低等级隐藏低于它的等级，并确定当前选中等级
     */
    private fun initLevelTab() {
        // For the nb locale, all four tab labels are set to the sp_24 dimension in pixels,
        // overriding the sizes from the layout.
        if (Locale.getDefault().language == "nb") {
            binding.premiumText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.sp_24))
            binding.standardText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.sp_24))
            binding.basicText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.sp_24))
            binding.liteText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.sp_24))
        }
        // The steps run in order. The shared view model first receives the incoming ident. Then
        // the lowest level hides the tabs below it and forces the selection to itself. Finally the
        // incoming ident is restored if it is not below the lowest level.
        val lowestLevel = viewModel.getLowestLevel()
        val currentIdent = viewModel.currentIdent
        shareViewModel.changeLevel(currentIdent)

        // 根据最低套餐隐藏对应等级
        when (lowestLevel) {
            "Basic" -> {
                // 如果最低是Basic，隐藏Lite，显示Basic及以上
                binding.liteText.visibility = View.GONE
                binding.liteTab.visibility = View.GONE
                // Forcing the selection here matters when the incoming ident was below the lowest
                // level, because the restore step below then leaves this value in place.
                viewModel.currentIdent = "Basic"  // 强制修改当前选择
                shareViewModel.changeLevel("Basic")
            }
            "Standard" -> {
                // 如果最低是Standard，隐藏Lite和Basic，显示Standard及以上
                binding.basicText.visibility = View.GONE
                binding.liteText.visibility = View.GONE
                binding.basicTab.visibility = View.GONE
                binding.liteTab.visibility = View.GONE
                viewModel.currentIdent = "Standard"  // 强制修改当前选择
                shareViewModel.changeLevel("Standard")
            }
            "Premium" -> {
                // 如果最低是Premium，只显示Premium
                binding.standardText.visibility = View.GONE
                binding.basicText.visibility = View.GONE
                binding.liteText.visibility = View.GONE
                binding.standardTab.visibility = View.GONE
                binding.basicTab.visibility = View.GONE
                binding.liteTab.visibility = View.GONE
                viewModel.currentIdent = "Premium"  // 强制修改当前选择
                shareViewModel.changeLevel("Premium")
            }
        }
        // Uses the ident captured before the forcing above. For example, incoming Premium with
        // lowest Basic passes, since [Lite, Basic, Standard, Premium] contains Basic, so Premium
        // is restored. Incoming Lite with lowest Basic fails, since [Lite] lacks Basic, so Basic
        // stays. A lowest level of Lite, or any value outside the three branches, hides no tab.
        when (currentIdent) {
            // 当前等级是最低等级相同以及比它高的等级都可见
            "Lite" -> if (isLevelMoreThanLowestLevel(currentIdent, lowestLevel)) {
                viewModel.currentIdent = "Lite"
                shareViewModel.changeLevel("Lite")
            }

            "Basic" -> if (isLevelMoreThanLowestLevel(currentIdent, lowestLevel)) {
                viewModel.currentIdent = "Basic"
                shareViewModel.changeLevel("Basic")
            }

            "Standard" -> if (isLevelMoreThanLowestLevel(currentIdent, lowestLevel)) {
                viewModel.currentIdent = "Standard"
                shareViewModel.changeLevel("Standard")
            }

            "Premium" -> if (isLevelMoreThanLowestLevel(currentIdent, lowestLevel)) {
                viewModel.currentIdent = "Premium"
                shareViewModel.changeLevel("Premium")
            }

        }
        // Highlights whatever level survived both steps.
        changeLevelBackground(viewModel.currentIdent)
    }

    /**
     * 比较等级是否比最低等级更高
     */
    private fun isLevelMoreThanLowestLevel(currentLevel: String, lowestLevel: String): Boolean {
        // Returns true when lowestLevel is at or below currentLevel in the order Lite, Basic,
        // Standard, Premium: each level maps to itself plus every level under it. For example,
        // (Standard, Basic) gives true and (Basic, Standard) false. An unknown currentLevel maps
        // to an empty list and so always gives false.
        val levels = when (currentLevel) {
            "Premium" -> listOf("Lite", "Basic", "Standard", "Premium")
            "Standard" -> listOf("Lite", "Basic", "Standard")
            "Basic" -> listOf("Lite", "Basic")
            "Lite" -> listOf("Lite")
            else -> listOf()
        }
        return lowestLevel in levels
    }

    private fun initProtocolText() {
        val beforeTxt = SpannableString(getString(R.string.pay_subscription_before))

        // 隐私协议点击事件
        val privacyTxt = SpannableString(getString(R.string.pay_agree_privacy))
        // Each clickable span covers its whole piece and draws it orange with an underline. The
        // spans only react to taps because LinkMovementMethod is set on the TextView further down.
        privacyTxt.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                showPrivacy()
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = resources.getColor(R.color.orange_ef9534)
                ds.isUnderlineText = true
            }
        }, 0, privacyTxt.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // 服务协议点击事件
        val protocolTxt = SpannableString(getString(R.string.pay_agree_protocol))
        protocolTxt.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                showTermService()
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = resources.getColor(R.color.orange_ef9534)
                ds.isUnderlineText = true
            }
        }, 0, protocolTxt.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        val andTxt = SpannableString(getString(R.string.comm_protocol_and))

        val modifyTxt = SpannableString(getString(R.string.pay_agree_renewal))
        modifyTxt.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                showRenewalAgreement()
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = resources.getColor(R.color.orange_ef9534)
                ds.isUnderlineText = true
            }
        }, 0, modifyTxt.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // The pieces are joined in this order: lead-in, privacy, comma, terms, the "and" word,
        // renewal, with plain separators between them. The spans travel with their
        // SpannableStrings into the builder.
        val spanBuilder = SpannableStringBuilder()
        spanBuilder.append(beforeTxt)
        spanBuilder.append(" ")
        spanBuilder.append(privacyTxt)
        spanBuilder.append(" , ")

        spanBuilder.append(protocolTxt)
        spanBuilder.append(" ")
        spanBuilder.append(andTxt)
        spanBuilder.append(" ")
        spanBuilder.append(modifyTxt)

        // Copied into an immutable SpannedString before it is set on the view.
        val spannString = SpannedString(spanBuilder)
        binding.contentAgreement.movementMethod = LinkMovementMethod.getInstance()
        binding.contentAgreement.text = spannString

        // 根据语言方向调整文本对齐
        val locale = Locale.getDefault()
        // Alignment follows the default locale's layout direction: right for RTL languages, left
        // for all others.
        val layoutDirection = TextUtils.getLayoutDirectionFromLocale(locale)
        if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            // RTL 语言：向右对齐
            binding.contentAgreement.gravity = Gravity.RIGHT
        } else {
            // LTR 语言：向左对齐
            binding.contentAgreement.gravity = Gravity.LEFT
        }
    }

    private fun initAiProtocolText() {
        // The AI agreement row is shown only for Standard and Premium. This uses currentIdent
        // after initLevelTab may have forced it, which is why initView calls this method later.
        binding.aiAgreementContainer.visibility =
            if (viewModel.currentIdent in listOf("Standard", "Premium")) View.VISIBLE else View.GONE
        binding.aiContentAgreement.text = getString(R.string.cloud_i_agree_to_share_my_device_data)
    }

    private fun initShoppingView() {
        // INVISIBLE instead of GONE keeps the cart's space in the layout when several devices are
        // involved.
        binding.shoppingCartIc.visibility = if (viewModel.isSingleDevice()) {
            View.VISIBLE
        } else {
            View.INVISIBLE
        }
        binding.shoppingCartText.visibility = if (viewModel.isSingleDevice()) {
            View.VISIBLE
        } else {
            View.INVISIBLE
        }
    }

    private fun initArgs() {
        // Missing uid, iccid and name become empty strings, and a missing ident falls back to
        // Basic.
        viewModel.uid = arguments?.getString("uid") ?: ""
        viewModel.iccId = arguments?.getString("iccid") ?: ""
        viewModel.name = arguments?.getString("name") ?: ""
        // Parsed from JSON with GsonUtils; an absent argument leaves the value null.
        viewModel.dataService = arguments?.getString("dataService")?.let {
            GsonUtils.fromJson(it, UbiaApiType_DeviceServicesReplyData.Data::class.java)
        }
        val migrateProducts = arguments?.getString("migrateProducts")?.let {
            GsonUtils.fromJson(it, UbiaApiType_GetMigrateProductReplyData.Data::class.java)
        }
        viewModel.currentIdent = arguments?.getString("ident") ?: "Basic"
        viewModel.migrateProducts = migrateProducts
        viewModel.isChinaMainLand = UbiaUtil.isChinaMainland(requireContext())
        // Copied from the shared view model at this moment, not observed for later changes.
        viewModel.orderSubscription = shareViewModel.orderSubscription
        // Both JSON arguments are dropped after parsing, so any later read of these keys from the
        // same arguments gets null.
        arguments?.remove("dataService")
        arguments?.remove("migrateProducts")
        // 根据是否有动物识别置变量
        handleAnimalAndBirdDevice()
    }

    /**
     * 根据设备的动物/鸟识别能力设置AI分析、AI识别以及动物/鸟选项的显示状态
     */
    private fun handleAnimalAndBirdDevice() {
        // A device counts as having animal or bird recognition when the matching deviceInfo
        // counter is above 0.
        fun Device.hasAnimal(): Boolean = deviceInfo.animal > 0

        fun Device.hasBird(): Boolean = deviceInfo.bird > 0

        fun Device.hasAnimalOrBird(): Boolean = hasAnimal() || hasBird()

        val deviceList = DeviceManagerment.DeviceList
        // When a device is known for uid, that device alone decides. Animal wins over bird when
        // both counters are set. A device with neither hides AI recognition, shows AI analysis,
        // and leaves the two show flags at their previous values.
        val device = DeviceManagerment.getDevice(viewModel.uid)
        if (device != null) {
            if (device.hasAnimal()) {
                viewModel.isHideAIAnalyse = true
                viewModel.isHideAIRecognition = false
                viewModel.isHideShowBird = true
                viewModel.isHideShowAnimal = false
            } else if (device.hasBird()) {
                viewModel.isHideAIAnalyse = true
                viewModel.isHideAIRecognition = false
                viewModel.isHideShowBird = false
                viewModel.isHideShowAnimal = true
            } else {
                viewModel.isHideAIRecognition = true
                viewModel.isHideAIAnalyse = false
            }
        } else {
            // When no device is found for uid, the whole DeviceManagerment list decides. An empty
            // list shows AI recognition and both the animal and bird options.
            if (deviceList.isEmpty()) {
                viewModel.isHideAIAnalyse = true
                viewModel.isHideAIRecognition = false
                viewModel.isHideShowBird = false
                viewModel.isHideShowAnimal = false
            } else {
                // The branches are tried in order, so a list where every device has both abilities
                // lands in the all-bird case. Mixed lists show both AI rows and choose the options
                // from what is present. For example, one bird device plus one plain device misses
                // every all-branch and the none-branch; then none{hasAnimal} is true, so the bird
                // option is shown and the animal option hidden.
                when {
                    deviceList.all { it.hasBird() } -> {
                        viewModel.isHideAIAnalyse = true
                        viewModel.isHideAIRecognition = false
                        viewModel.isHideShowBird = false
                        viewModel.isHideShowAnimal = true
                    }

                    deviceList.all { it.hasAnimal() } -> {
                        viewModel.isHideAIAnalyse = true
                        viewModel.isHideAIRecognition = false
                        viewModel.isHideShowBird = true
                        viewModel.isHideShowAnimal = false
                    }

                    deviceList.all { it.hasAnimalOrBird() } -> {
                        viewModel.isHideAIAnalyse = true
                        viewModel.isHideAIRecognition = false
                        viewModel.isHideShowBird = false
                        viewModel.isHideShowAnimal = false
                    }

                    // As in the single-device case, no recognition anywhere leaves the bird and
                    // animal flags unchanged.
                    deviceList.none { it.hasAnimalOrBird() } -> {
                        viewModel.isHideAIRecognition = true
                        viewModel.isHideAIAnalyse = false
                    }

                    else -> {
                        viewModel.isHideAIRecognition = false
                        viewModel.isHideAIAnalyse = false
                        when {
                            deviceList.none { it.hasBird() } -> {
                                viewModel.isHideShowBird = true
                                viewModel.isHideShowAnimal = false
                            }

                            deviceList.none { it.hasAnimal() } -> {
                                viewModel.isHideShowBird = false
                                viewModel.isHideShowAnimal = true
                            }

                            else -> {
                                viewModel.isHideShowBird = false
                                viewModel.isHideShowAnimal = false
                            }
                        }
                    }
                }
            }
        }
    }

    override fun registerRxBus() {
        // A coupon change posted elsewhere refreshes the list only while this fragment is resumed.
        // A paused fragment catches up in onResume, which refreshes without that check. The
        // subscription is passed to addSubscribe for the base class.
        super.registerRxBus()
        RxBus.getDefault().toObservable(PayCouponChangeEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                if (isResumed) {
                    viewModel.refreshProductListWithCoupons()
                }
            })
            .let { addSubscribe(it) }
    }

    /**
     * 注册订阅失败事件接收器
     */
    private fun registerSubscriptionFailureReceiver() {
        // Only cloud restore events act here. They restore single purchases for the given device
        // ids and then remove the sticky copy, so each event is handled once. onActivityResult
        // posts this same event after a failed web subscription payment.
        RxBus.getDefault().toObservable(PayRestoreSinglePurchaseEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { event ->
                val cloud = event.isCloud
                if (cloud) {
                    viewModel.restoreSinglePurchaseAfterSubscriptionFailure(event.deviceIds)
                    RxBus.getDefault().removeStickyEvent(PayRestoreSinglePurchaseEvent::class.java)
                }
            })
            .let { addSubscribe(it) }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        val settings = binding.webview.settings
        settings.javaScriptEnabled = true //是否允许执行js,默认禁止执行
        settings.domStorageEnabled = true //设置是否允许应用使用其DOM存储。如果值为true，则能够使用JavaScript的DOM存储API
        // The inline benefits page is laid out at device width, without overview zoom, with text
        // fixed at 100 percent. The compare dialog uses different values.
        settings.useWideViewPort = false
        settings.loadWithOverviewMode = false
        settings.textZoom = 100 // 设置文本缩放
        // An empty WebViewClient keeps link navigation inside this WebView instead of passing it
        // to another app.
        binding.webview.webViewClient = object : WebViewClient() {}
        binding.webview.loadUrl(viewModel.getBenefitsInfoUrl(requireContext().isDarkMode()))
    }

    private fun Context.isDarkMode(): Boolean {
        // Masks uiMode down to its night bits and compares them with UI_MODE_NIGHT_YES. The infix
        // and binds tighter than ==, so no parentheses are needed.
        return resources.configuration.uiMode and
                Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
    }

    private fun initView() {
        // initLevelTab must come first, because it may change currentIdent. The benefits URL and
        // the AI agreement row read currentIdent afterwards.
        initLevelTab()
        initWebView()
        initShoppingView()
        initProtocolText()
        initAiProtocolText()
        initRv()
    }


    @Deprecated("Deprecated in Java")
    @SuppressLint("CheckResult")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handles only a web-payment result that came back as RESULT_OK with data, and only when
        // its pay_status says the payment failed; a missing status reads as -1.
        if (requestCode == ConstantsEvent.REQUEST_CODE_PAY_WEB && resultCode == Activity.RESULT_OK && data != null) {
            val payStatus = data.getIntExtra("pay_status", -1)
            if (payStatus == ConstantsEvent.LIVECLOUDLIST_REFRESH_EVENT_PAY_FAILED) {
                // Only subscription web orders set webPayId, so a failure of a one-time web order
                // does nothing here.
                if (webPayId.isNotBlank()) {
                    // The id is copied into a local so the dialog callback still has it after
                    // webPayId is cleared below.
                    val subscriptionOrderId = webPayId
                    val lastOrderUids = PayUtilsV2.getLastOrderUids()
                    // The devices of the last order are removed from PayConfig's subscription-only
                    // set, and a sticky restore event is posted. The receiver registered in
                    // onViewCreated then restores their single purchases.
                    PayConfig.get().removeSubscriptionOnlyDeviceIds(lastOrderUids)
                    RxBus.getDefault().postSticky(PayRestoreSinglePurchaseEvent(true, lastOrderUids))
                    // 显示订阅失败对话框
                    DialogUtil.getInstance().showCommTipDialog(
                        requireContext(),
                        null,
                        getString(R.string.cloud_subscription_payment_failed),
                        getString(R.string.comm_cancel),
                        getString(R.string.comm_ok),
                        null
                    ) {
                        // In the dialog callback, a sticky failure event carries the selected
                        // product's days (30 when none is selected) and currency (empty when
                        // none). The unpaid order is then cancelled on the server. Only the
                        // outcome is tracked: success for code 0, and fail with the code and
                        // message, or with the error message, otherwise.
                        RxBus.getDefault().postSticky(
                            PaySubscriptionOrderFailureEvent(
                                true,
                                viewModel.currentSelectProduct?.days ?: 30,
                                viewModel.currentSelectProduct?.productDetail?.currency ?: ""
                            )
                        )
                        ServerApiClient.getApiService().callCancelOrder(
                            UbiaApiType_CancelOrderRequest().apply {
                                order_id = subscriptionOrderId
                            }
                        ).observeOn(AndroidSchedulers.mainThread())
                            .subscribe({ response ->
                                if (response.code == 0) {
                                    PayTrackUtil.trackPayStepCancelUnpaidOrder(
                                        "success",
                                        subscriptionOrderId,
                                        null,
                                        null
                                    )
                                } else {
                                    PayTrackUtil.trackPayStepCancelUnpaidOrder(
                                        "fail",
                                        subscriptionOrderId,
                                        response.code,
                                        response.msg
                                    )
                                }
                            }, { error ->
                                PayTrackUtil.trackPayStepCancelUnpaidOrder(
                                    "fail",
                                    subscriptionOrderId,
                                    null,
                                    error.message
                                )
                            })

                        // Handles the failure event at once if products are already loaded.
                        // Otherwise the sticky event waits for productListFlow or the next
                        // onResume.
                        val currentList = adapter.items
                        if (currentList.isNotEmpty()) {
                            checkAndHandleSubscriptionFailureEvent(currentList)
                        }
                    }

                    // Cleared as soon as the dialog is shown, without waiting for its callback.
                    webPayId = ""
                }
            }
        }
    }

    override fun initVariableId() = 1

    override fun initContentView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): Int {
        return R.layout.pay_layout_ai_cloud
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initArgs runs first, because initView and the device checks read uid, currentIdent and
        // the parsed service data. The receiver is registered before the product load starts.
        initArgs()
        //接收订阅失败事件
        registerSubscriptionFailureReceiver()
        initView()
        initViewObserve()
        initClicks()
        // Subscription-only devices are requested before the product list.
        viewModel.loadSubscriptionOnlyDevices()
        viewModel.loadPurchaseProductList()
    }

    override fun onResume() {
        super.onResume()
        // 重新显示时刷新商品分组
        viewModel.refreshProductListWithCoupons()

        // 重新显示时检查订阅失败事件
        val currentList = adapter.items
        // Retries any pending subscription failure once products are present. An empty adapter
        // leaves the event for productListFlow.
        if (currentList.isNotEmpty()) {
            checkAndHandleSubscriptionFailureEvent(currentList)
        }
    }

    /**
     * 检查并处理订阅失败事件，选中天数相同的非订阅商品
     */
    private fun checkAndHandleSubscriptionFailureEvent(productList: List<PayAiCloudProductItem>) {
        // Reads the sticky failure event without consuming it. The event is removed only when it
        // is a cloud event and the list is non-empty, whether or not a matching product was found.
        val failureEvent =
            RxBus.getDefault().getStickyEvent(PaySubscriptionOrderFailureEvent::class.java)

        if (failureEvent?.isCloud == true && productList.isNotEmpty()) {
            // 选中天数相同的非订阅商品
            productList.find { it.days == failureEvent.days && it.productDetail.is_subscription != true }?.let { item ->
                viewModel.onProductClick(item)
                binding.productList.scrollToPosition(productList.indexOf(item))
            }

            // 移除已处理的事件
            RxBus.getDefault().removeStickyEvent(PaySubscriptionOrderFailureEvent::class.java)
        }
    }

    /**
     * Resets all four tabs to grey text with the indicator hidden, then highlights the one whose
     * name equals ident. An unknown ident leaves every tab unhighlighted.
     */
    private fun changeLevelBackground(ident: String) {
        // 所有等级的UI组件
        val levelComponents = listOf(
            Triple("Lite", binding.liteText, binding.liteIndicator),
            Triple("Basic", binding.basicText, binding.basicIndicator),
            Triple("Standard", binding.standardText, binding.standardIndicator),
            Triple("Premium", binding.premiumText, binding.premiumIndicator)
        )

        // 设置所有等级为默认状态
        levelComponents.forEach { (_, textView, indicator) ->
            textView.setTextColor(resources.getColor(R.color.black_99, null))
            indicator.visibility = View.GONE
        }

        // 只设置当前选中等级的状态
        levelComponents.find { it.first == ident }?.let { (_, textView, indicator) ->
            textView.setTextColor(resources.getColor(R.color.black, null))
            indicator.visibility = View.VISIBLE
        }
    }

    private fun initViewObserve() {
        viewModel.agreementSelectFlow.onEach {
            // Both agreement icons follow their flows, and every emission, including the first, is
            // tracked as a toggle.
            binding.icAgreement.setImageResource(if (it) R.drawable.icon_selected_ai_cloud else R.drawable.comm_pay_bg_cb)
            PayTrackUtil.trackPayActionClickAgreementToggle(it)
        }.launchIn(lifecycleScope)

        viewModel.aiAgreementSelectFlow.onEach {
            binding.icAiAgreement.setImageResource(if (it) R.drawable.icon_selected_ai_cloud else R.drawable.comm_pay_bg_cb)
            PayTrackUtil.trackPayActionClickAiAgreementToggle(it)
        }.launchIn(lifecycleScope)

        viewModel.waitDialogFlow.onEach {
            // The wait dialog is shown or dismissed purely from the view model's Boolean.
            if (it) {
                showWaitDialog()
            } else {
                dismissWaitDialog()
            }
        }.launchIn(lifecycleScope)

        viewModel.productListFlow.onEach {
            // Each new list replaces the adapter's items with a full refresh, then retries the
            // pending failure event against the new items.
            adapter.items = it
            adapter.notifyDataSetChanged()
            // 检查订阅失败事件
            checkAndHandleSubscriptionFailureEvent(it)
        }.launchIn(lifecycleScope)

        viewModel.renewTipsFlow.onEach {
            // 续订提示
            binding.productRenewTips.text = it
        }.launchIn(lifecycleScope)

        viewModel.firstChargeFlow.onEach {
            // 初购价格
            binding.purchaseTitle.text = if (it.first) {
                resources.getString(R.string.pay_first_charge) + ":"
            } else {
                resources.getString(R.string.pay_total)
            }
            binding.purchasePrice.text = it.second
        }.launchIn(lifecycleScope)

        viewModel.createOrderFlow.onEach {
            // A null order is skipped; each non-null order opens a fresh channel sheet.
            if (it != null) {
                showPayServiceDialog(it)
            }
        }.launchIn(lifecycleScope)

        viewModel.needToShowNoProductFlow.onEach {
            // Only a true value acts: it shows the tip and informs the shared view model. A later
            // false does not hide the tip.
            if (it) {
                binding.payNoProductTip.visibility = View.VISIBLE
                binding.payNoProductTip.text = viewModel.noProductTipText
                shareViewModel.updateNoProductState(true)
            }
        }.launchIn(lifecycleScope)

        viewModel.showBottomPriceFlow.onEach {
            binding.purchasePriceContainer.visibility = if (it) View.VISIBLE else View.GONE
            // The purchase button shrinks to dp_260 beside a visible price block, and fills the
            // width when the price is hidden.
            if (it) {
                binding.purchaseActivate.setViewWidth(requireContext().resources.getDimensionPixelSize(R.dimen.dp_260))
            } else {
                binding.purchaseActivate.setViewWidth(ViewGroup.LayoutParams.MATCH_PARENT)
            }
        }.launchIn(lifecycleScope)

        viewModel.showUnpaidOrderTipFlow.onEach {
            // An unpaid order offers a check-out action that opens the cloud-storage order
            // history.
            DialogUtil.getInstance().showCommTipDialog(
                requireContext(),
                null,
                getString(R.string.pay_order_unpaid_tip),
                getString(R.string.comm_cancel),
                getString(R.string.pay_check_out),
                null
            ) {
                PayHistoryActivityV2.start(requireActivity(), "", "cloudstorage")
            }
        }.launchIn(lifecycleScope)

        viewModel.showProcessTipFlow.onEach {
            DialogUtil.getInstance().showCommTipDialog(
                requireContext(),
                R.drawable.comm_ic_warning,
                getString(R.string.player_ptz_ai_track_dialog_title),
                getString(R.string.pay_there_are_currently_orders_being_processed),
                null,
                getString(R.string.comm_ok),
                null, null
            )
        }.launchIn(lifecycleScope)

        shareViewModel.overlayVisibleFlow.onEach {
            binding.overlayProductDetailContainer.visibility = if (it) View.VISIBLE else View.GONE
        }.launchIn(lifecycleScope)

        // The detail link is hidden when the first-charge amount is null, unparsable or zero. A
        // non-null detail always refreshes the overlay contents.
        viewModel.firstChargeDetailFlow.onEach {
            binding.purchaseDetail.visibility =
                if ((it?.amount?.toDoubleOrNull() ?: 0.0) == 0.0) View.GONE
                else View.VISIBLE
            it?.let { updateProductDetailView(it) }
        }.launchIn(lifecycleScope)

        viewModel.aliPayFlow.onEach {
            // The Alipay task runs on the IO dispatcher inside lifecycleScope and is given the
            // hosting activity.
            lifecycleScope.launch(Dispatchers.IO) {
                aliPayTask(it, requireActivity())
            }
        }.launchIn(lifecycleScope)

        viewModel.loadProductFinishFlow.onEach {
            // The currency comes from the first service's first product's first detail. If any
            // step is missing, an empty string is passed to the shared view model's
            // migrate-product request.
            val currency = viewModel.productPurchasableData?.service_list?.firstOrNull()
                ?.products?.firstOrNull()?.product_details?.firstOrNull()?.currency
            shareViewModel.getDeviceMigrateProduct(currency ?: "")
        }.launchIn(lifecycleScope)

        // 购买附加条件更新后刷新 Lite 按钮显隐；若当前选中 Lite 且 Lite 不再可见，切换到 Basic
        viewModel.purchaseExtraConditionUpdatedFlow.onEach {
            // Lite visibility is recomputed each time the extra purchase condition changes.
            refreshLiteLevelVisibility()
        }.launchIn(lifecycleScope)

        shareViewModel.loadMigrateProductFinishFlow.onEach {
            // Completes the chain started by loadProductFinishFlow: the shared view model's
            // migrate products are copied in and the product list is filtered again.
            viewModel.migrateProducts = shareViewModel.migrateProducts
            viewModel.filterProductList()
        }.launchIn(lifecycleScope)
    }

    // 只有Lite在隐藏时需要处理选中态回退
    private fun refreshLiteLevelVisibility() {
        // Lite's label and tab follow shouldShowLiteLevel.
        val extraChargeTipsShow = viewModel.shouldShowLiteLevel()
        binding.liteText.visibility = if (extraChargeTipsShow) View.VISIBLE else View.GONE
        binding.liteTab.visibility = if (extraChargeTipsShow) View.VISIBLE else View.GONE

        // If Lite is hidden while still selected, the selection falls back to Basic and every
        // place a tab click updates is updated too. Basic has no AI agreement, so that row is
        // hidden.
        if (!extraChargeTipsShow && viewModel.currentIdent == "Lite") {
            // Lite 已被隐藏且仍被选中，回退到 Basic
            viewModel.onLevelTabClick("Basic")
            shareViewModel.changeLevel("Basic")
            changeLevelBackground("Basic")
            binding.webview.loadUrl(viewModel.getBenefitsInfoUrl(requireContext().isDarkMode()))
            binding.aiAgreementContainer.visibility = View.GONE
        }
    }

    private fun showPayServiceDialog(data: UbiaApiType_CreateOrderV2ReplyData.Data) {
        // Builds the channel sheet from scratch for each order.
        val selectDialogView = LayoutInflater.from(requireContext()).inflate(R.layout.pay_layout_goto, null)
        val llPayContent = selectDialogView.findViewById<LinearLayout>(R.id.ll_pay_content)
        llPayContent.removeAllViews()
        val tvActivate = selectDialogView.findViewById<TextView>(R.id.tv_activate)

        // The web row is always first and starts as the default. Each later row overwrites
        // goToPayType, so the last row added becomes preselected.
        viewModel.goToPayType = 0
        val viewWeb = addItemViewByPay(llPayContent, 0)
        llPayContent.addView(viewWeb)

        val payProduct = viewModel.currentSelectProduct?.productDetail
        // True only when a product is selected and its is_subscription is exactly false. A null
        // product or a null flag gives false, which also leaves out the Alipay and WeChat rows.
        val isNotEnDeviceBuyEnService = payProduct?.is_subscription == false

        // Example: for a qualifying app with isLanguageCns true and a CN_PAY config containing
        // wechat, the rows are web, Alipay and WeChat, with WeChat preselected. With isLanguageCns
        // false, each extra row also needs its app installed.
        if ((UbiaAppUtils.isUboxPro() || UbiaAppUtils.isUCon()) && isNotEnDeviceBuyEnService) {
            if (UbiaUtil.isLanguageCns()) {
                viewModel.goToPayType = 1 // ap
                val ap = addItemViewByPay(llPayContent, 1)
                llPayContent.addView(ap)
            } else if (AliPay.isInstalled(requireContext())) {
                viewModel.goToPayType = 1 // ap
                val ap = addItemViewByPay(llPayContent, 1)
                llPayContent.addView(ap)
            }

            if (getHelper().getConfig("CN_PAY").contains("wechat") && UbiaUtil.isLanguageCns()) {
                llPayContent.addView(addItemViewByPay(llPayContent, 2))//微信是默认选中的支付方式
                viewModel.goToPayType = 2  //默认选中微信支付
            } else if (getHelper().getConfig("CN_PAY").contains("wechat") && !UbiaUtil.isLanguageCns()) {
                if (WxModule.getInstance().isInstalled()) {
                    llPayContent?.addView(addItemViewByPay(llPayContent, 2))//微信是默认选中的支付方式
                    viewModel.goToPayType = 2  //默认选中微信支付
                }
            }
        }

        val tvTotal = selectDialogView.findViewById<TextView>(R.id.tv_total)
        val amount = data.amount
        val currency = data.currency
        // Amount and currency are joined without a space, so 9.9 and USD show as 9.9USD.
        tvTotal.text = "$amount${currency}"

        // Makes the checkboxes match the preselected code, using each row's tag.
        val count = llPayContent.childCount
        for (i in 0 until count) {
            val payType = llPayContent.getChildAt(i).tag as Int
            if (payType == viewModel.goToPayType) {
                val cb = llPayContent.getChildAt(i).findViewById<ImageView>(R.id.iv_cb)
                cb.setImageResource(R.drawable.icon_selected)
            } else {
                val cb = llPayContent.getChildAt(i).findViewById<ImageView>(R.id.iv_cb)
                cb.setImageResource(R.drawable.comm_bg_cb)
            }
        }

        tvActivate.setOnClickListener {
            if (viewModel.goToPayType == 0) {
                // The web URL gets the token, the order id and a subscription flag. The flag is
                // true unless is_subscription is exactly false.
                val payUrl = viewModel.getPayPalUrl(viewModel.token, data.order_id, !isNotEnDeviceBuyEnService)
                LogUtils.dTag(TAG, "open pay url, order_id = ${data.order_id}")
                val intent = Intent(requireContext(), WebActivity::class.java)
                intent.putExtra("url", payUrl)
                intent.putExtra("title", "")
                //订阅商品记录订单号，用于支付失败时处理
                val payProduct = viewModel.currentSelectProduct?.productDetail
                val isSubscription = payProduct?.is_subscription == true
                // Only subscription orders are remembered for the failure handling in
                // onActivityResult; a one-time order clears any earlier id.
                if (isSubscription) {
                    webPayId = data.order_id
                } else {
                    webPayId = ""
                }
                // Started for a result under REQUEST_CODE_PAY_WEB, which onActivityResult matches
                // on.
                startActivityForResult(intent, ConstantsEvent.REQUEST_CODE_PAY_WEB)
                PayTrackUtil.trackPayStepWebPayOpen(
                    data.order_id,
                    !isNotEnDeviceBuyEnService
                )
                PayTrackUtil.trackPayStepWebPayLoad(
                    data.order_id,
                    false
                )
            } else if (viewModel.goToPayType == 1) {
                // Alipay and WeChat are handed to the view model with the order id. Alipay's
                // result returns through aliPayFlow.
                viewModel.doAliPay(data.order_id)
            } else if (viewModel.goToPayType == 2) {
                viewModel.goWeixinPay(data.order_id)
            }
            // The chosen channel is recorded for the order whichever branch ran, then the confirm
            // click is tracked and the sheet closed.
            PayUtilsV2.updatePayType(viewModel.goToPayType, data.order_id)
            viewModel.currentSelectProduct?.let {
                PayTrackUtil.trackPayActionClickCloudConfirmClick(
                    it,
                    1
                )
            }
            payServerDialog?.dismiss()
        }

        // Any earlier sheet is dismissed before the field is replaced, so the old one is not left
        // on screen.
        payServerDialog?.dismiss()
        payServerDialog = Dialog(requireContext(), R.style.ListDialogTransparentTheme)
        payServerDialog?.setContentView(selectDialogView)
        payServerDialog?.setCanceledOnTouchOutside(true)
        payServerDialog?.window?.apply {
            setGravity(Gravity.BOTTOM)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        payServerDialog?.show()
    }

    private fun updateProductDetailView(firstCharge: UbiaApiType_GetFirstChargeReplyData.Data) {
        // Fills the overlay's order summary from the selected product and the first-charge reply:
        // plan and price, device line, coupon line, and total.
        val ident = viewModel.getIdentText(viewModel.currentIdent)

        val currentSelectProduct = viewModel.currentSelectProduct
        val product = currentSelectProduct?.productDetail

        // 套餐信息
        binding.productDetailTitle.productName.setTextColor(resources.getColor(R.color.black_cc, null))
        binding.productDetailTitle.productName.text = getString(R.string.pay_ai_cloud_plan) + " — " + ident
        binding.productDetailTitle.productPrice.setTextColor(resources.getColor(R.color.black_cc, null))
        binding.productDetailTitle.productPrice.text = "${product?.amount}" + " " + product?.currency
        binding.productDetailTitle.productDay.setTextColor(resources.getColor(R.color.black_66, null))
        if (product?.is_subscription == true) {
            // Exactly 360 days selects the yearly wording; any other day count selects monthly, or
            // 30 days for one-time products.
            binding.productDetailTitle.productDay.text = if (viewModel.currentSelectProduct?.days == 360) {
                getString(R.string.pay_consecutive_yearly)

            } else {
                getString(R.string.pay_consecutive_monthly)
            }
        } else {
            binding.productDetailTitle.productDay.text = if (viewModel.currentSelectProduct?.days == 360) {
                getString(R.string.pay_one_year)
            } else {
                getString(R.string.pay_30_days)
            }
        }
        binding.productDetailTitle.productDeviceNum.setTextColor(resources.getColor(R.color.black_66, null))
        // The device count is always shown as x1, because this screen buys for the single uid.
        binding.productDetailTitle.productDeviceNum.text = "x1"

        // 设备信息
        binding.productDetailDevice.deviceName.setTextColor(resources.getColor(R.color.black_66, null))
        binding.productDetailDevice.deviceName.text = DeviceManagerment.getDevice(viewModel.uid)?.deviceInfo?.nickName
        if (product?.is_subscription == true) {
            // The discount is the product amount minus this device's first charge, each defaulting
            // to 0.0. For example, 9.99 minus 4.99 shows "-5.00 USD", formatted with Locale.US and
            // two decimals. A discount of zero or less shows nothing.
            val firstChargeGroup = firstCharge.device_first_charges.firstOrNull { it.device_id == viewModel.uid }
            var amount = product?.amount?.toDoubleOrNull() ?: 0.0
            var firstChargeAmount: Double? = null
            firstChargeAmount = firstChargeGroup?.amount?.toDoubleOrNull() ?: 0.0

            var discount = amount - firstChargeAmount
            binding.productDetailDevice.devicePrice.setTextColor(resources.getColor(R.color.black_66, null))
            if (discount > 0) {
                // The discount shows only when both currencies match. A missing device entry
                // compares as an empty currency, which hides it.
                if (product?.currency == (firstChargeGroup?.currency ?: "")) {
                    binding.productDetailDevice.devicePrice.text = "-" + String.format(Locale.US, "%.2f", discount) + " " + (firstChargeGroup?.currency ?: "")
                } else {
                    binding.productDetailDevice.devicePrice.text = ""
                }
            } else {
                binding.productDetailDevice.devicePrice.text = ""
            }
            val originPrice = firstCharge.original_amount + " " + firstCharge.currency
            // A subscription_month of 1 selects the monthly renewal tip. Any other value,
            // including null, selects the yearly tip. Both are given the original price with its
            // currency and "1".
            binding.productRenewTipsBottom.text = when (product?.subscription_month) {
                1 -> getString(R.string.pay_renew_monthly_tip, originPrice, "1")
                else -> getString(R.string.pay_renew_year_tip, originPrice, "1")
            }
        } else {
            // A non-subscription product shows this device's migrate entry, if there is one, as
            // the converted level plus its number of days in orange.
            val firstChargeGroup = firstCharge.migrate_products.firstOrNull { it.device_id == viewModel.uid }
            if (firstChargeGroup != null) {
                binding.productDetailDevice.devicePrice.setTextColor(resources.getColor(R.color.orange_ee6816, null))
                binding.productDetailDevice.devicePrice.text = getString(R.string.main_converted_toup) + " " + viewModel.getIdentText(
                    viewModel.currentIdent
                ) + " + " + firstChargeGroup.days + getString(R.string.main_days)
            } else {
                binding.productDetailDevice.devicePrice.text = ""
            }
            binding.productRenewTipsBottom.text = ""
        }

        // 优惠券
        val coupon = firstCharge.coupon_discount_amount?.toDoubleOrNull() ?: 0.0
        // A zero or unparsable coupon amount shows either the pending-use text or the no-coupons
        // text, depending on whether usable coupons exist. Otherwise the amount is shown in red
        // with the currency and no space, for example -2.5USD.
        if (coupon == 0.0) {
            // 没用优惠券的时候 显示文本
            if (viewModel.getCurrentChooseDeviceUsableCoupon().isNotEmpty()) {
                binding.couponPrice.text = getString(R.string.coupon_pending_use)
                binding.couponPrice.setTextColor(resources.getColor(R.color.black_cc, null))
            } else {
                binding.couponPrice.text = getString(R.string.coupon_no_coupons_available)
                binding.couponPrice.setTextColor(resources.getColor(R.color.black_4d, null))
            }
        } else {
            binding.couponPrice.text = "-${coupon}" + firstCharge.currency
            binding.couponPrice.setTextColor(resources.getColor(R.color.red_e02020, null))
        }

        // 总计
        binding.productDetailTotal.productTotalPrice.text = "${firstCharge.amount}" + " " + firstCharge.currency
    }

    private fun showCompareDialog() {
        // Creates a new dialog and WebView on every call. This WebView uses wide viewport,
        // overview mode and 85 percent text.
        val dialog = Dialog(requireContext(), R.style.ListDialogTransparentTheme)
        val view = dialog.layoutInflater.inflate(R.layout.dialog_compare_benefit, null)
        val webView = view.findViewById<WebView>(R.id.webview)

        // 配置 WebView
        webView.settings.javaScriptEnabled = true //是否允许执行js,默认禁止执行
        webView.settings.domStorageEnabled = true //设置是否允许应用使用其DOM存储。如果值为true，则能够使用JavaScript的DOM存储API
        webView.setBackgroundResource(R.drawable.dialog_pay_web_corners) // 圆角背景

        // clipToOutline makes the page respect the rounded background's outline.
        webView.clipToOutline = true
        webView.settings.useWideViewPort = true
        webView.settings.loadWithOverviewMode = true
        webView.settings.textZoom = 85 // 设置文本缩放
        webView.webViewClient = object : WebViewClient() {}
        webView.loadUrl(viewModel.getCompareBenefitsUrl(requireContext().isDarkMode()))

        view.findViewById<TextView>(R.id.cancel).setOnClickListener {
            dialog.dismiss()
        }

        dialog.setCanceledOnTouchOutside(true)
        dialog.setContentView(view)
        dialog.window?.apply {
            setGravity(Gravity.BOTTOM)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        dialog.show()
    }

    /**
     * 显示优惠券选择弹窗
     */
    private fun showCouponDialog() {
        // Coupon choices are edited as a local list of device and coupon pairs. Nothing reaches
        // the view model until Apply is pressed.
        val dialog = Dialog(requireContext(), R.style.ListDialogTransparentTheme)
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.pay_layout_coupon_dialog, null)

        // 当前优惠券选择列表（设备ID与优惠券ID）
        var currentSelectedCouponMap = mutableListOf<UbiaApiType_OrderCouponSelection>()
        // Seeded with the coupon currently applied to this uid.
        val currentSelectionGroup = UbiaApiType_OrderCouponSelection().apply {
            coupon_id = viewModel.currentCouponId
            device_id = viewModel.uid
        }
        currentSelectedCouponMap.add(currentSelectionGroup)
        val coupons = viewModel.getCurrentChooseDeviceUsableCoupon()
        var currentSelectDeviceId: List<String> = listOf(viewModel.uid)

        // 绑定 UI
        val rvCoupons = view.findViewById<RecyclerView>(R.id.rv_coupons)
        val totalDiscount = view.findViewById<TextView>(R.id.tv_total_discount)
        val applyBtn = view.findViewById<TextView>(R.id.apply_btn)
        val closeBtn = view.findViewById<View>(R.id.coupon_dialog_close)
        // Collected only while the dialog lives. Each emission replaces the total text with the
        // preview value's toString.
        val previewJob = viewModel.couponDiscountPreviewFlow.onEach {
            totalDiscount.text = it.toString()
        }.launchIn(lifecycleScope)
        // The starting total is the current first charge's coupon amount and currency, with 0.0
        // when it is missing or unparsable.
        val couponDiscountAmount = viewModel.currentFirstCharge?.coupon_discount_amount?.toDoubleOrNull() ?: 0.0
        val currency = viewModel.currentFirstCharge?.currency
        totalDiscount.text = couponDiscountAmount.toString() + " " + (currency ?: "")

        // 初始化 RecyclerView
        rvCoupons.adapter = CouponBoundDeviceAdapter(
            coupons,
            currentSelectDeviceId,
            currentSelectedCouponMap,
            { couponId, deviceId ->
                currentSelectedCouponMap.removeAll { it.coupon_id == couponId }
                // 更新设备选择状态
                if (deviceId.isNotEmpty()) {
                    // A pick first removes any pair using that coupon. For a non-empty device it
                    // then removes that device's old pair and adds the new one, so each coupon and
                    // each device appear at most once. An empty device id only frees the coupon.
                    // For example, choosing coupon B for the uid replaces its pair with coupon A.
                    currentSelectedCouponMap.removeAll { it.device_id == deviceId }
                    val orderSelection = UbiaApiType_OrderCouponSelection().apply {
                        this.coupon_id = couponId
                        this.device_id = deviceId
                    }
                    currentSelectedCouponMap.add(orderSelection)
                }
                // A preview of the discount is requested after every change, and the whole list is
                // redrawn so the checked states follow the local list.
                viewModel.getPreviewCouponDiscount(currentSelectedCouponMap)
                rvCoupons.adapter?.notifyDataSetChanged()
            },
        )
        closeBtn.setOnClickListener {
            dialog.dismiss()
        }

        // Only Apply commits the local list; closing the dialog discards it.
        applyBtn.setOnClickListener {
            // 应用优惠券变化
            viewModel.applyCouponChanges(currentSelectedCouponMap)
            dialog.dismiss()
        }

        dialog.setContentView(view)
        dialog.window?.apply {
            setGravity(Gravity.BOTTOM)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        // Cancelling the preview collector on any dismissal stops it from writing into a detached
        // view.
        dialog.setOnDismissListener {
            previewJob.cancel()
        }
        dialog.show()
    }

    fun showPrivacy(){
        // The privacy URL comes from a format string filled with a fixed argument and is opened
        // through the ARouter route /my/WebHelper with the help button turned off.
        val privacyUrl:String = java.lang.String.format(getString(R.string.comm_privacy_url), "xegapro")
        ARouter.getInstance()
            .build("/my/WebHelper")
            .withString("url",privacyUrl)
            .withString("title", getString(R.string.login_agree_privacy))
            .withBoolean("is_show_help",false)
            .navigation()
    }

    fun showRenewalAgreement(){
        // Same route and format as showPrivacy, using the renewal agreement URL and title.
        val privacyUrl:String = java.lang.String.format(getString(R.string.comm_renewal_agreement_url), "xegapro")
        ARouter.getInstance()
            .build("/my/WebHelper")
            .withString("url",privacyUrl)
            .withString("title", getString(R.string.pay_agree_renewal))
            .withBoolean("is_show_help",false)
            .navigation()
    }

    fun showTermService(){
        // Only the terms link is guarded against double taps.
        if (UbiaUtil.isDoubleClick()) return
        val termServiceUrl:String = java.lang.String.format(getString(R.string.comm_term_service_url), "xegapro")
        ARouter.getInstance()
            .build("/my/WebHelper")
            .withString("url",termServiceUrl)
            .withString("title",getString(R.string.pay_agree_protocol))
            .withBoolean("is_show_help",false)
            .navigation()
    }
}
