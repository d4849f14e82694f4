/*
 * Runs an eSIM country switch for the device whose UID is in selectUidStr. startSwitch checks the
 * target country and Bluetooth, may ask the server whether the old ICCID has an active plan, then
 * starts a BLE scan, sends a best-effort server request for the target region and starts a
 * CountrySwitchController. The controller calls back through the SwitchHost adapter to poll device
 * info, reconnect GATT, send country commands, post delayed work and report progress or the final
 * result. EventBus events whose UID matches feed their status back into the controller, and
 * generation counters let cancelSwitch drop late server responses.
 */
package cn.sylato.device.ui.sim;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import policy.CardServicesPolicy;

import cn.sylato.device.R;
import cn.sylato.device.ble.BleAdvertisingModel;
import cn.sylato.device.ble.BleGattModel;
import cn.sylato.device.ble.BleManager;
import cn.sylato.device.ble.task.BleDeviceInfoTask;
import cn.sylato.device.data.AddevConfig;
import cn.sylato.device.repository.DeviceRepository;
import cn.sylato.device.util.BleAddStatePolicy;
import cn.sylato.device.util.EsimRegionRepairPolicy;
import cn.sylato.mv.app.BaseAbViewModel;
import cn.sylato.mv.data.busevent.BleDeviceInfoDataEvent;
import cn.sylato.mv.data.busevent.BleDeviceStateEvent_V2;
import cn.sylato.mv.data.busevent.BleDialogEventBus;
import cn.sylato.mv.data.busevent.BleSendCountryCmdEvent;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.util.SetupUtil;

