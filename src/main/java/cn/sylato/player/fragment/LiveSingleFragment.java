/*
 * Runs the live-video page for one camera. initParam reads the device UID and the AP-mode state.
 * initData then resolves the Device through the view model, or in AP mode starts a LAN search that
 * finishes in onLanSearchCb; initPlayerManager builds a LivePlayerManager that renders into
 * monitor1 and shares it with the view model and DeviceConnectManager. Device IO responses enter
 * through IOCtrlResultCallback, which handles a few types itself and forwards the rest as Messages
 * to uiHandler, where handleCommonMessage updates device info, dialogs and RxBus events. Per-frame
 * metadata from clientFrameInfoCB feeds battery, signal, GPS and SD-card status into
 * onFrameInfoCallback. The fields device, mDevice, isApMode and onFirstFrameCalled are shared by
 * nearly every handler, and many handlers dereference device without a null check, so they rely on
 * initData or onLanSearchCb having set it.
 */
package cn.sylato.player.fragment;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import androidx.databinding.ViewDataBinding;
import cn.sylato.bean.DeviceInfo;
import cn.sylato.device.ble.BleManager;
import cn.sylato.interfaceManager.LiveViewTouchMoveCallBackInterface;
import cn.sylato.player.R;
import cn.sylato.player.base.BasePlayerFragment;
import cn.sylato.player.databinding.PlayerFragmentLiveSingleBinding;
import cn.sylato.player.manager.CtrlBarDataManager;
import cn.sylato.player.util.ReportUtils;
import cn.sylato.player.viewmodel.LiveSingleFragmentViewModel;
import cn.sylato.util.BitmapUtil;
import cn.sylato.util.FileUtils;
import cn.sylato.util.LogDecoderUtils;
import cn.sylato.util.ResourceUtil;
import cn.sylato.util.SharedPreferencesMaganger;
import cn.sylato.util.UbiaUtil;
import cn.sylato.util.WifiAdmin;
import cn.sylato.view.IconToast;
import com.cysatec.Device;
import com.cysatec.deviceHandle.DeviceUtil;
import com.cysatec.deviceHandle.LivePlayerManager;
import com.cysatec.interfaceManager.P4P_clientFrameInfoCB_Interface;
import com.blankj.utilcode.util.LogUtils;
import com.sylato.util.Snap8MPPicTransfer;
import com.sylato.util.bean.UBIA_IO_SnapPicResp;
import com.sylato.vr.GLView;
import io.reactivex.disposables.Disposable;
import java.io.File;
import java.io.FileOutputStream;
import android.content.Intent;
import android.provider.Settings;
import cn.sylato.activity.feedback.FaultGuideActivity;
import cn.sylato.mv.data.busevent.IoCtrlEvent;
import cn.sylato.mv.data.busevent.PlayerEventOnBufferEnd;
import cn.sylato.mv.data.busevent.PlayerEventOnFirstFrame;
import cn.sylato.mv.data.busevent.PlayerEventOnLanSearchCB;
import cn.sylato.mv.data.busevent.PlayerEventShowAFCalibration;
import cn.sylato.mv.data.busevent.PlayerEventUpdataDeviceStatusBarViewData;
import cn.sylato.player.bean.DeviceLoginData;
import cn.sylato.player.bean.OfflineReason;
import cn.sylato.player.util.AutoSleepTimerManager;
import com.alibaba.android.arouter.launcher.ARouter;
import com.cysatec.interfaceManager.RefreshListCallbackInterface_Manager;
import com.cysatec.widget.DialogUtil;
import com.blankj.utilcode.util.CacheDiskUtils;
import com.sylato.IOTC.Packet;
import com.cysatec.deviceHandle.pipeline.UBIAMediaPlayerPipeline;
import com.blankj.utilcode.util.SPUtils;
import android.os.Bundle;
import cn.sylato.bean.EventResult;
import cn.sylato.interfaceManager.LiveViewTouchMoveCallBackInterface_Manager;
import cn.sylato.mv.data.busevent.DecodeLatLngEventBus;
import cn.sylato.mv.data.busevent.PlayerEventReceivePetLowPowerFromDevice;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.player.util.PlayerUtils;
import cn.sylato.widget.CommToastUtil;
import com.cysatec.deviceHandle.DeviceHandleManagerment;
import com.cysatec.interfaceManager.P4P_clientFrameInfoCB_Interface_Manager;
import com.blankj.utilcode.util.CacheDoubleUtils;
import com.guide.lib.GuideViewFragment;
import com.sylato.util.IOTypeRespHelper;
import com.sylato.util.bean.ParsedFrameInfoCBFrameInfo;
import com.sylato.util.bean.ParsedFrameInfoCBSeiInfo;
import com.sylato.util.bean.UBIA_IO_Send_Low_Battery_Resp;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import androidx.annotation.Nullable;
import cn.sylato.UbiaApplication;
import cn.sylato.mv.data.busevent.PlayerEventGLViewActionUp;
import cn.sylato.mv.data.busevent.PlayerEventPresetSetResp;
import cn.sylato.mv.data.busevent.PlayerEventSetZoomFactor;
import cn.sylato.mv.data.busevent.PlayerEventWatchStatus;
import cn.sylato.util.StringUtils;
import com.cysatec.widget.PlayerView;
import com.blankj.utilcode.util.ToastUtils;
import android.content.res.Configuration;
import androidx.annotation.NonNull;
import cn.sylato.mv.data.busevent.ConstantsEvent;
import cn.sylato.mv.data.busevent.PlayerEventObservableSubLiveData;
import cn.sylato.player.BR;
import cn.sylato.player.manager.PlayerFailedRequestManager;
import com.cysatec.database.DeviceDB;
import com.cysatec.deviceHandle.DeviceConnectManager;
import com.sylato.p4p.UBICAPIs;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import cn.sylato.util.PermissionUtil;
import com.cysatec.manager.DeviceManagerment;
import com.tbruyelle.rxpermissions2.RxPermissions;
import cn.sylato.mv.data.busevent.PlayerEventShowCalibration;
import com.guide.lib.GuideViewBundle;
import com.blankj.utilcode.util.ScreenUtils;
import com.sylato.IOTC.AVIOCTRLDEFs;
import java.util.concurrent.TimeUnit;

/**
 * Registered as a GL click listener, and in initCallback as a frame-info callback, so taps on the
 * video and per-frame metadata both arrive here. All work goes through
 * PlayerFragmentLiveSingleBinding and LiveSingleFragmentViewModel, which the base class supplies
 * as binding and viewModel.
 */
public class LiveSingleFragment<V extends ViewDataBinding, VM extends LiveSingleFragmentViewModel> extends BasePlayerFragment<PlayerFragmentLiveSingleBinding, LiveSingleFragmentViewModel>  implements GLView.GLClickListener, P4P_clientFrameInfoCB_Interface {

