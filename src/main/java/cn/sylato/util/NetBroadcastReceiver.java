/*
 * Keeps the native P4P layer's network type current and tells an optional listener whether the
 * device is online. On every broadcast it first calls P4PUserInfoUtil.setNetType, whether or not a
 * listener is set. It then reads the mobile and Wi-Fi NetworkInfo entries and reduces them to a
 * single boolean for the listener.
 */
package cn.sylato.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetBroadcastReceiver extends BroadcastReceiver {
    /**
     * Stays null until setNetConnectedListener is called; while null, a broadcast only refreshes
     * the P4P network type.
     */
    private NetConnectedListener netConnectedListener;
    @Override public void onReceive(Context context, Intent intent) {
        //每次网络状态有改变都同步网络类型
        P4PUserInfoUtil.setNetType(context);

        ConnectivityManager con = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileNet = con.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNet = con.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (netConnectedListener != null) {
            // With both entries present, the result is true if either one is connected and false
            // only when both are down.
            if (mobileNet != null && wifiNet != null) {
                if (!mobileNet.isConnected() && !wifiNet.isConnected()) {//移动数据不正常并且wifi不可用
                    netConnectedListener.netContent(false);
                } else {
                    netConnectedListener.netContent(true);
                }
            } else if (wifiNet != null) {
                if (!wifiNet.isConnected()) {
                    netConnectedListener.netContent(false);
                } else {
                    netConnectedListener.netContent(true);
                }
            } else if (mobileNet != null) {
                if (!mobileNet.isConnected()) {//移动数据不可用
                    netConnectedListener.netContent(false);
                } else {
                    netConnectedListener.netContent(true);
                }
            }

        }
    }

    public void setNetConnectedListener(NetConnectedListener netConnectedListener) {
        this.netConnectedListener = netConnectedListener;
    }
    public interface NetConnectedListener{
        /**
         * Despite the parameter name, the receiver passes true when mobile data or Wi-Fi is
         * connected.
         */
        public void netContent(boolean isWifiConnect);
    }

}
