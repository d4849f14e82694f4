/*
 * Records the connect and bind steps of one add-device attempt as analytics events sent to an
 * EventSink. Each event carries a copy of the shared context plus page, request and protocol
 * fields. finish and switchToBle call start first, and qrGenerated calls it after a non-empty QR,
 * so a single "device_connect" step is emitted before any bind or switch step. Once finish or
 * finishSuccess sets the result, later state-changing calls return early. The context map is
 * updated as UIDs and BLE details are observed, so later events carry the newest values, and all
 * public instance methods lock on the tracker.
 */
package cn.sylato.device.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.LongSupplier;

/** WiFi/4G connect step tracking for the shared add-device flow. */
public final class AddDeviceConnectTracker {
    /**
     * Receives each event name with a freshly built property map per call.
     */
    public interface EventSink { void track(String eventName, Map<String, Object> properties); }

    /**
     * Private copy of the caller's base context; updateUid and switchToBle add or replace keys in
     * it, never in the caller's map.
     */
    private final Map<String, Object> context;
    private final EventSink sink;
    private final LongSupplier clock;
    private final String pageId;
    private final String requestId;
    /**
     * Fixed at construction and reported as connect_protocol, while protocol starts equal to it
     * and changes on a BLE switch, reported as final_connect_protocol.
     */
    private final String initialProtocol;
    private final boolean initialBle;
    private final long startedAt;
    private String protocol;
    /**
     * Null until finish runs; any non-null value ends tracking for this attempt.
     */
    private String result;
    private boolean started;
    private boolean qrReported;
    /**
     * Set only by finishSuccess and handed back by confirmedSuccessFunction after its checks pass.
     */
    private Long confirmedSuccessFunction;

    public AddDeviceConnectTracker(Map<String, Object> baseContext, String pageId,
            String requestId, String initialProtocol, boolean initialBle, long startedAt,
            LongSupplier clock, EventSink sink) {
        // Copying here keeps later context updates from reaching the caller's map.
        this.context = new HashMap<>(baseContext);
        this.pageId = pageId; this.requestId = requestId; this.initialProtocol = initialProtocol;
        this.protocol = initialProtocol; this.initialBle = initialBle; this.clock = clock;
        this.sink = sink; this.startedAt = startedAt;
    }

    /** Length-delimit cache-key dimensions so e.g. ("a:b", "") cannot collide. */
    private static String keyPart(String value) {
        // The length prefix makes the boundaries unambiguous: "ab" gives ":2:ab", "" gives ":0:",
        // and null gives ":-1:", so null and empty never produce the same key.
        return value == null ? ":-1:" : ":" + value.length() + ":" + value;
    }
    /**
     * Example: ("s", "p", "wifi", null, false) gives "s:1:p:4:wifi:-1::wifi". The session id is
     * not length-delimited because it always comes first.
     */
    public static String viewModelKey(String scanSessionId, String pageId, String protocol,
            String deviceUid, boolean manual4g) {
        return scanSessionId + keyPart(pageId) + keyPart(protocol)
                + keyPart(deviceUid) + (manual4g ? ":4g" : ":wifi");
    }

    /**
     * Builds a new map per event so steps can add fields without touching context; the four fixed
     * keys overwrite any context entries with the same names.
     */
    private Map<String, Object> properties() {
        Map<String, Object> properties = new HashMap<>(context);
        properties.put("page_id", pageId);
        properties.put("request_id", requestId);
        properties.put("connect_protocol", initialProtocol);
        properties.put("final_connect_protocol", protocol);
        return properties;
    }

