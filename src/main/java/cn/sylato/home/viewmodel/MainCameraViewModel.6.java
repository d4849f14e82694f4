package cn.sylato.home.viewmodel;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import androidx.core.os.ConfigurationCompat;
import androidx.lifecycle.MutableLiveData;
import cn.sylato.bean.result.ResultImGroupsItem;
import cn.sylato.callback.ServerResultCallback;
import cn.sylato.device.ble.task.BleDeviceInfoTask;
import cn.sylato.device.util.EsimRegionRepairPolicy;
import cn.sylato.home.R;
import cn.sylato.home.repository.HomeRepository;
import cn.sylato.mv.app.BaseAbViewModel;
import cn.sylato.mv.data.busevent.RedTeaCardPullEvent;
import cn.sylato.mvvm.bus.event.SingleLiveEvent;

import com.cysatec.Device;
import com.cysatec.deviceHandle.DeviceUtil;
import com.cysatec.manager.DeviceManagerment;
import com.blankj.utilcode.util.LogUtils;
import com.http.ServerApiClient;
import com.sylato.serverapi.type.BaseResponse;
import com.sylato.serverapi.type.UbiaApiType_Card4gInfoReplyData;
import com.sylato.serverapi.type.UbiaApiType_Card4gPackagesDevNoAddReplyData;
import com.sylato.serverapi.type.UbiaApiType_CardPkgExpireStatusEnum;
import com.sylato.serverapi.type.UbiaApiType_CardPkgFlowStatusEnum;
import com.sylato.serverapi.type.UbiaApiType_ESIMBindIssueEvent;
import com.sylato.serverapi.type.UbiaApiType_GetAppUserGroupReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetCardFlowPackagesV3ReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetInfoForDeviceAddReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetInfoForDeviceAddRequest;
import com.sylato.serverapi.type.UbiaApiType_UbiaGroupInfo;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Home-screen camera view model. It handles the eSIM/BLE device-info checks, SIM plan lookups and
 * IM group lookups, and publishes results through LiveData posted from the reply handlers.
 */
public class MainCameraViewModel extends BaseAbViewModel<HomeRepository> {
    public MutableLiveData<String> showSimTipData = new MutableLiveData<>();
    public SingleLiveEvent<String> gotoLiveData = new SingleLiveEvent<>();
    public MutableLiveData<RedTeaCardPullEvent> mPullEventForAddData = new MutableLiveData<>();
    public MutableLiveData<UbiaApiType_GetCardFlowPackagesV3ReplyData.Data> checkDevicePlanServiceData = new MutableLiveData<>();
    public MutableLiveData<UbiaApiType_Card4gPackagesDevNoAddReplyData.Data> checkDevicePlanICCIDData = new MutableLiveData<>();
    public SingleLiveEvent<ResultImGroupsItem> imGroupLiveData = new SingleLiveEvent<>();

    public String devIccid;
    public int esimInsertState;
    public boolean canInsertCard;
    private final String TAG = getClass().getSimpleName()+"@"+Integer.toHexString(this.hashCode());
    private volatile boolean deviceListDestroyed;
    private Runnable esimInfoTimeout;
    private Disposable esimRegionRequest;
    private final Handler uiHandler;
    /**
     * Session counter for BLE eSIM work. Handlers capture it when they start and drop their reply
     * if it has changed since. It is only bumped here by the timeout, so any late server reply is
     * then ignored.
     */
    private int bleDeviceInfoGeneration;

    public interface EsimRegionCallback {
        void onResult(EsimRegionRepairResult result);
    }

    public static final class EsimRegionRepairResult {
        public final EsimRegionRepairPolicy.Decision decision;
        public final boolean deviceInfoReady;

        private EsimRegionRepairResult(EsimRegionRepairPolicy.Decision decision, boolean deviceInfoReady) {
            this.decision = decision;
            this.deviceInfoReady = deviceInfoReady;
        }
    }

