/*
 * Drives a pet tracker screen. It holds the device's working mode, electronic fence and GPS track
 * state, sends requests through advancedSettings, and receives the device's answers as IoCtrlEvent
 * packets. It also fetches track, fence and photo-location data from the server API. petHandler
 * schedules a mode request and a GPS poll that re-arms itself every three seconds, and
 * timeCountHandler escalates the locating tip after ten minutes. Device replies form a chain: the
 * mode reply requests GPS points and the first GPS reply requests fence settings, each step
 * guarded by a one-shot flag that initGetDeviceData re-arms, and every result reaches the view
 * through MutableLiveData.postValue.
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
import cn.sylato.device.DeviceDataCoder;
import cn.sylato.mv.app.BaseAbViewModel;
import cn.sylato.mv.data.busevent.IoCtrlEvent;
import cn.sylato.mv.utils.ThreadUtil;
import cn.sylato.mv.utils.UbiaAppUtils;
import cn.sylato.mvvm.binding.command.BindingAction;
import cn.sylato.mvvm.binding.command.BindingCommand;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.player.util.PlayerUtils;
import cn.sylato.util.BitmapUtils;

import com.cysatec.Device;
import com.cysatec.database.DeviceDB;
import com.blankj.utilcode.util.LogUtils;
import com.google.android.gms.maps.model.LatLng;
import com.http.ServerApiClient;
import com.steelmate.androidbleadvertisesettings.AppCommonConvertUtils;
import com.sylato.serverapi.type.UbiaApiType_DeviceInfoV2;
import com.sylato.serverapi.type.UbiaApiType_DeviceTrackPoint;
import com.sylato.serverapi.type.UbiaApiType_GetDeviceInfoForPetReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetDeviceInfoForPetRequest;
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
import java.util.Map;

/**
 * Fields are plain public state shared by the io-thread reply handler, the handler callbacks and
 * the view; results from the reply path reach the view only through the LiveData posts.
 */
public class PetGuardViewModel extends BaseAbViewModel {
    /**
     * The instance hash in the tag tells log lines from separate view model instances apart.
     */
    private final String TAG = "PetGuardVM+ @" + Integer.toHexString(hashCode());
    /**
     * isOnWalkingMode treats 3 and 4 as walking and isOnSittingMode treats 1 and 2 as sitting; the
     * value 0, written by closeWalking and initExralData, matches neither.
     */
    public int petMode = 1;// 1 坐家 2 省电坐家 3 走失 4 省电走失
    /**
     * Only the page-switch commands and initExralData set this, and nothing ties it to petMode, so
     * the page shown can differ from the device mode.
     */
    public int pageFlag = 1;//1 坐家 3 遛狗 用于页面显示
    public int antiLostState = 0;//防丢开始状态
    /**
     * Set locally by setPetEleFanceRio and setEleFanceClose before the device answers, and
     * overwritten from reply bytes by the mode and fence replies.
     */
    public int eleFenceState = 0; //是否开启电子围栏
    public int picLocationState = 0;//照片定位
    /**
     * Set to 1 when a mode reply shows a walking mode; a sitting mode leaves it unchanged, while
     * any other mode or closeWalking resets it to 0.
     */
    public int walkingState = 0;//0:未走失 ；1:走失
    /**
     * Message codes for petHandler; setHandlerMessage removes any pending message of the same code
     * before sending, so calls through it never stack copies of one code.
     */
    public final int HANLDER_GET_PET_MODE = 1;//获取当前模式
    public final int HANLDER_GET_DEV_GPS = 5;//获取设备gps
    /**
     * GPS poll interval in milliseconds, 3 * 1000 = 3000, used both for the first poll delay in
     * startInitTask and for each re-arm in getWalkingDataFromDevice.
     */
    public final long TIME_GET_GPS = 3 * 1000;//遛狗模式 获取轨迹时间间隔
    public Device currDevice;
    public String selectUidStr = "";//选中的UID
    public boolean isTrackerMode = false;
    public boolean isSavePowerMode = false;//省电状态
    public boolean isLowPowerState = false;
    public boolean isSupportGoogle;//是否支持谷歌服务

