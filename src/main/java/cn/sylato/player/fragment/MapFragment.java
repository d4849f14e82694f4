/*
 * Shows a device's position and recorded track on a Google map inside a player screen, for the
 * "live", "cloudPlayback", "album" or "TFOnline" mode passed in the "MapFragmentBelongs" argument.
 * Once the map is ready, buildDataAndDrawGpsPath turns the shared recorded GPS item list into path
 * lists and second-indexed progress lists. It then draws the GPS route and places one marker from
 * the first path point, the device's stored coordinates or a playing JPEG's GPS data. RxBus events
 * then move that marker: decoded coordinates, I-frame progress matched against the progress lists,
 * image GPS events, and timeline clip changes that request a new track list and redraw when it
 * arrives. updateMarkersMap is the shared step that picks the icon by the withGps flag, creates
 * the marker if needed, follows it with the camera and refreshes the info window. The phone's last
 * known location is used when no device position has placed a marker.
 */
package cn.sylato.player.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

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
import cn.sylato.player.adapter.GCalibrationCustomInfoWindowAdapter;
import cn.sylato.player.bean.GpsProgressItem;
import cn.sylato.player.bean.UbiaLatLng;
import cn.sylato.player.util.PlayerUtils;
import cn.sylato.player.viewmodel.PlayerMp4ViewModel;
import cn.sylato.util.FileUtils;
import cn.sylato.util.JpegGpsParser;
import cn.sylato.util.StringUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cysatec.Device;
import com.cysatec.deviceHandle.DeviceUtil;
import com.cysatec.deviceHandle.Mp4TFPlayerManager;
import com.cysatec.manager.DeviceManagerment;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.sylato.util.IOTypeRespHelper;
import com.sylato.util.bean.UBIA_IO_RECORD_GPS_ITEM;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Besides being a fragment, the class is its own map-ready callback, click listener for every
 * button in its layout, and connection callback for the Play services client built in
 * enableMyLocation.
 */