    private void onDeviceListResponse(BaseResponse response) {
        runForDeviceListSession(() -> handleDeviceListResponse(response));
    }

    /**
     * Only a successful reply with at least one package moves on to the no-add lookup. Everything
     * else, including a bad cast, posts null so observers stop waiting.
     */
    private void onDevicePayServiceResponse(String uid, String iccid, BaseResponse response) {
        try {
            if (response != null
                    && response.getCode() == 0) {
                UbiaApiType_GetCardFlowPackagesV3ReplyData.Data data =
                        (UbiaApiType_GetCardFlowPackagesV3ReplyData.Data) response.getData();
                if (data != null && data.packages != null && !data.packages.isEmpty()) {
                    getServiceNoadd(uid, iccid);
                    return;
                }
            }
        } catch (Exception e) {
            LogUtils.eTag(TAG, "getSnInfo onSuccess but Exception:" + e.getMessage() + e.getCause());
            e.printStackTrace();
        }
        checkDevicePlanServiceData.postValue(null);
    }

    private void onDevicePayServiceFailure(Throwable throwable) {
        LogUtils.eTag(TAG, "getSnInfo throwable:" + throwable.getMessage() + throwable.getCause());
        checkDevicePlanServiceData.postValue(null);
    }

    /**
     * Delivers failure(4) once, only if no newer session started and the server reply has not
     * already answered. Bumping the generation makes the pending reply drop itself in
     * onUidAddIssueInfoResponse and onFinish.
     */
    private void onEsimInfoTimeout(int generation, boolean[] timeoutFired, BleDeviceInfoTask.Callback callback) {
        int currentGeneration = this.bleDeviceInfoGeneration;
        if (generation == currentGeneration && !timeoutFired[0]) {
            timeoutFired[0] = true;
            this.bleDeviceInfoGeneration = currentGeneration + 1;
            esimInfoTimeout = null;
            callback.onResult(BleDeviceInfoTask.Result.failure(4));
        }
    }

    private void onEsimDeviceInfoResult(BleDeviceInfoTask.Callback callback,
                                        BleDeviceInfoTask.Result result) {
        if (!result.isSuccess()) {
            callback.onResult(result);
            return;
        }

        // Captured before the request so the reply and the timeout can both tell whether they
        // still belong to this session.
        final int generation = bleDeviceInfoGeneration;
        // Shared flag so that only one of timeout and server reply delivers the result
        final boolean[] timeoutFired = new boolean[]{false};
        final Runnable timeoutTask = () -> onEsimInfoTimeout(generation, timeoutFired, callback);

        esimInfoTimeout = timeoutTask;
        // Gives the issue-info request 30 s. After that the caller gets failure(4) instead of
        // waiting.
        uiHandler.postDelayed(timeoutTask, 30_000L);
        // Reset before the request so readers never see the previous device's values. -1 means no
        // answer yet.
        canInsertCard = false;
        esimInsertState = -1;
        getUidAddIssueInfo(result.getData().getUid(), null, new ServerResultCallback() {
            @Override
            public void onFinish(int code, String msg) {
                // Either the timeout already answered or the session moved on. The callback must
                // fire at most once.
                if (generation != bleDeviceInfoGeneration || timeoutFired[0]) {
                    return;
                }
                timeoutFired[0] = true;
                uiHandler.removeCallbacks(timeoutTask);
                esimInfoTimeout = null;
                // onFinish gets esimInsertState (0, 1 or 2) on success or -1 on any failure. Only
                // negatives become failure(3); otherwise the original BLE result is passed through
                // unchanged.
                callback.onResult(code < 0
                        ? BleDeviceInfoTask.Result.failure(3)
                        : result);
            }
        });
    }

