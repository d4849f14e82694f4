/*
 * Shows every located device on a Google map and, when a marker's info window is tapped, picks the
 * page to open for that device. onCreate loads the map asynchronously; onMapReady styles it, draws
 * one marker per device in DeviceManagerment.DeviceList that reports GNSS and a nonzero
 * coordinate, and turns on the my-location layer if permission is held. A tap runs
 * onInfoWindowClick, then getDynamicInfo, then checkBattryAndGoPlay, which either calls
 * querySimCardInfo or routes straight to cloud playback or gotoLive. googleMap, firstPositio and
 * markerList are shared by these steps, and every network subscription sits in compositeDisposable
 * until onDestroy.
 */
package cn.sylato.my.map;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import cn.sylato.base.BaseSingleActivity;
import cn.sylato.bean.DeviceInfo;
import cn.sylato.mv.utils.UbiaAppUtils;
import cn.sylato.my.R;
import cn.sylato.util.BitmapUtil;
import cn.sylato.util.StringUtils;
import cn.sylato.util.UbiaUtil;
import cn.sylato.widget.CustomInfoWindowAdapter;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cysatec.Device;
import com.cysatec.deviceHandle.DeviceUtil;
import com.cysatec.manager.DeviceManagerment;
import com.cysatec.widget.DialogUtil;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.libraries.places.api.Places;
import com.http.ServerApiClient;
import com.sylato.serverapi.type.UbiaApiType_AppOnSwitchForegroundAggregateReplyData;
import com.sylato.serverapi.type.UbiaApiType_AppOnSwitchForegroundAggregateRequest;
import com.sylato.serverapi.type.UbiaApiType_Card4gInfoReq;
import com.sylato.serverapi.type.UbiaApiType_CardPkgExpireStatusEnum;
import com.sylato.serverapi.type.UbiaApiType_CardPkgFlowStatusEnum;
import com.sylato.serverapi.type.UbiaApiType_DeviceDynamicInfo;
import com.sylato.serverapi.type.UbiaApiType_GetDevicesDynamicInfoRequest;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MapDeviceListActivity extends BaseSingleActivity implements OnMapReadyCallback,
        GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMyLocationChangeListener {

    /**
     * Log tag used by both the Android Log and LogUtils calls in this class.
     */
    private static final String TAG = "MapDeviceListAct";

    private GoogleMap googleMap;
    private Dialog tipsDialog;

    /**
     * Set once in onCreate; its only use there is deciding whether to ask for location permission.
     */
    private boolean hasLocation = false;//定位权限
    /**
     * Holds only the first fix reported after the my-location layer is enabled; later fixes are
     * ignored.
     */
    private Location mLocation;//定位坐标
    /**
     * Markers drawn by the latest addMarkersToMap pass, in DeviceList order; the first one gets
     * the delayed info window.
     */
    private List<Marker> markerList = new ArrayList<>();
    /**
     * Marker icon edge in pixels; the default is overwritten in initView with the dp_62 dimension
     * before any marker is drawn.
     */
    private int MARKER_SIZE = 88;

    /**
     * UID of the device whose info window was tapped last.
     */
    private String sellectUid = "";
    /**
     * Main-thread handler, so posted work runs on the UI thread even when posted from the main
     * thread itself.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Position of the first located device in DeviceList order; reset and recomputed on each
     * addMarkersToMap call.
     */
    private LatLng firstPositio = null;
    /**
     * Collects the network subscriptions so onDestroy can cancel any still pending.
     */
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list_map);
        // Places is initialized first, then the marker size is set, then the map is requested, so
        // the size is ready when onMapReady draws markers.
        initExtral();
        initView();
        initMap();

        // This is checked after initMap. When permission is already granted no request is made;
        // onMapReady then enables my location.
        hasLocation = PermissionUtils.isGranted(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        if (!hasLocation) {
            // If the user grants later, onGranted calls enableMyLocation; that does nothing while
            // googleMap is still null, so onMapReady repeats the call.
            requestPermission();
        }
    }

    @Override
    public void onDestroy() {
        // Clearing disposes pending requests, so their callbacks cannot navigate or open dialogs
        // after the activity is gone.
        compositeDisposable.clear();
        super.onDestroy();
    }

    private void initExtral() {
        // Reads the value stored under the standard Maps API key name and hands it to
        // Places.initialize.
        String MAPS_API_KEY = UbiaUtil.getApplicationPlaceholders(getApplicationContext(), "com.google.android.geo.API_KEY");
        Places.initialize(getApplicationContext(), MAPS_API_KEY);
    }

    //------------------------------------------initMap
    private void initMap() {
        // Requires the layout to hold a SupportMapFragment with id map; onMapReady is called back
        // once the map can be used.
        SupportMapFragment  map =(SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map);
        map.getMapAsync(this);
    }

    @Override
    public void onMapReady(@NonNull GoogleMap googleMap) {
        this.googleMap = googleMap;

        // Both branches use the normal map type; only the isUcon case also applies the dark style
        // from a raw resource, and a missing resource is logged while the default style stays.
        if (UbiaAppUtils.isUcon()) {
            this.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            try {
                this.googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.map_style_dark));
            } catch (Resources.NotFoundException e) {
                LogUtils.eTag(TAG, "map style error=" + e.getMessage());
            }
        } else {
            this.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }

        // 为标记设置 info window click 监听器
        this.googleMap.setOnInfoWindowClickListener(this);
        // Hides the map toolbar that would otherwise appear when a marker is tapped.
        this.googleMap.getUiSettings().setMapToolbarEnabled(false);

        // 为 map 设置自定义 info window 适配器
        this.googleMap.setInfoWindowAdapter(new CustomInfoWindowAdapter(MapDeviceListActivity.this));

        // Drawing markers first fills firstPositio, so the camera move below has a target.
        addMarkersToMap();
        // Needed here because a permission granted before the map was ready could not enable the
        // layer while googleMap was null.
        enableMyLocation();

        // Jumps at once to the first device at zoom 16; addMarkersToMap also schedules the same
        // move 800 ms later.
        if (firstPositio != null) {
            this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(firstPositio, 16));
        }

    }

    //------------------------------------------init
    private void initView() {
        setTitle(getResources().getString(R.string.comm_device_location));
        // getDimension converts dp to pixels for this screen; the cast drops the fraction.
        MARKER_SIZE = (int) getResources().getDimension(R.dimen.dp_62);
    }

    //------------------------------------------Location Permission
    private void requestPermission() {
        // Asks for both fine and coarse location; the callback only logs a denial and enables the
        // layer on a grant.
        PermissionUtils.permission(Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                .callback(new PermissionUtils.SimpleCallback() {
                    @SuppressLint("MissingPermission")
                    @Override
                    public void onGranted() {
                        Log.d(TAG, "onGranted");
                        enableMyLocation();
                    }

                    @Override
                    public void onDenied() {
                        Log.d(TAG, "onDenied");
                    }
                })
                .request();
    }

    @SuppressLint("MissingPermission")
    private void enableMyLocation() {
        // Only the fine permission is checked, so a grant of coarse location alone leaves the
        // my-location layer off.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (googleMap != null) {
                // Shows the device's own position and feeds updates to onMyLocationChange; the
                // built-in recenter button is hidden.
                googleMap.setMyLocationEnabled(true);
                // 位置变化监听
                googleMap.setOnMyLocationChangeListener(this);
                googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            }
        }
    }

    @Override
    public void onMyLocationChange(Location location) {
        Log.i(TAG, "onMyLocationChange ");
        // Stores only the first non-null-check fix; once mLocation is set, later calls change
        // nothing.
        if (mLocation == null) {
            mLocation = location;
        }
    }

    //------------------------------------------Map Marker
    @SuppressLint("PotentialBehaviorOverride")
    private void addMarkersToMap() {
        // Clears every marker and overlay and the list, so a repeated call does not stack
        // duplicates.
        googleMap.clear();
        markerList.clear();
        firstPositio = null;

        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        // Counts devices per exact "lat_lon" string in insertion order; the first device at a spot
        // stores 0 and each more adds 1, so three devices at one spot give 2.
        Map<String, Integer> positionSumMap = new LinkedHashMap<>();

        for (Device device : DeviceManagerment.DeviceList) {
            // Only devices with info and gnss equal to 1 count; a coordinate of exactly 0,0 is
            // taken as no fix and skipped.
            if (device.deviceInfo != null && device.deviceInfo.gnss == 1) {
                String key = device.deviceInfo.latitude + "_" + device.deviceInfo.longitude;
                if (device.deviceInfo.latitude == 0 && device.deviceInfo.longitude == 0) {
                    continue;
                }
                Integer count = positionSumMap.get(key);
                if (count == null) {
                    positionSumMap.put(key, 0);
                }else{
                    positionSumMap.put(key, count  + 1);
                }
            }
        }

        for (Device device : DeviceManagerment.DeviceList) {

            // Same filter as the counting pass, so both passes see the same devices.
            if (null != device.deviceInfo//有定位设备
                    && device.deviceInfo.gnss == 1
                    && (device.deviceInfo.latitude != 0 || device.deviceInfo.longitude != 0)) {
                String key = device.deviceInfo.latitude + "_" + device.deviceInfo.longitude;
                if (positionSumMap.get(key) != null) {
                    // Counts down once per drawn device; the spot with three devices goes 2, 1, 0,
                    // then -1.
                    positionSumMap.put(key, positionSumMap.get(key) - 1);
                }
                LatLng markerPoint = new LatLng(device.deviceInfo.latitude, device.deviceInfo.longitude);

                // Set from the first qualifying device even if its icon decode below fails and no
                // marker is added for it.
                if (firstPositio == null) {
                    firstPositio = new LatLng(device.deviceInfo.latitude, device.deviceInfo.longitude);
                }

                builder.include(markerPoint);
                // The icon is decoded again for each device; if decoding returns null, that device
                // gets no marker.
                Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.list_device_icon);
                if (bitmap != null) {
                    // Scales the icon to a MARKER_SIZE by MARKER_SIZE square.
                    BitmapDescriptor drawable = BitmapUtil.resizeMarkerIcon_Google(bitmap, MARKER_SIZE, MARKER_SIZE);
                    Marker toMyCamMarker = googleMap.addMarker(new MarkerOptions()
                            .position(markerPoint)
                            .title(device.deviceInfo.nickName)
                            .icon(drawable));
                    // Google Maps shows one info window at a time, so after the loop the last
                    // marker's window is open until the delayed post switches it to the first.
                    toMyCamMarker.showInfoWindow();
                    // The tag is the very DeviceInfo object, which onInfoWindowClick later matches
                    // by reference.
                    toMyCamMarker.setTag(device.deviceInfo);// 设置 DeviceInfo 作为此标记的标签
                    markerList.add(toMyCamMarker);
                }
            }
        }


        if (markerList != null && !markerList.isEmpty()) {
            // After 800 ms, opens the first marker's info window and centers on firstPositio at
            // zoom 16.
            uiHandler.postDelayed(() -> {
                markerList.get(0).showInfoWindow();
                // 将摄像机移动到第一个设备的位置
                if (firstPositio != null) {
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(firstPositio, 16));
                } else {
                    // When firstPositio is null, the move waits for the next layout of the map
                    // view and reads the position again then.
                    findViewById(R.id.map).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Removed first so the listener runs once, not on every later layout.
                            findViewById(R.id.map).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            LatLng position = getFirstPositio(MapDeviceListActivity.this);
                            if (position != null) {
                                getGoogleMap(MapDeviceListActivity.this).moveCamera(CameraUpdateFactory.newLatLngZoom(position, 16));
                            }
                        }
                    });
                }
            }, 800);
        }
    }

    /**
     * Static accessors that read or act on the given activity's fields; getGoogleMap returns null
     * before onMapReady has run.
     */
    public static LatLng getFirstPositio(MapDeviceListActivity activity) {
        return activity.firstPositio;
    }

    public static GoogleMap getGoogleMap(MapDeviceListActivity activity) {
        return activity.googleMap;
    }
    public static void enableMyLocationFor(MapDeviceListActivity activity) {
        activity.enableMyLocation();
    }

    //------------------------------------------InfoWindow
    @Override
    public void onInfoWindowClick(@NonNull Marker marker) {
        // Finds the device whose current deviceInfo is the same object as the marker tag; if the
        // list entry now holds a different object, the tap does nothing.
        for (Device device : DeviceManagerment.DeviceList) {
            if (device.deviceInfo != marker.getTag()) {
                continue;
            }

            sellectUid = device.getUid();
            LogUtils.dTag(TAG, "onInfoWindowClick  deviceType=" + device.deviceInfo.deviceType + ",uid=" + sellectUid);

            // Uses the device's current coordinates, which can differ from the marker position if
            // they changed after drawing.
            LatLng markerPoint = new LatLng(device.deviceInfo.latitude, device.deviceInfo.longitude);

            if (googleMap != null) {
                // Posted to the main handler, so the camera animates on the UI thread after this
                // callback returns.
                uiHandler.post(() -> googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(markerPoint, 16)));
            }

            // Only the first matching device is handled; the break stops the scan.
            getDynamicInfo(device);
            break;
        }
    }

    public boolean isUtcExpired(long expireTimeUtc) {
        // Times are epoch seconds; zero or negative counts as expired.
        if (expireTimeUtc <= 0) {
            return true;
        }
        long currentTime = System.currentTimeMillis() / 1000L;
        // Equal to now counts as expired: an expiry of 1000 with the clock at 1000 returns true.
        return expireTimeUtc <= currentTime;
    }

    private boolean isValidTrafficValue(String value) {
        // Returns true only for text that parses to a number at or below zero, such as "0" or
        // "-1.5"; "12.3", "abc", "null" and null give false.
        if (value == null || value.isEmpty() || "null".equals(value)) {
            return false;
        }
        try {
            double doubleValue = Double.parseDouble(value);
            return doubleValue <= 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    //------------------------------------------网络请求

    /**
     * 是否需要查询设备的流量
     */
    public boolean isDeviceNeedQuerySimCard(DeviceInfo deviceInfo) {
        // A null DeviceInfo never triggers a SIM query.
        if (deviceInfo == null) {
            return false;
        }

        // False only when the card in use is an eSIM or the device is not imported, and an eSIM
        // EID is present; checkBattryAndGoPlay tests the same expression.
        boolean needCheckTraffic =
                (!deviceInfo.using_card_is_esim && deviceInfo.isImport) || TextUtils.isEmpty(deviceInfo.esim_eid);

        if (!needCheckTraffic) {
            // Such eSIM devices are always queried, whatever their traffic fields say.
            return true;
        }

        // For the rest, a query is needed only if the device is flagged expired, disabled as
        // expired or overflow, or shows exhausted traffic.
        if (deviceInfo.isExpire) {
            return true;
        }

        if (!StringUtils.isEmpty(deviceInfo.simDisableReason)) {
            // A disable reason other than these two ends with false, and then the traffic fields
            // are not checked.
            if (deviceInfo.simDisableReason.equals("expired")) {
                return true;
            } else if (deviceInfo.simDisableReason.equals("overflow")) {
                return true;
            }
        } else {
            // Example: reason empty, traffic_remain "0" gives true; traffic_remain "500" and
            // traffic_end "200" give false.
            if (isValidTrafficValue(deviceInfo.traffic_remain)) {
                return true;
            }
            if (isValidTrafficValue(deviceInfo.traffic_end)) {
                return true;
            }
        }

        return false;
    }

    @SuppressLint("CheckResult")
    public void getDynamicInfo(Device device) {
        // A null device stops here, so no navigation follows.
        if (device == null) {
            return;
        }

        String uid = device.getUid();
        LogUtils.iTag(TAG, "do getDynamicInfo uid=" + device.getUid());

        // 构建请求
        final UbiaApiType_AppOnSwitchForegroundAggregateRequest appOnSwitchForegroundAggregateRequest = new UbiaApiType_AppOnSwitchForegroundAggregateRequest();

        // Asks for one UID only, with flow and battery or signal data but no app config or ticket
        // replies.
        appOnSwitchForegroundAggregateRequest.req_get_dynamic_info = new UbiaApiType_GetDevicesDynamicInfoRequest();
        appOnSwitchForegroundAggregateRequest.req_get_dynamic_info.uids = new ArrayList<>();
        appOnSwitchForegroundAggregateRequest.req_get_dynamic_info.uids.add(uid);
        appOnSwitchForegroundAggregateRequest.req_get_dynamic_info.want_app_config = false;
        appOnSwitchForegroundAggregateRequest.req_get_dynamic_info.want_flow_info = true;
        appOnSwitchForegroundAggregateRequest.req_get_dynamic_info.want_ticket_new_reply = false;
        appOnSwitchForegroundAggregateRequest.req_get_dynamic_info.want_battery_and_signal = true;

        compositeDisposable.add(ServerApiClient.getApiService().callAppOnSwitchForegroundAggregate(appOnSwitchForegroundAggregateRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                            // Only code 0 updates the device; other codes skip straight to the
                            // navigation step below.
                            if (response != null && response.getCode() == 0) {
                                try {
                                    UbiaApiType_AppOnSwitchForegroundAggregateReplyData.Data data = response.getData();
                                    if (data != null && data.reply_get_dynamic_info != null && data.reply_get_dynamic_info.dynamic_states != null && !data.reply_get_dynamic_info.dynamic_states.isEmpty()) {
                                        for (UbiaApiType_DeviceDynamicInfo replyData : data.reply_get_dynamic_info.dynamic_states) {
                                            // Copies fields only from the entry for this UID;
                                            // fields already copied stay set if a later step
                                            // throws.
                                            if (replyData != null && uid.equals(replyData.device_uid)) {
                                                if (replyData.battery != null) {
                                                    device.deviceInfo.battery = replyData.battery.intValue();
                                                }
                                                if (replyData.online_state != null) {
                                                    // A non-numeric online_state throws here; the catch
                                                    // below logs it and the remaining fields are left
                                                    // unchanged.
                                                    device.deviceInfo.status = Integer.parseInt(replyData.online_state);
                                                }
                                                if (replyData.battery_flag != null) {
                                                    device.deviceInfo.battery_flag = replyData.battery_flag;
                                                }
                                                // Marks the dynamic info as received, whether or not
                                                // the optional fields were present.
                                                device.deviceInfo.needDynamicInfoStatus = 2;
                                                if (replyData.latest_active_utc != null) {
                                                    device.deviceInfo.active_utc = replyData.latest_active_utc;
                                                }
                                                break;
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    LogUtils.eTag(TAG,
                                            "getDynamicInfo onSuccess but Exception:" + e.getMessage() + e.getCause());
                                    e.printStackTrace();
                                }
                            }

                        // Runs on success and on every reply code, so a tap always proceeds to
                        // navigation.
                        uiHandler.post(() -> checkBattryAndGoPlay(device));

                        },
                        e -> {
                            LogUtils.eTag(TAG, "getDynamicInfo onSuccess but Exception:" + e.getMessage() + e.getCause());
                            // A failed request still proceeds to navigation with the device info
                            // it already had.
                            uiHandler.post(() -> checkBattryAndGoPlay(device));
                        }));

    }

    @SuppressLint("CheckResult")
    public void querySimCardInfo(Device device, boolean isShowAovCard) {
        // Always sends the ICCID; the EID is added only on the eSIM path and only when it is
        // non-empty.
        UbiaApiType_Card4gInfoReq card4gInfoReq = new UbiaApiType_Card4gInfoReq();
        card4gInfoReq.icc_id = device.deviceInfo.iccid;
        if (isShowAovCard && !TextUtils.isEmpty(device.deviceInfo.esim_eid)) {
            card4gInfoReq.esim_eid = device.deviceInfo.esim_eid;
        }

        compositeDisposable.add(ServerApiClient.getApiService().callCard4gInfo(card4gInfoReq)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {

                            // A reply code other than 0 clears isExpire and goes live; a request
                            // error also goes live, so failures never block playback.
                            if (response.getCode() == 0) {
                                boolean isExpire = false;
                                if (isShowAovCard && !TextUtils.isEmpty(device.deviceInfo.esim_eid)) {

                                    // The eSIM result decides alone when it carries an expiry
                                    // time; without one, the package status checks below apply.
                                    if (response.getData().esim_info != null && response.getData().esim_info.expired_at_utc != null) {
                                        device.deviceInfo.expired_at_utc = response.getData().esim_info.expired_at_utc;
                                        isExpire = isUtcExpired(response.getData().esim_info.expired_at_utc);
                                        if (isExpire) {
                                            // Expired: an AOV-in-car device still goes live, any
                                            // other device gets the recharge tip.
                                            if (DeviceUtil.isAOVInCar(device.deviceInfo)) {
                                                gotoLive(device);
                                            } else {
                                                showSimTip(device, getString(R.string.pay_flow_has_expired_tip));
                                            }
                                            return;
                                        } else {
                                            // Not expired: clears the expired flag so the next tap
                                            // does not query again for that reason.
                                            device.deviceInfo.isExpire = false;
                                            gotoLive(device);
                                            return;
                                        }
                                    }
                                }

                                // An expired package, used-up flow or an empty expiry string all
                                // count as lapsed.
                                if (response.getData().card_pkg_expire_status.equals(UbiaApiType_CardPkgExpireStatusEnum.CardPkgExpireStatus_Expired.getValue()) || response.getData().card_pkg_flow_status.equals(UbiaApiType_CardPkgFlowStatusEnum.CardPkgFlowStatus_RunOut.getValue())
                                        || "".equals(response.getData().expired_at)) {
                                    if (DeviceUtil.isAOVInCar(device.deviceInfo)) { //是AOV
                                        gotoLive(device);
                                    } else {
                                        showSimTip(device, getString(R.string.pay_flow_has_expired_tip));
                                    }
                                } else {
                                    if (device.deviceInfo != null) {
                                        // Clearing traffic_remain removes one trigger for a query
                                        // on the next tap.
                                        device.deviceInfo.traffic_remain = null;
                                    }
                                    gotoLive(device);
                                }
                            } else {
                                device.deviceInfo.isExpire = false;
                                gotoLive(device);
                            }

                        },
                        e -> {
                            gotoLive(device);
                        }));
    }

    public void checkBattryAndGoPlay(final Device device) {
        // isImport here means send the eSIM EID, the reverse of the needCheckTraffic expression.
        boolean isImport = false;
        boolean isQueryTraffic = isDeviceNeedQuerySimCard(device.deviceInfo);
        if (isQueryTraffic) {
            LogUtils.dTag(TAG, "Click GotoPlay return," + "需要查询流量，" + "isImport=" + device.deviceInfo.isImport);
            // True only for devices where isDeviceNeedQuerySimCard returned early at its first
            // check, so the EID goes only with those queries.
            if ((!device.deviceInfo.using_card_is_esim && device.deviceInfo.isImport) || (StringUtils.isEmpty(device.deviceInfo.esim_eid))) {
                isImport = false;
            } else {
                isImport = true;
            }
            // The query result then decides between live view and the recharge tip, so this method
            // stops here.
            querySimCardInfo(device, isImport);
            return;
        }

        // Work mode 1 opens the cloud MP4 playback page at position 0 instead of live view.
        if (device.deviceInfo.uConWorkModeCur == 1) {
            ARouter.getInstance().build("/player/playback/activity/mp4")
                    .withString("KEY_PLAYBACK_MP4_PAGE_TYPE", "cloud")
                    .withString("device_uid", device.getUid())
                    .withInt("position", 0)
                    .navigation();
        } else {
            gotoLive(device);
        }
    }

    private void showSimTip(Device device, String content) {
        // A tip dialog with cancel and recharge labels; the last listener opens the data plan page
        // with UID, ICCID, nickname and PAY_TYPE 1.
        DialogUtil.getInstance().showCommTipDialog(MapDeviceListActivity.this,
                null, content,
                getString(R.string.comm_cancel),
                getString(R.string.comm_setting_4g_recharge),
                null,
                view -> {
                    if (device != null) {
                        ARouter.getInstance()
                                .build("/pay/main/data_plan")
                                .withString("uid", device.getUid())
                                .withString("iccid", device.deviceInfo.iccid)
                                .withString("name", device.deviceInfo.nickName)
                                .withInt("PAY_TYPE", 1)
                                .navigation();
                    }
                });
    }

    private void gotoLive(Device device) {
        // Logs and returns on missing device info instead of opening a page without a UID.
        if (device == null || device.deviceInfo == null) {
            LogUtils.eTag(TAG, "gotoLive device == null or device.deviceInfo ==null return");
            return;
        }

        // Posted to the main handler, so the route opens on a later loop pass even when called
        // from the UI thread.
        uiHandler.post(() -> {
            DeviceInfo deviceInfo = device.deviceInfo;
            // A low-power pet recorder opens its own page with sit_walk_mode 0; every other device
            // opens live preview with isUnlockScreen false.
            if (DeviceUtil.isPetRecorder(deviceInfo) && deviceInfo.is_low_power) {
                int petMode = 0;
                LogUtils.dTag(TAG, "goto PetRecorderLowPowerActivity petMode=" + petMode);
                ARouter.getInstance().build("/player/petRecorder/lowPower")
                        .withString("device_uid", deviceInfo.UID)
                        .withInt("sit_walk_mode", petMode)
                        .navigation();
            } else {
                LogUtils.dTag(TAG, "goto LiveActivity");
                ARouter.getInstance().build("/player/live/activity/preview")
                        .withString("device_uid", deviceInfo.UID)
                        .withBoolean("isUnlockScreen", false)
                        .navigation();
            }
        });
    }
}