public class MapFragment extends BaseSingleFragment implements OnMapReadyCallback, View.OnClickListener, GoogleMap.OnMyLocationClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Appends the instance's hex hash code to the runtime class name, so log lines from two live
     * instances can be told apart.
     */
    private final String TAG = MapFragment.this.getClass().getSimpleName() + "@" + Integer.toHexString(this.hashCode());
    private String mDevUID;
    private Geocoder geocoder;
    /**
     * Set in addMarker once the device with mDevUID is found in DeviceManagerment.DeviceList; it
     * stays null in local file playback, where marker titles come from the file path instead.
     */
    private DeviceInfo deviceInfo; // 设备信息
    /**
     * Current marker position, written by every code path that moves the marker; the orientation
     * button recentres on it when both coordinates are non-zero.
     */
    private LatLng lastLatLng; // 记录最后GPS坐标
    /**
     * Coordinates of the first device geo point whose source contains "gps" and parses as numbers;
     * the ivGps toggle moves the marker here when selected.
     */
    private LatLng deviceLastGps = null; // 最后的 GPS 位置
    private boolean deviceHasLastGps = false; //历史有过有效GPS 则为 true

    /**
     * Built in enableMyLocation only after fine location permission is granted; its onConnected
     * callback starts the phone location lookup, and onDestroy disconnects it.
     */
    private GoogleApiClient mGoogleApiClient; //定位的网络客户端
    FusedLocationProviderClient fusedLocationProviderClient; //定位的网络客户端

    private View layout_2;
    private RelativeLayout map_btn_rl;
    private ImageView orientationIv,ivCompass, map_img,ivLbs,ivGps; // 方向、指南针
    private TextView tvLbsTip; // LBS tip
    private TextView tipTv;

    /**
     * Null until onMapReady; drawing and marker methods check it before touching the map.
     */
    private GoogleMap mMap; //地图对象
    /**
     * Holds the polylines currently on the map; polyLine adds at most one per call and
     * clearGpsPath removes them all, so the GPS and LBS routes replace each other instead of
     * stacking.
     */
    private List<Polyline> mPolyline; //轨迹Polyline
    /**
     * Set true whenever any camera move starts, whatever its reason code, and false on idle or
     * cancel, so updateMarkersMap does not recentre while the camera is in motion.
     */
    private boolean isMapDragging = false; //用来标记地图是否拖动
    /**
     * The single device marker; buildDataAndDrawGpsPath removes it and sets it to null before each
     * rebuild so markers do not pile up on the map.
     */
    private Marker mMarker;
    private GCalibrationCustomInfoWindowAdapter mInfoWindowAdapter;

    /**
     * Read from the "MapFragmentBelongs" argument and compared against "cloudPlayback", "album",
     * "TFOnline" and "live" to decide whether a track is built and drawn.
     */
    private String mMapFragmentBelongs; //放在哪里

    /**
     * Filled from the fused provider's last known location; zero means no phone fix yet, and
     * onClick tests both values against zero before using them.
     */
    private double lastLatitudeMyPhone; //最后GPS 纬度
    private double lastLongitudeMyPhone; //最后光GPS 经度

    /*
     * ==========================================================
     * 文件播放数据 手机GPS位置 相关 start
     * ==========================================================
     */
    private ArrayList<UbiaLatLng> mGpsPathList = new ArrayList<>();
    /**
     * Assigned only in the car-device and "XCJLY" path branches of buildGpsAndLbsPathList; the
     * other branches leave its previous content in place.
     */
    private ArrayList<UbiaLatLng> mLbsPathList = new ArrayList<>();
    /**
     * Each item pairs a second offset into the recording with a coordinate; the I-frame progress
     * handler scans it in list order for the first item not earlier than mCurrentSecond.
     */
    private ArrayList<GpsProgressItem> mGpsProgressList = new ArrayList<>();
    private ArrayList<GpsProgressItem> mLbsProgressList = new ArrayList<>();
    /**
     * Points at the shared static IOTypeRespHelper.sRecordGpsItems list, read in onMapReady and
     * again when a track list event for this device arrives; set to null when the timeline clip
     * changes.
     */
    private List<UBIA_IO_RECORD_GPS_ITEM> mTFOnlineGpsList;
    /**
     * Start-time base for converting an absolute timeline timestamp into a second offset within
     * the current clip; set on a timeline clip change.
     */
    private EventResult eventResultForTimeline;
    /**
     * Playback position in seconds relative to the clip start, compared against GpsProgressItem
     * seconds.
     */
    private int mCurrentSecond;
    private Disposable mDisposable;

    /**
     * Pixel edge of the plain marker icon and of the icon drawn in the middle of the LBS
     * background.
     */
    private final int MARKER_SIZE = 88;
    /**
     * Pixel edge of the LBS background; with the 88-pixel icon centred on it, a ring of (144 - 88)
     * / 2 = 28 pixels shows around the icon.
     */
    private final int LBS_BG_SIZE = 144;

    @Override
    public void registerRxBus() {
        super.registerRxBus();
        // Decoded coordinates from the video decoder; this handler also drives the GPS-unavailable
        // tip and the ivGps toggle that lets the user pin the marker to the last good GPS point.
        addSubscribe(RxBus.getDefault().toObservable(DecodeLatLngEventBus.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DecodeLatLngEventBus>() {
                    @Override
                    public void accept(DecodeLatLngEventBus latLngEventBus) {
                        LogUtils.dTag(TAG, "收到 ThreadDecodeVideo3发的 isOnActive=" + isOnActive + " " + latLngEventBus.toString());
                        // Events that arrive while the fragment is inactive are dropped entirely,
                        // so neither lastLatLng nor the tips change.
                        if(!isOnActive){
                            return;
                        }

                        // deviceInfo is set only in addMarker, so until a device marker has been
                        // looked up these events do nothing.
                        if (getDeviceInfo(MapFragment.this) != null) {
                            // A withGps value of 2 shows the tip with the GPS-unavailable text;
                            // the next check may replace that text.
                            if (latLngEventBus.getWithGps()==2){
                                getTvLbsTip(MapFragment.this).setVisibility(View.VISIBLE);
                                getTvLbsTip(MapFragment.this).setText(R.string.player_gps_positioning_is_unavailable);
                            }

                            // With withGps 2 and a stored last GPS point, the ivGps toggle is
                            // offered. If it is selected, the decoded point is kept in lastLatLng
                            // but the handler returns before moving the marker, so the marker
                            // stays on the point the toggle put it on.
                            if (latLngEventBus.getWithGps()==2 && isDeviceHasLastGps(MapFragment.this)){
                                getIvGps(MapFragment.this).setVisibility(View.VISIBLE);
                                getTvLbsTip(MapFragment.this).setVisibility(View.VISIBLE);
                                if (getIvGps(MapFragment.this).isSelected()){
                                    setLastLatLng(MapFragment.this, new LatLng(latLngEventBus.getLat(), latLngEventBus.getLng()));
                                    getTvLbsTip(MapFragment.this).setText(R.string.player_weak_gps_signal_the_last_gpspositioning_in_use);
                                    return;
                                }else {
                                    getTvLbsTip(MapFragment.this).setText(R.string.player_gps_positioning_is_unavailable);
                                }
                            }else{
                                // A withGps value of 1 while the toggle is showing resets it to
                                // unselected and hides both the toggle and the tip, so later
                                // withGps 2 events start unselected.
                                if (latLngEventBus.getWithGps()==1 && getIvGps(MapFragment.this).getVisibility() == View.VISIBLE){
                                    getIvGps(MapFragment.this).setSelected(false);
                                    getIvGps(MapFragment.this).setVisibility(View.GONE);
                                    getTvLbsTip(MapFragment.this).setVisibility(View.GONE);
                                }
                            }
                            // Stored even when a coordinate is zero; the zero check below only
                            // guards the marker update.
                            setLastLatLng(MapFragment.this, new LatLng(latLngEventBus.getLat(), latLngEventBus.getLng()));
                            if(latLngEventBus.getLat()!=0 && latLngEventBus.getLng()!=0){
                                // Re-reads the value just stored, so it adds nothing beyond the
                                // check above; a point such as (0, 113) leaves the marker where it
                                // was.
                                if (getLastLatLng(MapFragment.this) != null && getLastLatLng(MapFragment.this).latitude != 0 && getLastLatLng(MapFragment.this).longitude != 0) {
                                    LogUtils.dTag(getLogTag(MapFragment.this), "收到 ThreadDecodeVideo3发的  -> updateMarkersMap() ");
                                    updateMarkers(MapFragment.this, latLngEventBus.getWithGps(), getLastLatLng(MapFragment.this));
                                }
                            }
                        }
                    }
                }));

        // Playback progress; converts the frame's timeline timestamp into a clip-relative second
        // and moves the marker to the matching progress item.
        addSubscribe(RxBus.getDefault().toObservable(PlayerEventIFrameProgress.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(playerEventIFrameProgress -> {
                    LogUtils.dTag(TAG, "收到一个I帧进度更新 isOnActive=" + isOnActive
                            + " getCurrentTimelineTimestampSec()=" + playerEventIFrameProgress.getCurrentTimelineTimestampSec()
                            + " getStTime=" + (eventResultForTimeline != null ? eventResultForTimeline.getStTime() : null));
                    if (playerEventIFrameProgress.getCurrentTimelineTimestampSec() > 0) {
                        if (eventResultForTimeline != null) {
                            try {
                                // Offset from the clip start, for example timestamp 1700000100
                                // minus start time 1700000000 gives 100; toIntExact throws when
                                // the difference does not fit in an int, and the catch falls back
                                // to 0.
                                mCurrentSecond = Math.toIntExact(playerEventIFrameProgress.getCurrentTimelineTimestampSec() - eventResultForTimeline.getStTime());
                            } catch (ArithmeticException e) {
                                LogUtils.eTag(TAG, "时间戳差值溢出 int 范围", e);
                                mCurrentSecond = 0;
                            }
                        } else {
                            // Without a timeline start time the event's own second counter is
                            // used, as it is when the timestamp is zero or negative.
                            mCurrentSecond = playerEventIFrameProgress.getCurrentSecond();
                        }
                    } else {
                        mCurrentSecond = playerEventIFrameProgress.getCurrentSecond();
                    }

                    LogUtils.dTag(TAG, "收到一个I帧进度更新 isOnActive=" + isOnActive + " mCurrentSecond=" + mCurrentSecond);
                    // mCurrentSecond is updated before this check, so it stays current even while
                    // the marker is not being moved.
                    if (!isOnActive) {
                        return;
                    }
                    // gps优先显示 所以只有gps列表没数据时才用到lbs的数据
                    if (!mGpsProgressList.isEmpty() && !isAllLbs()) {
                        // Picks the first item in list order, so the match is only meaningful
                        // while the progress list is sorted by ascending second.
                        for (int i = 0; i < mGpsProgressList.size(); i++) {
                            GpsProgressItem gpsProgressItem = mGpsProgressList.get(i);
                            // Inclusive comparison: with items at 10, 20 and 30 seconds and a current
                            // second of 20, the item at 20 is chosen. Past the last item nothing
                            // matches and the marker stays put.
                            if (mCurrentSecond <= gpsProgressItem.getSecond()) {
                                double longitude = gpsProgressItem.getLongitude();
                                double latitude = gpsProgressItem.getLatitude();
                                LogUtils.dTag(TAG, "收到一个I帧进度更新  -> updateMarkersMap()   gpsProgressItem.getSecond()=" + gpsProgressItem.getSecond());
                                // Also updates lastLatLng so the orientation button recentres on
                                // the position being shown.
                                lastLatLng = new LatLng(latitude, longitude);
                                updateMarkersMap(gpsProgressItem.getWithGps(), lastLatLng);
                                break;
                            }
                        }
                    } else if (!mLbsProgressList.isEmpty()) {
                        // Reached only when the GPS progress list is empty; LBS points then drive
                        // the marker.
                        for (int i = 0; i < mLbsProgressList.size(); i++) {
                            GpsProgressItem lbsProgressItem = mLbsProgressList.get(i);
                            // As in the GPS loop this comparison is inclusive: with items at 10,
                            // 20 and 30 and a current second of 20, the item at 20 is chosen.
                            if (mCurrentSecond <= lbsProgressItem.getSecond()) {
                                double longitude = lbsProgressItem.getLongitude();
                                double latitude = lbsProgressItem.getLatitude();
                                LogUtils.dTag(TAG, "收到一个I帧进度更新  -> updateMarkersMap()   gpsProgressItem.getSecond()=" + lbsProgressItem.getSecond());
                                lastLatLng = new LatLng(latitude, longitude);
                                updateMarkersMap(lbsProgressItem.getWithGps(), lastLatLng);
                                break;
                            }
                        }
                    }
                }));

        // Image playback position; the event carries a single coordinate with its withGps flag.
        addSubscribe(RxBus.getDefault().toObservableSticky(PlayerEventImageGps.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(playerEventImageGps -> {
                    LogUtils.dTag(TAG, "收到 PlayerEventImageGps isOnActive=" + isOnActive
                            + " event=" + playerEventImageGps);
                    if (!isOnActive) {
                        return;
                    }
                    // No zero check here; updateMarkersMap rejects (0, 0) itself.
                    lastLatLng = new LatLng(playerEventImageGps.getLatitude(), playerEventImageGps.getLongitude());
                    updateMarkersMap(playerEventImageGps.getWithGps(), lastLatLng);
                }));

        // 时间轴卡视频切换了 那就清空轨迹列表 再次读取gps轨迹列表
        addSubscribe(RxBus.getDefault().toObservableSticky(TFFileEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tfFileEvent -> {
                    LogUtils.dTag(TAG, "收到 TFFileEvent isOnActive=" + isOnActive
                            + " event=" + tfFileEvent
                            + " getEventResult()=" + tfFileEvent.getEventResult());
                    // Only action 5 is handled; the event's result supplies the start time, length
                    // and source fields used to request the clip's track.
                    if (tfFileEvent.getAction() == 5) {
                        EventResult eventResult = tfFileEvent.getEventResult();
                        if (eventResult != null) {
                            LogUtils.dTag(TAG, "收到 ACTION_TF_TIMELINE_VIDEO_CHANGED  mDevUID=" + mDevUID);

                            // Without a device UID or a device list there is no one to ask, and
                            // the old track stays on the map.
                            if (!StringUtils.isEmpty(mDevUID) && DeviceManagerment.DeviceList != null) {
                                Device device = DeviceManagerment.getDevice(mDevUID);
                                if (device != null) {
                                    LogUtils.dTag(TAG, "收到 ACTION_TF_TIMELINE_VIDEO_CHANGED 时间轴卡视频切换了，那就清空轨迹列表，取一下gps轨迹列表，取到数据后在 PlayerEventOnGetTFOnlineGpsList 中绘制轨迹");
                                    // Asynchronous request; the track arrives later as a
                                    // PlayerEventOnGetTFOnlineGpsList event, which triggers the
                                    // redraw.
                                    device.advancedSettings.getGpsTrackList(eventResult.getStTime(), eventResult.getLength(), eventResult.getSrcEvent(), eventResult.getSrcStatus());
                                    // The new start time must be stored before progress events for
                                    // the new clip arrive, and the old list is dropped so a stale
                                    // track is not redrawn; the marker itself is left in place
                                    // until the redraw.
                                    eventResultForTimeline = tfFileEvent.getEventResult();
                                    mTFOnlineGpsList = null;
                                    clearGpsPath(); // 轨迹数据还没取到 先清空轨迹
                                }
                            }
                        }
                    }
                }));

        // Track list reply for a timeline clip; reads the shared static list rather than a list
        // carried by the event.
        addSubscribe(RxBus.getDefault().toObservableSticky(PlayerEventOnGetTFOnlineGpsList.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(playerEventOnGetTFOnlineGpsList -> {
                    LogUtils.dTag(TAG, "收到 PlayerEventOnGetTFOnlineGpsList isOnActive=" + isOnActive
                            + " event=" + playerEventOnGetTFOnlineGpsList);
                    // Handled even while inactive, unlike the marker events, so the track is ready
                    // when the fragment becomes active.
                    if (StringUtils.isEmpty(mDevUID) || DeviceManagerment.DeviceList == null) {
                        return;
                    }

                    Device device = DeviceManagerment.getDevice(mDevUID);
                    // Only timeline-capable devices use this path; DeviceUtil.isTimeline decides
                    // from the device info.
                    if (device == null || !DeviceUtil.isTimeline(device.deviceInfo)) { // 不是时间线卡在线视频，直接跳过
                        return;
                    }

                    String devUID = playerEventOnGetTFOnlineGpsList.getDevUID();
                    // Replies for other devices are ignored, since the static list may hold
                    // another device's track.
                    if (!StringUtils.isEmpty(devUID) && devUID.equals(mDevUID)) {
                        LogUtils.dTag(TAG, "收到时间轴卡回放gps轨迹列表，开始绘制轨迹");
                        mTFOnlineGpsList = IOTypeRespHelper.sRecordGpsItems;
                        buildDataAndDrawGpsPath("PlayerEventOnGetTFOnlineGpsList");
                    }
                }));
    }

    /**
     * Android recreates fragments through a public no-argument constructor, so state comes from
     * arguments instead.
     */
    public MapFragment() {
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent; the layout must contain the buttons looked up below and a
        // SupportMapFragment with id map.
        layout_2 = inflater.inflate(R.layout.player_fragment_map, null);
        tipTv=layout_2.findViewById(R.id.tv_tip);
        map_btn_rl = layout_2.findViewById(R.id.map_btn_rl);
        map_btn_rl.setOnClickListener(this);
        orientationIv = layout_2.findViewById(R.id.iv_orientation);
        ivCompass = layout_2.findViewById(R.id.iv_compass);
        ivLbs  = layout_2.findViewById(R.id.iv_lbs);
        ivGps = layout_2.findViewById(R.id.iv_gps);
        tvLbsTip = layout_2.findViewById(R.id.tv_lbs_tip);


        orientationIv.setOnClickListener(this);
        ivCompass.setOnClickListener(this);
        map_img = layout_2.findViewById(R.id.map_img);
        map_img.setOnClickListener(this);

        ivLbs.setOnClickListener(this);
        ivGps.setOnClickListener(this);
        LogUtils.dTag(TAG, "onCreateView");
        // getArguments() must be non-null here. An empty or missing "uid" switches the class into
        // local file mode, where names come from Mp4TFPlayerManager.sPath.
        mDevUID = getArguments().getString("uid");
        mMapFragmentBelongs = getArguments().getString("MapFragmentBelongs");
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        // onMapReady runs later, once the map is loaded; until then mMap is null and marker
        // updates return early.
        mapFragment.getMapAsync(this);
        return layout_2;
    }

    /**
     * Static accessors taking the fragment as argument; the anonymous callbacks in this class
     * reach its fields and methods through them.
     */
    public static String getLogTag(MapFragment mapFragment) {
        return mapFragment.TAG;
    }

    public static DeviceInfo getDeviceInfo(MapFragment mapFragment) {
        return mapFragment.deviceInfo;
    }

    public static TextView getTvLbsTip(MapFragment mapFragment) {
        return mapFragment.tvLbsTip;
    }

    public static ImageView getIvGps(MapFragment mapFragment) {
        return mapFragment.ivGps;
    }

    public static ImageView getIvCompass(MapFragment mapFragment) {
        return mapFragment.ivCompass;
    }

    public static boolean isDeviceHasLastGps(MapFragment mapFragment) {
        return mapFragment.deviceHasLastGps;
    }

    public static LatLng getLastLatLng(MapFragment mapFragment) {
        return mapFragment.lastLatLng;
    }

    public static void setLastLatLng(MapFragment mapFragment, LatLng latLng) {
        mapFragment.lastLatLng = latLng;
    }

    public static void setMapDragging(MapFragment mapFragment, boolean dragging) {
        mapFragment.isMapDragging = dragging;
    }

    public static GoogleMap getMap(MapFragment mapFragment) {
        return mapFragment.mMap;
    }

    /**
     * Called from the permission callback once location permission is granted.
     */
    public static void enableLocationAfterGrant(MapFragment mapFragment) {
        mapFragment.enableMyLocation();
    }

    /**
     * Forwards i as the withGps flag and the second argument as the position to updateMarkersMap.
     */
    public static void updateMarkers(MapFragment mapFragment, int i, LatLng country) {
        mapFragment.updateMarkersMap(i,country);
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.getUiSettings().setMapToolbarEnabled(false);
        // A dark style from R.raw.map_style_dark is applied when UbiaAppUtils.isUcon() returns
        // true; a missing resource is only logged and the default style stays.
        if (UbiaAppUtils.isUcon()) {
            // 主题模式：使用暗色地图样式
            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            try {
                mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(getActivity(), R.raw.map_style_dark));
            } catch (Resources.NotFoundException e) {
                LogUtils.eTag(TAG, "map style error=" + e.getMessage());
            }
        } else {
            // 正常模式：使用默认地图样式
            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }
        mMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int i) {
                // The compass icon is turned opposite to the map bearing, so with the map rotated
                // 30 degrees the icon is set to -30 and its north still points to map north.
                LogUtils.dTag(getLogTag(MapFragment.this), "onCameraMoveStarted() " + i + "set isMapDragging = false");
                setMapDragging(MapFragment.this,true);

                // 获取当前相机位置
                CameraPosition cameraPosition = getMap(MapFragment.this).getCameraPosition();

                // 获取地图旋转角度（方位角）
                float rotation = cameraPosition.bearing;

                //设置指南针方向
                getIvCompass(MapFragment.this).setRotation(-rotation  );
            }
        });
        mMap.setOnCameraMoveCanceledListener(new GoogleMap.OnCameraMoveCanceledListener() {
            @Override
            public void onCameraMoveCanceled() {
                LogUtils.dTag(getLogTag(MapFragment.this), "onCameraMoveCanceled() set isMapDragging = false");
                setMapDragging(MapFragment.this,false);
            }
        });
        mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                LogUtils.dTag(getLogTag(MapFragment.this), "onCameraIdle() set isMapDragging = false");
                setMapDragging(MapFragment.this,false);
            }
        });

        /*
         * 开始定位业务
         * 这里判断用户是否禁止了权限
         */
        hasLocation = PermissionUtils.isGranted(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The rationale result is only logged; requestPermission runs either way when permission
        // is missing.
        boolean showRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
        LogUtils.dTag(TAG, "onMapReady() hasLocation=" + hasLocation + " shouldShowRequestPermissionRationale=" + showRequestPermissionRationale);
        if (!showRequestPermissionRationale) {
            LogUtils.dTag(TAG, "onMapReady() 用户勾选了“不再提示");
        } else {
            LogUtils.dTag(TAG, "onMapReady() 用户拒绝但未勾选不再提示");
        }
        // A request is made whenever permission is missing. Otherwise enableMyLocation() runs,
        // and it does nothing unless fine location is already granted.
        if (!hasLocation) {
            requestPermission();
        } else {
            enableMyLocation();//启用定位业务
        }

        // Seeds the track from data already fetched, so a map created after the track list event
        // still shows the route.
        mTFOnlineGpsList = IOTypeRespHelper.sRecordGpsItems;
        LogUtils.dTag(TAG, "onMapReady() IOTypeRespHelper.sRecordGpsItems.size()=" + mTFOnlineGpsList.size());
        buildDataAndDrawGpsPath("onMapReady()");

        // Shown only once the map exists, since a compass click needs mMap.
        ivCompass.setVisibility(View.VISIBLE);
    }

    /**
     * Composes the LBS marker icon, a 144-pixel background with the 88-pixel icon centred on it.
     * Returns null when either resource fails to decode or drawing throws, and callers then fall
     * back to the plain icon.
     */
    private BitmapDescriptor createLbsMarkerIcon(int bgDrawable, int centerDrawable) {
        try {
            Bitmap background = BitmapFactory.decodeResource(getResources(), bgDrawable);
            Bitmap center = BitmapFactory.decodeResource(getResources(), centerDrawable);

            if (background == null || center == null) return null;

            // 缩放背景到 144x144
            int targetBgSize = LBS_BG_SIZE;
            // Bilinear filtering is on for both scalings here, unlike resizeMarkerIcon.
            background = Bitmap.createScaledBitmap(background, targetBgSize, targetBgSize, true);

            // 缩放车辆图标到 88x88
            int targetCenterSize = MARKER_SIZE;
            center = Bitmap.createScaledBitmap(center, targetCenterSize, targetCenterSize, true);

            // 创建画布
            Bitmap result = Bitmap.createBitmap(targetBgSize, targetBgSize, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);

            // 绘制背景
            canvas.drawBitmap(background, 0, 0, null);

            // 计算居中位置
            float left = (targetBgSize - center.getWidth()) / 2f;
            float top = (targetBgSize - center.getHeight()) / 2f;

            // 绘制图标
            canvas.drawBitmap(center, left, top, null);

            return BitmapDescriptorFactory.fromBitmap(result);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Required by OnMyLocationClickListener; no action is taken.
     */
    public void onMyLocationClick(@NonNull Location location) {
    }

    /**
     * 启用定位业务
     */
    private void enableMyLocation() {
        // Each call builds and connects a new client; onConnected then asks for the phone's last
        // location.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
            geocoder = new Geocoder(getActivity(), Locale.getDefault());
            mGoogleApiClient.connect();   // 自动进行连接
        }
    }

    /**
     * 申请定位权限
     */
    private void requestPermission() {
        // Asks for fine and coarse location together; on grant enableMyLocation runs, and a denial
        // is only logged, so the map works without phone location.
        PermissionUtils.permission(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION).callback(new PermissionUtils.SimpleCallback() {
            @Override
            public void onGranted() {
                LogUtils.dTag(getLogTag(MapFragment.this), "onGranted");
                enableLocationAfterGrant(MapFragment.this);
            }

            @Override
            public void onDenied() {
                LogUtils.dTag(getLogTag(MapFragment.this), "onDenied");
            }
        }).request();
    }

    /**
     * 判断 Marker 是否在当前屏幕可视区域内
     */
    private boolean isMarkerVisibleInScreen() {
        // With no map or no marker there is nothing to test, and false stops updateMarkersMap from
        // moving the camera.
        if (mMap == null || mMarker == null) return false;

        LatLngBounds bounds = mMap.getProjection().getVisibleRegion().latLngBounds;
        LatLng position = mMarker.getPosition();
        return bounds.contains(position);
    }

    /**
     * Looks up this device, records its info and last GPS geo point, and places the marker from
     * the GPS path, the LBS path or the stored coordinates, in that order. In local file mode it
     * uses the path lists and then the playing image's GPS. When a marker was added, the camera
     * zooms to it and the info window is wired up.
     */
    private void addMarker() {
        // A new adapter is created on every call and handed to the map below only when a marker
        // was added.
        mInfoWindowAdapter = new GCalibrationCustomInfoWindowAdapter(getContext(),mDevUID);
        LogUtils.dTag(TAG, "addMarker() start" + "  mDevUID=" + mDevUID);
        if (!StringUtils.isEmpty(mDevUID)) {
            List<Device> deviceList = DeviceManagerment.DeviceList;
            if(deviceList==null){
                LogUtils.dTag(TAG, "addMarker() error DeviceManagerment.DeviceList is null");
                return;
            }
            // Every entry whose UID matches is processed; the loop does not stop at the first
            // match.
            for (Device device : deviceList) {
                if (device.getUid().equals(mDevUID)) {
                    this.deviceInfo=device.deviceInfo;
                    if( this.deviceInfo==null){
                        LogUtils.dTag(TAG, "addMarker() error item.deviceInfo is null");
                        return;
                    }
                    //geo_pos(0 没有gps  1:有gps)
                    if( this.deviceInfo.geo_pos==1){
                        tipTv.setVisibility(View.GONE);
                    } else{
                        tipTv.setVisibility(View.VISIBLE);
                    }
                    List<DeviceListJsonV2Bean.DataBean.GeoPoint>  geoPoints = device.deviceInfo.geo_points;
                    if (geoPoints != null){
                        for (DeviceListJsonV2Bean.DataBean.GeoPoint geoPoint : geoPoints) {
                            // The first point whose source contains "gps" and whose latitude and
                            // longitude parse wins; a point that fails to parse is logged and the
                            // scan moves on to the next one.
                            if (geoPoint.getSource() != null && geoPoint.getSource().contains("gps")) {
                                try {
                                    double latf = Double.parseDouble(geoPoint.getLat());
                                    double lonf = Double.parseDouble(geoPoint.getLon());
                                    deviceLastGps = new LatLng(latf, lonf);
                                    deviceHasLastGps = true;
                                    break;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    LogUtils.eTag(TAG, "解析 GPS 坐标失败: lat=" + geoPoint.getLat() +
                                            ", lon=" + geoPoint.getLon());
                                }
                            }
                        }
                    }
                    LogUtils.dTag(TAG, "addMarker() find device " +
                            " latitude=" + device.deviceInfo.latitude +
                            "  longitude=" + device.deviceInfo.longitude);
                    // The device info is recorded before this check, so decoded coordinate events
                    // can place a marker later through updateMarkersMap even if the map was not
                    // ready now.
                    if (mMap == null) return;
                    if(mGpsPathList !=null && !mGpsPathList.isEmpty()){
                        addMarkerFromGpsPathList();
                    }else if(mLbsPathList !=null && !mLbsPathList.isEmpty()){
                        addMarkerFromLbsPathList();
                    }else{
                        addMarkerFromDevice();
                    }
                }
            }
        } else {
            if (mMap == null) return;
            // An LBS-only track uses the LBS list; otherwise the GPS list is tried, and it adds
            // nothing when that list is empty or sPath is empty.
            if(isAllLbs()){
                addMarkerFromLbsPathList();
            }else{
                addMarkerFromGpsPathList();
            }
            // Runs after the path marker; when a playing image carries GPS data it adds a marker
            // of its own and mMarker points to that one.
            addMarkerFromPicGps();
        }
        // isMarkerAdded is cleared at the start of buildDataAndDrawGpsPath, so this reflects the
        // markers added during this rebuild; zoom level 15 is applied at lastLatLng.
        if (isMarkerAdded) {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(lastLatLng, 15));
            mMap.setInfoWindowAdapter(mInfoWindowAdapter);
            mMarker.setTag(mDevUID);
            mMarker.setVisible(true);
            mMarker.showInfoWindow();
            // The marker tag holds mDevUID, which the info window click passes to the GPS
            // calibration screen as "device_uid".
            mMap.setOnInfoWindowClickListener(marker -> {
                String devUID = (String) marker.getTag();
                ARouter.getInstance().build("/player/playback/activity/gps_calibrate")
                        .withString("device_uid",devUID)
                        .navigation();
            });
        }
    }

    /**
     * Also read by the phone location callback: once true, the phone position no longer moves the
     * camera or places the marker.
     */
    boolean isMarkerAdded = false;

    /**
     * Places the marker on the first GPS path point, titled with the device nickname or, without
     * device info, with field 9 of Mp4TFPlayerManager.sPath. The final updateMarkersMap call may
     * switch the icon to the LBS style when that point's withGps is not 1.
     */
    private void addMarkerFromGpsPathList(){
        if(deviceInfo != null){
            if (mGpsPathList != null && !mGpsPathList.isEmpty()) {
                double longitude = mGpsPathList.get(0).longitude;
                double latitude = mGpsPathList.get(0).latitude;
                int withGps = mGpsPathList.get(0).withGps;
                LogUtils.dTag(TAG, "addMarkerFromGpsPathList() " +
                        " latitude=" + latitude +
                        "  longitude=" + longitude);
                lastLatLng = new LatLng(latitude, longitude);
                BitmapDescriptor icon= resizeMarkerIcon(R.drawable.list_device_icon,MARKER_SIZE,MARKER_SIZE);
                mMarker = mMap.addMarker(new MarkerOptions()
                        .position(lastLatLng)
                        .title(deviceInfo.nickName)
                        .icon(icon));
                mMarker.setVisible(true);
                mMarker.showInfoWindow();
                isMarkerAdded = true;
                LogUtils.dTag(TAG, "addMarkerFromGpsPathList() hasDevice success");
                if (mInfoWindowAdapter != null) {
                    mInfoWindowAdapter.setDeviceName(deviceInfo.nickName);
                }
                updateMarkersMap(withGps,lastLatLng);
            }
        }else{
            // Local playback needs a file path for the title; with an empty sPath no marker is
            // placed here.
            if (!StringUtils.isEmpty(Mp4TFPlayerManager.sPath)) {
                if (mGpsPathList != null && !mGpsPathList.isEmpty()) {
                    String deviceName = FileUtils.getFileFieldByIndex(Mp4TFPlayerManager.sPath, 9);
                    double longitude = mGpsPathList.get(0).longitude;
                    double latitude = mGpsPathList.get(0).latitude;
                    int withGps = mGpsPathList.get(0).withGps;
                    LogUtils.dTag(TAG, "addMarkerFromGpsPathList() noDevice" +
                            " latitude=" + latitude +
                            "  longitude=" + longitude);
                    lastLatLng = new LatLng(latitude, longitude);
                    BitmapDescriptor icon= resizeMarkerIcon(R.drawable.list_device_icon,MARKER_SIZE,MARKER_SIZE);
                    mMarker = mMap.addMarker(new MarkerOptions()
                            .position(lastLatLng)
                            .title(deviceName)
                            .icon(icon));
                    mMarker.setVisible(true);
                    mMarker.showInfoWindow();
                    isMarkerAdded = true;
                    LogUtils.dTag(TAG, "addMarkerFromGpsPathList() noDevice success");
                    if (mInfoWindowAdapter != null) {
                        mInfoWindowAdapter.setDeviceName(deviceName);
                    }
                    updateMarkersMap(withGps,lastLatLng);
                }
            }
        }
    }

    /**
     * Same steps as addMarkerFromGpsPathList, but from the first LBS point and with the composite
     * LBS icon.
     */
    private void addMarkerFromLbsPathList() {
        if (deviceInfo != null) {
            if (mLbsPathList != null && !mLbsPathList.isEmpty()) {
                double longitude = mLbsPathList.get(0).longitude;
                double latitude = mLbsPathList.get(0).latitude;
                int withGps = mLbsPathList.get(0).withGps;
                LogUtils.dTag(TAG, "addMarkerFromLbsPathList() " +
                        " latitude=" + latitude +
                        "  longitude=" + longitude);
                lastLatLng = new LatLng(latitude, longitude);
                // 使用合成后的背景图标
                BitmapDescriptor icon = createLbsMarkerIcon(R.drawable.pet_marker_circle_lbs3,R.drawable.list_device_icon);
                if (icon == null) {
                    icon = resizeMarkerIcon(R.drawable.list_device_icon, MARKER_SIZE, MARKER_SIZE);
                }
                mMarker = mMap.addMarker(new MarkerOptions()
                        .position(lastLatLng)
                        .title(deviceInfo.nickName)
                        .icon(icon));
                if (mMarker != null) {
                    mMarker.setVisible(true);
                    mMarker.showInfoWindow();
                }
                isMarkerAdded = true;
                LogUtils.dTag(TAG, "addMarkerFromLbsPathList() hasDevice success");
                if (mInfoWindowAdapter != null) {
                    mInfoWindowAdapter.setDeviceName(deviceInfo.nickName);
                }
                updateMarkersMap(withGps, lastLatLng);
            }
        } else {
            if (!StringUtils.isEmpty(Mp4TFPlayerManager.sPath)) {
                if (mLbsPathList != null && !mLbsPathList.isEmpty()) {
                    String deviceName = FileUtils.getFileFieldByIndex(Mp4TFPlayerManager.sPath, 9);
                    double longitude = mLbsPathList.get(0).longitude;
                    double latitude = mLbsPathList.get(0).latitude;
                    int withGps = mLbsPathList.get(0).withGps;
                    LogUtils.dTag(TAG, "addMarkerFromLbsPathList() noDevice" +
                            " latitude=" + latitude +
                            "  longitude=" + longitude);
                    lastLatLng = new LatLng(latitude, longitude);

                    // 使用合成后的背景图标
                    BitmapDescriptor icon = createLbsMarkerIcon(R.drawable.pet_marker_circle_lbs3,R.drawable.list_device_icon);
                    if (icon == null) {
                        icon = resizeMarkerIcon(R.drawable.list_device_icon, MARKER_SIZE, MARKER_SIZE);
                    }
                    mMarker = mMap.addMarker(new MarkerOptions()
                            .position(lastLatLng)
                            .title(deviceName)
                            .icon(icon));
                    if (mMarker != null) {
                        mMarker.setVisible(true);
                        mMarker.showInfoWindow();
                    }
                    isMarkerAdded = true;
                    LogUtils.dTag(TAG, "addMarkerFromLbsPathList() noDevice success");
                    if (mInfoWindowAdapter != null) {
                        mInfoWindowAdapter.setDeviceName(deviceName);
                    }
                    updateMarkersMap(withGps, lastLatLng);
                }
            }
        }
    }


    /**
     * True only when there is no GPS point at all and at least one LBS point; for example 0 GPS
     * and 5 LBS points gives true, 1 GPS and 5 LBS gives false.
     */
    private boolean isAllLbs(){
        return mGpsPathList.isEmpty() && !mLbsPathList.isEmpty();
    }

    /**
     * Uses the coordinates stored in the device info; a point with either coordinate exactly zero
     * is skipped and no marker is added.
     */
    private void addMarkerFromDevice(){
        //如果有支持GPS 设备 则用上传的GPS来更新
        if (deviceInfo != null){
            if ((deviceInfo.latitude != 0 && deviceInfo.longitude != 0)) {
                LogUtils.dTag(TAG, "addMarkerFromDevice() " +
                        " latitude=" + deviceInfo.latitude +
                        "  longitude=" + deviceInfo.longitude);
                lastLatLng = new LatLng(deviceInfo.latitude, deviceInfo.longitude);
                BitmapDescriptor icon = resizeMarkerIcon(R.drawable.list_device_icon,MARKER_SIZE,MARKER_SIZE);
                mMarker = mMap.addMarker(new MarkerOptions()
                        .position(lastLatLng)
                        .title(deviceInfo.nickName)
                        .icon(icon));
                mMarker.setVisible(true);
                mMarker.showInfoWindow();
                isMarkerAdded = true;
                LogUtils.dTag(TAG, "addMarkerFromDevice() success");
                if(mInfoWindowAdapter!=null){
                    mInfoWindowAdapter.setDeviceName(deviceInfo.nickName);
                }
                updateMarkersMap(deviceInfo.withGps,lastLatLng);
            }
        }
    }


    /**
     * Reads GPS data from the JPEG being played; a result with either coordinate zero is ignored.
     * The title is field 9 of the image path.
     */
    private void addMarkerFromPicGps() {
        if (!StringUtils.isEmpty(PlayerMp4ViewModel.mPlayingImagePath)) {
            JpegGpsParser.JpegGpsInfo jpegGpsInfo = JpegGpsParser.parseGpsFromJpeg( PlayerMp4ViewModel.mPlayingImagePath);
            if (jpegGpsInfo != null) {
                LogUtils.dTag(TAG, "parseGpsFromImage 解析到 GPS 数据：" +
                        "longitude=" + jpegGpsInfo.getLongitude() +
                        ", latitude=" + jpegGpsInfo.getLatitude() +
                        ", withGps=" + jpegGpsInfo.getWithGps());
                if (jpegGpsInfo.getLatitude() == 0 || jpegGpsInfo.getLongitude() == 0) {
                    return;
                }
                String deviceName = FileUtils.getFileFieldByIndex( PlayerMp4ViewModel.mPlayingImagePath, 9);
                double longitude = jpegGpsInfo.getLongitude();
                double latitude = jpegGpsInfo.getLatitude();
                LogUtils.dTag(TAG, "addMarkerFromFileGps() noDevice" +
                        " latitude=" + latitude +
                        "  longitude=" + longitude);
                lastLatLng = new LatLng(latitude, longitude);
                BitmapDescriptor icon= resizeMarkerIcon(R.drawable.list_device_icon,MARKER_SIZE,MARKER_SIZE);
                mMarker = mMap.addMarker(new MarkerOptions()
                        .position(lastLatLng)
                        .title(deviceName)
                        .icon(icon));
                mMarker.setVisible(true);
                mMarker.showInfoWindow();
                isMarkerAdded = true;
                LogUtils.dTag(TAG, "addMarkerFromFileGps() noDevice success");
                if(mInfoWindowAdapter!=null){
                    mInfoWindowAdapter.setDeviceName(deviceName);
                }
                updateMarkersMap(jpegGpsInfo.getWithGps(),lastLatLng);
            } else {
                LogUtils.dTag(TAG, "parseGpsFromImage 未解析到 GPS 数据");
            }
        }
    }



    /*
     * ==========================================================
     * 文件播放数据 手机GPS位置 相关 end
     * ==========================================================
     */
    public void clearGpsPath() {
        LogUtils.dTag(TAG, "clearGpsPath()");
        if (mPolyline != null) {
            for (Polyline polyline : mPolyline) {
                polyline.remove(); // 从地图中移除该 Polyline
            }
            mPolyline.clear();
        }
    }

    /**
     * Central rebuild, called from onMapReady, onHiddenChanged and the track list event. It first
     * removes the marker and lines and clears isMarkerAdded, then builds the lists for playback
     * modes, draws the GPS route unless only LBS data exists, and finally calls addMarker.
     */
    private void buildDataAndDrawGpsPath(String callFrom) {
        LogUtils.dTag(TAG, "buildDataAndDrawGpsPath() callFrom=" + callFrom + " mMapFragmentBelongs=" + mMapFragmentBelongs);
        if(mMarker!=null){
            mMarker.remove(); // 清空旧标记，防止积累
            mMarker = null;
        }
        clearGpsPath();
        isMarkerAdded = false;
        //在 cloudPlayback 和 album 场景获取gps数据
        if (StringUtils.equals("cloudPlayback", mMapFragmentBelongs) ||
                StringUtils.equals("album", mMapFragmentBelongs)) {
            buildGpsAndLbsPathList();
            // The LBS toggle is reset because the route has just been cleared; the dashed LBS
            // route is drawn only when the user selects the toggle.
            ivLbs.setSelected(false);
            tvLbsTip.setVisibility(View.GONE);
            if(isAllLbs()){
                // The toggle is offered only for LBS-only tracks; with any GPS point the solid GPS
                // route is drawn instead.
                ivLbs.setVisibility(View.VISIBLE);
            }else{
                ivLbs.setVisibility(View.GONE);
                drawGpsPath();
            }
        } else if (StringUtils.equals("TFOnline", mMapFragmentBelongs)) {
            buildGpsAndLbsPathList();
            ivLbs.setSelected(false);
            tvLbsTip.setVisibility(View.GONE);
            if(isAllLbs()){
                ivLbs.setVisibility(View.VISIBLE);
            }else{
                ivLbs.setVisibility(View.GONE);
                drawGpsPath();
            }
        } else if (StringUtils.equals("live", mMapFragmentBelongs)) {
            // 预览页，不绘制轨迹
            LogUtils.dTag(TAG, "buildDataAndDrawGpsPath() 预览页，不绘制轨迹");
        }
        // Runs in every mode, including "live", where the lists are not rebuilt and keep whatever
        // they last held.
        addMarker();
    }

    /**
     * Car devices and local files whose path contains "XCJLY" get separate GPS and LBS lists.
     * Other sources are built by the combined helpers into the GPS lists alone, and those branches
     * do not assign the LBS lists.
     */
    private void buildGpsAndLbsPathList() {
        if (!StringUtils.isEmpty(mDevUID)) {
            Device device = DeviceManagerment.getDevice(mDevUID);
            if (device != null && device.deviceInfo != null && DeviceUtil.isCar(device.deviceInfo)) {
                mGpsPathList = PlayerUtils.buildGpsPathListFromTFOnline(mTFOnlineGpsList);
                mGpsProgressList = PlayerUtils.buildGpsProgressListFromTFOnline(mTFOnlineGpsList);

                mLbsPathList = PlayerUtils.buildLbsPathListFromTFOnline(mTFOnlineGpsList);
                mLbsProgressList = PlayerUtils.buildLbsProgressListFromTFOnline(mTFOnlineGpsList);
            } else {
                mGpsPathList = PlayerUtils.buildGpsAndLbsPathListFromTFOnline(mTFOnlineGpsList);
                mGpsProgressList = PlayerUtils.buildGpsAndLbsProgressListFromTFOnline(mTFOnlineGpsList);
            }
        } else if(!StringUtils.isEmpty(Mp4TFPlayerManager.sPath)&&Mp4TFPlayerManager.sPath.contains("XCJLY")){
            mGpsPathList = PlayerUtils.buildGpsPathListFromTFOnline(mTFOnlineGpsList);
            mGpsProgressList = PlayerUtils.buildGpsProgressListFromTFOnline(mTFOnlineGpsList);
            mLbsPathList = PlayerUtils.buildLbsPathListFromTFOnline(mTFOnlineGpsList);
            mLbsProgressList = PlayerUtils.buildLbsProgressListFromTFOnline(mTFOnlineGpsList);
        } else {
            mGpsPathList = PlayerUtils.buildGpsAndLbsPathListFromTFOnline(mTFOnlineGpsList);
            mGpsProgressList = PlayerUtils.buildGpsAndLbsProgressListFromTFOnline(mTFOnlineGpsList);
        }
    }

    /**
     * Draws the GPS route as a solid line, or clears the map's lines when there is no GPS point.
     */
    private void drawGpsPath() {
        LogUtils.dTag(TAG, "drawGpsPath() start");
        if (mMap == null) {
            LogUtils.dTag(TAG, "drawGpsPath() end mMap == null");
            return;
        }

        if (mGpsPathList != null && !mGpsPathList.isEmpty()) {
            polyLine(mGpsPathList, true);
            LogUtils.dTag(TAG, "drawGpsPath() end 有轨迹数据");
        } else {
            clearGpsPath();
            LogUtils.dTag(TAG, "drawGpsPath() end 无轨迹数据，清掉地图上的轨迹");
        }
    }

    /**
     * Nearest-neighbour scaling to the given size; returns null when decoding fails or an
     * exception is thrown, so callers get a null icon.
     */
    private BitmapDescriptor resizeMarkerIcon(int resourceId, int width, int height) {
        BitmapDescriptor markerIcon = null;
        try {
            Bitmap originalBitmap = BitmapFactory.decodeResource(getResources(), resourceId);
            if (originalBitmap != null) {
                Bitmap resizedBitmap = Bitmap.createScaledBitmap(originalBitmap, width, height, false);
                markerIcon = BitmapDescriptorFactory.fromBitmap(resizedBitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return markerIcon;
    }

    /**
     * Replaces any route on the map with a single line through the given points, solid for GPS and
     * dashed for LBS. For example three points where one has latitude 0 give a two-point line, and
     * a list with no usable point adds no polyline.
     */
    private void polyLine(List<UbiaLatLng> gpsPathList, boolean isGpsPath) {
        clearGpsPath();
        mPolyline = new ArrayList<>();
        // A 10-pixel opaque green line, shared by both route types.
        PolylineOptions routeOptions = new PolylineOptions().width(10).color(Color.argb(255, 1, 255, 1));
        if (!isGpsPath) {
            PatternItem dash = new Dash(30);
            PatternItem gap = new Gap(20);
            List<PatternItem> pattern = Arrays.asList(dash, gap);
            // LBS routes alternate 30-pixel dashes with 20-pixel gaps.
            routeOptions.pattern(pattern);
        }

        for (UbiaLatLng gpsPath : gpsPathList) {
            if (gpsPath != null && gpsPath.latitude != 0 && gpsPath.longitude != 0) {
                routeOptions.add(new LatLng(gpsPath.latitude, gpsPath.longitude));
            }
        }
        if (!routeOptions.getPoints().isEmpty()) {
            mPolyline.add(mMap.addPolyline(routeOptions));
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

        requestLocationMyPhone();
    }

    private void requestLocationMyPhone() {
        LogUtils.dTag(TAG, "requestLocation");
        // Does nothing unless the client is connected and at least one of fine or coarse location
        // is granted.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // 1. 初始化定位客户端
            fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(getActivity());

            // 2. 获取最后一次已知位置
            fusedLocationProviderClient.getLastLocation()
                    .addOnSuccessListener(getActivity(), location -> {
                        // The provider can report success with a null location when no fix is
                        // cached; nothing is stored then.
                        if (location != null) {
                            lastLatitudeMyPhone = location.getLatitude();
                            lastLongitudeMyPhone = location.getLongitude();
                            LogUtils.dTag(TAG, "getLastLocation success lastLatitudeMyPhone=" + lastLatitudeMyPhone +
                                    " lastLongitudeMyPhone=" + lastLongitudeMyPhone + " isMarkerAdded=" + isMarkerAdded);
                            // The phone position is used only while no device marker exists. With
                            // a GPS path its first point is shown instead; otherwise the camera
                            // zooms to the phone and a marker is attempted there with withGps 1.
                            if (!isMarkerAdded) {
                                LogUtils.dTag(TAG, "onLocationChanged() 要不要 回到手机位置？");
                                if (mGpsPathList != null && !mGpsPathList.isEmpty()) {
                                    LogUtils.dTag(TAG, "onLocationChanged() 一打开地图【拿到手机定位】【回到手机位置】时看一下 gpsList 中是否有数据，如果有就使用 gpsList 中的数据 updateMarkersMapUseDeviceInfo()中添加 Marker");
                                    double longitude = mGpsPathList.get(0).longitude;
                                    double latitude = mGpsPathList.get(0).latitude;
                                    lastLatLng = new LatLng(latitude, longitude);
                                    int withGps = mGpsPathList.get(0).withGps;
                                    updateMarkersMap(withGps, lastLatLng);
                                } else {
                                    LogUtils.dTag(TAG, "onLocationChanged() 没有设备gps数据，要 回到手机位置");
                                    lastLatLng = new LatLng(lastLatitudeMyPhone, lastLongitudeMyPhone);
                                    LogUtils.dTag(TAG, "onLocationChanged() 3000 mMap.moveCamera() " + " lastLatLng=" + lastLatLng);
                                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(lastLatLng, 15));
                                    mMap.setInfoWindowAdapter(mInfoWindowAdapter);
                                    // updateMarkersMap creates a marker only when device info or a
                                    // file path is known; otherwise only the camera moves.
                                    updateMarkersMap(1,lastLatLng);
                                }
                            }
                        }
                    })
                    .addOnFailureListener(getActivity(), e -> {
                        // 处理获取位置失败的情况
                        LogUtils.dTag(TAG, "getLastLocation failed: " + e.getMessage());
                    });
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * 绑定坐标点
     */
    private void updateMarkersMap(int withGps,LatLng lastLatLng) {
        LogUtils.dTag(TAG, "updateMarkersMap() start");
        if (mMap == null) {
            LogUtils.dTag(TAG, "updateMarkersMap() 错误 mMap == null");
            return;
        }
        if (lastLatLng == null) {
            LogUtils.dTag(TAG, "updateMarkersMap() 错误 lastLatLng == null");
            return;
        }
        // Rejects (0, 0) outright. A point with only one zero coordinate passes here but fails the
        // next check, so the marker and camera stay put while the info window still receives the
        // point.
        if (lastLatLng.latitude == 0 && lastLatLng.longitude == 0) {
            LogUtils.dTag(TAG, "updateMarkersMap() 错误 latitude == 0 && longitude == 0");
            return;
        }
        LogUtils.dTag(TAG, "updateMarkersMap() withGps=" + withGps + " latitude = " + lastLatLng.latitude + " longitude = " + lastLatLng.longitude);
        if (lastLatLng.latitude != 0 && lastLatLng.longitude != 0) {
            BitmapDescriptor icon;
            if(withGps==1){
                icon = resizeMarkerIcon(R.drawable.list_device_icon,MARKER_SIZE,MARKER_SIZE);
            }else{
                // 使用合成后的背景图标
                icon = createLbsMarkerIcon(R.drawable.pet_marker_circle_lbs3,R.drawable.list_device_icon);
                if (icon == null) {
                    icon = resizeMarkerIcon(R.drawable.list_device_icon, MARKER_SIZE, MARKER_SIZE);
                }
            }

            if (mMarker != null) {
                LogUtils.dTag(TAG, "updateMarkersMap setPosition latitude = " + lastLatLng.latitude + " longitude = " + lastLatLng.longitude);
                // An existing marker is moved and gets the new icon, so a change between withGps 1
                // and 2 swaps its look in place.
                mMarker.setPosition(lastLatLng);
                mMarker.setIcon(icon);
            } else if (deviceInfo != null) {
                LogUtils.dTag(TAG, "updateMarkersMap() mMarker 空 那就 addMarker deviceInfo != null" +  " latitude = " + lastLatLng.latitude + " longitude = " + lastLatLng.longitude );
                mMarker = mMap.addMarker(new MarkerOptions()
                        .position(lastLatLng)
                        .title(deviceInfo.nickName)
                        .icon(icon));
                mMarker.setVisible(true);
                mMarker.showInfoWindow();
                isMarkerAdded = true;
                LogUtils.dTag(TAG, "addMarkersToMap() success");
                if (mInfoWindowAdapter != null) {
                    mInfoWindowAdapter.setDeviceName(deviceInfo.nickName);
                }
            } else if (!StringUtils.isEmpty(Mp4TFPlayerManager.sPath)) {
                String deviceUid = FileUtils.getFileFieldByIndex(Mp4TFPlayerManager.sPath, 9);
                LogUtils.dTag(TAG, "updateMarkersMap() mMarker 空 那就 addMarker 本地相册播放"
                        + " latitude = " + lastLatLng.latitude +
                        " longitude = " + lastLatLng.longitude);
                mMarker = mMap.addMarker(new MarkerOptions()
                        .position(lastLatLng)
                        .title(deviceUid)
                        .icon(icon));
                mMarker.setVisible(true);
                mMarker.showInfoWindow();
                isMarkerAdded = true;
                LogUtils.dTag(TAG, "addMarkersToMap() success");
                if (mInfoWindowAdapter != null) {
                    mInfoWindowAdapter.setDeviceName(deviceUid);
                }
            }

            boolean markerVisible = isMarkerVisibleInScreen();
            LogUtils.dTag(TAG, "updateMarkersMap() end isMapDragging=" + isMapDragging + " isMarkerVisibleInScreen=" + markerVisible);

            // 只有地图未拖动且 Marker 在屏幕内时才移动相机
            if (!isMapDragging && markerVisible) {
                LogUtils.dTag(TAG, "updateMarkersMap() mMap.moveCamera()");
                // Keeps the current zoom; once the user has moved the marker off screen, later
                // updates move the marker but not the camera.
                mMap.moveCamera(CameraUpdateFactory.newLatLng(lastLatLng));
            }
        }

        if (mInfoWindowAdapter != null) {
            // The last argument tells the adapter whether the map is in live mode.
            mInfoWindowAdapter.updateInfo(withGps,lastLatLng.longitude, lastLatLng.latitude, StringUtils.equals("live", mMapFragmentBelongs));
            if (mMarker != null) {
                mMarker.showInfoWindow();
            }
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Disconnects the client created in enableMyLocation, if one was built.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        super.onDestroy();
    }

    /**
     * Written in onMapReady from the current permission state and read only there.
     */
    private boolean hasLocation;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtils.dTag(TAG, "onHiddenChanged() " + (hidden? "hidden" : "visible"));
        if (!hidden) {
            buildDataAndDrawGpsPath("onHiddenChanged()");
        }
    }

    @Override
    public void onClick(View v) {
        // Both the button row and the map image close the map by posting a finish event.
        if (map_btn_rl == v ||map_img == v) {
            RxBus.getDefault().post(new PlayerEventFinishMapFragment());
        } else if (orientationIv == v) {
            // Recentres on the device position at the current zoom; with no usable device position
            // it falls back to the phone position at zoom 15, and with neither nothing happens.
            if (lastLatLng != null && lastLatLng.latitude != 0 && lastLatLng.longitude != 0) {
                LogUtils.dTag(TAG, "onClick()左下角，回到设备位置");
                mMap.moveCamera(CameraUpdateFactory.newLatLng(lastLatLng));
            } else if (lastLatitudeMyPhone != 0 && lastLongitudeMyPhone != 0) {
                LogUtils.dTag(TAG, "onClick()左下角，回到手机位置。因为没有设备位置 lastLongitudeMyPhone=" + lastLongitudeMyPhone);
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lastLatitudeMyPhone, lastLongitudeMyPhone), 15)); //移动到用户当前位置
            }
        } else if(ivCompass == v) {
            if (mMap != null) {
                CameraPosition current = mMap.getCameraPosition();
                // Keeps target, zoom and tilt and resets only the bearing, which also turns the
                // compass icon back through the camera listener.
                CameraPosition cameraPosition = new CameraPosition(
                        current.target,
                        current.zoom,
                        current.tilt,
                        0 // bearing 设为 0，北向朝上
                );
                mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
        }else if(ivLbs == v){
            // Toggles the dashed LBS route and its tip; deselecting clears all route lines.
            ivLbs.setSelected(!ivLbs.isSelected());
            if(ivLbs.isSelected()){
                drawLbsPath();
                tvLbsTip.setVisibility(View.VISIBLE);
            }else{
                clearGpsPath();
                tvLbsTip.setVisibility(View.GONE);
            }
        }else if(ivGps == v){
            // Selected, the marker jumps to the stored last GPS point with the plain icon;
            // deselected, it returns to lastLatLng with the LBS icon. If no GPS point was stored,
            // deviceLastGps is null and updateMarkersMap returns without moving anything.
            ivGps.setSelected(!ivGps.isSelected());
            if(ivGps.isSelected()){
                tvLbsTip.setText(R.string.player_weak_gps_signal_the_last_gpspositioning_in_use);
                updateMarkersMap(1, deviceLastGps);
            }else{
                tvLbsTip.setText(R.string.player_gps_positioning_is_unavailable);
                updateMarkersMap(2, lastLatLng);
            }
        }
    }

    /**
     * Draws the LBS route dashed, or clears the map's lines when there is no LBS point.
     */
    private void drawLbsPath() {
        LogUtils.dTag(TAG, "drawLbsPath() start");
        if (mMap == null) {
            LogUtils.dTag(TAG, "drawLbsPath() end mMap == null");
            return;
        }

        if (mLbsPathList != null && !mLbsPathList.isEmpty()) {
            polyLine(mLbsPathList, false);
            LogUtils.dTag(TAG, "drawLbsPath() end 有轨迹数据");
        } else {
            clearGpsPath();
            LogUtils.dTag(TAG, "drawGpsPath() end 无轨迹数据，清掉地图上的轨迹");
        }
    }
}
