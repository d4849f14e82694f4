/*
 * ViewModel for a payment order history screen. It loads the user's orders and subscriptions from
 * the server API, filters them by device and by status category into payOrderItems, pushes that
 * list into orderAdapter, and reports emptiness through checkListIsEmptyData. It also cancels
 * orders, checks that no active subscription already covers an order's devices or SIM cards before
 * firing showPayDialog, and starts payment via a signed Alipay order, a PayPal URL or a WeChat
 * PayReq. onCreate loads the token and builds deviceUids. The caller sets uid, iccid, category,
 * orderCategory, filterDeviceId and orderAdapter before getOrderHistory, because checkOrderActive
 * reads them and calls orderAdapter without a null check.
 */
package cn.sylato.pay.viewmodel;

import android.annotation.SuppressLint;
import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import cn.sylato.mv.app.BaseAbViewModel;
import cn.sylato.mv.data.busevent.ConstantsEvent;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.mvvm.bus.event.SingleLiveEvent;
import cn.sylato.pay.R;
import cn.sylato.pay.adapter.ServiceHistoryListAdapter;
import cn.sylato.pay.data.PayOrderItem;
import cn.sylato.pay.utils.WxModule;
import cn.sylato.util.StringUtils;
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
import com.sylato.serverapi.type.UbiaApiType_CancelOrderRequest;
import com.sylato.serverapi.type.UbiaApiType_CardService;
import com.sylato.serverapi.type.UbiaApiType_CardServicesReplyData;
import com.sylato.serverapi.type.UbiaApiType_CardServicesRequest;
import com.sylato.serverapi.type.UbiaApiType_CloudService;
import com.sylato.serverapi.type.UbiaApiType_DeviceService;
import com.sylato.serverapi.type.UbiaApiType_DeviceServices;
import com.sylato.serverapi.type.UbiaApiType_DeviceServicesReplyData;
import com.sylato.serverapi.type.UbiaApiType_DeviceServicesRequest;
import com.sylato.serverapi.type.UbiaApiType_GetOrderSubscriptionReplyPlainData;
import com.sylato.serverapi.type.UbiaApiType_GetUserOrdersRequest;
import com.sylato.serverapi.type.UbiaApiType_OrderInfo;
import com.sylato.serverapi.type.UbiaApiType_OrderProductInfo;
import com.sylato.serverapi.type.UbiaApiType_OrderSubscription;
import com.sylato.serverapi.type.UbiaApiType_OrdersAndSubscriptionsRequest;
import com.sylato.serverapi.type.UbiaApiType_OrdersAndSubscriptionsRequestReplyData;
import com.sylato.serverapi.type.UbiaApiType_SubscriptionChannelProduct;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class PayHistoryViewModel extends BaseAbViewModel {
    private final String TAG="PayHistoryVM";

    /**
     * Request filters for getOrderHistory; uid and iccid are sent as they are, even when null,
     * while category is only sent when non-empty.
     */
    public String uid;
    public String iccid;
    public String token;
    public String category;
    public UIChangeObservable uc =new UIChangeObservable();

    public int goToPayType=0;

    /**
     * A single list instance that checkOrderActive clears and refills on each reload and then
     * hands to the adapter, so the adapter and this field share the same object.
     */
    public List<PayOrderItem> payOrderItems = new ArrayList<PayOrderItem>();

    //同账号下的全部的设备ID，用于设备过滤
    public List<String> deviceUids = new ArrayList<>();

    //当前需要显示的分类
    public String orderCategory = "";

    //设备过滤
    public String filterDeviceId = "";

    /**
     * Set to true when the filtered list is empty after a reload, false otherwise; it is written
     * with postValue, so observers see it asynchronously.
     */
    public final MutableLiveData<Boolean> checkListIsEmptyData = new MutableLiveData<>();

    /**
     * One-shot events for the view: gotoAliPay carries the signed order string from doAliPay, and
     * showPayDialog carries an order that checkCanPay found still payable.
     */
    public class UIChangeObservable{
        public SingleLiveEvent<String> gotoAliPay = new SingleLiveEvent<>();
        //进入支付
        public SingleLiveEvent<UbiaApiType_OrderInfo> showPayDialog = new SingleLiveEvent<>();
    }

    /**
     * Must be assigned before any reload reaches checkOrderActive, which calls setData and
     * notifyDataSetChanged on it directly.
     */
    public ServiceHistoryListAdapter orderAdapter;

    public PayHistoryViewModel(@NonNull Application application) {
        super(application);
    }

    @Override
    public void onCreate(){
        super.onCreate();
        // The session token read from config is later sent with Alipay signing requests.
        token =getHelper().getConfig("TOKEN");
        // The leading empty entry matches the empty filterDeviceId value that turns device
        // filtering off in checkOrderActive.
        deviceUids.add("");
        // Only devices with a non-empty uid are added, and duplicates are not removed.
        List<Device> list= DeviceManagerment.getDeviceList();
        for (Device dev : list) {
            if(!TextUtils.isEmpty(dev.getUid())){
                deviceUids.add(dev.getUid());
            }
        }
    }

    @Override
    public void registerRxBus() {
        // Listens for Integer events on the main thread; only the pay-success constant triggers a
        // reload, and other values are ignored.
        addSubscribe(RxBus.getDefault().toObservable(Integer.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((pevent) -> {
                    if(ConstantsEvent.LIVECLOUDLIST_REFRESH_EVENT_PAY_SUCCESS == pevent) {
                        getOrderHistory();
                    }
                }));
    }

    @SuppressLint("CheckResult")
    public void cancelOrder(PayOrderItem item) {
        UbiaApiType_CancelOrderRequest req=new UbiaApiType_CancelOrderRequest();
        // The order id comes from the item's order_base_info, which must be non-null here.
        req.order_id=item.getOrderInfo().order_base_info.order_id;

        // The waiting dialog is dismissed in both the success and the error callback, so it never
        // stays open after the call ends.
        showTimeDialog();
        ServerApiClient.getApiService().callCancelOrder(req)
                .subscribeOn(Schedulers.io()) //需要在io线程运行
                .observeOn(AndroidSchedulers.mainThread()) //指定在ui线程执行回调
                .subscribe((pRep)->{
                    dismissDialog();
                    // The list is reloaded only when the server returns code 0; other codes and
                    // errors just close the dialog.
                    if (pRep.getCode() == 0) {
                        getOrderHistory();
                    }
                }, (throwable)->{
                    dismissDialog();
                });
    }

    /**
     * 检查订单是否已经被购买了。
     */
    @SuppressLint("CheckResult")
    public void checkCanPay(UbiaApiType_OrderInfo order) {
        showTimeDialog();
        // Only the first product of the order is checked; a null first entry closes the dialog and
        // returns without any request.
        UbiaApiType_OrderProductInfo pro= order.products.get(0);
        if(pro==null){
            dismissDialog();
            return;
        }
        // Cloud storage orders are checked per device uid against device services; any other
        // category is checked per SIM card through card services.
        if(StringUtils.equals(pro.category, "cloudstorage")) {
            UbiaApiType_DeviceServicesRequest checkReq = new UbiaApiType_DeviceServicesRequest();
            checkReq.uids = pro.device_uids;
            ServerApiClient.getApiService().callGetDeviceServices(checkReq)
                    .subscribeOn(Schedulers.io()) //需要在io线程运行
                    .observeOn(AndroidSchedulers.mainThread()) //指定在ui线程执行回调
                    .subscribe((pRep) -> {
                        // The order stays payable unless some device reports an active subscribed
                        // service; a non-zero reply code shows nothing, so the dialog only opens
                        // on a successful check.
                        boolean canPay = true;
                        if (pRep.getCode() == 0) {
                            UbiaApiType_DeviceServicesReplyData.Data data = pRep.getData();
                            List<UbiaApiType_DeviceService> items = data.items;
                            for (UbiaApiType_DeviceService item : items) {
                                if (hasServiceBeenSubscribed(item)) {
                                    canPay = false;
                                    break;
                                }
                            }
                            if (canPay) {
                                uc.showPayDialog.setValue(order);
                            }
                        }
                        dismissDialog();
                    }, (throwable) -> {
                        dismissDialog();
                    });
        }else {
            UbiaApiType_CardServicesRequest checkReq = new UbiaApiType_CardServicesRequest();
            checkReq.iccids=new ArrayList<>();
            // Each uid is mapped to its locally known device's iccid; uids with no local device or
            // no deviceInfo are skipped, so the request can hold fewer iccids than uids, or none.
            for (String uid : pro.device_uids) {
                Device device= DeviceManagerment.getDevice(uid);
                if(device!=null && device.deviceInfo!=null){
                    checkReq.iccids.add(device.deviceInfo.iccid);
                }
            }
            ServerApiClient.getApiService().callCardServices(checkReq)
                    .subscribeOn(Schedulers.io()) //需要在io线程运行
                    .observeOn(AndroidSchedulers.mainThread()) //指定在ui线程执行回调
                    .subscribe((pRep) -> {
                        if (pRep.getCode() == 0) {
                            UbiaApiType_CardServicesReplyData.Data data = pRep.getData();
                            List<UbiaApiType_CardService> items = data.items;
                            boolean canPay = true;
                            for (UbiaApiType_CardService item : items) {
                                // A card blocks payment only when its first auto_subscribe entry
                                // exists and has state "3_activated"; later entries are not looked
                                // at.
                                if (item.auto_subscribe != null && !item.auto_subscribe.isEmpty()
                                        && item.auto_subscribe.get(0) != null && "3_activated".equals(item.auto_subscribe.get(0).state)) {
                                    canPay = false;
                                    break;
                                }
                            }
                            if (canPay) {
                                uc.showPayDialog.setValue(order);
                            }
                        }
                        dismissDialog();
                    }, (throwable) -> {
                        dismissDialog();
                    });
        }
    }

    @Override
    public void accept(Object o) {
    }

    /**
     * Returns true as soon as one of Ucloud, BirdDetection or AnimalDetection, checked in that
     * order, has a non-empty auto_subscribe list with a non-null first entry and status 1. A
     * service with status 1 but an empty auto_subscribe list does not count as subscribed.
     */
    public boolean hasServiceBeenSubscribed(UbiaApiType_DeviceService pDevService) {
        if (pDevService == null)
            return false;

        // services is read without a null check, so each DeviceService passed in must carry it.
        UbiaApiType_DeviceServices data = pDevService.services;
        UbiaApiType_CloudService cloudService = data.Ucloud;

        if (null != cloudService) {
            List<UbiaApiType_SubscriptionChannelProduct> channelProductList = cloudService.auto_subscribe;
            if (channelProductList != null && !channelProductList.isEmpty() && channelProductList.get(0) != null) {
                if (cloudService.status == 1) {
                    return true;
                }
            }
        }

        // The same local variable is reused for each of the three service kinds in turn.
        cloudService = data.BirdDetection;

        if (null != cloudService) {
            List<UbiaApiType_SubscriptionChannelProduct> channelProductList = cloudService.auto_subscribe;
            if (channelProductList != null && !channelProductList.isEmpty() && channelProductList.get(0) != null) {
                if (cloudService.status == 1) {
                    return true;
                }
            }
        }
        cloudService = data.AnimalDetection;

        if (null != cloudService) {
            List<UbiaApiType_SubscriptionChannelProduct> channelProductList = cloudService.auto_subscribe;
            if (channelProductList != null && !channelProductList.isEmpty() && channelProductList.get(0) != null) {
                if (cloudService.status == 1) {
                    return true;
                }
            }
        }
        return false;

    }

    @SuppressLint("CheckResult")
    public void getOrderHistory() {
        showTimeDialog();

        UbiaApiType_OrdersAndSubscriptionsRequest req = new UbiaApiType_OrdersAndSubscriptionsRequest();
        UbiaApiType_GetUserOrdersRequest userOrdersRequest = new UbiaApiType_GetUserOrdersRequest();
        userOrdersRequest.device_uid = uid;
        userOrdersRequest.icc_id = iccid;
        if (!TextUtils.isEmpty(category)) {
            userOrdersRequest.product_category = category;
        }
        // Orders and their subscriptions are fetched in one combined request, so checkOrderActive
        // can pair each order with its subscription.
        req.req_get_user_orders = userOrdersRequest;

        ServerApiClient.getApiService().callOrdersAndSubscriptions(req)
                .subscribeOn(Schedulers.io()) //需要在io线程运行
                .observeOn(AndroidSchedulers.mainThread()) //指定在ui线程执行回调
                .subscribe((pRep) -> {
                    dismissDialog();
                    if (pRep.getCode() == 0) {
                        UbiaApiType_OrdersAndSubscriptionsRequestReplyData.Data rspData = pRep.getData();
                        if (null != rspData) {
                            // Runs on the main thread, which the adapter calls in checkOrderActive
                            // rely on; a success with null data leaves the current list unchanged.
                            checkOrderActive(rspData);
                        }
                    }
                }, (throwable) -> {
                    dismissDialog();
                });
    }

    /**
     * Linear search matching the subscription's order_id to the order's id; for example, an order
     * "A12" gets the first subscription whose order_id is "A12", and null is returned when no
     * entry matches or the subscription list is absent.
     */
    private UbiaApiType_OrderSubscription getOrderSubscription(UbiaApiType_GetOrderSubscriptionReplyPlainData subscriptionData, UbiaApiType_OrderInfo orderInfo) {
        if (null != subscriptionData && null != subscriptionData.list) {
            List<UbiaApiType_OrderSubscription> subData = subscriptionData.list;
            for (UbiaApiType_OrderSubscription sub : subData) {
                if (TextUtils.equals(sub.order_id, orderInfo.order_base_info.order_id)) {
                    return sub;
                }
            }
        }
        return null;
    }

    /**
     * 检查当前时时间对某个时间来说，是否已经过了期。
     */
    public boolean isExpired(long paidDate, int period) {
        long time = System.currentTimeMillis();
        Calendar calendarTarget = Calendar.getInstance();
        calendarTarget.setTimeInMillis(paidDate);
        calendarTarget.add(Calendar.DAY_OF_YEAR, period);
        return time > calendarTarget.getTimeInMillis();
    }

    /**
     * 筛选所有类别数据
     */
    public void checkOrderActive(UbiaApiType_OrdersAndSubscriptionsRequestReplyData.Data data) {
        // reply_get_user_orders is dereferenced directly; when its infos list is null the method
        // returns early and leaves the previous list, adapter and empty flag untouched.
        List<UbiaApiType_OrderInfo> orderHistories = data.reply_get_user_orders.infos;
        if (orderHistories == null) {
            return;
        }
        payOrderItems.clear();
        for (UbiaApiType_OrderInfo orderInfo : orderHistories) {
            // Orders with no products are dropped in every category, since only the first product
            // is inspected below.
            if(orderInfo==null || orderInfo.products==null || orderInfo.products.isEmpty())
                continue;
            //按设备过滤
            if(orderInfo.order_base_info != null && orderInfo.products.get(0) != null && !filterDeviceId.isEmpty() && !orderInfo.products.get(0).device_uids.contains(filterDeviceId))
                continue;
            UbiaApiType_OrderSubscription orderSubscription = getOrderSubscription(data.reply_get_order_subscription, orderInfo);
            // An empty orderCategory keeps every order that passed the device filter.
            if (TextUtils.isEmpty(orderCategory)) {
                payOrderItems.add(new PayOrderItem(orderInfo, orderSubscription));
            }else {
                // Orders without base info cannot be classified, so they are kept under any
                // category.
                if(orderInfo.order_base_info == null)
                    payOrderItems.add(new PayOrderItem(orderInfo, orderSubscription));
                else {
                    UbiaApiType_OrderProductInfo orderProductInfo = orderInfo.products !=null ? orderInfo.products.get(0) : null;
                    boolean isPaid = orderInfo.order_base_info.is_paid;
                    boolean isRefund = orderInfo.order_base_info.is_refunded;
                    boolean is_subscription = orderProductInfo != null && orderProductInfo.is_subscription;
                    // create_utc is in seconds; multiplying by 1000L gives the milliseconds
                    // isExpired expects and keeps the product a long.
                    long paidTime = orderInfo.order_base_info.create_utc * 1000L;

                    //激活
                    //监测：（订单已支付未退款）、（订阅且未停止订阅）/（非订阅且未过期）
                    if(orderCategory.equals("order_activated")) {
                        // Active means paid and not refunded, and either a subscription with no
                        // cancel time or a one-off product still inside its days. For example, a
                        // one-off 30-day order paid 10 days ago is listed here, and after 31 days
                        // it moves to expired.
                        if (isPaid && !isRefund && ((is_subscription && orderSubscription != null && orderSubscription.cancel_time_utc_ms == null) || (!is_subscription && orderProductInfo != null && !isExpired(paidTime, orderProductInfo.days))))
                            payOrderItems.add(new PayOrderItem(orderInfo, orderSubscription));
                    }

                    //过期
                    //监测：（订单已支付未退款）、（订阅且已经停止订阅）/（非订阅且已经过期）
                    else if(orderCategory.equals("order_expired")) {
                        // Expired mirrors the active rule: paid and not refunded, with a cancelled
                        // subscription or a one-off product past its days; a subscription order
                        // with no matching subscription record fits neither category.
                        if (isPaid && !isRefund && ((is_subscription && orderSubscription!=null && orderSubscription.cancel_time_utc_ms!=null) || (!is_subscription && orderProductInfo !=null && isExpired(paidTime, orderProductInfo.days))))
                            payOrderItems.add(new PayOrderItem(orderInfo, orderSubscription));
                    }

                    //未支付
                    //监测：未退款 && 未支付
                    else if(orderCategory.equals("order_unpaid")) {
                        // Unpaid excludes refunded orders; an orderCategory that matches none of
                        // the four values adds nothing, which leaves the list empty.
                        if(!isRefund && !isPaid)
                            payOrderItems.add(new PayOrderItem(orderInfo, orderSubscription));
                    }

                    //已退款
                    //监测：已经退款
                    else if(orderCategory.equals("order_refunded")) {
                        if(isRefund)
                            payOrderItems.add(new PayOrderItem(orderInfo, orderSubscription));
                    }
                }
            }
        }

        // The adapter receives the same list instance that later reloads clear, so it is refreshed
        // right after each rebuild.
        orderAdapter.setData(payOrderItems);
        orderAdapter.notifyDataSetChanged();

        LogUtils.iTag(TAG, "checkOrderActive  payOrderItems.size()=" + payOrderItems.size());
        // The flag is based on the final filtered size, so a filter that hides every order also
        // reports an empty list.
        if (payOrderItems != null && !payOrderItems.isEmpty()) {
            checkListIsEmptyData.postValue(false);
        }else {
            checkListIsEmptyData.postValue(true);
        }
    }

    /**
     * Sends the order id and token to the signing service, parses the JSON reply into PaySign, and
     * emits its order info string for the view to start Alipay.
     */
    public void doAliPay(String order) {
        PaySign sign = new PaySign();
        sign.setOrder_id_v2(order);
        sign.setToken(token);
        PayHttpClient.getInstance().signOrder(getApplication(), new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                // A signing failure is only logged; no event is fired, so the view gets no
                // callback.
                LogUtils.dTag(TAG, "signOrder fail=" + error.getMessage());
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                String str = new String(responseBody);
                PaySign sign=new Gson().fromJson(str,PaySign.class);

                uc.gotoAliPay.setValue(sign.getOrderInfo());
            }
        },sign);
    }

    /**
     * The region code comes from the system language string: "zh_CN" or "zh_CN_#Hans" give "CN",
     * while a language with no underscore keeps the default "US".
     */
    public String getPayPalUrl(String pToken,String pOrderid,boolean isFirstMonth) {
        String language=LanguageUtils.getSystemLanguage().toString();
        String country="US";
        int index = language.indexOf("_");
        if (index >= 0) {
            try {
                country = language.substring(index + 1).split("_")[0];
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        StringBuilder sb=new StringBuilder();
        sb.append(NewApiHttpClient.WP_URL);
        sb.append("?token="+pToken);
        sb.append("&order_id_v2="+pOrderid);
        sb.append("&app=xegapro");
        sb.append("&system=android");
        sb.append("&ver=" + UbiaUtil.getLocalVersionName(getApplication()));
        // Query values are appended as they are, so the token and order id go into the URL
        // unchanged.
        sb.append("&pay_ver=2");
        //地区
        sb.append("&rg=" + country);
        //是否订阅
        sb.append("&sub=" + (isFirstMonth?1:0));
        return sb.toString();
    }

    /**
     * Gets a signed WeChat order for the order id, then builds a PayReq from the reply's
     * order_info and sends it through WxModule.
     */
    public void goWeixinPay(String order){
        PaySign sign = new PaySign();
        sign.setOrder_id_v2(order);
        PayHttpClient.getInstance().signWxOrder(getApplication(), new JsonHttpResponseHandler() {

            @Override
            public void onFailure(Throwable throwable, JSONObject errorResponse) {
                super.onFailure(throwable, errorResponse);
                LogUtils.dTag("guo..signWxOrder","fail="+throwable.toString());
            }

            @Override
            public void onSuccess(JSONObject response) {
                // The request is sent only when the reply code is 0 and WeChat is installed;
                // otherwise the user sees the pay-failure toast.
                if(response.optInt("code")==0 && WxModule.getInstance().isInstalled()){
                    WeixinOrder weixinOrder=new Gson().fromJson(response.toString(),WeixinOrder.class);
                    PayReq req = new PayReq();
                    req.appId =weixinOrder.getOrder_info().getAppid();
                    LogUtils.dTag("guo..payWeixin","appId="+weixinOrder.getOrder_info().getAppid()+" #############");
                    req.partnerId = weixinOrder.getOrder_info().getPartnerid();
                    LogUtils.dTag("guo..payWeixin","partnerId="+weixinOrder.getOrder_info().getPartnerid()+" #############");
                    req.prepayId = weixinOrder.getOrder_info().getPrepayid();
                    LogUtils.dTag("guo..payWeixin","prepayId="+weixinOrder.getOrder_info().getPrepayid()+" #############");
                    req.packageValue = weixinOrder.getOrder_info().getPkg();
                    LogUtils.dTag("guo..payWeixin","packageValue="+weixinOrder.getOrder_info().getPkg()+" #############");
                    req.nonceStr =weixinOrder.getOrder_info().getNoncestr();
                    LogUtils.dTag("guo..payWeixin","nonceStr="+weixinOrder.getOrder_info().getNoncestr()+" #############");
                    req.timeStamp = weixinOrder.getOrder_info().getTimestamp();
                    LogUtils.dTag("guo..payWeixin","timeStamp="+weixinOrder.getOrder_info().getTimestamp()+" #############");
                    req.sign = weixinOrder.getOrder_info().getSign();
                    LogUtils.dTag("guo..payWeixin","sign="+weixinOrder.getOrder_info().getSign());
                    WxModule.getInstance().sendPayReq(req);
                }else {
                    showToast(R.string.my_cloud_pay_fail);
                }
                // The superclass callback runs after the request is sent or the toast is shown.
                super.onSuccess(response);
            }

        }, sign);
    }

    /**
     * Returns the device's nickname when it is known locally with deviceInfo; any other uid gets
     * the "all" label, so it can also be used for the empty filter entry.
     */
    public String getDeviceFilterName(String pUid){
        Device device=DeviceManagerment.getDevice(pUid);
        if(device!=null && device.deviceInfo!=null){
            return device.deviceInfo.nickName;
        }
        return getString(R.string.event_all);
    }
}
