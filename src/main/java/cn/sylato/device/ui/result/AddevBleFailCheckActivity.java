package cn.sylato.device.ui.result;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.os.ConfigurationCompat;
import androidx.lifecycle.ViewModelProviders;

import cn.sylato.bean.DeviceImageBean;
import cn.sylato.bean.DeviceInfo;
import cn.sylato.device.BR;
import cn.sylato.device.R;
import cn.sylato.device.bean.StepItem;
import cn.sylato.device.ble.BleAdvertisingModel;
import cn.sylato.device.ble.BleManager;
import cn.sylato.device.repository.DeviceViewModelFactory;
import cn.sylato.device.ui.apn.AddevCheckApnActivity;
import cn.sylato.device.ui.apn.ApnInfoActivity;
import cn.sylato.device.ui.base.BaseDevActivity;
import cn.sylato.device.ui.config.AddevInfoNameActivity;
import cn.sylato.device.ui.config.AddevResetActivity;
import cn.sylato.device.ui.redcard.AddevRedTeaActivity;
import cn.sylato.device.util.EsimRegionAddInterceptor;
import cn.sylato.device.util.EsimRegionRepairPolicy;
import cn.sylato.device.util.ReportAliUtil;
import cn.sylato.mv.data.busevent.BleDialogEventBus;
import cn.sylato.mv.data.busevent.RedTeaCardPullEvent;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.mvvm.bus.RxSubscriptions;
import cn.sylato.util.ActivityManager;
import cn.sylato.util.SoundPoolUtil;
import cn.sylato.util.StringUtils;
import cn.sylato.util.UbiaUtil;
import cn.sylato.widget.LoadingTextHelper;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.cysatec.Device;
import com.cysatec.manager.DeviceManagerment;
import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.sylato.serverapi.type.UbiaApiType_ESIMBindIssueEvent;
import com.sylato.serverapi.type.UbiaApiType_GetInfoForDeviceAddReplyData;
import com.eldania.uboxpro.databinding.AddevActivityCheckFailInfoBinding;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Registered as an ARouter route, so other screens can open it by this path string as well as by
 * class.
 */
@Route(path = "/device/ble_fail_check")
public class AddevBleFailCheckActivity extends BaseDevActivity<AddevActivityCheckFailInfoBinding, AddevBleFailCheckViewModel> {
    /**
     * Int extra holding a net_status that onCreate adds to regionCheckedStates, so
     * interceptRegionState does not query the region again for that status.
     */
    public static final String EXTRA_REGION_CHECKED_STATE = "scan_region_checked_state";
    /**
     * When true, onCreate leaves regionPending false and interceptRegionState returns false at
     * once, so no region query runs on this screen.
     */
    public static final String EXTRA_SKIP_REGION_QUERY = "skip_scan_region_query";
    /**
     * Request code for the switch-country route; onActivityResult goes on to checkTypeAndGotoInfo
     * only when this code comes back with RESULT_OK.
     */
    private static final int REQUEST_SWITCH_ADD_COUNTRY = 7301;
    /**
     * The identity hash in the tag keeps log lines from two instances of this screen apart.
     */
    private final String TAG = "BleFailCheckAct@" + Integer.toHexString(hashCode());
    private LoadingTextHelper loadingHelper;
    /**
     * Default image sizes in pixels; initView replaces them with getPicWidth() and that value
     * minus dp_60, before any image is drawn.
     */
    private int picWidthHeight = 500;
    private int picSmallWidthHeight = 400;
    /**
     * Handle kept so that removeRxBusBleDialog can remove this subscription from RxSubscriptions
     * in onDestroy.
     */
    private Disposable mSubscripBleFind;
    /**
     * elapsedRealtime of the last BLE event that led to a repaint; 0 until the first one. Events
     * without a state change that arrive within 2000 ms of it are dropped.
     */
    private long reflashStateTime = 0;

    /**
     * Message "what" codes for uiHandler; startTaskTimeout and removeTaskTimeout use them as keys.
     */
    private final int HANDLER_BOOTTING_TIMEOUT = 5;
    private final int HANDLER_SETTING_NET_TIMEOUT = 6;
    /**
     * Delays in milliseconds: 20 000 for the boot wait and 140 000 for the whole network setup.
     */
    private final int TIME_TIMEOUT_BOOTTING = 20 * 1000;//启动时20s超时
    private final int TIME_TIMEOUT_SETTING_NET = 140 * 1000;

    /**
     * Region query helper; it is cancelled in onStop, onDestroy and onBackPressed so that no
     * decision callback arrives while the screen is stopped or leaving.
     */
    private final EsimRegionAddInterceptor regionQuery = new EsimRegionAddInterceptor();
    /**
     * True from the moment a region query is due until its decision arrives; together with
     * regionCountryCode it makes isRegionPage true.
     */
    private boolean regionPending;
    /**
     * Guards queryRegion against starting a second query while one is in flight; cleared by the
     * decision callback and by onStop.
     */
    private boolean regionQueryRunning;
    private String regionCountryIso;
    private String regionCountryName;
    /**
     * -1 means no country result is shown; any value of 0 or more puts the screen in region-page
     * mode.
     */
    private int regionCountryCode = -1;
    /**
     * net_status values for which a region query has already run, so the same status is never
     * intercepted twice; onClickNextBtn clears it when the phone country stops matching.
     */
    private final Set<Integer> regionCheckedStates = new HashSet<>();
    /**
     * esimPullPending is true while viewModel.checkEsimPull is awaited; esimPullChecked becomes
     * true once its callback has run, after which checkEsimPull lets statuses 19, 23 and 24
     * through.
     */
    private boolean esimPullPending;
    private boolean esimPullChecked;
    /**
     * Set when onStop stopped an active BLE scan, so that onStart restarts scanning even on the
     * region page.
     */
    private boolean scanStoppedOnStop;

    @Override
    public int initContentView(Bundle savedInstanceState) {
        // Layout that the base activity inflates into the binding.
        return R.layout.addev_activity_check_fail_info;
    }

    /**
     * 初始化ViewModel的id
     *
     * @return BR的id
     */
    @Override
    public int initVariableId() {
        return BR.AddFailVM;
    }

