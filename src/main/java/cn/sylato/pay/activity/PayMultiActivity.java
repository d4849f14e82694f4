/*
 * Runs the 4G data-plan purchase screen: it lists the user's cellular devices grouped by plan,
 * lets the user tick which ones to buy for, and sends them to a web, Alipay or WeChat payment.
 * Plan, device and subscription data arrive through the PayConfig singleton filled by start4GV3,
 * and initData reads it into the view model before any rows are built. Each row's checkbox adds or
 * removes a UbiaApiType_CardFlowOrderDevice in viewModel.choose4GListV3 and a coupon pairing in
 * viewModel.couponList. Every change then calls check4GTotalPrice, whose server answer comes back
 * through mGetFirstChargeData to fill the total and the detail overlay. Payment outcomes return as
 * RxBus integer events or through onActivityResult for web payment, and PayConfig is cleared once
 * the activity is finishing.
 */
package cn.sylato.pay.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.sylato.base.BaseCommActivity;
import cn.sylato.bean.DeviceListJsonV2Bean;
import cn.sylato.bean.ZjInfoBean;
import cn.sylato.manager.UsableCouponCache;
import cn.sylato.mv.data.busevent.ConstantsEvent;
import cn.sylato.mv.utils.UbiaAppUtils;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.pay.BR;
import cn.sylato.pay.R;
import cn.sylato.pay.adapter.CouponBoundDeviceAdapter;
import cn.sylato.pay.data.PayConfig;
import cn.sylato.pay.data.PayCouponChangeEvent;
import cn.sylato.pay.data.PayRestoreSinglePurchaseEvent;
import cn.sylato.pay.data.PaySubscriptionOrderFailureEvent;
import cn.sylato.pay.utils.PayDataPackageInfoFlow;
import cn.sylato.pay.utils.PaySinglePurchaseDetailViews;
import cn.sylato.pay.utils.PayTrackUtil;
import cn.sylato.pay.utils.PayUtilsV2;
import cn.sylato.pay.utils.WxModule;
import cn.sylato.pay.viewmodel.PayMultiViewModel;
import cn.sylato.ubox.databinding.PayMultiActivityMvBinding;
import cn.sylato.util.DateUtil;
import cn.sylato.util.ResourceUtil;
import cn.sylato.util.StringUtils;
import cn.sylato.util.UbiaUtil;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alipay.sdk.app.PayTask;
import com.cysatec.Device;
import com.cysatec.manager.DeviceManagerment;
import com.cysatec.widget.DialogUtil;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LanguageUtils;
import com.blankj.utilcode.util.LogUtils;
import com.google.gson.Gson;
import com.http.ServerApiClient;
import com.service.pay.alipay.AliPay;
import com.service.pay.alipay.util.PayResult;
import com.service.pay.weixin.gsonbean.WeixinOrder;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.sylato.serverapi.type.UbiaApiType_CancelOrderRequest;
import com.sylato.serverapi.type.UbiaApiType_CardAggregatedPackageItem;
import com.sylato.serverapi.type.UbiaApiType_CardAggregatedPackageItemV3;
import com.sylato.serverapi.type.UbiaApiType_CardFlowOrderDevice;
import com.sylato.serverapi.type.UbiaApiType_CardPackageDetailItem;
import com.sylato.serverapi.type.UbiaApiType_CardPackageServicesV3ReplyData;
import com.sylato.serverapi.type.UbiaApiType_CardService;
import com.sylato.serverapi.type.UbiaApiType_CardServicesReplyData;
import com.sylato.serverapi.type.UbiaApiType_CardSubscriptionChannelProduct;
import com.sylato.serverapi.type.UbiaApiType_CardSuitItemV3;
import com.sylato.serverapi.type.UbiaApiType_DeviceServicesReplyData;
import com.sylato.serverapi.type.UbiaApiType_EsimService;
import com.sylato.serverapi.type.UbiaApiType_GetFirstChargeReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetOrderSubscriptionReplyData;
import com.sylato.serverapi.type.UbiaApiType_IccidInfoItem;
import com.sylato.serverapi.type.UbiaApiType_IccidInfoItemV3;
import com.sylato.serverapi.type.UbiaApiType_MatchedPackagePriceDetailItemV3;
import com.sylato.serverapi.type.UbiaApiType_NotifyOrderPayResultReq;
import com.sylato.serverapi.type.UbiaApiType_OrderCouponSelection;
import com.sylato.serverapi.type.UbiaApiType_OrderSubscription;
import com.sylato.serverapi.type.UbiaApiType_OrderSubscriptionDetail;
import com.sylato.serverapi.type.UbiaApiType_ProductPurchasableReplyData;
import com.sylato.serverapi.type.UbiaApiType_ProductV3;
import com.sylato.serverapi.type.UbiaApiType_RouterSubDevicePriceDetail;
import com.sylato.serverapi.type.UbiaApiType_UserCouponInfo;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Implements IWXAPIEventHandler so WxModule.initWxAPI can be given this activity; the pay type
 * constants below are the int codes carried in the "type" extra.
 */
public class PayMultiActivity extends BaseCommActivity<PayMultiActivityMvBinding, PayMultiViewModel> implements IWXAPIEventHandler  {
    /**
     * Even codes are single purchases and odd codes are subscriptions; initData loads card data
     * and builds device rows only for the 4G pair, 4 and 5.
     */
    public static final int PayTypeCloudNonSubscription = 0;// 云套餐非订阅
    public static final int PayTypeCloudSubscription = 1;
    public static final int PayTypeBirdNonSubscription = 2;// 鸟类非订阅
    public static final int PayTypeBirdSubscription = 3;// 鸟类订阅
    public static final int PayType4GNonSubscription = 4;// 4G流量单次购买
    public static final int PayType4GSubscription = 5;// 4G流量包订阅购买
    public static final int PayTypeAnimalNonSubscription = 6; // 动物类非订阅
    public static final int PayTypeAnimalSubscription = 7; // 动物类订阅
    /**
     * The hex identity hash in the tag tells apart log lines from two instances of this screen
     * open at the same time.
     */
    private final String TAG = "PayMultiAct@"+Integer.toHexString(hashCode());
    /**
     * Built once in initProtocolText and appended in order to the agreement text view.
     */
    private SpannableString spanStringHead, spanStringPrivate, spanStringService,
            spanStringAnd,spanStringRenewal;
    /**
     * Holds the payment-method sheet from showPay4GDialog so pay-result events and onDestroy can
     * dismiss it.
     */
    private Dialog bottomSheetDialog; //购买流量数据弹框
    /**
     * True only while clearCancelableDeviceSelection unticks boxes, so each box's listener skips
     * its own price request and one request is made at the end.
     */
    private boolean clearingDeviceSelection;
    /**
     * Kept so showMostSixDialog can dismiss an earlier tip before it shows another.
     */
    Dialog tapsDialog;

    /**
     * A device counts as a new purchase if any suit in either the subscription suits or the
     * single-purchase suits flags it; with no plan data both lookups get null and the answer is
     * false. This flag overrides the subscribed checks in isDeviceSubscrice,
     * canPurchaseSubscribeProduct and processDeviceItemRendering.
     */
    private boolean isNewPurchaseDevice(String deviceId) {
        return isNewPurchaseDevice(deviceId, viewModel.data4GPlanV3 == null ? null : viewModel.data4GPlanV3.card_subscription_suits)
                || isNewPurchaseDevice(deviceId, viewModel.data4GPlanV3 == null ? null : viewModel.data4GPlanV3.card_sgl_purchase_suits);
    }

    /**
     * The plan item and services data are turned into JSON strings with GsonUtils so they can
     * travel as string extras; callers that leave out "days" get 7 from initData.
     */
    public static void start(Activity context, int type, String deviceName,String uid,String iccid,int days,
                             UbiaApiType_CardAggregatedPackageItem datas,
                             UbiaApiType_DeviceServicesReplyData.Data sdata) {
        Intent intent = new Intent(context, PayMultiActivity.class);
        String newdata = GsonUtils.toJson(datas);
        String servicesData = GsonUtils.toJson(sdata);
        intent.putExtra("newdata", newdata);
        intent.putExtra("sdata", servicesData);
        intent.putExtra("type", type);
        intent.putExtra("uid", uid);
        intent.putExtra("iccid", iccid);
        intent.putExtra("name", deviceName);
        intent.putExtra("days", days);
        context.startActivity(intent);
    }

    /**
     * Scans every iccid entry of every suit and stops at the first one for this device whose
     * is_new_purchase is Boolean TRUE; a null flag counts as false, and an empty id or null suit
     * list returns false at once.
     */
    private boolean isNewPurchaseDevice(String deviceId, List<UbiaApiType_CardSuitItemV3> suits) {
        if (TextUtils.isEmpty(deviceId) || suits == null) {
            return false;
        }
        for (UbiaApiType_CardSuitItemV3 suit : suits) {
            if (suit == null || suit.iccid_infos == null) {
                continue;
            }
            for (UbiaApiType_IccidInfoItemV3 iccidInfo : suit.iccid_infos) {
                if (iccidInfo != null && TextUtils.equals(deviceId, iccidInfo.device_id)
                        && Boolean.TRUE.equals(iccidInfo.is_new_purchase)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same as the other start overload, but the product is put under "data" and the
     * purchasable-product data is added as JSON under "basedataprop".
     */
    public static void start(Activity context, int type, String deviceName,String uid,String iccid,int days,
                             UbiaApiType_ProductV3 datas,
                             UbiaApiType_DeviceServicesReplyData.Data sdata,
                             UbiaApiType_ProductPurchasableReplyData.Data basedataprop) {
        Intent intent = new Intent(context, PayMultiActivity.class);
        String newdata = GsonUtils.toJson(datas);
        String servicesData = GsonUtils.toJson(sdata);
        intent.putExtra("data", newdata);
        intent.putExtra("sdata", servicesData);
        intent.putExtra("basedataprop", GsonUtils.toJson(basedataprop));
        intent.putExtra("type", type);
        intent.putExtra("uid", uid);
        intent.putExtra("iccid", iccid);
        intent.putExtra("name", deviceName);
        intent.putExtra("days", days);
        context.startActivity(intent);
    }

    /**
     * 4G 流量包购买入口，套餐与设备数据通过 PayConfig 传递
     */
    public static void start4GV3(Activity context, int type, String deviceName, String uid, String iccid, boolean noadd,
                                 UbiaApiType_CardAggregatedPackageItemV3 packageItemV3,
                                 List<UbiaApiType_CardSuitItemV3> cardSuitItemV3s,
                                 UbiaApiType_CardServicesReplyData.Data cardServices,
                                 UbiaApiType_CardPackageServicesV3ReplyData.Data data4GPlanV3,
                                 UbiaApiType_GetOrderSubscriptionReplyData.Data orderSubscription) {
        // The plan objects go through the PayConfig singleton rather than intent extras, so they
        // must be set before startActivity and are read back in initData; onDestroy clears them
        // once this screen finishes. No "days" extra is put here, so initData falls back to 7.
        Intent intent = new Intent(context, PayMultiActivity.class);
        PayConfig.get().setPackageItemV3(packageItemV3);
        PayConfig.get().setCardSuitItemV3s(cardSuitItemV3s);
        PayConfig.get().setCardServices(cardServices);
        PayConfig.get().setData4GPlanV3(data4GPlanV3);
        PayConfig.get().setOrderSubscription(orderSubscription);
        intent.putExtra("type", type);
        intent.putExtra("uid", uid);
        intent.putExtra("iccid", iccid);
        intent.putExtra("name", deviceName);
        intent.putExtra("noadd", noadd);
        context.startActivity(intent);
    }

    private double unitAmount = 0;
    private double totalAmount = 0;

    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.pay_activity_multi;
    }

    @Override
    public int initVariableId() {
        return BR.viewModel;
    }
    private boolean mHasFreeTrialAtLeastOne = false;
    private String currency;
    /**
     * Order matters here: the type, ids and PayConfig data must be on the view model before
     * initDeviceView, because the row filters read cardServices4G, data4GPlanV3 and
     * orderSubscription.
     */
    @Override
    public void initData() {
        super.initData();

        binding.deTi.title.setText(R.string.pay_4G_data);
        binding.deTi.getRoot().setBackgroundColor(Color.TRANSPARENT);
        binding.deTi.title.setTextColor(getColor(R.color.black_cc));
        binding.deTi.back.setBackgroundTintList(ColorStateList.valueOf(getColor(R.color.black_cc)));
        // A missing "type" extra falls back to the cloud single-purchase code, which skips the 4G
        // block below and leaves the device list empty.
        viewModel.type = (getIntent().getIntExtra("type", PayTypeCloudNonSubscription));
        viewModel.uid = getIntent().getStringExtra("uid");
        viewModel.iccid = getIntent().getStringExtra("iccid");
        viewModel.name = getIntent().getStringExtra("name");
        viewModel.days = getIntent().getIntExtra("days", 7);
        // The order-subscription data is read for every type; processOrphanedSubscriptions uses it
        // to add rows for subscribed devices that the suits don't list.
        viewModel.orderSubscription =  PayConfig.get().getOrderSubscription();
        LogUtils.dTag(TAG, "PayMuti initData .uid=" + viewModel.uid + " .iccid=" + viewModel.iccid+",name="+viewModel.name+",days="+viewModel.days);
        mHasFreeTrialAtLeastOne = false;

        // Only the two 4G types fill card services, plan data and suits; the title takes the
        // package name only when a package was passed.
        if (viewModel.type == PayType4GNonSubscription || viewModel.type == PayType4GSubscription) {
            viewModel.cardServices4G = PayConfig.get().getCardServices();
            viewModel.data4GPlanV3 = PayConfig.get().getData4GPlanV3();
            if (PayConfig.get().getPackageItemV3() != null) {
                viewModel.packageItemV3 = PayConfig.get().getPackageItemV3();
                binding.tvTitle.setText(viewModel.packageItemV3.card_package_name);
            }
            if (PayConfig.get().getCardSuitItemV3s() != null) {
                viewModel.cardSuitItemV3s = PayConfig.get().getCardSuitItemV3s();
            }
            // "noadd" is read before the rows are built so the view model has it when prices are
            // requested.
            viewModel.noadd = (getIntent().getBooleanExtra("noadd", false));
            // Builds every group's rows; rows that are preselected add themselves to
            // choose4GListV3, and the first price request fires at the end of this call.
            initDeviceView();
            if (viewModel.type == PayType4GSubscription) {
                binding.tvBrief.setText(getString(R.string.pay_subscription));
            }else{
                binding.tvBrief.setText(getString(R.string.pay_single));
            }

        }

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayMultiActivity.this.finish();
            }
        });
        // The question icon explains that prices may differ because of exchange rates;
        // initQuestionVisible decides whether it shows.
        findViewById(R.id.iv_question).setOnClickListener(v ->
                DialogUtil.getInstance().showCommTipDialog(this,
                        getString(R.string.pay_due_to_differences_in_exchange_rates), getString(R.string.comm_ok), null));
        viewModel.showDeviceLists.clear();
        binding.emptyTipTv.setVisibility(View.GONE);
        initProtocolText();
        initQuestionVisible();
        // Success or failure codes posted by the payment paths close the payment sheet and show a
        // toast; on success a sticky refresh event is also posted for other screens.
        addSubscribe(RxBus.getDefault().toObservable(Integer.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> {
                    LogUtils.iTag(TAG, "PAY_RESULT_SUCCESS " + integer);
                    if (ConstantsEvent.PAY_RESULT_SUCCESS == integer) {
                        if (bottomSheetDialog != null) {
                            bottomSheetDialog.dismiss();
                        }
                        showToast(R.string.my_cloud_pay_success, 2);
                        RxBus.getDefault().postSticky(ConstantsEvent.LIVECLOUDLIST_REFRESH_EVENT_PAY_SUCCESS);

                    } else if (ConstantsEvent.PAY_RESULT_FAILED == integer) {
                        showToast(R.string.my_cloud_pay_fail);
                        if (bottomSheetDialog != null) {
                            bottomSheetDialog.dismiss();
                        }
                    }

                }));


        // The upgrade tip stays hidden until a first-charge result names an existing
        // auto-subscription.
        binding.tvFirstChargeTipsMid.setVisibility(View.GONE);
        // Subscription types label the total as the first charge, since later cycles renew; single
        // purchases show a plain total.
        if (viewModel.type == PayTypeCloudSubscription || viewModel.type == PayTypeBirdSubscription || viewModel.type == PayType4GSubscription || viewModel.type == PayTypeAnimalSubscription) {
            binding.tvTotalTitle.setText(getString(R.string.pay_first_charge) +":");
        } else {
            binding.tvTotalTitle.setText(getString(R.string.pay_total));
        }
    }


