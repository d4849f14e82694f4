/*
 * Returns a new, unconfigured WifiNetworkSpecifier.Builder on each call, for callers to set up
 * Wi-Fi requests.
 */
package cn.sylato.device.ui.relay;

import android.net.wifi.WifiNetworkSpecifier;

public abstract class WifiSpecifierFactory {

    public static WifiNetworkSpecifier.Builder newWifiNetworkSpecifierBuilder() {
        return new WifiNetworkSpecifier.Builder();
    }
}
