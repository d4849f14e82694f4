package cn.sylato.util;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.LogUtils;

/**
 * Debug log of the media decoding path (frames, SEI, playback position). It is chatty, so it
 * writes only in a debuggable build.
 */
public class LogDecoderUtils {

    public static boolean isLoggingEnabled() {
        return AppUtils.isAppDebug();
    }

    public static void dTag(String tag, Object... contents) {
        if (isLoggingEnabled()) {
            LogUtils.dTag(tag, contents);
        }
    }
}
