/*
 * Shows the QR code a device scans to join the network during device adding, and turns the add
 * session's outcome into the right dialog or follow-up page. onCreate copies intent extras into a
 * keyed view model, builds the screen, raises this window's brightness, watches the system
 * brightness setting and asks for permissions. The view model then drives the page through
 * LiveData. URLs become bitmaps in createQRImage, which reports back to the view model. Distance
 * info picks the tip and the prompt sound. Success goes through showAddSuccessDialog, and failure
 * opens a result page. Dialog exits converge on checkGotoMainPage, and leaving the page goes
 * through finishAndRelease.
 */
package cn.sylato.device.ui.connect;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import cn.sylato.activity.feedback.IMUtil;
import cn.sylato.bean.DeviceInfo;
import cn.sylato.bean.LocalInfo;
import cn.sylato.bean.result.ResultImGroupsItem;
import cn.sylato.constant.HomeConstant;
import cn.sylato.device.BR;
import cn.sylato.device.R;
import cn.sylato.device.data.AddevConfig;
import cn.sylato.device.local.LocalDeviceData;
import cn.sylato.device.local.LocalDeviceDataStore;
import cn.sylato.device.repository.DeviceViewModelFactory;
import cn.sylato.device.ui.apn.ApnInfoActivity;
import cn.sylato.device.ui.base.BaseDevActivity;
import cn.sylato.device.ui.result.AddevResultFailCheckActivity;
import cn.sylato.device.ui.result.AddevResultTimeOutActivity;
import cn.sylato.device.util.AddDeviceConnectTracker;
import cn.sylato.device.util.SetupDialogUtil;
import cn.sylato.mv.permission.PermissionConstant;
import cn.sylato.mv.utils.UbiaAppUtils;
import cn.sylato.util.ActivityManager;
import cn.sylato.util.SetupUtil;
import cn.sylato.util.SoundPoolUtil;
import cn.sylato.util.UbiaUtil;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.cysatec.Device;
import com.cysatec.database.DeviceDB;
import com.cysatec.widget.DialogUtil;
import com.blankj.utilcode.util.LogUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sylato.alexa.alexaoauth2.AlexaUtil;
import com.sylato.alexa.alexaoauth2.Util;
import com.sylato.serverapi.type.UbiaApiType_GetInfoForDeviceAddReplyData;
import com.eldania.uboxpro.databinding.AddevActivitySettingDeviceQrBinding;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * 功能描述：扫码绑定设备页面
 */
@Route(path = "/device/qrcode_setting")
public class AddevQrCodeActivity extends BaseDevActivity<AddevActivitySettingDeviceQrBinding, AddevQrCodeViewModel> {
    /**
     * The view model is fetched under a key built from the class name plus requestId, token, uid
     * and is4G. An activity recreated for the same attempt therefore gets its stored instance
     * back, and a different attempt gets a fresh one. This reuse is why initExtraData first checks
     * hasConnectionState.
     */
    @Override
    public AddevQrCodeViewModel initViewModel() {
        String key = AddDeviceConnectTracker.viewModelKey(
                AddevQrCodeViewModel.class.getName(),
                getIntent().getStringExtra("requestId"),
                getIntent().getStringExtra("token"),
                getIntent().getStringExtra("uid"),
                getIntent().getBooleanExtra("is4G", false)
        );
        return ViewModelProviders.of(this,
                DeviceViewModelFactory.getInstance(getApplication()))
                .get(key, AddevQrCodeViewModel.class);
    }

    /**
     * Log tag for every LogUtils call in this class.
     */
    private final String TAG = "AddevQrCodeAct";
    /* 二维码的的宽高 **/
    public int QR_WIDTH = 1080, QR_HEIGHT = 1080;
    /**
     * Bound to the main looper. Its pending callbacks and messages are cleared in onStop and
     * finishAndRelease, so nothing queued here runs after the page stops or closes.
     */
    public Handler mUiHandler = new Handler(Looper.getMainLooper());
    //*************** DATA **************************************************
    private Bitmap mBitmap;
    /**
     * showTipDialog holds error and network tips. comfirmCongraDialog holds the success-path
     * dialogs. Each method checks isShowing on these before creating another, either returning
     * early or dismissing the old one.
     */
    private Dialog showTipDialog, comfirmCongraDialog;
    /**
     * Registered in registerBrightnessObserver and unregistered in onDestroy.
     */
    private ContentObserver brightnessObserver;
    /**
     * Stays false for the first 1000 ms after registerBrightnessObserver sets 0.8. While it is
     * false, system brightness changes are not copied to the window.
     */
    private boolean isBrightnessCanFixSystem = false;//固定住亮度


