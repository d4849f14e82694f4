/*
 * Shows a Google Map in which a circular pet geofence and its center can be edited, along with a
 * pet location marker and an LBS area image. The map is requested 50 ms after the view is created.
 * onMapReady stores the map, applies the stored map type, installs the camera listeners, tells the
 * host activity and clears old overlays. When the shared view model's eleFenceState is 1, camera
 * moves made by the user drag the edit marker and fence circle to the camera target, and each idle
 * writes that target back as editCenterPoint. isProgrammaticMove marks camera moves made by code,
 * and most marker and circle changes are posted to a main-thread handler that onDestroy empties.
 */
package cn.sylato.player.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import cn.sylato.base.BaseCommFragment;
import cn.sylato.mv.data.busevent.PlayerEventOnGetPetMapType;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.player.BR;
import cn.sylato.player.R;
import cn.sylato.player.activity.PetEleFenceActivity;
import cn.sylato.player.adapter.ACalibrationCustomInfoWindowAdapter;
import cn.sylato.player.databinding.FragmentPetFenceMapBinding;
import cn.sylato.player.viewmodel.PetEleFenceViewModel;
import cn.sylato.player.viewmodel.PetFenceSheetFragmentViewModel;

import com.blankj.utilcode.util.LogUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PatternItem;
import com.sylato.util.MapUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.Arrays;
import java.util.List;

public class PetEleFenceMapFragment extends BaseCommFragment<FragmentPetFenceMapBinding, PetFenceSheetFragmentViewModel> implements View.OnClickListener , OnMapReadyCallback , GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraIdleListener {

    /**
     * Set only in onMapReady; until then it is null, and most public methods return early when it
     * is null.
     */
    public GoogleMap mAMap;
    private static final List<PatternItem> DASHED_LINE_PATTERN = Arrays.asList(new Dash(20), new Gap(20));
    private ACalibrationCustomInfoWindowAdapter mInfoWindowAdapter;
    /**
     * mFenceCircle is the geofence circle that isPointInFence measures against;
     * clearElectronicFence and removeCircleAndEditMarker set it back to null.
     */
    private Circle mFenceCircle, mCircle_Lbs;
    /**
     * Each marker has a matching is...Added flag. When the flag is true, the next show call moves
     * the existing marker; otherwise it removes any stale marker and builds a new one.
     */
    private Marker mMarker,editMarker,mLbsMarker;

    private  final String TAG = "PetEleFenceMapAct";

    /**
     * Taken from the host PetEleFenceActivity in onViewCreated and null without an activity. It
     * supplies eleFenceState and editRadius and receives isMapReady and editCenterPoint.
     */
    private PetEleFenceViewModel sharedViewModel;
    private Location mLocation; // 保存最新的定位图标

    /**
     * Overwritten in onMapReady by the stored "MAP_TYPE" config, and by any nonzero type from a
     * PlayerEventOnGetPetMapType event.
     */
    private int mMapType = 1; // 设置为普通模式 MAP_TYPE_NORMAL;

    //google map 适配夜间模式需要在 onMapReady 后设置叠加的颜色
    boolean isMapHasReady = false;

    /**
     * Set when a map type event arrives before the map is ready; onResume then clears it and
     * requests the map again after 50 ms.
     */
    private boolean isNeedReDoMapInit = false;
    /**
     * Set true by any camera move start, whatever its reason, and cleared by cancel and idle.
     */
    private boolean isMapDragging = false; // 标识地图是否正在拖动
    /**
     * Written only by isMarkerVisibleInScreen(), which stores its result here.
     */
    private boolean isMarkerVisibleInScreen = true; // 标识marker是否在屏幕可视范围内

    boolean isMarkerAdded = false ;//标记地图上是否已经显示了定位点  显示的状态

    boolean isEditMarkerAdded = false ;//标记地图上是否已经显示了电子围栏的中心点  显示的状态

    boolean isLbsMarkerAdded = false ;//标记地图上是否已经显示了 lbs位置 ,的位置图标   显示的状态

