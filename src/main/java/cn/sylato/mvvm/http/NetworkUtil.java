package cn.sylato.mvvm.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import cn.sylato.mvvm.utils.Utils;

/**
 * Questions about the phone's own network connection.
 */
public class NetworkUtil {

    /**
     * Whether the phone has a connected network.
     */
    public static boolean isNetworkAvailable2(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Whether the active network can reach the internet. May be called off the main thread.
     */
    public static boolean isNetworkConnectOk() {
        Context context = Utils.getContext();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        Network network = cm.getActiveNetwork();
        NetworkCapabilities caps = network == null ? null : cm.getNetworkCapabilities(network);
        if (caps != null) {
            return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        }
        return isNetworkAvailable2(context);
    }

    /**
     * Whether the phone's current Wi-Fi connection is on the 5 GHz band.
     */
    public static boolean is5GHz(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) return false;
        WifiInfo info = wifiManager.getConnectionInfo();
        if (info == null) return false;
        int freq = info.getFrequency();
        return freq > 4900 && freq < 5900;
    }
}
