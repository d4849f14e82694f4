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

public class LiveSingleFragment<V extends ViewDataBinding, VM extends LiveSingleFragmentViewModel> extends BasePlayerFragment<PlayerFragmentLiveSingleBinding, LiveSingleFragmentViewModel>  implements GLView.GLClickListener, P4P_clientFrameInfoCB_Interface {

    /**
     * The identity hash keeps the log lines of separate instances apart.
     */
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());

    protected static final int OPEN_LOCK_RESULT = 215;
    protected static final int SEEKBAR_HIDE = 202;
    protected static final int CHECK_SIM = 225;
    public static final int CHECK_ICCID = 224;
    protected static final String FULL_SCREEN_UI_CALL_FROM_onResume = "onResume";
    protected static final String FULL_SCREEN_UI_CALL_FROM_onConfigurationChanged = "onConfigurationChanged";
    protected static final String FULL_SCREEN_UI_CALL_FROM_DeviceLogin = "DeviceLogin";

    protected String mDevUID;
    protected Device device;
    protected DeviceInfo mDevice = null;
    Disposable mGetCalibrationStatusTimer;
    protected PtzFragment ptzFragment;
    protected boolean isApMode;
    protected boolean isInitAudio, isSettingBri, isSettingVol, isRelay = false;

    protected Dialog pIRtipDialog;
    private Dialog isSetApModeDialog;
    private Dialog isEnableDialog;

    protected WindowManager.LayoutParams lp;
    Dialog claimLifeDialog;
    protected int cardState;


    Dialog mCardFullDialog;
    Dialog mFormatSdDialog;
    Dialog mIgnoreFormatDialog;
    Dialog mAutoSleepDialog;
    String birdImg;
    long popupWindowTime;

    /**
     * Both handlers use the looper of the thread that builds the fragment and route to
     * handleCommonMessage.
     */
    protected Handler sdStatusHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return handleCommonMessage(msg);
        }
    });
    private int sdStatusRetry;
    protected int mSnap8MPPicTime;

    private boolean isShowingUpGradeDialog;
    private boolean isCheckWifi;

    private boolean onFirstFrameCalled = false;
    private Snap8MPPicTransfer snap8MPPicTransfer;

    private Dialog mPetGuardCommLoadingDialog;
    private Dialog mPetGuardOfflineDialog;

    protected int debugVideoWidth, debugVideoHeight;

    /**
     * Bound to the main looper, so the debug info runnable touches views on the main thread
     * whatever thread posts it.
     */
    private final Handler liveDebugInfoHandler = new Handler(Looper.getMainLooper());
    private final Runnable liveDebugInfoUpdateRunnable = () -> updateLiveDebugInfoViewOnMainThread();


    protected LivePlayerManager livePlayerManager;
    protected int isLiveControl;
    private CtrlBarDataManager mCtrlBarDataManager;
    private Dialog mCalibrationTipDialog;

    // Gives static and inner callers access to the instance log tag.
    public static String getLogTag(LiveSingleFragment fragment) {
        return fragment.TAG;
    }

    protected Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return handleCommonMessage(msg);
        }
    });

    /**
     * Lets static callers show or hide this fragment's pet guard loading dialog.
     */
    public static void showPetGuardCommLoading(LiveSingleFragment fragment, boolean isVisible) {
        fragment.showHidePetGuardCommLoadingDialog(isVisible);
    }

    /**
     * Brightness and volume gestures exclude each other: whichever starts first sets its flag, and
     * the other is ignored until onGLViewActionUp clears both.
     */
    protected LiveViewTouchMoveCallBackInterface mLiveViewTouchMoveCallBack = new LiveViewTouchMoveCallBackInterface() {
        @Override
        public void onShowBrightness() {
            if (isSettingVol)
                return;
            isSettingBri = true;
            // Setup happens only when the bar first appears: max is fixed at 100, the volume bar
            // is hidden, and one SEEKBAR_HIDE is queued for 3000 ms.
            if(binding.layoutBriSeekbar.briSeekbarLl.getVisibility()!= View.VISIBLE) {
                binding.layoutBriSeekbar.briSeekbarLl.setVisibility(View.VISIBLE);
                binding.layoutBriSeekbar.briSeekbar.setMax(100);
                binding.layoutVolSeekbar.volSeekbarLl.setVisibility(View.GONE);
                // Removing first keeps only one pending hide, so a repeated show does not hide the
                // bar early.
                uiHandler.removeMessages(SEEKBAR_HIDE);
                uiHandler.sendEmptyMessageDelayed(SEEKBAR_HIDE, 3000);
            }
        }

        @Override
        public void onShowVolume() {
            if (isSettingBri)
                return;
            isSettingVol = true;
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
            // Zoom factor 1.0 maps to progress 0, so a factor of 2.5 becomes progress 1.5. Every
            // scale seekbar is set to the same value.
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
                // Each zoom step moves the progress by one whole unit from the landscape seekbar's
                // current value.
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
            // Converts seekbar progress back to a zoom factor and sends it times ten, truncated:
            // progress 1.5 gives factor 2.5 and lens zoom 25. Nothing is sent unless focus is 1 or
            // the device is a long/short focus model.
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
            isSettingBri = false;
            isSettingVol = false;

        }



    };

    private void releaseGattDevIfNotConnected() {
        // Any step other than 2 shows the expired and nearby prompt and releases the GATT device.
        if (BleManager.btGattStep != 2) {
            binding.playLoadingView.setText(getString(R.string.pay_flow_has_expired) + "." + getString(R.string.main_if_your_device_is_nearby));
            viewModel.releaseGattDev();
        }
    }


    private int getQualityLandscapeDrawable(boolean disabled) {
        // A null stream type counts as 0. Only 255, 1 and 2 have their own icons; any other value,
        // 0 included, falls through to the default drawable.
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
            // A null or false 4K flag picks the super HD icon.
            final Boolean isLiveQuality4k = viewModel.isLiveQuality4K.getValue();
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

    private int getQualityPortraitDrawable(boolean disabled) {
        // Same mapping as the landscape version, with portrait drawables.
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
            final Boolean isLiveQuality4k = viewModel.isLiveQuality4K.getValue();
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
     * Only what == 20 is reported, with the code formatted as "0x14". mDevice must be set before
     * such a message arrives. Returning false lets the message go on to the handler's own
     * handling.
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
     * Order of precedence: the saved preference if it is not negative, then the window's own value
     * if not negative, then the system brightness. A negative window value means no override is
     * set.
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

    private void createCheckWifi() {
        // Checks only expired devices. When Wi-Fi is off, the loading view is hidden before the
        // dialog opens.
        if (device != null && device.deviceInfo.isExpire) {
            WifiAdmin wifiAdmin = new WifiAdmin(getContext());
            if (!wifiAdmin.isWiFiActive(getActivity())) {
                viewModel.playLoadingViewVisibility.setValue(View.GONE);
                showEnableWifiDialog();
            }
        }
    }


    /**
     * An invalid transfer clears the field, hides the loading dialog and returns false. A valid
     * one stays in snap8MPPicTransfer while its segment count drives the request.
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
     * A null file returns at once and leaves the loading dialog as it is.
     */
    private void handleCompleted8MPPicFile(byte[] snapFile) {
        if (snapFile == null) {
            LogDecoderUtils.dTag(TAG, "8MP snap handleCompleted8MPPicFile() snapFile is null");
            return;
        }
        LogUtils.dTag(TAG, "8MP snap handleCompleted8MPPicFile() start decode fileLength=" + snapFile.length + ", mSnap8MPPicTime=" + mSnap8MPPicTime);
        // Writing, decoding and saving run off the main thread. Only the toast is posted back to
        // the UI thread.
        new Thread(() -> {
        try {
            // 保存为h265文件
            File file = new File(getActivity().getCacheDir(), "snap_" + mSnap8MPPicTime + ".h265");
            FileOutputStream fout = new FileOutputStream(file);
            fout.write(snapFile);
            fout.close();

            LogUtils.dTag(TAG, "8MP snap handleCompleted8MPPicFile() temp h265 saved path=" + file.getAbsolutePath() + ", length=" + file.length());

            // 然后解码出bitmap，保存到相册
            Bitmap mjpegBitmap = BitmapUtil.applyImageScale(livePlayerManager.decodeIFrameFileAtPath(file.getAbsolutePath()), device);

            String fileName = FileUtils.getScreenShotName(device, mDevUID);
            boolean success = false;
            // The album save is attempted only when decoding yields a bitmap. The success toast
            // appears only if the save worked.
            if (mjpegBitmap != null) {
                success = BitmapUtil.saveImageNew(getActivity(), "SnapAlbum", fileName, mjpegBitmap);
            }
            LogUtils.dTag(TAG, "8MP snap handleCompleted8MPPicFile() save album success=" + success + ", bitmap=" + mjpegBitmap + ", fileName=" + fileName);

            showHide8MPPicLoadingDialog(false);

            if (success) {
                requireActivity().runOnUiThread(() -> IconToast.showToast(binding.rlMonitor, R.drawable.comm_ic_toast_success, ResourceUtil.getStr(R.string.player_snapshot_ok)));
            }

            // 最后删除h265文件
            boolean delResult = file.delete();
            LogUtils.dTag(TAG, "8MP snap handleCompleted8MPPicFile() delete temp success=" + delResult);
        } catch (Exception e) {
            // On any exception the loading dialog is still hidden.
            showHide8MPPicLoadingDialog(false);
            LogUtils.eTag(TAG, "8MP snap handleCompleted8MPPicFile() decode failed", e);
        }
        }).start();
    }

    private void copyTextToClipboard(String msg) {
        // Null or empty text leaves the clipboard unchanged.
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        try {
            ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            // On Android 13 and later the clip is cleared before the new text is set. Any failure
            // is only printed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                clipboardManager.clearPrimaryClip();
            }
            clipboardManager.setPrimaryClip(ClipData.newPlainText("Copied Text", msg));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initCtrlBar(String callFrom) {
        LogUtils.dTag(TAG, "initCtrlBar() callFrom=" + callFrom + " device=" + device);
        // A new manager is created on every call and shared by the top and bottom bars, so both
        // read the same data. callFrom is only logged.
        mCtrlBarDataManager = new CtrlBarDataManager();
        mCtrlBarDataManager.setDevice(device);
        binding.ctrlBarBottom.setData(viewModel, this, device,
                mCtrlBarDataManager);
        binding.ctrlBarTop.setData(viewModel, this, device,
                mCtrlBarDataManager);
    }
    
}