    /**
     * Default pixel size, replaced in initLayoutView by the dp_70 dimension so the icon scales
     * with screen density; lbsMarkerSize likewise takes dp_140.
     */
    private int MARKER_SIZE = 80 ;
    private int lbsMarkerSize = 200 ;//lbs图标的显示大小
    /**
     * Fixed at 100 px square, not scaled by density like the other two sizes.
     */
    private final int EDIT_MARKER_SIZE = 100 ;
    private int targetOffsetY = 200;  // 视图移动时的偏移量

    /**
     * Bound to the main looper, so posted overlay work runs after the current call returns, in
     * post order.
     */
    private Handler mUiHandler = new Handler(Looper.getMainLooper());

     /**
      * Fraction of screen height used by getQuarterHeightPoint; on a 2400 px tall screen it gives
      * an offset of 720 px.
      */
     private final float pointHeightPading=0.3f;//把这个地址点需要移动到地图的具体高度比例位置
     /**
      * Set just before a camera move made by code. onCameraMove skips fence following while it is
      * set, and onCameraIdle clears it.
      */
     private boolean isProgrammaticMove = false;




    @Override
    public int initContentView(LayoutInflater inflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        return R.layout.fragment_pet_fence_map;
    }

    @Override
    public int initVariableId() {
        return BR.viewModel;
    }

    @Override
    public void initViewObservable() {

    }

    @Override
    public void initData() {
        super.initData();
    }


    /**
     * 从共享的 ViewModel 初始化数据
     */
    private void initExtralData() {
        // A new view means a new map, so the ready and marker flags restart as false before
        // onMapReady sets them again.
        isMapHasReady = false ;
        isMarkerAdded = false ;
        isLbsMarkerAdded = false;

        // Copies the selected uid and device into this fragment's own view model; without a shared
        // model they stay unset.
        if(sharedViewModel!=null) {
            viewModel.selectUidStr = sharedViewModel.selectUidStr;
            viewModel.currDevice = sharedViewModel.currDevice;
            LogUtils.iTag(TAG, "initExralData selectUidStr=" + viewModel.selectUidStr);
        }
    }

    private void initLayoutView(Bundle savedInstanceState) {
        //设置标记图标大小
        MARKER_SIZE = getResources().getDimensionPixelSize(R.dimen.dp_70);
        lbsMarkerSize = getResources().getDimensionPixelSize(R.dimen.dp_140);
        initFragmentPage();
    }

    public void initFragmentPage() {

    }

    private void initMapPadding(){

        // 计算地图pading
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point outPoint = new Point();
        display.getSize(outPoint);
        // 获取屏幕尺寸
        int screenHeight = 0;

        // Subtracts the dp_160 height from the screen height and pads the bottom by 30% of what
        // remains. For a 2400 px screen where dp_160 is 480 px, that gives 1920 and a padding of
        // 576 px. The map then centers its camera target inside the unpadded area, above the
        // screen middle.
        int navigationHeight = getResources().getDimensionPixelSize(R.dimen.dp_160);
        screenHeight = outPoint.y - navigationHeight;

        int targetBottomPadding = (int) (screenHeight * 0.3);

        LogUtils.eTag(TAG, "initMapPadding AMap.setPadding targetBottomPadding: "
                + targetBottomPadding + ",screenHeight=" + screenHeight );
        mAMap.setPadding(0 , 0 , 0, targetBottomPadding );
    }

    /**
     * 重置地图UI设置与边距, 并清除电子围栏、编辑标记和定位标记
     */
    private void initMarker (){
        // 初始化地图的状态
        LogUtils.dTag(TAG, "initMarker() end isMarkerAdded=" + isMarkerAdded + " isMapDragging=" + isMapDragging );
        // Settings and padding are applied at once. The overlay removals that follow are posted,
        // so they run after onMapReady returns.
        resetMapUISettings();
        initMapPadding();

        removeCircleAndEditMarker();

        clearCurrentMarker();
    }

