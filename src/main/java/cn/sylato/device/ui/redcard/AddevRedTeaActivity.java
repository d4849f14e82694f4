/*
 * Runs an eSIM profile update on a BLE device: connect, maybe switch to the eSIM slot, read EID
 * and IMEI, list profiles, download by activation code, then enable the profile matching the event
 * ICCID. The eUICC SDK reaches the card through commandApdu, which sends each APDU as AT+CSIM with
 * a one-byte request id and blocks until an EventBus reply completes its future. Stages chain
 * through delayed handler messages, SDK callbacks and events, and stepFlag tells the progress
 * timer, back key and dialogs where the run is. The six-minute deadline and keep-awake loop pause
 * in onStop and resume in onResume.
 */
package cn.sylato.device.ui.redcard;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;

import cn.sylato.UbiaApplication;
import cn.sylato.device.BR;
import cn.sylato.device.R;
import cn.sylato.device.RedTeaManager;
import cn.sylato.device.ble.BleGattModel;
import cn.sylato.device.ble.BleManager;
import cn.sylato.device.data.AddevConfig;
import cn.sylato.device.repository.DeviceViewModelFactory;
import cn.sylato.device.ui.base.BaseDevActivity;
import cn.sylato.mv.data.busevent.BleDeviceInfoDataEvent;
import cn.sylato.mv.data.busevent.BleFinishEsimUpdataCmdEvent;
import cn.sylato.mv.data.busevent.BleGattStateEvent;
import cn.sylato.mv.data.busevent.BleRedTeaFailReasonEvent;
import cn.sylato.mv.data.busevent.BleSendEsimUpdataCmdEvent;
import cn.sylato.mv.data.busevent.BleSendRedTeaCardEvent;
import cn.sylato.mv.data.busevent.BleSendRedTeaImeiEvent;
import cn.sylato.mv.data.busevent.BleSwitchEsimCmdEvent;
import cn.sylato.mv.permission.PermissionConstant;
import cn.sylato.mv.utils.ThreadUtil;
import cn.sylato.util.ActivityManager;
import cn.sylato.util.SoundPoolUtil;
import cn.sylato.util.UbiaUtil;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.cysatec.Device;
import com.cysatec.manager.DeviceManagerment;
import com.cysatec.widget.DialogUtil;
import com.blankj.utilcode.util.LogUtils;
import com.torleren.lpa.api.OnResultCallback;
import com.torleren.lpa.cardmanager.model.ProfileInfo;
import com.torleren.lpa.model.RTResultCode;
import com.torleren.lpa.open.RTEUICCManager;
import com.eldania.uboxpro.databinding.AddevActivityRedteaUpdateBinding;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Reached through ARouter by this path string. The binding, viewModel, isActivityRunning,
 * isCancelOpenBle, getHelper and gotoMain used below are not declared here and come from the
 * BaseDevActivity chain.
 */
@Route(path = "/device/redtea/updata")
public class AddevRedTeaActivity extends BaseDevActivity<AddevActivityRedteaUpdateBinding, AddevRedTeaViewModel> {
    private final String TAG = "RedTeaAct";
    /**
     * One spin animation shared by the three step icons; initStepProcess clears all three before
     * starting it on the icon of the current step, so at most one spins.
     */
    private RotateAnimation rotateAnimation;
    /**
     * A fresh Timer is made by each startUpdateTask, because a cancelled java.util.Timer cannot
     * take new tasks and both stop methods cancel it.
     */
    public Timer timeoutTimer;
    /**
     * Carries only mTimeoutRunable, so clearing this handler's queue removes just the overall
     * deadline.
     */
    public Handler timeoutHandler;
    /**
     * Main-looper handler that the timer thread and background callbacks post UI work to; both
     * stop methods empty it, which also drops progress texts and failure dialogs not yet shown.
     */
    public Handler myUiHandler;
    private Dialog showBleComfirmDialog;
    /**
     * Lets onResume ask for permissions once: it is cleared before the request and again when a
     * location or Bluetooth result arrives, so coming back from the system dialog does not ask
     * again.
     */
    private boolean needRequestPermission = true;
    /**
     * Set from the ACCESS_FINE_LOCATION entry of the last location or Bluetooth permission result.
     */
    public boolean isDenieLocationRequest = false;

    /**
     * 标记当前处于哪个阶段,也就是工作流程的阶段
     */
    public int stepFlag = STEP_NO;


    /**
     * Values of stepFlag in flow order; STEP_INIT covers the slot switch and the EID and IMEI
     * reads, and STEP_FINISH is set only by pullEsimSuccess.
     */
    public static final int STEP_NO = 0;

    public static final int STEP_INIT = 1;

    public static final int STEP_DOWMLOADING = 2;

    public static final int STEP_ACTIVE = 3;

    public static final int STEP_FINISH = 4;

    /**
     * Which step icon was spinning at onStop, so onResume can restart it if stepFlag has not moved
     * on meanwhile.
     */
    private int pausedAnimationStep = STEP_NO;
    /**
     * Uptime at which the overall timeout fires while a flow runs, and 0 when it is not armed.
     * The keep-awake loop and the switch check are remembered in onStop for onResume.
     */
    private long timeoutDeadline = 0;
    private boolean pausedNoSleep = false;
    private boolean pausedSwitchCheck = false;
    /**
     * Icon states for setImageBlue: idle, in progress, done.
     */
    public static final int IMAGE_NO = 0;
    public static final int IMAGE_DOING = 1;
    public static final int IMAGE_FINISH = 2;
    /**
     * Second argument to sendFinishEsimUpdataCmd after activation: an enable failure sends 1 and
     * success sends 2.
     */
    public final int RESULT_DOWNLOAD_OK_ATIVE_FAIL = 1;
    public final int RESULT_DOWNLOAD_OK_ATIVE_OK = 2;
    public final int RESULT_DOWNLOAD_FAIL_ATIVE_FAIL = 3;


    /**
     * Percentages shown next to each step title; the progress timer raises them by one per tick
     * and caps them at 99, and only initStepProcess shows 100.
     */
    public int initProcess = 0;
    public int downloadProcess = 0;
    public int activeProcess = 0;

    /**
     * A single thread, so the SDK's APDU exchanges run strictly one after another, each blocking
     * its thread until a reply, a timeout or clearQueueMap ends it.
     */
    private final ExecutorService apduExecutor = Executors.newSingleThreadExecutor();
    /**
     * Serialises BLE writes from the APDU channel and the keep-awake command, so the pause after a
     * recent send is never raced by a second writer on this executor.
     */
    private final ExecutorService bleSendExecutor = Executors.newSingleThreadExecutor();


    /**
     * 存储发出指令正在等待返回的 requestId -> Request 的映射
     */
    private final ConcurrentHashMap<String, ApduRequest> pendingRequestMap = new ConcurrentHashMap<>();

    /**
     * 当前等待的request id信息
     */
    private volatile String currentRequestIdStr = null;
    /**
     * Last request id handed out; generateRequestId wraps it so it always fits in a signed byte.
     */
    private volatile int countRequestId = 0;

    /**
     * Modes for getProfilesInfoList that share their values with the step constants, so
     * mTimeoutRunable can compare stepFlag with PROFILE_FOR_ACTIVE and PROFILE_FOR_DOWMLOADING
     * directly.
     */
    public static final int PROFILE_FOR_DOWMLOADING = STEP_DOWMLOADING;
    public static final int PROFILE_FOR_ACTIVE = STEP_ACTIVE;
    public static final int PROFILE_FOR_FINISH = STEP_FINISH;

    /**
     * Message codes for myBleHandler; reconnectBleGatt also checks for a queued
     * BLE_HANDLER_CONNECTING so connect attempts do not stack.
     */
    public final int HANDLER_SET_DEV_INFO = 0;
    public final int HANDLER_BLE_GET_DEV_INFO = 13;
    public final int BLE_HANDLER_CONNECTING = 8;
    public final int HANDLER_BLE_GET_EID = 15;
    public final int HANDLER_BLE_GET_IMEI = 16;
    public final int HANDLER_BLE_GET_PROFILE_LIST = 17;
    public final int HANDLER_BLE_DOWNLOADING = 18;
    //最大重连次数
    public int MAX_SET_GATT_COUNT = 5;
    /**
     * Reconnect attempts made by reconnectBleGatt; in this class it is reset only by initExtraData
     * and by a successful slot-switch event, so at most MAX_SET_GATT_COUNT reconnects happen
     * between those resets.
     */
    public int connectGattCount = 0;
    public final long REQUEST_TIMEOUT_COUNT_TIME = 1000;
    /**
     * Counts progress ticks so the init step can advance on every third tick while a slot switch
     * is pending; it wraps to 0 past 30000.
     */
    public int countsTimerNum = 0;
    //超时时间(秒)
    public final int TIMEOUT_SECOND = 6 * 60;
    /**
     * Named delays in milliseconds used for handler messages, throttling and reconnects.
     */
    public final long CONNECT_TIME3000 = 3000L;
    public final long CONNECT_TIME2000 = 2000L;
    public final long CONNECT_TIME1000 = 1000L;
    public final long CONNECT_TIME500 = 500L;
    public final long CONNECT_TIME200 = 200L;


