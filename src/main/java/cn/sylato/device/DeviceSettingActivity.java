/*
 * Shows a device's settings screen, built from the device looked up by the "device_uid" intent
 * extra. initData fills a list of setting entries chosen by the device's capability flags.
 * initView, run on every resume, hides the other options the device or mode does not allow. The
 * view model drives the screen by firing events that this activity observes and turns into
 * dialogs, toasts, list refreshes and work-mode persistence. A bus event lets other screens close
 * this one. onCreate reads viewModel.device, which in this class only initData assigns.
 */
package cn.sylato.device;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import cn.sylato.base.BaseCommActivity;
import cn.sylato.bean.DeviceInfo;
import cn.sylato.device.ui.SettingItem;
import cn.sylato.device.ui.SettingMainAdapter;
import cn.sylato.mv.data.busevent.PlayerEventFinishLiveActivity;
import cn.sylato.mv.data.busevent.PlayerEventSettingsFinishActivity;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.settings.BR;
import cn.sylato.settings.R;
import cn.sylato.settings.databinding.ActivitySettingMainBinding;
import cn.sylato.util.ActivityManager;
import cn.sylato.util.UbiaUtil;
import cn.sylato.widget.ListViewUtil;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.cysatec.Device;
import com.cysatec.bean.AdvancedSettings;
import com.cysatec.database.DeviceDB;
import com.cysatec.deviceHandle.DeviceUtil;
import com.cysatec.manager.DeviceManagerment;
import com.cysatec.widget.DialogUtil;
import com.blankj.utilcode.util.LogUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/settings/main")
public class DeviceSettingActivity extends BaseCommActivity<ActivitySettingMainBinding, DeviceSettingViewModel> {
    /**
     * The identity hash in hex lets log lines from separate instances of this screen be told
     * apart.
     */
    private final String TAG = "DeviceSettingActivity@" + Integer.toHexString(hashCode());

    /**
     * Shared by the remove, relay-warning, work-mode and disconnect dialogs; each new dialog
     * overwrites the reference, so the remove and work-mode paths dismiss a showing one before
     * replacing it.
     */
    private Dialog showComfirmDialog;
    /**
     * Kept in a field only so onDestroy can dismiss it if it is still showing.
     */
    private Dialog mDeviceOfflineDialog;

