/*
 * Base view model for payment screens that loads a purchasable-service catalog from the server and
 * answers questions about a device list's cloud, bird and animal detection services. Bound click
 * commands change the day count or subscription mode and post SingleLiveEvents on ucBase, which
 * the view reads back from the public fields. getServiceList fetches products, stores the reply in
 * baseDataProp, fills the service fields by ident and then posts finishGetServerEvent. Lookups
 * scan dataService.items, which is not assigned in this class, and check local ownership through
 * DeviceManagerment. registerRxBus keeps that list current by clearing trial flags or replacing a
 * device's services when bus events arrive.
 */
package cn.sylato.pay.viewmodel;

import android.annotation.SuppressLint;
import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import cn.sylato.mv.app.BaseAbViewModel;
import cn.sylato.mv.data.busevent.PayAnimalEventFree;
import cn.sylato.mv.data.busevent.PayBirdEventFree;
import cn.sylato.mv.data.busevent.PayCloudEventFree;
import cn.sylato.mv.data.busevent.RefreshServicesEvent;
import cn.sylato.mvvm.base.BaseModel;
import cn.sylato.mvvm.binding.command.BindingCommand;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.mvvm.bus.event.SingleLiveEvent;
import cn.sylato.util.StringUtils;
import cn.sylato.util.UbiaUtil;

