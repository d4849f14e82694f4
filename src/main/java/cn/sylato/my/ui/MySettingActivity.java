/*
 * Shows and edits per-account preferences for live and playback muting, default video quality,
 * alarm ring and vibration, voice change, talk duplex mode, battery display and aim display.
 * onCreate loads the stored values in initData, binds them to the views in initView, and only then
 * attaches listeners in initClickEvent, so the initial setChecked calls do not trigger saves. Each
 * checkbox change updates a field and persists it at once, while quality comes back through
 * onActivityResult from a selection screen. The fields are the shared state that
 * updateSettingStatus turns into a JSON request when the screen stops. A cache-clearing action
 * runs on a background thread after a permission check and a confirmation dialog.
 */
package cn.sylato.my.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sylato.UbiaApplication;
import cn.sylato.base.BaseSingleActivity;
import cn.sylato.mv.utils.UbiaAppUtils;
import cn.sylato.my.R;
import cn.sylato.util.FileUtils;
import cn.sylato.util.SharedPreferencesMaganger;
import cn.sylato.util.UbiaUtil;

import com.cysatec.Device;
import com.cysatec.activity.ViewOfSettingSelect;
import com.cysatec.database.DeviceDB;
import com.cysatec.manager.DeviceManagerment;
import com.cysatec.widget.DialogUtil;
import com.blankj.utilcode.util.LogUtils;
import com.http.ServerApiClient;
import com.sylato.serverapi.type.UbiaApiType_UpdateExtraInfoRequest;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

