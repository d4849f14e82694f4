package cn.sylato.device.ui.fragment;

import android.app.Application;

import androidx.annotation.NonNull;

import cn.sylato.mvvm.base.BaseViewModel;
import cn.sylato.util.WifiAdmin;

/**
 * State of the Wi-Fi check and Wi-Fi input pages of device adding: the phone's Wi-Fi access.
 */
public class AddevInputWifiViewModel extends BaseViewModel {
    public WifiAdmin wifiAdmin;

    public AddevInputWifiViewModel(@NonNull Application application) {
        super(application);
    }
}
