/*
 * Turns BLE scan results into device-discovery state and events, sends commands to devices as BLE
 * adverts, and wraps GATT connection calls. initBle resets state and installs the scan callback.
 * The callback hands each ScanResult to a pool thread, and from there handleScanResult,
 * onReceiveData and perData dispatch on the command byte. 0xF1 adverts update the shared devices
 * and bindDevices lists and the per-prefix BluetoothDevice and scan-time maps, then post throttled
 * events on RxBus and EventBus. The 0xF3, 0xF5, 0xF7, 0xFD and 0xFF replies are matched against
 * currUidPrefix. Every map and ignore-list key is a UID cut to its first six characters.
 */
package cn.sylato.device.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import cn.sylato.UBell.R;
import cn.sylato.UbiaApplication;
import cn.sylato.bean.AddDevFailBean;
import cn.sylato.bean.DeviceImageBean;
import cn.sylato.bean.LogExtraInfo;
import cn.sylato.manager.UserManager;
import cn.sylato.mv.data.busevent.BleDeviceInfoDataEvent;
import cn.sylato.mv.data.busevent.BleDeviceStateEvent;
import cn.sylato.mv.data.busevent.BleDialogEventBus;
import cn.sylato.mv.data.busevent.BleResultEvent;
import cn.sylato.mv.utils.ReportManager;
import cn.sylato.mv.utils.ThreadUtil;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.util.ActivityHelper;
import cn.sylato.util.SetupUtil;

import com.cysatec.Device;
import com.cysatec.deviceHandle.DeviceUtil;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.StringUtils;
import com.google.gson.GsonBuilder;
import com.http.ServerApiClient;
import com.steelmate.androidbleadvertisesettings.AppCommonContextUtils;
import com.steelmate.androidbleadvertisesettings.AppCommonConvertUtils;
import com.sylato.IOTC.Packet;
import com.sylato.serverapi.type.UbiaApiType_DeviceAddHelpDocItem;
import com.sylato.serverapi.type.UbiaApiType_GetDeviceAddHelpDocReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetDeviceAddHelpDocRequest;
import com.sylato.serverapi.type.UbiaApiType_ImgUrlItem;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

/**
 * Holds only static state and methods, so every caller shares one scan session, one device list
 * and one current device.
 */
public class BleManager {

    private static final String TAG = "BleManager";
    /**
     * Compared with the big-endian int read at offset 10 of a 0xF1 record. A record with any other
     * value there is not handled as a discovery advert.
     */
    public static int MIGICWORD = 2121109855;
    /**
     * Set by setContext. getContext falls back to the application context only while this is still
     * null. Once set, it returns whatever the weak reference holds, which can be null after that
     * context is collected.
     */
    private static WeakReference<Context> sContextRef;

    /**
     * Values held in btGattStep. isBleShouldConnectGatt permits a new connection only from N,
     * CONNECT_FAIL or SERVICE_FAIL, and only while bleConnecting is false.
     */
    public static final int GATT_STEP_N = 0;  //未启动
    public static final int GATT_STEP_CONNECT_READY = 1; //连接已启动，但未回调连接成功
    public static final int GATT_STEP_CONNECT_OK = 2; //连接成功
    public static final int GATT_STEP_CONNECT_FAIL = 3; //连接失败
    public static final int GATT_STEP_SERVICE_FAIL = 4; //读取特征服务失败
    public static final int GATT_STEP_WRITE_FAIL = 5; //数据写入失败

    /**
     * Posted inside a BleDeviceStateEvent, with null device fields, when the scanner reports
     * SCAN_FAILED_APPLICATION_REGISTRATION_FAILED.
     */
    public static final int BLE_SCAN_FAIL_REGISTER = 102;//蓝牙暂不可用

    /**
     * Binding result codes reported by a device. getBleBindErrorUploadCode and
     * getBleBindErrorUploadString translate them. Codes 12 to 14 are Wi-Fi failures, and the
     * numeric mapping depends on the network type passed in.
     */
    public static final int BINDING_CODE_OK = 0;
    public static final int BINDING_CODE_ERR_UNREACHABLE = 1;//attach_session->server unreachable
    public static final int BINDING_CODE_ERR_CONNECT = 2;//ioctl_connect
    public static final int BINDING_CODE_ERR_RSP = 3;//bind_rsp();
    public static final int BINDING_CODE_ERR_DRBG_SEED = 4;//mbedtls_ctr_drbg_seed
    public static final int BINDING_CODE_ERR_CRT_PARSE = 5;//mbedtls_x509_crt_parse
    public static final int BINDING_CODE_ERR_CONFIG_DEFAULTS = 6;//mbedtls_ssl_config_defaults
    public static final int BINDING_CODE_ERR_SSL_SETUP = 7;//mbedtls_ssl_setup
    public static final int BINDING_CODE_ERR_SET_HOSTNAME = 8;//mbedtls_ssl_set_hostname
    public static final int BINDING_CODE_ERR_SSL_HANDSHAKE = 9;//mbedtls_ssl_handshake
    public static final int BINDING_CODE_ERR_GET_VERIFY_RESULT = 10;//mbedtls_ssl_get_verify_result
    public static final int BINDING_CODE_ERR_SSL_WRITE = 11;//mbedtls_ssl_write
    public static final int BINDING_CODE_ERR_MAX = 20;
    public static final int BINDING_CODE_ERR_WIFI_NOSSID = 12;//路由器未收到目标wifi信号
    public static final int BINDING_CODE_ERR_WIFI_WRONGKEY = 13;// 密码错误/ 认证错误
    public static final int BINDING_CODE_ERR_WIFI_ROUTER_NET_FAIL = 14; //路由器连接网络失败
    public static final int BLE_4G_CONNECT_SUCC = 0;//连接成功
    public static final int BLE_4G_DEV_ERR = 1;//系统异常
    public static final int BLE_4G_P4P_OK = 2;//设备连接plat4p
    public static final int BLE_4G_NET_OK = 3;//连接APN成功
    public static final int BLE_4G_P4P_ERR = 4;//plat4p连接失败
    public static final int BLE_4G_PAIRED = 5;//已配对
    public static final int BLE_4G_SRV_ERR = 6;//服务器连接失败
    public static final int BLE_4G_APN_FAILED = 7;//连接apn失败
    public static final int BLE_4G_APNING = 8;//连接中
    public static final int BLE_4G_RSRP_WEAK = 9;//信号弱
    public static final int BLE_4G_NO_FEE = 10;//无资费
    public static final int BLE_4G_SETALIVE_OK = 11;//设置活跃成功
    public static final int BLE_4G_AS_UNREACHABLE = 12;//设备获取SS无返回
    public static final int BLE_4G_NO_CARD = 13;//sim卡未插入
    public static final int BLE_4G_HOST_DISCONNECT = 14;//设备端连接host地址失败
    public static final int BLE_4G_HOST_CONNECTING = 15;//设备端正在连接host地址
    public static final int BLE_4G_NO_UID = 16;//未获取到uid
    public static final int BLE_4G_UID_FFF = 17;//uid为FFFFFF
    public static final int BLE_4G_ESIM_UPDATA = 18;//esim启动中
    public static final int BLE_4G_ESIM_NO_FEE = 19;//esim已启动，无资费
    public static final int BLE_4G_ESIM_SWITCHING = 20;//esim切卡中
    public static final int BLE_4G_NET_CONNECTING = 21;//判断可用网络中
    public static final int BLE_4G_ESIM_CONNECTING = 22;//切换可用网络中
    public static final int BLE_ESIM_NET_ERR  =23;//设备端切卡后连接不上任何卡或者没有可用网络
    public static final int BLE_USR_ESIM_NET_ERR = 24;//用户要求使用esim连接但esim卡连接失败
    public static final int BLE_4G_ESIM_SWITCHING_ERR = 25;//手机切卡失败
    public static final int BLE_4G_UID_LEN_ERR = 26;//uid长度错误
    public static final int BLE_4G_USR_NET_ERR = 27;//使用指定卡连接网络失败
    public static final int BLE_4G_NO_ESIM_CARD = 28;

