package cn.sylato.home.viewmodel;

import android.annotation.SuppressLint;
import android.app.Application;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ObservableInt;
import androidx.lifecycle.MutableLiveData;
import cn.sylato.bean.json.DeviceListJsonBean;
import cn.sylato.bean.result.ResultAccount;
import cn.sylato.bean.result.ResultImGroupsItem;
import cn.sylato.bean.result.ResultNotificationDetail;
import cn.sylato.device.ble.task.BleDeviceInfoTask;
import cn.sylato.device.util.AppLocationStore;
import cn.sylato.home.R;
import cn.sylato.home.repository.HomeRepository;
import cn.sylato.mv.app.BaseAbViewModel;
import cn.sylato.mv.data.busevent.BleDeviceInfoDataEvent;
import cn.sylato.mv.data.busevent.ConstantsEvent;
import cn.sylato.mv.data.busevent.RedTeaCardPullEvent;
import cn.sylato.mv.data.busevent.ShareNotificationReceiveEvent;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.mvvm.bus.event.SingleLiveEvent;
import cn.sylato.player.bean.OfflineReason;
import cn.sylato.util.ActivityHelper;

import com.cysatec.Device;
import com.cysatec.database.DeviceDB;
import com.cysatec.manager.DeviceManagerment;
import com.blankj.utilcode.util.LogUtils;
import com.google.gson.Gson;
import com.http.ServerApiClient;
import com.sylato.serverapi.type.UbiaApiType_Card4gPackagesDevNoAddReplyData;
import com.sylato.serverapi.type.UbiaApiType_CardServicesReplyData;
import com.sylato.serverapi.type.UbiaApiType_DeviceNoticeSettingEnum;
import com.sylato.serverapi.type.UbiaApiType_DevicePirOffEvent;
import com.sylato.serverapi.type.UbiaApiType_GetCardFlowPackagesV3ReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetDevicesInfoRequest;
import com.sylato.serverapi.type.UbiaApiType_GetEventNotificationReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetEventNotificationReplyPlainData;
import com.sylato.serverapi.type.UbiaApiType_NoticeSettingV2Request;
import com.sylato.serverapi.type.UbiaApiType_QueryDeviceBindIssueReplyData;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.List;

public class MainCameraViewModel extends BaseAbViewModel<HomeRepository> {
    private final String TAG = this.getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    public  MutableLiveData<String> showSimTipData=new MutableLiveData<>();
    public   SingleLiveEvent<String> gotoLiveData=new SingleLiveEvent<>();
    public   MutableLiveData<Boolean> showAddLocalFailData=new MutableLiveData<>();
    public   MutableLiveData<Boolean> stopRefreshData=new MutableLiveData<>();
    public   MutableLiveData<Boolean> refreshAdapterData=new MutableLiveData<>();
    public   MutableLiveData<Boolean> showTokenTimeoutData=new MutableLiveData<>();
    public   MutableLiveData<Boolean> initCameraListData=new MutableLiveData<>();
    public   SingleLiveEvent<OfflineReason> offlineStatusData=new SingleLiveEvent<>();
    public   MutableLiveData<Boolean> showNoticeTipData=new MutableLiveData<>();
    public   MutableLiveData<Boolean> initTopHintData=new MutableLiveData<>();
    public   MutableLiveData<List<ResultNotificationDetail.NotificationItem>> notificationDetailListData=new MutableLiveData<>();
    public   MutableLiveData<UbiaApiType_QueryDeviceBindIssueReplyData.Data> mInfoForBindIssueData=new MutableLiveData<>();
    public   MutableLiveData<Boolean> get4GCardServicesData=new MutableLiveData<>();
    public   MutableLiveData<Boolean> getSmallRechargeData=new MutableLiveData<>();
    public   MutableLiveData<Device> gotoRelayUidEventData=new MutableLiveData<>();
    public   SingleLiveEvent<String[]> showPirOffDialogEvent=new SingleLiveEvent<>();
    public   MutableLiveData<Boolean> dissmissAndShowWaitDialogData=new MutableLiveData<>();
    public   MutableLiveData<RedTeaCardPullEvent> mPullEventForAddData=new MutableLiveData<>();
    public   MutableLiveData<String> showT32AOVDialogData=new MutableLiveData<>();
    public   MutableLiveData<UbiaApiType_GetCardFlowPackagesV3ReplyData.Data> checkDevicePlanServiceData=new MutableLiveData<>();
    public   MutableLiveData<UbiaApiType_Card4gPackagesDevNoAddReplyData.Data> checkDevicePlanICCIDData=new MutableLiveData<>();
    public ObservableInt loadPbVisibility = new ObservableInt(View.GONE);
    public   MutableLiveData<Boolean> getBleDeviceInfoFinishData=new MutableLiveData<>();
    public   SingleLiveEvent<ResultImGroupsItem> imGroupLiveData=new SingleLiveEvent<>();
    public ObservableInt llNoticeVisibility = new ObservableInt(View.GONE);
    public Handler backgroundHandler;
    private HandlerThread handlerThread;
    public static final int LOCATION_FOR_READY = 1 ;
    public static final int LOCATION_FOR_SCAN = 2 ;
    public static final int LOCATION_FOR_BLUE = 3 ;
    /**
     * Also the page size used in getDeviceInfo().
     */
    public static final int MAX_PAGE_NUM = 20; // 每次最多支持查询的UID数量
    /**
     * The PIR paging below uses its own page size of 5, separate from this one.
     */
    public long lastTime =0;
    /** Device lists, we generally start with fetching the list and then persist it in this object.*/
    public  List<DeviceListJsonBean.DeviceList.Result.DData.DList> devices = new ArrayList<>();
    public  List<Device> relayDeviceLists = new ArrayList<>();

