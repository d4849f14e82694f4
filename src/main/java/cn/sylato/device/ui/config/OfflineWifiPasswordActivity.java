/*
 * Runs the Wi-Fi step of device setup: it hosts one SSID and password entry fragment, checks what
 * the user typed, and passes valid credentials to the view model to send to the device, either at
 * once or after a GATT connection comes up. Results come back through three LiveData observers,
 * which close the wait dialog and show a success, failure or connect-failed dialog. A Wi-Fi
 * network callback and the onResume logic refresh the fragment's SSID field. Both read shared
 * view-model flags (curFragmentMode, needReflashSSID) to decide when to do so. onCreate must
 * create myUiHandler before registering the callback, because the callback posts to that handler;
 * onDestroy clears the handler and unregisters the callback.
 */
package cn.sylato.device.ui.config;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import cn.sylato.UbiaApplication;
import cn.sylato.base.BaseCommFragment;
import cn.sylato.base.Constants;
import cn.sylato.bean.LocalInfo;
import cn.sylato.device.BR;
import cn.sylato.device.R;
import cn.sylato.device.ble.BleManager;
import cn.sylato.device.repository.DeviceViewModelFactory;
import cn.sylato.device.ui.base.BaseDevActivity;
import cn.sylato.device.ui.fragment.OfflineInputWifiFragment;
import cn.sylato.mv.data.busevent.RemoveRepairBleDeviceEvent;
import cn.sylato.mv.permission.PermissionConstant;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.ubox.databinding.ActivityOfflineWifiPasswordBinding;
import cn.sylato.util.ActivityManager;
import cn.sylato.util.PreferenceUtil;
import cn.sylato.util.SoundPoolUtil;
import cn.sylato.util.UbiaUtil;
import cn.sylato.util.WifiAdmin;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.cysatec.widget.DialogUtil;
import com.blankj.utilcode.util.LogUtils;
import com.sylato.util.MobileInfoUtils;

import java.util.List;
import java.util.Locale;

/**
 * Reached through the ARouter path below; callers pass the setup extras that initExtraData reads.
 */
