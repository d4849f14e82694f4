/*
 * Drives a pet tracker's electronic-fence map screen: it asks the connected device for its pet
 * mode, fence settings and recent GPS/LBS fixes, and pulls the latest track, fence and geo data
 * for the same uid from the server. Device requests go out through `currDevice.advancedSettings`.
 * Replies come back as `IoCtrlEvent`s on the RxBus, and `IOCtrlResultCallback` decodes their byte
 * payloads into the public fields and posts LiveData for the screen. Server calls run on the io
 * scheduler, update the same fields on the main thread, and post a LiveData result, using null or
 * false for failure. `startGetDeviceInfo` sets the order. A mode reply triggers a fence query, and
 * the first fence reply of a session triggers a GPS query. Meanwhile a `Handler` loop keeps
 * polling the device's GPS until `onDestroy`.
 */
package cn.sylato.player.viewmodel;

import android.annotation.SuppressLint;
import android.app.Application;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import cn.sylato.bean.DeviceListJsonV2Bean;
import cn.sylato.bean.PetTrackLatlng;
import cn.sylato.device.DeviceDataCoder;
import cn.sylato.mv.app.BaseAbViewModel;
import cn.sylato.mv.data.busevent.IoCtrlEvent;
import cn.sylato.mv.utils.ThreadUtil;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.player.bean.PetEleFanceInfoBean;
import cn.sylato.player.repository.PlayerRepository;
import cn.sylato.player.util.PlayerUtils;

import com.cysatec.Device;
import com.cysatec.bean.AdvancedSettings;
import com.cysatec.database.DeviceDB;
import com.cysatec.deviceHandle.DeviceUtil;
import com.cysatec.manager.DeviceManagerment;
import com.blankj.utilcode.util.LogUtils;
import com.google.android.gms.maps.model.LatLng;
import com.http.ServerApiClient;
import com.steelmate.androidbleadvertisesettings.AppCommonConvertUtils;
import com.sylato.serverapi.type.UbiaApiType_DeviceInfoCircleFence;
import com.sylato.serverapi.type.UbiaApiType_DeviceInfoV2;
import com.sylato.serverapi.type.UbiaApiType_DeviceTrackPoint;
import com.sylato.serverapi.type.UbiaApiType_GeoPointInfo;
import com.sylato.serverapi.type.UbiaApiType_GetDeviceInfoForPetPhotoPositionData;
import com.sylato.serverapi.type.UbiaApiType_GetDeviceInfoForPetReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetDeviceInfoForPetRequest;
import com.sylato.serverapi.type.UbiaApiType_GetDeviceTrackDetailReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetDeviceTrackDetailRequest;
import com.sylato.serverapi.type.UbiaApiType_GetDevicesInfoReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetDevicesInfoRequest;
import com.sylato.serverapi.type.UbiaApiType_NoticeSettingReplyData;
import com.sylato.serverapi.type.UbiaApiType_NoticeSettingRequest;
import com.sylato.util.MapUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Most state is held in public fields that the screen reads and writes directly. The LiveData
 * fields only signal when those fields have changed.
 */
public class PetEleFenceViewModel extends BaseAbViewModel<PlayerRepository> {
    private final String TAG = "PetEleFenceVM";
    /**
     * Source tag for the device's own GPS fixes. Server points whose source equals this tag or
     * "app_gps" are classed as GPS, and every other source is classed as LBS.
     */
    public final String GPS_STRING = "device_gps";

    private PlayerRepository mRepository;
    /**
     * 宠物模式
     */
    public int petMode = 1;
    /**
     * 当前防丢状态：0 关闭  1：开启
     */
    public int antiLostState = 0;
    /**
     * 当前电子围栏状态：0 关闭  1：开启
     */
    public int eleFenceState = 0;
    /**
     * Device uid used for the `DeviceManagerment`/`DeviceDB` lookup and for every server request.
     * It must be set before `initExralData` or any server call.
     */
    public String selectUidStr = "";
    /**
     * Every device request in this class is skipped when this field or its `advancedSettings` is
     * null. In that case no reply arrives and no LiveData is posted.
     */
    public Device currDevice;
    public boolean isLowPower = false;//是否低电量
    /**
     * Recomputed on each mode reply: true for `petMode` 2 or 4. The GPS polling loop reads
     * `petMode` directly rather than this flag.
     */
    public boolean isSavePowerMode = false;//是否省电模式（petMode 为 2 或 4）

    public LatLng lastShowPoint = null;
    public LatLng currPetGpsLatLng = null;//设备端上报的gps坐标 ，做猫头显示
    public LatLng currPetLbsLatLng = null;//设备端上报的lbs坐标 ，做猫头显示
    public LatLng serverGeoinfoGps = null;//服务端geoInfo里的gps，（在获取设备信息那接口里）
    public LatLng serverGeoinfoLbs = null;//服务端geoInfo里的lbs，（在获取设备信息那接口里）

    /**
     * Both track fields are cleared by `initGetDeviceData` and refilled by
     * `copyServerPointToLati`. After a server track request fails they stay null.
     */
    public LatLng serverTrackLastGps = null;//服务端返回的轨迹数据列表中最后一个gps点
    public LatLng serverTrackLastLbs = null;//服务端返回的轨迹数据列表中最后一个lbs点
    /**
     * Filled by `initServerGpsAndLbs` from the cached device info.
     */
    public LatLng serverDeviceGps = null;//设备信息geoPoints中按优先级取出的gps（设备gps > app gps > device_add）
    public LatLng serverDeviceLbs = null;//设备信息geoPoints中按优先级取出的lbs（设备lbs > app lbs > device_add）
    /**
     * Set by the device's fence reply whenever both of its coordinates are non-zero. The server
     * fence only fills it while it is still null.
     */
    public LatLng mInitCenterPoint = null;//（电子围栏）原始中点坐标
    public LatLng serverCenterPoint = null;//（电子围栏）服务端下发的中点坐标  （为null时大概率是没有设置过电子围栏）
    /**
     * Seeded from the cached device location, then from the first valid device GPS fix.
     * `checkSetPetEleFanceInfo` sends it together with `editRadius`.
     */
    public LatLng editCenterPoint;//（电子围栏）在编辑中时，对 电子围栏 的中点坐标修改

    private Handler petHandler;
    public String nickName = "";

