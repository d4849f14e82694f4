/*
 * Tests eUICC card operations on a device reached over Bluetooth GATT. Buttons call the app-wide
 * eUICC manager to read the EID, list, download, enable, disable and delete profiles, and pull
 * remote tasks, while the manager's own APDUs are routed back through this screen. commandApdu
 * installs a channel callback that wraps each APDU as an AT+CSIM command and sends it over BLE
 * with a one-byte request id. It then blocks a single-thread executor until
 * onBleSendRedTeaCardEvent completes the matching future in apduRequestMap. Before each operation,
 * clearQueueMap fails any APDU still waiting; GATT state events open the latch that
 * ensureGattConnected waits on and trigger capped reconnects through myBleHandler. onDestroy shuts
 * the executor down and hands the channel back to the callback it displaced.
 */
package cn.sylato.device.ui.redcard;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.lifecycle.ViewModelProviders;

import cn.sylato.device.BR;
import cn.sylato.device.R;
import cn.sylato.device.RedTeaManager;
import cn.sylato.device.ble.BleGattModel;
import cn.sylato.device.ble.BleManager;
import cn.sylato.device.repository.DeviceViewModelFactory;
import cn.sylato.device.ui.base.BaseDevActivity;
import cn.sylato.device.ui.main.AddevMainActivity;
import cn.sylato.mv.data.busevent.BleGattStateEvent;
import cn.sylato.mv.data.busevent.BleRedTeaFailReasonEvent;
import cn.sylato.mv.data.busevent.BleSendRedTeaCardEvent;
import cn.sylato.mv.data.busevent.BleSendRedTeaImeiEvent;
import cn.sylato.mv.permission.PermissionConstant;
import cn.sylato.mv.utils.ThreadUtil;
import cn.sylato.util.ActivityManager;
import cn.sylato.util.SoundPoolUtil;
import cn.sylato.util.UbiaUtil;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cysatec.Device;
import com.cysatec.deviceHandle.DeviceUtil;
import com.blankj.utilcode.util.LogUtils;
import com.torleren.lpa.api.OnResultCallback;
import com.torleren.lpa.cardmanager.model.ProfileInfo;
import com.torleren.lpa.model.RTResultCode;
import com.torleren.lpa.open.RTEUICCManager;
import com.eldania.uboxpro.databinding.AddevActivityRedcardBinding;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import kotlin.jvm.functions.Function1;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddevRedcardTestActivity extends BaseDevActivity<AddevActivityRedcardBinding, AddevRedTeaViewModel> {
    private final String TAG = "RedcardAct";
    /**
     * Bound to the main looper in onCreate; onDestroy clears every message and callback queued on
     * it.
     */
    public Handler myUiHandler;
    /**
     * Reset to true by initExtraData and dropped by onResume and onRequestPermissionsResult.
     */
    private boolean needRequestPermission = true;
    /**
     * Set from the fine-location grant in onRequestPermissionsResult and passed on to
     * AddevMainActivity as the isDenieLocaion extra.
     */
    public boolean isDenieLocationRequest = false;
    /**
     * Set by ensureGattConnected and counted down once by onBleGattStateEvent when GATT state 2
     * arrives; the handler then nulls it, so a later state 2 cannot touch an old latch.
     */
    private CountDownLatch gattConnectCountDownLatch;
    /**
     * Holds the future of the resend in progress; transmitApdu swaps it into the request, so the
     * reply to the resent command completes it.
     */
    private CompletableFuture<String> retryFuture = new CompletableFuture<>();

    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.addev_activity_redcard;
    }

    @Override
    public int initVariableId() {
        return BR.viewModel;
    }

    @Override
    public void initViewObservable() {

    }

    @Override
    public AddevRedTeaViewModel initViewModel() {
        // The view model is scoped to this activity and built by DeviceViewModelFactory from the
        // application.
        return ViewModelProviders.of(this, DeviceViewModelFactory.getInstance(getApplication())).get(AddevRedTeaViewModel.class);
    }


    /* 标记变量: 请求的数量 */
    private int countRequestId = 0;
    /**
     * Message codes handled by myBleHandler; the set-info case only checks that the screen is
     * still running.
     */
    public final int HANDLER_SET_DEV_INFO = 0;
    public final int HANDLER_BLE_GET_DEV_INFO = 13;
    public final int BLE_HANDLER_CONNECTING = 8;

    /**
     * Cap on the reconnect attempts reconnectBleGatt makes; connectGattCount is reset only in
     * initExtraData, so after five attempts this screen queues no more reconnects and
     * ensureGattConnected just waits out its timeout.
     */
    public int MAX_SET_GATT_COUNT = 5;
    public int connectGattCount = 0;
    /**
     * Taken from the is_test extra; when true, back leaves the BLE link open instead of releasing
     * it.
     */
    public boolean isTestEsim = false;
    /**
     * Raised while ensureGattConnected waits and lowered again by it, by clearQueueMap and at the
     * end of every APDU.
     */
    public boolean isWaitConnectAndSendData = false;
    /**
     * One worker thread, so APDUs from the manager are sent and answered strictly one at a time,
     * in arrival order.
     */
    private final ExecutorService apduExecutor = Executors.newSingleThreadExecutor();
    /**
     * This screen's APDU channel, and the one it displaced in the app-wide manager (the red-card
     * page's), which onDestroy puts back.
     */
    private RTEUICCManager.ChannelCallback apduCallback;
    private RTEUICCManager.ChannelCallback displacedApduCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ActivityManager.getAppManager().addActivity(this);
        super.onCreate(savedInstanceState);
        myUiHandler = new Handler(Looper.getMainLooper());
        // initExtraData resets the request counter and lists before commandApdu installs the
        // channel that uses them, and EventBus registration comes last, so no BLE event is handled
        // before that state is ready.
        initExtraData();
        initView();
        initBleConnect();
        commandApdu();

        EventBus.getDefault().register(this);
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.dTag(TAG, "onResume needRequestPermission=" + needRequestPermission);
        boolean isFind = isHasBluetoothPermission();
        // Asks at most once per instance: the flag is dropped before the request, so the resume
        // that follows the permission dialog does not ask again.
        if (!isFind && needRequestPermission) {
            needRequestPermission = false;
            requestBluetoothPermission();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Frees the shared sound player whenever the screen leaves the foreground.
        SoundPoolUtil.getInstance().releasePlayer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops anything still queued on the UI handler, so nothing runs against the destroyed
        // screen.
        myUiHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        try {
            // shutdown rejects new tasks but lets an APDU task already running finish its wait;
            // that task still answers the manager from its finally block.
            apduExecutor.shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The manager outlives this screen: its APDUs must not reach the executor shut down above.
        if (RedTeaManager.get().getManager().getCommandCallback() == apduCallback) {
            RedTeaManager.get().getManager().setCommandCallback(displacedApduCallback);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.iTag(TAG, "AddCarmeraReady  onActivityResult:" + requestCode + "," + resultCode);
        // Request code 103 returning with RESULT_OK re-runs the permission check.
        if (requestCode == 103 && resultCode == RESULT_OK) {
            isHasBluetoothPermission();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogUtils.dTag(TAG, "onRequestPermissionsResult:" + requestCode);
        // An empty result, as when the request is cancelled, changes nothing here.
        if (grantResults.length > 0) {
            // Maps each permission name to its grant code, so the checks below can look them up by
            // name.
            Map<String, Integer> permissionsResult = new HashMap<>();
            for (int p = 0; p < permissions.length; p++) {
                permissionsResult.put(permissions[p], grantResults[p]);
            }
            if (requestCode == PermissionConstant.CODE_FOR_LOCATION_PERMISSION || requestCode == PermissionConstant.CODE_FOR_BLUETOOTH_PERMISSION) {
                // Starts true; on Android 12 and later it ends true only when both scan and
                // advertise were granted. A permission absent from this result makes get return
                // null, and the unboxing throws a NullPointerException, caught below, which leaves
                // the flags as they stood.
                boolean isBleDeny = true;
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        isBleDeny = permissionsResult.get(Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED && permissionsResult.get(Manifest.permission.BLUETOOTH_ADVERTISE) == PackageManager.PERMISSION_GRANTED;
                    }
                    if (permissionsResult.get(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        isDenieLocationRequest = true;
                    } else {
                        isDenieLocationRequest = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The denial message appears only when, on Android 12 or later, scan or advertise
                // was refused and the system would still show a rationale for fine location.
                if (!isBleDeny && ActivityCompat.shouldShowRequestPermissionRationale(AddevRedcardTestActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    getHelper().showMessage(getString(R.string.comm_permission_denied));
                }
                // Either way, onResume makes no further automatic request.
                needRequestPermission = false;
            }
        }
    }

    /**
     * 事件接收 处理完成 GATT连接状态广播
     *
     * @param event 事件
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onBleGattStateEvent(BleGattStateEvent event) {
        // Events arriving while the screen is not running are dropped, including a state 2 that an
        // ensureGattConnected wait needs; that wait then runs to its 10 s timeout.
        if (!isActivityRunning) {
            return;
        }
        LogUtils.dTag(TAG, "onBleGattStateEvent RedCard: " + event.toString());
        int gattState = event.getGattConnectState();
        // State 2 releases a waiting APDU, states 3 and 4 start a capped reconnect, and negative
        // or other states are ignored.
        if (gattState >= 0) {
            if (gattState == 2) {
                LogUtils.dTag(TAG, "onBleGattStateEvent isWaitConnectAndSendData: " + isWaitConnectAndSendData);
                if (gattConnectCountDownLatch != null) {
                    // Counted down once and nulled, so a repeated state 2 does nothing until
                    // ensureGattConnected sets a new latch.
                    gattConnectCountDownLatch.countDown();
                    gattConnectCountDownLatch = null;
                }
            } else if (gattState == 3 || gattState == 4) {
                reconnectBleGatt();
            }
        }
    }

    /**
     * 事件接收 红茶卡失败原因广播
     *
     * @param event 事件
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onBleRedTeaFailReasonEvent(BleRedTeaFailReasonEvent event) {
        if (!isActivityRunning) {
            return;
        }
        if (event != null) {
            LogUtils.iTag(TAG, "onBleRedTeaFailReasonEvent event: " + event.toString());
            // Keeps the EID and UID carried by the failure-reason event in the view model.
            viewModel.bleGetEid = event.getEid();
            viewModel.bleGetUid = event.getUid();
            event.getReason();
        }
    }

    /**
     * Resets the APDU queue before each new card operation. Every pending future is failed with
     * IOException, so a transmitApdu task blocked in future.get wakes with an ExecutionException,
     * lands in its catch and answers the manager with an empty string from its finally block. The
     * map holds the request object, whose future may already be the retry future, so a request in
     * its retry is failed too.
     */
    private void clearQueueMap() {
        isWaitConnectAndSendData = false;
        currentRequestId = null;
        try {
            for (ApduRequest request : apduRequestMap.values()) {
                request.future.completeExceptionally(new IOException());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        apduRequestMap.clear();
    }

    /**
     * String key in apduRequestMap of the APDU in flight; set and cleared by the executor task and
     * cleared by clearQueueMap. It is volatile because the event thread reads it for its log line.
     */
    private volatile String currentRequestId = null;
    /**
     * Pending APDUs keyed by the decimal request id. The executor writes it while event threads
     * read it, hence a concurrent map.
     */
    private final ConcurrentHashMap<String, ApduRequest> apduRequestMap = new ConcurrentHashMap<>();


    /**
     * Blocks the APDU thread for up to 10 s while a reconnect is tried. Whether the latch opened,
     * timed out or the wait was interrupted, the caller goes on to send, and its own 14 s wait
     * decides the outcome. If reconnectBleGatt queues nothing, because a connect is already
     * pending or the five attempts are used up, only a state 2 event can end the wait early.
     */
    private void ensureGattConnected() {
        try {
            CountDownLatch latch = new CountDownLatch(1);
            // The local reference is what is awaited, so the event handler nulling the field does
            // not affect this wait.
            gattConnectCountDownLatch = latch;
            isWaitConnectAndSendData = true;
            reconnectBleGatt();
            latch.await(10000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            LogUtils.eTag(TAG, "等待GATT连接被中断: " + e.getMessage());
        } finally {
            isWaitConnectAndSendData = false;
        }
    }

    /**
     * 事件接收 处理完成 发送 RedTeaCard 回调 RedTeaCard
     *
     * @param event 事件
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onBleSendRedTeaCardEvent(BleSendRedTeaCardEvent event) {
        if (!isActivityRunning) return;
        if (event != null) {
            LogUtils.iTag(TAG, "Ble广播返回 SendRedTeaCardEvent : " + event.toString());
            // Only status 0 replies complete a request; any other status leaves the future to time
            // out in transmitApdu.
            if (event.getStatus() == 0) {
                // The event's id becomes the same decimal string used as the map key; a reply for
                // an id already removed or cleared is logged and dropped.
                ApduRequest request = apduRequestMap.get(event.requestId + "");
                if (request == null) {
                    LogUtils.eTag(TAG, "request不存在=======================");
                    return;
                }
                try {
                    String parseAt = getValueFromAtcmd(event.getAtCmd());
                    // A future already failed by clearQueueMap or completed earlier is left as it
                    // is.
                    if (!request.future.isDone()) {
                        request.future.complete(parseAt);
                    }
                    LogUtils.iTag(TAG, "完成 Ble 解锁 save requestId=" + currentRequestId + "，event.requestId=" + event.requestId + ", result=" + parseAt);

                } catch (Exception e) {
                    if (!request.future.isDone()) {
                        request.future.completeExceptionally(e);
                    }
                }
            }
        }
    }

    /**
     * Returns the text between the last two double quotes of the AT reply. For +CSIM:4,"9000" (14
     * characters), the last quote is at index 13 and the one before it at 8, giving 9000. Input
     * that is null, shorter than 10 characters or has fewer than two quotes yields an empty
     * string.
     */
    private String getValueFromAtcmd(String str) {
        if (str != null) {
            if (str.length() >= 10) {
                if (str.contains("\"")) {
                    int pos = str.lastIndexOf("\"");
                    if (pos != -1) {
                        // Searching from pos - 1 skips the closing quote itself; when pos is 0,
                        // the search starts at -1 and finds nothing.
                        int start = str.lastIndexOf("\"", pos - 1);
                        if (start != -1) {
                            str = str.substring(start + 1, pos);
                            if (str != null) {
                                return str;
                            }
                        }
                        return "";
                    }
                    return "";
                }
                return "";
            }
            return "";
        }
        return "";
    }

    /**
     * 事件接收 处理完成 广播
     *
     * @param event 事件
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onBleSendRedTeaImeiEvent(BleSendRedTeaImeiEvent event) {
        if (!isActivityRunning) return;
        LogUtils.iTag(TAG, "onBleSendRedTeaImeiEvent event: " + event.toString());
        if (event.getImei() != null) {
            // A null IMEI keeps the earlier value; the pull-task button reads bleGetImei when
            // pressed.
            viewModel.bleGetImei = event.getImei();
        }
    }

    /**
     * 获取红茶卡eid信息
     */
    private void getEid() {
        // Fails any APDU still waiting before the manager starts a new exchange.
        clearQueueMap();
        RedTeaManager.get().getManager().getEid((code, result, msg) -> {
            if (code == RTResultCode.RT_SUCCESS.getCode()) {
                LogUtils.iTag(TAG, "================ getEid  succeed eid=" + result + ",code:" + code + ",msg=" + msg);
                // An EID of five characters or fewer is not stored.
                if (!TextUtils.isEmpty(result) && result.length() > 5) {
                    viewModel.bleGetEid = result;
                }
            } else {
                LogUtils.eTag(TAG, "================ getEid failed result=" + result + ",code:" + code + ",msg=" + msg);

            }
        });
    }

    /**
     * Installs this screen's APDU channel in the app-wide manager and remembers the one it
     * replaces for onDestroy. The manager calls transmitApdu with a hex APDU and a continuation.
     * Each call is queued on apduExecutor and ends by calling then.invoke with the device's
     * answer, or with an empty string when no answer was passed on.
     */
    public void commandApdu() {
        LogUtils.iTag(TAG, "init commandApdu");
        displacedApduCallback = RedTeaManager.get().getManager().getCommandCallback();
        RedTeaManager.get().getManager().setCommandCallback(apduCallback = new RTEUICCManager.ChannelCallback() {
            @Override
            public void transmitApdu(String apdu, Function1 then) {
                apduExecutor.execute(() -> {
                    if (currentRequestId != null) {
                        LogUtils.eTag(TAG, "上一个指令未来得及释放 currentRequestId != null RequestId:" + currentRequestId);
                    }
                    long startTime = System.currentTimeMillis();
                    // Ids run from -126 to 126, so the (byte) cast below never changes the value
                    // and the map key matches the byte sent.
                    int requestId = generateRequestId(apdu);
                    String requestIdStr = ("" + requestId);
                    boolean[] isReplied = {false};
                    // Wraps the APDU with its character count, so 0102 becomes AT+CSIM=4,"0102".
                    String atcmd = "AT+CSIM=" + apdu.length() + ",\"" + apdu + "\"";
                    LogUtils.iTag(TAG, "收到sdk返回 .atCommand: " + atcmd + ",requestId=" + requestId);
                    try {
                        CompletableFuture<String> future = new CompletableFuture<>();
                        ApduRequest request = new ApduRequest(requestId, atcmd, future);
                        // Registered before sending, so a reply that arrives quickly still finds
                        // its future.
                        apduRequestMap.put(requestIdStr, request);
                        currentRequestId = requestIdStr;
                        // When GATT is not in state 2, the task first waits up to 10 s for a
                        // reconnect.
                        if (BleManager.btGattStep != 2) {
                            ensureGattConnected();
                        }

                        startGetRedTeaInfo(atcmd, (byte) requestId);

                        String result = null;

                        try {
                            // First wait is 14 s. An ExecutionException from a future failed by
                            // clearQueueMap goes straight to the outer catch.
                            result = future.get(14000, TimeUnit.MILLISECONDS);
                        } catch (TimeoutException e) {
                            LogUtils.eTag(TAG, "dev ble  Timeout1: " + e.getMessage() + "," + e.getCause());
                            // The reply may have completed the future just after the timeout
                            // fired; its value is then used without resending.
                            if (request.future.isDone()) {
                                LogUtils.eTag(TAG, "请求已被处理，不重试");
                                result = request.future.get();
                            } else {
                                // Resends under the same id with a fresh future set on the
                                // request, so the event handler completes the new one. After
                                // another 14 s without an answer, the finally block replies with
                                // an empty string. In the worst case, one APDU holds the executor
                                // for 10 + 14 + 14 = 38 s.
                                retryFuture = new CompletableFuture<>();
                                request.future = retryFuture;
                                startGetRedTeaInfo(atcmd, (byte) requestId);
                                String resultRetry = null;
                                try {
                                    resultRetry = retryFuture.get(14000, TimeUnit.MILLISECONDS);
                                    then.invoke(resultRetry);
                                    isReplied[0] = true;
                                    LogUtils.iTag(TAG, "第二次发送 结果传回sdk ， requestId=" + requestId + ", result=" + resultRetry + ",use time=" + (System.currentTimeMillis() - startTime));
                                } catch (TimeoutException e2) {
                                    LogUtils.eTag(TAG, "dev ble  Timeout2: " + e.getMessage() + "," + e.getCause());
                                }

                            }
                        }
                        // After the retry branch, result is still null and that branch has already
                        // answered, so the manager is not answered twice.
                        if (result != null) {
                            then.invoke(result);
                            isReplied[0] = true;
                            LogUtils.iTag(TAG, "发送结果回sdk finish requestId=" + requestId + ", result=" + result + ",use time=" + (System.currentTimeMillis() - startTime));
                        }
                    } catch (Exception e) {
                        LogUtils.eTag(TAG, "apdu fail: " + e.getMessage() + "," + e.getCause());
                    } finally {
                        try {
                            // Answers with an empty string whenever no reply was passed on, then
                            // frees the id and the in-flight marker for the next APDU.
                            if (!isReplied[0]) {
                                then.invoke("");
                            }
                            apduRequestMap.remove(requestIdStr);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        currentRequestId = null;
                        isWaitConnectAndSendData = false;
                    }
                });
            }
        });
        // Download progress of profiles is only logged.
        RedTeaManager.get().getManager().registerOnDownloadProcessChange(process -> {
            LogUtils.iTag(TAG, "下载进度 onDownload Process:" + process);
        });
    }


    /**
     * Wrapping counter: 125, 126, then -126, -125 … 0, 1 …, which covers -126 to 126 and fits a
     * signed byte; 127, -127 and -128 are never produced.
     */
    public int generateRequestId(String s) {
        this.countRequestId++;
        if (this.countRequestId > 126) {
            this.countRequestId = -126;
        }
        return countRequestId;
    }

    public String getMcc() {
        // COUNTRYCODE is read as hex and used as a 1-based index into country_code_list, so "0A"
        // gives 10 and picks element 9. A value that is not hex, or that is 0, throws.
        int countryIndex = Integer.parseInt(getHelper().getConfig("COUNTRYCODE"), 16);
        return DeviceUtil.getMcc(this, getApplication().getResources().getStringArray(R.array.country_code_list)[countryIndex - 1]);
    }

    public void startPullTask(String imei) {
        LogUtils.dTag(TAG, "执行sdk startPullTask imei=" + imei);
        // With no IMEI read from the device yet, nothing is sent.
        if (TextUtils.isEmpty(imei)) {
            return;
        }
        clearQueueMap();
        // The SDK's tasks and events travel over its agent's broker link, which initMqtt opens.
        RedTeaManager.get().getManager().initMqtt(imei, viewModel.devCountryMcc, (code, apns, msg) ->
                LogUtils.iTag(TAG, "initMqtt 回调 code=" + code + ",apn=" + apns + ",msg=" + msg));
        LogUtils.dTag(TAG, "执行sdk startPullTask mcc=" + viewModel.devCountryMcc);
        // Uses the same IMEI and MCC as the broker link opened just above; on code 0, the returned
        // entries replace the task list in the view model.
        RedTeaManager.get().getManager().startPullTask(imei, viewModel.devCountryMcc, new OnResultCallback<List<String>>() {
            @Override
            public void onResultCallback(int i, List<String> tasks, String s) {
                LogUtils.iTag(TAG, "startPullTask 任务操作成功 回调 , imei=" + imei + ",code=" + i + ",msg=" + s + "，  结果列表=" + tasks);
                if (i == 0) {
                    viewModel.pullTaskLists.clear();
                    if (tasks != null) {
                        viewModel.pullTaskLists.addAll(tasks);
                        //无线卡操作成功后，根据该返回值做后续处理
                        for (String result : tasks) {
                            LogUtils.iTag(TAG, "操作结果: " + result);

                            // 示例：判断操作类型并提取数据
                            if (result.startsWith("PUSH_AC")) {
                                String acData = result.substring(7); // 去除前缀
                                LogUtils.iTag(TAG, "下载的ICCID: " + acData);
                            } else if (result.startsWith("ENABLE")) {
                                String iccid = result.substring(6); // 去除前缀
                                LogUtils.iTag(TAG, "启用的ICCID: " + iccid);
                            } else if (result.startsWith("DELETE")) {
                                String iccid = result.substring(6); // 去除前缀
                                LogUtils.iTag(TAG, "删除的ICCID: " + iccid);
                            }
                        }
                    }
                }
            }
        });

    }

    /**
     * 下载卡Profile
     *
     * @param activationCode SMDP服务器的下载码
     * @param cc             卡商ID
     */
    public void downloadAc(String activationCode, String cc) {
        clearQueueMap();
        LogUtils.dTag(TAG, "downloadAc start,ac=" + activationCode + ",cc:" + cc);
        // The activation code comes from the event_ac_code extra via curEventAc. On success, the
        // returned task strings replace pullTaskLists and are split by the same prefixes as in
        // startPullTask.
        RedTeaManager.get().getManager().downloadProfile(activationCode, cc, (code, result, msg) -> {
            if (code == RTResultCode.RT_SUCCESS.getCode()) {
                LogUtils.iTag(TAG, "================ downloadProfile succeed,result=" + result + ",code:" + code + ",msg=" + msg);
                viewModel.pullTaskLists.clear();
                if (result != null) {
                    viewModel.pullTaskLists.addAll(result);
                    //无线卡操作成功后，根据该返回值做后续处理
                    for (String task : result) {
                        LogUtils.iTag(TAG, "操作结果: " + task);

                        // 示例：判断操作类型并提取数据
                        if (task.startsWith("PUSH_AC")) {
                            String acData = task.substring(7); // 去除前缀
                            LogUtils.iTag(TAG, "下载的ICCID: " + acData);
                        } else if (task.startsWith("ENABLE")) {
                            String iccid = task.substring(6); // 去除前缀
                            LogUtils.iTag(TAG, "启用的ICCID: " + iccid);
                        } else if (task.startsWith("DELETE")) {
                            String iccid = task.substring(6); // 去除前缀
                            LogUtils.iTag(TAG, "删除的ICCID: " + iccid);
                        }
                    }
                }
            } else {
                LogUtils.eTag(TAG, "================ downloadProfile failed result=" + result + ",code:" + code + ",msg=" + msg);
            }
        });
    }

    /**
     * 切换网络 激活，禁用，刷新
     */
    public void enableProfile(String iccid) {
        LogUtils.dTag(TAG, "执行sdk enable Profile iccid=" + iccid);
        clearQueueMap();
        // Runs on the caller's thread, the UI thread when the button is pressed, whereas disable
        // and delete start their own thread.
        RedTeaManager.get().getManager().enableProfile(iccid, new OnResultCallback() {
            public void onResultCallback(int code, Object result, String msg) {
                LogUtils.iTag(TAG, "激活 enable Profileon Callback , iccid=" + iccid + ",code=" + code + ",result=" + result + ",msg=" + msg);
            }
        });
    }

    /**
     * 切换网络 激活，禁用，刷新
     */
    public void disableProfile(String iccid) {
        // clearQueueMap and the manager call run on a new thread each time.
        new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtils.dTag(TAG, "执行sdk disable Profile iccid=" + iccid);
                clearQueueMap();
                RedTeaManager.get().getManager().disableProfile(iccid, new OnResultCallback() {
                    public void onResultCallback(int code, Object result, String msg) {
                        LogUtils.iTag(TAG, "关闭 disable Profile Callback , iccid=" + iccid + ",code=" + code + ",result=" + result + ",msg=" + msg);
                    }
                });
            }
        }).start();

    }

    /**
     * 删除 网络
     */
    public void deleteProfile(String iccid) {
        LogUtils.dTag(TAG, "执行sdk delete Profile iccid=" + iccid);
        new Thread(new Runnable() {
            @Override
            public void run() {
                clearQueueMap();
                RedTeaManager.get().getManager().deleteProfile(iccid, new OnResultCallback() {
                    //删除结果回调
                    public void onResultCallback(int code, Object result, String msg) {
                        LogUtils.iTag(TAG, "==============删除 deleteProfile Callback , iccid=" + iccid + ",code=" + code + ",result=" + result + ",msg=" + msg);
                    }
                });
            }
        }).start();

    }


    /**
     * 获取网络列表
     */
    public void getProfilesInfoList() {
        clearQueueMap();
        // On success, profileLists is replaced wholesale; the enable, disable and delete buttons
        // choose their targets from it.
        RedTeaManager.get().getManager().getProfileInfoList((code, result, msg) -> {
            if (code == RTResultCode.RT_SUCCESS.getCode()) {
                LogUtils.iTag(TAG, "================ getProfilesInfo result getProfilesInfo succeed result=" + result + ",code:" + code + ",msg=" + msg);
                if (result != null) {
                    viewModel.profileLists.clear();
                    viewModel.profileLists.addAll(result);
                    for (ProfileInfo info : result) {
                        //0-已禁止状态，1-已激活状态
                        info.getProfileState();
                    }
                }
            } else {
                LogUtils.iTag(TAG, "================ getProfilesInfo failedresult=" + result + ",code:" + code + ",msg=" + msg);
            }
        });
    }


    /**
     * 初始化从 添加摄像机之前 页面传递过来的值
     */
    private void initExtraData() {
        // Fills the view model from the launching intent and resets the counters, flags and lists
        // this screen relies on.
        this.needRequestPermission = true;
        this.isDenieLocationRequest = false;
        viewModel.isAddRouterCamera = getIntent().getBooleanExtra("isAddRelayCamera", false);
        viewModel.selectUidStr = getIntent().getStringExtra("uid");

        isTestEsim = getIntent().getBooleanExtra("is_test", false);

        viewModel.eventEid = getIntent().getStringExtra("eid");
        viewModel.eventIccid = getIntent().getStringExtra("iccid");
        viewModel.eventProfileCode = getIntent().getStringExtra("profile_code");
        viewModel.curEventAc = getIntent().getStringExtra("event_ac_code");

        // The device is taken from BleManager's static currDevice at creation; myBleHandler checks
        // its bleType before reconnecting.
        viewModel.currDevice = BleManager.currDevice;

        connectGattCount = 0;
        viewModel.profileLists = new ArrayList<>();
        viewModel.pullTaskLists = new ArrayList<>();
        countRequestId = 0;
        isWaitConnectAndSendData = false;
        currentRequestId = null;
        LogUtils.dTag(TAG, "initExtraData  curEventAc: " + viewModel.curEventAc + ",.eventIccid =" + viewModel.eventIccid + ",selectUidStr=" + viewModel.selectUidStr + ",eventProfileCode=" + viewModel.eventProfileCode);

    }

    /**
     * 初始化 页面 控件
     */
    private void initView() {
        binding.detailTitle.title.setText(getString(R.string.main_device_add));
        binding.btnGetEid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button ignores a click that UbiaUtil reports as a double click.
                if (UbiaUtil.isDoubleClick()) {
                    return;
                }
                LogUtils.dTag(TAG, "btnGetEid  start: ");
                getEid();
            }
        });

        binding.btngProfilesList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UbiaUtil.isDoubleClick()) {
                    return;
                }
                getProfilesInfoList();

            }
        });

        binding.btnDownloadAc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UbiaUtil.isDoubleClick()) {
                    return;
                }
                downloadAc(viewModel.curEventAc, viewModel.deviceCc);
            }
        });

        binding.btnGetImei.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UbiaUtil.isDoubleClick()) {
                    return;
                }
                startGetRedTeaImei();
            }
        });

        binding.startPullTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UbiaUtil.isDoubleClick()) {
                    return;
                }
                startPullTask(viewModel.bleGetImei);
            }
        });

        binding.btnEnableProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UbiaUtil.isDoubleClick()) {
                    return;
                }
                // With a fetched list: if an eventIccid was passed in, it is enabled only when a
                // listed, disabled (state 0) profile's ICCID contains it; otherwise the first
                // disabled profile is enabled. With no list fetched, bleGetIccid is used.
                if (viewModel.profileLists != null && !viewModel.profileLists.isEmpty()) {
                    if (!TextUtils.isEmpty(viewModel.eventIccid)) {
                        LogUtils.iTag(TAG, "btnEnableProfile 激活 eventIccid:" + viewModel.eventIccid);
                        for (ProfileInfo info : viewModel.profileLists) {
                            if (info != null && info.getIccid() != null && info.getIccid().contains(viewModel.eventIccid) && info.getProfileState() == 0) {
                                enableProfile(viewModel.eventIccid);
                                break;
                            }
                        }
                    } else {
                        for (ProfileInfo info : viewModel.profileLists) {
                            if (info != null && info.getProfileState() == 0) {
                                LogUtils.iTag(TAG, "btnEnableProfile 随机 激活 getIccid:" + info.getIccid());
                                enableProfile(info.getIccid());
                                break;
                            }
                        }
                    }
                } else {
                    enableProfile(viewModel.bleGetIccid);
                }
            }
        });
        binding.btnDisableProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UbiaUtil.isDoubleClick()) {
                    return;
                }
                if (viewModel.profileLists != null && !viewModel.profileLists.isEmpty()) {
                    // Disables every profile in state 1, one after another. Each disableProfile
                    // call runs clearQueueMap, and a call made sooner would fail the previous
                    // one's pending APDU, so the calls are spaced 4 s apart.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            for (ProfileInfo info : viewModel.profileLists) {
                                if (info != null && info.getProfileState() == 1) {
                                    disableProfile(info.getIccid());
                                    try {
                                        Thread.sleep(4000);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }).start();
                } else {
                    disableProfile(viewModel.bleGetIccid);
                }

            }
        });
        binding.btnDeleteProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UbiaUtil.isDoubleClick()) {
                    return;
                }
                if (viewModel.profileLists != null && !viewModel.profileLists.isEmpty()) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            for (ProfileInfo info : viewModel.profileLists) {
                                // Deletes every profile whose class is not 1, one at a time and 10
                                // s apart, on the same clearQueueMap basis as the disable loop.
                                if (info != null && info.getProfileClass() != 1) {
                                    deleteProfile(info.getIccid());
                                    try {
                                        Thread.sleep(10000);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }).start();
                } else {
                    deleteProfile(viewModel.bleGetIccid);
                }

            }
        });

        binding.btnGetFailedReson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UbiaUtil.isDoubleClick()) {
                    return;
                }
                startGetRedTeaFailReason();
            }
        });


    }

    /**
     * 把AT指令和请求id发给设备
     */
    public void startGetRedTeaInfo(String cmd, byte requestId) {
        // Sends on a pool thread. If the last BLE send was under 200 ms ago, it sleeps a full 200
        // ms, so a send 50 ms ago gives a 250 ms gap. The answer reaches the request's future only
        // through onBleSendRedTeaCardEvent.
        ThreadUtil.startInPool(() -> {
            try {
                long delayTime = System.currentTimeMillis() - BleGattModel.getInstance().sendDataTime;
                if (delayTime < 200) {
                    Thread.sleep(200);
                }
                LogUtils.iTag(TAG, "发给设备 cmd :" + cmd + ",requestId=" + requestId);
                // The frame is built from the AT text and the one-byte request id.
                byte[] redCard = BleGattModel.getInstance().getRedcardDeviceByte(cmd, requestId);
                BleGattModel.getInstance().sendDataToDevice(redCard);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }


    /**
     * 向设备请求红茶卡失败原因
     */
    public void startGetRedTeaFailReason() {
        // Fails any pending APDU, then asks the device for its failure reason;
        // onBleRedTeaFailReasonEvent stores the EID and UID carried by that event type.
        clearQueueMap();
        ThreadUtil.startInPool(() -> {
            try {
                long delayTime = System.currentTimeMillis() - BleGattModel.getInstance().sendDataTime;
                if (delayTime < 200) {
                    Thread.sleep(200);
                }
                LogUtils.dTag(TAG, "发给设备 startGetRedTeaImei");
                byte[] getFailReason = BleGattModel.getInstance().getRedcardFailReasonByte();
                // A null frame means nothing is sent.
                if (getFailReason != null) {
                    BleGattModel.getInstance().sendDataToDevice(getFailReason);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * 向设备请求IMEI
     */
    public void startGetRedTeaImei() {
        // Uses the same pacing as startGetRedTeaInfo; onBleSendRedTeaImeiEvent stores the IMEI
        // carried by its event.
        clearQueueMap();
        ThreadUtil.startInPool(() -> {
            try {
                long delayTime = System.currentTimeMillis() - BleGattModel.getInstance().sendDataTime;
                if (delayTime < 200) {
                    Thread.sleep(200);
                }
                LogUtils.dTag(TAG, "发给设备 startGetRedTeaImei");
                byte[] getImei = BleGattModel.getInstance().getRedcardImeiByte();
                if (getImei != null) {
                    BleGattModel.getInstance().sendDataToDevice(getImei);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }


    //初始化连接状态
    private void initBleConnect() {
        // Queues a first connect after 500 ms only when GATT is idle (step 0) and no connect is
        // under way.
        if (BleManager.btGattStep == 0 && !BleManager.bleConnecting) {
            setBleMessage(BLE_HANDLER_CONNECTING, 500);
        }
    }


    /**
     * Created in a field initializer without a Looper argument, so it runs on the looper of the
     * thread that builds the activity, the main thread.
     */
    private final Handler myBleHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_SET_DEV_INFO:
                    if (!isActivityRunning) {
                        return false;
                    }
                    break;
                case BLE_HANDLER_CONNECTING:
                    if (isActivityRunning) {
                        // Reconnects only a GATT-type device, using the uid from the uid extra.
                        if (viewModel.currDevice != null && viewModel.currDevice.bleType == Device.BLE_TYPE_GATT) {
                            BleManager.connectGattDevice(viewModel.selectUidStr);//重试连接赋值蓝牙数据
                        }

                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * 重连次数 最多 MAX_SET_GATT_COUNT 次
     */
    private void reconnectBleGatt() {
        // With a connect already queued, this does nothing and uses no attempt. Otherwise, up to
        // MAX_SET_GATT_COUNT times per screen, it releases the GATT link and queues a connect 3 s
        // later.
        if (myBleHandler.hasMessages(BLE_HANDLER_CONNECTING)) {
        } else {
            if (connectGattCount < MAX_SET_GATT_COUNT) {
                connectGattCount++;
                BleManager.releaseGattDev();
                myBleHandler.sendEmptyMessageDelayed(BLE_HANDLER_CONNECTING, 3000);
            }
        }
    }

    public void setBleMessage(int what, long delay) {
        // Replaces any pending message with the same code, so repeated calls leave only one; a
        // delay of 0 posts it at once.
        if (myBleHandler.hasMessages(what)) {
            myBleHandler.removeMessages(what);
        }
        if (delay == 0) {
            myBleHandler.sendEmptyMessage(what);
        } else {
            myBleHandler.sendEmptyMessageDelayed(what, delay);
        }
    }


    @Override
    public void back(View view) {
        // In test mode, the BLE link is left open when leaving.
        if (!isTestEsim) {
            viewModel.releaseBle();
        }
        finish();
    }


    /**
     * 点击 需要帮助
     */
    public void onClickNeedHelp(View view) {
        if (UbiaUtil.isDoubleClick()) {
            return;
        }
        gotoHelpPage();
    }

    /**
     * 点击 下一步
     */
    public void onClickBtnNext(View view) {
        if (UbiaUtil.isDoubleClick()) {
            return;
        }
        gotoMainDisCover();
    }


    /**
     * 跳转帮助页面
     */
    private void gotoHelpPage() {
        // Adds a dark-theme query parameter when night mode is on; the base address is a string
        // resource formatted with the device's language code.
        String theme = isNightMode() ? "&theme=dark" : "";
        String langCode = Locale.getDefault().getLanguage();
        String baseUrl = String.format(getString(R.string.comm_help_center_url), langCode);
        String url = baseUrl + "/add-device/how-to-power-on?app=XegaPro" + theme;
        ARouter.getInstance().build("/my/WebHelper")
                .withString("url", url)
                .withString("title", getString(R.string.help_center))
                .withBoolean("is_show_help", true)
                .navigation();
    }

    private void gotoMainDisCover() {
        Intent intent = new Intent();
        // Passes the location-denial flag, the relay flag and, when present, the uid on to
        // AddevMainActivity; isNeedInitBle is always true.
        intent.putExtra("isDenieLocaion", isDenieLocationRequest);
        intent.putExtra("isNeedInitBle", true);
        intent.putExtra("isAddRelayCamera", viewModel.isAddRouterCamera);
        if (!TextUtils.isEmpty(viewModel.selectUidStr)) {
            intent.putExtra("uid", viewModel.selectUidStr);
        }
        intent.setClass(AddevRedcardTestActivity.this, AddevMainActivity.class);
        startActivity(intent);
    }

}
