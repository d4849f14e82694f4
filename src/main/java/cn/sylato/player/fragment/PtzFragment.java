/*
 * Builds the pan-tilt-zoom control panel for one device's live view and turns its buttons into
 * device commands and overlay screens. onCreateView inflates the layout once and then runs
 * initDevice, initView, initListener and initPresetFragment in that order, because each step reads
 * the device looked up by the one before. The host must call the monitor and LivePlayerManager
 * setters before showPresetWatchDialog can run. Guard-point, tracking and pet-light state arrive
 * as RxBus events and are mirrored into the checkboxes, the light icon and the cached mPetLedList.
 * The pet-light and preset screens are added to the activity's bottom_z1_container.
 */
package cn.sylato.player.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.sylato.base.BaseSingleFragment;
import cn.sylato.bean.DeviceInfo;
import cn.sylato.mv.data.busevent.PlayerEventOnGetPetLedList;
import cn.sylato.mv.data.busevent.PlayerEventPetLedFragmentBack;
import cn.sylato.mv.data.busevent.PlayerEventPetLedOpenOrClose;
import cn.sylato.mv.data.busevent.PlayerEventShowAFCalibration;
import cn.sylato.mv.data.busevent.PlayerEventWatchStatus;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.mvvm.utils.Utils;
import cn.sylato.player.R;
import cn.sylato.player.view.MinMaxHeightView;
import cn.sylato.player.view.PtzFragmentLeftBarView;
import cn.sylato.player.view.PtzHorizontalScaleView;
import cn.sylato.player.view.PtzRightScaleView;
import cn.sylato.util.BitmapUtil;
import cn.sylato.util.ResourceUtil;
import cn.sylato.widget.CommToastUtil;
import cn.sylato.widget.DirectionView;
import cn.sylato.widget.QCheckBox;

