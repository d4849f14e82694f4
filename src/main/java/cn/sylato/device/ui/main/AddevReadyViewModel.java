package cn.sylato.device.ui.main;

import android.app.Application;

import androidx.annotation.NonNull;

import cn.sylato.device.repository.DeviceRepository;
import cn.sylato.mv.app.BaseAbViewModel;

/**
 * The "get the device ready" page: whether the user ticked that the device is ready, and where the
 * add goes on to (a relay camera's QR page or the connect page).
 */
public class AddevReadyViewModel extends BaseAbViewModel<DeviceRepository> {
    public String selectUidStr;
    public boolean isCheckBoxOk = false;
    public boolean isBle = false;
    public boolean isAddRouterCamera = false;
    public boolean isNeedGotoQrcodePage = false;
    public boolean isFromConnectPage = false;
    public String cameraUid;
    public String routerUid;

    private final DeviceRepository mRepository;

    public AddevReadyViewModel(@NonNull Application application, DeviceRepository repository) {
        super(application);
        mRepository = repository;
    }

    public void releaseBle() {
        mRepository.releaseBle();
    }
}
