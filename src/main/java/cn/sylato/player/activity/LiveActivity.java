/*
 * Runs live preview for one device chosen by the "device_uid" extra: a live player fragment sits
 * in playerFrameLayout, an event list (cloud or TF) in the Z0 container, and one switchable panel
 * (map, monitor, PTZ, pet-guard map, track list) in the Z1 container. initParam reads the intent
 * and initData resolves the Device from DeviceManagerment or DeviceDB, then builds the player
 * fragment and the cloud list; onNewIntent repeats that same pair for a new uid. An RxBus
 * PlayerEventObservableSubLiveData event later calls initViewObservableSubLiveData, which binds
 * the player fragment's view model. Its open flags record which Z1 panel is shown, and most panel
 * toggles read it, so they need that binding first. A Wi-Fi network callback and onResume detect
 * the phone leaving or entering AP mode and stop or rebuild the session.
 */
package cn.sylato.player.activity;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PersistableBundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import cn.sylato.UbiaApplication;
import cn.sylato.bean.DeviceInfo;
import cn.sylato.device.ble.BleManager;
import cn.sylato.manager.DialogShowManager;
import cn.sylato.manager.TFCardDataChannelDownloadingManager;
import cn.sylato.mv.data.busevent.PlayerEventClick3EyeBtn;
import cn.sylato.mv.data.busevent.PlayerEventExpandStatusOpen;
import cn.sylato.mv.data.busevent.PlayerEventFinishLiveActivity;
import cn.sylato.mv.data.busevent.PlayerEventFinishMapFragment;
import cn.sylato.mv.data.busevent.PlayerEventObservableSubLiveData;
import cn.sylato.mv.data.busevent.PlayerEventReceivePetLowPowerFromDevice;
import cn.sylato.mv.data.busevent.PlayerEventShowCalibration;
import cn.sylato.mv.data.busevent.RedTeaCardPullEvent;
import cn.sylato.mv.data.busevent.SettingGetOtaEvent;
import cn.sylato.mv.utils.UbiaAppUtils;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.player.BR;
import cn.sylato.player.R;
import cn.sylato.player.base.BasePlayerActivity;
import cn.sylato.player.databinding.PlayerActivityLiveBinding;
import cn.sylato.player.fragment.AMapFragment;
import cn.sylato.player.fragment.LiveCloudListMvFragment;
import cn.sylato.player.fragment.LiveEventListFragment;
import cn.sylato.player.fragment.LiveMultiFragment;
import cn.sylato.player.fragment.LiveSingleFragment;
import cn.sylato.player.fragment.MapFragment;
import cn.sylato.player.fragment.MonitorFragment;
import cn.sylato.player.fragment.PetGuardAMapFragment;
import cn.sylato.player.fragment.PetGuardMapFragment;
import cn.sylato.player.fragment.PetLedFragment;
import cn.sylato.player.fragment.PetTrackListFragment;
import cn.sylato.player.fragment.PresetFragment;
import cn.sylato.player.fragment.PtzFragment;
import cn.sylato.player.repository.PlayerViewModelFactory;
import cn.sylato.player.util.PlayerUtils;
import cn.sylato.player.viewmodel.LiveActivityViewModel;
import cn.sylato.player.viewmodel.LiveMultiFragmentViewModel;
import cn.sylato.player.viewmodel.LiveSingleFragmentViewModel;
import cn.sylato.util.ActivityHelper;
import cn.sylato.util.SharedPreferencesMaganger;
import cn.sylato.util.StringUtils;
import cn.sylato.util.UbiaUtil;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.cysatec.Device;
import com.cysatec.bean.AdvancedSettings;
import com.cysatec.database.DeviceDB;
import com.cysatec.deviceHandle.DeviceUtil;
import com.cysatec.deviceHandle.LivePlayerManager;
import com.cysatec.manager.DeviceManagerment;
import com.cysatec.widget.DialogUtil;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.guide.lib.GuideViewFragment;
import com.http.ServerApiClient;
import com.sylato.serverapi.type.BaseResponse;
import com.sylato.serverapi.type.UbiaApiType_MarkMessagesReadRequest;
import com.sylato.serverapi.type.UbiaApiType_MessageCategoryEnum;
import com.sylato.serverapi.type.UbiaApiType_MessageReference;
import com.xiaomi.mipush.sdk.MiPushMessage;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Reachable through ARouter at this route; the Wi-Fi callback navigates to the same path to
 * relaunch the preview. The generic binding is cast to PlayerActivityLiveBinding wherever layout
 * views are touched.
 */
@Route(path = "/player/live/activity/preview")
public class LiveActivity extends BasePlayerActivity<PlayerActivityLiveBinding, LiveActivityViewModel> {

    /**
     * sEventListType is static, so its value is shared by every instance; getCloudSave and
     * getEvent set it, and onResume reads it after returning from settings to decide whether to
     * rebuild the TF event list.
     */
    public static final int EVENT_LIST_TYPE_CLOUD = 0;
    public static final int EVENT_LIST_TYPE_TF = 1;
    public static int sEventListType = EVENT_LIST_TYPE_CLOUD;
    /**
     * The identity hash keeps log lines from two live instances apart, e.g. "LiveActivity@1a2b3c".
     */
    private final String TAG = this.getClass().getSimpleName() + "@" + Integer.toHexString(this.hashCode());
    /**
     * Tag given to the player fragment when initLiveFragment replaces the content of
     * playerFrameLayout.
     */
    private final String LIVE_FRAGMENT_TAG = "LiveSingleFragment";
    private final String PLAYBACK_FRAGMENT_TAG = "PlaybackFragment";
    /**
     * Held so showEsimUpdataDialog can skip while the dialog is already showing and so its cancel
     * button can dismiss it.
     */
    private Dialog tipsEsimUpdataDialog;
    /**
     * DeviceInfo of the resolved device; set together with mDevUID in initData and onLanSearchCb
     * and used for the title.
     */
    private DeviceInfo mDevice = null;
    public ImageView settingBtn, ivRedSpot;
    LiveSingleFragment liveSingleFragment;
    /**
     * Marked for ARouter autowiring; its value is forwarded to the player fragment as the
     * "bird_img" argument.
     */
    @Autowired
    String birdImg;
    /**
     * Set from UbiaUtil.isAPMode in initParam and re-synced at the end of onResume; onResume
     * compares this old value with the current mode to detect a switch out of AP mode.
     */
    public boolean isApMode;
    public boolean isShowPermission;
    /**
     * From the "isRelayCamera" extra; when true, onDestroy and onNewIntent skip device.stopClient,
     * and the flag is passed on to the player fragment.
     */
    private boolean isRelay;
    public String uid;
    public Device device;
    /**
     * Unlike uid, which comes straight from the intent, mDevUID is assigned only after a device is
     * resolved; panel fragments and the settings route are built with it.
     */
    private String mDevUID;
    /**
     * Lets onResume reset the settings icon and hide the red spot only on the first resume, so a
     * spot set later by checkNewFw survives further resumes.
     */
    private boolean isFirstResume = true;
    private MapFragment mapFragment;
    private AMapFragment mAMapFragment;
    /**
     * Z0 holds the event list and Z1 the switchable panel; displayFragment empties a container
     * through hideFragment before placing a fragment in it.
     */
    private FrameLayout bottomZ0Container, bottomZ1Container;
    private MonitorFragment monitorFragment;
    private LiveCloudListMvFragment cloudSaveVideoListFragment;
    private PtzFragment ptzFragment;
    private LiveEventListFragment liveEventListFragment;
    /**
     * Guards the one-time call to setMaxHeightRemainBottom, which runs from whichever of
     * onWindowFocusChanged or a portrait onConfigurationChanged comes first.
     */
    protected boolean hasSetMaxHeightRemainBottom = false;
    private PetTrackListFragment petTrackListFragment;

    /**
     * Main-looper handler for the delayed eSIM dialog; onDestroy removes all its pending callbacks
     * so the dialog cannot be posted after the activity is gone.
     */
    private final Handler delayUiHandler = new Handler(Looper.getMainLooper());

    /**
     * These static helpers take the activity explicitly and forward to its private state or
     * methods; the anonymous listeners in this class call them with LiveActivity.this.
     */
    public static String getLogTag(LiveActivity liveActivity) {
        return liveActivity.TAG;
    }

    public static String getDevUid(LiveActivity liveActivity) {
        return liveActivity.mDevUID;
    }

    public static void exitAppFromDialog(LiveActivity liveActivity) {
        liveActivity.exitApp();
    }

    public static void closeExpandStatus(LiveActivity liveActivity) {
        liveActivity.expandStatusClose();
    }

    public static void openExpandStatus(LiveActivity liveActivity) {
        liveActivity.expandStatusOpen();
    }

    public static boolean isExpandStatusOpen(LiveActivity liveActivity) {
        return liveActivity.isCurExpandStatusOpen();
    }

    public static void showRedSpotOnUi(LiveActivity liveActivity) {
        liveActivity.showRedSpot();
    }

    public static void showSwitchNetworkDialogOn(LiveActivity liveActivity, String text) {
        liveActivity.showSwitchNetworkDialog(text);
    }

    public static void showUpgradeDialogOn(LiveActivity liveActivity, String text) {
        liveActivity.showUpGrateDialog(text);
    }

    private LiveSingleFragmentViewModel liveSingleFragmentViewModel;
    private PetGuardMapFragment mPetGuardMapFragment;
    private PetGuardAMapFragment mPetGuardAMapFragment;

