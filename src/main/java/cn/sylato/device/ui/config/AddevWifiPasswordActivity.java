/*
 * Runs the Wi-Fi step of adding a device: the user first confirms the phone is on a 2.4G network,
 * then enters SSID, password and confirmation, which are checked and sent to the view model to get
 * a temporary token. Two fragments share one container, and showFragment switches between them
 * while setting viewModel.curFragmentMode (2 = 2.4G check page, 1 = input page). onResume, back
 * handling, the Next button and the network callbacks all read that mode. LiveData observers open
 * the QR code page when a token arrives (retrying when it is empty), the device-naming page, or
 * help and chat. A Wi-Fi network callback registered in onCreate and removed in onDestroy
 * refreshes or clears the SSID field as the connection changes.
 */
package cn.sylato.device.ui.config;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import cn.sylato.UbiaApplication;
import cn.sylato.activity.feedback.IMUtil;
import cn.sylato.base.BaseCommFragment;
import cn.sylato.bean.LocalInfo;
import cn.sylato.bean.json.InfoForAddBean;
import cn.sylato.device.BR;
import cn.sylato.device.R;
import cn.sylato.device.ble.BleManager;
import cn.sylato.device.repository.DeviceViewModelFactory;
import cn.sylato.device.ui.base.BaseDevActivity;
import cn.sylato.device.ui.connect.AddevQrCodeActivity;
import cn.sylato.device.ui.fragment.AddevCheckWifiFragment;
import cn.sylato.device.ui.fragment.AddevInputWifiFragment;
import cn.sylato.device.util.ReportAliUtil;
import cn.sylato.ubox.databinding.ActivityAddWifiPasswordBinding;
import cn.sylato.util.ActivityManager;
import cn.sylato.util.PreferenceUtil;
import cn.sylato.util.SoundPoolUtil;
import cn.sylato.util.StringUtils;
import cn.sylato.util.UbiaUtil;
import cn.sylato.util.WifiAdmin;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.cysatec.widget.DialogUtil;
import com.blankj.utilcode.util.LogUtils;
import com.sylato.util.MobileInfoUtils;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;

@SuppressLint("NonConstantResourceId")
@Route(path = "/device/wifi_add")
public class AddevWifiPasswordActivity extends BaseDevActivity<ActivityAddWifiPasswordBinding, AddevWifiPasswordViewModel> {
    /**
     * The identity hash in the tag lets log lines from separate instances of this activity be told
     * apart.
     */
    private final String TAG = "WifiPasswordAct@" + Integer.toHexString(hashCode());
    /**
     * Page for mode 2 (confirm 2.4G network); it and mInputWifiFragment are created and added
     * together in initView.
     */
    private AddevCheckWifiFragment mCheck5GFragment;
    private AddevInputWifiFragment mInputWifiFragment;

    /**
     * Bound to the main looper so work from the network callbacks, which arrive off the UI thread,
     * runs on the UI thread; pending posts are cleared in onDestroy.
     */
    public Handler myUiHandler;
    /**
     * Single slot for the current tip dialog; each method that shows one first dismisses the
     * previous dialog, so only one is kept open through this field.
     */
    private Dialog tipsDialog;

