package cn.sylato.home.viewmodel;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import androidx.lifecycle.MutableLiveData;
import cn.sylato.bean.json.DeviceListJsonBean;
import cn.sylato.bean.result.ResultNotificationDetail;
import cn.sylato.device.ble.task.BleDeviceInfoTask;
import cn.sylato.device.util.EsimRegionRepairPolicy;
import cn.sylato.home.repository.HomeRepository;
import cn.sylato.mv.app.BaseAbViewModel;
import cn.sylato.mv.data.busevent.ConstantsEvent;
import cn.sylato.mv.utils.ThreadUtil;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.util.PreferenceUtil;
import cn.sylato.util.SetupUtil;
import cn.sylato.util.SharedPreferencesMaganger;
import cn.sylato.util.StringUtils;

import com.cysatec.Device;
import com.cysatec.database.DeviceDB;
import com.cysatec.deviceHandle.DeviceUtil;
import com.cysatec.manager.DeviceManagerment;
import com.blankj.utilcode.util.LogUtils;
import com.http.ServerApiClient;
import com.sylato.IOTC.Packet;
import com.sylato.serverapi.type.UbiaApiType_Card4gInfoReq;
import com.sylato.serverapi.type.UbiaApiType_DeviceShareDoV2Request;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MainCameraViewModel extends BaseAbViewModel<HomeRepository> {

    /**
     * The identity hash tells apart log lines from separate instances.
     */
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());

    private final long deviceListSession;
    private final Handler uiHandler;
    public Handler backgroundHandler;
    private HandlerThread handlerThread;
    private int bleDeviceInfoGeneration;
    private BleDeviceInfoTask bleDeviceInfoTask;
    private Disposable esimRegionRequest;
    private Runnable esimInfoTimeout;
    public MutableLiveData<Boolean> initCameraListData = new MutableLiveData<>();
    public MutableLiveData<List<ResultNotificationDetail.NotificationItem>> notificationDetailListData = new MutableLiveData<>();

    // 设备数据
    public List<DeviceListJsonBean.DeviceList.Result.DData.DList> devices = new ArrayList<>();
    public DeviceDB deviceDB;

    // 蓝牙功能
    public ArrayList<Device> bleAddDeviceList = new ArrayList<>();
    public ArrayList<Device> bleRepareDeviceList = new ArrayList<>();

    public interface EsimRegionCallback {
        void onResult(EsimRegionRepairResult result);
    }

    public static final class EsimRegionRepairResult {
        public final EsimRegionRepairPolicy.Decision decision;
        public final boolean deviceInfoReady;

        /**
         * The constructor is private, so results are only built inside this class.
         */
        private EsimRegionRepairResult(EsimRegionRepairPolicy.Decision decision,
                                       boolean deviceInfoReady) {
            this.decision = decision;
            this.deviceInfoReady = deviceInfoReady;
        }
    }

    /**
     * An empty list means no custom order has been set.
     */
    public List<String> sortUidLists = new ArrayList<>();

    
    public void parseMyUidList(int topFlag) {
        // Only topFlag 0 on an existing DeviceDB clears it. A freshly created DeviceDB and topFlag
        // 1 keep their rows. With topFlag 0 and an empty device list, the table ends up cleared
        // and empty.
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

        // One try wraps the whole loop, so an exception on any entry stops the remaining entries.
        // An example is a non-numeric status, or a null uid reaching toUpperCase.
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
                int online = Integer.valueOf(myuid.getStatus());
                int language = StringUtils.getCurrentLocaltionISOCountryCodeNumber(location);
                int timezone_id = myuid.getZone_id();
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
                // Expiry values at or below this threshold are ignored. A larger value counts as
                // epoch seconds and marks the card expired once it has passed.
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
                        // hasGPS stays 0 when capabilities is null or lacks this exact string.
                        if ("1_geo_pos".equals(c))
                        {
                            hasGPS = 1;
                            break;
                        }
                    }
                }

                LogUtils.dTag(TAG,"getMyDeviceListV2() onSuccess -> parseMyUidList()  nickName="+myuid.getName()
                        +" vrexttype="+myuid.getType() +" deviceType="+myuid.getModel_dev_type());
                int devfunex = 0;
                // Only the first four entries of dev_func_ex are used, and each is cut to its low
                // byte. For example, "300" becomes 300 & 0xff = 44. Fewer than four entries or a
                // non-numeric one leaves devfunex at 0.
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

                // PRODUCTID is saved from the first device with a positive product id. A later
                // device with a positive ticket service can still overwrite both values while
                // TICKETSERVICE is stored as 0.
                if (((getHelper().getIntConfig("PRODUCTID") == 0) && (Integer.valueOf(product_id).intValue() > 0))
                        || ((Integer.valueOf(product_id).intValue() > 0) && (ticketService > 0) && (getHelper().getIntConfig("TICKETSERVICE") == 0))) {
                    getHelper().saveConfig("TICKETSERVICE", ticketService);
                    getHelper().saveConfig("PRODUCTID", Integer.valueOf(product_id).intValue());
                }
                // The uid is upper-cased so the country code key is the same whatever case the
                // server sends.
                PreferenceUtil.getInstance()
                        .putInt("COUNTRYCODE_" + uid.toUpperCase(), language);
                // 保存推送开关配置
                SharedPreferencesMaganger.setPushState(getApplication(), uid, pushState);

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

    @SuppressLint("CheckResult")
    public void querySim(Device device, boolean requireEsim) {
        UbiaApiType_Card4gInfoReq request = new UbiaApiType_Card4gInfoReq();
        request.icc_id = device.deviceInfo.iccid;
        // icc_id is always sent. esim_eid is added only when requested and not empty.
        if (requireEsim && !TextUtils.isEmpty(device.deviceInfo.esim_eid)) {
            request.esim_eid = device.deviceInfo.esim_eid;
        }
        // Both handlers run on the main thread.
        ServerApiClient.getApiService().callCard4gInfo(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        response -> handleQuerySimResponse(requireEsim, device, response),
                        error -> handleQuerySimError(device, error)
                );
    }

    @Override
    public void registerRxBus() {
        super.registerRxBus();
        Disposable disposable = RxBus.getDefault().toObservable(Integer.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override public void accept(Integer event) {
                // Only the device list refresh event is handled, and every other Integer on the
                // bus is ignored. postValue lets the update be posted from any thread.
                if (event == ConstantsEvent.DEVICELIST_REFRESH_EVENT) {
                    initCameraListData.postValue(false);
                }
            }
        });

        addSubscribe(disposable);
    }

    /**
     * The generation is bumped even when nothing is pending. Each cleared field is nulled, so
     * calling this again is harmless.
     */
    public void removeBleGetInfoMsg() {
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

    /**
     * Only messages with this what are removed. Nothing happens without a background handler.
     */
    public void removeDelayThreadMassage(int what) {
        if (backgroundHandler != null) {
            if (backgroundHandler.hasMessages(what)) {
                backgroundHandler.removeMessages(what);
            }
        }
    }

    /**
     * The message is dropped silently when the background handler or thread is missing. msg.what
     * carries repairMode, msg.obj carries the uid, and the delay is in milliseconds.
     */
    public void setDelayThreadMassage(String what, int repairMode, long delay) {
        if (backgroundHandler != null && handlerThread != null) {
            Message msg = Message.obtain();
            msg.obj = what;
            msg.what = repairMode;
            backgroundHandler.sendMessageDelayed(msg, delay);
            LogUtils.iTag(TAG, "sendMessageDelayed uid: " + what + ",repairMode=" + repairMode + ",delay=" + delay);
        }
    }

    public void startGetRedTeaCardInfo() {
        // The card info load runs on a pool thread, not on the caller's thread.
        ThreadUtil.startInPool(() -> loadRedTeaCardInfo());
    }

    @SuppressLint("CheckResult")
    public void verifyShareDevice(String uuid, long type) {
        // LiveData.setValue must run on the main thread, so this method must be called from it.
        // Clearing first means observers never see the previous result while the request runs.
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

    /**
     * The uid is cut to its first 6 characters, and any device whose uid contains that text
     * anywhere is removed. For example, "ABCDEF1234" removes both "ABCDEF99" and "XABCDEF".
     */
    public void removeIgnoreDeviceFromAddList(String uid) {
        if (uid == null) return;
        if (uid.length() > 6) {
            uid = uid.substring(0, 6);
        }
        if (!bleAddDeviceList.isEmpty()) {
            // The loop walks backwards so removing an entry does not shift the indexes still to be
            // visited.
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

    /**
     * With no saved order, DeviceList is returned followed by BoxDeviceList. Otherwise only uids
     * in sortUidLists, plus child cameras of relay routers, make it into the result, and
     * BoxDeviceList is never added.
     */
    public List<Device> resetSortDeviceList() {
        List<Device> sortDeviceList = new ArrayList<>();
        if (sortUidLists == null || sortUidLists.size() == 0) { // 之前没设置过排序的话，按DeviceList排序
            if (DeviceManagerment.DeviceList != null && DeviceManagerment.DeviceList.size() > 0) {
                sortDeviceList.addAll(DeviceManagerment.DeviceList);
            }
            if (DeviceManagerment.BoxDeviceList != null && DeviceManagerment.BoxDeviceList.size() > 0) {
                sortDeviceList.addAll(DeviceManagerment.BoxDeviceList);
            }
        } else {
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
            // A type 35 device is not added where it appears in sortUidLists. Its position at that
            // moment is recorded so it can be put back there later, unless a relay router claims
            // it first.
            for (int i = 0; i < sortUidLists.size(); i++) {
                Device d = getDeviceFromListAndRelay(sortUidLists.get(i));
                if (d != null) {
                    if (d.deviceInfo != null && d.deviceInfo.deviceType == 35) {
                        indexList.put(d.getUid(), sortDeviceList.size());
                        LogUtils.dTag(TAG, " sortDeviceList 跳过摄像头:" + d.getUid() + ",index=" + sortDeviceList.size());
                    } else {
                        LogUtils.iTag(TAG, " add:" + d.getUid() + ",deviceType=" + d.deviceInfo.deviceType);
                        sortDeviceList.add(d);
                        // 中继路由的子摄像头紧跟在其后
                        if (d.deviceInfo != null && DeviceUtil.isRelayRouter(d.deviceInfo.deviceType) && d.zjInfo != null && d.zjInfo.getChild_devices() != null && !d.zjInfo.getChild_devices().isEmpty()) {
                            List<String> cameraUidsList = SetupUtil.getChildCameraUidsList(d.zjInfo.getChild_devices());
                            for (String childCameraUid : cameraUidsList) {
                                if (!garbageCameraList.isEmpty()) {
                                    Iterator<Device> iterator = garbageCameraList.iterator();
                                    while (iterator.hasNext()) {
                                        Device cameraD = iterator.next();
                                        // A matched camera is taken out of the pool, so each child
                                        // camera is placed once, right after its router.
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
            // If no type 35 uid appeared in sortUidLists, indexList is empty and leftover cameras
            // are dropped entirely.
            if (!garbageCameraList.isEmpty() && !indexList.isEmpty()) {
                // 把原来的摄像头再插入到sortDeviceList中
                for (Device d : garbageCameraList) {
                    if (d.getUid() != null) {
                        try {
                            // A leftover camera with no recorded index makes this unboxing throw.
                            // The catch then skips it, so that camera is left out of the result.
                            int index = indexList.get(d.getUid());
                            LogUtils.iTag(TAG, "添加 遗留摄像头:" + d.getUid() + ",index=" + index + ",sort size=" + sortDeviceList.size());
                            // Indexes were recorded before later inserts, so each insert shifts
                            // the cameras placed after it. An index past the end appends instead.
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

    /**
     * The action goes through accountSession with the session this view model holds, rather than
     * running directly.
     */
    public void runForDeviceListSession(Runnable action) {
        DeviceManagerment.accountSession.runIfCurrent(deviceListSession, () -> onDeviceListSessionCurrent(action));
    }

}
