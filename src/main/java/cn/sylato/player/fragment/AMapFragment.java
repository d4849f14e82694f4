/*
 * Shows a device's or a played file's position and recorded track on an AMap map inside the
 * player, and keeps one marker moving along with playback. onCreateView reads the "uid" and
 * "MapFragmentBelongs" arguments. onViewCreated passes the map to onMapReady, which starts
 * buildDataAndDrawGpsPath: that turns the shared IOTypeRespHelper.sRecordGpsItems records into GPS
 * and LBS path and progress lists, draws a polyline and places the marker through addMarker. After
 * that, RxBus events from playback (decoded coordinates, I-frame progress, image GPS, timeline
 * clip changes and new track lists) feed updateMarkersMap, which moves or creates the marker and
 * lets the camera follow it unless the user is dragging or the marker is off screen. Coordinates
 * are kept in raw GPS form in lastLatLng and the lists, and go through MapUtils.gps2gcj02 each
 * time they reach the map. The phone's own position comes from a one-shot AMapLocationClient and
 * moves the map only while isMarkerAdded is false.
 */
package cn.sylato.player.fragment;

import android.Manifest;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import cn.sylato.base.BaseSingleFragment;
import cn.sylato.bean.DeviceInfo;
import cn.sylato.bean.DeviceListJsonV2Bean;
import cn.sylato.bean.EventResult;
import cn.sylato.mv.data.busevent.DecodeLatLngEventBus;
import cn.sylato.mv.data.busevent.PlayerEventFinishMapFragment;
import cn.sylato.mv.data.busevent.PlayerEventIFrameProgress;
import cn.sylato.mv.data.busevent.PlayerEventImageGps;
import cn.sylato.mv.data.busevent.PlayerEventOnGetTFOnlineGpsList;
import cn.sylato.mv.data.busevent.TFFileEvent;
import cn.sylato.mv.utils.UbiaAppUtils;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.player.R;
import cn.sylato.player.adapter.ACalibrationCustomInfoWindowAdapter;
import cn.sylato.player.bean.GpsProgressItem;
import cn.sylato.player.bean.UbiaLatLng;
import cn.sylato.player.util.PlayerUtils;
import cn.sylato.player.viewmodel.PlayerMp4ViewModel;
import cn.sylato.util.FileUtils;
import cn.sylato.util.JpegGpsParser;
import cn.sylato.util.StringUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.cysatec.Device;
import com.cysatec.deviceHandle.DeviceUtil;
import com.cysatec.deviceHandle.Mp4TFPlayerManager;
import com.cysatec.manager.DeviceManagerment;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.sylato.util.IOTypeRespHelper;
import com.sylato.util.MapUtils;
import com.sylato.util.bean.UBIA_IO_RECORD_GPS_ITEM;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener for the overlay buttons. As the map's LocationSource it is asked
 * to start and stop phone location, and as the AMapLocationListener it receives each phone fix.
 */
public class AMapFragment extends BaseSingleFragment implements View.OnClickListener, LocationSource, AMapLocationListener {
    /**
     * The hex identity hash tells apart the log lines of two instances that are alive at the same
     * time.
     */
    private final String TAG = this.getClass().getSimpleName() + "@" + Integer.toHexString(this.hashCode());
    /**
     * Pixel size of the device icon. createLbsMarkerIcon centres it on an LBS_BG_SIZE circle,
     * leaving (144 - 88) / 2 = 28 pixels on each side.
     */
    private final int MARKER_SIZE = 88;
    private final int LBS_BG_SIZE = 144;
    private TextView tipTv;
    private MapView mMapView;
    private ImageView orientationIv;
    private View layout_2;
    private RelativeLayout map_btn_rl;
    private ImageView map_img;
    private ImageView ivLbs;
    private ImageView ivGps;
    private TextView tvLbsTip;
    private ImageView ivCompass;
    private DeviceInfo deviceInfo;
    private AMap mMap;
    /**
     * Last device position in raw GPS form, not yet converted for the map. Event handlers and the
     * marker builders set it, and the orientation button returns the camera to it.
     */
    private LatLng lastLatLng = null;
    /**
     * First entry of deviceInfo.geo_points whose source contains "gps", filled by addMarker. The
     * GPS toggle moves the marker here while live data is LBS only.
     */
    private LatLng deviceLastGps = null;
    private boolean deviceHasLastGps = false;
    /**
     * Created lazily by setLocation. deactivate sets it back to null, so a later activate builds a
     * fresh client.
     */
    AMapLocationClient mlocationClient;
    AMapLocationClientOption mLocationOption;
    /**
     * Set by activate and cleared by deactivate. Phone fixes are forwarded to it so the map can
     * draw its own location dot.
     */
    LocationSource.OnLocationChangedListener mListener;
    /**
     * Last phone fix with error code 0. The orientation button falls back to it when there is no
     * usable device position.
     */
    private AMapLocation mAMapLocation;
    /**
     * The single device marker. buildDataAndDrawGpsPath removes it, and the addMarkerFrom* methods
     * and updateMarkersMap recreate it.
     */
    private Marker mMarker;
    private ACalibrationCustomInfoWindowAdapter mInfoWindowAdapter;
    private String mDevUID;
    /**
     * Timeline clip whose start time (getStTime) is subtracted from I-frame timestamps to get
     * mCurrentSecond.
     */
    private EventResult eventResultForTimeline;
    /**
     * Page the map belongs to. buildDataAndDrawGpsPath handles "cloudPlayback", "album",
     * "TFOnline" and "live", and updateMarkersMap passes a "live" flag to the info window.
     */
    private String mMapFragmentBelongs;
    /**
     * Raw track records taken from IOTypeRespHelper.sRecordGpsItems. Set to null when a timeline
     * clip changes, until PlayerEventOnGetTFOnlineGpsList delivers the new list.
     */
    private List<UBIA_IO_RECORD_GPS_ITEM> mTFOnlineGpsList;
    /**
     * 记载地图上的轨迹点
     */
    private List<Polyline> mPolyline;
    /**
     * Playback position in seconds from clip start. It is compared with
     * GpsProgressItem.getSecond() to pick the marker position.
     */
    private int mCurrentSecond;

    /**
     * Static bridges like this one let the anonymous listener, permission callback and runnable in
     * this class reach private members through an explicit instance.
     */
    public static ImageView getCompass(AMapFragment aMapFragment) {
        return aMapFragment.ivCompass;
    }

    public static void setMapDragging(AMapFragment aMapFragment, boolean dragging) {
        aMapFragment.isMapDragging = dragging;
    }

    public static void checkMarkerVisibility(AMapFragment aMapFragment) {
        aMapFragment.isMarkerVisibleInScreen();
    }

    public static void startLocationStatic(AMapFragment aMapFragment) {
        aMapFragment.starLocation();
    }