    @Override
    public AddevRedTeaViewModel initViewModel() {
        // The factory singleton supplies the view model's dependencies; ViewModelProviders keeps
        // the same instance across configuration changes.
        DeviceViewModelFactory factory = DeviceViewModelFactory.getInstance(getApplication());
        return ViewModelProviders.of(this, factory).get(AddevRedTeaViewModel.class);
    }

    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.addev_activity_redtea_update;
    }

    @Override
    public int initVariableId() {
        return BR.viewModel;
    }

    private int debugCount = 0;

    /**
     * A hidden entry to the test screen: each tap on the title adds one, and the ninth tap (count
     * 9 > 8) resets the count, stops every queued task and opens AddevRedcardTestActivity with the
     * current uid, activation code and ICCID when present.
     */
    private void onDebugTitleClick(View view) {
        debugCount++;
        if (debugCount > 8) {
            debugCount = 0;
            stopAllRunningTask();
            //进入测试
            Intent intent = new Intent();
            intent.setClass(this, AddevRedcardTestActivity.class);
            if (!TextUtils.isEmpty(viewModel.selectUidStr)) {
                intent.putExtra("uid", viewModel.selectUidStr);
            }
            intent.putExtra("is4G", true);
            intent.putExtra("isBle", true);
            if (!TextUtils.isEmpty(viewModel.curEventAc)) {
                intent.putExtra("event_ac_code", viewModel.curEventAc);
            }

            if (!TextUtils.isEmpty(viewModel.eventIccid)) {
                intent.putExtra("iccid", viewModel.eventIccid);
            }
            intent.putExtra("is_test", true);


            startActivity(intent);
        }
    }


    @Override
    public void initViewObservable() {
        // Answer to viewModel.startCheckDeleteCard: a non-null ICCID is deleted first and
        // deleteProfile then restarts the download; null restarts the download after 300 ms
        // without deleting.
        viewModel.checkDeleteCardFinish.observe(this, needDeleteIccid -> {
            if (needDeleteIccid != null) {
                deleteProfile(needDeleteIccid);
            } else {
                setBleMessage(HANDLER_BLE_DOWNLOADING, 300);
            }
        });
    }

    /**
     * Per-run stage markers, reset by startUpdateTask and set as the EID, IMEI, download and
     * activation complete.
     */
    private boolean finishEid = false;
    private boolean finishImei = false;
    private boolean finishDownload = false;
    private boolean finishActive = false;

    public void onClickUpdate(View view) {
        // The button stays disabled for the whole run; initStepProcess re-enables it only at
        // STEP_FINISH, while a failure dialog's retry calls this method with a null view.
        if (UbiaUtil.isDoubleClick()) {
            return;
        }
        binding.btnUpdate.setEnabled(false);
        startUpdateTask();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Handlers are made before initExtraData and initView, and the APDU channel is installed
        // before any SDK call can need it; EventBus registration comes last so events find a
        // prepared screen.
        ActivityManager.getAppManager().addActivity(this);
        super.onCreate(savedInstanceState);
        myUiHandler = new Handler(Looper.getMainLooper());
        timeoutHandler = new Handler(Looper.getMainLooper());
        initExtraData();
        initView();
        commandApdu();
        EventBus.getDefault().register(this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering first keeps BLE events from reaching a destroyed screen while the rest of
        // teardown runs.
        EventBus.getDefault().unregister(this);


        try {
            // shutdown lets tasks already queued finish but makes later execute calls throw, so
            // nothing new reaches the device after this.
            apduExecutor.shutdown();
            bleSendExecutor.shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }

        stopAllRunningTask();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The sound player is released whenever the screen leaves the foreground.
        SoundPoolUtil.getInstance().releasePlayer();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.iTag(TAG, "AddCarmeraReady  onActivityResult:" + requestCode + "," + resultCode);
        // 103 is the request code of the Bluetooth-enable intent sent from showBleOpenDialog;
        // after the user turns Bluetooth on, the permission state is checked again and the boolean
        // result is not used here.
        if (requestCode == 103 && resultCode == RESULT_OK) {
            isHasBluetoothPermission();
        }
    }

    @Override
    public void onRequestPermissionsResult(int code, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(code, permissions, grantResults);
        LogUtils.dTag(TAG, "onRequestPermissionsResult:" + code);
        // Results are mapped by permission name, so the order the system returns them in does not
        // matter.
        if (grantResults.length > 0) {
            Map<String, Integer> permissionMap = new HashMap<>();
            for (int i = 0; i < permissions.length; i++) {
                permissionMap.put(permissions[i], grantResults[i]);
            }
            if (code == PermissionConstant.CODE_FOR_LOCATION_PERMISSION || code == PermissionConstant.CODE_FOR_BLUETOOTH_PERMISSION) {
                boolean isAgreed = true;
                try {
                    // From Android 12, BLUETOOTH_SCAN and BLUETOOTH_ADVERTISE must both be
                    // granted; fine location is required on every version and also sets
                    // isDenieLocationRequest.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        if (permissionMap.get(Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED || permissionMap.get(Manifest.permission.BLUETOOTH_ADVERTISE) != PackageManager.PERMISSION_GRANTED) {
                            isAgreed = false;
                        }
                    }
                    // A permission missing from the result makes get return null, the unboxing
                    // comparison throws, and the catch keeps isAgreed as far as it was set.
                    if (permissionMap.get(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        isAgreed = false;
                        isDenieLocationRequest = true;
                    } else {
                        isDenieLocationRequest = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!isAgreed) {
                    // The denial message appears only when the system still allows a rationale for
                    // fine location.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        getHelper().showMessage(getString(R.string.comm_permission_denied));
                    }
                }
                needRequestPermission = false;
            }
        }
    }

    @Override
    public void onResume() {
        // Brings back what onStop paused: the step spinner, the overall deadline, the keep-awake
        // loop and the slot-switch poll, then checks permissions and Bluetooth state.
        super.onResume();
        resumePausedAnimation();
        // postAtTime takes an absolute uptime, so time spent stopped still counts; a run started
        // at uptime 100000 keeps its 460000 deadline and fires at once if that has already passed.
        if (timeoutDeadline != 0) {
            timeoutHandler.removeCallbacks(mTimeoutRunable);
            timeoutHandler.postAtTime(mTimeoutRunable, timeoutDeadline);
        }
        // hasMessages guards against a second loop if a message was queued before this resume.
        if (pausedNoSleep && !sendNoSleepHandler.hasMessages(1)) {
            sendNoSleepHandler.sendEmptyMessageDelayed(1, CONNECT_TIME200);
        }
        if (pausedSwitchCheck && !sendNoSleepHandler.hasMessages(2)) {
            sendNoSleepHandler.sendEmptyMessageDelayed(2, 10 * 1000);
        }
        pausedNoSleep = false;
        pausedSwitchCheck = false;
        // With permission, Bluetooth must also be on (otherwise a dialog appears); BLE is
        // initialised once per process and scanning starts only if no device is known yet for the
        // selected uid.
        boolean isHasBluetoothPermission = isHasBluetoothPermission();
        LogUtils.dTag(TAG, "onResume needRequestPermission=" + needRequestPermission + ",isHasBluetoothPermis=" + isHasBluetoothPermission);
        if (isHasBluetoothPermission) {
            if (checkOpenBleAndTips()) {
                //初始化蓝牙
                if (!BleManager.isInitBle) {
                    viewModel.initBle(getApplicationContext());
                }
                //判断之前是否已经搜索到了自己的设备
                if (BleManager.getBluetoothDevice(viewModel.selectUidStr) == null) {
                    myUiHandler.postDelayed(() -> BleManager.startScanBle(), 50);
                }
            }
        } else {
            // Without permission the request is made once; needRequestPermission stops a later
            // resume from asking again.
            if (needRequestPermission) {
                needRequestPermission = false;
                requestBluetoothPermission();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A GATT step of 0 with no connect in progress makes the screen start connecting 2 seconds
        // after becoming visible; any other state leaves the current connection alone.
        if (BleManager.btGattStep == 0 && !BleManager.bleConnecting) {
            setBleMessage(BLE_HANDLER_CONNECTING, CONNECT_TIME2000);
        } else {
            LogUtils.dTag(TAG, "onStart btGattStep !=GATT_STEP_N or bleConnecting");
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // The spinning icon must be recorded before stopAnimation clears every icon's animation.
        rememberRunningAnimation();
        stopAnimation();
        // While the screen is not visible, the overall timeout and the keep-awake loop are
        // removed, and onResume re-arms them.
        pausedNoSleep = sendNoSleepHandler.hasMessages(1);
        pausedSwitchCheck = sendNoSleepHandler.hasMessages(2);
        // Flags above must be read before this clear, or onResume would not know which loops to
        // restart; the deadline itself stays in timeoutDeadline.
        timeoutHandler.removeCallbacks(mTimeoutRunable);
        sendNoSleepHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Set by ensureGattConnected and counted down by onBleGattStateEvent when the link reports
     * state 2.
     */
    private CountDownLatch gattConnectCountDownLatch;

    /**
     * 检查gatt连接，如果未连接则等待连接完成
     */
    private void ensureGattConnected() {
        // Blocks the calling APDU thread for up to 10 seconds while reconnectBleGatt schedules a
        // connect; it returns after the timeout even if no connect event came, and the command is
        // then sent anyway.
        try {
            CountDownLatch latch = new CountDownLatch(1);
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
     * 设置SDK的APDU指令通道, 指令经BLE转发给设备并等待返回
     */
    public void commandApdu() {
        // Installs the SDK's APDU channel: every command the SDK sends arrives in transmitApdu and
        // must be answered through result exactly once, with the card's reply or an empty string.
        LogUtils.iTag(TAG, "init commandApdu");
        RedTeaManager.get().getManager().setCommandCallback(new RTEUICCManager.ChannelCallback() {
            @Override
            public void transmitApdu(String command, Function1<? super String, Unit> result) {
                // On the single apduExecutor thread, so one command is in flight at a time; the
                // worst case per command is about 34 seconds: 10 waiting for GATT, 14 for the
                // first reply and 10 for the retry.
                apduExecutor.execute(() -> {
                    if (currentRequestIdStr != null) {
                        LogUtils.eTag(TAG, "上一个指令未来得及释放 currentRequestId != null RequestId:" + currentRequestIdStr);
                    }
                    long sTime = System.currentTimeMillis();
                    // The id goes to the device as one byte and comes back in
                    // BleSendRedTeaCardEvent, where its decimal text finds this request in
                    // pendingRequestMap.
                    int requestId = generateRequestId(command);
                    String requestIdStr = requestId + "";
                    boolean alreadySend = false;
                    // Standard AT+CSIM form with the length counted in hex characters, for example
                    // command 00A4 becomes AT+CSIM=4,"00A4".
                    String atCommand = "AT+CSIM=" + command.length() + ",\"" + command + "\"";
                    LogUtils.iTag(TAG, "收到sdk返回 .atCommand: " + atCommand + ",requestId=" + requestId);
                    try {
                        CompletableFuture<String> future = new CompletableFuture<>();
                        ApduRequest requestObj = new ApduRequest(requestId, atCommand, future);
                        // The request must be in the map before it is sent, or a fast reply would
                        // find nothing and be dropped.
                        pendingRequestMap.put(requestIdStr, requestObj);
                        currentRequestIdStr = requestIdStr;

                        // A step other than 2 makes the channel wait for a reconnect before
                        // sending.
                        if (BleManager.btGattStep != 2) {
                            // 这里发送时,判断连接
                            ensureGattConnected();
                        }
                        //发送信息
                        startGetRedTeaInfo(atCommand, (byte) requestId);
                        try {
                            // 等待设备通过BLE通知返回
                            String res = future.get(14000, TimeUnit.MILLISECONDS);
                            // The future is completed by onBleSendRedTeaCardEvent with the text
                            // between the reply's last two quotes.
                            result.invoke(res);
                            alreadySend = true;
                            LogUtils.iTag(TAG, "发送结果回sdk finish requestId=" + requestId + ", result=" + res + ",use time=" + (System.currentTimeMillis() - sTime));
                        } catch (TimeoutException ex) {
                            // After the first timeout, the request is checked again, because a
                            // reply may have landed between the timeout and this point.
                            LogUtils.eTag(TAG, "dev ble  Timeout1: " + ex.getMessage() + "," + ex.getCause());
                            // 请求已被处理则不重试
                            if (requestObj.future.isDone()) {
                                LogUtils.eTag(TAG, "请求已被处理，不重试");
                                // get returns at once here; if clearQueueMap had failed the future
                                // it throws, and the outer catch and finally answer the SDK with
                                // an empty string.
                                result.invoke(requestObj.future.get());
                                alreadySend = true;
                                return;
                            }
                            // 尝试重发一次
                            retryFuture = new CompletableFuture<>();
                            // 重试的 future 是本次的
                            requestObj.future = retryFuture;
                            //再次发送一次
                            startGetRedTeaInfo(atCommand, (byte) requestId);
                            //二次等待
                            try {
                                // The retry future replaced requestObj.future in the map entry, so
                                // a reply arriving now completes this one.
                                String res = retryFuture.get(10000, TimeUnit.MILLISECONDS);
                                result.invoke(res);
                                alreadySend = true;
                                LogUtils.iTag(TAG, "第二次发送 结果传回sdk ， requestId=" + requestId + ", result=" + res + ",use time=" + (System.currentTimeMillis() - sTime));
                            } catch (TimeoutException ex3) {
                                LogUtils.eTag(TAG, "dev ble  Timeout2: " + ex.getMessage() + "," + ex.getCause());
                            }
                        }
                    } catch (Exception ex) {
                        // A failed future from clearQueueMap ends up here, as does any other send
                        // error.
                        LogUtils.eTag(TAG, "apdu fail: " + ex.getMessage() + "," + ex.getCause());
                    } finally {
                        try {
                            // Every path that did not answer the SDK answers here with an empty
                            // string, so the SDK never waits on this channel after the method
                            // returns.
                            if (!alreadySend) {
                                result.invoke("");
                            }
                            pendingRequestMap.remove(requestIdStr);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        //防止通道未等待指令返回 ，下一次请求 继续发送
                        currentRequestIdStr = null;
                        // Clearing these lets the next command start without the in-flight flags
                        // of this one.
                        isWaitConnectAndSendData = false;
                    }
                });
            }
        });
        // Download progress from the SDK is only logged; the percentages on screen come from the
        // one-second timer.
        RedTeaManager.get().getManager().registerOnDownloadProcessChange(percent ->
                LogUtils.iTag(TAG, "下载进度 onDownload Process:" + percent));
    }

    /**
     * Holds the future of the latest retry; it is replaced on each retry and also stored in that
     * request's entry.
     */
    private CompletableFuture<String> retryFuture = new CompletableFuture<>();
    /**
     * Switch and connect state for one run: isWaitForCheckSwitchOk while a slot switch is awaited,
     * isNeedSwitchBackToSim once a switch succeeded, isWaitForStartPrePare until startPrePareCmd
     * runs, isAlreadySendSwitchSim so the switch command goes once, isWaitFirstCheckSwitchOrStart
     * while the first connect is awaited, and isDownloadFinishAndDelete so the card-full path runs
     * once.
     */
    public boolean isWaitConnectAndSendData = false;
    public boolean isWaitForCheckSwitchOk = false;
    public boolean isNeedSwitchBackToSim = false;
    public boolean isWaitForStartPrePare = true;
    public boolean isAlreadySendSwitchSim = false;
    public boolean isWaitFirstCheckSwitchOrStart = false;
    public boolean isDownloadFinishAndDelete = false;

    /**
     * The shown caller runs this on the single apduExecutor thread. Ids run 1, 2, …, 126; the next
     * call raises the counter to 127, which becomes -126, then -125 and up again, so 127, -127 and
     * -128 are never used.
     */
    public int generateRequestId(String command) {
        countRequestId++;
        //requestId按byte发送, 限定数值 127以下
        if (countRequestId > 126) {
            countRequestId = -126;
        }
        return countRequestId;
    }

    /**
     * 获取简单返回结果字符串
     */
    private String getValueFromAtcmd(String atcmd) {
        // Returns the text between the last two double quotes, or an empty string for null input,
        // input shorter than 10 characters or fewer than two quotes; for example +R: 4,"AB12"
        // yields AB12.
        String result = "";
        if (atcmd == null || atcmd.length() < 10) {
            return result;
        }
        if (!atcmd.contains("\"")) {
            return result;
        }
        // The search runs backwards so the last quoted field is taken even when earlier fields are
        // also quoted.
        int lastQuoteIndex = atcmd.lastIndexOf("\"");
        if (lastQuoteIndex != -1) {
            int firstQuoteIndex = atcmd.lastIndexOf("\"", lastQuoteIndex - 1);
            if (firstQuoteIndex != -1) {
                result = atcmd.substring(firstQuoteIndex + 1, lastQuoteIndex);
                if (result != null) {
                    return result;
                }
            }
        }
        return result;
    }

    /**
     * Reads the launch extras and resets every per-run field, since this screen starts a flow from
     * scratch each time it is created.
     */
    private void initExtraData() {
        needRequestPermission = true;
        isDenieLocationRequest = false;
        viewModel.isAddRouterCamera = getIntent().getBooleanExtra("isAddRelayCamera", false);
        viewModel.selectUidStr = getIntent().getStringExtra("uid");
        viewModel.eventEid = getIntent().getStringExtra("eid");
        viewModel.eventIccid = getIntent().getStringExtra("iccid");
        viewModel.eventProfileCode = getIntent().getStringExtra("profile_code");
        viewModel.isNoAddDevice = getIntent().getBooleanExtra("isNoAdd", false);
        viewModel.curEventAc = getIntent().getStringExtra("event_ac_code");
        // Device choice in order: the BLE manager's current device, then the stored config device
        // whose uid contains the selected uid, then a new Device for that uid when it is longer
        // than 6 characters, else a default Device.
        Device device = BleManager.currDevice;
        if (device != null) {
            viewModel.currDevice = device;
        } else if (AddevConfig.get().currDevice != null && !TextUtils.isEmpty(viewModel.selectUidStr) && AddevConfig.get().currDevice.getUid() != null && AddevConfig.get().currDevice.getUid().contains(viewModel.selectUidStr)) {
            viewModel.currDevice = AddevConfig.get().currDevice;
        } else {
            if (viewModel.selectUidStr != null && viewModel.selectUidStr.length() > 6) {
                viewModel.currDevice = new Device(getApplication(), viewModel.selectUidStr, "admin");
            } else {
                viewModel.currDevice = new Device(getApplication());
            }
        }

        // The pull event comes from the no-add event when this is a no-add flow and its eid
        // matches, otherwise from the per-eid lookup; both may leave esimInEvent null, which is
        // only logged.
        if (!TextUtils.isEmpty(viewModel.eventEid)) {
            if (viewModel.isNoAddDevice && DeviceManagerment.pullNoAddEvent != null
                    && viewModel.eventEid.equals(DeviceManagerment.pullNoAddEvent.eid)) {
                viewModel.esimInEvent = DeviceManagerment.pullNoAddEvent;
            } else {
                viewModel.esimInEvent = DeviceManagerment.getRedTeaCardPullEvent(viewModel.eventEid);
            }
        }
        // Counters, progress, request ids and cached EID, IMEI and ICCID are reset so no value
        // from an earlier screen leaks into this run.
        isDownloadFinishAndDelete = false;
        connectGattCount = 0;
        debugCount = 0;
        stepFlag = STEP_NO;
        initProcess = 0;
        downloadProcess = 0;
        activeProcess = 0;
        countsTimerNum = 0;
        //初始化工作
        viewModel.profileLists = new ArrayList<>();
        // Profile and pull-task lists are replaced with empty ones rather than cleared.
        viewModel.pullTaskLists = new ArrayList<>();
        countRequestId = 0;
        currentRequestIdStr = null;
        viewModel.bleGetEid = null;
        viewModel.bleGetImei = null;
        viewModel.bleGetIccid = null;

        isWaitForCheckSwitchOk = false;
        isNeedSwitchBackToSim = false;
        isWaitForStartPrePare = true;
        isWaitConnectAndSendData = false;
        isAlreadySendSwitchSim = false;
        isWaitFirstCheckSwitchOrStart = false;
        if (TextUtils.isEmpty(viewModel.eventIccid)) {
            LogUtils.eTag(TAG, "initExtraData 未下发Iccid业务号 eventIccid ==null");
        }
        if (viewModel.esimInEvent == null) {

            LogUtils.eTag(TAG, "initExtraData 未下发Event .esimInEvent == null");
        }
        LogUtils.iTag(TAG, "initExtraData selectUidStr:" + viewModel.selectUidStr
                + ",eventIccid=" + viewModel.eventIccid + ",eventProfileCode=" + viewModel.eventProfileCode
                + ",  curAc: " + viewModel.curEventAc);
    }

    /**
     * One full turn per second around the icon's centre, repeated without end and at a constant
     * rate until cleared.
     */
    private void initAnimation() {
        rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
    }

    /**
     * Sets the three step rows for a stage: text colours, icons, titles with 0 or 100 percent and
     * a spinner on the current icon only; any value other than the four steps resets all rows to
     * idle.
     */
    private void initStepProcess(int step) {
        if (rotateAnimation == null) {
            initAnimation();
        }
        setBlue(step);
        // All icons are cleared first so the spinner of the previous stage does not keep running
        // beside the new one.
        stopAnimation();
        if (step == STEP_INIT) {
            binding.btnUpdate.setEnabled(false);
            setImageBlue(binding.ivCircleStep1, IMAGE_DOING);
            setImageBlue(binding.ivCircleStep2, IMAGE_NO);
            setImageBlue(binding.ivCircleStep3, IMAGE_NO);
            binding.ivCircleStep1.startAnimation(rotateAnimation);
            binding.tvStepTitle1.setText(getString(R.string.main_initialization) + "(" + 0 + "%)");
            binding.tvStepTitle2.setText(getString(R.string.cloud_download));
            binding.tvStepTitle3.setText(getString(R.string.pay_activate));
        } else if (step == STEP_DOWMLOADING) {
            // Resetting initProcess does not change the displayed title, which is already set to
            // 100 percent for the finished init step.
            initProcess = 0;
            setImageBlue(binding.ivCircleStep1, IMAGE_FINISH);
            setImageBlue(binding.ivCircleStep2, IMAGE_DOING);
            setImageBlue(binding.ivCircleStep3, IMAGE_NO);
            binding.tvStepTitle1.setText(getString(R.string.main_initialization) + "(" + 100 + "%)");
            binding.tvStepTitle2.setText(getString(R.string.cloud_download) + "(" + 0 + "%)");
            binding.tvStepTitle3.setText(getString(R.string.pay_activate));
            binding.ivCircleStep2.startAnimation(rotateAnimation);
        } else if (step == STEP_ACTIVE) {
            initProcess = 0;
            setImageBlue(binding.ivCircleStep1, IMAGE_FINISH);
            setImageBlue(binding.ivCircleStep2, IMAGE_FINISH);
            setImageBlue(binding.ivCircleStep3, IMAGE_DOING);
            binding.tvStepTitle1.setText(getString(R.string.main_initialization) + "(" + 100 + "%)");
            binding.tvStepTitle2.setText(getString(R.string.cloud_download) + "(" + 100 + "%)");
            binding.tvStepTitle3.setText(getString(R.string.pay_activate) + "(" + 0 + "%)");
            binding.ivCircleStep3.startAnimation(rotateAnimation);
        } else if (step == STEP_FINISH) {
            initProcess = 0;
            setImageBlue(binding.ivCircleStep1, IMAGE_FINISH);
            setImageBlue(binding.ivCircleStep2, IMAGE_FINISH);
            setImageBlue(binding.ivCircleStep3, IMAGE_FINISH);

            //3个都是100,并让按钮可以点击
            binding.tvStepTitle1.setText(getString(R.string.main_initialization) + "(" + 100 + "%)");
            binding.tvStepTitle2.setText(getString(R.string.cloud_download) + "(" + 100 + "%)");
            binding.tvStepTitle3.setText(getString(R.string.pay_activate) + "(" + 100 + "%)");
            // Only the finished state re-enables the update button, so a new run can be started
            // after success.
            binding.btnUpdate.setEnabled(true);

        } else {
            setImageBlue(binding.ivCircleStep1, IMAGE_NO);
            setImageBlue(binding.ivCircleStep2, IMAGE_NO);
            setImageBlue(binding.ivCircleStep3, IMAGE_NO);
            binding.tvStepTitle1.setText(getString(R.string.main_initialization));
            binding.tvStepTitle2.setText(getString(R.string.cloud_download));
            binding.tvStepTitle3.setText(getString(R.string.pay_activate));
        }
    }


    private void initView() {
        binding.detailTitle.title.setText(getString(R.string.main_update_service_number));
        // The title also serves as the hidden nine-tap entry to the test screen.
        binding.detailTitle.title.setOnClickListener(this::onDebugTitleClick);
        initAnimation();
        initStepProcess(STEP_NO);
        binding.btnUpdate.setEnabled(true);
    }

    /**
     * Only slot id 1 requests a switch; slot 2, set in onBleDeviceInfoDataEvent when the device
     * reports its eSIM in use, and any other value do not.
     */
    private boolean isNeedSwitchSimToEsim() {
        if (viewModel.currDevice == null) {
            return false;
        }
        LogUtils.dTag(TAG, "是否要切卡,sim_slot_id=" + viewModel.currDevice.deviceInfo.sim_slot_id);
        if (viewModel.currDevice.deviceInfo.sim_slot_id == 2) {
            return false;
        }
        return viewModel.currDevice.deviceInfo.sim_slot_id == 1;
    }

    /**
     * IMAGE_DOING shows the progress icon, IMAGE_FINISH the end icon, and anything else the idle
     * icon.
     */
    private void setImageBlue(ImageView imageView, int type) {
        if (type == IMAGE_DOING) {
            imageView.setBackgroundResource(R.drawable.ic_mine_process);
        } else if (type == IMAGE_FINISH) {
            imageView.setBackgroundResource(R.drawable.step_end_icon);
        } else {
            imageView.setBackgroundResource(R.drawable.ic_red_tea_loading_n);
        }
    }

    private void setTextBlue(TextView textView, boolean isBlue) {
        if (isBlue) {
            textView.setTextColor(getColor(R.color.skin_color_primary_blue_00c2f3));
        } else {
            textView.setTextColor(getColor(R.color.black_or_white));
        }
    }

    /**
     * Colours the title and message of every step up to the given one; STEP_FINISH colours all
     * three like STEP_ACTIVE.
     */
    private void setBlue(int step) {
        if (step == STEP_INIT) {
            setTextBlue(binding.tvStepTitle1, true);
            setTextBlue(binding.tvStepMsg1, true);
            setTextBlue(binding.tvStepTitle2, false);
            setTextBlue(binding.tvStepMsg2, false);
            setTextBlue(binding.tvStepTitle3, false);
            setTextBlue(binding.tvStepMsg3, false);
        } else if (step == STEP_DOWMLOADING) {
            setTextBlue(binding.tvStepTitle1, true);
            setTextBlue(binding.tvStepMsg1, true);
            setTextBlue(binding.tvStepTitle2, true);
            setTextBlue(binding.tvStepMsg2, true);
            setTextBlue(binding.tvStepTitle3, false);
            setTextBlue(binding.tvStepMsg3, false);
        } else if (step == STEP_ACTIVE || step == STEP_FINISH) {
            setTextBlue(binding.tvStepTitle1, true);
            setTextBlue(binding.tvStepMsg1, true);
            setTextBlue(binding.tvStepTitle2, true);
            setTextBlue(binding.tvStepMsg2, true);
            setTextBlue(binding.tvStepTitle3, true);
            setTextBlue(binding.tvStepMsg3, true);
        } else {
            setTextBlue(binding.tvStepTitle1, false);
            setTextBlue(binding.tvStepMsg1, false);
            setTextBlue(binding.tvStepTitle2, false);
            setTextBlue(binding.tvStepMsg2, false);
            setTextBlue(binding.tvStepTitle3, false);
            setTextBlue(binding.tvStepMsg3, false);
        }
    }

    @Override
    public void onBackPressed() {
        // While a run is in INIT, DOWNLOADING or ACTIVE the back key only opens the confirmation
        // dialog; otherwise the screen closes.
        if (checkShowBackDialog()) {
            return;
        }
        super.onBackPressed();
        doBackFinish();
    }

    @Override
    public void back(View view) {
        // Same guard as the system back key, plus a double-click filter for the title-bar button.
        if (UbiaUtil.isDoubleClick()) {
            return;
        }
        if (checkShowBackDialog()) {
            return;
        }
        doBackFinish();
    }

    private boolean checkShowBackDialog() {
        LogUtils.dTag(TAG, "checkShowBackDialog stepFlag=" + stepFlag);
        if (stepFlag == STEP_ACTIVE || stepFlag == STEP_DOWMLOADING
                || stepFlag == STEP_INIT) {
            // Confirming in this dialog goes through checkGotoMainPage, which releases BLE and
            // stops every queued task before leaving.
            showBackDialog();
            return true;
        } else {
            return false;
        }
    }

    private void doBackFinish() {
        // Releases the sound player before finishing the activity.
        SoundPoolUtil.getInstance().releasePlayer();
        finish();
    }

    private void checkGotoMainPage() {
        // BLE is released before the handlers are emptied and the main page is opened, so no
        // queued step reaches the device afterwards.
        viewModel.releaseBle();
        stopAllRunningTask();
        gotoMain();
    }

    private boolean checkOpenBleAndTips() {
        // A refusal in the open-Bluetooth dialog sets isCancelOpenBle, which suppresses the dialog
        // until Bluetooth is found on again.
        if (!BleManager.isEnableBle()) {
            showBleOpenDialog();
            return false;
        } else {
            isCancelOpenBle = false;
            return true;
        }
    }

    private Dialog showTipDialog;

    private void showBackDialog() {
        if (showTipDialog != null && showTipDialog.isShowing()) {
            showTipDialog.dismiss();
        }
        // Any older tip dialog is dismissed first so only one shows at a time.
        showTipDialog = DialogUtil.getInstance().showCommTipDialog(AddevRedTeaActivity.this, null, getString(R.string.main_service_will_be_interrupted),
                getString(R.string.comm_cancel), getString(R.string.comm_ok), view -> {
                    showTipDialog.dismiss();
                }, view -> {
                    showTipDialog.dismiss();
                    checkGotoMainPage();
                });
    }

    public void showBleOpenDialog() {
        if (showBleComfirmDialog != null && showBleComfirmDialog.isShowing()) {
            showBleComfirmDialog.dismiss();
        }
        // After the user cancels once, the dialog is not shown again until checkOpenBleAndTips
        // sees Bluetooth on and clears the flag.
        if (isCancelOpenBle) {
            LogUtils.iTag("TAG", "showBleOpenDialog  isCancelOpenBle:" + isCancelOpenBle);
            return;
        }
        showBleComfirmDialog = DialogUtil.getInstance().showCommTipDialog(
                AddevRedTeaActivity.this, null, getString(R.string.comm_ble_open_tip),
                getString(R.string.comm_cancel), getString(R.string.setting_on),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isCancelOpenBle = true;
                    }
                }, v -> {
                    isCancelOpenBle = false;
                    // From API 31, starting the enable intent needs BLUETOOTH_CONNECT, so it is
                    // requested first and the user must tap again after granting.
                    if (Build.VERSION.SDK_INT >= 31) {
                        if (ContextCompat.checkSelfPermission(AddevRedTeaActivity.this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(AddevRedTeaActivity.this, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, PermissionConstant.CODE_FOR_BLUETOOTH_PERMISSION);
                            return;
                        }
                    }
                    Intent bleEnable = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    // The result returns to onActivityResult with request code 103.
                    AddevRedTeaActivity.this.startActivityForResult(bleEnable, 103);
                });
    }

    private void startUpdateTask() {
        LogUtils.iTag(TAG, "startUpdateTask selectUidStr=" + viewModel.selectUidStr + ",btGattStep=" + BleManager.btGattStep);
        // The old Timer was cancelled by a stop method, so a new one is needed before
        // initProcessTimerShow schedules ticks.
        timeoutTimer = new Timer();
        initProcess = 0;
        downloadProcess = 0;
        activeProcess = 0;
        countsTimerNum = 0;
        finishEid = false;
        finishImei = false;
        finishDownload = false;
        finishActive = false;
        isWaitForCheckSwitchOk = false;
        isWaitForStartPrePare = true;
        isAlreadySendSwitchSim = false;
        isWaitFirstCheckSwitchOrStart = false;
        isDownloadFinishAndDelete = false;

        stepFlag = STEP_INIT;
        initStepProcess(STEP_INIT);
        // Connected: switch or prepare at once. Idle and not connecting: connect in 500 ms. Either
        // way but the first, the first state-2 event from onBleGattStateEvent continues the run.
        if (BleManager.btGattStep == 2) {
            checkSwitchAndStartDownlod();
        } else if (BleManager.btGattStep == 0 && !BleManager.bleConnecting) {
            isWaitFirstCheckSwitchOrStart = true;
            setBleMessage(BLE_HANDLER_CONNECTING, CONNECT_TIME500);
        } else {
            isWaitFirstCheckSwitchOrStart = true;
            LogUtils.dTag(TAG, "startUpdateTask btGattStep !=0 or Connecting or CONNECT_OK,btGattStep=" + BleManager.btGattStep
                    + ",isWaitFirstCheckSwitchOrStart=" + isWaitFirstCheckSwitchOrStart);
        }
        // Progress ticks start now; the six-minute deadline is then armed at an absolute uptime so
        // onResume can re-post it at the same instant.
        initProcessTimerShow();
        timeoutHandler.removeCallbacks(mTimeoutRunable);
        timeoutDeadline = SystemClock.uptimeMillis() + TIMEOUT_SECOND * 1000;
        timeoutHandler.postAtTime(mTimeoutRunable, timeoutDeadline);
    }

    /**
     * The slot switch is sent only once per run; after its event and the slot report,
     * onBleDeviceInfoDataEvent calls startPrePareCmd.
     */
    public void checkSwitchAndStartDownlod() {
        boolean isNeedSwitch = isNeedSwitchSimToEsim();
        LogUtils.dTag(TAG, "是否要切卡,isNeedSwitch=" + isNeedSwitch + ",isAlreadySendSwitchSim=" + isAlreadySendSwitchSim);
        if (isNeedSwitch && !isAlreadySendSwitchSim) {
            BleGattModel.getInstance().sendSimSwitchEsimCmd(2);
        } else {
            startPrePareCmd();
        }
    }

    public void startPullTask(String iccid) {

    }

    public void downloadAc(String imei, String ac, String cc) {
        // Fails any APDU still waiting from an earlier SDK call so the new operation's commands
        // are not blocked behind it.
        clearQueueMap();
        LogUtils.dTag(TAG, "downloadAc start,ac=" + ac + ",cc:" + cc + ",imei=" + imei + ",eventIccid=" + viewModel.eventIccid);
        // Only the activation and confirmation codes go to the SDK; the IMEI argument is used here
        // only in the log.
        RedTeaManager.get().getManager().downloadProfile(ac, cc, (resultCode, result, msg) -> {

            if (resultCode == RTResultCode.RT_SUCCESS.getCode()) {
                LogUtils.iTag(TAG, "================ downloadProfile succeed,result=" + result + ",code:" + resultCode + ",msg=" + msg
                        + ",eventIccid=" + viewModel.eventIccid);
                if (result != null && result.size() > 0) {
                    for (int i = 0; i < result.size(); i++) {
                        LogUtils.iTag(TAG, "已下载  " + i + ",ICCID=" + result.get(i) + ",对应eventicc=" + viewModel.eventIccid);
                        // A returned ICCID matches when it equals the event ICCID or contains it,
                        // so the SDK may return a longer form; every match moves the run to
                        // activation.
                        if (viewModel.eventIccid != null && result.get(i) != null
                                && (viewModel.eventIccid.equals(result.get(i)) || result.get(i).contains(viewModel.eventIccid))) {
                            finishDownload = true;
                            startStepActivite(result.get(i), true);
                        }
                    }
                }

            } else {
                LogUtils.eTag(TAG, "================ downloadProfile failed result=" + result + ",code:" + resultCode + ",msg=" + msg);
                // These two result codes, logged as a full card, start the delete-then-retry path
                // once per run; a second occurrence is treated as a failure.
                if ((resultCode == 1292 || resultCode == 1290)
                        && !isDownloadFinishAndDelete) {
                    LogUtils.dTag(TAG, "卡号满 startCheckDeleteCard");
                    isDownloadFinishAndDelete = true;
                    viewModel.startCheckDeleteCard();
                    return;
                }
                // Download failures send STEP_ACTIVE, value 3, as the device's result code; it is
                // numerically equal to RESULT_DOWNLOAD_FAIL_ATIVE_FAIL.
                pullEsimFailed(resultCode, STEP_ACTIVE);
            }
        });
    }

    /**
     * Enables the given ICCID through the SDK; code 0, code 2, or the quoted message are all
     * treated as activated.
     */
    public void enableProfile(String iccid) {
        LogUtils.dTag(TAG, "执行sdk enable Profile iccid=" + iccid);
        clearQueueMap();
        RedTeaManager.get().getManager().enableProfile(iccid, new OnResultCallback<String>() {
            public void handleResult(int code, String result, String errMsg) {
                if (code == 0) {
                    LogUtils.iTag(TAG, "激活 成功 enable Profile , iccid=" + iccid + ",code=" + code + ",result=" + result + ",msg=" + errMsg);
                    pullEsimSuccess();
                } else {
                    if (code == 2 || "CODE NUMBER IS NOT DISABLED".equals(errMsg)) {//已处于启用状态,直接按激活成功处理
                        LogUtils.iTag(TAG, "激活 成功 enable Profile , iccid=" + iccid + ",code=" + code + ",result=" + result + ",msg=" + errMsg);
                        pullEsimSuccess();
                    } else {
                        LogUtils.eTag(TAG, "激活 失敗, iccid=" + iccid + ",code=" + code + ",result=" + result + ",msg=" + errMsg);
                        // An enable failure reports RESULT_DOWNLOAD_OK_ATIVE_FAIL to the device,
                        // since the download itself succeeded.
                        pullEsimFailed(code, RESULT_DOWNLOAD_OK_ATIVE_FAIL);
                    }
                }
            }

            @Override
            public void onResultCallback(int code, String result, String errMsg) {
                handleResult(code, result, errMsg);
            }
        });
    }

    /**
     * First SDK call of the run; its commands travel through commandApdu, so GATT must be usable.
     */
    private void getEid() {
        clearQueueMap();
        RedTeaManager.get().getManager().getEid((resultCode, result, msg) -> {
            if (resultCode == RTResultCode.RT_SUCCESS.getCode()) {
                LogUtils.iTag(TAG, "================ getEid  succeed eid=" + result + ",code:" + resultCode + ",msg=" + msg);
                // A successful EID shorter than 6 characters is ignored and the run waits; the
                // init-progress check or the deadline then ends it.
                if (!TextUtils.isEmpty(result) && result.length() > 5) {
                    viewModel.bleGetEid = result;
                    finishEid = true;
                    setBleMessage(HANDLER_BLE_GET_IMEI, 200);
                }
            } else {
                LogUtils.iTag(TAG, "================ getEid failed result=" + result + ",code:" + resultCode + ",msg=" + msg);
                // An EID failure ends the run with the init-failed dialog; the keep-awake loop and
                // queued BLE messages are not cleared by stopRunningTask.
                showFailedDialog(STEP_INIT);
                stopRunningTask();
            }
        });
    }

    /**
     * Ticks every second, with the first tick at once, on the Timer's own thread, so UI changes go
     * through reflashJustProcess.
     */
    private void initProcessTimerShow() {
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                countsTimerNum++;
                //限制3万
                if (countsTimerNum > 30000) {
                    countsTimerNum = 0;
                }
                // Only the current stage's percentage moves, capped at 99 until the next stage or
                // completion sets the title.
                if (stepFlag == STEP_ACTIVE) {
                    if (activeProcess < 99) {
                        activeProcess++;
                    }
                    reflashJustProcess(STEP_ACTIVE, activeProcess);
                } else if (stepFlag == STEP_DOWMLOADING) {
                    if (downloadProcess < 99) {
                        downloadProcess++;
                    }
                    reflashJustProcess(STEP_DOWMLOADING, downloadProcess);
                } else if (stepFlag == STEP_INIT) {
                    if (initProcess < 99) {
                        // While a slot switch is awaited, progress advances only on every third
                        // tick, so the same 99 percent takes about three times as long.
                        if (isWaitForCheckSwitchOk) {
                            //切卡中, 每3秒+1
                            if (countsTimerNum % 3 == 0) {
                                initProcess++;
                            }

                        } else {
                            initProcess++;
                        }
                        // Checked only on the tick that lifts initProcess to 99; without a switch
                        // that is about 98 seconds after start. It fails only when neither EID nor
                        // IMEI arrived, so a received EID leaves the six-minute deadline in
                        // charge.
                        if (initProcess == 99 && viewModel.bleGetEid == null && viewModel.bleGetImei == null
                        ) {
                            showFailedDialog(STEP_INIT);
                            stopRunningTask();
                        }
                    }
                    reflashJustProcess(STEP_INIT, initProcess);
                } else if (stepFlag == STEP_FINISH) {
                    // At STEP_FINISH the Timer cancels itself from its own task.
                    try {
                        if (timeoutTimer != null) {
                            timeoutTimer.cancel();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }, 0, 1000);
    }

    private void reflashJustProcess(int aStep, int value) {
        // Posted to the main looper because the Timer thread cannot touch views.
        myUiHandler.post(() -> {
            if (aStep == STEP_INIT) {
                binding.tvStepTitle1.setText(getString(R.string.main_initialization) + "(" + value + "%)");
            } else if (aStep == STEP_DOWMLOADING) {
                binding.tvStepTitle2.setText(getString(R.string.cloud_download) + "(" + value + "%)");
            } else if (aStep == STEP_ACTIVE) {
                binding.tvStepTitle3.setText(getString(R.string.pay_activate) + "(" + value + "%)");
            }
        });
    }

    /**
     * Fires on the main thread at the deadline; any stage other than the three running ones is
     * reported as an init failure.
     */
    private Runnable mTimeoutRunable = () -> {
        if ((stepFlag == PROFILE_FOR_ACTIVE || stepFlag == PROFILE_FOR_DOWMLOADING
                || stepFlag == STEP_INIT)) {
            showFailedDialog(stepFlag);
        } else {
            showFailedDialog(STEP_INIT);
        }
        stopAllRunningTask();
    };

    /**
     * Clears all four handlers and the Timer, including myBleHandler's queued steps and the
     * keep-awake and switch-check loops; the deadline is marked disarmed so onResume does not
     * re-post it.
     */
    public void stopAllRunningTask() {
        myUiHandler.removeCallbacksAndMessages(null);
        timeoutHandler.removeCallbacksAndMessages(null);
        timeoutDeadline = 0;
        myBleHandler.removeCallbacksAndMessages(null);
        sendNoSleepHandler.removeCallbacksAndMessages(null);
        try {
            if (timeoutTimer != null) {
                timeoutTimer.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Lighter stop used after step failures: it clears the UI handler, deadline and Timer but
     * leaves myBleHandler messages and the sendNoSleepHandler loops queued.
     */
    public void stopRunningTask() {
        myUiHandler.removeCallbacksAndMessages(null);
        timeoutHandler.removeCallbacksAndMessages(null);
        timeoutDeadline = 0;
        try {
            if (timeoutTimer != null) {
                timeoutTimer.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void stopAnimation() {
        binding.ivCircleStep1.clearAnimation();
        binding.ivCircleStep2.clearAnimation();
        binding.ivCircleStep3.clearAnimation();
    }

    /**
     * Posted so it can be called from any thread; cancel leaves through checkGotoMainPage, and
     * retry starts a fresh run through onClickUpdate.
     */
    private void showFailedDialog(int checkStep) {
        myUiHandler.post(() -> {
            if (showTipDialog != null && showTipDialog.isShowing()) {
                showTipDialog.dismiss();
            }
            String reason = "";
            if (checkStep == STEP_INIT) {
                reason = getString(R.string.main_initialization_failed);
            } else if (checkStep == STEP_DOWMLOADING) {
                reason = getString(R.string.main_Downloading_failed);
            } else {
                reason = getString(R.string.main_activate_failed);
            }
            DialogUtil.getInstance().showCommTipDialog(AddevRedTeaActivity.this, null, reason,
                    getString(R.string.comm_cancel), getString(R.string.comm_retry), view -> {
                        //返回主页
                        checkGotoMainPage();
                    }, view -> {
                        onClickUpdate(null);
                    });
        });

    }

    private void showSuccessDialog() {
        if (showTipDialog != null && showTipDialog.isShowing()) {
            showTipDialog.dismiss();
        }
        showTipDialog = DialogUtil.getInstance().showCommTipDialog(AddevRedTeaActivity.this, getString(R.string.main_activation_successful),
                getString(R.string.comm_ok), view -> {
                    showTipDialog.dismiss();
                    checkGotoMainPage();
                });
    }

    /**
     * The handlers are emptied before the 200 ms finish command is posted on myBleHandler, so that
     * command survives the clear.
     */
    private void pullEsimFailed(int errorCode, int pullStep) {
        //记录失败信息到服务器
        stopAllRunningTask();
        // The dialog uses the current stepFlag; pullStep goes only to the device.
        showFailedDialog(stepFlag);
        LogUtils.iTag(TAG, "pull EsimFailed ，error=" + errorCode);
        // The failure and its code are reported through the view model.
        viewModel.sendAppConfirmEsimEventNotify(false, "esim_pull_profile", errorCode + "");
        myBleHandler.postDelayed(() -> BleGattModel.getInstance().sendFinishEsimUpdataCmd(1, pullStep), 200);
    }

    /**
     * Marks the run finished, reports success to the view model and the device, and removes the
     * handled pull event.
     */
    private void pullEsimSuccess() {
        finishActive = true;
        stepFlag = STEP_FINISH;
        myUiHandler.post(() -> initStepProcess(STEP_FINISH));
        stopAllRunningTask();
        showSuccessDialog();
        LogUtils.iTag(TAG, "activeSuccess");
        viewModel.sendAppConfirmEsimEventNotify(true, "esim_pull_profile", "");
        myBleHandler.postDelayed(() -> BleGattModel.getInstance().sendFinishEsimUpdataCmd(1, RESULT_DOWNLOAD_OK_ATIVE_OK), 200);
        // When this run switched the device with sendSimSwitchEsimCmd(2), it sends
        // sendSimSwitchEsimCmd(1) 500 ms after success.
        if (isNeedSwitchBackToSim) {
            isNeedSwitchBackToSim = false;
            //延迟500毫秒
            myBleHandler.postDelayed(() -> {
                BleGattModel.getInstance().sendSimSwitchEsimCmd(1);
            }, CONNECT_TIME500);
        }

        // A no-add event whose eid matches is cleared and the method stops; any other event is
        // removed from the per-eid store.
        if (viewModel.eventEid != null) {
            UbiaApplication.isGetDeviceList = true;
            if (viewModel.isNoAddDevice && DeviceManagerment.pullNoAddEvent != null) {
                if (viewModel.eventEid.equals(DeviceManagerment.pullNoAddEvent.eid)) {
                    DeviceManagerment.pullNoAddEvent = null;
                    return;
                }
            }
            DeviceManagerment.removeEsimPullEvent(viewModel.eventEid);
        }

    }

    /**
     * Reads the card's profile list; for_mode picks the follow-up: download mode decides between
     * activating an existing profile, freeing a slot or downloading, active mode checks the
     * outcome of a download.
     */
    public void getProfilesInfoList(int for_mode) {
        clearQueueMap();
        RedTeaManager.get().getManager().getProfileInfoList((resultCode, result, msg) -> {
            if (resultCode == RTResultCode.RT_SUCCESS.getCode()) {
                LogUtils.iTag(TAG, "================ getProfilesInfo result  getProfilesInfo succeed result=" + result + ",code:" + resultCode + ",msg=" + msg
                        + ",stepFlag=" + stepFlag + ",for_mode=" + for_mode);
                // An empty list starts the download in download mode; in active mode it ends the
                // call with no dialog, leaving the deadline to end the run.
                if (result == null || result.isEmpty()) {
                    //当前没有卡, 直接走下载流程
                    if (for_mode == PROFILE_FOR_DOWMLOADING) {
                        setBleMessage(HANDLER_BLE_DOWNLOADING, CONNECT_TIME500);
                    }
                    return;
                } else {
                    viewModel.profileLists.clear();
                    viewModel.profileLists.addAll(result);

                }
                // The list was saved to the view model above so startCheckDeleteCard can choose a
                // profile to delete.
                if (for_mode == PROFILE_FOR_DOWMLOADING) {
                    boolean isContainActiveCard = false;
                    int downCardCount = 0;
                    for (ProfileInfo profile : result) {
                        // Profiles of class 2 are counted; four or more with no match for the
                        // event send the run to deletion before downloading.
                        if (profile.getProfileClass() == 2) {
                            downCardCount++;
                            int userCardStatus = profile.getProfileState();//0禁用,1启用
                        }
                        // Only the first profile matching the event ICCID, by equality or
                        // containment, is handled; state 0 goes straight to enable without
                        // download and state 1 counts as already activated.
                        if (viewModel.eventIccid != null && profile.getIccid() != null
                                && !isContainActiveCard &&
                                (viewModel.eventIccid.equals(profile.getIccid())
                                        || profile.getIccid().contains(viewModel.eventIccid))) {
                            //判定 业务卡号, 是否已经在列表里面了, 并保存在缓存bleGetIccid 里面
                            LogUtils.iTag(TAG, "getProfilesInfo 含有目标eventIccid=" + viewModel.eventIccid + ",getIccid:" + profile.getIccid()
                                    + ",profileState=" + profile.getProfileState() + ",Class=" + profile.getProfileClass());
                            isContainActiveCard = true;
                            if (profile.getProfileState() == 0) {
                                //保存唯一的业务卡号ICCID信息
                                viewModel.bleGetIccid = profile.getIccid();
                                startStepActivite(viewModel.bleGetIccid, false);
                            } else if (profile.getProfileState() == 1) {
                                //下载时直接处于激活状态
                                pullEsimSuccess();
                            }
                        }
                    }
                    // A matching profile ends the download-mode decision here, so no download
                    // starts for it.
                    if (isContainActiveCard) {
                        return;
                    }
                    LogUtils.iTag(TAG, "getProfilesInfo  ,业务卡数=" + downCardCount);
                    if (downCardCount >= 4) {
                        //没有激活的业务卡, 且已达4个卡 , 先删除一个,然后再走下载流程
                        viewModel.startCheckDeleteCard();
                    } else {
                        setBleMessage(HANDLER_BLE_DOWNLOADING, CONNECT_TIME500);
                    }
                } else if (for_mode == PROFILE_FOR_ACTIVE) {
                    LogUtils.iTag(TAG, "激活阶段STEP_ACTIVE eventIccid=" + viewModel.eventIccid + ",bleGetIccid=" + viewModel.bleGetIccid);
                    //这里需先判定是否激活成功
                    for (ProfileInfo profile : result) {
                        // Any enabled profile matching the event ICCID means success, so
                        // activation is not sent again.
                        int userCardStatus = profile.getProfileState();//0禁用,1启用
                        if (userCardStatus == 1) {
                            if (viewModel.eventIccid != null && (viewModel.eventIccid.equals(profile.getIccid()) || profile.getIccid().contains(viewModel.eventIccid))) {
                                pullEsimSuccess();
                                return;
                            }
                        }
                    }
                    //激活阶段  未有激活的 ICCID
                    String iccid = viewModel.eventIccid;
                    // Without an event ICCID, or with none in the list, the activation stage
                    // fails; otherwise the list's own ICCID string for it is passed to
                    // enableProfile.
                    if (TextUtils.isEmpty(iccid) || !viewModel.isEventIccidInList(result, iccid)) {
                        //未激活成功
                        LogUtils.eTag(TAG, "getProfilesInfoList 激活 失敗  fail ,iccid=" + iccid);
                        showFailedDialog(stepFlag);
                        stopRunningTask();
                    } else {
                        LogUtils.iTag(TAG, "getProfilesInfoList 激活 STEP_ACTIVE iccid=" + iccid);
                        String curActiveCardId = viewModel.getEventIccidInList(result, viewModel.eventIccid);
                        enableProfile(curActiveCardId);
                    }
                }
            } else {
                // A failed list query ends the run with the failure dialog for the current stage.
                LogUtils.iTag(TAG, "================ getProfilesInfo failedresult=" + result + ",code:" + resultCode + ",msg=" + msg);
                showFailedDialog(stepFlag);
                stopRunningTask();
            }
        });
    }

    public void deleteProfile(String iccid) {
        // Run off the calling thread because SDK calls here lead to blocking APDU exchanges.
        ThreadUtil.startInPool(() -> {
            clearQueueMap();
            RedTeaManager.get().getManager().deleteProfile(iccid, new OnResultCallback<String>() {
                public void handleResult(int code, String result, String errMsg) {
                    LogUtils.iTag(TAG, "==============删除 delete Profile Callback , iccid=" + iccid + ",code=" + code + ",result=" + result + ",msg=" + errMsg);
                    // The download restarts whatever the delete result code is;
                    // isDownloadFinishAndDelete stops a second card-full code from looping.
                    setBleMessage(HANDLER_BLE_DOWNLOADING, 300);
                }

                @Override
                public void onResultCallback(int code, String result, String errMsg) {
                    handleResult(code, result, errMsg);
                }
            });
        });

    }

    public void disableProfile(String iccid) {
        // Off the calling thread like deleteProfile; the result is only logged and nothing follows
        // in the flow.
        ThreadUtil.startInPool(() -> {
            LogUtils.dTag(TAG, "执行sdk disable Profile iccid=" + iccid);
            clearQueueMap();
            RedTeaManager.get().getManager().disableProfile(iccid, new OnResultCallback<String>() {
                public void handleResult(int code, String result, String errMsg) {
                    LogUtils.iTag(TAG, "关闭 disable Profile Callback , iccid=" + iccid + ",code=" + code + ",result=" + result + ",msg=" + errMsg);
                }

                @Override
                public void onResultCallback(int code, String result, String errMsg) {
                    handleResult(code, result, errMsg);
                }
            });
        });

    }


    /**
     * 防止通道未等待指令返回 ，下一次请求 继续发送
     */
    private void clearQueueMap() {
        // Called before each SDK operation. Failing each waiting future with IOException makes its
        // blocked transmitApdu call answer the SDK with an empty string and release the channel.
        isWaitConnectAndSendData = false;
        currentRequestIdStr = null;
        try {
            for (ApduRequest requestObj : pendingRequestMap.values()) {
                requestObj.future.completeExceptionally(new IOException());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        pendingRequestMap.clear();
    }

    /**
     * Any queued message with the same code is dropped first, so scheduling a step again replaces
     * the earlier timing instead of running it twice.
     */
    public void setBleMessage(int messageWhat, long delayMillis) {
        if (myBleHandler.hasMessages(messageWhat)) {
            myBleHandler.removeMessages(messageWhat);
        }
        if (delayMillis == 0) {
            myBleHandler.sendEmptyMessage(messageWhat);
        } else {
            myBleHandler.sendEmptyMessageDelayed(messageWhat, delayMillis);
        }
    }

    //蓝牙的处理: 连接, 获取EID/IMEI, 查询卡列表, 下载

    private final Handler myBleHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Steps that talk to the device return early once isActivityRunning is false;
            // HANDLER_BLE_DOWNLOADING and HANDLER_SET_DEV_INFO have no such check.
            switch (msg.what) {
                case BLE_HANDLER_CONNECTING: {
                    if (!isActivityRunning) {
                        return false;
                    }
                    // Only devices of GATT BLE type are connected here.
                    if (viewModel.currDevice != null && viewModel.currDevice.bleType == Device.BLE_TYPE_GATT) {
                        BleManager.connectGattDevice(viewModel.selectUidStr);
                    }
                }
                break;
                case HANDLER_SET_DEV_INFO: {
                }
                break;

                case HANDLER_BLE_DOWNLOADING: {
                    downloadAc(viewModel.bleGetImei, viewModel.curEventAc, viewModel.deviceCc);
                }
                break;
                case HANDLER_BLE_GET_EID: {
                    if (!isActivityRunning) {
                        return false;
                    }
                    getEid();
                }
                break;
                case HANDLER_BLE_GET_IMEI: {
                    if (!isActivityRunning) {
                        return false;
                    }
                    startGetRedTeaImei();
                }
                break;

                case HANDLER_BLE_GET_PROFILE_LIST: {
                    if (!isActivityRunning) {
                        return false;
                    }
                    // The follow-up of a fresh download: list profiles again to see whether the
                    // new one must still be enabled.
                    getProfilesInfoList(PROFILE_FOR_ACTIVE);
                }
                break;
            }
            return false;
        }
    });

    /**
     * Asks the device for its IMEI; the answer arrives as BleSendRedTeaImeiEvent, which starts the
     * download stage.
     */
    public void startGetRedTeaImei() {
        ThreadUtil.startInPool(() -> {
            try {
                // When the last BLE send was under 200 ms ago, the write waits 200 ms so
                // consecutive packets are spaced.
                if (System.currentTimeMillis() - BleGattModel.getInstance().sendDataTime < CONNECT_TIME200) {
                    Thread.sleep(CONNECT_TIME200);
                }
                LogUtils.dTag(TAG, "发给设备 startGetRedTeaImei");
                byte[] bytes = BleGattModel.getInstance().getRedcardImeiByte();
                if (bytes != null) {
                    BleGattModel.getInstance().sendDataToDevice(bytes);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    //向设备获取红茶卡失败原因
    public void startGetRedTeaFailReason() {
        // Same throttled send as startGetRedTeaImei but for the failure-reason packet, answered by
        // BleRedTeaFailReasonEvent.
        ThreadUtil.startInPool(() -> {
            try {
                if (System.currentTimeMillis() - BleGattModel.getInstance().sendDataTime < CONNECT_TIME200) {
                    Thread.sleep(CONNECT_TIME200);
                }
                LogUtils.dTag(TAG, "发给设备 startGetRedTeaImei");
                byte[] bytes = BleGattModel.getInstance().getRedcardFailReasonByte();
                if (bytes != null) {
                    BleGattModel.getInstance().sendDataToDevice(bytes);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }


    /**
     * Runs on bleSendExecutor so APDU writes and keep-awake writes never interleave.
     */
    public void startGetRedTeaInfo(String atCmdStr, byte requestId) {
        bleSendExecutor.execute(() -> {
            try {
                // A send under 200 ms after the previous one waits 150 ms first.
                if (System.currentTimeMillis() - BleGattModel.getInstance().sendDataTime < CONNECT_TIME200) {
                    Thread.sleep(150L);
                }
                LogUtils.iTag(TAG, "发给设备 cmd :" + atCmdStr + ",requestId=" + requestId);
                byte[] bytes = BleGattModel.getInstance().getRedcardDeviceByte(atCmdStr, requestId);
                BleGattModel.getInstance().sendDataToDevice(bytes);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Enters the activation stage; a freshly downloaded profile (isCreate) is checked through a
     * profile list 500 ms later, while one already on the card is enabled straight away.
     */
    private void startStepActivite(String iccid, boolean isCreate) {
        LogUtils.iTag(TAG, "start 激活  ICCID: " + iccid);
        activeProcess = 0;
        stepFlag = STEP_ACTIVE;
        viewModel.bleGetIccid = iccid;
        myUiHandler.post(() -> initStepProcess(STEP_ACTIVE));
        if (isCreate) {
            setBleMessage(HANDLER_BLE_GET_PROFILE_LIST, CONNECT_TIME500);
        } else {
            enableProfile(viewModel.getEventIccidInList(null, iccid));
        }
    }

    /**
     * Enters the download stage by listing profiles first, so an existing or enabled target
     * profile skips the download.
     */
    private void startStepDownload() {
        LogUtils.iTag(TAG, "startStepDownload curImei=" + viewModel.bleGetImei);
        downloadProcess = 0;
        stepFlag = STEP_DOWMLOADING;
        //主动查找1次卡槽
        myUiHandler.post(() -> initStepProcess(STEP_DOWMLOADING));
        getProfilesInfoList(PROFILE_FOR_DOWMLOADING);
    }

    private void startPrePareCmd() {
        LogUtils.dTag(TAG, "start PrePareCmd");
        // Starts the keep-awake loop 200 ms later unless one is queued or the run is finished.
        if (!sendNoSleepHandler.hasMessages(1) && stepFlag != STEP_FINISH) {
            sendNoSleepHandler.sendEmptyMessageDelayed(1, CONNECT_TIME200);
        }
        // Device command first, at 400 ms, then the EID read at 1000 ms, so the device gets the
        // start command before the SDK's first APDU.
        myBleHandler.postDelayed(() -> BleGattModel.getInstance().sendFinishEsimUpdataCmd(0, 0), 400);
        setBleMessage(HANDLER_BLE_GET_EID, CONNECT_TIME1000);
        // Cleared so a later slot report in onBleDeviceInfoDataEvent does not start preparation a
        // second time.
        isWaitForStartPrePare = false;
    }

    /**
     * Stores the uid and eid the device reports with a failure reason; the reason value is read
     * but nothing acts on it.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onBleRedTeaFailReasonEvent(BleRedTeaFailReasonEvent event) {
        if (!isActivityRunning) {
            return;
        }
        if (event != null) {
            LogUtils.iTag(TAG, "onBleRedTeaFailReasonEvent event: " + event.toString());
            viewModel.bleGetUid = event.getUid();
            viewModel.bleGetEid = event.getEid();
            int failType = event.getReason();

        }
    }

    /**
     * Only logs the device's acknowledgement of the start and finish commands.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onBleFinishEsimUpdataCmdEvent(BleFinishEsimUpdataCmdEvent event) {
        if (!isActivityRunning) {
            return;
        }
        if (event != null) {
            LogUtils.iTag(TAG, "开始或结束下号 event: " + event.toString());
        }
    }

    /**
     * Only logs this event.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onBleSendEsimUpdataCmdEvent(BleSendEsimUpdataCmdEvent event) {
        if (!isActivityRunning) {
            return;
        }
        if (event != null) {
            LogUtils.iTag(TAG, "BleSendEsimUpdataCmdEvent event: " + event.toString());
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onBleGattStateEvent(BleGattStateEvent event) {
        if (!isActivityRunning) {
            return;
        }
        LogUtils.dTag(TAG, "on BleGattStateEvent RedCard: " + event.toString() + ",isWaitForStartPrePare=" + isWaitForStartPrePare
                + ",stepFlag=" + stepFlag + ",isWaitFirstCheckSwitchOrStart=" + isWaitFirstCheckSwitchOrStart);
        // State 2 resumes work waiting for a link; states 3 and 4 trigger a limited reconnect.
        // Other non-negative states are ignored.
        if (event.getGattConnectState() >= 0) {
            // 2:连接成功, 3/4:连接失败或断开
            if (event.getGattConnectState() == 2) {
                // The first connect of a run continues with the switch check 200 ms later, and the
                // flag is cleared only when that runs.
                if (isWaitFirstCheckSwitchOrStart) {
                    myBleHandler.postDelayed(() -> {
                        checkSwitchAndStartDownlod();
                        isWaitFirstCheckSwitchOrStart = false;
                    }, CONNECT_TIME200);
                }
                // Releases a blocked ensureGattConnected; nulling the field makes later connect
                // events leave it alone.
                if (gattConnectCountDownLatch != null) {
                    gattConnectCountDownLatch.countDown();
                    gattConnectCountDownLatch = null;
                }
            } else if (event.getGattConnectState() == 3
                    || event.getGattConnectState() == 4) {
                // Each drop costs one of the MAX_SET_GATT_COUNT attempts, so a repeatedly dropping
                // link stops reconnecting until the counter is reset.
                reconnectBleGatt();
            }
        }
    }


    /**
     * Delivered on the main thread. A device uid containing the current device's uid updates its
     * ICCIDs, error codes and slot; sim_index 1 maps to slot 2 with the eSIM in use, and other
     * non-negative values map to slot 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleDeviceInfoDataEvent(BleDeviceInfoDataEvent event) {
        if (!isActivityRunning) {
            return;
        }
        if (event != null && event.getUid() != null && event.getUid().length() > 6) {
            LogUtils.iTag(TAG, "Ble DeviceInfo Event: " + event.toString());
            if (viewModel.currDevice != null && event.getUid().contains(viewModel.currDevice.getUid())) {
                if (!TextUtils.isEmpty(event.getIccid())) {
                    viewModel.currDevice.deviceInfo.iccid = event.getIccid();
                }
                if (!TextUtils.isEmpty(event.getUser_iccid())) {
                    viewModel.currDevice.deviceInfo.user_iccid = event.getUser_iccid();
                }
                viewModel.currDevice.deviceInfo.sim_error_code = event.getWork_status();
                viewModel.currDevice.deviceInfo.user_error_code = event.getSim_error_code();
                if (event.getSim_index() >= 0) {
                    viewModel.currDevice.deviceInfo.sim_slot_id = event.getSim_index() == 1 ? 2 : 1;
                    viewModel.currDevice.deviceInfo.using_card_is_esim = event.getSim_index() == 1;
                }
            }
            // While a switch is awaited, slot 2 ends the wait and starts preparation if it has not
            // run; any other slot keeps waiting for the next report.
            if (isWaitForCheckSwitchOk) {
                //等待切卡时, 检查是否已切到esim
                if (viewModel.currDevice.deviceInfo.sim_slot_id == 2) {
                    LogUtils.dTag(TAG, "切号esim成功 sim_slot_id=" + viewModel.currDevice.deviceInfo.sim_slot_id
                            + ",isWaitForStartPrePare=" + isWaitForStartPrePare);
                    isWaitForCheckSwitchOk = false;
                    if (isWaitForStartPrePare) {
                        startPrePareCmd();
                    }
                } else {
                    LogUtils.dTag(TAG, "切号esim  未完成 ，等待 sim_slot_id=" + viewModel.currDevice.deviceInfo.sim_slot_id);
                }
            }

        }
    }

    /**
     * Status 0 means the switch command was accepted: the run waits for the slot to change, will
     * switch back after success, resets the reconnect budget and checks again after 30 seconds.
     * Any other status ends the run as an init failure.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onBleSwitchEsimCmdEvent(BleSwitchEsimCmdEvent event) {
        if (!isActivityRunning) {
            return;
        }
        if (event != null) {
            LogUtils.iTag(TAG, "切号 event: " + event.toString());
            if (event.status == 0) {
                isWaitForCheckSwitchOk = true;
                isNeedSwitchBackToSim = true;
                connectGattCount = 0;
                isAlreadySendSwitchSim = true;
                //30秒后检查切卡结果
                sendNoSleepHandler.sendEmptyMessageDelayed(2, 30 * 1000);
            } else {
                LogUtils.eTag(TAG, "切号 失败: ");
                showFailedDialog(STEP_INIT);
                stopRunningTask();
            }
        }
    }

    /**
     * Without a link it asks for a reconnect; with one it requests device info, whose reply lands
     * in onBleDeviceInfoDataEvent.
     */
    public void getDeviceInfoAndCheck() {
        LogUtils.iTag(TAG, "getDeviceInfoAndCheck ,stepFlag=" + stepFlag);
        if (BleManager.btGattStep != 2) {
            reconnectBleGatt();
        } else {
            BleGattModel.getInstance().startGetDeviceInfo(true);
        }

        // Polls again every 10 seconds while the switch is still awaited, unless a check is
        // already queued.
        if (!sendNoSleepHandler.hasMessages(2) && isWaitForCheckSwitchOk) {
            //10秒后再次检查
            sendNoSleepHandler.sendEmptyMessageDelayed(2, 10 * 1000);
        }
    }

    /**
     * Sends the keep-awake command only on a connected link and re-queues itself every 100 seconds
     * (100 × 1000 ms) until the run reaches STEP_FINISH.
     */
    public void sendNoSleepCmd() {
        bleSendExecutor.execute(() -> {
            try {
                if (System.currentTimeMillis() - BleGattModel.getInstance().sendDataTime < CONNECT_TIME200) {
                    Thread.sleep(150L);
                }
                LogUtils.iTag(TAG, "send ble NoSleep Cmd ,stepFlag=" + stepFlag);
                if (BleManager.btGattStep == 2) {
                    BleGattModel.getInstance().setDeviceNoSleep();
                }
                if (!sendNoSleepHandler.hasMessages(1) && stepFlag != STEP_FINISH) {
                    // 1分40秒一次
                    sendNoSleepHandler.sendEmptyMessageDelayed(1, 100 * CONNECT_TIME1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

    }

    /**
     * Main-thread handler for two loops: code 1 is keep-awake, code 2 checks the slot switch;
     * onStop saves and clears both, and onResume restores them.
     */
    private final Handler sendNoSleepHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    sendNoSleepCmd();
                }
                break;
                case 2: {
                    getDeviceInfoAndCheck();
                }
                break;
            }
            return false;
        }
    });


    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onBleSendRedTeaImeiEvent(BleSendRedTeaImeiEvent event) {
        if (!isActivityRunning) {
            return;
        }
        LogUtils.iTag(TAG, "onBleSendRedTeaImeiEvent event: " + event.toString());
        // A non-null IMEI moves the run into the download stage; a null one leaves it to the
        // progress check or deadline.
        if (event.getImei() != null) {
            viewModel.bleGetImei = event.getImei();
            finishImei = true;
            startStepDownload();
        }
    }

    /**
     * Arrives on an EventBus background thread and wakes the APDU thread waiting on the matching
     * future.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onBleSendRedTeaCardEvent(BleSendRedTeaCardEvent event) {
        if (!isActivityRunning) {
            return;
        }
        if (event != null) {
            LogUtils.iTag(TAG, "Ble广播返回 SendRedTeaCardEvent : " + event.toString());
            if (event.getStatus() == 0) {
                // A missing entry means the request already finished, timed out or was cleared, so
                // the late reply is dropped.
                ApduRequest requestObj = pendingRequestMap.get(event.requestId + "");
                if (requestObj == null) {
                    //当前通道未等待指令
                    LogUtils.eTag(TAG, "request不存在=======================");
                    return;
                }
                try {
                    String finalRes = getValueFromAtcmd(event.getAtCmd());
                    // Only the first completion counts, so a duplicate reply cannot change the
                    // answer given to the SDK.
                    if (!requestObj.future.isDone()) {
                        requestObj.future.complete(finalRes);
                    }
                    LogUtils.iTag(TAG, "完成 Ble 解锁 save requestId=" + currentRequestIdStr + "，event.requestId=" + event.requestId + ", result=" + finalRes);
                } catch (Exception e) {
                    if (!requestObj.future.isDone()) {
                        requestObj.future.completeExceptionally(e);
                    }
                }
            }

        }
    }

    /**
     * 重试当前ble链接, 在sim之间切换时,需要使用;在ble潜在断开时,可供主动重连
     */
    private void reconnectBleGatt() {
        // Runs on a pool thread; it acts only when attempts remain and no connect is queued,
        // releases the old GATT link first, and connects again 3 seconds later.
        ThreadUtil.startInPool(() -> {
            if (connectGattCount < MAX_SET_GATT_COUNT && !myBleHandler.hasMessages(BLE_HANDLER_CONNECTING)) {
                connectGattCount++;
                //准备重新连接前,先主动断开一下,防止GATT未断开的情况
                BleManager.releaseGattDev();
                myBleHandler.sendEmptyMessageDelayed(BLE_HANDLER_CONNECTING, CONNECT_TIME3000);
            }
        });

    }


    /**
     * Checked in step order; the first icon that still has an animation decides which step is
     * remembered.
     */
    private void rememberRunningAnimation() {
        if (binding.ivCircleStep1.getAnimation() != null) {
            pausedAnimationStep = STEP_INIT;
        } else if (binding.ivCircleStep2.getAnimation() != null) {
            pausedAnimationStep = STEP_DOWMLOADING;
        } else if (binding.ivCircleStep3.getAnimation() != null) {
            pausedAnimationStep = STEP_ACTIVE;
        } else {
            pausedAnimationStep = STEP_NO;
        }
    }

    private void resumePausedAnimation() {
        // If the run moved to another stage while stopped, no old spinner is restarted; the flag
        // is always reset so the next resume starts clean.
        if (pausedAnimationStep == STEP_NO || pausedAnimationStep != stepFlag) {
            pausedAnimationStep = STEP_NO;
            return;
        }
        if (rotateAnimation == null) {
            initAnimation();
        }
        if (pausedAnimationStep == STEP_INIT) {
            binding.ivCircleStep1.startAnimation(rotateAnimation);
        } else if (pausedAnimationStep == STEP_DOWMLOADING) {
            binding.ivCircleStep2.startAnimation(rotateAnimation);
        } else if (pausedAnimationStep == STEP_ACTIVE) {
            binding.ivCircleStep3.startAnimation(rotateAnimation);
        }
        pausedAnimationStep = STEP_NO;
    }

}
