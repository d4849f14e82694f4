/*
 * Sends device telemetry to the server: a position update through ServerApiClient when a device
 * has moved far enough, and several named events through NewApiHttpClient.updateLog as string maps
 * whose _e key names the event. Each updateLog-based method builds its map and posts it inside a
 * try block, so any exception, including one from a null device, is printed and that report is
 * dropped. distance2 supplies the kilometre distance that reportGps compares against its
 * thresholds, and escapeJson prepares strings for the hand-built JSON in updateLog.
 */
package cn.sylato.player.util;

import android.annotation.SuppressLint;
import android.util.Log;

import cn.sylato.util.DateUtil;

import com.cysatec.Device;
import com.blankj.utilcode.util.LogUtils;
import com.http.NewApiHttpClient;
import com.http.ServerApiClient;
import com.sylato.serverapi.type.UbiaApiType_AppUpdateDeviceRequest;
import com.sylato.serverapi.type.UbiaApiType_GeoInfo;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.net.URLEncoder;
import java.util.HashMap;

public class ReportUtils {
    private static final String TAG = ReportUtils.class.getSimpleName() + "@" + Integer.toHexString(AutoSleepTimerManager.class.hashCode());

    /**
     * Great-circle distance in km from degrees by the spherical law of cosines: v is the cosine of
     * the central angle, acos turns it into radians, and the radius scales it. Example: (0, 0) to
     * (0, 1) gives v = cos(1°), an angle of 0.017453 rad, about 111.2 km. For identical points
     * rounding can push v just above 1, making acos NaN; every comparison with NaN is false, so
     * reportGps then sends nothing.
     */
    public static double distance2(double lat1, double lng1, double lat2, double lng2) {
        double rad = Math.PI / 180;
        double v = Math.sin(lat1 * rad)*Math.sin(lat2 * rad)+
                Math.cos(lat1 * rad)*Math.cos(lat2 * rad)*
                        Math.cos(lng2 * rad - lng1 * rad);
        double radiusKm = 6371.393; // 地球半径 千米
        return Math.acos(v)*radiusKm;
    }
    @SuppressLint("CheckResult")
    public static void reportGps(Device mDev, String mDeviceID) {
        LogUtils.eTag(TAG, "reportGps ");
        // A null device, gnss other than 1, or a latitude or longitude of exactly 0 ends the
        // method with no request.
        if(mDev != null) {
            if(mDev.deviceInfo.gnss == 1
                    && mDev.deviceInfo.latitude != 0
                    && mDev.deviceInfo.longitude != 0
            ) {
                UbiaApiType_AppUpdateDeviceRequest req = new UbiaApiType_AppUpdateDeviceRequest();
                UbiaApiType_GeoInfo geo = new UbiaApiType_GeoInfo();

                // Kilometres between the current fix and lastLatitude/lastLongitude; this method
                // reads the last position but never updates it.
                double dist = distance2(mDev.deviceInfo.latitude, mDev.deviceInfo.longitude, mDev.deviceInfo.lastLatitude, mDev.deviceInfo.lastLongitude);
                LogUtils.eTag(TAG, "reportGps withGps=" + mDev.deviceInfo.withGps +
                         ", latitude=" + mDev.deviceInfo.latitude + ",longitude=" + mDev.deviceInfo.longitude + "," + dist);
                // withGps 1 reports after a move of more than 0.2 km, withGps 2 only after more
                // than 2 km. Example: a 0.5 km move is sent as app_gps when withGps is 1 but not
                // at all when it is 2; any other withGps value leaves source null.
                if (mDev.deviceInfo.withGps == 1 && dist > 0.2) {//gps
                    geo.source = "app_gps";
                } else if (mDev.deviceInfo.withGps == 2 && dist > 2) {//lbs
                    geo.source = "app_lbs";
                }
                if (geo.source != null) {
                    // Unix time in seconds.
                    geo.at = System.currentTimeMillis() / 1000;
                    req.device_uid = mDeviceID;
                    req.geo_info = geo;

                    // Fire-and-forget: the call runs on the io scheduler, the reply is ignored,
                    // and a failure is only logged with its message and cause.
                    ServerApiClient.getApiService().callAppUpdateDevice(req).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread()).subscribe(callAppUpdateDeviceReply -> {
                    }, throwable -> LogUtils.eTag(TAG, "reportGps onFailure:" + throwable.getMessage() + throwable.getCause()));

                }
            }
        }
    }

    // 直播结束
    public static void reportLiveEnd(Device device,
                                     boolean is_failed,
                                     String error_code_e,
                                     int begin_utc_i,
                                     int duration_sec_i,
                                     String net_type_e,
                                     String firm_ver,
                                     String firm_modelnum,
                                     String mver_4g,
                                     String mver_wifi,
                                     String hw_package) {
        try {
            // A null device throws on getUid here, which the catch below turns into a printed
            // stack trace with nothing sent.
            LogUtils.dTag(TAG, "reportLiveEnd() " +
                    device.getUid() +
                    " isFailed=" + is_failed +
                    " error_code_e=" + error_code_e +
                    " begin_utc_i=" + begin_utc_i +
                    " duration_sec_i=" + duration_sec_i +
                    " net_type_e=" + net_type_e +
                    " firm_ver=" + firm_ver +
                    " firm_modelnum=" + firm_modelnum +
                    " mver_4g=" + mver_4g +
                    " mver_wifi=" + mver_wifi +
                    " hw_package=" + hw_package
            );
            // The boolean and ints are sent as their text; a null string argument is stored as a
            // null map value.
            HashMap<String, String> param = new HashMap<>();
            param.put("_e", "live_end");
            param.put("uid", device.getUid());
            param.put("is_failed", String.valueOf(is_failed));//直播是否失败
            param.put("err_scope_e", error_code_e);//错误码
            param.put("begin_utc_i", String.valueOf(begin_utc_i));//连接/重连时间戳
            param.put("duration_sec_i", String.valueOf(duration_sec_i));//时长(秒)
            param.put("net_type_e", net_type_e);//连接类型
            param.put("firm_ver", firm_ver);//设备硬件固件版本号
            param.put("firm_modelnum", firm_modelnum);//设备硬件固件modenum
            param.put("mver_4g", mver_4g);
            param.put("mver_wifi", mver_wifi);
            param.put("hw_package", hw_package);//硬件标识(包名)

            NewApiHttpClient.getInstance().updateLog(param);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 需要推送Token报警
     */
    public static void reportNeedPushToken() {
        try {
            HashMap<String, String> param = new HashMap<>();
            // Carries only the event name, with no device or uid.
            param.put("_e", "android_need_push_token");

            NewApiHttpClient.getInstance().updateLog(param);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * P2P异常上报信息
     */
    public static void reportP4PException(Device device,
                                             String error_code_e,
                                             String net_type_e,
                                             String firm_ver,
                                             String firm_modelnum,
                                             String mver_4g,
                                  String mver_wifi,
                                  String hw_package) {
        try {
            LogUtils.dTag(TAG, "reportP4PException() " +
                    device.getUid() +
                    " error_code_e=" + error_code_e +
                    " net_type_e=" + net_type_e +
                    " firm_ver=" + firm_ver +
                    " firm_modelnum=" + firm_modelnum +
                    " mver_4g=" + mver_4g +
                    " mver_wifi=" + mver_wifi +
                    " hw_package=" + hw_package
            );
            HashMap<String, String> param = new HashMap<>();
            // Unlike live_end and tfcard_err, the error code goes under err_code rather than
            // err_scope_e, and no failure flag, time or duration is included.
            param.put("_e", "dev_p4p_err");
            param.put("uid", device.getUid());
            param.put("err_code", error_code_e);
            param.put("net_type_e", net_type_e);
            param.put("firm_ver", firm_ver);
            param.put("firm_modelnum", firm_modelnum);
            param.put("mver_4g",mver_4g);
            param.put("mver_wifi", mver_wifi);
            param.put("hw_package", hw_package);

            NewApiHttpClient.getInstance().updateLog(param);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportPushTokenRetry(Device device,
                                     boolean is_failed,
                                     String error_code_e,
                                     int begin_utc_i,
                                     int duration_sec_i,
                                     String net_type_e,
                                     String firm_ver,
                                     String firm_modelnum,
                                     String mver_4g,
                                     String mver_wifi,
                                     String hw_package) {
        try {
            // Builds and posts a map identical to reportLiveEnd's: event live_end, the same keys
            // and the same reportLiveEnd() log prefix.
            LogUtils.dTag(TAG, "reportLiveEnd() " +
                    device.getUid() +
                    " isFailed=" + is_failed +
                    " error_code_e=" + error_code_e +
                    " begin_utc_i=" + begin_utc_i +
                    " duration_sec_i=" + duration_sec_i +
                    " net_type_e=" + net_type_e +
                    " firm_ver=" + firm_ver +
                    " firm_modelnum=" + firm_modelnum +
                    " mver_4g=" + mver_4g +
                    " mver_wifi=" + mver_wifi +
                    " hw_package=" + hw_package
            );
            HashMap<String, String> param = new HashMap<>();
            param.put("_e", "live_end");
            param.put("uid", device.getUid());
            param.put("is_failed", String.valueOf(is_failed));//直播是否失败
            param.put("err_scope_e", error_code_e);//错误码
            param.put("begin_utc_i", String.valueOf(begin_utc_i));//连接/重连时间戳
            param.put("duration_sec_i", String.valueOf(duration_sec_i));//时长(秒)
            param.put("net_type_e", net_type_e);//连接类型
            param.put("firm_ver", firm_ver);//设备硬件固件版本号
            param.put("firm_modelnum", firm_modelnum);//设备硬件固件modenum
            param.put("mver_4g", mver_4g);
            param.put("mver_wifi", mver_wifi);
            param.put("hw_package", hw_package);//硬件标识(包名)

            NewApiHttpClient.getInstance().updateLog(param);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // tfcard_err SD卡信息上报
    public static void reportTFCardException(Device device,
                                             String error_code_e,
                                             String net_type_e,
                                             String firm_ver,
                                             String firm_modelnum,
                                             String mver_4g,
                                             String mver_wifi,
                                             String hw_package) {
        try {
            LogUtils.dTag(TAG, "reportTFCardException() " +
                    device.getUid() +
                    " error_code_e=" + error_code_e +
                    " net_type_e=" + net_type_e +
                    " firm_ver=" + firm_ver +
                    " firm_modelnum=" + firm_modelnum +
                    " mver_4g=" + mver_4g +
                    " mver_wifi=" + mver_wifi +
                    " hw_package=" + hw_package
            );
            HashMap<String, String> param = new HashMap<>();
            // Same keys as dev_p4p_err except that the error code goes under err_scope_e.
            param.put("_e", "tfcard_err");
            param.put("uid", device.getUid());
            param.put("err_scope_e", error_code_e);
            param.put("net_type_e", net_type_e);
            param.put("firm_ver", firm_ver);
            param.put("firm_modelnum", firm_modelnum);
            param.put("mver_4g", mver_4g);
            param.put("mver_wifi", mver_wifi);
            param.put("hw_package", hw_package);

            NewApiHttpClient.getInstance().updateLog(param);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 日志上报弹窗 */
    public static void updateLog(String reason_type,
                                 String tip,
                                 Boolean commandTimeout,
                                 String commend,
                                 Integer commandSendResult,
                                 Integer commandOperationResult,
                                 String uid,
                                 int battery,
                                 long warningTime,
                                 String pict) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("uid", uid);
            params.put("reason_type", reason_type);
            // Hand-built JSON: tip, commend and pict are escaped and quoted, while battery,
            // warningTime and the three nullable command values go in bare, so a null Boolean or
            // Integer becomes the JSON literal null. A null string passes through escapeJson as
            // null and is printed as the quoted text "null".
            String logExtra = String.format("{\"battery\":%s,\"tip\":\"%s\",\"commend\":\"%s\",\"CommandTimeout\":%s,\"CommandSendResult\":%s,\"commandOperationResult\":%s,\"warningTime\":%s,\"pir_freq_types\":\"%s\"}",
                    battery,
                    escapeJson(tip),
                    escapeJson(commend),
                    commandTimeout,
                    commandSendResult,
                    commandOperationResult,
                    warningTime,
                    escapeJson(pict));
            params.put("time", DateUtil.formatToNormalStyle(System.currentTimeMillis()));
            // The JSON is URL-encoded as UTF-8 into extra_info; the checked encoding exception is
            // caught below like any other failure.
            params.put("extra_info", URLEncoder.encode(logExtra, "UTF-8"));
            params.put("_e", "popup_window");

            Log.d("report..", "logExtra=" + logExtra);

            NewApiHttpClient.getInstance().updateLog(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String escapeJson(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
