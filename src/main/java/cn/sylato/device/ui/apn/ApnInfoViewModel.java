/*
 * Drives the APN (access point) setup screen for a device reached over Bluetooth LE, either by
 * advertising the settings in segments or by sending them over a GATT connection. The user's
 * fields are validated to enable the next button, then encoded into a length-prefixed byte
 * payload. checkSetApnInfToDevice starts the chosen path together with an overall timeout. Replies
 * from EventBus, RxBus and two Handlers update shared flags such as isBleApnSendOk,
 * isApnOkWaitForConnect and segnum, and checkEndResult turns them into one result on the LiveData
 * fields. initStartTask must reset this state before each run, because the retry loops and cached
 * segments survive between calls.
 */
package cn.sylato.device.ui.apn;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.databinding.ObservableBoolean;
import androidx.lifecycle.MutableLiveData;

import cn.sylato.device.R;
import cn.sylato.device.ble.BleAdvertisingModel;
import cn.sylato.device.ble.BleGattModel;
import cn.sylato.device.ble.BleManager;
import cn.sylato.device.data.AddevConfig;
import cn.sylato.device.repository.DeviceRepository;
import cn.sylato.mv.app.BaseAbViewModel;
import cn.sylato.mv.data.busevent.BleAPNDataEvent;
import cn.sylato.mv.data.busevent.BleDeviceInfoDataEvent;
import cn.sylato.mv.data.busevent.BleDeviceStateEvent;
import cn.sylato.mv.data.busevent.BleDialogEventBus;
import cn.sylato.mv.data.busevent.BleGattStateEvent;
import cn.sylato.mv.data.busevent.BleResultEvent;
import cn.sylato.mvvm.binding.command.BindingCommand;
import cn.sylato.mvvm.binding.command.BindingConsumer;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.mvvm.bus.RxSubscriptions;
import cn.sylato.util.StringUtils;

import com.cysatec.Device;
import com.blankj.utilcode.util.LogUtils;
import com.steelmate.androidbleadvertisesettings.AppCommonConvertUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Several EventBus handlers run on a background thread while the Handlers and RxBus subscriber run
 * on a looper, so results are published with postValue, which is accepted from any thread.
 */
public class ApnInfoViewModel extends BaseAbViewModel<DeviceRepository> {

    private static final String TAG = "ApnInfoViewModel";
    public Device currDevice;
    public String devPwd;
    public String fromPage;
    public boolean isShowTimeout;
    /**
     * Index of the 16-byte APN segment being advertised; the device asks for another one through
     * byte 13 of its scan reply.
     */
    public int segnum = 0;
    public int seqBleV1 = 0;
    public boolean isNoAdd = false;
    public boolean isBle = false;
    public boolean is4G = false;
    public boolean isRelay = false;
    public boolean isRelay4G = false;
    public boolean isRelayCamera = false;
    public boolean isFromTimeout = false;
    public boolean isEsimCard = false;
    public boolean isNeedGotoAdd = false;
    public boolean isBleSendApn = false;
    public int indexOfSim = 0;
    public boolean isStopBleBoardCast = false;
    /**
     * Static, so the last 0xFD scan reply is shared by every instance and outlives this screen; it
     * suppresses repeated identical replies.
     */
    public static byte[] lastApnData = null;
    //ble配置相关
    public String selectUidStr;
    public MutableLiveData<String> apnNameEtContent = new MutableLiveData<>();
    public MutableLiveData<String> apnAuthEtContent = new MutableLiveData<>();
    public MutableLiveData<String> apnUserNameEtContent = new MutableLiveData<>();
    public MutableLiveData<String> apnPasswordEtContent = new MutableLiveData<>();
    public MutableLiveData<Boolean> getDevInfoFinishData = new MutableLiveData<>();
    public ObservableBoolean nextBtnClickable = new ObservableBoolean(true);
    public MutableLiveData<Integer> showResultDialogMsgData = new MutableLiveData<>();
    public boolean isWaitForSendApnInfo = false;
    public boolean isWaitForSendSleep = false;
    public boolean isApnOkWaitForConnect = false;
    public boolean isApnOkWaitForDevInfo = false;
    /**
     * Payload split into 16-byte chunks; built once by getApnSeg and cleared by initStartTask or
     * on a reported failure.
     */
    public List<byte[]> apnSeg;

