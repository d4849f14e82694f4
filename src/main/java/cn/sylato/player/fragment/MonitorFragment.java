/*
 * Runs a pet-device control screen with a joystick and three buttons (skills, ambient LED, laser).
 * Each button stays hidden until the device reports that the feature is supported. onCreateView
 * looks up the device from the "device_uid" argument, onResume asks the device for all three
 * lists, and the registerRxBus subscribers cache each reply and update button visibility and
 * icons. The skill and LED buttons open child fragments in bottom_z1_container, built from the
 * cached lists. The laser button toggles at once and arms a 10-second timer that rolls the change
 * back unless a response with the matching sequence number arrives first.
 */
package cn.sylato.player.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import cn.sylato.base.BaseSingleFragment;
import cn.sylato.bean.DeviceInfo;
import cn.sylato.mv.data.busevent.PlayerEventOnGetPetLaserCtrlResp;
import cn.sylato.mv.data.busevent.PlayerEventOnGetPetLaserList;
import cn.sylato.mv.data.busevent.PlayerEventOnGetPetLedList;
import cn.sylato.mv.data.busevent.PlayerEventOnGetPetSkillList;
import cn.sylato.mv.data.busevent.PlayerEventPetLedFragmentBack;
import cn.sylato.mv.data.busevent.PlayerEventPetLedOpenOrClose;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.mvvm.utils.Utils;
import cn.sylato.player.R;
import cn.sylato.player.view.JoystickView;
import cn.sylato.util.ResourceUtil;
import cn.sylato.widget.CommToastUtil;

import com.cysatec.Device;
import com.cysatec.manager.DeviceManagerment;
import com.blankj.utilcode.util.LogUtils;
import com.sylato.util.IOTypeRespHelper;
import com.sylato.util.bean.UBIA_IO_GetAmbientLedListResp;
import com.sylato.util.bean.UBIA_IO_LaserLightListResp;
import com.sylato.util.bean.UBIA_IO_LaserLightTypeResp;
import com.sylato.util.bean.UBIA_IO_MotorGetSkillTypeListResp;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * 监控界面
 */
public class MonitorFragment extends BaseSingleFragment {
    /**
     * Adds the identity hash so log lines from different instances of this fragment can be told
     * apart.
     */
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    /**
     * Milliseconds to wait for a laser control response before the optimistic toggle is rolled
     * back.
     */
    public static final long PET_CTRL_TIMEOUT = 10000;
    private String mDevUID;
    private View rootView;
    private View llPetSkillBtn;
    private View llPetLedBtn;
    private View ivPetLed;
    private View llPetLaserBtn;
    private View ivPetLaser;
    private JoystickView joystickRight;
    private PetSkillFragment petSkillFragment;
    private PetLedFragment petLedFragment;
    private Device device;
    private DeviceInfo deviceInfo;
    /**
     * Bound to the main looper, so the timeout runnable runs on the same thread as the main-thread
     * bus subscribers; mLaserSeq and mPetLaserList are therefore never touched concurrently.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mCtrlTimeoutRunnable = () -> handleLaserTimeout();
    /**
     * Latest replies from the bus events; each stays null until its first event arrives, and the
     * click handlers and child fragments read these cached copies.
     */
    private UBIA_IO_MotorGetSkillTypeListResp mSkillList;
    private UBIA_IO_GetAmbientLedListResp mPetLedList;
    private UBIA_IO_LaserLightListResp mPetLaserList;
    /**
     * Sequence number of the last laser command, kept in 0..255; only a response carrying this
     * same value is applied.
     */
    private int mLaserSeq;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view is inflated and initialised only once per instance; on later calls it is
        // detached from its previous parent and reused, because a view that already has a parent
        // cannot be attached again.
        if (rootView != null) {
            ViewGroup viewGroup = (ViewGroup) rootView.getParent();
            if (viewGroup != null)
                viewGroup.removeView(rootView);//从父布局移除rootView
        } else {
            rootView = inflater.inflate(R.layout.player_pet_car_view, null);
            LogUtils.dTag(TAG, "MonitorFragment ..onCreateView.");
            // The order matters: initListener hands the joystick the device, so it needs
            // joystickRight from initView and device from initDevice.
            initDevice();
            initView();
            initListener();
            initPetSkillFragment();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The lists are requested again on every resume, so device-side changes made while paused
        // show up. With no device the calls return early and the buttons stay hidden.
        getPetSkillList();
        getPetLedList();
        getPetLaserList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hidePetSkillFragment();
        hidePetLedFragment();
        // Drops any pending laser timeout, so no rollback or toast runs after the fragment is
        // destroyed.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    private void initDevice() {
        Bundle bundle = getArguments();
        // Without arguments, device stays null and every list request returns without doing
        // anything.
        if (bundle != null) {
            mDevUID = bundle.getString("device_uid");
            device = DeviceManagerment.getDevice(mDevUID);
            deviceInfo = device.deviceInfo;
        }
    }

