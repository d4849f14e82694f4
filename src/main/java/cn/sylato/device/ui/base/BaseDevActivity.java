/*
 * A base activity for device screens, giving subclasses shared helpers on top of BaseMvvmActivity.
 * The helpers open the after-sales IM chat for a device, go back to device discovery or home, and
 * check or request runtime permissions by Android version. Others detect the location service,
 * pick night mode by app flavor, release voice playback and hide the keyboard on an outside tap.
 * The getIMGroupAndChat overloads all lead to the four-argument version, which queries the server
 * on an IO thread and handles the reply on the main thread. A permission request returns false
 * when it shows the system dialog; the outcome arrives later through the activity's
 * permission-result callback.
 */
package cn.sylato.device.ui.base;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.databinding.ViewDataBinding;

import cn.sylato.activity.BaseMvvmActivity;
import cn.sylato.activity.feedback.IMUtil;
import cn.sylato.constant.HomeConstant;
import cn.sylato.device.R;
import cn.sylato.device.ui.main.AddevMainActivity;
import cn.sylato.interfaceManager.TouchOutsideListener;
import cn.sylato.interfaceManager.TouchOutsideManager;
import cn.sylato.mv.permission.PermissionConstant;
import cn.sylato.mv.utils.UbiaAppUtils;
import cn.sylato.mvvm.base.BaseViewModel;
import cn.sylato.util.ActivityHelper;
import cn.sylato.util.ActivityManager;
import cn.sylato.util.MyVoicePlayer;
import cn.sylato.util.QRcodeUtil;
import cn.sylato.util.SoundPoolUtil;
import cn.sylato.util.UbiaUtil;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.LogUtils;
import com.http.ServerApiClient;
import com.sylato.serverapi.type.UbiaApiType_GetAppUserGroupRequest;
import com.sylato.serverapi.type.UbiaApiType_UbiaGroupInfo;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import voice.encoder.VoicePlayer;

public abstract class BaseDevActivity<V extends ViewDataBinding, VM extends BaseViewModel> extends BaseMvvmActivity<V, VM> {

    /**
     * Created lazily by getHelper, one per activity instance.
     */
    private ActivityHelper mHelper;
    private String checkImInstance;
    private String BASE_TAG = "BaseDevAct";

    public boolean isCancelOpenBle = false;//是否取消开启蓝牙
    private boolean isToFeedback = false;

    /**
     * Defaults to a temporary chat that does not return to the main screen on back.
     */
    public void getIMGroupAndChat(final String deviceId, String deviceName) {
        getIMGroupAndChat(deviceId, deviceName, true);
    }

    /**
     * Defaults isReturnMainOnBack to false.
     */
    public void getIMGroupAndChat(final String deviceId, String deviceName, boolean isTemporary) {
        getIMGroupAndChat(deviceId, deviceName, isTemporary, false);
    }

