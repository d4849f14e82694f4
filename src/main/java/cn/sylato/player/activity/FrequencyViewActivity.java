/*
 * Hosts a device's calibration view and, on top of it, a frequency view fragment for the device
 * named by the "device_uid" extra. initParam reads the intent extras and sets window flags, then
 * initData looks up the Device, sets the title and commits the LiveCalibrationFragment into
 * playerFrameLayout. The frequency fragment goes into foundFrameLayout right away unless mode 1 is
 * requested on a two-camera device. RxBus events later show or remove the frequency fragment, and
 * they start observation of the calibration fragment's ViewModel, whose callbacks refresh the
 * title. Back presses go to the calibration fragment first.
 */
package cn.sylato.player.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import cn.sylato.UbiaApplication;
import cn.sylato.bean.DeviceInfo;
import cn.sylato.mv.data.busevent.PlayerEventObservableSubLiveData;
import cn.sylato.mv.data.busevent.PlayerEventShowFrequencyViewFragment;
import cn.sylato.mv.data.busevent.PlayerEventShowLinkCalibrationStart;
import cn.sylato.mvvm.base.BaseViewModel;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.player.BR;
import cn.sylato.player.R;
import cn.sylato.player.base.BasePlayerActivity;
import cn.sylato.player.databinding.PlayerActivityFrequencyViewBinding;
import cn.sylato.player.fragment.FrequencyViewFragment;
import cn.sylato.player.fragment.LiveCalibrationFragment;
import cn.sylato.player.repository.PlayerViewModelFactory;
import cn.sylato.player.viewmodel.LiveActivityViewModel;
import cn.sylato.player.viewmodel.LiveCalibrationFragmentViewModel;
import cn.sylato.util.ActivityManager;
import cn.sylato.util.StringUtils;
import cn.sylato.util.UbiaUtil;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.cysatec.Device;
import com.cysatec.deviceHandle.DeviceUtil;
import com.cysatec.manager.DeviceManagerment;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ScreenUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

//直播页
@Route(path = "/player/live/activity/frequency_view")
public class FrequencyViewActivity extends BasePlayerActivity<PlayerActivityFrequencyViewBinding, BaseViewModel> {

    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    public static final String EXTRA_SKIP_FREQUENCY_VIEW_GUIDE = "EXTRA_SKIP_FREQUENCY_VIEW_GUIDE";
    /**
     * Tag under which the calibration fragment is committed into playerFrameLayout.
     */
    private final String LIVE_CALIBRATION_FRAGMENT = "LiveCalibrationFragment";
    private String uid;
    private String mDevUID;
    private Device device;
    private DeviceInfo mDevice = null;
    /**
     * Created in initLiveFragment; initData clears it first so that each run of initData builds a
     * fragment with the current arguments.
     */
    private LiveCalibrationFragment liveSingleFragment;

    /**
     * Created lazily on the first show and reused after that, so its arguments (device UID, skip
     * flag) are the values from when it was first created.
     */
    private FrequencyViewFragment frequencyViewFragment;

    // 框架布局
    private FrameLayout foundFrameLayout;

    /**
     * Taken from the calibration fragment's own ViewModelStore rather than the activity's, so it
     * is the same instance the fragment uses.
     */
    private LiveCalibrationFragmentViewModel liveSingleFragmentViewModel;


    /**
     * 0 is the normal mode. A value of 1 sets skipFrequencyViewGuide and, on two-camera devices,
     * keeps the frequency view hidden until an event asks for it.
     */
    private int frequencyViewMode = 0;
    /**
     * Passed to FrequencyViewFragment in its arguments; showFrequencyGuideAfterCalibrationComplete
     * clears it.
     */
    private boolean skipFrequencyViewGuide;

    public FrequencyViewActivity() {
    }