    /**
     * Wi-Fi result codes. BLE_UID_IS_NUM sits outside their 0 to 3 range.
     */
    public static final int BLE_WIFI_OK = 0;//连接成功
    public static final int BLE_WIFI_NO_UID = 1;//无uid
    public static final int BLE_WIFI_UID_FFF = 2;//UID为0xFFFFFF
    public static final int BLE_WIFI_UID_LEN_ERR = 3;//UID长度错误
    public static final int BLE_UID_IS_NUM = 123;//客户uid为数字


    /**
     * Error states that a device reports in byte 23 of a 0xF1 advert. perData treats any value at
     * or below ERROR_STATE_ERROR_DEFAULT as no error when it decides whether to forward a bound
     * device's advert.
     */
    public static final int ERROR_STATE_ERROR_DEFAULT = 0;//未知错误
    public static final int ERROR_STATE_WIFI_NO_SSID = 1;//无wifi ssid
    public static final int ERROR_STATE_WIFI_PASSWORD = 2;//wifi 密码错误
    public static final int ERROR_STATE_4G_NO_SIM = 3;//无sim卡
    public static final int ERROR_STATE_4G_NO_FEE = 4;//无资费
    public static final int ERROR_ESIM_4G_NO_SIM = 5;//esim 4G无sim卡
    public static final int ERROR_ESIM_4G_NO_FEE = 6;//esim 4G无资费
    public static final int ERROR_ESIM_DOWNLOADING = 7; //esim下载中。

    /**
     * Reassembly buffer for 0xFF info segments. It is created lazily with 48 bytes and filled in
     * 16-byte slots. clearBle does not reset it, so a later transfer overwrites it in place.
     */
    private static byte[] infobytes;
    /**
     * Written into byte 8 of each info-request advert and incremented after use. The cast keeps
     * only the low byte, so the sequence wraps every 256 requests.
     */
    private static int seq = 0;
    private static int segNum = 0;

    /**
     * Info codes that getDeviceInfoAdvertising writes as literals into bytes 10 and 11 of its
     * request.
     */
    public final static int INFO_UID_CODE = 0xb1;
    public final static int INFO_ICCID_CODE = 0xb2;
    /**
     * initBle resets this to false. updateLog reports the bind type as "ble" when it is true and
     * "scan code" otherwise.
     */
    public static boolean isBle = false;
    /**
     * Holds the result of initBlueAdapterScanner from the last initBle call. clearBle sets it back
     * to false.
     */
    public static boolean isInitBle = false;
    /**
     * Six-character prefix of the device currently being set up. The 0xF3, 0xF7, 0xFD and 0xFF
     * replies are forwarded only when their embedded prefix equals it. A null value switches 0xF5
     * handling to its reset-and-add path.
     */
    public static String currUidPrefix;
    public static Device currDevice;
    public static BluetoothDevice currBleDevice;
    /**
     * Plain lists and maps written from perData under the class lock taken by onReceiveData.
     * clearBle takes the same lock. Code outside those paths that touches them runs
     * unsynchronized.
     */
    public static List<Device> devices = new ArrayList<>();
    public static List<Device> bindDevices = new ArrayList<>();
    /**
     * Both maps are keyed by the first six characters of the UID. One holds the BluetoothDevice
     * seen for that prefix and the other the elapsedRealtime of its last accepted advert.
     */
    public static HashMap<String, BluetoothDevice> mBluetoothDevMap = new HashMap<>();
    public static HashMap<String, Long> mBleDevLastScanTimeMap = new HashMap<>();
    /**
     * Volatile because scan results arrive on pool threads while other threads read the GATT
     * state.
     */
    public static volatile int btGattStep = GATT_STEP_N;
    public static volatile boolean bleConnecting = false;

    public final static int DEV_STATUS_CONNECTING = 0;
    public final static int DEV_STATUS_OK = 1;
    public final static int DEV_STATUS_FAIL = 2;

    /**
     * Prefixes of at most six characters. The add methods allow duplicates, and each remove method
     * deletes every equal entry.
     */
    public static List<String> mAddIgnoreBleUidList = new ArrayList<>();
    public static List<String> mRepairIgnoreBleUidList = new ArrayList<>();

    /**
     * Set to true by both add methods. Nothing in this class sets it back to false.
     */
    public static boolean bleIgnoreChange = false;
    /**
     * Wall-clock millisecond time of the last GATT release, stamped only when
     * disconnectAllIfNeeded reports true.
     */
    public static long releaseLastTime = 0;
    private static long saveBCCount = 0;

    /**
     * Command values found at offset 2 of a raw scan record. perData dispatches on the receive
     * values, with 0xFF matched as the literal 255. bleReset writes 0xfb and
     * getDeviceInfoAdvertising writes 0xfe into byte 0 of their outgoing adverts.
     */
    public final static int PREFIX_RECEIVE_F1 = 0xF1;
    public final static int PREFIX_SEND_F2 = 0xF2;
    public final static int PREFIX_RECEIVE_F3 = 0xF3;
    public final static int PREFIX_SEND_F4 = 0x0F4;
    public final static int PREFIX_RECEIVE_F5 = 0xF5;
    public final static int PREFIX_SEND_F6 = 0xF6;
    public final static int PREFIX_RECEIVE_F7 = 0xf7;
    public final static int PREFIX_SEND_F8 = 0xf8;
    public final static int PREFIX_SEND_F9 = 0x0f;
    public final static int PREFIX_SEND_FA = 0xfa;
    public final static int PREFIX_SEND_FB = 0xfb;
    public final static int PREFIX_RECEIVE_FD = 0xfd;
    public final static int PREFIX_SEND_FE = 0xfe;
    public final static int PREFIX_RECEIVE_FF = 0xff;

    /**
     * Checks that the adapter is enabled, then resolves the UID through the six-character device
     * map. A null UID does nothing. A prefix with no cached device reaches the BluetoothDevice
     * overload, which only logs it.
     */
    public static void connectGattDevice(String uid, boolean highDuty) {
        if (!isEnableBle()) {
            LogUtils.eTag("BleManager", "connectGattDevice failed as：!isEnableBle,uid:" + uid);
            return;
        }
        if (uid != null) {
            LogUtils.iTag("BleManager", "connectGattDevice uid =" + uid + ",isHighConnect=" + highDuty);
            connectGattDevice(getBluetoothDevice(uid), highDuty);
        }
    }

    /**
     * Same as the two-argument form with high duty off.
     */
    public static void reconnectGattDevice(String uid) {
        reconnectGattDevice(uid, false);
    }

    /**
     * Unlike connectGattDevice, this drops all existing GATT links first. It stamps
     * releaseLastTime when BleGattModel reports it disconnected something, then connects to the
     * cached device for this UID.
     */
    public static void reconnectGattDevice(String uid, boolean highDuty) {
        if (!isEnableBle()) {
            LogUtils.eTag("BleManager", "reconnectGattDevice failed as：!isEnableBle,uid:" + uid);
            return;
        }

        // A null UID and a prefix with no cached device both end here with only a log line.
        BluetoothDevice btDev = uid == null ? null : getBluetoothDevice(uid);
        if (btDev == null) {
            LogUtils.eTag("BleManager", "reconnectGattDevice btDev =null,uid:" + uid);
            return;
        }
        BleGattModel bleGattModel = BleGattModel.getInstance();
        if (bleGattModel.disconnectAllIfNeeded()) {
            releaseLastTime = System.currentTimeMillis();
        }
        bleGattModel.connectToDevice(btDev, highDuty);
    }

    /**
     * Same checks as the two-argument UID form, connecting with high duty off.
     */
    public static void connectGattDevice(String uid) {
        if (!isEnableBle()) {
            LogUtils.eTag("BleManager", "connectGattDevice failed as：!isEnableBle,uid:" + uid);
            return;
        }
        if (uid != null) {
            LogUtils.iTag("BleManager", "connectGattDevice uid =" + uid);
            connectGattDevice(getBluetoothDevice(uid));
        }
    }

    public static void connectGattDevice(BluetoothDevice btDev) {
        connectGattDevice(btDev, false);
    }

