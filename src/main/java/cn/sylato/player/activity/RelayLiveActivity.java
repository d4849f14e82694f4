/*
 * Shows the live preview screen for a relay device. It reads the relay uids, the device uid and
 * the relay index from the intent, looks up the device, and puts a multi-device live fragment in
 * the player frame and a cloud-recording list fragment in the lower container. The lifecycle
 * callbacks keep the title, the orientation-dependent bars and a process-wide "current live uid"
 * in step with the screen. The first portrait focus or rotation measures the space below the
 * player once and passes it to the live fragment. The settings button stops every stream before
 * opening relay settings, and two bus events either close the screen or fetch the live fragment's
 * view model.
 */
package cn.sylato.player.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import cn.sylato.UbiaApplication;
import cn.sylato.bean.DeviceInfo;
import cn.sylato.mv.data.busevent.PlayerEventFinishLiveActivity;
import cn.sylato.mv.data.busevent.PlayerEventObservableSubLiveData;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.player.BR;
import cn.sylato.player.R;
import cn.sylato.player.base.BasePlayerActivity;
import cn.sylato.player.databinding.PlayerActivityLiveBinding;
import cn.sylato.player.fragment.LiveCloudListMvFragment;
import cn.sylato.player.fragment.LiveFourDeviceFragment;
import cn.sylato.player.fragment.PetLedFragment;
import cn.sylato.player.fragment.PresetFragment;
import cn.sylato.player.fragment.PtzFragment;
import cn.sylato.player.repository.PlayerViewModelFactory;
import cn.sylato.player.util.PlayerUtils;
import cn.sylato.player.viewmodel.LiveActivityViewModel;
import cn.sylato.player.viewmodel.LiveMultiFragmentViewModel;
import cn.sylato.player.viewmodel.LiveSingleFragmentViewModel;
import cn.sylato.util.PermissionUtil;
import cn.sylato.util.UbiaUtil;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.cysatec.Device;
import com.cysatec.manager.DeviceManagerment;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ScreenUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

@Route(path = "/player/live/activity/relay_preview")
public class RelayLiveActivity extends BasePlayerActivity<PlayerActivityLiveBinding, LiveActivityViewModel> {