    /**
     * ViewModelProviders with the app factory returns the same view model instance for this
     * activity across configuration changes.
     */
    @Override
    public AddevBleFailCheckViewModel initViewModel() {
        //使用自定义的ViewModelFactory来创建ViewModel
        return ViewModelProviders.of(this, DeviceViewModelFactory.getInstance(getApplication())).get(AddevBleFailCheckViewModel.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Adds this screen to the app's activity stack before the base class creates it.
        ActivityManager.getAppManager().addActivity(this);
        super.onCreate(savedInstanceState);
        // initExtralData must come first: the regionPending expression below reads viewModel.isBle
        // and viewModel.currDevice, which it fills.
        initExtralData();
        // These three extras are the same keys that queryRegion writes back to the intent when it
        // shows a country result.
        regionCountryIso = getIntent().getStringExtra("CRY_CODE_STR");
        regionCountryCode = getIntent().getIntExtra("CRY_CODE_INT", -1);
        regionCountryName = getIntent().getStringExtra("add_esim_country_name");
        boolean supportedPhoneCountry = EsimRegionAddInterceptor.isSupportedPhoneCountry(this);
        // Because && binds tighter than ||, the result is dropped when the phone country is
        // unsupported, or when a code of 0 or more is present but its ISO no longer matches the
        // phone country; regionCountryCode then goes back to -1, so the screen does not open as a
        // region page.
        if (!supportedPhoneCountry
                || regionCountryCode >= 0 && !EsimRegionAddInterceptor.matchesPhoneCountry(this, regionCountryIso)) {
            regionCountryIso = null;
            regionCountryCode = -1;
            regionCountryName = null;
        }
        // The extra is only read when present, so the -1 default never enters the set.
        if (getIntent().hasExtra(EXTRA_REGION_CHECKED_STATE)) {
            regionCheckedStates.add(getIntent().getIntExtra(EXTRA_REGION_CHECKED_STATE, -1));
        }
        // A region query is due only when all five conditions hold; the skip extra wins over the
        // query extra.
        regionPending = !getIntent().getBooleanExtra(EXTRA_SKIP_REGION_QUERY, false)
                && getIntent().getBooleanExtra("add_query_esim_region", false)
                && supportedPhoneCountry
                && viewModel.isBle
                && EsimRegionAddInterceptor.isEligible(viewModel.currDevice);
        // Tells the view model to hold back its own diagnosis while a query is due or a country
        // result is shown.
        viewModel.regionDiagnosisPaused = isRegionPage();
        LogUtils.iTag(TAG, "[EsimRegionAdd] middle init, uid=" + viewModel.selectUidStr
                + ",from=" + viewModel.fromPage + ",state=" + viewModel.deviceState
                + ",queryExtra=" + getIntent().getBooleanExtra("add_query_esim_region", false)
                + ",pending=" + regionPending + ",country=" + regionCountryIso + ",lbsCode=" + regionCountryCode);
        // initView comes last because it branches on regionCountryCode and regionPending, which
        // are set above.
        initView();
    }

    public void initExtralData() {
        // Local alias of the field; every assignment below still lands on the shared view model.
        AddevBleFailCheckViewModel viewModel = this.viewModel;
        Intent intent = getIntent();
        // Missing extras default to false, 0 or null; deviceState 0 in the non-4G branch of
        // reflashPageStateToUi draws the connected page.
        viewModel.is4G = intent.getBooleanExtra("is4G", false);
        viewModel.deviceState = getIntent().getIntExtra("device_state", 0);
        viewModel.selectUidStr = getIntent().getStringExtra("uid");
        viewModel.isBle = getIntent().getBooleanExtra("isBle", false);

        viewModel.ssid = getIntent().getStringExtra("ssidStr");
        viewModel.wifiKey = getIntent().getStringExtra("key");
        viewModel.requestId = getIntent().getStringExtra("requestId");
        viewModel.titleName = getIntent().getStringExtra("title");
        viewModel.isRelayWifi = getIntent().getBooleanExtra("isRelay", false);
        viewModel.isLineConnectNoWifi = getIntent().getBooleanExtra("isLineConnect", false);
        viewModel.isRelayCamera = getIntent().getBooleanExtra("isRelayCamera", false);
        // The version string is the app name, the local version name with no separator, then
        // "/Android-" and the OS release.
        viewModel.appverString = getString(R.string.app_name) + UbiaUtil.getLocalVersionName(this) + "/Android-" + android.os.Build.VERSION.RELEASE;
        viewModel.isEsimCard = getIntent().getBooleanExtra("isEsimCard", false);
        viewModel.indexOfSim = getIntent().getIntExtra("indexOfCard", 0);
        viewModel.fromPage = getIntent().getStringExtra("is_from_page");
        viewModel.isLowPower = getIntent().getBooleanExtra("is_low_power", false);
        // Called after every field above is set, so it sees the values from this intent.
        viewModel.initExtraData();//初始化一些数据
        // The add context is reported only for isNoAdd BLE flows; fomeString stays empty when
        // fromPage matches neither page name.
        if(getIntent().getBooleanExtra("isNoAdd", false)){
            if (viewModel.isBle) {//蓝牙配网
                String fomeString = "";
                if("form_discovery_page".equals(viewModel.fromPage)) {//蓝牙发现设备页面
                    fomeString = "ble_search_list";
                }else if("form_main_page".equals(viewModel.fromPage)) {
                    fomeString = "home";
                }
                // Wi-Fi relay and 4G relay are reported as one relay flag.
                ReportAliUtil.getInstance().updateAddContext("ble",fomeString,viewModel.selectUidStr,
                        viewModel.is4G,true,viewModel.isRelayWifi ||viewModel.isRelay4G
                        ,viewModel.isRelayCamera, viewModel.currDevice);
            }
        }
        LogUtils.dTag(TAG, "initExtralData deviceState=" + viewModel.deviceState + ",uid=" + viewModel.selectUidStr + ",isBle=" + viewModel.isBle + ",isEsimCard=" + viewModel.isEsimCard + ",is4G=" + viewModel.is4G+"，isLowPower="+viewModel.isLowPower);
    }

    @Override
    public void initViewObservable() {
        // hasVideoUrl just mirrors whether the latest URL string is non-empty.
        viewModel.showHasVideoUrlData.observe(this, s -> {
            if (!TextUtils.isEmpty(s)) {
                viewModel.hasVideoUrl = true;
            } else {
                viewModel.hasVideoUrl = false;
            }

        });
        // Redraws whatever status was drawn last (currShowDevState); ignored while the activity is
        // not running.
        viewModel.reflashImageData.observe(this, s -> {
            if(!isActivityRunning){
                return;
            }
            if(s){
                int devlist = viewModel.currShowDevState;
                reflashPageStateToUi(devlist);
            }
        });
        // The bind-issue query found an unlimited-mode card: state 3 draws the status-10 page with
        // only the contact step, and isOnFinishSettingNet 3 then freezes the page against later
        // BLE events.
        viewModel.mInfoForBindIssueData.observe(this, data -> {
            if (data != null) {
                if (data.is_unlimitmode_card != null && data.is_unlimitmode_card) {//不限流量卡
                    viewModel.noPlanResutState_user = 3;
                    reflashPageStateToUi(10);
                    viewModel.isOnFinishSettingNet = 3;
                }
            }
        });
        // No 4G card service, so state 0 draws the default status-10 page with its three steps.
        viewModel.get4GCardServicesData.observe(this, s -> {
            if (!s) {
                viewModel.noPlanResutState_user = 0;
                reflashPageStateToUi(10);
            }
        });
        // false draws the same default page; true takes the small-recharge path, which sets state
        // 2.
        viewModel.getSmallRechargeData.observe(this, s -> {
            if (!s) {
                viewModel.noPlanResutState_user = 0;
                reflashPageStateToUi(10);
            } else {
                check4GCardSmallRechargeOk();
            }
        });

        // Plan packages present means a plan exists but is spent: state 1 draws the expired tip
        // with a recharge button (button state 1) and ends the flow; no packages gives the default
        // page.
        viewModel.checkDevicePlanICCIDData.observe(this, s -> {
            if(!isActivityRunning){
                return;
            }
            if(s != null && s.packages != null && !s.packages.isEmpty()){
                viewModel.noPlanResutState_user = 1;
                reflashPageStateToUi(10);
                viewModel.isOnFinishSettingNet = 3;
            }else {
                viewModel.noPlanResutState_user = 0;
                reflashPageStateToUi(10);
            }

        });
        // The server device info feeds checkGetServerDeviceInfoResult, which decides the eSIM
        // result; skipped while the activity is not running.
        viewModel.mInfoForAddData.observe(this, s -> {
            if(!isActivityRunning){
                return;
            }
            checkGetServerDeviceInfoResult(s);
        });
        viewModel.getESimInfoFinishData.observe(this, s -> {
            checkESimInfoState(s);
        });
        // The BLE subscription is added after the LiveData observers it may trigger.
        addRxBusBleSubscribe();
    }

    /**
     * Draws the page for one status and returns true when it drew a handled state or when a region
     * or eSIM-pull check took over; it returns false for the 4G online states and for any status
     * with no branch, in which case only the common reset has been applied.
     */
    private boolean reflashPageStateToUi(int curent_dev_status) {
        // The region page owns the screen, so no status is drawn over it.
        if (isRegionPage()) return true;
        // Statuses 19, 23 and 24 first go through the one-time eSIM pull check, which draws the
        // status-21 spinner and returns true while it waits.
        if (checkEsimPull(curent_dev_status)) return true;
        // No region interception while a pull result is awaited, nor for status 19 with eSIM state
        // 9 (a pull event was found), so that page can still offer its update button.
        if (!esimPullPending && !(curent_dev_status == 19
                && viewModel.noPlanResutState_esim == 9) && interceptRegionState(viewModel.currDevice)) {
            return true;
        }
        // Remembered so reflashImageData can redraw the same status later.
        viewModel.currShowDevState = curent_dev_status;
        binding.tvBlueTitleDetail.setVisibility(View.VISIBLE);
        if (viewModel.isLowPower) {
            binding.tvTopTipBattry.setVisibility(View.VISIBLE);
        } else {
            binding.tvTopTipBattry.setVisibility(View.GONE);
        }
        // Common reset before each status fills the page: dots, button, customer row, tips and the
        // step list all start hidden or empty, so steps from an earlier status never pile up.
        binding.tvBlueTitleDetailDot.setVisibility(View.GONE);//隐藏点点
        binding.btnRetry.setVisibility(View.GONE);
        binding.customerLl.setVisibility(View.GONE);
        viewModel.stepItems.clear();
        binding.stepsContainer.removeAllViews();
        binding.tvContentTipS1.setVisibility(View.GONE);
        LogUtils.dTag(TAG, "reflash PageStateToNew  dev status=" + curent_dev_status + ",is4G=" + viewModel.is4G + ",Uid=" + viewModel.selectUidStr);
        // A UID that passes StringUtils.isNumber wins over every status, in both branches: the
        // page always shows the reset step, the contact step and a back button.
        if (viewModel.selectUidStr != null && StringUtils.isNumber(viewModel.selectUidStr)) {
            binding.tvBlueTitleDetail.setText(getString(R.string.add_ble_4g_uid_fff));
            loadingHelper.stop();//结束加载点的动画
            binding.tvContentTipBig.setVisibility(View.VISIBLE);
            binding.tvContentTipBig.setText(getString(R.string.add_you_can_try_the_following_approaches));
            binding.tvContentTipS1.setVisibility(View.GONE);
            viewModel.stepItems.add(new StepItem(getString(R.string.add_reinstall_the_device_after_resetting_it), getString(R.string.add_press_hold_reset_until_sys), "-1", false));
            viewModel.stepItems.add(new StepItem(getString(R.string.comm_my_contact_us), null, "contact", true));
            // Step numbering starts at 1.
            addStepsToLayout(viewModel.stepItems, 1);
            reflashImageResetShapeId();
            // Button state 4 makes onClickNextBtn go back.
            setNextButtonState(true, true, getString(R.string.player_back), 4);
            return true;
        }
        if (viewModel.is4G) {
            // The loading dots keep running only for progress statuses 15, 21, 9, 8, 11, 20 and
            // 22; every other 4G status stops them here.
            if (curent_dev_status != 15
                    && curent_dev_status != 21
                    && curent_dev_status != 9
                    && curent_dev_status != 8
                    && curent_dev_status != 11
                    && curent_dev_status != 20
                    && curent_dev_status != 22) {
                loadingHelper.stop();//结束加载点的动画
            }
            // Online statuses 3, 12, 2 and 4 enable Next with button state 0, which goes to
            // checkTypeAndGotoInfo; this branch returns false.
            if (curent_dev_status == 3 || curent_dev_status == 12 || curent_dev_status == 2 || curent_dev_status == 4) {//已经联到服务器 设备在线
                binding.tvBlueTitleDetail.setText(getString(R.string.add_device_successfully_connected));
                binding.tvBlueTitleDetailDot.setVisibility(View.GONE);//隐藏点点
                binding.customerLl.setVisibility(View.GONE);
                binding.tvContentTipBig.setVisibility(View.GONE);
                binding.tvContentTipS1.setVisibility(View.GONE);
                setNextButtonState(true, true, getString(R.string.add_next), 0);
                return false;
            }else if (curent_dev_status == 15) {
                loadingHelper.resetLoadingText(binding.tvBlueTitleDetail, getString(R.string.account_device_is_starting_up));
                binding.tvContentTipBig.setVisibility(View.GONE);
                binding.tvContentTipS1.setVisibility(View.GONE);
                setNextButtonState(true, false, getString(R.string.add_next), 0);
                reflashImagePic(0, picWidthHeight);
                return true;
            } else if (curent_dev_status == 21 || curent_dev_status == 11 || curent_dev_status == 22) {
                loadingHelper.resetLoadingText(binding.tvBlueTitleDetail, getString(R.string.add_device_is_connecting_to_the_network));
                binding.tvContentTipBig.setVisibility(View.GONE);
                binding.tvContentTipS1.setVisibility(View.GONE);
                setNextButtonState(true, false, getString(R.string.add_next), 0);
                reflashImagePic(0, picWidthHeight);
                return true;//正在查询流量卡，不提示错误信息
            } else if (curent_dev_status == 27) {
                binding.tvBlueTitleDetail.setVisibility(View.VISIBLE);
                binding.tvBlueTitleDetail.setText(getString(R.string.add_sim_card_activation_failed));

                binding.tvContentTipBig.setVisibility(View.VISIBLE);
                binding.tvContentTipBig.setText(getString(R.string.add_you_can_try_the_following_approaches));
                binding.tvContentTipS1.setVisibility(View.GONE);
                viewModel.stepItems.add(new StepItem(getString(R.string.add_please_contact_your_sim_card_provider_to_purchase_data), null, "-1", false));
                viewModel.stepItems.add(new StepItem(getString(R.string.add_please_check_whether_the_devices_blue_indicator), null, "-1", false));
                viewModel.stepItems.add(new StepItem(getString(R.string.comm_my_contact_us), null, "contact", true));
                addStepsToLayout(viewModel.stepItems, 1);
                setNextButtonState(true, true, getString(R.string.player_back), 4);
                return true;
            } else if (curent_dev_status == 16) {
                binding.tvBlueTitleDetail.setText(getString(R.string.add_the_device_does_not_have_a_uid));

                binding.tvContentTipBig.setVisibility(View.VISIBLE);
                binding.tvContentTipBig.setText(getString(R.string.add_you_can_try_the_following_approaches));
                reflashImagePic(0, picWidthHeight);
                viewModel.stepItems.add(new StepItem(getString(R.string.comm_my_contact_us), null, "contact", true));
                addStepsToLayout(viewModel.stepItems, 1);
                setNextButtonState(true, true, getString(R.string.player_back), 4);
                return true;
            }else if (curent_dev_status == 17) {
                binding.tvBlueTitleDetail.setText(getString(R.string.add_ble_4g_uid_fff));

                binding.tvContentTipBig.setVisibility(View.VISIBLE);
                binding.tvContentTipBig.setText(getString(R.string.add_you_can_try_the_following_approaches));

                binding.tvContentTipS1.setVisibility(View.GONE);
                viewModel.stepItems.add(new StepItem(getString(R.string.comm_my_contact_us), null, "contact", true));
                addStepsToLayout(viewModel.stepItems, 1);
                reflashImagePic(0, picWidthHeight);
                setNextButtonState(true, true, getString(R.string.player_back), 4);
                return true;
            } else if (curent_dev_status == 26) {
                binding.tvBlueTitleDetail.setText(getString(R.string.add_the_device_uid_length_is_incorrect));

                binding.tvContentTipBig.setText(getString(R.string.add_you_can_try_the_following_approaches));
                binding.tvContentTipBig.setVisibility(View.VISIBLE);
                binding.tvContentTipS1.setVisibility(View.GONE);
                viewModel.stepItems.add(new StepItem(getString(R.string.comm_my_contact_us), null, "contact", true));
                addStepsToLayout(viewModel.stepItems, 1);
                reflashImagePic(0, picWidthHeight);
                setNextButtonState(true, true, getString(R.string.player_back), 4);
                return true;
            } else if (curent_dev_status == 13) {
                binding.tvBlueTitleDetail.setVisibility(View.VISIBLE);
                binding.tvBlueTitleDetail.setText(getString(R.string.add_no_sim_card_detected));

                binding.tvContentTipBig.setVisibility(View.VISIBLE);
                binding.tvContentTipBig.setText(getString(R.string.add_the_devices_sim_card_is_loose_or_missing) + " " + getString(R.string.add_you_can_try_the_following_approaches));
                viewModel.stepItems.add(new StepItem(getString(R.string.add_check_the_sim_card), getString(R.string.add_check_the_devices_sim_card_slot_to_ensure), "-1", false));
                viewModel.stepItems.add(new StepItem(getString(R.string.add_please_check_whether_the_devices_blue_indicator), null, "-1", false));
                viewModel.stepItems.add(new StepItem(getString(R.string.comm_my_contact_us), null, "contact", true));
                addStepsToLayout(viewModel.stepItems, 1);
                setNextButtonState(true, true, getString(R.string.player_back), 4);
                return true;
            } else if (curent_dev_status == 9) {
                loadingHelper.resetLoadingText(binding.tvBlueTitleDetail, getString(R.string.add_device_is_connecting_to_the_network));
                binding.tvContentTipBig.setVisibility(View.VISIBLE);
                binding.tvContentTipBig.setText(getString(R.string.add_the_4g_signal_is_weak_at_this_location) + getString(R.string.add_you_can_try_the_following_approaches));
                binding.tvContentTipS1.setVisibility(View.VISIBLE);
                binding.tvContentTipS1.setText(getString(R.string.add_install_the_device_in_an_open_area_near_a_window));
                setNextButtonState(true, false, getString(R.string.add_next), 0);//错误后 尝试重连
                return true;
            } else if (curent_dev_status == 10) {
                binding.tvBlueTitleDetail.setVisibility(View.VISIBLE);
                binding.tvBlueTitleDetail.setText(getString(R.string.add_sim_card_activation_failed));
                binding.customerLl.setVisibility(View.GONE);
                LogUtils.dTag(TAG, "reflash PageStateToNew  dev status=" + curent_dev_status + ",noPlanResutState=" + viewModel.noPlanResutState_user);
                // State 1 is the only one that enables recharge: button state 1 opens
                // gotoDevicePay.
                if (viewModel.noPlanResutState_user == 1) {
                    binding.tvContentTipBig.setVisibility(View.GONE);
                    binding.tvContentTipS1.setVisibility(View.VISIBLE);
                    binding.tvContentTipS1.setText(getString(R.string.pay_flow_has_expired));
                    setNextButtonState(true, true, getString(R.string.comm_setting_4g_recharge), 1);
                } else if (viewModel.noPlanResutState_user == 2) {
                    binding.tvContentTipBig.setVisibility(View.GONE);
                    binding.tvContentTipS1.setVisibility(View.VISIBLE);
                    binding.tvContentTipS1.setText(getString(R.string.comm_add_4g_try_recharge_tip));
                    setNextButtonState(true, true, getString(R.string.player_back), 4);
                } else if (viewModel.noPlanResutState_user == 3) {
                    binding.tvContentTipBig.setText(getString(R.string.add_you_can_try_the_following_approaches));

                    binding.tvContentTipBig.setVisibility(View.VISIBLE);
                    binding.tvContentTipS1.setVisibility(View.GONE);
                    viewModel.stepItems.add(new StepItem(getString(R.string.comm_my_contact_us), null, "contact", true));
                    addStepsToLayout(viewModel.stepItems, 1);

                    setNextButtonState(true, true, getString(R.string.player_back), 4);
                } else {
                    binding.tvContentTipBig.setVisibility(View.VISIBLE);
                    binding.tvContentTipBig.setText(getString(R.string.add_you_can_try_the_following_approaches));
                    binding.tvContentTipS1.setVisibility(View.GONE);
                    viewModel.stepItems.add(new StepItem(getString(R.string.add_please_contact_your_sim_card_provider_to_purchase_data), null, "-1", false));
                    viewModel.stepItems.add(new StepItem(getString(R.string.add_please_check_whether_the_devices_blue_indicator), null, "-1", false));
                    viewModel.stepItems.add(new StepItem(getString(R.string.comm_my_contact_us), null, "contact", true));
                    addStepsToLayout(viewModel.stepItems, 1);

                    setNextButtonState(true, true, getString(R.string.player_back), 4);
                }
                return true;
            } else if (curent_dev_status == 19) {
                binding.tvBlueTitleDetail.setVisibility(View.VISIBLE);
                binding.tvBlueTitleDetail.setText(getString(R.string.add_esim_activation_timeout));
                binding.customerLl.setVisibility(View.GONE);
                LogUtils.dTag(TAG, "reflash PageStateToNew  esim无流量 status=" + curent_dev_status + ",noPlanResutState_esim=" + viewModel.noPlanResutState_esim+"是否有卡槽:"+viewModel.canInsertCard);
                // State 9 means a pull event was stored; the update button (state 5) opens the
                // red-card page with DeviceManagerment.pullNoAddEvent.
                if (viewModel.noPlanResutState_esim == 9) {//通道完结
                    binding.tvBlueTitleDetail.setText(getString(R.string.add_failed_to_activate_the_esim_card));
                    binding.tvContentTipBig.setVisibility(View.VISIBLE);
                    binding.tvContentTipBig.setText(getString(R.string.main_the_esim_service_number_has_expired3));
                    setNextButtonState(true, true, getString(R.string.main_update), 5);
                    return true;
                } else if(viewModel.noPlanResutState_esim == 5){
                    // Redraws with the user SIM's error code from BleManager.currDevice; a code of
                    // 19 is not redrawn, which would only re-enter this branch, and falls through
                    // to the generic page below.
                    if(BleManager.currDevice!=null) {
                        int user_error_code = BleManager.currDevice.deviceInfo.user_error_code;
                        if (user_error_code != 19) {
                            reflashPageStateToUi(user_error_code);
                            return true;
                        }
                    }
                } else if(viewModel.noPlanResutState_esim == 8){//不走蓝牙 提示用户插卡
                    binding.tvBlueTitleDetail.setText(getString(R.string.add_esim_activation_timeout));
                    binding.tvContentTipBig.setText(getString(R.string.add_you_can_try_the_following_approaches));

                    binding.tvContentTipBig.setVisibility(View.VISIBLE);
                    viewModel.stepItems.add(new StepItem(getString(R.string.comm_my_contact_us), null, "contact", true));
                    addStepsToLayout(viewModel.stepItems, 1);

                    setNextButtonState(true, true, getString(R.string.player_back), 4);
                    return true;
                }else if(viewModel.noPlanResutState_esim == 6){//查询esim服务器流量None

                } else if(viewModel.noPlanResutState_esim == 7){//isWaiteForEsimCardIndex ==false

                }

                // States 6 and 7, and a state 5 that did not redirect, all end on this generic
                // four-step eSIM timeout page.
                binding.tvBlueTitleDetail.setVisibility(View.VISIBLE);
                binding.tvBlueTitleDetail.setText(getString(R.string.add_esim_activation_timeout));

                binding.tvContentTipBig.setVisibility(View.VISIBLE);
                binding.tvContentTipBig.setText(getString(R.string.add_you_can_try_the_following_approaches));

                viewModel.stepItems.add(new StepItem(getString(R.string.add_check_to_see_if_your_device_has), null, "-1", false));
                viewModel.stepItems.add(new StepItem(getString(R.string.add_check_the_sim_card), getString(R.string.add_check_the_devices_sim_card_slot_to_ensure), "-1", false));
                viewModel.stepItems.add(new StepItem(getString(R.string.add_please_check_whether_the_devices_blue_indicator), null, "-1", false));
                viewModel.stepItems.add(new StepItem(getString(R.string.comm_my_contact_us), null, "contact", true));
                addStepsToLayout(viewModel.stepItems, 1);

                setNextButtonState(true, true, getString(R.string.player_back), 4);
                return true;
            } else if (curent_dev_status == 14) {
                binding.customerLl.setVisibility(View.GONE);
                binding.tvBlueTitleDetail.setText(getString(R.string.add_failed_to_start_the_device));

                binding.tvContentTipBig.setVisibility(View.VISIBLE);
                binding.tvContentTipBig.setText(getString(R.string.add_you_can_try_the_following_approaches));

                binding.tvContentTipS1.setVisibility(View.GONE);
                viewModel.stepItems.add(new StepItem(getString(R.string.add_reinstall_the_device_after_resetting_it), getString(R.string.add_press_hold_reset_until_sys), "-1", false));
                viewModel.stepItems.add(new StepItem(getString(R.string.comm_my_contact_us), null, "contact", true));
                addStepsToLayout(viewModel.stepItems, 1);
                reflashImageResetShapeId();
                setNextButtonState(true, true, getString(R.string.player_back), 4);
                return true;
            } else if (curent_dev_status == 28) {
                binding.tvBlueTitleDetail.setVisibility(View.VISIBLE);
                binding.tvContentTipS1.setVisibility(View.GONE);
                LogUtils.dTag(TAG, "status= 28, BLE_4G_NO_ESIM_CARD, 是否有卡槽:"+viewModel.canInsertCard);
                if(viewModel.canInsertCard) {
                    binding.tvBlueTitleDetail.setText(getString(R.string.add_no_esim_card_detected));

                    binding.tvContentTipBig.setVisibility(View.VISIBLE);
                    binding.tvContentTipBig.setText(getString(R.string.add_you_can_try_the_following_approaches));

                    viewModel.stepItems.add(new StepItem(getString(R.string.add_check_to_see_if_your_device_has), null, "-1", false));
                    viewModel.stepItems.add(new StepItem(getString(R.string.add_check_the_sim_card), getString(R.string.add_check_the_devices_sim_card_slot_to_ensure), "-1", false));
                    viewModel.stepItems.add(new StepItem(getString(R.string.add_please_check_whether_the_devices_blue_indicator), null, "-1", false));
                    viewModel.stepItems.add(new StepItem(getString(R.string.comm_my_contact_us), null, "contact", true));
                    addStepsToLayout(viewModel.stepItems, 1);
                }else{
                    binding.tvBlueTitleDetail.setText(getString(R.string.add_no_esim_card_detected));

                    binding.tvContentTipBig.setVisibility(View.VISIBLE);
                    binding.tvContentTipBig.setText(getString(R.string.add_you_can_try_the_following_approaches));

                    viewModel.stepItems.add(new StepItem(getString(R.string.add_reinstall_the_device_after_resetting_it), getString(R.string.add_press_hold_reset_until_sys), "-1", false));
                    viewModel.stepItems.add(new StepItem(getString(R.string.comm_my_contact_us), null, "contact", true));
                    addStepsToLayout(viewModel.stepItems, 1);
                    reflashImageResetShapeId();
                }
                setNextButtonState(true, true, getString(R.string.player_back), 4);
                return true;
            } else if (curent_dev_status == 23) {
                LogUtils.dTag(TAG, "status= 23, BLE_ESIM_NET_ERR, 是否有卡槽:"+viewModel.canInsertCard);
                binding.tvBlueTitleDetail.setVisibility(View.VISIBLE);

                binding.tvBlueTitleDetail.setText(getString(R.string.add_esim_activation_timeout));

                binding.tvContentTipBig.setVisibility(View.VISIBLE);
                binding.tvContentTipBig.setText(getString(R.string.add_you_can_try_the_following_approaches));
                binding.tvContentTipS1.setVisibility(View.GONE);
                viewModel.stepItems.add(new StepItem(getString(R.string.comm_my_contact_us), null, "contact", true));
                addStepsToLayout(viewModel.stepItems, 1);
                setNextButtonState(true, true, getString(R.string.player_back), 4);
                return true;
            } else if (curent_dev_status == 24) {
                binding.tvBlueTitleDetail.setVisibility(View.VISIBLE);
                binding.tvBlueTitleDetail.setText(getString(R.string.add_device_failed_to_connect_to_the_network));

                binding.tvContentTipBig.setVisibility(View.VISIBLE);
                binding.tvContentTipBig.setText(getString(R.string.add_you_can_try_the_following_approaches));

                binding.tvContentTipS1.setVisibility(View.GONE);
                viewModel.stepItems.add(new StepItem(getString(R.string.add_check_to_see_if_your_device_has), null, "-1", false));
                viewModel.stepItems.add(new StepItem(getString(R.string.add_check_the_sim_card), getString(R.string.add_check_the_devices_sim_card_slot_to_ensure), "-1", false));
                viewModel.stepItems.add(new StepItem(getString(R.string.add_please_check_whether_the_devices_blue_indicator), null, "-1", false));
                viewModel.stepItems.add(new StepItem(getString(R.string.add_please_contact_your_sim_card_provider_to_purchase_data), null, "-1", false));
                viewModel.stepItems.add(new StepItem(getString(R.string.comm_my_contact_us), null, "contact", true));
                addStepsToLayout(viewModel.stepItems, 1);
                setNextButtonState(true, true, getString(R.string.player_back), 4);
                return true;
            } else if (curent_dev_status == 20) {
                loadingHelper.resetLoadingText(binding.tvBlueTitleDetail, getString(R.string.add_device_is_connecting_to_the_network));
                binding.tvContentTipBig.setVisibility(View.VISIBLE);
                binding.tvContentTipBig.setTypeface(Typeface.DEFAULT, Typeface.NORMAL); // 恢复正常字体
                binding.tvContentTipBig.getPaint().setFakeBoldText(false); // 再次确保不是粗体

                binding.tvContentTipBig.setText(getString(R.string.add_the_sim_card_failed_to_activate));
                binding.tvContentTipS1.setVisibility(View.GONE);
                setNextButtonState(true, false, getString(R.string.add_next), 0);//错误后 尝试重连
                return true;
            } else if (curent_dev_status == 25) {
                binding.tvBlueTitleDetail.setText(getString(R.string.add_device_failed_to_connect_to_the_network));

                binding.tvContentTipBig.setVisibility(View.VISIBLE);
                binding.tvContentTipBig.setText(getString(R.string.add_you_can_try_the_following_approaches));
                viewModel.stepItems.add(new StepItem(getString(R.string.comm_my_contact_us), null, "contact", true));
                addStepsToLayout(viewModel.stepItems, 1);
                setNextButtonState(true, true, getString(R.string.player_back), 4);
                return true;
            } else if (curent_dev_status == 1) {
                binding.tvBlueTitleDetail.setText(getString(R.string.add_device_error));

                binding.tvContentTipBig.setVisibility(View.VISIBLE);
                binding.tvContentTipBig.setText(getString(R.string.add_you_can_try_the_following_approaches));

                viewModel.stepItems.add(new StepItem(getString(R.string.add_reinstall_the_device_after_resetting_it), getString(R.string.add_press_hold_reset_until_sys), "-1", false));
                viewModel.stepItems.add(new StepItem(getString(R.string.comm_my_contact_us), null, "contact", true));
                addStepsToLayout(viewModel.stepItems, 1);
                setNextButtonState(true, true, getString(R.string.player_back), 4);
                reflashImageResetShapeId();
                return true;
            } else if (curent_dev_status == 8) {
                loadingHelper.resetLoadingText(binding.tvBlueTitleDetail, getString(R.string.add_device_is_connecting_to_the_network));
                binding.customerLl.setVisibility(View.GONE);
                binding.tvContentTipBig.setVisibility(View.GONE);
                binding.tvContentTipS1.setVisibility(View.GONE);
                setNextButtonState(true, false, getString(R.string.add_next), 3);
                return true;
            } else if (curent_dev_status == 7) {
                binding.tvBlueTitleDetail.setText(getString(R.string.add_sim_card_activation_failed));
                binding.customerLl.setVisibility(View.GONE);
                binding.tvContentTipBig.setVisibility(View.GONE);
                binding.tvContentTipS1.setVisibility(View.VISIBLE);
                binding.tvContentTipS1.setText(getString(R.string.add_an_issue_has_been_detected_with_the_sim_cards_network_connection));
                binding.tvContentTipS1.setTextColor(getColor(R.color.black_99_or_white_cc));
                setNextButtonState(true, true, getString(R.string.add_next), 3);
                return true;
            }
        } else {
            // Non-4G branch: status 0 is online; unlike the 4G online branch it returns true.
            if (curent_dev_status == 0) {//已经联到服务器 设备在线
                binding.tvBlueTitleDetail.setText(getString(R.string.add_device_successfully_connected));
                loadingHelper.stop();//结束加载点的动画
                binding.customerLl.setVisibility(View.GONE);
                binding.tvContentTipBig.setVisibility(View.GONE);
                binding.tvContentTipS1.setVisibility(View.GONE);
                setNextButtonState(true, true, getString(R.string.add_next), 0);
                return true;
            } else if (curent_dev_status == 1) {
                binding.tvBlueTitleDetail.setText(getString(R.string.add_the_device_does_not_have_a_uid));
                loadingHelper.stop();//结束加载点的动画
                binding.tvContentTipBig.setVisibility(View.VISIBLE);
                binding.tvContentTipBig.setText(getString(R.string.add_you_can_try_the_following_approaches));
                binding.tvContentTipS1.setVisibility(View.GONE);
                reflashImagePic(0, picWidthHeight);
                viewModel.stepItems.add(new StepItem(getString(R.string.comm_my_contact_us), null, "contact", true));
                addStepsToLayout(viewModel.stepItems, 1);

                setNextButtonState(true, true, getString(R.string.player_back), 4);
                return true;
            } else if (curent_dev_status == 2) {
                binding.tvBlueTitleDetail.setText(getString(R.string.add_ble_4g_uid_fff));
                loadingHelper.stop();//结束加载点的动画
                binding.tvContentTipBig.setVisibility(View.VISIBLE);
                binding.tvContentTipBig.setText(getString(R.string.add_you_can_try_the_following_approaches));
                binding.tvContentTipS1.setVisibility(View.GONE);
                viewModel.stepItems.add(new StepItem(getString(R.string.comm_my_contact_us), null, "contact", true));
                addStepsToLayout(viewModel.stepItems, 1);

                reflashImagePic(0, picWidthHeight);
                setNextButtonState(true, true, getString(R.string.player_back), 4);
                return true;
            } else if (curent_dev_status == 3) {
                loadingHelper.stop();//结束加载点的动画
                binding.tvBlueTitleDetail.setText(getString(R.string.add_the_device_uid_length_is_incorrect));

                binding.tvContentTipBig.setText(getString(R.string.add_you_can_try_the_following_approaches));
                binding.tvContentTipBig.setVisibility(View.VISIBLE);
                binding.tvContentTipS1.setVisibility(View.GONE);
                viewModel.stepItems.add(new StepItem(getString(R.string.comm_my_contact_us), null, "contact", true));
                addStepsToLayout(viewModel.stepItems, 1);
                reflashImagePic(0, picWidthHeight);
                setNextButtonState(true, true, getString(R.string.player_back), 4);
                return true;
            } else if (curent_dev_status == 27) {
                binding.tvContentTipBig.setVisibility(View.VISIBLE);
                binding.tvContentTipBig.setText(getString(R.string.add_you_can_try_the_following_approaches));
                binding.tvContentTipS1.setVisibility(View.GONE);
                viewModel.stepItems.add(new StepItem(getString(R.string.add_please_contact_your_sim_card_provider_to_purchase_data), null, "-1", false));
                viewModel.stepItems.add(new StepItem(getString(R.string.add_please_check_whether_the_devices_blue_indicator), null, "-1", false));
                viewModel.stepItems.add(new StepItem(getString(R.string.comm_my_contact_us), null, "contact", true));
                addStepsToLayout(viewModel.stepItems, 1);
                setNextButtonState(true, true, getString(R.string.player_back), 4);
                return true;
            }
        }
        // Reached by any status without a branch; only the common reset above has been applied.
        return false;
    }

    /**
     * Takes a device's net_status, records it as deviceState, and decides whether to finish, start
     * a one-time plan or eSIM check, or redraw. Returns true when the page is handled or frozen
     * and false after the generic redraw or for a null device or device info.
     */
    private boolean reflashPageStateDoing(Device currDevice) {
        if (isRegionPage()) return true;
        if (currDevice != null) {
            DeviceInfo deviceInfo = currDevice.deviceInfo;
            if (deviceInfo != null) {
                int curent_dev_status = deviceInfo.net_status;
                // Stored before any check so that the timeouts and checkESimInfoState read the
                // latest status.
                viewModel.deviceState = curent_dev_status;
                String uid = currDevice.getUid();
                // The pull check may swallow 19, 23 and 24 while it runs.
                if (checkEsimPull(curent_dev_status)) return true;
                // Once a pull event has been found and shown (eSIM state 9), later events leave
                // that page alone.
                if (esimPullChecked && DeviceManagerment.pullNoAddEvent != null
                        && viewModel.noPlanResutState_esim == 9) return true;
                if (interceptRegionState(currDevice)) return true;
                // Online is tested before the finished flag, so a device that comes online after a
                // timeout still shows success.
                if (curent_dev_status == 3
                        || curent_dev_status == 12
                        || curent_dev_status == 2
                        || curent_dev_status == 4) {
                    reflashPageStateToUi(curent_dev_status);
                    // Tasks are stopped once; a repeat online event with the flag already at 2
                    // only redraws.
                    if (viewModel.isOnFinishSettingNet != 2) {
                        stopAllTaskAndResult();
                    }
                    removeTaskTimeout(HANDLER_SETTING_NET_TIMEOUT);
                    viewModel.isOnFinishSettingNet = 2;// 本次链接结束
                    LogUtils.dTag(TAG, "reflash PageStateDoing 联网成功 FINISH_ENDING_OK,return!!! ");
                    return true;
                } else if (viewModel.isOnFinishSettingNet > 0) {
                    if (viewModel.isOnFinishSettingNet == 1) {
                        reflashPageStateToUi(27);
                        LogUtils.dTag(TAG, "reflash PageStateDoing timeout set dev  BLE_4G_USR_NET_ERR,return!!! ");
                    }
                    return true;
                } else if (curent_dev_status == 10) {
                    LogUtils.dTag(TAG, "reflash PageStateDoing BLE_4G_NO_FEE,return!!! Step：" + viewModel.check4GPlanStep + ",noPlanResutState_user=" + viewModel.noPlanResutState_user);
                    if (viewModel.check4GPlanStep == 0) {//尚未检查
                        viewModel.check4GPlanStep = 1;
                        reflashPageStateToUi(21);
                        checkFourPlanUsedUp(currDevice);
                    }
                    return true;
                } else if (curent_dev_status == 28) {
                    LogUtils.dTag(TAG, "reflash PageStateDoing BLE_4G_NO_ESIM_CARD,return!!! Step：" + viewModel.check4GPlanStep + ",noPlanResutState_esim=" + viewModel.noPlanResutState_esim);
                    if (viewModel.check4GPlanStep == 0) {//尚未检查
                        viewModel.check4GPlanStep = 1;
                        reflashPageStateToUi(21);
                        checkEsimInsertState(currDevice);
                    }
                    return true;
                } else if (curent_dev_status == 19) {
                    LogUtils.dTag(TAG, "reflash PageStateDoing BLE_4G_ESIM_NO_FEE,return!!! Step："
                            + viewModel.check4GPlanStep + ",noPlanResutState_esim=" + viewModel.noPlanResutState_esim);
                    if (viewModel.check4GPlanStep == 0) {//尚未检查
                        viewModel.check4GPlanStep = 1;
                        reflashPageStateToUi(21);
                        checkEsimPlanUsedUp(currDevice);
                    }
                    return true;
                } else {
                    // Once setup has started, a booting report is drawn as 21, so the page does
                    // not fall back to "starting up".
                    if (curent_dev_status == 15) {//开机中
                        if (viewModel.isOnStartSettingNet) {//已经开始配网
                            curent_dev_status = 21;
                        }
                    } else {
                        // Any status other than 15 shows the device has responded, so the 20 s
                        // boot timer is cancelled.
                        viewModel.isOnStartSettingNet = true;//有状态
                        removeTaskTimeout(HANDLER_BOOTTING_TIMEOUT);
                    }
                    LogUtils.dTag(TAG, "reflash PageStateDoing  dev status=" + curent_dev_status + ",uid=" + uid);
                }
                // Generic redraw for every status not handled above.
                reflashPageStateToUi(curent_dev_status);
            }
        }
        return false;
    }

    /**
     * 检查卡如果不查询 走不限量流程
     */
    private void check4GCardSmallRechargeOk() {
        // Posts to the UI thread, so it works from any caller; state 2 draws the try-recharge
        // variant of status 10, and flag 3 freezes the page.
        runOnUiThread(() -> {
            viewModel.noPlanResutState_user = 2;
            reflashPageStateToUi(10);
            viewModel.isOnFinishSettingNet = 3;
        });
    }

    /**
     * The action of the button comes from btnNextState, which onClickNextBtn dispatches on; the
     * label alone decides nothing. E.g. state 4 with label "back" makes Next call onBackPressed.
     */
    private void setNextButtonState(boolean isShow, boolean isEnable, String btnName, int btnNextState) {
        binding.btnRetry.setVisibility(isShow ? View.VISIBLE : View.GONE);
        binding.btnRetry.setEnabled(isEnable);
        binding.btnRetry.setText(btnName);
        viewModel.btnNextState = btnNextState;
    }

    /**
     * A UID longer than 6 characters takes the server path, whose reply arrives through
     * mInfoForAddData; otherwise the info is read from the device over advertising or GATT. Both
     * paths set isWaiteForEsimCardIndex.
     */
    private void checkEsimPlanUsedUp(Device currDevice) {
        if (currDevice == null) return;
        LogUtils.dTag(TAG, "check esim PlanUsedUp  bleType=" + currDevice.bleType + ",uid=" + currDevice.getUid() + ",isRechargeFinish=" + viewModel.isRechargeFinish);
        if (!TextUtils.isEmpty(currDevice.getUid()) && currDevice.getUid().length() > 6) {
            viewModel.isWaiteForEsimCardIndex = true;
            viewModel.getServerDeviceInfo(currDevice.getUid(), null);
        } else {//走Gatt
            viewModel.isNeedGattGetDeviceInfo = true;
            viewModel.isNeedCloseGattWhenGetInfo = true;
            viewModel.isWaiteForEsimCardIndex = true;
            viewModel.checkGetBleInfoAdvOrGatt(currDevice);//去gatt
        }
    }

    /**
     * 检查esim卡插入状态
     */
    private void checkEsimInsertState(Device currDevice) {
        // Same split as the eSIM plan check, but the server path also needs a non-empty ICCID;
        // currDevice.deviceInfo must not be null.
        if (currDevice == null) return;
        LogUtils.dTag(TAG, "check esim InsertState  bleType=" + currDevice.bleType + ",uid=" + currDevice.getUid() + ",isRechargeFinish=" + viewModel.isRechargeFinish);
        //检查esim CardIndex
        if (!TextUtils.isEmpty(currDevice.getUid()) && currDevice.getUid().length() > 6 && !TextUtils.isEmpty(currDevice.deviceInfo.iccid)) {
            viewModel.isWaiteForEsimCardIndex = true;
            viewModel.getServerDeviceInfo(currDevice.getUid(), null);
        } else {//走Gatt
            viewModel.isNeedGattGetDeviceInfo = true;
            viewModel.isNeedCloseGattWhenGetInfo = true;
            viewModel.isWaiteForEsimCardIndex = true;
            viewModel.checkGetBleInfoAdvOrGatt(currDevice);//去gatt
        }
    }

    /**
     * 检查4G卡流量是否用完
     */
    private void checkFourPlanUsedUp(Device currDevice) {
        // Server path needs a UID longer than 6 characters and an ICCID. If a recharge finished
        // for this same UID, the query is skipped and the small-recharge result is shown;
        // otherwise checkBindIssue's replies arrive through the bind-issue and plan observers. The
        // device path also asks for 4G plan info.
        if (currDevice == null) return;
        LogUtils.dTag(TAG, "check FourPlanUsedUp  bleType=" + currDevice.bleType + ",uid=" + currDevice.getUid() + ",isRechargeFinish=" + viewModel.isRechargeFinish);
        if (!TextUtils.isEmpty(currDevice.getUid()) && currDevice.getUid().length() > 6
                && !TextUtils.isEmpty(currDevice.deviceInfo.iccid)) {
            if (viewModel.isRechargeFinish
                    && viewModel.recharge5MPlanUid != null
                    && viewModel.recharge5MPlanUid.equals(currDevice.getUid())) {//充值了5m流量包，流程已用完，走不限量流程
                check4GCardSmallRechargeOk();
            } else {
                viewModel.checkBindIssue(currDevice.getUid(), currDevice.deviceInfo.iccid);
            }
        } else {//走Gatt
            viewModel.isNeedGattGetDeviceInfo = true;
            viewModel.isNeedGet4GPlanInfo = true;
            viewModel.isNeedCloseGattWhenGetInfo = true;
            viewModel.checkGetBleInfoAdvOrGatt(currDevice);//去gatt
        }
    }

    /**
     * Makes the same decision as checkFourPlanUsedUp: small-recharge result, bind-issue query, or
     * device read with plan info.
     */
    private void startGetBleDeviceInfo(Device currDevice) {
        if (currDevice == null) return;
        LogUtils.dTag(TAG, "check FourPlanUsedUp  bleType=" + currDevice.bleType + ",uid=" + currDevice.getUid() + ",isRechargeFinish=" + viewModel.isRechargeFinish);
        if (!TextUtils.isEmpty(currDevice.getUid()) && currDevice.getUid().length() > 6
                && !TextUtils.isEmpty(currDevice.deviceInfo.iccid)) {
            if (viewModel.isRechargeFinish
                    && viewModel.recharge5MPlanUid != null
                    && viewModel.recharge5MPlanUid.equals(currDevice.getUid())) {
                check4GCardSmallRechargeOk();
            } else {
                viewModel.checkBindIssue(currDevice.getUid(), currDevice.deviceInfo.iccid);
            }
        } else {//走Gatt
            viewModel.isNeedGattGetDeviceInfo = true;
            viewModel.isNeedGet4GPlanInfo = true;
            viewModel.isNeedCloseGattWhenGetInfo = true;
            viewModel.checkGetBleInfoAdvOrGatt(currDevice);
        }
    }

    private void checkGetServerDeviceInfoResult(UbiaApiType_GetInfoForDeviceAddReplyData.Data data) {
        // Reset to false first, so a null reply counts as no card slot.
        viewModel.canInsertCard = false;
        if (data != null) {
            viewModel.canInsertCard = data.can_insert_sim_card !=null && data.can_insert_sim_card;
            // esimInsertState is 2 when the SIM is preinstalled, 1 when not, 0 when the server
            // leaves it null; it is unchanged for a null reply.
            if (data.is_sim_preinstalled != null) {
                if (data.is_sim_preinstalled) {
                    viewModel.esimInsertState = 2;
                } else {
                    viewModel.esimInsertState = 1;
                }
            } else {
                viewModel.esimInsertState = 0;
            }
        }
        checkESimInfoState(data != null);
    }

    /**
     * Sets noPlanResutState_esim from the SIM slot and user-SIM fields, then either starts a
     * bind-issue query or draws a final page and marks the flow finished with 3. Skipped on the
     * region page or without a device.
     */
    private void checkESimInfoState(boolean isFinish) {
        if (isRegionPage()) return;
        if (viewModel.currDevice == null) return;
        LogUtils.dTag(TAG, "check ESim State sim_slot_id: " +
                viewModel.currDevice.deviceInfo.sim_slot_id
                + ",sim_err=" + viewModel.currDevice.deviceInfo.sim_error_code
                +",user_icc="+viewModel.currDevice.deviceInfo.user_iccid
                +",user_err="+viewModel.currDevice.deviceInfo.user_error_code+
                "，卡槽=" + viewModel.canInsertCard + ",isFinish=" + isFinish+",eid="+viewModel.currDevice.deviceInfo.esim_eid
                +",pullEvent==null?"+(DeviceManagerment.pullNoAddEvent==null));
        // Slot 2: no slot gives 8; a user ICCID of at least 20 characters with an error code other
        // than 13 gives 5; error 13 gives 7; anything else gives 6.
        if(viewModel.currDevice.deviceInfo.sim_slot_id == 2) {//esim
            if(!viewModel.canInsertCard){//没有卡槽
                viewModel.noPlanResutState_esim = 8;
            }else if(viewModel.currDevice.deviceInfo.user_iccid != null
                    && viewModel.currDevice.deviceInfo.user_iccid.length() >= 20
                    &&viewModel.currDevice.deviceInfo.user_error_code != 13) {
                viewModel.noPlanResutState_esim = 5;
                // For status 19 with state 5: user error 10 and a UID longer than 6 characters
                // query the plan of the user ICCID; otherwise the user error code itself is drawn.
                // E.g. user_error_code 10 with a 12-character UID calls checkBindIssue, while code
                // 13 never gets here.
                if(viewModel.deviceState == 19){
                    if(viewModel.currDevice.deviceInfo.user_error_code == 10
                    &&viewModel.selectUidStr != null && viewModel.selectUidStr.length()>6){
                        LogUtils.dTag(TAG, "esim 双卡 都无流量 FourPlanUsedUp " + " bleType=" + viewModel.currDevice.bleType + ",uid=" + viewModel.currDevice.getUid());
                        viewModel.checkBindIssue(viewModel.selectUidStr,viewModel.currDevice.deviceInfo.user_iccid);//查询流量套餐
                    }else{
                        LogUtils.dTag(TAG, "esim 双卡 双卡 都无流量 FourPlanUsedUp " + " bleType=" + viewModel.currDevice.bleType + ",uid=" + viewModel.currDevice.getUid());
                        reflashPageStateToUi(viewModel.currDevice.deviceInfo.user_error_code);
                        viewModel.isOnFinishSettingNet = 3;
                    }
                    return;
                }
            }else if(viewModel.currDevice.deviceInfo.user_error_code == 13) {
                viewModel.noPlanResutState_esim = 7;
            }else{
                viewModel.noPlanResutState_esim = 6;
            }
        }else if(viewModel.currDevice.deviceInfo.sim_slot_id == 1){
            if(viewModel.currDevice.deviceInfo.net_status == 19){
                //走流量查询流程
                viewModel.checkBindIssue(viewModel.selectUidStr,viewModel.currDevice.deviceInfo.user_iccid);
            }else{//提示订阅
                reflashPageStateToUi(viewModel.currDevice.deviceInfo.net_status);
                viewModel.isOnFinishSettingNet = 3;
            }
            return;
        }
        // Other slot ids, and slot-2 states that did not return, draw 28 or 19 from deviceState;
        // other states draw nothing here.
        if(viewModel.deviceState == 28){
            reflashPageStateToUi(28);//提示没分配到esim
            viewModel.isOnFinishSettingNet = 3;
        }else if (viewModel.deviceState == 19){
            reflashPageStateToUi(19);//提示需要订阅
            viewModel.isOnFinishSettingNet = 3;
        }
    }

    /**
     * Refreshes the permission and Bluetooth-enabled flags, then starts a scan only when BLE is
     * initialised and not already scanning; failures are logged, not thrown.
     */
    public void recheckBtPermissionAndScan() {
        AddevBleFailCheckViewModel viewModel = this.viewModel;
        viewModel.isHasBluePermission = isHasBluetoothPermission();
        viewModel.isBlueOpen = BleManager.isEnableBle();
        //判断蓝牙权限
        if (BleManager.isInitBle) {
            try {
                boolean isScan = BleAdvertisingModel.getInstance().getBleAvertisingSettings().isScan();
                LogUtils.iTag(TAG, "recheckBtPermissionAndScan，isScan =" + isScan
                        + ",isHasBluePermission=" + viewModel.isHasBluePermission
                        + ",isBlueOpen=" + viewModel.isBlueOpen
                        + "，isInitBle=" + BleManager.isInitBle);
                if (!isScan) {
                    BleManager.startScanBle();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the reset screen with this flow's flags; this screen stays on the stack.
     */
    private void gotoResetDevice() {
        LogUtils.dTag(TAG, "onClickBlueText gotoResetDevice");
        Intent mIntent = new Intent();
        mIntent.setClass(this, AddevResetActivity.class);
        mIntent.putExtra("is4G", viewModel.is4G);
        mIntent.putExtra("isShowNext", true);//影藏下一步按钮
        mIntent.putExtra("isBle", viewModel.isBle);
        mIntent.putExtra("isRelay", viewModel.isRelayWifi);
        mIntent.putExtra("isRelayCamera", viewModel.isRelayCamera);
        mIntent.putExtra("isFromTimeout", true);

        if (!TextUtils.isEmpty(viewModel.selectUidStr)) {
            mIntent.putExtra("uid", viewModel.selectUidStr);
        }
        startActivity(mIntent);
    }

    /**
     * A 4G relay is always sent as BLE. After starting the APN screen, onBackPressed stops tasks
     * and finishes this one.
     */
    private void gotoCheckApn() {
        LogUtils.dTag(TAG, "onClickBlueText gotoCheckApn");
        Intent mIntent = new Intent();
        mIntent.setClass(this, AddevCheckApnActivity.class);
        mIntent.putExtra("is4G", viewModel.is4G);

        if(viewModel.isRelay4G) {
            mIntent.putExtra("isBle", true);
        }else {
            mIntent.putExtra("isBle", viewModel.isBle);
        }
        mIntent.putExtra("isRelay", viewModel.isRelayWifi);
        mIntent.putExtra("isRelayCamera", viewModel.isRelayCamera);
        mIntent.putExtra("isFromTimeout", true);
        mIntent.putExtra("isShowNext", true);//影藏下一步按钮
        mIntent.putExtra("isRelay4G",viewModel.isRelay4G);
        mIntent.putExtra("apn_need_goto_add",true);
        mIntent.putExtra("apn_send_ble_info",true);
        if(!TextUtils.isEmpty(viewModel.selectUidStr)) {
            mIntent.putExtra("uid", viewModel.selectUidStr);
        }
        startActivity(mIntent);
        onBackPressed();
    }

    /**
     * Rebuilds the step list. Only items with a non-empty key get a number, and curNum is a local
     * copy; e.g. keys "-1", "-1", "contact" from 1 show "1、", "2、", "3、".
     */
    private void addStepsToLayout(List<StepItem> stepItems, int curNum) {
        binding.stepsContainer.removeAllViews();
        for (int i = 0; i < stepItems.size(); i++) {
            final StepItem item = stepItems.get(i);
            // Inflated with a null parent, so the item root's layout_ attributes are not applied.
            View itemView = LayoutInflater.from(this).inflate(R.layout.failed_layout_item_1, null);
            TextView iv = itemView.findViewById(R.id.tv_title_num);
            TextView tvName = itemView.findViewById(R.id.tv_title_name);
            TextView tv = itemView.findViewById(R.id.tv_detail);
            LinearLayout line = itemView.findViewById(R.id.ll_title_board);
            // The title row is hidden when the title is empty.
            if(!TextUtils.isEmpty(item.title)) {
                line.setVisibility(View.VISIBLE);
            }else{
                line.setVisibility(View.GONE);
            }
            if(TextUtils.isEmpty(item.key)){
                iv.setVisibility(View.GONE);
            }else {
                iv.setVisibility(View.VISIBLE);
                iv.setText(curNum + "、");
                curNum++;
            }

            // Link items are coloured, fully underlined and clickable; a click goes to
            // onClickBlueText with the item key, after the double-click guard.
            if (item.isLink) {
                tvName.setTextColor(getColor(R.color.skin_color_primary_blue_00c2f3));
                tvName.setOnClickListener(view -> {
                    if (UbiaUtil.isDoubleClick()) return;
                    LogUtils.iTag(TAG, "setOnClickListener key=" + item.key);
                    onClickBlueText(view, item.key);
                });
                SpannableString spanString = new SpannableString(item.title);
                UnderlineSpan underlineSpan = new UnderlineSpan();
                spanString.setSpan(underlineSpan, 0, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvName.setText(spanString);
            } else {
                tvName.setTextColor(getColor(R.color.black_cc_or_white_cc));
                tvName.setText(item.title);
            }
            // The description row is hidden when empty; text direction follows the locale so
            // right-to-left languages start on the correct side.
            if(!TextUtils.isEmpty(item.description)) {
                tv.setText(item.description);
                tv.setTextDirection(View.TEXT_DIRECTION_LOCALE);
                tv.setGravity(Gravity.START);
                tv.setVisibility(View.VISIBLE);
            }else {
                tv.setVisibility(View.GONE);
            }
            binding.stepsContainer.addView(itemView);
        }

    }

    /**
     * Resets the page to "starting up" and sizes the image, then picks one mode: country result,
     * query waiting, or status diagnosis with timers. It is called again by queryRegion and
     * onClickNextBtn, so every step must be safe to repeat.
     */
    private void initView() {
        binding.detailTitle.title.setText(getString(R.string.add_add_device));
        binding.detailTitle.bottomGrayBg.setVisibility(View.INVISIBLE);
        binding.tvBlueTitleDetail.setVisibility(View.VISIBLE);
        binding.tvBlueTitleDetailDot.setVisibility(View.GONE);//隐藏点点
        // The old helper is destroyed before a new one is made because initView can run more than
        // once.
        if (loadingHelper != null) {
            loadingHelper.destroy();
        }
        String startingUpText = getString(R.string.account_device_is_starting_up);
        loadingHelper = new LoadingTextHelper(binding.tvBlueTitleDetail);
        loadingHelper.resetLoadingText(binding.tvBlueTitleDetail, startingUpText);
        // Shows the text with one dot right after the helper restarts.
        binding.tvBlueTitleDetail.setText(startingUpText + ".");
        binding.customerLl.setVisibility(View.GONE);
        binding.tvContentTipBig.setVisibility(View.GONE);
        binding.tvContentTipS1.setVisibility(View.GONE);
        setNextButtonState(true, false, getString(R.string.add_next), 0);
        // The list may be null on the first call.
        if (viewModel.stepItems == null) viewModel.stepItems = new ArrayList<>();
        viewModel.stepItems.clear();
        binding.stepsContainer.removeAllViews();

        picWidthHeight = getPicWidth();
        // The small size is the large one minus dp_60 and is used by reflashImageResetShapeId.
        picSmallWidthHeight = picWidthHeight - getResources().getDimensionPixelSize(R.dimen.dp_60);
        reflashImagePic(R.drawable.add_device_time_out_tip, picWidthHeight);
        // A country result returns before the timers, so no timeout runs on the region page.
        if (regionCountryCode >= 0) {
            showRegionPage();
            return;
        }
        // A waiting query only shows the battery tip; onStart calls queryRegion because
        // regionPending is set.
        if (regionPending) {
            binding.tvTopTipBattry.setText(R.string.player_lowpower);
            binding.tvTopTipBattry.setVisibility(viewModel.isLowPower ? View.VISIBLE : View.GONE);
            return;
        }
        //更新页面状态
        if (viewModel.currDevice != null && viewModel.currDevice.deviceInfo.net_status >= 0) {//蓝牙状态
            LogUtils.iTag(TAG, "initView deviceState=" + viewModel.deviceState + ",currDevice..net_status=" + viewModel.currDevice.deviceInfo.net_status);
            reflashPageStateDoing(viewModel.currDevice);
        } else {
            reflashPageStateToUi(viewModel.deviceState);
        }
        // The redraw above may have started a region interception, and then no timers are started.
        if (isRegionPage()) return;
        // Hides the battery tip the redraw may have shown; later redraws show it again when
        // isLowPower.
        binding.tvTopTipBattry.setVisibility(View.GONE);
        binding.tvTopTipBattry.setText(getString(R.string.player_lowpower));
        // startTaskTimeout does not replace a queued message, so repeat initView calls do not push
        // deadlines back.
        startTimerTaskRun();
    }

    private void reflashImageResetShapeId() {
        int shapeId = 0;
        // A non-numeric shape id is logged and stays 0, and then a positive long id is used
        // instead.
        if (!TextUtils.isEmpty(viewModel.deviceShapeId)) {
            try {
                shapeId = Integer.parseInt(viewModel.deviceShapeId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (shapeId == 0 && viewModel.deviceShapeId_Long > 0) {
            shapeId = (int) viewModel.deviceShapeId_Long;
        }
        int picWidth = picSmallWidthHeight;
        boolean isNight = isNightMode();
        LogUtils.iTag(TAG, "reflashImagePic shapeid:" + shapeId + ",imageAppearance==null?" + (viewModel.imageAppearance == null) + ",picWidth=" + picWidth + ",isNight=" + isNight);
        DeviceImageBean imageBean = null;
        String gifUrl = null;
        // The device's reset animation for the current theme comes first, with a placeholder while
        // it loads.
        if (viewModel.currDevice != null && viewModel.currDevice.deviceInfo != null
                && (imageBean = viewModel.currDevice.deviceInfo.imageAppearance) != null) {
            if (isNight) {
                gifUrl = imageBean.device_reset_dark;
            } else {
                gifUrl = imageBean.device_reset_light;
            }
            if (gifUrl != null) {
                LogUtils.iTag(TAG, "isNight=" + isNight + " reflashImagePic,gif_url=" + gifUrl);
                //glide显示gif
                Glide.with(this)
                        .load(gifUrl) //加载gif图片
                        .override(picWidth, picWidth)//设置图片加载大小
                        .transform(new FitCenter())//设置图片缩放
                        .placeholder(R.drawable.add_gif_t32_relay_router_nm_1)
                        .into(binding.ivScanFourFail);
                return;
            }
        }
        // Next comes the general device animation for the theme; then the fixed resources for
        // device type 101 or 4G relay (drawn at the large size), relay camera, relay Wi-Fi, and a
        // default reset animation.
        if (viewModel.currDevice != null && viewModel.currDevice.deviceInfo != null
                && (imageBean = viewModel.currDevice.deviceInfo.imageAppearance) != null) {
            if (isNight) {
                gifUrl = imageBean.gif_dark;
            } else {
                gifUrl = imageBean.gif_light;
            }
        }
        if (gifUrl != null) {
            Glide.with(this)
                    .load(gifUrl) //加载gif图片
                    .override(picWidth, picWidth)//设置图片加载大小
                    .transform(new FitCenter())//设置图片缩放
                    .placeholder(R.drawable.addev_add_dev_check_wifi)
                    .into(binding.ivScanFourFail);
            return;
        } else if ((BleManager.currDevice != null && BleManager.currDevice.deviceInfo.deviceType == 101) || viewModel.isRelay4G) {
            Glide.with(this)
                    .asGif()
                    .load(R.drawable.add_gif_t32_relay_router_nm_1)
                    .override(picWidthHeight, picWidthHeight)
                    .fitCenter()
                    .into(binding.ivScanFourFail);
            return;
        } else if (viewModel.isRelayCamera) {
            //glide显示gif
            Glide.with(this)
                    .asGif()
                    .load(R.drawable.addev_reset_dev2)
                    .override(picWidth, picWidth)
                    .fitCenter()
                    .into(binding.ivScanFourFail);
            return;
        } else if (viewModel.isRelayWifi) {
            Glide.with(this)
                    .asGif()
                    .load(R.drawable.addev_relay_reset)
                    .override(picWidth, picWidth)
                    .fitCenter()
                    .into(binding.ivScanFourFail);
            return;
        }
        Glide.with(this)
                .asGif()
                .load(R.drawable.addev_reset_dev2)
                .override(picWidth, picWidth)
                .fitCenter()
                .into(binding.ivScanFourFail);
    }

    /**
     * Maps screen height and shape to one of three image sizes; any one "small" test is enough.
     * E.g. 720×1280 at density 2 is 640 dp, so dp_280; 1080×2400 at density 2.75 and 400 ydpi is
     * about 873 dp, 6 in and ratio 2.22, so dp_400.
     */
    private int getPicWidth() {
        // 获取屏幕尺寸信息
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Real metrics include the system bars, so heights are of the whole display.
        getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);

        // 获取屏幕高度（像素）
        int screenHeightPixels = displayMetrics.heightPixels;

        // 计算屏幕高度（dp）
        float screenHeightDp = screenHeightPixels / displayMetrics.density;

        // 计算屏幕高度（英寸）
        float screenHeightInches = screenHeightPixels / displayMetrics.ydpi;

        // 计算高宽比
        float aspectRatio = (float)screenHeightPixels / (float)displayMetrics.widthPixels;

        // 根据屏幕状态和尺寸设置图片大小
        int widthHeight;

        if (screenHeightDp <= 640 || screenHeightInches < 4.45F || aspectRatio < 1.78F) {
            // 小屏手机
            widthHeight = getResources().getDimensionPixelSize(R.dimen.dp_280);

        } else if (screenHeightDp <= 760 || screenHeightInches < 4.56F || aspectRatio < 1.9F) {
            // 中屏手机
            widthHeight = getResources().getDimensionPixelSize(R.dimen.dp_340);

        } else {
            // 大屏手机
            widthHeight = getResources().getDimensionPixelSize(R.dimen.dp_400);

        }

        return widthHeight;
    }

    /**
     * Without a video URL, a failure message is shown instead of the web page.
     */
    private void gotoGuidePage() {
        LogUtils.dTag(TAG, "gotoGuidePage,mVideoUrl=" + viewModel.mVideoUrl);
        if (viewModel.mVideoUrl != null) {
            ARouter.getInstance()
                    .build("/my/WebHelper")
                    .withString("url", viewModel.mVideoUrl)
                    .withString("title", getString(R.string.main_device_guide))
                    .withBoolean("is_show_title_bar", true)
                    .navigation();
        } else {
            getHelper().showMessage(getString(R.string.setting_fail), 3);
        }
    }

    /**
     * Empty text and any clipboard exception both end on the failure message; success returns
     * before it.
     */
    private void copyTextToClipboard(String text) {
        if (TextUtils.isEmpty(text)) {
        } else {
            try {
                ClipboardManager clipboardManager = (ClipboardManager) getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
                // From API 33 the current clip is cleared before the new one is set.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    clipboardManager.clearPrimaryClip();
                }
                ClipData clipData = ClipData.newPlainText("Copied Text", text);
                clipboardManager.setPrimaryClip(clipData);
                getHelper().showMessage(R.string.add_uid_number_copied_successfully, 2);
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        getHelper().showMessage(R.string.comm_fail, 3);
    }

    public void addRxBusBleSubscribe() {
        // Handles broadcast BLE status events on the main thread for the device this screen is
        // adding.
        RxSubscriptions.add(mSubscripBleFind = RxBus.getDefault()
                .toObservable(BleDialogEventBus.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bus -> {
                    Device device = bus.getDevice();
                    if (device == null) return;
                    // Events from devices already bound to a user, from other UIDs, or arriving
                    // while the activity is not running are ignored; the UID test is a contains
                    // match on selectUidStr.
                    if (device.deviceInfo.bind_status == 1)
                        return;//已绑定用户
                    if (viewModel.selectUidStr != null && !viewModel.selectUidStr.contains(device.getUid())) {
                        return;
                    }
                    if (isActivityRunning == false) {
                        return;
                    }
                    boolean isUiChanged = bus.isStateChange();
                    // The first event adopts the event's own Device object; after that its fields
                    // are copied into it.
                    if (viewModel.currDevice == null) {
                        viewModel.currDevice = device;
                    }
                    viewModel.currDevice.deviceInfo.net_status = device.deviceInfo.net_status;
                    viewModel.currDevice.bleType = device.bleType;
                    viewModel.currDevice.deviceInfo.is4GDevice = device.deviceInfo.is4GDevice;
                    viewModel.currDevice.deviceInfo.bind_status = device.deviceInfo.bind_status;//是否绑定
                    viewModel.currDevice.deviceInfo.error_state = device.deviceInfo.error_state;
                    viewModel.currDevice.deviceInfo.sim_error_code = device.deviceInfo.sim_error_code;
                    viewModel.currDevice.deviceInfo.sim_index = device.deviceInfo.sim_index;
                    viewModel.currDevice.deviceInfo.wifi_mode = device.deviceInfo.wifi_mode;
                    viewModel.currDevice.deviceInfo.battery = device.deviceInfo.battery;
                    viewModel.currDevice.deviceInfo.can_ble_user_iccid = device.deviceInfo.can_ble_user_iccid;
                    // Battery above 20 is not low, 1 to 20 is low, and 0 or less counts as not
                    // low; e.g. 15 sets isLowPower true.
                    if(device.deviceInfo.battery > 0){
                        viewModel.isLowPower = device.deviceInfo.battery > 20 ? false : true;
                    }else{
                        viewModel.isLowPower = false;
                    }
                    // The fields are copied even when a repeat event without state change is then
                    // dropped inside the 2000 ms window.
                    if (!isUiChanged && reflashStateTime != 0 && SystemClock.elapsedRealtime() - reflashStateTime < 2000) {
                        LogUtils.dTag(TAG, "BleDialogEventBus 无状态变化 getUid:" + device.getUid() + " ,net_status=" + device.deviceInfo.net_status);
                        return;
                    }
                    LogUtils.dTag(TAG, "Ble EventBus " +
                            " Uid:" + device.getUid() +
                            ",stChange=" + isUiChanged +
                            ",is4G=" + device.deviceInfo.is4GDevice +
                            ",isActRunning=" + isActivityRunning +
                            ",Updata=" + bus.isUpdata() +
                            ",net_status=" + device.deviceInfo.net_status +
                            ",battery=" + device.deviceInfo.battery+
                            "，can_user_iccid="+device.deviceInfo.can_ble_user_iccid+
                            ",isOnFinishSettingNet="+viewModel.isOnFinishSettingNet);
                    reflashPageStateDoing(viewModel.currDevice);
                    // Stamped after the state logic, so the 2000 ms window counts from the last
                    // repaint.
                    reflashStateTime = SystemClock.elapsedRealtime();
                }));
    }

    public void removeRxBusBleDialog() {
        RxSubscriptions.remove(mSubscripBleFind);
    }

    /**
     * 定时任务
     */
    private void startTimerTaskRun() {
        // The boot timer only starts while the device is booting and setup has not started; the
        // 140 s timer always starts.
        if (viewModel.deviceState == 15 && viewModel.isOnStartSettingNet == false) {
            startTaskTimeout(HANDLER_BOOTTING_TIMEOUT, TIME_TIMEOUT_BOOTTING);//启动时20s超时
        }
        startTaskTimeout(HANDLER_SETTING_NET_TIMEOUT, TIME_TIMEOUT_SETTING_NET);
        LogUtils.dTag(TAG, "startTimerTaskRun NET_TIMEOUT");
    }

    public void removeTaskTimeout(int task) {
        // Removes a queued timeout message, if any.
        if (uiHandler.hasMessages(task)) {
            uiHandler.removeMessages(task);
        }
    }

    public void startTaskTimeout(int task, long times) {
        // Never restarts a timeout that is already queued, so the first deadline stays.
        if (!uiHandler.hasMessages(task)) {
            uiHandler.sendEmptyMessageDelayed(task, times);
        }
    }

    public void sendResetBoastcast() {
        // Falls back to the current device's UID when no UID prefix is known.
        String uidPro = BleManager.currUidPrefix;
        if (uidPro == null && BleManager.currDevice != null) {
            uidPro = BleManager.currDevice.getUid();
        }
        LogUtils.dTag(TAG, "sendResetBoastcast,uidPro=" + uidPro);
        BleManager.bleReset(uidPro);
    }

    /**
     * Releases a GATT device at step 2, sends a reset broadcast for the broadcast type, stops any
     * scan, and removes every handler message, which covers both timeouts. Runs when setup
     * succeeds, times out, or the screen goes back or is destroyed.
     */
    public void stopAllTaskAndResult() {
        if (BleManager.currDevice != null) {
            if (BleManager.currDevice.bleType == Device.BLE_TYPE_GATT
                    && BleManager.btGattStep == 2) {
                BleManager.releaseGattDev();
            } else if (BleManager.currDevice.bleType == Device.BLE_TYPE_NUMOL) {
                sendResetBoastcast();
            }
        }
        if (BleAdvertisingModel.getInstance().getBleAvertisingSettings().isScan()) {
            BleManager.stopScanBle();
        }
        uiHandler.removeCallbacksAndMessages(null);
        LogUtils.dTag(TAG, "stop AllTaskAndResult");
    }

    /**
     * Created on the main thread during activity construction, so messages run there. On the
     * region page every message is consumed and dropped.
     */
    private final Handler uiHandler = new Handler(msg -> {
        if (isRegionPage()) return true;
        switch (msg.what) {
            case HANDLER_BOOTTING_TIMEOUT:
                // Boot timeout: only if the device is still booting is setup marked started and
                // status 21 drawn.
                if (viewModel.deviceState == 15) {
                    LogUtils.dTag(TAG, "wait 启动20秒 超时 status=" + viewModel.deviceState);
                    viewModel.isOnStartSettingNet = true;
                    viewModel.deviceState = 21;
                    reflashPageStateToUi(21);
                }
                break;
            case HANDLER_SETTING_NET_TIMEOUT://140秒超时
                LogUtils.dTag(TAG, "wait TIMEOUT 140s 超时 status=" + viewModel.deviceState + ",isOnFinishSettingNet=" + viewModel.isOnFinishSettingNet);
                // Network timeout: fires for status 21 or 15, or while the flow has not ended (0);
                // it then draws 27, marks the flow timed out with 1 and stops all tasks.
                if (viewModel.deviceState == 21
                        || viewModel.deviceState == 15
                        || viewModel.isOnFinishSettingNet == 0) {
                    viewModel.deviceState = 27;
                    reflashPageStateToUi(27);
                    viewModel.isOnFinishSettingNet = 1;// 连接超时 本次链接结束
                    stopAllTaskAndResult();
                }
                break;
        }
        // Returning false lets the Handler also call its own handleMessage.
        return false;
    });

    @Override
    public void onStart() {
        super.onStart();
        // A waiting region query starts here, so it never runs while the screen is stopped.
        if (regionPending) queryRegion();
        // Rescans unless on the region page, or when onStop stopped a scan.
        if (!isRegionPage() || scanStoppedOnStop) recheckBtPermissionAndScan();
        scanStoppedOnStop = false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        // Stops any sound before the screen leaves the foreground.
        SoundPoolUtil.getInstance().stop();
        super.onPause();
    }

    @Override
    public void onStop() {
        // Cancels the region query and the eSIM pull and clears their in-flight flags;
        // regionPending stays set, so onStart queries again, and esimPullChecked stays false, so
        // the pull runs again on the next status 19, 23 or 24.
        regionQuery.cancel("middle_onStop");
        viewModel.cancelEsimPull();
        esimPullPending = false;
        regionQueryRunning = false;
        super.onStop();
        if (BleManager.isInitBle) {
            try {
                boolean isScan = BleAdvertisingModel.getInstance().getBleAvertisingSettings().isScan();
                LogUtils.iTag(TAG, "onStop，isScan =" + isScan
                        + ",isHasBluePermission=" + viewModel.isHasBluePermission
                        + ",isBlueOpen=" + viewModel.isBlueOpen
                        + "，isInitBle=" + BleManager.isInitBle);
                // Only a scan this screen saw running is stopped and remembered for onStart.
                if (isScan) {
                    BleManager.stopScanBle();
                    scanStoppedOnStop = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        // The region query is cancelled before teardown so that its callback cannot touch the
        // destroyed views.
        regionQuery.cancel("middle_onDestroy");
        super.onDestroy();
        if (loadingHelper != null) {
            loadingHelper.destroy();
        }
        removeRxBusBleDialog();
        // BLE tasks may still run from before the region page.
        stopAllTaskAndResult();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SWITCH_ADD_COUNTRY) {
            LogUtils.iTag(TAG, "[EsimRegionAdd] switch returned, uid=" + viewModel.selectUidStr
                    + ",resultCode=" + resultCode + ",continueAdd=" + (resultCode == RESULT_OK));
        }
        // Only a successful switch-country result goes on to the naming screen; other results are
        // only logged.
        if (requestCode == REQUEST_SWITCH_ADD_COUNTRY && resultCode == RESULT_OK) {
            checkTypeAndGotoInfo(viewModel.currDevice);
        }
    }

    /**
     * One-time eSIM pull check for statuses 19, 23 and 24. It returns true while the check waits
     * and false for other statuses or after it has completed.
     */
    private boolean checkEsimPull(int status) {
        if (status != 19
                && status != 23
                && status != 24) return false;
        if (esimPullPending) return true;
        if (esimPullChecked) return false;
        // Timers are cancelled while the check runs, so a timeout cannot draw 27 over its result.
        esimPullPending = true;
        removeTaskTimeout(HANDLER_BOOTTING_TIMEOUT);
        removeTaskTimeout(HANDLER_SETTING_NET_TIMEOUT);
        reflashPageStateToUi(21);
        viewModel.checkEsimPull(data -> {
            // Pending and checked are updated before the running test, so an early return still
            // counts as checked.
            esimPullPending = false;
            esimPullChecked = true;
            if (!isActivityRunning || isFinishing() || isRegionPage()) return;
            // The shared static event is cleared and then set only from this reply.
            DeviceManagerment.pullNoAddEvent = null;
            String eid = viewModel.currDevice.deviceInfo.esim_eid;
            if (!TextUtils.isEmpty(eid) && data != null && data.fix_info != null
                    && data.fix_info.esim_events != null) {
                for (UbiaApiType_ESIMBindIssueEvent item
                        : data.fix_info.esim_events) {
                    // The first event for this device's EID with issue "esim_pull_profile" and a
                    // non-empty event id wins; its profiles are copied into a new list.
                    if (item != null && eid.equals(item.eid)
                            && "esim_pull_profile".equals(item.issue)
                            && !TextUtils.isEmpty(item.event_id)) {
                        RedTeaCardPullEvent event = new RedTeaCardPullEvent();
                        event.eid = item.eid;
                        event.event_id = item.event_id;
                        event.event = item.issue;
                        if (item.profiles != null) {
                            event.setProfiles(new ArrayList<>(item.profiles));
                        }
                        DeviceManagerment.pullNoAddEvent = event;
                        break;
                    }
                }
            }
            // A stored event draws status 19 with eSIM state 9 (update button). Otherwise status
            // 19 resumes the plan check with server data, or a new query when the reply is null,
            // and returns without ending the flow; statuses 23 and 24 are drawn as they are.
            if (DeviceManagerment.pullNoAddEvent != null) {
                viewModel.noPlanResutState_esim = 9;
                reflashPageStateToUi(19);
            } else if (status == 19) {
                viewModel.isOnFinishSettingNet = 0;
                viewModel.check4GPlanStep = 1;
                if (data != null) {
                    checkGetServerDeviceInfoResult(data);
                } else {
                    checkEsimPlanUsedUp(viewModel.currDevice);
                }
                return;
            } else {
                reflashPageStateToUi(status);
            }
            // The flow is marked finished only when the redraw did not start a region
            // interception.
            if (!isRegionPage()) viewModel.isOnFinishSettingNet = 3;
        });
        return true;
    }

    private boolean interceptRegionState(Device device) {
        // The skip extra turns region interception off completely.
        if (getIntent().getBooleanExtra(EXTRA_SKIP_REGION_QUERY, false)) return false;
        if (isRegionPage()) return true;
        // No interception outside BLE, for ineligible devices, for a status already queried, or
        // when the phone country is unsupported.
        if (!viewModel.isBle || !EsimRegionAddInterceptor.isEligible(device)
                || regionCheckedStates.contains(device.deviceInfo.net_status)
                || !EsimRegionAddInterceptor.isSupportedPhoneCountry(this)) return false;
        // Enters region mode: pauses diagnosis, adopts the device and status, records the pending
        // query on the intent, cancels timers and BLE info messages, and disables Next.
        regionPending = true;
        viewModel.regionDiagnosisPaused = true;
        viewModel.currDevice = device;
        viewModel.deviceState = device.deviceInfo.net_status;
        getIntent().putExtra("add_query_esim_region", true);
        removeTaskTimeout(HANDLER_BOOTTING_TIMEOUT);
        removeTaskTimeout(HANDLER_SETTING_NET_TIMEOUT);
        viewModel.removeBleGetInfoMsg();
        setNextButtonState(true, false, getString(R.string.add_next), 0);
        LogUtils.iTag(TAG, "[EsimRegionAdd] 中间页状态补查，uid=" + device.getUid() + "，状态="
                + viewModel.deviceState + "，原终态=" + viewModel.isOnFinishSettingNet);
        // A stopped activity queries later, from onStart.
        if (isActivityRunning) queryRegion();
        return true;
    }

    /**
     * Region page means a query is pending or a country result is showing (code >= 0). Timers,
     * status repaints and handler messages all stand aside in this state.
     */
    private boolean isRegionPage() {
        return regionPending || regionCountryCode >= 0;
    }

    private void queryRegion() {
        LogUtils.iTag(TAG, "[EsimRegionAdd] middle query, uid=" + viewModel.selectUidStr
                + ",state=" + viewModel.deviceState + ",pending=" + regionPending
                + ",running=" + regionQueryRunning);
        // Does nothing unless a query is due and none is running.
        if (!regionPending || regionQueryRunning) return;
        regionQueryRunning = true;
        viewModel.regionDiagnosisPaused = true;
        // The status is recorded before the query, so this status cannot trigger another
        // interception.
        regionCheckedStates.add(viewModel.currDevice.deviceInfo.net_status);
        regionQuery.query(this, viewModel.currDevice, decision -> {
            LogUtils.iTag(TAG, "[EsimRegionAdd] middle result, uid="
                    + viewModel.currDevice.getUid() + ",action=" + decision.action
                    + ",country=" + decision.countryIso + ",lbsCode=" + decision.countryCode);
            regionQueryRunning = false;
            regionPending = false;
            // The device's UID becomes the selected UID and is written back to the intent.
            viewModel.selectUidStr = viewModel.currDevice.getUid();
            getIntent().putExtra("uid", viewModel.selectUidStr);
            // Only a switch-country decision that matches the phone country shows the region page;
            // its country data is stored in the fields and the intent, which onCreate reads.
            if (decision.action == EsimRegionRepairPolicy.Action.SWITCH_COUNTRY
                    && EsimRegionAddInterceptor.matchesPhoneCountry(this, decision.countryIso)) {
                regionCountryIso = decision.countryIso;
                regionCountryCode = decision.countryCode;
                regionCountryName = decision.countryName;
                getIntent().putExtra("add_query_esim_region", false);
                getIntent().putExtra("CRY_CODE_STR", regionCountryIso);
                getIntent().putExtra("CRY_CODE_INT", regionCountryCode);
                getIntent().putExtra("add_esim_country_name", regionCountryName);
                getIntent().putExtra("esim_shipping_country_name", decision.shippingCountryName);
                getIntent().putExtra("esim_original_country_iso", decision.originalCountryIso);
                showRegionPage();
                return;
            }
            LogUtils.iTag(TAG, "[EsimRegionAdd] restore original diagnosis, uid="
                    + viewModel.selectUidStr + ",state="
                    + viewModel.currDevice.deviceInfo.net_status + ",action=" + decision.action);
            // Any other decision restores the diagnosis: the flow flag and plan step go back to 0
            // and initView runs again, which redraws the status and restarts the timers.
            getIntent().putExtra("add_query_esim_region", false);
            viewModel.regionDiagnosisPaused = false;
            viewModel.isOnFinishSettingNet = 0;
            viewModel.check4GPlanStep = 0;
            initView();
            // Scanning restarts only if the redraw did not enter region mode again.
            if (!isRegionPage()) recheckBtPermissionAndScan();
        });
    }

    /**
     * Draws the "not available in your country" page with the localized country name and ends the
     * flow with 3. Next is enabled, but onClickNextBtn sends it to switch country because
     * regionCountryCode is 0 or more.
     */
    private void showRegionPage() {
        String previousName = regionCountryName;
        regionCountryName = getRegionCountryName(regionCountryIso);
        LogUtils.iTag(TAG, "[EsimRegionAdd] localize middle country, uid="
                + viewModel.selectUidStr + ",iso=" + regionCountryIso
                + ",previousName=" + previousName + ",displayName=" + regionCountryName
                + ",resourceLocales=" + ConfigurationCompat.getLocales(getResources().getConfiguration()));
        viewModel.isOnFinishSettingNet = 3;
        viewModel.regionDiagnosisPaused = true;
        removeTaskTimeout(HANDLER_BOOTTING_TIMEOUT);
        removeTaskTimeout(HANDLER_SETTING_NET_TIMEOUT);
        viewModel.removeBleGetInfoMsg();
        LogUtils.iTag(TAG, "[EsimRegionAdd] show middle UI, uid=" + viewModel.selectUidStr
                + ",country=" + regionCountryIso + ",countryName=" + regionCountryName
                + ",lbsCode=" + regionCountryCode + ",lowPower=" + viewModel.isLowPower);
        if (loadingHelper != null) loadingHelper.stop();
        binding.tvBlueTitleDetail.setText(R.string.main_it_is_not_available_in_your_current_country);
        binding.tvBlueTitleDetailDot.setVisibility(View.GONE);
        binding.tvContentTipBig.setVisibility(View.GONE);
        binding.tvContentTipS1.setVisibility(View.VISIBLE);
        binding.tvContentTipS1.setText(getString(R.string.main_this_device_is_not_supported_in, regionCountryName));
        binding.tvContentTipS2.setVisibility(View.GONE);
        binding.stepsContainer.removeAllViews();
        binding.customerLl.setVisibility(View.GONE);
        binding.tvTopTipBattry.setText(R.string.player_lowpower);
        binding.tvTopTipBattry.setVisibility(viewModel.isLowPower ? View.VISIBLE : View.GONE);
        reflashImagePic(R.drawable.add_device_time_out_tip, picWidthHeight);
        setNextButtonState(true, true, getString(R.string.add_next), 0);
    }

    private String getRegionCountryName(String isoCode) {
        // Looks the ISO code up in two parallel arrays by index, comparing trimmed codes without
        // case. If no match has a name, the normalized code itself is returned.
        String iso = EsimRegionRepairPolicy.normalizeCountry(isoCode);
        String[] codes = getResources().getStringArray(R.array.country_code_list);
        String[] names = getResources().getStringArray(R.array.country_name_list);
        for (int i = 0; i < codes.length && i < names.length; i++) {
            if (iso.equalsIgnoreCase(codes[i].trim()) && !TextUtils.isEmpty(names[i])) {
                return names[i];
            }
        }
        LogUtils.wTag(TAG, "[EsimRegionAdd] country missing in local resources, iso=" + iso);
        return iso;
    }

    private void checkTypeAndGotoInfo(final Device device) {
        // Without a device, its info or a UID, nothing opens; the failure is only logged.
        if (device == null || device.deviceInfo == null || TextUtils.isEmpty(device.getUid())) {
            LogUtils.eTag(TAG, "goto SetDeviceInfo failed device ==null ");
            return;
        }
        String fomeString = "home";
        if("form_discovery_page".equals(viewModel.fromPage)) {//蓝牙发现设备页面
            fomeString = "ble_search_list";
        }
        ReportAliUtil.getInstance().reportEntryFromDevice(fomeString
                ,"ble_add", device
                ,"ble");
        Intent mIntent = new Intent();
        mIntent.setClass(this, AddevInfoNameActivity.class);
        LogUtils.dTag(TAG, "goto SetDeviceInfo  click uid：" + device.getUid() + ", is4G =" + device.deviceInfo.is4GDevice + ",bleType=" + device.bleType+",net_status="+device.deviceInfo.net_status);
        mIntent.putExtra("is4G", device.deviceInfo.is4GDevice);
        mIntent.putExtra("isBle", true);
        mIntent.putExtra("uid", device.getUid());
        // The shape id is passed only when it parses to a positive int, under the key "shepe_id";
        // parse errors are logged.
        if (device.deviceInfo.shape_id != null) {
            try {
                int shapeId = Integer.parseInt(device.deviceInfo.shape_id);
                if(shapeId>0) {
                    mIntent.putExtra("shepe_id", shapeId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        startActivity(mIntent);
        // onBackPressed stops all tasks and finishes this screen after the naming screen starts.
        onBackPressed();
    }

    private void reflashImagePic(int resId, int widthHeight) {
        try {
            // 0 means the default timeout tip image.
            if(resId == 0 ){
                resId = R.drawable.add_device_time_out_tip;
            }
            Glide.with(this).load(resId)
                    .override(widthHeight, widthHeight)
                    .fitCenter()
                    .into(binding.ivScanFourFail);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void back(View v) {
        // The double-click guard keeps one tap from finishing the screen twice.
        if (UbiaUtil.isDoubleClick()) return;
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Does not call super: it cancels the region query, resets the view model's start task,
        // stops all tasks and finishes itself.
        regionQuery.cancel("middle_back");
        viewModel.initStartTask();
        stopAllTaskAndResult();
        finish();
    }

    public void onClickBlueText(View v, String key) {
        // Empty, "-1" and unknown keys do nothing; the steps built on this screen link only
        // "contact".
        if (TextUtils.isEmpty(key)) {

        } else if (key.equals("reset")) {
            gotoResetDevice();
        } else if (key.equals("guide")) {
            gotoGuidePage();
        } else if (key.equals("contact")) {
            getIMGroupAndChat(viewModel.selectUidStr, viewModel.selectUidStr);
        } else if (key.equals("apn")) {
            gotoCheckApn();
        }
    }

    public void onClickCopyUid(View v) {
        // Nothing is copied when no UID is selected.
        if (TextUtils.isEmpty(viewModel.selectUidStr)) return;
        LogUtils.dTag(TAG, "onClickCopyUid uid:" + viewModel.selectUidStr);
        copyTextToClipboard(viewModel.selectUidStr);
    }

    public void onClickCustomer(View v) {
        if (UbiaUtil.isDoubleClick()) return;
        LogUtils.iTag(TAG, "onClickCustomer selectUidStr=" + viewModel.selectUidStr);
        getIMGroupAndChat(viewModel.selectUidStr, viewModel.selectUidStr);
    }

    public void onClickNextBtn(View v) {
        if (UbiaUtil.isDoubleClick()) return;
        // Next is ignored while a region query is running.
        if (regionPending) {
            LogUtils.iTag(TAG, "[EsimRegionAdd] ignore next while querying, uid="
                    + viewModel.selectUidStr);
            return;
        }
        // On the region page, a country that no longer matches the phone clears the result and its
        // extras, resets the flow, clears the checked statuses and diagnoses again; a matching one
        // opens switch country and waits for its result.
        if (regionCountryCode >= 0) {
            if (!EsimRegionAddInterceptor.matchesPhoneCountry(this, regionCountryIso)) {
                regionCountryIso = null;
                regionCountryCode = -1;
                regionCountryName = null;
                getIntent().removeExtra("CRY_CODE_STR");
                getIntent().removeExtra("CRY_CODE_INT");
                getIntent().removeExtra("add_esim_country_name");
                viewModel.regionDiagnosisPaused = false;
                viewModel.isOnFinishSettingNet = 0;
                viewModel.check4GPlanStep = 0;
                regionCheckedStates.clear();
                initView();
                if (!isRegionPage()) recheckBtPermissionAndScan();
                return;
            }
            LogUtils.iTag(TAG, "[EsimRegionAdd] next -> switch country, uid="
                    + viewModel.selectUidStr + ",country=" + regionCountryIso
                    + ",lbsCode=" + regionCountryCode + ",requestCode=" + REQUEST_SWITCH_ADD_COUNTRY);
            ARouter.getInstance()
                    .build("/device/sim/switch_country")
                    .withString("uid", viewModel.selectUidStr)
                    .withString("iccid", viewModel.currDevice.deviceInfo.iccid)
                    .withString("esim_original_country_iso", getIntent().getStringExtra("esim_original_country_iso"))
                    .withString("esim_shipping_country_name", getIntent().getStringExtra("esim_shipping_country_name"))
                    .withString("CRY_CODE_STR", regionCountryIso)
                    .withInt("CRY_CODE_INT", regionCountryCode)
                    .withBoolean("isNoAdd", true)
                    .navigation(this, REQUEST_SWITCH_ADD_COUNTRY);
            return;
        }
        LogUtils.dTag(TAG, "onClickNextBtn  btnNextState：" + viewModel.btnNextState);
        // Dispatch on the state set by setNextButtonState: 1 pay, 2 or 4 back, 3 APN page, 5
        // red-card page, any other value (0) the naming screen.
        if (viewModel.btnNextState == 1) {//订阅4g
            gotoDevicePay(viewModel.currDevice);
        } else if (viewModel.btnNextState == 4
                || viewModel.btnNextState == 2) {//返回
            onBackPressed();
        } else if(viewModel.btnNextState == 3){
            gotoAPNPage(viewModel.currDevice,viewModel.isEsimCard);
        } else if(viewModel.btnNextState == 5){
            gotoRedcardPage(DeviceManagerment.pullNoAddEvent,viewModel.currDevice,true);
        }else {
            checkTypeAndGotoInfo(viewModel.currDevice);//下一步
        }
    }

    /**
     * Prefers the ICCID saved for recharge and falls back to the device's; a UID of 6 characters
     * or less opens the plan page without device data. A null device opens nothing.
     */
    private void gotoDevicePay(Device device) {
        if (device != null) {
            LogUtils.iTag(TAG, "gotoDevicePay  uid: " + device.getUid() + ",rechargePlanIccid=" + viewModel.rechargePlanIccid);
            String iccid = viewModel.rechargePlanIccid;
            if (TextUtils.isEmpty(iccid)) iccid = device.deviceInfo.iccid;
            if (device.getUid() != null && device.getUid().length() > 6) {
                ARouter.getInstance()
                        .build("/pay/main/data_plan")
                        .withString("uid", device.getUid())
                        .withString("iccid", iccid)
                        .withString("name", device.deviceInfo.nickName)
                        .withBoolean("isNoAdd", true)
                        .withInt("PAY_TYPE", 1)
                        .navigation();
            } else {//未绑定
                ARouter.getInstance()
                        .build("/pay/main/data_plan")
                        .withInt("PAY_TYPE", 1)
                        .withBoolean("isNoAdd", true)
                        .navigation();
            }
        }
    }

    public void gotoAPNPage(Device selectBleDevice, boolean isEsimCard) {
        Intent intent = new Intent();
        intent.setClass(this, ApnInfoActivity.class);

        if (selectBleDevice != null && !TextUtils.isEmpty(selectBleDevice.getUid())) {
            LogUtils.dTag(TAG, "goto APNPage selBleDevice uid: " + selectBleDevice.getUid());
            intent.putExtra("uid", selectBleDevice.getUid());
        }

        intent.putExtra("is4G", true);
        intent.putExtra("isBle", true);
        intent.putExtra("isEsimCard", isEsimCard);
        intent.putExtra("apn_need_goto_add",true);
        intent.putExtra("apn_send_ble_info",true);
        intent.putExtra("is_from_page","form_ble_check_page");
        // Card index 1 for an eSIM slot (2), 0 for everything else, including a null device.
        if(selectBleDevice!=null && selectBleDevice.deviceInfo.sim_slot_id == 2) {
            intent.putExtra("indexOfCard", 1);
        }else{
            intent.putExtra("indexOfCard", 0);
        }
        startActivity(intent);
    }

    private void gotoRedcardPage(RedTeaCardPullEvent event,Device currentDevice,boolean isNoAdd) {
        // Sets the shared BleManager device to the given one, even when it is null.
        BleManager.currDevice = currentDevice;
        Intent intent = new Intent();
        intent.setClass(this, AddevRedTeaActivity.class);
        // The UID comes from the device first, else from the event.
        if (currentDevice != null && !TextUtils.isEmpty(currentDevice.getUid())) {
            intent.putExtra("uid", currentDevice.getUid());
        } else if (event!=null && event.getUid() != null) {
            intent.putExtra("uid", event.getUid());
        }
        intent.putExtra("is4G", true);
        intent.putExtra("isBle", true);
        if (event != null) {
            if(event.eid!=null) {
                intent.putExtra("eid", event.eid);
                LogUtils.dTag(TAG, " goto RedcardPage isNoAdd: "+isNoAdd
                        + ",event_id=" + event.event_id
                        + "，btGattStep=" + BleManager.btGattStep+",eid="+event.eid);
            }
            // Only the first profile of the event is passed on.
            if (event.profiles != null && !event.profiles.isEmpty()) {
                intent.putExtra("profile_code", event.profiles.get(0).profile_code);
                intent.putExtra("iccid", event.profiles.get(0).iccid);
                intent.putExtra("event_ac_code", event.profiles.get(0).lpa_str);
            }
        }
        intent.putExtra("isNoAdd", isNoAdd);
        startActivity(intent);
    }

}