    @SuppressLint("NonConstantResourceId")
    private void initView() {
        // A click listener makes the root clickable, so taps on empty areas are consumed here and
        // not passed to views underneath.
        rootView.setOnClickListener((v) -> {

        });
        joystickRight = rootView.findViewById(R.id.joystickView);
        llPetSkillBtn = rootView.findViewById(R.id.llPetSkillBtn);
        llPetLedBtn = rootView.findViewById(R.id.llPetLedBtn);
        ivPetLed = rootView.findViewById(R.id.ivPetLed);
        llPetLaserBtn = rootView.findViewById(R.id.llPetLaserBtn);
        ivPetLaser = rootView.findViewById(R.id.ivPetLaser);
        joystickRight.setVisibility(View.VISIBLE);
        llPetSkillBtn.setOnClickListener(v -> {
            showPetSkillFragment();
        });
        // The LED and laser buttons are hidden in the same way; the registerRxBus subscribers
        // reveal each one.
        llPetSkillBtn.setVisibility(View.GONE);//一开始不显示，从设备获取回复时再显示
        llPetLedBtn.setOnClickListener(v -> {
            showPetLedFragment();
        });
        llPetLedBtn.setVisibility(View.GONE);
        llPetLaserBtn.setOnClickListener(v -> {
            changePetLaserStatus();
        });
        llPetLaserBtn.setVisibility(View.GONE);
    }

    private void changePetLaserStatus() {
        // Nothing happens until a laser list has been received, since the current state comes from
        // it.
        if (mPetLaserList == null) return;
        if (device != null && !device.isConnectSuccess()) {
            CommToastUtil.showToast(Utils.getContext(), ResourceUtil.getStr(R.string.player_operation_failed), Toast.LENGTH_SHORT, 3);
            return;
        }
        // The UI is updated before the device answers. For example, state 1 becomes 0, the close
        // icon is shown, and 0 is sent.
        int changedStatus = mPetLaserList.LaserLightState == 1 ? 0 : 1;
        mPetLaserList.LaserLightState = changedStatus;
        ivPetLaser.setBackgroundResource(changedStatus == 1 ? R.drawable.player_ic_pet_laser_open : R.drawable.player_ic_pet_laser_close);
        // The increment wraps, so 255 becomes 0; every toggle gets a new number, and replies to
        // older commands are ignored.
        mLaserSeq = (mLaserSeq + 1) % 256;
        device.advancedSettings.changePetLaserStatus(mPetLaserList.LaserLightState, mLaserSeq);
        // Restarting the timer gives each toggle its own 10-second window.
        startLaserTimeout();
    }

    private void initListener() {
        joystickRight.setDevice(device);
    }

    private void initPetSkillFragment() {
    }

    private void showPetSkillFragment() {
        if (device != null && !device.isConnectSuccess()) {
            CommToastUtil.showToast(Utils.getContext(), ResourceUtil.getStr(R.string.player_operation_failed), Toast.LENGTH_SHORT, 3);
            return;
        }
        LogUtils.dTag(TAG, "showPetSkillFragment()");
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        // The fragment is created once, and its arguments capture mSkillList as it is at that
        // moment. A later list update reaches it only after it has been removed and rebuilt.
        if (petSkillFragment == null) {
            Bundle bundle = new Bundle();
            bundle.putString("device_uid", mDevUID);
            bundle.putSerializable("skill_list", mSkillList);
            petSkillFragment = new PetSkillFragment();
            petSkillFragment.setArguments(bundle);
        }
        // Added to the container unless it is already added.
        if (!petSkillFragment.isAdded()) {
            transaction.add(R.id.bottom_z1_container, petSkillFragment, PetSkillFragment.class.getSimpleName());
        }
        transaction.show(petSkillFragment);
        transaction.commit();
        // Asks for a fresh list while the panel is open; the reply only updates this fragment's
        // cached copy and button.
        getPetSkillList();
    }

