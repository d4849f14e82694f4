package cn.sylato.player.viewmodel;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.cysatec.Device;
import com.cysatec.manager.DeviceManagerment;
import com.sylato.util.MapUtils;

import java.util.List;

import cn.sylato.bean.PetTrackLatlng;
import cn.sylato.device.DeviceDataCoder;
import cn.sylato.mv.data.busevent.IoCtrlEvent;
import cn.sylato.mvvm.base.BaseViewModel;
import cn.sylato.mvvm.bus.RxBus;
import io.reactivex.schedulers.Schedulers;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

/**
 * The find-pet page's model: it asks the pet tracker for its GPS points every few seconds and
 * gives the map its last GPS fix and its last cell-network (LBS) position; the map gives back the
 * address of the fix and the distance from the phone.
 */
public class FindPetViewModel extends BaseViewModel {
    /** The tracker's GPS reply (IOTYPE_USER_IPCAM_PET_RECORDER_GPS_RESP). */
    private static final int PET_RECORDER_GPS_RESP = 8745;
    private static final long GPS_POLL_MS = 3000;

    /** A position of the pet: latitude and longitude (GPS, -1 when none yet), time in UTC seconds. */
    public static class PetLocation {
        public final double latitude;
        public final double longitude;
        public final long time;

        public PetLocation(double latitude, double longitude, long time) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.time = time;
        }
    }

    public String uid;
    /** Radius in metres of the circle drawn around a cell-network position. */
    public double lbsAccuracyM = 500;
    public final MutableStateFlow<PetLocation> petLocationLatLngFlow = StateFlowKt.MutableStateFlow(new PetLocation(-1, -1, -1));
    public final MutableStateFlow<PetLocation> petLocationLBSLatLngFlow = StateFlowKt.MutableStateFlow(new PetLocation(-1, -1, -1));
    public final MutableStateFlow<Boolean> showLBSTipsFlow = StateFlowKt.MutableStateFlow(false);
    public final MutableLiveData<String> petLocationAddress = new MutableLiveData<>("");
    public final MutableLiveData<String> petLocationDistance = new MutableLiveData<>("");

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            Device device = DeviceManagerment.getDevice(uid);
            if (device != null && device.isConnectSuccess()) {
                device.advancedSettings.getPetRecorderGpsData(1);
            }
            handler.postDelayed(this, GPS_POLL_MS);
        }
    };

    public FindPetViewModel(@NonNull Application application) {
        super(application);
    }

    /** Starts asking the tracker uid for its position. */
    public void start(String uid) {
        this.uid = uid;
        handler.removeCallbacks(poll);
        handler.post(poll);
    }

    @Override
    public void registerRxBus() {
        addSubscribe(RxBus.getDefault().toObservable(IoCtrlEvent.class)
                .observeOn(Schedulers.io())
                .subscribe(event -> {
                    Device device = DeviceManagerment.getDevice(uid);
                    if (device != null && event.getSid() == device.getSid() && event.getCommand() == PET_RECORDER_GPS_RESP) {
                        onGpsReply(event.getData());
                    }
                }, Throwable::printStackTrace));
    }

    /** Count at 5, then the points from 8; the last GPS fix and the last cell position are kept. */
    private void onGpsReply(byte[] data) {
        if (data == null || data.length < 8 || data[5] < 1) {
            return;
        }
        List<PetTrackLatlng> points = DeviceDataCoder.copyGpsListFromDevice(data, 8, data[5]);
        List<PetTrackLatlng> gps = MapUtils.removeDeviceLbsData(points);
        List<PetTrackLatlng> lbs = MapUtils.getDeviceLbsData(points);
        if (!gps.isEmpty()) {
            PetTrackLatlng last = gps.get(gps.size() - 1);
            petLocationLatLngFlow.setValue(new PetLocation(last.latLng.latitude, last.latLng.longitude, last.time));
        }
        if (!lbs.isEmpty()) {
            PetTrackLatlng last = lbs.get(lbs.size() - 1);
            petLocationLBSLatLngFlow.setValue(new PetLocation(last.latLng.latitude, last.latLng.longitude, last.time));
        }
        // The cell position is all there is: the page says GPS is not available.
        showLBSTipsFlow.setValue(gps.isEmpty() && !lbs.isEmpty());
    }

    public void updatePetLocationAddress(String address) {
        petLocationAddress.postValue(address);
    }

    public void updatePetLocationDistance(String distance) {
        petLocationDistance.postValue(distance);
    }

    public boolean getIsLowPower() {
        Device device = DeviceManagerment.getDevice(uid);
        return device != null && device.deviceInfo != null && device.deviceInfo.is_low_power;
    }

    public boolean getIsShowLBSTips() {
        return showLBSTipsFlow.getValue();
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        handler.removeCallbacks(poll);
    }
}
