/*
 * Shows a Google map with two kinds of markers taken from a shared ObservationViewModel: labelled
 * animal markers built from MarkerItem entries and camera-icon device markers built from Device
 * entries. Each kind is kept in a HashMap keyed by marker id or device uid so later calls can
 * restyle, hide or remove single markers. The map arrives asynchronously: onCreateView schedules
 * initMapStart, its getMapAsync leads to onMapReady, and onMapReady sets the map type, installs
 * the camera, marker and info-window listeners and tells the view model the map is ready. Clicking
 * an animal marker enters an edit mode in which a draggable edit marker follows the camera centre,
 * and the centre is written back to the view model's editMarkerItem. Phone location comes from a
 * FusedLocationProviderClient started in onResume and stopped in onPause. Much of the work is
 * posted to a main-looper Handler, so it runs after the caller returns and onDestroy drops
 * whatever is still pending.
 */
package cn.sylato.observation.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;

import cn.sylato.base.BaseCommFragment;
import cn.sylato.bean.DeviceInfo;
import cn.sylato.mv.data.busevent.PlayerEventOnGetPetMapType;
import cn.sylato.mv.utils.UbiaAppUtils;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.observation.BR;
import cn.sylato.observation.R;
import cn.sylato.observation.adapter.HunterDevcieInfoMapWindowAdapter;
import cn.sylato.observation.data.MarkerItem;
import cn.sylato.observation.databinding.FragmentMarkerMapBinding;
import cn.sylato.observation.viewmodel.MarkerMapViewModel;
import cn.sylato.observation.viewmodel.ObservationViewModel;
import cn.sylato.util.BitmapUtil;

import com.cysatec.Device;
import com.cysatec.manager.DeviceManagerment;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Besides the fragment lifecycle it serves as the map's ready callback and as its camera-move and
 * camera-idle listener. It also gets public calls from code that holds the shared view model,
 * which must be set through initShareViewModel before markers, clicks or location updates can
 * reach it.
 */