    public  List<Device> relayDeviceListsOnline = new ArrayList<>();

    public  Device selectedDevice = null;
    /**记录下在线状态的设备*/
    public  Device onlineStateDevice = null;
    public String titleIM ;
    public ResultAccount resultAccount;
    public  int selectedListIndex = 0;
    public  boolean isRefreshing = false;
    public int retryCount;
    public String devIccid;
    public String devUid;
    public String token=null;
    public DeviceDB deviceDB;

    public int currGetPage = 0; // 当前需要请求的PAGE
    public  int g_isby = 0;
    public ResultAccount.NoticesDTO noticesData;
    public boolean isFormLogin ;
    public boolean isFastInitTopHint =false;
    private  int sendErrorFinish =0;
    public  boolean isShowBattary =false;
    public  int isLocationFromAddev =1;
    // 界面选中蓝牙设备位置
    public int sellectBlueIndex = 0 ;
    public boolean isOnListPage =false;
    // 用于蓝牙设备处理
    public ArrayList<Device> bleAddDeviceList = new ArrayList<>();
    public ArrayList<Device> bleRepareDeviceList = new ArrayList<>();
    public ArrayList<Device> savebleRepareDeviceList = new ArrayList<>();
    public Device selBleDevice;
    public boolean isRechargeFinish =false;
    public String recharge5MPlanUid =null;
    public List<BleDeviceInfoDataEvent> bleUidLists = new ArrayList<>();
    public boolean isNeedGotoRelayPage =false;
    public  boolean isNeedSmallRecharge =false;
    public  boolean isNeedGetInfoFromListRepair =false;
    public  boolean isCheck4GRepairPlan =false;
    public  boolean isNeedGet4GCardInfo =false;
    public  int is4GCardNoFromUbia= -1;
    public  UbiaApiType_CardServicesReplyData.Data cardServices4G;
    public List<String> sortUidLists = new ArrayList<>();
    public  boolean isWaittingForDeleteTips =false;
    public  final int CLEAR_REPAIR_BLE_IGNORE =3;
    private  int bleDeviceInfoGeneration;

    /**
     * The account session value is captured once when this view model is created, and the session
     * checks before device list requests compare against it.
     */
    private final long deviceListSession = DeviceManagerment.accountSession.current();
    private volatile boolean deviceListDestroyed = false;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private BleDeviceInfoTask bleDeviceInfoTask;



    public  int noPlanResutState_user =0;
    public  final int NO_PLAN_PAY= 1;
    public  final int NO_PLAN_5M= 2;
    public  final int NO_PLAN_UNLIMITE= 3;

    public  int noPlanResutState_esim =0;
    public  final int ESIM_NO_PLAN_HAS_ICC= 5;
    public  final int ESIM_NO_PLAN_HAS_NO_ICC= 6;
    public  final int ESIM_NO_PLAN_HAS_NO_INSERT_ICC= 7;
    public  final int ESIM_NO_PLAN_NO_CARD_CAO= 8;
    public int esimInsertState = -1;
    public boolean canInsertCard = false;

    public  final int ESIM_DIALOG_UPDATA =  0;

    public  final int ESIM_DIALOG_PAY =  1;
    public  final int ESIM_DIALOG_PLAY =  2;
    public  final int ESIM_DIALOG_NEW_ADD =  3;
    public  final int ESIM_DIALOG_OFFLINE=  4;
    private Disposable esimRegionRequest;
    private Runnable esimInfoTimeout;

