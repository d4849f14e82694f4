/*
 * Holds the map state for one pet tracker, chosen by selectUidStr and shown in low-power mode, and
 * reports changes to the view through MutableLiveData fields. initExralData reads the cached
 * Device from DeviceManagerment, sets petMode and walkingState, and seeds a first position through
 * initServerGpsAndLbs. getCurrPositionFromServer fetches a track over RxJava, and copyPointToLati
 * splits its points into a GPS list and an LBS list. While isFirstGetGpsData is true, each track
 * reply also calls getEleFanceFromServer for the fence and work mode. initCurrPetLocatin and
 * resetWalkingStartEndPoint then derive the current and walking points from these shared public
 * fields, while onStart arms a ten-minute Handler message that GPS data or onStop cancels.
 */
package cn.sylato.player.viewmodel;

import android.annotation.SuppressLint;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import cn.sylato.bean.DeviceListJsonV2Bean;
import cn.sylato.bean.PetTrackLatlng;
import cn.sylato.mv.app.BaseAbViewModel;
import cn.sylato.mvvm.binding.command.BindingAction;
import cn.sylato.mvvm.binding.command.BindingCommand;
import cn.sylato.player.util.PlayerUtils;
import cn.sylato.util.BitmapUtils;
import cn.sylato.util.DateUtil;