    private void hidePetSkillFragment() {
        LogUtils.dTag(TAG, "hidePetSkillFragment()");
        // Removing the fragment and clearing the field makes the next show build a new instance
        // with the current list. commitAllowingStateLoss lets this run from onPause and onDestroy,
        // after state may already be saved.
        if (petSkillFragment != null && petSkillFragment.isAdded()) {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.remove(petSkillFragment);
            transaction.commitAllowingStateLoss();
            petSkillFragment = null;
        }
    }

    private void showPetLedFragment() {
        if (device != null && !device.isConnectSuccess()) {
            CommToastUtil.showToast(Utils.getContext(), ResourceUtil.getStr(R.string.player_operation_failed), Toast.LENGTH_SHORT, 3);
            return;
        }
        LogUtils.dTag(TAG, "showPetLedFragment()");
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        if (petLedFragment == null) {
            Bundle bundle = new Bundle();
            bundle.putString("device_uid", mDevUID);
            // As with the skill panel, the LED list is captured into the arguments only when the
            // fragment is created.
            bundle.putSerializable("pet_led_list", mPetLedList);
            petLedFragment = new PetLedFragment();
            petLedFragment.setArguments(bundle);
        }
        if (!petLedFragment.isAdded()) {
            transaction.add(R.id.bottom_z1_container, petLedFragment, PetLedFragment.class.getSimpleName());
        }
        transaction.show(petLedFragment);
        transaction.commit();
        getPetLedList();
    }