@SuppressLint("NonConstantResourceId")
@Route(path = "/device/offline_wifi")
public class OfflineWifiPasswordActivity extends BaseDevActivity<ActivityOfflineWifiPasswordBinding, OfflineWifiPasswordViewModel> {
    /**
     * Single input fragment: either restored by the fragment manager or newly added in initView.
     * checkWifiInfoAndSendBle, onResume and the network callback all read it.
     */
    private OfflineInputWifiFragment mInputWifiFragment;
    /**
     * One slot shared by the check, success and connect-failed dialogs; each of them dismisses
     * whatever is showing before replacing it, so only one of these is visible at a time.
     */
    private Dialog tipsDialog;
    /**
     * Appends the instance hash so log lines from two live instances of this screen can be told
     * apart.
     */
    private final String TAG = "OfflineWifiAct@" + Integer.toHexString(this.hashCode());
    /**
     * Kept so unregisterWifiCallback can pass the same object that was registered.
     */
    private ConnectivityManager.NetworkCallback networkCallback;
    /**
     * Posts the delayed voice release from onResume; onPause clears it so the release never runs
     * after the screen leaves the foreground.
     */
    public Handler voiceHandler = new Handler();
    /**
     * Main-looper handler for the delayed SSID refreshes; created in onCreate before
     * registerWifiCallback and cleared in onDestroy.
     */
    public Handler myUiHandler;

    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.activity_offline_wifi_password;
    }

    @Override
    public int initVariableId() {
        return BR.viewModel;
    }

    @Override
    public OfflineWifiPasswordViewModel initViewModel() {
        return ViewModelProviders.of(this, DeviceViewModelFactory.getInstance(getApplication()))
                .get(OfflineWifiPasswordViewModel.class);
    }

    @Override
    public void initViewObservable() {
        // Only a true value opens the naming step; false is ignored.
        viewModel.gotoWifiDeviceData.observe(this, (datas) -> {
            if (datas) {
                gotoWifiHomeInfo();
            }
        });
        // A result of 0 counts as success and any other value as failure; both paths first close
        // the wait dialog that checkWifiInfoAndSendBle opened.
        viewModel.SendWifiInfoResultData.observe(this, (result) -> {
            dismissWaitDialog();
            if (result == 0) {
                showSuccessTip(getString(R.string.main_wifi_reset_successful));
            } else {
                showFailedWifiPw(getString(R.string.main_wifi_connection_failed));
            }
        });
        // Only a failed GATT connection is handled here; a successful one needs no UI change.
        viewModel.connectGattFinishData.observe(this, (result) -> {
            if (!result) {
                dismissWaitDialog();
                showConnectDeviceFailedDialog();
            }
        });
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Registered with the app's activity stack before the base class runs its own creation.
        ActivityManager.getAppManager().addActivity(this);
        super.onCreate(bundle);
        PreferenceUtil.getInstance().init(this);
        myUiHandler = new Handler(Looper.getMainLooper());
        UbiaApplication.isSetupDevice = true;
        // The extras are copied into the view model first, so every later step reads filled
        // fields.
        initExtraData();
        initView();
        // Requested only when missing; onRequestPermissionsResult only logs the outcome.
        if (!isHasBluetoothPermission()) {
            requestBluetoothPermission();
        }

        registerWifiCallback();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending SSID refresh posts so none runs against a destroyed activity's fragment.
        myUiHandler.removeCallbacksAndMessages(null);
        unregisterWifiCallback();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        voiceHandler.removeCallbacksAndMessages(null);
        SoundPoolUtil.getInstance().releasePlayer();
        super.onPause();
    }

    private void checkPermission() {
        // Asks for the location group first; on API 29 and above, the Wi-Fi check also needs
        // background location. The tip dialog appears only when those permissions are missing and
        // the user has not already chosen Cancel, which stores PERMISSIONDENY so the dialog is not
        // shown again.
        requestPermissionGroup(PermissionConstant.CODE_FOR_LOCATION_PERMISSION_ALL);
        String[] permissions;
        if (Build.VERSION.SDK_INT >= 29) {
            permissions = new String[]{"android.permission.ACCESS_WIFI_STATE", "android.permission.ACCESS_BACKGROUND_LOCATION"};
        } else {
            permissions = new String[]{"android.permission.ACCESS_WIFI_STATE"};
        }
        if (!hasPermissions(permissions) && !getHelper().getBooleanConfig(Constants.PERMISSIONDENY, false)) {
            DialogUtil.getInstance().showCommTipDialog(this, null, getString(R.string.comm_wifi_location_tip),
                    getString(R.string.comm_cancel), getString(R.string.comm_ok),
                    (v) -> {
                        getHelper().saveConfig(Constants.PERMISSIONDENY, true);
                    }, (v) -> {
                        ActivityCompat.requestPermissions(this, permissions, PermissionConstant.CODE_FOR_WIFI_PERMISSION);
                    });
        }
    }

    private void registerWifiCallback() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Matches any network with Wi-Fi transport, so onAvailable fires for each Wi-Fi network
        // that becomes usable.
        NetworkRequest networkRequest = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .build();

        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(@NonNull Network network) {
                // Ignores callbacks that arrive while the activity is not running; onLost makes
                // the same check later, inside its posted task.
                if (!isActivityRunning) return;
                try {
                    WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    String ssid = wifiInfo.getSSID();
                    if (ssid != null) {
                        // Android reports a named SSID wrapped in quotes, e.g. "Home" with quotes
                        // becomes Home; the cleaned value is only logged, because the fragment
                        // reads the SSID itself.
                        ssid = ssid.replace("\"", "");
                    }
                    LogUtils.iTag(TAG, "WifiCallback WiFi连接成功: " + ssid);
                    // Waits 500 ms so the new connection settles, then refreshes only when the
                    // input form is the current mode (1).
                    myUiHandler.postDelayed(() -> {
                        if (viewModel.curFragmentMode == 1) {
                            OfflineInputWifiFragment fragment = getInputWifiFragment(OfflineWifiPasswordActivity.this);
                            if (fragment != null) {
                                fragment.reflashSSIDInfo();
                            }
                        }
                    }, 500);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLost(@NonNull Network network) {
                LogUtils.dTag(TAG, "WifiCallback WiFi已断开");
                // Blanks the SSID field 200 ms after the loss, again only in input mode.
                myUiHandler.postDelayed(() -> {
                    if (!isActivityRunning) return;
                    if (viewModel.curFragmentMode == 1) {
                        OfflineInputWifiFragment fragment = getInputWifiFragment(OfflineWifiPasswordActivity.this);
                        if (fragment != null) {
                            fragment.setWifiSSID("");
                        }
                    }
                }, 200);

            }
        };

        connectivityManager.registerNetworkCallback(networkRequest, networkCallback);
    }

    private void unregisterWifiCallback() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Guards against unregistering a callback that was never created.
        if (networkCallback != null) {
            connectivityManager.unregisterNetworkCallback(networkCallback);
            LogUtils.dTag(TAG, "WifiCallback unregisterWifiCallback");
        }
    }

    private void gotoHelpPage() {
        boolean isDarkMode = isNightMode();
        // In dark mode the URL gets "&theme=dark" appended; the format string takes the device
        // language code, such as "en".
        String themeParam = isDarkMode ? "&theme=dark" : "";
        String url = String.format(getString(R.string.comm_help_center_url), Locale.getDefault().getLanguage()) + "/add-device/common-issues-with-connecting-to-wifi?app=SampleCamPro" + themeParam;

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

    private void gotoSettingWifi() {
        // Tells onResume to refill the SSID after the user comes back from system Wi-Fi settings.
        viewModel.needReflashSSID = true;
        MobileInfoUtils.openWifiSettings(this);
    }

    private void gotoWifiHomeInfo() {
        Intent intent = new Intent();
        intent.setClass(OfflineWifiPasswordActivity.this, AddevInfoNameActivity.class);
        // The naming step is always told this is not a 4G device.
        intent.putExtra("is4G", false);
        intent.putExtra("isBle", viewModel.isBle);
        startActivity(intent);
    }

    @Override
    public void back(View view) {
        if (UbiaUtil.isDoubleClick()) return;
        doBackFinish();
    }

    @Override
    public void onBackPressed() {
        // doBackFinish always returns true, so default back handling also runs after finish().
        if (doBackFinish()) {
            super.onBackPressed();
        }
    }

    /**
     * Releases the GATT device for BLE setups, stops voice prompts, then finishes; returns true
     * unconditionally.
     */
    private boolean doBackFinish() {
        if (viewModel.isBle) {
            BleManager.releaseGattDev();
        }
        releaseAllPlayerVoice(false);
        LogUtils.iTag(TAG, "doBackFinish");
        finish();
        return true;
    }

    private void doFinishGotoMain() {
        // Posts the removal event with code 1 and the device uid before tearing down BLE and
        // returning to the main screen.
        RxBus.getDefault().post(new RemoveRepairBleDeviceEvent(1, viewModel.selectUidStr));
        if (viewModel.isBle) {
            BleManager.releaseGattDev();
        }
        releaseAllPlayerVoice(false);
        gotoMain();
        LogUtils.iTag(TAG, "doFinishGotoMain,");
    }

    private void checkWifiInfoAndSendBle() {
        // Set before validation, so it changes even when the input is rejected.
        viewModel.searchType = 2;
        String password = mInputWifiFragment.getEdtPw().getText().toString();
        String ssidStr = mInputWifiFragment.getEdtSSID().getText().toString();
        String confirm = mInputWifiFragment.getEdtConfirm().getText().toString();
        LogUtils.iTag(TAG, "checkWifiInfoAndSendBle ,isBle=" + viewModel.isBle +
                ", ssidStr=" + ssidStr + ",password=" + (password.isEmpty() ? "" : "******"));
        if (viewModel.wifiAdmin == null) {
            viewModel.wifiAdmin = new WifiAdmin(this);
        }
        // Checks run in order, and the first failure stops the flow: empty SSID, password length,
        // combined length, then confirmation match.
        if (ssidStr.equals("")) {
            showCheckTipDialog(getString(R.string.add_sonic_getssid_fail));
        } else {
            // Accepts an empty password, exactly 5 characters, or 8 or more; for example, 6
            // characters is rejected and 5 is accepted.
            if (password.length() < 8 && password.length() != 5 && !password.equals("")) {
                showCheckTipDialog(getString(R.string.add_sonic_wifi_password_tip));
            } else {
                // Counts password characters plus SSID bytes in the platform charset (UTF-8 on
                // Android); a 20-character password with a 31-byte SSID gives 51 and is rejected.
                if (password.length() + ssidStr.getBytes().length > 50) {
                    getHelper().showMessage(R.string.add_sonic_ssid_key_tip);
                } else if (!confirm.equals(password)) {
                    showCheckTipDialog(getString(R.string.login_password_donot_match));
                } else {
                    // The wait dialog stays up until the result or connect observer dismisses it.
                    showWaitDialog();
                    viewModel.inputSsid = ssidStr;
                    viewModel.inputPassword = password;
                    viewModel.startTaskBleSend();
                    LogUtils.iTag(TAG, "," +
                            "btGattStep=" + BleManager.btGattStep + ",bleConnecting=" + BleManager.bleConnecting);
                    // Not connected yet: send the Wi-Fi info once the GATT connection is up
                    if (BleManager.btGattStep == 0 && !BleManager.bleConnecting) {
                        viewModel.isWaitForSendSSID = true;
                        viewModel.setBleMessage(8, 500L);
                    } else {
                        viewModel.startGattSetWifiPw(ssidStr, password);
                    }
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogUtils.dTag(TAG, "onRequestPermissionsResult:" + requestCode);
        if (grantResults.length > 0) {
            int grantResult = grantResults[0];
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        binding.detailTitle.title.setText(getString(R.string.add_configure_wifi));
        // After recreation the fragment manager has already restored the fragment; reusing it
        // avoids adding a second copy to the container.
        Fragment restored = getSupportFragmentManager().findFragmentById(R.id.fl_fragment_container);
        if (restored instanceof OfflineInputWifiFragment) {
            mInputWifiFragment = (OfflineInputWifiFragment) restored;
        } else {
            mInputWifiFragment = OfflineInputWifiFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_fragment_container, mInputWifiFragment)
                    .commit();
        }
        setupTouchOutsideHideKeyboard();
    }

    /**
     * Static accessor used by the anonymous network callback to reach the fragment.
     */
    public static OfflineInputWifiFragment getInputWifiFragment(OfflineWifiPasswordActivity context){
        return context.mInputWifiFragment;
    }

    public static String getTag(OfflineWifiPasswordActivity context){
        return context.TAG;
    }

    private void initExtraData() {
        // Missing extras fall back to null, false, -1 for dev_type and 0 for shepe_id.
        viewModel.localInfo = (LocalInfo) getIntent().getSerializableExtra("local");
        viewModel.devName = getIntent().getStringExtra("devName");
        viewModel.is4G = getIntent().getBooleanExtra("is4G", false);
        viewModel.isBle = getIntent().getBooleanExtra("isBle", false);
        viewModel.selectUidStr = getIntent().getStringExtra("uid");
        viewModel.scanDevType = getIntent().getIntExtra("dev_type", -1);
        viewModel.deviceShapeId_Long = getIntent().getLongExtra("shepe_id", 0);
        boolean isWifi_5G = getIntent().getBooleanExtra("is_wifi_5g", false);
        // Maps the 5 GHz flag to 1 or 0 before viewModel.initExtraData runs on the filled fields.
        int currWifi5GMode = isWifi_5G ? 1 : 0;
        viewModel.currWifi5GMode = currWifi5GMode;
        viewModel.initExtraData();
    }

    public void onClickGoNext(View view) {
        if (UbiaUtil.isDoubleClick()) return;
        checkWifiInfoAndSendBle();

    }

    /**
     * Opens Wi-Fi settings exactly as the switch-network button does.
     */
    public void onClickCopy(View view) {
        if (UbiaUtil.isDoubleClick()) return;
        gotoSettingWifi();
    }

    public void onClickSwitchNetwork(View v) {
        if (UbiaUtil.isDoubleClick()) return;
        gotoSettingWifi();
    }

    public void onClickHelp(View view) {
        // Logged before the double-click check, so every tap appears in the log, including ignored
        // ones.
        LogUtils.dTag(TAG, "onClickHelp() activity");
        if (UbiaUtil.isDoubleClick()) return;
        gotoHelpPage();
    }


    private void showCheckTipDialog(String tip) {
        if (tipsDialog != null && tipsDialog.isShowing()) {
            tipsDialog.dismiss();
        }
        // An empty tip falls back to the SSID-failure message.
        if (TextUtils.isEmpty(tip)) {
            tip = getString(R.string.add_sonic_getssid_fail);
        }
        tipsDialog = DialogUtil.getInstance().showCommTipDialog(this, tip, getString(R.string.comm_ok), null);
    }

    private void showSuccessTip(String tip) {
        if (tipsDialog != null && tipsDialog.isShowing()) {
            tipsDialog.dismiss();
        }
        // OK closes the dialog and leaves setup for the main screen.
        tipsDialog = DialogUtil.getInstance().showCommTipDialog(this, tip, getString(R.string.comm_ok),
                (v) -> {
                    tipsDialog.dismiss();
                    doFinishGotoMain();
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stops any prompt still playing, then queues the input prompt; the posted task releases
        // voice again after 1000 ms.
        releaseAllPlayerVoice(false);
        // Replaced on every resume, so the SSID read reflects the current connection.
        viewModel.wifiAdmin = new WifiAdmin(this);
        LogUtils.iTag(TAG,"onResume,needReflashSSID="+viewModel.needReflashSSID+
                ",curFragmentMode="+viewModel.curFragmentMode+",wifiAdmin.getSSID="+viewModel.wifiAdmin.getSSID());
        // Refills only after a trip to Wi-Fi settings; the flag is then cleared so later resumes
        // skip it.
        if (viewModel.needReflashSSID){
            mInputWifiFragment.fillSsid();
        }
        SoundPoolUtil.getInstance().playDelay(this, SoundPoolUtil.SOUND_add6_input_wifi_info);
        viewModel.needReflashSSID = false;
        voiceHandler.postDelayed(()->{
            releaseAllPlayerVoice(true);
        },1000);
    }

    private void showFailedWifiPw(String tip) {
        if (TextUtils.isEmpty(tip)) {
            tip = getString(R.string.main_wifi_connection_failed);
        }
        // Cancel finishes the screen; the Retry callback runs no code, so the form stays as
        // filled.
        DialogUtil.getInstance().showCommTipDialog(this, null, tip,
                getString(R.string.comm_cancel), getString(R.string.comm_retry),
                (v) -> {
                    doBackFinish();
                }, (v) -> {
                });
    }

    private void showConnectDeviceFailedDialog() {
        if (tipsDialog != null && tipsDialog.isShowing()) {
            tipsDialog.dismiss();
        }
        LogUtils.dTag(TAG, "showConnectDeviceFailedDialog 连接设备失败");
        // Only the Back button has a callback: it closes the dialog and finishes the screen.
        tipsDialog = DialogUtil.getInstance().showCommTipDialog(this, null, getString(R.string.add_failed_to_connect_to_device),
                null, getString(R.string.player_back), null,
                (v) -> {
                    tipsDialog.dismiss();
                    doBackFinish();
                });
    }


    private void initInputWifi() {
        binding.detailTitle.title.setText(getText(R.string.add_configure_wifi));
        // Mode 1 is what lets the network callback refresh or clear the SSID field.
        viewModel.curFragmentMode = 1;
        SoundPoolUtil.getInstance().releasePlayer();
        SoundPoolUtil.getInstance().playDelay(this, SoundPoolUtil.SOUND_add6_input_wifi_info);
    }

    private void showFragment(BaseCommFragment fragment) {
        // Hides every attached fragment and shows the given one in a single transaction, then runs
        // input-mode setup when the input fragment is shown.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fm : fragments) {
            if (fm != null) {
                ft.hide(fm);
            }
        }

        if (fragment != null) {
            ft.show(fragment);
        }
        ft.commit();
        if (fragment instanceof OfflineInputWifiFragment) {
            initInputWifi();
        }
        LogUtils.iTag(TAG, " show Fragment," + fragment.toString());
    }
}
