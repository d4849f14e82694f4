package cn.sylato.player.fragment;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.view.View;
import androidx.databinding.ViewDataBinding;
import cn.sylato.activity.FaultGuideActivity;
import cn.sylato.mv.data.busevent.IoCtrlEvent;
import cn.sylato.mv.data.busevent.PlayerEventOnBufferEnd;
import cn.sylato.mv.data.busevent.PlayerEventOnFirstFrame;
import cn.sylato.mv.data.busevent.PlayerEventOnLanSearchCB;
import cn.sylato.mv.data.busevent.PlayerEventShowAFCalibration;
import cn.sylato.mv.data.busevent.PlayerEventUpdataDeviceStatusBarViewData;
import cn.sylato.player.R;
import cn.sylato.player.base.BasePlayerFragment;
import cn.sylato.player.bean.DeviceLoginData;
import cn.sylato.player.bean.OfflineReason;
import cn.sylato.player.databinding.PlayerFragmentLiveSingleBinding;
import cn.sylato.player.util.AutoSleepTimerManager;
import cn.sylato.player.util.ReportUtils;
import cn.sylato.player.viewmodel.LiveSingleFragmentViewModel;
import cn.sylato.util.BitmapUtil;
import cn.sylato.util.FileUtils;
import cn.sylato.util.ResourceUtil;
import cn.sylato.util.SharedPreferencesMaganger;
import cn.sylato.view.IconToast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cysatec.Device;
import com.cysatec.interfaceManager.P4P_clientFrameInfoCB_Interface;
import com.cysatec.interfaceManager.RefreshListCallbackInterface_Manager;
import com.cysatec.widget.DialogUtil;
import com.blankj.utilcode.util.CacheDiskUtils;
import com.blankj.utilcode.util.LogUtils;
import com.sylato.IOTC.Packet;
import com.sylato.vr.GLView;

/**
 * 单路播放界面
 */
