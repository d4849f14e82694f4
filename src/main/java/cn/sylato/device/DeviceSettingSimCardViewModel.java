/*
 * Drives a screen that switches a device to its user SIM card with custom APN values and sets a
 * "first SIM" preference. The APN input LiveData feed checkApnInfo, which decides whether the next
 * button is enabled. A switch runs either over the device client or over Bluetooth GATT. Over the
 * client, switchHandler retries switchESimToUser every 5 s until an IO control response or a login
 * callback settles it. Over BLE, the APN write is repeated until a BleDeviceInfoDataEvent reports
 * sim_index 0. Flags such as isSwitching, firstSimSettingsPending and the BLE wait flags are
 * shared between the bus callbacks, which are delivered on the main thread, and the handlers.
 */
package cn.sylato.device;

import android.app.Application;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.lifecycle.MutableLiveData;

import cn.sylato.bean.DeviceInfo;
import cn.sylato.device.ble.BleGattModel;
import cn.sylato.device.ble.BleManager;
import cn.sylato.device.repository.SettingsRepository;
import cn.sylato.mv.app.BaseAbViewModel;
import cn.sylato.mv.data.busevent.BleDeviceInfoDataEvent;
import cn.sylato.mv.data.busevent.BleGattStateEvent;
import cn.sylato.mv.data.busevent.IoCtrlEvent;
import cn.sylato.mv.data.busevent.PlayerEventClientLoginCB;
import cn.sylato.mv.data.busevent.PlayerEventClientStatusCB;
import cn.sylato.mvvm.binding.command.BindingCommand;
import cn.sylato.mvvm.binding.command.BindingConsumer;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.mvvm.bus.event.SingleLiveEvent;
import cn.sylato.settings.R;
import cn.sylato.util.StringUtils;
import cn.sylato.util.UbiaUtil;

import com.cysatec.Device;
import com.blankj.utilcode.util.LogUtils;
import com.http.ServerApiClient;
import com.sylato.serverapi.type.UbiaApiType_DeviceInfoV2;
import com.sylato.serverapi.type.UbiaApiType_GetDevicesInfoRequest;
import com.sylato.util.IOTypeRespHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.sylato.IOTC.AVIOCTRLDEFs;

public class DeviceSettingSimCardViewModel extends BaseAbViewModel<SettingsRepository> {
    private static final String TAG = "ApnInfoViewModel";
    /**
     * Used both as the poll interval of getESimNetStatus and as the delay before the BLE APN write
     * is sent again.
     */
    private static final long GET_ESIM_NET_STATUS_DELAY_MS = 5000;
    public static final long GET_ESIM_NET_STATUS_DELAY_MS_FIRST = 25000;
    private static final int BLE_HANDLER_SET_APN_INFO = 1;
    /**
     * One-shot events the view observes to show or hide dialogs and to enable or disable inputs.
     */
    public UIChangeObservable uc = new UIChangeObservable();

    public Device device;
    /**
     * Together with devPwd, decides whether initFirstSimCard asks the server. Also decides whether
     * the first login during a switch starts the retry loop or judges the result.
     */
    public boolean isAdd;//该设备是否是新添加或重新扫描过来
    public boolean isBle = false;
    public String selectUidStr;
    public String apnName;
    public String apnUser;
    public String apnPw;
    public String devPwd;
    public boolean isEsimCard = false;
    /**
     * Set when a GATT connection must be opened first. onBleGattStateEvent clears these and sends
     * the queued command once state 2 arrives.
     */
    public boolean isWaitForSendApnInfo = false;
    public boolean isWaitForSendSleep = false;
    /**
     * Counts setApnInfToDevice writes; on the call where it reaches 60 the switch is reported as
     * failed.
     */
    public int bleSendCount = 0;
    /**
     * Set by onGetDeviceInfoEvent when the device reports sim_index 0, and read by the next
     * setApnInfToDevice call to declare success.
     */
    public boolean isBleApnSendOk = false;
    public int indexOfSim = 0;

    public MutableLiveData<String> apnNameEtContent = new MutableLiveData<>();
    public MutableLiveData<String> apnAuthEtContent = new MutableLiveData<>();
    public MutableLiveData<String> apnUserNameEtContent = new MutableLiveData<>();
    public MutableLiveData<String> apnPasswordEtContent = new MutableLiveData<>();

