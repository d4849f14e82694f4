/*
 * Shows each device that reports a satellite fix as a marker on an AMap map, and turns a tap on a
 * marker's info window into a status refresh, an optional SIM data check and a move to a playback
 * or live screen. onCreate builds the map view and calls onMapReady directly; onMapReady wires the
 * map listeners, checks location permission and places markers from DeviceManagerment.DeviceList.
 * A tap runs getDynamicInfo, and its reply, success or error, ends in checkBattryAndGoPlay. That
 * method either routes straight on or first calls querySimCardInfo, which ends in gotoLive or a
 * recharge dialog. The server calls share compositeDisposable and main-thread work shares
 * uiHandler, and onDestroy empties both along with the location client.
 */
package cn.sylato.my.map;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import cn.sylato.base.BaseSingleActivity;
import cn.sylato.bean.DeviceInfo;
import cn.sylato.mv.permission.PermissionConstant;
import cn.sylato.mv.utils.UbiaAppUtils;
import cn.sylato.my.R;
import cn.sylato.util.BitmapUtil;
import cn.sylato.util.StringUtils;
import cn.sylato.widget.ACustomInfoWindowAdapter;

import com.alibaba.android.arouter.launcher.ARouter;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.cysatec.Device;
import com.cysatec.deviceHandle.DeviceUtil;
import com.cysatec.manager.DeviceManagerment;
import com.cysatec.widget.DialogUtil;
import com.blankj.utilcode.util.LogUtils;
import com.http.ServerApiClient;
import com.sylato.serverapi.type.BaseResponse;
import com.sylato.serverapi.type.UbiaApiType_AppOnSwitchForegroundAggregateReplyData;
import com.sylato.serverapi.type.UbiaApiType_AppOnSwitchForegroundAggregateRequest;
import com.sylato.serverapi.type.UbiaApiType_Card4gInfoReplyData;
import com.sylato.serverapi.type.UbiaApiType_Card4gInfoReq;
import com.sylato.serverapi.type.UbiaApiType_CardPkgExpireStatusEnum;
import com.sylato.serverapi.type.UbiaApiType_CardPkgFlowStatusEnum;
import com.sylato.serverapi.type.UbiaApiType_DeviceDynamicInfo;
import com.sylato.serverapi.type.UbiaApiType_GetDevicesDynamicInfoRequest;
import com.sylato.util.MapUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own location source, location listener, info-window click listener and camera
 * listener, so the map and the location client call back into this instance.
 */
