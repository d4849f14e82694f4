/*
 * Runs one BLE GATT session at a time and converts between app commands and the device's tagged
 * byte frames. Each connect request gets a session id from a counter held under gattLifecycleLock.
 * A single-thread executor performs connects and closes, starting a connect no sooner than 2 s
 * after the last close. Every callback and queued operation checks isCurrentGatt, so a superseded
 * session cannot act. Setup runs service discovery, characteristic lookup, an MTU request and a
 * notification descriptor write, and only then sets btGattStep to 2. Outgoing frames go through
 * sendDataToDevice into the OperationQueue; replies reach checkReceiveGattData, which dispatches
 * on the first byte and posts EventBus events.
 */
package cn.sylato.device.ble;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import cn.sylato.bean.WifiInfo;
import cn.sylato.mv.data.busevent.BleAPNDataEvent;
import cn.sylato.mv.data.busevent.BleDeviceInfoDataEvent;
import cn.sylato.mv.data.busevent.BleDeviceStateEvent_V2;
import cn.sylato.mv.data.busevent.BleFinishEsimUpdataCmdEvent;
import cn.sylato.mv.data.busevent.BleGattBindEvent;
import cn.sylato.mv.data.busevent.BleGattStateEvent;
import cn.sylato.mv.data.busevent.BleRedTeaFailReasonEvent;
import cn.sylato.mv.data.busevent.BleSendCountryCmdEvent;
import cn.sylato.mv.data.busevent.BleSendEsimUpdataCmdEvent;
import cn.sylato.mv.data.busevent.BleSendRedTeaCardEvent;
import cn.sylato.mv.data.busevent.BleSendRedTeaImeiEvent;
import cn.sylato.mv.data.busevent.BleSendResetEvent;
import cn.sylato.mv.data.busevent.BleSendRouterUidEvent;
import cn.sylato.mv.data.busevent.BleSendWifiEvent;
import cn.sylato.mv.data.busevent.BleSwitchEsimCmdEvent;
import cn.sylato.mv.data.busevent.BleWifiListsDataEvent;
import cn.sylato.mv.utils.ThreadUtil;

import com.cysatec.Device;
import com.blankj.utilcode.util.LogUtils;
import com.steelmate.androidbleadvertisesettings.AppCommonContextUtils;
import com.steelmate.androidbleadvertisesettings.AppCommonConvertUtils;
import com.sylato.IOTC.Packet;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.greenrobot.eventbus.EventBus;

@RequiresApi

public class BleGattModel {

    /**
     * Lazily created singleton; volatile so that a thread reading it without the class lock in
     * getInstance sees a fully constructed object.
     */
    private static volatile BleGattModel sBleGattModel = null;
    private final String TAG = "BleGattModel";
    /**
     * The connection of the active session. It is written only under gattLifecycleLock
     * (connectToDeviceInternal, requestDisconnect, handleGattFailure, closeGattInternal) and is
     * compared by reference in isCurrentGatt, so a callback that carries any other BluetoothGatt
     * instance counts as stale.
     */
    public volatile BluetoothGatt bluetoothGatt;


    /**
     * SSID count taken from byte 2 of Wi-Fi list segment 0 and copied into every WifiInfo that
     * checkSsidListData builds.
     */
    private int ssidNumber = 0;


    /**
     * Index of the last Wi-Fi list segment stored, or -1 while no list is being assembled;
     * receiveWifiListsByte uses it to drop a repeated segment, and checkSsidListData sets it back
     * to -1.
     */
    private int currCountingSeg = -1;

    /**
     * Becomes true only in markGattReady; while false, sendDataToDevice refuses every write.
     */
    public volatile boolean isGattConnect = false;
    /**
     * One-shot flag that connectToDevice(BluetoothDevice) reads and clears, so a
     * setConnectHighLeval(true) call affects only the next connect.
     */
    public volatile boolean isHighConnect = false;

    /**
     * Wall-clock millis at which the latest queued write actually started, stamped inside the
     * write operation rather than when sendDataToDevice was called.
     */
    public volatile long sendDataTime = 0;
    /**
     * Collects the text of a multi-segment 0xE8 reply until its final segment; replaced by a new
     * buffer whenever segment 1 arrives.
     */
    public StringBuffer saveAtcmdBuffer = new StringBuffer();
    /**
     * Request id of segment 1 of the 0xE8 reply being assembled; later segments are compared
     * against it for logging only.
     */
    private int requestId = -1;

    /**
     * Selects the parser for 0xFF device info frames; true until startGetDeviceInfo sets it.
     */
    private boolean isGet4GInfo = true;
    /**
     * A weak reference does not keep the given Context reachable; getContext uses the application
     * from AppCommonContextUtils when setContext was never called.
     */
    private WeakReference<Context> sContextRef;
    /**
     * One daemon thread runs every connect and close task, so a close and the following connect
     * execute in order and never overlap.
     */
    private final ScheduledThreadPoolExecutor gattLifecycleExecutor;
    /**
     * Guards the session fields, bluetoothGatt, the characteristic references and the BleManager
     * connecting and step flags together; methods ending in Locked expect it held.
     */
    private final Object gattLifecycleLock = new Object();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final long GATT_MIN_DATA_INTERVAL_MS = 150L;
    /**
     * Queue for the MTU, descriptor, write and read requests. Its scheduler reports time from
     * elapsedRealtime, which keeps counting in deep sleep, and posts delayed work on the main
     * looper through mainHandler, so those callbacks run on the main thread.
     * GATT_MIN_DATA_INTERVAL_MS is passed as its last argument.
     */
    private final OperationQueue operationQueue = new OperationQueue(
            new OperationQueue.Scheduler() {
                @Override
                public long now() {
                    return SystemClock.elapsedRealtime();
                }

                @Override
                public void postDelayed(final Runnable runnable, final long delayMillis) {
                    mainHandler.postDelayed(runnable, delayMillis);
                }

                @Override
                public void removeCallbacks(final Runnable runnable) {
                    mainHandler.removeCallbacks(runnable);
                }
            },
            10000L,
            GATT_MIN_DATA_INTERVAL_MS);
    /**
     * Minimum gap between closing one GATT and opening the next; both connect paths compute this
     * value minus the time elapsed since lastGattCloseElapsedTime.
     */
    private static final long GATT_RELEASE_CONNECT_INTERVAL_MS = 2_000L;
    /**
     * Callback of the latest connect attempt; cleared together with the other references.
     */
    private SessionGattCallback mInnerGattCallback;
    /**
     * Source of session ids. It is incremented only under the lock, by connects, releases and
     * failures, so each of these produces a new value and all older ids stop matching
     * activeSessionId. It starts at 0 and every id handed out is at least 1.
     */
    private long lifecycleGeneration;
    /**
     * Id of the only session whose callbacks and queued operations may still act; any other id is
     * stale.
     */
    private volatile long activeSessionId;
    /**
     * Address of the device being connected or connected. Release and failure set it to null, so a
     * later request for the same device is not taken as a duplicate.
     */
    private volatile String targetDeviceAddress;
    /**
     * Set by requestDisconnect and cleared only at the start of the next accepted connectToDevice.
     * While true, isCurrentGatt is false for every session and sendDataToDevice refuses to write.
     */
    private volatile boolean releaseRequested;
    /**
     * elapsedRealtime of the most recent close, or of a release that had no GATT to close; 0 until
     * either happens, which gives a zero delay for the first connect.
     */
    private volatile long lastGattCloseElapsedTime;
    /**
     * The delayed connectToDeviceInternal task, if any; a superseded one is cancelled and, through
     * the remove-on-cancel policy, leaves the executor queue at once.
     */
    private ScheduledFuture<?> pendingConnectTask;


    /**
     * Service that must be present; findCharacteristics fails setup when the discovered services
     * lack it.
     */
    public static final UUID OTA_SERVICE_UUID = UUID.fromString("0000ff20-0000-1000-8000-00805f9b34fb");
    /**
     * Preferred write characteristic; when absent, the scan in findCharacteristics takes the first
     * writable one instead.
     */
    public static final UUID OTA_DATA_OUT_UUID = UUID.fromString("0000ff21-0000-1000-8000-00805f9b34fb");
    /**
     * Preferred notify characteristic; when absent, the scan takes the first one with notify or
     * indicate.
     */
    public static final UUID OTA_DATA_NOTIFY_UUID = UUID.fromString("0000ff22-0000-1000-8000-00805f9b34fb");
    /**
     * Standard Client Characteristic Configuration descriptor, written in enableNotifications to
     * switch notifications or indications on at the device.
     */
    public static final UUID CLIENT_CHARACTERISTIC_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final UUID BLUETOOTH_SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    public static final int MANUFACTURER_ID = 0xFFF6;

    /**
     * These references are set by findCharacteristics and cleared by clearGattReferencesLocked;
     * dataOutCharacteristic is the target of every write and of the read that may follow it.
     */
    public BluetoothGattService gattService;
    public BluetoothGattCharacteristic dataOutCharacteristic;
    public BluetoothGattCharacteristic dataNotifyCharacteristic;
    public BluetoothGattCharacteristic dataInCharacteristic;

    /**
     * Number of random bytes getSha256Byte places ahead of the payload and sends in clear.
     */
    private static final int NONCE_LEN = 8;

    /**
     * Reassembly buffer for the Wi-Fi list, totalSeg × 100 bytes; set back to null after
     * checkSsidListData parses it.
     */
    private byte[] ssidArr;

    /**
     * 单例模式，获取BleGattModel实例
     *
     * @return BleGattModel实例
     */
    public static BleGattModel getInstance() {
        // Double-checked locking: the second null check inside the class lock stops two threads
        // that both saw null from creating two instances.
        if (sBleGattModel == null) {
            synchronized (BleGattModel.class) {
                if (sBleGattModel == null) {
                    sBleGattModel = new BleGattModel();
                }
            }
        }
        return sBleGattModel;
    }

    /**
     * 私有构造函数，初始化Executor
     */
    private BleGattModel() {
        // The lifecycle thread is a daemon so it does not keep the process alive; remove-on-cancel
        // drops a cancelled delayed connect from the queue immediately instead of at its due time.
        gattLifecycleExecutor = new ScheduledThreadPoolExecutor(1, runnable -> {
            final Thread thread = new Thread(runnable, "BleGattLifecycle");
            thread.setDaemon(true);
            return thread;
        });
        gattLifecycleExecutor.setRemoveOnCancelPolicy(true);
    }


    /**
     * 关闭GATT连接
     *
     * @param gatt BluetoothGatt对象
     */
    public void closeGatt(final BluetoothGatt gatt) {
        // Null is ignored. When gatt is the active connection the full release path runs,
        // resetting the session id, step flags and pending connect; any other gatt is only closed
        // on the lifecycle thread, leaving the current session untouched.
        if (gatt == null) {
            return;
        }
        if (bluetoothGatt == gatt) {
            requestDisconnect("closeGatt(callback)");
            return;
        }
        gattLifecycleExecutor.execute(() -> closeGattInternal(gatt));
    }

    /**
     * 关闭GATT连接
     */
    public void closeGatt() {
        // Same release path as disconnectAllIfNeeded, with the result discarded.
        requestDisconnect("closeGatt");
    }


    /**
     * Caller must hold gattLifecycleLock. Resets the operation queue to session 0, an id never
     * handed to a connect, then clears the characteristics, the ready flag, BleManager's
     * connecting and step flags and the callback. bluetoothGatt itself is left alone; callers null
     * it where needed.
     */
    private void clearGattReferencesLocked() {
        operationQueue.reset(0);
        gattService = null;
        dataNotifyCharacteristic = null;
        dataInCharacteristic = null;
        dataOutCharacteristic = null;
        isGattConnect = false;
        BleManager.bleConnecting = false;
        BleManager.btGattStep = 0;
        mInnerGattCallback = null;
    }