    /**
     * Both values must be non-empty, and they match when equal or when a 6-character value is the
     * start of the other, e.g. "ABC123XYZ" matches "ABC123".
     */
    private boolean sameDevice(String expected, String actual) {
        return expected != null && !expected.isEmpty() && actual != null && !actual.isEmpty()
                && (expected.equals(actual)
                || actual.length() == 6 && expected.startsWith(actual)
                || expected.length() == 6 && actual.startsWith(expected));
    }
    /**
     * Empty values are ignored, and a stored UID that already starts with the new value is kept,
     * so a short prefix never replaces a full UID. A new UID resets uid_prefix and add_trace_id to
     * its first 8 characters unless the existing prefix still matches: "ABCDEFGHIJ" with no prefix
     * gives "ABCDEFGH".
     */
    private void updateUid(String value) {
        if (value == null || value.isEmpty()) return;
        Object current = context.get("device_uid");
        if (current instanceof String && ((String) current).startsWith(value)) return;
        context.put("device_uid", value); Object prefix = context.get("uid_prefix");
        if (prefix instanceof String && !((String) prefix).isEmpty() && value.startsWith((String) prefix))
            return;
        prefix = value.substring(0, Math.min(8, value.length()));
        context.put("uid_prefix", prefix); context.put("add_trace_id", prefix);
    }
    /**
     * Returns the stored value only after a success whose requestId equals the given result string
     * and when both observed UIDs match the current device_uid under sameDevice; otherwise null.
     */
    public synchronized Long confirmedSuccessFunction(String result, String observedUid1,
            String observedUid2) {
        if (!isSuccess() || confirmedSuccessFunction == null || result == null || result.isEmpty()
                || !Objects.equals(requestId, result)) return null;
        String current = (String) context.get("device_uid");
        return sameDevice(current, observedUid1)
                && sameDevice(current, observedUid2) ? confirmedSuccessFunction : null;
    }
    public synchronized boolean finish(String result, String detail, String resultUid,
            boolean passedUid, boolean hasEffectiveToken, int code, String message) {
        // Returns false for a second finish, so each attempt reports one result.
        if (hasResult()) return false;
        // The UID is updated before start so the connect step already carries it, and start runs
        // before result is set because start skips once a result exists.
        updateUid(resultUid); start(hasEffectiveToken); this.result = result;
        // Aborts skip the bind step and are reported only through the result event.
        if (!"abort".equals(result)) {
            Map<String, Object> step = properties();
            step.put("step_id", "device_bind"); step.put("bind_api",
                    passedUid ? "ble_check_add_result" : "check_add_device_result");
            step.put("bind_result", "success".equals(result) ? "success" : "fail");
            if (!"success".equals(result)) { step.put("error_code", code); step.put("error_msg",
                    message == null ? "" : message); step.put("fail_reason", detail); }
            sink.track("add_device_step", step);
        }
        Map<String, Object> properties = properties(); properties.put("result", result);
        properties.put("result_detail", detail); properties.put("fail_scope", "device_bind");
        // Clamped at zero in case the clock reads earlier than startedAt.
        properties.put("duration_ms", Math.max(0, clock.getAsLong() - startedAt));
        if (!"success".equals(result)) { properties.put("error_code", code); properties.put(
                "error_msg", message == null ? "" : message); properties.put("fail_reason", detail); }
        // For aborts, detail is reported as the cancel action.
        if ("abort".equals(result)) {
            properties.put("cancel_action", detail); properties.put("cancel_reason", "user_cancel");
            properties.put("cancel_page_id", pageId);
        }
        sink.track("add_device_result", properties); return true;
    }
    public synchronized boolean finishSuccess(long confirmedFunction, String resultUid,
            boolean passedUid, boolean hasEffectiveToken) {
        // The check repeats here so the confirmed value is not overwritten after a result exists;
        // under the same lock the following finish call then cannot return false.
        if (hasResult()) return false;
        confirmedSuccessFunction = confirmedFunction;
        return finish("success", "success", resultUid, passedUid, hasEffectiveToken, 0, "");
    }
    public synchronized boolean hasResult() { return result != null; }
    public synchronized boolean isSuccess() { return "success".equals(result); }
    public synchronized void qrGenerated(String qrContent, String qrUid,
            boolean hasEffectiveToken) {
        // Skipped for flows that began over BLE, after the first report, or after a result.
        // qrReported is set even for empty content, so a failed QR is reported once.
        if (initialBle || qrReported || hasResult()) return;
        qrReported = true; updateUid(qrUid); boolean success = qrContent != null && !qrContent.isEmpty();
        Map<String, Object> properties = properties();
        properties.put("step_id", "app_qr_generate");
        // The QR step reports its own page id, chosen by whether pageId starts with "4g".
        if (pageId.startsWith("4g")) properties.put("page_id", "4g_qrcode_connecting");
        else properties.put("page_id", "wifi_qrcode_connecting");
        properties.put("qr_generate_result", success ? "success" : "fail");
        properties.put("qr_content", qrContent == null ? "" : qrContent);
        properties.put("qr_content_len", qrContent == null ? 0 : qrContent.length());
        sink.track("add_device_step", properties);
        // The connect step starts only once a usable QR exists.
        if (success) start(hasEffectiveToken);
    }
    public synchronized void start(boolean hasEffectiveToken) {
        if (started || hasResult()) return; started = true;
        Map<String, Object> properties = properties(); properties.put("step_id", "device_connect");
        properties.put("has_temp_token", hasEffectiveToken); sink.track("add_device_step", properties);
    }
    public synchronized void switchToBle(String uid, boolean is4g, int bleProtocol,
            boolean hasEffectiveToken) {
        String to = is4g ? "4g_ble_config" : "wifi_ble_config";
        // A switch to the protocol already in use is ignored, and start runs first so the connect
        // step precedes the switch step.
        if (hasResult() || to.equals(protocol)) return; start(hasEffectiveToken);
        // Context is updated before properties is built so the switch event already carries
        // ble_proto and is_scan_to_ble.
        updateUid(uid); context.put("ble_proto", bleProtocol);
        context.put("is_scan_to_ble", Boolean.TRUE); Map<String, Object> properties = properties();
        properties.put("step_id", "connect_protocol_switch"); properties.put("from_protocol", protocol);
        // from_protocol was read before this assignment, so it holds the previous protocol.
        properties.put("to_protocol", to); sink.track("add_device_step", properties); this.protocol = to;
    }
}