public class AMapDeviceListActivity extends BaseSingleActivity implements LocationSource,
        AMapLocationListener, AMap.OnInfoWindowClickListener, AMap.OnCameraChangeListener {

    private final String TAG = "AMapDeviceListAct";
    /**
     * Set by the latest permission check or permission result; onResume restarts the location
     * client only while it is true.
     */
    private boolean hasLocationPermission = false;
    /**
     * Lets checkLocationPermissions ask the system at most once; onCreate sets it to true, and it
     * turns false after the first request or after any location permission result.
     */
    private boolean needRequestPermission = true;
    /**
     * Markers from the latest addMarkersToMap, in DeviceList order; the delayed task reopens the
     * info window of index 0.
     */
    private List<Marker> markerList = new ArrayList<>();
    /**
     * Marker icon edge in pixels; initView replaces the 88 default with the dp_62 dimension before
     * any marker is drawn.
     */
    private int MARKER_SIZE = 88;
    /**
     * UID of the device whose info window was last tapped.
     */
    private String sellectUid = "";
    /**
     * Main-thread handler for posted and delayed UI work; onDestroy removes everything still
     * queued on it.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds the subscriptions of both server calls so that onDestroy can drop replies that are
     * still pending.
     */
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Map position of the first placed marker, reset on each marker rebuild; the delayed task
     * centres the camera here.
     */
    private LatLng firstPositio = null;
    private AMap mAMap;
    LocationSource.OnLocationChangedListener mListener;
    AMapLocationClientOption mLocationOption;
    /**
     * Created lazily by setLocation and set back to null by deactivate, so a null value means no
     * client is live.
     */
    AMapLocationClient mlocationClient;
    private MapView mMapView;
    private Dialog tipsDialog;
    private AMapLocation mAMapLocation;//定位的经纬度。

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list_amap);
        // Set before initView so that the permission check reached through onMapReady may ask the
        // user.
        needRequestPermission = true;
        initView(savedInstanceState);
    }

    private void initView(Bundle savedInstanceState) {
        setTitle(getResources().getString(R.string.comm_device_location));
        MARKER_SIZE = (int) getResources().getDimension(R.dimen.dp_62);
        mMapView = findViewById(R.id.map);
        // The MapView must receive onCreate with the saved state before getMap is used; the other
        // lifecycle methods forward pause, resume, save and destroy the same way.
        mMapView.onCreate(savedInstanceState);
        // The map is set up synchronously here, not from a ready callback, so markers are placed
        // during onCreate.
        onMapReady(mMapView.getMap());
    }

    /**
     * Rebuilds every marker from scratch: it clears the map and markerList, then keeps only
     * devices with a non-null deviceInfo, gnss equal to 1 and coordinates that are not both zero.
     */
    private void addMarkersToMap() {
        LogUtils.dTag(TAG, "=========== add MarkersToMap MARKER_SIZE=" + MARKER_SIZE);
        mAMap.clear();
        markerList.clear();
        firstPositio = null;
        boolean show_windowOk = false;
        LatLngBounds.Builder latLngBuilder = new LatLngBounds.Builder();
        //统计同一经纬度上的设备数量
        Map<String, Integer> duplicateMap = new LinkedHashMap<>();
        // The first pass counts devices per exact coordinate key, and the first device at a key
        // stores 0; three devices at 22.5,113.9 leave "22.5_113.9" mapped to 2, the number of
        // extra devices there.
        for (Device device : DeviceManagerment.DeviceList) {
            DeviceInfo deviceInfo = device.deviceInfo;
            if (deviceInfo == null) {
                continue;
            }
            if (deviceInfo.gnss == 1) {
                if (deviceInfo.latitude == 0 && deviceInfo.longitude == 0) {
                    LogUtils.dTag(TAG, "add MarkersToMap 1 latitude == 0, getUid=" + device.getUid());
                } else {
                    // The key joins the raw double values, so two devices share a key only when
                    // both numbers are exactly equal.
                    String key = device.deviceInfo.latitude + "_" + device.deviceInfo.longitude;
                    Integer count = duplicateMap.get(key);
                    if (count == null) {
                        duplicateMap.put(key, 0);
                    } else {
                        duplicateMap.put(key, count + 1);
                    }
                }
            }
        }
        // The second pass places the markers and skips the same devices that the first pass
        // skipped.
        for (Device device : DeviceManagerment.DeviceList) {
            DeviceInfo deviceInfo = device.deviceInfo;
            if (deviceInfo == null) {
                continue;
            }
            if (deviceInfo.gnss == 1) {
                if (deviceInfo.latitude == 0 && deviceInfo.longitude == 0) {
                    continue;
                }
                String key = device.deviceInfo.latitude + "_" + device.deviceInfo.longitude;
                // Counts the key down as each device at that coordinate is placed.
                if (duplicateMap.get(key) != null) {
                    int count = duplicateMap.get(key);
                    duplicateMap.put(key, count - 1);
                }
                // The marker position is the result of MapUtils.getAmapFromGps on the stored
                // latitude and longitude, not the raw values.
                LatLng latLng = MapUtils.getAmapFromGps(deviceInfo.latitude, deviceInfo.longitude);
                // Only the first placed device sets this, so the camera target follows DeviceList
                // order.
                if (firstPositio == null) {
                    firstPositio = latLng;
                }
                MarkerOptions markerOption = new MarkerOptions();
                //设置Marker图标
                Bitmap markerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.list_device_icon);
                // The icon is decoded again for each device and scaled to a MARKER_SIZE square
                // before it is attached.
                if (markerIcon != null) {
                    BitmapDescriptor iconNew = BitmapUtil.resizeMarkerIcon(markerIcon, MARKER_SIZE, MARKER_SIZE);
                    markerOption.position(latLng)
                            .title(device.deviceInfo.nickName)
                            .icon(iconNew);
                }
                latLngBuilder.include(latLng);

                Marker marker = mAMap.addMarker(markerOption);
                marker.setVisible(true);
                marker.showInfoWindow();
                // The marker keeps the DeviceInfo object itself; onInfoWindowClick finds the
                // device again by comparing this reference.
                marker.setObject(device.deviceInfo);//保存设备信息
                markerList.add(marker);
                show_windowOk = true;
            }
        }
        // Runs only when at least one marker was placed; one second later it reopens the first
        // marker's info window and moves the camera to firstPositio at zoom 16, and onDestroy
        // drops the task if the activity ends first.
        if (show_windowOk && markerList != null && markerList.size() > 0) {
            uiHandler.postDelayed(() -> {
                markerList.get(0).showInfoWindow();
                if (firstPositio != null) {
                    mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(firstPositio, 16));
                }
            }, 1000);
        }
    }

    /**
     * 判断设备当前是否需要查询SIM卡信息，如果需要查询流量，我们就必须查询卡信息
     */
    public boolean isDeviceNeedQuerySimCard(DeviceInfo deviceInfo) {
        // Returns false for null; otherwise the checks below run in order and the first one that
        // matches returns true.
        if (deviceInfo == null)
            return false;
        //使用esim卡或非导入卡且有eid时，需要到后台查询卡信息
        if ((deviceInfo.using_card_is_esim == true || deviceInfo.isImport == false) && !TextUtils.isEmpty(deviceInfo.esim_eid)) {
            return true;
        }
        // A cached record marked isExpire always forces a query, even when there is no eid.
        if (deviceInfo.isExpire) {//缓存是过期的，直接去查询
            return true;
        }
        // A non-empty disable reason decides on its own: "expired" or "overflow" return true, and
        // any other reason returns false without reading the traffic fields.
        if (!StringUtils.isEmpty(deviceInfo.simDisableReason)) {
            if (deviceInfo.simDisableReason.equals("expired")) {
                return true;
            } else if (deviceInfo.simDisableReason.equals("overflow")) {
                return true;
            }
        } else if (isValidTrafficValue(deviceInfo.traffic_remain)) {
            return true;
        } else if (isValidTrafficValue(deviceInfo.traffic_end)) {
            return true;
        }
        return false;
    }

    /**
     * 判断流量字段是否为有效数字且小于等于0
     */
    private boolean isValidTrafficValue(String value) {
        // 如果是null或者空字符串，返回false
        if (value == null || value.isEmpty() || "null".equals(value)) {
            return false;
        }
        // Parsing as a double means "0.0" and "-1" count as used up, while "5" or "abc" do not.
        try {
            // 尝试将字符串转换为数字
            double doubleValue = Double.parseDouble(value);
            // 如果数字小于等于0，返回true
            return doubleValue <= 0;
        } catch (NumberFormatException e) {
            // 如果转换失败，说明不是有效数字，返回false
            return false;
        }
    }

    /**
     * Runs on the main thread after the status refresh; when a SIM check is needed it hands off to
     * querySimCardInfo and returns, so navigation then comes only from that call's reply.
     */
    public void checkBattryAndGoPlay(Device mDestDevice) {
        if (isDeviceNeedQuerySimCard(mDestDevice.deviceInfo)) {
            LogUtils.dTag(TAG, "Click GotoPlay return,需要查询流量，isImport=" + mDestDevice.deviceInfo.isImport);
            // Picks the eid query under the same condition as the first rule of
            // isDeviceNeedQuerySimCard; other devices, such as one that is only isExpire, query by
            // iccid alone.
            if ((mDestDevice.deviceInfo.isImport == false || mDestDevice.deviceInfo.using_card_is_esim == true) && !StringUtils.isEmpty(mDestDevice.deviceInfo.esim_eid))
                querySimCardInfo(mDestDevice, true);
            else
                querySimCardInfo(mDestDevice, false);
            return;
        }
        // A device whose uConWorkModeCur is 1 opens the cloud MP4 playback page at position 0
        // instead of the live view.
        if (mDestDevice.deviceInfo.uConWorkModeCur == 1) {
            ARouter.getInstance()
                    .build("/player/playback/activity/mp4")
                    .withString("KEY_PLAYBACK_MP4_PAGE_TYPE", "cloud")
                    .withString("device_uid", mDestDevice.getUid())
                    .withInt("position", 0)
                    .navigation();
        } else
            gotoLive(mDestDevice);
    }

    /**
     * Takes seconds since the epoch and compares them with the current time in seconds; 0 or a
     * negative value counts as expired, and so does a value equal to now.
     */
    public boolean isUtcExpired(long expiredAtUtc) {
        // 时间戳无效时视为已过期
        if (expiredAtUtc <= 0) {
            return true;
        }
        // 获取当前时间的时间戳（秒）
        long currentUtc = System.currentTimeMillis() / 1000;
        return expiredAtUtc <= currentUtc;
    }

    @SuppressLint("CheckResult")
    public void querySimCardInfo(Device mDestDevice, boolean showEsim) {
        // The request always carries the iccid; the eid is added only on the eSIM path and only
        // when it is not empty.
        UbiaApiType_Card4gInfoReq req = new UbiaApiType_Card4gInfoReq();
        req.icc_id = mDestDevice.deviceInfo.iccid;
        if (showEsim && !TextUtils.isEmpty(mDestDevice.deviceInfo.esim_eid))
            req.esim_eid = mDestDevice.deviceInfo.esim_eid;

        compositeDisposable.add(ServerApiClient.getApiService().callCard4gInfo(req)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseResponse<UbiaApiType_Card4gInfoReplyData.Data>>() {
                        @Override
                        public void accept(BaseResponse<UbiaApiType_Card4gInfoReplyData.Data> response) throws Exception {
                            UbiaApiType_Card4gInfoReplyData.Data data = null;
                            if (response.getCode() == 0) {
                                // The eSIM branch needs showEsim, an eid, and an esim_info with
                                // expired_at_utc in the reply; if any of these is missing, the
                                // package-status branch below runs instead.
                                if (showEsim && !TextUtils.isEmpty(mDestDevice.deviceInfo.esim_eid) && response.getData().esim_info != null && response.getData().esim_info.expired_at_utc != null) {
                                    data = response.getData();
                                    // The expiry is cached on the device before it is checked.
                                    mDestDevice.deviceInfo.expired_at_utc = data.esim_info.expired_at_utc;
                                    // An expired eSIM blocks playback with the recharge dialog,
                                    // except on AOV-in-car devices, which still go live; an
                                    // unexpired eSIM falls through to the isExpire reset below.
                                    if (isUtcExpired(data.esim_info.expired_at_utc))
                                    {
                                        if (DeviceUtil.isAOVInCar(mDestDevice.deviceInfo)) {
                                            gotoLive(mDestDevice);
                                            return;
                                        }
                                        else {
                                            showSimTip(mDestDevice, getString(R.string.pay_flow_has_expired_tip));
                                            return;
                                        }
                                    }
                                } else {
                                    data = response.getData();
                                    // No data left means an expired package, a run-out flow status
                                    // or an empty expired_at string; each gives the same
                                    // dialog-or-live choice as the eSIM case.
                                    if (data.card_pkg_expire_status.equals(UbiaApiType_CardPkgExpireStatusEnum.CardPkgExpireStatus_Expired.getValue()) ||
                                            data.card_pkg_flow_status.equals(UbiaApiType_CardPkgFlowStatusEnum.CardPkgFlowStatus_RunOut.getValue()) ||
                                            "".equals(data.expired_at)) {//流量没有
                                        if (DeviceUtil.isAOVInCar(mDestDevice.deviceInfo)) {
                                            gotoLive(mDestDevice);
                                            return;
                                        }
                                        else {
                                            showSimTip(mDestDevice, getString(R.string.pay_flow_has_expired_tip));
                                            return;
                                        }
                                    }
                                    // A valid plan clears the cached remaining traffic, so
                                    // traffic_remain no longer triggers a query, then goes live;
                                    // this path returns before isExpire is reset.
                                    if (mDestDevice.deviceInfo != null)
                                        mDestDevice.deviceInfo.traffic_remain = null;//清空缓存的剩余流量
                                    gotoLive(mDestDevice);
                                    return;
                                }
                            }
                            // Reached for a non-zero reply code or an unexpired eSIM; the cache is
                            // marked fresh and the user goes live.
                            mDestDevice.deviceInfo.isExpire = false;
                            gotoLive(mDestDevice);
                        }
                    }
                , new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failed request does not block the user, who goes straight to live.
                        gotoLive(mDestDevice);
                    }
                }));
    }

    //======================请求设备动态信息 ========================
    @SuppressLint("CheckResult")
    public void getDynamicInfo(Device mDestDevice) {
        // Refreshes one device's battery, online state and last active time before the play
        // decision; the aggregate request asks only for dynamic info, with flow and
        // battery-and-signal data.
        if (mDestDevice == null)
            return;
        LogUtils.iTag(TAG, "do getDynamicInfo uid=" + mDestDevice.getUid());
        UbiaApiType_AppOnSwitchForegroundAggregateRequest req = new UbiaApiType_AppOnSwitchForegroundAggregateRequest();
        req.req_get_dynamic_info = new UbiaApiType_GetDevicesDynamicInfoRequest();
        req.req_get_dynamic_info.uids = new ArrayList<>();
        req.req_get_dynamic_info.uids.add(mDestDevice.getUid());
        req.req_get_dynamic_info.want_app_config = false;
        req.req_get_dynamic_info.want_flow_info = true;
        req.req_get_dynamic_info.want_ticket_new_reply = false;
        req.req_get_dynamic_info.want_battery_and_signal = true;

        compositeDisposable.add(ServerApiClient.getApiService().callAppOnSwitchForegroundAggregate(req).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseResponse<UbiaApiType_AppOnSwitchForegroundAggregateReplyData.Data>>() {
                        @Override
                        public void accept(BaseResponse<UbiaApiType_AppOnSwitchForegroundAggregateReplyData.Data> response) throws Exception {
                            try {
                                if (response != null && response.getCode() == 0) {
                                    UbiaApiType_AppOnSwitchForegroundAggregateReplyData.Data data = response.getData();
                                    if (data != null && data.reply_get_dynamic_info != null) {
                                        if (data.reply_get_dynamic_info.dynamic_states != null && !data.reply_get_dynamic_info.dynamic_states.isEmpty()) {
                                            // Only the first entry whose device_uid matches is
                                            // applied, and fields missing from the reply keep
                                            // their old values.
                                            for (UbiaApiType_DeviceDynamicInfo dynamicInfo : data.reply_get_dynamic_info.dynamic_states) {
                                                if (dynamicInfo != null && mDestDevice.getUid().equals(dynamicInfo.device_uid)) {//找到设备对应的信息位置
                                                    if (dynamicInfo.battery != null)
                                                        mDestDevice.deviceInfo.battery = dynamicInfo.battery.intValue();
                                                    if (dynamicInfo.online_state != null)
                                                        mDestDevice.deviceInfo.status = Integer.parseInt(dynamicInfo.online_state);
                                                    if (dynamicInfo.battery_flag != null)
                                                        mDestDevice.deviceInfo.battery_flag = dynamicInfo.battery_flag;
                                                    mDestDevice.deviceInfo.needDynamicInfoStatus = 2;//更新过设备状态信息了
                                                    if (dynamicInfo.latest_active_utc != null) {
                                                        mDestDevice.deviceInfo.active_utc = dynamicInfo.latest_active_utc;
                                                    }
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                LogUtils.eTag(TAG, "getDynamicInfo onSuccess but Exception:" + ex.getMessage() + ex.getCause());
                                ex.printStackTrace();
                            }
                            // Runs whether or not parsing succeeded, so a bad reply still leads to
                            // the play decision.
                            uiHandler.post(() -> checkBattryAndGoPlay(mDestDevice));
                        }
                    }
                , new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtils.eTag(TAG, "getDynamicInfo onSuccess but Exception:" + throwable.getMessage() + throwable.getCause());
                        // A network error also goes ahead, using the cached device data.
                        uiHandler.post(() -> checkBattryAndGoPlay(mDestDevice));
                    }
                }));

    }

    /**
     * Checks for null before posting, then routes on the main thread: a pet recorder in low-power
     * mode opens its low-power page with sit_walk_mode 0, and every other device opens the live
     * preview.
     */
    private void gotoLive(final Device device) {
        if (device == null || device.deviceInfo == null) {
            LogUtils.eTag(TAG, "gotoLive device == null or device.deviceInfo ==null return");
            return;
        }
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                DeviceInfo deviceInfo = device.deviceInfo;
                if (DeviceUtil.isPetRecorder(deviceInfo) && deviceInfo.is_low_power) {
                    int pet_mode = 0;
                    LogUtils.dTag(TAG, "goto PetRecorderLowPowerActivity petMode=" + pet_mode);
                    ARouter.getInstance()
                            .build("/player/petRecorder/lowPower")
                            .withString("device_uid", deviceInfo.UID)
                            .withInt("sit_walk_mode", pet_mode)
                            .navigation();
                } else {
                    LogUtils.dTag(TAG, "goto LiveActivity");
                    ARouter.getInstance()
                            .build("/player/live/activity/preview")
                            .withString("device_uid", deviceInfo.UID)
                            .withBoolean("isUnlockScreen", false)
                            .navigation();
                }
            }
        });
    }

    /**
     * Shows a two-button tip with the given message; the click listener opens the data-plan
     * payment page with PAY_TYPE 1, passing this device's uid, iccid and nickname.
     */
    private void showSimTip(Device mDestDevice, String msg) {
        DialogUtil.getInstance()
                .showCommTipDialog(this, null, msg, getString(R.string.comm_cancel),
                        getString(R.string.comm_setting_4g_recharge), null
                        , v -> {
                            if (mDestDevice != null) {
                                ARouter.getInstance().build("/pay/main/data_plan")
                                        .withString("uid", mDestDevice.getUid())
                                        .withString("iccid", mDestDevice.deviceInfo.iccid)
                                        .withString("name", mDestDevice.deviceInfo.nickName)
                                        .withInt("PAY_TYPE", 1)
                                        .navigation();
                            }
                        });
    }

    @Override
    public void onDestroy() {
        // Teardown runs in this order: stop and destroy the location client, drop pending server
        // replies so no callback navigates after destroy, remove queued handler work such as the
        // delayed camera move, then destroy the map view.
        super.onDestroy();
        deactivate();//执行取消定位
        compositeDisposable.clear();
        uiHandler.removeCallbacksAndMessages(null);
        mMapView.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Location stops while the activity is paused; onResume starts it again if permission is
        // held.
        if (mlocationClient != null)
            mlocationClient.stopLocation();//停止定位
        mMapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Permission is re-checked on every resume, so a permission granted in system settings
        // starts location here; the request dialog is not shown a second time in this instance.
        checkLocationPermissions();
        mMapView.onResume();
        // This only restarts an existing client; setLocation is where a client is created.
        if (hasLocationPermission && mlocationClient != null) {
            mlocationClient.startLocation();//发起定位
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        LogUtils.dTag(TAG, "onCameraChange ");
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        LogUtils.dTag(TAG, "onCameraChangeFinish ");
    }

    /**
     * mAMap is assigned first because starLocation and addMarkersToMap both use it.
     */
    public void onMapReady(AMap amap) {
        LogUtils.dTag(TAG, "=========== onMapReady");
        mAMap = amap;
        if (amap.getUiSettings() != null)
            amap.getUiSettings().setZoomControlsEnabled(false); // 设置默认不显示缩放控件
        amap.setOnInfoWindowClickListener(AMapDeviceListActivity.this);
        amap.setOnCameraChangeListener(AMapDeviceListActivity.this);
        amap.setInfoWindowAdapter(new ACustomInfoWindowAdapter(this));
        if (UbiaAppUtils.isUcon())
            amap.setMapType(3);
        else
            amap.setMapType(1);
        // Location setup comes before the markers; both depend on the mAMap assigned above.
        checkLocationPermissions();
        addMarkersToMap();
    }

    /**
     * 定位监听
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            if (amapLocation.getErrorCode() == 0) {
                // Only the first successful fix is kept in mAMapLocation. Every successful fix is
                // passed to the map; failed fixes (non-zero error code) are ignored.
                if (mAMapLocation == null)
                    mAMapLocation = amapLocation;
                if (mListener != null)
                    mListener.onLocationChanged(amapLocation);
                LogUtils.dTag(TAG, "onLocationChanged markerList.isEmpty=" + markerList.isEmpty());
            }
        }
    }

    /**
     * 激活定位
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        // Stores the map's listener, which onLocationChanged feeds with each successful fix, and
        // creates the location client if none exists.
        LogUtils.dTag(TAG, "activate=====setLocation");
        mListener = listener;
        setLocation();
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        // Also called from onDestroy; setting the client to null lets a later setLocation build a
        // new one.
        LogUtils.dTag(TAG, "deactivate====onDestroy");
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    /**
     * Builds and starts a client only when none exists, so repeated calls from starLocation and
     * activate start it only once.
     */
    private void setLocation() {
        if (mlocationClient == null) {
            //初始化定位
            try {
                mlocationClient = new AMapLocationClient(this);
            } catch (Exception ex) {
                ex.printStackTrace();
                LogUtils.eTag(TAG, "setLocation Err=" + ex.getMessage());
                // If construction fails, the client stays null and the next call tries again.
                return;
            }
            //初始化定位参数
            mLocationOption = new AMapLocationClientOption();
            //设置定位回调监听
            mlocationClient.setLocationListener(this);
            // Once-location mode gives a single fix per start; onResume starts the client again.
            mLocationOption.setOnceLocation(true);//仅仅用于定位当前位置，和对应的周边信息
            //设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            //启动定位
            mlocationClient.startLocation();
        }
    }

    //---------------地图标记的回调函数、移动地图相关函数

    @Override
    public void onInfoWindowClick(Marker marker) {        // 点击信息窗口后获取设备动态信息并进入播放
        // Matches the marker to a device by reference, using the DeviceInfo stored with setObject;
        // if DeviceList now holds a different DeviceInfo object, nothing happens.
        for (Device item : DeviceManagerment.DeviceList) {
            if (item.deviceInfo == marker.getObject()) {
                sellectUid = item.getUid();
                LogUtils.dTag(TAG, "onInfoWindowClick  deviceType=" + item.deviceInfo.deviceType + ",uid=" + sellectUid);
                getDynamicInfo(item);
                return;
            }
        }
    }

    //--------------------------位置相关的权限处理 --------------------------

    private void checkLocationPermissions() {
        // Fine and coarse location must both be held.
        hasLocationPermission = hasPermissions(new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"});
        if (hasLocationPermission) {
            // Runs on every check while permission is held; setLocation keeps this from creating a
            // second client.
            starLocation();
        } else if (needRequestPermission) {
            requestPermission();
            needRequestPermission = false;
        }
    }

    private void starLocation() {
        LogUtils.dTag(TAG, "starLocation, hasLocationPermission=" + hasLocationPermission);
        if (mAMap != null) {
            mAMap.setLocationSource(this);// 设置定位监听
            setLocation();//设置定位
            mAMap.setMyLocationEnabled(true);// 是否可触发定位并显示定位层
            //定位初始化
            MyLocationStyle myLocationStyle = new MyLocationStyle();
            myLocationStyle.myLocationType(1);  //只定位一次
            mAMap.setMyLocationStyle(myLocationStyle);
        }
    }

    private void requestPermission() {
        // The result comes back to onRequestPermissionsResult under
        // CODE_FOR_LOCATION_PERMISSION_ALL.
        ActivityCompat.requestPermissions(this, new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"}
                , PermissionConstant.CODE_FOR_LOCATION_PERMISSION_ALL);
        LogUtils.dTag(TAG, "requestPermission，hasLocation=" + hasLocationPermission);
    }

    //权限申请处理
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result, as when the request is interrupted, changes nothing.
        if (grantResults.length <= 0)
            return;

        // Results are keyed by permission name, so their order in the arrays does not matter.
        Map<String, Integer> perms = new HashMap<>();
        for (int i = 0; i < permissions.length; i++) {
            perms.put(permissions[i], grantResults[i]);
        }
        if (requestCode == PermissionConstant.CODE_FOR_LOCATION_PERMISSION_ALL) {
            boolean allGranted = true;
            try {
                boolean fineGranted = perms.get("android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED;
                boolean coarseGranted = perms.get("android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED;
                allGranted = fineGranted && coarseGranted;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any location result ends automatic requests for this activity instance.
            needRequestPermission = false;
            LogUtils.dTag(TAG, "onRequestPermissionsResult，CODE_FOR_LOCATION allGranted=" + allGranted);
            if (allGranted) {
                hasLocationPermission = true;
                starLocation();
            } else {
                hasLocationPermission = false;
                // When permission is denied, the denial message appears if no permissions came
                // back or if the system would show a rationale for the first permission; otherwise
                // nothing is shown.
                if (permissions.length <= 0 || ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                    getHelper().showMessage(getString(R.string.comm_permission_denied));
                }
            }
        }
    }
}
