/*
 * Decides whether adding a 4G GATT device over BLE is held back for an eSIM region check, and runs
 * that check. intercept filters by isEligible and by the phone's request country (US, CA or MX).
 * It then either opens the diagnosis page at once for error-state devices, or registers a
 * lifecycle observer and calls query. query reads device info over BLE, or reuses a pre-read event
 * with the same uid, and calls the region API only when sim_index is 1. finish resets state, runs
 * the stored cleanup and hands the Decision to the callback. A generation counter shared by query,
 * cancel and every async result drops results from cancelled or superseded rounds.
 */
package cn.sylato.device.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.os.ConfigurationCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import cn.sylato.device.ble.BleManager;
import cn.sylato.device.ble.task.BleDeviceInfoTask;
import cn.sylato.device.ui.result.AddevBleFailCheckActivity;
import cn.sylato.mv.data.busevent.BleDeviceInfoDataEvent;
import cn.sylato.util.DebugCountryCode;

import com.cysatec.Device;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.http.ServerApiClient;
import com.sylato.serverapi.type.UbiaApiType_GetInfoForDeviceAddReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetInfoForDeviceAddRequest;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * BLE 添加入口的地区国家前置查询。
 *
 * <p>查询先通过 BLE 读取设备信息，再请求地区接口；BLE 读取最多等待 30 秒，入口页停止或销毁时取消查询并释放资源。</p>
 *
 * <p>同一实例同一时刻只进行一轮查询；所有 BLE 与 API 结果先比较 generation，过期结果只记录日志。</p>
 */
public final class EsimRegionAddInterceptor {

    /**
     * 透传给中间页的 eSIM 国家名称。
     */
    public static final String EXTRA_COUNTRY_NAME = "add_esim_country_name";

    /**
     * 中间页是否需要自行查询 eSIM 地区；未带查询结果开页时为 true。
     */
    public static final String EXTRA_QUERY = "add_query_esim_region";

    private static final String TAG = "EsimRegionAdd";
    /**
     * Passed to BleDeviceInfoTask as its wait limit: 30_000 ms is 30 seconds.
     */
    private static final long REGION_DIAGNOSIS_CONNECT_TIMEOUT_MS = 30_000L;

    /**
     * Live region API subscription. cancel disposes it; finish only drops the reference because
     * the stream has already emitted.
     */
    private Disposable request;
    /**
     * Pending BLE read. It is null when preRead is reused, after the BLE callback fires, or after
     * cancel.
     */
    private BleDeviceInfoTask task;
    /**
     * True from the start of a supported query until finish or cancel. intercept uses it to
     * swallow repeated taps.
     */
    private boolean running;
    /**
     * Marks that this round holds a ready GATT session. cancel releases GATT only when this is
     * set, while finish clears it without releasing, so a normal finish leaves the connection
     * open.
     */
    private boolean retainedReadyGatt;
    /**
     * Raised at every query start and every cancel; each async result compares its captured copy.
     * Example: query captures 5, cancel raises it to 6, and a late BLE result carrying 5 is only
     * logged.
     */
    private int generation;
    /**
     * Uid of the current round. It is replaced by the uid from the BLE read before the API request
     * is built.
     */
    private String queryUid;
    /**
     * Set only by intercept; it removes the lifecycle observer and restores the page. It runs at
     * most once per round, from finish or cancel, and is then nulled.
     */
    private Runnable cleanup;
    /**
     * True after a failed BLE read, an unusable API response or an API error. A not_esim result
     * leaves it false. intercept reads it inside its callback.
     */
    private boolean queryFailed;

    /**
     * 地区查询完成回调。
     */
    public interface Callback {
        /**
         * 查询完成后回调决策结果。
         */
        void onResult(EsimRegionRepairPolicy.Decision decision);
    }

    /**
     * 判断完整设备模型是否应尝试拦截。
     *
     * @param device 设备模型。
     * @return 需要进行地区查询时返回 true。
     */
    public static boolean isEligible(Device device) {
        // The null and empty-uid checks guard the four-argument overload from dereferencing a
        // missing device or deviceInfo.
        return device != null && device.deviceInfo != null && !TextUtils.isEmpty(device.getUid())
                && isEligible(device.bleType, device.deviceInfo.is4GDevice,
                device.deviceInfo.bind_status, device.deviceInfo.net_status);
    }

