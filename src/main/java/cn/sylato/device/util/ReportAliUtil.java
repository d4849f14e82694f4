/*
 * Builds the add-device analytics events and sends them through LogManager, sharing one context
 * per add attempt. The context lives in commonProps and is keyed by the attempt id held in
 * UserManager. ensureCommonContext rebuilds it with defaults whenever that id changes, so setting
 * a new id with reportAddDeviceEntryClick starts a fresh context for every later report. Each
 * report method builds its own property map, sometimes starting from a newCommonProps snapshot,
 * and passes it to track. track overlays the map on commonProps, and emitTrackedEvent adds an
 * event id, a per-attempt sequence number and the client time before sending.
 */
package cn.sylato.device.util;

import android.os.SystemClock;
import android.text.TextUtils;

import cn.sylato.bean.DeviceInfo;
import cn.sylato.log.LogManager;
import cn.sylato.manager.UserManager;

import com.cysatec.Device;
import com.cysatec.deviceHandle.DeviceUtil;
import com.blankj.utilcode.util.LogUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class ReportAliUtil {
    private static final String TAG = "ReportAliUtil";
    /**
     * Lazily created on first getInstance call; every reporter below shares the commonProps and
     * sequence counters held by this one instance.
     */
    private static ReportAliUtil reportAliUtil = null;
    /**
     * Set only by the no-argument reportAddDeviceEntryClick, to the same millisecond string it
     * stores as the UserManager track id.
     */
    public static String add_attempt_id;
    public static String add_trace_id;

    /**
     * Per-attempt event counters keyed by add_attempt_id. A LinkedHashMap in insertion order, so
     * emitTrackedEvent can evict the earliest-inserted attempt once more than 64 are held.
     */
    private final Map<String, Long> attemptSequences = new LinkedHashMap<>();
    /**
     * Properties merged into every tracked event of the current attempt. Cleared and refilled with
     * defaults by ensureCommonContext when the attempt id changes. Per-event keys (event_id,
     * event_seq, client_time_ms) are kept out of it.
     */
    private final Map<String, Object> commonProps = new HashMap<>();
    /**
     * Attempt id that commonProps was last built for; compared against UserManager's id on every
     * access to decide whether to reset.
     */
    private String commonAttemptId;
    /**
     * Elapsed-realtime timestamp taken when the current attempt context was created; handed to
     * connect trackers as their start time.
     */
    private long commonStartedAtElapsed = 0;

    public static ReportAliUtil getInstance() {
        if (reportAliUtil == null) {
            reportAliUtil = new ReportAliUtil();
        }
        return reportAliUtil;
    }

    /**
     * Starts a new attempt by storing a millisecond timestamp as the track id, without emitting
     * anything. The next access to the shared context sees the changed id and resets commonProps.
     */
    public void reportAddDeviceEntryClick() {
        add_attempt_id = System.currentTimeMillis() + "";
        UserManager.getInstance().setAddDeviceTrackId(add_attempt_id);

    }

    /**
     * Starts a new attempt and emits its entry event carrying every given field. Because the new
     * id is stored in UserManager before updateCommonProps runs, ensureCommonContext resets the
     * context, and the non-null fields of this map then become the new common properties.
     */
    public void reportAddDeviceEntryClick(
            String addMode,
            String sourcePage,
            String deviceUid,
            String deviceType,
            String productModel,
            String uidPrefix,
            int bleProto,
            boolean isRetry,
            String eventId,
            String eventSeq,
            long clientTimeMs
    ) {
        Map<String, Object> map = new HashMap<>();
        map.put("add_attempt_id", System.currentTimeMillis() + "");
        // The trace id falls back to the full device uid when no prefix is given; for example,
        // uidPrefix "" and deviceUid "ABC123" gives trace id "ABC123".
        String traceId = TextUtils.isEmpty(uidPrefix) ? deviceUid : uidPrefix;
        map.put("add_trace_id", traceId);
        map.put("add_mode", addMode);
        map.put("source_page", sourcePage);
        map.put("device_uid", deviceUid);
        map.put("device_type", deviceType);
        map.put("product_model", productModel);
        map.put("uid_prefix", uidPrefix);
        map.put("ble_proto", bleProto);
        map.put("is_retry", isRetry);
        map.put("event_id", eventId);
        map.put("event_seq", eventSeq);
        map.put("client_time_ms", clientTimeMs);
        // Must run before updateCommonProps; otherwise ensureCommonContext would still see the old
        // attempt id and keep the previous attempt's properties.
        UserManager.getInstance().setAddDeviceTrackId((String) map.get("add_attempt_id"));
        updateCommonProps(map);
        track("add_device_entry_click", map);

    }

    /**
     * Merges the given non-null values into the shared context after making sure it belongs to the
     * current attempt. Null values never overwrite an existing common value.
     */
    public synchronized void updateCommonProps(Map<String, Object> props) {
        ensureCommonContext();
        if (props == null) {
            return;
        }
        putNonNullProps(commonProps, props);
        // Per-event keys are removed so later events get their own id, sequence and timestamp from
        // emitTrackedEvent instead of reusing these.
        commonProps.remove("event_id");
        commonProps.remove("event_seq");
        commonProps.remove("client_time_ms");
    }

    /**
     * Refreshes the shared context from the add parameters. newCommonProps is called here only for
     * its side effects on commonProps; its returned copy is discarded. When deviceUid is empty,
     * the uid is taken from the device if one is given.
     */
    public synchronized void updateAddContext(String addMode, String sourcePage, String deviceUid, boolean is4g, boolean ble, boolean isRelayRouter, boolean isRelayCamera, Device device) {
        newCommonProps(addMode, sourcePage, TextUtils.isEmpty(deviceUid) && device != null ? device.getUid() : deviceUid, is4g, ble, isRelayRouter, isRelayCamera);
        // Unlike newCommonProps, which writes device_type only while it is empty, this always
        // overwrites it, so the latest add context decides the type.
        commonProps.put("device_type", getDeviceType(is4g, isRelayRouter, isRelayCamera));
        String productModel = getProductModel(device);
        if (!TextUtils.isEmpty(productModel)) {
            commonProps.put("product_model", productModel);
        }
        // The BLE protocol is recorded only for BLE adds with a recognised device type. A result
        // of 0 leaves any earlier common value in place.
        int bleProto = ble ? getBleProto(device) : 0;
        if (bleProto > 0) {
            commonProps.put("ble_proto", bleProto);
        }
    }

    /**
     * Fills the shared context for a BLE add. Without device details it can only record the mode,
     * page and uid. With them it derives the 4G and relay flags and delegates to updateAddContext.
     */
    public synchronized void updateBleAddContext(Device device, String sourcePage) {
        if (device == null || device.deviceInfo == null) {
            newCommonProps("ble", sourcePage, device == null ? "" : device.getUid(), false, true, false, false);
            return;
        }
        boolean is4g = device.deviceInfo.is4GDevice;
        boolean isRelayRouter = DeviceUtil.isRelayRouter(device.deviceInfo.deviceType);
        boolean isRelayCamera = device.deviceInfo != null && device.deviceInfo.deviceType == 35;
        updateAddContext("ble", sourcePage, device.getUid(), is4g, true, isRelayRouter, isRelayCamera, device);
    }

    /**
     * Emits the entry event for a flow started without a Device object. The context is updated
     * first, then the entry action is stored, then a fresh snapshot is taken so the event carries
     * both.
     */
    public void reportEntry(String addMode, String sourcePage, String entryAction, String deviceUid, boolean is4g, boolean ble, boolean isRelayRouter, boolean isRelayCamera) {
        // A null device means no product_model or ble_proto is derived here.
        updateAddContext(addMode, sourcePage, deviceUid, is4g, ble, isRelayRouter, isRelayCamera, null);
        setEntry(sourcePage, entryAction);
        Map<String, Object> map = newCommonProps(addMode, sourcePage, deviceUid, is4g, ble, isRelayRouter, isRelayCamera);
        map.put("stage", "entry");
        map.put("result", "start");
        map.put("entry_action", entryAction);
        track("add_device_entry_click", map);
    }

    /**
     * Device-based variant of reportEntry that always treats the add as BLE for context and device
     * type. A null device or null deviceInfo gives false for all flags and an empty uid.
     */
    public void reportEntryFromDevice(String sourcePage, String entryAction, Device device, String addMode) {
        boolean is4g = device != null && device.deviceInfo != null && device.deviceInfo.is4GDevice;
        boolean isRelayRouter = device != null && device.deviceInfo != null && DeviceUtil.isRelayRouter(device.deviceInfo.deviceType);
        boolean isRelayCamera = device != null && device.deviceInfo != null && device.deviceInfo.deviceType == 35;
        String deviceUid = device == null ? "" : device.getUid();
        updateBleAddContext(device, sourcePage);
        setEntry(sourcePage, entryAction);
        Map<String, Object> map = newCommonProps(addMode, sourcePage, deviceUid, is4g, true, isRelayRouter, isRelayCamera);
        map.put("stage", "entry");
        map.put("result", "start");
        map.put("entry_action", entryAction);
        track("add_device_entry_click", map);
    }



    /**
     * Both blue-light reporters fix the flow to a 4G QR add on the 4g_device_check page.
     */
    public void reportBlueLightCheckboxToggle(String deviceUid, boolean isChecked) {
        Map<String, Object> map = new HashMap<>();
        map.put("is_checked", isChecked);
        reportClickAction("qr", "4g_device_check", deviceUid, true, false, false, false, "blue_light_checkbox_toggle", "device_check", "4g_device_check", map);
    }

    public void reportBlueLightIssueClick(String deviceUid) {
        reportClickAction("qr", "4g_device_check", deviceUid, true, false, false, false, "blue_light_issue_click", "device_check", "4g_device_check", null);
    }

    /**
     * Generic click event built on a context snapshot. Entries in params are applied last, so they
     * can replace action_id, step_id or page_id. A null value in params does not erase the common
     * value, because track copies only non-null entries.
     */
    public void reportClickAction(String addMode, String sourcePage, String deviceUid, boolean is4g, boolean ble, boolean isRelayRouter, boolean isRelayCamera, String actionId, String stepId, String pageId, Map<String, Object> params) {
        Map<String, Object> map = newCommonProps(addMode, sourcePage, deviceUid, is4g, ble, isRelayRouter, isRelayCamera);
        map.put("action_id", actionId);
        map.put("step_id", stepId);
        map.put("page_id", pageId);
        if (params != null) {
            map.putAll(params);
        }
        track("add_device_action_click", map);
    }

    /**
     * Same shape as reportClickAction, without an action id, sent as an add_device_step event.
     */
    public void reportStep(String addMode, String sourcePage, String deviceUid, boolean is4g, boolean ble, boolean isRelayRouter, boolean isRelayCamera, String stepId, String pageId, Map<String, Object> params) {
        Map<String, Object> map = newCommonProps(addMode, sourcePage, deviceUid, is4g, ble, isRelayRouter, isRelayCamera);
        map.put("step_id", stepId);
        map.put("page_id", pageId);
        if (params != null) {
            map.putAll(params);
        }
        track("add_device_step", map);
    }

    /**
     * Starts from an empty map, so common fields come only from the merge inside track; check_type
     * is attached only on the 4G check page.
     */
    public void reportDeviceCheckArrive(String pageId, int checkType) {
        Map<String, Object> map = new HashMap<>();
        map.put("step_id", "device_check");
        map.put("page_id", pageId);

        if ("4g_device_check".equals(pageId)) {
            map.put("check_type", checkType);
        }

        track("add_device_step", map);
    }

    /**
     * Page id and the blue-light flag depend on is4g; a non-4G confirm omits is_blue_light_checked
     * completely.
     */
    public void reportDeviceCheckConfirm(boolean is4g, boolean ble, String deviceUid, boolean is_blue_light_checked) {
        String pageId = is4g ? "4g_device_check" : "wifi_device_check";
        Map<String, Object> map = new HashMap<>();
        if (is4g) {
            map.put("is_blue_light_checked", is_blue_light_checked);
        }
        // With ble false, defaultAddMode keeps app_qr if the attempt already uses it and falls
        // back to qr otherwise.
        reportClickAction(defaultAddMode(ble), pageId, deviceUid, is4g, ble, false, false, "device_check_confirm", "device_check", pageId, map);
    }

    public void reportDeviceCheckReject(boolean is4g, boolean ble, String deviceUid) {
        String pageId = is4g ? "4g_device_check" : "wifi_device_check";
        Map<String, Object> map = new HashMap<>();
        map.put("reject_reason", "blue_light_not_ready");
        reportClickAction(defaultAddMode(ble), pageId, deviceUid, is4g, ble, false, false, "device_check_reject", "device_check", pageId, map);
    }

    public void reportDeviceCheckHelp(boolean is4g, boolean ble, String deviceUid) {
        String pageId = is4g ? "4g_device_check" : "wifi_device_check";
        Map<String, Object> map = new HashMap<>();
        map.put("help_type", "blue_light");
        reportClickAction(defaultAddMode(ble), pageId, deviceUid, is4g, ble, false, false, "help_click", "device_check", pageId, map);
    }

    /**
     * A null or empty qrcode is reported as a failure with length 0, so qrcode.length() is reached
     * only when the string is non-empty.
     */
    public void reportAppQrGenerate(String qrcode, String deviceUid, boolean is4g, boolean ble, boolean isRelayRouter, boolean isRelayCamera, String pageId, String requestId) {
        Map<String, Object> map = new HashMap<>();
        boolean success = !TextUtils.isEmpty(qrcode);
        map.put("qr_generate_result", success ? "success" : "fail");
        map.put("qr_content", qrcode);
        map.put("qr_content_len", success ? qrcode.length() : 0);
        map.put("request_id", requestId);
        // pageId is used both as the source page and the page id; the mode is ble for BLE adds and
        // app_qr otherwise.
        reportStep(ble ? "ble" : "app_qr", pageId, deviceUid, is4g, ble, isRelayRouter, isRelayCamera, "app_qr_generate", pageId, map);
    }

    /**
     * The scan step always uses mode qr and page scan. qr_type gives 4G priority over relay, so a
     * 4G relay router reports 4g. isRelayCamera affects only device_type.
     */
    public void reportScanQrResult(String qrContent, String deviceUidPrefix, boolean is4g, boolean isRelayRouter, boolean isRelayCamera, int errorCode, String errorMsg, boolean success, String scanResult) {
        Map<String, Object> map = newCommonProps("qr", "scan", deviceUidPrefix, is4g, false, isRelayRouter, isRelayCamera);
        map.put("step_id", "qr_scan_result");
        map.put("page_id", "scan");
        map.put("scan_result", success ? "success" : "fail");
        map.put("qr_content", qrContent);
        map.put("qr_content_len", TextUtils.isEmpty(qrContent) ? 0 : qrContent.length());
        map.put("qr_type", is4g ? "4g" : (isRelayRouter ? "relay" : "wifi"));
        // Codes of 0 or below are omitted; the message and backend info are omitted only when
        // null, so an empty string is still sent.
        if (errorCode > 0) {
            map.put("error_code", errorCode);
        }
        if (errorMsg != null) {
            map.put("error_msg", errorMsg);
        }
        if (scanResult != null) {
            map.put("backend_device_info", scanResult);
        }
        map.put("is_supported_qr", success);
        track("add_device_step", map);
    }

    /**
     * Reports that BLE search has found the device, after refreshing the BLE context. The wait and
     * state fields are added only when device details exist.
     */
    public void reportBleSearchAlready(Device device, String sourcePage) {
        updateBleAddContext(device, sourcePage);
        Map<String, Object> map = new HashMap<>();
        map.put("step_id", "ble_search");
        map.put("page_id", sourcePage);
        map.put("has_relay_device", isRelayDevice(device));
        map.put("is_add_ready", true);
        if (device != null && device.deviceInfo != null) {
            // The wait rule differs by device kind: 4G devices count net_status 2 or 0 as waiting,
            // while other devices count only 0.
            if (device.deviceInfo.is4GDevice) {
                int netStatus = device.deviceInfo.net_status;
                if (netStatus == 2 || netStatus == 0) {
                    map.put("is_wait_status", true);
                } else {
                    map.put("is_wait_status", false);
                }
            } else {
                if (device.deviceInfo.net_status == 0) {
                    map.put("is_wait_status", true);
                } else {
                    map.put("is_wait_status", false);
                }
            }
            map.put("ble_device_state", device.deviceInfo.net_status);
        }
        track("add_device_step", map);
    }

    /**
     * Reports the selection from the BLE search list. ble_proto is sent even when it is 0, because
     * it goes through params rather than the common context.
     */
    public void reportBleDeviceSelected(Device device, String sourcePage) {
        updateBleAddContext(device, sourcePage);
        Map<String, Object> map = new HashMap<>();
        map.put("ble_proto", getBleProto(device));
        if (device != null && device.deviceInfo != null) {
            map.put("ble_device_state", device.deviceInfo.net_status);
        }
        boolean is4g = device != null && device.deviceInfo != null && device.deviceInfo.is4GDevice;
        boolean isRelayRouter = device != null && device.deviceInfo != null && DeviceUtil.isRelayRouter(device.deviceInfo.deviceType);
        boolean isRelayCamera = device != null && device.deviceInfo != null && device.deviceInfo.deviceType == 35;
        reportClickAction("ble", sourcePage, device == null ? "" : device.getUid(), is4g, true, isRelayRouter, isRelayCamera, "device_selected", "ble_search", "ble_search_list", map);

    }

    /**
     * Plain connect start; the empty relay type and SSID are dropped by the isEmpty checks in
     * reportDeviceConnect.
     */
    public void reportConnectStart(String pageId, String connectType, boolean hasTempToken, String requestId) {
        reportDeviceConnect(pageId, connectType, hasTempToken, requestId, "", "");
    }

    /**
     * Builds the device_connect step; request id, relay type and SSID are attached only when
     * non-empty.
     */
    public void reportDeviceConnect(String pageId, String connectType, boolean hasTempToken, String requestId, String relayConnectType, String wifiName) {
        Map<String, Object> map = new HashMap<>();
        map.put("step_id", "device_connect");
        map.put("page_id", pageId);
        map.put("connect_protocol", connectType);
        map.put("has_temp_token", hasTempToken);
        if (!TextUtils.isEmpty(requestId)) {
            map.put("request_id", requestId);
        }
        if (!TextUtils.isEmpty(relayConnectType)) {
            map.put("relay_connect_type", relayConnectType);
        }
        if (!TextUtils.isEmpty(wifiName)) {
            map.put("wifi_ssid", wifiName);
        }
        track("add_device_step", map);
    }

    public void reportRelayConnectStart(String pageId, String connectType, boolean hasTempToken, String requestId, String relayConnectType, String wifiName) {
        reportDeviceConnect(pageId, connectType, hasTempToken, requestId, relayConnectType, wifiName);
    }

    /**
     * Copy-uid click on the failure page; has_uid records whether any uid prefix was available.
     */
    public void reportAddFailedCopyUid(String deviceUidPrefix, boolean is4g, boolean isBle, boolean isRelayRouter, boolean isRelayCamera, String requestId) {
        Map<String, Object> map = new HashMap<>();
        map.put("has_uid", !TextUtils.isEmpty(deviceUidPrefix));
        reportAddFailedAction(deviceUidPrefix, is4g, isBle, isRelayRouter, isRelayCamera, requestId, "device_uid_copy", map);
    }

    /**
     * Failure-page click. The page, used as both source page and page id, is chosen by is4g.
     * source_page takes effect only if the attempt had none yet, because newCommonProps never
     * replaces a set one.
     */
    public void reportAddFailedAction(String deviceUidPrefix, boolean is4g, boolean isBle, boolean isRelayRouter, boolean isRelayCamera, String requestId, String actionId, Map<String, Object> params) {
        Map<String, Object> map = newCommonProps(defaultAddMode(isBle), is4g ? "4g_add_failed" : "add_failed", deviceUidPrefix, is4g, isBle, isRelayRouter, isRelayCamera);
        map.put("action_id", actionId);
        map.put("step_id", "add_failed");
        map.put("page_id", is4g ? "4g_add_failed" : "add_failed");
        map.put("request_id", requestId);
        if (params != null) {
            map.putAll(params);
        }
        track("add_device_action_click", map);

    }

    /**
     * Sent without a snapshot; mode, uid and other common fields come from the merge in track.
     */
    public void reportWifi24GConfirm(boolean isChecked) {
        Map<String, Object> map = new HashMap<>();
        map.put("action_id", "wifi_24g_checkbox_toggle");
        map.put("step_id", "wifi_info");
        map.put("page_id", "wifi_network_config");
        map.put("is_checked", isChecked);
        track("add_device_action_click", map);
    }

    /**
     * Sends up to two events. The action_id click is emitted only for the wifi_network_config page
     * and carries the SSID length and whether a password exists. The step event is always emitted,
     * with the SSID and the password length.
     */
    public void reportWifiInfoSubmit(String pageId, String wifiSsid, String wifiPassword, String wifiInfoSource, boolean isSupport5G, boolean isCapableWifi5G, boolean is24GConfirmed) {
        if ("wifi_network_config".equals(pageId)) {
            Map<String, Object> map = new HashMap<>();
            map.put("action_id", "wifi_info_submit");
            map.put("step_id", "wifi_info");
            map.put("page_id", pageId);
            map.put("wifi_ssid_len", TextUtils.isEmpty(wifiSsid) ? 0 : wifiSsid.length());
            map.put("has_wifi_password", !TextUtils.isEmpty(wifiPassword));
            map.put("is_24g_confirmed", is24GConfirmed);
            track("add_device_action_click", map);
        }
        Map<String, Object> map2 = new HashMap<>();
        map2.put("step_id", "wifi_info");
        map2.put("page_id", pageId);
        map2.put("wifi_ssid", wifiSsid);
        map2.put("wifi_info_source", wifiInfoSource);
        map2.put("is_5g_wifi", isSupport5G);
        // The 5G capability flag belongs only to the network config page; other pages send only
        // is_5g_wifi.
        if ("wifi_network_config".equals(pageId)) {
            map2.put("is_capable_wifi_5g", isCapableWifi5G);
        }
        map2.put("wifi_password_len", !TextUtils.isEmpty(wifiPassword) ? wifiPassword.length() : 0);
        track("add_device_step", map2);
    }

    /**
     * Non-relay bind; the empty uid and relay type are dropped by reportDeviceBind.
     */
    public void reportBindResult(String deviceUidPrefix, String pageId, String bindApi, boolean isSuccess, String requestId, int errorCode, String errorMsg, String failReason) {
        reportDeviceBind(pageId, bindApi, isSuccess, requestId, deviceUidPrefix, "", "", errorCode, errorMsg, failReason);
    }

    public void reportRelayBindResult(String deviceUidPrefix, String pageId, String bindApi, boolean isSuccess, String requestId, String deviceUid, String relayConnectType, int errorCode, String errorMsg, String failReason) {
        reportDeviceBind(pageId, bindApi, isSuccess, requestId, deviceUidPrefix, deviceUid, relayConnectType, errorCode, errorMsg, failReason);
    }

    /**
     * Builds the device_bind step. The uid prefix is sent as device_uid and the full deviceUid as
     * relay_device_uid. Error details are attached only on failure, and within that only when
     * positive or non-empty.
     */
    public void reportDeviceBind(String pageId, String bindApi, boolean isSuccess, String requestId, String deviceUidPrefix, String deviceUid, String relayConnectType, int errorCode, String errorMsg, String failReason) {
        Map<String, Object> map = new HashMap<>();
        map.put("step_id", "device_bind");
        map.put("page_id", pageId);
        map.put("bind_api", bindApi);
        map.put("bind_result", isSuccess ? "success" : "fail");
        if (!TextUtils.isEmpty(requestId)) {
            map.put("request_id", requestId);
        }
        if (!TextUtils.isEmpty(deviceUidPrefix)) {
            // track sees this uid. If it is a prefix of the uid already in the context, the event
            // keeps the longer one.
            map.put("device_uid", deviceUidPrefix);
        }
        if (!TextUtils.isEmpty(deviceUid)) {
            map.put("relay_device_uid", deviceUid);
        }
        if (!TextUtils.isEmpty(relayConnectType)) {
            map.put("relay_connect_type", relayConnectType);
        }
        if (!isSuccess) {
            if (errorCode > 0) {
                map.put("error_code", errorCode);
            }
            if (!TextUtils.isEmpty(errorMsg)) {
                map.put("error_msg", errorMsg);
            }
            if (!TextUtils.isEmpty(failReason)) {
                map.put("fail_reason", failReason);
            }
        }

        track("add_device_step", map);
    }

    /**
     * Emits a click event and a step event. Parameter names and event keys differ:
     * isNeedWifiConfig is sent as is_ble_setup, isUseNetworkMode as is_force_4g, and hasHomeName
     * as has_selected_home. homeId is attached only when positive.
     */
    public void reportDeviceInfoSubmit(String pageId, int deviceNameLen, boolean isNeedWifiConfig, boolean isUseNetworkMode, boolean hasHomeName, boolean isDefaultDeviceName, int homeNameLen, int homeId) {
        Map<String, Object> map = new HashMap<>();
        map.put("action_id", "device_info_submit");
        map.put("step_id", "device_info");
        map.put("page_id", pageId);
        map.put("device_name_len", deviceNameLen);
        map.put("is_ble_setup", isNeedWifiConfig);
        map.put("is_force_4g", isUseNetworkMode);
        map.put("has_selected_home", hasHomeName);
        track("add_device_action_click", map);


        Map<String, Object> map2 = new HashMap<>();
        map2.put("step_id", "device_info");
        map2.put("page_id", pageId);
        map2.put("device_name_len", deviceNameLen);
        map2.put("is_default_device_name", isDefaultDeviceName);
        map2.put("home_name_len", homeNameLen);
        if (homeId > 0) {
            map2.put("home_id", homeId);
        }
        track("add_device_step", map2);
    }


    /**
     * Token request step. On failure fail_reason is always put, but a null reason is dropped later
     * by track's non-null copy.
     */
    public void reportTokenRequest(String pageId, String connectType, boolean isSuccess, boolean hasTempToken, String requestId, String failReason, int errorCode, String errorMsg, String connectProtocol) {
        Map<String, Object> map = new HashMap<>();
        map.put("step_id", "token_request");
        map.put("page_id", pageId);
        map.put("request_api", "get_device_add_token");
        map.put("token_usage", connectType);
        map.put("request_result", isSuccess ? "success" : "fail");
        map.put("has_temp_token", hasTempToken);
        if (!TextUtils.isEmpty(requestId)) {
            map.put("request_id", requestId);
        }
        if (!isSuccess) {
            map.put("fail_reason", failReason);
            if (errorCode > 0) {
                map.put("error_code", errorCode);
            }
            if (!TextUtils.isEmpty(errorMsg)) {
                map.put("error_msg", errorMsg);
            }
        }
        // The connect_type key carries connectProtocol, while the connectType parameter is sent as
        // token_usage.
        if (!TextUtils.isEmpty(connectProtocol)) {
            map.put("connect_type", connectProtocol);
        }
        track("add_device_step", map);
    }

    /**
     * Final result of the attempt. failScope serves as the source page for the context as well as
     * fail_scope. Any result other than exactly "success" carries error_code and error_msg even
     * when they are 0 or null.
     */
    public void reportResult(String deviceUidPrefix, boolean is4g, boolean ble, boolean isRelayRouter, boolean isRelayCamera, String result, String resultNote, String requestId,
                             String failScope, int errorCode, String errorMsg, long durationMs) {
        Map<String, Object> map = newCommonProps(defaultAddMode(ble), failScope, deviceUidPrefix, is4g, ble, isRelayRouter, isRelayCamera);
        map.put("result", result);
        map.put("result_detail", resultNote);
        map.put("request_id", requestId);
        map.put("fail_scope", failScope);
        map.put("duration_ms", durationMs);
        if (!"success".equals(result)) {
            map.put("error_code", errorCode);
            map.put("error_msg", errorMsg);
        }
        track("add_device_result", map);
    }


    /**
     * Merges an event map over the current attempt's context and sends it. Any exception is logged
     * and the event dropped, so reporting never throws to callers.
     */
    private synchronized void track(String event, Map<String, Object> params) {
        try {
            ensureCommonContext();
            // Runs before the copy so a new uid in this event updates the context first, and its
            // uid_prefix and add_trace_id appear in this same event.
            updateDeviceUid(getStringProp(params, "device_uid"));
            Map<String, Object> merged = new HashMap<>(commonProps);
            putNonNullProps(merged, params);
            String paramDeviceUid = getStringProp(params, "device_uid");
            String commonDeviceUid = getStringProp(commonProps, "device_uid");
            // Keeps the fuller uid. For example, params "ABCD" with a context uid of "ABCD1234"
            // sends "ABCD1234", because updateDeviceUid left the longer value in place.
            if (!TextUtils.isEmpty(paramDeviceUid) && !TextUtils.isEmpty(commonDeviceUid)
                    && commonDeviceUid.startsWith(paramDeviceUid)) {
                merged.put("device_uid", commonDeviceUid);
            }
            emitTrackedEvent(event, merged);
        } catch (Exception e) {
            LogUtils.eTag(TAG, "track " + event + " error:" + e.getMessage());
        }
    }

    /**
     * Sends a connect-tracker event as given, with no commonProps merge. The copy keeps
     * emitTrackedEvent's added keys out of the caller's map.
     */
    private synchronized void trackConnectionEvent(String event, Map<String, Object> params) {
        try {
            emitTrackedEvent(event, new HashMap<>(params));
        } catch (Exception e) {
            LogUtils.eTag(TAG, "track " + event + " error:" + e.getMessage());
        }
    }

    /**
     * Called only from the two synchronized track methods, so the sequence map is guarded by the
     * instance lock. A missing attempt id counts under the key "". For example, the third event of
     * an attempt gets seq 3.
     */
    private void emitTrackedEvent(String event, Map<String, Object> props) {
        String attemptId = getStringProp(props, "add_attempt_id");
        // The counter advances even when the event already carries its own event_seq, so later
        // auto-numbered events skip those numbers.
        long seq = attemptSequences.getOrDefault(attemptId, 0L) + 1L;
        attemptSequences.put(attemptId, seq);
        // Only the most recent attempts keep a sequence counter; the oldest entry is dropped first
        if (attemptSequences.size() > 64) {
            // A put on an existing key keeps its insertion position, so eviction removes the
            // first-inserted attempt even if it is still active.
            attemptSequences.remove(attemptSequences.keySet().iterator().next());
        }
        if (!props.containsKey("event_id")) {
            props.put("event_id", UUID.randomUUID().toString());
        }
        if (!props.containsKey("event_seq")) {
            props.put("event_seq", String.valueOf(seq));
        }
        if (!props.containsKey("client_time_ms")) {
            props.put("client_time_ms", System.currentTimeMillis());
        }
        LogManager.event(event).putAll(props).track();
    }

    /**
     * Updates the shared context and returns a copy, so callers can add event fields without
     * touching commonProps. add_mode is always overwritten. source_page and device_type are set
     * only while empty, so the first value in an attempt wins. The uid follows updateDeviceUid's
     * prefix rules.
     */
    private synchronized Map<String, Object> newCommonProps(String addMode, String sourcePage, String deviceUidPrefix, boolean is4g, boolean isBle, boolean isRelayRouter, boolean isRelayCamera) {
        ensureCommonContext();
        commonProps.put("add_mode", TextUtils.isEmpty(addMode) ? defaultAddMode(isBle) : addMode);
        if (TextUtils.isEmpty(getStringProp(commonProps, "source_page")) && !TextUtils.isEmpty(sourcePage)) {
            commonProps.put("source_page", sourcePage);
        }
        updateDeviceUid(deviceUidPrefix);
        if (TextUtils.isEmpty(getStringProp(commonProps, "device_type"))) {
            commonProps.put("device_type", getDeviceType(is4g, isRelayRouter, isRelayCamera));
        }
        return new HashMap<>(commonProps);
    }

    /**
     * BLE always wins. Otherwise app_qr is kept once the context holds it; every other mode falls
     * back to qr.
     */
    private synchronized String defaultAddMode(boolean isBle) {
        ensureCommonContext();
        if (isBle) {
            return "ble";
        }
        return "app_qr".equals(commonProps.get("add_mode")) ? "app_qr" : "qr";
    }

    /**
     * Stores the entry action, and the source page only if none is set yet; an empty entry leaves
     * the previous one in place.
     */
    private synchronized void setEntry(String sourcePage, String entry) {
        ensureCommonContext();
        if (TextUtils.isEmpty(getStringProp(commonProps, "source_page")) && !TextUtils.isEmpty(sourcePage)) {
            commonProps.put("source_page", sourcePage);
        }
        if (!TextUtils.isEmpty(entry)) {
            commonProps.put("entry", entry);
        }
    }

    /**
     * Resets the shared context whenever UserManager reports a different attempt id.
     * TextUtils.equals treats two nulls as equal, so a null id resets only once. Every caller
     * holds the instance lock, which keeps this check-and-reset atomic.
     */
    private void ensureCommonContext() {
        String attemptId = UserManager.getInstance().getAddDeviceTrackId();
        if (TextUtils.equals(commonAttemptId, attemptId)) {
            return;
        }
        commonAttemptId = attemptId;
        commonStartedAtElapsed = SystemClock.elapsedRealtime();
        commonProps.clear();
        commonProps.put("add_attempt_id", attemptId);
        // The trace id starts as the attempt id and is replaced by the uid prefix once
        // updateDeviceUid sees a uid.
        commonProps.put("add_trace_id", attemptId);
        commonProps.put("add_mode", "qr");
        commonProps.put("entry", "");
        commonProps.put("source_page", "");
        commonProps.put("device_uid", "");
        commonProps.put("device_type", "");
        commonProps.put("product_model", "");
        commonProps.put("uid_prefix", "");
        commonProps.put("ble_proto", 0);
        commonProps.put("is_retry", false);
    }

    /**
     * Records a uid unless the current one already starts with it, so shorter prefixes never
     * replace a longer uid. For example, with "ABCDEFGHIJ" held, "ABCD" is ignored. "ZZ12"
     * replaces it, and because it does not start with "ABCDEFGH", the prefix and trace id become
     * "ZZ12".
     */
    private void updateDeviceUid(String deviceUidPrefix) {
        if (TextUtils.isEmpty(deviceUidPrefix)) {
            return;
        }
        String currentUid = getStringProp(commonProps, "device_uid");
        if (!TextUtils.isEmpty(currentUid) && currentUid.startsWith(deviceUidPrefix)) {
            return;
        }
        commonProps.put("device_uid", deviceUidPrefix);
        String uidPrefix = getStringProp(commonProps, "uid_prefix");
        if (TextUtils.isEmpty(uidPrefix) || !deviceUidPrefix.startsWith(uidPrefix)) {
            uidPrefix = getUidPrefix(deviceUidPrefix);
            commonProps.put("uid_prefix", uidPrefix);
            commonProps.put("add_trace_id", uidPrefix);
        }
    }

    private String getUidPrefix(String deviceUidPrefix) {
        if (TextUtils.isEmpty(deviceUidPrefix)) {
            return "";
        }
        // Takes at most the first 8 characters; "ABCDEFGHIJ" gives "ABCDEFGH", and a 5-character
        // uid is returned whole.
        return deviceUidPrefix.substring(0, Math.min(8, deviceUidPrefix.length()));
    }

    /**
     * Priority order: relay camera, then relay router, then 4G; anything else is a WiFi camera.
     */
    private String getDeviceType(boolean is4g, boolean isRelayRouter, boolean isRelayCamera) {
        if (isRelayCamera) {
            return "relay-camera";
        }
        if (isRelayRouter) {
            return "relay-router";
        }
        if (is4g) {
            return "4g-camera";
        }
        return "wifi-camera";
    }

    /**
     * Prefers a positive modelNum, then a non-empty shape_id; otherwise returns "", which
     * updateAddContext treats as nothing to record.
     */
    private String getProductModel(Device device) {
        if (device != null && device.deviceInfo != null) {
            if (device.deviceInfo.modelNum > 0) {
                return String.valueOf(device.deviceInfo.modelNum);
            }
            if (!TextUtils.isEmpty(device.deviceInfo.shape_id)) {
                return device.deviceInfo.shape_id;
            }
        }
        return "";
    }

    /**
     * Maps the device's BLE type to 2 for GATT and 1 for NUMOL; a null device or any other type
     * gives 0.
     */
    private int getBleProto(Device device) {
        if (device == null) {
            return 0;
        }
        int bleType = device.bleType;
        if (bleType == Device.BLE_TYPE_GATT) {
            return 2;
        }
        if (bleType == Device.BLE_TYPE_NUMOL) {
            return 1;
        }
        return 0;
    }

    /**
     * Any non-String value, including null or a missing key, reads as "", so callers can use
     * isEmpty checks without a null guard.
     */
    private String getStringProp(Map<String, Object> props, String key) {
        Object value = props == null ? null : props.get(key);
        return value instanceof String ? (String) value : "";
    }

    /**
     * Copies entries with a non-null key and value; a null source leaves the target unchanged.
     */
    private void putNonNullProps(Map<String, Object> target, Map<String, Object> source) {
        if (source == null) {
            return;
        }
        Iterator<Map.Entry<String, Object>> iterator = source.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Object> entry = iterator.next();
            if (entry.getKey() != null && entry.getValue() != null) {
                target.put(entry.getKey(), entry.getValue());
            }
        }
    }

    private boolean isRelayDevice(Device device) {
        return device != null && device.deviceInfo != null && (DeviceUtil.isRelayRouter(device.deviceInfo.deviceType)
                || device.deviceInfo.deviceType == 35);
    }

    /**
     * Creates a connect tracker from a context snapshot. An empty source page is passed so this
     * call never sets source_page in the context; sourcePage goes to the tracker separately. It
     * also passes the attempt's start time, the elapsed-realtime clock and trackConnectionEvent,
     * so events sent through that callback skip the commonProps merge.
     */
    public synchronized AddDeviceConnectTracker newConnectTracker(String deviceUidPrefix, boolean is4g, boolean isBle, boolean isRelayRouter, String sourcePage) {
        Map<String, Object> props = newCommonProps(defaultAddMode(isBle), "", deviceUidPrefix, is4g, isBle, isRelayRouter, false);
        String connectingEvent = is4g ? "4g_device_connecting" : "wifi_device_connecting";
        // Connect type combines network kind and transport: for example, 4G over BLE gives
        // 4g_ble_config, and WiFi without BLE gives wifi_qr_config.
        String connectType = is4g ? (isBle ? "4g_ble_config" : "4g_qr_polling") : (isBle ? "wifi_ble_config" : "wifi_qr_config");
        return new AddDeviceConnectTracker(props, connectingEvent, sourcePage, connectType, isBle, commonStartedAtElapsed, SystemClock::elapsedRealtime, this::trackConnectionEvent);
    }

}
