/*
 * Backs a screen that buys 4G data packages for one or more selected devices. It checks the
 * selection, creates an order on the server, then hands off to a web page, Alipay or WeChat
 * payment. The caller must fill the shared public fields first (choose4GListV3, packageItemV3,
 * data4GPlanV3, couponList, noadd, type and the single-device fields) before the click command or
 * order calls run. Price previews from the first-charge endpoint land in LiveData, and a created
 * order is kept in result4GDataV3 or resultNoAdd4GData, which the pay methods read. The view
 * reacts to the one-shot events in uc.
 */
package cn.sylato.pay.viewmodel;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.databinding.ObservableField;
import androidx.lifecycle.MutableLiveData;

import cn.sylato.manager.UsableCouponCache;
import cn.sylato.mv.app.BaseAbViewModel;
import cn.sylato.mv.data.busevent.PlayerEventFramePosition;
import cn.sylato.mvvm.binding.command.BindingAction;
import cn.sylato.mvvm.binding.command.BindingCommand;
import cn.sylato.mvvm.bus.event.SingleLiveEvent;
import cn.sylato.pay.R;
import cn.sylato.pay.utils.PayTrackUtil;
import cn.sylato.pay.utils.PayUtilsV2;
import cn.sylato.pay.utils.WxModule;
import cn.sylato.util.UbiaUtil;

import com.cysatec.Device;
import com.cysatec.manager.DeviceManagerment;
import com.blankj.utilcode.util.LanguageUtils;
import com.blankj.utilcode.util.LogUtils;
import com.google.gson.Gson;
import com.http.NewApiHttpClient;
import com.http.PayHttpClient;
import com.http.ServerApiClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.service.pay.json.sign.PaySign;
import com.service.pay.weixin.gsonbean.WeixinOrder;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.sylato.serverapi.type.UbiaApiType_Card4gOrderCreateDevNoaddReplyData;
import com.sylato.serverapi.type.UbiaApiType_Card4gOrderCreateDevNoaddRequest;
import com.sylato.serverapi.type.UbiaApiType_CardAggregatedPackageItemV3;
import com.sylato.serverapi.type.UbiaApiType_CardFlowOrderDevice;
import com.sylato.serverapi.type.UbiaApiType_CardPackageDetailItem;
import com.sylato.serverapi.type.UbiaApiType_CardPackageServicesV3ReplyData;
import com.sylato.serverapi.type.UbiaApiType_CardService;
import com.sylato.serverapi.type.UbiaApiType_CardServicesReplyData;
import com.sylato.serverapi.type.UbiaApiType_CardSubscriptionChannelProduct;
import com.sylato.serverapi.type.UbiaApiType_CardSuitItemV3;
import com.sylato.serverapi.type.UbiaApiType_CreateCardFlowOrderV3ReplyData;
import com.sylato.serverapi.type.UbiaApiType_CreateCardFlowOrderV3Request;
import com.sylato.serverapi.type.UbiaApiType_GetFirstChargeReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetFirstChargeRequest;
import com.sylato.serverapi.type.UbiaApiType_GetOrderSubscriptionReplyData;
import com.sylato.serverapi.type.UbiaApiType_GlobalCardAggregatedPackageItemV3;
import com.sylato.serverapi.type.UbiaApiType_IccidInfoItemV3;
import com.sylato.serverapi.type.UbiaApiType_OrderCouponSelection;
import com.sylato.serverapi.type.UbiaApiType_ProductV3;
import com.sylato.serverapi.type.UbiaApiType_UserCouponInfo;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * View model for the multi-device 4G purchase flow; most state is public so the screen can fill it
 * before calling the order and pay methods.
 */
public class PayMultiViewModel extends BaseAbViewModel {
    private final String TAG = "PayMultiVM";
    public static final int PAY_SUCCESS = 99;
    public static final int PAY_FAIL = -1;

    /**
     * One-shot events the view observes; most are fired with postCall, so they can be sent from
     * any thread.
     */
    public UIChangeObservable uc = new UIChangeObservable();
    public class UIChangeObservable {
        public SingleLiveEvent<PlayerEventFramePosition> refreshSeekEvent = new SingleLiveEvent<>();
        public SingleLiveEvent<Void> gotoPay4GEvent = new SingleLiveEvent<>();
        public SingleLiveEvent<String> gotoAliPay = new SingleLiveEvent<>();
        public SingleLiveEvent<JSONObject> gotoWxPay = new SingleLiveEvent<>();
        public SingleLiveEvent<Void> showCountryTipDialogEvent = new SingleLiveEvent<>();
        public SingleLiveEvent<Void> showUnpaidOrderTipEvent = new SingleLiveEvent<>();
        public SingleLiveEvent<Void> showProcessTipEvent = new SingleLiveEvent<>();
        /**
         * Posted by the click command once the selection checks pass, before the country check and
         * order creation.
         */
        public SingleLiveEvent<Void> closeOverlayEvent = new SingleLiveEvent<>();
    }