import com.cysatec.Device;
import com.cysatec.manager.DeviceManagerment;
import com.blankj.utilcode.util.LogUtils;
import com.http.ServerApiClient;
import com.sylato.serverapi.type.UbiaApiType_CloudService;
import com.sylato.serverapi.type.UbiaApiType_DeviceService;
import com.sylato.serverapi.type.UbiaApiType_DeviceServicesReplyData;
import com.sylato.serverapi.type.UbiaApiType_ProductDetailV3;
import com.sylato.serverapi.type.UbiaApiType_ProductPurchasableReplyData;
import com.sylato.serverapi.type.UbiaApiType_ProductPurchasableRequest;
import com.sylato.serverapi.type.UbiaApiType_ProductV3;
import com.sylato.serverapi.type.UbiaApiType_ServiceV3;
import com.sylato.serverapi.type.UbiaApiType_SubscriptionChannelProduct;
import com.sylato.serverapi.type.UbiaApiType_SubscriptionDiscount;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public abstract class PayBaseAbViewModel<M extends BaseModel> extends BaseAbViewModel<M> {

    private static final String TAG = "PayBaseAbViewModel";

    public boolean isNoBindDev;
    public boolean isFromMine = false;
    public boolean isChinaMainLand = false;

    /**
     * Holds 30 or 7, set by the two day commands before daysSwitchViewEvent fires, so observers
     * read it only after the event.
     */
    public int days = 30;
    /**
     * 0 means subscription mode and 1 means single-purchase mode; subscriptionSwitch uses it to
     * choose which init event to post.
     */
    public int subscriptionType = 0;

    /**
     * Sent as request.uid only for non-"all" catalog requests, and matched against item.uid in
     * getDeviceServiceByUid.
     */
    public String uid;
    public String iccid;
    public String name;

    /**
     * Per-device service state that every lookup below scans; the RxBus handlers change its items
     * in place.
     */
    public UbiaApiType_DeviceServicesReplyData.Data dataService;
    /**
     * The last successful catalog reply; getDiscounts reads its first-cycle discount list and
     * subscription_lowest_price from here.
     */
    public UbiaApiType_ProductPurchasableReplyData.Data baseDataProp;

    //服务器返回的数据
    public UbiaApiType_ServiceV3 subscription30;
    /**
     * For each ident, the subscription field and its non-subscription twin get the same ServiceV3
     * instance, so a change made through one is seen through the other.
     */
    public UbiaApiType_ServiceV3 nonSubscription30;
    public UbiaApiType_ServiceV3 subscription7;
    public UbiaApiType_ServiceV3 nonSubscription7;
    /**
     * Ends up as the last element of upgrade_service_list, because the loop overwrites it on each
     * pass.
     */
    public UbiaApiType_ServiceV3 nonSubscripUpgradeService;
    public UbiaApiType_ServiceV3 subscriptionBird;
    public UbiaApiType_ServiceV3 nonSubscriptionBird;
    public UbiaApiType_ServiceV3 subscriptionAnimal;
    public UbiaApiType_ServiceV3 nonSubscriptionAnimal;

    //选中的产品
    public UbiaApiType_ProductV3 subscriptionChoose;
    /**
     * The six chosen-product fields are all reset to null whenever the subscription mode changes.
     */
    public UbiaApiType_ProductV3 nonSubscriptionChoose;
    public UbiaApiType_ProductV3 subscriptionBirdChoose;
    public UbiaApiType_ProductV3 nonSubscriptionBirdChoose;
    public UbiaApiType_ProductV3 subscriptionAnimalChoose;
    public UbiaApiType_ProductV3 nonSubscriptionAnimalChoose;

    public UIChangeObservableBase ucBase = new UIChangeObservableBase();

    public PayBaseAbViewModel(@NonNull Application application) {
        super(application);
    }

    public PayBaseAbViewModel(@NonNull Application application, M model) {
        super(application, model);
    }

    /**
     * 切换天数
     */
    public BindingCommand days30ClickCommand = new BindingCommand(() -> {
        // Tapping the 30-day option sets days before daysSwitch, so the view sees the new value
        // when daysSwitchViewEvent arrives.
        LogUtils.dTag(TAG, "days30ClickCommand");
        days = 30;
        daysSwitch();
    });

    public BindingCommand days7ClickCommand = new BindingCommand(() -> {
        LogUtils.dTag(TAG, "days7ClickCommand");
        days = 7;
        daysSwitch();
    });

    /**
     * Changes no state; it only tells the view to redraw for the current value of days.
     */
    public void daysSwitch()  {
        ucBase.daysSwitchViewEvent.postCall();
    }

    /**
     * 切换按钮
     */
    public BindingCommand subscriptionClickCommand = new BindingCommand(() -> {
        LogUtils.dTag(TAG, "subscriptionClickCommand");
        subscriptionType = 0;
        subscriptionSwitch();
    });

    public BindingCommand singleClickCommand = new BindingCommand(() -> {
        LogUtils.dTag(TAG, "singleClickCommand");
        subscriptionType = 1;
        subscriptionSwitch();
    });

    /**
     * Clears every chosen product before the event so that a product picked in one mode is not
     * carried into the other.
     */
    public void subscriptionSwitch() {
        subscriptionChoose = null;
        nonSubscriptionChoose = null;
        subscriptionBirdChoose = null;
        nonSubscriptionBirdChoose = null;
        subscriptionAnimalChoose = null;
        nonSubscriptionAnimalChoose = null;
        if(subscriptionType == 0) {//订阅模式
            ucBase.initSubscriptionViewEvent.postCall();
        } else {
            ucBase.initNonSubscriptionViewEvent.postCall();
        }
    }

    /**
     * 激活
     */
    public BindingCommand activateClickCommand = new BindingCommand(() -> {
        // Only forwards the tap to the view as activateViewEvent; the activation itself happens in
        // whatever observes it.
        LogUtils.dTag(TAG, "activateClickCommand");
        ucBase.activateViewEvent.postCall();
    });

    //====================================================================================================================================================================================
    // Data
    //====================================================================================================================================================================================

    public void getAllServiceList() {
        // "all" requests the full catalog without a uid.
        getServiceList("all");
    }

    /**
     * "non-subscription" requests are tied to the current uid.
     */
    public void getNonSubscriptionServiceList() {
        getServiceList("non-subscription");
    }


    @SuppressLint("CheckResult")
    private void getServiceList(String product_type) {
        // The dialog is dismissed in both the success and the error callback, so it closes whether
        // or not the request fails.
        showTimeDialog();
        UbiaApiType_ProductPurchasableRequest request = new UbiaApiType_ProductPurchasableRequest();
        request.product_type = product_type;
        request.is_ios = false;
        // request.uid stays unset for "all", so the server gets no device for the full catalog.
        if(!"all".equals(product_type)) {
            request.uid = uid;
        }
        request.country_region_code = UbiaUtil.getRegionCode();
        // Chinese is split by country: a zh locale with country CN becomes "zhs", while one with
        // country TW or HK becomes "zht"; other languages are sent as their plain language code.
        request.lang = Locale.getDefault().getLanguage();
        String region = Locale.getDefault().getCountry().toLowerCase();
        if (request.lang.equals("zh")) {
            if (!region.contains("tw") && !region.contains("hk") && !region.contains("hant")) {
                request.lang = "zhs";
            } else {
                request.lang = "zht";
            }
        }
        ServerApiClient.getApiService().callGetProductPurchasable(request)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(response -> {
                    dismissDialog();
                    // On a nonzero code the dialog closes, but no fields change and
                    // finishGetServerEvent is not posted.
                    if (response.getCode() == 0) {
                        this.baseDataProp = response.getData();
                        // 保留列表中的最后一个升级服务
                        for(UbiaApiType_ServiceV3 serviceV3 : response.getData().upgrade_service_list) {
                            nonSubscripUpgradeService = serviceV3;
                        }
                        // Only the four known idents are stored and others are ignored; a repeated
                        // ident keeps its last entry, and an ident missing from a new reply keeps
                        // its earlier value because these fields are never cleared here.
                        for(UbiaApiType_ServiceV3 serviceV3 : response.getData().service_list) {
                            //订阅包天
                            if("Ucloud7".equals(serviceV3.ident)) {
                                subscription7 = serviceV3;
                                nonSubscription7 = serviceV3;
                            }
                            //订阅包月
                            if("Ucloud30".equals(serviceV3.ident)) {
                                subscription30 = serviceV3;
                                nonSubscription30 = serviceV3;
                            }
                            //订阅鸟检
                            if("BirdDetection".equals(serviceV3.ident)) {
                                subscriptionBird = serviceV3;
                                nonSubscriptionBird = serviceV3;
                            }
                            //订阅动检
                            if("AnimalDetection".equals(serviceV3.ident)) {
                                subscriptionAnimal = serviceV3;
                                nonSubscriptionAnimal = serviceV3;
                            }
                        }
                        // Posted only after every service field from this reply has been assigned.
                        ucBase.finishGetServerEvent.postCall();
                    }
                }, e -> dismissDialog());
    }

    /**
     * 界面变化事件,订阅和非订阅分开处理
     */
    public class UIChangeObservableBase {

        /**
         * Each event carries no payload and is fired with postCall; observers read the view
         * model's fields to learn what changed.
         */
        public SingleLiveEvent<Void> nonSubscriptAndNoOnePayEvent = new SingleLiveEvent<>();
        public SingleLiveEvent<Void> initNonSubscriptionViewEvent = new SingleLiveEvent<>();
        public SingleLiveEvent<Void> initSubscriptionViewEvent = new SingleLiveEvent<>();
        public SingleLiveEvent<Void> daysSwitchViewEvent = new SingleLiveEvent<>();
        public SingleLiveEvent<Void> activateViewEvent = new SingleLiveEvent<>();
        public SingleLiveEvent<Void> finishGetServerEvent = new SingleLiveEvent<>();
    }


    /**
     * 是否有鸟检订阅产品
     */
    public boolean isHasBirdSubcribe() {
        // Returns true as soon as any product detail under the bird service has is_subscription
        // set; a null service, product list or detail list counts as no subscription.
        if(subscriptionBird != null && subscriptionBird.products != null) {
            for(UbiaApiType_ProductV3 productV3 : subscriptionBird.products) {
                if(productV3.product_details != null) {
                    for(UbiaApiType_ProductDetailV3 productDetailsBean : productV3.product_details) {
                        if(productDetailsBean.is_subscription) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * 是否有动检订阅产品
     */
    public boolean isHasAnimalSubcribe() {
        // Same search as the bird check, but over the animal detection service.
        if(subscriptionAnimal != null && subscriptionAnimal.products != null) {
            for(UbiaApiType_ProductV3 productV3 : subscriptionAnimal.products) {
                if(productV3.product_details != null) {
                    for(UbiaApiType_ProductDetailV3 productDetailsBean : productV3.product_details) {
                        if(productDetailsBean.is_subscription) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public UbiaApiType_DeviceService getDeviceServiceByUid() {
        // Returns the first item whose uid equals this.uid, or null when uid is empty, dataService
        // is null or it has no items.
        if (!TextUtils.isEmpty(uid) && dataService != null && !dataService.items.isEmpty()) {
            for (UbiaApiType_DeviceService item : dataService.items) {
                if (uid.equals(item.uid)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * 获取试用中的服务
     */
    public UbiaApiType_DeviceService getDeviceServiceWithTrial() {
        // Matches the first item, in list order, whose Ucloud service is active (status 1), is on
        // the "Trial" package, and belongs to a device this user owns.
        for(UbiaApiType_DeviceService item : dataService.items) {
            if(item.services != null && item.services.Ucloud != null && item.services.Ucloud.status == 1 && "Trial".equals(item.services.Ucloud.service_package) && isUidDeviceOwner(item.uid)) {
                return item;
            }
        }
        return null;
    }

    /**
     * uid对应的设备是否为本人所有
     * @param uid
     */
    public boolean isUidDeviceOwner(String uid) {
        // Ownership comes from the local device record: owner must equal 1, and an unknown uid or
        // a missing deviceInfo gives false.
        if(TextUtils.isEmpty(uid)) return false;
        Device device = DeviceManagerment.getDevice(uid);
        return device != null && device.deviceInfo != null && device.deviceInfo.owner == 1;
    }
    /**
     * 获取订阅30天自动服务包
     */
    public UbiaApiType_DeviceService getDeviceServiceByAutoSubscribe30() {
        // Finds the first owned device with an active Ucloud30 service whose auto_subscribe list
        // is non-empty and starts with a non-null entry.
        if(dataService != null && dataService.items != null) {
            for(UbiaApiType_DeviceService item : dataService.items) {
                if(item.services != null && item.services.Ucloud != null && item.services.Ucloud.auto_subscribe != null && !item.services.Ucloud.auto_subscribe.isEmpty()
                        && item.services.Ucloud.auto_subscribe.get(0) != null && "Ucloud30".equals(item.services.Ucloud.service_ident)
                        && item.services.Ucloud.status == 1) {
                    Device device = DeviceManagerment.getDevice(item.uid);
                    if (device != null && device.deviceInfo != null && device.deviceInfo.owner == 1) {
                        return item;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 获取订阅7天自动服务包
     */
    public UbiaApiType_DeviceService getDeviceServiceByAutoSubscribe7() {
        // Same conditions as the 30-day lookup, but the service ident must be Ucloud7.
        if(dataService != null && dataService.items != null) {
            for(UbiaApiType_DeviceService item : dataService.items) {
                if(item.services != null && item.services.Ucloud != null && item.services.Ucloud.auto_subscribe != null && !item.services.Ucloud.auto_subscribe.isEmpty()
                        && item.services.Ucloud.auto_subscribe.get(0) != null && "Ucloud7".equals(item.services.Ucloud.service_ident)
                        && item.services.Ucloud.status == 1) {
                    Device device = DeviceManagerment.getDevice(item.uid);
                    if (device != null && device.deviceInfo != null && device.deviceInfo.owner == 1) {
                        return item;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 获取无订阅服务包
     */
    public UbiaApiType_DeviceService getDeviceServiceByNo() {
        if(dataService != null && dataService.items != null) {
            for(UbiaApiType_DeviceService item : dataService.items) {
                // Status 0 on Ucloud marks a device without an active cloud service; the first
                // such owned device is returned.
                if(item.services != null && item.services.Ucloud != null && item.services.Ucloud.status == 0) {
                    Device device = DeviceManagerment.getDevice(item.uid);
                    if (device != null && device.deviceInfo != null && device.deviceInfo.owner == 1) {
                        return item;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 获取该uid 已经订阅的周期月数
     */
    public int getServiceSubcribeMonth(UbiaApiType_DeviceService service) {
        // Reads cycle_month from the first auto_subscribe entry of the Ucloud service, and returns
        // 0 when the service or its Ucloud part is null or the list is empty.
        if (service != null && service.services != null && service.services.Ucloud != null) {
            List<UbiaApiType_SubscriptionChannelProduct> list = service.services.Ucloud.auto_subscribe;
            if (!list.isEmpty()) {
                return list.get(0).cycle_month;
            }
        }
        return 0;
    }

    /**
     * 判断该服务类型是否已被订阅
     *
     * @param service
     * @param serviceType 服务类型
     */
    public boolean hasServiceBeenSubscribed(UbiaApiType_DeviceService service, ServiceType serviceType) {
        if (service == null) {
            return false;
        }
        UbiaApiType_CloudService cloudService = null;
        // Picks which of the device's three services to inspect; for an unmatched type
        // cloudService stays null and the result is false.
        switch (serviceType) {
            case Ucloud:
                cloudService = service.services.Ucloud;
                break;
            case Bird:
                cloudService = service.services.BirdDetection;
                break;
            case Animal:
                cloudService = service.services.AnimalDetection;
                break;
            default:
                break;
        }

        // A service counts as subscribed only if it is active (status 1) and has a non-empty
        // auto_subscribe list with a non-null first entry; an active service with no
        // auto-subscription returns false.
        if (null != cloudService && cloudService.auto_subscribe != null && !cloudService.auto_subscribe.isEmpty()
                && cloudService.auto_subscribe.get(0) != null && cloudService.status == 1) {
            return true;
        }
        return false;
    }

    /**
     * 接口返回的金额保留2位小数
     *
     * @param amount
     */
    public String getFormat2f(String amount) {
        // Null or empty input returns "0.00" without parsing.
        if (TextUtils.isEmpty(amount)) {
            return "0.00";
        } else {
            // Parsing through BigDecimal avoids double rounding noise; "12.5" gives "12.50", and
            // "3.456" gives "3.46" under DecimalFormat's default half-even rounding.
            DecimalFormat decimalFormat = new DecimalFormat("0.00");
            return decimalFormat.format(new BigDecimal(amount));
        }
    }

    /**
     * 计算每个设备的首期优惠金额(从接口返回直接)
     * @param productDetailsBean 接口原生产品
     * @param uid 设备uid
     * @param days 产品类型
     */
    public double getDiscounts(UbiaApiType_ProductDetailV3 productDetailsBean, String uid, String days) {
        // Returns 0 when there is no device uid to match against the discount lists.
        if(TextUtils.isEmpty(uid)) return 0D;
        // A discount is possible only when the product has a nonzero per-device saving, written as
        // something other than "0.00", and the catalog reply has a first-cycle discount list.
        if (productDetailsBean != null && productDetailsBean.amount_can_save_per_dev != null && !productDetailsBean.amount_can_save_per_dev.equals("0.00")
                && baseDataProp != null && baseDataProp.subscription_with_1stcycle_discount != null) {
            for(UbiaApiType_SubscriptionDiscount subscriptionDiscountsBean : baseDataProp.subscription_with_1stcycle_discount) {
                // The days argument is compared to the entry's product_type string, so it must be
                // passed in the same form the server uses for product_type.
                if(subscriptionDiscountsBean.device_ids != null && subscriptionDiscountsBean.product_type != null && StringUtils.equals(days, subscriptionDiscountsBean.product_type)) {
                    for(String subuid: subscriptionDiscountsBean.device_ids) {
                        if(subuid.equals(uid)) {
                            double amount;
                            double amount_can_save_per_dev;
                            double subscription_lowest_price;
                            // If amount, the saving or the lowest price cannot be parsed, the
                            // result is 0 rather than an exception.
                            try{
                                amount = Double.valueOf(productDetailsBean.amount);
                                amount_can_save_per_dev = Double.valueOf(productDetailsBean.amount_can_save_per_dev);
                                subscription_lowest_price = Double.valueOf(baseDataProp.subscription_lowest_price);
                            } catch (Exception e) {
                                return 0D;
                            }
                            // The discount is capped so the first-cycle price stays at or above
                            // subscription_lowest_price when amount is at least that price: amount
                            // 30, saving 10, lowest 15 gives 20 > 15, so it returns 10; amount 20,
                            // saving 10, lowest 15 gives 10, so it returns 20 - 15 = 5.
                            if(amount - amount_can_save_per_dev > subscription_lowest_price) {
                                return amount_can_save_per_dev;
                            } else {
                                return amount - subscription_lowest_price;
                            }
                        }
                    }
                }
            }
        }
        return 0D;
    }


    /**
     * 使用rxbus来订阅刷新,告诉设备不再显示Trial
     */
    @Override
    public void registerRxBus() {
        // The parent's subscriptions are registered first; each one added below goes through
        // addSubscribe alongside them.
        super.registerRxBus();
        //云服务
        addSubscribe(RxBus.getDefault().toObservable(PayCloudEventFree.class).observeOn(Schedulers.io()).subscribe(event -> {
            if(dataService != null) {
                for(UbiaApiType_DeviceService item : dataService.items) {
                    if(item.uid.equals(event.getUid())) {
                        if(item.services.Ucloud != null) {
                            item.services.Ucloud.has_trial = false;
                        }
                    }
                }
            }
        }));
        //鸟检服务
        addSubscribe(RxBus.getDefault().toObservable(PayBirdEventFree.class).observeOn(Schedulers.io()).subscribe(event -> {
            if(dataService != null) {
                for(UbiaApiType_DeviceService item : dataService.items) {
                    if(item.services != null && item.uid != null && item.uid.equals(event.getUid())) {
                        if(item.services.BirdDetection != null) {
                            item.services.BirdDetection.has_trial = false;
                        }
                    }
                }
            }
        }));
        //动检服务
        addSubscribe(RxBus.getDefault().toObservable(PayAnimalEventFree.class).observeOn(Schedulers.io()).subscribe(event -> {
            if(dataService != null) {
                for(UbiaApiType_DeviceService item : dataService.items) {
                    if(item.services != null && item.uid != null && item.uid.equals(event.getUid())) {
                        if(item.services.AnimalDetection != null) {
                            item.services.AnimalDetection.has_trial = false;
                        }
                    }
                }
            }
        }));

        //刷新服务RefreshServicesEvent
        addSubscribe(RxBus.getDefault().toObservable(RefreshServicesEvent.class).observeOn(AndroidSchedulers.mainThread()).subscribe(event -> {
            if(dataService != null) {
                for(UbiaApiType_DeviceService item : dataService.items) {
                    if(item.services != null && item.uid != null && item.uid.equals(event.getUid())) {
                        item.services = event.getServices();
                    }
                }
            }
        }));
    }

    public void callUpgradeOrder() {

    }

    /**
     * Selects which of a device's three services hasServiceBeenSubscribed inspects.
     */
    public enum ServiceType {
        /** 云服务 */
        Ucloud,
        /** 鸟检服务 */
        Bird,
        /** 动检服务 */
        Animal
    }

    //产品类型的排序
    private Comparator cloudComparator = new Comparator() {

        // Sorts by days in descending order: for products of 30 and 7 days, 7 - 30 is negative, so
        // the 30-day product comes first.
        public int compareByDays(UbiaApiType_ProductV3 o1, UbiaApiType_ProductV3 o2) {
            if(o2 == null || o1 == null) return -1;
            return o2.days - o1.days;
        }
        @Override
        public int compare(Object o1, Object o2) {
            // Both arguments are cast to UbiaApiType_ProductV3, so the comparator applies only to
            // lists of those products.
            return compareByDays((UbiaApiType_ProductV3) o1, (UbiaApiType_ProductV3) o2);
        }
    };
}