import com.cysatec.Device;
import com.cysatec.database.DeviceDB;
import com.cysatec.manager.DeviceManagerment;
import com.blankj.utilcode.util.LogUtils;
import com.google.android.gms.maps.model.LatLng;
import com.http.ServerApiClient;
import com.sylato.serverapi.type.UbiaApiType_DeviceInfoV2;
import com.sylato.serverapi.type.UbiaApiType_DeviceTrackPoint;
import com.sylato.serverapi.type.UbiaApiType_GetDeviceTrackDetailReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetDeviceTrackDetailRequest;
import com.sylato.serverapi.type.UbiaApiType_GetDevicesInfoReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetDevicesInfoRequest;
import com.sylato.util.MapUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PetLowPowerViewModel extends BaseAbViewModel {
    private final String TAG = "PetGuardVM";
    /**
     * Work mode code, overwritten from PlayerUtils.getPetWorkMode by initExralData and
     * getEleFanceFromServer; the default 1 counts as sitting for isOnSittingMode.
     */
    public int petMode = 1;
    public int eleFenceState = 0; //0未开启 1开启
    public int walkingState = 0; //0静止中（非行走模式） 1行走中
    /**
     * Source value that marks a point as device GPS; copyPointToLati and getEleFanceFromServer
     * compare against it, while initServerGpsAndLbs uses the same text as a literal.
     */
    public final String GPS_STRING = "device_gps";

    public Device currDevice;
    public Bitmap icPet;
    public String petName;
    public String walkingTrackId = "";
    /**
     * Device uid; it must be set before initExralData, getIcPet or any server call, since each
     * uses it as the lookup key or request uid.
     */
    public String selectUidStr = "";
    /**
     * Flipped by OnClickWalkTracker; no other code here reads it.
     */
    public boolean isTrackerMode = false;
    /**
     * Only initExralData sets this, always to true.
     */
    public boolean isLowPowerMode = false;

    /**
     * Rebuilt from scratch by copyPointToLati for each changed track reply; its last element is
     * taken as the current GPS point and its first as the walking start.
     */
    public ArrayList<LatLng> serverTrackListGps = new ArrayList<>(); //服务端已存的地址列表
    public ArrayList<LatLng> serverTrackListLbs = new ArrayList<>();
    /**
     * Keys of the last applied track reply, used by copyPointToLati to skip a reply that adds
     * nothing; getCurrPositionFromServer(true, ...) resets them so the next reply always reloads.
     */
    public long lastTrackEndTime = 0, lastTrackStartTime = 0;
    public String lastTrackId = null;
    //------------------------------------------------------------//
    public MutableLiveData<Boolean> setWalkTrackerModeData = new MutableLiveData<>();
    public MutableLiveData<Boolean> setSettingModeData = new MutableLiveData<>();
    /**
     * Posted with null after every track request, on success and on failure alike, so it only
     * signals that a request finished.
     */
    public MutableLiveData<LatLng> getPositionFromServerData = new MutableLiveData<>();
    /**
     * Always posts false, whatever the outcome; observers must read eleFenceState, mCenterPoint,
     * mRadius and petMode for the result.
     */
    public MutableLiveData<Boolean> getEleFanceInfoFromServerData = new MutableLiveData<>();
    /**
     * true when the last track reply held GPS points, false when it held none.
     */
    public MutableLiveData<Boolean> isGpsOkOrFailChangeData = new MutableLiveData<>();
    public MutableLiveData<Integer> showTopTextLocationingData = new MutableLiveData<>();
    //------------------------------------------------------------//
    public double mRadius = 80;
    public LatLng walkingStartPoint, walkingEndPoint;//记录开始和结束行走的点
    public LatLng lastPhoneLatLng = null; //apk手机上最后获取到的位置
    public LatLng currPetGpsLatLng = null; //当前位置(优先使用服务端geo_point的GPS数据，若无服务端数据则直接使用APK上最后手机位置lastPhoneLatLng)
    public LatLng currPetLbs = null; //服务端LBS数据

    public LatLng serverGeoinfoGps = null; //服务端geo_info的device_gps/app_gps数据
    public LatLng serverGeoinfoLbs = null; //服务端geo_info的其他来源数据
    public LatLng serverDeviceGps = null; //服务端device的GPS数据,优先device_gps，然后app_gps 优先级次之（最后一次GPS),之后device_add
    public LatLng serverDeviceLbs = null; //服务端device的LBS数据,优先device_lbs，然后app_lbs 优先级次之（最后一次LBS),之后device_add
    public boolean isGpsLocation = false; //当前是否为GPS数据 true为gps数据，false为lbs数据

    /**
     * Set from the fence circle, or, while still null, from a GPS-sourced geo_info position.
     */
    public LatLng mCenterPoint = null; //围栏的中心点
    public int mLbsCircleRadius = 600; //lbs数据的误差精度
    /**
     * Reset to true by onCreate and initGetDeviceData; while true, every track reply also triggers
     * a fence fetch.
     */
    public boolean isFirstGetGpsData = true;   //是否是第一次获取GPS数据
    //------倒计时看是否定位成功了---------------------------------//
    private final int HANDLER_TIME_COUNT = 0x1;
    /**
     * Delay of the locating timeout: 1000 * 60 * 10 = 600000 ms, ten minutes.
     */
    private final int TIME_COUNT = 1000 * 60 * 10;

    /**
     * Each click inverts isTrackerMode and posts the new value, so two clicks restore the starting
     * state.
     */
    public BindingCommand OnClickWalkTracker = new BindingCommand(new BindingAction() {
        @Override
        public void call() {
            LogUtils.iTag("PetGuardVM", "PetRecorder OnClickWalkTracker  stepMode=" + petMode);
            isTrackerMode = !isTrackerMode;
            setWalkTrackerModeData.postValue(isTrackerMode);
        }
    });

    /**
     * Posts true on every click, so observers treat it as an event, not a state.
     */
    public BindingCommand OnClickSettings = new BindingCommand(new BindingAction() {
        @Override
        public void call() {
            LogUtils.iTag("PetGuardVM", "PetRecorder OnClickSettings  stepMode=" + petMode);
            setSettingModeData.postValue(true);
        }
    });

    public PetLowPowerViewModel(@NonNull Application application) {
        super(application);
    }


    /**
     * Resetting the flag here makes the first track reply of this lifecycle also load the fence.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.dTag(TAG, "onCreate ");
        isFirstGetGpsData = true;
    }

    public void onMapReady() {
    }

    /**
     * startCountLocationing checks for a pending message, so repeated onStart calls do not stack
     * timers.
     */
    @Override
    public void onStart() {
        super.onStart();
        LogUtils.dTag(TAG, "onStart ");
        startCountLocationing();
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.dTag(TAG, "onPause ");
    }

    /**
     * Clearing every message on the Handler drops the pending timeout; the next onStart arms a
     * fresh full ten minutes.
     */
    @Override
    public void onStop() {
        super.onStop();
        LogUtils.dTag(TAG, "onStop ");
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * This and accept only log; no bus message changes state here.
     */
    @Override
    public void registerRxBus() {
        LogUtils.dTag(TAG, "registerRxBus ");
    }

    @Override

    public void accept(Object message) {
        LogUtils.dTag(TAG, "accept ");
    }


    /**
     * Clears the lists in place, or recreates them if null, so later add calls never meet a null
     * list.
     */
    public void cleanTrackList() {
        LogUtils.dTag(TAG, "clean TrackList");
        if (serverTrackListGps == null) {
            serverTrackListGps = new ArrayList<>();
        } else {
            serverTrackListGps.clear();
        }
        if (serverTrackListLbs == null) {
            serverTrackListLbs = new ArrayList<>();
        } else {
            serverTrackListLbs.clear();
        }
    }

    /**
     * Turns one track reply into serverTrackListGps and serverTrackListLbs and updates the current
     * GPS and LBS points from their last elements.
     */
    public void copyPointToLati(UbiaApiType_GetDeviceTrackDetailReplyData.Data data) {
        if (data == null) return;
        // Both times stay 0 unless both are present; with start 0 the skip test never matches, so
        // such replies always reload. Example: track "A" with start 100 and end 200 applied, then
        // the same reply again returns early, while end 250 reloads all points.
        long start_time = 0, end_time = 0;
        if (data.start_at != null && data.end_at != null) {
            start_time = data.start_at;
            end_time = data.end_at;
            LogUtils.iTag(TAG, "轨迹 start_time:" + DateUtil.timestampToDateTimeNew(start_time) + ",end_time=" + DateUtil.timestampToDateTimeNew(end_time) + ",new_track_id=" + data.track_id);
        }

        // The server returns the whole track on each poll. If the track id and a non-zero start
        // time match the last reply, an equal end time means nothing is new and we return without
        // touching any state. Any other reply (a different end time, or another track) clears
        // both lists and reloads every point.
        if ((lastTrackId != null && lastTrackId.equals(data.track_id)) && start_time != 0 && start_time == lastTrackStartTime) { //相同轨迹，判断有无新增轨迹
            if (end_time != 0 && end_time == lastTrackEndTime) {
                LogUtils.dTag(TAG, "轨迹 起始-结束时间 相同 retrun");
                return;
            }
        }
        // Lists are cleared and keys stored before the points are checked, so a reply with no
        // points still empties the map track and is remembered.
        cleanTrackList();

        lastTrackId = data.track_id;
        lastTrackStartTime = start_time;
        lastTrackEndTime = end_time;

        List<UbiaApiType_DeviceTrackPoint> tmp_TrackList = data.points;
        if (tmp_TrackList == null || tmp_TrackList.isEmpty())
            return;
        ArrayList<PetTrackLatlng> lastLatlngList = new ArrayList<>();
        ArrayList<PetTrackLatlng> removeGpsLatlngList;
        ArrayList<PetTrackLatlng> removeLbsLatlngList;
        // One try covers the whole loop: a point whose lat or lon fails Double.parseDouble,
        // including a null value, ends the loop, keeping earlier points and dropping later ones.
        try {
            for (int i = 0; i < tmp_TrackList.size(); i++) {
                UbiaApiType_DeviceTrackPoint item = tmp_TrackList.get(i);
                if (item == null) continue;
                double get_lat = Double.parseDouble(item.lat);
                double get_lon = Double.parseDouble(item.lon);
                // A missing timestamp becomes 0.
                long get_timestamp = (item.t != null) ? item.t : 0;
                // Only the exact "device_gps" source is flagged 1; any other source, "app_gps"
                // included, is flagged 0 here.
                int isGpsLatLng = (item.source != null && GPS_STRING.equals(item.source)) ? 1 : 0;
                lastLatlngList.add(new PetTrackLatlng(get_lat, get_lon, get_timestamp, isGpsLatLng));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both lists come from the same parsed points: the GPS list from
        // MapUtils.removeDeviceLbsData and the LBS list from MapUtils.getDeviceLbsData.
        removeGpsLatlngList = MapUtils.removeDeviceLbsData(lastLatlngList);
        removeLbsLatlngList = MapUtils.getDeviceLbsData(lastLatlngList);
        // With GPS points, the last one becomes currPetGpsLatLng if it passes MapUtils.isGpsOk,
        // the timeout is cancelled and true is posted; without them false is posted, but
        // isGpsLocation and isGetDevGpsOk keep their earlier values.
        if (!removeGpsLatlngList.isEmpty()){
            for (PetTrackLatlng item : removeGpsLatlngList) {
                serverTrackListGps.add(item.latLng);
            }
            if (MapUtils.isGpsOk(serverTrackListGps.get(serverTrackListGps.size() - 1))) {
                currPetGpsLatLng = serverTrackListGps.get(serverTrackListGps.size() - 1);
            }
            isGpsLocation = true;
            isGetDevGpsOk = true;
            stopTimeCountTips();  //GPS正常，取消倒计时
            isGpsOkOrFailChangeData.postValue(true); //通知UI 更换为GPS数据标点
        } else {
            isGpsOkOrFailChangeData.postValue(false);
        }
        // The LBS result only updates currPetLbs; no LiveData is posted for it.
        if (!removeLbsLatlngList.isEmpty()){
            for (PetTrackLatlng item : removeLbsLatlngList) {
                serverTrackListLbs.add(item.latLng);
            }
            if (MapUtils.isGpsOk(serverTrackListLbs.get(serverTrackListLbs.size() - 1))) {
                currPetLbs = serverTrackListLbs.get(serverTrackListLbs.size() - 1);
            }
        }

        LogUtils.iTag(TAG, "服务端轨迹， size:" + tmp_TrackList.size() + ",gps size："+serverTrackListGps.size()+",lbs size:" + serverTrackListLbs.size());
    }

    /**
     * Requests a track on the io scheduler and handles the reply on the main thread, so
     * copyPointToLati and all field writes run on the main thread. An empty track_id asks for the
     * latest track instead.
     */
    @SuppressLint({"CheckResult"})
    public void getCurrPositionFromServer(boolean needEmptyTrackList, String track_id) { //true:先清空已有轨迹
        // Resetting the keys as well as the lists makes copyPointToLati reload even an unchanged
        // reply.
        if (needEmptyTrackList) {
            cleanTrackList();
            lastTrackId = null;
            lastTrackStartTime = 0;
            lastTrackEndTime = 0;
        }
        UbiaApiType_GetDeviceTrackDetailRequest serverApi = new UbiaApiType_GetDeviceTrackDetailRequest();
        serverApi.uid = selectUidStr;
        if (!TextUtils.isEmpty(track_id)) {
            serverApi.track_id = track_id;
        } else {
            serverApi.latest_track = true;
        }

        ServerApiClient.getApiService().callGetDeviceTrackDetail(serverApi)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // Exceptions from parsing are caught here so the fence fetch and the
                    // completion post below still run.
                    try {
                        if (response != null && response.getCode() == 0) {
                            UbiaApiType_GetDeviceTrackDetailReplyData.Data data = response.getData();
                            if (data != null) {
                                copyPointToLati(data);
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.eTag(TAG, "getCurrPositionFromServer onSuccess but Exception:" + e.getMessage() + e.getCause());
                        e.printStackTrace();
                    }
                    if (isFirstGetGpsData) {
                        getEleFanceFromServer();  //第一次获取1次围栏信息
                    }
                    getPositionFromServerData.postValue(null);
                }, throwable -> {
                    LogUtils.eTag(TAG, "getCurrPositionFromServer throwable:" + throwable.getMessage() + throwable.getCause());
                    if (isFirstGetGpsData) {
                        getEleFanceFromServer(); //即使失败，也获取1次围栏信息
                    }
                    getPositionFromServerData.postValue(null);
                });
    }
    //从服务器获取设备的电子围栏信息
    //返回错误值 如果获取设备失败，回传电子围栏为关闭状态
    @SuppressLint({"CheckResult"})
    public void getEleFanceFromServer() {
        // Asks for info on this single uid and reads only the first returned item.
        UbiaApiType_GetDevicesInfoRequest serverApi = new UbiaApiType_GetDevicesInfoRequest();
        serverApi.uids = new ArrayList<>();
        serverApi.uids.add(selectUidStr);

        ServerApiClient.getApiService().callGetDevicesInfo(serverApi)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    try {
                        if (response != null && response.getCode() == 0) {
                            UbiaApiType_GetDevicesInfoReplyData.Data replyData = response.getData();
                            if (replyData != null && replyData.items != null && !replyData.items.isEmpty()) {
                                UbiaApiType_DeviceInfoV2 item = replyData.items.get(0);
                                if (item != null) {
                                    // A missing work mode leaves get_mode at 0, which neither
                                    // isOnSittingMode nor isOnWalkingMode accepts.
                                    String work_mode_str = item.pet_monitor_work_mode;
                                    int get_mode = 0;
                                    if (work_mode_str != null)
                                        get_mode = PlayerUtils.getPetWorkMode(work_mode_str);
                                    boolean is_fence_open = false;
                                    double rio_fence = 0;
                                    double lat_fence = 0;
                                    double lon_fence = 0;
                                    if (item.fence_info != null) {
                                        is_fence_open = item.fence_info.is_enabled;
                                        if (item.fence_info.circle != null) {
                                            // The center is built from whatever parsed, with 0 for
                                            // a missing coordinate; a radius that fails to parse
                                            // jumps to the catch and skips the center too. A
                                            // radius of "0" leaves mRadius at its previous value,
                                            // 80 by default.
                                            try {
                                                if (item.fence_info.circle.radius_m != null) {
                                                    rio_fence = Double.parseDouble(item.fence_info.circle.radius_m);
                                                }

                                                if (item.fence_info.circle.latitude != null) {
                                                    lat_fence = Double.parseDouble(item.fence_info.circle.latitude);
                                                }
                                                if (item.fence_info.circle.longitude != null) {
                                                    lon_fence = Double.parseDouble(item.fence_info.circle.longitude);
                                                }
                                                mCenterPoint = new LatLng(lat_fence, lon_fence);
                                                if (rio_fence > 0) {
                                                    mRadius = rio_fence;
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    double lat = 0;
                                    double lon = 0;
                                    if (item.geo_info != null) {
                                        try {
                                            if (item.geo_info.latitude != null) {
                                                lat = Double.parseDouble(item.geo_info.latitude);
                                            }
                                            if (item.geo_info.longitude != null) {
                                                lon = Double.parseDouble(item.geo_info.longitude);
                                            }
                                            // "device_gps" and "app_gps" both count as GPS here;
                                            // any other source, null included, fills
                                            // serverGeoinfoLbs.
                                            if (item.geo_info.source != null && (GPS_STRING.equals(item.geo_info.source) || "app_gps".equals(item.geo_info.source))) {
                                                serverGeoinfoGps = new LatLng(lat, lon);
                                                if (mCenterPoint == null)
                                                    mCenterPoint = new LatLng(lat, lon);
                                            }else{
                                                serverGeoinfoLbs = new LatLng(lat, lon);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }

                                    // eleFenceState and petMode are written only on this success
                                    // path; any failure leaves them as they were.
                                    if (is_fence_open) {
                                        eleFenceState = 1;
                                    } else {
                                        eleFenceState = 0;
                                    }
                                    petMode = get_mode;
                                    getEleFanceInfoFromServerData.postValue(false);
                                    LogUtils.iTag(TAG, "获取服务端电子围栏 isFanceOpen:" + is_fence_open + ",work_mode:" + get_mode + ",rio_fence=" + rio_fence + ",lat_fence=" + lat_fence + ",lon_fence=" + lon_fence + ",lat=" + lat + ",lon=" + lon);
                                    // Returning here keeps the fallback post below from running,
                                    // so each reply posts exactly once.
                                    return;
                                }
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.eTag(TAG, "getEleFanceFromServer onSuccess but Exception:" + e.getMessage() + e.getCause());
                        e.printStackTrace();
                    }
                    getEleFanceInfoFromServerData.postValue(false);
                }, throwable -> {
                    LogUtils.eTag(TAG, "getEleFanceFromServer throwable:" + throwable.getMessage() + throwable.getCause());
                    getEleFanceInfoFromServerData.postValue(false);
                });
    }


    /**
     * Lazily loads the snapshot stored under "pet_avatar_" plus the uid and caches its circle
     * crop; when none is stored it returns null and tries again on the next call.
     */
    public Bitmap getIcPet() {
        if (icPet == null) {
            Bitmap bitmap = new DeviceDB(this.getApplication()).getSnapShot("pet_avatar_" + selectUidStr);
            if (bitmap != null) {
                icPet = BitmapUtils.INSTANCE.getCircleBitmap(bitmap, -1);
            }
        }
        return icPet;
    }


    /**
     * Modes 1 and 2 count as sitting, 3 and 4 as walking; any other value, such as 0, is neither.
     */
    public boolean isOnSittingMode(){
        return petMode == 1 || petMode == 2;
    }
    public boolean isOnWalkingMode(){
        return petMode == 3 || petMode == 4;
    }

    /**
     * Picks the pet position into currPetGpsLatLng, starting from its current value. A valid last
     * GPS track point wins and sets isGpsLocation. Otherwise a non-empty LBS list decides alone:
     * its last point is used if valid, else the old value stays. Only with both lists empty does
     * it try serverDeviceGps, serverGeoinfoGps, serverDeviceLbs, serverGeoinfoLbs and
     * lastPhoneLatLng in that order.
     */
    public void initCurrPetLocatin() {

        LatLng petLatng = currPetGpsLatLng;
        boolean findGPS = false;
        if (!serverTrackListGps.isEmpty() && MapUtils.isGpsOk(serverTrackListGps.get(serverTrackListGps.size() - 1))) {
            petLatng = serverTrackListGps.get(serverTrackListGps.size() - 1);
            findGPS = true;
            isGpsLocation = true;
            stopTimeCountTips();
        }
        if (findGPS == false) {
            isGpsLocation = false;
            if (!serverTrackListLbs.isEmpty()) {
                if (MapUtils.isGpsOk(serverTrackListLbs.get(serverTrackListLbs.size() - 1))) {
                    petLatng = serverTrackListLbs.get(serverTrackListLbs.size() - 1);
                }
            } else if (MapUtils.isGpsOk(serverDeviceGps)) {
                petLatng = serverDeviceGps;
            } else if(MapUtils.isGpsOk(serverGeoinfoGps)){
                petLatng = serverGeoinfoGps;
            }else if (MapUtils.isGpsOk(serverDeviceLbs)) {
                petLatng = serverDeviceLbs;
            } else if(MapUtils.isGpsOk(serverGeoinfoLbs)){
                petLatng = serverGeoinfoLbs;
            }else if (MapUtils.isGpsOk(lastPhoneLatLng)) {
                petLatng = lastPhoneLatLng;
            }
        }

        LogUtils.iTag(TAG, " init CurrPetLocatin petLatng=" + petLatng+"，isGpsLocation="+isGpsLocation);
        // An LBS or phone point is also stored in currPetGpsLatLng, as a new LatLng copy; null
        // leaves it unchanged.
        if (petLatng != null) {
            currPetGpsLatLng = new LatLng(petLatng.latitude, petLatng.longitude);
        }
    }

    /**
     * Resets the locating flags, then loads mode, name and first position from the cached Device;
     * with no cached device or no deviceInfo only the reset takes effect.
     */
    public void initExralData() {
        walkingState = 0;
        isLowPowerMode = true;
        initGetDeviceData();
        currDevice = DeviceManagerment.getDevice(selectUidStr);
        if (currDevice != null && currDevice.deviceInfo != null) {
            petName = currDevice.deviceInfo.nickName;
            String workModeStr = currDevice.deviceInfo.pet_monitor_work_mode;
            if(workModeStr != null && !TextUtils.isEmpty(workModeStr)){
                int traget_mode = PlayerUtils.getPetWorkMode(workModeStr);
                if(traget_mode != petMode){
                    LogUtils.iTag("PetGuardVM", " init petMode="+petMode+",dev pet_mode="+traget_mode);
                    petMode = traget_mode;
                }
                // walkingState stays 0 from the top unless the mode is 3 or 4.
                if(petMode == 3 || petMode == 4){
                    walkingState = 1;
                }
            }
            //----------------------init Location----------------------------------------------------------//
            //如果详情有最后上传的数据
            initServerGpsAndLbs();
            // serverDeviceGps may be an app_gps or device_add point, since initServerGpsAndLbs
            // falls back through those sources.
            if(serverDeviceGps != null){
                currPetGpsLatLng = new LatLng(serverDeviceGps.latitude,serverDeviceGps.longitude);
                LogUtils.iTag(TAG, " init currPetGpsLatLng = serverLastPetGps="+currPetGpsLatLng);
            }else{
                //如果详情中没有GPS数据，使用设备信息中的经纬度
                if(currDevice.deviceInfo.latitude != 0 && currDevice.deviceInfo.longitude != 0) {
                    // Used only when both coordinates are non-zero.
                    currPetGpsLatLng = new LatLng(currDevice.deviceInfo.latitude,currDevice.deviceInfo.longitude);
                    LogUtils.iTag(TAG, " init currPetGpsLatLng =gro_Info="+currPetGpsLatLng);
                }
            }

        }
        LogUtils.iTag(TAG, "initExralData selectUidStr=" + selectUidStr + ",getUid="+(currDevice != null ? currDevice.getUid() : null)+",deviceType=" + (currDevice != null && currDevice.deviceInfo != null ? currDevice.deviceInfo.deviceType : null) + ",petMode=" + petMode);
    }

    /**
     * The end point takes a valid current position, else keeps its old value. The start point
     * tries the first GPS track point, the current position, the phone position, then
     * serverDeviceGps, which is used without an isGpsOk check; if none applies the start is
     * unchanged.
     */
    public void resetWalkingStartEndPoint(){
        if (MapUtils.isGpsOk(currPetGpsLatLng)) {
            walkingEndPoint = currPetGpsLatLng;
        }

        if (serverTrackListGps != null && !serverTrackListGps.isEmpty() && MapUtils.isGpsOk(serverTrackListGps.get(0))) {
            walkingStartPoint = serverTrackListGps.get(0);
        } else if (MapUtils.isGpsOk(currPetGpsLatLng)) {
            walkingStartPoint = new LatLng(currPetGpsLatLng.latitude, currPetGpsLatLng.longitude);
        } else if (MapUtils.isGpsOk(lastPhoneLatLng)){
            walkingStartPoint = new LatLng(lastPhoneLatLng.latitude, lastPhoneLatLng.longitude);
        } else if (serverDeviceGps != null) {
            walkingStartPoint = new LatLng(serverDeviceGps.latitude, serverDeviceGps.longitude);
        }
    }
    /**
     * Set true by copyPointToLati when a reply has GPS points; cleared only by initGetDeviceData.
     */
    public boolean isGetDevGpsOk = false;

    /**
     * Called at the start of initExralData so the first track reply again fetches the fence.
     */
    public void initGetDeviceData() {
        LogUtils.iTag(TAG, " init GetDeviceData");
        isFirstGetGpsData = true;
        isGetDevGpsOk = false;
        isGpsLocation = false;
    }

    /**
     * Reads deviceInfo without a null check, so callers must ensure it exists, as initExralData
     * does. Returns early on no points without clearing, so earlier serverDeviceGps and
     * serverDeviceLbs stay.
     */
    public void initServerGpsAndLbs() {
        if (currDevice.deviceInfo.geo_points == null || currDevice.deviceInfo.geo_points.isEmpty())
            return;
        HashMap<Integer, LatLng> gpsLatlng = new HashMap<Integer, LatLng>();
        HashMap<Integer, LatLng> lbsLatlng = new HashMap<Integer, LatLng>();
        try {
            // Each source goes into a priority slot, 0 best; a later point of the same source
            // overwrites an earlier one, and device_add fills slot 2 of both maps. Example: points
            // app_gps and device_add give GPS from app_gps and LBS from device_add.
            for (DeviceListJsonV2Bean.DataBean.GeoPoint item : currDevice.deviceInfo.geo_points) { // 初始化转map
                if (item != null && item.getSource() != null && item.getLat() != null && item.getLon() != null) {
                    // A parse failure ends the loop and skips both assignments below, leaving the
                    // previous server values.
                    double lat = Double.parseDouble(item.getLat());
                    double lon = Double.parseDouble(item.getLon());
                    LatLng latlng = new LatLng(lat, lon);
                    if (item.getSource().equals("device_gps"))
                        gpsLatlng.put(0, latlng);
                    else if (item.getSource().equals("app_gps"))
                        gpsLatlng.put(1, latlng);
                    else if (item.getSource().equals("device_add")){
                         gpsLatlng.put(2, latlng);
                         lbsLatlng.put(2, latlng);
                    }
                    else if (item.getSource().equals("device_lbs"))
                        lbsLatlng.put(0, latlng);
                    else if (item.getSource().equals("app_lbs"))
                        lbsLatlng.put(1, latlng);
                }
            }
            LatLng lat1 = null;
            if (gpsLatlng.containsKey(0))
                lat1 = gpsLatlng.get(0); //优先使用设备gps数据
            else if (gpsLatlng.containsKey(1))
                lat1 = gpsLatlng.get(1); //其次使用app_gps数据
            else if (gpsLatlng.containsKey(2))
                lat1 = gpsLatlng.get(2); //最后使用device_add数据
            serverDeviceGps = lat1;

            LatLng lat2 = null;
            if (lbsLatlng.containsKey(0))
                lat2 = lbsLatlng.get(0); //优先使用设备lbs数据
            else if (lbsLatlng.containsKey(1))
                lat2 = lbsLatlng.get(1); //其次使用app_lbs数据
            else if (lbsLatlng.containsKey(2))
                lat2 = lbsLatlng.get(2); //最后使用device_add数据
            serverDeviceLbs = lat2;

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Arms the timeout only if none is pending, so a pending timer keeps its original deadline.
     */
    public void startCountLocationing() { //开启gps定位失败倒计时
        if (!mHandler.hasMessages(HANDLER_TIME_COUNT)) {
            mHandler.sendEmptyMessageDelayed(HANDLER_TIME_COUNT, TIME_COUNT);
        }
    }
    /**
     * Called when GPS data arrives, from copyPointToLati and initCurrPetLocatin.
     */
    public void stopTimeCountTips() { //取消倒计时
        if (mHandler.hasMessages(HANDLER_TIME_COUNT)) {
            mHandler.removeMessages(HANDLER_TIME_COUNT);
        }
    }

    /**
     * Built with only a Callback, so the Handler uses the Looper of the thread that creates this
     * ViewModel; returning false lets the Handler's own handleMessage run after the callback.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            int whatNum = msg.what;
            switch (whatNum) {
                case HANDLER_TIME_COUNT:{
                    break;
                }

                default:
                    break;
            }
            return false;
        }
    });


}