    /**
     * Fed by the player view model's changeEventListLiveData. The TF branch drops the cached list
     * so getEvent builds a new one with the current uid and nickname, while the cloud branch
     * reuses its cached fragment; any value other than 0 or 1 does nothing.
     */
    private void changeEventList(int event_list_type) {
        if (event_list_type == EVENT_LIST_TYPE_CLOUD) {
            getCloudSave();
        } else if (event_list_type == EVENT_LIST_TYPE_TF) {
            liveEventListFragment = null;
            getEvent();
        }
    }

    /**
     * Captured from the device in checkNewFw; the update-check handler reads the update type,
     * versions and descriptions from it.
     */
    public AdvancedSettings advancedSettings;
    private ConnectivityManager.NetworkCallback networkCallback;

    private void initCallback() {
    }

    private void deInitCallback() {
    }


    /**
     * Set to true in DeviceLoginCallbackToUiInterface for PTZ, lock or long/short-focus devices.
     */
    private boolean extFuntion;

    /**
     * Removes one fragment if it is added; a null or detached fragment still commits an empty
     * transaction. For PTZ or preset pages it also pops the back stack through the entry named
     * after PresetFragment, so a preset page pushed on top closes as well.
     */
    private void hideFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (fragment != null && fragment.isAdded()) {
            transaction.remove(fragment);
        }
        transaction.commitAllowingStateLoss();
        if (fragment instanceof PtzFragment || fragment instanceof PresetFragment) {
            getSupportFragmentManager().popBackStack(PresetFragment.class.getSimpleName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }


    /**
     * Clears a container by removing every added fragment whose view's direct parent carries the
     * container's id. A fragment whose view is nested deeper would not match. Returns early when
     * the activity is finishing or destroyed, so no transaction targets a dying activity.
     */
    private void hideFragment(FrameLayout z) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    if (fragment.isAdded() && fragment.getView() != null) {
                        ViewParent parent = fragment.getView().getParent();
                        if (parent instanceof ViewGroup) {
                            int groupViewId = ((ViewGroup) parent).getId();
                            if (groupViewId == z.getId()) {
                                transaction.remove(fragment);
                            }
                        }

                    }
                }
            }
        }

        transaction.commitAllowingStateLoss();
        // After the removals, back-stack entries named after the PTZ, preset and pet LED pages are
        // popped inclusively, closing any of them that were pushed outside the container.
        String[] hidePageArray = {
                PtzFragment.class.getSimpleName(),
                PresetFragment.class.getSimpleName(),
                PetLedFragment.class.getSimpleName(),
        };
        for (String hidePage : hidePageArray) {
            fragmentManager.popBackStack(hidePage, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Places a fragment into a container unless its view is already attached, which keeps repeated
     * taps from recreating it. Otherwise the container is emptied first in its own committed
     * transaction, and then the fragment replaces the container content if it is not yet added.
     */
    private void displayFragment(Fragment fragment, FrameLayout fragmentContainerId) {
        if (fragment == null) {
            LogUtils.eTag(TAG, "displayFragment() fragment is null");
            return;
        }
        if (fragment.isAdded() && fragment.getView() != null && fragment.getView().getParent() != null) {
            LogUtils.dTag(TAG, "displayFragment() fragment already displayed: " +
                    fragment.getClass().getSimpleName() + "@" + Integer.toHexString(fragment.hashCode()));
            return;
        }

        hideFragment(fragmentContainerId);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (!fragment.isAdded()) {
            transaction.replace(fragmentContainerId.getId(), fragment);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * In AP mode every exit asks for confirmation, and confirming kills the process. An AOV-in-car
     * device also asks when MainActivity is not in the app's activity stack. Any other case just
     * finishes this screen.
     */
    private void exitIfIsApMode() {
        if (isApMode) {
            showExitApDialog();
        } else {
            if (DeviceUtil.isAOVInCar(device.deviceInfo)) {
                if (!cn.sylato.util.ActivityManager.getAppManager().isActivityInStack("cn.sylato.home.activity.MainActivity")) {
                    showExitApDialog();
                } else {
                    finish();
                }
            } else {
                finish();
            }
        }
    }

    private void showExitApDialog() {
        DialogUtil.getInstance().showCommTipDialog(this, null,
                getString(R.string.comm_ap_back),
                getString(R.string.comm_cancel),
                getString(R.string.comm_ok),
                null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        exitAppFromDialog(LiveActivity.this);
                    }
                });
    }

    /**
     * Finishes and removes each task of the app, then kills this process, so no code after this
     * call runs.
     */
    private void exitApp() {
        LogUtils.dTag(TAG, "exitApp()");
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.AppTask> activityList = manager.getAppTasks();
        for (ActivityManager.AppTask appTask : activityList) {
            appTask.finishAndRemoveTask();
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Sets the collapsed icon and posts PlayerEventExpandStatusOpen(false) for RxBus listeners.
     * The open state itself is read back from LiveMultiFragment in isCurExpandStatusOpen, not from
     * this icon.
     */
    private void expandStatusClose() {
        ((PlayerActivityLiveBinding) binding).ivExpandStatusView.setBackgroundResource(R.drawable.player_ic_expand_status_close);
        RxBus.getDefault().post(new PlayerEventExpandStatusOpen(false));
    }

    private void expandStatusOpen() {
        ((PlayerActivityLiveBinding) binding).ivExpandStatusView.setBackgroundResource(R.drawable.player_ic_expand_status_open);
        RxBus.getDefault().post(new PlayerEventExpandStatusOpen(true));
    }


    /**
     * Needs a non-null device; both callers check for one. Portrait shows the title bar and Z1
     * panel, and shows the expand button only for 2-camera devices. Landscape hides all three so
     * the player can take the screen.
     */
    private void fullScreenUI() {
        LogUtils.dTag(TAG, "fullScreenUI()");
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(0, 0);
        WindowManager windowManager = getWindowManager();
        DisplayMetrics display = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(display);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (DeviceUtil.is2Camera(device.deviceInfo)) {
                ((PlayerActivityLiveBinding) binding).ivExpandStatusView.setVisibility(View.VISIBLE);
            }
            findViewById(R.id.titleBar).setVisibility(View.VISIBLE);
            bottomZ1Container.setVisibility(View.VISIBLE);
        } else {
            ((PlayerActivityLiveBinding) binding).ivExpandStatusView.setVisibility(View.GONE);
            findViewById(R.id.titleBar).setVisibility(View.GONE);
            bottomZ1Container.setVisibility(View.GONE);
        }
    }

    /**
     * Used when calibration step 6 starts: closes the PTZ panel if its flag is set, then forces
     * the expand state open.
     */
    private void hidePtzFragmentAndExpandForCalibration() {
        if ((boolean) liveSingleFragmentViewModel.isPtzOpen.get()) {
            hideFragment(ptzFragment);
            liveSingleFragmentViewModel.isPtzOpen.set(false);
        }
        expandStatusOpen();
    }


    /**
     * The map fragment is built once with the uid and the "live" owner tag, and reused until
     * initData clears it. Its flags are then set so the map is the only Z1 panel marked open.
     */
    private void getMap() {
        if (mapFragment == null) {
            Bundle bundle = new Bundle();
            bundle.putString("uid", mDevUID);
            bundle.putString("MapFragmentBelongs", "live");
            mapFragment = new MapFragment();
            mapFragment.setArguments(bundle);
        }
        displayFragment(mapFragment, bottomZ1Container);
        liveSingleFragmentViewModel.isPtzOpen.set(false);
        liveSingleFragmentViewModel.isMapOpen.set(true);
        liveSingleFragmentViewModel.isMonitorOpen.set(false);
        liveSingleFragmentViewModel.isPetRecorderOpen.set(false);
    }

    /**
     * Same as getMap, but for AMapFragment; hideMapFragment and showMapFragment choose between the
     * two with UbiaAppUtils.isSupportGoogle.
     */
    private void getAMap() {
        if (mAMapFragment == null) {
            Bundle bundle = new Bundle();
            bundle.putString("uid", mDevUID);
            bundle.putString("MapFragmentBelongs", "live");
            mAMapFragment = new AMapFragment();
            mAMapFragment.setArguments(bundle);
        }
        displayFragment(mAMapFragment, bottomZ1Container);
        liveSingleFragmentViewModel.isPtzOpen.set(false);
        liveSingleFragmentViewModel.isMapOpen.set(true);
        liveSingleFragmentViewModel.isMonitorOpen.set(false);
        liveSingleFragmentViewModel.isPetRecorderOpen.set(false);
    }

    /**
     * Reuses the cached cloud list when one exists; the "cloud_from" argument tells it which
     * screen opened it.
     */
    private void getCloudSave() {
        LogUtils.dTag(TAG, "getCloudSave()");
        if (cloudSaveVideoListFragment == null) {
            Bundle b = new Bundle();
            b.putString("device_uid", mDevUID);
            b.putString("cloud_from", "LiveActivity");
            cloudSaveVideoListFragment = new LiveCloudListMvFragment();
            cloudSaveVideoListFragment.setArguments(b);
        }
        displayFragment(cloudSaveVideoListFragment, bottomZ0Container);
        sEventListType = EVENT_LIST_TYPE_CLOUD;
    }

    /**
     * Reads device.deviceInfo.nickName, so device must be non-null whenever a new list has to be
     * built.
     */
    private void getEvent() {
        LogUtils.dTag(TAG, "getEvent() mDevUID=" + mDevUID + " liveEventListFragment=" + liveEventListFragment);
        if (liveEventListFragment == null) {
            Bundle bundle = new Bundle();
            bundle.putString("device_uid", mDevUID);
            bundle.putString("name", device.deviceInfo.nickName);
            liveEventListFragment = new LiveEventListFragment();
            liveEventListFragment.setArguments(bundle);
        }
        displayFragment(liveEventListFragment, bottomZ0Container);
        sEventListType = EVENT_LIST_TYPE_TF;
    }

    /**
     * Runs from LoginCallbackToUiLiveData. A device with noAuth4G equal to 1 returns early, so it
     * is never marked connected here and no firmware check runs. Otherwise the device is marked
     * connected, which unlocks the settings button and panel toggles, and the firmware check
     * starts.
     */
    public void DeviceLoginCallbackToUiInterface(String uuid) {
        LogUtils.dTag(TAG, "DeviceLoginCallbackToUiInterface()");

        if (device.deviceInfo.noAuth4G == 1) {
            return;
        }
        if (DeviceUtil.isSupportPtz(device.deviceInfo) || device.deviceInfo.lock == 1 || DeviceUtil.isFocus2EyeLongShortFocus(device.deviceInfo)) {
            extFuntion = true;
        }
        if (DeviceUtil.isAOVInCar(device.deviceInfo)) {
            if (!UbiaUtil.isAPMode(this)) {
                ((PlayerActivityLiveBinding) binding).titleBar.ivApmode.setVisibility(View.GONE);
            }
        }
        device.deviceHandleInfo.setConnectSuccess(true);
        checkNewFw();
    }

    /**
     * Asks advancedSettings.getLastVersionV3 for the newest firmware, passing the current main
     * version and the full 4G version. The answer comes back through the Handler built here; it is
     * created where this runs, which is the LiveData observer's main thread.
     */
    private void checkNewFw() {
        LogUtils.dTag(TAG, "checkNewFw()");
        advancedSettings = device.advancedSettings;
        advancedSettings.getLastVersionV3(this, device, device.deviceInfo.firmwareVersion,
                advancedSettings.getFullVersion(this, device.deviceInfo.fwVer4G, false, null),
                new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        // msg.obj carries a Boolean "new version" result; a null obj counts as
                        // false.
                        boolean hasNewVersion = msg.obj != null ? (Boolean) msg.obj : false;
                        // Red-flag keys are uid plus version string, e.g. uid "A1" and version
                        // "2.0" give "A1" + "2.0" = "A1" then "2.0" joined. A what of 1 shows the
                        // red spot while either the main or the module version key is still 0. The
                        // flag for the main version key is set to 1 when the user confirms the
                        // update dialog.
                        if (msg.what == 1 && (SharedPreferencesMaganger.getFwRedFlag(LiveActivity.this, device.getUid() + device.deviceInfo.lastVersion) == 0
                                || SharedPreferencesMaganger.getFwRedFlag(LiveActivity.this, device.getUid() + device.deviceInfo.lastModuleVersion) == 0)) {
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showRedSpotOnUi(LiveActivity.this);
                                }
                            });
                        }
                        if (hasNewVersion) {
                            DeviceInfo deviceInfo = device.deviceInfo;
                            // Main firmware wins only when both numbers are positive and the
                            // latest is higher, e.g. fwVer 100 and lastFwVer 105 give updateType
                            // 0. With fwVer 0, or an equal or lower latest, the code falls through
                            // to the 4G module prompt with updateType 1.
                            if (deviceInfo.fwVer > 0 && deviceInfo.lastFwVer > 0 && deviceInfo.lastFwVer > deviceInfo.fwVer) {
                                advancedSettings.updateType = 0;
                                // The main-firmware prompt falls back to the 4G description when
                                // the main one is null.
                                String fileDesc = advancedSettings.fileDesc == null ? advancedSettings.fileDesc4G : advancedSettings.fileDesc;
                                String content = getString(R.string.setting_firmware_update_prompt)
                                        + advancedSettings.lastFirmwareVersion + " \n" + fileDesc;
                                showUpgradeDialogOn(LiveActivity.this, content);
                                return false;
                            }
                            if (advancedSettings != null) {
                                advancedSettings.updateType = 1;
                                String content = getString(R.string.setting_firmware_update_prompt)
                                        + advancedSettings.lastFirmwareVersion4G + " \n"
                                        + advancedSettings.fileDesc4G;
                                showUpgradeDialogOn(LiveActivity.this, content);
                            }
                        }
                        return false;
                    }
                }));
        LogUtils.dTag(TAG, "checkNewFw() " + device.deviceInfo.firmwareVersion);
    }


    private GuideViewFragment.Builder builder;
    /**
     * Debounce trace: the first click always passes because lastClickTime starts at 0.
     * lastClickTime is updated even for ignored clicks, so taps at 1000, 1200 and 1350 ms act
     * once: 200 and 150 ms gaps are both under 300.
     */
    View.OnClickListener expandClickListener = new View.OnClickListener() {
        private long lastClickTime;

        @Override
        public void onClick(View view) {
            long curClickTime = System.currentTimeMillis();
            long cosTime = curClickTime - lastClickTime;
            lastClickTime = curClickTime;
            LogUtils.dTag(getLogTag(LiveActivity.this), "cosTime=" + cosTime + "，isCurExpandStatusOpen=" + isExpandStatusOpen(LiveActivity.this));
            // ignore repeated clicks within 300 ms
            if (cosTime < 300) {
                return;
            }
            if (isExpandStatusOpen(LiveActivity.this)) {
                closeExpandStatus(LiveActivity.this);
            } else {
                openExpandStatus(LiveActivity.this);
            }
        }
    };

    /**
     * Only LiveMultiFragment keeps an expand state. For a single-camera fragment this reports
     * false, so panels opened there record false and closing them never reopens the expand view.
     */
    private boolean isCurExpandStatusOpen() {
        if (liveSingleFragment instanceof LiveMultiFragment) {
            return ((LiveMultiFragment) liveSingleFragment).mIsExpendStatusOpen;
        } else {
            return false;
        }
    }

    /**
     * Title-bar back. In landscape it only rotates to portrait. For a pet recorder showing live
     * video, it hides the video and reopens the pet-guard panel if that is not showing. Other
     * cases go through the AP-mode exit flow, where finish() also notifies the player fragment.
     */
    @Override
    public void back(View v) {
        if (ScreenUtils.isLandscape()) {
            ScreenUtils.setPortrait(this);
            return;
        }
        Device device = this.device;
        if (device != null && DeviceUtil.isPetRecorder(device.deviceInfo)) {
            if (!LivePlayerManager.sIsPetGuardFullScreen) {
                hideLiveSingleFragmentForPetGuard();
                if (!isPetRecorderShow()) {
                    showPetRecorderFragment();
                }
            } else {
                exitIfIsApMode();

            }
        } else {
            exitIfIsApMode();
        }
    }

    /**
     * The eSIM prompt needs four things: a pull event for the device's EID, not yet shown today
     * for this uid, not AP mode, and no way to update over BLE. BLE counts as usable only if the
     * device is in BleManager's list, Bluetooth is enabled and the permissions are granted. The
     * dialog is posted 2000 ms later on delayUiHandler. Every path returns false.
     */
    public boolean checkEsimUpdata() {
        Device device = this.device;
        if (device == null) {
            return false;
        }
        DeviceInfo deviceInfo = device.deviceInfo;
        boolean isHavePullEvent = DeviceManagerment.isEsimHavePullEventFromEid(deviceInfo.esim_eid);
        boolean hasShown = DialogShowManager.hasShownToday(this, this.device.getUid(), "esim");
        Device bleDevice = BleManager.getBleDeviceFromList(this.device.getUid());
        boolean isBleDev = bleDevice != null;
        boolean isBlueOpen = BleManager.isEnableBle();
        boolean isHasBluePermission = isHasBluetoothPermission();
        boolean isRedTea = isBleDev && isBlueOpen && isHasBluePermission;
        LogUtils.iTag(TAG, " checkEsimUpdata , isHavePullEvent=" + isHavePullEvent + ",owner=" + deviceInfo.owner + ",uid=" + this.device.getUid() + ",online=" + deviceInfo.status
                + ",hasShowToday=" + hasShown + ",isApMode=" + isApMode + ",isBleDev=" + isBleDev + ",isBlueOpen=" + isBlueOpen + ",isHasBluePermission=" + isHasBluePermission);
        if (isHavePullEvent && !hasShown && !isApMode && !isRedTea) {
            RedTeaCardPullEvent eventObj = DeviceManagerment.getRedTeaCardPullEvent(deviceInfo.esim_eid);
            if (eventObj == null) {
                return false;
            }
            delayUiHandler.postDelayed(() -> {
                showEsimUpdataDialog(eventObj, this.device);
            }, 2000);
        }
        return false;
    }

    /**
     * Overridden so the player fragment gets onBackPressed on every finish, including finishes
     * from RxBus events, dialogs and initData.
     */
    @Override
    public void finish() {
        if (liveSingleFragment != null) {
            liveSingleFragment.onBackPressed();
        }
        super.finish();
    }


    /**
     * The expand button is shown only for 2-camera setups: in AP mode that is decided by
     * UbiaUtil.isAPMode2Camera, otherwise by the device type. A null device outside AP mode leaves
     * its visibility unchanged.
     */
    private void initView() {
        settingBtn.setVisibility(View.VISIBLE);
        ((PlayerActivityLiveBinding) binding).ivExpandStatusView.setBackgroundResource(R.drawable.player_ic_expand_status_open);
        if (isApMode) {
            if (UbiaUtil.isAPMode2Camera(this)) {
                ((PlayerActivityLiveBinding) binding).ivExpandStatusView.setVisibility(View.VISIBLE);
            } else {
                ((PlayerActivityLiveBinding) binding).ivExpandStatusView.setVisibility(View.GONE);
            }
        } else {
            if (device != null) {
                if (DeviceUtil.is2Camera(device.deviceInfo)) {
                    ((PlayerActivityLiveBinding) binding).ivExpandStatusView.setVisibility(View.VISIBLE);
                } else {
                    ((PlayerActivityLiveBinding) binding).ivExpandStatusView.setVisibility(View.GONE);
                }
            }
        }
    }

    private void initClickListener() {
        // Settings open only after the device reports a successful connection, and double clicks
        // are dropped.
        settingBtn.setOnClickListener(v -> {
            if (!device.isConnectSuccess()) {
                return;
            }
            if (UbiaUtil.isDoubleClick()) {
                return;
            }
            gotoSettings(false);
        });
        ((PlayerActivityLiveBinding) binding).ivExpandStatusView.setOnClickListener(expandClickListener);
    }

    /**
     * Fed by DeviceListCallbackInterfaceLiveData; it swaps the device identity in place and does
     * not rebuild the player fragment or panels.
     */
    public void onLanSearchCb(String uid) {
        LogUtils.dTag(TAG, "onLanSearchCb() uid=" + uid);
        Device device1 = DeviceManagerment.getDevice(uid);
        // device, the uid fields and the title change only on a hit.
        if (device1 != null) {
            device = device1;
            this.uid = uid;
            mDevUID = uid;
            mDevice = device1.deviceInfo;
            setTitle(this.mDevice.nickName);
        }

    }

    /**
     * Gated by the setting permission of the device. isSettingBack tells onResume that the user is
     * coming back from settings, so the TF event list can be rebuilt.
     */
    private void gotoSettings(boolean setDeviceWifi) {
        if (cn.sylato.util.PermissionUtil.checkUbiaPermission(device.deviceInfo, cn.sylato.util.PermissionUtil.permission_setting)) {

            if (liveSingleFragmentViewModel != null) {
                liveSingleFragmentViewModel.isSettingBack = true;
            }

            ARouter.getInstance().build("/settings/main")
                    .withString("device_uid", mDevUID).navigation();
        }
    }

    /**
     * Syncs advancedSettings' current versions from deviceInfo, then decides what to upgrade. A
     * main request sends lastVersion. A module request sends lastModuleVersion and sets isModule
     * only when no main version was chosen. So only a module request gives isModule true, and both
     * requests give false with both versions passed.
     */
    public void startGotoOtaPage() {
        LogUtils.iTag(TAG, "update startGotoOtaPage ");
        device.advancedSettings.firmwareVersion = device.deviceInfo.firmwareVersion;
        device.advancedSettings.firmwareVersion4G = DeviceUtil.getFullVersion(device.deviceInfo.fwVer4G);
        String device_version = "", device_version_module = "";
        boolean isModule = false;
        if (device.advancedSettings.UpdateReq != null || device.advancedSettings.UpdateModuleReq != null) {
            if (device.advancedSettings.UpdateReq != null) {
                device_version = device.deviceInfo.lastVersion;
            }
            if (device.advancedSettings.UpdateModuleReq != null) {
                isModule = device_version.isEmpty();
                device_version_module = device.deviceInfo.lastModuleVersion;
            }
        }
        gotoOta(device_version, device_version_module, isModule);
    }
    private void gotoOta(String device_version, final String device_version_module, boolean isModule) {
        ARouter.getInstance().build("/settings/upgrade")
                .withString("uid", uid)
                .withString("device_version", device_version)
                .withString("device_version_module", device_version_module)
                .withBoolean("isModule", isModule)
                .navigation();
    }

    /**
     * Both eSIM routes use only the first profile of the pull event and do nothing when the event,
     * the device or the profile list is missing or empty; the BLE route sets isBle true.
     */
    private void gotoRedcardBleUpdataPage(RedTeaCardPullEvent eventObj, Device device) {
        if (eventObj == null || device == null) {
            return;
        }
        if (eventObj.profiles == null || eventObj.profiles.isEmpty()) {
            return;
        }
        ARouter.getInstance().build("/device/redtea/updata")
                .withString("uid", device.getUid())
                .withBoolean("is4G", true)
                .withBoolean("isBle", true)
                .withString("profile_code", eventObj.profiles.get(0).profile_code)
                .withString("iccid", eventObj.profiles.get(0).iccid)
                .withString("event_ac_code", eventObj.profiles.get(0).lpa_str)
                .navigation();
    }

    private void gotoRedcardP4pUpdataPage(RedTeaCardPullEvent eventObj, Device device) {
        if (eventObj == null || device == null) {
            return;
        }
        if (eventObj.profiles == null || eventObj.profiles.isEmpty()) {
            return;
        }
        ARouter.getInstance().build("/device/redtea/p4p_updata")
                .withString("uid", device.getUid())
                .withBoolean("is4G", true)
                .withBoolean("isBle", false)
                .withString("profile_code", eventObj.profiles.get(0).profile_code)
                .withString("iccid", eventObj.profiles.get(0).iccid)
                .withString("event_ac_code", eventObj.profiles.get(0).lpa_str)
                .navigation();
    }

    /**
     * Logs the SIM slot, eSIM use, network and error state, then opens the P4P update page.
     */
    private void startUpdataEsim(RedTeaCardPullEvent eventObj, Device device) {
        DeviceInfo deviceInfo = device.deviceInfo;
        int user_error_code = deviceInfo.user_error_code;
        int net_status = deviceInfo.net_status;
        StringBuffer buffer = new StringBuffer();
        buffer.append(" start UpdataEsim ");
        buffer.append("sim_slot_id: " + device.deviceInfo.sim_slot_id);
        buffer.append(",using_card_is_esim=" + device.deviceInfo.using_card_is_esim);
        buffer.append(",net_status=" + net_status);
        buffer.append(",user_error=" + user_error_code);
        buffer.append(",event_id=" + eventObj.event_id);
        buffer.append("，p4p isConnectSuccess=" + device.isConnectSuccess());
        LogUtils.iTag(TAG, buffer.toString());

        {
            gotoRedcardP4pUpdataPage(eventObj, device);
            return;
        }
    }

    /**
     * markShown runs before the dialog appears, under the uid and the "esim" key that
     * checkEsimUpdata later queries through hasShownToday. Cancel dismisses the dialog and confirm
     * starts the update.
     */
    public void showEsimUpdataDialog(RedTeaCardPullEvent eventObj, Device device) {
        if (tipsEsimUpdataDialog != null && tipsEsimUpdataDialog.isShowing()) {
            return;
        }

        LogUtils.iTag(TAG, "show EsimUpdataDialog , ");
        DialogShowManager.markShown(this, device.getUid(), "esim");
        tipsEsimUpdataDialog = DialogUtil.getInstance().showCommTipDialog(this, null,
                getString(R.string.main_the_esim_service_number_has_expired2),
                getString(R.string.comm_cancel),
                getString(R.string.main_update),
                (v) -> {
                    if (tipsEsimUpdataDialog != null) {
                        tipsEsimUpdataDialog.dismiss();
                    }
                },
                (v) -> {
                    startUpdataEsim(eventObj, device);
                });
    }

    /**
     * Its single OK button leaves the app entirely when MainActivity is not in the activity stack,
     * otherwise it only closes this screen.
     */
    private void showSwitchNetworkDialog(String message) {
        DialogUtil.getInstance().showCommTipDialog(this, message,
                getString(R.string.comm_ok),
                (v) -> {
                    if (!cn.sylato.util.ActivityManager.getAppManager().isActivityInStack("cn.sylato.home.activity.MainActivity")) {
                        exitApp();
                    } else {
                        finish();
                    }
                }
        );
    }

    /**
     * The player fragment is told an upgrade dialog is showing, and either button clears that
     * flag. Confirm checks the battery: a nonzero level at or below UbiaApplication.OTABATTERY
     * while not charging shows a warning. With a threshold of 20, 15% shows the warning while 25%,
     * or a level of 0, goes on to the OTA page.
     */
    private void showUpGrateDialog(String content) {
        if (liveSingleFragment != null) {
            liveSingleFragment.setIsShowingUpGradeDialog(true);
        }
        DialogUtil.getInstance().showCommTipDialog(this, getString(R.string.setting_firmware_update_prompt),
                content,
                getString(R.string.comm_cancel),
                getString(R.string.comm_ok),
                (v) -> {
                    if (liveSingleFragment != null) {
                        liveSingleFragment.setIsShowingUpGradeDialog(false);
                    }
                },
                (v) -> {
                    if (liveSingleFragment != null) {
                        liveSingleFragment.setIsShowingUpGradeDialog(false);
                    }
                    if (device.deviceInfo.battery != 0
                            && device.deviceInfo.battery <= UbiaApplication.OTABATTERY
                            && !(liveSingleFragmentViewModel.isCharging)) {
                        // The literal "30" inside the localized warning is swapped for the actual
                        // OTABATTERY value.
                        DialogUtil.getInstance().showCommTipDialog(this, getString(R.string.player_lowpower_ota)
                                        .replace("30", "" + UbiaApplication.OTABATTERY),
                                getString(R.string.comm_ok), null);
                    } else {
                        SharedPreferencesMaganger.setFwRedFlag(this, device.getUid() + device.deviceInfo.lastVersion, 1);
                        startGotoOtaPage();
                    }
                });
    }

    /**
     * One-button warning whose button routes to the home screen with page index 0, navigating with
     * the application context.
     */
    private void showPetLowPowerDialog() {
        DialogUtil.getInstance().showCommTipDialog(this, R.drawable.comm_ic_warning,
                getString(R.string.player_ptz_ai_track_dialog_title),
                getString(R.string.player_low_battery_tip4),
                null,
                getString(R.string.add_back_to_home_page),
                null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LogUtils.dTag(getLogTag(LiveActivity.this), "showPetLowPowerDialog() click");
                        ARouter.getInstance().build("/main/home/main")
                                .withInt("home_page_index", 0)
                                .navigation(getApplication());
                    }
                });
    }

    private void hideRedPoint() {
        ivRedSpot.setVisibility(View.GONE);
    }

    private void showRedSpot() {
        ivRedSpot.setVisibility(View.VISIBLE);
    }

    /**
     * Every permission must be granted; an empty array yields true.
     */
    public boolean hasPermissions(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reapplies the orientation layout when a device exists, toggles the status bar, and in
     * portrait may take the one-time player height measurement if focus has not done it yet.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (device != null) {
            fullScreenUI();
        }

        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            BarUtils.setStatusBarVisibility(this, true);
        } else {
            BarUtils.setStatusBarVisibility(this, false);
        }
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT && !hasSetMaxHeightRemainBottom && liveSingleFragment != null
                && ScreenUtils.isPortrait()) {
            liveSingleFragment.setMaxHeightRemainBottom(PlayerUtils.calculateViewTopToBottomDistance(findViewById(R.id.playerFrameLayout)));
            hasSetMaxHeightRemainBottom = true;
        }
    }

    /**
     * Registers with the app's activity stack, which exitIfIsApMode and the dialogs consult, and
     * starts the Wi-Fi callback that onDestroy unregisters.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cn.sylato.util.ActivityManager.getAppManager().addActivity(this);
        registerWifiCallback();
    }

    /**
     * A non-relay client is stopped both when finishing and on a configuration-change destroy.
     * Pending delayed UI work is dropped after the callbacks are unregistered.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        boolean isFinishing = isFinishing();
        boolean isConfigChange = isChangingConfigurations();
        LogUtils.dTag(TAG, "onDestroy() isFinishing()=" + isFinishing + " changingConfigurations=" + isConfigChange);
        if (isFinishing) {
            if (device != null && !isRelay) {
                device.stopClient();
            }
        }
        if (isConfigChange) {
            if (device != null && !isRelay) {
                device.stopClient();
            }
        }
        deInitCallback();

        unregisterWifiCallback();
        if (delayUiHandler != null) {
            delayUiHandler.removeCallbacksAndMessages(null);
        }
    }


    private void unregisterWifiCallback() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (networkCallback != null) {
            connectivityManager.unregisterNetworkCallback(networkCallback);
            LogUtils.dTag(TAG, "WifiCallback unregisterWifiCallback");
        }
    }


    /**
     * Reuses the current session when the new intent names the same uid. A missing uid, or a
     * different one, stops the old non-relay client and reruns initParam then initData; that order
     * matters because initData resolves the device from the uid that initParam sets.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.dTag(TAG, "onNewIntent()");
        setIntent(intent);
        LogUtils.dTag(TAG, "onNewIntent() uid=" + uid + " newuid=" + getIntent().getStringExtra("device_uid"));

        if (getIntent().getStringExtra("device_uid") != null && StringUtils.equals(getIntent().getStringExtra("device_uid"), uid)) {
            return;
        }
        if (device != null && !isRelay) {
            device.stopClient();
        }
        initParam();
        initData();
    }

    /**
     * Clears the "device being viewed" marker that onResume sets to mDevUID.
     */
    @Override
    public void onPause() {
        UbiaApplication.currentDeviceLive = "";
        super.onPause();
    }

    /**
     * From Android 12 (API S), scan, advertise and connect permissions are all required; older
     * versions need fine location instead.
     */
    public boolean isHasBluetoothPermission() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            if (hasPermissions(new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT})) {
                return true;
            } else {
                return false;
            }
        } else {
            if (hasPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION})) {
                return true;
            } else {
                return false;
            }
        }
    }


    /**
     * Reads the uid, push message id and relay flag, and loads user info from the "USER_KUID_3"
     * config. The lock-screen window flags are added unless isUnlockScreen is false (default
     * true). The screen always stays on. A push message supplies the uid only when the intent has
     * none, and a parse failure is logged and leaves uid unchanged.
     */
    @Override
    public void initParam() {
        super.initParam();
        LogUtils.dTag(TAG, "initParam()");
        this.uid = getIntent().getStringExtra("device_uid");
        messageId = getIntent().getStringExtra("ubia_msg_id");
        LogUtils.dTag(TAG, "messageId = " + messageId);
        isRelay = getIntent().getBooleanExtra("isRelayCamera", false);
        ActivityHelper activityHelper = new ActivityHelper(this);
        String userKuID = activityHelper.getConfig("USER_KUID_3");
        cn.sylato.util.P4PUserInfoUtil.setUserInfo(this, userKuID);
        boolean islockscreen = getIntent().getBooleanExtra("isUnlockScreen", true);
        if (islockscreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                    | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        MiPushMessage message = (MiPushMessage) getIntent().getSerializableExtra("key_message");
        if (message != null && uid == null) {
            JSONObject json = null;
            try {
                json = new JSONObject(message.getContent());
                LogUtils.eTag(TAG, "initParam() MiPushMessage message.getContent()=" + message.getContent());
                uid = json.optString("device_uid");
            } catch (Exception e) {
                LogUtils.eTag(TAG, "initParam() Exception e=" + e.getMessage());
            }
        }
        // This runs after the MiPush fallback, so the read request carries the uid from either
        // source.
        if (!StringUtils.isEmpty(messageId)) {
            markMessageRead();
        }
        this.isApMode = UbiaUtil.isAPMode(this);
        LogUtils.dTag(TAG, "initParam() uid=" + uid + " isApMode=" + isApMode);
    }

    public String messageId;

    /**
     * Sends one DeviceActivity reference with the uid and message id. The call runs on the io
     * scheduler and is observed on the main thread; neither the response nor an error changes any
     * state here.
     */
    private void markMessageRead() {
        UbiaApiType_MarkMessagesReadRequest request = new UbiaApiType_MarkMessagesReadRequest();
        UbiaApiType_MessageReference reference = new UbiaApiType_MessageReference();
        request.items = new ArrayList<>();
        reference.device_uid = uid;
        reference.category = UbiaApiType_MessageCategoryEnum.MessageCategoryDeviceActivity.getValue();
        reference.message_id = messageId;
        request.items.add(reference);

        ServerApiClient.getApiService().callMarkMessagesRead(request).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseResponse>() {
                    @Override
                    public void accept(BaseResponse response) throws Exception {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                });
    }

    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.player_activity_live;
    }

    @Override
    public int initVariableId() {
        return BR.viewModel;
    }

    /**
     * Triggered by the RxBus PlayerEventObservableSubLiveData event. The view model is scoped to
     * the player fragment, so this must run after initLiveFragment has set liveSingleFragment, and
     * its class follows the same multi-camera test as that fragment. Outside AP mode it reads
     * device, which must be non-null. The observers are tied to this activity's lifecycle.
     */
    public void initViewObservableSubLiveData() {
        if (isApMode) {
            if (UbiaUtil.isAPModeMultiCamera(this)) {
                liveSingleFragmentViewModel = new ViewModelProvider(liveSingleFragment).get(LiveMultiFragmentViewModel.class);
            } else {
                liveSingleFragmentViewModel = new ViewModelProvider(liveSingleFragment).get(LiveSingleFragmentViewModel.class);
            }
        } else {
            if (DeviceUtil.is2Camera(device.deviceInfo) || DeviceUtil.is3CameraSensor(device.deviceInfo)) {
                liveSingleFragmentViewModel = new ViewModelProvider(liveSingleFragment).get(LiveMultiFragmentViewModel.class);
                LogUtils.dTag(TAG, "initViewObservableSubLiveData liveMultiFragmentViewModel=" + liveSingleFragmentViewModel);
            } else {
                liveSingleFragmentViewModel = new ViewModelProvider(liveSingleFragment).get(LiveSingleFragmentViewModel.class);
                LogUtils.dTag(TAG, "initViewObservableSubLiveData liveSingleFragmentViewModel=" + liveSingleFragmentViewModel);
            }
        }
        LogUtils.dTag(TAG, "initViewObservableSubLiveData() this=" + this);
        liveSingleFragmentViewModel.uc.changeEventListLiveData.observe(this, integer -> changeEventList(integer));
        liveSingleFragmentViewModel.uc.DeviceListCallbackInterfaceLiveData.observe(this, s -> onLanSearchCb(s));
        liveSingleFragmentViewModel.uc.LoginCallbackToUiLiveData.observe(this, boolAndDeviceInfo -> DeviceLoginCallbackToUiInterface(boolAndDeviceInfo.getDid()));
        liveSingleFragmentViewModel.uc.onBufferEndLiveData.observe(this, aBoolean -> {
        });
        liveSingleFragmentViewModel.uc.mapClickLiveData.observe(this, object -> showHideMapFragment());
        // A pet recorder opens its pet-guard panel as soon as the view model is bound.
        if (device != null && DeviceUtil.isPetRecorder(device.deviceInfo)) {
            showPetRecorderFragment();
        }
    }

    @Override
    public void initViewObservable() {
    }

    /**
     * Watches networks with Wi-Fi transport and reacts only while isOnActive. If the phone is now
     * on an AP network, the client is stopped and the preview route is relaunched 500 ms later
     * with isUnlockScreen false, so no lock-screen flags are added. Otherwise a device missing
     * from the local DB brings up the disconnect dialog, and a known one has its client stopped
     * and onResume rerun on the UI thread.
     */
    private void registerWifiCallback() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);

        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                if (!isOnActive) {
                    return;
                }
                if (UbiaUtil.isAPMode(LiveActivity.this)) {
                    if (device != null) {
                        device.stopClient();
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ARouter.getInstance().build("/player/live/activity/preview")
                                    .withBoolean("isUnlockScreen", false)
                                    .navigation();
                        }
                    }, 500);

                } else {

                    DeviceDB deviceDB = new DeviceDB(LiveActivity.this);
                    Device localDevice = deviceDB.getLocalDevice(getDevUid(LiveActivity.this));
                    if (localDevice == null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showSwitchNetworkDialogOn(LiveActivity.this, getString(R.string.add_your_phone_has_been_detected_as_disconnected));
                            }
                        });
                    } else {
                        LiveActivity.this.device.stopClient();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Calling onResume directly reuses its AP-exit check: isApMode is
                                // still true here and the current mode is not, so onResume
                                // rebuilds the player and cloud list before isApMode is cleared.
                                onResume();
                                isApMode = false;
                            }
                        });

                    }
                }
            }

            @Override
            public void onLost(Network network) {
                LogUtils.dTag(getLogTag(LiveActivity.this), "WifiCallback WiFi已断开");
            }
        };

        connectivityManager.registerNetworkCallback(builder.build(), networkCallback);
    }

    /**
     * The view model comes from PlayerViewModelFactory scoped to this activity, so a configuration
     * change returns the same instance.
     */
    @Override
    public LiveActivityViewModel initViewModel() {
        return ViewModelProviders.of(this, PlayerViewModelFactory.getInstance(getApplication())).get(LiveActivityViewModel.class);
    }

    /**
     * Sets the title and AP badge from the live mode, using UbiaUtil.apName when no device is
     * known. A return from settings with the TF list selected rebuilds that list.
     */
    @Override
    public void onResume() {
        super.onResume();
        boolean currentIsApMode = UbiaUtil.isAPMode(this);
        if (currentIsApMode) {
            if (device != null) {
                setTitle(device.deviceInfo.nickName);
            } else {
                setTitle(UbiaUtil.apName);
            }
            ((PlayerActivityLiveBinding) binding).titleBar.ivApmode.setVisibility(View.VISIBLE);
        } else {
            if (device != null && device.deviceInfo != null) {
                setTitle(device.deviceInfo.nickName);
            }
            ((PlayerActivityLiveBinding) binding).titleBar.ivApmode.setVisibility(View.GONE);
            if (device != null) {
                fullScreenUI();
            }
        }
        initCallback();
        if (liveSingleFragmentViewModel != null) {
            if (liveSingleFragmentViewModel.isSettingBack) {
                if (sEventListType == EVENT_LIST_TYPE_TF) {
                    liveEventListFragment = null;
                    getEvent();
                }
            }
        }
        // Switching from AP to normal mode is detected by the stored flag being true while the
        // current check is false. A device unknown to the local DB gets the disconnect dialog. A
        // known one rebuilds the player fragment with mDevUID and a fresh cloud list; clearing
        // liveSingleFragmentViewModel makes the next PlayerEventObservableSubLiveData bind the new
        // fragment's view model.
        if (isApMode) {
            if (device != null && !currentIsApMode) {
                DeviceDB deviceDB = new DeviceDB(this);
                Device localDevice = deviceDB.getLocalDevice(device.getUid());
                if (localDevice == null) {
                    showSwitchNetworkDialog(getString(R.string.add_your_phone_has_been_detected_as_disconnected));
                } else {
                    isApMode = false;
                    uid = mDevUID;
                    liveSingleFragmentViewModel = null;
                    initLiveFragment("LiveActivity#onResume()");
                    cloudSaveVideoListFragment = null;
                    liveEventListFragment = null;
                    getCloudSave();

                }
            }
        }
        // Must come after the comparison above, since that comparison needs the previous mode.
        isApMode = currentIsApMode;
        UbiaApplication.currentDeviceLive = mDevUID;
        UbiaApplication.isBackgroundRun = false;
        if (isFirstResume) {
            settingBtn.setBackgroundResource(R.drawable.video_btn_setting);
            hideRedPoint();
        }
        isFirstResume = false;
    }

    /**
     * Every subscription is observed on the main thread. OTA events hide the red spot; other
     * events rebind the view model, finish the screen, close the map, drive calibration, clear the
     * Z1 panel, or show the pet low-power warning.
     */
    @Override
    public void registerRxBus() {
        super.registerRxBus();
        addSubscribe(RxBus.getDefault().toObservable(SettingGetOtaEvent.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<SettingGetOtaEvent>() {
            @Override
            public void accept(SettingGetOtaEvent event) throws Exception {
                hideRedPoint();
            }
        }));
        addSubscribe(RxBus.getDefault().toObservable(PlayerEventObservableSubLiveData.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<PlayerEventObservableSubLiveData>() {
            @Override
            public void accept(PlayerEventObservableSubLiveData event) throws Exception {
                initViewObservableSubLiveData();
            }
        }));
        addSubscribe(RxBus.getDefault().toObservable(PlayerEventFinishLiveActivity.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<PlayerEventFinishLiveActivity>() {
            @Override
            public void accept(PlayerEventFinishLiveActivity event) throws Exception {
                finish();
            }
        }));
        addSubscribe(RxBus.getDefault().toObservable(PlayerEventFinishMapFragment.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<PlayerEventFinishMapFragment>() {
            @Override
            public void accept(PlayerEventFinishMapFragment event) throws Exception {
                hideMapFragment();
            }
        }));
        addSubscribe(RxBus.getDefault().toObservable(PlayerEventShowCalibration.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<PlayerEventShowCalibration>() {
            @Override
            public void accept(PlayerEventShowCalibration event) throws Exception {
                showCalibration(event.getStep());
            }
        }));
        // The three-eye button empties Z1 and resets the PTZ, map and monitor flags; the
        // pet-recorder flag is left as is.
        addSubscribe(RxBus.getDefault().toObservable(PlayerEventClick3EyeBtn.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<PlayerEventClick3EyeBtn>() {
            @Override
            public void accept(PlayerEventClick3EyeBtn event) throws Exception {
                hideFragment(bottomZ1Container);
                liveSingleFragmentViewModel.isPtzOpen.set(false);
                liveSingleFragmentViewModel.isMapOpen.set(false);
                liveSingleFragmentViewModel.isMonitorOpen.set(false);
            }
        }));
        addSubscribe(RxBus.getDefault().toObservable(PlayerEventReceivePetLowPowerFromDevice.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<PlayerEventReceivePetLowPowerFromDevice>() {
            @Override
            public void accept(PlayerEventReceivePetLowPowerFromDevice event) throws Exception {
                // The low-power warning appears only while the activity is active and the pet map
                // is not the visible panel.
                if (isOnActive && !isPetMapIsVisible()) {
                    showPetLowPowerDialog();
                }
            }
        }));
    }

    /**
     * Writes to the layout's title TextView.
     */
    @Override
    public void setTitle(String title) {
        ((TextView) findViewById(R.id.title)).setText(title);
    }

    /**
     * Before a view model is bound this reports true, so the back handlers skip
     * showPetRecorderFragment, which reads the view model.
     */
    public boolean isPetRecorderShow() {
        if (liveSingleFragmentViewModel != null) {
            return Boolean.TRUE.equals(liveSingleFragmentViewModel.isPetRecorderOpen.get());
        }
        return true;
    }

    public boolean isPetTrackListFragmentVisible() {
        return petTrackListFragment != null && petTrackListFragment.isAdded() && petTrackListFragment.isVisible();
    }

    /**
     * The view model's isSupportGoogle picks which pet map counts. A visible map counts only while
     * the track list is not shown over it; otherwise the answer is false.
     */
    public boolean isPetMapIsVisible() {
        if (((LiveActivityViewModel) viewModel).isSupportGoogle) {
            if (mPetGuardMapFragment != null && mPetGuardMapFragment.isVisible()) {
                return !isPetTrackListFragmentVisible();
            }
        } else {
            if (mPetGuardAMapFragment != null && mPetGuardAMapFragment.isVisible()) {
                return !isPetTrackListFragmentVisible();
            }
        }
        return false;
    }

    /**
     * Expand state saved when a Z1 panel opens, just before the expand view is collapsed; closing
     * the panel reopens the expand view only if it was open. Starts as true.
     */
    private boolean mExpendStatusIsOpenBeforeZ1 = true;


    /**
     * Same flow as back(View), except that for non-pet devices the player fragment gets
     * onBackPressed before the exit flow.
     */
    @Override
    public void onBackPressed() {
        if (ScreenUtils.isLandscape()) {
            ScreenUtils.setPortrait(this);
            return;
        }
        if (device != null && DeviceUtil.isPetRecorder(device.deviceInfo)) {
            if (!LivePlayerManager.sIsPetGuardFullScreen) {
                hideLiveSingleFragmentForPetGuard();
                if (!isPetRecorderShow()) {
                    showPetRecorderFragment();
                }
            } else {
                exitIfIsApMode();
            }
        } else {
            if (liveSingleFragment != null) {
                liveSingleFragment.onBackPressed();
            }
            exitIfIsApMode();
        }
    }

    /**
     * Switches a pet recorder to map-only mode: sets the shared static full-screen flag, hides the
     * player frame, pauses the player view model and shows the live-video button on whichever pet
     * maps exist.
     */
    private void hideLiveSingleFragmentForPetGuard() {
        LivePlayerManager.sIsPetGuardFullScreen = true;
        findViewById(R.id.playerFrameLayout).setVisibility(View.GONE);
        if (liveSingleFragmentViewModel != null) {
            liveSingleFragmentViewModel.onPause();
        }
        if (mPetGuardAMapFragment != null) {
            mPetGuardAMapFragment.showOrHideLiveVideoButton(true);
        }
        if (mPetGuardMapFragment != null) {
            mPetGuardMapFragment.showOrHideLiveVideoButton(true);
        }
    }


    /**
     * Reverse of hideLiveSingleFragmentForPetGuard: clears the flag, shows and resumes the player,
     * and hides the live-video buttons.
     */
    private void showLiveFragmentForPetGuard() {
        LivePlayerManager.sIsPetGuardFullScreen = false;
        findViewById(R.id.playerFrameLayout).setVisibility(View.VISIBLE);
        if (liveSingleFragmentViewModel != null) {
            liveSingleFragmentViewModel.onResume();
        }
        if (mPetGuardAMapFragment != null) {
            mPetGuardAMapFragment.showOrHideLiveVideoButton(false);
        }
        if (mPetGuardMapFragment != null) {
            mPetGuardMapFragment.showOrHideLiveVideoButton(false);
        }
    }

    public void onClickPetGuardLiveVideo(View view) {
        LogUtils.dTag(TAG, "onClickPetGuardLiveVideo()");
        showLiveFragmentForPetGuard();
    }

    /**
     * Toggles the map only after the device is connected and its first frame has arrived; a null
     * device skips both checks. It reads the view model, so that must already be bound.
     */
    public void showHideMapFragment() {
        if (device != null && !device.isConnectSuccess()) {
            return;
        }
        if (device != null && !device.isOnFirstFrame()) {
            return;
        }
        if ((Boolean) liveSingleFragmentViewModel.isMapOpen.get()) {
            hideMapFragment();
        } else {
            showMapFragment();
        }
    }

    /**
     * Reopens the expand view only if it was open before a Z1 panel was shown.
     */
    private void hideMapFragment() {
        if (UbiaAppUtils.isSupportGoogle(this)) {
            hideFragment(mapFragment);
        } else {
            hideFragment(mAMapFragment);
        }
        liveSingleFragmentViewModel.isMapOpen.set(false);
        if (mExpendStatusIsOpenBeforeZ1) {
            expandStatusOpen();
        }
    }

    /**
     * Saves the expand state before collapsing it so hideMapFragment can restore it.
     */
    private void showMapFragment() {
        if (UbiaAppUtils.isSupportGoogle(this)) {
            getMap();
        } else {
            getAMap();
        }
        mExpendStatusIsOpenBeforeZ1 = isCurExpandStatusOpen();
        expandStatusClose();
    }

    /**
     * Same gating and expand-state handling as the map toggle. The monitor fragment is built once
     * with the uid and cached until initData clears it.
     */
    public void showHideMonitorFragment(View view) {
        if (device != null && !device.isConnectSuccess()) {
            return;
        }
        if (device != null && !device.isOnFirstFrame()) {
            return;
        }
        if (Boolean.TRUE.equals(liveSingleFragmentViewModel.isMonitorOpen.get())) {
            hideFragment(monitorFragment);
            liveSingleFragmentViewModel.isMonitorOpen.set(false);
            if (mExpendStatusIsOpenBeforeZ1) {
                expandStatusOpen();
            }
        } else {
            if (monitorFragment == null) {
                Bundle bundle = new Bundle();
                bundle.putString("device_uid", mDevUID);
                monitorFragment = new MonitorFragment();
                monitorFragment.setArguments(bundle);
            }
            displayFragment(monitorFragment, bottomZ1Container);
            liveSingleFragmentViewModel.isPtzOpen.set(false);
            liveSingleFragmentViewModel.isMapOpen.set(false);
            liveSingleFragmentViewModel.isMonitorOpen.set(true);
            liveSingleFragmentViewModel.isPetRecorderOpen.set(false);
            mExpendStatusIsOpenBeforeZ1 = isCurExpandStatusOpen();
            expandStatusClose();
        }
    }

    /**
     * The connection and first-frame checks apply only to devices that are not pet recorders, so a
     * pet recorder can open its panel before its stream connects. Closing also removes the track
     * list.
     */
    public void showHidePetRecorderFragment(View view) {
        if (device != null && !DeviceUtil.isPetRecorder(device.deviceInfo)) {
            if (device != null && !device.isConnectSuccess()) {
                return;
            }
            if (device != null && !device.isOnFirstFrame()) {
                return;
            }
        }
        if (Boolean.TRUE.equals(liveSingleFragmentViewModel.isPetRecorderOpen.get())) {
            hidePetRecorderFragment();
            hidePetTrackListFragment();
        } else {
            showPetRecorderFragment();
        }
    }

    /**
     * Removes whichever pet map the view model's isSupportGoogle selects, then restores the expand
     * state saved on open.
     */
    public void hidePetRecorderFragment() {
        LogUtils.iTag(TAG, "hidePetRecorderFragment isSupportGoogle="+((LiveActivityViewModel) viewModel).isSupportGoogle
                +",isPetRecorderOpen="+liveSingleFragmentViewModel.isPetRecorderOpen.get());
        if (((LiveActivityViewModel) viewModel).isSupportGoogle) {
            hideFragment(mPetGuardMapFragment);
        } else {
            hideFragment(mPetGuardAMapFragment);
        }
        liveSingleFragmentViewModel.isPetRecorderOpen.set(false);
        if (mExpendStatusIsOpenBeforeZ1) {
            expandStatusOpen();
        }
    }

    /**
     * Builds the selected pet map once and places it in Z1. It then marks pet recorder as the only
     * open panel and records the expand state before collapsing it.
     */
    public void showPetRecorderFragment() {
        LogUtils.iTag(TAG, "showPetRecorderFragment isSupportGoogle="+((LiveActivityViewModel) viewModel).isSupportGoogle
                +",isPetRecorderOpen="+liveSingleFragmentViewModel.isPetRecorderOpen.get());
        if (((LiveActivityViewModel) viewModel).isSupportGoogle) {
            if (mPetGuardMapFragment == null) {
                Bundle bundle = new Bundle();
                bundle.putString("device_uid", mDevUID);
                mPetGuardMapFragment = new PetGuardMapFragment();
                mPetGuardMapFragment.setArguments(bundle);
            }
            displayFragment(mPetGuardMapFragment, bottomZ1Container);
        } else {
            if (mPetGuardAMapFragment == null) {
                Bundle bundle = new Bundle();
                bundle.putString("device_uid", mDevUID);
                mPetGuardAMapFragment = new PetGuardAMapFragment();
                mPetGuardAMapFragment.setArguments(bundle);
            }
            displayFragment(mPetGuardAMapFragment, bottomZ1Container);
        }
        liveSingleFragmentViewModel.isPtzOpen.set(false);
        liveSingleFragmentViewModel.isMapOpen.set(false);
        liveSingleFragmentViewModel.isMonitorOpen.set(false);
        liveSingleFragmentViewModel.isPetRecorderOpen.set(true);
        mExpendStatusIsOpenBeforeZ1 = isCurExpandStatusOpen();
        expandStatusClose();
    }

    /**
     * Removes the track list if it is added; an absent list still commits an empty transaction.
     */
    public void hidePetTrackListFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (petTrackListFragment != null && petTrackListFragment.isAdded()) {
            transaction.remove(petTrackListFragment);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * On each open, the PTZ page is wired to the player fragment's three monitors and its
     * LivePlayerManager, and is registered back with that fragment. A null player fragment skips
     * this wiring.
     */
    public void showHidePtzFragment(View view) {
        if (device != null && !device.isConnectSuccess()) {
            return;
        }

        if (device != null && !device.isOnFirstFrame()) {
            return;
        }

        if ((Boolean) liveSingleFragmentViewModel.isPtzOpen.get()) {
            hideFragment(ptzFragment);
            liveSingleFragmentViewModel.isPtzOpen.set(false);
            if (mExpendStatusIsOpenBeforeZ1) {
                expandStatusOpen();
            }
        } else {
            if (ptzFragment == null) {
                Bundle bundle = new Bundle();
                bundle.putString("device_uid", mDevUID);
                ptzFragment = new PtzFragment();
                ptzFragment.setArguments(bundle);
            }
            if (liveSingleFragment != null) {
                liveSingleFragment.setPtzFragment(ptzFragment);
                ptzFragment.setMonitor1(liveSingleFragment.getMonitor1());
                ptzFragment.setMonitor2(liveSingleFragment.getMonitor2());
                ptzFragment.setMonitor3(liveSingleFragment.getMonitor3());
                ptzFragment.setLivePlayerManager(liveSingleFragment.getLivePlayerManager());
            }
            displayFragment(ptzFragment, bottomZ1Container);
            liveSingleFragmentViewModel.isPtzOpen.set(true);
            liveSingleFragmentViewModel.isMapOpen.set(false);
            liveSingleFragmentViewModel.isMonitorOpen.set(false);
            liveSingleFragmentViewModel.isPetRecorderOpen.set(false);
            mExpendStatusIsOpenBeforeZ1 = isCurExpandStatusOpen();
            expandStatusClose();
        }
    }

    /**
     * Step 6 closes PTZ, opens the expand view and shows two covers over the screen; steps 7 and 8
     * both remove the covers; any other step does nothing.
     */
    private void showCalibration(int step) {
        LogUtils.dTag(TAG, "showCalibration() step:" + step);
        if (step == 6) {
            hidePtzFragmentAndExpandForCalibration();
            ((PlayerActivityLiveBinding) binding).afCalibrationCoverUpPart.setVisibility(View.VISIBLE);
            ((PlayerActivityLiveBinding) binding).afCalibrationCoverDownPart.setVisibility(View.VISIBLE);
            // consume clicks so the covered area is not interactive during calibration
            ((PlayerActivityLiveBinding) binding).afCalibrationCoverUpPart.setOnClickListener((v) -> {
            });
            ((PlayerActivityLiveBinding) binding).afCalibrationCoverDownPart.setOnClickListener((v) -> {
            });
        } else if (step == 7) {
            ((PlayerActivityLiveBinding) binding).afCalibrationCoverUpPart.setVisibility(View.GONE);
            ((PlayerActivityLiveBinding) binding).afCalibrationCoverDownPart.setVisibility(View.GONE);
        } else if (step == 8) {
            ((PlayerActivityLiveBinding) binding).afCalibrationCoverUpPart.setVisibility(View.GONE);
            ((PlayerActivityLiveBinding) binding).afCalibrationCoverDownPart.setVisibility(View.GONE);
        }
    }


    /**
     * Only logs; restoring the player and panels is left to initData.
     */
    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        LogUtils.dTag(TAG, "onRestoreInstanceState()");
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState, @NonNull PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        LogUtils.dTag(TAG, "onSaveInstanceState()");
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The first focus with the screen in portrait measures the player frame with
     * PlayerUtils.calculateViewTopToBottomDistance and hands that height to the player fragment
     * once.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        LogUtils.dTag(TAG, "onWindowFocusChanged() hasFocus=" + hasFocus + " hasSetMaxHeightRemainBottom=" + hasSetMaxHeightRemainBottom);
        if (hasFocus && !hasSetMaxHeightRemainBottom && liveSingleFragment != null && ScreenUtils.isPortrait()) {
            liveSingleFragment.setMaxHeightRemainBottom(PlayerUtils.calculateViewTopToBottomDistance(findViewById(R.id.playerFrameLayout)));
            hasSetMaxHeightRemainBottom = true;
        }
    }

    /**
     * Finds the title and container views, passes the intent to the view model, and outside AP
     * mode resolves the device. Lookup tries the in-memory list, then the local DB, and a DB hit
     * is added to the in-memory list. No device at all finishes the screen.
     */
    @Override
    public void initData() {
        LogUtils.dTag(TAG, "initData viewModel=" + viewModel);
        settingBtn = findViewById(R.id.tv_title_setting);
        ivRedSpot = findViewById(R.id.little_red_spot);
        bottomZ0Container = findViewById(R.id.bottom_z0_container);
        bottomZ1Container = findViewById(R.id.bottom_z1_container);
        viewModel.initParam(getIntent());
        if (!UbiaUtil.isAPMode(this)) {
            device = DeviceManagerment.getDevice(uid);
            if (device == null) {
                DeviceDB deviceDB = new DeviceDB(this);
                device = deviceDB.getLocalDevice(uid);
                if (device != null) {
                    DeviceManagerment.DeviceList.add(device);
                }
            }

            if (device == null) {
                LogUtils.dTag(TAG, "initData()  device==null 首页没有这个设备，数据库也没有这个设备，那就直接 finish()");
                finish();
                return;
            }
            mDevUID = uid;
            mDevice = device.deviceInfo;
            setTitle(mDevice.nickName);
            // Pet recorders start in map-only mode, and the static flag is reset for all others
            // because it outlives this instance.
            if (DeviceUtil.isPetRecorder(device.deviceInfo)) {
                LivePlayerManager.sIsPetGuardFullScreen = true;
            } else {
                LivePlayerManager.sIsPetGuardFullScreen = false;
            }
        }
        if (device != null) {
            // Clearing the first-frame flag keeps the map, monitor and PTZ toggles blocked until
            // the new stream delivers a frame.
            device.setIsOnFirstFrame(false);
        }

        // Dropping the old reference makes initLiveFragment always create a new player fragment
        // for the current uid.
        liveSingleFragment = null;
        initLiveFragment("LiveActivity#initData()");
        hideFragment(bottomZ1Container);
        initView();
        initClickListener();
        // The cached Z1 panel fragments are dropped so they are rebuilt for the current uid.
        mapFragment = null;
        mAMapFragment = null;
        monitorFragment = null;
        ptzFragment = null;
        mPetGuardMapFragment = null;
        mPetGuardAMapFragment = null;
        // AP mode has no cloud list, so only the TF download list is cleared; otherwise the event
        // lists are rebuilt and the cloud list shown.
        if (isApMode) {
            TFCardDataChannelDownloadingManager.getInstance().clearList("LiveActivity#initData()");
        } else {
            cloudSaveVideoListFragment = null;
            liveEventListFragment = null;
            getCloudSave();
        }
        if (device != null) {
            // A device whose current connection work mode is 1 is sent to cloud MP4 playback at
            // position 0, and this screen finishes.
            if (device.deviceInfo.uConWorkModeCur == 1) {
                ARouter.getInstance().build("/player/playback/activity/mp4")
                        .withString("KEY_PLAYBACK_MP4_PAGE_TYPE", "cloud")
                        .withString("device_uid", device.deviceInfo.UID)
                        .withInt("position", 0)
                        .navigation();
                finish();
            }
        }
        if (device != null) {
            LogUtils.iTag(TAG, "initData uid=" + uid + ",deviceType=" + device.deviceInfo.deviceType + ",isSupportGoogle=" + ((LiveActivityViewModel) viewModel).isSupportGoogle);
        }
        checkEsimUpdata();
    }

    /**
     * Picks LiveMultiFragment for AP multi-camera setups and for 2-camera or 3-sensor devices,
     * otherwise LiveSingleFragment. Outside AP mode a null device creates nothing. A pet recorder
     * in map-only mode keeps the player frame hidden; every other case shows it.
     */
    private void initLiveFragment(String from) {
        LogUtils.dTag(TAG, "initLiveFragment() callFrom=" + from);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putString("device_uid", uid);
        bundle.putString("bird_img", birdImg);
        bundle.putBoolean("isRelayCamera", isRelay);
        LogUtils.dTag(TAG, "isApMode = " + isApMode);
        if (isApMode) {
            if (UbiaUtil.isAPModeMultiCamera(this)) {
                liveSingleFragment = (LiveSingleFragment) new LiveMultiFragment();
            } else {
                liveSingleFragment = new LiveSingleFragment();
            }
        } else {
            if (device != null) {
                if (DeviceUtil.is2Camera(device.deviceInfo) || DeviceUtil.is3CameraSensor(device.deviceInfo)) {
                    liveSingleFragment = new LiveMultiFragment();
                } else {
                    liveSingleFragment = new LiveSingleFragment();
                }
            }

        }
        if (liveSingleFragment != null) {
            liveSingleFragment.setArguments(bundle);
            transaction.replace(R.id.playerFrameLayout, liveSingleFragment, LIVE_FRAGMENT_TAG);
            // Plain commit, unlike the panel helpers, which use commitAllowingStateLoss.
            transaction.commit();
        }

        if (device != null && DeviceUtil.isPetRecorder(device.deviceInfo) && LivePlayerManager.sIsPetGuardFullScreen) {
            hideLiveSingleFragmentForPetGuard();
        } else {
            findViewById(R.id.playerFrameLayout).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Always creates a new instance, so it is never already added. It is added on top of the
     * current Z1 content rather than replacing it, which is why isPetMapIsVisible checks for it
     * separately.
     */
    public void showPetTrackListFragment() {
        Bundle bundle = new Bundle();
        bundle.putString("device_uid", mDevUID);
        petTrackListFragment = new PetTrackListFragment();
        petTrackListFragment.setArguments(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (!petTrackListFragment.isAdded()) {
            transaction.add(bottomZ1Container.getId(), petTrackListFragment);
        }
        transaction.commitAllowingStateLoss();
    }

}