    @SuppressLint({})
    public void getIMGroupAndChat(final String deviceId, String deviceName, boolean isTemporary, boolean isReturnMainOnBack) {
        UbiaApiType_GetAppUserGroupRequest request = new UbiaApiType_GetAppUserGroupRequest();
        request.group_type = "AfterSales";//售后群组
        if (!TextUtils.isEmpty(deviceId)) {
            if (QRcodeUtil.isSN(deviceId)) {
                request.device_sn = deviceId;
            } else {
                request.device_uid = deviceId;
            }
        }
        showWaitDialog();
        ServerApiClient.getApiService().callGetIMGroup(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(value -> {
                    dismissWaitDialog();
                    if (null != value) {
                        if (value.getCode() == 0 && value.getData() != null) {
                            LogUtils.iTag(BASE_TAG, "getIMGroup onSuccess, uid=" + deviceId + ",temporary=" + isTemporary + ",returnMainOnBack=" + isReturnMainOnBack);
                            try {
                                // Success needs code 0, non-null data and a non-null group info.
                                // The reply's device_uid is used when non-empty, otherwise the
                                // caller's id. The "show issue form" flag is the negation of
                                // is_submitted_issue. Only the permanent chat also passes whether
                                // the group type is "InvitationComment".
                                UbiaApiType_UbiaGroupInfo imGroup = value.getData().ubia_group_info;
                                if (imGroup != null) {
                                    if (!isTemporary) {
                                        IMUtil.goToChat(this, !TextUtils.isEmpty(imGroup.device_uid) ? imGroup.device_uid : deviceId, imGroup.openim_group_id, deviceName, !imGroup.is_submitted_issue, "InvitationComment".equals(imGroup.group_type), isReturnMainOnBack);
                                    } else {
                                        IMUtil.goToTemporaryChat(this, !TextUtils.isEmpty(imGroup.device_uid) ? imGroup.device_uid : deviceId, imGroup.openim_group_id, deviceName, !imGroup.is_submitted_issue, isReturnMainOnBack);
                                    }
                                    // Returning here is the only way to avoid the error message
                                    // below.
                                    return;
                                }
                            } catch (Exception e) {
                                LogUtils.eTag(BASE_TAG, "callGetIMGroup onSuccess but Exception:" + e.getMessage() + e.getCause());
                                e.printStackTrace();
                            }
                        }
                    }
                    // A null reply, a non-zero code, null data, null group info or an exception
                    // all end here with the same network-error text.
                    getHelper().showMessage(getString(R.string.login_neterror));
                }, throwable -> {
                    LogUtils.eTag(BASE_TAG, "callGetIMGroup onFailure throwable:" + throwable.getMessage() + throwable.getCause());
                    dismissWaitDialog();
                    getHelper().showMessage(getString(R.string.login_neterror));
                });
    }

    public ActivityHelper getHelper() {
        if (mHelper == null) {
            mHelper = new ActivityHelper(this);
        }
        return mHelper;
    }


    @Override
    public void back(View view) {
        // Ignores a tap that UbiaUtil.isDoubleClick reports as a quick repeat, so one gesture
        // finishes only once.
        if (UbiaUtil.isDoubleClick()) return;
        finish();
    }

    /**
     * 返回设备发现页面
     * */
    public void gotoDiscovery() {
        // Wrapped in runOnUiThread so it can be called from background callbacks. Activities
        // linked to AddevMainActivity, and that activity itself, are finished before routing to
        // the discovery path.
        runOnUiThread(() -> {
            ActivityManager.getAppManager().finishAllActivityAbout(AddevMainActivity.class);
            ActivityManager.getAppManager().finishActivity(AddevMainActivity.class);
            ARouter.getInstance().build("/device/main").navigation();
        });
    }

    public void gotoMain() {
        runOnUiThread(() -> {
            // Closes activities tied to the home activity name, opens home at tab index 0 through
            // the application context, then finishes this activity.
            ActivityManager.getAppManager().finishAllActivityAbout(HomeConstant.ACTICITY_FULL_NAME_HOME);
            ARouter.getInstance()
                    .build("/main/home/main")
                    .withInt("home_page_index", 0)
                    .navigation(getApplication());
            finish();
        });
    }


    /**
     * Returns true only if every listed permission is granted. An empty array returns true.
     */
    public boolean hasPermissions(String[] permissionNames) {
        for (String p : permissionNames) {
            if (ContextCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }


    public boolean isHasBluetoothPermission() {
        // On Android 12 and later the three nearby-device Bluetooth permissions are checked. Older
        // versions gate Bluetooth scanning on fine location.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {//Android 12
            return hasPermissions(new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT});
        } else {
            return hasPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
        }
    }

    public boolean isHasLocationPermission() {
        return hasPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
    }


    public boolean isHasWifiPermissions() {
        // From Android 10, background location is required along with Wi-Fi state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {//Android 10
            return hasPermissions(new String[]{Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_BACKGROUND_LOCATION});
        } else {
            return hasPermissions(new String[]{Manifest.permission.ACCESS_WIFI_STATE});
        }
    }