    private void hidePetLedFragment() {
        LogUtils.dTag(TAG, "hidePetLedFragment()");
        if (petLedFragment != null && petLedFragment.isAdded()) {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.remove(petLedFragment);
            transaction.commitAllowingStateLoss();
            petLedFragment = null;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            LogUtils.dTag(TAG, "MonitorFragment is shown");
        } else {
            LogUtils.dTag(TAG, "MonitorFragment is hidden");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (device != null && device.advancedSettings != null) {
            // Sends setPtzLevel with 0 as the first value and the device's stored speedLevel.
            device.advancedSettings.setPtzLevel(0, device.deviceInfo.speedLevel);
        }
        // Only the skill panel is removed on pause; the LED panel stays until back or destroy.
        hidePetSkillFragment();
    }

    @SuppressLint("CheckResult")
    @Override
    public void registerRxBus() {
        // Sticky subscriptions replay the last posted list on subscribe, so a reply that arrived
        // before registration still updates this fragment. Events received while inactive are
        // dropped without being cached.
        addSubscribe(RxBus.getDefault().toObservableSticky(PlayerEventOnGetPetSkillList.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((event) -> {
                    if (!isOnActive) {
                        return;
                    }
                    UBIA_IO_MotorGetSkillTypeListResp skillList = event.getData();
                    this.mSkillList = skillList;
                    // listStatus == 1 marks the skill list as usable. Anything else, or a null
                    // reply, hides the button again.
                    if (skillList != null && skillList.listStatus == 1) {
                        llPetSkillBtn.setVisibility(View.VISIBLE);
                        LogUtils.dTag(TAG, "Received skillList show pet skill btn");
                    } else {
                        llPetSkillBtn.setVisibility(View.GONE);
                    }
                }));
        addSubscribe(RxBus.getDefault().toObservableSticky(PlayerEventOnGetPetLedList.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((event) -> {
                    if (!isOnActive) {
                        return;
                    }
                    UBIA_IO_GetAmbientLedListResp petLedList = event.getData();
                    this.mPetLedList = petLedList;
                    // isFunctionSupport == 1 shows the button; LedStatus == 1 selects the "on"
                    // icon.
                    if (petLedList != null && petLedList.isFunctionSupport == 1) {
                        llPetLedBtn.setVisibility(View.VISIBLE);
                        ivPetLed.setBackgroundResource(petLedList.LedStatus == 1 ? R.drawable.video_light_entrance_selected : R.drawable.player_ic_pet_led_close);
                        LogUtils.dTag(TAG, "Received petLedList show pet led btn");
                    } else {
                        llPetLedBtn.setVisibility(View.GONE);
                    }
                }));
        addSubscribe(RxBus.getDefault().toObservableSticky(PlayerEventOnGetPetLaserList.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((event) -> {
                    if (!isOnActive) {
                        return;
                    }
                    UBIA_IO_LaserLightListResp petLaserList = event.getData();
                    this.mPetLaserList = petLaserList;
                    if (mPetLaserList != null && petLaserList.isFunctionSupport == 1) {
                        llPetLaserBtn.setVisibility(View.VISIBLE);
                        ivPetLaser.setBackgroundResource(petLaserList.LaserLightState == 1 ? R.drawable.player_ic_pet_laser_open : R.drawable.player_ic_pet_laser_close);
                        LogUtils.dTag(TAG, "Received petLaserList show pet laser btn");
                    } else {
                        llPetLaserBtn.setVisibility(View.GONE);
                    }
                }));
        // Not sticky: only open or close changes posted after subscription update the icon and the
        // cached LedStatus, which keeps the cache consistent with what a rebuilt LED panel would
        // receive.
        addSubscribe(RxBus.getDefault().toObservable(PlayerEventPetLedOpenOrClose.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((event) -> {
                    if (!isOnActive) {
                        return;
                    }
                    boolean isLedOpen = event.isOpen();
                    ivPetLed.setBackgroundResource(isLedOpen ? R.drawable.video_light_entrance_selected : R.drawable.player_ic_pet_led_close);
                    if (mPetLedList != null) {
                        mPetLedList.LedStatus = isLedOpen ? 1 : 0;
                    }
                }));
        // Back from the LED panel removes it and asks for the list again, so the button reflects
        // the device's current state.
        addSubscribe(RxBus.getDefault().toObservable(PlayerEventPetLedFragmentBack.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((event) -> {
                    if (!isOnActive) {
                        return;
                    }
                    hidePetLedFragment();
                    getPetLedList();
                }));
        // Not gated on isOnActive, so a response for the current seq cancels the pending timeout
        // even while the fragment is inactive.
        addSubscribe(RxBus.getDefault().toObservable(PlayerEventOnGetPetLaserCtrlResp.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((event) -> {
                    UBIA_IO_LaserLightTypeResp response = event.getResponse();
                    LogUtils.dTag(TAG, "receive ctrl resp response=" + response);
                    // Matching on seq ignores replies to superseded toggles. If the timeout has
                    // already rolled the UI back, a late reply with the same seq still applies the
                    // device's real state, because seq only changes on the next toggle.
                    if (response != null && response.seq == mLaserSeq) {
                        stopLaserTimeout();
                        mPetLaserList.LaserLightState = response.LaserLightState;
                        ivPetLaser.setBackgroundResource(response.LaserLightState == 1 ? R.drawable.player_ic_pet_laser_open : R.drawable.player_ic_pet_laser_close);
                    }
                }));
    }

    private void getPetSkillList() {
        // The request only sends to the device. The list data is picked up only through the
        // matching bus event in registerRxBus.
        if (device == null || device.advancedSettings == null) return;
        IOTypeRespHelper.getPetSkillList(device);
    }

    private void getPetLedList() {
        if (device == null || device.advancedSettings == null) return;
        IOTypeRespHelper.getPetLedList(device);
    }

    private void getPetLaserList() {
        if (device == null || device.advancedSettings == null) return;
        IOTypeRespHelper.getPetLaserList(device);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtils.dTag(TAG, "setUserVisibleHint(),isVisibleToUser=" + isVisibleToUser);
    }


    private void startLaserTimeout() {
        // Removing first ensures at most one timeout is pending, so rapid toggles never stack
        // several rollbacks.
        stopLaserTimeout();
        mHandler.postDelayed(mCtrlTimeoutRunnable, PET_CTRL_TIMEOUT);
    }

    private void stopLaserTimeout() {
        mHandler.removeCallbacks(mCtrlTimeoutRunnable);
    }


    private void handleLaserTimeout() {
        // While inactive, the timeout expires silently and the optimistic state is kept; a later
        // matching response can still correct it.
        if (!isOnActive) {
            return;
        }
        LogUtils.dTag(TAG, "场景：如果10秒超时未收到resp： Toast操作失败，UI回滚，后面15秒收到了正常seq的resp ：进行状态修正");
        CommToastUtil.showToast(Utils.getContext(), ResourceUtil.getStr(R.string.player_operation_timeout), Toast.LENGTH_SHORT, 3);
        // Flipping again restores the value from before the toggle. For example, an optimistic 0
        // goes back to 1 with the open icon.
        int changedStatus = mPetLaserList.LaserLightState == 1 ? 0 : 1;
        mPetLaserList.LaserLightState = changedStatus;
        ivPetLaser.setBackgroundResource(changedStatus == 1 ? R.drawable.player_ic_pet_laser_open : R.drawable.player_ic_pet_laser_close);
    }


}
