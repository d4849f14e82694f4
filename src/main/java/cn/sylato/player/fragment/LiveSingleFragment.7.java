package cn.sylato.player.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import cn.sylato.bean.DeviceInfo;
import cn.sylato.mv.data.busevent.IoCtrlEvent;
import cn.sylato.mv.data.busevent.PlayerEventOnBufferEnd;
import cn.sylato.mv.data.busevent.PlayerEventOnFirstFrame;
import cn.sylato.mv.data.busevent.PlayerEventOnLanSearchCB;
import cn.sylato.mv.data.busevent.PlayerEventShowAFCalibration;
import cn.sylato.mv.data.busevent.PlayerEventUpdataDeviceStatusBarViewData;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.player.R;
import cn.sylato.player.base.BasePlayerFragment;
import cn.sylato.player.databinding.PlayerFragmentLiveSingleBinding;
import cn.sylato.player.util.ReportUtils;
import cn.sylato.player.viewmodel.LiveSingleFragmentViewModel;
import cn.sylato.util.LogDecoderUtils;
import cn.sylato.util.PermissionUtil;
import cn.sylato.util.SharedPreferencesMaganger;
import cn.sylato.util.UbiaUtil;
import com.cysatec.Device;
import com.cysatec.database.DeviceDB;
import com.cysatec.deviceHandle.DeviceUtil;
import com.cysatec.deviceHandle.LivePlayerManager;
import com.cysatec.interfaceManager.P4P_clientFrameInfoCB_Interface;
import com.cysatec.manager.DeviceManagerment;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.sylato.p4p.UBICAPIs;
import com.sylato.vr.GLView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class LiveSingleFragment<V extends ViewDataBinding,VM extends LiveSingleFragmentViewModel> extends BasePlayerFragment<PlayerFragmentLiveSingleBinding,LiveSingleFragmentViewModel> implements GLView.GLClickListener, P4P_clientFrameInfoCB_Interface {

    protected int mSnap8MPPicTime;
    protected boolean isRelay;
    private static final int MSG_HIDE_BRI_VOL_SEEKBAR = 202;
    protected WindowManager.LayoutParams lp;
    /**
     * The instance hash in the tag tells the logs of coexisting fragments apart.
     */
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    protected DeviceInfo mDevice = null;
    protected Device device;
    protected Handler uiHandler;
    protected String mDevUID;
    private boolean onFirstFrameCalled = false;
    Dialog mAutoSleepDialog;
    protected PtzFragment ptzFragment;
    private boolean isShowingUpGradeDialog;
    protected LivePlayerManager livePlayerManager;


    protected int cardState;


    public void onFrameInfoCallback(int recordStatus) {

        // Frame info is ignored while the view model is not active.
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
        if ((recordStatus & 0x40) == 1) {
            //sd卡状态返回错误，请格式化
            LogUtils.dTag(TAG, "onFrameInfoCallback no_format=1");
            device.deviceInfo.no_format = 1;
            if(device.deviceInfo.owner==1&&device.deviceInfo.TfCardIn != 2){
                showFormatSdDialog();
            }
        } else if ((recordStatus & 0x80) == 1) {
            if(device.deviceInfo.owner==1){
                if(device.deviceInfo.TfCardIn != 2){
                    device.deviceInfo.TfCardIn = 2;
                }
                if (device.deviceInfo.sd_is_full == 1) {
                    showCardFullDialog();
                } else if (device.deviceInfo.need_format == 1) {
                    showIgnoreFormatDialog();
                }
            }
        }



        // cardState keeps the last non-zero status, so each toast fires only on a change. A first
        // report of 0 never triggers the card-out or mounted toasts, but -2 always toasts on any
        // change.
        if (recordStatus!=0&&device.deviceInfo.card_status == 1) {
            if (cardState != recordStatus) {
                if (recordStatus == -2) {
                    ToastUtils.showLong(R.string.cloud_tf_card_mounted_fail);
                } else if (cardState != 0) {
                    // A status of -1 means the card was removed; it is reported with the platform
                    // and firmware versions before the toast.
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

    @Override
    public void onGLViewClick(boolean isSingleClick, boolean isDoubleClick, int rateX1000, int rStartXError, int yError, int width, int height, int zoom) {
        // Clicks do nothing until the device is connected and has drawn its first frame.
        if (device==null||!device.isConnectSuccess()) {
            return;
        }
        if (device!=null && !device.isOnFirstFrame()){
            return;
        }

        // Only a double click reaches autofocus, and only for focus-capable devices whose
        // vrexttype is not 4.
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


    public void onLanSearchCb(String uid) {
        // The list is cleared first, so after this call it holds only the device found by the LAN
        // search.
        DeviceManagerment.DeviceList.clear();
        Device cD = new DeviceDB(getContext()).getLocalDevice(uid);
        device = cD;
        // A stored record is reused only for an AOV in-car device; any other uid gets a fresh
        // Device filled with the AP-mode defaults below.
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

        // The AP vrexttype is applied to both the stored and the fresh device.
        device.deviceInfo.vrexttype = UbiaUtil.getAPModeVrexttype();
        LogUtils.dTag(TAG,"onLanSearchCb() AP vrexttype="+device.deviceInfo.vrexttype);
        this.mDevice = device.deviceInfo;
        this.mDevUID = uid;
        DeviceManagerment.DeviceList.add(device);

        LogUtils.dTag(TAG, "onLanSearchCb():uid=" + uid + ",deviceType = " + device.deviceInfo.deviceType);
        viewModel.initData(uid);
        viewModel.uc.DeviceListCallbackInterfaceLiveData.postValue(uid);
        // Devices that support super HD in AP mode start on stream index 2. The index is then
        // copied to the device info and the stream button before the player starts.
        if(device!=null&&DeviceUtil.isAOVInCarApModeSupportSuperHd(device.deviceInfo)){
            viewModel.streamindex = 2;
        }
        if (device != null&&mDevice!=null) {
            mDevice.setStreamIndex(viewModel.streamindex);
        }
        viewModel.streamTypeBtn.set(viewModel.streamindex);
        // The player manager must exist before its AP-mode player is set up. The client must start
        // before startVideo is called.
        initPlayerManager();
        livePlayerManager.initAvPlayerIfAPModeInLivePage();
        device.startClient(true,true);
        LogUtils.dTag(TAG, "onLanSearchCb() startVideo() viewModel.streamTypeBtn.get()="+viewModel.streamTypeBtn.get());
        livePlayerManager.startVideo(viewModel.streamTypeBtn.get(),"LiveSingleFragment#onLanSearchCb()");
        // The LAN search is stopped only after playback has been started for the found uid.
        UBICAPIs.p4p_client_stoplansearch();
    }


    public void onLiveGuideDismiss() {

    }

    @Override
    public void onPause() {
        LogUtils.dTag(TAG, "onPause()");
        super.onPause();
        lastsnap();

    }


    @Override
    public void onResume() {
        LogUtils.dTag(TAG, "onResume()");
        updateLiveDebugInfoView();

        if (device!=null&& device.deviceInfo.sd_is_full == 1 && device.deviceInfo.owner == 1) {
            showCardFullDialog();
        }
        // In AP mode the screen is always held in portrait; otherwise full-screen UI is applied
        // only on the first resume.
        if(UbiaUtil.isAPMode(getContext())) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else {
            if(viewModel.isFirstResume){
                fullScreenUI("onResume");
            }
        }
        // isShowPermission is true when this resume follows a permission dialog; in that case the
        // callbacks, loading view and monitor are not set up again. The flag is then cleared for
        // the next resume.
        if (!viewModel.isShowPermission) {
            initCallback();
            showPlayLoadingView();
            setupMonitor();

            // A showing auto-sleep dialog for a live-control device is dismissed and the loading
            // view reset, unless the user is coming back from settings.
            if(!viewModel.isSettingBack&&(device!=null&&device.deviceInfo.isLiveControl==1&&mAutoSleepDialog!=null)){
                if(mAutoSleepDialog.isShowing()){
                    mAutoSleepDialog.dismiss();
                    hideAllLoadingView();
                    showPlayLoadingView();
                }
            }
        }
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
        showHidePetGuardCommLoadingDialog(true);
    }

    public void recheckBluetoothPermission() {
    }

    @Override
    public void registerRxBus() {
        super.registerRxBus();

        // Every event is observed on the main thread because the handlers update views.
        addSubscribe(RxBus.getDefault().toObservable(PlayerEventUpdataDeviceStatusBarViewData.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> LiveSingleFragment.this.onDeviceStatusBarViewData(event)));

        addSubscribe(RxBus.getDefault().toObservable(IoCtrlEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> LiveSingleFragment.this.onIoCtrlEvent(event)));

        addSubscribe(RxBus.getDefault().toObservable(PlayerEventShowAFCalibration.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> LiveSingleFragment.this.onAFCalibration(event)));
        addSubscribe(RxBus.getDefault().toObservable(PlayerEventOnLanSearchCB.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> LiveSingleFragment.this.onLanSearchResult(event)));
        addSubscribe(RxBus.getDefault().toObservable(PlayerEventOnFirstFrame.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> LiveSingleFragment.this.onFirstFrame(event)));
        addSubscribe(RxBus.getDefault().toObservable(PlayerEventOnBufferEnd.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> LiveSingleFragment.this.onBufferEnd(event)));

    }

    public void requestPermissionAudio() {
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.request(Manifest.permission.RECORD_AUDIO).subscribe(granted -> LiveSingleFragment.this.onAudioPermissionResult(granted));
    }

    @SuppressLint({"CheckResult"})
    public void requestPermissionWriteStorage() {
        // Setting this flag keeps the resume that follows the permission dialog from reloading the
        // player.
        viewModel.isShowPermission = true;
        RxPermissions rxPermissions = new RxPermissions(this);
//            android 10以下权限
        if (Build.VERSION.SDK_INT <= 29) {
            rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(granted -> LiveSingleFragment.this.onWriteStoragePermissionResult(granted));
        }
    }


    public void savePhoto() {
        LogUtils.dTag(TAG, "savePhoto()");

        // With a null device these guards are skipped and the save still runs.
        if (device!=null&&!device.isConnectSuccess()) {
            return;
        }
        if (device!=null && !device.isOnFirstFrame()){
            return;
        }
        if (device!=null&&DeviceUtil.isT40Car(device.deviceInfo) && Boolean.FALSE.equals(viewModel.isCameraFront.get())&&device.deviceInfo.private_mode==1){
            return;
        }

        // This 8MP snapshot uses the current time in seconds as its request key. Its loading
        // dialog is hidden right away only if the request returns a negative value.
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

        if (PermissionUtil.hasSystemPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            viewModel.isShowPermission = false;
            // The save runs on an IO thread and its result or error is handled on the main thread.
            Observable.fromCallable(() -> savePhotoInBackground())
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
        if (binding.layoutBriSeekbar.briSeekbarLl.getVisibility() == View.VISIBLE) {
            // Each adjustment resets the 3-second timer that hides the seekbar.
            uiHandler.removeMessages(MSG_HIDE_BRI_VOL_SEEKBAR);
            uiHandler.sendEmptyMessageDelayed(MSG_HIDE_BRI_VOL_SEEKBAR, 3000);

            lp = getActivity().getWindow().getAttributes();
            // A negative screenBrightness means the window follows the system setting, so it is
            // replaced with a real starting level before the delta is added.
            if (lp.screenBrightness < 0) {
                lp.screenBrightness = getInitScreenBrightness();
            }
            // The window brightness runs from 0 to 1, so the drag delta is scaled by 1/255 and
            // then clamped; a deltaX of 51 adds 0.2.
            lp.screenBrightness += deltaX/(255.0f);
            if (lp.screenBrightness > 1) {
                lp.screenBrightness = 1;
            } else if (lp.screenBrightness < 0) {
                lp.screenBrightness =0;
            }
            SharedPreferencesMaganger.setBrightness(getActivity(), lp.screenBrightness);
            getActivity().getWindow().setAttributes(lp);

            // Seekbar progress is a percentage rounded up, so a brightness of 0.503 shows as 51.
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
        if (binding.layoutVolSeekbar.volSeekbarLl.getVisibility() == View.VISIBLE) {
            uiHandler.removeMessages(MSG_HIDE_BRI_VOL_SEEKBAR);
            uiHandler.sendEmptyMessageDelayed(MSG_HIDE_BRI_VOL_SEEKBAR, 3000);

            AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);// 获取系统最大音量
            final int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            binding.layoutVolSeekbar.volSeekbar.setMax(maxVolume);
            // 设置当前音量
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, deltaX + currentVolume, 0);

            // The volume is read back after setting, so the seekbar shows the level the system
            // applied rather than currentVolume + deltaX.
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
        LogUtils.iTag(TAG, "setUpMonitor() 重新加载 device:"+device);
        // Without both a device and its info, no view is bound to a device.
        if (device == null || mDevice == null) {
            LogUtils.dTag(TAG, "black setUpMonitor :monitor=" + binding.monitor1);

        } else {
            binding.deviceStatusBarView.setDevice(device);
            // For relay connections the status bar is given the login callback for this uid.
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

}
