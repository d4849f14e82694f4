package cn.sylato.device.ui.config;

import android.app.Application;

import androidx.annotation.NonNull;

import cn.sylato.device.repository.DeviceRepository;
import cn.sylato.mv.app.BaseAbViewModel;

/**
 * The device-type choice page: the device being added and how it was found.
 */
public class AddevSelTypeViewModel extends BaseAbViewModel<DeviceRepository> {
    public String selectUidStr;
    public boolean is4G = false;
    public boolean isBle = false;

    public AddevSelTypeViewModel(@NonNull Application application, DeviceRepository repository) {
        super(application);
    }
}