    public interface EsimRegionCallback {
        void onResult(EsimRegionRepairResult result);
    }

    public MainCameraViewModel(@NonNull Application application) {
        super(application);
    }

    public void getDeviceInfo(){
        if (!isDeviceListSessionActive()) {
            return;
        }
        final List<String> batchOfUUIDs = new ArrayList<>();
        final List<String> finalBatchOfUUIDs;
        if (devices == null || devices.isEmpty()) {
            LogUtils.dTag(TAG, "devices list is empty, skip get DeviceInfo");
            return;
        }
        // Pages are MAX_PAGE_NUM UIDs wide, and pageEnd is the index of the page holding the
        // remainder. For 45 devices, pageEnd is 2, so pages 0 (0–20), 1 (20–40) and 2 (40–45) are
        // sent, and only page 2 is flagged as last.
        int pageEnd = devices.size() / MAX_PAGE_NUM;
        int startPos = currGetPage * MAX_PAGE_NUM;
        int endPos = startPos + MAX_PAGE_NUM;

        // When the size is an exact multiple of MAX_PAGE_NUM, this branch is reached instead of
        // the last-page branch. For 40 devices, pages 0 and 1 go out unflagged, page 2 lands here,
        // the page resets and initCameraListData gets false. stopRefreshData is not posted on that
        // path.
        if(startPos >= devices.size()){
            LogUtils.dTag(TAG , "startPos out of bounds, reset to 0");
            currGetPage = 0;
            initCameraListData.postValue(false);
            return;
        }else {
            LogUtils.dTag(TAG ,String.format("size=%s,page=%s,start=%s,end=%s,pageEnd=%s",
                    devices.size(),currGetPage, startPos, Math.min(endPos,devices.size()),pageEnd));
        }
        // The last page always takes every remaining item to the end of the list. The page counter
        // resets so the next call starts from the first page.
        if (pageEnd == currGetPage) {
            endPos = devices.size();
            for(int index = startPos;index<endPos;index++){
                if(devices.get(index) != null){
                    batchOfUUIDs.add(devices.get(index).getDevice_uid());
                }
            }
            finalBatchOfUUIDs = batchOfUUIDs;
            getDeviceInfo(finalBatchOfUUIDs, true);
            currGetPage = 0;
            // This is posted as soon as the last request is fired, not when its response arrives.
            stopRefreshData.postValue(true);
        } else {
            endPos = Math.min(endPos,devices.size());
            for(int index = startPos;index<endPos;index++){
                if(devices.get(index) != null){
                    batchOfUUIDs.add(devices.get(index).getDevice_uid());
                }
            }
            finalBatchOfUUIDs = batchOfUUIDs;
            // Every page is requested without waiting for the previous response, so responses can
            // come back in any order.
            getDeviceInfo(finalBatchOfUUIDs, false);
            currGetPage++;
            // Recurses once per remaining page, so the call depth equals the page count.
            getDeviceInfo();
        }
    }

    /**
     * The public entry point always starts the task without the timeout variant.
     */
    public void getBleDeviceInfo(Device selBleDevice, boolean isReady, BleDeviceInfoTask.Callback callback) {
        getBleDeviceInfo(selBleDevice, isReady, false, callback);
    }

    private void getBleDeviceInfo(Device selBleDevice, boolean isReady, boolean withTimeout,
                                  BleDeviceInfoTask.Callback callback) {
        removeBleGetInfoMsg();
        // The generation current at start is captured here and handed to the result handler with
        // the result. A result can then be matched against the generation it was started under.
        final int generation = bleDeviceInfoGeneration;
        // Overwrites the shared selBleDevice on every request. Only the most recently started
        // device is kept here.
        this.selBleDevice = selBleDevice;
        BleDeviceInfoTask.Callback taskCallback = result ->
                onBleDeviceInfoResult(generation, selBleDevice, callback, result);

        // Only the timeout path passes 8_000L and the extra true flag to the task.
        bleDeviceInfoTask = withTimeout
                ? new BleDeviceInfoTask(getApplication(), selBleDevice, isReady, 8_000L, true, taskCallback)
                : new BleDeviceInfoTask(getApplication(), selBleDevice, isReady, taskCallback);
        bleDeviceInfoTask.start();
    }

