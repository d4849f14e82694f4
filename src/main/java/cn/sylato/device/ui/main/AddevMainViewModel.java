/*
 * Backs the add-device screen: it collects devices found by BLE scanning, fills in their full UID
 * and ICCID from BLE replies, and runs the server lookups that decide how a 4G or eSIM device can
 * be added. EventBus handlers receive BLE state and eSIM fail-reason events on background threads
 * and drop them unless the screen is running. Server calls use Rx, with results observed on the
 * main thread. checkBindIssue leads to getCardService, which then calls either
 * do4GPlanSmallRecharge or getServiceNoadd, and the recharge falls back to getServiceNoadd. The UI
 * reads results from public fields and MutableLiveData. The lifecycle must pair onCreate's
 * EventBus registration with the unregistration in onDestroy.
 */
package cn.sylato.device.ui.main;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import cn.sylato.device.R;
import cn.sylato.device.ble.BleGattModel;
import cn.sylato.device.ble.BleManager;
import cn.sylato.device.ble.task.BleDeviceInfoTask;
import cn.sylato.device.local.LocalDeviceDataStore;
import cn.sylato.device.repository.DeviceRepository;
import cn.sylato.device.util.AppLocationStore;
import cn.sylato.manager.UserManager;
import cn.sylato.mv.app.BaseAbViewModel;
import cn.sylato.mv.data.busevent.BleDeviceInfoDataEvent;
import cn.sylato.mv.data.busevent.BleDeviceStateEvent;
import cn.sylato.mv.data.busevent.BleRedTeaFailReasonEvent;
import cn.sylato.mv.data.busevent.BleResultEvent;
import cn.sylato.mv.data.busevent.RedTeaCardPullEvent;
import cn.sylato.mv.utils.ThreadUtil;

import com.cysatec.Device;
import com.cysatec.manager.DeviceManagerment;
import com.cysatec.manager.ErrorInfoManager;
import com.blankj.utilcode.util.LogUtils;
import com.http.NewApiHttpClient;
import com.http.ServerApiClient;
import com.sylato.serverapi.type.UbiaApiType_Card4gPackagesDevNoAddReplyData;
import com.sylato.serverapi.type.UbiaApiType_Card4gPackagesDevNoAddRequest;
import com.sylato.serverapi.type.UbiaApiType_CardService;
import com.sylato.serverapi.type.UbiaApiType_CardServicesReplyData;
import com.sylato.serverapi.type.UbiaApiType_CardServicesRequest;
import com.sylato.serverapi.type.UbiaApiType_ESIMBindIssueEvent;
import com.sylato.serverapi.type.UbiaApiType_GetCardFlowPackagesV3ReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetCardFlowPackagesV3Request;
import com.sylato.serverapi.type.UbiaApiType_GetInfoForDeviceAddReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetInfoForDeviceAddRequest;
import com.sylato.serverapi.type.UbiaApiType_QueryDeviceBindIssueReplyData;
import com.sylato.serverapi.type.UbiaApiType_QueryDeviceBindIssueRequest;
import com.sylato.serverapi.type.UbiaApiType_TryFixForAdd4gDeviceReplyData;
import com.sylato.serverapi.type.UbiaApiType_TryFixForAdd4gDeviceRequest;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Every LiveData here is set with postValue, so both the EventBus background handlers and the
 * main-thread Rx callbacks can publish without switching threads.
 */
public class AddevMainViewModel extends BaseAbViewModel<DeviceRepository> {
    private final String TAG = "AddevMainVM";

    /**
     * onStart clears this list and refills it from the shared DeviceManagerment.BoxDeviceList each
     * time the screen starts. The online list beside it is only cleared there.
     */
    public List<Device> relayDeviceLists= new ArrayList<Device>();
    public List<Device> relayDeviceListsOnline= new ArrayList<Device>();;
    public boolean isGetInfoFinish = false;
    public MutableLiveData<Boolean> isHasScanResult = new MutableLiveData<>();
    public MutableLiveData<Boolean> getSmallRechargeData = new MutableLiveData<>();
    /**
     * Scanned devices are keyed by the first six characters of their UID. isDeviceHasInBleAddList
     * and addDeviceToList match on that prefix, and checkBleDevResult reports whether the list has
     * any entries.
     */
    public ArrayList<Device> devecesList = new ArrayList<Device>();

