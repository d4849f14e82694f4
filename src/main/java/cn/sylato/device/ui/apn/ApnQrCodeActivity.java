/*
 * Shows a QR code that carries APN settings for a device to scan, with a spoken and written tip on
 * how far to hold the phone, and routes the user onward once they tick a confirmation box.
 * onCreate reads the intent extras into the view model and sets up the views. onStart draws the QR
 * code from apnInfo and either requests device info by uid or builds the tip from defaults; the
 * tip is rebuilt whenever mInfoForAddData emits. While the page is open, the window is held at 80%
 * brightness at first, then follows later changes to the system brightness setting. Next opens the
 * discovery, power-on or device-name page, depending on flags read from the intent.
 */
package cn.sylato.device.ui.apn;

import android.bluetooth.BluetoothDevice;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import cn.sylato.device.BR;
import cn.sylato.device.R;
import cn.sylato.device.ble.BleManager;
import cn.sylato.device.repository.DeviceViewModelFactory;
import cn.sylato.device.ui.base.BaseDevActivity;
import cn.sylato.device.ui.config.AddevInfoNameActivity;
import cn.sylato.device.ui.main.AddevMainActivity;
import cn.sylato.device.ui.main.AddevReadyActivity;
import cn.sylato.device.ui.result.AddevResultTimeOutActivity;
import cn.sylato.device.util.ReportAliUtil;
import cn.sylato.mv.utils.UbiaAppUtils;
import cn.sylato.util.ActivityManager;
import cn.sylato.util.SoundPoolUtil;
import cn.sylato.util.StringUtils;
import cn.sylato.util.UbiaUtil;

import com.blankj.utilcode.util.LogUtils;
import com.sylato.serverapi.type.UbiaApiType_GetInfoForDeviceAddReplyData;
import com.eldania.uboxpro.databinding.AddevActivityApnSettingQrBinding;

public class ApnQrCodeActivity extends BaseDevActivity<AddevActivityApnSettingQrBinding, ApnQrCodeViewModel> {
    /**
     * Log tag used for every LogUtils call in this activity.
     */
    private final static String TAG = "QrCodeAPNAct";
    /**
     * Registered in registerBrightnessObserver and unregistered in onDestroy; it stays null if
     * registration never ran.
     */
    private ContentObserver brightnessObserver;
    /**
     * Bound to the main looper so the delayed dismiss of the wait dialog touches views on the UI
     * thread; onDestroy clears its queue.
     */
    public Handler mUiHandler = new Handler(Looper.getMainLooper());

    /**
     * Stays false for the first second after registration, so brightness changes made while the
     * page opens are not copied back into the window.
     */
    private boolean isBrightnessCanFixSystem = false; // 是否允许亮度固定

