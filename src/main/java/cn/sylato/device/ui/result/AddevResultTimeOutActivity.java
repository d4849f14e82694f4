/*
 * Shows the add-device timeout screen. It reads the failed attempt's context from the launching
 * Intent into the view model. It then builds a numbered list of troubleshooting steps and a retry
 * target from failErrorCode and the connection-type flags. onCreate runs initExtralData, then
 * initView, then viewModel.bindInfo; initView calls reflashPageStateToNew, which clears
 * viewModel.stepItems, refills it and inflates one row per step into stepsContainer, and the same
 * rebuild runs again whenever getRegionDiffData emits while the activity is running. Link rows
 * pass their key to onClickBlueText, which opens a reset, guide, support chat, APN or fault-guide
 * page and logs the tap through reportFailAction. The retry button dispatches on
 * viewModel.btnNextState, which only setNextButtonState writes in this class.
 */
package cn.sylato.device.ui.result;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.BidiFormatter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import cn.sylato.activity.feedback.FaultGuideActivity;
import cn.sylato.bean.LocalInfo;
import cn.sylato.device.BR;
import cn.sylato.device.R;
import cn.sylato.device.bean.StepItem;
import cn.sylato.device.data.AddevConfig;
import cn.sylato.device.repository.DeviceViewModelFactory;
import cn.sylato.device.ui.CaptureActivity;
import cn.sylato.device.ui.apn.AddevCheckApnActivity;
import cn.sylato.device.ui.base.BaseDevActivity;
import cn.sylato.device.ui.config.AddevInfoNameActivity;
import cn.sylato.device.ui.config.AddevResetActivity;
import cn.sylato.device.ui.config.AddevWifiPasswordActivity;
import cn.sylato.device.ui.main.AddevMainActivity;
import cn.sylato.device.util.ReportAliUtil;
import cn.sylato.util.ActivityManager;
import cn.sylato.util.SoundPoolUtil;
import cn.sylato.util.UbiaUtil;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.Glide;
import com.eldania.uboxpro.databinding.AddevActivitySearchFailInfoBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registered with ARouter under this path, so other modules can open the screen by path string as
 * well as by class.
 */
@Route(path = "/device/result_timeout_check")
public class AddevResultTimeOutActivity extends BaseDevActivity<AddevActivitySearchFailInfoBinding, AddevResultTimeOutViewModel> {
    private final String TAG = "ResultTimeOut";
    /**
     * Pixel size used for both sides of the Glide override. initView replaces the 500 default with
     * getPicWidth before the first image load.
     */
    private int picWidthHeight = 500;