import com.cysatec.Device;
import com.cysatec.manager.DeviceManagerment;
import com.blankj.utilcode.util.LogUtils;
import com.http.ServerApiClient;
import com.sylato.serverapi.type.UbiaApiType_CardService;
import com.sylato.serverapi.type.UbiaApiType_CardServicesRequest;
import com.sylato.serverapi.type.UbiaApiType_EsimRegion;
import com.sylato.serverapi.type.UbiaApiType_TryActivateEsimKeepalivePackageRequest;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddeEsimSwitchCountryViewModel extends BaseAbViewModel<DeviceRepository> {
    private static final String TAG = "EsimSwitchCountry";
    /**
     * When false, the device-info and V2 state event handlers ignore every event.
     */
    public boolean isBle = false;
    /**
     * Target device UID; startSwitch fails when it is empty or shorter than 6 characters, and
     * matchesUid compares event and device UIDs against it.
     */
    public String selectUidStr;
    public boolean is4G = false;
    public boolean isRelay4G = false;
    /**
     * Sent with every country command; startSwitch fails when it is outside 0..255.
     */
    public int countryCode;
    /**
     * Must be one of Locale.getISOCountries(), and is used both for the display name and to pick
     * the cached region whose normalized code equals it.
     */
    public String countryIso;
    public final MutableLiveData<Integer> progressInteger = new MutableLiveData<>();
    /**
     * Holds 0 (ON_RUNNING) while a switch runs, then RESULE_SUCCESS or RESULE_FAILED.
     */
    public final MutableLiveData<Integer> resultCheckFinish = new MutableLiveData<>();
    public final MutableLiveData<String> detailTvShow = new MutableLiveData<>();
    /**
     * Null until the old-card query answers; any failure, timeout or missing ICCID stores false,
     * and a non-null value is reused on the next start without querying again.
     */
    public final MutableLiveData<Boolean> oldCardHasActivePlan = new MutableLiveData<>();
    /**
     * The controller drives the switch; this adapter gives it the BLE, timing and UI operations of
     * this view model.
     */
    private final CountrySwitchController switchFlow = new CountrySwitchController(new CountrySwitchController.SwitchHost() {
        @Override
        public boolean isNoSleepWritable() {
            return BleGattModel.getInstance().setDeviceNoSleep();
        }

        @Override
        public boolean isDeviceInfoReady() {
            // Returns false without sending when the target has no ready GATT session; a sent
            // request clears reconnectLogged so the next reconnect is logged again, and the log
            // line appears only when the accepted result changes.
            try {
                if (!isTargetConnected()) return false;
                boolean accepted = BleGattModel.getInstance().startGetDeviceInfo(is4G);
                reconnectLogged = false;
                // 只在发送结果变化时打印日志。
                if (lastDeviceInfoWriteAccepted == null || lastDeviceInfoWriteAccepted != accepted) {
                    LogUtils.iTag(TAG, "轮询读取设备信息，uid=" + selectUidStr + "，已发送=" + accepted + "，目标国家=" + countryIso + "，is4G=" + is4G);
                    lastDeviceInfoWriteAccepted = accepted;
                }
                return accepted;
            } catch (SecurityException e) {
                // Logs the permission failure only when the last recorded result was not already
                // false, so repeated failures log once.
                if (!Boolean.FALSE.equals(lastDeviceInfoWriteAccepted)) {
                    LogUtils.eTag(TAG, "读取设备信息时蓝牙权限失效", e);
                }
                lastDeviceInfoWriteAccepted = false;
                return false;
            }
        }

        @Override
        public boolean isConnected() {
            return isTargetConnected();
        }

        @Override
        public long now() {
            // Uses elapsed realtime, which keeps counting through sleep and is unaffected by
            // wall-clock changes.
            return SystemClock.elapsedRealtime();
        }

        @Override
        public void reconnect() {
            // Does nothing while Bluetooth is off or BleManager has no device for the UID; the
            // connect log is written once until a device-info poll resets the flag.
            try {
                if (!BleManager.isEnableBle()) return;
                if (BleManager.getBluetoothDevice(selectUidStr) != null) {
                    if (!reconnectLogged) {
                        reconnectLogged = true;
                        LogUtils.iTag(TAG, "开始连接目标 GATT，uid=" + selectUidStr + "，目标国家=" + countryIso);
                    }
                    BleManager.connectGattDevice(selectUidStr);
                }
            } catch (SecurityException e) {
                LogUtils.eTag(TAG, "Bluetooth permission revoked", e);
            }
        }

        @Override
        public void postDelayed(Runnable runnable, long delayMs) {
            // Delayed work runs on the main looper, so controller callbacks and LiveData setValue
            // calls stay on the main thread.
            handler.postDelayed(runnable, delayMs);
        }

        @Override
        public boolean sendCommand(int command) {
            LogUtils.dTag(TAG, "发送设置或查询 国家指令 country command=" + command + ", country=" + countryCode);
            return BleGattModel.getInstance().sendCountryCodeCmd(command, countryCode);
        }

        @Override
        public void onSwitchFinished(boolean success) {
            LogUtils.iTag(TAG, "国家切换流程结束，uid=" + selectUidStr + "，目标国家=" + countryIso + "，成功=" + success);
            // Stops the scan only if this view model started it, then publishes the text before
            // the result code.
            stopOwnedScan();
            detailTvShow.setValue(success ? getString(R.string.main_esim_updated_successfully, getCountryName())
                    : getString(R.string.main_update_failed_please_restart_your_device));
            resultCheckFinish.setValue(success ? RESULE_SUCCESS : RESULE_FAILED);
        }

        @Override
        public void reportProgress(int progress) {
            progressInteger.setValue(progress);
        }

        @Override
        public void release() {
            // Removes every pending callback on this handler, including all work queued through
            // postDelayed.
            handler.removeCallbacksAndMessages(null);
        }

        @Override
        public void log(String message) {
            LogUtils.iTag(TAG, message + "，uid=" + selectUidStr + "，目标国家=" + countryIso);
        }
    });
    public Device currDevice;
    public static final int ON_RUNNING = 0;
    public static final int RESULE_SUCCESS = 1;
    public static final int RESULE_FAILED = 2;
    /**
     * Shared by postDelayed and release; main-looper based so setValue is legal from posted
     * runnables.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Incremented on each old-card query and on cancel; callbacks compare the value they captured
     * and return early when it changed.
     */
    public int cardServicesGeneration;
    public String oldIccid;
    /**
     * Blocks a second old-card query while one is pending; cancel resets it only when no result
     * was recorded.
     */
    public boolean cardServicesStarted;
    /**
     * When true the old-card query is skipped and 4G status is judged by BleAddStatePolicy instead
     * of error_4g_status == 0.
     */
    public boolean fromDeviceAdd;
    /**
     * Makes initExtraData capture oldIccid once, so ICCIDs written later by updateSwitchedIccid do
     * not replace the old card.
     */
    public boolean oldCardCaptured;
    private Disposable cardServicesRequest;
    private Disposable switchUploadRequest;
    private List<UbiaApiType_EsimRegion> switchRegions = Collections.emptyList();
    /**
     * Same stale-response guard as cardServicesGeneration, for the region upload.
     */
    private int switchUploadGeneration;
    /**
     * True only when this view model started the scan, so stopOwnedScan never stops a scan started
     * elsewhere.
     */
    public boolean ownsScan;
    /**
     * Null means nothing logged yet for this run; startBleSwitch resets it.
     */
    private Boolean lastDeviceInfoWriteAccepted;
    private boolean reconnectLogged;
    private boolean deviceInfoMismatchLogged;
    /**
     * True while the old-card query runs before BLE starts; it blocks a re-entrant startSwitch,
     * and clearing it in cancelSwitch makes the pending start runnable do nothing.
     */
    private boolean preparingSwitch;

    public AddeEsimSwitchCountryViewModel(@NonNull Application application, DeviceRepository model) {
        super(application, model);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCountryResult(BleSendCountryCmdEvent event) {
        // Forwards the status of every country-command result to the controller; no UID filter is
        // applied here.
        switchFlow.onCountryResult(event.getStatus());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSwitchDeviceInfo(BleDeviceInfoDataEvent event) {
        // Accepts only events for this UID while the controller is in its device-info window.
        if (event == null || !isBle || !matchesUid(event.getUid()) || !switchFlow.isDeviceInfoWindow()) return;
        // State 1 means the card is working, 0 still checking, 2 failed; outside the add flow
        // error_4g_status 0 gives 1 and any other value gives 2.
        int state;
        int error4G = event.error_4g_status;
        if (!fromDeviceAdd) {
            state = error4G == 0 ? 1 : 2;
            LogUtils.iTag(TAG, "切换国家主动查询，非添加设备 work_status=" + event.getWork_status() + ",state=" + state + ",error_4g_status=" + error4G);
        } else {
            BleAddStatePolicy.Action action = BleAddStatePolicy.evaluate4GStatus(error4G);
            state = action == BleAddStatePolicy.Action.CONTINUE ? 1
                    : action == BleAddStatePolicy.Action.CHECKING ? 0 : 2;
            LogUtils.iTag(TAG, "切换国家主动查询，work_status=" + event.getWork_status() + ",state=" + state + ",action=" + action + ",error_4g_status=" + error4G);
        }
        // On success the new ICCID is written into each of the three device objects whose UID
        // matches, so later screens see the target card.
        if (state == 1) {
            updateSwitchedIccid(currDevice, event.getIccid());
            updateSwitchedIccid(BleManager.currDevice, event.getIccid());
            updateSwitchedIccid(AddevConfig.get().currDevice, event.getIccid());
        }
        switchFlow.onDeviceStatus(state);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleDeviceV2StateEvent(BleDeviceStateEvent_V2 v2Event) {
        if (v2Event == null || !isBle || !matchesUid(v2Event.getUid()) || !switchFlow.isFallbackWindow()) return;
        v2Event.getStatus();
    }

    /**
     * Matches on equal UIDs ignoring case, or when the shorter one is exactly 6 characters and the
     * first 6 agree, e.g. "ABC123XYZ" and "abc123" match while "ABC12" and "ABC12X" do not.
     */
    private boolean matchesUid(String uid) {
        if (TextUtils.isEmpty(selectUidStr) || TextUtils.isEmpty(uid)) return false;
        return selectUidStr.equalsIgnoreCase(uid)
                || (Math.min(selectUidStr.length(), uid.length()) == 6 && selectUidStr.regionMatches(true, 0, uid, 0, 6));
    }

    @Override
    public void onCleared() {
        // Cancels first so pending requests, scans and handler work stop before the subscriber is
        // unregistered.
        cancelSwitch();
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
        super.onCleared();
    }

    @Override
    public void registerRxBus() {
        super.registerRxBus();
        // The guard avoids registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        addSubscribe(RxBus.getDefault()
                .toObservable(BleDialogEventBus.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(eventBus -> eventBus.getDevice(),
                        error -> LogUtils.eTag(TAG, "BLE broadcast error", error)));
    }

    public void initExtraData() {
        // 有关联蓝牙设备 BleManager.currDevice
        if (null != BleManager.currDevice && SetupUtil.isSameDeviceUid(BleManager.currDevice.getUid(), selectUidStr)) {
            currDevice = BleManager.currDevice;
            isRelay4G = 101 == currDevice.deviceInfo.deviceType;
        } else if (null != AddevConfig.get().currDevice && SetupUtil.isSameDeviceUid(AddevConfig.get().currDevice.getUid(), selectUidStr)) {
            currDevice = AddevConfig.get().currDevice;
            isRelay4G = 101 == currDevice.deviceInfo.deviceType;
        } else if (!TextUtils.isEmpty(selectUidStr) && selectUidStr.length() > 6) {
            currDevice = new Device(selectUidStr, getApplication());
        } else {
            currDevice = new Device(getApplication());
        }
        // Runs only on the first call; oldIccid keeps any value set before, else takes the ICCID
        // of the first matching device.
        if (oldCardCaptured) return;
        oldCardCaptured = true;
        if (TextUtils.isEmpty(oldIccid)) oldIccid = getMatchingDeviceIccid(BleManager.currDevice);
        if (TextUtils.isEmpty(oldIccid)) oldIccid = getMatchingDeviceIccid(AddevConfig.get().currDevice);
    }

    public String getCountryName() {
        //根据国家code获取国家名称
        return new Locale("", countryIso).getDisplayCountry(Locale.getDefault());
    }

    public String getMatchingDeviceIccid(Device device) {
        // Returns null unless the device and its info exist and its UID matches the target.
        return device == null || device.deviceInfo == null || !matchesUid(device.getUid()) ? null : device.deviceInfo.iccid;
    }

    private void updateSwitchedIccid(Device device, String iccid) {
        if (device == null || device.deviceInfo == null || !matchesUid(device.getUid())) return;
        device.deviceInfo.iccid = iccid;
    }

    public void startSwitch(boolean needBleConfirm) {
        // Ignored while the old-card query runs or the controller is active, so a double tap
        // cannot start two switches.
        if (preparingSwitch || switchFlow.isActive()) return;
        progressInteger.setValue(0);
        resultCheckFinish.setValue(0);
        detailTvShow.setValue(getString(R.string.main_please_do_not_move_the_device_or_leave));
        if (TextUtils.isEmpty(selectUidStr) || selectUidStr.length() < 6
                || !Arrays.asList(Locale.getISOCountries()).contains(countryIso)
                || countryCode < 0 || countryCode > 255) {
            failBeforeStart(getString(R.string.main_update_failed_please_restart_your_device));
            return;
        }
        // Fails when the caller did not confirm BLE or Bluetooth is off, and also shows the
        // Bluetooth message.
        if (!needBleConfirm || !BleManager.isEnableBle()) {
            failBeforeStart(getString(R.string.main_update_failed_please_restart_your_device));
            getHelper().showMessage(getString(R.string.add_bluetooth_permissions_not_enabled));
            return;
        }
        preparingSwitch = true;
        // The runnable acts only once: the first call clears preparingSwitch, and later calls or
        // calls after cancelSwitch return.
        Runnable start = () -> {
            if (!preparingSwitch) return;
            preparingSwitch = false;
            startBleSwitch();
        };
        try {
            queryOldCardServices(start);
        } catch (RuntimeException e) {
            // A synchronous failure of the query is treated as no active plan and the BLE switch
            // starts anyway.
            LogUtils.wTag(TAG, "old card query start failed; cache basic success tip", e);
            oldCardHasActivePlan.setValue(false);
            start.run();
        }
    }

    private void startBleSwitch() {
        try {
            if (!BleManager.isInitBle) BleManager.initBle(getApplication());
            // Starts a scan only when none runs, and records ownership so only that scan is
            // stopped later.
            if (!BleAdvertisingModel.getInstance().getBleAvertisingSettings().isScan()) {
                ownsScan = true;
                BleManager.startScanBle();
            }
            switchRegions = EsimRegionRepairPolicy.getCachedRegions(oldIccid);
            String usableCountryCode = null;
            lastDeviceInfoWriteAccepted = null;
            deviceInfoMismatchLogged = false;
            reconnectLogged = false;
            LogUtils.iTag(TAG, "startSwitch 启动目标卡确认，目标国家=" + countryIso + "，缓存地区数=" + switchRegions.size());
            // The last cached region whose normalized code equals countryIso supplies the upload
            // code; with no match it stays null and the upload logs an error and sends nothing.
            for (UbiaApiType_EsimRegion region : switchRegions) {
                if (countryIso.equals(EsimRegionRepairPolicy.normalizeCountry(region.country_region_code))) {
                    usableCountryCode = EsimRegionRepairPolicy.normalizeCountry(region.country_region_code);
                    LogUtils.iTag(TAG, "本轮目标地区，国家=" + countryIso + "，地区码=" + region.lbs_code + "，旧卡=" + oldIccid + "，目标卡=" + region.iccid);
                }
            }
            // The upload is best-effort; a failure to start it must not stop the BLE switch.
            try {
                uploadSwitchCountryToServer("", usableCountryCode);
            } catch (RuntimeException e) {
                LogUtils.wTag(TAG, "country upload start failed, continue BLE, uid=" + selectUidStr, e);
            }
            // Invalidation runs before the controller starts, so it precedes the first device-info
            // poll.
            BleDeviceInfoTask.invalidateReusableInfo();
            switchFlow.startSwitch();
        } catch (RuntimeException e) {
            LogUtils.eTag(TAG, "Cannot start country switch", e);
            failBeforeStart(getString(R.string.main_update_failed_please_restart_your_device));
        }
    }

    private void queryOldCardServices(Runnable runnable) {
        // The runnable is called once on each path, except when a query is already started: then
        // this returns without calling it and the pending query's callback runs the runnable it
        // was given.
        if (fromDeviceAdd) {
            LogUtils.iTag(TAG, "未绑定设备添加，跳过旧卡套餐查询，uid=" + selectUidStr);
            runnable.run();
            return;
        }
        if (oldCardHasActivePlan.getValue() != null) {
            runnable.run();
            return;
        }
        if (cardServicesStarted) return;
        cardServicesStarted = true;
        // Captured for the callbacks so results that arrive after cancelSwitch or a newer query
        // are ignored.
        int generation = ++cardServicesGeneration;
        if (TextUtils.isEmpty(oldIccid)) {
            LogUtils.wTag(TAG, "old card query skipped: missing ICCID, uid=" + selectUidStr);
            oldCardHasActivePlan.setValue(false);
            runnable.run();
            return;
        }
        UbiaApiType_CardServicesRequest request = new UbiaApiType_CardServicesRequest();
        request.iccids = Collections.singletonList(oldIccid);
        Device device = DeviceManagerment.getDeviceFromDeviceList(selectUidStr);
        // Adds the eSIM EID only when the device list holds this UID with a non-empty EID.
        if (device != null && device.deviceInfo != null && !TextUtils.isEmpty(device.deviceInfo.esim_eid)) {
            request.esim_eids = new ArrayList<>();
            request.esim_eids.add(device.deviceInfo.esim_eid);
            LogUtils.iTag(TAG, "callCardServices , esim_eid=" + selectUidStr + device.deviceInfo.esim_eid);
        }
        LogUtils.iTag(TAG, "callCardServices start, uid=" + selectUidStr + ",oldIccid=" + oldIccid + ",generation=" + generation);
        // Network work runs on the IO scheduler; after 6 seconds the timeout reaches the error
        // branch, which records false and continues the switch.
        cardServicesRequest = ServerApiClient.getApiService().callCardServices(request)
                .subscribeOn(Schedulers.io())
                .timeout(6L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (generation != cardServicesGeneration) return;
                    cardServicesRequest = null;
                    // Only code 0 counts as success; hasActivePlan comes from CardServicesPolicy,
                    // so any failed call leads to the basic success tip.
                    boolean callSuccess = response != null
                            && response.getCode() == 0;
                    boolean hasActivePlan = callSuccess
                            && CardServicesPolicy.hasActivePlan(response.getData());
                    LogUtils.iTag(TAG, "callCardServices result, uid=" + selectUidStr + ",oldIccid=" + oldIccid
                            + ",code=" + (response == null ? null : response.getCode()) + ",hasActive=" + hasActivePlan
                            + ",basicTipFallback=" + !callSuccess);
                    if (callSuccess && response.getData() != null && response.getData().items != null) {
                        for (UbiaApiType_CardService item : response.getData().items) {
                            LogUtils.dTag(TAG, "old card service is_active=" + (item == null ? null : item.is_active));
                        }
                    }
                    oldCardHasActivePlan.setValue(hasActivePlan);
                    runnable.run();
                }, error -> {
                    if (generation != cardServicesGeneration) return;
                    cardServicesRequest = null;
                    LogUtils.wTag(TAG, "callCardServices failed; show basic success tip, uid=" + selectUidStr
                            + ",oldIccid=" + oldIccid + ",error=" + error.getClass().getSimpleName()
                            + ",message=" + error.getMessage());
                    oldCardHasActivePlan.setValue(false);
                    runnable.run();
                });
    }

    public void cancelSwitch() {
        // Bumping both generations makes in-flight server callbacks return early even if disposal
        // races with their delivery.
        preparingSwitch = false;
        ++switchUploadGeneration;
        if (switchUploadRequest != null) {
            switchUploadRequest.dispose();
            switchUploadRequest = null;
            LogUtils.iTag(TAG, "cancel switch country upload, uid=" + selectUidStr);
        }
        ++cardServicesGeneration;
        // A recorded plan answer is kept, so the next start reuses it instead of querying again.
        if (oldCardHasActivePlan.getValue() == null) cardServicesStarted = false;
        if (cardServicesRequest != null) {
            LogUtils.iTag(TAG, "cancel old card query, uid=" + selectUidStr + ",oldIccid=" + oldIccid);
            cardServicesRequest.dispose();
            cardServicesRequest = null;
        }
        switchFlow.cancelSwitch();
        stopOwnedScan();
    }

    public void uploadSwitchCountryToServer(String esimEid, String countryRegionCode) {
        // Requires exactly two uppercase letters: "JP" is sent, while null or "jp" is logged and
        // no request is made.
        if (countryRegionCode == null || !countryRegionCode.matches("[A-Z]{2}")) {
            LogUtils.eTag(TAG, "invalid switch target country region code, country=" + countryIso + ",country_region_code=" + countryRegionCode);
            return;
        }
        // A newer upload replaces an older one, and the fresh generation makes any late older
        // callback return.
        if (switchUploadRequest != null) {
            switchUploadRequest.dispose();
        }
        int generation = ++switchUploadGeneration;
        UbiaApiType_TryActivateEsimKeepalivePackageRequest request = new UbiaApiType_TryActivateEsimKeepalivePackageRequest();
        request.device_id = selectUidStr;
        request.src_iccid = oldIccid;
        // A null EID is sent as an empty string; startBleSwitch always passes an empty string.
        request.esim_eid = esimEid == null ? "" : esimEid;
        request.target_country_region_code = countryRegionCode;
        LogUtils.iTag(TAG, "uploadSwitchCountryToServer start, uid=" + selectUidStr + ",target=" + countryIso + ",country_region_code=" + countryRegionCode + ",generation=" + generation);
        // Runs on the IO scheduler with a 10 second timeout; the response is only logged and never
        // changes the switch outcome.
        switchUploadRequest = ServerApiClient.getApiService().callTryActivateEsimKeepalivePackage(request)
                .subscribeOn(Schedulers.io())
                .timeout(10L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (generation != switchUploadGeneration) return;
                    LogUtils.iTag(TAG, "uploadSwitchCountryToServer result, uid=" + selectUidStr + ",generation=" + generation + ",code=" + (response == null ? "null" : response.getCode()));
                    switchUploadRequest = null;
                }, error -> {
                    if (generation != switchUploadGeneration) return;
                    LogUtils.wTag(TAG, "uploadSwitchCountryToServer failed, continue BLE, uid=" + selectUidStr + ",generation=" + generation, error);
                    switchUploadRequest = null;
                });
    }

    private void stopOwnedScan() {
        // The flag is cleared before stopping, so repeated calls stop the scan at most once.
        if (!ownsScan) return;
        ownsScan = false;
        try {
            BleManager.stopScanBle();
        } catch (RuntimeException e) {
            LogUtils.eTag(TAG, "Cannot stop BLE scan", e);
        }
    }

    private boolean isTargetConnected() {
        // Connected means BleManager reports a ready GATT session id greater than 0 for this UID.
        return BleManager.getReadyGattSessionId(selectUidStr) > 0;
    }

    private void failBeforeStart(String message) {
        // Stops the controller and any owned scan before publishing, so the failure text and
        // RESULE_FAILED are the last values the UI sees.
        switchFlow.cancelSwitch();
        stopOwnedScan();
        detailTvShow.setValue(message);
        resultCheckFinish.setValue(RESULE_FAILED);
    }
}
