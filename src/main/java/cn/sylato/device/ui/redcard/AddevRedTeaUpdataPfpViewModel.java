/*
 * Drives an eSIM profile update on one device and decides whether it succeeded, failed or timed
 * out. initConnectData resolves the target Device and its pending pull events, then starts the
 * device client; connection, login and command-reply events arrive through RxBus on the main
 * thread. startP4PUpdata sends the update command, or queues it until login, then polls the device
 * for its ICCIDs every 5 seconds while a progress counter counts toward a 3 minute timeout. The
 * first reply that settles the outcome calls doSuccessResult, which publishes a result code, stops
 * the client and clears the timers. Separate server calls report the event outcome and look up a
 * profile to delete.
 */
package cn.sylato.device.ui.redcard;

import android.annotation.SuppressLint;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import cn.sylato.UbiaApplication;
import cn.sylato.device.R;
import cn.sylato.device.ble.BleManager;
import cn.sylato.device.data.AddevConfig;
import cn.sylato.device.repository.DeviceRepository;
import cn.sylato.mv.app.BaseAbViewModel;
import cn.sylato.mv.data.busevent.IoCtrlEvent;
import cn.sylato.mv.data.busevent.PlayerEventClientLoginCB;
import cn.sylato.mv.data.busevent.PlayerEventClientStatusCB;
import cn.sylato.mv.data.busevent.RedTeaCardPullEvent;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.util.ByteUtil;

import com.cysatec.Device;
import com.cysatec.bean.AdvancedSettings;
import com.cysatec.deviceHandle.DeviceUtil;
import com.cysatec.manager.DeviceManagerment;
import com.blankj.utilcode.util.LogUtils;
import com.http.ServerApiClient;
import com.torleren.lpa.cardmanager.model.ProfileInfo;
import com.sylato.serverapi.type.UbiaApiType_AppConfirmEsimEventNotifyRequest;
import com.sylato.serverapi.type.UbiaApiType_AppGetEsimDeleteProfileListReplyData;
import com.sylato.serverapi.type.UbiaApiType_AppGetEsimDeleteProfileListRequest;
import com.sylato.serverapi.type.UbiaApiType_ConfirmEsimProfileItem;
import com.sylato.serverapi.type.UbiaApiType_ESIMEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * View model for the eSIM update page; public fields are read and set by the page, and most flags
 * are reset by initConnectData.
 */
public class AddevRedTeaUpdataPfpViewModel extends BaseAbViewModel<DeviceRepository> {
    private final String TAG = "RedTeaVM";


    public static final int HANDLER_SET_DEV_INFO = 0;
    public static final int P4P_HANDLER_RECONNECT = 6;
    public static final int P4P_HANDLER_GET_TOKEN = 8;
    public static final int P4P_HANDLER_WAITE_RESTART_OK = 15;


    /**
     * Reply 303 layout: flag byte at 0, 64-byte event id at 1..64, sequence at 65, result at 66,
     * so 67 bytes are needed.
     */
    private static final int UPDATE_ESIM_EVENT_RSP_MIN_LENGTH = 67;
    /**
     * Reply 306 layout: count byte, a 21-byte in-use ICCID, nine 21-byte ICCID slots and a result
     * byte, 1 + 21 + 189 + 1 = 212 bytes.
     */
    private static final int GET_ESIM_ICCID_INFO_RSP_MIN_LENGTH = 1 + 21 + 9 * 21 + 1;

    private DeviceRepository mRepository;


    public AdvancedSettings advancedSettings;
    public Device currDevice;
    public String eventEid;
    public String selectUidStr = "";
    public RedTeaCardPullEvent pullEvent;
    public UbiaApiType_ESIMEvent esimInEvent;

    public String bleGetEid;
    public String bleGetIccid;
    public String bleGetImei;
    public String bleGetUid;
    public String scanResultString;
    public boolean isBle = false;
    public boolean is4G = false;

    public boolean isP4PConnectOnline;
    public boolean hasFinishLoginP4P = false;
    public boolean isWaiteForSendP4PUpdata = false;
    public String devCountryMcc;//当前手机区域对应的 MCC

    public String curEventAc = "";
    public String currEventType = "";

    public String eventIccid;
    public String eventProfileCode;
    public String deviceCc = "";
    /**
     * Profiles read from the card; startCheckDeleteCard and sendAppConfirmEsimEventNotify both
     * read this list.
     */
    public ArrayList<ProfileInfo> profileLists =  new ArrayList<>();
    public ArrayList<String> pullTaskLists =  new ArrayList<>();
    /**
     * Receives the ICCID the server lists for deletion, or null when there is none or the request
     * fails.
     */
    public MutableLiveData<String> checkDeleteCardFinish  = new MutableLiveData<>();
    public MutableLiveData<Integer> processcountData  = new MutableLiveData<>();//100%=100

