/*
 * Drives the 4G traffic-plan purchase screen: it loads plans, decides which plan durations the
 * view shows, creates an order and hands it to Alipay, WeChat Pay or a PayPal web URL. getService
 * picks the unbound-device path (getServiceNoadd fills dataNoAdd) or the bound path
 * (getServiceAddV3 fills data4GPlanV3), and also loads the subscription-only device list. On the
 * bound path the plan reply, the card-service reply and the subscription-only reply arrive
 * independently, so checkServiceResult is re-run as each lands and reads whatever state is
 * present. Order creation stores its reply in resultNoAdd4GData or result4GDataV3, which doAliPay
 * and goWeixinPay then read, so an order must exist before either payment call. Results reach the
 * view through single-fire events in uc and ucBase and through the ObservableField flags.
 */
package cn.sylato.pay.viewmodel;

import android.annotation.SuppressLint;
import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.databinding.ObservableField;

import cn.sylato.bean.DeviceInfo;
import cn.sylato.mvvm.base.BaseModel;
import cn.sylato.mvvm.binding.command.BindingAction;
import cn.sylato.mvvm.binding.command.BindingCommand;
import cn.sylato.mvvm.bus.event.SingleLiveEvent;
import cn.sylato.pay.R;
import cn.sylato.pay.data.PayConfig;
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
import com.sylato.serverapi.type.UbiaApiType_Card4gPackagesDevNoAddReplyData;
import com.sylato.serverapi.type.UbiaApiType_Card4gPackagesDevNoAddRequest;
import com.sylato.serverapi.type.UbiaApiType_CardAggregatedPackageItemV3;
import com.sylato.serverapi.type.UbiaApiType_CardFlowOrderDevice;
import com.sylato.serverapi.type.UbiaApiType_CardFlowPackageItem;
import com.sylato.serverapi.type.UbiaApiType_CardPackageServicesV3ReplyData;
import com.sylato.serverapi.type.UbiaApiType_CardPackageServicesV3Request;
import com.sylato.serverapi.type.UbiaApiType_CardService;
import com.sylato.serverapi.type.UbiaApiType_CardServicesReplyData;
import com.sylato.serverapi.type.UbiaApiType_CardServicesRequest;
import com.sylato.serverapi.type.UbiaApiType_CardSuitItemV3;
import com.sylato.serverapi.type.UbiaApiType_CreateCardFlowOrderV3ReplyData;
import com.sylato.serverapi.type.UbiaApiType_CreateCardFlowOrderV3Request;
import com.sylato.serverapi.type.UbiaApiType_EsimService;
import com.sylato.serverapi.type.UbiaApiType_GetFirstChargeReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetFirstChargeRequest;
import com.sylato.serverapi.type.UbiaApiType_GetPurchaseExtraConditionRequest;
import com.sylato.serverapi.type.UbiaApiType_IccidInfoItemV3;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Reads uid, iccid, isNoBindDev, isChinaMainLand, days and ucBase without declaring them here;
 * each load, check and order method uses their values as they stand at call time.
 */
public class Pay4GViewModel extends PayBaseAbViewModel<BaseModel> {

    /**
     * The identity hash in the tag lets log lines from two live instances of this view model be
     * told apart.
     */
    private final String TAG = "Pay4GViewModel@" + Integer.toHexString(hashCode());

    public UIChangeObservable uc = new UIChangeObservable();
    /**
     * Bound-device plan reply; null until getServiceAddV3 succeeds, and checkServiceResult and
     * isNewPurchaseDevice treat null as having no suits at all.
     */
    public UbiaApiType_CardPackageServicesV3ReplyData.Data data4GPlanV3;
    /**
     * Package picked on the unbound-device path; add4GOrderNotAdd reads its currency and
     * package_id, so it must be set before that call.
     */
    public UbiaApiType_CardFlowPackageItem choose4G;
    /**
     * Aggregated package picked on the bound path; an order or first-charge request is built only
     * when it and its card_package_detail carry a non-empty standard_package_id.
     */
    public UbiaApiType_CardAggregatedPackageItemV3 choose4GPackageV3;
    /**
     * Unbound-device package list, filled by getServiceNoadd on a code-0 reply.
     */
    public UbiaApiType_Card4gPackagesDevNoAddReplyData.Data dataNoAdd;
    /**
     * Card and eSIM service states for the listed iccids and eids; while null,
     * canPurchaseSubscribeProduct and isDeviceSubscrice return false for any device not flagged as
     * a new purchase.
     */
    public UbiaApiType_CardServicesReplyData.Data cardServices4G;
    /**
     * Order reply from add4GOrderNotAdd; the payment methods use it only when result4GDataV3 is
     * null.
     */
    public UbiaApiType_Card4gOrderCreateDevNoaddReplyData.Data resultNoAdd4GData;
    /**
     * Order reply from addDirectPurchaseOrder; doAliPay and goWeixinPay take its order_id first
     * when it is set.
     */
    public UbiaApiType_CreateCardFlowOrderV3ReplyData.Data result4GDataV3;
    public List<UbiaApiType_CardSuitItemV3> choose4GSuitsV3;
    /**
     * Account token read once in onCreate and sent with the Alipay sign request.
     */
    public String token;
    /**
     * This flag and the two visibility flags below are rewritten together by checkServiceResult,
     * alongside days.
     */
    public ObservableField<Boolean> isDays30_1 = new ObservableField<>(true);
    public ObservableField<Boolean> is7dayVisibility = new ObservableField<>(true);
    public ObservableField<Boolean> is30dayVisibility = new ObservableField<>(true);
    /**
     * Starts unchecked; only agreementOnClickCommand changes it.
     */
    public ObservableField<Boolean> agreement = new ObservableField<>(false);
    public ObservableField<Boolean> topTabVisibility = new ObservableField<>(true);
    public int goToPayType = 0;