public class MySettingActivity extends BaseSingleActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * The tag includes this instance's hash, so log lines from separate instances of the screen
     * can be told apart.
     */
    private String TAG = "MySettingAct" + "@" + Integer.toHexString(this.hashCode());

    public TextView qualityTv;
    public CheckBox muteCb;
    public CheckBox ringCb;
    public CheckBox soundCb;
    public CheckBox batteryCb;
    public CheckBox playbackMuteCb;
    public CheckBox vibrateCb;
    private ImageView fullTalkIcon;
    private ImageView halfTalkIcon;
    public RelativeLayout qualityLl;
    private boolean isLiveMute;
    private boolean isPlaybackMute;
    private boolean isRingMute;
    private boolean isVibrate;
    private boolean isChangeSound;
    private boolean isTalkDuplex;
    public RelativeLayout cacheLl;
    public CheckBox aimCb;
    private boolean isShowAim;
    public RelativeLayout pushLl;
    /**
     * Index into R.array.video_quality; it is used directly to pick the label text, so a stored
     * value must be below that array's length.
     */
    private int quality;
    private String userAccount;
    private boolean isBatteryDisplay;
    /**
     * One map is reused for every upload: it is cleared and refilled on each updateSettingStatus
     * call.
     */
    private HashMap<String, Object> requestParams = new HashMap<>();

    /**
     * Deletes everything under the app cache directory and the snapshots held by DeviceDB, then
     * closes the wait dialog and shows a confirmation. The emitter never calls onNext; only
     * onComplete and onError drive the UI.
     */
    private void clearCache() {
        LogUtils.iTag(TAG,"clearCache start");
        showWaitDialog();
        Observable.create(new ObservableOnSubscribe<Void>() {
            @Override
            public void subscribe(ObservableEmitter<Void> e) {
                String cachePath = FileUtils.getCacheDir(MySettingActivity.this);
                File dir = new File(cachePath);
                if (dir != null && dir.exists() && dir.isDirectory()) {
                    // Only the contents are removed; the cache directory itself is passed as the
                    // root and is never deleted.
                    deleteAllFiles(dir);
                }
                DeviceDB deviceDB = new DeviceDB(getApplicationContext());
                deviceDB.cleanSnap();
                e.onComplete();
            }

        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Void>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Void data) {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any exception thrown inside subscribe, whether from file deletion or
                        // DeviceDB, arrives here on the main thread.
                        LogUtils.eTag(TAG,"clearCache onError:" + e.getMessage());
                        dismissWaitDialog();
                        getHelper().showMessage(getString(R.string.comm_fail));
                    }

                    @Override
                    public void onComplete() {
                        LogUtils.iTag(TAG,"clearCache onComplete");
                        dismissWaitDialog();
                        getHelper().showMessage(getString(R.string.setting_clear_cache_data), 2);
                    }
                });
    }

    /**
     * Recursively empties a directory tree, depth-first: a subdirectory's children are removed
     * before the subdirectory, because File.delete fails on a non-empty directory. The root is
     * only emptied. Results of delete are ignored, so files that cannot be removed are skipped
     * silently. listFiles returns null on an I/O error or for a non-directory, which ends that
     * branch.
     */
    private void deleteAllFiles(File root) {
        File[] files = root.listFiles();
        if (files == null)
            return;
        for (File file : files){
            if (file.isDirectory()) {
                deleteAllFiles(file);
            }
            file.delete();
        }
    }

    /**
     * Opens the selection screen with the items and the currently shown text. The same receiveCode
     * comes back as requestCode in onActivityResult, which handles only 13. The title is always
     * the video quality title, whatever the caller passes.
     */
    private void gotoSelectList(String[] value, String string, int receiveCode) {
        Intent intent = new Intent();
        intent.setClass(MySettingActivity.this, ViewOfSettingSelect.class);
        Bundle bundle = new Bundle();
        bundle.putInt("code", receiveCode);
        bundle.putStringArray("item", value);
        bundle.putString("text", string);
        bundle.putString("title", getString(R.string.my_setting_quality));
        intent.putExtras(bundle);
        startActivityForResult(intent, receiveCode);
    }

    /**
     * Returns true as soon as any device has no_hd equal to 0, and false for an empty list. Any
     * exception during the scan, such as a null list or deviceInfo, also yields true.
     */
    private boolean hasHdDevice() {
        try {
            for (Device device : DeviceManagerment.DeviceList) {
                if (device.deviceInfo.no_hd == 0) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * If the app is not yet exempt from battery optimization, it opens the system request for this
     * package, except on one manufacturer where only the message is shown. The same message is
     * shown when the app is already exempt or when any exception occurs.
     */
    private void ignoreBatteryOptimization() {
        try {
            //判断当前app是否有这个权限，没有则弹出是否允许的对话框
            PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            boolean hasPermission = pm.isIgnoringBatteryOptimizations(this.getPackageName());
            if (!hasPermission) {
                // Build.MANUFACTURER is compared case-sensitively, so only an exact lowercase
                // match takes the first branch.
                switch (Build.MANUFACTURER) {
                    case "smartisan":
                        getHelper().showMessageLong(R.string.my_setting_battery_ok);
                        break;
                    default:

                        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                        intent.setData(Uri.parse("package:" + this.getPackageName()));
                        startActivity(intent);
                        break;
                }
            } else {
                //如果已经有这个权限了，则直接弹出用户已经允许授权的提示
                getHelper().showMessageLong(R.string.my_setting_battery_ok);
            }

        } catch (Exception e) {
            getHelper().showMessage(R.string.my_setting_battery_ok);
        }
    }

    private void initClickEvent() {
        qualityLl.setOnClickListener(this);
        muteCb.setOnCheckedChangeListener(this);
        ringCb.setOnCheckedChangeListener(this);
        soundCb.setOnCheckedChangeListener(this);
        batteryCb.setOnCheckedChangeListener(this);
        playbackMuteCb.setOnCheckedChangeListener(this);
        vibrateCb.setOnCheckedChangeListener(this);
        cacheLl.setOnClickListener(this);
        aimCb.setOnCheckedChangeListener(this);
    }

    /**
     * Most values are stored per account under the USER_NAME config value. Battery display and aim
     * are global config flags that default to true when unset.
     */
    private void initData() {
        userAccount = getHelper().getConfig("USER_NAME");
        isLiveMute = SharedPreferencesMaganger.getDefaultMuteLive(this, userAccount);
        isPlaybackMute = SharedPreferencesMaganger.getDefaultMutePlayback(this, userAccount);
        quality = SharedPreferencesMaganger.getDefaultVideoQuality(this, userAccount);
        isBatteryDisplay = getHelper().getBooleanConfig("BATTERYDIPSPLAY", true);
        isShowAim = getHelper().getBooleanConfig("SHOW_AIM", true);
        isRingMute = SharedPreferencesMaganger.getDefaultAlarmRingMute(this, userAccount);
        isVibrate = SharedPreferencesMaganger.getDefaultAlarmVibrate(this, userAccount);
        isChangeSound = SharedPreferencesMaganger.isUseSoundTouch(this, userAccount);
        isTalkDuplex = SharedPreferencesMaganger.getTalkDuplex(this, userAccount);
        LogUtils.iTag(TAG,"initData  MySetting get SettingData : " + isLiveMute
                + "," + isPlaybackMute + "," + quality + "," + isBatteryDisplay + "," + isShowAim + ","
                + isRingMute + "," + isVibrate + "," + isChangeSound + "," + isTalkDuplex);

    }

    /**
     * This must run after initData, because every setChecked call and the quality label read the
     * fields loaded there.
     */
    private void initView() {

        setTitle(getString(R.string.my_setting));
        qualityLl = findViewById(R.id.quality_ll);
        qualityTv = findViewById(R.id.quality_tv);
        muteCb = findViewById(R.id.mute_cb);
        vibrateCb = findViewById(R.id.vibrate_cb);
        ringCb = findViewById(R.id.ring_cb);
        soundCb = findViewById(R.id.soundtouch_cb);
        playbackMuteCb = findViewById(R.id.playback_mute_cb);
        fullTalkIcon = findViewById(R.id.full_duplex_icon);
        halfTalkIcon = findViewById(R.id.half_duplex_icon);
        batteryCb = findViewById(R.id.battery_display_cb);
        aimCb = findViewById(R.id.aim_disable_cb);
        cacheLl = findViewById(R.id.setting_cache_ll);
        muteCb.setChecked(isLiveMute);
        ringCb.setChecked(isRingMute);
        playbackMuteCb.setChecked(isPlaybackMute);
        vibrateCb.setChecked(isVibrate);
        soundCb.setChecked(isChangeSound);
        setTalkMode(isTalkDuplex);
        batteryCb.setChecked(isBatteryDisplay);
        aimCb.setChecked(isShowAim);

        // The quality row is hidden in this variant, but quality is still loaded and sent in
        // updateSettingStatus.
        if (UbiaAppUtils.isUcon()) {
            qualityLl.setVisibility(View.GONE);
        } else {
            qualityLl.setVisibility(View.VISIBLE);
        }

        String[] quaLazyList = getResources().getStringArray(R.array.video_quality);
        // For example, with a three-entry array and quality 2, the third label is shown. A stored
        // index outside the array would throw here.
        qualityTv.setText(quaLazyList[quality]);
    }

    /**
     * Exactly one of the two icons is visible at a time, so the pair works as a radio indicator.
     */
    private void setTalkMode(boolean isFullDuplex) {
        if (isFullDuplex) {
            fullTalkIcon.setVisibility(View.VISIBLE);
            halfTalkIcon.setVisibility(View.GONE);
        } else {
            fullTalkIcon.setVisibility(View.GONE);
            halfTalkIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A null intent, for example when the selection screen is left with back, leaves quality
        // unchanged.
        if (intent == null) {
            return;
        }
        // resultCode is not checked, and a missing "result" extra defaults to 0, so such a reply
        // selects the first quality entry.
        int result = intent.getIntExtra("result", 0);
        if (requestCode == 13) {
            SharedPreferencesMaganger.setDefaultVideoQuality(this, userAccount, result);
            String[] quaLazyList = getResources().getStringArray(R.array.video_quality);
            quality = result;
            qualityTv.setText(quaLazyList[result]);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each branch mirrors the new state into its field, which updateSettingStatus later
        // uploads, and then persists it. Unmatched ids are ignored.
        int id = buttonView.getId();
        if (id == R.id.mute_cb) {
            isLiveMute = isChecked;
            SharedPreferencesMaganger.setDefaultMuteLive(this, getHelper().getConfig("USER_NAME"), isLiveMute);
        } else if (id == R.id.ring_cb) {
            isRingMute = isChecked;
            SharedPreferencesMaganger.setDefaultAlarmRingMute(this, getHelper().getConfig("USER_NAME"), isRingMute);
        } else if (id == R.id.soundtouch_cb) {
            isChangeSound = isChecked;
            SharedPreferencesMaganger.useSoundTouch(this, getHelper().getConfig("USER_NAME"), isChangeSound);
        } else if (id == R.id.playback_mute_cb) {
            isPlaybackMute = isChecked;
            SharedPreferencesMaganger.setDefaultMutePlayback(this, getHelper().getConfig("USER_NAME"), isPlaybackMute);
        } else if (id == R.id.vibrate_cb) {
            isVibrate = isChecked;
            SharedPreferencesMaganger.setDefaultAlarmVibrate(this, getHelper().getConfig("USER_NAME"), isVibrate);
        } else if (id == R.id.battery_display_cb) {
            isBatteryDisplay = isChecked;
            getHelper().saveConfig("BATTERYDIPSPLAY", isBatteryDisplay);
        } else if (id == R.id.aim_disable_cb) {
            isShowAim = isChecked;
            getHelper().saveConfig("SHOW_AIM", isShowAim);
        }
    }

    @Override
    public void onClick(View v) {
        // Rapid repeated taps are dropped so the selection screen or dialog is not opened twice.
        if (UbiaUtil.isDoubleClick())
            return;
        int id = v.getId();
        if (id == R.id.quality_ll) {
            String[] quaLazyList = getResources().getStringArray(R.array.video_quality);
            // Request code 13 ties this launch to the handling in onActivityResult.
            this.gotoSelectList(quaLazyList, quaLazyList[quality], 13);
        } else if (id == R.id.setting_cache_ll) {
            // The cache flow continues only when requestPermission returns true. Otherwise the
            // permission result is handled in onRequestPermissionsResult.
            if (requestPermission(CODE_FOR_WRITE_PERMISSION)) {
                // A Handler created without a looper binds to the current thread's looper, here
                // the main thread, so the dialog is shown after this click finishes.
                new Handler().post(() -> {
                    DialogUtil.getInstance().showCommTipDialog(MySettingActivity.this,
                            null, getString(R.string.setting_are_you_sure_to_clear_the), getString(R.string.comm_cancel),
                            getString(R.string.comm_ok),
                            null, (v1) -> {
                                clearCache();
                            });
                });
                // These flags are raised when the dialog is posted, independent of whether the
                // user confirms and clearCache runs.
                UbiaApplication.isGetCloudList = true;
                UbiaApplication.isGetDeviceList = true;
            }
        }
    }

    /**
     * The full and half views set the mode explicitly. Any other id keeps the current value but
     * still refreshes the icons and writes it again.
     */
    public void onClickFullTalk(View view) {
        if (view.getId() == R.id.talk_duplex_full_view) {
            isTalkDuplex = true;
        } else if (view.getId() == R.id.talk_duplex_half_view) {
            isTalkDuplex = false;
        }
        setTalkMode(isTalkDuplex);
        SharedPreferencesMaganger.setTalkDuplex(this, userAccount, isTalkDuplex);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_my_setting);
        super.onCreate(savedInstanceState);
        initData();
        initView();
        initClickEvent();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first permission's result is examined. From Android Q on, a denied
        // READ_MEDIA_VIDEO shows the tip. Below Q, a denied WRITE_EXTERNAL_STORAGE shows it,
        // asking the user to enable the permission by hand.
        if (requestCode == CODE_FOR_CAMREA_PERMISSION) {
            if (grantResults.length > 0
                    && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (permissions[0].equals(Manifest.permission.READ_MEDIA_VIDEO)) {
                        // 权限请求失败
                        // 弹出弹框提示用户手动打开
                        showPermissionTip(getString(R.string.comm_permission_tip_write));
                    }
                } else {
                    if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        // 权限请求失败
                        // 弹出弹框提示用户手动打开
                        showPermissionTip(getString(R.string.comm_permission_tip_write));
                    }
                }
            }
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // A configuration change such as rotation recreates the activity, so the upload is skipped
        // then and runs only on a real stop, such as leaving or backgrounding the screen.
        if (!isChangingConfigurations()) {
            updateSettingStatus();
        }
    }

    @SuppressLint("all")
    public void updateSettingStatus() {
        if (requestParams == null) {
            requestParams = new HashMap<>();
        }
        // Clearing keeps the map limited to the current nine values.
        requestParams.clear();
        // Keys are sent as-is as JSON field names; booleans and the quality int keep their types,
        // giving for example "live_slient":true and "default_clarity":1.
        requestParams.put("live_slient", isLiveMute);
        requestParams.put("play_back_slient", isPlaybackMute);
        requestParams.put("default_clarity", quality);
        requestParams.put("device_power_percent", isBatteryDisplay);
        requestParams.put("show_aim", isShowAim);
        requestParams.put("alert_bell", isRingMute);
        requestParams.put("aler_vibration", isVibrate);
        requestParams.put("change_voice", isChangeSound);
        requestParams.put("full_duplex_intercom", isTalkDuplex);

        // Because the source is a HashMap, the order of fields in the JSON text is not fixed.
        JSONObject json = new JSONObject(requestParams);
        UbiaApiType_UpdateExtraInfoRequest request = new UbiaApiType_UpdateExtraInfoRequest();
        request.extra_info_json = json.toString();
        // The request runs on the IO scheduler and the reply is handled on the main thread. Only
        // code 0 is logged; other codes, a null response and errors are only logged or ignored,
        // with no retry. The values are already saved locally by the change handlers.
        ServerApiClient.getApiService().callUpdateExtraInfo(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    try {
                        if (response != null) {
                            if (response.getCode() == 0) {
                                LogUtils.iTag(TAG,"updateSettingStatus  success SettingData : " + isLiveMute
                                        + "," + isPlaybackMute + "," + quality + "," + isBatteryDisplay + ","
                                        + isShowAim + "," + isRingMute + "," + isVibrate + "," + isChangeSound + ","
                                        + isTalkDuplex);
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.eTag(TAG,"updateSettingStatus onSuccess but Exception:" + e.getMessage() + e.getCause());
                        e.printStackTrace();
                    }
                }, error -> {
                    LogUtils.eTag(TAG,"updateSettingStatus throwable:" + error.getMessage() + error.getCause());
                });
    }
}
