/*
 * Drives Bluetooth GATT delivery of a Wi-Fi SSID and password to a device being added, and reports
 * the outcome through LiveData. initExtraData picks the Device to work on. onStart then connects
 * over GATT and asks the device not to sleep, and startTaskBleSend arms a 30-second timeout for
 * the send. A private Handler runs the delayed connect, no-sleep and send-credentials steps.
 * EventBus callbacks for GATT state changes and send results arrive on a background thread; they
 * queue those steps, trigger reconnects and post the final result. stopBleAndTask clears both
 * handlers and ends the waiting state on success, failure, timeout, failed reconnects and onStop.
 */
package cn.sylato.device.ui.config;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import cn.sylato.bean.DeviceImageBean;
import cn.sylato.bean.LocalInfo;
import cn.sylato.bean.json.InfoForAddBean;
import cn.sylato.device.bean.WifiToken;
import cn.sylato.device.ble.BleGattModel;
import cn.sylato.device.ble.BleManager;
import cn.sylato.device.data.AddevConfig;
import cn.sylato.device.repository.DeviceRepository;
import cn.sylato.mv.app.BaseAbViewModel;
import cn.sylato.mv.data.busevent.BleGattStateEvent;
import cn.sylato.mv.data.busevent.BleSendWifiEvent;
import cn.sylato.util.WifiAdmin;

