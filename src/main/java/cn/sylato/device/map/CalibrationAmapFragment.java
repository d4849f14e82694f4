/*
 * Hosts an AMap map view where the user drags the map to pick a device's location, reporting
 * candidate addresses to the hosting GpsCalibrationActivity. onViewCreated fetches the activity's
 * GpsCalibrationViewModel, copies the device selection into this fragment's view model, builds the
 * map and then prepares reverse geocoding. The device marker always follows the camera target, so
 * it stays pinned to the map centre while dragging. When a drag ends, the centre point is stored
 * in both view models and a short delayed message asks for its address. Points shared with other
 * code are converted with MapUtils.getAmapFromGps before touching the map and back with
 * getGpsFromAmap before leaving it.
 */
package cn.sylato.device.map;

import android.Manifest;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.sylato.base.BaseCommFragment;
import cn.sylato.device.ui.LocationItem;
import cn.sylato.mv.utils.UbiaAppUtils;
import cn.sylato.settings.BR;
import cn.sylato.settings.R;
import cn.sylato.settings.databinding.FragmentGpsCalibrationAmapBinding;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.google.android.gms.maps.model.LatLng;
import com.sylato.util.MapUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Acts as its own click listener, camera listener, LocationSource for the map's my-location layer,
 * and receiver of phone location fixes.
 */
public class CalibrationAmapFragment extends BaseCommFragment<FragmentGpsCalibrationAmapBinding, CalibrationFragmentViewModel> implements View.OnClickListener, AMap.OnCameraChangeListener, LocationSource, AMapLocationListener {
    /**
     * Appends the identity hash in hex so log lines from separate fragment instances can be told
     * apart.
     */
    private final String TAG = getClass().getSimpleName() +"@"+ Integer.toHexString(hashCode());
    /**
     * Set by every camera change, cleared when the camera settles or a phone fix arrives; read
     * only in log output here.
     */
    private boolean isMapDragging = false; // 标记是否正在拖动地图
    private boolean isMarkerVisibleInScreen = true;

    private GeocodeSearch geocodeSearch;
    private String mDevUID;
    private boolean isLowPower;
    private boolean hasLocation;
    private String mMapFragmentBelongs;

    /**
     * 地图API参数
     */
    private MapView mMapView;

    private AMap mAMap;
    /**
     * Used only for the one-second timer that clears isDoingSearchNearby.
     */
    private Handler handler = new Handler();
    /**
     * The single device marker, created lazily by updateMarkersAmap and then only moved.
     */
    private Marker mMarker;
    private int mCurrentSecond;
    boolean isMarkerAdded = false;
    /**
     * Edge length in pixels of the square bitmap the marker icon is scaled to.
     */
    private final int MARKER_SIZE = 100;

    public static CalibrationAmapFragment newInstance() {
        return new CalibrationAmapFragment();
    }

