package cn.sylato.device.ui.fragment;

import android.app.Application;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import cn.sylato.bean.WifiInfo;
import cn.sylato.mvvm.base.BaseViewModel;
import cn.sylato.util.WifiAdmin;

/**
 * State of the relay Wi-Fi pages: the Wi-Fi networks the relay reports, whether the list was
 * already asked for, the network chosen, the SSID to go back to, and the phone's Wi-Fi access.
 */
public class RelayWifiSetupViewModel extends BaseViewModel {
    public WifiAdmin wifiAdmin;
    public WifiInfo wifiInfo;
    public List<WifiInfo> wifiList = new ArrayList<>();
    public boolean hasGettingWifiList;
    public String shotSsid;

    public RelayWifiSetupViewModel(@NonNull Application application) {
        super(application);
    }
}