    /**
     * 查询设备信息
     * @param devIds 一组UID
     * @param deviceList 是否为最后一批UID
     */
    @SuppressLint("CheckResult")
    public void getDeviceInfo(List<String> devIds, boolean deviceList){
        if (!isDeviceListSessionActive()) {
            return;
        }
        // An empty batch sends no request. If it was the final batch, the list screen is still
        // told that loading ended with false.
        if (devIds == null || devIds.isEmpty()) {
            if (deviceList) {
                initCameraListData.postValue(false);
            }
            return;
        }
        UbiaApiType_GetDevicesInfoRequest request = new UbiaApiType_GetDevicesInfoRequest();
        request.uids= new ArrayList<>();
        request.uids.addAll(devIds);
        // Both the subscription and the result handling run on the background scheduler, so the
        // response handlers are not on the main thread. The disposable is registered so it can be
        // cleared with the view model.
        Disposable disposable  = ServerApiClient.getApiService().callGetDevicesInfo(request)
                .subscribeOn(Schedulers.b())
                .observeOn(Schedulers.b())
                .subscribe(  constantsApiType_DeviceEventJsonBeans->
                        onDeviceInfoResponse(deviceList, constantsApiType_DeviceEventJsonBeans)
                ,throwable ->
                        onDeviceInfoError(deviceList, throwable));
        addSubscribe(disposable);
    }

    @SuppressLint("CheckResult")
    public void noticeSetting(int type, long day, String devIds) {
        UbiaApiType_NoticeSettingV2Request request = new UbiaApiType_NoticeSettingV2Request();
        request.device_uid =devIds;
        // Only type 1 turns notices on; any other value turns them off.
        request.notice=type==1? UbiaApiType_DeviceNoticeSettingEnum.DeviceNoticeSettingOn.getValue(): UbiaApiType_DeviceNoticeSettingEnum.DeviceNoticeSettingOff.getValue();
        // The day argument is sent unchanged as pause_seconds. The two-argument overload sends 0.
        request.pause_seconds=day;
        ServerApiClient.getApiService().callNoticeSettingV2(request)
                .subscribeOn(Schedulers.b())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(  constantsApiType_DeviceEventJsonBeans->
                         onNoticeSettingResponse(constantsApiType_DeviceEventJsonBeans)
                ,throwable ->
                         onNoticeSettingError(throwable));
    }

    public void noticeSetting(int type , String devIds){
        noticeSetting(type,0,devIds);
    }

    public void queryEsimRegionRepair(Device device, EsimRegionCallback callback) {
        // This is computed before the BLE read starts. It is false when the device or its
        // deviceInfo is null.
        canInsertCard = device != null
                && device.deviceInfo != null
                && device.deviceInfo.can_insert_sim_card;
        queryEsimRegionRepair(device, callback, true);
    }

    private void queryEsimRegionRepair(Device device, EsimRegionCallback callback, boolean allowRetry) {
        // elapsedRealtime is monotonic, so the duration measured from here is unaffected by
        // wall-clock changes.
        long startedAt = SystemClock.elapsedRealtime();
        LogUtils.iTag(TAG, "[EsimRegionOffline] readDeviceInfo uid=" + (device == null ? null : device.getUid())
                + ",allowGattRetry=" + allowRetry);
        // Each query goes through getBleDeviceInfo, which replaces selBleDevice and any task in
        // progress.
        getBleDeviceInfo(device, false, result -> onEsimRegionDeviceInfo(device, startedAt, allowRetry, callback, result));
    }

    private void downloadPetAvatar(String path,String handlePath){
        ActivityHelper activity = new ActivityHelper(getApplication());
        ActivityHelper activityHelper = activity.initOSS("http://oss-us-west-1.aliyuncs.com", "example-bucket");
        activityHelper.asyncGetIconImg(handlePath,path);
    }

    private String getEsimRepairCountryCode() {
        return AppLocationStore.regionCountryForRequest(getApplication());
    }

    public void checkEsimNotificationEvent(UbiaApiType_GetEventNotificationReplyData.Data data){
        // A null reply, a missing list or an empty list all clear the shared esim event list.
        // Stale events never survive an empty reply.
        if (data == null || data.esim_events == null || data.esim_events.isEmpty()) {
            DeviceManagerment.esimEventLists.clear();
        }else {
            DeviceManagerment.setEsimEventLists(data.esim_events);
        }
    }

    public void checkEsimNotificationEvent(UbiaApiType_GetEventNotificationReplyPlainData data){
        if (data == null || data.esim_events==null||data.esim_events.isEmpty()) {
            DeviceManagerment.esimEventLists.clear();
        }else {
            DeviceManagerment.setEsimEventLists(data.esim_events);
        }
    }