    /**
     * The single point where every connect path reaches BleGattModel.connectToDevice. A null
     * device is only logged.
     */
    public static void connectGattDevice(BluetoothDevice btDev, boolean highDuty) {
        if (btDev != null) {
            BleGattModel.getInstance().connectToDevice(btDev, highDuty);
        } else {
            LogUtils.eTag("BleManager", "connectGattDevice btDev =null");
        }
    }

    /**
     * Truncates the key so that a full UID and its prefix share one entry. For example,
     * "ABCDEF123" is stored under "ABCDEF". It also stamps the current elapsedRealtime as the scan
     * time. A null UID throws at length().
     */
    public static void addBluetoothDevice(String uid, BluetoothDevice btDev) {
        if (mBluetoothDevMap == null) {
            mBluetoothDevMap = new HashMap<>();
        }
        if (mBleDevLastScanTimeMap == null) {
            mBleDevLastScanTimeMap = new HashMap<>();
        }
        if (uid.length() > 6) {
            uid = uid.substring(0, 6);
        }
        mBluetoothDevMap.put(uid, btDev);
        mBleDevLastScanTimeMap.put(uid, SystemClock.elapsedRealtime());
    }

    /**
     * Synchronized on the class lock shared with onReceiveData. Adding the same prefix twice
     * leaves two entries, and removeUidFromIgnoreBleList_Add clears both.
     */
    public static synchronized void addUidToIgnoreBleList_Add(String newUid) {
        if (newUid.length() > 6) {
            newUid = newUid.substring(0, 6);
        }
        LogUtils.iTag("BleManager", "add Uid To IgnoreBleList newUid=" + newUid);
        if (mAddIgnoreBleUidList == null) mAddIgnoreBleUidList = new ArrayList<>();
        mAddIgnoreBleUidList.add(newUid);
        bleIgnoreChange = true;
    }

    /**
     * Repair-list counterpart of addUidToIgnoreBleList_Add, with the same truncation and duplicate
     * behaviour.
     */
    public static synchronized void addUidToIgnoreBleList_Repair(String newUid) {
        if (newUid.length() > 6) {
            newUid = newUid.substring(0, 6);
        }
        LogUtils.iTag("BleManager", "add Uid To IgnoreBleList newUid=" + newUid);
        if (mRepairIgnoreBleUidList == null) mRepairIgnoreBleUidList = new ArrayList<>();
        mRepairIgnoreBleUidList.add(newUid);
        bleIgnoreChange = true;
    }

    /**
     * 发送设备重启指令
     *
     * @param uid
     */
    public static void bleReset(String uid) {
        // Builds a 9-byte payload: byte 0 is 0xfb, byte 1 is 1, bytes 2 to 7 are the first six
        // bytes of the UID's default-charset encoding, and byte 8 stays 0. UIDs shorter than six
        // characters are ignored so the copy cannot run short.
        if (uid == null || uid.length() < 6) return;
        byte[] data = new byte[9];
        data[0] = (byte) 0xfb;
        data[1] = 1;
        System.arraycopy(uid.getBytes(), 0, data, 2, 6);
        LogUtils.dTag(TAG, "ble v1 send Reset Boastcast  ===== 发送: " + AppCommonConvertUtils.bytesToHex2(data));
        BleAdvertisingModel.getInstance().startAdvertisingManufacturerData(data);
    }

    /**
     * Runs on a ThreadUtil pool thread, as scheduled by the scan callback in initBle.
     */
    public static void handleScanResult(ScanResult result) {
        onReceiveData(result);
    }

