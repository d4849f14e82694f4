/*
 * Shows a device's live video in up to three GL player views and drives its PTZ calibration flow.
 * The arguments give the uid and the mode; in mode 1, initData starts link calibration on
 * two-camera devices and single-camera calibration otherwise. Each start sends a step code,
 * updates the overlay, arms a 60 s failure timeout and polls the status every second. Replies
 * arrive as IoCtrlEvent 8487 and pass through uiHandler and onGetCalibrationStatus into
 * showCalibration, which ends in a completion dialog or in showCalibrationFail. Frame callbacks
 * hide the loading view once video flows, and frequencyViewMode, the calibration flags and
 * timerDisposable are shared by all these paths.
 */
package cn.sylato.player.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import cn.sylato.bean.DeviceInfo;
import cn.sylato.mv.data.busevent.IoCtrlEvent;
import cn.sylato.mv.data.busevent.PlayerEventFinishLiveActivity;
import cn.sylato.mv.data.busevent.PlayerEventObservableSubLiveData;
import cn.sylato.mv.data.busevent.PlayerEventOnLanSearchCB;
import cn.sylato.mv.data.busevent.PlayerEventShowAFCalibration;
import cn.sylato.mv.data.busevent.PlayerEventShowFrequencyViewFragment;
import cn.sylato.mv.data.busevent.PlayerEventShowLinkCalibrationStart;
import cn.sylato.mv.data.busevent.PlayerEventShowSingleCameraCalibrationStart;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.player.BR;
import cn.sylato.player.R;
import cn.sylato.player.activity.FrequencyViewActivity;
import cn.sylato.player.base.BasePlayerFragment;
import cn.sylato.player.bean.OfflineReason;
import cn.sylato.player.databinding.PlayerFragmentLiveCalibrationBinding;
import cn.sylato.player.util.AnimManager;
import cn.sylato.player.util.AutoSleepTimerManager;
import cn.sylato.player.viewmodel.LiveCalibrationFragmentViewModel;
import cn.sylato.util.LogDecoderUtils;
import cn.sylato.util.ResourceUtil;
import cn.sylato.util.ScreenUtil;
import cn.sylato.util.UbiaUtil;
import cn.sylato.widget.CommToastUtil;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cysatec.Device;
import com.cysatec.deviceHandle.DeviceConnectManager;
import com.cysatec.deviceHandle.DeviceUtil;
import com.cysatec.deviceHandle.LivePlayerManager;
import com.cysatec.interfaceManager.P4P_clientFrameInfoCB_Interface;
import com.cysatec.interfaceManager.P4P_clientFrameInfoCB_Interface_Manager;
import com.cysatec.manager.DeviceManagerment;
import com.cysatec.widget.DialogUtil;
import com.cysatec.widget.PlayerView;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.sylato.IOTC.Packet;
import com.sylato.p4p.UBICAPIs;
import com.sylato.vr.GLView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Binds to PlayerFragmentLiveCalibrationBinding and LiveCalibrationFragmentViewModel, takes GL
 * click events, and registers itself for per-frame info callbacks while resumed.
 */
