package cn.sylato.device.ui.relay;

import android.app.Application;

import androidx.annotation.NonNull;

import cn.sylato.device.repository.DeviceRepository;
import cn.sylato.mv.app.BaseAbViewModel;

/**
 * The BLE side of adding a relay router, following the page's lifecycle with the relay connect
 * model that owns it; the GATT bind and Wi-Fi steps run in AddevConnectRelayBleViewModel.
 */
public class RelayBleConnectViewModel extends BaseAbViewModel<DeviceRepository> {

    public RelayBleConnectViewModel(@NonNull Application application, DeviceRepository repository) {
        super(application, repository);
    }
}
