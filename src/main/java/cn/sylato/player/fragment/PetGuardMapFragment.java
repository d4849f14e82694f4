/*
 * Shows a pet tracker's position on a Google map and drives its guard and walking modes from the
 * results a PetGuardViewModel publishes. After the view is created, initMapStart asks the child
 * SupportMapFragment for the map. onMapReady then configures it, clears every overlay and calls
 * viewModel.startInitTask, whose results come back through the LiveData observers set up in
 * initViewObservable. Those observers move the pet marker, the LBS marker, the walking start
 * marker, the fence circle and the track polyline, and they keep the two page tabs and the main
 * button in step with pageFlag, petMode and eleFenceState held in the view model. Most map edits
 * are posted to mUihandler, and onStop drops any still pending. RxBus events change the map type,
 * warn of low battery and re-enable the buttons once the device login callback arrives.
 */
package cn.sylato.player.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import cn.sylato.base.BaseCommFragment;
import cn.sylato.bean.PetTrackLatlng;
import cn.sylato.bean.json.LocationGPSBean;
import cn.sylato.mv.data.busevent.PlayerEventClientLoginCB;
import cn.sylato.mv.data.busevent.PlayerEventOnGetPetMapType;
import cn.sylato.mv.data.busevent.PlayerEventReceivePetLowPowerFromDevice;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.player.BR;
import cn.sylato.player.R;
import cn.sylato.player.activity.LiveActivity;
import cn.sylato.player.activity.PetEleFenceActivity;
import cn.sylato.player.viewmodel.LiveActivityViewModel;
import cn.sylato.player.viewmodel.PetGuardViewModel;
import cn.sylato.util.UbiaUtil;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cysatec.deviceHandle.LivePlayerManager;
import com.cysatec.widget.DialogUtil;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PermissionUtils;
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
import com.steelmate.androidbleadvertisesettings.AppCommonConvertUtils;
import com.sylato.util.MapUtils;
import com.eldania.uboxpro.databinding.PlayerFragmentPetGuardMapBinding;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * name：PetGuardMapFragment
 * des：onMapReady() -> startInitTask()
 */