    private DeviceRepository mRepository;
    /**
     * onCreate arms this flag and the scan-register failure branch disarms it, so each create
     * allows at most one forced BLE re-init.
     */
    private boolean isReOpenBle =false;
    public int selDeviceMode =0;
    /**
     * The UID of the device the user picked may still be a short prefix. setFullUidToDevice and
     * onBleRedTeaFailReasonEvent swap in a longer UID, but only when that UID contains the current
     * one.
     */
    public Device selBleDevice;
    public String scanResultString = "";
    public String scanResultUid = "";
    public String titleIM;
    /**
     * 小包 激活界面 是否激活成功，激活成功需要刷新卡状态
     */
    public boolean isRechargeFinish = false;
    /**
     * Holds the UID of the last accepted small recharge, or null otherwise. onCreate resets it,
     * and so does every failure path in do4GPlanSmallRecharge.
     */
    public String recharge5MPlanUid=null;
    public boolean needForceInitBle = false;
    public boolean isAddRouterCamera =false;
    public boolean isSimPreinstalled = false;
    public String routerUid ="";
    /**
     * setFullUidToDevice sets this pair from BLE replies and getDevicePayService overwrites it.
     * Whichever ran last wins.
     */
    public String devUid;
    public String devIccid;
    public MutableLiveData<RedTeaCardPullEvent> mPullEventForAddData = new MutableLiveData<>();
    public MutableLiveData<UbiaApiType_GetInfoForDeviceAddReplyData.Data> mGetUidIssueHasSimData = new MutableLiveData<>();
    public MutableLiveData<UbiaApiType_GetCardFlowPackagesV3ReplyData.Data> checkDevicePlanServiceData = new MutableLiveData<>();
    public MutableLiveData<UbiaApiType_Card4gPackagesDevNoAddReplyData.Data> checkDevicePlanICCIDData = new MutableLiveData<>();
    public MutableLiveData<UbiaApiType_QueryDeviceBindIssueReplyData.Data> mInfoForBindIssueData = new MutableLiveData<>();

    public boolean isFromTimeout =false;
    public boolean isFromAPNTimeout =false;
    public UbiaApiType_CardServicesReplyData.Data cardServices4G;
    public MutableLiveData<Boolean> get4GCardServicesData = new MutableLiveData<>();
    public MutableLiveData<Boolean> getESimInfoFinishData = new MutableLiveData<>();

    /**
     * The repository reference kept here is what starts BLE scanning and releases BLE.
     */
    public AddevMainViewModel(@NonNull Application application, DeviceRepository repository) {
        super(application);
        this.mRepository = repository;
    }
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void  onBleDeviceStateEvent(BleDeviceStateEvent event) {
        // isActivityRunning comes from the base class. Events that arrive while the screen is not
        // running are ignored entirely.
        if(!isActivityRunning){
            return;
        }
        int status = event.getStatus();
        // The status logged as a scan-register failure retries with a forced BLE init, but only
        // while isReOpenBle is still set. A second failure in the same lifetime just returns.
        if (status == 102) {
            LogUtils.eTag(TAG, " onStatusEvent : BLE_SCAN_FAIL_REGISTER  reconnect ble:" + isReOpenBle);
            if (isReOpenBle) {
                isReOpenBle = false;
                initBleAndScan(true);
            }
            return;
        }
        // The status logged as PREFIX_RECEIVE_F7 carries the full UID. A UID of six characters or
        // fewer is ignored because it is no longer than the prefix the list already matches on.
        if (status == 247) {
            if (event.getUid() != null && event.getUid().length() > 6) {
                setFullUidToDevice(event.getUid(),event.getIccid());
                LogUtils.iTag(TAG, "on PREFIX_RECEIVE_F7  \u5f97\u5230\u5b8c\u6574uid: " + event.getUid()+",getIccid="+event.getIccid());
                // For BLE_TYPE_NUMOL devices, sendResetBoastcast runs once the full UID has been
                // stored.
                if(selBleDevice!=null && selBleDevice.bleType == Device.BLE_TYPE_NUMOL){
                    LogUtils.dTag(TAG,"BleDeviceInfoDataEvent \u505c\u6b62\u8fde\u63a5\u5e76\u56de\u590dF1\u5e7f\u64ad ");
                    sendResetBoastcast();
                }
            }
        }
    }