import com.cysatec.Device;
import com.cysatec.manager.DeviceManagerment;
import com.blankj.utilcode.util.LogUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OfflineWifiPasswordViewModel extends BaseAbViewModel<DeviceRepository> {

    /**
     * The hex hash code suffix tells apart log lines from different instances of this view model.
     */
    private final String TAG = "OfflineWifiPwVM@" + Integer.toHexString(this.hashCode());
    public Device currDevice;
    public String devName;
    public LocalInfo localInfo;
    public int scanDevType = -1;
    public long deviceShapeId_Long = 0;
    public String deviceShapeId;
    public String titleIM = "";
    public DeviceImageBean imageAppearance;
    public MutableLiveData<Boolean> reflashImageData = new MutableLiveData<>();
    public String selectUidStr;
    public int searchType = 0;
    public boolean isBle = true;
    public boolean is4G = false;
    public MutableLiveData<Boolean> loginTimeoutDialogData = new MutableLiveData<>();
    public MutableLiveData<InfoForAddBean> mInfoForAddBean = new MutableLiveData<>();
    public MutableLiveData<WifiToken> mWifiToken = new MutableLiveData<>();
    public MutableLiveData<Boolean> gotoWifiDeviceData = new MutableLiveData<>();
    public MutableLiveData<Boolean> formatQrcodeDialogData = new MutableLiveData<>();
    public MutableLiveData<Integer> SendWifiInfoResultData = new MutableLiveData<>();
    public int reTryCount = 3;
    public int bleSendCount = 0;
    public boolean isWifiClose = false;
    public WifiAdmin wifiAdmin;
    public final int FRAGMENT_INPUT = 1;
    public final int FRAGMENT_CHECK = 2;
    public int curFragmentMode = FRAGMENT_INPUT;
    public boolean needReflashSSID = false;
    /**
     * Runs only the 30-second send timeout on the main thread; stopBleAndTask clears everything
     * queued on it.
     */
    public Handler timeoutHandler = new Handler(Looper.getMainLooper());
    public int currWifi5GMode = 0; //0是2.4G  1是5G
    private DeviceRepository mRepository;

    public OfflineWifiPasswordViewModel(@NonNull Application application, DeviceRepository model) {
        super(application, model);
        mRepository = model;
    }

    //------------Gatt 动作-------------start-------------

    public static final int BLE_STEP_INIT = 0;
    public static final int BLE_STEP_CONNECTTING = 1;
    public static final int BLE_STEP_FINISH_CONNECT = 2;
    public static final int BLE_STEP_IN_GET_LIST = 3;
    public static final int BLE_STEP_IN_SET_PW = 4;
    public static final int BLE_STEP_FINISH_SET_PW = 5;

    public static final int BLE_HANDLER_BINDING = 0;
    public static final int BLE_HANDLER_SET_WIFI_PW = 14;
    public static final int BLE_HANDLER_SET_SLEEP = 15;
    public static final int BLE_HANDLER_CONNECTING = 8;
    public static final int BLE_HANDLER_GET_LIST = 12;
    public int bleStepFlag = BLE_STEP_INIT;
    public final long GATT_CONNECT_TIME3000 = 3 * 1000;
    public final long GATT_CONNECT_TIME2000 = 2 * 1000;
    public final long GATT_CONNECT_TIME1000 = 1 * 1000;
    public final long GATT_CONNECT_TIME500 = 1 * 500;
    public int MAX_SET_GATT_COUNT = 3;   //最大重连3次
    /**
     * Counts reconnects made by checkReconnectBleGatt; startCheckConnectBle and startTaskBleSend
     * reset it to 0.
     */
    public int connectGattCount = 0;
    public String inputPassword = "";
    public String inputSsid = "";
    /**
     * While true, each GATT state 2 event queues a credentials send 1 s later; initExtraData
     * resets it to false.
     */
    public boolean isWaitForSendSSID = false;
    public MutableLiveData<Boolean> connectGattFinishData = new MutableLiveData<>();
    /**
     * Set when a no-sleep request must wait for a connection; the next state 2 event consumes it
     * and queues the request.
     */
    public boolean isWaitForSendSleep = false;
    public final int TIMEOUT_SECOND = 30;
    /**
     * True only between startTaskBleSend and stopBleAndTask; checkReconnectBleGatt does nothing
     * while it is false, so disconnects before the send task starts are not retried.
     */
    public boolean isStartedSendAndWaitConnect = false;
    /**
     * Fires after TIMEOUT_SECOND * 1000 = 30000 ms unless stopBleAndTask removes it first.
     */
    private Runnable mTimeoutRunable = () -> checkEndResult();

    /**
     * Timeout path: cancels all queued BLE steps and posts 1, the same value onBleSendWifiEvent
     * posts for a failed send; postValue lets this run off the main thread.
     */
    public void checkEndResult() {
        stopBleAndTask();
        SendWifiInfoResultData.postValue(1);
    }

    /**
     * Creates the WifiAdmin lazily on first call and reuses it afterwards.
     */
    public WifiAdmin getWifiAdmin() {
        if (this.wifiAdmin == null) {
            this.wifiAdmin = new WifiAdmin(getApplication());
        }
        return this.wifiAdmin;
    }

    /**
     * Resets the per-flow flags and chooses currDevice in priority order: the BLE manager's device
     * in BLE mode, then the config's device if its uid contains selectUidStr, else a new Device.
     * For example, a selectUidStr of seven or more characters gets a Device built from that uid,
     * and a shorter or null one gets the bare constructor. It must run before startGattSetWifiPw,
     * which reads currDevice.deviceInfo.
     */
    public void initExtraData() {
        isWifiClose = false;
        needReflashSSID = false;
        isWaitForSendSSID = false;
        isWaitForSendSleep = false;
        curFragmentMode = FRAGMENT_INPUT;
        if (isBle && BleManager.currDevice != null) {
            this.currDevice = BleManager.currDevice;
            if (TextUtils.isEmpty(selectUidStr)) {
                selectUidStr = BleManager.currDevice.getUid();
            }
        } else if (AddevConfig.get().currDevice != null
                && !TextUtils.isEmpty(selectUidStr)
                && AddevConfig.get().currDevice.getUid() != null
                && AddevConfig.get().currDevice.getUid().contains(selectUidStr)) {
            this.currDevice = AddevConfig.get().currDevice;
        } else {
            if (selectUidStr != null && selectUidStr.length() > 6) {
                this.currDevice = new Device(getApplication(), selectUidStr, "admin");
            } else {
                this.currDevice = new Device(getApplication());
            }
        }
        // Copies the stored viewPassword onto currDevice because startGattSetWifiPw sends it with
        // the Wi-Fi credentials; without a saved device the value is left as built.
        Device savedDevice = DeviceManagerment.getDevice(selectUidStr);
        if (savedDevice != null) {
            currDevice.deviceInfo.viewPassword = savedDevice.deviceInfo.viewPassword;
        }
        LogUtils.dTag(TAG, "initExtraData ,isble：" + isBle + ",uid:" + selectUidStr + ", is4G=" + is4G + ",currWifiMode=" + currWifi5GMode);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Whatever step startCheckConnectBle queues runs at least 500 ms later, so the EventBus
        // registration below is in place before it fires.
        startCheckConnectBle();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregisters before clearing the handlers so no late event can queue new steps
        // afterwards; the GATT link is then released.
        EventBus.getDefault().unregister(this);
        stopBleAndTask();
        BleManager.releaseGattDev();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void registerRxBus() {
        super.registerRxBus();
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onBleGattStateEvent(BleGattStateEvent statusEvent) {
        if (!isActivityRunning) {
            return;
        }
        if (!isBle) {
            return;
        }
        int gatt_state = statusEvent.getGattConnectState();
        LogUtils.iTag(TAG, "on StatusEvent Gatt : " + statusEvent.toString() + ",curFragmentMode=" + curFragmentMode + ",bleStepFlag=" + bleStepFlag);
        if (gatt_state == 2) {
            if (isWaitForSendSSID) {
                setBleMessage(BLE_HANDLER_SET_WIFI_PW, GATT_CONNECT_TIME1000);
            }
            if (isWaitForSendSleep) {
                // Cleared before queuing so repeated state 2 events do not resend the no-sleep
                // request.
                isWaitForSendSleep = false;
                setBleMessage(BLE_HANDLER_SET_SLEEP, GATT_CONNECT_TIME500);
            }
            connectGattFinishData.postValue(true);
        } else if (gatt_state == 3 || gatt_state == 4) {
            //断开链接或者其他错误，重新连接
            if (BleManager.btGattStep == 0) {
                checkReconnectBleGatt();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onBleSendWifiEvent(BleSendWifiEvent sendWifiEvent) {
        if (!isActivityRunning) {
            return;
        }
        if (sendWifiEvent == null) {
            return;
        }
        if (!isBle) {
            return;
        }
        LogUtils.iTag(TAG, "on onBleSendWifiEvent Gatt : " + sendWifiEvent.toString());
        if (sendWifiEvent.status == 1 || sendWifiEvent.cmdStatus != 0) {
            SendWifiInfoResultData.postValue(1);
        } else {
            SendWifiInfoResultData.postValue(0);
        }
        stopBleAndTask();
    }

    /**
     * 连接Gatt设备，连接后设置设备不休眠
     */
    public void startCheckConnectBle() {
        if (!isBle) {
            return;
        }
        LogUtils.dTag(TAG, "startCheckConnectBle  ===========" );
        bleSendCount = 0;
        connectGattCount = 0;
        isStartedSendAndWaitConnect = false;
        // Only GATT-type devices are handled. When idle with no connect pending, it queues a
        // connect and defers no-sleep until connection. When btGattStep is already 2, it queues
        // no-sleep directly. In any other state it just waits for the next state 2 event.
        if (currDevice != null && currDevice.bleType == Device.BLE_TYPE_GATT) {
            if (BleManager.btGattStep == 0 && !BleManager.bleConnecting
                    && !myBleHandler.hasMessages(BLE_HANDLER_CONNECTING)) {
                isWaitForSendSleep = true;
                setBleMessage(BLE_HANDLER_CONNECTING, GATT_CONNECT_TIME500);
            } else if (BleManager.btGattStep == 2) {
                setBleMessage(BLE_HANDLER_SET_SLEEP, GATT_CONNECT_TIME500);
                isWaitForSendSleep = false;
            } else {
                isWaitForSendSleep = true;
            }
        }
    }

    //释放Gatt后重新连接
    private void checkReconnectBleGatt() {
        if (!isStartedSendAndWaitConnect) {
            return;
        }
        // Allows at most MAX_SET_GATT_COUNT (3) reconnects, each releasing the GATT and
        // reconnecting 3 s later. Once all reconnects were tried and none is still queued, the
        // whole task stops and connectGattFinishData gets false.
        if (!myBleHandler.hasMessages(BLE_HANDLER_CONNECTING) && connectGattCount < MAX_SET_GATT_COUNT) {
            LogUtils.dTag(TAG, "on reconnectBleGatt connectGattCount : " + connectGattCount);
            connectGattCount++;
            BleManager.releaseGattDev();
            myBleHandler.sendEmptyMessageDelayed(BLE_HANDLER_CONNECTING, GATT_CONNECT_TIME3000);
        } else {
            if (!myBleHandler.hasMessages(BLE_HANDLER_CONNECTING) && connectGattCount >= 1) {
                LogUtils.dTag(TAG, "on reconnectBleGatt finish failed : " + connectGattCount);
                stopBleAndTask();
                connectGattFinishData.postValue(false);
            }
        }
    }

    /**
     * Created without an explicit Looper, so it runs on the looper of the thread that constructs
     * this view model. Each step rechecks its preconditions when it fires, since state may have
     * changed during the delay.
     */
    private final Handler myBleHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case BLE_HANDLER_CONNECTING: {
                    //连接bluetooth
                    if (isActivityRunning && isBle && selectUidStr != null) {
                        BleManager.connectGattDevice(selectUidStr);
                    }

                }
                break;
                case BLE_HANDLER_SET_SLEEP: {
                    if (isActivityRunning) {
                        setDeviceNoSleep();
                    }

                }
                break;
                case BLE_HANDLER_SET_WIFI_PW: {
                    //发送wifi名和密码
                    if (inputSsid != null && inputPassword != null) {
                        startGattSetWifiPw(inputSsid, inputPassword);
                    }
                }
                break;
            }
            return false;
        }
    });

    //-----------Gatt end -----------

    public void setBleMessage(int handlerFlag, long delayTime) {
        if (myBleHandler.hasMessages(handlerFlag)) {
            myBleHandler.removeMessages(handlerFlag);
        }
        if (delayTime == 0) {
            myBleHandler.sendEmptyMessage(handlerFlag);
        } else {
            myBleHandler.sendEmptyMessageDelayed(handlerFlag, delayTime);
        }
    }

    /**
     * Sends only when btGattStep is 2 and then rechecks in 7000 ms (3500 * 2); when not at step 2
     * it retries in 3000 ms. Each call reschedules itself until bleSendCount exceeds 15. Starting
     * from 0, the call that raises it to 16 stops, so there are about 16 attempts. stopBleAndTask,
     * via a send result or the 30 s timeout, cancels the loop earlier.
     */
    public void startGattSetWifiPw(String ssid, String password) {
        bleStepFlag = BLE_STEP_IN_SET_PW;
        long timeDelay = GATT_CONNECT_TIME3000;
        if (BleManager.btGattStep != 2) {
            LogUtils.eTag(TAG, "startGattSetWifiPw 连接失败 return");
        } else {
            LogUtils.dTag(TAG, "startGattSetWifiPw 蓝牙发送wifi和密码,ssid=" + ssid);
            timeDelay = 3500 * 2;
            boolean flag = BleGattModel.getInstance().sendRepairWifiPassword(currDevice.deviceInfo.viewPassword,ssid, password);
            if (!flag) {
                LogUtils.eTag(TAG, "startGattSetWifiPw 发送失败");
            }
        }
        bleSendCount++;
        if (bleSendCount <= 15) {
            setBleMessage(BLE_HANDLER_SET_WIFI_PW, timeDelay);
        }
    }


    /**
     * Starts the wait: zeroes both counters, enables reconnects in checkReconnectBleGatt and arms
     * the 30 s timeout. It does not itself queue the credentials send.
     */
    public void startTaskBleSend() {
        bleSendCount = 0;
        connectGattCount = 0;
        isStartedSendAndWaitConnect = true;
        timeoutHandler.postDelayed(mTimeoutRunable, TIMEOUT_SECOND * 1000);
    }

    public void stopBleAndTask() {
        // A null token removes every message and callback, so all queued connect, no-sleep and
        // send steps are dropped.
        myBleHandler.removeCallbacksAndMessages(null);
        timeoutHandler.removeCallbacksAndMessages(null);
        isStartedSendAndWaitConnect = false;
        LogUtils.dTag(TAG, "stopBleAndTask  ===========");
    }

    /**
     * Issues the no-sleep command only in BLE mode with a uid, for a GATT device already at
     * btGattStep 2. A device that fails the inner check is skipped silently, while a missing uid
     * or non-BLE mode is only logged.
     */
    public void setDeviceNoSleep() {
        if (!TextUtils.isEmpty(selectUidStr) && isBle) {
            if (currDevice != null && currDevice.bleType == Device.BLE_TYPE_GATT
                    && BleManager.btGattStep == 2) {
                BleGattModel.getInstance().setDeviceNoSleep();
            }
        } else {
            LogUtils.dTag(TAG, "setApnInfoEsim  return,selectUidStr=" + selectUidStr + ",isBle=" + isBle);
        }
    }

}
