/*
 * Backs a settings screen for one device chosen by sellectUid, publishing every result to the view
 * through MutableLiveData fields. The screen must set sellectUid and call initDeviceInfo before
 * any method that reads currDevice, because most of them dereference it without a check.
 * initDeviceInfo also resolves boxDevice for devices of deviceType 35. Removal works as a small
 * state machine: deleteServerDevice deletes on the server and cleans up locally, then may start a
 * client or connect boxDevice. After that, RxBus login, state and IO-control events move
 * hasFinishLoginP4P, hasDeleteCameraFinish, isSwitchSimCardConnecting and connectP4PTimes toward a
 * final LiveData post. Those events are observed on the main thread, the same thread that runs the
 * handlers, so the flags are only touched there.
 */
package cn.sylato.home.viewmodel;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import cn.sylato.UbiaApplication;
import cn.sylato.bean.DeviceInfo;
import cn.sylato.bean.DeviceListJsonV2Bean;
import cn.sylato.bean.json.Card4GInfo;
import cn.sylato.bean.json.DeviceListJsonBean;
import cn.sylato.bean.json.DeviceServiceNewJsonBean;
import cn.sylato.bean.result.ResultBase;
import cn.sylato.home.R;
import cn.sylato.home.repository.HomeRepository;
import cn.sylato.mv.app.BaseAbViewModel;
import cn.sylato.mv.data.busevent.IoCtrlEvent;
import cn.sylato.mv.data.busevent.PlayerEventClientLoginCB;
import cn.sylato.mv.data.busevent.PlayerEventClientStatusCB;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.util.SharedPreferencesMaganger;

import com.cysatec.Device;
import com.cysatec.database.DeviceDB;
import com.cysatec.interfaceManager.IOCtrlCallBackInterface;
import com.cysatec.manager.DeviceManagerment;
import com.blankj.utilcode.util.CacheDoubleUtils;
import com.blankj.utilcode.util.LogUtils;
import com.google.gson.Gson;
import com.http.GsonHttpResponseHandler;
import com.http.NewApiHttpClient;
import com.http.ServerApiClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.sylato.serverapi.type.UbiaApiType_DeviceDelV2Request;
import com.sylato.serverapi.type.UbiaApiType_DeviceExtraUpdateRequest;
import com.sylato.util.IOTypeRespHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import com.sylato.IOTC.AVIOCTRLDEFs;

public class OfflineSettingViewModel extends BaseAbViewModel<HomeRepository>  implements IOCtrlCallBackInterface {

    /**
     * The identity hash in hex lets log lines from separate instances of this view model be told
     * apart.
     */
    private final String TAG = "OfflineSettingVM@"+Integer.toHexString(hashCode());
    /**
     * Holds the last service item whose uid equals sellectUid, as set by getDeviceServiceEx; it
     * stays null until a matching response arrives.
     */
    public DeviceServiceNewJsonBean.ItemsBean sList;
    /**
     * Looked up from DeviceManagerment in initDeviceInfo; stays null if the uid is unknown.
     */
    public Device currDevice;
    /**
     * Receives the parsed data block of a getFlowInfo response whose code is 0; nothing is posted
     * on failure.
     */
    public MutableLiveData<Card4GInfo.Resp.DataBean> getFlowResultData=new MutableLiveData<>();
    public MutableLiveData<DeviceServiceNewJsonBean.ItemsBean> getDeviceServiceData=new MutableLiveData<>();
    /**
     * Carries the workmode argument given to setUConWorkMode (not the 128/129 value sent), posted
     * only when the server returns code 0.
     */
    public MutableLiveData<Integer> workmodeSuccessData = new MutableLiveData<>();

    public MutableLiveData<String> connectSuccessStatusData = new MutableLiveData<>();
    /**
     * Gets a localized failure message during a SIM switch: at once when status is 0, on some
     * error states, or after the retry runs out.
     */
    public MutableLiveData<String> connectFailedStatusData = new MutableLiveData<>();
    public MutableLiveData<Boolean> showCannotRemoveData = new MutableLiveData<>();
    /**
     * Gets the localized tip text chosen by the login callback during a SIM switch.
     */
    public MutableLiveData<String> showTipDialogData = new MutableLiveData<>();


