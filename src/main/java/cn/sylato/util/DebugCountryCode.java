/*
 * Holds one process-wide simulated country code that `resolve` prefers over the real one when it
 * is set. `save` normalizes input to upper case and stores it only when it is exactly two letters
 * and enabled; anything else clears it.
 */
package cn.sylato.util;

import com.blankj.utilcode.util.LogUtils;

import java.util.Locale;

/**
 * Debug 进程内全局生效的国家码模拟状态（调试开关）依靠调试具代码
 */
public final class DebugCountryCode {

    /**
     * `volatile` makes a code saved on one thread visible to `resolve` calls on other threads.
     */
    private static volatile String countryCode;


    private DebugCountryCode() {
    }


    /** 判断国家码优先级（ 如果调试模式中也有模拟，就使用模拟的国家码，否则使用APP获取到的国家码） */
    public static String resolve(String country) {
        String simulated =countryCode ;
        LogUtils.dTag("DebugCountryCode","onStart,模拟国家码 countryCode ="+countryCode+",实际国家码="+country);
        if (null != simulated){
            return simulated;
        }else {
            return country;
        }
    }

    /**  保存模拟国家码。 enabled=false 时等同于清除  */
    public static void save(boolean enabled, String code) {
        String normalized = code == null ? "" : code.trim().toUpperCase(Locale.US);
        // For example, " us " becomes "US", while "USA" or "u1" clear the stored code.
        countryCode = (enabled && normalized.matches("[A-Z]{2}")) ? normalized : null;
    }

    /** 获取模拟国家码*/
    public static String get() {
        return countryCode;
    }

    public static void clear() {
        countryCode = null;
    }
}
