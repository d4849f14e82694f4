/*
 * Builds a purchase page for Ucloud plans, as either recurring subscriptions or one-time
 * purchases. initData copies the fragment arguments into the view model, calls getAllServiceList
 * and shows a wait dialog. When the view model fires finishGetServerEvent, initAllTabView picks
 * which forms to show and which list builder to run. Each list builder clears llContent and adds
 * one row per product through initItemView, which prices the row and stores the tapped product on
 * the view model. The shared values viewModel.subscriptionType (0 for subscription, 1 for
 * one-time) and viewModel.days (7 or 30) choose the product list, so set them before any builder
 * runs; later view-model events rebuild the list or open PayMultiActivity.
 */
package cn.sylato.pay.fragment;

import android.app.Dialog;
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import cn.sylato.base.BaseCommFragment;
import cn.sylato.bean.DeviceInfo;
import cn.sylato.pay.BR;
import cn.sylato.pay.R;
import cn.sylato.pay.activity.PayMultiActivity;
import cn.sylato.pay.viewmodel.PayBaseAbViewModel;
import cn.sylato.pay.viewmodel.PayCloudViewModel;
import cn.sylato.ubox.databinding.FragmentPayCloudMvBinding;
import cn.sylato.util.UbiaUtil;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cysatec.Device;
import com.cysatec.database.DeviceDB;
import com.cysatec.manager.DeviceManagerment;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.sylato.serverapi.type.UbiaApiType_DeviceService;
import com.sylato.serverapi.type.UbiaApiType_DeviceServicesReplyData;
import com.sylato.serverapi.type.UbiaApiType_ProductDetailV3;
import com.sylato.serverapi.type.UbiaApiType_ProductV3;

import java.util.Locale;

public class PayCloudFragment extends BaseCommFragment<FragmentPayCloudMvBinding, PayCloudViewModel> {
    /**
     * The identity hash in hex is added so that log lines from two instances of this fragment can
     * be told apart.
     */
    private final String TAG = "PayCloudFragment@" + Integer.toHexString(hashCode());

    /**
     * Service records taken from the view model in initAllTabView. item30 and item7 choose the
     * filter rules in initSubscriptionUIMore. itemUidService is the record for viewModel.uid and
     * is set to null when no uid was passed.
     */
    UbiaApiType_DeviceService itemNo;
    UbiaApiType_DeviceService item7;
    UbiaApiType_DeviceService item30;
    UbiaApiType_DeviceService itemTrial;
    UbiaApiType_DeviceService itemUidService;
    /**
     * Parts of the agreement sentence built in initProtocolText; the privacy, service and renewal
     * parts each get a click handler.
     */
    private SpannableString spanStringHead;
    private SpannableString spanStringPrivate;
    private SpannableString spanStringService;
    private SpannableString spanStringAnd;
    private SpannableString spanStringRenewal;
    Dialog tapsDialog;

