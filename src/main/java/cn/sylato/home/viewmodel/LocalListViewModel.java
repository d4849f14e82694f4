/*
 * Keeps the user's list of locations in step with the server. getFamilyList fetches the list with
 * the stored token, rebuilds the local table from the reply, reloads localInfoList from that table
 * and posts true to reflashListData. deleteFamily sends a delete request; on success it removes
 * the entry from both the table and localInfoList, then posts the same refresh. mLocalDB is public
 * and is not assigned in this class, so it has to be set before either success path runs.
 * getCountryName turns each entry's hex country field into a display name, and isDeviceExist
 * reports whether any managed device belongs to a location.
 */
package cn.sylato.home.viewmodel;

import android.annotation.SuppressLint;
import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import cn.sylato.bean.LocalInfo;
import cn.sylato.bean.json.FamilyJsonBean;
import cn.sylato.home.R;
import cn.sylato.home.repository.HomeRepository;
import cn.sylato.mv.app.BaseAbViewModel;
import cn.sylato.util.StringUtils;

import com.cysatec.Device;
import com.cysatec.database.LocalDB;
import com.cysatec.manager.DeviceManagerment;
import com.blankj.utilcode.util.LogUtils;
import com.google.gson.Gson;
import com.http.NewApiHttpClient;
import com.http.ServerApiClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.sylato.serverapi.type.UbiaApiType_DelLocationRequest;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 本地列表，LocalInfo
 * 对应到服务器是location
 */
public class LocalListViewModel extends BaseAbViewModel<HomeRepository> {

    private HomeRepository mRepository;
    /**
     * The identity hash lets log lines from separate instances be told apart.
     */
    private final String TAG = "LocalListViewModel@" + Integer.toHexString(hashCode());
    public LocalInfo localInfo;
    public LocalDB mLocalDB;
    /**
     * The pattern always gives two decimals and may drop a zero integer part: 31.2 formats as
     * "31.20" and 0.5 as ".50".
     */
    public final DecimalFormat LATITUDE_DF = new DecimalFormat("#.00");
    /**
     * Observers re-read localInfoList whenever true is posted here after a fetch or delete.
     */
    public MutableLiveData<Boolean> reflashListData = new MutableLiveData<>();
    /**
     * getFamilyList clears this list and then replaces the reference with the one read from the
     * database, so anything still holding the old reference sees an empty list.
     */
    public List<LocalInfo> localInfoList = new ArrayList<>();

    public LocalListViewModel(@NonNull Application application, HomeRepository repository) {
        super(application);
        mRepository = repository;
    }

    @SuppressLint("CheckResult")
    public void deleteFamily(LocalInfo info) {
        // Both the success and error callbacks dismiss this progress dialog.
        showDialog();
        UbiaApiType_DelLocationRequest request = new UbiaApiType_DelLocationRequest();
        request.location_id = info.getId();
        ServerApiClient.getApiService().callDeleteUserLocation(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    dismissDialog();
                    if (null == response || response.getCode() != 0) {
                        String msg = null == response ? null : response.getMsg();
                        if (!TextUtils.isEmpty(msg)) {//返回消息的语言与系统语言一致时直接显示
                            // For example, with the system language "en" and a reply judged to be
                            // "zh", the server text is skipped and the generic failure string is
                            // shown.
                            String abbreviation = StringUtils.detectLanguageByCharRange(msg);
                            String sysLanguage = Locale.getDefault().getLanguage();
                            if (sysLanguage.equals(abbreviation)) {
                                getHelper().showMessage(msg, 3);
                                return;
                            }
                        }
                        getHelper().showMessage(getString(R.string.comm_fail), 3);
                    } else {
                        LogUtils.dTag(TAG, "deleteFamily=" + info.getId());
                        getHelper().showMessage(R.string.player_frequency_view_toast_del_preset_success, 2);
                        mLocalDB.removeDeviceByUID(info.getId());
                        // remove() matches by equals, so info should be the object taken from
                        // localInfoList or equal to it; otherwise the list keeps the entry while
                        // the table no longer has it.
                        localInfoList.remove(info);
                        reflashListData.postValue(true);
                    }
                }, throwable -> {
                    // A transport or parse error shows the no-network message; neither the table
                    // nor the list is touched.
                    getHelper().showMessage(R.string.comm_no_network, 3);
                    LogUtils.eTag(TAG, "deleteServerCamera throwable:" + throwable.getMessage() + throwable.getCause());
                    dismissDialog();
                });
    }

    /**
     * 国家代码字段转国家名称
     *
     * @param field field字段
     * @return 国家名称
     */
    public String getCountryName(String field) {
        // This default is returned when the field is null or not hex, when the lookup throws, or
        // when no code matches.
        String country = "UNKOWN";
        try {
            //转字段
            String code = StringUtils.getCurrentLocaltionISOCountryCodeString(Integer.parseInt(field, 16));
            String[] name = getApplication().getResources().getStringArray(R.array.country_name_list);
            // The two arrays are parallel by index, and the loop is bounded by name.length, so the
            // code array must be at least as long.
            String[] arr = getApplication().getResources().getStringArray(R.array.country_code_list);
            //转国家名称
            for (int i = 0; i < name.length; i++) {
                if (code.equals(arr[i])) {
                    country = name[i];
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return country;
    }

    /**
     * 列表数据
     */
    public void getFamilyList() {
        FamilyJsonBean bean = new FamilyJsonBean();
        // FamilyList is an inner class and needs an enclosing FamilyJsonBean instance to be
        // created.
        FamilyJsonBean.FamilyList list = bean.new FamilyList();
        list.setToken(getHelper().getConfig("TOKEN"));
        NewApiHttpClient.getInstance().getFamilyList(getApplication(), list, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    Gson gson = new Gson();
                    FamilyJsonBean.FamilyList.Result result = gson.fromJson(response.toString(), FamilyJsonBean.FamilyList.Result.class);
                    // Any other reply, including a non-success msg, leaves the table and list
                    // unchanged and posts no refresh; a null msg throws and is swallowed below.
                    if (result != null && result.getCode() == 0 && result.getMsg().equals("success")) {
                        // The table is cleared before the loop. If the data list is empty, the
                        // table and the list stay empty, and the refresh is still posted.
                        mLocalDB.cleanLocal();
                        List<FamilyJsonBean.FamilyList.Result.Data> datas = result.getData();
                        if (datas != null && datas.size() > 0) {
                            for (FamilyJsonBean.FamilyList.Result.Data data : datas) {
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
                                // Without geo_info the latitude and longitude keep whatever
                                // defaults LocalInfo has.
                                if (data.getGeo_info() != null) {
                                    localInfo.setLatitude(data.getGeo_info().getLatitude());
                                    localInfo.setLongitude(data.getGeo_info().getLongitude());
                                }
                                mLocalDB.addLocal(localInfo);
                            }
                        }
                        if (localInfoList != null) localInfoList.clear();
                        // The UI list comes from the table rather than straight from the reply, so
                        // it reflects whatever the table returns after the inserts.
                        localInfoList = mLocalDB.getLocalList();
                        reflashListData.postValue(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void registerRxBus() {
        super.registerRxBus();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.iTag(TAG, "onCreate===============");
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.iTag(TAG, "onDestroy==================");
    }


    /**
     * Scans every managed device and returns true on the first whose familyId equals location_id;
     * with no devices it returns false.
     */
    public boolean isDeviceExist(int location_id) {
        for (Device device : DeviceManagerment.getDeviceList()) {
            if (device.deviceInfo.familyId == location_id) {
                return true;
            }
        }
        return false;
    }
}
