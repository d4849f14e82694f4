/*
 * A step in adding a relay device, where the user picks a wired connection or Wi-Fi setup for the
 * relay. Each path carries on to the next screen with the setup extras this page received. Intent
 * extras are copied into the shared view model at creation. The view model's live data drives
 * dialogs, token handling, serial-number results and help navigation. For a BLE relay that is not
 * a camera, the wired path first waits for a cable result, coordinated through
 * viewModel.isWaitForNext, viewModel.bleConnectLineState and the main-thread handler myUiHandler.
 */
package cn.sylato.device.ui.relay;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.lifecycle.ViewModelProviders;

import cn.sylato.UbiaApplication;
import cn.sylato.activity.feedback.IMUtil;
import cn.sylato.base.Constants;
import cn.sylato.bean.LocalInfo;
import cn.sylato.device.BR;
import cn.sylato.device.R;
import cn.sylato.device.ble.BleManager;
import cn.sylato.device.repository.DeviceViewModelFactory;
import cn.sylato.device.ui.base.BaseDevActivity;
import cn.sylato.device.ui.config.AddevInfoNameActivity;
import cn.sylato.device.ui.connect.AddevQrCodeActivity;
import cn.sylato.mv.permission.PermissionConstant;
import cn.sylato.ubox.databinding.AddevActivityRelaySellectTypeBinding;
import cn.sylato.util.ActivityManager;
import cn.sylato.util.PreferenceUtil;
import cn.sylato.util.SoundPoolUtil;
import cn.sylato.util.StringUtils;
import cn.sylato.util.UbiaUtil;
import cn.sylato.util.WifiAdmin;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.cysatec.Device;
import com.cysatec.widget.DialogUtil;
import com.blankj.utilcode.util.LogUtils;
import com.sylato.util.MobileInfoUtils;

import java.lang.reflect.Method;
import java.util.Locale;

@SuppressLint({})
@Route(path = "/device/relay/sellect_type")
public class AddevRelaySellectTypeActivity extends BaseDevActivity<AddevActivityRelaySellectTypeBinding, AddevRelaySellectTypeViewModel> {
    private final String TAG = "RelaySellectTypeAct";
    private boolean isGetPermission;
    // Only voiceHandler is built here, bound to the looper of the thread that creates the
    // activity; myUiHandler stays null until onCreate assigns it a main-looper handler.
    public Handler  myUiHandler, voiceHandler = new Handler();

    // Codes held in viewModel.bleConnectLineState; the page resets it to 0 after each navigation,
    // and only the value 2 blocks the wired path in checkNetLineInsertResult.
    private final int BLE_INSERT_LINE_OK = 1;   //有插网线;
    private final int BLE_INSERT_LINE_NO = 2;  //没有插网线;

