/*
 * Runs the add-device step where the user names the device and picks an area before setup
 * continues. Intent extras are copied into the view model first, and a default name is filled from
 * the device's name flag. Observers on the view model's live data then update the area text, open
 * the next screen or rebuild the area list. Confirming checks the inputs, then either requests a
 * temporary token directly or first sends the typed area to addFamilyToServer. A token that
 * arrives through mTempTokenData sends the user to the relay, 4G or Wi-Fi screen. A wait dialog
 * opened in onCreate closes when the first non-empty area name arrives or after 6 seconds,
 * whichever comes first.
 */
package cn.sylato.device.ui.config;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.lifecycle.ViewModelProviders;

import cn.sylato.device.BR;
import cn.sylato.device.R;
import cn.sylato.device.bean.TempLocalToken;
import cn.sylato.device.ble.BleAdvertisingModel;
import cn.sylato.device.ble.BleManager;
import cn.sylato.device.data.AddevConfig;
import cn.sylato.device.repository.DeviceViewModelFactory;
import cn.sylato.device.ui.base.BaseDevActivity;
import cn.sylato.device.ui.connect.AddevConnectFourActivity;
import cn.sylato.device.ui.connect.AddevQrCodeActivity;
import cn.sylato.device.ui.relay.AddevRelaySellectTypeActivity;
import cn.sylato.device.util.ReportAliUtil;
import cn.sylato.mv.permission.PermissionConstant;
import cn.sylato.util.ActivityManager;
import cn.sylato.util.SoundPoolUtil;
import cn.sylato.util.UbiaUtil;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.cysatec.Device;
import com.cysatec.database.LocalDB;
import com.cysatec.deviceHandle.DeviceUtil;
import com.cysatec.widget.DialogUtil;
import com.blankj.utilcode.util.LogUtils;
import com.eldania.uboxpro.databinding.AddevActivityDeviceInfoNameBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registered with ARouter under this path. The generic arguments tie the screen to its
 * data-binding class and to AddevInfoNameViewModel, whose fields carry nearly all the state read
 * below.
 */
@Route(path = "/device/camera_info")
public class AddevInfoNameActivity extends BaseDevActivity<AddevActivityDeviceInfoNameBinding, AddevInfoNameViewModel> {

    /**
     * Log tag passed to every LogUtils call in this class.
     */
    private final String TAG = "AddevInfoNameAct";
    /**
     * Makes sure the location permission dialog is requested at most once.
     * checkLocationPermissions clears it before asking and the permission callback clears it
     * again. onCreate sets it back to true, so only a newly created activity asks again.
     */
    private boolean needRequestLocationPermission = true;

