/*
 * Decides whether cached device info may be used again. Its UID must match the requested one, its
 * GATT session must equal the active session, which must be positive, and its age must lie between
 * 0 and 15 s.
 */
package cn.sylato.device.ble.task;

/**
 * 复用由 GATT session 与时间共同约束，避免旧会话或过期数据被再次使用。
 */
public final class BleDeviceInfoReusePolicy {
    public static final long MAX_AGE_MS = 15_000L;

    private BleDeviceInfoReusePolicy() {
    }

    public static boolean canReuse(
            String requestedUid,
            String dataUid,
            long dataSessionId,
            long activeSessionId,
            long dataTimestampMs,
            long nowMs
    ) {
        long ageMs = nowMs - dataTimestampMs;
        // dataUid must be longer than 6, so a bare 6-character prefix never qualifies, and a
        // timestamp later than now gives a negative age and fails.
        return matchesUid(requestedUid, dataUid)
                && dataUid.length() > 6
                && activeSessionId > 0
                && dataSessionId == activeSessionId
                && ageMs >= 0
                && ageMs <= MAX_AGE_MS;
    }

    public static boolean matchesUid(String requestedUid, String dataUid) {
        // A 6-character request matches any UID starting with it, e.g. "ABC123" matches
        // "ABC123XYZ"; a longer request needs exact equality.
        return requestedUid != null
                && dataUid != null
                && requestedUid.length() >= 6
                && dataUid.length() >= 6
                && (requestedUid.equals(dataUid)
                || (requestedUid.length() == 6 && dataUid.startsWith(requestedUid)));
    }
}