    /**
     * 判断是否为夜间模式
     */
    private boolean isMapDarkMode() {
        if (mAMap != null) {
            // 非普通地图类型视为夜间模式
            return mAMap.getMapType() != GoogleMap.MAP_TYPE_NORMAL;
        }
        return false;
    }

    /**
     * 计算编辑标记的位置: 指定位置在屏幕上向上偏移 30 像素
     */
    private LatLng getNewEditPosition(LatLng latLng) {
        Point point = mAMap.getProjection().toScreenLocation(latLng);
        Point editPoint = new Point(point.x, point.y - 30);
        return mAMap.getProjection().fromScreenLocation(editPoint);
    }

    /**
     * 计算并移动地图marker到视图3/4高度处
     * @param location 当前位置坐标
     *
     */
    private void moveMapToQuarterHeight(LatLng location) {
        try {
            if (mAMap == null || location == null) {
                return ;
            }

            int mapHeight = getResources().getDisplayMetrics().heightPixels;

            Point currentPoint = mAMap.getProjection().toScreenLocation(location);
            int centerX = currentPoint.x;

            int offsetY = (int) (mapHeight * pointHeightPading);
            int targetY = currentPoint.y  + offsetY ;

            Point targetPoint = new Point(centerX, targetY);
            LatLng targetLocation = mAMap.getProjection().fromScreenLocation(targetPoint);

            CameraPosition currentCamera = mAMap.getCameraPosition();
            CameraPosition newCamera = new CameraPosition.Builder()
                    .target(targetLocation)
                    .zoom(currentCamera.zoom)
                    .tilt(currentCamera.tilt)
                    .bearing(currentCamera.bearing)
                    .build();
            isProgrammaticMove = true;
            mAMap.moveCamera(CameraUpdateFactory.newCameraPosition(newCamera));
        }catch (Exception e){
            LogUtils.eTag(TAG, "moveMapToQuarterHeight error: " + e.getMessage());
        }
    }

    public static PetEleFenceMapFragment newInstance() {
        return new PetEleFenceMapFragment();
    }

    /**
     * 设置地图UI控件状态
     */
    private void resetMapUISettings(){
        // Turns on scroll, zoom, tilt and rotate gestures and the compass, so the user can drag
        // the camera that the edit marker follows.
        Log.d(TAG, "resetMapUISettings: " );
        if (mAMap != null) {
            UiSettings mSttings = mAMap.getUiSettings();
            mSttings.setAllGesturesEnabled(true);
            mSttings.setScrollGesturesEnabled(true);
            mSttings.setZoomGesturesEnabled(true);
            mSttings.setTiltGesturesEnabled(true);
            mSttings.setRotateGesturesEnabled(true);
            mSttings.setCompassEnabled(true);
        }

    }

    /**
     * 按指定大小缩放图标
     * @param bitmap
     * @param width
     * @param height
     * @return
     */
    private BitmapDescriptor resizeMarkerIcon(Bitmap bitmap, int width, int height) {
        // Returns null when the bitmap is null or scaling throws. The false filter flag gives
        // unfiltered scaling to the exact width and height.
        BitmapDescriptor markerIcon = null ;
        if(bitmap!=null) {
            try {
                // 创建缩放后的图标
                Bitmap scaleBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
                markerIcon = BitmapDescriptorFactory.fromBitmap(scaleBitmap);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return markerIcon ;
    }


    /**
     * 设置地图拖动监听器
     */
    private void setupMapListeners() {
        // The reason code is ignored, so moves from gestures and from code both mark the map as
        // dragging.
        mAMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int reason) {
                isMapDragging = true;

            }

        });

        mAMap.setOnCameraMoveCanceledListener(new GoogleMap.OnCameraMoveCanceledListener() {
            @Override
            public void onCameraMoveCanceled() {
                LogUtils.dTag(TAG, "onCameraMoveCanceled() set isMapDragging = false");
                isMapDragging = false;

            }

        });

        // 地图移动及移动结束监听器
        mAMap.setOnCameraMoveListener(this);