    /**
     * 判断是否需要发送广播：2s钟内已收到过该uid的广播包时返回false，否则返回true
     *
     * @return boolean
     */
    public static boolean checkNeedBcast(String uid) {
        // Uses elapsedRealtime, so changes to the wall clock do not affect it. For example, with a
        // last stamp at 10,000 ms, a check at 11,500 gives 1,500 and returns false, while a check
        // at 12,000 returns true. A prefix that was never stamped reads as 0 and always returns
        // true.
        boolean isNeed = true;
        try {
            long scanTime = getBluetoothDeviceScanTime(uid);
            if (scanTime != 0) {
                long now = SystemClock.elapsedRealtime();
                isNeed = now - scanTime >= 2000;
                return isNeed;
            } else {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isNeed;
    }

    /**
     * Resets the discovery state and the cached BluetoothDevices. It leaves the ignore lists, the
     * context and any GATT link alone, and onDestroy handles the GATT link separately.
     */
    public static synchronized void clearBle() {
        currUidPrefix = null;
        currDevice = null;
        currBleDevice = null;
        devices.clear();
        bindDevices.clear();
        clearBluetoothDevices();
        isInitBle = false;
    }

    public static void clearBluetoothDevices() {
        if (mBluetoothDevMap != null) mBluetoothDevMap.clear();
        if (mBleDevLastScanTimeMap != null) {
            mBleDevLastScanTimeMap.clear();
        }
    }

    public static synchronized void clearIgnoreBleList() {
        if (mAddIgnoreBleUidList != null) mAddIgnoreBleUidList.clear();
        if (mRepairIgnoreBleUidList != null) {
            mRepairIgnoreBleUidList.clear();
        }
    }

    /*
     *关闭已配对的经典蓝牙设备
     * */
    public static void closeBlueToothPaired(Context context) {
        // On Android 12 and later it returns silently when BLUETOOTH_CONNECT has not been granted.
        // Otherwise it disconnects only bonded devices of classic type, so BLE and dual-mode bonds
        // stay connected.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                    && ContextCompat.checkSelfPermission(context, android.Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            Set<BluetoothDevice> bondedDevices = mBluetoothAdapter.getBondedDevices();
            for (BluetoothDevice device : bondedDevices) {
                if (device.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
                    disconnectClassicDevice(device);
                    LogUtils.iTag("BleManager","closeBlueToothPaired 关闭配对---device:"+device.getName());
                }
            }
        }
    }

    public static void closeGattDev() {
        BleGattModel.getInstance().closeGatt();
    }

    private static void connectClassicDevice(BluetoothDevice device) {
        try {
            // Calls the hidden connect method through reflection. A missing method or a failed
            // invoke is only logged.
            Method connectMethod = device.getClass().getMethod("connect");
            connectMethod.invoke(device);
        } catch (Exception e) {
            Log.e(TAG, "经典蓝牙连接失败", e);
        }
    }

    private static void disconnectClassicDevice(BluetoothDevice device) {
        try {
            if (device == null) {
                return;
            }
            // getMethod throws NoSuchMethodException rather than returning null, so a missing
            // hidden method lands in the catch below and is logged.
            Method disconnectMethod = device.getClass().getMethod("disconnect");
            if(disconnectMethod!=null){
                disconnectMethod.invoke(device);
            }
            Log.i(TAG, "disconnect bluetooth Device 已断开设备: " + device.getAddress());
        } catch (Exception e) {
            Log.e(TAG, "断开连接失败", e);
        }
    }

    /**
     * Codes 1 to 9 and 11 map to fixed upload codes whatever the network type; for example, 2
     * gives 742. Any other code falls through to the network-type checks. With "wifi", 12 gives
     * 606, 13 gives 607 and 14 gives 610. With "relay", 12 gives 922, 13 gives 923 and 14 gives
     * 610. Everything else, including code 10, returns 0.
     */
    public static int getBleBindErrorUploadCode(int stateCode, String netType) {
        switch (stateCode) {
            case BINDING_CODE_ERR_UNREACHABLE://服务器未同步设备时间
                return 741;
            case BINDING_CODE_ERR_CONNECT://设备连接失败
                return 742;
            case BINDING_CODE_ERR_RSP://服务端绑定失败
                return 743;
            case BINDING_CODE_ERR_DRBG_SEED://设备连接初始化失败
                return 744;
            case BINDING_CODE_ERR_CRT_PARSE://设备证书解析失败
                return 745;
            case BINDING_CODE_ERR_CONFIG_DEFAULTS://设备导入默认ssl配置失败
                return 746;
            case BINDING_CODE_ERR_SSL_SETUP://设备ssl上下文失败
                return 747;
            case BINDING_CODE_ERR_SET_HOSTNAME://设备设置服务器拓展名失败
                return 748;
            case BINDING_CODE_ERR_SSL_HANDSHAKE://设备连接失败
                return 749;
            case BINDING_CODE_ERR_GET_VERIFY_RESULT://获取证书验证
                break;
            case BINDING_CODE_ERR_SSL_WRITE://设备发送数据错误
                return 751;
            default:
                break;
        }

        if ("wifi".equals(netType)) {
            if (stateCode == BINDING_CODE_ERR_WIFI_NOSSID) {//wifi账号错误
                return 606;
            } else if (stateCode == BINDING_CODE_ERR_WIFI_WRONGKEY) {//wifi密码错误
                return 607;
            } else if (stateCode == BINDING_CODE_ERR_WIFI_ROUTER_NET_FAIL) {//无wifi网络连接
                return 610;
            }
        } else if ("relay".equals(netType)) {
            if (stateCode == BINDING_CODE_ERR_WIFI_NOSSID) {//wifi account error
                return 922;
            } else if (stateCode == BINDING_CODE_ERR_WIFI_WRONGKEY) {//wifi passoword error
                return 923;
            } else if (stateCode == BINDING_CODE_ERR_WIFI_ROUTER_NET_FAIL) {//no wifi network.
                return 610;
            }
        }
        return 0;
    }


    /**
     * Gives descriptive text for the same codes, ignoring netType, so codes 12 to 14 get their
     * Wi-Fi text for any network type. Code 10 and unknown codes return an empty string.
     */
    public static String getBleBindErrorUploadString(int stateCode, String netType) {
        String errStr = "";
        switch (stateCode) {
            case BINDING_CODE_ERR_UNREACHABLE://服务器未同步设备时间
                errStr = "服务器未同步设备时间";
                break;
            case BINDING_CODE_ERR_CONNECT://设备连接失败
                errStr = "设备连接失败";
                break;
            case BINDING_CODE_ERR_RSP://服务端绑定失败
                errStr = "服务端绑定失败";
                break;
            case BINDING_CODE_ERR_DRBG_SEED://设备连接初始化失败
                errStr = "设备连接初始化失败";
                break;
            case BINDING_CODE_ERR_CRT_PARSE://设备证书解析失败
                errStr = "设备证书解析失败";
                break;
            case BINDING_CODE_ERR_CONFIG_DEFAULTS://设备导入默认ssl配置失败
                errStr = "设备导入默认ssl配置失败";
                break;
            case BINDING_CODE_ERR_SSL_SETUP://设备ssl上下文失败
                errStr = "设备ssl上下文失败";
                break;
            case BINDING_CODE_ERR_SET_HOSTNAME://设备设置服务器拓展名失败
                errStr = "设备设置服务器拓展名失败";
                break;
            case BINDING_CODE_ERR_SSL_HANDSHAKE://设备连接失败
                errStr = "设备连接失败";
                break;
            case BINDING_CODE_ERR_SSL_WRITE://设备发送数据错误
                errStr = "设备发送数据错误";
                break;
            case BINDING_CODE_ERR_WIFI_NOSSID://wifi账号错误
                errStr = "wifi账号错误";
                break;
            case BINDING_CODE_ERR_WIFI_WRONGKEY://wifi密码错误
                errStr = "wifi密码错误";
                break;
            case BINDING_CODE_ERR_WIFI_ROUTER_NET_FAIL://无wifi网络连接
                errStr = "无wifi网络连接";
                break;
            default:
                break;
        }
        return errStr;
    }

    /**
     * 从集合中取出匹配uid的对象
     *
     * @param uidPrefix
     * @return
     */
    public static Device getBleDeviceFromList(String uidPrefix) {
        // Returns the first list entry whose UID equals the prefix or contains it, or is contained
        // in it, in list order. For example, "ABCDEF" matches a stored "ABCDEF1234", and a full
        // UID "ABCDEF1234" matches a stored "ABCDEF".
        if (TextUtils.isEmpty(uidPrefix) || devices == null || devices.isEmpty()) return null;
        for (Device dev : devices) {
            if (dev == null || dev.getUid() == null) continue;
            if (dev.getUid().equals(uidPrefix)) return dev;
            if (uidPrefix.contains(dev.getUid())) {
                return dev;
            } else if (dev.getUid().contains(uidPrefix)) {
                return dev;
            }
        }
        return null;
    }

    /**
     * Truncates the same way the map keys were stored. A null UID is passed through and looked up
     * as the HashMap null key.
     */
    public static BluetoothDevice getBluetoothDevice(String uid) {
        if (uid != null && uid.length() > 6) {
            uid = uid.substring(0, 6);
        }
        return mBluetoothDevMap.get(uid);
    }

    /**
     * Returns 0 for a prefix never stamped, and checkNeedBcast treats that as "forward now".
     */
    public static long getBluetoothDeviceScanTime(String uid) {
        long result = 0;
        if (mBleDevLastScanTimeMap == null || TextUtils.isEmpty(uid)) return result;
        if (uid != null && uid.length() > 6) {
            uid = uid.substring(0, 6);
        }
        Long time = mBleDevLastScanTimeMap.get(uid);
        result = time == null ? 0 : time;
        return result;
    }

    public static Context getContext() {
        if (sContextRef != null) {
            return sContextRef.get();
        }
        return AppCommonContextUtils.getApp();
    }


    /**给动图地址，展示动画的时候显示出来*/
    @SuppressLint({"CheckResult", "NotifyDataSetChanged"})
    public static void getDeviceImg(Device targetDev) {
        UbiaApiType_GetDeviceAddHelpDocRequest helpDocRequest = new UbiaApiType_GetDeviceAddHelpDocRequest();
        List<String> mLists = new ArrayList<>();
        mLists.add(String.valueOf(targetDev.deviceInfo.modelNum));
        boolean isNeedRequest = false;
        if (targetDev.deviceInfo != null && targetDev.deviceInfo.shape_id != null) {
            int num = 0;
            try {
                num = Integer.parseInt(targetDev.deviceInfo.shape_id);
                if (num > 0) {
                    helpDocRequest.device_shape_id = targetDev.deviceInfo.shape_id;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (num > 0) {
                isNeedRequest = true;
            }
        }
        if (!isNeedRequest) {
            if (targetDev.deviceInfo.modelNum > 0) {
                helpDocRequest.model_nums = mLists;
            } else {
                return;
            }
        }

        // The request runs on an IO thread and the reply is handled on the main thread, so the
        // deviceInfo writes below happen there.
        ServerApiClient.getApiService()
                .callGetDeviceAddHelpDoc(helpDocRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                            try {
                                if (response != null && response.getCode() == 0) {
                                    UbiaApiType_GetDeviceAddHelpDocReplyData.Data data = (UbiaApiType_GetDeviceAddHelpDocReplyData.Data) response.getData();
                                    if (data != null) {
                                        List<UbiaApiType_DeviceAddHelpDocItem> items = data.items;
                                        if (items != null && items.size() > 0) {
                                            // Only the first returned item is used. Its URLs and
                                            // shape id overwrite the device's current values.
                                            targetDev.deviceInfo.videoUrl = data.items.get(0).demo_video_url;
                                            targetDev.deviceInfo.imgUrl = data.items.get(0).img_url;
                                            targetDev.deviceInfo.videoUrl = data.items.get(0).demo_video_url;
                                            targetDev.deviceInfo.shape_id = data.items.get(0).device_shape_id;
                                            targetDev.deviceInfo.imageAppearance = new DeviceImageBean();

                                            List<UbiaApiType_ImgUrlItem> img_urls = data.items.get(0).img_urls;
                                            if (img_urls != null && img_urls.size() > 0) {
                                                // Each image URL is routed by its exact name string
                                                // into the light or dark appearance image or the
                                                // light or dark status animation. Names that are not
                                                // recognised are skipped.
                                                for (UbiaApiType_ImgUrlItem item : img_urls) {
                                                    if (item != null && item.name != null) {
                                                        if (item.name.equals("device_appearance_light")) {
                                                            targetDev.deviceInfo.imageAppearance.appearance_light = item.url;
                                                        } else if (item.name.equals("device_appearance_dark")) {
                                                            targetDev.deviceInfo.imageAppearance.appearance_dard = item.url;
                                                        } else if (item.name.equals("device_status_demo_light")) {
                                                            targetDev.deviceInfo.imageAppearance.gif_light = item.url;
                                                        } else if (item.name.equals("device_status_demo_dark")) {
                                                            targetDev.deviceInfo.imageAppearance.gif_dark = item.url;
                                                        }
                                                    }
                                                }
                                            }
                                            // Type 1 marks the update that carries images. perData
                                            // posts 0 for a new device and 2 for a known one.
                                            RxBus.getDefault().post(new BleDialogEventBus(targetDev, 1));
                                        }
                                    }
                                }

                            } catch (Exception e) {
                                LogUtils.eTag("BleManager", "get Device Img get Exception:" + e.getMessage() + e.getCause());
                                e.printStackTrace();
                            }
                        }, throwable -> {
                            // Network or server failures are only logged. The device keeps
                            // whatever image fields it already had.
                            LogUtils.eTag("BleManager", "get Device Img onFailure throwable:" + throwable.getMessage() + throwable.getCause());
                        }
                );
    }

    /**
     * Reads the reassembled buffer. Byte 1 gives the UID length and the UID starts at byte 2. Byte
     * 23 gives the ICCID length and the ICCID starts at byte 24. Both are decoded with the default
     * charset and posted together as one EventBus event. The lengths are signed bytes.
     */
    public static void getDeviceInfo() {
        if (infobytes != null) {
            byte uidLen = infobytes[1];
            byte[] uid = new byte[uidLen];
            System.arraycopy(infobytes, 2, uid, 0, uidLen);
            String uidStr = new String(uid);
            byte iccidLen = infobytes[23];
            byte[] iccid = new byte[iccidLen];
            System.arraycopy(infobytes, 24, iccid, 0, iccidLen);
            String iccidStr = new String(iccid);
            LogUtils.iTag(TAG, "getDeviceInfo uid=" + uidStr + ", iccid=" + iccidStr);
            BleDeviceInfoDataEvent infoEvent = new BleDeviceInfoDataEvent(uidStr, iccidStr);
            EventBus.getDefault().post(infoEvent);
        }
    }

    /**
     * Requests one info segment with a 16-byte advert. Byte 0 is 0xfe, byte 1 is 1, bytes 2 to 7
     * hold currUidPrefix, byte 8 is seq, byte 9 is 2, bytes 10 and 11 are the info codes, and byte
     * 12 is the segment number. It does nothing without a current prefix.
     */
    public static void getDeviceInfoAdvertising(int num) {
        if (TextUtils.isEmpty(currUidPrefix)) return;
        byte[] data = new byte[16];
        data[0] = (byte) 0xfe;
        data[1] = 1;
        System.arraycopy(currUidPrefix.getBytes(), 0, data, 2, 6);
        data[8] = (byte) (seq++);
        data[9] = 2;
        data[10] = (byte) 0xb1;
        data[11] = (byte) 0xb2;
        data[12] = (byte) num;
        LogUtils.dTag(TAG, "getDeviceInfoAdvertising=" + AppCommonConvertUtils.bytes2HexString(data));
        BleAdvertisingModel.getInstance().startAdvertisingManufacturerData(data);
    }

    /**
     * Returns -1 for an empty UID. Otherwise BleGattModel is given the cached BluetoothDevice for
     * the prefix, which is null if none was scanned.
     */
    public static long getReadyGattSessionId(String uid) {
        if (TextUtils.isEmpty(uid)) return -1;
        return BleGattModel.getInstance().getReadySessionId(getBluetoothDevice(uid));
    }

    /**
     * Matches only when a stored UID contains the given one. It also writes netStatus onto the
     * match unless netStatus is 0, which means "check only".
     */
    private static boolean hasExist(String uid, int netStatus) {
        if (TextUtils.isEmpty(uid) || devices == null || devices.isEmpty()) return false;
        for (Device dev : devices) {
            if (dev == null || dev.getUid() == null) continue;
            if (dev.getUid().contains(uid)) {
                if (netStatus != 0 && dev.deviceInfo != null) {
                    dev.deviceInfo.net_status = netStatus;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * True only when the given UID contains a bound device's UID and that device's bind_status is
     * 1. perData uses it to add each bound prefix to bindDevices only once.
     */
    public static boolean hasNearbyDevice(String uid) {
        if (TextUtils.isEmpty(uid) || bindDevices == null || bindDevices.isEmpty()) return false;
        for (Device dev : bindDevices) {
            if (dev == null || dev.getUid() == null) continue;
            if (uid.contains(dev.getUid())) {
                if (dev.deviceInfo.bind_status == 1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Order matters. clearBle resets state before the context is stored, the advertiser is
     * configured before its scanner is created, and the callback is installed before GATT is
     * reset. Every single result is handed to a pool thread, and onReceiveData is synchronized so
     * those threads are handled one at a time. Batch results are only logged.
     */
    public static void initBle(Context context) {
        LogUtils.dTag(TAG, "initBle scan，isInitBle=" + isInitBle);
        clearBle();
        setContext(context);
        isBle = false;
        BleAdvertisingModel.getInstance().init(context, BleAdvertisingModel.ADVERTISE_SERVICE_UUID, BleAdvertisingModel.ADVERTISER_SERVICE_DATA_UUID, 0xFFF6);
        isInitBle = BleAdvertisingModel.getInstance().initBlueAdapterScanner();
        BleAdvertisingModel.getInstance().setScanCallback(new ScanCallback() {
            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                super.onBatchScanResults(results);
                if (results != null && !results.isEmpty()) {
                    LogUtils.dTag(TAG, "Bleutil onBatchScanResults  results.size()=" + results.size());
                }
            }

            @Override
            public void onScanFailed(int errorCode) {
                super.onScanFailed(errorCode);
                LogUtils.eTag(TAG, "Bleutil onBatchScanResults  errorCode:" + errorCode);
                // Only an application-registration failure posts BLE_SCAN_FAIL_REGISTER.
                // ALREADY_STARTED shares that case but posts nothing, and the remaining codes are
                // only logged above.
                switch (errorCode) {
                    // 注册蓝牙广播失败的回调通知
                    case SCAN_FAILED_ALREADY_STARTED:
                    case SCAN_FAILED_APPLICATION_REGISTRATION_FAILED:
                        if (errorCode == ScanCallback.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED) {
                            EventBus.getDefault().post(new BleDeviceStateEvent(null, null, BLE_SCAN_FAIL_REGISTER));
                        }
                        break;
                    case SCAN_FAILED_FEATURE_UNSUPPORTED:
                    case SCAN_FAILED_INTERNAL_ERROR:
                        break;
                }
            }

            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                super.onScanResult(callbackType, result);
                ThreadUtil.startInPool(() -> {
                    handleScanResult(result);
                });
            }
        });
        initGattConnect();
    }

    /**
     * Resets the step to N before re-initialising BleGattModel, so isBleShouldConnectGatt allows a
     * fresh connection afterwards.
     */
    public static void initGattConnect() {
        btGattStep = GATT_STEP_N;
        BleGattModel.getInstance().initGATTConnect();
    }

    /**
     * Requires exact UID equality, unlike hasNearbyDevice, which matches by containment.
     */
    private static boolean isBindDeviceExist(String uid) {
        if (TextUtils.isEmpty(uid) || bindDevices == null || bindDevices.isEmpty()) return false;
        for (Device dev : bindDevices) {
            if (uid.equals(dev.getUid())) return true;
        }
        return false;
    }

    /**
     * An attempt already in progress blocks a new one whatever the step is. CONNECT_READY,
     * CONNECT_OK and WRITE_FAIL also block it.
     */
    public static boolean isBleShouldConnectGatt() {
        if (bleConnecting) return false;
        return btGattStep == GATT_STEP_N || btGattStep == GATT_STEP_CONNECT_FAIL || btGattStep == GATT_STEP_SERVICE_FAIL;
    }

    /**
     * Returns false when the system gives no BluetoothManager or when the adapter is switched off.
     */
    public static boolean isEnableBle() {
        BluetoothManager bluetoothManager = (BluetoothManager) AppCommonContextUtils.getApp().getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager != null) {
            LogUtils.dTag(TAG, "isEnabled=" + bluetoothManager.getAdapter().isEnabled());
            if (!bluetoothManager.getAdapter().isEnabled()) {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * 查找uid是否已经在进入添加时忽略的蓝牙名单里
     *
     * @param uid uid
     * @return boolean
     */
    public static boolean isUidInIgnoreBleList_Add(String uid) {
        if (uid == null) return false;
        if (uid != null && uid.length() > 6) {
            uid = uid.substring(0, 6);
        }
        if (mAddIgnoreBleUidList == null) mAddIgnoreBleUidList = new ArrayList<>();
        for (String ble_uid : mAddIgnoreBleUidList) {
            if (ble_uid != null && ble_uid.contains(uid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 查找uid是否已经在进入修复时忽略的蓝牙名单里
     *
     * @param uid uid
     * @return boolean
     */
    public static boolean isUidInIgnoreBleList_Repair(String uid) {
        if (uid == null) return false;
        if (uid != null && uid.length() > 6) {
            uid = uid.substring(0, 6);
        }
        if (mRepairIgnoreBleUidList == null) mRepairIgnoreBleUidList = new ArrayList<>();
        for (String ble_uid : mRepairIgnoreBleUidList) {
            if (ble_uid != null && ble_uid.contains(uid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clears discovery state first and then drops every GATT link, stamping releaseLastTime if
     * anything was disconnected.
     */
    public static void onDestroy() {
        clearBle();
        releaseGattDev();
    }

    /**
     * Synchronized on the class, so results from concurrent pool threads are parsed one at a time
     * and cannot interleave with clearBle or the ignore-list add and remove methods.
     */
    synchronized
    private static void onReceiveData(ScanResult result) {
        if (result == null) {
            LogUtils.eTag(TAG, "onReceiveData 0 (result==null)=" + (result == null));
            return;
        }
        ScanRecord record = result.getScanRecord();
        if (record == null) {
            LogUtils.eTag(TAG, "onReceiveData 1 record == null");
            return;
        }
        BluetoothDevice btDev = result.getDevice();
        if (btDev == null) {
            LogUtils.eTag(TAG, "onReceiveData 2 btDev == null");
            return;
        }
        try {
            // Takes the whole raw advertising payload. Any exception from parsing it, such as an
            // index past a short record, is caught and logged here or inside perData.
            byte[] packet = record.getBytes();
            perData(packet, btDev);
        } catch (Exception e) {
            LogUtils.dTag(TAG, "onReceiveData 3  Exception:" + e.getMessage() + e.getCause());
        }
    }

    /**
     * Layout read below: byte 0 is len, used to gate the optional fields; byte 2 is the command;
     * byte 3 is the record kind; bytes 4 to 9 are the UID prefix; and 0xF1 records continue with
     * the magic word, model, type, bind, net, function, shape and optional status bytes. Any
     * out-of-range read ends in the outer catch.
     */
    private static void perData(byte[] packetByte, BluetoothDevice btDev) {
        try {
            // The command is compared with unsigned constants such as 0xF1 (241), so it must end
            // up in the 0 to 255 range rather than as a signed byte.
            String commandHex = AppCommonConvertUtils.byte2StringHex(packetByte[2]);
            int command = Integer.parseInt(commandHex, 16);
            byte len = packetByte[0];
            // The magic word is checked only for 0xF1. The other commands are identified by their
            // command byte and prefix alone.
            if (command == PREFIX_RECEIVE_F1 && Packet.byteArrayToInt_Big(packetByte, 10) == MIGICWORD) {
                byte[] uidPrefixbyte = new byte[6];
                System.arraycopy(packetByte, 4, uidPrefixbyte, 0, 6);
                // A prefix containing anything other than letters and digits drops the record
                // before any state is touched.
                if (!AppCommonConvertUtils.isValidAlphanumericString(uidPrefixbyte)) return;
                String uidPrefix = AppCommonConvertUtils.bytes2String(uidPrefixbyte);
                if (TextUtils.isEmpty(uidPrefix)) return;

                short modelNum = Packet.byteArrayToShort(packetByte, 14);
                byte deviceTypeByte = packetByte[16];
                byte bindStatusByte = packetByte[17];
                byte netStatusByte = packetByte[18];//表示设备当前连接互联网的状态
                int bleType = Device.BLE_TYPE_NUMOL;
                short shapeId = 0;
                // Both the declared length and the real array size must exceed 21, so a record
                // claiming more than it carries cannot read past its end.
                if (len > 21 && packetByte.length > 21) {
                    shapeId = Packet.byteArrayToShort(packetByte, 20);
                }
                //这4个字段在老版本上没有
                byte wifiStatusByte = 0;//表示设备智能门铃模式，如wifi，4g等值
                byte errorCodeByte = 0;//表示设备连接本平台时可获得的错误类型，如密码错误、无sim卡 等值
                byte signalStrengthByte = 0;//表示设备4G信号强度
                byte batteryCapacity = 0;//电量
                // Kind 2 marks a GATT-capable device. Only kind 2 reads the optional Wi-Fi mode,
                // error, signal and battery bytes at offsets 22 to 25, each gated the same way.
                // Otherwise those values stay 0.
                if (packetByte[3] == 2) {//表示具体某个设备
                    bleType = Device.BLE_TYPE_GATT;
                    if (len > 22 && packetByte.length > 22) {
                        wifiStatusByte = packetByte[22];
                    }
                    if (len > 23 && packetByte.length > 23) {
                        errorCodeByte = packetByte[23];
                    }
                    if (len > 24 && packetByte.length > 24) {
                        signalStrengthByte = packetByte[24];
                    }
                    if (len > 25 && packetByte.length > 25) {
                        batteryCapacity = packetByte[25];
                    }
                } else if (packetByte[3] == 1) {//表示某类设备
                    bleType = Device.BLE_TYPE_NUMOL;
                }
                boolean is4G = DeviceUtil.is4GDevice(deviceTypeByte);
                //这两类设备已绑定时不处理
                if ((deviceTypeByte == 35 || deviceTypeByte == 100) && bindStatusByte == 1) {
                    return;
                }

                Device targetDev = null;
                boolean stateChange = false;//设备状态改变
                boolean hasExist = false;//是否在已搜索的设备中存在
                //如果是在搜索设备列表
                if (devices != null && !devices.isEmpty()) {
                    //查找当前列表中已保存的设备对象
                    targetDev = getBleDeviceFromList(uidPrefix);
                    if (targetDev != null) {
                        hasExist = true;
                        // A change is any difference in net status, error state or bind status
                        // from the stored device. For example, a stored net status 1 and an advert
                        // carrying 3 sets stateChange.
                        if (netStatusByte != targetDev.deviceInfo.net_status || errorCodeByte != targetDev.deviceInfo.error_state || bindStatusByte != targetDev.deviceInfo.bind_status) {
                            stateChange = true;
                        }
                    }

                }

                // Records each bound prefix once in bindDevices and caches its BluetoothDevice the
                // first time. The same object may also be in devices, so later field writes show
                // through both lists.
                if (bindStatusByte == 1 && !hasNearbyDevice(uidPrefix)) {//已绑定
                    if (targetDev == null) {
                        targetDev = new Device(uidPrefix, getContext());
                    }
                    LogUtils.dTag(TAG, "hasNearbyDevice: " + uidPrefix);
                    targetDev.deviceInfo.bind_status = bindStatusByte;
                    bindDevices.add(targetDev);
                    if (!mBluetoothDevMap.containsKey(uidPrefix)) {
                        addBluetoothDevice(uidPrefix, btDev);
                    }
                }
                //当设备有发生错误时，透传到app
                boolean needBcast = false;
                // Bound devices with no error, or with an error the known device already shows,
                // are throttled to one forward per 2 s. A bound device with a new or changed error
                // is forwarded at once. Unbound devices are forwarded when new or changed and
                // otherwise throttled. For example, an unchanged unbound device advertising every
                // 500 ms is forwarded at 0 and 2,000 ms only.
                if (bindStatusByte == 1) {
                    //已绑定的设备
                    if (errorCodeByte <= ERROR_STATE_ERROR_DEFAULT) {
                        needBcast = checkNeedBcast(uidPrefix);
                    } else if (hasExist && !stateChange) {
                        needBcast = checkNeedBcast(uidPrefix);
                    } else {
                        //透传设备错误信息
                        needBcast = true;
                    }
                } else {
                    needBcast = !hasExist || stateChange || checkNeedBcast(uidPrefix);
                }
                if (!needBcast) {
                    return;
                }
                // The scan time is refreshed only for a forwarded packet, so the checkNeedBcast
                // calls above measure from the last forwarded packet.
                setBluetoothDeviceNewTime(uidPrefix);

                boolean canBleReset = false;
                boolean canBleUserIccid = false;
                // A known device with no status change keeps the object from the list, so the
                // fields below are left unchanged for it.
                if (targetDev == null) {
                    targetDev = new Device(uidPrefix, getContext());
                }
                // Fields are overwritten only when the advert is for a new device or changes its
                // status. Repeats of an unchanged advert that pass the throttle are forwarded
                // without being copied in.
                if (!hasExist || stateChange) {
                    //新状态的数据
                    targetDev.deviceInfo.net_status = netStatusByte;
                    targetDev.deviceInfo.bind_status = bindStatusByte;
                    targetDev.deviceInfo.error_state = errorCodeByte;
                    targetDev.deviceInfo.signal_flag = signalStrengthByte;

                    targetDev.deviceInfo.modelNum = modelNum;
                    targetDev.deviceInfo.deviceType = deviceTypeByte;
                    targetDev.deviceInfo.is4GDevice = is4G;
                    if (shapeId > 0) {
                        targetDev.deviceInfo.shape_id = String.valueOf(shapeId);
                    }
                    targetDev.bleType = bleType;
                    targetDev.deviceInfo.wifi_mode = wifiStatusByte;
                    targetDev.deviceInfo.battery = batteryCapacity;
                    // The function byte at offset 19 is decoded only for kind 2. Entries 2 and 3
                    // of the decoded array set the reset and ICCID flags. For kind 1 both flags
                    // are written as false.
                    if (packetByte[3] == 2) {//表示具体某个设备
                        if (len >= 20 && packetByte.length >= 20) {
                            DeviceUtil.getFunctionBle2(targetDev.deviceInfo, packetByte[19]);
                            canBleReset = targetDev.deviceInfo.ex_function_1[2] == 1;
                            canBleUserIccid = targetDev.deviceInfo.ex_function_1[3] == 1;
                        }
                    }
                    targetDev.deviceInfo.can_ble_reset = canBleReset;
                    targetDev.deviceInfo.can_ble_user_iccid = canBleUserIccid;
                }

                Log.d("BleManager","receive:" + uidPrefix +
                        ",len=" + len + "," + packetByte.length +
                        ",bind:" + bindStatusByte +
                        ",dvSt=" + netStatusByte +
                        ",4g:" + is4G +
                        ",dvTp:" + deviceTypeByte +
                        ",mdNm:" + modelNum +
                        ",shp:" + shapeId +
                        ",wf:" + wifiStatusByte +
                        ",err:" + errorCodeByte +
                        ",bat=" + batteryCapacity +
                        "，rset=" + canBleReset
                );

                //更新设备对应的蓝牙对象
                if (!mBluetoothDevMap.containsKey(uidPrefix)) {
                    addBluetoothDevice(uidPrefix, btDev);
                }
                // A new device is appended once, and its help-doc image request starts only at
                // that point.
                if (!hasExist) {//不在列表中，加入列表中
                    devices.add(targetDev);
                    getDeviceImg(targetDev);
                }
                if (needBcast) {
                    // Posts 2 for a known device and 0 for a new one, with the change flag
                    // attached. It also sends the raw packet under the 0xF1 code through EventBus
                    // for listeners that parse it themselves.
                    BleDialogEventBus bleEvent = new BleDialogEventBus(targetDev, hasExist ? 2 : 0);
                    bleEvent.setStateChange(stateChange);
                    RxBus.getDefault().post(bleEvent);

                    BleResultEvent dataEvent = new BleResultEvent(PREFIX_RECEIVE_F1, packetByte);
                    EventBus.getDefault().post(dataEvent);

                }
            } else if (command == PREFIX_RECEIVE_F3) {
                //获取uid前缀判断是否等于
                byte[] uidPrefixbyte = new byte[6];
                // The 0xF3 reply is forwarded only while a setup is active and its prefix equals
                // currUidPrefix. Anything else is dropped.
                System.arraycopy(packetByte, 4, uidPrefixbyte, 0, 6);
                String uidPrefix = AppCommonConvertUtils.bytes2String(uidPrefixbyte);
                if (currUidPrefix == null) return;//为空表示来自不同设备的广播
                if (uidPrefix.equals(currUidPrefix)) {
                    BleResultEvent dataEvent = new BleResultEvent(PREFIX_RECEIVE_F3, packetByte);
                    EventBus.getDefault().post(dataEvent);
                }
            } else if (command == PREFIX_RECEIVE_F5) {
                LogUtils.dTag("BleManager", "ble receive f5 temp = " + commandHex + ",currUidPrefix=" + currUidPrefix);
                byte[] uidPrefixbyte = new byte[6];
                System.arraycopy(packetByte, 4, uidPrefixbyte, 0, 6);
                String uidPrefix = AppCommonConvertUtils.bytes2String(uidPrefixbyte);
                // With no current setup, the advert triggers a reset advert and then a stop of
                // advertising. If no stored UID contains the prefix, the device is appended and
                // its raw packet is posted under the 0xF1 code, so listeners treat it as a
                // discovery.
                if (currUidPrefix == null) {//为空表示来自不同设备的广播
                    //设备重启后第一个未绑定的设备的广播
                    bleReset(uidPrefix);
                    //停止发送广播
                    stopAdvertising();
                    if (!hasExist(uidPrefix, 0)) {
                        Device device = new Device(uidPrefix, getContext());
                        devices.add(device);
                        BleResultEvent dataEvent = new BleResultEvent(PREFIX_RECEIVE_F1, packetByte);
                        EventBus.getDefault().post(dataEvent);
                    }
                } else {
                    // With a setup active, only a matching prefix is forwarded, tagged with 0xF5.
                    if (uidPrefix.equals(currUidPrefix)) {
                        BleResultEvent dataEvent = new BleResultEvent(PREFIX_RECEIVE_F5, packetByte);
                        EventBus.getDefault().post(dataEvent);
                    }
                }
            } else if (command == PREFIX_RECEIVE_F7) {
                //获取uid前缀判断是否等于
                byte[] uidPrefixbyte = new byte[6];
                //将f7去掉的uid出来
                System.arraycopy(packetByte, 4, uidPrefixbyte, 0, 6);
                String uidPrefix = AppCommonConvertUtils.bytes2String(uidPrefixbyte);
                LogUtils.dTag(TAG, "ble receive type = 0xf7.." + packetByte[10] + ",uidPrefix=" + uidPrefix + ",currUidPrefix=" + currUidPrefix);
                // equals on the parsed prefix is false for a null currUidPrefix, so nothing is
                // forwarded outside a setup.
                if (uidPrefix.equals(currUidPrefix)) {
                    BleResultEvent dataEvent = new BleResultEvent(PREFIX_RECEIVE_F7, packetByte);
                    EventBus.getDefault().post(dataEvent);
                }
            } else if (command == PREFIX_RECEIVE_FD) {
                Log.d("BleManager", "ble receive type = 0xfd");
                byte[] uidPrefixbyte = new byte[6];
                System.arraycopy(packetByte, 4, uidPrefixbyte, 0, 6);
                String uidPrefix = AppCommonConvertUtils.bytes2String(uidPrefixbyte);
                // Forwarded only for the device being set up, in the same way as the 0xF7 branch.
                if (uidPrefix.equals(currUidPrefix)) {
                    BleResultEvent dataEvent = new BleResultEvent(PREFIX_RECEIVE_FD, packetByte);
                    EventBus.getDefault().post(dataEvent);
                }
            } else if (command == 255) {
                byte[] uidPrefixbyte = new byte[6];
                System.arraycopy(packetByte, 4, uidPrefixbyte, 0, 6);
                String uidPrefix = AppCommonConvertUtils.bytes2String(uidPrefixbyte);
                // Info segments from any device other than the current one are ignored.
                if (currUidPrefix == null || uidPrefix == null || !uidPrefix.equals(currUidPrefix))
                    return;//为空表示来自不同设备的广播
                // Byte 11 is the total length, byte 12 the segment number, and 16 data bytes from
                // offset 13 fill slot senNum*16. For example, with totalLen 40, segment 0 requests
                // 1, segment 1 requests 2, and segment 2 meets 2 < 40/16 = 2 as false, so assembly
                // finishes.
                byte totalLen = packetByte[11];
                byte senNum = packetByte[12];
                Log.d("BleManager", "type = 0xff,uidPrefix=" + uidPrefix + ".currUidPrefix=" + currUidPrefix + ",totalLen = " + totalLen + "，senNum =" + senNum);
                if (infobytes == null) infobytes = new byte[48];
                System.arraycopy(packetByte, 13, infobytes, senNum * 16, 16);
                if (senNum < totalLen / 16) {
                    getDeviceInfoAdvertising(senNum + 1);
                } else {
                    // On the last segment this sends the reset advert, stops advertising, decodes
                    // the buffer and posts the UID and ICCID.
                    bleReset(uidPrefix);
                    //停止发送广播
                    stopAdvertising();
                    getDeviceInfo();
                    segNum = 0;
                }
            }
        } catch (Exception e) {
            LogUtils.dTag("BleManager", "ble,Exception:" + e.getCause() + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Registers only on API 33 and later, while unregisterBluetoothReceiver forwards its call on
     * every version.
     */
    public static void registerBluetoothReceiver(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            BleAdvertisingModel.getInstance().registerBluetoothReceiver(context);
        }
    }

    /**
     * Stops the scanner first and then drops GATT links, stamping releaseLastTime when any were
     * disconnected.
     */
    public static void releaseBlueScanAndConnect() {
        BleAdvertisingModel.getInstance().releseBlueToothScanner();
        releaseGattDev();
    }

    public static void releaseGattDev() {
        if (BleGattModel.getInstance().disconnectAllIfNeeded()) {
            releaseLastTime = System.currentTimeMillis();
        }
    }

    /**
     * Removes both the truncated key and the UID as given, so a full UID or a bare prefix clears
     * the same entry from both maps.
     */
    public static void removeBluetoothDevice(String uid) {
        if (mBluetoothDevMap != null && uid != null) {
            if (uid.length() > 6) {
                mBluetoothDevMap.remove(uid.substring(0, 6));
            }
            mBluetoothDevMap.remove(uid);
        }
        if (mBleDevLastScanTimeMap != null && uid != null) {
            if (uid.length() > 6) {
                mBleDevLastScanTimeMap.remove(uid.substring(0, 6));
            }
            mBleDevLastScanTimeMap.remove(uid);
        }

    }

    /**
     * Deletes every entry equal to the truncated UID. The i-- rechecks the index after each
     * removal, so for [A, A, B] both A entries go.
     */
    public static synchronized void removeUidFromIgnoreBleList_Add(String newUid) {
        if (newUid == null) return;
        if (newUid != null && newUid.length() > 6) {
            newUid = newUid.substring(0, 6);
        }
        LogUtils.iTag("BleManager", "remove Uid from IgnoreBleList  Uid=" + newUid);
        if (mAddIgnoreBleUidList != null)
            for (int i = 0; i < mAddIgnoreBleUidList.size(); i++) {
                if (newUid.equals(mAddIgnoreBleUidList.get(i))) {
                    mAddIgnoreBleUidList.remove(i);
                    i--;
                }
            }
    }

    /**
     * Repair-list counterpart of removeUidFromIgnoreBleList_Add, with the same truncation and
     * removal of every match.
     */
    public static synchronized void removeUidFromIgnoreBleList_Repair(String newUid) {
        if (newUid == null) return;
        if (newUid != null && newUid.length() > 6) {
            newUid = newUid.substring(0, 6);
        }
        LogUtils.iTag("BleManager", "remove Uid from IgnoreBleList  Uid=" + newUid);
        if (mRepairIgnoreBleUidList != null)
            for (int i = 0; i < mRepairIgnoreBleUidList.size(); i++) {
                if (newUid.equals(mRepairIgnoreBleUidList.get(i))) {
                    mRepairIgnoreBleUidList.remove(i);
                    i--;
                }
            }
    }

    /**
     * Stamps the prefix with the current elapsedRealtime. perData calls it only for adverts it
     * forwards, so throttling counts from the last forwarded packet.
     */
    public static void setBluetoothDeviceNewTime(String uid) {
        if (mBleDevLastScanTimeMap == null || TextUtils.isEmpty(uid)) return;
        try {
            if (uid != null && uid.length() > 6) {
                uid = uid.substring(0, 6);
            }
            mBleDevLastScanTimeMap.put(uid, SystemClock.elapsedRealtime());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call replaces the weak reference and also hands the same context to BleGattModel.
     */
    public static void setContext(Context context) {
        sContextRef = new WeakReference<>(context);
        BleGattModel.getInstance().setContext(context);
    }

    /**
     * Only toggles the scan flag on the advertising settings. The scanner set up in initBle acts
     * on that flag.
     */
    public static void startScanBle() {
        BleAdvertisingModel.getInstance().getBleAvertisingSettings().setScan(true);
    }

    public static void stopAdvertising() {
        BleAdvertisingModel.getInstance().stopAdvertising();
    }

    public static void stopScanBle() {
        BleAdvertisingModel.getInstance().getBleAvertisingSettings().setScan(false);
    }

    public static void unregisterBluetoothReceiver(Context context) {
        BleAdvertisingModel.getInstance().unregisterBluetoothReceiver(context);
    }

    /**
     * 上报绑定失败的埋点数据
     */
    public static void updateLog(int errCode, String errInfo, String netType, String tempToken, String scope) {
        try {
            String uid = currUidPrefix;
            if (currDevice != null) {
                uid = currDevice.getUid();
            }
            if (TextUtils.isEmpty(uid)) {
                uid = "uid_null";
            }
            if (!ReportManager.get().isCanReport(uid, errCode, System.currentTimeMillis())) {
                return;
            }
            String bindType = "ble";
            if (BleManager.isBle) {
                bindType = "ble";
            } else {
                bindType = "scan code";
            }
            LogExtraInfo logExtraInfo = new LogExtraInfo();
            logExtraInfo.setBindType(bindType);
            // Formats the app name and version, then "/Android" and the OS release. For example,
            // name N, version 2.0 and release 13 give "N2.0/Android13".
            logExtraInfo.setApp_version(String.format("%s%s/%s%s", StringUtils.getString(R.string.app_name), UbiaApplication.getVersionName(), "Android", Build.VERSION.RELEASE));
            if (currDevice != null) {
                if (currDevice.deviceInfo != null) {
                    logExtraInfo.setIs4GDevice(currDevice.deviceInfo.is4GDevice);
                    logExtraInfo.setModelnum(currDevice.deviceInfo.modelNum);
                    logExtraInfo.setDeviceType(currDevice.deviceInfo.deviceType);
                    logExtraInfo.setSimStatus(currDevice.deviceInfo.net_status);
                }
            }
            // The login id comes from the LAST_USER_NAME config entry. The extra info is
            // serialized with HTML escaping disabled, so characters such as "<" and "=" stay
            // literal in the JSON.
            logExtraInfo.setUser_loginID(new ActivityHelper(getContext()).getConfig("LAST_USER_NAME"));
            String extInfo = new GsonBuilder().disableHtmlEscaping().create().toJson(logExtraInfo);

            // Sends one failure record that combines the caller's error fields with the add-device
            // track id and the resolved UID.
            SetupUtil.updateBeanLog(new AddDevFailBean()
                    .setErrCode(errCode)
                    .setErr_desc(errInfo)
                    .setNet_type_e(netType)
                    .setTemp_token(tempToken)
                    .setExtra_info(extInfo)
                    .setErr_scope_e(scope)
                    .setTrack_id(UserManager.getInstance().getAddDeviceTrackId())
                    .setUid(uid)
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
