/*
 * Carries a Wi-Fi scan list and its type on the bus. type has no getter and is read only in
 * toString.
 */
package cn.sylato.mv.data.busevent;

import java.util.List;
import cn.sylato.bean.WifiInfo;

/**
 * The Wi-Fi networks a device found, sent over BLE.
 */
public class BleWifiListsDataEvent {
    private int type;
    private List<WifiInfo> wifiList;

    public BleWifiListsDataEvent(int type, List<WifiInfo> wifiList) {
        this.type = type;
        this.wifiList = wifiList;
    }

    /**
     * Returns the list passed in, not a copy.
     */
    public List<WifiInfo> getWifiList() {
        return wifiList;
    }

    @Override
    public String toString() {
        return "BleWifiListsDataEvent{" + "type=" + type + ", wifiList=" + wifiList + "}";
    }
}
