/*
 * Lets the user pick a location by dragging an AMap map under a center marker, looks up an address
 * for wherever the camera settles, and hands the chosen point and address to LocalAddActivity.
 * onCreate reads the edit inputs, starts a background HandlerThread for lookups, wires the MapView
 * and creates a GeocodeSearch client; onMapReady applies map settings, centers the camera (edit
 * point first, phone position second) and starts a one-shot phone location when permission is
 * held. Each camera move keeps the marker on the camera target. When a move ends,
 * onCameraChangeFinish stores AmapLatLng and queues getGeoCoderOnePoi, which tries the platform
 * Geocoder and falls back to an asynchronous AMap reverse geocode answered in onRegeocodeSearched;
 * both paths post to myUiHandler to retitle the marker. onResume rechecks permission and the
 * system location switch, and shows a dialog leading to settings while either is missing.
 */
package cn.sylato.home.activity.local;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import cn.sylato.base.BaseSingleActivity;
import cn.sylato.bean.LocalInfo;
import cn.sylato.home.R;
import cn.sylato.mv.permission.PermissionConstant;
import cn.sylato.mv.utils.UbiaAppUtils;
import cn.sylato.observation.adapter.FamilyInfoWindowAmapAdapter;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.cysatec.widget.DialogUtil;
import com.blankj.utilcode.util.LogUtils;
import com.sylato.util.MapUtils;
import com.sylato.util.MobileInfoUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class  AddAMapActivity extends BaseSingleActivity
        implements AMap.OnCameraChangeListener, GeocodeSearch.OnGeocodeSearchListener, AMap.OnMyLocationChangeListener, AMapLocationListener, LocationSource {

    public static final int REQUESTCODE = 10002;
    private static final String TAG = "AddAMapActivity";
    private MapView mMapView;
    private AMap mAMap;
    private GeocodeSearch mGeocoderSearch;

    /**
     * Runs on mGeocoderThread's looper; getGeoCoderOnePoi posts lookups here so the blocking
     * Geocoder call stays off the UI thread and requests run one at a time in posting order. It is
     * set in setupGeocoderThread and cleared in releaseGeocoderThread.
     */
    private Handler mGeocoderHandler;
    private HandlerThread mGeocoderThread;

    /**
     * Result of the platform Geocoder path. It is cleared before the AMap fallback runs, and
     * gotoLocalAdd prefers it over mRegeocodeAddress when both are set.
     */
    private Address mGeoCoderAddress;
    /**
     * Result of the AMap reverse geocode, set in onRegeocodeSearched; gotoLocalAdd sends it only
     * when mGeoCoderAddress is null.
     */
    private RegeocodeAddress mRegeocodeAddress;
    /**
     * 文案
     */
    public TextView rightTv;


    /**
     * Single center marker, created by updateMarkersAmap on the first camera change and afterwards
     * only moved to the camera target.
     */
    private Marker mMarker;
    boolean isMarkerAdded = false;
    private final int MARKER_SIZE = 100; // marker图标尺寸
    private Handler myUiHandler = new Handler();
    /**
     * Latest address text from either lookup path. It is written on the geocoder thread or in the
     * AMap callback, read inside UI-thread posts, and used as the title when the marker is first
     * created.
     */
    private String locationTips = "";

    private Dialog showTipDialog;

    /**
     * Point being edited, in map coordinates. When MapUtils.isGpsOk accepts it, it wins over the
     * phone position for the first camera move, and later phone positions no longer move the
     * camera.
     */
    private LatLng mEditLatLng = null;
    /**
     * Last settled camera target in map coordinates, null until the first onCameraChangeFinish;
     * gotoLocalAdd converts it back to the gms LatLng type before sending it.
     */
    private LatLng AmapLatLng;
    private AMapLocation phoneLocation;
    private LocalInfo localInfo;
    private FamilyInfoWindowAmapAdapter mInfoWindowAdapter;// marker 的显示

    private AMapLocationClient mLocationClient = null;//定位发起端
    private AMapLocationClientOption mLocationOption = null;//定位参数


    public boolean hasLocationPms = false;//地图位置权限
    public boolean isLocationEnabled = false;//手机的地图开关是否打开
    private boolean isGotoSettingPage = false;
    /**
     * Whether the info window is taken to be visible, so onCameraChange hides it during a drag and
     * onCameraChangeFinish reshows it only when hidden.
     */
    boolean isInfoWindowShow = true;

    /**
     * 手动移动到某个位置
     *
     * @param gpsLatLng
     */
    public void moveToLocation(com.google.android.gms.maps.model.LatLng gpsLatLng) {
        // Points rejected by MapUtils.isGpsOk are dropped before any conversion.
        if (!MapUtils.isGpsOk(gpsLatLng)) {
            return;
        }
        LatLng amapLatlng = MapUtils.getAmapFromGps(gpsLatLng);//在这里统一转成高德坐标系
        moveToLocation(amapLatlng);
    }


    /**
     * Animates to zoom 18 on a point already in map coordinates; the camera callbacks that follow
     * move the marker and start an address lookup for it.
     */
    public void moveToLocation(LatLng locatin) {

        if (!MapUtils.isGpsOk(locatin)) {
            LogUtils.dTag(TAG, "moveToLocation()  locatin.latitude ==0 && locatin.longitude=0 retrun");
            return;
        }


        LogUtils.dTag(TAG, "移动到某个坐标   moveToLocation gps：" + locatin.toString() + ",amap=" + locatin);


        // The animation is posted to the map view's queue, so a call made during onCreate or
        // onMapReady runs after the current setup work finishes.
        mMapView.post(() -> mAMap.animateCamera(CameraUpdateFactory.newLatLngZoom(locatin, 18.0F)));
    }


    public AddAMapActivity() {
    }

    /**
     * 从指定坐标获取地址
     *
     * @param address
     * @return
     */
    private String buildAddressString(Address address) {


        // Joins the non-empty parts country, admin area, locality, sub-locality, thoroughfare and
        // feature name in that order. For country "US", locality "San Francisco" and every other
        // part null, the result is "US San Francisco"; with every part null or empty it returns
        // the literal "unkown address".
        StringBuilder stringBuilder = new StringBuilder();

        String country = address.getCountryName();  // 国家,美国
        String province = address.getAdminArea();  // 省份，加利福尼亚州
        String city = address.getSubAdminArea();
        String state = address.getLocality();   // 城市，旧金山， State？
        String area = address.getSubLocality();      // 街区，例如Union Square
        String street = address.getThoroughfare();  //街道，例如 Powell Street
        String name = address.getFeatureName();     //  Hilton?

        if (country != null && !country.isEmpty()) {
            stringBuilder.append(country);
        }
        if (province != null && !province.isEmpty()) {
            // The length check puts a space only between parts, never before the first one.
            if (stringBuilder.length() > 0) {
                stringBuilder.append(" ");
            }
            stringBuilder.append(province);
        }
        if (state != null && !state.isEmpty()) {// 旧金山
            if (stringBuilder.length() > 0) {
                stringBuilder.append(" ");
            }
            stringBuilder.append(state);
        }
        if (area != null && !area.isEmpty()) {
            if (stringBuilder.length() > 0) {
                stringBuilder.append(" ");
            }
            stringBuilder.append(area);
        }
        if (street != null && !street.isEmpty()) {
            if (stringBuilder.length() > 0) {
                stringBuilder.append(" ");
            }
            stringBuilder.append(street);
        }
        if (name != null && !name.isEmpty()) {
            if (stringBuilder.length() > 0) {
                stringBuilder.append(" ");
            }
            stringBuilder.append(name);
        }
        if (stringBuilder.length() > 0) {
            return stringBuilder.toString();
        } else {
            return "unkown address";
        }
    }

    /**
     * 去设备列表页面
     *
     * @param isJustBack 是否是退回
     */
    private void gotoLocalAdd(boolean isJustBack) {
        // Starts a new LocalAddActivity and finishes this screen instead of returning a result. A
        // settled point is converted with MapUtils.getGpsFromAmap, written into localInfo when
        // present, and sent as "latlng". isJustBack true (the dialog's cancel button) leaves out
        // any address; otherwise the Geocoder Address goes as "data", or failing that the AMap
        // address as "geocode_address".
        Intent intent = new Intent(this, LocalAddActivity.class);
        LogUtils.dTag(TAG, "goto LocalAdd localInfo=" + localInfo + ",AmapLatLng=" + AmapLatLng + ",isCancel=" + isJustBack);
        if (AmapLatLng != null) {
            //添加编辑
            com.google.android.gms.maps.model.LatLng gpslatlng = MapUtils.getGpsFromAmap(AmapLatLng.latitude, AmapLatLng.longitude);
            // localInfo is changed before the bundle below is built, so the "localinfo" extra
            // carries the new coordinates as well.
            if (localInfo != null) {
                localInfo.setLatitude(gpslatlng.latitude);
                localInfo.setLongitude(gpslatlng.longitude);
            }
            intent.putExtra("latlng", gpslatlng);//跳转回列表的时候，也把地址往回传，变成gps地址
        }


        if (localInfo != null) {
            Bundle bundle = new Bundle();//把经纬度传给列表页
            bundle.putSerializable("localinfo", localInfo);
            intent.putExtras(bundle);
        }

        if (!isJustBack) {
            if (mGeoCoderAddress != null) {
                intent.putExtra("data", mGeoCoderAddress);
            } else if (mRegeocodeAddress != null) {
                intent.putExtra("geocode_address", mRegeocodeAddress);
            }
        }

        startActivity(intent);
        this.finish();
    }


    private void initExcelData() {
        // Reads the launching intent: the serializable "localinfo" and a gms LatLng under
        // "map_edit", which is converted to map coordinates; the selection and both addresses
        // start empty.
        localInfo = (LocalInfo) getIntent().getSerializableExtra("localinfo");//编辑之前的设备信息
        com.google.android.gms.maps.model.LatLng editLatLng = getIntent().getParcelableExtra("map_edit");//编辑之前的经纬度
        // A missing "map_edit" leaves mEditLatLng null, which initView uses to choose the add
        // title over the modify title.
        mEditLatLng = editLatLng != null ? MapUtils.getAmapFromGps(editLatLng) : null;
        AmapLatLng = null;
        mGeoCoderAddress = null;
        mRegeocodeAddress = null;
        if (localInfo != null)
            LogUtils.dTag(TAG, "initExcelData localInfo: " + localInfo.toString() + " ,mEditLatLng=" + mEditLatLng);
    }

    /**
     * 地图定位
     */
    private void initLocation() {

        // The camera move is posted so it runs after the rest of onMapReady. On the first call
        // phoneLocation is still null, because startLocation below has not run yet; that position
        // is applied later in onLocationChanged. A call from onResume may use an earlier position.
        myUiHandler.post(() -> {
            if (MapUtils.isGpsOk(mEditLatLng)) {//优先级最高是编辑进来的点
                moveToLocation(mEditLatLng);
            } else {
                if (null != phoneLocation) {//第二是手机定位中心点
                    moveToLocation(new LatLng(phoneLocation.getLatitude(), phoneLocation.getLongitude()));
                }
            }
        });

        // Both fine and coarse permission are required; without them no location request starts
        // here and onResume shows the dialog instead.
        hasLocationPms = hasPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION});

        LogUtils.dTag(TAG, "initLocation hasLocationPms: " + hasLocationPms);
        if (hasLocationPms) {
            startLocation();//定位手机位置
        }
    }

    /**
     * 初始化中心点marker
     */
    private void initMarker() {
        // Only re-shows an existing marker, since creation happens in updateMarkersAmap. A new
        // FamilyInfoWindowAmapAdapter is installed on each call, and both address callbacks update
        // it through setDeviceName.
        LogUtils.dTag(TAG, "init center Marker");

        if (mMarker != null) {
            mMarker.setVisible(true);
        }


        // custom infowindow
        mInfoWindowAdapter = new FamilyInfoWindowAmapAdapter(this, "");
        mAMap.setInfoWindowAdapter(mInfoWindowAdapter);


    }

    private void initView() {

        //设置标题    添加联系人
        if (mEditLatLng != null) {
            // mEditLatLng is non-null only when a "map_edit" point was passed, so it selects the
            // modify title.
            setTitle(getString(R.string.comm_modify_location));// 编辑
        } else {
            setTitle(getString(R.string.main_family_add));
        }

        hasLocationPms = hasPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION});


    }


    /**
     * 检查手机上是否打开了定位开关
     *
     * @return
     */
    private boolean isLocationEnabled() {


        // From API 28 LocationManager reports the switch directly; older versions read the
        // LOCATION_MODE secure setting, with a missing value treated as LOCATION_MODE_OFF.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (lm == null) {
                return false;
            } else {//api 28 增加了系统判断 判断位置开关是否打开
                return lm.isLocationEnabled();
            }
        } else {
            int mode = Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
            return mode != Settings.Secure.LOCATION_MODE_OFF;
        }

    }

    /**
     * 关闭线程
     */
    private void releaseGeocoderThread() {
        try {
            if (mGeocoderHandler != null) {
                // Pending lookups are removed before quitSafely, so only a lookup already in
                // progress can still complete before the thread exits.
                mGeocoderHandler.removeCallbacksAndMessages(null);
                mGeocoderHandler = null;
            }
            if (mGeocoderThread != null) {
                mGeocoderThread.quitSafely();
                mGeocoderThread = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求定位权限
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestPermission() {
        //支持动态权限时，请求定位权限
        ActivityCompat.requestPermissions(this, new String[]
                        {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                PermissionConstant.CODE_FOR_LOCATION_PERMISSION);
    }

    /**
     * 设置高德地图UI
     */
    private void resetMapUISettings() {
        LogUtils.dTag(TAG, "reset MapUISettings: ");
        if (mAMap != null) {


            // Every gesture is enabled but the zoom buttons and the built-in location dot are off;
            // position is shown only through the custom center marker.
            UiSettings uiSettings = mAMap.getUiSettings();
            uiSettings.setAllGesturesEnabled(true);
            uiSettings.setZoomControlsEnabled(false);//去除默认的缩放按钮
            uiSettings.setScrollGesturesEnabled(true);// 打开地图拖动手势
            uiSettings.setZoomGesturesEnabled(true);//打开缩放手势
            uiSettings.setTiltGesturesEnabled(true);//打开倾斜手势
            uiSettings.setRotateGesturesEnabled(true);//打开旋转手势
            mAMap.setMyLocationEnabled(false);// 不显示小蓝点


            setMapLanguage();//设置高德地图中文或者英文
            if (UbiaAppUtils.isUcon()) {
                mAMap.setMapType(3);
            } else {
                mAMap.setMapType(AMap.MAP_TYPE_NORMAL);
            }
        }
    }


    /**
     * 调整设备marker大小
     *
     * @param resourceId
     * @param width
     * @param height
     * @return
     */
    private BitmapDescriptor resizeMarkerIcon(int resourceId, int width, int height) {
        try {
            // Decodes the drawable and scales it to width by height without filtering; returns
            // null when decoding yields null or throws.
            Bitmap imageBitmap = BitmapFactory.decodeResource(this.getResources(), resourceId);
            if (imageBitmap != null) {
                Bitmap resizedBitmap = Bitmap.createScaledBitmap(imageBitmap, width, height, false);
                return BitmapDescriptorFactory.fromBitmap(resizedBitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 设置高德地图中文或英文
     */
    private void setMapLanguage() {
        if (mAMap == null) {
            return;
        }
        // The language and country choose the map language: "zh" in TW or HK gives zh_TW,
        // any other "zh" gives zh, and anything else falls back to en.
        String currentLang = Locale.getDefault().getLanguage();
        String currentCountry = Locale.getDefault().getCountry();
        String maplanguage;//中文语言和英文语言切换
        String zh = "zh";
        String zh_TW = "zh_TW";
        String en = "en";
        if (zh.equals(currentLang) && ("TW".equals(currentCountry) || "HK".equals(currentCountry))) {
            maplanguage = zh_TW;
        } else if (zh.equals(currentLang)) {
            maplanguage = zh;
        } else {
            maplanguage = en;
        }

        // Exceptions from setMapLanguage are caught and logged, so they do not abort
        // resetMapUISettings during onMapReady.
        try {
            mAMap.setMapLanguage(maplanguage);
            LogUtils.dTag(TAG, "setMapLanguage : " + maplanguage + ",currentLang=" + currentLang);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void setupGeocoderThread() {
        // Must run before any lookup is posted. The handler's handleMessage is empty because work
        // arrives as Runnables posted by getGeoCoderOnePoi.
        mGeocoderThread = new HandlerThread("GeocoderThread");
        mGeocoderThread.start();
        mGeocoderHandler = new Handler(mGeocoderThread.getLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
            }
        };
    }

    private void showNoLocationDialog() {
        // Called from onResume whenever permission or the system switch is missing; the isShowing
        // check stops a second dialog from stacking on repeated resumes. Cancel returns to
        // LocalAddActivity without an address, and the other button calls gotoSettingLocation.
        if (showTipDialog != null && showTipDialog.isShowing()) {
            //dialog 已经显示
        } else {
            showTipDialog = DialogUtil.getInstance().showCommTipDialog(this, null,
                    getString(R.string.per_location_close),
                    getString(R.string.comm_cancel),
                    getString(R.string.comm_authorization),
                    (View.OnClickListener) v -> {
                        showTipDialog.dismiss();
                        gotoLocalAdd(true);
                    }, (View.OnClickListener) v -> {
                        showTipDialog.dismiss();
                        gotoSettingLocation();
                    });


            // Marks that the user was sent toward settings, so a later onResume with permission
            // and the switch both available runs initLocation and initMarker again.
            isGotoSettingPage = true;
        }
    }




    /**
     * 激活手机定位
     */
    private void startLocation() {
        // Builds the client only while mLocationClient is null, so later calls from initLocation
        // or a permission grant do nothing until deactivate clears it. The request is one-shot,
        // high accuracy, and reports to onLocationChanged.
        LogUtils.dTag(TAG, "starLocation()  activate 开始手机定位服务" + (mLocationClient == null));
        if (mLocationClient == null) {
            try {
                //初始化定位
                mLocationClient = new AMapLocationClient(this);
            } catch (Exception e) {
                try {
                    e.printStackTrace();
                } catch (Exception exception) {
                    exception.printStackTrace();
                    return;
                }
            }
            try {
                //初始化AMapLocationClientOption对象
                mLocationOption = new AMapLocationClientOption();
                mLocationOption.setOnceLocation(true);//只定位一次
                //设置定位监听
                mLocationClient.setLocationListener(this);
                //高精度定位模式
                mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                //给定位客户端对象设置定位参数
                mLocationClient.setLocationOption(mLocationOption);
                //启动定位
                mLocationClient.startLocation();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 高德地图更新marker
     */
    private void updateMarkersAmap(LatLng newPos) {
        // A point at exactly 0,0 counts as no position. The first valid call adds the marker with
        // the scaled icon and the current locationTips as title; later calls only move it.
        if (mAMap == null || newPos == null || (newPos.latitude == 0 && newPos.longitude == 0)) {
            LogUtils.dTag(TAG, "update Markers () 错误mMap == null");
            return;
        }

        if (mMarker != null) {
            //更新位置
            mMarker.setPosition(newPos);
        } else {
            LogUtils.dTag(TAG, "update  addMarker， " + newPos);
            BitmapDescriptor markerIconDeDefault = resizeMarkerIcon(R.drawable.location_add_edit_map, MARKER_SIZE, MARKER_SIZE);

            mMarker = mAMap.addMarker(new MarkerOptions()
                    .position(newPos)
                    .title(locationTips)
                    .icon(markerIconDeDefault));

            isMarkerAdded = true;
        }
        mMarker.setVisible(true);
    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        // The map's location layer is disabled, so phone positions come from the
        // AMapLocationClient started in startLocation rather than through this source.
        LogUtils.dTag(TAG, "activate=====启动");
    }

    @Override
    public void deactivate() {
        // Stops and destroys the client, then nulls it so a later startLocation would build a new
        // one; onDestroy calls this.
        LogUtils.dTag(TAG, "de activate=====停止手机定位");
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        mLocationClient = null;
    }


    /**
     * 坐标=>地址
     */
    public void getGeoCoderOnePoi(double lat_amap, double lng_amap, double radius) {
        // Takes map coordinates; radius is only logged, and the fallback query uses a fixed 200.
        // On the geocoder thread the point is converted to the gms type and the platform Geocoder
        // is asked for one result; success stores the Address, sets locationTips to its first
        // address line, updates the marker on the UI thread and returns. No result, a null entry
        // or an exception leads to the AMap reverse geocode with the unconverted coordinates,
        // answered in onRegeocodeSearched.
        LogUtils.dTag(TAG, "搜索地址2 GeoCoder)：" + lat_amap + "," + lng_amap + ", radius:" + radius);
        //在geocoder线程中依次处理请求
        mGeocoderHandler.post(() -> {
            try {
                Geocoder geocoder = new Geocoder(AddAMapActivity.this, Locale.getDefault());
                com.google.android.gms.maps.model.LatLng latLng = MapUtils.getGpsFromAmap(lat_amap, lng_amap);//在这里转谷歌
                List<Address> addressList = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
                if (addressList != null && addressList.size() > 0) {
                    Address address = addressList.get(0);
                    if (address != null) {
                        mGeoCoderAddress = address;
                        locationTips = address.getAddressLine(0);
                        // If the marker or adapter does not exist yet, the address is kept in the
                        // fields but nothing is shown for it.
                        if (mMarker != null && mInfoWindowAdapter != null) {
                            myUiHandler.post(() -> {
                                LogUtils.iTag(TAG, "新地址 ：" + locationTips + "，mGeoCoderAddress=" + mGeoCoderAddress.toString());
                                if (TextUtils.isEmpty(locationTips)) {
                                    mInfoWindowAdapter.setDeviceName(getString(R.string.setting_gpslocation_unknowaddress));
                                    mMarker.setTitle(getString(R.string.setting_gpslocation_unknowaddress));
                                } else {
                                    mInfoWindowAdapter.setDeviceName(locationTips);
                                    mMarker.setTitle(locationTips);
                                }
                                //更新成地址
                                mMarker.showInfoWindow();
                                isInfoWindowShow = true;
                            });
                        }
                        return;//返回地址成功后不再逆地理编码
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.eTag(TAG, "Geocoder 搜索失败 " + e.getCause() + "," + e.getMessage());
            }

            try {
                //逆编译
                mGeoCoderAddress = null;
                LatLonPoint point = new LatLonPoint(lat_amap, lng_amap);
                // The AMap query uses the original map coordinates with a 200 search radius and
                // the AMap coordinate type.
                RegeocodeQuery regeocodeQuery = new RegeocodeQuery(point, 200, GeocodeSearch.AMAP);
                mGeocoderSearch.getFromLocationAsyn(regeocodeQuery);
                LogUtils.dTag(TAG, "搜索地址3 RegeocodeQuery  ");
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

    }

    /**
     * 去系统位置服务页面
     */
    public void gotoSettingLocation() {

        // Reads the isLocationEnabled field refreshed in onResume. With the switch off it opens
        // the location source settings, falling back to the general settings screen if that intent
        // throws. Otherwise it requests any missing permission and then opens the app permission
        // page in either case.
        if (!isLocationEnabled) {//GPS手机定位服务 优先级最高
            //去打开系统的定位服务
            Intent intent1 = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            try {
                startActivity(intent1);
            } catch (Exception e) {
                Intent intent2 = new Intent(Settings.ACTION_SETTINGS);
                startActivity(intent2);
            }
        } else {//地图定位权限

            hasLocationPms = hasPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION});

            if (!hasLocationPms) {//相当于获取权限
                requestPermission();
            }

            // 去手机的应用权限设置页面
            MobileInfoUtils.gotoAppPermissionSetting(this);

        }
    }

    /**
     * 相机位置发生改变 手势滑动的时候 这时候需要隐藏infowindow 滑动完成后，infowindow才显示出来
     *
     * @param cameraPosition
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // Fires repeatedly during a move; each call puts the marker on the camera target so it
        // stays at screen center. The hide is posted, and the flag stops further hides once the
        // posted one has run.
        LatLng latLng = cameraPosition.target;
        updateMarkersAmap(new LatLng(latLng.latitude, latLng.longitude));

        if (isInfoWindowShow && mMarker != null) {
            myUiHandler.post(() -> {
                mMarker.hideInfoWindow();
                isInfoWindowShow = false;
            });
        }
    }

    /**
     * 地图滑动结束，显示新的INFOWINDOW
     * @param cameraPosition
     */
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        LatLng latlng = cameraPosition.target;
        // AmapLatLng is stored before the lookup is queued, so gotoLocalAdd sends the settled
        // point even if the address arrives later.
        AmapLatLng = new LatLng(latlng.latitude, latlng.longitude);
        LogUtils.iTag(TAG, "onCameraChangeFinish,AmapLatLng=" + AmapLatLng);//高德坐标

        //耗时操作
        try {
            getGeoCoderOnePoi(cameraPosition.target.latitude, cameraPosition.target.longitude, 200);//使用gcj02坐标，不是wgs84
        } catch (Exception e) {
            e.printStackTrace();
        }


        updateMarkersAmap(AmapLatLng);


        // The reshown window keeps the previous title until the lookup's UI post replaces it.
        if (!isInfoWindowShow && mMarker != null) {
            myUiHandler.post(() -> {
                mMarker.showInfoWindow();
                isInfoWindowShow = true;
            });
        }
    }

    public void onClickGoNext(View view) {
        // Unlike the dialog's cancel button, this sends the looked-up address together with the
        // point.
        gotoLocalAdd(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Steps run in order: the intent is read first because initView's title depends on
        // mEditLatLng, the geocoder thread exists before any lookup is posted, and
        // MapView.onCreate runs before getMap is passed to onMapReady.
        setContentView(R.layout.activity_add_amap);
        super.onCreate(savedInstanceState);
        initExcelData();// 获取编辑的设备信息
        setupGeocoderThread();// 初始化线程

        mMapView = findViewById(R.id.mv_add_map);
        mMapView.onCreate(savedInstanceState);//用来初始化高德地图的生命周期


        //高德地图注入
        onMapReady(mMapView.getMap());


        initView();

        try {
            // If construction throws, mGeocoderSearch stays null and the fallback call's exception
            // is caught inside getGeoCoderOnePoi.
            mGeocoderSearch = new GeocodeSearch(this);
            //地址信息和经纬度信息互相转换的工具
            mGeocoderSearch.setOnGeocodeSearchListener(this);//用于检索地理位置信息，获得位置信息后，回调提供的监听。

        } catch (AMapException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Stops location, destroys the map view, then removes pending lookups and quits the
        // geocoder thread.
        super.onDestroy();
        deactivate();
        mMapView.onDestroy();
        releaseGeocoderThread();
    }

    /**
     * 地址=>坐标
     */
    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
    }

    /**
     * 手机定位回调
     */
    @Override
    public void onLocationChanged(AMapLocation new_phone) {
        // Only positions with error code 0 and non-zero latitude and longitude are kept. The
        // position is stored for initLocation and moves the camera only when no valid edit point
        // exists.
        if (new_phone != null && new_phone.getErrorCode() == 0 && new_phone.getLongitude() != 0 && new_phone.getLatitude() != 0) {
            LogUtils.dTag(TAG, "activate 手机定位 onLocationChanged new_phone:" + new_phone.getLongitude() + "," + new_phone.getLatitude() + ",getErrorCode=" + new_phone.getErrorCode());

            //存储 phoneLocation 以备后用
            phoneLocation = new_phone;

            LogUtils.iTag(TAG, "onLocationChanged ");
            myUiHandler.post(
                    () -> {
                        if (!MapUtils.isGpsOk(mEditLatLng)) {//编辑的点
                            // The phone coordinates are passed as map coordinates, with no
                            // MapUtils conversion.
                            moveToLocation(new LatLng(phoneLocation.getLatitude(), phoneLocation.getLongitude()));
                        }
                    });
        }
    }

    public void onMapReady(AMap map) {
        // Called directly from onCreate with getMap(). It applies UI settings, registers the
        // camera and location listeners, then runs initLocation and initMarker; the marker itself
        // appears on the first camera change.
        mAMap = map;
        LogUtils.dTag(TAG, "onMapReady hasLocationPms: " + hasLocationPms);
        resetMapUISettings();
        //注册滑动监听器
        mAMap.setOnCameraChangeListener(this);
        //注册定位监听器
        mAMap.addOnMyLocationChangeListener(this);

        initLocation();
        initMarker();
    }


    @Override
    public void onMyLocationChange(Location location) {
        // Only logs; the location layer is disabled in resetMapUISettings.
        LogUtils.iTag(TAG, "onMyLocationChange===");
    }

    @Override
    public void onPause() {
        super.onPause();
        // The MapView needs each activity lifecycle call passed on.
        mMapView.onPause();
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
        //逆地址编码
        //解析result获取地址描述信息
        if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null) {

            // rCode is only logged; any non-null address becomes mRegeocodeAddress and its
            // formatted address becomes locationTips, with an empty one shown as the
            // unknown-address string.
            mRegeocodeAddress = regeocodeResult.getRegeocodeAddress();

            locationTips = regeocodeResult.getRegeocodeAddress().getFormatAddress();

            if (mMarker != null && mInfoWindowAdapter != null) {
                myUiHandler.post(() -> {
                    LogUtils.iTag(TAG, "新地址 ：" + locationTips + "，getCountryCode=" + mRegeocodeAddress.getCountryCode() + "，getCountry=" + mRegeocodeAddress.getCountry() + ",rCode=" + rCode);


                    if (TextUtils.isEmpty(locationTips)) {
                        mInfoWindowAdapter.setDeviceName(getString(R.string.setting_gpslocation_unknowaddress));
                        mMarker.setTitle(getString(R.string.setting_gpslocation_unknowaddress));
                    } else {
                        mInfoWindowAdapter.setDeviceName(locationTips);
                        mMarker.setTitle(locationTips);
                    }

                    //更新成地址
                    mMarker.showInfoWindow();
                    isInfoWindowShow = true;
                });
            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0) {


            // Maps each permission to its result, so the check below does not depend on array
            // order.
            Map<String, Integer> perms = new HashMap<String, Integer>();
            for (int i = 0; i < permissions.length; i++)
                perms.put(permissions[i], grantResults[i]);

            if (requestCode == PermissionConstant.CODE_FOR_LOCATION_PERMISSION) {


                boolean allGranted = true;
                try { // Fill with actual results from user
                    if ((perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.ACCESS_COARSE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED)) {
                        allGranted = true;
                    } else {
                        allGranted = false;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }


                LogUtils.dTag(TAG, "onRequestPermissionsResult，CODE_FOR_LOCATION allGranted=" + allGranted);

                // A grant starts the one-shot location at once; a denial only clears the flag, and
                // the next onResume shows the dialog again.
                if (allGranted) {//手机定位权限
                    hasLocationPms = true;
                    //开始定位
                    startLocation();
                } else {
                    hasLocationPms = false;
                }
            }

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
        // Both flags are refreshed on every resume, including a return from settings or the
        // permission prompt.
        hasLocationPms = hasPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION});
        // Assigns the field from the method of the same name; gotoSettingLocation reads the field.
        isLocationEnabled = isLocationEnabled();
        LogUtils.dTag(TAG, "onResume hasLocationPms: " + hasLocationPms + ",isLocationEnabled=" + isLocationEnabled + ",isGotoSettingPage=" + isGotoSettingPage);
        // The map is set up again only after the user went through the dialog and everything is
        // now available.
        if (isGotoSettingPage && hasLocationPms && isLocationEnabled && mAMap != null) {//从设置页返回且条件都满足时重新初始化
            initLocation();
            initMarker();
        }


        //如果满足两个条件要求  关闭弹框
        if (!isLocationEnabled || !hasLocationPms) {//任一条件不满足 显示去授权dialog
            showNoLocationDialog();
        } else {//两个权限都允许，去掉弹框
            if (showTipDialog != null && showTipDialog.isShowing()) {
                showTipDialog.dismiss();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the MapView save its own state into the same bundle.
        mMapView.onSaveInstanceState(outState);
    }

}
