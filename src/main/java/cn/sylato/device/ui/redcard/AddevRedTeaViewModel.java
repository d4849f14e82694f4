/*
 * Holds the state of one eSIM event for a device: the device uid, the event's eid and iccid, and
 * the profiles read from the card. It also decides which profile, if any, must be deleted.
 * startCheckDeleteCard scans `profileLists` and either picks a profile itself or asks the server
 * through callEsimDeleteProfile. In every path that posts a result, the chosen iccid goes to
 * `checkDeleteCardFinish`, or null when nothing must go. sendAppConfirmEsimEventNotify reports an
 * event's outcome to the server along with a snapshot of `profileLists`. Both server calls need
 * `esimInEvent` set first, and onCreate must run before initBle because it creates the handler.
 */
package cn.sylato.device.ui.redcard;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import cn.sylato.device.R;
import cn.sylato.device.ble.BleManager;
import cn.sylato.device.repository.DeviceRepository;
import cn.sylato.mv.app.BaseAbViewModel;
import cn.sylato.mv.data.busevent.RedTeaCardPullEvent;

import com.cysatec.Device;
import com.cysatec.deviceHandle.DeviceUtil;
import com.blankj.utilcode.util.LogUtils;
import com.http.ServerApiClient;
import com.torleren.lpa.cardmanager.model.ProfileInfo;
import com.sylato.serverapi.type.UbiaApiType_AppConfirmEsimEventNotifyRequest;
import com.sylato.serverapi.type.UbiaApiType_AppGetEsimDeleteProfileListReplyData;
import com.sylato.serverapi.type.UbiaApiType_AppGetEsimDeleteProfileListRequest;
import com.sylato.serverapi.type.UbiaApiType_ConfirmEsimProfileItem;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class AddevRedTeaViewModel extends BaseAbViewModel<DeviceRepository> {
    private final String TAG = "RedTeaVM";
    public boolean isAddRouterCamera = false;
    public String devCountryMcc;
    public String selectUidStr = "";//选中的设备uid
    public Device currDevice;//当前连接上的device
    public boolean isNoAddDevice = false;
    /***蓝牙连接**/
    public String bleGetUid;
    public String bleGetEid;
    public String bleGetIccid;
    public String bleGetImei;
    public String curEventAc = "";

    public RedTeaCardPullEvent esimInEvent;//当前推送的事件
    public String currEventType = "";//当前推送的事件类型
    public String deviceCc = "";
    public String eventEid;//事件对应的eid
    public String eventIccid;
    public String eventProfileCode;

    /**
     * Filled by callers. The delete check, the iccid lookups and the confirm report all read it.
     */
    public ArrayList<ProfileInfo> profileLists = new ArrayList<>();//当前卡槽内所有卡
    public ArrayList<String> pullTaskLists = new ArrayList<>();
    /**
     * Observers receive results on the main thread. A null value means no profile needs deleting,
     * or the server check failed.
     */
    public MutableLiveData<String> checkDeleteCardFinish = new MutableLiveData<>();//需要删除的卡的iccid，null 表示无需删除
    private Handler myHandler;
    private DeviceRepository mRepository;

    public AddevRedTeaViewModel(@NonNull Application application, DeviceRepository deviceRepository) {
        super(application);
        mRepository = deviceRepository;
    }

    /**
     * 请求服务端获取需要删除的卡
     */
    @SuppressLint({"LogNotTimber"})
    public void callEsimDeleteProfile(String currActId) {
        UbiaApiType_AppGetEsimDeleteProfileListRequest reqData = new UbiaApiType_AppGetEsimDeleteProfileListRequest();
        String delIccid = currActId;
        // An empty iccid returns without posting anything, so observers of `checkDeleteCardFinish`
        // get no value in that case.
        if (TextUtils.isEmpty(delIccid)) {
            return;
        }
        // Without an event there is no event_id to send, so the result is reported as "nothing to
        // delete".
        if (esimInEvent == null) {
            checkDeleteCardFinish.postValue(null);
            return;
        }
        reqData.uid = selectUidStr;
        reqData.esim_eid = esimInEvent.eid;
        reqData.iccid = delIccid;
        reqData.event_id = esimInEvent.event_id;
        LogUtils.dTag(TAG, "callEsimDeleteProfile  uid：" + selectUidStr + ",当前使用的iccid=" + delIccid);
        ServerApiClient.getApiService().callAppGetEsimDeleteProfileList(reqData)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    String delAcc = null;
                    try {
                        if (response != null) {
                            if (response.getCode() == 0) {
                                UbiaApiType_AppGetEsimDeleteProfileListReplyData.Data data = (UbiaApiType_AppGetEsimDeleteProfileListReplyData.Data) response.getData();
                                // Takes the first non-empty iccid the server lists; later entries
                                // are ignored.
                                for (String tmpDelAcc : data.profile_list) {
                                    if (!TextUtils.isEmpty(tmpDelAcc)) {//需要删除的卡
                                        delAcc = tmpDelAcc;
                                        LogUtils.iTag(TAG, "callEsimDeleteProfile 删除成功 delAcc=");
                                        break;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.eTag(TAG, "callEsimDeleteProfile onSuccess but Exception:" + e.getMessage() + e.getCause());
                        e.printStackTrace();
                    }
                    checkDeleteCardFinish.postValue(delAcc);
                }, throwable -> {
                    LogUtils.eTag(TAG, "callEsimDeleteProfile throwable:" + throwable.getMessage() + throwable.getCause());
                    checkDeleteCardFinish.postValue(null);
                });
    }

    /**
     * Resolves a possibly partial event iccid to the full iccid of the matching profile. For
     * example, event "8986001" and a profile "89860012345" give "89860012345". With no match, or
     * an empty input, the input is returned unchanged. A null list falls back to the
     * `profileLists` field.
     */
    public String getEventIccidInList(List<ProfileInfo> profileLists, String eventIccid) {
        if (TextUtils.isEmpty(eventIccid)) {
            return eventIccid;
        }
        if (profileLists == null) {
            profileLists = this.profileLists;
        }
        for (ProfileInfo p : profileLists) {
            if (p.getIccid() == null) {
                continue;
            }
            if (eventIccid.equals(p.getIccid()) || p.getIccid().contains(eventIccid)) {
                return p.getIccid();
            }
        }
        return eventIccid;
    }

    /**
     * 国家参数 mcc
     */
    public String getMcc() {
        // COUNTRYCODE is read as hexadecimal and used as an index into country_code_list, so "1A"
        // selects entry 26. A non-hex value throws NumberFormatException.
        int index = Integer.parseInt(getHelper().getConfig("COUNTRYCODE"), 16);
        String[] countryRedtea = getApplication().getResources().getStringArray(R.array.country_code_list);
        String ccCountry = countryRedtea[index];
        return DeviceUtil.getMcc(getApplication(), ccCountry);
    }

    public void initBle(Context context) {
        // BLE setup runs 50 ms later on the main thread. `myHandler` is created in onCreate, so
        // this must not be called before it.
        myHandler.postDelayed(() -> BleManager.initBle(getApplication()), 50);
    }

    /**
     * Uses the same match rule as getEventIccidInList, an exact match or containment, but only
     * reports whether a match exists.
     */
    public boolean isEventIccidInList(List<ProfileInfo> profileLists, String eventIccid) {
        if (TextUtils.isEmpty(eventIccid)) {
            return false;
        }
        for (ProfileInfo p : profileLists) {
            if (p.getIccid() == null) {
                continue;
            }
            if (eventIccid.equals(p.getIccid()) || p.getIccid().contains(eventIccid)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        myHandler = new Handler(Looper.getMainLooper());
        devCountryMcc = getMcc();
    }

    @Override
    public void onDestroy() {
        // Clears pending callbacks, such as a delayed BLE setup, so they don't run after
        // destruction.
        myHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        dismissDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void registerRxBus() {
        super.registerRxBus();
    }

    public void releaseBle() {
        if (mRepository != null) {
            mRepository.releaseBle();
        }
    }

    @SuppressLint({"LogNotTimber"})
    public void sendAppConfirmEsimEventNotify(boolean isResultOk, String event_type, String resultErrCode) {
        String err_code = resultErrCode;
        LogUtils.dTag(TAG, "sendAppConfirmEsimEventNotify  uid：" + selectUidStr + ",err_code=" + err_code + ",isResultOk=" + isResultOk);
        UbiaApiType_AppConfirmEsimEventNotifyRequest data = new UbiaApiType_AppConfirmEsimEventNotifyRequest();
        // With no current event the report is skipped entirely and no request is sent.
        if (esimInEvent == null) {
            return;
        }
        data.is_success = isResultOk;
        data.uid = selectUidStr;
        // The eid comes from the launch data in `eventEid`, not from `esimInEvent`.
        data.esim_eid = eventEid;
        data.event_id = esimInEvent.event_id;
        data.event_type = event_type;
        data.err_code = err_code;
        data.profile_list = new ArrayList<>();
        if (profileLists != null && !profileLists.isEmpty()) {
            for (ProfileInfo p : profileLists) {
                UbiaApiType_ConfirmEsimProfileItem existItem = new UbiaApiType_ConfirmEsimProfileItem();
                existItem.iccid = p.getIccid();
                // Profile class 1 is reported as provisioning and class 2 as operational. State 1
                // marks the profile in use.
                existItem.is_provision = (p.getProfileClass() == 1);
                existItem.is_operational = (p.getProfileClass() == 2);
                existItem.is_using = (p.getProfileState() == 1);
                data.profile_list.add(existItem);
            }
        }
        ServerApiClient.getApiService().callAppConfirmEsimEventNotify(data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // A reply is not acted on. Only a transport failure gives feedback: a
                    // network-error message.
                    if (response != null) {
                        response.getCode();
                    }
                }, throwable -> {
                    LogUtils.eTag(TAG, "sendAppConfirmEsimEventNotify throwable:" + throwable.getMessage() + throwable.getCause());
                    getHelper().showMessage(getString(R.string.login_neterror), 3);
                });
    }

    /**
     * 查询开始删除卡
     */
    public void startCheckDeleteCard() {
        String currAcc = null;
        String delAcc = null;
        // Only operational profiles (class 2) are considered. The first one whose state is 0 or 1
        // decides and stops the scan. For example, with [B class 2 state 1, C class 2 state 0], B
        // is found first, so the server is asked about B and C is never picked locally.
        for (ProfileInfo p : profileLists) {
            if (p.getProfileClass() != 2) {//不是operational ，不处理
                continue;
            }
            if (p.getProfileState() == 0) {//未激活，优先去删除
                delAcc = p.getIccid();
                break;
            } else if (p.getProfileState() == 1) {//是运营卡 且 当前已使用
                currAcc = p.getIccid();
                break;
            }
        }
        LogUtils.iTag(TAG, "start CheckDeleteCard 开始检测是否删除 currAcc=" + currAcc + ",delAcc=" + delAcc);
        // An in-use profile takes precedence, and the server decides what to delete. Otherwise an
        // inactive profile is deleted directly.
        if (!TextUtils.isEmpty(currAcc)) {//有当前使用的卡iccid，请求服务端进行检测要删除的卡
            callEsimDeleteProfile(currAcc);
        } else if (!TextUtils.isEmpty(delAcc)) {//传递需要删除的卡iccid
            checkDeleteCardFinish.postValue(delAcc);
        } else {//不需要删除任何卡 都正常
            checkDeleteCardFinish.postValue(null);
        }
    }
}