    /**
     * Values for goToPayType, which starts at goToPayType_WEB.
     */
    public static final int goToPayType_WEB = 0;
    public static final int goToPayType_ALIPAY = 1;
    public static final int goToPayType_WXPAY = 2;

    /**
     * Source list for getMatchCardSuitItems, which keeps only the packages whose length equals the
     * chosen package's length.
     */
    public List<UbiaApiType_CardSuitItemV3> cardSuitItemV3s;
    /**
     * Read only by the no-add order path, for currency and standard_package_id, so it must be set
     * when noadd is true.
     */
    public UbiaApiType_CardPackageDetailItem pay4GDetail;
    /**
     * The chosen package. Its length in months (card_package_months, or card_package_days / 30
     * when months is -1) is compared in several methods. The coupon and first-charge methods
     * dereference it without a null check.
     */
    public UbiaApiType_CardAggregatedPackageItemV3 packageItemV3;
    /** 选中的的4G设备信息 V3 */
    public List<UbiaApiType_CardFlowOrderDevice> choose4GListV3 = new ArrayList<>();

    public int goToPayType = goToPayType_WEB;
    public String token;
    public List<String> selUids = new ArrayList<>();
    /**
     * Supplies the is_new_purchase flags per device and the global package lists that
     * getServerNameFromPckId searches.
     */
    public UbiaApiType_CardPackageServicesV3ReplyData.Data data4GPlanV3;
    /**
     * Coupons sent with the first-charge preview in getFirstCharge and with the multi-device order
     * in add4GOrderAdd.
     */
    public List<UbiaApiType_OrderCouponSelection> couponList = new ArrayList<>();
    public List<Device> showDeviceLists = new ArrayList<>();

    public MutableLiveData<UbiaApiType_GetFirstChargeReplyData.Data> mGetFirstChargeData = new MutableLiveData<>();

    public BindingCommand activateClickCommand;
    public BindingCommand agreementOnClickCommand;

    /**
     * Starts true. Only an explicit false blocks the pay click, and agreementOnClickCommand
     * toggles it.
     */
    public ObservableField<Boolean> agreement = new ObservableField<>(true);
    /**
     * Holds the order from add4GOrderAdd. Each successful create sets one of these two fields and
     * clears the other, so the pay methods read whichever is non-null.
     */
    public UbiaApiType_CreateCardFlowOrderV3ReplyData.Data result4GDataV3;
    public UbiaApiType_Card4gOrderCreateDevNoaddReplyData.Data resultNoAdd4GData;


    /**
     * Picks the single-device order endpoint (true) or the multi-device one (false). iccid and uid
     * are read only on the true path.
     */
    public boolean noadd;
    public String iccid;
    public String uid;
    /**
     * The click command acts only when this is 4 or 5. getServerNameFromPckId picks its package
     * list by whether it is 5.
     */
    public int type;
    public int days;
    public String name;

    public Map<String, Boolean> showTapsMap = new HashMap<>();
    /**
     * Its cycle_month is the first source isAllDeviceSub4G uses for the current subscription
     * length.
     */
    public UbiaApiType_CardSubscriptionChannelProduct autoSubscribe4GServer; //cloud 流量套餐订阅
    public UbiaApiType_GetOrderSubscriptionReplyData.Data orderSubscription;
    /**
     * Fallback source of the subscription cycle, read by get4GServiceSubMonthValue when
     * autoSubscribe4GServer reports 0 months.
     */
    public UbiaApiType_CardServicesReplyData.Data cardServices4G; // 4G

    /**
     * A device counts as a new purchase if either the subscription suits or the single-purchase
     * suits flag it. When data4GPlanV3 is null, both lookups get a null list and the result is
     * false.
     */
    private boolean isNewPurchaseDevice(String deviceUid) {
        return isNewPurchaseDevice(deviceUid, data4GPlanV3 == null ? null : data4GPlanV3.card_subscription_suits)
                || isNewPurchaseDevice(deviceUid, data4GPlanV3 == null ? null : data4GPlanV3.card_sgl_purchase_suits);
    }