    /**
     * Events the view observes; the request callbacks below run on the main thread because of
     * observeOn, which is why some of them use setValue directly.
     */
    public class UIChangeObservable {
        /**
         * Carries true when plan data is ready to draw and false when a plan load throws.
         */
        public SingleLiveEvent<Boolean> init4GViewEvent = new SingleLiveEvent<>();
        public SingleLiveEvent<Void> initCardServices4GEvent = new SingleLiveEvent<>();
        public SingleLiveEvent<Void> gotoPay4GEvent = new SingleLiveEvent<>();
        /** 存在 pending/unpaid 订单，50008 */
        public SingleLiveEvent<Void> showUnpaidOrderTipEvent = new SingleLiveEvent<>();
        /**
         * Posted when an order request returns code 50009.
         */
        public SingleLiveEvent<Void> showProcessTipEvent = new SingleLiveEvent<>();
        /**
         * Carries the signed order-info string produced by doAliPay.
         */
        public SingleLiveEvent<String> gotoAliPay = new SingleLiveEvent<>();
        /**
         * Set true when an order request starts and false once it ends, by reply or by error.
         */
        public SingleLiveEvent<Boolean> waitDialog = new SingleLiveEvent<>();
        /**
         * Carries the first-charge data, or null when there is no device to quote or the request
         * fails in any way.
         */
        public SingleLiveEvent<UbiaApiType_GetFirstChargeReplyData.Data> directPurchaseFirstChargeEvent = new SingleLiveEvent<>();
    }

    public Pay4GViewModel(@NonNull Application application) {
        super(application);
    }

    @Override
    public void onCreate() {
        // The parent must finish its own setup first, since getHelper is used right after.
        super.onCreate();
        // Read only here, so a token stored later is not seen by this instance.
        this.token = getHelper().getConfig("TOKEN");
    }

    @Override
    public void accept(Object o) {

    }

    /**
     * Region comes from the system locale text after the first underscore, e.g. "en_GB" gives
     * "GB". With no underscore, e.g. "en", it falls back to "US". Only the text up to a next
     * underscore is kept, so "zh_CN_#Hans" gives "CN".
     */
    public String getPayPalUrl(String token, String order_id, boolean isFirstPaid) {
        // Locale.toString joins language, country and script parts with underscores, which is what
        // the split below relies on.
        String country = LanguageUtils.getSystemLanguage().toString();
        String language;
        int index = country.indexOf("_");
        if(index >=0){
            try{
                language = country.substring(index+1).split("_")[0];
            }catch (Exception e){
                e.printStackTrace();
                language = "US";
            }
        }else{
            language = "US";
        }
        String curVersion = UbiaUtil.getLocalVersionName(getApplication());
        // Example: locale en_GB, version 1.2, order id 42 and isFirstPaid true give a query ending
        // ver=1.2&pay_ver=2&rg=GB&sub=1; pay_ver and system are fixed.
        String sub = isFirstPaid ? "1" : "0";
        return String.format("%s?token=%s&order_id_v2=%s&app=%s&system=android&ver=%s&pay_ver=2&rg=%s&sub=%s",  NewApiHttpClient.WP_URL,token,order_id, "xegapro",curVersion,language, sub);
    }

    /**
     * Hands the ids to PayConfig.removeSubscriptionOnlyDeviceIds;
     * PayConfig.isSubscriptionOnlyDevice is what areAllCurrentDevicesSubscriptionOnly consults on
     * the next checkServiceResult.
     */
    public void restoreSinglePurchaseAfterSubscriptionFailure(List<String> deviceIds) {
        PayConfig.get().removeSubscriptionOnlyDeviceIds(deviceIds);
    }