    /**
     * Filled from the 12 track id bytes of a mode reply only while the mode is walking, and nulled
     * for any other mode; closeWalking sends it to the device before clearing it.
     */
    public String currWalkingTrackId = null;//走失模式,轨迹ID
    /**
     * Server point sources equal to this or to app_gps count as GPS points; every other source,
     * including null, is handled as LBS.
     */
    public final String GPS_STRING = "device_gps";
    /**
     * Set from each mode reply, true in modes 2 and 4 and false otherwise;
     * initMergeServerAndDeviceTrack and resetWalkingStartEndPoint use server track points only
     * while it is true.
     */
    public boolean isNeedAddServerWalkingData = false; //走失模式，是否要添加服务器端解析的数据
    public int alarmMode = 0;// 告警方式
    /**
     * The fence reply replaces this only when the decoded radius exceeds 10, so a reply carrying 8
     * leaves the previous value (30 at start) in place; setEleFanceClose sends it back to the
     * device.
     */
    public double mRadius = 30;//围栏半径 默认30 最断10
    public double mLbsCircleRadius = 600;//圆形lbs范围
    /**
     * Accumulates every point of the GPS list split from device GPS replies; only
     * initTrackListAndClear empties it.
     */
    public ArrayList<PetTrackLatlng> devTrackPathGpsList = new ArrayList<>();//设备返回的轨迹
    /**
     * Replaced as a whole by copyServerPointToLati when a query by track id succeeds.
     */
    public ArrayList<PetTrackLatlng> serverTrackPathGpsList = new ArrayList<>();//服务器分段轨迹
    /**
     * Its order comes from insertion: initMergeServerAndDeviceTrack rebuilds it as start point,
     * server points, device points and latest position, while addNewGpsToAllGpsPathList appends
     * newest first.
     */
    public ArrayList<PetTrackLatlng> allGpsPathList = new ArrayList<>();//所有轨迹，包含服务器轨迹+走失期间设备返回的所有轨迹
    public MutableLiveData<Integer> clickSwitchPageData = new MutableLiveData<>();//点击坐家，遛狗
    public MutableLiveData<Boolean> clickAntiLostBtnData = new MutableLiveData<>();//点击开始找宠，
    public MutableLiveData<Boolean> setModeSuccessData = new MutableLiveData<>();//ioctrl命令：设置模式成功
    public MutableLiveData<Boolean> getModeSuccessData = new MutableLiveData<>();//ioctrl命令：获取模式成功
    public MutableLiveData<Boolean> setWalkTrackerModeData = new MutableLiveData<>();//设置遛狗模式
    public MutableLiveData<Boolean> clickSavePowerModeData = new MutableLiveData<>();//设置省电模式
    public MutableLiveData<Boolean> setSettingModeData = new MutableLiveData<>();//开启设置模式
    public MutableLiveData<Integer> setAntiLostFlagModeData = new MutableLiveData<>();//开启找宠模式 控制开始、关闭
    /**
     * A null value means no usable position; startInitTask posts null first so observers begin
     * from a cleared state.
     */
    public MutableLiveData<LatLng> getGPSSuccessData = new MutableLiveData<>();//获取GPS数据成功
    public MutableLiveData<UbiaApiType_DeviceTrackPoint> getPositionFromServerData = new MutableLiveData<>();//获取当前定位成功
    public MutableLiveData<Boolean> getEleFanceInfoFromServerData = new MutableLiveData<>();//获取电子围栏成功
    public MutableLiveData<Double> getEleFanceFinishData = new MutableLiveData<>();//获取电子围栏成功
    public MutableLiveData<Boolean> setEleFanceFinishData = new MutableLiveData<>();//设置电子围栏成功
    /**
     * Carries walkingTopTipsState values 0, 1 and 2, or 3 when a fence is triggered in sitting
     * mode.
     */
    public MutableLiveData<Integer> showTopTextLocationingData = new MutableLiveData<>();// 走失，定位上方文字提示
    public MutableLiveData<Boolean> isGpsOkOrFailChangeData = new MutableLiveData<>();// gps获取成功或失败
    public BindingCommand OnClickSittingPage;     //点击坐家
    public BindingCommand OnClickWalkingPage;     //点击遛狗
    public BindingCommand OnClickTracker;         //切换轨迹模式
    public BindingCommand OnClickPowerSave;       //省电状态
    public BindingCommand OnClickSettings;        //打开设置
    public BindingCommand OnClickAntiLostModeBtn; //点击开始找宠
    public PetTrackLatlng walkingStartPoint = new PetTrackLatlng(0.0, 0.0);
    public String petName;
    public LatLng lastShowPoint;
    public LatLng lastPhoneLatLng;//手机端gps数据
    public LatLng currPetGpsLatLng;//设备返回实时GPS数据
    public LatLng currPetLbsLatLng;//设备返回LBS数据
    public LatLng serverGeoinfoGps;
    public LatLng serverGeoinfoLbs;
    public LatLng serverTrackLastGps;//服务器端返回的最后一个Gps
    public LatLng serverTrackLastLbs;//服务器端返回的最后一个lbs
    public LatLng serverDeviceGps;//geo_points返回的设备返回gps
    public LatLng serverDeviceLbs;//geo_points返回的设备返回lbs
    public LatLng mCenterPoint;//初始中心点
    public LatLng serverCenterPoint;//服务器端返回的中的点
    public boolean isGetDevGpsOk = false;//设备是否传回 Gps数据
    public boolean isGetServerGpsOk = false;//服务器端是否有gps点
    /**
     * Reset to true by initGetDeviceData and startInitTask; a walking-mode reply starts the
     * locating timer only while it is true.
     */
    public boolean isFirstGetGpsData = true;
    /**
     * One-shot: the first mode reply after a reset clears it and requests GPS points, and later
     * mode replies skip that request.
     */
    public boolean isWaitForGetGps = true;//设备等待获取Gps数据
    /**
     * One-shot: the first GPS reply after a reset clears it and requests the fence settings.
     */
    public boolean isWaitForGetEleFance = true;//设备等待获取电子围栏界面
    public Bitmap icPet;
    private final int HANDLER_TIME_COUNT = 1;
    /**
     * Delay in milliseconds before the locating tip escalates: 1000 * 60 * 10 = 600000, ten
     * minutes.
     */
    private final int TIME_COUNT = 1000 * 60 * 10;//进入定位时间
    public boolean isFirstIntoPet = true;
    /**
     * Created in the constructor and cleared in onStop; it only ever carries HANDLER_TIME_COUNT.
     */
    private Handler timeCountHandler;
    public boolean isShowCircleLbs_big = false;//是否是大圆圈lbs
    /**
     * startCountLocationing sets 1, the timeCountHandler callback sets 2 and stopCountLocationTask
     * sets 0.
     */
    public int walkingTopTipsState = 1;//0:隐藏，1：定位中， 2：定位中超10分钟, 3:电子围栏触发
    /**
     * Bound to the looper of the thread that constructs the view model, because the Callback
     * constructor takes no Looper argument. A mode message resets the fetch flags and asks the
     * device for its mode, and a GPS message runs one poll step that schedules the next. Returning
     * false lets Handler's own empty handleMessage run as well.
     */
    public Handler petHandler = new Handler(msg -> {
        if (msg.what == HANLDER_GET_PET_MODE) {
            // The reset must come before the request so the reply chain of mode, then GPS, then
            // fence runs its one-shot steps again.
            initGetDeviceData();
            getPetCurrModeData();
        } else if (msg.what == HANLDER_GET_DEV_GPS) {
            getWalkingDataFromDevice();
        }
        return false;
    });