    /** 获取红茶esim的拔卡原因 */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onBleRedTeaFailReasonEvent(BleRedTeaFailReasonEvent event){
        if(!isActivityRunning){
            return;
        }
        // A null event never reaches the device update. It only posts null so that observers of
        // mPullEventForAddData still get an answer.
        if(event!=null ){
            LogUtils.iTag("AddevMainVM","onBleRedTeaFailReasonEvent event: "+event.toString());
            if(selBleDevice!=null && event.getUid()!=null && event.getEid()!=null) {
                // The selected UID is treated as a prefix. For example, a selection "ABCDEF" and
                // an event UID "ABCDEF1234" give the selection the longer UID and the event's eid.
                // The code assumes deviceInfo is present here.
                if(event.getUid().contains(selBleDevice.getUid())) {
                    selBleDevice.setUid(event.getUid());
                    selBleDevice.deviceInfo.esim_eid = event.getEid();
                }
            }
            // The lookup runs even when no device is selected or the UIDs do not match.
            // getUidAddIssueInfo itself returns without posting when the UID is empty.
            getUidAddIssueInfo(event.getUid(),event.getEid());
        }else{
            mPullEventForAddData.postValue(null);
        }
    }

    /**
     * This is the public entry for cancelling the in-flight BLE info task. It does nothing when no
     * task is running.
     */
    public void removeBleGetInfoMsg(){
        cancelBleDeviceInfoTask();
    }
    /**
     * The handler is bound to the main looper, so the delayed scan start and the advertising stop
     * run on the UI thread. onDestroy removes everything pending on it.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onScanResultEvent(BleResultEvent event){

    }

    /**
     * The candidate's UID is cut to six characters and searched for inside each listed UID. For
     * example, "ABCDEFGH" becomes "ABCDEF", which matches a listed "ABCDEF" or "XXABCDEFYY". UIDs
     * of six or fewer characters are used whole. A null device or UID gives false.
     */
    public boolean isDeviceHasInBleAddList(Device device) {
        if (device != null && device.getUid() != null) {
            String deviceUid = device.getUid();
            if (device.getUid().length() > 6) {
                deviceUid = device.getUid().substring(0,6);
            }

            for (int i = 0; i < devecesList.size(); i++) {
                Device dev = devecesList.get(i);
                if (dev != null && dev.getUid() != null && dev.getUid().contains(deviceUid)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true only when the device is appended. When a listed UID contains the six-character
     * prefix, the first such entry is replaced in place and the result is false. A null device or
     * UID adds nothing.
     */
    public boolean addDeviceToList(Device device) {
        if (device != null && device.getUid() != null) {
            if(devecesList ==null){
                devecesList = new ArrayList<Device>();
            }
            String deviceUid = device.getUid();
            if (deviceUid.length() > 6) {
                deviceUid = deviceUid.substring(0,6);
            }
            if(device.deviceInfo!=null) {
                // The BLE update time is stamped before the search, so a device seen again
                // replaces the old entry with a fresh timestamp.
                device.deviceInfo.updataBleInfoTime = SystemClock.elapsedRealtime();
            }
            for (int i = 0; i < devecesList.size(); i++) {
                Device dev = devecesList.get(i);
                if (dev != null && (dev.getUid() != null)) {
                    if(dev.getUid().contains(deviceUid)){
                        // The new scan data wins over the stored entry, and the entry keeps its
                        // list position.
                        devecesList.set(i,device);
                        return false;
                    }
                }
            }
            devecesList.add(device);
            return true;
        }
        return false;
    }

    /**
     * Posts whether any scanned device is listed. onResume calls this so the UI is brought up to
     * date after returning.
     */
    private void checkBleDevResult(){
        if(!devecesList.isEmpty()){
            isHasScanResult.postValue(true);
        }else{
            isHasScanResult.postValue(false);
        }
    }

    /**
     * At most one info task is tracked. A new request cancels the previous one, and the completion
     * callback clears the field.
     */
    private BleDeviceInfoTask bleDeviceInfoTask;
    private void cancelBleDeviceInfoTask(){
        if(bleDeviceInfoTask !=null){
            LogUtils.dTag(TAG,"cancelBleDeviceInfoTask ");
            bleDeviceInfoTask.cancel();
            bleDeviceInfoTask=null;
        }
    }
    /**
     * An empty UID is ignored. Otherwise the identity is saved as given, even with an empty ICCID.
     * The selected device takes the UID only if the new UID contains its current one, takes the
     * ICCID only when the ICCID is non-empty, and is then saved locally.
     */
    private void setFullUidToDevice(String uid,String iccid){
        if(TextUtils.isEmpty(uid)){
            return;
        }
        LocalDeviceDataStore.saveBleIdentity(getApplication(),uid,iccid);
        devUid = uid;
        devIccid = iccid;
        if(selBleDevice!=null && uid.contains(selBleDevice.getUid()) ){
            selBleDevice.setUid(uid);
            if(!TextUtils.isEmpty(iccid)){
                selBleDevice.deviceInfo.iccid = iccid;
            }
            LocalDeviceDataStore.saveBleDevice(getApplication(),selBleDevice);
        }
    }

    /**
     * Any running task is cancelled first. On success the full UID and ICCID are stored before the
     * caller sees the result. The field is cleared before the optional callback runs, so a task
     * that the callback starts stays tracked.
     */
    public void getBleDeviceInfo(Context context, Device device, boolean onlyNos, BleDeviceInfoTask.Callback callback) {
        LogUtils.dTag(TAG,"getBleDeviceInfo ");
        cancelBleDeviceInfoTask();
        bleDeviceInfoTask = new BleDeviceInfoTask(context, device, onlyNos, r->{
            if(r.isSuccess()){
                BleDeviceInfoDataEvent data = r.getData();
                setFullUidToDevice(data.getUid(),data.getIccid());
            }
            bleDeviceInfoTask=null;
            if(callback!=null){
                callback.onResult(r);
            }
        });
        bleDeviceInfoTask.start();
    }

    /**
     * Delegates to the repository, which owns the BLE resources.
     */
    public void releaseBle(){
        mRepository.releaseBle();
    }

    @Override
    public void onStart() {
        // The relay list is cleared before copying, so repeated onStart calls do not duplicate
        // entries. A null or empty BoxDeviceList leaves it empty.
        super.onStart();
        relayDeviceLists.clear();
        relayDeviceListsOnline.clear();
        if(DeviceManagerment.BoxDeviceList!=null){
            if(!DeviceManagerment.BoxDeviceList.isEmpty()){
                relayDeviceLists.addAll(DeviceManagerment.BoxDeviceList);
            }
        }
    }

    @Override
    public void registerRxBus() {
        super.registerRxBus();
    }

    @Override
    public void onCreate() {
        // Each create resets the recharge result and re-arms the one-time BLE retry. Registering
        // here must be matched by the unregister in onDestroy, or EventBus keeps delivering to a
        // dead model.
        super.onCreate();
        LogUtils.iTag(TAG,"onCreate===============");
        isReOpenBle = true;
        isRechargeFinish = false;
        recharge5MPlanUid=null;
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // The info task is cancelled before teardown. Removing the handler callbacks stops a
        // pending delayed scan start or advertising stop from running after destroy.
        cancelBleDeviceInfoTask();
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        uiHandler.removeCallbacksAndMessages(null);
        LogUtils.iTag(TAG,"onDestroy==================");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses any dialog shown through the base class when the screen pauses.
        dismissDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On return, the saved-error flag is refreshed and the scan-result LiveData is reposted
        // for the UI.
        sycErrorInfoState();
        checkBleDevResult();
    }
    private void sycErrorInfoState(){
        // getInstance is called before the static errorInfoManager field is read. When that field
        // is null, the user's saved-error flag is left unchanged.
        NewApiHttpClient.getInstance();
        ErrorInfoManager errorInfoManager = NewApiHttpClient.errorInfoManager;
        if (null != errorInfoManager) {
            UserManager.getInstance().setHasSaveApiError(errorInfoManager.isHasSaveApiError());
        }
    }

    public void sendResetBoastcast(){
        // Uses the prefix currently held by BleManager and falls back to the selected device's
        // UID. If both are null, null is passed on.
        String uidPro = BleManager.currUidPrefix;
        if(uidPro==null){
            if(selBleDevice!=null) {
                uidPro = selBleDevice.getUid();
            }
        }
        LogUtils.dTag(TAG,"sendResetBoastcast,uidPro="+uidPro);
        BleManager.bleReset(uidPro);
        // Advertising stops about 200 ms after the reset, on the main thread. onDestroy drops this
        // stop if it is still pending.
        uiHandler.postDelayed(()->{
            BleManager.stopAdvertising();
        },200);
    }

    public void initBleAndScan(boolean needForceInit){
        LogUtils.iTag(TAG,"initBleAndScan isForceInit="+needForceInit+",isInitBle="+BleManager.isInitBle);
        // BLE is initialised when it has not been yet or when forced. The scan then starts 200 ms
        // later through the handler; otherwise the scan starts immediately.
        if(!BleManager.isInitBle || needForceInit) {
            BleManager.initBle(getApplication());
            uiHandler.postDelayed(()->{
                mRepository.startScanBle();
            },200);
        }else{
            mRepository.startScanBle();
        }
    }

    public void startGetRedTeaCardInfo(){
        // Runs on the thread pool so the sleep never blocks the caller.
        ThreadUtil.startInPool(()->{
            try{
                // If the last send was under 200 ms ago, the thread sleeps a full 200 ms, not just
                // the remainder. For example, a send 50 ms ago means the next one goes out about
                // 250 ms after it.
                if ((System.currentTimeMillis() - BleGattModel.getInstance().sendDataTime)<200) {
                    Thread.sleep(200);
                }
                LogUtils.dTag(TAG,"\u53d1\u7ed9\u8bbe\u5907 startGetRedTeaImei");
                byte[] getImeiData =BleGattModel.getInstance().getRedcardFailReasonByte();
                // When no request bytes are available, nothing is sent. Any exception is only
                // printed.
                if(getImeiData!=null){
                    BleGattModel.getInstance().sendDataToDevice(getImeiData);
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    public void releaseSelBleConnect() {
        // The GATT connection is released only for a selected GATT-type device while
        // BleManager.btGattStep is 2. In every other case nothing happens.
        if(selBleDevice!=null && selBleDevice.bleType == Device.BLE_TYPE_GATT && BleManager.btGattStep == 2) {
            BleManager.releaseGattDev();
        }
    }

    @SuppressLint("CheckResult")
    public void getUidAddIssueInfo(String devUid,String eid){
        // The region code is filled in before the empty-UID check, and that early return posts
        // nothing. On success, the first eSIM event whose eid equals the given eid becomes the
        // posted pull event. No match, a null eid, a non-zero code or an exception posts null. A
        // network error also shows the error message.
        LogUtils.dTag(TAG,"getUidAddIssueInfo  uid\uff1a"+devUid+",esim_eid="+eid);
        UbiaApiType_GetInfoForDeviceAddRequest param = new UbiaApiType_GetInfoForDeviceAddRequest();
        param.country_region_code = AppLocationStore.regionCountryForRequest(getApplication());
        if(TextUtils.isEmpty(devUid)){
            return;
        }
        param.uid=devUid;
        if(eid!=null){
            param.esim_eid = eid;
        }
        ServerApiClient.getApiService().callGetInfoForDeviceAdd(param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ret -> {
                        try {
                            if (ret !=null && ret.getCode() == 0) {
                                // The shared pull event is cleared as soon as the reply is good,
                                // so an event from an earlier lookup cannot survive a reply with
                                // no match.
                                DeviceManagerment.pullNoAddEvent = null;
                                UbiaApiType_GetInfoForDeviceAddReplyData.Data data = (UbiaApiType_GetInfoForDeviceAddReplyData.Data) ret.getData();
                                if (data!=null && data.fix_info!=null && data.fix_info.esim_events!=null) {
                                    for(UbiaApiType_ESIMBindIssueEvent event :data.fix_info.esim_events){
                                        if(event!=null && eid!=null && eid.equals(event.eid)){
                                            RedTeaCardPullEvent redTeaCardPullEvent = new RedTeaCardPullEvent();
                                            redTeaCardPullEvent.eid=event.eid;
                                            redTeaCardPullEvent.event_id=event.event_id;
                                            redTeaCardPullEvent.event=event.issue;
                                            if(event.profiles!=null&&!event.profiles.isEmpty()){
                                                // Profiles are copied into a new list only when
                                                // present and non-empty. Otherwise the event keeps
                                                // its default profiles.
                                                redTeaCardPullEvent.setProfiles(new ArrayList<>(event.profiles));
                                            }
                                            DeviceManagerment.pullNoAddEvent = redTeaCardPullEvent;
                                            mPullEventForAddData.postValue(redTeaCardPullEvent);
                                            return;
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            LogUtils.eTag(TAG, "getSnInfo onSuccess but Exception:" + e.getMessage() + e.getCause());
                            e.printStackTrace();
                        }
                        mPullEventForAddData.postValue(null);
                    },
                    throwable -> {
                        LogUtils.eTag(TAG, "getSnInfo throwable:" + throwable.getMessage() + throwable.getCause());
                        getHelper().showMessage(getString(R.string.login_neterror),3);
                        mPullEventForAddData.postValue(null);
                    });
    }

    @SuppressLint("CheckResult")
    public void checkBindIssue(String uid,String iccid){
        // Returns only when both the UID and the ICCID are empty. Either one alone is enough to
        // query.
        if(TextUtils.isEmpty(uid) && TextUtils.isEmpty(iccid)){
            return;
        }
        UbiaApiType_QueryDeviceBindIssueRequest queryRequest = new UbiaApiType_QueryDeviceBindIssueRequest();
        queryRequest.iccid = iccid;
        queryRequest.uid = uid;
        ServerApiClient.getApiService().callQueryDeviceBindIssue(queryRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ret -> {
                        try {
                            if (ret !=null && ret.getCode() == 0) {
                                UbiaApiType_QueryDeviceBindIssueReplyData.Data data = (UbiaApiType_QueryDeviceBindIssueReplyData.Data) ret.getData();
                                // The Boolean is null-checked, so an absent flag counts as not
                                // unlimited. Only an unlimited-mode card ends the chain by posting
                                // its data.
                                if (data!=null && data.is_unlimitmode_card!=null && data.is_unlimitmode_card) {
                                    mInfoForBindIssueData.postValue(data);
                                    return;
                                }
                            }
                        } catch (Exception e) {
                            LogUtils.eTag(TAG, "getSnInfo onSuccess but Exception:" + e.getMessage() + e.getCause());
                            e.printStackTrace();
                        }
                        // Every other good reply, a non-zero code or an exception continues to the
                        // card-service check. A network error instead posts null, shows the
                        // message and stops.
                        getCardService(uid, iccid);
                    },
                    throwable -> {
                        LogUtils.eTag(TAG, "getSnInfo throwable:" + throwable.getMessage() + throwable.getCause());
                        mInfoForBindIssueData.postValue(null);
                        getHelper().showMessage(getString(R.string.login_neterror),3);
                    });


    }

    @SuppressLint("CheckResult")
    public void getCardService(String uid, String iccid) {
        // An empty ICCID leaves the request's iccids list empty rather than null.
        UbiaApiType_CardServicesRequest  getCardServiceParam = new UbiaApiType_CardServicesRequest();
        ArrayList<String>iccids = new ArrayList<>();
        getCardServiceParam.iccids=iccids;
        if(!TextUtils.isEmpty(iccid)){
            getCardServiceParam.iccids.add(iccid);
        }
        ServerApiClient.getApiService().callCardServices(getCardServiceParam)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ret -> {
                        if (ret.getCode() == 0) {
                            cardServices4G = (UbiaApiType_CardServicesReplyData.Data) ret.getData();
                            if(cardServices4G!=null && cardServices4G.items!=null && !cardServices4G.items.isEmpty()){
                                // Only the first card in the reply decides the outcome. Any path
                                // that does not return below ends in getServiceNoadd, and so does
                                // a request error.
                                UbiaApiType_CardService card = cardServices4G.items.get(0);
                                if(card!=null){
                                    // An explicit false ownership flag posts false and stops. A
                                    // null flag falls through to the flow checks.
                                    if(card.is_ubia_card!=null&&!card.is_ubia_card){
                                        get4GCardServicesData.postValue(false);
                                        return;
                                    }else if((!card.is_flowsize_unlimited)){
                                        // For a card without unlimited flow, zero or negative
                                        // bytes left triggers the small recharge. For example, 0
                                        // recharges while 1024 goes on to getServiceNoadd, and a
                                        // null count also goes on.
                                        if(card.flow_bytes_left!=null && card.flow_bytes_left<=0) {
                                            do4GPlanSmallRecharge(uid,iccid);
                                            return;
                                        }
                                    }else{
                                        // For an unlimited card, "now" is taken in epoch seconds.
                                        // Only an expiry earlier than now, together with
                                        // can_refill true, triggers the recharge. An expired card
                                        // that cannot be refilled goes to getServiceNoadd.
                                        long currentUTC = (int) (System.currentTimeMillis()/ 1000);
                                        if(card.expired_utc!=null&&currentUTC > card.expired_utc){
                                            if (card.can_refill!=null&&card.can_refill) {
                                                do4GPlanSmallRecharge(uid,iccid);
                                                return;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        getServiceNoadd(uid, iccid);
                    },
                    throwable -> {
                        LogUtils.eTag(TAG, "getCardServices throwable:" + throwable.getMessage() + throwable.getCause());
                        getServiceNoadd(uid, iccid);
                    });

    }

    @SuppressLint("CheckResult")
    public void getServiceNoadd(String uid, String iccid){
        UbiaApiType_Card4gPackagesDevNoAddRequest  param4G = new UbiaApiType_Card4gPackagesDevNoAddRequest();
        param4G.uid = uid;
        param4G.iccid=iccid;
        ServerApiClient.getApiService().callCard4gPackagesDevNoAdd(param4G)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ret -> {
                        // A zero code posts the reply data, which may be null. A non-zero code or
                        // a request error posts null, so observers always receive one value per
                        // call.
                        boolean isOK = false;
                        if (ret.getCode() == 0) {
                            isOK = true;
                            UbiaApiType_Card4gPackagesDevNoAddReplyData.Data datas = (UbiaApiType_Card4gPackagesDevNoAddReplyData.Data) ret.getData();
                            checkDevicePlanICCIDData.postValue(datas);
                        }
                        if (!isOK) {
                            checkDevicePlanICCIDData.postValue(null);
                        }
                    },
                    throwable -> {
                        checkDevicePlanICCIDData.postValue(null);
                    });
    }

    @SuppressLint("CheckResult")
    public void do4GPlanSmallRecharge(String uid, String iccid) {
        // A result of "1_activate_success" or "7_already_activated" records the recharge and posts
        // true. "4_not_ubia" or "3_iccid_not_exist" posts false. Any other outcome resets the
        // state and falls back to getServiceNoadd without posting here.
        LogUtils.iTag("AddevMainVM", "do 4GPlan Small Recharge deviceid=" + uid+",iccid="+iccid);
        UbiaApiType_TryFixForAdd4gDeviceRequest fixParam = new UbiaApiType_TryFixForAdd4gDeviceRequest();
        fixParam.device_id=uid;
        fixParam.iccid = iccid;
        ServerApiClient.getApiService().callTryFixForAdd4gDevice(fixParam)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ret -> {
                        boolean isSuccess = false;
                        if (ret != null && ret.getCode() == 0) {
                            try {
                                UbiaApiType_TryFixForAdd4gDeviceReplyData.Data responseData = (UbiaApiType_TryFixForAdd4gDeviceReplyData.Data) ret.getData();
                                if (responseData != null && responseData.result!=null) {
                                    isSuccess = true;
                                    LogUtils.iTag("AddevMainVM", "do 4GPlanS mall Recharge onSuccess,result=" + responseData.result);
                                    if("1_activate_success".equals(responseData.result) || "7_already_activated".equals(responseData.result)){
                                        isRechargeFinish=true;
                                        recharge5MPlanUid=uid;
                                        getSmallRechargeData.postValue(true);
                                    }else if("4_not_ubia".equals(responseData.result) || "3_iccid_not_exist".equals(responseData.result)){
                                        isRechargeFinish=false;
                                        recharge5MPlanUid=null;
                                        getSmallRechargeData.postValue(false);
                                    }else{
                                        // An unrecognised result string clears the success mark
                                        // set just above, so the fallback lookup runs.
                                        isSuccess = false;
                                    }
                                }
                            } catch (Exception e) {
                                LogUtils.eTag("AddevMainVM", "callGetIMGroup onSuccess but Exception:" + e.getMessage() + e.getCause());
                                e.printStackTrace();
                            }
                        }
                        if(!isSuccess){
                            isRechargeFinish=false;
                            recharge5MPlanUid=null;
                            getServiceNoadd(uid,iccid);
                        }
                    },
                    throwable -> {
                        LogUtils.eTag("AddevMainVM", "do 4GPlan Small Recharge onFailure throwable:" + throwable.getMessage() + throwable.getCause());
                        isRechargeFinish=false;
                        recharge5MPlanUid=null;
                        getServiceNoadd(uid,iccid);
                    });

    }

    @SuppressLint("CheckResult")
    public void getDevicePayService(String uid, String iccid){
        // The UID and ICCID are stored before the request, so they hold even when it fails. The
        // token is read from the helper's config.
        this.devIccid=iccid;
        this.devUid=uid;
        UbiaApiType_GetCardFlowPackagesV3Request param = new UbiaApiType_GetCardFlowPackagesV3Request();
        param.device_uid = uid;
        param.token = getHelper().getConfig("TOKEN");
        ServerApiClient.getApiService().callGet4GPackagesPurchasableV3(param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ret -> {
                        try {
                            if (ret!=null && ret.getCode() == 0) {
                                UbiaApiType_GetCardFlowPackagesV3ReplyData.Data  datas = (UbiaApiType_GetCardFlowPackagesV3ReplyData.Data) ret.getData();
                                // Code 0 with packages leads on to the package lookup. Every
                                // other outcome, code 0 with none included, posts null.
                                if (datas!=null && datas.packages!=null && !datas.packages.isEmpty()) {
                                    // When packages exist, the answer is delivered through
                                    // getServiceNoadd on checkDevicePlanICCIDData. In this file,
                                    // checkDevicePlanServiceData only ever receives null.
                                    getServiceNoadd(uid, iccid);
                                    return;
                                }
                            }
                        } catch (Exception e) {
                            LogUtils.eTag(TAG, "getSnInfo onSuccess but Exception:" + e.getMessage() + e.getCause());
                            e.printStackTrace();
                        }
                        checkDevicePlanServiceData.postValue(null);
                    },
                    throwable -> {
                        LogUtils.eTag(TAG, "getSnInfo throwable:" + throwable.getMessage() + throwable.getCause());
                        checkDevicePlanServiceData.postValue(null);
                    });
    }

    public void updateESimInfo(BleDeviceInfoDataEvent info){
        // Success requires the info, a selected device and its deviceInfo. The finish LiveData is
        // posted in either case, so observers can move on after a failure.
        boolean isSuccess = (info!=null && selBleDevice!=null && selBleDevice.deviceInfo!=null);
        if(isSuccess&& info!=null){
            // Index 1 maps to slot 2 and any other index maps to slot 1. For example, sim_index 0
            // gives slot 1 and sim_index 1 gives slot 2.
            selBleDevice.deviceInfo.sim_slot_id = info.sim_index==1? 2 : 1;
            selBleDevice.deviceInfo.sim_error_code = info.sim_error_code;
            LogUtils.dTag(TAG,"updateESimInfo success:"+isSuccess+",sim_index="+info.sim_index+",sim_error_code="+info.sim_error_code);
        }
        getESimInfoFinishData.postValue(isSuccess);
    }

}
