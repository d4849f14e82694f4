/*
 * Hosts an AMap MapView inside a data-bound fragment and draws three kinds of marker on it: device
 * markers keyed by device uid, labelled animal markers keyed by marker id, and one draggable edit
 * marker. Points arrive as GPS coordinates and are converted with MapUtils into the map's own
 * frame before placing; camera targets are converted back to GPS before being written into the
 * shared ObservationViewModel. The view model is injected through initShareViewModel, and
 * onMapReady only notifies it if it is already set. While edit mode is on, camera callbacks keep
 * its edit centre point, its edit item and the edit marker in step with the map. Many marker
 * changes are posted to a main-looper handler that onDestroy clears, and the fragment also serves
 * as the map's location source and a one-shot phone location listener.
 */
package cn.sylato.observation.fragment;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;

import cn.sylato.base.BaseCommFragment;
import cn.sylato.mv.data.busevent.PlayerEventOnGetPetMapType;
import cn.sylato.mv.utils.UbiaAppUtils;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.observation.BR;
import cn.sylato.observation.R;
import cn.sylato.observation.adapter.HunterDevcieInfoWindowAdapter;
import cn.sylato.observation.data.MarkerItem;
import cn.sylato.observation.databinding.FragmentMarkerAmapBinding;
import cn.sylato.observation.viewmodel.MarkerMapViewModel;
import cn.sylato.observation.viewmodel.ObservationViewModel;
import cn.sylato.util.BitmapUtil;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.cysatec.Device;
import com.cysatec.manager.DeviceManagerment;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.google.android.gms.maps.model.LatLng;
import com.sylato.util.MapUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;

