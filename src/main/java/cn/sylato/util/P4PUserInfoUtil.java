/*
 * Works out the device's current network class and app identity and passes them to the native P4P
 * management calls in UBICAPIs. setNetType maps the active network to a code through
 * getP4PNetType, which asks is5G only for cellular networks. setUserInfo always refreshes the
 * network type first. It then sends the user id, the OS release and a packed app version, but only
 * when the id is non-empty. Every native call is wrapped so that a failure is logged and never
 * reaches the caller.
 */
package cn.sylato.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.LogUtils;
import com.sylato.p4p.UBICAPIs;

import java.nio.charset.StandardCharsets;

public final class P4PUserInfoUtil {

    private static final String TAG = "P4PUserInfoUtil";

    private P4PUserInfoUtil() {
    }

    /**
     * 获取网络类型：0 无网络，1 wifi，2 移动网络，3 5G。
     */
    @SuppressLint("MissingPermission")
    private static int getP4PNetType(Context context) {
        // A missing connectivity manager, active network or capabilities object each gives 0, the
        // no-network code.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return 0;
        }
        Network network = manager.getActiveNetwork();
        if (network == null) {
            return 0;
        }
        NetworkCapabilities capabilities = manager.getNetworkCapabilities(network);
        if (capabilities == null) {
            return 0;
        }
        // Wi-Fi is tested before cellular, so a network that reports both transports is classed as
        // 1.
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return 1;
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return is5G(context) ? 3 : 2;
        }
        // Transports other than Wi-Fi and cellular, such as ethernet, fall through to 0.
        return 0;
    }

    @SuppressLint("MissingPermission")
    private static boolean is5G(Context context) {
        // NETWORK_TYPE_NR needs Android Q (API 29), so on older systems the answer is always
        // false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return false;
        }
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Without READ_PHONE_STATE the method returns false before it calls
            // getDataNetworkType. Any exception is logged and also treated as not 5G.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
            return telephonyManager != null
                    && telephonyManager.getDataNetworkType() == TelephonyManager.NETWORK_TYPE_NR;
        } catch (Throwable e) {
            LogUtils.dTag(TAG, "is5G failed:" + e.getMessage());
            return false;
        }
    }

    /**
     * versionStr 格式 xx.yy.zz
     * @param versionStr 例如 1.5.22
     * @return long 数据：
     *     0-7位: xx
     *     8-15位: yy
     *     16-31位: zz
     */
    public static long packAppVersion(String versionStr) {
        // Parts missing from the end count as 0. For example, "1.5.22" gives 1 | 5<<8 | 22<<16 =
        // 1443073, and "2.1" gives 2 | 1<<8 = 258.
        if (TextUtils.isEmpty(versionStr)) {
            return 0;
        }
        String[] parts = versionStr.split("\\.");
        long xx = parseVersionPart(parts, 0, 0xFF);
        long yy = parseVersionPart(parts, 1, 0xFF);
        long zz = parseVersionPart(parts, 2, 0xFFFF);
        return xx | (yy << 8) | (zz << 16);
    }

    /**
     * Only the leading digits of a part are used, so "22-beta" gives 22 and "rc1" gives 0. The
     * value is clamped to max, so 300 in the first part becomes 255. A digit run too long for a
     * long throws NumberFormatException, which is turned into 0.
     */
    private static long parseVersionPart(String[] parts, int index, int max) {
        if (parts == null || index >= parts.length || TextUtils.isEmpty(parts[index])) {
            return 0;
        }
        String partStr = parts[index].trim();
        int endIndex = 0;
        while (endIndex < partStr.length() && Character.isDigit(partStr.charAt(endIndex))) {
            endIndex++;
        }
        if (endIndex == 0) {
            return 0;
        }
        try {
            long value = Long.parseLong(partStr.substring(0, endIndex));
            return Math.min(value, max);
        } catch (NumberFormatException ignored) {
            return 0;
        }
    }

    public static void setNetType(Context context) {
        if (context == null) {
            return;
        }
        // The application context is passed on, so the receiver's or activity's context is not
        // held beyond this call.
        int netType = getP4PNetType(context.getApplicationContext());
        try {
            // The native return code is only logged; callers cannot tell whether the call
            // succeeded.
            int ret = UBICAPIs.p4p_mgmt_set_nettype(netType);
            LogUtils.dTag(TAG, "setNetType ret=" + ret + ", netType=" + netType);
        } catch (Throwable e) {
            LogUtils.eTag(TAG, "setNetType failed:" + e.getMessage());
        }
    }

    public static void setUserInfo(Context context, String kuid) {
        if (context == null) {
            return;
        }
        // The network type is refreshed even when the kuid check below ends the method early.
        setNetType(context);

        if (TextUtils.isEmpty(kuid)) {
            return;//kuid不能为空
        }
        // Replacing null with "" keeps the getBytes length calculation from throwing.
        String osVer = Build.VERSION.RELEASE;
        if (osVer == null) {
            osVer = "";
        }
        String appVersion = UbiaUtil.getLocalVersionName(context);
        long appVer = packAppVersion(appVersion);
        try {
            // Each string goes with its UTF-8 byte length, not its char count. The value 22 is
            // passed as the fixed app type and is also logged as apptype=22.
            int ret = UBICAPIs.p4p_mgmt_set_user_info(
                    kuid, kuid.getBytes(StandardCharsets.UTF_8).length,
                    osVer, osVer.getBytes(StandardCharsets.UTF_8).length,
                    22, appVer);
            LogUtils.dTag(TAG, "setUserInfo ret=" + ret
                    + ", kuid=" + kuid
                    + ", osver=" + osVer
                    + ", apptype=22"
                    + ", appVersion=" + appVersion
                    + ", appVer=" + appVer);
        } catch (Throwable e) {
            LogUtils.eTag(TAG, "setUserInfo failed:" + e.getMessage());
        }
    }
}