    /**
     * Binds each view command to a LiveData post and builds timeCountHandler; every command except
     * the tracker toggle returns silently when isDeviceConnectOk is false.
     */
    public PetGuardViewModel(@NonNull Application application) {
        super(application);
        OnClickSittingPage = new BindingCommand<>(new BindingAction() {
            @Override
            public void call() {
                if (!isDeviceConnectOk()) {
                    return;
                }
                // Page 1 is sitting and page 3 is walking, the same numbers as the first mode of
                // each pair petMode uses.
                pageFlag = 1;
                LogUtils.iTag(TAG, "PetRecorder OnClick SittingMode  stepMode=" + petMode + ",pageFlag= " + pageFlag);
                clickSwitchPageData.postValue(pageFlag);
            }
        });
        OnClickWalkingPage = new BindingCommand<>(new BindingAction() {
            @Override
            public void call() {
                if (!isDeviceConnectOk()) {
                    return;
                }
                pageFlag = 3;
                LogUtils.iTag(TAG, "PetRecorder OnClick WalkingMode  stepMode=" + petMode + ",pageFlag " + pageFlag + ",eleFaceState=" + eleFenceState);
                clickSwitchPageData.postValue(pageFlag);
            }
        });

        // Toggles a local flag only; no device command is sent, and it runs without any connection
        // check.
        OnClickTracker = new BindingCommand<>(new BindingAction() {
            @Override
            public void call() {
                LogUtils.iTag(TAG, "PetRecorder OnClickWalkTracker  stepMode=" + petMode);
                isTrackerMode = !isTrackerMode;
                setWalkTrackerModeData.postValue(isTrackerMode);
            }
        });
        OnClickPowerSave = new BindingCommand<>(new BindingAction() {
            @Override
            public void call() {
                if (!isDeviceConnectOk()) {
                    return;
                }
                LogUtils.iTag(TAG, "OnClickPowerSave  stepMode=" + petMode + ",isSavePowerMode=" + isSavePowerMode);
                // Posts the current power-save state unchanged; nothing in this command switches
                // the mode itself.
                clickSavePowerModeData.postValue(isSavePowerMode);
            }
        });
        OnClickSettings = new BindingCommand<>(new BindingAction() {
            @Override
            public void call() {
                if (!isDeviceConnectOk()) {
                    return;
                }
                LogUtils.iTag(TAG, "PetRecorder OnClickSettings  stepMode=" + petMode);
                setSettingModeData.postValue(true);
            }
        });
        OnClickAntiLostModeBtn = new BindingCommand<>(new BindingAction() {
            @Override
            public void call() {
                if (!isDeviceConnectOk()) {
                    return;
                }
                clickAntiLostBtnData.postValue(true);
            }
        });
        // Fires once, TIME_COUNT after startCountLocationing. Walking mode shows tip state 2 and
        // sitting mode shows 3, while any other mode only updates walkingTopTipsState.
        timeCountHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == HANDLER_TIME_COUNT) {
                    walkingTopTipsState = 2;
                    if (isOnWalkingMode()){
                        showTopTextLocationingData.postValue(walkingTopTipsState);
                    }else if (isOnSittingMode()){//坐家模式下 电子围栏不显示定位
                        showTopTextLocationingData.postValue(3);
                    }
                    // Reposting the current GPS flag makes its observers run again with the new
                    // tip state; it is skipped while getValue is still null, meaning no GPS result
                    // has arrived yet.
                    if (isGpsOkOrFailChangeData.getValue()!=null){
                        isGpsOkOrFailChangeData.postValue(isGpsOkOrFailChangeData.getValue());
                        LogUtils.iTag(TAG, "timeCountHandler finish' petMode:"+petMode+",walkingTopTipsState=" + walkingTopTipsState+",eleFenceState="+eleFenceState+",isGpsOkOrFailChangeData="+isGpsOkOrFailChangeData.getValue() );
                    }
                }
                return false;
            }
        });
    }

    /**
     * Because a pending message of the same code is removed first, repeated calls postpone rather
     * than stack: two calls with 200 ms leave one message due 200 ms after the second call. A
     * delay of 0 sends at once.
     */
    public void setHandlerMessage(int mHandlerFlag, long mSleepTime) {
        if (petHandler.hasMessages(mHandlerFlag)) {
            petHandler.removeMessages(mHandlerFlag);
        }
        if (mSleepTime == 0) {
            petHandler.sendEmptyMessage(mHandlerFlag);
        } else {
            petHandler.sendEmptyMessageDelayed(mHandlerFlag, mSleepTime);
        }
    }

    /**
     * Only sends the request; the answer comes back asynchronously through IOCtrlResultCallback as
     * the mode reply. Nothing happens without a device or its advancedSettings.
     */
    public void getPetCurrModeData() {
        LogUtils.iTag(TAG, "getPetCurrModeData ");
        if (currDevice != null) {
            if (currDevice.advancedSettings != null) {
                currDevice.advancedSettings.getPetRecorderMode();
            }
        }
    }

    /**
     * num is how many GPS points are requested: the poll asks for 1, and the first walking-mode
     * reply after a reset asks for 30.
     */
    public void getPetGpsData(int num) {
        if (currDevice != null) {
            if (currDevice.advancedSettings != null) {
                LogUtils.dTag(TAG, "getPetGpsData   start petMode=" + petMode + ",num=" + num);
                currDevice.advancedSettings.getPetRecorderGpsData(num);
            }
        }
    }

    /**
     * Stores petMode locally before the device confirms, then sends mode, fence state, find
     * operation and track id. A null or empty trackId is replaced with one from
     * AppCommonConvertUtils.getRandomAndUtcTrackId.
     */
    public void setPetCurrModeData(int petMode, int fenceState, int findOperation, String trackId) {
        if (currDevice != null) {
            if (currDevice.advancedSettings != null) {
                this.petMode = petMode;
                if (TextUtils.isEmpty(trackId)) {
                    trackId = AppCommonConvertUtils.getRandomAndUtcTrackId();
                    LogUtils.vTag(TAG, "setPetCurrModeData track_id =null, create  new track_id =" + trackId);
                }
                currDevice.advancedSettings.setPetRecorderMode(petMode, fenceState, findOperation, trackId);
            }
        }
    }

    /**
     * The answer arrives as the fence reply, which fills mRadius, mCenterPoint, alarmMode and
     * picLocationState.
     */
    public void getPetEleFanceInfo() {
        if (currDevice != null) {
            if (currDevice.advancedSettings != null) {
                currDevice.advancedSettings.getPetEleFanceInfo();
            }
        }
    }

    /**
     * The open flag is stored in eleFenceState as well as sent; the set-fence reply later logs
     * open or closed from this stored value, not from reply data.
     */
    public void setPetEleFanceRio(int isFanceOpen, int mode, double lat_fence, double lon_fence, double rio_fence) {
        if (currDevice != null) {
            if (currDevice.advancedSettings != null) {
                LogUtils.iTag(TAG, "setPetEleFanceRio   fence_operation=" + isFanceOpen + ",lat=" + lat_fence + ",lon=" + lon_fence + ",rio=" + rio_fence + ",alerm=" + mode);
                eleFenceState = isFanceOpen;
                currDevice.advancedSettings.setPetEleFanceInfo(isFanceOpen, mode, lat_fence, lon_fence, rio_fence);
            }
        }
    }

    @Override
    public void registerRxBus() {
        // Replies are observed on an io thread, so every LiveData update in IOCtrlResultCallback
        // uses postValue. The try/catch keeps one malformed packet, such as an array too short for
        // a fixed offset, from throwing out of onNext, which would otherwise end the subscription.
        addSubscribe(RxBus.getDefault().toObservable(IoCtrlEvent.class)
                .observeOn(Schedulers.io())
                .subscribe(ioCtrlEvent -> {
                    try {
                        IOCtrlResultCallback(ioCtrlEvent.getSid()
                                , ioCtrlEvent.getChannel(), ioCtrlEvent.getCommand()
                                , ioCtrlEvent.getData(), ioCtrlEvent.getLen());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtils.dTag(TAG, "onStop ");
        // Clearing both handlers stops the self-rearming GPS poll, any pending mode request and
        // the ten-minute tip timer; startInitTask or onResumeDoingTask must schedule them again.
        timeCountHandler.removeCallbacksAndMessages(null);
        petHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.dTag(TAG, "onDestroy ");
    }

    /**
     * Queries the server with the walking track id when one is known in walking mode, and for the
     * latest track otherwise. A connected device gets its mode request after 200 ms and any other
     * case after 2000 ms, while the first GPS poll runs after TIME_GET_GPS (3000 ms).
     */
    public void startInitTask() {
        getGPSSuccessData.postValue(null);
        isFirstGetGpsData = true;
        //请求服务器拿当前状态、并设置路径
        if (!TextUtils.isEmpty(currWalkingTrackId) && isOnWalkingMode()) {
            getCurrPositionFromServer(currWalkingTrackId);
        } else {
            getCurrPositionFromServer(null);
        }
        LogUtils.dTag(TAG, "startInitTask ");
        //拿当前模式
        if (currDevice != null && currDevice.isConnectSuccess()) {
            setHandlerMessage(HANLDER_GET_PET_MODE, 200);//ms
        } else {
            setHandlerMessage(HANLDER_GET_PET_MODE, 2 * 1000);
        }
        //拿gps信息
        setHandlerMessage(HANLDER_GET_DEV_GPS, TIME_GET_GPS);
    }

    /**
     * Schedules only what is not already pending, so resuming while the poll is alive does not
     * double it. When no mode message is pending, the flags are reset here and again when the
     * message fires 300 ms later.
     */
    public void onResumeDoingTask() {
        LogUtils.dTag(TAG, "onResumeDoingTask ");
        isGetDevGpsOk = false;
        isGetServerGpsOk = false;
        if (!petHandler.hasMessages(HANLDER_GET_PET_MODE)) {
            initGetDeviceData();
            setHandlerMessage(HANLDER_GET_PET_MODE, 300);//ms
        }
        if (!petHandler.hasMessages(HANLDER_GET_DEV_GPS)) {
            setHandlerMessage(HANLDER_GET_DEV_GPS, TIME_GET_GPS);
        }
    }

    /**
     * Re-arms the one-shot steps of the reply chain and forgets the last server track points; the
     * track lists themselves are kept.
     */
    public void initGetDeviceData() {
        isFirstGetGpsData = true;
        isWaitForGetGps = true;
        isWaitForGetEleFance = true;
        isGetDevGpsOk = false;
        serverTrackLastGps = null;
        serverTrackLastLbs = null;
    }

    /**
     * One step of the polling loop: it asks for a single GPS point and queues the next step
     * TIME_GET_GPS later. Removing a pending step first leaves a single step queued even when this
     * is called directly.
     */
    public void getWalkingDataFromDevice() {
        if (petHandler.hasMessages(HANLDER_GET_DEV_GPS)) {
            petHandler.removeMessages(HANLDER_GET_DEV_GPS);
        }
        getPetGpsData(1);
        petHandler.sendEmptyMessageDelayed(HANLDER_GET_DEV_GPS, TIME_GET_GPS);
    }

    /**
     * Decodes device replies by command id, reading fixed offsets in data: the mode reply has
     * mode, fence and photo state at bytes 5 to 7 and a 12-byte ASCII track id at 8 to 19. The
     * fence reply needs at least 34 bytes, and the GPS reply has a point count at byte 5 and
     * points from byte 8. Every reply is ignored while isOnActive is false.
     */
    public void IOCtrlResultCallback(int sid, int channel, int commandID, byte[] data, int len) {
        if (!isOnActive) {
            return;
        }
        LogUtils.dTag(TAG, "IOCtrlResultCallback() =" + String.format("0x%04x", commandID) + ",channel=" + channel);
        // Only logs and signals success; petMode was already set locally by setPetCurrModeData.
        if (commandID == 8731) {//设置模式返回
            LogUtils.dTag(TAG, "切换模式成功  set mode=" + data[5]);
            setModeSuccessData.postValue(true);

        } else if (commandID == 8733) {//获取模式返回
            // The byte is signed when widened to int, so values 1 to 4 arrive unchanged.
            petMode = data[5];
            byte fenceState = data[6];
            byte locationState = data[7];//照片定位状态
            eleFenceState = fenceState;
            // The power-saving modes 2 and 4 also decide whether server track points join the
            // merged track.
            if (petMode == 4 || petMode == 2) {//省电
                isSavePowerMode = true;
                isNeedAddServerWalkingData = true;
            } else {
                isSavePowerMode = false;
                isNeedAddServerWalkingData = false;
            }
            if (isOnWalkingMode()) {
                walkingState = 1;
                // The locating timer starts only on the first walking reply after a reset, and
                // startCountLocationing itself leaves a pending timer alone.
                if (isFirstGetGpsData) {
                    startCountLocationing();
                }
            } else if (isOnSittingMode()) {
                if (eleFenceState == 1) {//电子围栏触发 显示地址
                    showTopTextLocationingData.postValue(3);
                }
            } else {
                walkingState = 0;
            }
            // The track id always occupies bytes 8 to 19; a reply shorter than 20 bytes makes
            // arraycopy throw, which the RxBus subscriber catches.
            byte[] tackIdBytes = new byte[12];
            System.arraycopy(data, 8, tackIdBytes, 0, 12);
            String track_id = AppCommonConvertUtils.bytes2StringASCII(tackIdBytes);
            if (isOnWalkingMode()) {
                currWalkingTrackId = track_id;
            } else {
                currWalkingTrackId = null;
            }
            LogUtils.dTag(TAG, "获取模式成功  mode:" + petMode + ",fence_operation=" + fenceState + ",pic_operation=" + locationState + ",track_id=" + track_id);
            getModeSuccessData.postValue(true);
            // For example, the first reply after a reset with mode 3 requests 30 GPS points and
            // reloads the walking track from the server on a pool thread, while one with mode 1
            // requests a single point and skips the server call.
            if (isWaitForGetGps) {
                isWaitForGetGps = false;
                getPetGpsData(isOnWalkingMode()?30:1);
                if (isOnWalkingMode()) {
                    // currWalkingTrackId is read again on the pool thread, so a later reply that
                    // nulls it before the task runs skips the server query.
                    ThreadUtil.startInPool(() -> {
                        if (currWalkingTrackId != null) {
                            getCurrPositionFromServer(currWalkingTrackId);
                        }
                    });
                }
            }
        } else if (commandID == 8735) {//设置电子围栏返回
            // eleFenceState here still holds the value stored by the last setPetEleFanceRio or
            // setEleFanceClose call, or by a later mode or fence reply.
            if (eleFenceState == 1) {
                LogUtils.dTag(TAG, "打开电子围栏 成功");
            } else {
                LogUtils.dTag(TAG, "关电子围栏 成功");
            }
            setEleFanceFinishData.postValue(true);

        } else if (commandID == 8737) {//获取电子围栏设置 返回
            // 34 bytes are the minimum for reading every field up to index 33; a shorter reply is
            // dropped without posting any result.
            if (data.length < 34) {
                return;
            }
            int isEleFanceOpen = data[5];
            eleFenceState = isEleFanceOpen;
            alarmMode = data[6];
            byte remainOpen = data[7];
            // Layout as read here: latitude at 8, longitude at 16 and radius at 24, each an 8-byte
            // double decoded by bytesToDoubleManual, then photo mode at 32 and photo rate at 33.
            byte[] rioBytes = new byte[8];
            System.arraycopy(data, 24, rioBytes, 0, 8);
            double rio_double = AppCommonConvertUtils.bytesToDoubleManual(rioBytes);
            if (rio_double > 10) {
                mRadius = rio_double;
            }
            byte[] latBytes = new byte[8];
            System.arraycopy(data, 8, latBytes, 0, 8);
            double lat_fence = AppCommonConvertUtils.bytesToDoubleManual(latBytes);
            byte[] longBytes = new byte[8];
            System.arraycopy(data, 16, longBytes, 0, 8);
            double lon_fence = AppCommonConvertUtils.bytesToDoubleManual(longBytes);
            // A zero latitude or longitude leaves mCenterPoint as it was, so such a reply does not
            // move the map centre.
            if (lon_fence != 0 && lat_fence != 0) {
                mCenterPoint = new LatLng(lat_fence, lon_fence);//用于地图中心点
            }
            byte picMode = data[32];//照片定位 设置	// 0：关 1：打开拍照
            byte picHz = data[33];//拍照频率（定位刷新频率）
            picLocationState = picMode;
            // The work mode byte is optional: a reply of exactly 34 bytes keeps the current
            // petMode, and a longer one supplies it at index 34.
            byte petWorkMode = data.length > 34 ? data[34] : (byte) petMode;//工作模式
            // Bytes 36 to 47 are copied only when the reply has at least 48 bytes, otherwise the
            // array stays zero-filled; the decoded id is only logged.
            byte[] trackIdBytes = new byte[12];
            if (data.length >= 48) {
                System.arraycopy(data, 36, trackIdBytes, 0, 12);
            }
            String track_id = AppCommonConvertUtils.bytes2StringUtf8(trackIdBytes);
            // When no mode reply has been posted yet and no mode request is queued, a mode request
            // is sent 200 ms later through petHandler, so the mode is still read when this reply
            // arrives first.
            if (getModeSuccessData.getValue() == null && !petHandler.hasMessages(HANLDER_GET_PET_MODE)) {//工作模式不同步重新获取工作模式
                petHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getPetCurrModeData();
                    }
                }, 200);
                LogUtils.iTag(TAG, " petMode !=pet_work_mode  petMode=" + petMode + ",getModeSuccessData=null redo get Mode");
            }
            // Assigned after the resync check, so the log line above shows the value from before
            // this reply.
            petMode = petWorkMode;
            //返回结束进行loading转圈
            getEleFanceFinishData.postValue(rio_double);
            LogUtils.dTag(TAG, "获取电子围栏 成功  " + ",longitude=" + lon_fence + ",latitude:" + lat_fence + ",rio_double=" + rio_double + ",isEleFanceOpen=" + isEleFanceOpen + ",alarmMode=" + alarmMode + ",picMode=" + picMode + ",picHz=" + picHz + ",radius_outside=" + remainOpen + ",track_id=" + track_id + ",pet_work_mode=" + petWorkMode);
        } else if (commandID == 8743) {
            // nothing to handle
        } else if (commandID == 8745) {
            //获取GPS坐标
            byte gps_info_num = data[5];
            LogUtils.dTag(TAG, "get gps  ,gps_info_num=" + gps_info_num);
            // A reply of 40 bytes or fewer fails this test, and so does a count byte above 127,
            // which reads as negative.
            if (data.length > 40 && gps_info_num >= 1) {
                // Points are decoded from offset 8 by DeviceDataCoder and then split with MapUtils
                // into a GPS list and an LBS list.
                ArrayList<PetTrackLatlng> copyList = DeviceDataCoder.copyGpsListFromDevice(data, 8, gps_info_num);//获取所有gps 点
                if (!copyList.isEmpty()) {
                    //过滤设备LBS数据
                    ArrayList<PetTrackLatlng> revList = MapUtils.removeDeviceLbsData(copyList);//获取有效gps 点
                    //取设备LBS数据
                    ArrayList<PetTrackLatlng> reverseLsit = MapUtils.getDeviceLbsData(copyList);//获取有效lbs 点
                    boolean gpsOk = false;
                    PetTrackLatlng testPoint;
                    if (!revList.isEmpty()) {
                        gpsOk = true;
                        // Every GPS point is kept in the device list; the loop below scans from
                        // newest to oldest and stops at the first point MapUtils.isGpsOk accepts.
                        // If none passes, currPetGpsLatLng keeps its earlier value, and that value
                        // is still posted after the loop.
                        devTrackPathGpsList.addAll(revList);
                        //放到地图显示
                        for (int i = revList.size() - 1; i >= 0; i--) {
                            testPoint = revList.get(i);
                            if (testPoint != null) {
                                if (MapUtils.isGpsOk(testPoint.latLng)) {
                                    currPetGpsLatLng = new LatLng(testPoint.latLng.latitude, testPoint.latLng.longitude);
                                    addNewGpsToAllGpsPathList(testPoint);
                                    LogUtils.iTag(TAG, "得到宠物 gps坐标,lat=" + testPoint.latLng + ",dev List.size=" + devTrackPathGpsList.size() + ",utc=" + testPoint.time + ",gps.size=" + revList.size());
                                    break;
                                }
                            }
                        }
                        // Any non-empty GPS list counts as success here, even when no point passed
                        // isGpsOk in the loop.
                        isGetDevGpsOk = true;
                        getGPSSuccessData.postValue(currPetGpsLatLng);
                        isGpsOkOrFailChangeData.postValue(true);

                    } else {
                        isGpsOkOrFailChangeData.postValue(false);
                    }
                    // Only the newest LBS point is checked; an invalid one leaves currPetLbsLatLng
                    // as it was.
                    if (!reverseLsit.isEmpty()) {
                        testPoint = reverseLsit.get(reverseLsit.size() - 1);
                        if (MapUtils.isGpsOk(testPoint.latLng)) {
                            currPetLbsLatLng = new LatLng(testPoint.latLng.latitude, testPoint.latLng.longitude);
                            LogUtils.iTag(TAG, "得到宠物 lbs坐标,lat=" + testPoint.latLng + ", lbs.size=" + reverseLsit.size() + ",utc=" + testPoint.time);
                        }
                    }
                    // A reply that held only LBS points posts null so the view drops its locating
                    // state.
                    if (!gpsOk) {//获取数据都失败，移除在定位中
                        getGPSSuccessData.postValue(null);
                    }
                } else {
                    getGPSSuccessData.postValue(null);
                }
            } else {
                LogUtils.eTag(TAG, "取宠物坐标 失败,gps_info_num=" + gps_info_num);
                getGPSSuccessData.postValue(null);
            }
            // Only the first GPS reply after a reset requests the fence settings, whether or not
            // it carried valid points.
            if (isWaitForGetEleFance) {
                isWaitForGetEleFance = false;
                getPetEleFanceInfo();
            }
        }
    }

    /**
     * Walks devTrackPathGpsList from its newest entry and appends the entries whose timestamp is
     * not yet in allGpsPathList, newest first. The loop counts visited entries, not added ones,
     * and breaks after the fourth, so with 10 points it visits indexes 9, 8, 7 and 6. testPoint
     * itself is used only when the device list is empty.
     */
    public void addNewGpsToAllGpsPathList(PetTrackLatlng testPoint) {
        //轨迹数据新增，取最新3个点添加到轨迹点集合里
        if (!devTrackPathGpsList.isEmpty()) {
            PetTrackLatlng mTrackPoint;
            int count = 0;
            int i = devTrackPathGpsList.size() - 1;
            for (; i >= 0; i--) {
                mTrackPoint = devTrackPathGpsList.get(i);
                if (!isPointInAllTrackList(mTrackPoint)) {
                    allGpsPathList.add(mTrackPoint);
                }
                count++;
                if (count > 3) {
                    break;
                }
            }
        } else {
            if (!isPointInAllTrackList(testPoint)) {
                allGpsPathList.add(testPoint);
            }
        }
    }

    /***
     * 关电子围栏，设备指令关闭
     */
    public void setEleFanceClose() {
        LogUtils.dTag(TAG, "关电子围栏,eleFaceState=" + eleFenceState + ",currPetGpsLatLng=" + currPetGpsLatLng);
        // Falls back from the live pet position to the fence centre and finally to (0, 0), so the
        // close command always carries coordinates; alarm mode and radius are resent unchanged.
        LatLng fencePoint = currPetGpsLatLng != null ? currPetGpsLatLng : (mCenterPoint != null ? mCenterPoint : new LatLng(0, 0));
        eleFenceState = 0;
        setPetEleFanceRio(0, alarmMode, fencePoint.latitude, fencePoint.longitude, mRadius);
    }

    /**
     * 关闭找宠模式，重置参数、设备指令关闭
     */
    public void closeWalking() {
        // The current track id goes to the device before it is nulled below; a null id makes
        // setPetCurrModeData generate a new one.
        setPetCurrModeData(0, 0, 0, currWalkingTrackId);
        walkingState = 0;
        currWalkingTrackId = null;
        isNeedAddServerWalkingData = false;
        // Drops every stored track point and hides the locating tip (state 0).
        initTrackListAndClear();
        stopCountLocationTask();
    }

    /**
     * 获取服务器 当前位置点
     *
     */
    @SuppressLint("CheckResult")
    public void getCurrPositionFromServer(String trackid) {
        // With a track id, that track's points replace serverTrackPathGpsList; without one, the
        // latest track is requested and only its last point is used. getPositionFromServerData
        // receives that last point, or null on an error code, an empty point list, an exception or
        // a network failure.
        UbiaApiType_GetDeviceTrackDetailRequest request = new UbiaApiType_GetDeviceTrackDetailRequest();
        request.uid = selectUidStr;
        if (trackid != null) {
            request.track_id = trackid;
        } else {
            request.latest_track = true;//取最新的一个轨迹
        }
        ServerApiClient.getApiService().callGetDeviceTrackDetail(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                            try {
                                if (response != null && response.getCode() == 0) {
                                    UbiaApiType_GetDeviceTrackDetailReplyData.Data data = (UbiaApiType_GetDeviceTrackDetailReplyData.Data) response.getData();
                                    if (data != null) {
                                        if (data.points != null && !data.points.isEmpty()) {
                                            UbiaApiType_DeviceTrackPoint lastPoint = data.points.get(data.points.size() - 1);
                                            if (trackid != null) {
                                                serverTrackPathGpsList.clear();
                                                copyServerPointToLati(data.points);
                                            }
                                            getPositionFromServerData.postValue(lastPoint);
                                            return;
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                LogUtils.eTag(TAG, "getCurrPositionFromServer onSuccess but Exception:" + e.getMessage() + e.getCause());
                                e.printStackTrace();
                            }
                            // Reached on every non-success path of the response, so each request
                            // posts exactly one value.
                            getPositionFromServerData.postValue(null);
                        }, throwable -> {
                            LogUtils.eTag(TAG, "getCurrPositionFromServer throwable:" + throwable.getMessage() + throwable.getCause());
                            getPositionFromServerData.postValue(null);
                        }
                );
    }

    /**
     * Converts server points to PetTrackLatlng, typing device_gps and app_gps sources as 1 and all
     * others as 0, with a null time read as 0. The list MapUtils.removeDeviceLbsData returns
     * becomes serverTrackPathGpsList, and the last accepted point of each split list becomes
     * serverTrackLastGps or serverTrackLastLbs.
     */
    public void copyServerPointToLati(List<UbiaApiType_DeviceTrackPoint> points) {
        if (points == null || points.isEmpty()) {
            LogUtils.iTag(TAG, "服务端轨迹为空，mTrackPathList size:0");
            return;
        }
        ArrayList<PetTrackLatlng> copyList = new ArrayList<>();
        try {
            for (int i = 0; i < points.size(); i++) {
                UbiaApiType_DeviceTrackPoint mTrackPoint = points.get(i);
                if (mTrackPoint == null) {
                    continue;
                }
                // A null or malformed lat or lon throws here, and the catch below abandons the
                // whole conversion, leaving the server list as the caller cleared it.
                double lat = Double.parseDouble(mTrackPoint.lat);
                double lon = Double.parseDouble(mTrackPoint.lon);
                long t = 0;
                if (mTrackPoint.t != null) {
                    t = mTrackPoint.t;
                }
                int lbsType = 0;
                if (mTrackPoint.source != null && (GPS_STRING.equals(mTrackPoint.source) || "app_gps".equals(mTrackPoint.source))) {
                    lbsType = 1;
                    // Becomes true as soon as any GPS-sourced point is seen; only
                    // onResumeDoingTask sets it back to false.
                    isGetServerGpsOk = true;
                }
                PetTrackLatlng mLatlng = new PetTrackLatlng(lat, lon, t, lbsType);
                copyList.add(mLatlng);
            }
            serverTrackPathGpsList = MapUtils.removeDeviceLbsData(copyList);
            if (serverTrackPathGpsList != null && !serverTrackPathGpsList.isEmpty()) {//统计服务端最后一个点
                PetTrackLatlng latlng = serverTrackPathGpsList.get(serverTrackPathGpsList.size() - 1);
                if (latlng != null && MapUtils.isGpsOk(latlng.latLng)) {
                    serverTrackLastGps = new LatLng(latlng.latLng.latitude, latlng.latLng.longitude);
                }
            }
            ArrayList<PetTrackLatlng> serverTrackLbsList = MapUtils.getDeviceLbsData(copyList);
            if (serverTrackLbsList != null && !serverTrackLbsList.isEmpty()) {
                PetTrackLatlng latlng = serverTrackLbsList.get(serverTrackLbsList.size() - 1);
                if (latlng != null && MapUtils.isGpsOk(latlng.latLng)) {
                    serverTrackLastLbs = new LatLng(latlng.latLng.latitude, latlng.latLng.longitude);
                }
            }
            LogUtils.iTag(TAG, "得到服务端轨迹，gps size:" + copyList.size() + ",all size:" + serverTrackPathGpsList.size());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取服务器电子围栏位置点
     */
    @SuppressLint("CheckResult")
    public void getEleFanceFromServer() {

        // Requests this single uid's device info and reads only the first item. Open state, radius
        // and work mode are only logged, while serverCenterPoint, mCenterPoint and the
        // serverGeoinfo points are kept. The LiveData gets true when an item is found and false
        // otherwise.
        UbiaApiType_GetDevicesInfoRequest request = new UbiaApiType_GetDevicesInfoRequest();
        request.uids = new ArrayList<>();
        request.uids.add(selectUidStr);

        ServerApiClient.getApiService().callGetDevicesInfo(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                            if (response != null && response.getCode() == 0) {
                                try {
                                    UbiaApiType_GetDevicesInfoReplyData.Data data = (UbiaApiType_GetDevicesInfoReplyData.Data) response.getData();
                                    if (data != null) {
                                        if (data.items != null && !data.items.isEmpty()) {
                                            UbiaApiType_DeviceInfoV2 item = data.items.get(0);
                                            if (item != null) {
                                                int mWorkMode = PlayerUtils.getPetWorkMode(item.pet_monitor_work_mode);
                                                double lat_fence = 0;
                                                double lon_fence = 0;
                                                double rio_fence = 0;
                                                boolean isFanceOpen = false;
                                                if (item.fence_info != null) {
                                                    isFanceOpen = item.fence_info.is_enabled;
                                                    if (item.fence_info.circle != null) {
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
                                                            // A parse failure above skips this assignment and
                                                            // keeps the old centre; a missing field counts as 0.
                                                            serverCenterPoint = new LatLng(lat_fence, lon_fence);
                                                            // The device fence reply overwrites mCenterPoint
                                                            // whenever it carries non-zero coordinates, while
                                                            // this server value fills it only while it is still
                                                            // null.
                                                            if (mCenterPoint == null) {
                                                                mCenterPoint = new LatLng(lat_fence, lon_fence);//用于地图中心点
                                                            }
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }
                                                double lat = 0.0;
                                                double lon = 0.0;
                                                if (item.geo_info != null) {
                                                    try {
                                                        if (item.geo_info.latitude != null) {
                                                            lat = Double.parseDouble(item.geo_info.latitude);
                                                        }
                                                        if (item.geo_info.longitude != null) {
                                                            lon = Double.parseDouble(item.geo_info.longitude);
                                                        }
                                                        // Any other source, including null, is stored as the
                                                        // LBS point; a parse failure above skips both
                                                        // assignments.
                                                        if (item.geo_info.source != null && (GPS_STRING.equals(item.geo_info.source) || "app_gps".equals(item.geo_info.source))) {
                                                            serverGeoinfoGps = new LatLng(lat, lon);
                                                        } else {
                                                            serverGeoinfoLbs = new LatLng(lat, lon);
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                                getEleFanceInfoFromServerData.postValue(true);
                                                LogUtils.iTag(TAG, "获取服务端围栏 isFanceOpen:" + isFanceOpen + ",work_mode:" + mWorkMode + ",rio_fence=" + rio_fence + ",lat_fence=" + lat_fence + ",lon_fence=" + lon_fence + ",lat=" + lat + ",lon=" + lon);
                                                return;
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    LogUtils.eTag(TAG, "getEleFanceFromServer onSuccess but Exception:" + e.getMessage() + e.getCause());
                                    e.printStackTrace();
                                }
                            }
                            getEleFanceInfoFromServerData.postValue(false);
                        }, throwable -> {
                            LogUtils.eTag(TAG, "getEleFanceFromServer throwable:" + throwable.getMessage() + throwable.getCause());
                            getEleFanceInfoFromServerData.postValue(false);
                        }
                );
    }

    /**
     * 获取拍照定位信息
     */
    @SuppressLint("CheckResult")
    public void getPhotoLocationFromServer() {

        // Requests the pet's photo-position service flags; the result is only logged, and no
        // LiveData is updated on success or failure.
        UbiaApiType_GetDeviceInfoForPetRequest request = new UbiaApiType_GetDeviceInfoForPetRequest();
        request.uid = selectUidStr;

        ServerApiClient.getApiService().callGetDeviceInfoForPet(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                            try {
                                if (response != null && response.getCode() == 0) {
                                    UbiaApiType_GetDeviceInfoForPetReplyData.Data data = (UbiaApiType_GetDeviceInfoForPetReplyData.Data) response.getData();
                                    if (data != null && data.photo_position != null) {
                                        LogUtils.eTag(TAG, "getPhotoLocationFromServer has_svc:" + data.photo_position.has_svc + ",is_svc_opened=" + data.photo_position.is_svc_opened);
                                        return;
                                    }
                                }
                            } catch (Exception e) {
                                LogUtils.eTag(TAG, "getPhotoLocationFromServer onSuccess but Exception:" + e.getMessage() + e.getCause());
                                e.printStackTrace();
                            }
                        }, throwable -> {
                            LogUtils.eTag(TAG, "getPhotoLocationFromServer throwable:" + throwable.getMessage() + throwable.getCause());
                        }
                );
    }

    /**
     * Returns true when no device is selected as well as when the selected device reports a
     * connection, so the view commands are blocked only for a device that exists and is not
     * connected.
     */
    public boolean isDeviceConnectOk() {
        if (currDevice == null || currDevice.isConnectSuccess()) {
            return true;
        }
        return false;
    }

    //获取GPS集合
    public List<LatLng> getLatlngListFromAllTrack() {
        // Builds a new list on each call, in allGpsPathList order; an empty track yields an empty
        // list, never null.
        List<LatLng> mLatlngs = new ArrayList<>();
        if (allGpsPathList == null || allGpsPathList.isEmpty()) {
            return mLatlngs;
        }
        for (PetTrackLatlng mpointLat : allGpsPathList) {
            mLatlngs.add(mpointLat.latLng);
        }
        return mLatlngs;
    }

    /**
     * Resets mode, page, fence and track state to starting values; petName and the server geo
     * points are read only when currDevice and its deviceInfo are present.
     */
    public void initExralData() {
        pageFlag = 1;
        petMode = 0;
        eleFenceState = 0;
        walkingState = 0;
        isShowCircleLbs_big = false;
        isGetDevGpsOk = false;
        initGetDeviceData();
        initTrackListAndClear();
        if (currDevice != null && currDevice.deviceInfo != null) {
            petName = currDevice.deviceInfo.nickName;
            initServerGpsAndLbs();
            LogUtils.iTag(TAG, "initExralData selectUidStr=" + selectUidStr + ",getUid=" + currDevice.getUid() + ",isConnectSuccess=" + currDevice.isConnectSuccess() + ",deviceType=" + currDevice.deviceInfo.deviceType + ",petName=" + petName);
        }
    }

    /**
     * Expects currDevice and its deviceInfo to be non-null, as initExralData checks before
     * calling. Points are bucketed by source, and the best one of each kind is chosen: device
     * first, then app, then device_add.
     */
    public void initServerGpsAndLbs() {
        if (currDevice.deviceInfo.geo_points == null || currDevice.deviceInfo.geo_points.isEmpty()) {
            return;
        }
        // A device_add point fills key 2 of both maps, making it the last fallback for both GPS
        // and LBS; a later point with the same source replaces an earlier one.
        Map<Integer, LatLng> gpsList = new HashMap<>();//0:设备gps；1：手机端gps；2设备返回原点
        Map<Integer, LatLng> lbsList = new HashMap<>();//0:设备lbs；1：手机端lbs；2设备返回原点
        double lat;
        double lon;
        try {
            for (DeviceListJsonV2Bean.DataBean.GeoPoint geoPoint : currDevice.deviceInfo.geo_points) {
                if (geoPoint == null || geoPoint.getSource() == null || geoPoint.getLat() == null || geoPoint.getLon() == null) {
                    continue;
                }
                lat = Double.parseDouble(geoPoint.getLat());
                lon = Double.parseDouble(geoPoint.getLon());
                LatLng mLatLng = new LatLng(lat, lon);
                if (geoPoint.getSource().equals("device_gps")) {
                    gpsList.put(0, mLatLng);
                } else if (geoPoint.getSource().equals("app_gps")) {
                    gpsList.put(1, mLatLng);
                } else if (geoPoint.getSource().equals("device_add")) {
                    gpsList.put(2, mLatLng);
                    lbsList.put(2, mLatLng);
                } else if (geoPoint.getSource().equals("device_lbs")) {
                    lbsList.put(0, mLatLng);
                } else if (geoPoint.getSource().equals("app_lbs")) {
                    lbsList.put(1, mLatLng);
                }
            }

            LatLng tempgps = null;
            LatLng templbs = null;
            // Example: with app_gps and device_add points but no device_gps, serverDeviceGps takes
            // the app_gps point.
            if (gpsList.containsKey(0)) {
                tempgps = gpsList.get(0);
            } else if (gpsList.containsKey(1)) {
                tempgps = gpsList.get(1);
            } else if (gpsList.containsKey(2)) {
                tempgps = gpsList.get(2);
            }
            serverDeviceGps = tempgps;
            if (lbsList.containsKey(0)) {
                templbs = lbsList.get(0);
            } else if (lbsList.containsKey(1)) {
                templbs = lbsList.get(1);
            } else if (lbsList.containsKey(2)) {
                templbs = lbsList.get(2);
            }
            serverDeviceLbs = templbs;
        } catch (Exception e) {
            // A malformed lat or lon stops the loop, and neither serverDeviceGps nor
            // serverDeviceLbs is updated.
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds allGpsPathList from scratch in drawing order: the start point, server track points
     * in power-save modes, device points not already present by timestamp, then the latest device
     * position.
     */
    public void initMergeServerAndDeviceTrack() {
        //初始化轨迹
        if (allGpsPathList == null) {
            allGpsPathList = new ArrayList<>();
        }
        allGpsPathList.clear();
        // A start point still waiting for a reset came from the displayed or phone position and is
        // left out of the track.
        if (walkingStartPoint != null && MapUtils.isGpsOk(walkingStartPoint.latLng) && !walkingStartPoint.isWaitResetGps) {
            allGpsPathList.add(new PetTrackLatlng(walkingStartPoint.latLng));
        }
        if (isNeedAddServerWalkingData && !serverTrackPathGpsList.isEmpty()) {
            for (PetTrackLatlng mPoint : serverTrackPathGpsList) {
                if (!isPointInAllTrackList(mPoint)) {
                    allGpsPathList.add(mPoint);
                }
            }
        }
        if (!devTrackPathGpsList.isEmpty()) {
            for (PetTrackLatlng mPoint : devTrackPathGpsList) {
                if (!isPointInAllTrackList(mPoint)) {
                    allGpsPathList.add(mPoint);
                }
            }
        }
        //将宠物最新点 拼接出来
        if (MapUtils.isGpsOk(currPetGpsLatLng) && isGetDevGpsOk) {
            // The live position is appended without the timestamp check used for the lists above.
            allGpsPathList.add(new PetTrackLatlng(currPetGpsLatLng));
        }
        LogUtils.dTag(TAG, "init轨迹 ，all size=" + allGpsPathList.size() + "，is NeedAddServerWalkingData=" + isNeedAddServerWalkingData + ",server size=" + serverTrackPathGpsList.size() + ",devTrack size=" + devTrackPathGpsList.size());
    }

    /**
     * Clears the lists in place, so any reference already taken to them sees them emptied.
     */
    public void initTrackListAndClear() {
        serverTrackPathGpsList.clear();
        devTrackPathGpsList.clear();
        allGpsPathList.clear();
    }

    public boolean isOnWalkingMode() {
        return petMode == 3 || petMode == 4;
    }

    public boolean isOnSittingMode() {
        return petMode == 1 || petMode == 2;
    }

    /**
     * Matches on timestamp alone with a linear scan; a null point or a time of 0 counts as absent,
     * so points without a time are always added by the callers.
     */
    public boolean isPointInAllTrackList(PetTrackLatlng mTargetLatlng) {
        if (mTargetLatlng == null || mTargetLatlng.time == 0) {
            return false;
        }
        if (!allGpsPathList.isEmpty()) {
            for (PetTrackLatlng mPoint : allGpsPathList) {
                if (mPoint.time == mTargetLatlng.time) {
                    return true;
                }
            }
        }
        return false;
    }

    /***
     * 重新设置轨迹起点
     */
    public void resetWalkingStartEndPoint() {
        // Picks the walking start by priority: the first server track point in power-save modes,
        // then the current device GPS, then the displayed position, then the phone position. The
        // last two are marked as waiting for a reset, which keeps them out of
        // initMergeServerAndDeviceTrack. When no candidate passes MapUtils.isGpsOk, the previous
        // start point stays.
        String from = "";
        if (isNeedAddServerWalkingData && !serverTrackPathGpsList.isEmpty() && MapUtils.isGpsOk(serverTrackPathGpsList.get(0).getLatLng())) {//进入走失需要添加服务器端走失轨迹
            walkingStartPoint = new PetTrackLatlng(serverTrackPathGpsList.get(0).latLng);
            walkingStartPoint.setWaitResetGps(false);
            from = "第一个服务轨迹的起始gps点位";
        } else if (MapUtils.isGpsOk(currPetGpsLatLng)) {
            walkingStartPoint = new PetTrackLatlng(currPetGpsLatLng.latitude, currPetGpsLatLng.longitude);
            walkingStartPoint.setWaitResetGps(false);
            from = "当前gps";
        } else if (MapUtils.isGpsOk(lastShowPoint)) {
            walkingStartPoint = new PetTrackLatlng(lastShowPoint.latitude, lastShowPoint.longitude);
            walkingStartPoint.setWaitResetGps(true);
            from = "当前显示位置";
        } else if (MapUtils.isGpsOk(lastPhoneLatLng)) {
            walkingStartPoint = new PetTrackLatlng(lastPhoneLatLng.latitude, lastPhoneLatLng.longitude);
            walkingStartPoint.setWaitResetGps(true);
            from = "手机gps";
        }
        LogUtils.dTag(TAG, "set StartPoint isNeedAddServerWalkingData =" + isNeedAddServerWalkingData + ",walkingStartPoint=" + walkingStartPoint.toString() + ",来源：" + from + ",currPetGpsLatLng:" + currPetGpsLatLng);
    }

    /**
     * Loads and caches the round avatar on first use; when no snapshot is stored nothing is
     * cached, and the database is queried again on the next call.
     */
    public Bitmap getIcPet() {
        if (icPet == null) {
            DeviceDB deviceDB = new DeviceDB(getApplication());
            Bitmap headImg = deviceDB.getSnapShot("pet_avatar_" + selectUidStr);
            if (headImg != null) {
                icPet = BitmapUtils.INSTANCE.getCircleBitmap(headImg, -1);
            }
        }
        return icPet;
    }

    /**
     * Maps between normal and power-save modes: switching on turns 3 into 4 and 1 into 2,
     * switching off turns 4 into 3 and 2 into 1. Any other mode, such as 0 or one already in the
     * target state, returns without a device command, though isSavePowerMode is already updated.
     */
    public void setOpenLowPowerMode(boolean isOpen) {
        if (isOpen) {
            LogUtils.dTag(TAG, "开 省电模式,petMode=" + petMode + ",OpenLowPower=" + isOpen + ",eleFenceState=" + eleFenceState + ",picLocationState=" + picLocationState);
            isSavePowerMode = true;
            if (petMode == 3) {
                petMode = 4;
            } else if (petMode == 1) {
                petMode = 2;
            } else {
                return;
            }
            // petMode was changed above, and setPetCurrModeData stores the same value again before
            // sending it with the current fence, photo and track values.
            setPetCurrModeData(petMode, eleFenceState, picLocationState, currWalkingTrackId);
        } else {
            LogUtils.dTag(TAG, "关 省电模式,petMode=" + petMode + ",OpenLowPower=" + isOpen + ",eleFenceState=" + eleFenceState + ",picLocationState=" + picLocationState);
            isSavePowerMode = false;
            if (petMode == 4) {
                petMode = 3;
            } else if (petMode == 2) {
                petMode = 1;
            } else {
                return;
            }
            setPetCurrModeData(petMode, eleFenceState, picLocationState, currWalkingTrackId);
        }
    }

    /**
     * Shows tip state 1 at once and arms the escalation only if none is pending, so repeated calls
     * count ten minutes from the first one.
     */
    public void startCountLocationing() {
        walkingTopTipsState = 1;
        showTopTextLocationingData.postValue(walkingTopTipsState);
        if (!timeCountHandler.hasMessages(HANDLER_TIME_COUNT)) {
            timeCountHandler.sendEmptyMessageDelayed(HANDLER_TIME_COUNT, TIME_COUNT);//10分钟后更新提示
        }
    }

    /**
     * Hides the tip with state 0 and cancels a pending escalation.
     */
    public void stopCountLocationTask() {
        walkingTopTipsState = 0;
        showTopTextLocationingData.postValue(walkingTopTipsState);
        if (timeCountHandler.hasMessages(HANDLER_TIME_COUNT)) {
            timeCountHandler.removeMessages(HANDLER_TIME_COUNT);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Checked once per creation and kept in isSupportGoogle for the view to read.
        isSupportGoogle = UbiaAppUtils.isSupportGoogle(getApplication());
        LogUtils.dTag(TAG, "onCreate isSupportGoogle=" + isSupportGoogle);
    }

    /**
     * Only logs; the object passed in is not used.
     */
    @Override
    public void accept(Object o) {
        LogUtils.dTag(TAG, "accept ");
    }

}
