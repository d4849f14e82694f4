package cn.sylato.home.viewmodel;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import androidx.lifecycle.MutableLiveData;

import cn.sylato.UbiaApplication;
import cn.sylato.bean.DeviceInfo;
import cn.sylato.bean.LocalInfo;
import cn.sylato.bean.json.DiagHelpDocJsonBean;
import cn.sylato.bean.json.DynamicJsonBeanV2;
import cn.sylato.bean.json.FamilyJsonBean;
import cn.sylato.device.ble.task.BleDeviceInfoTask;
import cn.sylato.device.util.EsimRegionRepairPolicy;
import cn.sylato.home.R;
import cn.sylato.home.repository.HomeRepository;
import cn.sylato.mv.app.BaseAbViewModel;
import cn.sylato.mv.data.busevent.BleDeviceInfoDataEvent;
import cn.sylato.mvvm.bus.event.SingleLiveEvent;
import cn.sylato.player.bean.OfflineReason;
import cn.sylato.util.QRcodeUtil;

import com.cysatec.Device;
import com.cysatec.database.DeviceDB;
import com.cysatec.database.LocalDB;
import com.cysatec.manager.DeviceManagerment;
import com.blankj.utilcode.util.LogUtils;
import com.google.gson.Gson;
import com.http.HttpClient;
import com.http.NewApiHttpClient;
import com.http.ServerApiClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.sylato.serverapi.type.UbiaApiType_DeviceListV2Request;
import com.sylato.serverapi.type.UbiaApiType_GetAppUserGroupRequest;
import com.sylato.serverapi.type.UbiaApiType_GetCardFlowPackagesV3Request;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class MainCameraViewModel extends BaseAbViewModel<HomeRepository> {

    public String devIccid;
    public String devUid;
    public DeviceDB deviceDB;

    /**
     * The identity hash in the tag keeps log lines from separate instances apart.
     */
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());

    public MutableLiveData<Boolean> refreshAdapterData = new MutableLiveData<>();
    public MutableLiveData<Boolean> showTokenTimeoutData = new MutableLiveData<>();
    public SingleLiveEvent<OfflineReason> offlineStatusData = new SingleLiveEvent<>();
    public MutableLiveData<Boolean> dissmissAndShowWaitDialogData = new MutableLiveData<>();

    //中继设备列表
    public List<Device> relayDeviceLists = new ArrayList<>();
    //当前待判断链接状态的设备
    public Device onlineStateDevice = null;
    public String token = null;
    public Device selBleDevice;
    public ArrayList<Device> savebleRepareDeviceList = new ArrayList<>();
    //存在已扫描的蓝牙设备列表
    public List<BleDeviceInfoDataEvent> bleUidLists = new ArrayList<>();
    public String titleIM;


    /**
     * Fetches battery, online state, signal, flow and expiry data and merges it into the shared
     * device objects. Nothing is sent if the session is inactive or no uid can be collected.
     */
    public void getDeviceDynamicInfo(List<String> uidList, boolean want_battery_and_signal) {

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
                    // The database is read only when the in-memory list exists but is empty, and
                    // only if deviceDB has been set. A null in-memory list sends nothing.
                    if (deviceList.isEmpty() && deviceDB != null) {
                        deviceList = deviceDB.getDeviceFormDatabase();
                    }
                    if (deviceList != null && !deviceList.isEmpty()) {
                        // Only the first 20 devices are queried when no list is given. For
                        // example, with 35 devices, uids 0 to 19 are sent and the rest keep their
                        // old dynamic state.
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
            // Records whether the caller passed an explicit list. It decides which value is posted
            // to refreshAdapterData when the reply arrives.
            boolean finalUidListCopy = uidList != null;
            NewApiHttpClient.getInstance().appForegroundAggregate(getApplication(), dynamicJsonBeanV2, new JsonHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Throwable error, JSONArray errorResponse) {
                    super.onFailure(statusCode, error, errorResponse);
                }

                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    List<Device> DeviceList = DeviceManagerment.DeviceList;
                // The session is checked again because it may have ended while the request was in
                // flight. In that case no device is touched and nothing is posted.
                if (!isDeviceListSessionActive()) {
                    return;
                }
                    try {
                        int state = response.optInt("code");
                        if (state == 0) {
                            DynamicJsonBeanV2.Resp resp = new Gson().fromJson(response.toString(), DynamicJsonBeanV2.Resp.class);

                            List<DynamicJsonBeanV2.Resp.DataBean.ReplyGetDynamicInfoBean.DynamicStatesBean> dynamicStates = resp.getData().getReply_get_dynamic_info().getDynamic_states();
                            for (DynamicJsonBeanV2.Resp.DataBean.ReplyGetDynamicInfoBean.DynamicStatesBean statesBean : dynamicStates) {
                                for (Device device : DeviceList) {
                                    // Failures are caught per device, so one bad entry does not
                                    // stop the others. Fields assigned before a failing line, such
                                    // as an unparsable online_state, stay updated.
                                    try {
                                        if (statesBean.getDevice_uid().equals(device.getUid())) {
                                            device.deviceInfo.battery = statesBean.getBattery();
                                            device.deviceInfo.status = Integer.parseInt(statesBean.getOnline_state());
                                            device.deviceInfo.signal = statesBean.getSignal();
                                            device.deviceInfo.battery_flag = statesBean.isBattery_flag();
                                            device.deviceInfo.expire_utc = statesBean.getExpire_utc();
                                            // Marks the device as having received dynamic info.
                                            // getDeviceList resets this to 0 before each new list
                                            // fetch.
                                            device.deviceInfo.needDynamicInfoStatus = 2;
                                            device.deviceInfo.active_utc = statesBean.getLatest_active_utc();
                                            // A zero traffic value is treated as absent, so the
                                            // previous string is kept instead of being overwritten
                                            // with "0".
                                            if (statesBean.getTraffic_remain() != 0)
                                                device.deviceInfo.traffic_remain = String.valueOf(statesBean.getTraffic_remain());
                                            if (statesBean.getTraffic_end() != 0)
                                                device.deviceInfo.traffic_end = String.valueOf(statesBean.getTraffic_end());
                                            device.deviceInfo.is_freq_pir = statesBean.getIs_freq_pir();
                                            device.deviceInfo.setIs_low_power(statesBean.getIs_low_power());
                                            // Only the first device with a matching uid is
                                            // updated. Later duplicates in DeviceList keep their
                                            // old values.
                                            break;
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }
                            if (resp.getData() != null) {
                                checkShareNotificationEvent(resp.getData().getReply_get_notification());
                                checkEsimNotificationEvent(resp.getData().getReply_get_notification());
                                checkRegPush(resp.getData().getReply_get_notification());
                            }
                            // An explicit uid list always posts true. The automatic case posts
                            // false only when no device-list fetch is running and the sorted list
                            // has entries.
                            if (finalUidListCopy) {
                                refreshAdapterData.postValue(true);
                            } else if ((!UbiaApplication.isGetDeviceList) && !DeviceManagerment.sortDeviceList.isEmpty()) {
                                refreshAdapterData.postValue(false);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // The base handler runs after processing on every success reply, whatever the
                    // response code was.
                    super.onSuccess(statusCode, response);
                }
            });

        }
    }

    public void getDeviceFormDatabase() {
        runForDeviceListSession(this::readDeviceFormDatabase);
    }

    /**
     * Relay devices are searched first, so a relay entry shadows a real device with the same uid.
     * Returns null for an empty uid or when there is no match.
     */
    public Device getDeviceFromListAndRelay(String uid) {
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

    /**
     * Returns the device only when both ICCIDs are present and sameIccid accepts them. A missing
     * ICCID on either side gives null.
     */
    public Device getDeviceFromPageListOk(String uid, String iccid) {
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

    /**
     * Matches when the given uid contains a saved uid, so a shorter saved uid matches a longer
     * full one. The first saved entry in list order wins.
     */
    public Device getDeviceFromSaveRepair(Device rPairDevice) {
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

    @SuppressLint("all")
    public void getDeviceList() {
        if (!isDeviceListSessionActive()) {
            return;
        }
        LogUtils.dTag(TAG, "getDeviceList start ======================");
        try {
            dissmissAndShowWaitDialogData.postValue(true);
            // A failure while clearing is caught so the list request is still sent.
            for (Device device : DeviceManagerment.DeviceList) {
                device.deviceInfo.needDynamicInfoStatus = 0;
                device.deviceInfo.battery = 0;
                device.deviceInfo.battery_flag = false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        final UbiaApiType_DeviceListV2Request req = new UbiaApiType_DeviceListV2Request();
        Disposable disposable = ServerApiClient.getApiService().callGetDeviceListV2(req)
                .subscribeOn(Schedulers.b())
                .observeOn(Schedulers.b())
                .subscribe(
                        reply -> onDeviceListResponse(reply),
                        error -> onDeviceListError(error)
                );
        addSubscribe(disposable);
    }


    @SuppressLint("all")
    public void getDevicePayService(String devUid, String uid) {
        this.devIccid = uid;
        this.devUid = devUid;

        UbiaApiType_GetCardFlowPackagesV3Request packagesV2Request = new UbiaApiType_GetCardFlowPackagesV3Request();
        packagesV2Request.device_uid = devUid;
        packagesV2Request.token = getHelper().getConfig("TOKEN");
        ServerApiClient.getApiService().callGet4GPackagesPurchasableV3(packagesV2Request)
                .subscribeOn(Schedulers.b())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> onDevicePayServiceResponse(devUid, uid, response),
                        error -> onDevicePayServiceError(error));
    }

    /**
     * Case-sensitive substring match on nickName. An empty key returns every device that has
     * deviceInfo. On any exception, such as a null nickName, the shared sortedDeviceList itself is
     * returned in place of the partial result.
     */
    public List<Device> getDevicesByKey(String key) {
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

    /**
     * Sends an empty status list, so the server picks the docs. The result is posted as an
     * OfflineReason for this device.
     */
    public void getDiagDoc(Device device) {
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
                        String Keys = "";
                        // Each tip gets "*" and a newline, with a blank line between tips. For
                        // example, tips "A" and "B" give "*A\n\n*B\n".
                        for (int i = 0; i < diagHelpDocs.size(); i++) {
                            DiagHelpDocJsonBean.Resp.DataBean.DiagHelpDocsBean item = diagHelpDocs.get(i);
                            stringBuffer.append("*" + item.getTip());
                            stringBuffer.append("\n");
                            if (item.getStatus().contains("cell_data_out")) {
                                Keys = item.getStatus();
                            }

                            if (i != diagHelpDocs.size() - 1) {
                                stringBuffer.append("\n");
                            }
                        }
                        String content = stringBuffer.toString();
                        // Reason 3 is posted when any doc status contains "cell_data_out", and
                        // reason 1 otherwise. Keys holds the last matching status.
                        if (Keys.contains("cell_data_out")) {
                            offlineStatusData.postValue(new OfflineReason(3, content, device.getUid(), device.deviceInfo.iccid, device.deviceInfo.nickName));
                        } else {
                            offlineStatusData.postValue(new OfflineReason(1, content, device.getUid(), device.deviceInfo.iccid, device.deviceInfo.nickName));
                        }

                    } else if (code == 10004) {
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
        getBleDeviceInfo(device, false, (result) -> onEsimDeviceInfoResult(callback, result));
    }

    /**
     * Replaces the local family table with the server list. The table is cleared only on code 0
     * with msg "success", and stays empty if that reply has no data.
     */
    public void getFamilyList() {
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

    /**
     * The uid comes from the argument, then selBleDevice, then devUid. A uid of 6 characters or
     * fewer is looked up in DeviceManagerment and replaced by that device's uid, and is returned
     * unchanged if nothing is found.
     */
    public String getFullDeviceUid(String uid) {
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

    /**
     * Returns the uid of the first scanned BLE entry that starts with the given text. An empty
     * string therefore matches the first entry. Returns null when there is no match or the list is
     * empty.
     */
    public String getFullUid(String uid) {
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

    /**
     * Copies the stored token pair into the shared HttpClient. Call this again after either config
     * value changes.
     */
    public void getHttpToken() {
        String token = getHelper().getConfig("TOKEN");
        String tokenSecret = getHelper().getConfig("TOKEN_SECRET");
        HttpClient.getInstance().setToken(token, tokenSecret);

    }

    @SuppressLint("all")
    public void getIMGroup(String uid, String nameIM, String groupType) {
        this.titleIM = nameIM;
        final UbiaApiType_GetAppUserGroupRequest req = new UbiaApiType_GetAppUserGroupRequest();
        // Serial numbers go in device_sn and anything else in device_uid, so exactly one of the
        // two fields is set.
        if(QRcodeUtil.isSN(uid)){
            req.device_sn = uid;
        }else{
            req.device_uid = uid;
        }

        req.group_type = groupType;
        ServerApiClient.getApiService().callGetIMGroup(req)
                .subscribeOn(Schedulers.b())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> onIMGroupResponse(nameIM, response),
                        error -> onIMGroupError(error));
    }

    /**
     * 加载设备的最后截图
     *
     * @param deviceInfo 设备信息
     * @return 截图Bitmap，不存在时为null
     */
    public Bitmap getLastSnap(DeviceInfo deviceInfo) {
        // The file is read from "<external storage>/LastSnapshot/<UID>/<UID>.jpg". Null is
        // returned when the SD card check fails, the file is missing, or decoding fails.
        if (isSDCardValid()) {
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
        try {
            FileInputStream fis = new FileInputStream(url);
            // BitmapFactory returns null for data it cannot decode, so callers get null for a
            // corrupt file as well as for a missing one.
            return BitmapFactory.decodeStream(fis);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }

    }
}
