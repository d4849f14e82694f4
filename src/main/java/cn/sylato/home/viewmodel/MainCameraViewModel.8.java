package cn.sylato.home.viewmodel;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import androidx.lifecycle.MutableLiveData;
import cn.sylato.bean.DeviceInfo;
import cn.sylato.bean.DeviceListJsonV2Bean;
import cn.sylato.bean.json.AccountLinkJsonBean;
import cn.sylato.bean.json.DeviceListJsonBean;
import cn.sylato.device.ble.BleManager;
import cn.sylato.device.ble.task.BleDeviceInfoTask;
import cn.sylato.device.local.LocalDeviceDataStore;
import cn.sylato.home.R;
import cn.sylato.home.activity.MainActivity;
import cn.sylato.home.repository.HomeRepository;
import cn.sylato.manager.UserManager;
import cn.sylato.mv.app.BaseAbViewModel;
import cn.sylato.mv.data.busevent.BleDeviceInfoDataEvent;
import cn.sylato.mvvm.bus.event.SingleLiveEvent;
import cn.sylato.util.StringUtils;
import cn.sylato.widget.DialogUtil;

import com.cysatec.Device;
import com.blankj.utilcode.util.LogUtils;
import com.http.Base64;
import com.http.HttpClient;
import com.http.NewApiHttpClient;
import com.http.ServerApiClient;
import com.http.hmac_sha1;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sylato.serverapi.type.UbiaApiType_CardServicesRequest;
import com.sylato.serverapi.type.UbiaApiType_DeviceListApChildDevice;
import com.sylato.serverapi.type.UbiaApiType_GeoPointInfo;
import com.sylato.serverapi.type.UbiaApiType_GetEventNotificationReplyData;
import com.sylato.serverapi.type.UbiaApiType_QueryDeviceBindIssueRequest;
import com.sylato.serverapi.type.UbiaApiType_TryFixForAdd4gDeviceRequest;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MainCameraViewModel extends BaseAbViewModel<HomeRepository> {
    private final String TAG = this.getClass().getSimpleName() + "@" + Integer.toHexString(this.hashCode());

    public SingleLiveEvent<String> gotoLiveData = new SingleLiveEvent<>();
    public MutableLiveData<Boolean> showAddLocalFailData = new MutableLiveData<>();
    public MutableLiveData<Device> gotoRelayUidEventData = new MutableLiveData<>();
    public MutableLiveData<String> showT32AOVDialogData = new MutableLiveData<>();
    public MutableLiveData<Boolean> getBleDeviceInfoFinishData = new MutableLiveData<>();
    public ArrayList<Device> bleAddDeviceList = new ArrayList<>();
    public ArrayList<Device> bleRepareDeviceList = new ArrayList<>();
    public List<DeviceListJsonBean.DeviceList.Result.DData.DList> devices = new ArrayList<>();
    public String devIccid;
    public String devUid;
    public Device selBleDevice;
    public List<BleDeviceInfoDataEvent> bleUidLists = new ArrayList<>();
    public boolean isNeedGotoRelayPage = false;
    public boolean isNeedGetInfoFromListRepair = false;
    public boolean isNeedGet4GCardInfo = false;
    public int is4GCardNoFromUbia = -1;
    public ArrayList<Device> savebleRepareDeviceList = new ArrayList<>();

    private void updateBleDeviceInfo(Device device, BleDeviceInfoDataEvent bleDeviceInfoDataEvent) {
        this.bleUidLists.add(bleDeviceInfoDataEvent);
        setFullUidToDevice(bleDeviceInfoDataEvent.getUid(), bleDeviceInfoDataEvent.getIccid(), bleDeviceInfoDataEvent.getUser_iccid());
        LocalDeviceDataStore.saveBleIdentity(getApplication(), bleDeviceInfoDataEvent.getUid(), bleDeviceInfoDataEvent.getIccid());
        LocalDeviceDataStore.saveBleDevice(getApplication(), device);
        device.deviceInfo.sim_error_code = bleDeviceInfoDataEvent.getWork_status();
        device.deviceInfo.user_error_code = bleDeviceInfoDataEvent.getSim_error_code();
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
        try {
            return Double.parseDouble(value);
        } catch (Exception e) {
            return 0.0d;
        }
    }

    private List<Integer> toIntegerList(List<Long> list) {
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
                    Integer slot = childDevice.slot;
                    zjChildDevices.setSlot(slot == null ? -1 : slot.intValue());
                    result.add(zjChildDevices);
                }
            }
        }
        return result;
    }

    private long toNoticeCountdown(long timestamp) {
        return timestamp - (System.currentTimeMillis() / 1000);
    }

    private void setFullUidToDevice(String uid, String iccid, String userIccid) {
        if (TextUtils.isEmpty(uid)) {
            return;
        }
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
            if (existing != null && existing.getUid() != null && existing.getUid().contains(uid)) {
                this.bleAddDeviceList.set(i, device);
                return i;
            }
        }
        this.bleAddDeviceList.add(device);
        return this.bleAddDeviceList.size();
    }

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

    @SuppressLint("CheckResult")
    public void checkBindIssue(String uid, String iccid) {
        if (!TextUtils.isEmpty(uid) || !TextUtils.isEmpty(iccid)) {
            UbiaApiType_QueryDeviceBindIssueRequest request = new UbiaApiType_QueryDeviceBindIssueRequest();
            request.iccid = iccid;
            request.uid = uid;
            ServerApiClient.getApiService().callQueryDeviceBindIssue(request).j0(Schedulers.b()).U(AndroidSchedulers.a()).g0(
                    response -> _lambda$checkBindIssue$24(uid, iccid, response),
                    throwable -> _lambda$checkBindIssue$25(throwable));
        }
    }

    public void accountLink(String password) {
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
                String response = new String(responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    String message = jsonObject.getString("msg");
                    LogUtils.dTag(MainCameraViewModel.getTag(MainCameraViewModel.this), "accountLink response=" + response);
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
        getBleDeviceInfo(device, false, true, callback);
    }

    public void clearSaveBleDeviceRepairList() {
        ArrayList<Device> list = this.savebleRepareDeviceList;
        if (list != null) {
            list.clear();
        }
    }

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
        ServerApiClient.getApiService().callCardServices(request).j0(Schedulers.b()).U(AndroidSchedulers.a()).g0(
                response -> _lambda$getCardService$26(uid, iccid, response),
                throwable -> _lambda$getCardService$27(uid, iccid, throwable));
    }

    public String getCountryCode(String countryName) {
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

    @SuppressLint("CheckResult")
    public void do4GPlanSmallRecharge(String deviceId, String iccid) {
        LogUtils.iTag(this.TAG, "do 4GPlan Small Recharge deviceid=" + deviceId + ",iccid=" + iccid);
        UbiaApiType_TryFixForAdd4gDeviceRequest request = new UbiaApiType_TryFixForAdd4gDeviceRequest();
        request.device_id = deviceId;
        request.iccid = iccid;
        ServerApiClient.getApiService().callTryFixForAdd4gDevice(request).j0(Schedulers.b()).U(AndroidSchedulers.a()).g0(
                response -> _lambda$do4GPlanSmallRecharge$28(deviceId, iccid, response),
                throwable -> _lambda$do4GPlanSmallRecharge$29(deviceId, iccid, throwable));
    }
}