    /**
     * A null response or null data posts nothing at all. Missing group info or a failed cast posts
     * null.
     */
    private void onImGroupResponse(String imTitle, BaseResponse response) {
        if (response != null && response.getData() != null) {
            LogUtils.iTag(TAG, "getIMGroup onSuccess");
            try {
                UbiaApiType_UbiaGroupInfo ubiaGroupInfo =
                        ((UbiaApiType_GetAppUserGroupReplyData.Data) response.getData()).ubia_group_info;
                if (ubiaGroupInfo != null) {
                    ResultImGroupsItem resultImGroupsItem = new ResultImGroupsItem();
                    resultImGroupsItem.setDevice_uid(ubiaGroupInfo.device_uid);
                    resultImGroupsItem.setOpenim_group_id(ubiaGroupInfo.openim_group_id);
                    resultImGroupsItem.setIs_submitted_issue(ubiaGroupInfo.is_submitted_issue);
                    resultImGroupsItem.setImTitle(imTitle);
                    resultImGroupsItem.setGroup_type(ubiaGroupInfo.group_type);
                    imGroupLiveData.postValue(resultImGroupsItem);
                    return;
                }
            } catch (Exception e) {
                LogUtils.eTag(TAG, "callGetIMGroup onSuccess but Exception:" + e.getMessage() + e.getCause());
                e.printStackTrace();
            }
            imGroupLiveData.postValue(null);
        }
    }

    private void onImGroupFailure(Throwable throwable) {
        LogUtils.eTag(TAG, "callGetIMGroup onFailure throwable:" + throwable.getMessage() + throwable.getCause());
        imGroupLiveData.postValue(null);
    }

    private void onServiceNoaddResponse(String iccid,
                                        BaseResponse response) {
        if (response.getCode() == 0) {
            UbiaApiType_Card4gPackagesDevNoAddReplyData.Data data =
                    (UbiaApiType_Card4gPackagesDevNoAddReplyData.Data) response.getData();
            // devIccid is updated only on a zero code, so it keeps the last ICCID that returned
            // plan data.
            devIccid = iccid;
            checkDevicePlanICCIDData.postValue(data);
        } else {
            checkDevicePlanICCIDData.postValue(null);
        }
    }

    private void onServiceNoaddFailure(Throwable throwable) {
        checkDevicePlanICCIDData.postValue(null);
    }