public class PetGuardMapFragment extends BaseCommFragment<PlayerFragmentPetGuardMapBinding, PetGuardViewModel>
        implements OnMapReadyCallback,View.OnClickListener {


    /**
     * Adds the hex identity hash to the class name, so log lines from two live instances of this
     * fragment can be told apart.
     */
    private final String TAG = getClass().getSimpleName()+"@"+Integer.toHexString(hashCode());
    /**
     * Fence circle drawn by drawCircle. Each draw removes the previous one first. setCircleColor
     * recolours its fill when the map type changes.
     */
    private Circle mFenceCircle;
    /**
     * Dashed LBS range circle from drawCircleLbs_big, replaced on each draw and removed by
     * removeCircleLbs_big.
     */
    private Circle mCircle_Lbs;
    /**
     * One slot shared by every tip dialog. Each show method dismisses a dialog that is still
     * showing before it stores the new one, and the click lambdas dismiss through this field.
     */
    private Dialog showTipDialog;

    /**
     * Taken from the host LiveActivity in onViewCreated. Here it is only read for the log line in
     * initMapStart.
     */
    private LiveActivityViewModel sharedViewModel;
    /**
     * Stays null until onMapReady. The drawing methods check it and return early while it is null.
     */
    private GoogleMap mMap;
    /**
     * Pet position marker, created or moved only by updateMarkersMap.
     */
    private Marker mMarker;
    /**
     * Marker that shows a position coming from an LBS source. removeCircleLbs hides it rather than
     * deleting it, so drawCircleLbs can move it and show it again.
     */
    private Marker mLbsMarker;
    /**
     * Walking start marker, placed by showStartMarker and hidden by removeStartWalkingIcon.
     */
    private Marker startMarker;
    /**
     * First phone location reported by the map's my-location layer. Once set, later fixes are not
     * stored here.
     */
    private Location mLocation;
    /**
     * Polylines drawn by polyLineToMap. The list is replaced on each draw after clearGpsPath
     * removes the old lines from the map.
     */
    private List<Polyline> mPolyline;

    /**
     * Overwritten in onMapReady from the stored MAP_TYPE config and by a nonzero
     * PlayerEventOnGetPetMapType event.
     */
    private int mMapType = GoogleMap.MAP_TYPE_NORMAL;
    private boolean hasLocation = false;
    /**
     * Set true when a camera move starts and false when it is cancelled or the camera goes idle.
     * In this class it is only written to the log.
     */
    private boolean isMapDragging = false;
    private boolean isMarkerVisibleInScreen = true;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment. Work
     * posted here queues behind the current callback, and onStop clears the whole queue.
     */
    private Handler mUihandler = new Handler();

    /**
     * The three added flags mean the marker exists on the current map, so the next update only
     * calls setPosition. When a flag is false, the next update removes any old marker and adds a
     * fresh one. onResume sets all three to false.
     */
    boolean isMarkerAdded = false;
    boolean isStartMarkerAdded = false;
    boolean isLbsMarkerAdded = false;

    /**
     * Pixel defaults, replaced in initLayoutView by the dp_70 and dp_140 dimension resources.
     */
    private int MARKER_SIZE = 100;
    private int lbsMarkerSize = 200;

    /**
     * Set in onMapReady and cleared in initExralData. The map type event applies a new type at
     * once only while it is true.
     */
    boolean isMapHasReady= false;
    /**
     * Set when a map type event arrives before the map is ready. The next onResume that finds the
     * pet recorder showing then runs initMapStart again.
     */
    private boolean isNeedReDoMapInit = false;

    /**
     * Stroke pattern for the big LBS circle: dashes and gaps of 20 px each, repeated.
     */
    private static final List<PatternItem> DASHED_LINE_PATTERN = Arrays.asList(
            new Dash(20), new Gap(20));


    /**
     * The static accessors from here to isMapDarkModeOf give anonymous listener classes access to
     * private state through an explicit fragment instance, as the RxBus and my-location callbacks
     * use them.
     */
    public static Location getLocation(PetGuardMapFragment obj) {
        return obj.mLocation;
    }
    public static void setLocation(PetGuardMapFragment obj, Location value) {
        obj.mLocation = value;
    }
    public static void setMapDragging(PetGuardMapFragment obj, boolean value) {
        obj.isMapDragging = value;
    }
    public static GoogleMap getMap(PetGuardMapFragment obj) {
        return obj.mMap;
    }
    public static String getTag(PetGuardMapFragment obj) {
        return obj.TAG;
    }
    public static int getMapType(PetGuardMapFragment obj) {
        return obj.mMapType;
    }
    public static void setMapType(PetGuardMapFragment obj,int  value) {
        obj.mMapType = value;
    }
    public static void setNeedReDoMapInit(PetGuardMapFragment obj,boolean  value) {
        obj.isNeedReDoMapInit = value;
    }
    /**
     * Counts any map type other than MAP_TYPE_NORMAL as dark, for example satellite or hybrid, and
     * returns false while the map is null.
     */
    public static boolean isMapDarkModeOf(PetGuardMapFragment obj) {
        return obj.isMapDarkMode();
    }

    @Override
    public int initVariableId() {
        // Binding variable id that the base fragment uses to attach the view model to the layout.
        return BR.viewModel;
    }

    @Override
    public int initContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return R.layout.player_fragment_pet_guard_map;
    }


    /**
     * Only logs the change. The map and overlays are not rebuilt here.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtils.dTag(TAG,"onConfigurationChanged()");
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Clears the redo flag because a fresh view will request the map anyway. initMapStart is
     * posted 50 ms later so that it runs after super.onCreateView has inflated the layout that
     * holds the map_guard child fragment.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        isNeedReDoMapInit = false;
        mUihandler.postDelayed(() -> {
            initMapStart();
        },50);
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    /**
     * Every observer uses the fragment as lifecycle owner, so callbacks stop arriving once the
     * fragment is destroyed.
     */
    @Override
    public void initViewObservable() {
        super.initViewObservable();
        // After the mode query succeeds, the page is chosen from the mode: walking opens page 3,
        // which seeds the start marker and requests server walking data. Any other mode opens page
        // 1. Tabs, the main button and the power-save button are then refreshed for that page.
        viewModel.getModeSuccessData.observe(this, isSuccess -> {
            dismissDialog();
            if (isSuccess){
                if (viewModel.isOnWalkingMode()){
                    viewModel.pageFlag = 3;
                    viewModel.isNeedAddServerWalkingData = true;
                    initWalkingStartIcon();
                    checkShowTopTipsLocation();
                }else { //走失
                    viewModel.pageFlag = 1;
                    viewModel.isNeedAddServerWalkingData = false;
                    LogUtils.vTag(TAG,"getModeSuccessData set isNeedAddServerWalkingData =false");
                }
                setSwitchPageTab(viewModel.pageFlag);
                setSwitchButton(viewModel.pageFlag);
                checkSavePowerBtnEnable();
            }
        });
        // The first delivery after entry, marked by isFirstGetGpsData, centres the camera on the
        // first valid point from a fallback chain. Later deliveries only move the marker, unless a
        // walking start point was waiting for a real fix.
        viewModel.getGPSSuccessData.observe(this, newPoint -> {
            checkShowTopTipsLocation();
            boolean needMove = false;
            // Fallback order: the new point, then serverTrackLastGps, currPetLbsLatLng,
            // serverTrackLastLbs, serverGeoinfoGps, serverDeviceGps, and last serverGeoinfoLbs or
            // serverDeviceLbs. For example, if only currPetLbsLatLng passes isGpsOk, the camera
            // goes there and the LBS marker is drawn on it. The first two sources show no LBS
            // marker, and the first one hides it.
            if(viewModel.isFirstGetGpsData){
                needMove = true;
                if (MapUtils.isGpsOk(newPoint)){
                    startLocalGpsStation(newPoint,needMove);
                    removeCircleLbs();
                }else
                if (MapUtils.isGpsOk(viewModel.serverTrackLastGps)){
                    LogUtils.iTag(TAG,"从服务端 track数据显示gps="+viewModel.serverTrackLastGps);
                    startLocalGpsStation(viewModel.serverTrackLastGps,needMove);

                }else
                if (MapUtils.isGpsOk(viewModel.currPetLbsLatLng)){
                    LogUtils.iTag(TAG,"从设备 track数据显示lbs="+viewModel.currPetLbsLatLng);
                    startLocalGpsStation(viewModel.currPetLbsLatLng,needMove);
                    drawCircleLbs(viewModel.currPetLbsLatLng);

                }else if (MapUtils.isGpsOk(viewModel.serverTrackLastLbs)){
                    LogUtils.iTag(TAG,"从服务端 track数据显示lbs="+viewModel.serverTrackLastLbs);
                    startLocalGpsStation(viewModel.serverTrackLastLbs,needMove);
                    drawCircleLbs(viewModel.serverTrackLastLbs);
                }
                else if (MapUtils.isGpsOk(viewModel.serverGeoinfoGps)){
                    LogUtils.iTag(TAG,"从服务端 设备geo数据显示gps="+viewModel.serverGeoinfoGps);
                    drawCircleLbs(viewModel.serverGeoinfoGps);
                    startLocalGpsStation(viewModel.serverGeoinfoGps,needMove);
                }
                else if (MapUtils.isGpsOk(viewModel.serverDeviceGps)){
                    LogUtils.iTag(TAG,"使用服务端 geo point的设备位置经纬度gps:"+viewModel.serverDeviceGps);
                    drawCircleLbs(viewModel.serverDeviceGps);

                    startLocalGpsStation(viewModel.serverDeviceGps,needMove);
                }
                else{
                    // Last resort. point stays null when neither LBS source passes isGpsOk, and
                    // both calls below check it with MapUtils.isGpsOk before drawing anything.
                    LatLng point = null;
                    if (MapUtils.isGpsOk(viewModel.serverGeoinfoLbs)){
                        point = viewModel.serverGeoinfoLbs;
                    }else
                    if (MapUtils.isGpsOk(viewModel.serverDeviceLbs)){
                        point = viewModel.serverDeviceLbs;
                    }
                    startLocalGpsStation(point,needMove);
                    drawCircleLbs(point);

                    LogUtils.iTag(TAG,"gps为空，启用设备lbs，lbs="+viewModel.currPetLbsLatLng);
                }
                // In walking mode the start point is reset and the LBS marker hidden. The server
                // and device tracks are merged before the path is drawn, so the polyline includes
                // both.
                if(viewModel.isOnWalkingMode()){
                    initWalkingStartIcon();//重置 展示走宠起点
                    removeCircleLbs();
                    viewModel.initMergeServerAndDeviceTrack();
                    if (viewModel.isNeedAddServerWalkingData){
                        drawGpsPath();
                    }
                }else {
                    // On the first entry, with no device GPS yet and no fence on, the LBS marker
                    // drawn by the fallback chain is hidden again.
                    if(!viewModel.isGetDevGpsOk && viewModel.isFirstIntoPet&& viewModel.eleFenceState != 1){
                        removeCircleLbs();
                    }
                }
                // Clearing both flags sends every later delivery to the else branch below.
                viewModel.isFirstGetGpsData = false;
                viewModel.isFirstIntoPet = false;
            }else { //后续gps  isGetDevGpsOk 出现后就不再以 lbs定位
                // Becomes true only in walking mode, when the start point was flagged
                // isWaitResetGps and currPetGpsLatLng is now valid. The start point is then
                // rebuilt from that fix, its wait flag cleared, and the camera follows the marker.
                boolean isFromResetWaitUpdate = false;
                if(viewModel.isGetDevGpsOk){
                    removeCircleLbs();
                    if (viewModel.isOnWalkingMode()){//等待设备上报定位后 再更新 gps起点图标

                        if (viewModel.walkingStartPoint != null && viewModel.walkingStartPoint.isWaitResetGps){
                            if (MapUtils.isGpsOk(viewModel.currPetGpsLatLng)){
                                viewModel.walkingStartPoint = new PetTrackLatlng(viewModel.currPetGpsLatLng);
                                viewModel.walkingStartPoint.setWaitResetGps(false);
                                showStartMarker(viewModel.walkingStartPoint.latLng);
                                isFromResetWaitUpdate = true;
                            }
                        }
                    }
                }
                // Also stores newPoint as viewModel.lastShowPoint synchronously when it is valid,
                // so the drawCircleLbs below uses this same point.
                startLocalGpsStation(newPoint,isFromResetWaitUpdate);

                if (viewModel.isGetDevGpsOk && viewModel.isOnWalkingMode()){
                    drawGpsPath();
                }
                // Same four conditions as in the page-switch observer. The LBS marker is drawn
                // only without device GPS, without an open fence, outside walking mode and while
                // the big LBS circle is not shown.
                if(!viewModel.isGetDevGpsOk && viewModel.eleFenceState != 1 && !viewModel.isOnWalkingMode() && !viewModel.isShowCircleLbs_big){
                    drawCircleLbs(viewModel.lastShowPoint);
                }
            }
        });

        // A position from the server triggers the fence request, whose result reaches
        // getEleFanceFinishData.
        viewModel.getPositionFromServerData.observe(this,newPoint-> viewModel.getEleFanceFromServer());

        viewModel.getEleFanceInfoFromServerData.observe(this,result->{
        });
        // A delivery that UbiaUtil.isDoubleClick flags is dropped before any UI change. The fence
        // is drawn from viewModel.mCenterPoint and mRadius, not from the delivered radius. That
        // radius only has to be positive, and the fence is drawn only while eleFenceState is 1.
        viewModel.getEleFanceFinishData.observe(this,radius->{
            if (UbiaUtil.isDoubleClick()){
                return;
            }
            setSwitchButton(viewModel.pageFlag);
            if (radius > 0 && MapUtils.isGpsOk(viewModel.mCenterPoint)){
                if (viewModel.eleFenceState == 1){
                    drawCircle(viewModel.mCenterPoint,viewModel.mRadius);
                }
                LogUtils.wTag(TAG,"getEleFanceInfoData，eleFenceState="+viewModel.eleFenceState);
            }
        });

        // Switches the visible page. Page 1 drops walking overlays when sitting and shows the
        // fence only if it is on. Page 3 shows the start marker and path only while walking, and
        // otherwise clears them.
        viewModel.clickSwitchPageData.observe(this, pageFlag->{
            setSwitchPageTab(pageFlag);
            setSwitchButton(pageFlag);
            checkShowTopTipsLocation();
            if(pageFlag == 1 ){//走失页
                if (viewModel.isOnSittingMode()){
                    clearGpsPath();
                    removeStartWalkingIcon();
                    if(viewModel.eleFenceState == 1){
                        drawCircle(viewModel.mCenterPoint,viewModel.mRadius);
                    }else {
                        removeCircle();
                    }
                }else {
                    removeCircle();
                }

                if (!viewModel.isGetDevGpsOk && viewModel.eleFenceState != 1 && !viewModel.isOnWalkingMode() && !viewModel.isShowCircleLbs_big){
                    //圈lbs的范围
                    drawCircleLbs(viewModel.lastShowPoint);
                }
            }else if(pageFlag == 3){//走宠页
                LogUtils.wTag(TAG,"遛宠页，.petMode"+viewModel.petMode+",walkingState="+viewModel.walkingState);
                if (viewModel.isOnWalkingMode()){
                    removeCircle();
                    if (viewModel.walkingStartPoint!= null){
                        showStartMarker(viewModel.walkingStartPoint.latLng);
                    }
                    drawGpsPath();
                }else {
                    clearGpsPath();
                    removeStartWalkingIcon();
                    if (viewModel.isOnSittingMode()){
                        removeCircle();
                    }
                    if(!viewModel.isGetDevGpsOk && viewModel.eleFenceState != 1 ){
                        //圈lbs的范围
                        drawCircleLbs(viewModel.lastShowPoint);
                    }
                }
            }
        });
        // Main button, decided by page and mode. On page 1: walking asks to stop walking, sitting
        // drops to mode 0 at once and hides the fence, and anything else opens the fence screen.
        // On page 3: walking stops walking, sitting asks first, and anything else starts walking.
        viewModel.clickAntiLostBtnData.observe(this,unused -> {
            LogUtils.iTag(TAG,"OnClickPetModeBtn  pageFlag="+viewModel.pageFlag+",walkingTopTipsState="+viewModel.walkingTopTipsState);
            if(viewModel.pageFlag == 1 ){//走失页
                if (viewModel.isOnWalkingMode()){//当前遛宠 ，切换 回看护模式
                    showCloseWalkingOpenSittingDialog();
                }else if (viewModel.isOnSittingMode()) {//当前看护 ，切换 标准模式
                    LogUtils.iTag(TAG,"看护已开启 切换 标准模式 petMode="+viewModel.petMode);
                    // Local fence and anti-lost state are cleared right after this request is
                    // issued, without waiting for setModeSuccessData.
                    viewModel.setPetCurrModeData(0,0,0,viewModel.currWalkingTrackId);
                    viewModel.eleFenceState = 0;//关闭围栏
                    removeCircle();
                    viewModel.antiLostState = 0;
                    setSwitchButton(viewModel.pageFlag);
                }else {
                    gotoAntiLostPage();
                }
            }else if(viewModel.pageFlag == 3){//走宠页
                if (viewModel.isOnWalkingMode()){//当前遛宠 ，切换 回标准模式
                    LogUtils.iTag(TAG,"遛宠 切换 标准模式 petMode="+viewModel.petMode);
                    viewModel.isSavePowerMode = false;
                    viewModel.closeWalking();
                    clearGpsPath();
                    removeStartWalkingIcon();
                    setSwitchButton(viewModel.pageFlag);
                    checkShowTopTipsLocation();
                }else
                if (viewModel.isOnSittingMode()) {//当前看护 切换 开启遛宠弹窗
                    LogUtils.iTag(TAG,"遛宠已关闭 处于看护模式 弹窗是否开启  petMode="+viewModel.petMode);
                    showCloseSitOpenWalkDialog();
                }else {
                    showWalkingGPSDialog();
                }
            }
        });
        // Both arguments are passed on, but the handler only opens the track list.
        viewModel.setWalkTrackerModeData.observe(this, isSuccess -> {
            setWalkingTrackerMode(viewModel.petMode,isSuccess);
        });
        viewModel.clickSavePowerModeData.observe(this, unused -> {
            clickSavePowerMode();
        });
        viewModel.setSettingModeData.observe(this, isSuccess -> {
            setSettingsMode(viewModel.petMode,isSuccess);
        });
        viewModel.setAntiLostFlagModeData.observe(this, isSuccess -> {
            setSwitchButton(viewModel.pageFlag);//请求成功后再设置按钮状态
        });
        viewModel.setEleFanceFinishData.observe(this, radius -> {//围栏模式配置发送指令成功后
            setSwitchButton(viewModel.pageFlag);//请求成功后再设置按钮状态
            dismissDialog();
        });
        // isSavePowerMode is derived from petMode: 2 or 4 give true, any other value gives false.
        // Overlays then follow the mode. For example, petMode 4 hides the fence and redraws the
        // path 500 ms later, while petMode 0 clears the track and resets the track list.
        viewModel.setModeSuccessData.observe(this, isSuccess -> {
            dismissDialog();
            setSwitchButton(viewModel.pageFlag);
            if(viewModel.petMode == 2 || viewModel.petMode == 4){
                viewModel.isSavePowerMode = true;
            }else {
                viewModel.isSavePowerMode = false;
            }
            checkSavePowerBtnEnable();
            checkShowTopTipsLocation();

            LogUtils.iTag(TAG,"setModeSuccessData petMode="+viewModel.petMode+",eleFenceState="+viewModel.eleFenceState+",isGetDevGpsOk="+viewModel.isGetDevGpsOk);
            if(viewModel.petMode == 3 || viewModel.petMode == 4){
                removeCircle();

                // The delayed draw reads the track list as it stands 500 ms later, not at the
                // moment the mode was set.
                mUihandler.postDelayed(() -> {
                    drawGpsPath();
                },500);
            }else {
                // Here petMode is anything except 1 to 4. Walking overlays and track data are
                // dropped, and isNeedAddServerWalkingData is cleared so server walking data is not
                // merged again.
                if (viewModel.petMode != 1 && viewModel.petMode != 2){
                    clearGpsPath();
                    removeStartWalkingIcon();

                    if(viewModel.isGetDevGpsOk){
                        removeCircleLbs();
                    }else {
                        drawCircleLbs(viewModel.lastShowPoint);
                    }
                    viewModel.isNeedAddServerWalkingData = false;
                    viewModel.initTrackListAndClear();
                }else {
                    clearGpsPath();
                    removeStartWalkingIcon();
                    if(viewModel.eleFenceState == 1 ){//电子围栏已开启时显示圆圈
                        drawCircle(viewModel.mCenterPoint,viewModel.mRadius);
                    }
                    if(viewModel.isGetDevGpsOk){
                        removeCircleLbs();
                    }else {
                        drawCircleLbs(viewModel.lastShowPoint);
                    }
                }
            }
        });

        // State 1 shows the locating text, 2 the GPS-not-synchronized text and 3 the no-GPS text.
        // Any other value leaves the text as it was.
        viewModel.showTopTextLocationingData.observe(this,state->{
            if (state == 1){
                //定位中
                showTopTextString(getString(R.string.player_locating));
            }else if (state == 2){
                //gps未同步
                showTopTextString(getString(R.string.player_gps_is_not_synchronized));
            }else if (state == 3){
                showTopTextString(getString(R.string.play_no_gps));
            }
        });

        // Decides first whether the top tip applies at all: while walking on page 3, or sitting
        // with the fence on otherwise. Only then does it choose visibility, showing the tip when
        // GPS failed. postValue delivers the text state later, so the text can change after the
        // visibility has been set.
        viewModel.isGpsOkOrFailChangeData.observe(this,isgpsOk->{
            LogUtils.dTag(TAG,"isGpsOkOrFailChangeData isgpsOk="+isgpsOk+",tvTopTip="+binding.tvTopTipLocationing.getText().toString()+",petMode="+viewModel.petMode);
            if (viewModel.pageFlag == 3 ){//走宠页
                if(!viewModel.isOnWalkingMode()){
                    showTopLocationing(false);
                    LogUtils.dTag(TAG,"isGpsOkOrFailChangeData 遛宠页 不遛宠 不显示toptips");
                    return;
                }
                viewModel.showTopTextLocationingData.postValue(viewModel.walkingTopTipsState);
            }else {//看护页
                if(viewModel.isOnSittingMode() && viewModel.eleFenceState == 1){
                    viewModel.showTopTextLocationingData.postValue(3);
                }else {
                    showTopLocationing(false);
                    LogUtils.dTag(TAG,"isGpsOkOrFailChangeData 看护页 不看护 不显示toptips");
                    return;
                }
            }

            if (isgpsOk){
               showTopLocationing(false);
            }else {
                showTopLocationing(true);
            }
        });

    }



    /**
     * Moves the existing start marker when it is on the current map. Otherwise it removes any
     * stale instance and adds a new draggable one. Nothing happens while the map is null or the
     * point fails isGpsOk.
     */
    private void showStartMarker( LatLng newPoint){//走宠起始位置
        if (mMap!= null && MapUtils.isGpsOk(newPoint)){
            if (startMarker != null && isStartMarkerAdded ){//修改位置
                LogUtils.dTag(TAG,"update editMarker setPosition "+newPoint);
                startMarker.setPosition(newPoint);
            }else {
                LogUtils.dTag(TAG,"add editMarker  "+newPoint);
                if (startMarker != null){
                    startMarker.remove();
                }
                // The icon is decoded and scaled to a MARKER_SIZE square each time the marker is
                // recreated. zIndex 11 keeps it above the pet marker (10), the LBS marker (8), the
                // fence (5) and the LBS circle (2).
                Bitmap bitmap2 = BitmapFactory.decodeResource(getResources(),R.drawable.ic_pet_location_start );
                BitmapDescriptor bitmapDescriptor2 = resizeMarkerIcon(bitmap2,MARKER_SIZE,MARKER_SIZE);
                startMarker = mMap.addMarker(new MarkerOptions()
                        .position(newPoint)
                        .title("")
                        .draggable(true)
                        .icon(bitmapDescriptor2)
                        .anchor(0.5f,0.5f)
                        .zIndex(11.0f)
                );
                isStartMarkerAdded =true;
            }
            startMarker.setVisible(true);
        }else {
            LogUtils.dTag(TAG,"show Edit Marker  错误mMap == null");
        }
    }

    /**
     * Applies the same rule as isGpsOkOrFailChangeData but only posts the text state. It never
     * makes the tip visible, only hides it when the tip does not apply.
     */
    private void checkShowTopTipsLocation(){
        if (viewModel.pageFlag == 3){
            if (viewModel.isOnWalkingMode()){
                viewModel.showTopTextLocationingData.postValue(viewModel.walkingTopTipsState);
            }else {
                showTopLocationing(false);
            }
        }else {
            if (viewModel.isOnSittingMode() && viewModel.eleFenceState == 1){
                viewModel.showTopTextLocationingData.postValue(3);
            }else {
                showTopLocationing(false);
            }
        }
    }

    /**
     * In mode 0 the power-save item is disabled and shown in the neutral colour. In any other mode
     * it is enabled and its highlight follows isSavePowerMode.
     */
    private void checkSavePowerBtnEnable(){
        if (viewModel.petMode == 0){//在标准模式下不可点击
            binding.ivPetPowerSaveIcon.setEnabled(false);
            binding.rvPetPowerSaveItem.setEnabled(false);
            binding.tvPetPowerSaveName.setTextColor(getResources().getColor(R.color.black_cc_or_white));
        }else {
            binding.ivPetPowerSaveIcon.setEnabled(true);
            binding.rvPetPowerSaveItem.setEnabled(true);
            setTextAndIconSellect(binding.tvPetPowerSaveName,binding.ivPetPowerSaveIcon,viewModel.isSavePowerMode);
        }
    }

    /**
     * Highlights one of the two tabs. A pageFlag other than 1 or 3 leaves both as they are.
     */
    private void setSwitchPageTab(int pageFlag){
        if (pageFlag == 1){
            setTextAndIconSellect(binding.tvPetSittingName,binding.ivPetSittingIcon,true);
            setTextAndIconSellect(binding.tvPetWalkingName,binding.ivPetWalkingIcon,false);
        }else if (pageFlag == 3){
            setTextAndIconSellect(binding.tvPetSittingName,binding.ivPetSittingIcon,false);
            setTextAndIconSellect(binding.tvPetWalkingName,binding.ivPetWalkingIcon,true);
        }
    }

    /**
     * Selected means the primary blue text and a selected icon state, so the icon's state-list
     * drawable decides the image.
     */
    private void setTextAndIconSellect(TextView title, ImageView icon, boolean isSeted){
        if (isSeted){
            title.setTextColor(getResources().getColor(R.color.skin_color_primary_blue_00c2f3));
            icon.setSelected(true);
        }else {
            title.setTextColor(getResources().getColor(R.color.black_cc_or_white));
            icon.setSelected(false);
        }
    }

    /**
     * Casts the host to LiveActivity, so the host must be that activity. The track list is shown
     * whatever the arguments are.
     */
    private void setWalkingTrackerMode(int mode, boolean isSeted){
        if (getActivity() != null){
            ((LiveActivity)getActivity()).showPetTrackListFragment();
        }
    }
    /**
     * Sends the selected uid under both the device_uid and uid keys to the pet settings route.
     */
    private void setSettingsMode(int mode, boolean isSeted){
        //跳转设置页面
        ARouter.getInstance().build("/settings/pet/info_setting")
                .withString("device_uid",viewModel.selectUidStr)
                .withString("uid",viewModel.selectUidStr)
                .navigation();
    }
    private void showTopLocationing(boolean show) {
        if (show) {
            binding.tvTopTipLocationing.setVisibility(View.VISIBLE);
        } else {
            binding.tvTopTipLocationing.setVisibility(View.GONE);
        }
        LogUtils.dTag(TAG, "showTopLocationing isShow="+show);
    }

    /**
     * A null or empty text becomes an empty label rather than a literal string.
     */
    private void showTopTextString(String text){
        if (!TextUtils.isEmpty(text)){
            binding.tvTopTipLocationing.setText(text);
        }else {
            binding.tvTopTipLocationing.setText("");
        }
        LogUtils.dTag(TAG, "showTopTextString value="+text);
    }

    /**
     * Removes the pet marker, the fence, the start marker and the path, and hides the LBS marker.
     * onMapReady calls it so a newly obtained map starts without old overlays.
     */
    private void initMarker() {
        clearCurrentMarker();
        removeCircle();
        removeCircleLbs();
        clearGpsPath();
        removeStartWalkingIcon();
    }
    /**
     * The view model recomputes the walking start and end points first. A start marker is shown
     * only if a start point results.
     */
    private void initWalkingStartIcon() {
        viewModel.resetWalkingStartEndPoint();
        if(viewModel.walkingStartPoint != null){
            showStartMarker(viewModel.walkingStartPoint.latLng);
        }
    }

    /**
     * Must run after initExralData, because the tab, button and power-save state are read from
     * view model fields that it fills.
     */
    private void initLayoutView(Bundle savedInstanceState) {
        this.binding.mapBtnRl.setOnClickListener(this);
        this.binding.ivOrientation.setOnClickListener(this);
        this.binding.ivLocationHere.setOnClickListener(this);
        this.binding.mapImgBack.setOnClickListener(this);
        binding.rlPetSittingItem.setOnClickListener(this);
        showTopLocationing(false);
        setSwitchPageTab(viewModel.pageFlag);
        setSwitchButton(viewModel.pageFlag);
        checkSavePowerBtnEnable();
        // Until this runs, markers would use the 100 and 200 px defaults.
        MARKER_SIZE= getResources().getDimensionPixelSize(R.dimen.dp_70);
        lbsMarkerSize= getResources().getDimensionPixelSize(R.dimen.dp_140);

        initFragmentPage();
    }
    /**
     * Resets the map-ready and marker-added flags so the next map gets fresh markers. It marks the
     * first entry and copies uid and device from the host activity before the view model
     * initialises its own data.
     */
    private void initExralData(){
        isMapHasReady = false;
        isMarkerAdded = false;
        isLbsMarkerAdded =false;
        isStartMarkerAdded = false;
        viewModel.isFirstIntoPet = true;
        if(getActivity() != null){
            viewModel.selectUidStr = ((LiveActivity)getActivity()).uid;
            viewModel.currDevice = ((LiveActivity)getActivity()).device;
        }
        viewModel.initExralData();
    }

    /**
     * Hands the current fence, anti-lost and mode state to PetEleFenceActivity. The LatLng_data
     * extra is added only when the pet's GPS position is valid, so the receiver must cope without
     * it.
     */
    private void gotoAntiLostPage() {
        Intent mIntent = new Intent();
        mIntent.putExtra("uid",viewModel.selectUidStr);
        mIntent.putExtra("ele_fence_mode",viewModel.eleFenceState);
        mIntent.putExtra("anti_lost_mode",viewModel.antiLostState);
        mIntent.putExtra("sit_walk_mode",viewModel.petMode);
        if (MapUtils.isGpsOk(viewModel.currPetGpsLatLng)){
            mIntent.putExtra("LatLng_data",new LocationGPSBean(viewModel.currPetGpsLatLng.latitude,viewModel.currPetGpsLatLng.longitude));
        }
        mIntent.setClass(getActivity(), PetEleFenceActivity.class);
        startActivity(mIntent);
        LogUtils.dTag(TAG,"gotoAntiLostPage antiLostFlag ="+viewModel.eleFenceState+",petMode="+viewModel.petMode+",currPetGpsLatLng="+viewModel.currPetGpsLatLng);
    }

    /**
     * When the map_guard child is not found, nothing happens and onMapReady is never called.
     * getMapAsync delivers the map to onMapReady on the main thread.
     */
    public void initMapStart() {
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_guard);
        LogUtils.iTag(TAG,"initMapStart ,"
                +"sharedViewModel==null?"+(sharedViewModel ==null)+","
                +"mapFragment==null?"+(mapFragment==null)
                +",isNeedReDoMapInit="+isNeedReDoMapInit);

        if(mapFragment!=null  ){ //显示后再 onMapReady()
            mapFragment.getMapAsync(this);
        }
    }

    /**
     * Order matters here. The map is stored and its type set, then listeners are attached and
     * overlays cleared, and only after that does the view model start loading. Its first results
     * then land on a ready, empty map.
     */
    @Override
    public void onMapReady(GoogleMap aMap) {
        mMap = aMap;
        // Read from stored config with a default of 1. A stored 0 (MAP_TYPE_NONE) is raised to 1,
        // so the map always has tiles. For example, a stored 0 becomes MAP_TYPE_NORMAL.
        mMapType = getHelper().getIntConfig("MAP_TYPE", 1);
        LogUtils.iTag(TAG,"onMapReady =============mMapType="+mMapType);
        if (mMapType == 0){
            mMapType =1;
        }
        mMap.setMapType(mMapType);
        mMap.getUiSettings().setMapToolbarEnabled(false);
        isMapHasReady = true;

        // True only when both fine and coarse location are granted. The request's callbacks only
        // log, so the grant is not acted on here.
        hasLocation = PermissionUtils.isGranted(Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION);

        if (!hasLocation){
            requestPermission();
        }

        setupMapListeners();
        initMarker();
        viewModel.startInitTask();

    }
    private void requestPermission() {
        PermissionUtils.permission(Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION) //授权一次请求多个权限
                .callback(new PermissionUtils.SimpleCallback() {
                    @Override
                    public void onGranted() {
                        LogUtils.dTag(TAG,"onGranted");
                    }

                    @Override
                    public void onDenied() {
                        LogUtils.dTag(TAG,"onDenied");
                    }
                })
                .request();
    }
    /**
     * 设置地图监听
     */
    private void setupMapListeners() {
        // 监听用户开始触摸或移动地图的事件
        mMap.setOnCameraMoveStartedListener( new GoogleMap.OnCameraMoveStartedListener() {

            @Override
            public void onCameraMoveStarted(int reason) {
                isMapDragging = true;
            }
        });

        // 监听当用户的操作导致地图拖动已取消时
        mMap.setOnCameraMoveCanceledListener( new GoogleMap.OnCameraMoveCanceledListener() {

            @Override
            public void onCameraMoveCanceled() {
                isMapDragging = false;
            }
        });

        // Rotating the compass icon by minus the bearing keeps it pointing north. For example, a
        // bearing of 30° rotates the icon by -30°.
        mMap.setOnCameraMoveListener(() -> {//地图移动 时 更新指南针
            CameraPosition position = getMap(PetGuardMapFragment.this).getCameraPosition();
            binding.ivOrientation.setRotation(-position.bearing);
        });
        mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                isMapDragging = false;
            }
        });
        enableMyLocation();
    }

    private boolean isMapDarkMode() {
        return mMap != null && mMap.getMapType() != GoogleMap.MAP_TYPE_NORMAL;
    }

    private void isMarkerVisibleInScreen() {
        if (mMap != null && mMarker != null) {
            LatLng position = mMarker.getPosition();
            mMap.getProjection().toScreenLocation(position);
            return;
        }
        isMarkerVisibleInScreen = false;
    }

    /**
     * The fill colour comes from the current map type through isMapDarkMode when the posted task
     * runs. The argument is only written to the log.
     */
    public void setCircleColor(boolean isDarkMode){
        LogUtils.dTag(TAG,"setCircleColor isNight="+isDarkMode);
        if (mMap == null){
            return ;
        }
        mUihandler.post(()->{
            try {
                if (mFenceCircle !=  null){
                    int color = getActivity().getResources().getColor(isMapDarkMode() ? R.color.brown_8BBDFF_b2:R.color.brown_C2F3_4c);
                    mFenceCircle.setFillColor(color);
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        });
    }

    /**
     * Replaces the fence circle with one of radius metres around point. The stroke is transparent,
     * so only the fill shows, and the fill shade follows the map type. Nothing is drawn while the
     * map is null or the point fails isGpsOk.
     */
    public void drawCircle(LatLng point , double radius) {//画圆圈 围栏
        if (mMap == null || !MapUtils.isGpsOk(point)){
            return ;
        }
        mUihandler.post(()->{
            if (mFenceCircle != null ){
                mFenceCircle.remove();
            }
            LatLng fomatLatLng = new LatLng(point.latitude,point.longitude);
            LogUtils.dTag(TAG, "更新电子围栏显示 r="+radius+",fomatLatLng="+fomatLatLng.toString());
            // getActivity() is read inside the posted task, so the fragment must still be attached
            // when it runs.
            int fillColor = getActivity().getResources().getColor(isMapDarkMode() ? R.color.brown_8BBDFF_b2:R.color.brown_C2F3_4c);
            try {
                mFenceCircle = mMap.addCircle(new CircleOptions() //圆心
                        .center(fomatLatLng)
                        // 半径，单位米
                        .radius(radius)
                        .fillColor(fillColor)
                        .strokeColor(getActivity().getResources().getColor(R.color.transparent))
                        .strokeWidth(5)
                        .zIndex(5));
            }catch (Exception e){
                e.printStackTrace();
            }

        });
    }
    /**
     * Draws a marker, not a circle. The icon variant is picked from the map type only when the
     * marker is created, so a later map type change keeps the old icon until it is recreated.
     */
    public void drawCircleLbs(LatLng newPoint) {//lbs定位标记
        if (mMap == null || !MapUtils.isGpsOk(newPoint)){
            return ;
        }
        mUihandler.post(() -> {
            if (mLbsMarker != null && isLbsMarkerAdded){
                LogUtils.dTag(TAG,"drawCircleLbs  setPosition :"+newPoint);
                mLbsMarker.setPosition(newPoint);
            }else {
                LogUtils.dTag(TAG," drawCircleLbs add :"+newPoint);
                if (mLbsMarker != null){
                    mLbsMarker.remove();
                }
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pet_marker_circle_lbs4);
                if (mMap.getMapType() != GoogleMap.MAP_TYPE_NORMAL){
                    bitmap =  BitmapFactory.decodeResource(getResources(), R.drawable.pet_marker_circle_lbs3);
                }
                BitmapDescriptor myLocationIcon = resizeMarkerIcon(bitmap,lbsMarkerSize,lbsMarkerSize);

                mLbsMarker = mMap.addMarker(new MarkerOptions()
                        .position(newPoint)
                        .title("")
                        .icon(myLocationIcon)
                        .anchor(0.5f,0.5f)
                        .zIndex(8.0f)
                );
                isLbsMarkerAdded = true;
            }
            if (mLbsMarker != null){
                mLbsMarker.setVisible(true);
            }
        });
    }

    /**
     * The radius is read from viewModel.mLbsCircleRadius when the posted task runs, not when this
     * is called. The isShowCircleLbs_big flag it sets blocks the small LBS marker in the GPS and
     * page observers.
     */
    public void drawCircleLbs_big(LatLng point ) {//画圆圈 lbs定位范围

        if (mMap == null || !MapUtils.isGpsOk(point) ){
            return ;
        }

        mUihandler.post( () -> {
            if (mCircle_Lbs != null ){//重新生成最新的圆圈
                mCircle_Lbs.remove();
            }
            LatLng userLBS = new LatLng(point.latitude,point.longitude);
            LogUtils.dTag(TAG, "更新lbs 圆圈 显示 r="+viewModel.mLbsCircleRadius+",fomatLatLng="+userLBS.toString());
            try {
                mCircle_Lbs = mMap.addCircle(new CircleOptions()
                        //圆心位置经纬度，根据lat lng 数值构造
                        .center(userLBS)
                        // 半径，单位米
                        .radius(viewModel.mLbsCircleRadius)
                        .fillColor(getActivity().getResources().getColor(R.color.skin_color_customer_service_top_bg))
                        .strokeColor(getActivity().getResources().getColor(R.color.blue_4d))

                        .strokeWidth(10)

                        .strokePattern(DASHED_LINE_PATTERN)//虚线边框

                        .zIndex(2));
            }catch (Exception e){
                e.printStackTrace();
            }
            viewModel.isShowCircleLbs_big = true;
        });
    }

    /**
     * lastShowPoint is updated right away, while the marker and camera change later on the
     * handler. Code that reads lastShowPoint just after this call already sees the new point.
     */
    private void startLocalGpsStation(LatLng newPoint,boolean needMove){
        if (!MapUtils.isGpsOk(newPoint)){
            return ;
        }
        mUihandler.post(()->{
            LogUtils.dTag(TAG,"定位显示 start LocalGpsStation "+newPoint+",name="+viewModel.petName+",isFirstGetGpsData="+viewModel.isFirstGetGpsData+",needMove="+needMove);
            if (needMove){
                moveToLocation(newPoint);
            }
            updateMarkersMap(newPoint);
            if (viewModel.isOnWalkingMode()){
                drawGpsPath();
            }else {
                viewModel.isOnSittingMode();
            }
        });
        viewModel.lastShowPoint = newPoint;
    }

    /**
     * Animates to zoom 18 around the point. An invalid point, or a detached fragment, only logs.
     */
    public void moveToLocation(LatLng latLng) {
        if (MapUtils.isGpsOk(latLng) && getActivity()!= null){
            LogUtils.dTag(TAG,"移动到某个坐标   moveToLocation ：" + latLng.toString());
            mUihandler.post(()->{
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18f));
            });
        }else {
            LogUtils.dTag(TAG,"moveToLocation()  locatin.latitude ==0 && locatin.longitude=0 retrun");
        }

    }

    private void drawGpsPath() {
        if (mMap == null){
            LogUtils.dTag(TAG,"draw GpsPath() end mMap == null");
            return;
        }
        polyLineToMap(viewModel.getLatlngListFromAllTrack());
    }

    /**
     * Draws one polyline of all points that pass isGpsOk, after removing the old lines. For
     * example, 5 points with one invalid give a 4-point line while the log reports size 5. With no
     * valid points, no line is added.
     */
    private void polyLineToMap(List<LatLng> latLngList) {
        clearGpsPath();
        mPolyline = new ArrayList<>();
        PolylineOptions polylineOptions = new PolylineOptions()
                .width(10.0f)
                .color(getResources().getColor(R.color.skin_color_primary_blue_00c2f3));
        for (LatLng latLng : latLngList) {
            if (MapUtils.isGpsOk(latLng)){
                polylineOptions.add(latLng);
            }
        }
        if (!polylineOptions.getPoints().isEmpty()){
            mPolyline.add(mMap.addPolyline(polylineOptions));
        }
        LogUtils.dTag(TAG,"draw GpsPath() end 有轨迹数据 size:"+latLngList.size());
    }

    /**
     * Scales to exactly width by height without keeping the aspect ratio. A null bitmap or a
     * scaling failure returns null, and callers then add no marker.
     */
    private BitmapDescriptor resizeMarkerIcon(Bitmap bitmap, int width, int height) {
        if (bitmap == null){
            return null;
        }
        try {
            return BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(bitmap, width, height, false));
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Turning power save off applies at once. Turning it on while picLocationState is 1 goes
     * through a confirm dialog first. Otherwise it is applied at once and the item's highlight is
     * refreshed from isSavePowerMode.
     */
    private void clickSavePowerMode() {
        if (viewModel.isSavePowerMode){
            viewModel.setOpenLowPowerMode(false);//关闭低功耗模式，立即同步到 视图并 生效
            setTextAndIconSellect(binding.tvPetPowerSaveName,binding.ivPetPowerSaveIcon,viewModel.isSavePowerMode);
        }else {
            if (viewModel.picLocationState == 1){
                showOpenLowPowerDialog();
            }else {
                viewModel.setOpenLowPowerMode(true);//开启低功耗模式 ，立即同步到 视图并 生效
                setTextAndIconSellect(binding.tvPetPowerSaveName,binding.ivPetPowerSaveIcon,viewModel.isSavePowerMode);
            }
        }
    }

    /**
     * 开启低功耗模式的提示弹窗
     */
    private void showOpenLowPowerDialog() {
        // The confirm button both sets power-save mode and refreshes the item. The dialog has no
        // cancel action, and it is dismissed through the shared showTipDialog field.
        if (showTipDialog != null && showTipDialog.isShowing()){
            showTipDialog.dismiss();
        }
        showTipDialog = DialogUtil.getInstance().showCommTipDialog(getActivity(), getString(R.string.player_ptz_ai_track_dialog_title),
                getString(R.string.player_power_saving_mode_tip2), null, getString(R.string.comm_ok), null,
                v -> {
                    showTipDialog.dismiss();
                    viewModel.setOpenLowPowerMode(true);
                    mUihandler.post(() -> {
                        setTextAndIconSellect(binding.tvPetPowerSaveName,binding.ivPetPowerSaveIcon,viewModel.isSavePowerMode);
                    });
                });
    }

    /**
     * On page 1 the button reads stop in red while sitting and anti-lost in yellow otherwise. On
     * page 3 it reads stop in red while walking and walk the pet in yellow otherwise.
     */
    private void setSwitchButton(int pageFlag){
        LogUtils.dTag(TAG,"setSwitchButton page="+pageFlag+",antiLostFlag="+viewModel.eleFenceState+",walkingFlag="+viewModel.walkingState+",petMode="+viewModel.petMode);
        if (pageFlag == 1){
            if (viewModel.isOnSittingMode()){
                binding.btnPetAntilostMode.setText(getString(R.string.player_stop));
                binding.btnPetAntilostMode.setBackgroundResource(R.drawable.ic_pet_btn_bg_red);
            }else {
                binding.btnPetAntilostMode.setText(getString(R.string.player_anti_lost));
                binding.btnPetAntilostMode.setBackgroundResource(R.drawable.ic_pet_btn_bg_yellow);
            }
        }else if (pageFlag == 3){
            if (viewModel.isOnWalkingMode()){
                binding.btnPetAntilostMode.setText(getString(R.string.player_stop));
                binding.btnPetAntilostMode.setBackgroundResource(R.drawable.ic_pet_btn_bg_red);
            }else {
                binding.btnPetAntilostMode.setText(getString(R.string.player_walk_the_pet));
                binding.btnPetAntilostMode.setBackgroundResource(R.drawable.ic_pet_btn_bg_yellow);
            }
        }
    }

    public void removeCircleLbs() {
        mUihandler.post( () -> {//隐藏lbs标记
            if(mLbsMarker!=null) {
                mLbsMarker.setVisible(false);
            }
        });
    }
    /**
     * Also clears viewModel.isShowCircleLbs_big, which lets the small LBS marker be drawn again.
     */
    private void removeCircleLbs_big() {//去除大圈圈
        LogUtils.dTag(TAG, " removeCircleLbs");
        mUihandler.post( () -> {//去除大圈圈
            if(mCircle_Lbs!=null) {
                mCircle_Lbs.remove();
            }
            viewModel.isShowCircleLbs_big = false;
        });
    }
    public void removeCircle( ) {//去除电子围栏
        mUihandler.post( () -> {
            if(mFenceCircle!=null) {
                mFenceCircle.remove();

            }
        });
    }


    /**
     * Runs synchronously, since callers such as startLocalGpsStation already call it from a posted
     * task. The icon is the pet picture from the view model, or the default paw drawable when that
     * is null, scaled to MARKER_SIZE.
     */
    private void updateMarkersMap(LatLng newPoint) {
        if (mMap == null || !MapUtils.isGpsOk(newPoint)){
            LogUtils.eTag(TAG,"update Markers () 错误mMap == null");
            return ;
        }
        if (mMarker != null  && isMarkerAdded) {//修改位置
            LogUtils.dTag(TAG,"update Markers  setPosition： "+newPoint);
            mMarker.setPosition(newPoint);
        } else {
            LogUtils.dTag(TAG,"addMarker， isMapDragging="+isMapDragging+","+newPoint);
            if (mMarker != null ){
                mMarker.remove();
            }
            Bitmap bitmapForSize = viewModel.getIcPet();
            if (bitmapForSize == null){
                bitmapForSize = BitmapFactory.decodeResource(getResources(), R.drawable.ic_pet_paw_in_map_blue2);
            }

            if (bitmapForSize != null) {
                BitmapDescriptor bitmapDescriptor = resizeMarkerIcon(bitmapForSize,MARKER_SIZE,MARKER_SIZE);
                if (bitmapDescriptor != null) {
                    mMarker = mMap.addMarker(new MarkerOptions()
                            .position(newPoint)
                            .title("")
                            .icon(bitmapDescriptor)
                            .anchor(0.5f, 0.5f)
                            .zIndex(10.0f)
                    );
                    isMarkerAdded = true;
                }
            }
        }
        mMarker.setVisible(true);
    }

    /**
     * Removal and flag reset happen together on the handler, so the next updateMarkersMap after
     * them adds a new marker.
     */
    public void clearCurrentMarker() {
        if (mMarker != null  ) {
            mUihandler.post( () -> {
                mMarker.remove();
                isMarkerAdded = false;
            });
        }

    }

    /**
     * Removes the lines from the map but keeps the list. polyLineToMap replaces it on the next
     * draw.
     */
    public void clearGpsPath() {
        LogUtils.dTag(TAG,"清空轨迹 ");
        if(mPolyline!= null){
            try {
                for (Polyline polyline : mPolyline) {
                    polyline.remove();
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops all pending posts, including queued overlay edits, a delayed initMapStart, the 500
        // ms path draw and the 1 s close-walking follow-up.
        mUihandler.removeCallbacksAndMessages(null);
    }

    /**
     * Acts only while the host shows the pet recorder. Resetting the three added flags makes the
     * next position updates add fresh markers instead of moving ones from an earlier map.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(getActivity() != null){
            boolean isOnShowPet = ((LiveActivity)getActivity()).isPetRecorderShow();
            LogUtils.dTag(TAG,"onResume(),-------isOnShowPet="+isOnShowPet+",isMapHasReady="+isMapHasReady+",curr track_id="+viewModel.currWalkingTrackId+",petMode="+viewModel.petMode);
            if(isOnShowPet ){
                if (isNeedReDoMapInit){
                    isNeedReDoMapInit = false;
                    mUihandler.postDelayed(() -> {
                        initMapStart();
                    },50);
                }
                isMarkerAdded = false;
                isStartMarkerAdded = false;
                isLbsMarkerAdded = false;
                viewModel.onResumeDoingTask();
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if(getActivity() != null){
            LogUtils.dTag(TAG,"onPause(),-------isOnShowPet="+((LiveActivity)getActivity()).isPetRecorderShow());
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }



    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtils.dTag(TAG,"onHiddenChanged() "+((hidden) ? "hidden" : "visible"));
    }



    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtils.dTag(TAG,"setUserVisibleHint(),isVisibleToUser="+isVisibleToUser);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Order: the shared view model, then data and layout setup. All buttons are disabled until the
     * login callback from registerRxBus enables them, and the live-video button is set up last.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(getActivity() != null){
            sharedViewModel = ((LiveActivity)getActivity()).getViewModel();
        }
        initExralData();
        initLayoutView(savedInstanceState);
        disableAllButtons(true);
        showOrHideLiveVideoButton(true);
    }


    /**
     * The back buttons hide the recorder fragment. The locate button tries lastShowPoint, then the
     * pet's last GPS, then the phone position, and does nothing when none is valid. The compass
     * resets the bearing to 0 over 600 ms, keeping the target, zoom and tilt.
     */
    @Override
    public void onClick(View v) {
        if (binding.mapBtnRl == v || binding.mapImgBack == v ) {
            if (getActivity() != null){
                ((LiveActivity)getActivity()).showHidePetRecorderFragment(null);
            }
        } else if (binding.ivLocationHere == v){//回到设备位置
            if(MapUtils.isGpsOk( viewModel.lastShowPoint)){
                LogUtils.dTag(TAG,"onClick()左下角，回到宠物位置 lastShowPoint="+viewModel.lastShowPoint);
                moveToLocation(viewModel.lastShowPoint);
            }else if (MapUtils.isGpsOk(viewModel.currPetGpsLatLng)){
                moveToLocation(viewModel.currPetGpsLatLng);
                LogUtils.dTag(TAG,"onClick()左下角，回到上一次宠物gps位置 currPetGpsLatLng="+viewModel.currPetGpsLatLng);
            }else if (MapUtils.isGpsOk(viewModel.lastPhoneLatLng)){
                LogUtils.dTag(TAG,"onClick()左下角，回到手机位置。因为没有设备位置");
                moveToLocation(viewModel.lastPhoneLatLng);
            }
        }else if (binding.ivOrientation == v){//回到正北朝向
            if (mMap!= null){
                CameraPosition position = mMap.getCameraPosition();
                CameraPosition newPosition = new CameraPosition(position.target, position.zoom, position.tilt, 0f);
                mMap.animateCamera(CameraUpdateFactory.newCameraPosition(newPosition),600,null);
            }
        }
    }

    /**
     * Shown when the device reports low battery. Its button opens the low-power screen with the
     * current mode, fence state and track id, using an empty id when there is none.
     */
    private void showPetLowPowerDialog(){
        DialogUtil.getInstance().showCommTipDialog(getContext(),
                R.drawable.comm_ic_warning,
                getString(R.string.player_ptz_ai_track_dialog_title),
                getString(R.string.player_low_battery_tip4),
                null,
                getString(R.string.player_enter_low_power_mode),
                null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogUtils.dTag(TAG,"goto PetRecorderLowPowerActivity");
                        String trackId = viewModel.currWalkingTrackId;
                        if (trackId == null){
                            trackId = "";
                        }
                        ARouter.getInstance().build("/player/petRecorder/lowPower")
                                .withString("device_uid",viewModel.selectUidStr)
                                .withString("uid",viewModel.selectUidStr)
                                .withInt("sit_walk_mode",viewModel.petMode)

                                .withString("track_id_mode",trackId)
                                .withBoolean("is_fence_open", viewModel.eleFenceState == 1)
                                .withBoolean("pet_low_power_return_to_device_list", true)
                                .navigation();
                    }
                });
    }
    /**
     * Confirming the switch from sitting goes to showWalkingGPSDialog, which starts walking at
     * once.
     */
    private void showCloseSitOpenWalkDialog() {
        if (showTipDialog != null && showTipDialog.isShowing()){
            showTipDialog.dismiss();
        }
        showTipDialog = DialogUtil.getInstance().showCommTipDialog(getActivity(), null,
                getString(R.string.player_anti_lost_tip),
                getString(R.string.comm_cancel), getString(R.string.comm_ok),
                v -> showTipDialog.dismiss(), v ->{
                    showTipDialog.dismiss();
                    showWalkingGPSDialog();
                });
    }
    /**
     * After confirmation, walking is closed and a wait dialog shown. One second later the dialogs
     * are closed, the walking overlays removed and the fence screen opened. onStop in between
     * cancels that follow-up.
     */
    private void showCloseWalkingOpenSittingDialog() {
        if (showTipDialog != null && showTipDialog.isShowing()){
            showTipDialog.dismiss();
        }
        showTipDialog = DialogUtil.getInstance().showCommTipDialog(getActivity(), null,
                getString(R.string.player_walk_the_pet_tip),
                getString(R.string.comm_cancel), getString(R.string.comm_ok),
                v -> showTipDialog.dismiss(), v ->{
                    showWaitDialog();
                    LogUtils.iTag(TAG,"遛宠 关闭遛宠 petMode="+viewModel.petMode);
                    viewModel.closeWalking();

                    mUihandler.postDelayed(() -> {
                        if (showTipDialog != null && showTipDialog.isShowing()){
                            showTipDialog.dismiss();
                        }
                        dismissDialog();
                        clearGpsPath();
                        removeStartWalkingIcon();
                        setSwitchButton(viewModel.pageFlag);
                        gotoAntiLostPage();
                    },1000);
                });
    }

    /**
     * Walking starts right after the information dialog is shown, without waiting for its OK
     * button.
     */
    private void showWalkingGPSDialog() {
        if (showTipDialog != null && showTipDialog.isShowing()){
            showTipDialog.dismiss();
        }
        showTipDialog = DialogUtil.getInstance().showCommTipDialog(getActivity(), getString(R.string.player_pet_walk_mode_tip),
                getString(R.string.comm_ok),
                v -> showTipDialog.dismiss());

        startWalkingPet();
    }

    /**
     * Local state changes first: fence off, overlays cleared, device track emptied and start
     * marker reset. Then a new track id is made and mode 4 is requested from the server. The
     * request carries track_id as returned, while currWalkingTrackId is replaced only by a
     * non-null id.
     */
    private void startWalkingPet(){
        viewModel.walkingState = 1;
        viewModel.eleFenceState = 0;//关闭围栏
        removeCircle();//隐藏围栏
        removeCircleLbs();
        viewModel.devTrackPathGpsList.clear();
        initWalkingStartIcon();
        drawGpsPath();
        viewModel.startCountLocationing();
        checkShowTopTipsLocation();
        String track_id = AppCommonConvertUtils.getRandomAndUtcTrackId();
        if (track_id != null){
            viewModel.currWalkingTrackId = track_id;
        }
        LogUtils.iTag(TAG,"开启遛宠模式 walkingState="+viewModel.walkingState + ",isSavePowerMode="+viewModel.isSavePowerMode+",new track_id="+track_id);
        // Set before the request so it matches the rule in setModeSuccessData that mode 4 means
        // power save is on.
        viewModel.isSavePowerMode = true;
        viewModel.setPetCurrModeData(4,0,0,track_id);

    }
    public void initFragmentPage(){
        LogUtils.dTag(TAG,"setUserVisibleHint(),selectUidStr="+viewModel.selectUidStr);
    }


    /**
     * Disabling sets enabled false and alpha 0.3 on the tab, power-save, setting, main and live
     * items. Enabling sets enabled true and alpha 1.0.
     */
    private void disableAllButtons(boolean disable) {
        // 设置透明度来模拟禁用效果
        float alpha = disable ? 0.3f : 1.0f;
        boolean clickable = !disable;
        binding.rlPetSittingItem.setEnabled(clickable);
        binding.rlPetWalkingItem.setEnabled(clickable);
        binding.rvPetPowerSaveItem.setEnabled(clickable);
        binding.rvPetSettingItem.setEnabled(clickable);
        binding.btnPetAntilostMode.setEnabled(clickable);
        binding.btnLiveVideo.setEnabled(clickable);

        LogUtils.dTag(TAG, "disableAllButtons rlLiveVideo clickable=" + clickable);

        binding.ivPetSittingIcon.setAlpha(alpha);
        binding.tvPetSittingName.setAlpha(alpha);
        binding.ivPetWalkingIcon.setAlpha(alpha);
        binding.tvPetWalkingName.setAlpha(alpha);
        binding.ivPetPowerSaveIcon.setAlpha(alpha);
        binding.tvPetPowerSaveName.setAlpha(alpha);
        binding.ivPetSettingIcon.setAlpha(alpha);
        binding.tvPetSettingName.setAlpha(alpha);
        binding.btnPetAntilostMode.setAlpha(alpha);
        // 直播键
        binding.ivLiveVideoIcon.setAlpha(alpha);
        binding.tvLiveVideoName.setAlpha(alpha);
    }

    /**
     * The arguments are ignored. Each login callback only re-enables all buttons.
     */
    private void DeviceLoginCallbackToUiInterface(String did, byte[] function, byte[] ex_function_1, String APName) {
        disableAllButtons(false);
    }

    /**
     * The live-video entry replaces the map back button only when isShow is true and
     * LivePlayerManager.sIsPetGuardFullScreen is set. Without an attached activity, nothing
     * changes.
     */
    public void showOrHideLiveVideoButton(boolean isShow){
        if (getActivity() != null){
            if (isShow && LivePlayerManager.sIsPetGuardFullScreen){
                binding.rlLiveVideo.setVisibility(View.VISIBLE);
                binding.mapBtnRl.setVisibility(View.GONE);
            }else {
                binding.rlLiveVideo.setVisibility(View.GONE);
                binding.mapBtnRl.setVisibility(View.VISIBLE);
            }
        }

    }

    public void removeStartWalkingIcon(){
        if (startMarker != null ){
            startMarker.setVisible(false);
        }
    }

    /**
     * All three subscriptions observe on the main thread and are kept through addSubscribe, so
     * they can touch views and the map directly.
     */
    @Override
    public void registerRxBus() {
        LogUtils.dTag(TAG,"registerRxBus");
        addSubscribe(RxBus.getDefault().toObservable(PlayerEventOnGetPetMapType.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PlayerEventOnGetPetMapType>(){
                    @Override
                    public void accept(PlayerEventOnGetPetMapType eventOnGetPetMapType) {
                        LogUtils.dTag(TAG,"OnGetPetMapType   set map type="+eventOnGetPetMapType.getType());
                        // A type of 0 is ignored. A nonzero type is stored at once. With a ready
                        // map it is applied and the fence recoloured. Otherwise a map re-init is
                        // flagged, but onMapReady then takes the type from stored config instead.
                        if (eventOnGetPetMapType.getType() != 0){
                            mMapType = eventOnGetPetMapType.getType();
                            GoogleMap map = getMap(PetGuardMapFragment.this);
                            if (map != null && isMapHasReady) {
                                map.setMapType(mMapType);//按设备同步地图模式
                                setCircleColor(isMapDarkModeOf(PetGuardMapFragment.this));//重绘圆圈颜色
                            } else {
                                // 记录标志，稍后重新初始化地图
                                LogUtils.wTag(getTag(PetGuardMapFragment.this),"mMap or event is null, cannot set map type");
                                setNeedReDoMapInit(PetGuardMapFragment.this, true);
                            }
                        }
                    }
                }));
        addSubscribe(RxBus.getDefault().toObservable(PlayerEventReceivePetLowPowerFromDevice.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(info -> {
                    // The low-power flag is always set. The dialog appears only while the host
                    // LiveActivity reports the pet map as visible.
                    viewModel.isLowPowerState = true;
                    if (getActivity() instanceof LiveActivity && ((LiveActivity) getActivity()).isPetMapIsVisible()){
                        showPetLowPowerDialog();
                    }
                }));
        // Subscribed through toObservableSticky. Each delivered login event re-enables the buttons
        // that onViewCreated disabled.
        addSubscribe(RxBus.getDefault().toObservableSticky(PlayerEventClientLoginCB.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(playerEventClientLoginCB -> DeviceLoginCallbackToUiInterface(
                        playerEventClientLoginCB.getDid(),
                        playerEventClientLoginCB.getFunction(),
                        playerEventClientLoginCB.getEx_function_1(),
                        playerEventClientLoginCB.getIccid()
                )));

    }

    /**
     * Checks only fine location. With it granted, the blue my-location dot is turned on, the
     * built-in location button hidden, and the first fix kept as the phone position that the
     * locate button falls back to.
     */
    private void enableMyLocation() {

        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (mMap != null) {
                mMap.setMyLocationEnabled(true);
                mMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {//定位成功的回调
                    @Override
                    public void onMyLocationChange(Location location) {
                        Log.i(getTag(PetGuardMapFragment.this),"onMyLocationChange ");
                        // Only the first fix is stored, because mLocation is never reset in this
                        // class. Later fixes leave lastPhoneLatLng as it was.
                        if (getLocation(PetGuardMapFragment.this) == null){
                            setLocation(PetGuardMapFragment.this,location);
                            viewModel.lastPhoneLatLng = new LatLng(location.getLatitude(),location.getLongitude());
                        }
                    }
                });
                mMap.getUiSettings().setMyLocationButtonEnabled(false);
            }
        }
    }

}