    /**
     * Below Android 12 this hands off to the location request. The result then arrives under
     * CODE_FOR_LOCATION_PERMISSION, not the Bluetooth code, so result handlers must check both.
     */
    public void requestBluetoothPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {//Android 12
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT},
                    PermissionConstant.CODE_FOR_BLUETOOTH_PERMISSION);
        } else {
            requestPermissionGroup(PermissionConstant.CODE_FOR_LOCATION_PERMISSION);
        }
    }

    /**
     * Returns true when the permissions for this code are already granted. Otherwise it starts a
     * request and returns false. An unrecognized code returns false and requests nothing.
     */
    public boolean requestPermissionGroup(int request) {

        if (request == PermissionConstant.CODE_FOR_RECORD_AUDIO_PERMISSION) {
            int pSension = ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.RECORD_AUDIO);
            if (pSension == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, request);
            }

        } else if (request == PermissionConstant.CODE_FOR_WRITE_PERMISSION) {
            // From Android 10 it reports success without checking or requesting storage write
            // permission.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {//Android 10
                return true;
            }
            int pSension = ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (pSension == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request);
            }

        } else if (request == PermissionConstant.CODE_FOR_CAMREA_PERMISSION) {
            int pSension = ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.CAMERA);
            if (pSension == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, request);
            }

        } else if (request == PermissionConstant.CODE_FOR_LOCATION_PERMISSION) {//定位
            int pSension = ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.ACCESS_FINE_LOCATION);
            if (pSension == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, request);
            }

        } else if (request == PermissionConstant.CODE_FOR_LOCATION_PERMISSION_ALL) {//扫描权限
            // All three must be granted. If any is missing, all three are requested together.
            String[] permissionNames = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS};
            if (hasPermissions(permissionNames)) {
                return true;
            } else {
                ActivityCompat.requestPermissions(this, permissionNames, request);
            }
        }
        return false;
    }


    /**
     * Below Android 9 it reads the secure LOCATION_MODE setting, treating a missing value as off.
     * From Android 9 it asks LocationManager, and a null manager counts as disabled.
     */
    public boolean isLocationEnabled() {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                return Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF) != Settings.Secure.LOCATION_MODE_OFF;
            } else {
                LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                return !(lm == null || !lm.isLocationEnabled());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any exception counts as location enabled, so callers go on rather than stop.
            return true;
        }
    }

    /**
     * 夜间模式
     */
    @Override
    public boolean isNightMode() {
        // App flavor overrides the system: Ucon is always dark, and Xega and XegaPro are always
        // light. Any other flavor follows the system setting.
        if (UbiaAppUtils.isUcon()) {
            return true;
        }
        if (UbiaAppUtils.isXega() || UbiaAppUtils.isXegaPro()) {
            return false;
        }
        // Masks uiMode down to its night bits and compares them with UI_MODE_NIGHT_YES.
        return (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the newest one, not the one that
        // first started the activity.
        setIntent(intent);
    }


    /**
     * 释放播放预览音频资源
     *
     * @param isKeepSP 是否保持音频播报器
     */
    public void releaseAllPlayerVoice(boolean isKeepSP) {
        // Stops the shared voice player only if it exists and is still playing. The sound pool is
        // released only when isKeepSP is false.
        VoicePlayer mVoicePlayer = MyVoicePlayer.getInstance();
        if (mVoicePlayer != null && !mVoicePlayer.isStopped()) {
            mVoicePlayer.stop();
        }

        if (!isKeepSP) {
            SoundPoolUtil.getInstance().releasePlayer();
        }
    }


    /**
     * Looks up the content root, so it must be called once the activity's view hierarchy exists.
     */
    public void setupTouchOutsideHideKeyboard() {
        //支持点击屏幕其他区域隐藏键盘
        View rootView = findViewById(android.R.id.content);
        TouchOutsideManager.setupTouchOutsideListener(this, rootView, new TouchOutsideListener() {
            @Override
            public void onTouchOutside(View view, MotionEvent inputEvent) {
                // Hides the keyboard first, then drops focus from the view that held it.
                TouchOutsideManager.hideKeyboard(BaseDevActivity.this);
                // 清除焦点
                view.clearFocus();
            }
        });
        // Asks for focus on the content root at setup. Whether it gets it depends on the root
        // being focusable.
        rootView.requestFocus();
    }


}