    /**
     * GPS坐标列表
     */
    private ArrayList<UbiaLatLng> mGpsPathList = new ArrayList<>();
    /**
     * LBS坐标列表
     */
    private ArrayList<UbiaLatLng> mLbsPathList = new ArrayList<>();
    /**
     * GPS轨迹时间列表
     */
    private ArrayList<GpsProgressItem> mGpsProgressList = new ArrayList<>();
    /**
     * LBS轨迹时间列表
     */
    private ArrayList<GpsProgressItem> mLbsProgressList = new ArrayList<>();
    /**
     * 是否正在拖动
     */
    private boolean isMapDragging = false;
    /**
     * 标记是否在屏幕中可见
     */
    private boolean isMarkerVisibleInScreen = true;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the fragment, so the
     * visibility check runs on that thread.
     */
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without a parent and returned as the fragment's view. The view
        // references are cached for the click handling and event handlers below.
        this.layout_2 = inflater.inflate(R.layout.player_fragment_amap, (ViewGroup) null);
        this.mMapView = (MapView) this.layout_2.findViewById(R.id.map3);
        this.tipTv = (TextView) this.layout_2.findViewById(R.id.tv_tip);
        this.map_btn_rl = (RelativeLayout) this.layout_2.findViewById(R.id.map_btn_rl);
        this.map_btn_rl.setOnClickListener(this);
        this.orientationIv = (ImageView) this.layout_2.findViewById(R.id.iv_orientation);
        this.ivCompass = (ImageView) this.layout_2.findViewById(R.id.iv_compass);
        this.ivLbs = (ImageView) this.layout_2.findViewById(R.id.iv_lbs);
        this.ivGps = (ImageView) this.layout_2.findViewById(R.id.iv_gps);
        this.tvLbsTip = (TextView) this.layout_2.findViewById(R.id.tv_lbs_tip);
        this.orientationIv.setOnClickListener(this);
        this.ivCompass.setOnClickListener(this);
        this.map_img = (ImageView) this.layout_2.findViewById(R.id.map_img);
        this.map_img.setOnClickListener(this);
        this.ivLbs.setOnClickListener(this);
        this.ivGps.setOnClickListener(this);
        // getArguments() must be non-null here: the fragment relies on "uid" (empty for local file
        // playback) and "MapFragmentBelongs" supplied by whoever creates it.
        this.mDevUID = getArguments().getString("uid");
        this.mMapFragmentBelongs = getArguments().getString("MapFragmentBelongs");
        // MapView needs its lifecycle forwarded. This onCreate pairs with the onResume, onPause,
        // onDestroy and onSaveInstanceState calls further down.
        this.mMapView.onCreate(savedInstanceState);
        return this.layout_2;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The map object is taken straight from the MapView and configured at once, rather than
        // waiting for a separate ready callback.
        onMapReady(mMapView.getMap());
    }

    private boolean hasLocation;

    /**
     * Configures the map UI, starts phone location or asks for permission, loads the shared track
     * records and draws the first path and marker. It then starts the periodic visibility check
     * that updateMarkersMap uses to decide whether the camera may follow the marker.
     */
    public void onMapReady(AMap aMap) {
        LogUtils.dTag(this.TAG, "onMapReady()");
        this.mMap = aMap;
        if (this.mMap.getUiSettings() != null) {
            this.mMap.getUiSettings().setZoomControlsEnabled(false);
        }
        // UbiaAppUtils.isUcon() selects a different map type code from the default one.
        if (UbiaAppUtils.isUcon()) {
            this.mMap.setMapType(3);
        } else {
            this.mMap.setMapType(1);
        }
        /**
         * 拖动地图时记录拖动状态，并让指南针跟随地图旋转
         * */
        mMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                // Any camera move, whether from the user or from moveCamera, marks the map as
                // dragging until onCameraChangeFinish. Meanwhile updateMarkersMap does not
                // recentre.
                LogUtils.dTag(TAG, "onCameraChange() set isMapDragging = true");
                isMapDragging = true;
                // The compass icon is turned to the map bearing so that it keeps pointing the way
                // the map is rotated.
                getCompass(AMapFragment.this).setRotation(cameraPosition.bearing);
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                LogUtils.dTag(TAG, "onCameraChangeFinish() set isMapDragging = false");
                isMapDragging = false;
            }
        });

        // Both fine and coarse location must be granted for hasLocation to be true.
        hasLocation = PermissionUtils.isGranted(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        boolean shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);

        LogUtils.dTag(TAG, "onMapReady() hasLocation=" + hasLocation + " shouldShowRequestPermissionRationale=" + shouldShowRationale);

        // Permission is requested whenever it is missing. Otherwise location is started directly.
        if (!shouldShowRationale) {
            // 用户勾选了“不再提示”
            LogUtils.dTag(TAG, "onMapReady() 用户勾选了“不再提示");
        } else {
            // 用户拒绝但未勾选不再提示
            LogUtils.dTag(TAG, "onMapReady() 用户拒绝但未勾选不再提示");
        }

        // Without permission the request is made and starLocation runs from onGranted. On denial
        // nothing starts and the phone dot never appears.
        if (!hasLocation) {
            requestPermission();
        } else {
            starLocation();
        }
        // The field shares the static list object instead of copying it, and size() below needs
        // that list to be non-null.
        mTFOnlineGpsList = IOTypeRespHelper.sRecordGpsItems;
        LogUtils.dTag(TAG, "onMapReady() IOTypeRespHelper.sRecordGpsItems.size()=" + mTFOnlineGpsList.size());
        buildDataAndDrawGpsPath("onMapReady()");
        ivCompass.setVisibility(View.VISIBLE);
        // 设置周期任务
        //确保标记移出屏幕后不再自动回到当前标记位置。
        handler.post(checkMarkerVisibilityRunnable);
    }

    /**
     * Refreshes isMarkerVisibleInScreen every 3000 ms. Once the user pans the marker off screen,
     * updateMarkersMap stops moving the camera back to it. onPause and onDestroy remove it and
     * onResume posts it again.
     */
    private Runnable checkMarkerVisibilityRunnable = new Runnable() {
        @Override
        public void run() {
            checkMarkerVisibility(AMapFragment.this);
            // 延迟 3秒 后再次运行，形成周期任务
            handler.postDelayed(this, 3000);
        }
    };

    /**
     * Asks for fine and coarse location through PermissionUtils. On success the static bridge
     * calls starLocation on this instance.
     */
    private void requestPermission() {
        LogUtils.dTag(TAG, "requestPermission()");
        PermissionUtils.permission(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        ).callback(new PermissionUtils.SimpleCallback() {
            @Override
            public void onGranted() {
                LogUtils.dTag(TAG, "onGranted");
                startLocationStatic(AMapFragment.this);
            }

            @Override
            public void onDenied() {
                LogUtils.dTag(TAG, "onDenied");
            }
        }).request();
    }

    /**
     * 添加标记
     */
    private void addMarker() {
        /**
         * 用deviceInfo经纬度来显示标记
         * */
        mInfoWindowAdapter = new ACalibrationCustomInfoWindowAdapter(getContext(), mDevUID);
        // Resolves deviceInfo for mDevUID and places the marker from the best data available, then
        // centres the camera at zoom 15 on lastLatLng once a marker exists. A new info window
        // adapter is built on every call, so it always carries the current uid.
        LogUtils.dTag(TAG, "addMarker() start  mDevUID="+mDevUID);
        // A non-empty uid means device playback. An empty uid means local file or image playback,
        // where the marker name comes from the file path.
        if (!StringUtils.isEmpty(this.mDevUID)) {
            // Without the global device list there is no deviceInfo, so no marker is placed.
            List<Device> list = DeviceManagerment.DeviceList;
            if (list == null) {
                LogUtils.dTag(this.TAG, "addMarker() error DeviceManagerment.DeviceList is null");
                return;
            }
            // Every device is scanned without stopping at the first match. For a matched device
            // with null deviceInfo the whole method returns, so the camera is not moved either.
            for (Device item : list) {
                if (item.getUid().equals(this.mDevUID)) {
                    this.deviceInfo = item.deviceInfo;
                    if (this.deviceInfo == null) {
                        LogUtils.dTag(this.TAG, "addMarker() error item.deviceInfo is null");
                        return;
                    } else {
                        /**
                         * geo_pos == 1 时隐藏提示
                         * */
                        if (this.deviceInfo.geo_pos == 1) {
                            this.tipTv.setVisibility(View.GONE);
                        } else {
                            this.tipTv.setVisibility(View.VISIBLE);
                        }
                    }
                    List<DeviceListJsonV2Bean.DataBean.GeoPoint> geoPoints = item.deviceInfo.geo_points;
                    // Only the first geo point whose source contains "gps" and parses is kept. A
                    // parse failure is logged and the loop goes on to the next point.
                    if (geoPoints != null) {
                        for (DeviceListJsonV2Bean.DataBean.GeoPoint p : geoPoints) {
                            if (p.getSource() != null && p.getSource().contains("gps")) {
                                try {
                                    double lat = Double.parseDouble(p.getLat());
                                    double lng = Double.parseDouble(p.getLon());
                                    // 获取设备的最后一个gps的经纬度
                                    deviceLastGps = new LatLng(lat, lng);
                                    deviceHasLastGps = true;
                                    break;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    LogUtils.eTag(this.TAG, "解析 GPS 坐标失败: lat=" + p.getLat() + ", lon=" + p.getLon());
                                }
                            }
                        }
                    }
                    LogUtils.dTag(this.TAG, "addMarker() find device" + "  latitude=" + item.deviceInfo.latitude + "  longitude=" + item.deviceInfo.longitude);

                    // Priority is GPS track first point, then LBS track first point, then the
                    // coordinates stored in deviceInfo. Example: a live page with empty lists
                    // falls through to addMarkerFromDevice.
                    if (this.mGpsPathList != null && !this.mGpsPathList.isEmpty()) {
                        addMarkerFromGpsPathList();
                    } else if (this.mLbsPathList != null && !this.mLbsPathList.isEmpty()) {
                        addMarkerFromLbsPathList();
                    } else {
                        addMarkerFromDevice();
                    }
                }
            }
        } else {
            // With no device, an all-LBS track gets the circled LBS icon; otherwise the GPS track
            // is used, which places nothing when that list is empty.
            if (isAllLbs()) {
                addMarkerFromLbsPathList();
            } else {
                addMarkerFromGpsPathList();
            }
            /**
             * 如果解析到本地图片的经纬度信息就标记应该放在经纬度轨迹之上。
             * */
            addMarkerFromPicGps();
        }
        LogUtils.dTag(this.TAG, "addMarker() end isMarkerAdded=" + this.isMarkerAdded + " isMapDragging=" + this.isMapDragging);
        // isMarkerAdded is true only if one of the builders above or updateMarkersMap created a
        // marker, so mMarker is non-null here.
        if (this.isMarkerAdded) {
            //使用移动镜头的方法，同样地，也可以使用动画效果来过渡
            //CameraUpdateFactory移动镜头，后面的数字可设缩放级别，值越大地图越精细
            LatLng glastLatLng = MapUtils.gps2gcj02(getContext(), lastLatLng);
            if (glastLatLng != null) {
                LogUtils.dTag(this.TAG, "addMarker() mMap.moveCamera()");
                this.mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(glastLatLng, 15));
            }

            this.mMap.setInfoWindowAdapter(this.mInfoWindowAdapter);
            this.mMarker.setVisible(true);
            this.mMarker.showInfoWindow();
        }
    }

    /**
     * Reset by buildDataAndDrawGpsPath and set by every path that creates a marker. While false, a
     * phone fix in onLocationChanged may place the map.
     */
    boolean isMarkerAdded = false;

    /**
     * A latitude or longitude of exactly 0 counts as no position, so no marker is placed from
     * deviceInfo.
     */
    private void addMarkerFromDevice() {
        if (this.deviceInfo == null || this.deviceInfo.latitude == 0.0d || this.deviceInfo.longitude == 0.0d) {
            return;
        }
        LogUtils.dTag(this.TAG, "addMarkerFromDevice()" + " latitude=" + this.deviceInfo.latitude + "  longitude=" + this.deviceInfo.longitude + " deviceInfo.withGps=" + this.deviceInfo.withGps);
        // The title is the device nickname and the icon the plain device icon. updateMarkersMap
        // then sets the icon that matches withGps and may move the camera.
        this.lastLatLng = new LatLng(this.deviceInfo.latitude, this.deviceInfo.longitude);
        LatLng glastLatLng = MapUtils.gps2gcj02(getContext(), lastLatLng);
        if (glastLatLng != null) {
            MarkerOptions markerOption = new MarkerOptions()
                    .position(glastLatLng)
                    .title(this.deviceInfo.nickName)
                    //改变地图标记为图标
                    .icon(resizeMarkerIcon(R.drawable.list_device_icon, MARKER_SIZE, MARKER_SIZE));
            this.mMarker = this.mMap.addMarker(markerOption);
            this.mMarker.setVisible(true);
            this.mMarker.showInfoWindow();
            this.isMarkerAdded = true;
            LogUtils.dTag(this.TAG, "addMarkerFromDevice() success");
            if (this.mInfoWindowAdapter != null) {
                this.mInfoWindowAdapter.setDeviceName(this.deviceInfo.nickName);
            }
            updateMarkersMap(this.deviceInfo.withGps, lastLatLng);
        }
    }

    /**
     * Places the marker at the first element of mGpsPathList. With a device it is titled by
     * nickname; without one it needs a non-empty Mp4TFPlayerManager.sPath, otherwise nothing is
     * placed.
     */
    private void addMarkerFromGpsPathList() {
        if (deviceInfo != null) {
            if (mGpsPathList == null || mGpsPathList.isEmpty()) {
                return;
            }
            double longitude = mGpsPathList.get(0).longitude;
            double latitude = mGpsPathList.get(0).latitude;
            LogUtils.dTag(TAG, "addMarkerFromGpsPathList()" + "  latitude=" + latitude + "  longitude=" + longitude);
            lastLatLng = new LatLng(latitude, longitude);
            LatLng glastLatLng = MapUtils.gps2gcj02(this.getContext(), lastLatLng);
            if (glastLatLng != null) {
                MarkerOptions markerOption = new MarkerOptions()
                        .position(glastLatLng)
                        .title(deviceInfo.nickName)
                        //改变地图标记为图标
                        .icon(resizeMarkerIcon(R.drawable.list_device_icon, MARKER_SIZE, MARKER_SIZE));
                mMarker = mMap.addMarker(markerOption);
                mMarker.setVisible(true);
                mMarker.showInfoWindow();
                isMarkerAdded = true;
                LogUtils.dTag(TAG, "addMarkerFromGpsPathList() hasDevice success");
                if (mInfoWindowAdapter != null) {
                    mInfoWindowAdapter.setDeviceName(deviceInfo.nickName);
                }
                // updateMarkersMap swaps the icon to GPS or LBS by the item's withGps and
                // refreshes the info window with the same point.
                updateMarkersMap(mGpsPathList.get(0).withGps, lastLatLng);
            }
        } else {
            if (!StringUtils.isEmpty(Mp4TFPlayerManager.sPath)) {
                if (mGpsPathList == null || mGpsPathList.isEmpty()) {
                    return;
                }
                // Takes field 9 of the playing file path (as split by FileUtils) as the marker
                // title.
                String name = FileUtils.getFileFieldByIndex(Mp4TFPlayerManager.sPath, 9);
                double longitude = mGpsPathList.get(0).longitude;
                double latitude = mGpsPathList.get(0).latitude;
                LogUtils.dTag(TAG, "addMarkerFromGpsPathList() noDevice" + " latitude=" + latitude + "  longitude=" + longitude);
                lastLatLng = new LatLng(latitude, longitude);
                LatLng glastLatLng = MapUtils.gps2gcj02(this.getContext(), lastLatLng);
                if (glastLatLng != null) {
                    MarkerOptions markerOption = new MarkerOptions()
                            .position(glastLatLng)
                            .title(name)
                            //改变地图标记为图标
                            .icon(resizeMarkerIcon(R.drawable.list_device_icon, MARKER_SIZE, MARKER_SIZE));
                    mMarker = mMap.addMarker(markerOption);
                    mMarker.setVisible(true);
                    mMarker.showInfoWindow();
                    isMarkerAdded = true;
                    LogUtils.dTag(TAG, "addMarkerFromGpsPathList() noDevice success");
                    if (mInfoWindowAdapter != null) {
                        mInfoWindowAdapter.setDeviceName(name);
                    }
                    updateMarkersMap(mGpsPathList.get(0).withGps, lastLatLng);
                }
            }
        }
    }

    /**
     * Same as addMarkerFromGpsPathList but for the first LBS point. It starts with the circled LBS
     * icon and falls back to the plain icon when the composite cannot be built.
     */
    private void addMarkerFromLbsPathList() {
        if (deviceInfo != null) {
            if (mLbsPathList == null || mLbsPathList.isEmpty()) {
                return;
            }
            double longitude = mLbsPathList.get(0).longitude;
            double latitude = mLbsPathList.get(0).latitude;
            LogUtils.dTag(TAG, "addMarkerFromLbsPathList()" + "  latitude=" + latitude + "  longitude=" + longitude);
            lastLatLng = new LatLng(latitude, longitude);
            LatLng glastLatLng = MapUtils.gps2gcj02(this.getContext(), lastLatLng);
            if (glastLatLng != null) {
                BitmapDescriptor bitmapDescriptor = createLbsMarkerIcon(R.drawable.pet_marker_circle_lbs3, R.drawable.list_device_icon);
                if (bitmapDescriptor == null) {
                    bitmapDescriptor = resizeMarkerIcon(R.drawable.list_device_icon, MARKER_SIZE, MARKER_SIZE);
                }
                MarkerOptions markerOption = new MarkerOptions()
                        .position(glastLatLng)
                        .title(deviceInfo.nickName)
                        //改变地图标记为图标
                        .icon(bitmapDescriptor);
                mMarker = mMap.addMarker(markerOption);
                mMarker.setVisible(true);
                mMarker.showInfoWindow();
                isMarkerAdded = true;
                LogUtils.dTag(TAG, "addMarkerFromLbsPathList() hasDevice success");
                if (mInfoWindowAdapter != null) {
                    mInfoWindowAdapter.setDeviceName(deviceInfo.nickName);
                }
                updateMarkersMap(mLbsPathList.get(0).withGps, lastLatLng);
            }
        } else {
            if (!StringUtils.isEmpty(Mp4TFPlayerManager.sPath)) {
                if (mLbsPathList == null || mLbsPathList.isEmpty()) {
                    return;
                }
                String name = FileUtils.getFileFieldByIndex(Mp4TFPlayerManager.sPath, 9);
                double longitude = mLbsPathList.get(0).longitude;
                double latitude = mLbsPathList.get(0).latitude;
                LogUtils.dTag(TAG, "addMarkerFromLbsPathList() noDevice" + " latitude=" + latitude + "  longitude=" + longitude);
                lastLatLng = new LatLng(latitude, longitude);
                LatLng glastLatLng = MapUtils.gps2gcj02(this.getContext(), lastLatLng);
                if (glastLatLng != null) {
                    BitmapDescriptor bitmapDescriptor = createLbsMarkerIcon(R.drawable.pet_marker_circle_lbs3, R.drawable.list_device_icon);
                    if (bitmapDescriptor == null) {
                        bitmapDescriptor = resizeMarkerIcon(R.drawable.list_device_icon, MARKER_SIZE, MARKER_SIZE);
                    }
                    MarkerOptions markerOption = new MarkerOptions()
                            .position(glastLatLng)
                            .title(name)
                            //改变地图标记为图标
                            .icon(bitmapDescriptor);
                    mMarker = mMap.addMarker(markerOption);
                    mMarker.setVisible(true);
                    mMarker.showInfoWindow();
                    isMarkerAdded = true;
                    LogUtils.dTag(TAG, "addMarkerFromLbsPathList() noDevice success");
                    if (mInfoWindowAdapter != null) {
                        mInfoWindowAdapter.setDeviceName(name);
                    }
                    updateMarkersMap(mLbsPathList.get(0).withGps, lastLatLng);
                }
            }
        }
    }

    private void addMarkerFromPicGps() {
        // Runs only when an image is being played. It reads GPS from the JPEG and, when found,
        // replaces the reference in mMarker with a marker at the image position titled by field 9
        // of the image path.
        if (!StringUtils.isEmpty(PlayerMp4ViewModel.mPlayingImagePath)) {
            JpegGpsParser.JpegGpsInfo gps = JpegGpsParser.parseGpsFromJpeg(PlayerMp4ViewModel.mPlayingImagePath);
            if (gps != null) {
                LogUtils.dTag(TAG, "parseGpsFromImage 解析到 GPS 数据：" +
                        "longitude=" + gps.getLongitude() + ", " +
                        "latitude=" + gps.getLatitude() + ", " +
                        "withGps=" + gps.getWithGps());
                /**
                 * 如果经纬度是0,0 就没必要继续后边的逻辑了，没有gps的图片或者经纬度是0，0的图片直接保持原有的gps轨迹就好了
                 * */
                if (gps.getLatitude() == 0 || gps.getLongitude() == 0) {
                    return;
                }
                // Reached only when both latitude and longitude are non-zero, so an image without
                // a fix leaves the track marker as it was.
                String name = FileUtils.getFileFieldByIndex(PlayerMp4ViewModel.mPlayingImagePath, 9);
                double longitude = gps.getLongitude();
                double latitude = gps.getLatitude();
                LogUtils.dTag(TAG, "addMarkerFromFileGps() noDevice" + " latitude=" + latitude + "  longitude=" + longitude);
                lastLatLng = new LatLng(latitude, longitude);
                LatLng glastLatLng = MapUtils.gps2gcj02(this.getContext(), lastLatLng);
                if (glastLatLng != null) {
                    BitmapDescriptor bitmapDescriptor = resizeMarkerIcon(R.drawable.list_device_icon, MARKER_SIZE, MARKER_SIZE);
                    MarkerOptions markerOption = new MarkerOptions()
                            .position(glastLatLng)
                            .title(name)
                            //改变地图标记为图标
                            .icon(bitmapDescriptor);
                    mMarker = mMap.addMarker(markerOption);
                    mMarker.setVisible(true);
                    mMarker.showInfoWindow();
                    isMarkerAdded = true;
                    LogUtils.dTag(TAG, "addMarkerFromFileGps() noDevice success");
                    if (mInfoWindowAdapter != null) {
                        mInfoWindowAdapter.setDeviceName(name);
                    }
                    /**
                     * 使用经纬度更新标记
                     * */
                    updateMarkersMap(gps.getWithGps(), lastLatLng);
                }
            } else {
                LogUtils.dTag(TAG, "parseGpsFromImage 未解析到 GPS 数据");
            }

        }

    }

    /**
     * 创建 LBS 图标：背景圆圈上居中绘制设备图标
     *
     * @param shapeResId 背景资源 ID
     * @param deviceIcon 设备图标资源 ID
     */
    private BitmapDescriptor createLbsMarkerIcon(int shapeResId, int deviceIcon) {
        // Decodes both resources, scales the background to 144x144 and the icon to 88x88, and
        // draws the icon at (28, 28) so it sits centred. Returns null if either decode fails or
        // anything throws, and every caller then falls back to resizeMarkerIcon.
        try {
            Bitmap bgBitmap = BitmapFactory.decodeResource(getResources(), shapeResId);
            Bitmap fgBitmap = BitmapFactory.decodeResource(getResources(), deviceIcon);
            if (bgBitmap != null && fgBitmap != null) {
                // 调整大小
                bgBitmap = Bitmap.createScaledBitmap(bgBitmap, LBS_BG_SIZE, LBS_BG_SIZE, true);
                fgBitmap = Bitmap.createScaledBitmap(fgBitmap, MARKER_SIZE, MARKER_SIZE, true);
                // 创建合成后的 Bitmap
                Bitmap combinedBitmap = Bitmap.createBitmap(
                        bgBitmap.getWidth(),
                        bgBitmap.getHeight(),
                        Bitmap.Config.ARGB_8888
                );

                Canvas canvas = new Canvas(combinedBitmap);
                // 绘制背景
                canvas.drawBitmap(bgBitmap, 0, 0, null);

                // 计算前景图的居中位置
                float x = (bgBitmap.getWidth() - fgBitmap.getWidth()) / 2f;
                float y = (bgBitmap.getHeight() - fgBitmap.getHeight()) / 2f;
                // 绘制前景
                canvas.drawBitmap(fgBitmap, x, y, null);
                return BitmapDescriptorFactory.fromBitmap(combinedBitmap);
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 是否全部都是LBS轨迹
     */
    private boolean isAllLbs() {
        // True only when there is no GPS point and at least one LBS point. Two empty lists give
        // false, so callers then take the GPS branch.
        return mGpsPathList.isEmpty() && !mLbsPathList.isEmpty();
    }

    /**
     * 需要在适当的位置调用此方法进行检查
     * 检查标记是否在屏幕可见区域内
     */
    private void isMarkerVisibleInScreen() {
        // Projects the marker to screen pixels and compares them with the MapView size, bounds
        // included. Example: width 1080 and x = 1100 gives false, so updateMarkersMap leaves the
        // camera alone.
        if (mMap == null || mMarker == null) {
            // No map or no marker counts as not visible, which keeps the camera still until a
            // marker exists and a later check passes.
            isMarkerVisibleInScreen = false;
            return;
        }

        LatLng position = mMarker.getPosition();
        Point markerPosition = mMap.getProjection().toScreenLocation(position);

        if (markerPosition != null) {
            int screenWidth = mMapView.getWidth();
            int screenHeight = mMapView.getHeight();
            // 检查标记是否在屏幕可见区域内
            isMarkerVisibleInScreen = markerPosition.x >= 0 && markerPosition.x <= screenWidth && markerPosition.y >= 0 && markerPosition.y <= screenHeight;
        } else {
            isMarkerVisibleInScreen = false;
        }
    }

    /**
     * 初始化并启动单次定位
     */
    private void setLocation() {
        // Does nothing once a client exists. starLocation and activate can both call it, and only
        // the first call creates and starts the client.
        if (mlocationClient == null) {
            try {
                mlocationClient = new AMapLocationClient(this.getContext());
            } catch (Exception e) {
                // A failure creating the client is rethrown unchecked, so it ends the caller
                // instead of leaving a half-built client.
                throw new RuntimeException(e);
            }
            //初始化定位参数
            mLocationOption = new AMapLocationClientOption();
            //设置定位监听
            mlocationClient.setLocationListener(this);
            //设置定位模式为Hight_Accuracy高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位参数
            mLocationOption.setOnceLocation(true);
            mlocationClient.setLocationOption(mLocationOption);
            //启动定位
            mlocationClient.startLocation();
        }
    }

    /**
     * Makes this fragment the map's location source, starts the client and turns on the location
     * layer. It does nothing before mMap is set in onMapReady.
     */
    private void starLocation() {
        if (this.mMap != null) {
            //设置定位的监听事件
            this.mMap.setLocationSource(this);
            this.setLocation();
            //是否可定位
            this.mMap.setMyLocationEnabled(true);
            //展示自定义定位小蓝点
            MyLocationStyle myStyle = new MyLocationStyle();
            // myLocationType is set to style code 1 before the style is applied to the map.
            myStyle.myLocationType(1);
            this.mMap.setMyLocationStyle(myStyle);
        }
    }

    /**
     * 绘制轨迹
     *
     * @param isGps
     */
    private void polyLine(List<UbiaLatLng> gpsList, boolean isGps) {
        //先清除上一次的轨迹
        clearGpsPath();
        // Clears the previous path, then builds one opaque green polyline 10 px wide: solid for
        // GPS and dashed for LBS. Null points and points with a zero latitude or longitude are
        // skipped, the rest are converted for the map, and the line is added only if at least one
        // point is left.
        mPolyline = new ArrayList<>();
        //绘制轨迹
        PolylineOptions polylineOptions = new PolylineOptions().width(10f).color(Color.argb(255, 1, 255, 1));
        polylineOptions.setDottedLine(!isGps);
        for (UbiaLatLng pointItem : gpsList) {
            if (pointItem != null && pointItem.latitude != 0 && pointItem.longitude != 0) {
                LatLng point = MapUtils.gps2gcj02(this.getContext(), new LatLng(pointItem.latitude, pointItem.longitude));
                if (point != null) {
                    polylineOptions.add(point);
                }
            }
        }
        if (!polylineOptions.getPoints().isEmpty()) {
            mPolyline.add(mMap.addPolyline(polylineOptions));
        }
    }

    /**
     * Public so outside callers can wipe the track too. mPolyline is null before the first draw,
     * and clearing then only logs.
     */
    public void clearGpsPath() {
        LogUtils.dTag(TAG, "clearGpsPath()");
        if (mPolyline != null) {
            for (Polyline item : mPolyline) {
                item.remove();
            }
            mPolyline.clear();
        }
    }

    /**
     * 将本地 drawable 资源转换为 BitmapDescriptor 并调整尺寸
     *
     * @param resId  资源 ID（例如 R.drawable.ic_launcher_background）
     * @param width  目标宽度（像素，例如 48）
     * @param height 目标高度（像素，例如 48）
     * @return 调整后的 BitmapDescriptor
     */
    private BitmapDescriptor resizeMarkerIcon(int resId, int width, int height) {
        // Scales without filtering to the requested pixel size. Returns null if the resource
        // cannot be decoded or anything throws.
        try {
            Bitmap originalBitmap = BitmapFactory.decodeResource(this.getResources(), resId);
            if (originalBitmap != null) {
                Bitmap resizedBitmap = Bitmap.createScaledBitmap(originalBitmap, width, height, false);
                return BitmapDescriptorFactory.fromBitmap(resizedBitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 更新设备标记的位置和图标，withGps == 1 时为 GPS 图标，否则为 LBS 图标
     */
    private void updateMarkersMap(int withGps, LatLng latLng) {
        // Central marker move. latLng is raw GPS and is converted inside; withGps == 1 picks the
        // plain icon and any other value the circled LBS icon. It returns early when there is no
        // map, no point, or the point is (0, 0); a point with only one zero coordinate still goes
        // on.
        LogUtils.dTag(TAG, "updateMarkersMap() start");
        if (mMap == null) {
            LogUtils.dTag(TAG, "updateMarkersMap() 错误mMap == null");
            return;
        }
        if (latLng == null) {
            LogUtils.dTag(TAG, "updateMarkersMap() 错误 lastLatLng == null");
            return;
        }
        if (latLng.latitude == 0 && latLng.longitude == 0) {
            LogUtils.dTag(TAG, "updateMarkersMap() 错误 latitude == 0 && longitude == 0");
            return;
        }
        LogUtils.dTag(TAG, "updateMarkersMap() withGps=" + withGps + " latitude = " + latLng.latitude + " longitude = " + latLng.longitude);
        LatLng glatLng = MapUtils.gps2gcj02(this.getContext(), latLng);
        if (glatLng != null) {
            LogUtils.dTag(TAG, "updateMarkersMap()2  latitude = " + glatLng.latitude + " longitude = " + glatLng.longitude);
            if (glatLng.latitude == 0 && glatLng.longitude == 0) {
                return;
            }
            BitmapDescriptor bitmapDescriptor;
            if (withGps == 1) {
                bitmapDescriptor = resizeMarkerIcon(R.drawable.list_device_icon, MARKER_SIZE, MARKER_SIZE);
            } else {
                bitmapDescriptor = createLbsMarkerIcon(R.drawable.pet_marker_circle_lbs3, R.drawable.list_device_icon);
                if (bitmapDescriptor == null) {
                    bitmapDescriptor = resizeMarkerIcon(R.drawable.list_device_icon, MARKER_SIZE, MARKER_SIZE);
                }
            }
            // An existing marker is only moved and given a new icon. Otherwise a new one is made,
            // titled by the device nickname or, with no device, by field 9 of the playing file
            // path. With neither, no marker is made.
            if (mMarker != null) {
                LogUtils.dTag(TAG, "updateMarkersMap() mMarker 不为空 mMarker.setPosition() latitude = " + glatLng.latitude + " longitude = " + glatLng.longitude);
                mMarker.setPosition(glatLng);
                mMarker.setIcon(bitmapDescriptor);
            } else if (deviceInfo != null) {
                LogUtils.dTag(TAG, "updateMarkersMap() mMarker 空 那就 addMarker deviceInfo != null latitude = " + glatLng.latitude + " longitude = " + glatLng.longitude);
                MarkerOptions markerOption = new MarkerOptions()
                        .position(glatLng)
                        .title(deviceInfo.nickName)
                        .icon(bitmapDescriptor);
                mMarker = mMap.addMarker(markerOption);
                mMarker.setVisible(true);
                mMarker.showInfoWindow();
                isMarkerAdded = true;
                LogUtils.dTag(TAG, "addMarkersToMap() success");
                if (mInfoWindowAdapter != null) {
                    mInfoWindowAdapter.setDeviceName(deviceInfo.nickName);
                }
            } else if (!StringUtils.isEmpty(Mp4TFPlayerManager.sPath)) {
                String name = FileUtils.getFileFieldByIndex(Mp4TFPlayerManager.sPath, 9);
                LogUtils.dTag(TAG, "updateMarkersMap() mMarker 空 那就 addMarker 本地相册播放 latitude = " + glatLng.latitude + " longitude = " + glatLng.longitude);
                MarkerOptions markerOption = new MarkerOptions()
                        .position(glatLng)
                        .title(name)
                        .icon(bitmapDescriptor);
                mMarker = mMap.addMarker(markerOption);
                mMarker.setVisible(true);
                mMarker.showInfoWindow();
                isMarkerAdded = true;
                LogUtils.dTag(TAG, "addMarkersToMap() success");
                if (mInfoWindowAdapter != null) {
                    mInfoWindowAdapter.setDeviceName(name);
                }
            }
            LogUtils.dTag(TAG, "updateMarkersMap() end isMapDragging=" + isMapDragging + " isMarkerVisibleInScreen=" + isMarkerVisibleInScreen);
            // 拖动中或标记已移出屏幕时不移动镜头
            if (!isMapDragging && isMarkerVisibleInScreen) {
                LogUtils.dTag(TAG, "updateMarkersMap() mMap.moveCamera()  glastLatLng=" + glatLng);
                mMap.moveCamera(CameraUpdateFactory.newLatLng(glatLng));
            }
        }
        // Runs even when conversion returned null. The info window gets the raw coordinates and
        // whether this is the live page, then is shown again so it reflects them.
        if (mInfoWindowAdapter != null) {
            mInfoWindowAdapter.updateInfo(withGps, latLng.longitude, latLng.latitude, StringUtils.equals("live", mMapFragmentBelongs));
            if (mMarker != null) {
                mMarker.setVisible(true);
                mMarker.showInfoWindow();
            }
        }
    }

    /**
     * activate -> 激活Activate 当需要前端显示一个位置标记（按钮）的时候，你就可以调用有OnLocationChangedListener参数的回调了.
     * OnLocationChangedListener是个回调函数，它定义了一个方法onLocationChanged，这个回调函数会显示前端效果
     * aMap.setLocationSource(locationSource);
     *
     * @param onLocationChangedListener
     */
    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        // Called by the map when its location layer is turned on. If starLocation already created
        // the client, setLocation does nothing here.
        this.mListener = onLocationChangedListener;
        this.setLocation();
    }

    @Override
    public void deactivate() {
        // Stops and destroys the client and drops the listener, so a later activate starts a new
        // one-shot request.
        this.mListener = null;
        if (this.mlocationClient != null) {
            //停止定位
            this.mlocationClient.stopLocation();
            this.mlocationClient.onDestroy();
        }
        this.mlocationClient = null;
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Handles the one-shot phone fix. The fix is forwarded to the map's listener for the
        // location dot, and, when no marker exists yet, it places either the first GPS track point
        // or the phone position.
        LogUtils.dTag(this.TAG, "onLocationChanged() 拿到手机定位  isMarkerAdded=" + this.isMarkerAdded);
        LogUtils.dTag(this.TAG, "onLocationChanged() set isMapDragging = false");
        // Clears the dragging flag, which the camera listener may have left set, so the camera can
        // follow the next marker update.
        isMapDragging = false;
        if (aMapLocation != null) {
            // An error code of 0 means success. Any other code is only logged and the map is not
            // moved.
            if (aMapLocation.getErrorCode() == 0) {
                this.mAMapLocation = aMapLocation;
                if (this.mListener != null) {
                    this.mListener.onLocationChanged(aMapLocation);
                }
                if (!isMarkerAdded) {
                    LogUtils.dTag(TAG, "onLocationChanged() 要不要 回到手机位置？");
                    /**
                     * 一打开地图【拿到手机定位】【回到手机位置】时看一下gpsList中是否有数据，如果有就使用gpsList中的数据updateMarkersMapUseDeviceInfo()中添加Marker
                     * */
                    if (mGpsPathList != null && !mGpsPathList.isEmpty()) {
                        LogUtils.dTag(TAG, "onLocationChanged() 一打开地图【拿到手机定位】【回到手机位置】时看一下 gpsList 中是否有数据，如果有就使用 gpsList 中的数据 updateMarkersMapUseDeviceInfo()中添加 Marker");
                        double longitude = mGpsPathList.get(0).longitude;
                        double latitude = mGpsPathList.get(0).latitude;
                        lastLatLng = new LatLng(latitude, longitude);
                        updateMarkersMap(mGpsPathList.get(0).withGps, lastLatLng);
                    } else {
                        LogUtils.dTag(TAG, "onLocationChanged() 没有设备gps数据，要 回到手机位置");
                        // The AMap fix is already GCJ-02. It is kept as GPS, like the device
                        // points, because the camera, the marker and the locate button convert it.
                        lastLatLng = MapUtils.gcj02ToWgs84ToLatLng(this.mAMapLocation.getLongitude(), this.mAMapLocation.getLatitude());
                        LatLng glastLatLng = MapUtils.gps2gcj02(this.getContext(), lastLatLng);
                        if (glastLatLng != null) {
                            LogUtils.dTag(this.TAG, "onLocationChanged() 3000 mMap.moveCamera()  glastLatLng=" + glastLatLng);
                            this.mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(glastLatLng, 15));
                        }
                        this.mMap.setInfoWindowAdapter(mInfoWindowAdapter);
                        // The phone position is shown with the GPS icon (withGps 1). If there is
                        // no device and no playing file, updateMarkersMap creates no marker.
                        updateMarkersMap(1, lastLatLng);
                    }
                }
            } else {
                LogUtils.eTag(this.TAG, "onLocationChanged() 拿到手机定位 " + "定位失败," + aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo());
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Forwarded so the MapView can save its own state with the fragment's.
        this.mMapView.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtils.dTag(this.TAG, "onConfigurationChanged()");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The visibility check restarts on every resume after onPause removed it.
        this.mMapView.onResume();
        handler.post(checkMarkerVisibilityRunnable);
    }

    @Override
    public void onPause() {
        super.onPause();
        this.mMapView.onPause();
        // Stops the 3 s loop while paused so it does not keep polling the map in the background.
        handler.removeCallbacks(checkMarkerVisibilityRunnable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.mMapView.onDestroy();
        handler.removeCallbacks(checkMarkerVisibilityRunnable);
        // Releases the location client if deactivate has not already done so.
        if (this.mlocationClient != null) {
            this.mlocationClient.onDestroy();
        }
    }

    @Override
    public void onClick(View v) {

        // The map button and image close the map by posting PlayerEventFinishMapFragment. Whoever
        // listens on RxBus removes the fragment.
        if (this.map_btn_rl == v || this.map_img == v) {
            RxBus.getDefault().post(new PlayerEventFinishMapFragment());
        } else if (this.orientationIv == v) {
            /**
             * 有设备位置时回到设备位置，没有设备位置时回到手机位置
             * */
            //使用移动镜头的方法，同样地，也可以使用动画效果来过渡
            //CameraUpdateFactory移动镜头，后面的数字可设缩放级别，值越大地图越精细
            LatLng glastLatLng = lastLatLng == null ? null : MapUtils.gps2gcj02(this.getContext(), lastLatLng);
            if (glastLatLng != null && glastLatLng.latitude != 0 && glastLatLng.longitude != 0) {
                LogUtils.dTag(TAG, "onClick()左下角，回到设备位置");
                this.mMap.moveCamera(CameraUpdateFactory.newLatLng(glastLatLng));
            } else if (this.mAMapLocation != null) {
                LogUtils.dTag(TAG, "onClick()左下角，回到手机位置。因为没有设备位置");
                // The AMap fix is already GCJ-02, so it goes to the map as it is.
                LatLng llatLng = new LatLng(this.mAMapLocation.getLatitude(), this.mAMapLocation.getLongitude());
                this.mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(llatLng, 15));
            }
        } else if (this.ivCompass == v) {
            if (mMap != null) {
                // Keeps target, zoom and tilt and sets the bearing to 0, turning the map back to
                // north-up. The camera listener then turns the compass icon to match.
                CameraPosition cameraPosition = this.mMap.getCameraPosition();
                // 设置目标镜头位置
                CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(
                        new CameraPosition(cameraPosition.target, cameraPosition.zoom, cameraPosition.tilt, 0));
                // 移动镜头
                mMap.moveCamera(cameraUpdate);
            }
        } else if (ivLbs == v) {
            // Toggles the dashed LBS path. Since polyLine clears first, selecting replaces
            // whatever path is drawn, and deselecting removes all paths.
            ivLbs.setSelected(!ivLbs.isSelected());
            if (ivLbs.isSelected()) {
                drawLbsPath();
                tvLbsTip.setVisibility(View.VISIBLE);
            } else {
                clearGpsPath();
                tvLbsTip.setVisibility(View.GONE);
            }
        } else if (ivGps == v) {
            // Toggles between the device's last GPS fix (GPS icon) and the current lastLatLng as
            // LBS (code 2). With deviceLastGps null, updateMarkersMap returns before moving
            // anything.
            ivGps.setSelected(!ivGps.isSelected());
            if (ivGps.isSelected()) {
                tvLbsTip.setText(R.string.player_weak_gps_signal_the_last_gpspositioning_in_use);
                //更新设备为最后一次卫星定位的位置
                updateMarkersMap(1, deviceLastGps);
            } else {
                tvLbsTip.setText(R.string.player_gps_positioning_is_unavailable);
                //更新设备为 LBS 基站定位位置
                updateMarkersMap(2, lastLatLng);
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Every time the fragment is shown again it rebuilds the lists, path and marker from
        // mTFOnlineGpsList.
        super.onHiddenChanged(hidden);
        LogUtils.dTag(this.TAG, "onHiddenChanged() " + (hidden ? "hidden" : "visible"));
        if (!hidden) {
            buildDataAndDrawGpsPath("onHiddenChanged()");
        }
    }

    //**********************************************************
    public static Handler getHandler(AMapFragment fragment) {
        // Static accessors for the handler and log tag, taking the instance explicitly like the
        // bridges above.
        return fragment.handler;
    }

    public static String getLogTag(AMapFragment fragment) {
        return fragment.TAG;
    }

    /**
     * lineAndMarkerBelongs  cloudPlayback 云回放页面 和 album 相册页面
     * TFOnline 本地sd卡页面
     * live 预监页面
     *
     * @param callFrom 仅调试用的，确认方法调用链
     */
    private void buildDataAndDrawGpsPath(String callFrom) {
        // Full redraw: removes the marker, clears paths and resets isMarkerAdded before
        // rebuilding. Any leftover marker would otherwise stay on the map beside the new one.
        LogUtils.dTag(TAG, "buildDataAndDrawGpsPath() callFrom=" + callFrom + " mMapFragmentBelongs=" + mMapFragmentBelongs);
        if (mMarker != null) {
            mMarker.remove();
            mMarker = null;
        }
        clearGpsPath();
        isMarkerAdded = false;
        // Playback pages rebuild the lists and reset the LBS toggle. When the track is all LBS,
        // only the toggle appears and no path is drawn until the user selects it; otherwise the
        // GPS path is drawn.
        if (StringUtils.equals("cloudPlayback", mMapFragmentBelongs) || StringUtils.equals("album", mMapFragmentBelongs)) {
            buildGpsAndLbsPathList();
            this.ivLbs.setSelected(false);
            this.tvLbsTip.setVisibility(View.GONE);
            if (isAllLbs()) {
                ivLbs.setVisibility(View.VISIBLE);
            } else {
                ivLbs.setVisibility(View.GONE);
                /**
                 * 默认绘制最新的GPS轨迹
                 * */
                drawGpsPath();
            }
        } else if (StringUtils.equals("TFOnline", mMapFragmentBelongs)) {
            buildGpsAndLbsPathList();
            this.ivLbs.setSelected(false);
            this.tvLbsTip.setVisibility(View.GONE);
            if (isAllLbs()) {
                ivLbs.setVisibility(View.VISIBLE);
            } else {
                ivLbs.setVisibility(View.GONE);
                /**
                 * 默认绘制最新的GPS轨迹
                 * */
                drawGpsPath();
            }
        } else if (StringUtils.equals("live", mMapFragmentBelongs)) {
            /**
             * 预览页，不绘制轨迹
             * */
            LogUtils.dTag(TAG, "buildDataAndDrawGpsPath() 预览页，不绘制轨迹");
        }
        // Placed last so the marker uses the lists just built. On "live", or any other value, the
        // lists are not rebuilt and addMarker works from what they already hold.
        addMarker();
    }

    /**
     * 构建GPS、LBS轨迹时间坐标的List
     */
    private void buildGpsAndLbsPathList() {
        // Car devices, and local files whose path contains "XCJLY", get separate GPS and LBS path
        // and progress lists. All other sources get one combined list in the GPS slots, and the
        // LBS lists are left untouched.
        if (!StringUtils.isEmpty(this.mDevUID)) {
            Device device = DeviceManagerment.getDevice(this.mDevUID);
            if (device != null && device.deviceInfo != null && DeviceUtil.isCar(device.deviceInfo)) {
                mGpsPathList = PlayerUtils.buildGpsPathListFromTFOnline(mTFOnlineGpsList);
                mGpsProgressList = PlayerUtils.buildGpsProgressListFromTFOnline(mTFOnlineGpsList);
                mLbsPathList = PlayerUtils.buildLbsPathListFromTFOnline(mTFOnlineGpsList);
                mLbsProgressList = PlayerUtils.buildLbsProgressListFromTFOnline(mTFOnlineGpsList);
            } else {
                mGpsPathList = PlayerUtils.buildGpsAndLbsPathListFromTFOnline(mTFOnlineGpsList);
                mGpsProgressList = PlayerUtils.buildGpsAndLbsProgressListFromTFOnline(mTFOnlineGpsList);
            }
        } else {
            if (!StringUtils.isEmpty(Mp4TFPlayerManager.sPath) && Mp4TFPlayerManager.sPath.contains("XCJLY")) {
                mGpsPathList = PlayerUtils.buildGpsPathListFromTFOnline(mTFOnlineGpsList);
                mGpsProgressList = PlayerUtils.buildGpsProgressListFromTFOnline(mTFOnlineGpsList);
                mLbsPathList = PlayerUtils.buildLbsPathListFromTFOnline(mTFOnlineGpsList);
                mLbsProgressList = PlayerUtils.buildLbsProgressListFromTFOnline(mTFOnlineGpsList);
            } else {
                mGpsPathList = PlayerUtils.buildGpsAndLbsPathListFromTFOnline(mTFOnlineGpsList);
                mGpsProgressList = PlayerUtils.buildGpsAndLbsProgressListFromTFOnline(mTFOnlineGpsList);
            }
        }
    }

    /**
     * 显示GPS轨迹标记
     */
    private void drawGpsPath() {
        // Draws the solid GPS path, or clears the map when there are no points. Without a map it
        // only logs.
        LogUtils.dTag(this.TAG, "drawGpsPath() start");
        if (this.mMap == null) {
            LogUtils.dTag(this.TAG, "drawGpsPath() end mMap == null");
            return;
        }
        if (this.mGpsPathList != null && !this.mGpsPathList.isEmpty()) {
            polyLine(mGpsPathList, true);
            LogUtils.dTag(this.TAG, "drawGpsPath() end 有轨迹数据");
        } else {
            clearGpsPath();
            LogUtils.dTag(this.TAG, "drawGpsPath() end 无轨迹数据，清掉地图上的轨迹");
        }
    }

    /**
     * LBS轨迹是虚线
     */
    private void drawLbsPath() {
        // Draws the dashed LBS path, or clears the map when the list is empty.
        LogUtils.dTag(this.TAG, "drawLbsPath() start");
        if (this.mMap == null) {
            LogUtils.dTag(this.TAG, "drawLbsPath() end mMap == null");
            return;
        }
        if (this.mLbsPathList != null && !this.mLbsPathList.isEmpty()) {
            polyLine(mLbsPathList, false);
            LogUtils.dTag(this.TAG, "drawLbsPath() end 有轨迹数据");
        } else {
            clearGpsPath();
            LogUtils.dTag(this.TAG, "drawGpsPath() end 无轨迹数据，清掉地图上的轨迹");
        }
    }

    //**********************************************************
    @Override
    public void registerRxBus() {
        // All subscriptions go through addSubscribe and are observed on the main thread, because
        // each handler touches views, the marker or the camera.
        super.registerRxBus();
        /**
         * 轨迹行进过程中
         */
        addSubscribe(RxBus.getDefault().toObservable(DecodeLatLngEventBus.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(decodeLatLngEventBus -> {
                    //不可见时，就不更新位置标记
                    LogUtils.dTag(TAG, "收到 ThreadDecodeVideo3发的 isOnActive=" + isOnActive + " " + decodeLatLngEventBus.toString());
                    // Updates arrive continuously during playback but are skipped while isOnActive
                    // is false.
                    if (!isOnActive) {
                        return;
                    }
                    // Only device playback reacts. With no deviceInfo, decoded coordinates are
                    // ignored.
                    if (this.deviceInfo != null) {
                        if (decodeLatLngEventBus.getWithGps() == 2) {
                            this.tvLbsTip.setVisibility(View.VISIBLE);
                            this.tvLbsTip.setText(R.string.player_gps_positioning_is_unavailable);
                        }
                        // LBS data (withGps 2) for a device that has a stored GPS fix shows the
                        // GPS toggle. While it is selected, the new point is saved in lastLatLng
                        // but the marker stays on the old GPS fix.
                        if (decodeLatLngEventBus.getWithGps() == 2 && deviceHasLastGps) {
                            ivGps.setVisibility(View.VISIBLE);
                            tvLbsTip.setVisibility(View.VISIBLE);
                            if (ivGps.isSelected()) {
                                lastLatLng = new LatLng(decodeLatLngEventBus.getLat(), decodeLatLngEventBus.getLng());
                                tvLbsTip.setText(R.string.player_weak_gps_signal_the_last_gpspositioning_in_use);
                                return;
                            } else {
                                tvLbsTip.setText(R.string.player_gps_positioning_is_unavailable);
                            }
                        } else if (decodeLatLngEventBus.getWithGps() == 1) {
                            if (ivGps.getVisibility() == View.VISIBLE) {
                                ivGps.setSelected(false);
                                ivGps.setVisibility(View.GONE);
                                tvLbsTip.setVisibility(View.GONE);
                            }
                        }
                        // lastLatLng takes the new point even when it is zero, but the marker
                        // moves only when both coordinates are non-zero.
                        lastLatLng = new LatLng(decodeLatLngEventBus.getLat(), decodeLatLngEventBus.getLng());
                        if (decodeLatLngEventBus.getLat() != 0 && decodeLatLngEventBus.getLng() != 0) {
                            if (this.lastLatLng != null && this.lastLatLng.latitude != 0 && this.lastLatLng.longitude != 0) {
                                LogUtils.dTag(TAG, "收到 ThreadDecodeVideo3发的  -> updateMarkersMap() ");
                                updateMarkersMap(decodeLatLngEventBus.getWithGps(), this.lastLatLng);
                            }
                        }

                    }
                }));

        addSubscribe(RxBus.getDefault().toObservable(PlayerEventIFrameProgress.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(iFrameProgress -> {
                    /**
                     * 如果时间戳存在，使用时间戳算mCurrentSecond，否则使用进度中的秒数
                     * */
                    LogUtils.dTag(TAG, "收到一个I帧进度更新 isOnActive=" + isOnActive + " getCurrentTimelineTimestampSec()=" + iFrameProgress.getCurrentTimelineTimestampSec() + " getStTime=" + (this.eventResultForTimeline != null ? this.eventResultForTimeline.getStTime() : null));
                    // Timeline clips use the absolute timestamp minus the clip start. Example:
                    // 1,000,125 - 1,000,100 = 25 s. A difference outside int range throws in
                    // toIntExact and falls back to 0.
                    if (iFrameProgress.getCurrentTimelineTimestampSec() > 0 && this.eventResultForTimeline != null) {
                        try {
                            mCurrentSecond = Math.toIntExact(iFrameProgress.getCurrentTimelineTimestampSec() - this.eventResultForTimeline.getStTime());
                        } catch (ArithmeticException e) {
                            LogUtils.eTag(TAG, "时间戳差值溢出 int 范围", e);
                            mCurrentSecond = 0;
                        }
                    } else {
                        mCurrentSecond = iFrameProgress.getCurrentSecond();
                    }

                    LogUtils.dTag(TAG, "收到一个I帧进度更新 isOnActive=" + isOnActive + " mCurrentSecond=" + mCurrentSecond);
                    //不可见时，就不更新位置标记
                    if (!isOnActive) {
                        return;
                    }
                    // Picks the first progress item whose second is at or after the current
                    // second. Example: seconds 0, 5, 10 and current 7 pick the 10 s item; a
                    // current second past the last item moves nothing.
                    if (!this.mGpsProgressList.isEmpty() && isAllLbs() == false) {
                        for (int i = 0; i < mGpsProgressList.size(); i++) {
                            GpsProgressItem gpsProgressItem = mGpsProgressList.get(i);
                            if (mCurrentSecond <= gpsProgressItem.getSecond()) {
                                double longitude = gpsProgressItem.getLongitude();
                                double latitude = gpsProgressItem.getLatitude();
                                LogUtils.dTag(TAG, "收到一个I帧进度更新  -> updateMarkersMap()   gpsProgressItem.getSecond()=" + gpsProgressItem.getSecond());
                                lastLatLng = new LatLng(latitude, longitude);
                                updateMarkersMap(gpsProgressItem.getWithGps(), lastLatLng);
                                break;
                            }
                        }
                    } else if (!this.mLbsProgressList.isEmpty()) {
                        for (int i = 0; i < mLbsProgressList.size(); i++) {
                            GpsProgressItem gpsProgressItem = mLbsProgressList.get(i);
                            if (mCurrentSecond <= gpsProgressItem.getSecond()) {
                                double longitude = gpsProgressItem.getLongitude();
                                double latitude = gpsProgressItem.getLatitude();
                                LogUtils.dTag(TAG, "收到一个I帧进度更新  -> updateMarkersMap()   gpsProgressItem.getSecond()=" + gpsProgressItem.getSecond());
                                lastLatLng = new LatLng(latitude, longitude);
                                updateMarkersMap(gpsProgressItem.getWithGps(), lastLatLng);
                                break;
                            }
                        }
                    }
                })
        );
        addSubscribe(RxBus.getDefault().toObservableSticky(PlayerEventImageGps.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    LogUtils.dTag(TAG, "收到 PlayerEventImageGps isOnActive=" + isOnActive + " event=" + event);
                    if (!isOnActive) {
                        return;
                    }
                    // The image position goes to updateMarkersMap unchecked, which rejects only
                    // (0, 0).
                    lastLatLng = new LatLng(event.getLatitude(), event.getLongitude());
                    updateMarkersMap(event.getWithGps(), lastLatLng);
                }));
        addSubscribe(RxBus.getDefault().toObservableSticky(TFFileEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tfFileEvent -> {
                    LogUtils.dTag(TAG, "收到 TFFileEvent isOnActive=" + isOnActive + " event=" + tfFileEvent + " getEventResult()=" + tfFileEvent.getEventResult());
                    // 时间轴卡视频切换后，重新获取gps轨迹列表
                    if (tfFileEvent.getAction() == 5) {
                        EventResult eventResult = tfFileEvent.getEventResult();
                        if (eventResult != null) {
                            LogUtils.dTag(TAG, "收到 ACTION_TF_TIMELINE_VIDEO_CHANGED  mDevUID="+mDevUID);
                            if (!StringUtils.isEmpty(this.mDevUID) && DeviceManagerment.DeviceList != null) {
                                Device mDevice = DeviceManagerment.getDevice(this.mDevUID);
                                if (mDevice != null) {
                                    LogUtils.dTag(TAG, "收到 ACTION_TF_TIMELINE_VIDEO_CHANGED 时间轴卡视频切换了，那就清空轨迹列表，取一下gps轨迹列表，取到数据后在 PlayerEventOnGetTFOnlineGpsList 中绘制轨迹");
                                    // The request takes the clip's start time, length, source
                                    // event and source status. Its reply is handled by the
                                    // PlayerEventOnGetTFOnlineGpsList subscription below.
                                    mDevice.advancedSettings.getGpsTrackList(eventResult.getStTime(), eventResult.getLength(), eventResult.getSrcEvent(), eventResult.getSrcStatus());
                                    this.eventResultForTimeline = tfFileEvent.getEventResult();
                                    mTFOnlineGpsList = null;
                                    clearGpsPath();
                                }
                            }
                        }
                    }
                }));
        addSubscribe(RxBus.getDefault().toObservableSticky(PlayerEventOnGetTFOnlineGpsList.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    LogUtils.dTag(TAG, "收到 PlayerEventOnGetTFOnlineGpsList isOnActive=" + isOnActive + " event=" + event);
                    if (!StringUtils.isEmpty(this.mDevUID) && DeviceManagerment.DeviceList != null) {
                        Device mDevice = DeviceManagerment.getDevice(this.mDevUID);
                        // Only timeline devices with a matching uid reload. The list is read again
                        // from the shared IOTypeRespHelper.sRecordGpsItems rather than from the
                        // event, and then the path and marker are rebuilt.
                        if (mDevice != null && DeviceUtil.isTimeline(mDevice.deviceInfo)) {
                            String devUID = event.getDevUID();
                            if (!StringUtils.isEmpty(devUID) && devUID.equals(this.mDevUID)) {
                                LogUtils.dTag(TAG, "收到时间轴卡回放gps轨迹列表，开始绘制轨迹");
                                this.mTFOnlineGpsList = IOTypeRespHelper.sRecordGpsItems;
                                buildDataAndDrawGpsPath("PlayerEventOnGetTFOnlineGpsList");
                            }
                        }
                    }
                }));
    }

}