    /**
     * Both radius fields start at 30 m. A device or server radius of 10 m or less never replaces
     * `mLastRadius`.
     */
    public double mLastRadius = 30;//（最新获取的）（电子围栏）用户选择的半径
    public double editRadius = 30;//（电子围栏）在编辑过程中,拖动到一个新的半径值
    /**
     * Keeps 600 unless the server's geo points carry a positive `accuracy_m`.
     */
    public int mLbsCircleRadius = 600;//没有gps 展示lbs定位时(画lbs圈时)，lbs的精度半径

    /**
     * Overwritten by both mode replies and fence replies, from a different payload offset in each.
     */
    public int picLocationState = 0;// 宠物照片地址状态 0：正常接收照片地址     ，1：低功耗情况下，先暂时 不接收照片地址
    public int picHz = 60;// 宠物照片地址上报周期 单位分钟
    public int alarmMode = 0x00;//报警模式 (普通模式：0x00,声音报警模式：0x01)
    public int notificationMode = 1;//app 通知提醒类型 1积极服务提醒， 0免打扰

    public boolean isSupportGoogle = false;
    /**
     * Only reset to true here, in `initGetDeviceData`. Clearing the first-time flags is left to
     * the screen.
     */
    public boolean isFirstMoveToServerLocation = true;//（电子围栏界面需要）是否第一次画服务端最新的猫头
    public boolean isFirstGetGpsData = true;//（电子围栏界面需要）是否首次 获取到宠物的gps
    /**
     * One-shot per session: the first fence reply after `initGetDeviceData` clears it and requests
     * GPS once.
     */
    public boolean isWaitForGetGps = true;//（电子围栏）获取到电子围栏信息后，是否需要获取一次gps
    public boolean isWaitForGetEleFance = true;
    public boolean isMapReady = false;//地图是否已准备好
    public boolean hasLocation = false;

    /**
     * These three fields change only when the pet-info response carries non-null values, so they
     * keep their previous values on a partial reply.
     */
    public long picLocationNumber = 0;//服务端返回可使用照片定位 次数
    public boolean isNowHasCloudService = false;//服务端返回是否有服务
    public boolean isHadCloudServiceOpen = false;//服务端返回 服务是否打开

    //定位中提示
    public MutableLiveData<Integer> showOrDissmissLocationingData = new MutableLiveData<>();
    /**
     * `what` code that `stopTimeCountTips` removes from `timeCountHandler`.
     */
    private final int HANDLER_TIME_COUNT = 1;
    private final int TIME_COUNT = 3 * 60 * 1000;
    private Handler timeCountHandler;

    /**
     * Set by a valid device GPS fix and by `stopTimeCountTips`, and reset by `initGetDeviceData`.
     */
    public boolean isGetDevGpsOk = false;//是否已经拿到设备端的gps


    public MutableLiveData<Boolean> setModeSuccessData = new MutableLiveData<>();
    public MutableLiveData<Boolean> getModeSuccessData = new MutableLiveData<>();
    /**
     * Posts the newest valid device GPS point, or null when a GPS reply had no usable point.
     */
    public MutableLiveData<LatLng> getGPSSuccessData = new MutableLiveData<>();

    /**
     * Posts the newest-timestamp track point, or null on any server failure.
     */
    public MutableLiveData<UbiaApiType_DeviceTrackPoint> getPositionFromServerData = new MutableLiveData<>();
    public MutableLiveData<Boolean> getEleFanceInfoFromServerData = new MutableLiveData<>();

    public MutableLiveData<Double> getEleFanceInfoData = new MutableLiveData<>();
    public MutableLiveData<Boolean> setEleFanceInfoData = new MutableLiveData<>();

    public MutableLiveData<Boolean> setPicModeData = new MutableLiveData<>();
    public MutableLiveData<Long> getPicLocationNumberData = new MutableLiveData<>();
    public MutableLiveData<Boolean> setNoticeSettingData = new MutableLiveData<>();
    /**
     * Posts true when the device reply held any GPS-class entries, even if none passed
     * `MapUtils.isGpsOk`. Posts false when it held only LBS entries.
     */
    public MutableLiveData<Boolean> isGpsOkOrFailChangeData = new MutableLiveData<>();//gps 拿取 成功或者失败的切换

    /**
     * Snapshot of the last fence values sent. It stays null until `setPetEleFanceInfo` succeeds in
     * sending, so `checkSetPetEleFanceInfo` does nothing before that first send.
     */
    public PetEleFanceInfoBean lastSetPetEleFanceInfo;//最新设置下去的电子围栏信息

    /**
     * `what` codes for `petHandler`. `setHandlerMessage` removes a pending message with the same
     * code before queuing, so each code has at most one message in flight.
     */
    private final int HANLDER_GET_PET_MODE = 1;
    private final int HANLDER_GET_ELE_FANCE = 2;
    private final int HANLDER_GET_DEV_GPS = 5;
    private final int HANLDER_GET_GPS_FROM_SERVER = 6;


    /**
     * GPS polling interval in normal modes, 3 s. Save-power modes use 60 s instead.
     */
    private final long TIME_GET_GPS = 3 * 1000;


