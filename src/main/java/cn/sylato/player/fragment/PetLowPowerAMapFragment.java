/*
 * Shows a low-power pet tracker's position on an AMap map, driven by LiveData from
 * PetLowPowerViewModel. onViewCreated copies the arguments and the host activity's state into the
 * view model, then creates the MapView and calls onMapReady directly. onMapReady sets up the map
 * and starts a server poll, which petHandler repeats every 30 seconds. Each position result
 * reaches startLocalGpsStation through an observer. That method moves the camera on the first fix,
 * places the pet marker, and draws either the walk track with a start marker or the fence circle
 * and an LBS marker, depending on mode. GPS status changes choose a numeric tip mode, which
 * showTopTipLowPower turns into the top text; polling stops in onPause and resumes in onResume.
 */
package cn.sylato.player.fragment;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.sylato.base.BaseCommFragment;
import cn.sylato.bean.DeviceInfo;
import cn.sylato.mv.data.busevent.PlayerEventOnGetPetMapType;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.player.BR;
import cn.sylato.player.R;
import cn.sylato.player.activity.PetRecorderLowPowerActivity;
import cn.sylato.player.adapter.ACalibrationCustomInfoWindowAdapter;
import cn.sylato.player.databinding.PlayerFragmentPetLowPowerAmapBinding;
import cn.sylato.player.viewmodel.PetLowPowerViewModel;
import cn.sylato.util.BitmapUtil;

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
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.cysatec.manager.DeviceManagerment;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.google.android.gms.maps.model.LatLng;
import com.sylato.util.MapUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements LocationSource and AMapLocationListener so the map's my-location layer can be fed by
 * this fragment's own AMapLocationClient, started through starLocation. The last phone fix is kept
 * as a fallback target for the orientation button.
 */
