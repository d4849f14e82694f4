/*
 * Runs one device-info fetch for a BLE device on the main thread and reports one Result to the
 * callback. A GATT device is connected and then queried, and other devices are queried by
 * advertising. start() cancels the task held in the static activeTask, registers for EventBus
 * events and arms the overall timeout. GATT state events then trigger the query, and a matching
 * device-info event completes the task. With retryUntilTimeout, GATT failures release the link and
 * reconnect on a fixed interval inside the wait window. A GATT success whose link stays open is
 * cached in the static readyInfo for getReusableInfo.
 */
package cn.sylato.device.ble.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import cn.sylato.device.ble.BleGattModel;
import cn.sylato.device.ble.BleManager;
import cn.sylato.mv.data.busevent.BleDeviceInfoDataEvent;
import cn.sylato.mv.data.busevent.BleGattStateEvent;

import com.cysatec.Device;
import com.blankj.utilcode.util.LogUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 单个 BLE 设备信息采集任务。所有回调和蓝牙操作都在主线程完成。
 * 任务内部处理连接重试、广播/GATT 分流、超时和结果复用。
 */
public final class BleDeviceInfoTask {
    public static final int ERROR_INVALID_ARGUMENT = 1;
    public static final int ERROR_GATT_CONNECT = 2;
    public static final int ERROR_SEND_QUERY = 3;
    public static final int ERROR_TIMEOUT = 4;

    private static final String TAG = "BleDeviceInfoTask";
    private static final long TIMEOUT_MS = 30_000L;
    private static final long CONNECT_DELAY_MS = 500L;
    private static final long RECONNECT_DELAY_MS = 2_000L;
    private static final long RESET_DELAY_MS = 200L;
    private static final long QUERY_DELAY_MS = 300L;

    /**
     * Shared by all instances: the task that currently drives BleManager, and the last cached GATT
     * result.
     */
    private static BleDeviceInfoTask activeTask;
    private static ReadyInfo readyInfo;

    private final Context appContext;
    private final Device device;
    private final boolean releaseGattOnFinish;
    private final long timeoutMs;
    /**
     * When true, GATT connect and query failures reconnect inside the wait window instead of
     * failing at once; advertising devices fail at once regardless.
     */
    private final boolean retryUntilTimeout;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable connectRunnable = () -> connectGattDevice();
    private final Runnable queryRunnable = () -> startGattGetDeviceInfo();
    private final Runnable timeoutRunnable = () -> complete(Result.failure(ERROR_TIMEOUT));
    private final Runnable stopAdvertisingRunnable = () -> stopPendingAdvertising();

    private Callback callback;
    private BleConnectWaitWindow waitWindow;
    private boolean started;
    private boolean finished;
    private boolean eventBusRegistered;
    /**
     * Set once a connect is attempted or a ready session is reused; GATT state events are ignored
     * until then, and finish releases the link only if it is set.
     */
    private boolean gattConnectRequested;
    /**
     * Set when the GATT query is sent; device-info events for a GATT device are ignored before it,
     * so an event arriving ahead of this task's query is not taken.
     */
    private boolean gattQueryRequested;
    /**
     * Keeps this task as activeTask after finish until its advertising is stopped.
     */
    private boolean advertisingRequested;
    private String requestedUid;
    private String uidPrefix;

    public BleDeviceInfoTask(Context context, Device device, boolean releaseGattOnFinish, Callback callback) {
        this(context, device, releaseGattOnFinish, TIMEOUT_MS, false, callback);
    }

    public BleDeviceInfoTask(Context context, Device device, boolean releaseGattOnFinish,
                             long timeoutMs, boolean retryUntilTimeout, Callback callback) {
        this.appContext = context == null ? null : context.getApplicationContext();
        this.device = device;
        this.releaseGattOnFinish = releaseGattOnFinish;
        this.timeoutMs = Math.max(1L, timeoutMs);
        this.retryUntilTimeout = retryUntilTimeout;
        this.callback = callback;
    }