    @Override
    public ApnQrCodeViewModel initViewModel() {
        // The factory is an application-wide instance, so the view model's dependencies do not
        // hold this activity.
        return ViewModelProviders.of(this, DeviceViewModelFactory.getInstance(getApplication())).get(ApnQrCodeViewModel.class);
    }

    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.addev_activity_apn_setting_qr;
    }

    @Override
    public int initVariableId() {
        // Binding variable id under which the layout receives the view model.
        return BR.QrCodeApnVM;
    }

    /**
     * Picks one of three distance tips and matching sounds from the device's scan distance, using
     * two wording sets depending on isFromTimeout. A null data defaults to 10 cm. For example, 25
     * cm fails the 30 cm test and passes the 20 cm test, so it gets the 20 cm tip and sound; 15 cm
     * falls to the nearest-distance tip.
     */
    private void checkGetDeviceInfoResult(UbiaApiType_GetInfoForDeviceAddReplyData.Data data) {
        int distanceCm = 10;
        if (data != null) {
            distanceCm = data.scan_qrcode_distance_cm.intValue();
        }

        String tip = "";
        if (viewModel.isFromTimeout) {
            if (distanceCm >= 30) {
                tip = getString(R.string.add_apn_qr_tip30);
                SoundPoolUtil.getInstance().play(this, SoundPoolUtil.SOUND_add9_dev_scanning30);
            } else if (distanceCm >= 20) {
                tip = getString(R.string.add_apn_qr_tip20);
                SoundPoolUtil.getInstance().play(this, SoundPoolUtil.SOUND_add8_dev_scanning20);
            } else {
                tip = getString(R.string.add_apn_qr_tip);
                SoundPoolUtil.getInstance().play(this, SoundPoolUtil.SOUND_add7_dev_scanning10);
            }
        } else {
            if (distanceCm >= 30) {
                tip = getString(R.string.add_optimal_distance_device_phone30);
                SoundPoolUtil.getInstance().play(this, SoundPoolUtil.SOUND_add9_dev_scanning30);
            } else if (distanceCm >= 20) {
                tip = getString(R.string.add_optimal_distance_device_phone20);
                SoundPoolUtil.getInstance().play(this, SoundPoolUtil.SOUND_add8_dev_scanning20);
            } else {
                tip = getString(R.string.add_optimal_distance_device_phone);
                SoundPoolUtil.getInstance().play(this, SoundPoolUtil.SOUND_add7_dev_scanning10);
            }
        }

        // For the "apn_ctnet" issue, a formatted notice with a red bold restart phrase and two
        // line breaks goes before the distance tip, and the extra noneSimTv note is shown.
        StringBuilder sb = new StringBuilder();
        if (viewModel.issues != null && viewModel.issues.equals("apn_ctnet")) {
            String str = getString(cn.sylato.UBell.R.string.add_4g_apn_str);
            sb.append(String.format(str, "<b><font color='red' size='22'>" + getString(cn.sylato.UBell.R.string.add_4g_apn_restart_bold_str) + "</font></b>"));
            sb.append("<br><br>");
            binding.noneSimTv.setVisibility(View.VISIBLE);
            binding.noneSimTv.setText(R.string.add_4g_non_origin_tip);
        }
        tip = sb.append(tip).toString();
        // Html.fromHtml collapses raw newlines, so they become <br> to keep the string resources'
        // line breaks.
        tip = tip.replace("\n", "<br>");
        binding.qrTip.setText(Html.fromHtml(tip));
    }


    /**
     * The image view is made visible even when no bitmap was produced, and any exception from
     * encoding is only printed.
     */
    private void createQRImage(String infoStr) {
        try {
            Bitmap bitmap = viewModel.createQRImageFromUrl(infoStr);
            if (bitmap != null) {
                binding.fqCodeIv.setImageBitmap(bitmap);
            }
            binding.fqCodeIv.setVisibility(View.VISIBLE);
            LogUtils.dTag(TAG, "createQRImage  url：" + infoStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Opens the device-name page. BLE is passed on only when isBle is set and BleManager returns a
     * device for the uid; for example, isBle true with no known device reports a "qr" entry and
     * sends isBle false.
     */
    private void gotoDeviceInfoInputPage() {
        BluetoothDevice mdevice = BleManager.getBluetoothDevice(viewModel.selectUidStr);
        boolean isSupportBle = viewModel.isBle && (mdevice != null);
        boolean isFromScanCheck = getIntent().getBooleanExtra("from_scan_check",false);
        // The 4G QR follow-up is requested only when the APN step must go on to adding and this
        // page was not reached from a scan check.
        boolean needGotoQrCode4G = (viewModel.isNeedGotoAdd && !isFromScanCheck);
        String oldAddType = isSupportBle?"ble":"qr";
        ReportAliUtil.getInstance().reportEntry(oldAddType,"apn_setting",isSupportBle?"ble_add":"qr_add",viewModel.selectUidStr,true,isSupportBle,false,false);


        LogUtils.dTag(TAG,"gotoDeviceInfoInputPage  uid：" + viewModel.selectUidStr + ",isNoAdd="+viewModel.isNoAdd+",isFromTimeout="+viewModel.isFromTimeout + ",isRelay="+viewModel.isRelay+",isNeedGotoAdd="+viewModel.isNeedGotoAdd+",isCanGotoBleAdd="+isSupportBle+",isFromScanCheck="+isFromScanCheck+",needGotoQrCode4G="+needGotoQrCode4G);
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), AddevInfoNameActivity.class);
        intent.putExtra("uid", viewModel.selectUidStr);
        intent.putExtra("devpwd", viewModel.devPwd);
        intent.putExtra("pkg", viewModel.pkg);
        intent.putExtra("user", viewModel.user);
        intent.putExtra("is4G", viewModel.is4G);
        intent.putExtra("isBle",isSupportBle);
        intent.putExtra("isRelay", viewModel.isRelay);
        intent.putExtra("issues", viewModel.issues);
        // Unlike gotoPowerOnPage, "apn" here carries viewModel.apn, and the QR text travels under
        // "apnInfo".
        intent.putExtra("apn", viewModel.apn);
        intent.putExtra("isRelayCamera", viewModel.isRelayCamera);
        if (!StringUtils.isEmpty(viewModel.apnInfo)) {
            intent.putExtra("apnInfo", viewModel.apnInfo);
            intent.putExtra("hasApnInfo", true);
        }
        intent.putExtra("apn_need_goto_add", viewModel.isNeedGotoAdd);
        intent.putExtra("from_scan_check",isFromScanCheck);
        intent.putExtra("apn_need_goto_qrcode_4g", needGotoQrCode4G);
        startActivity(intent);
    }

    /**
     * Returns to the main add-device page and closes the device-name page. On the timeout path it
     * also closes the timeout result and APN pages, calls finishAllActivityAbout with the ready
     * page and this class, marks the intent FROM_APN_TIMEOUT, and finishes itself. Otherwise this
     * activity stays on the back stack.
     */
    private void gotoDiscoveryPage() {
        Intent intent = new Intent();
        intent.setClass(this, AddevMainActivity.class);
        ActivityManager.getAppManager().finishActivity(AddevInfoNameActivity.class);
        if (viewModel.isFromTimeout) {
            ActivityManager.getAppManager().finishActivity(AddevResultTimeOutActivity.class);
            ActivityManager.getAppManager().finishActivity(ApnInfoActivity.class);
            ActivityManager.getAppManager().finishActivity(AddevCheckApnActivity.class);
            ActivityManager.getAppManager().finishAllActivityAbout(AddevReadyActivity.class.getName(), ApnQrCodeActivity.class.getName());
            intent.putExtra("FROM_APN_TIMEOUT", true);
        }
        intent.putExtra("uid", viewModel.selectUidStr);
        intent.putExtra("isNeedInitBle", true);
        startActivity(intent);
        if (viewModel.isFromTimeout) {
            finish();
        }
    }


    /**
     * Used for eSIM devices. It passes the device extras to the ready page, and the QR text goes
     * under the "apn" key.
     */
    private void gotoPowerOnPage() {
        Intent intent = new Intent();
        intent.putExtra("uid", viewModel.selectUidStr);
        intent.putExtra("devpwd", viewModel.devPwd);
        intent.putExtra("pkg", viewModel.pkg);
        intent.putExtra("user", viewModel.user);
        intent.putExtra("is4G", viewModel.is4G);
        intent.putExtra("isBle", viewModel.isBle);
        intent.putExtra("isRelay", viewModel.isRelay);
        intent.putExtra("isRelayCamera", viewModel.isRelayCamera);
        intent.putExtra("isEsimCard", viewModel.isEsimCard);

        if (!StringUtils.isEmpty(viewModel.apnInfo)) {
            intent.putExtra("apn", viewModel.apnInfo);
            intent.putExtra("hasApnInfo", true);
        }
        intent.setClass(getApplicationContext(), AddevReadyActivity.class);
        startActivity(intent);
    }

    /**
     * Copies every extra into the view model. Missing booleans default to false and pkg to 0.
     * Missing strings are null, which the later emptiness checks and the "apn_ctnet" comparison
     * accept.
     */
    private void initExtraData() {
        viewModel.apnInfo = getIntent().getStringExtra("apnInfo");
        viewModel.selectUidStr = getIntent().getStringExtra("uid");
        viewModel.devPwd = getIntent().getStringExtra("devpwd");
        viewModel.pkg = getIntent().getIntExtra("pkg", 0);
        viewModel.issues = getIntent().getStringExtra("issues");
        viewModel.apn = getIntent().getStringExtra("apn");
        viewModel.user = getIntent().getStringExtra("user");
        viewModel.hasApnInfo = getIntent().getBooleanExtra("hasApnInfo", false);
        viewModel.isNoAdd = getIntent().getBooleanExtra("isNoAdd", false);
        viewModel.isBle = getIntent().getBooleanExtra("isBle", false);
        viewModel.is4G = getIntent().getBooleanExtra("is4G", false);
        viewModel.isRelay = getIntent().getBooleanExtra("isRelay", false);
        viewModel.isRelayCamera = getIntent().getBooleanExtra("isRelayCamera", false);
        viewModel.isFromTimeout = getIntent().getBooleanExtra("isFromTimeout", false);
        viewModel.isEsimCard = getIntent().getBooleanExtra("isEsimCard", false);
        viewModel.isNeedGotoAdd = getIntent().getBooleanExtra("apn_need_goto_add", false);

        viewModel.apnName = getIntent().getStringExtra("apn_name");
        viewModel.apnUserName = getIntent().getStringExtra("apn_user_name");
        viewModel.apnUserPw = getIntent().getStringExtra("apn_user_password");
        LogUtils.dTag(TAG, "initExtraData  apn：" + viewModel.apnName +",isEsimCard="+viewModel.isEsimCard+",selectUidStr="+viewModel.selectUidStr+",isBle="+viewModel.isBle+",isGotoAdd"+viewModel.isNeedGotoAdd);
    }

    /**
     * Ignored during a rapid repeat tap and while the confirmation box is unchecked. A no-add or
     * timeout flow goes back to discovery first, even for eSIM; otherwise eSIM goes to the
     * power-on page and all other cases to the device-name page.
     */
    public void onClickBtnNext(View view) {
        if (UbiaUtil.isDoubleClick()) {
            return;
        }
        if (binding.checkbox.isChecked()) {
            LogUtils.dTag(TAG,"onClickBtnNext  uid：" + viewModel.selectUidStr + ",isNoAdd="+viewModel.isNoAdd+",isFromTimeout="+viewModel.isFromTimeout);
            if(viewModel.isNoAdd || viewModel.isFromTimeout ){
                gotoDiscoveryPage();
            }else{
                if(viewModel.isEsimCard){
                    gotoPowerOnPage();
                }else{
                    gotoDeviceInfoInputPage();

                }
            }

        }
    }

    private void initView() {
        binding.detailTitle.title.setText(getString(R.string.add_setup_apn));
        binding.connectTv.setVisibility(View.GONE);
        binding.btnNext.setVisibility(View.VISIBLE);
        binding.tvChangeApn.setVisibility(View.VISIBLE);
        binding.llCheckbox.setVisibility(View.VISIBLE);
        binding.cameraSaveqrRl.setVisibility(View.GONE);

        // Keeps Next enabled only while the box is ticked. The tvCheckbox label below toggles the
        // box, so tapping it also fires this listener.
        binding.checkbox.setOnCheckedChangeListener((buttonView, isChecked1) -> {
            if(isChecked1){
                binding.btnNext.setEnabled(true);
            }else{
                binding.btnNext.setEnabled(false);
            }
        });

        binding.tvCheckbox.setOnClickListener(v -> {
            binding.checkbox.setChecked(!binding.checkbox.isChecked());
        });

        // The box may already be unchecked, and then setChecked(false) does not call the listener,
        // so Next is also disabled directly.
        binding.checkbox.setChecked(false);
        binding.btnNext.setEnabled(false);

        // The label reads "finish" on the timeout or eSIM paths and "next" otherwise.
        if (viewModel.isFromTimeout || viewModel.isEsimCard) {
            binding.btnNext.setText(R.string.comm_finish);
        } else {
            binding.btnNext.setText(R.string.comm_next);
        }
        try {
            binding.addGifView.setGifResource(R.drawable.addev_setting_wifi_qr_light);
            // setForceDarkAllowed exists only from API 29, so older systems skip it and the GIF
            // may be darkened there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                binding.addGifView.setForceDarkAllowed(false);
            }
            binding.gifView.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registered with ActivityManager before super.onCreate so that gotoDiscoveryPage and
        // other pages can close it by class.
        ActivityManager.getAppManager().addActivity(this);
        // Keeps the screen awake while the device scans the code.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 确保屏幕保持唤醒
        super.onCreate(savedInstanceState);
        // Extras must be in the view model before initView, because initView reads isFromTimeout
        // and isEsimCard.
        initExtraData();
        initView();

        registerBrightnessObserver();

    }

    @Override
    public void initViewObservable() {
        // Each emission rebuilds the tip and replays a sound, unless isActivityRunning says the
        // page is not active.
        viewModel.mInfoForAddData.observe(this, new Observer<UbiaApiType_GetInfoForDeviceAddReplyData.Data>() {
            @Override
            public void onChanged(UbiaApiType_GetInfoForDeviceAddReplyData.Data data) {
                if (!isActivityRunning) return;
                checkGetDeviceInfoResult(data);
            }
        });
    }


    /**
     * Runs every time the page becomes visible again, so the QR image, the info request or default
     * tip, and the wait dialog repeat on each return.
     */
    @Override
    public void onStart() {
        super.onStart();
        createQRImage(viewModel.apnInfo);
        // Uids of six characters or fewer skip the request, and the tip is built at once with the
        // 10 cm default.
        if (!TextUtils.isEmpty(viewModel.selectUidStr) && viewModel.selectUidStr.length() > 6) {
            viewModel.getSnInfo(null, viewModel.selectUidStr);
        } else {
            checkGetDeviceInfoResult(null);
        }


        if(viewModel.isBle &&viewModel.isEsimCard){
            viewModel.setApnInfoEsim();
        }
        // The dialog always closes 2.5 seconds later, through mUiHandler, whatever the request
        // does.
        showWaitDialog();
        mUiHandler.postDelayed(() -> {
            dismissWaitDialog();
        }, 2500);
        LogUtils.dTag(TAG, "onStart  btGattStep："+BleManager.btGattStep +",isEsimCard="+viewModel.isEsimCard+",selectUidStr="+viewModel.selectUidStr+",isBle="+viewModel.isBle );
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops a distance prompt that is still playing when the page leaves the foreground.
        SoundPoolUtil.getInstance().stop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterBrightnessObserver();
        // Drops the pending dialog dismiss so it cannot run after destruction.
        mUiHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Sets the window to 0.8 right away, then after one second allows system brightness changes to
     * be mirrored. Each change notice is ignored when isOnActive is false or during that first
     * second; otherwise it syncs 100 ms later so the new setting can be read.
     */
    private void registerBrightnessObserver() {
        isBrightnessCanFixSystem = false; // 重置标志
        ContentResolver resolver = getContentResolver();
        UbiaAppUtils.isUcon();
        // 监听系统亮度变化，确保UI上为80%
        setScreenBrightness(0.8f);
        // 延迟1秒确保稳定后再设置值
        new Handler().postDelayed(() -> {
            // 设置允许固定系统亮度标志
            isBrightnessCanFixSystem = true;
        }, 1000);
        brightnessObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                LogUtils.iTag(TAG," setScreenBrightness，,isOnActive="+isOnActive+",isBrightnessCanFixSystem="+isBrightnessCanFixSystem+",selfChange="+selfChange);
                if(!isOnActive) return;
                // 防止在初始化时修改系统亮度
                if(!isBrightnessCanFixSystem) return;

                // 延迟100ms确保系统完全更新
                new Handler().postDelayed(() -> {
                    syncWithSystemBrightness();
                }, 100);
            }
        };
        // Watches only the exact SCREEN_BRIGHTNESS setting, not child URIs.
        resolver.registerContentObserver(
                Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS),
                false,
                brightnessObserver
        );

    }


    /**
     * Changes only this window's brightness, not the system setting. It is posted to the UI thread
     * because it is also called from delayed handler callbacks.
     */
    private void setScreenBrightness(float brightness) {
        runOnUiThread(() -> {
            try {
                WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
                layoutParams.screenBrightness = brightness; // 0.0-1.0
                getWindow().setAttributes(layoutParams);
                LogUtils.iTag(TAG," setScreenBrightness，,brightness="+brightness);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    // 添加方法同步到系统亮度
    private void syncWithSystemBrightness() {
        try{
            // Reads the system value on a 0 to 255 scale and clamps it into that range. For
            // example, 128 becomes 128 / 255.0 ≈ 0.502, and 300 is clamped to 255, giving 1.0.
            int SCREEN_BRIGHTNESS = Settings.System.getInt(
                    getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS
            );
            // 检查异常值
            if (SCREEN_BRIGHTNESS > 255) {
                LogUtils.eTag(TAG,"异常亮度值: " + SCREEN_BRIGHTNESS + "，使用默认值");
                SCREEN_BRIGHTNESS = 255;
            }
            if (SCREEN_BRIGHTNESS < 0) {
                SCREEN_BRIGHTNESS = 0;
            }
            // 转换为0.0-1.0范围
            float normalized = SCREEN_BRIGHTNESS / 255.0f;
            LogUtils.dTag(TAG,"系统亮度变化 syncWithSystemBrightness，,normalized="+normalized+",SCREEN_BRIGHTNESS="+SCREEN_BRIGHTNESS);
            setScreenBrightness(normalized);
        }catch (Settings.SettingNotFoundException e){
            e.printStackTrace();
        }
    }

    /**
     * Skipped when the observer was never created. Any error while unregistering is only printed,
     * so onDestroy finishes.
     */
    private void unregisterBrightnessObserver() {
        if (brightnessObserver != null) {
            try {
                getContentResolver().unregisterContentObserver(brightnessObserver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