public class PetLowPowerAMapFragment extends BaseCommFragment<PlayerFragmentPetLowPowerAmapBinding, PetLowPowerViewModel>
        implements View.OnClickListener, LocationSource,
        AMapLocationListener {
    /**
     * The identity hash in the tag lets log lines from separate fragment instances be told apart.
     */
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());



    private String mDevUID;
    private Marker mMarker;

    private DeviceInfo deviceInfo;
    private AMap mAMap;
    private MapView mMapView;

    private Circle mFenceCircle;

    /**
     * Holds the polylines that polyLineToMap added; clearGpsPath removes each of them from the
     * map.
     */
    private List<Polyline> mPolyline;
    /**
     * Set true while the camera is moving, and set false when the move finishes or a phone fix
     * arrives.
     */
    private boolean isMapDragging = false;//是否在拖动地图
    private boolean isMarkerVisibleInScreen = true;

    private Handler handler = new Handler();
    /**
     * While false, the next updateMarkersMap removes any old pet marker and adds a new one instead
     * of moving it. initExralData and onResume reset it, so the first update after resuming
     * rebuilds the marker.
     */
    boolean isMarkerAdded = false;
    boolean isLbsMarkerAdded = false;
    /**
     * Placeholder pixel size; initLayoutView replaces it with the dp_70 dimension before any
     * marker is drawn. lbsMarkerSize likewise becomes dp_140.
     */
    private int MARKER_SIZE = 100;
    private int lbsMarkerSize = 200;
    AMapLocationClientOption mLocationOption;
    OnLocationChangedListener mListener;
    private ACalibrationCustomInfoWindowAdapter mInfoWindowAdapter;
    private Circle mCircle_Lbs;
    private Marker mLbsMarker;

    AMapLocationClient mlocationClient;
    private boolean hasLocation;
    private Marker startMarker;
    private int mCurrentSecond;
    boolean isMapHasReady = false;
    private final int HANLDER_GET_PET_MODE = 1;
    private final int HANLDER_GET_DEV_GPS = 5;
    private AMapLocation mAMapLocation;

    /**
     * Created without a looper argument, so it runs on the creating thread's looper. Each
     * HANLDER_GET_DEV_GPS message triggers a fetch, and getWalkingDataFromServer queues the next
     * message, which forms a 30 s loop.
     */
    private Handler petHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case HANLDER_GET_DEV_GPS:
                    //获取坐标
                    getWalkingDataFromServer(false);
                    break;
            }
            return false;
        }
    });

    @Override
    public int initContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return R.layout.player_fragment_pet_low_power_amap;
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
        viewModel.setWalkTrackerModeData.observe(this, new androidx.lifecycle.Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isLongClick) {
                // Both navigation handlers ignore the mode and long-click values passed here.
                setWalkingTrackerMode(viewModel.petMode, isLongClick);
            }
        });

        viewModel.setSettingModeData.observe(this, new androidx.lifecycle.Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isLongClick) {
                setSettingsMode(viewModel.petMode, isLongClick);
            }
        });

        // The first result only calls initCurrPetLocatin and draws nothing here. Later results
        // draw viewModel.currPetGpsLatLng, not the emitted location value.
        viewModel.getPositionFromServerData.observe(this, new androidx.lifecycle.Observer<LatLng>() {
            @Override
            public void onChanged(LatLng location) {
                if (viewModel.isFirstGetGpsData) {
                    viewModel.initCurrPetLocatin();
                } else {
                    startLocalGpsStation(viewModel.currPetGpsLatLng);
                }
            }
        });

        // After a fence update the current position is redrawn, so the fence circle is added or
        // removed according to the new eleFenceState.
        viewModel.getEleFanceInfoFromServerData.observe(this, new androidx.lifecycle.Observer<Boolean>() {
            @Override
            public void onChanged(Boolean showLatLng) {
                //电子围栏更新成功
                viewModel.initCurrPetLocatin();
                startLocalGpsStation(viewModel.currPetGpsLatLng);
                // Posting the existing GPS flag again fires the isGpsOkOrFailChangeData observer,
                // so the top tip is recomputed for the new fence state. This happens only when
                // showLatLng is true and a flag has already been set.
                if (showLatLng && viewModel.isGpsOkOrFailChangeData.getValue() != null) {
                    Boolean isGpsOk = viewModel.isGpsOkOrFailChangeData.getValue();
                    viewModel.isGpsOkOrFailChangeData.postValue(isGpsOk);
                }
            }
        });

        viewModel.showTopTextLocationingData.observe(this, new androidx.lifecycle.Observer<Integer>() {
            @Override
            public void onChanged(Integer mode) {
                showTopTipLowPower(mode);
            }
        });

        viewModel.isGpsOkOrFailChangeData.observe(this, new androidx.lifecycle.Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isOk) {
                LogUtils.dTag(TAG, "is GpsOkOrFail ChangeData isgpsOk=" + isOk + ",tvTopTip=" + binding.tvTopTipLowPower.getText() + ",petMode=" + viewModel.petMode + ",eleFenceState=" + viewModel.eleFenceState);
                // 根据散步 / 看护 / 其他模式以及 GPS 状态选择顶部提示
                int mode = 0;
                if (viewModel.isOnWalkingMode()) {
                    if (isOk) {
                        mode = 4;
                    } else {
                        mode = 2;
                    }
                } else if (viewModel.isOnSittingMode()) {
                    if (isOk) {
                        mode = 5;
                    } else {
                        mode = 3;
                    }
                } else {
                    LogUtils.dTag(TAG, "is GpsOkOrFail ChangeData 不看护 看护不围栏  不遛宠 isGPSOk=" + isOk);
                    if (isOk) {
                        mode = 7;
                    } else {
                        mode = 6;
                    }
                }
                viewModel.showTopTextLocationingData.postValue(mode);
            }
        });

    }

    /**
     * Positions that MapUtils.isGpsOk rejects are dropped before anything is posted, and
     * isFirstGetGpsData stays set for the next valid one. The drawing runs later on the handler's
     * thread and reads the view model state at that time.
     */
    private void startLocalGpsStation(LatLng locatin) {
        if (!MapUtils.isGpsOk(locatin)) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                LogUtils.dTag(TAG, "定位显示 startLocalGpsStation , locatin=" + locatin + ",petMode=" + viewModel.petMode + ",isFirstGetGpsData=" + viewModel.isFirstGetGpsData + "，walkingState=" + viewModel.walkingState + ",eleFenceState=" + viewModel.eleFenceState);
                //移动到位置上
                if (viewModel.isFirstGetGpsData) {
                    //首次获取时移动到定位点
                    moveToLocation(locatin);
                }
                // The pet marker is updated on every valid fix, in every mode.
                updateMarkersMap(locatin);

                // Walking mode shows the track and start marker and hides the fence. Other modes
                // clear the track, show the fence only when eleFenceState is 1, and show the LBS
                // marker only while isGetDevGpsOk is false.
                if (viewModel.isOnWalkingMode()) {
                    if (viewModel.isFirstGetGpsData) {
                        viewModel.resetWalkingStartEndPoint();
                    }
                    //画轨迹点
                    drawGpsPath();
                    removeCircle();
                } else {
                    clearGpsPath();
                    if (viewModel.eleFenceState == 1) {
                        drawCircle(viewModel.mCenterPoint, viewModel.mRadius);
                    } else {
                        removeCircle();
                    }

                    if (viewModel.isGetDevGpsOk) {
                        removeCircleLbs();
                    } else {
                        drawCircleLbs(locatin);
                    }
                }
                // Cleared last, so the camera move and the walk start/end reset above run only for
                // the first valid fix.
                viewModel.isFirstGetGpsData = false;
            }
        });
    }

    private void drawGpsPath() {
        if (mAMap == null) {
            LogUtils.dTag(TAG, "draw GpsPath() end mMap == null");
            return;
        }

        // Works on a copy of serverTrackListGps. A null or empty list gives an empty copy, for
        // which polyLineToMap adds no polyline but still removes the old one.
        List<LatLng> myTrackListGps = new ArrayList<>();
        List<LatLng> serverTrackListGps = new ArrayList<>();
        if (viewModel.serverTrackListGps != null && !viewModel.serverTrackListGps.isEmpty()) {
            serverTrackListGps.addAll(viewModel.serverTrackListGps);
        }

        myTrackListGps.addAll(serverTrackListGps);

        LogUtils.dTag(TAG, "绘制轨迹 start，size=" + myTrackListGps.size());
        polyLineToMap(myTrackListGps);
        showWalkingStartIcon();
    }

    private void showWalkingStartIcon() {
        // An invalid start point triggers resetWalkingStartEndPoint first. showStartMarker also
        // ignores invalid points, so no marker appears if the reset leaves it invalid.
        if (!MapUtils.isGpsOk(viewModel.walkingStartPoint)) {
            viewModel.resetWalkingStartEndPoint();
        }
        //显示起点
        showStartMarker(viewModel.walkingStartPoint);
    }

    /**
     * Requests the position with an empty track id, then reschedules itself. Removing any pending
     * message first keeps a single poll queued, so an early call restarts the 30 s timer instead
     * of starting a second chain.
     */
    private void getWalkingDataFromServer(boolean isFirstGps) {
        //获取位置，并在 30 秒后再次获取
        viewModel.getCurrPositionFromServer(isFirstGps, "");
        if (petHandler.hasMessages(HANLDER_GET_DEV_GPS)) {
            petHandler.removeMessages(HANLDER_GET_DEV_GPS);
        }
        petHandler.sendEmptyMessageDelayed(HANLDER_GET_DEV_GPS, 30000);
    }

    /**
     * Requires arguments holding "uid", "sit_walk_mode" and "track_id_mode". While attached, the
     * track id from the arguments is replaced by the host activity's value. That cast needs the
     * host to be PetRecorderLowPowerActivity, and getDevice is looked up by the uid.
     */
    private void initExralData() {
        isMapHasReady = false;
        isMarkerAdded = false;
        isLbsMarkerAdded = false;
        viewModel.selectUidStr = getArguments().getString("uid");
        viewModel.petMode = getArguments().getInt("sit_walk_mode");
        viewModel.walkingTrackId = getArguments().getString("track_id_mode");
        if (getActivity() != null) {
            viewModel.currDevice = DeviceManagerment.getDevice(viewModel.selectUidStr);
            mDevUID = viewModel.selectUidStr;
            viewModel.walkingTrackId = ((PetRecorderLowPowerActivity) getActivity()).walkingTrackId;
            viewModel.eleFenceState = ((PetRecorderLowPowerActivity) getActivity()).eleFenceState;
        }
        viewModel.initExralData();
    }


    /**
     * MapView.onCreate must come before getMap. The map is then handed straight to onMapReady
     * rather than waiting for an asynchronous ready callback.
     */
    private void initLayoutView(Bundle savedInstanceState) {
        binding.ivOrientation.setOnClickListener(this);
        binding.ivCompass.setOnClickListener(this);
        MARKER_SIZE = getResources().getDimensionPixelSize(R.dimen.dp_70);
        lbsMarkerSize = getResources().getDimensionPixelSize(R.dimen.dp_140);

        // Mode 7 falls through to the default low-battery text in showTopTipLowPower.
        viewModel.showTopTextLocationingData.postValue(7);
        showTopLocationing(true);

        mMapView = binding.mapGuard;
        mMapView.onCreate(savedInstanceState);
        onMapReady(mMapView.getMap());
        initFragmentPage();

    }

    /**
     * Builds the info window adapter for mDevUID, so initExralData must already have set the uid.
     */
    private void initMarker() {
        mInfoWindowAdapter = new ACalibrationCustomInfoWindowAdapter(getContext(), mDevUID);
        LogUtils.dTag(TAG, "addMarker() end isMarkerAdded=" + isMarkerAdded + " isMapDragging=" + isMapDragging);
    }


    /**
     * The map type comes from the "MAP_TYPE" config. The camera listener turns the compass icon to
     * match the bearing. A missing location permission is requested, but setup continues either
     * way.
     */
    public void onMapReady(AMap aMap) {
        LogUtils.dTag(TAG, "onMapReady()=====================");
        isMapHasReady = true;
        mAMap = aMap;
        if (mAMap.getUiSettings() != null) {
            mAMap.getUiSettings().setZoomControlsEnabled(false);
        }
        mAMap.setMapType(getHelper().getIntConfig("MAP_TYPE"));
        mAMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                isMapDragging = true;
                binding.ivCompass.setRotation(cameraPosition.bearing);
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                isMapDragging = false;
            }
        });

        hasLocation = PermissionUtils.isGranted(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        if (!hasLocation) {
            requestPermission();
        }

        viewModel.initGetDeviceData();
        initMarker();
        binding.ivCompass.setVisibility(View.VISIBLE);
        // Runs the visibility check once; it is not rescheduled.
        handler.post(checkMarkerVisibilityRunnable);

        //初始化地图数据
        if (viewModel.walkingState != 1) {
            removeCircle();
        }
        if (viewModel.walkingState != 1) {
            clearGpsPath();
        }
        // With a track id and walkingState 1, a single fetch by that id is made and no poll
        // message is queued. onResume, which runs after onViewCreated, then queues one after 1 s
        // because none is pending.
        if (!TextUtils.isEmpty(viewModel.walkingTrackId) && viewModel.walkingState == 1) {
            //有轨迹 id 时按该轨迹获取位置
            viewModel.getCurrPositionFromServer(true, viewModel.walkingTrackId);
        } else {
            getWalkingDataFromServer(true);
        }

    }

    private Runnable checkMarkerVisibilityRunnable = new Runnable() {
        @Override
        public void run() {
            isMarkerVisibleInScreen();
        }
    };

    /**
     * Any map type other than MAP_TYPE_NORMAL counts as dark; it picks the fence fill colour and
     * the LBS icon.
     */
    private boolean isMapDarkMode() {
        return mAMap != null && mAMap.getMapType() != AMap.MAP_TYPE_NORMAL;
    }

    /**
     * Grant and denial are only logged; nothing on the map is restarted when permission is
     * granted.
     */
    private void requestPermission() {
        PermissionUtils.permission(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                .callback(new PermissionUtils.SimpleCallback() {
                    @Override
                    public void onGranted() {
                        LogUtils.dTag(TAG, "onGranted");
                    }

                    @Override
                    public void onDenied() {
                        LogUtils.dTag(TAG, "onDenied");
                    }
                })
                .request();
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtils.dTag(TAG, "setUserVisibleHint(),isVisibleToUser=" + isVisibleToUser);
    }

    /**
     * The marker counts as visible when its projected screen point lies inside the MapView bounds,
     * edges included. For example, with a 1080x1920 view a point at (1100, 500) gives false, and
     * no map or marker also gives false.
     */
    private void isMarkerVisibleInScreen() {
        if (mAMap == null || mMarker == null) {
            isMarkerVisibleInScreen = false;
            return;
        }
        com.amap.api.maps.model.LatLng position = mMarker.getPosition();
        Point screenPoint = mAMap.getProjection().toScreenLocation(position);
        if (screenPoint != null) {
            int screenWidth = mMapView.getWidth();
            int screenHeight = mMapView.getHeight();
            isMarkerVisibleInScreen = screenPoint.x >= 0 && screenPoint.x <= screenWidth &&
                    screenPoint.y >= 0 && screenPoint.y <= screenHeight;
        } else {
            isMarkerVisibleInScreen = false;
        }
    }

    /**
     * Decodes the resource and scales it without filtering to width by height. It returns null
     * when decoding yields nothing or throws.
     */
    private BitmapDescriptor resizeMarkerIcon(int resourceId, int width, int height) {
        try {
            Bitmap originalBitmap = BitmapFactory.decodeResource(getResources(), resourceId);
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
     * Registers this fragment as the location source, starts the one-shot client, and turns on the
     * my-location layer with a custom style.
     */
    private void starLocation() {
        if (mAMap != null) {
            // 设置自定义的定位资源
            mAMap.setLocationSource(this);

            setLocation();
            // 设置是否显示定位小蓝点
            mAMap.setMyLocationEnabled(true);
            MyLocationStyle myLocationStyle = new MyLocationStyle();
            myLocationStyle.myLocationType(1);
            mAMap.setMyLocationStyle(myLocationStyle);
        }
    }

    /**
     * Builds the client only while mlocationClient is null, so repeated calls don't start a second
     * client. A constructor failure is rethrown unchecked. The listener and the high-accuracy,
     * single-fix option are set before startLocation so that the one fix reaches
     * onLocationChanged.
     */
    private void setLocation() {
        if (mlocationClient == null) {
            //初始化定位
            try {
                mlocationClient = new AMapLocationClient(getContext());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            //初始化定位参数
            mLocationOption = new AMapLocationClientOption();
            mLocationOption.setOnceLocation(true);//单次定位

            //设置定位回调监听
            mlocationClient.setLocationListener(this);
            //设置定位模式为高精度模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // 设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            // 启动定位
            mlocationClient.startLocation();
        }
    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        // The map supplies this listener when the location layer is enabled, and deactivate clears
        // it.
        mListener = onLocationChangedListener;
    }

    @Override
    public void deactivate() {
        // The client is stopped, destroyed and nulled, so a later setLocation builds a fresh one.
        mListener = null;

        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }



    /**
     * 定位回调函数
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        LogUtils.dTag(TAG, "onLocationChanged() 拿到手机定位 set isMapDragging = false isMarkerAdded=" + isMarkerAdded);
        isMapDragging = false;
        // Error code 0 means success. The fix is kept for the orientation button and stored in the
        // view model as a gms LatLng built from the raw coordinates.
        if (amapLocation != null && amapLocation.getErrorCode() == 0) {
            mAMapLocation = amapLocation;
            viewModel.lastPhoneLatLng = new LatLng(mAMapLocation.getLatitude(), mAMapLocation.getLongitude());
        } else {
            //显示错误信息ErrCode是错误码，errInfo是错误信息
            LogUtils.eTag(TAG, "onLocationChanged() 拿到手机定位 定位失败," + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo());
        }
    }


    @Override
    public void onClick(View v) {
        // Goes to the pet when its position is non-null and both coordinates are non-zero.
        // Otherwise it goes to the last phone fix, and does nothing when neither exists.
        if (binding.ivOrientation == v) {
            //优先回到宠物位置，没有宠物位置时回到手机位置
            if (viewModel.currPetGpsLatLng != null && viewModel.currPetGpsLatLng.latitude != 0 && viewModel.currPetGpsLatLng.longitude != 0) {
                LogUtils.dTag(TAG, "onClick()左下角，回到宠物位置");
                moveToLocation(viewModel.currPetGpsLatLng);
            } else {
                if (mAMapLocation != null) {
                    LogUtils.dTag(TAG, "onClick()左下角，回到手机位置。因为没有设备位置");
                    moveToLocation(new LatLng(mAMapLocation.getLatitude(), mAMapLocation.getLongitude()));
                }
            }
        } else if (binding.ivCompass == v) {
            // Resets only the bearing to 0 and keeps target, zoom and tilt, so the map turns
            // north-up in place.
            if (mAMap != null) {
                CameraPosition position = mAMap.getCameraPosition();

                mAMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(position.target,
                        position.zoom, position.tilt, 0)));

            }
        }
    }

    //移动到经纬度位置
    public void moveToLocation(LatLng location) {
        // Only an exact (0,0) is rejected here, unlike the orientation button, which rejects a
        // zero in either coordinate. Detached fragments and points that MapUtils cannot convert
        // are skipped too.
        if (location == null || (location.latitude == 0 && location.longitude == 0) || getActivity() == null) {
            LogUtils.dTag(TAG, "moveToLocation()  locatin.latitude ==0 && locatin.longitude=0 retrun");
            return;
        }
        LatLng finalPoint = location;
        com.amap.api.maps.model.LatLng point = MapUtils.getAmapFromGps(location);
        if (point == null) {
            return;
        }
        // Posted to the MapView so the camera change runs on its queue, then zooms to level 18 on
        // the converted point.
        mMapView.post(new Runnable() {
            @Override
            public void run() {
                LogUtils.dTag(TAG, "移动到某个坐标   moveToLocation ：" + finalPoint.toString() + ",amap：" + point);
                mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 18));

            }
        });

    }

    /**
     * The radius is truncated to whole metres, so 150.9 draws 150. Any earlier fence circle is
     * removed first, which keeps at most one on the map.
     */
    public void drawCircle(LatLng gps, double r) {
        if (mAMap == null || gps == null || (gps.latitude == 0 && gps.longitude == 0)) {
            return;
        }
        com.amap.api.maps.model.LatLng point = MapUtils.getAmapFromGps(gps);
        if (point == null) {
            return;
        }
        mMapView.post(new Runnable() {
            @Override
            public void run() {
                if (mFenceCircle != null) {
                    mFenceCircle.remove();
                }
                LogUtils.dTag(TAG, "更新电子围栏显示 r=" + r + ",rio_fomat=" + ((int) r) + ",mCenterPoint=" + gps.toString());
                int circleColor = getActivity().getResources().getColor(isMapDarkMode() ? R.color.brown_8BBDFF_b2 : R.color.brown_C2F3_4c);
                try {
                    // zIndex 5 keeps the fence below the LBS (8), pet (10) and start (11) markers.
                    // The stroke is transparent, so only the fill shows.
                    mFenceCircle = mAMap.addCircle(new CircleOptions()
                            .center(point)
                            .radius((int) r)
                            .fillColor(circleColor)
                            .strokeColor(getActivity().getResources().getColor(R.color.transparent))
                            .strokeWidth(5)
                            //设置Circle的Z轴坐标值,zindex越大,覆盖物显示层级越高(Marker除外),显示时在其他覆盖物上面
                            .zIndex(5));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 在 LBS 位置显示标记
     */
    public void drawCircleLbs(LatLng lbs) {
        if (mAMap == null || !MapUtils.isGpsOk(lbs)) {
            return;
        }
        // The conversion happens inside the posted task, after the validity check above has
        // passed.
        mMapView.post(new Runnable() {
            @Override
            public void run() {
                com.amap.api.maps.model.LatLng point = MapUtils.getAmapFromGps(lbs);

                // The marker is moved when it was added since the last resume. Otherwise any old
                // one is removed and rebuilt with the icon that matches the current map type,
                // scaled to lbsMarkerSize.
                if (mLbsMarker != null && isLbsMarkerAdded) {
                    LogUtils.dTag(TAG, "drawCircleLbs  setPosition :" + lbs);
                    mLbsMarker.setPosition(point);
                } else {
                    LogUtils.dTag(TAG, " drawCircleLbs add :" + lbs);
                    if (null != mLbsMarker) {
                        mLbsMarker.remove();
                    }
                    Bitmap imageBitmap;
                    if (mAMap.getMapType() != AMap.MAP_TYPE_NORMAL) {
                        imageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pet_marker_circle_lbs3);
                    } else {
                        imageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pet_marker_circle_lbs4);
                    }

                    BitmapDescriptor drawable = BitmapUtil.resizeMarkerIcon(imageBitmap, lbsMarkerSize, lbsMarkerSize);
                    mLbsMarker = mAMap.addMarker(new MarkerOptions()
                            .position(point)
                            .title("")
                            .icon(drawable)
                            .anchor(0.5f, 0.5f)
                            .zIndex(8));
                    isLbsMarkerAdded = true;
                }
                // Made visible on every call so a marker hidden by removeCircleLbs shows again.
                mLbsMarker.setInfoWindowEnable(false);
                mLbsMarker.setVisible(true);
            }

        });

    }

    /**
     * 绘制轨迹
     */
    private void polyLineToMap(List<LatLng> mTruckPointListGps) {
        // Removes the previous polylines before drawing. Points that MapUtils.isGpsOk rejects are
        // skipped, and a polyline is added only when at least one point remains. Callers must have
        // checked that mAMap is non-null.
        clearGpsPath();
        mPolyline = new ArrayList<>();
        PolylineOptions option = new PolylineOptions()
                .width(10)
                .color(getResources().getColor(R.color.skin_color_primary_blue_00c2f3));
        for (LatLng gpsPoint : mTruckPointListGps) {
            if (MapUtils.isGpsOk(gpsPoint)) {
                option.add(MapUtils.getAmapFromGps(gpsPoint));
            }
        }
        if (!option.getPoints().isEmpty()) {
            mPolyline.add(mAMap.addPolyline(option));
        }
    }

    /**
     * The polylines are removed from the map, but the list itself is kept until polyLineToMap
     * replaces it.
     */
    public void clearGpsPath() {
        if (mPolyline == null || mPolyline.isEmpty()) {
            return;
        }
        for (Polyline polyline : mPolyline) {
            polyline.remove();
        }
    }

    /**
     * Invalid positions and a missing map leave the marker unchanged.
     */
    private void updateMarkersMap(LatLng locatin) {
        if (mAMap == null || !MapUtils.isGpsOk(locatin)) {
            LogUtils.dTag(TAG, "update Markers () 错误mMap == null");
            return;
        }
        LogUtils.dTag(TAG, "update Markers ()  longitude = " + locatin);
        com.amap.api.maps.model.LatLng point = MapUtils.getAmapFromGps(locatin);
        if (point != null) {
            if (mMarker != null && isMarkerAdded) {
                LogUtils.dTag(TAG, "update Markers () mMarker 不为空 mMarker.setPosition() ");
                mMarker.setPosition(point);
            } else {
                // Uses the view model's pet image when present and the paw drawable otherwise,
                // scaled to MARKER_SIZE square and centred on the point.
                Bitmap icPet = viewModel.getIcPet();
                Bitmap imageBitmap = icPet == null
                        ? BitmapFactory.decodeResource(getResources(), R.drawable.ic_pet_paw_in_map_blue2) : icPet;
                BitmapDescriptor drawable = BitmapUtil.resizeMarkerIcon(imageBitmap, MARKER_SIZE, MARKER_SIZE);
                if (null != mMarker) {
                    mMarker.remove();
                }
                mMarker = mAMap.addMarker(new MarkerOptions()
                        .position(point)
                        .title("")
                        .icon(drawable)
                        .anchor(0.5f, 0.5f)
                        .zIndex(10));
                isMarkerAdded = true;
            }
        }
        // Keeps the marker shown on every valid update.
        mMarker.setVisible(true);
    }

    /**
     * 显示散步起点标记
     */
    private void showStartMarker(LatLng locatin) {
        // Unlike the pet and LBS markers, this one has no added flag, so it is reused across
        // resumes. It is draggable and sits at zIndex 11, above every other overlay here.
        if (mAMap == null || !MapUtils.isGpsOk(locatin)) {
            LogUtils.eTag(TAG, "show Start Marker  错误mMap == null,return LatLng=" + locatin);
            return;
        }
        LogUtils.dTag(TAG, "update Edit Marker ()   longitude = " + locatin.longitude + " latitude = " + locatin.latitude);
        com.amap.api.maps.model.LatLng point = MapUtils.getAmapFromGps(locatin);
        if (startMarker != null) {
            LogUtils.dTag(TAG, "update Edit Marker () editMarker 不为空 setPosition , longitude = " + point.longitude + ", latitude = " + point.latitude);
            startMarker.setPosition(point);
        } else {
            Bitmap imageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_pet_location_start);
            BitmapDescriptor drawable = BitmapUtil.resizeMarkerIcon(imageBitmap, MARKER_SIZE, MARKER_SIZE);
            LogUtils.dTag(TAG, new StringBuilder().append("Start Marker imageBitmap == null?").append(imageBitmap == null).append(",").append(drawable == null).toString());
            startMarker = mAMap.addMarker(new MarkerOptions()
                    .position(point)
                    .title("")
                    .draggable(true)
                    .icon(drawable)
                    .anchor(0.5f, 0.5f)
                    .zIndex(11));
        }
        startMarker.setVisible(true);
    }


    /**
     * Posting to the same MapView queue as drawCircle keeps removal in order after any draw that
     * is already queued.
     */
    private void removeCircle() {
        if (mMapView != null) {
            mMapView.post(new Runnable() {
                @Override
                public void run() {
                    if (mFenceCircle != null) {
                        mFenceCircle.remove();
                    }
                }
            });
        }
    }


    /**
     * Hides the marker instead of removing it, so drawCircleLbs can move it and show it again.
     */
    private void removeCircleLbs() {
        if (mMapView != null) {
            mMapView.post(new Runnable() {
                @Override
                public void run() {
                    if (mLbsMarker != null) {
                        mLbsMarker.setVisible(false);
                    }
                }
            });
        }
    }

    private void showTopLocationing(boolean show) {
        if (show) {
            binding.tvTopTipLowPower.setVisibility(View.VISIBLE);
        } else {
            binding.tvTopTipLowPower.setVisibility(View.GONE);
        }
        LogUtils.dTag(TAG, "showTopLocationing isShow=" + show);

    }

    private void showTopTextString(String text) {
        // Null and empty text both clear the tip.
        if (!TextUtils.isEmpty(text)) {
            binding.tvTopTipLowPower.setText(text);
        } else {
            binding.tvTopTipLowPower.setText("");
        }
        LogUtils.dTag(TAG, "showTopTextString value=" + text);
    }

    /**
     * Mode 1 gives tip3 plus locating; 2 gives tip3 plus not synchronized; 3 gives tip2 plus no
     * GPS; 4 gives tip3 alone; 5 gives tip2 alone; 6 gives tip plus unavailable. Any other value,
     * including 7, gives tip alone, and the parts are joined without a separator.
     */
    private void showTopTipLowPower(int showMode) {
        String lowPower = getString(R.string.player_low_battery_tip2);
        String gpsFail = getString(R.string.player_low_battery_tip3);
        String defaultText = getString(R.string.player_low_battery_tip);
        String gpsFailMagic = getString(R.string.player_gps_is_not_synchronized);
        String gpsPositining = getString(R.string.player_locating);
        String gpsNo = getString(R.string.play_no_gps);
        String gpsFailMagicNo = getString(R.string.player_gps_positioning_is_unavailable);

        String text = lowPower;
        if (showMode == 1) {
            text = gpsFail + gpsPositining;
        } else if (showMode == 2) {
            text = gpsFail + gpsFailMagic;
        } else if (showMode == 3) {
            text = lowPower + gpsNo;
        } else if (showMode == 6) {
            text = defaultText + gpsFailMagicNo;
        } else if (showMode == 4) {
            text = gpsFail;
        } else if (showMode == 5) {
            // 保持 lowPower 文案
        } else {
            text = defaultText;
        }

        showTopTextString(text);
        LogUtils.dTag(TAG, "show TopTipLowPower ,showMode=" + showMode + ",isOnWalkingMode=" + viewModel.isOnWalkingMode() + ",eleFenceState=" + viewModel.eleFenceState + ",text=" + binding.tvTopTipLowPower.getText());
    }

    private void setWalkingTrackerMode(int walkMode, boolean isOnlyShowPetMode) {
        // Opens the walking track page for mDevUID only while attached; both parameters are
        // ignored.
        if (getActivity() != null) {
            ARouter.getInstance().build("/player/petRecorder/trackWalkingPage")
                    .withString("device_uid", mDevUID)
                    .navigation();
        }
    }

    private void setSettingsMode(int walkMode, boolean isOnlyShowPetMode) {
        // Opens the pet info settings page for mDevUID and flags that it came from the low-power
        // page.
        ARouter.getInstance().build("/settings/pet/info_setting")
                .withString("device_uid", mDevUID)
                .withBoolean("is_low_power", true)
                .withBoolean("pet_jump_setting_page_is_from_low_power_page", true)
                .navigation();
    }

    @Override
    public void registerRxBus() {
        // Map type events are handled on the main thread. The new type is applied, then the fence
        // fill colour is updated to match.
        addSubscribe(RxBus.getDefault().toObservable(PlayerEventOnGetPetMapType.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PlayerEventOnGetPetMapType>() {
                    @Override
                    public void accept(PlayerEventOnGetPetMapType event) {
                        AMap aMap = mAMap;
                        if (aMap != null) {
                            aMap.setMapType(event.getType());
                            setCircleColor(isMapDarkMode());
                        } else {
                            LogUtils.wTag(TAG, "mMap or event is null, cannot set map type");
                        }
                    }
                }));
    }

    /**
     * The argument is only logged; the colour is worked out again from isMapDarkMode when the task
     * runs. Any exception, such as one from getActivity returning null, is caught and printed.
     */
    public void setCircleColor(boolean mode) {
        LogUtils.dTag(TAG, "setCircleColor isNight=" + mode);
        if (mAMap != null && mMapView != null) {
            mMapView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mFenceCircle != null) {
                            int circleColor = getActivity().getResources().getColor(isMapDarkMode() ? R.color.brown_8BBDFF_b2 : R.color.brown_C2F3_4c);
                            mFenceCircle.setFillColor(circleColor);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }


    public void initFragmentPage() {
        LogUtils.dTag(TAG, "setUserVisibleHint(),selectUidStr=" + viewModel.selectUidStr);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resetting both added flags makes the next updates rebuild the pet and LBS markers. Once
        // the map is ready, polling restarts after 1 s unless a poll is already queued.
        if (getActivity() != null) {
            if (mMapView != null) {
                mMapView.onResume();
            }
            isMarkerAdded = false;
            isLbsMarkerAdded = false;
            LogUtils.dTag(TAG, "onResume(),-------");
            if (isMapHasReady) {
                //如果有消息。不重置了
                if (!petHandler.hasMessages(HANLDER_GET_DEV_GPS)) {
                    petHandler.sendEmptyMessageDelayed(HANLDER_GET_DEV_GPS, 1000);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        handler.removeCallbacks(checkMarkerVisibilityRunnable);
        if (mlocationClient != null) {
            mlocationClient.onDestroy();
        }
        petHandler.removeCallbacksAndMessages(null);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The MapView needs its own state saved alongside the fragment's.
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initExralData must run first: initLayoutView reaches onMapReady, which reads
        // walkingTrackId, and initMarker, which reads mDevUID.
        initExralData();
        initLayoutView(savedInstanceState);

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtils.dTag(TAG, "onHiddenChanged() " + (hidden ? "hidden" : "visible"));
    }

    @Override
    public void onPause() {
        // Stops the visibility check and the poll loop, which stay off until onResume queues a new
        // poll.
        super.onPause();
        if (getActivity() != null && mMapView != null) {
            mMapView.onPause();
        }
        handler.removeCallbacks(checkMarkerVisibilityRunnable);
        petHandler.removeCallbacksAndMessages(null);
    }

}
