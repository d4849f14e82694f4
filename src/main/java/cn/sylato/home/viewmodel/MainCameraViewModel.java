/*
 * Backs the home device-list screen: it fetches the account's camera list and per-device details
 * from the server, merges them with the local DeviceDB copy into the shared DeviceManagerment
 * lists, and publishes outcomes to the UI through LiveData fields. A list refresh runs
 * getDeviceList, then handleDeviceListResponse, then parseMyUidList (rewrite the database), then
 * readDeviceFormDatabase (rebuild the in-memory list), then the paged getDeviceInfo for extra
 * details. Every one of those callbacks passes through runForDeviceListSession, so replies that
 * arrive after onDestroy or an account change are dropped. A second strand drives BLE device reads
 * and the eSIM and 4G card checks; removeBleGetInfoMsg bumps bleDeviceInfoGeneration so that BLE,
 * timeout or server replies belonging to an older request are ignored. onStart and onStop bracket
 * the EventBus registration, and onCreate and onDestroy own the background HandlerThread that
 * expires BLE ignore-list entries.
 */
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
import com.sylato.serverapi.type.BaseResponse;
import com.sylato.serverapi.type.UbiaApiType_CardService;
import com.sylato.serverapi.type.UbiaApiType_TryFixForAdd4gDeviceReplyData;
import android.text.TextUtils;
import cn.sylato.bean.DeviceListJsonV2Bean;
import cn.sylato.bean.ZjBelongRouterInfo;
import cn.sylato.util.StringUtils;
import com.sylato.serverapi.type.UbiaApiType_DeviceInfoV2;
import com.sylato.serverapi.type.UbiaApiType_GeoPointInfo;
import com.sylato.serverapi.type.UbiaApiType_GetDevicesInfoReplyData;
import android.util.Log;
import cn.sylato.base.Constants;
import cn.sylato.bean.GeoInfo;
import cn.sylato.bean.ZjDynamicInfo;
import cn.sylato.bean.ZjInfoBean;
import cn.sylato.mv.utils.ThreadUtil;
import com.sylato.serverapi.type.UbiaApiType_DeviceListReplyV2Item;
import com.sylato.serverapi.type.UbiaApiType_DeviceListReplyZJItem;
import com.sylato.serverapi.type.UbiaApiType_DeviceListV2ReplyData;
import com.sylato.serverapi.type.UbiaApiType_LifetimePlanItem;
import androidx.core.os.ConfigurationCompat;
import cn.sylato.callback.ServerResultCallback;
import cn.sylato.device.util.EsimRegionRepairPolicy;
import com.cysatec.deviceHandle.DeviceUtil;
import com.sylato.serverapi.type.UbiaApiType_Card4gInfoReplyData;
import com.sylato.serverapi.type.UbiaApiType_CardPkgExpireStatusEnum;
import com.sylato.serverapi.type.UbiaApiType_CardPkgFlowStatusEnum;
import com.sylato.serverapi.type.UbiaApiType_ESIMBindIssueEvent;
import com.sylato.serverapi.type.UbiaApiType_GetAppUserGroupReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetInfoForDeviceAddReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetInfoForDeviceAddRequest;
import com.sylato.serverapi.type.UbiaApiType_UbiaGroupInfo;
import java.util.concurrent.TimeUnit;
import cn.sylato.device.ble.BleGattModel;
import java.util.Iterator;
import java.util.Locale;
import cn.sylato.bean.DeviceInfo;
import cn.sylato.bean.json.AccountLinkJsonBean;
import cn.sylato.device.ble.BleManager;
import cn.sylato.device.local.LocalDeviceDataStore;
import cn.sylato.home.activity.MainActivity;
import cn.sylato.manager.UserManager;
import cn.sylato.widget.DialogUtil;
import com.http.Base64;
import com.http.HttpClient;
import com.http.NewApiHttpClient;
import com.http.hmac_sha1;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sylato.serverapi.type.UbiaApiType_CardServicesRequest;
import com.sylato.serverapi.type.UbiaApiType_DeviceListApChildDevice;
import com.sylato.serverapi.type.UbiaApiType_QueryDeviceBindIssueRequest;
import com.sylato.serverapi.type.UbiaApiType_TryFixForAdd4gDeviceRequest;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import cn.sylato.UbiaApplication;
import cn.sylato.bean.LocalInfo;
import cn.sylato.bean.json.DiagHelpDocJsonBean;
import cn.sylato.bean.json.DynamicJsonBeanV2;
import cn.sylato.bean.json.FamilyJsonBean;
import cn.sylato.util.QRcodeUtil;
import com.cysatec.database.LocalDB;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.sylato.serverapi.type.UbiaApiType_DeviceListV2Request;
import com.sylato.serverapi.type.UbiaApiType_GetAppUserGroupRequest;
import com.sylato.serverapi.type.UbiaApiType_GetCardFlowPackagesV3Request;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import org.json.JSONArray;
import android.os.Message;
import cn.sylato.bean.json.DeviceListJsonBean.DeviceList.Result.DData.DList;
import cn.sylato.bean.result.ResultBase;
import cn.sylato.mv.data.busevent.BleRedTeaFailReasonEvent;
import cn.sylato.mv.data.busevent.BleResultEvent;
import cn.sylato.mv.data.busevent.BleSendEsimUpdataCmdEvent;
import cn.sylato.mv.data.busevent.DoErrorDataUploadEvent;
import cn.sylato.util.UbiaUtil;
import com.http.GsonHttpResponseHandler;
import com.sylato.serverapi.type.UbiaApiType_Card4gPackagesDevNoAddRequest;
import com.sylato.util.MobileInfoUtils;
import java.util.LinkedHashMap;
import java.util.Map;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import cn.sylato.util.PreferenceUtil;
import cn.sylato.util.SetupUtil;
import cn.sylato.util.SharedPreferencesMaganger;
import com.sylato.IOTC.Packet;
import com.sylato.serverapi.type.UbiaApiType_Card4gInfoReq;
import com.sylato.serverapi.type.UbiaApiType_DeviceShareDoV2Request;
import io.reactivex.functions.Consumer;
import java.util.HashMap;

/**
 * Inherits getHelper, addSubscribe, showDialog, dismissDialog, getString and isActivityRunning
 * from BaseAbViewModel; disposables passed to addSubscribe are released together with the
 * ViewModel, while requests that are only subscribed are not tracked.
 */
public class MainCameraViewModel extends BaseAbViewModel<HomeRepository> {
    /**
     * Adds the instance's identity hash in hex to the class name, so log messages from two live
     * instances of this ViewModel can be told apart.
     */
    private final String TAG = this.getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    /**
     * Results reach the UI only through these LiveData and ObservableInt fields. Code running on
     * io threads or pool threads posts with postValue; the few places that call setValue must
     * already be on the main thread.
     */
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
    /**
     * Created on the HandlerThread's looper in initBackgroundTaskManager and therefore null until
     * onCreate has run, which is why setDelayThreadMassage and removeDelayThreadMassage check it
     * before use.
     */
    public Handler backgroundHandler;
    private HandlerThread handlerThread;
    public static final int LOCATION_FOR_READY = 1 ;
    public static final int LOCATION_FOR_SCAN = 2 ;
    public static final int LOCATION_FOR_BLUE = 3 ;
    public static final int MAX_PAGE_NUM = 20; // 每次最多支持查询的UID数量
    public long lastTime =0;
    /** Device lists, we generally start with fetching the list and then persist it in this object.*/
    public  List<DeviceListJsonBean.DeviceList.Result.DData.DList> devices = new ArrayList<>();
    /**
     * Relay routers rebuilt from zj_items in handleDeviceListResponse. The list is replaced only
     * when a reply carries zj_items, and getDeviceFromListAndRelay searches it before
     * DeviceManagerment.DeviceList, so a relay wins over a camera with the same UID.
     */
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
    /**
     * Created lazily by parseMyUidList or readDeviceFormDatabase. handleDeviceInfoResponse writes
     * through it without a null check, so a list refresh must have run before any paged info reply
     * is handled.
     */
    public DeviceDB deviceDB;

    /**
     * Page cursor for the paged getDeviceInfo(). handleDeviceListResponse sets it to 1 before
     * paging, the recursion advances it per page, and it is reset to 0 when the last page is sent
     * or when the start index runs past the list.
     */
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
    /**
     * Each successful BLE read is appended here by updateBleDeviceInfo; getFullUid searches it by
     * prefix, and onStart empties it so each visit starts with no history.
     */
    public List<BleDeviceInfoDataEvent> bleUidLists = new ArrayList<>();
    public boolean isNeedGotoRelayPage =false;
    public  boolean isNeedSmallRecharge =false;
    public  boolean isNeedGetInfoFromListRepair =false;
    public  boolean isCheck4GRepairPlan =false;
    public  boolean isNeedGet4GCardInfo =false;
    /**
     * Tri-state card marker: onCardServiceResponse sets it to 0 or 1 from is_ubia_card,
     * checkRepairCardInfo sets it from ourSim, the "4_not_ubia" recharge result forces 1, and
     * onStart resets it to -1.
     */
    public  int is4GCardNoFromUbia= -1;
    public  UbiaApiType_CardServicesReplyData.Data cardServices4G;
    /**
     * Server-provided display order of UIDs, also copied into DeviceManagerment.sortUidLists; when
     * it is empty, resetSortDeviceList falls back to list order followed by relay boxes.
     */
    public List<String> sortUidLists = new ArrayList<>();
    public  boolean isWaittingForDeleteTips =false;
    /**
     * Action code that the background handler treats as clearing the whole repair ignore list
     * (case 3 in initBackgroundTaskManager).
     */
    public  final int CLEAR_REPAIR_BLE_IGNORE =3;
    /**
     * Request counter for BLE and eSIM work. Each flow captures the value when it starts and drops
     * its own result when the value has moved on; removeBleGetInfoMsg and onEsimInfoTimeout
     * increment it. Example: a read starts at 7, the user starts another read which moves the
     * counter to 8, and the first read's result then arrives carrying 7 and is ignored.
     */
    private  int bleDeviceInfoGeneration;

    /**
     * Account session captured when this ViewModel is constructed. runForDeviceListSession and
     * isDeviceListSessionActive compare it with the current session, so work started under one
     * account cannot update the lists after a switch.
     */
    private final long deviceListSession = DeviceManagerment.accountSession.current();
    /**
     * Written in onDestroy and onCreate on the main thread but read from io-thread callbacks,
     * hence volatile so those threads see the change without a lock.
     */
    private volatile boolean deviceListDestroyed = false;
    /**
     * Main-looper handler used for the eSIM timeout and for the PIR dialog pages; because the Rx
     * callbacks of those flows also observe on the main thread, the state they share needs no
     * locking.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * The single BLE read in flight. removeBleGetInfoMsg cancels it before a new one is created,
     * and onBleDeviceInfoResult clears the reference when its result arrives.
     */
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
    /**
     * Stays -1 until a server reply arrives; then 2 when is_sim_preinstalled is true and 1 when
     * false. When the field is absent it becomes 0 in onUidAddIssueInfoResponse but 1 in
     * onEsimRegionApiResponse.
     */
    public int esimInsertState = -1;
    /**
     * Seeded from the cached device info by queryEsimRegionRepair, cleared in
     * onEsimDeviceInfoResult, and overwritten with the server's can_insert_sim_card when a reply
     * arrives.
     */
    public boolean canInsertCard = false;

    public  final int ESIM_DIALOG_UPDATA =  0;

    public  final int ESIM_DIALOG_PAY =  1;
    public  final int ESIM_DIALOG_PLAY =  2;
    public  final int ESIM_DIALOG_NEW_ADD =  3;
    public  final int ESIM_DIALOG_OFFLINE=  4;
    /**
     * Disposable of the pending region query, kept so removeBleGetInfoMsg can dispose it; the
     * reply and failure handlers clear it once they have run.
     */
    private Disposable esimRegionRequest;
    /**
     * The 30-second timeout runnable posted by onEsimDeviceInfoResult, kept so it can be removed
     * from uiHandler when the server answers first or when the work is cancelled.
     */
    private Runnable esimInfoTimeout;

    /**
     * Receiver for the outcome of queryEsimRegionRepair; every finished branch ends in onResult,
     * while replies that find the generation has moved on return without calling it.
     */
    public interface EsimRegionCallback {
        void onResult(EsimRegionRepairResult result);
    }

    public MainCameraViewModel(@NonNull Application application) {
        super(application);
    }

    public void getDeviceInfo(){
        // Stops before touching the list once the ViewModel is destroyed or the account session
        // has changed.
        if (!isDeviceListSessionActive()) {
            return;
        }
        // Walks devices in pages of MAX_PAGE_NUM starting at currGetPage and sends one info
        // request per page. Non-final pages recurse immediately, so all requests go out back to
        // back on the calling thread while their replies arrive later. Example with 45 devices and
        // currGetPage 1: pageEnd is 2, page 1 sends UIDs 20 to 39 with deviceList false, page 2
        // sends 40 to 44 with true and resets the cursor.
        final List<String> batchOfUUIDs = new ArrayList<>();
        final List<String> finalBatchOfUUIDs;
        // With no devices there is nothing to page through; the cursor is left as it is and no
        // loading state is posted.
        if (devices == null || devices.isEmpty()) {
            LogUtils.dTag(TAG, "devices list is empty, skip get DeviceInfo");
            return;
        }
        // Index of the last page. For an exact multiple such as 40 devices this is 2, a page that
        // would start at 40 and hold nothing, which the bounds branch below handles.
        int pageEnd = devices.size() / MAX_PAGE_NUM;
        int startPos = currGetPage * MAX_PAGE_NUM;
        int endPos = startPos + MAX_PAGE_NUM;

        // Reached when the previous page ended exactly at the list end (40 devices, page 2 starts
        // at 40) or when the cursor is stale. The cursor rewinds and initCameraListData is posted
        // here, because the last real batch went out with deviceList false and its reply will not
        // end the loading state.
        if(startPos >= devices.size()){
            LogUtils.dTag(TAG , "startPos out of bounds, reset to 0");
            currGetPage = 0;
            initCameraListData.postValue(false);
            return;
        }else {
            LogUtils.dTag(TAG ,String.format("size=%s,page=%s,start=%s,end=%s,pageEnd=%s",
                    devices.size(),currGetPage, startPos, Math.min(endPos,devices.size()),pageEnd));
        }
        // Last page: take everything to the end, flag the request as final so its reply posts
        // initCameraListData, rewind the cursor and tell the list to stop its refresh indicator.
        if (pageEnd == currGetPage) {
            endPos = devices.size();
            for(int index = startPos;index<endPos;index++){
                // Null rows are skipped, so a batch can be shorter than the page it covers.
                if(devices.get(index) != null){
                    batchOfUUIDs.add(devices.get(index).getDevice_uid());
                }
            }
            finalBatchOfUUIDs = batchOfUUIDs;
            getDeviceInfo(finalBatchOfUUIDs, true);
            currGetPage = 0;
            stopRefreshData.postValue(true);
        } else {
            // Clamped so a page that would run past the list ends at its size.
            endPos = Math.min(endPos,devices.size());
            for(int index = startPos;index<endPos;index++){
                if(devices.get(index) != null){
                    batchOfUUIDs.add(devices.get(index).getDevice_uid());
                }
            }
            finalBatchOfUUIDs = batchOfUUIDs;
            getDeviceInfo(finalBatchOfUUIDs, false);
            currGetPage++;
            // Recursion depth equals the number of remaining pages, about devices.size() divided
            // by 20.
            getDeviceInfo();
        }
    }

    /**
     * Reads device info over BLE with the task's default construction; any BLE or eSIM work
     * already running is cancelled first.
     */
    public void getBleDeviceInfo(Device selBleDevice, boolean isReady, BleDeviceInfoTask.Callback callback) {
        getBleDeviceInfo(selBleDevice, isReady, false, callback);
    }

    private void getBleDeviceInfo(Device selBleDevice, boolean isReady, boolean withTimeout,
                                  BleDeviceInfoTask.Callback callback) {
        // Cancelling first bumps the generation, so the value captured on the next statement
        // belongs to this read alone and earlier reads can no longer deliver.
        removeBleGetInfoMsg();
        final int generation = bleDeviceInfoGeneration;
        // Kept for setFullUidToDevice, which replaces this device's short UID when the read
        // returns the full one.
        this.selBleDevice = selBleDevice;
        BleDeviceInfoTask.Callback taskCallback = result ->
                onBleDeviceInfoResult(generation, selBleDevice, callback, result);

        // The add flow passes withTimeout, which selects the constructor taking 8_000L and true;
        // other callers use the shorter constructor with the task's own defaults.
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
        // An empty batch still ends the chain when it is the final one, so the loading state is
        // not left waiting for a reply that will never come.
        if (devIds == null || devIds.isEmpty()) {
            if (deviceList) {
                initCameraListData.postValue(false);
            }
            return;
        }
        UbiaApiType_GetDevicesInfoRequest request = new UbiaApiType_GetDevicesInfoRequest();
        request.uids= new ArrayList<>();
        request.uids.addAll(devIds);
        // Subscribes and observes on io, so the handlers run off the main thread; that is why they
        // post with postValue and pass through runForDeviceListSession before touching shared
        // lists.
        Disposable disposable  = ServerApiClient.getApiService().callGetDevicesInfo(request)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(  constantsApiType_DeviceEventJsonBeans->
                        onDeviceInfoSuccess(deviceList, constantsApiType_DeviceEventJsonBeans)
                ,throwable ->
                        onDeviceInfoFailure(deviceList, throwable));
        // Registered with the base ViewModel so the request is disposed together with it.
        addSubscribe(disposable);
    }

    /**
     * Turns push notices on for type 1 and off for any other type for the given device UID,
     * sending day as pause_seconds. The reply is only logged, through onNoticeSettingResponse or
     * onNoticeSettingFailure.
     */
    @SuppressLint("CheckResult")
    public void noticeSetting(int type, long day, String devIds) {
        UbiaApiType_NoticeSettingV2Request request = new UbiaApiType_NoticeSettingV2Request();
        request.device_uid =devIds;
        request.notice=type==1? UbiaApiType_DeviceNoticeSettingEnum.DeviceNoticeSettingOn.getValue(): UbiaApiType_DeviceNoticeSettingEnum.DeviceNoticeSettingOff.getValue();
        request.pause_seconds=day;
        ServerApiClient.getApiService().callNoticeSettingV2(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(  constantsApiType_DeviceEventJsonBeans->
                         onNoticeSettingResponse(constantsApiType_DeviceEventJsonBeans)
                ,throwable ->
                         onNoticeSettingFailure(throwable));
    }

    /**
     * Same as the three-argument form with a pause of 0.
     */
    public void noticeSetting(int type , String devIds){
        noticeSetting(type,0,devIds);
    }

    /**
     * Starts the offline eSIM region check: a BLE read, then a server query with
     * query_esim_regions set, then an EsimRegionRepairPolicy decision delivered to callback.
     * canInsertCard is seeded from the cached device info first and is overwritten if the server
     * answers.
     */
    public void queryEsimRegionRepair(Device device, EsimRegionCallback callback) {
        canInsertCard = device != null
                && device.deviceInfo != null
                && device.deviceInfo.can_insert_sim_card;
        // true allows one retry of the BLE read in onEsimRegionBleResult.
        queryEsimRegionRepair(device, callback, true);
    }

    private void queryEsimRegionRepair(Device device, EsimRegionCallback callback, boolean allowRetry) {
        // Measured on the elapsed-realtime clock, so the durations logged later are not affected
        // by wall-clock changes.
        long startedAt = SystemClock.elapsedRealtime();
        LogUtils.iTag(TAG, "[EsimRegionOffline] readDeviceInfo uid=" + (device == null ? null : device.getUid())
                + ",allowGattRetry=" + allowRetry);
        // Each call, including the retry, starts a fresh BLE read and therefore a new generation.
        getBleDeviceInfo(device, false, result -> onEsimRegionBleResult(device, startedAt, allowRetry, callback, result));
    }

    /**
     * Fetches a pet avatar asynchronously through ActivityHelper's object-storage client into a
     * local name of the form pet_avatar_<uid>; nothing here waits for or checks the result.
     */
    private void downloadPetAvatar(String path,String handlePath){
        ActivityHelper activity = new ActivityHelper(getApplication());
        ActivityHelper activityHelper = activity.initOSS("https://oss-us-west-1.aliyuncs.com", "example-bucket");
        activityHelper.asyncGetIconImg(handlePath,path);
    }

    /**
     * Country code sent with the region query, read from AppLocationStore on each call rather than
     * cached.
     */
    private String getEsimRepairCountryCode() {
        return AppLocationStore.regionCountryForRequest(getApplication());
    }

    /**
     * Mirrors the reply's eSIM events into the shared DeviceManagerment list: a null reply or an
     * empty event list clears it, otherwise the events are handed to setEsimEventLists.
     */
    public void checkEsimNotificationEvent(UbiaApiType_GetEventNotificationReplyData.Data data){
        if (data == null || data.esim_events == null || data.esim_events.isEmpty()) {
            DeviceManagerment.esimEventLists.clear();
        }else {
            DeviceManagerment.setEsimEventLists(data.esim_events);
        }
    }

    /**
     * Same handling for the plain reply type.
     */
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
        // Copies the three fields the handler reads into a Data object so both reply shapes share
        // one code path; other fields of the plain reply are not carried over.
        UbiaApiType_GetEventNotificationReplyData.Data eventData=new UbiaApiType_GetEventNotificationReplyData.Data();
        eventData.items=data.items;
        eventData.device_pir_off_events=data.device_pir_off_events;
        eventData.share_event_ids=data.share_event_ids;
        checkShareNotificationEvent(eventData);
    }

    /**
     * Handles three parts of a notification reply in turn: a "pending_share" item raises the share
     * badge over RxBus, PIR-off events become dialog texts on showPirOffDialogEvent, and
     * share_event_ids are fetched in detail through notificationDetail.
     */
    public void checkShareNotificationEvent(UbiaApiType_GetEventNotificationReplyData.Data data){
        if(data==null){
            return;
        }
        if(data.items!=null){
            for (String notiEvent: data.items) {
                // The badge event is posted once, at the first matching item.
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
            // A single event uses the device nickname as the title and the warning string as the
            // body; nothing is posted when the UID is not in the device list.
            if(data.device_pir_off_events.size()==1){
                if(deviceFirst!=null){
                    LogUtils.iTag(TAG,"通知pir关闭 单个设备");
                    showPirOffDialogEvent.postValue(new String[]{deviceFirst.deviceInfo.nickName,getString(R.string.comm_freq_pir_warn_tip)});
                }
            }else{
                Device device = deviceFirst;
                // 多个设备 使用分页 每页5个显示
                List<List<UbiaApiType_DevicePirOffEvent>> paginatedList = new ArrayList<>();
                int pageSize = 5;

                // Cuts the events into pages of five. Example: 12 events give pages of 5, 5 and 2;
                // 11 events give 5, 5 and 1, and that final single-entry page uses the
                // single-device layout.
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
                    // Builds an HTML body: the header, a blank line, then bold nicknames separated
                    // by <br>; UIDs not found in the device list are left out of the body.
                    for(int index = 0;index<pages.size();index++){
                        device = DeviceManagerment.getDevice(pages.get(index).uid);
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
                    // Each page is set on the main thread in its own message; postValue would
                    // let a later page replace an earlier one before it is shown.
                    if(pages.size()==1){
                        // device holds the lookup of this page's only entry, so the single-device
                        // layout shows that device's nickname.
                        if(device!=null){
                            String[] pageInfo = new String[]{device.deviceInfo.nickName,getString(R.string.comm_freq_pir_warn_tip)};
                            uiHandler.post(() -> showPirOffDialogEvent.setValue(pageInfo));
                        }
                    }else{
                        uiHandler.post(() -> showPirOffDialogEvent.setValue(new String[]{getString(R.string.player_ptz_ai_track_dialog_title),showInfo}));
                    }
                }
            }
        }
        // share_event_ids is copied into a new list and sent for details only when it is
        // non-empty.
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
        // Compares against deviceInfo.UID of each device in the shared list with a linear scan;
        // readDeviceFormDatabase calls it twice per database device.
        for(Device d:DeviceManagerment.DeviceList){
            if(d.deviceInfo.UID.equals(uuid)){
                return true;
            }
        }
        return false;
    }

    public static boolean isSDCardValid() {
        // True only when external storage reports MEDIA_MOUNTED; a read-only mount reports a
        // different state and counts as unavailable.
        return Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED );
    }