    @Override
    public int initVariableId() {
        return BR.viewModel;
    }

    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.player_activity_frequency_view;
    }

    /**
     * The view model comes from the player factory and is scoped to this activity.
     */
    @Override
    public LiveActivityViewModel initViewModel() {

        return ViewModelProviders.of(this, PlayerViewModelFactory.getInstance(getApplication())).get(LiveActivityViewModel.class);
    }

    
    @Override
    public void initViewObservable() {

    }

    /**
     * 注册RxBus
     */
    @Override
    public void registerRxBus() {
        super.registerRxBus();

        // This event makes the activity observe the calibration fragment's ViewModel. It has to
        // arrive after initLiveFragment has set liveSingleFragment, because ViewModelProvider
        // needs that fragment as its owner.
        addSubscribe(RxBus.getDefault().toObservable(PlayerEventObservableSubLiveData.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(dialogEvent -> {
                    //订阅子LiveData
                    initViewObservableSubLiveData();
                }));
        //显示校准中界面隐藏频闪识别界面
        addSubscribe(
                RxBus.getDefault().toObservable(PlayerEventShowLinkCalibrationStart.class)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(b -> {
                            showHideFrequencyFragment(false);
                        })
        );

        //显示频闪识别界面
        addSubscribe(
                RxBus.getDefault().toObservable(PlayerEventShowFrequencyViewFragment.class)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(b -> {
                            showHideFrequencyFragment(true);
                        })
        );
    }

    @Override
    public void setTitle(String string) {
        TextView title = findViewById(R.id.title);
        title.setText(string);
    }

    @Override
    public void initParam() {
        super.initParam();
        LogUtils.dTag(TAG, "initParam()");
        uid = getIntent().getStringExtra("device_uid");
        // Only mode 1 skips the guide; for example, mode 0 or any other value gives
        // skipFrequencyViewGuide = false.
        frequencyViewMode = getIntent().getIntExtra("frequency_view_mode", 0);
        skipFrequencyViewGuide = frequencyViewMode == 1;
        // The default is true when the extra is absent, so the activity shows over the lock screen
        // and turns the screen on unless the caller passes false.
        if (getIntent().getBooleanExtra("isUnlockScreen", true)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void initData() {
        LogUtils.dTag(TAG, "initData viewModel=" + viewModel);
        // If no Device matches the uid, the activity closes before any view or fragment setup.
        device = DeviceManagerment.getDevice(uid);
        if (device == null) {
            finish();
            return;
        }
        mDevUID = uid;
        mDevice = device.deviceInfo;
        setTitle(mDevice.nickName);
        initView();
        initClickListener();
        // Reset so that initLiveFragment builds a new fragment with the current uid and mode,
        // which matters when onNewIntent runs initData again.
        liveSingleFragment = null;
        initLiveFragment();
        //普通模式或非双摄设备时显示频闪识别界面
        if (frequencyViewMode == 0 || !DeviceUtil.is2Camera(device.deviceInfo)) {
            showHideFrequencyFragment(true);
        }
    }

    /**
     * Runs on each PlayerEventObservableSubLiveData event, and every call adds another pair of
     * observers tied to this activity's lifecycle.
     */
    public void initViewObservableSubLiveData() {

        //获取到在这个Activity中Fragment中的LiveCalibrationFragmentViewModel
        liveSingleFragmentViewModel = new ViewModelProvider(liveSingleFragment).get(LiveCalibrationFragmentViewModel.class);
        LogUtils.dTag(TAG, "initViewObservableSubLiveData liveSingleFragmentViewModel=" + liveSingleFragmentViewModel);
        LogUtils.dTag(TAG, "initViewObservableSubLiveData() this=" + this);
        // The device-list callback delivers a uid, which onLanSearchCb uses to reload the device
        // and title; the login callback only logs.
        liveSingleFragmentViewModel.uc.DeviceListCallbackInterfaceLiveData.observe(this, s -> onLanSearchCb(s));
        liveSingleFragmentViewModel.uc.LoginCallbackToUiLiveData.observe(this, d -> DeviceLoginCallbackToUiInterface(d.getDid()));
    }

    public void DeviceLoginCallbackToUiInterface(String did) {
        LogUtils.dTag(TAG, "DeviceLoginCallbackToUiInterface()");
    }

    /**
     * Switches the current device to the one for the given uid. An unknown uid leaves mDevUID,
     * mDevice and the title unchanged.
     */
    public void onLanSearchCb(String uid) {
        LogUtils.dTag(TAG, "onLanSearchCb() uid=" + uid);
        device = DeviceManagerment.getDevice(uid);
        if (device == null) {
            return;
        }

        mDevUID = uid;
        mDevice = device.deviceInfo;
        setTitle(mDevice.nickName);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.dTag(TAG, "onCreate()");
    }

    @Override
    public void onResume() {
        LogUtils.dTag(TAG, "onResume()");
        super.onResume();
        // In AP mode the title shows the AP name and the AP icon; otherwise the device nickname is
        // shown and the title bar is restored.
        if (UbiaUtil.isAPMode(this)) {
            setTitle(UbiaUtil.apName);
            binding.titleBar.ivApmode.setVisibility(View.VISIBLE);
        } else {
            if (device != null && device.deviceInfo != null) {
                setTitle(device.deviceInfo.nickName);
            }
            binding.titleBar.ivApmode.setVisibility(View.GONE);
            fullScreenUI();
        }
        initCallback();
    }

    private void initCallback() {
        LogUtils.dTag(TAG, "initCallback()");
    }

    private void deInitCallback() {

    }


    @Override
    public void onPause() {
        super.onPause();
        LogUtils.dTag(TAG, "onPause()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.dTag(TAG, "onDestroy()");
        deInitCallback();
        ActivityManager.getAppManager().finishActivity(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtils.dTag(TAG, "onStart()");
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtils.dTag(TAG, "onStop()");
    }

    @Override
    public void onBackPressed() {
        if (handleCalibrationBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void back(View v) {
        if (handleCalibrationBackPressed()) {
            return;
        }
        finish();
    }


    /**
     * Returns true only when the calibration fragment exists and consumes the press, so both
     * system back and title-bar back stop there in that case.
     */
    private boolean handleCalibrationBackPressed() {
        return liveSingleFragment != null && liveSingleFragment.handleBackPressed();
    }


    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.dTag(TAG, "onNewIntent()");
        // initParam reads its extras from getIntent(), so the new intent replaces the old one.
        setIntent(intent);
        String newuid = getIntent().getStringExtra("device_uid");
        LogUtils.dTag(TAG, "onNewIntent() uid=" + uid + " newuid=" + newuid);
        // A repeat of the same uid reloads nothing; a null or different uid reruns initParam and
        // initData.
        if (newuid != null && StringUtils.equals(newuid, uid)) {
            return;
        }
        initParam();
        initData();
    }

    /**
     * In portrait this clears FLAG_FULLSCREEN and shows the title bar; in landscape the window is
     * left as it is.
     */
    private void fullScreenUI() {
        LogUtils.dTag(TAG, "fullScreenUI()");
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(0, 0);
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = this.getWindowManager();
        android.view.Display currentDisplay = wm.getDefaultDisplay();
        currentDisplay.getMetrics(dm);
        if (ScreenUtils.isPortrait()) {
            WindowManager.LayoutParams attrs = this.getWindow().getAttributes();
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            this.getWindow().setAttributes(attrs);
            findViewById(R.id.titleBar).setVisibility(View.VISIBLE);
        }
    }

    private void initClickListener() {
    }

    private void initView() {
        //隐藏设置按钮
        findViewById(R.id.tv_title_setting).setVisibility(View.GONE);

        foundFrameLayout = findViewById(R.id.foundFrameLayout);
    }

    private void initLiveFragment() {
        LogUtils.dTag(TAG, "initLiveFragment()");
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        if (liveSingleFragment == null) {
            Bundle bundle = new Bundle();
            bundle.putString("device_uid", uid);
            bundle.putInt("frequency_view_mode", frequencyViewMode);
            liveSingleFragment = new LiveCalibrationFragment();
            liveSingleFragment.setArguments(bundle);
        }
        fragmentTransaction.replace(R.id.playerFrameLayout, liveSingleFragment, LIVE_CALIBRATION_FRAGMENT);
        fragmentTransaction.commit();
    }

    /**
     * Removes the fragment instead of hiding it, so the instance stays in its field but is
     * detached, and a later displayFragment adds it again. commitAllowingStateLoss lets bus events
     * trigger this even after the state is saved.
     */
    private void hideFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // A null fragment, or one not yet added, results in an empty commit.
        if (fragment != null && fragment.isAdded()) {
            fragmentTransaction.remove(fragment);
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Replaces the frame's content only when the fragment is not already added, so repeated show
     * events don't add it twice.
     */
    private void displayFragment(Fragment fragment, FrameLayout frameLayout) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (!fragment.isAdded()) {
            fragmentTransaction.replace(frameLayout.getId(), fragment);
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * The skip flag is read only when the fragment is created, so an existing fragment is told
     * about the change through its own method call.
     */
    public void showFrequencyGuideAfterCalibrationComplete() {
        skipFrequencyViewGuide = false;
        showHideFrequencyFragment(true);
        if (frequencyViewFragment != null) {
            frequencyViewFragment.showFrequencyGuideAfterCalibrationComplete();
        }
    }

    public void showHideFrequencyFragment(boolean isShow) {
        // In AP mode both showing and hiding do nothing.
        if (UbiaUtil.isAPMode(UbiaApplication.context)) {
            return;
        }
        if (!isShow) {
            hideFragment(frequencyViewFragment);
        } else {
            if (frequencyViewFragment == null) {
                Bundle bundle = new Bundle();
                bundle.putString("device_uid", mDevUID);
                bundle.putBoolean(EXTRA_SKIP_FREQUENCY_VIEW_GUIDE, skipFrequencyViewGuide);
                frequencyViewFragment = new FrequencyViewFragment();
                frequencyViewFragment.setArguments(bundle);
            }
            // The two fragments are linked only when the calibration fragment exists; otherwise
            // the frequency fragment is shown without that link.
            if (liveSingleFragment != null) {
                liveSingleFragment.setFrequencyViewFragment(frequencyViewFragment);
                frequencyViewFragment.setLiveCalibrationFragment(liveSingleFragment);
            }
            displayFragment(frequencyViewFragment, foundFrameLayout);
        }
    }
}