    // 系统亮度变化后，同步到当前窗口
    private void syncWithSystemBrightness() {
        // Reads the system brightness (0–255) and turns it into the 0–1 fraction a window override
        // expects. For example, 200 becomes 200/255 ≈ 0.784. If the setting is missing, the
        // exception is only printed and the window keeps its current value.
        try {
            int brightness = Settings.System.getInt(getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);
            // 防止异常值
            if (brightness > 255) {
                // Values above 255 are clamped to 255, so the fraction below never exceeds 1.0.
                LogUtils.eTag(TAG,"异常亮度值: " + brightness + "，使用默认值" );
                brightness = 255; // 标准最大值
            }
            // 确保值在 0-255 之间
            brightness = Math.max(0, brightness);

            // Float division gives 0.0 for 0 and 1.0 for 255.
            float normalized = brightness / 255f;
            LogUtils.dTag(TAG, "系统亮度变化 syncWithSystemBrightness，," +
                    "normalized=" + normalized + ",SCREEN_BRIGHTNESS=" + brightness);
            setScreenBrightness(normalized);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the server's add-info reply. Non-null data is first cached locally under the
     * selected uid, which is what getInitialQrTipText reads next time. The scan distance then
     * picks both the tip text and the prompt sound. With null data the default tip and the 10 cm
     * sound are used and nothing is cached.
     */
    private void checkGetDeviceInfoResult(UbiaApiType_GetInfoForDeviceAddReplyData.Data data) {
        String showStr = getString(R.string.add_qr_tip);
        if (data != null) {
            LocalDeviceDataStore.saveQrDevice(this,
                    viewModel.selectUidStr,
                    data);
            // The view model's scan tip is replaced only when the server sends a non-empty one.
            if (!TextUtils.isEmpty(data.scan_qr_tip)) {
                viewModel.scanQrTips = data.scan_qr_tip;
            }
            // A missing distance counts as 10 cm, which lands in the default branch below.
            int qrDis = 10;
            if (data.scan_qrcode_distance_cm != null) {
                qrDis = data.scan_qrcode_distance_cm.intValue();
            }
            // Checked from largest to smallest, so 35 gives tip30, 25 gives tip20, and 10 or 15
            // give the default tip with the scanning10 sound.
            if (qrDis >= 30) {
                showStr = getString(R.string.add_qr_tip30);
                SoundPoolUtil.getInstance().play(AddevQrCodeActivity.this, SoundPoolUtil.SOUND_add9_dev_scanning30);
            } else if (qrDis >= 20) {
                showStr = getString(R.string.add_qr_tip20);
                SoundPoolUtil.getInstance().play(AddevQrCodeActivity.this, SoundPoolUtil.SOUND_add8_dev_scanning20);
            } else {
                SoundPoolUtil.getInstance().play(AddevQrCodeActivity.this, SoundPoolUtil.SOUND_add7_dev_scanning10);
            }
        } else {
            SoundPoolUtil.getInstance().play(AddevQrCodeActivity.this, SoundPoolUtil.SOUND_add7_dev_scanning10);
        }
        binding.qrTip.setText(showStr);

        if (data != null) {
            // Sound-wave prompts apply only to non-BLE adds with a uid longer than 6 characters.
            // is_no_sound_wave true turns voice off. false turns it on and starts playback right
            // away. null sets the flag on but does not start playback here.
            if (!viewModel.isBle && !TextUtils.isEmpty(viewModel.selectUidStr)
                    && viewModel.selectUidStr.length() > 6) {
                if (data.is_no_sound_wave != null) {
                    viewModel.isNeedViocePlay = !data.is_no_sound_wave;
                    if (viewModel.isNeedViocePlay) {
                        viewModel.startPlayVioce();
                    }
                } else {
                    viewModel.isNeedViocePlay = true;
                }
                LogUtils.iTag(TAG, "check GetDeviceInfoResult isBle=false,is_no_sound_wave=" + data.is_no_sound_wave);
            }
        }
    }


    /**
     * Common exit from the result dialogs. It reports the exit, drops the BLE task when this is a
     * BLE add, stops prompt sounds, then hands off to gotoMain.
     */
    private void checkGotoMainPage() {
        viewModel.reportHomeExit();
        if (viewModel.isBle) {
            viewModel.releaseBleTask();
        }
        SoundPoolUtil.getInstance().releasePlayer();
        gotoMain();
    }

    /**
     * Requests the location group through the base helper. It then requests Wi-Fi state, plus
     * background location on API 29 and above, only if these are not already held. Results arrive
     * in onRequestPermissionsResult.
     */
    private void checkLocationPermissions() {
        LogUtils.dTag(TAG, "checkLocationPermissions");
        requestPermissionGroup(PermissionConstant.CODE_FOR_LOCATION_PERMISSION_ALL);
        // ACCESS_BACKGROUND_LOCATION exists only from API 29, so older devices request Wi-Fi state
        // alone.
        String[] permissions = Build.VERSION.SDK_INT >= 29 ? new String[]{Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION} :
                new String[]{Manifest.permission.ACCESS_WIFI_STATE};
        if (!hasPermissions(permissions)) {
            ActivityCompat.requestPermissions(AddevQrCodeActivity.this, permissions,
                    PermissionConstant.CODE_FOR_WIFI_PERMISSION);
        }
    }

    /**
     * Picks the tip shown before any server reply, using the distance cached for this uid by an
     * earlier saveQrDevice. The thresholds match checkGetDeviceInfoResult: 30 or more gives tip30,
     * 20–29 gives tip20. No cached record or no distance falls back to the default tip.
     */
    private String getInitialQrTipText() {
        @Nullable LocalDeviceData localDevice =
                LocalDeviceDataStore.get(this, viewModel.selectUidStr);
        @Nullable Integer qrDis = localDevice == null ? null : localDevice.getScanQrcodeDistanceCm();
        if (qrDis != null && qrDis >= 30) {
            return getString(R.string.add_qr_tip30);
        }
        if (qrDis != null && qrDis >= 20) {
            return getString(R.string.add_qr_tip20);
        }
        return getString(R.string.add_qr_tip);
    }

    /**
     * Opens the check page when SetupUtil treats the logged error code as a log-upload case,
     * otherwise the time-out page. The session's parameters are forwarded so the result page can
     * continue the same attempt.
     */
    private void gotoFailInfoPage() {
        Intent intent = new Intent();
        if (SetupUtil.isUpdateLogCodeInFail(viewModel.uplogErrorCodeGuide)) {
            intent.setClass(AddevQrCodeActivity.this, AddevResultFailCheckActivity.class);
        } else {
            intent.setClass(AddevQrCodeActivity.this, AddevResultTimeOutActivity.class);
        }
        Bundle bundle = new Bundle();
        // The serialized LocalInfo is attached only when present, so the next page may receive no
        // "local" extra.
        if (viewModel.localInfo != null) {
            bundle.putSerializable("local", viewModel.localInfo);
            intent.putExtras(bundle);
        }
        // The result page reads device info through the AddevConfig singleton rather than extras.
        // Setting it to null when absent stops a value from an earlier attempt from being shown.
        if (viewModel.mDevInfo != null) {
            intent.putExtra("serverrspcode", viewModel.mDevInfo.serverrspcode);
            intent.putExtra("reasoncode", viewModel.mDevInfo.reasoncode);
            AddevConfig.get().deviceInfo = viewModel.mDevInfo;
        } else {
            AddevConfig.get().deviceInfo = null;
        }
        // The temporary token travels under both "tempToken" and "token".
        intent.putExtra("ErrorCode", viewModel.uplogErrorCodeGuide);
        intent.putExtra("isBle", viewModel.isBle);
        intent.putExtra("tempToken", viewModel.addDeviceTempToken);
        intent.putExtra("is4G", viewModel.is4G);
        intent.putExtra("uid", viewModel.selectUidStr);
        intent.putExtra("ssidStr", viewModel.ssidStr);
        intent.putExtra("key", viewModel.ssidKey);
        intent.putExtra("token", viewModel.addDeviceTempToken);
        intent.putExtra("requestId", viewModel.addDeviceRequestId);
        intent.putExtra("isRelay", false);
        intent.putExtra("isRelay4G", viewModel.isRelay4G);
        if (!TextUtils.isEmpty(viewModel.devName)) {
            intent.putExtra("devName", viewModel.devName);
        }
        if (viewModel.is5gWifiDevice) {
            intent.putExtra("is_wifi_5g", viewModel.is5gWifiDevice);
        }
        LogUtils.iTag(TAG, "---------------------gotoFailInfoPage:" + (viewModel.currDevice == null) +
                ",is4G=" + viewModel.is4G);
        // Starts the result page before finishing. finishAndRelease() closes this page without
        // reporting a user cancel.
        startActivity(intent);
        finishAndRelease();
    }

    /**
     * Returns at once when the view model already holds connection state, such as after recreation
     * reused it via the key, so intent extras cannot overwrite an attempt in progress.
     */
    private void initExtraData() {
        if (viewModel.hasConnectionState()) {
            return;
        }
        viewModel.localInfo = (LocalInfo) getIntent().getSerializableExtra("local");
        viewModel.devName = getIntent().getStringExtra("devName");
        viewModel.addDeviceTempToken = getIntent().getStringExtra("token");
        viewModel.addDeviceRequestId = getIntent().getStringExtra("requestId");
        // SSID and key replace the view model's values only when the extra is non-empty. An empty
        // or missing extra keeps what the view model already has.
        String ssidExtra = getIntent().getStringExtra("ssidStr");
        if (!TextUtils.isEmpty(ssidExtra)) {
            viewModel.ssidStr = ssidExtra;
        }
        String keyExtra = getIntent().getStringExtra("key");
        if (!TextUtils.isEmpty(keyExtra)) {
            viewModel.ssidKey = keyExtra;
        }
        viewModel.is4G = getIntent().getBooleanExtra("is4G", false);
        viewModel.isBle = getIntent().getBooleanExtra("isBle", false);
        viewModel.selectUidStr = getIntent().getStringExtra("uid");
        viewModel.isRelay4G = getIntent().getBooleanExtra("isRelay4G", false);
        viewModel.localInfo = (LocalInfo) getIntent().getSerializableExtra("local");
        viewModel.addDeviceTempToken = getIntent().getStringExtra("token");
        viewModel.addDeviceRequestId = getIntent().getStringExtra("requestId");
        viewModel.is5gWifiDevice = getIntent().getBooleanExtra("is_wifi_5g", false);
        viewModel.scanDevType = getIntent().getIntExtra("dev_type", -1);
        viewModel.isNeedGotoQRcode = getIntent().getBooleanExtra("apn_need_goto_qrcode_4g", false);
        // For 4G adds this is true when there is no uid yet or the APN page asked to come back to
        // the QR code. For example, is4G=true with uid="" gives true, and is4G=false always gives
        // false.
        if (viewModel.is4G && (TextUtils.isEmpty(viewModel.selectUidStr) ||
                viewModel.isNeedGotoQRcode)) {
            viewModel.is4GAndNoScanNoUid = true;
        } else {
            viewModel.is4GAndNoScanNoUid = false;
        }
        // Voice prompts are off only for a BLE add that already has a uid. Every other combination
        // turns them on, and checkGetDeviceInfoResult may later override this.
        if (!TextUtils.isEmpty(viewModel.selectUidStr)
                && viewModel.isBle) {
            viewModel.isNeedViocePlay = false;
        } else {
            viewModel.isNeedViocePlay = true;
        }
        // Runs after every field above is set, so both initializers see this attempt's values.
        viewModel.initDeviceData();
        viewModel.initBleData();

        // The token is logged only as "***" or an empty string.
        LogUtils.dTag(TAG, "initExtraData " + "uid:" + viewModel.selectUidStr + ",is4G:" + viewModel.is4G
                + ",ssidStr：" + viewModel.ssidStr + ",TempToken："
                + (TextUtils.isEmpty(viewModel.addDeviceTempToken) ? "" : "***") +
                "，RequestId：" + viewModel.addDeviceRequestId + ",isNeedGotoQRcode=" + viewModel.isNeedGotoQRcode);
    }

    /**
     * The animation setup sits in try so a failed resource or cast does not stop the title, tip
     * and colour from being applied.
     */
    private void initView() {
        binding.detailTitle.title.setText(R.string.add_qrconnecting);
        try {
            binding.addGifView.setGifResource(R.drawable.addev_setting_wifi_qr_light);
            binding.gifView.setVisibility(View.VISIBLE);
            binding.gifView.setBackgroundResource(R.drawable.gif_anim);
            // The cast requires gif_anim to inflate as an AnimationDrawable. Anything else throws
            // and is caught below.
            AnimationDrawable animationDrawable = (AnimationDrawable) (binding.gifView.getBackground());
            animationDrawable.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Uses the cached distance, since the server's reply has not arrived yet at this point.
        binding.qrTip.setText(getInitialQrTipText());
        binding.tvConnectWait.setText(getString(R.string.add_adjust_the_screen));
        if (UbiaAppUtils.isUcon()) {
            binding.qrTip.setTextColor(getColor(R.color.skin_color_primary_blue_00c2f3));
        } else {
            binding.qrTip.setTextColor(getColor(R.color.qrcode_text_black_99_or_white_cc));
        }
    }

    /**
     * Ignores null messages and messages that arrive while the activity is not running. While a
     * tip dialog is showing, every message except what == 9 is dropped, so tips do not stack. what
     * == 6 clears the wait dialog and shows the bind-network tip, whose button reports the network
     * exit and returns home.
     */
    private void observaUIHandlerDialog() {
        viewModel.uiHandlerData.observe(this, (Observer<Message>) message -> {
            if (message == null) {
                return;
            }
            if (!isActivityRunning) {
                return;
            }
            if (9 != message.what &&
                    showTipDialog != null && showTipDialog.isShowing()) {
                return;
            }
            if (message.what == 6) {
                dismissWaitDialog();
                try {
                    showTipDialog = DialogUtil.getInstance().showCommTipDialog(AddevQrCodeActivity.this,
                            getString(R.string.add_device_bind_fail_network), getString(R.string.comm_ok),
                            view -> {
                                viewModel.reportNetworkExit();
                                checkGotoMainPage();
                            });
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

        });
    }

    /**
     * 设置亮度并监听系统亮度变化，可固定时将系统亮度同步回窗口
     */
    private void registerBrightnessObserver() {
        // Sets this window to 0.8 and ignores system brightness changes for the next 1000 ms.
        // After that, each system change is copied back to the window, replacing the 0.8.
        isBrightnessCanFixSystem = false;
        UbiaAppUtils.isUcon();
        setScreenBrightness(0.8f); // 设置为 80% 亮度
        // Handler() binds to the calling thread's looper, which is the main thread here because
        // this runs from onCreate.
        new Handler().postDelayed(() -> {
            isBrightnessCanFixSystem = true;
        }, 1000);
        // 注册亮度变化监听
        ContentResolver resolver = getContentResolver();
        brightnessObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                LogUtils.iTag(TAG, " setScreenBrightness，,isOnActive=" + isOnActive +
                        ",isBrightnessCanFixSystem=" + isBrightnessCanFixSystem + ",selfChange=" + selfChange);
                // isOnActive comes from the base class. Changes while the page is not active are
                // skipped.
                if (!isOnActive) return;
                if (!isBrightnessCanFixSystem) {
                    return;
                }

                // The system setting is read 100 ms after the change notification rather than
                // inside onChange.
                new Handler().postDelayed(() -> {
                    syncWithSystemBrightness();
                }, 100);
            }
        };
        // Passing false watches only the exact SCREEN_BRIGHTNESS URI, not its descendants.
        resolver.registerContentObserver(
                Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS),
                false,
                brightnessObserver);
    }

    /**
     * Recycles the QR bitmap if it was not already recycled. It then stops the frame animation,
     * detaches the drawable's callback and removes the background so the drawable no longer refers
     * to the view. Finally it clears addGifView's animation. Called from onDestroy.
     */
    private void releaseGifView() {
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }

        // 彻底清理GIF View
        if (binding.gifView != null) {
            View gifView = binding.gifView;

            // 停止动画
            Drawable background = gifView.getBackground();
            if (background instanceof AnimationDrawable) {
                AnimationDrawable anim = (AnimationDrawable) background;
                anim.stop();

                // 解除回调
                anim.setCallback(null);

            }

            // 清空背景
            gifView.setBackground(null);
        }

        if (binding.addGifView != null) {
            binding.addGifView.clearAnimation();
        }
    }

    /**
     * Goes through runOnUiThread so callers on any thread can use it. screenBrightness on the
     * window's LayoutParams changes only this window; the system setting is left as it is.
     */
    private void setScreenBrightness(float brightness) {
        runOnUiThread(() -> {
            try {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.screenBrightness = brightness;
                getWindow().setAttributes(lp);
                LogUtils.iTag(TAG, " setScreenBrightness，,brightness=" + brightness);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Chooses exactly one success follow-up. Without currDevice nothing happens. The text and
     * sound depend on long_power and relay. Region warnings come first, then 4G eSIM prompts, then
     * data-plan prompts, then the free-trial note, and finally the link prompt or plain
     * congratulations.
     */
    private void showAddSuccessDialog() {
        if (viewModel.currDevice == null) {
            return;
        }
        LogUtils.dTag(TAG, "showAddSuccessDialog：" + "alexa_service =" + viewModel.alexa_service +
                ",alexa_is_bound=" + viewModel.alexa_is_bound +
                ",bird=" + viewModel.currDevice.deviceInfo.bird + ",long_power=" + viewModel.currDevice.deviceInfo.long_power
                + "，animal=" + viewModel.currDevice.deviceInfo.animal);
        // long_power == 1 selects the short success text, and any other value selects the full
        // one.
        String suc = viewModel.currDevice.deviceInfo.long_power == 1 ? getString(R.string.add_device_success_simple) : getString(R.string.add_device_success);

        // The generic success sound is used for long_power devices and relay 4G. Other devices get
        // the fully-charged prompt.
        if (viewModel.currDevice.deviceInfo.long_power == 1 || viewModel.isRelay4G) {
            SoundPoolUtil.getInstance().play(getApplication(), SoundPoolUtil.SOUND_add29_success_add);
        } else {
            SoundPoolUtil.getInstance().play(getApplication(), SoundPoolUtil.SOUND_add10_success_fully_charged);
        }

        LogUtils.dTag(TAG, "showAddSuccessDialog sim_slot_id =" + viewModel.currDevice.deviceInfo.sim_slot_id
                + ",sim_error_code=" + viewModel.currDevice.deviceInfo.sim_error_code +
                "，no_usim=" + viewModel.currDevice.deviceInfo.no_usim + ",isSendFreeTrialOk=" + viewModel.isSendFreeTrialOk +
                ",using_card_is_esim=" + viewModel.currDevice.deviceInfo.using_card_is_esim +
                ",isRelay4G=" + viewModel.isRelay4G + ",user_error_code=" + viewModel.currDevice.deviceInfo.user_error_code
                + ",isNeedTipUsageRegion=" + viewModel.isNeedTipUsageRegion);
        if (viewModel.isNeedTipUsageRegion && !TextUtils.isEmpty(viewModel.currDevice.deviceInfo.usage_region_error_tip)) {
            showSuccessRegionDiffDialog(suc);
        } else if (viewModel.is4G && viewModel.currDevice.deviceInfo.using_card_is_esim) {
            // On a GATT BLE add, user_error_code 13 or a status that is4GSimCardStatusOk accepts
            // skips the SIM prompt and continues to the plan and congratulation steps.
            if (viewModel.isBle && viewModel.currDevice.bleType == Device.BLE_TYPE_GATT) {
                if (viewModel.currDevice.deviceInfo.user_error_code == 13 ||
                        viewModel.is4GSimCardStatusOk(viewModel.currDevice.deviceInfo.user_error_code)) {

                } else {
                    if (viewModel.isRelay4G) {
                        showComfirmRelayEsimDialog();
                    } else {
                        showComfirmDialogApnSwitch();
                    }
                    return;
                }
            } else {
                // On other connections, no_usim == 1 skips the SIM prompt. Any other value shows
                // it.
                if (viewModel.currDevice.deviceInfo.no_usim == 1) {
                    // 无用户卡，跳过当前分支
                } else {
                    // 内置卡
                    if (viewModel.isRelay4G) {
                        showComfirmRelayEsimDialog();
                    } else {
                        showComfirmDialogApnSwitch();
                    }
                    return;
                }
            }

        }
        // When a 4G plan purchase is needed and prompt text exists, the prompt is appended and the
        // recharge dialog is shown instead of the congratulation path.
        if (viewModel.is4G && viewModel.isNeedBuyFourPlanPackage && !TextUtils.isEmpty(viewModel.buyFourPlanPromptText)) {
            if (viewModel.currDevice.deviceInfo.long_power == 1) {
                suc = suc + "\n" + viewModel.buyFourPlanPromptText;
            } else {
                suc = suc + "\n" + viewModel.buyFourPlanPromptText;
            }
            showComfirmNeedRechargePlanDialog(suc);
            return;
        }
        // After a successful free-trial request, a cloud note is appended. animal == 2 selects the
        // animal wording, and any other value the bird wording.
        if (viewModel.isSendFreeTrialOk) {
            if (viewModel.currDevice.deviceInfo.animal == 2) {
                suc += "\n\n" + getString(R.string.comm_prepaid_animal_active_cloud_tip);
            } else {
                suc += "\n\n" + getString(R.string.comm_prepaid_brid_active_cloud_tip);
            }
        }
        // alexa_service == 1 with alexa_is_bound == 0 offers linking. Otherwise the plain
        // congratulation dialog is shown.
        if (viewModel.alexa_service == 1 && viewModel.alexa_is_bound == 0) {
            showComfirmDialogNeedPayAelxa(suc);
        } else {
            showComfirmCongratulationDialog(suc);
        }
    }

    private void showComfirmCongratulationDialog(String suc) {
        // Returns early when a success dialog is already up, so repeated showCongratulationsData
        // events do not stack dialogs.
        if (comfirmCongraDialog != null && comfirmCongraDialog.isShowing()) {
            return;
        }
        comfirmCongraDialog = DialogUtil.getInstance().showCommTipDialog(this, getString(R.string.comm_congratulations),
                suc, null, getString(R.string.comm_ok), null,
                view -> {
                    comfirmCongraDialog.dismiss();
                    checkGotoMainPage();
                });
    }

    /**
     * 用户卡失败但内置ESIM可用时的提示，可重试切换SIM卡
     */
    private void showComfirmDialogApn() {
        // Always replaces a showing success dialog. It is reached through getDeviceInfoServerData
        // after showComfirmDialogApnSwitch or showComfirmRelayEsimDialog asked the server. The
        // first listener returns home, and the second opens the SIM switch page with eSIM set.
        if (comfirmCongraDialog != null && comfirmCongraDialog.isShowing()) {
            comfirmCongraDialog.dismiss();
        }
        comfirmCongraDialog = DialogUtil.getInstance().showCommTipDialog(AddevQrCodeActivity.this,
                getString(R.string.comm_congratulations),
                getString(R.string.add_device_the_user_card_fail_but_esim_ok),
                getString(R.string.comm_ok), getString(R.string.add_retry_your_sim), view -> {
                    comfirmCongraDialog.dismiss();
                    checkGotoMainPage();
                }, view -> {
                    comfirmCongraDialog.dismiss();
                    gotoAPNPage(true, true);
                });
    }

    /**
     * 添加成功，当前网络为内置ESIM，可前往设置切换SIM卡
     */
    private void showComfirmDialogApnSwitch() {
        // Does nothing if a success dialog is already showing.
        if (comfirmCongraDialog != null && comfirmCongraDialog.isShowing()) {
            return;
        }
        String suc = viewModel.isRelay4G ? getString(R.string.add_relay_device_is_connected) :
                viewModel.currDevice.deviceInfo.long_power == 1 ? getString(R.string.add_device_success_simple) : getString(R.string.add_device_success);
        comfirmCongraDialog = SetupDialogUtil.showAddSuccessTipDialog(this,
                getString(R.string.comm_congratulations),
                suc,
                getString(R.string.add_current_network_built_in_esim),
                getString(R.string.add_you_can_switch_to_a_sim_card_by_going_to),
                null,
                getString(R.string.add_to_go_to_setup),
                getString(R.string.comm_ok), view -> {
                    // With a uid longer than 6 characters, the server is asked for device info,
                    // and the answer reaches showComfirmDialogApn through getDeviceInfoServerData.
                    // Otherwise a GATT BLE device is kept awake before the SIM switch page opens.
                    comfirmCongraDialog.dismiss();
                    if (viewModel.selectUidStr.length() > 6) {
                        viewModel.getDeviceInfoFromServer();
                    } else {
                        if (viewModel.isBle && viewModel.currDevice.bleType == Device.BLE_TYPE_GATT) {
                            viewModel.setDeviceNoSleep();
                        }
                        gotoAPNPage(true, true);
                    }

                }, view -> {
                    comfirmCongraDialog.dismiss();
                    checkGotoMainPage();
                });
    }

    /**
     * 添加成功，询问是否关联Alexa
     */
    private void showComfirmDialogNeedPayAelxa(String suc) {
        // Closes any tip dialog first. It then returns if a success dialog is already showing, so
        // only the first success dialog appears.
        if (showTipDialog != null && showTipDialog.isShowing()) {
            showTipDialog.dismiss();
        }
        if (comfirmCongraDialog != null && comfirmCongraDialog.isShowing()) {
            return;
        }
        comfirmCongraDialog = DialogUtil.getInstance().showCommTipDialog(this, getString(R.string.comm_congratulations),
                suc + "\n" + getString(R.string.comm_whether_link_aelxa), getString(R.string.comm_done),
                getString(R.string.comm_link_alexa), view ->
                {
                    checkGotoMainPage();
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The login and hand-off run on a new thread, and checkGotoMainPage below
                        // runs immediately on the UI thread without waiting for it. toAlexaService
                        // is called only when login returns a non-null token.
                        new Thread() {
                            @Override
                            public void run() {
                                final AlexaUtil alexa = new AlexaUtil();
                                String tokenid = alexa.loginByPost(getHelper().
                                                getConfig("USER_NAME"),
                                        getHelper().
                                                getConfig("USER_PASSWORD"), "YOUR_APP_ID");
                                if (tokenid != null) {
                                    new Util().toAlexaService(AddevQrCodeActivity.this,
                                            alexa.doesAlexaAppSupportAppToApp(AddevQrCodeActivity.this), tokenid);
                                }
                                super.run();
                            }
                        }.start();
                        checkGotoMainPage();
                    }
                });

    }

    /**
     * Dismisses both dialog slots before showing this one, so it replaces whatever is visible.
     */
    private void showComfirmNeedRechargePlanDialog(String suc) {
        if (showTipDialog != null && showTipDialog.isShowing()) {
            showTipDialog.dismiss();
        }
        if (comfirmCongraDialog != null && comfirmCongraDialog.isShowing()) {
            comfirmCongraDialog.dismiss();
        }
        comfirmCongraDialog = DialogUtil.getInstance().showCommTipDialog(AddevQrCodeActivity.this,
                getString(R.string.comm_congratulations), suc, getString(R.string.comm_ok),
                getString(R.string.comm_setting_4g_recharge), view -> {
                    checkGotoMainPage();
                }, view -> {
                    // The device's iccid is used when present; an empty one falls back to
                    // mainiccid when that is non-empty.
                    String iccid = viewModel.currDevice.deviceInfo.iccid;
                    if (TextUtils.isEmpty(iccid) && !TextUtils.isEmpty(viewModel.currDevice.deviceInfo.mainiccid)) {
                        iccid = viewModel.currDevice.deviceInfo.mainiccid;
                    }
                    // Releases BLE and sound here because this path leaves through ARouter and
                    // finish rather than checkGotoMainPage.
                    if (viewModel.isBle) {
                        viewModel.releaseBleTask();
                    }
                    SoundPoolUtil.getInstance().releasePlayer();
                    ActivityManager.getAppManager().finishAllActivityAbout(
                            HomeConstant.ACTICITY_FULL_NAME_HOME,
                            cn.sylato.device.ui.connect.AddevQrCodeActivity.class.getName());

                    // PAY_TYPE 1 and need_to_load_device_info=true are passed to the data-plan
                    // route together with the device uid, iccid and nickname.
                    ARouter.getInstance().build("/pay/main/data_plan")
                            .withString("uid", viewModel.currDevice.getUid())
                            .withString("iccid", iccid)
                            .withString("name", viewModel.currDevice.deviceInfo.nickName)
                            .withInt("PAY_TYPE", 1)
                            .withBoolean("need_to_load_device_info", true)
                            .navigation();
                    finish();
                });
    }

    /**
     * 中继设备当前网络是内置ESIM;您可以直接进入APN页面修改 ；
     */
    private void showComfirmRelayEsimDialog() {
        // Same flow as showComfirmDialogApnSwitch, but always uses the relay-connected text.
        if (comfirmCongraDialog != null && comfirmCongraDialog.isShowing()) {
            return;
        }
        comfirmCongraDialog = SetupDialogUtil.showAddSuccessTipDialog(this,
                getString(R.string.comm_congratulations),
                getString(R.string.add_relay_device_is_connected),
                getString(R.string.add_current_network_built_in_esim),
                getString(R.string.add_you_can_switch_to_a_sim_card_by_going_to),
                null,
                getString(R.string.add_to_go_to_setup),
                getString(R.string.comm_ok), view -> {
                    comfirmCongraDialog.dismiss();
                    // The uid-length check and BLE keep-awake step mirror
                    // showComfirmDialogApnSwitch.
                    if (viewModel.selectUidStr.length() > 6) {
                        viewModel.getDeviceInfoFromServer();
                    } else {
                        if (viewModel.isBle && viewModel.currDevice.bleType == Device.BLE_TYPE_GATT) {
                            viewModel.setDeviceNoSleep();
                        }
                        gotoAPNPage(true, true);
                    }
                }, view -> {
                    comfirmCongraDialog.dismiss();
                    checkGotoMainPage();
                });
    }

    private void showCongratulationsNeedAlexa(String suc) {
        if (comfirmCongraDialog != null && comfirmCongraDialog.isShowing()) {
            comfirmCongraDialog.dismiss();
        }
        // Replaces any showing success dialog. Both listeners call DeviceDB.cleanDevice before
        // going home, and the link listener additionally starts the login thread.
        comfirmCongraDialog = DialogUtil.getInstance().showCommTipDialog(this, getString(R.string.comm_congratulations), suc + "\n" + getString(R.string.comm_whether_link_aelxa), getString(R.string.comm_done), getString(R.string.comm_link_alexa), view ->
        {
            DeviceDB deviceDB = new DeviceDB(getApplication());
            deviceDB.cleanDevice();
            checkGotoMainPage();
        },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DeviceDB deviceDB = new DeviceDB(getApplication());
                        deviceDB.cleanDevice();
                        new Thread() {
                            @Override
                            public void run() {

                                final AlexaUtil alexa = new AlexaUtil();
                                String tokenid = alexa.loginByPost(getHelper().
                                                getConfig("USER_NAME"),
                                        getHelper().
                                                getConfig("USER_PASSWORD"), "YOUR_APP_ID");
                                if (tokenid != null) {
                                    new Util().toAlexaService(AddevQrCodeActivity.this,
                                            alexa.doesAlexaAppSupportAppToApp(AddevQrCodeActivity.this), tokenid);
                                }
                                super.run();
                            }
                        }.start();
                        checkGotoMainPage();
                    }
                });

    }

    /**
     * 添加成功，但设备卡的使用区域与当前所在国家或地区不符时的提示
     */
    private void showSuccessRegionDiffDialog(String suc) {
        // Does nothing if a success dialog is already showing.
        if (comfirmCongraDialog != null && comfirmCongraDialog.isShowing()) {
            return;
        }
        String msg = viewModel.currDevice.deviceInfo.usage_region_error_tip;
        // A fixed English message is used when the device supplies no region tip.
        if (TextUtils.isEmpty(msg)) {
            msg = "it is not recommended for use in your current country or region.";
        }
        comfirmCongraDialog = SetupDialogUtil.showAddSuccessRegionDiffDialog(this,
                getString(R.string.comm_congratulations),
                suc,
                msg,
                null,
                getString(R.string.comm_ok),
                null, view -> {
                    comfirmCongraDialog.dismiss();
                    checkGotoMainPage();
                });
    }

    private void showTipDialogErrMsg(String msg) {
        // Only one tip dialog at a time; a second call while one is showing is ignored.
        if (showTipDialog != null && showTipDialog.isShowing()) {
            return;
        }
        // The dialog's button dismisses it and returns home through checkGotoMainPage.
        showTipDialog = DialogUtil.getInstance().showCommTipDialog(AddevQrCodeActivity.this, msg, getString(R.string.comm_ok), view -> {
            showTipDialog.dismiss();
            checkGotoMainPage();
        });
    }

    private void unregisterBrightnessObserver() {
        // 移除监听
        if (brightnessObserver != null) {
            try {
                getContentResolver().unregisterContentObserver(brightnessObserver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The title-bar back action counts as a user cancel and is reported before closing.
     */
    @Override
    public void back(View view) {
        finishAndRelease(true);
    }

    /**
     * Hides the image and returns when the URL is empty or the activity is not running. In that
     * case neither success nor failure is reported to the view model. Encoding uses UTF-8 with a
     * zero-module margin at the requested 1080×1080.
     */
    public void createQRImage(String url) {
        try {
            LogUtils.dTag(TAG, "Start createQRImage，" +
                    "urlLength=" + (url == null ? 0 : url.length()) + ",isOnActive=" + isOnActive + ",isActivityRunning=" + isActivityRunning);
            if (TextUtils.isEmpty(url) || !isActivityRunning) {
                binding.fqCodeIv.setVisibility(View.GONE);
                return;
            }
            // 生成二维码相关配置
            Map hints = new Hashtable();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hints.put(EncodeHintType.MARGIN, Integer.valueOf(0));
            // 生成二维码
            BitMatrix matrix = new QRCodeWriter().encode(url,
                    BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
            // The size is read back from the matrix rather than assumed to equal QR_WIDTH and
            // QR_HEIGHT.
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            LogUtils.dTag(TAG, " createQRImage，,width=" + width + "-" + height + ",QR_WIDTH=" + QR_WIDTH + "-" + QR_HEIGHT);
            // 二维码转为一维像素数组,也就是一直横着排了
            int WHITE = 0xFFFFFFFF;
            int BLACK = 0xFF000000;
            // A row-major ARGB array: pixel (x, y) sits at y*width+x, so (5, 2) in a 1080-wide
            // code lands at index 2165.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * width + x] = BLACK;
                    } else {
                        pixels[y * width + x] = WHITE;
                    }
                }
            }
            // 绘制二维码到Bitmap对象
            mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // ARGB_8888 uses 4 bytes per pixel, so 1080×1080 needs about 4.4 MiB. This is why
            // OutOfMemoryError is caught alongside WriterException.
            mBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            binding.fqCodeIv.setImageBitmap(mBitmap);
            binding.fqCodeIv.setVisibility(View.VISIBLE);
            // Success is reported only after the bitmap is set and visible. Either caught error
            // reports failure instead.
            viewModel.onQrCodeGenerated(url);
        } catch (WriterException | OutOfMemoryError e) {
            e.printStackTrace();
            viewModel.onQrCodeGenerationFailed();
        }
    }

    /**
     * Does nothing unless this is a 4G add. Both branches stop prompt sounds and finish this page.
     * They do not go through finishAndRelease, so no cancel is reported and no double-click check
     * applies.
     */
    public void gotoAPNPage(boolean isEsimCard, boolean isHighSettingPage) {
        if (!viewModel.is4G) {
            return;
        }
        LogUtils.iTag(TAG, "goto APNPage,isHighSettingPage=" + isHighSettingPage + "," +
                "viewModel.selectUidStr=" + viewModel.selectUidStr + ",devPassword="
                + (TextUtils.isEmpty(viewModel.devAddSucessPassword) ? "" : "***"));
        // The high-setting branch first releases the device connection, then routes to the SIM
        // switch page with defence_new_add set and the password saved after adding.
        if (isHighSettingPage) {
            viewModel.releaseConnectionForSimSettings();
            ARouter.getInstance().build("/settings/switch_sim")
                    .withString("uid", viewModel.selectUidStr)
                    .withBoolean("is4G", viewModel.is4G)
                    .withBoolean("isBle", viewModel.isBle)
                    .withBoolean("isEsimCard", isEsimCard)
                    .withBoolean("defence_new_add", true)
                    .withString("devpwd", viewModel.devAddSucessPassword)
                    .navigation();
        } else {
            Intent intent = new Intent();
            intent.setClass(AddevQrCodeActivity.this, ApnInfoActivity.class);
            // uid is forwarded to the APN page only when non-empty.
            if (!TextUtils.isEmpty(viewModel.selectUidStr)) {
                intent.putExtra("uid", viewModel.selectUidStr);
            }
            intent.putExtra("is4G", viewModel.is4G);
            intent.putExtra("isBle", viewModel.isBle);
            intent.putExtra("isEsimCard", isEsimCard);
            startActivity(intent);
        }
        SoundPoolUtil.getInstance().releasePlayer();
        finish();
    }

    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.addev_activity_setting_device_qr;
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public int initVariableId() {
        // Binding variable id under which the base class exposes the view model to the layout.
        return BR.QrCodeShareInfoVM;
    }

    /**
     * Connects every LiveData this page reacts to. The observers are tied to this activity's
     * lifecycle, so they are removed automatically when it is destroyed.
     */
    @Override
    public void initViewObservable() {
        observaUIHandlerDialog();
        // Closes any tip dialog before showing the login-timeout dialog, and only while the
        // activity is running.
        viewModel.loginTimeoutDialogData.observe(this, aVoid -> {
            if (isActivityRunning) {
                if (showTipDialog != null && showTipDialog.isShowing()) {
                    showTipDialog.dismiss();
                }
                DialogUtil.getInstance().showLoginTimeoutDialog(AddevQrCodeActivity.this);
            }
        });

        viewModel.gotoFailInfoPageData.observe(this, aVoid ->
        {
            gotoFailInfoPage();
        });
        viewModel.showCongratulationsData.observe(this, congratulations -> {
            showAddSuccessDialog();
        });
        // Null URLs are ignored rather than passed on to createQRImage.
        viewModel.createQRImageUrlData.observe(this, createQRImageUrl -> {
            if (createQRImageUrl != null) {
                createQRImage(createQRImageUrl);
            }

        });
        // Replies arriving while the activity is not running are dropped, so the tip and sound are
        // not updated.
        viewModel.mInfoForAddData.observe(this, data ->
        {
            if (!isActivityRunning) return;
            checkGetDeviceInfoResult(data);
        });
        viewModel.imGroupLiveData.observe(AddevQrCodeActivity.this, new Observer<ResultImGroupsItem>() {
            @Override
            public void onChanged(@Nullable ResultImGroupsItem chatRoomData) {
                // Opens the temporary chat for the device's group. The final flag is true when no
                // issue has been submitted yet.
                if (chatRoomData == null || !isActivityRunning) {
                    return;
                }
                IMUtil.goToTemporaryChat(AddevQrCodeActivity.this, chatRoomData.getDevice_uid(),
                        chatRoomData.getOpenim_group_id(), chatRoomData.getImTitle(), !chatRoomData.isIs_submitted_issue());
            }
        });
        // Fires after a server info request started from the eSIM dialogs.
        viewModel.getDeviceInfoServerData.observe(this, aVoid -> {
            showComfirmDialogApn();
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // System back behaves like the title-bar back and reports a user cancel.
        finishAndRelease(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registers this page with ActivityManager, which the recharge path later uses to close
        // activities. Volume keys are set to control the music stream, which the prompt sounds
        // play on.
        ActivityManager.getAppManager().addActivity(this);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//保持屏幕长亮
        super.onCreate(savedInstanceState);
        // initExtraData must run before initView, because initView reads viewModel.selectUidStr to
        // choose the initial tip.
        initExtraData();
        initView();
        registerBrightnessObserver();
        checkLocationPermissions();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Bitmap and animation cleanup plus observer removal run after the base class's own
        // teardown.
        releaseGifView();
        unregisterBrightnessObserver();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops prompt sounds whenever the page leaves the foreground.
        SoundPoolUtil.getInstance().releasePlayer();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogUtils.dTag(TAG, "onRequestPermissionsResult:" + requestCode);
        // An empty grantResults array, as with a cancelled request, skips all handling. Otherwise
        // names are mapped to results so one permission can be looked up regardless of its
        // position.
        if (grantResults.length > 0) {
            Map<String, Integer> perms = new HashMap<String, Integer>();
            for (int i = 0; i < permissions.length; i++) {
                perms.put(permissions[i], grantResults[i]);
            }
            if (requestCode == PermissionConstant.CODE_FOR_LOCATION_PERMISSION_ALL) {
                try {
                    Integer grantResult = perms.get(Manifest.permission.ACCESS_FINE_LOCATION);
                    // When fine location is denied but the rationale may still be shown, a denied
                    // message appears. If fine location was not in the request, unboxing the null
                    // result throws and the catch absorbs it.
                    if (grantResult != PackageManager.PERMISSION_GRANTED
                            && ActivityCompat.shouldShowRequestPermissionRationale(AddevQrCodeActivity.this,
                            Manifest.permission.ACCESS_FINE_LOCATION)) {
                        getHelper().showMessage(getString(R.string.comm_permission_denied));
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            } else if (requestCode == PermissionConstant.CODE_FOR_WIFI_PERMISSION) {
                try {
                    Integer grantResult = perms.get(Manifest.permission.ACCESS_WIFI_STATE);
                    if (grantResult != PackageManager.PERMISSION_GRANTED
                            && ActivityCompat.shouldShowRequestPermissionRationale(AddevQrCodeActivity.this,
                            Manifest.permission.ACCESS_WIFI_STATE)) {

                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pending handler work is dropped when the page stops.
        mUiHandler.removeCallbacksAndMessages(null);
    }

    private void finishAndRelease() {
        // Closes without reporting a user cancel. Used when the flow itself moves on, as in
        // gotoFailInfoPage.
        finishAndRelease(false);
    }

    private void finishAndRelease(boolean reportCancel) {
        // A second tap inside the double-click window returns without doing anything, so the
        // cancel is not reported twice.
        if (UbiaUtil.isDoubleClick()) {
            return;
        }
        if (reportCancel) {
            viewModel.reportUserCancel();
        }
        mUiHandler.removeCallbacksAndMessages(null);
        // Releases player voices through the base class before finishing.
        releaseAllPlayerVoice(false);
        finish();
    }
}
