/*
 * Shows the 4G data-plan purchase page for a bound device or SIM, or for a SIM with no bound
 * device, and takes the user from choosing a package to paying for it. initData reads the fragment
 * arguments into the view model and starts the service load. The view model's LiveData events then
 * call init4GView, which rebuilds llContent from dataNoAdd or data4GPlanV3, choosing the list by
 * isNoBindDev and days (7 for single purchase, 30 for subscription). The activate event places an
 * order or opens PayMultiActivity, and the order result opens a bottom sheet that routes payment
 * to a web page, Alipay or WeChat. Payment outcomes come back as integer codes on RxBus, and
 * sticky events posted by other pages switch this page to single purchase and reselect a matching
 * row.
 */
package cn.sylato.pay.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import cn.sylato.base.BaseCommFragment;
import cn.sylato.manager.UsableCouponCache;
import cn.sylato.manager.UserManager;
import cn.sylato.mv.data.busevent.ConstantsEvent;
import cn.sylato.mv.utils.UbiaAppUtils;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.pay.BR;
import cn.sylato.pay.R;
import cn.sylato.pay.activity.PayDataPlanMainActivity;
import cn.sylato.pay.activity.PayHistoryActivityV2;
import cn.sylato.pay.activity.PayMultiActivity;
import cn.sylato.pay.activity.WebActivity;
import cn.sylato.pay.data.PayRestoreSinglePurchaseEvent;
import cn.sylato.pay.data.PaySubscriptionOrderFailureEvent;
import cn.sylato.pay.utils.PayTrackUtil;
import cn.sylato.pay.utils.PayUtilsV2;
import cn.sylato.pay.utils.WxModule;
import cn.sylato.pay.viewmodel.Pay4GViewModel;
import cn.sylato.pay.viewmodel.PayDataPlanMainViewModel;
import cn.sylato.pay.viewmodel.PayMainViewModelV2;
import cn.sylato.ubox.databinding.FragmentPay4GMvBinding;
import cn.sylato.util.PreferenceUtil;
import cn.sylato.util.StringUtils;
import cn.sylato.util.UbiaUtil;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alipay.sdk.app.PayTask;
import com.cysatec.Device;
import com.cysatec.manager.DeviceManagerment;
import com.cysatec.widget.CommonWebDialog;
import com.cysatec.widget.DialogUtil;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LanguageUtils;
import com.blankj.utilcode.util.LogUtils;
import com.http.ServerApiClient;
import com.service.pay.alipay.AliPay;
import com.service.pay.alipay.util.PayResult;
import com.sylato.serverapi.UbiaH5Links;
import com.sylato.serverapi.type.UbiaApiType_CardAggregatedPackageItemV3;
import com.sylato.serverapi.type.UbiaApiType_CardFlowPackageItem;
import com.sylato.serverapi.type.UbiaApiType_CardPackageDetailItem;
import com.sylato.serverapi.type.UbiaApiType_CardSuitItemV3;
import com.sylato.serverapi.type.UbiaApiType_DeviceServicesReplyData;
import com.sylato.serverapi.type.UbiaApiType_GlobalCardAggregatedPackageItemV3;
import com.sylato.serverapi.type.UbiaApiType_IccidInfoItem;
import com.sylato.serverapi.type.UbiaApiType_IccidInfoItemV3;
import com.sylato.serverapi.type.UbiaApiType_MatchedPackagePriceDetailItemV3;
import com.sylato.serverapi.type.UbiaApiType_NotifyOrderPayResultReq;
import com.sylato.serverapi.type.UbiaApiType_UserCouponInfo;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Pay4GFragment extends BaseCommFragment<FragmentPay4GMvBinding,Pay4GViewModel> {

    /**
     * Adding the identity hash lets log lines from two instances of this fragment be told apart.
     */
    private final String TAG = Pay4GFragment.class.getSimpleName() + "@" + Integer.toHexString(this.hashCode());

    /**
     * Payment-method sheet, created anew on each showPay4GDialog call and stays null until the
     * first one; it is dismissed on a payment result and in onDestroy.
     */
    private Dialog bottomSheetDialog;
    private Dialog specialOfferDialog;

    private static final String SPECIAL_OFFER_DEVICE_KEY_PREFIX = "special_offer_dialog_shown_";

    /**
     * Built once in initProtocolText and appended to tvAgreement in a fixed order; the privacy,
     * service and renewal spans are clickable.
     */
    private SpannableString spanStringHead,spanStringPrivate,spanStringService,spanStringAnd,spanStringRenewal;
    /**
     * Trailing tip row that is added only under the 30-day list; init4GView resets it to null so
     * that updateSubscriptionRenewalTip does nothing while no such row exists.
     */
    private TextView subscriptionRenewalTipView;

    @Override
    public int initContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return R.layout.pay_layout_4g;
    }

    /**
     * Activity-scoped model shared with the sibling pages, which receives the card services once
     * the 4G view has been built.
     */
    private PayMainViewModelV2 shareViewModel;

    @Override
    public int initVariableId() {
        return BR.viewModel;
    }

    @Override
    public void initData() {
        // Scoping the provider to the activity makes every fragment of that activity get the same
        // shared instance.
        ViewModelProvider viewModelProvider = new ViewModelProvider(requireActivity());
        // PayDataPlanMainActivity hosts get their own model subclass, and every other host gets
        // the base PayMainViewModelV2.
        if (requireActivity() instanceof PayDataPlanMainActivity){
            shareViewModel = viewModelProvider.get(PayDataPlanMainViewModel.class);
        }else {
            shareViewModel = viewModelProvider.get(PayMainViewModelV2.class);
        }
        super.initData();
        // These fields are filled from the arguments before getService runs, so the load sees the
        // uid, iccid and no-bind flag.
        viewModel.name = getArguments().getString("name");
        viewModel.uid = getArguments().getString("uid");
        viewModel.iccid = getArguments().getString("iccid");
        viewModel.isNoBindDev = getArguments().getBoolean("isNoAdd", false);
        viewModel.isChinaMainLand = UbiaUtil.isChinaMainland(getActivity());
        // isFromMine is true exactly when no iccid was passed, whether it is null or empty.
        viewModel.isFromMine = TextUtils.isEmpty(viewModel.iccid);
        String serviceStr = getArguments().getString("dataService");
        viewModel.dataService = GsonUtils.fromJson(serviceStr, UbiaApiType_DeviceServicesReplyData.Data.class);
        // Dropping the key after parsing stops the JSON string from staying in the arguments
        // bundle.
        getArguments().remove("dataService");
        viewModel.getService();
        LogUtils.dTag(TAG,"Pay4G initData .uid=" + viewModel.uid
                + " .iccid=" + viewModel.iccid
                + ",name=" + viewModel.name
                + ",noadd=" + viewModel.isNoBindDev);
        // Toggles between the short and the long tip, and the arrow drawable shows which one is
        // expanded.
        binding.shorttipImg.setOnClickListener( view -> {
            if(binding.shorttipTv.getVisibility() == View.VISIBLE){
                binding.shorttipTv.setVisibility(View.GONE);
                binding.longtipTv.setVisibility(View.VISIBLE);
                binding.shorttipImg.setBackgroundResource(R.drawable.arrow_up_blue);
            }else {
                binding.shorttipTv.setVisibility(View.VISIBLE);
                binding.longtipTv.setVisibility(View.GONE);
                binding.shorttipImg.setBackgroundResource(R.drawable.arrow_down_blue);
            }
        });

        initProtocolText();

        // The no-bind flow has no direct-purchase flag, so its running total is shown from the
        // start.
        if (viewModel.isNoBindDev) {
            binding.totalPriceContainer.setVisibility(View.VISIBLE);
        }

        // Receives payment result codes posted from anywhere, including the Alipay worker thread
        // below, and switches to the main thread because the handler shows toasts and dismisses
        // the sheet.
        addSubscribe(RxBus.getDefault().toObservable(Integer.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> {
                    LogUtils.iTag(TAG,"PAY_RESULT_SUCCESS " + integer);
                    if(ConstantsEvent.PAY_RESULT_SUCCESS==integer.intValue()){
                        //支付成功
                        if (bottomSheetDialog != null) bottomSheetDialog.dismiss();
                        showToast(R.string.my_cloud_pay_success, 2);
                        // Posted as sticky so that lists created later still see the refresh
                        // request after the successful payment.
                        RxBus.getDefault().postSticky(ConstantsEvent.LIVECLOUDLIST_REFRESH_EVENT_PAY_SUCCESS);
                    }else if (ConstantsEvent.PAY_RESULT_FAILED ==integer.intValue()){
                        showToast(R.string.my_cloud_pay_fail);
                        // A payment started from another page (the order history) fails with this
                        // page's pay dialog never opened.
                        if (bottomSheetDialog != null) bottomSheetDialog.dismiss();
                    }

                }));
    }

    @Override
    public void registerRxBus() {
        super.registerRxBus();
        // Restore events are sticky, so one posted before this page subscribed is still delivered
        // here.
        addSubscribe(RxBus.getDefault().toObservable(PayRestoreSinglePurchaseEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> handleRestoreSinglePurchaseEvent(event)));
    }

    private void handleRestoreSinglePurchaseEvent(PayRestoreSinglePurchaseEvent event) {
        // Only the 4G variant is handled here, and cloud events stay sticky for the page that
        // handles them. Removing the event before re-checking means it is acted on once.
        if (event != null && !event.isCloud()) {
            viewModel.restoreSinglePurchaseAfterSubscriptionFailure(event.getDeviceIds());
            RxBus.getDefault().removeStickyEvent(PayRestoreSinglePurchaseEvent.class);
            viewModel.checkServiceResult();
        }
    }

    /**
     * Called each time the fragment becomes visible again; it currently does nothing.
     */
    public void initPageShow() {

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewInit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Before the plan data arrives this check would be premature, and init4GView runs it
        // anyway once the list is built.
        if (viewModel.data4GPlanV3 != null) {
            checkAndHandleSubscriptionFailureEvent();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            LogUtils.dTag(TAG, "4G onHiddenChanged show ");
            initPageShow();
        }
    }

    @Override
    public void registorUIChangeLiveDataCallBack() {
        super.registorUIChangeLiveDataCallBack();
        // The event carries the outcome of the service load: true builds the list and hands the 4G
        // services to the shared model, false shows a network error.
        viewModel.uc.init4GViewEvent.observe(this, isOk -> {
            if (isOk) {
                init4GView();
                shareViewModel.updateShowCardService(viewModel.cardServices4G);
            }else {
                getHelper().showMessage(getString(R.string.login_neterror));
            }
        });

        // The activate button checks in this order: the agreement, then the no-bind flow, then
        // direct purchase, and otherwise hands the package off to PayMultiActivity.
        viewModel.ucBase.activateViewEvent.observe(this,new Observer() {
            @Override
            public void onChanged(Object o) {
                // 埋点：未勾选协议时拦截支付
                if (Boolean.FALSE.equals(viewModel.agreement.get())) {
                    PayTrackUtil.INSTANCE.trackPayActionClickPayBlocked("agreement_not_checked");
                    showToast(getString(R.string.register_protocol_tip));
                    return;
                }
                if (viewModel.isNoBindDev) {
                    viewModel.add4GOrderNotAdd();
                    // 埋点：不绑定产品，点击 Activate
                    UbiaApiType_CardFlowPackageItem choosePackage = viewModel.choose4G;
                    if (choosePackage != null) {
                        PayTrackUtil.INSTANCE.trackPayActionClickActivateClickTrafficNoAdd(choosePackage);
                    }
                } else if (isDirectPurchase()) {
                    // 直接购买
                    viewModel.addDirectPurchaseOrder();
                    if (viewModel.choose4GPackageV3 != null) {
                        PayTrackUtil.INSTANCE.trackPayActionClickActivateClickTraffic(viewModel.choose4GPackageV3);
                    }
                } else {
                    // Nothing happens unless a package is selected and dataService was parsed from
                    // the arguments.
                    if (viewModel.choose4GPackageV3 != null && viewModel.dataService != null){
                        // A single purchase (days 7) sends order type 4, and every other days
                        // value sends 5.
                        int orderType = viewModel.days == 7 ? 4 : 5;
                        PayMultiActivity.start4GV3(getActivity(), orderType,
                                viewModel.name, viewModel.uid, viewModel.iccid, viewModel.isNoBindDev,
                                viewModel.choose4GPackageV3,
                                viewModel.choose4GSuitsV3,
                                viewModel.cardServices4G,
                                viewModel.data4GPlanV3,
                                shareViewModel.getOrderSubscription());

                        // 埋点：点击 Activate
                        if (viewModel.choose4GPackageV3 != null) {
                            PayTrackUtil.INSTANCE.trackPayActionClickActivateClickTraffic(viewModel.choose4GPackageV3);
                        }
                    }
                }
            }
        });

        viewModel.ucBase.initSubscriptionViewEvent.observe(this,new Observer() {
            @Override
            public void onChanged(Object o) {
                //订阅
                viewModel.days = 30;
                init4GView();
            }
        });

        viewModel.ucBase.initNonSubscriptionViewEvent.observe(this,new Observer() {
            @Override
            public void onChanged(Object o) {
                // Switches the page to the single-purchase list, then collapses and hides the
                // 30-day section while showing the 7-day one.
                viewModel.days = 7;
                init4GView();
                viewModel.isDays30_1.set(Boolean.FALSE);
                viewModel.is7dayVisibility.set(Boolean.TRUE);
                viewModel.is30dayVisibility.set(Boolean.FALSE);
            }
        });

        viewModel.ucBase.daysSwitchViewEvent.observe(this,new Observer() {
            @Override
            public void onChanged(Object data) {
                // days is not changed here; the rebuild uses the current value, and isDays30_1 is
                // then set to match it.
                init4GView();
                if (viewModel.days == 7){
                    viewModel.isDays30_1.set(Boolean.FALSE);
                }else {
                    viewModel.isDays30_1.set(Boolean.TRUE);
                }
            }
        });

        viewModel.ucBase.nonSubscriptAndNoOnePayEvent.observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                // With no subscription and no single purchase on offer, the list is rebuilt, both
                // day sections are hidden, and the product area is replaced by the empty-service
                // tip.
                init4GView();
                viewModel.isDays30_1.set(Boolean.FALSE);
                viewModel.is7dayVisibility.set(Boolean.FALSE);
                viewModel.is30dayVisibility.set(Boolean.FALSE);
                showEmptyServiceTips(true, false);
            }
        });

        viewModel.uc.gotoPay4GEvent.observe(this, new Observer() {
            @Override
            public void onChanged(Object item) {
                // The sheet reads its amount and order id from one of these two order results, so
                // it only opens once an order exists.
                if (viewModel.resultNoAdd4GData != null || viewModel.result4GDataV3 != null) {
                    showPay4GDialog();
                }
            }
        });

        viewModel.uc.directPurchaseFirstChargeEvent.observe(this, data -> {
            // An empty amount leaves the earlier total in place; otherwise the total becomes, for
            // example, "9.90 " followed by the currency.
            if (data != null && !TextUtils.isEmpty(data.amount)) {
                binding.totalPriceTv.setText(getFormat2f(data.amount) + " " + data.currency);
            }
        });


        viewModel.uc.gotoAliPay.observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                String result = (String) o;
                // payV2 blocks until the Alipay flow ends, so it runs on a new thread, and its
                // outcome goes back through RxBus.
                Runnable payRunnable = new Runnable() {
                    @Override
                    public void run() {
                        PayTask alipay = new PayTask(requireActivity());
                        LogUtils.dTag(TAG, "result.toString()=" + result);
                        Map<String,String> r = alipay.payV2(result, true);
                        PayResult payResult = new PayResult(r);

                        LogUtils.dTag(TAG, "payResult.toString()=" + payResult.toString());

                        String resultStatus = payResult.getResultStatus();
                        // Only status "9000" is treated as success; any other status, including
                        // null, posts PAY_RESULT_FAILED.
                        if (TextUtils.equals(resultStatus, "9000")) {
                            // 埋点：支付宝支付成功
                            PayTrackUtil.INSTANCE.trackPayResult("success", PayUtilsV2.INSTANCE.getOrderId(), "alipay");
                            UbiaApiType_NotifyOrderPayResultReq request = PayUtilsV2.INSTANCE.getPostPayResult();
                            // With no pending result request the success is posted at once,
                            // without notifying the server.
                            if (request != null) {
                                showWaitDialog();
                                // Reports the payment result to the server, and PAY_RESULT_SUCCESS
                                // is posted whether this call succeeds or fails.
                                ServerApiClient.getApiService().callAppEventOrderPayResul(request)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(response -> {
                                            RxBus.getDefault().post(ConstantsEvent.PAY_RESULT_SUCCESS);
                                            dismissDialog();
                                        }, throwable -> {
                                            //即便CallAppEventOrderPayResul失败了,也发送支付成功,刷新界面
                                            RxBus.getDefault().post(ConstantsEvent.PAY_RESULT_SUCCESS);
                                            dismissDialog();
                                        });
                            } else {
                                RxBus.getDefault().post(ConstantsEvent.PAY_RESULT_SUCCESS);
                            }
                        } else {
                            // 埋点：支付宝支付失败
                            RxBus.getDefault().post(ConstantsEvent.PAY_RESULT_FAILED);
                            PayTrackUtil.INSTANCE.trackPayResult("fail", PayUtilsV2.INSTANCE.getOrderId(), "alipay");
                        }
                    }
                };

                Thread payThread = new Thread(payRunnable);
                payThread.start();
            }
        });

        // 有未支付订单时提示前往订单记录
        viewModel.uc.showUnpaidOrderTipEvent.observe(this, v -> {
            // The confirm button opens the order history filtered to "cardflow" orders.
            DialogUtil.getInstance().showCommTipDialog(
                    requireContext(),
                    null,
                    getString(R.string.pay_order_unpaid_tip),
                    getString(R.string.comm_cancel),
                    getString(R.string.pay_check_out),
                    null,
                    clickView -> PayHistoryActivityV2.Companion.start(requireActivity(), "", "cardflow"));
        });

        // 有正在处理中的订单时提示
        viewModel.uc.showProcessTipEvent.observe(this, v -> {
            DialogUtil.getInstance().showCommTipDialog(
                    requireContext(),
                    R.drawable.comm_ic_warning,
                    getString(R.string.player_ptz_ai_track_dialog_title),
                    getString(R.string.pay_there_are_currently_orders_being_processed),
                    null,
                    getString(R.string.comm_ok),
                    null,
                    null);
        });

        //显示正在提交订单对话框的观察者
        viewModel.uc.waitDialog.observe(this,(waitDlg) -> {
            // A true value shows the order-submission wait dialog, and false dismisses it.
            if(waitDlg)
                showWaitDialog();
            else
                dismissWaitDialog();
        });
    }

    /**
     * Decides whether the first-cycle subscription discount applies to this page's device. It
     * never applies to single purchase (days 7) or when no iccid was passed. Otherwise each entry
     * of subscription_with_1_st_cycle_discount is checked: a device using an eSIM whose
     * is_ubia_esim flag is set matches on esim_eid, and any other case matches when the entry's
     * iccid occurs in viewModel.iccid. The first match returns true.
     */
    private boolean isNeedToOfferV3(List<UbiaApiType_IccidInfoItemV3> priceInfos) {
        if (viewModel.days == 7) {
            return false;
        }

        if (TextUtils.isEmpty(viewModel.iccid)) {
            return false;
        }

        for (UbiaApiType_IccidInfoItem item : viewModel.data4GPlanV3.subscription_with_1_st_cycle_discount) {
            Device device = DeviceManagerment.getDevice(viewModel.uid);
            if (null != device && device.deviceInfo != null &&
                    device.deviceInfo.using_card_is_esim &&
                    device.deviceInfo.is_ubia_esim) {
                if (StringUtils.equals(device.deviceInfo.esim_eid, item.esim_eid)) {
                    return true;
                }
            } else if (viewModel.iccid.contains(item.iccid)) {
                return true;
            }
        }
        return false;
    }

    private void onViewInit() {
        LogUtils.dTag(TAG,"onViewInit 4G ");
        // Starts with the product area visible and the empty-service tip hidden.
        showEmptyServiceTips(false, false);
    }

    /**
     * Rebuilds the package list from scratch, so it is safe to call again after any change to days
     * or to the loaded data.
     */
    private void init4GView() {
        // Mainland users and unbound SIMs get no 30-day section, so it is hidden and collapsed.
        if (viewModel.isChinaMainLand || viewModel.isNoBindDev) {
            viewModel.is30dayVisibility.set(Boolean.FALSE);
            viewModel.isDays30_1.set(Boolean.FALSE);//flod layout
        }
        LogUtils.dTag(TAG,"init4GView 4G ,isChinaMainLand=" + viewModel.isChinaMainLand + ",is30dayVisibility=" + viewModel.is30dayVisibility.get());
        binding.llContent.removeAllViews();
        // removeAllViews also drops the old renewal tip row, so the reference is cleared to match.
        subscriptionRenewalTipView = null;
        if (viewModel.isNoBindDev) {
            // One row per unbound package; initNoAddItemView preselects the row at position 0.
            if (viewModel.dataNoAdd != null && viewModel.dataNoAdd.packages != null) {
                int dataSize = viewModel.dataNoAdd.packages.size();
                for (int i = 0; i < dataSize; i++) {
                    View itemView = initNoAddItemView(viewModel.dataNoAdd.packages.get(i), i);
                    binding.llContent.addView(itemView);
                }
                binding.shorttipTv.setText(viewModel.dataNoAdd.short_tip);
                binding.longtipTv.setText(viewModel.dataNoAdd.long_tip);
                // The tip container is shown when either tip has text, and nothing here hides it
                // again.
                if (!TextUtils.isEmpty(viewModel.dataNoAdd.short_tip)) {
                    binding.tipRl.setVisibility(View.VISIBLE);
                }
                if (!TextUtils.isEmpty(viewModel.dataNoAdd.long_tip)) {
                    binding.tipRl.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (viewModel.data4GPlanV3 != null) {
                if (isDirectPurchase()) {
                    binding.totalPriceContainer.setVisibility(View.VISIBLE);
                }
                binding.shorttipTv.setText(viewModel.data4GPlanV3.short_tip);
                binding.longtipTv.setText(viewModel.data4GPlanV3.long_tip);
                // When both tips exist, the arrow is offered and the long tip starts collapsed.
                if (!TextUtils.isEmpty(viewModel.data4GPlanV3.short_tip)
                        && !TextUtils.isEmpty(viewModel.data4GPlanV3.long_tip)) {
                    binding.shorttipImg.setVisibility(View.VISIBLE);
                    binding.longtipTv.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(viewModel.data4GPlanV3.short_tip)) {
                    binding.tipRl.setVisibility(View.VISIBLE);
                }
                if (!TextUtils.isEmpty(viewModel.data4GPlanV3.long_tip)) {
                    binding.tipRl.setVisibility(View.VISIBLE);
                }
            }

            // 7 days builds from the single-purchase lists and 30 from the subscription lists; any
            // other days value adds no rows. A list is built only when both its package and suit
            // lists are non-null.
            if (viewModel.days == 7) {
                if (viewModel.data4GPlanV3 != null) {
                    List<UbiaApiType_GlobalCardAggregatedPackageItemV3> cardSgl = viewModel.data4GPlanV3.card_sgl_purchase_global_packages;
                    List<UbiaApiType_CardSuitItemV3> suitItemV3s = viewModel.data4GPlanV3.card_sgl_purchase_suits;

                    if (cardSgl != null && suitItemV3s != null) {
                        for (int i = 0; i < cardSgl.size(); i++) {
                            binding.llContent.addView(initItemViewV3(cardSgl, suitItemV3s, i));
                        }
                    }
                }
            } else if (viewModel.days == 30) {
                if (viewModel.data4GPlanV3 != null) {
                    List<UbiaApiType_GlobalCardAggregatedPackageItemV3> cardSub = viewModel.data4GPlanV3.card_subscription_global_packages;
                    List<UbiaApiType_CardSuitItemV3> suitItemV3s = viewModel.data4GPlanV3.card_subscription_suits;

                    if (cardSub != null && suitItemV3s != null) {
                        for (int i = 0; i < cardSub.size(); i++) {
                            binding.llContent.addView(initItemViewV3(cardSub, suitItemV3s, i));
                        }
                        // The tip row is appended after the package rows so it sits last, and it
                        // is filled for the default package that the first row selected.
                        if (binding.llContent.getChildCount() > 0) {
                            addSubscriptionRenewalTipView();
                            updateSubscriptionRenewalTip(viewModel.choose4GPackageV3);
                        }
                    }
                }
            }
        }
        // 4G 流量套餐列表重新渲染完成后，再次检查是否存在待处理的购买失败异常
        checkAndHandleSubscriptionFailureEvent();
    }

    /**
     * Public hook with an empty body.
     */
    public void showNonSubscriptionTotalUI() {
    }

    public void showSubscriptionTotalUI() {
    }

    /**
     * Builds one payment-method row whose tag holds the method type: 0 for web, 1 for Alipay, 2
     * for WeChat. Clicking it resets the check icon of every row in linearLayout, checks this row,
     * stores the type in goToPayType and records the channel switch.
     */
    private View addItemViewByPay(LinearLayout linearLayout, int type) {
        View viewItem = LayoutInflater.from(requireContext()).inflate(R.layout.pay_layout_goto_item, null);
        ImageView pay_iv = viewItem.findViewById(R.id.iv_icon);
        LinearLayout pay_web = viewItem.findViewById(R.id.ll_web);
        TextView tv = viewItem.findViewById(R.id.tv_pay_name);
        ImageView iv_cb = viewItem.findViewById(R.id.iv_cb);
        iv_cb.setImageResource(R.drawable.comm_bg_cb);
        if (type == 0) {
            tv.setText("Web pay online");
            pay_web.setVisibility(View.VISIBLE);
            pay_iv.setVisibility(View.GONE);
        } else if (type == 1) {
            pay_iv.setImageResource(R.drawable.alipay);
            tv.setText("Alipay");
        } else if (type == 2) {
            pay_iv.setImageResource(R.drawable.weixin);
            tv.setText("WeChat");
        }
        viewItem.setTag(type);
        viewItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each child of the sheet's list is a row made by this method, so each one has an
                // iv_cb.
                for (int i = 0; i < linearLayout.getChildCount(); i++) {
                    ImageView iv_item = linearLayout.getChildAt(i).findViewById(R.id.iv_cb);
                    iv_item.setImageResource(R.drawable.comm_bg_cb);
                }
                iv_cb.setImageResource(R.drawable.icon_selected);
                viewModel.goToPayType = (int) viewItem.getTag();

                // 埋点：切换支付渠道
                int goToPayType = viewModel.goToPayType;
                // Maps the type to the channel code sent to tracking; an unknown type sends an
                // empty string.
                String channelCode;
                if (goToPayType == 0) {
                    channelCode = "webview";
                } else if (goToPayType == 1) {
                    channelCode = "alipay";
                } else if (goToPayType == 2) {
                    channelCode = "wxpay";
                } else {
                    channelCode = "";
                }
                PayTrackUtil.INSTANCE.trackPayActionClickSwitchPayChannel(channelCode);
            }
        });

        return viewItem;
    }

    /**
     * Opens the payment-method sheet. The web method is always offered; Alipay and WeChat are
     * offered only in Ubox Pro or UCon builds. Because goToPayType is overwritten as each row is
     * added, the last method added starts out selected: WeChat, else Alipay, else web. On a
     * Chinese-language UCon build whose CN_PAY config contains "wechat", all three rows appear and
     * WeChat starts checked.
     */
    private void showPay4GDialog() {
        View view = LayoutInflater.from(requireContext()).inflate(R.layout.pay_layout_goto, null);
        final LinearLayout linearLayout = view.findViewById(R.id.ll_pay_content);
        linearLayout.removeAllViews();
        TextView tv_active = view.findViewById(R.id.tv_activate);
        viewModel.goToPayType = 0;
        linearLayout.addView(addItemViewByPay(linearLayout, 0));
        if (UbiaAppUtils.isUboxPro() ||
                UbiaAppUtils.isUCon()) {
            // A Chinese-language setting offers Alipay without checking whether the app is
            // installed; any other language requires the app to be installed.
            if (UbiaUtil.isLanguageCns()) {
                viewModel.goToPayType = 1;
                linearLayout.addView(addItemViewByPay(linearLayout, 1));
            } else {
                if (AliPay.isInstalled(requireContext())) {
                    viewModel.goToPayType = 1;
                    linearLayout.addView(addItemViewByPay(linearLayout, 1));
                }
            }
            // WeChat requires CN_PAY to contain "wechat"; outside Chinese it also requires the app
            // to be installed.
            if (getHelper().getConfig("CN_PAY").contains("wechat") && UbiaUtil.isLanguageCns()) {
                linearLayout.addView(addItemViewByPay(linearLayout, 2));
                viewModel.goToPayType = 2;
            } else if (getHelper().getConfig("CN_PAY").contains("wechat") && !UbiaUtil.isLanguageCns() && WxModule.getInstance().isInstalled()) {
                linearLayout.addView(addItemViewByPay(linearLayout, 2));
                viewModel.goToPayType = 2;
            }
        }

        TextView tv_total = view.findViewById(R.id.tv_total);
        // The order result for a device is preferred over the no-bind result. Amount and currency
        // are joined with no space, for example "9.90" and a currency code.
        if (viewModel.result4GDataV3 != null) {
            tv_total.setText(viewModel.result4GDataV3.amount
                    + viewModel.result4GDataV3.currency);
        } else if (viewModel.resultNoAdd4GData != null) {
            tv_total.setText(viewModel.resultNoAdd4GData.amount
                    + viewModel.resultNoAdd4GData.currency);
        }
        // Marks the starting selection, since the rows are created with unchecked icons.
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            int payType = (int) linearLayout.getChildAt(i).getTag();
            if (payType == viewModel.goToPayType) {
                ImageView iv_item = linearLayout.getChildAt(i).findViewById(R.id.iv_cb);
                iv_item.setImageResource(R.drawable.icon_selected);
            } else {
                ImageView iv_item = linearLayout.getChildAt(i).findViewById(R.id.iv_cb);
                iv_item.setImageResource(R.drawable.comm_pay_bg_cb);
            }
        }

        tv_active.setOnClickListener( v -> {
            // The web method opens WebActivity with a pay URL built from the token and order id;
            // Alipay and WeChat are started through the view model.
            if (viewModel.goToPayType == 0) {
                String orderId = viewModel.result4GDataV3 != null ? viewModel.result4GDataV3.order_id : viewModel.resultNoAdd4GData.order_id;
                String url = viewModel.getPayPalUrl(viewModel.token, orderId,false);
                LogUtils.dTag(TAG,"payurl orderId = " + orderId);
                Intent intent = new Intent(requireContext(),WebActivity.class);
                intent.putExtra("url",url);
                intent.putExtra("title","Web pay online");
                requireContext().startActivity(intent);

                // 埋点：打开 WebView 支付
                String webViewOrderId = orderId;
                PayTrackUtil.INSTANCE.trackPayStepWebPayOpen(webViewOrderId, false);
                // 埋点：WebView 页面加载
                PayTrackUtil.INSTANCE.trackPayStepWebPayLoad(webViewOrderId, false);
            } else if (viewModel.goToPayType == 1) {
                viewModel.doAliPay();
            } else if (viewModel.goToPayType == 2) {
                viewModel.goWeixinPay();
            }
            // 保存支付方式信息
            String orderId = viewModel.result4GDataV3 != null ? viewModel.result4GDataV3.order_id : viewModel.resultNoAdd4GData.order_id;
            PayUtilsV2.INSTANCE.updatePayType(viewModel.goToPayType, orderId);

            // 埋点：直接购买时点击确认
            boolean isDirectPurchase = isDirectPurchase();
            if (isDirectPurchase && viewModel.choose4GPackageV3 != null) {
                PayTrackUtil.INSTANCE.trackPayActionClickTrafficConfirmClick(viewModel.choose4GPackageV3, 1);
            } else if (viewModel.choose4G != null) {
                // 埋点：不绑定产品，点击确认
                PayTrackUtil.INSTANCE.trackPayActionClickTrafficConfirmClickNoAdd(viewModel.choose4G, 1);
            }
        });

        // Anchored at the bottom, full width and content height; a tap outside cancels it. Each
        // call replaces the previous reference.
        bottomSheetDialog = new Dialog(requireContext(), R.style.ListDialogTransparentTheme);
        bottomSheetDialog.setContentView(view);
        bottomSheetDialog.setCanceledOnTouchOutside(true);
        Window window = bottomSheetDialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        bottomSheetDialog.show();
    }

    @Override
    public void onDestroy() {
        // Dialogs still showing are dismissed so they are not left attached to the window once the
        // fragment is gone.
        if (specialOfferDialog != null && specialOfferDialog.isShowing()) {
            specialOfferDialog.dismiss();
        }
        if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
            bottomSheetDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Formats an amount to two decimals through BigDecimal, so "12.5" becomes "12.50" and "9.999"
     * becomes "10.00", while null or empty gives "0.00". A non-numeric string makes the BigDecimal
     * constructor throw NumberFormatException, so callers must pass numbers.
     */
    public String getFormat2f(String priceStr) {
        if (TextUtils.isEmpty(priceStr)) {
            return "0.00";
        }
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        BigDecimal bigDecimal = new BigDecimal(priceStr);
        return decimalFormat.format(bigDecimal);
    }

    /**
     * Builds one row for a package of a SIM with no bound device. pos 0 gets the hot icon and
     * becomes the default choice.
     */
    private View initNoAddItemView(UbiaApiType_CardFlowPackageItem item, int pos) {

        View viewItem = LayoutInflater.from(getActivity()).inflate(R.layout.pay_layout_item_4g, null);
        TextView tv_name = viewItem.findViewById(R.id.tv_name);
        TextView tv_original_price = viewItem.findViewById(R.id.tv_original_price);
        TextView tv_price = viewItem.findViewById(R.id.tv_price);
        TextView tv_describe = viewItem.findViewById(R.id.tv_describe);
        ImageView iv_hot = viewItem.findViewById(R.id.iv_hot);
        iv_hot.setVisibility(pos == 0 ? View.VISIBLE : View.GONE);
        tv_original_price.setPaintFlags(tv_original_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        tv_name.setText(item.name);
        tv_describe.setText(item.note);
        // An empty or unparsable original price stays 0, which keeps the struck-through price
        // hidden.
        double original_price = 0;
        if (!TextUtils.isEmpty(item.original_price)) {
            try {
                original_price = Double.parseDouble(item.original_price);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        tv_price.setText(getFormat2f(String.valueOf(item.price)) + " " + item.currency);
        // The struck-through price shows only when it differs from the price and is non-zero. For
        // example, price 9.9 with original "12" shows "12.00" followed by the currency, with no
        // space.
        if (item.price.doubleValue() != original_price && original_price != 0) {
            tv_original_price.setVisibility(View.VISIBLE);
            tv_original_price.setText(getFormat2f(item.original_price) + item.currency);
        }
        // The first row sets choose4G and the total before any click; the total shows
        // price.toString() without two-decimal formatting.
        if (pos == 0) {
            viewModel.choose4G = item;
            viewItem.findViewById(R.id.rl_content).setBackgroundResource(R.drawable.pay_bg_data_plan_item_blue);
            binding.totalPriceTv.setText(viewModel.choose4G.price.toString() + " " + viewModel.choose4G.currency);
        }
        viewItem.setTag(item);
        // A click makes this package the choice, grays every row, highlights this one, updates the
        // total and records the choice, flagging whether days is 30.
        viewItem.setOnClickListener( v -> {
            viewModel.choose4G = (UbiaApiType_CardFlowPackageItem) v.getTag();
            int count = binding.llContent.getChildCount();
            for (int i = 0; i < count; i++) {
                View view = binding.llContent.getChildAt(i);
                View rlContent = view.findViewById(R.id.rl_content);
                rlContent.setBackgroundResource(R.drawable.pay_bg_pay_cloud_item_gray);
            }
            viewItem.findViewById(R.id.rl_content).setBackgroundResource(R.drawable.pay_bg_data_plan_item_blue);
            binding.totalPriceTv.setText(viewModel.choose4G.price.toString() + " " + viewModel.choose4G.currency);

            // 埋点：不绑定产品，选择具体产品
            if (viewModel.choose4G != null) {
                PayTrackUtil.INSTANCE.trackPayActionClickTrafficProductNoAdd(viewModel.choose4G, viewModel.days == 30);
            }
        });
        return viewItem;
    }

    /**=================================================================================
     * 4G 全球撮合套餐
     ==================================================================================*/
    private View initItemViewV3(List<UbiaApiType_GlobalCardAggregatedPackageItemV3> globalCardAggregatedPackageItemV3s,
                                List<UbiaApiType_CardSuitItemV3> data4GSuitsV3,
                                int pos) {
        UbiaApiType_GlobalCardAggregatedPackageItemV3 data4GPackageV3 = globalCardAggregatedPackageItemV3s.get(pos);
        // Ends true if any package in the whole list has a special match price, because the loop
        // stops at the first one. When it is true, no row in this list shows a struck-through
        // original price.
        boolean isSpecialMaxPrice = false;
        for (int i = 0; i < globalCardAggregatedPackageItemV3s.size(); i++) {
            if (null != globalCardAggregatedPackageItemV3s.get(i).price_replacement_info &&
                    globalCardAggregatedPackageItemV3s.get(i).price_replacement_info.is_special_match_price) {
                isSpecialMaxPrice = true;
            } else {
                isSpecialMaxPrice = false;
            }

            if (isSpecialMaxPrice) {
                break;
            }
        }

        View viewItem = LayoutInflater.from(getActivity()).inflate(R.layout.pay_layout_item_4g, null);
        TextView tv_name = viewItem.findViewById(R.id.tv_name);
        TextView tv_original_price = viewItem.findViewById(R.id.tv_original_price);
        TextView tv_price = viewItem.findViewById(R.id.tv_price);
        TextView tv_describe = viewItem.findViewById(R.id.tv_describe);
        ImageView iv_hot = viewItem.findViewById(R.id.iv_hot);
        ImageView iv_new = viewItem.findViewById(R.id.new_logo);
        View rl_special_flag = viewItem.findViewById(R.id.special_flag_rl);
        TextView tv_special_flag = viewItem.findViewById(R.id.special_flag_tv);
        TextView product_coupon = viewItem.findViewById(R.id.product_coupon);

        iv_hot.setVisibility(pos == 0 ? View.VISIBLE : View.GONE);
        tv_original_price.setPaintFlags(tv_original_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        // A direct purchase ignores the replacement price, so the row is priced from
        // card_package_detail instead.
        UbiaApiType_MatchedPackagePriceDetailItemV3 priceInfo =
                isDirectPurchase() ? null : data4GPackageV3.price_replacement_info;
        UbiaApiType_CardAggregatedPackageItemV3 packageItemV3 = data4GPackageV3.card_aggregated_package;
        UbiaApiType_CardPackageDetailItem cardPackageDetailItem = packageItemV3.card_package_detail;
        // A replacement price drives the row. A special match price shows the promotional flag,
        // hides the new and coupon labels, and may open the one-time offer dialog.
        if (priceInfo != null) {
            if (priceInfo.is_special_match_price) {
                String specialUrl = priceInfo.promotion_url;
                if (specialUrl != null && !specialUrl.isBlank()) {
                    String token = UserManager.getInstance().getUser().getUserToken();
                    String version;
                    try {
                        PackageManager packageManager = requireContext().getPackageManager();
                        PackageInfo packageInfo = packageManager.getPackageInfo(requireContext().getPackageName(), 0);
                        version = packageInfo.versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        version = "0.0.0";
                    }
                    String userUUID = PreferenceUtil.getInstance().getString("USER_UUID");

                    String theme = "light";
                    if (isNightMode()) {
                        theme = "dark";
                    }

                    String projectId = "xegapro";
                    // The promotion URL is extended with the platform, user token, app version,
                    // stored user UUID, theme and project id.
                    specialUrl = UbiaH5Links.appendDiscountInfoModalPageString(priceInfo.promotion_url, "android", token, version, userUUID, theme, projectId);

                    LogUtils.iTag(TAG, "specialUrl: " + priceInfo.promotion_url);

                    // Runs while rows are built, but the preference flag inside allows the dialog
                    // to open only once.
                    showSpecialOfferDialogOnce(specialUrl);
                }

                rl_special_flag.setVisibility(View.VISIBLE);
                tv_special_flag.setText(R.string.pay_special_promotional_price);

                // 特殊流量套餐时，隐藏其它标签 ...
                iv_new.setVisibility(View.GONE);
                product_coupon.setVisibility(View.GONE);
            }

            // The original amount shows only when it parses to a positive number and no package in
            // the list has a special price.
            if (!isDirectPurchase()
                    && isPositive(priceInfo.original_amount)
                    && !isSpecialMaxPrice) {
                tv_original_price.setVisibility(View.VISIBLE);
                tv_original_price.setText(priceInfo.original_amount + priceInfo.currency);
            } else {
                tv_original_price.setVisibility(View.GONE);
            }

            List<UbiaApiType_IccidInfoItemV3> combinedIccidInfos = get4GCombinedIccidInfos(packageItemV3, data4GSuitsV3);

            double price;
            // With the first-cycle discount, the saving is subtracted from the amount: amount
            // "10.00" with saving "2.50" gives 7.5, shown as "7.50 " followed by the currency.
            if (!isDirectPurchase() && isNeedToOfferV3(combinedIccidInfos)) {
                iv_new.setVisibility(View.VISIBLE);
                double price_total = Double.parseDouble(priceInfo.amount);
                String price_4g_can_save_per_sub = priceInfo.amount_can_save_per_dev;
                price = price_total - Double.parseDouble(price_4g_can_save_per_sub);
            } else {
                String price_total = priceInfo.amount;
                price = Double.parseDouble(price_total);
            }
            tv_price.setText(getFormat2f(String.valueOf(price)) + " " + priceInfo.currency);
        } else if (cardPackageDetailItem != null) {
            // Product-country rows outside direct purchase may wrap their name to two lines before
            // the flag.
            boolean isProductCountryItem = !isDirectPurchase()
                    && Boolean.TRUE.equals(cardPackageDetailItem.is_product_country_price);
            positionNameBeforeSpecialFlag(tv_name, rl_special_flag, isProductCountryItem);

            List<UbiaApiType_IccidInfoItemV3> combinedIccidInfos = get4GCombinedIccidInfos(packageItemV3, data4GSuitsV3);

            double price;
            if (!isDirectPurchase() && isNeedToOfferV3(combinedIccidInfos)) {
                iv_new.setVisibility(View.VISIBLE);
                double price_total = Double.parseDouble(cardPackageDetailItem.amount);
                String price_4g_can_save_per_sub = cardPackageDetailItem.amount_can_save_per_dev;
                price = price_total - Double.parseDouble(price_4g_can_save_per_sub);
            } else {
                String price_total = cardPackageDetailItem.amount;
                price = Double.parseDouble(price_total);
            }

            // An empty or unparsable original amount stays 0.
            double original_price = 0;
            if (!TextUtils.isEmpty(cardPackageDetailItem.original_amount)) {
                try {
                    original_price = Double.parseDouble(cardPackageDetailItem.original_amount);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            tv_price.setText(getFormat2f(String.valueOf(price)) + " " + cardPackageDetailItem.currency);
            if (!isDirectPurchase()
                    && isPositive(cardPackageDetailItem.original_amount)
                    && !isSpecialMaxPrice) {
                tv_original_price.setVisibility(View.VISIBLE);
                // This prints the parsed double, so "12" shows as "12.0" before the currency.
                tv_original_price.setText(original_price + cardPackageDetailItem.currency);
            } else {
                tv_original_price.setVisibility(View.GONE);
            }

            rl_special_flag.setVisibility(View.GONE);

            // Product ids for the coupon lookup: with no uid they come from the devices of every
            // combined ICCID entry, otherwise from the one device. Unknown devices and devices
            // without a productId are skipped.
            List<String> productIds = new ArrayList<>();
            if (TextUtils.isEmpty(viewModel.uid)) {
                for (int i = 0; i < combinedIccidInfos.size(); i++) {
                    UbiaApiType_IccidInfoItemV3 iccidInfoItem = combinedIccidInfos.get(i);
                    Device device = DeviceManagerment.getDevice(iccidInfoItem.device_id);
                    if (device != null && device.deviceInfo != null && device.deviceInfo.productId != null) {
                        productIds.add(device.deviceInfo.productId);
                    }
                }
            } else {
                Device device = DeviceManagerment.getDevice(viewModel.uid);
                if (device != null && device.deviceInfo != null && device.deviceInfo.productId != null) {
                    productIds.add(device.deviceInfo.productId);
                }
            }

            // A month count of -1 means the period is derived from the days by integer division,
            // so 90 days gives "3" and 45 days gives "1".
            String planPeriod = packageItemV3.card_package_months == -1L
                    ? String.valueOf(packageItemV3.card_package_days / 30)
                    : packageItemV3.card_package_months.toString();
            // Direct purchases get no coupon; otherwise the first entry of the sorted usable
            // "cardflow" coupons is applied.
            List<UbiaApiType_UserCouponInfo> userCoupons = isDirectPurchase()
                    ? new ArrayList<>()
                    : UsableCouponCache.getSortedUsableCoupons("cardflow", productIds, planPeriod);
            UbiaApiType_UserCouponInfo topUserCoupon = !userCoupons.isEmpty() ? userCoupons.get(0) : null;
            if (topUserCoupon != null) {
                Double originalAmount = Double.parseDouble(cardPackageDetailItem.amount);
                // The coupon replaces the price and original-price text set above, including any
                // first-cycle price. For an amount of 20 and discount_percent 15, the result is 20
                // - 3 = 17, shown as "17.00" with the struck-through "20.0".
                double finalPrice = originalAmount - originalAmount * topUserCoupon.discount_percent / 100;

                tv_original_price.setVisibility(View.VISIBLE);
                tv_original_price.setText(originalAmount + cardPackageDetailItem.currency);

                tv_price.setText(getFormat2f(String.valueOf(finalPrice)) + cardPackageDetailItem.currency);

                product_coupon.setVisibility(View.VISIBLE);
                // The Chinese label shows the remaining fraction in tenths with trailing zeros
                // stripped: 15 percent gives "8.5折" and 20 percent gives "8折". Other languages
                // show, for example, "15%off".
                if (LanguageUtils.getSystemLanguage().getLanguage().equals("zh")) {
                    Double discountFold = (100 - topUserCoupon.discount_percent) / 10.0;
                    BigDecimal bigDecimal = new BigDecimal(String.valueOf(discountFold));
                    bigDecimal = bigDecimal.stripTrailingZeros();
                    String numStr = bigDecimal.toPlainString();
                    product_coupon.setText(numStr + "折");
                } else {
                    product_coupon.setText(topUserCoupon.discount_percent + "%off");
                }
            } else {
                product_coupon.setVisibility(View.GONE);
            }
        }

        // Name and description are set after the price branches, for every row.
        tv_describe.setText(packageItemV3.card_package_desc);
        tv_name.setText(packageItemV3.card_package_name);

        // llContent is still empty while the first row is built, because the caller adds each row
        // only after this returns. So the first package becomes the default selection and gets the
        // blue background, and the direct-purchase total is requested for it.
        if (binding.llContent.getChildCount() == 0) {
            // Only days 7 and 30 take a default selection; the choice is stored before the total
            // request, which reads it through the view model.
            if (viewModel.days == 30 || viewModel.days == 7) {
                viewModel.choose4GPackageV3 = packageItemV3;
                viewModel.choose4GSuitsV3 = data4GSuitsV3;
                viewItem.findViewById(R.id.rl_content).setBackgroundResource(R.drawable.pay_bg_data_plan_item_blue);
                updateDirectPurchaseTotal(packageItemV3);
            }
        }

        // The default tag holds the package, which both the click handler and
        // checkAndHandleSubscriptionFailureEvent read. The keyed tag holds the suit list that goes
        // with it.
        viewItem.setTag(data4GPackageV3.card_aggregated_package);
        viewItem.setTag(R.id.pay_4g_data_suits_id, data4GSuitsV3);
        viewItem.setOnClickListener(view -> {
            viewModel.choose4GPackageV3 = (UbiaApiType_CardAggregatedPackageItemV3) view.getTag();
            viewModel.choose4GSuitsV3 = (List<UbiaApiType_CardSuitItemV3>) view.getTag(R.id.pay_4g_data_suits_id);

            // The total is requested only for a direct purchase, after the view model's choice has
            // been updated.
            updateDirectPurchaseTotal(viewModel.choose4GPackageV3);

            int count = binding.llContent.getChildCount();
            for (int i = 0; i < count; i++) {
                View rlContent = binding.llContent.getChildAt(i).findViewById(R.id.rl_content);
                // The renewal tip row is also a child of llContent and has no rl_content, hence
                // the null check.
                if (rlContent != null) {
                    rlContent.setBackgroundResource(R.drawable.pay_bg_pay_cloud_item_gray);
                }
            }
            viewItem.findViewById(R.id.rl_content).setBackgroundResource(R.drawable.pay_bg_data_plan_item_blue);
            // Refreshes the renewal tip for the new choice; on the 7-day list no tip exists, so
            // the call does nothing.
            updateSubscriptionRenewalTip(viewModel.choose4GPackageV3);

            // 埋点：选择具体产品
            UbiaApiType_CardAggregatedPackageItemV3 chosenPackage = viewModel.choose4GPackageV3;
            if (chosenPackage != null) {
                PayTrackUtil.INSTANCE.trackPayActionClickTrafficProduct(chosenPackage, viewModel.days == 30);
            }
        });

        return viewItem;
    }

    private void addSubscriptionRenewalTipView() {
        // Plain text row in the link color, inset 32dp from the start and 40dp below the last
        // package row.
        subscriptionRenewalTipView = new TextView(requireContext());
        subscriptionRenewalTipView.setTextColor(getResources().getColor(R.color.blue_00c2f3));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        int margin32 = getResources().getDimensionPixelSize(R.dimen.dp_32);
        int margin40 = getResources().getDimensionPixelSize(R.dimen.dp_40);
        layoutParams.setMargins(margin32, margin40, 0, 0);
        binding.llContent.addView(subscriptionRenewalTipView, layoutParams);
    }

    private void updateSubscriptionRenewalTip(UbiaApiType_CardAggregatedPackageItemV3 packageItem) {
        // Needs the subscription list, an existing tip row and a package with price details;
        // otherwise the tip is left unchanged.
        if (viewModel.days != 30
                || subscriptionRenewalTipView == null
                || packageItem == null
                || packageItem.card_package_detail == null) {
            return;
        }

        UbiaApiType_MatchedPackagePriceDetailItemV3 priceInfo = null;
        if (viewModel.data4GPlanV3 != null && viewModel.data4GPlanV3.card_subscription_global_packages != null) {
            for (UbiaApiType_GlobalCardAggregatedPackageItemV3 globalPackage : viewModel.data4GPlanV3.card_subscription_global_packages) {
                // Matches by reference, so only the package object taken from this same plan finds
                // its replacement price.
                if (globalPackage != null && globalPackage.card_aggregated_package == packageItem) {
                    priceInfo = globalPackage.price_replacement_info;
                    break;
                }
            }
        }

        // Derived the same way as the coupon period: months -1 with 180 days gives 6.
        long renewMonths = packageItem.card_package_months == -1L
                ? packageItem.card_package_days / 30L
                : packageItem.card_package_months;
        String priceText;
        // The replacement amount takes precedence over the package's own detail amount, and both
        // are formatted to two decimals.
        if (priceInfo != null) {
            priceText = getFormat2f(priceInfo.amount) + " " + priceInfo.currency;
        } else {
            priceText = getFormat2f(packageItem.card_package_detail.amount) + " " + packageItem.card_package_detail.currency;
        }
        subscriptionRenewalTipView.setText(getString(R.string.pay_renew_month_tip, priceText, String.valueOf(renewMonths)));
    }

    /**
     * Collects the ICCID entries of every suit that offers a package of the same length as
     * packageItemV3, where the length matches on either months or days. Each suit adds its entries
     * at most once, because the inner loop stops at its first match. For a 12-month target, a suit
     * holding a 12-month package adds all its entries, and a suit with only 6-month packages adds
     * none. Null suits, null package lists and null packages are skipped, and a null suit list
     * gives an empty result.
     */
    private List<UbiaApiType_IccidInfoItemV3> get4GCombinedIccidInfos(
            UbiaApiType_CardAggregatedPackageItemV3 packageItemV3,
            List<UbiaApiType_CardSuitItemV3> data4GSuitsV3
    ) {
        List<UbiaApiType_IccidInfoItemV3> combinedIccidInfos = new ArrayList<>();
        if (data4GSuitsV3 == null) return combinedIccidInfos;

        for (UbiaApiType_CardSuitItemV3 data4GSuite : data4GSuitsV3) {
            if (data4GSuite == null || data4GSuite.card_aggregated_packages == null) continue;
            for (UbiaApiType_CardAggregatedPackageItemV3 sibling : data4GSuite.card_aggregated_packages) {
                if (sibling == null) continue;
                boolean sameDuration = (sibling.card_package_months != null
                        && sibling.card_package_months.equals(packageItemV3.card_package_months))
                        || (sibling.card_package_days != null
                        && sibling.card_package_days.equals(packageItemV3.card_package_days));
                if (!sameDuration) continue;

                if (data4GSuite.iccid_infos != null) {
                    combinedIccidInfos.addAll(data4GSuite.iccid_infos);
                }
                break;
            }
        }
        return combinedIccidInfos;
    }

    /**
     * True only when plan data is loaded and is_direct_purchase is exactly TRUE; null counts as
     * false.
     */
    private boolean isDirectPurchase() {
        return viewModel.data4GPlanV3 != null
                && Boolean.TRUE.equals(viewModel.data4GPlanV3.is_direct_purchase);
    }

    /**
     * Empty or unparsable amounts count as zero, so they are not positive.
     */
    private boolean isPositive(String amount) {
        return parseAmount(amount).compareTo(BigDecimal.ZERO) > 0;
    }

    /**
     * Non-country rows get an unlimited width. Country rows may use two lines, and once layout has
     * run their width is capped to the header width minus the flag width minus a 30dp gap: a
     * 1000px header, 300px flag and 90px gap give 610px.
     */
    private void positionNameBeforeSpecialFlag(TextView nameTextView, View specialFlagView, boolean allowTwoLineName) {
        if (!allowTwoLineName) {
            nameTextView.setMaxWidth(Integer.MAX_VALUE);
            return;
        }

        nameTextView.setSingleLine(false);
        nameTextView.setMaxLines(2);
        // Widths are zero until layout, so the cap is measured in a posted task; if the row is
        // still unmeasured then, it is skipped.
        specialFlagView.post(() -> {
            View headerRow = (View) specialFlagView.getParent();
            if (headerRow == null || headerRow.getWidth() <= 0 || specialFlagView.getWidth() <= 0) {
                return;
            }

            int minGapWidth = getResources().getDimensionPixelSize(R.dimen.dp_30);
            int nameMaxWidth = headerRow.getWidth() - specialFlagView.getWidth() - minGapWidth;
            if (nameMaxWidth > 0) {
                nameTextView.setMaxWidth(nameMaxWidth);
            }
        });
    }

    /**
     * Null, empty and non-numeric input all become zero instead of throwing.
     */
    private BigDecimal parseAmount(String amount) {
        if (TextUtils.isEmpty(amount)) {
            return BigDecimal.ZERO;
        }
        try {
            return new BigDecimal(amount);
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    /**
     * Requests the first-charge total only for a direct purchase of a package with details. The
     * package itself is not passed on; each caller sets the view model's choice before calling
     * this.
     */
    private void updateDirectPurchaseTotal(UbiaApiType_CardAggregatedPackageItemV3 packageItem) {
        if (!isDirectPurchase() || packageItem == null || packageItem.card_package_detail == null) {
            return;
        }

        viewModel.getDirectPurchaseFirstCharge();
    }

    /**
     * Builds the agreement line "head privacy , service and renewal", where the three linked parts
     * open their documents. LinkMovementMethod is needed for the spans to receive clicks. It
     * appends to tvAgreement, so a second call would repeat the text; it also resets agreement to
     * FALSE.
     */
    private void initProtocolText() {
        spanStringHead = new SpannableString(this.getString(R.string.pay_subscription_before));
        spanStringPrivate = new SpannableString(this.getString(R.string.pay_agree_privacy));
        spanStringService = new SpannableString(this.getString(R.string.pay_agree_protocol));
        spanStringAnd = new SpannableString(this.getString(R.string.comm_protocol_and));
        spanStringRenewal = new SpannableString(this.getString(R.string.pay_agree_renewal));

        spanStringPrivate.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                showPrivacy();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.blue_00c2f3));
                ds.setUnderlineText(true);
            }
        }, 0, spanStringPrivate.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spanStringService.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                showTermService();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.blue_00c2f3));
                ds.setUnderlineText(true);
            }
        }, 0, spanStringService.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spanStringRenewal.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                showRenewalAgreement();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.blue_00c2f3));
                ds.setUnderlineText(true);
            }
        }, 0, spanStringRenewal.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        binding.tvAgreement.append(spanStringHead);
        binding.tvAgreement.append(" ");
        binding.tvAgreement.append(spanStringPrivate);
        binding.tvAgreement.append(" , ");
        binding.tvAgreement.append(spanStringService);
        binding.tvAgreement.append(" ");
        binding.tvAgreement.append(spanStringAnd);
        binding.tvAgreement.append(" ");
        binding.tvAgreement.append(spanStringRenewal);

        binding.tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());

        // Right-to-left locales align the text to the right, and all others to the left.
        if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault())==View.LAYOUT_DIRECTION_RTL){
            binding.tvAgreement.setGravity(Gravity.RIGHT);
        }else {
            binding.tvAgreement.setGravity(Gravity.LEFT);
        }
        viewModel.agreement.set(Boolean.FALSE);
    }

    /**
     * Handles a sticky failure of a subscription order: the page switches to single purchase and
     * clicks the row whose months equal the order's days divided by 30, so 90 days selects the
     * 3-month row. Direct purchase skips this, and cloud events are left for their own page.
     */
    public void checkAndHandleSubscriptionFailureEvent() {
        if (isDirectPurchase()) return;

        PaySubscriptionOrderFailureEvent event = RxBus.getDefault().getStickyEvent(PaySubscriptionOrderFailureEvent.class);

        if (event == null) {
            return;
        }
        if (event.isCloud()) {
            return;
        }
        // Removing the event before running the command means a nested call of this method, such
        // as the one init4GView makes at its end, finds no event.
        RxBus.getDefault().removeStickyEvent(PaySubscriptionOrderFailureEvent.class);
        viewModel.days7ClickCommand.execute();
        int orderDays = event.getDays();
        int orderMonths = orderDays / 30;
        // Posted so the search runs after the switch has had its chance to rebuild the rows; the
        // matched row is clicked and scrolled into view.
        binding.llContent.post(() -> {
            for (int i = 0; i < binding.llContent.getChildCount(); i++) {
                View view = binding.llContent.getChildAt(i);
                UbiaApiType_CardAggregatedPackageItemV3 itemPackageItem = (UbiaApiType_CardAggregatedPackageItemV3) view.getTag();
                if (itemPackageItem != null && itemPackageItem.card_package_months == orderMonths) {
                    view.performClick();
                    binding.scroll.smoothScrollTo(0, view.getTop());
                    break;
                }
            }
        });
    }

    public void showTermService() {
        // A quick repeated tap is ignored here; the privacy and renewal links have no such guard.
        if (UbiaUtil.isDoubleClick()) {
            return;
        }
        // Each document URL is a format string from resources filled with the same project id.
        String url = String.format(getString(R.string.comm_term_service_url), "xegapro");
        ARouter.getInstance().build("/my/WebHelper")
                .withString("url", url)
                .withString("title", getString(R.string.pay_agree_protocol))
                .withBoolean("is_show_help", false)
                .navigation();
    }

    public void showPrivacy() {
        String url = String.format(getString(R.string.comm_privacy_url), "xegapro");
        ARouter.getInstance().build("/my/WebHelper")
                .withString("url", url)
                .withString("title", getString(R.string.login_agree_privacy))
                .withBoolean("is_show_help", false)
                .navigation();
    }

    public void showRenewalAgreement() {
        String url = String.format(getString(R.string.comm_renewal_agreement_url), "xegapro");
        ARouter.getInstance().build("/my/WebHelper")
                .withString("url", url)
                .withString("title", getString(R.string.pay_agree_renewal))
                .withBoolean("is_show_help", false)
                .navigation();
    }

    /**
     * 显示特殊优惠对话框，只显示一次
     * @param url 特殊优惠的URL
     */
    private void showSpecialOfferDialogOnce(String url) {
        if (getActivity() == null) return;

        SharedPreferences prefs = requireContext().getSharedPreferences("pay_4g_special_offer", Context.MODE_PRIVATE);
        boolean hasShow = prefs.getBoolean("hasShow", false);

        if (!hasShow) {
            // 显示特殊优惠对话框
            CommonWebDialog dialog = CommonWebDialog.newInstance(url);
            dialog.show(getChildFragmentManager(), "CommonWebDialog");

            // 标记为已显示
            prefs.edit().putBoolean("hasShow", true).apply();
        }
    }

    /**
     * Switches between the product area and the empty-service tip on the UI thread. Only the 4G
     * flag is read, and the fragment must still be attached.
     */
    public void showEmptyServiceTips(boolean is4GServiceNone, boolean isCloudServiceNone) {
        this.getActivity().runOnUiThread(() -> {
            if (is4GServiceNone) {
                binding.productContent.setVisibility(View.GONE);
                binding.tvEmptyServiceTips.setVisibility(View.VISIBLE);
            } else {
                binding.productContent.setVisibility(View.VISIBLE);
                binding.tvEmptyServiceTips.setVisibility(View.GONE);
            }
        });
    }

}