    /**
     * Every caller reaches this on the lifecycle thread. It turns notifications off for every
     * discovered characteristic and disconnects; the finally block closes the gatt and stamps the
     * close time even if disconnecting threw, so the 2 s spacing counts from the real close.
     */
    private void closeGattInternal(final BluetoothGatt gatt) {
        if (gatt == null) {
            return;
        }
        try {
            ContextCompat.checkSelfPermission(getContext(), Manifest.permission.BLUETOOTH_CONNECT);
            for (final BluetoothGattService service : gatt.getServices()) {
                for (final BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                    gatt.setCharacteristicNotification(characteristic, false);
                }
            }
            gatt.disconnect();
        } catch (Exception e) {
            LogUtils.eTag(TAG, "disconnect GATT exception: " + e.getMessage());
        } finally {
            try {
                gatt.close();
            } catch (Exception e) {
                LogUtils.eTag(TAG, "close GATT exception: " + e.getMessage());
            }
            lastGattCloseElapsedTime = SystemClock.elapsedRealtime();
        }
        // Only the held gatt clears shared state; closing a stale or already replaced gatt must
        // not wipe references that belong to a newer session.
        synchronized (gattLifecycleLock) {
            if (bluetoothGatt == gatt) {
                bluetoothGatt = null;
                clearGattReferencesLocked();
            }
        }
    }

    /**
     * Closes a gatt whose callback arrived for a session that is no longer current; the close is
     * handed to the lifecycle thread so the callback thread does not wait on disconnect and close.
     */
    private void closeStaleGatt(
            final BluetoothGatt gatt,
            final long sessionId,
            final String callbackName) {
        LogUtils.iTag(TAG, "ignore stale " + callbackName + ",session=" + sessionId);
        gattLifecycleExecutor.execute(() -> closeGattInternal(gatt));
    }

    /**
     * 连接设备（使用已设置的高连接标志）
     *
     * @param device 蓝牙设备
     */
    public void connectToDevice(@Nullable final BluetoothDevice device) {
        // Reads and resets isHighConnect before delegating: after setConnectHighLeval(true) the
        // first call requests high connection priority and a second call does not.
        final boolean highConnect = isHighConnect;
        isHighConnect = false;
        connectToDevice(device, highConnect);
    }


    /**
     * Records the request under the lock and schedules the real work. A request is dropped when
     * the same address is already connecting, at step 1 or at step 2 and no release is pending.
     * Otherwise it takes a new session id, cancels any older pending task, marks bleConnecting and
     * waits out the rest of the 2 s gap: a close 500 ms ago gives delayMs 1500, a close 3 s ago
     * gives 0.
     */
    public void connectToDevice(@Nullable final BluetoothDevice device, final boolean highConnect) {
        if (device == null) {
            return;
        }
        final String address = device.getAddress();
        final long sessionId;
        final long delayMs;
        synchronized (gattLifecycleLock) {
            final boolean sameTarget = TextUtils.equals(targetDeviceAddress, address)
                    && (BleManager.bleConnecting
                    || BleManager.btGattStep == 1
                    || BleManager.btGattStep == 2);
            if (!releaseRequested && sameTarget) {
                LogUtils.iTag(TAG, "connectToDevice ignore duplicate request, address=" + address);
                return;
            }
            releaseRequested = false;
            // The new id is published before scheduling, so from here on every callback and queued
            // operation of the previous session fails isCurrentGatt.
            sessionId = lifecycleGeneration + 1;
            lifecycleGeneration = sessionId;
            activeSessionId = sessionId;
            targetDeviceAddress = address;
            if (pendingConnectTask != null) {
                pendingConnectTask.cancel(false);
            }
            delayMs = Math.max(0L, GATT_RELEASE_CONNECT_INTERVAL_MS
                    - (SystemClock.elapsedRealtime() - lastGattCloseElapsedTime));
            // Step 0 with bleConnecting true marks a pending connect; requestDisconnect counts
            // bleConnecting as something to release even before any GATT exists.
            BleManager.btGattStep = 0;
            BleManager.bleConnecting = true;
            pendingConnectTask = gattLifecycleExecutor.schedule(
                    () -> connectToDeviceInternal(device, sessionId, highConnect),
                    delayMs,
                    TimeUnit.MILLISECONDS);
        }
        LogUtils.iTag(TAG, "connectToDevice queued, address=" + address
                + ",session=" + sessionId + ",delayMs=" + delayMs);
    }

    /**
     * Runs on the lifecycle thread and returns early if a release or newer request replaced this
     * session. Closing a previous gatt stamps a fresh close time, so the recomputed delay is close
     * to 2000 ms and the task reschedules itself; the second run normally finds no gatt and a
     * non-positive delay and opens the connection.
     */
    private void connectToDeviceInternal(
            @NonNull final BluetoothDevice device,
            final long sessionId,
            final boolean highConnect) {
        synchronized (gattLifecycleLock) {
            if (releaseRequested || sessionId != activeSessionId) {
                LogUtils.iTag(TAG, "connectToDevice canceled before connect, session=" + sessionId);
                return;
            }
            pendingConnectTask = null;
        }
        final BluetoothGatt previousGatt = bluetoothGatt;
        if (previousGatt != null) {
            LogUtils.iTag(TAG, "connectToDevice close previous GATT before reconnect, session="
                    + sessionId);
            closeGattInternal(previousGatt);
        }
        // Recomputed because the delay chosen in connectToDevice was based on a close time that
        // the close just above may have moved forward.
        final long connectDelayMs = GATT_RELEASE_CONNECT_INTERVAL_MS
                - (SystemClock.elapsedRealtime() - lastGattCloseElapsedTime);
        if (connectDelayMs > 0) {
            synchronized (gattLifecycleLock) {
                // Rescheduled only while still current; a superseded session simply ends here
                // without any event.
                if (!releaseRequested && sessionId == activeSessionId) {
                    pendingConnectTask = gattLifecycleExecutor.schedule(
                            () -> connectToDeviceInternal(device, sessionId, highConnect),
                            connectDelayMs,
                            TimeUnit.MILLISECONDS);
                }
            }
            LogUtils.iTag(TAG, "connectToDevice wait after GATT close, session=" + sessionId
                    + ",delayMs=" + connectDelayMs);
            return;
        }
        BluetoothGatt createdGatt = null;
        try {
            ContextCompat.checkSelfPermission(getContext(), Manifest.permission.BLUETOOTH_CONNECT);
            // Each attempt gets its own callback bound to this session id, so events from an
            // earlier gatt can be recognised as stale.
            mInnerGattCallback = new SessionGattCallback(sessionId);
            LogUtils.iTag(TAG, "connectToDevice start, address=" + device.getAddress()
                    + ",session=" + sessionId + ",isHighConnect=" + highConnect);
            // autoConnect false asks for a direct connection attempt; TRANSPORT_LE forces the LE
            // transport on dual-mode devices.
            createdGatt = device.connectGatt(getContext(), false, mInnerGattCallback, BluetoothDevice.TRANSPORT_LE);
            synchronized (gattLifecycleLock) {
                // The gatt is published only if no release or newer request arrived during
                // connectGatt. A null gatt, or a session that became stale, falls through to the
                // cleanup below.
                if (!releaseRequested && sessionId == activeSessionId) {
                    bluetoothGatt = createdGatt;
                    if (createdGatt != null && highConnect) {
                        createdGatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
                    }
                    if (createdGatt != null) {
                        return;
                    }
                } else {
                    LogUtils.iTag(TAG, "connectToDevice became stale while opening, session="
                            + sessionId);
                }
            }
        } catch (final SecurityException exception) {
            LogUtils.eTag(TAG, "缺少蓝牙权限 Security exception: " + exception.getMessage());
        } catch (final Exception exception) {
            LogUtils.eTag(TAG, "connectToDevice exception: " + exception.getMessage());
        }
        // A gatt opened for a stale or failed attempt is closed here rather than left open.
        if (createdGatt != null) {
            closeGattInternal(createdGatt);
        }
        // Failure is reported only while this session is still active; a superseded attempt ends
        // silently. Bumping the generation makes any late callback of this attempt stale, and step
        // 3 with BleGattStateEvent(3) is the same state handleGattFailure uses for a disconnect.
        boolean activeFailure = false;
        synchronized (gattLifecycleLock) {
            if (sessionId == activeSessionId) {
                activeFailure = true;
                activeSessionId = ++lifecycleGeneration;
                targetDeviceAddress = null;
                clearGattReferencesLocked();
                BleManager.btGattStep = 3;
            }
        }
        if (activeFailure) {
            EventBus.getDefault().post(new BleGattStateEvent(3));
        }
    }

    /**
     * 发送APN配置到设备
     *
     * @param APN        APN名称
     * @param userName   用户名
     * @param psw        密码
     * @param simCardNum SIM卡编号
     * @return 发送是否成功
     */
    public boolean startSetAPNInfo(String APN, String userName, String psw, int simCardNum) {
        // Builds the 0xFC frame with getAPNInfoData and queues it; the log line runs only when
        // queuing failed.
        byte[] sendData = getAPNInfoData(APN, userName, psw, simCardNum);
        boolean isSendSuccess = sendDataToDevice(sendData);
        if (!isSendSuccess) {
            LogUtils.iTag(TAG, "start SetAPNInfo send apn=" + APN + ",userName=" + userName + ",switchSim=" + simCardNum);
        }
        return isSendSuccess;
    }

    /**
     * 获取设备信息
     *
     * @param is4G 是否为4G设备
     * @return 发送是否成功
     */
    public boolean startGetDeviceInfo(boolean is4G) {
        // isGet4GInfo is set before sending so that the 0xFF reply, arriving by notification or by
        // the read queued after the write, reaches the matching parser.
        isGet4GInfo = is4G;
        byte[] sendData = getDeviceInfoByte();
        boolean isSendSuccess = sendDataToDevice(sendData);
        if (!isSendSuccess) {
            LogUtils.eTag(TAG, "start GattGetDeviceInfo send failed，is4G=" + is4G);
        }
        return isSendSuccess;
    }

