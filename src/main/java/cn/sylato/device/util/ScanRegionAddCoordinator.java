/*
 * Resolves the add-device reply for a scanned uid, first trying to read eSIM details over BLE so
 * the server can be asked about eSIM regions. start rules out ineligible cases at once; otherwise
 * it shows loading, polls Host.findDevice every 100 ms for up to 5 s, then runs a BLE info read
 * with an 8 s budget and sends a region query. Failures go to regionUnavailable, or to fallback,
 * which reuses the reply passed to start or sends a plain qrcode query. Every run starts with
 * cancel, and callbacks from a cancelled run are dropped by comparing generation.
 */
package cn.sylato.device.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.core.os.ConfigurationCompat;

import cn.sylato.device.ble.BleManager;
import cn.sylato.device.ble.task.BleDeviceInfoTask;

import com.cysatec.Device;
import com.blankj.utilcode.util.LogUtils;
import com.http.ServerApiClient;
import com.sylato.serverapi.type.UbiaApiType_GetInfoForDeviceAddReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetInfoForDeviceAddRequest;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public final class ScanRegionAddCoordinator {
    private final Activity activity;

    /**
     * Each finishing path calls one of onResult, onRegionUnavailable or onError; findDevice is
     * polled while discovery is pending.
     */
    public interface Host {
        Device findDevice(String uid);
        void showLoading();
        void dismissLoading();
        void onResult(UbiaApiType_GetInfoForDeviceAddReplyData.Data response, Device matchedDevice, EsimRegionRepairPolicy.Decision decision);
        void onRegionUnavailable(Device matchedDevice);
        void onError(boolean invalidQr);
    }

    private final Host host;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String uid;
    private boolean running;
    // Bumped on every cancel so callbacks from an earlier run are ignored.
    private int generation;
    /**
     * True only after a successful BLE read, so cancel releases the GATT connection; complete and
     * regionUnavailable clear it first, so the connection stays open for the host.
     */
    private boolean retainedGatt;
    private long startedAt;
    private long discoveryDeadline;
    /**
     * When non-null, fallback and fail complete with this reply instead of sending a plain query.
     */
    private UbiaApiType_GetInfoForDeviceAddReplyData.Data original;
    private Device device;
    private BleDeviceInfoTask task;
    private Disposable request;
    private final Runnable poll = this::discover;
    /**
     * Armed for 5 s at start and re-armed for 8 s once the device is found, so it covers
     * discovery, then the BLE read. If the found device reports a net_status error it ends as
     * region-unavailable, otherwise it falls back.
     */
    private final Runnable timeout = () -> {
        log("timeout requestPending=" + (request != null) + ",bleReadPending=" + (task != null));
        if (!running) return;
        if (task != null) {
            task.cancel();
            task = null;
        }
        if (device != null && isRegionDevice(device) && EsimRegionAddInterceptor.isError(device.deviceInfo.net_status)) {
            regionUnavailable();
        } else {
            fallback("discovery_or_connect_timeout");
        }
    };

    public ScanRegionAddCoordinator(Activity activity, Host host) {
        this.activity = activity;
        this.host = host;
    }

    public void start(String uid, long scanStartedAt, boolean canUseBleRead, UbiaApiType_GetInfoForDeviceAddReplyData.Data fallback) {
        // Drops any earlier run's timers, BLE task and request, and bumps generation before the
        // fields are reused.
        cancel();
        this.uid = uid;
        original = fallback;
        device = null;
        running = true;
        startedAt = SystemClock.elapsedRealtime();
        log("start canUseBle=" + canUseBleRead + ",hasSnResponse=" + (fallback != null)
                + ",phoneCountry=" + AppLocationStore.regionCountryForRequest(activity)
                + ",scanAgeMs=" + (scanStartedAt == 0L ? -1L : startedAt - scanStartedAt));
        discoveryDeadline = startedAt + 5000L;
        // Skips BLE entirely when BLE reads aren't allowed, the phone country isn't supported, or
        // the reply already says non-4G or relay; fallback then completes or queries without
        // loading having been shown.
        if (!canUseBleRead || !EsimRegionAddInterceptor.isSupportedPhoneCountry(activity)
                || (fallback != null && isNon4GOrRelay(fallback.net_type, fallback.model_type))) {
            fallback("entry_ineligible canUseBle=" + canUseBleRead
                    + ",supportedPhoneCountry=" + EsimRegionAddInterceptor.isSupportedPhoneCountry(activity)
                    + ",non4GOrRelay=" + (fallback != null && isNon4GOrRelay(fallback.net_type, fallback.model_type)));
            return;
        }
        device = host.findDevice(uid);
        // && binds tighter than ||: fall back if the found device is ineligible, or if none is
        // found and the scan time is unknown or already 5 s old. A scan 3000 ms old keeps polling;
        // one 6000 ms old falls back.
        if (device != null && !isRegionDevice(device)
                || device == null && (scanStartedAt == 0L || startedAt - scanStartedAt >= 5000L)) {
            fallback(device != null ? "discovered_device_ineligible" : "scan_window_already_elapsed");
            return;
        }
        log("showLoading discoveryBudgetMs=5000,connectBudgetMs=8000");
        host.showLoading();
        handler.postDelayed(timeout, 5000L);
        discover();
    }

    public void cancel() {
        if (running) log("cancel pendingBle=" + (task != null) + ",pendingApi=" + (request != null));
        generation++;
        running = false;
        handler.removeCallbacks(poll);
        handler.removeCallbacks(timeout);
        if (retainedGatt) {
            BleManager.releaseGattDev();
            retainedGatt = false;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
        if (request != null) {
            request.dispose();
            request = null;
        }
    }

    /**
     * Re-checks the phone country on each poll. With a 100 ms interval and a 5 s deadline, this
     * means about 50 attempts before "device_not_found_in_5s".
     */
    private void discover() {
        if (!running) return;
        if (!EsimRegionAddInterceptor.isSupportedPhoneCountry(activity)) {
            fallback("phone_country_changed");
            return;
        }
        device = host.findDevice(uid);
        if (device == null) {
            if (SystemClock.elapsedRealtime() >= discoveryDeadline) fallback("device_not_found_in_5s");
            else handler.postDelayed(poll, 100L);
            return;
        }
        if (!isRegionDevice(device)) {
            fallback("discovered_device_ineligible");
            return;
        }
        log("device_found bleType=" + device.bleType + ",begin_ble_read");
        device.setUid(uid);
        // Restarts the timeout from the moment the device is found: a device found at 4.9 s may
        // run until about 12.9 s.
        handler.removeCallbacks(timeout);
        handler.postDelayed(timeout, 8000L);
        // Captured so a result arriving after cancel or a newer start is ignored.
        int read = generation;
        task = new BleDeviceInfoTask(activity, device, false, 8000L, true, result -> {
            if (!running || read != generation) return;
            task = null;
            handler.removeCallbacks(timeout);
            retainedGatt = result.isSuccess();
            log("ble_read success=" + result.isSuccess() + ",error=" + result.getErrorCode()
                    + ",simIndex=" + (result.isSuccess() ? result.getData().getSim_index() : -1));
            // A failed read on a device whose net_status shows an error is treated as
            // region-unavailable rather than a plain fallback.
            if (!result.isSuccess() && isRegionDevice(device) && EsimRegionAddInterceptor.isError(device.deviceInfo.net_status)
                    && EsimRegionAddInterceptor.isSupportedPhoneCountry(activity)) {
                regionUnavailable();
                return;
            }
            // Only sim_index 1 continues to a region query; the read's uid and ICCIDs overwrite
            // the device's, and the new uid also feeds newRequest.
            if (result.isSuccess() && result.getData().getSim_index() == 1
                    && isRegionDevice(device) && EsimRegionAddInterceptor.isSupportedPhoneCountry(activity)) {
                if (!TextUtils.isEmpty(result.getData().getUid())) {
                    uid = result.getData().getUid();
                    device.setUid(uid);
                }
                device.deviceInfo.iccid = result.getData().getIccid();
                if (!TextUtils.isEmpty(result.getData().getUser_iccid()))
                    device.deviceInfo.subiccid = result.getData().getUser_iccid();
                device.deviceInfo.sim_slot_id = 2;
                device.deviceInfo.sim_error_code = result.getData().getSim_error_code();
                UbiaApiType_GetInfoForDeviceAddRequest request = newRequest();
                request.bind_method = "ble";
                request.query_esim_regions = Boolean.TRUE;
                request.has_insert_card = result.getData().getSim_error_code() != 13;
                request.icc_id = result.getData().getIccid();
                // When the read returns no user ICCID, the device's stored subiccid is sent.
                request.sub_iccid = TextUtils.isEmpty(result.getData().getUser_iccid()) ? device.deviceInfo.subiccid : result.getData().getUser_iccid();
                request.esim_eid = device.deviceInfo.esim_eid;
                // forRegions true sends API failures to regionUnavailable instead of fail.
                query(request, true);
            } else {
                fallback("ble_read_or_eligibility_failed eligible=" + isRegionDevice(device)
                        + ",supportedPhoneCountry=" + EsimRegionAddInterceptor.isSupportedPhoneCountry(activity));
            }
        });
        task.start();
    }

    /**
     * Sends one add-info request on io with a 12 s limit and handles the reply on the main thread;
     * the ticket drops replies from a cancelled run.
     */
    private void query(UbiaApiType_GetInfoForDeviceAddRequest request, boolean forRegions) {
        int ticket = generation;
        log("api_start regionQuery=" + forRegions + ",phoneCountry=" + request.country_region_code
                + ",hasIccid=" + !TextUtils.isEmpty(request.icc_id) + ",timeoutMs=12000");
        this.request = ServerApiClient.getApiService().callGetInfoForDeviceAdd(request)
                .subscribeOn(Schedulers.io())
                .timeout(12000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (!running || ticket != generation) return;
                    log("api_result regionQuery=" + forRegions + ",code="
                            + (response == null ? "null" : response.getCode()));
                    if (response != null && response.getCode() == 0 && response.getData() != null) {
                        // The policy runs only for a region query whose device, phone country and
                        // reply are all still eligible; otherwise the decision is continueRepair.
                        EsimRegionRepairPolicy.Decision decision = forRegions
                                && isRegionDevice(device)
                                && EsimRegionAddInterceptor.isSupportedPhoneCountry(activity)
                                && !isNon4GOrRelay(response.getData().net_type, response.getData().model_type)
                                ? EsimRegionRepairPolicy.evaluate(response.getData(), request.country_region_code, request.icc_id, ConfigurationCompat.getLocales(activity.getResources().getConfiguration()).get(0))
                                : EsimRegionRepairPolicy.continueRepair();
                        log("api_decision action=" + decision.action
                                + ",target=" + decision.countryIso + ",regionQuery=" + forRegions);
                        // The fresh reply replaces the start reply only when there was none or the
                        // decision switches country.
                        complete(original == null || decision.action == EsimRegionRepairPolicy.Action.SWITCH_COUNTRY
                                ? response.getData() : original, decision);
                    } else {
                        // A bad or empty reply means no region info for a region query, and an
                        // invalid QR for a plain query; transport errors below pass invalidQr
                        // false.
                        if (forRegions) regionUnavailable();
                        else fail(true);
                    }
                }, throwable -> {
                    if (!running || ticket != generation) return;
                    log("api_failed type=" + throwable.getClass().getSimpleName() + ",regionQuery=" + forRegions);
                    if (forRegions) regionUnavailable();
                    else fail(false);
                });
    }

    /**
     * Checks eligibility again, since it can be reached from the timeout or from a late reply. The
     * device is taken before cancel, and retainedGatt is cleared so the GATT connection isn't
     * released. Loading is dismissed here because cancel doesn't do it.
     */
    private void regionUnavailable() {
        if (isRegionDevice(device) && EsimRegionAddInterceptor.isSupportedPhoneCountry(activity)) {
            Device currentDevice = device;
            retainedGatt = false;
            cancel();
            host.dismissLoading();
            host.onRegionUnavailable(currentDevice);
        } else {
            fallback("region_eligibility_changed");
        }
    }

    /**
     * With a start reply, failure still completes using continueRepair; without one, the host gets
     * onError.
     */
    private void fail(boolean invalidQr) {
        log("fail invalidQr=" + invalidQr + ",reuseSnResponse=" + (original != null));
        if (original != null) complete(original, EsimRegionRepairPolicy.continueRepair());
        else {
            cancel();
            host.onError(invalidQr);
        }
    }

    /**
     * Clears retainedGatt before cancel so a successful BLE connection outlives the run for the
     * host.
     */
    private void complete(UbiaApiType_GetInfoForDeviceAddReplyData.Data response, EsimRegionRepairPolicy.Decision decision) {
        log("complete action=" + decision.action + ",target=" + decision.countryIso + ",matchedBle=" + (device != null));
        Device currentDevice = device;
        retainedGatt = false;
        cancel();
        host.onResult(response, currentDevice, decision);
    }

    /**
     * Stops polling and the timeout but keeps running true, so the plain query this may start
     * still passes its generation and running checks.
     */
    private void fallback(String reason) {
        log("fallback reason=" + reason + ",reuseSnResponse=" + (original != null) + ",dismissLoading");
        host.dismissLoading();
        handler.removeCallbacks(poll);
        handler.removeCallbacks(timeout);
        if (original != null) complete(original, EsimRegionRepairPolicy.continueRepair());
        else query(newRequest(), false);
    }

    /**
     * Uses the current uid, which a BLE read may have replaced, plus the phone's region country.
     */
    private UbiaApiType_GetInfoForDeviceAddRequest newRequest() {
        UbiaApiType_GetInfoForDeviceAddRequest request = new UbiaApiType_GetInfoForDeviceAddRequest();
        request.uid = uid;
        request.bind_method = "qrcode";
        request.country_region_code = AppLocationStore.regionCountryForRequest(activity);
        return request;
    }

    /**
     * Passes a null netType, so only the device's deviceType is checked against the relay model
     * values.
     */
    private boolean isRegionDevice(Device candidate) {
        return EsimRegionAddInterceptor.isEligible(candidate) && !isNon4GOrRelay(null, candidate.deviceInfo.deviceType);
    }

    /**
     * ("wifi", null) and (null, 35) give true; ("4g", 12) and (null, null) give false. The
     * comparison is case-sensitive, so "4G" counts as non-4G.
     */
    public static boolean isNon4GOrRelay(String netType, Integer modelType) {
        return (!TextUtils.isEmpty(netType) && !"4g".equals(netType))
                || (modelType != null && (modelType == 35 || modelType == 100));
    }

    /**
     * elapsedMs is relative to the latest start; before any start, startedAt is 0, so it shows
     * time since boot.
     */
    private void log(String message) {
        LogUtils.iTag("EsimRegionScan", "uid=" + uid + ",generation=" + generation
                + ",elapsedMs=" + (SystemClock.elapsedRealtime() - startedAt) + "," + message);
    }
}