    /**
     * 根据 BLE 设备类型、4G 标识、绑定状态与网络状态判断是否进行地区查询。
     *
     * <p>仅 GATT 类型、未绑定（绑定状态不为 1）的 4G 设备，且网络状态为错误态或 0、2、3、4、12 之一时进入查询。</p>
     *
     * @param bleType 设备连接类别。
     * @param is4G    是否 4G 设备。
     * @param bindStatus 绑定状态。
     * @param netStatus 设备网络状态。
     * @return 满足地区查询要求时返回 true。
     */
    public static boolean isEligible(int bleType, boolean is4G, int bindStatus, int netStatus) {
        // Example: GATT, 4G, bind_status 0 and net_status 3 gives true. With bind_status 1 it is
        // false whatever the net status, and net_status 5 gives false.
        return bleType == Device.BLE_TYPE_GATT
                && is4G
                && bindStatus != 1
                && (isError(netStatus)
                || netStatus == 0
                || netStatus == 2
                || netStatus == 3
                || netStatus == 12
                || netStatus == 4);
    }

    /**
     * 错误态网络状态。
     *
     * @param netStatus 设备网络状态。
     * @return 状态为 19、23 或 24 时返回 true。
     */
    public static boolean isError(int netStatus) {
        // Besides counting as eligible, these values make intercept skip the query and open the
        // middle page directly.
        return netStatus == 19
                || netStatus == 23
                || netStatus == 24;
    }

    /**
     * 判断请求使用的国家是否为受支持的美加墨地区。
     *
     * @param context 上下文。
     * @return 美加墨返回 true。
     */
    public static boolean isSupportedPhoneCountry(Context context) {
        String country = AppLocationStore.regionCountryForRequest(context);
        // The comparison is exact and case-sensitive, so a null or lowercase country gives false.
        return "US".equals(country) || "CA".equals(country) || "MX".equals(country);
    }

    /**
     * 日志脱敏：只保留卡号后 4 位。
     */
    private static String maskCardId(String cardId) {
        // Null or empty gives "empty". For strings shorter than 4, start clamps to 0 and the whole
        // value follows "***", e.g. "12" becomes "***12", while "8986001234" becomes "***1234".
        if (TextUtils.isEmpty(cardId)) return "empty";
        int start = Math.max(0, cardId.length() - 4);
        return "***" + cardId.substring(start);
    }

    /**
     * 判断给定国家是否与手机所在的受支持国家一致。
     *
     * @param context    上下文。
     * @param countryIso ISO 国家标识。
     * @return 匹配时返回 true。
     */
    public static boolean matchesPhoneCountry(Context context, String countryIso) {
        // The supported-country check runs first, so the country is one of the three codes before
        // equals is called, and a null countryIso simply yields false. Example: phone "US" with
        // "US" gives true, with "CA" false.
        return isSupportedPhoneCountry(context)
                && AppLocationStore.regionCountryForRequest(context).equals(countryIso);
    }

    /**
     * 进入地区诊断中间页。
     *
     * <p>完整设备对象通过 {@link BleManager#currDevice} 交给中间页使用。有查询结果时一并传入目标国家信息；
     * 没有结果时由中间页自行查询。</p>
     *
     * @param activity 调用页面。
     * @param currDevice 完整设备对象。
     * @param from    原入口页标识。
     * @param add     地区查询结果；未查询时为 null。
     */
    public static void open(Activity activity, Device currDevice, String from,
                            EsimRegionRepairPolicy.Decision add) {
        // The middle page receives the device through these static fields, overwriting whatever
        // was stored there before.
        BleManager.currDevice = currDevice;
        BleManager.isBle = true;
        Intent intent = new Intent(activity, AddevBleFailCheckActivity.class);
        intent.putExtra("uid", currDevice.getUid());
        intent.putExtra("is4G", true);
        intent.putExtra("isBle", true);
        intent.putExtra("device_state", currDevice.deviceInfo.net_status);
        intent.putExtra("isNoAdd", true);
        intent.putExtra("is_from_page", from);
        int battery = currDevice.deviceInfo.battery;
        // Only a battery value from 1 to 20 counts as low, so 15 gives true while 0 or negative
        // values give false.
        intent.putExtra("is_low_power", battery > 0 && battery <= 20);
        // True means no decision was passed and the page must query itself. The country extras
        // below are added only when a decision exists.
        intent.putExtra(EXTRA_QUERY, add == null);
        if (add != null) {
            intent.putExtra("CRY_CODE_STR", add.countryIso);
            intent.putExtra("CRY_CODE_INT", add.countryCode);
            intent.putExtra(EXTRA_COUNTRY_NAME, add.countryName);
            intent.putExtra("esim_shipping_country_name", add.shippingCountryName);
            intent.putExtra("esim_original_country_iso", add.originalCountryIso);
        }
        LogUtils.iTag(TAG, "open middle page, uid=" + currDevice.getUid()
                + ",from=" + from + ",netStatus=" + currDevice.deviceInfo.net_status
                + ",queryInMiddle=" + (add == null)
                + ",country=" + (add == null ? null : add.countryIso)
                + ",lbsCode=" + (add == null ? -1 : add.countryCode));
        activity.startActivity(intent);
    }

