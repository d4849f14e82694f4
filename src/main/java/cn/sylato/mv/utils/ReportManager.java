package cn.sylato.mv.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps error reports from repeating: the same error code for the same device is reported at
 * most once per REPORT_INTERVAL_MS.
 */
public class ReportManager {
    /** Least time between two reports of the same uid and code. */
    public static final long REPORT_INTERVAL_MS = 60 * 1000L;

    private static final ReportManager INSTANCE = new ReportManager();
    /** Last report time, keyed by uid and code. */
    private final Map<String, Long> lastReportTime = new HashMap<>();

    public static ReportManager get() {
        return INSTANCE;
    }

    /**
     * Whether a report of code for uid may go out at nowMs; a true answer counts as the report.
     */
    public synchronized boolean isCanReport(String uid, int code, long nowMs) {
        String key = uid + "#" + code;
        Long last = lastReportTime.get(key);
        if (last != null && nowMs - last < REPORT_INTERVAL_MS) {
            return false;
        }
        lastReportTime.put(key, nowMs);
        return true;
    }

    /**
     * Forgets all past reports, so each may go out again.
     */
    public synchronized void clearMap() {
        lastReportTime.clear();
    }
}