    @Override
    public int initContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return R.layout.pay_layout_cloud;
    }

    @Override
    public int initVariableId() {
        // The view model is bound to the layout variable viewModel, so data-bound fields such as
        // belowTabVisibility and is7dayVisibility drive the layout directly.
        return BR.viewModel;
    }

    @Override
    public void initData() {
        // getArguments() is dereferenced here without a check, so this fragment must be created
        // with an arguments Bundle; name, uid and iccid may still be absent, and an empty uid
        // selects the multi-device paths below.
        super.initData();
        viewModel.name = getArguments().getString("name");
        viewModel.uid = getArguments().getString("uid");
        viewModel.iccid = getArguments().getString("iccid");
        viewModel.isChinaMainLand =  UbiaUtil.isChinaMainland(getActivity());
        LogUtils.dTag(TAG, "PayCloudFragment initData .uid=" + viewModel.uid+" .iccid="+viewModel.iccid+",name="+viewModel.name);


        // The device service data comes in as JSON and is parsed with Gson into the view model.
        // When a uid is present, initOnePayUI loops over dataService.items, so this must parse to
        // an object that has items.
        String jsonDeviceServices = getArguments().getString("dataService");
        viewModel.dataService = GsonUtils.fromJson(jsonDeviceServices, UbiaApiType_DeviceServicesReplyData.Data.class);

        // The service list is requested first; its completion fires finishGetServerEvent, which
        // calls initAllTabView, and that call dismisses the wait dialog shown next.
        viewModel.getAllServiceList();

        showWaitDialog();
        // initProtocolText appends to tvAgreement rather than replacing its text, so it must run
        // only once per view.
        initProtocolText();
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewInit();
    }

    private void onViewInit() {
        LogUtils.dTag(TAG, "onViewInit " + "cloud " );
        // The empty-service tip starts hidden; only the shared-device-with-active-subscription
        // path in initAllTabView shows it.
        showEmptyServiceTips(false, false);
   }

    /**
     * An empty hook that runs each time the fragment is shown again through onHiddenChanged.
     */
    public void initPageShow() {

    }
    // 集合所有的套餐请求后方法

    private void initAllTabView() {
        // Decides which forms are visible and which list to build. Mainland users get one-time
        // purchase only. With a uid, the result depends on whether the user owns the device and
        // whether its Ucloud service is subscribed. With no uid, an owned device in the local
        // database keeps both forms; otherwise only one-time purchase is offered.
        LogUtils.dTag(TAG, "init AllTabView  isChinaMainLand=" + viewModel.isChinaMainLand+","+ "tab=" + viewModel.subscriptionType+"，uid="+viewModel.uid);
        dismissWaitDialog();
        // Both tab rows are switched on first; only the shared-and-subscribed branch hides the
        // lower one again.
        viewModel.belowTabVisibility.set(true);
        viewModel.topTabVisibility.set(true);

        // 如果是中国大陆
        if (viewModel.isChinaMainLand) {
            // subscriptionType is set before initOnePayUI because initItemView reads it to pick
            // which product detail supplies the price.
            viewModel.subscriptionType = 1;
            initOnePayUI();

            binding.subscriptionForm.setVisibility(View.GONE);
            binding.singleForm.setVisibility(View.VISIBLE);
            return;
        }

        // Outside the mainland both forms start visible, and the branches below hide whichever one
        // does not apply.
        binding.subscriptionForm.setVisibility(View.VISIBLE);
        binding.singleForm.setVisibility(View.VISIBLE);
        // 多设备包月才规则
        item7 = viewModel.getDeviceServiceByAutoSubscribe7();
        item30 = viewModel.getDeviceServiceByAutoSubscribe30();
        itemNo = viewModel.getDeviceServiceByNo();
        itemTrial = viewModel.getDeviceServiceWithTrial();
        if (!TextUtils.isEmpty(viewModel.uid)) {
            itemUidService = viewModel.getDeviceServiceByUid();

            // device is used only for its nickname in the log lines below; each use checks it for
            // null first.
            Device device = DeviceManagerment.getDevice(viewModel.uid);

            //被分享设备: 支持单次购买，无包月，界面停留，全屏显示,
            if (!viewModel.isUidDeviceOwner(viewModel.uid)) {
                //订阅了就不能一次购买
                if (null != itemUidService && viewModel.hasServiceBeenSubscribed(itemUidService, PayBaseAbViewModel.ServiceType.Ucloud)) {
                    // A shared device whose Ucloud service is already subscribed can buy nothing.
                    // Both forms and the lower tab row are hidden, and the tip shows its
                    // "subscription in effect" text because allDevicesHasSubscribe is false.
                    LogUtils.iTag(TAG, "进入 被分享者:" + (device != null ? device.deviceInfo.nickName : null) + ", 订阅生效 不能一次性购买");
                    //不能单次购买 不能订阅
                    viewModel.belowTabVisibility.set(false);
                    binding.singleForm.setVisibility(View.GONE);
                    binding.subscriptionForm.setVisibility(View.GONE);
                    showEmptyServiceTips(true, false);
                } else {
                    // A shared device with no subscription may only buy once, so the type is
                    // forced to one-time and the subscription form is hidden.
                    LogUtils.dTag(TAG, "进入 被分享者:" + (device != null ? device.deviceInfo.nickName : null) + ", 无订阅， 也不能订阅 强行切换到一次性购买");
                    //不能订阅，强行切换到一次性购买
                    viewModel.subscriptionType = 1;
                    binding.subscriptionForm.setVisibility(View.GONE);
                    initOnePayUI();
                }
                //主设备:  未包月，显示包月 显示全屏界面
            } else {
                if (null != itemUidService && viewModel.hasServiceBeenSubscribed(itemUidService, PayBaseAbViewModel.ServiceType.Ucloud)) {
                    LogUtils.iTag(TAG, " 进入 主号设备:" + (device != null ? device.deviceInfo.nickName : null) + ", 有订阅 套餐为：" + itemUidService.services.Ucloud.service_ident);
                    // The owner of a subscribed device sees only the subscription list, filtered
                    // against the current plan; the one-time form is hidden.
                    viewModel.subscriptionType = 0;
                    binding.singleForm.setVisibility(View.GONE);
                    initSubscriptionUIMore();
                } else {
                    LogUtils.iTag(TAG, " 进入 主号设备:" + (device != null ? device.deviceInfo.nickName : null) + ", 无订阅 ");
                    // The owner of a device with no subscription starts on the subscription list,
                    // and the one-time form stays visible so the user can switch.
                    viewModel.subscriptionType = 0;
                    initSubscriptionUIMore();
                }
            }



        }else{
            // 多设备
            itemUidService = null;
            // With no uid, the method scans the stored devices and stops at the first one with
            // owner == 1. It then builds the list for the current subscriptionType and returns,
            // leaving both forms visible.
            LogUtils.dTag(TAG, "init AllTabView  多设备");

            // Devices come from a new DeviceDB on each call, not from DeviceManagerment.
            DeviceDB deviceDB = new DeviceDB(requireContext());
            for (Device device : deviceDB.getDeviceFormDatabase()) {
                DeviceInfo deviceInfo = device.deviceInfo;
                if (deviceInfo != null && deviceInfo.owner == 1) {
                    //显示包月
                    if (viewModel.subscriptionType == 0) {
                        initSubscriptionUIMore();

                    } else {
                        initOnePayUI();
                    }
                    return;
                }
            }
            // Reached only when no stored device is owned: one-time purchase is forced and the
            // subscription form is hidden.
            viewModel.subscriptionType = 1;
            initOnePayUI();
            binding.subscriptionForm.setVisibility(View.GONE);
        }

    }

    //包月界面显示
    private void initSubscriptionUIMore() {
        // 如果是多设备，服务订阅规则
        binding.llContent.removeAllViews();
        // Rebuilds the subscription list. An existing 30-day service takes precedence, then an
        // existing 7-day service, and with neither the full list for the chosen days is shown.
        // Only product details with is_subscription true and number_of_subscription_devices == 1
        // qualify in the filtered branches.
        viewModel.is7dayVisibility.set(true);
       // 如果是多设备
        binding.tvExpire.setVisibility(View.VISIBLE);
        // 再判断套餐订阅规则
        //判断空，初始时可能获取不到服务的订阅
        if (item30 != null) {
            // An existing 30-day subscription locks the page to 30 days and hides the 7-day
            // toggle, so viewModel.days is overwritten before anything reads it.
            viewModel.is7dayVisibility.set(false);
            viewModel.days = 30;

            // Example: if the current 30-day service has 3 months, a detail with
            // subscription_month 1 is skipped, while 3 and 12 are shown.
            int subItemNum = viewModel.getServiceSubcribeMonth(item30);
            if (item30.services != null && item30.services.Ucloud != null) {
                LogUtils.iTag(TAG, " 多设备规则 有30天订阅 月期为：" + subItemNum + ",套餐=" + item30.services.Ucloud.service_ident);
            }
            // currentPos counts only rows actually added, so the first product that passes the
            // filters gets position 0 and the hot badge.
            int currentPos = 0;
            //先过滤一次最优套餐

            if (viewModel.subscription30 != null && viewModel.subscription30.products != null) {
                for (UbiaApiType_ProductV3 subscriptionChoose : viewModel.subscription30.products) {
                    if (null == subscriptionChoose) {
                        continue;
                    }
                    if (null == subscriptionChoose.product_details) {
                        continue;
                    }

                    for (UbiaApiType_ProductDetailV3 productDetail : subscriptionChoose.product_details) {
                        if (null == productDetail) {
                            continue;
                        }
                        if (!productDetail.is_subscription) {
                            continue;
                        }
                        //此套餐限制1个设备订阅
                        if (productDetail.number_of_subscription_devices != 1) {
                            continue;
                        }
                        // 此套餐的月期不能小于已订阅的服务月期才能展示
                        if (productDetail.subscription_month < subItemNum) {
                            continue;
                        }
                        //找到正确套餐选项加入界面
                        View itemView = initItemView(subscriptionChoose, currentPos);
                        binding.llContent.addView(itemView);
                        currentPos++;
                    }
                }
            }
        } else {
            // 有7天订阅
            if (item7!=null){
                // With an existing 7-day service, the rows depend on the day length currently
                // chosen; a days value other than 7 or 30 adds no rows.
                int subItemNum = viewModel.getServiceSubcribeMonth(item7);
                if (item7.services != null && item7.services.Ucloud != null) {
                    LogUtils.iTag(TAG, "使用多设备规则 有7天订阅 月期为：" + subItemNum + ",套餐:" + item7.services.Ucloud.service_ident);
                }

                int currentPos = 0;
                // Switching to 30 days from a 7-day service: the detail with the same month count
                // is added as an upgrade row, longer ones are added normally, and shorter ones are
                // skipped. Example with subItemNum 3: month 3 is the upgrade, 12 is normal, 1 is
                // skipped.
                if (viewModel.days == 30) {
                    if (viewModel.subscription30 != null && viewModel.subscription30.products != null) {
                        for (UbiaApiType_ProductV3 subscriptionChoose : viewModel.subscription30.products) {
                            if (null == subscriptionChoose) {
                                continue;
                            }
                            if (null == subscriptionChoose.product_details) {
                                continue;
                            }
                            for (UbiaApiType_ProductDetailV3 productDetail : subscriptionChoose.product_details) {
                                if (null == productDetail) {
                                    continue;
                                }

                                if (productDetail.is_subscription && productDetail.number_of_subscription_devices == 1) {
                                    // 如果是当前已订阅月期
                                    if (productDetail.subscription_month == subItemNum) {
                                        // isUpgrade on the view model stays true once set; this
                                        // method does not reset it.
                                        viewModel.isUpgrade.set(true);
                                        View itemView = initItemView(subscriptionChoose, currentPos, true);
                                        binding.llContent.addView(itemView);
                                    } else if (productDetail.subscription_month > subItemNum) {

                                        View itemView = initItemView(subscriptionChoose, currentPos);
                                        binding.llContent.addView(itemView);
                                    } else {
                                        continue;
                                    }
                                    // Reached only when a row was added, because the shorter-month
                                    // case continues first.
                                    currentPos++;
                                }

                            }
                        }
                    }
                }

                // Staying on 7 days: details shorter than the current months are skipped and no
                // upgrade row is marked.
                if (viewModel.days == 7) {
                    if (viewModel.subscription7 != null && viewModel.subscription7.products != null) {
                        for (UbiaApiType_ProductV3 subscriptionChoose : viewModel.subscription7.products) {
                            if (null == subscriptionChoose) {
                                continue;
                            }
                            if (null == subscriptionChoose.product_details) {
                                continue;
                            }
                            for (UbiaApiType_ProductDetailV3 productDetail : subscriptionChoose.product_details) {
                                if (null == productDetail) {
                                    continue;
                                }

                                if (productDetail.is_subscription && productDetail.number_of_subscription_devices == 1) {

                                    if (productDetail.subscription_month < subItemNum) {
                                        continue;
                                    }
                                    View itemView = initItemView(subscriptionChoose, currentPos);
                                    binding.llContent.addView(itemView);
                                    currentPos++;
                                }

                            }
                        }
                    }
                }
            }else {
                // 无订阅，直接显示套餐
                if (viewModel.days == 7) {
                    // With no subscription, every product for the chosen length is listed without
                    // filtering. The loop index is the position, so the first product in the list
                    // gets the hot badge and the default selection.
                    if (viewModel.subscription7 != null && viewModel.subscription7.products != null) {
                        for (int i = 0; i < viewModel.subscription7.products.size(); i++) {
                            View itemView = initItemView(viewModel.subscription7.products.get(i), i);
                            binding.llContent.addView(itemView);
                        }
                    }
                }
                // 30天
                if (viewModel.days == 30) {
                    if (viewModel.subscription30 != null && viewModel.subscription30.products != null) {
                        for (int i = 0; i < viewModel.subscription30.products.size(); i++) {
                            View itemView = initItemView(viewModel.subscription30.products.get(i), i);
                            binding.llContent.addView(itemView);
                        }
                    }
                }
            }

        }
    }

    //单个服务时候界面显示
    private void initSubscriptionUIOnlyOne() {
        // Builds the same kinds of subscription list as initSubscriptionUIMore, but picks the
        // branch from the uid's own service_ident ("Ucloud30" or "Ucloud7") instead of from item30
        // and item7.
        binding.llContent.removeAllViews();
        viewModel.is7dayVisibility.set(true);
        binding.tvExpire.setVisibility(View.VISIBLE);
        // This stays empty unless the uid's Ucloud service is subscribed; otherwise control falls
        // through to the final branch, which lists every product.
        String subscripeType = "";
        if (null != itemUidService && viewModel.hasServiceBeenSubscribed(itemUidService, PayBaseAbViewModel.ServiceType.Ucloud)) {
            //使用此套餐名称
            subscripeType = itemUidService.services.Ucloud.service_ident;
        }
        LogUtils.dTag(TAG, "init initSubscriptionUI OnlyOne" + " subscripeType=" + subscripeType);

        // The current month count sets the lower bound used by the filters in each branch below.
        int subItemNum = viewModel.getServiceSubcribeMonth(itemUidService);
        int currentPos = 0;

        //订阅包月30套餐，只显示30天套餐
        if ("Ucloud30".equals(subscripeType)) {
            // A device subscribed to Ucloud30 is locked to 30 days, and isDays30 is set so the
            // toggle shows 30. The filter then keeps single-device subscription details with at
            // least the current months.
            viewModel.is7dayVisibility.set(false);
            viewModel.days = 30;
            viewModel.isDays30.set(true);
            for (UbiaApiType_ProductV3 subscriptionChoose : viewModel.subscription30.products) {
                if (null == subscriptionChoose) {
                    continue;
                }
                if (null == subscriptionChoose.product_details) {
                    continue;
                }

                for (UbiaApiType_ProductDetailV3 productDetail : subscriptionChoose.product_details) {
                    if (null == productDetail) {
                        continue;
                    }

                    if (!productDetail.is_subscription) {
                        continue;
                    }
                    //此套餐限制1个设备订阅
                    if (productDetail.number_of_subscription_devices != 1) {
                        continue;
                    }
                    //ucloud30这此月期不能小于已订阅的服务月期才有显示
                    if (productDetail.subscription_month < subItemNum) {
                        continue;
                    }
                    //找到正确套餐选项加入界面
                    View itemView = initItemView(subscriptionChoose, currentPos);
                    binding.llContent.addView(itemView);
                    currentPos++;
                }
            }
            return;
        }else if ("Ucloud7".equals(subscripeType)) {//订阅了7天套餐
            // Ucloud7 moving to 30 days: the detail with the same month count becomes an upgrade
            // row, longer ones are plain rows, and shorter ones are skipped.
            if (viewModel.days == 30) {
                for (UbiaApiType_ProductV3 subscriptionChoose : viewModel.subscription30.products) {
                    if (null == subscriptionChoose) {
                        continue;
                    }
                    if (null == subscriptionChoose.product_details) {
                        continue;
                    }

                    for (UbiaApiType_ProductDetailV3 productDetail : subscriptionChoose.product_details) {
                        if (null == productDetail) {
                            continue;
                        }

                        if (productDetail.is_subscription && productDetail.number_of_subscription_devices == 1) {

                            // 如果是当前已订阅月期
                            if (subItemNum == (productDetail.subscription_month)) {
                                viewModel.isUpgrade.set(true);
                                View itemView = initItemView(subscriptionChoose, currentPos, true);
                                binding.llContent.addView(itemView);
                            } else if (productDetail.subscription_month > subItemNum) {

                                View itemView = initItemView(subscriptionChoose, currentPos);
                                binding.llContent.addView(itemView);
                            } else {
                                continue;
                            }
                            currentPos++;
                        }

                    }
                }
            }else if (viewModel.days == 7){
                // Ucloud7 staying on 7 days: details shorter than the current months are left out.
                for (UbiaApiType_ProductV3 subscriptionChoose : viewModel.subscription7.products) {
                    if (null == subscriptionChoose) {
                        continue;
                    }
                    if (null == subscriptionChoose.product_details) {
                        continue;
                    }

                    for (UbiaApiType_ProductDetailV3 productDetail : subscriptionChoose.product_details) {
                        if (null == productDetail) {
                            continue;
                        }

                        if (productDetail.is_subscription && productDetail.number_of_subscription_devices == 1) {

                            if (productDetail.subscription_month < subItemNum) {
                                continue;
                            }
                            View itemView = initItemView(subscriptionChoose, currentPos);
                            binding.llContent.addView(itemView);
                            currentPos++;
                        }
                    }
                }
            }
        } else {
            // 无订阅，直接显示套餐
            if (viewModel.days == 7) {
                // No subscription: the products for the chosen days are listed in order, with the
                // first one becoming the default selection.
                if (viewModel.subscription7 != null && viewModel.subscription7.products != null) {
                    for (int i = 0; i < viewModel.subscription7.products.size(); i++) {
                        View itemView = initItemView(viewModel.subscription7.products.get(i), i);
                        binding.llContent.addView(itemView);
                    }
                }
            }
            // 30天
            if (viewModel.days == 30) {
                if (viewModel.subscription30 != null && viewModel.subscription30.products != null) {
                    for (int i = 0; i < viewModel.subscription30.products.size(); i++) {
                        View itemView = initItemView(viewModel.subscription30.products.get(i), i);
                        binding.llContent.addView(itemView);
                    }
                }
            }
        }

    }


    private void initOnePayUI() {
        // Builds the one-time purchase list from nonSubscription7 or nonSubscription30 according
        // to viewModel.days. The 7-day toggle is reset to visible first and may be hidden again by
        // the scan below.
        LogUtils.dTag(TAG, "init initOnePayUI" + " isChinaMainLand=" + viewModel.isChinaMainLand);
        viewModel.is7dayVisibility.set(true);
        binding.llContent.removeAllViews();
        // The expiry text is hidden here and shown again by the subscription builders.
        binding.tvExpire.setVisibility(View.GONE);

        //单个设备 已单次购买Ucloud30时只显示30天套餐
        if(!TextUtils.isEmpty(viewModel.uid)){
            // Looks for the uid's own record whose Ucloud service has no auto_subscribe value and
            // has status 1. If its service_ident is "Ucloud30", the page is locked to 30 days and
            // the 7-day toggle is hidden.
            for(UbiaApiType_DeviceService deviceService:viewModel.dataService.items){
                if(deviceService==null)continue;
                if (viewModel.uid.equals(deviceService.uid)){
                    if (deviceService.services==null||deviceService.services.Ucloud==null)continue;


                    if (deviceService.services.Ucloud.auto_subscribe==null||deviceService.services.Ucloud.auto_subscribe.isEmpty()){
                        if (deviceService.services.Ucloud.status ==1 ){
                            if (deviceService.services.Ucloud.service_ident.equals("Ucloud30")){
                                LogUtils.dTag(TAG, "单设备 ，已单次购买Ucloud30 隐藏7天循环");
                                viewModel.is7dayVisibility.set(false);
                                viewModel.days = 30;
                                viewModel.isDays30.set(true);
                            }
                        }
                    }
                }
            }
        }


        // days is read after the scan above, so a forced 30-day lock lists nonSubscription30 even
        // if 7 was chosen before.
        if (viewModel.days == 30) {
            if (viewModel.nonSubscription30 != null && viewModel.nonSubscription30.products != null) {
                for (int i = 0; i < viewModel.nonSubscription30.products.size(); i++) {
                    View itemView = initItemView(viewModel.nonSubscription30.products.get(i), i);
                    binding.llContent.addView(itemView);
                }
            }
        }
        // The 7 check runs separately, so any other days value leaves llContent empty.
        if (viewModel.days == 7) {
            if (viewModel.nonSubscription7 != null && viewModel.nonSubscription7.products != null) {
                for (int i = 0; i < viewModel.nonSubscription7.products.size(); i++) {
                    View itemView = initItemView(viewModel.nonSubscription7.products.get(i), i);
                    binding.llContent.addView(itemView);
                }
            }
        }
    }

    private void initProtocolText() {
        // Builds the sentence in this order: intro text, a space, the privacy link, a comma, the
        // service link, the joining text, then the renewal link. Each link span covers its whole
        // string with SPAN_EXCLUSIVE_EXCLUSIVE, so text appended after a link does not join it.
        spanStringHead = new SpannableString(getString(R.string.pay_subscription_before));
        spanStringPrivate = new SpannableString(getString(R.string.pay_agree_privacy));
        spanStringService = new SpannableString(getString(R.string.pay_agree_protocol));
        spanStringAnd = new SpannableString(getString(R.string.comm_protocol_and));
        spanStringRenewal = new SpannableString(getString(R.string.pay_agree_renewal));
        spanStringPrivate.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                showPrivacy();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Each link is drawn in the same blue and underlined, on top of the default link
                // style set by super.
                ds.setColor(getResources().getColor(R.color.skin_color_primary_blue_00c2f3));
                ds.setUnderlineText(true);
            }
        }, 0, spanStringPrivate.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanStringService.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                showTermService();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.skin_color_primary_blue_00c2f3));
                ds.setUnderlineText(true);
            }
        }, 0, spanStringService.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanStringRenewal.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                showRenewalAgreement();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.skin_color_primary_blue_00c2f3));
                ds.setUnderlineText(true);
            }
        }, 0, spanStringRenewal.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        binding.tvAgreement.append(spanStringHead);
        binding.tvAgreement.append(" ");
        binding.tvAgreement.append(spanStringPrivate);
        binding.tvAgreement.append(" , ");
        binding.tvAgreement.append(spanStringService);
        binding.tvAgreement.append(spanStringAnd);
        binding.tvAgreement.append(spanStringRenewal);
        // Without LinkMovementMethod, the ClickableSpan handlers would not receive taps.
        binding.tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        // 1 is View.LAYOUT_DIRECTION_RTL, so the text is right-aligned for right-to-left locales
        // and left-aligned for the rest.
        if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == 1) {
            binding.tvAgreement.setGravity(Gravity.RIGHT);
        } else {
            binding.tvAgreement.setGravity(Gravity.LEFT);
        }
        // The agreement starts unchecked, and activateViewEvent refuses to continue while it is
        // false.
        viewModel.agreement.set(false);
    }


    private View initItemView(UbiaApiType_ProductV3 subscriptionChoose, int position) {
       // The plain row form, passing false for isUpgrade.
       return initItemView(subscriptionChoose,position,false);
    }

    private View initItemView(UbiaApiType_ProductV3 subscriptionChoose, int position,boolean isUpgrade) {
        // Inflates one product row and fills its name, price, original price and discount badge.
        // Whether the row becomes the default selection depends on how many rows llContent holds
        // before this one is added.
        View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.pay_layout_item, null);
        TextView tvName = itemView.findViewById(R.id.tv_name);
        TextView tvOriginalPrice = itemView.findViewById(R.id.tv_original_price);
        // The original price is struck through; it stays visible only when a discount applies.
        tvOriginalPrice.setPaintFlags(tvOriginalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        TextView tvPrice = itemView.findViewById(R.id.tv_price);
        ImageView ivHot = itemView.findViewById(R.id.iv_hot);
        ImageView ivBlueSave = itemView.findViewById(R.id.iv_blue_save);
        //折扣信息
        RelativeLayout rlDiscounts = itemView.findViewById(R.id.rl_discounts);
        TextView tvDiscounts = itemView.findViewById(R.id.tv_discounts);
        // The discount badge starts hidden and is shown only when a discount of at least 0.01 is
        // found.
        rlDiscounts.setVisibility(View.GONE);
        // The row title is the product's days value inserted into a format string resource.
        tvName.setText(String.format(getString(R.string.pay_event_triggers_days), subscriptionChoose.days + ""));
        // Only position 0 gets the hot badge. The click handler below uses this badge to restore
        // that row to yellow instead of gray.
        ivHot.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        // product_details is dereferenced here, so every product passed in must have a non-null
        // details list; an empty list gives a row with no price and no click handler.
        if (subscriptionChoose.product_details.size() > 0) {

            for (UbiaApiType_ProductDetailV3 productDetail : subscriptionChoose.product_details) {
                //单人包月套餐 价格
                if (productDetail.is_subscription && viewModel.subscriptionType == 0 && productDetail.number_of_subscription_devices == 1) {
                    // Subscription pricing uses a single-device detail with is_subscription true.
                    // The loop does not break here, so if several details match, the last one sets
                    // the text.
                    tvOriginalPrice.setText(productDetail.amount + " " + productDetail.currency);
                    tvPrice.setText(productDetail.amount + " " + productDetail.currency);

                    //获取优惠券内容
                    if (!TextUtils.isEmpty(viewModel.uid)) {

                        // Example: amount "19.99" with a discount of 5 gives 14.989999999999998 as
                        // a double, which getFormat2f turns into the shown price. A discount below
                        // 0.01 counts as none, and the struck-through price is hidden.
                        double discounts = viewModel.getDiscounts(productDetail, viewModel.uid, "cloudstorage");
                        if (discounts < 0.01) {
                            tvOriginalPrice.setVisibility(View.GONE);
                        } else {
                            tvPrice.setText(viewModel.getFormat2f((Double.valueOf(productDetail.amount) - discounts) + "") + " " + productDetail.currency);
                            tvOriginalPrice.setVisibility(View.VISIBLE);
                            rlDiscounts.setVisibility(View.VISIBLE);
                            tvDiscounts.setText(getString(R.string.pay_discounts_save) + " " + discounts + " " + productDetail.currency);
                        }
                    }
                }
                //单设备单次购买套餐 价格
                else if (viewModel.subscriptionType == 1 && productDetail.number_of_subscription_devices == 1) {
                    // One-time pricing takes the first single-device detail whatever its
                    // is_subscription value, and the break stops at that detail.
                    tvOriginalPrice.setText(productDetail.amount + " " + productDetail.currency);
                    tvPrice.setText(productDetail.amount + " " + productDetail.currency);
                    //获取优惠券内容
                    if (!TextUtils.isEmpty(viewModel.uid)) {
                        double discounts = viewModel.getDiscounts(productDetail, viewModel.uid, "cloudstorage");
                        if (discounts < 0.01) {
                            tvOriginalPrice.setVisibility(View.GONE);
                        } else {
                            tvPrice.setText(viewModel.getFormat2f((Double.valueOf(productDetail.amount) - discounts) + "") + " " + productDetail.currency);
                            tvOriginalPrice.setVisibility(View.VISIBLE);
                            rlDiscounts.setVisibility(View.VISIBLE);
                            tvDiscounts.setText(getString(R.string.pay_discounts_save) + " " + discounts + " " + productDetail.currency);
                        }
                    }
                    break;
                }
            }
            // The child count is checked before the caller adds this row. The first row built
            // after removeAllViews therefore becomes the selected product and is painted blue, so
            // callers must add each row before building the next one.
            if (binding.llContent.getChildCount() == 0) {
                if (viewModel.subscriptionType == 0) {
                    viewModel.subscriptionChoose = subscriptionChoose;
                    showSubscriptionTotalUI();
                    itemView.findViewById(R.id.rl_content).setBackgroundResource(R.drawable.pay_bg_pay_cloud_item_blue);
                } else {
                    viewModel.nonSubscriptionChoose = subscriptionChoose;
                    showNonSubscriptionTotalUI();
                    itemView.findViewById(R.id.rl_content).setBackgroundResource(R.drawable.pay_bg_pay_cloud_item_blue);
                }
            }

            // The product is kept as the view's tag so the click handler can read it back from the
            // tapped view.
            itemView.setTag(subscriptionChoose);
            itemView.setOnClickListener((View v) -> {
                if (viewModel.subscriptionType == 0) {
                    // The tapped product goes into the slot that matches the current type.
                    // gotoPayCloudSubscription later reads that slot.
                    viewModel.subscriptionChoose = (UbiaApiType_ProductV3) v.getTag();
                    showSubscriptionTotalUI();
                } else {
                    viewModel.nonSubscriptionChoose = (UbiaApiType_ProductV3) v.getTag();
                    showNonSubscriptionTotalUI();
                }
                // Every row is reset, with the hot row yellow and the others gray, before the
                // tapped row is painted blue; only one row is ever highlighted.
                for (int i = 0; i < binding.llContent.getChildCount(); i++) {
                    View view = binding.llContent.getChildAt(i);
                    //判断是否是高亮的
                    if (view.findViewById(R.id.iv_hot).getVisibility() == View.VISIBLE) {
                        view.findViewById(R.id.rl_content).setBackgroundResource(R.drawable.pay_bg_pay_cloud_item_yellow);
                    } else {
                        view.findViewById(R.id.rl_content).setBackgroundResource(R.drawable.pay_bg_pay_cloud_item_gray);
                    }
                }
                itemView.findViewById(R.id.rl_content).setBackgroundResource(R.drawable.pay_bg_pay_cloud_item_blue);
            });
        }
        return itemView;
    }


    /**
     * An empty hook, called whenever the selected subscription product changes.
     */
    public void showSubscriptionTotalUI() {
    }

    /**
     * An empty hook, called whenever the selected one-time product changes.
     */
    public void showNonSubscriptionTotalUI() {
    }

    public void showEmptyServiceTips(boolean show, boolean allDevicesHasSubscribe) {
        // The update is posted through the activity's UI thread, so getActivity() must not be null
        // when this runs. allDevicesHasSubscribe only picks which text is shown.
        getActivity().runOnUiThread(() -> {
            if (show) {

                binding.tvEmptyServiceTips.setVisibility(View.VISIBLE);
                if (allDevicesHasSubscribe) {
                    binding.tvEmptyServiceTips.setText(getString(R.string.pay_all_devices_have_subscribed));
                } else {
                    binding.tvEmptyServiceTips.setText(getString(R.string.pay_service_subscribed_in_effect));
                }
            } else {
                binding.tvEmptyServiceTips.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Refresh work runs only when the fragment becomes visible again, through initPageShow.
        if (hidden == false) {
            LogUtils.dTag(TAG, "onHiddenChanged show " );
            initPageShow();
        }
    }

    @Override
    public void registerRxBus() {
    }

    @Override
    public void registorUIChangeLiveDataCallBack() {
        super.registorUIChangeLiveDataCallBack();
        // The full form setup runs only after the view model reports that the server data is in.
        viewModel.ucBase.finishGetServerEvent.observe(this, v -> initAllTabView());
        viewModel.ucBase.initSubscriptionViewEvent.observe(this, v -> {

            // The type is set before any list is built, because initItemView reads it for pricing
            // and selection.
            viewModel.subscriptionType = 0;

            if (!TextUtils.isEmpty(viewModel.uid)) {

                // The owner of a subscribed uid device goes straight to the filtered subscription
                // list.
                if (viewModel.isUidDeviceOwner(viewModel.uid) && null != itemUidService && viewModel.hasServiceBeenSubscribed(itemUidService, PayBaseAbViewModel.ServiceType.Ucloud)) {
                    initSubscriptionUIMore();
                    return;
                }
            }

            // When the one-time form is hidden, subscriptionVisibility is set to INVISIBLE before
            // the list is built.
            if (binding.singleForm.getVisibility() != View.VISIBLE) {
                viewModel.subscriptionVisibility.set(View.INVISIBLE);

            }
            initSubscriptionUIMore();

        });

        viewModel.ucBase.initNonSubscriptionViewEvent.observe(this, new Observer<Void>() {
            @Override
            public void onChanged(Void unused) {

                // Switching to one-time purchase sets the type first, then marks
                // nonSubscriptionVisibility INVISIBLE if the subscription form is hidden.
                viewModel.subscriptionType = 1;
                if (binding.subscriptionForm.getVisibility() != View.VISIBLE) {
                    viewModel.nonSubscriptionVisibility.set(View.INVISIBLE);
                }
                initOnePayUI();
            }
        });

        viewModel.ucBase.daysSwitchViewEvent.observe(this, v -> {
            // A change of day length rebuilds the list for the current type, using viewModel.days
            // as it stands when the event fires.
            if (viewModel.subscriptionType == 0) {
                if (!TextUtils.isEmpty(viewModel.uid)) {
                    if (viewModel.isUidDeviceOwner(viewModel.uid) && null != itemUidService && viewModel.hasServiceBeenSubscribed(itemUidService, PayBaseAbViewModel.ServiceType.Ucloud)) {
                        initSubscriptionUIMore();
                        return;
                    }
                }
                initSubscriptionUIMore();
            } else {
                initOnePayUI();
            }


        });
        viewModel.ucBase.activateViewEvent.observe(this, new Observer<Void>() {
            @Override
            public void onChanged(Void unused) {
                // The agreement must be checked before payment; without it the user sees a toast
                // and nothing else happens.
                if (Boolean.FALSE.equals(viewModel.agreement.get())) {
                    showToast(getString(R.string.register_protocol_tip));
                } else {
                    // Both slots are tested, so a selection left over from the other type also
                    // lets the page go on; gotoPayCloudSubscription then sends the one that
                    // matches subscriptionType.
                    if (viewModel.subscriptionChoose != null || viewModel.nonSubscriptionChoose != null) {
                        LogUtils.dTag(TAG, "click activateViewEvent " + " subscriptionType=" + viewModel.subscriptionType);
                        gotoPayCloudSubscription();
                    }
                }
            }
        });

    }

    private void gotoPayCloudSubscription() {

        // The second argument to PayMultiActivity.start is 1 for subscription and 0 for one-time,
        // the reverse of subscriptionType's values. The name, ids, days, chosen product, service
        // data and baseDataProp are passed along with it.
        if (viewModel.subscriptionType == 0) {
            PayMultiActivity.start(getActivity(), 1, viewModel.name,viewModel.uid, viewModel.iccid, viewModel.days, viewModel.subscriptionChoose, viewModel.dataService, viewModel.baseDataProp);


        } else {
            PayMultiActivity.start(getActivity(), 0,viewModel.name,viewModel.uid, viewModel.iccid, viewModel.days, viewModel.nonSubscriptionChoose, viewModel.dataService, viewModel.baseDataProp);
        }
    }


    public void showPrivacy() {
        // Fills the privacy URL format string with a fixed value, then opens the /my/WebHelper
        // route through ARouter with that URL and title, with the help button turned off.
        String url = String.format(getString(R.string.comm_privacy_url), "xegapro");
        ARouter.getInstance().build("/my/WebHelper")
                .withString("url", url)
                .withString("title", getString(R.string.pay_agree_privacy))
                .withBoolean("is_show_help", false)
                .navigation();
    }

    public void showTermService() {
        // Only the terms link ignores a rapid second tap, through UbiaUtil.isDoubleClick; the
        // other two links open on every tap.
        if (UbiaUtil.isDoubleClick()) return;
        String url = String.format(getString(R.string.comm_term_service_url), "xegapro");
        ARouter.getInstance().build("/my/WebHelper")
                .withString("url", url)
                .withString("title", getString(R.string.pay_agree_protocol))
                .withBoolean("is_show_help", false)
                .navigation();
    }

    public void showRenewalAgreement() {
        // Opens the renewal agreement through the same WebHelper route, using the renewal URL
        // format string and title.
        String url = String.format(getString(R.string.comm_renewal_agreement_url), "xegapro");
        ARouter.getInstance().build("/my/WebHelper")
                .withString("url", url)
                .withString("title", getString(R.string.pay_agree_renewal))
                .withBoolean("is_show_help", false)
                .navigation();
    }
}