    /**
     * 中断当前查询并释放资源。
     */
    public void cancel() {
        // Delegates with the reason "caller_cancel", which shows up in the cancel log.
        cancel("caller_cancel");
    }

    /**
     * 统一处理入口页添加按钮。
     *
     * <p>非目标设备或美加墨以外的国家返回 false，由调用方继续添加；查询进行中的重复点击被忽略；
     * 进入查询态时先回调页面显示加载。</p>
     *
     * @param activity 入口页。
     * @param owner 入口页生命周期。
     * @param device BLE 设备副本。
     * @param from 原入口页标识。
     * @param continueAdd 继续原添加流程。
     * @param onQueryStart 进入查询态时调用。
     * @param onCleanup 查询态释放时调用。
     * @return false 表示不拦截，调用方直接继续添加。
     */
    public boolean intercept(Activity activity, LifecycleOwner owner, Device device, String from,
                             Runnable continueAdd, Runnable onQueryStart, Runnable onCleanup) {
        // Passes no pre-read, so a query that passes the country check always starts a fresh BLE
        // read.
        return intercept(activity, owner, device, from, continueAdd, onQueryStart, onCleanup, null);
    }

    /**
     * 触发地区查询。
     *
     * <p>先通过 BLE 读取设备信息（最多等待 30 秒），设备为 eSIM 时再请求地区接口。</p>
     *
     * @param activity 宿主 Activity。
     * @param device BLE 设备副本。
     * @param callback 查询完成回调。
     */
    public void query(Activity activity, Device device, Callback callback) {
        // This path sets no lifecycle observer or cleanup; it only runs the BLE read and API
        // steps.
        query(activity, device, callback, null);
    }