    public boolean onConnectingP4P = false;
    private Runnable progressRunnable;


    /**
     * true once login completes; false after retryConnectP4P gives up.
     */
    public MutableLiveData<Boolean> isFinishLoginP4PData = new MutableLiveData<>();
    public MutableLiveData<Boolean> isFinishRetartData = new MutableLiveData<>();
    public MutableLiveData<Boolean> goTimeOutDialog = new MutableLiveData<>();
    /**
     * Outcome code from doSuccessResult: 0 failed reply, 1 ICCID matched, 2 timeout.
     */
    public MutableLiveData<Integer> showResultDialogMsgData = new MutableLiveData<>();
    /**
     * Reconnect attempts since the last give-up; retryConnectP4P resets it to 0 when it gives up.
     */
    public int connectP4PTimes = 0;
    //蓝牙连接延时时间配置
    public final long GATT_CONNECT_TIME3000 = 3000;
    public final long GATT_CONNECT_TIME2000 = 2000;
    public final long GATT_CONNECT_TIME1000 = 1000;
    /**
     * Set by initConnectData; the restart flags below drive the -2005 branch and the
     * P4P_HANDLER_WAITE_RESTART_OK retries.
     */
    public boolean isWaitDelCamera = false;
    public boolean isWaitAddCamera = false;
    public int delPosition = -1;
    public boolean isNeedStartOTA = false;
    public boolean isNeedStartGotoInfo = false;
    public boolean isWaitingForRestartOk = false;
    /**
     * Restart wait retries so far; the -2005 branch stops waiting once this reaches 10.
     */
    public int waitingRestartCount = 0;
    public boolean isTryDefaultPwLogin = false;


    public String devName = "";
    /**
     * Bound to the main looper in onCreate; it is only ever cleared here, in doSuccessResult and
     * onDestroy.
     */
    private Handler myHandler;
    /**
     * Runs ProgressRunnable ticks on the main thread.
     */
    private final Handler progressHandler = new Handler(Looper.getMainLooper());
    public int processCount = 0;
    /**
     * Guards ProgressRunnable and onProgressTimeout; cancelTimeoutTimer clears it so a tick
     * already queued returns early.
     */
    public boolean processConnecting = true;

    //标记已经获取到升级结果
    public boolean isFinishUpdataEsim = false;
    /**
     * Seconds; ProgressRunnable waits REQUEST_TIMEOUT_MAX * 10 ms per tick, so 100 ticks take
     * about 180 seconds.
     */
    public final int REQUEST_TIMEOUT_MAX = 3 * 60;



    public AddevRedTeaUpdataPfpViewModel(@NonNull Application application, DeviceRepository mRepository) {
        super(application);
        this.mRepository = mRepository;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created here rather than at the field so it exists before any lifecycle callback that
        // clears it.
        myHandler = new Handler(Looper.getMainLooper());
        // Read once per view model from the COUNTRYCODE config.
        devCountryMcc = getMcc();
    }


    /**
     * 页面初始化时请初始化一些参数
     */
    public void initConnectData() {

        // Clear every flag from a previous attempt so stale waits do not trigger commands or
        // dialogs on this page.
        isWaiteForSendP4PUpdata = false;
        hasFinishLoginP4P = false;
        connectP4PTimes = 0;

        isP4PConnectOnline = false;
        isFinishUpdataEsim = false;
        isWaitDelCamera = false;
        isWaitAddCamera = false;
        delPosition = -1;
        isNeedStartOTA = false;
        isWaitingForRestartOk = false;
        waitingRestartCount = 0;
        isNeedStartGotoInfo = false;
        isTryDefaultPwLogin = false;

        // Lookup order: the registered device by UID, then the BLE device if selectUidStr contains
        // its UID, then the add-device config device if its UID contains selectUidStr, and
        // otherwise a new Device.
        currDevice = DeviceManagerment.getDevice(selectUidStr);
        if (currDevice == null) {
            // 蓝牙连接进来
            if (BleManager.currDevice != null && !TextUtils.isEmpty(selectUidStr) && selectUidStr.contains(BleManager.currDevice.getUid())) {
                currDevice = BleManager.currDevice;
            } else if (AddevConfig.get().currDevice != null && !TextUtils.isEmpty(selectUidStr) && AddevConfig.get().currDevice.getUid() != null && AddevConfig.get().currDevice.getUid().contains(selectUidStr)) {
                currDevice = AddevConfig.get().currDevice;
            } else {
                // UIDs longer than 6 characters get a Device built with that UID and "admin";
                // shorter or null values get a bare Device.
                if (selectUidStr != null && selectUidStr.length() > 6) {
                    currDevice = new Device(getApplication(), selectUidStr, "admin");
                } else {
                    currDevice = new Device(getApplication());
                }

            }
        }

        if (currDevice != null) {
            String deviceEid = currDevice.deviceInfo.esim_eid ;
            if(!TextUtils.isEmpty(deviceEid)){
                // Both pull events are looked up by the device's EID; with an empty EID they keep
                // their previous values and eventEid is not set.
                pullEvent = DeviceManagerment.getRedTeaCardPullEvent(deviceEid);
                eventEid = deviceEid;

                esimInEvent = DeviceManagerment.getEsimPullEvent(eventEid);
            }
            LogUtils.iTag(TAG,"initConnectData esim_eid="+currDevice.deviceInfo.esim_eid+",eventEid="+eventEid);
            //启动链接设备
            connectP4PAddCamera();
        }
    }

