/*
 * Holds the state of the location form and the data behind its pickers. On creation it builds the
 * province lists of three countries from cached region codes, then signals the screen to build its
 * lists. fillCountry asks the cloud for the network's country and signals again whether or not
 * that succeeds. setCountryFromCode maps an ISO code through two parallel string arrays to the
 * country fields of currLocal. addFamilyToServer sends the finished location and passes the
 * cloud's result to the screen through familyResultData.
 */
package cn.sylato.home.viewmodel;

import android.annotation.SuppressLint;
import android.app.Application;
import android.location.Address;
import android.text.InputFilter;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import cn.sylato.base.Constants;
import cn.sylato.bean.LocalInfo;
import cn.sylato.bean.json.FamilyJsonBean;
import cn.sylato.bean.json.LocalCodeInfo;
import cn.sylato.home.R;
import cn.sylato.home.repository.HomeRepository;
import cn.sylato.mv.app.BaseAbViewModel;

import com.amap.api.services.geocoder.RegeocodeAddress;
import com.blankj.utilcode.util.CacheDoubleUtils;
import com.blankj.utilcode.util.LogUtils;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.http.NewApiHttpClient;
import com.http.ServerApiClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.sylato.serverapi.type.UbiaApiType_Ip2RegionRequest;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * View model of the add/edit location screen: the country list, the provinces of the countries
 * the platform divides (mainland China "2D", the United States "E2", Nigeria "9C"), the country
 * the phone's network is in, and adding the location on the cloud.
 */
public class LocalAddViewModel extends BaseAbViewModel<HomeRepository> {
    private static final String TAG = "LocalAddVM";
    /** Longest address line the form takes. */
    private static final int ADDRESS_MAX_LENGTH = 100;

    public LocalInfo localInfo;
    public List<LocalInfo> localInfoList = new ArrayList<>();
    public boolean isModify;
    public String login_node;
    public LatLng gpsMapLatLng;
    public Address mAddress;
    public RegeocodeAddress mRegeocodeAddress;
    public String extralCountryCode;
    public String countryName = "";
    public String countryCode;
    public boolean isContryCodeOk;
    public boolean isGettingContryFromMap;
    public boolean isGettingProvineFromMap;
    public boolean isLocalData;
    public LocalCodeInfo localCode;
    public int homeIndex;
    public String provinceRegion;
    /**
     * Caps the address field at ADDRESS_MAX_LENGTH, so typed or pasted input is cut at 100
     * characters.
     */
    public InputFilter[] inputFilter = {new InputFilter.LengthFilter(ADDRESS_MAX_LENGTH)};
    /**
     * The location being built; setCountryFromCode writes its country name and codes.
     */
    public LocalInfo currLocal = new LocalInfo();

    public List<String> countryList = new ArrayList<>();
    public List<String> countryNameList = new ArrayList<>();
    public List<LocalInfo> countryInfoList = new ArrayList<>();
    public List<String> provinceNameList = new ArrayList<>();
    /**
     * Each divisions list runs parallel to its name list: position n in divisionsListCn and
     * divisionsNameListCn is the same province, and likewise for the Us and Ng pairs.
     */
    public List<LocalInfo> divisionsListCn = new ArrayList<>();
    public List<LocalInfo> divisionsListUs = new ArrayList<>();
    public List<LocalInfo> divisionsListNg = new ArrayList<>();
    public List<String> divisionsNameListCn = new ArrayList<>();
    public List<String> divisionsNameListUs = new ArrayList<>();
    public List<String> divisionsNameListNg = new ArrayList<>();

    public MutableLiveData<String> countryEtContent = new MutableLiveData<>();
    public MutableLiveData<Boolean> initCountryData = new MutableLiveData<>();
    public MutableLiveData<Boolean> inputStateData = new MutableLiveData<>();
    /**
     * Receives the cloud's reply to addFamilyToServer, set with postValue so the HTTP callback can
     * fill it.
     */
    public MutableLiveData<FamilyJsonBean.Family.Result> familyResultData = new MutableLiveData<>();

    public LocalAddViewModel(@NonNull Application application, HomeRepository repository) {
        super(application, repository);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Divisions are filled before initCountryData fires, so the screen already sees the
        // provinces when it rebuilds.
        initDivisions();
        initCountryData.setValue(true);
    }