    @Override
    public AddevInfoNameViewModel initViewModel() {
        // The view model comes from the shared DeviceViewModelFactory built on the application,
        // not on the activity.
        return ViewModelProviders.of(this, DeviceViewModelFactory.getInstance(this.getApplication()))
                .get(AddevInfoNameViewModel.class);
    }

    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.addev_activity_device_info_name;
    }

    @Override
    public int initVariableId() {
        // Data-binding variable id under which the base class exposes the view model to the
        // layout.
        return cn.sylato.device.BR.AddCameraInfoVM;
    }

    @Override
    public void back(View v) {
        // The double-click guard drops rapid repeat taps, so onBackPressed cannot run twice for
        // one quick double tap.
        if (UbiaUtil.isDoubleClick()) {
            return;
        }
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Bluetooth cleanup happens only for BLE flows that have a current device. The scanner is
        // always released first. After that, GATT devices drop their selected connection and every
        // other BLE type stops advertising instead.
        if (viewModel.isBle && viewModel.currDevice != null) {
            BleAdvertisingModel.getInstance().releseBlueToothScanner();
            if (viewModel.currDevice.bleType == Device.BLE_TYPE_GATT) {
                viewModel.releaseSelBleConnect();
            } else {
                BleManager.stopAdvertising();
            }
        }
        finish();
    }

    public void onClickArea(View v) {
        if (UbiaUtil.isDoubleClick()) {
            return;
        }
        // The area list is not shown at once; showAreaDialogCheck hides the keyboard and posts the
        // popup.
        showAreaDialogCheck();

    }

    /**
     * Created in a field initializer, so it uses the looper of the thread that builds the
     * activity. The wait-dialog timeout, the delayed voice release and the delayed area popup are
     * all posted here. onPause removes everything still queued on it.
     */
    public Handler voiceHandler = new Handler();

    /**
     * Upper bound in milliseconds for how long the wait dialog can stay open after onCreate.
     */
    private static final long MAX_WAIT_DIALOG_DURATION_MS = 6000;

    /**
     * Held in a field so that setValidAreaText can remove this exact Runnable instance from
     * voiceHandler.
     */
    private final Runnable waitDialogTimeoutRunnable = this::dismissWaitDialog;

    private void setValidAreaText(String name) {
        // A null or empty name leaves both the text and the wait dialog alone, so the timeout
        // stays armed until a real name arrives.
        if (TextUtils.isEmpty(name)) {
            return;
        }
        binding.addAreaTv.setText(name);
        // The pending timeout is cancelled before dismissing, so the Runnable does not fire later
        // on a dialog that is already closed.
        voiceHandler.removeCallbacks(waitDialogTimeoutRunnable);
        dismissWaitDialog();
    }

    public void onClickName(View v) {
        if (UbiaUtil.isDoubleClick()) {
            return;
        }
        // Car-type devices keep their preset name; reflashDeviceInfoName sets this flag and also
        // hides the dropdown arrow.
        if (viewModel.isInneCarType) {
            LogUtils.dTag(TAG, "onClickName isInneCarType  return");
            return;
        }
        showNameDialog();

    }

    public void onClickGoNext(View v) {
        if (UbiaUtil.isDoubleClick()) {
            return;
        }

        // Both fields are read as shown on screen; the area text is filled by setValidAreaText or
        // by a pick from the area popup.
        String devName = binding.deviceNameEt.getText().toString();
        String areaname = binding.addAreaTv.getText().toString();
        if (TextUtils.isEmpty(devName)) {
            getHelper().showMessage(getString(R.string.add_input_name));
            return;
        } else if (devName.length() > 32) {
            getHelper().showMessage(R.string.add_device_name_long);
            return;
        }
        if (TextUtils.isEmpty(areaname)) {
            getHelper().showMessage(R.string.main_family_add_name_empty);
            return;
        }
        // An area string alone is not enough; a selected localInfo object is required, since its
        // id decides the branch below.
        if (viewModel.localInfo == null) {
            LogUtils.dTag(TAG, "onClickGoNext viewModel.localInfo == null");
            getHelper().showMessage(getString(R.string.add_select_area));
            return;
        }

        String reportStr = "wifi_device_info";
        // 4G is checked before the relay flags, so a device with both is4G and isRelay set is
        // reported as "4g_device_info".
        if (viewModel.is4G) {
            reportStr = "4g_device_info";
        } else if (viewModel.isRelay || viewModel.isRelay4G || viewModel.isRelayCamera) {
            reportStr = "relay_device_info";
        }
        // localInfo is known to be non-null here, so the fourth argument is true at this point.
        // The equals test reports whether the user kept the name that reflashDeviceInfoName
        // auto-filled.
        ReportAliUtil.getInstance().reportDeviceInfoSubmit(reportStr, devName.length(),
                viewModel.isBle, viewModel.is4G,
                viewModel.localInfo != null, TextUtils.equals(devName, defaultDeviceName),
                areaname.length(), viewModel.localInfo.getId());

        // A positive id goes straight to the token request. A zero or negative id instead passes
        // the typed area name to addFamilyToServer, and no token is requested from this method.
        if (viewModel.localInfo.getId() > 0) {
            LogUtils.dTag(TAG, "onClickGoNext viewModel.localInfo.getId()=" + viewModel.localInfo.getId());
            checkNameGetToken();
            return;
        }
        viewModel.addFamilyToServer(areaname);
    }

    public void selectName(View v) {
        // Each quick-pick preset has a container id and a text id, and either one sets the same
        // name. Views with any other id leave the name unchanged.
        if (v.getId() == R.id.name_1_ll || v.getId() == R.id.name_1_tv) {
            binding.deviceNameEt.setText(R.string.comm_frontdoor);
        }
        if (v.getId() == R.id.name_2_ll || v.getId() == R.id.name_2_tv) {
            binding.deviceNameEt.setText(R.string.comm_livingroom);
        }
        if (v.getId() == R.id.name_3_ll || v.getId() == R.id.name_3_tv) {
            binding.deviceNameEt.setText(R.string.comm_backdoor);
        }
    }

    public void initView() {
        // initLocalInfo runs first. initDeviceInfo then fills the header and the default name from
        // the flags that initExtraData already copied in.
        viewModel.initLocalInfo(this);
        initDeviceInfo();
        setupTouchOutsideHideKeyboard();

    }

    /**
     * Name last filled in automatically. onClickGoNext compares the submitted name with it for
     * reporting.
     */
    private String defaultDeviceName = "";

    private void reflashDeviceInfoName() {

        // Starts at -1, meaning no flag. A BLE device's own info takes priority. Otherwise, or
        // when that gives 0 or less, a positive scanDevType from the intent is used. For example,
        // a non-BLE device with scanDevType -1 keeps -1 and gets the generic smart-device name.
        int deviceNameFlag = -1;
        String name = getString(R.string.add_add_smart_device);
        if (viewModel.isBle && viewModel.currDevice != null && viewModel.currDevice.deviceInfo != null) {
            deviceNameFlag = DeviceUtil.getDeviceNameFlag(viewModel.currDevice.deviceInfo);
            LogUtils.dTag(TAG, "getDeviceNameFlag,flag=" + deviceNameFlag + ",type=" + viewModel.currDevice.deviceInfo.type);
        }
        if (deviceNameFlag <= 0 && viewModel.scanDevType > 0) {
            deviceNameFlag = DeviceUtil.getDeviceNameFlag(viewModel.scanDevType);
            LogUtils.dTag(TAG, "getDeviceNameFlag,flag=" + deviceNameFlag + ",scanDevType =" + viewModel.scanDevType);
        }

        // Reset on every call, so re-running after the device type becomes known clears an earlier
        // car-type state.
        viewModel.isInneCarType = false;
        if (deviceNameFlag == DeviceUtil.DEVICE_NAME_FLAG_RELAY) {
            name = getString(R.string.add_add_relay_device);
        } else if (deviceNameFlag == DeviceUtil.DEVICE_NAME_FLAG_RELAY_CAMERA) {
            name = getString(R.string.add_add_relay_camera);
        } else if (deviceNameFlag == DeviceUtil.DEVICE_NAME_FLAG_HUTER) {
            name = getString(R.string.add_smart_hunting_machine);
        } else if (deviceNameFlag == DeviceUtil.DEVICE_NAME_FLAG_INCAR) {
            name = getString(R.string.add_car_sentry_surveillance);
            // Only the car type locks the name: the dropdown arrow is hidden and onClickName
            // ignores taps.
            viewModel.isInneCarType = true;
        } else if (deviceNameFlag == DeviceUtil.DEVICE_NAME_FLAG_ZX) {
            name = getString(R.string.add_intelligent_surveillance_device);
        }
        // Recorded before being shown, so the report in onClickGoNext can tell an untouched
        // default from an edited name.
        defaultDeviceName = name;
        binding.deviceNameEt.setText(name);
        if (viewModel.isInneCarType) {
            binding.nameDown.setVisibility(View.GONE);
        } else {
            binding.nameDown.setVisibility(View.VISIBLE);
        }

        LogUtils.dTag(TAG, "reflashDeviceInfoName,is4G=" + viewModel.is4G + ",name_flag=" + deviceNameFlag + ",isInneCarType=" + viewModel.isInneCarType);
    }

    private void initDeviceInfo() {
        // Builds the three-step progress header: step one is highlighted in blue and the other two
        // are gray.
        binding.detailTitle.title.setText(getString(R.string.add_set_device_info));

        // Any exception while setting the header is printed and the rest of the block is skipped,
        // including reflashDeviceInfoName.
        try {
            // A relay without a camera, or a relay 4G device, gets the relay step-one icon; all
            // other devices use the generic info icon.
            if ((viewModel.isRelay && !viewModel.isRelayCamera) || viewModel.isRelay4G) {
                binding.guideTitle.imageView1.setImageResource(R.drawable.addev_relay_check_1);
            } else {
                binding.guideTitle.imageView1.setImageResource(R.drawable.adddevice_icon_info_selected);
            }
            binding.guideTitle.textView1.setText(R.string.add_sonic_searchdevice);
            binding.guideTitle.textView1.setTextColor(getResources().getColor(R.color.skin_color_primary_blue_00c2f3));
            // Relay flags are checked before is4G, so a relay that is also 4G shows the
            // network-check step rather than the 4G-signal step.
            if (viewModel.isRelay || viewModel.isRelayCamera) {
                binding.guideTitle.imageView2.setImageResource(R.drawable.addev_ic_net_check_n);
                binding.guideTitle.textView2.setText(R.string.add_network_connect);
            } else if (viewModel.is4G) {
                binding.guideTitle.imageView2.setImageResource(R.drawable.addev_ic_4g_signal_n);
                binding.guideTitle.textView2.setText(R.string.add_network_connect);
            } else {
                binding.guideTitle.imageView2.setImageResource(R.drawable.addev_ic_wifi_signal_n);
                binding.guideTitle.textView2.setText(R.string.add_setup_wifi);
            }
            binding.guideTitle.textView2.setTextColor(getResources().getColor(R.color.comm_text_gray_99));
            binding.guideTitle.imageView3.setImageResource(R.drawable.addev_ic_add_finish);
            binding.guideTitle.textView3.setText(R.string.add_add_device);
            binding.guideTitle.textView3.setTextColor(getResources().getColor(R.color.comm_text_gray_99));
            reflashDeviceInfoName();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Must run before initView, because reflashDeviceInfoName and initDeviceInfo read the flags
     * set here. Missing booleans default to false, dev_type to -1 and strings to null.
     */
    private void initExtraData() {
        viewModel.selectUidStr = getIntent().getStringExtra("uid");
        viewModel.isBle = getIntent().getBooleanExtra("isBle", false);
        viewModel.is4G = getIntent().getBooleanExtra("is4G", false);
        viewModel.isRelay = getIntent().getBooleanExtra("isRelay", false);
        viewModel.isRelayCamera = getIntent().getBooleanExtra("isRelayCamera", false);
        viewModel.issues = getIntent().getStringExtra("issues");
        viewModel.apn = getIntent().getStringExtra("apn");
        // The 4G credentials and APN details are read only for 4G devices; otherwise these fields
        // stay as the view model left them.
        if (viewModel.is4G) {
            viewModel.devPwd_4g = getIntent().getStringExtra("devpwd");
            viewModel.devPkg_4g = getIntent().getStringExtra("pkg");
            viewModel.devUser_4g = getIntent().getStringExtra("user");
            viewModel.apnInfo = getIntent().getStringExtra("apnInfo");
            viewModel.hasApnInfo = getIntent().getBooleanExtra("hasApnInfo", false);
        }
        viewModel.scanResultString = getIntent().getStringExtra("result");

        viewModel.isRelay4G = getIntent().getBooleanExtra("isRelay4G", false);

        viewModel.scanDevType = getIntent().getIntExtra("dev_type", -1);
        viewModel.is5gWifiDevice = getIntent().getBooleanExtra("is_wifi_5g", false);
        viewModel.isNeedGotoQRcode = getIntent().getBooleanExtra("apn_need_goto_qrcode_4g", false);
        viewModel.isFromApnSetting = getIntent().getBooleanExtra("FROM_APN_SETTING", false);

        // Called only after every field above has been assigned from the intent.
        viewModel.initExtraData();

        // The report context is updated after the view model's own initExtraData, so it sees
        // currDevice as that call left it.
        ReportAliUtil.getInstance().updateAddContext(null, "", viewModel.selectUidStr, viewModel.is4G, viewModel.isBle, viewModel.isRelay || viewModel.isRelay4G,
                viewModel.isRelayCamera, viewModel.currDevice);
        LogUtils.dTag(TAG, "initExtraData ,isble：" + viewModel.isBle + ",uid:" + viewModel.selectUidStr + ",is4G=" + viewModel.is4G + ", scanDevType=" +
                viewModel.scanDevType + ", isRelay=" + viewModel.isRelay + ",isRelayCamera=" + viewModel.isRelayCamera + ",isRelay4G=" + viewModel.isRelay4G + ",is5gWifiDevice" + viewModel.is5gWifiDevice);
    }

    /**
     * Builds the relay type-selection screen. A token's zone id overwrites the one on localInfo
     * before the area is serialized. The device name comes from the token when there is one,
     * otherwise from the text field. A non-empty temporary token is sent under both "token" and
     * "tempToken".
     */
    private void gotoRelayPage(TempLocalToken tempLocalToken) {
        Intent intent = new Intent(AddevInfoNameActivity.this, AddevRelaySellectTypeActivity.class);
        Bundle bd = new Bundle();
        // With no localInfo the bundle stays empty and no "local" extra is sent.
        if (viewModel.localInfo != null) {
            if (tempLocalToken != null) {
                viewModel.localInfo.setZoneId(tempLocalToken.getZoneId());
            }
            viewModel.checkLocationLatOk();
            bd.putSerializable("local", viewModel.localInfo);
            intent.putExtras(bd);
        }
        String deviceName = tempLocalToken != null ? tempLocalToken.getName() : binding.deviceNameEt.getText().toString();
        if (tempLocalToken != null) {
            if (!TextUtils.isEmpty(tempLocalToken.getTempToken())) {
                intent.putExtra("token", tempLocalToken.getTempToken());
                intent.putExtra("tempToken", tempLocalToken.getTempToken());
            }
            if (!TextUtils.isEmpty(tempLocalToken.getRequestId())) {
                intent.putExtra("requestId", tempLocalToken.getRequestId());
            }
        }
        intent.putExtra("devName", deviceName);
        intent.putExtras(bd);
        if (!TextUtils.isEmpty(viewModel.selectUidStr)) {
            intent.putExtra("uid", viewModel.selectUidStr);
        }
        intent.putExtra("is4G", viewModel.is4G);
        intent.putExtra("isBle", viewModel.isBle);
        intent.putExtra("isRelay", viewModel.isRelay);
        intent.putExtra("isRelay4G", viewModel.isRelay4G);
        startActivity(intent);
    }


    /**
     * Builds the Wi-Fi password screen. Unlike the relay and 4G paths, it neither copies the
     * token's zone id into localInfo nor takes the name from the token; the text field is always
     * used.
     */
    private void gotoNextWifiPage(TempLocalToken tempLocalToken) {
        Intent intent = new Intent(AddevInfoNameActivity.this, AddevWifiPasswordActivity.class);
        Bundle bd = new Bundle();
        if (viewModel.localInfo != null) {
            viewModel.checkLocationLatOk();
            bd.putSerializable("local", viewModel.localInfo);
        }
        if (tempLocalToken != null) {
            if (!TextUtils.isEmpty(tempLocalToken.getTempToken())) {
                intent.putExtra("token", tempLocalToken.getTempToken());
                intent.putExtra("tempToken", tempLocalToken.getTempToken());
            }
            if (!TextUtils.isEmpty(tempLocalToken.getRequestId())) {
                intent.putExtra("requestId", tempLocalToken.getRequestId());
            }
        }
        intent.putExtra("devName", binding.deviceNameEt.getText().toString());
        intent.putExtras(bd);
        if (!TextUtils.isEmpty(viewModel.selectUidStr)) {
            intent.putExtra("uid", viewModel.selectUidStr);
        }
        // Optional extras are added only when meaningful: dev_type only when positive and
        // is_wifi_5g only when true.
        if (viewModel.scanDevType > 0) {
            intent.putExtra("dev_type", viewModel.scanDevType);
        }
        if (viewModel.is5gWifiDevice) {
            intent.putExtra("is_wifi_5g", viewModel.is5gWifiDevice);
        }
        intent.putExtra("is4G", viewModel.is4G);
        intent.putExtra("isBle", viewModel.isBle);
        intent.putExtra("isRelay", viewModel.isRelay);
        startActivity(intent);
    }

    /**
     * Builds the 4G follow-up screen. The target is chosen in this order: the QR screen when
     * isNeedGotoQRcode is set, the connect screen when a uid is known, and the QR screen
     * otherwise. For example, a known uid with isNeedGotoQRcode true still goes to the QR screen.
     */
    private void gotoNext4GPage(TempLocalToken tempLocalToken) {
        Intent intent = new Intent();
        Bundle bd = new Bundle();
        if (viewModel.isNeedGotoQRcode) {
            LogUtils.dTag(TAG, " goto  AddevQrCodeActivity 4g isNeedGotoQRcode=true selectUidStr：" + viewModel.selectUidStr);
            intent.setClass(AddevInfoNameActivity.this, AddevQrCodeActivity.class);
            intent.putExtra("apn_need_goto_qrcode_4g", viewModel.isNeedGotoQRcode);
        } else if (!TextUtils.isEmpty(viewModel.selectUidStr)) {
            intent.setClass(AddevInfoNameActivity.this, AddevConnectFourActivity.class);
        } else {
            intent.setClass(AddevInfoNameActivity.this, AddevQrCodeActivity.class);
        }
        if (viewModel.localInfo != null) {
            if (tempLocalToken != null) {
                viewModel.localInfo.setZoneId(tempLocalToken.getZoneId());
            }
            viewModel.checkLocationLatOk();
            bd.putSerializable("local", viewModel.localInfo);
            intent.putExtras(bd);
        }
        String deviceName = tempLocalToken != null ? tempLocalToken.getName() : binding.deviceNameEt.getText().toString();
        if (tempLocalToken != null) {
            if (!TextUtils.isEmpty(tempLocalToken.getTempToken())) {
                intent.putExtra("token", tempLocalToken.getTempToken());
                intent.putExtra("tempToken", tempLocalToken.getTempToken());
            }
            if (!TextUtils.isEmpty(tempLocalToken.getRequestId())) {
                intent.putExtra("requestId", tempLocalToken.getRequestId());
            }
        }
        intent.putExtra("devName", deviceName);
        if (!TextUtils.isEmpty(viewModel.selectUidStr)) {
            intent.putExtra("uid", viewModel.selectUidStr);
        }
        if (viewModel.scanDevType > 0) {
            intent.putExtra("dev_type", viewModel.scanDevType);
        }
        if (viewModel.is5gWifiDevice) {
            intent.putExtra("is_wifi_5g", viewModel.is5gWifiDevice);
        }
        // Scan-based credentials take precedence. When a scan result string exists and AddevConfig
        // holds a parsed result, its devpwd, user and pkg are sent as "key", "ssidStr" and "pkg".
        // Without a scan string, the 4G credentials from the intent are used only if devPwd_4g is
        // non-empty. With neither, no credential extras are added.
        if (!TextUtils.isEmpty(viewModel.scanResultString)) {
            intent.putExtra("result", viewModel.scanResultString);
            if (AddevConfig.get().scanResult != null) {
                intent.putExtra("key", AddevConfig.get().scanResult.devpwd);
                intent.putExtra("ssidStr", AddevConfig.get().scanResult.user);
                intent.putExtra("pkg", AddevConfig.get().scanResult.pkg);
            }
        } else if (!TextUtils.isEmpty(viewModel.devPwd_4g)) {
            intent.putExtra("devpwd", viewModel.devPwd_4g);
            intent.putExtra("pkg", viewModel.devPkg_4g);
            intent.putExtra("user", viewModel.devUser_4g);
        }
        // The APN-setting origin flag is added only when true.
        if (viewModel.isFromApnSetting) {
            intent.putExtra("FROM_APN_SETTING", viewModel.isFromApnSetting);
        }
        intent.putExtra("isBle", viewModel.isBle);
        intent.putExtra("is4G", viewModel.is4G);
        intent.putExtra("isRelay", viewModel.isRelay);
        intent.putExtra("isRelay4G", viewModel.isRelay4G);
        intent.putExtra("issues", viewModel.issues);
        intent.putExtra("apn", viewModel.apn);
        startActivity(intent);
    }

    /**
     * Called from the mTempTokenData observer once a token exists. A plain relay goes to the relay
     * page. 4G or relay 4G goes to the 4G page, and everything else goes to Wi-Fi. For example,
     * isRelay and isRelay4G both true takes the 4G path.
     */
    private void gotoNextPage(TempLocalToken tempLocalToken) {
        viewModel.checkLocationLatOk();
        if (viewModel.isRelay && !viewModel.isRelay4G) {
            gotoRelayPage(tempLocalToken);
        } else if (viewModel.is4G || viewModel.isRelay4G) {
            gotoNext4GPage(tempLocalToken);
        } else {
            gotoNextWifiPage(tempLocalToken);
        }
        if (viewModel.localInfo != null) {
            LogUtils.iTag(TAG, "gotoNextPage localInfo getLatitude:" + viewModel.localInfo.getLatitude() + "," + viewModel.localInfo.getLongitude());
        }

    }

    /**
     * Run from onResume. Either fine or coarse location counts as granted. Without permission it
     * asks only once, guarded by needRequestLocationPermission. With permission but location
     * services turned off, the view model falls back to createDefaultLocalByIpIfNeeded. Once it
     * has already asked and permission is still missing, nothing happens.
     */
    private void checkLocationPermissions() {
        viewModel.isHasLocalPermission = hasPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION})
                || hasPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION});
        viewModel.isLocationEnabled = isLocationEnabled();
        LogUtils.dTag(TAG, "onResume check LocationPermissions ，isHasPermission=" + viewModel.isHasLocalPermission + ",needRequestPermission=" + needRequestLocationPermission
                + ",isLocationEnabled=" + viewModel.isLocationEnabled);
        if (!viewModel.isHasLocalPermission) {
            if (needRequestLocationPermission) {
                needRequestLocationPermission = false;
                requestPermissionGroup(PermissionConstant.CODE_FOR_LOCATION_PERMISSION_ALL);
            }
        } else if (!viewModel.isLocationEnabled) {
            viewModel.createDefaultLocalByIpIfNeeded();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registered with the app's activity manager before super.onCreate. viewModel is first
        // used after super.onCreate, in initExtraData.
        ActivityManager.getAppManager().addActivity(this);
        super.onCreate(savedInstanceState);

        // Extras must be copied before initView reads them.
        initExtraData();
        initView();
        needRequestLocationPermission = true;
        viewModel.isHasBluePermission = isHasBluetoothPermission();
        // The dialog closes through whichever comes first: setValidAreaText receiving a non-empty
        // name, or this 6 s timeout.
        showWaitDialog();
        voiceHandler.postDelayed(waitDialogTimeoutRunnable, MAX_WAIT_DIALOG_DURATION_MS);
        // Called with two nulls here; how those are handled is up to the view model.
        viewModel.fillCountry(null, null);
    }

    @Override
    public void onPause() {
        // Clears every callback queued on voiceHandler: the wait-dialog timeout, the delayed voice
        // release and any area popup not yet shown. Because the timeout is removed too, the dialog
        // is dismissed directly on the next line.
        voiceHandler.removeCallbacksAndMessages(null);
        dismissWaitDialog();
        SoundPoolUtil.getInstance().releasePlayer();
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onResume() {
        super.onResume();
        // The area text is disabled and ellipsized each time the screen comes back.
        setLocalTextEnable(false);
        checkLocationPermissions();
        // Posted on voiceHandler, so it is dropped if onPause runs within the 1000 ms delay.
        voiceHandler.postDelayed(() -> releaseAllPlayerVoice(true), 1000);
    }

    @Override
    public void onStart() {
        super.onStart();
        releaseAllPlayerVoice(false);
        // Earlier players are released without the flag before this step's voice prompt is queued.
        SoundPoolUtil.getInstance().playDelay(this, SoundPoolUtil.SOUND_add4_config_dev_info);
        // Device info is fetched by uid only when no positive scan type came in the intent and the
        // uid is longer than 6 characters. A 6-character uid is skipped.
        if (viewModel.scanDevType <= 0 && viewModel.selectUidStr != null && viewModel.selectUidStr.length() > 6) {
            viewModel.getUidDeviceInfo(viewModel.selectUidStr);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array is ignored.
        if (grantResults.length > 0) {
            // The permission names are paired with their results so each location permission can
            // be looked up by name.
            Map<String, Integer> perms = new HashMap<>();
            for (int i = 0; i < permissions.length; i++) {
                perms.put(permissions[i], grantResults[i]);
            }
            if (requestCode == PermissionConstant.CODE_FOR_LOCATION_PERMISSION_ALL) {
                // A result of 0 is PackageManager.PERMISSION_GRANTED; either fine or coarse being
                // granted is enough to start location updates.
                boolean isGranted = Integer.valueOf(0).equals(perms.get(Manifest.permission.ACCESS_FINE_LOCATION))
                        || Integer.valueOf(0).equals(perms.get(Manifest.permission.ACCESS_COARSE_LOCATION));
                // Cleared whatever the outcome, so onResume will not ask a second time.
                needRequestLocationPermission = false;
                if (isGranted) {
                    viewModel.isHasLocalPermission = true;
                    viewModel.startLocation();
                    return;
                }
                // The denial message appears only when the system would still show a rationale for
                // the first permission. After that check, the IP-based default area is used.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                    getHelper().showMessage(getString(R.string.comm_permission_denied));
                }
                viewModel.isHasLocalPermission = false;
                viewModel.createDefaultLocalByIpIfNeeded();
            }
        }
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void initViewObservable() {
        // Every observer that touches the UI checks isActivityRunning first. The local-info and
        // area-name observers both go through setValidAreaText, so either can close the wait
        // dialog.
        viewModel.mLocalInfoLiveData.observe(this, (localInfo) -> {
            if (isActivityRunning && localInfo != null) {
                setValidAreaText(localInfo.getLocalName());
            }
        });

        viewModel.addAreaName.observe(this, (s) -> {
            if (isActivityRunning && s != null) {
                setValidAreaText(s);
            }
        });
        viewModel.enableAreaTv.observe(this, (b) -> {
        });

        viewModel.loginTimeoutDialogData.observe(this, (b) -> {
            if (isActivityRunning) {
                DialogUtil.getInstance().showLoginTimeoutDialog(this);
            }
        });
        viewModel.reflashDeviceInfoNameData.observe(this, (b) -> {
            if (isActivityRunning) {
                reflashDeviceInfoName();
            }
        });

        // A true value runs the same name checks and token request as confirming with an existing
        // area; false does nothing.
        viewModel.gotoAddWifiOrFour.observe(this, (b) -> {
            if (b) {
                checkNameGetToken();
            }
        });

        // A non-null token starts the routing in gotoNextPage; null values are ignored.
        viewModel.mTempTokenData.observe(this, (tempLocalToken) -> {
            if (tempLocalToken != null) {
                gotoNextPage(tempLocalToken);
            }
        });
        // After an area is created, the list is reloaded from LocalDB and its first entry becomes
        // the selected area. If the list has exactly one entry, that loaded object is renamed to
        // the "my home" string first. For example, a single area appears as the localized "my
        // home" text. Any exception is printed and the selection is left unchanged.
        viewModel.finishCreateLocalAddrData.observe(this, (success) -> {
            if (success) {
                dismissDialog();
                LogUtils.dTag(TAG, "finishCreateLocalAddrData =true ");
                try {
                    viewModel.localInfos = new LocalDB(getApplication()).getLocalList();
                    if (viewModel.localInfos != null && !viewModel.localInfos.isEmpty()) {
                        if (viewModel.localInfos.size() == 1) {
                            final String handlerName = getString(R.string.comm_my_home);
                            viewModel.localInfos.get(0).setLocalName(handlerName);
                        }

                        String area = viewModel.localInfos.get(0).getLocalName();
                        if (!TextUtils.isEmpty(area)) {
                            setValidAreaText(area);
                        }
                        viewModel.setArea(viewModel.localInfos.get(0));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });
    }

    /**
     * Repeats the empty check and the 32-character limit, because the gotoAddWifiOrFour observer
     * reaches here without going through onClickGoNext.
     */
    private void checkNameGetToken() {
        String name = binding.deviceNameEt.getText().toString();
        if (TextUtils.isEmpty(name)) {
            getHelper().showMessage(getString(R.string.add_input_name));
            return;
        } else if (name.length() > 32) {
            getHelper().showMessage(R.string.add_device_name_long);
            return;
        }
        viewModel.getLocalTempToken(name);
    }

    private void showAreaDialogCheck() {
        // The keyboard is hidden only when some view has focus.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = getCurrentFocus();
        if (v != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        // The popup is posted 80 ms later on voiceHandler, so an onPause in between cancels it.
        voiceHandler.postDelayed(this::showAreaDialog, 80);
    }

    /**
     * Builds a full-width, focusable popup of fixed height dp_356, anchored below the area row.
     * The arrow points up while it is open and down again when it is dismissed. The rows come from
     * localInfos in list order.
     */
    private void showAreaDialog() {
        //弹出地区
        binding.nameDown2.setImageResource(R.drawable.comm_ic_pip_up);
        View popupView = LayoutInflater.from(this).inflate(R.layout.dialog_area, null);
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels;
        float dp100 = getResources().getDimension(R.dimen.dp_100);

        int[] location = new int[2];
        binding.addAreaLl.getLocationOnScreen(location);
        int height = binding.addAreaLl.getHeight();
        int maxHeight = (int) getResources().getDimension(R.dimen.dp_356);
        final PopupWindow popupWindow = new PopupWindow(popupView,
                ViewGroup.LayoutParams.MATCH_PARENT, maxHeight, true);
        LogUtils.iTag(TAG, "show AreaDialog maxHeight= " + maxHeight + "， screenHeight=" + screenHeight + " ，location[1]=" + location[1] + ",addAreaLl.getHeight=" + binding.addAreaLl.getHeight());
        popupWindow.setContentView(popupView);

        ListView listView = popupView.findViewById(R.id.family_lv);

        List<Map<String, Object>> list_map = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < viewModel.localInfos.size(); i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("name", viewModel.localInfos.get(i).getLocalName());
            map.put("id", viewModel.localInfos.get(i).getId());
            list_map.add(map);
        }

        // The clicked position indexes localInfos directly, which works because list_map was built
        // from it in the same order. Choosing a row sets both the shown text and the view model's
        // area.
        listView.setOnItemClickListener((adapterView, view, i, l) -> {
            binding.addAreaTv.setText(viewModel.localInfos.get(i).getLocalName());
            viewModel.setArea(viewModel.localInfos.get(i));

            LogUtils.dTag(TAG, "localInfo = " + viewModel.localInfo.getZoneId() + " " + viewModel.localInfo.getCountryName() + " " + viewModel.localInfo.getLocalName());
            setLocalTextEnable(false);
            popupWindow.dismiss();
        });
        SimpleAdapter adapter = new SimpleAdapter(this, list_map, R.layout.item_list_location,
                new String[]{"name", "id"},
                new int[]{android.R.id.text1, android.R.id.text2});
        // Binds the second text view by hand. It is shown only when the row's id equals 0 and is
        // hidden for any other id or a non-Integer value; for example, id 5 is hidden and id 0 is
        // shown. Returning false leaves the default text binding for every other view.
        adapter.setViewBinder((view, data, textRepresentation) -> {
            if (view.getId() == android.R.id.text2) {
                if (!(data instanceof Integer)) {
                    view.setVisibility(View.GONE);
                } else {
                    int i = ((Integer) data).intValue();
                    if (i != 0) {
                        view.setVisibility(View.GONE);
                    } else {
                        view.setVisibility(View.VISIBLE);
                    }
                }
                return true;
            }
            return false;
        });

        listView.setAdapter(adapter);
        popupWindow.setOnDismissListener(() -> {
            binding.nameDown2.setImageResource(R.drawable.comm_ic_pip_down);
        });
        popupWindow.showAsDropDown(binding.addAreaLl);
    }

    /**
     * false disables the area text and ellipsizes it at the end; true enables it with horizontal
     * scrolling.
     */
    private void setLocalTextEnable(boolean b) {
        binding.addAreaTv.setEnabled(b);
        if (b) {
            binding.addAreaTv.setHorizontallyScrolling(true);
        } else {
            binding.addAreaTv.setEllipsize(TextUtils.TruncateAt.END);
        }
    }

    /**
     * Same popup layout as the area list, anchored to the name row. nameInfos is rebuilt with the
     * ten preset names on every open, and each row's id is its index.
     */
    private void showNameDialog() {
        binding.nameDown.setImageResource(R.drawable.comm_ic_pip_up);
        View popupView = LayoutInflater.from(this).inflate(R.layout.dialog_area, null);
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels;
        float dp100 = getResources().getDimension(R.dimen.dp_100);

        int[] location = new int[2];
        binding.deviceNameLl.getLocationOnScreen(location);
        int height = binding.deviceNameLl.getHeight();
        int maxHeight = (int) getResources().getDimension(R.dimen.dp_356);
        final PopupWindow popupWindow = new PopupWindow(popupView,
                ViewGroup.LayoutParams.MATCH_PARENT, maxHeight, true);
        viewModel.nameInfos = new ArrayList<>();

        viewModel.nameInfos.add(getString(R.string.comm_frontdoor));
        viewModel.nameInfos.add(getString(R.string.comm_livingroom));
        viewModel.nameInfos.add(getString(R.string.comm_backdoor));
        viewModel.nameInfos.add(getString(R.string.add_home));
        viewModel.nameInfos.add(getString(R.string.add_yard));
        viewModel.nameInfos.add(getString(R.string.add_farm));
        viewModel.nameInfos.add(getString(R.string.add_warehouse));
        viewModel.nameInfos.add(getString(R.string.add_construction_site));
        viewModel.nameInfos.add(getString(R.string.add_garage));
        viewModel.nameInfos.add(getString(R.string.add_dock));
        popupWindow.setContentView(popupView);

        ListView listView = popupView.findViewById(R.id.family_lv);

        List<Map<String, Object>> list_map = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < viewModel.nameInfos.size(); i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("name", viewModel.nameInfos.get(i));
            map.put("id", i);
            list_map.add(map);
        }

        listView.setOnItemClickListener((adapterView, view, i, l) -> {
            // The bounds check keeps a position outside nameInfos from changing the name.
            if (i >= 0 && i < viewModel.nameInfos.size()) {
                String name = viewModel.nameInfos.get(i);
                LogUtils.dTag(TAG, "setOnItemClickListener position= " + i + " id=" + l + " ,name=" + name);
                binding.deviceNameEt.setText(name);
                popupWindow.dismiss();
            }
        });
        SimpleAdapter adapter = new SimpleAdapter(this, list_map, R.layout.item_list_location,
                new String[]{"name", "id"},
                new int[]{android.R.id.text1, android.R.id.text2});
        // Since each id here is the row index, only the first preset (index 0) shows the second
        // text view.
        adapter.setViewBinder((view, data, textRepresentation) -> {
            if (view.getId() == android.R.id.text2) {
                if (!(data instanceof Integer)) {
                    view.setVisibility(View.GONE);
                } else {
                    int i = ((Integer) data).intValue();
                    if (i != 0) {
                        view.setVisibility(View.GONE);
                    } else {
                        view.setVisibility(View.VISIBLE);
                    }
                }
                return true;
            }
            return false;
        });

        listView.setAdapter(adapter);
        popupWindow.setOnDismissListener(() -> {
            binding.nameDown.setImageResource(R.drawable.comm_ic_pip_down);
        });
        popupWindow.showAsDropDown(binding.deviceNameLl);
    }

}