    /**
     * Counts timeout-type state callbacks; the second one in a row ends the retry, as traced in
     * DeviceStateCallbackToUiInterface.
     */
    public int connectP4PTimes=0;
    /**
     * Set true by a login callback or by states 3 to 5, cleared on a timeout state;
     * deleteServerDevice uses it to choose between connecting boxDevice and sending the removal
     * directly.
     */
    public boolean hasFinishLoginP4P = false;
    public String serverIdent;
    public String iccid;
    /**
     * The box device whose child list or uid matches the selected device; may stay null, and then
     * every box-related step is skipped or reported as a failure.
     */
    public Device boxDevice;
    public String sellectUid;
    /**
     * Set by switchSimCard so that login and state callbacks take their SIM-switch branches; the
     * login callback clears it when boxDevice is null.
     */
    public boolean isSwitchSimCardConnecting;
    public int callType;
    /**
     * False while a removal through boxDevice is still pending; the login callback sends the
     * removal only while it is false.
     */
    public boolean hasDeleteCameraFinish = false;
    public MutableLiveData<Boolean> isFinishLoginP4PData = new MutableLiveData<>();
    public MutableLiveData<Boolean> gotoSwitchSimCardData = new MutableLiveData<>();
    public MutableLiveData<Boolean> isRemoveCameraFinishData = new MutableLiveData<>();
    public MutableLiveData<Boolean> isRemoveResetCameraFinishData = new MutableLiveData<>();

    public HomeRepository mRepository;
    public OfflineSettingViewModel(@NonNull Application application, HomeRepository repository) {
        super(application);
        mRepository=repository;
    }

    /**
     * Created in onCreate; onDestroy and the 8754 response both call it, so onCreate must have run
     * before them.
     */
    public Handler myHandler;
    @Override
    public void onCreate() {
        super.onCreate();
        myHandler = new Handler(Looper.getMainLooper());
    }
    
    public DeviceDB deviceDB;
    public void initDeviceInfo(){
        // Fresh DeviceDB for this screen; doDeleteMyDevice builds its own instance instead of
        // using this field.
        deviceDB=new DeviceDB(getApplication());
        currDevice = DeviceManagerment.getDevice(sellectUid);
        if(currDevice !=null && currDevice.deviceInfo !=null){
            // Refreshes the device's extended function data from dev_func_ex before any of the
            // flags below are read.
            currDevice.getExFunction1(currDevice.deviceInfo.dev_func_ex);
        }
        // Resets the removal and connection flags so that state left by an earlier selection
        // cannot steer the next removal.
        hasFinishLoginP4P =false;
        hasDeleteCameraFinish=false;
        connectP4PTimes=0;
        // Only deviceType 35 gets a box device. The child-list search comes first; the belong
        // field is the fallback.
        if(currDevice !=null && currDevice.deviceInfo !=null && currDevice.deviceInfo.deviceType==35){
            boxDevice=getRouterFromCamera(sellectUid);
            if(boxDevice==null){
                String belong = currDevice.deviceInfo.belong;
                if(belong!=null){
                    boxDevice = getBoxDeviceFromList(belong);
                }
            }
            if(boxDevice!=null){
                LogUtils.dTag(TAG,"initDeviceInfo get boxDevice ="+boxDevice.getUid());
            }
        }
    }

