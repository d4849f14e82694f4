/*
 * Computes a retry deadline from a start time and gives the delay before the next retry, or -1
 * when too little time is left for one.
 */
package cn.sylato.device.ble.task;

/**
 * 蓝牙配网的总等待窗口。只要仍在窗口内就按固定间隔重试。
 */
public final class BleConnectWaitWindow {
    public static final long ADD_PRECHECK_TIMEOUT_MS = 8_000L;

    private final long deadline;
    private final long retryInterval;

    public BleConnectWaitWindow(long startedAtMs, long timeoutMs, long retryIntervalMs) {
        this.deadline = startedAtMs + Math.max(1L, timeoutMs);
        this.retryInterval = Math.max(1L, retryIntervalMs);
    }

    public long remaining(long nowMs) {
        return Math.max(0L, deadline - nowMs);
    }

    public long retryDelay(long nowMs) {
        long remaining = remaining(nowMs);
        // E.g. deadline 10000, interval 2000, now 8500: 1500 ms remain, not more than the
        // interval, so -1 and no retry.
        if (remaining <= retryInterval) {
            return -1L;
        }
        return retryInterval;
    }
}