    /**
     * Per-instance log tag made of the simple class name and the hex identity hash, such as
     * LiveSingleFragment@1b2c3d, so log lines from two live pages alive at the same time can be
     * told apart.
     */
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());

    /**
     * Message codes handled by handleCommonMessage. They share one switch with the IO type codes
     * that IOCtrlResultCallback forwards as msg.what (43, 521, 897, 8467 and up), so a new code
     * must not reuse any of those values.
     */
    protected static final int OPEN_LOCK_RESULT = 215;
    protected static final int SEEKBAR_HIDE = 202;
    protected static final int CHECK_SIM = 225;
    public static final int CHECK_ICCID = 224;
    /**
     * Caller tags for fullScreenUI. Only the onConfigurationChanged tag changes its behavior, by
     * resetting the landscape PTZ and monitor toggles. The callers pass string literals, so each
     * literal must stay equal to its constant.
     */
    protected static final String FULL_SCREEN_UI_CALL_FROM_onResume = "onResume";
    protected static final String FULL_SCREEN_UI_CALL_FROM_onConfigurationChanged = "onConfigurationChanged";
    protected static final String FULL_SCREEN_UI_CALL_FROM_DeviceLogin = "DeviceLogin";

    /**
     * UID of the camera on screen. It comes from the device_uid argument in initParam and is
     * replaced in onLanSearchCb when the AP-mode search finds a device.
     */
    protected String mDevUID;
    /**
     * Device being played. It is null until initData (normal mode) or onLanSearchCb (AP mode) sets
     * it, and many handlers below use it without checking.
     */
    protected Device device;
    /**
     * Always set together with device to device.deviceInfo, in initData and in onLanSearchCb. The
     * PIR reports read battery and pir_freq_types through this reference.
     */
    protected DeviceInfo mDevice = null;
    /**
     * Subscription of the once-per-second calibration poll. startGetCalibrationStatusTimer
     * replaces it and stopGetCalibrationStatusTimer disposes it.
     */
    Disposable mGetCalibrationStatusTimer;
    /**
     * Optional PTZ panel injected through setPtzFragment. Zoom progress is mirrored into its two
     * scale seekbars and calibration steps are written into its calibrationStep, always behind a
     * null check.
     */
    protected PtzFragment ptzFragment;
    /**
     * True while the phone is on the device's own access-point network. It is computed in
     * initParam and flipped by checkT33AOVBle. In initData it selects the LAN search instead of
     * loading the device by UID.
     */
    protected boolean isApMode;
    /**
     * isSettingBri and isSettingVol make the brightness and volume gestures exclude each other
     * until onGLViewActionUp clears both. isRelay comes from the isRelayCamera argument and makes
     * the status bar run its login callback early in setupMonitor and onBufferEnd.
     */
    protected boolean isInitAudio, isSettingBri, isSettingVol, isRelay = false;

    /**
     * Frequent-PIR tip dialog. showPIRTipDialog builds a new one only when this is null or no
     * longer showing, so two tips never stack.
     */
    protected Dialog pIRtipDialog;
    /**
     * Holder shared by the AP-mode, BLE/WiFi, SIM and switch-WiFi dialogs. showOpenBleWifi and
     * showSwitchWifi return as soon as it is non-null, and nothing here resets it to null, so
     * after the first of these dialogs both of those methods show nothing more for this fragment.
     */
    private Dialog isSetApModeDialog;
    /**
     * Enable-WiFi prompt. showEnableWifiDialog returns when it is already set and nothing resets
     * it, so the prompt appears at most once per fragment.
     */
    private Dialog isEnableDialog;

    /**
     * Window attributes used to apply screen brightness. initParam sets them up and every
     * setBrightness call re-reads them from the window before changing them.
     */
    protected WindowManager.LayoutParams lp;
    /**
     * Holds whichever claim dialog was shown last (offer or success). The button handlers of both
     * dismiss this field.
     */
    Dialog claimLifeDialog;
    /**
     * Last non-zero record status seen while card_status is 1. onFrameInfoCallback compares each
     * new status against it so a card change toasts once. It starts at 0, which suppresses the
     * inserted or removed toast on the first change.
     */
    protected int cardState;


    /**
     * mCardFullDialog, mFormatSdDialog and mIgnoreFormatDialog act as guards. Each show method
     * builds its dialog only while its field is null, and the confirming handlers set the field
     * back to null so the prompt can appear again on a later trigger.
     */
    Dialog mCardFullDialog;
    Dialog mFormatSdDialog;
    Dialog mIgnoreFormatDialog;
    /**
     * Auto-sleep prompt. While it is showing, showPetGuardOfflineReasonDialog returns without
     * doing anything. onResume dismisses it for live-control devices unless the page is returning
     * from settings.
     */
    Dialog mAutoSleepDialog;
    String birdImg;
    /**
     * Epoch seconds at which the PIR tip was last shown. It is sent with every is_freq_pir report,
     * including the timeout report from commandTimeOutHandler.
     */
    long popupWindowTime;

    /**
     * Handler used to re-poll the SD card: status 1 in a 521 reply schedules message 1 here, and
     * message 1 calls getSdStatus. It is bound to the looper of the thread that builds the
     * fragment and shares handleCommonMessage with uiHandler, so a code sent to either handler
     * runs the same case.
     */
    protected Handler sdStatusHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return handleCommonMessage(msg);
        }
    });
    private int sdStatusRetry;
    /**
     * Epoch seconds captured when an 8MP snapshot is requested. It is the argument of the
     * file-info request, the first argument of the file-data request in begin8MPPicDownload, and
     * part of the temporary file name.
     */
    protected int mSnap8MPPicTime;

    /**
     * Set from outside through setIsShowingUpGradeDialog. While it is true, showGuideDialog shows
     * no guide.
     */
    private boolean isShowingUpGradeDialog;
    /**
     * Set when the enable-WiFi prompt opens. The next checkT33AOVBle call clears it and returns at
     * once. In onResume that is the call right after createCheckWifi, so the BLE check waits until
     * the prompt's cancel button runs it.
     */
    private boolean isCheckWifi;

    /**
     * Turns true in onFirstFrame and never turns back. It gates toggleFullScreen and lets
     * onFrameInfoCallback post buffer-end events.
     */
    private boolean onFirstFrameCalled = false;
    /**
     * 8MP picture transfer in progress. begin8MPPicDownload creates it, and accept8MPPicPacket
     * clears it once the file is complete. A chunk that arrives while it is null is dropped and
     * the loading dialog is closed.
     */
    private Snap8MPPicTransfer snap8MPPicTransfer;

    /**
     * Both pet-guard dialogs are only ever shown for pet-recorder devices. Their show and hide
     * helpers just dismiss them for any other device.
     */
    private Dialog mPetGuardCommLoadingDialog;
    private Dialog mPetGuardOfflineDialog;

    /**
     * Last decoded video size reported by the player's debug listener. The overlay shows it as
     * WxH, for example 1920x1080, or "unknown" while either value is 0.
     */
    protected int debugVideoWidth, debugVideoHeight;

    /**
     * Main-looper handler, so the debug overlay can be refreshed from any thread.
     * updateLiveDebugInfoView removes a pending run before posting, so a burst of requests
     * collapses into one redraw.
     */
    private final Handler liveDebugInfoHandler = new Handler(Looper.getMainLooper());
    private final Runnable liveDebugInfoUpdateRunnable = () -> updateLiveDebugInfoViewOnMainThread();


    /**
     * Player built per device in initPlayerManager. It stays null while device is null, which is
     * why every use checks it first.
     */
    protected LivePlayerManager livePlayerManager;
    protected int isLiveControl;
    /**
     * Rebuilt for the current device on each initCallBar run and shared by the top and bottom
     * control bars.
     */
    private CtrlBarDataManager mCtrlBarDataManager;
    /**
     * Calibration prompt. While it is showing, showGuideDialog does nothing, so the two overlays
     * never appear together.
     */
    private Dialog mCalibrationTipDialog;

    // Gives static and inner callers access to the instance log tag.
    public static String getLogTag(LiveSingleFragment fragment) {
        return fragment.TAG;
    }

    /**
     * Main message queue for IO responses and UI timers. IOCtrlResultCallback posts to it so
     * handleCommonMessage runs on this handler's looper rather than the callback thread. onDestroy
     * removes everything still queued here.
     */
    protected Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return handleCommonMessage(msg);
        }
    });

    /**
     * Static bridge that lets anonymous listeners such as the offline-dialog retry button reach
     * the private loading-dialog method.
     */
    public static void showPetGuardCommLoading(LiveSingleFragment fragment, boolean isVisible) {
        fragment.showHidePetGuardCommLoadingDialog(isVisible);
    }

    /**
     * Receives gesture events from the live view after initCallback registers it. Brightness and
     * volume exclude each other: the first gesture sets its flag and the other kind is ignored
     * until onGLViewActionUp clears both flags.
     */
    protected LiveViewTouchMoveCallBackInterface mLiveViewTouchMoveCallBack = new LiveViewTouchMoveCallBackInterface() {
        @Override
        public void onShowBrightness() {
            if (isSettingVol)
                return;
            isSettingBri = true;
            // Only the first event of a gesture, while the bar is still hidden, shows it and
            // schedules SEEKBAR_HIDE 3000 ms later. setBrightness re-posts the same code
            // (MSG_HIDE_BRI_VOL_SEEKBAR is also 202) on every step, so the bar hides 3 s after the
            // last change.
            if(binding.layoutBriSeekbar.briSeekbarLl.getVisibility()!= View.VISIBLE) {
                binding.layoutBriSeekbar.briSeekbarLl.setVisibility(View.VISIBLE);
                binding.layoutBriSeekbar.briSeekbar.setMax(100);
                binding.layoutVolSeekbar.volSeekbarLl.setVisibility(View.GONE);
                uiHandler.removeMessages(SEEKBAR_HIDE);
                uiHandler.sendEmptyMessageDelayed(SEEKBAR_HIDE, 3000);
            }
        }

        @Override
        public void onShowVolume() {
            if (isSettingBri)
                return;
            isSettingVol = true;
            // Same pattern as brightness: showing the volume bar hides the brightness bar and
            // starts the 3000 ms hide timer, which setVolume keeps pushing back while the drag
            // continues.
            if(binding.layoutVolSeekbar.volSeekbarLl.getVisibility()!= View.VISIBLE) {
                binding.layoutVolSeekbar.volSeekbarLl.setVisibility(View.VISIBLE);
                binding.layoutBriSeekbar.briSeekbarLl.setVisibility(View.GONE);
                uiHandler.removeMessages(SEEKBAR_HIDE);
                uiHandler.sendEmptyMessageDelayed(SEEKBAR_HIDE, 3000);
            }
        }

        @Override
        public void onSetBrightness(float brightness) {
            if (isSettingVol)
                return;
            isSettingBri = true;
            // Passes a relative step. setBrightness acts only while the bar is visible, so steps
            // that arrive before onShowBrightness has shown it change nothing.
            setBrightness(brightness, false);
        }

        @Override
        public void onSetVolume(int volume) {
            if (isSettingBri)
                return;
            isSettingVol = true;
            setVolume(volume, false);
        }



        @Override
        public void onGLViewScale(float zoomFactor) {
            LogUtils.dTag(TAG, "OnScale() zoomFactor=" + zoomFactor);
            // The seekbars hold zoom minus one, so factor 1.0 (no zoom) is progress 0 and factor
            // 2.5 is progress 1.5. Both PTZ seekbars get the same value so every zoom control
            // agrees.
            float p = zoomFactor - 1.0f;
            binding.layoutLandLiveSingle.landDirectionAndScaleView.scaleSeekBar.setProgress(p);
            if (ptzFragment != null && ptzFragment.ptzRightScaleView != null) {
                ptzFragment.ptzRightScaleView.scaleSeekBar.setProgress(p);
                ptzFragment.ptzHorizontalScaleViewNoPtz.scaleSeekBar.setProgress(p);
            }
        }

        @Override
        public void onGLViewScale(boolean isZoomIn) {
            float p;
            LogUtils.dTag(TAG, "OnScale() isZoomIn=" + isZoomIn );
            if (isZoomIn) {
                // Moves progress by one whole unit per discrete zoom gesture. For example,
                // progress 0.5 becomes 1.5 on zoom in and -0.5 on zoom out. This method sets no
                // bounds, so any limit comes from the seekbar itself.
                p = binding.layoutLandLiveSingle.landDirectionAndScaleView.scaleSeekBar.getProgressFloat() + 1.0f;
            } else {
                p = binding.layoutLandLiveSingle.landDirectionAndScaleView.scaleSeekBar.getProgressFloat() - 1.0f;
            }

            LogUtils.dTag(TAG, "OnScale() isZoomIn=" + isZoomIn + " getProgressFloat=" + binding.layoutLandLiveSingle.landDirectionAndScaleView.scaleSeekBar.getProgressFloat() + " progress=" + p);
            binding.layoutLandLiveSingle.landDirectionAndScaleView.scaleSeekBar.setProgress(p);
            // 右侧播放条的Seekbar同步
            if (ptzFragment != null && ptzFragment.ptzRightScaleView != null) {
                ptzFragment.ptzRightScaleView.scaleSeekBar.setProgress(p);
                ptzFragment.ptzHorizontalScaleViewNoPtz.scaleSeekBar.setProgress(p);

            }
        }

        @Override
        public void onGLViewScaleStop() {
            LogUtils.dTag(TAG, "OnScaleStop() " );
            // Converts progress back to a factor and sends ten times it as an integer, so progress
            // 1.5 (factor 2.5) sends 25. The same command goes to devices with focus 1 and to
            // those where isFocus2EyeLongShortFocus holds. device must be set here, since it is
            // used without a check.
            float p = binding.layoutLandLiveSingle.landDirectionAndScaleView.scaleSeekBar.getProgressFloat() + 1.0f;
            if (device.deviceInfo.focus == 1) {
                device.advancedSettings.setLensZoom((int) (10 * p));
            } else if (DeviceUtil.isFocus2EyeLongShortFocus(device.deviceInfo)) {
                device.advancedSettings.setLensZoom((int) (10 * p));
            }
        }

        @Override
        public void onGLViewActionUp() {
            LogUtils.dTag("touchesMoved","停止");
            // Ends the gesture lock so the next drag can choose brightness or volume again.
            isSettingBri = false;
            isSettingVol = false;

        }



    };

    /**
     * Runs 10 s after a BLE connect attempt (see getConnectBleAfterDelay). If the GATT step has
     * not reached 2 by then, it shows the expired-plan text and asks the view model to release the
     * GATT device.
     */
    private void releaseGattDevIfNotConnected() {
        if (BleManager.btGattStep != 2) {
            binding.playLoadingView.setText(getString(R.string.pay_flow_has_expired) + "." + getString(R.string.main_if_your_device_is_nearby));
            viewModel.releaseGattDev();
        }
    }


    /**
     * Maps streamTypeBtn to a landscape quality icon: 255 uses the auto drawables and 1 the HD
     * ones; 2 uses 4K or super HD depending on isLiveQuality4K; any other value, including a null
     * read as 0, uses the default icon. With disabled set, it returns the greyed variant used
     * while recording.
     */
    private int getQualityLandscapeDrawable(boolean disabled) {
        Integer streamTypeValue = (Integer) viewModel.streamTypeBtn.get();
        int streamType = streamTypeValue == null ? 0 : streamTypeValue;
        if (streamType == 255) {
            return disabled
                    ? R.drawable.video_btn_rate_auto_land_disable
                    : R.drawable.video_btn_rate_landspace_auto;
        } else if (streamType == 1) {
            return disabled
                    ? R.drawable.video_btn_rate_hd_landscape_disable
                    : R.drawable.video_btn_rate_landscape_selected;
        } else if (streamType == 2) {
            final Boolean isLiveQuality4k = viewModel.isLiveQuality4K.get();
            if (Boolean.TRUE.equals(isLiveQuality4k)) {
                return disabled
                        ? R.drawable.video_btn_rate_4k_land_disable
                        : R.drawable.video_btn_rate_landspace_4k;
            } else {
                return disabled
                        ? R.drawable.video_btn_rate_superhd_land_disable
                        : R.drawable.video_btn_landscape_superhd;
            }

        }
        return disabled ? R.drawable.video_btn_rate_sd_landscape_disable : R.drawable.video_btn_rate_landscape;
    }

    /**
     * Portrait counterpart of getQualityLandscapeDrawable for the top-bar button, with the same
     * stream-type cases and the same fallback for null or unknown values.
     */
    private int getQualityPortraitDrawable(boolean disabled) {
        Integer streamTypeValue = (Integer) viewModel.streamTypeBtn.get();
        int streamType = streamTypeValue == null ? 0 : streamTypeValue;
        if (streamType == 255) {
            return disabled
                    ? R.drawable.video_btn_rate_auto_disable
                    : R.drawable.video_btn_rate_auto;

        } else if (streamType == 1) {
            return disabled
                    ? R.drawable.player_ic_ctrl_bar_top_qulity_hd_disable
                    : R.drawable.player_ic_ctrl_bar_top_qulity_hd;
        } else if (streamType == 2) {
            final Boolean isLiveQuality4k = viewModel.isLiveQuality4K.get();
            if (Boolean.TRUE.equals(isLiveQuality4k)) {
                return disabled
                        ? R.drawable.video_btn_rate_4k_disable
                        : R.drawable.video_btn_rate_4k;
            } else {
                return disabled
                        ? R.drawable.video_btn_rate_superhd_disable
                        : R.drawable.video_btn_rate_superhd;
            }
        }
        return disabled ? R.drawable.video_btn_rate_disable : R.drawable.video_btn_rate;
    }


    /**
     * Runs 2000 ms after a PIR change command is sent. showPIRTipDialog posts what 20 and
     * handleCommonMessage posts 0x14, which is also 20. If the device replies with type 21 first,
     * IOCtrlResultCallback removes the message; otherwise this reports is_freq_pir with the
     * message text and the command result from arg1.
     */
    Handler commandTimeOutHandler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            if (msg.what == 20) {
                ReportUtils.updateLog("is_freq_pir", (String) msg.obj, true, String.format("0x%02x", 20), msg.arg1, -1, mDevUID, mDevice.battery, popupWindowTime, mDevice.pir_freq_types);
            }
            return false;
        }
    });


    /**
     * Chooses the first value that is set: the saved preference, then the window's own value, then
     * system brightness. A negative value means "not set", as with WindowManager.LayoutParams,
     * where a negative screenBrightness follows the system.
     */
    private float getInitScreenBrightness() {
        float screenBrightness = SharedPreferencesMaganger.getBrightness(getActivity());
        if (screenBrightness >= 0) {
            return screenBrightness;
        } else if (lp != null && lp.screenBrightness >= 0) {
            return lp.screenBrightness;
        } else {
            return UbiaUtil.getScreenBrightness(getActivity());
        }
    }

    /**
     * Acts only for devices whose plan is expired: if WiFi is off, it hides the loading view and
     * opens the enable-WiFi prompt, which also sets isCheckWifi.
     */
    private void createCheckWifi() {
        if (device != null && device.deviceInfo.isExpire) {
            WifiAdmin wifiAdmin = new WifiAdmin(getContext());
            if (!wifiAdmin.isWiFiActive(getActivity())) {
                viewModel.playLoadingViewVisibility.setValue(View.GONE);
                showEnableWifiDialog();
            }
        }
    }


    /**
     * Second step of the 8MP snapshot. The type-8772 response describes the file; if
     * Snap8MPPicTransfer rejects it, the loading dialog closes and false is returned. Otherwise it
     * sends the first data request with the segment count, the file size and a 1200-byte buffer,
     * and the chunks come back as type 263 into accept8MPPicPacket.
     */
    private boolean begin8MPPicDownload(int targetFileSize, UBIA_IO_SnapPicResp resp) {
        snap8MPPicTransfer = new Snap8MPPicTransfer(resp);
        if (!snap8MPPicTransfer.isValid()) {
            LogUtils.eTag(TAG, "8MP snap begin8MPPicDownload() invalid transfer");
            snap8MPPicTransfer = null;
            showHide8MPPicLoadingDialog(false);
            return false;
        }
        device.advancedSettings.get8MPPicFileData(targetFileSize, snap8MPPicTransfer.getSegmentCount(), 0, resp.fileSize, 0, new byte[1200]);
        return true;
    }


    /**
     * Last step of the 8MP snapshot. The verified bytes are written to a temporary .h265 file in
     * the cache directory, decoded into a Bitmap by livePlayerManager, scaled for the device and
     * saved to the SnapAlbum album, and the temporary file is then deleted. It runs on a new
     * thread because of the file I/O and decoding; the toast goes back through runOnUiThread and
     * the dialog through uiHandler.
     */
    private void handleCompleted8MPPicFile(byte[] snapFile) {
        if (snapFile == null) {
            LogDecoderUtils.dTag(TAG, "8MP snap handleCompleted8MPPicFile() snapFile is null");
            return;
        }
        LogUtils.dTag(TAG, "8MP snap handleCompleted8MPPicFile() start decode fileLength=" + snapFile.length + ", mSnap8MPPicTime=" + mSnap8MPPicTime);
        new Thread(() -> {
        try {
            // 保存为h265文件
            File file = new File(getActivity().getCacheDir(), "snap_" + mSnap8MPPicTime + ".h265");
            // If the write fails, the partial file is deleted before the exception is rethrown, so
            // the outer catch only has to close the dialog and log.
            try (FileOutputStream fout = new FileOutputStream(file)) {
                fout.write(snapFile);
            } catch (IOException e) {
                file.delete();
                throw e;
            }

            LogUtils.dTag(TAG, "8MP snap handleCompleted8MPPicFile() temp h265 saved path=" + file.getAbsolutePath() + ", length=" + file.length());

            // 然后解码出bitmap，保存到相册
            Bitmap mjpegBitmap = BitmapUtil.applyImageScale(livePlayerManager.decodeIFrameFileAtPath(file.getAbsolutePath()), device);

            String fileName = FileUtils.getScreenShotName(device, mDevUID);
            boolean success = false;
            if (mjpegBitmap != null) {
                success = BitmapUtil.saveImageNew(getActivity(), "SnapAlbum", fileName, mjpegBitmap);
            }
            LogUtils.dTag(TAG, "8MP snap handleCompleted8MPPicFile() save album success=" + success + ", bitmap=" + mjpegBitmap + ", fileName=" + fileName);

            // The loading dialog closes whether or not the save worked; only a successful save
            // shows the toast.
            showHide8MPPicLoadingDialog(false);

            if (success) {
                requireActivity().runOnUiThread(() -> IconToast.showToast(binding.rlMonitor, R.drawable.comm_ic_toast_success, ResourceUtil.getStr(R.string.player_snapshot_ok)));
            }

            // 最后删除h265文件
            boolean delResult = file.delete();
            LogUtils.dTag(TAG, "8MP snap handleCompleted8MPPicFile() delete temp success=" + delResult);
        } catch (Exception e) {
            showHide8MPPicLoadingDialog(false);
            LogUtils.eTag(TAG, "8MP snap handleCompleted8MPPicFile() decode failed", e);
        }
        }).start();
    }

    /**
     * Null or empty text is skipped. On Android 13 (TIRAMISU) and later, the current clip is
     * cleared before the new one is set. Any exception is only printed, so showSwitchWifi still
     * opens its dialog when copying the AP password fails.
     */
    private void copyTextToClipboard(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        try {
            ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                clipboardManager.clearPrimaryClip();
            }
            clipboardManager.setPrimaryClip(ClipData.newPlainText("Copied Text", msg));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Gives both control bars a new CtrlBarDataManager bound to the current device. It runs again
     * after an AP-mode login because device is replaced in onLanSearchCb.
     */
    private void initCtrlBar(String callFrom) {
        LogUtils.dTag(TAG, "initCtrlBar() callFrom=" + callFrom + " device=" + device);
        mCtrlBarDataManager = new CtrlBarDataManager();
        mCtrlBarDataManager.setDevice(device);
        binding.ctrlBarBottom.setData(viewModel, this, device,
                mCtrlBarDataManager);
        binding.ctrlBarTop.setData(viewModel, this, device,
                mCtrlBarDataManager);
    }

    /**
     * Called by the player's debug listener on whatever thread that uses. The overlay redraw goes
     * through liveDebugInfoHandler, so it always happens on the main looper.
     */
    private void updateDebugSize(int width, int height) {
        debugVideoWidth = width;
        debugVideoHeight = height;
        updateLiveDebugInfoView();
    }


    /**
     * The on* adapters below are the targets of the LiveData observers in initViewObservable and
     * the RxBus subscriptions in registerRxBus. Where the target needs nothing, they drop the
     * payload.
     */
    private void onExpireCover(Object unused) {
        showExpireExpireCover();
    }

    private void onStartRecord(Object unused) {
        startRecordUI();
    }

    private void on4GNoFlow(String uid) {
        show4GNoFlow(uid);
    }

    private void onFlowAlert(String msg) {
        showFlowAlertDialog(msg);
    }

    private void onT33Aov4GNoFlow(String msg) {
        showT33Aov4GNoFlow();
    }

    private void onShowPlayLoading(Object unused) {
        showPlayLoadingView();
    }

    private void onHideLoading(Object unused) {
        hideAllLoadingView();
    }

    private void onSaveRecordFail(Object unused) {
        IconToast.showToast(binding.rlMonitor, R.drawable.comm_ic_toast_fail, ResourceUtil.getStr(R.string.comm_live_save_record_fail));
    }

    private void onSaveRecordSuccess(Object unused) {
        IconToast.showToast(binding.rlMonitor, R.drawable.comm_ic_toast_success, ResourceUtil.getStr(R.string.comm_live_save_record_success));
    }

    private void onDeviceLogin(DeviceLoginData event) {
        DeviceLoginCallbackToUiInterface(event.getDid(), event.getFunction());
    }

    private void onOfflineReason(OfflineReason reason) {
        showOfflineReason0Dialog(reason);
    }

    private void onRequestAudioPermission(Object unused) {
        requestPermissionAudio();
    }

    private void onStopRecord(Object unused) {
        stopRecordUI();
    }

    private void onRequestWritePermission(Object unused) {
        requestPermissionWriteStorage();
    }

    private void onSavePhoto(Object unused) {
        savePhoto();
    }

    private void onSelectQuality(Object unused) {
        showSelectQualityDialog();
    }

    private void onToggleFullScreen(Object unused) {
        toggleFullScreen();
    }

    private void onSdMounting(Object unused) {
        showSdMountingDialog();
    }

    private void onClaimLifeTime(Object unused) {
        showClaimLifeTimeDialog();
    }

    /**
     * When the reconnect button becomes visible, the auto-sleep countdown pauses and pet recorders
     * get the connection-failed dialog; any other visibility value does nothing.
     */
    private void onReconnectVisibility(Integer visibility) {
        if (visibility == View.VISIBLE) {
            AutoSleepTimerManager.getInstance().pauseTimer("reconnectBtnVisibility");
            showPetGuardOfflineReasonDialog(true);
        }
    }

    private void onSwitchWifi(String msg) {
        showSwitchWifi(msg);
    }

    private void onMaxLimit(Object event) {
        showMaxLimitDialog();
    }

    private void onPetLowPower(Object unused) {
        showPetLowPowerDialog();
    }

    private void onWrongPassword(Object unused) {
        showWrongViewAccPwdDialog();
    }

    private void onAutoSleep(Object unused) {
        showAutoSleepDialog();
    }

    private void onClaimLifeTimeSuccess(Object unused) {
        showClaimLifeTimeSuccessDialog();
    }

    private void onIccidInvalid(String msg) {
        showIccidInvalidDialogDialog(msg);
    }

    private void onIccidInvalidContactUs(String msg) {
        showIccidInvalidDialogDialogContactUs(msg);
    }

    private void onDeviceStatusBarUpdate(PlayerEventUpdataDeviceStatusBarViewData event) {
        updateDeviceStatusBarViewData();
    }

    /**
     * Unpacks an IO result delivered over RxBus, already on the main thread, and sends it into
     * IOCtrlResultCallback, the same dispatcher used for all IO types.
     */
    private void onIoCtrlEvent(IoCtrlEvent event) {
        IOCtrlResultCallback(
                event.getSid(),
                event.getChannel(),
                event.getCommand(),
                event.getData(),
                event.getLen()
        );
    }

    ///////////////////////////////////////////////////////////////////////////
    // Event
    ///////////////////////////////////////////////////////////////////////////

    private void onAfCalibrationEvent(PlayerEventShowAFCalibration event) {
        // Calibration, first-frame and buffer-end events are ignored while the page is inactive,
        // so a fragment in the background does not start calibration or change its loading views.
        if (!viewModel.isOnActive) return;
        startAfCalibration();
    }

    private void onLanSearchEvent(PlayerEventOnLanSearchCB event) {
        onLanSearchCb(event.getDid());
    }

    private void onFirstFrameEvent(PlayerEventOnFirstFrame event) {
        if (!viewModel.isOnActive) return;
        onFirstFrame();
    }

    private void onBufferEndEvent(PlayerEventOnBufferEnd event) {
        if (!viewModel.isOnActive) return;
        onBufferEnd();
    }

    /**
     * Only a denial needs UI, a hint explaining the permission; a grant proceeds silently.
     */
    private void onAudioPermissionResult(Boolean granted) {
        if (!granted) {
            showPermissionTip(getString(R.string.comm_permission_tip_audio));
        }
    }

    private void onWriteStoragePermissionResult(Boolean granted) {
        if (!granted) {
            showPermissionTip(getString(R.string.comm_permission_tip_write));
        }
    }

    /**
     * Runs on an IO thread for savePhoto. It takes the scaled frame of monitor 1 and saves it
     * under the device's screenshot name. A null frame is passed on to saveImageNew unchanged, and
     * its result becomes the Boolean the caller sees.
     */
    private Boolean saveSnapshotToGallery() {
        Bitmap snapshot = getSnapshot1();
        String screenShotName = FileUtils.getScreenShotName(device, mDevUID);
        LogUtils.dTag(TAG, "savePhoto bitmap=" + snapshot + ",fileName=" + screenShotName);
        return BitmapUtil.saveImageNew(getActivity(), "XegaPro", screenShotName, snapshot);
    }

    /**
     * A true result shows the success toast. A false result shows nothing.
     */
    private void onSavePhotoResult(Boolean result) {
        if (result) {
            IconToast.showToast(binding.rlMonitor, R.drawable.comm_ic_toast_success, ResourceUtil.getStr(R.string.player_snapshot_ok));
        }
    }

    private static void onSavePhotoError(Throwable error) {
    }

    ///////////////////////////////////////////////////////////////////////////
    // click
    ///////////////////////////////////////////////////////////////////////////

    private void onAutoSleepExit(View v) {
        // Exit closes the whole activity, not only the dialog.
        mAutoSleepDialog.dismiss();
        getActivity().finish();
    }

    private void onAutoSleepContinue(View v) {
        // Resets the auto-sleep count before reconnecting, and passes a caller tag that names this
        // path.
        AutoSleepTimerManager.getInstance().resetCurrentSecond("clickDialogOK");
        mAutoSleepDialog.dismiss();
        viewModel.reconnect("LiveSingleFragment#showAutoSleepDialog#continue");
    }

    private void onClaimLifeTimeConfirm(View v) {
        claimLifeDialog.dismiss();
        // Dismisses the offer and asks the view model to claim the lifetime plan; the success
        // dialog later arrives through showClaimLifeSuccessDialog.
        viewModel.claimLifetimePlan();
    }

    private void onClaimLifeTimeSuccessOk(View view) {
        claimLifeDialog.dismiss();
    }

    /**
     * Cancel button of the enable-WiFi prompt. With isCheckWifi already consumed in onResume, this
     * call runs the full BLE and AP check.
     */
    private void onEnableWifiCheckBle(View v) {
        checkT33AOVBle();
    }

    /**
     * Opens the system WiFi list. startActivity throws when no activity handles the intent, so the
     * failure is logged instead of crashing the page.
     */
    private void onEnableWifiSettings(View v) {
        if (viewModel.device != null) {
            try {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);
            } catch (Exception e) {
                LogUtils.eTag(TAG, "gotoSystemWifiList() error=" + e.getMessage());
            }
        }
    }

    /**
     * Dismisses the prompt, shows the wait dialog and sends the format command. The type-897 reply
     * with data[5] equal to 100 closes the wait dialog. Resetting the field lets
     * showFormatSdDialog prompt again later.
     */
    private void onFormatSdConfirm(View v) {
        mFormatSdDialog.dismiss();
        showWaitDialog(90);
        device.advancedSettings.formatSdStorage();
        mFormatSdDialog = null;
    }

    /**
     * Always runs on uiHandler, through showHide8MPPicLoadingDialog. Showing opens the base class
     * loading dialog with the refresh text; hiding dismisses it.
     */
    private void onHide8MPPicLoading(boolean show) {
        LogUtils.dTag(TAG, "8MP snap showHide8MPPicLoadingDialog() show=" + show);
        if (show) {
            showDialog(getString(R.string.comm_refresh_loading), 20);
        } else {
            dismissDialog();
        }
    }

    private void onIccidInvalidExit(View view) {
        getActivity().finish();
    }

    private void onIccidContactUsExit(View view) {
        getActivity().finish();
    }

    /**
     * Opens the after-sales chat group for this device, then finishes the activity if the fragment
     * is still attached.
     */
    private void onIccidContactUsGroup(View view) {
        viewModel.getIMGroup(getActivity(), device.getUid(), device.deviceInfo.nickName, "AfterSales");
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Ignore: sends setIgnoreFormat to the device and clears the guard so the prompt can return
     * later.
     */
    private void onIgnoreFormat(View v) {
        mIgnoreFormatDialog.dismiss();
        device.advancedSettings.setIgnoreFormat();
        mIgnoreFormatDialog = null;
    }

    /**
     * Format: same formatting sequence as the unformatted-card prompt, from the ignore-format
     * dialog.
     */
    private void onIgnoreFormatAndFormat(View v) {
        mIgnoreFormatDialog.dismiss();
        showWaitDialog(90);
        device.advancedSettings.formatSdStorage();
        mIgnoreFormatDialog = null;
    }

    private void onMaxLimitExit(View view) {
        getActivity().finish();
    }

    /**
     * Opens the fault guide for this device's UID.
     */
    private void onFaultGuide(View v) {
        Intent intent = new Intent(getActivity(), FaultGuideActivity.class);
        intent.putExtra("uid", device.getUid());
        startActivity(intent);
    }

    /**
     * Contacts support for the device named in the offline reason, which may differ from the one
     * on screen.
     */
    private void onOfflineReasonContact(OfflineReason offlineReason, View v) {
        viewModel.getIMGroup(getActivity(), offlineReason.getUid(), offlineReason.getNickName(), "AfterSales");
    }

    /**
     * "Don't show again": stores the UID under itself in the disk cache named by the uid parameter
     * (T32_OPEN_BLE at the only call site). showOpenBleWifi returns early for any non-empty value
     * there.
     */
    private void onOpenBleWifiCache(String uid, View view) {
        CacheDiskUtils.getInstance(uid).put(mDevUID, mDevUID);
    }

    /**
     * When isCheck is true, it opens general settings if the view model reports Bluetooth on,
     * otherwise Bluetooth settings. When isCheck is false, the button leads nowhere.
     */
    private void onOpenBleWifiSettings(boolean v, View view) {
        if (v) {
            if (viewModel.isBlueOpen) {
                startActivity(new Intent(Settings.ACTION_SETTINGS));
            } else {
                startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
            }
        }
    }

    /**
     * The quality dialog's four choices pass stream types 0, 1, 2 and 255 to changeCH, the same
     * codes the quality drawables check for.
     */
    private void onSelectChannel0(View v) {
        viewModel.changeCH(0);
    }

    private void onSelectChannel1(View v) {
        viewModel.changeCH(1);
    }

    private void onSelectChannel2(View v) {
        viewModel.changeCH(2);
    }

    private void onSelectChannel255(View v) {
        viewModel.changeCH(255);
    }

    /**
     * OK of the AP-mode dialog hides the expired-plan cover.
     */
    private void onApModeExpireCoverHide(View v) {
        viewModel.showAPModeIsExpireCoverVisibility.setValue(View.GONE);
    }

    /**
     * Opens the data-plan page for the current device with PAY_TYPE 1, only when the view model
     * holds a device.
     */
    private void onSimTipPlanClick(View v) {
        if (viewModel.device != null) {
            ARouter.getInstance()
                    .build("/pay/main/data_plan")
                    .withString("uid", viewModel.device.getUid())
                    .withString("iccid", viewModel.device.deviceInfo.iccid)
                    .withString("name", viewModel.device.deviceInfo.nickName)
                    .withInt("PAY_TYPE", 1)
                    .navigation();
        }
    }

    /**
     * Same as the enable-WiFi settings button. It is reached from the switch-WiFi dialog after the
     * AP password has been copied.
     */
    private void onSwitchWifiSettings(View v) {
        if (viewModel.device != null) {
            try {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);
            } catch (Exception e) {
                LogUtils.eTag(TAG, "gotoSystemWifiList() error=" + e.getMessage());
            }
        }
    }

    /**
     * Asks the device list to refresh before leaving, so it reflects the failed login.
     */
    private void onWrongPasswordExit(View view) {
        RefreshListCallbackInterface_Manager.getInstance().OnRefreshListCallback();
        getActivity().finish();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Logic
    ///////////////////////////////////////////////////////////////////////////

    private void onBufferEnd() {
        // Runs for PlayerEventOnBufferEnd while the page is active. It hides every loading view,
        // lets the view model react, and for relay cameras repeats the status bar's login
        // callback.
        LogUtils.dTag(TAG, "onBufferEnd() onFirstFrameCalled=" + onFirstFrameCalled);
        hideAllLoadingView();
        viewModel.onBufferEnd();

        if (isRelay) {
            binding.deviceStatusBarView.DeviceLoginCallbackToUiInterface(mDevUID);
        }
    }

    /**
     * Parses a calibration status reply (type 8487). It reads little-endian ints at offsets 0, 8,
     * 12, 16 and 20, and the state byte at offset 4, so data must hold at least 24 bytes. States 1
     * and 6 leave the poll running. Any other state stops the poll and goes to showCalibration,
     * which acts only on 6, 7 and 8. The state is always copied into ptzFragment.
     */
    private void onGetCalibrationStatus(byte[] data) {
        byte ucState = data[4];
        byte[] bInt = new byte[4];
        System.arraycopy(data, 0, bInt, 0, 4);
        int iResult = Packet.byteArrayToInt_Little(bInt);
        byte[] bStepDiffX = new byte[4];
        System.arraycopy(data, 8, bStepDiffX, 0, 4);
        int uStepDiffX = Packet.byteArrayToInt_Little(bStepDiffX);
        byte[] bStepDiffY = new byte[4];
        System.arraycopy(data, 12, bStepDiffY, 0, 4);
        int uStepDiffY = Packet.byteArrayToInt_Little(bStepDiffY);
        byte[] bStepMaxX = new byte[4];
        System.arraycopy(data, 16, bStepMaxX, 0, 4);
        int uStepMaxX = Packet.byteArrayToInt_Little(bStepMaxX);
        byte[] bStepMaxY = new byte[4];
        System.arraycopy(data, 20, bStepMaxY, 0, 4);
        int uStepMaxY = Packet.byteArrayToInt_Little(bStepMaxY);

        LogUtils.dTag(TAG, String.format("ucState=%s,iResult=%s,uStepDiffX=%s,uStepDiffY=%s,uStepMaxX=%s,uStepMaxY=%s", (int) ucState, iResult, uStepDiffX, uStepDiffY, uStepMaxX, uStepMaxY));
        if (ucState != 1 && ucState != 6) {
            stopGetCalibrationStatusTimer();
            showCalibration(true, ucState);
        }
        if (ptzFragment != null) ptzFragment.calibrationStep = ucState;
    }

    /**
     * OK returns to the home page with isNeedGetDevice set and finishes this activity.
     */
    private void show4GNoFlow(String message) {
        DialogUtil.getInstance().showCommTipDialog(
                getContext(),
                null,
                message,
                null,
                getString(R.string.comm_ok),
                null,
                view -> {
                    ARouter.getInstance().build("/main/home/main").withBoolean("isNeedGetDevice", true).navigation(getContext());
                    getActivity().finish();
                });
    }

    /**
     * Marks calibration as prompted before the dialog shows, so onFirstFrame will not prompt again
     * for this UID even if the user cancels. OK sets the view model's static
     * isToFrequncyViewActivity flag and opens the frequency view in mode 1 for this device.
     */
    private void showCalibrationTipDialog() {
        SharedPreferencesMaganger.setCalibration(getContext(), mDevUID, true);
        mCalibrationTipDialog = DialogUtil.getInstance().showCommTipDialog(
                getContext(),
                getString(R.string.comm_calibration_tip_dialog_title),
                getString(R.string.comm_calibration_tip_dialog_msg),
                getString(R.string.comm_cancel),
                getString(R.string.comm_ok),
                null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LiveSingleFragmentViewModel.isToFrequncyViewActivity = true;
                        ARouter.getInstance()
                                .build("/player/live/activity/frequency_view")
                                .withString("device_uid", mDevUID)
                                .withInt("frequency_view_mode", 1)
                                .navigation();
                    }
                }
        );

    }

    /**
     * The null guard means repeated triggers (onResume, frame info, tfCardStatus) send the type-4
     * card report and build the dialog only once. The check callback, called with true, formats
     * exactly like the unformatted-card prompt; the other button only clears the guard.
     */
    private void showCardFullDialog() {
        if (mCardFullDialog == null) {
            ReportUtils.reportTFCardException(
                    device,
                    "4",
                    device.deviceInfo.is4GDevice ? "4g" : "wifi", // 网络类型
                    device.advancedSettings.firmwareVersion, // 软件版本
                    String.valueOf(device.deviceInfo.modelNum),
                    device.deviceInfo.is4GDevice ? device.advancedSettings.firmwareVersion4G : "",
                    device.deviceInfo.is4GDevice ? device.advancedSettings.firmwareVersion4G : "", // 4G版本
                    String.valueOf(device.deviceInfo.hardware_pkg)
            );

            mCardFullDialog = DialogUtil.getInstance().showCommCheckDialog(getContext(),
                    getString(R.string.player_tfcard_loading_tips),
                    getString(R.string.player_tfcard_has_copied),
                    getString(R.string.comm_cancel),
                    getString(R.string.player_tfcard_format),
                    new DialogUtil.CheckBoxCallback() {
                        @Override
                        public void show(boolean isShown) {
                            if (isShown) {
                                mCardFullDialog.dismiss();
                                showWaitDialog(90);
                                device.advancedSettings.formatSdStorage();
                                mCardFullDialog = null;
                            }
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mCardFullDialog = null;
                        }
                    }, true);
        }
    }


    /**
     * 显示领取生命时间提示框
     */
    private void showClaimLifeTimeDialog() {
        // Shown when the view model asks for it. Its button dismisses the dialog and claims the
        // plan, and the success dialog later reuses claimLifeDialog.
        claimLifeDialog = DialogUtil.getInstance().showCommTipDialog(getContext(),
                getString(R.string.player_trial_cellular_data_has_been_used_up), getString(R.string.player_go_to_get), v -> onClaimLifeTimeConfirm(v));
    }

    /**
     * 生命时间领取成功提示框
     */
    private void showClaimLifeTimeSuccessDialog() {
        // Replaces the offer in claimLifeDialog, so the OK button dismisses this success dialog.
        claimLifeDialog = DialogUtil.getInstance().showCommTipDialog(getContext(),
                getString(R.string.player_pick_up_the_package_successfully), getString(R.string.comm_ok), v -> onClaimLifeTimeSuccessOk(v));
    }

    /**
     * Shown at most once, since isEnableDialog is never reset. Cancel runs the deferred BLE check;
     * confirm opens the system WiFi list.
     */
    private void showEnableWifiDialog() {
        if (isEnableDialog != null) return;
        isCheckWifi = true;
        isEnableDialog = DialogUtil.getInstance().showCommTipDialog(getContext(),
                null,
                getString(R.string.add_wifi_disconnect),
                getString(R.string.comm_cancel),
                getString(R.string.comm_notify_tip_yes),
                v -> onEnableWifiCheckBle(v),
                v -> onEnableWifiSettings(v)
        );
    }

    /**
     * 显示当前流量已经过期
     */
    private void showExpireExpireCover() {
        // Swaps the expired cover for the loading view carrying the expired-plan and "device
        // nearby" text, the same text used by showT33Aov4GNoFlow.
        viewModel.playLoadingViewVisibility.setValue(View.VISIBLE);
        viewModel.showAPModeIsExpireCoverVisibility.setValue(View.GONE);
        binding.playLoadingView.setText(getString(R.string.pay_flow_has_expired)+"."+getString(R.string.main_if_your_device_is_nearby));
    }

    /**
     * 显示加流量的提示dialog
     */
    private void showFlowAlertDialog(String tipMsg) {
        // Renew opens the data-plan page for the device and then always finishes the activity,
        // even when device is null. Exceptions while building the dialog are printed and
        // swallowed, so this is safe to call before the page is fully attached.
        try {
            DialogUtil.getInstance().showCommTipDialog(getContext(),
                null,
                tipMsg,
                getString(R.string.comm_cancel),
                getString(R.string.main_cloud_renew),
                null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (device != null){
                            ARouter.getInstance()
                                    .build("/pay/main/data_plan")
                                    .withString("uid", device.getUid())
                                    .withString("iccid",device.deviceInfo.iccid)
                                    .withString("name", device.deviceInfo.nickName)
                                    .withBoolean("isNoAdd",false)
                                    .withInt("PAY_TYPE",1)
                                    .navigation();
                        }
                        getActivity().finish();
                    }
                });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示TF卡未格式化弹框
     */
    private void showFormatSdDialog() {
        // Setting TfCardIn to 2 first means onFrameInfoCallback, which prompts only while TfCardIn
        // is not 2, stops asking on every frame. Only Yes has a handler; No leaves the guard set,
        // so this prompt does not come back on this page.
        if (mFormatSdDialog == null) {
            device.deviceInfo.TfCardIn = 2;
            ReportUtils.reportTFCardException(device, "1",
                    device.deviceInfo.is4GDevice ? "4g" : "wifi",
                    device.advancedSettings.firmwareVersion,
                    String.valueOf(device.deviceInfo.modelNum),
                    device.deviceInfo.is4GDevice ? device.advancedSettings.firmwareVersion4G : "",
                    device.deviceInfo.is4GDevice ? device.advancedSettings.firmwareVersion4G : "",
                    String.valueOf(device.deviceInfo.hardware_pkg));
            mFormatSdDialog = DialogUtil.getInstance().showCommTipDialog(getContext(),
                    null, getString(R.string.cloud_tf_card_no_format),
                    getString(R.string.comm_no),
                    getString(R.string.comm_yes),
                    null,
                    v -> onFormatSdConfirm(v));
        }
    }

    /**
     * 忽略格式化框
     */
    private void showIgnoreFormatDialog() {
        // Clearing need_format first means tfCardStatus and frame info will not pick this prompt
        // again. Ignore tells the device to ignore the card; Format formats it.
        if (mIgnoreFormatDialog == null) {
            device.deviceInfo.need_format = 0;
            ReportUtils.reportTFCardException(device, "2", device.deviceInfo.is4GDevice ? "4g" : "wifi",
                    device.advancedSettings.firmwareVersion,
                    String.valueOf(device.deviceInfo.modelNum),
                    device.deviceInfo.is4GDevice ? device.advancedSettings.firmwareVersion4G : "",
                    device.deviceInfo.is4GDevice ? device.advancedSettings.firmwareVersion4G : "",
                    String.valueOf(device.deviceInfo.hardware_pkg));
            mIgnoreFormatDialog = DialogUtil.getInstance().showCommTipDialog(getContext(),
                    null, getString(R.string.player_uncompletely_format_tip),
                    getString(R.string.player_uncompletely_format_ignore),
                    getString(R.string.player_tfcard_format),
                    view -> onIgnoreFormat(view),
                    view -> onIgnoreFormatAndFormat(view));
        }
    }

    /**
     * 显示SD卡正在挂载弹框
     */
    private void showSdMountingDialog() {
        // Information only: a single OK button with no handler.
        DialogUtil.getInstance().showCommTipDialog(getContext(),
                getString(R.string.player_tfcard_isloading),
                getString(R.string.setting_ok),
                null);
    }

    /**
     * 高清画质选择弹框
     */
    private void showSelectQualityDialog() {
        // Opens only after a connected session has drawn its first frame. The 4K flag is refreshed
        // first so the dialog and later icons agree on the 4K/super HD choice; the current
        // streamTypeBtn value marks the selection.
        if (device == null || !device.isConnectSuccess()) return;
        if (device != null && !device.isOnFirstFrame()) return;
        viewModel.refreshLiveQuality4K();
        DialogUtil.getInstance().showSelectQualityDialog(
                getContext(),
                DeviceUtil.isLiveQualityDialogSupportSuperHd(device.deviceInfo),
                DeviceUtil.isLiveQualityDialogSupport4K(device.deviceInfo),
                DeviceUtil.isLiveQualityDialogSupportAuto(device.deviceInfo),
                viewModel.streamTypeBtn.get(),
                v -> onSelectChannel0(v),
                v -> onSelectChannel1(v),
                v -> onSelectChannel2(v),
                v -> onSelectChannel255(v));
    }

    /**
     * 显示开启蓝牙和WiFi提示框
     */
    private void showOpenBleWifi(String tips, boolean isCheck) {
        // Shown only when no shared AP dialog exists yet and "don't show again" was never chosen
        // for this UID in the T32_OPEN_BLE cache.
        if (isSetApModeDialog != null) return;
        String pwdFilterNull = CacheDiskUtils.getInstance("T32_OPEN_BLE").getString(mDevUID, "");
        if (!"".equals(pwdFilterNull)) return;
        if (isSetApModeDialog != null && isSetApModeDialog.isShowing()) isSetApModeDialog.dismiss();

        isSetApModeDialog = DialogUtil.getInstance().showCommTipDialog(getContext(),
                null,
                tips,
                getString(R.string.main_no_show_again),
                getString(isCheck ? R.string.comm_notify_tip_yes : R.string.comm_ok),
                v -> onOpenBleWifiCache("T32_OPEN_BLE", v),
                v -> onOpenBleWifiSettings(isCheck, v));
    }

    /**
     * 设置AP模式提示框
     */
    private void showSetApMode(String tips) {
        // Replaces any visible shared dialog. Its OK hides the expired-plan cover.
        LogUtils.dTag(TAG, "checkT32AOVBle() -> showSetApMode()");
        if (isSetApModeDialog != null && isSetApModeDialog.isShowing()) isSetApModeDialog.dismiss();

        isSetApModeDialog = DialogUtil.getInstance().showCommTipDialog(getContext(),
                null,
                tips,
                null,
                getString(R.string.comm_ok),
                null,
                v -> onApModeExpireCoverHide(v));
    }

    /**
     * 流量提示框(卡实在过期了展示，、、获取当前卡流量时)
     */
    private void showSimTip(String tips) {
        // Replaces any visible shared dialog. Recharge opens the data-plan page.
        if (isSetApModeDialog != null && isSetApModeDialog.isShowing()) isSetApModeDialog.dismiss();
        isSetApModeDialog = DialogUtil.getInstance().showCommTipDialog(getContext(),
                null,
                tips,
                getString(R.string.comm_cancel),
                getString(R.string.comm_setting_4g_recharge),
                null,
                v -> onSimTipPlanClick(v));
    }

    /**
     * 显示切换WIFI弹框
     */
    private void showSwitchWifi(String tips) {
        // Copies the device's AP password to the clipboard first, so the user can paste it in the
        // system WiFi screen that the confirm button opens.
        if (isSetApModeDialog != null) return;
        copyTextToClipboard(device.deviceInfo.ap_password);
        isSetApModeDialog = DialogUtil.getInstance().showCommTipDialog(getContext(),
                null,
                tips,
                getString(R.string.comm_cancel),
                getString(R.string.ad_dev_configure_),
                null,
                view -> onSwitchWifiSettings(view));
    }

    /**
     * Same loading-view text as showExpireExpireCover, applied in the opposite order: the cover is
     * hidden first, then the loading view shown.
     */
    private void showT33Aov4GNoFlow() {
        viewModel.showAPModeIsExpireCoverVisibility.setValue(View.GONE);
        viewModel.playLoadingViewVisibility.setValue(View.VISIBLE);
        binding.playLoadingView.setText(getString(R.string.pay_flow_has_expired) + "."+getString(R.string.main_if_your_device_is_nearby));
    }

    /**
     * 显示宠物低电量弹框
     */
    private void showPetLowPowerDialog() {
        //只能在当前页面才能弹出框
        if (!viewModel.isOnActive) return;
        // The single button returns to the home page at index 0; the activity is not finished
        // here.
        DialogUtil.getInstance().showCommTipDialog(getContext(),
                R.drawable.comm_ic_warning,
                getString(R.string.player_ptz_ai_track_dialog_title),
                getString(R.string.player_low_battery_tip4),
                null,
                getString(R.string.add_back_to_home_page),
                null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogUtils.dTag(getLogTag(LiveSingleFragment.this), "showPetLowPowerDialog() click");
                        ARouter.getInstance().build("/main/home/main")
                                .withInt("home_page_index", 0).navigation(getContext());
                    }
                });
    }

    /**
     * 显示/隐藏宠物设备的通用加载框
     */
    private void showHidePetGuardCommLoadingDialog(boolean isShow) {
        // A dialog already showing is dismissed before a new one replaces it, so at most one is
        // visible. For devices that are not pet recorders, even a request to show only dismisses.
        if (device != null && DeviceUtil.isPetRecorder(device.deviceInfo)) {
            if (isShow) {
                if (mPetGuardCommLoadingDialog != null && mPetGuardCommLoadingDialog.isShowing()) mPetGuardCommLoadingDialog.dismiss();
                mPetGuardCommLoadingDialog = DialogUtil.getInstance().showCommLoadingDialog(getContext());
            } else {
                if (mPetGuardCommLoadingDialog != null && mPetGuardCommLoadingDialog.isShowing()) mPetGuardCommLoadingDialog.dismiss();
            }
        } else {
            if (mPetGuardCommLoadingDialog != null && mPetGuardCommLoadingDialog.isShowing()) mPetGuardCommLoadingDialog.dismiss();
        }
    }

    /**
     * Posts to uiHandler so the download thread can call it. onDestroy posts this after clearing
     * uiHandler, so that final dismiss still runs.
     */
    private void showHide8MPPicLoadingDialog(boolean isShow) {
        uiHandler.post(() -> onHide8MPPicLoading(isShow));
    }

    /**
     * 显示宠物设备连接失败弹框
     */
    private void showPetGuardOfflineReasonDialog(boolean isShow) {
        // Shows nothing while the auto-sleep prompt is visible. For pet recorders, showing first
        // closes the loading dialog and returns if the offline dialog is already up. Retry reopens
        // the loading dialog and reconnects.
        LogUtils.dTag(TAG, "showPetGuardOfflineReasonDialog() isShow="+isShow);
        if (mAutoSleepDialog != null && mAutoSleepDialog.isShowing()) {
            LogUtils.dTag(TAG, "mAutoSleepDialog.isShowing()");
            return;
        }

        if (device != null && DeviceUtil.isPetRecorder(device.deviceInfo)) {
            if (isShow) {
                showHidePetGuardCommLoadingDialog(false);
                if (mPetGuardOfflineDialog != null && mPetGuardOfflineDialog.isShowing()) return;
                mPetGuardOfflineDialog = DialogUtil.getInstance().showCommTipDialog(getContext(),
                        null,
                        getString(R.string.add_failed_to_connect_to_device),
                        getString(R.string.comm_cancel),
                        getString(R.string.comm_retry),
                        null,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showPetGuardCommLoading(LiveSingleFragment.this, true);
                                viewModel.reconnect("LiveSingleFragment#showPetGuardOfflineReasonDialog#retry");
                            }
                        });
            } else {
                if (mPetGuardOfflineDialog != null && mPetGuardOfflineDialog.isShowing()) mPetGuardOfflineDialog.dismiss();
            }
        } else {
            if (mPetGuardOfflineDialog != null && mPetGuardOfflineDialog.isShowing()) mPetGuardOfflineDialog.dismiss();
        }
    }

    /**
     * Runs after a device login, from LoginCallbackToUiLiveData. When the login UID matches this
     * device and its sid is non-negative, the pipeline's audio is pointed at the device. Later
     * steps set up the views and the layout. device must already be set, because it is read after
     * the UID check without a null test.
     */
    public void DeviceLoginCallbackToUiInterface(String uid, byte[] msgbuf) {
        LogUtils.dTag(TAG, "DeviceLoginCallbackToUiInterface()");

        if (device != null && uid.equals(device.getUid()) && device.getSid() >= 0) {
            if (livePlayerManager != null) {
                UBIAMediaPlayerPipeline pipeline = livePlayerManager.getPipeline();
                if (pipeline != null) {
                    pipeline.updateActiveAudioDevice(device);
                }
            }
        }

        // When 4G is not authorised, login handling stops here and the rest is left to uiHandler's
        // CHECK_SIM message. The AP-mode setup, status views, monitor size and top control bar below are
        // then never updated by this call.
        if (device.deviceInfo.noAuth4G == 1) {
            // 4G未授权，交给uiHandler处理
            uiHandler.sendEmptyMessage(CHECK_SIM);
            return;
        }

        // After an AP-mode login the device came from onLanSearchCb, so the monitor, control bars
        // and landscape panels are bound to it here instead of in initData.
        if (isApMode) {
            setupMonitor();
            initCtrlBar("DeviceLoginCallbackToUiInterface() isApMode");
            ((PlayerFragmentLiveSingleBinding)binding).layoutLandLiveSingle.landDirectionAndScaleView.setData(device);
            ((PlayerFragmentLiveSingleBinding)binding).layoutLandLiveSingle.joystickViewLand.setDevice(device);
        }

        ((PlayerFragmentLiveSingleBinding)binding).deviceStatusBarView.DeviceLoginCallbackToUiInterface(uid);
        ((PlayerFragmentLiveSingleBinding)binding).playLoadingView.DeviceLoginCallbackToUiInterface(uid);


        // updateMonitorSize picks the size from the current orientation, whatever the argument.
        updateMonitorSize(false);

        //是否针对这个摄像头分割，如果分割那么就走分割流程
        if (device.deviceInfo.split_view == 0 || isApMode) {
            // AP mode forces split_view to 0 on the device info, so the single-view fullscreen
            // layout is always applied.
            if (isApMode) device.deviceInfo.split_view = 0;

            fullScreenUI("DeviceLogin");
        }

        ((PlayerFragmentLiveSingleBinding)binding).ctrlBarTop.DeviceLoginCallbackToUiInterface(uid, msgbuf);

        // Login ends the pet-recorder loading dialog that onViewCreated opened.
        showHidePetGuardCommLoadingDialog(false);
    }

    /**
     * 切换是否显示开发者信息的状态
     * 必须在主线程中执行
     */
    private void updateLiveDebugInfoViewOnMainThread() {
        // The view can be gone when a late post arrives after the view is destroyed.
        if (binding == null) {
            return;
        }

        // The IS_SHOW_LIVE_DEBUG_INFO preference is read on every refresh, so changing it
        // elsewhere takes effect at the next update.
        boolean isShow = SPUtils.getInstance().getBoolean("IS_SHOW_LIVE_DEBUG_INFO");

        binding.tvLiveDebugInfo.setVisibility(isShow ? View.VISIBLE : View.GONE);
        if (!isShow) {
            return;
        }

        if (device == null || device.deviceInfo == null) {
            return;
        }

        // actualStreamIndex shows -1 when there is no player yet. With auto quality, it can differ
        // from requestStreamIndex once clientFrameInfoCB sees frames.
        String resolution = "unknown";
        if (debugVideoWidth > 0 && debugVideoHeight > 0) {
            resolution = debugVideoWidth + "x" +debugVideoHeight;
        }

        binding.tvLiveDebugInfo.setText(
                "resolution: " + resolution +
                "\nmodelType: " + device.deviceInfo.modelType +
                "\nvrexttype: " + device.deviceInfo.vrexttype +
                "\ndataChannel: " + device.deviceInfo.isSupportDataChannel +
                "\nrequestStreamIndex: " + device.deviceInfo.getStreamIndex() +
                "\nactualStreamIndex: " + (livePlayerManager != null ? livePlayerManager.getAutoActualStreamIndex() : -1) +
                "\nsid: " + device.getSid() +
                "\nisConnectSuccess: " + device.isConnectSuccess() +
                "\nuid: " + device.getUid()
        );
    }

    /**
     * Dispatches IO responses by type. Most types copy the array reference, not the bytes, into a
     * Message with the same what code and send it to uiHandler, so handleCommonMessage processes
     * them on the main looper. Types 21, 55, 263, 287, 8752 and 8772 are handled here first.
     */
    public void IOCtrlResultCallback(int sessionId, int avChannel, int type, byte[] data, int dataLength) {
        LogUtils.dTag(TAG, "IOCtrlResultCallback() =" + String.format("0x%04x", type));
        switch (type) {
            // Reply to a PIR change. It cancels the 2000 ms timeout armed under code 20 and
            // reports the value at data[6] with result flag false.
            case 21:
                if (getActivity() != null && device.deviceInfo.pir_freq_types != null && viewModel.isOnActive) {
                    commandTimeOutHandler.removeMessages(20);
                    byte pirValue = data[6];
                    ReportUtils.updateLog("is_freq_pir", getString(R.string.comm_freq_pir_warn_tip), false, String.format("0x%02x", 20), 0, (int) pirValue, mDevUID, mDevice.battery, popupWindowTime, device.deviceInfo.pir_freq_types);
                }
                break;
            case 43: {
                Message message43 = new Message();
                message43.obj = data;
                message43.what = 43;
                uiHandler.sendMessage(message43);
                break;
            }
            case 55:
                // data[6] 为 0 时刷新 Alexa 状态
                if (data[6] == 0) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            viewModel.updateAlexaStatus();
                        }
                    });
                }
                break;
            case 263:
                // Only 8MP picture chunks for an active page are taken; the type byte at index 10
                // tells them apart. accept8MPPicPacket returns a file only once every segment has
                // arrived and passed verification.
                if (data != null && data.length > 10 && data[10] == EventResult.FILE_TYPE_8MP_PIC && viewModel.isOnActive) {
                    LogDecoderUtils.dTag(TAG, "8MP snap VIDEO_FILE_DATA_RSP data.length=" + data.length);
                    byte[] file = accept8MPPicPacket(data);
                    if (file != null) {
                        handleCompleted8MPPicFile(file);
                    }
                }
                break;
            case 287: //设备gps改变当前界面gps
                IOTypeRespHelper.onGetGnssInfoData(data);
                break;
            case 521: {
                Message message521 = new Message();
                message521.obj = data;
                message521.what = 521;
                uiHandler.sendMessage(message521);
                break;
            }
            case 897: {
                // Type 897 carries its bytes in a Bundle instead of obj; handleCommonMessage reads
                // them back with getByteArray("data").
                Bundle bundle = new Bundle();
                bundle.putByteArray("data", data);
                Message message897 = new Message();
                message897.what = 897;
                message897.setData(bundle);
                uiHandler.sendMessage(message897);
                break;
            }
            case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_ADVANCESETTINGS_RESP: {
                Message message961 = new Message();
                message961.obj = data;
                message961.what = AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_ADVANCESETTINGS_RESP;
                uiHandler.sendMessage(message961);
                break;
            }
            case 8467: {
                Message message8467 = new Message();
                message8467.obj = data;
                message8467.what = 8467;
                uiHandler.sendMessage(message8467);
                break;
            }
            case 8469:
                // Type 8469 needs no payload; its handler only posts the preset-set event.
                uiHandler.sendEmptyMessage(8469);
                break;
            case 8473: {
                Message message8473 = new Message();
                message8473.obj = data;
                message8473.what = 8473;
                uiHandler.sendMessage(message8473);
                break;
            }
            case 8475: {
                Message message8475 = new Message();
                message8475.obj = data;
                message8475.what = 8475;
                uiHandler.sendMessage(message8475);
                break;
            }
            case 8477: {
                Message message8477 = new Message();
                message8477.obj = data;
                message8477.what = 8477;
                uiHandler.sendMessage(message8477);
                break;
            }
            case 8483: {
                Message message8483 = new Message();
                message8483.obj = data;
                message8483.what = 8483;
                uiHandler.sendMessage(message8483);
                break;
            }
            case 8487: {
                Message message8487 = new Message();
                message8487.obj = data;
                message8487.what = 8487;
                uiHandler.sendMessage(message8487);
                break;
            }
            case 8713: {
                Message message8713 = new Message();
                message8713.obj = data;
                message8713.what = 8713;
                uiHandler.sendMessage(message8713);
                break;
            }
            case 8715: {
                Message message8715 = new Message();
                message8715.obj = data;
                message8715.what = 8715;
                uiHandler.sendMessage(message8715);
                break;
            }
            case 8717: {
                Message message8717 = new Message();
                message8717.obj = data;
                message8717.what = 8717;
                uiHandler.sendMessage(message8717);
                break;
            }
            case 8719: {
                Message message8719 = new Message();
                message8719.obj = data;
                message8719.what = 8719;
                uiHandler.sendMessage(message8719);
                break;
            }
            case 8723: {
                Message message8723 = new Message();
                message8723.obj = data;
                message8723.what = 8723;
                uiHandler.sendMessage(message8723);
                break;
            }
            case 8725: {
                Message message8725 = new Message();
                message8725.obj = data;
                message8725.what = 8725;
                uiHandler.sendMessage(message8725);
                break;
            }
            case 8727: {
                Message message8727 = new Message();
                message8727.obj = data;
                message8727.what = 8727;
                uiHandler.sendMessage(message8727);
                break;
            }
            case 8729: {
                Message message8729 = new Message();
                message8729.obj = data;
                message8729.what = 8729;
                uiHandler.sendMessage(message8729);
                break;
            }
            case 8752: {
                UBIA_IO_Send_Low_Battery_Resp UBIASendLowBatteryResp = new UBIA_IO_Send_Low_Battery_Resp(data);
                LogUtils.dTag(TAG, "lowBatteryResp=" + UBIASendLowBatteryResp);

                // 无论 低电 还是 无电都关闭
                if (device != null) {
                    device.stopClient();
                }
                // 低电 或者 无电
                if (UBIASendLowBatteryResp.isLowBattery()) {
                    RxBus.getDefault().post(new PlayerEventReceivePetLowPowerFromDevice());
                }
                break;
            }
            // A parsed response with status 0 for an active page starts the segment download.
            // Anything else, including a null parse, closes the loading dialog that savePhoto
            // opened.
            case 8772: {
                UBIA_IO_SnapPicResp snapPicResp = IOTypeRespHelper.parseSnap8MpPicResp(data);
                if (snapPicResp != null && snapPicResp.status == 0 && viewModel.isOnActive) {
                    begin8MPPicDownload(mSnap8MPPicTime, snapPicResp);
                    break;
                }
                LogUtils.eTag(TAG, "8MP snap SNAP_PIC_RESP ignored");
                showHide8MPPicLoadingDialog(false);
                break;
            }
            default:
                break;
        }
    }



    /**
     * @return 高清图片，数据不完整时，返回null
     */
    public byte[] accept8MPPicPacket(byte[] chunk) {
        // Feeds one chunk to the transfer. It returns null while segments are still missing, on a
        // rejected chunk (dialog closed, transfer kept) and on failed verification (transfer
        // cleared, dialog closed). After completion the transfer is always cleared, so late
        // duplicate chunks hit the null check.
        if (snap8MPPicTransfer == null) {
            LogUtils.dTag(TAG, "8MP snap accept8MPPicPacket() skip, transfer is null");
            showHide8MPPicLoadingDialog(false);
            return null;
        }
        boolean accept = snap8MPPicTransfer.accept(chunk);
        if (!accept) {
            LogUtils.eTag(TAG, "8MP snap accept8MPPicPacket() accept failed");
            showHide8MPPicLoadingDialog(false);
            return null;
        }

        if (!snap8MPPicTransfer.isComplete()) return null;
        LogUtils.dTag(TAG, "8MP snap accept8MPPicPacket() file complete, verify crc");
        byte[] pic = snap8MPPicTransfer.getVerifiedFile();
        snap8MPPicTransfer = null;
        LogUtils.dTag(TAG, "8MP snap accept8MPPicPacket() verified result length=" + (pic == null ? -1 : pic.length));
        if (pic == null) {
            showHide8MPPicLoadingDialog(false);
        }
        return pic;
    }

    /**
     * Called by showGuideDialog just before the guide is built. It is empty here; an override can
     * add its own steps to the builder.
     */
    public void addAimGuideViewBundle(GuideViewFragment.Builder bundle) {
    }

    /**
     * Sends auto focus and shows the top calibration image for 3000 ms through uiHandler, whose
     * queue onDestroy clears.
     */
    public void autoFocus() {
        device.advancedSettings.setAutoFocus();
        binding.jiaozhunImgTop.setVisibility(View.VISIBLE);
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                binding.jiaozhunImgTop.setVisibility(View.GONE);
            }
        }, 3000);
    }

    /**
     * Only for owner devices whose pir_freq_types is "1_base", and at most once per week: a
     * 60*60*24*7 = 604800 s cache entry marks the week. At or below the warn threshold with the
     * getKeyONC flag unset, it sets that flag and shows the warning. Otherwise, at or below the
     * info threshold, it shows the info tip. Example: with warn 20, info 40 and the flag already
     * set, battery 15 gets the info tip.
     */
    public void checkFreqPir(int battery) {
        if (device == null || device.deviceInfo.pir_freq_types == null || device.deviceInfo.owner != 1) {
            return;
        }
        LogUtils.dTag(TAG, "checkFreqPir() is_freq_pir = " + device.deviceInfo.is_freq_pir + " " + mDevUID + " " + device + " " + CacheDoubleUtils.getInstance().getString(PlayerUtils.getKeyWeek(mDevUID)));
        //支持1_base机型
        if (device.deviceInfo.pir_freq_types.equals("1_base")) {
            //检查本周是否已弹过提示
            if (!"true".equals(CacheDoubleUtils.getInstance().getString(PlayerUtils.getKeyWeek(mDevUID)))) {
                //低于警告阈值时弹出警告弹窗
                if (battery <= getHelper().getIntConfig("freq_pir_battery_warn") && !getHelper().getBooleanConfig(PlayerUtils.getKeyONC(mDevUID), false)) {
                    CacheDoubleUtils.getInstance().put(PlayerUtils.getKeyWeek(mDevUID), "true", 60 * 60 * 24 * 7);
                    getHelper().saveConfig(PlayerUtils.getKeyONC(mDevUID), true);
                    showPIRTipDialog(true);
                } else {
                    //低于提示阈值时弹出提示弹窗
                    if (battery <= getHelper().getIntConfig("freq_pir_battery_info")) {
                        CacheDoubleUtils.getInstance().put(PlayerUtils.getKeyWeek(mDevUID), "true", 60 * 60 * 24 * 7);
                        showPIRTipDialog(false);
                    }
                }
            }
        }
    }

    /**
     * 检查T33 AOV设备BLE打开状态和设备是否流量到期
     */
    public void checkT33AOVBle() {
        // Consumes the flag set by showEnableWifiDialog, skipping exactly one check.
        if (isCheckWifi) {
            isCheckWifi = false;
            return;
        }
        // Network transitions come first. Joining the AP network sets isApMode and tells the user.
        // Staying on it does nothing. Leaving it clears isApMode and, if the plan is expired,
        // shows the expired text.
        if (!isApMode && UbiaUtil.isAPMode(getContext())) {
            isApMode = true;
            showSetApMode(getString(R.string.main_switched_to_ap_mode));
        } else if (isApMode && UbiaUtil.isAPMode(getContext())) {
        } else if (isApMode && !UbiaUtil.isAPMode(getContext())) {
            isApMode = false;
            if (device.deviceInfo.isExpire) {
                showT33Aov4GNoFlow();
            }
        } else {
            // Off the AP network with BLE not usable: a valid plan gets the Bluetooth prompt.
            // Before Android 12 (S), if "don't show again" was never stored, there is also a toast
            // asking for location services. An expired plan gets the expired text instead.
            if (!viewModel.checkBlePermission()) {
                if (!device.deviceInfo.isExpire) {
                    if (!viewModel.isHasBluePermission) {
                        showOpenBleWifi(getString(R.string.main_please_enable_bluetooth), true);
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S && "".equals(CacheDiskUtils.getInstance("T32_OPEN_BLE").getString(mDevUID, ""))) {
                            CommToastUtil.showToastLong(getString(R.string.main_please_enable_location_services_to_ensure_bluetooth));
                        }
                    } else {
                        showOpenBleWifi(getString(R.string.main_bluetooth_is_not_turned_on), true);
                    }
                } else { //流量已到期，提示设备在附近时可连接
                    viewModel.playLoadingViewVisibility.setValue(View.VISIBLE);
                    viewModel.showAPModeIsExpireCoverVisibility.setValue(View.GONE);
                    binding.playLoadingView.setText(getString(R.string.pay_flow_has_expired) + "." + getString(R.string.main_if_your_device_is_nearby));
                }
            } else {
                // BLE usable and plan expired: the loading text depends on whether the device is
                // advertising nearby. With a valid plan and no nearby device, the tip is shown
                // without a settings jump.
                if (device.deviceInfo.isExpire) {
                    viewModel.showAPModeIsExpireCoverVisibility.setValue(View.VISIBLE);
                    viewModel.playLoadingViewVisibility.setValue(View.GONE);
                    if (!BleManager.hasNearbyDevice(device.deviceInfo.UID)) { //没有检测到周围的设备
                        viewModel.playLoadingViewVisibility.setValue(View.VISIBLE);
                        viewModel.showAPModeIsExpireCoverVisibility.setValue(View.GONE);
                        binding.playLoadingView.setText(getString(R.string.pay_flow_has_expired) + "." + getString(R.string.main_if_your_device_is_nearby));
                    } else { //检测到有周围的设备，提示正在打开设备热点
                        viewModel.playLoadingViewVisibility.setValue(View.VISIBLE);
                        viewModel.showAPModeIsExpireCoverVisibility.setValue(View.GONE);
                        binding.playLoadingView.setText(getString(R.string.pay_flow_has_expired) + "." + getString(R.string.play_turning_on_the_devices_hotspot));
                    }
                } else if (!BleManager.hasNearbyDevice(device.deviceInfo.UID)) { // T33没有检测到附近有设备
                    showOpenBleWifi(getString(R.string.main_if_your_device_is_nearby), false);
                }
                //检测到附近的设备时，开始连接设备
                if (BleManager.hasNearbyDevice(device.deviceInfo.UID)) {
                    if (BleManager.btGattStep != 2) { //尚未连接时发起BLE连接
                        viewModel.connectBle();
                        getConnectBleAfterDelay();
                    } else {
                        viewModel.setAPMode(true);
                    }
                }
            }
        }
    }

    /**
     * Runs for every decoded frame once initCallback has registered this fragment. The
     * stream-index update, the battery and online count, and the SEI signal and GPS values are
     * applied in that order.
     */
    @Override
    public void clientFrameInfoCB(int nSID, int avChannel, int streamType, byte[] frameInfo_p, int nFrameInfoSize, byte[] bySEI, int nSEISize, byte[] allData_p, int nTotalSize) {
        // When auto quality delivers a stream other than the recorded one for this device's
        // session, the actual index is updated. Snapshots then scale with it and the overlay shows
        // it. Only types 0 to 2 count.
        if (streamType >= 0 && streamType <= 2 && livePlayerManager != null && livePlayerManager.getAutoActualStreamIndex() != streamType && device != null && device.getSid() == nSID) {
            livePlayerManager.updateAutoActualStreamIndex(streamType);
            updateLiveDebugInfoView();
        }

        ParsedFrameInfoCBFrameInfo frameInfo = IOTypeRespHelper.clientFrameInfoCBParseFrameInfo(nSID, avChannel, streamType, frameInfo_p, nFrameInfoSize, bySEI, nSEISize, allData_p, nTotalSize);
        // Only sensor 0 with valid battery and online values updates the view model and runs the
        // SD-card and loading checks, so a second sensor's frames do not double them.
        if (frameInfo != null && frameInfo.getCamIndex() == DeviceHandleManagerment.SENSOR_INDEX_0 && frameInfo.isValidBatteryOnlineNum()) {
            if (viewModel != null) {
                viewModel.onlineNum = frameInfo.getOnlineNum();
                viewModel.battery = frameInfo.getBattery();
                viewModel.isCharging = frameInfo.isCharging();
            }
            onFrameInfoCallback(frameInfo.getRecordStatus());
        }


        // SEI values are used only when the frame info also parsed, because the GPS rule below
        // needs the camera index. The signal value is mapped with the 4G or WiFi scale depending
        // on the device.
        ParsedFrameInfoCBSeiInfo seiInfo = IOTypeRespHelper.clientFrameInfoCBParseSeiInfo(device.deviceInfo, nSID, avChannel, streamType, frameInfo_p, nFrameInfoSize, bySEI, nSEISize, allData_p, nTotalSize);
        if (seiInfo != null) {
            if (frameInfo == null) {
                return;
            }
            int rssi = seiInfo.getDeviceWifiOr4GSignal();
            if (device.deviceInfo.is4GDevice) {
                device.deviceHandleInfo.setDeviceWifiSignal(DeviceUtil.current4G(rssi));
            } else {
                device.deviceHandleInfo.setDeviceWifiSignal(DeviceUtil.currentWifi(rssi));
            }
            int withGps = seiInfo.getWithGps();
            double latitude = seiInfo.getLatitude();
            double longitude = seiInfo.getLongitude();
            // withGps 1 is accepted from any camera; withGps 2 only from sensor 0. An accepted fix
            // is stored in device info and posted as DecodeLatLngEventBus.
            if (withGps == 1 || (withGps == 2 && frameInfo.getCamIndex() == DeviceHandleManagerment.SENSOR_INDEX_0)) {
                device.deviceInfo.withGps = withGps;
                device.deviceInfo.latitude = latitude;
                device.deviceInfo.longitude = longitude;
                RxBus.getDefault().post(new DecodeLatLngEventBus(withGps, latitude, longitude));
                LogDecoderUtils.dTag(TAG, "withGps = " + withGps + " latitude=" + latitude + " longitude=" + longitude);
            }
        }
    }

    /**
     * Reverses both registrations made in initCallback; onDestroy calls it.
     */
    public void deInitCallback(){
        LiveViewTouchMoveCallBackInterface_Manager.getInstance().setmCallback(null);
        P4P_clientFrameInfoCB_Interface_Manager.getInstance().removeCallback(this);
    }

    /**
     * Lays the page out for the current orientation. Portrait hides the landscape panel and shows
     * the bottom bar. Landscape shows the landscape panel and both side bars, and hides the top
     * bar. In both cases the monitor is resized, sound touch shows only during a call when enabled
     * for the user, and the recording badge follows the player.
     */
    public void fullScreenUI(String from) {
        LogUtils.dTag(TAG, "fullScreenUI() callFrom=" + from);
        binding.monitor1.setVisibility(View.VISIBLE);
        viewModel.isLand.set(isLand());

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(0, 0);
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = getActivity().getWindowManager();
        wm.getDefaultDisplay().getMetrics(dm);
        if (isPortrait()) {
            binding.layoutLandLiveSingle.landLl.setVisibility(View.GONE);
            binding.ctrlBarBottom.setVisibility(View.VISIBLE);
            updateMonitorSize(false);

        } else {
            binding.layoutLandLiveSingle.landLl.setVisibility(View.VISIBLE);
            binding.ctrlBarTop.setVisibility(View.INVISIBLE);
            //横屏后，此时要重置开关状态
            if (StringUtils.equals(from,"onConfigurationChanged")){
                viewModel.isLandPtzOn.set(false);
                viewModel.isLandMonitorOn.set(false);
            }

            binding.layoutLandLiveSingle.landRightBarView.landRightLl.setVisibility(View.VISIBLE);
            updateMonitorSize(false);
            binding.layoutLandLiveSingle.landLeftBarAndRightBarView.setVisibility(View.VISIBLE);
        }
        // The isTalk value is cast and unboxed, so it must hold a Boolean here.
        if (SharedPreferencesMaganger.isUseSoundTouch(getActivity(),getHelper().getConfig("USER_NAME")) && (Boolean) viewModel.isTalk.get()) {
            //仅在通话时显示
            viewModel.soundtouchRlVisibility.setValue(View.VISIBLE);
        }else {
            viewModel.soundtouchRlVisibility.setValue(View.GONE);
        }
        if (device != null && livePlayerManager != null){
            binding.recordingView.setVisibility(livePlayerManager.isVideoRecording()?View.VISIBLE:View.GONE);
        }
        // Hides the calibration image that does not match the camera position: on top-camera
        // devices the top one, otherwise the bottom one.
        if (DeviceUtil.is2CameraTop(device.deviceInfo)) {
            binding.jiaozhunImgTop.setVisibility(View.GONE);
        } else {
            binding.jiaozhunImgBottom.setVisibility(View.GONE);
        }
    }

    public void getConnectBleAfterDelay() {
        // Delay of 10000 ms. uiHandler's queue is cleared in onDestroy, so the check does not run
        // after the page is gone.
        uiHandler.postDelayed(() -> {
            releaseGattDevIfNotConnected();
        }, 10000L); //10秒后执行
    }
    public LivePlayerManager getLivePlayerManager() {
        return livePlayerManager;
    }

    /**
     * Only monitor1's view is given to the player in initPlayerManager.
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

    public Bitmap getSnapshot1() {
        LogUtils.dTag(TAG, "getSnapshot()");
        // Snapshot of monitor 1, already scaled by getSnapshotFromView.
        return getSnapshotFromView(binding.monitor1.getGLViewFloat2Click());
    }

    /**
     * Takes the player's snapshot for the view id, then scales it with the stream index actually
     * received when known (not -1), otherwise the index requested in device info, otherwise -1.
     * Without a player or view, a null bitmap goes to applyImageScale.
     */
    public Bitmap getSnapshotFromView(PlayerView gLView) {
        Bitmap bitmap = null;
        if (livePlayerManager != null && gLView != null) {
            //本地播放视频截屏
             bitmap = livePlayerManager.snapshotAtIndex(gLView.getViewId());


        }
        int index = -1;
        //优先使用实际码流索引，否则使用设备当前码流索引
        if (livePlayerManager!=null && livePlayerManager.getAutoActualStreamIndex()!=-1){
            index = livePlayerManager.getAutoActualStreamIndex();
        }else {
            if (device != null && device.deviceInfo != null) {
                index = device.deviceInfo.getStreamIndex();
            }
        }
        bitmap = BitmapUtil.applyImageScale(bitmap, device, index);
        return bitmap;
    }

    /**
     * Shared by uiHandler and sdStatusHandler. Returning true tells Handler the message is
     * consumed. Forwarded IO types keep their IO code as what, so these cases must stay distinct
     * from the UI codes.
     */
    public boolean handleCommonMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // Re-poll sent 2000 ms after an SD status reply of 1.
                device.advancedSettings.getSdStatus();
                return true;
            case 3:
                // Applies the view model's mute flag to the live audio; the flag is cast and must
                // be a Boolean.
                device.setLiveAudioMute((Boolean) viewModel.isMute.get());
                return true;
            case 43: { // UBIA_IO_SET_SETUP_DEVICE_RSP
                byte[] temp = (byte[]) msg.obj;
                IOTypeRespHelper.onSetupDevice(device, temp);
                LogUtils.dTag(TAG,"updateDeviceInfo..UBIA_IO_SET_SETUP_DEVICE_RSP");
                viewModel.updateDeviceInfo(null, false);
            }
            return true;
            case 47: {
                byte temp[] = (byte[]) msg.obj;
                //修改UI
                binding.ctrlBarTop.onDeviceSetNightLishtResp(temp);
            }
            return true;
            // Also reached by MSG_HIDE_BRI_VOL_SEEKBAR, which has the same value, 202.
            case SEEKBAR_HIDE:
                binding.layoutBriSeekbar.briSeekbarLl.setVisibility(View.GONE);
                binding.layoutVolSeekbar.volSeekbarLl.setVisibility(View.GONE);
                return true;
            case OPEN_LOCK_RESULT: {
                // Codes 0, 1 and 2 each show a toast; any other code is silent.
                int errCode = msg.arg1;
                if (0 == errCode) {
                    ToastUtils.showLong(R.string.setting_lock_open_succes);
                }
                if (1 == errCode) {
                    ToastUtils.showLong(R.string.login_fail_wrong_password);
                }
                if (2 == errCode) {
                    ToastUtils.showLong(R.string.setting_lock_open_fail);
                }
            }
            return true;
            case CHECK_SIM:
                // Posted by DeviceLoginCallbackToUiInterface when 4G is not authorised. OK
                // refreshes the device list and closes the page.
                DialogUtil.getInstance().showCommTipDialog(getContext(), getString(R.string.comm_live_sim_noauth),
                        getString(R.string.comm_ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                RefreshListCallbackInterface_Manager.getInstance().OnRefreshListCallback();
                                LiveSingleFragment.this.getActivity().finish();
                            }
                        });
                return true;
            case 521: { // UBIA_IO_GET_SD_STATUS_RSP
                //SD卡状态：1 时稍后再查询，2 时需要格式化
                byte data[] = (byte[]) msg.obj;
                byte valid = data[0];
                byte status = data[1];
                Log.d("dev..", "UBIA_IO_GET_SD_STATUS_RSP..valid=" + valid + ",status=" + status);
                // Only a reply whose valid byte is 0 is used. Status 1 schedules message 1 on
                // sdStatusHandler 2000 ms later, so polling repeats while the card keeps answering
                // 1. Status 2 marks no_format and prompts the owner. This case ends with break, so
                // the method returns false for it.
                if (0 == valid) {
                    viewModel.sdStatus = data[1];
                    switch (viewModel.sdStatus) {
                        case 1: {
                            sdStatusHandler.sendEmptyMessageDelayed(1, 2000);
                        }
                        break;
                        case 2: {
                            LogUtils.dTag(TAG, "UBIA_IO_GET_SD_STATUS_RSP no_format=1");
                            device.deviceInfo.no_format = 1;

                            if (device.deviceInfo.owner==1){//owner才有此功能
                                showFormatSdDialog();
                            }
                        }
                        break;
                    }
                }
                break;
            }
            case 897: {
                Bundle b = msg.getData();
                byte[] data = b.getByteArray("data");
                // When data[5] is 100, the format wait ends: the full and unformatted flags are
                // cleared, TfCardIn becomes 2, the wait dialog opened by the format actions
                // closes, and a success message shows.
                if (data != null && data[5] == 100) {
                    device.deviceInfo.sd_is_full = 0;
                    dismissWaitDialog();
                    device.deviceInfo.TfCardIn=2;
                    device.deviceInfo.no_format = 0;
                    getHelper().showMessage(getString(R.string.comm_success),2);
                }
                return true;
            }
            case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_ADVANCESETTINGS_RESP:
                // Parses into device info first, so the checks below see the new values. In-car
                // AOV devices already at GATT step 2 then switch AP mode off through the view
                // model.
                IOTypeRespHelper.onGetAdvancedSettings(device ,(byte[]) msg.obj, mDevUID);

                if (DeviceUtil.isAOVInCar(device.deviceInfo)) {
                    if (BleManager.btGattStep==2){
                        LogUtils.dTag(TAG,"T32AOV： 连接设备成功。开启AP模式");
                        viewModel.setAPMode(false);
                    }
                }
                if (device != null && device.deviceInfo.pir_freq_types != null && device.deviceInfo.owner==1 && viewModel.isOnActive) {
                    byte[] temp = (byte[]) msg.obj;
                    // Byte 56 is read as pir_freq_types. Above 1, a PIR change is sent for an
                    // owner on an active page.
                    int pir_freq_types = temp[56];
                    if (pir_freq_types > 1) {
                        int time=0;
                        // New-function devices change the front radar only when its toggle is on;
                        // the older path changes PIR only when pir is above 0. If neither applies,
                        // time stays 0 and the 2000 ms timeout is still armed.
                        if (device.deviceInfo.uboxProNewFunction==1){
                            if (device.advancedSettings.frontRadarToggle ==1) { //更改前雷达
                                time = device.advancedSettings.setPir(null, 1, 1,
                                        1, 1, null);
                            }
                        }else {
                            if (device.advancedSettings.pir>0) {
                                time = device.advancedSettings.setPir(mDevUID, 1, getContext());
                            }
                        }
                        // 0x14 is 20, the same code commandTimeOutHandler checks; arg1 carries the
                        // command result. A negative result is reported at once with no timeout.
                        if (time >= 0) {
                            Message m = new Message();
                            m.obj = "";
                            m.what = 0x14;
                            m.arg1 = time;
                            commandTimeOutHandler.sendMessageDelayed(m,2000);
                            return true;
                        }else{
                            String report_fun="is_freq_pir"; //上报功能，统计频率
                            String report_device_status="";
                            String report_ios = String.format("0x%02x", 0x14);
                            Integer report_result = time;
                            String report_sn=mDevUID;
                            ReportUtils.updateLog(report_fun,report_device_status,null,report_ios,report_result,null,report_sn,mDevice.battery, popupWindowTime, mDevice.pir_freq_types);
                        }
                    }
                }
                return true;
            case 8467:
                IOTypeRespHelper.setPresetData((byte[]) msg.obj);
                return true;
            case 8469:
                RxBus.getDefault().post(new PlayerEventPresetSetResp());//预置位设置成功
                return true;
            case 8473:
                if (!viewModel.isOnActive){
                    return true;
                }
                CommToastUtil.showToast(UbiaApplication.context, ResourceUtil.getStr(R.string.comm_success), 0, 2);
                return true;
            case 8475: {
                byte t[] = (byte[]) msg.obj;
                byte result = t[0];
                if (result == 1) {
                    RxBus.getDefault().postSticky(new PlayerEventWatchStatus(true));
                } else {
                    RxBus.getDefault().postSticky(new PlayerEventWatchStatus(false));
                }
                return true;
            }
            case 8477:
                IOTypeRespHelper.setCruiseData((byte[]) msg.obj);
                return true;
            case 8483: // IOTYPE_USER_IPCAM_GET_LENS_ZOOM_RESP

                try {
                    byte data[] = (byte[]) msg.obj;
                    byte[] dataInt = new byte[4];
                    System.arraycopy(data, 0, dataInt, 0, 4);
                    // The little-endian int is divided by 10, the reverse of the factor 10 in
                    // onGLViewScaleStop; a value of 25 becomes zoom 2.5.
                    float zoom = (float) Packet.byteArrayToInt_Little(dataInt);
                    zoom = zoom / 10;
                    LogUtils.dTag(TAG, "IOTYPE_USER_IPCAM_GET_LENS_ZOOM_RESP:"+zoom);
                    LogUtils.dTag(TAG, " post PlayerEventSetZoomFactor scaleFactor=" + zoom);
                    RxBus.getDefault().post(new PlayerEventSetZoomFactor(zoom));
                } catch (Exception e) {
                    LogUtils.eTag(TAG, "IOTYPE_USER_IPCAM_GET_LENS_ZOOM_RESP Exception e=" + e.getMessage());
                }
                return true;
            case 8487:
                if(viewModel.isOnActive){
                    onGetCalibrationStatus((byte[]) msg.obj);
                }
                return true;
            case 8713: // IOTYPE_USER_IPCAM_MODESTATUS_REP
                // For T40Car devices, the byte at offset 6 becomes private_mode. If the rear
                // stream (index 1) is playing, the index is set to 0 through mDevice, which is the
                // same object as device.deviceInfo, before switchCamera.
                if (DeviceUtil.isT40Car(device.deviceInfo)){
                    byte [] data = (byte[]) msg.obj;
                    device.deviceInfo.private_mode = data[6];
                    LogUtils.dTag(TAG,"IOTYPE_USER_IPCAM_MODESTATUS_REP() 预览中收到设备端隐私模式切换通知 private_mode="+device.deviceInfo.private_mode+" "+(device.deviceInfo.getStreamIndex()==1?"当前是后摄":"当前是前摄"));
                    //如果是后摄则切换为前摄
                    if (device.deviceInfo.getStreamIndex()==1){
                        mDevice.setStreamIndex(0);
                        viewModel.switchCamera();
                        return true;
                    }

                }
                return true;
            case 8715:
                IOTypeRespHelper.onGetSkillCtrlResp(mDevUID, (byte[]) msg.obj);
                return true;
            case 8717:
                IOTypeRespHelper.onGetSkillTypeListResp(mDevUID, (byte[]) msg.obj);
                return true;
            case 8719:
                IOTypeRespHelper.onGetMotorActiveStopResp((byte[]) msg.obj);
                return true;
            case 8723:
                IOTypeRespHelper.onGetPetLedCtrlResp(mDevUID, (byte[]) msg.obj);
                return true;
            case 8725:
                IOTypeRespHelper.onGetPetLedListResp(mDevUID, (byte[]) msg.obj);
                return true;
            case 8727:
                IOTypeRespHelper.onGetPetLaserListResp(mDevUID, (byte[]) msg.obj);
                return true;
            case 8729:
                IOTypeRespHelper.onGetPetLaserCtrlResp(mDevUID, (byte[]) msg.obj);
                return true;
            default:
                break;
        }
        return false;
    }

    public void hideAllLoadingView() {
        LogUtils.dTag(TAG,"hideAllLoadingView()");
        // Writes the LiveData only when a loading view or the reconnect button is actually
        // visible, and then also hides the diagnosis text.
        if (binding.playLoadingView.getVisibility()==View.VISIBLE
        ||binding.reconnectBtn.getVisibility()==View.VISIBLE){
            LogUtils.dTag(TAG,"hideAllLoadingView() real");
            viewModel.playLoadingViewVisibility.setValue(View.GONE);
            viewModel.reconnectBtnVisibility.setValue(View.GONE);
            viewModel.tvDiagnosisVisibility.setValue(View.GONE);
        }

    }

    @Override
    public int initContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return R.layout.player_fragment_live_single;

    }

    /**
     * Registers the gesture callback, the frame-info listener and a tap on the monitor area that
     * posts PlayerEventGLViewActionUp. onResume calls it on each resume that did not follow a
     * permission dialog; deInitCallback undoes it in onDestroy.
     */
    public void initCallback() {
        LogUtils.dTag(TAG,"initCallback()");
        LiveViewTouchMoveCallBackInterface_Manager.getInstance().setmCallback(mLiveViewTouchMoveCallBack);


        P4P_clientFrameInfoCB_Interface_Manager.getInstance().addCallback(this);

        binding.rlMonitor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RxBus.getDefault().post(new PlayerEventGLViewActionUp());
            }
        });
    }

    @Override
    public void initData() {
        ((LiveSingleFragmentViewModel) viewModel).setActivity(getActivity());

        ((PlayerFragmentLiveSingleBinding) binding).layoutLandLiveSingle.landRightBarView.setViewModel((LiveSingleFragmentViewModel) viewModel, this);
        ((PlayerFragmentLiveSingleBinding) binding).layoutLandLiveSingle.landLeftBarView.setViewModel((LiveSingleFragmentViewModel) viewModel, this);
        ((PlayerFragmentLiveSingleBinding) binding).layoutLandLiveSingle.landLeftBarAndRightBarView.setViewModel((LiveSingleFragmentViewModel) viewModel, this);
        ((PlayerFragmentLiveSingleBinding) binding).ctrlBarTop.setViewModel((LiveSingleFragmentViewModel) viewModel, this);
        ((PlayerFragmentLiveSingleBinding) binding).playLoadingView.setViewModel((LiveSingleFragmentViewModel) viewModel, this);

        if (isApMode) {
            LogUtils.dTag(TAG, "call UBICAPIs.p4p_client_startlansearch()");
            // AP mode sets net mode 1 and starts a LAN search with the arguments shown. The result
            // arrives as PlayerEventOnLanSearchCB and continues in onLanSearchCb, which builds the
            // device and player.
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

            // Finishes the host activity when the UID resolved to no device.
            if ((device == null || mDevice == null) && getActivity() != null) {
                getActivity().finish();
                return;
            }

            // Non-imported devices with no eSIM EID, or with ourSim 1, get the ICCID check from
            // the view model, which may raise one of the two ICCID dialogs.
            if (!device.deviceInfo.isImport && (StringUtils.isEmpty(device.deviceInfo.esim_eid) || device.deviceInfo.ourSim == 1)) {
                ((LiveSingleFragmentViewModel) viewModel).showIccidInvalid();
            }

            // Warns about low data only when flowAlert is 1 and status is positive.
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
        // Reads the arguments, which must be present, and applies the starting brightness to the
        // window before any view work, so the video opens at the saved level.
        super.initParam();
        Bundle arguments = getArguments();
        mDevUID = arguments.getString("device_uid");
        birdImg = arguments.getString("bird_img");
        isRelay = arguments.getBoolean("isRelayCamera");
        isApMode = UbiaUtil.isAPMode(getContext());
        LogUtils.dTag(TAG, "mDevUID:" + mDevUID);

        lp = getActivity().getWindow().getAttributes();
        lp.screenBrightness = getInitScreenBrightness();
        getActivity().getWindow().setAttributes(lp);
    }

    /**
     * Builds the player for the current device, attaches monitor1 and shares the instance with the
     * view model and DeviceConnectManager. It returns early while device is null, and
     * onLanSearchCb calls it again once the AP device exists, replacing the instance.
     */
    public void initPlayerManager() {
        LogUtils.dTag(TAG, "initPlayerManager()");
        
        if (device == null) {
            LogUtils.dTag(TAG, "initPlayerManager() return because device is null");
            return;
        }
        
        // 创建 LivePlayerManager 实例
        livePlayerManager = new LivePlayerManager(device);

        // 收集窗口信息
        List<PlayerView> playerViews = new ArrayList<>();
        playerViews.add(binding.monitor1.getGLViewFloat2Click());

        // 初始化播放器
        livePlayerManager.initLivePlayer(playerViews, device);

        // 监听直播实时调试信息
        livePlayerManager.setLiveDebugInfoListener((width, height) -> updateDebugSize(width, height));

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
        // Posts PlayerEventObservableSubLiveData first. Each view-model event is then observed
        // with the view lifecycle owner, so these observers stop when the view is destroyed. The
        // last two observers use the fragment itself as owner.
        LogUtils.dTag(TAG, "initViewObservable() viewModel=" + viewModel);
        LogUtils.dTag(TAG, "initViewObservable() this=" + this);
        LogUtils.dTag(TAG, "initViewObservable() getViewLifecycleOwner=" + getViewLifecycleOwner());
        LogUtils.dTag(TAG, "initViewObservable() getViewLifecycleOwnerLiveData=" + getViewLifecycleOwnerLiveData());
        RxBus.getDefault().post(new PlayerEventObservableSubLiveData());

        ((LiveSingleFragmentViewModel) viewModel).uc.showExpireExpireCover.observe(getViewLifecycleOwner(), value -> onExpireCover(value));

        ((LiveSingleFragmentViewModel) viewModel).uc.startRecordLiveData.observe(getViewLifecycleOwner(), value -> onStartRecord(value));

        //录制停止
        ((LiveSingleFragmentViewModel) viewModel).uc.stopRecordLiveData.observe(getViewLifecycleOwner(), value -> onStopRecord(value));

        //弹出达到最大录制时长弹框
        ((LiveSingleFragmentViewModel) viewModel).uc.showMaxLimitDialogLiveData.observe(getViewLifecycleOwner(), value -> onMaxLimit(value));

        //弹出低电量弹窗
        ((LiveSingleFragmentViewModel) viewModel).uc.showPetLowPowerDialogLiveData.observe(getViewLifecycleOwner(), value -> onPetLowPower(value));

        ((LiveSingleFragmentViewModel) viewModel).uc.showWrongViewAccPwdDialogLiveData.observe(getViewLifecycleOwner(), value -> onWrongPassword(value));

        ((LiveSingleFragmentViewModel) viewModel).uc.showAutoSleepDialog.observe(getViewLifecycleOwner(), value -> onAutoSleep(value));

        ((LiveSingleFragmentViewModel) viewModel).uc.showClaimLifeSuccessDialog.observe(getViewLifecycleOwner(), value -> onClaimLifeTimeSuccess(value));

        //弹框提示
        ((LiveSingleFragmentViewModel) viewModel).uc.showIccidInvalidDialog.observe(getViewLifecycleOwner(), s -> onIccidInvalid(s));
        ((LiveSingleFragmentViewModel) viewModel).uc.showIccidInvalidDialogContactUs.observe(getViewLifecycleOwner(), s -> onIccidInvalidContactUs(s));
        //弹框提示
        ((LiveSingleFragmentViewModel) viewModel).uc.showFlowExpireDialog.observe(getViewLifecycleOwner(), s -> on4GNoFlow(s));
        ((LiveSingleFragmentViewModel) viewModel).uc.showFlowAlertDialog.observe(getViewLifecycleOwner(), s -> onFlowAlert(s));

        ((LiveSingleFragmentViewModel) viewModel).uc.showT32AovFlowExpireDialog.observe(getViewLifecycleOwner(), msg -> onT33Aov4GNoFlow(msg));

        ((LiveSingleFragmentViewModel) viewModel).uc.showPlayLoadingViewLiveData.observe(getViewLifecycleOwner(), value -> onShowPlayLoading(value));
        //隐藏所有的加载动画
        ((LiveSingleFragmentViewModel) viewModel).uc.hideAllLoadingViewLiveData.observe(getViewLifecycleOwner(), value -> onHideLoading(value));

        //提示视频录制失败
        ((LiveSingleFragmentViewModel) viewModel).uc.toastVideoRecordFailLiveData.observe(getViewLifecycleOwner(), value -> onSaveRecordFail(value));
        //提示视频录制成功
        ((LiveSingleFragmentViewModel) viewModel).uc.toastVideoRecordSuccessLiveData.observe(getViewLifecycleOwner(), value -> onSaveRecordSuccess(value));
        ((LiveSingleFragmentViewModel) viewModel).uc.LoginCallbackToUiLiveData.observe(getViewLifecycleOwner(), data -> onDeviceLogin(data));
        ((LiveSingleFragmentViewModel) viewModel).uc.showOfflineReasonLiveData.observe(getViewLifecycleOwner(), reason -> onOfflineReason(reason));

        ((LiveSingleFragmentViewModel) viewModel).uc.requestPermissionAudioLiveData.observe(getViewLifecycleOwner(), value -> onRequestAudioPermission(value));

        ((LiveSingleFragmentViewModel) viewModel).uc.requestPermissionWriteStorageLiveData.observe(getViewLifecycleOwner(), value -> onRequestWritePermission(value));

        //仅本地存图
        ((LiveSingleFragmentViewModel) viewModel).uc.savePhotoClickLiveData.observe(getViewLifecycleOwner(), value -> onSavePhoto(value));

        //清晰度点击
        ((LiveSingleFragmentViewModel) viewModel).uc.qualityClickLiveData.observe(getViewLifecycleOwner(), value -> onSelectQuality(value));
        ((LiveSingleFragmentViewModel) viewModel).uc.fullBtnClickLiveData.observe(getViewLifecycleOwner(), value -> onToggleFullScreen(value));

        ((LiveSingleFragmentViewModel) viewModel).uc.showSdMountingDialog.observe(getViewLifecycleOwner(), value -> onSdMounting(value));

        //显示领取产品周期弹窗
        ((LiveSingleFragmentViewModel) viewModel).uc.showClaimLifeTimeDialogData.observe(getViewLifecycleOwner(), value -> onClaimLifeTime(value));

        ((LiveSingleFragmentViewModel) viewModel).reconnectBtnVisibility.observe(this, integer -> onReconnectVisibility(integer));

        ((LiveSingleFragmentViewModel) viewModel).showSwitchWifiTipData.observe(this, s -> onSwitchWifi(s));
    }

    /**
     * Called from onPause. After the first frame, it compresses the current frame on an IO thread,
     * stores it in DeviceDB for this UID, and on completion posts LIVEVIEW_REFRESH_EVENT on the
     * main thread.
     */
    public void lastsnap() {
        LogUtils.dTag(TAG, "lastsnap()");
        if (device != null) {
            // 只有收到第一帧数据时才截图
            if (!device.isOnFirstFrame()) {
                LogUtils.dTag(TAG, "lastSnap() 设备未连接或未收到第一帧数据，跳过截图");
                return;
            }

            Observable.create(new ObservableOnSubscribe<Object>() {

                @Override
                public void subscribe(ObservableEmitter<Object> emitter) {
                    Bitmap bitmap = getSnapshot1();
                    if (bitmap != null) {
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                        // The size cap is 200 KB, or half the first full-quality size when that
                        // exceeds 1 MB. A 3 MB (3145728-byte) first pass gives 3145728/1024/2 =
                        // 1536 KB.
                        int maxK = 200;
                        if (bos.toByteArray().length > 1024 * 1024) {
                            maxK = bos.toByteArray().length / 1024 / 2;
                        }
                        int qality = 100;
                        // Each pass recompresses and then lowers quality by 10. The first pass
                        // repeats quality 100, then 90, 80 and so on, until the JPEG fits the cap.
                        while (bos.toByteArray().length > 1024 * maxK) {
                            bos.reset();
                            bitmap.compress(Bitmap.CompressFormat.JPEG, qality, bos);
                            qality = qality - 10;
                        }
                        byte[] ddd = bos.toByteArray();
                        try {
                            bos.flush();
                            bos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        DeviceDB db = new DeviceDB(UbiaApplication.getInstance().getApplicationContext());
                        db.addSnapshot(mDevUID, ddd);

                        emitter.onComplete();
                    } else {
                        LogUtils.dTag(TAG, "获取截图失败，bitmap为null");
                    }
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Object>() {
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
        // Records the back press in the view model before the host handles it.
        if (viewModel != null) {
            ((LiveSingleFragmentViewModel) viewModel).isBackPressed = true;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Nothing to lay out before a device exists; otherwise the onConfigurationChanged tag also
        // resets the landscape toggles.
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
        // Order matters: the debug listener and pending overlay refresh stop first, then
        // callbacks, the calibration poll and uiHandler's queue, and finally the dialogs close.
        // The 8MP dismiss is posted after the queue is cleared, so it still runs.
        LogUtils.dTag(TAG, "onDestroy()");

        // 清理定时任务
        if (livePlayerManager != null) {
            livePlayerManager.setLiveDebugInfoListener(null);
        }
        liveDebugInfoHandler.removeCallbacks(liveDebugInfoUpdateRunnable);

        super.onDestroy();

        deInitCallback();

        stopGetCalibrationStatusTimer();

        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }

        // 关闭页面时，主动关闭弹窗
        showHidePetGuardCommLoadingDialog(false);
        showHide8MPPicLoadingDialog(false);
        showPetGuardOfflineReasonDialog(false);
    }

    /**
     * Marks the first frame on the fragment, the view model (epoch seconds) and the device,
     * cancels the offline timer and shows the status bar. An owner not yet prompted on a
     * calibration-capable device gets the calibration tip and returns early. The guide, preset
     * cleanup, request retries and SD check are then skipped for this first frame.
     */
    public void onFirstFrame() {
        LogUtils.dTag(TAG, "onFirstFrame()");

        // 设置首帧调用标志
        onFirstFrameCalled = true;

        // 记录首帧时间戳
        ((LiveSingleFragmentViewModel) viewModel).mFirstFrameTimestamp = (int) (System.currentTimeMillis() / 1000);
        device.setIsOnFirstFrame(true);

        // 取消离线检测定时器
        ((LiveSingleFragmentViewModel) viewModel).cancelOfflineTimer("LiveSingleFragment#onFirstFrame()");

        // 显示设备状态栏
        if (binding.deviceStatusBarView.getVisibility() == View.GONE) {
            LogUtils.dTag(TAG, "onFirstFrame() deviceStatusBarView.setVisibility(VISIBLE)");
            binding.deviceStatusBarView.setVisibility(View.VISIBLE);
        }

        boolean isCalibration = SharedPreferencesMaganger.getCalibration(getContext(), mDevUID);
        LogUtils.d(TAG, "isCalibration=" + isCalibration);
        if (device.deviceInfo.owner == 1 && !isCalibration) {
            if (DeviceUtil.isSupportCalibration(device.deviceInfo)) {
                showCalibrationTipDialog();
                return;
            }
        }
        showGuideDialog();

        // Server presets of a newly added device are deleted once; the flag is cleared before the
        // request is sent.
        if (SharedPreferencesMaganger.getNewDeviceDeleteAllPresetToServer(getContext(), mDevUID)) {
            SharedPreferencesMaganger.setNewDeviceDeleteAllPresetToServer(getContext(), mDevUID, false);
            PlayerUtils.deleteAllPresetToServer(mDevUID);
        }
        if (!isApMode) {
            // 检查并重试失败的请求
            PlayerFailedRequestManager.getInstance(UbiaApplication.context).checkAndRetryRequest();
        }
        tfCardStatus();
    }
    /**
     * Same value as SEEKBAR_HIDE, so removeMessages and handleCommonMessage treat messages sent
     * under either name as one.
     */
    private static final int MSG_HIDE_BRI_VOL_SEEKBAR = 202;


    public void onFrameInfoCallback(int recordStatus) {

        // Frames for an inactive page change nothing.
        if (!viewModel.isOnActive) {
            return;
        }
        //2.控制加载对话框
        if (binding.playLoadingView.getVisibility() ==View.VISIBLE
                || binding.reconnectBtn.getVisibility() == View.VISIBLE) {
            if(device.isConnectSuccess()){
                LogDecoderUtils.dTag(TAG, "onFrameInfoCallback() PlayerEventOnBufferEnd() ? " + "onFirstFrameCalled=" + onFirstFrameCalled);
                //A.首次中继设备收到回调不应该收起
                //B.首次回调后收到回调直接收起加载页面
                if(onFirstFrameCalled){
                    RxBus.getDefault().post(new PlayerEventOnBufferEnd());
                }
            }
        }

        //3.SD卡相关Dialog
        LogDecoderUtils.dTag(TAG, "onFrameInfoCallback() recordStatus=" + recordStatus);
        // -1 (card out) and -2 (mount failed) are codes, not flags. Frames come many times a
        // second, so the card dialogs follow only a card that was not yet marked as in.
        boolean isCardFlags = recordStatus != -1 && recordStatus != -2;
        // For flag values, bit 0x40 marks the card for formatting and prompts the owner until
        // TfCardIn is 2. Otherwise bit 0x80, on a card not yet marked in, marks it 2 and picks the
        // full-card prompt, or the ignore-format prompt. Example: 0xC0 takes only the 0x40 branch.
        if (isCardFlags && (recordStatus & 0x40) != 0) {
            //sd卡状态返回错误，请格式化
            LogUtils.dTag(TAG, "onFrameInfoCallback no_format=1");
            device.deviceInfo.no_format = 1;
            if(device.deviceInfo.owner==1&&device.deviceInfo.TfCardIn != 2){
                showFormatSdDialog();
            }
        } else if (isCardFlags && (recordStatus & 0x80) != 0) {
            if(device.deviceInfo.owner==1){
                if(device.deviceInfo.TfCardIn != 2){
                    device.deviceInfo.TfCardIn = 2;
                    if (device.deviceInfo.sd_is_full == 1) {
                        showCardFullDialog();
                    } else if (device.deviceInfo.need_format == 1) {
                        showIgnoreFormatDialog();
                    }
                }
            }
        }



        // While card_status is 1, each change of a non-zero status toasts once. -2 always reports
        // mount failure; other values toast only when a previous state exists. Example: 0 to 5 is
        // silent, 5 to -1 reports and toasts removal, -1 to 5 toasts mounted.
        if (recordStatus!=0&&device.deviceInfo.card_status == 1) {
            if (cardState != recordStatus) {
                if (recordStatus == -2) {
                    ToastUtils.showLong(R.string.cloud_tf_card_mounted_fail);
                } else if (cardState != 0) {
                    if (recordStatus == -1) {
                        String cameraPlatform = device.deviceInfo.is4GDevice ? "4g" : "wifi";
                        String wifiVersionStr = device.advancedSettings.firmwareVersion;
                        String gVersionStr = device.deviceInfo.is4GDevice ? device.advancedSettings.firmwareVersion4G : "";
                        ReportUtils.reportTFCardException(device, "3", cameraPlatform,
                                wifiVersionStr, String.valueOf(device.deviceInfo.modelNum),
                                gVersionStr, gVersionStr, String.valueOf(device.deviceInfo.hardware_pkg));
                        ToastUtils.showLong(R.string.cloud_tf_card_out);
                    } else {
                        ToastUtils.showLong(R.string.cloud_tf_card_mounted_success);
                    }
                }
            }
            cardState = recordStatus;
        }
    }

    /**
     * Only double clicks count, and only after a connected first frame. They trigger autofocus on
     * focus devices whose vrexttype is not 4.
     */
    @Override
    public void onGLViewClick(boolean isSingleClick, boolean isDoubleClick, int rateX1000, int rStartXError, int yError, int width, int height, int zoom) {
        if (device==null||!device.isConnectSuccess()) {
            return;
        }
        if (device!=null && !device.isOnFirstFrame()){
            return;
        }

        if (isSingleClick) {
            return;
        }
        if (device.deviceInfo.focus == 1 && device.deviceInfo.vrexttype != 4) {
            autoFocus();
        }
    }

    @Override
    public void onGLViewDoubleClick(GLView rateX1000) {
    }


    /**
     * AP-mode continuation of initData. The global device list is cleared; a stored record is
     * reused only if it is an in-car AOV device. Otherwise a default device is built as owner with
     * the view model's default password and an unexpired plan. Either way the AP vrexttype is
     * applied and the device becomes the list's only entry.
     */
    public void onLanSearchCb(String uid) {
        DeviceManagerment.DeviceList.clear();
        Device cD = new DeviceDB(getContext()).getLocalDevice(uid);
        device = cD;
        if(cD ==null||!DeviceUtil.isAOVInCar(cD.deviceInfo)){
            device = new Device(uid, getContext());
            DeviceInfo deviceInfo = device.deviceInfo;
            deviceInfo.installmode = 1;
            deviceInfo.hardware_pkg = 19;
            deviceInfo.nickName = UbiaUtil.apName;
            deviceInfo.gnss = 0;
            deviceInfo.owner = 1;
            deviceInfo.viewPassword = viewModel.defaultPwdA;
            deviceInfo.isExpire = false;
            LogUtils.dTag(TAG,"onLanSearchCb() use defaultPwdA");
        }

        device.deviceInfo.vrexttype = UbiaUtil.getAPModeVrexttype();
        LogUtils.dTag(TAG,"onLanSearchCb() AP vrexttype="+device.deviceInfo.vrexttype);
        this.mDevice = device.deviceInfo;
        this.mDevUID = uid;
        DeviceManagerment.DeviceList.add(device);

        LogUtils.dTag(TAG, "onLanSearchCb():uid=" + uid + ",deviceType = " + device.deviceInfo.deviceType);
        viewModel.initData(uid);
        viewModel.uc.DeviceListCallbackInterfaceLiveData.postValue(uid);
        // Devices with AP super HD support start on stream 2; the chosen index is written to
        // device info and the quality button state.
        if(device!=null&&DeviceUtil.isAOVInCarApModeSupportSuperHd(device.deviceInfo)){
            viewModel.streamindex = 2;
        }
        if (device != null&&mDevice!=null) {
            mDevice.setStreamIndex(viewModel.streamindex);
        }
        viewModel.streamTypeBtn.set(viewModel.streamindex);
        initPlayerManager();
        // Must follow initPlayerManager, which creates the instance used here. Video starts only
        // after the client, and the LAN search stops last.
        livePlayerManager.initAvPlayerIfAPModeInLivePage();
        device.startClient(true,true);
        LogUtils.dTag(TAG, "onLanSearchCb() startVideo() viewModel.streamTypeBtn.get()="+viewModel.streamTypeBtn.get());
        livePlayerManager.startVideo(viewModel.streamTypeBtn.get(),"LiveSingleFragment#onLanSearchCb()");
        UBICAPIs.p4p_client_stoplansearch();
    }


    public void onLiveGuideDismiss() {

    }

    @Override
    public void onPause() {
        LogUtils.dTag(TAG, "onPause()");
        super.onPause();
        // Saves a thumbnail of the last frame each time the page leaves the foreground.
        lastsnap();

    }


    @Override
    public void onResume() {
        LogUtils.dTag(TAG, "onResume()");
        updateLiveDebugInfoView();

        if (device!=null&& device.deviceInfo.sd_is_full == 1 && device.deviceInfo.owner == 1) {
            showCardFullDialog();
        }
        // AP mode locks portrait; otherwise the fullscreen layout is applied only on the view
        // model's first resume.
        if(UbiaUtil.isAPMode(getContext())) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else {
            if(viewModel.isFirstResume){
                fullScreenUI("onResume");
            }
        }
        // Skipped when returning from a permission dialog, which sets isShowPermission, so
        // callbacks, the loading view and the monitor are not reset. The flag is cleared at the
        // end for the next resume.
        if (!viewModel.isShowPermission) {
            initCallback();
            showPlayLoadingView();
            setupMonitor();

            // For live-control devices, unless returning from settings, a visible auto-sleep
            // prompt is dismissed and the loading view restarted.
            if(!viewModel.isSettingBack&&(device!=null&&device.deviceInfo.isLiveControl==1&&mAutoSleepDialog!=null)){
                if(mAutoSleepDialog.isShowing()){
                    mAutoSleepDialog.dismiss();
                    hideAllLoadingView();
                    showPlayLoadingView();
                }
            }
        }
        // In-car AOV devices re-check WiFi and then BLE; createCheckWifi may set isCheckWifi,
        // which makes this BLE check return immediately.
        if(viewModel.device!=null&& DeviceUtil.isAOVInCar(viewModel.device.deviceInfo)){
            createCheckWifi();
            checkT33AOVBle();
        }
        viewModel.isShowPermission = false;
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LogUtils.dTag(TAG,"onViewCreated()");
        initPlayerManager();
        // Opens the pet-recorder loading dialog up front. Login, the offline dialog or onDestroy
        // closes it.
        showHidePetGuardCommLoadingDialog(true);
    }

    public void recheckBluetoothPermission() {
    }

    @Override
    public void registerRxBus() {
        // Each subscription delivers on the main thread and is handed to addSubscribe. The
        // buffer-end, first-frame and calibration handlers also ignore events while the page is
        // inactive.
        super.registerRxBus();

        addSubscribe(RxBus.getDefault().toObservable(PlayerEventUpdataDeviceStatusBarViewData.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> LiveSingleFragment.this.onDeviceStatusBarUpdate(event)));

        addSubscribe(RxBus.getDefault().toObservable(IoCtrlEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> LiveSingleFragment.this.onIoCtrlEvent(event)));

        addSubscribe(RxBus.getDefault().toObservable(PlayerEventShowAFCalibration.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> LiveSingleFragment.this.onAfCalibrationEvent(event)));
        addSubscribe(RxBus.getDefault().toObservable(PlayerEventOnLanSearchCB.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> LiveSingleFragment.this.onLanSearchEvent(event)));
        addSubscribe(RxBus.getDefault().toObservable(PlayerEventOnFirstFrame.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> LiveSingleFragment.this.onFirstFrameEvent(event)));
        addSubscribe(RxBus.getDefault().toObservable(PlayerEventOnBufferEnd.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> LiveSingleFragment.this.onBufferEndEvent(event)));

    }

    public void requestPermissionAudio() {
        RxPermissions rxPermissions = new RxPermissions(this);
        // A denial shows a hint; a grant needs no further action.
        rxPermissions.request(Manifest.permission.RECORD_AUDIO).subscribe(granted -> LiveSingleFragment.this.onAudioPermissionResult(granted));
    }

    @SuppressLint({"CheckResult"})
    public void requestPermissionWriteStorage() {
        // Set before asking, so the onResume after the system dialog skips re-initialisation. Only
        // API 29 and below make the storage request.
        viewModel.isShowPermission = true;
        RxPermissions rxPermissions = new RxPermissions(this);
//            android 10以下权限
        if (Build.VERSION.SDK_INT <= 29) {
            rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(granted -> LiveSingleFragment.this.onWriteStoragePermissionResult(granted));
        }
    }


    /**
     * Refuses when not connected or before the first frame, and for a T40Car rear camera in
     * private mode. Hunter devices with imageSize 13 on stream 1 take the 8MP path: request, type
     * 8772, begin8MPPicDownload, chunks as type 263, accept8MPPicPacket,
     * handleCompleted8MPPicFile. A negative request result closes the dialog at once.
     */
    public void savePhoto() {
        LogUtils.dTag(TAG, "savePhoto()");

        if (device!=null&&!device.isConnectSuccess()) {
            return;
        }
        if (device!=null && !device.isOnFirstFrame()){
            return;
        }
        if (device!=null&&DeviceUtil.isT40Car(device.deviceInfo) && Boolean.FALSE.equals(viewModel.isCameraFront.get())&&device.deviceInfo.private_mode==1){
            return;
        }

        if (device!=null&&device.deviceInfo!=null&&DeviceUtil.isHunter(device.deviceInfo)&&device.deviceInfo.imageSize==13&&device.deviceInfo.getStreamIndex()==1){
            mSnap8MPPicTime = (int) (System.currentTimeMillis()/1000);
            showHide8MPPicLoadingDialog(true);
            int snapPicFileInfoRet = device.advancedSettings.get8MPPicFileInfo(mSnap8MPPicTime);
            LogUtils.dTag(TAG, "8MP snap savePhoto() send IOTYPE_USER_IPCAM_SNAP_PIC_REQ ret=" + snapPicFileInfoRet);
            if(snapPicFileInfoRet<0){
                showHide8MPPicLoadingDialog(false);
            }
            return;
        }

        // With storage permission, the frame is saved on an IO thread and the result shown on the
        // main thread; otherwise permission is requested and nothing is saved.
        if (PermissionUtil.hasSystemPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            viewModel.isShowPermission = false;
            Observable.fromCallable(() -> saveSnapshotToGallery())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(granted -> onSavePhotoResult(granted),
                            error -> onSavePhotoError(error));
        } else {
            LiveSingleFragment.this.requestPermissionWriteStorage();
        }
    }



    /**
     * 调节亮度
     */
    public void setBrightness(float deltaX, boolean relative) {
        // Acts only while the bar is visible. deltaX/255 is added to the 0..1 brightness, clamped,
        // saved and applied. Example: 0.5 + 63.75/255 = 0.75, shown as 75 on the 0..100 bar.
        if (binding.layoutBriSeekbar.briSeekbarLl.getVisibility() == View.VISIBLE) {
            uiHandler.removeMessages(MSG_HIDE_BRI_VOL_SEEKBAR);
            uiHandler.sendEmptyMessageDelayed(MSG_HIDE_BRI_VOL_SEEKBAR, 3000);

            lp = getActivity().getWindow().getAttributes();
            if (lp.screenBrightness < 0) {
                lp.screenBrightness = getInitScreenBrightness();
            }
            lp.screenBrightness += deltaX/(255.0f);
            if (lp.screenBrightness > 1) {
                lp.screenBrightness = 1;
            } else if (lp.screenBrightness < 0) {
                lp.screenBrightness =0;
            }
            SharedPreferencesMaganger.setBrightness(getActivity(), lp.screenBrightness);
            getActivity().getWindow().setAttributes(lp);

            int brightValue = (int) Math.ceil(lp.screenBrightness*100);
            binding.layoutBriSeekbar.briSeekbar.setProgress(brightValue);

        }
    }

    public void setIsShowingUpGradeDialog(boolean isShowingUpGradeDialog) {
        this.isShowingUpGradeDialog = isShowingUpGradeDialog;
    }

    public void setMaxHeightRemainBottom(int controllMaxHeight) {
    }

    public void setPtzFragment(PtzFragment ptzFragment) {
        this.ptzFragment = ptzFragment;
    }

    /**
     * 调节音量
     */
    public void setVolume(int deltaX, boolean relative) {
        // Acts only while the bar is visible. deltaX is added to the current music volume, and the
        // bar shows the volume read back afterwards. Example: 7 + 2 out of a maximum of 15 shows
        // 9.
        if (binding.layoutVolSeekbar.volSeekbarLl.getVisibility() == View.VISIBLE) {
            uiHandler.removeMessages(MSG_HIDE_BRI_VOL_SEEKBAR);
            uiHandler.sendEmptyMessageDelayed(MSG_HIDE_BRI_VOL_SEEKBAR, 3000);

            AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);// 获取系统最大音量
            final int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            binding.layoutVolSeekbar.volSeekbar.setMax(maxVolume);
            // 设置当前音量
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, deltaX + currentVolume, 0);

            final int currentMusicVolume  = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            LogUtils.dTag("touchesMoved", "最大 音量2：" + maxVolume + "..当前音量："
                    + currentVolume + "..新音量：" + currentMusicVolume);
            binding.layoutVolSeekbar.volSeekbar.setProgress(currentMusicVolume);
        }
    }


    /**
     * 装载播放控件
     */
    public void setupMonitor() {
        // Binds device to the status bar, landscape bars, loading view and monitor1's texture
        // view, which is marked as a live page. With no device it only logs. initData, onResume
        // and AP-mode login all call it, so each view receives the device again.
        LogUtils.iTag(TAG, "setUpMonitor() 重新加载 device:"+device);
        if (device == null || mDevice == null) {
            LogUtils.dTag(TAG, "black setUpMonitor :monitor=" + binding.monitor1);

        } else {
            binding.deviceStatusBarView.setDevice(device);
            if (isRelay) {
                binding.deviceStatusBarView.DeviceLoginCallbackToUiInterface(mDevUID);
            }
            binding.layoutLandLiveSingle.landLeftBarView.setDevice(device);
            binding.layoutLandLiveSingle.landRightBarView.setDevice(device);
            binding.playLoadingView.setDevice(device);

            binding.monitor1.getGLViewFloat2Click().getTextureView().setDevice(device);
            binding.monitor1.getGLViewFloat2Click().getTextureView().setIsLivePage(true);
        }
    }

  /**
   * Not shown while inactive. Long-power devices get the flow-only tip, others the power-and-flow
   * tip. The reference is kept so onResume and the offline dialog can check it.
   */
  public void showAutoSleepDialog() {
    String tip;
    LogUtils.dTag(TAG, "showAutoSleepDialog()");
    if (this.viewModel != null && !this.viewModel.isOnActive) {
      return;
    }

    String powerAndFlowTip = getString(R.string.setting_online_time_over_power_and_flow_tip);
    if (this.device.deviceInfo.isLongPowerDevice) {
      tip = getString(R.string.setting_online_time_over_flow_tip);
    } else {
      tip = powerAndFlowTip;
    }

    this.mAutoSleepDialog =
        DialogUtil.getInstance().showCommTipDialog(getContext(), 0, null, tip, getString(R.string.comm_exit),
            getString(R.string.comm_continue), ResourceUtil.getColor(getContext(), R.color.skin_color_primary_blue_00c2f3),
            view -> {
              LiveSingleFragment.this.onAutoSleepExit(view);
            },
            view -> {
              LiveSingleFragment.this.onAutoSleepContinue(view);
            });
  }

  public void showCalibration(boolean z, int step) {
    LogUtils.dTag(TAG, "showCalibration() step:" + step);
    if (!this.viewModel.isOnActive) {
      return;
    }
    // Only steps 6, 7 and 8 act. Step 6 shows the calibrating image and tip.
    if (step == 6) {
      RxBus.getDefault().post(new PlayerEventShowCalibration(6));
      ((PlayerFragmentLiveSingleBinding) this.binding).jiaozhunImgTop.setVisibility(View.VISIBLE);
      ((PlayerFragmentLiveSingleBinding) this.binding).centerTipView.setText(R.drawable.player_comm_pb_little_loading, true,
          R.string.player_af_calibrating);
      ((PlayerFragmentLiveSingleBinding) this.binding).centerTipView.setVisibility(View.VISIBLE);
    }
    // Step 7 sends command 5, resets the PTZ step, hides the tips, shows a success toast and
    // restarts auto sleep for live-control devices.
    if (step == 7) {
      RxBus.getDefault().post(new PlayerEventShowCalibration(7));
      this.device.advancedSettings.setPtzLinkCalibration(5);
      if (this.ptzFragment != null) {
        this.ptzFragment.calibrationStep = 0;
      }
      ((PlayerFragmentLiveSingleBinding) this.binding).jiaozhunImgTop.setVisibility(View.GONE);
      ((PlayerFragmentLiveSingleBinding) this.binding).centerTipView.setVisibility(View.GONE);
      IconToast.showToast(((PlayerFragmentLiveSingleBinding) this.binding).rlMonitor, R.drawable.comm_ic_toast_success,
          ResourceUtil.getStr(R.string.player_af_calibration_successfully));
      if (this.device.deviceInfo.isLiveControl == 1) {
        AutoSleepTimerManager.getInstance().startTimer("showCalibration() step 7", true);
      }
    }
    // Step 8 is the same as step 7 without the command and with a failure toast. The poll reports
    // step 8 when it gives up.
    if (step == 8) {
      RxBus.getDefault().post(new PlayerEventShowCalibration(8));
      if (this.ptzFragment != null) {
        this.ptzFragment.calibrationStep = 0;
      }
      ((PlayerFragmentLiveSingleBinding) this.binding).jiaozhunImgTop.setVisibility(View.GONE);
      ((PlayerFragmentLiveSingleBinding) this.binding).centerTipView.setVisibility(View.GONE);
      IconToast.showToast(((PlayerFragmentLiveSingleBinding) this.binding).rlMonitor, R.drawable.comm_ic_toast_fail,
          ResourceUtil.getStr(R.string.player_af_calibration_failed));
      if (this.device.deviceInfo.isLiveControl == 1) {
        AutoSleepTimerManager.getInstance().startTimer("showCalibration() step 8", true);
      }
    }
  }

  public void showGuideDialog() {
    // No guide while the calibration prompt or an upgrade dialog is up. Otherwise the guide shows
    // only in portrait while GUIDE_LIVE is not yet marked, and it is marked before showing.
    if (this.mCalibrationTipDialog == null || !mCalibrationTipDialog.isShowing()) {
      if (!isShowingUpGradeDialog) { //在升级的时候不显示指导引导
        if (!isPortrait() || !SharedPreferencesMaganger.isNeedGuile(getContext(), "GUIDE_LIVE")) {
          return;
        }
        SharedPreferencesMaganger.setGuilded(getContext(), "GUIDE_LIVE");
        ((PlayerFragmentLiveSingleBinding) this.binding).layoutBriSeekbar.briSeekbarLl.setVisibility(View.VISIBLE);
        ((PlayerFragmentLiveSingleBinding) this.binding).layoutVolSeekbar.volSeekbarLl.setVisibility(View.VISIBLE);

        ((PlayerFragmentLiveSingleBinding) this.binding).ctrlBarTop.setIsGuiding(true);
        ((PlayerFragmentLiveSingleBinding) this.binding).ctrlBarTop.setVisibility(View.VISIBLE);
        View vol = View.inflate(getContext(), R.layout.guideview_bottom_left, null);
        View bri = View.inflate(getContext(), R.layout.guideview_bottom_left, null);

        GuideViewFragment.Builder builder = new GuideViewFragment.Builder();

        builder.setGuideViewClickListener(new GuideViewFragment.GuideViewClickListener() {
          @Override
          public void onDismiss() {
            LogUtils.dTag(LiveSingleFragment.getLogTag(LiveSingleFragment.this), "GuideViewFragment onDismiss()");
            // Removing before re-posting leaves a single SEEKBAR_HIDE queued, due 3000 ms after
            // dismissal.
            uiHandler.removeMessages(SEEKBAR_HIDE);
            // Removing before re-posting leaves one SEEKBAR_HIDE queued.
            uiHandler.sendEmptyMessageDelayed(SEEKBAR_HIDE, 3000);

            ((PlayerFragmentLiveSingleBinding) binding).ctrlBarTop.setIsGuiding(false);
            ((PlayerFragmentLiveSingleBinding) binding).ctrlBarTop.setVisibility(View.VISIBLE);
            onLiveGuideDismiss();
          }

          @Override
          public void onGuideViewSkip() {
          }

          @Override
          public void onGuideViewOnclick() {
          }
        });

        GuideViewBundle g = new GuideViewBundle.Builder()
            .setTargetView(((PlayerFragmentLiveSingleBinding) this.binding).layoutBriSeekbar.briSeekbarLl)
            .setOutlineType(2) //设置引导区域样式
            .setHintView(bri, bri.findViewById(R.id.textView),
                getString(R.string.player_guide_live_light_tips))
            .setDismissOnClicked(true)
            .setTransparentSpace((int) getResources().getDimension(R.dimen.dp_8),
                (int) getResources().getDimension(R.dimen.dp_8),
                (int) getResources().getDimension(R.dimen.dp_8),
                (int) getResources().getDimension(R.dimen.dp_8))
            .setHintViewDirection(4)
            .setHintViewMargin((int) getResources().getDimension(R.dimen.dp_27), 0, 0, 0)//设置偏移值
            .setImageViewMargin(0, 0, 0, 0)
            .setTextViewMargin(0, 0, 0, 0)
            .setSkipBtnPosition(6)
            .build();
        builder.addGuidViewBundle(g);

        GuideViewBundle volB = new GuideViewBundle.Builder()
            .setTargetView(((PlayerFragmentLiveSingleBinding) this.binding).layoutVolSeekbar.volSeekbarLl)
            .setOutlineType(2) //设置引导区域样式
            .setHintView(vol, vol.findViewById(R.id.textView), getString(R.string.player_guide_live_vloum_tips))
            .setDismissOnClicked(true)
            .setTransparentSpace((int) getResources().getDimension(R.dimen.dp_8),
                (int) getResources().getDimension(R.dimen.dp_8),
                (int) getResources().getDimension(R.dimen.dp_8),
                (int) getResources().getDimension(R.dimen.dp_8))
            .setHintViewDirection(4)
            .setHintViewMargin((int) getResources().getDimension(R.dimen.dp_193), 0, 0, 0)//设置偏移值
            .setImageViewMargin(0, 0, 0, 0)
            .setTextViewMargin(0, 0, 0, 0)
            .setSkipBtnPosition(6)
            .build();
        builder.addGuidViewBundle(volB);


        //顶层控件引导
        ArrayList<String> ctrlGuideList = ((PlayerFragmentLiveSingleBinding) this.binding).ctrlBarTop.guideViewList;
        // Index i picks both the guide text and the rootView child, so guideViewList order must
        // match the bar's child order. Entries with no text are skipped but still use up their
        // index.
        for (int i = 0; i < ctrlGuideList.size(); i++) {
          String text = CtrlBarDataManager.getCtrlBarGuideText(ctrlGuideList.get(i));
          if (StringUtils.isEmpty(text)) {
            continue;
          }
          boolean isLeft = false;
          // Entries 0 and 1 get the left layout, hint direction 4 and a left margin; the rest get
          // the right layout, direction 1 and a right margin.
          if (i <= 1) {
            isLeft = true;
          }
          View ctrlBarView;
          if (isLeft) {
            ctrlBarView = View.inflate(getContext(), R.layout.guideview_bottom_left, null);
          } else {
            ctrlBarView = View.inflate(getContext(), R.layout.guideview_bottom_right, null);
          }
          GuideViewBundle viewBundle = new GuideViewBundle.Builder()
              .setTargetView(
                  ((ViewGroup) ((PlayerFragmentLiveSingleBinding) this.binding).ctrlBarTop.rootView.getChildAt(i)).getChildAt(
                      0)).setOutlineType(2) //设置引导区域样式
              .setHintView(ctrlBarView, ctrlBarView.findViewById(R.id.textView), text)
              .setDismissOnClicked(true)
              .setTransparentSpace((int) getResources().getDimension(R.dimen.dp_9),
                  (int) getResources().getDimension(R.dimen.dp_9),
                  (int) getResources().getDimension(R.dimen.dp_9),
                  (int) getResources().getDimension(R.dimen.dp_9))
              .setHintViewDirection(isLeft ? 4 : 1)
              .setHintViewMargin(isLeft ? (int) getResources().getDimension(R.dimen.dp_40) : 0, 0,
                  isLeft ? 0 : (int) getResources().getDimension(R.dimen.dp_40), 0)
              .setImageViewMargin(0, 0, 0, 0)
              .setTextViewMargin(0, 0, 0, 0)
              .setSkipBtnPosition(PlayerUtils.isSkipEnableShowAtBottomForCtrlBarTop(this.device.deviceInfo) ?
                  6 : 5)
              .build();
          builder.addGuidViewBundle(viewBundle);
        }

        //底层控件引导
        ArrayList<String> ctrlBottomGuideList = ((PlayerFragmentLiveSingleBinding) this.binding).ctrlBarBottom.guideViewList;
        for (int i = 0; i < ctrlBottomGuideList.size(); i++) {
          String text = CtrlBarDataManager.getCtrlBarGuideText(ctrlBottomGuideList.get(i));
          if (StringUtils.isEmpty(text)) {
            continue;
          }
          boolean isLeft = false;
          if (i <= 1) {
            isLeft = true;
          }
          View ctrlBarView;
          if (isLeft) {
            ctrlBarView = View.inflate(getContext(), R.layout.guideview_bottom_left, null);
          } else {
            ctrlBarView = View.inflate(getContext(), R.layout.guideview_bottom_right, null);
          }
          GuideViewBundle viewBundle = new GuideViewBundle.Builder()
              .setTargetView(((ViewGroup) ((PlayerFragmentLiveSingleBinding) this.binding).ctrlBarBottom.rootView.getChildAt(
                  i)).getChildAt(0)).setOutlineType(2) //设置引导区域样式
              .setHintView(ctrlBarView, ctrlBarView.findViewById(R.id.textView), text)
              .setDismissOnClicked(true)
              .setTransparentSpace((int) getResources().getDimension(R.dimen.dp_9),
                  (int) getResources().getDimension(R.dimen.dp_9),
                  (int) getResources().getDimension(R.dimen.dp_9),
                  (int) getResources().getDimension(R.dimen.dp_9))
              .setHintViewDirection(isLeft ? 4 : 1)
              .setHintViewMargin(isLeft ? (int) getResources().getDimension(R.dimen.dp_44) : 0, 0,
                  isLeft ? 0 : (int) getResources().getDimension(R.dimen.dp_44), 0)
              .setImageViewMargin(0, 0, 0, 0)
              .setTextViewMargin(0, 0, 0, 0)
              .setSkipBtnPosition(PlayerUtils.isSkipEnableShowAtBottomForCtrlBarBottom(this.device.deviceInfo) ?
                  6 : 5)
              .build();
          builder.addGuidViewBundle(viewBundle);
        }

        addAimGuideViewBundle(builder);

        // Not cancelable, so the guide ends only through its own dismissal, which triggers the 3 s
        // bar hide.
        builder.setCancelable(false);
        GuideViewFragment guideViewFragment = builder.build();
        guideViewFragment.show(getActivity().getSupportFragmentManager(), "live");
      }
    }
  }

  public void showIccidInvalidDialogDialog(String iccid_invalid_temp) {
    DialogUtil.getInstance().showCommTipDialog(getContext(), null, iccid_invalid_temp, null, getString(R.string.comm_ok), null,
        view -> {
          LiveSingleFragment.this.onIccidInvalidExit(view);
        });
  }

  /**
   * 联系我们= =
   */
  public void showIccidInvalidDialogDialogContactUs(String iccid_invalid_temp) {
    DialogUtil.getInstance().showCommTipDialog(getContext(), null, iccid_invalid_temp, getString(R.string.comm_ok),
        getString(R.string.comm_my_contact_us),
        view -> {
          LiveSingleFragment.this.onIccidContactUsExit(view);
        },
        view -> {
          LiveSingleFragment.this.onIccidContactUsGroup(view);
        });
  }


  /**
   * 最大连接数提示= =
   */
  public void showMaxLimitDialog() {
    DialogUtil.getInstance().showCommTipDialog(getContext(), getString(R.string.player_live_connect_maxlimit),
        getString(R.string.comm_ok), view -> {
      LiveSingleFragment.this.onMaxLimitExit(view);
    });
  }

  public void showOfflineReason0Dialog(OfflineReason offlineReason) {
    // Not shown for pet recorders or in-car AOV devices. Status 3 offers recharge; status 1 offers
    // contact for 4G devices, otherwise the fault dialog with a guide and contact. Other statuses
    // show nothing.
    if (device == null || !DeviceUtil.isPetRecorder(this.device.deviceInfo) && !DeviceUtil.isAOVInCar(this.device.deviceInfo)) {
      LogUtils.dTag("showOfflineReason0", "offlineReason:" + offlineReason.toString());
      if (offlineReason.getStatus() == 3) {
        DialogUtil.getInstance()
            .showCommTipDialog(getContext(), null, offlineReason.getReason(), getString(R.string.comm_ok),
                getString(R.string.comm_setting_4g_recharge), null, new View.OnClickListener() {
                  public void onClick(View v) {
                    ARouter.getInstance()
                        .build("/pay/main/data_plan")
                        .withString("uid", LiveSingleFragment.this.device.getUid())
                        .withString("iccid", LiveSingleFragment.this.device.deviceInfo.iccid)
                        .withString("name", LiveSingleFragment.this.device.deviceInfo.nickName)
                        .withBoolean("isNoAdd", false)
                        .withInt("PAY_TYPE", 1)
                        .navigation();
                  }
                });
      } else if (offlineReason.getStatus() == 1) {
        if (this.device != null && DeviceUtil.is4GDevice(this.device.deviceInfo)) {
          DialogUtil.getInstance()
              .showCommTipDialog(getContext(), null, offlineReason.getReason(), getString(R.string.comm_ok),
                  getString(R.string.comm_my_contact_us), null, new View.OnClickListener() {
                    public void onClick(View v) {
                      LiveSingleFragment.this.viewModel.getIMGroup(LiveSingleFragment.this.getActivity(),
                          LiveSingleFragment.this.device.getUid(), LiveSingleFragment.this.device.deviceInfo.nickName,
                          "AfterSales");
                    }
                  });
        } else {
          DialogUtil.getInstance()
              .showOfflineFaultDialog(getContext(), offlineReason.getReason(), view -> {
                LiveSingleFragment.this.onFaultGuide(view);
              }, view -> {
                LiveSingleFragment.this.onOfflineReasonContact(offlineReason, view);
              });
        }
      }
    }
  }

  public void showPIRTipDialog(boolean isWarning) {
    LogUtils.dTag(TAG, "showPIRtipDialog()");
    // One tip at a time. popupWindowTime is set when it opens. Warning OK turns PIR off (setPir 0
    // on older devices, setFrontPirToggle 0 on new ones) and arms the 2000 ms timeout with the
    // result in arg1; a negative result is reported at once. Info OK only reports.
    if (this.pIRtipDialog == null || !this.pIRtipDialog.isShowing()) {
      String tip = getString(R.string.comm_freq_pir_info_tip);
      if (isWarning) {
        tip = getString(R.string.comm_freq_pir_warn_tip);
      }
      this.popupWindowTime = System.currentTimeMillis() / 1000;
      String finalTip = tip;
      this.pIRtipDialog = DialogUtil.getInstance().showCommTipDialog(getContext(), tip, getString(R.string.comm_ok),
          new View.OnClickListener() {
            public void onClick(View v) {
              if (isWarning && LiveSingleFragment.this.device != null) {
                int result;
                if (LiveSingleFragment.this.device.deviceInfo.uboxProNewFunction == 0) {
                  result = LiveSingleFragment.this.device.advancedSettings.setPir(LiveSingleFragment.this.mDevUID, 0,
                      LiveSingleFragment.this.getContext());
                } else {
                  result = LiveSingleFragment.this.device.advancedSettings.setFrontPirToggle(0);
                }
                if (result >= 0) {
                  Message timeoutMessage = new Message();
                  timeoutMessage.obj = finalTip;
                  timeoutMessage.what = 20;
                  timeoutMessage.arg1 = result;
                  LiveSingleFragment.this.commandTimeOutHandler.sendMessageDelayed(timeoutMessage, 2000L);
                  return;
                }
                ReportUtils.updateLog("is_freq_pir", finalTip, null,
                    String.format("0x%02x", 20), result, null, LiveSingleFragment.this.mDevUID,
                    LiveSingleFragment.this.mDevice.battery, LiveSingleFragment.this.popupWindowTime,
                    LiveSingleFragment.this.mDevice.pir_freq_types);
                return;
              }
              ReportUtils.updateLog("is_freq_pir", finalTip, null, null, null, null, LiveSingleFragment.this.mDevUID,
                  LiveSingleFragment.this.mDevice.battery, LiveSingleFragment.this.popupWindowTime,
                  LiveSingleFragment.this.mDevice.pir_freq_types);
            }
          });
    }
  }


    //显示加载试图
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


    public void showWrongViewAccPwdDialog() {
        LogUtils.dTag(TAG, "showWrongViewAccPwdDialog()");
        DialogUtil.getInstance().showCommTipDialog(getContext(),
                getString(R.string.player_live_password_incorrect),
                getString(R.string.comm_ok),
                this::onWrongPasswordExit);
    }


    public void startAfCalibration() {

        // Sends command 6, shows the step-6 UI, starts polling, and pauses auto sleep until step 7
        // or 8 restarts it.
        device.advancedSettings.setPtzLinkCalibration(6);
        showCalibration(true, 6);
        startGetCalibrationStatusTimer();
        AutoSleepTimerManager.getInstance().pauseTimer("startAfCalibration()");
    }


    public void startGetCalibrationStatusTimer() {
        LogUtils.dTag(TAG, "startGetCalibrationStatusTimer()");
        // Any previous poll is disposed, so only one runs. Every second it sends command 0, whose
        // type-8487 reply reaches onGetCalibrationStatus. Value 240 arrives about 241 s after the
        // start and gives up with step 8.
        stopGetCalibrationStatusTimer();
        Observable.interval(1000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept so stopGetCalibrationStatusTimer can end this subscription.
                        mGetCalibrationStatusTimer = d;
                        System.currentTimeMillis();
                    }

                    @Override
                    public void onNext(Long value) {
                        LogUtils.dTag(TAG, "onNext value =" + value);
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

    public void startRecordUI() {
        // While recording, quality and camera switching are disabled and dimmed to 0.3 alpha;
        // stopRecordUI restores them. The null checks cover bars without these buttons.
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

    public void stopGetCalibrationStatusTimer() {
        LogUtils.dTag(TAG, "stopGetCalibrationStatusTimer()");
        if (mGetCalibrationStatusTimer != null) {
            mGetCalibrationStatusTimer.dispose();
        }
    }

    public void stopRecordUI() {
        binding.recordingView.setVisibility(View.GONE);
        // The time display is reset to zero, so the next recording starts from 00:00.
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


    public void tfCardStatus() {
        // Called from onFirstFrame. TfCardIn 0 asks the device for SD status, answered as type
        // 521.
        if (device.deviceInfo.TfCardIn == 0) {
            device.advancedSettings.getSdStatus();
        }

        // The full-card prompt takes priority over ignore-format. TfCardIn 0 has no owner check
        // here, unlike TfCardIn 2.
        if (device.deviceInfo.TfCardIn == 0 || (device.deviceInfo.TfCardIn == 2 && device.deviceInfo.owner == 1)) {
            if (device.deviceInfo.sd_is_full == 1) {
                showCardFullDialog();
            } else if (device.deviceInfo.need_format == 1) {
                showIgnoreFormatDialog();
            }
        }
        // TfCardIn 3 marks no_format and prompts owners to format.
        if (device.deviceInfo.TfCardIn == 3) {
            LogUtils.dTag(TAG, "tfCardStatus no_format=1");
            device.deviceInfo.no_format = 1;
            if (device.deviceInfo.owner == 1) {
                showFormatSdDialog();
            }
        }
    }


    public void toggleFullScreen() {
        // Does nothing before a connected first frame; otherwise it requests the opposite
        // orientation.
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
        // Copies battery, charging, online count and temperature from the view model, which
        // clientFrameInfoCB fills per frame, into device info. Long-power devices stop here.
        // Others run the PIR check when not charging and workMode is 0.
        device.deviceInfo.battery = viewModel.battery;
        device.deviceInfo.battery_flag = viewModel.isCharging;
        device.deviceInfo.onlineNum = viewModel.onlineNum;
        device.deviceInfo.tempture = viewModel.tempture;
        if (device.deviceInfo.long_power == 1) {
            return;
        }

        if (!device.deviceInfo.battery_flag && device.deviceInfo.workMode == 0) {
            checkFreqPir(viewModel.battery);
        }
    }


    /**
     * 更新调试信息视图
     */
    public void updateLiveDebugInfoView() {
        // Drops a pending redraw before posting, so many calls in a row cause one main-thread
        // update.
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
        // Portrait uses full width at 16:9; a 1080-px width gives 1080/16*9 = 607.5, truncated to
        // 607. Landscape uses full height with a 16:9 width capped at the app width; a 1080-px
        // height gives 1920, capped to 1800 if the app area is that narrow.
        if (isPortrait()) {
            params.width = dm.widthPixels;
            params.height = (int) ((float) params.width / (float) 16 * 9);
        } else {
            params.height = ScreenUtils.getScreenHeight();
            params.width = (int) ((float) params.height * 16 / (float) 9);
            if (params.width > ScreenUtils.getAppScreenWidth()) {
                params.width = ScreenUtils.getAppScreenWidth();
            }
        }
        binding.monitor1.setLayoutParams(params);
    }
    
}
