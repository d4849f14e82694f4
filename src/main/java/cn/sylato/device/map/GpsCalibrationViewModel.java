/*
 * Holds the state of a map screen used to correct a device's GPS position, and moves that position
 * to and from the server. getDeviceGpsFromServer reads the device's stored geo info, and
 * setDeviceGpsToServer uploads a manually chosen point. Each reports its outcome as true or false
 * on its own LiveData. Both need selectUidStr set beforehand and both write serverLastPetGps and
 * currPetGpsLatLng, so whichever reply arrives last decides those fields. onCreate fills
 * isSupportGoogle once, from the application context.
 */
package cn.sylato.device.map;

import android.annotation.SuppressLint;
import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import cn.sylato.bean.DeviceInfo;
import cn.sylato.device.repository.SettingsRepository;
import cn.sylato.device.ui.LocationItem;
import cn.sylato.mv.app.BaseAbViewModel;
import cn.sylato.mv.utils.UbiaAppUtils;
import cn.sylato.mvvm.bus.event.SingleLiveEvent;

import com.cysatec.Device;
import com.cysatec.manager.DeviceManagerment;
import com.blankj.utilcode.util.LogUtils;
import com.google.android.gms.maps.model.LatLng;
import com.http.ServerApiClient;
import com.sylato.serverapi.type.UbiaApiType_AppUpdateDeviceRequest;
import com.sylato.serverapi.type.UbiaApiType_DeviceInfoV2;
import com.sylato.serverapi.type.UbiaApiType_GeoInfo;
import com.sylato.serverapi.type.UbiaApiType_GetDevicesInfoReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetDevicesInfoRequest;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GpsCalibrationViewModel extends BaseAbViewModel<SettingsRepository> {
    private final String TAG = "GpsCalibratinVM";
    /**
     * Set to true once a reply with a device record has been handled, even when that record had no
     * usable coordinates, and set to false on any error or empty reply.
     */
    public MutableLiveData<Boolean> getDeviceGpsFromServerData = new MutableLiveData<>();
    /**
     * Set to true only when the upload reply has code 0, and set to false for a null reply, a
     * non-zero code or a request error.
     */
    public MutableLiveData<Boolean> setDeviceGpsToServerFinishData = new MutableLiveData<>();
    public SingleLiveEvent<Void> showNavigationView = new SingleLiveEvent<>();
    public int petMode  =1;
    public String selectUidStr="";
    public Device currDevice;
    public boolean isTrackerMode=false;
    public boolean isLowPowerMode=false;
    public boolean isSavePowerMode=false;
    public LatLng currPetGpsLatLng;
    public LatLng mInitCenterPoint;
    public LatLng serverLastPetGps=null;//服务器上查询到的当前最新的设备GPS坐标
    public LatLng serverCenterPoint =null;
    public LatLng lastPhoneLatLng =null;
    public LatLng editCenterPoint;
    public String nickName="";
    public double mRadius=90.0;
    public double editRadius=90.0;
    public int picLocationState=0;
    public int picHz=60;
    public int alarmMode=0;
    public boolean isSupportGoogle=false;

    public boolean isFirstGetGpsData =true;
    public boolean isWaitForGetGps =true;
    public boolean isWaitForGetEleFance =true;
    public List<LocationItem> currLocationLists=new ArrayList<>();
    public LocationItem sellectLocation;
    private SettingsRepository mRepository;

    public GpsCalibrationViewModel(@NonNull Application application, SettingsRepository repository) {
        super(application);
        mRepository = repository;
    }

    /**
     * Resets the three wait flags to true so a new round of loading starts from scratch; nothing
     * in this class reads them.
     */
    public void initGetDeviceData(){
        isFirstGetGpsData =true;
        isWaitForGetGps =true;
        isWaitForGetEleFance =true;
    }


    public void initData() {

    }

    /**
     * Treats null and the exact point (0,0) as having no fix. Only one coordinate must be
     * non-zero, so (0.0, 12.5) passes.
     */
    public boolean isLatLngOk(LatLng latLng){
        if(latLng!=null&&(latLng.longitude!=0.0||latLng.latitude!=0.0))
            return true;
        return false;
    }

    @SuppressLint("CheckResult")
    public void getDeviceGpsFromServer() {
        // With no uid the method returns at once and posts nothing, so observers of
        // getDeviceGpsFromServerData receive no value.
        if(TextUtils.isEmpty(selectUidStr))return ;
        UbiaApiType_GetDevicesInfoRequest request = new UbiaApiType_GetDevicesInfoRequest();
        request.uids = new ArrayList<>();
        // The request asks for a single uid, so item 0 of the reply is taken to be this device.
        request.uids.add(selectUidStr);
        ServerApiClient.getApiService().callGetDevicesInfo(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                            try {
                                if (response != null) {
                                    if(response.getCode()==0) {
                                        UbiaApiType_GetDevicesInfoReplyData.Data data = ( UbiaApiType_GetDevicesInfoReplyData.Data)response.getData();

                                        if (data != null && data.items != null && data.items.isEmpty() == false) {
                                            UbiaApiType_DeviceInfoV2 deviceInfo = data.items.get(0);
                                            if (deviceInfo != null) {
                                                // Both default to 0.0, so a missing latitude or
                                                // longitude string produces a point with 0 on that
                                                // axis rather than skipping the update.
                                                double lat = 0.0;
                                                double lng = 0.0;
                                                // Without geo_info the stored points stay as they
                                                // were, yet true is still posted and the log shows
                                                // 0.0,0.0.
                                                if(deviceInfo.geo_info!=null) {
                                                    // A string that does not parse throws here, so none
                                                    // of the three points are replaced, but the method
                                                    // still posts true below.
                                                    try {
                                                        if (deviceInfo.geo_info.latitude != null) {
                                                            lat = Double.parseDouble(deviceInfo.geo_info.latitude);
                                                        }
                                                        if (deviceInfo.geo_info.longitude != null) {
                                                            lng = Double.parseDouble(deviceInfo.geo_info.longitude);
                                                        }

                                                        serverLastPetGps = new LatLng(lat,lng);
                                                        currPetGpsLatLng= new LatLng(lat,lng);
                                                        // The edit point starts at the server position, so
                                                        // any edit on the map begins from the last known
                                                        // location.
                                                        editCenterPoint= new LatLng(lat,lng);
                                                    } catch (Exception e){
                                                        e.printStackTrace();
                                                    }
                                                }

                                                getDeviceGpsFromServerData.postValue(true);
                                                LogUtils.iTag(TAG, "获取服务端位置,lat="+lat+",lon="+lng);
                                                // Returning here skips the false post after the try
                                                // block, so each reply posts exactly one value.
                                                return;
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                LogUtils.eTag(TAG, "getEleFanceFromServer onSuccess but Exception:" + e.getMessage() + e.getCause());
                                e.printStackTrace();
                            }

                            // Reached for a null response, a non-zero code, an empty item list, a
                            // null first item, or an exception thrown while reading the reply.
                            getDeviceGpsFromServerData.postValue(false);
                        },
                        throwable -> {
                            LogUtils.eTag(TAG, "getEleFanceFromServer throwable:" + throwable.getMessage() + throwable.getCause());
                            getDeviceGpsFromServerData.postValue(false);
                        }
                );
    }
    @SuppressLint("CheckResult")
    public void setDeviceGpsToServer(LatLng latLng) {
        if(TextUtils.isEmpty(selectUidStr))return ;
        // Applies the same rule as isLatLngOk. A null point or (0,0) sends nothing and posts no
        // result.
        if(latLng!=null&&(latLng.latitude!=0.0||latLng.longitude!=0.0)) {
            LogUtils.dTag(TAG, "setDeviceGpsToServer " + latLng);
            UbiaApiType_AppUpdateDeviceRequest request = new UbiaApiType_AppUpdateDeviceRequest();
            request.device_uid=selectUidStr;
            request.geo_info = new UbiaApiType_GeoInfo();
            // String.valueOf on a double does not throw, so this catch should not fire.
            try {
                request.geo_info.latitude = String.valueOf(latLng.latitude);
                request.geo_info.longitude = String.valueOf(latLng.longitude);
            }catch (Exception e){
                e.printStackTrace();
            }
            request.geo_info.source="manual_pos";
            // Epoch seconds, found by integer division that drops the fraction, so 12,345 ms
            // becomes 12.
            request.geo_info.at=new Date().getTime()/1000;
            ServerApiClient.getApiService().callAppUpdateDevice(request)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(baseResp -> {
                        if(baseResp!=null) {
                            if(baseResp.getCode()==0) {
                                // Local points change only after the server accepts the upload.
                                // editCenterPoint is left as it is.
                                serverLastPetGps = new LatLng(latLng.latitude,latLng.longitude);
                                currPetGpsLatLng= new LatLng(latLng.latitude,latLng.longitude);
                                // The result is posted before the cached device record below is
                                // updated, so an observer that reads that record at once may still
                                // see the old coordinates.
                                setDeviceGpsToServerFinishData.postValue(true);

                                // Brings the in-memory device record held by DeviceManagerment in
                                // line with the uploaded position. An unknown uid or a null
                                // deviceInfo is skipped quietly.
                                Device device= DeviceManagerment.getDevice(selectUidStr);
                                if(device!=null){
                                    DeviceInfo deviceInfo=device.deviceInfo;
                                    if(deviceInfo!=null){
                                        deviceInfo.latitude=latLng.latitude;
                                        deviceInfo.longitude=latLng.longitude;
                                    }
                                }
                                return;
                            }
                        }

                        // Reached for a null reply or a non-zero code.
                        setDeviceGpsToServerFinishData.postValue(false);
                    }, throwable -> {
                        LogUtils.eTag(TAG, "getEleFanceFromServer throwable:" + throwable.getMessage() + throwable.getCause());
                        setDeviceGpsToServerFinishData.postValue(false);
                    });
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Read once when the view model is created and not refreshed later.
        isSupportGoogle= UbiaAppUtils.isSupportGoogle(getApplication());
        LogUtils.dTag(TAG, "onCreate isSupportGoogle="+isSupportGoogle);
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.dTag(TAG, "onPause");
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtils.dTag(TAG, "onStart");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void registerRxBus() {
        LogUtils.dTag(TAG, "registerRxBus ");
    }
}
