package cn.sylato.util;

import com.blankj.utilcode.util.LogUtils;

/**
 * Debug log of the media decoding path (frames, SEI, playback position). It is chatty, so it
 * writes only while switched on.
 */
public class LogDecoderUtils {

    private static volatile boolean loggingEnabled = false;

    public static boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    public static void dTag(String tag, Object... contents) {
        if (loggingEnabled) {
            LogUtils.dTag(tag, contents);
        }
    }
}
