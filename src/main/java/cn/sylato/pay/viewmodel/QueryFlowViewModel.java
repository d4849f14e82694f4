/*
 * Drives a mobile-data card detail screen. queryFlow fetches the card's 4G info, and showSimInfo
 * fills the bound fields for operator, batch, remaining data, expiry and warning tips. Separately,
 * queryCardService chains into querySuit and then tryToShowOffer to decide whether an offer line
 * appears. The two chains run independently but share the visibility fields: tryToShowOffer gives
 * up when showSimInfo has already hidden recharge, so the result depends on which reply lands
 * first. isEsim, eid and the iccid and uid fields must be set before querying, since every request
 * and match reads them; createQrCode must run before saveImage has a bitmap to write.
 */
package cn.sylato.pay.viewmodel;

import android.annotation.SuppressLint;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ObservableField;

import cn.sylato.UBell.R;
import cn.sylato.mvvm.binding.command.BindingAction;
import cn.sylato.mvvm.binding.command.BindingCommand;
import cn.sylato.mvvm.bus.event.SingleLiveEvent;
import cn.sylato.util.BitmapUtil;
import cn.sylato.util.DateUtil;
import cn.sylato.util.StringUtils;
import cn.sylato.util.UbiaUtil;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cysatec.Device;
import com.cysatec.deviceHandle.DeviceUtil;
import com.cysatec.manager.DeviceManagerment;
import com.blankj.utilcode.util.LogUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.http.ServerApiClient;
import com.sylato.serverapi.type.BaseResponse;
import com.sylato.serverapi.type.UbiaApiType_Card4gInfoReplyData;
import com.sylato.serverapi.type.UbiaApiType_Card4gInfoReq;
import com.sylato.serverapi.type.UbiaApiType_CardAggregatedPackageItem;
import com.sylato.serverapi.type.UbiaApiType_CardAggregatedPackageItemV3;
import com.sylato.serverapi.type.UbiaApiType_CardPackageServicesV3ReplyData;
import com.sylato.serverapi.type.UbiaApiType_CardPackageServicesV3Request;
import com.sylato.serverapi.type.UbiaApiType_CardPkgExpireStatusEnum;
import com.sylato.serverapi.type.UbiaApiType_CardPkgFlowStatusEnum;
import com.sylato.serverapi.type.UbiaApiType_CardService;
import com.sylato.serverapi.type.UbiaApiType_CardServicesReplyData;
import com.sylato.serverapi.type.UbiaApiType_CardServicesRequest;
import com.sylato.serverapi.type.UbiaApiType_CardSuitItemV3;
import com.sylato.serverapi.type.UbiaApiType_EsimService;
import com.sylato.serverapi.type.UbiaApiType_IccidInfoItem;
import com.sylato.serverapi.type.UbiaApiType_IccidInfoItemV3;
import com.sylato.serverapi.type.UbiaApiType_MatchedPackagePriceDetailItemV3;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Hashtable;

public class QueryFlowViewModel extends PayBaseAbViewModel{

    /**
     * The identity hash makes log lines from separate instances distinguishable.
     */
    private final String TAG = "QueryFlowViewModel" + "@" + Integer.toHexString(hashCode());
    /**
     * Overwritten by showSimInfo with the device looked up by uid; querySuit and jumpToPay read it
     * and skip device-specific parts while it or its deviceInfo is null.
     */
    public Device device;
    public ObservableField<String> batch = new ObservableField<>("");
    public ObservableField<String> iccidStr = new ObservableField<>("");
    public ObservableField<String> operator = new ObservableField<>("");
    public ObservableField<String> expireDate = new ObservableField<>("");
    public ObservableField<String> leftData = new ObservableField<>("");
    /**
     * Label shown before the identifier; reflashIccidShow switches it between the ICCID and EID
     * strings.
     */
    public ObservableField<String> iccidStrName = new ObservableField<>("ICCID");
    public ObservableField<Bitmap> qrCodeBitmap = new ObservableField<>();