    /** 启动任务；内部会自动切回主线程执行蓝牙操作。 */
    public void start() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            startOnMainThread();
            return;
        }
        mainHandler.post(() -> startOnMainThread());
    }

    /** 取消任务但不回调业务层，并清理资源。 */
    public void cancel() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // Clearing the callback first makes the cleanup silent; finish(false) takes the
            // failure path, releasing a requested GATT link and stopping advertising at once.
            callback = null;
            finish(false);
            return;
        }
        mainHandler.post(this::cancel);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetDeviceInfoEvent(BleDeviceInfoDataEvent event) {
        // Only UIDs longer than 6 characters count, so a bare 6-character prefix is never taken as
        // the result.
        if (!started || finished || event == null
                || TextUtils.isEmpty(event.getUid()) || event.getUid().length() <= 6) {
            return;
        }
        if (device.bleType == Device.BLE_TYPE_GATT && !gattQueryRequested) {
            return;
        }
        if (isTargetUid(event.getUid())) {
            complete(Result.success(event));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleGattStateEvent(BleGattStateEvent event) {
        if (finished || device == null || device.bleType != Device.BLE_TYPE_GATT
                || !gattConnectRequested || event == null) {
            return;
        }
        // An event with no UID is treated as referring to the target device.
        if (!TextUtils.isEmpty(event.getUid()) && !isTargetUid(event.getUid())) {
            return;
        }
        int state = event.getGattConnectState();
        // 2：连接就绪，延时发起查询；3、4：连接失败
        if (state == 2) {
            mainHandler.removeCallbacks(queryRunnable);
            mainHandler.postDelayed(queryRunnable, QUERY_DELAY_MS);
        } else if (state == 3 || state == 4) {
            retryOrComplete(ERROR_GATT_CONNECT);
        }
    }

    /** 仅允许复用当前 GATT 会话、且时间很新的设备信息。 */
    public static BleDeviceInfoDataEvent getReusableInfo(String uid) {
        // Reads the static once, so the check and the return use the same snapshot. E.g. data
        // cached 10 s ago under session 5 is returned only while BleManager still reports session
        // 5 for this UID.
        ReadyInfo ready = readyInfo;
        if (ready != null && BleDeviceInfoReusePolicy.canReuse(
                uid, ready.data.getUid(), ready.gattSessionId,
                BleManager.getReadyGattSessionId(uid), ready.readyAtMs, SystemClock.elapsedRealtime())) {
            return ready.data;
        }
        return null;
    }

    /** 清除可复用的设备信息。 */
    public static void invalidateReusableInfo() {
        readyInfo = null;
    }

    private void startOnMainThread() {
        // A task runs at most once; calling start again, or after cancel, does nothing.
        if (started || finished) {
            return;
        }
        started = true;
        // A validation failure still marks the task started and ends it with
        // ERROR_INVALID_ARGUMENT.
        if (appContext == null || device == null || device.deviceInfo == null
                || TextUtils.isEmpty(device.getUid()) || device.getUid().length() < 6 || callback == null) {
            complete(Result.failure(ERROR_INVALID_ARGUMENT));
            return;
        }
        // cancel() 可能清空 activeTask，所以先保留引用
        BleDeviceInfoTask previousTask = activeTask;
        if (previousTask != null) {
            // cancel does nothing to a task that has already finished, but an advertising task
            // that succeeded stays activeTask until its delayed stop, so its advertising is
            // stopped directly.
            previousTask.cancel();
            previousTask.stopPendingAdvertising();
        }
        activeTask = this;
        requestedUid = device.getUid();
        uidPrefix = getUidPrefix(requestedUid);
        BleManager.setContext(appContext);
        BleManager.currUidPrefix = uidPrefix;
        BleManager.currDevice = device;
        BleManager.isBle = true;
        registerEventBus();
        // The window uses the same timeoutMs as timeoutRunnable, so a retry is only scheduled when
        // it starts before the timeout fires.
        waitWindow = new BleConnectWaitWindow(SystemClock.elapsedRealtime(), timeoutMs, RECONNECT_DELAY_MS);
        mainHandler.postDelayed(timeoutRunnable, timeoutMs);

        if (device.bleType == Device.BLE_TYPE_GATT) {
            // A positive session id means a ready link for this UID already exists, so the connect
            // step is skipped and the query is sent directly.
            if (BleManager.getReadyGattSessionId(requestedUid) > 0) {
                gattConnectRequested = true;
                LogUtils.iTag(TAG, "reuse ready target GATT, uid=" + requestedUid);
                mainHandler.post(queryRunnable);
                return;
            }
            // 已有连接或正在连接时先释放，再延时重连
            long delay = BleManager.btGattStep == 2
                    || BleManager.bleConnecting ? RECONNECT_DELAY_MS : CONNECT_DELAY_MS;
            // E.g. with btGattStep 2 the link is released and the connect waits 2000 ms; otherwise
            // it starts after 500 ms.
            if (delay == RECONNECT_DELAY_MS) {
                BleManager.releaseGattDev();
            }
            mainHandler.postDelayed(connectRunnable, delay);
        } else {
            advertisingRequested = true;
            try {
                BleManager.getDeviceInfoAdvertising(0);
            } catch (RuntimeException exception) {
                LogUtils.eTag(TAG, "advertising query failed", exception);
                complete(Result.failure(ERROR_SEND_QUERY));
            }
        }
    }

    private void connectGattDevice() {
        if (finished) {
            return;
        }
        gattConnectRequested = true;
        try {
            // The outcome arrives later as a BleGattStateEvent; only a thrown exception is handled
            // here.
            BleManager.connectGattDevice(requestedUid);
        } catch (RuntimeException exception) {
            LogUtils.eTag(TAG, "connect GATT failed", exception);
            retryOrComplete(ERROR_GATT_CONNECT);
        }
    }

    private void startGattGetDeviceInfo() {
        if (finished || gattQueryRequested) {
            return;
        }
        // The session is checked again when the query is sent, because the link can drop during
        // the query delay.
        if (BleManager.getReadyGattSessionId(requestedUid) <= 0) {
            retryOrComplete(ERROR_GATT_CONNECT);
            return;
        }
        gattQueryRequested = true;
        // Drops the cached result before a new query, so getReusableInfo cannot return the older
        // data.
        invalidateReusableInfo();
        boolean is4G = device.deviceInfo != null && device.deviceInfo.is4GDevice;
        LogUtils.iTag(TAG, "startGattGetDeviceInfo, uid=" + device.getUid() + ", is4G=" + is4G);
        try {
            // A false return means the query was not sent and is handled like an exception.
            if (!BleGattModel.getInstance().startGetDeviceInfo(is4G)) {
                retryOrComplete(ERROR_SEND_QUERY);
            }
        } catch (RuntimeException exception) {
            LogUtils.eTag(TAG, "query device info failed", exception);
            retryOrComplete(ERROR_SEND_QUERY);
        }
    }

    private void complete(Result result) {
        if (finished) {
            return;
        }
        LogUtils.iTag(TAG, "complete, uid=" + requestedUid
                + ", errorCode=" + result.getErrorCode());
        // Read before finish, which sets the callback to null.
        Callback currentCallback = callback;
        // Only a GATT result whose link stays open is cached, tied to the session id current at
        // completion.
        if (result.isSuccess()
                && device.bleType == Device.BLE_TYPE_GATT
                && !releaseGattOnFinish) {
            long sessionId = BleManager.getReadyGattSessionId(requestedUid);
            if (sessionId > 0) {
                readyInfo = new ReadyInfo(result.getData(), sessionId);
            }
        }
        finish(result.isSuccess());
        if (currentCallback != null) {
            currentCallback.onResult(result);
        }
    }

    private void finish(boolean success) {
        if (finished) {
            return;
        }
        finished = true;
        mainHandler.removeCallbacks(connectRunnable);
        mainHandler.removeCallbacks(queryRunnable);
        mainHandler.removeCallbacks(timeoutRunnable);
        unregisterEventBus();
        try {
            // A task that failed validation never became activeTask, so it touches no BLE state.
            if (activeTask == this && device != null
                    && device.bleType == Device.BLE_TYPE_GATT) {
                // On success with releaseGattOnFinish false, the link stays open so the cached
                // readyInfo can be used.
                if (gattConnectRequested && (!success || releaseGattOnFinish)) {
                    BleManager.releaseGattDev();
                }
            } else if (activeTask == this && advertisingRequested) {
                if (success) {
                    LogUtils.dTag(TAG, "reset advertising after receiving device info, uid=" + uidPrefix);
                    // On success, advertising is reset and then stopped 200 ms later; on failure
                    // it is stopped at once.
                    BleManager.bleReset(uidPrefix);
                    mainHandler.postDelayed(stopAdvertisingRunnable, RESET_DELAY_MS);
                } else {
                    stopPendingAdvertising();
                }
            }
        } catch (RuntimeException exception) {
            LogUtils.eTag(TAG, "finish device info cleanup failed", exception);
            stopPendingAdvertising();
        }
        callback = null;
        // An advertising task keeps activeTask until stopPendingAdvertising clears it.
        if (!advertisingRequested && activeTask == this) {
            activeTask = null;
        }
    }

    private void stopPendingAdvertising() {
        mainHandler.removeCallbacks(stopAdvertisingRunnable);
        // Clearing advertisingRequested turns later calls into no-ops, so the delayed stop and a
        // direct call never stop twice.
        if (advertisingRequested && activeTask == this) {
            advertisingRequested = false;
            try {
                BleManager.stopAdvertising();
            } catch (RuntimeException exception) {
                LogUtils.eTag(TAG, "stop advertising failed", exception);
            }
            if (activeTask == this) {
                activeTask = null;
            }
        }
    }

    private boolean isTargetUid(String eventUid) {
        return BleDeviceInfoReusePolicy.matchesUid(requestedUid, eventUid);
    }

    private void retryOrComplete(int errorCode) {
        if (finished) {
            return;
        }
        // Advertising devices and tasks without retryUntilTimeout fail at once with the given
        // code.
        if (!retryUntilTimeout || device == null || device.bleType != Device.BLE_TYPE_GATT) {
            complete(Result.failure(errorCode));
            return;
        }
        mainHandler.removeCallbacks(connectRunnable);
        mainHandler.removeCallbacks(queryRunnable);
        // The flags are reset so the next attempt connects and queries again; GATT state events
        // are ignored until that attempt starts.
        gattConnectRequested = false;
        gattQueryRequested = false;
        BleManager.releaseGattDev();
        long now = SystemClock.elapsedRealtime();
        long retryDelay = waitWindow.retryDelay(now);
        LogUtils.iTag(TAG, "retry within add wait window, uid=" + requestedUid
                + ",error=" + errorCode
                + ",remainingMs=" + Math.max(0L, waitWindow.remaining(now)));
        // -1 schedules nothing, so timeoutRunnable later fails the task with ERROR_TIMEOUT. E.g.
        // timeout 30000 and a failure at 29000 leaves 1000 ms, below the 2000 ms interval.
        if (retryDelay >= 0L) {
            mainHandler.postDelayed(connectRunnable, retryDelay);
        }
    }

    private void registerEventBus() {
        EventBus eventBus = EventBus.getDefault();
        // eventBusRegistered records that this instance did the registering, so unregisterEventBus
        // skips the call otherwise.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
            eventBusRegistered = true;
        }
    }

    private void unregisterEventBus() {
        if (eventBusRegistered) {
            EventBus.getDefault().unregister(this);
            eventBusRegistered = false;
        }
    }

    private static String getUidPrefix(String uid) {
        // Validated UIDs have at least 6 characters, so this yields the first 6, e.g. "ABC123XYZ"
        // gives "ABC123".
        return uid.length() > 6 ? uid.substring(0, 6) : uid;
    }

    public interface Callback {
        void onResult(Result result);
    }

    /**
     * readyAtMs uses elapsedRealtime, the same clock getReusableInfo compares against.
     */
    public static final class ReadyInfo {
        public final BleDeviceInfoDataEvent data;
        public final long gattSessionId;
        public final long readyAtMs;

        public ReadyInfo(BleDeviceInfoDataEvent data, long gattSessionId) {
            this.data = data;
            this.gattSessionId = gattSessionId;
            this.readyAtMs = SystemClock.elapsedRealtime();
        }
    }

    public static final class Result {
        private final BleDeviceInfoDataEvent data;
        private final int errorCode;

        private Result(BleDeviceInfoDataEvent data, int errorCode) {
            this.data = data;
            this.errorCode = errorCode;
        }

        public static Result success(BleDeviceInfoDataEvent data) {
            return new Result(data, 0);
        }

        public static Result failure(int errorCode) {
            return new Result(null, errorCode);
        }

        /**
         * Success is decided by non-null data, not by the error code.
         */
        public boolean isSuccess() {
            return data != null;
        }

        public BleDeviceInfoDataEvent getData() {
            return data;
        }

        public int getErrorCode() {
            return errorCode;
        }
    }
}
