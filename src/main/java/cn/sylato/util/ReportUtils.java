/*
 * Sends named events to the server log through NewApiHttpClient.updateLog. Each event is a string
 * map whose "_e" key holds the event name, plus any extra fields. Exceptions from building or
 * sending an event are caught, so reporting never breaks the caller.
 */
package cn.sylato.util;

import com.blankj.utilcode.util.LogUtils;
import com.http.NewApiHttpClient;

import java.util.HashMap;
import java.util.Map;

/**
 * 日志上报工具类
 */
public final class ReportUtils {

    private ReportUtils() {
    }

    /**
     * 上报需要推送token事件
     */
    public static void reportNeedPushToken() {
        try {
            Map<String, String> logParams = new HashMap<>();
            logParams.put("_e", "android_need_push_token");
            NewApiHttpClient.getInstance().updateLog(logParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param supplier 厂商
     * @param type     上报类型
     */
    public static void reportPushTokenRetryFailed(String supplier, String type) {
        // A Google supplier is not reported when UbiaUtil.isLanguageCns() is true. The supplier is
        // dereferenced only in that case, and a null value then throws an exception that is caught
        // and logged.
        try {
            if (UbiaUtil.isLanguageCns() && supplier.equals("google")) {
                return;
            }
            Map<String, String> logParams = new HashMap<>();
            logParams.put("_e", "android_push_get_token_failed");
            logParams.put("from", supplier);
            logParams.put("handle_type", type);
            NewApiHttpClient.getInstance().updateLog(logParams);
        } catch (RuntimeException e) {
            LogUtils.eTag("ReportUtils", "推送令牌重试失败事件上报异常", e);
        }
    }
}
