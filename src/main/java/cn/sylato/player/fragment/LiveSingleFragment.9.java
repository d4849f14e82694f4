package cn.sylato.player.fragment;

import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import androidx.databinding.ViewDataBinding;
import cn.sylato.player.R;
import cn.sylato.player.base.BasePlayerFragment;
import cn.sylato.player.databinding.PlayerFragmentLiveSingleBinding;
import cn.sylato.player.util.AutoSleepTimerManager;
import cn.sylato.player.viewmodel.LiveSingleFragmentViewModel;
import com.cysatec.Device;
import com.cysatec.interfaceManager.P4P_clientFrameInfoCB_Interface;
import com.cysatec.widget.DialogUtil;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.sylato.IOTC.AVIOCTRLDEFs;
import com.sylato.vr.GLView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.util.concurrent.TimeUnit;

/**
 * description 实时预览
 *
 */
public class LiveSingleFragment<V extends ViewDataBinding, VM extends LiveSingleFragmentViewModel> extends BasePlayerFragment<PlayerFragmentLiveSingleBinding, LiveSingleFragmentViewModel>
        implements GLView.GLClickListener, P4P_clientFrameInfoCB_Interface {


    /**
     * The identity hash separates log lines from several live instances.
     */
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());

    protected Device device;

    private boolean onFirstFrameCalled = false;
    Disposable mGetCalibrationStatusTimer;


    /**
     * Bound to the main looper so the debug runnable may touch views.
     */
    private final Handler liveDebugInfoHandler = new Handler(Looper.getMainLooper());

    private final Runnable liveDebugInfoUpdateRunnable;


    //显示加载试图
    @Override
    public void showPlayLoadingView() {
        LogUtils.dTag(TAG, "showPlayLoadingView() binding.reconnectBtn.getVisibility()=" + binding.reconnectBtn.getVisibility());
        //当reconnectBtn处于隐藏状态时，才显示正在连接loading
        if (viewModel.reconnectBtnVisibility.getValue() == View.GONE) {
            viewModel.playLoadingViewVisibility.setValue(View.VISIBLE);
            if (device != null && !device.isConnectSuccess()) {
                LogUtils.dTag(TAG, "showPlayLoadingView() PlayLoadingView setText() 【Connecting the device】");
                binding.playLoadingView.setText(R.string.player_loading_connecting_the_deivce);
            } else {
                LogUtils.dTag(TAG, "showPlayLoadingView() PlayLoadingView setText() 【Requesting the video】");
                binding.playLoadingView.setText(R.string.comm_refresh_loading);
            }
        }
        updateLiveDebugInfoView();
    }


    @Override
    public void showWrongViewAccPwdDialog() {
        LogUtils.dTag(TAG, "showWrongViewAccPwdDialog()");
        DialogUtil.getInstance().showCommTipDialog(getContext(),
                getString(R.string.player_live_password_incorrect),
                getString(R.string.comm_ok),
                this::onWrongPasswordConfirmed);
    }


    @Override
    public void startAfCalibration() {

        // Order matters: send 6 to the device, show the matching view state, start polling, then
        // pause auto-sleep while calibration runs.
        device.advancedSettings.setPtzLinkCalibration(6);
        showCalibration(true, 6);
        startGetCalibrationStatusTimer();
        AutoSleepTimerManager.getInstance().pauseTimer("startAfCalibration()");
    }


    @Override
    public void startGetCalibrationStatusTimer() {
        LogUtils.dTag(TAG, "startGetCalibrationStatusTimer()");
        // Polls calibration status once a second on the main thread. Each tick below 240 sends
        // setPtzLinkCalibration(0); ticks count from 0 after the first one-second delay.
        Observable.interval(1000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Keeps the subscription so stopGetCalibrationStatusTimer() can dispose it
                        // later.
                        mGetCalibrationStatusTimer = d;
                        System.currentTimeMillis();
                    }

                    @Override
                    public void onNext(Long value) {
                        LogUtils.dTag(TAG, "onNext value =" + value);
                        // Tick 240 comes about 241 seconds after the start. The timer then stops
                        // itself and the view switches to state 8.
                        if (value >= 240) {
                            stopGetCalibrationStatusTimer();
                            showCalibration(true, 8);
                        } else {
                            device.advancedSettings.setPtzLinkCalibration(0);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                        System.currentTimeMillis();
                    }
                });

    }

    @Override
    public void startRecordUI() {
        // Recording locks quality and camera switching. The null checks cover bindings that lack
        // these buttons.
        binding.recordingView.setVisibility(View.VISIBLE);
        binding.layoutLandLiveSingle.landRightBarView.qualityLandImg.setEnabled(false);
        binding.layoutLandLiveSingle.landRightBarView.qualityLandImg.setBackgroundResource(getQualityLandscapeDrawable(true));
        if (binding.ctrlBarTop.qualityBtn != null) {
            binding.ctrlBarTop.qualityBtn.setEnabled(false);
            binding.ctrlBarTop.qualityBtn.setBackgroundResource(getQualityPortraitDrawable(true));
        }
        if (binding.ctrlBarTop.switchCameraBtn != null) {
            binding.ctrlBarTop.switchCameraBtn.setEnabled(false);
            binding.ctrlBarTop.switchCameraBtn.setAlpha(0.3f);
        }
        if (binding.layoutLandLiveSingle.landRightBarView.btnSwitchCamera != null) {
            binding.layoutLandLiveSingle.landRightBarView.btnSwitchCamera.setEnabled(false);
            binding.layoutLandLiveSingle.landRightBarView.btnSwitchCamera.setAlpha(0.3f);
        }

        binding.ctrlBarBottom.recBtn.setBackgroundResource(R.drawable.video_btn_record_selected);
        binding.layoutLandLiveSingle.landRightBarView.recLandImg.setBackgroundResource(R.drawable.player_ic_land_bar_record_on);
    }

    @Override
    public void stopGetCalibrationStatusTimer() {
        LogUtils.dTag(TAG, "stopGetCalibrationStatusTimer()");
        if (mGetCalibrationStatusTimer != null) {
            mGetCalibrationStatusTimer.dispose();
        }
    }

    @Override
    public void stopRecordUI() {
        binding.recordingView.setVisibility(View.GONE);
        // Stopping resets the recording clock to zero so the next recording starts clean.
        binding.recordingView.updateTime(AVIOCTRLDEFs.secToTime(0));
        binding.layoutLandLiveSingle.landRightBarView.qualityLandImg.setEnabled(true);
        binding.layoutLandLiveSingle.landRightBarView.qualityLandImg.setBackgroundResource(getQualityLandscapeDrawable(false));

        if (binding.ctrlBarTop.qualityBtn != null) {
            binding.ctrlBarTop.qualityBtn.setEnabled(true);
            binding.ctrlBarTop.qualityBtn.setBackgroundResource(getQualityPortraitDrawable(false));
        }

        if (binding.ctrlBarTop.switchCameraBtn != null) {
            binding.ctrlBarTop.switchCameraBtn.setEnabled(true);
            binding.ctrlBarTop.switchCameraBtn.setAlpha(1f);
        }
        if (binding.layoutLandLiveSingle.landRightBarView.btnSwitchCamera != null) {
            binding.layoutLandLiveSingle.landRightBarView.btnSwitchCamera.setEnabled(true);
            binding.layoutLandLiveSingle.landRightBarView.btnSwitchCamera.setAlpha(1f);
        }

        binding.ctrlBarBottom.recBtn.setBackgroundResource(R.drawable.video_btn_record);
        binding.layoutLandLiveSingle.landRightBarView.recLandImg.setBackgroundResource(R.drawable.video_btn_record_landscape);
    }


    @Override
    public void tfCardStatus() {
        // The SD status request is only sent here. The checks below read the fields as they are
        // now, not the reply.
        if (device.deviceInfo.TfCardIn == 0) {
            device.advancedSettings.getSdStatus();
        }

        if (device.deviceInfo.TfCardIn == 0 || (device.deviceInfo.TfCardIn == 2 && device.deviceInfo.owner == 1)) {
            // The card-full dialog takes precedence over the format prompt.
            if (device.deviceInfo.sd_is_full == 1) {
                showCardFullDialog();
            } else if (device.deviceInfo.need_format == 1) {
                showIgnoreFormatDialog();
            }
        }
        // State 3 marks no_format for every user, but only the owner is offered formatting.
        if (device.deviceInfo.TfCardIn == 3) {
            LogUtils.dTag(TAG, "tfCardStatus no_format=1");
            device.deviceInfo.no_format = 1;
            if (device.deviceInfo.owner == 1) {
                showFormatSdDialog();
            }
        }
    }


    public void toggleFullScreen() {
        // Toggling is a silent no-op unless the device exists, is connected, has shown its first
        // frame, and onFirstFrameCalled is set.
        if (device == null) {
            return;
        }
        if (!device.isConnectSuccess()) {
            return;
        }

        if (!device.isOnFirstFrame()) {
            return;
        }

        if (onFirstFrameCalled) {
            if (isPortrait()) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    /**
     * 更新状态栏的内容
     */
    public void updateDeviceStatusBarViewData() {
        device.deviceInfo.battery = viewModel.battery;
        device.deviceInfo.battery_flag = viewModel.isCharging;
        device.deviceInfo.onlineNum = viewModel.onlineNum;
        device.deviceInfo.tempture = viewModel.tempture;
        // The status fields are copied before this return, so long-power devices still get them.
        // Only the PIR check is skipped.
        if (device.deviceInfo.long_power == 1) {
            return;
        }

        // The PIR check runs only on battery (not charging) and in work mode 0.
        if (!device.deviceInfo.battery_flag && device.deviceInfo.workMode == 0) {
            checkFreqPir(viewModel.battery);
        }
    }


    /**
     * 更新调试信息视图
     */
    public void updateLiveDebugInfoView() {
        // Removing before posting leaves at most one pending refresh, so repeated calls run the
        // update only once.
        liveDebugInfoHandler.removeCallbacks(liveDebugInfoUpdateRunnable);
        liveDebugInfoHandler.post(liveDebugInfoUpdateRunnable);
    }


    /**
     * 更新监控画面的尺寸
     */
    public void updateMonitorSize(boolean isLand) {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        ViewGroup.LayoutParams params = binding.monitor1.getLayoutParams();
        // The branch follows isPortrait(), not isLand. Portrait fills the screen width at 16:9,
        // e.g. 1080 wide gives 1080/16*9 = 607 high.
        if (isPortrait()) {
            params.width = dm.widthPixels;
            params.height = (int) ((float) params.width / (float) 16 * 9);
        } else {
            // Landscape fills the screen height, e.g. 1080 gives 1920 wide. Width is capped at the
            // app screen width, so a cap of 1800 leaves a 1800x1080 view that is no longer 16:9.
            params.height = ScreenUtils.getScreenHeight();
            params.width = (int) ((float) params.height * 16 / (float) 9);
            if (params.width > ScreenUtils.getAppScreenWidth()) {
                params.width = ScreenUtils.getAppScreenWidth();
            }
        }
        binding.monitor1.setLayoutParams(params);
    }


}