    /**
     * 复用入口页已完成的 BLE 读取触发地区查询。
     */
    private void query(Activity activity, Device device, Callback callback, BleDeviceInfoDataEvent preRead) {
        // Reset before the country check so a failure flag from an earlier round cannot leak into
        // this round's decision.
        queryFailed = false;
        // An unsupported country finishes synchronously with continueRepair, without raising
        // generation or touching BLE.
        if (!isSupportedPhoneCountry(activity)) {
            finish(callback, EsimRegionRepairPolicy.continueRepair());
            return;
        }
        running = true;
        // Retention starts true only when the pre-read belongs to the same uid as the device being
        // queried.
        retainedReadyGatt = preRead != null && device != null
                && TextUtils.equals(preRead.getUid(), device.getUid());
        // The new number is captured by both lambdas below; any later cancel or query makes it
        // stale.
        final int expectedGeneration = ++generation;
        queryUid = device == null ? null : device.getUid();
        LogUtils.iTag(TAG, "query start, page=" + activity.getClass().getSimpleName()
                + ",uid=" + queryUid + ",generation=" + expectedGeneration);
        // Runs either synchronously below with the pre-read, or later when the BLE task reports.
        BleDeviceInfoTask.Callback bleCallback = result -> {
            if (expectedGeneration != generation) {
                LogUtils.iTag(TAG, "ignore stale BLE result, generation=" + expectedGeneration
                        + ",current=" + generation);
                return;
            }
            LogUtils.iTag(TAG, "BLE result, uid=" + queryUid
                    + ",generation=" + expectedGeneration
                    + ",success=" + result.isSuccess()
                    + ",error=" + result.getErrorCode()
                    + ",simIndex=" + (result.isSuccess() ? result.getData().getSim_index() : -1)
                    + ",simError=" + (result.isSuccess() ? result.getData().getSim_error_code() : -1));
            // The task has reported, so it is cleared to keep a later cancel from cancelling a
            // finished task.
            task = null;
            // After a successful read, whether GATT stays retained depends on BleManager still
            // reporting a session id above 0 for this uid.
            if (result.isSuccess()) retainedReadyGatt = BleManager.getReadyGattSessionId(queryUid) > 0L;
            // A failed read sets queryFailed; a successful read with sim_index other than 1 does
            // not. Both skip the API and finish with continueRepair.
            if (!result.isSuccess() || result.getData().getSim_index() != 1) {
                queryFailed = !result.isSuccess();
                LogUtils.iTag(TAG, "skip region API, uid=" + queryUid + ",reason="
                        + (!result.isSuccess() ? "ble_read_failed" : "not_esim"));
                finish(callback, EsimRegionRepairPolicy.continueRepair());
                return;
            }
            BleDeviceInfoDataEvent read = result.getData();
            // The caller's device model is changed in place: its uid and iccid take the values
            // read over BLE.
            device.setUid(queryUid = read.getUid());
            device.deviceInfo.iccid = read.getIccid();
            // BLE 读取的卡槽信息为准
            String locationCountry = AppLocationStore.read(activity).countryIso;
            // Used only in the log. A debug country wins; otherwise an empty cached location means
            // the login API region was used.
            String countrySource = DebugCountryCode.get() != null
                    ? "debug"
                    : (locationCountry.isEmpty() ? "login_api_region" : "app_location_cache");
            // This is the same value the supported-country check used, and it is later passed to
            // evaluate.
            String country = AppLocationStore.regionCountryForRequest(activity);
            UbiaApiType_GetInfoForDeviceAddRequest data = new UbiaApiType_GetInfoForDeviceAddRequest();
            data.uid = read.getUid();
            data.bind_method = "ble";
            data.query_esim_regions = Boolean.TRUE;
            data.country_region_code = country;
            // has_insert_card is false only when sim_error_code equals 13; every other code counts
            // as inserted.
            data.has_insert_card = read.getSim_error_code() != 13;
            data.icc_id = read.getIccid();
            // The user iccid from BLE wins; when it is null or empty, the model's subiccid is
            // sent.
            data.sub_iccid = !TextUtils.isEmpty(read.getUser_iccid()) ? read.getUser_iccid() : device.deviceInfo.subiccid;
            data.esim_eid = device.deviceInfo.esim_eid;
            LogUtils.iTag(TAG, "region API request, uid=" + data.uid
                    + ",generation=" + expectedGeneration + ",bindMethod=" + data.bind_method
                    + ",queryRegions=" + data.query_esim_regions + ",countrySource=" + countrySource
                    + ",rawCountry=" + locationCountry + ",country=" + country
                    + ",hasInsertCard=" + data.has_insert_card
                    + ",iccid=" + maskCardId(data.icc_id)
                    + ",subIccid=" + maskCardId(data.sub_iccid)
                    + ",eid=" + maskCardId(data.esim_eid));
            // The request runs on the io scheduler. A 12-second timeout turns a slow reply into
            // the error branch, and results are delivered on the main thread, where finish and the
            // callback then run.
            request = ServerApiClient.getApiService().callGetInfoForDeviceAdd(data)
                    .subscribeOn(Schedulers.io())
                    .timeout(12L, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> {
                        // A cancel or a newer query may have happened while the request was in
                        // flight.
                        if (expectedGeneration != generation) {
                            LogUtils.iTag(TAG, "ignore stale API result, generation=" + expectedGeneration
                                    + ",current=" + generation);
                            return;
                        }
                        LogUtils.iTag(TAG, "region API response, uid=" + data.uid
                                + ",generation=" + expectedGeneration
                                + ",code=" + (response == null ? "null" : response.getCode())
                                + ",usageRegionError=" + (response == null || response.getData() == null
                                ? null : ((UbiaApiType_GetInfoForDeviceAddReplyData.Data) response.getData())
                                .usage_region_error_code)
                                + ",switchSupported=" + (response == null || response.getData() == null
                                ? null : ((UbiaApiType_GetInfoForDeviceAddReplyData.Data) response.getData())
                                .esim_switch_supported)
                                + ",regions=" + (response == null || response.getData() == null
                                ? null : GsonUtils.toJson(((UbiaApiType_GetInfoForDeviceAddReplyData.Data)
                                response.getData()).esim_regions)));
                        // A null response, a code other than 0 or null data gives continueRepair.
                        // Otherwise evaluate gets the data, the request country, the sent icc_id
                        // and the first configured locale.
                        queryFailed = response == null || response.getCode() != 0
                                || response.getData() == null;
                        finish(callback, queryFailed ? EsimRegionRepairPolicy.continueRepair() : EsimRegionRepairPolicy.evaluate(
                                (UbiaApiType_GetInfoForDeviceAddReplyData.Data) response.getData(), country, data.icc_id,
                                ConfigurationCompat.getLocales(activity.getResources().getConfiguration()).get(0)));
                    }, error -> {
                        // Errors are logged even when stale, but only the current generation
                        // finishes. This keeps an old timeout from ending a newer round.
                        LogUtils.wTag(TAG, "region API failed, uid=" + data.uid
                                + ",generation=" + expectedGeneration
                                + ",current=" + generation
                                + ",errorType=" + error.getClass().getSimpleName()
                                + ",message=" + error.getMessage());
                        // Only a current-generation error sets queryFailed and finishes.
                        if (expectedGeneration == generation) {
                            queryFailed = true;
                            finish(callback, EsimRegionRepairPolicy.continueRepair());
                        }
                    });
        };
        // Reuse requires a non-null pre-read uid equal to the device uid. The callback then runs
        // synchronously, so the API call can start before query returns.
        if (preRead != null && preRead.getUid() != null && device != null
                && preRead.getUid().equals(device.getUid())) {
            LogUtils.iTag(TAG, "reuse add precheck BLE info, uid=" + preRead.getUid());
            bleCallback.onResult(BleDeviceInfoTask.Result.success(preRead));
        } else {
            // Otherwise a new BLE read starts with the 30-second limit; its result arrives in
            // bleCallback.
            task = new BleDeviceInfoTask(activity, device, false,
                    REGION_DIAGNOSIS_CONNECT_TIMEOUT_MS, true, bleCallback);
            task.start();
        }
    }