    // cfg-first-sim
    public final ObservableField<Integer> firstSimCardVisibility = new ObservableField<>(View.GONE);
    /**
     * Mirrors device.advancedSettings.simFirst, where 1 means on. It is sent as the last argument
     * of switchESimToUser and selects the failure tip.
     */
    public final ObservableBoolean simFirst = new ObservableBoolean(false);
    /**
     * While true, the next button is not recomputed, fetched first-SIM results and
     * advanced-settings responses are ignored, and login callbacks settle the switch.
     */
    public boolean isSwitching = false;
    /**
     * Raised after the server config is fetched and cleared once an advanced-settings response is
     * applied; while it is set, each login requests the settings again.
     */
    private boolean firstSimSettingsPending = false;

    /**
     * 输入框后面叉号的显示
     */
    public ObservableBoolean nextBtnClickable = new ObservableBoolean(true);
    public ObservableBoolean apnNameClickable = new ObservableBoolean(true);
    public ObservableBoolean apnUserClickable = new ObservableBoolean(false);
    public ObservableBoolean apnPwdClickable = new ObservableBoolean(false);
    public ObservableBoolean apnAuthClickable = new ObservableBoolean(false);

    public class UIChangeObservable {
        //加载动画
        public SingleLiveEvent<String> showLoadingDialogEvent = new SingleLiveEvent<>();
        public SingleLiveEvent<String> stopLoadingDialogEvent = new SingleLiveEvent<>();

        public SingleLiveEvent<Boolean> disableInputEvent = new SingleLiveEvent<>();
        public SingleLiveEvent<Void> enableInputEvent = new SingleLiveEvent<>();

        public SingleLiveEvent<String> showTipDialogEvent = new SingleLiveEvent<>();
        public SingleLiveEvent<String> showWarnDialogEvent = new SingleLiveEvent<>();

    }