    /**
     * Creates an order for a device not bound to the account from iccid, uid and choose4G. The
     * returned Disposable is not kept, hence the CheckResult suppression; this holds for every
     * request in the class.
     */
    @SuppressLint("CheckResult")
    public void add4GOrderNotAdd() {
        // Shown before any work so the dialog covers the whole request; each reply and error path
        // below sets it back to false.
        uc.waitDialog.postValue(true);
        PayTrackUtil.INSTANCE.trackPayStepCreateOrder("start", null, null, null, null);
        UbiaApiType_Card4gOrderCreateDevNoaddRequest request = new UbiaApiType_Card4gOrderCreateDevNoaddRequest();
        request.iccid = this.iccid;
        request.uid = this.uid;
        request.currency = this.choose4G.currency;
        request.package_id = this.choose4G.package_id;
        // The uid is registered with PayUtilsV2 before the request, so it is registered even when
        // the server rejects the order.
        List<String> unpaidOrderUids = new ArrayList<>();
        unpaidOrderUids.add(this.uid);
        PayUtilsV2.INSTANCE.updateOrderUids(unpaidOrderUids);
        ServerApiClient.getApiService()
                .callCard4gOrderCreateDevNoadd(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // On code 0 the reply is stored before gotoPay4GEvent is posted, so a payment
                    // method called from the view finds the order id.
                    if (response.getCode() == 0) {
                        this.resultNoAdd4GData = response.getData();
                        uc.gotoPay4GEvent.postCall();
                        PayTrackUtil.INSTANCE.trackPayStepCreateOrder("success", resultNoAdd4GData.order_id, resultNoAdd4GData.trade_no, null, null);
                    }else if (response.getCode() == 50008) {
                        uc.showUnpaidOrderTipEvent.postCall();
                        PayTrackUtil.INSTANCE.trackPayActionClickPayBlocked("unpaid_order");
                    }else if (response.getCode() == 50009) {
                        uc.showProcessTipEvent.postCall();
                        PayTrackUtil.INSTANCE.trackPayActionClickPayBlocked("traffic_subscription_review");
                    }
                    // Kept apart from the branches above so 50008, 50009 and every other non-zero
                    // code also record a failed create-order step.
                    if (response.getCode() != 0) {
                        PayTrackUtil.INSTANCE.trackPayStepCreateOrder("fail", null, null, response.getCode(), response.getMsg());
                    }
                    uc.waitDialog.postValue(false);
                }, throwable -> {
                    PayTrackUtil.INSTANCE.trackPayStepCreateOrder("fail", null, null, null, throwable.getMessage());
                    uc.waitDialog.postValue(false);
                    LogUtils.eTag(TAG, "add4GOrderNotAdd,throwable:" + throwable.getCause() + throwable.getMessage());
                });
    }

    /**
     * Creates a V3 order for the bound device in uid with the aggregated package in
     * choose4GPackageV3, an empty coupon list and the current region code.
     */
    @SuppressLint("CheckResult")
    public void addDirectPurchaseOrder() {
        List<UbiaApiType_CardFlowOrderDevice> devices = buildDirectPurchaseOrderDevices();
        // An empty list means uid or the standard package id is missing; the failure message is
        // shown and no dialog or tracking starts.
        if (devices.isEmpty()) {
            getHelper().showMessage(getString(R.string.comm_fail));
            return;
        }
        uc.waitDialog.postValue(true);
        PayTrackUtil.INSTANCE.trackPayStepCreateOrder("start", null, null, null, null);
        UbiaApiType_CreateCardFlowOrderV3Request request = new UbiaApiType_CreateCardFlowOrderV3Request();
        request.card_flow_order_devices = devices;
        request.coupons = new ArrayList<>();
        request.country_region_code = UbiaUtil.getRegionCode();
        List<String> unpaidOrderUids = new ArrayList<>();
        // Every device id in the order is registered; buildDirectPurchaseOrderDevices yields at
        // most one.
        for (UbiaApiType_CardFlowOrderDevice device123 : devices) {
            unpaidOrderUids.add(device123.device_id);
        }
        PayUtilsV2.INSTANCE.updateOrderUids(unpaidOrderUids);
        ServerApiClient.getApiService()
                .callCreateCardflowOrderV3(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // Unlike add4GOrderNotAdd, success here also needs non-null data.
                    if (response.getCode() == 0 && response.getData() != null) {
                        this.result4GDataV3 = response.getData();
                        // Cleared so a previous unbound order does not linger beside the new V3
                        // order.
                        this.resultNoAdd4GData = null;
                        uc.gotoPay4GEvent.postCall();
                        PayTrackUtil.INSTANCE.trackPayStepCreateOrder("success", result4GDataV3.order_id, null, null, null);
                    }else if (response.getCode() == 50008) {
                        uc.showUnpaidOrderTipEvent.postCall();
                        PayTrackUtil.INSTANCE.trackPayActionClickPayBlocked("unpaid_order");
                    }else if (response.getCode() == 50009) {
                        uc.showProcessTipEvent.postCall();
                        PayTrackUtil.INSTANCE.trackPayActionClickPayBlocked("traffic_subscription_review");
                    }
                    if (response.getCode() != 0) {
                        PayTrackUtil.INSTANCE.trackPayStepCreateOrder("fail", null, null, response.getCode(), response.getMsg());
                    }
                    uc.waitDialog.postValue(false);
                }, throwable -> {
                    PayTrackUtil.INSTANCE.trackPayStepCreateOrder("fail", null, null, null, throwable.getMessage());
                    uc.waitDialog.postValue(false);
                    LogUtils.eTag(TAG, "addDirectPurchaseOrder failed: " + throwable.getMessage());
                });
    }

    /**
     * Requests the first-charge quote for the same device list addDirectPurchaseOrder would send,
     * with iap false and no coupons.
     */
    @SuppressLint("CheckResult")
    public void getDirectPurchaseFirstCharge() {
        List<UbiaApiType_CardFlowOrderDevice> devices = buildDirectPurchaseOrderDevices();
        if (devices.isEmpty()) {
            // Posting null keeps the observer's contract of one answer per request even when
            // nothing is sent.
            uc.directPurchaseFirstChargeEvent.postValue(null);
            return;
        }
        UbiaApiType_GetFirstChargeRequest request = new UbiaApiType_GetFirstChargeRequest();
        request.iap = false;
        // Cannot be null here: a non-empty device list is only built when choose4GPackageV3 and
        // its detail are non-null.
        request.currency = this.choose4GPackageV3.card_package_detail.currency;
        request.store_country_region_code = UbiaUtil.getRegionCode();
        request.card_flow_order_devices = devices;
        request.coupons = new ArrayList<>();
        ServerApiClient.getApiService()
                .callGetFirstCharge(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // A null reply or non-zero code is reported the same way as a thrown error, as
                    // null.
                    if (response != null && response.getCode() == 0) {
                        uc.directPurchaseFirstChargeEvent.postValue(response.getData());
                    } else {
                        uc.directPurchaseFirstChargeEvent.postValue(null);
                    }
                }, throwable -> {
                    LogUtils.eTag(TAG, "getDirectPurchaseFirstCharge failed: " + throwable.getMessage());
                    uc.directPurchaseFirstChargeEvent.postValue(null);
                });
    }

    /**
     * Returns zero or one entry. Example: uid "A1" with standard_package_id "P" gives one device
     * {A1, P}; an empty uid, null package, null detail or empty id gives an empty list.
     */
    private List<UbiaApiType_CardFlowOrderDevice> buildDirectPurchaseOrderDevices() {
        List<UbiaApiType_CardFlowOrderDevice> devices = new ArrayList<>();
        boolean aggregatedPackageSelected = choose4GPackageV3 != null
                && choose4GPackageV3.card_package_detail != null
                && !TextUtils.isEmpty(choose4GPackageV3.card_package_detail.standard_package_id);
        if (!TextUtils.isEmpty(uid) && aggregatedPackageSelected) {
            UbiaApiType_CardFlowOrderDevice device = new UbiaApiType_CardFlowOrderDevice();
            device.device_id = uid;
            device.standard_package_id = choose4GPackageV3.card_package_detail.standard_package_id;
            devices.add(device);
        }
        return devices;
    }

    /**
     * Loads packages for a device not bound to the account, keyed by uid and iccid.
     */
    public void getServiceNoadd() {
        UbiaApiType_Card4gPackagesDevNoAddRequest req = new UbiaApiType_Card4gPackagesDevNoAddRequest();
        req.uid = this.uid;
        req.iccid = this.iccid;

        ServerApiClient.getApiService()
                .callCard4gPackagesDevNoAdd(req)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<UbiaApiType_Card4gPackagesDevNoAddReplyData>) response -> {
                    if (response.getCode() == 0) {
                        dataNoAdd = response.getData();
                        // setValue is allowed because observeOn moved this callback to the main
                        // thread.
                        uc.init4GViewEvent.setValue(true);
                        // Tracks the number of packages offered on success.
                        PayTrackUtil.INSTANCE.trackPayStepLoadNoBoundTrafficProducts(
                                "success", dataNoAdd.packages.size(), null, null);
                    } else {
                        PayTrackUtil.INSTANCE.trackPayStepLoadNoBoundTrafficProducts(
                                "fail", null, response.getCode(), response.getMessage());
                    }
                }, (Consumer<Throwable>) throwable -> {
                    uc.init4GViewEvent.setValue(false);
                    PayTrackUtil.INSTANCE.trackPayStepLoadNoBoundTrafficProducts(
                            "fail", null, null, throwable.getMessage());
                });
    }

    /**
     * The subscription-only load and the plan load run concurrently, so their replies can land in
     * either order; loadSubscriptionOnlyDevices re-runs checkServiceResult if plans are already
     * in.
     */
    public void getService() {
        // Returns at once on the unbound path, where no subscription-only list is used.
        loadSubscriptionOnlyDevices();
        if (this.isNoBindDev) {
            getServiceNoadd();
        } else {
            getServiceAddV3();
        }
    }

    /**
     * Matches by substring: "8986" matches a device whose iccid is "898600123", and an empty
     * argument matches any device with an iccid. Any exception during the scan, such as a null
     * argument or null list entry, yields false.
     */
    public boolean getIccidIsOnDeviceList(String iccid) {
        try {
            for (Device d : DeviceManagerment.DeviceList) {
                DeviceInfo devInfo = d.deviceInfo;
                if (devInfo != null && devInfo.iccid != null && devInfo.iccid.contains(iccid)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Loads bound-device plans; device_id is sent only when uid is non-empty, otherwise the
     * request carries just the region code.
     */
    @SuppressLint("CheckResult")
    public void getServiceAddV3() {
        UbiaApiType_CardPackageServicesV3Request req = new UbiaApiType_CardPackageServicesV3Request();
        if (!TextUtils.isEmpty(this.uid)) {
            req.device_id = this.uid;
        }
        req.country_region_code = UbiaUtil.getRegionCode();
        ServerApiClient.getApiService()
                .callCardPackageServicesV3(req)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<UbiaApiType_CardPackageServicesV3ReplyData>) response -> {
                    if (response.getCode() == 0 && response.getData() != null) {
                        this.data4GPlanV3 = response.getData();
                        // Iccids and eids are gathered from both DeviceList and BoxDeviceList, and
                        // duplicates are kept.
                        List<String> iccids = new ArrayList<>();
                        List<String> esimEids = new ArrayList<>();
                        for (Device d : DeviceManagerment.DeviceList) {
                            if (d != null && d.deviceInfo != null && !TextUtils.isEmpty(d.deviceInfo.iccid)) {
                                iccids.add(d.deviceInfo.iccid);
                            }
                        }
                        for (Device d : DeviceManagerment.DeviceList) {
                            if (d != null && d.deviceInfo != null && !TextUtils.isEmpty(d.deviceInfo.esim_eid)) {
                                esimEids.add(d.deviceInfo.esim_eid);
                            }
                        }
                        for (Device d : DeviceManagerment.BoxDeviceList) {
                            if (d != null && d.deviceInfo != null && !TextUtils.isEmpty(d.deviceInfo.iccid)) {
                                iccids.add(d.deviceInfo.iccid);
                            }
                        }
                        for (Device d : DeviceManagerment.BoxDeviceList) {
                            if (d != null && d.deviceInfo != null && !TextUtils.isEmpty(d.deviceInfo.esim_eid)) {
                                esimEids.add(d.deviceInfo.esim_eid);
                            }
                        }
                        // The card-service query runs only when at least one iccid was found; eids
                        // alone do not trigger it, and checkServiceResult then runs at once with
                        // cardServices4G as it stands.
                        if (!iccids.isEmpty()) {
                            getCardServices(iccids, esimEids);
                        } else {
                            checkServiceResult();
                        }
                        // Null and empty suit lists both count as 0 for tracking.
                        int subscriptionSuitCount = data4GPlanV3.card_subscription_suits != null && !data4GPlanV3.card_subscription_suits.isEmpty()
                                ? data4GPlanV3.card_subscription_suits.size() : 0;
                        int singlePurchaseSuitCount = data4GPlanV3.card_sgl_purchase_suits != null && !data4GPlanV3.card_sgl_purchase_suits.isEmpty()
                                ? data4GPlanV3.card_sgl_purchase_suits.size() : 0;
                        PayTrackUtil.INSTANCE.trackPayStepLoadTrafficProducts(
                                "success", singlePurchaseSuitCount, subscriptionSuitCount, null, null);
                    } else {
                        PayTrackUtil.INSTANCE.trackPayStepLoadTrafficProducts(
                                "fail", null, null, response.getCode(), response.getMsg());
                    }
                }, (Consumer<Throwable>) throwable -> {
                    // A thrown load error tells the view to draw nothing via false.
                    uc.init4GViewEvent.setValue(false);
                    PayTrackUtil.INSTANCE.trackPayStepLoadTrafficProducts(
                            "fail", null, null, null, throwable.getMessage());
                    LogUtils.eTag(TAG, "getServiceAdd throwable:" + throwable.getMessage() + throwable.getCause());
                });
    }

    /**
     * Fetches the ids of devices that may only buy subscriptions and stores them in PayConfig for
     * areAllCurrentDevicesSubscriptionOnly.
     */
    @SuppressLint("CheckResult")
    private void loadSubscriptionOnlyDevices() {
        if (this.isNoBindDev) {
            return;
        }

        ServerApiClient.getApiService()
                .callGetPurchaseExtraCondition(new UbiaApiType_GetPurchaseExtraConditionRequest())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response.getCode() == 0) {
                        // A code-0 reply with null data stores null in PayConfig.
                        List<String> subscriptionOnlyDeviceIds = response.getData() == null
                                ? null
                                : response.getData().subscription_only_device_ids;
                        PayConfig.get().setSubscriptionOnlyDeviceIds(subscriptionOnlyDeviceIds);
                    }
                    // Runs whatever the reply code, so the view is re-evaluated with whatever
                    // PayConfig now holds, provided the plan reply has already arrived.
                    if (this.data4GPlanV3 != null) {
                        checkServiceResult();
                    }
                }, throwable -> {
                    // On error PayConfig is left unchanged and no re-evaluation happens.
                    LogUtils.wTag(TAG, "loadSubscriptionOnlyDevices failed: " + throwable.getMessage());
                });
    }

    /**
     * 设备在给定套餐组的任一 iccid 信息中被标记为 is_new_purchase 时返回 true
     */
    private boolean isNewPurchaseDevice(String deviceId, List<UbiaApiType_CardSuitItemV3> cardSuits) {
        // An empty id or null list gives false; null suits, null iccid_infos and null entries are
        // skipped, and a null is_new_purchase counts as false through Boolean.TRUE.equals.
        if (!TextUtils.isEmpty(deviceId) && cardSuits != null) {
            for (UbiaApiType_CardSuitItemV3 cardSuit : cardSuits) {
                if (cardSuit == null || cardSuit.iccid_infos == null) {
                    continue;
                }
                for (UbiaApiType_IccidInfoItemV3 iccidInfoItem : cardSuit.iccid_infos) {
                    if (iccidInfoItem == null) {
                        continue;
                    }

                    if (TextUtils.equals(deviceId, iccidInfoItem.device_id)) {
                        if (Boolean.TRUE.equals(iccidInfoItem.is_new_purchase)) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Checks subscription suits, then single-purchase suits; with no plan data both lists are
     * passed as null and the answer is false.
     */
    private boolean isNewPurchaseDevice(String deviceId) {
        return isNewPurchaseDevice(deviceId, data4GPlanV3 == null ? null : data4GPlanV3.card_subscription_suits)
                || isNewPurchaseDevice(deviceId, data4GPlanV3 == null ? null : data4GPlanV3.card_sgl_purchase_suits);
    }

    /**
     * With a uid the answer concerns that one device only.
     */
    private boolean areAllCurrentDevicesSubscriptionOnly() {
        if (!TextUtils.isEmpty(this.uid)) {
            return PayConfig.get().isSubscriptionOnlyDevice(this.uid);
        }

        // Without a uid every device in DeviceList must be subscription-only. Example: [A only, B
        // not] returns false at B; [A only, C only] returns true; a null or empty list returns
        // false because hasDevice stays false, as does any null device or empty uid.
        boolean hasDevice = false;
        if (DeviceManagerment.DeviceList != null) {
            for (Device device : DeviceManagerment.DeviceList) {
                if (device == null || TextUtils.isEmpty(device.getUid())) {
                    return false;
                }
                hasDevice = true;
                if (!PayConfig.get().isSubscriptionOnlyDevice(device.getUid())) {
                    return false;
                }
            }
        }
        return hasDevice;
    }

    /**
     * Sets days and the three duration flags and posts the matching event. With a uid it judges
     * that device alone; without one it counts subscribable and shared devices over all
     * subscription suits. Safe to call repeatedly, as each call recomputes from current fields.
     */
    public void checkServiceResult() {
        // Both counters grow per iccid entry, so a device listed in two subscription suits is
        // counted twice.
        int suitSize4, suitSize_no, ownerSubscribableCount=0, sharedDeviceCount=0;
        UbiaUtil.getRegionCode();
        boolean isSub = false, iCanSub = false;
        UbiaApiType_CardPackageServicesV3ReplyData.Data currentAddCard = this.data4GPlanV3;
        if(currentAddCard != null){
            List<UbiaApiType_CardSuitItemV3> subList = currentAddCard.card_subscription_suits;
            String currentUid = this.uid;
            suitSize4 = 0;
            if(subList != null && !subList.isEmpty()){
                suitSize4 = currentAddCard.card_subscription_suits.size();
                for(UbiaApiType_CardSuitItemV3 item : currentAddCard.card_subscription_suits) {
                    if(item == null || item.iccid_infos == null){
                        continue;
                    }

                    for(UbiaApiType_IccidInfoItemV3 iccidInfoItem : item.iccid_infos){
                        if(iccidInfoItem == null){
                            continue;
                        }
                        // Looked up by the entry's device_id from the local device list; null when
                        // the device is not held locally.
                        Device device = DeviceManagerment.getDevice(iccidInfoItem.device_id);
                        if(!TextUtils.isEmpty(currentUid)){
                            // Only entries for the current uid matter; if several match, the last
                            // one with local device info sets iCanSub, while isSub keeps its last
                            // true or false assignment.
                            if(currentUid.equals(iccidInfoItem.device_id)){
                                if(device != null && device.deviceInfo != null){
                                    iCanSub = canPurchaseSubscribeProduct(device);

                                    if(!iCanSub){
                                        isSub = false;
                                    } else if(isDeviceSubscrice(device)){

                                        isSub = true;
                                    }

                                }else {
                                    // A device not held locally is allowed to subscribe, and isSub
                                    // is left unchanged.
                                    iCanSub = true;
                                }
                            }
                        }else {
                            //主页面
                            if(device!= null && device.deviceInfo != null){
                                if(canPurchaseSubscribeProduct(device) ){
                                    ownerSubscribableCount++;
                                }else {
                                    sharedDeviceCount++;
                                }
                            }else {
                                ownerSubscribableCount++;
                            }

                        }
                    }
                }
            }
        }else {
            suitSize4 = 0;
        }
        //单次购买
        UbiaApiType_CardPackageServicesV3ReplyData.Data currendSglAddCard = this.data4GPlanV3;
        if(currendSglAddCard != null){
            List<UbiaApiType_CardSuitItemV3> subList = currendSglAddCard.card_sgl_purchase_suits;
            // Null and empty single-purchase lists both give 0.
            suitSize_no = (subList != null && !subList.isEmpty()) ? currendSglAddCard.card_sgl_purchase_suits.size() : 0;
        }else {
            suitSize_no = 0;
        }
        boolean areAllCurrentDevicesSubscriptionOnly = areAllCurrentDevicesSubscriptionOnly();
        LogUtils.dTag(TAG,"getServiceAdd 单设备可订阅="+iCanSub +",单设备已订阅="+isSub+",uid="+this.uid+",套餐数="+suitSize4+",被分享的设备数="+sharedDeviceCount+",主号可订阅设备数："+ownerSubscribableCount+",单次购买套餐数="+suitSize_no+",主号不在本国数:"+0);
        if(!TextUtils.isEmpty(this.uid)){
            // In mainland China only the 7-day offer is shown, whatever the subscription state.
            if(isChinaMainLand){
                this.days = 7;
                this.is30dayVisibility.set(false);
                isDays30_1.set(false);
                is7dayVisibility.set(true);
            }else {
                // An already subscribed device sees only the 30-day offer.
                if(isSub) {
                    this.days = 30;
                    is30dayVisibility.set(true);
                    isDays30_1.set(true);
                    is7dayVisibility.set(false);
                }
                else {
                    // A device that cannot subscribe gets the 7-day offer; one that can gets both,
                    // preselecting 30 days.
                    if (!iCanSub) {
                        this.days = 7;
                        is30dayVisibility.set(false);
                        isDays30_1.set(false);
                        is7dayVisibility.set(true);
                    } else {
                        this.days = 30;
                        isDays30_1.set(true);
                        is30dayVisibility.set(true);
                        is7dayVisibility.set(true);
                    }
                    // Example: iCanSub true and suitSize_no 0 leave days 30 with only the 30-day
                    // offer; iCanSub false and suitSize_no 0 hide both offers.
                    if(suitSize_no == 0 || areAllCurrentDevicesSubscriptionOnly) {
                        is7dayVisibility.set(false);
                        //只显示30天套餐
                    }
                }
            }
            // Posted on every uid branch before the extra check below.
            uc.init4GViewEvent.setValue(true);
            // A device whose activated auto-subscription canPurchaseSubscribeProduct does not
            // accept as owned also gets nonSubscriptAndNoOnePayEvent.
            Device device = DeviceManagerment.getDevice(this.uid);
            if(device != null && device.deviceInfo != null){
                if(!canPurchaseSubscribeProduct(device) ){
                    if(isDeviceSubscrice(device)){
                        ucBase.nonSubscriptAndNoOnePayEvent.postCall();
                    }
                }

            }

        }else {
            //从我的进入
            LogUtils.dTag(TAG,"getServiceAdd .从我的进入，owner有效订阅数="+ownerSubscribableCount+",isChinaMainLand="+isChinaMainLand);
            // In mainland China the account page always goes to the non-subscription view.
            if(isChinaMainLand){
                ucBase.initNonSubscriptionViewEvent.postCall();
            }else
            if(ownerSubscribableCount == 0 && suitSize_no > 0){
                ucBase.initNonSubscriptionViewEvent.postCall();
            }else {
                // Nothing subscribable and no single-purchase plans leaves nothing to sell.
                if(ownerSubscribableCount == 0 && suitSize_no == 0){
                    ucBase.nonSubscriptAndNoOnePayEvent.postCall();
                }else {
                    // Example: ownerSubscribableCount 2, suitSize_no 3 and not every device
                    // subscription-only give days 30 with both offers visible.
                    this.days = 30;
                    is30dayVisibility.set(true);
                    isDays30_1.set(true);

                    if (suitSize_no != 0 && !areAllCurrentDevicesSubscriptionOnly) {
                        is7dayVisibility.set(true);
                        //所有套餐都显示
                    } else {
                        is7dayVisibility.set(false);
                        //只显示30天套餐
                    }
                    uc.init4GViewEvent.setValue(true);
                }
            }
        }
    }

    /**
     * 是否可订阅流量
     */
    private boolean canPurchaseSubscribeProduct(Device mCurrentDevice) {
        // Checks run in order: a new-purchase device may always subscribe; with no card services
        // it may not; an unsubscribed device may; a subscribed one may only when its matching
        // service's first auto_subscribe entry is "3_activated" with is_owner set.
        if(mCurrentDevice == null){
            return false;
        }
        if(mCurrentDevice.deviceInfo == null){
            return false;
        }
        if (isNewPurchaseDevice(mCurrentDevice.getUid())) {
            return true;
        }

        if(this.cardServices4G == null)
            return false;

        if(!isDeviceSubscrice(mCurrentDevice)) {
            return  true;
        }
        try{
            if(!TextUtils.isEmpty(mCurrentDevice.deviceInfo.iccid)){
                // The eSIM list is searched only when the device is using an eSIM with
                // is_ubia_esim set, and either path needs a non-empty iccid first.
                if(mCurrentDevice.deviceInfo.using_card_is_esim && mCurrentDevice.deviceInfo.is_ubia_esim){
                    //判断esim
                    for(UbiaApiType_EsimService iterator : this.cardServices4G.esim_items){
                        if(iterator == null){
                            continue;
                        }
                        // A null esim_eid throws here, and the catch below turns that into false.
                        if(mCurrentDevice.deviceInfo.esim_eid.equals(iterator.esim_eid)) {
                            if(iterator.auto_subscribe != null && !iterator.auto_subscribe.isEmpty() && iterator.auto_subscribe.get(0) != null&& "3_activated".equals(iterator.auto_subscribe.get(0).state)){
                                if(iterator.auto_subscribe.get(0).is_owner){
                                    return true;
                                }
                            }
                        }
                    }

                }else {
                    for(UbiaApiType_CardService iterator : this.cardServices4G.items){
                        if(iterator == null){
                            continue;
                        }
                        if(mCurrentDevice.deviceInfo.iccid.equals(iterator.iccid)) {
                            if(iterator.auto_subscribe != null && !iterator.auto_subscribe.isEmpty() && iterator.auto_subscribe.get(0) != null && "3_activated".equals(iterator.auto_subscribe.get(0).state)){
                                if(iterator.auto_subscribe.get(0).is_owner){
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 设备是否已经订阅流量
     */
    public boolean isDeviceSubscrice(Device mCurrentDevice) {
        // Same lookup as canPurchaseSubscribeProduct but ownership is not checked: a first
        // auto_subscribe entry in state "3_activated" means subscribed, and a new-purchase device
        // always reports false.
        if(mCurrentDevice == null){
            return false;
        }
        if(mCurrentDevice.deviceInfo == null){
            return false;
        }
        // Checked before cardServices4G, so a new purchase reports false even when services are
        // loaded.
        if (isNewPurchaseDevice(mCurrentDevice.getUid())) {
            return false;
        }

        if(this.cardServices4G == null)
            return false;

        try{
            if(!TextUtils.isEmpty(mCurrentDevice.deviceInfo.iccid)){
                if(mCurrentDevice.deviceInfo.using_card_is_esim && mCurrentDevice.deviceInfo.is_ubia_esim){
                    //判断esim
                    for(UbiaApiType_EsimService iterator : this.cardServices4G.esim_items){
                        if(iterator == null){
                            continue;
                        }
                        if(mCurrentDevice.deviceInfo.esim_eid.equals(iterator.esim_eid)) {
                            if(iterator.auto_subscribe != null && !iterator.auto_subscribe.isEmpty() && iterator.auto_subscribe.get(0) != null&& "3_activated".equals(iterator.auto_subscribe.get(0).state)){
                                return true;
                            }
                        }
                    }

                }else {
                    for(UbiaApiType_CardService iterator : this.cardServices4G.items){
                        if(iterator == null){
                            continue;
                        }
                        if(mCurrentDevice.deviceInfo.iccid.equals(iterator.iccid)) {
                            if(iterator.auto_subscribe != null && !iterator.auto_subscribe.isEmpty() && iterator.auto_subscribe.get(0) != null && "3_activated".equals(iterator.auto_subscribe.get(0).state)){
                                return true;
                            }
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Fetches service states for the given iccids and eids, then re-runs checkServiceResult with
     * them.
     */
    @SuppressLint("CheckResult")
    public void getCardServices(List<String> iccids, List<String> esim_eids) {
        UbiaApiType_CardServicesRequest req = new UbiaApiType_CardServicesRequest();
        req.iccids = new ArrayList<>();
        req.esim_eids = new ArrayList<>();
        // A null iccid list falls back to DeviceList alone, without BoxDeviceList; a null eid list
        // sends an empty one.
        if(iccids != null){
            req.iccids.addAll(iccids);
        }else {
            for(Device d : DeviceManagerment.DeviceList){
                if(d.deviceInfo != null && !TextUtils.isEmpty(d.deviceInfo.iccid)){
                    req.iccids.add(d.deviceInfo.iccid);
                }
            }
        }

        if(esim_eids != null){
            req.esim_eids.addAll(esim_eids);
        }
        ServerApiClient.getApiService().callCardServices(req).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<UbiaApiType_CardServicesReplyData>() {
            @Override
            public void accept(UbiaApiType_CardServicesReplyData response) {
                // A non-zero code leaves cardServices4G and the view as they were.
                if (response.getCode() == 0){
                    cardServices4G = response.getData();
                    // Re-run so the duration flags reflect the fresh subscription states.
                    checkServiceResult();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                LogUtils.eTag(TAG,"getCardServices throwable:" + throwable.getMessage()+throwable.getCause());
            }
        });
    }

    /**
     * Asks the server to sign the current order for Alipay and passes the resulting order info to
     * the view through gotoAliPay.
     */
    public void doAliPay() {
        PaySign sign = new PaySign();
        // The V3 order takes precedence; with no order at all the failure message is shown and no
        // request is sent.
        if(this.result4GDataV3 != null){
            sign.setOrder_id_v2(this.result4GDataV3.order_id);
        } else if (this.resultNoAdd4GData != null) {
            sign.setOrder_id_v2(this.resultNoAdd4GData.order_id);
        }else{
            getHelper().showMessage(getString(R.string.comm_fail));
            return;
        }
        sign.setToken(this.token);
        PayHttpClient.getInstance().signOrder(getApplication(), new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                super.onSuccess(i, headers, bytes);
                // The reply body is parsed as PaySign JSON, and its order info is the string the
                // view hands to Alipay.
                PaySign sign = new Gson().fromJson(new String(bytes), PaySign.class);
                uc.gotoAliPay.setValue(sign.getOrderInfo());
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes,Throwable throwable) {
                // A signing failure is only logged; the view gets no event.
                super.onFailure(i, headers, bytes, throwable);
                LogUtils.eTag(TAG,"signOrder fail=" + throwable.getMessage());
            }
        }, sign);
    }

    /**
     * Asks the server to sign the current order for WeChat Pay and sends the resulting PayReq
     * through WxModule.
     */
    public void goWeixinPay() {
        PaySign sign = new PaySign();
        // Same order choice as doAliPay: the V3 order first, then the unbound order, else a
        // failure message.
        if(this.result4GDataV3 != null){
            sign.setOrder_id_v2(this.result4GDataV3.order_id);
        } else if (this.resultNoAdd4GData != null) {
            sign.setOrder_id_v2(this.resultNoAdd4GData.order_id);
        }else{
            getHelper().showMessage(getString(R.string.comm_fail));
            return;
        }

        PayHttpClient.getInstance().signWxOrder(getApplication(), new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(JSONObject response) {
                // Needs both code 0 and an installed WeChat client; otherwise the payment-failed
                // toast is shown.
                if (response.optInt("code") == 0 && WxModule.getInstance().isInstalled()) {
                    WeixinOrder payOrder = new Gson().fromJson(response.toString(), WeixinOrder.class);
                    // Each PayReq field is copied from the matching order_info field of the parsed
                    // reply.
                    PayReq req = new PayReq();
                    req.appId = payOrder.getOrder_info().getAppid();
                    LogUtils.dTag("lin..payWeixin", "appId=" + payOrder.getOrder_info().getAppid() + " #############");

                    req.partnerId = payOrder.getOrder_info().getPartnerid();
                    LogUtils.dTag("lin..payWeixin", "partnerId=" + payOrder.getOrder_info().getPartnerid() + " #############");

                    req.prepayId = payOrder.getOrder_info().getPrepayid();
                    LogUtils.dTag("lin..payWeixin", "prepayId=" + payOrder.getOrder_info().getPrepayid() + " #############");

                    req.packageValue = payOrder.getOrder_info().getPkg();
                    LogUtils.dTag("lin..payWeixin", "packageValue=" + payOrder.getOrder_info().getPkg() + " #############");

                    req.nonceStr = payOrder.getOrder_info().getNoncestr();
                    LogUtils.dTag("lin..payWeixin", "nonceStr=" + payOrder.getOrder_info().getNoncestr() + " #############");

                    req.timeStamp = payOrder.getOrder_info().getTimestamp();
                    LogUtils.dTag("lin..payWeixin", "timeStamp=" + payOrder.getOrder_info().getTimestamp() + " #############");

                    req.sign = payOrder.getOrder_info().getSign();
                    LogUtils.dTag("lin..payWeixin", "sign=" + payOrder.getOrder_info().getSign());
                    WxModule.getInstance().sendPayReq(req);
                } else {
                    showToast(R.string.my_cloud_pay_fail);
                }
                // The parent handler is called only after the reply has been handled.
                super.onSuccess(response);
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                super.onFailure(e, errorResponse);
                LogUtils.dTag("lin..signWxOrder", "fail=" + e.toString());
            }
        }, sign);
    }

    /**
     * Toggles the agreement box; a null value counts as unchecked, so the first tap checks it.
     * Each tap saves the new state under pay_is_agreement and tracks it.
     */
    public BindingCommand agreementOnClickCommand = new BindingCommand(new BindingAction() {
        @Override
        public void call() {
            if(Boolean.TRUE.equals(agreement.get())) {
                agreement.set(false);
                getHelper().saveConfig("pay_is_agreement",false);
                PayTrackUtil.INSTANCE.trackPayActionClickAgreementToggle(false);
            } else {
                agreement.set(true);
                getHelper().saveConfig("pay_is_agreement",true);
                PayTrackUtil.INSTANCE.trackPayActionClickAgreementToggle(true);
            }
        }
    });

}
