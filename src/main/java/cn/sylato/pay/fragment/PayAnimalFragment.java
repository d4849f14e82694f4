/*
 * Sells the animal-detection service for a device, offering either a recurring subscription or a
 * one-time purchase. initData reads the fragment arguments, asks the view model for the service
 * list and shows a wait dialog. When the view model fires finishGetServerEvent, initAllTabView
 * picks which purchase forms to offer and fills llContent with one row per product. The tab events
 * switch the mode and rebuild the rows, and the activate event opens PayMultiActivity with the
 * chosen product. The view model holds the shared state: subscriptionType (0 for subscription, 1
 * for one-time) decides which price each row shows and which choice field a tap writes.
 */
package cn.sylato.pay.fragment;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.sylato.base.BaseCommFragment;
import cn.sylato.bean.DeviceInfo;
import cn.sylato.pay.BR;
import cn.sylato.pay.R;
import cn.sylato.pay.activity.PayMultiActivity;
import cn.sylato.pay.viewmodel.PayAnimalViewModel;
import cn.sylato.pay.viewmodel.PayBaseAbViewModel;
import cn.sylato.ubox.databinding.FragmentPayAnimalMvBinding;
import cn.sylato.util.UbiaUtil;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cysatec.Device;
import com.cysatec.manager.DeviceManagerment;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.sylato.serverapi.type.UbiaApiType_DeviceService;
import com.sylato.serverapi.type.UbiaApiType_DeviceServicesReplyData;
import com.sylato.serverapi.type.UbiaApiType_ProductDetailV3;
import com.sylato.serverapi.type.UbiaApiType_ProductV3;

import java.util.Locale;

public class PayAnimalFragment extends BaseCommFragment<FragmentPayAnimalMvBinding, PayAnimalViewModel> {
    /**
     * The hex hash code is appended so that log lines from two instances of this fragment can be
     * told apart.
     */
    private final String TAG = "PayBirdFragment@" + Integer.toHexString(this.hashCode());

    /**
     * Runs once the server list has arrived. In mainland China only one-time purchase is offered.
     * Elsewhere, with no uid, subscription is offered only if the user owns a device with animal >
     * 0. With a uid, a shared (non-owner) device gets only one-time purchase, or no form at all if
     * the service is already active. In every other case the subscription tab appears only when
     * hasSubscribe is true.
     */
    private void initAllTabView() {
        LogUtils.dTag(TAG, "init AllTabView  isChinaMainLand=" + viewModel.isChinaMainLand + ",tab=" + viewModel.subscriptionType +
                "，uid=" + viewModel.uid);
        // Closes the dialog that initData opened before calling getAllServiceList.
        dismissWaitDialog();
        viewModel.topTabVisibility.set(true);
        binding.singleForm.setVisibility(View.VISIBLE);
        if (viewModel.isChinaMainLand) {
            // subscriptionType must be set before initOnePayUI, because initItemView reads it to
            // choose which price detail to show.
            viewModel.subscriptionType = 1;
            initOnePayUI();
            binding.subscriptionForm.setVisibility(View.GONE);
        } else {//国际
            binding.subscriptionForm.setVisibility(View.VISIBLE);
            // Computed before the uid checks because the non-owner branch logs it even though it
            // returns without using it.
            boolean hasSubscribe = viewModel.isHasAnimalSubcribe();//是否有观鸟订阅列表
            if (TextUtils.isEmpty(viewModel.uid)) {
                // look for an owned device that supports animal detection
                boolean hasOwnedAnimalDevice = false;
                // The labelled break stops the scan at the first owned device that supports animal
                // detection.
                ITEMs:
                for (Device device : DeviceManagerment.DeviceList) {
                    DeviceInfo stDeviceInfo = device.deviceInfo;
                    if (stDeviceInfo != null) {
                        if (stDeviceInfo.owner == 1) {
                            if (stDeviceInfo.animal > 0) {
                                hasOwnedAnimalDevice = true;
                                break ITEMs;
                            }
                        }
                    }
                }
                if (!hasOwnedAnimalDevice) {
                    viewModel.subscriptionType = 1;
                    initOnePayUI();
                    binding.subscriptionForm.setVisibility(View.GONE);
                    return;
                }
            } else {
                Device device = DeviceManagerment.getDevice(viewModel.uid);
                boolean isOwner = viewModel.isUidDeviceOwner(viewModel.uid);
                LogUtils.dTag(TAG, "init AllTabView  有观鸟订阅列表=" + hasSubscribe + ",是否分享=" + isOwner + ",,nickName=" + device.deviceInfo.nickName);

                // Shared devices never get the subscription form; they either see the "in effect"
                // tip or the one-time list.
                if (!isOwner) {//不是主账号
                    //检查是否已订阅该服务
                    UbiaApiType_DeviceService subscriptedService = viewModel.getDeviceServiceByUid();
                    if (subscriptedService != null && viewModel.hasServiceBeenSubscribed(subscriptedService, PayBaseAbViewModel.ServiceType.Animal)) {
                        //提示服务已生效，直接返回
                        binding.singleForm.setVisibility(View.GONE);
                        binding.subscriptionForm.setVisibility(View.GONE);
                        // Passing false for allDevicesSubscribed selects the "service subscribed
                        // and in effect" text instead of the all-devices text.
                        showEmptyServiceTips(true, false);
                        return;
                    }
                    viewModel.subscriptionType = 1;
                    initOnePayUI();
                    binding.subscriptionForm.setVisibility(View.GONE);
                    return;
                }
            }

            if (!hasSubscribe) {//只显示一次性购买
                LogUtils.dTag(TAG, "init AllTabView  列表没有观鸟订阅套餐 只显示一次性购买");
                viewModel.subscriptionType = 1;
                initOnePayUI();
                binding.subscriptionForm.setVisibility(View.GONE);
            } else {
                // Keeps whichever mode subscriptionType already holds, so a tab chosen earlier
                // survives a refresh of the server list.
                if (viewModel.subscriptionType == 0) {//订阅
                    initSubscriptionUI();
                } else {
                    initOnePayUI();
                }
            }
        }
    }