    private void onUidAddIssueInfoResponse(ServerResultCallback callback,
                                           int generation,
                                           String eid,
                                           BaseResponse response) {
        // Generation is checked only for BLE-driven calls. Calls without a callback are always
        // processed.
        if (callback != null && generation != bleDeviceInfoGeneration) {
            return;
        }

        try {
            if (response != null && response.getCode() == 0) {
                // Cleared first so an event from an earlier reply does not survive a successful
                // reply that carries no matching event.
                DeviceManagerment.pullNoAddEvent = null;
                UbiaApiType_GetInfoForDeviceAddReplyData.Data responseData =
                        (UbiaApiType_GetInfoForDeviceAddReplyData.Data) response.getData();
                if (responseData != null && responseData.fix_info != null && responseData.fix_info.esim_events != null) {
                    for (UbiaApiType_ESIMBindIssueEvent event : responseData.fix_info.esim_events) {
                        // Only the event whose eid matches the requested one is used. With an
                        // empty eid no event matches and the loop does nothing.
                        if (event != null && !TextUtils.isEmpty(eid) && eid.equals(event.eid)) {
                            RedTeaCardPullEvent pullEvent = new RedTeaCardPullEvent();
                            pullEvent.eid = event.eid;
                            pullEvent.event_id = event.event_id;
                            pullEvent.event = event.issue;
                            if (event.profiles != null && !event.profiles.isEmpty()) {
                                pullEvent.setProfiles(new ArrayList<>(event.profiles));
                            }
                            DeviceManagerment.pullNoAddEvent = pullEvent;
                            mPullEventForAddData.postValue(pullEvent);
                            // On this path the callback is not called, so a pending BLE wait ends
                            // through its 30 s timeout.
                            return;
                        }
                    }
                }

                if (responseData != null) {
                    canInsertCard = Boolean.TRUE.equals(responseData.can_insert_sim_card);
                    // Maps null to 0, false to 1 and true to 2. The region path below maps null to
                    // 1 instead.
                    esimInsertState = responseData.is_sim_preinstalled != null
                            ? (responseData.is_sim_preinstalled ? 2 : 1)
                            : 0;
                    if (callback != null) {
                        callback.onFinish(esimInsertState, "");
                        return;
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.eTag(TAG, "getSnInfo onSuccess but Exception:" + e.getMessage() + e.getCause());
            e.printStackTrace();
        }

        // Pull-event observers are told of the failure only when an eid was asked for.
        if (!TextUtils.isEmpty(eid)) {
            mPullEventForAddData.postValue(null);
        }
        if (callback != null) {
            // -1 turns into failure(3) in onEsimDeviceInfoResult.
            callback.onFinish(-1, null);
        }
    }

    private void onUidAddIssueInfoFailure(ServerResultCallback callback,
                                          int generation,
                                          String eid,
                                          Throwable throwable) {
        if (callback != null && generation != bleDeviceInfoGeneration) {
            return;
        }

        LogUtils.eTag(TAG, "getSnInfo throwable:" + throwable.getMessage() + throwable.getCause());
        getHelper().showMessage(getString(R.string.login_neterror), 3);
        if (!TextUtils.isEmpty(eid)) {
            mPullEventForAddData.postValue(null);
        }
        if (callback != null) {
            callback.onFinish(-1, "");
        }
    }

    private void onNoticeSettingResponse(BaseResponse response) {
        // Only non-zero codes are logged. Success and a null response are silent.
        if (response != null && response.getCode() != 0) {
            LogUtils.dTag(TAG, "noticeSetting response msg=" + response.getMsg());
        }
    }

    private void onNoticeSettingFailure(Throwable throwable) {
        LogUtils.dTag(TAG, "noticeSetting onFailure=" + throwable.getMessage());
    }

    private void onEsimRegionApiResponse(int requestGeneration,
                                         UbiaApiType_GetInfoForDeviceAddRequest params,
                                         String countryCode,
                                         long requestStartElapsed,
                                         EsimRegionCallback callback,
                                         BaseResponse response) {
        // A newer BLE session has started; drop this reply
        if (requestGeneration != bleDeviceInfoGeneration) {
            LogUtils.iTag(TAG, "[EsimRegionOffline] ignore stale API"
                    + " uid=" + params.uid
                    + ",generation=" + requestGeneration
                    + ",current=" + bleDeviceInfoGeneration);
            return;
        }
        // Cleared only by the current session's reply. A stale reply leaves the newer request's
        // handle alone.
        esimRegionRequest = null;
        if (response != null
                && response.getCode() == 0
                && response.getData() != null) {
            UbiaApiType_GetInfoForDeviceAddReplyData.Data data =
                    (UbiaApiType_GetInfoForDeviceAddReplyData.Data) response.getData();
            canInsertCard = Boolean.TRUE.equals(data.can_insert_sim_card);
            // Unlike the issue-info path, a missing is_sim_preinstalled counts as 1 here.
            esimInsertState = data.is_sim_preinstalled != null
                    ? (data.is_sim_preinstalled ? 2 : 1)
                    : 1;
        }
        // A null response or a non-zero code never reaches the policy; repair simply continues.
        // With code 0 the reply data goes to the policy as is, together with the phone's first
        // locale.
        EsimRegionRepairPolicy.Decision decision =
                response != null && response.getCode() == 0
                        ? EsimRegionRepairPolicy.evaluateOfflineRepair(
                                (UbiaApiType_GetInfoForDeviceAddReplyData.Data) response.getData(),
                                countryCode,
                                params.icc_id,
                                ConfigurationCompat.getLocales(
                                        getApplication().getResources().getConfiguration()).get(0))
                        : EsimRegionRepairPolicy.continueRepair();
        LogUtils.iTag(TAG, "[EsimRegionOffline] apiResult"
                + " uid=" + params.uid
                + ",generation=" + requestGeneration
                + ",code=" + (response == null ? "null" : response.getCode())
                + ",action=" + decision.action
                + ",target=" + decision.countryIso
                + ",elapsedMs=" + (SystemClock.elapsedRealtime() - requestStartElapsed)
                + ",reuseDeviceInfo=true");
        // true because the BLE read succeeded, so the caller can reuse that device info.
        callback.onResult(new EsimRegionRepairResult(decision, true));
    }

    private void onEsimRegionApiFailure(int requestGeneration,
                                        UbiaApiType_GetInfoForDeviceAddRequest params,
                                        long requestStartElapsed,
                                        EsimRegionCallback callback,
                                        Throwable throwable) {
        if (requestGeneration != bleDeviceInfoGeneration) {
            return;
        }
        esimRegionRequest = null;
        LogUtils.wTag(TAG, "[EsimRegionOffline] apiFailed -> continue repair"
                + " uid=" + params.uid
                + ",generation=" + requestGeneration
                + ",reuseDeviceInfo=true"
                + ",elapsedMs=" + (SystemClock.elapsedRealtime() - requestStartElapsed),
                throwable);
        // Network errors and the 30 s timeout also fall back to continuing the repair rather than
        // stopping it.
        callback.onResult(new EsimRegionRepairResult(
                EsimRegionRepairPolicy.continueRepair(), true));
    }

    private void onEsimRegionBleResult(Device device,
                                       long requestStartElapsed,
                                       boolean fallbackAllowed,
                                       EsimRegionCallback callback,
                                       BleDeviceInfoTask.Result result) {
        LogUtils.iTag(TAG, "[EsimRegionOffline] bleResult"
                + " uid=" + (device == null ? null : device.getUid())
                + ",success=" + result.isSuccess()
                + ",error=" + result.getErrorCode()
                + ",elapsedMs=" + (SystemClock.elapsedRealtime() - requestStartElapsed));

        if (!result.isSuccess()) {
            // Error code 2 is retried once. The retry passes fallbackAllowed = false, so a second
            // failure goes to the fallback below.
            if (fallbackAllowed && result.getErrorCode() == 2) {
                LogUtils.wTag(TAG, "query eSIM regions GATT failed, retry once, uid="
                        + (device == null ? null : device.getUid()));
                queryEsimRegionRepair(device, callback, false);
                return;
            }
            // false tells the caller no BLE device info was obtained.
            EsimRegionRepairResult fallbackResult =
                    new EsimRegionRepairResult(EsimRegionRepairPolicy.continueRepair(), false);
            callback.onResult(fallbackResult);
            return;
        }

        // Captured so that API replies arriving after a newer session started are discarded.
        final int requestGeneration = bleDeviceInfoGeneration;
        final String countryCode = getEsimRepairCountryCode();
        final UbiaApiType_GetInfoForDeviceAddRequest params =
                new UbiaApiType_GetInfoForDeviceAddRequest();
        params.uid = result.getData().getUid();
        params.bind_method = "ble";
        params.query_esim_regions = true;
        params.country_region_code = countryCode;
        // A SIM error code of 13 is sent as no card inserted. Any other value, including success,
        // counts as inserted.
        params.has_insert_card = result.getData().getSim_error_code() != 13;
        params.icc_id = result.getData().getIccid();
        // The ICCID read over BLE wins. Otherwise the device's cached subiccid is used.
        params.sub_iccid = !TextUtils.isEmpty(result.getData().getUser_iccid())
                ? result.getData().getUser_iccid()
                : device.deviceInfo.subiccid;
        params.esim_eid = device.deviceInfo.esim_eid;
        // Falls back to the device-list copy when the passed device has no eid cached.
        if (TextUtils.isEmpty(params.esim_eid)) {
            Device managedDevice = DeviceManagerment.getDeviceFromDeviceList(params.uid);
            if (managedDevice != null && managedDevice.deviceInfo != null) {
                params.esim_eid = managedDevice.deviceInfo.esim_eid;
            }
        }
        LogUtils.iTag(TAG, "[EsimRegionOffline] apiStart"
                + " uid=" + params.uid
                + ",generation=" + requestGeneration
                + ",phoneCountry=" + countryCode
                + ",simIndex=" + result.getData().getSim_index()
                + ",hasIccid=" + !TextUtils.isEmpty(params.icc_id)
                + ",timeoutMs=30000");

        // Handle kept so a pending request can be referenced until its current-session reply
        // clears it. The 30 s timeout arrives as an error and is handled as a failure.
        esimRegionRequest = ServerApiClient.getApiService()
                .callGetInfoForDeviceAdd(params)
                .subscribeOn(Schedulers.io())
                .timeout(30L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> onEsimRegionApiResponse(requestGeneration, params,
                                countryCode, requestStartElapsed, callback, response),
                        throwable -> onEsimRegionApiFailure(requestGeneration, params,
                                requestStartElapsed, callback, throwable));
    }

    private void onSimQueryResponse(boolean isEsim,
                                    Device device,
                                    BaseResponse response) {
        if (response.getCode() == 0) {
            // The eSIM expiry check applies only when the device has an eid and the reply carries
            // expired_at_utc. Otherwise the package status fields decide.
            if (isEsim && !TextUtils.isEmpty(device.deviceInfo.esim_eid) && ((UbiaApiType_Card4gInfoReplyData.Data) response.getData()).esim_info != null
                    && ((UbiaApiType_Card4gInfoReplyData.Data) response.getData()).esim_info.expired_at_utc != null) {
                device.deviceInfo.expired_at_utc = ((UbiaApiType_Card4gInfoReplyData.Data) response.getData()).esim_info.expired_at_utc;
                if (isUtcExpired(((UbiaApiType_Card4gInfoReplyData.Data) response.getData()).esim_info.expired_at_utc)) {
                    // Devices matched by isAOVInCar go straight to live view even when expired.
                    // Others get the expiry tip and no navigation.
                    if (DeviceUtil.isAOVInCar(device.deviceInfo)) {
                        gotoLiveData.postValue(device.getUid());
                    }else {
                        showSimTipData.postValue(getString(R.string.pay_flow_has_expired_tip));
                    }
                    return;
                }
            }else {
                // An empty expired_at is treated the same as an expired or used-up package.
                if (((UbiaApiType_Card4gInfoReplyData.Data) response.getData()).card_pkg_expire_status
                        .equals(UbiaApiType_CardPkgExpireStatusEnum.CardPkgExpireStatus_Expired.getValue()) ||
                        ((UbiaApiType_Card4gInfoReplyData.Data) response.getData()).card_pkg_flow_status
                                .equals(UbiaApiType_CardPkgFlowStatusEnum.CardPkgFlowStatus_RunOut.getValue())||
                        "".equals(((UbiaApiType_Card4gInfoReplyData.Data) response.getData()).expired_at)) {
                    if (DeviceUtil.isAOVInCar(device.deviceInfo)) {
                        gotoLiveData.postValue(device.getUid());
                    }else {
                        showSimTipData.postValue(getString(R.string.pay_flow_has_expired_tip));
                    }
                    return;
                }
                if (device.deviceInfo != null) {
                    device.deviceInfo.traffic_remain = null;
                }
                gotoLiveData.postValue(device.getUid());
            }
        }
        // Reached on a non-zero code, or when an eSIM is not expired. In both cases navigation
        // still happens.
        device.deviceInfo.isExpire = false;
        gotoLiveData.postValue(device.getUid());
    }

    private void onSimQueryFailure(Device device, Throwable throwable) {
        // Navigation is not blocked when the SIM query fails.
        gotoLiveData.postValue(device.getUid());
    }

    /**
     * Becomes a no-op once the device list is marked destroyed. The flag is volatile so the change
     * is seen across threads.
     */
    private void runIfDeviceListActive(Runnable action) {
        if (!deviceListDestroyed) {
            action.run();
        }
    }

}
