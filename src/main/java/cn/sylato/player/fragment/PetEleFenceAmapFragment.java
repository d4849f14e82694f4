/*
 * Hosts an AMap map view for the pet electronic-fence screen and draws the device marker, an
 * editable fence-center marker with its circle, and an LBS position marker. The host
 * PetEleFenceActivity supplies a shared view model. onViewCreated copies selection fields from it,
 * creates the MapView and runs onMapReady, which applies the stored map type, registers the camera
 * listener and clears the markers. Public drawing methods take GPS-coordinate LatLng values and
 * convert them to AMap coordinates through MapUtils. While the shared eleFenceState equals 1,
 * camera movement carries the edit marker and fence circle to a point a fixed fraction of screen
 * height above the camera target, and isProgrammaticMove separates camera moves made by code from
 * user drags. Most marker and circle changes are posted to the MapView, so they run later on its
 * UI thread.
 */
package cn.sylato.player.fragment;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.sylato.base.BaseCommFragment;
import cn.sylato.mv.data.busevent.PlayerEventOnGetPetMapType;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.player.BR;
import cn.sylato.player.R;
import cn.sylato.player.activity.PetEleFenceActivity;
import cn.sylato.player.adapter.ACalibrationCustomInfoWindowAdapter;
import cn.sylato.player.databinding.FragmentPetFenceAmapBinding;
import cn.sylato.player.viewmodel.PetEleFenceViewModel;
import cn.sylato.player.viewmodel.PetFenceSheetFragmentViewModel;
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
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.blankj.utilcode.util.LogUtils;
import com.google.android.gms.maps.model.LatLng;
import com.sylato.util.MapUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

