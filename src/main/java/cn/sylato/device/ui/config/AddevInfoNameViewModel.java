/*
 * Drives the device-add step where the user picks or creates the home address for a new device,
 * then requests a temporary add token for it. A phone fix comes either from Google fused location
 * plus the platform Geocoder or from the AMap client, chosen in startLocation. Each fix is cached,
 * matched against stored addresses within 100 m, or turned into a new address, and a server
 * IP-to-region lookup is the fallback. Lifecycle callbacks, location callbacks, background
 * geocoding and HTTP replies all read and replace localInfo and localInfos, and results reach the
 * page through the MutableLiveData fields.
 */
package cn.sylato.device.ui.config;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.MutableLiveData;

import cn.sylato.base.Constants;
import cn.sylato.bean.LocalInfo;
import cn.sylato.bean.json.FamilyJsonBean;
import cn.sylato.bean.json.LocalCodeInfo;
import cn.sylato.bean.json.RegionJsonBean;
import cn.sylato.device.R;
import cn.sylato.device.bean.TempLocalToken;
import cn.sylato.device.ble.BleGattModel;
import cn.sylato.device.ble.BleManager;
import cn.sylato.device.data.AddevConfig;
import cn.sylato.device.repository.DeviceRepository;
import cn.sylato.device.util.AppLocationStore;
import cn.sylato.device.util.PhoneLocationCache;
import cn.sylato.device.util.ReportAliUtil;
import cn.sylato.manager.UserManager;
import cn.sylato.mv.app.BaseAbViewModel;
import cn.sylato.mv.data.busevent.BleDeviceInfoDataEvent;
import cn.sylato.mv.data.busevent.BleGattStateEvent;
import cn.sylato.mv.utils.ThreadUtil;
import cn.sylato.mv.utils.UbiaAppUtils;
import cn.sylato.util.PreferenceUtil;
import cn.sylato.util.StringUtils;
import cn.sylato.util.UbiaUtil;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.cysatec.Device;
import com.cysatec.database.LocalDB;
import com.blankj.utilcode.util.CacheDoubleUtils;
import com.blankj.utilcode.util.LogUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.http.NewApiHttpClient;
import com.http.ServerApiClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.sylato.serverapi.type.UbiaApiType_AddLocationReplyData;
import com.sylato.serverapi.type.UbiaApiType_AddLocationRequest;
import com.sylato.serverapi.type.UbiaApiType_DeviceAddTokenReplyData;
import com.sylato.serverapi.type.UbiaApiType_DeviceAddTokenRequest;
import com.sylato.serverapi.type.UbiaApiType_GeoInfo;
import com.sylato.serverapi.type.UbiaApiType_GetInfoForDeviceAddReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetInfoForDeviceAddRequest;
import com.sylato.serverapi.type.UbiaApiType_Ip2RegionParseRequest;
import com.sylato.serverapi.type.UbiaApiType_Ip2RegionReplyData;
import com.sylato.serverapi.type.UbiaApiType_Ip2RegionRequest;
import com.sylato.util.MapUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Implements both the Google API client callbacks and the AMap listener. Each startLocation call
 * starts only one of the two back ends, selected by isSupportGoogle, and onStop and onDestroy read
 * the same flag to decide which one to tear down.
 */
public class AddevInfoNameViewModel extends BaseAbViewModel<DeviceRepository> implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, AMapLocationListener {

    /**
     * Degree deltas used by isWithin100MetersApprox. A pair of points passes only when both the
     * latitude difference and the longitude difference stay within these bounds.
     */
    private static final double LAT_100M = 0.0009;
    private static final double LON_100M = 0.0011;

    private final String TAG = "AddevInfoNameVM";
    /**
     * Six fixed decimals for logging coordinates, so 31.2 is logged as 31.200000.
     */
    public final DecimalFormat LATITUDE_DF = new DecimalFormat("#.000000");
    /**
     * Page events are sent with postValue, so they may come from the pool threads that run
     * geocoding as well as from the main thread. The page observes the latest value.
     */
    public MutableLiveData<LocalInfo> mLocalInfoLiveData = new MutableLiveData<>();
    public MutableLiveData<Boolean> enableAreaTv = new MutableLiveData<>();
    public MutableLiveData<String> addAreaName = new MutableLiveData<>();
    /**
     * Posted true when addFamilyToServer either reuses an address that already has a server id or
     * gets a successful add-location reply.
     */
    public MutableLiveData<Boolean> gotoAddWifiOrFour = new MutableLiveData<>();
    /**
     * Posted true when a server reply carries code 10004 or, for add-location, a message
     * containing "token".
     */
    public MutableLiveData<Boolean> loginTimeoutDialogData = new MutableLiveData<>();
    public MutableLiveData<Boolean> reflashDeviceInfoNameData = new MutableLiveData<>();
    /**
     * Carries the token, request id, zone id, name and family id from a successful
     * getLocalTempToken reply.
     */
    public MutableLiveData<TempLocalToken> mTempTokenData = new MutableLiveData<>();
    /**
     * Posted true when an address already exists or IP-based creation stored one, and false on
     * each failure path of saveLocal and addLocal.
     */
    public MutableLiveData<Boolean> finishCreateLocalAddrData = new MutableLiveData<>();
    public String issues;
    public String apnInfo;
    public String apn;
    public String devUser_4g;
    public String devPkg_4g;
    public String devPwd_4g;
    public String devIccid;
    public String scanResultString;
    /**
     * Last geocoder result, read by setGoogleLocalInfo and getCountryCode, which must run after it
     * is set.
     */
    public Address mAddress;
    /**
     * Last IP-to-region reply stored by fillCountry. getCountryCode applies it first, so geocoder
     * values overwrite it when a country matches.
     */
    public UbiaApiType_Ip2RegionReplyData.Data mIpRegion;
    /**
     * The currently selected address. setArea, the location paths and checkHasEmptyHomeAddrRecover
     * replace it, and addFamilyToServer and getLocalTempToken send it to the server.
     */
    public LocalInfo localInfo;
    /**
     * Known addresses loaded from LocalDB. Location-derived addresses are inserted at index 0,
     * while initLocalInfo selects the last entry.
     */
    public List<LocalInfo> localInfos;
    public Geocoder geocoder;    //谷歌判断国家
    public List<String> nameInfos = new ArrayList<>();
    public boolean hasApnInfo;
    /**
     * Set just before the add-location request and cleared in both reply handlers, so a second
     * save while one request is in flight returns at once.
     */
    private boolean addingFamily; //防止重复点击保存
    private String countryStrName;

    public String selectUidStr = "";//扫描到的uid
    /**
     * Hex country code string. initLocalInfo replaces it with the stored COUNTRYCODE config, and
     * getCountryCode replaces it when the geocoder country matches a list entry.
     */
    public String selCountryCode = "E2";//默认E2
    private AMapLocationClient mAMapLocationClient = null;
    private AMapLocationClientOption mAMapLocationOption = null;
    private AMapLocation mAMapCurrLocation;
    public boolean isRelay4G = false;
    public boolean isBle = false;
    public boolean is4G = false;
    /**
     * Filled from the server's model_type in getUidDeviceInfo.
     */
    public int scanDevType = -1; //-1:未获取到
    public boolean isInneCarType = false;//是否是车型设备
    public boolean is5gWifiDevice = false;//是否是5g双频的wifi设备
    public boolean isRelay = false;//是否是中继设备
    public boolean isRelayCamera = false;//是否是中继副机
    public Device currDevice;
    /**
     * Filled with the IP region name by setIpAddress, then overwritten with the geocoder admin
     * area by getCountryCode when a country matches.
     */
    private String provinceRegion;//省份或州用于返回给服务器

    /**
     * Every delayed task posted here runs on the main thread and is dropped in onDestroy by
     * removeCallbacksAndMessages(null).
     */
    private Handler localHandler = new Handler(Looper.getMainLooper()); //主线程Handler
    /**
     * Guards defaultAddressCreationStarted. Google geocoding runs on pool threads while the AMap
     * and IP paths run on the main thread.
     */
    private final Object defaultAddressLock = new Object();
    /**
     * True once a default-address attempt has begun while no address exists. Only
     * resetDefaultAddressCreation clears it, when that attempt fails.
     */
    private boolean defaultAddressCreationStarted = false;