    /**
     * Builds one product row. The price comes from the first detail for a single device: in
     * subscription mode the detail must also be a subscription, while in one-time mode
     * is_subscription is not checked. When a uid is set, the discount is subtracted. For example,
     * amount "10" with discount 2.5 shows 7.5 (formatted by getFormat2f), the original 10 struck
     * through, and a "save 2.5" badge.
     */
    private View initItemView(final UbiaApiType_ProductV3 itemProduct, int position) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.pay_layout_item, null);

        TextView tv_name = view.findViewById(R.id.tv_name);

        TextView tv_original_price = view.findViewById(R.id.tv_original_price);
        // The strike-through is always applied; whether the original price is visible is changed
        // only when a uid is present.
        tv_original_price.setPaintFlags(tv_original_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        TextView tv_price = view.findViewById(R.id.tv_price);
        ImageView iv_hot = view.findViewById(R.id.iv_hot);
        ImageView iv_blue_save = view.findViewById(R.id.iv_blue_save);
        RelativeLayout rl_discounts = view.findViewById(R.id.rl_discounts);
        TextView tv_discounts = view.findViewById(R.id.tv_discounts);

        rl_discounts.setVisibility(View.GONE);
        tv_name.setText(String.format(getString(R.string.pay_event_triggers_days), itemProduct.days + ""));
        // Only the first product gets the hot badge. The click handler later uses this badge to
        // give that row a yellow background instead of gray.
        iv_hot.setVisibility(position == 0 ? View.VISIBLE : View.GONE);

        // A product with no details returns a bare row with no tag and no click listener, so it
        // can never be selected.
        if (itemProduct.product_details.size() > 0) {
            for (UbiaApiType_ProductDetailV3 productDetail : itemProduct.product_details) {
                if (productDetail.is_subscription && viewModel.subscriptionType == 0 && productDetail.number_of_subscription_devices == 1) {
                    tv_original_price.setText(productDetail.amount + " " + productDetail.currency);
                    tv_price.setText(productDetail.amount + " " + productDetail.currency);
                    if (!TextUtils.isEmpty(viewModel.uid)) {
                        double discounts = viewModel.getDiscounts(productDetail, viewModel.uid, "animal_detection");
                        if (discounts > 0) {
                            tv_price.setText(viewModel.getFormat2f((Double.valueOf(productDetail.amount) - discounts) + "") + " " + productDetail.currency);
                            tv_original_price.setVisibility(View.VISIBLE);
                            rl_discounts.setVisibility(View.VISIBLE);
                            tv_discounts.setText(getString(R.string.pay_discounts_save) + " " + discounts + " " + productDetail.currency);
                        } else {
                            tv_original_price.setVisibility(View.GONE);
                        }
                    }
                    break;
                } else if (viewModel.subscriptionType == 1 && productDetail.number_of_subscription_devices == 1) {
                    tv_original_price.setText(productDetail.amount + " " + productDetail.currency);
                    tv_price.setText(productDetail.amount + " " + productDetail.currency);
                    if (!TextUtils.isEmpty(viewModel.uid)) {
                        double discounts = viewModel.getDiscounts(productDetail, viewModel.uid, "animal_detection");
                        if (discounts > 0) {
                            tv_price.setText(viewModel.getFormat2f((Double.valueOf(productDetail.amount) - discounts) + "") + " " + productDetail.currency);
                            tv_original_price.setVisibility(View.VISIBLE);
                            rl_discounts.setVisibility(View.VISIBLE);
                            tv_discounts.setText(getString(R.string.pay_discounts_save) + " " + discounts + " " + productDetail.currency);
                        } else {
                            tv_original_price.setVisibility(View.GONE);
                        }
                    }
                    break;
                }
            }
            // An empty container means this row will be the first one the caller adds, so it is
            // preselected: its product is stored as the current choice and it is highlighted blue.
            // A row without details is still added, so only the product at index 0 can be
            // preselected.
            if (binding.llContent.getChildCount() == 0) {
                if (viewModel.subscriptionType == 0) {
                    viewModel.subscriptionAnimalChoose = itemProduct;
                    showSubscriptionTotalUI();
                    view.findViewById(R.id.rl_content).setBackgroundResource(R.drawable.pay_bg_pay_cloud_item_blue);
                } else {
                    viewModel.nonSubscriptionAnimalChoose = itemProduct;
                    showNonSubscriptionTotalUI();
                    view.findViewById(R.id.rl_content).setBackgroundResource(R.drawable.pay_bg_pay_cloud_item_blue);
                }
            }
        } else {
            return view;
        }

        // The click listener reads the product back from the tag rather than capturing
        // itemProduct.
        view.setTag(itemProduct);

        // Stores the tapped product in the choice field for the current mode, resets every row to
        // yellow (hot) or gray, then marks the tapped row blue.
        view.setOnClickListener(v -> {
            if (viewModel.subscriptionType == 0) {
                viewModel.subscriptionAnimalChoose = (UbiaApiType_ProductV3) v.getTag();
                showSubscriptionTotalUI();
            } else {
                viewModel.nonSubscriptionAnimalChoose = (UbiaApiType_ProductV3) v.getTag();
                showNonSubscriptionTotalUI();
            }

            for (int i = 0; i < binding.llContent.getChildCount(); i++) {
                View childAt = binding.llContent.getChildAt(i);
                if (childAt.findViewById(R.id.iv_hot).getVisibility() == View.VISIBLE) {
                    childAt.findViewById(R.id.rl_content).setBackgroundResource(R.drawable.pay_bg_pay_cloud_item_yellow);
                } else {
                    childAt.findViewById(R.id.rl_content).setBackgroundResource(R.drawable.pay_bg_pay_cloud_item_gray);
                }
            }
            view.findViewById(R.id.rl_content).setBackgroundResource(R.drawable.pay_bg_pay_cloud_item_blue);
        });

        return view;
    }

    /**
     * Clears the rows and rebuilds them from the one-time catalogue. The index is passed so that
     * only the first row gets the hot badge. A null catalogue or product list leaves the container
     * empty.
     */
    private void initOnePayUI() {
        binding.tvExpire.setVisibility(View.GONE);
        binding.llContent.removeAllViews();
        if (viewModel.nonSubscriptionAnimal != null && viewModel.nonSubscriptionAnimal.products != null) {
            for (int i = 0; i < viewModel.nonSubscriptionAnimal.products.size(); i++) {
                binding.llContent.addView(initItemView(viewModel.nonSubscriptionAnimal.products.get(i), i));
            }
        }
    }

    private void initPageShow() {


    }

    /**
     * If the view model reports no subscription list, existing rows are left as they are and only
     * the expiry text is hidden. Otherwise the rows are rebuilt from the subscription catalogue
     * and the expiry text is shown.
     */
    private void initSubscriptionUI() {
        binding.tvExpire.setVisibility(View.GONE);
        if (viewModel.isHasAnimalSubcribe()) {//有观鸟的订阅列表
            binding.llContent.removeAllViews();
            binding.tvExpire.setVisibility(View.VISIBLE);
            //数据
            if (viewModel.subscriptionAnimal != null && viewModel.subscriptionAnimal.products != null) {
                for (int i = 0; i < viewModel.subscriptionAnimal.products.size(); i++) {
                    binding.llContent.addView(initItemView(viewModel.subscriptionAnimal.products.get(i), i));
                }
            }
        }
    }

    public void showSubscriptionTotalUI() {

    }

    public void showNonSubscriptionTotalUI() {

    }

    /**
     * Builds the agreement sentence: the intro, then the privacy, service-terms and renewal links
     * joined by separators. Each link is a ClickableSpan covering its whole string, drawn
     * underlined in the primary blue.
     */
    private void initProtocolText() {
        SpannableString spanStringHead = new SpannableString(getString(R.string.pay_subscription_before));//协议开头样式
        SpannableString spanStringPrivate = new SpannableString(getString(R.string.pay_agree_privacy));//隐私协议
        SpannableString spanStringService = new SpannableString(getString(R.string.pay_agree_protocol));//服务条例
        SpannableString spanStringAnd = new SpannableString(getString(R.string.comm_protocol_and));//and
        SpannableString spanStringRenewal = new SpannableString(getString(R.string.pay_agree_renewal));//renewal

        spanStringPrivate.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                showPrivacy();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.skin_color_primary_blue_00c2f3));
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
                ds.setColor(getResources().getColor(R.color.skin_color_primary_blue_00c2f3));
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
                ds.setColor(getResources().getColor(R.color.skin_color_primary_blue_00c2f3));
                ds.setUnderlineText(true);
            }
        }, 0, spanStringRenewal.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The text is appended to whatever tvAgreement already holds, so this method must run only
        // once per view; initData is its only caller.
        binding.tvAgreement.append(spanStringHead);
        binding.tvAgreement.append(" ");
        binding.tvAgreement.append(spanStringPrivate);
        binding.tvAgreement.append(" , ");
        binding.tvAgreement.append(spanStringService);
        binding.tvAgreement.append(spanStringAnd);
        binding.tvAgreement.append(spanStringRenewal);
        // Without LinkMovementMethod the TextView would not send taps to the ClickableSpan
        // handlers.
        binding.tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        //是否是RTL布局
        if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
            binding.tvAgreement.setGravity(Gravity.RIGHT);
        } else {
            binding.tvAgreement.setGravity(Gravity.LEFT);
        }
        // Starts unchecked, so the activate handler refuses to continue until the user accepts the
        // agreement.
        viewModel.agreement.set(false);
    }

    /**
     * Hides the empty-service tip when the view is created; initAllTabView may show it again
     * later.
     */
    private void onViewInit() {
        LogUtils.dTag(TAG, "onViewInit Animal ");
        showEmptyServiceTips(false, false);
    }

    @Override
    public int initContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return R.layout.pay_layout_animal;
    }

    @Override
    public int initVariableId() {
        return BR.viewModel;
    }

    @Override
    public void initData() {
        super.initData();
        viewModel.name = getArguments().getString("name");
        viewModel.uid = getArguments().getString("uid");
        viewModel.iccid = getArguments().getString("iccid");
        String dataService = getArguments().getString("dataService");
        viewModel.isChinaMainLand = UbiaUtil.isChinaMainland(getActivity());
        viewModel.dataService = GsonUtils.fromJson(dataService, UbiaApiType_DeviceServicesReplyData.Data.class);

        // The wait dialog shown next stays up until finishGetServerEvent runs initAllTabView,
        // which dismisses it.
        viewModel.getAllServiceList();
        showWaitDialog();

        initProtocolText();

        LogUtils.dTag(TAG, "PayAnimalFragment initData .uid=" + viewModel.uid + " .iccid=" + viewModel.iccid + ",name=" + viewModel.name);
    }

    @Override
    public void registerRxBus() {

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewInit();
    }


    @Override
    public void registorUIChangeLiveDataCallBack() {
        super.registorUIChangeLiveDataCallBack();
        // This is the only path that calls initAllTabView, which needs the service list loaded by
        // getAllServiceList.
        viewModel.ucBase.finishGetServerEvent.observe(this, aVoid -> {
            initAllTabView();
        });

        //订阅
        viewModel.ucBase.initSubscriptionViewEvent.observe(this, aVoid -> {
            // Switches to subscription mode before rebuilding, so initItemView picks subscription
            // prices and taps write subscriptionAnimalChoose.
            viewModel.subscriptionType = 0;
            // When the one-time form is not visible, the subscription visibility flag is set to
            // INVISIBLE.
            if (binding.singleForm.getVisibility() != View.VISIBLE) {
                viewModel.subscriptionVisibility.set(View.INVISIBLE);
            }
            initSubscriptionUI();
        });

        //非订阅
        viewModel.ucBase.initNonSubscriptionViewEvent.observe(this, aVoid -> {
            // Switches to one-time mode, mirroring the subscription handler, then rebuilds the
            // rows from the one-time catalogue.
            viewModel.subscriptionType = 1;
            if (binding.subscriptionForm.getVisibility() != View.VISIBLE) {
                viewModel.nonSubscriptionVisibility.set(View.INVISIBLE);
            }
            initOnePayUI();
        });

        //立即订阅
        viewModel.ucBase.activateViewEvent.observe(this, aVoid -> {
            // Boolean.FALSE.equals blocks the purchase only when the agreement is explicitly
            // false; a null value is not treated as false here.
            if (Boolean.FALSE.equals(viewModel.agreement.get())) {
                showToast(getString(R.string.register_protocol_tip));
                return;
            }
            // Nothing happens when neither mode has a product chosen. Otherwise the activity gets
            // purchase type 7 for a subscription or 6 for a one-time purchase, along with the
            // device fields and the product for the current mode.
            if (viewModel.subscriptionAnimalChoose != null || viewModel.nonSubscriptionAnimalChoose != null) {
                if (viewModel.subscriptionType == 0) {
                    // 7: animal detection, subscription
                    PayMultiActivity.start(getActivity(), 7, viewModel.name, viewModel.uid, viewModel.iccid, viewModel.days, viewModel.subscriptionAnimalChoose, viewModel.dataService, null);
                } else {
                    // 6: animal detection, one-time purchase
                    PayMultiActivity.start(getActivity(), 6, viewModel.name, viewModel.uid, viewModel.iccid, viewModel.days, viewModel.nonSubscriptionAnimalChoose, viewModel.dataService, null);
                }
            }
        });

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only the transition to visible triggers initPageShow.
        if (!hidden) {
            LogUtils.dTag(TAG, "onHiddenChanged show ");
            initPageShow();
        }
    }

    /**
     * Opens the terms-of-service page in the in-app web helper route. The URL comes from a string
     * template filled with a fixed argument, and the help button is hidden. This link, unlike the
     * privacy and renewal links, ignores rapid repeat taps through isDoubleClick.
     */
    public void showTermService() {
        if (UbiaUtil.isDoubleClick()) {
            return;
        }
        String url = String.format(getString(R.string.comm_term_service_url), "xegapro");
        ARouter.getInstance().build("/my/WebHelper")
                .withString("url", url)
                .withString("title", getString(R.string.pay_agree_protocol))
                .withBoolean("is_show_help", false)
                .navigation();
    }

    /**
     * Opens the privacy page through the same web helper route, with the privacy title.
     */
    public void showPrivacy() {
        String url = String.format(getString(R.string.comm_privacy_url), "xegapro");
        ARouter.getInstance().build("/my/WebHelper")
                .withString("url", url)
                .withString("title", getString(R.string.pay_agree_privacy))
                .withBoolean("is_show_help", false)
                .navigation();
    }

    /**
     * Opens the auto-renewal agreement page through the same web helper route, with the renewal
     * title.
     */
    public void showRenewalAgreement() {
        String url = String.format(getString(R.string.comm_renewal_agreement_url), "xegapro");
        ARouter.getInstance().build("/my/WebHelper")
                .withString("url", url)
                .withString("title", getString(R.string.pay_agree_renewal))
                .withBoolean("is_show_help", false)
                .navigation();
    }

    /**
     * Posts to the UI thread so that callers on any thread can use it, but getActivity must still
     * be attached. isShow false hides the tip; otherwise allDevicesSubscribed chooses between the
     * "all devices subscribed" and "service in effect" messages.
     */
    public void showEmptyServiceTips(boolean isShow, boolean allDevicesSubscribed) {
        getActivity().runOnUiThread(() -> {
            if (isShow) {
                binding.tvEmptyServiceTips.setVisibility(View.VISIBLE);
                if (allDevicesSubscribed) {
                    binding.tvEmptyServiceTips.setText(getString(R.string.pay_all_devices_have_subscribed));
                } else {
                    binding.tvEmptyServiceTips.setText(getString(R.string.pay_service_subscribed_in_effect));
                }
            } else {
                binding.tvEmptyServiceTips.setVisibility(View.GONE);
            }
        });
    }
}
