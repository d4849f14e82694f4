package cn.sylato.device.ui.apn;

import android.app.Application;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import cn.sylato.device.bean.StepItem;
import cn.sylato.device.repository.DeviceRepository;
import cn.sylato.mv.app.BaseAbViewModel;

import com.cysatec.Device;

/**
 * The APN light check page of a 4G device: the device, how it is being added, the APN and the
 * light states the user picks from.
 */
public class AddevCheckApnViewModel extends BaseAbViewModel<DeviceRepository> {
    public String selectUidStr;
    public Device currDevice;
    public String apn;
    public String issues;
    public String fromPage;
    public boolean is4G = false;
    public boolean isBle = false;
    public boolean isRelay = false;
    public boolean isRelay4G = false;
    public boolean isRelayCamera = false;
    public boolean isFromTimeout = false;
    public boolean isEsimCard = false;
    public boolean isNoAdd = false;
    public boolean isNeedGotoAdd = false;
    public boolean isBleSendApn = false;
    public List<StepItem> stepItems = new ArrayList<>();

    public AddevCheckApnViewModel(@NonNull Application application, DeviceRepository repository) {
        super(application);
    }
}