        mAMap.setOnCameraIdleListener(this);

    }

    /**
     * 清除当前显示的编辑Marker
     */
    public void clearCurrentEditMarke() {
        LogUtils.dTag(TAG, "clear CurrentEditMarke " );
        // Clearing isEditMarkerAdded at once makes the next showEditMarker build a fresh marker;
        // the posted removal then spares it. The editMarker field keeps its old reference.
        if (editMarker != null ) {
            isEditMarkerAdded = false;
        }
        // The check runs when the post executes, so a marker rebuilt in the meantime, which sets
        // the flag back to true, is left in place.
        mUiHandler.post(() -> {
            if (editMarker != null && !isEditMarkerAdded) {
                editMarker.remove();
            }
        });
    }

    public void clearCurrentMarker() {
        // Both the removal and the flag reset happen on the posted run, so a show call made before
        // it runs still sees isMarkerAdded as true.
        mUiHandler.post(() -> {
            if (mMarker != null ) {
                mMarker.remove();
                isMarkerAdded = false;
            }
        });
    }

    // 清除电子围栏显示
    public void clearElectronicFence(){
        // Runs at once, unlike the posted circle removal in removeCircleAndEditMarker.
        if(mFenceCircle!=null){
            mFenceCircle.remove();
            mFenceCircle = null ;
        }

    }

    /*
    画圆圈
     */
    public void drawCircle(LatLng latLng,double r) {

        if(mAMap==null) {
            return;
        }

        if(!MapUtils.isGpsOk(latLng)){
            return;
        }

        if(latLng==null){
            return ;
        }

        // Removing the old circle before adding the new one keeps at most one fence circle from
        // this method, even when calls queue up.
        mUiHandler.post(() -> {
            if(mFenceCircle!=null) {
                mFenceCircle.remove();
            }

            LogUtils.dTag(TAG, "更新电子围栏显示 r="+r+",rio_fomat="+viewModel.getFomatRio(r)+",fomatLatLng="+latLng.toString());

            // 根据模式设置圆圈颜色
            int color = getActivity().getResources().getColor(isMapDarkMode() ?
                    R.color.brown_8BBDFF_b2: // 夜间模式颜色
                    R.color.brown_C2F3_4c); // 日间颜色

            try {
                // CircleOptions radius is in meters, so the circle grows and shrinks with zoom.
                // zIndex 5 keeps it under the LBS (8), location (10) and edit (11) markers.
                mFenceCircle = mAMap.addCircle(new CircleOptions()
                        .center(latLng)
                        .radius(r)
                        .fillColor(color)
                        .strokeColor(getActivity().getResources().getColor(R.color.transparent))
                        .strokeWidth(5f)
                        .zIndex(5f));
            }catch (Exception e){
                e.printStackTrace();
            }

        });
    }

    /**
     *  lbs 位置 大圆
     * @param latLng
     * @param r
     */
    public void drawCircleLbs(LatLng latLng,double r) {

        if(mAMap==null) {
            return;
        }

        if(!MapUtils.isGpsOk(latLng)){
            return;
        }

        // An existing, added LBS marker is only moved. Otherwise a new centered image marker is
        // built, with its picture chosen by map type when it is created.
        mUiHandler.post(() -> {
            if(mLbsMarker!=null && isLbsMarkerAdded){
                LogUtils.dTag(TAG, "drawCircleLbs  setPosition :" + latLng);
                mLbsMarker.setPosition(latLng);
            }else {
                LogUtils.dTag(TAG, " drawCircleLbs add :" + latLng);
                if (mLbsMarker != null) {
                    mLbsMarker.remove();
                }
                Bitmap bitmap = null ;
                //选择 circle 颜色
                if (mAMap.getMapType() != GoogleMap.MAP_TYPE_NORMAL) {
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pet_marker_circle_lbs3);
                }else {
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pet_marker_circle_lbs4);
                }
                BitmapDescriptor markerIcon = resizeMarkerIcon(bitmap, lbsMarkerSize, lbsMarkerSize);


                MarkerOptions markerOption = new MarkerOptions()
                        .position(latLng)
                        .title("")
                        .icon(markerIcon)
                        .anchor(0.5f, 0.5f)
                        .zIndex(8);
                mLbsMarker = mAMap.addMarker(markerOption);
                isLbsMarkerAdded = true ;

            }
            // Shows the marker again even if removeCircleLbs hid it earlier.
            mLbsMarker.setVisible(true);

        });
    }

    /**
     * 有定位权限时设置我的位置相关选项
     */
    public void enableMyLocation() {
        // With fine location granted, the built-in my-location layer and button are both turned
        // off; without it, nothing is changed.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager
                .PERMISSION_GRANTED) {
            if (mAMap != null) {
                mAMap.setMyLocationEnabled(false);
                mAMap.getUiSettings().setMyLocationButtonEnabled(false);
            }
        }
    }

    /**
     * 根据指定位置生成一屏幕 2号位置 需要移动到的点
     *
     * @param location 指定的纬经度
     */
     public LatLng getQuarterHeightPoint(LatLng location) {
        // Returns the point 0.3 screen heights above the given location on screen. For example, a
        // location at y=1000 on a 2400 px screen maps to y=280, which is then converted back to a
        // LatLng. A null map returns null, while any exception returns LatLng(0, 0), so callers
        // must handle both.
        try {
            if (mAMap == null) {
                return null;
            }

            int mapHeight = getResources().getDisplayMetrics().heightPixels;

            Point currentPoint = mAMap.getProjection().toScreenLocation(location);
            int centerX = currentPoint.x;

            int offsetY = (int) (mapHeight * pointHeightPading);
            int targetY = currentPoint.y -  offsetY ;

            Point targetPoint = new Point(centerX, targetY);

            return mAMap.getProjection().fromScreenLocation(targetPoint);
        }catch (Exception e){
            return new LatLng(0 , 0);
        }
    }

    public void initMapStart() {

        // If the child map fragment is not found, getMapAsync is never called and onMapReady never
        // runs.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_ele_fence);
        LogUtils.iTag(TAG, "initMapStart ,sharedViewModel==null?"+(sharedViewModel==null) + ",mapFragment==null?"+(mapFragment==null) + ",isNeedReDoMapInit="+isNeedReDoMapInit );
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }
    }

    /**
     * 判断定位 marker 是否在地图视图的可视范围内, 结果保存到 isMarkerVisibleInScreen
     */
    public void isMarkerVisibleInScreen() {
        // The bounds are inclusive and in pixels of the map view. Any missing map, marker,
        // fragment, view or point leaves the result false.
        if (mAMap != null && mMarker != null) {
            LatLng markerPosition = mMarker.getPosition();
            Point screenPoint = mAMap.getProjection().toScreenLocation(markerPosition);
            Fragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_ele_fence);
            if (mapFragment != null) {
                View mapView = mapFragment.getView();
                if (screenPoint != null && mapView != null) {
                    int width = mapView.getWidth();
                    int height = mapView.getHeight();
                    isMarkerVisibleInScreen = screenPoint.x >= 0 && screenPoint.x <= width
                            && screenPoint.y >= 0 && screenPoint.y <= height;
                    return;
                }
            }
        }
        isMarkerVisibleInScreen = false;
    }


    /**
     * 移动地图到指定位置
     */
    public void moveToLocation(LatLng  locatin  ) {

        // Coordinates that fail MapUtils.isGpsOk are dropped. The flag is set inside the post,
        // right before the zoom-18 animation starts, so onCameraMove ignores this move until idle.
        if(!MapUtils.isGpsOk(locatin)){
            LogUtils.dTag(TAG, "moveToLocation()  locatin.latitude ==0 && locatin.longitude=0 retrun");
            return ;
        }

        mUiHandler.post(() -> {
            isProgrammaticMove = true;
            mAMap.animateCamera(CameraUpdateFactory.newLatLngZoom(locatin, 18));
        });

    }

    /**
     * Compares the great-circle distance in meters with the circle radius in meters, including the
     * edge. For example, 45 m from the center with a 50 m radius gives true. Without a circle the
     * result is always false.
     */
    public boolean isPointInFence(LatLng point) {
        boolean isInner = false ;
        if(mFenceCircle != null){
            float[] distance = new float[1];
            Location.distanceBetween(
                    mFenceCircle.getCenter().latitude,
                    mFenceCircle.getCenter().longitude,
                    point.latitude,
                    point.longitude,
                    distance
            );
            isInner =  distance[0] <= mFenceCircle.getRadius();
        }
        return isInner;
    }


    /**
     * Keeps target, zoom and tilt and animates the bearing back to 0 (north) over 600 ms.
     */
    public void onClickOrientation() {
        if (mAMap != null) {
            CameraPosition pos = mAMap.getCameraPosition();
            CameraPosition position = new CameraPosition(pos.target, pos.zoom, pos.tilt, 0);
            mAMap.animateCamera(CameraUpdateFactory.newCameraPosition(position), 600, null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // The 50 ms post makes initMapStart run after onCreateView and onViewCreated have
        // returned, once the layout holding the map fragment exists.
        isNeedReDoMapInit = false;
        // 延时初始化地图
        mUiHandler.postDelayed(() -> initMapStart() , 50) ;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops every pending post and delayed init, so no queued overlay work runs after
        // destruction.
        mUiHandler.removeCallbacksAndMessages(null);

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtils.dTag(TAG, "onHiddenChanged() " + (hidden  ? "hidden": "visible" ));
    }

    /*
    地图加载完成回调
     */
    @Override
    public void onMapReady(GoogleMap map) {
        mAMap = map;
        // The stored config, with the normal map as default, replaces any type received earlier
        // from the event bus.
        mMapType = getHelper().getIntConfig("MAP_TYPE", GoogleMap.MAP_TYPE_NORMAL);
        LogUtils.iTag(TAG, "onMapReady =============mMapType="+mMapType );
        mAMap.setMapType(mMapType);
        // 设置UI控件
        if(mAMap.getUiSettings()!=null) {
            mAMap.getUiSettings().setZoomControlsEnabled(false);
        }
        mAMap.getUiSettings().setMapToolbarEnabled(false);

        // Must be true before the map type event handler will change the map directly.
        isMapHasReady = true ;
        setupMapListeners();

        // Marks the map ready in the shared model and calls the activity's onMapReady before the
        // local overlays are cleared.
        if(sharedViewModel!=null && getActivity()!=null ) {
            sharedViewModel.isMapReady = true;
            boolean hasLocatin = sharedViewModel.hasLocation;
            ((PetEleFenceActivity)getActivity()).onMapReady();
        }
        // Runs last, with the listeners already installed; its overlay removals are posted.
        initMarker();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.dTag(TAG, "onResume selectUidStr="+viewModel.selectUidStr);
        // Retries only when a map type event came before the map was ready.
        if(isNeedReDoMapInit){
            isNeedReDoMapInit = false ;
            mUiHandler.postDelayed(() -> initMapStart() , 50) ;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtils.dTag(TAG, "onStart ");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if(getActivity()!=null) {
            // Has to come before initExtralData, which copies from this shared model.
            sharedViewModel = ((PetEleFenceActivity) getActivity()).getViewModel();
        }
        initExtralData();
        initLayoutView(savedInstanceState);
        LogUtils.dTag(TAG, "onViewCreated selectUidStr="+viewModel.selectUidStr);

    }


    @Override
    public void registerRxBus() {
        super.registerRxBus();
        // Events are handled on the main thread, and a type of 0 is ignored. A ready map gets the
        // new type and a recolored circle; otherwise the type is kept and the map is requested
        // again on the next onResume.
        addSubscribe(RxBus.getDefault().toObservable(PlayerEventOnGetPetMapType.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PlayerEventOnGetPetMapType>() {
                    @Override
                    public void accept(PlayerEventOnGetPetMapType event) {
                        LogUtils.dTag(TAG, "OnGetPetMapType   set map type=" + event.getType());
                        // 更新地图类型
                        if(event.getType()!=0) {
                            mMapType = event.getType();
                            if (mAMap != null && isMapHasReady) {
                                mAMap.setMapType(mMapType);
                                setCircleColor(isMapDarkMode());
                            } else {
                                LogUtils.wTag(TAG, "mMap or event is null, cannot set map type");
                                isNeedReDoMapInit = true;
                            }
                        }
                    }
                }));
    }

    //移除电子围栏圆圈和编辑标记
    public void removeCircleAndEditMarker(){
        // The circle removal and the edit marker removal are both posted. Nulling mFenceCircle
        // makes the next updateFenceCirclePosition draw a new circle.
        mUiHandler.post(()->{
            if (mFenceCircle != null) {
                mFenceCircle.remove();
                mFenceCircle = null ;
            }
        });
        clearCurrentEditMarke();
    }

    //隐藏 lbs 大圆
    public void removeCircleLbs(){
        // Only hides the marker; isLbsMarkerAdded stays true, so drawCircleLbs later moves it and
        // shows it again.
        mUiHandler.post(()->{
            if (mLbsMarker != null) {
                mLbsMarker.setVisible(false);
            }
        });
    }

    public void setCircleColor(boolean isNight) {
        LogUtils.dTag(TAG, "setCircleColor isNight="+isNight);
        // 根据模式设置圆圈颜色
        if(mAMap==null){
            return;
        }

        mUiHandler.post(() -> {
            try {

                if(mFenceCircle!=null) {
                    // The color is worked out from the current map type when the post runs.
                    int color = getActivity().getResources().getColor(isMapDarkMode() ?
                            R.color.brown_8BBDFF_b2 : // 夜间模式颜色
                            R.color.brown_C2F3_4c); // 日间颜色
                    mFenceCircle.setFillColor(color);
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        });
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtils.dTag(TAG, "setUserVisibleHint(),isVisibleToUser="+isVisibleToUser);
    }


    /**
     * 显示或更新电子围栏中心的编辑标记
     * @param latLng
     */
    public void showEditMarker(LatLng latLng) {
        // Runs at once, not posted, so it must be called on the main thread, as the camera
        // callbacks are. The coordinate (0, 0) is treated as no position.
        if (mAMap == null|| latLng==null || (latLng.latitude==0 &&  latLng.longitude==0) ) {
            LogUtils.dTag(TAG, "show Edit Marker  错误mMap == null");
            return;
        }

        // While the flag is true the marker is only moved. A false flag, for example after
        // clearCurrentEditMarke, removes the stale marker and builds a new one.
        if (editMarker != null && isEditMarkerAdded) {
            LogUtils.dTag(TAG, "update Edit Marker  setPosition : " + latLng);
            editMarker.setPosition(latLng);
        }else {
            if (editMarker != null) {
                editMarker.remove();
            }

            LogUtils.dTag(TAG, "add show Edit Marker :" + latLng);

            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_pet_location_edit);

            BitmapDescriptor markerIcon = resizeMarkerIcon( bitmap , EDIT_MARKER_SIZE , EDIT_MARKER_SIZE) ;
            // Draggable, with the default anchor, and zIndex 11 to draw above every other overlay
            // here.
            MarkerOptions markerOption = new MarkerOptions()
                    .position(latLng)
                    .title("")
                    .draggable(true)
                    .icon(markerIcon)
                    .zIndex(11);
            editMarker = mAMap.addMarker(markerOption);

            isEditMarkerAdded = true ;
        }

        editMarker.setVisible(true);
    }

    public void updateFenceCirclePosition(LatLng position , double radius) {

        // Radii under 10 m are ignored, and no circle is created. For an existing circle only the
        // center is updated, and its radius is left as it is.
        if (mAMap == null || position == null || radius < 10 ) {
            return;
        }

        // With no circle yet, drawCircle creates one using this radius.
        if(mFenceCircle==null){
            drawCircle(position, radius);
            return;
        }
        mUiHandler.post(() -> {

            LogUtils.dTag(TAG, "更新电子围栏显示 r=" + radius + ",rio_fomat="+viewModel.getFomatRio(radius)+",latlng="+position.toString());

            try {
                mFenceCircle.setCenter(position);

            }catch (Exception e){
                e.printStackTrace();
            }

        });
    }


    public void updateMarkersMap( LatLng latLng) {

        if (mAMap == null|| latLng==null || (latLng.latitude==0 &&  latLng.longitude==0) ) {
            LogUtils.dTag(TAG, "update Markers  错误mMap == null");
            return;
        }

        // Same reuse rule as showEditMarker, using isMarkerAdded and mMarker.
        if (mMarker != null && isMarkerAdded) {
            LogUtils.dTag(TAG, "update Edit Marker  不为空 setPosition : " + latLng);
            mMarker.setPosition(latLng);
        }else {
            LogUtils.dTag(TAG, "add show Edit Marker :" + latLng);
            if (mMarker != null) {
                mMarker.remove();
            }
            // Uses the pet icon from the view model when there is one, otherwise the default paw
            // drawable.
            Bitmap bitmap = viewModel.getIcPet();
            if(bitmap==null){
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_pet_paw_in_map_blue2);
            }

            BitmapDescriptor markerIcon = resizeMarkerIcon( bitmap , MARKER_SIZE , MARKER_SIZE) ;
            // Centered anchor with zIndex 10, above the LBS image and the circle but below the
            // edit marker.
            MarkerOptions markerOption = new MarkerOptions()
                    .position(latLng)
                    .title("")
                    .icon(markerIcon)
                    .anchor(0.5f, 0.5f)
                    .zIndex(10);
            mMarker = mAMap.addMarker(markerOption);

            isMarkerAdded = true ;
        }

        mMarker.setVisible(true);

    }



    @Override
    public void onCameraMove() {
        // 地图移动时的实时回调
        CameraPosition cameraPosition = mAMap.getCameraPosition();
        if (cameraPosition != null) {


            // The negated bearing is sent to the activity on every move, including moves made by
            // code.
            if(getActivity()!=null) {
                ((PetEleFenceActivity)getActivity()).setOrientationRotation(-cameraPosition.bearing);
            }

            // Moves made by code stop here, so the edit marker is not dragged along during
            // animations.
            if(isProgrammaticMove ){
                return;
            }
            // Only when eleFenceState is 1 do the edit marker and circle follow the camera target
            // while the camera moves.
            if(sharedViewModel!=null && sharedViewModel.eleFenceState == 1) {

                LatLng po = cameraPosition.target;
                showEditMarker(po);
                updateFenceCirclePosition(po, sharedViewModel.editRadius);

            }
        }
    }

    @Override
    public void onCameraIdle() {
        // 地图移动结束后的回调
        isMapDragging = false ;
        CameraPosition cameraPosition = mAMap.getCameraPosition();
        if (cameraPosition != null) {
            LatLng position  = cameraPosition.target;
            // Clearing the flag here ends the programmatic move, so later moves are treated as
            // user moves.
            if(isProgrammaticMove){
                LogUtils.dTag(TAG, "onCamera ChangeFinish 程序移动到: " + cameraPosition.toString());
                isProgrammaticMove = false;
            }else {
                LogUtils.dTag(TAG, "onCamera ChangeFinish 用户拖动到: " + cameraPosition.toString() + ",eleFenceState="+sharedViewModel.eleFenceState);
            }
            if(sharedViewModel!=null) {
                // Stores a new LatLng holding the target's latitude and longitude as the fence
                // center.
                sharedViewModel.editCenterPoint = new LatLng(position.latitude, position.longitude);
            }

            // Final placement of the edit marker and circle at the resting camera target,
            // including after moves made by code.
            if(sharedViewModel!=null && sharedViewModel.eleFenceState == 1) {
                showEditMarker(position);
                updateFenceCirclePosition(position, sharedViewModel.editRadius);
            }
        }
        isMapDragging = false ;

    }



}