    @Override
    public int initContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return R.layout.fragment_gps_calibration_amap;
    }

    @Override
    public int initVariableId() {
        return BR.viewModel;
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initViewObservable() {
        super.initViewObservable();
    }

    @Override
    public void registerRxBus() {
    }


    /**
     * The activity-scoped model shared with the host; it holds the server GPS point, the edited
     * centre point and the phone location, and stays null if the fragment has no activity when the
     * view is created.
     */
    private GpsCalibrationViewModel sharedViewModel;
    private Dialog showTipDialog;

    /**
     * 定位 设置客户端可选参数的选项类
     */
    AMapLocationClientOption mLocationOption;

    /**
     * 定位 显示定位位置
     */
    LocationSource.OnLocationChangedListener mListener;
    /**
     * 定位 定位服务类
     */
    AMapLocationClient mlocationClient;
    private AMapLocation mAMapLocation;

    /**
     * 所有的轨迹
     */
    private List<Polyline> mPolyline;
    /**
     * Set when a location request is started, not when a fix arrives; onResume retries
     * starLocation only while it is false.
     */
    private boolean isSuccessLocation;

    /**
     * Must run before initLayoutView, because onMapReady, reached from there, clears nothing and
     * sets isMapHasReady to true after it is reset here.
     */
    private void initExralData() {
        isMapHasReady = false;
        // The fragment's arguments bundle has to be set before its view is created; only the uid
        // entry is read from it.
        mDevUID = getArguments().getString("uid");

        // Resets the failure flag before asking the view model to load device data again; onResume
        // repeats the same pair of calls.
        viewModel.isGetPetGpsFailed = false;
        viewModel.initGetDeviceData();
        // Without the shared model the selection, device and pet name stay at the view model's own
        // values, and the marker title is taken from that pet name.
        if (sharedViewModel != null) {
            viewModel.selectUidStr = sharedViewModel.selectUidStr;
            viewModel.currDevice = sharedViewModel.currDevice;
            if (viewModel.currDevice != null && viewModel.currDevice.deviceInfo != null) {
                viewModel.petName = viewModel.currDevice.deviceInfo.nickName;
            }
            LogUtils.iTag(TAG,"initExralData selectUidStr="+viewModel.selectUidStr);
        }
    }

    /**
     * Creates the reverse-geocoding client whose callback turns an address result into a one-item
     * list for the activity; searchGeoAddress does nothing until this has run.
     */
    private void initGeoSearch() {

        try {
            // The constructor declares AMapException, which is rethrown unchecked below so that a
            // failure surfaces as a crash in onViewCreated.
            geocodeSearch = new GeocodeSearch(requireContext());
            geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                @Override
                public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
                }

                @Override
                public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
                    // 1000 is the success code this callback receives; every other value only gets
                    // logged.
                    if (i == 1000) {// 转换成功
                        if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null) {
                            String formattedAddress = regeocodeResult.getRegeocodeAddress().getFormatAddress();
                            LogUtils.dTag(TAG, "高德逆地理编码成功: "  + formattedAddress);

                            // The result can arrive after the fragment has been detached, so the
                            // activity is checked before it is cast and used.
                            if (getActivity() != null) {
                                // The address is paired with the point that was queried,
                                // converted back to WGS84.
                                LatLonPoint queriedPoint = regeocodeResult.getRegeocodeQuery().getPoint();
                                // Uses the point stored in the query rather than any current
                                // centre, so the address stays paired with the location it was
                                // asked for even if the map has moved since.
                                LocationItem locationItem = new LocationItem(formattedAddress, MapUtils.getGpsFromAmap(queriedPoint.getLatitude(), queriedPoint.getLongitude()));
                                ArrayList<LocationItem> myLocationItems = new ArrayList<>();
                                myLocationItems.add(locationItem);
                                ((GpsCalibrationActivity) getActivity()).setNewLocationData(myLocationItems, true);
                            }
                        } else {
                            // 一般不太可能，除非参数错误
                            LogUtils.eTag(TAG, "高德逆地理编码失败，错误码: " + i);

                        }
                    } else {
                        // 转换失败，i为错误码
                        LogUtils.eTag(TAG, "高德逆地理编码失败，错误码: " + i);
                    }
                }
            });
        } catch (AMapException e) {
            throw new RuntimeException(e);
        }
    }

    private boolean isPoiSearchV2Available() {
        return true;
    }

    /**
     * @param location WGS84 经纬度
     */
    public void searchNearbyWithCoordinates(LatLng location, int radiusMeters) {
        // Converts the caller's point to map coordinates before the POI search, and results are
        // converted back the other way before they reach the activity.
        com.amap.api.maps.model.LatLng amapFromGps = MapUtils.getAmapFromGps(location);
        LogUtils.dTag(TAG, "搜索地址  通用gps： " + location + ",amap:" + amapFromGps + ",radius:" + radiusMeters);
        searchNearbyWithCoordinates(amapFromGps.latitude, amapFromGps.longitude, radiusMeters);
    }

    /**
     * Runs an asynchronous POI search inside a circle of radiusMeters around a point in map
     * coordinates and sends up to MAX_ADDRESS titled results, nearest first, to the activity.
     */
    private void searchNearbyWithCoordinates(double latitude, double longitude, int radiusMeters) {
        try {
            // isDoingSearchNearby is cleared either by the result callback or by this one-second
            // timer, whichever comes first, so the flag never stays set if a callback returns
            // early or never arrives.
            isDoingSearchNearby = true;
            handler.postDelayed(()-> {
                isDoingSearchNearby = false;
            },1000);
            // Empty keyword, type and city leave the circular bound set below as the only filter;
            // at most 10 results from the first page are requested.
            PoiSearch.Query query = new PoiSearch.Query("", "", "");
            query.setPageSize(10);
            query.setPageNum(1);
            PoiSearch poiSearch = new PoiSearch(getActivity(), query);
            LatLonPoint centerPoint = new LatLonPoint(latitude, longitude);
            poiSearch.setBound(new PoiSearch.SearchBound(centerPoint, radiusMeters));
            poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
                @Override
                public void onPoiSearched(PoiResult result, int rCode) {
                    // A null result sends nothing to the activity and leaves the flag to the
                    // timer.
                    if (result != null ) {
                        // A missing POI list returns without notifying the activity, so its
                        // previous list stays on screen.
                        if(result.getPois()==null){
                            return;
                        }


                        List<PoiItem> poiItems ;
                        poiItems = new ArrayList<>();
                        poiItems.addAll(result.getPois());

                        int size = poiItems.size();


                        ArrayList<LocationItem> myLocationItems = new ArrayList<>();

                        // On any non-success code the list stays empty but is still delivered
                        // below, which clears the activity's list.
                        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                            if (size > 0) {

                                // 自定义比较器，按距离从小到大排序
                                Comparator<PoiItem> distanceComparator = new Comparator<PoiItem>() {
                                    // Orders by the distance reported for each POI from the search
                                    // centre, smallest first; the sort works on the copy made
                                    // above, so the result's own list is left as it is.
                                    @Override
                                    public int compare(PoiItem o1, PoiItem o2) {
                                        return Double.compare(o1.getDistance(), o2.getDistance());
                                    }
                                };
// 使用 Collections.sort() 根据自定义比较器进行排序
                                Collections.sort(poiItems, distanceComparator);
                                // Example: 10 POIs sorted by distance, with the third missing its
                                // title, yield the 1st, 2nd, 4th, 5th, 6th and 7th, and the loop
                                // stops once 6 items are collected.
                                for (int j = 0; j < poiItems.size(); j++) {
                                    PoiItem tmp = poiItems.get(j);

                                    // Only entries with a title are kept, since the title is the
                                    // label shown to the user.
                                    if (tmp != null && tmp.getTitle() != null) {
                                        String title = tmp.getTitle();
                                        LatLonPoint center = tmp.getLatLonPoint();
                                        double amapLat = center.getLatitude();
                                        double amapLon = center.getLongitude();

                                        tmp.getSnippet();
                                        // POI positions come back in map coordinates and are
                                        // converted before being handed to LocationItem.
                                        LatLng WGS84_TO_GPS84 = MapUtils.getGpsFromAmap(amapLat, amapLon);
                                        myLocationItems.add(new LocationItem(title, WGS84_TO_GPS84));
                                    }
                                    // Checked after each add, so the list never grows past
                                    // MAX_ADDRESS.
                                    if (myLocationItems.size() >= MAX_ADDRESS) {
                                        break;
                                    }
                                }
                            }
                        }
                        // Guards against a callback that arrives after the fragment has been
                        // detached.
                        if(getActivity()==null){
                            return;
                        }
                        LogUtils.dTag(TAG, "搜索到地址 size:"+myLocationItems.size());
                        ((GpsCalibrationActivity) getActivity()).setNewLocationData(myLocationItems, true);
                        // Clears the flag early on a delivered result instead of waiting for the
                        // timer.
                        isDoingSearchNearby = false;
                    }
                }

                @Override
                public void onPoiItemSearched(PoiItem poiItem, int rCode) {
                    // 在这里处理点击地址后的详细信息
                    if(poiItem!=null){
                        LogUtils.dTag(TAG, "点击地址 onPoiItemSearched rCode:"+rCode+" ,item="+poiItem.toString());
                    }
                }
            });

            // 异步搜索
            poiSearch.searchPOIAsyn();
        } catch (Exception e) {
            // Any exception while building or starting the search is logged and the flag is
            // cleared at once so the search is not reported as still running.
            e.printStackTrace();
            isDoingSearchNearby=false;
        }
    }

    /**
     * 在地图上显示设备位置，并查询该位置的地址
     *
     * @param location WGS84 经纬度
     */

    public void startLocalGpsStation(LatLng location) {
        // Rejects a point if either coordinate is exactly zero, which is stricter than
        // moveToLocation, where both must be zero.
        if (location == null || location.latitude == 0 || location.longitude == 0) {

            return;
        }
        // The marker update is posted to the map view's queue, while the address lookup below
        // starts right away.
        mMapView.post(()->{
            LogUtils.dTag(TAG, "定位显示 startLocalGpsStation  " + " longitude=" + location.longitude + "latitude=" + location.latitude + ",name=" + viewModel.petName + ",isMapDragging="+isMapDragging);

            updateMarkersMap(location);
        });


        // Cancels a pending centre-point lookup from an earlier drag so its result cannot replace
        // the address of the point shown now.
        if (petHandler.hasMessages(HANLDER_GET_NEARBY_ADDR)) {
            petHandler.removeMessages(HANLDER_GET_NEARBY_ADDR);
        }
        searchGeoAddress(location);
    }

    private final int HANLDER_GET_PET_MODE = 1;
    private final int HANLDER_GET_NEARBY_ADDR = 2;
    private final int HANLDER_GET_DEV_GPS = 5;
    /**
     * Upper bound on the number of nearby addresses sent to the activity from one POI search.
     */
    private final int MAX_ADDRESS = 6;
    private final long TIME_GET_GPS = 3000;
    /**
     * Handles only HANLDER_GET_NEARBY_ADDR, looking up the address of the last settled map centre;
     * returning false passes the message on to the Handler's own handleMessage.
     */
    private Handler petHandler = new Handler(message -> {
        if (message.what == HANLDER_GET_NEARBY_ADDR) {
            searchGeoAddress(viewModel.editCenterPoint);
        }
        return false;
    });
    /**
     * Projects the marker into map view pixels and checks it against the view's bounds; with no
     * map or no marker it counts as not visible.
     */
    private void isMarkerVisibleInScreen() {
        if (mAMap == null || mMarker == null) {
            isMarkerVisibleInScreen = false;
        } else {
            com.amap.api.maps.model.LatLng latLng = mMarker.getPosition();
            // 将经纬度转换为屏幕坐标
            Projection projection = mAMap.getProjection();
            Point markerScreenPoint = projection.toScreenLocation(latLng);

            // 判断是否在屏幕范围内
            if (markerScreenPoint != null) {
                // 获取地图视图的可见区域
                int mapWidth = mMapView.getWidth();
                // The bounds are inclusive, so on a 1080 by 1920 view a marker projected to (1080,
                // 1920) still counts as visible.
                int mapHeight = mMapView.getHeight();

                // 检查Marker的屏幕坐标是否在地图视图范围内
                isMarkerVisibleInScreen = markerScreenPoint.x >= 0 && markerScreenPoint.x <= mapWidth &&
                        markerScreenPoint.y >= 0 && markerScreenPoint.y <= mapHeight;

            } else {
                isMarkerVisibleInScreen = false; // 无法获取Marker的屏幕坐标，可能不在地图可见区域
            }
        }
    }

    public void initFragmentPage() {
        LogUtils.dTag(TAG, "setUserVisibleHint(),selectUidStr=" + viewModel.selectUidStr);
    }


    /**
     * The layout binding must exist here, since the refresh button and the map view are both taken
     * from it.
     */
    private void initLayoutView(Bundle savedInstanceState) {

        binding.ivReflash.setOnClickListener(this);
        mMapView = binding.mapGuard;


        // Must come before getMap, because the MapView has to be created with the saved state
        // before it can hand out its map.
        mMapView.onCreate(savedInstanceState);
        // onMapReady is called directly with the map the view returns, not through a ready
        // callback.
        onMapReady(mMapView.getMap());
        initFragmentPage();
    }
    /**
     * Asks for fine and coarse location together; on grant, location starts and the activity's
     * no-location dialog is hidden, and on denial the result is only logged.
     */
    private void requestPermission() {
        PermissionUtils.permission(Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                .callback(new PermissionUtils.SimpleCallback() {
                    @Override
                    public void onGranted() {
                        LogUtils.dTag(TAG, "onGranted");
                        starLocation();
                        //定位成功后，也要隐藏这个dialog
                        if(getActivity()!=null){
                            ((GpsCalibrationActivity) getActivity()).hideNoLocationDialog();
                        }

                    }

                    @Override
                    public void onDenied() {
                        LogUtils.dTag(TAG, "onDenied");
                    }
                }).request();
    }

    /**
     * Sets up the map (zoom buttons off, map type picked by UbiaAppUtils.isUcon(), camera
     * listener), starts phone location if permission allows, schedules the server-point check and
     * asks the shared model for the device's position.
     */
    public void onMapReady(AMap aMap) {
        LogUtils.dTag(TAG, "onMapReady()=====================");
        isMapHasReady = true;
        mAMap = aMap;
        // UI settings are null-checked before use.
        if (mAMap.getUiSettings() != null) {
            mAMap.getUiSettings().setZoomControlsEnabled(false);
        }

        if (UbiaAppUtils.isUcon()) {
            mAMap.setMapType(3);
        } else {
            mAMap.setMapType(AMap.MAP_TYPE_NORMAL);
        }
        mAMap.setOnCameraChangeListener(this);


        // Location needs both permissions; if either is missing the request runs, and starting
        // location moves to its grant callback.
        hasLocation = PermissionUtils.isGranted(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        if (!hasLocation) {
            requestPermission();
        } else {
            starLocation();
        }
        // initMarker only posts a delayed check, so the server request below is issued before that
        // check runs.
        initMarker();
        binding.ivReflash.setVisibility(View.VISIBLE);
        //从服务器获取定位点
        if(sharedViewModel!=null){
            sharedViewModel.getDeviceGpsFromServer();
        }
    }
    /**
     * Decodes the drawable and scales it to width by height with filtering off; if decoding fails
     * or throws, null comes back and the marker is added without a custom icon.
     */
    private BitmapDescriptor resizeMarkerIcon(int resourceId, int width, int height) {
        try {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resourceId);
            if (bitmap != null) {
                Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
                return BitmapDescriptorFactory.fromBitmap(resizedBitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Reset in initExralData and set in onMapReady.
     */
    boolean isMapHasReady = false;
    /**
     * Gives the server position one second to arrive, then shows it if both coordinates are
     * non-zero; geocodeSearch is created after this is posted, so the lookup inside
     * startLocalGpsStation depends on the delayed run.
     */
    private void initMarker() {
        LogUtils.dTag(TAG, "addMarker() end isMarkerAdded=" + isMarkerAdded+" isMapDragging="+isMapDragging);

        // Posted on petHandler, so onPause and onDestroy cancel it if they come before the second
        // has passed.
        petHandler.postDelayed(()->{
            if (sharedViewModel != null && sharedViewModel.serverLastPetGps != null && sharedViewModel.serverLastPetGps.latitude != 0 && sharedViewModel.serverLastPetGps.longitude != 0) {
                viewModel.serverLastPetGps = new LatLng(sharedViewModel.serverLastPetGps.latitude, sharedViewModel.serverLastPetGps.longitude);
                LogUtils.iTag(TAG,"从服务端数据显示gps，currPetGpsLatLng="+viewModel.serverLastPetGps);
                startLocalGpsStation(sharedViewModel.serverLastPetGps);
            }

        },1000);
        // At first load the marker is usually still null, so this only affects a marker kept from
        // an earlier call.
        if (mMarker != null) {
            mMarker.setVisible(true);
        }
    }
    /**
     * Creates, configures and starts the location client only when none exists; deactivate nulls
     * it, so a later call builds a new one.
     */
    private void setLocation() { // 设置定位
        if (mlocationClient == null) {
            try {
                mlocationClient = new AMapLocationClient(getContext());
            } catch (Exception e) {
                // The client constructor declares a checked exception, which is rethrown unchecked
                // here.
                throw new RuntimeException(e);
            }
            mLocationOption = new AMapLocationClientOption();// 初始化定位参数
            // A single fix is requested, so onLocationChanged receives one result for each client
            // that is started.
            mLocationOption.setOnceLocation(true);// 只定位一次
            // The listener is attached before startLocation so the first fix cannot be missed.
            mlocationClient.setLocationListener(this);
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);// //设置定位模式为高精度模式
            mlocationClient.setLocationOption(mLocationOption);// //设置定位参数
            mlocationClient.startLocation(); //开启定位
        }
    }

    /**
     * Registers this fragment as the map's location source before enabling the my-location layer,
     * so the layer's activate call can hand over its listener.
     */
    private void starLocation() {
        if (mAMap != null) {
            mAMap.setLocationSource(this);// 设置定位监听
            setLocation();
            mAMap.setMyLocationEnabled(true);// 可触发定位并显示当前位置
            MyLocationStyle style = new MyLocationStyle();// 初始化定位蓝点样式类
            style.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE);// 定位一次，且将视角移动到地图中心点
            mAMap.setMyLocationStyle(style);
            // Set as soon as the request is issued, whether or not a fix later succeeds.
            isSuccessLocation=true;
        }
    }

    /**
     * Receives phone fixes, where error code 0 marks success; failures with a non-null location
     * are logged and a null location is ignored.
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {

        LogUtils.dTag(TAG, "onLocationChanged()   isMarkerAdded=" + isMarkerAdded);
        // A location fix counts as the end of any drag.
        isMapDragging=false;
        if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
            // 可以在这里获取定位到的经纬度
            mAMapLocation = aMapLocation;
            // Forwards the fix to the listener given in activate, so the map draws the phone's
            // position; after deactivate that listener is null and the fix is not drawn.
            if (mListener != null) {
                mListener.onLocationChanged(aMapLocation);
            }
            new com.amap.api.maps.model.LatLng(mAMapLocation.getLatitude(), mAMapLocation.getLongitude());
            if (sharedViewModel != null) {
                // Stores the phone position in the shared model in the coordinates used outside
                // the map, then fires showNavigationView to the observers.
                sharedViewModel.lastPhoneLatLng = MapUtils.getGpsFromAmap(mAMapLocation.getLatitude(), mAMapLocation.getLongitude());
                if(sharedViewModel.lastPhoneLatLng!=null){
                    sharedViewModel.showNavigationView.postCall();
                }
                LogUtils.dTag(TAG, "onLocationChanged() 拿到手机定位 lastPhoneLatLng=" + sharedViewModel.lastPhoneLatLng);
            }

        } else if (aMapLocation != null) {
            // 处理定位失败的情况
            LogUtils.eTag(TAG, "onLocationChanged() 拿到手机定位 "
                    + "定位失败," + aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo());
        }
    }

    /**
     * 激活定位
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        // Keeps the listener the map supplies so later fixes can be passed to it.
        mListener = listener;
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        // Stops and destroys the client, then nulls it so setLocation will create a new one on the
        // next start.
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }


    /**
     * The order below matters: the shared model first, then the extra data that reads it, then the
     * map (which may start location and schedule the server check), and geocoding last.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Assumes the host is a GpsCalibrationActivity; the cast would fail under any other
        // activity.
        if (getActivity() != null) {
            sharedViewModel = ((GpsCalibrationActivity) getActivity()).getViewModel();
        }

        initExralData();
        initLayoutView(savedInstanceState);

        initGeoSearch();
    }

    /**
     * Replaces any pending message with the same what code; a delay of 0 sends it at once,
     * anything else is a delay in milliseconds.
     */
    public void setHandlerMessage(int what, long time) {
        if (petHandler.hasMessages(what)) {
            petHandler.removeMessages(what);
        }
        if (time == 0) {
            petHandler.sendEmptyMessage(what);
        } else {
            petHandler.sendEmptyMessageDelayed(what, time);
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtils.dTag(TAG, "setUserVisibleHint(),isVisibleToUser=" + isVisibleToUser);
    }
    /**
     * Forwards resume to the map view, reloads device data, and retries starting location if it
     * never started, for example after permission was granted outside this fragment.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            if (mMapView != null) {
                mMapView.onResume();
            }
            // Same reset and reload as in initExralData, so device data is fetched again on each
            // resume.
            viewModel.isGetPetGpsFailed = false;
            viewModel.initGetDeviceData();
        }
        // Needs both permissions already granted; no permission request is made from here.
        if(!isSuccessLocation){
            if(mMapView!=null && PermissionUtils.isGranted(Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION)){
                starLocation();
            }
        }
    }

    /**
     * Pausing drops every queued petHandler message and post, including pending address lookups
     * and the delayed server-point check.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() != null) {
            if (mMapView != null) {
                mMapView.onPause();
            }
            petHandler.removeCallbacksAndMessages(null);
        }
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtils.dTag(TAG, "onHiddenChanged() " + (hidden ? "hidden" : "visible"));
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration config) {
        super.onConfigurationChanged(config);
        LogUtils.dTag(TAG, "onConfigurationChanged()");

    }

    /**
     * Tears down the map view, cancels queued handler work and destroys any remaining location
     * client.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        // Prevents delayed lookups and posts from running against a destroyed map.
        petHandler.removeCallbacksAndMessages(null);
        if (mlocationClient != null) {
            mlocationClient.onDestroy();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Forwards to the map view so the saved bundle can be passed back to its onCreate in
        // initLayoutView.
        mMapView.onSaveInstanceState(bundle);
    }

    /**
     * The refresh button centres on the device's server position when both coordinates are
     * non-zero, otherwise on the last phone fix, and does nothing without the shared model or a
     * map.
     */
    @Override
    public void onClick(View view) {
        if (binding.ivReflash == view && mAMap != null) {
            if (sharedViewModel != null) {
                LatLng serverLastPetGps = sharedViewModel.serverLastPetGps;
                if (serverLastPetGps != null && serverLastPetGps.latitude != 0 && serverLastPetGps.longitude != 0) {
                    moveToLocation(serverLastPetGps);
                } else if (mAMapLocation != null) {
                    LogUtils.dTag(TAG, "onClick()左下角，回到手机位置。因为没有设备位置");
                    moveToLocation(MapUtils.getGpsFromAmap(mAMapLocation.getLatitude(), mAMapLocation.getLongitude()));
                }
            }
        }
    }

    /**
     * Animates the camera to the point at zoom 18, ignoring a null point, a point at exactly (0,
     * 0) or a detached fragment.
     */
    public void moveToLocation(LatLng locatin) {
        if (null == locatin
                || (locatin.latitude == 0 && locatin.longitude == 0)
                || null == getActivity()) {
            LogUtils.dTag(TAG, "moveToLocation()  locatin.latitude ==0 && locatin.longitude=0 retrun");
            return;
        }
        // Converted before posting so the posted work only needs the map-coordinate point.
        com.amap.api.maps.model.LatLng amapFromGps = MapUtils.getAmapFromGps(locatin);
        LogUtils.dTag(TAG, "移动到某个坐标   moveToLocation gps："+locatin.toString() +",amap="+amapFromGps);
        mMapView.post(() -> {
            // animateCamera fires the camera listeners, so the marker follows the move and a
            // settled move also triggers an address lookup.
            mAMap.animateCamera(CameraUpdateFactory.newLatLngZoom(amapFromGps, 18f)); // animateCamera方法会有移动动作效果
        });

    }

    /**
     * Called repeatedly while the camera moves; moving the marker to each new target keeps it at
     * the centre of the view.
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        isMapDragging = true;
        com.amap.api.maps.model.LatLng latLng = cameraPosition.target;
        // 根据新的中心点调整 Marker 的位置
        updateMarkersAmap(latLng);

    }

    /**
     * When movement stops, the centre is stored in the shared model and copied to this view model,
     * and an address lookup is scheduled 100 ms later.
     */
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        isMapDragging = false;
        com.amap.api.maps.model.LatLng latLng = cameraPosition.target;
        if(sharedViewModel!=null) {
            // The camera target is in map coordinates and is converted before being shared.
            sharedViewModel.editCenterPoint = MapUtils.getGpsFromAmap(latLng);
            LogUtils.dTag(TAG,"手指拖动结束 :"+sharedViewModel.editCenterPoint );
            viewModel.editCenterPoint = sharedViewModel.editCenterPoint;
            updateMarkersAmap(latLng);
            // If a lookup is already pending it is kept and not rescheduled, and it reads
            // editCenterPoint when it runs, so it still uses the newest centre.
            if (!petHandler.hasMessages(HANLDER_GET_NEARBY_ADDR)) {
                petHandler.sendEmptyMessageDelayed(HANLDER_GET_NEARBY_ADDR, 100);
            }

        }

    }

    /**
     * Set for up to one second around each POI search and cleared by its result callback or by the
     * timer.
     */
    private boolean isDoingSearchNearby = false;

    /**
     * Entry point for points in the coordinates used outside the map; converts them and delegates.
     */
    private void updateMarkersMap(LatLng location) {
        updateMarkersAmap(MapUtils.getAmapFromGps(location));
    }
    /**
     * Moves the one marker to a point in map coordinates, creating it on first use with the
     * resized icon and the pet name as title.
     */
    private void updateMarkersAmap(com.amap.api.maps.model.LatLng location) {
        // Ignores calls before the map is set and points at exactly (0, 0).
        if (mAMap == null || location == null || (location.latitude == 0 && location.longitude == 0)) {
            LogUtils.dTag(TAG, "update Markers () 错误mMap == null");
            return;
        }


        // Reusing the marker avoids a new marker being added on every camera change.
        if (mMarker != null) {
            mMarker.setPosition(location);

        } else {
            LogUtils.dTag(TAG, "update  addMarker， isMapDragging="+isMapDragging+","+location);
            BitmapDescriptor originalIcon = resizeMarkerIcon(R.drawable.list_device_icon, MARKER_SIZE, MARKER_SIZE);
            mMarker = mAMap.addMarker(new MarkerOptions()
                    .position(location)
                            .title(viewModel.petName)
                    .icon(originalIcon)

            );
            isMarkerAdded =true;
        }
        // Made visible in both branches so a hidden marker shows again when it is moved.
        mMarker.setVisible(true);
    }

    /**
     * @param coor WGS84 经纬度
     */
    public void searchGeoAddress(LatLng coor) {
        // Does nothing until initGeoSearch has set up the client; otherwise converts the point to
        // map coordinates and starts an asynchronous reverse geocode within 200 m whose result
        // reaches the listener set in initGeoSearch.
        if (null != geocodeSearch) {
            com.amap.api.maps.model.LatLng GPS84_TO_WGS84 = MapUtils.getAmapFromGps(coor);
            LatLonPoint latLonPoint = new LatLonPoint(GPS84_TO_WGS84.latitude, GPS84_TO_WGS84.longitude); // 高德坐标
            RegeocodeQuery regeocodeQuery = new RegeocodeQuery(latLonPoint, 200f, GeocodeSearch.AMAP); // 参数： 中心点、搜索范围、坐标类型
            geocodeSearch.getFromLocationAsyn(regeocodeQuery); // 异步查询
        }
    }
}