public class MarkerAmapFragment extends BaseCommFragment<FragmentMarkerAmapBinding, MarkerMapViewModel>
        implements View.OnClickListener, AMap.OnCameraChangeListener, LocationSource, AMapLocationListener {
    /**
     * Class simple name plus the identity hash in hex, so log lines from two live instances can be
     * told apart; getTag exposes it to code holding an instance.
     */
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    /**
     * Set true on every camera change and false when a change finishes; here it is only read for
     * logging.
     */
    private boolean isMapDragging = false;
    public MapView mMapView;
    public AMap mAMap;
    boolean isMarkerAdded = false;
    /**
     * True once showEditMarker has added editMarker; together with editMarker being non-null it
     * decides whether a new position just moves the existing marker or rebuilds it.
     */
    boolean isEditMarkerAdded = false;
    /**
     * Pixel sizes passed to the bitmap scaling helpers; the animal head icon is scaled to 92 by
     * 136, the camera icon to 84 square.
     */
    private final int MARKER_SIZE = 84;
    private final int MARKER_CAMERA_SIZE = 84;
    private final int MARKER_ANIMAL_SIZE_W = 92;
    private final int MARKER_ANIMAL_SIZE_H = 136;
    /**
     * Null until initShareViewModel runs, so nearly every method checks it before use.
     */
    private ObservationViewModel sharedViewModel;
    //marker和marker id进行映射存储
    private Map<String, Marker> animalMarkerLists;
    /**
     * Keyed by device uid; each of these markers carries the uid String as its object, which is
     * how the click listeners tell it from an animal marker, whose object is a MarkerItem.
     */
    private Map<String, Marker> devMarkerLists;
    /**
     * The single marker shown in edit mode, at zIndex 3 so it draws above list markers, which use
     * 2.
     */
    private Marker editMarker;
    /**
     * The list marker whose item is being edited; it is hidden 500 ms after the click and shown
     * again by resetSaveEditMarkerVisible.
     */
    private Marker saveEditMarker;
    /**
     * Kept so resetSaveEditMarkerVisible can cancel a hide that has not run yet.
     */
    private Runnable hideSaveEditMarkerTask;

    private HunterDevcieInfoWindowAdapter mInfoWindowAdapter;

    /**
     * Set by the map through activate and cleared in deactivate.
     */
    LocationSource.OnLocationChangedListener mListener;
    AMapLocationClient mlocationClient;
    AMapLocationClientOption mLocationOption;
    /**
     * Becomes true once starLocation finds a location client; onResume only calls starLocation
     * while it is false.
     */
    private boolean isSuccessLocation = false;

    /**
     * Set right before animateCamera in moveToLocation and cleared in onCameraChangeFinish; while
     * set, onCameraChange does not treat camera frames as a user drag.
     */
    private boolean isProgrammaticMove = false; // 判断是否是程序移动
    private Handler mUiHandler = new Handler(Looper.getMainLooper());

    /**
     * Gates moveToLocation and map type changes from the bus so they do nothing before onMapReady
     * has stored mAMap.
     */
    boolean isMapHasReady = false;

    @Override
    public void onClick(View v) {

    }

    @Override
    public int initVariableId() {
        return BR.viewModel;
    }

    @Override
    public int initContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return R.layout.fragment_marker_amap;
    }


    /**
     * Both maps are created here so the clear methods can iterate them even before the view
     * exists.
     */
    public MarkerAmapFragment() {
        animalMarkerLists = new HashMap<>();
        devMarkerLists = new HashMap<>();
    }

    public static String getTag(MarkerAmapFragment markerMapFragment) {
        return markerMapFragment.TAG;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Flags are reset before the map is rebuilt, so a recreated view does not reuse an edit marker
     * that belonged to the previous map.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initExralData();
        initLayoutView(savedInstanceState);
    }

    private void initExralData() {
        isMapHasReady = false;
        isMarkerAdded = false;
        isEditMarkerAdded = false;
        editMarker = null;
    }

    /**
     * Any previous MapView is destroyed first; onCreate has to run before getMap, and onMapReady
     * is then called directly with the result instead of through a callback. initFragmentPage
     * afterwards empties both marker maps so no key points at a marker of the old map.
     */
    private void initLayoutView(Bundle savedInstanceState) {
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        mMapView = ((FragmentMarkerAmapBinding) binding).mapMarker;
        mMapView.onCreate(savedInstanceState);
        onMapReady(mMapView.getMap());
        initFragmentPage();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtils.dTag(TAG, "onConfigurationChanged()");
    }

    /**
     * Called at the end of onMapReady, once mAMap is set. The info window adapter starts with an
     * empty name; showDeviceMarkerInfoWindow sets the device name on it before each window is
     * shown.
     */
    private void initMarker() {
        // 获取并设置地图中的标记

        LogUtils.dTag(TAG, "initMarker() end isMarkerAdded=" + isMarkerAdded + " isMapDragging=" + isMapDragging + ",isEditMarkerAdded=" + isEditMarkerAdded);
        resetMapUISettings();
        setupMarkerClickListener();
        setupInfoWindowClickListener();
        mInfoWindowAdapter = new HunterDevcieInfoWindowAdapter(getContext(), "");
        mAMap.setInfoWindowAdapter(mInfoWindowAdapter);
    }

    /**
     * Turns on every gesture, then each one again by name; does nothing while the map is not
     * ready.
     */
    private void resetMapUISettings() {
        LogUtils.dTag(TAG, "reset MapUISettings: ");
        if (mAMap != null) {
            UiSettings uiSettings = mAMap.getUiSettings();
            uiSettings.setAllGesturesEnabled(true);
            uiSettings.setScrollGesturesEnabled(true);
            uiSettings.setZoomGesturesEnabled(true);
            uiSettings.setTiltGesturesEnabled(true);
            uiSettings.setRotateGesturesEnabled(true);
        }
    }

    // 调整 Marker 图标大小的方法
    private BitmapDescriptor resizeMarkerIcon(int resourceId, int width, int height) {
        // 加载原始 Bitmap
        Bitmap originalBitmap;
        BitmapDescriptor customBitmapDescriptor = null;
        try {
            originalBitmap = BitmapFactory.decodeResource(getResources(), resourceId);


            // 检查原始 Bitmap 是否有效
            if (originalBitmap != null) {
                // 调整大小
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, width, height, false);

                // 将调整大小后的 Bitmap 转换为 BitmapDescriptor
                customBitmapDescriptor = BitmapDescriptorFactory.fromBitmap(scaledBitmap);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return customBitmapDescriptor;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Location and MapView teardown only happen when the shared model is not in Google mode,
     * matching the MapView calls in onResume and onPause. Clearing the handler in every case stops
     * posted marker work from running after the fragment is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (sharedViewModel != null && !sharedViewModel.isSupportGoogle) {
            deactivate();
            if (mMapView != null) {
                clearAllMarkers();
                clearAllDeviceMarkers();
                mMapView.onDestroy();
            }
        }
        mUiHandler.removeCallbacksAndMessages(null);
    }

    /**
     * A fix is accepted only with error code 0 and non-zero latitude and longitude. It is
     * converted from the map frame back to GPS before being stored as the phone position, and then
     * the view model recomputes distances and may centre on the phone when it has no device.
     */
    @Override
    public void onLocationChanged(AMapLocation location) {
        if (location != null && location.getErrorCode() == 0 && location.getLongitude() != 0 && location.getLatitude() != 0) {
            LogUtils.dTag(TAG, "activate 手机定位 onLocationChanged new_phone:" + location.getLongitude() + "," + location.getLatitude() + ",getErrorCode=" + location.getErrorCode());
            if (sharedViewModel != null) {
                sharedViewModel.lastPhoneLatLng = MapUtils.getGpsFromAmap(location.getLatitude(), location.getLongitude());
                sharedViewModel.parseDistance();
                sharedViewModel.checkDeviceEmptyAndLocaToPhoneFromLocationCallback();
            }
        }
    }

    /**
     * Empties both marker maps without removing their markers from any map, so it only fits right
     * after a fresh MapView has been bound.
     */
    public void initFragmentPage() {
        if (animalMarkerLists == null) {
            animalMarkerLists = new HashMap<>();
        } else {
            animalMarkerLists.clear();
        }
        if (devMarkerLists == null) {
            devMarkerLists = new HashMap<>();
        } else {
            devMarkerLists.clear();
        }

    }

    /**
     * Stores the map and applies the saved MAP_TYPE config, whose default is the normal type, or 3
     * when isUcon is true. The view model is told the map is ready before initMarker installs the
     * listeners, so anything it triggers synchronously runs before the click handlers exist.
     */
    public void onMapReady(AMap aMap) {
        isMapHasReady = true;
        mAMap = aMap;

        int defaultMapType = AMap.MAP_TYPE_NORMAL;
        if (UbiaAppUtils.isUcon()) {
            defaultMapType = 3;
        }
        int map_type = getHelper().getIntConfig("MAP_TYPE", defaultMapType);
        if (mAMap.getUiSettings() != null) {
            mAMap.getUiSettings().setZoomControlsEnabled(false);
        }
        mAMap.setMapType(map_type);
        setupMapListeners();
        if (sharedViewModel != null && getActivity() != null) {
            LogUtils.dTag(TAG, "onMapReady()  hasLocationPms=" + sharedViewModel.hasLocationPms + ",map_type=" + map_type);

            sharedViewModel.isMapReady = true;
            sharedViewModel.onMapReady();
        }
        initMarker();
    }

    public void initShareViewModel(ObservationViewModel sharedViewModel) {
        this.sharedViewModel = sharedViewModel;
    }

    private void setupMapListeners() {
        mAMap.setOnCameraChangeListener(this);
    }

    /**
     * The bearing is negated for the orientation indicator, so a map turned to bearing 30 sets
     * rotation -30. For user moves in edit mode, the edit centre, the edit marker and the edit
     * item's point follow the camera target frame by frame.
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        isMapDragging = true;
        if (sharedViewModel != null) {
            sharedViewModel.setOrientationRotation(-cameraPosition.bearing);
        }
        // 判断是否是程序触发的移动
        if (cameraPosition != null && !isProgrammaticMove) {
            if (sharedViewModel != null) {
                sharedViewModel.editCenterPoint = MapUtils.getGpsFromAmap(cameraPosition.target.latitude,cameraPosition.target.longitude);
                if (sharedViewModel.showEditHeadView.getValue()) {
                    // The camera target is already in the map frame, so this calls the private
                    // overload with no conversion; isMove=false means an existing edit marker is
                    // only moved.
                    showEditMarker(cameraPosition.target, false);
                    if (sharedViewModel.editMarkerItem != null) {
                        sharedViewModel.editMarkerItem.setLatLng(sharedViewModel.editCenterPoint);
                    }
                }
            }
        }
    }

    /**
     * The programmatic flag is cleared here, after the animation ends. The edit centre is then
     * updated whoever moved the camera, so the end point of animateCamera is stored too.
     */
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        if (cameraPosition != null) {
            if (isProgrammaticMove) {
                LogUtils.dTag(TAG, "onCamera ChangeFinish 程序移动 amap: " + cameraPosition.toString());
                isProgrammaticMove = false;
            } else {
                LogUtils.dTag(TAG, "onCamera ChangeFinish 用户拖动 amap: " + cameraPosition.toString());
                // 停止拖动
            }
            if (sharedViewModel != null) {
                sharedViewModel.editCenterPoint = MapUtils.getGpsFromAmap(cameraPosition.target.latitude,cameraPosition.target.longitude);
                if (sharedViewModel.showEditHeadView.getValue()) {
                    sharedViewModel.editCenterPoint = MapUtils.getGpsFromAmap(cameraPosition.target.latitude,cameraPosition.target.longitude);
                    showEditMarker(cameraPosition.target, false);
                    if (sharedViewModel.editMarkerItem != null) {
                        sharedViewModel.editMarkerItem.setLatLng(sharedViewModel.editCenterPoint);
                    }
                }
            }
        }
        isMapDragging = false;
    }

    /**
     * 将GPS坐标转为高德地图坐标后移动到指定的位置
     */
    public void moveToLocation(LatLng gpsLatLng) {
        com.amap.api.maps.model.LatLng newLatLng = MapUtils.getAmapFromGps(gpsLatLng);
        moveToLocation(newLatLng);
    }

    /**
     * Invalid points and calls made before the map is ready are dropped. The move is posted to the
     * main handler, and the flag is set inside the runnable right before animating, so the camera
     * frames it causes see it as true. The zoom is fixed at 18.
     */
    private void moveToLocation(com.amap.api.maps.model.LatLng newLatLng) {
        if (!MapUtils.isGpsOk(newLatLng)) {
            LogUtils.dTag(TAG, "moveToLocation()  locatin.latitude ==0 && locatin.longitude=0, return");
            return;
        }
        if (!isMapHasReady) {
            LogUtils.dTag(TAG, "moveToLocation()  isMapHasReady =false, return");
            return;
        }
        mUiHandler.post(() -> {
            isProgrammaticMove = true;
            mAMap.animateCamera(CameraUpdateFactory.newLatLngZoom(newLatLng, 18));
        });
    }


    /**
     * In edit mode every marker click is swallowed. Otherwise a MarkerItem object starts editing
     * that marker, and a uid String posts markerClick only when it matches the current device.
     * Returning true tells AMap the click is handled, so its default handling does not run.
     */
    private void setupMarkerClickListener() {
        if (mAMap == null) return;

        mAMap.setOnMarkerClickListener(marker -> {
            if (sharedViewModel != null && sharedViewModel.showEditHeadView.getValue()) {
                LogUtils.dTag(TAG, "Marker ClickListener ,当前处于编辑状态 " +
                        "showEditHeadView=" + sharedViewModel.showEditHeadView.getValue());
                return true;
            }

            Object obj = marker.getObject();
            if (obj instanceof MarkerItem) {
                MarkerItem markerData = (MarkerItem) obj;
                if (markerData == null) {
                    return true;
                }
                LogUtils.dTag(TAG, "Marker ClickListener ,markerData=" + markerData.toString());
                updateMarkerOnClick(marker, markerData);
            } else if (obj instanceof String) {
                String markerUid = (String) obj;
                if (markerUid == null) {
                    return true;
                }
                Device markerDevice = DeviceManagerment.getDevice(markerUid);
                if (markerDevice == null || markerDevice.deviceInfo.nickName == null) {
                    return true;
                }
                LogUtils.dTag(TAG, "Marker ClickListener ,markerUid=" + markerUid + ",nickName=" + markerDevice.deviceInfo.nickName);
                if (sharedViewModel.currDevice != null && sharedViewModel.currDevice.deviceInfo != null) {
                    if (TextUtils.equals(markerDevice.getUid(), sharedViewModel.currDevice.getUid())) {
                        sharedViewModel.markerClick.postCall();
                    }
                }
            }
            return true;
        });

        mAMap.setOnMapClickListener(latLng -> {
            if (devMarkerLists != null && !devMarkerLists.isEmpty()) {
            }
        });
    }

    // 信息窗口点击监听事件
    private void setupInfoWindowClickListener() {
        mAMap.setOnInfoWindowClickListener(marker -> {
            Object obj = marker.getObject();
            if (obj instanceof String) {
                String markerUid = (String) obj;
                if (markerUid == null) {
                    return;
                }
                Device markerDevice = DeviceManagerment.getDevice(markerUid);
                if (markerDevice == null || markerDevice.deviceInfo.nickName == null) {
                    return;
                }
                LogUtils.dTag(TAG, "Marker ClickListener ,markerUid=" + markerUid + ",nickName=" + markerDevice.deviceInfo.nickName);
                if (sharedViewModel.currDevice != null && sharedViewModel.currDevice.deviceInfo != null) {
                    if (TextUtils.equals(markerDevice.getUid(), sharedViewModel.currDevice.getUid())) {
                        sharedViewModel.markerClick.postCall();
                    }
                }
            }
        });
    }

    /**
     * A client is only created when none exists, set to a single high-accuracy fix with this
     * fragment as the listener. If construction throws, mlocationClient stays null, so
     * starLocation leaves isSuccessLocation false and the next onResume tries again.
     */
    private void setLocation() {
        //初始化定位
        if (mlocationClient == null) {
            try {
                mlocationClient = new AMapLocationClient(getContext());
            } catch (Exception e) {
                LogUtils.eTag(TAG, "setLocation() create AMapLocationClient failed: " + e);
                e.printStackTrace();
                return;
            }
            //初始化定位参数
            mLocationOption = new AMapLocationClientOption();
            // 使用单次定位
            mLocationOption.setOnceLocation(true);
            //设置定位监听
            mlocationClient.setLocationListener(this);
            //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            //启动定位
            mlocationClient.startLocation();
            LogUtils.dTag(TAG, "starLocation()  开始手机定位服务");
        }

    }

    /**
     * Keeps the current target, zoom and tilt and animates the bearing back to 0 over 800 ms.
     */
    public void onClickOrientation() {
        if (mAMap != null) {
            CameraPosition currentCameraPosition = mAMap.getCameraPosition();
            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                    .target(currentCameraPosition.target)
                    .zoom(currentCameraPosition.zoom)
                    .tilt(currentCameraPosition.tilt)
                    .bearing(0) // 设置方向角为0
                    .build());
            mAMap.animateCamera(cameraUpdate, 800, null);
        }
    }

    /**
     * The location source is registered before setMyLocationEnabled(true), because enabling it
     * makes the map call activate on the source. Exceptions are printed and swallowed, so a
     * failure here leaves the map usable.
     */
    public void starLocation() {
        try {
            if (mAMap != null) {
                mAMap.setLocationSource(this);// 设置定位监听
                setLocation();
                mAMap.setMyLocationEnabled(true);// 可触发定位并显示当前位置
                MyLocationStyle myLocationStyle = new MyLocationStyle();//初始化定位蓝点样式类
                myLocationStyle.myLocationType(1);//设置定位蓝点的Style
                mAMap.setMyLocationStyle(myLocationStyle);

                // Marks location as started once a client exists, even though setLocation starts
                // nothing while a client already exists. onResume then does not call starLocation
                // again.
                isSuccessLocation = mlocationClient != null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * MapView resume is tied to non-Google mode like pause and destroy. The extra check starts
     * location once either location permission is granted, for example after the user grants it
     * and returns to the fragment.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (sharedViewModel != null && !sharedViewModel.isSupportGoogle) {
            if (mMapView != null) {
                mMapView.onResume();
            }
        }
        //补充 单独有权限情况下的检测
        if (!isSuccessLocation && mMapView != null) {
            if (PermissionUtils.isGranted("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION")) {
                starLocation();
            }
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        if (sharedViewModel != null && !sharedViewModel.isSupportGoogle) {
            if (mMapView != null) {
                mMapView.onPause();
            }
        }
    }

    /**
     * Unlike onPause, this pauses the MapView whatever mode the shared model is in.
     */
    public void stopFragmentMapView() {
        if (mMapView != null) {
            LogUtils.dTag(TAG, "stopFragmentMapView mMapView.onPause");
            mMapView.onPause();
        }
    }

    /**
     * Forwards the state to the MapView so it can restore itself when onCreate receives the same
     * bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (mMapView != null) {
            mMapView.onSaveInstanceState(outState);
        }
    }


    /**
     * Rebuilds all device markers from deviceLists: the old ones are removed first, and an empty
     * list leaves the map with none. The camera icon is decoded and scaled once and shared by
     * every marker. Devices at latitude or longitude 0.0, or failing isGpsOk, are skipped. The
     * 0.5, 1.0 anchor puts the icon's bottom centre on the point.
     */
    public void reflashMapDeviceListMarkers() {
        if (mAMap != null && sharedViewModel != null) {
            if (sharedViewModel.deviceLists.isEmpty()) {
                clearAllDeviceMarkers();
                return;
            }
            clearAllDeviceMarkers();
            Bitmap bitmapOri = BitmapFactory.decodeResource(getResources(), R.drawable.ic_hunter_camera_eye);
            BitmapDescriptor descriptor = BitmapUtil.resizeMarkerIcon(bitmapOri, MARKER_CAMERA_SIZE, MARKER_CAMERA_SIZE);
            for (Device device : sharedViewModel.deviceLists) {
                if (device != null && device.deviceInfo.latitude != 0.0 && device.deviceInfo.longitude != 0.0) {
                    LatLng newLatLng = new LatLng(device.deviceInfo.latitude, device.deviceInfo.longitude);
                    if (MapUtils.isGpsOk(newLatLng)) {
                        MarkerOptions markerOptions = new MarkerOptions()
                                .position(MapUtils.getAmapFromGps(newLatLng))
                                .title(" ")
                                .icon(descriptor)
                                .anchor(0.5f, 1.0f)
                                .zIndex(2);
                        Marker marker = mAMap.addMarker(markerOptions);
                        if (marker != null) {
                            marker.setObject(device.getUid());
                            devMarkerLists.put(device.getUid(), marker);
                            LogUtils.dTag(TAG, "reflashMapDeviceListMarkers add:" + device.getUid());
                        }
                        marker.setInfoWindowEnable(true);
                    }
                }
            }
        }
    }

    /**
     * Replaces every animal marker with one per item in mapMarkerDataLists; items that fail the
     * checks in reflashAddOneMarker are simply not drawn.
     */
    public void showAllMarkerLists() {
        if (mAMap != null && sharedViewModel != null) {
            clearAllMarkers();
            for (MarkerItem markerItem : sharedViewModel.mapMarkerDataLists) {
                reflashAddOneMarker(markerItem);
            }
            LogUtils.dTag(TAG, "showAllMarkerLists MarkerDataLists.size: " + sharedViewModel.mapMarkerDataLists.size());
        }
    }

    /**
     * Removes each tracked animal marker from the map and then forgets it.
     */
    public void clearAllMarkers() {
        for (Marker marker : animalMarkerLists.values()) {
            marker.remove();
        }
        animalMarkerLists.clear();
        LogUtils.dTag(TAG, "clearAllMarkers ");
    }

    public void clearAllDeviceMarkers() {
        for (Marker marker : devMarkerLists.values()) {
            marker.remove();
        }
        devMarkerLists.clear();
        LogUtils.dTag(TAG, "clearAllDeviceMarkers");
    }

    /**
     * Runs on the main handler, so it applies to the markers present when the runnable runs, not
     * when it was posted.
     */
    public void showOrHideAllAnimalMarker(boolean show) {
        mUiHandler.post(() -> {
            for (Marker marker : animalMarkerLists.values()) {
                if (show) {
                    marker.setVisible(true);
                } else {
                    marker.setVisible(false);
                }
            }
            LogUtils.dTag(TAG, "showOrHideAllAnimalMarker show=" + show + ",size=" + animalMarkerLists.size());
        });

    }

    /**
     * 在地图上刷新添加一个新增的marker点
     *
     */
    public void reflashAddOneMarker(MarkerItem item) {
        if (mAMap == null) {
            return;
        }
        if (sharedViewModel == null) {
            return;
        }
        if (item == null || !MapUtils.isGpsOk(item.latLng)) {
            return;
        }
        Bitmap bitmapResult = getCombineIconAndTextIcon(sharedViewModel.getMapHeadResId(item.icon_category, false), item.label_name, false);
        BitmapDescriptor customBitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmapResult);
        if (customBitmapDescriptor != null) {
            // 创建MarkerOptions对象并添加到地图上
            MarkerOptions markerOptions = new MarkerOptions()
                    .position(MapUtils.getAmapFromGps(item.latLng))
                    .title("")
                    .icon(customBitmapDescriptor)
                    .anchor(0.5f, 1.0f)
                    .zIndex(2);
            Marker newMarker = mAMap.addMarker(markerOptions);
            if (newMarker != null) {
                newMarker.setObject(item);
                animalMarkerLists.put(item.marker_id, newMarker);
                LiveData liveData = sharedViewModel.showAnimalHead;
                if (liveData != null) {
                    newMarker.setVisible((Boolean) liveData.getValue());
                }
            }
        }
    }

    /**
     * Posted to the MapView's queue, so the edit marker is removed after pending view work;
     * resetting isEditMarkerAdded makes the next showEditMarker add a fresh marker.
     */
    public void clearCurrentEditMarker() {
        LogUtils.dTag(TAG, "clear CurrentEditMarker ");
        if (mMapView != null) {
            mMapView.post(() -> {
                if (editMarker != null) {
                    editMarker.remove();
                    editMarker = null;
                    isEditMarkerAdded = false;
                }
            });
        }
    }

    /**
     * A new animal type or name for the label being edited: the edit marker takes its picture, or
     * is placed at the edit point when there is none yet.
     */
    public void modifyEditMarkerSellect(String icon_category, String label_name) {
        if (mAMap == null) {
            return;
        }
        if (editMarker != null) {
            BitmapDescriptor descriptor = null;
            if (sharedViewModel != null && icon_category != null) {
                Bitmap icon = getCombineIconAndTextIcon(sharedViewModel.getMapHeadResId(icon_category, true), label_name, true);
                if (icon != null) {
                    descriptor = BitmapDescriptorFactory.fromBitmap(icon);
                }
            }
            if (descriptor == null) {
                descriptor = resizeMarkerIcon(R.drawable.ic_hunter_warm_map_s, MARKER_ANIMAL_SIZE_W, MARKER_ANIMAL_SIZE_H);
            }
            editMarker.setIcon(descriptor);
        } else if (sharedViewModel != null && MapUtils.isGpsOk(sharedViewModel.editCenterPoint)) {
            showEditMarker(sharedViewModel.editCenterPoint, true);
        }
    }

    /**
     * 调整编辑状态下的头像
     *
     * @param newLatLng 新的精度点
     * @param isMove    是否重新添加maker
     */
    public void showEditMarker(LatLng newLatLng, boolean isMove) {
        LogUtils.dTag(TAG, "show EditMarker gps: " + newLatLng + ",isEditMarkerAdded=" + isEditMarkerAdded);
        showEditMarker(MapUtils.getAmapFromGps(newLatLng), isMove);
    }

    /**
     * An edit marker that exists and was added is only moved when isMove is false. Otherwise any
     * old one is removed and a new draggable marker is added at zIndex 3, with a selected-style
     * icon from editMarkerItem or the default icon. The marker is made visible in both cases.
     */
    private void showEditMarker(com.amap.api.maps.model.LatLng newLatLng, boolean isMove) {
        if (mAMap != null && MapUtils.isGpsOk(newLatLng)) {
            if (editMarker != null && isEditMarkerAdded && !isMove) {
                LogUtils.iTag(TAG, "update Edit Marker  setPosition amap: " + newLatLng);
                editMarker.setPosition(newLatLng);
            } else {
                LogUtils.iTag(TAG, "add show Edit Marker amap:" + newLatLng);
                if (editMarker != null) {
                    editMarker.remove();
                }
                BitmapDescriptor descriptor_temp_custom = null;
                if (sharedViewModel != null && sharedViewModel.editMarkerItem != null) {
                    Bitmap bitmap = getCombineIconAndTextIcon(sharedViewModel.getMapHeadResId(sharedViewModel.editMarkerItem.icon_category, true), sharedViewModel.editMarkerItem.label_name, true);
                    if (bitmap != null) {
                        descriptor_temp_custom = BitmapDescriptorFactory.fromBitmap(bitmap);
                    }
                }
                if (descriptor_temp_custom == null) {
                    descriptor_temp_custom = resizeMarkerIcon(R.drawable.ic_hunter_warm_map_s, MARKER_ANIMAL_SIZE_W, MARKER_ANIMAL_SIZE_H);
                }
                // 仅显示描点图标（确定到达点）
                editMarker = mAMap.addMarker(new MarkerOptions()
                        .position(newLatLng)
                        .title("")
                        .draggable(true)
                        .anchor(0.5f, 1.0f)
                        .icon(descriptor_temp_custom)
                        .zIndex(3));

                isEditMarkerAdded = true;
                editMarker.setInfoWindowEnable(false);
            }
            editMarker.setVisible(true);

        } else {
            LogUtils.dTag(TAG, "show Edit Marker  错误mMap == null");
        }

    }

    /**
     * Empty or null ids are ignored.
     */
    public void deleteMarkerInMap(String markerId) {
        if (TextUtils.isEmpty(markerId)) {
            return;
        }
        removeOneMarker(markerId);
    }

    /**
     * 把一个marker remove掉
     *
     * @param markerId
     */
    public void removeOneMarker(String markerId) {
        if (animalMarkerLists != null && markerId != null) {
            mUiHandler.post(() -> {
                Marker marker = animalMarkerLists.get(markerId);
                if (marker != null) {
                    marker.remove();
                    animalMarkerLists.remove(markerId);
                }
            });
        }
    }

    /**
     * Returns null for a null id or an id with no marker.
     */
    public Marker getMarkerById(String markerId) {
        if (animalMarkerLists != null && markerId != null) {
            return animalMarkerLists.get(markerId);
        }
        return null;
    }

    /**
     * The clicked marker and two copies of its item are kept: an untouched saved copy and one to
     * edit. The list marker is hidden 500 ms later, while edit mode opens and a new edit marker is
     * forced with isMove=true. The camera then centres on the item, and since newLatLng is a GPS
     * point both calls take the converting overloads.
     */
    public void updateMarkerOnClick(Marker marker, MarkerItem markerData) {
        if (markerData == null || !MapUtils.isGpsOk(markerData.latLng)) {
            return;
        }
        if (sharedViewModel != null) {
            saveEditMarker = marker;
            sharedViewModel.saveEditMarkerData = (MarkerItem.copyOf(markerData));
            sharedViewModel.editMarkerItem = (MarkerItem.copyOf(markerData));
            LatLng newLatLng = new LatLng(markerData.latLng.latitude, markerData.latLng.longitude);
            if (MapUtils.isGpsOk(newLatLng)) {
                hideSaveEditMarkerTask = () -> {
                    LogUtils.dTag(TAG, "updateMarkerOnClick setVisible false marker-getId= " + marker.getId());
                    saveEditMarker.setVisible(false);
                };
                mUiHandler.postDelayed(hideSaveEditMarkerTask, 500);
                sharedViewModel.editMarkerItem.setLatLng(newLatLng);
                sharedViewModel.openOrCloseEditHeadMode(true, true);
                showEditMarker(newLatLng, true);
                moveToLocation(newLatLng);
            }
        }
    }

    /**
     * 将图标和文字合并，并调整图标大小
     *
     * @param labelName 文字内容
     */
    public Bitmap getCombineIconAndTextIcon(int resourceId, String labelName, boolean isSelected) {
        Bitmap bitmapBase = BitmapUtil.resizeMarkerIconBitmap(getActivity(), resourceId, MARKER_ANIMAL_SIZE_W, MARKER_ANIMAL_SIZE_H);
        int strokeColor, innerColor;
        if (mAMap != null && mAMap.getMapType() == AMap.MAP_TYPE_NORMAL) {
            innerColor = isSelected ? getActivity().getColor(R.color.orange_ffaa00) : getActivity().getColor(R.color.black);
            strokeColor = isSelected ? getActivity().getColor(R.color.black) : getActivity().getColor(R.color.white);
        } else {
            innerColor = isSelected ? getActivity().getColor(R.color.orange_ffaa00) : getActivity().getColor(R.color.white);
            strokeColor = getActivity().getColor(R.color.black);
        }
        Bitmap pressBitmap = BitmapUtil.createTextBitmap(getActivity(), labelName, innerColor, strokeColor);
        // 合并图标和文字
        int textHeightAddmargin = (int) getActivity().getResources().getDimension(R.dimen.dp_4);// 图标与文字间距
        return BitmapUtil.combineIconAndText(bitmapBase, pressBitmap, textHeightAddmargin);
    }


    /**
     * Any pending hide is cancelled first, so the marker cannot be hidden after it is shown again.
     * With isChange, the list marker for the edited id takes the edited point and an unselected
     * icon; the saved marker is shown again either way.
     */
    public void resetSaveEditMarkerVisible(boolean isChange) {
        if (saveEditMarker != null && sharedViewModel != null && sharedViewModel.editMarkerItem != null) {
            LogUtils.dTag(TAG, "重新显示保存的marker isChange= " + isChange + "，new editMarkerItem=" + sharedViewModel.editMarkerItem);
            if (hideSaveEditMarkerTask != null) {
                mUiHandler.removeCallbacks(hideSaveEditMarkerTask);
            }
            mUiHandler.post(() -> {
                if (isChange) {
                    if (!TextUtils.isEmpty(sharedViewModel.editMarkerItem.marker_id)) {
                        Marker listMarker = animalMarkerLists.get(sharedViewModel.editMarkerItem.marker_id);
                        if (listMarker != null) {
                            if (MapUtils.isGpsOk(sharedViewModel.editMarkerItem.latLng)) {
                                listMarker.setPosition(MapUtils.getAmapFromGps(sharedViewModel.editMarkerItem.latLng));
                            }
                            resetMarkerIcon(listMarker, sharedViewModel.editMarkerItem, false);
                        }
                    }
                }
                saveEditMarker.setVisible(true);
            });
        }
    }

    /**
     * Redraws the unselected icon for each data item that has a marker; items with no marker are
     * skipped.
     */
    public void resetAllListMarker() {
        if (mAMap != null && sharedViewModel != null && animalMarkerLists != null) {
            mUiHandler.post(() -> {
                for (MarkerItem markerItem : sharedViewModel.mapMarkerDataLists) {
                    Marker listMarker = animalMarkerLists.get(markerItem.marker_id);
                    if (listMarker != null) {
                        Bitmap bitmapResult = getCombineIconAndTextIcon(sharedViewModel.getMapHeadResId(markerItem.icon_category, false), markerItem.label_name, false);
                        BitmapDescriptor customBitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmapResult);
                        if (customBitmapDescriptor != null) {
                            listMarker.setIcon(customBitmapDescriptor);
                        }
                    }
                }
            });
        }
    }

    /**
     * Checks run at once but the icon is built on the main handler, so it uses the item's fields
     * as they are when the runnable runs.
     */
    public void resetMarkerIcon(Marker marker, MarkerItem markerItem, boolean isSelected) {
        if (mAMap == null || animalMarkerLists == null || sharedViewModel == null || markerItem == null) {
            return;
        }
        mUiHandler.post(() -> {
            if (marker != null) {
                Bitmap bitmapResult = getCombineIconAndTextIcon(sharedViewModel.getMapHeadResId(markerItem.icon_category, isSelected), markerItem.label_name, isSelected);
                BitmapDescriptor customBitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmapResult);
                if (customBitmapDescriptor != null) {
                    marker.setIcon(customBitmapDescriptor);
                }
                LogUtils.dTag(TAG, "reset MarkerIcon icon_category= " + markerItem.icon_category);
            }
        });
    }

    /**
     * Shows the current device's window only when showEditHeadView is exactly false; a null value
     * counts as not false, so nothing is shown.
     */
    public void showCurrentMarkerInfoWindow() {
        if (sharedViewModel.currDevice != null) {
            if (Boolean.FALSE.equals(sharedViewModel.showEditHeadView.getValue())) {
                String uid = sharedViewModel.currDevice.getUid();
                Marker marker = devMarkerLists.get(uid);
                if (marker != null) {
                    mUiHandler.post(() -> {
                        marker.showInfoWindow();
                    });
                }
            }
        }
    }

    /**
     * The adapter is shared by every device marker, so the device's nickname is set on it right
     * before this marker's window is shown. A window that is already open is left alone.
     */
    public void showDeviceMarkerInfoWindow(String uid) {
        if (sharedViewModel != null && devMarkerLists != null && uid != null) {
            Marker marker = devMarkerLists.get(uid);
            if (marker != null) {
                mUiHandler.post(() -> {
                    LogUtils.dTag(TAG, uid + " isInfoWindowShown=" + marker.isInfoWindowShown());
                    if (!marker.isInfoWindowShown()) {
                        Device markerDevice = DeviceManagerment.getDevice(uid);
                        if (markerDevice != null && markerDevice.deviceInfo.nickName != null) {
                            if (mInfoWindowAdapter != null)
                                mInfoWindowAdapter.setDeviceName(markerDevice.deviceInfo.nickName);
                        }
                        marker.showInfoWindow();
                    }
                });
            }
        }

    }

    /**
     * Closes every open device info window; animal markers are not touched.
     */
    public void hideAllDeviceMarkerTipBoard() {
        if (devMarkerLists != null && !devMarkerLists.isEmpty()) {
            for (Marker marker : devMarkerLists.values()) {
                if (marker != null && marker.isInfoWindowShown()) {
                    marker.hideInfoWindow();
                }
            }
        }
    }

    /**
     * 获取当前地图中心点（GPS坐标）
     *
     * @return
     */
    public LatLng getCurrentCenterPoint() {
        if (mAMap == null || mAMap.getCameraPosition() == null || mAMap.getCameraPosition().target == null) {
            return null;
        }
        return MapUtils.getGpsFromAmap(mAMap.getCameraPosition().target.latitude, mAMap.getCameraPosition().target.longitude);
    }

    @Override
    public void initData() {
        super.initData();

    }

    @Override
    public void initViewObservable() {
        super.initViewObservable();
    }

    /**
     * Map type events are handled on the main thread. Type 0 is ignored, and an event that arrives
     * before the map is ready is logged and dropped, not kept for later.
     */
    @Override
    public void registerRxBus() {
        addSubscribe(RxBus.getDefault().toObservable(PlayerEventOnGetPetMapType.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PlayerEventOnGetPetMapType>() {
                    @Override
                    public void accept(PlayerEventOnGetPetMapType event) {
                        LogUtils.dTag(TAG, "OnGetPetMapType   set map type=" + event.getType());
                        if (event.getType() != 0) {
                            if (mAMap != null && isMapHasReady) {
                                mAMap.setMapType(event.getType());
                            } else {
                                LogUtils.wTag(getTag(MarkerAmapFragment.this), "mMap or event is null, cannot set map type");
                            }
                        }
                    }
                }));

    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtils.dTag(TAG, "setUserVisibleHint(),isVisibleToUser=" + isVisibleToUser);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtils.dTag(TAG, "onHiddenChanged() " + (hidden ? "hidden" : "visible"));
    }


    /**
     * The map calls this when my-location is enabled; the listener is kept until deactivate.
     */
    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        LogUtils.dTag(TAG, "activate=====启动");
        mListener = onLocationChangedListener;
    }

    /**
     * Stops and destroys the location client and nulls it, so a later setLocation can create a new
     * one.
     */
    @Override
    public void deactivate() {
        LogUtils.dTag(TAG, "de activate=====停止手机定位");
        mListener = null;
        if (null != mlocationClient) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

}