    /**
     * The provinces of the divided countries, from the region codes the main screen keeps in the
     * cache; without them the province is free text.
     */
    private void initDivisions() {
        // Without the cached codes, or with no items, every divisions list stays empty.
        localCode = (LocalCodeInfo) CacheDoubleUtils.getInstance().getSerializable(Constants.LOCAL_CODE, null);
        if (localCode == null || localCode.getItems() == null) {
            return;
        }
        // Chinese names are used only when the locale language is exactly "zh" and the division
        // has one; otherwise the English name is used.
        boolean chinese = "zh".equals(Locale.getDefault().getLanguage());
        for (LocalCodeInfo.ItemsBean item : localCode.getItems()) {
            List<LocalInfo> divisions;
            List<String> names;
            // Items of any other country code are skipped, and so are these three when they carry
            // no divisions.
            if ("2D".equals(item.getCountry_code_hex())) {
                divisions = divisionsListCn;
                names = divisionsNameListCn;
            } else if ("E2".equals(item.getCountry_code_hex())) {
                divisions = divisionsListUs;
                names = divisionsNameListUs;
            } else if ("9C".equals(item.getCountry_code_hex())) {
                divisions = divisionsListNg;
                names = divisionsNameListNg;
            } else {
                continue;
            }
            if (item.getDivisions() == null) {
                continue;
            }
            for (LocalCodeInfo.ItemsBean.DivisionsBean bean : item.getDivisions()) {
                String name = chinese && !TextUtils.isEmpty(bean.getName_zh()) ? bean.getName_zh() : bean.getName_en();
                LocalInfo division = new LocalInfo();
                division.setCountry_code(item.getCountry_code_hex());
                division.setLbsCode(bean.getLbs_code());
                // The same name fills both province and division, so either field reads the same.
                division.setProvince(name);
                division.setDivision(name);
                divisions.add(division);
                names.add(name);
            }
        }
    }

    /**
     * The number of the default name of a new location ("My home-2" when one is stored).
     */
    public int getHomeIndexFromList() {
        // One more than the stored count, so two stored locations give 3; a null list counts as
        // empty and gives 1.
        return (localInfoList == null ? 0 : localInfoList.size()) + 1;
    }

    /**
     * Where the country name stands in the country list the screen shows, -1 when it is not there.
     */
    public int getIndexFromCountryName(String name) {
        // Matches by exact equality, so a name that differs in case or spacing returns -1.
        return countryList.indexOf(name);
    }

    /**
     * Takes the country the phone's network is in (asked of the cloud) as the location's country,
     * then lets the screen rebuild its country and province lists.
     */
    @SuppressLint("CheckResult")
    public void fillCountry(String myIpStr, String myUrl) {
        UbiaApiType_Ip2RegionRequest request = new UbiaApiType_Ip2RegionRequest();
        request.lang = Locale.getDefault().getLanguage();
        ServerApiClient.getApiService().callIp2Region(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // A reply without data or with no country code leaves the country fields as
                    // they were, and region_name is kept only when a code came back.
                    if (response != null && response.getData() != null && !TextUtils.isEmpty(response.getData().country_code)) {
                        setCountryFromCode(response.getData().country_code);
                        provinceRegion = response.getData().region_name;
                    }
                    // initCountryData is set on every reply and on errors too, so the screen
                    // rebuilds its lists even when no country was found.
                    initCountryData.setValue(true);
                }, throwable -> {
                    LogUtils.eTag(TAG, "fillCountry throwable:" + throwable.getMessage());
                    initCountryData.setValue(true);
                });
    }

    private void setCountryFromCode(String isoCode) {
        // The two arrays are read as pairs by position, and the loop stops at the end of the
        // shorter one.
        String[] codes = getApplication().getResources().getStringArray(R.array.country_code_list);
        String[] names = getApplication().getResources().getStringArray(R.array.country_name_list);
        for (int i = 0; i < codes.length && i < names.length; i++) {
            // The match ignores case, so "us" and "US" both match; with no match nothing is
            // changed.
            if (isoCode.equalsIgnoreCase(codes[i])) {
                countryName = names[i];
                countryCode = codes[i];
                currLocal.setCountryName(countryName);
                // Codes count from one by position in the list: the entry at index 9 gives lbs
                // code 10 and hex "A", and index 30 gives 31 and "1F".
                currLocal.setLbsCode(i + 1);
                currLocal.setCountry_code(Integer.toHexString(i + 1).toUpperCase());
                return;
            }
        }
    }

    /**
     * Adds the location on the cloud; familyResultData gets the new location's id and zone.
     */
    public void addFamilyToServer(FamilyJsonBean.Family family) {
        NewApiHttpClient.getInstance().addLocation(getApplication(), family, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                // onStart runs before the request goes out, so the dialog covers the whole call
                // and every end path dismisses it.
                super.onStart();
                showDialog();
            }

            @Override
            public void onFailure(Throwable throwable, JSONObject jsonObject) {
                dismissDialog();
                getHelper().showMessage(R.string.comm_fail);
            }

            @Override
            public void onSuccess(int i, JSONObject jsonObject) {
                dismissDialog();
                // optInt reads a missing code as 0, so such a reply counts as success.
                if (jsonObject.optInt("code") == 0) {
                    // The whole reply object is parsed into Result, so its fields come from the
                    // top level of the JSON.
                    familyResultData.postValue(new Gson().fromJson(jsonObject.toString(), FamilyJsonBean.Family.Result.class));
                } else {
                    // The cloud's own msg text is shown instead of the generic failure string.
                    getHelper().showMessage(jsonObject.optString("msg"));
                }
            }
        });
    }
}