    @Override
    public void back(View view) {
        if (UbiaUtil.isDoubleClick()) {
            return;
        }
        // The return value is ignored here: doBackFinish has already either left the page or
        // swapped back to the check fragment.
        doBackFinish();
    }

    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.addev_activity_wifi_password;
    }

    @Override
    public int initVariableId() {
        return BR.AddWifiPasswordVM;
    }

    @Override
    public AddevWifiPasswordViewModel initViewModel() {
        return ViewModelProviders.of(this, DeviceViewModelFactory.getInstance(getApplication())).get(AddevWifiPasswordViewModel.class);
    }

    @Override
    public void initViewObservable() {
        // Image updates are applied only while the activity runs and the check page is current,
        // because only mCheck5GFragment handles reflashImagePic.
        viewModel.reflashImageData.observe(this, b -> {
            if (!isActivityRunning) {
                return;
            }
            // 2: 确认2.4G网络页
            if (viewModel.curFragmentMode == 2) {
                mCheck5GFragment.reflashImagePic(b);
            }
        });
        viewModel.gotoWifiDeviceData.observe(this, b -> {
            if (b) {
                gotoWifiHomeInfo();
            }
        });

        // A null group item means there is no chat to open, so the web help page is shown instead.
        viewModel.imGroupLiveData.observe(this, item -> {
            if (item != null) {
                IMUtil.goToTemporaryChat(this, item.getDevice_uid(), item.getOpenim_group_id(), item.getImTitle(), !item.isIs_submitted_issue());
            } else {
                gotoHelpPage();
            }
        });
        observeAddTokenRequst();
        initSnInfoObserve();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs only when doBackFinish returns true; false means the input page
        // was swapped for the check page, so the activity must stay open.
        if (doBackFinish())
            super.onBackPressed();
    }

    /**
     * 点击复制
     */
    public void onClickCopy(View view) {
        if (UbiaUtil.isDoubleClick()) {
            return;
        }
        // Despite the "copy" label, this opens the system Wi-Fi settings and marks the SSID for
        // refilling on the next resume.
        gotoSettingWifi(true);
    }

    /**
     * 点击下一步
     */
    public void onClickGoNext(View view) {
        if (UbiaUtil.isDoubleClick()) {
            return;
        }
        // From the check page, Next moves to the input page; from the input page it validates the
        // fields and requests a token.
        if(viewModel.curFragmentMode == 2) {
            showFragment(mInputWifiFragment);
        }else{
            checkWifiInfoAndGetToken();
        }
    }

    /**
     * 点击帮助
     */
    public void onClickHelp(View view) {
        LogUtils.dTag(TAG, "onClickHelp() activity");
        if (UbiaUtil.isDoubleClick()) {
            return;
        }
        gotoHelpPage();
    }

    /**
     * 点击2.4G WIFI后去设置
     */
    public void onClickSwitchNetwork(View view) {
        if (UbiaUtil.isDoubleClick()) {
            return;
        }
        gotoSettingWifi(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The activity is registered with the app-wide manager before super.onCreate runs.
        ActivityManager.getAppManager().addActivity(this);
        super.onCreate(savedInstanceState);
        PreferenceUtil.getInstance().init(this);
        // The handler must exist before registerWifiCallback, because both network callbacks post
        // to it.
        myUiHandler = new Handler(Looper.getMainLooper()); // 使用主循环作为参数
        UbiaApplication.isSetupDevice = true;
        // Extras are copied into the view model before the fragments are created and before any
        // callback can read view model state.
        initExtraData();
        initView();
        registerWifiCallback();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping pending posts stops delayed network-callback tasks from touching a destroyed
        // activity; the callback itself is unregistered next.
        myUiHandler.removeCallbacksAndMessages(null);
        unregisterWifiCallback();
    }

    @Override
    public void onPause() {
        // Cancels the delayed voice task queued in onResume and stops playback when the page is
        // left.
        voiceHandler.removeCallbacksAndMessages(null);
        SoundPoolUtil.getInstance().releasePlayer();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogUtils.dTag(TAG, "onRequestPermissionsResult:" + requestCode);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Voice playback is released with false now and again with true after 1000 ms; leaving
        // within that second cancels the delayed call through onPause.
        releaseAllPlayerVoice(false);
        // A new WifiAdmin on each resume makes the SSID read here reflect the connection the user
        // may have changed in system settings.
        viewModel.wifiAdmin = new WifiAdmin(this);
        LogUtils.iTag(TAG, "onResume,needReflashSSID=" + viewModel.needReflashSSID
                + ",curFragmentMode=" + viewModel.curFragmentMode
                + ",wifiAdmin.getSSID=" + viewModel.wifiAdmin.getSSID());
        // 1: 输入WIFI页, 2: 确认2.4G网络页
        if (viewModel.curFragmentMode == 1) {
            showFragment(mInputWifiFragment);
            // needReflashSSID is set by gotoSettingWifi, so on return from settings the SSID is
            // refilled with fillSsid, otherwise only refreshed; the flag is cleared below so it
            // affects one resume only.
            if (viewModel.needReflashSSID) {
                mInputWifiFragment.fillSsid();
            } else {
                mInputWifiFragment.reflashSSIDInfo();
            }
        } else {
            // showFragment also resets the title, the mode and the voice prompt, so the prompt
            // replays on every resume; if the mode is neither 1 nor 2, no fragment is shown here.
            if (viewModel.curFragmentMode == 2) {
                showFragment(mCheck5GFragment);
            }
        }
        viewModel.needReflashSSID = false;
        voiceHandler.postDelayed(() -> {
            releaseAllPlayerVoice(true);
        }, 1000);
    }

    /**
     * 是否wifi热点
     */
    public boolean isWifiApEnabled() {
        // Calls the non-public isWifiApEnabled method through reflection; a missing method or any
        // other failure makes the result false.
        try {
            WifiManager wifimanager = (WifiManager) getApplication()
                    .getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            Method method = wifimanager.getClass().getMethod("isWifiApEnabled");
            method.setAccessible(true);
            return (Boolean) method.invoke(wifimanager);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void checkWifiInfoAndGetToken() {
        // The search type is always 2 on this path, and the same value travels with the token
        // request.
        viewModel.searchType = 2;
        LogUtils.iTag(TAG, "getInfo ,isBle=" + viewModel.isBle + ", searchType =" + viewModel.searchType + ",currWifiMode" + viewModel.currWifi5GMode);
        if (viewModel.wifiAdmin == null) {
            viewModel.wifiAdmin = new WifiAdmin(this);
        }
        String pwStr = mInputWifiFragment.getEdtPw().getText().toString();
        String ssidStr = mInputWifiFragment.getEdtSSID().getText().toString();
        String confirmPwStr = mInputWifiFragment.getEdtConfirm().getText().toString();
        // Validation order: empty SSID opens the settings prompt; the password must be empty,
        // exactly 5 characters, or at least 8 (6 or 7 are rejected); then the size limit; then the
        // confirmation match; then the 5G check.
        if (!ssidStr.equals("")) {
            if (pwStr.length() >= 8 || pwStr.length() == 5 || pwStr.equals("")) {
                // The SSID is measured in encoded bytes but the password in characters: a 30-byte
                // SSID with a 21-character password gives 51 and is rejected, while 20 characters
                // gives 50 and passes.
                if (ssidStr.getBytes().length + pwStr.length() > 50) {
                    getHelper().showMessage(R.string.add_sonic_ssid_key_tip);
                } else {
                    if (!confirmPwStr.equals(pwStr)) {
                        DialogUtil.getInstance().showCommTipDialog(this, getString(R.string.login_password_donot_match), getString(R.string.comm_ok), null);
                    } else {
                        // currWifi5GMode 1: 已确认为5G模式
                        if (viewModel.isWifiName5G(ssidStr) && viewModel.currWifi5GMode != 1) {
                            showCheck5GDialog(ssidStr, pwStr);
                        } else {
                            ReportAliUtil.getInstance().reportWifiInfoSubmit("wifi_network_config", ssidStr, pwStr, getWifiInfoSourceFor(this, ssidStr), viewModel.isWifiName5G(ssidStr)
                                    , viewModel.currWifi5GMode == 1, true);
                            // The result does not come back here; it arrives through the
                            // mWifiToken observer set up in observeAddTokenRequst.
                            viewModel.getTempToken2(ssidStr, pwStr, viewModel.searchType);
                        }
                    }
                }
            } else {
                if (tipsDialog != null && tipsDialog.isShowing()) {
                    tipsDialog.dismiss();
                }
                tipsDialog = DialogUtil.getInstance().showCommTipDialog(this, getString(R.string.add_sonic_wifi_password_tip), getString(R.string.comm_ok), null);
            }
        } else {
            showCheckWifiPmsDialog();
        }
    }

    /**
     * Returns true when the activity is finishing or leaving, and false only on the input page
     * when not coming from a fail or timeout page and not in 5G mode; in that case it goes back to
     * the check page instead.
     */
    private boolean doBackFinish() {
        releaseAllPlayerVoice(false);
        LogUtils.iTag(TAG, "doBackFinish,currWifi5GMode="+viewModel.currWifi5GMode+",curFragmentMode=" + viewModel.curFragmentMode);
        if (viewModel.curFragmentMode == 1) {
            if("form_fail_page".equals(viewModel.fromPage) || "form_timeout_page".equals(viewModel.fromPage)){
                // Coming from the fail or timeout pages, back goes to device discovery instead of
                // the previous page.
                gotoDiscovery();
                return true;
            }else{
                if(viewModel.currWifi5GMode == 1){
                    // In 5G mode the check page is not used as a back step, so the activity simply
                    // finishes.
                    finish();
                    return true;
                }else{
                    showFragment(mCheck5GFragment);
                }
                return false;
            }
        }else{
            finish();
            return true;
        }

    }

    /**
     * Kept so that unregisterWifiCallback removes the same instance; it stays null if registration
     * never ran.
     */
    private ConnectivityManager.NetworkCallback networkCallback;

    private void registerWifiCallback() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // Only Wi-Fi transport changes trigger the callbacks below.
        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .build();

        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                try {
                    WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    // getSSID returns the name wrapped in double quotes, so they are stripped for
                    // logging.
                    String curSSID = wifiInfo.getSSID();
                    if (curSSID != null) {
                        curSSID = curSSID.replace("\"", "");
                    }

                    LogUtils.iTag(getLogTag(AddevWifiPasswordActivity.this), "WifiCallback WiFi连接成功: " + curSSID + ",isActivityRunning=" + isActivityRunning);
                    // The running check happens before posting, so a connection that arrives while
                    // paused does not refresh the field; onLost checks inside the posted task
                    // instead.
                    if (!isActivityRunning) {
                        return;
                    }
                    myUiHandler.postDelayed(() -> {
                        // The SSID is re-read only when the input page is current, half a second
                        // after the network becomes available.
                        if (viewModel.curFragmentMode == 1) {
                            AddevInputWifiFragment inputWifiFragment = getInputWifiFragment(AddevWifiPasswordActivity.this);
                            if (inputWifiFragment != null) {
                                inputWifiFragment.reflashSSIDInfo();
                            }
                        }
                    }, 500);

                } catch (Exception e) {
                    // Failures while reading Wi-Fi info are only printed, so the callback never
                    // throws back into the connectivity service.
                    e.printStackTrace();
                }
            }

            @Override
            public void onLost(Network network) {
                LogUtils.dTag(getLogTag(AddevWifiPasswordActivity.this), "WifiCallback WiFi已断开");
                // On disconnect the SSID field on the input page is cleared after 200 ms, if the
                // activity is still running when the task runs.
                myUiHandler.postDelayed(() -> {
                    if (!isActivityRunning) {
                        return;
                    }
                    if (viewModel.curFragmentMode == 1) {
                        AddevInputWifiFragment inputWifiFragment = getInputWifiFragment(AddevWifiPasswordActivity.this);
                        if (inputWifiFragment != null) {
                            inputWifiFragment.setWifiSSID("");
                        }
                    }
                }, 200);
            }
        };

        connectivityManager.registerNetworkCallback(request, networkCallback);
    }


    // 在onDestroy中移除回调（页面销毁时）
    private void unregisterWifiCallback() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null guard covers the case where registration did not happen.
        if (networkCallback != null) {
            connectivityManager.unregisterNetworkCallback(networkCallback);
            LogUtils.dTag(TAG, "WifiCallback unregisterWifiCallback");
        }
    }

    /**
     * 5.8G WIFI弹框界面
     * showCheck5GDialog
     */
    private void showCheck5GDialog(String tempSSID, String tempPwd) {
        // Any open tip dialog is closed before the 5G warning replaces it in tipsDialog.
        if (tipsDialog != null && tipsDialog.isShowing()) {
            tipsDialog.dismiss();
        }
        tipsDialog = cn.sylato.widget.DialogUtil.getInstance().showCheckBoxDialog(this, getString(R.string.comm_add_sonic_config_5g_tip), null, null, new cn.sylato.widget.DialogUtil.DialogCallback() {
            @Override
            public void commit() {

            }

            @Override
            public void commit(String showConfig) {
                // The dialog passes "1" when the user confirms the network is 2.4G; only then are
                // the same report and token request made as on the direct path, otherwise a
                // reminder message is shown.
                ReportAliUtil.getInstance().reportWifi24GConfirm(showConfig.equals("1"));
                if (showConfig.equals("1")) {
                    ReportAliUtil.getInstance().reportWifiInfoSubmit("wifi_network_config", tempSSID, tempPwd, getWifiInfoSourceFor(AddevWifiPasswordActivity.this, tempSSID)
                            , viewModel.isWifiName5G(tempSSID), viewModel.currWifi5GMode == 1, true);
                    viewModel.getTempToken2(tempSSID, tempPwd, viewModel.searchType);
                } else {
                    getHelper().showMessage(R.string.comm_confirm_2_4G_network);
                }
            }

            // Cancelling sends the user to Wi-Fi settings to switch networks.
            @Override
            public void cancel() {
                gotoSettingWifi(true);
            }
        });
    }

    /**
     * Static accessors let the anonymous callback classes reach private members of this activity.
     */
    public static String getLogTag(AddevWifiPasswordActivity wifiPasswordActivity) {
        return wifiPasswordActivity.TAG;
    }

    public static AddevInputWifiFragment getInputWifiFragment(AddevWifiPasswordActivity addevWifiPasswordActivity) {
        return addevWifiPasswordActivity.mInputWifiFragment;
    }

    private String getWifiInfoSource(String ssid) {
        // The current SSID is compared with quotes removed, so an entry of Home matches a system
        // value of "Home" with quotes; an empty entry always counts as manual input.
        String curWifi = viewModel.wifiAdmin == null ? "" : viewModel.wifiAdmin.getSSID();
        if (curWifi != null) {
            curWifi = curWifi.replace("\"", "");
        }
        boolean equals = !TextUtils.isEmpty(ssid) && ssid.equals(curWifi);
        return equals ? "system_current_wifi" : "manual_input";
    }

    public static String getWifiInfoSourceFor(AddevWifiPasswordActivity addevWifiPasswordActivity, String ssid) {
        return addevWifiPasswordActivity.getWifiInfoSource(ssid);
    }

    /**
     * Created at field initialisation with no looper argument, so it is bound to the thread
     * constructing the activity.
     */
    public Handler voiceHandler = new Handler();

    private void initCheck5G() {
        binding.detailTitle.title.setText(getText(R.string.add_connect_to_g_net));
        // Mode 2 is set together with the title and voice prompt, so the mode always matches the
        // last fragment chosen through showFragment.
        viewModel.curFragmentMode = 2;
        SoundPoolUtil.getInstance().releasePlayer();
        SoundPoolUtil.getInstance().playDelay(this, SoundPoolUtil.SOUND_add5_sure_wifi_24ghz);
    }

    private void initExtraData() {
        viewModel.localInfo = (LocalInfo) getIntent().getSerializableExtra("local");
        viewModel.devName = getIntent().getStringExtra("devName");
        viewModel.is4G = getIntent().getBooleanExtra("is4G", false);
        viewModel.isBle = getIntent().getBooleanExtra("isBle", false);
        viewModel.selectUidStr = getIntent().getStringExtra("uid");
        viewModel.scanDevType = getIntent().getIntExtra("dev_type", -1);
        viewModel.deviceShapeId_Long = getIntent().getLongExtra("shepe_id", 0);
        // The boolean extra becomes currWifi5GMode 1 or 0, which the 5G dialog and back logic
        // compare against 1.
        int is_wifi_5g = getIntent().getBooleanExtra("is_wifi_5g", false) ? 1 : 0;
        viewModel.currWifi5GMode = is_wifi_5g;
        // "form_fail_page" and "form_timeout_page" in this value change the back behaviour in
        // doBackFinish.
        viewModel.fromPage = getIntent().getStringExtra("is_from_page");

        // The view model's own setup runs only after all extras are copied into it.
        viewModel.initExtraData();
        ReportAliUtil.getInstance().updateAddContext(null, "", viewModel.selectUidStr, viewModel.is4G, viewModel.isBle, false, false, viewModel.currDevice);
    }

    private void initInputWifi() {
        binding.detailTitle.title.setText(getText(R.string.add_configure_wifi));
        // Mode 1 marks the input page as current for onResume, the Next button, back handling and
        // the network callbacks.
        viewModel.curFragmentMode = 1;
        SoundPoolUtil.getInstance().releasePlayer();
        SoundPoolUtil.getInstance().playDelay(this, SoundPoolUtil.SOUND_add6_input_wifi_info);
    }

    /**
     * Sninfo实时监听
     */
    private void initSnInfoObserve() {
        // A non-null bean whose net type is not "4g" goes to the device-info page, a "4g" bean
        // does nothing here, and null shows a toast.
        viewModel.mInfoForAddBean.observe(this, new Observer<InfoForAddBean>() {
            @Override
            public void onChanged(@Nullable InfoForAddBean infoForAddBeanNew) {
                if (infoForAddBeanNew != null) {
                    infoForAddBeanNew.getUid();
                    String nettype = infoForAddBeanNew.getNet_type();
                    boolean is4G = nettype.equals("4g");
                    infoForAddBeanNew.getPnum();
                    if (!is4G) {
                        // WIFI设备，直接进入设备信息页
                        goAddWifiDevice();
                    }
                } else if (infoForAddBeanNew == null) {
                    //如果获取对应产品为空，弹出提示
                    Toast.makeText(AddevWifiPasswordActivity.this, R.string.add_qrcode_scan_alarm_photo, Toast.LENGTH_LONG).show();
                }

            }
        });
    }

    private void goAddWifiDevice() {
        // The shared BLE device is marked as not 4G before moving on; dev_type is passed only when
        // positive and uid only when non-empty.
        if (BleManager.currDevice != null) {
            BleManager.currDevice.deviceInfo.is4GDevice = false;
        }
        Intent nextIntent = new Intent();
        nextIntent.setClass(this, AddevInfoNameActivity.class);
        nextIntent.putExtra("is4G", false);
        nextIntent.putExtra("isBle", viewModel.isBle);
        if (viewModel.scanDevType > 0) {
            nextIntent.putExtra("dev_type", viewModel.scanDevType);
        }
        if(!TextUtils.isEmpty(viewModel.selectUidStr)) {
            nextIntent.putExtra("uid", viewModel.selectUidStr);
        }
        startActivity(nextIntent);
    }

    private void initView() {
        // Both fragments are added to one container at once and later toggled with hide and show,
        // so each keeps its view state; commitAllowingStateLoss does not throw if the state is
        // already saved.
        mCheck5GFragment = AddevCheckWifiFragment.newInstance();
        mInputWifiFragment = AddevInputWifiFragment.newInstance();
        getSupportFragmentManager().beginTransaction().
                add(R.id.fl_fragment_container, mCheck5GFragment).
                add(R.id.fl_fragment_container, mInputWifiFragment).
                commitAllowingStateLoss();

        try {
            // Steps one and two of the guide header are drawn blue as done and step three gray;
            // any failure while setting them is only printed.
            binding.guideTitle.imageView1.setImageResource(R.drawable.adddevice_icon_info_selected);
            binding.guideTitle.textView1.setText(R.string.add_sonic_searchdevice);
            binding.guideTitle.textView1.setTextColor(getResources().getColor(R.color.skin_color_primary_blue_00c2f3));

            binding.guideTitle.imageView2.setImageResource(R.drawable.adddevice_icon_wifi_selected);
            binding.guideTitle.textView2.setText(R.string.add_setup_wifi);
            binding.guideTitle.textView2.setTextColor(getResources().getColor(R.color.skin_color_primary_blue_00c2f3));
            binding.guideTitle.ivLineLeft.setBackgroundResource(R.drawable.dashed_line_blue);

            binding.guideTitle.imageView3.setImageResource(R.drawable.addev_ic_add_finish);
            binding.guideTitle.textView3.setText(R.string.add_add_device);
            binding.guideTitle.textView3.setTextColor(getResources().getColor(R.color.comm_text_gray_99));
            binding.guideTitle.ivLineLeft.setBackgroundResource(R.drawable.dashed_line_blue);
        }catch (Exception e) {
            e.printStackTrace();
        }
        setupTouchOutsideHideKeyboard();
    }

    /**
     * 观察token请求到之后的结果回调
     */
    private void observeAddTokenRequst() {
        // An empty temp token triggers a retry with the same SSID, key and type; a non-empty one
        // opens the QR code page with the Wi-Fi details and the device context.
        viewModel.mWifiToken.observe(this, wifiToken -> {
            if (wifiToken != null) {
                try {
                    String tempToken = wifiToken.getTempToken();
                    String requestId = wifiToken.getRequestId();
                    if (StringUtils.isEmpty(tempToken)) {
                        viewModel.retryGetToken(wifiToken.getSsidStr(), wifiToken.getKey(), wifiToken.getType());
                    } else {
                        Intent nextIntent = new Intent(this, AddevQrCodeActivity.class);
                        LogUtils.iTag(TAG, "observeAddTokenRequst ssidStr:" + wifiToken.getSsidStr() + ",getType()=" + wifiToken.getType() + ",RequestId=" + requestId);
                        if (viewModel.localInfo != null) {
                            // The zone id from the token is written into localInfo before it is
                            // put into the intent, so the next page gets the updated value.
                            viewModel.localInfo.setZoneId(wifiToken.getZoneId());
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("local", viewModel.localInfo);
                            nextIntent.putExtras(bundle);
                        }
                        if (viewModel.devName != null) {
                            nextIntent.putExtra("devName", viewModel.devName);
                        }
                        nextIntent.putExtra("isBle", viewModel.isBle);
                        if (viewModel.scanDevType > 0) {
                            nextIntent.putExtra("dev_type", viewModel.scanDevType);
                        }
                        if(!TextUtils.isEmpty(viewModel.selectUidStr)){
                            nextIntent.putExtra("uid", viewModel.selectUidStr);
                        }

                        nextIntent.putExtra("ssidStr", wifiToken.getSsidStr());
                        nextIntent.putExtra("key", wifiToken.getKey());
                        nextIntent.putExtra("token", tempToken);
                        nextIntent.putExtra("requestId", requestId);
                        // The password is stored under the SSID as the preference key, and the
                        // SSID is saved as the last one entered.
                        PreferenceUtil.getInstance().putString(wifiToken.getSsidStr(), wifiToken.getKey());
                        startActivity(nextIntent);
                        getHelper().saveConfig("SAVE_INPUT_WIFI_SSID", wifiToken.getSsidStr());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });

    }

    private void showCheckWifiPmsDialog() {
        if (tipsDialog != null && tipsDialog.isShowing()) {
            tipsDialog.dismiss();
        }
        // Cancel only closes the dialog; confirm calls gotoSettingWifi(false), which chooses a
        // settings page based on Wi-Fi state and permissions.
        tipsDialog = DialogUtil.getInstance().showCommTipDialog(this, null,
                getString(R.string.add_sonic_getssid_fail),
                getString(R.string.comm_cancel), getString(R.string.comm_notify_tip_yes),
                view -> tipsDialog.dismiss(),
                view -> gotoSettingWifi(false));

    }

    private void gotoSettingWifi(boolean goWifiSet) {
        // Marks the SSID for refilling when the user comes back from any settings page opened
        // here.
        viewModel.needReflashSSID = true;
        boolean hasWifiPms = hasPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,});
        boolean isWifiEnabled = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).isWifiEnabled();
        boolean isWifiOpen = viewModel.wifiAdmin.isWiFiActive(this);
        boolean isLocationOn = isLocationEnabled();
        LogUtils.dTag(TAG, "onClickHelp() hasWifiPms=" + hasWifiPms + ",isWifiEnabled=" + isWifiEnabled + ",isWifiOpen=" + isWifiOpen + ",isLocationOpen=" + isLocationOn);
        // Wi-Fi settings open when Wi-Fi is off or the caller asks for them; otherwise location
        // settings open if the location permissions are held, else the app permission page.
        // isWifiOpen and isLocationOn are only logged.
        if (!isWifiEnabled || goWifiSet) {
            MobileInfoUtils.openWifiSettings(this);
        } else {
            if (hasWifiPms) {
                Intent locationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                try {
                    // If no activity handles the location settings action, general settings open
                    // instead.
                    startActivity(locationIntent);
                } catch (Exception e) {
                    Intent settingsIntent = new Intent(Settings.ACTION_SETTINGS);
                    startActivity(settingsIntent);
                }
            } else {
                MobileInfoUtils.gotoAppPermissionSetting(this);
            }
        }
    }

    private void gotoWifiHomeInfo() {
        // Opened when gotoWifiDeviceData emits true; unlike goAddWifiDevice, it passes only is4G
        // and isBle.
        Intent nextIntent = new Intent();
        nextIntent.setClass(this, AddevInfoNameActivity.class);
        nextIntent.putExtra("is4G", false);
        nextIntent.putExtra("isBle", viewModel.isBle);
        startActivity(nextIntent);
    }

    private void gotoNewVerPage() {
        String packName = "https://play.google.com/store/apps/details?id=" + getPackageName();
        Uri uri = Uri.parse(UbiaUtil.isCN(this) ? "http://app.vendor.example/app/download" : packName);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(it);
    }

    private void gotoHelpPage() {
        // The help URL is the resource format filled with the device language, plus a fixed path,
        // plus a dark-theme flag in night mode; it opens through the router with the device
        // context.
        String darkModeStr = isNightMode() ? "&theme=dark" : "";
        String language = Locale.getDefault().getLanguage();
        String sFormat = getString(R.string.comm_help_center_url);
        String url = String.format(sFormat, language) + "/add-device/common-issues-with-connecting-to-wifi?app=XegaPro" + darkModeStr;
        ARouter.getInstance()
                .build("/my/WebHelper")
                .withString("url", url)
                .withString("title", getString(R.string.help_center))
                .withString("uid", viewModel.selectUidStr)
                .withBoolean("is4G", viewModel.is4G)
                .withBoolean("isBle", viewModel.isBle)
                .withBoolean("is_show_help", true)
                .navigation();
    }

    /**
     * 切换Fragment
     *
     * @param fragment 要显示的Fragment
     */
    private void showFragment(BaseCommFragment fragment) {

        // Every fragment in the manager is hidden before the target is shown, so exactly one page
        // is visible even if state restoration added extra instances.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment frag : fragments) {
            if (frag != null)
                transaction.hide(frag);
        }

        if (fragment != null)
            transaction.show(fragment);
        transaction.commitAllowingStateLoss();
        // The mode and title update right away, although the transaction commits asynchronously.
        if (fragment instanceof AddevCheckWifiFragment) {
            initCheck5G();
        } else if (fragment instanceof AddevInputWifiFragment) {
            initInputWifi();
        }
        LogUtils.iTag(TAG, " show Fragment," + fragment.toString() + ",curFragmentMode=" + viewModel.curFragmentMode);
    }
}
