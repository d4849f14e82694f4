/*
 * Shows the bird-detection purchase page, offering either one-time packages or subscription plans,
 * and starts checkout for the package the user picks. initData reads the fragment arguments into
 * the view model, starts loading the service list, opens a wait dialog and builds the agreement
 * text. When the view model fires finishGetServerEvent, initAllTabView chooses which form to show,
 * and initOnePayUI or initSubscriptionUI fill llContent with one row per product through
 * initItemView. viewModel.subscriptionType (0 for subscription, 1 for one-time) is shared state:
 * it decides which price detail a row shows, which chosen-product field a click writes, and which
 * mode checkout is started with.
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
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import cn.sylato.base.BaseCommFragment;
import cn.sylato.bean.DeviceInfo;
import cn.sylato.pay.BR;
import cn.sylato.pay.R;
import cn.sylato.pay.activity.PayMultiActivity;
import cn.sylato.pay.viewmodel.PayBaseAbViewModel;
import cn.sylato.pay.viewmodel.PayBirdViewModel;
import cn.sylato.ubox.databinding.FragmentPayBirdMvBinding;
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

public class PayBirdFragment extends BaseCommFragment<FragmentPayBirdMvBinding, PayBirdViewModel> {

    /**
     * The identity hash is appended so log lines from different instances of this fragment can be
     * told apart.
     */
    private final String TAG = "PayBirdFragment" + '@' + Integer.toHexString(hashCode());
    /**
     * Built once by initProtocolText and appended into tvAgreement; the private, service and
     * renewal strings carry clickable spans.
     */
    private SpannableString spanStringHead, spanStringAnd, spanStringPrivate, spanStringService, spanStringRenewal;


    /**
     * Called when server data has arrived; it closes the wait dialog opened in initData and then
     * picks the form to show.
     */
    private void initAllTabView() {
        LogUtils.dTag(TAG, "init AllTabView  isChinaMainLand=" + viewModel.isChinaMainLand + ",tab=" + viewModel.subscriptionType + "，uid=" + viewModel.uid);
        dismissWaitDialog();
        viewModel.topTabVisibility.set(true);
        binding.singleForm.setVisibility(View.VISIBLE);
        // Mainland users get only the one-time form, and subscriptionType is forced to 1 so row
        // prices and checkout follow the one-time path.
        if (viewModel.isChinaMainLand) {
            viewModel.subscriptionType = 1;
            initOnePayUI();
            binding.subscriptionForm.setVisibility(View.GONE);
        } else {
            binding.subscriptionForm.setVisibility(View.VISIBLE);
            Device device = null;
            boolean hasSubcribe = viewModel.isHasBirdSubcribe();
            // With a uid the page is for one device; without it, the first owned device with bird
            // detection stands in for the check below.
            if (!TextUtils.isEmpty(viewModel.uid)) {
                device = DeviceManagerment.getDevice(viewModel.uid);
                boolean isOwner = viewModel.isUidDeviceOwner(viewModel.uid);
                LogUtils.dTag(TAG, "init AllTabView  有观鸟订阅列表=" + hasSubcribe + ",是否分享=" + isOwner + ",,nickName=" + device.deviceInfo.nickName);
                // A non-owner never reaches the subscription choice: if the device already has a
                // bird service, both forms are hidden and the tip with the "service in effect"
                // text is shown (isSubscribed is false); otherwise only one-time packages are
                // listed. The early return skips the hasSubcribe check.
                if (!isOwner) {
                    UbiaApiType_DeviceService deviceService = viewModel.getDeviceServiceByUid();
                    boolean hasSubscribedService = deviceService != null && viewModel.hasServiceBeenSubscribed(deviceService, PayBaseAbViewModel.ServiceType.Bird);// Is there a current device subscription
                    if (deviceService != null && hasSubscribedService) {
                        binding.singleForm.setVisibility(View.GONE);
                        binding.subscriptionForm.setVisibility(View.GONE);
                        showEmptyServiceTips(true, false);
                    } else {
                        viewModel.subscriptionType = 1;
                        initOnePayUI();
                        binding.subscriptionForm.setVisibility(View.GONE);
                    }
                    return;
                }
            } else {
                // Takes the first device in the list that the user owns (owner == 1) and that has
                // bird detection (bird > 0).
                for (Device device1 : DeviceManagerment.DeviceList) {
                    DeviceInfo deviceInfo = device1.deviceInfo;
                    if (deviceInfo != null && deviceInfo.owner == 1 && deviceInfo.bird > 0) {
                        device = device1;
                        break;
                    }
                }
                // No owned device with bird detection: only one-time purchase is offered
                if (device == null) {
                    viewModel.subscriptionType = 1;
                    initOnePayUI();
                    binding.subscriptionForm.setVisibility(View.GONE);
                    return;
                }
            }

            // Reached for an owner or a found device: with no bird subscription packages only
            // one-time purchase is offered; otherwise the current subscriptionType picks the form.
            if (!hasSubcribe) {
                LogUtils.dTag(TAG, "init AllTabView  列表没有观鸟订阅套餐 只显示一次性购买");
                viewModel.subscriptionType = 1;
                initOnePayUI();
                binding.subscriptionForm.setVisibility(View.GONE);
            } else if (viewModel.subscriptionType == 0) {
                initSubscriptionUI();
            } else {
                initOnePayUI();
            }
        }
    }

    /**
     * Builds one package row; i is the row's position, and only position 0 gets the hot badge.
     * When llContent is still empty, the row also becomes the default choice.
     */
    private View initItemView(UbiaApiType_ProductV3 productV3, int i) {
        View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.pay_layout_item, null);
        TextView tvName = itemView.findViewById(R.id.tv_name);
        TextView tvOriginalPrice = itemView.findViewById(R.id.tv_original_price);
        tvOriginalPrice.setPaintFlags(tvOriginalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG); //中划线
        TextView tvPrice = itemView.findViewById(R.id.tv_price);
        ImageView ivHot = itemView.findViewById(R.id.iv_hot);
        ImageView ivBlueSave = itemView.findViewById(R.id.iv_blue_save);
        View rlDiscounts = itemView.findViewById(R.id.rl_discounts);
        TextView tvDiscounts = itemView.findViewById(R.id.tv_discounts);
        rlDiscounts.setVisibility(View.GONE);
        // Concatenating with an empty string turns the day count into the text the name format
        // expects.
        String mark = "" + productV3.days;
        tvName.setText(String.format(getString(R.string.pay_event_triggers_days), mark));
        // The hot badge visibility is read back by the click handler to restore this row's yellow
        // background when another row is selected.
        ivHot.setVisibility(i == 0 ? View.VISIBLE : View.GONE);
        // A product with no details gets no price text, no default selection and no click
        // listener.
        if (productV3.product_details.size() > 0) {
            for (UbiaApiType_ProductDetailV3 productDetailV3 : productV3.product_details) {
                // Uses the first detail that suits the current mode and covers a single device:
                // subscription mode also requires is_subscription, while one-time mode accepts any
                // single-device detail. The break stops at that match.
                if (productDetailV3.is_subscription && viewModel.subscriptionType == 0 && productDetailV3.number_of_subscription_devices == 1) {
                    tvOriginalPrice.setText(productDetailV3.amount + " " + productDetailV3.currency);
                    tvPrice.setText(productDetailV3.amount + " " + productDetailV3.currency);
                    if (!TextUtils.isEmpty(viewModel.uid)) {
                        // Discounts are applied only when a uid is present. For example, amount
                        // "9.99" with disc 2.0 shows 9.99 - 2.0 passed through getFormat2f as the
                        // price, keeps the struck-through 9.99 visible and shows a save label with
                        // 2.0.
                        double disc = viewModel.getDiscounts(productDetailV3, viewModel.uid, "bird_detection");
                        if (disc > 0) {
                            tvPrice.setText(viewModel.getFormat2f((Double.valueOf(productDetailV3.amount) - disc) + "") + " " + productDetailV3.currency);
                            tvOriginalPrice.setVisibility(View.VISIBLE);
                            rlDiscounts.setVisibility(View.VISIBLE);
                            tvDiscounts.setText(getString(R.string.pay_discounts_save) + " " + disc + " " + productDetailV3.currency);

                        } else {
                            tvOriginalPrice.setVisibility(View.GONE);
                        }
                    }
                    break;
                } else if (viewModel.subscriptionType == 1 && productDetailV3.number_of_subscription_devices == 1) {
                    tvOriginalPrice.setText(productDetailV3.amount + " " + productDetailV3.currency);
                    tvPrice.setText(productDetailV3.amount + " " + productDetailV3.currency);
                    if (!TextUtils.isEmpty(viewModel.uid)) {
                        double disc = viewModel.getDiscounts(productDetailV3, viewModel.uid, "bird_detection");
                        if (disc > 0) {
                            tvPrice.setText(viewModel.getFormat2f((Double.valueOf(productDetailV3.amount) - disc) + "") + " " + productDetailV3.currency);
                            tvOriginalPrice.setVisibility(View.VISIBLE);
                            rlDiscounts.setVisibility(View.VISIBLE);
                            tvDiscounts.setText(getString(R.string.pay_discounts_save) + " " + disc + " " + productDetailV3.currency);

                        } else {
                            tvOriginalPrice.setVisibility(View.GONE);
                        }
                    }
                    break;
                }
            }
            // The caller adds each row only after this returns and clears llContent before the
            // first one, so a count of zero means this is the first product; it becomes the
            // preselected choice for the current mode and is highlighted blue.
            if (binding.llContent.getChildCount() == 0) {
                if (viewModel.subscriptionType == 0) {
                    viewModel.subscriptionBirdChoose = productV3;
                    showSubscriptionTotalUI();
                    itemView.findViewById(R.id.rl_content).setBackgroundResource(R.drawable.pay_bg_pay_cloud_item_blue);
                } else {
                    viewModel.nonSubscriptionBirdChoose = productV3;
                    showNonSubscriptionTotalUI();
                    itemView.findViewById(R.id.rl_content).setBackgroundResource(R.drawable.pay_bg_pay_cloud_item_blue);
                }
            }
            // The product is stored on the view so the listener reads back the one it belongs to.
            itemView.setTag(productV3);
            itemView.setOnClickListener(v -> {
                if (viewModel.subscriptionType == 0) {
                    viewModel.subscriptionBirdChoose = (UbiaApiType_ProductV3) v.getTag();
                    showSubscriptionTotalUI();
                } else {
                    viewModel.nonSubscriptionBirdChoose = (UbiaApiType_ProductV3) v.getTag();
                    showNonSubscriptionTotalUI();
                }
                // Resets every row first, yellow for the row with the hot badge and gray for the
                // others, then marks the clicked row blue; without the reset several rows would
                // stay highlighted.
                for (int j = 0; j < binding.llContent.getChildCount(); j++) {
                    View itemV = binding.llContent.getChildAt(j);
                    if (itemV.findViewById(R.id.iv_hot).getVisibility() == View.VISIBLE) {
                        itemV.findViewById(R.id.rl_content).setBackgroundResource(R.drawable.pay_bg_pay_cloud_item_yellow);
                    } else {
                        itemV.findViewById(R.id.rl_content).setBackgroundResource(R.drawable.pay_bg_pay_cloud_item_gray);
                    }
                }
                itemView.findViewById(R.id.rl_content).setBackgroundResource(R.drawable.pay_bg_pay_cloud_item_blue);

            });
        }
        return itemView;
    }

    private void initPageShow() {
    }

    /**
     * Rebuilds the list from the one-time packages; if nonSubscriptionBird or its products are
     * null, the list is left empty after clearing.
     */
    private void initOnePayUI() {
        binding.tvExpire.setVisibility(View.GONE);
        binding.llContent.removeAllViews();
        if (viewModel.nonSubscriptionBird != null && viewModel.nonSubscriptionBird.products != null)
            for (int i = 0; i < viewModel.nonSubscriptionBird.products.size(); i++) {
                View itemView = initItemView(viewModel.nonSubscriptionBird.products.get(i), i);
                binding.llContent.addView(itemView);
            }
    }

    public void showSubscriptionTotalUI() {
    }

    public void showNonSubscriptionTotalUI() {
    }

    /**
     * Rows are rebuilt only when a bird subscription exists; otherwise tvExpire is hidden but any
     * rows already in llContent stay.
     */
    private void initSubscriptionUI() {
        binding.tvExpire.setVisibility(View.GONE);
        if (viewModel.isHasBirdSubcribe()) {
            binding.llContent.removeAllViews();
            binding.tvExpire.setVisibility(View.VISIBLE);
            if (viewModel.subscriptionBird != null && viewModel.subscriptionBird.products != null)
                for (int i = 0; i < viewModel.subscriptionBird.products.size(); i++) {
                    View itemView = initItemView(viewModel.subscriptionBird.products.get(i), i);
                    binding.llContent.addView(itemView);
                }
        }
    }

    /**
     * Builds the agreement line "head privacy , service and renewal", where the last three parts
     * are blue, underlined links opening their web pages. It appends to tvAgreement, so it must
     * run once per view or the text would repeat.
     */
    private void initProtocolText() {
        spanStringHead = new SpannableString(getString(R.string.pay_subscription_before));
        spanStringPrivate = new SpannableString(getString(R.string.pay_agree_privacy));
        spanStringService = new SpannableString(getString(R.string.pay_agree_protocol));
        spanStringAnd = new SpannableString(getString(R.string.comm_protocol_and));
        spanStringRenewal = new SpannableString(getString(R.string.pay_agree_renewal));

        ClickableSpan clickSingnContractSpan = new ClickableSpan() { // 设置部分文字点击事件
            @Override
            public void onClick(View widget) {
                showPrivacy();
            }

            @Override
            public void updateDrawState(TextPaint ds) { // 设置部分文字颜色
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.skin_color_primary_blue_00c2f3));
                ds.setUnderlineText(true); // 下划线
            }
        };
        // The span covers the whole string, so every character of the privacy text is clickable.
        spanStringPrivate.setSpan(clickSingnContractSpan, 0, spanStringPrivate.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        clickSingnContractSpan = new ClickableSpan() {

            public void onClick(View widget) {
                showTermService();
            }

            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.skin_color_primary_blue_00c2f3));
                ds.setUnderlineText(true); // 下划线
            }
        };
        spanStringService.setSpan(clickSingnContractSpan, 0, spanStringService.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        clickSingnContractSpan = new ClickableSpan() { // 设置部分文字点击事件

            public void onClick(View widget) {
                showRenewalAgreement();
            }

            public void updateDrawState(TextPaint ds) { // 设置部分文字颜色
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.skin_color_primary_blue_00c2f3));
                ds.setUnderlineText(true); // 下划线
            }
        };
        spanStringRenewal.setSpan(clickSingnContractSpan, 0, spanStringRenewal.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The order of the appends sets the order of the sentence; the separators between the
        // parts are literal strings, not resources.
        binding.tvAgreement.append(spanStringHead);
        binding.tvAgreement.append(" ");
        binding.tvAgreement.append(spanStringPrivate);
        binding.tvAgreement.append(" , ");
        binding.tvAgreement.append(spanStringService);
        binding.tvAgreement.append(spanStringAnd);
        binding.tvAgreement.append(spanStringRenewal);
        // ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
        binding.tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        // Right-to-left locales get right-aligned text so the sentence starts at the reading edge.
        if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
            binding.tvAgreement.setGravity(Gravity.RIGHT);
        } else {
            binding.tvAgreement.setGravity(Gravity.LEFT);
        }
        // The agreement starts unchecked, so the activate handler shows its toast until the user
        // ticks it.
        viewModel.agreement.set(false);
    }

    /**
     * The only one of the three link handlers that skips the call when UbiaUtil.isDoubleClick
     * reports a repeated tap.
     */
    public void showTermService() {
        if (!UbiaUtil.isDoubleClick()) {
            // The URL resource is a format string whose placeholder is filled with "demoapp"; the
            // page opens through the /my/WebHelper route with the help button off.
            String url = String.format(getString(R.string.comm_term_service_url), "demoapp");
            ARouter.getInstance().build("/my/WebHelper")
                    .withString("url", url)
                    .withString("title", getString(R.string.pay_agree_protocol))
                    .withBoolean("is_show_help", false)
                    .navigation();
        }
    }

    /**
     * Opens the renewal agreement through the same WebHelper route, titled with the renewal link
     * text.
     */
    public void showRenewalAgreement() {
        String url = String.format(getString(R.string.comm_renewal_agreement_url), "demoapp");
        ARouter.getInstance().build("/my/WebHelper")
                .withString("url", url)
                .withString("title", getString(R.string.pay_agree_renewal))
                .withBoolean("is_show_help", false)
                .navigation();
    }

    /**
     * Opens the privacy policy through the same WebHelper route, titled with the privacy link
     * text.
     */
    public void showPrivacy() {
        String url = String.format(getString(R.string.comm_privacy_url), "demoapp");
        ARouter.getInstance().build("/my/WebHelper")
                .withString("url", url)
                .withString("title", getString(R.string.pay_agree_privacy))
                .withBoolean("is_show_help", false)
                .navigation();
    }

    /**
     * Hides the empty-service tip when the view is first created; initAllTabView may show it
     * later.
     */
    private void onViewInit() {
        LogUtils.dTag(TAG, "onViewInit bird ");
        showEmptyServiceTips(false, false);
    }

    /**
     * Posts to the UI thread through the host activity. isEmpty shows or hides the tip; when
     * shown, isSubscribed picks the "all devices subscribed" text over the "service in effect"
     * text.
     */
    public void showEmptyServiceTips(boolean isEmpty, boolean isSubscribed) {
        getActivity().runOnUiThread(() -> {
            if (isEmpty) {
                binding.tvEmptyServiceTips.setVisibility(View.VISIBLE);
                if (isSubscribed) {
                    binding.tvEmptyServiceTips.setText(getString(R.string.pay_all_devices_have_subscribed));
                } else {
                    binding.tvEmptyServiceTips.setText(getString(R.string.pay_service_subscribed_in_effect));
                }
            } else {
                binding.tvEmptyServiceTips.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Static wrappers let the observers below reach the private builders through the fragment
     * instance.
     */
    public static void showAllTabView(PayBirdFragment payFragment) {
        payFragment.initAllTabView();
    }

    public static void showOnePayView(PayBirdFragment payFragment) {
        payFragment.initOnePayUI();
    }

    public static void showSubscriptionView(PayBirdFragment payFragment) {
        payFragment.initSubscriptionUI();
    }

    @Override
    public int initContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return R.layout.pay_layout_bird;
    }

    /**
     * Expects arguments with name, uid, iccid and a JSON dataService string; uid may be empty,
     * which switches initAllTabView to scanning the device list.
     */
    @Override
    public void initData() {
        super.initData();
        Bundle data = getArguments();
        viewModel.name = getArguments().getString("name");
        viewModel.uid = data.getString("uid");
        viewModel.iccid = data.getString("iccid");
        String dataService = data.getString("dataService");
        viewModel.isChinaMainLand = UbiaUtil.isChinaMainland(getActivity());
        // dataService is parsed into the reply Data type and later passed unchanged to
        // PayMultiActivity.
        viewModel.dataService = GsonUtils.fromJson(dataService, UbiaApiType_DeviceServicesReplyData.Data.class);
        // Loading starts here; the wait dialog opened next is closed in initAllTabView, which runs
        // from the finishGetServerEvent observer.
        viewModel.getAllServiceList();
        showWaitDialog();
        initProtocolText();
        LogUtils.dTag(TAG, "PayBirdFragment initData ." + "uid=" + viewModel.uid + " .iccid=" + viewModel.iccid + ",name=" + viewModel.name);
    }

    /**
     * Binds the view model to the layout's viewModel variable.
     */
    @Override
    public int initVariableId() {
        return BR.viewModel;
    }

    /**
     * Runs the show-time hook each time the fragment becomes visible again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            LogUtils.dTag(TAG, "onHiddenChanged show ");
            initPageShow();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewInit();
    }

    /**
     * Observers bound to this fragment's lifecycle; they connect view model events to the form
     * builders and to checkout.
     */
    @Override
    public void registorUIChangeLiveDataCallBack() {
        super.registorUIChangeLiveDataCallBack();
        //数据获取完毕
        viewModel.ucBase.finishGetServerEvent.observe(this, new Observer<Void>() {
            @Override
            public void onChanged(@Nullable Void v) {
                showAllTabView(PayBirdFragment.this);
            }
        });

        // Subscription tab selected: switch the mode to 0 before rebuilding so rows read
        // subscription prices and clicks write subscriptionBirdChoose. If the one-time form is not
        // visible, the subscription area is set to INVISIBLE.
        viewModel.ucBase.initSubscriptionViewEvent.observe(this, new Observer<Void>() {
            @Override
            public void onChanged(@Nullable Void v) {
                viewModel.subscriptionType = 0;
                if (binding.singleForm.getVisibility() != View.VISIBLE) {
                    viewModel.subscriptionVisibility.set(View.INVISIBLE);
                }
                showSubscriptionView(PayBirdFragment.this);
            }
        });

        //一次性购买点击
        viewModel.ucBase.initNonSubscriptionViewEvent.observe(this, new Observer<Void>() {
            @Override
            public void onChanged(@Nullable Void v) {
                // Switching to mode 1 before rebuilding makes rows use one-time prices and write
                // nonSubscriptionBirdChoose; if the subscription form is not visible, the one-time
                // area is set to INVISIBLE.
                viewModel.subscriptionType = 1;
                if (binding.subscriptionForm.getVisibility() != View.VISIBLE) {
                    viewModel.nonSubscriptionVisibility.set(View.INVISIBLE);
                }
                showOnePayView(PayBirdFragment.this);
            }
        });

        // Checkout starts only after the agreement check and a chosen package.
        viewModel.ucBase.activateViewEvent.observe(this, new Observer<Void>() {
            @Override
            public void onChanged(@Nullable Void v) {
                // Only an explicit FALSE blocks checkout; a null agreement value passes this
                // check.
                if (Boolean.FALSE.equals(viewModel.agreement.get())) {
                    showToast(getString(R.string.register_protocol_tip));
                    return;
                }
                // Stops when neither mode has a chosen package, which happens when no row was
                // built with details.
                if (viewModel.subscriptionBirdChoose == null && viewModel.nonSubscriptionBirdChoose == null)
                    return;
                // Mode 0 starts PayMultiActivity with 3 and the subscription choice, and any other
                // mode with 2 and the one-time choice, along with the name, uid, iccid, days and
                // dataService.
                if (viewModel.subscriptionType == 0) {
                    PayMultiActivity.start(getActivity(), 3, viewModel.name, viewModel.uid, viewModel.iccid, viewModel.days, viewModel.subscriptionBirdChoose
                            , viewModel.dataService, null);
                } else {
                    PayMultiActivity.start(getActivity(), 2, viewModel.name, viewModel.uid, viewModel.iccid, viewModel.days, viewModel.nonSubscriptionBirdChoose
                            , viewModel.dataService, null);
                }
            }
        });
    }

    @Override
    public void registerRxBus() {

    }
}