    /**
     * 将字节数组转换为十六进制字符串
     *
     * @param bytes 字节数组
     * @return 十六进制字符串
     */
    public static String printHex(byte[] bytes) {
        // Two lowercase hex digits per byte, e.g. {0x0A, (byte) 0xFF} gives "0aff"; Formatter
        // treats a Byte argument to %x as 8-bit unsigned, so negative bytes still print two
        // digits.
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /**
     * 初始化GATT连接标志
     */
    public void initGATTConnect() {
        // Clears only the ready flag; the session, gatt and queue stay as they are, and
        // sendDataToDevice refuses writes until markGattReady runs again.
        isGattConnect = false;
    }


    /**
     * The first byte, read through its hex text, gives a tag from 0 to 255 that selects the
     * parser; tag 0xF1 is left out of the debug log. Unknown tags do nothing. Any exception from a
     * parser, including the one an empty array raises at data[0], is caught and printed here.
     */
    public void checkReceiveGattData(@Nullable byte[] data) {
        if (data == null) {
            return;
        }
        try {
            String labelTag = AppCommonConvertUtils.byte2StringHex(data[0]);
            int labelTagInt = Integer.parseInt(labelTag, 16);
            if (labelTagInt != 0xf1) {
                LogUtils.dTag(TAG, "接收Gatt数据 ,0x" + labelTag + ",length=" + data.length + ",data=" + AppCommonConvertUtils.bytesToHex2(data));
            }
            if (labelTagInt == 0xf7) {
                receiveBindResult((data));
            } else if (labelTagInt == 0xfd) {
                receiveAPNInfoByte(data);
            } else if (labelTagInt == 0xff) {
                LogUtils.dTag(TAG, "read  Gatt ,is4G=" + isGet4GInfo);
                // A frame longer than 52 bytes goes to the 4G parser even after a Wi-Fi query; a
                // frame of 52 bytes or fewer after a 4G query reaches receiveDeviceInfoByte_4G,
                // which rejects it, so no event is posted.
                if (isGet4GInfo || data.length > 52) {
                    receiveDeviceInfoByte_4G(data);
                } else {
                    receiveDeviceInfoByte_Wifi(data);
                }
            } else if (labelTagInt == 0xf1) {
                receiveDeviceStateResult(data);
            } else if (labelTagInt == 0xe2) {
                receiveWifiListsByte(data);
            } else if (labelTagInt == 0xf3) {
                receiveSetWifiPwByte(data);
            } else if (labelTagInt == 0xe4) {
                receiveSeRouterUidByte(data);
            } else if (labelTagInt == 0xe8) {
                receiveRedTeaCardByte(data);
            } else if (labelTagInt == 0xea) {
                receiveRedTeaImeiByte(data);
            } else if (labelTagInt == 0xec) {
                receiveRedTeaFailByte(data);
            } else if (labelTagInt == 0xc2) {
                receiveSetNoSleepByte(data);
            } else if (labelTagInt == 0xd2) {
                receiveApAndOfflineWifiByte(data);
            } else if (labelTagInt == 0xc9) {
                receiveResetDevByte(data);
            } else if (labelTagInt == 0xd4) {
                receiveSendEsimUpdataCmdByte(data);
            } else if (labelTagInt == 0xd6) {
                receiveSimSwitchEsimCmdByte(data);
            } else if (labelTagInt == 0xd8) {
                receiveFinishEsimCmdByte(data);
            } else if (labelTagInt == 0xda) {
                receiveSendCountryCmdEventByte(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置AP模式
     */
    public void setApMode(String deviceID) {
        // Wraps the two-byte 0xC7 frame with getSha256Byte keyed by deviceID, giving 34 bytes: 2
        // header, 20 signature, 8 nonce, 1 length, 2 encrypted, 1 trailing number. The send result
        // is not returned; a null frame makes sendDataToDevice return false.
        try {
            byte[] sendData;
            //标签 1字节＋payload 1字节
            byte[] labels = {(byte) 0xc7, 0x01};
            sendData = getSha256Byte(deviceID, labels);
            sendDataToDevice(sendData);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * 处理从 WiFi 设备接收到的设备信息，并通过事件总线（EventBus）发送至后续组件
     */
    private void receiveDeviceInfoByte_Wifi(@NonNull byte[] data) {
        // Layout: work status at 13, signal byte at 14 and a 20-byte UID at 31..50. Frames longer
        // than 52 bytes are rejected, and the posted event carries a null ICCID.
        try {
            LogUtils.dTag(TAG, "receive DeviceInfoByte_Wifi type ==0xff 查询设备信息回调,data.length=" + data.length);
            if (data.length > 52) {
                LogUtils.eTag(TAG, "receive wifi设备 返回长度大于52, return!");
                return;
            }
            byte work_status = data[13];            //- 工作状态，唤醒，休眠
            byte ble_sq = data[14];//4g 版本是蓝牙中继信号强度，wifi信号强度
            byte[] uid_20 = new byte[20];
            System.arraycopy(data, 31, uid_20, 0, 20);
            String uid = AppCommonConvertUtils.bytes2String(uid_20);
            String iccid = null;
            BleDeviceInfoDataEvent event = new BleDeviceInfoDataEvent(uid, iccid);
            event.work_status = work_status;
            event.ble_sq = ble_sq;
            Log.d(TAG, "receive DeviceInfoByte_Wifi uid =" + uid + ",iccid=" + iccid + ",work_status=" + work_status + ",ble_sq=" + ble_sq);
            EventBus.getDefault().post(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 接收 4G 设备信息
     */
    private void receiveDeviceInfoByte_4G(@NonNull byte[] data) {
        // Requires more than 52 bytes. Byte 15 is an offset that shifts every later field; with
        // offset 0 the signal is at 25, UID at 26..45, ICCID at 46..65, SIM error code at 82, SIM
        // index at 83 and user ICCID at 84..103. Optional fields are read only when the frame
        // reaches them, otherwise they keep their defaults: empty UID, null ICCIDs, error code -1,
        // index 0.
        try {
            LogUtils.dTag(TAG, "receive DeviceInfoByte 4G type ==0xff 查询设备信息回调 ,length=" + data.length);
            if (data.length <= 52) {
                LogUtils.eTag(TAG, "receive 4g设备信息  返回长度小于52, return!");
                return;
            }
            byte work_status = data[13];            //- 工作状态，唤醒，休眠
            byte error_code_4g = data[14];          //- mifi 4g错误码
            int uuid_offset = data[15];

            // 以下各字段位置都相对 uuid_offset 偏移
            int uid_start = uuid_offset + 26;
            int uid_end = uuid_offset + 46;
            int iccid_end = uuid_offset + 66;
            int sim_error_code_index = uuid_offset + 82;
            int sim_index_index = uuid_offset + 83;
            int user_iccid_start = uuid_offset + 84;

            /* 提取 UID */
            String uid = "";
            if (data.length >= uid_end) {
                byte[] uidBytes = new byte[20];
                System.arraycopy(data, uid_start, uidBytes, 0, 20);
                uid = AppCommonConvertUtils.bytes2String(uidBytes);
            }

            String iccid = null;
            if (data.length >= iccid_end) {
                byte[] iccidBytes = new byte[20];
                System.arraycopy(data, uid_end, iccidBytes, 0, 20);
                iccid = AppCommonConvertUtils.bytes2String(iccidBytes);
            }

            byte sim_error_code = -1;//sim卡状态码
            if (data.length > sim_error_code_index) {
                sim_error_code = data[sim_error_code_index];
            }

            byte sim_index = 0;
            if (data.length > sim_index_index) {
                sim_index = data[sim_index_index];
            }

            String user_iccid = null;
            // A user ICCID is read only when the frame is longer than offset + 104, covering the
            // 20 bytes that start at offset + 84.
            if (data.length > uuid_offset + 104) {
                byte[] iccidBytes = new byte[20];
                System.arraycopy(data, user_iccid_start, iccidBytes, 0, 20);
                user_iccid = AppCommonConvertUtils.bytes2String(iccidBytes);
            }

            // These two bytes are read without a length check; an offset that puts them past the
            // end throws, the exception is caught below, and no event is posted.
            byte reserved = data[uuid_offset + 24];
            byte sq_Ble = data[uuid_offset + 25];//4g 版本是蓝牙中继信号强度，
            BleDeviceInfoDataEvent event = new BleDeviceInfoDataEvent(uid, iccid);
            event.work_status = work_status;
            event.ble_sq = sq_Ble;
            event.sim_error_code = sim_error_code;
            event.sim_index = sim_index;
            event.error_4g_status = error_code_4g;
            if (user_iccid != null) {
                event.user_iccid = user_iccid;
            }
            LogUtils.iTag(TAG, "receive DeviceInfoByte_4G uid =" + uid + ",iccid=" + iccid + ",work_status=" + work_status + ",error_code_4g=" + error_code_4g + "，sim_error_code=" + sim_error_code + ",sim_index=" + sim_index + ",sq_ble=" + sq_Ble + ",user_icc=" + user_iccid);
            EventBus.getDefault().post(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理设备发送的 APN 信息
     */
    public void receiveAPNInfoByte(@NonNull byte[] data) {
        // Reads the APN text from bytes 3..22 and the user name and password lengths from bytes 23
        // and 24, so the frame needs at least 25 bytes; only those two lengths are taken, not the
        // texts.
        LogUtils.dTag(TAG, "read perData type ==0xfd apn回调");
        byte[] apnData_20 = new byte[20];
        System.arraycopy(data, 3, apnData_20, 0, 20);
        String apnInfoStr = AppCommonConvertUtils.bytes2String(apnData_20);
        byte userNameLength = data[23];
        byte passWordLength = data[24];
        BleAPNDataEvent event = new BleAPNDataEvent(apnInfoStr, userNameLength, passWordLength);
        EventBus.getDefault().post(event);
    }

    /**
     * 接收 Wi-Fi 列表
     *
     * @param data 设备返回的字节数组
     */
    private void receiveWifiListsByte(@NonNull byte[] data) {
        // Runs on the pool so that the pauses between segment requests do not block the GATT
        // callback thread. Byte 3 is the segment count, byte 4 this segment's index, and bytes
        // 5..104 are copied to index × 100 in ssidArr. Example with 3 segments: 0 allocates 300
        // bytes and requests 1, 1 fills 100..199 and requests 2, 2 fills 200..299 and triggers
        // parsing.
        ThreadUtil.startInPool(() -> {
            try {
                if (data == null || data.length < 100) {
                    LogUtils.eTag(TAG, "read receiveWifiListsByte type ==0xe2  data.length < 100=");
                    return;
                }
                byte currSeg = data[4];
                byte totalseg = data[3];
                // A segment equal to the last one stored is dropped; so is a final segment of a
                // multi-segment list arriving while no list has been started.
                if (currCountingSeg == currSeg) {
                    LogUtils.eTag(TAG, "read currCountingSeg == currSeg retrun,currSeg=" + currSeg);
                    return;
                }
                if (currCountingSeg == -1 && currSeg == totalseg - 1) {
                    if (totalseg > 1 && currSeg != 0) {
                        LogUtils.eTag(TAG, "read 2 same total Seg retrun,currSeg=" + currSeg);
                        return;
                    }
                }
                currCountingSeg = currSeg;
                if (currSeg == 0) {
                    ssidNumber = data[2];
                    LogUtils.iTag(TAG, "read receiveWifiListsByte type ==0xe2  currSeg=" + currSeg + ",totalseg=" + totalseg + ",ssidNumber=" + ssidNumber + ",TOTAL size=" + totalseg * 100 + ",currCountingSeg=" + currCountingSeg);
                    // Segment 0 always restarts the buffer, discarding any unfinished list.
                    ssidArr = new byte[totalseg * 100];
                }
                // 计算当前要填充的起始位置
                final int position = currSeg * 100;
                // A list whose first stored segment is not 0 still gets a buffer sized from its
                // own count, so the bounds check below can run.
                if (ssidArr == null) {
                    ssidArr = new byte[totalseg * 100];
                }
                // A segment that would not fit is dropped, e.g. when the total count differs from
                // the one the buffer was sized for.
                if (ssidArr.length < position + 100) {
                    LogUtils.iTag(TAG, " ssidArr.length=" + ssidArr.length + ",position+100=" + (position + 100));
                    return;
                }
                System.arraycopy(data, 5, ssidArr, position, 100);

                // The final segment triggers parsing; otherwise the next segment is requested
                // after a 200 ms pause, with one retry 500 ms later if the queue refused the
                // frame.
                if (currSeg == totalseg - 1) {
                    checkSsidListData(ssidArr);
                } else {
                    Thread.sleep(200);
                    int newSeg = currSeg + 1;
                    boolean isSendSuccess = sendDataToDevice(getRelayWifiList(newSeg));

                    if (!isSendSuccess) {
                        Thread.sleep(500);
                        isSendSuccess = sendDataToDevice(getRelayWifiList(newSeg));
                        if (!isSendSuccess) {
                            LogUtils.eTag(TAG, "receiveWifiListsByte sendData  发送失败,newSeg=" + newSeg);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    //4g中继Wi-fi列表
    public byte[] getRelayWifiList(int currSeg) {
        //标签 1字节＋payload 1字节
        byte[] labels = {(byte) 0xe1, 0x02};
        // Four bytes: tag 0xE1, length byte, segment index truncated to one byte, check byte. The
        // check byte comes from AppCommonConvertUtils applied to the frame with its length minus
        // one and is stored in the last slot, the same closing step every frame builder in this
        // class uses.
        byte[] sendData = new byte[labels.length + 2];
        System.arraycopy(labels, 0, sendData, 0, labels.length);
        byte segByte = (byte) (currSeg);
        sendData[labels.length] = segByte;
        byte checkXor = AppCommonConvertUtils.calculateXorInvertedCheck(sendData, sendData.length - 1);
        sendData[sendData.length - 1] = checkXor;
        //发送数据
        return sendData;
    }

    /**
     * Exact, case-sensitive SSID match; a null list, an empty list or a null ssid all give false.
     */
    private boolean isListsHasTheSSID(List<WifiInfo> lists, String ssid) {
        if (lists == null || lists.isEmpty() || ssid == null) {
            return false;
        }
        for (@NonNull WifiInfo mInfo : lists) {
            if (mInfo != null && mInfo.ssid != null && mInfo.ssid.equals(ssid)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Walks length-prefixed blocks: a length byte L, then quality, channel and L - 2 SSID bytes,
     * so the next block starts 1 + L bytes later. Example: 6, q, c, 'h', 'o', 'm', 'e' yields SSID
     * "home" and next index 7. An L below 2, including zero padding or a byte read as negative, or
     * a block running past the end, ends the walk. Later duplicates of an SSID are skipped.
     */
    public void checkSsidListData(@NonNull byte[] bytes) {

        if (bytes == null || bytes.length < 100) {
            return;
        }

        int index = 0;

        // 存储 WiFi 列表，防止重复信息
        List<WifiInfo> arr = new ArrayList<>();
        StringBuilder wifiName = new StringBuilder();
        while (index < bytes.length) {
            // 每块：长度字节 + 2 字节属性 + SSID
            int length = bytes[index];
            String ssid;
            int mindex = index + 1;

            if (length < 2 || mindex + length > bytes.length) {
                LogUtils.dTag(TAG, "check SsidList Data 数据格式完成或剩余数据不足  index=" + mindex + ",blockLength=" + length + ",bytes.length=" + bytes.length);
                break;
            }

            byte wifi_qua = bytes[mindex];
            byte wifi_chanels = bytes[index + 2];
            int payloadIndex = index + 3;
            length -= 2;

            // L of exactly 2 means an empty SSID: nothing is added and the walk moves on by three
            // bytes.
            if (length > 0) {
                byte[] byte1 = new byte[length];
                System.arraycopy(bytes, payloadIndex, byte1, 0, length);

                ssid = AppCommonConvertUtils.bytes2StringUtf8(byte1);
                if (!isListsHasTheSSID(arr, ssid)) {
                    WifiInfo mWifiInfo = new WifiInfo(ssid, wifi_qua, wifi_chanels, ssidNumber);
                    arr.add(mWifiInfo);
                    wifiName.append(ssid + " , ");
                }
                payloadIndex += length;
            }

            index = payloadIndex;
        }
        LogUtils.iTag(TAG, "read  type ==0xe2  wifi列表返回数据  size=" + ssidNumber + ",过滤后size=" + arr.size() + " 解析完成:\n" + wifiName.toString());

        // The list is posted even when empty; clearing ssidArr and currCountingSeg afterwards lets
        // the next list start from segment 0.
        EventBus.getDefault().post(new BleWifiListsDataEvent(1, arr));
        ssidArr = null;

        currCountingSeg = -1;
    }


    /**
     * 设备是否绑定了WiFi
     */
    public byte[] checkSsidPasswordBind() {
        //标签 1字节＋payload 1字节
        byte[] labels = {(byte) 0xf8, 0x02};
        // Three bytes: tag 0xF8, length byte and check byte; this only builds the frame, the
        // caller sends it.
        byte[] sendData = new byte[labels.length + 1];
        System.arraycopy(labels, 0, sendData, 0, labels.length);
        byte checkXor = AppCommonConvertUtils.calculateXorInvertedCheck(sendData, sendData.length - 1);
        sendData[sendData.length - 1] = checkXor;
        //发送数据
        return sendData;
    }

    /**
     * 获取设备是否有密码
     */
    public byte[] getApPassword() {
        //标签 1字节＋payload 1字节
        byte[] labels = {(byte) 0xfe, 0x02, (byte) 0x80, 0x02};
        // Produces the same five bytes as getDeviceInfoByte, so the reply is also a 0xFF frame.
        byte[] sendData = new byte[labels.length + 1];
        System.arraycopy(labels, 0, sendData, 0, labels.length);
        byte checkXor = AppCommonConvertUtils.calculateXorInvertedCheck(sendData, sendData.length - 1);
        sendData[sendData.length - 1] = checkXor;
        //发送数据
        return sendData;
    }


    /**
     * Constant written at byte 3 of the 0xF2 and 0xFA frames.
     */
    public byte getAppIdByte() {
        return 0x16;
    }

    /**
     * 发送 WiFi 密码
     */
    public byte[] getSsidPassword(String ssid, String psw, String deviceID, byte switch_4g_esim, byte switch_sim) {
        // Size is 13 fixed bytes plus the SSID and password bytes, plus the check byte. Example
        // with SSID "ab" and password "1234": 20 bytes, with tag and length at 0..1, flag at 2,
        // app id at 3, switch_4g_esim at 4, switch_sim at 5, the first five deviceID bytes at
        // 6..10, 2 at 11, SSID at 12..13, 4 at 14, password at 15..18 and check at 19. deviceID
        // must give at least five bytes; strings use the platform default charset.
        int alllength = ssid.getBytes().length + 13 + psw.getBytes().length;
        //标签 1字节＋payload 1字节
        byte[] labels = {(byte) 0xf2, 0x02};
        byte[] sendData = new byte[alllength + 1];
        int sendDatalength = 0;

        System.arraycopy(labels, 0, sendData, sendDatalength, labels.length);
        sendDatalength += labels.length;
        byte app_flag_byte = 120;
        sendData[sendDatalength] = app_flag_byte;
        sendDatalength++;
        byte appByte = getAppIdByte();
        sendData[sendDatalength] = appByte;
        sendDatalength++;
        sendData[sendDatalength] = switch_4g_esim;
        sendDatalength++;
        sendData[sendDatalength] = switch_sim;
        sendDatalength++;

        byte[] id5 = deviceID.getBytes();
        System.arraycopy(id5, 0, sendData, sendDatalength, 5);
        sendDatalength += 5;

        byte[] ssidByte = ssid.getBytes();
        byte ssidByteLengthB = (byte) ssidByte.length;
        sendData[sendDatalength] = ssidByteLengthB;
        sendDatalength += 1;
        System.arraycopy(ssidByte, 0, sendData, sendDatalength, ssidByte.length);
        sendDatalength += ssidByte.length;

        byte[] passwordByte = psw.getBytes();
        byte passwordByteLengthB = (byte) passwordByte.length;
        sendData[sendDatalength] = passwordByteLengthB;
        sendDatalength += 1;
        System.arraycopy(passwordByte, 0, sendData, sendDatalength, passwordByte.length);
        sendDatalength += passwordByte.length;
        //3.全部数据异或校验
        byte checkXor = AppCommonConvertUtils.calculateXorInvertedCheck(sendData, sendData.length - 1);
        sendData[sendDatalength] = checkXor;
        //发送数据
        return sendData;
    }

    /**
     * 发送从设备 掉线 wifi + 密码
     *
     * @param key  key
     * @param ssid 无线网络名称
     * @param psw  无线网络密码
     * @return 发送是否成功
     */
    public boolean sendRepairWifiPassword(String key, String ssid, String psw) {
        // Builds a 0xC3 frame of SSID length and text, password length and text and a check byte,
        // then wraps it with getSha256Byte keyed by key. Example: SSID "ab" and password "1234"
        // give an 11-byte inner frame and 43 bytes sent. Returns true only when the write was
        // queued; an exception or refused send logs and returns false.
        try {
            int alllength = ssid.getBytes().length + 4 + psw.getBytes().length;
            //标签 1字节＋payload 1字节
            byte[] data = new byte[alllength + 1];
            data[0] = (byte) 0xc3;//标签
            data[1] = 0x01;//payload长度
            int curr_index = 2;

            byte[] ssidByte = ssid.getBytes();
            byte ssidByteLengthB = (byte) ssidByte.length;
            data[curr_index] = ssidByteLengthB;
            curr_index += 1;
            System.arraycopy(ssidByte, 0, data, curr_index, ssidByte.length);
            curr_index += ssidByte.length;

            byte[] pswByte = psw.getBytes();
            byte pswByteLengthB = (byte) pswByte.length;
            data[curr_index] = pswByteLengthB;
            curr_index += 1;
            System.arraycopy(pswByte, 0, data, curr_index, pswByte.length);
            curr_index += pswByte.length;
            //3.全部数据异或校验
            byte checkXor = AppCommonConvertUtils.calculateXorInvertedCheck(data, data.length - 1);
            data[curr_index] = checkXor;

            byte[] sendData = getSha256Byte(key, data);
            boolean isSendSuccess = sendDataToDevice(sendData);
            if (isSendSuccess) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtils.eTag(TAG, "sendRepairWifiPassword failed");
        return false;
    }


    // XOR 加密/解密;
    public static void xorCrypt(byte[] data, byte[] key) {
        // XORs in place, repeating the key over the data; running it twice with the same key
        // restores the input. The key must not be empty, since i % 0 throws.
        int keyLen = key.length;
        for (int i = 0; i < data.length; i++) {
            data[i] ^= key[i % keyLen];
        }
    }

    /**
     * Derives a 16-byte key as the MD5 of deviceID in UTF-8, signs 8 random bytes followed by the
     * payload with HMAC-SHA1 under that key, then XORs the payload in place with the same MD5
     * value, so the caller's array is changed. Output: 0xD1, 3, the 20-byte signature, the nonce,
     * the payload length, the XORed payload, then 1. Any exception returns null.
     */
    public byte[] getSha256Byte(String deviceID, byte[] labels) {
        try {
            // 1️⃣ **使用 MD5 进行哈希**
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] key = md.digest(deviceID.getBytes("UTF-8"));  // **使用 deviceID 生成 16 字节密钥**
            byte[] plaintext = labels;
            // 2️⃣ **使用 SecureRandom 生成 8 字节随机数**
            byte[] nonce = new byte[NONCE_LEN];
            SecureRandom secureRandom = new SecureRandom();
            secureRandom.nextBytes(nonce);
            Log.d(TAG, " Random 生成随机数: " + printHex(nonce));
            // 3️⃣ **计算 HMAC-SHA1 作为 b_resp**
            byte[] nonce_message = new byte[plaintext.length + nonce.length];
            System.arraycopy(nonce, 0, nonce_message, 0, nonce.length);  //拼接随机数
            System.arraycopy(plaintext, 0, nonce_message, nonce.length, plaintext.length);
            Mac hmacSHA1 = Mac.getInstance("HmacSHA1");
            SecretKeySpec hmacKey = new SecretKeySpec(key, "HmacSHA1");//用algorithm生成加密key
            hmacSHA1.init(hmacKey);
            byte[] b_resp = hmacSHA1.doFinal(nonce_message);//生成的签名
            Log.d(TAG, " HMAC-SHA1: " + printHex(b_resp));

            // 4️⃣ **使用 MD5 生成的 key 进行 XOR 加密**
            byte[] xorKey = md.digest(deviceID.getBytes("UTF-8"));//生成xor加密key
            xorCrypt(plaintext, xorKey);  // XOR 加密
            Log.d(TAG, " 明文加密20字节: " + printHex(plaintext));

            //标签 1字节 + payload 1字节 + 签名 + 随机数8字节 + 数据长度1字节 + 加密数据 + 编号1字节
            byte[] sendData = new byte[b_resp.length + 2 + NONCE_LEN + plaintext.length + 1 + 1];

            int sendDatalength = 0;
            //第1字节标签和第2字节payload长度
            labels = new byte[]{(byte) 0xd1, 3};
            System.arraycopy(labels, 0, sendData, sendDatalength, labels.length);
            sendDatalength += labels.length;

            System.arraycopy(b_resp, 0, sendData, sendDatalength, b_resp.length);
            sendDatalength += b_resp.length;

            System.arraycopy(nonce, 0, sendData, sendDatalength, nonce.length);
            sendDatalength += nonce.length;

            //数据字节长度
            byte xor_msgByteLengthB = (byte) plaintext.length;
            sendData[sendDatalength] = xor_msgByteLengthB;
            sendDatalength += 1;
            System.arraycopy(plaintext, 0, sendData, sendDatalength, plaintext.length);
            sendDatalength += plaintext.length;

            sendData[sendDatalength] = 1;//number
            sendDatalength += 1;
            LogUtils.dTag(TAG, "getSha256Byte 最终发送数据 :" + printHex(sendData));
            return sendData;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Twelve bytes: tag 0xFA, length byte, flag at 2, app id at 3, type at 4, app_flag at 5, the
     * first five token bytes at 6..10 and check at 11. A null or empty token is replaced by a
     * fixed default; a token shorter than five bytes makes arraycopy throw.
     */
    public byte[] getBindFourDevice(String token, byte type, byte app_flag) {
        LogUtils.dTag(TAG, "startBindDevice token=" + token);
        byte[] labels = {(byte) 0xfa, 0x02};
        if (TextUtils.isEmpty(token)) {
            token = "gXA2M";
        }
        byte[] sendData = new byte[labels.length + 5 + 5];
        System.arraycopy(labels, 0, sendData, 0, labels.length);
        byte app_flag_byte = 120;
        sendData[2] = app_flag_byte;
        byte appByte = getAppIdByte();
        sendData[3] = appByte;
        sendData[4] = type;
        sendData[5] = app_flag;
        byte[] ssidByte = token.getBytes();
        System.arraycopy(ssidByte, 0, sendData, labels.length + 4, 5);
        byte checkXor = AppCommonConvertUtils.calculateXorInvertedCheck(sendData, sendData.length - 1);
        sendData[sendData.length - 1] = checkXor;
        //发送数据
        return sendData;
    }

    /**
     * 发送重置设备命令
     */
    public boolean sendResetDeviceCmd() {
        //标签 1字节＋payload 1字节
        byte[] labels = {(byte) 0xc8, 0x02};
        // Four bytes: tag 0xC8, length byte, flag, check. True means the write was queued, not
        // that the device reset; the device answers with a 0xC9 frame.
        byte[] sendData = new byte[labels.length + 2];
        System.arraycopy(labels, 0, sendData, 0, labels.length);
        byte app_flag_byte = 120;
        sendData[2] = app_flag_byte;
        byte checkXor = AppCommonConvertUtils.calculateXorInvertedCheck(sendData, sendData.length - 1);
        sendData[sendData.length - 1] = checkXor;
        //发送数据
        boolean isSendSuccess = sendDataToDevice(sendData);
        if (isSendSuccess) {
            LogUtils.dTag(TAG, "send  ResetDeviceCmd ok");
            return true;
        }
        return false;
    }

    /**
     * 接收 AP & 离线 WiFi 信息
     */
    public void receiveApAndOfflineWifiByte(byte[] data) {
        // Needs at least 5 bytes; the event carries the status from byte 3 and the result from
        // byte 4.
        if (data.length < 5) {
            LogUtils.dTag(TAG, "receive type ==0xD2 length <5 return, length=" + data.length);
            return;
        }
        //前2个字节是标签和数据长度
        byte status = data[3];
        byte result = data[4];
        LogUtils.iTag(TAG, "receive receiveApAndOfflineWifiByte type ==0xD2 设备返回 status=" + status + ",cmdStatus=" + result);
        BleSendWifiEvent event = new BleSendWifiEvent(status, result);
        EventBus.getDefault().post(event);
    }

    /**
     * 接收国家码命令回调
     */
    public void receiveSendCountryCmdEventByte(byte[] data) {
        // Needs at least 4 bytes; only the status at byte 3 is posted.
        if (data.length < 4) {
            LogUtils.dTag(TAG, "receive FinishEsimCmd 0xD8 length <3 return, length=" + data.length);
            return;
        }
        byte status = data[3];
        LogUtils.iTag(TAG, "receive FinishEsimCmd type ==0xD8 设备返回 status=" + status);
        BleSendCountryCmdEvent event = new BleSendCountryCmdEvent(status);
        EventBus.getDefault().post(event);
    }

    /**
     * 发送国家码命令
     */
    public boolean sendCountryCodeCmd(int isLte, int isUhf) {
        //标签 1字节＋payload 1字节
        byte[] labels = {(byte) 0xd9, 0x02};
        // Six bytes: tag 0xD9, length byte, flag, isLte and isUhf each cut to one byte, check; the
        // reply is a 0xDA frame.
        byte[] sendData = new byte[4 + labels.length];
        System.arraycopy(labels, 0, sendData, 0, labels.length);
        byte app_flag_byte = 120;
        sendData[2] = app_flag_byte;
        sendData[3] = (byte) isLte;
        sendData[4] = (byte) isUhf;
        byte checkXor = AppCommonConvertUtils.calculateXorInvertedCheck(sendData, sendData.length - 1);
        sendData[sendData.length - 1] = checkXor;
        //发送数据
        boolean isSendSuccess = sendDataToDevice(sendData);
        if (isSendSuccess) {
            LogUtils.dTag(TAG, "send CountryCodeCmd ok,cmd=" + isLte + ",country=" + isUhf);
            return true;
        }
        return false;
    }

    /**
     * 接收重置设备回调
     */
    public void receiveResetDevByte(byte[] data) {
        // Needs at least 5 bytes although only the status at byte 3 is read.
        if (data.length < 5) {
            LogUtils.dTag(TAG, "receive type ==0xc9 length <5 return, length=" + data.length);
            return;
        }
        //前2个字节是标签和数据长度
        byte status = data[3];
        LogUtils.iTag(TAG, "receive ResetDevByte type ==0xD2 设备返回 status=" + status);
        BleSendResetEvent event = new BleSendResetEvent(status);
        EventBus.getDefault().post(event);
    }

    /**
     * 发送 APN 信息
     */
    public byte[] getAPNInfoData(String APN, String userName, String psw, int cardNum) {

        // Null strings become empty, so their length byte is 0. The size is the three string
        // lengths plus 9: tag, length, flag, switch byte, APN length and text, user length and
        // text, password length and text, card number, check. Example: APN "abc" with empty user
        // and password gives 12 bytes, card number at 10 and check at 11.
        if (userName == null) {
            userName = "";
        }
        if (psw == null) {
            psw = "";
        }
        if (APN == null) {
            APN = "";
        }
        //标签 1字节＋payload 1字节
        byte[] labels = {(byte) 0xfc, 0x02};
        byte[] APN_B = APN.getBytes();
        int APN_length = APN_B.length;
        byte[] userName_B = userName.getBytes();
        int userName_length = userName_B.length;
        byte[] psw_B = psw.getBytes();
        int psw_length = psw_B.length;

        byte[] sendData = new byte[APN_length + 6 + userName_length + 1 + psw_length + 2];
        System.arraycopy(labels, 0, sendData, 0, labels.length);
        int currLength = labels.length;

        byte app_flag_byte = 120;
        sendData[currLength] = app_flag_byte;
        currLength += 1;

        sendData[currLength] = 0x01;//切换apn情况
        currLength += 1;

        sendData[currLength] = (byte) APN_length;
        currLength += 1;
        if (APN_length > 0) {
            System.arraycopy(APN_B, 0, sendData, currLength, APN_length);
            currLength += APN_length;
        }

        sendData[currLength] = (byte) userName_length;
        currLength += 1;
        if (userName_length > 0) {
            System.arraycopy(userName_B, 0, sendData, currLength, userName_length);
            currLength += userName_length;
        }
        sendData[currLength] = (byte) psw_length;
        currLength += 1;
        if (psw_length > 0) {
            System.arraycopy(psw_B, 0, sendData, currLength, psw_length);
            currLength += psw_length;
        }

        LogUtils.dTag(TAG, " getAPNInfoData switchSim=" + cardNum + ",curr index=" + currLength);
        sendData[currLength] = (byte) cardNum;
        currLength += 1;
        byte checkXor = AppCommonConvertUtils.calculateXorInvertedCheck(sendData, sendData.length - 1);
        sendData[sendData.length - 1] = checkXor;
        return sendData;
    }

    /**
     * 发送虚拟sim卡 卡片信息
     *
     * @param str    卡片数据
     * @param req_id 请求 id
     */
    public byte[] getRedcardDeviceByte(String str, byte req_id) {
        // Null or empty text returns null, which sendDataToDevice rejects. Layout: tag 0xE7,
        // length byte, req_id at 2, text from 3, check last; "AT" gives 6 bytes.
        if (str == null || str.isEmpty()) {
            return null;
        }
        byte[] labels = {(byte) 0xe7, 0x02};
        byte[] dataByte = str.getBytes();

        byte[] sendData = new byte[labels.length + 2 + dataByte.length];
        System.arraycopy(labels, 0, sendData, 0, labels.length);
        sendData[2] = req_id;
        System.arraycopy(dataByte, 0, sendData, labels.length + 1, dataByte.length);
        byte checkXor = AppCommonConvertUtils.calculateXorInvertedCheck(sendData, sendData.length - 1);
        sendData[sendData.length - 1] = checkXor;
        //发送数据
        return sendData;
    }

    /**
     * 请求虚拟sim卡失败原因
     */
    public byte[] getRedcardFailReasonByte() {
        //标签 1字节＋payload 1字节
        byte[] labels = {(byte) 0xeb, 0x02};
        // Three bytes: tag, length and check; the reply is the 0xEC frame parsed by
        // receiveRedTeaFailByte.
        byte[] sendData = new byte[labels.length + 1];
        System.arraycopy(labels, 0, sendData, 0, labels.length);
        byte checkXor = AppCommonConvertUtils.calculateXorInvertedCheck(sendData, sendData.length - 1);
        sendData[sendData.length - 1] = checkXor;
        //发送数据
        return sendData;
    }

    /**
     * 请求imei
     */
    public byte[] getRedcardImeiByte() {
        //标签 1字节＋payload 1字节
        byte[] labels = {(byte) 0xe9, 0x02};
        // Three bytes: tag, length and check; the reply is the 0xEA frame parsed by
        // receiveRedTeaImeiByte.
        byte[] sendData = new byte[labels.length + 1];
        System.arraycopy(labels, 0, sendData, 0, labels.length);
        byte checkXor = AppCommonConvertUtils.calculateXorInvertedCheck(sendData, sendData.length - 1);
        sendData[sendData.length - 1] = checkXor;
        //发送数据
        return sendData;
    }


    /**
     * 发送获取设备信息命令 特殊固定
     *
     * @return byte数组
     */
    public byte[] getDeviceInfoByte() {
        //标签 1字节＋payload 1字节
        byte[] labels = {(byte) 0xfe, 0x02, (byte) 0x80, 0x02};
        // Five fixed bytes ending in the check byte; the reply is a 0xFF frame routed by
        // isGet4GInfo and its length.
        byte[] sendData = new byte[labels.length + 1];
        System.arraycopy(labels, 0, sendData, 0, labels.length);
        byte checkXor = AppCommonConvertUtils.calculateXorInvertedCheck(sendData, sendData.length - 1);
        sendData[sendData.length - 1] = checkXor;
        //发送数据
        return sendData;
    }

    /**
     * 处理设备返回的状态响应
     */
    private void receiveDeviceStateResult(byte[] data) {
        // Needs at least 17 bytes and proceeds only when byte 15 is 0. The UID is six bytes at
        // 2..7, the device type is at 14, byte 15 is read as work status and byte 16 becomes the
        // event state. The event is posted only when BleManager.currDevice's UID equals or
        // contains this short UID, and it carries that device's stored ICCID.
        try {
            if (data.length < 17) {
                LogUtils.eTag(TAG, "receiveDeviceStateResult failed ,data.length=" + data.length);
                return;
            }
            byte response_result = data[15]; //- 0 ,  -1

            String uid = null;
            byte device_type = -1;
            byte status_work = -1;
            byte worke_status = -1;

            if (response_result == 0) {
                byte[] uid_data = new byte[6];
                System.arraycopy(data, 2, uid_data, 0, 6);
                uid = AppCommonConvertUtils.bytes2String(uid_data);
                short battery_vol = Packet.byteArrayToShort(data, 12);
                device_type = data[14];
                status_work = data[15];//- 0工作（唤醒）, ,非0 休眠
                worke_status = data[16];//- 0 常规 供电， ,- 1 电池供电
                if (BleManager.currDevice != null && BleManager.currDevice.getUid() != null && (uid.equals(BleManager.currDevice.getUid()) || BleManager.currDevice.getUid().contains(uid))) {
                    LogUtils.dTag(TAG, "receiveDeviceStateResult status=" + response_result + ",uid=" + uid + ",deviceType=" + device_type + ",workStatus=" + status_work + ",deviceStatus=" + worke_status);
                    String iccid = BleManager.currDevice.deviceInfo.iccid;
                    if (iccid == null) {
                        iccid = null;
                    }
                    BleDeviceStateEvent_V2 event = new BleDeviceStateEvent_V2(uid, iccid, worke_status);
                    event.setWork_status(status_work);
                    EventBus.getDefault().post(event);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 切换 SIM 卡
     */
    public boolean sendSimSwitchEsimCmd(int sim_index) {
        // Five bytes: tag 0xD5, length byte, flag, sim_index cut to one byte, check; the reply is
        // a 0xD6 frame.
        byte[] labels = {(byte) 0xd5, 0x02};
        byte[] sendData = new byte[3 + labels.length];
        System.arraycopy(labels, 0, sendData, 0, labels.length);
        byte app_flag_byte = 120;
        sendData[2] = app_flag_byte;

        sendData[3] = (byte) sim_index;
        byte checkXor = AppCommonConvertUtils.calculateXorInvertedCheck(sendData, sendData.length - 1);
        sendData[sendData.length - 1] = checkXor;
        //发送数据
        boolean isSendSuccess = sendDataToDevice(sendData);
        if (isSendSuccess) {
            LogUtils.dTag(TAG, " send SimSwitchEsimCmd ok,sim_index=" + sim_index);
            return true;
        }
        return false;
    }

    /**
     * 接收设置 WiFi 密码回调
     */
    public void receiveSetWifiPwByte(byte[] data) {
        // Needs at least 5 bytes; only the status at byte 3 is posted.
        LogUtils.dTag(TAG, "read perData type ==0xF3 发送wifi密码返回回调");
        if (data.length < 5) {
            return;
        }
        //前2个字节是标签和数据长度
        byte status = data[3];
        BleSendWifiEvent event = new BleSendWifiEvent(status);
        EventBus.getDefault().post(event);
    }

    /**
     * 设置是否禁止休眠
     */
    public boolean setDeviceNoSleep() {
        //标签 1字节＋payload 1字节
        byte[] labels = {(byte) 0xc1, 0x02};
        // Four bytes: tag 0xC1, length byte, flag, check; the 0xC2 reply is only logged by
        // receiveSetNoSleepByte.
        byte[] sendData = new byte[labels.length + 2];
        System.arraycopy(labels, 0, sendData, 0, labels.length);
        byte app_flag_byte = 120;
        sendData[2] = app_flag_byte;

        byte checkXor = AppCommonConvertUtils.calculateXorInvertedCheck(sendData, sendData.length - 1);
        sendData[sendData.length - 1] = checkXor;
        //发送数据
        LogUtils.iTag(TAG, "start set Device NoSleep  ");
        boolean isSendSuccess = sendDataToDevice(sendData);
        if (isSendSuccess) {
            return true;
        }
        return false;
    }

    public void receiveSetNoSleepByte(byte[] data) {
        if (data == null) {
            return;
        }
        LogUtils.dTag(TAG, "read perData type ==0xc2 解析发送禁止休眠,length=" + data.length);
    }

    /**
     * 绑定路由器 UID
     */
    public byte[] setRouterUidToCamera(String UID) {
        //标签 1字节＋payload 1字节
        byte[] labels = {(byte) 0xe3, 0x02};
        // Always 24 bytes: tag 0xE3, length byte, flag, 20 UID bytes at 3..22 and check at 23. A
        // shorter UID is zero-padded, e.g. "ABC" leaves bytes 6..22 at 0; a longer one is cut to
        // its first 20 bytes.
        byte[] uid_20 = UID.getBytes();
        int uidLength = UID.length();
        if (uidLength < 20) {
            byte[] byteNew = new byte[20];
            System.arraycopy(UID.getBytes(), 0, byteNew, 0, uidLength);
            uid_20 = byteNew;
        }
        byte[] sendData = new byte[24];
        System.arraycopy(labels, 0, sendData, 0, labels.length);
        byte app_flag_byte = 120;
        sendData[2] = app_flag_byte;
        System.arraycopy(uid_20, 0, sendData, 3, 20);
        byte checkXor = AppCommonConvertUtils.calculateXorInvertedCheck(sendData, sendData.length - 1);
        sendData[sendData.length - 1] = checkXor;
        //发送数据
        return sendData;
    }

    /**
     * 接收发送路由 UID 回调
     */
    public void receiveSeRouterUidByte(byte[] data) {
        //接收到的数据操作
        LogUtils.dTag(TAG, "read perData type ==0xE4 发送路由uid返回回调");
        // Needs at least 4 bytes; only the status at byte 3 is posted.
        if (data.length < 4) {
            return;
        }
        //前2个字节是标签和数据长度
        byte status = data[3];
        BleSendRouterUidEvent event = new BleSendRouterUidEvent(status);
        EventBus.getDefault().post(event);
    }

    /**
     * 虚拟sim卡返回数据回调
     */
    public void receiveRedTeaCardByte(byte[] data) {
        //接收到的数据操作
        if (data.length < 8) {
            LogUtils.dTag(TAG, "receive type ==0xE8 length <8 return, length=" + data.length);
            return;
        }

        //前2个字节是标签和数据长度
        byte requestId = data[2];
        // Needs at least 8 bytes. Bytes 2..5 are request id, status, segment total and segment
        // index; the text runs from byte 6 to the byte before the last.
        byte status = data[3];
        byte append_total = data[4];
        byte append_id = data[5];
        int atcmd_length = data.length - 6 - 1;
        byte[] event_data_B = new byte[atcmd_length];
        System.arraycopy(data, 6, event_data_B, 0, atcmd_length);
        String at_cmd = AppCommonConvertUtils.bytes2StringUtf8(event_data_B);

        LogUtils.iTag(TAG, "receive RedCard type ==0xE8 设备返回atcmd=" + at_cmd + ",status=" + status + ",total=" + append_total + ",curr=" + append_id + ",reqId=" + requestId);
        // A one-segment reply is posted directly and leaves the buffer alone. Otherwise segment 1
        // starts a new buffer, each segment is appended, and once the index reaches the total the
        // joined text is posted. Example with total 3: "AT+A", "BC" and "D" post "AT+ABCD" with
        // index 3. A segment whose request id differs is logged but still appended.
        if (append_total == 1) {
            EventBus.getDefault().post(new BleSendRedTeaCardEvent(status, append_total, append_id, at_cmd, requestId));
        } else {
            if (append_id == 1) {
                saveAtcmdBuffer = new StringBuffer();
                this.requestId = requestId;
            } else {
                if (this.requestId != requestId) {
                    LogUtils.eTag(TAG, "receive 0xE8 设备ble返回id不一致，当前段 reqId=" + requestId + " ,1段 requestId=" + this.requestId);
                }
            }
            if (append_total > 1 && append_total > append_id) {
                saveAtcmdBuffer.append(at_cmd);
            } else {
                saveAtcmdBuffer.append(at_cmd);
                at_cmd = saveAtcmdBuffer.toString();
                EventBus.getDefault().post(new BleSendRedTeaCardEvent(status, append_total, append_id, at_cmd, requestId));
            }
        }
    }

    /**
     * Needs at least 60 bytes: status at 3, reason at 4, a 32-byte EID at 6..37 and a 20-byte UID
     * at 39..58. The length bytes at 5 and 38 are only logged; the full fixed-size fields are
     * decoded.
     */
    public void receiveRedTeaFailByte(byte[] data) {
        //接收到的数据操作
        if (data.length < 60) {
            LogUtils.dTag(TAG, "receive type ==0xEC length <60 return, length=" + data.length);
            return;
        }

        //前2个字节是标签和数据长度
        byte status = data[3];
        byte reason = data[4];
        byte lenght_eid = data[5];
        byte[] eid_byte = new byte[32];
        System.arraycopy(data, 6, eid_byte, 0, 32);

        byte lenght_uid = data[38];
        byte[] uid_byte = new byte[20];
        System.arraycopy(data, 39, uid_byte, 0, 20);
        String eid = AppCommonConvertUtils.bytes2StringUtf8(eid_byte);
        String uid = AppCommonConvertUtils.bytes2StringUtf8(uid_byte);
        LogUtils.iTag(TAG, "receive RedCard type ==0xEC 设备返回 status=" + status + ",reason=" + reason + ",lenght_eid=" + lenght_eid + ",eid=" + eid + ",lenght_uid=" + lenght_uid + ",uid=" + uid);

        BleRedTeaFailReasonEvent event = new BleRedTeaFailReasonEvent(status, reason, eid, uid);
        EventBus.getDefault().post(event);
    }

    /**
     * Needs at least 6 bytes; the IMEI text runs from byte 4 to the byte before the last, e.g. a
     * 20-byte frame yields 15 bytes at 4..18.
     */
    public void receiveRedTeaImeiByte(byte[] data) {
        //接收到的数据操作
        if (data.length <= 5) {
            LogUtils.dTag(TAG, "receive type ==0xEA length <6 return, length=" + data.length);
            return;
        }

        //前2个字节是标签和数据长度
        byte status = data[3];
        int imei_length = data.length - 5;
        byte[] event_data_B = new byte[imei_length];
        System.arraycopy(data, 4, event_data_B, 0, imei_length);
        String imei = AppCommonConvertUtils.bytes2StringUtf8(event_data_B);

        EventBus.getDefault().post(new BleSendRedTeaImeiEvent(status, imei));
    }

    /**
     * Calls BluetoothGatt's hidden refresh method by reflection on a pool thread, doing nothing
     * when no gatt is held. The method returns false at once, before the refresh runs, and the
     * reflected result is not used.
     */
    public boolean refreshGattCache() {
        ThreadUtil.startInPool(() -> {
            if (bluetoothGatt != null) {

                try {
                    // BluetoothGatt.refresh() 为隐藏方法，需反射调用
                    Method localMethod = bluetoothGatt.getClass().getMethod("refresh",
                            (Class<?>[]) null);
                    if (localMethod != null) {
                        localMethod.setAccessible(true);
                        boolean bool = (Boolean) localMethod.invoke(bluetoothGatt, (Object[]) null);
                        localMethod.setAccessible(false);
                    }
                } catch (Exception localException) {
                    localException.printStackTrace();
                }
            }

        });
        return false;

    }

    /**
     * Stores the flag that the next connectToDevice(BluetoothDevice) reads and clears.
     */
    public void setConnectHighLeval(boolean highLeval) {
        isHighConnect = highLeval;
    }

    public void disconnectAll() {
        disconnectAllIfNeeded();
    }

    /**
     * 仅在仍持有 GATT 会话或待连接任务时投递释放任务。
     *
     * @return true 表示本次提交了 GATT 释放任务
     */
    public boolean disconnectAllIfNeeded() {
        // A connect still waiting out its delay counts as pending too, since requestDisconnect
        // also looks at BleManager.bleConnecting.
        return requestDisconnect("disconnectAll");
    }

    /**
     * 在生命周期锁内替换会话并取出旧 GATT；实际关闭交给单线程释放队列执行。
     */
    private boolean requestDisconnect(final String reason) {
        // Setting releaseRequested makes isCurrentGatt false for every session and stops a running
        // connectToDeviceInternal from publishing its gatt. When no gatt was held, the close time
        // is still stamped, so the next connect waits the full 2 s. The flag stays set until the
        // next accepted connectToDevice.
        final long generation;
        final BluetoothGatt releasedGatt;
        synchronized (gattLifecycleLock) {
            final boolean hasPendingConnect = pendingConnectTask != null
                    && !pendingConnectTask.isDone();
            if (bluetoothGatt == null && !hasPendingConnect && !BleManager.bleConnecting) {
                LogUtils.dTag(TAG, reason + " ignored, no active or pending GATT");
                return false;
            }
            releaseRequested = true;
            generation = ++lifecycleGeneration;
            activeSessionId = generation;
            targetDeviceAddress = null;
            if (pendingConnectTask != null) {
                pendingConnectTask.cancel(false);
                pendingConnectTask = null;
            }
            releasedGatt = bluetoothGatt;
            bluetoothGatt = null;
            clearGattReferencesLocked();
        }
        LogUtils.dTag(TAG, reason + " queued, generation=" + generation
                + ",hasGatt=" + (releasedGatt != null));
        gattLifecycleExecutor.execute(() -> {
            if (releasedGatt != null) {
                closeGattInternal(releasedGatt);
            } else {
                lastGattCloseElapsedTime = SystemClock.elapsedRealtime();
            }
        });
        return true;
    }

    /**
     * 接收绑定结果回调
     */
    private void receiveBindResult(byte[] data) {
        //接收到的数据操作
        try {
            //前2个字节是标签和数据长度

            byte result = data[2];
            Log.d(TAG, "queryBindResult bind status=" + result);
            // Byte 2 is the result: 0 posts success with -1 codes; 0xFF, read as -1, posts the
            // error and sub-error shorts from bytes 3..4 and 5..6; any other value posts nothing.
            if (result == 0) {
                BleGattBindEvent event = new BleGattBindEvent(result, -1, -1);
                EventBus.getDefault().post(event);
            } else if (result == -1) {
                short err = Packet.byteArrayToShort(data, 3);
                short subErr = Packet.byteArrayToShort(data, 5);
                LogUtils.dTag(TAG, "queryBindResult result=" + result + ",errCode=" + err);
                BleGattBindEvent event = new BleGattBindEvent(result, err, subErr);
                EventBus.getDefault().post(event);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 通过 GATT 操作队列向设备写入数据
     */
    public boolean sendDataToDevice(byte[] data) {
        // Refuses null data, any moment before markGattReady and any moment after a release.
        // Returns the queue's enqueue result; true does not mean the device has answered.
        if (data == null) {
            return false;
        }

        synchronized (gattLifecycleLock) {
            final BluetoothGatt gatt = bluetoothGatt;
            final BluetoothGattCharacteristic characteristic = dataOutCharacteristic;
            final long sessionId = activeSessionId;
            if (!isGattConnect || gatt == null || characteristic == null || releaseRequested) {
                LogUtils.eTag(TAG, "GATT not ready for writing");
                return false;
            }

            // Cloned so the caller may reuse or change its array before the write runs.
            final byte[] requestData = data.clone();
            // Acknowledged writes are used when the characteristic allows them, otherwise write
            // without response.
            final int writeType =
                    (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0
                            ? BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
                            : BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE;

            final OperationQueue.GattOperation writeOperation =
                    operation(gatt, sessionId, OperationQueue.OperationType.WRITE, () -> {
                        // Stamped inside the operation, when the queue starts it, not when
                        // sendDataToDevice is called.
                        sendDataTime = System.currentTimeMillis();
                        final boolean result;
                        // Android 13 added a writeCharacteristic overload that takes the value and
                        // returns a status code; older versions read the value and write type from
                        // the characteristic object.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            result = gatt.writeCharacteristic(characteristic, requestData, writeType)
                                    == BluetoothGatt.GATT_SUCCESS;
                        } else {
                            characteristic.setValue(requestData);
                            characteristic.setWriteType(writeType);
                            result = gatt.writeCharacteristic(characteristic);
                        }
                        LogUtils.iTag(TAG, "GATT write accepted=" + result + ",size="
                                + requestData.length + ",context=" + AppCommonConvertUtils.bytesToHex2(requestData));
                        return result;
                    }, false, null);

            // A readable characteristic also gets a read queued right after the write in the same
            // enqueue call; its value is parsed by onCharacteristicRead, giving a second path for
            // replies beside notifications.
            if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) == 0) {
                return operationQueue.enqueue(sessionId, writeOperation);
            }
            return operationQueue.enqueue(
                    sessionId,
                    writeOperation,
                    operation(gatt, sessionId, OperationQueue.OperationType.READ, () -> gatt.readCharacteristic(characteristic),
                            true, null));
        }
    }

    /**
     * 发送 eSIM 更新命令
     *
     * @param events_flag 事件标志
     * @param event_id    事件 id
     * @return 发送是否成功
     */
    public boolean sendEsimUpdataDeviceCmd(int events_flag, String event_id) {

        // Layout: tag 0xD3, length byte, type byte, events_flag, id length, id text, check; a null
        // id gives length 0 and a 6-byte frame. The array size and length byte come from the char
        // count of event_id.
        int length = 0;
        if (event_id != null) {
            length = event_id.length();
        }
        //标签 1字节＋payload 1字节
        byte[] labels = {(byte) 0xd3, 0x02};
        byte[] sendData = new byte[6 + length];
        System.arraycopy(labels, 0, sendData, 0, labels.length);
        int sendData_length = labels.length;
        byte app_type = 0x78;
        sendData[sendData_length] = app_type;
        sendData_length += 1;
        sendData[sendData_length] = (byte) events_flag;
        sendData_length += 1;

        byte event_id_length = (byte) length;
        sendData[sendData_length] = event_id_length;
        sendData_length += 1;
        if (length > 0) {
            System.arraycopy(event_id.getBytes(), 0, sendData, sendData_length, event_id.getBytes().length);
            sendData_length += event_id.getBytes().length;
        }
        //3.全部数据异或校验
        byte checkXor = AppCommonConvertUtils.calculateXorInvertedCheck(sendData, sendData.length - 1);
        sendData[sendData_length] = checkXor;
        //发送数据
        boolean isSendSuccess = sendDataToDevice(sendData);
        if (isSendSuccess) {
            LogUtils.dTag(TAG, " send EsimUpdataDeviceCmd ok,events_flag=" + events_flag + ",event_id" + event_id);
            return true;
        }

        return false;
    }


    /**
     * 接收 eSIM 更新命令回调
     */
    public void receiveSendEsimUpdataCmdByte(byte[] data) {

        // Needs at least 4 bytes; posts the status at byte 3 as the reply to the 0xD3 command.
        if (data.length < 4) {
            LogUtils.dTag(TAG, "receive SendEsimUpdataCmdByte 0xd4 length <3 return, length=" + data.length);
            return;
        }
        //前2个字节是标签和数据长度

        byte status = data[3];

        LogUtils.iTag(TAG, "receive SendEsimUpdataCmdByte type ==0xD4 设备返回 status=" + status);
        BleSendEsimUpdataCmdEvent event = new BleSendEsimUpdataCmdEvent(status);
        EventBus.getDefault().post(event);
    }

    /**
     * 发送 eSIM 更新结束命令
     *
     * @param isEnd      是否结束
     * @param esimResult 结果
     * @return 发送是否成功
     */
    public boolean sendFinishEsimUpdataCmd(int isEnd, int esimResult) {

        //标签 1字节＋payload 1字节
        byte[] labels = {(byte) 0xd7, 0x02};
        // Six bytes: tag 0xD7, length byte, type byte, isEnd, esimResult, check; the reply is a
        // 0xD8 frame.
        byte[] sendData = new byte[6];
        System.arraycopy(labels, 0, sendData, 0, labels.length);
        int sendData_length = labels.length;
        byte app_type = 0x78;
        sendData[sendData_length] = app_type;
        sendData_length += 1;
        sendData[sendData_length] = (byte) isEnd;
        sendData_length += 1;
        sendData[sendData_length] = (byte) esimResult;
        sendData_length += 1;

        //3.全部数据异或校验
        byte checkXor = AppCommonConvertUtils.calculateXorInvertedCheck(sendData, sendData.length - 1);
        sendData[sendData_length] = checkXor;
        //发送数据
        boolean isSendSuccess = sendDataToDevice(sendData);
        if (isSendSuccess) {
            LogUtils.dTag(TAG, "send FinishEsimUpdataCmd ok,isEnd=" + isEnd + ",esimResult=" + esimResult);
            return true;
        }

        return false;
    }


    /**
     * 接收 eSIM 更新结束回调
     */
    public void receiveFinishEsimCmdByte(byte[] data) {

        // Needs at least 4 bytes; posts the status at byte 3 as the reply to the 0xD7 command.
        if (data.length < 4) {
            LogUtils.dTag(TAG, "receive FinishEsimCmd 0xD8 length <3 return, length=" + data.length);
            return;
        }
        //前2个字节是标签和数据长度

        byte status = data[3];

        LogUtils.iTag(TAG, "receive FinishEsimCmd type ==0xD8 设备返回 status=" + status);
        BleFinishEsimUpdataCmdEvent event = new BleFinishEsimUpdataCmdEvent(status);
        EventBus.getDefault().post(event);
    }


    /**
     * 接收切换 SIM 卡回调
     */
    public void receiveSimSwitchEsimCmdByte(byte[] data) {

        // Needs at least 4 bytes; posts the status at byte 3 as the reply to the 0xD5 command.
        if (data.length < 4) {
            LogUtils.dTag(TAG, "receive SimSwitchEsim 0xD6 length <3 return, length=" + data.length);
            return;
        }
        //前2个字节是标签和数据长度

        byte status = data[3];

        LogUtils.iTag(TAG, "receive SimSwitchEsim type ==0xD6 设备返回 status=" + status);
        BleSwitchEsimCmdEvent event = new BleSwitchEsimCmdEvent(status);
        EventBus.getDefault().post(event);
    }

    /**
     * Uses the weak reference once setContext has been called; before that, the application from
     * AppCommonContextUtils.
     */
    private Context getContext() {
        final WeakReference<Context> contextRef = sContextRef;
        return contextRef != null ? contextRef.get() : AppCommonContextUtils.getApp();
    }

    /**
     * Replaces any earlier reference; getContext and every permission check read it from then on.
     */
    public void setContext(Context mContext) {
        sContextRef = new WeakReference<>(mContext);
    }

    /**
     * Wraps a GATT call so that it starts only while its gatt and session are still current, and
     * so any failure the queue reports for it tears the session down through handleGattFailure
     * with state 3. completesByCallback and afterSuccess go to the queue unchanged.
     */
    private OperationQueue.GattOperation operation(
            final BluetoothGatt gatt,
            final long sessionId,
            final OperationQueue.OperationType type,
            final OperationQueue.OperationGuard guard,
            final boolean completesByCallback,
            final Runnable afterSuccess) {
        return new OperationQueue.GattOperation(
                type,
                () -> isCurrentGatt(gatt, sessionId) && guard.start(),
                completesByCallback,
                afterSuccess,
                () -> handleGattFailure(
                        gatt,
                        sessionId,
                        3,
                        "GATT operation failed or callback timed out: " + type));
    }

    /**
     * Resets the queue to the new session id and clears the ready flag so no write slips in during
     * setup, then queues a 256-byte MTU request. onMtuChanged completes it, and after success
     * enableNotifications runs.
     */
    private void initializeGatt(final BluetoothGatt gatt, final long sessionId) {
        synchronized (gattLifecycleLock) {
            if (!isCurrentGatt(gatt, sessionId)) {
                return;
            }
            isGattConnect = false;
            operationQueue.reset(sessionId);
        }
        operationQueue.enqueue(
                sessionId,
                operation(gatt, sessionId, OperationQueue.OperationType.MTU, () -> gatt.requestMtu(256),
                        true, () -> enableNotifications(gatt, sessionId)));
    }

    /**
     * Without a notify characteristic the link is marked ready at once; a rejected local
     * registration fails with state 4. Without the descriptor, only the local registration is
     * kept. Otherwise it writes the notification value when the characteristic supports notify,
     * else the indication value, and marks the link ready after that write succeeds.
     */
    private void enableNotifications(final BluetoothGatt gatt, final long sessionId) {
        if (!isCurrentGatt(gatt, sessionId)) {
            return;
        }
        final BluetoothGattCharacteristic characteristic = dataNotifyCharacteristic;
        if (characteristic == null) {
            markGattReady(gatt, sessionId);
            return;
        }
        try {
            if (!gatt.setCharacteristicNotification(characteristic, true)) {
                handleGattFailure(
                        gatt, sessionId, 4,
                        "setCharacteristicNotification rejected");
                return;
            }
            final BluetoothGattDescriptor descriptor =
                    characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG_UUID);
            if (descriptor == null) {
                LogUtils.wTag(TAG, "CCCD missing; using local notification registration");
                markGattReady(gatt, sessionId);
                return;
            }
            final byte[] value = (characteristic.getProperties()
                    & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0
                    ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    : BluetoothGattDescriptor.ENABLE_INDICATION_VALUE;
            operationQueue.enqueue(
                    sessionId,
                    operation(gatt, sessionId,
                            OperationQueue.OperationType.DESCRIPTOR_WRITE, () -> {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                    return gatt.writeDescriptor(descriptor, value)
                                            == BluetoothGatt.GATT_SUCCESS;
                                }
                                descriptor.setValue(value);
                                return gatt.writeDescriptor(descriptor);
                            }, false, () -> markGattReady(gatt, sessionId)));
        } catch (Exception exception) {
            handleGattFailure(
                    gatt, sessionId, 4,
                    "enableNotifications exception: " + exception.getMessage());
        }
    }

    /**
     * Last setup step: sets the ready flag, ends the connecting state and sets step 2, which
     * getReadySessionId and the duplicate check in connectToDevice rely on, then posts
     * BleGattStateEvent(2).
     */
    private void markGattReady(final BluetoothGatt gatt, final long sessionId) {
        synchronized (gattLifecycleLock) {
            if (!isCurrentGatt(gatt, sessionId)) {
                return;
            }
            isGattConnect = true;
            BleManager.bleConnecting = false;
            BleManager.btGattStep = 2;
        }
        LogUtils.iTag(TAG, "GATT initialization completed,session=" + sessionId);
        EventBus.getDefault().post(new BleGattStateEvent(2));
    }

    /**
     * Acts only for the current session, so repeated failures of one gatt tear it down once. It
     * issues a new generation, drops the gatt and references, stores state in btGattStep (3 for
     * disconnects and queue failures, 4 for setup errors), closes the gatt on the lifecycle thread
     * and posts the state. releaseRequested stays false, so a new connect to the same address is
     * accepted.
     */
    private void handleGattFailure(
            final BluetoothGatt gatt,
            final long sessionId,
            final int state,
            final String reason) {
        synchronized (gattLifecycleLock) {
            if (!isCurrentGatt(gatt, sessionId)) {
                return;
            }
            activeSessionId = ++lifecycleGeneration;
            targetDeviceAddress = null;
            bluetoothGatt = null;
            clearGattReferencesLocked();
            BleManager.btGattStep = state;
        }
        LogUtils.eTag(TAG, reason + ",session=" + sessionId);
        gattLifecycleExecutor.execute(() -> closeGattInternal(gatt));
        EventBus.getDefault().post(new BleGattStateEvent(state));
    }

    /**
     * All three must hold: no release pending, the session id is the active one, and gatt is the
     * instance currently held.
     */
    private boolean isCurrentGatt(final BluetoothGatt gatt, final long sessionId) {
        synchronized (gattLifecycleLock) {
            return !releaseRequested && sessionId == activeSessionId && bluetoothGatt == gatt;
        }
    }

    /**
     * 返回已就绪 GATT 会话的 id；未就绪或设备地址不符时返回 -1。
     */
    public long getReadySessionId(@Nullable final BluetoothDevice device) {
        // Ready needs all of: no pending release, the ready flag, a held gatt, step 2 and a
        // matching address. A caller can keep the id and compare it later, since any release,
        // failure or new connect changes activeSessionId.
        synchronized (gattLifecycleLock) {
            if (device == null
                    || releaseRequested
                    || !isGattConnect
                    || bluetoothGatt == null
                    || BleManager.btGattStep != 2
                    || !TextUtils.equals(targetDeviceAddress, device.getAddress())) {
                return -1L;
            }
            return activeSessionId;
        }
    }

    /**
     * One instance per connect attempt, fixed to its session id; each handler checks isCurrentGatt
     * first so events from an older connection cannot act on the current one.
     */
    public class SessionGattCallback extends BluetoothGattCallback {
        public final long sessionId;

        public SessionGattCallback(final long sessionId) {
            this.sessionId = sessionId;
        }

        /**
         * A stale event closes that gatt. A successful connect starts service discovery and posts
         * step 1; a false return or an exception fails with state 4. Any disconnect, whatever its
         * status, fails with state 3; a connected state with a non-success status does nothing.
         */
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            LogUtils.iTag(TAG, "onConnectionStateChange status=" + status
                    + ",newState=" + newState + ",session=" + sessionId);
            if (!isCurrentGatt(gatt, sessionId)) {
                closeStaleGatt(gatt, sessionId, "onConnectionStateChange");
                return;
            }
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                try {
                    ContextCompat.checkSelfPermission(getContext(), Manifest.permission.BLUETOOTH_CONNECT);
                    Log.i(TAG, "Connected to BLE device.连接OK,session=" + sessionId);
                    if (!gatt.discoverServices()) {
                        handleGattFailure(
                                gatt, sessionId, 4,
                                "discoverServices returned false");
                        return;
                    }
                    // Checked again because the session can change on another thread while
                    // discoverServices runs.
                    if (isCurrentGatt(gatt, sessionId)) {
                        BleManager.btGattStep = 1;
                        EventBus.getDefault().post(new BleGattStateEvent(1));
                    }
                } catch (Exception exception) {
                    handleGattFailure(
                            gatt, sessionId, 4,
                            "discoverServices exception: " + exception.getMessage());
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                handleGattFailure(
                        gatt, sessionId, 3,
                        "onConnectionStateChange disconnected status=" + status);
            }
        }

        /**
         * Only logs when stale; the current session does not rediscover services.
         */
        @Override
        public void onServiceChanged(@NonNull BluetoothGatt gatt) {
            if (!isCurrentGatt(gatt, sessionId)) {
                LogUtils.iTag(TAG, "ignore stale onServiceChanged,session=" + sessionId);
            }
        }

        /**
         * Success leads to findCharacteristics and then initializeGatt; a missing service or
         * writable characteristic, or a failed status, fails with state 4.
         */
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (!isCurrentGatt(gatt, sessionId)) {
                LogUtils.iTag(TAG, "ignore stale onServicesDiscovered,session=" + sessionId);
                return;
            }
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (!findCharacteristics(gatt, status, sessionId)) {
                    handleGattFailure(
                            gatt, sessionId, 4,
                            "required GATT service or characteristic missing");
                    return;
                }
                initializeGatt(gatt, sessionId);
            } else {
                LogUtils.eTag(TAG, "Failed to discover services, ===========status: " + status);
                handleGattFailure(
                        gatt, sessionId, 4,
                        "onServicesDiscovered failed status=" + status);
            }
        }

        /**
         * Completes the queued MTU operation with success or failure; the negotiated value itself
         * is only logged.
         */
        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            if (!isCurrentGatt(gatt, sessionId)) {
                LogUtils.iTag(TAG, "ignore stale onMtuChanged,session=" + sessionId);
                return;
            }
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.i(TAG, "MTU协商成功，最终MTU:  " + mtu);
            } else {
                Log.e(TAG, "MTU协商失败，status=" + status + "，将使用默认MTU=23");
            }
            operationQueue.complete(sessionId, OperationQueue.OperationType.MTU, status == BluetoothGatt.GATT_SUCCESS);
        }

        /**
         * Completes DESCRIPTOR_WRITE only for the configuration descriptor of the notify
         * characteristic, so writes to other descriptors do not advance setup.
         */
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (!isCurrentGatt(gatt, sessionId)) {
                LogUtils.iTag(TAG, "ignore stale onDescriptorWrite,session=" + sessionId);
                return;
            }
            Log.i(TAG, "onDescriptorWrite status:  " + status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                LogUtils.iTag(TAG, "Data Write GATT_SUCCESS 开启监听成功 status:  ");
            }
            if (CLIENT_CHARACTERISTIC_CONFIG_UUID.equals(descriptor.getUuid())
                    && descriptor.getCharacteristic() == dataNotifyCharacteristic) {
                operationQueue.complete(
                        sessionId, OperationQueue.OperationType.DESCRIPTOR_WRITE,
                        status == BluetoothGatt.GATT_SUCCESS);
            }
        }

        /**
         * Form used before Android 13; forwards the characteristic's current value to the
         * four-argument form.
         */
        @Override
        public void onCharacteristicRead(@NonNull BluetoothGatt gatt, @NonNull BluetoothGattCharacteristic characteristic, int status) {
            onCharacteristicRead(gatt, characteristic, characteristic.getValue(), status);
        }

        /**
         * Parses the value on success; completes READ only for dataOutCharacteristic, the one
         * sendDataToDevice reads after writing.
         */
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            if (!isCurrentGatt(gatt, sessionId)) {
                LogUtils.iTag(TAG, "ignore stale onCharacteristicRead,session=" + sessionId);
                return;
            }
            ContextCompat.checkSelfPermission(getContext(), Manifest.permission.BLUETOOTH_CONNECT);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                checkReceiveGattData(value);
            } else {
                LogUtils.eTag(TAG, "Data onCharacteristic Read  fail status: " + status);
            }
            if (characteristic == dataOutCharacteristic) {
                operationQueue.complete(sessionId, OperationQueue.OperationType.READ, status == BluetoothGatt.GATT_SUCCESS);
            }
        }

        /**
         * Notifications and indications go through the same dispatcher as read results.
         */
        @Override
        public void onCharacteristicChanged(@NonNull BluetoothGatt gatt,
                                            @NonNull BluetoothGattCharacteristic characteristic) {
            if (!isCurrentGatt(gatt, sessionId)) {
                LogUtils.iTag(TAG, "ignore stale onCharacteristicChanged,session=" + sessionId);
                return;
            }
            final byte[] byteValue = characteristic.getValue();
            Log.i(TAG, "Data onCharacteristic Changed 读取到:  " + AppCommonConvertUtils.bytesToHex(byteValue));
            checkReceiveGattData(byteValue);
        }

        /**
         * Completes WRITE only for dataOutCharacteristic, passing success or failure on to the
         * queue.
         */
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (!isCurrentGatt(gatt, sessionId)) {
                LogUtils.iTag(TAG, "ignore stale onCharacteristicWrite,session=" + sessionId);
                return;
            }
            if (status != BluetoothGatt.GATT_SUCCESS) {
                LogUtils.eTag(TAG, "Failed to write data with status: " + status);
            }
            if (characteristic == dataOutCharacteristic) {
                operationQueue.complete(sessionId, OperationQueue.OperationType.WRITE, status == BluetoothGatt.GATT_SUCCESS);
            }
        }
    }

    /**
     * Runs under the lock and requires the fixed service. Characteristics with the fixed UUIDs are
     * taken first; the scan then fills a missing out characteristic with the first writable one
     * and a missing notify one with the first notify or indicate one, while dataInCharacteristic
     * ends as the last readable one. Setup goes on only if the out characteristic allows some kind
     * of write.
     */
    private boolean findCharacteristics(final BluetoothGatt gatt, final int status,
                                        final long sessionId) {
        synchronized (gattLifecycleLock) {
            if (!isCurrentGatt(gatt, sessionId)) {
                return false;
            }
            gattService = gatt.getService(OTA_SERVICE_UUID);
            if (gattService == null) {
                return false;
            }

            dataOutCharacteristic = gattService.getCharacteristic(OTA_DATA_OUT_UUID);
            dataNotifyCharacteristic = gattService.getCharacteristic(OTA_DATA_NOTIFY_UUID);

            for (final BluetoothGattCharacteristic characteristic
                    : gattService.getCharacteristics()) {
                final int properties = characteristic.getProperties();
                if (dataOutCharacteristic == null
                        && (properties & (BluetoothGattCharacteristic.PROPERTY_WRITE
                        | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
                    dataOutCharacteristic = characteristic;
                }
                if ((properties & BluetoothGattCharacteristic.PROPERTY_READ) != 0) {
                    dataInCharacteristic = characteristic;
                }
                if (dataNotifyCharacteristic == null
                        && (properties & (BluetoothGattCharacteristic.PROPERTY_NOTIFY
                        | BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0) {
                    dataNotifyCharacteristic = characteristic;
                }
            }
            return dataOutCharacteristic != null
                    && (dataOutCharacteristic.getProperties()
                    & (BluetoothGattCharacteristic.PROPERTY_WRITE
                    | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0;
        }
    }

}