    /**
     * Acts only on the web-payment result with the failed status, and only when webPayId is set,
     * which showPay4GDialog does just for subscription orders. The failed devices are taken off
     * the subscription-only set and a single-purchase restore event is posted. The user then
     * chooses between dropping the order and switching to single purchase.
     */
    @SuppressLint("CheckResult")
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ConstantsEvent.REQUEST_CODE_PAY_WEB && resultCode == RESULT_OK && data != null) {
            int status = data.getIntExtra("pay_status", -1);
            if (status == ConstantsEvent.LIVECLOUDLIST_REFRESH_EVENT_PAY_FAILED) {
                if (!webPayId.isBlank()) {
                    // Copied because webPayId is reset to "" below before either dialog button can
                    // be pressed, and both button handlers still need the order id.
                    String tempPayId = webPayId;
                    // The device ids of the last order are removed from PayConfig's
                    // subscription-only set so those devices are no longer hidden from
                    // single-purchase lists.
                    List<String> failedUids = PayUtilsV2.INSTANCE.getLastOrderUids();
                    PayConfig.get().removeSubscriptionOnlyDeviceIds(failedUids);
                    RxBus.getDefault().postSticky(new PayRestoreSinglePurchaseEvent(false, failedUids));
                    DialogUtil.getInstance().showCommTipDialog(PayMultiActivity.this, null, getString(R.string.cloud_subscription_payment_failed),
                            getString(R.string.comm_cancel), getString(R.string.comm_ok),
                            view -> {
                                PayTrackUtil.INSTANCE.trackPayActionClickSwitchSinglePaymentCancel(tempPayId);

                            }, view -> {

                                // The currency falls back to "" when no package is loaded, but the
                                // days line that follows still reads packageItemV3.
                                String globalCurrency = (viewModel.packageItemV3 != null)? viewModel.packageItemV3.card_package_detail.currency: "";
                                PayTrackUtil.INSTANCE.trackPayActionClickSwitchSinglePaymentConfirm(tempPayId);
                                // A month count of -1 means the package is counted in days;
                                // otherwise each month counts as 30 days. For example, 3 months
                                // gives 90 and a 45-day package gives 45.
                                long remainingDays = (viewModel.packageItemV3.card_package_months == -1)? viewModel.packageItemV3.card_package_days : viewModel.packageItemV3.card_package_months * 30;
                                RxBus.getDefault().postSticky(new PaySubscriptionOrderFailureEvent(false, (int) remainingDays, globalCurrency));

                                // The unpaid subscription order is cancelled on the server; its
                                // outcome is only tracked, not shown to the user.
                                UbiaApiType_CancelOrderRequest cancelOrderRequest = new UbiaApiType_CancelOrderRequest();
                                cancelOrderRequest.order_id = tempPayId;
                                // The request runs on the io scheduler and reports on the main
                                // thread; finish below does not wait for it.
                                ServerApiClient.getApiService().callCancelOrder(cancelOrderRequest)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(
                                                response -> {
                                                    if (response.getCode() == 0) {
                                                        //onSuccess
                                                        PayTrackUtil.INSTANCE.trackPayStepCancelUnpaidOrder("success", tempPayId, null, null);
                                                    } else {
                                                        //onFail
                                                        PayTrackUtil.INSTANCE.trackPayStepCancelUnpaidOrder("fail", tempPayId, response.getCode(), response.getMessage());
                                                    }
                                                },
                                                throwable -> {
                                                    PayTrackUtil.INSTANCE.trackPayStepCancelUnpaidOrder("fail", tempPayId, null, throwable.getMessage());
                                                }
                                        );

                                finish();
                            });
                    // Cleared so a later web result without a new subscription order does not
                    // repeat this flow.
                    webPayId = "";
                }
            }
        }
    }

    /**
     * Order id of the subscription web payment in progress, or "" when there is none or the
     * payment is a single purchase.
     */
    private String webPayId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // WxModule gets this activity once at creation so WeChat payment requests can be sent from
        // gotoWxPay.
        super.onCreate(savedInstanceState);
        WxModule.getInstance().initWxAPI(this);

        // The detail button toggles the product-detail overlay; tapping the dark backdrop only
        // hides it.
        binding.payDetail.setOnClickListener(v -> {
            if ( binding.overlayProductDetailContainer.getVisibility() ==  View.VISIBLE) {
                binding.overlayProductDetailContainer.setVisibility(View.GONE);
            } else {
                binding.overlayProductDetailContainer.setVisibility(View.VISIBLE);
            }
        });
        binding.overlayBlackBg.setOnClickListener(v -> binding.overlayProductDetailContainer.setVisibility(View.GONE));
        // Deleting in the overlay also unticks every row the user is able to untick, which ends in
        // one price request.
        binding.deleteDetail.setOnClickListener(v -> {
            binding.overlayProductDetailContainer.setVisibility(View.GONE);
            clearCancelableDeviceSelection();
        });
        // The coupon dialog opens only when at least one usable coupon exists for the devices now
        // selected; otherwise the tap does nothing.
        binding.productCouponContainer.setOnClickListener(v -> {
            List<UbiaApiType_UserCouponInfo> usableUserCoupons = viewModel.getCurrentChooseDeviceUsableCoupon();

            if (!usableUserCoupons.isEmpty()) {
                showCouponDialog();
            }
        });

    }

    /**
     * Part of IWXAPIEventHandler; no WeChat request is handled here.
     */
    @Override
    public void onReq(BaseReq baseReq) {

    }

    /**
     * Part of IWXAPIEventHandler; WeChat payment outcomes are not read here.
     */
    @Override
    public void onResp(BaseResp baseResp) {

    }

    /**
     * The payment sheet is dismissed before super so its window is not left attached to a
     * destroyed activity. PayConfig is cleared only when the activity is really finishing, so a
     * recreation keeps the plan data.
     */
    @Override
    public void onDestroy() {
        if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
            bottomSheetDialog.dismiss();
        }
        super.onDestroy();
        if(isFinishing()){
            PayConfig.get().clear();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Each time the screen comes back to the front, coupon pairings are checked again against
        // UsableCouponCache and the price is requested again.
        refreshSelectedDevicesCoupons();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Static entry points used by the RxBus and LiveData callbacks to reach these private methods
     * on a given instance.
     */
    public static void refreshCouponsOf(PayMultiActivity activity) {
        activity.refreshSelectedDevicesCoupons();
    }

    public static void showCountryTipDialogOf(PayMultiActivity activity) {
        activity.showCountryTipDialog();
    }

    public static void showPay4GDialogOf(PayMultiActivity activity) {
        activity.showPay4GDialog();
    }

    public static String getTag2(PayMultiActivity activity) {
        return activity.TAG;
    }

    /**
     * Holder used by addGroupView to sort one group's rows by price before rendering; amount is
     * the parsed price and isLowestPrice marks the cheapest level.
     */
    public static class DeviceItem {
        public Device device;
        public UbiaApiType_IccidInfoItemV3 iccidInfo;
        public UbiaApiType_MatchedPackagePriceDetailItemV3 priceDetail;
        public UbiaApiType_CardAggregatedPackageItemV3 aggregatedPackage;
        public double amount;
        public boolean isLowestPrice;
    }

    /**
     * 按套餐分组初始化设备列表
     */
    private void initDeviceView() {
        // 清空旧视图
        binding.llContent.removeAllViews();
        // 获取数据
        List<UbiaApiType_CardSuitItemV3> suitItemList = viewModel.getMatchCardSuitItems();
        // Groups suits by card_group_name in first-seen order, since a LinkedHashMap keeps
        // insertion order; suits with no group name share the "default_group" key. For example,
        // suits named A, B, A, null give the groups A (two suits), B and default. With no suits
        // the list is left empty and no price request is made.
        if (suitItemList == null || suitItemList.isEmpty()) {
            return;
        }
        Map<String, List<UbiaApiType_CardSuitItemV3>> suitGroups = new LinkedHashMap<>();
        for (UbiaApiType_CardSuitItemV3 suitItem : suitItemList) {
            String groupName = (suitItem.card_group_name != null) ? suitItem.card_group_name : "default_group";
            if (!suitGroups.containsKey(groupName)) {
                suitGroups.put(groupName, new ArrayList<>());
            }
            suitGroups.get(groupName).add(suitItem);
        }
        for (Map.Entry<String, List<UbiaApiType_CardSuitItemV3>> entry : suitGroups.entrySet()) {
            addGroupView(entry.getValue());
        }
        // One price request after all groups are built covers every row that ticked itself while
        // rendering.
        check4GTotalPrice();
    }

    /**
     * 根据套餐分组渲染 UI
     * @param suitItems 属于同一个组的套餐列表
     */
    private void addGroupView(List<UbiaApiType_CardSuitItemV3> suitItems) {
        // 基础合法性检查
        if (suitItems == null || suitItems.isEmpty()) {
            return;
        }
        // 获取分组元数据
        UbiaApiType_CardSuitItemV3 representativeSuit = suitItems.get(0);
        // 初始化容器 UI
        LinearLayout groupLayout = new LinearLayout(this);
        // Each group is a white vertical container whose first child is the group title, so a
        // count above one later means at least one device row was added.
        groupLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = (int) getResources().getDimension(R.dimen.dp_25);
        groupLayout.setLayoutParams(layoutParams);
        groupLayout.setBackgroundResource(R.color.white);
        // 初始化组名标题
        TextView groupNameView = new TextView(this);
        LinearLayout.LayoutParams groupNameViewLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        groupNameViewLayoutParams.setMarginStart((int) getResources().getDimension(R.dimen.dp_32));
        groupNameViewLayoutParams.topMargin = (int) getResources().getDimension(R.dimen.dp_15);
        groupNameView.setLayoutParams(groupNameViewLayoutParams);
        groupNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimensionPixelSize(R.dimen.sp_28));
        groupNameView.setTextColor(getResources().getColor(R.color.black_cc));
        if (representativeSuit.card_group_name != null) {
            groupNameView.setText(representativeSuit.card_group_name);
        }
        groupLayout.addView(groupNameView);
        // 计算并识别出当前组合价格的最高， 最低
        long maxLevelRatio = -1;
        // Finds the spread of level_ratio values across the group, using only each suit's first
        // package and leaving out special-match prices and, for single purchase, subscription-only
        // devices. For example, ratios 100, 80 and 80 give max 100 and min 80, so both 80 rows get
        // the lowest-price mark; if all are 100 nothing is marked.
        long minLevelRatio = Long.MAX_VALUE;
        for (UbiaApiType_CardSuitItemV3 suitItem : suitItems) {
            UbiaApiType_CardAggregatedPackageItemV3 pkg = (suitItem.card_aggregated_packages == null || suitItem.card_aggregated_packages.isEmpty()) ? null : suitItem.card_aggregated_packages.get(0);
            if (pkg == null || suitItem.iccid_infos == null) continue;
            String targetPackageId = pkg.card_package_detail.standard_package_id;
            for (UbiaApiType_IccidInfoItemV3 info : suitItem.iccid_infos) {
                if (viewModel.type == PayType4GNonSubscription && PayConfig.get().isSubscriptionOnlyDevice(info.device_id)) {
                    continue;
                }
                if (info.matched_package_price_details != null) {
                    for (UbiaApiType_MatchedPackagePriceDetailItemV3 detail : info.matched_package_price_details) {
                        if (detail != null && TextUtils.equals(detail.standard_package_id, targetPackageId) && !detail.is_special_match_price) {
                            if (detail.level_ratio > maxLevelRatio) {
                                maxLevelRatio = detail.level_ratio;
                            }
                            if (detail.level_ratio < minLevelRatio) {
                                minLevelRatio = detail.level_ratio;
                            }
                        }
                    }
                }
            }
        }
        // 只有当最大值确实大于最小值，且至少找到过一个有效 Ratio (maxLevelRatio != -1) 时，才算有梯度差
        boolean hasPriceSpread = (maxLevelRatio > minLevelRatio) && (maxLevelRatio != -1);
        // 构建待排序的展示项列表
        List<DeviceItem> sortedItems = new ArrayList<>();
        // Builds one item per device in each suit; devices that DeviceManagerment doesn't know, or
        // that have no deviceInfo, are left out.
        for (UbiaApiType_CardSuitItemV3 suitItem : suitItems) {
            UbiaApiType_CardAggregatedPackageItemV3 aggregatedPackageItem = (suitItem.card_aggregated_packages == null || suitItem.card_aggregated_packages.isEmpty()) ? null : suitItem.card_aggregated_packages.get(0);
            if (suitItem.iccid_infos == null || aggregatedPackageItem == null) continue;
            for (UbiaApiType_IccidInfoItemV3 iccidInfoItemV3 : suitItem.iccid_infos) {
                if (viewModel.type == PayType4GNonSubscription && PayConfig.get().isSubscriptionOnlyDevice(iccidInfoItemV3.device_id)) {
                    continue;
                }
                Device device = DeviceManagerment.getDevice(iccidInfoItemV3.device_id);
                if (device == null || device.deviceInfo == null) {
                    continue;
                }
                UbiaApiType_MatchedPackagePriceDetailItemV3 priceDetailItem = null;
                // Unlike the spread scan above, the first detail matching the package id is taken
                // even when it is a special-match price.
                if (iccidInfoItemV3.matched_package_price_details != null) {
                    for (UbiaApiType_MatchedPackagePriceDetailItemV3 detail : iccidInfoItemV3.matched_package_price_details) {
                        if (detail != null && TextUtils.equals(detail.standard_package_id, aggregatedPackageItem.card_package_detail.standard_package_id)) {
                            priceDetailItem = detail;
                            break;
                        }
                    }
                }
                DeviceItem deviceItem = new DeviceItem();
                deviceItem.device = device;
                deviceItem.iccidInfo = iccidInfoItemV3;
                deviceItem.priceDetail = priceDetailItem;
                deviceItem.aggregatedPackage = aggregatedPackageItem;
                // A row is marked cheapest only if the group has a real spread and its own matched
                // ratio equals the minimum; rows with no matched detail are never marked.
                deviceItem.isLowestPrice = hasPriceSpread && (priceDetailItem != null && priceDetailItem.level_ratio == minLevelRatio);
                // The row price comes from the device's matched detail, falling back to the
                // package price; values that are empty or won't parse count as 0.
                if (priceDetailItem != null) {
                    deviceItem.amount = parseDoubleSafe(priceDetailItem.amount);
                } else {
                    deviceItem.amount = aggregatedPackageItem.card_package_detail != null ? parseDoubleSafe(aggregatedPackageItem.card_package_detail.amount) : 0;
                }
                sortedItems.add(deviceItem);
            }
        }
        // 当前设备优先，其余依据价格从低到高排序
        Collections.sort(sortedItems, new Comparator<DeviceItem>() {
            @Override
            public int compare(DeviceItem a, DeviceItem b) {
                // The device this screen was opened for sorts first, and the rest go by ascending
                // amount. Collections.sort is stable, so equal prices keep the server's order; for
                // example, prices 30, 10 and current 50 sort as 50, 10, 30.
                boolean aIsCurrent = TextUtils.isEmpty(viewModel.uid) ? false : viewModel.uid.equals(a.iccidInfo.device_id);
                boolean bIsCurrent = TextUtils.isEmpty(viewModel.uid) ? false : viewModel.uid.equals(b.iccidInfo.device_id);
                if (aIsCurrent && !bIsCurrent) {
                    return -1;
                }
                if (!aIsCurrent && bIsCurrent) {
                    return 1;
                }
                return Double.compare(a.amount, b.amount);
            }
        });
        // 最终渲染
        for (DeviceItem item : sortedItems) {
            // Rendering may still drop a row, for example a device that cannot take a
            // subscription, so the group can end up with fewer rows than items.
            processDeviceItemRendering(groupLayout, item.device, item.iccidInfo, item.priceDetail, item.aggregatedPackage, item.isLowestPrice);
        }
        // 处理因其他原因已订阅但未出现在渲染列表中
        processOrphanedSubscriptions(groupLayout, suitItems);
        // 填装到主内容框
        if (groupLayout.getChildCount() > 1) {
            binding.llContent.addView(groupLayout);
        }
    }

    /**
     * 为中继设备的列表项渲染子设备列表、“X台相机已激活”及下拉箭头
     */
    private void bindRelayChildDevices(View itemView, Device relayDevice, UbiaApiType_MatchedPackagePriceDetailItemV3 priceDetail) {
        // The relay's child list lives on the BoxDeviceList entry with the same uid, which may be
        // a different Device object from the one passed in; with no such entry or no children the
        // row stays a plain device row.
        List<Device> allDevices = DeviceManagerment.BoxDeviceList;
        Device matchedWrapper = null;
        if (allDevices != null) {
            for (Device boxDevice : allDevices) {
                if (boxDevice != null && TextUtils.equals(boxDevice.getUid(), relayDevice.getUid())) {
                    matchedWrapper = boxDevice;
                    break;
                }
            }
        }
        if (matchedWrapper == null) return;
        ZjInfoBean zjInfo = matchedWrapper.zjInfo;
        if (zjInfo == null || zjInfo.getChild_devices() == null || zjInfo.getChild_devices().isEmpty()) return;
        // Children whose id is in the allowed-upload set are treated as already activated: they
        // are indented, hidden behind the toggle and carry no price.
        Set<String> allowedSet = (zjInfo.getAllowed_upload_device_ids() == null)
                ? Collections.emptySet()
                : new HashSet<>(zjInfo.getAllowed_upload_device_ids());
        // 已添加的设备子项
        Set<String> seenChildUids = new HashSet<>();
        // 子项收纳箱
        List<View> collapsibleRows = new ArrayList<>();
        // Child ids are de-duplicated and blank ids skipped; a name comes from the child's
        // nickname, or its uid when the device or nickname is missing.
        LinearLayout childContainer = itemView.findViewById(R.id.relay_child_list);
        for (DeviceListJsonV2Bean.DataBean.ZjChildDevices child : zjInfo.getChild_devices()) {
            if (child == null || TextUtils.isEmpty(child.device_uid)) continue;
            if (!seenChildUids.add(child.device_uid)) continue; // 去重处理
            Device childDevice = DeviceManagerment.getDevice(child.device_uid);
            String childName = (childDevice != null && childDevice.deviceInfo != null && !TextUtils.isEmpty(childDevice.deviceInfo.nickName))
                    ? childDevice.deviceInfo.nickName
                    : child.device_uid;
            TextView nameView = new TextView(this);
            nameView.setText(childName);
            nameView.setSingleLine(true);
            nameView.setEllipsize(TextUtils.TruncateAt.END);
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimensionPixelSize(R.dimen.sp_20));
            nameView.setTextColor(getColor(R.color.black_66));
            boolean isAllowed = allowedSet.contains(child.device_uid);
            nameView.setPaddingRelative(isAllowed ? ResourceUtil.getDimensionPixelSize(R.dimen.dp_10) : 0, 0, 0, 0);
            LinearLayout childRow = new LinearLayout(this);
            childRow.setOrientation(LinearLayout.HORIZONTAL);
            childRow.setGravity(Gravity.CENTER_VERTICAL);
            childRow.addView(nameView, new LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    1f
            ));
            String childAmountStr = null;
            // Only children not yet activated look up their own price in sub_device_price_details;
            // a match is shown after the name with the detail's currency.
            if (!isAllowed && priceDetail != null && priceDetail.sub_device_price_details != null) {
                for (UbiaApiType_RouterSubDevicePriceDetail routerDetail : priceDetail.sub_device_price_details) {
                    if (routerDetail != null && TextUtils.equals(child.device_uid, routerDetail.device_id)) {
                        childAmountStr = routerDetail.amount;
                        break;
                    }
                }
            }
            if (!TextUtils.isEmpty(childAmountStr)) {
                TextView amountView = new TextView(this);
                String unit = TextUtils.isEmpty(priceDetail.currency) ? "" : " " + priceDetail.currency;
                amountView.setText(childAmountStr + unit);
                amountView.setSingleLine(true);
                amountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimensionPixelSize(R.dimen.sp_20));
                amountView.setTextColor(getColor(R.color.blue_00c2f3));
                LinearLayout.LayoutParams amountParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                amountParams.setMarginStart(ResourceUtil.getDimensionPixelSize(R.dimen.dp_10));
                childRow.addView(amountView, amountParams);
            }
            // Activated rows are inserted at the current activated count, so they stay at the top
            // in their original order while the others go to the end. For children A (allowed), B,
            // C (allowed) the order becomes A, C, B.
            int insertIdx = isAllowed ? collapsibleRows.size() : childContainer.getChildCount();
            childContainer.addView(childRow, insertIdx, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ));
            if (isAllowed) {
                childRow.setVisibility(View.GONE);
                collapsibleRows.add(childRow);
            }
        }
        // With no usable child ids the relay section stays as the layout sets it and the
        // right-side views keep their normal alignment.
        if (seenChildUids.isEmpty()) return;
        View sectionView = itemView.findViewById(R.id.relay_child_section);
        sectionView.setVisibility(View.VISIBLE);
        TextView activatedCountTv = itemView.findViewById(R.id.relay_activated_count);
        // The count shown is the number of activated children; the last place the count appears in
        // the localized text is coloured, and nothing is coloured if it is not found.
        String countStr = String.valueOf(collapsibleRows.size());
        String localizedText = getString(R.string.main_activated_cameras, countStr);
        SpannableString ss = new SpannableString(localizedText);
        int numStart = localizedText.lastIndexOf(countStr);
        if (numStart >= 0) {
            ss.setSpan(
                    new ForegroundColorSpan(getColor(R.color.blue_00c2f3)),
                    numStart,
                    numStart + countStr.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            );
        }
        activatedCountTv.setText(ss);
        ImageView arrowView = itemView.findViewById(R.id.relay_child_arrow);
        View toggleView = itemView.findViewById(R.id.relay_child_toggle);
        // Toggle and arrow are hidden when no child is activated, since there is nothing to
        // expand.
        toggleView.setVisibility(collapsibleRows.isEmpty() ? View.GONE : View.VISIBLE);
        arrowView.setVisibility(collapsibleRows.isEmpty() ? View.GONE : View.VISIBLE);
        toggleView.setOnClickListener(v -> {
            if (collapsibleRows.isEmpty()) {
                return;
            }
            // The expand state is read from the first hidden row's visibility, so all rows flip
            // together and the arrow turns 180 degrees when they are open.
            boolean expand = collapsibleRows.get(0).getVisibility() != View.VISIBLE;
            for (View row : collapsibleRows) {
                row.setVisibility(expand ? View.VISIBLE : View.GONE);
            }
            arrowView.setRotation(expand ? 180f : 0f);
        });
        // 右侧勾选框和价格改为与设备信息顶部对齐
        int[] targetRightViews = new int[]{R.id.cb, R.id.item_price};
        // The relay row grows taller with its child list, so the checkbox and price are moved from
        // vertical centre to the top of the device block; this assumes both sit in a
        // RelativeLayout.
        for (int viewId : targetRightViews) {
            View targetView = itemView.findViewById(viewId);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) targetView.getLayoutParams();
            params.removeRule(RelativeLayout.CENTER_VERTICAL);
            params.addRule(RelativeLayout.ALIGN_TOP, R.id.device_content);
            params.topMargin = ResourceUtil.getDimensionPixelSize(R.dimen.dp_32);
            targetView.setLayoutParams(params);
        }
    }

    /**
     * Turns a price string into a double, treating null, empty and malformed input as 0; for
     * example "12.5" gives 12.5 and "abc" gives 0 after the stack trace is printed.
     */
    private double parseDoubleSafe(String value) {
        if (TextUtils.isEmpty(value)) return 0.0;
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return 0.0;
        }
    }

    private void processDeviceItemRendering(LinearLayout groupLayout, Device device, UbiaApiType_IccidInfoItemV3 iccidInfo, UbiaApiType_MatchedPackagePriceDetailItemV3 priceDetail, UbiaApiType_CardAggregatedPackageItemV3 aggregatedPackage, boolean isLowestPrice) {
        if (device == null || device.deviceInfo == null) {
            return;
        }
        // The device this screen was opened for is inserted directly under the group title at
        // index 1, which keeps it first even after rows built earlier.
        boolean isTopDevice = (!TextUtils.isEmpty(viewModel.uid) && viewModel.uid.equals(iccidInfo.device_id));
        boolean isNewPurchaseDevice = isNewPurchaseDevice(iccidInfo.device_id);
        boolean isAutoSubscribe = false;
        // In subscription mode devices that cannot take a subscription are dropped. An existing
        // subscription whose first entry is "3_activated" marks the row as fixed, unless the
        // device is a new purchase.
        if (viewModel.type == PayType4GSubscription) {
            // 过滤不可购买订阅的设备
            if (!canPurchaseSubscribeProduct(device)) {
                return;
            }
            List<UbiaApiType_CardSubscriptionChannelProduct> subscriptionList = getCardSubscriptionInfoFromDevice(device);
            if (!isNewPurchaseDevice && subscriptionList != null && !subscriptionList.isEmpty() && "3_activated".equals(subscriptionList.get(0).state)) {
                isAutoSubscribe = true;
                // The flag is written onto the shared Device object; the first-charge observer
                // later counts selected devices with it to build the upgrade tip.
                device.deviceInfo.is_auto_subscribe = true;
            }
        } else {
            // 非订阅模式过滤已订阅设备
            if (!isNewPurchaseDevice && isDeviceSubscrice(device)) {
                return;
            }
        }
        // A row marked as subscribing is added to choose4GListV3 by create4GViewItem as a fixed,
        // ticked selection.
        View itemView = create4GViewItem(device, isAutoSubscribe, priceDetail, aggregatedPackage.card_package_detail, isLowestPrice);
        if (isTopDevice) {
            groupLayout.addView(itemView, 1);
        } else {
            groupLayout.addView(itemView);
        }
    }

    private void processOrphanedSubscriptions(LinearLayout groupLayout, List<UbiaApiType_CardSuitItemV3> suitItems) {
        // Only subscription mode with order data adds extra rows here; they are for cardflow
        // subscriptions tied to this group's suits whose device is not listed in any suit's iccid
        // entries.
        if (viewModel.type != PayType4GSubscription || viewModel.orderSubscription == null || viewModel.orderSubscription.list == null) {
            return;
        }

        // 建立当前套餐组内的有效 ID 连接集
        Set<String> validSuitIds = new HashSet<>();
        // Suit ids of this group decide whether an order detail belongs here; details for other
        // groups are skipped.
        for (UbiaApiType_CardSuitItemV3 item : suitItems) {
            validSuitIds.add(item.aggregated_suit_id);
        }

        // 取出当前套餐组的细节，用于未匹配item的展示
        UbiaApiType_CardSuitItemV3 firstSuit = suitItems.get(0);
        // Orphan rows use the first suit's first package for price and package id; with no
        // package, no extra rows are added for this group.
        if (firstSuit.card_aggregated_packages == null || firstSuit.card_aggregated_packages.isEmpty()) {
            return;
        }
        UbiaApiType_CardPackageDetailItem detailItem = firstSuit.card_aggregated_packages.get(0).card_package_detail;

        // 搜集所有订阅中的设备，筛选出不在列表中的设备
        for (UbiaApiType_OrderSubscription order : viewModel.orderSubscription.list) {
            if (order == null || !"cardflow".equals(order.product_category) || order.details == null) {
                continue;
            }
            for (UbiaApiType_OrderSubscriptionDetail detail : order.details) {
                // 不属于正在处理的 suit
                if (!validSuitIds.contains(detail.aggregated_suit_id)) {
                    continue;
                }

                // A device listed in any suit of the group counts as already handled, even if
                // rendering filtered its row out, so no duplicate row is built for it.
                boolean alreadyInFirstLoop = false;
                for (UbiaApiType_CardSuitItemV3 suitItem : suitItems) {
                    if (suitItem.iccid_infos != null) {
                        for (UbiaApiType_IccidInfoItemV3 info : suitItem.iccid_infos) {
                            if (detail.device_id.equals(info.device_id)) {
                                alreadyInFirstLoop = true;
                                break; // 如果在第一次已经生成，直接跳出
                            }
                        }
                    }
                    if (alreadyInFirstLoop) break;
                }

                if (alreadyInFirstLoop) {
                    continue; // 跳过，不重复生成
                }
                // A temporary Device is built from the order detail alone: uid, ICCID and name,
                // with the device id used when the order has no name.
                Device orderDevice = new Device(this);
                orderDevice.setUid(detail.device_id);
                orderDevice.deviceInfo.iccid = detail.icc_id;
                orderDevice.deviceInfo.nickName = detail.device_name == null ? detail.device_id : detail.device_name;

                // Passed as subscribing with no price detail, so the row shows the package price,
                // is ticked and cannot be unticked, and is added to choose4GListV3.
                View itemView = create4GViewItem(orderDevice, true, null, detailItem, false);
                groupLayout.addView(itemView);
            }
        }
    }

    /**
     * Decides in order: new-purchase devices may always subscribe, missing card services mean no,
     * and a device with no active subscription may subscribe. A device that already has one may
     * subscribe only when its first auto_subscribe entry is "3_activated" and owned by this
     * account. Any exception, a null device or an empty ICCID gives false.
     */
    public boolean canPurchaseSubscribeProduct(Device device) {
        if (device != null && device.deviceInfo != null) {
            if (isNewPurchaseDevice(device.getUid())) {
                return true;
            }
            if (viewModel.cardServices4G == null) {
                return false; // 如果服务列表为空，直接返回 false
            }

            if (!isDeviceSubscrice(device)) {
                return true;
            }
            // 安全访问订阅信息
            try {
                if (!TextUtils.isEmpty(device.deviceInfo.iccid)) {
                    // eSIM devices are matched to services by exact EID; other devices by exact
                    // ICCID.
                    if (null != device.deviceInfo && device.deviceInfo.using_card_is_esim && device.deviceInfo.is_ubia_esim) {
                        for (UbiaApiType_EsimService cardEsim : viewModel.cardServices4G.esim_items) {
                            if (cardEsim != null && device.deviceInfo.esim_eid.equals(cardEsim.esim_eid)) {
                                List<UbiaApiType_CardSubscriptionChannelProduct> subscriptionList = cardEsim.auto_subscribe;
                                if (subscriptionList != null && !subscriptionList.isEmpty()) {
                                    UbiaApiType_CardSubscriptionChannelProduct subscription = subscriptionList.get(0);
                                    if (subscription != null && "3_activated".equals(subscription.state) && subscription.is_owner) {
                                        return true;  // 本账号的已激活订阅
                                    }
                                }
                            }
                        }
                    } else {
                        for (UbiaApiType_CardService cardService : viewModel.cardServices4G.items) {
                            if (cardService != null && device.deviceInfo.iccid.equals(cardService.iccid)) {
                                List<UbiaApiType_CardSubscriptionChannelProduct> subscriptionList = cardService.auto_subscribe;
                                if (subscriptionList != null && !subscriptionList.isEmpty()) {
                                    UbiaApiType_CardSubscriptionChannelProduct subscription = subscriptionList.get(0);
                                    if (subscription != null && "3_activated".equals(subscription.state) && subscription.is_owner) {
                                        return true;  // 本账号的已激活订阅
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private View create4GViewItem(Device device, boolean isSubscrice, UbiaApiType_MatchedPackagePriceDetailItemV3 priceDetailItem, UbiaApiType_CardPackageDetailItem detailItem, boolean isLowestPrice) {

        // Builds one device row; the view is tagged with its Device so the coupon refresh and the
        // bulk untick can find rows again later.
        View view = LayoutInflater.from(this).inflate(R.layout.pay_layout_multi_item_4g_v3, null);
        TextView tv_device_name = view.findViewById(R.id.device_name);
        TextView tv_iccid = view.findViewById(R.id.device_iccid);
        TextView tv_create_time = view.findViewById(R.id.card_service_status);
        ImageView iv_iccid_copy = view.findViewById(R.id.iv_iccid_copy);
        TextView tv_new_logo = view.findViewById(R.id.new_logo);
        TextView tv_coupon = view.findViewById(R.id.product_coupon);
        TextView tv_special_flag = view.findViewById(R.id.special_flag_tv);
        TextView tv_item_save = view.findViewById(R.id.tv_item_save);
        TextView item_price = view.findViewById(R.id.item_price);
        ImageView iv_level_sale = view.findViewById(R.id.iv_level_sale);
        CheckBox cb = view.findViewById(R.id.cb);
        view.setTag(device);
        // Relay child rows are bound first, because bindRelayChildDevices also moves the checkbox
        // and price for tall relay rows.
        bindRelayChildDevices(view, device, priceDetailItem);
        if (priceDetailItem != null && priceDetailItem.is_special_match_price) {
            tv_special_flag.setVisibility(View.VISIBLE);
        } else {
            tv_special_flag.setVisibility(View.GONE);
        }
        tv_device_name.setText(device.deviceInfo.nickName);
        boolean usingCardIsEsim = false;
        String esimEid = "";
        if (device.deviceInfo != null) {
            usingCardIsEsim = device.deviceInfo.using_card_is_esim;
            esimEid = device.deviceInfo.esim_eid;
            // eSIM devices with a non-empty EID show and copy the EID; all others show and copy
            // the ICCID. The success message has "UID" replaced by the matching label.
            if (usingCardIsEsim && !StringUtils.isEmpty(esimEid)) {
                tv_iccid.setText(getString(R.string.pay_eid) + ":" + esimEid);
            } else {
                tv_iccid.setText(getString(R.string.main_iccid) + ":" + device.deviceInfo.iccid);
            }
            String finalEsimEid = esimEid;
            boolean finalUsingCardIsEsim = usingCardIsEsim;
            iv_iccid_copy.setOnClickListener((v) -> {
                String copyMsg = getString(R.string.add_uid_number_copied_successfully);
                String text = finalEsimEid;
                if (!finalUsingCardIsEsim || StringUtils.isEmpty(text)) {
                    copyMsg = copyMsg.replace("UID", getString(R.string.main_iccid));
                    text = device.deviceInfo.iccid;
                } else {
                    copyMsg = copyMsg.replace("UID", getString(R.string.pay_eid));
                }
                copyTextToClipboard(text);
                showToast(copyMsg);
            });
        }

        // The expiry time in seconds comes from the card service matched by EID for eSIM, or from
        // any service whose ICCID contains the device ICCID. The loop doesn't stop at a match, so
        // the last match wins; 0 means nothing matched.
        long expireTime = 0;
        if (device.deviceInfo != null && viewModel.cardServices4G != null) {
            if (device.deviceInfo.using_card_is_esim && device.deviceInfo.is_ubia_esim) {
                for (UbiaApiType_EsimService cardService : viewModel.cardServices4G.esim_items) {
                    if (cardService.esim_eid.equals(device.deviceInfo.esim_eid)) {
                        expireTime = cardService.expired_utc;
                    }
                }
            } else {
                for (UbiaApiType_CardService cardService : viewModel.cardServices4G.items) {
                    if (cardService.iccid.contains(device.deviceInfo.iccid)) {
                        expireTime = cardService.expired_utc;
                    }
                }
            }
        }
        // Status text order: subscribing first, then a known expiry (past means deactivated,
        // future shows the date), then the device's own expired flag, and otherwise not activated.
        if (isSubscrice) {
            tv_create_time.setText(cn.sylato.UBell.R.string.comm_device_subscription_in_progress);
            tv_create_time.setTextColor(getColor(R.color.orange_ef9534));
        } else if (expireTime != 0) {
            // The current time is compared in seconds, while formatting multiplies expireTime by
            // 1000 to give milliseconds.
            if ((int) (System.currentTimeMillis() / 1000) > expireTime) {
                tv_create_time.setText(getString(R.string.pay_deactived));
                tv_create_time.setTextColor(getColor(R.color.red_E72000));
            } else {
                String formattedDate = DateUtil.formatToEventDateStyle(expireTime * 1000);

                tv_create_time.setText(getString(cn.sylato.UBell.R.string.main_share_expire_time_a) + formattedDate);
                tv_create_time.setTextColor(getColor(R.color.orange_ef9534));
            }
        } else {
            if (device.deviceInfo != null && device.deviceInfo.isExpire) {
                tv_create_time.setText(getString(R.string.pay_deactived));
                tv_create_time.setTextColor(getColor(R.color.red_E72000));
            } else {
                tv_create_time.setText(getString(R.string.setting_not_activated));
                tv_create_time.setTextColor(getColor(R.color.black_66));
            }

        }

        // The price and currency are joined with no space, for example "9.9" and a currency code
        // shown side by side.
        if (priceDetailItem != null) {
            item_price.setText(priceDetailItem.amount + priceDetailItem.currency);
        } else {
            item_price.setText(detailItem.amount + detailItem.currency);
        }

        // 订阅中的设备固定勾选，当前设备默认勾选
        if (isSubscrice) {
            // Subscribing rows are ticked, made unclickable with a grey-style background and added
            // to the selection, and they get no coupon match. Being unclickable also keeps
            // clearCancelableDeviceSelection from unticking them.
            UbiaApiType_CardFlowOrderDevice cardFlowOrderDevice = new UbiaApiType_CardFlowOrderDevice();
            cardFlowOrderDevice.device_id = device.getUid();
            if (priceDetailItem != null) {
                cardFlowOrderDevice.standard_package_id = priceDetailItem.standard_package_id;
            } else {
                cardFlowOrderDevice.standard_package_id = detailItem.standard_package_id;
            }

            viewModel.choose4GListV3.add(cardFlowOrderDevice);
            cb.setChecked(true);
            cb.setClickable(false);
            cb.setBackgroundResource(R.drawable.comm_bg_cb_e);
        } else if (device.getUid().equals(viewModel.uid)) {
            UbiaApiType_CardFlowOrderDevice cardFlowOrderDevice = new UbiaApiType_CardFlowOrderDevice();
            cardFlowOrderDevice.device_id = device.getUid();
            if (priceDetailItem != null) {
                cardFlowOrderDevice.standard_package_id = priceDetailItem.standard_package_id;
            } else {
                cardFlowOrderDevice.standard_package_id = detailItem.standard_package_id;
            }

            viewModel.choose4GListV3.add(cardFlowOrderDevice);
            cb.setChecked(true);
            onDeviceCouponMatch(device, true, tv_coupon);
        } else {
            cb.setChecked(false);
            cb.setClickable(true);
        }

        // Ticking adds this device with its package id and claims a free coupon; unticking removes
        // every entry for its uid and releases its coupon.
        cb.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                UbiaApiType_CardFlowOrderDevice cardFlowOrderDevice = new UbiaApiType_CardFlowOrderDevice();
                cardFlowOrderDevice.device_id = device.getUid();
                if (priceDetailItem != null) {
                    cardFlowOrderDevice.standard_package_id = priceDetailItem.standard_package_id;
                } else {
                    cardFlowOrderDevice.standard_package_id = detailItem.standard_package_id;
                }
                viewModel.choose4GListV3.add(cardFlowOrderDevice);

                onDeviceCouponMatch(device, true, tv_coupon);
            } else {

                viewModel.choose4GListV3.removeIf(device1 -> {
                    if (device1.device_id.equals(device.getUid())){
                        return true;
                    }
                    return false;
                });
                onDeviceCouponMatch(device, false, tv_coupon);


                // With nothing selected the activate button is greyed and the detail button
                // hidden, because no price request will return a usable total.
                if (viewModel.choose4GListV3.isEmpty()) {
                    binding.tvActivate.setBackgroundResource(R.drawable.pay_bg_data_plan_activate_not_usable);
                    binding.payDetail.setVisibility(View.GONE);
                }
            }
            // Skipped during the bulk untick so only one price request is made when it ends.
            if (!clearingDeviceSelection) {
                check4GTotalPrice();
            }

        });

        if (isLowestPrice) {
            iv_level_sale.setVisibility(View.VISIBLE);
        } else {
            iv_level_sale.setVisibility(View.GONE);
        }

        //首购优惠
        if (viewModel.type == PayType4GSubscription) {
            // The first-cycle saving is shown only for subscriptions on devices in the discount
            // list. The per-device saving is parsed as a double, so a value that won't parse stays
            // 0 and shows nothing, and "5.00" is printed as 5.0.
            if (is4GItemNeedToOffer(device)) {//需要优惠
                double amount_can_save = 0;
                try {

                    if (priceDetailItem != null) {
                        amount_can_save = Double.parseDouble(priceDetailItem.amount_can_save_per_dev);
                    } else {
                        amount_can_save = Double.parseDouble(detailItem.amount_can_save_per_dev);
                    }

                } catch (NumberFormatException ignored) { }
                if (amount_can_save != 0) {

                    String currency = priceDetailItem != null ? priceDetailItem.currency : detailItem.currency;

                    tv_item_save.setVisibility(View.VISIBLE);
                    tv_item_save.setText(getString(R.string.pay_discounts_save) + " " + amount_can_save + " " + currency);
                    tv_new_logo.setVisibility(View.VISIBLE);


                }
            }
        }
        return view;
    }

    /**
     * 判断设备是否享有首期订阅优惠
     */
    private boolean is4GItemNeedToOffer(Device device) {
        // eSIM devices match the first-cycle discount list by exact EID; other devices match when
        // their ICCID contains the listed ICCID.
        if (device != null && device.deviceInfo != null) {
            if (device.deviceInfo.using_card_is_esim && device.deviceInfo.is_ubia_esim) {
                for (UbiaApiType_IccidInfoItem discountItem : viewModel.data4GPlanV3.subscription_with_1_st_cycle_discount) {
                    if (device.deviceInfo.esim_eid.equals(discountItem.esim_eid)) {
                        return true;
                    }
                }
            } else {
                for (UbiaApiType_IccidInfoItem discountItem : viewModel.data4GPlanV3.subscription_with_1_st_cycle_discount) {
                    if (device.deviceInfo.iccid.contains(discountItem.iccid)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 比较请求服务器返回的设备列表的订阅信息，判断设备列表中的设备是否已经被订阅
     *
     * @param device
     * @return true 已经订阅， false 没有订阅
     */
    public boolean isDeviceSubscrice(Device device) {
        // Same lookup as canPurchaseSubscribeProduct without the owner check: a device counts as
        // subscribed when its first auto_subscribe entry is "3_activated". New-purchase devices,
        // missing card services, an empty ICCID or any exception give false.
        if (device != null && device.deviceInfo != null) {
            if (isNewPurchaseDevice(device.getUid())) {
                return false;
            }
            if (viewModel.cardServices4G == null) {
                return false; // 如果服务列表为空，直接返回 false
            }

            // 安全访问订阅信息
            try {
                if (!TextUtils.isEmpty(device.deviceInfo.iccid)) {
                    if (null != device.deviceInfo && device.deviceInfo.using_card_is_esim && device.deviceInfo.is_ubia_esim) {
                        for (UbiaApiType_EsimService cardEsim : viewModel.cardServices4G.esim_items) {
                            if (cardEsim != null && device.deviceInfo.esim_eid.equals(cardEsim.esim_eid)) {
                                List<UbiaApiType_CardSubscriptionChannelProduct> subscriptionList = cardEsim.auto_subscribe;
                                if (subscriptionList != null && !subscriptionList.isEmpty()) {
                                    UbiaApiType_CardSubscriptionChannelProduct subscription = subscriptionList.get(0);
                                    if (subscription != null && "3_activated".equals(subscription.state)) {
                                        return true;  // 设备已订阅
                                    }
                                }
                            }
                        }
                    } else {
                        for (UbiaApiType_CardService cardService : viewModel.cardServices4G.items) {
                            if (cardService != null && device.deviceInfo.iccid.equals(cardService.iccid)) {
                                List<UbiaApiType_CardSubscriptionChannelProduct> subscriptionList = cardService.auto_subscribe;
                                if (subscriptionList != null && !subscriptionList.isEmpty()) {
                                    UbiaApiType_CardSubscriptionChannelProduct subscription = subscriptionList.get(0);
                                    if (subscription != null && "3_activated".equals(subscription.state)) {
                                        return true;  // 设备已订阅
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private void showMostSixDialog() {
        // The blocked attempt is tracked first, and any earlier tip is closed so only one is on
        // screen.
        PayTrackUtil.INSTANCE.trackPayActionClickPayBlocked("max_device_limit");
        if (tapsDialog != null && tapsDialog.isShowing()) {
            tapsDialog.dismiss();
        }
        // 4G subscriptions use the per-account limit message; other types use the six-device
        // message.
        String message = (viewModel.type == PayType4GSubscription)?getString(R.string.pay_one_account_can_order_up_devices):getString(R.string.pay_you_can_order_up_to_6_devices);
        tapsDialog = DialogUtil.getInstance().showCommTipDialog(PayMultiActivity.this, message, getString(R.string.comm_ok), view -> {

        });
    }

    /**
     * 显示订阅续费到期提示
     */
    private void checkShowSubscriptionExpireTip(String expireDate) {
        // A null date hides the tip; only cloud, bird and 4G subscription types can show it.
        if (expireDate == null) {
            binding.tvExpire.setVisibility(View.GONE);
            return;
        }
        if (viewModel.type != PayTypeCloudSubscription && viewModel.type != PayTypeBirdSubscription && viewModel.type != PayType4GSubscription) {
            binding.tvExpire.setVisibility(View.GONE);
        } else {
            String tip;
            if (viewModel.type == PayType4GSubscription) {
                // 4G months come from card_package_months, or days divided by 30 when months is
                // -1, with integer division, so 45 days give 1. Other types use the plan's days
                // divided by 30.
                long months = (viewModel.packageItemV3.card_package_months == -1) ? viewModel.packageItemV3.card_package_days / 30 : viewModel.packageItemV3.card_package_months;
                tip = String.format(getString(R.string.pay_renew_month_tip), expireDate, "" + months);
            } else {
                tip = String.format(getString(R.string.pay_renew_month_tip), expireDate, "" + viewModel.data.days / 30);
            }
            SpannableString tipSpannable = new SpannableString(tip);
            // The expiry date inside the formatted tip is coloured; if the date does not appear,
            // the tip shows uncoloured.
            int start = tip.indexOf(expireDate);
            int end = start + expireDate.length();
            if (start >= 0 && end <= tip.length()) {
                tipSpannable.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(this, R.color.blue_00c2f3)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            binding.tvExpire.setText(tipSpannable);
            binding.tvExpire.setVisibility(View.VISIBLE);
        }
    }

    private CharSequence getColoredSpannable(String formatString, int color, Object... args) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // The alpha byte is masked off, so a colour of 0xFF112233 becomes "#112233" for the font
        // tag that wraps each argument before formatting and HTML parsing.
        String colorHex = String.format("#%06X", (0xFFFFFF & color));
        Object[] argsWithFontTags = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            argsWithFontTags[i] = "<font color='" + colorHex + "'>" + args[i] + "</font>";
        }
        return Html.fromHtml(String.format(formatString, argsWithFontTags));
    }

    /**
     * 根据选中的设备到server 请求首次订阅或者激活订阅的费用
     */
    public void check4GTotalPrice() {
        // The chosen count is updated at once, while the total arrives later when getFirstCharge
        // publishes to mGetFirstChargeData.
        binding.tvChosen.setText(""+viewModel.choose4GListV3.size());
        viewModel.getFirstCharge();
    }

    public void copyTextToClipboard(String text) {
        try {
            ClipboardManager clipboardManager = (ClipboardManager) getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
            // From API 33 the old clip is cleared before setting the new one; any clipboard
            // failure is caught and only printed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                clipboardManager.clearPrimaryClip();
            }
            clipboardManager.setPrimaryClip(ClipData.newPlainText("Copied Text", text));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Formats a price to two decimals through BigDecimal, for example "12.5" gives "12.50" and
     * "3.456" gives "3.46"; null or empty gives "0.00", and a string that won't parse is returned
     * unchanged.
     */
    public String getFormat2f(String value) {
        if (TextUtils.isEmpty(value)) {
            return "0.00";
        }
        try {
            return new DecimalFormat("0.00").format(new BigDecimal(value));
        } catch (Exception e) {
            e.printStackTrace();
            return value;
        }
    }


    /**
     * Returns the auto_subscribe list of the first matching service: eSIM by exact EID, otherwise
     * when the device ICCID contains the service ICCID. It returns null with no card services or
     * no match.
     */
    public List<UbiaApiType_CardSubscriptionChannelProduct> getCardSubscriptionInfoFromDevice(Device device) {
        if (device != null && device.deviceInfo != null && viewModel.cardServices4G != null) {
            // 获取特定设备的当前订阅信息
            if (null != device.deviceInfo && device.deviceInfo.using_card_is_esim && device.deviceInfo.is_ubia_esim) {
                for (UbiaApiType_EsimService cardEsimService : viewModel.cardServices4G.esim_items) {
                    if (device.deviceInfo.esim_eid.equals(cardEsimService.esim_eid)) {
                        return cardEsimService.auto_subscribe;
                    }
                }
            } else {
                for (UbiaApiType_CardService cardService : viewModel.cardServices4G.items) {
                    if (device.deviceInfo.iccid.contains(cardService.iccid)) {
                        return cardService.auto_subscribe;
                    }
                }
            }
        }
        return null;
    }

    private View addItemViewByPay(LinearLayout ll_pay_content, int payType) {
        View itemView = LayoutInflater.from(this).inflate(R.layout.pay_layout_goto_item, null);
        ImageView iv_icon = itemView.findViewById(R.id.iv_icon);
        LinearLayout ll_web = itemView.findViewById(R.id.ll_web);
        TextView tv_pay_name = itemView.findViewById(R.id.tv_pay_name);
        ImageView iv_cb = itemView.findViewById(R.id.iv_cb);
        iv_cb.setImageResource(R.drawable.comm_bg_cb);

        // Codes 0, 1 and 2 mean web, Alipay and WeChat; the code is stored as the view's tag and
        // read back both on click and when the sheet marks its default.
        if (payType == 0) {
            tv_pay_name.setText("Web pay online");
            ll_web.setVisibility(View.VISIBLE);
            iv_icon.setVisibility(View.GONE);
        } else if (payType == 1) {
            iv_icon.setImageResource(R.drawable.alipay);
            tv_pay_name.setText("Alipay");
        } else if (payType == 2) {
            iv_icon.setImageResource(R.drawable.weixin);
            tv_pay_name.setText("WeChat");
        }
        itemView.setTag(payType);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicking resets every option's mark in the container, marks this one, stores its
                // code as goToPayType and tracks the channel name.
                for (int i = 0; i < ll_pay_content.getChildCount(); i++) {
                    View itemView = ll_pay_content.getChildAt(i);
                    ((ImageView) itemView.findViewById(R.id.iv_cb)).setImageResource(R.drawable.comm_bg_cb);
                }
                ((ImageView) itemView.findViewById(R.id.iv_cb)).setImageResource(R.drawable.icon_selected_data_plan);
                viewModel.goToPayType = (int) itemView.getTag();

                String type = (viewModel.goToPayType == 0) ? "webview" : (viewModel.goToPayType == 1) ? "alipay" : (viewModel.goToPayType == 2) ? "wxpay" : "";

                PayTrackUtil.INSTANCE.trackPayActionClickSwitchPayChannel(type);
            }
        });
        return itemView;
    }

    /**
     * 根据亚服或者国服，显示出支付流程弹窗
     */
    private void showPay4GDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.pay_layout_goto, null);
        LinearLayout ll_pay_content = view.findViewById(R.id.ll_pay_content);
        ll_pay_content.removeAllViews();
        TextView tv_activate = view.findViewById(R.id.tv_activate);
        // Web payment is always offered first; each later option that gets added overwrites
        // goToPayType, so the last one added becomes the default choice.
        viewModel.goToPayType = 0;
        ll_pay_content.addView(addItemViewByPay(ll_pay_content, 0));
        //国服
        if (UbiaAppUtils.isUboxPro()|| UbiaAppUtils.isUCon()) {
            // Extra channels appear only for 4G single purchase in the two app variants checked
            // above. Alipay is added for Chinese language or when Alipay is installed. WeChat is
            // added when the CN_PAY config contains "wechat" and the language is Chinese or WeChat
            // is installed. For example, a Chinese user with that config defaults to WeChat.
            if (viewModel.type == PayType4GNonSubscription) {//4G单次购买
                if (UbiaUtil.isLanguageCns()) {
                    viewModel.goToPayType = 1;
                    ll_pay_content.addView(addItemViewByPay(ll_pay_content, 1));
                } else if (AliPay.isInstalled(this)){
                    viewModel.goToPayType = 1;
                    ll_pay_content.addView(addItemViewByPay(ll_pay_content, 1));
                }
                //中文显示微信支付
                if (getHelper().getConfig("CN_PAY").contains("wechat") && UbiaUtil.isLanguageCns()) {
                    ll_pay_content.addView(addItemViewByPay(ll_pay_content, 2));
                    viewModel.goToPayType = 2;
                } else if (getHelper().getConfig("CN_PAY").contains("wechat") && !UbiaUtil.isLanguageCns() && WxModule.getInstance().isInstalled()) {
                    //非中文，并安装了微信，显示微信支付
                    ll_pay_content.addView(addItemViewByPay(ll_pay_content, 2));
                    viewModel.goToPayType = 2;
                }
            }
        }

        // 去支付显示价钱
        TextView tv_total = view.findViewById(R.id.tv_total);
        // When both order results exist, the resultNoAdd4GData total is set second and is the one
        // shown.
        if(viewModel.result4GDataV3 != null){
            tv_total.setText(viewModel.result4GDataV3.amount+viewModel.result4GDataV3.currency);
        }
        if(viewModel.resultNoAdd4GData != null){
            tv_total.setText(viewModel.resultNoAdd4GData.amount+viewModel.resultNoAdd4GData.currency);
        }

        for (int i = 0; i < ll_pay_content.getChildCount(); i++) {
            View itemView = ll_pay_content.getChildAt(i);
            if (((int) itemView.getTag()) == viewModel.goToPayType) {
                ((ImageView) ll_pay_content.getChildAt(i).findViewById(R.id.iv_cb)).setImageResource(R.drawable.icon_selected_data_plan);
            } else {
                ((ImageView) ll_pay_content.getChildAt(i).findViewById(R.id.iv_cb)).setImageResource(R.drawable.comm_bg_cb);
            }
        }
        // The sheet is not closed here; it stays open until a pay-result event or onDestroy closes
        // it.
        tv_activate.setOnClickListener(v -> {
            if (viewModel.goToPayType == 0) {//web
                String url = "";
                // The URL is built from result4GDataV3 when it exists, like the tracked order id
                // below.
                if(viewModel.result4GDataV3 != null){
                    // The web URL is built from the result4GDataV3 order first, else the
                    // resultNoAdd4GData order, with the subscription flag passed along; with
                    // neither the URL stays "".
                    url = viewModel.getPayPalUrl(viewModel.token, viewModel.result4GDataV3.order_id,viewModel.type == PayType4GSubscription);
                }else if(viewModel.resultNoAdd4GData != null){
                    url = viewModel.getPayPalUrl(viewModel.token, viewModel.resultNoAdd4GData.order_id,viewModel.type == PayType4GSubscription);
                }

                LogUtils.dTag(TAG, "payurl = " + url);
                Intent intent = new Intent(PayMultiActivity.this, WebActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("title", "Web pay online");
                startActivityForResult(intent, ConstantsEvent.REQUEST_CODE_PAY_WEB);

                // webPayId is set only for subscriptions, so onActivityResult's failure and switch
                // flow never runs for single-purchase web payments.
                String webOrderId = viewModel.result4GDataV3 != null ? viewModel.result4GDataV3.order_id
                        : viewModel.resultNoAdd4GData != null ? viewModel.resultNoAdd4GData.order_id : "";
                webPayId = viewModel.type == PayType4GSubscription ? webOrderId : "";
                PayTrackUtil.INSTANCE.trackPayStepWebPayOpen(webOrderId, viewModel.type == PayType4GSubscription);
                PayTrackUtil.INSTANCE.trackPayStepWebPayLoad(webOrderId, false);

            } else if (viewModel.goToPayType == 1) {//ali
                viewModel.doAliPay();
            } else if (viewModel.goToPayType == 2) {//wx
                viewModel.goWeixinPay();
            }

            // Whatever channel was used, the pay type is recorded with the order id, taken from
            // result4GDataV3 first, so later notification code can match them.
            String orderId = "";
            if (viewModel.result4GDataV3 != null) {
                orderId = viewModel.result4GDataV3.order_id;
            } else if (viewModel.resultNoAdd4GData != null) {
                orderId = viewModel.resultNoAdd4GData.order_id;
            }
            PayUtilsV2.INSTANCE.updatePayType(viewModel.goToPayType, orderId);

            if (viewModel.packageItemV3 != null) {
                PayTrackUtil.INSTANCE.trackPayActionClickTrafficConfirmClick(viewModel.packageItemV3, viewModel.choose4GListV3.size());
            }
        });

        // Shown as a full-width bottom sheet that can be dismissed by tapping outside.
        bottomSheetDialog = new Dialog(this, R.style.ListDialogTransparentTheme);
        bottomSheetDialog.setContentView(view);
        bottomSheetDialog.setCanceledOnTouchOutside(true);
        Window dialogGoToPayWindow = bottomSheetDialog.getWindow();
        if (dialogGoToPayWindow != null) {
            dialogGoToPayWindow.setGravity(Gravity.BOTTOM);
            dialogGoToPayWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        bottomSheetDialog.show();
    }

    /**
     * 显示4G协议
     */
    private void initProtocolText() {
        // Builds the agreement line as: intro text, privacy link, comma, terms link, "and",
        // renewal link. Each link span is blue, underlined and opens its page.
        spanStringHead = new SpannableString(getString(R.string.pay_subscription_before));
        spanStringHead = new SpannableString(getString(R.string.pay_subscription_before));
        spanStringPrivate = new SpannableString(getString(R.string.pay_agree_privacy));
        spanStringService = new SpannableString(getString(R.string.pay_agree_protocol));
        spanStringAnd = new SpannableString(getString(R.string.comm_protocol_and));
        spanStringRenewal = new SpannableString(getString(R.string.pay_agree_renewal));

        spanStringPrivate.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View v) {
                showPrivacy();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.blue_00c2f3));
                ds.setUnderlineText(true);
            }
        }, 0, spanStringPrivate.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spanStringService.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View v) {
                showTermService();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.blue_00c2f3));
                ds.setUnderlineText(true);
            }
        }, 0, spanStringService.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spanStringRenewal.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View v) {
                showRenewalAgreement();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.blue_00c2f3));
                ds.setUnderlineText(true);
            }
        }, 0, spanStringRenewal.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        binding.tvAgreement.append(spanStringHead);
        binding.tvAgreement.append(" ");
        binding.tvAgreement.append(spanStringPrivate);
        binding.tvAgreement.append(" , ");
        binding.tvAgreement.append(spanStringService);
        binding.tvAgreement.append(" ");
        binding.tvAgreement.append(spanStringAnd);
        binding.tvAgreement.append(" ");
        binding.tvAgreement.append(spanStringRenewal);

        // LinkMovementMethod is what lets the ClickableSpans receive taps; right-to-left locales
        // align the text to the right.
        binding.tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
            binding.tvAgreement.setGravity(Gravity.RIGHT);
        } else {
            binding.tvAgreement.setGravity(Gravity.LEFT);
        }

        // The stored agreement choice, false by default, seeds the view model's agreement state.
        boolean isAgreeProtocol = (boolean) getHelper().getBooleanConfig("pay_is_agreement", false);
        viewModel.agreement.set(isAgreeProtocol);
    }

    /**
     * 多个套餐或设备价格不一致时显示汇率说明图标
     */
    private void initQuestionVisible() {
        // The exchange-rate icon shows when there is more than one suit, or when one suit's
        // visible devices would show more than one distinct price string.
        List<UbiaApiType_CardSuitItemV3> suitItemList = viewModel.getMatchCardSuitItems();
        if (suitItemList == null || suitItemList.isEmpty()) {
            binding.ivQuestion.setVisibility(View.GONE);
            return;
        }
        if (suitItemList.size() > 1) {
            binding.ivQuestion.setVisibility(View.VISIBLE);
            return;
        }
        Set<String> amountSet = new HashSet<>();
        for (UbiaApiType_CardSuitItemV3 suitItem : suitItemList) {
            UbiaApiType_CardAggregatedPackageItemV3 pkg = (suitItem.card_aggregated_packages == null || suitItem.card_aggregated_packages.isEmpty()) ? null : suitItem.card_aggregated_packages.get(0);
            if (suitItem.iccid_infos == null || pkg == null) continue;
            String targetPackageId = pkg.card_package_detail.standard_package_id;
            String defaultAmount = pkg.card_package_detail.amount;
            for (UbiaApiType_IccidInfoItemV3 info : suitItem.iccid_infos) {
                Device device = DeviceManagerment.getDevice(info.device_id);
                boolean showable;
                // Uses the same visibility rules as the rows: subscription-capable devices for
                // subscriptions; otherwise unsubscribed devices that are not subscription-only.
                if (viewModel.type == PayType4GSubscription) {
                    showable = device != null && device.deviceInfo != null && canPurchaseSubscribeProduct(device);
                } else {
                    showable = device != null && device.deviceInfo != null && !isDeviceSubscrice(device)
                            && !PayConfig.get().isSubscriptionOnlyDevice(info.device_id);
                }
                if (!showable) continue;
                // Prices are compared as strings, so "10" and "10.00" count as different; a device
                // with no matched detail uses the package amount.
                String amount = defaultAmount;
                if (info.matched_package_price_details != null) {
                    for (UbiaApiType_MatchedPackagePriceDetailItemV3 detail : info.matched_package_price_details) {
                        if (detail != null && TextUtils.equals(detail.standard_package_id, targetPackageId)) {
                            amount = detail.amount;
                            break;
                        }
                    }
                }
                amountSet.add(amount);
            }
        }
        if (amountSet.size() > 1) {
            binding.ivQuestion.setVisibility(View.VISIBLE);
        } else {
            binding.ivQuestion.setVisibility(View.GONE);
        }
    }

    /**
     * The URL resource is a format string filled with a fixed argument, and the page opens in the
     * "/my/WebHelper" route without the help button.
     */
    public void showPrivacy() {
        String languageName = getString(R.string.comm_privacy_url);
        String url = String.format(languageName, "xegapro");

        ARouter.getInstance().build("/my/WebHelper")
                .withString("url", url)
                .withString("title", getString(R.string.login_agree_privacy))
                .withBoolean("is_show_help",false)
                .navigation();
    }
    public void showRenewalAgreement() {
        String languageName = getString(R.string.comm_renewal_agreement_url);
        String url = String.format(languageName, "xegapro");

        ARouter.getInstance().build("/my/WebHelper")
                .withString("url", url)
                .withString("title", getString(R.string.pay_agree_renewal))
                .withBoolean("is_show_help",false)
                .navigation();
    }

    public void showTermService() {
        // Only the terms link ignores quick repeated taps; the privacy and renewal links do not.
        if (UbiaUtil.isDoubleClick()) {
            return;
        }
        String languageName = getString(R.string.comm_term_service_url);
        String url = String.format(languageName, "xegapro");

        ARouter.getInstance().build("/my/WebHelper")
                .withString("url", url)
                .withString("title", getString(R.string.pay_agree_protocol))
                .withBoolean("is_show_help",false)
                .navigation();
    }



    @Override
    public void registerRxBus() {
        super.registerRxBus();

        // On the pay-success refresh event, 4G purchases tell PayDataPackageInfoFlow which relay
        // devices were in the last order before this screen finishes.
        addSubscribe(RxBus.getDefault().toObservable(Integer.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) {
                if (integer == ConstantsEvent.LIVECLOUDLIST_REFRESH_EVENT_PAY_SUCCESS){
                    if (viewModel.type == PayType4GSubscription || viewModel.type == PayType4GNonSubscription) {
                        List<String> deviceIds = PayUtilsV2.INSTANCE.getLastOrderUids();
                        PayDataPackageInfoFlow.notifyPurchasedRelays(deviceIds);
                    }
                    PayMultiActivity.this.finish();
                }
            }
        }));
        // A coupon change elsewhere leads to coupon pairings being checked again and the price
        // requested again.
        addSubscribe(RxBus.getDefault().toObservable(PayCouponChangeEvent.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<PayCouponChangeEvent>() {
            @Override
            public void accept(PayCouponChangeEvent payCouponChangeEvent) {
                refreshCouponsOf(PayMultiActivity.this);
            }
        }));

    }

    @Override
    public void registorUIChangeLiveDataCallBack() {
        super.registorUIChangeLiveDataCallBack();
        // The country-check tip's OK button places the 4G order, so order creation waits for that
        // confirmation.
        viewModel.uc.showCountryTipDialogEvent.observe(this, new Observer<Void>() {
            @Override
            public void onChanged(@Nullable Void v) {
                showCountryTipDialogOf(PayMultiActivity.this);
            }
        });
        // The payment sheet opens only when an order result exists in result4GDataV3 or
        // resultNoAdd4GData.
        viewModel.uc.gotoPay4GEvent.observe(this, new Observer<Void>() {
            @Override
            public void onChanged(@Nullable Void v) {
                if (viewModel.result4GDataV3 != null) {
                    showPay4GDialogOf(PayMultiActivity.this);
                } else if (viewModel.resultNoAdd4GData != null) {
                    showPay4GDialogOf(PayMultiActivity.this);
                }
            }
        });
        viewModel.uc.gotoWxPay.observe(this, new Observer<JSONObject>() {
            @Override
            public void onChanged(JSONObject json) {
                // Runs on a new thread. A reply with code 0 while WeChat is installed is parsed
                // into WeixinOrder, and its order_info fields are copied one by one into a PayReq
                // for WxModule; any other reply shows the failure toast.
                Runnable payRunnable = new Runnable() {
                    @Override
                    public void run() {
                        String response = json.toString();
                        int code = json.optInt("code");
                        LogUtils.dTag("dev..", "signWxOrder response =" + response);
                        if (code == 0 && WxModule.getInstance().isInstalled()) {
                            WeixinOrder weixinOrderBean = new Gson().fromJson(response, WeixinOrder.class);
                            PayReq request = new PayReq();
                            request.appId = weixinOrderBean.getOrder_info().getAppid();
                            LogUtils.dTag("dev..payWeixin", "appId=" + weixinOrderBean.getOrder_info().getAppid() + " #############");
                            request.partnerId = weixinOrderBean.getOrder_info().getPartnerid();
                            LogUtils.dTag("dev..payWeixin", "partnerId=" + weixinOrderBean.getOrder_info().getPartnerid() + " #############");
                            request.prepayId = weixinOrderBean.getOrder_info().getPrepayid();
                            LogUtils.dTag("dev..payWeixin", "prepayId=" + weixinOrderBean.getOrder_info().getPrepayid() + " #############");
                            request.packageValue = weixinOrderBean.getOrder_info().getPkg();
                            LogUtils.dTag("dev..payWeixin", "packageValue=" + weixinOrderBean.getOrder_info().getPkg() + " #############");
                            request.nonceStr = weixinOrderBean.getOrder_info().getNoncestr();
                            LogUtils.dTag("dev..payWeixin", "nonceStr=" + weixinOrderBean.getOrder_info().getNoncestr() + " #############");
                            request.timeStamp = weixinOrderBean.getOrder_info().getTimestamp();
                            LogUtils.dTag("dev..payWeixin", "timeStamp=" + weixinOrderBean.getOrder_info().getTimestamp() + " #############");
                            request.sign = weixinOrderBean.getOrder_info().getSign();
                            LogUtils.dTag("dev..payWeixin", "sign=" + weixinOrderBean.getOrder_info().getSign());
                            WxModule.getInstance().sendPayReq(request);

                        } else {
                            showToast(R.string.my_cloud_pay_fail);
                        }

                    }
                };

                Thread weixinThread = new Thread(payRunnable);
                weixinThread.start();

            }
        });

        viewModel.uc.gotoAliPay.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String orderInfo) {
                // PayTask.payV2 blocks until the Alipay flow ends, so it runs on its own thread
                // instead of the main thread.
                Runnable aliPayRunnable = new Runnable() {
                    @Override
                    public void run() {
                        PayTask alipay = new PayTask(PayMultiActivity.this);
                        LogUtils.dTag(getTag2(PayMultiActivity.this), "result.toString()=" + orderInfo);
                        Map<String, String> result = alipay.payV2(orderInfo, true);
                        PayResult payResult = new PayResult(result);
                        LogUtils.dTag(getTag2(PayMultiActivity.this), "payResult.toString()=" + payResult.toString());
                        // Only the result status "9000" takes the success path; any other status
                        // posts the failure event and is tracked as "fail".
                        if("9000".equals(payResult.getResultStatus())){

                            PayTrackUtil.INSTANCE.trackPayResult("success", PayUtilsV2.INSTANCE.getOrderId(), "alipay");

                            // When there is a pay result to report, the server is told and success
                            // is posted whether that call succeeds or fails; the wait dialog
                            // closes either way. With nothing to report, success is posted at
                            // once.
                            UbiaApiType_NotifyOrderPayResultReq data = PayUtilsV2.INSTANCE.getPostPayResult();
                            if (data != null) {
                                showWaitDialog();

                                ServerApiClient.getApiService().callAppEventOrderPayResul(data)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(response -> {
                                            RxBus.getDefault().post(ConstantsEvent.PAY_RESULT_SUCCESS);
                                            dismissDialog();
                                        }, throwable -> {
                                            RxBus.getDefault().post(ConstantsEvent.PAY_RESULT_SUCCESS);
                                            dismissDialog();
                                        });
                            } else {
                                RxBus.getDefault().post(ConstantsEvent.PAY_RESULT_SUCCESS);
                            }
                        }else{
                            RxBus.getDefault().post(ConstantsEvent.PAY_RESULT_FAILED);

                            PayTrackUtil.INSTANCE.trackPayResult("fail", PayUtilsV2.INSTANCE.getOrderId(), "alipay");
                        }
                    }
                };

                Thread alipayThread = new Thread(aliPayRunnable);
                alipayThread.start();
            }
        });

        viewModel.mGetFirstChargeData.observe(this, result -> {
            // Results that arrive while the activity is not running are dropped.
            if (!isActivityRunning) {
                return;
            }

            if (result != null) { //显示购买流程

                binding.tvTotal.setText(getFormat2f(result.amount) + result.currency);
                LogUtils.dTag(TAG,"getGLobalPaySave 套餐   day="+viewModel.packageItemV3.card_package_days+",card_package_months="+viewModel.packageItemV3.card_package_months);
                // Counts selected devices already auto-subscribed that are not new purchases, the
                // ones being upgraded, with a floor of 1. For example, 3 selected devices of which
                // 2 are already subscribed give 2 in the tip, next to the total of 3.
                int newPurchaseCount = 0;
                for (UbiaApiType_CardFlowOrderDevice cardFlowOrderDevice : viewModel.choose4GListV3) {
                    Device device = DeviceManagerment.getDevice(cardFlowOrderDevice.device_id);
                    if (device != null && device.deviceInfo.is_auto_subscribe && !isNewPurchaseDevice(cardFlowOrderDevice.device_id)) {
                        newPurchaseCount++;
                    }
                }
                if (newPurchaseCount <= 0) {
                    newPurchaseCount = 1;
                }
                // The upgrade tip appears only when an existing auto-subscription is known. It
                // names the current plan from its package id and the new plan from packageItemV3,
                // and colours each inserted value.
                if (viewModel.autoSubscribe4GServer != null) {
                    String aleardyServer = viewModel.getServerNameFromPckId(viewModel.autoSubscribe4GServer.standard_package_id);
                    String suitName = viewModel.packageItemV3.card_package_name;

                    binding.payUpgradeTip.setVisibility(View.VISIBLE);
                    int color = getResources().getColor(R.color.blue_00c2f3, null);
                    binding.payUpgradeTip.setText(getColoredSpannable(getString(R.string.pay_upgrade_sub_tip), color, newPurchaseCount, aleardyServer, viewModel.choose4GListV3.size(), suitName));

                    binding.tvFirstChargeTipsMid.setText(String.format(getString(R.string.pay_devices_subscribed_be_upgraded_to), newPurchaseCount + "", aleardyServer, viewModel.choose4GListV3.size() + "", suitName));
                    binding.tvFirstChargeTipsMid.setVisibility(View.VISIBLE);
                } else {
                    binding.tvFirstChargeTipsMid.setVisibility(View.GONE);
                    binding.payUpgradeTip.setVisibility(View.GONE);
                }
                // A result makes the activate button usable and fills the detail overlay; a null
                // result shows 0.00 in the package currency and hides the renewal tips and detail
                // button.
                binding.tvActivate.setBackgroundResource(R.drawable.pay_bg_data_plan_activate);
                binding.payDetail.setVisibility(View.VISIBLE);
                updatePayDetailView(result);
            } else {
                binding.tvTotal.setText("0.00" + viewModel.packageItemV3.card_package_detail.currency);
                binding.tvActivate.setBackgroundResource(R.drawable.pay_bg_data_plan_activate_not_usable);
                binding.productRenewTips.setVisibility(View.GONE);
                binding.productRenewTips.setText("");
                binding.productRenewTipsBottom.setVisibility(View.GONE);
                binding.productRenewTipsBottom.setText("");
                binding.payDetail.setVisibility(View.GONE);
            }
        });

        // The unpaid-order tip's check-out button opens payment history filtered to "cardflow"
        // orders.
        viewModel.uc.showUnpaidOrderTipEvent.observe(this, unused -> {
            DialogUtil.getInstance().showCommTipDialog(PayMultiActivity.this,
                    null, getString(R.string.pay_order_unpaid_tip),
                    getString(R.string.comm_cancel), getString(R.string.pay_check_out), null, view -> {
                        PayHistoryActivityV2.Companion.start(this, "", "cardflow");
                    });
        });

        viewModel.uc.showProcessTipEvent.observe(this, unused -> {
            DialogUtil.getInstance().showCommTipDialog(PayMultiActivity.this, R.drawable.comm_ic_warning,
                    getString(R.string.player_ptz_ai_track_dialog_title), getString(R.string.pay_there_are_currently_orders_being_processed), null,
                    getString(R.string.comm_ok), null, null);
        });

        viewModel.uc.closeOverlayEvent.observe(this, unused -> {
            binding.overlayProductDetailContainer.setVisibility(View.GONE);
        });
    }

    private void refreshSelectedDevicesCoupons() {
        if (viewModel.couponList == null) return;
        // The plan period in months, as a string, selects coupons: card_package_months, or days
        // divided by 30 when months is -1.
        String days = (viewModel.packageItemV3.card_package_months == -1) ? String.valueOf(viewModel.packageItemV3.card_package_days / 30):viewModel.packageItemV3.card_package_months.toString();
        boolean changed = false;
        Set<String> validCouponIdSet = new HashSet<>();
        // First pass keeps every coupon still usable for its device's product and period. Second
        // pass gives each other device the first usable coupon not already taken, or blanks it.
        // For example, if A keeps c1 and B's coupon lapsed while B's usable list is c1 then c3, B
        // gets c3.
        for (UbiaApiType_OrderCouponSelection selection : viewModel.couponList) {
            String deviceId = selection.device_id;
            String couponId = selection.coupon_id;
            Device device = DeviceManagerment.getDevice(deviceId);
            String productId = "";

            if (device != null && device.deviceInfo != null) {
                productId = device.deviceInfo.productId;
            }
            List<UbiaApiType_UserCouponInfo> usableCoupons = UsableCouponCache.getSortedUsableCoupons("cardflow", Collections.singletonList(productId), days);
            for (UbiaApiType_UserCouponInfo usableCoupon : usableCoupons) {
                if (usableCoupon.coupon_id.equals(couponId)) {
                    validCouponIdSet.add(couponId);
                    break;
                }
            }
        }

        for (UbiaApiType_OrderCouponSelection selection : viewModel.couponList) {
            String couponId = selection.coupon_id;
            if (validCouponIdSet.contains(couponId)) {
                continue;
            }
            String deviceId = selection.device_id;
            Device device = DeviceManagerment.getDevice(deviceId);
            String productId = "";
            if (device != null && device.deviceInfo != null) {
                productId = device.deviceInfo.productId;
            }
            List<UbiaApiType_UserCouponInfo> usableCoupons = UsableCouponCache.getSortedUsableCoupons("cardflow", Collections.singletonList(productId), days);
            UbiaApiType_UserCouponInfo useCoupon = null;
            for (UbiaApiType_UserCouponInfo usableCoupon : usableCoupons) {
                if (!validCouponIdSet.contains(usableCoupon.coupon_id)) {
                    useCoupon = usableCoupon;
                    break;
                }
            }
            // Each reassigned coupon joins the kept set at once, so two devices are never given
            // the same coupon in this pass.
            if (useCoupon != null) {
                couponId = useCoupon.coupon_id;
                validCouponIdSet.add(couponId);
                selection.coupon_id = couponId;
            } else {
                selection.coupon_id = "";
            }
            changed = true;
        }
        // Blanked pairings are removed and row labels redrawn only when something changed; the
        // price is requested again in every case except a null coupon list.
        if (changed) {
            viewModel.couponList.removeIf(couponSelection -> TextUtils.isEmpty(couponSelection.coupon_id));
            refreshAllDeviceItemCouponUi();
        }
        check4GTotalPrice();
    }

    /**
     * Walks the content two levels deep, groups and their rows; views without a Device tag, such
     * as group titles, are skipped by handleItemViewRefresh.
     */
    private void refreshAllDeviceItemCouponUi() {
        if (binding.llContent == null) {
            return;
        }

        int groupCount = binding.llContent.getChildCount();
        for (int i = 0; i < groupCount; i++) {
            View child = binding.llContent.getChildAt(i);

            if (child instanceof ViewGroup) {
                ViewGroup context = (ViewGroup) child;
                int childCount = context.getChildCount();
                for (int j = 0; j < childCount; j++) {
                    View viewChild = context.getChildAt(j);
                    handleItemViewRefresh(viewChild);
                }
            } else {
                handleItemViewRefresh(child);
            }
        }
    }

    private void handleItemViewRefresh(View itemView) {
        if (itemView == null) {
            return;
        }

        Object tag = itemView.getTag();

        if (tag instanceof Device) {
            Device currentDevice = (Device) tag;
            TextView tv_coupon = itemView.findViewById(R.id.product_coupon);
            CheckBox cb = itemView.findViewById(R.id.cb);

            if (tv_coupon != null) {
                // Ticked rows show the label of their current pairing; unticked rows hide it.
                if (cb != null && cb.isChecked()) {
                    updateItemCouponLabel(currentDevice.getUid(), tv_coupon);
                } else {
                    tv_coupon.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Gathers ticked boxes that can be unticked; subscribing rows are unclickable and so stay
     * ticked. With none found nothing happens and no price request is made.
     */
    private void clearCancelableDeviceSelection() {
        List<CheckBox> checkBoxes = new ArrayList<>();
        collectCancelableDeviceCheckBoxes(binding.llContent, checkBoxes);
        if (checkBoxes.isEmpty()) {
            return;
        }

        clearingDeviceSelection = true;
        try {
            for (CheckBox checkBox : checkBoxes) {
                checkBox.setChecked(false);
            }
        } finally {
            // Reset in finally so a failure while unticking cannot leave price requests switched
            // off.
            clearingDeviceSelection = false;
        }
        check4GTotalPrice();
    }

    private void collectCancelableDeviceCheckBoxes(View view, List<CheckBox> checkBoxes) {
        // Stops at a Device-tagged row instead of searching deeper, so each row gives at most its
        // own checkbox.
        if (view.getTag() instanceof Device) {
            CheckBox cb = view.findViewById(R.id.cb);
            if (cb != null && cb.isChecked() && cb.isClickable() && cb.isEnabled()) {
                checkBoxes.add(cb);
            }
            return;
        }

        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectCancelableDeviceCheckBoxes(group.getChildAt(i), checkBoxes);
            }
        }
    }

    /**
     * When ticked, the device takes the first coupon in its usable list, for its product and the
     * plan period, that no other device holds. With none left its label is hidden. When unticked,
     * its pairings are removed.
     */
    private void onDeviceCouponMatch(Device device, boolean checked, TextView tv_coupon) {
        if (checked) {
            List<String> productIdList = new ArrayList<>();
            if (device.deviceInfo != null && device.deviceInfo.productId != null) {
                productIdList.add(device.deviceInfo.productId);
            }
            String days = (viewModel.packageItemV3.card_package_months == -1) ? String.valueOf(viewModel.packageItemV3.card_package_days / 30):viewModel.packageItemV3.card_package_months.toString();
            List<UbiaApiType_UserCouponInfo> usableCoupons = UsableCouponCache.getSortedUsableCoupons("cardflow", productIdList, days);

            UbiaApiType_UserCouponInfo matched = null;
            for (UbiaApiType_UserCouponInfo coupon : usableCoupons) {
                boolean conflict = false;
                for (UbiaApiType_OrderCouponSelection selection : viewModel.couponList) {
                    if (selection.coupon_id.equals(coupon.coupon_id)) {
                        conflict = true;
                        break;
                    }
                }
                if (!conflict) {
                    matched = coupon;
                    break;
                }
            }
            if (matched != null) {
                UbiaApiType_OrderCouponSelection selection = new UbiaApiType_OrderCouponSelection();
                selection.device_id = device.getUid();
                selection.coupon_id = matched.coupon_id;
                viewModel.couponList.add(selection);
                LogUtils.d("PayMulti", "设备 " + device.getUid() + " 成功匹配优惠券: " + matched.coupon_id);

                tv_coupon.setVisibility(View.VISIBLE);
                if (LanguageUtils.getSystemLanguage().getLanguage().equals("zh")) {
                    // Chinese text shows the discount as a "折" value, (100 − percent) / 10 with
                    // trailing zeros stripped: 20% gives 8 and 15% gives 8.5. Other languages show
                    // the percent with "%off".
                    double foldAmount = (100 - matched.discount_percent) / 10.0;
                    tv_coupon.setText(new BigDecimal(String.valueOf(foldAmount)).stripTrailingZeros().toPlainString() + "折");
                } else {
                    tv_coupon.setText(matched.discount_percent + "%off");
                }

            } else {
                tv_coupon.setVisibility(View.GONE);
            }
        } else {
            if (viewModel.couponList != null) {
                viewModel.couponList.removeIf(sel -> sel.device_id.equals(device.getUid()));
            }
            tv_coupon.setVisibility(View.GONE);
        }
    }

    private void updateItemCouponLabel(String deviceId, TextView tv_coupon) {
        if (tv_coupon == null) return;
        UbiaApiType_OrderCouponSelection selection = null;
        // Uses the device's first pairing and looks its coupon up by id; a coupon no longer in the
        // cache hides the label.
        for (UbiaApiType_OrderCouponSelection s : viewModel.couponList) {
            if (s.device_id.equals(deviceId)) {
                selection = s;
                break;
            }
        }

        if (selection != null) {
            UbiaApiType_UserCouponInfo info = UsableCouponCache.getCouponById(selection.coupon_id);
            if (info != null) {
                tv_coupon.setVisibility(View.VISIBLE);
                if (LanguageUtils.getSystemLanguage().getLanguage().equals("zh")) {
                    double discount = (100 - info.discount_percent) / 10.0;
                    tv_coupon.setText(new BigDecimal(String.valueOf(discount)).stripTrailingZeros().toPlainString() + "折");
                } else {
                    tv_coupon.setText(info.discount_percent + "% off");
                }
            } else {
                tv_coupon.setVisibility(View.GONE);
            }
        } else {
            tv_coupon.setVisibility(View.GONE);
        }
    }

    private void updatePayDetailView(UbiaApiType_GetFirstChargeReplyData.Data result) {
        boolean isSinglePurchase = viewModel.type == PayType4GNonSubscription;
        binding.productHeaderContainer.setVisibility(View.GONE);
        binding.productPeriodContainer.setVisibility(View.GONE);

        // Header and period lines are hidden and the device block's top margin is set to 0 before
        // the device lines are bound for the chosen mode.
        LinearLayout.LayoutParams deviceLineLp = (LinearLayout.LayoutParams) binding.productDeviceContainer.getLayoutParams();
        deviceLineLp.topMargin = 0;
        binding.productDeviceContainer.setLayoutParams(deviceLineLp);

        if (isSinglePurchase) {
            PaySinglePurchaseDetailViews.bind(
                    binding.productDeviceContainer,
                    viewModel.choose4GListV3,
                    viewModel.getMatchCardSuitItems(),
                    binding.tvBrief.getText()
            );
            binding.productRenewTipsBottom.setVisibility(View.GONE);
        } else {
            PaySinglePurchaseDetailViews.bindSubscription(
                    binding.productDeviceContainer,
                    viewModel.choose4GListV3,
                    viewModel.getMatchCardSuitItems(),
                    binding.tvBrief.getText()
            );
        }


        // A non-zero coupon discount shows as a negative red amount. Otherwise the text says
        // whether usable coupons are waiting or none are available.
        if (result.coupon_discount_amount != null && Double.parseDouble(result.coupon_discount_amount) != 0) {
            binding.productCouponAmount.setText("-" + Double.parseDouble(result.coupon_discount_amount) + result.currency);
            binding.productCouponAmount.setTextColor(getColor(R.color.red_e02020));
        } else if (!viewModel.getCurrentChooseDeviceUsableCoupon().isEmpty()) {
            binding.productCouponAmount.setText(R.string.coupon_pending_use);
            binding.productCouponAmount.setTextColor(getColor(R.color.black_cc));
        } else {
            binding.productCouponAmount.setText(R.string.coupon_no_coupons_available);
            binding.productCouponAmount.setTextColor(getColor(R.color.black_4d));
        }

        // Subscriptions show the renewal tip twice, in the overlay and at the bottom, with the
        // original amount and the period in months worked out as elsewhere.
        if (viewModel.type == PayType4GSubscription) {

            String confirmTips = getString(R.string.pay_renew_monthly_tip,
                    result.original_amount + " " + result.currency,
                    (viewModel.packageItemV3.card_package_months == -1) ? String.valueOf(viewModel.packageItemV3.card_package_days / 30) : viewModel.packageItemV3.card_package_months.toString());
            binding.productRenewTipsBottom.setText(confirmTips);
            binding.productRenewTipsBottom.setVisibility(View.VISIBLE);
            binding.productRenewTips.setText(confirmTips);
            binding.productRenewTips.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Confirming this tip is what calls add4GOrder, so the order is created only after the user
     * acknowledges the country check.
     */
    private void showCountryTipDialog() {
        DialogUtil.getInstance().showCommTipDialog(this,
                getString(R.string.pay_sim_device_network_country_check),
                getString(R.string.comm_ok),
                view -> viewModel.add4GOrder());

    }

    private void showCouponDialog() {
        Dialog dialog = new Dialog(this, R.style.ListDialogTransparentTheme);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.pay_layout_coupon_dialog, null);
        // The dialog edits a copy of couponList, so closing without Apply leaves the real pairings
        // untouched.
        ArrayList<UbiaApiType_OrderCouponSelection> chosenCouponDeviceList = new ArrayList<>();
        if (viewModel.couponList != null) {
            chosenCouponDeviceList.addAll(viewModel.couponList);
        }
        List<UbiaApiType_UserCouponInfo> usableUserCoupons = viewModel.getCurrentChooseDeviceUsableCoupon();
        List<String> choose4GListDeviceIds = new ArrayList<>();
        for (UbiaApiType_CardFlowOrderDevice alreadyChooseDevice: viewModel.choose4GListV3) {
            choose4GListDeviceIds.add(alreadyChooseDevice.device_id);
        }
        RecyclerView rvCoupons = dialogView.findViewById(R.id.rv_coupons);
        TextView tvTotalDiscount = dialogView.findViewById(R.id.tv_total_discount);
        TextView btnApply = dialogView.findViewById(R.id.apply_btn);
        View closeIcon = dialogView.findViewById(R.id.coupon_dialog_close);

        // Server previews update the total discount while the dialog is open; until the first
        // preview it shows the last first-charge result.
        viewModel.couponDiscountPreview.observe(this, previewData -> {
            if (previewData != null){
                String discount = (previewData.coupon_discount_amount!=null) ? previewData.coupon_discount_amount : "0.0";
                String unit = (previewData.currency!=null) ? previewData.currency : "";
                tvTotalDiscount.setText(discount + " " + unit);
            }
        });

        if (viewModel.mGetFirstChargeData.getValue() != null) {
            UbiaApiType_GetFirstChargeReplyData.Data data = viewModel.mGetFirstChargeData.getValue();
            String discount = (data.coupon_discount_amount!=null) ? data.coupon_discount_amount : "0.0";
            String unit = (data.currency!=null) ? data.currency : "";
            tvTotalDiscount.setText(discount + " " + unit);
        }

        // A pick first removes that coupon from whichever device held it. A non-empty device id
        // then replaces that device's previous pairing with the new one, and an empty id just
        // unbinds the coupon. Each change asks the server for a new preview and redraws the list.
        CouponBoundDeviceAdapter couponBoundDeviceAdapter = new CouponBoundDeviceAdapter(usableUserCoupons, choose4GListDeviceIds, chosenCouponDeviceList, (couponId, deviceId) -> {
            chosenCouponDeviceList.removeIf(couponDevice -> couponDevice.coupon_id.equals(couponId));
            if (deviceId != null && !deviceId.isEmpty()) {
                chosenCouponDeviceList.removeIf(couponDevice -> couponDevice.device_id.equals(deviceId));
                UbiaApiType_OrderCouponSelection newCouponDevice = new UbiaApiType_OrderCouponSelection();
                newCouponDevice.coupon_id = couponId;
                newCouponDevice.device_id = deviceId;
                chosenCouponDeviceList.add(newCouponDevice);
            }

            //接口更新总优惠金额
            viewModel.getPreviewCouponDiscount(chosenCouponDeviceList);
            if (rvCoupons.getAdapter() != null) {
                rvCoupons.getAdapter().notifyDataSetChanged();
            }


            return null;
        });

        rvCoupons.setLayoutManager(new LinearLayoutManager(this));
        rvCoupons.setAdapter(couponBoundDeviceAdapter);

        closeIcon.setOnClickListener(v -> dialog.dismiss());
        // Apply hands the edited copy to applyCouponChanges; close only dismisses.
        btnApply.setOnClickListener(v -> {
            applyCouponChanges(chosenCouponDeviceList);
            dialog.dismiss();
        });
        dialog.setContentView(dialogView);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // The preview observer is removed on dismiss so observers don't pile up each time the
        // dialog is opened again.
        dialog.setOnDismissListener(end -> {
            viewModel.couponDiscountPreview.removeObservers(this);
        });

        dialog.show();
    }

    private void applyCouponChanges(ArrayList<UbiaApiType_OrderCouponSelection> newList) {
        // The dialog's list replaces couponList as is, then row labels are redrawn and the price
        // is requested with the new pairings.
        viewModel.couponList = newList;
        refreshAllDeviceItemCouponUi();
        check4GTotalPrice();
    }


}