    /**
     * The identity hash is appended so that log lines from separate instances of this screen can
     * be told apart.
     */
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());

    /**
     * Stays null when no box device matches uid, which is why most callers check it first.
     */
    public Device device;
    /**
     * Relay index from the intent (default 0), passed on unchanged when opening settings.
     */
    public int index;
    /**
     * Raw intent string, forwarded unchanged as "device_uids" to both the live fragment and the
     * cloud list fragment.
     */
    private String uidsJson;
    public ImageView settingBtn;
    public ImageView ivRedSpot;
    public String uid;
    /**
     * Created in getCloudSave; showCloudFragment and hideCloudFragment do nothing until it has
     * been added.
     */
    private LiveCloudListMvFragment cloudSaveVideoListFragment;//云存list

    
    /**
     * Tag under which the live fragment is placed in playerFrameLayout.
     */
    private final String LIVE_FRAGMENT_TAG = "LiveSingleFragment";
    
    /**
     * Set only when the device lookup in initData succeeds; otherwise it stays null.
     */
    private DeviceInfo mDevice = null;
    /**
     * Copied to UbiaApplication.currentDeviceLive on every resume, so it is published as null if
     * the lookup failed.
     */
    private String mDevUID;
    /**是否是当前界面第一次调用onResume()，true表示是*/
    private boolean isFirstResume = true;
    /**是否设置了maxHeightRemainBottom*/
    protected boolean hasSetMaxHeightRemainBottom = false;

    /**
     * z0 holds the cloud recording list; z1 is emptied at start-up and is shown only in portrait.
     */
    private FrameLayout bottomZ0Container, bottomZ1Container;


    LiveFourDeviceFragment liveMultiDeviceFragment;
    /**
     * Filled only when a PlayerEventObservableSubLiveData bus event arrives.
     */
    private LiveSingleFragmentViewModel liveSingleFragmentViewModel;




    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.player_activity_live;
    }

    @Override
    public int initVariableId() {
        return BR.viewModel;
    }

    @Override
    public LiveActivityViewModel initViewModel() {
        return ViewModelProviders.of(this, PlayerViewModelFactory.getInstance(getApplication())).get(LiveActivityViewModel.class);
    }

    @Override
    public void initData() {
        LogUtils.dTag(TAG, "initData viewModel=" + viewModel);
        settingBtn = findViewById(R.id.tv_title_setting);
        ivRedSpot = findViewById(R.id.little_red_spot);
        bottomZ0Container = findViewById(R.id.bottom_z0_container);
        bottomZ1Container = findViewById(R.id.bottom_z1_container);

        // uid must already have been read by initParam, because the device lookup below keys on
        // it.
        viewModel.initParam(getIntent());

        // If no device is found, mDevice, mDevUID and the title stay unset, and later steps fall
        // back to their null branches.
        device = DeviceManagerment.getBoxDevice(uid);
        if (null != device) {
            mDevUID = uid;
            mDevice = device.deviceInfo;
            setTitle(mDevice.nickName);
        }

        // Cleared before initLiveFragment builds a fresh fragment, so it never points at an
        // earlier instance.
        liveMultiDeviceFragment = null;

        // Order: the live fragment goes in first, then the z1 container is emptied, then the views
        // are set up and the cloud list fills z0.
        initLiveFragment();
        hideFragment(bottomZ1Container);
        initView();
        initClickListener();
        getCloudSave();
    }


    private void getCloudSave() {
        LogUtils.dTag(TAG, "getCloudSave()");

        Bundle bundle = new Bundle();
        if (device != null) {
            // The playback-permission flag is added only when the device exists; otherwise the key
            // is absent from the bundle and a warning logs the repeated lookup.
            bundle.putBoolean("IS_PLAY_PERMISSION", PermissionUtil.hasUbiaPermission(device.deviceInfo, PermissionUtil.permission_playback));
        } else {
            LogUtils.wTag(TAG, "device is null, boxList=" + DeviceManagerment.getBoxDevice(uid) + ", uid=" + uid);
        }
        bundle.putString("device_uids", uidsJson);
        bundle.putBoolean("isFromRelayCam", true); // 区分是否为中继看板
        bundle.putString("cloud_from", "RelayLiveActivity");// 云存
        cloudSaveVideoListFragment = new LiveCloudListMvFragment();
        cloudSaveVideoListFragment.setArguments(bundle);
        // displayFragment first removes whatever already sits in z0, so this list becomes the
        // container's only fragment.
        displayFragment(cloudSaveVideoListFragment, bottomZ0Container);
    }


    /**
     * Runs on every resume and on every rotation when a device exists, and hides the expand view
     * each time. Portrait shows the title bar and the z1 container; landscape hides both.
     */
    private void fullScreenUI() {
        LogUtils.dTag(TAG, "fullScreenUI()");

        binding.ivExpandStatusView.setVisibility(View.GONE);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            findViewById(R.id.titleBar).setVisibility(View.VISIBLE);
            bottomZ1Container.setVisibility(View.VISIBLE);

        } else {
            findViewById(R.id.titleBar).setVisibility(View.GONE);
            bottomZ1Container.setVisibility(View.GONE);
        }
    }

    private void initView() {
        settingBtn.setVisibility(View.VISIBLE);
        // This visibility is undone by fullScreenUI on the first resume, which hides the same
        // view.
        binding.ivExpandStatusView.setBackgroundResource(R.drawable.player_ic_expand_status_open);
        binding.ivExpandStatusView.setVisibility(View.VISIBLE);
    }
    
    private void initClickListener() {
        settingBtn.setOnClickListener(view -> {
            // Drops rapid repeated taps so that settings is not opened twice.
            if (UbiaUtil.isDoubleClick()) {
                return;
            }

            checkGotoSettings(index);
        });
    }

    /**
     * 先停止所有路的视频，再进入设置
     *
     * @param Relayindex 中继路序号
     */
    private void checkGotoSettings(final int Relayindex) {
        // Does nothing when the device is missing or the setting permission check fails.
        if (device != null && PermissionUtil.checkUbiaPermission(device.deviceInfo, PermissionUtil.permission_setting)) {
            if (null != liveMultiDeviceFragment) {
                // When a live fragment exists, every client is stopped and navigation follows 1000
                // ms later on the main looper, after the wait dialog is dismissed.
                showWaitDialog(20, false);
                liveMultiDeviceFragment.stopAllClient("checkGotoSettings()");
                new Handler(getMainLooper()).postDelayed(() -> {
                    dismissDialog();
                    gotoSettings(Relayindex);
                }, 1000);
            } else {
                gotoSettings(Relayindex);
            }
        }
    }
    
    private void gotoSettings(final int Relayindex) {
        // Reads device.deviceInfo without a null check, so it relies on checkGotoSettings having
        // confirmed that device is non-null.
        if (PermissionUtil.checkUbiaPermission(device.deviceInfo, PermissionUtil.permission_setting)) {
            // Opens the relay settings route with the relay uid and index and fixed flags marking
            // it as reached from the relay screen.
            ARouter.getInstance().build("/device/relay/router")
                    .withString("uid", uid)
                    .withInt("RelayIndex", Relayindex)
                    .withBoolean("isBle", false)
                    .withBoolean("isFromRelayCam", true)
                    .withBoolean("isRelayCamera", false)
                    .navigation();
        }
    }

    private void initLiveFragment() {
        LogUtils.dTag(TAG, "initLiveFragment()");

        // Uses plain commit, unlike the state-loss-tolerant commits elsewhere in this class.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        Bundle bundle = new Bundle();
        bundle.putString("device_uids", uidsJson);
        liveMultiDeviceFragment = new LiveFourDeviceFragment();//需要4个Fragment兼容
        liveMultiDeviceFragment.setArguments(bundle);
        // replace drops anything already in playerFrameLayout and tags the new fragment with
        // LIVE_FRAGMENT_TAG.
        ft.replace(R.id.playerFrameLayout, liveMultiDeviceFragment, LIVE_FRAGMENT_TAG);
        ft.commit();
    }


    public void DeviceLoginCallbackToUiInterface(String uid) {
        // Only logs; the uid argument is not read.
        LogUtils.dTag(TAG, "DeviceLoginCallbackToUiInterface()");
    }


    /**
     * 红点先隐藏
     */
    private void hideRedPoint() {
        ivRedSpot.setVisibility(View.GONE);
    }

    private void showRedSpot() {
        ivRedSpot.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();


        // Refreshes the title from the live device info on every resume, so nickname changes made
        // elsewhere show up.
        if (device != null) {
            if (null != device.deviceInfo) {
                setTitle(device.deviceInfo.nickName);
            }
        }

        binding.titleBar.ivApmode.setVisibility(View.GONE);

        fullScreenUI();

        // Marks this device as the one being watched live; onPause clears it again.
        UbiaApplication.currentDeviceLive = mDevUID;
        UbiaApplication.isBackgroundRun = false;

        // The setting icon and the hidden red spot are applied only on the first resume, and the
        // flag is cleared right after.
        if (isFirstResume) {
            settingBtn.setBackgroundResource(R.drawable.video_btn_setting);
            hideRedPoint();
        }
        isFirstResume = false;
    }


    /**
     * Registers no observers; the live fragment's view model is fetched on a bus event instead.
     */
    public void initViewObservable() {


    }

    public void initViewObservableSubLiveData() {
        // Scoped to the live fragment through ViewModelProvider, so it yields that fragment's
        // instance; liveMultiDeviceFragment must already exist.
        liveSingleFragmentViewModel = (LiveSingleFragmentViewModel) new ViewModelProvider(liveMultiDeviceFragment).get(LiveMultiFragmentViewModel.class);
        LogUtils.dTag(TAG, "initViewObservableSubLiveData liveMultiFragmentViewModel=" + liveSingleFragmentViewModel);

    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (device != null) {
            fullScreenUI();
        }

        // The status bar is visible only in portrait, which matches fullScreenUI hiding the title
        // bar in landscape.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            BarUtils.setStatusBarVisibility(this, true);
        } else {
            BarUtils.setStatusBarVisibility(this, false);
        }

        // Fallback for the one-time measurement when portrait is reached by rotation before the
        // focus callback has done it. It requires both the new configuration and ScreenUtils to
        // report portrait.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT && !hasSetMaxHeightRemainBottom && null != liveMultiDeviceFragment
                && ScreenUtils.isPortrait()) {
            liveMultiDeviceFragment.setMaxHeightRemainBottom(PlayerUtils.calculateViewTopToBottomDistance(findViewById(R.id.playerFrameLayout)));
            hasSetMaxHeightRemainBottom = true;
        }
    }

    @Override
    public void onBackPressed() {

        // In landscape, back only rotates to portrait; a second back then finishes the screen.
        if (ScreenUtils.isLandscape()) {
            ScreenUtils.setPortrait(this);
            return;
        }
        exitIfIsApMode();

    }


    @Override
    public void setTitle(String title) {
        ((TextView) findViewById(R.id.title)).setText(title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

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
    public void back(View v) {
        // Same two-step exit as onBackPressed, for the title bar's back button.
        if (ScreenUtils.isLandscape()) {
            ScreenUtils.setPortrait(this);
            return;
        }
        exitIfIsApMode();

    }

    private void exitIfIsApMode() {
        // Only finishes the activity; there is no mode check.
        finish();
    }

    @Override
    public void onPause() {
        // Cleared before super.onPause so that no device stays marked as live while this screen is
        // not in front.
        UbiaApplication.currentDeviceLive = "";
        super.onPause();
    }


    private void displayFragment(Fragment fragment, FrameLayout container) {
        //一个容器只显示一个fragment
        hideFragment(container);


        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // If the fragment is already added, nothing is replaced and the transaction commits empty.
        if (!fragment.isAdded()) {
            ft.replace(container.getId(), fragment);
        }
        // Allows state loss so the call does not throw when it runs after the state has been
        // saved.
        ft.commitAllowingStateLoss();
    }

    public void showCloudFragment() {
        if (cloudSaveVideoListFragment != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // Shows the list only when it is attached; otherwise nothing is committed.
            if (null != cloudSaveVideoListFragment && cloudSaveVideoListFragment.isAdded()) {
                ft.show(cloudSaveVideoListFragment);
                ft.commitAllowingStateLoss();
            }
        }
    }


    public void hideCloudFragment() {
        if (cloudSaveVideoListFragment != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // Hides the list without removing it, so its state stays in the fragment manager.
            if (null != cloudSaveVideoListFragment && cloudSaveVideoListFragment.isAdded()) {
                ft.hide(cloudSaveVideoListFragment);
                ft.commitAllowingStateLoss();
            }
        }
    }

    private void hideFragment(FrameLayout container) {

        // Skips all transactions once the activity is finishing or destroyed.
        if (isFinishing() || isDestroyed()) return;

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        //先隐藏 之前显示
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.isAdded()) {
                    // A fragment matches a container only through its view's parent id, so
                    // fragments without a view are never removed here.
                    if (fragment.getView() != null) {
                        ViewParent parent = fragment.getView().getParent();
                        if (parent instanceof ViewGroup) {
                            if (((ViewGroup) parent).getId() == container.getId()) {
                                ft.remove(fragment);
                            }
                        }
                    }
                }
            }

        }
        ft.commitAllowingStateLoss();

        //PtzFragment、PresetFragment、PetLedFragment 从回退栈中弹出
        String[] noNeedKeepAlive = new String[]{PtzFragment.class.getSimpleName(), PresetFragment.class.getSimpleName(), PetLedFragment.class.getSimpleName()};
        for (int i = 0; i < noNeedKeepAlive.length; i++) {
            // The flag value 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE, so the named entry and
            // everything above it are popped asynchronously.
            fragmentManager.popBackStack(noNeedKeepAlive[i], 1); // 1: 包含该条目一起弹出
        }
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        LogUtils.dTag(TAG, "onWindowFocusChanged() hasFocus=" + hasFocus + " hasSetMaxHeightRemainBottom=" + hasSetMaxHeightRemainBottom);

        // Main point where the space from the player frame to the bottom of the screen is measured
        // in portrait. The flag ensures it is passed to the live fragment only once per instance.
        if (hasFocus && !hasSetMaxHeightRemainBottom && null != liveMultiDeviceFragment && ScreenUtils.isPortrait()) {
            liveMultiDeviceFragment.setMaxHeightRemainBottom(PlayerUtils.calculateViewTopToBottomDistance(findViewById(R.id.playerFrameLayout)));
            hasSetMaxHeightRemainBottom = true;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.dTag(TAG, "onDestroy() isFinishing()=" + isFinishing() + " changingConfigurations=" + isChangingConfigurations());
    }


    // rxbus
    @Override
    public void registerRxBus() {
        super.registerRxBus();

        // Any PlayerEventFinishLiveActivity closes this screen on the main thread.
        addSubscribe(RxBus.getDefault()
                .toObservable(PlayerEventFinishLiveActivity.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(_mStateEvent -> {
                    finish();
                }));

        // Fetches the live fragment's view model when its observable data is announced.
        addSubscribe(RxBus.getDefault()
                .toObservable(PlayerEventObservableSubLiveData.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(playerEventsubLiveDataEvent -> {
                    initViewObservableSubLiveData();
                }));

    }


    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void initParam() {
        super.initParam();
        LogUtils.dTag(TAG, "initParam()");


        // Missing extras leave uidsJson and uid null and index at 0.
        uidsJson = getIntent().getStringExtra("device_uids");
        uid = getIntent().getStringExtra("device_uid");
        index = getIntent().getIntExtra("RelayIndex", 0);
        // Defaults to true, so when the extra is absent the window shows over the lock screen,
        // turns the screen on and dismisses the keyguard.
        boolean isUnlockScreen = getIntent().getBooleanExtra("isUnlockScreen", true);
        if (isUnlockScreen) {

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }
        // The screen stays on for every launch, whatever the unlock extra says.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 屏幕常亮
    }

}
