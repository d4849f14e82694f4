package cn.sylato.player.fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import cn.sylato.UbiaApplication;
import cn.sylato.bean.DeviceInfo;
import cn.sylato.device.ble.BleManager;
import cn.sylato.interfaceManager.LiveViewTouchMoveCallBackInterface;
import cn.sylato.interfaceManager.LiveViewTouchMoveCallBackInterface_Manager;
import cn.sylato.mv.data.busevent.PlayerEventGLViewActionUp;
import cn.sylato.mv.data.busevent.PlayerEventPresetSetResp;
import cn.sylato.mv.data.busevent.PlayerEventSetZoomFactor;
import cn.sylato.mv.data.busevent.PlayerEventWatchStatus;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.player.R;
import cn.sylato.player.base.BasePlayerFragment;
import cn.sylato.player.databinding.PlayerFragmentLiveSingleBinding;
import cn.sylato.player.util.ReportUtils;
import cn.sylato.player.viewmodel.LiveSingleFragmentViewModel;
import cn.sylato.util.BitmapUtil;
import cn.sylato.util.ResourceUtil;
import cn.sylato.util.SharedPreferencesMaganger;
import cn.sylato.util.StringUtils;
import cn.sylato.widget.CommToastUtil;
import com.cysatec.Device;
import com.cysatec.deviceHandle.DeviceUtil;
import com.cysatec.deviceHandle.LivePlayerManager;
import com.cysatec.interfaceManager.P4P_clientFrameInfoCB_Interface;
import com.cysatec.interfaceManager.P4P_clientFrameInfoCB_Interface_Manager;
import com.cysatec.interfaceManager.RefreshListCallbackInterface_Manager;
import com.cysatec.widget.DialogUtil;
import com.cysatec.widget.PlayerView;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.sylato.IOTC.Packet;
import com.sylato.util.IOTypeRespHelper;
import com.sylato.vr.GLView;

/**
 * Single-camera live view fragment. It reacts to device responses routed through
 * handleCommonMessage and receives frame-info callbacks once initCallback has run.
 */
public class LiveSingleFragment<V extends ViewDataBinding, VM extends LiveSingleFragmentViewModel> extends BasePlayerFragment<PlayerFragmentLiveSingleBinding, LiveSingleFragmentViewModel> implements GLView.GLClickListener, P4P_clientFrameInfoCB_Interface {
    private final String TAG = this.getClass().getSimpleName() + "@" + Integer.toHexString(this.hashCode());
    protected LivePlayerManager livePlayerManager;
    protected String mDevUID;
    protected DeviceInfo mDevice = null;
    protected Device device;
    protected Handler sdStatusHandler;
    protected Handler uiHandler;

    protected LiveViewTouchMoveCallBackInterface mLiveViewTouchMoveCallBack;

    /**
     * Lays out the live view for the current orientation. Portrait hides the landscape bar and
     * shows the bottom control bar, and landscape shows both side bars and makes the top bar
     * invisible. Pass "onConfigurationChanged" as from to reset the landscape PTZ and monitor
     * toggles.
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
        // The sound-touch row is shown only when the user preference is on and a talk is in
        // progress.
        if (SharedPreferencesMaganger.isUseSoundTouch(getActivity(),getHelper().getConfig("USER_NAME")) && (Boolean) viewModel.isTalk.get()) {
            //仅在通话时显示
            viewModel.soundtouchRlVisibility.setValue(View.VISIBLE);
        }else {
            viewModel.soundtouchRlVisibility.setValue(View.GONE);
        }
        // The recording indicator follows the player's recording state and is left unchanged
        // without a device and manager.
        if (device != null && livePlayerManager != null){
            binding.recordingView.setVisibility(livePlayerManager.isVideoRecording()?View.VISIBLE:View.GONE);
        }
        // Exactly one of the two jiaozhun images is hidden, chosen by DeviceUtil.is2CameraTop.
        // Unlike the check above, this line requires device to be non-null.
        if (DeviceUtil.is2CameraTop(device.deviceInfo)) {
            binding.jiaozhunImgTop.setVisibility(View.GONE);
        } else {
            binding.jiaozhunImgBottom.setVisibility(View.GONE);
        }
    }

    /**
     * Runs onConnectBleDelayed on uiHandler after 10000 ms, so uiHandler must already exist.
     */
    public void getConnectBleAfterDelay() {
        uiHandler.postDelayed(() -> {
            onConnectBleDelayed();
        }, 10000L); //10秒后执行
    }