    public final Handler getEsimNetHandler = new Handler();
    /**
     * Schedules itself every 5 s and asks the device for its SIM network status each time. This
     * repeats until getEsimNetHandler is cleared in switchSimSuccess, switchSimFailed or
     * onDestroy. The answer arrives as ioType 8774 in IOCtrlResultCallback.
     */
    public void getESimNetStatus() {
        getEsimNetHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtils.dTag(TAG,"getESimNetStatus");
                device.advancedSettings.getSimCardNetStatus();
                // The recursive call queues the next poll.
                getESimNetStatus();
            }
        }, GET_ESIM_NET_STATUS_DELAY_MS);
    }

    public DeviceSettingSimCardViewModel(@NonNull Application application, SettingsRepository repository) {
        super(application);
    }
    public DeviceSettingSimCardViewModel(@NonNull Application application) {
        super(application);
    }


    // APN输入变化时刷新下一步按钮
    public BindingCommand<String> onApnChangeCommand = new BindingCommand<>(new BindingConsumer<String>() {
        @Override
        public void call(String t) {
            checkApnAndEnableNextBtn();
        }
    });

    public BindingCommand<String> onUserChangeCommand = new BindingCommand<>(new BindingConsumer<String>() {
        @Override
        public void call(String t) {
            checkApnAndEnableNextBtn();
        }
    });

    public BindingCommand<String> onPwdChangeCommand = new BindingCommand<>(new BindingConsumer<String>() {
        @Override
        public void call(String t) {
            checkApnAndEnableNextBtn();
        }
    });

    /**
     * Skipped during a switch, so typing cannot change the button while a switch is running.
     */
    public void checkApnAndEnableNextBtn() {
        if(!isSwitching) {
            nextBtnClickable.set(checkApnInfo());
        }
    }

    /**
     * Check the validity of apn information.
     * @return true for valid, false for error
     */
    public boolean checkApnInfo() {
        boolean isEmptyApn = StringUtils.isEmpty(apnNameEtContent.getValue());
        boolean isEmptyUser = StringUtils.isEmpty(apnUserNameEtContent.getValue());
        boolean isEmptyPw = StringUtils.isEmpty(apnPasswordEtContent.getValue());
        boolean isEmptyAuth = StringUtils.isEmpty(apnAuthEtContent.getValue());

        // With an APN and no auth, the input is valid unless only a password is given. With auth,
        // it is valid only when a user name is present, for example auth "PAP", user "", password
        // "x" gives false. Without an APN, every field must be empty.
        boolean toEnable = false;
        if(!isEmptyApn){
            // Input enable/disable events are emitted on every check, so observers get one per
            // keystroke.
            uc.enableInputEvent.call();
            if(isEmptyAuth){
                if(isEmptyUser && isEmptyPw){
                    toEnable = true;
                }else if(!isEmptyUser && isEmptyPw){
                    toEnable = true;
                }else if(isEmptyUser && !isEmptyPw){
                    toEnable = false;
                }else {
                    toEnable = true;
                }
            }else {
                if(isEmptyUser && isEmptyPw){
                    toEnable = false;
                }else if(!isEmptyUser && isEmptyPw){
                    toEnable = true;
                }else if(isEmptyUser && !isEmptyPw){
                    toEnable = false;
                }else {
                    toEnable = true;
                }
            }
        }else {
            uc.disableInputEvent.postValue(Boolean.FALSE);
            // apn empty, allowed to enable if all empty
            if(isEmptyUser && isEmptyPw && isEmptyAuth){
                toEnable = true;
            }
        }

        return toEnable;
    }

    /**
     * Copies the inputs into the fields that switchESimToUser and the BLE writes read, so it must
     * run before a switch starts. Auth is not copied.
     */
    public void setApnInfo(){
        apnName = apnNameEtContent.getValue();
        apnUser = apnUserNameEtContent.getValue();
        apnPw = apnPasswordEtContent.getValue();
    }

    /**
     * msg.what is the attempt counter. Started at 0, counts 0 to 14 resend the switch at 0, 5, …
     * 70 s, and later counts only wait. Count 60 reports failure at 300 s.
     */
    Handler switchHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            int count = msg.what;
            if(count < 60){
                if(count < 15){
                    switchESimToUser();
                }
                switchHandler.sendEmptyMessageDelayed(msg.what + 1, 5 * 1000);
            }else {
                switchSimFailed();
                uc.stopLoadingDialogEvent.call();
            }
            return false;
        }
    });

    /**
     * prof_mode is 0 (default, per the comment below) only when APN, user and password are all
     * empty. For example, apnName "cmnet" with the others empty gives 1.
     */
    public void switchESimToUser() {
        boolean isEmptyApn = StringUtils.isEmpty(apnName);
        boolean isEmptyUser = StringUtils.isEmpty(apnUser);
        boolean isEmptyPw = StringUtils.isEmpty(apnPw);
        boolean isEmptyAuth = StringUtils.isEmpty(apnAuthEtContent.getValue());
        int prof_mode = 1;
        if(isEmptyApn &&
                isEmptyUser &&
                isEmptyPw){
            prof_mode = 0;
        }

        /*
        prof_mode:1,自定义 0，默认
        apn: 自定义apn
        apn_usr: 自定义apn_usr
        apn_pwd: 自定义apn_pwd
        */
        device.advancedSettings.switchESimToUser(prof_mode, apnName, apnUser, apnPw, (simFirst.get() ? 1 : 0));
    }

    /**
     * Stops the retry loop, the BLE resends and the status poll before showing the tip, so a
     * pending retry or poll cannot report failure after success.
     */
    private void switchSimSuccess(){
        isSwitching = false;
        switchHandler.removeCallbacksAndMessages(null);
        uc.stopLoadingDialogEvent.call();

        myBleHandler.removeCallbacksAndMessages(null);
        getEsimNetHandler.removeCallbacksAndMessages(null);

        String tips = getString(R.string.setting_the_sim_card_has_been_successfully_switched);
        // In AP mode an extra instruction is appended to the tip.
        if(UbiaUtil.isAPMode(getApplication())){
            tips += getString(R.string.setting_click_to_ok_to_return_to);
        }
        uc.showTipDialogEvent.postValue(tips);


        // The cached BLE device is updated only when selectUidStr contains its uid. Its error code
        // is cleared and slot 2 is rewritten to 1, as is done for device below.
        if(isBle) {
            if (BleManager.currDevice != null &&
                    selectUidStr != null &&
                    BleManager.currDevice.getUid() != null &&
                    selectUidStr.contains(BleManager.currDevice.getUid())) {
                DeviceInfo devInfo = BleManager.currDevice.deviceInfo;
                if (devInfo.sim_error_code > 0) {
                    devInfo.sim_error_code = 0;
                }
                if (devInfo.sim_slot_id == 2) {
                    devInfo.sim_slot_id = 1;
                }
            }
        }

        if (device != null) {
            DeviceInfo devInfo = device.deviceInfo;
            if (devInfo.sim_error_code > 0) {
                devInfo.sim_error_code = 0;
            }
            if (devInfo.sim_slot_id == 2) {
                devInfo.sim_slot_id = 1;
            }
        }
    }

    /**
     * Clears the status poll and the switch retry loop, then picks the tip from simFirst.
     */
    public void switchSimFailed(){
        getEsimNetHandler.removeCallbacksAndMessages(null);
        String tips;
        switchHandler.removeCallbacksAndMessages(null);
        isSwitching = false;
        tips = getString(R.string.add_switching_failed_please_remove_the_sim_card);
        if(simFirst.get()){
            tips = getString(R.string.setting_after_applying_the_external_card_as_default_network_access);
        }
        if(UbiaUtil.isAPMode(getApplication())){
            tips += getString(R.string.setting_click_to_ok_to_return_to);
        }
        uc.stopLoadingDialogEvent.call();
        uc.showWarnDialogEvent.postValue(tips);
    }

    /**
     * A device that is neither newly added nor given a devPwd just renders its cached
     * advancedSettings. Otherwise the row is hidden behind a dialog until the server config and
     * the device settings arrive.
     */
    public void initFirstSimCard() {
        if (device == null) {
            return;
        }

        if (!isAdd && devPwd == null) {
            updateFirstSimCard();
            return;
        }
        firstSimCardVisibility.set(View.GONE);
        /*
         * Newly added/reset devices fetch the first-SIM configuration (cfg_app_ui.app_ctl_usercard_first)
         * from the server, then read the advanced settings from the device to update the UI.
         */
        showDialog();

        // Without a uid, or in AP mode, the cached settings are shown instead.
        if (!TextUtils.isEmpty(selectUidStr) && !UbiaUtil.isAPMode(getApplication())) {
            UbiaApiType_GetDevicesInfoRequest accountInfoRequest = new UbiaApiType_GetDevicesInfoRequest();
            accountInfoRequest.uids = new ArrayList<>();
            accountInfoRequest.uids.add(selectUidStr);
            addSubscribe(ServerApiClient.getApiService().callGetDevicesInfo(accountInfoRequest)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(apiResponse -> {
                        if (apiResponse != null
                                && apiResponse.getCode() == 0
                                && apiResponse.getData() != null
                                && apiResponse.getData().items != null
                                && !apiResponse.getData().items.isEmpty()) {
                            List<UbiaApiType_DeviceInfoV2> deviceInfoV2List = apiResponse.getData().items;
                            // Only the first returned item is used, and it must carry the same
                            // uid; otherwise the cached settings are shown.
                            UbiaApiType_DeviceInfoV2 deviceInfoV2 = deviceInfoV2List.get(0);
                            if (deviceInfoV2 == null || !TextUtils.equals(selectUidStr, deviceInfoV2.device_uid)) {
                                updateFirstSimCard();
                                return;
                            }
                            // firstUseUsercard is true only when cfg_app_ui exists and its flag
                            // equals "ON".
                            device.deviceInfo.firstUseUsercard = deviceInfoV2.cfg_app_ui != null
                                    && "ON".equals(deviceInfoV2.cfg_app_ui.app_ctl_usercard_first);
                            if (isSwitching) {
                                return;
                            }
                            // The pending flag makes both the advanced-settings response and the
                            // next login act on this request.
                            firstSimSettingsPending = true;
                            // When not connected, the login callback sends the settings request
                            // after connectDevice succeeds.
                            if (device.isConnectSuccess()) {
                                device.advancedSettings.getAdvancedSettings();
                            } else {
                                connectDevice();
                            }
                        } else {
                            updateFirstSimCard();
                        }
                    }, throwable -> {
                        LogUtils.eTag(TAG, "get first SIM config failed: " + throwable.getMessage());
                        updateFirstSimCard();
                    }));
        } else {
            updateFirstSimCard();
        }
    }

    public void connectDevice() {
        if (device != null) {
            device.startClient(false, false);
        }
    }

    /**
     * Dereferences device, so callers check it for null first; also closes the dialog opened by
     * initFirstSimCard.
     */
    private void updateFirstSimCard() {
        dismissDialog();
        simFirst.set(device.advancedSettings.simFirst == 1);
        firstSimCardVisibility.set(device.advancedSettings.capabilityFirstSim ? View.VISIBLE : View.GONE);
    }

    /**
     * The flipped value reaches the device later, as the last argument of switchESimToUser.
     */
    public void toggleSimFirst() {
        if (device == null) {
            return;
        }
        simFirst.set(!simFirst.get());
        device.advancedSettings.simFirst = simFirst.get() ? 1 : 0;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clears the BLE wait flags before the no-sleep request may set them again.
        initApnDataInfo();
        checkSetDeviceNoSleep();
    }
    public void initApnDataInfo(){
        isWaitForSendApnInfo = false;
        isWaitForSendSleep = false;
        isBleApnSendOk = false;
    }

    /**
     * BLE only. When GATT is idle (step 0 and not connecting), it connects and queues the no-sleep
     * command, dropping any queued APN write. Otherwise it sends no-sleep directly.
     */
    public void checkSetDeviceNoSleep() {
        LogUtils.dTag(TAG, "setDeviceNoSleep  return,selectUidStr="+selectUidStr+",isBle="+isBle);
        if(TextUtils.isEmpty(selectUidStr)) return;
        if(!isBle) return;
        // 空闲时先建立连接
        if (BleManager.btGattStep == 0 && !BleManager.bleConnecting) {
            isWaitForSendSleep = true;
            isWaitForSendApnInfo = false;
            BleManager.connectGattDevice(selectUidStr);
        }else {
            BleGattModel.getInstance().setDeviceNoSleep();
        }
    }

    /**
     * Step 0 while idle connects and queues the write, and step 2 writes at once. Any other step,
     * or a connection in progress, does nothing.
     */
    public void checkBleSetApnInfToDevice() {
        LogUtils.dTag(TAG, "set ApnInfToDevice  btGattStep：" + BleManager.btGattStep +
                ",uid=" + selectUidStr +
                ",isBle=" + isBle);
        if (TextUtils.isEmpty(selectUidStr)) return;
        if (!isBle) return;
        if (BleManager.btGattStep == 0 && !BleManager.bleConnecting) {
            isWaitForSendApnInfo = true;
            BleManager.connectGattDevice(selectUidStr);
        } else if (BleManager.btGattStep == 2 && !BleManager.bleConnecting) {
            setApnInfToDevice();
        }
    }

    /**
     * 先写卡1看是否有更新
     */
    public void setApnInfToDevice() {
        // Each call writes the APN with slot argument 1 and requests device info 1 s later.
        LogUtils.dTag(TAG, "set ApnInfToDevice  btGattStep：" + BleManager.btGattStep +
                ",bleSendCount=" + bleSendCount +
                ",isBleApnSendOk=" + isBleApnSendOk);
        if (BleManager.btGattStep == 2 && !BleManager.bleConnecting){
            BleGattModel.getInstance().startSetAPNInfo(apnName, apnUser, apnPw, 1);
            bleSendCount++;
            myBleHandler.postDelayed(() -> {
                BleGattModel.getInstance().startGetDeviceInfo(true);
            }, 1000);
            // Success is judged from isBleApnSendOk as it stands at this call; otherwise a resend
            // is queued 5 s out.
            if (bleSendCount < 60) {
                if(isBleApnSendOk){
                    switchSimSuccess();
                }else {
                    setBleMessage(BLE_HANDLER_SET_APN_INFO, GET_ESIM_NET_STATUS_DELAY_MS);
                }
            } else {
                switchSimFailed();
            }
        }else{
            // Without a ready link, any queued resend is dropped.
            if(myBleHandler.hasMessages(BLE_HANDLER_SET_APN_INFO)) {
                myBleHandler.removeMessages(BLE_HANDLER_SET_APN_INFO);
            }
        }
    }

    /**
     * Removes a queued message with the same what first, so at most one stays pending; a delay of
     * 0 sends at once.
     */
    public void setBleMessage(int what, long delayTime){
        if(myBleHandler.hasMessages(what)){
            myBleHandler.removeMessages(what);
        }

        if(delayTime == 0){
            myBleHandler.sendEmptyMessage(what);
        }else{
            myBleHandler.sendEmptyMessageDelayed(what, delayTime);
        }
    }

    /**
     * Resends the APN write when the link is ready. It neither reschedules itself nor counts
     * toward bleSendCount.
     */
    private final Handler myBleHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            if (msg.what == BLE_HANDLER_SET_APN_INFO) {
                // 每5S执行一次
                LogUtils.dTag(TAG, "set ApnInfToDevice  btGattStep：" + BleManager.btGattStep +
                        "，bleConnecting=" + BleManager.bleConnecting);
                if (BleManager.btGattStep == 2 && !BleManager.bleConnecting){
                    BleGattModel.getInstance().startSetAPNInfo(apnName, apnUser, apnPw,1);
                }
            }
            return false;
        }
    });

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetDeviceInfoEvent(BleDeviceInfoDataEvent deviceInfoData) {
        // Events are dropped while isActivityRunning is false.
        if(!isActivityRunning) return;

        if (deviceInfoData == null || deviceInfoData.getUid() == null) {
            return;
        }
        LogUtils.iTag(TAG, "on GetDeviceInfoEvent  得到完整uid: " + deviceInfoData.getUid()+",sim_index="+deviceInfoData.sim_index);
        // sim_index 0 is taken to mean the APN write took effect.
        if(deviceInfoData.sim_index == 0){
            isBleApnSendOk = true;
        }
    }
    /**
     * This runs on the main thread. Only state 2 triggers the queued sleep and APN writes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleGattStateEvent (BleGattStateEvent bleGattStateEvent){
        if(!isActivityRunning) return;

        if(!isBle) return;
        LogUtils.dTag(TAG, "onBleGattStateEvent : " + bleGattStateEvent.toString() +
                ",isWaitForSendSleep=" + isWaitForSendSleep +
                ",isWaitForSendApnInfo=" + isWaitForSendApnInfo);
        int connectState = bleGattStateEvent.getGattConnectState();
        if (connectState == 2) { // 成功连接
            // Captured before clearing, so the APN branch knows a no-sleep was just sent and waits
            // 300 ms after it.
            boolean waitedForSleep = isWaitForSendSleep;
            if(waitedForSleep){
                isWaitForSendSleep = false;
                BleGattModel.getInstance().setDeviceNoSleep();
            }
            if(isWaitForSendApnInfo){
                isWaitForSendApnInfo = false;
                if(waitedForSleep) { //需要先设置sleep,然后再提交apn
                    myBleHandler.postDelayed(() -> {
                        setApnInfToDevice();
                    }, 300);
                }else{
                    setApnInfToDevice();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onStop() {
        super.onStop();
        // Only the BLE resends stop here; the retry loop and the status poll run until onDestroy.
        myBleHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        EventBus.getDefault().unregister(this);
        switchHandler.removeCallbacksAndMessages(null);
        getEsimNetHandler.removeCallbacksAndMessages(null);
        myBleHandler.removeCallbacksAndMessages(null);
        LogUtils.iTag(TAG, "onDestroy==================");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //注册事件总线
        EventBus.getDefault().register(this);
    }

    /**
     * PlayerEventClientStatusCB    断开连接
     * <p>
     * PlayerEventClientLoginCB  链接成功
     */
    @Override
    public void registerRxBus() {
        super.registerRxBus();
        // Status events for this uid cancel the retry loop and may reconnect; login events settle
        // pending work.
        addSubscribe(RxBus.getDefault().toObservable(PlayerEventClientStatusCB.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(statusCB -> {
                    DeviceStateCallbackToUiInterface(statusCB.getDid(), statusCB.getSid(), statusCB.getState());
                }));
        addSubscribe(RxBus.getDefault().toObservable(PlayerEventClientLoginCB.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(loginCB -> {
                    if(device == null || !TextUtils.equals(selectUidStr, loginCB.getDid())) {
                        return;
                    }
                    DeviceLoginCallbackToUiInterface();
                }));
        // Each IO control response is routed to IOCtrlResultCallback.
        addSubscribe(RxBus.getDefault().toObservable(IoCtrlEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<IoCtrlEvent>() {
                    @Override
                    public void accept(IoCtrlEvent event) {
                            LogUtils.dTag(TAG, event.getCommand());
                            IOCtrlResultCallback(event.getSid(), event.getChannel(), event.getCommand(), event.getData(), event.getLen());
                    }
                }));

    }

    private void DeviceLoginCallbackToUiInterface() {
        // A pending first-SIM request is resent after each login, as long as no switch is running.
        if (firstSimSettingsPending && !isSwitching) {
            device.advancedSettings.getAdvancedSettings();
        }
        if (isSwitching) {
            LogUtils.dTag(TAG, "DeviceLoginCallbackToUiInterface isAdd=" + isAdd);

            // The first login after adding starts the retry loop, and clearing isAdd makes later
            // logins judge the outcome instead.
            if(isAdd) {
                isAdd = false;
                // Start the periodic switch retry loop
                switchHandler.sendEmptyMessage(0);
            } else {
                // Conditions for switching success: 1. Successfully connected to the device 2. Device parameter sim_index is 0 (indicating a switch to the default SIM card)
                // 切换sim卡成功的条件：1 连上设备 2 设备参数sim_index为0（sim_index为默认卡）
                if(device.deviceInfo.sim_index == 0) {
                    switchSimSuccess();
                } else {
                    switchSimFailed();
                }
            }
        }
    }

    /**
     * Any status event for this uid cancels the switch retry loop. Statuses -2005, 3, 4 and 5 stop
     * there, while the others trigger a reconnect.
     */
    public void DeviceStateCallbackToUiInterface(String uuid, int connectID, int connectStatus) {
        if (device != null && TextUtils.equals(selectUidStr, uuid)){
            switchHandler.removeCallbacksAndMessages(null);
            if(connectStatus == -2005 || connectStatus == 3 || connectStatus == 4 || connectStatus == 5 ){

            }else {
                device.reConnect(false, false);
            }
        }
    }

    public void IOCtrlResultCallback(int sID, int avChannel, int ioType, byte[] data, int dataSize) {
        // Responses from other sessions are ignored.
        if (device == null || sID != device.getSid()) {
            return;
        }
        //接收回应
        switch (ioType) {
            case 297: // SIM card switch response
                /*
                int active_profile_id = data[195];
                -1：失败
                other：用的第几张卡
                 */
                switchHandler.removeCallbacksAndMessages(null);
                // Byte 1 is the command result. With a profile other than -1, only result 0
                // succeeds. Any other result leaves the switch unresolved, with its retry loop
                // already cancelled.
                int active_profile_id = data[195];
                byte cmdResp = data[1];
                if (active_profile_id == -1) {
                    switchSimFailed();
                }else if (cmdResp == 0) {
                    switchSimSuccess();
                }
                break;
            case 8774: // IOTYPE_USER_GET_SIM_NET_STATUS_RESP
                // Byte 0 is the SIM index and byte 1 the network status. Index 1 fails the switch;
                // otherwise statuses 0, 1 and 3 succeed, and the rest wait for the next poll.
                byte simIndex = data[0];
                byte netStatus = data[1];
                LogUtils.dTag(TAG, "IOTYPE_USER_GET_SIM_NET_STATUS_RESP：" + "simIndex=" + simIndex + ",netStatus=" + netStatus);
                if (simIndex == 1) {
                    switchSimFailed();
                } else {
                    if (netStatus == 1 || netStatus == 3 || netStatus == 0) {
                        switchSimSuccess();
                    }
                }
                break;
            case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_ADVANCESETTINGS_RESP: // advanced settings response
                // Handled only for a pending first-SIM request outside a switch.
                if (!firstSimSettingsPending || isSwitching) {
                    break;
                }
                // Data shorter than 304 bytes, or with byte 48 not equal to 126, is ignored, and
                // the request stays pending for the next login.
                if (data == null || dataSize < 304 || data.length < 304
                        || data[48] != 126) {
                    break;
                }
                // Cleared before parsing, so an earlier value does not survive unless
                // onGetAdvancedSettings sets it again.
                device.advancedSettings.capabilityFirstSim = false;
                IOTypeRespHelper.onGetAdvancedSettings(device, data, selectUidStr);
                firstSimSettingsPending = false;
                updateFirstSimCard();
                break;
        }
    }
}