public class MarkerMapFragment extends BaseCommFragment<FragmentMarkerMapBinding, MarkerMapViewModel>
        implements View.OnClickListener, OnMapReadyCallback, GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraIdleListener {
    private final String TAG = "PetEleFenceMapAct";
    public GoogleMap mAMap;  // 地图对象
    /**
     * Map type currently in force; onMapReady reads it from the "MAP_TYPE" config, and a map-type
     * bus event overwrites it.
     */
    private int mMapType = 1;
    /**
     * The single draggable marker of edit mode; showEditMarker creates, moves or replaces it, and
     * clearCurrentEditMarker removes it.
     */
    private Marker editMarker; // 编辑时的默认中心
    boolean isMapHasReady = false;
    /**
     * Set when a map-type event arrives before the map is ready; initFragmentPage reads and clears
     * it to schedule initMapStart again.
     */
    private boolean isNeedReDoMapInit = false;
    /**
     * Created once by initLocationCallback and reused, so onPause can remove the same instance
     * that requestLocation registered.
     */
    private LocationCallback myLocationCallback;
    private boolean isMapDragging = false; // 标记用户是否正在拖动地图
    private Location mLocation;
    private boolean isMarkerVisibleInScreen = true;//当前动物是否在屏幕内
    boolean isMarkerAdded = false; // 标记是否有麻点了
    boolean isEditMarkerAdded = false; // 标记是否有麻点了
    boolean isLbsMarkerAdded = false; // 标记是否有麻点了

    private final int MARKER_SIZE = 84;
    private final int MARKER_CAMERA_SIZE = 84;
    /**
     * Marker bitmap sizes in pixels; animal and edit icons are scaled to 92 by 136 and device
     * icons to 84 by 84.
     */
    private final int MARKER_ANIMAL_SIZE_W = 92;
    private final int MARKER_ANIMAL_SIZE_H = 136;

    private int targetOffsetY = 200; // 中心点的偏移

    /**
     * Set by starLocation once fine location permission is held, after which onResume only calls
     * requestLocation and no longer disables the built-in location layer again.
     */
    private boolean isSuccessLocation = false;

    /**
     * Bound to the main looper, so every runnable posted here touches markers on the UI thread;
     * onDestroy clears its whole queue.
     */
    private Handler mUiHandler = new Handler(Looper.getMainLooper());

    private final float pointHeightPading = 0.3f;
    public FusedLocationProviderClient fusedLocationClient;

    /**
     * Set just before a camera animation started by moveToLocation and cleared by the next
     * onCameraIdle, so onCameraMove can tell those frames apart from user drags.
     */
    private boolean isProgrammaticMove = false;// 标记程序化的地图移动
    /**
     * Null until initShareViewModel is called; most methods return early or skip work while it is
     * null.
     */
    private ObservationViewModel sharedViewModel;//ObservationFragment 传递过来的数据

    /**
     * The animal marker that was clicked to start editing; it is hidden during editing and shown
     * again by resetSaveEditMarkerVisible.
     */
    private Marker saveEditMarker; //记录用户是否在 选择其他的 编辑模式头像
    /**
     * Pending delayed hide of saveEditMarker, kept so resetSaveEditMarkerVisible can cancel it
     * when editing ends within the 500 ms delay.
     */
    private Runnable hideSaveEditMarkerTask;
    private static final List<PatternItem> DASHED_LINE_PATTERN =
            Arrays.asList(new Dash(20), new Gap(20));
    /**
     * Animal markers keyed by MarkerItem.marker_id; a repeated id replaces the entry, so only the
     * last marker added for that id can be reached here.
     */
    private Map<String, Marker> animalMarkerLists = new HashMap<>();
    /**
     * Device markers keyed by device uid, with the same uid also stored as each marker's tag for
     * the click listeners.
     */
    private Map<String, Marker> devMarkerLists = new HashMap<>();
    /**
     * Built in initMarker; showDeviceMarkerInfoWindow passes a device name to it before an info
     * window is shown.
     */
    private HunterDevcieInfoMapWindowAdapter mInfoWindowAdapter;

    public static MarkerMapFragment newInstance() {
        return new MarkerMapFragment();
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
    public int initContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return R.layout.fragment_marker_map;
    }

    @Override
    public void initViewObservable() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity();
        // Flags are reset before initLayoutView, which clears the marker maps and may schedule a
        // second map initialisation.
        initExtralData();
        initLayoutView(savedInstanceState);
        LogUtils.dTag(TAG, "onViewCreated selectUidStr=" + this.viewModel.selectUidStr);

    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtils.dTag(TAG, "onStart ");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Any redo request left from an earlier view is dropped, because this view schedules its
        // own initMapStart.
        this.isNeedReDoMapInit = false;
        // 延迟初始化地图
        mUiHandler.postDelayed(() -> {
            initMapStart();
        }, 100);
        // The posted initMapStart runs at least 100 ms after this returns, so the layout that
        // holds R.id.map_marker has already been returned by the superclass when the child
        // fragment is looked up.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.dTag(TAG, "onResume selectUidStr=" + this.viewModel.selectUidStr + ",isNeedReDoMapInit=" + isNeedReDoMapInit);
        // On the first resume with a ready map and both location permissions granted, starLocation
        // also turns off the built-in location layer; later resumes only restart the updates that
        // onPause removed.
        if (!isSuccessLocation && mAMap != null && PermissionUtils.isGranted(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
            starLocation();
        } else {
            // Both branches need the map to be ready, so a resume that comes before onMapReady
            // starts no location updates.
            if (mAMap != null && PermissionUtils.isGranted(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                requestLocation();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    public void onClickOrientation() {
        if (mAMap != null) {
            CameraPosition cameraPosition = mAMap.getCameraPosition();
            // Keeps target, zoom and tilt and sets the bearing to 0 so north points up; for
            // example a bearing of 45 turns to 0.
            CameraPosition newPosition = new CameraPosition(
                    cameraPosition.target,
                    cameraPosition.zoom,
                    cameraPosition.tilt,
                    0  // 强制设置为正北方向
            );
            // The 600 ms animation passes through onCameraMove, which updates the orientation icon
            // on each frame until the bearing reaches 0.
            mAMap.animateCamera(
                    CameraUpdateFactory.newCameraPosition(newPosition),
                    600,
                    null
            );
        }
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

    public void stopFragmentMapView() {
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.mAMap = googleMap;

        // The fallback type depends on UbiaAppUtils.isUcon() and is used when the config holds no
        // "MAP_TYPE" value.
        int defaultType = UbiaAppUtils.isUcon() ? GoogleMap.MAP_TYPE_TERRAIN : GoogleMap.MAP_TYPE_NORMAL;
        this.mMapType = getHelper().getIntConfig("MAP_TYPE", defaultType);

        LogUtils.iTag(TAG, "onMapReady =============" + "mMapType=" + mMapType);
        // MAP_TYPE_NONE is shown as a normal map, but mMapType keeps the stored value;
        // getCombineIconAndTextIcon looks at the map's real type.
        mAMap.setMapType(mMapType == GoogleMap.MAP_TYPE_NONE ? GoogleMap.MAP_TYPE_NORMAL : mMapType); // 设置地图类型

        if (mAMap.getUiSettings() != null) {
            mAMap.getUiSettings().setZoomControlsEnabled(false);
        }
        mAMap.getUiSettings().setMapToolbarEnabled(false);


        // From here on a map-type bus event is applied straight to the map instead of setting
        // isNeedReDoMapInit.
        isMapHasReady = true;

        setupMapListeners();

        // The view model is told only while the fragment is attached to an activity, and it learns
        // of the map only if initShareViewModel ran first.
        if (sharedViewModel != null && getActivity() != null) {
            sharedViewModel.isMapReady = true;
            sharedViewModel.onMapReady();
        }

        // Marker and info-window listeners are installed last, once mAMap and the camera listeners
        // are in place.
        initMarker();
    }

    private void initMarker() {
        LogUtils.dTag(TAG, "initMarker() end isMarkerAdded=" + isMarkerAdded + " isMapDragging=" + isMapDragging);
        resetMapUISettings();
        setupMarkerClickListener();
        setupInfoWindowClickListener();
        // The adapter is created with an empty name; the name shown later comes from setDeviceName
        // in showDeviceMarkerInfoWindow.
        mInfoWindowAdapter = new HunterDevcieInfoMapWindowAdapter(getContext(), "");
        mAMap.setInfoWindowAdapter(mInfoWindowAdapter);
    }

    public void initShareViewModel(ObservationViewModel sharedViewModel) {
        this.sharedViewModel = sharedViewModel;
    }


    public void initMapStart() {
        // The map is a child SupportMapFragment, so it is found through the child fragment manager
        // by its layout id.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_marker);

        LogUtils.iTag(TAG, "initMapStart ," + "sharedViewModel==null?" + (sharedViewModel == null) + (",mapFragment==null?") + (mapFragment == null) + ",isNeedReDoMapInit=" + isNeedReDoMapInit);
        // If the child fragment is not found, no map is requested and onMapReady does not run from
        // this call.
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }
    }

    public void initFragmentPage() {
        // Only the lookup maps are emptied here; markers already on a map are not removed from it.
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
        // A map-type event that arrived before the map was ready is handled by requesting the map
        // again after 100 ms.
        if (this.isNeedReDoMapInit) {
            isNeedReDoMapInit = false;
            // 延迟重新初始化地图
            mUiHandler.postDelayed(() -> {
                initMapStart();
            }, 100);
        }
    }

    private void initExtralData() {
        // The edit marker reference is dropped without removing it, so a new edit session starts
        // with showEditMarker adding a fresh marker.
        isMapHasReady = false;
        isMarkerAdded = false;
        isEditMarkerAdded = false;
        editMarker = null;
    }

    private void initLayoutView(Bundle savedInstanceState) {
        initFragmentPage();
    }


    @Override
    public void onClick(View v) {
    }

    // 初始化位置回调
    private void initLocationCallback() {
        myLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult result) {
                super.onLocationResult(result);
                // Only the newest fix of the batch is used; a result without one is ignored.
                Location lastLocation = result.getLastLocation();
                if (lastLocation != null) {
                    // The callback uses sharedViewModel without a null check, so location updates
                    // rely on initShareViewModel having run.
                    sharedViewModel.lastPhoneLatLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                    sharedViewModel.parseDistance();
                    LogUtils.dTag(TAG, "google map 位置信息更新 myLocationCallback：" + sharedViewModel.lastPhoneLatLng);
                    // Each fix updates the stored phone position, recomputes distances and then
                    // lets the view model react to it.
                    sharedViewModel.checkDeviceEmptyAndLocaToPhoneFromLocationCallback();
                }
            }
        };
    }

    /**
     * The drag flag is set when any camera move starts and is cleared on cancel and on idle.
     */
    private void setupMapListeners() {
        // 标记地图开始拖动
        mAMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int reason) {
                // The reason code is ignored, so animated programmatic moves set the flag as well.
                isMapDragging = true; // 标记地图开始被拖动
            }
        });

        // 标记地图取消拖动
        mAMap.setOnCameraMoveCanceledListener(new GoogleMap.OnCameraMoveCanceledListener() {
            @Override
            public void onCameraMoveCanceled() {
                LogUtils.dTag(TAG, "onCameraMoveCanceled() set isMapDragging = false");
                isMapDragging = false; // 重置标记
            }
        });

        // The fragment itself handles each move frame and the final idle event through
        // onCameraMove and onCameraIdle.
        mAMap.setOnCameraMoveListener(this);  // 接口回调
        mAMap.setOnCameraIdleListener(this);  // 接口回调
    }

    private LatLng getNewEditPosition(LatLng latLng) {
        // 获取实际地图坐标
        Point screenPos = mAMap.getProjection().toScreenLocation(latLng);
        Point pPoint = new Point(screenPos.x, screenPos.y - 30);
        return mAMap.getProjection().fromScreenLocation(pPoint);
    }

    @Override
    public void onCameraMove() {
        // Runs for every frame of a camera move, whether the user drags or the code animates the
        // camera.
        CameraPosition cameraPosition = mAMap.getCameraPosition();

        if (cameraPosition != null) {
            if (sharedViewModel != null) {
                // The bearing is negated so the icon turns against the map; a bearing of 30
                // degrees gives a rotation of -30.
                sharedViewModel.setOrientationRotation(-cameraPosition.bearing);// 只修改方向图标旋转的角度
            }
            // 程序化移动时忽略镜头的变化，比如回到当前位置
            if (!isProgrammaticMove) {
                if (sharedViewModel != null) {
                    LatLng center = cameraPosition.target;
                    LatLng point = new LatLng(center.latitude, center.longitude);
                    sharedViewModel.editCenterPoint = point;// 当前相机地图的中心点
                    // In edit mode the edit marker is moved to the camera target and the edited
                    // item takes that position, so the marker stays at screen centre while the
                    // user pans.
                    if (sharedViewModel.showEditHeadView.getValue()) {
                        showEditMarker(point, false);// 显示编辑状态的头像 跟随地图一起拖动
                        if (sharedViewModel.editMarkerItem != null) {
                            sharedViewModel.editMarkerItem.setLatLng(sharedViewModel.editCenterPoint);
                        }
                    }
                }
            }
        }
    }

    /**
     * 地图移动结束监听
     */
    //onCameraIdle 整个地图拖动完毕之后获取中心点数据
    @Override
    public void onCameraIdle() {
        // The move has ended, so the drag flag is cleared whatever caused it.
        isMapDragging = false;
        CameraPosition cameraPosition = mAMap.getCameraPosition();

        if (cameraPosition != null) {
            LatLng center = cameraPosition.target;
            // An idle event ends a programmatic move, so the next user drag is tracked again by
            // onCameraMove.
            if (isProgrammaticMove) {
                LogUtils.dTag(TAG, "onCamera ChangeFinish 程序移动到: " + cameraPosition.toString());
                isProgrammaticMove = false;
            } else {
                // 用户拖动引起的移动
                LogUtils.dTag(TAG, "onCamera ChangeFinish 用户拖动到: " + cameraPosition.toString());
            }
            if (sharedViewModel != null) {
                // The centre is written on every idle, programmatic or not; after moveToLocation
                // it equals the target that was animated to.
                sharedViewModel.editCenterPoint = new LatLng(center.latitude, center.longitude);
                if (sharedViewModel.showEditHeadView.getValue()) {
                    showEditMarker(center, false); // 显示编辑状态的头像 跟随地图一起拖动
                    if (sharedViewModel.editMarkerItem != null) {
                        sharedViewModel.editMarkerItem.setLatLng(sharedViewModel.editCenterPoint);
                    }
                }
            }
        }

        // Cleared again after the view-model updates, so the flag is false when this method
        // returns.
        isMapDragging = false;
    }


    // 缩放图片
    private BitmapDescriptor resizeMarkerIcon(Bitmap bitmap, int width, int height) {
        // A null bitmap or a failure while scaling gives null, and the caller passes that null
        // descriptor on to its markers.
        if (bitmap != null) {
            try {
                // Filtering is off, so the image is scaled to exactly width by height pixels
                // without smoothing.
                Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
                return BitmapDescriptorFactory.fromBitmap(resizedBitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    // 缩放图片
    private BitmapDescriptor resizeMarkerIcon(int markerIconsId, int width, int height) {
        try {
            // Decodes the drawable resource first; a resource that does not decode to a bitmap
            // gives null.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), markerIconsId);
            if (bitmap != null) {
                Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
                return BitmapDescriptorFactory.fromBitmap(resizedBitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void modifyEditMarkerSellect(String icon_category, String label_name) {
        // Without a map nothing can be styled, so the call only logs and returns.
        if (mAMap == null) {
            LogUtils.dTag(TAG, "show Edit Marker  错误mMap == null");
            return;
        }
        if (editMarker != null) {
            LogUtils.iTag(TAG, "update Edit Marker  setPosition amap: ");

            BitmapDescriptor descriptor = null;
            // The selected styling is used; when no category is given or no bitmap results, the
            // default warning drawable at 92 by 136 pixels is used instead.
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

        } else {
            // With no edit marker yet, one is created at the last camera centre, and only when
            // MapUtils.isGpsOk accepts that point.
            if (sharedViewModel != null && MapUtils.isGpsOk(sharedViewModel.editCenterPoint)) {
                showEditMarker(sharedViewModel.editCenterPoint, true);
            }
        }
    }

    public void reflashAddOneMarker(MarkerItem markerData) {
        // Items are skipped silently without a map, without the view model, when null or when
        // MapUtils.isGpsOk rejects their position.
        if (mAMap == null) {
            return;
        }
        if (sharedViewModel == null) {
            return;
        }
        if (markerData == null) {
            return;
        }
        if (!MapUtils.isGpsOk(markerData.latLng)) {
            return;
        }
        BitmapDescriptor descriptor = null;
        // The icon uses the unselected styling; it is the head image for the category with the
        // label text under it.
        Bitmap iconCombine = getCombineIconAndTextIcon(sharedViewModel.getMapHeadResId(markerData.icon_category, false), markerData.label_name, false);
        descriptor = BitmapDescriptorFactory.fromBitmap(iconCombine);
        if (descriptor != null) {
            // With anchor (0.5, 1) the bottom centre of the icon sits on the position; z-index 2
            // keeps it under the edit marker at 3.
            MarkerOptions markerOptions = new MarkerOptions()
                    .position(markerData.latLng)//标记位置
                    .title("")
                    .icon(descriptor)
                    .anchor(0.5f, 1f)
                    .zIndex(2.0f);

            Marker marker = mAMap.addMarker(markerOptions);
            if (marker != null) {
                // The MarkerItem tag is how the marker click listener tells animal markers from
                // device markers, whose tag is a uid string.
                marker.setTag(markerData);
                animalMarkerLists.put(markerData.marker_id, marker);
                // A new marker takes the current show or hide state of animal heads, so it matches
                // markers added earlier.
                LiveData<Boolean> showAnimalHead = sharedViewModel.showAnimalHead;
                if (showAnimalHead != null) {
                    marker.setVisible(showAnimalHead.getValue());
                }
            }
        }


    }

    public void reflashMapDeviceListMarkers() {
        // Device markers are always rebuilt from scratch, and an empty device list just leaves the
        // map without any.
        if (mAMap != null && sharedViewModel != null) {
            if (sharedViewModel.deviceLists.isEmpty()) {
                clearAllDeviceMarkers();
                return;
            }
            clearAllDeviceMarkers();
            // One scaled camera icon of 84 by 84 pixels is shared by all device markers.
            BitmapDescriptor descriptor = resizeMarkerIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_hunter_camera_eye), MARKER_CAMERA_SIZE, MARKER_CAMERA_SIZE);
            for (Device device : sharedViewModel.deviceLists) {
                if (device != null) {
                    DeviceInfo deviceInfo = device.deviceInfo;
                    // A device whose coordinates MapUtils.isGpsOk rejects gets no marker.
                    LatLng position = new LatLng(deviceInfo.latitude, deviceInfo.longitude);
                    if (MapUtils.isGpsOk(position)) {
                        MarkerOptions markerOptions = new MarkerOptions()
                                .position(position)//标记位置
                                .title(" ")
                                .icon(descriptor)
                                .anchor(0.5f, 1f)
                                .zIndex(2.0f);
                        Marker marker = mAMap.addMarker(markerOptions);
                        if (marker != null) {
                            // The uid tag lets both click listeners look the device up in
                            // DeviceManagerment and compare it with the current device.
                            marker.setTag(device.getUid());
                            devMarkerLists.put(device.getUid(), marker);
                            LogUtils.dTag(TAG, "reflash MapDeviceListMarkers add:" + device.getUid());
                        }
                    }
                }
            }
        }
    }

    public void showAllMarkerLists() {
        // Every animal marker is removed and added again from mapMarkerDataLists, so items that
        // fail the checks in reflashAddOneMarker disappear from the map.
        if (mAMap != null && sharedViewModel != null) {
            clearAllMarkers();
            for (MarkerItem markerData : sharedViewModel.mapMarkerDataLists) {
                reflashAddOneMarker(markerData);
            }
        }
    }

    public Marker getMarkerById(String markerId) {
        // Returns null for a null id or an id that has no tracked marker.
        if (animalMarkerLists != null && markerId != null) {
            return animalMarkerLists.get(markerId);
        }
        return null;
    }

    public Bitmap getCombineIconAndTextIcon(int resId, String labelName, boolean isSelect) {
        // The head image is scaled to 92 by 136 pixels and joined with a text bitmap, with a
        // spacing of dp_4 between them.
        Bitmap markerIcon = BitmapUtil.resizeMarkerIconBitmap(getActivity(), resId, MARKER_ANIMAL_SIZE_W, MARKER_ANIMAL_SIZE_H);
        int textColor;
        int textBgColor; // 文字背景色
        // On a normal map an unselected label is black on white; on other map types it is white on
        // black; a selected label is orange on black on every map type.
        if (mAMap != null && mAMap.getMapType() == GoogleMap.MAP_TYPE_NORMAL) {
            if (isSelect) {
                textColor = getActivity().getColor(R.color.orange_ffaa00);
                textBgColor = getActivity().getColor(R.color.black);
            } else {
                textColor = getActivity().getColor(R.color.black);
                textBgColor = getActivity().getColor(R.color.white);
            }
        } else {
            if (isSelect) {
                textColor = getActivity().getColor(R.color.orange_ffaa00);
            } else {
                textColor = getActivity().getColor(R.color.white);
            }
            textBgColor = getActivity().getColor(R.color.black);
        }
        Bitmap markerText = BitmapUtil.createTextBitmap(getActivity(), labelName, textColor, textBgColor);
        // The method needs an attached activity, since colours, resources and bitmap helpers are
        // all taken from getActivity().
        return BitmapUtil.combineIconAndText(markerIcon, markerText, (int) getActivity().getResources().getDimension(R.dimen.dp_4));
    }

    public void deleteMarkerInMap(String markerId) {
        // A null or empty id is ignored.
        if (TextUtils.isEmpty(markerId)) {
            return;
        }
        removeOneMarker(markerId);
    }

    public void removeOneMarker(String uid) {
        if (animalMarkerLists == null || uid == null) {
            return;
        }
        // The lookup happens when the posted runnable runs, so the marker removed is the one
        // tracked under that id at that time.
        mUiHandler.post(() -> {
            Marker marker = animalMarkerLists.get(uid);
            if (marker != null) {
                marker.remove();
                animalMarkerLists.remove(uid);
            }
        });
    }

    public void moveToLocation(LatLng locatin) {
        // A position that MapUtils.isGpsOk rejects leaves the camera where it is.
        if (!MapUtils.isGpsOk(locatin)) {
            LogUtils.dTag(TAG, "moveToLocation()  locatin.latitude ==0 && locatin.longitude=0 retrun");
            return;
        }
        // The flag is set in the same posted runnable that starts the animation, so move frames
        // that follow see it and do not overwrite the edit centre.
        mUiHandler.post(() -> {
            // 设置程序化移动标记
            isProgrammaticMove = true;
            // The camera goes to the point at zoom level 16; without a map the flag stays set
            // until some later idle event.
            if (mAMap != null)
                mAMap.animateCamera(CameraUpdateFactory.newLatLngZoom(locatin, 16));
        });
    }

    public void clearAllMarkers() {
        // Each marker is taken off the map before the map is emptied, so no untracked animal
        // markers are left behind.
        for (Marker marker : animalMarkerLists.values()) {
            marker.remove();
        }
        animalMarkerLists.clear();
        LogUtils.dTag(TAG, "clearAllMarkers ");
    }

    public void clearAllDeviceMarkers() {
        // Same as clearAllMarkers, but for the device markers keyed by uid.
        for (Marker marker : devMarkerLists.values()) {
            marker.remove();
        }
        devMarkerLists.clear();
        LogUtils.dTag(TAG, "clearAllDeviceMarkers");
    }

    public void clearCurrentEditMarker() {
        LogUtils.dTag(TAG, "clear clearCurrentEditMarker ");
        // Posted, so an edit marker queued earlier on the handler is removed too; afterwards
        // showEditMarker has to create a new one.
        mUiHandler.post(() -> {
            if (editMarker != null) {
                editMarker.remove();
                editMarker = null;
                isEditMarkerAdded = false;
            }
        });
    }

    public void showOrHideAllAnimalMarker(boolean todoShowOrHide) {
        // Only tracked animal markers change; device markers and the edit marker keep their
        // visibility.
        for (Marker marker : animalMarkerLists.values()) {
            if (todoShowOrHide) {
                marker.setVisible(true);
            } else {
                marker.setVisible(false);
            }
        }
    }

    public void resetSaveEditMarkerVisible(boolean isChangeILabelName) {
        // Does nothing unless a clicked marker was saved and the view model still holds an edited
        // item.
        if (saveEditMarker != null && sharedViewModel != null && sharedViewModel.editMarkerItem != null) {
            LogUtils.dTag(TAG, "重新显示保存的marker isChange= " + isChangeILabelName + "，new editMarkerItem=" + sharedViewModel.editMarkerItem);
            // Removing the pending hide stops the 500 ms task from hiding the marker again after
            // it is shown here.
            if (hideSaveEditMarkerTask != null) {
                mUiHandler.removeCallbacks(hideSaveEditMarkerTask);
            }
            mUiHandler.post(() -> {
                // When the label was changed, the tracked marker takes the edited position if it
                // is valid and is redrawn with the unselected style.
                if (isChangeILabelName && !TextUtils.isEmpty(sharedViewModel.editMarkerItem.marker_id)) {
                    Marker marker = animalMarkerLists.get(sharedViewModel.editMarkerItem.marker_id);
                    if (marker != null) {
                        if (MapUtils.isGpsOk(sharedViewModel.editMarkerItem.latLng)) {
                            marker.setPosition(sharedViewModel.editMarkerItem.latLng);
                        }
                        resetMarkerIcon(marker, sharedViewModel.editMarkerItem, false);
                    }
                }
                // The clicked marker is shown again whether or not its data changed.
                saveEditMarker.setVisible(true);
            });
        }


    }

    @Override
    public void registerRxBus() {
        super.registerRxBus();
        // Events are handled on the main thread, so map calls in the consumer run on the UI
        // thread.
        addSubscribe(RxBus.getDefault().toObservable(PlayerEventOnGetPetMapType.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PlayerEventOnGetPetMapType>() {
                    @Override
                    public void accept(PlayerEventOnGetPetMapType t) {
                        LogUtils.dTag(TAG, "OnGetPetMapType   set map type=" + t.getType());
                        // Type 0 is skipped, so the stored type and the map stay as they are.
                        if (t.getType() != 0) { // 0 为无效的值
                            setMapType(MarkerMapFragment.this, t.getType());
                            // Before the map is ready the type is only stored and a redo is
                            // flagged; onMapReady later reads the type from the config again.
                            if (mAMap != null && isMapHasReady) {
                                mAMap.setMapType(getMapType(MarkerMapFragment.this)); // 设置地图类型
                            } else {
                                LogUtils.wTag(TAG, "mMap or event is null, cannot set map type");
                                setNeedReDoMapInit(MarkerMapFragment.this, true);
                            }
                        }
                    }
                })
        );
    }

    /**
     * Static accessors that let the anonymous bus consumer read and write this fragment's private
     * fields.
     */
    public static int getMapType(MarkerMapFragment fragment) {
        return fragment.mMapType;
    }

    public static ObservationViewModel getSharedViewModel(MarkerMapFragment fragment) {
        return fragment.sharedViewModel;
    }

    public static void setMapDragging(MarkerMapFragment fragment, boolean isDragging) {
        fragment.isMapDragging = isDragging;
    }

    public static void setNeedReDoMapInit(MarkerMapFragment fragment, boolean value) {
        fragment.isNeedReDoMapInit = value;
    }

    public static void setMapType(MarkerMapFragment fragment, int type) {
        fragment.mMapType = type;
    }


    private void resetMapUISettings() {
        Log.d(TAG, "resetMapUISettings: ");
        // Turns on every gesture and the compass; zoom controls and the toolbar stay off as set in
        // onMapReady.
        if (mAMap != null) {
            UiSettings uiSettings = mAMap.getUiSettings();

            // 设置地图UI元素
            uiSettings.setAllGesturesEnabled(true);
            uiSettings.setScrollGesturesEnabled(true);
            uiSettings.setZoomGesturesEnabled(true);
            uiSettings.setTiltGesturesEnabled(true);
            uiSettings.setRotateGesturesEnabled(true);
            uiSettings.setCompassEnabled(true);
        }
    }

    /*获取当前地图的中心点*/
    public LatLng getCurrentCenterPoint() {
        // Returns null while there is no map or camera target; otherwise the target is passed
        // through MapUtils.getGpsFromAmap.
        return mAMap != null && mAMap.getCameraPosition() != null && mAMap.getCameraPosition().target != null ?
                MapUtils.getGpsFromAmap(mAMap.getCameraPosition().target.latitude, mAMap.getCameraPosition().target.longitude) : null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Markers are cleared only when the shared view model reports Google support.
        if (sharedViewModel != null && sharedViewModel.isSupportGoogle) {
            clearAllMarkers();
            clearAllDeviceMarkers();
        }

        // 清除所有回调和Message
        mUiHandler.removeCallbacksAndMessages(null);


    }

    @Override
    public void onPause() {
        // Location updates stop while the fragment is paused and start again from onResume.
        super.onPause();
        // 停止位置监听
        if (fusedLocationClient != null && myLocationCallback != null && sharedViewModel.isSupportGoogle) {
            // The same callback instance is removed that requestLocation registered, so a later
            // resume can reuse it.
            fusedLocationClient.removeLocationUpdates(myLocationCallback);
        }
    }

    public void starLocation() {
        // Only the fine permission is checked here; with only coarse permission granted nothing
        // happens and isSuccessLocation stays false.
        int fineLocationPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);

        if (fineLocationPermission == PackageManager.PERMISSION_GRANTED) {
            // The flag is set before updates are requested, so a failure inside requestLocation
            // does not make onResume take this path again.
            isSuccessLocation = true;
            if (mAMap != null) {
                // The map's own location dot and button are turned off; positions reach the view
                // model through the fused client instead.
                mAMap.setMyLocationEnabled(false);
                mAMap.getUiSettings().setMyLocationButtonEnabled(false);
            }
            // 监听位置变化
            requestLocation();
        }
    }

    public void requestLocation() {
        try {
            // 1. 初始化位置服务
            if (fusedLocationClient == null) {
                // The client is created once and reused by every later request.
                fusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
            }
            LogUtils.dTag(TAG, "google requestLocation isConnected = ");
            // 2. 设置位置请求参数
            if (fusedLocationClient != null) {
                // Returns when neither fine nor coarse permission is granted; either one is enough
                // to continue.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                // High-accuracy updates every 5000 ms, but no more often than every 2000 ms.
                LocationRequest request = LocationRequest.create();
                request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);  // 高精度（GPS）
                request.setInterval(5000); // 5秒间隔更新一次
                request.setFastestInterval(2000); // 2秒最快更新

                // The callback is created lazily once and is delivered on the main looper, so the
                // view-model calls in it run on the UI thread.
                if (myLocationCallback == null) {
                    initLocationCallback();
                }
                // 3. 开始监听位置变化
                fusedLocationClient.requestLocationUpdates(request, myLocationCallback, Looper.getMainLooper());

                LogUtils.dTag(TAG, "requestLocation end ");
            }

        } catch (Exception e) {
            // Any failure while requesting updates is only printed, so location stays off until
            // the next onResume.
            e.printStackTrace();
        }

    }

    private void initMapPadding() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenHeight = size.y;

        int bottonTab = getResources().getDimensionPixelSize(R.dimen.dp_160);

        int targetBottomPadding  = (int) ((screenHeight - bottonTab) * 0.3);

        LogUtils.eTag(TAG, "initMapPadding AMap.setPadding targetBottomPadding: " + targetBottomPadding + ",screenHeight=" + (screenHeight - bottonTab));
        mAMap.setPadding(0, 0, 0, targetBottomPadding); // 下内边距=可用高度的30%
    }

    private void setupInfoWindowClickListener() {
        // Only device markers react, since only they carry a String tag; clicking the window of
        // the current device posts markerClick.
        mAMap.setOnInfoWindowClickListener(marker -> {
            Object data = marker.getTag();
            if (data instanceof String) {
                String markerUid = (String) data;
            Device bindDev = DeviceManagerment.getDevice(markerUid);
            if (bindDev != null && bindDev.deviceInfo.nickName != null) {
                LogUtils.dTag(TAG, "Marker ClickListener ," + "markerUid=" + markerUid + ",nickName=" + bindDev.deviceInfo.nickName);
                Device currDev = sharedViewModel.currDevice;
                if (currDev != null && currDev.deviceInfo != null) {
                    // Compares by uid, so an info window of a device other than the current one
                    // does nothing.
                    if (TextUtils.equals(bindDev.getUid(), sharedViewModel.currDevice.getUid())) {
                        //点击到当前设备
                        sharedViewModel.markerClick.postCall();
                    }
                }
            }
            }
        });

    }


    private void setupMarkerClickListener() {
        // Without a map no listeners are installed, and marker clicks fall back to the map's
        // default handling.
        if (mAMap == null) return;

        // 添加标记点击监听
        mAMap.setOnMarkerClickListener(marker -> {
            // In edit mode every marker click is consumed with no effect, so the marker being
            // edited cannot be swapped by a click.
            if (sharedViewModel != null && sharedViewModel.showEditHeadView.getValue()) {
                // 编辑模式下忽略标记点击
                LogUtils.dTag(TAG, "Marker ClickListener ," + "当前处于编辑状态 showEditHeadView=" + sharedViewModel.showEditHeadView.getValue());
                return true;
            } else {
                // The tag type decides the branch: a MarkerItem starts editing, a String uid is a
                // device, and the untagged edit marker matches neither branch.
                Object data = marker.getTag();
                // Clicking an animal marker turns it into an edit session centred on that marker.
                if (data instanceof MarkerItem) {
                    MarkerItem markerData = (MarkerItem) data;
                    if (markerData != null) {
                        LogUtils.dTag(TAG, "Marker ClickListener ," + "markerData=" + markerData.toString());
                        updateMarkerOnClick(marker, markerData);
                    }
                } else if (data instanceof String) {
                    // For a device marker, markerClick is posted only when its uid equals the
                    // current device's uid.
                    String markerUid = (String) data;
                    if (markerUid != null) {
                        Device bindDev = DeviceManagerment.getDevice(markerUid);
                        if (bindDev != null && bindDev.deviceInfo.nickName != null) {
                            LogUtils.dTag(TAG, "Marker ClickListener ," + "markerUid=" + markerUid + ",nickName=" + bindDev.deviceInfo.nickName);
                            Device currDev = sharedViewModel.currDevice;
                            if (currDev != null && currDev.deviceInfo != null) {
                                if (TextUtils.equals(bindDev.getUid(), sharedViewModel.currDevice.getUid())) {
                                    //点击到当前设备
                                    sharedViewModel.markerClick.postCall();
                                }
                            }
                        }
                    }

                    // Whichever device marker was clicked, the info window shown is the one of the
                    // current device.
                    showCurrentMarkerInfoWindow();
                }

                // Returning true stops the map's default handling, so the camera does not jump to
                // the marker and no info window opens by itself.
                return true; // 事件已处理，防止默认行为
            }
        });
        mAMap.setOnMapClickListener(clickPos -> {
            // With no device markers, taps on empty map areas are ignored.
            if (devMarkerLists == null || devMarkerLists.isEmpty()) {
                return;
            }
            LogUtils.dTag(TAG, "Marker setOnMapClickListener ," + "点击地图空白区域");

            // A tap on empty map space shows the current device's info window again.
            showCurrentMarkerInfoWindow();

        });
    }

    /**
     * 显示当前设备的 信息框
     */
    public void showCurrentMarkerInfoWindow() {
        // Boolean.FALSE.equals only passes when edit mode is explicitly off, so a null state shows
        // no window.
        if (sharedViewModel.currDevice != null && Boolean.FALSE.equals(sharedViewModel.showEditHeadView.getValue())) {
            String bindUid = sharedViewModel.currDevice.getUid();
            // When the current device has no marker on the map, nothing is shown.
            Marker marker = devMarkerLists.get(bindUid);
            //显示当前中心设备的 信息窗口
            if (marker != null) {
                mUiHandler.post(() -> marker.showInfoWindow());
            }
        }
    }

    public void showDeviceMarkerInfoWindow(String bindUid) {
        // A null uid or an untracked uid just finds no marker, and nothing is shown.
        if (sharedViewModel == null || devMarkerLists == null) {
            return;
        }
        Marker marker = devMarkerLists.get(bindUid);
        if (marker != null) {
            // The shown state is checked on the UI thread, just before the window would be opened.
            mUiHandler.post(() -> {
                LogUtils.dTag(TAG, bindUid + " isInfoWindowShown=" + marker.isInfoWindowShown());
                if (!marker.isInfoWindowShown()) {
                    // The adapter's name is set first so the window drawn by showInfoWindow shows
                    // this device's nickname.
                    Device bindDev = DeviceManagerment.getDevice(bindUid);
                    if (bindDev != null) {
                        String nickName = bindDev.deviceInfo.nickName;
                        // 将设备名称传给信息窗口 adapter
                        if (nickName != null) {
                            if (mInfoWindowAdapter != null) {
                                mInfoWindowAdapter.setDeviceName(nickName);
                            }
                        }
                    }
                    //显示当前中心设备的 信息窗口
                    marker.showInfoWindow();
                }
            });

        }
    }

    // 隐藏所有设备标记的弹窗
    public void hideAllDeviceMarkerTipBoard() {
        // Only device markers have info windows to hide; animal markers are left alone.
        if (devMarkerLists == null || devMarkerLists.isEmpty()) return;

        for (Marker marker : devMarkerLists.values()) {
            if (marker != null) {
                if (marker.isInfoWindowShown()) {
                    marker.hideInfoWindow();
                }
            }
        }
    }

    public void resetAllListMarker() {
        // Skips the work when the map, the marker map or the view model is missing.
        if (mAMap == null || animalMarkerLists == null || sharedViewModel == null) {
            return;
        }
        // Every tracked animal marker is redrawn in the unselected style, so label colours follow
        // the map type that getCombineIconAndTextIcon reads; items without a marker are skipped.
        mUiHandler.post(() -> {
            for (MarkerItem markerData : sharedViewModel.mapMarkerDataLists) {
                Marker marker = animalMarkerLists.get(markerData.marker_id);
                if (marker != null) {
                    int icon_category = sharedViewModel.getMapHeadResId(markerData.icon_category, false);
                    Bitmap iconCombine = getCombineIconAndTextIcon(icon_category, markerData.label_name, false);
                    BitmapDescriptor newIcon = BitmapDescriptorFactory.fromBitmap(iconCombine);
                    if (newIcon != null) {
                        marker.setIcon(newIcon);
                    }
                }
            }
        });
    }


    public void resetMarkerIcon(Marker marker, MarkerItem markerData, boolean isEditmode) {
        // Each guard returns quietly; a null marker is not checked here.
        if (mAMap == null) {
            return;
        }
        if (animalMarkerLists == null) {
            return;
        }
        if (sharedViewModel == null) {
            return;
        }
        if (markerData == null) {
            return;
        }
        // Posted and wrapped in try/catch, so a failure while building the icon only leaves the
        // old icon in place.
        mUiHandler.post(() -> {
            try {
                // isEditmode chooses both the head resource and the selected label colours.
                int icon_category = sharedViewModel.getMapHeadResId(markerData.icon_category, isEditmode);
                Bitmap iconCombine = getCombineIconAndTextIcon(icon_category, markerData.label_name, isEditmode);
                BitmapDescriptor newIcon = BitmapDescriptorFactory.fromBitmap(iconCombine);
                if (newIcon != null) {
                    marker.setIcon(newIcon);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

    }

    public void showEditMarker(LatLng position, boolean todoCreate) {
        // Refuses a missing map, a null position or the exact point 0,0.
        if (mAMap == null || position == null || (position.latitude == 0.0f && position.longitude == 0.0f)) {
            LogUtils.dTag(TAG, "show Edit Marker  错误mMap == null");
            return;
        }
        if (editMarker != null && isEditMarkerAdded && !todoCreate) {
            LogUtils.dTag(TAG, "update Edit Marker  setPosition : " + position);
            editMarker.setPosition(position);
        } else {
            if (editMarker != null) {
                editMarker.remove();
            }
            LogUtils.dTag(TAG, "add show Edit Marker :" + position);

            BitmapDescriptor descriptor = null;
            // The icon comes from the current editMarkerItem in selected style; the default
            // warning drawable is used when there is no item or no bitmap.
            if (sharedViewModel != null && sharedViewModel.editMarkerItem != null) {
                Bitmap icon = getCombineIconAndTextIcon(sharedViewModel.getMapHeadResId(sharedViewModel.editMarkerItem.icon_category, true), sharedViewModel.editMarkerItem.label_name, true);
                if (icon != null) {
                    descriptor = BitmapDescriptorFactory.fromBitmap(icon);
                }
            }
            if (descriptor == null) {
                descriptor = resizeMarkerIcon(R.drawable.ic_hunter_warm_map_s, MARKER_ANIMAL_SIZE_W, MARKER_ANIMAL_SIZE_H);
            }

            // The edit marker is draggable and drawn at z-index 3, above the animal and device
            // markers at 2.
            this.editMarker = mAMap.addMarker(new MarkerOptions()
                    .position(position)//标记位置
                    .title("")
                    .draggable(true)
                    .icon(descriptor)
                    .zIndex(3.0f));
            isEditMarkerAdded = true;
        }
        // Runs on both paths, so a hidden edit marker becomes visible again.
        this.editMarker.setVisible(true);
    }


    public void updateMarkerOnClick(Marker marker, MarkerItem markerData) {
        // Items without valid coordinates do not start editing.
        if (markerData == null) {
            return;
        }
        if (!MapUtils.isGpsOk(markerData.latLng)) {
            return;
        }
        if (sharedViewModel != null) {
            // The clicked marker is kept so it can be hidden now and shown again later.
            saveEditMarker = marker;
            // Two separate copies: saveEditMarkerData keeps the values before editing for a
            // cancel, and editMarkerItem is changed while the camera moves.
            sharedViewModel.saveEditMarkerData = MarkerItem.copyOf(markerData); //保存编辑前的数据用于取消还原
            sharedViewModel.editMarkerItem = MarkerItem.copyOf(markerData);
            // 将手动点击 转化为 移动到中心点的编辑状态
            LatLng center = new LatLng(markerData.latLng.latitude, markerData.latLng.longitude);
            if (MapUtils.isGpsOk(center)) {
                // 隐藏点击的头像
                hideSaveEditMarkerTask = () -> {
                    // The task hides whatever saveEditMarker holds when it runs, 500 ms after the
                    // click.
                    LogUtils.dTag(TAG, "updateMarkerOnClick setVisible false marker-getId= " + marker.getId());

                    saveEditMarker.setVisible(false);
                };
                // The delay leaves the original marker visible briefly while the edit marker
                // appears at the same place.
                mUiHandler.postDelayed(hideSaveEditMarkerTask, 500);

                // The edit item starts at the clicked marker's own position.
                sharedViewModel.editMarkerItem.setLatLng(center);
                // Edit mode is switched on before showEditMarker, so the edit marker is drawn from
                // the copied item and later camera moves drag it.
                sharedViewModel.openOrCloseEditHeadMode(true, true);
                showEditMarker(center, true);
                // The move is programmatic, so onCameraMove leaves the edit position alone, and
                // onCameraIdle then sets it to this same centre.
                moveToLocation(center);

            }
        }
    }

}