    /**
     * 取消查询并释放已保留的 GATT 连接。
     *
     * @param reason 取消原因。
     */
    public void cancel(String reason) {
        // Logs only when something is active, so repeated cancels stay quiet; the reset below
        // still runs every time.
        if (running || task != null || request != null) {
            LogUtils.iTag(TAG, "query cancel, uid=" + queryUid
                    + ",generation=" + generation
                    + ",reason=" + reason
                    + ",blePending=" + (task != null)
                    + ",apiPending=" + (request != null));
        }
        // Raised even when idle so that any callback still in flight is treated as stale.
        generation++;
        running = false;
        // Only a session this round retained is released, and the flag is cleared first so it is
        // released once.
        if (retainedReadyGatt) {
            retainedReadyGatt = false;
            BleManager.releaseGattDev();
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
        if (request != null) {
            request.dispose();
            request = null;
        }
        // The callback is never invoked on cancel, so neither continueAdd nor open runs; only the
        // page is restored.
        if (cleanup != null) {
            cleanup.run();
            cleanup = null;
        }
    }

    /**
     * 处理入口页添加：判断是否拦截、忽略重复入口，并根据地区查询结果继续添加或打开中间页。
     *
     * <p>非目标设备或非受支持国家返回 false，由调用方继续正常添加；查询进行中的重复入口被忽略并返回 true；
     * 错误态设备直接打开中间页。查询期间入口页停止或销毁时取消查询。</p>
     *
     * @param activity 调用页面。
     * @param owner    生命周期，停止时取消等待。
     * @param device   已验证的设备模型。
     * @param from     原入口页标识。
     * @param continueAdd 直接放行时继续原流程。
     * @param onQueryStart 查询开始时调用，页面同步切换为加载态。
     * @param onCleanup 查询态释放时恢复页面。
     * @param preRead 入口页已完成的 BLE 读取结果，可为 null。
     * @return true 表示已由拦截器接管，调用方不应继续添加。
     */
    public boolean intercept(Activity activity, LifecycleOwner owner, Device device, String from,
                             Runnable continueAdd, Runnable onQueryStart, Runnable onCleanup, BleDeviceInfoDataEvent preRead) {
        // This needs the full device model, and its null checks come before any dereference below.
        boolean eligible = isEligible(device);
        LogUtils.iTag(TAG, "entry page=" + activity.getClass().getSimpleName()
                + ",from=" + from + ",uid=" + (device == null ? null : device.getUid())
                + ",bleType=" + (device == null ? -1 : device.bleType)
                + ",is4G=" + (device != null && device.deviceInfo != null && device.deviceInfo.is4GDevice)
                + ",bindStatus=" + (device != null && device.deviceInfo != null ? device.deviceInfo.bind_status : -1)
                + ",netStatus=" + (device != null && device.deviceInfo != null ? device.deviceInfo.net_status : -1)
                + ",eligible=" + eligible + ",running=" + running);
        if (!eligible) return false;
        if (!isSupportedPhoneCountry(activity)) {
            LogUtils.iTag(TAG, "continue original add, 当前国家不在美加墨 outside US/CA/MX, uid=" + device.getUid());
            return false;
        }
        // The running check comes after eligibility and country, so an ineligible device returns
        // false even while another query runs.
        if (running) {
            LogUtils.iTag(TAG, "ignore duplicate entry, querying uid=" + queryUid
                    + ",generation=" + generation);
            return true;
        }
        // Error-state devices get no observer or query; the null decision makes the middle page
        // query for itself.
        if (isError(device.deviceInfo.net_status)) {
            open(activity, device, from, null);
            return true;
        }
        // 入口页停止或销毁时取消查询
        LifecycleEventObserver observer = (source, event) -> {
            if (event == Lifecycle.Event.ON_STOP
                    || event == Lifecycle.Event.ON_DESTROY) {
                cancel("entry_" + event);
            }
        };
        // The observer is added before the query starts, so leaving the page at any point cancels
        // the round.
        owner.getLifecycle().addObserver(observer);
        // finish runs this before invoking the callback, so the page is restored before
        // continueAdd or open.
        cleanup = () -> {
            owner.getLifecycle().removeObserver(observer);
            onCleanup.run();
        };
        // With a reused pre-read that is not eSIM, query finishes synchronously, so onCleanup can
        // run right after this.
        onQueryStart.run();
        query(activity, device, decision -> {
            LogUtils.iTag(TAG, "检查是否要切换国家, uid=" + device.getUid() + ",action=" + decision.action);
            // The page opens with the decision only for SWITCH_COUNTRY when the country matches
            // the phone. Example: "US" with phone "US" opens it, "CA" falls through.
            if (decision.action == EsimRegionRepairPolicy.Action.SWITCH_COUNTRY
                    && matchesPhoneCountry(activity, decision.countryIso)) {
                open(activity, device, from, decision);
            } else {
                // 复用预读结果但查询失败时，不跳过检查，改为打开中间页
                if (preRead != null && queryFailed) {
                    LogUtils.iTag(TAG, "region query unresolved, open middle page instead of skipping checks");
                    open(activity, device, from, null);
                } else {
                    LogUtils.iTag(TAG, "继续添加逻辑, uid=" + device.getUid() + ",action=" + decision.action);
                    continueAdd.run();
                }
            }
        }, preRead);
        // Returns true even when the query already finished synchronously and the callback has
        // run.
        return true;
    }

    /**
     * 当前是否仍在等待 BLE 或接口结果。
     *
     * @return 等待中返回 true。
     */
    public boolean isRunning() {
        return running;
    }

    /**
     * 结束查询：重置状态、执行清理后回调决策。
     */
    private void finish(Callback callback, EsimRegionRepairPolicy.Decision decision) {
        LogUtils.iTag(TAG, "检查结束 , uid=" + queryUid + ",generation=" + generation
                + ",action=" + decision.action
                + ",country=" + decision.countryIso
                + ",lbsCode=" + decision.countryCode
                + ",countryName=" + decision.countryName
                + ",supportedCountries=" + decision.supportedCountryNames);
        // request is dropped without disposal because finish runs after the stream emitted or
        // before any request was made.
        running = false;
        request = null;
        // Cleared without releaseGattDev, so a later cancel will not release a session from this
        // finished round.
        retainedReadyGatt = false;
        if (cleanup != null) {
            cleanup.run();
            cleanup = null;
        }
        // The callback runs last, after running is false, so it can safely start a new intercept.
        callback.onResult(decision);
    }

}