    public void checkShareNotificationEvent(UbiaApiType_GetEventNotificationReplyPlainData data){
        if(data == null){
            return;
        }
        // Only items, device_pir_off_events and share_event_ids are copied into the Data form.
        // esim_events are left out of this path.
        UbiaApiType_GetEventNotificationReplyData.Data data1=new UbiaApiType_GetEventNotificationReplyData.Data();
        data1.items=data.items;
        data1.device_pir_off_events=data.device_pir_off_events;
        data1.share_event_ids=data.share_event_ids;
        checkShareNotificationEvent(data1);
    }

    public void checkShareNotificationEvent(UbiaApiType_GetEventNotificationReplyData.Data data){
        if(data==null){
            return;
        }
        if(data.items!=null){
            for (String notiEvent: data.items) {
                // Multiple pending_share entries still post only one badge event, because of the
                // break.
                if("pending_share".equals(notiEvent)){
                    LogUtils.iTag(TAG,"设备列表 有分享通知 notiEvent has pending_share");
                    // 通知主页显示分享角标
                    RxBus.getDefault().post(new ShareNotificationReceiveEvent(ConstantsEvent.MAIN_BADGE_SHOW_EVENT_4));
                    break;
                }
            }
        }
        List<UbiaApiType_DevicePirOffEvent> pirOffEvents=data.device_pir_off_events;
        if(pirOffEvents!=null&&!pirOffEvents.isEmpty()){
            // 多个是要进行分页通知 并一次通知最多5个设备关闭
            new Gson().toJson(data.device_pir_off_events);
            // 因为只有一个时 优化显示信息
            Device deviceFirst = DeviceManagerment.getDevice(data.device_pir_off_events.get(0).uid);
            // With exactly one event, the dialog uses that device's nickname. If the UID is not in
            // DeviceManagerment, nothing is shown.
            if(data.device_pir_off_events.size()==1){
                if(deviceFirst!=null){
                    LogUtils.iTag(TAG,"通知pir关闭 单个设备");
                    showPirOffDialogEvent.postValue(new String[]{deviceFirst.deviceInfo.nickName,getString(R.string.comm_freq_pir_warn_tip)});
                }
            }else{
                Device device = deviceFirst;
                // 多个设备 使用分页 每页5个显示
                List<List<UbiaApiType_DevicePirOffEvent>> paginatedList = new ArrayList<>();
                // Events are split into dialogs of at most 5 devices. For 12 events the pages hold
                // 5, 5 and 2, and each page posts its own dialog event.
                int pageSize = 5;

                for (int i = 0; i < pirOffEvents.size(); i += pageSize) {
                    int endIndex = Math.min(i + pageSize, pirOffEvents.size());
                    List<UbiaApiType_DevicePirOffEvent> page = pirOffEvents.subList(i, endIndex);
                    paginatedList.add(page);
                }
                for(List<UbiaApiType_DevicePirOffEvent> pages:paginatedList){
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(getString(R.string.comm_freq_pir_warn_tip2));
                    stringBuilder.append("<br>");
                    stringBuilder.append("<br>");
                    for(int index = 0;index<pages.size();index++){
                        device = DeviceManagerment.getDevice(pages.get(index).uid);
                        // UIDs not found in DeviceManagerment are left out of the HTML list but
                        // still count toward the page size.
                        if(device!=null){
                            stringBuilder.append("<b>"+device.deviceInfo.nickName+"</b>");
                            if(index<pages.size()-1){
                                stringBuilder.append("<br>");
                            }
                        }
                    }
                    String showInfo = stringBuilder.toString();
                    LogUtils.iTag(TAG,"通知pir关闭 多个设备："+pages.size());
                    // 防止分页出现只有一个数据的情况
                    if(pages.size()==1){
                        if(device!=null){
                            showPirOffDialogEvent.postValue(new String[]{device.deviceInfo.nickName,getString(R.string.comm_freq_pir_warn_tip)});
                        }
                    }else{
                        showPirOffDialogEvent.postValue(new String[]{getString(R.string.player_ptz_ai_track_dialog_title),showInfo});
                    }
                }
            }
        }
        List<String> items=null;
        // 设备分享通知标志
        if(data.share_event_ids!=null){
            items = new ArrayList<>();
            for (String item:data.share_event_ids) {
                items.add(item);
            }
            if(!items.isEmpty()){
                notificationDetail(items);
            }
        }
    }
    /**
     * 设备列表中是否已存在该UID的设备
     * @param uuid 设备UID
     */
    public static boolean hasExistDevice(String uuid){
        for(Device d:DeviceManagerment.DeviceList){
            if(d.deviceInfo.UID.equals(uuid)){
                return true;
            }
        }
        return false;
    }

    /**
     * Only MEDIA_MOUNTED counts as valid. A read-only mount returns false.
     */
    public static boolean isSDCardValid() {
        return Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED );
    }

}