    /**
     * Returns true at the first ICCID entry whose device_id equals the uid and whose
     * is_new_purchase is Boolean.TRUE, so a null flag counts as false. An empty uid or a null list
     * gives false.
     */
    private boolean isNewPurchaseDevice(String deviceUid, List<UbiaApiType_CardSuitItemV3> cardSuites) {
        if (!TextUtils.isEmpty(deviceUid) && cardSuites != null) {
            for (UbiaApiType_CardSuitItemV3 cardSuiteItem : cardSuites) {
                if (cardSuiteItem == null || cardSuiteItem.iccid_infos == null) {
                    continue;
                }
                for (UbiaApiType_IccidInfoItemV3 iccidInfo : cardSuiteItem.iccid_infos) {
                    if (iccidInfo != null && TextUtils.equals(deviceUid, iccidInfo.device_id)
                            && Boolean.TRUE.equals(iccidInfo.is_new_purchase)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    /**
     * Filled only by a successful getPreviewCouponDiscount. Failed previews leave the last value
     * in place.
     */
    public MutableLiveData<UbiaApiType_GetFirstChargeReplyData.Data> couponDiscountPreview = new MutableLiveData<>();
    /** 流量号码订阅的周期月数 */
    public long get4GServiceSubMonthValue(){
        // Returns the cycle_month of the first selected device whose ICCID matches a service whose
        // first auto_subscribe entry is in state "3_activated" and owned by the user. With several
        // matches, the order of choose4GListV3 decides which one wins, and 0 means none matched.
        for (UbiaApiType_CardFlowOrderDevice item : choose4GListV3) {
            Device device = DeviceManagerment.getDevice(item.device_id);
            if (device == null){
                continue;
            }
            // Skips a device whose registry uid is not exactly the selected id, a device with no
            // deviceInfo, or every device while cardServices4G is not loaded.
            if (!item.device_id.equals(device.getUid()) || device.deviceInfo == null || cardServices4G == null){
                continue;
            }
            if (!TextUtils.isEmpty(device.deviceInfo.iccid)) {
                for (UbiaApiType_CardService service : cardServices4G.items) {
                    if (service == null) {
                        continue;
                    }
                    if (device.deviceInfo.iccid.equals(service.iccid) && service.auto_subscribe.get(0) != null
                            && "3_activated".equals(service.auto_subscribe.get(0).state) && service.auto_subscribe.get(0).is_owner) {
                        return service.auto_subscribe.get(0).cycle_month;
                    }
                }
            }
        }
        return 0L;
    }
    public List<UbiaApiType_UserCouponInfo> getCurrentChooseDeviceUsableCoupon() {
        // Collects deviceInfo.productId for each selected device found in DeviceManagerment.
        // Duplicates are kept, and devices that are not found are skipped.
        List<String> availableDeviceModeList = new ArrayList<>();

        for (UbiaApiType_CardFlowOrderDevice device : choose4GListV3) {
            Device device1 = DeviceManagerment.getDevice(device.device_id);
            if (device1 == null) {
                continue;
            }
            if (device1.deviceInfo != null) {
                String iccid = device1.deviceInfo.productId;
                if (iccid != null) {
                    availableDeviceModeList.add(iccid);
                }
            }
        }

        // The length argument is the package months as a string, or days / 30 when months is -1,
        // so 365 days gives "12".
        return UsableCouponCache.getSortedUsableCoupons("cardflow", availableDeviceModeList,packageItemV3.card_package_months==-1?String.valueOf(packageItemV3.card_package_days/30): packageItemV3.card_package_months.toString());
    }
    /**
     * Builds the two binding commands; the pay click runs its checks in a fixed order and stops at
     * the first that fails.
     */
    public PayMultiViewModel(@NonNull Application application) {
        super(application);
        activateClickCommand = new BindingCommand<>(() -> {
            LogUtils.dTag(TAG, "activateClickCommand222");
            // A null agreement value does not block the click; only Boolean.FALSE does.
            if (Boolean.FALSE.equals(agreement.get())) {
                PayTrackUtil.INSTANCE.trackPayActionClickPayBlocked("agreement_not_checked");
                getHelper().showMessage(getString(R.string.register_protocol_tip));
                return;
            }

            // For any other type, the click does nothing after the agreement check.
            if (type==4||type == 5) {
                if (choose4GListV3.isEmpty()) {
                    PayTrackUtil.INSTANCE.trackPayActionClickPayBlocked("device_not_selected");
                    getHelper().showMessage(getString(R.string.pay_please_selected_device));
                    return;
                }
                // Blocks the click when every selected device already has a subscription whose
                // cycle matches the chosen package length.
                if (isAllDeviceSub4G()){
                    getHelper().showMessage(getString(R.string.pay_all_devices_have_subscribed));
                    return;
                }
                uc.closeOverlayEvent.postCall();

                // If any selected device is in a flagged suit, the country tip is shown instead of
                // creating an order. Otherwise an order is created only once the first-charge
                // preview holds a value, so a click before the preview arrives, or after it
                // failed, only closes the overlay.
                if (isMIDECountryCode()) {
                    uc.showCountryTipDialogEvent.postCall();
                } else if (mGetFirstChargeData.getValue() != null){
                    add4GOrder();
                }
            }
        });


        // Flips the agreement flag and saves it under "pay_is_agreement". A null value is treated
        // like false, so it becomes true.
        agreementOnClickCommand = new BindingCommand<>(new BindingAction() {
            @Override
            public void call() {
                if (Boolean.TRUE.equals(agreement.get())) {
                    agreement.set(false);
                    getHelper().saveConfig("pay_is_agreement", false);
                } else {
                    agreement.set(true);
                    getHelper().saveConfig("pay_is_agreement", true);
                }
            }
        });
    }

    @Override
    public void accept(Object o) {

    }

    @Override
    public void registerRxBus() {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The token is read once here and later attached to the Alipay sign request.
        token = getHelper().getConfig("TOKEN");
    }

    /**
     * Create 4G order
     */
    public void add4GOrder() {
        // noadd decides between the single-device request built from iccid, uid and pay4GDetail
        // and the multi-device request built from the selection.
        if (noadd) {
            add4GOrderNotAdd();
        } else {
            add4GOrderAdd();
        }
    }

    @SuppressLint("CheckResult")
    private void add4GOrderAdd() {
        // Every branch of both callbacks below dismisses this dialog, so it never stays on screen
        // after the call ends.
        showTimeDialog();
        UbiaApiType_CreateCardFlowOrderV3Request request = new UbiaApiType_CreateCardFlowOrderV3Request();
        // The selection list itself is sent, not a copy.
        request.card_flow_order_devices = choose4GListV3;

        request.coupons = couponList;
        request.country_region_code = UbiaUtil.getRegionCode();

        List<String> uids = new ArrayList<>();
        for (UbiaApiType_CardFlowOrderDevice device : choose4GListV3) {
            uids.add(device.device_id);
        }
        // Records the device ids of this order before the request goes out, for the later payment
        // steps.
        PayUtilsV2.INSTANCE.updateOrderUids(uids);
        PayTrackUtil.INSTANCE.trackPayStepCreateOrder("start", null, null, null, null);
        ServerApiClient.getApiService().callCreateCardflowOrderV3(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseResponse -> {
                    // Code 0 stores the order, clears the no-add result, opens payment and
                    // refreshes the available coupons. 50008 and 50009 show their tips, and any
                    // non-zero code is also tracked as a failure with its code and message. Other
                    // non-zero codes show nothing to the user.
                    if (baseResponse.getCode() == 0) {
                        result4GDataV3 = baseResponse.getData();
                        resultNoAdd4GData = null;
                        uc.gotoPay4GEvent.postCall();
                        PayTrackUtil.INSTANCE.trackPayStepCreateOrder("success", result4GDataV3.order_id, null, null, null);
                        PayUtilsV2.INSTANCE.queryAvailableCoupons();
                    } else if (baseResponse.getCode() == 50008) {
                        uc.showUnpaidOrderTipEvent.postCall();
                        PayTrackUtil.INSTANCE.trackPayActionClickPayBlocked("unpaid_order");
                    } else if (baseResponse.getCode() == 50009) {
                        uc.showProcessTipEvent.postCall();
                        PayTrackUtil.INSTANCE.trackPayActionClickPayBlocked("traffic_subscription_review");
                    }
                    if (baseResponse.getCode() != 0) {
                        PayTrackUtil.INSTANCE.trackPayStepCreateOrder("fail", null, null, baseResponse.getCode(), baseResponse.getMsg());
                    }
                    dismissDialog();
                }, throwable -> {
                    PayTrackUtil.INSTANCE.trackPayStepCreateOrder("fail", null, null, null, throwable.getMessage());
                    dismissDialog();
                    LogUtils.eTag(TAG, "add4GOrderNotAdd,throwable:" + throwable.getCause() + throwable.getMessage());
                });
    }

    @SuppressLint("CheckResult")
    private void add4GOrderNotAdd() {
        showTimeDialog();
        // Single-device request: no coupon list and no region code are sent on this path.
        UbiaApiType_Card4gOrderCreateDevNoaddRequest request = new UbiaApiType_Card4gOrderCreateDevNoaddRequest();
        request.iccid = iccid;
        request.uid = uid;
        request.currency = pay4GDetail.currency;
        request.package_id = pay4GDetail.standard_package_id;
        List<String> uids = new ArrayList<>();
        uids.add(uid);
        PayUtilsV2.INSTANCE.updateOrderUids(uids);
        PayTrackUtil.INSTANCE.trackPayStepCreateOrder("start", null, null, null, null);
        ServerApiClient.getApiService()
                .callCard4gOrderCreateDevNoadd(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseResponse -> {
                    // Unlike the multi-device path, success here also tracks trade_no and does not
                    // refresh the available coupons.
                    if (baseResponse.getCode() == 0) {
                        result4GDataV3 = null;
                        resultNoAdd4GData = baseResponse.getData();
                        uc.gotoPay4GEvent.postCall();
                        PayTrackUtil.INSTANCE.trackPayStepCreateOrder("success", resultNoAdd4GData.order_id, resultNoAdd4GData.trade_no, null, null);
                    } else if (baseResponse.getCode() == 50008) {
                        uc.showUnpaidOrderTipEvent.postCall();
                        PayTrackUtil.INSTANCE.trackPayActionClickPayBlocked("unpaid_order");
                    } else if (baseResponse.getCode() == 50009) {
                        uc.showProcessTipEvent.postCall();
                        PayTrackUtil.INSTANCE.trackPayActionClickPayBlocked("traffic_subscription_review");
                    }
                    if (baseResponse.getCode() != 0) {
                        PayTrackUtil.INSTANCE.trackPayStepCreateOrder("fail", null, null, baseResponse.getCode(), baseResponse.getMsg());
                    }
                    dismissDialog();
                }, throwable -> {
                    PayTrackUtil.INSTANCE.trackPayStepCreateOrder("fail", null, null, null, throwable.getMessage());
                    dismissDialog();
                    LogUtils.eTag(TAG, "add4GOrderNotAdd,throwable:" + throwable.getCause() + throwable.getMessage());
                });
    }

    public String getPayPalUrl(String token, String orderId, boolean autoSub) {
        // The region comes from the text form of the system locale: "en_US" gives "US", and
        // "zh_CN_#Hans" gives "CN" (the part up to the next underscore). A locale with no
        // underscore, or any exception, falls back to "US".
        String region = LanguageUtils.getSystemLanguage().toString();
        int i = region.indexOf("_");
        if (i >= 0) {
            try {
                region = region.substring(i + 1).split("_")[0];
            } catch (Exception e) {
                e.printStackTrace();
                region = "US";
            }
        } else {
            region = "US";
        }
        String ver = UbiaUtil.getLocalVersionName(getApplication());
        String params = "token=%s&order_id_v2=%s&app=%s&system=android&ver=%s&pay_ver=2&rg=%s&sub=%s";
        String sub = autoSub ? "1" : "0";
        // The result is WP_URL followed by a query string with the token, order id, fixed app
        // name, app version, region and sub=1 or 0 for auto-subscribe.
        String url = String.format(params, token, orderId, "xegapro", ver, region, sub);
        return String.format("%s?%s", NewApiHttpClient.WP_URL, url);
    }

    public void goWeixinPay() {
        // The order id is taken from the multi-device result first, then the no-add result. With
        // neither, the user sees a generic failure and no request is sent. No token is set on this
        // request.
        PaySign paySign = new PaySign();
        if (result4GDataV3 != null) {
            paySign.setOrder_id_v2(result4GDataV3.order_id);
        } else if (resultNoAdd4GData != null) {
            paySign.setOrder_id_v2(resultNoAdd4GData.order_id);
        } else {
            getHelper().showMessage(getString(R.string.comm_fail));
            return;
        }

        PayHttpClient.getInstance().signWxOrder(getApplication(), new JsonHttpResponseHandler() {
            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                super.onFailure(e, errorResponse);
                // On failure the user sees nothing; the error is only logged.
                LogUtils.dTag("guo..signWxOrder", "fail=" + e.toString());
            }

            @Override
            public void onSuccess(JSONObject response) {
                // Only when the response code is 0 and WeChat is installed is the whole response
                // parsed into WeixinOrder. Its order_info fields are then copied one to one into
                // the PayReq. Otherwise the user gets the payment-failed toast.
                if (response.optInt("code") == 0 && WxModule.getInstance().isInstalled()) {
                    WeixinOrder weixinOrder = new Gson().fromJson(response.toString(), WeixinOrder.class);
                    PayReq payReq = new PayReq();
                    payReq.appId = weixinOrder.getOrder_info().getAppid();
                    LogUtils.dTag("guo..payWeixin", "appId=" + weixinOrder.getOrder_info().getAppid() + " #############");
                    payReq.partnerId = weixinOrder.getOrder_info().getPartnerid();
                    LogUtils.dTag("guo..payWeixin", "partnerId=" + weixinOrder.getOrder_info().getPartnerid() + " #############");
                    payReq.prepayId = weixinOrder.getOrder_info().getPrepayid();
                    LogUtils.dTag("guo..payWeixin", "prepayId=" + weixinOrder.getOrder_info().getPrepayid() + " #############");
                    payReq.packageValue = weixinOrder.getOrder_info().getPkg();
                    LogUtils.dTag("guo..payWeixin", "packageValue=" + weixinOrder.getOrder_info().getPkg() + " #############");
                    payReq.nonceStr = weixinOrder.getOrder_info().getNoncestr();
                    LogUtils.dTag("guo..payWeixin", "nonceStr=" + weixinOrder.getOrder_info().getNoncestr() + " #############");
                    payReq.timeStamp = weixinOrder.getOrder_info().getTimestamp();
                    LogUtils.dTag("guo..payWeixin", "timeStamp=" + weixinOrder.getOrder_info().getTimestamp() + " #############");
                    payReq.sign = weixinOrder.getOrder_info().getSign();
                    LogUtils.dTag("guo..payWeixin", "sign=" + weixinOrder.getOrder_info().getSign());
                    WxModule.getInstance().sendPayReq(payReq);
                } else {
                    showToast(R.string.my_cloud_pay_fail);
                }
                // The base handler runs after the pay request has been sent.
                super.onSuccess(response);
            }
        }, paySign);
    }

    public void doAliPay() {

        // Uses the same order-id choice as goWeixinPay, but also attaches the token read in
        // onCreate.
        PaySign paySign = new PaySign();

        if (result4GDataV3 != null) {
            paySign.setOrder_id_v2(result4GDataV3.order_id);
        } else if (resultNoAdd4GData != null) {
            paySign.setOrder_id_v2(resultNoAdd4GData.order_id);
        } else {
            getHelper().showMessage(getString(R.string.comm_fail));
            return;
        }
        paySign.setToken(token);

        PayHttpClient.getInstance().signOrder(getApplication(), new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                LogUtils.eTag(TAG, "signOrder fail=" + error.getMessage());
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);

                // The raw response body is parsed as a PaySign, and its order info string is
                // passed to the view through gotoAliPay.
                PaySign paySign = new Gson().fromJson(new String(responseBody), PaySign.class);

                uc.gotoAliPay.setValue(paySign.getOrderInfo());
            }
        }, paySign);
    }

    /**
     * 复制文字
     */
    public void copyTextToClipboard(String text) {
        try {
            // Gets the clipboard from the application context, so it works without an activity.
            ClipboardManager clipboard = (ClipboardManager) getApplication().getSystemService(getApplication().CLIPBOARD_SERVICE);

            // SDK>32使用此段代码
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            clipboard.clearPrimaryClip();

            // Any exception while copying is only printed, and the success message is then not
            // shown.
            ClipData clip = ClipData.newPlainText("Copied Text", text);
            clipboard.setPrimaryClip(clip);
            getHelper().showMessage(getString(R.string.add_uid_number_copied_successfully), 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public UbiaApiType_ProductV3 data;

    @SuppressLint("CheckResult")
    public void getFirstCharge() {
        if (choose4GListV3.isEmpty()) {
            mGetFirstChargeData.postValue(null);
            return ;
        }

        UbiaApiType_GetFirstChargeRequest getFirstChargeRequest = new UbiaApiType_GetFirstChargeRequest();
        getFirstChargeRequest.iap = false;
        getFirstChargeRequest.currency = packageItemV3.card_package_detail.currency;
        getFirstChargeRequest.store_country_region_code = UbiaUtil.getRegionCode();

        getFirstChargeRequest.card_flow_order_devices = choose4GListV3;
        getFirstChargeRequest.coupons = couponList;
        ServerApiClient.getApiService().callGetFirstCharge(getFirstChargeRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    try {
                        if (o != null && o.getCode() == 0) {
                            UbiaApiType_GetFirstChargeReplyData.Data getGLobalPaySaveReplyData = o.getData();
                            if (getGLobalPaySaveReplyData != null) {
                                LogUtils.dTag(TAG, "getGLobalPaySave  success  first amount：" + Double.valueOf(getGLobalPaySaveReplyData.amount));
                                mGetFirstChargeData.postValue(getGLobalPaySaveReplyData);
                            }
                        } else {
                            mGetFirstChargeData.postValue(null);
                        }
                    } catch (Exception e) {
                        LogUtils.eTag(TAG, "getGLobalPaySave onSuccess but Exception:" + e.getMessage() + e.getCause());
                        e.printStackTrace();
                        mGetFirstChargeData.postValue(null);
                    }
                }, throwable -> {
                    LogUtils.eTag(TAG, "getGLobalPaySave throwable:" + throwable.getMessage() + throwable.getCause());
                    mGetFirstChargeData.postValue(null);
                });
    }


    @SuppressLint("CheckResult")
    public void getPreviewCouponDiscount(List<UbiaApiType_OrderCouponSelection> list) {
        UbiaApiType_GetFirstChargeRequest getFirstChargeRequest = new UbiaApiType_GetFirstChargeRequest();
        getFirstChargeRequest.iap = false;
        getFirstChargeRequest.currency = packageItemV3.card_package_detail.currency;
        getFirstChargeRequest.store_country_region_code = UbiaUtil.getRegionCode();
        getFirstChargeRequest.card_flow_order_devices = choose4GListV3;
        getFirstChargeRequest.coupons = list;

        ServerApiClient.getApiService().callGetFirstCharge(getFirstChargeRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    try {
                        if (o != null && o.getCode() == 0) {
                            UbiaApiType_GetFirstChargeReplyData.Data getGLobalPaySaveReplyData = o.getData();
                            if (getGLobalPaySaveReplyData != null) {
                                couponDiscountPreview.postValue(getGLobalPaySaveReplyData);
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.eTag(TAG, "getGLobalPaySave onSuccess but Exception:" + e.getMessage() + e.getCause());
                        e.printStackTrace();
                    }
                }, throwable -> {});
    }

    public List<UbiaApiType_CardSuitItemV3> getMatchCardSuitItems() {
        // Never returns null: missing suits or no chosen package give an empty list.
        List<UbiaApiType_CardSuitItemV3> list = new ArrayList<>();
        if (cardSuitItemV3s!= null && packageItemV3 != null) {
            // With months -1 and days 90 this is 3. A package with months -1 and days 95 also
            // becomes 3 (integer division) and matches, as does one with months 3.
            long packageMonths = packageItemV3.card_package_months == -1? packageItemV3.card_package_days / 30 : packageItemV3.card_package_months;

            for (UbiaApiType_CardSuitItemV3 cardSuiteItem : cardSuitItemV3s) {
                if (cardSuiteItem == null || cardSuiteItem.card_aggregated_packages == null) {
                    continue;
                }

                List<UbiaApiType_CardAggregatedPackageItemV3> matchedPackages = new ArrayList<>();

                for (UbiaApiType_CardAggregatedPackageItemV3 pkg : cardSuiteItem.card_aggregated_packages) {
                    if (pkg == null) {
                        continue;
                    }

                    long currentPackageMonths = pkg.card_package_months == -1? pkg.card_package_days / 30 : pkg.card_package_months;

                    if (currentPackageMonths == packageMonths) {
                        matchedPackages.add(pkg);
                    }
                }

                if (! matchedPackages.isEmpty()) {
                    // A new suit object is built so the source suit's package list stays whole.
                    // iccid_infos and the other fields are shared by reference.
                    UbiaApiType_CardSuitItemV3 suitItem = new UbiaApiType_CardSuitItemV3();
                    suitItem.iccid_infos = cardSuiteItem.iccid_infos;
                    suitItem.aggregated_suit_id = cardSuiteItem.aggregated_suit_id;
                    suitItem.card_group_id = cardSuiteItem.card_group_id;
                    suitItem.card_group_name = cardSuiteItem.card_group_name;
                    suitItem.target_country_code = cardSuiteItem.target_country_code;
                    suitItem.target_region = cardSuiteItem.target_region;
                    suitItem.card_aggregated_packages = matchedPackages;
                    list.add(suitItem);
                }
            }

        }

        return list;
    }

    public Device getDeviceFromHereList(String iccid){
        // Linear search comparing deviceInfo.UID with the argument. Any exception, such as a null
        // deviceInfo, is printed and ends the search with null, even if a later entry would match.
        try {
            for (Device item : showDeviceLists) {
                if (item.deviceInfo.UID.equals(iccid)) {
                    return item;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Type 5 searches the subscription global packages, and other types search the single-purchase
     * ones. The first package whose standard_package_id equals the argument gives its name, and no
     * match gives "". data4GPlanV3 must be set.
     */
    public String getServerNameFromPckId(String standardPackageId) {
        String res = "";
        if (type == 5) {
            for (UbiaApiType_GlobalCardAggregatedPackageItemV3 globalPackageItemV3 : data4GPlanV3.card_subscription_global_packages) {
                if (TextUtils.equals(globalPackageItemV3.card_aggregated_package.card_package_detail.standard_package_id, standardPackageId)) {
                    return globalPackageItemV3.card_aggregated_package.card_package_name;
                }
            }
        } else {
            for (UbiaApiType_GlobalCardAggregatedPackageItemV3 globalPackageItemV3 : data4GPlanV3.card_sgl_purchase_global_packages) {
                if (TextUtils.equals(globalPackageItemV3.card_aggregated_package.card_package_detail.standard_package_id, standardPackageId)) {
                    return globalPackageItemV3.card_aggregated_package.card_package_name;
                }
            }
        }
        return res;
    }

    /** 选中的设备中是否有中东地区的设备 */
    private boolean isMIDECountryCode() {
        // Only suits that match the chosen package length count. An empty selection or no matching
        // suits returns false, so no tip is shown.
        List<UbiaApiType_CardSuitItemV3> rightCardSuitItemV3s = getMatchCardSuitItems();

        if (rightCardSuitItemV3s == null || rightCardSuitItemV3s.isEmpty() || choose4GListV3.isEmpty()) {
            return false;
        }

        Set<String> mTargetIds = new HashSet<>();

        // First pass: collect the aggregated_suit_id of each suit whose target_country_code is one
        // of three fixed codes, ignoring case.
        for (UbiaApiType_CardSuitItemV3 item : rightCardSuitItemV3s) {
            if (item == null || item.target_country_code == null) continue;

            String code = item.target_country_code;
            if (code.equalsIgnoreCase("E0") || code.equalsIgnoreCase("BB") || code.equalsIgnoreCase("72")) {
                mTargetIds.add(item.aggregated_suit_id);
            }
        }


        // Second pass: true as soon as any selected device id appears in the ICCID entries of a
        // flagged suit.
        for (UbiaApiType_CardFlowOrderDevice device : choose4GListV3) {
            for (UbiaApiType_CardSuitItemV3 item : rightCardSuitItemV3s) {
                if (!mTargetIds.contains(item.aggregated_suit_id)) {
                    continue;
                }
                if (item.iccid_infos == null) {
                    continue;
                }
                for (UbiaApiType_IccidInfoItemV3 iccidInfo : item.iccid_infos) {
                    if (iccidInfo != null && TextUtils.equals(iccidInfo.device_id, device.device_id)) {
                        LogUtils.dTag(TAG, "检测到中东地区设备选中: " + device.device_id);
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /** 所选设备全都订阅 */
    public boolean isAllDeviceSub4G() {

        // An empty selection returns false here; the click command checks for that case before
        // calling this.
        if (choose4GListV3.isEmpty()){
            return false;
        }

        /** 设备数量 */
        int size = choose4GListV3.size();
        /** 已订阅设备数量 */
        int auto_subscribe_size = 0;
        // Counts selected devices that have auto-subscribe on and are not flagged as new
        // purchases. Devices missing from DeviceManagerment are not counted, so one missing device
        // makes the counts differ and the result false.
        for (UbiaApiType_CardFlowOrderDevice item : choose4GListV3) {
            Device device = DeviceManagerment.getDevice(item.device_id);
            if (device == null){
                continue;
            }
            if (device.deviceInfo.is_auto_subscribe && !isNewPurchaseDevice(item.device_id)) {
                auto_subscribe_size++;
            }
        }

        LogUtils.dTag(TAG, "isAllDeviceSub4G  size："+size+",auto_subscribe_size="+auto_subscribe_size);

        // Also needs the subscription info and the chosen package. If cycle_month is 0, the
        // services data is used; for example, a 12-month service against a package of 360 days
        // (months -1) gives 12 == 12 and returns true.
        if (auto_subscribe_size == size && autoSubscribe4GServer != null && packageItemV3 != null) {
            long monthCycle = autoSubscribe4GServer.cycle_month;
            if (monthCycle == 0) { //云端没有，再走流量数据中的查询
                monthCycle = get4GServiceSubMonthValue();
            }


            long pkgMonthCycle = packageItemV3.card_package_months == -1 ? (packageItemV3.card_package_days / 30) : packageItemV3.card_package_months;

            if (monthCycle == pkgMonthCycle) {
                return true;
            }
        }
        return false;
    }
}