/*宠物电子围栏 地图Fragment  --高德版本**/
public class PetEleFenceAmapFragment extends BaseCommFragment<FragmentPetFenceAmapBinding, PetFenceSheetFragmentViewModel>
        implements View.OnClickListener,AMap.OnCameraChangeListener,LocationSource, AMapLocationListener {

    /**
     * Joins the class simple name with this instance's hex hash code, so log lines from separate
     * fragment instances can be told apart.
     */
    private final String TAG = this.getClass().getSimpleName()+ "@"+Integer.toHexString(this.hashCode());

    /**
     * Assigned in onMapReady and null until then; most methods check it before they touch the map.
     */
    public AMap mAMap;

    /**
     * mMarker shows the device position and is placed by updateMarkersMap. editMarker shows the
     * fence center while editing and is placed by showEditMarker.
     */
    private Marker mMarker;
    private Marker editMarker;
    private boolean isLowPower;
    /**
     * Taken from the host activity in onViewCreated and null if no activity is attached then. It
     * is read for eleFenceState, editRadius and isSupportGoogle, and written with isMapReady and
     * editCenterPoint.
     */
    private PetEleFenceViewModel sharedViewModel;

    /**
     * The fence circle from drawCircle. Removal paths set it back to null, and
     * updateFenceCirclePosition relies on that to decide whether to draw a new circle.
     */
    private Circle mFenceCircle;
    private Marker mLbsMarker;
    private Circle mCircle_Lbs;

    private ACalibrationCustomInfoWindowAdapter mInfoWindowAdapter;

    /**
     * The listener AMap hands over in activate; deactivate clears it.
     */
    OnLocationChangedListener mListener;
    AMapLocationClient mlocationClient;
    AMapLocationClientOption mLocationOption;
    /**
     * Holds the last location fix that reported error code 0.
     */
    private AMapLocation mPhoneAMapLocation;
    private boolean hasLocationPermission = false;
    private boolean needRequestPermission = true;

    private boolean isMapDragging = false;
    private boolean isMarkerVisibleInScreen = true;

    /**
     * Each flag pairs with its marker reference; the add-or-move branches below only move a marker
     * when both the reference is non-null and the flag is true.
     */
    boolean isMarkerAdded =false;
    boolean isEditMarkerAdded = false;
    boolean isLbsMarkerAdded =false;

    /**
     * Pixel defaults, replaced in initLayoutView with the dp_70 and dp_140 dimension sizes before
     * any marker is built.
     */
    private int MARKER_SIZE = 100;
    private int lbsMarkerSize = 200;

    private int targetOffsetY = 200;
    /**
     * Set true before camera moves started by code, so onCameraChange ignores them.
     * onCameraChangeFinish sets it back to false so the next user drag is tracked.
     */
    private boolean isProgrammaticMove = false;

    private Handler handler = new Handler();
    /**
     * Bound to the main looper; onDestroy drops its pending callbacks, including the delayed move
     * from moveToLocationAndJump.
     */
    private Handler mUiHandler = new Handler(Looper.getMainLooper());
    /**
     * Fraction of the display height used as the vertical offset between camera center and marker.
     * On a 2000 px tall display it is (int)(2000 * 0.195) = 390 px.
     */
    private final float pointHeightPading = 0.195f;
    public MapView mMapView;


    /**
     * Takes no arguments; the fragment gets its state from the host activity's view model.
     */
    public static PetEleFenceAmapFragment newInstance() {
        return new PetEleFenceAmapFragment();
    }


    @Override
    public int initContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return R.layout.fragment_pet_fence_amap;
    }

    @Override
    public int initVariableId() {
        return BR.viewModel;
    }

    @Override
    public void registerRxBus() {
        // Applies map-type events on the main thread. The fence circle is then recolored, because
        // isMapDarkMode depends on the map type just set.
        addSubscribe(RxBus.getDefault().toObservable(PlayerEventOnGetPetMapType.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PlayerEventOnGetPetMapType>() {
                    @Override
                    public void accept(PlayerEventOnGetPetMapType event) {
                        if (mAMap != null ) {
                            mAMap.setMapType(event.getType());
                            setCircleColor(isMapDarkMode());
                        } else {
                            LogUtils.wTag(TAG, "mMap or event is null, cannot set map type");
                        }
                    }
                }));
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
     * Resets the readiness and marker flags, then copies the selected uid and device from the
     * shared model. It must run before initLayoutView, because onMapReady sets isMapHasReady back
     * to true.
     */
    private void initExralData() {
        isMapHasReady = false;
        isMarkerAdded = false;
        isLbsMarkerAdded = false;
        if(sharedViewModel != null){
            viewModel.selectUidStr = sharedViewModel.selectUidStr;
            viewModel.currDevice = sharedViewModel.currDevice;

            LogUtils.iTag(TAG, "initExralData selectUidStr=" + viewModel.selectUidStr);
        }
    }

    /**
     * Marker sizes are resolved before any marker can be drawn. mMapView.onCreate gets the saved
     * state before getMap, and onMapReady is called directly with the returned map rather than
     * through a callback.
     */
    private void initLayoutView(Bundle savedInstanceState) {
        MARKER_SIZE = (int) getResources().getDimensionPixelSize(R.dimen.dp_70);
        lbsMarkerSize = (int) getResources().getDimensionPixelSize(R.dimen.dp_140);
        mMapView = binding.mapEleFence;
        mMapView.onCreate(savedInstanceState);
        onMapReady(mMapView.getMap());
        initFragmentPage();
    }

    private void initMapPadding() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int mapHeight = size.y - getResources().getDimensionPixelSize(R.dimen.dp_160);
        int targetBottomPadding = (int)(mapHeight * 0.3);

        LogUtils.eTag(TAG, "initMapPadding AMap.setPadding targetBottomPadding: " + targetBottomPadding + ",screenHeight=" + mapHeight);
        mAMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {

            @Override
            public void onMapLoaded() {
            }
        });

    }

    /***
     *       地图加载完成后初始化
     * ***/
    public void initFragmentPage(){

    }

    /***
     *       初始化当前MAP Marker状态
     * ***/
    private  void  initMarker(){
        LogUtils.dTag(TAG, "initMarker() end isMarkerAdded="+isMarkerAdded+" isMapDragging="+isMapDragging +",isEditMarkerAdded="+isEditMarkerAdded);

        resetMapUISettings();
        removeCircleAndEditMarker();
        clearCurrentMarker();
    }

    /**
     * Any map type other than MAP_TYPE_NORMAL counts as dark; returns false before the map is
     * ready.
     */
    private boolean  isMapDarkMode(){
        if(mAMap != null ){
            return mAMap.getMapType() != AMap.MAP_TYPE_NORMAL;
        }
        return false;
    }

    private void isMarkerVisibleInScreen() {
        if (mAMap == null || mMarker == null) {
            isMarkerVisibleInScreen = false;
            return ;
        }
        // 获取Marker的位置
        com.amap.api.maps.model.LatLng markerPosition = mMarker.getPosition();

        // 获取屏幕坐标
        Point screenPosition = mAMap.getProjection().toScreenLocation(markerPosition);
        if (screenPosition != null) {
            // 获取屏幕尺寸
            int screenWidth = mMapView.getWidth();
            int screenHeight = mMapView.getHeight();
            // 检查转换后的屏幕坐标是否在屏幕内
            isMarkerVisibleInScreen = screenPosition.x >= 0 && screenPosition.x <= screenWidth &&  screenPosition.y >= 0 && screenPosition.y <= screenHeight;
        }else{
            isMarkerVisibleInScreen = false;
        }
    }

    /**
     * Turns every gesture group back on, so dragging, zooming, tilting and rotating are all
     * allowed after initMarker.
     */
    private void resetMapUISettings() {
        LogUtils.dTag(TAG, "reset MapUISettings: ");

        if(mAMap != null){
            UiSettings uiSettings = mAMap.getUiSettings();
            uiSettings.setAllGesturesEnabled(true);
            uiSettings.setScrollGesturesEnabled(true);
            uiSettings.setZoomGesturesEnabled(true);
            uiSettings.setTiltGesturesEnabled(true);
            uiSettings.setRotateGesturesEnabled(true);
        }
    }

    /**
     * Decodes the resource and scales it to exactly width by height without filtering. It returns
     * null if decoding yields nothing or throws.
     */
    private BitmapDescriptor resizeMarkerIcon(int mipmapRes, int width, int height) {
        try {
            // 读取图片资源为 Bitmap
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), mipmapRes);

            if (bitmap != null) {
                // 创建缩放后的 Bitmap
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
                return BitmapDescriptorFactory.fromBitmap(scaledBitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /*-----            高德版本代码初始化          ----------------------------------- start----------------------------------------------------------------------*/

    /**
     * 激活定位
     */
    //1.实现LocationSource接口的activate()、deactivate()方法。
    @Override
    public void activate(OnLocationChangedListener listener) {
        LogUtils.dTag(TAG, "activate=====启动");
        mListener = listener;
    }

    private void setLocation() {
        if (mlocationClient == null) {
            try {
                mlocationClient = new AMapLocationClient(getContext());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            //初始化定位参数
            mLocationOption = new AMapLocationClientOption();

            //单次定位模式
            mLocationOption.setOnceLocation(true);

            mlocationClient.setLocationListener(this);
            //设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

            //设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            mlocationClient.startLocation();
        }
    }

    private void setupMapListeners() {
        mAMap.setOnCameraChangeListener(this);
    }

    private void  starLocation(){
        if(mAMap != null){
            mAMap.setLocationSource(this);// 设置定位监听
            setLocation();
            mAMap.setMyLocationEnabled(true);// 可触发定位并显示当前位置
            // 设置定位蓝点样式
            MyLocationStyle myLocationStyle;
            myLocationStyle = new MyLocationStyle();
            myLocationStyle.myLocationType(1);
            mAMap.setMyLocationStyle(myLocationStyle);
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Keeps only successful fixes (error code 0); a failed fix leaves the previous value in
        // place.
        if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
            // 定位成功，保存定位结果
            this.mPhoneAMapLocation = aMapLocation;
        }
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        // Stops and destroys the location client, then nulls it so a later setLocation builds a
        // fresh one. onDestroy also calls this.
        LogUtils.dTag(TAG, "deactivate=====停止手机定位");
        mListener = null;

        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }
    /**
     * False from initExralData until onMapReady runs.
     */
    boolean isMapHasReady = false;

    /**
     * Stores the map, hides the zoom buttons, restores the map type, registers the camera
     * listener, and marks the shared model ready. The activity is notified only when both the
     * shared model and the activity exist, and initMarker then clears leftover overlays.
     */
    public void onMapReady(AMap aMap) {
        LogUtils.dTag(TAG, "onMapReady()=====================");

        isMapHasReady = true;
        mAMap = aMap;
        // 禁用缩放按钮
        if (mAMap.getUiSettings() != null) {
            mAMap.getUiSettings().setZoomControlsEnabled(false);
        }

        // The map type is read from the helper config under the "MAP_TYPE" key.
        mAMap.setMapType(getHelper().getIntConfig("MAP_TYPE"));

        setupMapListeners();

        if(sharedViewModel != null){
            if(getActivity() !=null){
                sharedViewModel.isMapReady = true;
                ((PetEleFenceActivity)getActivity()).onMapReady();

                if(sharedViewModel.hasLocation){

                }else {

                }
            }
        }

        // initMarker re-enables gestures and removes the circle and both markers. The removals are
        // posted, so they run after this method returns.
        initMarker();
    }

    /**
     * Any camera change, programmatic ones included, sets isMapDragging and rotates the activity's
     * orientation indicator by the negated bearing, so it counter-rotates with the map.
     */
    @Override
    public void onCameraChange(CameraPosition position) {
        // 获取地图中心坐标
        isMapDragging = true;
        //旋转效果
        if(getActivity() != null){
            ((PetEleFenceActivity)getActivity()).setOrientationRotation(-position.bearing);
        }
        // 只有在用户拖动地图（非程序移动）时才更新标记
        if (position == null || isProgrammaticMove ) {
            return;
        }

        // 仅在编辑状态下更新
        if((sharedViewModel == null || sharedViewModel.eleFenceState != 1)){
            return;
        }

        // 获取实时中心点坐标
        com.amap.api.maps.model.LatLng mapCenter = getQuarterHeightPoint(position.target);
        showEditMarker(mapCenter); //显示编辑点
        updateFenceCirclePosition(mapCenter, sharedViewModel.editRadius);//更新围栏展示
    }

    @Override
    public void onCameraChangeFinish(CameraPosition position) {
        if (position != null) {
            // 获取地图中心坐标，作为标记点位置
            com.amap.api.maps.model.LatLng mapCenter = getQuarterHeightPoint(position.target);

            if(isProgrammaticMove){
                LogUtils.dTag(TAG, "onCamera ChangeFinish 程序移动 amap: " + position.toString());
                // 取消isProgrammaticMove标志
                isProgrammaticMove = false;
            }else {
                LogUtils.dTag(TAG, "onCamera ChangeFinish 用户拖动 amap: " + position.toString());
            }

            if(sharedViewModel != null){
                // The center is stored in GPS coordinates, converted back from AMap coordinates,
                // which matches the coordinate system the public methods accept.
                sharedViewModel.editCenterPoint = MapUtils.getGpsFromAmap(mapCenter);
            }

            if(sharedViewModel != null && sharedViewModel.eleFenceState == 1){
                showEditMarker(mapCenter); //显示编辑点
                updateFenceCirclePosition(mapCenter, sharedViewModel.editRadius);//更新围栏展示
            }
        }
        isMapDragging =  false;
    }

    private com.amap.api.maps.model.LatLng getNewEditPosition(com.amap.api.maps.model.LatLng target) {
        Point screenPoint = mAMap.getProjection().toScreenLocation(target);
        Point newScreenPoint = new Point(screenPoint.x, screenPoint.y - 30);
        return mAMap.getProjection().fromScreenLocation(newScreenPoint);
    }

    /**
     * Projects the target to the screen, moves it up by pointHeightPading times the display height
     * (not the map view height), and projects back. With the target at y=1000 on a 2000 px
     * display, the result is the map point at y=610. It returns null when the map is missing and
     * LatLng(0,0) if projection throws.
     */
    private com.amap.api.maps.model.LatLng getQuarterHeightPoint(com.amap.api.maps.model.LatLng toMapGpsLocation) {
        try {
            if (mAMap == null) return null;
            // 获取屏幕尺寸
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            int mHeight = displayMetrics.heightPixels;
            // 计算Marker应该在地图中的位置（向上偏移）
            // 将Marker坐标转换为屏幕坐标
            Point markerScreenPos = mAMap.getProjection().toScreenLocation(toMapGpsLocation);
            // 计算向上偏移后的屏幕Y坐标
            int targetMarkerScreenY = markerScreenPos.y - (int)(mHeight * pointHeightPading);
            // 将新的屏幕坐标转换回地图坐标
            Point newMapCenterScreen = new Point(markerScreenPos.x, targetMarkerScreenY);
            return mAMap.getProjection().fromScreenLocation(newMapCenterScreen);
        } catch (Exception e) {
            return new com.amap.api.maps.model.LatLng( 0,0);
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 清除当前电子围栏编辑Marker
     */
    public void clearCurrentEditMarke() {
        LogUtils.dTag(TAG, "clear CurrentEditMarke ");

        if(mMapView != null) {
            if (editMarker != null) {
                isEditMarkerAdded = false;
            }
            this.mMapView.post(() -> {
                if (editMarker != null && !isEditMarkerAdded) {
                    editMarker.remove();
                }
            });
        }
    }

    /**
     * 清除展示Marker
     */
    public void clearCurrentMarker(){
        // Both the removal and the flag reset run later on the MapView queue; until then
        // isMarkerAdded stays true.
        LogUtils.dTag(TAG, "clear CurrentMarker ");
        if(mMapView != null) {
            this.mMapView.post(() -> {
                if (mMarker != null) {
                    mMarker.remove();
                    isMarkerAdded = false;
                }
            });
        }
    }

    /**
     * 清除电子围栏展示圆形区域
     */
    public void clearElectronicFence() {
        // Unlike removeCircleAndEditMarker, this removes the circle synchronously on the calling
        // thread and nulls the field, so the next updateFenceCirclePosition draws a new circle.
        LogUtils.dTag(TAG, "clear ElectronicFence ");
        if (mFenceCircle != null) {
            mFenceCircle.remove();
            mFenceCircle = null;
        }
    }

    /**
     * Converts the GPS point to AMap coordinates before placing the marker.
     */
    public void showEditMarker(LatLng gpsLatlng) {
        LogUtils.dTag(TAG, "showEditMarker gps: " + gpsLatlng + ",isEditMarkerAdded=" + isEditMarkerAdded);
        showEditMarker(MapUtils.getAmapFromGps(gpsLatlng));
    }

    private void showEditMarker(com.amap.api.maps.model.LatLng newEditLatlng) {
        // Returns without drawing when the map is not ready or MapUtils.isGpsOk rejects the point.
        if (mAMap == null || !MapUtils.isGpsOk(newEditLatlng)) {
            LogUtils.dTag(TAG, "show Edit Marker  错误mMap == null");
            return;
        }

        // Reuses the existing marker via setPosition. clearCurrentEditMarke resets
        // isEditMarkerAdded at once, so after it this path adds a new marker.
        if(editMarker != null && isEditMarkerAdded){
            LogUtils.iTag(TAG, "update Edit Marker  setPosition amap: " + newEditLatlng);
            editMarker.setPosition(newEditLatlng);
        }else{
            LogUtils.iTag(TAG, "add show Edit Marker amap:" + newEditLatlng);
            if (editMarker != null) {
                editMarker.remove();
            }
            // The edit icon is a square of MARKER_SIZE pixels, which is dp_70 after
            // initLayoutView.
            int iconWidth = MARKER_SIZE;
            int iconHeight = MARKER_SIZE;
            BitmapDescriptor icon = resizeMarkerIcon(R.drawable.ic_pet_location_edit, iconWidth, iconHeight);
            // 添加标记
            editMarker = mAMap.addMarker(new MarkerOptions()
                    .position(newEditLatlng)
                    .title("")
                    .draggable(true)  // 设置标记可拖动
                    .icon(icon)
                    .zIndex(11.0f)
            );
            isEditMarkerAdded = true;
            editMarker.setInfoWindowEnable(false);
        }
        editMarker.setVisible(true);
    }

    /**
     * 更新设备位置Marker
     */
    public void updateMarkersMap(LatLng gpsLatlng) {
        LogUtils.dTag(TAG, "updateMarkersMap gps: " + gpsLatlng + ",isMarkerAdded=" + isMarkerAdded);
        updateMarkersMap(MapUtils.getAmapFromGps(gpsLatlng));
    }

    /**
     * Follows the same add-or-move rule as showEditMarker: it moves the marker while the marker
     * exists and isMarkerAdded is true, and otherwise replaces it.
     */
    private void updateMarkersMap(com.amap.api.maps.model.LatLng newLatlng) {
        if (mAMap == null || !MapUtils.isGpsOk(newLatlng)) {
            LogUtils.dTag(TAG, "update Markers  错误mMap == null");
            return;
        }

        if (mMarker != null && isMarkerAdded) {
            LogUtils.dTag(TAG, "update Marker setPosition amap: " + newLatlng);
            mMarker.setPosition(newLatlng);
        } else {
            if (mMarker != null) {
                mMarker.remove();
            }
            LogUtils.dTag(TAG, "add Marker amap:" + newLatlng);
            // 优先使用宠物头像，否则使用默认图标
            Bitmap icPet = viewModel.getIcPet();
            // Uses the pet avatar bitmap from the view model when present, otherwise the default
            // paw drawable; either is scaled to MARKER_SIZE square.
            Bitmap bitmap = icPet == null ? BitmapFactory.decodeResource(getResources(), R.drawable.ic_pet_paw_in_map_blue2) : icPet;
            BitmapDescriptor icon = BitmapUtil.resizeMarkerIcon(bitmap, MARKER_SIZE, MARKER_SIZE);
            mMarker = mAMap.addMarker(new MarkerOptions()
                    .position(newLatlng)
                    .title("")
                    .icon(icon)
                    .anchor(0.5f, 0.5f)
                    .zIndex(10.0f)
            );
            isMarkerAdded = true;
            mMarker.setInfoWindowEnable(false);
        }
        mMarker.setVisible(true);
    }

    /**
     * The radius goes to the circle unchanged, in meters per CircleOptions.radius;
     * updateFenceCirclePosition instead passes a value formatted by getFomatRio.
     */
    public void drawCircle(LatLng pLatLng, double radius) {
        com.amap.api.maps.model.LatLng amap =  MapUtils.getAmapFromGps(pLatLng);
        drawCircle(amap, radius);
    }
    private void drawCircle(com.amap.api.maps.model.LatLng pLatLng, double radius) {
        // A negative radius is rejected, while zero is let through.
        if (mAMap == null || pLatLng == null || (radius < 0)){
            return;
        }

        if (mMapView != null) {
            // The posted task removes the previous circle before adding the new one, so repeated
            // calls leave only the last circle. The fill color follows the map darkness at the
            // moment the task runs.
            this.mMapView.post(() -> {
                if (mFenceCircle != null) {
                    mFenceCircle.remove();
                }
                LogUtils.dTag(TAG, "更新电子围栏显示 r=" + radius + ",rio_fomat="+viewModel.getFomatRio(radius) + ",fomat amap=" + pLatLng.toString());
                Circle circle;
                int  circleColor  = mMapView.getResources().getColor(isMapDarkMode() ? R.color.brown_8BBDFF_b2 : R.color.brown_C2F3_4c);
                try {
                    circle = mAMap.addCircle(new CircleOptions()
                            .center(pLatLng) // 设置圆心
                            .radius(radius) // 设置半径，单位为米
                            .fillColor(circleColor) // 设置填充颜色
                            .strokeColor(getActivity().getResources().getColor(R.color.transparent)) // 设置边框颜色
                            .strokeWidth(5)
                            .zIndex(5)
                    );
                    mFenceCircle = circle;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            });
        }
    }

    /**
     * Draws a circle only when none exists; otherwise it only moves the existing circle's center,
     * and the radius argument is not applied to it. A new radius therefore shows only after the
     * circle has been removed.
     */
    private void updateFenceCirclePosition( com.amap.api.maps.model.LatLng  mapCenter, double radius) {
        if (mAMap == null || mapCenter == null) {
            return;
        }

        int fomatRio = viewModel.getFomatRio(radius);
        LogUtils.dTag(TAG, "更新电子围栏显示 r=" + radius + ",rio_fomat=" + fomatRio + ",latlng=" + mapCenter.toString());
        if (mFenceCircle == null) {
           // Until drawCircle's posted task runs, mFenceCircle is still null, so rapid calls each
           // post a draw. Each one removes the previous circle, so only the last remains.
           drawCircle(mapCenter, fomatRio);
        } else {
            this.mMapView.post(() -> {
                try {
                    mFenceCircle.setCenter(mapCenter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }

    /**
     * 移动地图视野到指定坐标中心
     */
    public void moveToLocationAndJump(LatLng target) {
        // Rejects points that MapUtils.isGpsOk refuses before any camera work.
        if (!MapUtils.isGpsOk(target)) {
            LogUtils.dTag(TAG, "moveToLocationAndJump()  locatin.latitude ==0 && locatin.longitude=0 retrun");
            return;
        }

        com.amap.api.maps.model.LatLng  target_amap =  MapUtils.getAmapFromGps(target);
        final com.amap.api.maps.model.LatLng finalTarget_amap = target_amap;
        // This is a two-step move. First the camera jumps to the target at zoom 18, flagged as
        // programmatic. After 500 ms, moveMapToQuarterHeight shifts it, because that offset is
        // computed through the projection at the current zoom.
        this.mUiHandler.post(() -> {
            isProgrammaticMove = true;
            mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(finalTarget_amap, 18));
        });
        this.mUiHandler.postDelayed(() -> {
            if (mAMap != null) {
                moveMapToQuarterHeight(finalTarget_amap);
            }
        },500);
    }

    /**
     * 移动地图视野到指定坐标中心
     *
     */
    public void moveToLocation(LatLng location) {
        // Converts from GPS to AMap coordinates and keeps the current zoom, unlike
        // moveToLocationAndJump.
        com.amap.api.maps.model.LatLng  amap = MapUtils.getAmapFromGps(location);
        moveToLocation(amap);
    }

    private void moveToLocation(com.amap.api.maps.model.LatLng location) {
        if (!MapUtils.isGpsOk(location)) {
            LogUtils.dTag(TAG, "moveToLocation()  locatin.latitude ==0 && locatin.longitude=0 retrun");
            return;
        }

        final com.amap.api.maps.model.LatLng finalLocation = location;
        // Posted to the main looper, so the projection is read on the UI thread after queued
        // camera work.
        this.mUiHandler.post(() -> {
            if (mAMap != null) {
                moveMapToQuarterHeight(finalLocation);
            }
        });
    }

    /**

     * 将地图中心点保持在可视区域的四分之一高度位置

     * @param targetLocation 目标位置

     */

    public void moveMapToQuarterHeight(com.amap.api.maps.model.LatLng targetLocation) {
        try {
            if (mAMap == null || targetLocation == null) return;
            // 获取屏幕尺寸
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            // 获取底部sheet高度（四分之一）
            int sheetHeight = getResources().getDimensionPixelSize(R.dimen.dp_134);
            int mHeight = displayMetrics.heightPixels;
            // 计算Marker应该在地图中的位置（向上偏移）
            // 将Marker坐标转换为屏幕坐标
            Point markerScreenPos = mAMap.getProjection().toScreenLocation(targetLocation);
            // 计算新的地图中心点屏幕坐标（按屏幕高度的pointHeightPading比例偏移）
            int newCenterY = markerScreenPos.y + (int)(mHeight * pointHeightPading);
            // 将新的屏幕坐标转换回地图坐标

            Point newMapCenterScreen = new Point(markerScreenPos.x, newCenterY);
            com.amap.api.maps.model.LatLng newMapCenterLatLng = mAMap.getProjection().fromScreenLocation(newMapCenterScreen);

            // 获取当前地图相机位置
            CameraPosition currentCamera = mAMap.getCameraPosition();

            // 设置新的相机位置（保持缩放级别，只改变中心点）
            CameraPosition newCamera = new CameraPosition.Builder()
                .target(newMapCenterLatLng)
                .zoom(currentCamera.zoom)
                .tilt(currentCamera.tilt)
                .bearing(currentCamera.bearing)
                .build();

            // 标记这是程序移动
            isProgrammaticMove = true;

            // 动画移动到新位置
            mAMap.animateCamera(CameraUpdateFactory.newCameraPosition(newCamera));
        } catch (Exception e) {
            // Any exception here is logged and the camera is left where it was.
            LogUtils.eTag(TAG, "moveMapToQuarterHeight error: " + e.getMessage());
        }
    }

    /**
     * 显示Lbs位置
     */
    public void drawCircleLbs(LatLng lbsLatlng,  double radius) {
        if (mAMap == null || !MapUtils.isGpsOk(lbsLatlng)){
            return;
        }

        this.mMapView.post(() -> {
            com.amap.api.maps.model.LatLng amapLatLng = MapUtils.getAmapFromGps(lbsLatlng);
            // An existing marker is moved rather than rebuilt. Because removeCircleLbs only hides
            // it and leaves isLbsMarkerAdded true, the next call lands here and makes it visible
            // again.
            if (mLbsMarker != null && isLbsMarkerAdded) {
                LogUtils.dTag(TAG, "drawCircleLbs  setPosition :" + lbsLatlng);
                mLbsMarker.setPosition(amapLatLng);
            } else {
                LogUtils.dTag(TAG, " drawCircleLbs add :" + lbsLatlng);
                if (mLbsMarker != null) {
                    mLbsMarker.remove();
                }
                Bitmap drawable = isMapDarkMode()? BitmapFactory.decodeResource(getResources(), R.drawable.pet_marker_circle_lbs3):BitmapFactory.decodeResource(getResources(), R.drawable.pet_marker_circle_lbs4);
                BitmapDescriptor descriptor = BitmapUtil.resizeMarkerIcon(drawable, lbsMarkerSize, lbsMarkerSize);
                mLbsMarker = mAMap.addMarker(new MarkerOptions()
                        .position(amapLatLng)
                        .title("")
                        .icon(descriptor)
                        .anchor(0.5f, 0.5f)
                        .zIndex(8.0f));
                isLbsMarkerAdded = true;
            }
            mLbsMarker.setInfoWindowEnable(false);
            mLbsMarker.setVisible(true);
        });

    }

    /**
     * 隐藏Lbs位置
     */
    public void removeCircleLbs(){
        // Hides the LBS marker instead of removing it, so drawCircleLbs can reuse it.
        if (mMapView != null) {
            this.mMapView.post(() -> {
                if (mLbsMarker != null) {
                    mLbsMarker.setVisible(false);
                }
            });
        }
    }

    /**
     * 隐藏电子围栏和 编辑Marker图标
     */
    public void removeCircleAndEditMarker() {
        // Removes the circle and nulls mFenceCircle, so updateFenceCirclePosition redraws it,
        // since it redraws only when it is null.
        LogUtils.dTag(TAG, "remove CircleAndEditMarker ");

        if(mMapView != null) {
            this.mMapView.post(() -> {
                if (mFenceCircle != null) {
                    mFenceCircle.remove();
                    mFenceCircle = null;
                }
            });
        }
        // 删除标记
        clearCurrentEditMarke();
    }

    /**
     * 设置电子围栏显示颜色
     *
     * @param isMapDark 是否暗色图层
     */
    public void setCircleColor(boolean isMapDark) {
        // The fill color is picked by isMapDarkMode() when the posted task runs; isMapDark only
        // appears in the log.
        LogUtils.dTag(TAG, "setCircleColor isNight=" + isMapDark);
        if (mAMap == null || mMapView == null) {
            return;
        }

        if (mMapView != null) {
            mMapView.post(() -> {
                try {
                    if (mFenceCircle != null) {
                        int desiredColor = getActivity().getResources().getColor(isMapDarkMode() ? R.color.brown_8BBDFF_b2: R.color.brown_C2F3_4c);
                        mFenceCircle.setFillColor(desiredColor);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }

    /*-----            高德版本代码初始化          ----------------------------------- end-------------------------------------------------------------------------------*/

    /**
     * 点击方向按钮
     */
    public void onClickOrientation() {
        // Animates the bearing back to 0 over 600 ms, keeping target, zoom and tilt. The move is
        // not flagged programmatic, so in edit state onCameraChange keeps the edit marker and
        // circle following the camera during the animation.
        if (mAMap != null) {
            // 获取当前地图的中心点坐标
            CameraPosition cameraPosition = mAMap.getCameraPosition();

            // 方向重置为北向，其他参数保持不变
            CameraPosition newCameraPosition = new CameraPosition.Builder()
                    .target(cameraPosition.target) // 保持当前中心点
                    .zoom(cameraPosition.zoom) // 保持当前缩放级别
                    .tilt(cameraPosition.tilt) // 保持当前倾斜角度
                    .bearing(0) // 设置方向为北向（0度）
                    .build();

            // 更新地图的相机位置
            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(
                    newCameraPosition);
            // 添加动画效果
            mAMap.animateCamera(cameraUpdate, 600,
                    null);
        }
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Order matters here. The shared model is fetched first, initExralData then copies from
        // it, and initLayoutView creates the map, whose onMapReady reads the shared model.
        super.onViewCreated(view, savedInstanceState);
        if(getActivity() != null){
            sharedViewModel = ((PetEleFenceActivity)getActivity()).getViewModel();
        }
        initExralData();
        initLayoutView(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtils.dTag(TAG, "onConfigurationChanged()");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtils.dTag(TAG, "onHiddenChanged() " + (hidden ? "hidden" : "visible"));
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtils.dTag(TAG, "setUserVisibleHint(),isVisibleToUser=" + isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The MapView lifecycle is forwarded only when the shared model exists and isSupportGoogle
        // is false; otherwise this map view is not resumed. onPause and onDestroy use the same
        // condition.
        if(sharedViewModel != null && !sharedViewModel.isSupportGoogle){
            LogUtils.dTag(TAG, "onResume(),isMarkerAdded="+isMarkerAdded+",isEditMarkerAdded=" +isEditMarkerAdded);

            if (mMapView != null) {
                this.mMapView.onResume();
            }
            initFragmentPage();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(sharedViewModel != null && !sharedViewModel.isSupportGoogle){
            if (mMapView != null) {
                this.mMapView.onPause();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Forwards saved state to the MapView whenever it exists, without the isSupportGoogle
        // check used by the other lifecycle methods.
        if (mMapView != null) {
            this.mMapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(sharedViewModel != null && !sharedViewModel.isSupportGoogle){
            // Stops the location client before the MapView is destroyed.
            deactivate();

            if (mMapView != null) {
                this.mMapView.onDestroy();
            }
        }

        // Clears mUiHandler callbacks in every case, so a pending delayed camera move cannot run
        // after destruction.
        mUiHandler.removeCallbacksAndMessages(null);
    }
}