    @Override
    public void back(View v) {
        // A user-driven exit clears this view-model flag before leaving, the same step
        // onBackPressed takes.
        viewModel.isPauseShouldStopClient = false;
        super.back(v);
    }

    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.activity_setting_main;
    }

    @Override
    public int initVariableId() {
        return BR.viewModel;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registered with the app-wide activity list before the base onCreate runs.
        ActivityManager.getAppManager().addActivity(this);

        super.onCreate(savedInstanceState);
        // Asked once the view model listens for the reply (it subscribes at the end of onCreate).
        if (viewModel.device != null && !DeviceUtil.isT31LNew(viewModel.device.deviceInfo)) {
            viewModel.device.advancedSettings.getAdvancedSettings();
        }
    }

    @Override
    public void initData() {
        super.initData();
        // Kept on the view model because the relay check and the work-mode database update key on
        // this uid.
        viewModel.uid = getIntent().getStringExtra("device_uid");
        viewModel.device = DeviceManagerment.getDevice(viewModel.uid);

        Log.d(TAG, "initData...uid=" + viewModel.uid);

        // Only devices that are not T31LNew fetch advanced settings in onCreate, once per creation;
        // T31LNew devices fetch them in onResume instead. With no device, neither path runs and
        // viewModel.advancedSettings stays unset.
        if (viewModel.device != null && !DeviceUtil.isT31LNew(viewModel.device.deviceInfo)) {
            viewModel.advancedSettings = viewModel.device.advancedSettings;
        }
        initListData(this);
        // The wait dialog stays up until the view model fires dismissWaitDialogEvent.
        viewModel.uc.showWaitDialogEvent.call();
    }

    private void gotoHome(){
        RxBus.getDefault().post(new PlayerEventFinishLiveActivity());
        finish();
    }

    /**
     * 列表数据
     *
     * @param context
     */
    public void initListData(Context context) {
        // With no device or no device info, no adapter is built and the list stays empty.
        if (viewModel.device != null && viewModel.device.deviceInfo != null) {
            List<SettingItem> data = new ArrayList<>();
            DeviceInfo deviceInfo = viewModel.device.deviceInfo;

            // Entries go in a fixed order: work mode, motion, recording, notification, video, PTZ,
            // audio. For example, a non-pet device with aov_workmode 1 and no notification or PTZ
            // support gets work mode, motion, recording and video.
            if(deviceInfo.aov_workmode == 1) {//AOV工作模式
                data.add(new SettingItem(getString(R.string.setting_workmode), getString(R.string.setting_aov_work_mode_settings)));
            }

            /* Motion detection 列表项*/
            if (!DeviceUtil.isPetRecorder(viewModel.device.deviceInfo)) {
                data.add(new SettingItem(getString(R.string.setting_motion_detection), getString(R.string.setting_motion_detection_note)));
            }

            /* Recording 列表项*/
            data.add(new SettingItem(getString(R.string.setting_record), getString(R.string.setting_record_note)));

            /* Notification 列表项*/
            //设备支持此功能
            if (deviceInfo.newMagic == 1 || deviceInfo.isNotificationFunction == 1) {
                data.add(new SettingItem(getString(R.string.setting_notification), getString(R.string.setting_notification_note)));
            }

            /* Video 列表项*/
            data.add(new SettingItem(getString(R.string.setting_video), getString(R.string.setting_video_note)));

            /* PTZ 列表项*/
            if(DeviceUtil.isSupportPtz(viewModel.device.deviceInfo)){
                data.add(new SettingItem(getString(R.string.setting_ptz), getString(R.string.setting_ptz_note)));
            }

            /* Audio 列表项*/
            if(deviceInfo.aov_workmode == 0 && deviceInfo.audioVolume == 1){
                // The audio entry needs aov_workmode 0 and audioVolume 1, while initView keeps
                // audioVisibility only when aov_workmode and audioVolume are both non-zero, so the
                // two audio controls never appear together.
                data.add(new SettingItem(getString(R.string.setting_audio), getString(R.string.setting_audio_note)));
            }

            // Stored on the view model so the setMotion and showSettingMainEvent observers reuse
            // this same adapter.
            viewModel.adapter = new SettingMainAdapter(context, data);
            binding.gdMain.setAdapter(viewModel.adapter);

            // The list height is recomputed from its children after every adapter assignment, as
            // the showSettingMainEvent handler also does.
            ListViewUtil.setListViewHeightBasedOnChildren(binding.gdMain);
        }
    }

    /**
     * 初始化界面
     */
    private void initView() {
        // Runs on every resume, but apart from the red spot it only ever sets options to GONE, so
        // an option hidden once stays hidden for the life of this activity.
        binding.detailTitle.title.setText(getString(R.string.setting_device_title));//标题

        if (viewModel.device != null && viewModel.device.deviceInfo != null) {
            DeviceInfo deviceInfo = viewModel.device.deviceInfo;
            if (deviceInfo.reset == 0) {//没有恢复出厂设置功能
                viewModel.resetVisibility.set(View.GONE);
            }

            if (UbiaUtil.isAPMode(this)) {//当前处于ap模式，不显示ota升级
                viewModel.otaVisibility.set(View.GONE);
            }

            if (viewModel.device.deviceInfo.owner == 0
                    || UbiaUtil.isAPMode(getApplication())) {//非管理员或当前处于ap模式,不显示Share功能
                // The Share option is hidden for non-owners (owner 0) and in AP mode.
                viewModel.shareVisibility.set(View.GONE);
            }

            //是否屏蔽WorkMode功能
            if (deviceInfo.workMode == 0 || deviceInfo.noWorkMode == 1) {
                viewModel.workModeVisibility.set(View.GONE);
            }

            viewModel.deviceName.set(viewModel.device.deviceInfo.nickName);//设备名称
            AdvancedSettings ad = viewModel.device.advancedSettings;
            // The red spot shows when either a firmware or a module update request is pending on
            // the advanced settings.
            if (ad.UpdateReq != null || ad.UpdateModuleReq != null) {
                viewModel.redSpotVisibility.set(View.VISIBLE);
            } else {
                viewModel.redSpotVisibility.set(View.GONE);
            }

            // The AOV option stays visible only on AOV devices whose aov_workmode is not 1.
            if(!DeviceUtil.isAovDevice(viewModel.device.deviceInfo) ||
                    viewModel.device.deviceInfo.aov_workmode == 1){
                viewModel.aovVisibility.set(View.GONE);
            }

            if(deviceInfo.audioVolume == 0 || deviceInfo.aov_workmode == 0){
                viewModel.audioVisibility.set(View.GONE);
            }

            if (!DeviceUtil.isPetRecorder(viewModel.device.deviceInfo)) {
                // Positioning-frequency and g-sensor recording are kept only for pet recorders.
                viewModel.positioningFrequencyVisibility.set(View.GONE);
                viewModel.gsensorRecordVisibility.set(View.GONE);
            }

            if(UbiaUtil.isAPMode(this) || (deviceInfo.owner == 0 && deviceInfo.deviceType == 35)){
                // Remove is hidden in AP mode, and for non-owners of type-35 devices.
                viewModel.removeVisibility.set(View.GONE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        initView();
        // T31LNew devices request advanced settings again on each resume and re-point the view
        // model's copy, unlike other devices, which request them once in onCreate.
        if (viewModel.device != null && DeviceUtil.isT31LNew(viewModel.device.deviceInfo)) {
            Log.d(TAG, "initData...getAdvancedSettings");
            viewModel.device.advancedSettings.getAdvancedSettings();
            viewModel.advancedSettings = viewModel.device.advancedSettings;
        }
    }

    @Override
    public void registerRxBus() {
        // The subscription goes through addSubscribe and is delivered on the main thread, so
        // finish() runs on the UI thread whenever another screen posts the settings-finish event.
        addSubscribe(RxBus.getDefault().toObservable(PlayerEventSettingsFinishActivity.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(activity -> {
                    finish();//关闭activity
                }));
    }

    @Override
    public void initParam() {
        super.initParam();
    }

    @Override
    public void initViewObservable() {
        // Each observer is bound to this activity's lifecycle, so the view model can fire events
        // without holding the activity.
        viewModel.uc.showRestartFailDialogEvent.observe(this, v -> showRestartFailDialog());

        //显示重启dialog
        viewModel.uc.showRestartDialogEvent.observe(this, v -> showRestartDialog());

        //显示已经是最新版本toast
        viewModel.uc.showUpdateToastEvent.observe(this, v -> showToast(R.string.setting_current_version_is_the_latest));

        //显示移除dialog
        viewModel.uc.showRemoveDialogEvent.observe(this, v -> {
            if(viewModel.device != null && viewModel.device.deviceInfo != null){
                // Type-35 devices go through deleteRelayCamera, which blocks removal of a camera
                // bound to the factory router. Other devices go straight to the remove dialog.
                if(viewModel.device.deviceInfo.deviceType == 35){
                    deleteRelayCamera();
                    return;
                }
            }

            showRemoveDialog();
        });

        //显示重连失败dialog
        viewModel.uc.showDisconnectDialogEvent.observe(this, v -> showDisconnectDialog());

        viewModel.uc.showWaitDialogEvent.observe(this, v -> showWaitDialog());//显示等待框
        viewModel.uc.dismissWaitDialogEvent.observe(this, v -> dismissWaitDialog());//关闭等待框
        viewModel.uc.showToastEvent.observe(this, s -> {
            // The restart-success text is recognised by comparing it with the resource string, and
            // that one toast uses the two-argument overload.
            if (getString(R.string.setting_restart_success).equals(s)) {
                showToast(s, 2);
            } else {
                showToast(s);
            }
        });

        //更新adapter运动侦测
        viewModel.uc.setMotionEvent.observe(this, motion -> viewModel.adapter.setMotion(motion));

        viewModel.uc.showSettingMainEvent.observe(this, v -> {
            binding.gdMain.setAdapter(viewModel.adapter);
            ListViewUtil.setListViewHeightBasedOnChildren(binding.gdMain);
        });

        //工作模式设置成功
        viewModel.uc.workModeSuccessData.observe(this, workMode -> {
            // Any confirm dialog still showing is closed first. Only a work mode of 1 leads to a
            // new prompt; other values and null just close it.
            if (showComfirmDialog != null && showComfirmDialog.isShowing()) {
                showComfirmDialog.dismiss();
            }

            if(workMode != null){
                if(workMode == 1){//设置成功后提示返回首页
                    String title = getString(cn.sylato.UBell.R.string.setting_workmode_success);
                    showComfirmDialog = DialogUtil.getInstance().showCommTipDialog(this, title, getString(R.string.add_back_to_home_page), view -> {
                        showComfirmDialog.dismiss();

                        // On confirm, the new work mode is written to the database as both the
                        // current and the target mode. The in-memory device info is then updated
                        // to match before returning home.
                        DeviceDB deviceDB = new DeviceDB(this);
                        deviceDB.updateUConWorkMode(viewModel.uid, workMode, workMode);

                        if(viewModel.device != null && viewModel.device.deviceInfo != null) {
                            viewModel.device.deviceInfo.uConWorkModeCur = workMode;
                            viewModel.device.deviceInfo.uConWorkMode = workMode;
                            // Returning home happens only when the device is still present;
                            // otherwise the dialog just closes.
                            gotoHome();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        viewModel.isPauseShouldStopClient = false;
        super.onBackPressed();
    }

    /**
     * 删除中继相机
     */
    private void deleteRelayCamera() {
        // A relay camera bound to the factory router gets an explanatory dialog instead of the
        // remove prompt.
        if(viewModel.isCameraBelongFactoryRouter(viewModel.uid)){//继电器绑定摄像头
            showCameraCannotRemoveDialog();
        }
        else {
            showRemoveDialog();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The reference is cleared so the dialog is not touched again after destruction.
        if (mDeviceOfflineDialog != null && mDeviceOfflineDialog.isShowing()) {
            mDeviceOfflineDialog.dismiss();
            mDeviceOfflineDialog = null;
        }
    }

    private void showCameraCannotRemoveDialog() {
        //当前Dialog不为null，且正在显示中，则取消
        if (showComfirmDialog != null && showComfirmDialog.isShowing()) {
            showComfirmDialog.dismiss();
        }

        showComfirmDialog = DialogUtil.getInstance().showCommTipDialog(this, null, getString(cn.sylato.UBell.R.string.add_relay_the_camera_in_the_relay_station), null, getString(R.string.comm_ok), null, view -> {
            showComfirmDialog.dismiss();
        });
    }

    /**
     * 设备离线，弹窗返回
     */
    private void showDeviceOfflineDialog() {
        LogUtils.dTag(TAG, "showDeviceOfflineDialog()");
        // 检查Activity是否正在结束或已销毁，避免在Activity销毁时显示Dialog
        if (isFinishing() || isDestroyed()) {
            LogUtils.dTag(TAG, "showDeviceOfflineDialog() Activity is finishing or destroyed, skip showing dialog");
            return;
        }
        if (!isOnActive) {
            LogUtils.dTag(TAG, "showDeviceOfflineDialog() return because isOnActive=false");
            return;
        }
        if (viewModel.isRestartDevice) {
            // 设备主动重启，等待状态中，断线不需要提示设备离线
            LogUtils.dTag(TAG, "showDeviceOfflineDialog() return because isRestartDevice=true");
            return;
        }

        // The only button closes this screen.
        mDeviceOfflineDialog = DialogUtil.getInstance().showCommTipDialog(this, null,
                getString(R.string.add_failed_to_connect_to_device),
                null,
                getString(R.string.player_back), null, view -> {
                    LogUtils.dTag(TAG, "showDeviceOfflineDialog() click");
                    finish();
                });
    }

    /**
     * 重启失败弹出dialog
     */
    private void showRestartFailDialog() {
        String title = getString(R.string.setting_restart_failed);
        // Dismissing the restart-failure dialog closes the settings screen.
        DialogUtil.getInstance().showCommTipDialog(this, title, getString(R.string.comm_cancel), view -> finish());
    }

    /**
     * 显示settings重启dialog
     */
    private void showRestartDialog() {
        String title = getString(R.string.setting_restart_tip);
        String msg = getString(R.string.setting_after_restart_please_use_again);
        String cancelText = getString(R.string.comm_cancel);
        String okText = getString(R.string.setting_restart);

        DialogUtil.getInstance().showCommTipDialog(this, title, msg, cancelText, okText, null, view -> {
                    //重启前，先发送消息给设备端
                    showWaitDialog(300, getString(R.string.setting_restart_wait), false);
                    viewModel.restartDevice();
                    viewModel.restart();
                }, 3
        );
    }

    /**
     * 显示settings移除dialog
     */
    private void showRemoveDialog() {
        // Without device info, no remove dialog is shown at all.
        if (viewModel.device == null || viewModel.device.deviceInfo == null) {
            return;
        }
        if (showComfirmDialog != null && showComfirmDialog.isShowing()) {
            showComfirmDialog.dismiss();
        }

        DeviceInfo deviceInfo = viewModel.device.deviceInfo;

        // Non-owners (owner not 1) get a plain confirm that removes with false. Owners get a
        // checkbox dialog, with an extra message when a package is bound to the user.
        if (deviceInfo.owner != 1) {//非管理员
            setShowComfirmDialog();
        } else if (deviceInfo.is_pkg_bound_on_user) {
            setShowCheckBoxDialog(getString(R.string.setting_remove_tip_title), getString(R.string.setting_remove_tip_msg4));
        } else {
            setShowCheckBoxDialog(getString(R.string.setting_remove_tip_title), null);
        }
    }

    /**
     * 设置带有CheckBox的对话框
     */
    private void setShowCheckBoxDialog(String title, String msg) {
        showComfirmDialog = DialogUtil.getInstance().showCommCheckDialog(this, title, msg,
                getString(R.string.setting_remove_tip_msg), getString(R.string.comm_cancel), getString(R.string.setting_remove),
                isChecked -> {
                    showComfirmDialog.dismiss();
                    // The checkbox state chosen in the dialog is passed straight to removeDevice.
                    viewModel.removeDevice(isChecked);
                }, null, 3);
    }

    /**
     * 设置对话框
     */
    private void setShowComfirmDialog() {
        showComfirmDialog = DialogUtil.getInstance().showCommTipDialog(this, null, getString(R.string.setting_remove_tip_title), getString(R.string.comm_cancel), getString(R.string.setting_remove), null, view -> {
            showComfirmDialog.dismiss();
            viewModel.removeDevice(false);
        }, 3);
    }

    /**
     * 显示settings重连失败dialog
     */
    private void showDisconnectDialog() {
        String title = getString(R.string.add_failed_to_connect_to_device);
        String cancelText = getString(R.string.player_back);
        // The returned dialog replaces showComfirmDialog without dismissing any earlier one, and
        // its button closes this screen.
        showComfirmDialog = DialogUtil.getInstance().showCommTipDialog(this, title, cancelText, view -> finish());
    }
}