    // -1: not known yet, 0: Ubia card, 1: not a Ubia card

    private boolean isValidTrafficValue(String s) {
        // True only for a number at or below zero, so it flags used-up traffic: "0" and "-3.5"
        // give true, "12" gives false, and null, empty, "null" or other text give false.
        if (s == null || s.isEmpty() || "null".equalsIgnoreCase(s)) return false;
        try {
            return Double.parseDouble(s) <= 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Only a successful reply for an unlimited-mode card is posted to mInfoForBindIssueData and
     * ends the chain there. Any other reply, including a non-zero code, missing data or an
     * exception while reading it, continues with getCardService in "for_add" mode.
     */
    private void onCheckBindIssueResponse(String uid, String iccid, BaseResponse<UbiaApiType_QueryDeviceBindIssueReplyData.Data> response) {
        try {
            if (response != null && response.getCode() == 0) {
                UbiaApiType_QueryDeviceBindIssueReplyData.Data data = response.getData();
                if (data != null && data.is_unlimitmode_card != null && data.is_unlimitmode_card) {
                    mInfoForBindIssueData.postValue(data);
                    return;
                }
            }
        } catch (Exception e) {
            LogUtils.eTag(TAG, "getSnInfo onSuccess but Exception:" + e.getMessage() + e.getCause());
            e.printStackTrace();
        }
        getCardService(uid, iccid, "for_add");
    }

    private void onCheckBindIssueError(Throwable e) {
        // A network failure posts null and shows the network-error message; unlike a bad reply it
        // does not continue to getCardService.
        LogUtils.eTag(TAG, "getSnInfo throwable:" + e.getMessage() + e.getCause());
        mInfoForBindIssueData.postValue(null);
        getHelper().showMessage(getString(R.string.login_neterror), 0x3);
    }

    /**
     * Reads the small-recharge result string. Activation success or already-activated records the
     * UID and posts true, and "3_iccid_not_exist" posts false; both return. "4_not_ubia" sets the
     * card marker to 1 and posts getBleDeviceInfoFinishData, then, like any other result, a failed
     * code or an exception, clears the recharge state and falls back to getServiceNoadd with the
     * device id and ICCID this recharge was made for.
     */
    private void onDo4GPlanSmallRechargeResponse(String recharge5MPlanUid, String uid, BaseResponse<UbiaApiType_TryFixForAdd4gDeviceReplyData.Data> response) {
        if (response != null && response.getCode() == 0) {
            try {
                UbiaApiType_TryFixForAdd4gDeviceReplyData.Data data = response.getData();
                if (data != null && data.result != null) {
                    LogUtils.iTag(TAG, "do 4GPlanS mall Recharge onSuccess,result=" + data.result);
                    if ("1_activate_success".equals(data.result) || "7_already_activated".equals(data.result)) {
                        isRechargeFinish = true;
                        this.recharge5MPlanUid = recharge5MPlanUid;
                        getSmallRechargeData.postValue(true);
                        return;
                    } else if ("4_not_ubia".equals(data.result)) {
                        is4GCardNoFromUbia = 1;
                        getBleDeviceInfoFinishData.postValue(true);
                    } else if ("3_iccid_not_exist".equals(data.result)) {
                        isRechargeFinish = false;
                        this.recharge5MPlanUid = null;
                        getSmallRechargeData.postValue(false);
                        return;
                    }
                }
            } catch (Exception e) {
                LogUtils.eTag(TAG, "callGetIMGroup onSuccess but Exception:" + e.getMessage() + e.getCause());
                e.printStackTrace();
            }
        }
        isRechargeFinish = false;
        this.recharge5MPlanUid = null;
        getServiceNoadd(recharge5MPlanUid, uid);
    }

    private void onDo4GPlanSmallRechargeError(String uid, String iccid, Throwable e) {
        // A transport failure clears the recharge state and falls back to the package query, as an
        // unrecognised result does.
        LogUtils.eTag(TAG, "do 4GPlan Small Recharge onFailure throwable:" + e.getMessage() + e.getCause());
        isRechargeFinish = false;
        recharge5MPlanUid = null;
        getServiceNoadd(uid, iccid);
    }

    private void onBleDeviceInfoResult(
            int generation,
            Device device,
            BleDeviceInfoTask.Callback callback,
            BleDeviceInfoTask.Result result
    ) {
        // Results whose generation is no longer current are dropped, so a cancelled or superseded
        // read cannot update the device or reach its caller.
        if (generation != bleDeviceInfoGeneration) return;
        bleDeviceInfoTask = null;
        if (result.isSuccess()) {
            // Successful data is applied before the caller's callback runs, so the callback
            // already sees the upgraded UID and SIM fields.
            updateBleDeviceInfo(device, result.getData());
        }
        if (callback != null) {
            callback.onResult(result);
        }
    }

    private void onCardServiceResponse(String nUid, String nIccid, BaseResponse<UbiaApiType_CardServicesReplyData.Data> response) {
        // Decides from the first card-service item whether is_ubia_card marks the card and whether
        // it needs a recharge, then routes: the repair flow and the add flow branch differently,
        // and each route ends in a LiveData post, do4GPlanSmallRecharge or getServiceNoadd.
        boolean needRecharge = false;
        if (response.getCode() == 0) {
            cardServices4G = response.getData();

            // 判断4g流量是否需要续费
            if (cardServices4G != null && cardServices4G.items != null && !cardServices4G.items.isEmpty()) {
                // Only the first item is examined, matching the single ICCID that getCardService
                // sends.
                UbiaApiType_CardService item = cardServices4G.items.get(0);
                if (item != null) {
                    if (item.is_ubia_card != null) {
                        is4GCardNoFromUbia = item.is_ubia_card ? 0 : 1;
                    }
                    // Limited plan: recharge when flow_bytes_left is known and at or below zero.
                    // Example: 0 gives true, 512 gives false, and null gives false.
                    needRecharge = !item.is_flowsize_unlimited
                            && item.flow_bytes_left != null
                            && item.flow_bytes_left <= 0;
                    // Unlimited plan: recharge only when expired_utc lies in the past and
                    // can_refill is true; the current time is taken in whole seconds to match
                    // expired_utc.
                    if (item.is_flowsize_unlimited) {
                        int nowS = (int) (System.currentTimeMillis() / 1000L);
                        if (item.expired_utc != null
                                && nowS > item.expired_utc
                                && item.can_refill != null
                                && item.can_refill) {
                            needRecharge = true;
                        }
                    }
                }
            }
            LogUtils.iTag(TAG, "getCardService  ,isNoUbia=" + is4GCardNoFromUbia + ",needRecharge=" + needRecharge + ",needSmallRecharge=" + isNeedSmallRecharge);

            // Repair flow, with a one-shot flag: a card marked as foreign posts true, while a card
            // that is not marked foreign or is still unknown moves on to the package query.
            if (isNeedGetInfoFromListRepair){
                isNeedGetInfoFromListRepair=false;
                if (is4GCardNoFromUbia == 1){
                    get4GCardServicesData.postValue(true);
                }else {
                    getServiceNoadd(nUid, nIccid);
                }
            }else {
                // Add flow: a card marked as foreign posts false and stops; otherwise a small
                // recharge is tried when one is needed and the flag asks for it, and in every
                // other case the package query runs.
                if (is4GCardNoFromUbia == 1) {
                    get4GCardServicesData.postValue(false);
                    return;
                }
                if (needRecharge && isNeedSmallRecharge) {
                    // Cleared before the call so a second card-service reply cannot start another
                    // recharge.
                    isNeedSmallRecharge = false;
                    do4GPlanSmallRecharge(nUid, nIccid);
                } else {
                    getServiceNoadd(nUid, nIccid);
                }
            }
        } else {
            // A non-zero code skips every check and goes straight to the package query.
            getServiceNoadd(nUid, nIccid);
        }
    }

    private void onCardServiceError(String nUid, String nIccid, Throwable e) {
        // A failed request takes the same fallback as a non-zero code.
        LogUtils.eTag(TAG, "get CardServices throwable:" + e.getMessage() + e.getCause());
        getServiceNoadd(nUid, nIccid);
    }


    //将服务器返回的设备信息更新到本地设备列表,并保存到数据库
    private void handleDeviceInfoResponse(BaseResponse o, boolean isForcePost) {
        // Error or empty replies still post initCameraListData when this was the final batch, so
        // the list does not wait on a page that brought nothing.
        if (o == null || o.getCode() != 0) {
            if (isForcePost) {
                initCameraListData.postValue(false);
            }
            return;
        }

        UbiaApiType_GetDevicesInfoReplyData.Data data = (UbiaApiType_GetDevicesInfoReplyData.Data) o.getData();
        if (data == null || data.items == null || data.items.isEmpty()) {
            if (isForcePost) {
                initCameraListData.postValue(false);
            }
            return;
        }

        // For each returned info, finds the device with the same UID in the shared list and stops
        // at the first match; infos for UIDs not in the list are ignored.
        for (UbiaApiType_DeviceInfoV2 info : data.items) {
            for (Device device : DeviceManagerment.DeviceList) {
                if (device.getUid().equals(info.device_uid)) {
                    // Any exception inside this block, such as parseInt on a null or non-numeric
                    // address_id, model_num or online_state, jumps to the catch and leaves the
                    // remaining fields and the database write for this device undone.
                    try {
                        //增补数据
                        device.deviceInfo.addTime = info.add_utc;
                        // 电池
                        device.deviceInfo.battery = info.dynamic_info != null && info.dynamic_info.battery != null ? info.dynamic_info.battery.intValue() : 0;

                        device.deviceInfo.belong = info.belong_uid;
                        // Stored as seconds left until the pause ends; a missing pause time leaves
                        // 0.
                        device.deviceInfo.notiCountdown = info.notice_pause_until_utc != null ? toNoticeCountdown(info.notice_pause_until_utc) : 0L;
                        device.deviceInfo.battery_flag = info.dynamic_info != null && info.dynamic_info.is_battery_charging;
                        device.deviceInfo.viewPassword = info.device_pwd;
                        device.deviceInfo.viewAccount = "admin";
                        device.deviceInfo.cloud = (info.is_cloud_storage_opened != null && info.is_cloud_storage_opened) ? 1 : 0;

                        device.deviceInfo.has_cloud_storage = info.has_cloud_storage != null && info.has_cloud_storage;

                        device.deviceInfo.hide_cloud_video_expire = info.hide_cloud_video_expire != null && info.hide_cloud_video_expire;
                        device.deviceInfo.is_lifetime_free_today_cloud = info.is_lifetime_free_today_cloud != null ? info.is_lifetime_free_today_cloud : false;
                        device.deviceInfo.is_included_in_4g_relay_flow_service = info.is_included_in_4g_relay_flow_service != null ? info.is_included_in_4g_relay_flow_service : false;
                        device.deviceInfo.dev_func = info.dev_func != null ? info.dev_func : 0L;

                        //解析dev_func字段内容
                        device.getFunction(device.deviceInfo.dev_func);

                        //解析dev_func_ex字段内容
                        if (info.dev_func_ex != null && !info.dev_func_ex.isEmpty()) {
                            // Each 64-bit entry is narrowed with intValue(); only the first entry
                            // is decoded by getExFunction1.
                            List<Integer> list_dev_func_ex = new ArrayList<>();
                            for (Long ex : info.dev_func_ex) {
                                list_dev_func_ex.add(ex.intValue());
                            }
                            device.deviceInfo.dev_func_ex = list_dev_func_ex;
                            if (!list_dev_func_ex.isEmpty()) {
                                device.getExFunction1(list_dev_func_ex.get(0));
                            }
                        }

                        // Decoded again from dev_ex_func_1, which this method never assigns, so
                        // the value already on the device is applied after the first dev_func_ex
                        // entry.
                        device.getExFunction1(device.deviceInfo.dev_ex_func_1);

                        device.deviceInfo.enableDST = info.is_dst_enabled != null && info.is_dst_enabled ? 1 : 0;
                        // Card fields are updated only when card_info is present; otherwise the
                        // device keeps its previous card values.
                        if (info.card_info != null) {
                            device.deviceInfo.expire_utc = info.card_info.expire_utc != null ? info.card_info.expire_utc.intValue() : 0;
                            device.deviceInfo.iccid = info.card_info.icc_id;
                            // Marked imported when there is a non-empty disable reason or the
                            // import flag is set.
                            device.deviceInfo.isImport = (info.card_info.card_disable_reason != null && !info.card_info.card_disable_reason.isEmpty()) || (info.card_info.is_flag_import != null && info.card_info.is_flag_import);
                            device.deviceInfo.ourSim = info.card_info.is_ubia_card != null && info.card_info.is_ubia_card ? 1 : 0;
                            device.deviceInfo.isLock = info.card_info.is_lock != null && info.card_info.is_lock;
                            device.deviceInfo.simDisableReason = info.card_info.card_disable_reason;
                            device.deviceInfo.card_pkg_flow_status = info.card_info.card_pkg_flow_status; //卡流量正常/卡流量不足商品状态
                            device.deviceInfo.card_pkg_expire_status = info.card_info.card_pkg_expire_status;//套餐是否已经过期
                            device.deviceInfo.traffic_end = info.card_info.traffic_remain_day == null ? null : String.valueOf(info.card_info.traffic_remain_day);//结余流量天数
                            device.deviceInfo.traffic_remain = info.card_info.traffic_remain_mb == null ? null : String.valueOf(info.card_info.traffic_remain_mb); //流量剩余
                            device.deviceInfo.is_LeftTime_Plan = info.card_info.is_lifetime_plan != null && info.card_info.is_lifetime_plan; //终身套餐
                            device.deviceInfo.is_pkg_bound_on_user = info.card_info.is_pkg_bound_on_user != null && info.card_info.is_pkg_bound_on_user; //该用户是否已绑定套餐


                            device.deviceInfo.esim_eid = info.card_info.esim_eid;
                            device.deviceInfo.using_card_is_esim = info.card_info.using_card_is_esim != null && info.card_info.using_card_is_esim;
                            device.deviceInfo.is_ubia_esim = info.card_info.is_ubia_esim != null && info.card_info.is_ubia_esim;
                            device.deviceInfo.policy_hint_use_ubia = info.card_info.policy_hint_use_ubia != null && info.card_info.policy_hint_use_ubia;
                            device.deviceInfo.policy_suggest_sync_traffic = info.card_info.policy_suggest_sync_traffic != null && info.card_info.policy_suggest_sync_traffic;
                        }

                        device.deviceInfo.familyId = Integer.parseInt(info.address_id);
                        device.deviceInfo.location = info.location;
                        device.deviceInfo.vrexttype = info.device_type == null ? 0 : info.device_type.intValue();

                        device.deviceInfo.modelNum = Integer.parseInt(info.model_num);
                        device.deviceInfo.notice = info.is_notice_enabled != null && info.is_notice_enabled ? 1 : 0;
                        device.deviceInfo.permissions = info.permissions;
                        device.deviceInfo.productId = String.valueOf(info.product_id);
                        device.deviceInfo.owner = info.is_owner != null && info.is_owner ? 1 : 0;
                        device.deviceInfo.timeDiff = info.time_diff;


                        //判断是否为全景摄像机
                        device.deviceInfo.type = (info.is_panoramic_device != null && info.is_panoramic_device) ? 2 : 0;//0:普通摄像机 2:全景摄像机
                        LogUtils.dTag(TAG, "get DeviceInfo() from server nickName=" + device.deviceInfo.nickName + " vrexttype=" + device.deviceInfo.vrexttype + " deviceType=" + device.deviceInfo.deviceType);
                        if (info.dynamic_info != null) {
                            device.deviceInfo.signal = info.dynamic_info.signal;
                            device.deviceInfo.status = Integer.parseInt(info.dynamic_info.online_state);
                            device.deviceInfo.is_freq_pir = info.dynamic_info.is_freq_pir != null && info.dynamic_info.is_freq_pir;
                            device.deviceInfo.is_low_power = info.dynamic_info.is_low_power != null && info.dynamic_info.is_low_power;
                            if (info.dynamic_info.pir_freq_types != null && !info.dynamic_info.pir_freq_types.isEmpty()) {
                                device.deviceInfo.pir_freq_types = info.dynamic_info.pir_freq_types.get(0);
                            }
                        }

                        // ivsBoxDisplay and ivCarDet are tri-state: null when the server sends no
                        // value, true for "ON" and false for anything else. The logo and user-card
                        // fields fall back to false when empty.
                        if (info.cfg_app_ui != null) {
                            device.deviceInfo.is_sdcard_video_play_first = info.cfg_app_ui.is_sdcard_video_play_first;
                            device.deviceInfo.ivsBoxDisplay = StringUtils.isEmpty(info.cfg_app_ui.app_ctl_live_ivs_box) ? null : info.cfg_app_ui.app_ctl_live_ivs_box.equals("ON");
                            device.deviceInfo.osdLogoDisplay = (!StringUtils.isEmpty(info.cfg_app_ui.app_ctrl_live_osd_logo) && info.cfg_app_ui.app_ctrl_live_osd_logo.equals("ON"));
                            device.deviceInfo.ivCarDet = StringUtils.isEmpty(info.cfg_app_ui.app_ctl_ivs_detect_car) ? null : info.cfg_app_ui.app_ctl_ivs_detect_car.equals("ON");
                            device.deviceInfo.zoneArmingSetting = info.cfg_app_ui.app_ctl_arming_setting;
                            device.deviceInfo.firstUseUsercard = (!StringUtils.isEmpty(info.cfg_app_ui.app_ctl_usercard_first)) && info.cfg_app_ui.app_ctl_usercard_first.equals("ON");
                        }

                        // Only starts a download; deviceInfo does not reference the avatar here.
                        if (info.pet_avatar != null && !TextUtils.isEmpty(info.pet_avatar.get_url)) {
                            downloadPetAvatar(info.pet_avatar.get_url, "pet_avatar_" + device.getUid());
                        }

                        //设备工作模式 ivs或非ivs
                        if (info.cur_work_mode != null && info.cur_work_mode > 1) {
                            // Modes above 1 collapse to 1 for 129 and to 0 for any other value,
                            // while 0 and 1 pass through unchanged. Example: 129 gives 1, 5 gives
                            // 0, 1 gives 1. A null mode leaves the old value.
                            device.deviceInfo.uConWorkModeCur = info.cur_work_mode.intValue() == 129 ? 1 : 0;
                        } else if (info.cur_work_mode != null) {
                            device.deviceInfo.uConWorkModeCur = info.cur_work_mode;
                        }
                        if (info.want_work_mode != null && info.want_work_mode > 1) {
                            device.deviceInfo.uConWorkModeNew = info.want_work_mode.intValue() == 129 ? 1 : 0;
                        } else if (info.want_work_mode != null) {
                            device.deviceInfo.uConWorkModeNew = info.want_work_mode;
                        }

                        device.deviceInfo.hasTicketService = info.has_ticket_service != null && info.has_ticket_service;
                        // 2 marks the device's info as loaded; getDeviceList resets it to 0 before
                        // each refetch and getDeviceDynamicInfo sets it again.
                        device.deviceInfo.needDynamicInfoStatus = 2;
                        device.deviceInfo.deviceType = info.model_dev_type != null ? info.model_dev_type.intValue() : 0;

                        device.deviceInfo.pet_monitor_work_mode = info.pet_monitor_work_mode;
                        device.deviceInfo.can_insert_sim_card = Boolean.TRUE.equals(info.can_insert_sim_card);

                        // Latitude is parsed before longitude, so a bad latitude leaves both at 0
                        // while a bad longitude keeps the parsed latitude and stores 0 for
                        // longitude.
                        if (info.geo_info != null) {
                            double latitude = 0;
                            double longitude = 0;
                            try {
                                latitude = info.geo_info.latitude != null ? Double.parseDouble(info.geo_info.latitude) : 0;
                                longitude = info.geo_info.longitude != null ? Double.parseDouble(info.geo_info.longitude) : 0;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            device.deviceInfo.latitude = latitude;
                            device.deviceInfo.longitude = longitude;
                        }

                        if (info.geo_points != null && !info.geo_points.isEmpty()) {
                            List<DeviceListJsonV2Bean.DataBean.GeoPoint> geo_points = new ArrayList<>();
                            for (UbiaApiType_GeoPointInfo point : info.geo_points) {
                                DeviceListJsonV2Bean.DataBean.GeoPoint geoPoint = new DeviceListJsonV2Bean.DataBean.GeoPoint();
                                geoPoint.setAccuracy_m(point.accuracy_m);
                                geoPoint.setAt(point.at);
                                geoPoint.setCoord_system(point.coord_system);
                                geoPoint.setLat(point.lat);
                                geoPoint.setLon(point.lon);
                                geoPoint.setSource(point.source);
                                geo_points.add(geoPoint);
                            }
                            device.deviceInfo.geo_points = geo_points;
                        }

                        // Capabilities only switch flags on: geo_pos is set to 1, and bird and
                        // animal are raised from 0 to 1; a capability missing from the reply never
                        // clears them.
                        if (info.capabilities != null) {
                            for (String capability : info.capabilities) {
                                if ("1_geo_pos".equals(capability)) {
                                    device.deviceInfo.geo_pos = 1;
                                }
                                if ("3_bird".equals(capability) && device.deviceInfo.bird == 0) {
                                    device.deviceInfo.bird = 1;
                                }
                                if (capability.equals("4_animal") && device.deviceInfo.animal == 0) {
                                    device.deviceInfo.animal = 1;
                                }
                            }
                        }
                        if (info.zj_router_info != null) {
                            ZjBelongRouterInfo zjBelongRouterInfo = new ZjBelongRouterInfo();
                            zjBelongRouterInfo.setCard_pkg_expire_status(info.zj_router_info.card_pkg_expire_status);
                            zjBelongRouterInfo.setCard_pkg_flow_status(info.zj_router_info.card_pkg_flow_status);
                            zjBelongRouterInfo.setNet_type(info.zj_router_info.net_type);
                            zjBelongRouterInfo.setDevice_uid(info.zj_router_info.device_uid);
                            device.deviceInfo.zj_router_info = zjBelongRouterInfo;
                        }

                        // Writes the merged values to the local database; the literal 2, 3, 19 and
                        // 1 arguments and the "admin" user are the same for every device.
                        deviceDB.updateDeviceInfo(
                                device.deviceInfo.nickName,         //昵称
                                device.getUid(),                    //设备id
                                device.deviceInfo.belong,           //设备所有者
                                "admin",                            //观看用户名
                                device.deviceInfo.viewPassword,     //观看密码
                                2,
                                3,
                                19,
                                device.deviceInfo.owner,
                                device.deviceInfo.permissions,
                                "",
                                device.deviceInfo.status,
                                info.zone_id,
                                device.deviceInfo.iccid,
                                device.deviceInfo.modelNum,
                                device.deviceInfo.familyId,
                                1,
                                device.deviceInfo.dev_func,
                                device.deviceInfo.isImport,
                                device.deviceInfo.uConWorkModeCur,
                                device.deviceInfo.uConWorkModeNew,
                                info.alexa_status,
                                device.deviceInfo.ourSim,
                                device.deviceInfo.notice,
                                device.deviceInfo.timeDiff,
                                device.deviceInfo.enableDST,
                                device.deviceInfo.cloud,
                                device.deviceInfo.vrexttype,
                                device.deviceInfo.latitude,
                                device.deviceInfo.longitude,
                                device.deviceInfo.deviceType,
                                device.deviceInfo.geo_pos
                        );

                    } catch (Exception ex) {
                        ex.printStackTrace();
                        LogUtils.dTag(TAG, "get DeviceInfo() Exception:" + ex.getCause() + ex.getMessage());
                    }
                    break; // 每个返回info都匹配到device 就结束循环
                }
            }
        }
        // Only the final batch ends the loading state; earlier batches update devices silently.
        if (isForcePost) {
            initCameraListData.postValue(false);
        }
    }

    // Hands the device-info response to its handler inside the device-list session.
    private void onDeviceInfoSuccess(boolean getNetWorkDeviceInfo, BaseResponse deviceInfoResponse) {
        runForDeviceListSession(() -> handleDeviceInfoResponse(deviceInfoResponse, getNetWorkDeviceInfo));
    }

    // Hands the device-info failure to its handler inside the device-list session.
    private void onDeviceInfoFailure(boolean getNetWorkDeviceInfo, Throwable throwable) {
        runForDeviceListSession(() -> onDeviceInfoError(throwable, getNetWorkDeviceInfo));
    }

    private void onDeviceInfoError(Throwable throwable, boolean getNetWorkDeviceInfo) {
        // Logs and, for the final batch only, ends the loading state; failures of earlier batches
        // are otherwise silent.
        LogUtils.eTag(TAG, "get EleFanceFromServer throwable:" + throwable.getMessage() + throwable.getCause());
        if (getNetWorkDeviceInfo) {
            initCameraListData.postValue(Boolean.FALSE);
        }
    }

    // Hands the device-list failure to its handler inside the device-list session.
    private void onDeviceListFailure(Throwable throwable) {
        runForDeviceListSession(() -> handleDeviceListFailure(throwable));
    }

    private void handleDeviceListFailure(Throwable throwable) {
        // A failed list fetch ends both the refresh indicator and the loading state; the devices
        // list from the previous fetch is left unchanged.
        LogUtils.eTag(TAG, "getDeviceList throwable:" + throwable.getMessage(), throwable);
        //更新列表刷新为结束并设置初始化状态为false
        stopRefreshData.postValue(Boolean.TRUE);
        initCameraListData.postValue(Boolean.FALSE);
    }

    private void refreshDeviceInfo() {
        // Restarts paging from whatever currGetPage holds at the time of the call.
        getDeviceInfo();
    }

    private void handleDeviceListResponse(BaseResponse baseResponse) {
        // Rebuilds the account's device list from the V2 reply: converts items to DList rows,
        // merges infos into them by UID, applies ads and lifetime-plan flags, handles
        // notifications, rebuilds relay devices and the sort order, then rewrites the database and
        // rebuilds the in-memory list before paging extra info. Success returns early; a failed
        // code, null data or an exception end with initCameraListData false, except code 10004,
        // which posts showTokenTimeoutData instead.
        if (baseResponse != null && baseResponse.getCode() == 0) {
            try {
                if (devices != null) {
                    // Clearing the rows and the stored product and ticket settings before parsing
                    // lets parseMyUidList choose those settings again from the new rows.
                    devices.clear();
                    getHelper().saveConfig("PRODUCTID", 0);
                    getHelper().saveConfig("TICKETSERVICE", 0);
                    Constants.GROUPID = null;
                    Constants.TICKETID = null;
                }
                UbiaApiType_DeviceListV2ReplyData.Data data = (UbiaApiType_DeviceListV2ReplyData.Data) baseResponse.getData();
                if (data != null) {

                    List<DeviceListJsonBean.DeviceList.Result.DData.DList> listDevice = new ArrayList<>();
                    if (data.items != null) {
                        for (UbiaApiType_DeviceListReplyV2Item item : data.items) {
                            // Each item is converted in its own try, so one bad item is skipped
                            // without losing the rest.
                            try {
                                // DList is the innermost of a chain of inner classes, so each
                                // level needs an instance of the one enclosing it; one throwaway
                                // chain is built per item.
                                DeviceListJsonBean deviceListJsonBean = new DeviceListJsonBean();
                                DeviceListJsonBean.DeviceList deviceList = deviceListJsonBean.new DeviceList();
                                DeviceListJsonBean.DeviceList.Result result = deviceList.new Result();
                                DeviceListJsonBean.DeviceList.Result.DData dData = result.new DData();
                                DeviceListJsonBean.DeviceList.Result.DData.DList dList = dData.new DList();
                                dList.setDevice_uid(item.device_uid);
                                dList.setAdd_time(item.add_utc != null ? item.add_utc : 0);
                                dList.setAlexa_status(item.alexa_status != null ? item.alexa_status : 0);
                                dList.setName(item.device_name);
                                dList.setZone_id(item.zone_id != null ? item.zone_id : 0);
                                // A missing pause time is passed as 0, which yields a large
                                // negative countdown.
                                dList.setNotiCountdown(toNoticeCountdown(item.notice_pause_until_utc != null ? item.notice_pause_until_utc : 0));
                                if (item.geo_info != null) {
                                    GeoInfo geoInfo = new GeoInfo();

                                    geoInfo.setLatitude(toDouble(item.geo_info.latitude));
                                    geoInfo.setLongitude(toDouble(item.geo_info.longitude));

                                    dList.setGeo_info(geoInfo);
                                }
                                listDevice.add(dList);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if (data.infos != null) {
                        // Each info is merged into the first row with the same UID; infos without
                        // a row are dropped.
                        for (UbiaApiType_DeviceInfoV2 infos : data.infos) {
                            for (DeviceListJsonBean.DeviceList.Result.DData.DList d : listDevice) {
                                try {
                                    if (infos.device_uid != null && infos.device_uid.equals(d.getDevice_uid())) {
                                        if (infos.dynamic_info != null) {
                                            d.setIs_low_power(Boolean.TRUE.equals(infos.dynamic_info.is_low_power));
                                            d.setActive_utc(infos.dynamic_info.latest_active_utc != null ? infos.dynamic_info.latest_active_utc.intValue() : 0);
                                            d.setBattery(infos.dynamic_info.battery != null ? infos.dynamic_info.battery : 0);
                                            d.setBattery_flag(Boolean.TRUE.equals(infos.dynamic_info.is_battery_charging));
                                            d.setSignal(infos.dynamic_info.signal != null ? infos.dynamic_info.signal.intValue() : 0);
                                            d.setStatus(infos.dynamic_info.online_state);
                                            d.setIs_freq_pir(Boolean.TRUE.equals(infos.dynamic_info.is_freq_pir));
                                            d.setPir_freq_types(infos.dynamic_info.pir_freq_types);
                                        }
                                        d.setBelong(infos.belong_uid);
                                        d.setCam_pwd(infos.device_pwd);
                                        d.setCam_user(infos.device_user);
                                        d.setCloud(Boolean.TRUE.equals(infos.is_cloud_storage_opened) ? 1 : 0);
                                        d.setHas_cloud_storage(Boolean.TRUE.equals(infos.has_cloud_storage));
                                        d.setIs_lifetime_free_today_cloud(Boolean.TRUE.equals(infos.is_lifetime_free_today_cloud));
                                        d.setIs_included_in_4g_relay_flow_service(Boolean.TRUE.equals(infos.is_included_in_4g_relay_flow_service));
                                        d.setDev_func(infos.dev_func != null ? infos.dev_func : 0);
                                        d.setEnable_dst(Boolean.TRUE.equals(infos.is_dst_enabled) ? 1 : 0);
                                        if (infos.card_info != null) {
                                            d.setExpire_utc(infos.card_info.expire_utc != null ? infos.card_info.expire_utc.intValue() : 0);
                                            d.setIcc_id(infos.card_info.icc_id);
                                            // Unlike handleDeviceInfoResponse, any non-null
                                            // disable reason, even an empty one, marks the row
                                            // imported.
                                            d.setIsimport(infos.card_info.card_disable_reason != null || Boolean.TRUE.equals(infos.card_info.is_flag_import));
                                            d.setOur_sim(Boolean.TRUE.equals(infos.card_info.is_ubia_card) ? 1 : 0);
                                            d.setIs_LeftTime_Plan(Boolean.TRUE.equals(infos.card_info.is_lifetime_plan));
                                            d.setSim_disable_reason(infos.card_info.card_disable_reason);
                                            d.setTraffic_end(infos.card_info.traffic_remain_day != null ? String.valueOf(infos.card_info.traffic_remain_day) : null);
                                            d.setTraffic_remain(infos.card_info.traffic_remain_mb != null ? String.valueOf(infos.card_info.traffic_remain_mb) : null);
                                            d.setPolicy_suggest_sync_traffic(Boolean.TRUE.equals(infos.card_info.policy_suggest_sync_traffic));
                                            d.setLock(Boolean.TRUE.equals(infos.card_info.is_lock));
                                            d.setPolicy_hint_use_ubia(Boolean.TRUE.equals(infos.card_info.policy_hint_use_ubia));
                                            d.setCard_pkg_expire_status(infos.card_info.card_pkg_expire_status);
                                            d.setCard_pkg_flow_status(infos.card_info.card_pkg_flow_status);
                                            d.setEsim_eid(infos.card_info.esim_eid);
                                            d.setUsing_card_is_esim(Boolean.TRUE.equals(infos.card_info.using_card_is_esim));
                                            d.setIs_pkg_bound_on_user(Boolean.TRUE.equals(infos.card_info.is_pkg_bound_on_user));
                                            d.setIs_ubia_esim(Boolean.TRUE.equals(infos.card_info.is_ubia_esim));
                                            d.setCan_insert_sim_card(Boolean.TRUE.equals(infos.can_insert_sim_card));
                                        }
                                        // Integer.valueOf throws on a null or non-numeric
                                        // address_id; the catch then skips the rest of this row's
                                        // merge and the scan moves on to the next row.
                                        d.setFamily(Integer.valueOf(infos.address_id));
                                        d.setLocation(infos.location);
                                        d.setModel_num(infos.model_num);
                                        d.setNotice(Boolean.TRUE.equals(infos.is_notice_enabled) ? 1 : 0);
                                        d.setNotiCountdown(toNoticeCountdown(infos.notice_pause_until_utc != null ? infos.notice_pause_until_utc : 0));
                                        d.setPermissions(infos.permissions);
                                        d.setPet_monitor_work_mode(infos.pet_monitor_work_mode);
                                        d.setProduct_id(infos.product_id != null ? infos.product_id : 0);
                                        d.setOwner(Boolean.TRUE.equals(infos.is_owner) ? 1 : 0);
                                        d.setType(infos.device_type != null ? infos.device_type.intValue() : 0);
                                        d.setTicket_service(Boolean.TRUE.equals(infos.has_ticket_service) ? 1 : 0);
                                        d.setTime_diff(infos.time_diff != null ? infos.time_diff.intValue() : 0);
                                        d.setHide_cloud_video_expire(Boolean.TRUE.equals(infos.hide_cloud_video_expire));
                                        // Same work-mode collapse as in handleDeviceInfoResponse,
                                        // except that a missing value becomes 0 instead of keeping
                                        // an old one.
                                        int now_work_mode = infos.cur_work_mode != null ? infos.cur_work_mode : 0;
                                        int want_work_mode = infos.want_work_mode != null ? infos.want_work_mode : 0;
                                        if (now_work_mode > 1) {
                                            d.setWork_mode_cur(now_work_mode == 129 ? 1 : 0);
                                        } else {
                                            d.setWork_mode_cur(now_work_mode);
                                        }
                                        if (want_work_mode > 1) {
                                            d.setWork_mode_new(want_work_mode == 129 ? 1 : 0);
                                        } else {
                                            d.setWork_mode_new(want_work_mode);
                                        }
                                        Log.d(TAG, "infos.dev_func_ex=" + infos.dev_func_ex);
                                        d.setDev_func_ex(toIntegerList(infos.dev_func_ex));

                                        d.setCapabilities(infos.capabilities);
                                        d.setModel_dev_type(infos.model_dev_type != null ? infos.model_dev_type.intValue() : 0);

                                        if (infos.dynamic_info != null) {
                                            Log.d(TAG, "getDynamic_info Is_freq_pir " + d.getDevice_uid());
                                        }

                                        if (infos.cfg_app_ui != null) {
                                            d.setIs_sdcard_video_play_first(Boolean.TRUE.equals(infos.cfg_app_ui.is_sdcard_video_play_first));
                                            d.setApp_ctrl_live_osd_logo(infos.cfg_app_ui.app_ctrl_live_osd_logo);
                                            d.setApp_ctl_live_ivs_box(infos.cfg_app_ui.app_ctl_live_ivs_box);
                                            d.setApp_ctl_ivs_detect_car(infos.cfg_app_ui.app_ctl_ivs_detect_car);
                                            d.setApp_ctl_arming_setting(infos.cfg_app_ui.app_ctl_arming_setting);
                                            d.setApp_ctl_usercard_first(infos.cfg_app_ui.app_ctl_usercard_first);
                                        }
                                        if (infos.geo_points != null && !infos.geo_points.isEmpty()) {
                                            // Converted through toLegacyGeoPoints into the bean
                                            // type that DeviceInfo stores.
                                            d.setGeo_points(toLegacyGeoPoints(infos.geo_points));
                                        }
                                        if (infos.pet_avatar != null && !TextUtils.isEmpty(infos.pet_avatar.get_url)) {
                                            downloadPetAvatar(infos.pet_avatar.get_url, "pet_avatar_" + d.getDevice_uid());
                                        }
                                        if (infos.zj_router_info != null) {
                                            ZjBelongRouterInfo zjBelongRouterInfo = new ZjBelongRouterInfo();
                                            zjBelongRouterInfo.setCard_pkg_expire_status(infos.zj_router_info.card_pkg_expire_status);
                                            zjBelongRouterInfo.setCard_pkg_flow_status(infos.zj_router_info.card_pkg_flow_status);
                                            zjBelongRouterInfo.setNet_type(infos.zj_router_info.net_type);
                                            zjBelongRouterInfo.setDevice_uid(infos.zj_router_info.device_uid);
                                            d.setZj_router_info(zjBelongRouterInfo);
                                        }
                                        break;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    LogUtils.dTag(TAG, "getDeviceList() Exception:" + e.getCause() + e.getMessage());
                                }
                            }
                        }
                    }
                    // The ads flag is saved on every reply, the URL only when the flag is on and a
                    // URL is sent, so a URL saved earlier can remain stored.
                    boolean is_ads_target = Boolean.TRUE.equals(data.is_ads_target);
                    getHelper().saveConfig("is_ads_target", is_ads_target);
                    if (is_ads_target) {
                        if (!TextUtils.isEmpty(data.ads_page_url)) {
                            String ads_url = data.ads_page_url;
                            getHelper().saveConfig("ads_page_url", ads_url);
                        }
                    }
                    // Flags rows whose UID appears in claim_lifetime_plan_items;
                    // readDeviceFormDatabase copies this into isCanGetLiftTimePlan.
                    if (data.claim_lifetime_plan_items != null) {
                        for (UbiaApiType_LifetimePlanItem planItem : data.claim_lifetime_plan_items) {
                            for (DeviceListJsonBean.DeviceList.Result.DData.DList d : listDevice) {
                                if (planItem.device_uid != null && planItem.device_uid.equals(d.getDevice_uid())) {
                                    d.setCanLeftTimePlan(true);
                                }
                            }
                        }
                    }

                    checkShareNotificationEvent(data.reply_get_notification);
                    checkEsimNotificationEvent(data.reply_get_notification);
                    // Rows are appended to devices only after all merging is complete.
                    this.devices.addAll(listDevice);

                    // Relay routers are rebuilt only when zj_items is present; a reply without it
                    // keeps the previous relay lists.
                    if (data.zj_items != null) {  //中继列表数据
                        relayDeviceLists.clear();
                        for (UbiaApiType_DeviceListReplyZJItem replyZJItem : data.zj_items) {
                            if (replyZJItem != null) {
                                // Relay devices are created fresh on every reply with isZjDevice
                                // set, so per-object state from earlier relay objects is not
                                // carried over.
                                Device device = new Device(getApplication());
                                device.isZjDevice = true;
                                device.zjType = Device.ZJ_TYPE_LY;
                                device.zjInfo = new ZjInfoBean();
                                device.zjInfo.setRouter_device_id(replyZJItem.router_device_id);
                                device.zjInfo.setZone_id(replyZJItem.zone_id != null ? replyZJItem.zone_id : 0);
                                device.zjInfo.setDeviceIds(replyZJItem.device_ids);
                                device.zjInfo.setRouter_device_name(replyZJItem.router_device_name);

                                // When model_dev_type is missing, the type is chosen from the card
                                // info: 100 when both ICCID and EID are empty or card_info is
                                // absent, 101 when either is present.
                                int type = replyZJItem.model_dev_type != null ? replyZJItem.model_dev_type.intValue() : 0;
                                if (type == 0) {  //model_dev_type没返回时，通过是否有esim参数，判断是流量中继还是普通中继
                                    if (replyZJItem.card_info == null ||
                                            (TextUtils.isEmpty(replyZJItem.card_info.icc_id) && TextUtils.isEmpty(replyZJItem.card_info.esim_eid))) {

                                        device.deviceInfo.deviceType = 100;  //中继，无sim卡
                                    } else {
                                        device.deviceInfo.deviceType = 101;  //中继，流量卡
                                    }
                                } else  {
                                    device.deviceInfo.deviceType = type;
                                }

                                device.deviceInfo.nickName = replyZJItem.router_device_name;
                                // The router id is used as the device UID, so relays are found by
                                // the same UID lookups as cameras.
                                device.setUid(replyZJItem.router_device_id);
                                device.deviceInfo.viewPassword = replyZJItem.device_pwd;
                                device.deviceInfo.owner = Boolean.TRUE.equals(replyZJItem.is_owner) ? 1 : 0;
                                device.deviceInfo.viewAccount = "admin";
                                device.deviceInfo.permissions = replyZJItem.permissions;
                                device.deviceInfo.can_insert_sim_card = Boolean.TRUE.equals(replyZJItem.can_insert_sim_card);
                                if (replyZJItem.cfg_app_ui != null) {
                                    device.deviceInfo.firstUseUsercard = !StringUtils.isEmpty(replyZJItem.cfg_app_ui.app_ctl_usercard_first) &&  replyZJItem.cfg_app_ui.app_ctl_usercard_first.equals("ON");
                                }
                                if (replyZJItem.dynamic_info != null) {
                                    try {
                                        ZjDynamicInfo zjDynamicInfo = new ZjDynamicInfo();
                                        zjDynamicInfo.setBattery(replyZJItem.dynamic_info.battery != null ? replyZJItem.dynamic_info.battery : 0);
                                        zjDynamicInfo.setDevice_uid(replyZJItem.dynamic_info.device_uid);
                                        zjDynamicInfo.setSignal(replyZJItem.dynamic_info.signal != null ? replyZJItem.dynamic_info.signal.intValue() : 0);
                                        zjDynamicInfo.setOnline_state(replyZJItem.dynamic_info.online_state);
                                        zjDynamicInfo.setIs_freq_pir(Boolean.TRUE.equals(replyZJItem.dynamic_info.is_freq_pir));
                                        zjDynamicInfo.setIs_battery_charging(Boolean.TRUE.equals(replyZJItem.dynamic_info.is_battery_charging));
                                        device.zjInfo.setDynamic_info(zjDynamicInfo);

                                        // A non-numeric online_state throws after the dynamic info
                                        // has been attached, leaving the status at its default.
                                        int status = Integer.parseInt(replyZJItem.dynamic_info.online_state);
                                        device.deviceInfo.status = status;
                                        LogUtils.dTag(TAG, "中继:" + replyZJItem.router_device_id + " ,online_state =" + replyZJItem.dynamic_info.online_state);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Child devices keep their slot, -1 when missing;
                                // resetSortDeviceList uses them to place child cameras right after
                                // their router.
                                device.zjInfo.setChild_devices(toLegacyZjChildDevices(replyZJItem.child_devices));
                                device.zjInfo.setAllowed_upload_device_ids(replyZJItem.allowed_upload_device_ids);
                                device.deviceInfo.dev_func = replyZJItem.dev_func != null ? replyZJItem.dev_func : 0;
                                // is4GDevice changes only when net_type is sent.
                                if (!TextUtils.isEmpty(replyZJItem.net_type)) {
                                    device.deviceInfo.is4GDevice = "4g".equals(replyZJItem.net_type);
                                }
                                if (replyZJItem.card_info != null) {  //流量卡设备
                                    device.deviceInfo.expire_utc = replyZJItem.card_info.expire_utc == null ? 0 : replyZJItem.card_info.expire_utc.intValue();
                                    device.deviceInfo.iccid = replyZJItem.card_info.icc_id;
                                    device.deviceInfo.isImport = !(replyZJItem.card_info.card_disable_reason == null || replyZJItem.card_info.card_disable_reason.isEmpty())
                                            || replyZJItem.card_info.is_flag_import != null && replyZJItem.card_info.is_flag_import;
                                    device.deviceInfo.ourSim = replyZJItem.card_info.is_ubia_card != null && replyZJItem.card_info.is_ubia_card ? 1 : 0;
                                    device.deviceInfo.isLock = replyZJItem.card_info.is_lock != null && replyZJItem.card_info.is_lock;
                                    device.deviceInfo.simDisableReason = replyZJItem.card_info.card_disable_reason;
                                    device.deviceInfo.card_pkg_flow_status = replyZJItem.card_info.card_pkg_flow_status;
                                    device.deviceInfo.card_pkg_expire_status = replyZJItem.card_info.card_pkg_expire_status;
                                    device.deviceInfo.traffic_end = replyZJItem.card_info.traffic_remain_day != null ? String.valueOf(replyZJItem.card_info.traffic_remain_day) : null;
                                    device.deviceInfo.traffic_remain = replyZJItem.card_info.traffic_remain_mb != null ? String.valueOf(replyZJItem.card_info.traffic_remain_mb) : null;
                                    device.deviceInfo.is_LeftTime_Plan = replyZJItem.card_info.is_lifetime_plan != null && replyZJItem.card_info.is_lifetime_plan;
                                    device.deviceInfo.is_pkg_bound_on_user = replyZJItem.card_info.is_pkg_bound_on_user != null && replyZJItem.card_info.is_pkg_bound_on_user;
                                    device.deviceInfo.esim_eid = replyZJItem.card_info.esim_eid;
                                    device.deviceInfo.using_card_is_esim = replyZJItem.card_info.using_card_is_esim != null && replyZJItem.card_info.using_card_is_esim;
                                    device.deviceInfo.is_ubia_esim = replyZJItem.card_info.is_ubia_esim != null && replyZJItem.card_info.is_ubia_esim;
                                    device.deviceInfo.policy_hint_use_ubia = replyZJItem.card_info.policy_hint_use_ubia != null && replyZJItem.card_info.policy_hint_use_ubia;
                                    device.deviceInfo.policy_suggest_sync_traffic = replyZJItem.card_info.policy_suggest_sync_traffic != null && replyZJItem.card_info.policy_suggest_sync_traffic;
                                }
                                relayDeviceLists.add(device);
                            }
                        }
                        // The shared BoxDeviceList is filled with the same relay objects, so both
                        // lists refer to the same Device instances.
                        DeviceManagerment.BoxDeviceList.clear();
                        DeviceManagerment.BoxDeviceList.addAll(relayDeviceLists);
                    }

                    if (data.uids_sorting != null) { //后台排序列表
                        // The sort order is replaced only when uids_sorting is present; otherwise
                        // the previous order stays in both lists.
                        sortUidLists.clear();
                        sortUidLists.addAll(data.uids_sorting);
                        DeviceManagerment.sortUidLists.clear();
                        DeviceManagerment.sortUidLists.addAll(data.uids_sorting);
                    }

                    // Order matters: the database is rewritten from devices first, then read back
                    // so the in-memory list matches the new reply.
                    parseMyUidList(0);
                    getDeviceFormDatabase();
                    // more than 20 devices: load the remaining pages in the background
                    if (this.devices.size() > 20) {
                        // Paging starts at page 1 on a pool thread, so page 0 is not requested
                        // from here. With 20 or fewer devices no paging runs and the loading state
                        // ends at once.
                        currGetPage = 1;
                        ThreadUtil.startInPool(this::getDeviceInfo);
                    } else {
                        initCameraListData.postValue(false);
                    }
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (baseResponse != null && baseResponse.getCode() == 10004) {
            // Code 10004 posts showTokenTimeoutData and returns without posting
            // initCameraListData.
            showTokenTimeoutData.postValue(true);
            return;
        }
        initCameraListData.postValue(false);
    }

    /**
     * Outcome of queryEsimRegionRepair: the policy decision plus whether the BLE read succeeded.
     * deviceInfoReady is false only when the BLE read failed and the flow fell back to
     * continueRepair.
     */
    public static final class EsimRegionRepairResult {
        public final EsimRegionRepairPolicy.Decision decision;
        public final boolean deviceInfoReady;

        private EsimRegionRepairResult(EsimRegionRepairPolicy.Decision decision, boolean deviceInfoReady) {
            this.decision = decision;
            this.deviceInfoReady = deviceInfoReady;
        }
    }

    private void onDeviceListResponse(BaseResponse response) {
        // Passes the list reply to its handler inside the device-list session, so replies that
        // arrive after destroy or an account switch are dropped.
        runForDeviceListSession(() -> handleDeviceListResponse(response));
    }

    private void onDevicePayServiceResponse(String uid, String iccid, BaseResponse response) {
        // Moves on to the no-add package query only when purchasable packages exist; no packages,
        // a failed code or an exception all post null to checkDevicePlanServiceData.
        try {
            if (response != null
                    && response.getCode() == 0) {
                UbiaApiType_GetCardFlowPackagesV3ReplyData.Data data =
                        (UbiaApiType_GetCardFlowPackagesV3ReplyData.Data) response.getData();
                if (data != null && data.packages != null && !data.packages.isEmpty()) {
                    getServiceNoadd(uid, iccid);
                    return;
                }
            }
        } catch (Exception e) {
            LogUtils.eTag(TAG, "getSnInfo onSuccess but Exception:" + e.getMessage() + e.getCause());
            e.printStackTrace();
        }
        checkDevicePlanServiceData.postValue(null);
    }

    private void onDevicePayServiceFailure(Throwable throwable) {
        LogUtils.eTag(TAG, "getSnInfo throwable:" + throwable.getMessage() + throwable.getCause());
        checkDevicePlanServiceData.postValue(null);
    }

    private void onEsimInfoTimeout(int generation, boolean[] timeoutFired, BleDeviceInfoTask.Callback callback) {
        // Runs after 30 seconds if the server has not answered. It delivers failure(4) only when
        // no newer generation has started and nothing has been delivered yet, then bumps the
        // generation so a late server reply is dropped by the stale check in
        // onUidAddIssueInfoResponse.
        int currentGeneration = this.bleDeviceInfoGeneration;
        if (generation == currentGeneration && !timeoutFired[0]) {
            timeoutFired[0] = true;
            this.bleDeviceInfoGeneration = currentGeneration + 1;
            esimInfoTimeout = null;
            callback.onResult(BleDeviceInfoTask.Result.failure(4));
        }
    }

    private void onEsimDeviceInfoResult(BleDeviceInfoTask.Callback callback,
                                        BleDeviceInfoTask.Result result) {
        // A failed BLE read goes straight to the caller without contacting the server.
        if (!result.isSuccess()) {
            callback.onResult(result);
            return;
        }

        // After a successful BLE read, the server's add info is raced against a 30-second timeout;
        // whichever side runs first sets timeoutFired and delivers, and the other does nothing. A
        // negative code becomes failure(3), any other code passes the BLE result through. Both
        // sides run on the main thread, so the shared flag needs no lock.
        final int generation = bleDeviceInfoGeneration;
        // Shared flag so that only one of timeout and server reply delivers the result
        final boolean[] timeoutFired = new boolean[]{false};
        final Runnable timeoutTask = () -> onEsimInfoTimeout(generation, timeoutFired, callback);

        esimInfoTimeout = timeoutTask;
        uiHandler.postDelayed(timeoutTask, 30_000L);
        // Reset so the server reply, not values left over from an earlier device, decides these
        // fields.
        canInsertCard = false;
        esimInsertState = -1;
        // getUidAddIssueInfo returns without calling back when the UID is empty; in that case only
        // the timeout delivers a result.
        getUidAddIssueInfo(result.getData().getUid(), null, new ServerResultCallback() {
            @Override
            public void onFinish(int code, String msg) {
                if (generation != bleDeviceInfoGeneration || timeoutFired[0]) {
                    return;
                }
                timeoutFired[0] = true;
                uiHandler.removeCallbacks(timeoutTask);
                esimInfoTimeout = null;
                callback.onResult(code < 0
                        ? BleDeviceInfoTask.Result.failure(3)
                        : result);
            }
        });
    }

    private void onImGroupResponse(String imTitle, BaseResponse response) {
        // Posts the group info, or null when the reply has no group or cannot be read; a null
        // response or null data posts nothing at all.
        if (response != null && response.getData() != null) {
            LogUtils.iTag(TAG, "getIMGroup onSuccess");
            try {
                UbiaApiType_UbiaGroupInfo ubiaGroupInfo =
                        ((UbiaApiType_GetAppUserGroupReplyData.Data) response.getData()).ubia_group_info;
                if (ubiaGroupInfo != null) {
                    ResultImGroupsItem resultImGroupsItem = new ResultImGroupsItem();
                    resultImGroupsItem.setDevice_uid(ubiaGroupInfo.device_uid);
                    resultImGroupsItem.setOpenim_group_id(ubiaGroupInfo.openim_group_id);
                    resultImGroupsItem.setIs_submitted_issue(ubiaGroupInfo.is_submitted_issue);
                    resultImGroupsItem.setImTitle(imTitle);
                    resultImGroupsItem.setGroup_type(ubiaGroupInfo.group_type);
                    imGroupLiveData.postValue(resultImGroupsItem);
                    return;
                }
            } catch (Exception e) {
                LogUtils.eTag(TAG, "callGetIMGroup onSuccess but Exception:" + e.getMessage() + e.getCause());
                e.printStackTrace();
            }
            imGroupLiveData.postValue(null);
        }
    }

    private void onImGroupFailure(Throwable throwable) {
        // A failed request posts null so observers of imGroupLiveData still receive an answer.
        LogUtils.eTag(TAG, "callGetIMGroup onFailure throwable:" + throwable.getMessage() + throwable.getCause());
        imGroupLiveData.postValue(null);
    }

    private void onServiceNoaddResponse(String iccid,
                                        BaseResponse response) {
        // The ICCID is remembered only on success, then the package data is posted; a non-zero
        // code posts null.
        if (response.getCode() == 0) {
            UbiaApiType_Card4gPackagesDevNoAddReplyData.Data data =
                    (UbiaApiType_Card4gPackagesDevNoAddReplyData.Data) response.getData();
            devIccid = iccid;
            checkDevicePlanICCIDData.postValue(data);
        } else {
            checkDevicePlanICCIDData.postValue(null);
        }
    }

    private void onServiceNoaddFailure(Throwable throwable) {
        // A failed request posts null to the same field.
        checkDevicePlanICCIDData.postValue(null);
    }

    private void onUidAddIssueInfoResponse(ServerResultCallback callback,
                                           int generation,
                                           String eid,
                                           BaseResponse response) {
        // The stale check applies only when there is a callback, so requests made without one,
        // such as those from the event bus, are never dropped by generation.
        if (callback != null && generation != bleDeviceInfoGeneration) {
            return;
        }

        try {
            if (response != null && response.getCode() == 0) {
                // On success the stored pull event is cleared first, so a reply without a matching
                // event leaves none behind.
                DeviceManagerment.pullNoAddEvent = null;
                UbiaApiType_GetInfoForDeviceAddReplyData.Data responseData =
                        (UbiaApiType_GetInfoForDeviceAddReplyData.Data) response.getData();
                // Looks for an eSIM issue event whose eid matches the request; a match is stored
                // and posted, and this path returns without calling the callback.
                if (responseData != null && responseData.fix_info != null && responseData.fix_info.esim_events != null) {
                    for (UbiaApiType_ESIMBindIssueEvent event : responseData.fix_info.esim_events) {
                        if (event != null && !TextUtils.isEmpty(eid) && eid.equals(event.eid)) {
                            RedTeaCardPullEvent pullEvent = new RedTeaCardPullEvent();
                            pullEvent.eid = event.eid;
                            pullEvent.event_id = event.event_id;
                            pullEvent.event = event.issue;
                            if (event.profiles != null && !event.profiles.isEmpty()) {
                                pullEvent.setProfiles(new ArrayList<>(event.profiles));
                            }
                            DeviceManagerment.pullNoAddEvent = pullEvent;
                            mPullEventForAddData.postValue(pullEvent);
                            return;
                        }
                    }
                }

                if (responseData != null) {
                    canInsertCard = Boolean.TRUE.equals(responseData.can_insert_sim_card);
                    // 2 for preinstalled, 1 for not preinstalled, 0 when the server leaves the
                    // field out; the callback receives this value as its code.
                    esimInsertState = responseData.is_sim_preinstalled != null
                            ? (responseData.is_sim_preinstalled ? 2 : 1)
                            : 0;
                    if (callback != null) {
                        callback.onFinish(esimInsertState, "");
                        return;
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.eTag(TAG, "getSnInfo onSuccess but Exception:" + e.getMessage() + e.getCause());
            e.printStackTrace();
        }

        // Reached on every non-success path: a request that carried an eid posts null to
        // mPullEventForAddData, and a callback receives -1, which onEsimDeviceInfoResult turns
        // into failure(3).
        if (!TextUtils.isEmpty(eid)) {
            mPullEventForAddData.postValue(null);
        }
        if (callback != null) {
            callback.onFinish(-1, null);
        }
    }

    private void onUidAddIssueInfoFailure(ServerResultCallback callback,
                                          int generation,
                                          String eid,
                                          Throwable throwable) {
        // Same stale check as the success path; a network failure then shows the network-error
        // message, posts null for an eid request and calls back with -1.
        if (callback != null && generation != bleDeviceInfoGeneration) {
            return;
        }

        LogUtils.eTag(TAG, "getSnInfo throwable:" + throwable.getMessage() + throwable.getCause());
        getHelper().showMessage(getString(R.string.login_neterror), 3);
        if (!TextUtils.isEmpty(eid)) {
            mPullEventForAddData.postValue(null);
        }
        if (callback != null) {
            callback.onFinish(-1, "");
        }
    }

    private void onNoticeSettingResponse(BaseResponse response) {
        // Only non-zero codes are logged; a successful change needs no further action.
        if (response != null && response.getCode() != 0) {
            LogUtils.dTag(TAG, "noticeSetting response msg=" + response.getMsg());
        }
    }

    private void onNoticeSettingFailure(Throwable throwable) {
        LogUtils.dTag(TAG, "noticeSetting onFailure=" + throwable.getMessage());
    }

    /**
     * Turns the region reply into a repair decision. A code-0 reply updates canInsertCard and
     * esimInsertState, with 1 when is_sim_preinstalled is absent, and is evaluated by
     * EsimRegionRepairPolicy with the country code, the ICCID read over BLE and the app's first
     * configured locale; any other code continues the repair unchanged.
     */
    private void onEsimRegionApiResponse(int requestGeneration,
                                         UbiaApiType_GetInfoForDeviceAddRequest params,
                                         String countryCode,
                                         long requestStartElapsed,
                                         EsimRegionCallback callback,
                                         BaseResponse response) {
        // A newer BLE session has started; drop this reply
        if (requestGeneration != bleDeviceInfoGeneration) {
            LogUtils.iTag(TAG, "[EsimRegionOffline] ignore stale API"
                    + " uid=" + params.uid
                    + ",generation=" + requestGeneration
                    + ",current=" + bleDeviceInfoGeneration);
            return;
        }
        // Cleared so a later removeBleGetInfoMsg does not dispose a request that has already
        // finished.
        esimRegionRequest = null;
        if (response != null
                && response.getCode() == 0
                && response.getData() != null) {
            UbiaApiType_GetInfoForDeviceAddReplyData.Data data =
                    (UbiaApiType_GetInfoForDeviceAddReplyData.Data) response.getData();
            canInsertCard = Boolean.TRUE.equals(data.can_insert_sim_card);
            esimInsertState = data.is_sim_preinstalled != null
                    ? (data.is_sim_preinstalled ? 2 : 1)
                    : 1;
        }
        EsimRegionRepairPolicy.Decision decision =
                response != null && response.getCode() == 0
                        ? EsimRegionRepairPolicy.evaluateOfflineRepair(
                                (UbiaApiType_GetInfoForDeviceAddReplyData.Data) response.getData(),
                                countryCode,
                                params.icc_id,
                                ConfigurationCompat.getLocales(
                                        getApplication().getResources().getConfiguration()).get(0))
                        : EsimRegionRepairPolicy.continueRepair();
        LogUtils.iTag(TAG, "[EsimRegionOffline] apiResult"
                + " uid=" + params.uid
                + ",generation=" + requestGeneration
                + ",code=" + (response == null ? "null" : response.getCode())
                + ",action=" + decision.action
                + ",target=" + decision.countryIso
                + ",elapsedMs=" + (SystemClock.elapsedRealtime() - requestStartElapsed)
                + ",reuseDeviceInfo=true");
        // deviceInfoReady is true because this path only runs after a successful BLE read.
        callback.onResult(new EsimRegionRepairResult(decision, true));
    }

    private void onEsimRegionApiFailure(int requestGeneration,
                                        UbiaApiType_GetInfoForDeviceAddRequest params,
                                        long requestStartElapsed,
                                        EsimRegionCallback callback,
                                        Throwable throwable) {
        // A timeout or network failure falls back to continueRepair with deviceInfoReady true,
        // unless a newer generation has started, in which case nothing is delivered.
        if (requestGeneration != bleDeviceInfoGeneration) {
            return;
        }
        esimRegionRequest = null;
        LogUtils.wTag(TAG, "[EsimRegionOffline] apiFailed -> continue repair"
                + " uid=" + params.uid
                + ",generation=" + requestGeneration
                + ",reuseDeviceInfo=true"
                + ",elapsedMs=" + (SystemClock.elapsedRealtime() - requestStartElapsed),
                throwable);
        callback.onResult(new EsimRegionRepairResult(
                EsimRegionRepairPolicy.continueRepair(), true));
    }

    private void onEsimRegionBleResult(Device device,
                                       long requestStartElapsed,
                                       boolean fallbackAllowed,
                                       EsimRegionCallback callback,
                                       BleDeviceInfoTask.Result result) {
        // Handles the BLE half of the region check. On failure with error code 2, logged as a GATT
        // failure, and a retry still allowed, the whole read runs once more with retries disabled;
        // any other failure delivers continueRepair with deviceInfoReady false. On success the
        // region query is built from the BLE data, with cached device fields as fallbacks.
        LogUtils.iTag(TAG, "[EsimRegionOffline] bleResult"
                + " uid=" + (device == null ? null : device.getUid())
                + ",success=" + result.isSuccess()
                + ",error=" + result.getErrorCode()
                + ",elapsedMs=" + (SystemClock.elapsedRealtime() - requestStartElapsed));

        if (!result.isSuccess()) {
            if (fallbackAllowed && result.getErrorCode() == 2) {
                LogUtils.wTag(TAG, "query eSIM regions GATT failed, retry once, uid="
                        + (device == null ? null : device.getUid()));
                queryEsimRegionRepair(device, callback, false);
                return;
            }
            EsimRegionRepairResult fallbackResult =
                    new EsimRegionRepairResult(EsimRegionRepairPolicy.continueRepair(), false);
            callback.onResult(fallbackResult);
            return;
        }

        // Captured after the BLE read; removeBleGetInfoMsg or a new read changes it and makes this
        // query's reply stale.
        final int requestGeneration = bleDeviceInfoGeneration;
        final String countryCode = getEsimRepairCountryCode();
        final UbiaApiType_GetInfoForDeviceAddRequest params =
                new UbiaApiType_GetInfoForDeviceAddRequest();
        params.uid = result.getData().getUid();
        params.bind_method = "ble";
        params.query_esim_regions = true;
        params.country_region_code = countryCode;
        // has_insert_card is true unless the device reports SIM error code 13.
        params.has_insert_card = result.getData().getSim_error_code() != 13;
        params.icc_id = result.getData().getIccid();
        // Prefers the user ICCID read over BLE and falls back to the cached subiccid.
        params.sub_iccid = !TextUtils.isEmpty(result.getData().getUser_iccid())
                ? result.getData().getUser_iccid()
                : device.deviceInfo.subiccid;
        params.esim_eid = device.deviceInfo.esim_eid;
        // When the passed device lacks an EID, the copy of the same UID in the shared device list
        // supplies it.
        if (TextUtils.isEmpty(params.esim_eid)) {
            Device managedDevice = DeviceManagerment.getDeviceFromDeviceList(params.uid);
            if (managedDevice != null && managedDevice.deviceInfo != null) {
                params.esim_eid = managedDevice.deviceInfo.esim_eid;
            }
        }
        LogUtils.iTag(TAG, "[EsimRegionOffline] apiStart"
                + " uid=" + params.uid
                + ",generation=" + requestGeneration
                + ",phoneCountry=" + countryCode
                + ",simIndex=" + result.getData().getSim_index()
                + ",hasIccid=" + !TextUtils.isEmpty(params.icc_id)
                + ",timeoutMs=30000");

        // The 30-second Rx timeout turns a slow reply into a failure, which onEsimRegionApiFailure
        // converts to continueRepair.
        esimRegionRequest = ServerApiClient.getApiService()
                .callGetInfoForDeviceAdd(params)
                .subscribeOn(Schedulers.io())
                .timeout(30L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> onEsimRegionApiResponse(requestGeneration, params,
                                countryCode, requestStartElapsed, callback, response),
                        throwable -> onEsimRegionApiFailure(requestGeneration, params,
                                requestStartElapsed, callback, throwable));
    }

    private void onSimQueryResponse(boolean isEsim,
                                    Device device,
                                    BaseResponse response) {
        // Chooses between opening live view through gotoLiveData and showing the expired-plan tip
        // through showSimTipData. On the eSIM path with a known expiry, an expired eSIM shows the
        // tip unless DeviceUtil.isAOVInCar holds, in which case live view opens anyway. Otherwise
        // an expired or used-up package, or an empty expired_at, behaves the same way. A non-zero
        // code and a valid card both reach the tail, which clears isExpire and opens live view.
        if (response.getCode() == 0) {
            if (isEsim && !TextUtils.isEmpty(device.deviceInfo.esim_eid) && ((UbiaApiType_Card4gInfoReplyData.Data) response.getData()).esim_info != null
                    && ((UbiaApiType_Card4gInfoReplyData.Data) response.getData()).esim_info.expired_at_utc != null) {
                device.deviceInfo.expired_at_utc = ((UbiaApiType_Card4gInfoReplyData.Data) response.getData()).esim_info.expired_at_utc;
                if (isUtcExpired(((UbiaApiType_Card4gInfoReplyData.Data) response.getData()).esim_info.expired_at_utc)) {
                    if (DeviceUtil.isAOVInCar(device.deviceInfo)) {
                        gotoLiveData.postValue(device.getUid());
                    }else {
                        showSimTipData.postValue(getString(R.string.pay_flow_has_expired_tip));
                    }
                    return;
                }
            }else {
                if (((UbiaApiType_Card4gInfoReplyData.Data) response.getData()).card_pkg_expire_status
                        .equals(UbiaApiType_CardPkgExpireStatusEnum.CardPkgExpireStatus_Expired.getValue()) ||
                        ((UbiaApiType_Card4gInfoReplyData.Data) response.getData()).card_pkg_flow_status
                                .equals(UbiaApiType_CardPkgFlowStatusEnum.CardPkgFlowStatus_RunOut.getValue())||
                        "".equals(((UbiaApiType_Card4gInfoReplyData.Data) response.getData()).expired_at)) {
                    if (DeviceUtil.isAOVInCar(device.deviceInfo)) {
                        gotoLiveData.postValue(device.getUid());
                    }else {
                        showSimTipData.postValue(getString(R.string.pay_flow_has_expired_tip));
                    }
                    return;
                }
                // A card that passes is treated as fresh, so the cached remaining traffic is
                // cleared before live view opens.
                if (device.deviceInfo != null) {
                    device.deviceInfo.traffic_remain = null;
                }
                gotoLiveData.postValue(device.getUid());
            }
        }
        device.deviceInfo.isExpire = false;
        gotoLiveData.postValue(device.getUid());
    }

    private void onSimQueryFailure(Device device, Throwable throwable) {
        // A failed query still posts the UID to gotoLiveData, so the user reaches live view
        // without the card check.
        gotoLiveData.postValue(device.getUid());
    }

    private void runIfDeviceListActive(Runnable action) {
        // Second gate inside runForDeviceListSession: the action is skipped once onDestroy has set
        // deviceListDestroyed.
        if (!deviceListDestroyed) {
            action.run();
        }
    }


    
    private void readDeviceFormDatabase() {
        // Rebuilds DeviceManagerment.DeviceList from the database and the fresh devices rows.
        // First every device no longer in devices is removed, which removes all of them when
        // devices is empty. Then each database device is either inserted at the front and filled
        // from its row, or, when already in memory, has its stored fields copied into the existing
        // object and is refreshed from its row. An exception aborts the rest of the pass silently.
        Iterator<Device> it = DeviceManagerment.DeviceList.iterator();
        // Created here when parseMyUidList has not run yet, for example when the database is read
        // before any list fetch.
        if (deviceDB == null) {
            deviceDB = new DeviceDB(getApplication());
        }
        if (it != null) {
            while (it.hasNext()) {
                Device d = it.next();
                if (d == null) continue;
                 // Iterator.remove is used so the shared list can be pruned while it is being
                 // walked.
                 if (!isCacheListHasTheDevice(d.getUid())){
                     it.remove();
                 }
            }
        }
        try {
            List<Device> dbDeviceList = deviceDB.getDeviceFormDatabase();
            LogUtils.dTag(TAG, "deviceList DB size=" + dbDeviceList.size());
            Iterator<Device> dit = dbDeviceList.iterator();
            while (dit.hasNext()) {
                Device dbDevice = dit.next();
                // Loads each device's last snapshot from external storage on the calling thread,
                // once per database device.
                dbDevice.deviceInfo.snapshot = getLastSnap(dbDevice.deviceInfo);
                int support_function = (int) dbDevice.deviceInfo.dev_func;
                int ex_support_function1 = dbDevice.deviceInfo.dev_ex_func_1;
                dbDevice.getFunction(support_function);
                dbDevice.getExFunction1(ex_support_function1);
                LogUtils.dTag(TAG, "dbDevice.deviceInfo.nickName=" + dbDevice.deviceInfo.nickName + " dbDevice.deviceInfo.dev_func=" + dbDevice.deviceInfo.dev_func);
                //处理是否过期情况 begin
                LogUtils.dTag(TAG, "hasExistDevice(dbDevice.getUid())=" + hasExistDevice(dbDevice.getUid()));
                // Not yet in memory: the database object itself is taken and its server fields are
                // filled from the matching row.
                if (!hasExistDevice(dbDevice.getUid())) {//当前内存链表中没有找到该设备 需要处理该设备*******************************************
                    if (devices != null) {//更新新增设备信息区域 begin
                        for (DeviceListJsonBean.DeviceList.Result.DData.DList dList : devices) {
                            if (dList.getDevice_uid().equals(dbDevice.getUid())) {//如果在设备配置列表中找到这个设备**************
                                //用最新的后台数据设置到dbDevice.deviceInfo
                                dbDevice.deviceInfo.signal = dList.getSignal();
                                dbDevice.deviceInfo.battery = dList.getBattery();
                                dbDevice.deviceInfo.battery_flag = dList.getBattery_flag();

                                dbDevice.deviceInfo.traffic_remain = dList.getTraffic_remain();
                                dbDevice.deviceInfo.traffic_end = dList.getTraffic_end();
                                dbDevice.deviceInfo.addTime = dList.getAdd_time();
                                dbDevice.deviceInfo.isVRDevice = dList.getType() == 2;
                                dbDevice.deviceInfo.productId = String.valueOf(dList.getProduct_id());
                                dbDevice.deviceInfo.simDisableReason = dList.getSim_disable_reason();
                                dbDevice.deviceInfo.card_pkg_expire_status = dList.getCard_pkg_expire_status();
                                dbDevice.deviceInfo.card_pkg_flow_status = dList.getCard_pkg_flow_status();
                                dbDevice.deviceInfo.expire_utc = dList.getExpire_utc();
                                // Expired when the package status is "expired", or when expire_utc
                                // is above 160943040 and earlier than the current time in seconds;
                                // an expire_utc of 0 alone never marks a device expired.
                                dbDevice.deviceInfo.isExpire = (dList.card_pkg_expire_status != null && dList.card_pkg_expire_status.equals("expired")) || (dList.getExpire_utc() > 160943040 && dList.getExpire_utc() < System.currentTimeMillis() / 1000);
                                dbDevice.deviceInfo.familyId = dList.getFamily();
                                // Integer.valueOf throws on a non-numeric model number, which ends
                                // the whole pass through the outer catch.
                                dbDevice.deviceInfo.modelNum = Integer.valueOf(dList.getModel_num());
                                dbDevice.deviceInfo.hasTicketService = dList.getTicket_service() == 1;
                                dbDevice.deviceInfo.vrexttype = dList.getType();
                                dbDevice.deviceInfo.deviceType = dList.getModel_dev_type();
                                LogUtils.dTag(TAG, "getDeviceFormDatabase() 1 nickName=" + dbDevice.deviceInfo.nickName + " vrexttype=" + dbDevice.deviceInfo.vrexttype + " deviceType=" + dbDevice.deviceInfo.deviceType);
                                dbDevice.deviceInfo.isLock = dList.isLock();
                                dbDevice.deviceInfo.cloud = dList.getCloud();
                                dbDevice.deviceInfo.has_cloud_storage = dList.isHas_cloud_storage();
                                dbDevice.deviceInfo.is_lifetime_free_today_cloud = dList.isIs_lifetime_free_today_cloud();
                                dbDevice.deviceInfo.is_included_in_4g_relay_flow_service = dList.isIs_included_in_4g_relay_flow_service();
                                dbDevice.deviceInfo.is_freq_pir = dList.getIs_freq_pir();
                                dbDevice.deviceInfo.setIs_low_power(dList.getIs_low_power());
                                dbDevice.deviceInfo.setPet_monitor_work_mode(dList.getPet_monitor_work_mode());
                                dbDevice.deviceInfo.policy_hint_use_ubia = dList.isPolicy_hint_use_ubia();
                                dbDevice.deviceInfo.active_utc = dList.getActive_utc();
                                dbDevice.deviceInfo.isCanGetLiftTimePlan = dList.isCanLeftTimePlan();
                                dbDevice.deviceInfo.is_LeftTime_Plan = dList.isIs_LeftTime_Plan();
                                dbDevice.deviceInfo.is_pkg_bound_on_user = dList.isIs_pkg_bound_on_user();
                                dbDevice.deviceInfo.is_sdcard_video_play_first = dList.isIs_sdcard_video_play_first();
                                dbDevice.deviceInfo.ivsBoxDisplay = StringUtils.isEmpty(dList.getApp_ctl_live_ivs_box()) ? null : Boolean.valueOf(dList.getApp_ctl_live_ivs_box().equals("ON"));
                                dbDevice.deviceInfo.osdLogoDisplay = !StringUtils.isEmpty(dList.getApp_ctrl_live_osd_logo()) && dList.getApp_ctrl_live_osd_logo().equals("ON");
                                dbDevice.deviceInfo.ivCarDet = StringUtils.isEmpty(dList.getApp_ctl_ivs_detect_car()) ? null : Boolean.valueOf(dList.getApp_ctl_ivs_detect_car().equals("ON"));
                                dbDevice.deviceInfo.zoneArmingSetting = dList.getApp_ctl_arming_setting();
                                dbDevice.deviceInfo.firstUseUsercard = !StringUtils.isEmpty(dList.getApp_ctl_usercard_first()) && dList.getApp_ctl_usercard_first().equals("ON");
                                dbDevice.deviceInfo.hide_cloud_video_expire = dList.isHide_cloud_video_expire();
                                dbDevice.deviceInfo.viewAccount = "admin";

                                dbDevice.deviceInfo.is4GDevice = DeviceUtil.is4GDevice(dList.getModel_dev_type());//用于判断是否为4G设备



                                if (dList.getGeo_info() != null) {
                                    dbDevice.deviceInfo.latitude = dList.getGeo_info().getLatitude();
                                    dbDevice.deviceInfo.longitude = dList.getGeo_info().getLongitude();
                                    // The last-known position starts equal to the server position.
                                    dbDevice.deviceInfo.lastLatitude = dbDevice.deviceInfo.latitude;
                                    dbDevice.deviceInfo.lastLongitude = dbDevice.deviceInfo.longitude;
                                }
                                if (dList.getGeo_points() != null && !dList.getGeo_points().isEmpty()) {
                                    dbDevice.deviceInfo.geo_points = new ArrayList<>();
                                    dbDevice.deviceInfo.geo_points.addAll(dList.getGeo_points());
                                }
                                if (dList.getZj_router_info() != null) {
                                    ZjBelongRouterInfo zjBelongRouterInfo = new ZjBelongRouterInfo();
                                    zjBelongRouterInfo.setCard_pkg_expire_status(dList.getZj_router_info().getCard_pkg_expire_status());
                                    zjBelongRouterInfo.setCard_pkg_flow_status(dList.getZj_router_info().getCard_pkg_flow_status());
                                    zjBelongRouterInfo.setNet_type(dList.getZj_router_info().getNet_type());
                                    zjBelongRouterInfo.setDevice_uid(dList.getZj_router_info().getDevice_uid());
                                    dbDevice.deviceInfo.zj_router_info = zjBelongRouterInfo;
                                }
                                if (dList.getDev_func_ex() != null) {
                                    dbDevice.deviceInfo.dev_func_ex = dList.getDev_func_ex();
                                    dbDevice.getExFunction1(dbDevice.deviceInfo.dev_func_ex);
                                }
                                if(dList.getCapabilities()!=null){
                                    for (String id : dList.getCapabilities()) {
                                        if (id.equals("1_geo_pos")) {
                                            dbDevice.deviceInfo.geo_pos=1;
                                        }
                                        //3: 鸟类信息AI上报
                                        if (id.equals("3_bird") && dbDevice.deviceInfo.bird == 0) dbDevice.deviceInfo.bird = 1;
                                        //4: 动物信息AI上报
                                        if (id.equals("4_animal") && dbDevice.deviceInfo.animal == 0)
                                            dbDevice.deviceInfo.animal = 1;
                                    }

                                }
                                if (dList.getPir_freq_types() != null && dList.getPir_freq_types().size() > 0) {
                                    dbDevice.deviceInfo.pir_freq_types = (String) dList.getPir_freq_types().get(0);
                                }
                                dbDevice.deviceInfo.esim_eid = dList.getEsim_eid();
                                dbDevice.deviceInfo.using_card_is_esim = dList.isUsing_card_is_esim();
                                dbDevice.deviceInfo.is_ubia_esim = dList.isIs_ubia_esim();
                                dbDevice.deviceInfo.can_insert_sim_card = dList.isCan_insert_sim_card();
                                dbDevice.deviceInfo.notice = dList.getNotice();
                                dbDevice.deviceInfo.notiCountdown = dList.getNotiCountdown();
                            }
                        }
                    }//更新新增设备信息区域 end

                    // Inserted at index 0, so these devices end up at the front of the list in
                    // reverse database order.
                    DeviceManagerment.DeviceList.add(0, dbDevice);

                } else {//当前内存链表中找到该设备 需要处理该设备*************************************
                    //用数据库Device对象中的信息 更新到/更新内存链表中的信息中去（主要保留了设备状态）
                    Device realDevice = DeviceManagerment.getDevice(dbDevice.getUid());
                    realDevice.deviceInfo.flowAlert = 0;//默认初始化流量提醒为0
                    realDevice.deviceInfo.status = dbDevice.deviceInfo.status;
                    realDevice.deviceInfo.nickName = dbDevice.deviceInfo.nickName;
                    realDevice.deviceInfo.permissions = dbDevice.deviceInfo.permissions;
                    realDevice.deviceInfo.viewPassword = dbDevice.deviceInfo.viewPassword;
                    realDevice.deviceInfo.viewAccount = "admin";
                    realDevice.deviceInfo.isImport = dbDevice.deviceInfo.isImport;
                    realDevice.deviceInfo.iccid = dbDevice.deviceInfo.iccid;
                    realDevice.deviceInfo.zoneid = dbDevice.deviceInfo.zoneid;

                    realDevice.deviceInfo.owner = dbDevice.deviceInfo.owner;
                    realDevice.deviceInfo.belong = dbDevice.deviceInfo.belong;
                    realDevice.deviceInfo.noAI = dbDevice.deviceInfo.noAI;
                    realDevice.deviceInfo.ourSim = dbDevice.deviceInfo.ourSim;
                    realDevice.deviceInfo.timeDiff = dbDevice.deviceInfo.timeDiff;

                    realDevice.deviceInfo.enableDST = dbDevice.deviceInfo.enableDST;
                    realDevice.deviceInfo.isLock = dbDevice.deviceInfo.isLock;

                    realDevice.deviceInfo.policy_suggest_sync_traffic = dbDevice.deviceInfo.policy_suggest_sync_traffic;
                    realDevice.deviceInfo.vrexttype = dbDevice.deviceInfo.vrexttype;
                    LogUtils.dTag(TAG, "getDeviceFormDatabase() 2 nickName=" + dbDevice.deviceInfo.nickName + " vrexttype=" + dbDevice.deviceInfo.vrexttype + " deviceType=" + dbDevice.deviceInfo.deviceType);
                    realDevice.deviceInfo.uConWorkModeCur = dbDevice.deviceInfo.uConWorkModeCur;
                    realDevice.deviceInfo.uConWorkModeNew = dbDevice.deviceInfo.uConWorkModeNew;
                    realDevice.deviceInfo.cloud = dbDevice.deviceInfo.cloud;
                    realDevice.deviceInfo.has_cloud_storage = dbDevice.deviceInfo.has_cloud_storage;


                    if (devices != null) {//更新设备信息区域 begin
                        for (DeviceListJsonBean.DeviceList.Result.DData.DList dList : devices) {
                            if (dList.getDevice_uid().equals(dbDevice.getUid())) {//如果在设备配置列表中找到这个设备**************
                                //用最新的后台数据设置到realDevice.deviceInfo
                                realDevice.deviceInfo.signal = dList.getSignal();
                                // Battery and charging flag are taken from the row only when the
                                // in-memory value is empty (0 or false); getDeviceList clears both
                                // before each fetch, so a full refresh takes the row values.
                                if (realDevice.deviceInfo.battery == 0) {
                                    realDevice.deviceInfo.battery = dList.getBattery();
                                }
                                if (!realDevice.deviceInfo.battery_flag) {
                                    realDevice.deviceInfo.battery_flag = dList.getBattery_flag();
                                }
                                if (dList.getCapabilities() != null && !dList.getCapabilities().isEmpty()) {
                                    for (String id : dList.getCapabilities()) {
                                        if (("1_geo_pos").equals(id)) {
                                            realDevice.deviceInfo.geo_pos=1;
                                        }
                                    }

                            }
                            // Still inside the UID match above; only the capability loop before it
                            // is a nested block.
                            realDevice.deviceInfo.card_pkg_expire_status = dList.getCard_pkg_expire_status();
                            realDevice.deviceInfo.card_pkg_flow_status = dList.getCard_pkg_flow_status();
                            realDevice.deviceInfo.policy_hint_use_ubia = dList.isPolicy_hint_use_ubia();

                            realDevice.deviceInfo.traffic_remain = dList.getTraffic_remain();
                            realDevice.deviceInfo.traffic_end = dList.getTraffic_end();
                            realDevice.deviceInfo.isVRDevice = dList.getType() == 2;
                            realDevice.deviceInfo.addTime = dList.getAdd_time();
                            realDevice.deviceInfo.productId = String.valueOf(dList.getProduct_id());
                            realDevice.deviceInfo.simDisableReason = dList.getSim_disable_reason();
                            realDevice.deviceInfo.expire_utc = dList.getExpire_utc();
                            realDevice.deviceInfo.isExpire = (dList.card_pkg_expire_status != null && dList.card_pkg_expire_status.equals("expired")) || (dList.getExpire_utc() > 160943040 && dList.getExpire_utc() < System.currentTimeMillis() / 1000);
                            realDevice.deviceInfo.familyId = dList.getFamily();
                            realDevice.deviceInfo.modelNum = Integer.valueOf(dList.getModel_num());
                            realDevice.deviceInfo.hasTicketService = dList.getTicket_service() == 1;
                            realDevice.deviceInfo.deviceType = dList.getModel_dev_type();
                            realDevice.deviceInfo.isCanGetLiftTimePlan = dList.isCanLeftTimePlan();
                            realDevice.deviceInfo.is_LeftTime_Plan = dList.isIs_LeftTime_Plan();
                            realDevice.deviceInfo.active_utc = dList.getActive_utc();
                            realDevice.deviceInfo.hide_cloud_video_expire = dList.isHide_cloud_video_expire();
                            realDevice.deviceInfo.is4GDevice = DeviceUtil.is4GDevice(dList.getModel_dev_type());//用于判断是否为4G设备
                            LogUtils.dTag(TAG,"deviceType = " + realDevice.deviceInfo.deviceType + " nickName=" + realDevice.deviceInfo.nickName);
                            if (dList.getGeo_info() != null) {
                                realDevice.deviceInfo.latitude = dList.getGeo_info().getLatitude();
                                realDevice.deviceInfo.longitude = dList.getGeo_info().getLongitude();
                                realDevice.deviceInfo.lastLatitude = realDevice.deviceInfo.latitude;
                                realDevice.deviceInfo.lastLongitude = realDevice.deviceInfo.longitude;
                            }
                            if (dList.getGeo_points() != null && !dList.getGeo_points().isEmpty()) {
                                realDevice.deviceInfo.geo_points = new ArrayList<>();
                                realDevice.deviceInfo.geo_points.addAll(dList.getGeo_points());
                            }
                            if (dList.getZj_router_info() != null) {
                                ZjBelongRouterInfo zjBelongRouterInfo = new ZjBelongRouterInfo();
                                zjBelongRouterInfo.setCard_pkg_expire_status(dList.getZj_router_info().getCard_pkg_expire_status());
                                zjBelongRouterInfo.setCard_pkg_flow_status(dList.getZj_router_info().getCard_pkg_flow_status());
                                zjBelongRouterInfo.setNet_type(dList.getZj_router_info().getNet_type());
                                zjBelongRouterInfo.setDevice_uid(dList.getZj_router_info().getDevice_uid());
                                realDevice.deviceInfo.zj_router_info = zjBelongRouterInfo;
                            }
                            if (dList.getDev_func_ex() != null) {
                                realDevice.deviceInfo.dev_func_ex = dList.getDev_func_ex();
                                realDevice.getExFunction1(realDevice.deviceInfo.dev_func_ex);
                            }
                            if(dList.getCapabilities()!=null){
                                for (String id : dList.getCapabilities()) {
                                    if (("1_geo_pos").equals(id)) {
                                        realDevice.deviceInfo.geo_pos=1;
                                    }
                                    //3: 鸟类信息AI上报
                                    if ("3_bird".equals(id) && dbDevice.deviceInfo.bird == 0)
                                        realDevice.deviceInfo.bird = 1;
                                    //4: 动物信息AI上报
                                    if ("4_animal".equals(id) && dbDevice.deviceInfo.animal == 0)
                                        realDevice.deviceInfo.animal = 1;
                                }
                            }
                            realDevice.deviceInfo.is_freq_pir = dList.getIs_freq_pir();
                            realDevice.deviceInfo.setIs_low_power(dList.getIs_low_power());
                            realDevice.deviceInfo.setPet_monitor_work_mode(dList.getPet_monitor_work_mode());
                            if (dList.getPir_freq_types() != null && dList.getPir_freq_types().size() > 0) {
                                realDevice.deviceInfo.pir_freq_types = (String) dList.getPir_freq_types().get(0);
                            }
                            realDevice.deviceInfo.esim_eid = dList.getEsim_eid();
                            realDevice.deviceInfo.using_card_is_esim = dList.isUsing_card_is_esim();
                            realDevice.deviceInfo.is_ubia_esim = dList.isIs_ubia_esim();
                            realDevice.deviceInfo.can_insert_sim_card = dList.isCan_insert_sim_card();
                            realDevice.deviceInfo.is_pkg_bound_on_user = dList.isIs_pkg_bound_on_user();
                            realDevice.deviceInfo.is_sdcard_video_play_first = dList.isIs_sdcard_video_play_first();
                            realDevice.deviceInfo.ivsBoxDisplay = StringUtils.isEmpty(dList.getApp_ctl_live_ivs_box()) ? null : Boolean.valueOf(dList.getApp_ctl_live_ivs_box().equals("ON"));
                            realDevice.deviceInfo.osdLogoDisplay = !StringUtils.isEmpty(dList.getApp_ctrl_live_osd_logo()) && dList.getApp_ctrl_live_osd_logo().equals("ON");
                            realDevice.deviceInfo.ivCarDet =  StringUtils.isEmpty(dList.getApp_ctl_ivs_detect_car()) ? null : Boolean.valueOf(dList.getApp_ctl_ivs_detect_car().equals("ON"));
                            realDevice.deviceInfo.zoneArmingSetting = dList.getApp_ctl_arming_setting();
                            realDevice.deviceInfo.firstUseUsercard = !StringUtils.isEmpty(dList.getApp_ctl_usercard_first()) && dList.getApp_ctl_usercard_first().equals("ON");
                            realDevice.deviceInfo.has_cloud_storage = dList.isHas_cloud_storage();
                            realDevice.deviceInfo.is_lifetime_free_today_cloud = dList.isIs_lifetime_free_today_cloud();
                            realDevice.deviceInfo.is_included_in_4g_relay_flow_service = dList.isIs_included_in_4g_relay_flow_service();
                            realDevice.deviceInfo.notice = dList.getNotice();
                            realDevice.deviceInfo.notiCountdown = dList.getNotiCountdown();
                            }
                        }
                    }//更新设备信息区域 end
                }//当前内存链表中找到该设备 end
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    
    private void sendRedcardFailReasonRequest() {
        try {
            long curTime = System.currentTimeMillis();
            // Sends the fail-reason request over BLE, sleeping 200 ms first when the previous BLE
            // write was less than 200 ms ago so writes stay spaced. It blocks its thread, which is
            // why it is started on a pool thread.
            if (curTime - BleGattModel.getInstance().sendDataTime < 200) {
                Thread.sleep(200);
            }
            LogUtils.dTag(TAG, "发给设备 startGetRedTeaImei");
            byte[] failReasonRequest = BleGattModel.getInstance().getRedcardFailReasonByte();
            // A null request from BleGattModel means nothing is sent.
            if (failReasonRequest != null) BleGattModel.getInstance().sendDataToDevice(failReasonRequest);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }


    private void handleVerifyShareResponse(BaseResponse response) {
        // The dialog is dismissed on every outcome before the reply is read.
        dismissDialog();
        if (response != null) {
            try {
                // Code 0 reloads the device list and shows success. Otherwise the server message
                // is shown only when StringUtils detects that it is in the app's current language;
                // every other case, including a null response, shows the generic failure.
                if (response.getCode() == 0) {//成功
                    //请求列表
                    loadMyCameraListFromWebServer();
                    getHelper().showMessage(getString(R.string.main_share_permission_success), 2);
                    return;
                }
                //失败
                String serverMsg = response.getMsg();
                if (!TextUtils.isEmpty(serverMsg)) {
                    String curAppLanguageFromServerMsg = StringUtils.detectLanguageByCharRange(serverMsg); //检测消息字符串的语言种类 zh en, ja, ko
                    String curAppLanguage = Locale.getDefault().getLanguage();//获取当前应用的语言种类
                    if (curAppLanguage.equals(curAppLanguageFromServerMsg)) {//服务器消息与当前APP语言一致，展示后台消息给用户看
                        getHelper().showMessage(serverMsg, 3);
                        return;
                    }
                }
            } catch (Exception exp) {
                LogUtils.eTag(TAG, "verifyShareDevice onSuccess but Exception:" + exp.getMessage() + exp.getCause());
                exp.printStackTrace();
            }
        }
        getHelper().showMessage(getString(R.string.comm_fail), 3);
    }

    private void handleVerifyShareError(Throwable throwable) {
        // A network failure dismisses the dialog and shows the no-network message.
        LogUtils.eTag(TAG, "verifyShareDevice throwable:" + throwable.getMessage() + throwable.getCause());
        dismissDialog();
        getHelper().showMessage(R.string.comm_no_network, 3);
    }

    private void updateBleDeviceInfo(Device device, BleDeviceInfoDataEvent bleDeviceInfoDataEvent) {
        // Applies a successful BLE read: records it for getFullUid, upgrades short UIDs in the
        // selected and pending devices, persists the identity and the device, and sets the SIM
        // fields. sim_error_code receives the work status and user_error_code receives the SIM
        // error code.
        this.bleUidLists.add(bleDeviceInfoDataEvent);
        setFullUidToDevice(bleDeviceInfoDataEvent.getUid(), bleDeviceInfoDataEvent.getIccid(), bleDeviceInfoDataEvent.getUser_iccid());
        LocalDeviceDataStore.saveBleIdentity(getApplication(), bleDeviceInfoDataEvent.getUid(), bleDeviceInfoDataEvent.getIccid());
        LocalDeviceDataStore.saveBleDevice(getApplication(), device);
        device.deviceInfo.sim_error_code = bleDeviceInfoDataEvent.getWork_status();
        device.deviceInfo.user_error_code = bleDeviceInfoDataEvent.getSim_error_code();
        // A negative index leaves slot and eSIM flag unchanged; index 1 maps to slot 2 with eSIM
        // in use, any other index to slot 1 without. Example: index 0 gives slot 1 and
        // using_card_is_esim false.
        if (bleDeviceInfoDataEvent.getSim_index() >= 0) {
            device.deviceInfo.sim_slot_id = bleDeviceInfoDataEvent.getSim_index() == 1 ? 2 : 1;
            boolean usingEsim = true;
            boolean isSimIndexOne = bleDeviceInfoDataEvent.getSim_index() == 1;
            DeviceInfo deviceInfo = device.deviceInfo;
            if (!isSimIndexOne) {
                usingEsim = false;
            }
            deviceInfo.using_card_is_esim = usingEsim;
        }
    }

    private double toDouble(String value) {
        // Returns 0.0 for null, empty or non-numeric text, so a bad coordinate becomes 0.
        try {
            return Double.parseDouble(value);
        } catch (Exception e) {
            return 0.0d;
        }
    }

    private List<Integer> toIntegerList(List<Long> list) {
        // Drops null entries and narrows each value with intValue, so values outside the int range
        // wrap around.
        List<Integer> result = new ArrayList<>();
        if (list != null) {
            for (Long l : list) {
                if (l != null) {
                    result.add(Integer.valueOf(l.intValue()));
                }
            }
        }
        return result;
    }

    private List<DeviceListJsonV2Bean.DataBean.GeoPoint> toLegacyGeoPoints(List<UbiaApiType_GeoPointInfo> list) {
        // Copies only non-null points; a null input gives an empty list, never null.
        List<DeviceListJsonV2Bean.DataBean.GeoPoint> result = new ArrayList<>();
        if (list != null) {
            for (UbiaApiType_GeoPointInfo geoPointInfo : list) {
                if (geoPointInfo != null) {
                    DeviceListJsonV2Bean.DataBean.GeoPoint geoPoint = new DeviceListJsonV2Bean.DataBean.GeoPoint();
                    geoPoint.setAccuracy_m(geoPointInfo.accuracy_m);
                    geoPoint.setAt(geoPointInfo.at);
                    geoPoint.setCoord_system(geoPointInfo.coord_system);
                    geoPoint.setLat(geoPointInfo.lat);
                    geoPoint.setLon(geoPointInfo.lon);
                    geoPoint.setSource(geoPointInfo.source);
                    result.add(geoPoint);
                }
            }
        }
        return result;
    }

    private List<DeviceListJsonV2Bean.DataBean.ZjChildDevices> toLegacyZjChildDevices(List<UbiaApiType_DeviceListApChildDevice> list) {
        List<DeviceListJsonV2Bean.DataBean.ZjChildDevices> result = new ArrayList<>();
        if (list != null) {
            // ZjChildDevices is an inner class, so it needs an enclosing DataBean instance
            DeviceListJsonV2Bean.DataBean dataBean = new DeviceListJsonV2Bean.DataBean();
            for (UbiaApiType_DeviceListApChildDevice childDevice : list) {
                if (childDevice != null) {
                    DeviceListJsonV2Bean.DataBean.ZjChildDevices zjChildDevices = dataBean.new ZjChildDevices();
                    zjChildDevices.setAp_pairing_type(childDevice.ap_pairing_type);
                    zjChildDevices.setDevice_uid(childDevice.device_uid);
                    // A missing slot is stored as -1.
                    Integer slot = childDevice.slot;
                    zjChildDevices.setSlot(slot == null ? -1 : slot.intValue());
                    result.add(zjChildDevices);
                }
            }
        }
        return result;
    }

    private long toNoticeCountdown(long timestamp) {
        // Seconds from now until timestamp: a pause ending an hour from now gives 3600, and a past
        // or zero timestamp gives a negative value.
        return timestamp - (System.currentTimeMillis() / 1000);
    }

    private void setFullUidToDevice(String uid, String iccid, String userIccid) {
        // Replaces a short BLE UID with the full one read from the device. The selected device is
        // updated when its UID equals uid or is a six-character prefix of it. In bleAddDeviceList
        // the first entry whose UID is at most six characters and a prefix of uid, or equal to it,
        // is updated and the scan stops. Example: a pending entry "AB12CD" becomes "AB12CD3456"
        // when that full UID is read.
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        // devUid and devIccid are overwritten even when no listed device matches.
        this.devUid = uid;
        this.devIccid = iccid;
        Device device = this.selBleDevice;
        if (device != null && !TextUtils.isEmpty(device.getUid()) && (uid.equals(this.selBleDevice.getUid()) || (this.selBleDevice.getUid().length() == 6 && uid.startsWith(this.selBleDevice.getUid())))) {
            this.selBleDevice.setUid(uid);
            if (!TextUtils.isEmpty(iccid)) {
                this.selBleDevice.deviceInfo.iccid = iccid;
            }
            if (!TextUtils.isEmpty(userIccid)) {
                this.selBleDevice.deviceInfo.user_iccid = userIccid;
            }
        }
        Iterator<Device> it = this.bleAddDeviceList.iterator();
        while (true) {
            if (it.hasNext()) {
                Device next = it.next();
                if (next == null || next.getUid() == null) {
                    continue;
                } else {
                    // a 6-char short uid (from BLE) matches the full uid by prefix
                    if (next.getUid().length() <= 6 && uid.startsWith(next.getUid()) || uid.equals(next.getUid())) {
                        next.setUid(uid);
                        if (!TextUtils.isEmpty(iccid)) {
                            next.deviceInfo.iccid = iccid;
                        }
                        // The relay flow is notified with the updated device; both branches stop
                        // after the first match.
                        if (this.isNeedGotoRelayPage) {
                            this.gotoRelayUidEventData.postValue(next);
                            return;
                        }
                        return;
                    }
                }
            } else {
                return;
            }
        }
    }

    /**
     * Inserts or replaces by the first six UID characters. It returns the replaced index, or the
     * new size after an append: appending to an empty list returns 1, and adding the same device
     * again returns 0. A null device or UID returns 0 without touching the list.
     */
    public int addDeviceToList(Device device) {
        String uid;
        if (device == null || device.getUid() == null) {
            return 0;
        }
        if (this.bleAddDeviceList == null) {
            this.bleAddDeviceList = new ArrayList<>();
        }
        if (device.getUid().length() > 6) {
            uid = device.getUid().substring(0, 6);
        } else {
            uid = device.getUid();
        }
        for (int i = 0; i < this.bleAddDeviceList.size(); i++) {
            Device existing = this.bleAddDeviceList.get(i);
            // contains rather than startsWith: the stored UID only has to include the
            // six-character prefix somewhere.
            if (existing != null && existing.getUid() != null && existing.getUid().contains(uid)) {
                this.bleAddDeviceList.set(i, device);
                return i;
            }
        }
        this.bleAddDeviceList.add(device);
        return this.bleAddDeviceList.size();
    }

    /**
     * Same matching as addDeviceToList for the repair list, but a null device or UID returns -1.
     */
    public int addDeviceToRepairList(Device device) {
        String uidPrefix;
        if (device == null || device.getUid() == null) {
            return -1;
        }
        if (this.bleRepareDeviceList == null) {
            this.bleRepareDeviceList = new ArrayList<>();
        }
        if (device.getUid().length() > 6) {
            uidPrefix = device.getUid().substring(0, 6);
        } else {
            uidPrefix = device.getUid();
        }
        for (int i = 0; i < this.bleRepareDeviceList.size(); i++) {
            Device existing = this.bleRepareDeviceList.get(i);
            if (existing != null && existing.getUid() != null && existing.getUid().contains(uidPrefix)) {
                this.bleRepareDeviceList.set(i, device);
                return i;
            }
        }
        this.bleRepareDeviceList.add(device);
        return this.bleRepareDeviceList.size();
    }

    /**
     * Returns true only when the device was appended; a match by six-character prefix is replaced
     * in place and returns false.
     */
    public boolean addDeviceToSaveRepairList(Device device) {
        String uidPrefix;
        if (device == null || device.getUid() == null) {
            return false;
        }
        if (this.savebleRepareDeviceList == null) {
            this.savebleRepareDeviceList = new ArrayList<>();
        }
        if (device.getUid().length() > 6) {
            uidPrefix = device.getUid().substring(0, 6);
        } else {
            uidPrefix = device.getUid();
        }
        for (int i = 0; i < this.savebleRepareDeviceList.size(); i++) {
            Device existing = this.savebleRepareDeviceList.get(i);
            if (existing != null && existing.getUid() != null && existing.getUid().contains(uidPrefix)) {
                this.savebleRepareDeviceList.set(i, device);
                return false;
            }
        }
        this.savebleRepareDeviceList.add(device);
        return true;
    }

    /**
     * Starts the add-flow card check and is skipped when both UID and ICCID are empty. The reply
     * goes to onCheckBindIssueResponse, which may continue with getCardService, getServiceNoadd
     * and finally checkDevicePlanICCIDData.
     */
    @SuppressLint("CheckResult")
    public void checkBindIssue(String uid, String iccid) {
        if (!TextUtils.isEmpty(uid) || !TextUtils.isEmpty(iccid)) {
            UbiaApiType_QueryDeviceBindIssueRequest request = new UbiaApiType_QueryDeviceBindIssueRequest();
            request.iccid = iccid;
            request.uid = uid;
            ServerApiClient.getApiService().callQueryDeviceBindIssue(request).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                    response -> onCheckBindIssueResponse(uid, iccid, response),
                    throwable -> onCheckBindIssueError(throwable));
        }
    }

    public void accountLink(String password) {
        // Links the account using the stored token and user name. The password is hashed with
        // hmac_sha1, Base64-encoded and passed through get_replace_str before sending. Code 0
        // dismisses the dialog, stores the plain password on the user and reloads devices and
        // families; 20005 shows the wrong-password message; any other code shows the server's msg.
        // Malformed JSON is only logged.
        AccountLinkJsonBean accountLinkJsonBean = new AccountLinkJsonBean();
        accountLinkJsonBean.setToken(getHelper().getConfig("TOKEN"));
        accountLinkJsonBean.setAccount(getHelper().getConfig("USER_NAME"));
        accountLinkJsonBean.setPassword(new HttpClient().get_replace_str(new String(Base64.encode(hmac_sha1.getHmacSHA1(password, "")))));
        accountLinkJsonBean.setDo_link(true);
        NewApiHttpClient.getInstance().accountLink(getApplication(), accountLinkJsonBean, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The body is decoded with the platform default charset.
                String response = new String(responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    String message = jsonObject.getString("msg");
                    LogUtils.dTag(MainCameraViewModel.this.TAG, "accountLink response=" + response);
                    if (code == 0) {
                        MainCameraViewModel.this.getHelper().showMessage(MainCameraViewModel.this.getString(R.string.comm_success), 2);
                        DialogUtil.getInstance().getDialog().dismiss();
                        UserManager.getInstance().getUser().setUserPassword(password);
                        MainCameraViewModel.this.loadMyCameraListFromWebServer();
                        MainCameraViewModel.this.getFamilyList();
                    } else if (code == 20005) {
                        MainCameraViewModel.this.getHelper().showMessage(R.string.player_fail_wrong_password);
                    } else {
                        MainCameraViewModel.this.getHelper().showMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                super.onSuccess(statusCode, headers, responseBody);
            }
        });
    }

    public void clearBleDeviceList() {
        ArrayList<Device> list = this.bleAddDeviceList;
        if (list != null) {
            list.clear();
        }
    }

    public void clearBleDeviceRepairList() {
        ArrayList<Device> list = this.bleRepareDeviceList;
        if (list != null) {
            list.clear();
        }
    }

    public void checkRegPush(UbiaApiType_GetEventNotificationReplyData.Data data) {
        if (data.items != null) {
            Iterator<String> it = data.items.iterator();
            while (it.hasNext()) {
                String next = it.next();
            }
        }
    }

    public void checkRemoveIgnoreDeviceFromAddList() {
        // Removes entries that the BleManager ignore lists mark for add or for repair, walking
        // backwards so each removal does not shift indices still to be visited.
        if (!this.bleAddDeviceList.isEmpty()) {
            for (int i = this.bleAddDeviceList.size() - 1; i >= 0; i--) {
                Device device = this.bleAddDeviceList.get(i);
                if (device != null && device.getUid() != null && BleManager.isUidInIgnoreBleList_Add(device.getUid())) {
                    this.bleAddDeviceList.remove(i);
                    LogUtils.dTag(this.TAG, "checkRemoveIgnore bleAddDeviceList remove:" + device.getUid());
                }
            }
        }
        if (!this.bleRepareDeviceList.isEmpty()) {
            for (int i = this.bleRepareDeviceList.size() - 1; i >= 0; i--) {
                Device device = this.bleRepareDeviceList.get(i);
                if (device != null && device.getUid() != null && BleManager.isUidInIgnoreBleList_Repair(device.getUid())) {
                    this.bleRepareDeviceList.remove(i);
                    LogUtils.dTag(this.TAG, "checkRemoveIgnore bleRepareDeviceList remove:" + device.getUid());
                }
            }
        }
    }

    public void checkRepairCardInfo(BleDeviceInfoDataEvent bleDeviceData) {
        // If the device is already listed with the same ICCID, its ourSim decides the card marker
        // and the flow finishes at once; otherwise the card service is queried in "for_4g_repair"
        // mode. setValue is used, so this must be called on the main thread.
        Device deviceFromPageListOk = getDeviceFromPageListOk(bleDeviceData.getUid(), bleDeviceData.getIccid());
        if (deviceFromPageListOk != null) {
            if (deviceFromPageListOk.deviceInfo.ourSim == 1) {
                this.is4GCardNoFromUbia = 0;
            } else {
                this.is4GCardNoFromUbia = 1;
            }
            this.isNeedGetInfoFromListRepair = false;
            this.getBleDeviceInfoFinishData.setValue(true);
            return;
        }
        this.isNeedGet4GCardInfo = true;
        getCardService(bleDeviceData.getUid(), bleDeviceData.getIccid(), "for_4g_repair");
    }

    public void checkT33AOV(MainActivity activity, Device device) {
        // Expired devices need Bluetooth: with permission and Bluetooth on, live view opens only
        // when BleManager sees the device nearby, otherwise a dialog asks for it; a missing
        // permission and Bluetooth turned off each show their own dialog. Devices that are not
        // expired open live view directly.
        if (activity == null) {
            return;
        }
        if (device.deviceInfo.isExpire) {
            if (activity.isHasBluePermission && activity.isBlueOpen) {
                if (!BleManager.hasNearbyDevice(device.deviceInfo.UID)) {
                    this.showT32AOVDialogData.postValue(getString(R.string.pay_flow_has_expired) + "." + getString(R.string.main_if_your_device_is_nearby));
                    return;
                }
                this.gotoLiveData.postValue(device.getUid());
                return;
            } else if (!activity.isHasBluePermission) {
                this.showT32AOVDialogData.postValue(getString(R.string.pay_flow_has_expired) + "." + getString(R.string.main_please_enable_bluetooth));
                return;
            } else {
                this.showT32AOVDialogData.postValue(getString(R.string.pay_flow_has_expired) + "." + getString(R.string.main_bluetooth_is_not_turned_on));
                return;
            }
        }
        this.gotoLiveData.postValue(device.getUid());
    }

    public String getCountryName(String hexCode) {
        // Parses hexCode as base 16, maps the number to an ISO code and returns the name at the
        // same index of the parallel country arrays. Non-hex input or no match gives "UNKOWN".
        try {
            String currentLocaltionISOCountryCodeString = StringUtils.getCurrentLocaltionISOCountryCodeString(Integer.parseInt(hexCode, 16));
            String[] countryNames = getApplication().getResources().getStringArray(R.array.country_name_list);
            String[] countryCodes = getApplication().getResources().getStringArray(R.array.country_code_list);
            for (int i = 0; i < countryNames.length; i++) {
                if (currentLocaltionISOCountryCodeString.equals(countryCodes[i])) {
                    return countryNames[i];
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "UNKOWN";
    }

    public void getBleDeviceInfoForAdd(Device device, BleDeviceInfoTask.Callback callback) {
        // Add-flow BLE read using the withTimeout task construction.
        getBleDeviceInfo(device, false, true, callback);
    }

    public void clearSaveBleDeviceRepairList() {
        ArrayList<Device> list = this.savebleRepareDeviceList;
        if (list != null) {
            list.clear();
        }
    }

    /**
     * Queries card services for one ICCID, or for none when it is empty, and remembers the UID and
     * ICCID in devUid and devIccid before the request is sent; modeFor is only logged.
     * onCardServiceResponse decides the next step.
     */
    @SuppressLint("CheckResult")
    public void getCardService(String uid, String iccid, String modeFor) {
        LogUtils.iTag(this.TAG, "getCardService uid=" + uid + ",iccid=" + iccid + ",isNeedGet4GCardInfo=" + this.isNeedGet4GCardInfo + ",mode_for=" + modeFor);
        UbiaApiType_CardServicesRequest request = new UbiaApiType_CardServicesRequest();
        this.devIccid = iccid;
        this.devUid = uid;
        request.iccids = new ArrayList<>();
        if (!TextUtils.isEmpty(iccid)) {
            request.iccids.add(iccid);
        }
        ServerApiClient.getApiService().callCardServices(request).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                response -> onCardServiceResponse(uid, iccid, response),
                throwable -> onCardServiceError(uid, iccid, throwable));
    }

    public String getCountryCode(String countryName) {
        // Reverse of getCountryName: returns the upper-case hex of the numeric code for the named
        // country, or null when no name matches; any exception posts showAddLocalFailData before
        // returning null.
        try {
            String[] countryNames = getApplication().getResources().getStringArray(R.array.country_name_list);
            String[] countryCodes = getApplication().getResources().getStringArray(R.array.country_code_list);
            for (int i = 0; i < countryNames.length; i++) {
                if (countryNames[i].equals(countryName)) {
                    return Integer.toHexString(StringUtils.getCurrentLocaltionISOCountryCodeNumber(countryCodes[i])).toUpperCase();
                }
            }
        } catch (Exception e) {
            this.showAddLocalFailData.postValue(true);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Asks the server to activate a small plan on the card; onDo4GPlanSmallRechargeResponse
     * interprets the result string.
     */
    @SuppressLint("CheckResult")
    public void do4GPlanSmallRecharge(String deviceId, String iccid) {
        LogUtils.iTag(this.TAG, "do 4GPlan Small Recharge deviceid=" + deviceId + ",iccid=" + iccid);
        UbiaApiType_TryFixForAdd4gDeviceRequest request = new UbiaApiType_TryFixForAdd4gDeviceRequest();
        request.device_id = deviceId;
        request.iccid = iccid;
        ServerApiClient.getApiService().callTryFixForAdd4gDevice(request).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                response -> onDo4GPlanSmallRechargeResponse(deviceId, iccid, response),
                throwable -> onDo4GPlanSmallRechargeError(deviceId, iccid, throwable));
    }


    public void getDeviceDynamicInfo(List<String> uidList, boolean want_battery_and_signal) {

        // Refreshes battery, online state, signal and traffic for the given UIDs, or, when uidList
        // is null, for the first 20 devices of the shared list, falling back to the database when
        // that list is empty. The reply also carries notifications, handled as in the list reply.
        // Explicit lists post refreshAdapterData true; the default list posts false only when no
        // list fetch is running and the sorted list is not empty.
        if (!isDeviceListSessionActive()) {
            return;
        }
        DynamicJsonBeanV2 dynamicJsonBeanV2 = new DynamicJsonBeanV2();
        List<String> uidListCopy = uidList;
        try {
            if (uidListCopy == null) {
                uidListCopy = new ArrayList<>();
                List<Device> deviceList = DeviceManagerment.DeviceList;
                if (deviceList != null) {
                    if (deviceList.isEmpty() && deviceDB != null) {
                        deviceList = deviceDB.getDeviceFormDatabase();
                    }
                    if (deviceList != null && !deviceList.isEmpty()) {
                        // Caps the default batch at 20 UIDs, the same count as MAX_PAGE_NUM.
                        int length = deviceList.size() <= 20 ? deviceList.size() : 20;
                        for (int i = 0; i < length; i++) {
                            uidListCopy.add(deviceList.get(i).getUid());
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (uidListCopy.size() > 0) {
            //get dynamic info
            DynamicJsonBeanV2.ReqGetDynamicInfoBean reqGetDynamicInfoBean = new DynamicJsonBeanV2().new ReqGetDynamicInfoBean();
            reqGetDynamicInfoBean.setUids(uidListCopy);
            reqGetDynamicInfoBean.setWant_app_config(true);
            reqGetDynamicInfoBean.setWant_flow_info(true);
            reqGetDynamicInfoBean.setWant_ticket_new_reply(true);
            reqGetDynamicInfoBean.setWant_battery_and_signal(want_battery_and_signal);
            dynamicJsonBeanV2.setReq_get_dynamic_info(reqGetDynamicInfoBean);
            // true when the caller supplied the UIDs; decides which refreshAdapterData value is
            // posted.
            boolean finalUidListCopy = uidList != null;
            NewApiHttpClient.getInstance().appForegroundAggregate(getApplication(), dynamicJsonBeanV2, new JsonHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Throwable error, JSONArray errorResponse) {
                    super.onFailure(statusCode, error, errorResponse);
                }

                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    List<Device> DeviceList = DeviceManagerment.DeviceList;
                // The session is checked again when the reply arrives, because the account may
                // have changed during the request.
                if (!isDeviceListSessionActive()) {
                    return;
                }
                    try {
                        int state = response.optInt("code");
                        if (state == 0) {
                            // The raw JSON is re-parsed with Gson into the typed reply; a missing
                            // data part throws and the outer catch drops the whole update.
                            DynamicJsonBeanV2.Resp resp = new Gson().fromJson(response.toString(), DynamicJsonBeanV2.Resp.class);

                            List<DynamicJsonBeanV2.Resp.DataBean.ReplyGetDynamicInfoBean.DynamicStatesBean> dynamicStates = resp.getData().getReply_get_dynamic_info().getDynamic_states();
                            for (DynamicJsonBeanV2.Resp.DataBean.ReplyGetDynamicInfoBean.DynamicStatesBean statesBean : dynamicStates) {
                                for (Device device : DeviceList) {
                                    try {
                                        if (statesBean.getDevice_uid().equals(device.getUid())) {
                                            device.deviceInfo.battery = statesBean.getBattery();
                                            device.deviceInfo.status = Integer.parseInt(statesBean.getOnline_state());
                                            device.deviceInfo.signal = statesBean.getSignal();
                                            device.deviceInfo.battery_flag = statesBean.isBattery_flag();
                                            device.deviceInfo.expire_utc = statesBean.getExpire_utc();
                                            device.deviceInfo.needDynamicInfoStatus = 2;
                                            device.deviceInfo.active_utc = statesBean.getLatest_active_utc();
                                            // Traffic values of 0 are treated as not sent and keep
                                            // the previous text.
                                            if (statesBean.getTraffic_remain() != 0)
                                                device.deviceInfo.traffic_remain = String.valueOf(statesBean.getTraffic_remain());
                                            if (statesBean.getTraffic_end() != 0)
                                                device.deviceInfo.traffic_end = String.valueOf(statesBean.getTraffic_end());
                                            device.deviceInfo.is_freq_pir = statesBean.getIs_freq_pir();
                                            device.deviceInfo.setIs_low_power(statesBean.getIs_low_power());
                                            break;
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }
                            // Notifications in the dynamic reply go through the same handlers as
                            // in the list reply, plus checkRegPush.
                            if (resp.getData() != null) {
                                checkShareNotificationEvent(resp.getData().getReply_get_notification());
                                checkEsimNotificationEvent(resp.getData().getReply_get_notification());
                                checkRegPush(resp.getData().getReply_get_notification());
                            }
                            if (finalUidListCopy) {
                                refreshAdapterData.postValue(true);
                            } else if ((!UbiaApplication.isGetDeviceList) && !DeviceManagerment.sortDeviceList.isEmpty()) {
                                refreshAdapterData.postValue(false);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    super.onSuccess(statusCode, response);
                }
            });

        }
    }

    public void getDeviceFormDatabase() {
        // Rebuilds the in-memory list only while the device-list session is still current.
        runForDeviceListSession(this::readDeviceFormDatabase);
    }

    public Device getDeviceFromListAndRelay(String uid) {
        // Relay routers are searched first, so a relay with the same UID as a camera wins.
        if (TextUtils.isEmpty(uid)) return null;
        // 先在中继ID中寻找设备,
        if (relayDeviceLists != null && !relayDeviceLists.isEmpty()) {
            Device deviceFromRelay = getDeviceFromRelay(uid);
            if (deviceFromRelay != null) return deviceFromRelay;
        }
        // 再在真实设备中寻找设备,
        if (DeviceManagerment.DeviceList != null && !DeviceManagerment.DeviceList.isEmpty()) {
            for (Device item : DeviceManagerment.DeviceList) {
                if (item != null && item.getUid() != null) {
                    if (uid.equals(item.getUid())) {
                        return item;
                    }
                }
            }
        }
        return null;
    }

    public Device getDeviceFromPageListOk(String uid, String iccid) {
        // Returns the listed device only when both ICCIDs are known and
        // EsimRegionRepairPolicy.sameIccid accepts them; the log message labels this as the first
        // 19 digits matching.
        if (TextUtils.isEmpty(uid)) return null;

        Device deviceVar = DeviceManagerment.getDevice(uid);
        if (null != deviceVar) {
            String iccid2 = deviceVar.deviceInfo.iccid;
            if (iccid2 != null && iccid != null) {
                boolean sameCardOk = EsimRegionRepairPolicy.sameIccid(iccid, iccid2);
                LogUtils.iTag(TAG, "getDeviceFromPageList 卡号前19位相同=" + sameCardOk);
                if (sameCardOk) return deviceVar;
            }
        }
        return null;
    }

    public Device getDeviceFromRelay(String uid) {
        // Exact UID match against the relay list only.
        if (TextUtils.isEmpty(uid)) return null;
        if (relayDeviceLists != null && !relayDeviceLists.isEmpty()) {
            for (Device item : relayDeviceLists) {
                if (item != null && item.getUid() != null) {
                    if (uid.equals(item.getUid())) {
                        return item;
                    }
                }
            }
        }
        return null;
    }

    public Device getDeviceFromSaveRepair(Device rPairDevice) {
        // Matches when the given UID contains a saved UID, so a saved short UID finds the device
        // that now carries the full UID.
        if (rPairDevice == null || rPairDevice.getUid() == null || savebleRepareDeviceList.isEmpty())
            return null;
        for (int i = 0; i < savebleRepareDeviceList.size(); i++) {
            Device hadSaveDevice = savebleRepareDeviceList.get(i);
            if (hadSaveDevice != null && hadSaveDevice.getUid() != null) {
                if (rPairDevice.getUid().contains(hadSaveDevice.getUid())) {
                    return hadSaveDevice;
                }
            }

        }
        return null;
    }

    /**
     * Starts a full list refresh: shows the wait dialog, clears battery and loaded state on every
     * listed device, then requests the V2 list on an io thread. Reply and failure both go through
     * the device-list session gate.
     */
    @SuppressLint("all")
    public void getDeviceList() {
        if (!isDeviceListSessionActive()) {
            return;
        }
        LogUtils.dTag(TAG, "getDeviceList start ======================");
        try {
            dissmissAndShowWaitDialogData.postValue(true);
            for (Device device : DeviceManagerment.DeviceList) {
                // Reset so readDeviceFormDatabase takes battery values from the new rows and
                // getDeviceDynamicInfo can mark the device loaded again.
                device.deviceInfo.needDynamicInfoStatus = 0;
                device.deviceInfo.battery = 0;
                device.deviceInfo.battery_flag = false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        final UbiaApiType_DeviceListV2Request req = new UbiaApiType_DeviceListV2Request();
        Disposable disposable = ServerApiClient.getApiService().callGetDeviceListV2(req)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(
                        reply -> onDeviceListResponse(reply),
                        error -> onDeviceListFailure(error)
                );
        addSubscribe(disposable);
    }


    /**
     * Checks purchasable packages for the device. The second argument is stored as devIccid and
     * passed on as the ICCID to getServiceNoadd when packages exist.
     */
    @SuppressLint("all")
    public void getDevicePayService(String devUid, String uid) {
        this.devIccid = uid;
        this.devUid = devUid;

        UbiaApiType_GetCardFlowPackagesV3Request packagesV2Request = new UbiaApiType_GetCardFlowPackagesV3Request();
        packagesV2Request.device_uid = devUid;
        packagesV2Request.token = getHelper().getConfig("TOKEN");
        ServerApiClient.getApiService().callGet4GPackagesPurchasableV3(packagesV2Request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> onDevicePayServiceResponse(devUid, uid, response),
                        error -> onDevicePayServiceFailure(error));
    }

    public List<Device> getDevicesByKey(String key) {
        // Filters the sorted list by nickname substring, so an empty key matches every device. If
        // a nickname is null, the exception returns the shared sorted list object itself rather
        // than a filtered copy.
        List<Device> deviceLists = new ArrayList<>();
        try {
            for (Device device : DeviceManagerment.sortDeviceList) {
                if (device.deviceInfo != null) {
                    if (device.deviceInfo.nickName.contains(key)) {
                        deviceLists.add(device);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            deviceLists = DeviceManagerment.sortDeviceList;
        }
        return deviceLists;
    }

    public void getDiagDoc(Device device) {
        // Requests diagnostic help for a device and posts an OfflineReason with the joined tips;
        // the device is remembered in onlineStateDevice first.
        onlineStateDevice = device;
        DiagHelpDocJsonBean diagHelpDocJsonBean = new DiagHelpDocJsonBean();
        diagHelpDocJsonBean.setModel_num(device.deviceInfo.modelNum + "");
        diagHelpDocJsonBean.setUid(device.getUid());
        diagHelpDocJsonBean.setStatuses(new ArrayList<>());//没有设置错误代码，默认为空
        NewApiHttpClient.getInstance().getDiagHelpDoc(diagHelpDocJsonBean, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                getHelper().showMessage(getString(R.string.login_neterror));
                super.onFailure(statusCode, headers, responseBody, error);
            }

            @Override
            public void onFinish() {
            }


            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                try {
                    String reponse = new String(responseBody);
                    LogUtils.dTag(TAG, "getDiagDoc response:" + reponse);
                    JSONObject getDiagDocJson = new JSONObject(reponse);
                    int code = getDiagDocJson.getInt("code");
                    if (code == 0) {
                        DiagHelpDocJsonBean.Resp diagHelpDocJsonResp = new Gson().fromJson(reponse, DiagHelpDocJsonBean.Resp.class);
                        List<DiagHelpDocJsonBean.Resp.DataBean.DiagHelpDocsBean> diagHelpDocs = diagHelpDocJsonResp.getData().getDiag_help_docs();
                        StringBuffer stringBuffer = new StringBuffer();
                        // 列表为空时在此抛出异常，不再发送结果
                        diagHelpDocJsonResp.getData().getDiag_help_docs().get(0).getStatus();
                        String cellDataOutStatus = "";
                        // Each tip becomes "*tip" plus a newline, with an extra newline between
                        // tips; two tips A and B give "*A", a blank line, "*B" and a final
                        // newline.
                        for (int i = 0; i < diagHelpDocs.size(); i++) {
                            DiagHelpDocJsonBean.Resp.DataBean.DiagHelpDocsBean item = diagHelpDocs.get(i);
                            stringBuffer.append("*" + item.getTip());
                            stringBuffer.append("\n");
                            if (item.getStatus().contains("cell_data_out")) {
                                cellDataOutStatus = item.getStatus();
                            }

                            if (i != diagHelpDocs.size() - 1) {
                                stringBuffer.append("\n");
                            }
                        }
                        String content = stringBuffer.toString();
                        // Reason 3 is posted when any doc status contains "cell_data_out", and
                        // reason 1 otherwise. cellDataOutStatus holds the last matching status.
                        if (cellDataOutStatus.contains("cell_data_out")) {
                            offlineStatusData.postValue(new OfflineReason(3, content, device.getUid(), device.deviceInfo.iccid, device.deviceInfo.nickName));
                        } else {
                            offlineStatusData.postValue(new OfflineReason(1, content, device.getUid(), device.deviceInfo.iccid, device.deviceInfo.nickName));
                        }

                    } else if (code == 10004) {
                        // Code 10004 posts showTokenTimeoutData; any other non-zero code shows the
                        // server's msg.
                        showTokenTimeoutData.postValue(true);
                    } else {
                        getHelper().showMessage(getDiagDocJson.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void getEsimDeviceInfo(Device device, BleDeviceInfoTask.Callback callback) {
        // A BLE read followed by the server add-info check with its 30-second timeout; a failed
        // BLE result passes straight to callback.
        getBleDeviceInfo(device, false, (result) -> onEsimDeviceInfoResult(callback, result));
    }

    public void getFamilyList() {
        // Replaces the local family table with the server list: the table is wiped first, then one
        // row per family is added. Only code 0 with msg "success" triggers the rewrite; failures
        // are ignored.
        FamilyJsonBean jsonBean = new FamilyJsonBean();
        FamilyJsonBean.FamilyList familyListBase = jsonBean.new FamilyList();
        familyListBase.setToken(getHelper().getConfig("TOKEN"));
        NewApiHttpClient.getInstance().getFamilyList(getApplication(), familyListBase, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    FamilyJsonBean.FamilyList.Result resultsFamilyList = new Gson().fromJson(response.toString(), FamilyJsonBean.FamilyList.Result.class);
                    if (resultsFamilyList != null && resultsFamilyList.getCode() == 0 && resultsFamilyList.getMsg().equals("success")) {
                        LocalDB localDB = new LocalDB(getApplication());
                        localDB.cleanLocal();//清空数据库
                        List<FamilyJsonBean.FamilyList.Result.Data> familyListResults = resultsFamilyList.getData();
                        if (familyListResults != null && familyListResults.size() > 0) {
                            for (FamilyJsonBean.FamilyList.Result.Data data : familyListResults
                            ) {
                                LocalInfo localInfo = new LocalInfo();
                                localInfo.setId(data.getId());
                                localInfo.setLocalName(data.getName());
                                localInfo.setProvince(data.getProvince());
                                localInfo.setCity(data.getCity());
                                localInfo.setAddr_1(data.getAddr_1());
                                localInfo.setAddr_2(data.getAddr_2());
                                localInfo.setZip_code(data.getZip_code());
                                localInfo.setCountry_code(data.getCountry_code());
                                // The hex country code becomes a name through getCountryName,
                                // which gives "UNKOWN" when nothing matches.
                                localInfo.setCountryName(getCountryName(data.getCountry_code()));
                                localInfo.setZoneId(data.getZone_id());
                                localInfo.setLbsCode(data.getLbs_code());
                                if (data.getGeo_info() != null) {
                                    localInfo.setLatitude(data.getGeo_info().getLatitude());
                                    localInfo.setLongitude(data.getGeo_info().getLongitude());
                                }
                                localDB.addLocal(localInfo);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public String getFullDeviceUid(String uid) {
        // Falls back from uid to the selected BLE device and then to devUid, and expands a UID of
        // six characters or fewer through DeviceManagerment.getDevice. When nothing better is
        // found the input comes back unchanged, so an empty string can be returned.
        if (TextUtils.isEmpty(uid)) {
            if (selBleDevice != null) uid = selBleDevice.getUid();
        }
        if (TextUtils.isEmpty(uid)) {
            if (devUid != null)
                uid = devUid;
        }

        if (uid == null) return uid;
        // 短UID时，查找已知设备的完整UID
        if (uid.length() <= 6) {
            Device device = DeviceManagerment.getDevice(uid);
            if (device != null) uid = device.getUid();
        }
        return uid;
    }

    public String getFullUid(String uid) {
        // Returns the first UID read over BLE since onStart that starts with uid, or null when
        // none matches or nothing has been read.
        if (uid == null || bleUidLists == null || bleUidLists.isEmpty()) return null;
        for (BleDeviceInfoDataEvent item : bleUidLists) {
            if (item != null) {
                String fullUid = item.getUid();
                final boolean b = fullUid.startsWith(uid);
                if (b) {
                    return fullUid;
                }
            }
        }
        return null;
    }

    public void getHttpToken() {
        // Copies the stored token and token secret into the shared HttpClient instance.
        String token = getHelper().getConfig("TOKEN");
        String tokenSecret = getHelper().getConfig("TOKEN_SECRET");
        HttpClient.getInstance().setToken(token, tokenSecret);

    }

    /**
     * Fetches the chat group for a device, sending the value as device_sn when QRcodeUtil
     * recognises it as a serial number and as device_uid otherwise; the title travels with the
     * result to imGroupLiveData.
     */
    @SuppressLint("all")
    public void getIMGroup(String uid, String nameIM, String groupType) {
        this.titleIM = nameIM;
        final UbiaApiType_GetAppUserGroupRequest req = new UbiaApiType_GetAppUserGroupRequest();
        if(QRcodeUtil.isSN(uid)){
            req.device_sn = uid;
        }else{
            req.device_uid = uid;
        }

        req.group_type = groupType;
        ServerApiClient.getApiService().callGetIMGroup(req)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> onImGroupResponse(nameIM, response),
                        error -> onImGroupFailure(error));
    }

    /**
     * 加载设备的最后截图
     *
     * @param deviceInfo 设备信息
     * @return 截图Bitmap，不存在时为null
     */
    public Bitmap getLastSnap(DeviceInfo deviceInfo) {
        if (isSDCardValid()) {
            // The snapshot path is <external storage>/LastSnapshot/<UID>/<UID>.jpg.
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/LastSnapshot/" + deviceInfo.UID + "/" + deviceInfo.UID + ".jpg");
            if (file.exists()) {
                LogUtils.iTag("images", "snapshot is not null");
                LogUtils.iTag("images", "snapshot:" + file.getAbsoluteFile());
                String path = "" + file.getAbsoluteFile();
                LogUtils.iTag("images", "snapshot url:" + path);
                Bitmap lastbitmap = getLocalBitmap(path);
                LogUtils.iTag("images", "lastbitmap====" + lastbitmap);
                return lastbitmap;
            }
        }
        return null;
    }

    public Bitmap getLocalBitmap(String url) {
        // Decodes a local image file; returns null when the file cannot be opened and also when
        // BitmapFactory cannot decode it.
        try (FileInputStream fis = new FileInputStream(url)) {
            return BitmapFactory.decodeStream(fis);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

    }

    public void getNotice() {
        // Fetches the current account and shows its first unread notice: "top_hint" shows the top
        // bar for 60 seconds and "popup" posts showNoticeTipData. A notice of any other type is
        // still taken and ends the scan. Read state is looked up under
        // notice_by_user_<account>_<id>.
        NewApiHttpClient.getInstance().getCurrentUser(new GsonHttpResponseHandler<ResultAccount>(ResultAccount.class) {
            @Override
            public void onFailure(String error_msg, Throwable error) {}
            @Override
            public void onStart() {
                super.onStart();
            }
            @Override
            public void onSuccess(int statusCode, ResultBase<ResultAccount> response) {
                resultAccount = response.getData();
                for (ResultAccount.NoticesDTO d : resultAccount.getNotices()) {
                    boolean noticesIsRead = getHelper().getBooleanConfig("notice_by_user_" + resultAccount.getAccount() + "_" + d.getId(), false);
                    if(noticesIsRead){
                        continue;
                    }
                    noticesData = d;
                    if ("top_hint".equals(d.getShow_type())) {
                        llNoticeVisibility.set(View.VISIBLE);
                        initTopHintData.postValue(true);
                        // new Handler() binds to the looper of the thread that runs this callback;
                        // the bar is hidden after 60,000 ms.
                        new Handler().postDelayed(() -> llNoticeVisibility.set(View.GONE), 1000 * 60);
                    } else if("popup".equals(d.getShow_type())) {
                        showNoticeTipData.postValue(true);
                    }
                    break;
                }
            }
        });
    }

    public void loadMyCameraListFromWebServer() {
        // Alias kept for callers; runs a full getDeviceList refresh.
        getDeviceList();
    }


    // 手机通告管理器文本需要提示用户的文本定制
    public String getNotifyManagerText() {
        // Picks a notification-settings hint by comparing MobileInfoUtils.getMobileType() with
        // five maker names using case-sensitive equals; any other value gets the default hint.
        String notifyTip = "";
        if (MobileInfoUtils.getMobileType().equals("samsung")) {
            notifyTip = getString(R.string.comm_notify_tip_push_samsung);
        } else if (MobileInfoUtils.getMobileType().equals("Xiaomi")) {
            notifyTip = getString(R.string.comm_notify_tip_push_xiaomi);
        } else if (MobileInfoUtils.getMobileType().equals("huawei")) {
            notifyTip = getString(R.string.comm_notify_tip_push_huawei);
        } else if (MobileInfoUtils.getMobileType().equals("vivo")) {
            notifyTip = getString(R.string.comm_notify_tip_push_vivo);
        } else if (MobileInfoUtils.getMobileType().equals("oppo")) {
            notifyTip = getString(R.string.comm_notify_tip_push_oppo);
        } else {
            notifyTip = getString(R.string.comm_notify_tip_push_default);
        }
        return notifyTip;
    }

    public void notificationDetail(List<String> event_ids) {
        // Fetches details for share events and posts their items; an empty list returns before any
        // request, and failures are ignored.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("event_ids", event_ids);
        if(event_ids.size() == 0) {
            return;
        }
        NewApiHttpClient.getInstance().notificationDetail(params, new GsonHttpResponseHandler<ResultNotificationDetail>(ResultNotificationDetail.class) {
            @Override
            public void onFailure(String error_msg, Throwable error) {}
            @Override
            public void onSuccess(int statusCode, ResultBase<ResultNotificationDetail> response) {
                if(response.getData() != null) {
                    notificationDetailListData.postValue(response.getData().getItems());
                }
            }
        });
    }

    /**
     * Final step of the card-plan chain: asks for packages available to a device that is not yet
     * added and posts the reply to checkDevicePlanICCIDData.
     */
    @SuppressLint({"CheckResult","all"})
    public void getServiceNoadd(String uid, String iccid){
        UbiaApiType_Card4gPackagesDevNoAddRequest t = new UbiaApiType_Card4gPackagesDevNoAddRequest();
        t.uid = uid;
        t.iccid = iccid;
        ServerApiClient.getApiService().callCard4gPackagesDevNoAdd(t)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rsp -> onServiceNoaddResponse(iccid, rsp), throwable -> onServiceNoaddFailure(throwable));
    }

    /**
     * Asks for add-time info for a UID without the region list. Callers with a callback get a
     * result tied to the current generation; without one, as from the event bus, results go to
     * mPullEventForAddData. An empty uid returns before any request and the callback is never
     * called.
     */
    @SuppressLint({"CheckResult","all"})
    public void getUidAddIssueInfo(String uid, String esim_eid, ServerResultCallback callback) {
        LogUtils.dTag(TAG, "get UidAddIssueInfo  uid：" + uid + ",esim_eid=" + esim_eid);
        UbiaApiType_GetInfoForDeviceAddRequest request = new UbiaApiType_GetInfoForDeviceAddRequest();
        request.country_region_code = AppLocationStore.regionCountryForRequest(getApplication());
        request.query_esim_regions = false;
        if(TextUtils.isEmpty(uid)) {
            return;
        }else {
            request.uid = uid;
        }
        // Captured before the request so the reply can be checked for staleness.
        int currentGeneration = bleDeviceInfoGeneration;
        if(!TextUtils.isEmpty(esim_eid)) {
            request.esim_eid = esim_eid;
        }
        ServerApiClient.getApiService().callGetInfoForDeviceAdd(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rsp -> onUidAddIssueInfoResponse(callback, currentGeneration, esim_eid, rsp), throwable -> onUidAddIssueInfoFailure(callback, currentGeneration, esim_eid, throwable));
    }



    @Override
    public void onCreate() {
        super.onCreate();
        // Clears the destroyed flag and starts the background thread before any delayed
        // ignore-list message can be scheduled.
        deviceListDestroyed = false;
        initBackgroundTaskManager();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop; EventBus refuses to register the same subscriber
        // twice, so the two must stay balanced.
        EventBus.getDefault().register(this);
        // Resets the per-visit BLE and 4G flags and the BLE UID history, so each start begins with
        // no leftover state.
        this.isRechargeFinish = false;
        this.recharge5MPlanUid = null;
        if (this.bleUidLists == null) {
            this.bleUidLists = new ArrayList<>();
        }
        this.bleUidLists.clear();
        this.isNeedGotoRelayPage = false;
        this.isNeedSmallRecharge = false;
        this.isNeedGet4GCardInfo = false;
        this.is4GCardNoFromUbia = -1;
        this.isNeedGetInfoFromListRepair = false;
        this.isCheck4GRepairPlan = false;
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
    public void onDestroy() {
        // Marks the list as destroyed before anything else so late callbacks stop, cancels BLE
        // work, then drops queued ignore-list messages and lets the background thread finish what
        // it is running before it exits.
        deviceListDestroyed = true;
        removeBleGetInfoMsg();
        super.onDestroy();
        if(backgroundHandler != null){
            backgroundHandler.removeCallbacksAndMessages(null);
        }
        if(handlerThread != null){
            handlerThread.quitSafely();
        }
    }

    @Override
    public void onStop() {
        // Cancels BLE and eSIM work so no result arrives while stopped, then unregisters from
        // EventBus.
        removeBleGetInfoMsg();
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onScanResultEvent(BleResultEvent event) {
    }


    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onDoErrorDataUploadEvent(DoErrorDataUploadEvent event) {
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onBleRedTeaFailReasonEvent(BleRedTeaFailReasonEvent event) {
        // Runs on an EventBus background thread and only while the activity is running; it asks
        // the server for the eSIM issue of the reported UID and EID without a callback, so the
        // result arrives through mPullEventForAddData.
        if (!isActivityRunning) {
            return;
        }
        if (event != null) {
            LogUtils.iTag(TAG, "onBleRedTeaFailReasonEvent event: " + event.toString());
            getUidAddIssueInfo(event.getUid(), event.getEid(), null);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleSendEsimUpdataCmdEvent(BleSendEsimUpdataCmdEvent event) {
        // Posts false to dissmissAndShowWaitDialogData for each event received while the activity
        // is running.
        if (!isActivityRunning) {
            return;
        }
        if (event != null) {
            LogUtils.iTag(TAG, "BleSendEsimUpdataCmdEvent event: " + event.toString());
            dissmissAndShowWaitDialogData.postValue(false);
        }
    }

    /**
     * 初始化后台任务管理
     */
    public void initBackgroundTaskManager(){
        // Each message carries an ignore-list action in what: 1 removes obj's UID from the repair
        // ignore list, 2 clears the add ignore list, 3 clears the repair ignore list, and any
        // other value removes the UID from the add ignore list. setDelayThreadMassage schedules
        // these messages.
        handlerThread = new HandlerThread("MyBackgroundThread");
        handlerThread.start();
        backgroundHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Object obj = msg.obj;
                String uid = null;
                switch (msg.what) {
                    case 1:
                        uid = (String) obj;
                        if(uid != null) {
                            BleManager.removeUidFromIgnoreBleList_Repair(uid);
                            LogUtils.iTag(MainCameraViewModel.this.TAG, "removeUidFromIgnoreBleList uid=" + uid + ",isRepair=" + msg.what);
                        }
                        break;
                    case 2:
                        // Locks on BleManager.class while clearing the shared ignore list.
                        synchronized (BleManager.class) {
                            if(BleManager.mAddIgnoreBleUidList != null) {
                                BleManager.mAddIgnoreBleUidList.clear();
                            }
                        }
                        break;
                    case 3:
                        synchronized (BleManager.class) {
                            if(BleManager.mRepairIgnoreBleUidList != null) {
                                BleManager.mRepairIgnoreBleUidList.clear();
                            }
                        }
                        break;
                    default:
                        uid = (String) obj;
                        if(uid != null) {
                            BleManager.removeUidFromIgnoreBleList_Add(uid);
                            LogUtils.iTag(MainCameraViewModel.this.TAG, "removeUidFromIgnoreBleList uid=" + uid + ",isRepair=" + msg.what);
                        }
                        break;
                }
            }
        };
    }


    /**
     * 用于判断是否云平台有此设备
     */
    public boolean isCacheListHasTheDevice(String uid) {
        // True when the fresh server rows contain the UID; an empty row list makes every device
        // count as missing, which empties the in-memory list in readDeviceFormDatabase.
        if (TextUtils.isEmpty(uid) || devices == null || devices.isEmpty()) {
            return false;
        }
        for (DList d : devices) {
            if (d.getDevice_uid().equals(uid)) {
                return true;
            }
        }
        return false;
    }


    /**
     * 判断是否需要查询SIM卡信息
     */
    public boolean isDeviceNeedQuerySimCard(DeviceInfo deviceInfo) {
        // Without an ICCID no query is needed.
        if (deviceInfo == null || TextUtils.isEmpty(deviceInfo.iccid)) {
            LogUtils.dTag(TAG, "is Device NeedQuerySimCard  return, deviceInfo ==null or.iccid=" + (deviceInfo == null ? null : deviceInfo.iccid));
            return false;
        }
        LogUtils.dTag(TAG, "is Device NeedQuerySimCard  iccid=" + deviceInfo.iccid + ",using_card_is_esim=" + deviceInfo.using_card_is_esim + ",isImport=" + deviceInfo.isImport + ",eid=" + deviceInfo.esim_eid + ",isExpire=" + deviceInfo.isExpire + ",simDisableReason=" + deviceInfo.simDisableReason + ",t_emain=" + deviceInfo.traffic_remain + ",t_end=" + deviceInfo.traffic_end);
        // A card in use as eSIM or not imported that also has an EID always needs a query.
        // Otherwise a query is needed only when the device is expired, the disable reason is
        // "expired" or "overflow", or, with no disable reason, either traffic value is a number at
        // or below 0. Example: no EID, not expired, no reason and traffic_remain "0" gives true;
        // "12" and "3" give false.
        if ((deviceInfo.using_card_is_esim != true && deviceInfo.isImport == true ) || TextUtils.isEmpty(deviceInfo.esim_eid)) {
            if (deviceInfo.isExpire == true)
                return true;
            if (!StringUtils.isEmpty(deviceInfo.simDisableReason)) {
                if (deviceInfo.simDisableReason.equals("expired")) {
                    return true;
                }
                if (deviceInfo.simDisableReason.equals("overflow")) {
                    return true;
                }
            }else {
                if(isValidTrafficValue(deviceInfo.traffic_remain)) {
                    return true;
                }
                if(isValidTrafficValue(deviceInfo.traffic_end)) {
                    return true;
                }
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * 判断路由器摄像头的套餐是否过期或流量用尽
     */
    public boolean isCameraRouterExpired(Device device) {
        // Only devices with deviceType 35 that carry router info are checked; true when the
        // router's package status is "expired" or its flow status is "run_out".
        if (device == null) {
            return false;
        }
        if (device.deviceInfo.deviceType == 35 && device.deviceInfo.zj_router_info != null) {
            if (device.deviceInfo.zj_router_info.card_pkg_expire_status != null && device.deviceInfo.zj_router_info.card_pkg_expire_status.equals("expired")) {
                return true;
            }
            if (device.deviceInfo.zj_router_info.card_pkg_flow_status != null && device.deviceInfo.zj_router_info.card_pkg_flow_status.equals("run_out")) {
                return true;
            }
        }
        return false;
    }


    /**
     * 检测卡是否过期
     */
    public boolean isDeviceCardExpired(Device device) {
        // Returns false for cards marked neither ourSim nor is_ubia_esim and for devices that can
        // claim a lifetime plan. Otherwise true only when the disable reason is "expired", the
        // package status is "expired" or the flow status is "run_out"; every other case, including
        // an exception, gives false.
        if (device == null) {
            return false;
        }
        boolean isInEsimHttpTime = DeviceManagerment.isEsimHavePullEventFromEid(device.deviceInfo.esim_eid);
        LogUtils.dTag(TAG, "check GotoPayOrShowPlan  is_ubia_esim=" + device.deviceInfo.is_ubia_esim + ",owner=" + device.deviceInfo.owner + ",esim_eid=" + device.deviceInfo.esim_eid);
        if (device.deviceInfo.ourSim != 1 && !device.deviceInfo.is_ubia_esim) {
            return false;
        }
        if (device.deviceInfo.isCanGetLiftTimePlan == true) {
            if (device.deviceInfo.is_ubia_esim == true && device.deviceInfo.esim_eid != null && device.deviceInfo.owner == 1 && isInEsimHttpTime == true) {
                return false;
            }
            if (device.deviceInfo.is_LeftTime_Plan || UbiaUtil.isUbiaCard(device)) {
            } else {
            }
            return false;
        }
        try {
            if (device.deviceInfo.simDisableReason != null && device.deviceInfo.simDisableReason.equals("expired")) {
                return true;
            }

            if (device.deviceInfo.card_pkg_expire_status != null && device.deviceInfo.card_pkg_expire_status.equals("expired") || device.deviceInfo.card_pkg_flow_status != null && device.deviceInfo.card_pkg_flow_status.equals("run_out")) {
                return true;
            } else if (device.deviceInfo.is_ubia_esim == true && device.deviceInfo.esim_eid != null && device.deviceInfo.owner == 1 && isInEsimHttpTime == true) {
                return false;
            } else {
                if (device.deviceInfo.card_pkg_expire_status != null && device.deviceInfo.card_pkg_expire_status.equals("soon_to_expire") || device.deviceInfo.card_pkg_flow_status != null && device.deviceInfo.card_pkg_flow_status.equals("low")) {
                    return false;
                }
                if (device.deviceInfo.is_LeftTime_Plan || UbiaUtil.isUbiaCard(device)) {
                } else {
                }
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 中继路由器是否在线（在线状态为1或2）
     */
    public boolean isRelayRouterOnline(Device device) {
        // A relay counts as online when online_state parses to 1 or 2; non-relays, missing info
        // and non-numeric states count as offline.
        boolean isOnline = false;
        if (device != null && device.isZjDevice == true) {
            if (device.zjInfo != null && device.zjInfo.getDynamic_info() != null) {
                String online_state = device.zjInfo.getDynamic_info().getOnline_state();
                int on_state = 0;
                try {
                    on_state = Integer.parseInt(online_state);
                    if (on_state == 1 || on_state == 2) {
                        isOnline = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return isOnline;
    }


    // 判断设备uid是否存在于ble添加任务工作列表
    public boolean isDeviceHasInBleAddList(Device device) {
        // Matches by the first six UID characters with contains, as addDeviceToList does.
        if (device == null || device.getUid() == null) {
            return false;
        }
        String uid = device.getUid();
        int length = device.getUid().length();
        if (length > 6) {
            uid = device.getUid().substring(0, 6);
        }
        for (int i = 0; i < bleAddDeviceList.size(); i++) {
            Device listedDevice = bleAddDeviceList.get(i);
            if (listedDevice != null && listedDevice.getUid() != null) {
                if (listedDevice.getUid().contains(uid)) {
                    return true;
                }
            }
        }
        return false;
    }


    // 判断设备uid是否存在于ble补卡工作列表
    public boolean isDeviceHasInBleRepairList(Device device) {
        // Same six-character contains match against the repair list.
        if (device == null || device.getUid() == null) {
            return false;
        }
        String uid = device.getUid();
        int length = device.getUid().length();
        if (length > 6) {
            uid = device.getUid().substring(0, 6);
        }
        for (int i = 0; i < bleRepareDeviceList.size(); i++) {
            Device listedDevice = bleRepareDeviceList.get(i);
            if (listedDevice != null && listedDevice.getUid() != null) {
                if (listedDevice.getUid().contains(uid)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isDeviceListSessionActive() {
        // True while this ViewModel is alive and its captured account session is still the current
        // one.
        return !deviceListDestroyed && DeviceManagerment.accountSession.isCurrent(deviceListSession);
    }

    /**
     * Compares a timestamp in seconds with now: a time now or earlier counts as expired. Example:
     * now plus 60 is not expired, now minus 1 is.
     */
    public boolean isUtcExpired(long utcTimestamp) {
        if (utcTimestamp <= 0) {
            // 0 / -1 表示无效/默认值，视为过期
            return true;
        }
        long nowUtc = System.currentTimeMillis() / 1000;  // 当前UTC时间
        return utcTimestamp <= nowUtc;
    }

    
    public void parseMyUidList(int topFlag) {
        // Writes the devices rows to the database. topFlag 0 wipes the table first and writes full
        // rows; topFlag 1 keeps the table and adds box rows. For each row it also stores a country
        // code number and the push state per UID, and may save the product id and ticket-service
        // flag. A freshly created DeviceDB is not wiped, even for topFlag 0.
        if (this.deviceDB != null) {
            if (topFlag == 0) {
                this.deviceDB.cleanDevice();
            }
        } else {
            this.deviceDB = new DeviceDB(getApplication());
        }

        if (this.devices == null || this.devices.isEmpty()) {
            Log.e(TAG, "parseMyUidList: devices is null or empty");
            return;
        }

        try {
            for (int i = 0; i < devices.size(); i++) {
                DeviceListJsonBean.DeviceList.Result.DData.DList myuid = devices.get(i);
                if (myuid == null) {
                    continue;
                }

                String uid = myuid.getDevice_uid();
                String uidPass = myuid.getCam_pwd();
                String uidName = myuid.getName();


                String location = myuid.getLocation();
                String owner = myuid.getBelong();


                int ownerInt = myuid.getOwner();
                String creater = myuid.getPermissions();
                String share_name = myuid.getRole_name();//role_name
                // Integer.valueOf throws on a non-numeric status; the outer catch then skips this
                // row and every later one.
                int online = Integer.valueOf(myuid.getStatus());
                int language = StringUtils.getCurrentLocaltionISOCountryCodeNumber(location);
                int timezone_id = myuid.getZone_id();
                // Several local names here do not match the getters they read, for example
                // cloud_storage_available holds getFamily() and photoAlbumCapacity holds
                // getWork_mode_new(); DeviceDB receives them by position, so the getter is what
                // counts.
                int cloud_storage_available = myuid.getFamily();
                int isAlexaFree = myuid.getWork_mode_cur();
                int photoAlbumCapacity = myuid.getWork_mode_new();
                int silentPeriod = myuid.getAlexa_status();
                String iccId = myuid.getIcc_id();
                String modelNunber = String.valueOf(myuid.getModel_num());
                long dev_func = myuid.getDev_func();
                int our_sim = myuid.getOur_sim();
                int pushState = myuid.getNotice();

                int modifiedTime = myuid.getTime_diff();
                int dstEnable = myuid.getEnable_dst();
                boolean isImport = myuid.isIsimport();
                boolean isCardExpired = myuid.card_pkg_expire_status != null && myuid.card_pkg_expire_status.equals("expired");
                // Expiry falls back to expire_utc when the status does not already say expired,
                // with the same 160943040 threshold as readDeviceFormDatabase.
                if (!isCardExpired && myuid.getExpire_utc() > 160943040) {
                    isCardExpired = myuid.getExpire_utc() < System.currentTimeMillis() / 1000;
                }
                int cloud_plan = myuid.getCloud();
                boolean has_cloud_storage = myuid.isHas_cloud_storage();
                boolean is_lifetime_free_today_cloud = myuid.isIs_lifetime_free_today_cloud();
                String product_id = String.valueOf(myuid.getProduct_id());
                int ticketService = myuid.getTicket_service();
                int vrexttype = myuid.getType();
                int deviceType = myuid.getModel_dev_type();

                List<String> capabilities = myuid.getCapabilities();
                int  hasGPS = 0;

                if(capabilities != null)
                {
                    for (String c: capabilities) {
                        if ("1_geo_pos".equals(c))
                        {
                            hasGPS = 1;
                            break;
                        }
                    }
                }

                LogUtils.dTag(TAG,"getMyDeviceListV2() onSuccess -> parseMyUidList()  nickName="+myuid.getName()
                        +" vrexttype="+myuid.getType() +" deviceType="+myuid.getModel_dev_type());
                // Packs the first four dev_func_ex entries into one int through
                // Packet.byteArrayToInt_Little, each masked to its low byte (300 becomes 44);
                // fewer than four entries or any error leaves 0.
                int devfunex = 0;
                try {
                    byte bin[] = new byte[4];
                    if(myuid.getDev_func_ex() != null && myuid .getDev_func_ex().size() >= 4)
                    {
                        for(int i2 =0;i2 < 4;i2++)
                        {
                            int value = Integer.valueOf(myuid.getDev_func_ex().get(i2));
                            bin[i2] = (byte) (value&0xff);
                        }
                        devfunex = Packet.byteArrayToInt_Little(bin);
                    }
                }
                catch (Exception e)
                {
                    devfunex = 0;
                    e.printStackTrace();
                }

                // Saves the product and ticket settings when no product id is stored yet and this
                // row has one, or when a positive product id comes with ticket service while none
                // is stored. handleDeviceListResponse zeroes both before parsing, so the settings
                // are chosen anew from each list.
                if (((getHelper().getIntConfig("PRODUCTID") == 0) && (Integer.valueOf(product_id).intValue() > 0))
                        || ((Integer.valueOf(product_id).intValue() > 0) && (ticketService > 0) && (getHelper().getIntConfig("TICKETSERVICE") == 0))) {
                    getHelper().saveConfig("TICKETSERVICE", ticketService);
                    getHelper().saveConfig("PRODUCTID", Integer.valueOf(product_id).intValue());
                }
                // uid.toUpperCase() throws on a null UID, which ends the loop through the outer
                // catch.
                PreferenceUtil.getInstance()
                        .putInt("COUNTRYCODE_" + uid.toUpperCase(), language);
                // 保存推送开关配置
                SharedPreferencesMaganger.setPushState(getApplication(), uid, pushState);

                // Box rows get only name, UID, password, location, time zone and the family value;
                // all other row data is ignored for them.
                if (topFlag == 1) {
                    this.deviceDB.addBoxDevice(uidName, uid, uidPass, location, timezone_id, cloud_storage_available);
                } else {
                    int sd_record_enable = Integer.valueOf(modelNunber);
                    this.deviceDB.addDeviceFormService(uidName, uid, owner, "admin", uidPass, 2, 3, 19, ownerInt, creater, share_name, online, timezone_id, iccId, sd_record_enable, cloud_storage_available, dev_func, isImport, isAlexaFree, photoAlbumCapacity, silentPeriod, our_sim, pushState, modifiedTime, dstEnable, String.valueOf(cloud_plan), vrexttype, 0.0, 0.0, devfunex, deviceType, hasGPS, isCardExpired, has_cloud_storage, is_lifetime_free_today_cloud);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queries card info for the device's ICCID, adding the EID only on the eSIM path with a known
     * EID; onSimQueryResponse then chooses between the expired tip and live view.
     */
    @SuppressLint("CheckResult")
    public void querySim(Device device, boolean requireEsim) {
        UbiaApiType_Card4gInfoReq request = new UbiaApiType_Card4gInfoReq();
        request.icc_id = device.deviceInfo.iccid;
        if (requireEsim && !TextUtils.isEmpty(device.deviceInfo.esim_eid)) {
            request.esim_eid = device.deviceInfo.esim_eid;
        }
        ServerApiClient.getApiService().callCard4gInfo(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        response -> onSimQueryResponse(requireEsim, device, response),
                        error -> onSimQueryFailure(device, error)
                );
    }

    /**
     * Adds a subscription for Integer events: DEVICELIST_REFRESH_EVENT posts initCameraListData
     * false and any other value is ignored. The subscription is released with the ViewModel.
     */
    @Override
    public void registerRxBus() {
        super.registerRxBus();
        Disposable disposable = RxBus.getDefault().toObservable(Integer.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override public void accept(Integer event) {
                if (event == ConstantsEvent.DEVICELIST_REFRESH_EVENT) {
                    initCameraListData.postValue(false);
                }
            }
        });

        addSubscribe(disposable);
    }

    public void removeBleGetInfoMsg() {
        // Cancels all BLE and eSIM work in flight. The generation is bumped first, so a reply
        // already queued on a thread sees a stale value and is dropped even if the cancellation
        // comes too late to stop it.
        bleDeviceInfoGeneration++;
        if (esimRegionRequest != null) {
            esimRegionRequest.dispose();
            esimRegionRequest = null;
        }
        if (bleDeviceInfoTask != null) {
            bleDeviceInfoTask.cancel();
            bleDeviceInfoTask = null;
        }
        if (esimInfoTimeout != null) {
            uiHandler.removeCallbacks(esimInfoTimeout);
            esimInfoTimeout = null;
        }
    }

    public void removeDelayThreadMassage(int what) {
        // Cancels pending ignore-list messages carrying one action code.
        if (backgroundHandler != null) {
            if (backgroundHandler.hasMessages(what)) {
                backgroundHandler.removeMessages(what);
            }
        }
    }

    public void setDelayThreadMassage(String uid, int repairMode, long delay) {
        // Schedules an ignore-list action on the background thread after delay milliseconds, with
        // repairMode as the message code; does nothing before onCreate has created the handler.
        if (backgroundHandler != null && handlerThread != null) {
            Message msg = Message.obtain();
            msg.obj = uid;
            msg.what = repairMode;
            backgroundHandler.sendMessageDelayed(msg, delay);
            LogUtils.iTag(TAG, "sendMessageDelayed uid: " + uid + ",repairMode=" + repairMode + ",delay=" + delay);
        }
    }

    public void startGetRedTeaCardInfo() {
        // Runs the BLE fail-reason request on a pool thread because it may sleep.
        ThreadUtil.startInPool(() -> sendRedcardFailReasonRequest());
    }

    /**
     * Accepts or rejects a share. The pending share details are cleared with setValue, so this
     * must run on the main thread, and the dialog shown here is dismissed by both reply handlers.
     */
    @SuppressLint("CheckResult")
    public void verifyShareDevice(String uuid, long type) {
        notificationDetailListData.setValue(null);

        UbiaApiType_DeviceShareDoV2Request request = new UbiaApiType_DeviceShareDoV2Request();
        request.type = type;
        request.uuid = uuid;

        showDialog();
        ServerApiClient.getApiService().callDeviceShareDoV2(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        response -> handleVerifyShareResponse(response),
                        error -> handleVerifyShareError(error)
                );
    }

    public void removeIgnoreDeviceFromAddList(String uid) {
        // Removes every add-list entry whose UID contains the first six characters of uid, walking
        // backwards so removals do not skip entries.
        if (uid == null) return;
        if (uid.length() > 6) {
            uid = uid.substring(0, 6);
        }
        if (!bleAddDeviceList.isEmpty()) {
            for (int i = bleAddDeviceList.size() - 1; i >= 0; i--) {
                Device device = bleAddDeviceList.get(i);
                if (device != null && device.getUid() != null && device.getUid().contains(uid)) {
                    bleAddDeviceList.remove(i);
                    LogUtils.dTag(TAG, "removeIgnoreDevice bleAddDeviceList remove:" + device.getUid());
                }
            }
        }
    }

    public void removeIgnoreDeviceFromRepairList(String uid) {
        // Same removal as removeIgnoreDeviceFromAddList, for the repair list.
        if (uid == null) return;
        if (uid.length() > 6) {
            uid = uid.substring(0, 6);
        }
        if (!bleRepareDeviceList.isEmpty()) {
            for (int i = bleRepareDeviceList.size() - 1; i >= 0; i--) {
                Device device = bleRepareDeviceList.get(i);
                if (device != null && device.getUid() != null && device.getUid().contains(uid)) {
                    bleRepareDeviceList.remove(i);
                    LogUtils.dTag(TAG, "removeIgnoreDevice bleRepareDeviceList remove:" + device.getUid());
                }
            }
        }
    }

    public List<Device> resetSortDeviceList() {
        // Builds the display order. Without a server order it is the device list followed by relay
        // boxes. With one, each sorted UID is looked up relays first; deviceType 35 devices are
        // held back, a relay router is followed by its child cameras, and held-back devices not
        // placed as children are inserted where their UID stood in the order. Devices absent from
        // the order, or held back without a position, are left out.
        List<Device> sortDeviceList = new ArrayList<>();
        if (sortUidLists == null || sortUidLists.size() == 0) { // 之前没设置过排序的话，按DeviceList排序
            if (DeviceManagerment.DeviceList != null && DeviceManagerment.DeviceList.size() > 0) {
                sortDeviceList.addAll(DeviceManagerment.DeviceList);
            }
            if (DeviceManagerment.BoxDeviceList != null && DeviceManagerment.BoxDeviceList.size() > 0) {
                sortDeviceList.addAll(DeviceManagerment.BoxDeviceList);
            }
        } else {
            // Type-35 devices are collected first so they can follow their relay router instead of
            // sitting at their own sort position.
            List<Device> tempDeviceList = DeviceManagerment.DeviceList;
            List<Device> garbageCameraList = new ArrayList<>();
            Map<String, Integer> indexList = new HashMap<>();
            if (tempDeviceList != null) {
                for (int i = 0; i < tempDeviceList.size(); i++) {
                    Device d = tempDeviceList.get(i);
                    if (d != null && d.deviceInfo != null) {
                        if (d.deviceInfo.deviceType == 35) {
                            garbageCameraList.add(d);
                        }
                    }
                }
                LogUtils.iTag(TAG, " devicelists size:" + tempDeviceList.size() + ",sortUidLists:" + sortUidLists);
            }
            for (int i = 0; i < sortUidLists.size(); i++) {
                Device d = getDeviceFromListAndRelay(sortUidLists.get(i));
                if (d != null) {
                    if (d.deviceInfo != null && d.deviceInfo.deviceType == 35) {
                        // Records the position the held-back device would have had, which is the
                        // list size at this point.
                        indexList.put(d.getUid(), sortDeviceList.size());
                        LogUtils.dTag(TAG, " sortDeviceList 跳过摄像头:" + d.getUid() + ",index=" + sortDeviceList.size());
                    } else {
                        LogUtils.iTag(TAG, " add:" + d.getUid() + ",deviceType=" + d.deviceInfo.deviceType);
                        sortDeviceList.add(d);
                        // 中继路由的子摄像头紧跟在其后
                        if (d.deviceInfo != null && DeviceUtil.isRelayRouter(d.deviceInfo.deviceType) && d.zjInfo != null && d.zjInfo.getChild_devices() != null && !d.zjInfo.getChild_devices().isEmpty()) {
                            List<String> cameraUidsList = SetupUtil.getChildCameraUidsList(d.zjInfo.getChild_devices());
                            for (String childCameraUid : cameraUidsList) {
                                // Each matched camera is removed from the held-back list so it is
                                // added only once.
                                if (!garbageCameraList.isEmpty()) {
                                    Iterator<Device> iterator = garbageCameraList.iterator();
                                    while (iterator.hasNext()) {
                                        Device cameraD = iterator.next();
                                        if (cameraD.getUid() != null && cameraD.getUid().equals(childCameraUid)) {
                                            LogUtils.iTag(TAG, " add cameraD.getUid:" + cameraD.getUid());
                                            sortDeviceList.add(cameraD);
                                            iterator.remove();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Example: order [C2, R, D] with C2 of type 35 and R a relay with child C1 gives [R,
            // C1, D], then C2 is inserted at 0 for [C2, R, C1, D].
            if (!garbageCameraList.isEmpty() && !indexList.isEmpty()) {
                // 把原来的摄像头再插入到sortDeviceList中
                for (Device d : garbageCameraList) {
                    if (d.getUid() != null) {
                        try {
                            // indexList.get returns null for devices not named in the order;
                            // unboxing that null throws and the catch skips the device.
                            int index = indexList.get(d.getUid());
                            LogUtils.iTag(TAG, "添加 遗留摄像头:" + d.getUid() + ",index=" + index + ",sort size=" + sortDeviceList.size());
                            // A position at or past the end appends the device instead.
                            if (index >= 0 && index < sortDeviceList.size()) {
                                sortDeviceList.add(index, d); // 插入到指定位置
                            } else {
                                sortDeviceList.add(d); // 直接添加，防止出现索引越界的问题
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
            LogUtils.dTag(TAG, "resetSortDeviceList sortDeviceList size:" + sortDeviceList.size() + ",旧DeviceList.size=" + DeviceManagerment.DeviceList.size());
        }
        return sortDeviceList;
    }

    public void runForDeviceListSession(Runnable action) {
        // Runs action only if the captured account session is still current and the ViewModel is
        // not destroyed; otherwise it is dropped without notice.
        DeviceManagerment.accountSession.runIfCurrent(deviceListSession, () -> runIfDeviceListActive(action));
    }

}