    @Override
    public AddevResultTimeOutViewModel initViewModel() {
        DeviceViewModelFactory deviceViewModelFactory = DeviceViewModelFactory.getInstance(getApplication());
        // The view model comes from the shared DeviceViewModelFactory and is scoped to this
        // activity through ViewModelProviders.
        return ViewModelProviders.of(this, deviceViewModelFactory).get(AddevResultTimeOutViewModel.class);
    }

    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.addev_activity_search_fail_info;
    }

    /**
     * 初始化界面传递参数
     */
    public void initExtralData() {
        // Missing int extras default to 0. That matches none of the failure codes handled in
        // reflashPageStateToNew, so such a launch falls through to setUIToDefauft.
        viewModel.serverRspcode = getIntent().getIntExtra("serverrspcode", 0);
        viewModel.reasonCode = getIntent().getIntExtra("reasoncode", 0);
        // Missing boolean flags default to false, so a launch with no flags is treated by
        // setUIToDefauft as the plain Wi-Fi case: not 4G, not relay, not relay camera.
        viewModel.is4G = getIntent().getBooleanExtra("is4G", false);
        viewModel.selectUidStr = getIntent().getStringExtra("uid");
        viewModel.isBle = getIntent().getBooleanExtra("isBle", false);
        viewModel.ssidName = getIntent().getStringExtra("ssidStr");
        viewModel.wifiKey = getIntent().getStringExtra("key");

        viewModel.addDeviceTempToken = getIntent().getStringExtra("tempToken");
        viewModel.addDeviceRequestId = getIntent().getStringExtra("requestId");
        viewModel.devName = getIntent().getStringExtra("devName");

        // May be null when the extra is absent. gotoWifiInputPage and gotoScanCodePage forward it
        // only when it is non-null.
        viewModel.localInfo = (LocalInfo) getIntent().getSerializableExtra("local");
        viewModel.titleName = getIntent().getStringExtra("title");
        viewModel.isRelay = getIntent().getBooleanExtra("isRelay", false);
        viewModel.isLineConnectNoWifi = getIntent().getBooleanExtra("isLineConnect", false);
        viewModel.isRelayCamera = getIntent().getBooleanExtra("isRelayCamera", false);
        viewModel.isRelay4G = getIntent().getBooleanExtra("isRelay4G", false);
        // Built as the app name directly followed by the local version name, then "/Android-" and
        // the OS release string, with no separator between name and version.
        viewModel.appverString = getString(R.string.app_name) + UbiaUtil.getLocalVersionName(this) + "/Android-" + android.os.Build.VERSION.RELEASE;
        viewModel.failErrorCode = getIntent().getIntExtra("ErrorCode", 0);
        viewModel.isLowPower = getIntent().getBooleanExtra("is_low_power", false);
        // Called only after every field above is assigned, so the view model's own setup sees the
        // complete launch context.
        viewModel.initExtraData();

        LogUtils.dTag(TAG, "initExtralData   ,selectUidStr=" + viewModel.selectUidStr + ",failErrorCode=" + viewModel.failErrorCode + "，is4G=" + viewModel.is4G + ",isBle="+viewModel.isBle);
    }


    @Override
    public int initVariableId() {
        return BR.AddFailVM;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registers the screen in the app-wide ActivityManager, the same registry this class uses
        // to finish other add-device pages by class.
        ActivityManager.getAppManager().addActivity(this);
        super.onCreate(savedInstanceState);
        // The extras must be in the view model before initView, because initView reads
        // selectUidStr, isLowPower and failErrorCode, and the step rebuild reads the flags.
        initExtralData();
        initView();
        viewModel.bindInfo();   //放在initView之后
    }


    private void initView() {
        // The title is always the connect-timeout text, whatever the failure code.
        binding.tvFourTitle.setText(getString(R.string.add_connect_time_out));
        // The UID row and its copy icon are shown only for a non-empty UID. onClickCopyUid repeats
        // the same emptiness check.
        if (!TextUtils.isEmpty(viewModel.selectUidStr)) {
            binding.settingDeviceidRl.setVisibility(View.VISIBLE);
            binding.tvUidContent.setText(getString(R.string.setting_uid) + " : " + viewModel.selectUidStr);
            binding.ivUidCopy.setVisibility(View.VISIBLE);
        } else {
            binding.tvUidContent.setText("");
            binding.ivUidCopy.setVisibility(View.GONE);
            binding.settingDeviceidRl.setVisibility(View.GONE);
        }
        binding.tvContentTipBig.setVisibility(View.GONE);
        binding.tvContentTipS1.setVisibility(View.VISIBLE);
        binding.tvContentTipS1.setText(getString(R.string.add_if_your_timeout_try_following));
        binding.tvWifi.setVisibility(View.GONE);
        binding.tvPassword.setVisibility(View.GONE);
        // The battery tip depends only on the is_low_power extra and is not touched again when the
        // page is rebuilt.
        if(viewModel.isLowPower){
            binding.tvTopTipBattry.setVisibility(View.VISIBLE);
        }else{
            binding.tvTopTipBattry.setVisibility(View.GONE);
        }
        // stepItems is created here on first use, so later clear and add calls never meet a null
        // list.
        if (viewModel.stepItems == null) {
            viewModel.stepItems = new ArrayList<>();
        }
        viewModel.stepItems.clear();
        binding.stepsContainer.removeAllViews();

        // The size must be computed before reflashImagePic, because the Glide request reads the
        // picWidthHeight field.
        picWidthHeight = getPicWidth();
        reflashImagePic(0, picWidthHeight);
        // The tip text set above is hidden again inside reflashPageStateToNew. That method decides
        // the final tip, the steps and the retry button.
        reflashPageStateToNew();
    }


    // 2: 下一步进入发现页, 4: 下一步回到首页
    private int lastPageIsHomeOrDiscovery() {
        // Returns 2 only when lastIntoAddDevicePage equals "discovery". Null or any other value
        // gives 4, so onClickRetryBtn then takes the gotoMain branch.
        if (AddevConfig.get().lastIntoAddDevicePage != null && "discovery".equals(AddevConfig.get().lastIntoAddDevicePage)) {
            return 2;
        } else {
            return 4;
        }

    }

    /**
     * Rebuilds the whole result area from failErrorCode. It clears stepItems and stepsContainer
     * first, so repeated calls from the getRegionDiffData observer do not stack duplicate rows.
     */
    private void reflashPageStateToNew() {
        int errorCode = viewModel.failErrorCode;
        // The Wi-Fi name and password lines are shown when the device is a relay not wired by
        // cable, or a plain Wi-Fi device (not 4G, not relay, not relay camera), and only when an
        // SSID was passed. For example, is4G=true with isRelay=false fails both parts, so the
        // lines stay hidden as initView left them.
        if (((viewModel.isRelay && !viewModel.isLineConnectNoWifi) || (!viewModel.is4G && !viewModel.isRelay && !viewModel.isRelayCamera)) && !TextUtils.isEmpty(viewModel.ssidName)) {
            binding.tvWifi.setText(formatWifiInfo(R.string.add_sonic_setupwifi_name, viewModel.ssidName));
            binding.tvWifi.setVisibility(View.VISIBLE);
            binding.tvPassword.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(viewModel.wifiKey)) {
                binding.tvPassword.setText(formatWifiInfo(R.string.add_sonic_setupwifi_password, viewModel.wifiKey));
            } else {
                // An empty key still shows the password label, followed by a blank value.
                binding.tvPassword.setText(formatWifiInfo(R.string.add_sonic_setupwifi_password,""));
            }
        }
        // Clears any earlier rows before the branch below appends a fresh set.
        viewModel.stepItems.clear();
        binding.stepsContainer.removeAllViews();
        binding.tvContentTipS1.setVisibility(View.GONE);
        //设备灯异常　恢复出厂   retry
        if (errorCode == 601 ||
                errorCode == 701 ||
                errorCode == 604 ||
                errorCode == 903) {
            binding.tvContentTipBig.setVisibility(View.VISIBLE);
            binding.tvContentTipBig.setText(getString(R.string.add_you_can_try_the_following_approaches));
            // StepItem takes title, description, key and isLink. Key "-1" is non-empty, so the row
            // still gets a number but is not clickable; onClickBlueText ignores that key.
            viewModel.stepItems.add(new StepItem(getString(R.string.add_please_check_whether_the_devices_blue_indicator), null, "-1", false));
            viewModel.stepItems.add(new StepItem(getString(R.string.add_reset_device), null, "reset", true));
            // Appends the guide row only when hasVideoUrl is true, then always the contact row.
            // The list becomes indicator, reset, guide, contact (numbered 1 to 4), or 1 to 3
            // without a guide URL.
            addGuideOrContactToStep(true, true);
            addStepsToLayout(viewModel.stepItems, 1);
            // Each handled code shows the retry button with the retry label and a target of 2 or 4
            // from lastPageIsHomeOrDiscovery.
            setNextButtonState(true, true, getString(R.string.comm_retry), lastPageIsHomeOrDiscovery());
        }
        else if (errorCode == 501) {
            binding.tvContentTipBig.setVisibility(View.VISIBLE);
            binding.tvContentTipBig.setText(getString(R.string.add_you_can_try_the_following_approaches));
            viewModel.stepItems.add(new StepItem(getString(R.string.add_ensure_correct_wifi_light_reset_guide), null, "-1", false));
            viewModel.stepItems.add(new StepItem(getString(R.string.add_reset_device), null, "reset", true));
            addGuideOrContactToStep(true, true);
            addStepsToLayout(viewModel.stepItems, 1);
            setNextButtonState(true, true, getString(R.string.comm_retry), lastPageIsHomeOrDiscovery());
        }
        else if (errorCode == 502) {
            binding.tvContentTipBig.setVisibility(View.VISIBLE);
            binding.tvContentTipBig.setText(getString(R.string.add_you_can_try_the_following_approaches));
            // The trouble_guide key goes to the APN check when is4G is set, and to
            // FaultGuideActivity otherwise.
            viewModel.stepItems.add(new StepItem(getString(R.string.add_troubleshooting_guide), null, "trouble_guide", true));
            viewModel.stepItems.add(new StepItem(getString(R.string.add_reset_device), null, "reset", true));
            addGuideOrContactToStep(true, true);
            addStepsToLayout(viewModel.stepItems, 1);
            setNextButtonState(true, true, getString(R.string.comm_retry), lastPageIsHomeOrDiscovery());
        }
        else if (errorCode == 722 || errorCode == 724 || errorCode == 721) {
            binding.tvContentTipBig.setVisibility(View.VISIBLE);
            binding.tvContentTipBig.setText(getString(R.string.add_you_can_try_the_following_approaches));
            viewModel.stepItems.add(new StepItem(getString(R.string.add_please_check_whether_the_devices_blue_indicator), null, "-1", false));
            viewModel.stepItems.add(new StepItem(getString(R.string.add_please_make_sure_that_bluetooth_is_enabled_on_your_phone), null, "-1", false));
            viewModel.stepItems.add(new StepItem(getString(R.string.add_reset_device), null, "reset", true));
            addGuideOrContactToStep(true, true);
            addStepsToLayout(viewModel.stepItems, 1);
            setNextButtonState(true, true, getString(R.string.comm_retry), lastPageIsHomeOrDiscovery());
        }
        else if (errorCode == 810 || errorCode == 806 || errorCode == 924) {
            binding.tvContentTipBig.setVisibility(View.VISIBLE);
            binding.tvContentTipBig.setText(getString(R.string.add_you_can_try_the_following_approaches));
            viewModel.stepItems.add(new StepItem(getString(R.string.add_please_check_whether_the_devices_blue_indicator), null, "-1", false));
            // This step carries a second line, which addStepsToLayout shows in tv_detail below the
            // title.
            viewModel.stepItems.add(new StepItem(getString(R.string.add_check_your_phones_network_connection), getString(R.string.add_make_sure_the_app_has_permission_to_use), "-1", false));
            viewModel.stepItems.add(new StepItem(getString(R.string.add_restart_your_phone), null, "-1", false));
            viewModel.stepItems.add(new StepItem(getString(R.string.add_reset_device), null, "reset", true));
            addGuideOrContactToStep(true, true);
            addStepsToLayout(viewModel.stepItems, 1);
            setNextButtonState(true, true, getString(R.string.comm_retry), lastPageIsHomeOrDiscovery());
        }
        else if (errorCode == 901) {
            binding.tvContentTipBig.setVisibility(View.VISIBLE);
            binding.tvContentTipBig.setText(getString(R.string.add_you_can_try_the_following_approaches));
            viewModel.stepItems.add(new StepItem(getString(R.string.add_check_your_phones_network_connection), getString(R.string.add_make_sure_the_app_has_permission_to_use), "-1", false));
            viewModel.stepItems.add(new StepItem(getString(R.string.add_check_device_status), getString(R.string.add_make_sure_the_target_device), "-1", false));
            addGuideOrContactToStep(true, true);
            addStepsToLayout(viewModel.stepItems, 1);
            setNextButtonState(true, true, getString(R.string.comm_retry), lastPageIsHomeOrDiscovery());
        }
        else if (errorCode == 723) {
            binding.tvContentTipBig.setVisibility(View.VISIBLE);
            binding.tvContentTipBig.setText(getString(R.string.add_you_can_try_the_following_approaches));
            viewModel.stepItems.add(new StepItem(getString(R.string.add_please_make_sure_that_location_is_enabled_on_your_phone), null, "-1", false));
            viewModel.stepItems.add(new StepItem(getString(R.string.add_please_make_sure_that_bluetooth_is_enabled_on_your_phone), null, "-1", false));

            addGuideOrContactToStep(true, true);
            addStepsToLayout(viewModel.stepItems, 1);
            setNextButtonState(true, true, getString(R.string.comm_retry), lastPageIsHomeOrDiscovery());
        } else if (errorCode == 814) {
            binding.tvContentTipBig.setVisibility(View.VISIBLE);
            binding.tvContentTipBig.setText(getString(R.string.add_you_can_try_the_following_approaches));
            viewModel.stepItems.add(new StepItem(getString(R.string.add_please_make_sure_that_location_is_enabled_on_your_phone), null, "-1", false));
            addGuideOrContactToStep(true, true);
            addStepsToLayout(viewModel.stepItems, 1);
            setNextButtonState(true, true, getString(R.string.comm_retry), lastPageIsHomeOrDiscovery());
        } else {
            // This branch never calls setNextButtonState, so btnRetry keeps its layout state and
            // btnNextState keeps its previous value. onClickRetryBtn sends any value outside 2 to
            // 6 to gotoDiscoveryPage.
            setUIToDefauft(); //帮助指导
        }
    }


    @Override
    public void initViewObservable() {
//        UI事件监听
        viewModel.getRegionDiffData.observe(this, aBoolean -> {
            // Emissions that arrive while the activity is not running are dropped. Otherwise the
            // full rebuild re-reads hasVideoUrl, so the guide row can appear or disappear.
            if (!isActivityRunning) {
                return;
            }
            reflashPageStateToNew();
        });
        viewModel.reflashImageData.observe(this, aBoolean -> {

        });
        viewModel.showHasVideoUrlData.observe(this, data -> {
        });
    }

    /**
     * Picks steps by connection type, checked in a fixed order: relay camera first, then relay,
     * then 4G, then Wi-Fi. A device flagged both isRelay and isRelayCamera therefore gets only the
     * relay-camera list.
     */
    private void setUIToDefauft() {
        binding.tvContentTipBig.setVisibility(View.VISIBLE);
        binding.tvContentTipBig.setText(getString(R.string.add_you_can_try_the_following_approaches));
        if (viewModel.isRelayCamera) {
            viewModel.stepItems.add(new StepItem(getString(R.string.add_reset_device), null, "reset", true));
            addGuideOrContactToStep(true, true);
        } else if (viewModel.isRelay) {
            if (!viewModel.isLineConnectNoWifi) {
                viewModel.stepItems.add(new StepItem(getString(R.string.add_ensure_correct_wifi_light_reset_guide), null, "-1", false));
                viewModel.stepItems.add(new StepItem(getString(R.string.add_reset_device), null, "reset", true));
                addGuideOrContactToStep(true, true);
            } else {
                // These two rows have a null key, so they are shown without numbers. Numbering
                // starts at the reset row, giving reset 1, guide 2 if present, and contact last.
                viewModel.stepItems.add(new StepItem(getString(R.string.add_check_network_connection), getString(R.string.add_ensure_the_device_is_properly), null, false));
                viewModel.stepItems.add(new StepItem(getString(R.string.add_check_device_status), getString(R.string.add_make_sure_the_target_device), null, false));
                viewModel.stepItems.add(new StepItem(getString(R.string.add_reset_device), null, "reset", true));
                addGuideOrContactToStep(true, true);
            }
        } else if (viewModel.is4G) {
            //检查APN是否已设置
            viewModel.stepItems.add(new StepItem(getString(R.string.add_troubleshooting_guide), null, "apn", true));
            viewModel.stepItems.add(new StepItem(getString(R.string.add_reset_device), null, "reset", true));
            addGuideOrContactToStep(true, true);
        } else {
            //是否输入了Wi-Fi密码
            viewModel.stepItems.add(new StepItem(getString(R.string.add_ensure_correct_wifi_light_reset_guide), null, "-1", false));
            viewModel.stepItems.add(new StepItem(getString(R.string.add_reset_device), null, "reset", true));
            addGuideOrContactToStep(true, true);
        }
        // Numbering starts at 1 and counts only rows with a non-empty key.
        addStepsToLayout(viewModel.stepItems, 1);
    }

    /**
     * 添加帮助指导和专家支持
     */
    private void addGuideOrContactToStep(boolean setGuideData, boolean setContactData) {
        // Every caller in this class passes true for both flags, so whether the guide row appears
        // depends only on viewModel.hasVideoUrl.
        if (setGuideData && viewModel.hasVideoUrl)
            viewModel.stepItems.add(new StepItem(getString(R.string.add_view_add_device_guide), null, "guide", true));
        if (setContactData)
            viewModel.stepItems.add(new StepItem(getString(R.string.add_contact_customer_service), null, "contact", true));
    }

    /**
     * Inflates one failed_layout_item_1 row per StepItem, in list order. realCount advances only
     * for keyed rows; keys [null, null, "reset", "contact"] show no number, no number, "1、" and
     * "2、".
     */
    private void addStepsToLayout(List<StepItem> stepItems, int startStep) {
        int realCount = startStep;
        binding.stepsContainer.removeAllViews();
        for (int i = 0; i < stepItems.size(); i++) {
            StepItem stepItem = stepItems.get(i);
            // Inflated with a null parent, so the row's root layout params from XML are not
            // applied. addView gives it the container's default params.
            View itemView = LayoutInflater.from(this).inflate(R.layout.failed_layout_item_1, null);
            TextView tv_num = itemView.findViewById(R.id.tv_title_num);
            TextView tv_title = itemView.findViewById(R.id.tv_title_name);
            TextView tv_detail = itemView.findViewById(R.id.tv_detail);
            LinearLayout ll_title_board = itemView.findViewById(R.id.ll_title_board);
            // A row with an empty title hides its whole title board, number included.
            if(!TextUtils.isEmpty(stepItem.title)){
                ll_title_board.setVisibility(View.VISIBLE);
            }else{
                ll_title_board.setVisibility(View.GONE);
            }
            if(TextUtils.isEmpty(stepItem.key)){
                tv_num.setVisibility(View.GONE);
            }else {
                tv_num.setVisibility(View.VISIBLE);
                tv_num.setText(realCount + "、");
                realCount++;
            }

            if (stepItem.isLink) {
                tv_title.setTextColor(getColor(R.color.skin_color_primary_blue_00c2f3));
                // Each listener captures its own stepItem, so a tap routes that row's key. Rapid
                // repeat taps are dropped by the double-click check.
                tv_title.setOnClickListener(view -> {
                    if (UbiaUtil.isDoubleClick()) return;
                    LogUtils.iTag(TAG, "setOnClickListener key=" + stepItem.key);
                    onClickBlueText(view, stepItem.key);
                });
                // Link rows get the link colour and an underline across the whole title.
                SpannableString spannableString = new SpannableString(stepItem.title);
                UnderlineSpan underlineSpan = new UnderlineSpan();// 设置下划线
                spannableString.setSpan(underlineSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_title.setText(spannableString);
            } else {
                tv_title.setTextColor(getColor(R.color.black_cc_or_white_cc));
                tv_title.setText(stepItem.title);
            }
            if (!TextUtils.isEmpty(stepItem.description)) {
                tv_detail.setText(stepItem.description);
                // The detail text follows the locale's direction and is start-aligned, so
                // right-to-left languages read correctly.
                tv_detail.setTextDirection(View.TEXT_DIRECTION_LOCALE);
                tv_detail.setGravity(Gravity.START);
                tv_detail.setVisibility(View.VISIBLE);
            } else {
                tv_detail.setVisibility(View.GONE);
            }
            binding.stepsContainer.addView(itemView);
        }
    }

    /**
     * Dispatches on the step key: reset, guide, contact, apn and trouble_guide each log an action
     * and then navigate. Empty keys, "-1" and any other key do nothing. Both apn and trouble_guide
     * log help_type "blue_light".
     */
    public void onClickBlueText(View view, String key) {
        if (TextUtils.isEmpty(key)) return;
        if (key.equals("reset")) {
            reportFailAction("help_click", "reset");
            gotoResetDevice();
        } else if (key.equals("guide")) {
            reportFailAction("guide_click", null);
            gotoGuidePage();
        } else if (key.equals("contact")) {
            reportFailAction("contact_support", null);
            String uid = viewModel.selectUidStr;
            // The selected UID is passed as both arguments and may be null or empty. The has_uid
            // flag logged just before records which case occurred.
            getIMGroupAndChat(uid, uid);
        } else if (key.equals("apn")) {
            reportFailAction("help_click", "blue_light");
            gotoCheckApn();
        } else if (key.equals("trouble_guide")) {
            reportFailAction("help_click", "blue_light");
            if (viewModel.is4G) {
                gotoCheckApn();
            }else{
                gotoFaultGuide();
            }
        }
    }


    private void gotoCheckApn() {
        LogUtils.dTag(TAG, "onClickBlueText gotoCheckApn");
        Intent intent = new Intent();
        intent.setClass(this, AddevCheckApnActivity.class);
        intent.putExtra("is4G", viewModel.is4G);
        // For a 4G relay, isBle is forced to true; otherwise the stored isBle is passed.
        // gotoResetDevice always passes the stored value.
        if (viewModel.isRelay4G) {
            intent.putExtra("isBle", true);
        } else {
            intent.putExtra("isBle", viewModel.isBle);
        }
        intent.putExtra("isRelay", viewModel.isRelay);
        intent.putExtra("isRelay4G", viewModel.isRelay4G);
        intent.putExtra("isRelayCamera", viewModel.isRelayCamera);
        // isFromTimeout and isShowNext are set on every page this screen opens through an Intent,
        // so the target knows it came from the failure flow.
        intent.putExtra("isFromTimeout", true);
        intent.putExtra("isShowNext", true);
        intent.putExtra("devName", viewModel.devName);
        intent.putExtra("apn_need_goto_add", true);
        intent.putExtra("apn_send_ble_info", true);
        // The UID extra is only added when non-empty, so the target sees it as absent rather than
        // blank.
        if (!TextUtils.isEmpty(viewModel.selectUidStr)) {
            intent.putExtra("uid", viewModel.selectUidStr);
        }
        startActivity(intent);
    }

    /**
     * Opens the reset page with the same connection flags and device name, without tokens or
     * localInfo.
     */
    private void gotoResetDevice() {
        LogUtils.dTag(TAG, "onClickBlueText gotoResetDevice");
        Intent intent = new Intent();
        intent.setClass(this, AddevResetActivity.class);
        intent.putExtra("is4G", viewModel.is4G);
        intent.putExtra("isShowNext", true);
        intent.putExtra("isBle", viewModel.isBle);
        intent.putExtra("isRelay", viewModel.isRelay);
        intent.putExtra("isRelay4G", viewModel.isRelay4G);
        intent.putExtra("isRelayCamera", viewModel.isRelayCamera);
        intent.putExtra("isFromTimeout", true);
        intent.putExtra("devName", viewModel.devName);

        if (!TextUtils.isEmpty(viewModel.selectUidStr)) {
            intent.putExtra("uid", viewModel.selectUidStr);
        }
        startActivity(intent);
    }

    private void gotoGuidePage() {
        LogUtils.dTag(TAG, "gotoGuidePage,mVideoUrl=" + viewModel.mVideoUrlOld);
        // Only a null URL is rejected. A non-null URL opens the web helper route with the guide
        // title and a visible title bar; null shows the fail message instead.
        if (viewModel.mVideoUrlOld != null) {
            ARouter.getInstance()
                    .build("/my/WebHelper").withString("url", viewModel.mVideoUrlOld)
                    .withString("title", getString(R.string.main_device_guide)).withBoolean("is_show_title_bar", true).navigation();
        } else {
            getHelper().showMessage(getString(R.string.setting_fail), 3);
        }
    }

    /**
     * Back leaves through gotoMain, after the double-click guard, for every failure code and
     * connection type.
     */
    public void onClickBack(View view) {
        if (UbiaUtil.isDoubleClick()) return;
        gotoMain();
    }

    public void onClickCopyUid(View view) {
        if (TextUtils.isEmpty(viewModel.selectUidStr)) {
            return;
        }
        LogUtils.dTag(TAG, "onClickCopyUid uid:" + viewModel.selectUidStr);
        // The copy tap is logged with the connection flags and request id before the clipboard is
        // written, so it is logged even if copying then fails.
        ReportAliUtil.getInstance().reportAddFailedCopyUid(viewModel.selectUidStr, viewModel.is4G, viewModel.isBle, viewModel.isRelay, viewModel.isRelayCamera, viewModel.addDeviceRequestId);
        copyTextToClipboard(viewModel.selectUidStr);
    }

    // 2: 发现页, 3: 检查APN, 4: 首页, 5: 输入Wi-Fi密码页, 6: 扫码页
    public void onClickRetryBtn(View v) {
        // States 3, 5 and 6 log "retry_add" before navigating; states 2 and 4 and the fallback do
        // not.
        if (UbiaUtil.isDoubleClick()) {
            return;
        }
        int btnNextState = viewModel.btnNextState;
        if (btnNextState == 4) {
            gotoMain();
        } else if (btnNextState == 2) {
            gotoDiscoveryPage();
        } else if (btnNextState == 5) {
            reportFailAction("retry_add", null);
            gotoWifiInputPage();
        } else if (btnNextState == 6) {
            reportFailAction("retry_add", null);
            gotoScanCodePage();
        } else if (btnNextState == 3) {
            reportFailAction("retry_add", null);
            gotoCheckApn();
        } else {
            gotoDiscoveryPage();
        }
    }

    /**
     * Chooses the image size from three screen measures: height in dp, physical height in inches
     * (heightPixels divided by ydpi), and height-to-width ratio. For example, 1080x2400 at density
     * 2.75 and ydpi 400 gives about 873 dp, 6.0 inches and ratio 2.22, so dp_400 is kept.
     */
    private int getPicWidth() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        float dpHeight = (float) metrics.heightPixels / metrics.density;
        float heightDp = metrics.heightPixels / metrics.ydpi;
        float whRatio = (float) metrics.heightPixels / metrics.widthPixels;
        int imgSize = getResources().getDimensionPixelSize(R.dimen.dp_400);
        // Any one small measure is enough to pick the smallest size. For example, 720x1280 at
        // density 2 gives exactly 640 dp, so dp_280 is used even if the other measures are large.
        if (dpHeight <= 640 || heightDp < 4.45F || whRatio < 1.78F) {
            imgSize = getResources().getDimensionPixelSize(R.dimen.dp_280);
        } else if (dpHeight <= 760 || heightDp < 4.56F || whRatio < 1.9F) {
            imgSize = getResources().getDimensionPixelSize(R.dimen.dp_340);
        }
        return imgSize;
    }

    //更新动图
    private void reflashImagePic(int imgNum, int widthHeight) {
        // Loads the drawable into ivScanFourFail, scaled to fit a square of picWidthHeight pixels.
        // An exception from Glide is printed and the image is simply not shown.
        try {
            Glide.with(this)
                    .load(R.drawable.add_device_time_out_tip)
                    .override(picWidthHeight, picWidthHeight)
                    .fitCenter()
                    .into(binding.ivScanFourFail);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private CharSequence formatWifiInfo(int titleId, String data) {
        BidiFormatter formatter = BidiFormatter.getInstance();
        // Each part is wrapped with BidiFormatter, so a left-to-right SSID or key renders in order
        // inside right-to-left text. Null data becomes an empty value after the label and ": ".
        return TextUtils.concat(formatter.unicodeWrap(getString(titleId)), ": ", formatter.unicodeWrap(data != null ? data : ""));
    }


    /**
     * Besides the button's look, this stores clickState in the view model, which is the value
     * onClickRetryBtn reads on tap.
     */
    private void setNextButtonState(boolean isShow, boolean isEnable, String buttonName, int clickState) {
        binding.btnRetry.setVisibility(isShow ? View.VISIBLE : View.GONE);
        binding.btnRetry.setEnabled(isEnable);
        binding.btnRetry.setText(buttonName);
        viewModel.btnNextState = clickState;
    }

    private void gotoFaultGuide(){
        Intent intent = new Intent(this, FaultGuideActivity.class);
        intent.putExtra("uid", viewModel.selectUidStr);
        startActivity(intent);
    }


    /**
     * Returns to the discovery flow. It starts AddevMainActivity, then finishes any open
     * name-entry and Wi-Fi password pages and this screen, so Back does not lead back into the
     * failed attempt.
     */
    private void gotoDiscoveryPage() {
        Intent intentFind = new Intent();
        intentFind.setClass(this, AddevMainActivity.class);
        intentFind.putExtra("uid", viewModel.selectUidStr);
        intentFind.putExtra("isNeedInitBle", true);
        intentFind.putExtra("isFromTimeout", true);

        startActivity(intentFind);
        ActivityManager.getAppManager().finishActivity(AddevInfoNameActivity.class);
        ActivityManager.getAppManager().finishActivity(AddevWifiPasswordActivity.class);
        finish();
    }

    private void gotoWifiInputPage() {
        LogUtils.dTag(TAG, "gotoWifiInputPage");
        Intent intent = new Intent(this, AddevWifiPasswordActivity.class);
        // The bundle only carries localInfo and is merged into the Intent by putExtras just before
        // starting.
        Bundle bundle = new Bundle();
        intent.putExtra("is4G", viewModel.is4G);
        intent.putExtra("isShowNext", true);
        intent.putExtra("isBle", viewModel.isBle);
        intent.putExtra("isRelay", viewModel.isRelay);
        intent.putExtra("isRelay4G", viewModel.isRelay4G);
        intent.putExtra("isRelayCamera", viewModel.isRelayCamera);
        intent.putExtra("isFromTimeout", true);
        intent.putExtra("devName", viewModel.devName);

        if (!TextUtils.isEmpty(viewModel.selectUidStr)) {
            intent.putExtra("uid", viewModel.selectUidStr);
        }
        if (viewModel.localInfo != null) {
            bundle.putSerializable("local", viewModel.localInfo);
        }
        if (!TextUtils.isEmpty(viewModel.addDeviceTempToken)) {
            // The temporary token is sent under both the "token" and "tempToken" keys.
            intent.putExtra("token", viewModel.addDeviceTempToken);
            intent.putExtra("tempToken", viewModel.addDeviceTempToken);
        }
        if (!TextUtils.isEmpty(viewModel.addDeviceRequestId)) {
            intent.putExtra("requestId", viewModel.addDeviceRequestId);
        }
        if (!TextUtils.isEmpty(viewModel.devName)) {
            intent.putExtra("devName", viewModel.devName);
        }
        // The is_from_page value is used exactly as spelled here; a receiver comparing it must use
        // the same literal.
        intent.putExtra("is_from_page", "form_fail_page");

        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Same extras as gotoWifiInputPage, but opens CaptureActivity so the user can retry by
     * scanning a code.
     */
    private void gotoScanCodePage() {
        LogUtils.dTag(TAG, "gotoScanCodePage");
        Intent intent = new Intent(this, CaptureActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtra("is4G", viewModel.is4G);
        intent.putExtra("isShowNext", true);
        intent.putExtra("isBle", viewModel.isBle);
        intent.putExtra("isRelay", viewModel.isRelay);
        intent.putExtra("isRelay4G", viewModel.isRelay4G);
        intent.putExtra("isRelayCamera", viewModel.isRelayCamera);
        intent.putExtra("isFromTimeout", true);
        intent.putExtra("devName", viewModel.devName);
        if (!TextUtils.isEmpty(viewModel.selectUidStr)) {
            intent.putExtra("uid", viewModel.selectUidStr);
        }
        if (viewModel.localInfo != null) {
            bundle.putSerializable("local", viewModel.localInfo);
        }
        if (!TextUtils.isEmpty(viewModel.addDeviceTempToken)) {
            intent.putExtra("token", viewModel.addDeviceTempToken);
            intent.putExtra("tempToken", viewModel.addDeviceTempToken);
        }
        if (!TextUtils.isEmpty(viewModel.addDeviceRequestId)) {
            intent.putExtra("requestId", viewModel.addDeviceRequestId);
        }
        if (!TextUtils.isEmpty(viewModel.devName)) {
            intent.putExtra("devName", viewModel.devName);
        }
        intent.putExtra("is_from_page", "form_fail_page");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 复制文本到粘贴板
     */
    private void copyTextToClipboard(String text) {
        // Empty text, or any exception while writing the clipboard, ends with the comm_fail
        // message. Success shows the copied message and returns early.
        if (!TextUtils.isEmpty(text)) {
            try {
                ClipboardManager clipboard =
                        (ClipboardManager) getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
                // Only on API level TIRAMISU and above is the primary clip cleared before the new
                // one is set.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    clipboard.clearPrimaryClip();
                }
                ClipData clip = ClipData.newPlainText("Copied Text", text);
                clipboard.setPrimaryClip(clip);
                getHelper().showMessage(R.string.add_uid_number_copied_successfully, 2);
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        getHelper().showMessage(R.string.comm_fail, 3);
    }


    @Override
    public void onPause() {
        // The sound is stopped on pause and played again in onResume, so it plays each time the
        // screen comes back to the foreground.
        SoundPoolUtil.getInstance().stop();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        SoundPoolUtil.getInstance().play(getApplication(), SoundPoolUtil.SOUND_add11_timeout);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Requests the guide URL on every onStart. A change that reaches getRegionDiffData then
        // rebuilds the steps with the current hasVideoUrl.
        viewModel.getVideoUrl();
    }

    /**
     * Builds optional params: help_type when infoData is non-empty, has_guide_url for
     * "guide_click" and has_uid for "contact_support". For example, ("help_click", "reset") sends
     * {help_type: reset} together with the UID, flags and request id.
     */
    private void reportFailAction(String action, String infoData) {
        Map<String, Object> params = new HashMap<>();
        if(!TextUtils.isEmpty(infoData)) {
            params.put("help_type", infoData);
        }
        if("guide_click".equals(action)) {
            params.put("has_guide_url", !TextUtils.isEmpty(viewModel.mVideoUrlOld));
        }
        if("contact_support".equals(action)) {
            params.put("has_uid", !TextUtils.isEmpty(viewModel.selectUidStr));
        }
        ReportAliUtil.getInstance().reportAddFailedAction(viewModel.selectUidStr, viewModel.is4G, viewModel.isBle, viewModel.isRelay, viewModel.isRelayCamera, viewModel.addDeviceRequestId, action, params);
    }

}