    /**
     * The visibility fields hold View constants (VISIBLE or GONE) for data binding.
     */
    public ObservableField<Integer> cardInfoVisibility = new ObservableField<>(View.VISIBLE);
    public ObservableField<Integer> expireVisibility = new ObservableField<>(View.VISIBLE);
    /**
     * Shown in place of the expiry row once queryCardService finds an activated auto-subscription.
     */
    public ObservableField<Integer> inSubscriptionVisibility = new ObservableField<>(View.GONE);
    public ObservableField<Integer> flowVisibility = new ObservableField<>(View.VISIBLE);
    public ObservableField<Integer> cardTipVisibility = new ObservableField<>(View.VISIBLE);
    public ObservableField<String> cardTip = new ObservableField<>("");
    /**
     * Besides the recharge button, this gates tryToShowOffer: once GONE, no offer is shown.
     */
    public ObservableField<Integer> rechargeVisibility = new ObservableField<>(View.VISIBLE);
    public ObservableField<Integer> offerTipsVisibility = new ObservableField<>(View.GONE);
    public ObservableField<String> offerTips = new ObservableField<>("");
    /**
     * Chooses whether requests and matching use eid or iccid.
     */
    public boolean isEsim;
    public String eid;

    public UIChangeObservable uc = new UIChangeObservable();
    /**
     * The click only raises saveImgEvent; nothing is written here, the bitmap is stored by
     * saveImage.
     */
    public BindingCommand saveOnClickCommand = new BindingCommand(new BindingAction() {
        @Override
        public void call() {
            uc.saveImgEvent.call();
        }
    });

    public QueryFlowViewModel(@NonNull Application application) {
        super(application);
    }

    @Override
    public void accept(Object o) {

    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtils.dTag(TAG,"onStart");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.dTag(TAG, "onPause");
    }