    // Keeps the last "no cable" dialog so a repeat check can dismiss it before showing another,
    // leaving at most one on screen.
    private Dialog tipsDialog;
    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.addev_activity_relay_sellect_type;
    }

    @Override
    public int initVariableId() {
        return BR.viewModel;
    }

    @Override
    public AddevRelaySellectTypeViewModel initViewModel() {
        //使用自定义的ViewModelFactory来创建AddevRelaySellectTypeViewModel
        return ViewModelProviders.of(this, DeviceViewModelFactory.getInstance(getApplication()))
                .get(AddevRelaySellectTypeViewModel.class);
    }

    // Ignored when UbiaUtil reports a double click, so a fast double tap opens the help page once.
    public void onClickNeedHelp(View view) {
        LogUtils.dTag(TAG, "onClickHelp() activity");
        if (UbiaUtil.isDoubleClick()) return;
        gotoHelpPage();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Marks the app as in device setup for the whole process; other screens can read
        // UbiaApplication.isSetupDevice.
        ActivityManager.getAppManager().addActivity(this);
        super.onCreate(savedInstanceState);
        PreferenceUtil.getInstance().init(this);
        myUiHandler = new Handler(Looper.getMainLooper());
        UbiaApplication.isSetupDevice = true;
        // Both helpers read viewModel and binding, so they run after super.onCreate.
        initExtraData();
        initView();
    }

    /*
     * 初始化数据;
     * */
    private void initExtraData() {
        // Missing extras give null strings and false booleans; the wait flag and cable state are
        // reset so a recreated page never resumes an old cable check.
        viewModel.localInfo = (LocalInfo) getIntent().getSerializableExtra("local");
        viewModel.devName = (getIntent().getStringExtra("devName"));
        viewModel.is4G = getIntent().getBooleanExtra("is4G", false);
        viewModel.isBle = getIntent().getBooleanExtra("isBle", false);
        viewModel.selectUidStr = (getIntent().getStringExtra("uid"));
        viewModel.needReflashSSID = false;
        viewModel.addDeviceTempToken = getIntent().getStringExtra("token");
        viewModel.addDeviceRequestId = getIntent().getStringExtra("requestId");
        viewModel.isRelay = getIntent().getBooleanExtra("isRelay", false);
        viewModel.isRelayCamera = getIntent().getBooleanExtra("isRelayCamera", false);
        viewModel.bleConnectLineState = 0;
        viewModel.isWaitForNext = false;
    }

    /*
     * 初始化View;
     * */
    private void initView() {
        binding.detailTitle.title.setText(getString(R.string.add_check_device));
        // Any resource or binding failure is only printed, so setupTouchOutsideHideKeyboard still
        // runs.
        try {
            binding.guideTitle.imageView1.setImageResource(R.drawable.addev_relay_check_1);
            binding.guideTitle.textView1.setText(R.string.add_sonic_searchdevice);
            binding.guideTitle.textView1.setTextColor(getResources().getColor(R.color.skin_color_primary_blue_00c2f3));

            binding.guideTitle.imageView2.setImageResource(R.drawable.addev_ic_net_check);
            binding.guideTitle.textView2.setText(R.string.add_network_connect);
            binding.guideTitle.textView2.setTextColor(getResources().getColor(R.color.skin_color_primary_blue_00c2f3));
            binding.guideTitle.ivLineLeft.setBackgroundResource(R.drawable.dashed_line_blue);

            binding.guideTitle.imageView3.setImageResource(R.drawable.addev_ic_add_finish);
            binding.guideTitle.textView3.setText(R.string.add_add_device);
            binding.guideTitle.textView3.setTextColor(getResources().getColor(R.color.comm_text_gray_99));
            binding.guideTitle.ivLineLeft.setBackgroundResource(R.drawable.dashed_line_blue);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        setupTouchOutsideHideKeyboard();
    }

    @Override
    public void initViewObservable() {
        // Every observer is bound to this activity's lifecycle, so updates arriving while it is
        // stopped are delivered when it starts again.
        viewModel.formatQrcodeDialogData.observe(this, show -> {
            if (show) {
                // The confirm button opens the download page through gotoNewVerPage; cancel only
                // closes the dialog.
                DialogUtil.getInstance().showCommTipDialog(this, null, getString(R.string.comm_app_new_version_tip),
                        getString(R.string.comm_cancel), getString(R.string.comm_ok), null, v -> gotoNewVerPage());
            }
        });
        viewModel.gotoWifiDeviceData.observe(this, isWifi -> {
            if (isWifi) {
                gotoWifiHomeInfo();
            }
        });

        // The posted value is not read; any BLE info update during a cable wait ends the wait at
        // once, before the timer does.
        viewModel.getBleDeviceInfoData.observe(this, bleLineNetState -> {
            if(viewModel.isWaitForNext) {
                checkNetLineInsertResult();
            }
        });

        viewModel.loginTimeoutDialogData.observe(this, show -> {
            if (show) {
                DialogUtil.getInstance().showLoginTimeoutDialog(this);
            }
        });
        // A null group falls back to the web help page instead of the chat.
        viewModel.imGroupLiveData.observe(this, groupInfo -> {
            if (groupInfo != null) {
                IMUtil.goToTemporaryChat(this, groupInfo.getDevice_uid(), groupInfo.getOpenim_group_id(), groupInfo.getImTitle()
                        , !groupInfo.isIs_submitted_issue());
            } else {
                gotoHelpPage();
            }
        });

        observeAddTokenRequst();

        addRxBusBleObservable();

        initSnInfoObserve();

    }

    public void addRxBusBleObservable() {

    }

    /*
     * 接口返回 这个是Token;
     * */
    private void observeAddTokenRequst() {
        // The page turns a token response into navigation: an empty temp token triggers another
        // request with the same SSID, key and type, and the next response comes back through this
        // observer.
        viewModel.mWifiToken.observe(this, wifiToken -> {
            if (wifiToken != null) {
                try {
                    String tempToken = wifiToken.getTempToken();
                    String requestId = wifiToken.getRequestId();
                    if (StringUtils.isEmpty(tempToken)) {
                        viewModel.retryGetToken(wifiToken.getSsidStr(), wifiToken.getKey(), wifiToken.getType());
                    } else {
                        Intent intent = new Intent(this, AddevQrCodeActivity.class);
                        LogUtils.iTag(TAG, "observeAddTokenRequst ssidStr:" + wifiToken.getSsidStr() + ",getType()=" + wifiToken.getType() + ",TempToken=" + tempToken + ",RequestId=" + requestId);
                        if (viewModel.localInfo != null) {
                            // The zone id is copied into localInfo before it is serialized, so the
                            // QR page receives it; with a null localInfo no "local" extra is sent.
                            viewModel.localInfo.setZoneId(wifiToken.getZoneId());
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("local", viewModel.localInfo);
                            intent.putExtras(bundle);
                        }
                        if (viewModel.devName != null) {
                            intent.putExtra("devName", viewModel.devName);
                        }
                        intent.putExtra("isBle", viewModel.isBle);
                        intent.putExtra("ssidStr", wifiToken.getSsidStr());
                        intent.putExtra("key", wifiToken.getKey());
                        intent.putExtra("token", tempToken);
                        intent.putExtra("requestId", requestId);
                        // Remembers the Wi-Fi key in preferences under the SSID before leaving for
                        // the QR page.
                        PreferenceUtil.getInstance().putString(wifiToken.getSsidStr(), wifiToken.getKey());
                        startActivity(intent);
                    }
                } catch (Exception ex) {
                    // A failure while building the intent is printed and the page stays put.
                    ex.printStackTrace();
                }
            }
        });
    }

    private void gotoWifiHomeInfo() {
        Intent intent = new Intent();
        intent.setClass(this, AddevInfoNameActivity.class);
        // The next page is always told the device is not 4G here.
        intent.putExtra("is4G", false);
        intent.putExtra("isBle", viewModel.isBle);
        startActivity(intent);
    }


    public void onResume() {
        super.onResume();
        // A new WifiAdmin is built on every resume, so SSID reads reflect the network after a trip
        // to system settings.
        viewModel.wifiAdmin = new WifiAdmin(this);
        viewModel.isHasBlePermission = isHasBluetoothPermission();

        viewModel.needReflashSSID = false;
        // Delayed by one second; onPause removes all voiceHandler callbacks, so leaving the page
        // within that second cancels the call.
        voiceHandler.postDelayed(() -> releaseAllPlayerVoice(true), 1000);

        LogUtils.iTag(TAG, "onResume,needReflashSSID=" + viewModel.needReflashSSID + ",wifiAdmin.getSSID=" + viewModel.wifiAdmin.getSSID() + ",isHasBlePermission=" + viewModel.isHasBlePermission);

    }

    @Override
    public void onStart() {
        super.onStart();
        // A cable check whose timeout was dropped in onStop is finished once the page is back.
        if (viewModel.isWaitForNext) {
            // The inner recheck matters because the BLE info observer may clear the flag before
            // this post runs, and the result is then handled only once.
            myUiHandler.post(() -> {
                if (viewModel.isWaitForNext) {
                    checkNetLineInsertResult();
                }
            });
        }
        releaseAllPlayerVoice(false);
        // Played each time the page becomes visible, after the previous audio is released.
        SoundPoolUtil.getInstance().playDelay(this, SoundPoolUtil.SOUND_add21_zj_check_net);
    }

    @Override
    public void onPause() {
        voiceHandler.removeCallbacksAndMessages(null);
        // Stops audio when the page loses focus, alongside the cancelled delayed release.
        SoundPoolUtil.getInstance().releasePlayer();
        super.onPause();
    }

    @Override
    public void back(View view) {
        doBackFinish("back");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        doBackFinish("onBackPressed");
    }

    public void doBackFinish(String from) {
        // A second tap within the double-click window returns without finishing.
        if (UbiaUtil.isDoubleClick()) {
            return;
        }

        if (viewModel.isBle && viewModel.isRelay) {
            boolean isRelayCamera = viewModel.isRelayCamera;
        }
        finish();
    }

    public void onStop() {
        super.onStop();
        // Removing every pending post also drops the cable-check timeout from onClickLineConnect.
        myUiHandler.removeCallbacksAndMessages(null);
    }

    public void onClickWifiConnect(View view) {
        if (UbiaUtil.isDoubleClick()) return;
        // Wi-Fi setup path: same extras as gotoConnectRelay, but isLineConnect is false.
        Intent intent = new Intent(this, AddevRelayWifiSetupActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("local", viewModel.localInfo);
        intent.putExtra("devName", viewModel.devName);
        intent.putExtras(bundle);
        // uid, token and requestId are added only when non-empty, so the next page sees them
        // absent rather than empty.
        if (!TextUtils.isEmpty(viewModel.selectUidStr)) {
            intent.putExtra("uid", viewModel.selectUidStr);
        }
        intent.putExtra("isBle", viewModel.isBle);
        // For BLE the next page always gets is4G true; otherwise the incoming value is passed on.
        if (viewModel.isBle) {
            intent.putExtra("is4G", true);
        } else {
            intent.putExtra("is4G", viewModel.is4G);
        }
        if (!TextUtils.isEmpty(viewModel.addDeviceTempToken)) {
            intent.putExtra("token", viewModel.addDeviceTempToken);
        }
        if (!TextUtils.isEmpty(viewModel.addDeviceRequestId)) {
            intent.putExtra("requestId", viewModel.addDeviceRequestId);
        }
        intent.putExtra("isRelay", viewModel.isRelay);
        intent.putExtra("isLineConnect", false);
        intent.putExtra("isRelayCamera", viewModel.isRelayCamera);
        startActivity(intent);
        LogUtils.dTag(TAG, "....initExralData uid:" + viewModel.selectUidStr + ",.isBle=" + viewModel.isBle + ",isRelayCamera=" + viewModel.isRelayCamera);
        // Reset after launching, so a user who comes back starts with no cable result.
        viewModel.bleConnectLineState=0;
    }

    public void onClickLineConnect(View view) {
        if (UbiaUtil.isDoubleClick()) return;
        LogUtils.dTag(TAG, "onClickLineConnect,isBle=" + viewModel.isBle + ",bleConnectLineState=" + viewModel.bleConnectLineState);
        // Only a BLE relay that is not a camera waits for a cable result; every other case goes
        // straight to gotoConnectRelay.
        if (viewModel.isRelay && viewModel.isBle && !viewModel.isRelayCamera) {
            // A state already at 1 skips the wait and BLE messages entirely.
            if(viewModel.bleConnectLineState==1){
                gotoConnectRelay();
            } else {
                showWaitDialog();
                // Set before the timer is posted, so the timer, the BLE info observer and onStart
                // all see the pending check.
                viewModel.isWaitForNext = true;
                // Worked cases: btGattStep 0 with no connection in progress sends message 8 and
                // waits 4000 ms; btGattStep 2 sends message 13 and waits 2000 ms; any other step
                // sends nothing and waits 2000 ms.
                long delayMill = 2000;
                // not connected over BLE yet: send message 8 and wait longer for the result
                if (BleManager.btGattStep == 0 && !BleManager.bleConnecting) {
                    viewModel.setBleMessage(8, 0);
                    delayMill = 4000;
                } else if (BleManager.btGattStep == 2) {
                    viewModel.setBleMessage(13, 0);
                }
                // When it fires, the timeout reads whatever cable state has arrived by then; if
                // the flag was cleared earlier the post does nothing.
                myUiHandler.postDelayed(() -> {
                    if (viewModel.isWaitForNext) {
                        checkNetLineInsertResult();
                    }
                }, delayMill);
            }
        } else {
            gotoConnectRelay();
        }
    }

    /*
     * 检测插网线是否成功;
     * */
    private void checkNetLineInsertResult() {
        // The flag is cleared first so any later trigger from the timer, observer or onStart is
        // ignored.
        dismissDialog();
        viewModel.isWaitForNext = false;
        LogUtils.iTag(TAG, "checkNetLineInsertResult, ,bleConnectLineState=" + viewModel.bleConnectLineState);
        // Only state 2 stops the user; 0 (no answer yet), 1 and any other value carry on to the
        // relay connection page.
        if (viewModel.bleConnectLineState == BLE_INSERT_LINE_NO) {
            showNoNetLineInsertDialog();
        } else {
            gotoConnectRelay();
        }
    }
    private void showBleTip(String tip) {
        DialogUtil.getInstance().showCommTipDialog(this, tip, getString(R.string.comm_ok), null);
    }

    private void showNoNetLineInsertDialog() {
        if (tipsDialog != null && tipsDialog.isShowing()) {
            tipsDialog.dismiss();
        }
        // The OK button only closes the dialog, leaving the user on this page to choose again.
        tipsDialog = DialogUtil.getInstance().showCommTipDialog(this, getString(R.string.add_use_wireless_relay_tip), getString(R.string.comm_ok),
                view -> tipsDialog.dismiss()
        );
    }

    /*
     *  Sn 检测;
     * */
    private void initSnInfoObserve() {
        viewModel.mInfoForAddBean.observe(this, infoForAddBean -> {
            if (infoForAddBean != null) {
                String uid = infoForAddBean.getUid();
                // Only a net_type of exactly "4g" counts as 4G, and that case causes no navigation
                // here; any other type goes to the Wi-Fi naming page.
                boolean is4G = infoForAddBean.getNet_type().equals("4g");

                String pnum = infoForAddBean.getPnum();
                if (!is4G) {
                    goAddWifiDevice();//wifi;
                }
            } else if (infoForAddBean == null) {
                // A null result shows the scan-failure toast.
                Toast.makeText(this, R.string.add_qrcode_scan_alarm_photo, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void goAddWifiDevice() {
        Device device = BleManager.currDevice;
        // The currently tracked BLE device, if any, is marked as not 4G before moving on.
        if (device != null) {
            device.deviceInfo.is4GDevice = false;
        }
        Intent intent = new Intent();
        intent.setClass(this, AddevInfoNameActivity.class);
        intent.putExtra("is4G", false);
        intent.putExtra("isBle", viewModel.isBle);
        startActivity(intent);
    }

    public void onClickSwitchNetwork(View view) {
        if (UbiaUtil.isDoubleClick()) return;
        // Both flags record that the user left for the system Wi-Fi settings.
        viewModel.needReflashSSID = true;
        viewModel.isHasGotoSystemWifiPage = true;
        MobileInfoUtils.openWifiSettings(this);
    }


    public boolean isWifiApEnabled() {
        boolean enabled = false;
        // Calls the WifiManager method isWifiApEnabled by reflection; when the method is missing
        // or the call fails, the result stays false.
        try {
            WifiManager wifimanager = (WifiManager) getApplication().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            Method method = wifimanager.getClass().getMethod("isWifiApEnabled");
            method.setAccessible(true);
            Object object = method.invoke(wifimanager);
            enabled = (Boolean) object;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return enabled;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /*
     *  Other;
     * */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void gotoConnectRelay() {
        Intent intent = new Intent();
        // BLE 还是 扫描 连接转发器;
        if (viewModel.isBle) {
            intent.setClass(this, AddevConnectRelayBleActivity.class);
            intent.putExtra("is4G", false);
        } else {
            intent.setClass(this, AddevConnectRelayScanActivity.class);
            intent.putExtra("is4G", viewModel.is4G);
        }
        Bundle bundle = new Bundle();
        // localInfo is always serialized, even when null, and isLineConnect is true on this path.
        bundle.putSerializable("local", viewModel.localInfo);
        intent.putExtra("devName", viewModel.devName);
        intent.putExtras(bundle);
        if (!TextUtils.isEmpty(viewModel.selectUidStr)) {
            intent.putExtra("uid", viewModel.selectUidStr);
        }
        if (!TextUtils.isEmpty(viewModel.addDeviceTempToken)) {
            intent.putExtra("token", viewModel.addDeviceTempToken);
        }
        if (!TextUtils.isEmpty(viewModel.addDeviceRequestId)) {
            intent.putExtra("requestId", viewModel.addDeviceRequestId);
        }
        intent.putExtra("isBle", viewModel.isBle);
        intent.putExtra("isRelay", viewModel.isRelay);
        intent.putExtra("isLineConnect", true);
        intent.putExtra("isRelayCamera", viewModel.isRelayCamera);
        startActivity(intent);
        // Reset after launching, so a later tap on the wired option starts a new check.
        viewModel.bleConnectLineState=0;
    }

    private void gotoHelpPage() {
        // The format string gets the device language code, and night mode adds a dark-theme
        // parameter; for example, language "en" in night mode gives the English page with the dark
        // theme.
        String theme = isNightMode() ? "&theme=dark" : "";
        String helpUrl = String.format(getString(R.string.comm_help_center_url), Locale.getDefault().getLanguage())
                + "/add-device/common-issues-with-connecting-to-wifi?app=XegaPro" + theme;
        ARouter.getInstance().build("/my/WebHelper")
                .withString("url", helpUrl)
                .withString("title", getString(R.string.help_center))
                .withString("uid", viewModel.selectUidStr)
                .withBoolean("is4G", viewModel.is4G)
                .withBoolean("isBle", viewModel.isBle)
                .withBoolean("is_show_help", true)
                .navigation();
    }

    private void gotoNewVerPage() {
        String newVerUrl = "https://play.google.com/store/apps/details?id=" + getPackageName();
        // The region check picks a fixed download page; elsewhere the app's store listing is built
        // from its package name.
        Uri uri = Uri.parse(UbiaUtil.isCN(this) ? "http://app.company.example/app/download" : newVerUrl);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(it);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogUtils.dTag(TAG, "onRequestPermissionsResult:" + requestCode);
        // Only the first result is checked; a denial of it sets isGetPermission.
        if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            isGetPermission = true;
        }
    }


    //检测wifi权限;
    private void checkPermission() {
        int code = PermissionConstant.CODE_FOR_LOCATION_PERMISSION_ALL;
        // Location permissions are requested first; the Wi-Fi prompt below is built independently
        // of that request's result.
        requestPermissionGroup(code);//申请定位权限;
        // From Android 10 (API 29), background location is also required, so both permissions must
        // be held for hasWifiPermission to be true.
        boolean isP29 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
        String[] permissions = isP29 ? new String[]{Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_BACKGROUND_LOCATION} :
                new String[]{Manifest.permission.ACCESS_WIFI_STATE};
        boolean hasWifiPermission = hasPermissions(permissions);
        // The prompt shows only when permissions are missing and the user has not cancelled it
        // before; cancelling saves PERMISSIONDENY, so it is not shown again.
        if (!hasWifiPermission && !getHelper().getBooleanConfig(Constants.PERMISSIONDENY, false)) {
            DialogUtil.getInstance().showCommTipDialog(this, null, getString(R.string.comm_wifi_location_tip),
                    getString(R.string.comm_cancel), getString(R.string.comm_ok), view -> {
                        getHelper().saveConfig(Constants.PERMISSIONDENY, true);
                    }, view -> {
                        // The system result returns through onRequestPermissionsResult with
                        // CODE_FOR_WIFI_PERMISSION.
                        ActivityCompat.requestPermissions(this, permissions, PermissionConstant.CODE_FOR_WIFI_PERMISSION);
                    });
        }
    }
}