    /**
     * Both handlers are bound to the looper of the thread that constructs the ViewModel. Their
     * callbacks return false, so `Handler.handleMessage` still runs after them.
     */
    public PetEleFenceViewModel(@NonNull Application application, PlayerRepository repository){
        super(application);
        this.mRepository = repository;
        petHandler = new Handler(message -> {
            switch (message.what){
                case HANLDER_GET_DEV_GPS://获取设备端gps数据
                    getWalkingDataFromDevice();
                    break;
                case HANLDER_GET_PET_MODE://获取当前宠物模式
                    getPetCurrModeData();
                    break;
                case HANLDER_GET_ELE_FANCE://获取电子围栏
                    getPetEleFanceInfo();
                    break;
                case HANLDER_GET_GPS_FROM_SERVER:
                    getCurrPositionFromServer();
                    break;
                default:
                    break;
            }
            return false;
        });

        // Its callback takes no action for any message. The handler exists so `stopTimeCountTips`
        // has a queue to clear.
        timeCountHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull Message msg) {
                switch (msg.what) {
                    case 1:
                        break;
                }
                return false;
            }
        });

    }

    // 发送（或延时发送）消息，先移除同类未处理的消息
    public void setHandlerMessage(int what, long delay) {
        // Removing first replaces a pending message instead of stacking a second one. For example,
        // calling `startGetDeviceInfo` twice still leaves one GPS poll queued, not two parallel
        // polling loops.
        if (petHandler.hasMessages(what)) {
            petHandler.removeMessages(what);
        }
        // A delay of 0 queues the message at once. Any other value queues it after that many
        // milliseconds, so the 100 ms and 800 ms calls in `startGetDeviceInfo` run in that order.
        if (delay == 0) {
            petHandler.sendEmptyMessage(what);
        } else {
            petHandler.sendEmptyMessageDelayed(what, delay);
        }
    }

    /**
     * Dispatches a device reply on its command code. Replies are dropped while the base class's
     * `isOnActive` is false. Only `data` is read; `sid`, `channel` and `dataSize` are not used
     * here.
     */
    public void IOCtrlResultCallback(int sid, int channel, int nIOCtrlType, byte[] data, int dataSize) {
        if (!isOnActive) return;
        // 8731 is logged as a successful mode switch. It does not re-read the mode, so `petMode`
        // holds whatever `setPetCurrModeData` stored.
        if (nIOCtrlType == 8731) {
            LogUtils.dTag(TAG,"切换模式成功  set mode="+petMode);
            setModeSuccessData.postValue(true);
        } else if (nIOCtrlType == 8733) {//获取当前宠物模式
            /* 宠物模式 */
            petMode = data[5];
            /* 电子围栏状态：0 为关闭， 1为打开*/
            eleFenceState = data[6];
            /*照片地址状态 （0：可以接收照片定位，1：不接收照片定位）*/
            picLocationState = data[7];
            // Anti-lost counts as on if either the fence or photo-address bit is set. For example,
            // fence 0 with photo state 1 gives `antiLostState` = 1.
            if(eleFenceState == 1 || picLocationState == 1){//有开启防丢功能
                antiLostState = 1;
            } else {
                antiLostState = 0;
            }

            if(petMode == 4 || petMode == 2){//省电模式
                isSavePowerMode = true;
            } else {
                isSavePowerMode = false;
            }

            LogUtils.dTag(TAG,"获取模式成功  petMode:"+petMode + ",antiLostState="+antiLostState+",eleFenceState="+eleFenceState+",selPicMode="+picLocationState);
            // Posting comes first so the screen can show the mode. The fence query then chains off
            // the mode reply, continuing the sequence started in `startGetDeviceInfo`.
            getModeSuccessData.postValue(true);

            getPetEleFanceInfo();

        }else if(nIOCtrlType == 8735){
            LogUtils.dTag(TAG,"设置电子围栏 成功"  );

            setEleFanceInfoData.postValue(true);

        }else if(nIOCtrlType == 8737){//获取电子围栏成功

            // Fence reply layout as read here: byte 5 fence on/off, byte 7 outside radius, bytes
            // 8–15 latitude, 16–23 longitude and 24–31 radius, each as 8-byte doubles. Byte 32 is
            // the photo state and byte 33 the photo period.
            int fence_operation = data[5];
            int radius_outside = data[7];
            byte[] rioByte = new byte[8];
            System.arraycopy(data, 24, rioByte, 0, 8);
            double rio_double = AppCommonConvertUtils.bytesToDoubleManual(rioByte);//活动半径。单位m。

            byte[] latitudeByte = new byte[8];
            System.arraycopy(data, 8, latitudeByte, 0, 8);
            double latitude = AppCommonConvertUtils.bytesToDoubleManual(latitudeByte);//纬度

            byte[] longitudeByte = new byte[8];
            System.arraycopy(data, 16, longitudeByte, 0, 8);
            double longitude = AppCommonConvertUtils.bytesToDoubleManual(longitudeByte);//经度


            /* 照片地址状态0 为正常接收照片地址，    ，1：低功耗情况下，先暂时 不接收照片地址*/
            picLocationState = data[32];
            /* 宠物照片地址上报周期 单位分钟 */
            picHz = data[33];

            // The device's fence state overrides any value set locally by `setPetEleFanceInfo`.
            eleFenceState = fence_operation;

            // Only a positive value in this range is copied into the static `DeviceUtil` field,
            // which is visible outside this ViewModel. A value of 0 leaves the previous setting in
            // place.
            if( radius_outside > 0 && radius_outside < 0xFF ){
                DeviceUtil.pet_ele_fence_radius_outside = radius_outside;
            }

            LogUtils.dTag(TAG,"获取电子围栏 成功  ,longitude="+longitude+",latitude:"+latitude
                    +",rio_double="+rio_double
                    +",fence_operation="+fence_operation
                    +",selPicMode"+picLocationState
                    +",picHz="+picHz
                    +",radius_outside="+radius_outside
            );

            //设备端返回的电子围栏中心点
            if( longitude != 0 &&  latitude != 0 ){
                // A zero latitude or longitude is treated as "no center", so an earlier center is
                // kept rather than moved to 0,0.
                mInitCenterPoint = new LatLng(latitude, longitude);
            }

            // A radius of 10 m or less is ignored. For example, 8.0 leaves both radius fields at
            // their previous values, typically the default of 30.
            if(rio_double > 10){
                mLastRadius = rio_double;
                // the page's radius (its slider, and the fence it turns on) starts from the tracker's
                editRadius = rio_double;
            }

            // Posts the raw decoded radius even when it was too small to store, so observers
            // should read `mLastRadius` for the value in effect.
            getEleFanceInfoData.postValue(rio_double);

            // Asks for GPS only on the first fence reply after `initGetDeviceData`. Later fence
            // replies, such as those after a save, do not trigger extra GPS requests.
            if(isWaitForGetGps) {
                isWaitForGetGps = false;
                getPetGpsData();
            }

        }else if(nIOCtrlType == 8745){

            // GPS reply: byte 5 holds the entry count and entries are decoded from offset 8. A
            // payload of 40 bytes or less, or a count below 1, skips decoding and posts a null
            // position.
            int gps_info_num = data[5];
            boolean hasGetSuccess = false;
            if (data.length > 40 && gps_info_num >= 1){
                ArrayList<PetTrackLatlng> gpsItemList = DeviceDataCoder.copyGpsListFromDevice(data, 8, gps_info_num);

                if(!gpsItemList.isEmpty()) {
                    // The same decoded list is split by the two `MapUtils` filters: GPS-class
                    // entries are used for the pet marker, and LBS entries for the coarse
                    // position.
                    ArrayList<PetTrackLatlng> gpsList = MapUtils.removeDeviceLbsData(gpsItemList);//拿gps的
                    ArrayList<PetTrackLatlng> lbsList = MapUtils.getDeviceLbsData(gpsItemList);//拿lbs的

                    if(!gpsList.isEmpty()) {
                        PetTrackLatlng gpsReportInfo;
                        // Scans from the end of the list backwards and keeps the first point
                        // `isGpsOk` accepts, taken here as the latest usable fix. A valid fix also
                        // hides the locating tip.
                        for (int i = gpsList.size() - 1; i >= 0; i--) {
                            gpsReportInfo = gpsList.get(i);
                            if (gpsReportInfo != null && MapUtils.isGpsOk(gpsReportInfo.latLng)) {
                                currPetGpsLatLng = new LatLng(gpsReportInfo.latLng.latitude, gpsReportInfo.latLng.longitude);
                                isGetDevGpsOk = true;
                                stopTimeCountTips();
                                LogUtils.iTag(TAG, "得到宠物 gps坐标,lat=" + gpsReportInfo.latLng + ",utc=" + gpsReportInfo.time + ",gps.size=" + gpsList.size());
                                hasGetSuccess = true;
                                break;
                            }
                        }

                        // Reports that GPS-class data exists, independent of whether a valid point
                        // was found.
                        isGpsOkOrFailChangeData.postValue(true);
                    } else {
                        isGpsOkOrFailChangeData.postValue(false);
                    }
                    if(!lbsList.isEmpty()) {//直接取最新 lbs 即可
                        // Only the last LBS entry is checked. If it fails `isGpsOk`, the previous
                        // `currPetLbsLatLng` is kept rather than falling back to an earlier entry.
                        PetTrackLatlng gpsReportInfo = lbsList.get(lbsList.size() - 1);
                        if(MapUtils.isGpsOk(gpsReportInfo.latLng)) {
                            currPetLbsLatLng = new LatLng(gpsReportInfo.latLng.latitude, gpsReportInfo.latLng.longitude);
                            LogUtils.iTag(TAG, "得到宠物 lbs坐标,lat=" + gpsReportInfo.latLng + ", lbs.size=" + lbsList.size() + ",utc=" + gpsReportInfo.time);
                        }
                    }

                }

                // While no edit center exists or the session is in its first-GPS phase, each valid
                // device fix moves the edit center to the pet, so the fence editor starts around
                // the pet's current spot.
                if(editCenterPoint == null || isFirstGetGpsData ){//还没有编辑中心点或首次获取gps时，设为编辑中心点
                    if(MapUtils.isGpsOk(currPetGpsLatLng)){
                        editCenterPoint = new LatLng(currPetGpsLatLng.latitude,currPetGpsLatLng.longitude);
                        LogUtils.dTag(TAG,"首次获取 设置为编辑位Center  "+editCenterPoint+",isFirstGetGpsData"+isFirstGetGpsData);
                    }
                }

                // On a reply without a valid fix this posts null, even though `currPetGpsLatLng`
                // may still hold an older point.
                if(hasGetSuccess ){
                    getGPSSuccessData.postValue(currPetGpsLatLng);
                } else {
                    getGPSSuccessData.postValue(null);
                }
            } else {
                LogUtils.eTag(TAG,"获取宠物GPS经纬度失败  ,gps_info_num="+gps_info_num);
                getGPSSuccessData.postValue(null);
            }
        }else if(nIOCtrlType == 8751){//地址上报成功
            // 8751 is only acknowledged to the screen; no fields change.
            setPicModeData.postValue(true);
        }

    }

    //检测电子围栏参数是否有修改，有修改则重新设置给设备端
    public void checkSetPetEleFanceInfo(){
        // Runs on the pool thread and reads the shared edit fields there. It sends only when a
        // previous send exists and at least one of the five fence values differs from that
        // snapshot.
        ThreadUtil.startInPool(()->{
            if(lastSetPetEleFanceInfo != null && editCenterPoint != null){
                if(!lastSetPetEleFanceInfo.isDataSame(eleFenceState,alarmMode,editCenterPoint.latitude,editCenterPoint.longitude,editRadius)){
                    LogUtils.iTag(TAG,"checkSetPetEleFanceInfo isData has change ,old: "
                            +lastSetPetEleFanceInfo+"  ,new:"+editCenterPoint
                            +",alarmMode="+alarmMode+",editRadius="+editRadius
                    );
                    // Sends the current fence state, alarm mode, edit center and edit radius.
                    // `setPetEleFanceInfo` then refreshes the snapshot, so an immediate second
                    // call sends nothing.
                    setPetEleFanceInfo( eleFenceState,alarmMode,editCenterPoint.latitude ,editCenterPoint.longitude,editRadius );
                }
            }
        });
    }

    /**
     * Modes 1 and 2 are "sitting", and 3 and 4 are "walking". Any other value fails both checks.
     */
    public boolean isOnSittingMode(){
        if(petMode == 1 || petMode == 2){
            return true;
        }
        return false;
    }

    public boolean isOnWalkingMode(){
        if(petMode == 3 || petMode == 4){
            return true;
        }
        return false;
    }


    //服务端获取到的轨迹list，提取其中最后一个 gps 和 lbs 记为 最新上报点
    public void copyServerPointToLati( List<UbiaApiType_DeviceTrackPoint> mTrackPathList ){
        // Extracts the last GPS-class and the last LBS-class point from a server track. Each field
        // is replaced only when a valid point of that class exists, so an empty or all-invalid
        // class leaves the older value.
        if(mTrackPathList != null && !mTrackPathList.isEmpty()){
            ArrayList<PetTrackLatlng> gpsItemList = new ArrayList<>();
            PetTrackLatlng petTrackLatlng;
            try {
                double lat;//	float 纬度
                double lon;//	float 经度
                long t;//	int  时间戳，秒
                int isGps = 0;//是否gps点

                UbiaApiType_DeviceTrackPoint mServerPoint;
                for(int i = 0;i < mTrackPathList.size() ;i++){
                    mServerPoint = mTrackPathList.get(i);
                    if(mServerPoint != null){
                        // Missing coordinates become 0 and a missing timestamp becomes 0. A
                        // non-numeric coordinate throws and aborts the whole extraction through
                        // the catch below.
                        lat = Double.parseDouble(mServerPoint.lat != null ? mServerPoint.lat : "0");
                        lon = Double.parseDouble(mServerPoint.lon != null ? mServerPoint.lon : "0");
                        t = (mServerPoint.t != null ? mServerPoint.t : 0);

                        // Resetting to 0 for each point keeps one point's GPS status from carrying
                        // over to the next.
                        isGps = 0;
                        if(mServerPoint.source != null ) {
                            // "device_gps" and "app_gps" sources become GPS points with `isGps`
                            // set to 1. Any other source, or a null one, is classed as LBS.
                            if (    GPS_STRING.equals(mServerPoint.source) ||//    设备gps
                                    "app_gps".equals(mServerPoint.source) ) {//app侧补全的gps数据
                                isGps = 1;
                            }
                        }
                        gpsItemList.add(new PetTrackLatlng(lat,lon,t,isGps));
                    }

                }

                ArrayList<PetTrackLatlng> allList = MapUtils.removeDeviceLbsData( gpsItemList );//拿gps的
                if(allList != null && !allList.isEmpty()){
                    petTrackLatlng = allList.get(allList.size() - 1 );
                    if(petTrackLatlng != null && MapUtils.isGpsOk(petTrackLatlng.latLng)){
                        serverTrackLastGps = new LatLng(petTrackLatlng.latLng.latitude,petTrackLatlng.latLng.longitude);//gps坐标
                    }
                }

                ArrayList<PetTrackLatlng> lbsList = MapUtils.getDeviceLbsData( gpsItemList );//拿lbs的
                if(lbsList != null && !lbsList.isEmpty()){
                    petTrackLatlng = lbsList.get(lbsList.size() - 1 );
                    if(petTrackLatlng != null && MapUtils.isGpsOk(petTrackLatlng.latLng)){
                        serverTrackLastLbs = new LatLng(petTrackLatlng.latLng.latitude,petTrackLatlng.latLng.longitude);//lbs 获取到的坐标
                    }
                }


                LogUtils.iTag(TAG,"得到服务端轨迹，gps size:"+gpsItemList.size() +",all size:"+allList.size() );
            } catch (Exception e){
                e.printStackTrace();
            }
        } else {
            LogUtils.iTag(TAG,"服务端轨迹为空，mTrackPathList size:0");
        }
    }

    //从服务端获取设备轨迹点
    @SuppressLint("CheckResult")
    public void getCurrPositionFromServer(){
        // Asks for the latest track only. The same response both picks the marker point and
        // refreshes `serverTrackLastGps`/`serverTrackLastLbs`.
        UbiaApiType_GetDeviceTrackDetailRequest trackDetailRequest = new UbiaApiType_GetDeviceTrackDetailRequest();
        trackDetailRequest.uid= selectUidStr;
        trackDetailRequest.latest_track = true;

        ServerApiClient.getApiService().callGetDeviceTrackDetail(trackDetailRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    try {
                        UbiaApiType_DeviceTrackPoint devicePoint = null;
                        if (response != null){//请求接口
                            if(response.getCode() == 0) {
                                UbiaApiType_GetDeviceTrackDetailReplyData.Data mData = response.getData();
                                if (mData != null) {
                                    if(mData.points != null && !mData.points.isEmpty()){
                                        // The list may be unordered, so the method starts from the
                                        // last element and keeps any point with a larger `t`. For
                                        // example, t values 100, 300, 200 start at 200 and end at
                                        // 300. Points with a null `t` are never chosen over the
                                        // start point.
                                        devicePoint = mData.points.get( mData.points.size() - 1 );
                                        //可能是无序的，

                                        for(UbiaApiType_DeviceTrackPoint mPoint : mData.points){
                                            if( devicePoint.t != null && mPoint.t != null && devicePoint.t < mPoint.t){
                                                devicePoint = mPoint;
                                            }
                                        }

                                        copyServerPointToLati(mData.points);//复制所有数据
                                        getPositionFromServerData.postValue(devicePoint);

                                        // Returning here skips the null post below. Every other
                                        // path, including exceptions and an empty list, reaches
                                        // that post.
                                        return;
                                    }

                                }
                            }
                        }

                    } catch (Exception e){
                        LogUtils.eTag(TAG,"get CurrPositionFromServer onSuccess but Exception:"+ e.getMessage() + e.getCause());
                        e.printStackTrace();
                    }
                    getPositionFromServerData.postValue(null);
                }, throwable -> {
                    LogUtils.eTag(TAG,"get CurrPositionFromServer throwable:"+ throwable.getMessage() + throwable.getCause());
                    getPositionFromServerData.postValue(null);
                });
    }

    //从服务端设备信息中获取 电子围栏、geo_info、geo_points 数据
    @SuppressLint("CheckResult")
    public void getEleFanceFromServer(){
        // Requests info for the single selected uid and reads only the first returned item.
        UbiaApiType_GetDevicesInfoRequest devicesRequest = new UbiaApiType_GetDevicesInfoRequest();
        devicesRequest.uids = new ArrayList<>();
        devicesRequest.uids.add(selectUidStr);
        ServerApiClient.getApiService().callGetDevicesInfo(devicesRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // The do-while(true) loop serves as a block with early exits: each break falls
                    // through to the false post, and only a full pass returns after posting true.
                    do{//请求接口
                        if(response == null || response.getCode() != 0) {
                            break;
                        }

                        try {
                            UbiaApiType_GetDevicesInfoReplyData.Data mData = response.getData();
                            if (mData == null) {
                                break;
                            }

                            if (mData.items == null || mData.items.isEmpty()) {
                                break;
                            }

                            UbiaApiType_DeviceInfoV2 item = mData.items.get(0);
                            if (item == null) {
                                break;
                            }

                            // Only used for the log line below.
                            int work_mode = 0;
                            if (item.pet_monitor_work_mode != null) {
                                work_mode = PlayerUtils.getPetWorkMode(item.pet_monitor_work_mode);
                            }

                            double lat_fence = 0;//电子围栏中心点 纬度
                            double lon_fence = 0;//电子围栏中心点 经度
                            double rio_fence = 0;//电子围栏 活动半径(m)

                            UbiaApiType_DeviceInfoCircleFence circle;
                            boolean isFanceOpen = false;
                            if (item.fence_info != null){
                                isFanceOpen = item.fence_info.is_enabled;

                                if (item.fence_info.circle != null) {
                                    circle = item.fence_info.circle;
                                    try {
                                        rio_fence = circle.radius_m != null ? Double.parseDouble(circle.radius_m) : 0;
                                        // Same 10 m floor as the device reply. The fence's
                                        // `is_enabled` flag is logged but does not change
                                        // `eleFenceState`.
                                        if(rio_fence > 10){
                                            mLastRadius = rio_fence;
                                        }

                                        lat_fence = item.fence_info.circle.latitude != null ? Double.parseDouble(item.fence_info.circle.latitude) : 0;//纬度
                                        lon_fence = item.fence_info.circle.longitude != null ? Double.parseDouble(item.fence_info.circle.longitude) : 0;//经度
                                        // With null coordinate strings this becomes 0,0. A parse
                                        // failure leaves the previous `serverCenterPoint` and
                                        // skips the remaining steps of this block.
                                        serverCenterPoint = new LatLng(lat_fence,lon_fence);

                                        // A center already set by the device reply is kept. The
                                        // device reply in turn overwrites the center whenever its
                                        // coordinates are non-zero, so the device value wins
                                        // regardless of arrival order.
                                        if(mInitCenterPoint == null){//电子围栏的第一个点有用 ，服务端下发
                                            mInitCenterPoint = new LatLng(lat_fence,lon_fence);
                                        }
                                    } catch (Exception e){
                                        e.printStackTrace();
                                    }

                                }

                            }



                            double lon = 0;//设备最后一次上报 geo_info 点的经度
                            double lat = 0;//设备最后一次上报 geo_info 点的纬度
                            // The geo_info point is sorted by source. "device_gps" or "app_gps"
                            // sources become the server GPS point, and any other or null source
                            // becomes the server LBS point.
                            if (item.geo_info != null) {//有geo_info时，其信息是最新的。lbs、gps都有 位置区分
                                try {
                                    lat = item.geo_info.latitude != null ? Double.parseDouble(item.geo_info.latitude) : 0;//纬度
                                    lon = item.geo_info.longitude != null ? Double.parseDouble(item.geo_info.longitude) : 0;//经度
                                    if (item.geo_info.source != null ) {
                                        if (    GPS_STRING.equals(item.geo_info.source) ||//    设备gps
                                                "app_gps".equals(item.geo_info.source) ) {//app侧补全的gps数据
                                            serverGeoinfoGps = new LatLng(lat,lon);
                                        } else {
                                            serverGeoinfoLbs = new LatLng(lat,lon);
                                        }
                                    }else {
                                        serverGeoinfoLbs = new LatLng(lat,lon);
                                    }
                                } catch (Exception e){
                                    e.printStackTrace();
                                }

                            }

                            // Takes the first geo point with a positive `accuracy_m` as the LBS
                            // circle radius. If none qualify, the previous radius stays.
                            if( item.geo_points != null && !item.geo_points.isEmpty()){//获取 半径
                                UbiaApiType_GeoPointInfo mGeoPointInfo;
                                for(int i = 0;i < item.geo_points.size() ;i++){
                                    mGeoPointInfo = item.geo_points.get(i);
                                    if( mGeoPointInfo != null && mGeoPointInfo.accuracy_m > 0 ){
                                        mLbsCircleRadius = mGeoPointInfo.accuracy_m;
                                        break;
                                    }
                                }
                            }

                            getEleFanceInfoFromServerData.postValue(true);
                            LogUtils.iTag(TAG,"获取服务端电子围栏 isFanceOpen:"+isFanceOpen+",work_mode:"+work_mode
                                    +",rio_fence="+rio_fence
                                    +",lat_fence="+lat_fence
                                    +",lon_fence="+lon_fence
                                    +",geo_info lat="+lat
                                    +",lon="+lon
                                    +",mLbsCircleRadius="+mLbsCircleRadius

                            );
                            return;

                        } catch (Exception e){
                            LogUtils.eTag(TAG,"getEleFanceFromServer onSuccess but Exception:"+ e.getMessage() + e.getCause());
                            e.printStackTrace();
                            break;
                        }
                    }while(true);// end do while

                    getEleFanceInfoFromServerData.postValue(false);

                }, throwable -> {
                    LogUtils.eTag(TAG,"getEleFanceFromServer throwable:"+ throwable.getMessage() + throwable.getCause());
                    getEleFanceInfoFromServerData.postValue(false);
                });
    }

    //周期性获取设备端gps数据，省电模式下降低频率
    private void getWalkingDataFromDevice(){
        // Requests GPS now, then queues the next poll, so the loop keeps running until `onDestroy`
        // clears the handler.
        getPetGpsData();

        if (petHandler.hasMessages(HANLDER_GET_DEV_GPS)) {
            petHandler.removeMessages(HANLDER_GET_DEV_GPS);
        }

        long delay = TIME_GET_GPS;
        // Save-power modes 2 and 4 poll every 60 000 ms; modes 1 and 3 poll every 3000 ms. The
        // delay is re-read each cycle, so a mode change takes effect on the next poll.
        if(petMode == 2 || petMode == 4){
            delay = 60 * 1000;//省电模式下每60秒取一次
        }

        petHandler.sendEmptyMessageDelayed(HANLDER_GET_DEV_GPS, delay);
    }

    //获取电子围栏经纬度等信息
    public void getPetEleFanceInfo(){
        // Runs on the thread pool. The reply arrives later as command 8737 through
        // `IOCtrlResultCallback`.
        ThreadUtil.startInPool(()->{
            if(currDevice != null && currDevice.advancedSettings != null){
                currDevice.advancedSettings.getPetEleFanceInfo();
            }

        });
    }

    //获取gps数据
    public void getPetGpsData(){
        // Runs on the caller's thread. The handler, `getWalkingDataFromDevice` and the 8737 reply
        // path all call it, and the reply arrives as command 8745.
        if(currDevice != null && currDevice.advancedSettings != null){
            currDevice.advancedSettings.getPetRecorderGpsData(1);
        }
    }

    //获取当前宠物模式
    public void getPetCurrModeData(){
        if(currDevice != null && currDevice.advancedSettings != null){
            currDevice.advancedSettings.getPetRecorderMode();
        }
    }

    /**
     * @param operation                    电子围栏状态
     * @param alarm_mode        警报模式
     * @param lati_d360                  纬度
     * @param longi_d360                 经度
     * @param radius                       半径 单位米
     */
    public void setPetEleFanceInfo( int operation , int alarm_mode,double lati_d360,double longi_d360,double radius ){
        // `eleFenceState` and the snapshot change only when a device is present. With no device
        // the call is a no-op, so `checkSetPetEleFanceInfo` keeps seeing the old snapshot.
        if(currDevice != null && currDevice.advancedSettings != null){
            LogUtils.dTag(TAG,"set PetEleFanceInfo 实际gps:"+new LatLng(lati_d360,longi_d360) +",open="+operation +",alerm="+alarm_mode+",rio="+radius );

            eleFenceState = operation;

            // The snapshot is taken after the request, from the arguments, and does not wait for
            // the 8735 acknowledgment.
            currDevice.advancedSettings.setPetEleFanceInfo(operation , alarm_mode,lati_d360,longi_d360,radius);

            //记录最新设置下去的电子围栏信息，用于判断是否有修改
            lastSetPetEleFanceInfo = new PetEleFanceInfoBean(operation,alarm_mode,lati_d360,longi_d360,radius);
        }
    }

    /**
     * Stores the new mode locally before the device confirms with 8731. Each call generates a
     * fresh track id to send with the mode.
     */
    public void setPetCurrModeData(int mode, int rst, int pack_num) {
        if(currDevice != null && currDevice.advancedSettings != null){
            petMode = mode;
            String track_id = AppCommonConvertUtils.getRandomAndUtcTrackId();
            currDevice.advancedSettings.setPetRecorderMode(petMode, rst, pack_num,track_id);
        }
    }

    //获取宠物照片定位次数
    @SuppressLint("CheckResult")
    public void getPicLocationNumber(){
        // Photo-location info for the selected uid. Success posts the count; any failure or
        // missing `photo_position` posts null.
        UbiaApiType_GetDeviceInfoForPetRequest petRequest = new UbiaApiType_GetDeviceInfoForPetRequest();
        petRequest.uid= selectUidStr;

        ServerApiClient.getApiService().callGetDeviceInfoForPet(petRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    try {
                        if (response != null){//请求接口
                            if(response.getCode() == 0) {
                                UbiaApiType_GetDeviceInfoForPetReplyData.Data mData = response.getData();
                                if (mData != null) {

                                    UbiaApiType_GetDeviceInfoForPetPhotoPositionData mPositionData = mData.photo_position;
                                    if(mPositionData != null){
                                        if(mPositionData.count != null){
                                            picLocationNumber = mPositionData.count;
                                        }

                                        if(mPositionData.has_svc != null){
                                            isNowHasCloudService = mPositionData.has_svc;
                                        }

                                        if(mPositionData.is_svc_opened != null){
                                            isHadCloudServiceOpen = mPositionData.is_svc_opened;
                                        }

                                        LogUtils.dTag(TAG,"get PhotoLocationFromServer has_svc:"+isNowHasCloudService +",is_svc_opened="+isHadCloudServiceOpen );
                                        getPicLocationNumberData.postValue(picLocationNumber);
                                        return;
                                    }

                                }
                            }
                        }

                    } catch (Exception e){
                        LogUtils.eTag(TAG,"get CurrPositionFromServer onSuccess but Exception:"+ e.getMessage() + e.getCause());
                        e.printStackTrace();
                    }
                    getPicLocationNumberData.postValue(null);
                }, throwable -> {
                    LogUtils.eTag(TAG,"get CurrPositionFromServer throwable:"+ throwable.getMessage() + throwable.getCause());
                    getPicLocationNumberData.postValue(null);
                });
    }

    /**
     * 设置 宠物照片地址 状态 和 上传时间
     */
    public void setPetPicLocation(int state, int hz) {
        // Runs on the thread pool, with no reply handling beyond the generic 8751 acknowledgment.
        ThreadUtil.startInPool(()->{
            if(currDevice != null && currDevice.advancedSettings != null){
                currDevice.advancedSettings.setPetPicLocation(state, hz);
            }
        });

    }

    /**
     * Writes the notification type into both `advancedSettings` and `deviceInfo`, then sends it to
     * the device through `setNoti`.
     */
    public void setAppNotification(int type) {
        if(currDevice != null && currDevice.advancedSettings != null){
            currDevice.advancedSettings.notification = type;
            currDevice.deviceInfo.notice = type;
            LogUtils.dTag(TAG,"set AppNotification type:"+ type );

            AdvancedSettings mAdvancedSettings = currDevice.advancedSettings;
            mAdvancedSettings.setNoti(type);
        }
    }

    @SuppressLint("CheckResult")
    public void setNoticeSetting(int type, String deviceUid) {
        UbiaApiType_NoticeSettingRequest petRequest = new UbiaApiType_NoticeSettingRequest();
        petRequest.device_uid= deviceUid;
        petRequest.type= type;
        petRequest.action= 0;

        ServerApiClient.getApiService().callNoticeSetting( petRequest )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    try {
                        if (response != null){//请求接口
                            if(response.getCode() == 0) {
                                UbiaApiType_NoticeSettingReplyData.Data mData = response.getData();
                                setNoticeSettingData.postValue(true);

                                return;
                            }
                        }

                    } catch (Exception e){
                        LogUtils.eTag(TAG,"noticeSetting onSuccess but Exception:"+ e.getMessage() + e.getCause());
                        e.printStackTrace();
                    }
                    setNoticeSettingData.postValue(false);
                }, throwable -> {
                    LogUtils.eTag(TAG,"noticeSetting throwable:"+ throwable.getMessage() + throwable.getCause());
                    setNoticeSettingData.postValue(false);
                });
    }

    @Override
    public void registerRxBus() {
        // Every `IoCtrlEvent` is handled on the main thread. The try/catch keeps an exception from
        // a malformed payload from ending the subscription, so later replies still arrive.
        addSubscribe(RxBus.getDefault().toObservable(IoCtrlEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(it -> {
                    try{
                        IOCtrlResultCallback(it.getSid(), it.getChannel(),
                                it.getCommand(), it.getData(), it.getLen());
                    } catch (Exception e){
                        e.printStackTrace();
                    }
        }));
    }


    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public void onResume() {
        // In low-power state nothing is fetched. A disconnected device is told to reconnect
        // instead of fetching. Fetching starts only when the device is connected and the map is
        // ready.
        super.onResume();

        if(!isLowPower){
            if (currDevice != null && !currDevice.isConnectSuccess()) {
                currDevice.startClient(true, true);
            }else{
                if(isMapReady){//地图准备好后才开始获取
                    startGetDeviceInfo();
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes every pending `petHandler` message, which stops the self-requeuing GPS poll and
        // any queued first requests.
        petHandler.removeCallbacksAndMessages(null);
    }

    public void startCountLocationing() {
        // A value of 1 shows the locating tip; `stopTimeCountTips` posts 0 to hide it.
        showOrDissmissLocationingData.postValue(1);
    }

    public void stopTimeCountTips() {
        // Marks GPS as obtained even when called from outside the GPS path, then clears any
        // pending count message and hides the tip.
        isGetDevGpsOk = true;
        if (timeCountHandler.hasMessages(HANDLER_TIME_COUNT)) {
            timeCountHandler.removeMessages(HANDLER_TIME_COUNT);
        }
        showOrDissmissLocationingData.postValue(0);
    }

    //入口
    public void startGetDeviceInfo(){//需在地图准备好、设备已连接后调用
        // Resets the first-time flags, then schedules the server track at 100 ms and the device
        // mode at 800 ms. The mode reply chains a fence query, and the first fence reply chains a
        // GPS query. Continuous device GPS polling starts at 5000 ms.
        initGetDeviceData();

        setHandlerMessage(HANLDER_GET_GPS_FROM_SERVER,100);
        setHandlerMessage(HANLDER_GET_PET_MODE,800);

        setHandlerMessage(HANLDER_GET_DEV_GPS, 5000);

        startCountLocationing();
    }

    public void initExralData(){
        alarmMode = 0x00;
        // Prefers the live device from the manager and falls back to the locally stored copy. If
        // both are null, every later device request is skipped.
        currDevice = DeviceManagerment.getDevice(selectUidStr);
        if(currDevice == null){
            currDevice = new DeviceDB(getApplication()).getLocalDevice(selectUidStr);
        }

        initGetDeviceData();

        if(currDevice != null && currDevice.deviceInfo != null){
            initServerGpsAndLbs();
            // A zero latitude or longitude leaves `editCenterPoint` unchanged.
            if(currDevice.deviceInfo.latitude != 0 && currDevice.deviceInfo.longitude != 0){
                editCenterPoint = new LatLng(currDevice.deviceInfo.latitude,currDevice.deviceInfo.longitude);
            }
            LogUtils.iTag(TAG,"initExralData selectUidStr="+selectUidStr +",getUid="+currDevice.getUid()+",isConnectSuccess="+currDevice.isConnectSuccess() +",deviceType="+currDevice.deviceInfo.deviceType);

        }
    }

    //首次获取数据
    public void initGetDeviceData(){
        // Clears the per-session flags and the server track points so a new session redoes the
        // first-GPS, fence-to-GPS and camera-move steps.
        isFirstGetGpsData = true;
        isWaitForGetGps = true;//为true时，获取到电子围栏信息后会再获取一次gps
        isWaitForGetEleFance = true;

        isGetDevGpsOk = false;
        serverTrackLastGps = null;
        serverTrackLastLbs = null;
        isFirstMoveToServerLocation = true;
    }

    /**
     * The caller must ensure `deviceInfo` is non-null. GPS priority is device GPS, then app GPS,
     * then "device_add"; LBS priority is device LBS, then app LBS, then "device_add". For example,
     * points with sources app_gps and device_add give GPS = app_gps and LBS = device_add.
     */
    public void initServerGpsAndLbs(){
        if( currDevice.deviceInfo.geo_points != null && !currDevice.deviceInfo.geo_points.isEmpty()){
            Map<Integer,LatLng> gps_maps = new HashMap<>();
            Map<Integer,LatLng> lbs_maps = new HashMap<>();
            try {
                LatLng mTempLatLng;
                double lat;//	float 纬度
                double lon;//	float 经度
                for(DeviceListJsonV2Bean.DataBean.GeoPoint geoPoint : currDevice.deviceInfo.geo_points){
                    // Points with a null source or empty coordinates are skipped. A later point
                    // with the same source replaces the earlier one in its map.
                    if( geoPoint == null || geoPoint.getSource() == null || TextUtils.isEmpty(geoPoint.getLat())
                            || TextUtils.isEmpty(geoPoint.getLon())){ continue; }
                    // A non-numeric coordinate throws before the selection below, leaving
                    // `serverDeviceGps` and `serverDeviceLbs` at their previous values.
                    lat = Double.parseDouble(geoPoint.getLat());
                    lon = Double.parseDouble(geoPoint.getLon());

                    mTempLatLng = new LatLng(lat,lon);

                    if( geoPoint.getSource().equals(GPS_STRING) ){
                        gps_maps.put(0 , mTempLatLng );
                    }else if( geoPoint.getSource().equals("app_gps") ){
                        gps_maps.put(1 , mTempLatLng );
                    }else if( geoPoint.getSource().equals("device_add") ){
                        gps_maps.put(2 , mTempLatLng );//device_add 同时作为 gps 和 lbs 的备选
                        lbs_maps.put(2 , mTempLatLng );

                    }else if( geoPoint.getSource().equals("device_lbs") ){
                        lbs_maps.put(0 , mTempLatLng );
                    }else if( geoPoint.getSource().equals("app_lbs") ){
                        lbs_maps.put(1 , mTempLatLng );
                    }
                }

                // When no source of a class is present, the matching field is set to null rather
                // than kept.
                if(gps_maps.containsKey(0)){// gps，有设备gps，用之
                    serverDeviceGps = gps_maps.get(0);
                } else if(gps_maps.containsKey(1)){
                    serverDeviceGps = gps_maps.get(1);
                } else if(gps_maps.containsKey(2)){
                    serverDeviceGps = gps_maps.get(2);
                } else {
                    serverDeviceGps = null;
                }

                if(lbs_maps.containsKey(0)){//lbs，有设备lbs，用之
                    serverDeviceLbs = lbs_maps.get(0);
                } else if(lbs_maps.containsKey(1)){
                    serverDeviceLbs = lbs_maps.get(1);
                } else if(lbs_maps.containsKey(2)){
                    serverDeviceLbs = lbs_maps.get(2);
                } else {
                    serverDeviceLbs = null;
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

}
