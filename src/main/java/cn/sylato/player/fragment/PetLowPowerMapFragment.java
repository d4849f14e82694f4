/*
 * Shows a pet tracker's position on a Google Map while the device is in low-power mode, and polls
 * the server for that position. The map is attached from a child SupportMapFragment; once
 * onMapReady runs, the view model is asked for device data and position, and petHandler repeats
 * the position request every 60 seconds until the fragment pauses. Each position reaching the view
 * model's LiveData goes through startLocalGpsStation. On the first fix it moves the camera, then
 * moves the pet marker, and draws either the walking track with its start marker, or the fence
 * circle and LBS marker. A GPS-state observer turns mode and GPS status into an int tip code,
 * which showTopTipLowPower turns into the banner text. Changes to map objects are posted to
 * mUihandler, so they run one after another on its looper in posting order.
 */
package cn.sylato.player.fragment;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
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
import cn.sylato.player.databinding.PlayerFragmentPetLowPowerMapBinding;
import cn.sylato.player.viewmodel.PetLowPowerViewModel;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cysatec.manager.DeviceManagerment;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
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
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.sylato.util.MapUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PetLowPowerMapFragment extends BaseCommFragment<PlayerFragmentPetLowPowerMapBinding, PetLowPowerViewModel> implements OnMapReadyCallback
        , View.OnClickListener, GoogleMap.OnMyLocationClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * The identity hash is appended so that log lines from separate instances of this fragment can
     * be told apart.
     */
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    private String mDevUID;
    private int mCurrentSecond;

    private DeviceInfo deviceInfo;

    /**
     * Set true when a camera move starts and false when it is cancelled or goes idle; in this
     * class it is only read in log messages.
     */
    private boolean isMapDragging = false;  // 地图是否被用户拖动了
    private boolean isMarkerVisibleInScreen = true;  // 宠物 Marker 是否在屏幕可见区域内
    private GoogleMap mAMap;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment, so every
     * posted map change runs there, in the order it was posted.
     */
    private Handler mUihandler = new Handler();
    private Marker mMarker;
    private Marker mLbsMarker;
    private Circle mFenceCircle;
    private Marker startMarker;

    private Circle mCircle_Lbs;
    private boolean hasLocation;

    private List<Polyline> mPolyline;

    private ACalibrationCustomInfoWindowAdapter mInfoWindowAdapter;
    /**
     * When false, the next position update removes any old pet marker and adds a new one instead
     * of moving it; onResume and initExralData reset it to force that.
     */
    boolean isMarkerAdded = false;
    boolean isLbsMarkerAdded = false;
    /**
     * Starting pixel sizes; initLayoutView replaces both with dimension resources converted to
     * pixels for the current screen.
     */
    private int MARKER_SIZE = 100;
    private int lbsMarkerSize = 200;
    boolean isMapHasReady = false;
    /**
     * A 20-pixel dash followed by a 20-pixel gap, repeated along a line.
     */
    private static final List<PatternItem> DASHED_LINE_PATTERN =
            Arrays.asList(new Dash(20), new Gap(20));

    /**
     * Message codes for petHandler; its callback only acts on HANLDER_GET_DEV_GPS.
     */
    private final int HANLDER_GET_PET_MODE = 1;
    private final int HANLDER_GET_DEV_GPS = 5;

    /**
     * Drives the polling loop. Each GET_DEV_GPS message fetches the position without a loading
     * dialog, and getWalkingDataFromServer schedules the next message 60 s later, so the loop
     * keeps itself going until onPause or onDestroy empty the queue. Returning false lets the
     * Handler's own handleMessage run too.
     */
    private Handler petHandler = new Handler(message -> {
        if (message.what == HANLDER_GET_DEV_GPS) {//获取当前地址

            getWalkingDataFromServer(false);
        }
        return false;
    });

    // 检查宠物 Marker 是否在屏幕可见区域内
    private Runnable checkMarkerVisibilityRunnable = () -> isMarkerVisibleInScreen();


    /**
     * Copies the view model's server track into a new list, so a null or empty track gives an
     * empty list. polyLine then clears the old path and draws nothing, and the start marker is
     * refreshed afterwards.
     */
    private void drawGpsPath() {
        //查询绘制数据
        LogUtils.dTag(TAG, "drawGpsPath() start");
        if (mAMap == null) {
            LogUtils.dTag(TAG, "drawGpsPath() end mMap == null");
            return;
        }
        ArrayList<LatLng> motion = new ArrayList<>();
        if (viewModel.serverTrackListGps != null && !viewModel.serverTrackListGps.isEmpty()) {
            motion.addAll(viewModel.serverTrackListGps);
        }
        LogUtils.dTag(TAG, "绘制轨迹 start，size=" + motion.size());
        polyLine(motion);
        showWalkingStartIcon();
        LogUtils.dTag(TAG, "drawGpsPath() end 有轨迹数据");
    }

    /**
     * Requests the current position with an empty track id, then reschedules the poll. Any pending
     * message is removed first, so at most one poll is ever queued. For example, a call at t=0
     * leaves just one message, due at t=60 s.
     */
    private void getWalkingDataFromServer(boolean isShowLoading) {
        viewModel.getCurrPositionFromServer(isShowLoading, "");
        if (petHandler.hasMessages(HANLDER_GET_DEV_GPS)) {
            petHandler.removeMessages(HANLDER_GET_DEV_GPS);
        }
        petHandler.sendEmptyMessageDelayed(HANLDER_GET_DEV_GPS, 60000);
    }


    /**
     * Needs a non-null arguments bundle. The track id read from the arguments is replaced by the
     * host activity's value whenever the fragment is attached, and that cast requires the host to
     * be PetRecorderLowPowerActivity.
     */
    private void initExralData() {
        isMapHasReady = false;
        isMarkerAdded = false;
        isLbsMarkerAdded = false;
        // Also the source of mDevUID, which the marker adapter and the navigation routes use
        // later.
        viewModel.selectUidStr = getArguments().getString("uid");
        viewModel.petMode = getArguments().getInt("sit_walk_mode");
        viewModel.walkingTrackId = getArguments().getString("track_id_mode");
        if (getActivity() != null) {
            viewModel.currDevice = DeviceManagerment.getDevice(viewModel.selectUidStr);
            //获取数据
            mDevUID = viewModel.selectUidStr;
            viewModel.walkingTrackId = ((PetRecorderLowPowerActivity) getActivity()).walkingTrackId;
            viewModel.eleFenceState = ((PetRecorderLowPowerActivity) getActivity()).eleFenceState;
        }
        //获取数据
        viewModel.initExralData();
    }

    /**
     * Code 7 is posted first so the banner shows the default low-battery text before any GPS
     * status is known.
     */
    private void initLayoutView(Bundle savedInstanceState) {
        binding.ivOrientation.setOnClickListener(this);//回到定位点
        binding.ivCompass.setOnClickListener(this);//摄像机方向调平

        // Converts the 70 dp and 140 dp dimensions to pixels, so the icons keep the same physical
        // size on any screen density.
        MARKER_SIZE = getResources().getDimensionPixelSize(R.dimen.dp_70);
        lbsMarkerSize = getResources().getDimensionPixelSize(R.dimen.dp_140);
        viewModel.showTopTextLocationingData.postValue(7);
        showTopLocationing(true);
        initFragmentPage();
    }


    /**
     * Builds the info-window adapter for the current mDevUID, so it has to run after initExralData
     * has set that id; here it runs from onMapReady.
     */
    private void initMarker() {

        mInfoWindowAdapter = new ACalibrationCustomInfoWindowAdapter(getContext(), mDevUID);
        LogUtils.dTag(TAG, "addMarker() start  mDevUID=" + mDevUID);
        LogUtils.dTag(TAG, "addMarker() end isMarkerAdded=" + isMarkerAdded + " isMapDragging=" + isMapDragging);

    }


    /**
     * Any map type other than normal (satellite, hybrid, terrain and so on) counts as dark.
     * Returns false until the map is ready.
     */
    private boolean isMapDarkMode() {
        return mAMap != null && mAMap.getMapType() != GoogleMap.MAP_TYPE_NORMAL;
    }

    /**
     * Projects the pet marker to screen pixels and tests it against the map view's size, edges
     * included. For a 1080x1920 view, a point at (1100, 500) gives false. With no map, no marker
     * or no view, the result is false. It stores the result in the field instead of returning it.
     */
    private void isMarkerVisibleInScreen() {
        if (mAMap != null && mMarker != null) {
            LatLng markerLatLng = mMarker.getPosition();  // 获取 Marker 的地理坐标

            // 将地理坐标转换为屏幕坐标
            Point markerScreenPoint = mAMap.getProjection().toScreenLocation(markerLatLng);

            // 获取地图容器的宽度和高度
            View mapView = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map)).getView();
            if (markerScreenPoint != null && mapView != null) {
                // 检查 Marker 的屏幕坐标是否在可视区域内
                int mapWidth = mapView.getWidth();
                int mapHeight = mapView.getHeight();

                isMarkerVisibleInScreen = markerScreenPoint.x >= 0 && markerScreenPoint.x <= mapWidth && markerScreenPoint.y >= 0 && markerScreenPoint.y <= mapHeight;
            } else {
                isMarkerVisibleInScreen = false;
            }

        } else {
            isMarkerVisibleInScreen = false;
        }
    }


    @Override
    public int initContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return R.layout.player_fragment_pet_low_power_map;
    }

    @Override
    public int initVariableId() {
        return BR.viewModel;
    }

    @Override
    public void initData() {
        super.initData();
    }


    /**
     * Only logs the selected device id.
     */
    public void initFragmentPage() {
        LogUtils.dTag(TAG, "setUserVisibleHint()" + ",selectUidStr=" + viewModel.selectUidStr);
    }


    /**
     * google map 绘制/清除轨迹类数据
     *
     * @param locations 轨迹点
     */
    private void polyLine(List<LatLng> locations) {
        clearGpsPath();
        mPolyline = new ArrayList<>();
        PolylineOptions options = new PolylineOptions()
                .width(10)
                .color(Color.argb(255, 1, 255, 1));

        for (LatLng latLng : locations) {
            if (latLng != null && latLng.latitude != 0 && latLng.longitude != 0) {
                options.add(new LatLng(latLng.latitude, latLng.longitude));
            }
        }

        if (!options.getPoints().isEmpty()) {
            mPolyline.add(mAMap.addPolyline(options));
        }
    }

    /**
     * 更新marke位置
     *
     * @param loc 宠物位置
     */
    private void updateMarkersMap(LatLng loc) {
        // Moves the existing pet marker when isMarkerAdded is true. Otherwise it removes any stale
        // marker and adds a new one, using the pet's own bitmap from the view model and falling
        // back to the bundled paw drawable when that is null.
        if (mAMap == null || !MapUtils.isGpsOk(loc)) {
            LogUtils.dTag(TAG, "update Markers () 错误mMap == null");
            return;
        }
        int iconDrawable = R.drawable.ic_pet_paw_in_map_blue2;
        if (mMarker != null && isMarkerAdded) {
            LogUtils.dTag(TAG, "update Markers () mMarker 不为空 mMarker.setPosition() ");
            mMarker.setPosition(loc);
        } else {
            LogUtils.dTag(TAG, "addMarker， isMapDragging=" + isMapDragging + "," + loc);
            if (mMarker != null) {
                mMarker.remove();
            }
            Bitmap mIconBitmap = viewModel.getIcPet();
            if (mIconBitmap == null) {
                //宠物位置默认图片
                mIconBitmap = BitmapFactory.decodeResource(getResources(), iconDrawable);
            }
            // Scaled to the same width and height, so a non-square source image is stretched.
            BitmapDescriptor mBitmapDescriptor = resizeMarkerIcon(mIconBitmap, MARKER_SIZE, MARKER_SIZE);

            MarkerOptions options = new MarkerOptions()
                    .position(loc)
                    .title("")
                    .icon(mBitmapDescriptor)
                    .anchor(0.5F, 0.5F)//显示位置
                    .zIndex(10f);

            mMarker = mAMap.addMarker(options);
            isMarkerAdded = true;
        }
        mMarker.setVisible(true);
    }


    /**
     * Takes the polylines off the map but keeps the list; polyLine replaces the list right after
     * calling this.
     */
    public void clearGpsPath() {
        if (mPolyline != null && !mPolyline.isEmpty()) {
            for (Polyline polyline : mPolyline) {
                polyline.remove();
            }
        }
    }

    /**
     * Skips the call only when both coordinates are 0; one zero coordinate is still drawn. The
     * posted task removes the previous fence before adding the new one, so only one fence is ever
     * shown. CircleOptions.radius is in metres, so a radius of 200 gives a 200 m circle.
     */
    public void drawCircle(LatLng location, double radiusDistance) {
        if (mAMap != null && location != null && (location.latitude != 0 || location.longitude != 0)) {
            mUihandler.post(() -> {
                if (mFenceCircle != null) {
                    mFenceCircle.remove();
                }
                LogUtils.dTag(TAG, "更新电子围栏显示 r=" + radiusDistance + ",mCenterPoint=" + location.toString());
                // Fill colour follows the map type, so the fence stays visible on both normal and
                // darker map styles; the stroke is transparent.
                int resourceColor = isMapDarkMode() ? R.color.brown_8BBDFF_b2 : R.color.brown_C2F3_4c;
                try {
                    int fillColor = getActivity().getResources().getColor(resourceColor);
                    int colorStroke = getActivity().getResources().getColor(R.color.transparent);
                    CircleOptions options = new CircleOptions()
                            .center(location)
                            .radius(radiusDistance)
                            .fillColor(fillColor)
                            .strokeColor(colorStroke)
                            .strokeWidth(5)
                            .zIndex(5);
                    mFenceCircle = mAMap.addCircle(options);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }


    /**
     * Adds the LBS marker (z-index 8) on first use, or after onResume has cleared
     * isLbsMarkerAdded; later calls only move it. The icon is picked from the map type only when
     * the marker is created, so it changes only when the marker is next recreated.
     */
    public void drawCircleLbs(LatLng note) {
        if (mAMap == null || !MapUtils.isGpsOk(note)) {
            return;
        }
        mUihandler.post(() -> {
            if (mLbsMarker == null || !isLbsMarkerAdded) {
                LogUtils.dTag(TAG, " drawCircleLbs add :" + note);
                if (mLbsMarker != null) {
                    mLbsMarker.remove();
                }
                Bitmap mIconBitmap = null;
                if (mAMap.getMapType() != GoogleMap.MAP_TYPE_NORMAL) {
                    mIconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pet_marker_circle_lbs3);
                } else {
                    mIconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pet_marker_circle_lbs4);
                }
                BitmapDescriptor mBitmapDescriptor = resizeMarkerIcon(mIconBitmap, lbsMarkerSize, lbsMarkerSize);
                MarkerOptions options = new MarkerOptions()
                        .position(note)
                        .title("")
                        .icon(mBitmapDescriptor)
                        .anchor(0.5F, 0.5F)//显示位置
                        .zIndex(8f);
                mLbsMarker = mAMap.addMarker(options);
                isLbsMarkerAdded = true;
            } else {
                LogUtils.dTag(TAG, "drawCircleLbs  setPosition :" + note);
                mLbsMarker.setPosition(note);
            }
            mLbsMarker.setVisible(true);
        });
    }

    /**
     * Hides the marker instead of removing it, so drawCircleLbs can later show and move that same
     * marker again.
     */
    public void removeCircleLbs() {
        mUihandler.post(() -> {
            if (mLbsMarker != null) {
                mLbsMarker.setVisible(false);
            }
        });
    }

    /**
     * Removes the fence from the map but keeps the reference; drawCircle calls remove on it again
     * before adding a replacement.
     */
    private void removeCircle() {
        if (mUihandler != null) {
            mUihandler.post(() -> {
                if (mFenceCircle != null) {
                    mFenceCircle.remove();
                }
            });
        }
    }

    /**
     * Returns early when the point is null or both coordinates are 0, or when the fragment is
     * detached. The posted task uses mAMap directly, so it relies on onMapReady having run, and it
     * animates to zoom level 18.
     */
    public void moveToLocation(LatLng loc) {
        if ((loc == null) || (loc.latitude == 0 && loc.longitude == 0) || getActivity() == null) {
            LogUtils.dTag(TAG, "moveToLocation()  locatin.latitude ==0 && locatin.longitude=0 retrun");
            return;
        }
        mUihandler.post(() -> {
            LogUtils.dTag(TAG, "移动到某个坐标   moveToLocation ：" + loc.toString());
            mAMap.animateCamera(CameraUpdateFactory.newLatLngZoom(loc, 18));
        });
    }

    /**
     * Asks for fine and coarse location at runtime; both outcomes are only logged, and nothing on
     * the map depends on them here.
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

    /**
     * Scales the bitmap to exactly width by height with filtering off, ignoring its aspect ratio.
     * Returns null when the bitmap is null or scaling throws.
     */
    private BitmapDescriptor resizeMarkerIcon(Bitmap bitmap, int width, int height) {
        if (bitmap != null) {
            try {
                Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
                return BitmapDescriptorFactory.fromBitmap(resizedBitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Each observer uses the fragment as its lifecycle owner, so LiveData delivers values only
     * while the fragment is at least started.
     */
    @Override
    public void initViewObservable() {
        super.initViewObservable();
        //生命观察者进行接收
        viewModel.setWalkTrackerModeData.observe(this, (aVoid) -> {
            setWalkingTrackerMode(viewModel.petMode, aVoid);
        });
        viewModel.setSettingModeData.observe(this, (aVoid) -> {
            setSettingsMode(viewModel.petMode, aVoid);
        });
        // 订阅宠物位置更新事件
        viewModel.getPositionFromServerData.observe(this, (latlng) -> {
            if (viewModel.isFirstGetGpsData) {
                //显示宠物信息
                viewModel.initCurrPetLocatin();
            } else {
                startLocalGpsStation(viewModel.currPetGpsLatLng);//服务器主动获取更新地址
            }
        });
        //电子围栏信息更新的界面管理
        viewModel.getEleFanceInfoFromServerData.observe(this, (isOn) -> {
            if (viewModel.isFirstGetGpsData) {
                //显示宠物信息
                viewModel.initCurrPetLocatin();
            }
            startLocalGpsStation(viewModel.currPetGpsLatLng);//服务器主动获取更新地址
            if (isOn) {
                if (viewModel.isGpsOkOrFailChangeData.getValue() != null) {
                    Boolean isGpsOk = viewModel.isGpsOkOrFailChangeData.getValue();
                    viewModel.isGpsOkOrFailChangeData.postValue(isGpsOk);
                }

            }

        });
        viewModel.showTopTextLocationingData.observe(this, (value) -> {
            //顶部提示
            showTopTipLowPower(value);
        });
        //gps 状态变化检测
        viewModel.isGpsOkOrFailChangeData.observe(this, (isgpsOk) -> {
            LogUtils.dTag(TAG, "isGpsOkOrFailChangeData isgpsOk=" + isgpsOk + ",tvTopTip=" + binding.tvTopTipLowPower.getText() + ",petMode=" + viewModel.petMode);
            if (viewModel.isOnWalkingMode()) {
                if (isgpsOk) {
                    viewModel.showTopTextLocationingData.postValue(4);//目标轨迹追踪模式gps 正常
                } else {
                    viewModel.showTopTextLocationingData.postValue(2);
                }
            } else if (viewModel.isOnSittingMode()) {
                if (isgpsOk) {
                    viewModel.showTopTextLocationingData.postValue(5);//gps模式正常 看护模式
                } else {
                    viewModel.showTopTextLocationingData.postValue(3);
                }
            } else {//不遛宠 看护不围栏
                LogUtils.dTag(TAG, "isGpsOkOrFailChangeData 不看护 看护不围栏  不遛宠 isGPSOk=" + isgpsOk);
                if (isgpsOk) {
                    viewModel.showTopTextLocationingData.postValue(7);
                } else {
                    viewModel.showTopTextLocationingData.postValue(6);//不遛宠 看护不围栏   表示定位失败
                }

            }


        });
    }

    /**
     * Both parameters are ignored; it only opens the pet settings route, marked as coming from the
     * low-power page.
     */
    private void setSettingsMode(int currentState, boolean aVoid) {
        ARouter.getInstance().build("/settings/pet/info_setting")
                .withString("device_uid", mDevUID)
                .withBoolean("is_low_power", true)
                .withBoolean("pet_jump_setting_page_is_from_low_power_page", true)
                .navigation();
    }

    /**
     * Navigates to the walking-track page only while attached to an activity.
     */
    private void setWalkingTrackerMode(int currentState, boolean aVoid) {
        if (getActivity() != null) {
            ARouter.getInstance().build("/player/petRecorder/trackWalkingPage")
                    .withString("device_uid", mDevUID)
                    .navigation();
        }
    }

    /**
     * Moves the existing start marker, or creates a draggable one at z-index 11 so it sits above
     * the pet marker. Returns early when there is no map or the point fails MapUtils.isGpsOk.
     */
    private void showStartMarker(LatLng locatin) {
        if (mAMap == null || !MapUtils.isGpsOk(locatin)) {
            LogUtils.dTag(TAG, "show Edit Marker  错误mMap == null");
            return;
        }
        if (startMarker != null) {
            LogUtils.dTag(TAG, "update editMarker setPosition " + locatin);
            startMarker.setPosition(locatin);
        } else {
            LogUtils.dTag(TAG, "add editMarker  " + locatin);
            if (startMarker != null) {
                startMarker.remove();
            }
            int iconDrawable = R.drawable.ic_pet_location_start;
            Bitmap mIconBitmap = BitmapFactory.decodeResource(getResources(), iconDrawable);

            BitmapDescriptor mBitmapDescriptor = resizeMarkerIcon(mIconBitmap, MARKER_SIZE, MARKER_SIZE);
            MarkerOptions options = new MarkerOptions()
                    .position(locatin)
                    .title("")
                    .draggable(true)
                    .icon(mBitmapDescriptor)
                    .anchor(0.5F, 0.5F)//显示位置
                    .zIndex(11f);
            startMarker = mAMap.addMarker(options);

        }
        startMarker.setVisible(true);
    }

    private void showTopLocationing(boolean isShow) {
        if (isShow) {
            binding.tvTopTipLowPower.setVisibility(View.VISIBLE);
        } else {
            binding.tvTopTipLowPower.setVisibility(View.GONE);
        }
        LogUtils.dTag(TAG, "showTopLocationing isShow=" + isShow);
    }

    /**
     * Null and empty strings both clear the banner text.
     */
    private void showTopTextString(String value) {
        if (!TextUtils.isEmpty(value)) {
            binding.tvTopTipLowPower.setText(value);
        } else {
            binding.tvTopTipLowPower.setText("");
        }
        LogUtils.dTag(TAG, "showTopTextString value=" + value);
    }

    /**
     * 顶部提示
     *
     * @param showModeInt 提示类型
     */
    private void showTopTipLowPower(int showModeInt) {
        String showModeText0 = getString(R.string.player_low_battery_tip2);
        String showModeText1 = getString(R.string.player_low_battery_tip3);
        String showModeText2 = getString(R.string.player_low_battery_tip);
        String showModeText3 = getString(R.string.player_gps_is_not_synchronized);//GPS未同步
        String showString_2 = getString(R.string.player_locating);
        String showString_3 = getString(R.string.play_no_gps);
        String showString_4 = getString(R.string.player_gps_positioning_is_unavailable);
        String showModeTextFinal = "";
        if (showModeInt == 1) {
            showModeTextFinal = showModeText1 + showString_2;
        } else if (showModeInt == 2) {
            showModeTextFinal = showModeText1 + showModeText3;
        } else if (showModeInt == 3) {
            showModeTextFinal = showModeText0 + showString_3;
        } else if (showModeInt == 6) {
            showModeTextFinal = showModeText2 + showString_4;
        } else if (showModeInt == 4) {
            showModeTextFinal = showModeText1;
        } else if (showModeInt == 5) {
            showModeTextFinal = showModeText0;
        } else {//7
            showModeTextFinal = showModeText2;
        }

        showTopTextString(showModeTextFinal);
        LogUtils.dTag(TAG, "show TopTipLowPower ,showMode="
                + showModeInt + ",isOnWalkingMode=" + viewModel.isOnWalkingMode() + ",eleFenceState=" + viewModel.eleFenceState
                + ",text=" + binding.tvTopTipLowPower.getText());
    }


    /**
     * If the stored start point fails the GPS check, the view model resets its start and end
     * points first. If the point is still invalid, showStartMarker returns without drawing
     * anything.
     */
    private void showWalkingStartIcon() {//开始轨迹的起点显示
        if (!MapUtils.isGpsOk(viewModel.walkingStartPoint)) {
            viewModel.resetWalkingStartEndPoint();
        }
        showStartMarker(viewModel.walkingStartPoint);
    }


    private void starLocation() {
    }

    //根据 GPS 位置更新地图显示
    private void startLocalGpsStation(LatLng location) {
        if (!MapUtils.isGpsOk(location)) {
            return;
        }

        mUihandler.post(() -> {
            LogUtils.dTag(TAG, "定位显示 startLocalGpsStation , locatin=" + location
                    + ",petMode=" + viewModel.petMode + ",isFirstGetGpsData=" + viewModel.isFirstGetGpsData + "，walkingState=" + viewModel.walkingState
                    + ",eleFenceState=" + viewModel.eleFenceState);
            if (viewModel.isFirstGetGpsData) {
                moveToLocation(location);
            }
            //地图上宠物位置
            updateMarkersMap(location);
            if (viewModel.isOnWalkingMode()) {
                if (viewModel.isFirstGetGpsData) {
                    viewModel.resetWalkingStartEndPoint();
                }
                drawGpsPath();
                removeCircle();
            } else {
                clearGpsPath();
                if (viewModel.eleFenceState == 1) { //只有电子围栏开启状态才能显示电子围栏
                    drawCircle(viewModel.mCenterPoint, viewModel.mRadius);
                } else {
                    removeCircle();
                }
                if (viewModel.isGetDevGpsOk) {
                    removeCircleLbs();
                } else {
                    drawCircleLbs(location);
                }
            }
            viewModel.isFirstGetGpsData = false;
        });
    }

    public void onMyLocationClick(@NonNull Location location) {
    }


    /**
     * Map-type events are handled on the main thread. After the type changes, the fence fill is
     * recoloured to match the new dark-or-normal state.
     */
    @Override
    public void registerRxBus() {
        addSubscribe(RxBus.getDefault().toObservable(PlayerEventOnGetPetMapType.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PlayerEventOnGetPetMapType>() {
                    @Override
                    public void accept(PlayerEventOnGetPetMapType event) throws Exception {
                        GoogleMap map = mAMap;
                        if (map != null) {
                            map.setMapType(event.getType());
                            setCircleColor(isMapDarkMode());
                        } else {
                            LogUtils.wTag(TAG, "mMap or event is null, cannot set map type");
                        }
                    }
                }));
    }

    /**
     * Stops the polling loop while the fragment is not in the foreground; onResume starts it
     * again.
     */
    @Override
    public void onPause() {
        super.onPause();
        petHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * Looks up the map fragment 100 ms later, through the UI handler, so the child fragment
     * inflated from the layout exists by then. getMapAsync later calls onMapReady on the main
     * thread.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mUihandler.postDelayed(() -> {
            SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_main_fragment);
            if (mapFragment != null) {
                mapFragment.getMapAsync(this);
            }
        }, 100);
        return super.onCreateView(inflater, container, savedInstanceState);

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Empties both handlers, so no poll and no posted map task runs against a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        petHandler.removeCallbacksAndMessages(null);
        mUihandler.removeCallbacksAndMessages(null);
    }

    /**
     * Arguments and the device id are loaded before the views are set up, so the initial log and
     * banner already know the device.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initExralData();
        initLayoutView(savedInstanceState);
    }

    /**
     * Stores the map and sets up its listeners. When walkingState is 1 and a track id is known, it
     * fetches that track once. Otherwise it starts the 60-second polling loop.
     */
    @Override
    public void onMapReady(@NonNull GoogleMap googleMap) {
        LogUtils.dTag(TAG, "onMapReady()=====================");
        isMapHasReady = true;
        mAMap = googleMap;
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        googleMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int i) {
                LogUtils.dTag(TAG, "onCameraMoveStarted() " + i + "set isMapDragging = false");
                isMapDragging = true;
                CameraPosition newcp = mAMap.getCameraPosition();
                // Rotates the compass icon by the opposite of the camera bearing, so it keeps
                // pointing north; a bearing of 90 degrees gives a rotation of -90.
                binding.ivCompass.setRotation(-newcp.bearing);

            }
        });
        googleMap.setOnCameraMoveCanceledListener(new GoogleMap.OnCameraMoveCanceledListener() {
            @Override
            public void onCameraMoveCanceled() {
                LogUtils.dTag(TAG, "onCameraMoveCanceled() set isMapDragging = false");
                isMapDragging = false;
            }
        });
        googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                LogUtils.dTag(TAG, "onCameraIdle() set isMapDragging = false");
                isMapDragging = false;
            }
        });

        hasLocation = PermissionUtils.isGranted(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        if (!hasLocation) {
            requestPermission();
        }

        this.viewModel.initGetDeviceData();

        initMarker();
        binding.ivCompass.setVisibility(View.VISIBLE);

        // When not walking, any old fence and track are cleared before new data arrives.
        if (viewModel.walkingState != 1) {
            removeCircle();
        }
        if (viewModel.walkingState != 1) {
            clearGpsPath();
        }

        if (!TextUtils.isEmpty(viewModel.walkingTrackId) && viewModel.walkingState == 1) {
            //根据id 获取服务器轨迹
            viewModel.getCurrPositionFromServer(true, viewModel.walkingTrackId);
        } else {
            getWalkingDataFromServer(true);
        }

    }

    /**
     * Clearing both flags makes the next update recreate the markers. Polling restarts after 1 s
     * only if nothing is queued and the map is ready; on the very first resume the map is not
     * ready yet, so onMapReady starts the loop instead.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            LogUtils.dTag(TAG, "onResume()," + "-------");
            isMarkerAdded = false;
            isLbsMarkerAdded = false;
            if (!petHandler.hasMessages(HANLDER_GET_DEV_GPS) && isMapHasReady) {
                //延时启动主动搜索gps
                petHandler.sendEmptyMessageDelayed(HANLDER_GET_DEV_GPS, 1000);
            }
        }

    }

    /**
     * The location button recentres on the pet only when both coordinates are non-zero. The
     * compass button keeps target, zoom and tilt, sets the bearing to 0, and jumps there without
     * animation.
     */
    @Override
    public void onClick(View v) {
        if (binding.ivOrientation == v) {
            if (viewModel.currPetGpsLatLng != null && viewModel.currPetGpsLatLng.latitude != 0 && viewModel.currPetGpsLatLng.longitude != 0) {
                LogUtils.dTag(TAG, "onClick()左下角，回到宠物位置");
                moveToLocation(viewModel.currPetGpsLatLng);
            }

        } else if (binding.ivCompass == v) {
            //将摄像机的方向角 bearing 重置为 0
            if (mAMap != null) {
                CameraPosition cp2 = mAMap.getCameraPosition();
                CameraPosition cp_ = new CameraPosition(cp2.target, cp2.zoom, cp2.tilt, 0);
                mAMap.moveCamera(CameraUpdateFactory.newCameraPosition(cp_));
            }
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
        LogUtils.dTag(TAG, "setUserVisibleHint()," + "isVisibleToUser=" + isVisibleToUser);
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }


    /**
     * The fill is chosen from isMapDarkMode() when the posted task runs; the argument is only
     * logged. Only an existing fence circle is recoloured.
     */
    public void setCircleColor(boolean isNight) {
        LogUtils.dTag(TAG, "setCircleColor isNight=" + isNight);
        if (mAMap != null) {
            mUihandler.post(() -> {
                try {
                    if (mFenceCircle != null) {
                        int resourceId = isMapDarkMode() ? R.color.brown_8BBDFF_b2 : R.color.brown_C2F3_4c;
                        int fillColor = getActivity().getResources().getColor(resourceId);
                        mFenceCircle.setFillColor(fillColor);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }

}