    private final int BLE_HANDLER_SET_APN_INFO = 1;  //ble配置APN路由
    private final int BLE_HANDLER_CONNECTING = 2;  //ble连接中
    private final int BLE_HANDLER_WAIT_CHECK_RESULT = 3;  //等待检测配置apn的结果
    /**
     * Number of times setApnInfToDeviceBle2 has run in this attempt; it caps the resend loop.
     */
    public int bleSendCount = 0;
    public boolean isBleApnSendOk = false;
    public boolean isBleApnOkAndNetOk = false;
    /**
     * Values sent on the GATT path; the advertising path reads the LiveData fields instead.
     */
    public String apnInput = "", userInput = "", passwdInput = "";
    /**
     * Upper limit on reconnect attempts made by the BLE_HANDLER_CONNECTING loop during one
     * attempt.
     */
    public final int MAX_BLE_CONNECT_COUNT = 20;
    public int gattConnectCount = 0;
    /**
     * Runs the overall timeout on the main looper; both delays below are 90 seconds, after which
     * checkEndResult decides the result from whatever state has arrived.
     */
    public Handler timeoutHandler = new Handler(Looper.getMainLooper());
    public final int TIMEOUT_SECOND_ESIM = 90;
    public final int TIMEOUT_SECOND_ADD = 90;
    public boolean isBlueOpen = true, isHasBluePermission = true;

    private Disposable mSubscripBleFind;
    //ble
    public boolean isWaitForBleBcastOk = false;
    private DeviceRepository mRepository;


    public ApnInfoViewModel(@NonNull Application application, DeviceRepository repository) {
        super(application, repository);
        mRepository = repository;
    }

    /**
     * Each of the three commands ignores the text it receives and revalidates from the four
     * LiveData fields.
     */
    public BindingCommand<String> onApnChangeCommand = new BindingCommand<>(new BindingConsumer<String>() {
        @Override
        public void call(String s) {
            checkApnAndEnableNextBtn();
        }
    });
    public BindingCommand<String> onUserChangeCommand = new BindingCommand<>(new BindingConsumer<String>() {
        @Override
        public void call(String s) {
            checkApnAndEnableNextBtn();
        }
    });
    public BindingCommand<String> onPwdChangeCommand = new BindingCommand<>(new BindingConsumer<String>() {
        @Override
        public void call(String s) {
            checkApnAndEnableNextBtn();
        }
    });

    /**
     * 设备状态是否正常
     */
    private boolean checkDeviceStateOk(int state) {
        // Net states 2, 3, 4 and 12 are counted as working; every other value, including 0, counts
        // as not ready.
        return state == 3 || state == 12 || state == 2 || state == 4;
    }

