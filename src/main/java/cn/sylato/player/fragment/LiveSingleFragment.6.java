package cn.sylato.player.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import cn.sylato.UbiaApplication;
import cn.sylato.bean.DeviceInfo;
import cn.sylato.mv.data.busevent.ConstantsEvent;
import cn.sylato.mv.data.busevent.PlayerEventObservableSubLiveData;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.player.BR;
import cn.sylato.player.R;
import cn.sylato.player.base.BasePlayerFragment;
import cn.sylato.player.databinding.PlayerFragmentLiveSingleBinding;
import cn.sylato.player.manager.PlayerFailedRequestManager;
import cn.sylato.player.util.PlayerUtils;
import cn.sylato.player.viewmodel.LiveSingleFragmentViewModel;
import cn.sylato.util.SharedPreferencesMaganger;
import cn.sylato.util.StringUtils;
import cn.sylato.util.UbiaUtil;
import com.cysatec.Device;
import com.cysatec.database.DeviceDB;
import com.cysatec.deviceHandle.DeviceConnectManager;
import com.cysatec.deviceHandle.DeviceUtil;
import com.cysatec.deviceHandle.LivePlayerManager;
import com.cysatec.interfaceManager.P4P_clientFrameInfoCB_Interface;
import com.cysatec.widget.PlayerView;
import com.blankj.utilcode.util.LogUtils;
import com.sylato.p4p.UBICAPIs;
import com.sylato.vr.GLView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LiveSingleFragment<V extends ViewDataBinding, VM extends LiveSingleFragmentViewModel> extends BasePlayerFragment<PlayerFragmentLiveSingleBinding, LiveSingleFragmentViewModel> implements GLView.GLClickListener , P4P_clientFrameInfoCB_Interface{
    /**
     * The hex hash code tells apart log lines from separate fragment instances.
     */
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    protected boolean isApMode;
    protected boolean isRelay;
    protected WindowManager.LayoutParams lp;

    protected String mDevUID;
    protected Device device;
    protected LivePlayerManager livePlayerManager;

    String birdImg;

    protected DeviceInfo mDevice = null;

    protected Handler uiHandler;


    private boolean onFirstFrameCalled = false; // 新增标志位

    // 添加Handler和Runnable用于定时更新视频调试信息
    private final Handler liveDebugInfoHandler = new Handler(Looper.getMainLooper());
    private final Runnable liveDebugInfoUpdateRunnable;

    @Override
    public void initData() {
        ((LiveSingleFragmentViewModel) viewModel).setActivity(getActivity());

        ((PlayerFragmentLiveSingleBinding) binding).layoutLandLiveSingle.landRightBarView.setViewModel((LiveSingleFragmentViewModel) viewModel, this);
        ((PlayerFragmentLiveSingleBinding) binding).layoutLandLiveSingle.landLeftBarView.setViewModel((LiveSingleFragmentViewModel) viewModel, this);
        ((PlayerFragmentLiveSingleBinding) binding).layoutLandLiveSingle.landLeftBarAndRightBarView.setViewModel((LiveSingleFragmentViewModel) viewModel, this);
        ((PlayerFragmentLiveSingleBinding) binding).ctrlBarTop.setViewModel((LiveSingleFragmentViewModel) viewModel, this);
        ((PlayerFragmentLiveSingleBinding) binding).playLoadingView.setViewModel((LiveSingleFragmentViewModel) viewModel, this);

        // In AP mode only a LAN search is started; device and mDevice stay null, so
        // initPlayerManager() and onConfigurationChanged() return early while device is null.
        if (isApMode) {
            LogUtils.dTag(TAG, "call UBICAPIs.p4p_client_startlansearch()");
            UBICAPIs.p4p_mgmt_setnetmode(1);
            UBICAPIs.p4p_client_startlansearch(255, 100, 1000);
        } else {
            ((LiveSingleFragmentViewModel) viewModel).initData(mDevUID);

            ((LiveSingleFragmentViewModel) viewModel).isRelay = isRelay;

            device = ((LiveSingleFragmentViewModel) viewModel).device;
            LogUtils.dTag(TAG, "livefragment initData(" + device + ")");

            if (device != null) {
                mDevice = device.deviceInfo;
            }

            // The screen needs both the Device and its DeviceInfo; without them the hosting
            // activity is closed.
            if ((device == null || mDevice == null) && getActivity() != null) {
                getActivity().finish();
                return;
            }

            // Shown only for non-imported devices that either have no eSIM EID or have ourSim set
            // to 1.
            if (!device.deviceInfo.isImport && (StringUtils.isEmpty(device.deviceInfo.esim_eid) || device.deviceInfo.ourSim == 1)) {
                ((LiveSingleFragmentViewModel) viewModel).showIccidInvalid();
            }

            // The low-data warning is shown only when flowAlert is 1 and the device status is
            // positive.
            if (device.deviceInfo.flowAlert == 1 && device.deviceInfo.status > 0) {

                showFlowAlertDialog(getString(R.string.player_cellular_data_is_running_low));
            }


            setupMonitor();

            initCtrlBar("initData()");

            // 设置方向和缩放
            ((PlayerFragmentLiveSingleBinding) binding).layoutLandLiveSingle.landDirectionAndScaleView.setData(device);

            //外接遥杆
            ((PlayerFragmentLiveSingleBinding) binding).layoutLandLiveSingle.joystickViewLand.setDevice(device);

        }
    }

    @Override
    public void initParam() {
        super.initParam();
        Bundle arguments = getArguments();
        // Missing keys in the arguments give a null UID or image and a false relay flag;
        // getArguments() itself is assumed non-null.
        mDevUID = arguments.getString("device_uid");
        birdImg = arguments.getString("bird_img");
        isRelay = arguments.getBoolean("isRelayCamera");
        isApMode = UbiaUtil.isAPMode(getContext());
        LogUtils.dTag(TAG, "mDevUID:" + mDevUID);

        lp = getActivity().getWindow().getAttributes();
        // The brightness is written to the hosting activity's window, so it affects the whole
        // activity, not only this fragment.
        lp.screenBrightness = getInitScreenBrightness();
        getActivity().getWindow().setAttributes(lp);
    }

    public void initPlayerManager() {
        LogUtils.dTag(TAG, "initPlayerManager()");
        
        // Returns without creating a player when no device was loaded, for example in AP mode.
        if (device == null) {
            LogUtils.dTag(TAG, "initPlayerManager() return because device is null");
            return;
        }
        
        // 创建 LivePlayerManager 实例
        livePlayerManager = new LivePlayerManager(device);

        // 收集窗口信息
        List<PlayerView> playerViews = new ArrayList<>();
        // Single-view layout: exactly one PlayerView is passed to the player manager.
        playerViews.add(binding.monitor1.getGLViewFloat2Click());

        // 初始化播放器
        livePlayerManager.initLivePlayer(playerViews, device);

        // 监听直播实时调试信息
        livePlayerManager.setLiveDebugInfoListener((width, height) -> onLiveDebugInfoChanged(width, height));

        updateLiveDebugInfoView();

        // 将 LivePlayerManager 实例交给 ViewModel
        ((LiveSingleFragmentViewModel) viewModel).setLivePlayerManager(livePlayerManager);
        
        // 将引用传递给DeviceConnectManager
        DeviceConnectManager.getInstance().setLivePlayerManager(livePlayerManager);
        
        LogUtils.dTag(TAG, "initPlayerManagers() 成功 - UID: " + device.getUid());
    }

    @Override
    public int initVariableId() {
        return BR.viewModel;
    }

    //注册ViewModel与View的契约UI回调事件
    @Override
    public void initViewObservable() {
        LogUtils.dTag(TAG, "initViewObservable() viewModel=" + viewModel);
        LogUtils.dTag(TAG, "initViewObservable() this=" + this);
        LogUtils.dTag(TAG, "initViewObservable() getViewLifecycleOwner=" + getViewLifecycleOwner());
        LogUtils.dTag(TAG, "initViewObservable() getViewLifecycleOwnerLiveData=" + getViewLifecycleOwnerLiveData());
        // The event is posted before the observers below are registered.
        RxBus.getDefault().post(new PlayerEventObservableSubLiveData());

        ((LiveSingleFragmentViewModel) viewModel).uc.showExpireExpireCover.observe(getViewLifecycleOwner(), value -> handleShowExpireExpireCover(value));

        ((LiveSingleFragmentViewModel) viewModel).uc.startRecordLiveData.observe(getViewLifecycleOwner(), value -> handleStartRecord(value));

        //录制停止
        ((LiveSingleFragmentViewModel) viewModel).uc.stopRecordLiveData.observe(getViewLifecycleOwner(), value -> handleStopRecord(value));

        //弹出达到最大录制时长弹框
        ((LiveSingleFragmentViewModel) viewModel).uc.showMaxLimitDialogLiveData.observe(getViewLifecycleOwner(), value -> handleShowMaxLimitDialog(value));

        //弹出低电量弹窗
        ((LiveSingleFragmentViewModel) viewModel).uc.showPetLowPowerDialogLiveData.observe(getViewLifecycleOwner(), value -> handleShowPetLowPowerDialog(value));

        ((LiveSingleFragmentViewModel) viewModel).uc.showWrongViewAccPwdDialogLiveData.observe(getViewLifecycleOwner(), value -> handleShowWrongViewAccPwdDialog(value));

        ((LiveSingleFragmentViewModel) viewModel).uc.showAutoSleepDialog.observe(getViewLifecycleOwner(), value -> handleShowAutoSleepDialog(value));

        ((LiveSingleFragmentViewModel) viewModel).uc.showClaimLifeSuccessDialog.observe(getViewLifecycleOwner(), value -> handleShowClaimLifeSuccessDialog(value));

        //弹框提示
        ((LiveSingleFragmentViewModel) viewModel).uc.showIccidInvalidDialog.observe(getViewLifecycleOwner(), s -> handleShowIccidInvalidDialog(s));
        ((LiveSingleFragmentViewModel) viewModel).uc.showIccidInvalidDialogContactUs.observe(getViewLifecycleOwner(), s -> handleShowIccidInvalidDialogContactUs(s));
        //弹框提示
        ((LiveSingleFragmentViewModel) viewModel).uc.showFlowExpireDialog.observe(getViewLifecycleOwner(), s -> handleShowFlowExpireDialog(s));
        ((LiveSingleFragmentViewModel) viewModel).uc.showFlowAlertDialog.observe(getViewLifecycleOwner(), s -> handleShowFlowAlertDialog(s));

        ((LiveSingleFragmentViewModel) viewModel).uc.showT32AovFlowExpireDialog.observe(getViewLifecycleOwner(), msg -> handleShowT32AovFlowExpireDialog(msg));

        ((LiveSingleFragmentViewModel) viewModel).uc.showPlayLoadingViewLiveData.observe(getViewLifecycleOwner(), value -> handleShowPlayLoadingView(value));
        //隐藏所有的加载动画
        ((LiveSingleFragmentViewModel) viewModel).uc.hideAllLoadingViewLiveData.observe(getViewLifecycleOwner(), value -> handleHideAllLoadingView(value));

        //提示视频录制失败
        ((LiveSingleFragmentViewModel) viewModel).uc.toastVideoRecordFailLiveData.observe(getViewLifecycleOwner(), value -> handleToastVideoRecordFail(value));
        //提示视频录制成功
        ((LiveSingleFragmentViewModel) viewModel).uc.toastVideoRecordSuccessLiveData.observe(getViewLifecycleOwner(), value -> handleToastVideoRecordSuccess(value));
        ((LiveSingleFragmentViewModel) viewModel).uc.LoginCallbackToUiLiveData.observe(getViewLifecycleOwner(), data -> handleLoginCallbackToUi(data));
        ((LiveSingleFragmentViewModel) viewModel).uc.showOfflineReasonLiveData.observe(getViewLifecycleOwner(), reason -> handleShowOfflineReason(reason));

        ((LiveSingleFragmentViewModel) viewModel).uc.requestPermissionAudioLiveData.observe(getViewLifecycleOwner(), value -> handleRequestPermissionAudio(value));

        ((LiveSingleFragmentViewModel) viewModel).uc.requestPermissionWriteStorageLiveData.observe(getViewLifecycleOwner(), value -> handleRequestPermissionWriteStorage(value));

        //仅本地存图
        ((LiveSingleFragmentViewModel) viewModel).uc.savePhotoClickLiveData.observe(getViewLifecycleOwner(), value -> handleSavePhotoClick(value));

        //清晰度点击
        ((LiveSingleFragmentViewModel) viewModel).uc.qualityClickLiveData.observe(getViewLifecycleOwner(), value -> handleQualityClick(value));
        ((LiveSingleFragmentViewModel) viewModel).uc.fullBtnClickLiveData.observe(getViewLifecycleOwner(), value -> handleFullBtnClick(value));

        ((LiveSingleFragmentViewModel) viewModel).uc.showSdMountingDialog.observe(getViewLifecycleOwner(), value -> handleShowSdMountingDialog(value));

        //显示领取产品周期弹窗
        ((LiveSingleFragmentViewModel) viewModel).uc.showClaimLifeTimeDialogData.observe(getViewLifecycleOwner(), value -> handleShowClaimLifeTimeDialog(value));

        ((LiveSingleFragmentViewModel) viewModel).reconnectBtnVisibility.observe(this, integer -> handleReconnectBtnVisibility(integer));

        ((LiveSingleFragmentViewModel) viewModel).showSwitchWifiTipData.observe(this, s -> handleShowSwitchWifiTip(s));
    }

    public void lastsnap() {
        LogUtils.dTag(TAG, "lastsnap()");
        if (device != null) {
            // 只有收到第一帧数据时才截图
            if (!device.isOnFirstFrame()) {
                // Snapshots taken before the first frame would have no decoded picture to capture.
                LogUtils.dTag(TAG, "lastSnap() 设备未连接或未收到第一帧数据，跳过截图");
                return;
            }

            Observable.s(new ObservableOnSubscribe<Object>() {

                @Override
                public void subscribe(ObservableEmitter<Object> emitter) {
                    Bitmap bitmap = getSnapshot1();
                    if (bitmap != null) {
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                        int maxK = 200;
                        if (bos.toByteArray().length > 1024 * 1024) {
                            // Above 1 MB the size limit becomes half the first encode instead of
                            // 200 KB; a 3,145,728-byte first pass gives maxK = 1536, so the loop
                            // stops once the JPEG is at most 1,572,864 bytes.
                            maxK = bos.toByteArray().length / 1024 / 2;
                        }
                        int qality = 100;
                        // Quality drops by 10 after each pass, and the first pass re-encodes at
                        // 100, so the second pass uses 90, the third 80, and so on, until the
                        // output fits under maxK KB.
                        while (bos.toByteArray().length > 1024 * maxK) {
                            bos.reset();
                            bitmap.compress(Bitmap.CompressFormat.JPEG, qality, bos);
                            qality = qality - 10;
                        }
                        // Only the final encoding is stored; earlier passes were discarded by
                        // reset().
                        byte[] ddd = bos.toByteArray();
                        try {
                            bos.flush();
                            bos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        DeviceDB db = new DeviceDB(UbiaApplication.getInstance().getApplicationContext());
                        // The snapshot is stored under mDevUID, replacing nothing else in this
                        // method.
                        db.addSnapshot(mDevUID, ddd);

                        // Completes only when a bitmap was saved; when the bitmap is null neither
                        // onComplete nor onError fires, so LIVEVIEW_REFRESH_EVENT is not posted.
                        emitter.onComplete();
                    } else {
                        LogUtils.dTag(TAG, "获取截图失败，bitmap为null");
                    }
                }
            }).j0(Schedulers.b()).U(AndroidSchedulers.a()).a(new Observer<Object>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(Object o) {

                }

                @Override
                public void onComplete() {
                    RxBus.getDefault().post(ConstantsEvent.LIVEVIEW_REFRESH_EVENT);
                }

                @Override
                public void onError(Throwable e) {
                    LogUtils.e(e.getMessage());
                }

            });
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        LogUtils.dTag(TAG, "onAttach()");
    }

    public void onBackPressed() {
        if (viewModel != null) {
            ((LiveSingleFragmentViewModel) viewModel).isBackPressed = true;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Full-screen layout changes are skipped while no device is loaded.
        if (device == null) {
            return;
        }
        fullScreenUI("onConfigurationChanged");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.dTag(TAG, "onCreate()");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LogUtils.dTag(TAG, "onCreateView()");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        LogUtils.dTag(TAG, "onDestroy()");

        // 清理定时任务
        if (livePlayerManager != null) {
            // The listener is detached and pending debug updates are removed before
            // super.onDestroy(), so no debug refresh runs after destruction starts.
            livePlayerManager.setLiveDebugInfoListener(null);
        }
        liveDebugInfoHandler.removeCallbacks(liveDebugInfoUpdateRunnable);

        super.onDestroy();

        deInitCallback();

        stopGetCalibrationStatusTimer();

        if (uiHandler != null) {
            // A null token removes every pending callback and message on uiHandler.
            uiHandler.removeCallbacksAndMessages(null);
        }

        // 关闭页面时，主动关闭弹窗
        showHidePetGuardCommLoadingDialog(false);
        showHide8MPPicLoadingDialog(false);
        showPetGuardOfflineReasonDialog(false);
    }

    public void onFirstFrame() {
        LogUtils.dTag(TAG, "onFirstFrame()");

        // 设置首帧调用标志
        onFirstFrameCalled = true;

        // 记录首帧时间戳
        ((LiveSingleFragmentViewModel) viewModel).mFirstFrameTimestamp = (int) (System.currentTimeMillis() / 1000);
        // lastsnap() checks this flag, so snapshots are skipped until the first frame has arrived.
        device.setIsOnFirstFrame(true);

        // 取消离线检测定时器
        ((LiveSingleFragmentViewModel) viewModel).cancelOfflineTimer("LiveSingleFragment#onFirstFrame()");

        // 显示设备状态栏
        if (binding.deviceStatusBarView.getVisibility() == View.GONE) {
            LogUtils.dTag(TAG, "onFirstFrame() deviceStatusBarView.setVisibility(VISIBLE)");
            // The status bar is made visible only if it was GONE; an INVISIBLE bar is left as is.
            binding.deviceStatusBarView.setVisibility(View.VISIBLE);
        }

        boolean isCalibration = SharedPreferencesMaganger.getCalibration(getContext(), mDevUID);
        LogUtils.d(TAG, "isCalibration=" + isCalibration);
        // The calibration tip is offered only to the owner, only before calibration was recorded,
        // and only for devices that support it.
        if (device.deviceInfo.owner == 1 && !isCalibration) {
            if (DeviceUtil.isSupportCalibration(device.deviceInfo)) {
                showCalibrationTipDialog();
                // When the calibration tip is shown this returns early, so the guide dialog, the
                // one-time preset deletion, the failed-request retry and the TF card status check
                // are all skipped for this first frame.
                return;
            }
        }
        showGuideDialog();

        if (SharedPreferencesMaganger.getNewDeviceDeleteAllPresetToServer(getContext(), mDevUID)) {
            // The flag is cleared before the deletion call, so the server-side preset deletion is
            // requested at most once per flag setting, even if the call itself fails.
            SharedPreferencesMaganger.setNewDeviceDeleteAllPresetToServer(getContext(), mDevUID, false);
            PlayerUtils.deleteAllPresetToServer(mDevUID);
        }
        // Failed requests are retried only outside AP mode.
        if (!isApMode) {
            // 检查并重试失败的请求
            PlayerFailedRequestManager.getInstance(UbiaApplication.context).checkAndRetryRequest();
        }
        tfCardStatus();
    }

}