import com.cysatec.Device;
import com.cysatec.deviceHandle.DeviceUtil;
import com.cysatec.deviceHandle.LivePlayerManager;
import com.cysatec.manager.DeviceManagerment;
import com.cysatec.widget.DialogUtil;
import com.cysatec.widget.PlayerView;
import com.blankj.utilcode.util.ClickUtils;
import com.blankj.utilcode.util.LogUtils;
import com.sylato.util.IOTypeRespHelper;
import com.sylato.util.bean.UBIA_IO_GetAmbientLedListResp;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class PtzFragment extends BaseSingleFragment {
    public LinearLayout llFrequencyView;
    public LinearLayout llGuardPoint;
    public QCheckBox cbGuardPoint;
    public LinearLayout llAiTrack;
    public QCheckBox cbAiTrack;
    public LinearLayout llAfCalibration;
    public LinearLayout llPetLedBtn;
    public MinMaxHeightView minMaxHeightView;
    public DirectionView directionView;
    private LinearLayout llPtzHasPtz;
    public PtzFragmentLeftBarView ptzFragmentLeftBarView;
    public View focusInBtn;
    public View focusOutBtn;
    private LinearLayout llPtzNoPtz;
    public PtzHorizontalScaleView ptzHorizontalScaleViewNoPtz;
    public LinearLayout llAfCalibrationNoPtz;
    public View focusInBtnNoPtz;
    public View focusOutBtnNoPtz;
    public View ivPetLed;
    private String mDevUID;
    private Device device;
    private DeviceInfo deviceInfo;
    private PresetFragment presetFragment;
    private PetLedFragment petLedFragment;
    private View rootView;
    private Dialog showPresetWatchDialog;
    private LivePlayerManager livePlayerManager;
    private PlayerView monitor1;
    private PlayerView monitor2;
    private PlayerView monitor3;
    private int ptzViewId;
    public int calibrationStep;
    /**
     * Adds the instance hash to the class name so log lines from different PtzFragment instances
     * can be told apart.
     */
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    public PtzRightScaleView ptzRightScaleView;

    /**
     * Last ambient-light list received from the device. It is handed to a new PetLedFragment as an
     * argument, and the open and close events keep its LedStatus current.
     */
    private UBIA_IO_GetAmbientLedListResp mPetLedList;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated only once per instance. When the fragment is shown again, the
        // cached rootView is first detached from its old parent, because a View with a parent
        // cannot be returned and attached a second time.
        super.onCreate(savedInstanceState);
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.player_fragment_ptz, null);
            LogUtils.dTag("dbg..", "ptzFragment ..onCreateView.");
            initDevice();
            initView();
            initListener();
            initPresetFragment();
        }
        return rootView;
    }

    /**
     * Creates the PresetFragment ahead of use so that its device UID is set both in its arguments
     * and directly. Each time the view is built, it also asks the device for its preset list.
     */
    private void initPresetFragment() {
        if (presetFragment == null) {
            Bundle bundle = new Bundle();
            bundle.putString("device_uid", mDevUID);
            presetFragment = new PresetFragment();
            presetFragment.setArguments(bundle);
            presetFragment.setDeviceUid(mDevUID);
        }
        IOTypeRespHelper.getPresetList(device);
    }

    /**
     * Removes the light screen and drops the reference, so the next showPetLedFragment builds a
     * fresh instance whose arguments hold the current mPetLedList.
     */
    private void hidePetLedFragment() {
        LogUtils.dTag(TAG, "hidePetLedFragment()");
        if (petLedFragment != null && petLedFragment.isAdded()) {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.remove(petLedFragment);
            ft.commitAllowingStateLoss();
            petLedFragment = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the light screen as well, so it does not stay in the activity after this panel
        // is destroyed.
        hidePetLedFragment();
    }

    /**
     * The arguments must carry "device_uid"; every later init step dereferences the device found
     * here.
     */
    private void initDevice() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mDevUID = bundle.getString("device_uid");
            device = DeviceManagerment.getDevice(mDevUID);
            deviceInfo = device.deviceInfo;
        }
    }

    @SuppressLint({"ClickableViewAccessibility"})
    private void initView() {
        llPtzHasPtz = rootView.findViewById(R.id.ll_ptz_has_ptz);
        ptzFragmentLeftBarView = rootView.findViewById(R.id.ptzFragmentLeftBarView);
        llFrequencyView = rootView.findViewById(R.id.ll_frequency_view);
        llGuardPoint = rootView.findViewById(R.id.ll_guard_point);
        cbGuardPoint = rootView.findViewById(R.id.cb_guard_point);
        llAiTrack = rootView.findViewById(R.id.ll_ai_track);
        cbAiTrack = rootView.findViewById(R.id.cb_ai_track);
        llAfCalibration = rootView.findViewById(R.id.ll_af_calibration);
        llPetLedBtn = rootView.findViewById(R.id.llPetLedBtn);
        ivPetLed = rootView.findViewById(R.id.ivPetLed);
        minMaxHeightView = rootView.findViewById(R.id.minMaxHeightView);
        directionView = rootView.findViewById(R.id.directionView);
        ptzRightScaleView = rootView.findViewById(R.id.ptz_right_scale_view);
        focusInBtn = rootView.findViewById(R.id.ll_focus_in);
        focusOutBtn = rootView.findViewById(R.id.ll_focus_out);
        llPtzNoPtz = rootView.findViewById(R.id.ll_ptz_no_ptz);
        ptzHorizontalScaleViewNoPtz = rootView.findViewById(R.id.ptz_horizontal_scale_view_no_ptz);
        llAfCalibrationNoPtz = rootView.findViewById(R.id.ll_af_calibration_no_ptz);
        focusInBtnNoPtz = rootView.findViewById(R.id.ll_focus_in_no_ptz);
        focusOutBtnNoPtz = rootView.findViewById(R.id.ll_focus_out_no_ptz);

        // ptzViewId may already have been stored by update3CameraPtzViewId before the views
        // existed, so it is applied here.
        directionView.setData(device);
        directionView.update3CameraPtzViewId(ptzViewId);
        ptzRightScaleView.setData(device);
        ptzFragmentLeftBarView.setData(device);
        ptzHorizontalScaleViewNoPtz.setData(device);
    }

    /**
     * Attaches listeners for both the PTZ and the no-PTZ layouts, then shows only one of them
     * based on isSupportPtz. The frequency row opens the preset list when presets are supported,
     * or otherwise the watch dialog when watch is supported. If the device supports neither, the
     * row gets no click handler.
     */
    private void initListener() {
        //频率--轮转点
        if (DeviceUtil.isSupportPreset(device.deviceInfo)) {
            llFrequencyView.setOnClickListener(v -> {
                showPresetFragment();
            });
        } else if(DeviceUtil.isSupportWatch(device.deviceInfo)) {
            llFrequencyView.setOnClickListener(v -> showPresetWatchDialog(cbGuardPoint.isChecked()));
        }

        //守护点
        llGuardPoint.setOnClickListener(myOnDebouncingClickListener);
        cbGuardPoint.setOnClickListener(myOnDebouncingClickListener);

        //追踪
        llAiTrack.setOnClickListener(myOnDebouncingClickListener);
        cbAiTrack.setOnClickListener(myOnDebouncingClickListener);

        //对焦校准
        llAfCalibration.setOnClickListener(myOnDebouncingClickListener);

        //宠物灯
        llPetLedBtn.setOnClickListener(v -> {
            showPetLedFragment();
        });

        //聚焦
        focusInBtn.setVisibility(device.deviceInfo.focus == 1 ? View.VISIBLE : View.GONE);
        focusOutBtn.setVisibility(device.deviceInfo.focus == 1 ? View.VISIBLE : View.GONE);
        focusInBtn.setOnClickListener(v ->
                device.advancedSettings.setFocus(1, 5));
        focusOutBtn.setOnClickListener(v ->
                device.advancedSettings.setFocus(0, 5));

        //拦截根布局的点击事件
        rootView.setOnClickListener(v -> {
        });


        if(DeviceUtil.isSupportPtz(device.deviceInfo)) {
            llPtzHasPtz.setVisibility(View.VISIBLE);
            llPtzNoPtz.setVisibility(View.GONE);
        } else {
            llPtzHasPtz.setVisibility(View.GONE);
            llPtzNoPtz.setVisibility(View.VISIBLE);
        }
        // Only devices with focus == 1 get a listener on the no-PTZ calibration row; in every
        // other case the row is hidden and has no listener.
        if (device.deviceInfo.focus == 1) {
            llAfCalibrationNoPtz.setVisibility(View.VISIBLE);
            llAfCalibrationNoPtz.setOnClickListener(myOnDebouncingClickListener);
        }else    {
            llAfCalibrationNoPtz.setVisibility(View.GONE);
        }
        focusInBtnNoPtz.setVisibility(device.deviceInfo.focus == 1 ? View.VISIBLE : View.GONE);
        focusOutBtnNoPtz.setVisibility(device.deviceInfo.focus == 1 ? View.VISIBLE : View.GONE);
        focusInBtnNoPtz.setOnClickListener(v -> device.advancedSettings.setFocus(1, 5));
        focusOutBtnNoPtz.setOnClickListener(v -> device.advancedSettings.setFocus(0, 5));

    }

    /**
     * Adds PresetFragment to the back stack so that the back button closes it. If it is already
     * added, the transaction has no operations and the commit does nothing.
     */
    private void showPresetFragment() {
        LogUtils.dTag(TAG, "showPresetFragment()");
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (presetFragment == null) {
            Bundle bundle = new Bundle();
            bundle.putString("device_uid", mDevUID);
            presetFragment = new PresetFragment();
            presetFragment.setArguments(bundle);
        }
        if (!presetFragment.isAdded()) {
            ft.add(R.id.bottom_z1_container, presetFragment, PresetFragment.class.getSimpleName());
            ft.addToBackStack(PresetFragment.class.getSimpleName());
        }
        ft.commitAllowingStateLoss();
    }

    /**
     * When the device exists but is not connected, only a toast is shown. A null device still goes
     * on to open the screen.
     */
    private void showPetLedFragment() {
        if (device != null && !device.isConnectSuccess()) {
            CommToastUtil.showToast(Utils.getContext(), ResourceUtil.getStr(R.string.player_operation_failed), Toast.LENGTH_SHORT, 3);
        } else {
            LogUtils.dTag(TAG, "showPetLedFragment()");
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            if (petLedFragment == null) {
                Bundle bundle = new Bundle();
                bundle.putString("device_uid", mDevUID);
                // The list is copied into the arguments only when the fragment is created. A
                // fragment that is already added keeps the list it was given.
                bundle.putSerializable("pet_led_list", mPetLedList);
                petLedFragment = new PetLedFragment();
                petLedFragment.setArguments(bundle);
            }
            if (!petLedFragment.isAdded()) {
                ft.add(R.id.bottom_z1_container, petLedFragment, PetLedFragment.class.getSimpleName());
            }
            ft.show(petLedFragment);
            ft.commitAllowingStateLoss();

            // Asks for a fresh list after showing the screen; the reply arrives as a
            // PlayerEventOnGetPetLedList event.
            getPetLedList();
        }
    }

    /**
     * Shows a dialog to set the guard (watch) point. The preview image is taken from the live
     * monitors, so setMonitor1 to setMonitor3 and setLivePlayerManager must have been called
     * first. A second call while the dialog is open does nothing.
     */
    public void showPresetWatchDialog(boolean watch) {
        if (showPresetWatchDialog != null && showPresetWatchDialog.isShowing()) {
            return;
        }
        if (device == null || device.deviceInfo == null) {
            return;
        }
        Bitmap bitmap = null;
        // Two-camera devices get a side-by-side image only when both snapshots succeed; if either
        // is null, the dialog gets a null bitmap. Three-sensor devices pass all three snapshots to
        // joinThreeBitmaps as they are.
        if (DeviceUtil.is2Camera(device.deviceInfo)) {
            Bitmap bitmap1 = livePlayerManager.snapshotAtIndex(monitor1.getViewId());
            Bitmap bitmap2 = livePlayerManager.snapshotAtIndex(monitor2.getViewId());
            if (bitmap1 != null && bitmap2 != null) {
                //拼接两张图
                bitmap = BitmapUtil.joinBitmaps(bitmap1, bitmap2);
            }
        } else if (DeviceUtil.is3CameraSensor(device.deviceInfo)) {
            bitmap = BitmapUtil.joinThreeBitmaps(livePlayerManager.snapshotAtIndex(monitor1.getViewId()), livePlayerManager.snapshotAtIndex(monitor2.getViewId()), livePlayerManager.snapshotAtIndex(monitor3.getViewId()));
        } else {
            bitmap = livePlayerManager.snapshotAtIndex(monitor1.getViewId());
        }

        showPresetWatchDialog = DialogUtil.getInstance().showPresetWatchDialog(getActivity(), watch, bitmap, new DialogUtil.PresetWatchCallback() {
            @Override
            public void setting(ImageView imageView, boolean watch) {
                try {
                    // First marks the current position as the watch preset, then enables it with
                    // (1, 30, 0) or clears it with (0, 0, 0). It then reads the setting back so
                    // that the PlayerEventWatchStatus subscriber can update the checkbox.
                    device.advancedSettings.setPtzPresetCurrWatch();
                    if (watch) {
                        device.advancedSettings.setPtzPresetWatch(1, 30, 0);
                    } else {
                        device.advancedSettings.setPtzPresetWatch(0, 0, 0);
                    }
                    device.advancedSettings.getPtzPresetWatch();
                    showPresetWatchDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Can be called before the view exists; the stored value is applied in initView once
     * directionView has been bound.
     */
    public void update3CameraPtzViewId(int ptzViewId) {
        this.ptzViewId = ptzViewId;
        if (directionView != null) {
            directionView.update3CameraPtzViewId(ptzViewId);
        }
    }

    public void setLivePlayerManager(LivePlayerManager livePlayerManager) {
        this.livePlayerManager = livePlayerManager;
    }

    public void setMonitor1(PlayerView monitor1) {
        this.monitor1 = monitor1;
    }

    public void setMonitor2(PlayerView monitor2) {
        this.monitor2 = monitor2;
    }

    public void setMonitor3(PlayerView monitor3) {
        this.monitor3 = monitor3;
    }

    /**
     * Routes debounced clicks by view id. The row and checkbox for each feature lead to the same
     * action, and the calibration rows of both layouts post the same event.
     */
    public class MyOnDebouncingClickListener extends ClickUtils.OnDebouncingClickListener {
        @Override
        public void onDebouncingClick(View view) {
            final int viewId = view.getId();
            if (viewId == R.id.ll_guard_point || viewId == R.id.cb_guard_point) {
                //守护点
                showPresetWatchDialog(cbGuardPoint.isChecked());
            }

            if (viewId == R.id.ll_ai_track || viewId == R.id.cb_ai_track) {
                //追踪
                onClickAiTrack();
            }

            //对焦校准
            if (viewId == R.id.ll_af_calibration || viewId == R.id.ll_af_calibration_no_ptz) {
                onClickAfCalibration();
            }

        }
    }

    /**
     * A field initializer runs during construction, so this listener already exists when
     * initListener runs in onCreateView, even though it is declared after the listener code.
     */
    private MyOnDebouncingClickListener myOnDebouncingClickListener = new MyOnDebouncingClickListener();

    /**
     * Only posts an event; showing the calibration UI is left to whichever RxBus subscriber
     * handles it.
     */
    private void onClickAfCalibration() {
        RxBus.getDefault().post(new PlayerEventShowAFCalibration());
    }

    /**
     * Does nothing while the device is disconnected. The checked state before the click decides
     * the action: a checked box turns tracking off. An unchecked box turns it on directly for
     * long-power devices, and otherwise only after the user confirms in a dialog.
     */
    private void onClickAiTrack() {
        if (!device.isConnectSuccess()) {
            return;
        }

        if (cbAiTrack.isChecked()) {
            LogUtils.dTag(TAG, "onClickAiTrack() 关  device.advancedSettings.humanDet=" + device.advancedSettings.humanDet + " device.advancedSettings.humanTrace=" + device.advancedSettings.humanTrace);
            // Keeps the current humanDet value and clears only the tracking flag, the second
            // argument.
            device.advancedSettings.setHumanDet(device.advancedSettings.humanDet, 0);
            cbAiTrack.setChecked(false);
        } else {
            if (device.deviceInfo.isLongPowerDevice) {
                cbAiTrack.setChecked(true);
                // Turns on both detection and tracking (1, 1), then reads the settings back from
                // the device.
                device.advancedSettings.setHumanDet(1, 1);
                device.advancedSettings.getAdvancedSettings();

            } else {
                DialogUtil.getInstance().showCommTipDialog(
                        getContext(),
                        R.drawable.comm_ic_warning,
                        getString(R.string.player_ptz_ai_track_dialog_title),
                        getString(R.string.comm_setting_human_tracking_tip),
                        getString(R.string.comm_cancel),
                        getString(R.string.comm_continue),
                        null,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                LogUtils.dTag(TAG, "onClickAiTrack() 开  device.advancedSettings.humanDet=" + device.advancedSettings.humanDet + " device.advancedSettings.humanTrace=" + device.advancedSettings.humanTrace);
                                cbAiTrack.setChecked(true);
                                device.advancedSettings.setHumanDet(1, 1);
                                device.advancedSettings.getAdvancedSettings();
                            }
                        });
            }
        }
        // Runs on every path that gets past the connection check, including while the confirm
        // dialog is still open, so the stored settings are refreshed before the user answers.
        device.advancedSettings.getAdvancedSettings();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (directionView != null) {
            // Stops any pan or tilt still in progress so the camera does not keep moving while the
            // panel is not visible.
            directionView.stopPtz();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.dTag(TAG, "onResume()  device.advancedSettings.humanDet=" + device.advancedSettings.humanDet + " device.advancedSettings.humanTrace=" + device.advancedSettings.humanTrace);
        //AI追踪
        cbAiTrack.setChecked(device.advancedSettings.humanTrace == 1);
        getPetLedList();
    }


    /**
     * Sends the request only for devices with isSupportLed == 1. For other devices no event comes
     * back, and the light button keeps its current visibility.
     */
    private void getPetLedList() {
        if (device != null && device.advancedSettings != null) {
            if (device.deviceInfo.isSupportLed == 1) {
                IOTypeRespHelper.getPetLedList(device);
            }
        }
    }

    @Override
    public void registerRxBus() {
        //监控状态
        addSubscribe(RxBus.getDefault().toObservableSticky(PlayerEventWatchStatus.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(watchStatus -> {
                    cbGuardPoint.setChecked(watchStatus.isOpen());
                }));

        // Also sticky. Each list received replaces mPetLedList, and the light button is shown only
        // when isFunctionSupport is 1. A null list or any other value hides it, because 8 is the
        // value of View.GONE.
        addSubscribe(RxBus.getDefault().toObservableSticky(PlayerEventOnGetPetLedList.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(petLedListResult -> {
                    if (!isOnActive) return;
                    UBIA_IO_GetAmbientLedListResp data = petLedListResult.getData();
                    mPetLedList = data;
                    int show = 8;
                    if (data != null && data.isFunctionSupport == 1) {
                        show = llPetLedBtn.VISIBLE;
                        // The icon shows lit only when LedStatus is 1.
                        ivPetLed.setBackgroundResource(data.LedStatus == 1 ? R.drawable.video_light_entrance_selected : R.drawable.player_ic_pet_led_close);
                        LogUtils.dTag(TAG, "Received petLedList show pet led btn");
                    }

                    llPetLedBtn.setVisibility(show);
                }));

        //宠物灯开启或关闭
        addSubscribe(RxBus.getDefault().toObservable(PlayerEventPetLedOpenOrClose.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(dataOpen -> {
                    if (!isOnActive) return;
                    boolean isOpen = dataOpen.isOpen();
                    int openState = isOpen ? 1 : 0;
                    ivPetLed.setBackgroundResource(openState == 1 ? R.drawable.video_light_entrance_selected : R.drawable.player_ic_pet_led_close);
                    if (mPetLedList != null) {
                        mPetLedList.LedStatus = openState;
                    }
                }));

        //关闭宠物灯界面
        addSubscribe(RxBus.getDefault().toObservable(PlayerEventPetLedFragmentBack.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(dataBack -> {
                    if (!isOnActive) return;
                    hidePetLedFragment();
                    getPetLedList();
                }));
    }

    /**
     * Each message's arg1 is the zoom level sent to the device. Returning false lets the Handler's
     * own handleMessage run after this callback.
     */
    public Handler zoomHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            int zoom = msg.arg1;
            device.advancedSettings.setLensZoom(zoom);
            return false;
        }
    });
}
