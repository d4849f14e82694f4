package cn.sylato.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * The phone's Wi-Fi: its state, the network it is joined to, and whether any network is usable.
 */
public class WifiAdmin {

    private final WifiManager wifiManager;
    private final WifiInfo wifiInfo;
    private List<WifiConfiguration> wifiConfigurations;

    public WifiAdmin(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiInfo = wifiManager == null ? null : wifiManager.getConnectionInfo();
    }

    /** WifiManager's state: 0 disabling, 1 disabled, 2 enabling, 3 enabled, 4 unknown. */
    public int checkState() {
        return wifiManager == null ? WifiManager.WIFI_STATE_UNKNOWN : wifiManager.getWifiState();
    }

    /** The joined network's SSID as the platform reports it (a readable name comes in quotes). */
    public String getSSID() {
        return wifiInfo == null ? null : wifiInfo.getSSID();
    }

    /** Reads the networks saved on the phone. */
    @SuppressWarnings("MissingPermission")
    public void getConfiguration() {
        try {
            wifiConfigurations = wifiManager == null ? null : wifiManager.getConfiguredNetworks();
        } catch (SecurityException e) {
            wifiConfigurations = null;
        }
    }

    /** Whether the phone is on a Wi-Fi network now. */
    public boolean isWiFiActive(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }

    /** Whether the joined Wi-Fi network is on the 5 GHz band. */
    public boolean isWifi5G(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wm == null) return false;
        WifiInfo info = wm.getConnectionInfo();
        int frequency = info == null ? 0 : info.getFrequency();
        return frequency > 4900 && frequency < 5900;
    }

    /** Whether any network (Wi-Fi, mobile, ...) is connected. */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
        return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }
}