    public void getFlowInfo(){
        Card4GInfo query4GCardBean = new Card4GInfo();
        // Throws if initDeviceInfo has not resolved currDevice and its deviceInfo.
        query4GCardBean.setIcc_id(currDevice.deviceInfo.iccid);
        // The stored TOKEN config value authenticates the query.
        query4GCardBean.setToken(getHelper().getConfig("TOKEN"));
        NewApiHttpClient.getInstance().query4GCard(getApplication(),
                query4GCardBean,new JsonHttpResponseHandler(){
                    @Override
                    public void onStart() {
                        showDialog();
                        super.onStart();
                    }
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dismissDialog();
                    }
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        dismissDialog();
                        // org.json's optInt returns 0 when "code" is absent, so such a response is
                        // also parsed as a success.
                        if (response.optInt("code") == 0) {
                            try {
                                // A parse failure is only printed; the LiveData keeps its old
                                // value.
                                Card4GInfo.Resp resp = new Gson().fromJson(response.toString(), Card4GInfo.Resp.class);
                                Card4GInfo.Resp.DataBean data = resp.getData();
                                getFlowResultData.postValue(data);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    public void getDeviceServiceEx() {
        // The request body becomes {"uids": [sellectUid]}, so the response should hold at most the
        // selected device.
        Map map = new LinkedHashMap();
        List<String> uids = new ArrayList<>();
        uids.add(sellectUid);
        map.put("uids", uids);
        DeviceListJsonBean deviceJson = new DeviceListJsonBean();
        deviceJson.setToken(getHelper().getConfig("TOKEN"));
        NewApiHttpClient.getInstance().getDevcieServiceList(map, new GsonHttpResponseHandler<DeviceServiceNewJsonBean>(DeviceServiceNewJsonBean.class) {
            @Override
            public void onStart() {
                super.onStart();
                showDialog();
            }
            @Override
            public void onFinish() {
                super.onFinish();
                dismissDialog();
            }
            @Override
            public void onSuccess(int statusCode, ResultBase<DeviceServiceNewJsonBean> response) {
                if (response.getCode() == 0) {
                    List<DeviceServiceNewJsonBean.ItemsBean> items = response.getData().getItems();
                    if(items != null) {
                        for (DeviceServiceNewJsonBean.ItemsBean list : items) {
                            // Every matching item overwrites sList and posts again, so with
                            // duplicate uids the last one wins.
                            if (list.getUid().equals(sellectUid)) {
                                sList = list;
                                getDeviceServiceData.postValue(sList);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(String message, Throwable throwable) {
            }
        });

    }
    /**
     * Maps a mode to an index into R.array.work_mode. Values above 1 give index 0 only for 129,
     * and values up to 1 give index 0 only for 1. For example 129→0, 128→1, 1→0 and 0→1, which
     * matches setUConWorkMode sending 129 for mode 1 and 128 otherwise.
     */
    public String getUconWorkModeName(int workMode) {
        int index = 1;
        if(workMode>1?workMode==129:workMode==1){
            index = 0;
        }
        return getStringArray(R.array.work_mode)[index];
    }
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Service info is fetched again on every resume, so it stays current after returning from
        // another screen.
        getDeviceServiceEx();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only the box client is stopped here; currDevice keeps running until onDestroy.
        if(boxDevice!=null && boxDevice.isConnected()){
            boxDevice.stopClient();
        }
    }

    @Override
    public void onDestroy() {
        // Removes every pending message, so a delayed reconnect cannot fire after the screen is
        // gone.
        myHandler.removeCallbacksAndMessages(null);
        setInfoP4PHandler.removeCallbacksAndMessages(null);
        if (currDevice != null) {
            currDevice.stopClient();
        }
        super.onDestroy();
    }

    @Override
    public void registerRxBus() {
        super.registerRxBus();
        // All three subscriptions observe on the main thread, so the callbacks change the shared
        // flags on the same thread as setInfoP4PHandler.
        addSubscribe(RxBus.getDefault().toObservable(PlayerEventClientStatusCB.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback -> {
                    DeviceStateCallbackToUiInterface(callback.getDid(),callback.getSid(),callback.getState());
                }));

        addSubscribe(RxBus.getDefault().toObservable(PlayerEventClientLoginCB.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback -> {
                    DeviceLoginCallbackToUiInterface(callback.getDid(), callback.getFunction(), callback.getEx_function_1(), callback.getIccid());
                }));

        addSubscribe(RxBus.getDefault().toObservable(IoCtrlEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> IOCtrlResultCallback(event.getSid(), event.getChannel(), event.getCommand(), event.getData(), event.getLen())));
    }

    public void resetCamera() {
        // The reset is sent only when owner equals 1; otherwise nothing happens.
        if (currDevice.deviceInfo.owner == 1) {
            currDevice.advancedSettings.reset();
        }
    }
    /**
     * Returns true only when the box device lists the selected uid as a child whose
     * ap_pairing_type is exactly "factory"; the first matching child decides. A null lookup result
     * is retried on later calls because it is not cached.
     */
    public boolean isCameraBelongFactoryRouter(){
        if(TextUtils.isEmpty(sellectUid)){
            return false;
        }
        // Caches the lookup in boxDevice, which later removal steps also use.
        if(this.boxDevice==null){
            this.boxDevice = getRouterFromCamera(sellectUid);
        }
        if(this.boxDevice!=null && this.boxDevice.zjInfo !=null && this.boxDevice.zjInfo.getChild_devices() !=null
                && !this.boxDevice.zjInfo.getChild_devices().isEmpty()){
            List<DeviceListJsonV2Bean.DataBean.ZjChildDevices> child_devices = this.boxDevice.zjInfo.getChild_devices();
            for (DeviceListJsonV2Bean.DataBean.ZjChildDevices child_device:child_devices){
                if(child_device!=null && child_device.getDevice_uid()!=null && sellectUid.equals(child_device.getDevice_uid())){
                    return "factory".equals(child_device.getAp_pairing_type());
                }
            }
        }
        return false;
    }

    /**
     * Linear scan of DeviceManagerment.BoxDeviceList that returns the first box listing uid among
     * its child devices; it returns null for an empty uid, a null list or no match.
     */
    public Device getRouterFromCamera(String uid){
        if(DeviceManagerment.BoxDeviceList == null || TextUtils.isEmpty(uid)){
            return null;
        }
        for(Device bd:DeviceManagerment.BoxDeviceList){
            if(bd !=null && bd.zjInfo!=null && bd.zjInfo.getChild_devices() !=null
                    && !bd.zjInfo.getChild_devices().isEmpty()){
                List<DeviceListJsonV2Bean.DataBean.ZjChildDevices> child_devices = bd.zjInfo.getChild_devices();
                for (DeviceListJsonV2Bean.DataBean.ZjChildDevices child_device:child_devices){
                    if(child_device!=null && child_device.getDevice_uid()!=null && uid.equals(child_device.getDevice_uid())){
                        return bd;
                    }
                }
            }
        }
        return null;
    }
    public void checkRemoveCamera(boolean isClearCloud) {
        // Delegates straight to the server delete; the local checks happen after the server
        // answers.
        deleteServerDevice(isClearCloud);

    }

    /**
     * Matches with contains, not equals: belong "AB" would match a box uid "XABY", and the first
     * such box is returned. BoxDeviceList must be non-null here.
     */
    public Device getBoxDeviceFromList(String uid) {
        List<Device> listBox = DeviceManagerment.BoxDeviceList;
        for (Device box : listBox) {
            if(box !=null && box.getUid()!=null && box.getUid().contains(uid)){
                return box;
            }
        }
        return null;
    }

    /**
     * Asks the server to delete sellectUid, optionally clearing cloud data, then chooses how to
     * finish. Each path ends in isRemoveCameraFinishData, isRemoveResetCameraFinishData, or a
     * client start whose later callbacks post the result.
     */
    public void  deleteServerDevice(boolean isClearCloud){
        showDialog();
        UbiaApiType_DeviceDelV2Request  json=new UbiaApiType_DeviceDelV2Request();
        json.device_uid = sellectUid;
        json.clear_cloud = isClearCloud;
        ServerApiClient.getApiService().callDeviceDelV2(json).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).subscribe(response -> {
                    if (response!=null){
                        int code=response.getCode();
                        if (code==0){
                            // Local cleanup runs before any branch, so the device is already gone
                            // from memory and the DB even if a later box step fails.
                            doDeleteMyDevice();
                            reflashMainDeviceList();
                            LogUtils.iTag(TAG, "owner:" + currDevice.deviceInfo.owner + " ，online status=" + currDevice.deviceInfo.status + ",isSupportReset=" + currDevice.deviceInfo.isSupportReset);
                            // For deviceType 35 the box device must also drop the camera; with no
                            // box found for belong, removal counts as finished.
                            if (currDevice != null && currDevice.deviceInfo != null && currDevice.deviceInfo.deviceType == 35) {
                                LogUtils.iTag(TAG, "checkRemoveCamera Uid:" + sellectUid + " ，camera.deviceInfo.belong=" + currDevice.deviceInfo.belong + ",hasFinishLoginP4P=" + hasFinishLoginP4P + "，hasDeleteCameraFinish=" + hasDeleteCameraFinish);
                                if (DeviceManagerment.getBoxDevice(currDevice.deviceInfo.belong) == null) {
                                    isRemoveCameraFinishData.postValue(true);
                                    return;
                                }
                                hasDeleteCameraFinish = false;
                                // the camera must also be removed from its router
                                if (!hasFinishLoginP4P) {
                                    // The box is not logged in yet, so its client is started; the
                                    // login callback then calls removeP4PRouterCamera because
                                    // hasDeleteCameraFinish is false.
                                    connectP4PAddCamera();
                                } else {
                                    removeP4PRouterCamera(sellectUid);
                                }
                                return;
                            }
                            // Other device types need no box step. If the owner is 1, status is
                            // not 0 and reset is supported, a client is started and the result
                            // arrives later through IOCtrlResultCallback. An owner of 0 reports
                            // reset-finished, and any other case reports finished.
                            hasDeleteCameraFinish = true;
                            DeviceInfo deviceInfo = currDevice.deviceInfo;
                            if (deviceInfo.owner == 1 && deviceInfo.status != 0 && deviceInfo.isSupportReset == 1) {
                                currDevice.startClient(false, false);
                            } else if (deviceInfo.owner == 0) {
                                isRemoveResetCameraFinishData.postValue(true);
                            } else {
                                isRemoveCameraFinishData.postValue(true);
                            }
                            return;
                        }else if (code==10010){
                            doDeleteMyDevice();
                        }
                    }
                    hasDeleteCameraFinish=false;
                    isRemoveCameraFinishData.postValue(false);
                }, throwable -> {
                    // A transport error shows the no-network message and reports failure.
                    dismissDialog();
                    getHelper().showMessage(R.string.comm_no_network);
                    isRemoveCameraFinishData.postValue(false);
                    LogUtils.eTag(TAG, "loginV3 throwable:" + throwable.getMessage() + throwable.getCause());
                });
    }
    public void doDeleteMyDevice() {
            // Removes the device from the in-memory list, the DB and the calibration flag. It also
            // drops the battery frequency entries and the EURO_CARD counters kept under keys built
            // from the device uid.
            DeviceManagerment.DeviceList.remove(currDevice);
            DeviceDB  deviceDB =new DeviceDB(getApplication());
            SharedPreferencesMaganger.setCalibration(getApplication(), sellectUid, false);

            deviceDB.removeDeviceByUID(sellectUid);
            CacheDoubleUtils.getInstance().remove("freq_pir_battery_week_"+currDevice.getUid());
            getHelper().removeConfig("freq_pir_battery_once_"+currDevice.getUid());
            getHelper().saveConfig(currDevice.getUid()+"EURO_CARD_COUNT",0);
            getHelper().saveConfig(currDevice.getUid()+"EURO_CARD_TIME",0);
    }
    /**
     * Built with a Callback and no Looper, so it is bound to the looper of the thread that
     * constructs this view model. The three message codes below route to connect, remove and
     * reconnect.
     */
    private Handler setInfoP4PHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case P4P_HANDLER_CONNECTING:
                    connectP4PAddCamera();
                    break;
                case P4P_HANDLER_DELETE_CAMERA:
                    removeP4PRouterCamera(sellectUid);
                    break;
                case P4P_HANDLER_RECONNECT:
                    reConnect();
                    break;
            }
            return false;
        }
    });

    public static final int P4P_HANDLER_CONNECTING = 1;
    public static final int P4P_HANDLER_DELETE_CAMERA = 2;
    public static final int P4P_HANDLER_RECONNECT = 6;
    /**
     * Restarts the box client when one exists, otherwise the current device's client; each restart
     * is a stop followed by a start.
     */
    public void reConnect(){
        if(boxDevice!=null){
            boxDevice.stopClient();
            boxDevice.startClient(false, false);
        }else if(currDevice!=null){
            currDevice.stopClient();
            currDevice.startClient(false, false);
        }
    }
    /**
     * The uid argument is only logged; the branch depends on which devices and flags are set. This
     * callback is ignored unless the activity is running.
     */
    public void DeviceLoginCallbackToUiInterface(String uid, byte[] function, byte[] ex_function_1, String iccid) {
        if(!isActivityRunning){
            return;
        }
        LogUtils.dTag(TAG, "登录回调 LoginCallback  did="+uid+",iccid="+iccid);
        if(this.boxDevice!=null && this.boxDevice.deviceInfo !=null){
            boxDevice.deviceInfo.iccid = iccid;
            byte[] ex_function_1_bys = boxDevice.deviceInfo.ex_function_1;
            // The length check guards the write to index 18. When it holds, the box's
            // ex_function_1[18] and uboxProNewFunction are both set to 1.
            if(ex_function_1_bys!=null && ex_function_1_bys.length>18){
                LogUtils.dTag(TAG, "DeviceLoginCallback did="+uid+",iccid="+iccid+",ex_function1_18="+ex_function_1_bys[18]+",hasDeleteCameraFinish="+hasDeleteCameraFinish+",deviceType=35");
                this.boxDevice.deviceInfo.ex_function_1[18]=1;
                this.boxDevice.deviceInfo.uboxProNewFunction = 1;
            }
            // The box has logged in while a removal is pending, so the removal request is sent
            // now.
            if(!hasDeleteCameraFinish && currDevice.deviceInfo.deviceType==35){
                removeP4PRouterCamera(sellectUid);
            }
        }else if(isSwitchSimCardConnecting){
            isSwitchSimCardConnecting = false;
            // During a SIM switch the tip depends on the SIM state: no_usim 1 shows one tip and
            // sim_index 0 another. Otherwise advanced settings are requested, and their response
            // posts gotoSwitchSimCardData.
            if(currDevice.deviceInfo.no_usim == 1){
                showTipDialogData.postValue(getString(R.string.add_no_sim_card_detected));
            }else if(currDevice.deviceInfo.sim_index ==0){
                showTipDialogData.postValue(getString(R.string.settings_the_current_network_access_card));
            }else {
                currDevice.advancedSettings.getAdvancedSettings();
            }
        }else {
            isFinishLoginP4PData.postValue(true);
        }
        // Set after every branch, so a later deleteServerDevice sends the removal directly instead
        // of connecting first.
        hasFinishLoginP4P = true;
    }
    public void setUConWorkMode(int workmode){
        UbiaApiType_DeviceExtraUpdateRequest ubiaApiType_deviceExtraUpdateRequest = new UbiaApiType_DeviceExtraUpdateRequest();
        // Mode 1 sends work_mode and work_mode_cur as 129; any other mode sends 128 and leaves
        // work_mode_cur unset.
        ubiaApiType_deviceExtraUpdateRequest.work_mode = workmode == 1?129L:128L;
        if(workmode == 1){
            ubiaApiType_deviceExtraUpdateRequest.work_mode_cur = 129L;
        }
        ubiaApiType_deviceExtraUpdateRequest.device_uid = sellectUid;
        ServerApiClient.getApiService().callDeviceExtraUpdate(ubiaApiType_deviceExtraUpdateRequest).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).subscribe(response -> {
                    if (response != null) {
                        int code = response.getCode();
                        if (code == 0) {
                            workmodeSuccessData.postValue(workmode);
                        } else {
                            // A non-zero code is shown after the failure text; a null response
                            // shows nothing.
                            getHelper().showMessage(getString(R.string.comm_fail) + ":" + code);
                        }
                    }
                }, throwable -> {
                    getHelper().showMessage(getString(R.string.comm_fail) + ":" + throwable.getMessage());
                });
    }
    public void DeviceStateCallbackToUiInterface(String uid,int sid, int state){
        // Ignored unless the screen is active. States not listed in the switch are ignored as
        // well.
        if(!isOnActive){
            return;
        }
        LogUtils.dTag(TAG, "设备连接状态回调 DeviceStateCallback  ,state=" + state+",did="+uid+",sid="+sid);
        switch (state) {
            case 3:
            case 4:
            case 5:
                // States 3, 4 and 5 mark the connection as logged in.
                hasFinishLoginP4P = true;
                break;
            case 6:
            case -2003:
            case -2004:
            case -2013:
                // During a SIM switch these error states fail at once; otherwise they fall through
                // to the -2005 timeout handling.
                if(isSwitchSimCardConnecting){
                    connectFailedStatusData.postValue(getString(R.string.add_failed_to_connect_to_device));
                    return;
                }
                // otherwise handled like a timeout
            case -2005:
                LogUtils.dTag(TAG, "设备连接状态回调 DeviceStateCallback  TIMEOUT,state=" + state+",connect Times="+connectP4PTimes);
                if(hasFinishLoginP4P){
                    hasFinishLoginP4P = false;
                }
                // The post-increment compares the old value. The first timeout sees 0, moves the
                // count to 1 and schedules one reconnect in 2000 ms unless one is already pending.
                // The next one sees 1, reports failure, resets the count and cancels the pending
                // reconnect, so there is one retry per failure.
                if(connectP4PTimes++==1){
                    if(!isSwitchSimCardConnecting){
                        isFinishLoginP4PData.postValue(false);
                    }else {
                        connectFailedStatusData.postValue(getString(R.string.add_failed_to_connect_to_device));
                    }
                    connectP4PTimes=0;
                    setInfoP4PHandler.removeMessages(P4P_HANDLER_RECONNECT);
                }else if(!setInfoP4PHandler.hasMessages(P4P_HANDLER_RECONNECT)){
                    setInfoP4PHandler.sendEmptyMessageDelayed(P4P_HANDLER_RECONNECT,2000);
                }
                break;
        }
    }

    public void connectP4PAddCamera(){
        // Does nothing when boxDevice is null, so the removal would then wait with no result
        // posted.
        if(boxDevice!=null){
            LogUtils.iTag(TAG, "connectP4PAddCamera startClient Uid:" + boxDevice.getUid()+" ，viewPassword="+boxDevice.deviceInfo.viewPassword);
            boxDevice.startClient(false, false);
        }
    }

    /**
     * 删除路由器下设备
     */
    public boolean removeP4PRouterCamera( String uuid) {
        // Needs boxDevice, its advancedSettings and a uid; otherwise it reports removal failure.
        // Success is confirmed later by IO-control type 39.
        if (boxDevice!=null && boxDevice.advancedSettings!=null && uuid != null) {
            LogUtils.dTag(TAG, "removeRouterCamera 摄像头列表");
            boxDevice.advancedSettings.removeDevice(uuid);
            return true;
        }else{
            isRemoveCameraFinishData.postValue(false);
        }
        LogUtils.eTag(TAG, "removeRouterCamera  currDevice.advancedSettings ==null");
        return false;
    }

    private void reflashMainDeviceList() {
        // Only raises the static isGetDeviceList flag; no request is made here.
        UbiaApplication.isGetDeviceList=true;
    }
    @Override
    public void IOCtrlResultCallback(int sid, int uid, int type, byte[] data, int len) {
        // The three checks below are independent, so each response type is tested separately.
        if(!isActivityRunning){
            return;
        }
        if (type == 8754) {//清空配置响应
            // Pending myHandler callbacks are dropped before reporting the reset as finished.
            myHandler.removeCallbacksAndMessages(null);
            isRemoveResetCameraFinishData.postValue(true);
        }
        if(type == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_ADVANCESETTINGS_RESP){
            // Parses the settings into currDevice, then opens the SIM switch step.
            IOTypeRespHelper.onGetAdvancedSettings(currDevice, data, currDevice.getUid());
            gotoSwitchSimCardData.postValue(true);
        }
        // Needs at least six bytes because byte 5 is the result: 0 reports reset-finished, and any
        // other value is only logged.
        if(type == 39 && data.length > 5){
            LogUtils.iTag(TAG, "删除摄像头 完成 IOCtrlResultCallback sid=" + sid+",result="+(int)data[5]);
            if(data[5]==0){
                isRemoveResetCameraFinishData.postValue(true);
            }
        }
    }

    public void switchSimCard() {
        // The flag routes the following login and state callbacks into their SIM-switch branches.
        isSwitchSimCardConnecting = true;
        // A status of 0 fails at once without trying to connect; any other status reconnects and
        // waits for the login callback.
        if(currDevice.deviceInfo.status == 0){
            connectFailedStatusData.postValue(getString(R.string.add_failed_to_connect_to_device));
        }else{
            showDialog();
            reConnect();
        }
    }
}
