package cn.sylato.player.fragment;
import android.app.Dialog;
import android.os.Handler;
import android.view.View;
import androidx.databinding.ViewDataBinding;
import cn.sylato.player.R;
import cn.sylato.player.base.BasePlayerFragment;
import cn.sylato.player.databinding.PlayerFragmentLiveSingleBinding;
import cn.sylato.player.util.ReportUtils;
import cn.sylato.player.viewmodel.LiveSingleFragmentViewModel;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cysatec.Device;
import com.cysatec.deviceHandle.DeviceUtil;
import com.cysatec.deviceHandle.LivePlayerManager;
import com.cysatec.deviceHandle.pipeline.UBIAMediaPlayerPipeline;
import com.cysatec.interfaceManager.P4P_clientFrameInfoCB_Interface;
import com.cysatec.widget.DialogUtil;
import com.blankj.utilcode.util.CacheDiskUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.sylato.vr.GLView;

public class LiveSingleFragment<V extends ViewDataBinding, VM extends LiveSingleFragmentViewModel> extends BasePlayerFragment<PlayerFragmentLiveSingleBinding, LiveSingleFragmentViewModel> implements GLView.GLClickListener, P4P_clientFrameInfoCB_Interface {

    /**
     * The hex hash code makes log lines tell apart several instances of this fragment.
     */
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());

    protected Device device;
    protected String mDevUID;
    protected boolean isApMode;  //此状态是否为Ap模式

    protected LivePlayerManager livePlayerManager;
    protected Handler uiHandler;

    protected int debugVideoWidth;
    protected int debugVideoHeight;

    Dialog mAutoSleepDialog;
    //TF卡未格式化对话框
    Dialog mFormatSdDialog;
    //忽略格式化对话框
    Dialog mIgnoreFormatDialog;
    Dialog claimLifeDialog;
    private Dialog isSetApModeDialog;
    private Dialog mPetGuardCommLoadingDialog;
    private Dialog mPetGuardOfflineDialog;
    private boolean isCheckWifi;
    private Dialog isEnableDialog;


    /**
     * 显示领取生命时间提示框
     */
    private void showClaimLifeTimeDialog() {
        // Both claim-life dialogs share claimLifeDialog, so showing one replaces the reference to
        // the other.
        claimLifeDialog = DialogUtil.getInstance().showCommTipDialog(getContext(),
                getString(R.string.player_trial_cellular_data_has_been_used_up), getString(R.string.player_go_to_get), v -> onClaimLifeTimeClick(v));
    }

    /**
     * 生命时间领取成功提示框
     */
    private void showClaimLifeTimeSuccessDialog() {
        claimLifeDialog = DialogUtil.getInstance().showCommTipDialog(getContext(),
                getString(R.string.player_pick_up_the_package_successfully), getString(R.string.comm_ok), v -> onClaimLifeTimeSuccessClick(v));
    }

    private void showEnableWifiDialog() {
        // While isEnableDialog is non-null, later calls show nothing and leave isCheckWifi as it
        // is.
        if (isEnableDialog != null) return;
        isCheckWifi = true;
        isEnableDialog = DialogUtil.getInstance().showCommTipDialog(getContext(),
                null,
                getString(R.string.add_wifi_disconnect),
                getString(R.string.comm_cancel),
                getString(R.string.comm_notify_tip_yes),
                v -> onEnableWifiCancelClick(v),
                v -> onEnableWifiConfirmClick(v)
        );
    }

    /**
     * 显示当前流量已经过期
     */
    private void showExpireExpireCover() {
        // The loading view is shown and the AP-mode expiry cover hidden, so the expiry text
        // appears in the loading view.
        viewModel.playLoadingViewVisibility.setValue(View.VISIBLE);
        viewModel.showAPModeIsExpireCoverVisibility.setValue(View.GONE);
        binding.playLoadingView.setText(getString(R.string.pay_flow_has_expired)+"."+getString(R.string.main_if_your_device_is_nearby));
    }

    /**
     * 显示加流量的提示dialog
     */
    private void showFlowAlertDialog(String tipMsg) {
        // Failures while building this dialog, such as getString on a detached fragment throwing
        // IllegalStateException, are printed instead of thrown.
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
                        // The activity is finished whether or not a device was present to navigate
                        // with.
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
        // The report and the TfCardIn = 2 mark happen only while no format dialog exists, so
        // repeated calls send one report per dialog.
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
                    v -> onFormatSdYesClick(v));
        }
    }

    /**
     * 忽略格式化框
     */
    private void showIgnoreFormatDialog() {
        // need_format is cleared and report "2" sent only while no ignore dialog exists. Non-4G
        // devices pass "" for both 4G firmware fields.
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
                    view -> onIgnoreFormatCancelClick(view),
                    view -> onIgnoreFormatStartClick(view));
        }
    }

    /**
     * 显示SD卡正在挂载弹框
     */
    private void showSdMountingDialog() {
        // This dialog is not kept in a field, so this class cannot dismiss it later.
        DialogUtil.getInstance().showCommTipDialog(getContext(),
                getString(R.string.player_tfcard_isloading),
                getString(R.string.setting_ok),
                null);
    }

    /**
     * 高清画质选择弹框
     */
    private void showSelectQualityDialog() {
        // The quality dialog is offered only once the device is connected and its first frame has
        // arrived.
        if (device != null && !device.isConnectSuccess()) return;
        if (device != null && !device.isOnFirstFrame()) return;
        viewModel.refreshLiveQuality4K();
        DialogUtil.getInstance().showSelectQualityDialog(
                getContext(),
                DeviceUtil.isLiveQualityDialogSupportSuperHd(device.deviceInfo),
                DeviceUtil.isLiveQualityDialogSupport4K(device.deviceInfo),
                DeviceUtil.isLiveQualityDialogSupportAuto(device.deviceInfo),
                viewModel.streamTypeBtn.get(),
                v -> onQualityOption1Click(v),
                v -> onQualityOption2Click(v),
                v -> onQualityOption3Click(v),
                v -> onQualityOption4Click(v));
    }

    /**
     * 显示开启蓝牙和WiFi提示框
     */
    private void showOpenBleWifi(String tips, boolean isCheck) {
        // isSetApModeDialog is shared by the BLE/Wi-Fi, AP mode, SIM and switch Wi-Fi prompts.
        // This one and showSwitchWifi give way to any earlier one, while showSetApMode and
        // showSimTip replace a showing one.
        if (isSetApModeDialog != null) return;
        // Any non-empty value cached under this device's UID in the "T32_OPEN_BLE" store
        // suppresses the prompt. The "no show again" button gets the same store name.
        String pwdFilterNull = CacheDiskUtils.getInstance("T32_OPEN_BLE").getString(mDevUID, "");
        if (!"".equals(pwdFilterNull)) return;
        if (isSetApModeDialog != null && isSetApModeDialog.isShowing()) isSetApModeDialog.dismiss();

        isSetApModeDialog = DialogUtil.getInstance().showCommTipDialog(getContext(),
                null,
                tips,
                getString(R.string.main_no_show_again),
                getString(isCheck ? R.string.comm_notify_tip_yes : R.string.comm_ok),
                v -> onOpenBleWifiNoShowClick("T32_OPEN_BLE", v),
                v -> onOpenBleWifiConfirmClick(isCheck, v));
    }

    /**
     * 设置AP模式提示框
     */
    private void showSetApMode(String tips) {
        LogUtils.dTag(TAG, "checkT32AOVBle() -> showSetApMode()");
        if (isSetApModeDialog != null && isSetApModeDialog.isShowing()) isSetApModeDialog.dismiss();

        isSetApModeDialog = DialogUtil.getInstance().showCommTipDialog(getContext(),
                null,
                tips,
                null,
                getString(R.string.comm_ok),
                null,
                v -> onSetApModeOkClick(v));
    }

    /**
     * 流量提示框(卡实在过期了展示，、、获取当前卡流量时)
     */
    private void showSimTip(String tips) {
        if (isSetApModeDialog != null && isSetApModeDialog.isShowing()) isSetApModeDialog.dismiss();
        isSetApModeDialog = DialogUtil.getInstance().showCommTipDialog(getContext(),
                null,
                tips,
                getString(R.string.comm_cancel),
                getString(R.string.comm_setting_4g_recharge),
                null,
                v -> onSimTipRechargeClick(v));
    }

    /**
     * 显示切换WIFI弹框
     */
    private void showSwitchWifi(String tips) {
        if (isSetApModeDialog != null) return;
        // The AP password goes to the clipboard as soon as the prompt is shown, even if the user
        // then cancels.
        copyTextToClipboard(device.deviceInfo.ap_password);
        isSetApModeDialog = DialogUtil.getInstance().showCommTipDialog(getContext(),
                null,
                tips,
                getString(R.string.comm_cancel),
                getString(R.string.ad_dev_configure_),
                null,
                view -> onSwitchWifiConfirmClick(view));
    }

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
        // The loading dialog is only created for pet recorders. Every other path dismisses any
        // showing one, and a showing one is dismissed before its reference is replaced.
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

    private void showHide8MPPicLoadingDialog(boolean isShow) {
        // The change is posted to uiHandler, so it runs later on that handler's thread rather than
        // inside this call.
        uiHandler.post(() -> hide8MPPicLoading(isShow));
    }

    /**
     * 显示宠物设备连接失败弹框
     */
    private void showPetGuardOfflineReasonDialog(boolean isShow) {
        LogUtils.dTag(TAG, "showPetGuardOfflineReasonDialog() isShow="+isShow);
        // While the auto-sleep dialog is showing, the offline dialog is neither shown nor
        // dismissed.
        if (mAutoSleepDialog != null && mAutoSleepDialog.isShowing()) {
            LogUtils.dTag(TAG, "mAutoSleepDialog.isShowing()");
            return;
        }

        if (device != null && DeviceUtil.isPetRecorder(device.deviceInfo)) {
            if (isShow) {
                // The loading dialog is hidden first so it does not sit over the offline prompt.
                // Retry shows it again before reconnecting.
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

    @Override
    public void DeviceLoginCallbackToUiInterface(String uid, byte[] msgbuf) {
        LogUtils.dTag(TAG, "DeviceLoginCallbackToUiInterface()");

        // The audio device is updated only for this fragment's device and only once its sid is
        // non-negative. Callbacks for other UIDs still run the UI steps below.
        if (device != null && uid.equals(device.getUid()) && device.getSid() >= 0) {
            if (livePlayerManager != null) {
                UBIAMediaPlayerPipeline pipeline = livePlayerManager.getPipeline();
                if (pipeline != null) {
                    pipeline.updateActiveAudioDevice(device);
                }
            }
        }

        // When 4G is not authorised, login handling stops here and the rest is left to uiHandler's
        // message 225. The AP-mode setup, status views, monitor size and top control bar below are
        // then never updated by this call.
        if (device.deviceInfo.noAuth4G == 1) {
            // 4G未授权，交给uiHandler处理
            uiHandler.sendEmptyMessage(225);
            return;
        }

        if (isApMode) {
            setupMonitor();
            initCtrlBar("DeviceLoginCallbackToUiInterface() isApMode");
            ((PlayerFragmentLiveSingleBinding)binding).layoutLandLiveSingle.landDirectionAndScaleView.setData(device);
            ((PlayerFragmentLiveSingleBinding)binding).layoutLandLiveSingle.joystickViewLand.setDevice(device);
        }

        ((PlayerFragmentLiveSingleBinding)binding).deviceStatusBarView.DeviceLoginCallbackToUiInterface(uid);
        ((PlayerFragmentLiveSingleBinding)binding).playLoadingView.DeviceLoginCallbackToUiInterface(uid);


        // The monitor size is updated before fullScreenUI runs, so the full-screen layout starts
        // from the size computed here.
        updateMonitorSize(false);

        //是否针对这个摄像头分割，如果分割那么就走分割流程
        if (device.deviceInfo.split_view == 0 || isApMode) {
            // AP mode forces split_view to 0, so later checks of this device also see it as
            // unsplit, not just this full-screen call.
            if (isApMode) device.deviceInfo.split_view = 0;

            fullScreenUI("DeviceLogin");
        }

        ((PlayerFragmentLiveSingleBinding)binding).ctrlBarTop.DeviceLoginCallbackToUiInterface(uid, msgbuf);

        // The pet loading dialog is dismissed at the end of every login that gets past the 4G
        // check, whatever the device type.
        showHidePetGuardCommLoadingDialog(false);
    }

    /**
     * 切换是否显示开发者信息的状态
     * 必须在主线程中执行
     */
    private void updateLiveDebugInfoViewOnMainThread() {
        // binding is null once the view is gone, so nothing is touched then.
        if (binding == null) {
            return;
        }

        boolean isShow = SPUtils.getInstance().getBoolean("IS_SHOW_LIVE_DEBUG_INFO");

        // The view is hidden before the device check, so with the flag off it is hidden even when
        // no device is set.
        binding.tvLiveDebugInfo.setVisibility(isShow ? View.VISIBLE : View.GONE);
        if (!isShow) {
            return;
        }

        if (device == null || device.deviceInfo == null) {
            return;
        }

        String resolution = "unknown";
        // Resolution appears only when both sides are positive, for example 1920 and 1080 give
        // "1920x1080"; otherwise it stays "unknown".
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

}