    /**
     * Sends a one-element iccids list and, for eSIM only, a one-element esim_eids list (empty
     * otherwise). On success the reply goes on to querySuit, which from then on is responsible for
     * dismissing the wait dialog; on error it is dismissed here.
     */
    public void queryCardService() {
        UbiaApiType_CardServicesRequest cardServiceRequest = new UbiaApiType_CardServicesRequest();
        cardServiceRequest.iccids = new ArrayList<>();
        cardServiceRequest.iccids.add(iccid);
        cardServiceRequest.esim_eids = new ArrayList<>();
        if (isEsim) {
            cardServiceRequest.esim_eids.add(eid);
        }

        // LiveData setValue must run on the main thread, which is why the callbacks below observe
        // on AndroidSchedulers.mainThread().
        uc.showWaitDialog.setValue(true);
        ServerApiClient.getApiService().callCardServices(cardServiceRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    UbiaApiType_CardServicesReplyData.Data body = response.getData();
                    // An active subscription swaps the expiry row for the in-subscription row,
                    // e.g. state "3_activated" hides expireVisibility.
                    if (isDeviceSubscribe(body)) {
                        expireVisibility.set(View.GONE);
                        inSubscriptionVisibility.set(View.VISIBLE);
                    }

                    querySuit(body);

                }, throwable -> {
                    uc.showWaitDialog.setValue(false);
                });
    }

    /**
     * Scans eSIM items by eid or card items by iccid and returns true only when a matching item's
     * first auto_subscribe entry has state "3_activated"; later entries are ignored and no match
     * gives false.
     */
    private boolean isDeviceSubscribe(UbiaApiType_CardServicesReplyData.Data body) {
        if (isEsim) {
            for (UbiaApiType_EsimService esimService : body.esim_items) {
                if (esimService != null && eid.equals(esimService.esim_eid)) {
                    if (esimService.auto_subscribe != null && !esimService.auto_subscribe.isEmpty()
                            && esimService.auto_subscribe.get(0) != null
                            && "3_activated".equals(esimService.auto_subscribe.get(0).state)) {
                        return true;
                    }
                }
            }
        } else {
            for (UbiaApiType_CardService cardService : body.items) {
                if (cardService != null && iccid.equals(cardService.iccid)) {
                    if (cardService.auto_subscribe != null && !cardService.auto_subscribe.isEmpty()
                            && cardService.auto_subscribe.get(0) != null
                            && "3_activated".equals(cardService.auto_subscribe.get(0).state)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Requests the package catalogue for the region, adding the device uid when known. An offer is
     * considered only when the reply code is 0 and the card may buy a subscription; every other
     * outcome just dismisses the dialog.
     */
    private void querySuit(UbiaApiType_CardServicesReplyData.Data cardServiceBody) {
        UbiaApiType_CardPackageServicesV3Request cardPackageServicesV3Request = new UbiaApiType_CardPackageServicesV3Request();
        if (device != null && device.deviceInfo != null && !TextUtils.isEmpty(device.getUid())) {
            cardPackageServicesV3Request.device_id = device.getUid();
        }
        cardPackageServicesV3Request.country_region_code = UbiaUtil.getRegionCode();
        ServerApiClient.getApiService().callCardPackageServicesV3(cardPackageServicesV3Request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response.getCode() == 0 && canPurchaseSubscribeProduct(cardServiceBody)) {
                            tryToShowOffer(response.getData());
                    } else {
                        uc.showWaitDialog.setValue(false);
                    }
                }, throwable -> {
                    uc.showWaitDialog.setValue(false);
                });
    }


    //判断是否可购买订阅产品：未订阅，或当前订阅已激活且属于本用户时可购买
    private boolean canPurchaseSubscribeProduct(UbiaApiType_CardServicesReplyData.Data body) {
        if (!isDeviceSubscribe(body)) {
            return true;
        }

        // Reached only when already subscribed, so the first entry is known to be activated and
        // the answer turns on is_owner: a subscription activated by another account gives false,
        // so no offer.
        if (isEsim) {
            for (UbiaApiType_EsimService esimService : body.esim_items) {
                if (esimService != null && eid.equals(esimService.esim_eid)) {
                    if (esimService.auto_subscribe != null && !esimService.auto_subscribe.isEmpty()
                            && esimService.auto_subscribe.get(0) != null) {
                        if ("3_activated".equals(esimService.auto_subscribe.get(0).state)
                                && esimService.auto_subscribe.get(0).is_owner) {
                            return true;
                        }
                    }
                }
            }
        } else {
            for (UbiaApiType_CardService cardService : body.items) {
                if (cardService != null && iccid.equals(cardService.iccid)) {
                    if (cardService.auto_subscribe != null && !cardService.auto_subscribe.isEmpty()
                            && cardService.auto_subscribe.get(0) != null) {
                        if ("3_activated".equals(cardService.auto_subscribe.get(0).state)
                                && cardService.auto_subscribe.get(0).is_owner) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    //12 个月套餐的首个明细是否使用了产品所在国家的价格
    private boolean hasSpecialPromotionalPrice(UbiaApiType_CardAggregatedPackageItem item) {
        if (item != null && item.card_package_months == 12) {
            if (item.card_package_details != null && !item.card_package_details.isEmpty()
                    && item.card_package_details.get(0) != null) {
                return Boolean.TRUE.equals(item.card_package_details.get(0).is_product_country_price);
            }
        }
        return false;
    }

    /**
     * Shows at most one offer, from the first suit whose card info belongs to this device and
     * whose chosen package has a detail, and always dismisses the wait dialog before returning.
     */
    private void tryToShowOffer(UbiaApiType_CardPackageServicesV3ReplyData.Data body) {
        // A null value is treated as visible; only an explicit non-VISIBLE value stops the offer.
        if (rechargeVisibility.get() != null && rechargeVisibility.get() != View.VISIBLE) {
            uc.showWaitDialog.setValue(false);
            return;
        }

        if (body == null || body.card_subscription_suits == null) {
            uc.showWaitDialog.setValue(false);
            return;
        }

        // Suits are scanned in order; the first one that passes all checks sets the tip and
        // returns, and if none does, the dialog is dismissed below while offerTips stays hidden.
        for (UbiaApiType_CardSuitItemV3 cardSuitItemV3 : body.card_subscription_suits) {

            boolean isFind = false;
            UbiaApiType_IccidInfoItemV3 iccidInfoItemV3 = null;
            if (cardSuitItemV3.iccid_infos != null) {
                // Picks the iccid entry whose device_id equals uid; suits without one are skipped.
                for (UbiaApiType_IccidInfoItemV3 infoItemV3 : cardSuitItemV3.iccid_infos) {
                    if (StringUtils.equals(infoItemV3.device_id, uid)) {
                        iccidInfoItemV3 = infoItemV3;
                        isFind = true;
                        break;
                    }
                }
            }

            if (!isFind) {
                continue;
            }

            if (cardSuitItemV3.card_aggregated_packages == null
                    || cardSuitItemV3.card_aggregated_packages.isEmpty()) {
                continue;
            }

            UbiaApiType_CardAggregatedPackageItemV3 monthlyPackage = null;
            for (UbiaApiType_CardAggregatedPackageItemV3 packageV3 : cardSuitItemV3.card_aggregated_packages) {
                // The first package lasting one month or 30 days counts as monthly and is
                // preferred.
                if (packageV3.card_package_months == 1 || packageV3.card_package_days == 30) {
                    monthlyPackage = packageV3;
                    break;
                }
            }

            // Without a monthly package the last one is used, e.g. three packages with none
            // monthly gives index 2.
            final int index = cardSuitItemV3.card_aggregated_packages.size() - 1;
            UbiaApiType_CardAggregatedPackageItemV3 cardAggregatedPackageItem =
                    monthlyPackage != null ? monthlyPackage : cardSuitItemV3.card_aggregated_packages.get(index);

            if (cardAggregatedPackageItem == null
                    || cardAggregatedPackageItem.card_package_detail == null) {
                continue;
            }

            // A per-card matched price, found by standard_package_id, replaces the package's own
            // amount and saving when present.
            UbiaApiType_MatchedPackagePriceDetailItemV3 matchedPrice = null;
            if (iccidInfoItemV3.matched_package_price_details != null) {
                for (UbiaApiType_MatchedPackagePriceDetailItemV3 matchedPackagePriceDetailItemV3
                        : iccidInfoItemV3.matched_package_price_details) {
                    if (matchedPackagePriceDetailItemV3 != null
                            && TextUtils.equals(matchedPackagePriceDetailItemV3.standard_package_id,
                            cardAggregatedPackageItem.card_package_detail.standard_package_id)) {
                        matchedPrice = matchedPackagePriceDetailItemV3;
                        break;
                    }
                }
            }

            // The discount applies when this card (by eid for eSIM, iccid otherwise) is listed for
            // a first-cycle discount, but a special matched price always leaves it false; that
            // check sits inside the loop, so it only matters when the list is non-empty.
            boolean hasDiscount = false;
            if (body.subscription_with_1_st_cycle_discount != null) {
                for (UbiaApiType_IccidInfoItem infoItem : body.subscription_with_1_st_cycle_discount) {
                    if (matchedPrice != null && matchedPrice.is_special_match_price) {
                        hasDiscount = false;
                        break;
                    }

                    boolean isEquals = false;
                    if (isEsim) {
                        isEquals = StringUtils.equals(infoItem.esim_eid, iccidInfoItemV3.esim_eid);
                    } else {
                        isEquals = StringUtils.equals(infoItem.iccid, iccidInfoItemV3.iccid);
                    }

                    if (isEquals) {
                        hasDiscount = true;
                        break;
                    }

                }
            }

            offerTipsVisibility.set(View.VISIBLE);

            // Amounts arrive as strings and are parsed to doubles.
            double amount = 0;
            double save = 0;
            if (matchedPrice == null) {
                amount = Double.parseDouble(cardAggregatedPackageItem.card_package_detail.amount);
                save = Double.parseDouble(cardAggregatedPackageItem.card_package_detail.amount_can_save_per_dev);
            } else {
                amount = Double.parseDouble(matchedPrice.amount);
                save = Double.parseDouble(matchedPrice.amount_can_save_per_dev);
            }

            // Example: amount "9.99" and saving "5.00" give price 4.99, shown with two decimals
            // rounded half up plus the package currency, e.g. "4.99 USD". A zero saving makes
            // price equal amount, so the generic limited-time text is used instead, as it is for
            // mainland China or without a discount.
            double price = amount - save;
            if (price != amount && hasDiscount && !UbiaUtil.isChinaMainland(getApplication())) {
                offerTips.set(getString(cn.sylato.pay.R.string.pay_card_first_sub_tip, BigDecimal.valueOf(price)
                        .setScale(2, RoundingMode.HALF_UP).toPlainString() + " " + cardAggregatedPackageItem.card_package_detail.currency));
            } else {
                offerTips.set(getString(cn.sylato.pay.R.string.pay_limited_time_offer));
            }

            uc.showWaitDialog.setValue(false);
            return;
        }

        uc.showWaitDialog.setValue(false);

    }

    /**
     * Asks for the card's 4G info by iccid, adding eid for eSIM. A non-zero code or an error is
     * ignored, leaving the fields at their defaults.
     */
    public void queryFlow() {
        UbiaApiType_Card4gInfoReq request = new UbiaApiType_Card4gInfoReq();
        request.icc_id = iccid;
        if (isEsim) {
            request.esim_eid = eid;
        }

        ServerApiClient.getApiService().callCard4gInfo(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response.getCode() == 0) {
                        showSimInfo(response);
                    }
                }, throwable -> {
                });
    }

    /**
     * Fills the card fields from the 4G info reply and picks which rows and tips are visible.
     */
    private void showSimInfo(BaseResponse<UbiaApiType_Card4gInfoReplyData.Data> response){

        String batch = response.getData().batch;
        String operator = response.getData().f_operator;
        boolean islifetime = response.getData().is_lifetime_plan;
        // The device is reloaded by uid before reflashIccidShow and the card-type checks read it.
        device = DeviceManagerment.getDevice(uid);

        reflashIccidShow();
        // Three cases: a lifetime plan or a non-Ubia card hide card info and recharge with a fixed
        // tip; only the remaining case fills the details.
        if (islifetime) {
            cardInfoVisibility.set(View.GONE);
            rechargeVisibility.set(View.GONE);
            cardTip.set(getString(R.string.player_iot_card));
        } else if (!UbiaUtil.isUbiaCard(device)) {
            cardInfoVisibility.set(View.GONE);
            rechargeVisibility.set(View.GONE);
            cardTip.set(getString(R.string.cloud_sim_type_unknown));
        } else {
            // For a relay router, recharge stays visible only for the owner (owner == 1) with at
            // least one child device.
            if (DeviceUtil.isRelayRouter(device.deviceInfo.deviceType)) {
                if (device.deviceInfo.owner==1) {
                    if (device.zjInfo == null || device.zjInfo.getChild_devices()==null || device.zjInfo.getChild_devices().isEmpty()) {
                        rechargeVisibility.set(View.GONE);
                    }
                } else {
                    rechargeVisibility.set(View.GONE);
                }
            }

            LogUtils.dTag(TAG, "initData isEsim=" + isEsim + "， eid=" + eid+",iccid="+device.deviceInfo.iccid+",is_owner="+device.deviceInfo.owner);

            // The tip starts hidden; the status checks below bring it back.
            cardTipVisibility.set(View.GONE);
            // Known operator codes map to localised names; any other non-empty value is shown as
            // is; an empty one leaves the field untouched. A colon is appended in each set case.
            if (operator.equals("cmcc")) {
                operator = getString(cn.sylato.pay.R.string.cloud_sim_type_1);
                operator += ":";
                this.operator.set(operator);
            } else if (operator.equals("ctcc")) {
                operator = getString(cn.sylato.pay.R.string.cloud_sim_type_2);
                operator += ":";
                this.operator.set(operator);
            } else if (operator.equals("cucc")) {
                operator = getString(cn.sylato.pay.R.string.cloud_sim_type_3);
                operator += ":";
                this.operator.set(operator);
            } else if (!StringUtils.isEmpty(operator)) {
                operator += ":";
                this.operator.set(operator);
            }

            this.batch.set(batch);
            // Remaining data is truncated to whole MB, e.g. 512.9 becomes "512M". Unlimited flow
            // or zero hides the row, though the text is still set.
            int dataleft = (int) response.getData().data_left.doubleValue();
            if (response.getData().flow_unlimit || dataleft == 0) {
                flowVisibility.set(View.GONE);
            } else {
                flowVisibility.set(View.VISIBLE);
            }

            leftData.set(String.valueOf(dataleft) + "M");
            String expired_at = "";
            // eSIM expiry is UTC seconds scaled to milliseconds, with 0 meaning none; an empty
            // result hides the expiry row.
            if (isEsim) {
                if (response.getData().esim_info.expired_at_utc != 0) {
                    expired_at = DateUtil.formatToEventDateStyle(response.getData().esim_info.expired_at_utc * 1000L);
                }
            } else {
                expired_at = response.getData().expired_at;
            }

            if (!TextUtils.isEmpty(expired_at)) {
                expireDate.set(expired_at);
            } else {
                expireVisibility.set(View.GONE);
            }

            // For physical cards each later match overwrites cardTip, so the last applicable wins:
            // used up over expired over low over soon to expire. A card both soon to expire and
            // used up shows the used-up tip; an empty expired_at counts as expired.
            if (!isEsim) {
                if (response.getData().card_pkg_expire_status.equals(UbiaApiType_CardPkgExpireStatusEnum.CardPkgExpireStatus_SoonToExpire.getValue())) {
                    cardTip.set(getString(cn.sylato.pay.R.string.pay_four_cellular_data_plan_will_expire));
                    cardTipVisibility.set(View.VISIBLE);
                }
                if (response.getData().card_pkg_flow_status.equals(UbiaApiType_CardPkgFlowStatusEnum.CardPkgFlowStatus_Low.getValue())) {
                    cardTip.set(getString(cn.sylato.pay.R.string.pay_four_cellular_data_plan_will_run_out));
                    cardTipVisibility.set(View.VISIBLE);
                }
                if (response.getData().card_pkg_expire_status.equals(UbiaApiType_CardPkgExpireStatusEnum.CardPkgExpireStatus_Expired.getValue()) || "".equals(response.getData().expired_at)) {
                    cardTip.set(getString(cn.sylato.pay.R.string.pay_four_cellular_data_is_expired));
                    cardTipVisibility.set(View.VISIBLE);
                }
                if (response.getData().card_pkg_flow_status.equals(UbiaApiType_CardPkgFlowStatusEnum.CardPkgFlowStatus_RunOut.getValue())) {
                    cardTip.set(getString(cn.sylato.pay.R.string.pay_four_cellular_data_is_used_up));
                    cardTipVisibility.set(View.VISIBLE);
                }
            } else {
                // For eSIM the card is expired when past its expiry or marked "5_expired";
                // otherwise it warns when under seven days (604,800,000 ms) remain.
                if ((response.getData().esim_info.expired_at_utc != 0 && (System.currentTimeMillis() > response.getData().esim_info.expired_at_utc * 1000))
                        || response.getData().esim_info.inactive_status.equals("5_expired")) {
                    cardTip.set(getString(cn.sylato.pay.R.string.pay_four_cellular_data_is_expired));
                    cardTipVisibility.set(View.VISIBLE);
                } else {
                    if (response.getData().esim_info.expired_at_utc != 0) {
                        long remainTime = response.getData().esim_info.expired_at_utc * 1000 - System.currentTimeMillis();
                        if (remainTime < 1000 * 60 * 60 * 24 * 7) {
                            cardTip.set(getString(cn.sylato.pay.R.string.pay_flow_will_expired_tip));
                            cardTipVisibility.set(View.VISIBLE);
                        }
                    }
                }
            }

        }
    }

    /**
     * Opens the data plan page with the device's uid, iccid and nickname and PAY_TYPE 1; does
     * nothing without device info.
     */
    public void jumpToPay() {
        LogUtils.dTag(TAG, "jumpToPay() device=" + device);
        if (device != null && device.deviceInfo != null) {
            ARouter.getInstance().build("/pay/main/data_plan").withString("uid", device.getUid()).withString("iccid", device.deviceInfo.iccid).withString("name", device.deviceInfo.nickName).withInt("PAY_TYPE", 1).navigation();
        }
    }

    /**
     * Uses the device's own eSIM flag and eid, which shadow the fields of the same names. An empty
     * eid falls back to the iccid field and its label; values are prefixed with ": ".
     */
    public void reflashIccidShow() {
        if(device ==null || device.deviceInfo ==null){
            return ;
        }
        boolean isEsim = device.deviceInfo.using_card_is_esim;
        String eid = device.deviceInfo.esim_eid;
        LogUtils.dTag(TAG, "initData isEsim=" + isEsim + "， eid=" + eid + ",iccid=" + device.deviceInfo.iccid + ",is_owner=" + device.deviceInfo.owner);
        if (isEsim && !StringUtils.isEmpty(eid)) {
            iccidStr.set(": " + eid);
            iccidStrName.set(getString(cn.sylato.pay.R.string.pay_eid));
        } else {
            iccidStr.set(": " + iccid);
            iccidStrName.set(getString(cn.sylato.pay.R.string.main_iccid));
        }
    }

    /**
     * The QR bitmap is a 640 by 640 pixel square.
     */
    private int QR_WIDTH = 640;
    private int QR_HEIGHT = 640;
    /**
     * Holds the last generated bitmap for saveImage; null until createQrCode succeeds.
     */
    public Bitmap qrcodeBitmap;
    public void createQrCode(String iccid){
        try {
            QRCodeWriter writer = new QRCodeWriter();
            Hashtable<EncodeHintType, Object> hints = new Hashtable<>();
            // Margin 0 leaves no quiet border, so the code fills the whole bitmap.
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hints.put(EncodeHintType.MARGIN, 0);

            // 把输入的文本转为二维码
            BitMatrix martix = writer.encode(iccid, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);

            // Pixels are row-major, index y * width + x; set modules become opaque black and the
            // rest opaque white.
            int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
            for (int y = 0; y < QR_WIDTH; y++) {
                for (int x = 0; x < QR_HEIGHT; x++) {
                    if (martix.get(x, y)) {
                        pixels[y * QR_WIDTH + x] = 0xff000000;
                    } else {
                        pixels[y * QR_WIDTH + x] = 0xffffffff;
                    }
                }
            }

            qrcodeBitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
            qrcodeBitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
            qrCodeBitmap.set(qrcodeBitmap);


        } catch (WriterException e) {
            e.printStackTrace();
        }



    }



    /**
     * Ensures DCIM/SampleCam exists with a single-level mkdir whose failure is ignored, then hands
     * the bitmap to BitmapUtil.saveImageNew as SampleCam_<iccid>.jpg. Success posts the toast
     * event; failure is only logged.
     */
    public void saveImage(){
        String folderName = "SampleCam";
        File appDir = new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DCIM, folderName);
        if (!appDir.exists()) {
            try{
                appDir.mkdir();
            }catch (SecurityException e){
                e.printStackTrace();
            }
        }
        String fileName = folderName+"_"+iccid+".jpg";
        if( BitmapUtil.saveImageNew(getApplication(),folderName,fileName,qrcodeBitmap)) {
            // postCall can be used from any thread, unlike setValue.
            uc.saveImgToastEvent.postCall();
        } else {
            LogUtils.dTag("debug..", "savePhoto fail");
        }
    }

    /**
     * One-shot events for the view: SingleLiveEvent delivers each value once, so a rotation does
     * not replay a save or toast.
     */
    public class UIChangeObservable {
        public SingleLiveEvent<Void> saveImgEvent = new SingleLiveEvent<>();
        public SingleLiveEvent<Void> saveImgToastEvent = new SingleLiveEvent<>();
        public SingleLiveEvent<Boolean> showWaitDialog = new SingleLiveEvent<>();
    }



}