    /**
     * P4P启动client，收发命令用
     */
    public void connectP4PAddCamera() {
        // An already connected client is not restarted, so repeated calls while online are no-ops.
        if(currDevice == null || currDevice.isConnectSuccess()){
            return;
        }
        LogUtils.iTag(TAG,"connectP4PAddCamera startClient Uid:" + currDevice.getUid()
                + " ，viewPassword=" +currDevice.deviceInfo.viewPassword
                + ",isConnectSuccess=" +currDevice.isConnectSuccess());
        // Cleared again by the state or login callback.
        onConnectingP4P = true;
        currDevice.startClient(false, false);
    }

    /**
     * Replies are observed on the main thread, so the callbacks below and the Handlers share state
     * without locking.
     */
    @Override
    public void registerRxBus() {
        super.registerRxBus();
        // 接收UI界面状态回调 在UI界面显示
        addSubscribe(RxBus.getDefault().toObservable(PlayerEventClientStatusCB.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(playerEventClientStatusCB -> {
                    DeviceStateCallbackToUiInterface(playerEventClientStatusCB.getDid(), playerEventClientStatusCB.getSid(), playerEventClientStatusCB.getState());
                }));
        // 登录结果回调
        addSubscribe(RxBus.getDefault().toObservable(PlayerEventClientLoginCB.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(playerEventClientStatusCB -> {
                    DeviceLoginCallbackToUiInterface(playerEventClientStatusCB.getDid(), playerEventClientStatusCB.getFunction(), playerEventClientStatusCB.getEx_function_1(),playerEventClientStatusCB.getIccid());
                }));
        // SDK 发送命令回调
        addSubscribe(RxBus.getDefault().toObservable(IoCtrlEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ioCtrlEvent -> {
                    IOCtrlResultCallback(ioCtrlEvent.getSid(), ioCtrlEvent.getChannel(), ioCtrlEvent.getCommand(), ioCtrlEvent.getData(), ioCtrlEvent.getLen());
                }));
    }


    /**
     * 设备登入回调
     */
    public void DeviceLoginCallbackToUiInterface(String did, byte[] function,byte [] exFunction1, String iccid) {
        // Events for a page that is not running are dropped, so a login seen in the background
        // does not send the update command.
        if (!isActivityRunning) {
            return;
        }
        LogUtils.dTag(TAG,"登录回调 LoginCallback  did=" + did+",iccid="+iccid);

        // Stores the ICCID reported at login and sets capability byte 18 and uboxProNewFunction
        // when ex_function_1 has more than 18 bytes.
        if(currDevice != null && currDevice.deviceInfo != null){
              currDevice.deviceInfo.iccid = iccid;
            if( !(currDevice.deviceInfo.ex_function_1 == null) && currDevice.deviceInfo.ex_function_1.length > 18){
                LogUtils.dTag(TAG,"DeviceLoginCallback did="+did+",iccid="+iccid+",ex_function1_18="+currDevice.deviceInfo.ex_function_1[18]);
                currDevice.deviceInfo.ex_function_1[18] = 1;
                currDevice.deviceInfo.uboxProNewFunction = 1;
            }
        }

        // A successful login cancels any pending reconnect so the live session is not stopped and
        // restarted.
        if (setInfoP4PHandler.hasMessages(P4P_HANDLER_RECONNECT)) {
            setInfoP4PHandler.removeMessages(P4P_HANDLER_RECONNECT);
        }


        onConnectingP4P = false;
        hasFinishLoginP4P = true;
        isP4PConnectOnline = true;
        isFinishLoginP4PData.postValue(true);
        // Sends the update command queued by startP4PUpdata when it ran while the device was
        // offline.
        if(isWaiteForSendP4PUpdata){
            setESimUpdataCmd();
        }

        // Signals the page that the device came back after a restart.
        if(isWaitingForRestartOk){
            isFinishRetartData.postValue(true);
        }

    }

    /*****************************UI 界面回调函数*************************************/
    public void DeviceStateCallbackToUiInterface(String did, int sid, int state) {
        // Connection state changes: some codes mark the device offline and schedule a reconnect,
        // others mark it online.
        if (!isActivityRunning) {
            return;
        }
        LogUtils.dTag(TAG,"设备连接状态回调 DeviceStateCallback  ,state=" + state + ",did="+did+",isWaitingForRestartOk="+isWaitingForRestartOk);

        switch (state) {
            // While waiting for a restart, each -2005 schedules another reconnect 3 seconds later,
            // up to 10 tries; otherwise it uses the normal retry path.
            case -2005:
                isP4PConnectOnline = false;
                hasFinishLoginP4P = false;
                if(isWaitingForRestartOk){
                    // The counter is incremented in setInfoP4PHandler, so with 10 tries spaced 3
                    // seconds apart the wait lasts about 30 seconds plus connect time.
                    if( waitingRestartCount < 10){
                        setInfoP4PHandler.sendEmptyMessageDelayed(P4P_HANDLER_WAITE_RESTART_OK, GATT_CONNECT_TIME3000);
                    } else {
                        isWaitingForRestartOk = false;
                    }
                } else {
                    // P4P 方式
                    if (!setInfoP4PHandler.hasMessages(P4P_HANDLER_RECONNECT)) {
                        retryConnectP4P();
                    }

                }
                break;
            // These codes count as connected, with no login callback needed.
            case 3:
            case 4:
            case 5:
                // 连接成功
                isP4PConnectOnline = true;
                hasFinishLoginP4P = true;
                break;
            // These codes count as a lost connection; a reconnect already queued is not queued
            // twice.
            case -2003:
            case -2004:
            case -2013:
            case 6:
                isP4PConnectOnline = false;
                hasFinishLoginP4P = false;
                // P4P 方式
                if (!setInfoP4PHandler.hasMessages(P4P_HANDLER_RECONNECT)) {
                    retryConnectP4P();
                }
                break;
            default:
                break;
        }

        // Any state callback ends the connecting phase, whatever the code.
        onConnectingP4P = false;


    }

    // 发送重新连接队列
    private Handler setInfoP4PHandler = new Handler(new Handler.Callback() {

        // Created as a field with no Looper argument, so it uses the looper of the thread that
        // constructs the view model.
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case P4P_HANDLER_RECONNECT:
                    reConnect();
                    break;
                case P4P_HANDLER_WAITE_RESTART_OK:
                    if(isWaitingForRestartOk){
                        waitingRestartCount++;
                        reConnect();
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });


    /**
     * Message 1 is the 5-second poll that asks the device for its ICCIDs; getP4PUpdataResult
     * schedules the next one until the update is finished.
     */
    private  Handler circleGetRessultHandler  = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 1:
                    getP4PUpdataResult();
                    break;
                default:
                    break;
            }
            return false;
        }
    }) ;

    /**
     * Queues a reconnect 2 seconds later, replacing any pending one; after four queued retries it
     * gives up.
     */
    public void retryConnectP4P() {

        if (setInfoP4PHandler.hasMessages(P4P_HANDLER_RECONNECT)) {
            setInfoP4PHandler.removeMessages(P4P_HANDLER_RECONNECT);
        }
        LogUtils.iTag(TAG,"retryConnectP4P selectUidStr=" + selectUidStr + ",connectP4PTimes=" + connectP4PTimes );
        // Post-increment: values 0 to 3 queue a retry, so the fifth call sees 4, posts false to
        // isFinishLoginP4PData and resets the count to 0.
        if (connectP4PTimes++ > 3) {
            isFinishLoginP4PData.postValue(false);
            connectP4PTimes = 0;
        } else {
            // 重新连接
            setInfoP4PHandler.sendEmptyMessageDelayed(P4P_HANDLER_RECONNECT, 2000);

        }

    }

    /**
     * Stops and restarts the client; the state or login callbacks report the result.
     */
    public void reConnect() {
        if (currDevice != null) {
            currDevice.stopClient();
            onConnectingP4P = true;
            currDevice.startClient(false, false);
        }
    }

    /**
     * 发送P4P命令回调
     *
     * @param sid
     * @param channel
     * @param command
     * @param data
     */
    public void IOCtrlResultCallback(int sid, int channel, int command, byte[] data, int len) {
        // Command replies from the device; 303 answers the update command and 306 answers the
        // ICCID query.
        if (!isActivityRunning) {
            return;
        }
        int safeLen = 0;
        if (data != null) {
            // Clamps len to 0..data.length, for example len 300 with 212 bytes gives 212, and a
            // negative len gives 0, so the length checks cannot index past the array.
            safeLen = Math.min(Math.max(len, 0), data.length);
        }

        if (command == 303) {
            if (safeLen < UPDATE_ESIM_EVENT_RSP_MIN_LENGTH) {
                LogUtils.eTag(TAG,"发送eism升级P4P回调 UBIA_IO_UPDATE_ESIM_EVENT_RSP data, len=" + len
                        + ", data.length=" + (data == null ? 0 : data.length));
                return;
            }
            // Any 303 reply long enough to parse ends the wait to send, so a later login does not
            // resend the command.
            isWaiteForSendP4PUpdata = false;
            int esimEventsFlag = data[0] & 0xFF;
            byte[] eventIdBytes = new byte[64];
            System.arraycopy(data, 1, eventIdBytes, 0, 64);
            String eventId = ByteUtil.getString(eventIdBytes);
            int seq = data[65] & 0xFF;
            byte iResult = data[66];
            LogUtils.iTag(TAG,"发送eism升级P4P回调 esimEventsFlag=" + esimEventsFlag + ",event_id=" + eventId + ",seq=" + seq + ",iResult=" + iResult);
            // A nonzero result ends the update as failed (code 0); a zero result keeps polling for
            // the ICCID.
            if (iResult != 0) {
                LogUtils.iTag(TAG,"发送eism升级P4P 失败");

                doSuccessResult(0);
            }

        } else if (command == 306) {
            // Replies shorter than 212 usable bytes are ignored and polling continues.
            if (safeLen < GET_ESIM_ICCID_INFO_RSP_MIN_LENGTH) {
                LogUtils.eTag(TAG, "Invalid GET_ESIM_ICCID_INFO_RSP data, len=" + len
                        + ", data.length=" + (data == null ? 0 : data.length));
                return;
            }
            // Fields are read in order with offset advancing 21 bytes each, ending at offset 211
            // for the result byte.
            int num = data[0] & 0xFF;
            int offset = 1;
            String useIccid = readAsciiString(data, offset, 21);
            offset += 21;
            String[] iccidList = new String[9];
            for (int i = 0; i < iccidList.length; i++) {
                iccidList[i] = readAsciiString(data, offset, 21);
                offset += 21;
            }
            int iResult = data[offset];
            // Success is decided from the in-use ICCID compared with eventIccid; a mismatch keeps
            // polling until the timeout.
            boolean isUpdataOk = checkIccidResultIsOk(useIccid,iccidList);
            LogUtils.iTag(TAG," 获取iccid P4P回调,num=" + num + ",useIccid=" + useIccid+",iResult=" + iResult +",iccids size="+ iccidList.length+",isUpdataOk="+ isUpdataOk);

            if (isUpdataOk) {

                doSuccessResult(1);
            }
        }
    }

    /**
     * 检测是否升级结果OK
     * @param useIccid  设备端返回的使用iccid
     * @param iccidList  设备端返回的 空闲iccid列表
     * @return
     */
    public boolean checkIccidResultIsOk(String  useIccid ,String [] iccidList ){
        // Matches when the in-use ICCID equals eventIccid ignoring case, or contains it, for
        // example a reported value with extra trailing characters.
        if(useIccid == null || eventIccid == null){
            return false;
        } else if( eventIccid.equalsIgnoreCase(useIccid) || useIccid.contains(eventIccid) ){
            // 使用的iccid和事件iccid一致，升级OK
            return true ;
        }
        return false ;
    }

    /**
     * Reads up to maxLength bytes, stopping at the first zero byte, for example 20 digits and a
     * zero gives a 20-character string; callers check the reply length first, so offset +
     * maxLength stays inside data.
     */
    private static String readAsciiString(byte[] data, int offset, int maxLength) {
        int start = offset;
        int end = start;
        int limit = start + maxLength;

        while (end < limit && data[end] != 0) {
            end++;
        }
        return new String(data, start, end - start, StandardCharsets.US_ASCII);
    }

    /**
     * 删除EsimProfile
     */
    @SuppressLint("CheckResult")
    public void callEsimDeleteProfile(String profile_iccid) {
        // Asks the server which profile to delete for this device's eSIM event and posts the
        // answer to checkDeleteCardFinish.
        UbiaApiType_AppGetEsimDeleteProfileListRequest reqData = new UbiaApiType_AppGetEsimDeleteProfileListRequest();
        // An empty ICCID returns without posting anything, unlike a missing event, which posts
        // null.
        if(TextUtils.isEmpty(profile_iccid)){
            return;
        }
        if (esimInEvent == null) {
            checkDeleteCardFinish.postValue(null);
            return;
        }
        reqData.uid = selectUidStr;
        reqData.esim_eid = esimInEvent.eid;
        reqData.iccid = profile_iccid;
        reqData.event_id = esimInEvent.event_id;
        LogUtils.dTag("RedTeaVM","callEsimDeleteProfile  uid："+ selectUidStr+",当前使用的iccid="+profile_iccid );
        ServerApiClient.getApiService().callAppGetEsimDeleteProfileList(reqData)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    try {
                        // Only code 0 is read; the first non-empty entry in profile_list is posted
                        // and the rest are skipped.
                        if (response != null && response.getCode() == 0) {
                            UbiaApiType_AppGetEsimDeleteProfileListReplyData.Data data = response.getData();
                            List<String> profile_list = data.profile_list;
                            for (String currDelAcc : profile_list) {
                                if(!TextUtils.isEmpty(currDelAcc) ){
                                    LogUtils.iTag(TAG,"callEsimDeleteProfile 删除成功 delAcc=");
                                    checkDeleteCardFinish.postValue(currDelAcc);
                                    return;
                                }
                            }
                        }
                        // Reached when the code is not 0 or every entry is empty, so observers
                        // still get a null result.
                        checkDeleteCardFinish.postValue(null);
                    } catch (Exception e) {
                        LogUtils.eTag(TAG, "callEsimDeleteProfile onSuccess but Exception:" + e.getMessage() + e.getCause());
                        e.printStackTrace();
                        // Errors while reading the reply, such as missing data, also post null.
                        checkDeleteCardFinish.postValue(null);
                    }
                }, throwable -> {
                    LogUtils.eTag(TAG, "callEsimDeleteProfile throwable:" + throwable.getMessage() + throwable.getCause());
                    // Network errors show a message and post null, so the page never waits forever
                    // on this call.
                    getHelper().showMessage(getString(R.string.login_neterror), 3);
                    checkDeleteCardFinish.postValue(null);
                });
    }

    /**
     * After a stop, polling messages survive but the progress timer does not; if an update is
     * still unfinished, reconnect and restart the timer.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!isFinishUpdataEsim && circleGetRessultHandler.hasMessages(1)) {
            connectP4PAddCamera();
            // processCount is not reset, so progress resumes from its last value, not from zero.
            if (progressRunnable == null) {
                processConnecting = true;
                progressRunnable = new ProgressRunnable();
                progressHandler.post(progressRunnable);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Dialogs shown by the base helper are closed when the page pauses.
     */
    @Override
    public void onPause() {
        super.onPause();
        dismissDialog();
    }

    /**
     * Stops the client and the progress timer; the 5-second poll keeps running and only logs while
     * disconnected.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (currDevice != null) {
            currDevice.stopClient();
        }
        cancelTimeoutTimer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending reconnect messages on setInfoP4PHandler are cleared as well.
        setInfoP4PHandler.removeCallbacksAndMessages(null);
        // Clears the other handlers so no queued tick or poll runs after the view model is gone.
        myHandler.removeCallbacksAndMessages(null);
        progressHandler.removeCallbacksAndMessages(null);
        circleGetRessultHandler.removeCallbacksAndMessages(null);
        LogUtils.iTag(TAG,"onDestroy==================");
    }

    /**
     * Reports the event outcome and the current card profiles to the server; a reply code is read
     * but does not change any state.
     */
    @SuppressLint("CheckResult")
    public void sendAppConfirmEsimEventNotify(boolean isSuccess,String event_type,String err_code) {
        LogUtils.dTag("RedTeaVM","sendAppConfirmEsimEventNotify  uid："+ selectUidStr+",err_code="+err_code +",isResultOk="+isSuccess);
        UbiaApiType_AppConfirmEsimEventNotifyRequest reqData = new UbiaApiType_AppConfirmEsimEventNotifyRequest();
        // Without a pull event there is no event id, so nothing is sent.
        if( esimInEvent == null){
            return ;
        }
        reqData.is_success = isSuccess;
        reqData.uid = selectUidStr;
        reqData.esim_eid = eventEid;
        reqData.event_id = esimInEvent.event_id;
        reqData.event_type = event_type;
        reqData.err_code = err_code;
        // Always sends a list, empty when no profiles were read.
        reqData.profile_list = new ArrayList<>();
        if(profileLists!=null && !profileLists.isEmpty()){
            for (ProfileInfo currInfo : profileLists) {
                UbiaApiType_ConfirmEsimProfileItem item = new UbiaApiType_ConfirmEsimProfileItem();
                item.iccid = currInfo.getIccid();
                // Class 1 marks a provisioning profile, class 2 an operational one, and state 1
                // the profile in use.
                item.is_provision = currInfo.getProfileClass() == 1;
                item.is_operational= currInfo.getProfileClass() == 2;
                item.is_using = currInfo.getProfileState() == 1;
                reqData.profile_list.add(item);
            }
        }
        ServerApiClient.getApiService().callAppConfirmEsimEventNotify(reqData)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // Network errors show a message; the page gets no callback from this call
                    // either way.
                    if (response != null) {
                        response.getCode();
                    }
                }, throwable -> {
                    LogUtils.eTag(TAG, "sendAppConfirmEsimEventNotify throwable:" + throwable.getMessage() + throwable.getCause());
                    getHelper().showMessage(getString(R.string.login_neterror), 3);
                });
    }

    /**
     * 执行P4P设置升级命令
     */
    public void setESimUpdataCmd() {
        // Sends only when connected and settings are available, otherwise nothing is sent; the
        // reply is command 303 in IOCtrlResultCallback.
        if(currDevice.isConnectSuccess() && currDevice.advancedSettings !=null){
            currDevice.advancedSettings.setESimUpdata(1, pullEvent.event_id,0);
        }
    }
    /**
     * Picks an operational profile to check for deletion and asks the server about it, or posts
     * null when there is none.
     */
    public void startCheckDeleteCard() {
        String currDelAcc = null ;
        // Among class-2 profiles, the last one in state 1 becomes the candidate, and scanning
        // stops at the first class-2 profile in state 0; for example [A state 1, B state 0, C
        // state 1] gives A.
        for (ProfileInfo currInfo : profileLists) {
            if(currInfo.getProfileClass() == 2){
                 if(currInfo.getProfileState() == 0){
                    currInfo.getIccid();
                    break;
                }else if(currInfo.getProfileState() == 1){
                    currDelAcc = currInfo.getIccid();//运营商已激活
                }
            }
        }

        // No candidate posts null directly, so checkDeleteCardFinish gets a value on every path
        // except an empty ICCID.
        if(!TextUtils.isEmpty(currDelAcc)){
            LogUtils.iTag(TAG,"startCheckDeleteCard 开始检测是否删除 currAcc="+currDelAcc);
            callEsimDeleteProfile(currDelAcc);
        } else {
            checkDeleteCardFinish.postValue(null);
        }
    }

    /**
     * 发送P4P升级命令，并以5秒为周期循环查询升级结果
     */
    public boolean startP4PUpdata() {

        // Without a device or a pull event there is no event id to send, so the update does not
        // start.
        if(currDevice == null || pullEvent == null){
            LogUtils.eTag(TAG," startP4PUpdata  ,pullEvent ==null?="+(pullEvent == null) );
            return false;
        }
        // Reset here and again in startCurrentTask so progress starts at zero.
        processCount = 0;
        LogUtils.dTag(TAG," startUpdata event_id="+pullEvent.event_id+",isConnectSuccess="+currDevice.isConnectSuccess());

        // If offline, the command is queued and sent by the login callback once the reconnect
        // succeeds.
        if(currDevice.isConnectSuccess() && currDevice.advancedSettings !=null){
            setESimUpdataCmd();
          } else {
              isWaiteForSendP4PUpdata = true;
              retryConnectP4P();
        }

        // Timer and polling start even when the command is still queued, so the 3-minute limit
        // also covers reconnecting.
        startCurrentTask();

        return true;
    }

    /**
     * Restarts progress from zero and schedules the first ICCID poll 5 seconds later, replacing
     * any pending poll.
     */
    public void startCurrentTask(){
        // Clears the old runnable first so two ProgressRunnable chains never tick at once.
        cancelTimeoutTimer();

        circleGetRessultHandler.removeMessages(1);
        // Set after cancelTimeoutTimer, which clears it, so the new runnable is not stopped on its
        // first tick.
        processConnecting = true;
        isFinishUpdataEsim = false;
        processCount = 0;
        progressRunnable = new ProgressRunnable();
        progressHandler.post(progressRunnable);
        if(!circleGetRessultHandler.hasMessages(1)){
            circleGetRessultHandler.sendEmptyMessageDelayed(1, 5*1000);
        }
    }

    /**
     * Ends the update with code 0 (failed reply), 1 (ICCID matched) or 2 (timeout) and stops all
     * timers and the client.
     */
    public void doSuccessResult(int resultCode){
        showResultDialogMsgData.postValue(resultCode);
        isFinishUpdataEsim = true;
        // Only a success removes the stored pull event for this EID and sets the application's
        // isGetDeviceList flag.
        if(resultCode == 1 && eventEid != null){
            UbiaApplication.isGetDeviceList = true;
            DeviceManagerment.removeEsimPullEvent(eventEid);
        }

        if (currDevice != null) {
            currDevice.stopClient();
        }

        cancelTimeoutTimer();

        // Clears queued ticks and polls so no result is produced twice.
        myHandler.removeCallbacksAndMessages(null);
        progressHandler.removeCallbacksAndMessages(null);
        circleGetRessultHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Sends the ICCID query with eventIccid; the reply comes back as command 306 and is checked in
     * IOCtrlResultCallback.
     */
    public void getP4PUpdataResult(){

        if(currDevice == null){return;}
        LogUtils.dTag(TAG," getP4PUpdataResult event_id="+pullEvent.event_id+",isConnectSuccess="+currDevice.isConnectSuccess());
        AdvancedSettings advancedSettings = currDevice.advancedSettings;
        // While offline the query is skipped, but the next poll is still scheduled so the check
        // resumes after a reconnect.
        if(currDevice.isConnectSuccess() && advancedSettings !=null){
            advancedSettings.getESimNewIccid(1,eventIccid,null,0);
        } else {
            LogUtils.eTag(TAG," getP4PUpdataResult failed, isConnectSuccess=" + currDevice.isConnectSuccess() + ", advancedSettings is null=" + (advancedSettings == null));
        }


        //较验iccid始终标识未升级成功，则循环继续
        if(!isFinishUpdataEsim  && !circleGetRessultHandler.hasMessages(1)){
            // Polling goes on every 5 seconds until doSuccessResult sets isFinishUpdataEsim or the
            // timeout ends it.
            circleGetRessultHandler.sendEmptyMessageDelayed(1, 5*1000);
        }
    }

    /**
     * Uses the same matching rule as checkIccidResultIsOk, equal or containing; an empty
     * eventIccid never matches.
     */
    public boolean isEventIccidInList(List<ProfileInfo> profiles,String eventIccid){
        if (TextUtils.isEmpty(eventIccid)) {
            return false;
        }
        for (ProfileInfo currInfo : profiles) {
            if(currInfo.getIccid() != null){
                if( eventIccid.equals(currInfo.getIccid()) || currInfo.getIccid().contains(eventIccid)  ){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Runs once per attempt; the processConnecting check stops a second timeout after the first
     * has cancelled the timer.
     */
    private void onProgressTimeout() {
        if (!processConnecting) {
            return;
        }
        processConnecting = false;
        LogUtils.dTag(TAG, "onProgressTimeout 超时 ");
        cancelTimeoutTimer();
        doSuccessResult(2);
    }

    /**
     * Clearing processConnecting first makes any tick already queued return at once; nulling
     * progressRunnable tells onStart to build a new one.
     */
    public void cancelTimeoutTimer() {
        try {
            processConnecting = false;
            if (progressRunnable != null) {
                if (progressHandler != null) {
                    progressHandler.removeCallbacks(progressRunnable);
                }
                progressRunnable = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * COUNTRYCODE is parsed as hex and used as an index into country_code_list, for example "1A"
     * gives index 26; that entry is passed to DeviceUtil.getMcc.
     */
    public String getMcc() {
        String countryCode = getHelper().getConfig("COUNTRYCODE");
        try {
            // Empty config, an index out of range or any parse error falls back to "310".
            if (TextUtils.isEmpty(countryCode)) {
                LogUtils.eTag(TAG, "getMcc failed: country code config is empty");
                return "310";
            }
            int countryCodeIndex = Integer.parseInt(countryCode, 16);
            String[] countryCodes = getApplication().getResources().getStringArray(R.array.country_code_list);
            if (countryCodeIndex < 0 || countryCodeIndex >= countryCodes.length) {
                LogUtils.eTag(TAG, "getMcc failed: country code index out of range, config=" + countryCode +
                        ", index=" + countryCodeIndex + ", size=" + countryCodes.length);
                return "310";
            }
            String target = countryCodes[countryCodeIndex];
            return DeviceUtil.getMcc(getApplication(), target);
        } catch (Exception e) {
            LogUtils.eTag(TAG, "getMcc failed, config=" + countryCode + ", error=" + e.getMessage());
            return "310";
        }
    }

    /**
     * Ticks on the main thread about every 1.8 seconds, posting each count to processcountData.
     */
    class ProgressRunnable implements Runnable {
        @Override
        public void run() {
            if (!processConnecting) {
                return;
            }
            // The first run is posted with no delay, so count 100 is reached after 99 delays,
            // about 178 seconds.
            processCount++;
            // Reaching 100 posts the full value and ends the update as timed out with no further
            // tick.
            if (processCount >= 100) {
                processCount = 100;
                processcountData.postValue(processCount);
                onProgressTimeout();
                return;
            }

            LogUtils.dTag(TAG, "processCount= " + processCount);
            processcountData.postValue(processCount);
            // 180 * 10 = 1800 ms between ticks.
            progressHandler.postDelayed(this, REQUEST_TIMEOUT_MAX * 10);
        }
    }

}