    /**
     * Created in requestLocation. disconnectGoogle and the location callback remove updates from
     * it, so it must exist before either one runs.
     */
    FusedLocationProviderClient fusedLocationProviderClient;
    public GoogleApiClient mGoogleApiClient;
    private DeviceRepository mRepository;

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Fixes are requested only after the client reports connected, because requestLocation
        // checks isConnected first.
        requestLocation();
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        LogUtils.wTag(TAG, "Google location connection failed: " + connectionResult.getErrorCode());
        // A failed connection runs the fallback now instead of waiting for the 6 s timer posted in
        // startLocation.
        if (locationPageActive) {
            locationFallback.run();
        }
    }

    public boolean isHasLocalPermission = false;  //是否有定位权限
    public boolean isLocationEnabled = false;       //是否打开了定位开关
    public boolean isSupportGoogle = false;
    public boolean isNeedGotoQRcode = false;
    /**
     * Fresh phone fix from this session, set by savePhoneLocation and savePhoneLocationCache. When
     * it is non-null, fillSelectedLocation treats it as current and lets it replace coordinates
     * that came from a cached fix.
     */
    public LatLng phoneGpsLatLng = null;

    public boolean isFromApnSetting = false;//是否从apn设置页面前来
    /**
     * Remember which address got its coordinates from a cached fix and which coordinates those
     * were. wasFilledFromCache compares against them so such addresses are not treated as measured
     * places.
     */
    private LatLng cacheFilledCoordinates;
    private LocalInfo cacheFilledAddress;
    /**
     * Newest cached phone Location by timestamp, collected from PhoneLocationCache,
     * AppLocationStore or the fused last-known location.
     */
    private Location cachedPhoneLocation;

    //gatt蓝牙 点比配置模式连接蓝牙，读取设备信息
    public boolean isNeedGattGetDeviceInfo = false;//走完GATT流程后，是否要连接GATT去读取设备信息
    public boolean isHasBluePermission = false;  //是否有蓝牙权限
    /**
     * Set only by savePhoneLocation. It is volatile because location work spans the main thread
     * and pool threads.
     */
    private volatile boolean hasPhoneLocation;
    /**
     * Two-letter code written by savePhoneLocation or by resolveCountryCode from a pool thread,
     * hence volatile.
     */
    private volatile String locationCountryRegionCode;
    /**
     * True between onStart and onStop. Callbacks and requests check it so results that arrive
     * after onStop are ignored.
     */
    private boolean locationPageActive;
    /**
     * Runs 6 s after startLocation, on Google connection failure and on update failure. It fills
     * the selected address from a cached fix and creates a default address by IP when none exists.
     * onStop removes the pending run.
     */
    private final Runnable locationFallback = () -> {
        checkLocationLatOk();
        createDefaultLocalByIpIfNeeded();
    };

    public AddevInfoNameViewModel(@NonNull Application application, DeviceRepository repository) {
        super(application);
        mRepository = repository;

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Needed for the two @Subscribe handlers; onDestroy unregisters.
        EventBus.getDefault().register(this);
        // Reset on every creation so a country code or fix from an earlier page is not reused.
        hasPhoneLocation = false;
        locationCountryRegionCode = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        locationPageActive = true;
        // The 300 ms delay lets the page set isHasLocalPermission first. The task re-checks
        // locationPageActive, so an onStop inside that window cancels the start.
        localHandler.postDelayed(() -> {
            LogUtils.iTag(TAG, "onStart ,hasPermission=" + isHasLocalPermission);
            if (locationPageActive && isHasLocalPermission) {
                startLocation();
            }
        }, 300);

        localHandler.postDelayed(() -> {
            // Both flags are read as the page set them when this runs 4 s later; they are not
            // re-queried from the system here.
            if (!isLocationEnabled || !isHasLocalPermission) {
                dismissDialog();
            }
        }, 4 * 1000); //4秒后未开启定位或无定位权限则隐藏Loading

        // Reconnection is tried only while selectUidStr has six characters or fewer, the same
        // length test that separates a partial uid from a full one in getUidDeviceInfo and
        // initExtraData. Otherwise no GATT read is pending.
        if (isBle && isHasBluePermission && currDevice != null && selectUidStr != null && selectUidStr.length() <= 6) {
            checkReconnectBleDevice(currDevice.getUid());
        } else {
            isNeedGattGetDeviceInfo = false;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void checkReconnectBleDevice(String uidStr) {
        if (isBle && currDevice != null) {
            if (currDevice.bleType == Device.BLE_TYPE_GATT) {
                // At step 2 the device is read directly after 300 ms and the flag is cleared so a
                // later state event does not start a second read. At any other step the connection
                // is started, and the flag makes onBleGattStateEvent read once it connects.
                if (BleManager.btGattStep == 2) { //连接过，但是没读到数据重连
                    isNeedGattGetDeviceInfo = false;
                    localHandler.postDelayed(() -> startGattGetDeviceInfo(), 300);
                } else {
                    isNeedGattGetDeviceInfo = true;
                    BleManager.connectGattDevice(uidStr);
                }
            } else {
                // Non-GATT devices are asked again through the advertising path, with argument 0.
                BleManager.getDeviceInfoAdvertising(0);  //重连
            }
        }
    }

    @Override
    public void registerRxBus() {
        super.registerRxBus();

    }

    @Override
    public void onStop() {
        super.onStop();
        // Cleared before anything else so callbacks already queued on the main looper are ignored.
        locationPageActive = false;
        // Cancels a pending fallback so no default address is created after the page stops.
        localHandler.removeCallbacks(locationFallback);
        // Uses the flag from the last startLocation to decide whether the Google client or the
        // AMap client is stopped.
        if (isSupportGoogle) {
            disconnectGoogle();
        } else {
            stopAmapLocation();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the AMap client needs releasing; the Google client was already disconnected in
        // onStop.
        if (!isSupportGoogle) {
            releaseAmapLocation();
        }
        // Drops the delayed start, the loading timeout and the GATT read tasks still queued.
        localHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    //蓝牙连接成功 读取设备信息
    public void startGattGetDeviceInfo() {
        LogUtils.iTag(TAG, "startGattGetDeviceInfo " + is4G);

        if (!isBle) {
            return;
        }

        // is4G is handed to the GATT model unchanged; the reply comes back as a
        // BleDeviceInfoDataEvent.
        BleGattModel.getInstance().startGetDeviceInfo(is4G);

    }

    @SuppressLint("CheckResult")
    public void getUidDeviceInfo(String uidStr) {
        UbiaApiType_GetInfoForDeviceAddRequest request = new UbiaApiType_GetInfoForDeviceAddRequest();

        // Uids of six characters or fewer are skipped because they are not yet full.
        if (TextUtils.isEmpty(uidStr) || uidStr.length() <= 6) {
            return;
        }
        request.uid = uidStr;
        // Tells the server whether the device was found by BLE or by QR code.
        request.bind_method = isBle ? "ble" : "qrcode";
        // Country region code comes from AppLocationStore, which the location paths of this class
        // keep updated.
        request.country_region_code = getCountryRegionCode();

        if (currDevice != null) {
            // Each SIM field is sent only when non-empty.
            if (!TextUtils.isEmpty(currDevice.deviceInfo.esim_eid)) { //esim
                request.esim_eid = currDevice.deviceInfo.esim_eid;
            }
            if (isBle) {
                // A sim_error_code of 13 is sent as no card inserted and any other value as
                // inserted; the flag is sent only for BLE adds.
                if (currDevice.deviceInfo.sim_error_code == 13) {
                    request.has_insert_card = false;
                } else {
                    request.has_insert_card = true;
                }
            }
            if (!TextUtils.isEmpty(currDevice.deviceInfo.iccid)) {
                request.icc_id = currDevice.deviceInfo.iccid;
            }
            if (!TextUtils.isEmpty(currDevice.deviceInfo.subiccid)) {
                request.sub_iccid = currDevice.deviceInfo.subiccid;
            }
        }

        // The request runs on the IO scheduler and the reply is handled on the main thread, so
        // currDevice is changed on the main thread.
        ServerApiClient.getApiService()
                .callGetInfoForDeviceAdd(request)
                .subscribeOn(Schedulers.io()) // 在IO线程中进行网络请求
                .observeOn(AndroidSchedulers.mainThread()) // 回到主线程去处理请求
                .subscribe(getInfoForDeviceAddReplyDataBaseResponse -> {
                            try {
                                if (getInfoForDeviceAddReplyDataBaseResponse == null) {
                                    return;
                                }
                                int response_code = getInfoForDeviceAddReplyDataBaseResponse.getCode();
                                if (response_code == 0) {
                                    UbiaApiType_GetInfoForDeviceAddReplyData.Data data = getInfoForDeviceAddReplyDataBaseResponse.getData();
                                    if (data == null) {
                                        return;
                                    }
                                    // A null or non-positive shape_id leaves the device's current
                                    // shape unchanged.
                                    if (data.shape_id != null && data.shape_id > 0 && currDevice != null) {
                                        currDevice.deviceInfo.shape_id = String.valueOf(data.shape_id);
                                    }
                                    LogUtils.dTag(TAG, "getUidDeviceInfo  uid：" + data.uid + ",net_type=" + data.net_type + ",model_type=" + data.model_type);
                                    // A missing model_type resets scanDevType to -1 rather than
                                    // keeping an old value.
                                    scanDevType = data.model_type != null ? data.model_type : -1;

                                    // Posted only for code 0 with data. Other codes and network
                                    // errors only log.
                                    reflashDeviceInfoNameData.postValue(true);
                                }
                            } catch (Exception e) {
                                LogUtils.eTag(TAG, "getUidDeviceInfo onSuccess but Exception:" + e.getMessage() + e.getCause());
                                e.printStackTrace();
                            }
                        }
                        , throwable -> {
                            LogUtils.eTag(TAG, "getUidDeviceInfo throwable:" + throwable.getMessage() + throwable.getCause());
                        });

    }


    public void initLocalInfo(Context context) {
        try {
            // The stored country code replaces the E2 default before any address is chosen.
            selCountryCode = getHelper().getConfig("COUNTRYCODE");
            localInfos = new LocalDB(getApplication()).getLocalList();
            if (localInfos != null && !localInfos.isEmpty()) {
                // The last stored address is shown and selected. setArea also writes its country
                // code under the current uid's key.
                addAreaName.postValue(localInfos.get(localInfos.size() - 1).getLocalName());
                setArea(localInfos.get(localInfos.size() - 1));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void initExtraData() {
        // Forwards the scanned text to the shared add-device config before the device is resolved.
        if (!TextUtils.isEmpty(scanResultString)) {
            AddevConfig.get().setScanResult(scanResultString);
        }

        // Device source order: the BLE manager's device when in BLE mode, then the config device,
        // then a new Device built from the uid, else a blank Device. BLE scanning is stopped once
        // its device is taken.
        if (isBle && BleManager.currDevice != null) {
            currDevice = BleManager.currDevice;
            BleManager.stopScanBle();
            // A deviceType of 101 marks the relay-4G case.
            isRelay4G = currDevice.deviceInfo.deviceType == 101;
        } else if (AddevConfig.get().currDevice != null && !TextUtils.isEmpty(selectUidStr) && AddevConfig.get().currDevice.getUid() != null && AddevConfig.get().currDevice.getUid().contains(selectUidStr)) {
            // Reused only when the config device's uid contains selectUidStr, so a shorter uid
            // taken from a scan still matches the full one.
            currDevice = AddevConfig.get().currDevice;
            isRelay4G = currDevice.deviceInfo.deviceType == 101;
        } else if (!TextUtils.isEmpty(selectUidStr) && selectUidStr.length() > 6) {
            // A uid longer than six characters builds a Device for that uid; anything shorter gets
            // a blank Device.
            currDevice = new Device(selectUidStr, getApplication());
        } else {
            currDevice = new Device(getApplication());
        }
    }

    public void comparisonMyLocation(double mLatitude, double mLongitude) {
        LogUtils.dTag(TAG, "google comparison My Location ：" + mLatitude + "," + mLongitude);
        // A stored address within 100 m is selected and posted, and nothing else is done.
        if (isHasSameLocation(mLatitude, mLongitude)) {
            return;
        }

        // When addresses exist no new one is created; the selection only gets coordinates from the
        // phone fix.
        if (hasLocalAddress()) {
            checkLocationLatOk();
            return;
        }
        // Another default-address attempt is already running, so this fix only fills coordinates.
        if (!beginDefaultAddressCreation()) {
            checkLocationLatOk();
            return;
        }
        // Geocoder lookups block, so they run on the pool.
        ThreadUtil.startInPool(() -> comparisonMyLocationInBackground(mLatitude, mLongitude));
    }

    private void comparisonMyLocationInBackground(double mLatitude, double mLongitude) {
        try {
            // Checked again because the address list may have changed while the task waited in the
            // pool.
            if (isHasSameLocation(mLatitude, mLongitude)) {
                LogUtils.dTag(TAG, "google comparison isHasSameLocation return");
                return;
            }
            // One result is enough; only the first address is used.
            List<Address> list = geocoder.getFromLocation(mLatitude, mLongitude, 1);
            if (list == null || list.isEmpty()) {
                // No result: the creation guard is released and the IP path is started on the main
                // thread.
                resetDefaultAddressCreation();
                localHandler.post(this::createDefaultLocalByIpIfNeeded);
                return;
            }
            mAddress = list.get(0);
            LocalInfo newLocalInfo = new LocalInfo();
            // Coordinates are set unless both are exactly zero.
            if (mLatitude != 0 || mLongitude != 0) {
                newLocalInfo.setLatitude(mLatitude);
                newLocalInfo.setLongitude(mLongitude);
            }
            localInfo = newLocalInfo;
            setGoogleLocalInfo();
            // setGoogleLocalInfo copies the geocoder address coordinates; these lines restore the
            // measured phone fix.
            localInfo.setLatitude(mLatitude);
            localInfo.setLongitude(mLongitude);
            // An existing address with the same trimmed name is selected instead of adding a
            // duplicate.
            if (reuseLocalByName(localInfo.getLocalName())) {
                return;
            }

            // A single placeholder home with zero coordinates is filled in place; otherwise the
            // new address goes to the front of the list.
            boolean mIsCover = checkHasEmptyHomeAddrRecover();
            if (!mIsCover) {  //新增地址
                localInfos.add(0, localInfo);
            }
            // Google updates stop once an address exists; the call is posted because this code
            // runs on a pool thread.
            localHandler.post(AddevInfoNameViewModel.this::disconnectGoogle);
            String home = getString(R.string.comm_my_home);
            // When the list holds only this address it is renamed to the localized home name, in
            // the list and on localInfo.
            if (localInfos != null && localInfos.size() == 1) {
                localInfos.get(0).setLocalName(home);
                localInfo.setLocalName(home);
            }
            mLocalInfoLiveData.postValue(localInfo);
            setArea(localInfo);
            // Records the fix and starts a background country lookup, since no country code is
            // passed.
            savePhoneLocation(mLatitude, mLongitude, null);
            LogUtils.dTag(TAG, "google 新增地址 localInfo = " + localInfo.getLocalName() + ",isCover=" + mIsCover + ",list.size=" + list.size() + ",latitude=" + localInfo.getLatitude() + "," + localInfo.getLongitude());
        } catch (Exception e) {
            LogUtils.eTag("google no network getMessage:" + e.getMessage());
            // Any failure, including no network for the geocoder, releases the guard and falls
            // back to the IP path on the main thread.
            resetDefaultAddressCreation();
            localHandler.post(AddevInfoNameViewModel.this::createDefaultLocalByIpIfNeeded);
        }
    }

    public void createDefaultLocalByIpIfNeeded() {
        // Does nothing while any address exists. saveLocal(null, null) starts a plain IP lookup
        // without a third-party URL.
        if (hasLocalAddress()) {
            return;
        }
        if (beginDefaultAddressCreation()) {
            saveLocal(null, null);
        }
    }

    public void checkGoogleMapConnect() {
        if (mGoogleApiClient == null) {
            return;
        }
        // Connects only when not already connected; onConnected then requests fixes.
        if (!mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
        }
    }

    public String getCountryCode(String countryName) {
        try {
            String[] localStr = getApplication().getResources().getStringArray(R.array.country_name_list);
            String[] localStr_code = getApplication().getResources().getStringArray(R.array.country_code_list);
            for (int i = 0; i < localStr.length; i++) {
                if (localStr[i].equals(countryName)) {
                    // The list's ISO code becomes a number through StringUtils, which is then
                    // written as upper-case hex, so a number of 26 gives "1A".
                    return Integer.toHexString(StringUtils.getCurrentLocaltionISOCountryCodeNumber(localStr_code[i])).toUpperCase();
                }
            }
        } catch (Exception ex) {
            finishCreateLocalAddrData.postValue(false);
            ex.printStackTrace();
        }
        // With no name match, or after an exception, the stored COUNTRYCODE config is returned.
        return getHelper().getConfig("COUNTRYCODE");
    }

    /**
     * Picks the nearest stored address strictly closer than 100 m, using distanceBetween in
     * metres. Addresses whose coordinates
     * were only filled from the cache are skipped, since they are not a measured place. A match is
     * also selected and posted, not just reported. A null list means no match.
     */
    public boolean isHasSameLocation(double latitude, double longitude) {
        if (localInfos == null) {
            return false;
        }
        // Only addresses strictly closer than this start value can win; one at exactly 100 m does
        // not match.
        float closestDistance = 100;//初始化范围默认为100m
        LocalInfo cloestLocation = null;
        for (LocalInfo position : localInfos) {
            // Skips null entries, addresses whose coordinates were filled from a cached fix, and
            // invalid coordinates.
            if (position == null || wasFilledFromCache(position) || !PhoneLocationCache.isValid(position.getLatitude(), position.getLongitude())) {
                continue;
            }
            float[] results = new float[1];
            // distanceBetween writes the distance in metres into results[0].
            Location.distanceBetween(position.getLatitude(), position.getLongitude(), latitude, longitude, results);
            float distance = results[0];
            // With stored addresses at 80 m and 40 m, the first lowers the bound to 80 and the
            // second to 40, so the 40 m address is chosen.
            if (distance < closestDistance) {
                closestDistance = distance;
                cloestLocation = position;
            }
        }
        if (cloestLocation != null) {
            setArea(cloestLocation);
            mLocalInfoLiveData.postValue(cloestLocation);
            return true;
        }
        return false;
    }

    // 经纬度差值粗略判断两点是否在100米以内
    public static boolean isWithin100MetersApprox(double lat1, double lon1, double lat2, double lon2) {
        double latDiff = Math.abs(lat1 - lat2);
        double lonDiff = Math.abs(lon1 - lon2);
        // A latitude difference of 0.0005 with a longitude difference of 0.0012 fails, because the
        // longitude bound is 0.0011.
        return latDiff <= LAT_100M && lonDiff <= LON_100M;
    }

    public boolean checkHasEmptyHomeAddrRecover() {
        if (localInfo == null) {
            return false;
        }
        try {
            String new_name = localInfo.getLocalName();
            // A placeholder is recognised only when the list has exactly one entry, named with the
            // localized home string, whose latitude and longitude are both within 0.000001 of
            // zero.
            if (localInfos != null && localInfos.size() == 1 && localInfos.get(0) != null && localInfos.get(0).getLocalName() != null) {
                LocalInfo old = localInfos.get(0);
                LogUtils.dTag(TAG, "checkHasEmptyHomeAddrRecover new_name = " + new_name + ",home=" + getString(R.string.comm_my_home) + "，old name：" + old.getLocalName() + ",old.Lat=" + old.getLatitude() + "-" + old.getLongitude());
                if ((getString(R.string.comm_my_home)).equals(old.getLocalName()) && Math.abs(old.getLatitude()) < 0.000001 && Math.abs(old.getLongitude()) < 0.000001) {
                    old.setLatitude(localInfo.getLatitude());
                    old.setLongitude(localInfo.getLongitude());
                    // The country code is copied only when the new one is non-empty, so an empty
                    // geocoder result keeps the placeholder's code.
                    if (!TextUtils.isEmpty(localInfo.getCountry_code())) {
                        old.setCountry_code(localInfo.getCountry_code());
                    }
                    old.setCity(localInfo.getCity());
                    old.setCountryName(localInfo.getCountryName());
                    old.setProvince(localInfo.getProvince());
                    old.setAddr_1(localInfo.getAddr_1());
                    old.setAddr_2(localInfo.getAddr_2());
                    // localInfo becomes the placeholder object, so the caller edits it in place
                    // and does not insert a second entry.
                    localInfo = old;
                    return true;
                }
            }
            return false;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    public String getCountryName(String Hexstring) {
        String currentCountryCode = null;
        try {
            // The hex code is parsed to a number and mapped back to an ISO code, so "1A" becomes
            // 26 before the lookup.
            currentCountryCode = StringUtils.getCurrentLocaltionISOCountryCodeString(Integer.parseInt(Hexstring, 16));
            String[] localStr = getApplication().getResources().getStringArray(R.array.country_name_list);
            String[] localStr_code = getApplication().getResources().getStringArray(R.array.country_code_list);
            for (int i = 0; i < localStr.length; i++) {

                if (currentCountryCode.equals(localStr_code[i])) {
                    return localStr[i];
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returned for a non-hex input, an unknown code, or no match in the name list.
        return "UNKOWN";
    }

    public String getCountryCodeFromIndexCode(String indexCode) {
        String[] localStr_code = getApplication().getResources().getStringArray(R.array.country_code_list);
        if (indexCode == null || localStr_code == null) {
            return null;
        }
        try {
            // The code is a 1-based hex index into country_code_list: "0A" is 10, so entry 9 is
            // returned.
            int indexInt = Integer.parseInt(indexCode, 16);
            indexInt -= 1;
            if (indexInt >= 0 && indexInt < localStr_code.length) {
                return localStr_code[indexInt];
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // An out-of-range or unparsable code is returned unchanged; a null code returns null.
        return indexCode;
    }

    public void parseRegion(String myUrl) {

        // Fetches the third-party URL. A success passes the body and URL to saveLocal for server
        // parsing; a failure posts no result.
        NewApiHttpClient.getInstance().getParseRegion(getApplication(), myUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String sb = new String(responseBody);
                saveLocal(sb, myUrl);
                super.onSuccess(statusCode, headers, responseBody);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
            }
        });
    }

    public void addLocal(String countryName, String provinceName) {
        // Reloaded from the database so an address added elsewhere stops the creation.
        localInfos = new LocalDB(getApplication()).getLocalList();
        // Any stored address counts as success and no request is sent.
        if (hasLocalAddress()) {
            finishCreateLocalAddrData.postValue(true);
            return;
        }
        FamilyJsonBean bean = new FamilyJsonBean();
        FamilyJsonBean.Family family = bean.new Family();

        family.setToken(getHelper().getConfig("TOKEN"));
        // getCountryCode falls back to the stored config, so null is returned here only when that
        // config is null.
        String country_code = getCountryCode(countryName);
        if (country_code == null) {
            finishCreateLocalAddrData.postValue(false);
            return;
        }
        family.setType(1);
        family.setName(getString(R.string.comm_my_home));
        family.setCountry_code(country_code);
        family.setProvince(provinceName);
        // The lbs code is looked up in the cached local-code table; with no table the request
        // carries none.
        LocalCodeInfo localCodeInfo = (LocalCodeInfo) CacheDoubleUtils.getInstance().getSerializable(Constants.LOCAL_CODE, null);
        if (localCodeInfo != null) {
            for (LocalCodeInfo.ItemsBean itemsBean : localCodeInfo.getItems()) {
                // A country-level match sets the lbs code. Divisions of every item are then
                // scanned, and a later province match overwrites it.
                if (itemsBean.getCountry_code_hex().equals(country_code)) {
                    family.setLbs_code(itemsBean.getLbs_code());
                }
                List<LocalCodeInfo.ItemsBean.DivisionsBean> dbList = itemsBean.getDivisions();
                if (dbList != null) {
                    for (LocalCodeInfo.ItemsBean.DivisionsBean db : dbList) {
                        // Provinces are compared by Chinese name for "2D" and by English name for
                        // "E2"; any other code keeps only the country-level lbs code.
                        if (country_code.equals("2D")) {//省份用中文名字
                            if (db.getName_zh().equals(provinceName)) {
                                family.setLbs_code(db.getLbs_code());
                            }
                        } else if (country_code.equals("E2")) {//省份用英文名字
                            if (db.getName_en().equals(provinceName)) {
                                family.setLbs_code(db.getLbs_code());
                            }
                        }
                    }
                }
            }
        }

        NewApiHttpClient.getInstance().addLocation(getApplication(), family, new JsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Throwable error, String content) {
                // A failed request posts false so the page can stop waiting.
                finishCreateLocalAddrData.postValue(false);
            }

            @Override
            public void onStart() {
                super.onStart();

            }

            @Override
            public void onSuccess(int arg0, JSONObject vJsonObject) {
                LogUtils.dTag(TAG, "addFamilyToServer=" + vJsonObject.toString());
                dismissDialog();
                try {

                    // Only a "success" message is stored; any other message or an exception posts
                    // false below.
                    if (vJsonObject.optString("msg").equals("success")) {
                        FamilyJsonBean.Family.Result result = new Gson().fromJson(vJsonObject.toString(), FamilyJsonBean.Family.Result.class);
                        LocalInfo localInfo = new LocalInfo();
                        localInfo.setCountry_code(country_code);
                        localInfo.setCity("");
                        localInfo.setAddr_1("");
                        localInfo.setAddr_2("");
                        localInfo.setProvince(provinceName);
                        localInfo.setCountryName(getCountryName(country_code));
                        localInfo.setLocalName(family.getName());
                        // Server id and zone id come from the reply, so the stored address can be
                        // sent later as a family id.
                        localInfo.setId(result.getData().getLocation_id());
                        localInfo.setZoneId(result.getData().getZoneId());
                        new LocalDB(getApplication()).addLocal(localInfo);
                        // The list is reloaded so hasLocalAddress sees the new entry and later
                        // attempts stop early.
                        localInfos = new LocalDB(getApplication()).getLocalList();
                        finishCreateLocalAddrData.postValue(true);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finishCreateLocalAddrData.postValue(false);
            }
        });
    }

    private void disconnectGoogle() {
        if (fusedLocationProviderClient != null) {
            // Stops fused updates before the client disconnects; either object may still be null
            // if location never started.
            fusedLocationProviderClient.removeLocationUpdates(myLocationCallback);
        }
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * The request's second argument is true only when a third-party URL is passed. A country code
     * with no match in country_code_list posts no result. An exception posts failure and releases
     * the creation guard.
     */
    public void saveLocal(String content, String urlStr) {
        // The login node is only logged.
        String mDevLoginNode = getHelper().getConfig("LOGIN_NODE");
        String currLanguage = Locale.getDefault().getLanguage();
        LogUtils.dTag(TAG, "....saveLocal start 新增一个地区 ip2region,login_node=" + mDevLoginNode + ",curr_language=" + currLanguage);
        RegionJsonBean bean = new RegionJsonBean();
        bean.setLang(currLanguage);
        bean.setUrl(urlStr);
        bean.setContent(content);
        NewApiHttpClient.getInstance().ip2region(getApplication(), urlStr != null, bean, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, JSONObject vJsonObject) {

                try {
                    RegionJsonBean.Resp resp = new Gson().fromJson(vJsonObject.toString(), RegionJsonBean.Resp.class);
                    String country_code = resp.getData().getCountry_code();
                    String third_party_url = resp.getData().getThird_party_url();
                    // A server country code is mapped to its country name by index and passed to
                    // addLocal, which sends the add-location request.
                    if (!StringUtils.isEmpty(country_code)) {
                        String state_province = resp.getData().getRegion_name();
                        String[] codelocalStr = getApplication().getResources().getStringArray(R.array.country_code_list);
                        String[] localStr = getApplication().getResources().getStringArray(R.array.country_name_list);
                        for (int i = 0; i < codelocalStr.length; i++) {
                            if (country_code.equals(codelocalStr[i])) {
                                addLocal(localStr[i], state_province);
                                break;
                            }
                        }
                    } else {
                        if (!StringUtils.isEmpty(third_party_url)) {
                            // A third-party URL is followed only once: the first round calls
                            // parseRegion, which calls saveLocal again with a URL, and a second
                            // URL answer posts false.
                            if (urlStr != null) {
                                finishCreateLocalAddrData.postValue(false);
                            } else {
                                parseRegion(third_party_url);
                            }
                        } else {
                            finishCreateLocalAddrData.postValue(false);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse failure releases the creation guard so a later fix or fallback can
                    // try again.
                    resetDefaultAddressCreation();
                    finishCreateLocalAddrData.postValue(false);
                }
            }
        });
    }

    //接收UID完整的通知
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetDeviceInfoEvent(final BleDeviceInfoDataEvent event) {

        // Events are ignored while the page is not running; isActivityRunning comes from the base
        // class.
        if (!isActivityRunning) return;
        if (event != null && event.getUid() != null) {
            setFullUidToDevice(event.getUid(), event.getIccid());
            LogUtils.iTag(TAG, "BleDeviceInfoDataEvent  得到完整uid: " + event.getUid() + ",iccid=" + event.getIccid());
            if (currDevice != null && currDevice.bleType == Device.BLE_TYPE_NUMOL) {
                LogUtils.dTag(TAG, "BleDeviceInfoDataEvent 停止V1连接并复位F1广播 ");
                // NUMOL devices get a reset broadcast once the full uid is known.
                sendResetBoastcast();
            }
            //如果是4G 设备 设置卡卡槽
            if (currDevice != null) {
                // sim_index 1 maps to slot 2 and any other value to slot 1, so an index of 0 gives
                // slot 1.
                currDevice.deviceInfo.sim_slot_id = event.sim_index == 1 ? 2 : 1; // 1:sim1 ； 2：sim2
                currDevice.deviceInfo.sim_error_code = event.sim_error_code;
            }
        }
    }

    private void setFullUidToDevice(String uid, String iccid) {
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        // selectUidStr and devIccid are always replaced, even when the device itself is not
        // updated.
        selectUidStr = uid;
        devIccid = iccid;
        // The device is updated only when the full uid contains its current uid, so a current
        // "ABC" accepts "ABC123".
        if (currDevice != null && uid.contains(currDevice.getUid())) {
            currDevice.setUid(uid);
            if (!TextUtils.isEmpty(iccid)) {
                currDevice.deviceInfo.iccid = iccid;
            }
        }
    }

    public void setAMapLocalInfo() {
        // Needs a stored AMap fix; onLocationChanged sets it and creates localInfo before calling
        // this.
        if (mAMapCurrLocation == null) {
            LogUtils.eTag(TAG, "set AMap LocalInfo  mAMapLocation == null");
            return;
        }

        String mNewCountryCode = "CN";
        String mLocalName = "";
        // The country code is always built from "CN" through StringUtils, so every AMap address
        // gets the same code.
        String countryCode = Integer.toHexString(StringUtils.getCurrentLocaltionISOCountryCodeNumber(mNewCountryCode)).toUpperCase();
        getApplication().getResources().getStringArray(cn.sylato.UBell.R.array.country_name_list);

        if (mAMapCurrLocation != null) {
            // Name is city plus district, then the POI name when present, and the province only
            // when the result is empty.
            mLocalName = (mAMapCurrLocation.getCity() + mAMapCurrLocation.getDistrict());
            if (!TextUtils.isEmpty(mAMapCurrLocation.getPoiName())) {
                mLocalName += mAMapCurrLocation.getPoiName();
            }
            if (TextUtils.isEmpty(mLocalName)) {
                mLocalName += mAMapCurrLocation.getProvince();
            }
            localInfo.setCountryName(mAMapCurrLocation.getCountry());
            localInfo.setCity(mAMapCurrLocation.getCity());
            localInfo.setProvince(mAMapCurrLocation.getProvince());
            localInfo.setAddr_1(mAMapCurrLocation.getDistrict());
            // AMap coordinates are converted from GCJ-02 to WGS-84; this helper takes longitude
            // first.
            com.amap.api.maps.model.LatLng gpsLatLng = MapUtils.gcj02ToWgs84ToLatLng(mAMapCurrLocation.getLongitude(), mAMapCurrLocation.getLatitude());
            localInfo.setLatitude(gpsLatLng.latitude);
            localInfo.setLongitude(gpsLatLng.longitude);
            LogUtils.dTag(TAG, "set AMap LocalInfo 新增地址AMap  ,LocalName = " + mLocalName + ",countryCode=" + countryCode + "，latitude=" + LATITUDE_DF.format(gpsLatLng.latitude) + "," + LATITUDE_DF.format(gpsLatLng.longitude));
        }

        localInfo.setCountry_code(countryCode);
        localInfo.setLocalName(mLocalName);
        // Tells the page the area field can be edited.
        enableAreaTv.postValue(true);
    }

    public void setGoogleLocalInfo() {
        String home = "";
        // Name is sub-locality plus thoroughfare, or plus feature name when that differs from the
        // sub-locality. "Old Town" and "Main St" give "Old Town Main St"; with no sub-locality the
        // result starts with a space.
        if (mAddress.getSubLocality() != null) {
            home = mAddress.getSubLocality();
        }

        if (mAddress.getThoroughfare() != null) {
            home += " " + mAddress.getThoroughfare();
        } else if (mAddress.getFeatureName() != null && !mAddress.getFeatureName().equals(mAddress.getSubLocality())) {
            home += " " + mAddress.getFeatureName();
        }

        // Must run first: it sets countryStrName, selCountryCode and provinceRegion, which the
        // next lines copy.
        getCountryCode();
        localInfo.setLocalName(home);
        localInfo.setCountryName(countryStrName);
        localInfo.setCity(mAddress.getLocality());
        localInfo.setProvince(provinceRegion);

        // addr_1 keeps only the first space-separated token of the first address line.
        String addr = mAddress.getAddressLine(0).split(" ")[0];
        localInfo.setAddr_1(addr);
        localInfo.setZip_code(mAddress.getPostalCode());
        localInfo.setCountry_code(selCountryCode);
        // These are the geocoder's coordinates; comparisonMyLocationInBackground puts the measured
        // fix back afterwards.
        localInfo.setLatitude(mAddress.getLatitude());
        localInfo.setLongitude(mAddress.getLongitude());
        mLocalInfoLiveData.postValue(localInfo);
        enableAreaTv.postValue(true);
    }

    public void getCountryCode() {
        if (mAddress == null) {
            return;
        }
        String[] localStr = getApplication().getResources().getStringArray(R.array.country_name_list);
        String[] localStr_code = getApplication().getResources().getStringArray(R.array.country_code_list);
        // The pattern matches an empty string or digits only, so such codes go to the country-name
        // branch.
        String NumberStr = "[0-9]*";
        Pattern p = Pattern.compile(NumberStr);
        Matcher m = p.matcher(mAddress.getCountryCode() == null ? "" : mAddress.getCountryCode());
        // IP region values are applied first so a geocoder match can overwrite them.
        setIpAddress(mIpRegion);
        // Letter codes are looked up in country_code_list.
        if (mAddress != null && !"0".equals(mAddress.getCountryCode()) && !TextUtils.isEmpty(mAddress.getCountryCode()) && !m.matches()) {
            for (int i = 0; i < localStr_code.length; i++) {
                if (localStr_code[i].equals(mAddress.getCountryCode())) {

                    int countryNumber = StringUtils.getCurrentLocaltionISOCountryCodeNumber(localStr_code[i]);
                    // The name list is indexed by country number minus one. An out-of-range index
                    // is caught and leaves the three fields unchanged.
                    int nameIndex = countryNumber > 0 ? countryNumber - 1 : countryNumber;
                    try {
                        countryStrName = localStr[nameIndex];
                        selCountryCode = Integer.toHexString(countryNumber).toUpperCase();
                        provinceRegion = mAddress.getAdminArea();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        } else {
            // Name branch: the upper-cased country name is matched, and the code is the hex of
            // index plus one, so index 25 gives "1A".
            for (int i = 0; i < localStr.length; i++) {
                if (localStr[i].equals(mAddress.getCountryName().toUpperCase())) {
                    countryStrName = localStr[i];
                    selCountryCode = Integer.toHexString(i + 1).toUpperCase();
                    provinceRegion = mAddress.getAdminArea();
                }
            }
        }

        LogUtils.dTag(TAG, "get CountryCode mIpRegion==null? " + (mIpRegion == null) + ",set countryStrName=" + countryStrName);
    }

    public void setIpAddress(UbiaApiType_Ip2RegionReplyData.Data mIpRegion) {
        // A missing reply or an empty country code leaves province and country name unchanged.
        if (mIpRegion == null) {
            return;
        }
        String mCurrCountryCode = mIpRegion.country_code;
        if (StringUtils.isEmpty(mCurrCountryCode)) {
            return;
        }
        provinceRegion = mIpRegion.region_name;
        // The first array read here is the code list and the second the name list; matching the
        // ISO code picks the name at the same index.
        String[] localStr = getApplication().getResources().getStringArray(R.array.country_code_list);
        String[] localStr_code = getApplication().getResources().getStringArray(R.array.country_name_list);

        for (int i = 0; i < localStr.length; i++) {

            if (mCurrCountryCode.equals(localStr[i])) {
                countryStrName = localStr_code[i];
                break;
            }
        }
    }

    //发送网关复位
    public void sendResetBoastcast() {
        if (!isBle || currDevice == null) {
            return;
        }
        if (currDevice.bleType == Device.BLE_TYPE_NUMOL) {
            // The prefix stored by BleManager is used when set, otherwise the device uid.
            String uidPro = BleManager.currUidPrefix ==null ? currDevice.getUid():BleManager.currUidPrefix;
            LogUtils.dTag(TAG, "sendResetBoastcast,uidPro=" + uidPro);
            BleManager.bleReset(uidPro);
        }

    }

    //断开已经连接的蓝牙
    public void releaseSelBleConnect() {
        // Only GATT devices hold a connection, and it is released only when the step is 2.
        if (!isBle || currDevice == null || currDevice.bleType != Device.BLE_TYPE_GATT) {
            return;
        }
        if (BleManager.btGattStep == 2) {
            BleManager.releaseGattDev();
        }
    }


    public void startLocation() {
        // Does nothing after onStop or without fine or coarse permission.
        if (!locationPageActive || !hasLocationPermission()) {
            return;
        }
        // Reads the cached fix first so the fallback has coordinates even if no new fix arrives.
        readPhoneLocationCache();
        localHandler.removeCallbacks(locationFallback);
        // Any earlier pending fallback is removed first so repeated starts keep a single 6000 ms
        // timer.
        localHandler.postDelayed(locationFallback, 6000);
        try {
            isSupportGoogle = UbiaAppUtils.isSupportGoogle(getApplication());
            LogUtils.iTag(TAG, "startLocation,supportGoogle=" + isSupportGoogle);
            if (isSupportGoogle) {
                // A client already connected or connecting is left alone, so a second start does
                // not build another client.
                if (mGoogleApiClient != null && (mGoogleApiClient.isConnected() || mGoogleApiClient.isConnecting())) {
                    return;
                }
                mGoogleApiClient = new GoogleApiClient.Builder(getApplication())
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .addApi(LocationServices.API)
                        .build();
                geocoder = new Geocoder(getApplication(), Locale.getDefault());
                // Connects only with the permission flag set by the page; requestLocation then
                // runs from onConnected.
                if (isHasLocalPermission) {
                    mGoogleApiClient.connect();
                }
            } else {
                initAmapLocation();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception in setup goes straight to the IP default address.
            createDefaultLocalByIpIfNeeded();
        }
    }


    /*谷歌位置更新回调*/
    private LocationCallback myLocationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            super.onLocationResult(locationResult);
            // Fixes are ignored after onStop or once permission is gone.
            if (locationPageActive && hasLocationPermission() && locationResult != null) {
                Location lastLocation = locationResult.getLastLocation();
                // Only fixes that pass isUsable are cached and used; other results leave the
                // updates running.
                if (PhoneLocationCache.isUsable(lastLocation)) {
                    PhoneLocationCache.save(getApplication(), lastLocation);
                    double gpsLat = lastLocation.getLatitude();
                    double gpsLon = lastLocation.getLongitude();
                    // Sets phoneGpsLatLng and starts a background country lookup, since no country
                    // code is passed.
                    savePhoneLocationCache(gpsLat, gpsLon, null);
                    LogUtils.dTag(TAG, "google myLocationCallback onLocationResult，lastLatitude：" + gpsLat + "，" + gpsLon);
                    // Selects a nearby address, fills coordinates, or creates a new address;
                    // updates stop right after, so one fix is used.
                    comparisonMyLocation(lastLocation.getLatitude(), lastLocation.getLongitude());
                    //接收后停止位置回调
                    fusedLocationProviderClient.removeLocationUpdates(myLocationCallback);
                }
            }
        }
    };

    public void requestLocation() {

        // A connection that completes after onStop requests nothing.
        if (!locationPageActive) {
            return;
        }

        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            LocationRequest request = LocationRequest.create();
            // 100 is the high-accuracy priority of the fused location API; updates every 1000 ms,
            // no faster than 500 ms.
            request.setPriority(100);
            request.setInterval(1000);
            request.setFastestInterval(500);
            // Either fine or coarse permission is enough to continue.
            if (ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(getApplication());
            // The last-known location only refreshes the cache and country; it never selects or
            // creates an address.
            fusedLocationProviderClient.getLastLocation()
                    .addOnSuccessListener(lastLocation -> {
                        if (locationPageActive && hasLocationPermission() && PhoneLocationCache.isUsable(lastLocation)) {
                            PhoneLocationCache.save(getApplication(), lastLocation);
                            // Kept only when newer than the fix already cached.
                            if (cachedPhoneLocation == null || lastLocation.getTime() > cachedPhoneLocation.getTime()) {
                                cachedPhoneLocation = lastLocation;
                            }
                            if (AppLocationStore.read(getApplication()).countryIso.isEmpty()) {
                                // The country is resolved only when the store has no ISO country
                                // yet.
                                cacheCountryFromSavedPhoneLocation(lastLocation);
                            }
                        }
                    })
                    .addOnFailureListener(e -> LogUtils.wTag(TAG, "Google cached location unavailable"));
            // Updates arrive on the main looper. A failure to start them runs the fallback while
            // the page is active.
            fusedLocationProviderClient.requestLocationUpdates(request, myLocationCallback, Looper.getMainLooper())
                    .addOnFailureListener(e -> {
                        if (locationPageActive) {
                            locationFallback.run();
                        }
                        LogUtils.wTag(TAG, "Google location updates failed: " + e.getClass().getSimpleName());
                    });
            LogUtils.dTag(TAG, "requestLocation  ");
        }
    }

    @SuppressLint("CheckResult")
    public void getLocalTempToken(String latName) {
        // Fills the selected address with phone coordinates first so the token request can carry
        // them.
        checkLocationLatOk();

        UbiaApiType_DeviceAddTokenRequest request = new UbiaApiType_DeviceAddTokenRequest();
        // localInfo must be non-null here; the selected address's server id becomes the family id.
        request.family_id = localInfo.getId();
        // Coordinates are sent only when valid; otherwise the request goes without them.
        if (PhoneLocationCache.isValid(localInfo.getLatitude(), localInfo.getLongitude())) {
            request.latitude = String.valueOf(localInfo.getLatitude());
            request.longitude = String.valueOf(localInfo.getLongitude());
        }
        // notice is false only when isUcon is true.
        request.notice = !UbiaAppUtils.isUcon();
        request.name = latName;
        request.time_diff = UbiaUtil.getTimeZoneDiffSec();  //UTC 时区 单位：秒
        request.summer_time = UbiaUtil.isDaylightTime() ? 1 : 0;    //夏时制
        request.add_dev_op_id = UserManager.getInstance().getAddDeviceTrackId();

        // The dialog is dismissed first in both handlers.
        showDialog();
        ServerApiClient.getApiService()
                .callDeviceAddToken(request)
                .subscribeOn(Schedulers.io()) // 在IO线程中进行网络请求
                .observeOn(AndroidSchedulers.mainThread()) // 回到主线程去处理请求
                .subscribe(getTokenReplyDataBaseResponse -> {
                            dismissDialog();
                            if (getTokenReplyDataBaseResponse != null) {
                                try {
                                    int response_code = getTokenReplyDataBaseResponse.getCode();
                                    if (response_code == 0) {
                                        UbiaApiType_DeviceAddTokenReplyData.Data tokenData = getTokenReplyDataBaseResponse.getData();
                                        // Only a non-empty temp token counts as success; it is
                                        // reported and posted, then the handler returns.
                                        if (tokenData != null && !TextUtils.isEmpty(tokenData.temp_token)) {//获取完，另外跳 添加页面
                                            ReportAliUtil.getInstance().reportTokenRequest(
                                                    getTokenPageId(), getTokenUsage(), true, true, tokenData.request_id, "", 0, "", getTokenConnectType());
                                            TempLocalToken tempLocalToken = new TempLocalToken()
                                                    .setTempToken(tokenData.temp_token)
                                                    .setRequestId(tokenData.request_id)
                                                    .setZoneId(tokenData.zone_id)
                                                    .setName(tokenData.name)
                                                    .setFamilyId(tokenData.family_id);
                                            mTempTokenData.postValue(tempLocalToken);
                                            return;
                                        }
                                        // A code 0 reply without a token is reported as
                                        // invalid_response and ends with the generic failure
                                        // message.
                                        ReportAliUtil.getInstance().reportTokenRequest(
                                                getTokenPageId(), getTokenUsage(), false, false, tokenData == null ? "" : tokenData.request_id,
                                                "invalid_response", 0, "", getTokenConnectType());
                                    } else {
                                        // 10004 shows the login-timeout dialog instead of the
                                        // failure message.
                                        if (response_code == 10004) { //LOGIN_TIME_OUT
                                            ReportAliUtil.getInstance().reportTokenRequest(
                                                    getTokenPageId(), getTokenUsage(), false, false, "", "api_error", response_code, getTokenReplyDataBaseResponse.getMsg(), getTokenConnectType());
                                            loginTimeoutDialogData.postValue(true);
                                            return;
                                        }
                                        ReportAliUtil.getInstance().reportTokenRequest(
                                                getTokenPageId(), getTokenUsage(), false, false, "", "api_error", response_code, getTokenReplyDataBaseResponse.getMsg(), getTokenConnectType());
                                    }
                                } catch (Exception e) {
                                    LogUtils.eTag(TAG, "getLocalTempToken onSuccess but Exception:" + e.getMessage() + e.getCause());
                                    ReportAliUtil.getInstance().reportTokenRequest(
                                            getTokenPageId(), getTokenUsage(), false, false, "", "invalid_response", 0, e.getMessage(), getTokenConnectType());
                                    e.printStackTrace();
                                }
                            }
                            // Reached for a null response, an invalid reply, an error code other
                            // than 10004, or an exception.
                            getHelper().showMessage(getString(R.string.comm_fail), 3);
                        }
                        , throwable -> {
                            LogUtils.eTag(TAG, "getLocalTempToken throwable:" + throwable.getMessage() + throwable.getCause());
                            dismissDialog();
                            ReportAliUtil.getInstance().reportTokenRequest(
                                    getTokenPageId(), getTokenUsage(), false, false, "", "api_error", 0, throwable.getMessage(), getTokenConnectType());
                            getHelper().showMessage(getString(R.string.login_neterror), 3);
                        });
    }

    private String getTokenPageId() {
        // Relay and relay-camera take precedence over 4G in all three report helpers.
        if (isRelay || isRelayCamera) {
            return "relay_network_select";
        }
        return is4G ? "4g_device_info" : "wifi_network_config";
    }

    private String getCountryRegionCode() {
        return AppLocationStore.regionCountryForRequest(getApplication());
    }

    private String getTokenUsage() {
        if (isRelay || isRelayCamera) {
            return "relay_wired";
        }
        return is4G ? "4g" : "wifi";
    }

    private String getTokenConnectType() {
        return (isRelay || isRelayCamera) ? "wired" : "";
    }

    @SuppressLint("CheckResult")
    public void fillCountry(String myIpStr, String myUrl) {
        // With a URL, the server parses the given content fetched from that URL; without one it
        // resolves the region by language alone.
        if (myUrl != null) {
            UbiaApiType_Ip2RegionParseRequest request = new UbiaApiType_Ip2RegionParseRequest();
            request.url = myUrl;
            request.content = myIpStr;


            ServerApiClient.getApiService()
                    .callIp2RegionParse(request)
                    .subscribeOn(Schedulers.io()) // 在IO线程中进行网络请求
                    .observeOn(AndroidSchedulers.mainThread()) // 回到主线程去处理请求
                    .subscribe(getIp2RegionReplyDataBaseResponse -> {
                                // A null reply or null data leaves mIpRegion and the country
                                // fields unchanged.
                                if ((getIp2RegionReplyDataBaseResponse) == null || getIp2RegionReplyDataBaseResponse.getData() == null) {
                                    return;
                                }

                                LogUtils.dTag(TAG, "callIp2RegionParse getCode:" + getIp2RegionReplyDataBaseResponse.getCode());
                                // Stored for getCountryCode and applied at once, so the country
                                // name and province are ready before a geocoder result.
                                mIpRegion = getIp2RegionReplyDataBaseResponse.getData();
                                setIpAddress(getIp2RegionReplyDataBaseResponse.getData());
                            }
                            , throwable -> {
                                LogUtils.eTag(TAG, "fillCountry Parse throwable:" + throwable.getMessage() + throwable.getCause());
                            });
        } else {
            UbiaApiType_Ip2RegionRequest request = new UbiaApiType_Ip2RegionRequest();
            request.lang = Locale.getDefault().getLanguage();

            ServerApiClient.getApiService()
                    .callIp2Region(request)
                    .subscribeOn(Schedulers.io()) // 在IO线程中进行网络请求
                    .observeOn(AndroidSchedulers.mainThread()) // 回到主线程去处理请求
                    .subscribe(getIp2RegionReplyDataBaseResponse -> {
                                if ((getIp2RegionReplyDataBaseResponse) == null || getIp2RegionReplyDataBaseResponse.getData() == null) {
                                    return;
                                }
                                LogUtils.dTag(TAG, "callIp2Region getCode:" + getIp2RegionReplyDataBaseResponse.getCode());
                                mIpRegion = getIp2RegionReplyDataBaseResponse.getData();
                                setIpAddress(getIp2RegionReplyDataBaseResponse.getData());
                            }
                            , throwable -> {
                                LogUtils.eTag(TAG, "fillCountry throwable:" + throwable.getMessage() + throwable.getCause());
                            });
        }

    }

    private void initAmapLocation() {
        try {
            // Any earlier client is destroyed first so only one AMap client exists.
            releaseAmapLocation();
            mAMapLocationClient = new AMapLocationClient(getApplication());
            //设置定位监听
            mAMapLocationClient.setLocationListener(this);
            mAMapLocationOption = new AMapLocationClientOption();
            //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
            mAMapLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //获取一次定位结果：
            mAMapLocationOption.setOnceLocation(true);
            //设置是否返回地址信息
            mAMapLocationOption.setNeedAddress(true);
            ((com.amap.api.location.AMapLocationClient) mAMapLocationClient).setLocationOption((com.amap.api.location.AMapLocationClientOption) mAMapLocationOption);
            //关闭缓存机制
            mAMapLocationOption.setLocationCacheEnable(false);
            // Starts only when the permission flag is set.
            startAMapLocation();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onLocationChanged(AMapLocation mAMapLocation) {
        if (mAMapLocation != null) {
            LogUtils.dTag(TAG, "aMap onLocationChanged :" + mAMapLocation.getAddress());
        }
        // Fixes are dropped after onStop, without permission, on a non-zero AMap error code, or
        // with invalid coordinates.
        if (!locationPageActive || !hasLocationPermission() || mAMapLocation == null
                || mAMapLocation.getErrorCode() != 0 || !PhoneLocationCache.isValid(mAMapLocation.getLatitude(), mAMapLocation.getLongitude())) {
            return;
        }
        mAMapCurrLocation = mAMapLocation;
        // Converted to WGS-84 so it can be compared with stored addresses and the Google fixes.
        LatLng gpsLatLng = MapUtils.getGpsFromAmap(mAMapCurrLocation.getLatitude(), mAMapCurrLocation.getLongitude());
            LogUtils.dTag(TAG, "aMap phone location received");

            // Wrapped in a Location so the same usability check and cache as the Google path
            // apply.
            Location gpsLocation = new Location("amap-wgs84");
            gpsLocation.setLatitude(gpsLatLng.latitude);
            gpsLocation.setLongitude(gpsLatLng.longitude);
            gpsLocation.setTime(mAMapCurrLocation.getTime());
            if (!PhoneLocationCache.isUsable(gpsLocation)) {
                return;
            }
            PhoneLocationCache.save(getApplication(), gpsLocation);
            // The country code comes from AMap's country name, so no background geocoding is
            // needed when it matches.
            savePhoneLocationCache(gpsLatLng.latitude, gpsLatLng.longitude,
                    findIsoCountryRegionCode(mAMapCurrLocation.getCountry()));
            // A stored address within 100 m is selected and nothing more is done.
            if (localInfos != null && isHasSameLocation(gpsLatLng.latitude, gpsLatLng.longitude)) {
                return;
            }

            //保证只创建一次地址
            if (hasLocalAddress()) {
                // With addresses present, the selection only gets coordinates from the fix.
                checkLocationLatOk();
                return;
            }
            if (!beginDefaultAddressCreation()) {
                checkLocationLatOk();
                return;
            }
            // The name is built here only to test for emptiness; setAMapLocalInfo builds it again
            // on localInfo.
            String mLocalName = (mAMapCurrLocation.getCity() + mAMapCurrLocation.getDistrict());
            if (!TextUtils.isEmpty(mAMapCurrLocation.getPoiName())) {
                mLocalName += mAMapCurrLocation.getPoiName();
            }
            if (TextUtils.isEmpty(mLocalName)) {
                mLocalName += mAMapCurrLocation.getProvince();
            }
            if (TextUtils.isEmpty(mLocalName)) {
                // With no usable name the guard is released and the IP path creates the address.
                resetDefaultAddressCreation();
                createDefaultLocalByIpIfNeeded();
                return;
            }
            localInfo = new LocalInfo();   //新增城市
            // Coordinates are set unless both are exactly zero.
            if (gpsLatLng.latitude != 0 || gpsLatLng.longitude != 0) {
                localInfo.setLatitude(gpsLatLng.latitude);
                localInfo.setLongitude(gpsLatLng.longitude);
            }
            setAMapLocalInfo();
            // An existing address with the same name is selected instead.
            if (reuseLocalByName(localInfo.getLocalName())) {
                return;
            }

            boolean mIsCover = checkHasEmptyHomeAddrRecover();
            if (!mIsCover) {  //新增地址
                // A new address goes to the front; a placeholder home was already filled in place.
                localInfos.add(0, localInfo);
            }
            // A lone address is renamed to the localized home name.
            if (localInfos != null && localInfos.size() == 1) {
                String home = getString(R.string.comm_my_home);
                localInfos.get(0).setLocalName(home);
                localInfo.setLocalName(home);
            }
            mLocalInfoLiveData.postValue(localInfo);
            LogUtils.dTag(TAG, "onLocationChanged isCover = " + mIsCover + ",getLocalName=" + localInfo.getLocalName() + ",new gpsLatLng=" + gpsLatLng);
    }

    public void startAMapLocation() {
        // Needs a client from initAmapLocation and the permission flag.
        if (mAMapLocationClient != null && isHasLocalPermission) {
            ((com.amap.api.location.AMapLocationClient) mAMapLocationClient).startLocation();
        }
    }

    public void stopAmapLocation() {
        if (mAMapLocationClient != null) {
            ((com.amap.api.location.AMapLocationClient) mAMapLocationClient).stopLocation();
        }
    }

    /**
     * 销毁定位client对象
     */
    public void releaseAmapLocation() {
        //销毁AMapLocationClient对象释放内存
        if (mAMapLocationClient != null) {
            try {
                // References are cleared after onDestroy so initAmapLocation builds a fresh
                // client.
                mAMapLocationClient.onDestroy();
                mAMapLocationClient = null;
                mAMapLocationOption = null;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onBleGattStateEvent(final BleGattStateEvent event) {
        // Runs on an EventBus background thread; ignored while the page is not running.
        if (!isActivityRunning) return;
        LogUtils.dTag(TAG, "onStatusEvent : " + event.toString());

        int connectStatus = event.getGattConnectState();
        if (connectStatus == 2) { //连接成功
            if (isNeedGattGetDeviceInfo) {
                // The read is posted to the main handler after 300 ms, so BLE work starts on the
                // main thread.
                localHandler.postDelayed(() -> {
                    //去读取设备信息状态
                    startGattGetDeviceInfo();
                }, 300);
                // Cleared so only the first connected event starts a read.
                isNeedGattGetDeviceInfo = false;
            }

        }
    }


    @SuppressLint("CheckResult")
    public void addFamilyToServer(String name) {
        checkLocationLatOk();
        // A request is already in flight.
        if (addingFamily) {
            return;
        }
        // May replace localInfo with a stored address of the same name.
        reuseLocalByName(name);
        // An address with a server id needs no request; the page moves on.
        if (localInfo != null && localInfo.getId() > 0) {
            gotoAddWifiOrFour.postValue(true);
            return;
        }
        // Nothing selected yet, so the generic failure message is shown.
        if (localInfo == null) {
            getHelper().showMessage(getString(R.string.comm_fail), 3);
            return;
        }
        LogUtils.iTag(TAG, "addFamilyToServer,homeArea=" + name + ",localInfo.getLatitude" + LATITUDE_DF.format(localInfo.getLatitude()) + "," + LATITUDE_DF.format(localInfo.getLongitude()) + ",mAddress=" + mAddress + ",Country_code=" + localInfo.getCountry_code());

        UbiaApiType_AddLocationRequest request = new UbiaApiType_AddLocationRequest();
        request.name = name;
        // An empty or "0" country code falls back to the stored COUNTRYCODE config.
        if (TextUtils.isEmpty(localInfo.getCountry_code()) || "0".equals(localInfo.getCountry_code())) {
            request.country_code = getHelper().getConfig("COUNTRYCODE");
        } else {
            request.country_code = localInfo.getCountry_code();
        }
        request.province = localInfo.getProvince();
        request.city = localInfo.getCity();
        request.addr_1 = localInfo.getAddr_1();
        request.addr_2 = localInfo.getAddr_2();
        request.zip_code = localInfo.getZip_code();
        // geo_info is sent unless both coordinates are exactly zero.
        if (localInfo.getLatitude() != 0 || localInfo.getLongitude() != 0) {
            UbiaApiType_GeoInfo geo_info = new UbiaApiType_GeoInfo();
            geo_info.latitude = String.valueOf(localInfo.getLatitude());
            geo_info.longitude = String.valueOf(localInfo.getLongitude());
            request.geo_info = geo_info;
        }

        showDialog();
        // The object is captured so a later change of localInfo does not change what is stored
        // when the reply arrives.
        LocalInfo requestLocalInfo = localInfo;
        requestLocalInfo.setLocalName(name);
        addingFamily = true;
        ServerApiClient.getApiService()
                .callAddUserLocation(request)
                .subscribeOn(Schedulers.io()) // 在IO线程中进行网络请求
                .observeOn(AndroidSchedulers.mainThread()) // 回到主线程去处理请求
                .subscribe(addLocationReplyDataBaseResponse -> {
                            // Cleared first so the user can save again after any reply.
                            addingFamily = false;
                            dismissDialog();
                            if (addLocationReplyDataBaseResponse != null) {
                                try {
                                    String msg = addLocationReplyDataBaseResponse.getMsg();
                                    UbiaApiType_AddLocationReplyData.Data data = addLocationReplyDataBaseResponse.getData();
                                    // A null message throws and is caught, which ends with the
                                    // generic failure message.
                                    if (msg.equals("success")) {
                                        // Math.toIntExact throws ArithmeticException when
                                        // location_id does not fit in an int; that is caught like
                                        // any other exception.
                                        requestLocalInfo.setId(Math.toIntExact(data.location_id));
                                        requestLocalInfo.setZoneId(data.zone_id);
                                        new LocalDB(getApplication()).addLocal(requestLocalInfo);
                                        setArea(requestLocalInfo);
                                        gotoAddWifiOrFour.postValue(true);
                                    } else if (addLocationReplyDataBaseResponse.getCode() == 10004) {
                                        loginTimeoutDialogData.postValue(true);
                                    } else if (!msg.equals("00000")) {
                                        if (msg.contains("token")) {
                                            loginTimeoutDialogData.postValue(true);
                                        } else {
                                            getHelper().showMessage(msg);
                                        }
                                    }
                                    return;
                                } catch (Exception e) {
                                    LogUtils.eTag(TAG, "addFamilyToServer onSuccess but Exception:" + e.getMessage() + e.getCause());
                                    e.printStackTrace();
                                }
                            }
                            // Reached for a null response or an exception inside the success
                            // branch.
                            getHelper().showMessage(getString(R.string.comm_fail), 3);
                        }
                        , throwable -> {
                            LogUtils.eTag(TAG, "addFamilyToServer onFailure:" + throwable.getMessage() + throwable.getCause());
                            getHelper().showMessage(getString(R.string.login_neterror), 3);
                            addingFamily = false;
                            dismissDialog();
                        });

    }

    public void setArea(LocalInfo mLocalInfo) {
        if (mLocalInfo != null) {
            // The given object becomes the selection itself, not a copy.
            localInfo = mLocalInfo;
            // Fills missing coordinates from the current phone fix, if there is one.
            fillSelectedLocation(phoneGpsLatLng);
            try {
                String countryCode = mLocalInfo.getCountry_code();
                if (countryCode != null) {
                    countryCode = countryCode.toUpperCase();
                    LogUtils.dTag(TAG, "setArea countryCode= " + countryCode + ",selectUidStr=" + selectUidStr);
                    localInfo.setCountry_code(countryCode);
                    // An empty uid is stored as "", and no per-uid country is written.
                    if (TextUtils.isEmpty(selectUidStr)) {
                        selectUidStr = "";
                    } else {
                        // Key and value: uid "abc" gives "COUNTRYCODE_ABC", and code "1A" is
                        // stored as 26. A non-hex code throws and is caught.
                        String key = "COUNTRYCODE_" + selectUidStr.toUpperCase();
                        int countryCodeInt = Integer.parseInt(countryCode, 16);
                        PreferenceUtil.getInstance().putInt(key, countryCodeInt);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void cacheCountryFromSavedPhoneLocation(Location location) {
        if (!PhoneLocationCache.isUsable(location)) {
            return;
        }
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        AddevConfig.get().phoneLastGpsLatLng = new LatLng(latitude, longitude);
        // Any older country is cleared before the lookup for the new coordinates.
        AddevConfig.get().locationCountryRegionCode = null;
        AppLocationStore.saveCoordinates(getApplication(), latitude, longitude);
        resolvePhoneLocationCountryCode(latitude, longitude);
    }

    private boolean hasLocationPermission() {
        // Either fine or coarse permission counts.
        return ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    private boolean hasLocalAddress() {
        // A null or empty list means no address.
        return localInfos != null && !localInfos.isEmpty();
    }

    private boolean beginDefaultAddressCreation() {
        // Returns true when an address exists, since there is nothing to guard. Returns true once
        // when none exists and no attempt has started, and false for every later call until reset.
        synchronized (defaultAddressLock) {
            if (!hasLocalAddress()) {
                if (defaultAddressCreationStarted) {
                    return false;
                }
                defaultAddressCreationStarted = true;
                return true;
            }
        }
        return true;
    }

    private void resetDefaultAddressCreation() {
        synchronized (defaultAddressLock) {
            // The flag is cleared only while no address exists, so a finished creation is not
            // undone.
            if (!hasLocalAddress()) {
                defaultAddressCreationStarted = false;
            }
        }
    }

    private void readPhoneLocationCache() {
        if (!hasLocationPermission()) {
            return;
        }
        // PhoneLocationCache is read first; AppLocationStore coordinates are used only when it is
        // empty, and are written back to it when usable.
        Location location = PhoneLocationCache.read(getApplication());
        AppLocationStore.Snapshot snapshot = AppLocationStore.read(getApplication());
        if (location == null && snapshot.hasCoordinates()) {
            Location storeLocation = new Location("app-location-store");
            storeLocation.setLatitude(snapshot.latitude);
            storeLocation.setLongitude(snapshot.longitude);
            storeLocation.setTime(snapshot.locationTime);
            if (PhoneLocationCache.isUsable(storeLocation)) {
                PhoneLocationCache.save(getApplication(), storeLocation);
                location = storeLocation;
            }
        }
        // Keeps whichever fix has the newer timestamp.
        if (location != null && (cachedPhoneLocation == null || location.getTime() > cachedPhoneLocation.getTime())) {
            cachedPhoneLocation = location;
        }
        // The country is resolved only when the store has no ISO country yet.
        if (cachedPhoneLocation != null && AppLocationStore.read(getApplication()).countryIso.isEmpty()) {
            cacheCountryFromSavedPhoneLocation(cachedPhoneLocation);
        }
    }

    public void checkLocationLatOk() {
        if (!hasLocationPermission()) {
            return;
        }
        // A current phone fix is preferred over any cache.
        if (phoneGpsLatLng != null) {
            fillSelectedLocation(phoneGpsLatLng);
            return;
        }
        readPhoneLocationCache();
        // Falls back to the cached fix; when neither exists and the selection has no valid
        // coordinates, it only logs.
        if (PhoneLocationCache.isUsable(cachedPhoneLocation)) {
            fillSelectedLocation(new LatLng(cachedPhoneLocation.getLatitude(), cachedPhoneLocation.getLongitude()));
        } else if (localInfo != null && !PhoneLocationCache.isValid(localInfo.getLatitude(), localInfo.getLongitude())) {
            LogUtils.wTag(TAG, "Selected address has no coordinates; no usable phone location cache");
        }
    }

    private void fillSelectedLocation(@Nullable LatLng latLng) {
        // Does nothing without permission, a selection, or a valid point.
        if (!hasLocationPermission() || localInfo == null || latLng == null || !PhoneLocationCache.isValid(latLng.latitude, latLng.longitude)) {
            return;
        }
        // Valid existing coordinates are kept, unless they came from a cached fix and a current
        // phone fix is now available.
        boolean filledByCurrentLocation = wasFilledFromCache(localInfo);
        if (PhoneLocationCache.isValid(localInfo.getLatitude(), localInfo.getLongitude()) &&
                !(filledByCurrentLocation && phoneGpsLatLng != null)) {
            return;
        }
        // With no current fix this fill is marked as cache-based; a current fix that replaces
        // cache-based coordinates clears the markers.
        if (phoneGpsLatLng == null) {
            cacheFilledAddress = localInfo;
            cacheFilledCoordinates = latLng;
        } else if (filledByCurrentLocation) {
            cacheFilledAddress = null;
            cacheFilledCoordinates = null;
        }
        localInfo.setLatitude(latLng.latitude);
        localInfo.setLongitude(latLng.longitude);
        // Only addresses with a server id are updated in LocalDB.
        if (localInfo.getId() > 0) {
            new LocalDB(getApplication()).updateLocal(localInfo);
        }
        LogUtils.iTag(TAG, "Filled selected address coordinates, source=" + (phoneGpsLatLng != null ? "current" : "cache") + ", familyId=" + localInfo.getId());
    }

    // 地址坐标是否由缓存定位填充
    private boolean wasFilledFromCache(LocalInfo address) {
        LocalInfo filledAddress = cacheFilledAddress;
        // The address matches by identity or by the same positive id, and its coordinates must
        // still equal the filled values exactly; any later edit makes it count as measured.
        return filledAddress != null && cacheFilledCoordinates != null
                && (filledAddress == address || address.getId() > 0 && address.getId() == cacheFilledAddress.getId())
                && address.getLatitude() == cacheFilledCoordinates.latitude
                && address.getLongitude() == cacheFilledCoordinates.longitude;
    }

    private boolean reuseLocalByName(String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        // Stored addresses are searched before the in-memory list.
        LocalInfo existing = findLocalByName(new LocalDB(getApplication()).getLocalList(), name);
        if (existing == null) {
            existing = findLocalByName(localInfos, name);
        }
        if (existing == null) {
            return false;
        }
        // Selects the match, fills its coordinates, and posts it to the page.
        setArea(existing);
        checkLocationLatOk();
        mLocalInfoLiveData.postValue(existing);
        return true;
    }

    private void savePhoneLocation(double latitude, double longitude, @Nullable String countryCode) {
        // Rejects NaN, out-of-range values and exactly (0, 0), so (91, 10) and (0, 0) are dropped.
        if (Double.isNaN(latitude) || Double.isNaN(longitude) || latitude < -90.0 || latitude > 90.0
                || longitude < -180.0 || longitude > 180.0 || (latitude == 0.0 && longitude == 0.0)) {
            return;
        }
        // The old country is cleared before new coordinates are stored, so it is never paired with
        // the wrong place.
        AddevConfig.get().locationCountryRegionCode = null;
        phoneGpsLatLng = new LatLng(latitude, longitude);
        AddevConfig.get().phoneLastGpsLatLng = phoneGpsLatLng;
        AppLocationStore.saveCoordinates(getApplication(), latitude, longitude);
        hasPhoneLocation = true;
        // A valid two-letter code is stored at once; otherwise the background lookup fills it.
        String normalized = normalizeCountryCode(countryCode);
        if (!TextUtils.isEmpty(normalized)) {
            locationCountryRegionCode = normalized;
            AddevConfig.get().locationCountryRegionCode = normalized;
            AppLocationStore.saveCountryIfCurrent(getApplication(), latitude, longitude, normalized);
            LogUtils.iTag(TAG, "缓存 gps 国家码, country=" + normalized);
            return;
        }
        locationCountryRegionCode = null;
        resolveCountryCode(latitude, longitude);
    }

    private void savePhoneLocationCache(double latitude, double longitude, @Nullable String countryCode) {
        if (Double.isNaN(latitude) || Double.isNaN(longitude) || latitude < -90.0 || latitude > 90.0
                || longitude < -180.0 || longitude > 180.0 || (latitude == 0.0 && longitude == 0.0)) {
            return;
        }
        LatLng latLng = new LatLng(latitude, longitude);
        // Unlike savePhoneLocation, this does not touch hasPhoneLocation or the
        // locationCountryRegionCode field.
        AddevConfig.get().locationCountryRegionCode = null;
        phoneGpsLatLng = latLng;
        AddevConfig.get().phoneLastGpsLatLng = latLng;
        AppLocationStore.saveCoordinates(getApplication(), latitude, longitude);
        // A null normalized code is also written to the config, which clears any earlier value.
        String normalized = normalizeIsoCountryCode(countryCode);
        AddevConfig.get().locationCountryRegionCode = normalized;
        AppLocationStore.saveCountryIfCurrent(getApplication(), latitude, longitude, normalized);
        if (TextUtils.isEmpty(normalized)) {
            resolvePhoneLocationCountryCode(latitude, longitude);
        } else {
            LogUtils.iTag(TAG, "cache phone location country=" + normalized);
        }
    }

    // 后台逆地理编码当前定位的国家码，坐标未变化时才保存
    private void resolveCountryCode(double latitude, double longitude) {
        ThreadUtil.startInPool(() -> {
            try {
                // Without a geocoder no country is resolved.
                if (!Geocoder.isPresent()) {
                    return;
                }
                List<Address> list = new Geocoder(getApplication(), Locale.getDefault()).getFromLocation(latitude, longitude, 1);
                if (list == null || list.isEmpty()) {
                    return;
                }
                String countryCode = normalizeCountryCode(list.get(0).getCountryCode());
                LatLng lastLatLng = AddevConfig.get().phoneLastGpsLatLng;
                LatLng currentLatLng = phoneGpsLatLng;
                // Saved only if both the fix of this class and the shared config still hold these
                // coordinates, so a slow lookup cannot overwrite the country of a newer fix.
                if (currentLatLng != null && currentLatLng.latitude == latitude && currentLatLng.longitude == longitude
                        && lastLatLng != null && lastLatLng.latitude == latitude && lastLatLng.longitude == longitude
                        && !TextUtils.isEmpty(countryCode)) {
                    locationCountryRegionCode = countryCode;
                    AddevConfig.get().locationCountryRegionCode = countryCode;
                    AppLocationStore.saveCountryIfCurrent(getApplication(), latitude, longitude, countryCode);
                    LogUtils.iTag(TAG, "谷歌地图根据经纬度 逆地理编码 resolved=" + countryCode);
                }
            } catch (Exception e) {
                LogUtils.eTag(TAG, "resolve location country failed: " + e.getMessage());
            }
        });
    }

    private void resolvePhoneLocationCountryCode(double latitude, double longitude) {
        ThreadUtil.startInPool(() -> {
            try {
                if (!Geocoder.isPresent()) {
                    return;
                }
                List<Address> list = new Geocoder(getApplication(), Locale.getDefault()).getFromLocation(latitude, longitude, 1);
                if (list == null || list.isEmpty()) {
                    return;
                }
                String countryCode = normalizeIsoCountryCode(list.get(0).getCountryCode());
                LatLng lastLatLng = AddevConfig.get().phoneLastGpsLatLng;
                // Only the shared config must still hold these coordinates for the code to be
                // saved.
                if (lastLatLng != null && lastLatLng.latitude == latitude && lastLatLng.longitude == longitude
                        && !TextUtils.isEmpty(countryCode)) {
                    AddevConfig.get().locationCountryRegionCode = countryCode;
                    AppLocationStore.saveCountryIfCurrent(getApplication(), latitude, longitude, countryCode);
                    LogUtils.iTag(TAG, " 保存当前国家码 countryCode:" + countryCode + ",latitude=" + latitude + ",longitude=" + longitude);
                }
            } catch (Exception e) {
                LogUtils.eTag(TAG, "resolve phone location country failed: " + e.getMessage());
            }
        });
    }

    @Nullable
    private String normalizeCountryCode(@Nullable String countryCode) {
        if (TextUtils.isEmpty(countryCode)) {
            return null;
        }
        // Trimmed and upper-cased in the US locale; " us " gives "US", while "USA" and "1A" give
        // null.
        String normalized = countryCode.trim().toUpperCase(Locale.US);
        return normalized.matches("[A-Z]{2}") ? normalized : null;
    }

    @Nullable
    private String normalizeIsoCountryCode(@Nullable String countryCode) {
        if (TextUtils.isEmpty(countryCode)) {
            return null;
        }
        String normalized = countryCode.trim().toUpperCase(Locale.US);
        return normalized.matches("[A-Z]{2}") ? normalized : null;
    }

    @Nullable
    private String findIsoCountryRegionCode(@Nullable String countryName) {
        if (TextUtils.isEmpty(countryName)) {
            return null;
        }
        // China is matched by its Chinese or English name before the list lookup.
        if ("中国".equals(countryName) || "China".equalsIgnoreCase(countryName)) {
            return "CN";
        }
        try {
            String[] countries = getApplication().getResources().getStringArray(R.array.country_name_list);
            String[] codes = getApplication().getResources().getStringArray(R.array.country_code_list);
            // Only indexes present in both arrays are compared.
            int length = Math.min(countries.length, codes.length);
            for (int i = 0; i < length; i++) {
                if (countryName.equalsIgnoreCase(countries[i])) {
                    return normalizeIsoCountryCode(codes[i]);
                }
            }
        } catch (Exception e) {
            LogUtils.eTag(TAG, "match phone location country failed: " + e.getMessage());
        }
        return null;
    }

    @Nullable
    private LocalInfo findLocalByName(List<LocalInfo> list, String name) {
        if (list == null) {
            return null;
        }
        for (LocalInfo localInfo : list) {
            if (localInfo == null || localInfo.getLocalName() == null) {
                continue;
            }
            // Names match after trimming, case-sensitive; the first match wins.
            if (name.trim().equals(localInfo.getLocalName().trim())) {
                return localInfo;
            }
        }
        return null;
    }

    @Nullable
    private String findIsoCountryCode(@Nullable String countryName) {
        if (TextUtils.isEmpty(countryName)) {
            return null;
        }
        // Same lookup as findIsoCountryRegionCode, but the matched code goes through
        // normalizeCountryCode.
        if ("中国".equals(countryName) || "China".equalsIgnoreCase(countryName)) {
            return "CN";
        }
        try {
            String[] countries = getApplication().getResources().getStringArray(R.array.country_name_list);
            String[] codes = getApplication().getResources().getStringArray(R.array.country_code_list);
            int length = Math.min(countries.length, codes.length);
            for (int i = 0; i < length; i++) {
                if (countryName.equalsIgnoreCase(countries[i])) {
                    return normalizeCountryCode(codes[i]);
                }
            }
        } catch (Exception e) {
            LogUtils.eTag(TAG, "match AMap country failed: " + e.getMessage());
        }
        return null;
    }
}