    Handler commandTimeOutHandler;
    long popupWindowTime;
    public LivePlayerManager getLivePlayerManager() {
        return livePlayerManager;
    }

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
        return getSnapshotFromView(binding.monitor1.getGLViewFloat2Click());
    }

    /**
     * Takes a snapshot from the given view and scales it for the stream in use. The actual stream
     * index is preferred and the device's stream index is the fallback.
     */
    public Bitmap getSnapshotFromView(PlayerView gLView) {
        Bitmap bitmap = null;
        // The bitmap stays null when there is no player manager or view, and that null is still
        // passed to applyImageScale.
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
     * Dispatches device IO responses by msg.what. It returns true when the message is consumed and
     * false for unknown codes, so the caller can handle those itself.
     */
    public boolean handleCommonMessage(Message msg) {
        switch (msg.what) {
            // Code 1 is also what the SD status retry sends, so it drives the repeated SD queries.
            case 1:
                device.advancedSettings.getSdStatus();
                return true;
            case 3:
                device.setLiveAudioMute((Boolean) viewModel.isMute.get());
                return true;
            case 43: { // UBIA_IO_SET_SETUP_DEVICE_RSP
                byte[] temp = (byte[]) msg.obj;
                IOTypeRespHelper.onSetupDevice(device, temp);
                LogUtils.dTag(TAG,"updateDeviceInfo..UBIA_IO_SET_SETUP_DEVICE_RSP");
                // Device info is refreshed only after the setup reply has been applied to device.
                viewModel.updateDeviceInfo(null, false);
            }
            return true;
            case 47: {
                byte temp[] = (byte[]) msg.obj;
                //修改UI
                binding.ctrlBarTop.onDeviceSetNightLishtResp(temp);
            }
            return true;
            case 202:
                binding.layoutBriSeekbar.briSeekbarLl.setVisibility(View.GONE);
                binding.layoutVolSeekbar.volSeekbarLl.setVisibility(View.GONE);
                return true;
            case 215: {
                int errCode = msg.arg1;
                // Only error codes 0, 1 and 2 show a toast. Other codes are consumed silently.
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
            case 225:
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

                            // Status 2 always marks no_format, but the dialog is shown only to the
                            // owner.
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
                // Only a value of 100 at byte 5 clears the SD full and format flags and closes the
                // wait dialog. Any other reply leaves the dialog up.
                if (data != null && data[5] == 100) {
                    device.deviceInfo.sd_is_full = 0;
                    dismissWaitDialog();
                    device.deviceInfo.TfCardIn=2;
                    device.deviceInfo.no_format = 0;
                    getHelper().showMessage(getString(R.string.comm_success),2);
                }
                return true;
            }
            case 961:
                IOTypeRespHelper.onGetAdvancedSettings(device ,(byte[]) msg.obj, mDevUID);

                if (DeviceUtil.isAOVInCar(device.deviceInfo)) {
                    if (BleManager.btGattStep==2){
                        LogUtils.dTag(TAG,"T32AOV： 连接设备成功。开启AP模式");
                        viewModel.setAPMode(false);
                    }
                }
                if (device != null && device.deviceInfo.pir_freq_types != null && device.deviceInfo.owner==1 && viewModel.isOnActive) {
                    byte[] temp = (byte[]) msg.obj;
                    // Byte 56 of the advanced-settings reply holds pir_freq_types. Values of 0 or
                    // 1 change nothing.
                    int pir_freq_types = temp[56];
                    if (pir_freq_types > 1) {
                        // If neither branch below calls setPir, time stays 0 and the 0x14 timeout
                        // is still scheduled with arg1 0.
                        int time=0;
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
                        // A non-negative time schedules message 0x14 on commandTimeOutHandler
                        // after 2000 ms, carrying time in arg1. A negative time is only reported
                        // below.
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
                // The success toast is suppressed while the fragment is not active, but the
                // message is still consumed.
                if (!viewModel.isOnActive){
                    return true;
                }
                CommToastUtil.showToast(UbiaApplication.context, ResourceUtil.getStr(R.string.comm_success), 0, 2);
                return true;
            case 8475: {
                byte t[] = (byte[]) msg.obj;
                byte result = t[0];
                if (result == 1) {
                    // The status is posted sticky, so subscribers that register later still
                    // receive the last watch status. Any result other than 1 counts as false.
                    RxBus.getDefault().postSticky(new PlayerEventWatchStatus(true));
                } else {
                    RxBus.getDefault().postSticky(new PlayerEventWatchStatus(false));
                }
                return true;
            }
            case 8477:
                IOTypeRespHelper.setCruiseData((byte[]) msg.obj);
                return true;
            // The first 4 bytes are read as a little-endian int in tenths, e.g. 25 becomes a zoom
            // factor of 2.5. A short or null array is caught below and only logged.
            case 8483: // IOTYPE_USER_IPCAM_GET_LENS_ZOOM_RESP

                try {
                    byte data[] = (byte[]) msg.obj;
                    byte[] dataInt = new byte[4];
                    System.arraycopy(data, 0, dataInt, 0, 4);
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
                // Calibration status is applied only while active. Otherwise it is dropped.
                if(viewModel.isOnActive){
                    onGetCalibrationStatus((byte[]) msg.obj);
                }
                return true;
            case 8713: // IOTYPE_USER_IPCAM_MODESTATUS_REP
                if (DeviceUtil.isT40Car(device.deviceInfo)){
                    byte [] data = (byte[]) msg.obj;
                    // Byte 6 carries the private mode. Only T40 car devices read it, and other
                    // devices ignore this message.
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

    /**
     * Acts only when the loading view or the reconnect button is visible, and then also hides the
     * diagnosis text.
     */
    public void hideAllLoadingView() {
        LogUtils.dTag(TAG,"hideAllLoadingView()");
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
     * Registers this fragment for frame-info callbacks and installs the touch-move callback. A tap
     * on the monitor area is forwarded as a GL view action-up event.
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

}