public class LiveSingleFragment<V extends ViewDataBinding, VM extends LiveSingleFragmentViewModel>
        extends BasePlayerFragment<PlayerFragmentLiveSingleBinding, LiveSingleFragmentViewModel>
        implements GLView.GLClickListener, P4P_clientFrameInfoCB_Interface {
    /**
     * The identity hash is added to the class name so log lines from several instances of this
     * fragment can be told apart.
     */
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    protected String mDevUID;
    protected boolean isRelay;
    protected int debugVideoWidth;
    protected int debugVideoHeight;

    protected Device device;
    protected PtzFragment ptzFragment;
    Dialog mFormatSdDialog;
    Dialog mIgnoreFormatDialog;
    Dialog mCardFullDialog;
    Dialog mAutoSleepDialog;
    Dialog claimLifeDialog;
    private Dialog mCalibrationTipDialog;
    private boolean onFirstFrameCalled = false;

    private void updateDebugSize(int width, int height) {
        debugVideoWidth = width;
        debugVideoHeight = height;
        updateLiveDebugInfoView();
    }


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

    private void onReconnectVisibility(Integer visibility) {
        // Only VISIBLE does anything. The auto-sleep countdown is paused while the reconnect
        // button is showing, so the sleep dialog does not pop up over the offline-reason dialog.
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
        // Calibration, first-frame and buffer-end events are dropped while the view model is not
        // active, so an inactive fragment never changes the player UI.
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

    private void onAudioPermissionResult(Boolean granted) {
        // A denied permission only shows a tip. Nothing is retried here.
        if (!granted) {
            showPermissionTip(getString(R.string.comm_permission_tip_audio));
        }
    }

    private void onWriteStoragePermissionResult(Boolean granted) {
        if (!granted) {
            showPermissionTip(getString(R.string.comm_permission_tip_write));
        }
    }

    private Boolean saveSnapshotToGallery() {
        Bitmap snapshot = getSnapshot1();
        String screenShotName = FileUtils.getScreenShotName(device, mDevUID);
        LogUtils.dTag(TAG, "savePhoto bitmap=" + snapshot + ",fileName=" + screenShotName);
        // The returned value is what onSavePhotoResult receives.
        return BitmapUtil.saveImageNew(getActivity(), "DemoCam", screenShotName, snapshot);
    }

    /**
     * Only success shows a toast. A false result gives no feedback.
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
        // The dialog is dismissed before the activity finishes.
        mAutoSleepDialog.dismiss();
        getActivity().finish();
    }

    private void onAutoSleepContinue(View v) {
        // The countdown is reset before reconnecting so the resumed session starts with a full
        // auto-sleep period.
        AutoSleepTimerManager.getInstance().resetCurrentSecond("clickDialogOK");
        mAutoSleepDialog.dismiss();
        viewModel.reconnect("LiveSingleFragment#showAutoSleepDialog#continue");
    }

    private void onClaimLifeTimeConfirm(View v) {
        claimLifeDialog.dismiss();
        viewModel.claimLifetimePlan();
    }

    private void onClaimLifeTimeSuccessOk(View view) {
        claimLifeDialog.dismiss();
    }

    private void onEnableWifiCheckBle(View v) {
        checkT33AOVBle();
    }

    private void onEnableWifiSettings(View v) {
        // Nothing happens without a device. The try block catches a failing startActivity, for
        // example when no app handles the Wi-Fi settings action.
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

    private void onFormatSdConfirm(View v) {
        mFormatSdDialog.dismiss();
        showWaitDialog(90);
        device.advancedSettings.formatSdStorage();
        // The field is cleared only after the format request has been sent.
        mFormatSdDialog = null;
    }

    private void onHide8MPPicLoading(boolean show) {
        LogUtils.dTag(TAG, "8MP snap showHide8MPPicLoadingDialog() show=" + show);
        if (show) {
            // The loading dialog is shown with 20 and hidden by the same handler when show is
            // false.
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

    private void onIccidContactUsGroup(View view) {
        viewModel.getIMGroup(getActivity(), device.getUid(), device.deviceInfo.nickName, "AfterSales");
        // The null check means finish is called only while the fragment is still attached.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    private void onIgnoreFormat(View v) {
        mIgnoreFormatDialog.dismiss();
        // Choosing to ignore sends the ignore setting instead of formatting. Either way the dialog
        // reference is dropped afterwards.
        device.advancedSettings.setIgnoreFormat();
        mIgnoreFormatDialog = null;
    }

    private void onIgnoreFormatAndFormat(View v) {
        mIgnoreFormatDialog.dismiss();
        showWaitDialog(90);
        device.advancedSettings.formatSdStorage();
        mIgnoreFormatDialog = null;
    }

    private void onMaxLimitExit(View view) {
        getActivity().finish();
    }

    private void onFaultGuide(View v) {
        Intent intent = new Intent(getActivity(), FaultGuideActivity.class);
        intent.putExtra("uid", device.getUid());
        startActivity(intent);
    }

    private void onOfflineReasonContact(OfflineReason offlineReason, View v) {
        viewModel.getIMGroup(getActivity(), offlineReason.getUid(), offlineReason.getNickName(), "AfterSales");
    }

    private void onOpenBleWifiCache(String uid, View view) {
        // The device UID is stored as both key and value in the disk cache named by uid.
        CacheDiskUtils.getInstance(uid).put(mDevUID, mDevUID);
    }

    private void onOpenBleWifiSettings(boolean v, View view) {
        // A false flag does nothing. When isBlueOpen is set, general settings open; otherwise the
        // Bluetooth settings open.
        if (v) {
            if (viewModel.isBlueOpen) {
                startActivity(new Intent(Settings.ACTION_SETTINGS));
            } else {
                startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
            }
        }
    }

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

    private void onApModeExpireCoverHide(View v) {
        viewModel.showAPModeIsExpireCoverVisibility.setValue(View.GONE);
    }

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

    private void onWrongPasswordExit(View view) {
        // The device list is told to refresh before this screen closes.
        RefreshListCallbackInterface_Manager.getInstance().OnRefreshListCallback();
        getActivity().finish();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Logic
    ///////////////////////////////////////////////////////////////////////////

    private void onBufferEnd() {
        LogUtils.dTag(TAG, "onBufferEnd() onFirstFrameCalled=" + onFirstFrameCalled);
        hideAllLoadingView();
        viewModel.onBufferEnd();

        // Relay connections also refresh the status bar once buffering ends.
        if (isRelay) {
            binding.deviceStatusBarView.DeviceLoginCallbackToUiInterface(mDevUID);
        }
    }

    /**
     * The payload must hold at least 24 bytes or the copies below throw. Layout as read here:
     * bytes 0-3 are a little-endian result, byte 4 the state, and 8-11, 12-15, 16-19 and 20-23
     * four more little-endian ints. Bytes 5-7 are never read. For example, bytes 0-3 of 02 01 00
     * 00 give iResult 258.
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
        // States 1 and 6 leave the status timer running so polling goes on. Any other state stops
        // polling and shows the calibration result with that state.
        if (ucState != 1 && ucState != 6) {
            stopGetCalibrationStatusTimer();
            showCalibration(true, ucState);
        }
        // The step is passed to the PTZ fragment on every reply, including the one that stopped
        // polling.
        if (ptzFragment != null) ptzFragment.calibrationStep = ucState;
    }

    private void show4GNoFlow(String message) {
        DialogUtil.getInstance().showCommTipDialog(
                getContext(),
                null,
                message,
                null,
                getString(R.string.comm_ok),
                null,
                view -> {
                    // The home screen is opened with isNeedGetDevice set so it reloads devices,
                    // and then this activity is closed.
                    ARouter.getInstance().build("/main/home/main").withBoolean("isNeedGetDevice", true).navigation(getContext());
                    getActivity().finish();
                });
    }

    private void showCalibrationTipDialog() {
        // The flag is saved before the dialog appears, so the tip counts as shown even if the user
        // cancels.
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
                        // The static flag is set before navigating so the view model can tell that
                        // the frequency view was opened from here.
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

    private void showCardFullDialog() {
        // The null check keeps the report and the dialog from being produced twice while one is
        // open. Both buttons reset the field to null so a later call can show it again.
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
                            // Formatting starts only when the callback passes true. The field is
                            // cleared after formatting so the next card-full event builds a new
                            // dialog.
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


}