    /**
     * Replaces the localized add_none label in the auth text with nothing, so choosing that option
     * sends an empty auth field; a null auth becomes "".
     */
    private byte[] getEditTextApnInfo(boolean isBle) {
        String apn = apnNameEtContent.getValue();
        String auth = apnAuthEtContent.getValue();
        String user = apnUserNameEtContent.getValue();
        String passwd = apnPasswordEtContent.getValue();
        if (auth != null && auth.contains(getString(R.string.add_none))) {
            try {
                auth = auth.replace(getString(R.string.add_none), "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (auth == null) {
            auth = "";
        }
        return getApnInfo(isBle, apn, auth, user, passwd);
    }

    /**
     * ble 配置apn广播
     */
    private void setApnBleBroadcast() {
        // Rebuilds the whole advertisement for the current segnum each time, so a re-request from
        // the device restarts advertising with the new segment.
        byte[] apnAdvertisingData = getApnAdvertisingData();
        LogUtils.iTag(TAG, "setApnBleBroadcast =" + AppCommonConvertUtils.bytes2HexString(apnAdvertisingData) + ",length=" + apnAdvertisingData.length + ",segnum=" + segnum);
        BleAdvertisingModel.getInstance().startAdvertisingManufacturerData(apnAdvertisingData);
    }

    public void addRxBusBleSubscribe() {
        // Results arrive on the main thread; this subscriber reads currDevice without a null
        // check, so initExtraData must run first.
        mSubscripBleFind = RxBus.getDefault().toObservable(BleDialogEventBus.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((event) -> {
                    Device device = event.getDevice();
                    if (device != null) {
                        // Devices already reporting bind_status 1 are skipped.
                        if (device.deviceInfo.bind_status == 1) {
                            return;
                        }
                        // The UID filter accepts a match in either direction, so a shorter
                        // selected prefix still matches a full UID and the other way round.
                        if (selectUidStr != null && !selectUidStr.contains(device.getUid()) && !device.getUid().contains(selectUidStr)) {
                            return;
                        }
                        if (!isActivityRunning) {
                            return;
                        }
                        // Copies only the status fields into currDevice, keeping its identity and
                        // other info.
                        currDevice.deviceInfo.net_status = device.deviceInfo.net_status;
                        currDevice.deviceInfo.bind_status = device.deviceInfo.bind_status;
                        currDevice.deviceInfo.error_state = device.deviceInfo.error_state;
                        currDevice.deviceInfo.sim_error_code = device.deviceInfo.sim_error_code;
                        currDevice.deviceInfo.sim_index = device.deviceInfo.sim_index;
                        boolean isStateOk = checkDeviceStateOk(device.deviceInfo.net_status);
                        LogUtils.iTag(TAG, "BleDialogEventBus，isStateOk =" + isStateOk + ",isNeedGotoAdd=" + isNeedGotoAdd + ",isEsimCard=" + isEsimCard + ",isWaitForBleBcastOk=" + isWaitForBleBcastOk + ",isBle=" + isBle);
                        // Finishes early, before the timeout, only when a broadcast or GATT send
                        // is pending in the add or eSIM flow and the device already reports a
                        // working net state.
                        if ((isNeedGotoAdd || isEsimCard) && isWaitForBleBcastOk && isBle && isStateOk) {
                            checkEndResult();
                        }
                    }
                });
        RxSubscriptions.add(mSubscripBleFind);
    }

    public void checkApnAndEnableNextBtn() {
        // Enables the button only when checkApnInfo accepts the current combination of fields.
        if (checkApnInfo()) {
            nextBtnClickable.set(true);
        } else {
            nextBtnClickable.set(false);
        }
    }

    /**
     * Accepted cases: all four empty; or an APN with no auth and either both credentials, neither,
     * or a user without password; or an APN with auth and either both credentials or a user
     * without password. A password without a user is refused in every case, and an empty APN with
     * any other field filled is refused too.
     */
    public boolean checkApnInfo() {

        boolean isApnEmpty = StringUtils.isEmpty(apnNameEtContent.getValue());
        boolean isUserEmpty = StringUtils.isEmpty(apnUserNameEtContent.getValue());
        boolean isPwdEmpty = StringUtils.isEmpty(apnPasswordEtContent.getValue());
        boolean isAuthEmpty = StringUtils.isEmpty(apnAuthEtContent.getValue());

        if (isApnEmpty) {
            if (isUserEmpty && isPwdEmpty && isAuthEmpty) {
                return true;
            }


        } else {
            if (isAuthEmpty) {
                if (!isUserEmpty && !isPwdEmpty) {
                    return true;
                } else if (isUserEmpty && isPwdEmpty) {
                    return true;
                } else if (!isUserEmpty && isPwdEmpty) {
                    return true;
                }
            } else {
                if (!isUserEmpty && !isPwdEmpty) {
                    return true;
                } else if (isUserEmpty && isPwdEmpty) {
                    return false;
                } else if (!isUserEmpty && isPwdEmpty) {
                    return true;
                }
            }
        }
        return false;
    }

    public void checkEndResult() {
        // Cancels every pending retry and the timeout first, so no later message can post a second
        // result.
        releaseHandlerBleTimeout();
        releaseBleAdvert(false);
        // eSIM flow: slot 1 and slot 2 are reported as true and false on getDevInfoFinishData; any
        // other slot id counts as failure.
        if (isEsimCard && currDevice != null) {
            int sim_slot_id = currDevice.deviceInfo.sim_slot_id;
            if (sim_slot_id == 1) {
                getDevInfoFinishData.postValue(true);
            } else if (sim_slot_id == 2) {
                getDevInfoFinishData.postValue(false);
            } else {
                showResultDialogMsgData.postValue(0);
            }
        } else if (currDevice != null && isNeedGotoAdd) {
            // Add flow: 1 when the device reports a working net state, 2 when only the APN
            // acknowledgement arrived, 0 otherwise.
            boolean isRemoteProvisionOk = checkDeviceStateOk(currDevice.deviceInfo.net_status);
            LogUtils.dTag(TAG, "checkEndResult ,isNeedGotoAdd isStateOk：" + isRemoteProvisionOk + ",status:" + currDevice.deviceInfo.net_status);
            if (isRemoteProvisionOk) {
                showResultDialogMsgData.postValue(1);  //配置APN成功，且网络设备检测到配置成功,跳转到添加设备
            } else if (isBleApnSendOk) {
                showResultDialogMsgData.postValue(2);  //配置APN成功，但网络设备没检测配置成功,跳转到添加设备
            } else {
                showResultDialogMsgData.postValue(0);  //配置APN失败
            }
        } else {
            //配置APN失败
            showResultDialogMsgData.postValue(0);
        }
    }

    /**
     * Entry point for sending the APN. It requires a selected UID and BLE mode, starts the overall
     * timeout, and then either uses GATT or falls back to advertising plus scanning for the
     * device's reply.
     */
    public void checkSetApnInfToDevice() {
        LogUtils.dTag(TAG, "set ApnInfToDevice  btGattStep：" + BleManager.btGattStep + ",uid=" + selectUidStr + ",isBle=" + isBle);
        if (TextUtils.isEmpty(selectUidStr) || !isBle) {
            return;
        }
        if (currDevice != null) {
            if (isNeedGotoAdd && isBleSendApn) {
                timeoutHandler.postDelayed(mTimeoutRunable, TIMEOUT_SECOND_ESIM * 1000);
            } else {
                timeoutHandler.postDelayed(mTimeoutRunable, TIMEOUT_SECOND_ADD * 1000);
            }
            if (currDevice.bleType == Device.BLE_TYPE_GATT) {
                // btGattStep 2 with no connection in progress is the only state in which GATT
                // commands are sent; the first send is delayed 3 seconds and then repeats through
                // the Handler loop.
                if (BleManager.btGattStep == 2 && !BleManager.bleConnecting) {
                    setBleMessage(BLE_HANDLER_SET_APN_INFO, 3000);
                } else {
                    // Not connected yet: the send is deferred until onBleGattStateEvent reports
                    // state 2. The early return skips the flag set below, so it is set here.
                    isWaitForSendApnInfo = true;
                    isWaitForBleBcastOk = true;
                    BleManager.connectGattDevice(selectUidStr);
                    return;
                }
            } else {
                setApnBleBroadcast();
                BleManager.startScanBle();
            }
            // Set after the advertising path as well, so that RxBus status updates can end the
            // flow early.
            isWaitForBleBcastOk = true;
        }
    }

    /**
     * Makes sure the device is asked not to sleep. If the GATT link is idle, it connects and
     * leaves the request to onBleGattStateEvent, which also cancels any pending APN send from the
     * connect callback. Otherwise it sends after 500 ms.
     */
    public void checkSetDeviceNoSleepConnect() {
        LogUtils.dTag(TAG, "set DeviceNoSleep  ,selectUidStr=" + selectUidStr + ",isBle=" + isBle);
        if (TextUtils.isEmpty(selectUidStr) || !isBle) {
            return;
        }
        if (BleManager.btGattStep == 0 && !BleManager.bleConnecting) {
            LogUtils.dTag(TAG, " checkSetDeviceNoSleepConnect  ,需要重连，btGattStep=" + BleManager.btGattStep);
            isWaitForSendSleep = true;
            isWaitForSendApnInfo = false;
            BleManager.connectGattDevice(selectUidStr);
        } else {
            myBleHandler.postDelayed(() -> {
                BleGattModel.getInstance().setDeviceNoSleep();
            }, 500);
        }
    }

    /**
     * 获取apn ble定向广播内容
     */
    public byte[] getApnAdvertisingData() {
        // Caches the first six characters of the UID globally when no prefix has been set yet; the
        // header copy below needs at least six bytes of prefix.
        if (BleManager.currUidPrefix == null) {
            if (selectUidStr.length() > 6) {
                BleManager.currUidPrefix = selectUidStr.substring(0, 6);
            } else {
                BleManager.currUidPrefix = selectUidStr;
            }
        }
        byte[] apnInfoBytes = getEditTextApnInfo(true);

        LogUtils.iTag(TAG, "apnInfoBytes length=" + apnInfoBytes.length);
        byte[] apnAdvertisingData;
        // Payloads over 16 bytes always produce a 27-byte packet carrying one zero-padded segment.
        // For example, a 20-byte payload with segnum 1 carries bytes 16–19 followed by 12 zeros.
        if (apnInfoBytes.length > 16) {
            apnAdvertisingData = new byte[11 + 16];
            getApnSeg(apnInfoBytes);
            if (apnSeg != null && apnSeg.size() > 0) {
                // Clamps a requested segment index past the end to the last segment.
                if (segnum + 1 > apnSeg.size()) {  //防止越界
                    segnum = apnSeg.size() - 1;
                }
                byte[] bytes = apnSeg.get(segnum);
                System.arraycopy(bytes, 0, apnAdvertisingData, 11, bytes.length);
                LogUtils.iTag(TAG, "apnSeg=" + AppCommonConvertUtils.bytes2HexString(bytes) + ",length=" + bytes.length + ",segnum=" + segnum + ",seqBleV1=" + seqBleV1);
            }
        } else {
            apnAdvertisingData = new byte[apnInfoBytes.length + 11];
            System.arraycopy(apnInfoBytes, 0, apnAdvertisingData, 11, apnInfoBytes.length);
        }
        // The 11-byte header is 0xFC, 0x01, the six-byte UID prefix, 0x78, the full payload length
        // (not the segment length) and the segment index.
        apnAdvertisingData[0] = (byte) 0xFC;
        apnAdvertisingData[1] = (byte) 1;
        System.arraycopy(BleManager.currUidPrefix.getBytes(), 0, apnAdvertisingData, 2, 6);  //报文格式 fc 01 6位UID前缀 0x78 1byte字节 长度  1byte序号
        apnAdvertisingData[8] = (byte) 0x78;

        apnAdvertisingData[9] = (byte) apnInfoBytes.length;
        apnAdvertisingData[10] = (byte) segnum;

        return apnAdvertisingData;
    }

    /**
     * 按照协议转换apn数据
     */
    public byte[] getApnInfo(boolean isBle, String apn, String auth, String user, String passwd) {
        LogUtils.iTag(TAG, "-------------getApnInfo apn=" + apn + ",passwd=" + (StringUtils.isEmpty(passwd) ? "" : "***") + ",auth=" + auth + ",user=" + user + ",isForBle=" + isBle);
        apn = apn != null ? apn : "";
        auth = auth != null ? auth : "";
        user = user != null ? user : "";
        passwd = passwd != null ? passwd : "";
        try {
            // With neither user nor password, auth is dropped. In the BLE form the APN is sent as
            // the decimal digits of its byte length followed by its text, so "cmnet" gives the
            // bytes of "5cmnet", and an empty APN gives "0".
            if (StringUtils.isEmpty(user) && StringUtils.isEmpty(passwd)) {
                if (StringUtils.isEmpty(apn)) {
                    if (isBle) {
                        return "0".getBytes();
                    } else {
                        return "apn:".getBytes();
                    }
                } else {
                    if (isBle) {
                        return (apn.getBytes().length + apn).getBytes();
                    } else {
                        return ("apn:" + apn).getBytes();
                    }
                }
            } else {
                StringBuilder apnStr = new StringBuilder();
                // The BLE form is [apnLen][apn][userLen][user][pwdLen][pwd][authLen][auth], so its
                // size is the four field lengths plus 4. For apn "ab", user "u", passwd "p" and no
                // auth the result is 2,'a','b',1,'u',1,'p',0, which is 8 bytes.
                if (isBle) {
                    //ble接口
                    byte[] resultBytes = new byte[apn.getBytes().length + 2 + user.getBytes().length + 1 + passwd.getBytes().length + 1 +
                            auth.getBytes().length];

                    resultBytes[0] = (byte) apn.getBytes().length;  //apn长度
                    System.arraycopy(apn.getBytes(), 0, resultBytes, 1, apn.getBytes().length); // apn

                    resultBytes[apn.getBytes().length + 1] = (byte) user.getBytes().length;  // user长度
                    System.arraycopy(user.getBytes(), 0, resultBytes, apn.getBytes().length + 1 + 1, user.getBytes().length); //user

                    resultBytes[apn.getBytes().length + 1 + 1 + user.getBytes().length] = (byte) passwd.getBytes().length;  //passwd长度
                    System.arraycopy(passwd.getBytes(), 0, resultBytes, apn.getBytes().length + 1 + 1 + user.getBytes().length + 1, passwd.getBytes().length);//passwd

                    resultBytes[apn.getBytes().length + 1 + 1 + user.getBytes().length + 1 + passwd.getBytes().length] = (byte) auth.getBytes().length;
                    System.arraycopy(auth.getBytes(), 0, resultBytes, apn.getBytes().length + 1 + 1 + user.getBytes().length + 1 + passwd.getBytes().length + 1,
                            auth.getBytes().length);

                    return resultBytes;
                } else {
                    // For example apn "ab", auth "", user "u" and passwd "p" give
                    // "apn:ab,auth:,user:u,passwd:p".
                    return apnStr.append("apn:").append(apn).append(",").append("auth:").append(auth).append(",").append("user:").append(user).append(",").append("passwd:").append(passwd).toString().getBytes();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while encoding falls back to the same bytes as an empty APN.
            if (isBle) {
                return "0".getBytes();
            } else {
                return "apn:".getBytes();
            }
        }
    }

    /**
     * Splits the payload into ceil(length/16) arrays of 16 bytes each, padding the last one with
     * zeros. It does nothing once apnSeg exists, so later calls reuse the first split even if the
     * fields have changed.
     */
    public void getApnSeg(byte[] apnInfoBytes) {
        if (apnInfoBytes != null && apnSeg == null) {
            apnSeg = new ArrayList<>();
            byte[] bytes;
            int segSize;
            // For example, a 33-byte payload gives (33+15)/16 = 3 segments, and the third one
            // holds 1 byte.
            int segCount = (apnInfoBytes.length + 15) / 16;
            for (int i = 0; i < segCount; i++) {
                bytes = new byte[16];
                segSize = apnInfoBytes.length - i * 16;
                if (segSize > 16) {
                    segSize = 16;
                }
                System.arraycopy(apnInfoBytes, i * 16, bytes, 0, segSize);
                apnSeg.add(bytes);
            }
        }
    }

    /**
     * 初始化一些数据
     */
    public void initExtraData() {
        // Chooses the device in this order: the BLE manager's current device, then the add-flow
        // device whose UID contains the selection, then a new Device built from the selected UID
        // (only when it is longer than six characters) or a blank one.
        if (isBle && BleManager.currDevice != null) {
            currDevice = BleManager.currDevice;
            // deviceType 101 is what sets isRelay4G.
            isRelay4G = (101 == currDevice.deviceInfo.deviceType);
        } else if (AddevConfig.get().currDevice != null && !TextUtils.isEmpty(selectUidStr) && AddevConfig.get().currDevice.getUid() != null && AddevConfig.get().currDevice.getUid().contains(selectUidStr)) {
            currDevice = AddevConfig.get().currDevice;
            isRelay4G = (101 == currDevice.deviceInfo.deviceType);
        } else {
            if (selectUidStr != null && selectUidStr.length() > 6) {
                currDevice = new Device(getApplication(), selectUidStr, "admin");
            } else {
                currDevice = new Device(getApplication());
            }
        }

        // Also clears all per-attempt state, so a device chosen here starts from a fresh attempt.
        initStartTask();
    }

    /**
     * 页面开始任务相关初始化
     */
    public void initStartTask() {
        bleSendCount = 0;
        gattConnectCount = 0;
        isWaitForSendApnInfo = false;
        isWaitForSendSleep = false;
        isApnOkWaitForConnect = false;
        isApnOkWaitForDevInfo = false;
        isBleApnSendOk = false;
        isStopBleBoardCast = false;
        isBleApnOkAndNetOk = false;
        releaseHandlerBleTimeout();
        if (apnSeg != null) {
            apnSeg.clear();
        }
        apnSeg = null;
        segnum = 0;
        isWaitForBleBcastOk = false;
    }

    /**
     * 接收ble设置apn的结果
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onBleAPNDataEvent(BleAPNDataEvent event) {
        if (!isActivityRunning) {
            return;
        }
        if (!isBle) {
            return;
        }
        LogUtils.dTag(TAG, "on Ble APNDataEvent : " + event.toString() + ",isWaitForSendSleep=" + isWaitForSendSleep + ",isWaitForSendApnInfo=" + isWaitForSendApnInfo);
        if (event.getConfigStatus() == 1) {
            isBleApnSendOk = true;
            isApnOkWaitForConnect = true;
            isApnOkWaitForDevInfo = true;
            // Add flow: the send loop stops, and a 5-second reconnect and check loop starts if one
            // is not already pending.
            if (isNeedGotoAdd && isBleSendApn) {
                if (myBleHandler.hasMessages(BLE_HANDLER_SET_APN_INFO)) {
                    myBleHandler.removeMessages(BLE_HANDLER_SET_APN_INFO);
                }
                if (!myBleHandler.hasMessages(BLE_HANDLER_CONNECTING)) {
                    setBleMessage(BLE_HANDLER_CONNECTING, 5000);
                }
            } else if (isEsimCard) {
                // eSIM flow: the send loop keeps running. Because isBleApnSendOk is now true, its
                // next run asks for device info instead of resending.
                if (!myBleHandler.hasMessages(BLE_HANDLER_SET_APN_INFO)) {
                    setBleMessage(BLE_HANDLER_SET_APN_INFO, 4000);
                }
                setBleMessage(BLE_HANDLER_CONNECTING, 5000);
            }
        } else if (event.getConfigStatus() == 2) {
            showResultDialogMsgData.postValue(0);  //配置APN失败
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onBleDeviceStateEvent(BleDeviceStateEvent event) {
        if (!isActivityRunning) {
            return;
        }
        int status = event.getStatus();
        // Status 102 is only logged; for other statuses this handler just logs the state of the
        // matching device.
        if (status == 102) {
            LogUtils.eTag(TAG, " BleDeviceStateEvent : BLE_SCAN_FAIL_REGISTER  ");
            return;
        }
        if (event.getUid() != null && selectUidStr != null) {
            if (event.uid.contains(selectUidStr)) {
                boolean isStateOk = checkDeviceStateOk(status);
                LogUtils.dTag(TAG, " BleDeviceStateEvent :   isBleSendApn=" + isBleSendApn + ",isRelay4G=" + isRelay4G + ",uid=" + event.uid + ",work_status=" + event.work_status + ",isStateOk=" + isStateOk);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onBleGattStateEvent(BleGattStateEvent event) {
        if (!isActivityRunning) {
            return;
        }
        if (!isBle) {
            return;
        }
        LogUtils.dTag(TAG, "ble连接返回 onBleGattStateEvent : " + event.toString() + ",isWaitForSendSleep=" + isWaitForSendSleep + ",isWaitForSendApnInfo=" + isWaitForSendApnInfo);
        // Only state 2 triggers the follow-up work here.
        int gattConnectState = event.getGattConnectState();
        if (gattConnectState >= 0 && gattConnectState == 2) {
            // value before it is cleared below, decides the APN send delay
            boolean waitedForSleep = isWaitForSendSleep;
            if (isWaitForSendSleep) {
                isWaitForSendSleep = false;
                myBleHandler.postDelayed(() -> {
                    BleGattModel.getInstance().setDeviceNoSleep();
                }, 200);
            }
            if (isWaitForSendApnInfo) {
                isWaitForSendApnInfo = false;
                // When a no-sleep request is also pending, the APN goes out after 500 ms instead
                // of 200 ms, so it follows the 200 ms no-sleep command.
                setBleMessage(BLE_HANDLER_SET_APN_INFO, waitedForSleep ? 500 : 200);
            }
            // An APN acknowledged while disconnected: the reconnect loop stops and device info is
            // requested once the link is back.
            if (isApnOkWaitForConnect) {
                if (myBleHandler.hasMessages(BLE_HANDLER_CONNECTING)) {
                    myBleHandler.removeMessages(BLE_HANDLER_CONNECTING);
                }
                isApnOkWaitForConnect = false;
                isApnOkWaitForDevInfo = true;
                myBleHandler.postDelayed(() -> {
                    BleGattModel.getInstance().startGetDeviceInfo(true);
                }, 500);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registration here and removal in onDestroy keep the @Subscribe handlers active only for
        // this object's lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        removeRxBusBleDialog();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 接收完整的uid
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetDeviceInfoEvent(BleDeviceInfoDataEvent event) {
        if (!isActivityRunning) {
            return;
        }
        if (event != null && event.getUid() != null) {
            LogUtils.iTag(TAG, "on GetDeviceInfoEvent  得到完整uid: " + event.getUid() + ",event=" + event);
            if (currDevice != null) {
                // The mapping is shifted by one: sim_index 1 becomes slot 2, and any other index,
                // 0 included, becomes slot 1.
                currDevice.deviceInfo.sim_slot_id = (event.sim_index == 1) ? 2 : 1;
                currDevice.deviceInfo.sim_error_code = event.sim_error_code;
                if (event.iccid != null) {
                    currDevice.deviceInfo.iccid = event.iccid;
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onScanResultEvent(BleResultEvent event) {
        if (isActivityRunning && isBle) {
            if (currDevice != null && currDevice.bleType == Device.BLE_TYPE_GATT) {
                return;
            }
            int type = event.getCallbackType();
            byte[] result = event.getResult();
            if (type == 0xFD) {
                // A reply needs at least 14 bytes: byte 11 is the APN result, byte 12 the done
                // flag and byte 13 the next segment wanted.
                if (result == null || result.length < 14) {
                    return;
                }
                String resultStr = AppCommonConvertUtils.bytes2HexString(result);
                // Identical repeated replies are ignored by comparing them as hex strings against
                // the last one seen.
                if (lastApnData != null && resultStr.equals(AppCommonConvertUtils.bytes2HexString(lastApnData))) {
                    return;
                }
                lastApnData = result;

                byte status = result[12];
                byte apnStatus = result[11];
                LogUtils.iTag(TAG, "onScanResultEvent type = 0xfd,status=" + status + ",apnStatus=" + apnStatus);
                // A done flag of 0 stops scanning and advertising; the result is then read from
                // the APN status byte.
                if (status == 0x00) {
                    if (mRepository != null) {
                        mRepository.stopBleScanAdvert();
                    }
                    if (apnStatus == 0x01) {
                        //配置apn成功
                        isBleApnSendOk = true;
                        if (isNeedGotoAdd && isBleSendApn) {
                            if (!myBleHandler.hasMessages(BLE_HANDLER_CONNECTING)) {
                                setBleMessage(BLE_HANDLER_CONNECTING, 5000);
                            }
                        }
                    } else if (apnStatus == 0x2) {
                        //配置apn失败
                        BleManager.bleReset(BleManager.currUidPrefix);
                        // A failure drops the cached segments and index, so a retry rebuilds the
                        // payload from segment 0.
                        apnSeg = null;
                        segnum = 0;
                        showResultDialogMsgData.postValue(0);  //配置APN失败
                    }
                } else {
                    // Any non-zero done flag means another segment is requested. A byte above 127
                    // reads as negative, and that case restarts from segment 0.
                    segnum = result[13];
                    if (segnum < 0) {
                        segnum = 0;
                    }
                    LogUtils.iTag(TAG, "onScanResultEvent 再次发送，segnum=" + segnum);
                    setApnBleBroadcast();
                }
            }
        } else {
            LogUtils.iTag(TAG, "onScanResultEvent || !BleUtil.isBle return ");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Every start begins a clean attempt; on GATT, the eSIM and APN-send flows then ask the
        // device not to sleep.
        initStartTask();
        if (isBle && currDevice != null && currDevice.bleType == Device.BLE_TYPE_GATT) {
            if (isEsimCard || isBleSendApn) {
                checkSetDeviceNoSleepConnect();
            }
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // Only the timers stop here; the advertisement and the GATT link stay up until
        // checkEndResult releases them.
        releaseHandlerBleTimeout();
    }

    @Override
    public void registerRxBus() {
        super.registerRxBus();
        addRxBusBleSubscribe();
    }

    /**
     * 释放ble 广播对象
     */
    public void releaseBleAdvert(boolean isReleaseBleAdvert) {
        if (currDevice != null && isBle) {
            if (currDevice.bleType == Device.BLE_TYPE_GATT) {
                BleManager.releaseGattDev();
            } else {
                String addUid = currDevice.getUid();
                if (addUid == null) {
                    return;
                }
                BleManager.bleReset(addUid.length() > 6 ? currDevice.getUid().substring(0, 6) : addUid);
            }
            if (isNeedGotoAdd && BleAdvertisingModel.getInstance().getBleAvertisingSettings().isScan()) {
                BleManager.stopScanBle();
            }
        }
    }

    public void releaseHandlerBleTimeout() {
        // Removing every callback and message also stops the self-rescheduling send and reconnect
        // loops, which otherwise run for as long as isActivityRunning holds.
        myBleHandler.removeCallbacksAndMessages(null);
        timeoutHandler.removeCallbacksAndMessages(null);
    }

    public void removeRxBusBleDialog() {
        RxSubscriptions.remove(mSubscripBleFind);
    }


    /**
     * Bound to the looper of the thread that builds this object; returning false lets the
     * Handler's own handleMessage run too.
     */
    private final Handler myBleHandler = new Handler(message -> {
        switch (message.what) {
            case BLE_HANDLER_SET_APN_INFO:  //ble配置APN路由
                if (isActivityRunning) {
                    setApnInfToDeviceBle2();
                }
                break;
            // Reschedules itself every 5 seconds as long as the screen is running. Only on the
            // eSIM GATT path does it reconnect an idle link, up to MAX_BLE_CONNECT_COUNT times.
            case BLE_HANDLER_CONNECTING:  //ble连接中
                if (isActivityRunning) {
                    if (isBle && currDevice != null && selectUidStr != null && currDevice.bleType == Device.BLE_TYPE_GATT && isEsimCard) {
                        if (BleManager.btGattStep == 0 && !BleManager.bleConnecting && gattConnectCount < MAX_BLE_CONNECT_COUNT) {
                            BleManager.connectGattDevice(selectUidStr);
                            gattConnectCount++;
                        }
                    }
                    setBleMessage(BLE_HANDLER_CONNECTING, 5000);
                }
                break;
            case BLE_HANDLER_WAIT_CHECK_RESULT:  //等待检测配置apn的结果
                if (isActivityRunning) {
                    if (currDevice != null) {
                        LogUtils.iTag(TAG, " 检测切卡结果 sim_slot_id: " + currDevice.deviceInfo.sim_slot_id + ",isApnOkWaitForDevInfo=" + isApnOkWaitForDevInfo + ",sim_error_code=" + currDevice.deviceInfo.sim_error_code);
                    }
                    // Clears the wait flag before the final check; checkEndResult itself does not
                    // read this flag.
                    if (isApnOkWaitForDevInfo) {
                        isApnOkWaitForDevInfo = false;
                    }
                    checkEndResult();
                }
                break;
        }
        return false;
    });
    /**
     * Fires after the 90-second timeout and forces a result from the current state.
     */
    private Runnable mTimeoutRunable = () -> {
        checkEndResult();
    };

    /**
     * One pass of the GATT send loop. It sends or queries only while connected, but always counts
     * the pass. eSIM sends the APN with the last argument 1 until acknowledged and then asks for
     * device info; the add flow sends with 0 until acknowledged.
     */
    public void setApnInfToDeviceBle2() {
        LogUtils.dTag(TAG, "set ApnInfToDevice ble 2.0  btGattStep：" + BleManager.btGattStep + ",bleSendCount=" + bleSendCount + ",isBleApnSendOk=" + isBleApnSendOk + ",isApnOkWaitForDevInfo=" + isApnOkWaitForDevInfo + ",isEsimCard=" + isEsimCard + ",isGotoAdd=" + isNeedGotoAdd);
        if (BleManager.btGattStep == 2 && !BleManager.bleConnecting) {
            if (isEsimCard) {
                if (!isBleApnSendOk) {
                    BleGattModel.getInstance().startSetAPNInfo(apnInput, userInput, passwdInput, 1);
                } else {
                    BleGattModel.getInstance().startGetDeviceInfo(true);
                }
            } else if (isNeedGotoAdd && isBleSendApn && !isBleApnSendOk) {
                BleGattModel.getInstance().startSetAPNInfo(apnInput, userInput, passwdInput, 0);
            }
        }
        // The count is raised after each pass, and the loop reschedules while it is at most the
        // limit. eSIM therefore runs 19 passes 5 seconds apart, and other flows run 8 passes 3
        // seconds apart.
        bleSendCount++;
        if (isEsimCard) {
            if (bleSendCount <= 18) {
                setBleMessage(BLE_HANDLER_SET_APN_INFO, 5000);
            }
        } else {
            if (bleSendCount <= 7) {
                setBleMessage(BLE_HANDLER_SET_APN_INFO, 3000);
            }
        }
    }

    /**
     * Any pending message of the same type is replaced, so each type has at most one pending
     * message and a new call resets its delay. A time of 0 sends at once.
     */
    public void setBleMessage(int what, long time) {
        if (myBleHandler.hasMessages(what)) {
            myBleHandler.removeMessages(what);
        }
        if (time == 0) {
            myBleHandler.sendEmptyMessage(what);
        } else {
            myBleHandler.sendEmptyMessageDelayed(what, time);
        }
    }
}