public class LiveCalibrationFragment<V extends ViewDataBinding, VM extends LiveCalibrationFragmentViewModel>
        extends BasePlayerFragment<PlayerFragmentLiveCalibrationBinding, LiveCalibrationFragmentViewModel>
        implements GLView.GLClickListener, P4P_clientFrameInfoCB_Interface {

    /**
     * The hex identity hash is added to the class name, so log lines from two instances that exist
     * at the same time can be told apart.
     */
    private final String TAG = this.getClass().getSimpleName() + "@" + Integer.toHexString(this.hashCode());

    Dialog mAutoSleepDialog;

    /**
     * Read from the "device_uid" argument in initParam; onLanSearchCb replaces it with the uid
     * that the LAN search found.
     */
    protected String mDevUid;
    /**
     * Mirrors device.deviceInfo. setupMonitor only binds the views when both this and device are
     * non-null.
     */
    protected DeviceInfo mDevice = null;
    protected Device device;
    protected int isLiveControl;
    /**
     * Holds the subscription of the one-second status poll; closeTimer disposes it before a new
     * poll starts and when the fragment is destroyed.
     */
    Disposable timerDisposable;
    Dialog calibrationDialog;

    /**
     * Created in initPlayerManager, then given to the view model and to DeviceConnectManager; the
     * help link in the tip text uses it to stop the video before leaving.
     */
    private LivePlayerManager livePlayerManager;

    // 0：常看模式，1：校准模式
    private int frequencyViewMode = 0;
    /**
     * Supplied through setFrequencyViewFragment. Its calibrationStep is kept in step with the
     * polled state and reset to 0 when calibration ends or fails; every use checks it for null.
     */
    private FrequencyViewFragment frequencyViewFragment;


    /**
     * Handler(Callback) binds to the Looper of the thread that builds the fragment. Returning true
     * from handleCommonMessage marks a message as consumed.
     */
    protected Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return handleCommonMessage(msg);
        }
    });

    @Override
    public int initContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return R.layout.player_fragment_live_calibration;
    }

    @Override
    public int initVariableId() {
        // The id of the layout's data-binding variable that receives the view model.
        return BR.viewModel;
    }

    @Override
    public void initParam() {
        super.initParam();
        Bundle arguments = getArguments();
        mDevUid = arguments.getString("device_uid");
        frequencyViewMode = arguments.getInt("frequency_view_mode");
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        LogUtils.dTag(TAG, "onAttach()");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LogUtils.dTag(TAG, "onCreateView()");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.dTag(TAG, "onCreate()");
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LogUtils.dTag(TAG, "onViewCreated()");
        // initPlayerManager reads device.deviceInfo, so device must already be set by this point.
        // The manager has to exist before it is handed to the view model and to
        // DeviceConnectManager, or both would get null.
        initPlayerManager();
        viewModel.setLivePlayerManager(livePlayerManager);
        DeviceConnectManager.getInstance().setLivePlayerManager(livePlayerManager);
    }

    @Override
    public void initData() {

        // The view model resolves the uid to a Device. mDevice is only filled when one is found,
        // and setupMonitor then skips binding while either is null.
        viewModel.initData(mDevUid);
        device = viewModel.device;
        if (device != null) {
            mDevice = device.deviceInfo;
        }
        binding.playerLayoutDirectionView.directionView.setData(device);
        setupMonitor(); // 重新加载
        // The PTZ direction panel starts hidden; showCalibration shows it again at state 2 or 5 on
        // two-camera devices.
        binding.playerLayoutDirectionView.llDirectionView.setVisibility(View.INVISIBLE);

        // Mode 1 means calibration. Two-camera devices run link calibration, and every other
        // device runs single-camera calibration. Both send step 1 and start polling.
        if (frequencyViewMode == 1) {
            if (DeviceUtil.is2Camera(device.deviceInfo)) {
                startLinkCalibration();
            } else {
                startSingleCameraCalibration();
            }
        }
        setupCalibrationTipTop();

    }


    /**
     * Collects the player views in the order monitor1, monitor2, monitor3. A single-camera device
     * gives one view, a two-camera device gives two and a three-sensor device gives three, and the
     * manager pairs them with the device's streams.
     */
    public void initPlayerManager() {
        /************ 初始化播放器 ************/
        livePlayerManager = new LivePlayerManager(device);
        List<PlayerView> list = new ArrayList<>();
        list.add(binding.monitor1.getGLViewFloat2Click());
        if (DeviceUtil.is2Camera(device.deviceInfo)) {
            list.add(binding.monitor2.getGLViewFloat2Click());
        } else if (DeviceUtil.is3CameraSensor(device.deviceInfo)) {
            list.add(binding.monitor2.getGLViewFloat2Click());
            list.add(binding.monitor3.getGLViewFloat2Click());
        }
        livePlayerManager.initLivePlayer(list, device);
    }

    @Override
    public void initViewObservable() {

        LogUtils.dTag(TAG, "initViewObservable() viewModel=" + viewModel);
        LogUtils.dTag(TAG, "initViewObservable() this=" + this);
        LogUtils.dTag(TAG, "initViewObservable() getViewLifecycleOwner=" + getViewLifecycleOwner());
        LogUtils.dTag(TAG, "initViewObservable() getViewLifecycleOwnerLiveData=" + getViewLifecycleOwnerLiveData());

        // Posted before the observers below are registered.
        RxBus.getDefault().post(new PlayerEventObservableSubLiveData());

        // Observers bound to getViewLifecycleOwner stop receiving values once the view is
        // destroyed, even if the fragment lives on.
        viewModel.uc.showAutoSleepDialog.observe(getViewLifecycleOwner(), o -> {
            showAutoSleepDialog();
        });

        viewModel.uc.showPlayLoadingViewLiveData.observe(getViewLifecycleOwner(), o -> {
            showPlayLoadingView();
        });

        viewModel.uc.hideAllLoadingViewLiveData.observe(getViewLifecycleOwner(), o -> {
            hideAllLoadingView();
        });

        viewModel.uc.LoginCallbackToUiLiveData.observe(getViewLifecycleOwner(), deviceLoginData -> {
            DeviceLoginCallbackToUiInterface(deviceLoginData.getDid(), deviceLoginData.getFunction());
        });

        viewModel.uc.showOfflineReasonLiveData.observe(getViewLifecycleOwner(), offlineReason -> {
            showOfflineReason0(offlineReason);
        });

        // Observed with the fragment itself as owner, unlike the observers above. While the
        // reconnect button is shown, the auto-sleep countdown is paused.
        viewModel.reconnectBtnVisibility.observe(this, integer -> {
            if (integer == View.VISIBLE) {
                AutoSleepTimerManager.getInstance().pauseTimer("reconnectBtnVisibility");
            }
        });

    }

    /**
     * Binds the device to all three views and their texture views, whatever the camera count.
     * monitor1 and monitor2 get show positions 1 and 4, and monitor3 gets none. Each texture view
     * receives all three monitors so it can switch between them, and setIsLivePage(false) is
     * applied to each. Called from initData, onResume and the login callback.
     */
    public void setupMonitor() {
        LogUtils.iTag(TAG, "setUpMonitor() 重新加载 device:" + device);
        if (device != null && mDevice != null) {
            binding.monitor1.getGLViewFloat2Click().setDevice(device);
            binding.monitor2.getGLViewFloat2Click().setDevice(device);
            binding.monitor3.getGLViewFloat2Click().setDevice(device);
            binding.monitor1.getGLViewFloat2Click().getTextureView().setDevice(device);
            binding.monitor2.getGLViewFloat2Click().getTextureView().setDevice(device);
            binding.monitor3.getGLViewFloat2Click().getTextureView().setDevice(device);
            binding.monitor1.getGLViewFloat2Click().getTextureView().setShowPosition(1);
            binding.monitor2.getGLViewFloat2Click().getTextureView().setShowPosition(4);
            binding.monitor1.getGLViewFloat2Click().getTextureView().setOtherMonitor(binding.monitor1, binding.monitor2, binding.monitor3); // 双画面多画面切换，
            binding.monitor2.getGLViewFloat2Click().getTextureView().setOtherMonitor(binding.monitor1, binding.monitor2, binding.monitor3);
            binding.monitor3.getGLViewFloat2Click().getTextureView().setOtherMonitor(binding.monitor1, binding.monitor2, binding.monitor3);
            binding.monitor1.getGLViewFloat2Click().getTextureView().setIsLivePage(false);
            binding.monitor2.getGLViewFloat2Click().getTextureView().setIsLivePage(false);
            binding.monitor3.getGLViewFloat2Click().getTextureView().setIsLivePage(false);
        } else {
            // With no device or device info, nothing is bound and the call only logs.
            LogUtils.iTag(TAG, "black setUpMonitor :monitor=" + binding.monitor2);
        }
    }

    @Override
    public void onResume() {
        LogUtils.dTag(TAG, "onResume()");
        // Order: size the views first (this also applies frequencyViewMode), register the frame
        // callback, show the loading view, then rebind the monitors before the base class resumes.
        fullScreenUI();
        initCallback();
        showPlayLoadingView();
        setupMonitor(); // 重新加载
        super.onResume();
    }


    @Override
    public void onPause() {
        LogUtils.dTag(TAG, "onPause()");
        // A landscape screen is forced back to portrait when the fragment pauses.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        LogUtils.dTag(TAG, "onDestroy()");
        super.onDestroy();
        deInitCallback();
        if (uiHandler != null) {
            // Drops any queued 8487 status messages so that onGetCalibrationStatus cannot run
            // after destruction.
            uiHandler.removeCallbacksAndMessages(null);
        }

        // Stops both the 60 s failure timeout and the one-second status poll.
        stopLinkCalibrationTimeout();
        closeTimer();
    }

    /**
     * Only acts in portrait. Each monitor becomes full screen width with a 16:9 height, for
     * example 1080 px wide gives 1080 / 16 * 9 = 607.5, cast to 607 px, with zero margins. It then
     * reapplies the view layout for the current frequencyViewMode with no animation.
     */
    public void fullScreenUI() {
        WindowManager wm = getActivity().getWindowManager();
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        FrameLayout.LayoutParams monitor1Params = (FrameLayout.LayoutParams) binding.monitor1.getLayoutParams();
        FrameLayout.LayoutParams monitor2Params = (FrameLayout.LayoutParams) binding.monitor2.getLayoutParams();
        FrameLayout.LayoutParams monitor3Params = (FrameLayout.LayoutParams) binding.monitor3.getLayoutParams();

        //竖屏屏幕状态处理
        if (ScreenUtils.isPortrait()) {
            monitor1Params.width = metrics.widthPixels;
            monitor1Params.height = (int) (metrics.widthPixels / 16f * 9f);
            monitor1Params.leftMargin = 0;
            monitor1Params.topMargin = 0;

            monitor2Params.width = metrics.widthPixels;
            monitor2Params.height = (int) (metrics.widthPixels / 16f * 9f);
            monitor2Params.leftMargin = 0;
            monitor2Params.topMargin = 0;

            monitor3Params.width = metrics.widthPixels;
            monitor3Params.height = (int) (metrics.widthPixels / 16f * 9f);
            monitor3Params.leftMargin = 0;
            monitor3Params.topMargin = 0;

            changeFrequencyViewMode(true);
        }
    }

    /**
     * Registers this fragment so clientFrameInfoCB receives frame info; deInitCallback removes it
     * again.
     */
    public void initCallback() {
        Log.d(TAG, "initCallback()");
        P4P_clientFrameInfoCB_Interface_Manager.getInstance().addCallback(this);

    }

    public void deInitCallback() {
        P4P_clientFrameInfoCB_Interface_Manager.getInstance().removeCallback(this);

    }

    public LivePlayerManager getLivePlayerManager() {
        return livePlayerManager;
    }

    /**
     * These getters return the PlayerView inside each monitor layout, which is the same object
     * that initPlayerManager gave to the player manager.
     */
    public PlayerView getMonitor1() {
        return binding.monitor1.getGLViewFloat2Click();
    }

    public PlayerView getMonitor2() {
        return binding.monitor2.getGLViewFloat2Click();
    }

    public PlayerView getMonitor3() {
        return binding.monitor3.getGLViewFloat2Click();
    }

    /**
     * Lays out the monitor frames for frequencyViewMode. Mode 0 is normal viewing and any other
     * value is calibration. isInitiative is true when called from fullScreenUI; in that case
     * frames are collapsed on the next UI turn with no animation. When false, the two-camera
     * collapse runs as a 250 ms animation.
     */
    private void changeFrequencyViewMode(boolean isInitiative) {
        LogUtils.dTag(TAG, "changeFrequencyViewMode() frequencyViewMode=" + frequencyViewMode);
        if (frequencyViewMode == 0) {
            DeviceInfo deviceInfo = device.deviceInfo;

            // In viewing mode, the tip above the video only shows when preset cruise is on and the
            // device is watching at a preset.
            if (deviceInfo.preset_cruise == 0 || !DeviceUtil.isWatchInPreset(deviceInfo)) {
                binding.tvCalibrationTipTop.setVisibility(View.GONE);
            } else {
                binding.tvCalibrationTipTop.setVisibility(View.VISIBLE);
            }

            // Taken for single-camera and three-sensor devices, so the else-if below is reached
            // only by a two-camera device that is not three-sensor.
            if (!DeviceUtil.is2Camera(device.deviceInfo) || DeviceUtil.is3CameraSensor(device.deviceInfo)) {//双画面显示变单画面
                binding.flMonitor1.setVisibility(View.VISIBLE);
                binding.flMonitor2.setVisibility(View.VISIBLE);
                binding.flMonitor3.setVisibility(View.VISIBLE);

                binding.monitor1.setVisibility(View.VISIBLE);
                binding.monitor2.setVisibility(View.VISIBLE);
                binding.monitor3.setVisibility(View.VISIBLE);
                binding.playerLayoutDirectionView.llDirectionView.setVisibility(View.INVISIBLE);


                if (isInitiative) {
                    // Posted with a delay of 0, so the collapse runs after the current visibility
                    // changes have been queued. Frames 2 and 3 keep their views visible but get
                    // height 0, which leaves only monitor1 taking space.
                    ThreadUtils.runOnUiThreadDelayed(() -> {
                        binding.flMonitor2.getLayoutParams().height = 0;
                        binding.flMonitor3.getLayoutParams().height = 0;
                        binding.flMonitor2.requestLayout();
                        binding.flMonitor3.requestLayout();
                    }, 0);
                }

            } else if (DeviceUtil.is2Camera(device.deviceInfo)) {
                binding.flMonitor1.setVisibility(View.VISIBLE);
                binding.flMonitor2.setVisibility(View.VISIBLE);

                binding.monitor1.setVisibility(View.VISIBLE);
                binding.monitor2.setVisibility(View.VISIBLE);
                binding.playerLayoutDirectionView.llDirectionView.setVisibility(View.INVISIBLE);

                // The two-camera device goes from two views to one by collapsing whichever frame
                // expandStatusCloseAnim picks for its mount type.
                if (isInitiative) {
                    ThreadUtils.runOnUiThreadDelayed(() -> {
                        expandStatusCloseAnim(0);
                    }, 0);
                } else {
                    expandStatusCloseAnim(250);
                }
            }
        } else {
            DeviceInfo deviceInfo = device.deviceInfo;
            // In calibration mode the tip needs preset cruise and watch-at-preset, as in viewing
            // mode. A two-camera device hides it anyway; a three-sensor-only device or a
            // single-camera device shows it. A device matching both checks counts as two-camera.
            if (deviceInfo.preset_cruise != 0 && DeviceUtil.isWatchInPreset(deviceInfo)) {
                if (DeviceUtil.is2Camera(device.deviceInfo) || DeviceUtil.is3CameraSensor(device.deviceInfo)) {
                    if (DeviceUtil.is2Camera(device.deviceInfo)) {
                        binding.tvCalibrationTipTop.setVisibility(View.GONE);
                    } else if (DeviceUtil.is3CameraSensor(device.deviceInfo)) {
                        binding.tvCalibrationTipTop.setVisibility(View.VISIBLE);
                    }
                } else {
                    binding.tvCalibrationTipTop.setVisibility(View.VISIBLE);
                }
            } else {
                binding.tvCalibrationTipTop.setVisibility(View.GONE);
            }

            // The two-camera device shows both views at once. monitor3 is hidden 250 ms later, and
            // the collapsed frame is restored at once with a 0 ms expand.
            if (DeviceUtil.is2Camera(device.deviceInfo) && !DeviceUtil.is3CameraSensor(device.deviceInfo)) {//单画面显示变双画面
                binding.flMonitor1.setVisibility(View.VISIBLE);
                binding.flMonitor2.setVisibility(View.VISIBLE);

                binding.monitor1.setVisibility(View.VISIBLE);
                binding.monitor2.setVisibility(View.VISIBLE);
                ThreadUtils.runOnUiThreadDelayed(() -> {
                    LogUtils.dTag(TAG, "changeFrequencyViewMode() KEY_FREQUENCY_VIEW_MODE_CALIBRATION 双画面 delay " + 250 + " gone monitor3");
                    binding.monitor3.setVisibility(View.GONE);
                }, 250);

                expandStatusOpenAnim(0);
            } else {
                binding.flMonitor1.setVisibility(View.VISIBLE);
                binding.flMonitor2.setVisibility(View.VISIBLE);
                binding.flMonitor3.setVisibility(View.VISIBLE);

                binding.monitor1.setVisibility(View.VISIBLE);
                binding.monitor2.setVisibility(View.VISIBLE);
                binding.monitor3.setVisibility(View.VISIBLE);

                if (isInitiative) {
                    ThreadUtils.runOnUiThreadDelayed(() -> {
                        binding.flMonitor2.getLayoutParams().height = 0;
                        binding.flMonitor3.getLayoutParams().height = 0;
                        binding.flMonitor2.requestLayout();
                        binding.flMonitor3.requestLayout();
                    }, 0);
                }
            }
        }
    }

    public static final int EXPAND_STATUS_OPEN = 0;
    /**
     * 关闭展开状态
     */
    public static final int EXPAND_STATUS_CLOSE = 1;

    /**
     * Sets the expanded flag to false, then collapses one frame by mount type. Top-mounted: hide
     * the bottom calibration image, remember monitor2's measured height and shrink flMonitor2 to
     * 0. Down-mounted: the same with the top image, monitor1 and flMonitor1. Any other device only
     * changes the flag. A view not yet measured stores 0, which expandStatusOpenAnim replaces with
     * its fallback.
     */
    private void expandStatusCloseAnim(int duration) {
        mIsExpendStatusOpen = false;
        if (DeviceUtil.is2CameraTop(device.deviceInfo)) {
            binding.jiaozhunImgBottom.setVisibility(View.GONE);
            mExpandedAnimHeight = binding.monitor2.getMeasuredHeight();
            AnimManager.animateHeightToZero(binding.flMonitor2, duration, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {

                }
            });
        } else if (DeviceUtil.is2CameraDown(device.deviceInfo)) {
            binding.jiaozhunImgTop.setVisibility(View.GONE);
            mExpandedAnimHeight = binding.monitor1.getMeasuredHeight();
            AnimManager.animateHeightToZero(binding.flMonitor1, duration, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {

                }
            });
        }
    }

    /**
     * Starts true; only the expand and collapse animation methods change it.
     */
    public boolean mIsExpendStatusOpen = true;

    /**
     * 展开 flMonitor1 或 flMonitor2 画面
     */
    private void expandStatusOpenAnim(int duration) {
        mIsExpendStatusOpen = true;

        // If no height was recorded (no collapse has run, or the view was unmeasured), a 16:9
        // height from the screen width is used, for example 1080 px wide gives 607 px.
        if (mExpandedAnimHeight == 0 && DeviceUtil.is2Camera(device.deviceInfo)) {
            mExpandedAnimHeight = (int) (ScreenUtil.getScreenWidth(getContext()) / 16f * 9f);
        }

        if (DeviceUtil.is2CameraTop(device.deviceInfo)) {
            AnimManager.animateHeightToOriginal(binding.flMonitor2, mExpandedAnimHeight, duration, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    // The inner view is made visible 5 ms after the height animation starts, so it
                    // appears while the frame is already growing.
                    ThreadUtils.runOnUiThreadDelayed(() -> binding.monitor2.setVisibility(View.VISIBLE), 5);
                }
            });
        } else if (DeviceUtil.is2CameraDown(device.deviceInfo)) {
            AnimManager.animateHeightToOriginal(binding.flMonitor1, mExpandedAnimHeight, duration, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    ThreadUtils.runOnUiThreadDelayed(() -> binding.monitor1.setVisibility(View.VISIBLE), 5);
                }
            });

        }

    }

    /**
     * The frame height saved by expandStatusCloseAnim, which expandStatusOpenAnim restores. It
     * stays 0 until a collapse has measured a view.
     */
    private int mExpandedAnimHeight;

    /**
     * Called through the view model's showAutoSleepDialog event. It returns at once when the view
     * model says the fragment is not active. The message is the power-and-data tip, or the
     * data-only tip when the device is on constant power.
     */
    public void showAutoSleepDialog() {
        if (this.viewModel != null && !viewModel.isOnActive) {//当前 fragment 处于非交互状态，不允许操作 UI
            return;
        }

        String tip = getString(R.string.setting_online_time_over_power_and_flow_tip);

        if (device.deviceInfo.isLongPowerDevice) {//当前设备为常电设备
            tip = getString(R.string.setting_online_time_over_flow_tip);
        }

        // mAutoSleepDialog is assigned when this call returns, so it is set by the time a button
        // lambda reads it. Exit finishes the activity and posts PlayerEventFinishLiveActivity.
        // Continue restarts the auto-sleep count, closes the dialog and asks the view model to
        // reconnect.
        mAutoSleepDialog = DialogUtil.getInstance().showCommTipDialog(getContext(),
                0,
                null,
                tip,
                getString(R.string.comm_exit),
                getString(R.string.comm_continue),
                ResourceUtil.getColor(getContext(), R.color.skin_color_primary_blue_00c2f3),
                clickLeft -> {
                    mAutoSleepDialog.dismiss();
                    getActivity().finish();
                    RxBus.getDefault().post(new PlayerEventFinishLiveActivity());
                }, clickRight -> {
                    AutoSleepTimerManager.getInstance().resetCurrentSecond("clickDialogOK");
                    mAutoSleepDialog.dismiss();
                    viewModel.reconnect();
                });


    }


    /**
     * After a login event from the view model, the direction view and all monitors are bound again
     * to the current device.
     */
    public void DeviceLoginCallbackToUiInterface(String did, byte[] eventBytes) {
        LogUtils.dTag(TAG, "DeviceLoginCallbackToUiInterface()");
        binding.playerLayoutDirectionView.directionView.setData(device);
        setupMonitor();
    }

    /**
     * Receives every IoCtrlEvent on the main thread through registerRxBus. Only msgType 8487 is
     * used; its payload goes into a Message and is posted to uiHandler, so parsing runs in a later
     * turn of that handler's queue. Other types are ignored.
     */
    public void IOCtrlResultCallback(int nDevHandle, int channel, int msgType, byte[] eventBytes, int eventBytesLen) {
        LogUtils.dTag(TAG, "IOCtrlResultCallback() =" + String.format("0x%04x", msgType));

        switch (msgType) {
            case 8487: // 校准状态查询结果
                Message message = new Message();
                message.obj = eventBytes;
                message.what = 8487;
                uiHandler.sendMessage(message);
                break;
            default:
                break;
        }

    }

    /**
     * Called for each frame's info. It only acts while the loading view or the reconnect button is
     * visible and the device reports a live connection. The hide runs on the UI thread, and once
     * both views are gone later frames do nothing.
     */
    @Override
    public void clientFrameInfoCB(int handle, int codecid, int framerate, byte[] timestamp, int year, byte[] utctime, int bitrate, byte[] eventTime, int channel) {
        if (binding.playLoadingView.getVisibility() == View.VISIBLE || binding.reconnectBtn.getVisibility() == View.VISIBLE) {
            LogDecoderUtils.dTag(TAG, "onFrameInfoCallback() onBufferEnd ");
            if (device.isConnectSuccess()) {
                ThreadUtils.runOnUiThread(() -> {
                    onBufferEnd();
                });


            }
        }
    }

    /**
     * <p>
     * 隐藏loading 和 重新加载 按钮
     */
    private void onBufferEnd() {
        LogUtils.dTag(TAG, "onFrameInfoCallback() onBufferEnd ");
        // Hides the views first, then lets the view model run its own end-of-buffering handling.
        hideAllLoadingView();
        viewModel.onBufferEnd();
    }

    public void hideAllLoadingView() {
        // The visibility check keeps repeated calls from writing the live data again once
        // everything is already hidden. The diagnosis text is hidden together with the loading
        // view and the reconnect button.
        if (binding.playLoadingView.getVisibility() == View.VISIBLE || binding.reconnectBtn.getVisibility() == View.VISIBLE) {
            LogUtils.dTag(TAG, "hideAllLoadingView()");
            viewModel.playLoadingViewVisibility.setValue(View.GONE);
            viewModel.reconnectBtnVisibility.setValue(View.GONE);
            viewModel.tvDiagnosisVisibility.setValue(View.GONE);
        }
    }

    public void showPlayLoadingView() {
        // The loading view is only shown while the reconnect button is gone, so it never covers a
        // reconnect prompt. The text says "connecting" when the device exists but is not
        // connected; a connected device, or no device at all, gets the refresh-loading text.
        if (viewModel.reconnectBtnVisibility.getValue() == View.GONE) {
            viewModel.playLoadingViewVisibility.setValue(View.VISIBLE);
            //没连上设备
            if (device != null && !device.isConnectSuccess()) {
                LogUtils.dTag(TAG, "showPlayLoadingView() PlayLoadingView setText() 【Connecting the device】");
                binding.playLoadingView.setText(R.string.player_loading_connecting_the_deivce);
            } else {
                LogUtils.dTag(TAG, "showPlayLoadingView() PlayLoadingView setText() 【Requesting the video】");
                binding.playLoadingView.setText(R.string.comm_refresh_loading);
            }
        }
    }

    @Override
    public void onGLViewClick(boolean isFrontCamera, boolean isGyrAngle, int x, int y, int width, int height, int nCameraIndex, int nChnNum) {

    }

    @Override
    public void onGLViewDoubleClick(GLView glView) {

    }

    /**
     * Does nothing if no poll has ever started; the field keeps the disposed subscription
     * afterwards.
     */
    public void closeTimer() {
        Log.d(TAG, "closeTimer.");
        if (timerDisposable != null) {
            timerDisposable.dispose();
        }
    }

    /**
     * Returns true only for 8487, which it consumes; any other what returns false so the Handler
     * falls back to its own handleMessage.
     */
    public boolean handleCommonMessage(Message msg) {
        switch (msg.what) {
            case 8487:
                onGetCalibrationStatus((byte[]) msg.obj);
                return true;
        }
        return false;
    }

    /**
     * Parses a status reply laid out as: bytes 0–3 an error code, byte 4 the state, then four
     * little-endian ints at offsets 8, 12, 16 and 20 (step difference X/Y, step maximum X/Y).
     * Bytes 5–7 are not read. The payload must be at least 24 bytes or arraycopy throws. For
     * example, bytes 8–11 of 10 00 00 00 give uStepDiffX = 16. Only ucState drives behaviour; the
     * other values are only logged.
     */
    private void onGetCalibrationStatus(byte[] obj) {
        byte[] ucStateBytes = (byte[]) obj;

        byte ucState = obj[4];

        byte[] iResultBytes = new byte[4];
        System.arraycopy(ucStateBytes, 0, iResultBytes, 0, 4);
        int iResult = Packet.byteArrayToInt_Little(iResultBytes); // 操作的错误码

        byte[] uStepDiffXBytes = new byte[4];
        System.arraycopy(ucStateBytes, 8, uStepDiffXBytes, 0, 4);
        int uStepDiffX = Packet.byteArrayToInt_Little(uStepDiffXBytes);

        byte[] uStepDiffYBytes = new byte[4];
        System.arraycopy(ucStateBytes, 12, uStepDiffYBytes, 0, 4);
        int uStepDiffY = Packet.byteArrayToInt_Little(uStepDiffYBytes);

        byte[] uStepMaxXBytes = new byte[4];
        System.arraycopy(ucStateBytes, 16, uStepMaxXBytes, 0, 4);
        int uStepMaxX = Packet.byteArrayToInt_Little(uStepMaxXBytes);

        byte[] uStepMaxYBytes = new byte[4];
        System.arraycopy(ucStateBytes, 20, uStepMaxYBytes, 0, 4);
        int uStepMaxY = Packet.byteArrayToInt_Little(uStepMaxYBytes);

        LogUtils.dTag(TAG, String.format("ucState=%s,iResult=%s,uStepDiffX=%s,uStepDiffY=%s,uStepMaxX=%s,uStepMaxY=%s", ucState, iResult, uStepDiffX, uStepDiffY, uStepMaxX, uStepMaxY));


        // 状态 1 和 6 时继续轮询，其余状态停止轮询并刷新界面
        if (ucState != 1 && ucState != 6) {
            // The poll stops before showCalibration runs, so a state that starts a new calibration
            // step is not queried again by the old timer.
            closeTimer();
            showCalibration(true, ucState);
        }

        if (frequencyViewFragment != null) {
            // Assigned after showCalibration, so calibrationStep ends up holding this ucState even
            // in the states where showCalibration set it to 0.
            frequencyViewFragment.calibrationStep = ucState;
        }
    }

    /**
     * Polls once every 1000 ms, and ticks are handled on the main thread. Each tick calls
     * setPtzLinkCalibration(0). The replies come back as IoCtrlEvent 8487 and are parsed by
     * onGetCalibrationStatus. A running poll is disposed first, so timerDisposable always holds
     * the only subscription.
     */
    public void startGetCalibrationStatusTimer() {
        LogUtils.dTag(TAG, "getCalibrationStatus");
        // Called before each new interval is built.
        closeTimer();
        // interval waits the full 1000 ms before its first tick, so the first query goes out one
        // second after the start command. With subscribeOn(io) and observeOn(main), ticks arrive
        // on the main thread.
        Observable.interval(1000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // onSubscribe runs before the first tick, so closeTimer can cancel the
                        // poll right after this method returns.
                        timerDisposable = d;
                        long sendTime = System.currentTimeMillis();
                    }

                    @Override
                    public void onNext(Long value) {
                        LogUtils.dTag(TAG, "onNext value =" + value);
                        // device is read on every tick, so a device swapped in by onLanSearchCb is
                        // the one queried.
                        device.advancedSettings.setPtzLinkCalibration(0);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                        long receiveTime = System.currentTimeMillis();
                    }
                });
    }

    /**
     * Reacts to a calibration state; isShowCalibration is not read. Two-camera devices: 1 means
     * calibrating, 2 waits for a manual link confirm, 3 answers with step 4, 5 finishes. Other
     * devices: 1 means calibrating and 2 finishes. Any other state, such as the 6 passed by
     * startAfCalibration, changes nothing. Any exception is logged and swallowed, so UI changes
     * already made stay in place.
     */
    public void showCalibration(boolean isShowCalibration, int ucState) {
        LogUtils.dTag(TAG, "showCalibration() step:" + ucState);
        try {
            if (DeviceUtil.is2Camera(device.deviceInfo)) {
                if (ucState == 1) {
                    // Marks calibration as unfinished so back presses ask for confirmation, and
                    // drops any completion dialog left pending from a previous run.
                    calibrationNotComplete = true;
                    calibrationCompleteDialogPending = false;
                    binding.playerLayoutDirectionView.tvLinkCalibration.setEnabled(false);
                    binding.playerLayoutDirectionView.llDirectionView.setVisibility(View.INVISIBLE);

                    //双画面变为上下画面显示
                    expandStatusOpenAnim(0);

                    binding.jiaozhunImgTop.setVisibility(View.VISIBLE);
                    binding.jiaozhunImgBottom.setVisibility(View.VISIBLE);
                    binding.centerTipView.setVisibility(View.VISIBLE);
                    binding.centerTipView.setText(R.drawable.player_comm_pb_little_loading, true, R.string.player_calibrating);
                    // Arms the 60 s failure timeout; a repeated state 1 keeps the first deadline
                    // because of the hasMessages check.
                    startLinkCalibrationTimeout();
                } else if (ucState == 2) {
                    binding.playerLayoutDirectionView.tvLinkCalibration.setEnabled(true);
                    binding.playerLayoutDirectionView.llDirectionView.setVisibility(View.VISIBLE);
                    binding.centerTipView.setText(R.drawable.comm_ic_toast_warning, false, R.string.comm_jiaozhun_tip);
                    // The button sends step 2 and disables itself; showCalibration enables it
                    // again at state 2 or 5.
                    binding.playerLayoutDirectionView.tvLinkCalibration.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            device.advancedSettings.setPtzLinkCalibration(2);
                            binding.playerLayoutDirectionView.tvLinkCalibration.setEnabled(false);
                        }
                    });
                    stopLinkCalibrationTimeout();
                } else if (ucState == 3) {
                    device.advancedSettings.setPtzLinkCalibration(4);
                } else if (ucState == 5) {
                    calibrationNotComplete = false;
                    device.advancedSettings.setPtzLinkCalibration(5);
                    if (frequencyViewFragment != null) {
                        frequencyViewFragment.calibrationStep = 0;
                    }
                    binding.jiaozhunImgTop.setVisibility(View.GONE);
                    binding.jiaozhunImgBottom.setVisibility(View.GONE);
                    binding.centerTipView.setVisibility(View.GONE);

                    binding.playerLayoutDirectionView.tvLinkCalibration.setEnabled(true);
                    binding.playerLayoutDirectionView.llDirectionView.setVisibility(View.VISIBLE);
                    // Sends a link move built from monitor1's size: x = width/2, y = height/4,
                    // then width and height/2. For example, a 1080×608 view gives (540, 152, 1080,
                    // 304).
                    device.advancedSettings.setPtzLinkMove(binding.monitor1.getWidth() / 2, binding.monitor1.getHeight() / 4, binding.monitor1.getWidth(), binding.monitor1.getHeight() / 2);
                    // Switching back to viewing mode with isInitiative false makes the two-camera
                    // collapse run as a 250 ms animation.
                    frequencyViewMode = 0;
                    changeFrequencyViewMode(false);
                    RxBus.getDefault().post(new PlayerEventShowFrequencyViewFragment());
                    // The auto-sleep countdown paused when calibration started only restarts for
                    // devices with isLiveControl == 1.
                    if (device.deviceInfo.isLiveControl == 1) {
                        AutoSleepTimerManager.getInstance().startTimer("showCalibration() step 5", true);
                    }
                    showCalibrationCompleteDialog();
                }
            } else {
                // These two ifs are separate checks on the same ucState, so at most one of them
                // matches.
                if (ucState == 1) {
                    calibrationNotComplete = true;
                    calibrationCompleteDialogPending = false;
                    startLinkCalibrationTimeout();
                }

                if (ucState == 2) {
                    calibrationNotComplete = false;
                    device.advancedSettings.setPtzLinkCalibration(5);
                    showCalibrationCompleteDialog();
                    if (device.deviceInfo.isLiveControl == 1) {
                        AutoSleepTimerManager.getInstance().startTimer("showCalibration() step 5", true);
                    }
                    stopLinkCalibrationTimeout();
                }
            }
        } catch (Exception e) {
            LogUtils.eTag(TAG, e);
        }

    }

    /**
     * Any message sent to this handler marks the calibration as failed. It is bound to the Looper
     * of the thread that builds the fragment.
     */
    Handler linkCalibrationTimeout = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            showCalibrationFail();
            return false;
        }
    });

    /**
     * 启动链路矫正超时
     */
    public void startLinkCalibrationTimeout() {
        // Only arms the timeout if none is pending, so the 60 s runs from the first state 1. For
        // example, states at t=0 s and t=30 s still fail at t=60 s unless stopped first.
        if (!linkCalibrationTimeout.hasMessages(0)) {
            linkCalibrationTimeout.sendEmptyMessageDelayed(0, 60000);
        }
    }

    /**
     * 停止链路矫正超时
     */
    public void stopLinkCalibrationTimeout() {
        // Clears every pending message, including the what=0 timeout.
        if (linkCalibrationTimeout != null) {
            linkCalibrationTimeout.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Runs when 60 s pass without a stop. It clears the calibration flags, sends step 5, hides the
     * overlays, relabels the link button with the reset text, and sends the same centred link move
     * as a successful finish. It then returns to viewing mode with animation, shows a failure
     * toast and posts PlayerEventShowFrequencyViewFragment.
     */
    public void showCalibrationFail() {
        calibrationNotComplete = false;
        calibrationCompleteDialogPending = false;
        device.advancedSettings.setPtzLinkCalibration(5);
        if (frequencyViewFragment != null) {
            frequencyViewFragment.calibrationStep = 0;
        }
        binding.jiaozhunImgTop.setVisibility(View.GONE);
        binding.jiaozhunImgBottom.setVisibility(View.GONE);
        binding.centerTipView.setVisibility(View.GONE);

        binding.playerLayoutDirectionView.tvLinkCalibration.setText(R.string.comm_ptz_reset);
        device.advancedSettings.setPtzLinkMove(binding.monitor1.getWidth() / 2, binding.monitor1.getHeight() / 4, binding.monitor1.getWidth(), binding.monitor1.getHeight() / 2);
        frequencyViewMode = 0;
        changeFrequencyViewMode(false);
        CommToastUtil.showToast(R.string.comm_ptz_calibration_failures);
        RxBus.getDefault().post(new PlayerEventShowFrequencyViewFragment());
    }


    /**
     * Order: send step 1, switch the UI to state 1 (which also arms the timeout), start polling,
     * then pause auto-sleep so the device stays awake during calibration.
     */
    private void startLinkCalibration() {
        device.advancedSettings.setPtzLinkCalibration(1);
        showCalibration(true, 1);
        startGetCalibrationStatusTimer();
        AutoSleepTimerManager.getInstance().pauseTimer("startLinkCalibration()");
    }

    /**
     * Sends step 6 and polls; showCalibration has no branch for 6, so the UI does not change until
     * the poll reports another state.
     */
    private void startAfCalibration() {
        device.advancedSettings.setPtzLinkCalibration(6);
        showCalibration(true, 6);
        startGetCalibrationStatusTimer();
        AutoSleepTimerManager.getInstance().pauseTimer("startAfCalibration()");
    }

    /**
     * Same sequence as link calibration; showCalibration takes its non-two-camera branch for these
     * devices.
     */
    private void startSingleCameraCalibration() {
        device.advancedSettings.setPtzLinkCalibration(1);
        showCalibration(true, 1);
        startGetCalibrationStatusTimer();
        AutoSleepTimerManager.getInstance().pauseTimer("startSingleCameraCalibration()");

    }

    /**
     * Returns true when the press is consumed. While calibration is unfinished it shows the exit
     * confirmation instead of leaving.
     */
    public boolean handleBackPressed() {
        if (!calibrationNotComplete) {
            return false;
        }
        showCalibrationExitDialog();
        return true;
    }

    private Dialog calibrationExitDialog;//调焦放弃弹窗
    /**
     * Set at state 1 and cleared on finish, failure or confirmed exit.
     */
    private boolean calibrationNotComplete;//true 表示还没校准成功
    /**
     * Set when completion arrives while the exit dialog is open, so the completion dialog can be
     * shown once that dialog is cancelled.
     */
    private boolean calibrationCompleteDialogPending;

    private void showCalibrationExitDialog() {
        // Returns if the exit dialog is already open, so repeated back presses do not stack
        // dialogs.
        if (calibrationExitDialog != null && calibrationExitDialog.isShowing()) {
            return;
        }
        calibrationExitDialog = DialogUtil.getInstance().showCommTipDialog(getContext(), null, getString(R.string.play_calibration_is_not_complete),
                getString(R.string.comm_cancel), getString(R.string.comm_ok), layoutCancel -> {
                    calibrationExitDialog = null;
                    if (calibrationCompleteDialogPending) {
                        calibrationCompleteDialogPending = false;
                        showCalibrationCompleteDialog();
                    }
                }, layoutOk -> {
                    calibrationExitDialog = null;
                    calibrationNotComplete = false;
                    calibrationCompleteDialogPending = false;
                    if (device != null && device.advancedSettings != null) {
                        device.advancedSettings.setPtzLinkCalibration(5);
                    }
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                });
    }

    public void showCalibrationCompleteDialog() {
        // While the exit dialog is open, the completion dialog is deferred and only the pending
        // flag is set.
        if (calibrationExitDialog != null && calibrationExitDialog.isShowing()) {
            calibrationCompleteDialogPending = true;
            return;
        }
        calibrationCompleteDialogPending = false;
        // Back finishes the host activity; OK only has an effect when the host is a
        // FrequencyViewActivity, where it shows the guide that follows calibration.
        DialogUtil.getInstance().showCommTipDialog(getContext(), null, getString(R.string.play_calibration_complete_you_can_continue_setting),
                getString(R.string.player_back), getString(R.string.comm_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().finish();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getActivity() instanceof FrequencyViewActivity) {
                            ((FrequencyViewActivity) getActivity()).showFrequencyGuideAfterCalibrationComplete();
                        }
                    }
                });
    }

    /**
     * Builds the tip above the video from a text chosen by device owner == 1, a space, and a
     * clickable "learn more" part. The span covers the "learn more" text: if the tip is 10 chars
     * and the link 10 chars, start = 11 and end = 21, exclusive on both sides.
     */
    private void setupCalibrationTipTop() {
        String tipBefore;
        if (device != null && device.deviceInfo.owner == 1) {
            tipBefore = getString(R.string.player_frequently_view_tip);
        } else {
            tipBefore = getString(R.string.player_frequently_view_tip2);
        }

        String strAfter = getString(R.string.player_learn_more);
        SpannableString spannableString = new SpannableString(tipBefore + " " + strAfter);
        int start = tipBefore.length() + 1;
        int end = start + strAfter.length();
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // Copied to a local and null-checked because this runs on a tap, when the player
                // may not have been built.
                LivePlayerManager livePlayerManager1 = livePlayerManager;
                if (livePlayerManager1 != null) {
                    livePlayerManager1.stopVideo("LiveCalibrationFragment#setupCalibrationTipTop#onClick()");
                }

                // The help-centre URL template is filled with the device language code, gets a
                // fixed path appended, and gets "&theme=dark" appended in night mode. ARouter then
                // opens it in the "/my/WebHelper" page.
                String darkMode = isNightMode() ? "&theme=dark" : "";//夜间模式
                String tarUrl = String.format(getString(R.string.comm_help_center_url), Locale.getDefault().getLanguage()) + "/other/operating-instructions-for-frequently-view?app=XegaPro" + darkMode;
                ARouter.getInstance().build("/my/WebHelper").withString("url", tarUrl).withString("title", StringUtils.getString(R.string.help_center)).withBoolean("is_show_help", false).navigation();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ResourceUtil.getColor(getContext(), R.color.skin_color_primary_blue_00c2f3));
                ds.setUnderlineText(false);
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        binding.tvCalibrationTipTop.setText(spannableString);
        // LinkMovementMethod is what lets the ClickableSpan get taps; the transparent highlight
        // stops the tapped text from being tinted.
        binding.tvCalibrationTipTop.setMovementMethod(LinkMovementMethod.getInstance());
        binding.tvCalibrationTipTop.setHighlightColor(getResources().getColor(android.R.color.transparent));
    }

    private void checkAndReplaceStream() {

    }


    /**
     * Replaces the whole DeviceManagerment.DeviceList with a single new Device for the uid found
     * on the LAN, with fixed install mode, hardware package and nickname values. The new device is
     * in the list before viewModel.initData(did) runs. It then posts the uid to the view model's
     * device-list live data, starts the client and stops the LAN search.
     */
    public void onLanSearchCb(String did) {
        LogUtils.dTag(TAG, "onLanSearchCb()");
        DeviceManagerment.DeviceList.clear();
        device = new Device(did, getContext());
        device.deviceInfo.installmode = 1;
        device.deviceInfo.hardware_pkg = 19;
        device.deviceInfo.nickName = UbiaUtil.apName;
        DeviceManagerment.DeviceList.add(device);
        mDevUid = did;
        mDevice = device.deviceInfo;
        viewModel.initData(did);
        viewModel.uc.DeviceListCallbackInterfaceLiveData.postValue(did);
        device.startClient(true, true);
        UBICAPIs.p4p_client_stoplansearch();
    }


    /**
     * Every subscription observes on the main thread, so handlers touch views and the calibration
     * state in order.
     */
    @Override
    public void registerRxBus() {
        super.registerRxBus();

        addSubscribe(RxBus.getDefault().toObservable(IoCtrlEvent.class).observeOn(AndroidSchedulers.mainThread()).subscribe(event -> {
            IOCtrlResultCallback(event.getSid(), event.getChannel(), event.getCommand(), event.getData(), event.getLen());
        }));

        // A link-calibration request first switches to calibration mode and lays out the views
        // with animation, then sends step 1.
        addSubscribe(RxBus.getDefault().toObservable(PlayerEventShowLinkCalibrationStart.class).observeOn(AndroidSchedulers.mainThread()).subscribe(event -> {
            frequencyViewMode = 1;
            changeFrequencyViewMode(false);
            startLinkCalibration();
        }));

        // Unlike the link request, this does not change frequencyViewMode or the layout before
        // starting.
        addSubscribe(RxBus.getDefault().toObservable(PlayerEventShowSingleCameraCalibrationStart.class).observeOn(AndroidSchedulers.mainThread()).subscribe(event -> {
            startSingleCameraCalibration();
        }));

        addSubscribe(RxBus.getDefault().toObservable(PlayerEventShowAFCalibration.class).observeOn(AndroidSchedulers.mainThread()).subscribe(event -> {
            startAfCalibration();
        }));

        addSubscribe(RxBus.getDefault().toObservable(PlayerEventOnLanSearchCB.class).observeOn(AndroidSchedulers.mainThread()).subscribe(event -> {
            onLanSearchCb(event.getDid());
        }));


    }

    public void setFrequencyViewFragment(FrequencyViewFragment frequencyViewFragment) {
        this.frequencyViewFragment = frequencyViewFragment;
    }

    /**
     * Only statuses 3 and 1 get a dialog, and other statuses are ignored. Status 3 offers a
     * data-plan recharge page opened with the device uid, ICCID and nickname; status 1 offers
     * after-sales contact through the view model.
     */
    public void showOfflineReason0(OfflineReason offlineReason) {
        if (offlineReason.getStatus() == 3) {
            DialogUtil.getInstance().showCommTipDialog(getContext(), null, offlineReason.getReason(), getString(R.string.comm_ok), getString(R.string.comm_setting_4g_recharge), null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ARouter.getInstance().build("/pay/main/data_plan")
                            .withString("uid", device.getUid())
                            .withString("iccid", device.deviceInfo.iccid)
                            .withString("name", device.deviceInfo.nickName)
                            .withBoolean("isNoAdd", false)
                            .withInt("PAY_TYPE", 1)
                            .navigation();
                }
            });
        } else if (offlineReason.getStatus() == 1) {
            DialogUtil.getInstance().showCommTipDialog(getContext(), null, offlineReason.getReason(), getString(R.string.comm_ok), getString(R.string.comm_my_contact_us), null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewModel.getIMGroup(getActivity(), device.getUid(), device.deviceInfo.nickName, "AfterSales");
                }
            });
        }
    }
}
