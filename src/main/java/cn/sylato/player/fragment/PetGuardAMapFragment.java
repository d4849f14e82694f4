/*
 * Shows a pet tracker's position on an AMap map inside LiveActivity and drives the sitting (fence)
 * and walking pages from LiveData published by PetGuardViewModel. Observers in initViewObservable
 * react to mode, GPS and fence results by drawing or removing overlays: the pet marker, the small
 * LBS marker, the dashed LBS circle, the fence circle, the walking start marker and the track
 * polyline. Many of these map edits go through mMapView.post, so they run on the view's queue
 * after the current work. onViewCreated must run initExralData before initLayoutView, which
 * creates the MapView and calls onMapReady, which in turn starts phone location and
 * viewModel.startInitTask. RxBus events change the map type, warn of low battery and re-enable the
 * buttons after device login.
 */
package cn.sylato.player.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.sylato.base.BaseCommFragment;
import cn.sylato.bean.DeviceInfo;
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
import cn.sylato.util.BitmapUtil;
import cn.sylato.util.UbiaUtil;

import com.alibaba.android.arouter.launcher.ARouter;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.cysatec.deviceHandle.LivePlayerManager;
import com.cysatec.widget.DialogUtil;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.google.android.gms.maps.model.LatLng;
import com.steelmate.androidbleadvertisesettings.AppCommonConvertUtils;
import com.sylato.util.MapUtils;
import com.eldania.uboxpro.databinding.PlayerFragmentPetGuardAmapBinding;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class PetGuardAMapFragment extends BaseCommFragment<PlayerFragmentPetGuardAmapBinding, PetGuardViewModel> implements View.OnClickListener, LocationSource, AMapLocationListener {
    /**
     * Log tag combines the class name with this instance's hash code in hex, so log lines from two
     * fragment instances can be told apart.
     */
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    private DeviceInfo deviceInfo;
    /**
     * Activity-wide view model taken from LiveActivity in onViewCreated.
     */
    private LiveActivityViewModel sharedViewModel;
    private MapView mMapView;
    private AMap mAMap;
    /**
     * Pet position marker; created on first use by updateMarkersMap and afterwards moved in place
     * while isMarkerAdded is true.
     */
    private Marker mMarker;
    /**
     * Small LBS marker drawn by drawCircleLbs; removeCircleLbs only hides it, so the same object
     * is moved and shown again later.
     */
    private Marker mLbsMarker;
    /**
     * Polylines of the current walking track; null until the first polyLineToMap, and each draw
     * clears the list first, so it holds at most one line after a draw.
     */
    private List<Polyline> mPolyline;
    /**
     * mFenceCircle is the electronic-fence area from drawCircle; mCircle_Lbs is the dashed circle
     * from drawCircleLbs_big, whose presence is mirrored in viewModel.isShowCircleLbs_big.
     */
    private Circle mFenceCircle, mCircle_Lbs;
    /**
     * Walking start marker; removeStartWalkingIcon hides it rather than removing it.
     */
    private Marker startMarker;
    /**
     * Holds the current mode-switch confirmation dialog; each show method dismisses a visible
     * previous one before creating a new one.
     */
    private Dialog showTipDialog;
    /**
     * Kept apart from showTipDialog so the low-battery warning replaces only an earlier
     * low-battery warning, not a mode dialog.
     */
    private Dialog showTopTipsDialog;
    /**
     * Written by isMarkerVisibleInScreen() from the marker's projected screen position.
     */
    private boolean isMarkerVisibleInScreen = true;
    private boolean hasLocation;//是否获取手机定位权限
    /**
     * These three flags say whether the matching marker object is live on the current map. When a
     * flag is false, the next draw removes any old object and adds a new one instead of moving it.
     * They are reset in initExralData and onResume, so markers are rebuilt after the map resumes.
     */
    boolean isMarkerAdded = false;
    boolean isStartMarkerAdded = false;
    boolean isLbsMarkerAdded = false;

    /**
     * Callback handed in by AMap through activate; cleared in deactivate.
     */
    LocationSource.OnLocationChangedListener mListener;
    /**
     * Phone location client; created lazily by setLocation and destroyed in deactivate, so a null
     * value means the next setLocation starts a new one-shot fix.
     */
    AMapLocationClient mlocationClient;
    AMapLocationClientOption mLocationOption;
    /**
     * Last successful phone fix received in onLocationChanged.
     */
    private AMapLocation mAMapLocation;

    // 增加dimen来控制 地图上宠物marker的大小
    private int MARKER_SIZE = 100;
    // Lbs小圆圈图标的尺寸
    private int lbsMarkerSize = 200;

    @Override
    public int initContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return R.layout.player_fragment_pet_guard_amap;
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
    public void onStop() {
        super.onStop();
        // Drops delayed work posted to mUihandler, such as the 500 ms track redraw and the
        // one-second close-walking step, so neither runs while the fragment is stopped.
        mUihandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void initViewObservable() {
        // Observers are bound to this fragment's lifecycle, so each one fires only while the
        // fragment is at least started.
        super.initViewObservable();
        // Mode query result: on success, pageFlag becomes 3 when walking is active and 1
        // otherwise, and the tab, the action button and the power-save item are refreshed to
        // match. A false result only dismisses the wait dialog.
        viewModel.getModeSuccessData.observe(this, obj -> {
            dismissDialog();
            if (obj) {
                if (viewModel.isOnWalkingMode()) {
                    viewModel.pageFlag = 3;
                    viewModel.isNeedAddServerWalkingData = true; // 起码要读取到 start_point
                    // Walking is already running, so the start marker is rebuilt and the locating
                    // tip text is set.
                    initWalkingStartIcon();
                    checkShowTopTipsLocation();
                } else {
                    viewModel.pageFlag = 1;
                    viewModel.isNeedAddServerWalkingData = false;
                    LogUtils.vTag(TAG, "getModeSuccessData set is NeedAddServerWalkingData =false");
                }
                setSwitchPageTab(viewModel.pageFlag);
                setSwitchButton(viewModel.pageFlag);
                checkSavePowerBtnEnable();
            }
        });
        // GPS update handler. The first update after entry picks one point by a fixed fallback
        // order: fresh device GPS, server track GPS, device LBS, server track LBS, server geo GPS,
        // server device GPS, then server geo LBS or server device LBS. Every choice after fresh
        // device GPS also draws the small LBS marker. Later updates move the marker without
        // recentring unless the walking start point was waiting for a fresh GPS fix.
        viewModel.getGPSSuccessData.observe(this, gpsData -> {
            checkShowTopTipsLocation();
            boolean needMoveMap = false;
            if (viewModel.isFirstGetGpsData) {
                if (MapUtils.isGpsOk(gpsData)) {
                    // A fresh GPS point recentres the map on it and hides any LBS marker.
                    startLocalGpsStation(gpsData, true);
                    removeCircleLbs();
                } else if (MapUtils.isGpsOk(viewModel.serverTrackLastGps)) {
                    LogUtils.iTag(TAG, "从服务端 track数据显示gps=" + viewModel.serverTrackLastGps);
                    startLocalGpsStation(viewModel.serverTrackLastGps, true);
                } else if (MapUtils.isGpsOk(viewModel.currPetLbsLatLng)) {
                    LogUtils.iTag(TAG, "从设备 track数据显示lbs=" + viewModel.currPetLbsLatLng);
                    startLocalGpsStation(viewModel.currPetLbsLatLng, true);
                    drawCircleLbs(viewModel.currPetLbsLatLng);
                } else if (MapUtils.isGpsOk(viewModel.serverTrackLastLbs)) {
                    LogUtils.iTag(TAG, "从服务端 track数据显示lbs=" + viewModel.serverTrackLastLbs);
                    startLocalGpsStation(viewModel.serverTrackLastLbs, true);
                    drawCircleLbs(viewModel.serverTrackLastLbs);
                } else if (MapUtils.isGpsOk(viewModel.serverGeoinfoGps)) {
                    LogUtils.iTag(TAG, "从服务端 设备geo数据显示gps=" + viewModel.serverGeoinfoGps);
                    drawCircleLbs(viewModel.serverGeoinfoGps);
                    startLocalGpsStation(viewModel.serverGeoinfoGps, true);
                } else if (MapUtils.isGpsOk(viewModel.serverDeviceGps)) {
                    LogUtils.iTag(TAG, "使用服务端 geo point的设备位置经纬度gps:" + viewModel.serverDeviceGps);
                    drawCircleLbs(viewModel.serverDeviceGps);
                    startLocalGpsStation(viewModel.serverDeviceGps, true);
                } else {
                    //所有位置都没获取到，只好显示lbs了
                    LatLng lggLatLng2 = null;
                    // Last resort: server geo LBS is preferred over server device LBS, and
                    // whichever is chosen is both shown and marked as LBS.
                    if (MapUtils.isGpsOk(viewModel.serverGeoinfoLbs)) {
                        lggLatLng2 = viewModel.serverGeoinfoLbs;
                    } else if (MapUtils.isGpsOk(viewModel.serverDeviceLbs)) {
                        lggLatLng2 = viewModel.serverDeviceLbs;
                    }
                    startLocalGpsStation(lggLatLng2, true);
                    drawCircleLbs(lggLatLng2);
                    LogUtils.iTag(TAG, "gps为空，启用设备lbs，lbs=" + viewModel.currPetLbsLatLng);
                }

                // 遛宠模式下，在地图上画出轨迹
                if (viewModel.isOnWalkingMode()) {
                    //已经在遛宠模式，则显示出发点
                    initWalkingStartIcon();
                    // Walking mode: the start marker replaces the LBS marker, and server and
                    // device track points are merged; the path is drawn only while server walking
                    // data is wanted.
                    removeCircleLbs();
                    viewModel.initMergeServerAndDeviceTrack();
                    if (viewModel.isNeedAddServerWalkingData) {
                        drawGpsPath();
                    }
                } else {
                    //不在遛宠模式，设备gps不存在，并且围栏是关的。就在地图上不显示lbs
                    if (!viewModel.isGetDevGpsOk && viewModel.isFirstIntoPet && viewModel.eleFenceState != 1) {
                        // On the first entry outside walking mode, with no device GPS and the
                        // fence not on, the LBS marker is hidden.
                        removeCircleLbs();
                    }
                }

                // Clearing both flags after the first pass makes every later update take the else
                // branch below; in this fragment isFirstIntoPet is set true again only by
                // initExralData.
                viewModel.isFirstGetGpsData = false;
                viewModel.isFirstIntoPet = false;
            } else {
                // Later updates: with device GPS working, the LBS marker is hidden, and in walking
                // mode a start point flagged isWaitResetGps is replaced by the current pet GPS
                // point, re-marked, and the camera is moved once to it.
                if (viewModel.isGetDevGpsOk) {
                    removeCircleLbs();
                    if (viewModel.isOnWalkingMode()) {//进入轨迹页面后，重新设置出发点坐标。
                        if (viewModel.walkingStartPoint != null && viewModel.walkingStartPoint.isWaitResetGps && MapUtils.isGpsOk(viewModel.currPetGpsLatLng)) {
                            viewModel.walkingStartPoint = new PetTrackLatlng(viewModel.currPetGpsLatLng);
                            viewModel.walkingStartPoint.setWaitResetGps(false);
                            showStartMarker(viewModel.walkingStartPoint.latLng);
                            needMoveMap = true;
                        }
                    }
                }

                // needMoveMap stays false unless the start point was just reset, so routine
                // updates only move the marker and leave the camera where it is.
                startLocalGpsStation(gpsData, needMoveMap);
                if (viewModel.isGetDevGpsOk && viewModel.isOnWalkingMode()) {
                    drawGpsPath();//运动轨迹
                }

                //非遛宠模式，中途设备gps失败了并且不开围栏，则画lbs
                if (!viewModel.isGetDevGpsOk && viewModel.eleFenceState != 1 && !viewModel.isOnWalkingMode()) {
                    // The small LBS marker is drawn at the last shown point only while the large
                    // dashed LBS circle is not shown.
                    if (!viewModel.isShowCircleLbs_big) {
                        drawCircleLbs(viewModel.lastShowPoint);
                    }
                }
            }
        });

        // A server position result chains straight into fetching the fence from the server.
        viewModel.getPositionFromServerData.observe(this, entity ->
                viewModel.getEleFanceFromServer());
        viewModel.getEleFanceInfoFromServerData.observe(this, flag -> {
        });
        viewModel.getEleFanceFinishData.observe(this, antiLostFlag -> {
            // When UbiaUtil.isDoubleClick reports true the event is ignored entirely, including
            // the button refresh.
            if (UbiaUtil.isDoubleClick()) {
                return;
            }
            setSwitchButton(viewModel.pageFlag);
            // With a positive antiLostFlag and a usable centre, the fence circle of mRadius is
            // drawn only when eleFenceState is 1.
            if (antiLostFlag > 0 && MapUtils.isGpsOk(viewModel.mCenterPoint)) {
                if (viewModel.eleFenceState == 1) {
                    drawCircle(viewModel.mCenterPoint, viewModel.mRadius);
                }
                LogUtils.wTag(TAG, "getEleFanceInfoData，eleFaceState=" + viewModel.eleFenceState);
            }
        });

        //遛宠 / 看护页 tab 切换
        viewModel.clickSwitchPageData.observe(this, pageFlag -> {
            // Tab switch between the sitting page (1) and the walking page (3). On page 1 in
            // sitting mode the track and start marker are removed and the fence circle is drawn
            // only when eleFenceState is 1; outside sitting mode only the fence circle is removed.
            // On page 3 the track and start marker come back only while walking is active.
            setSwitchPageTab(pageFlag);
            setSwitchButton(pageFlag);
            checkShowTopTipsLocation();
            if (pageFlag == 1) {
                // 切换到看护页
                if (viewModel.isOnSittingMode()) {
                    clearGpsPath();
                    removeStartWalkingIcon();//清除出发点
                    if (viewModel.eleFenceState == 1) {
                        drawCircle(viewModel.mCenterPoint, viewModel.mRadius);
                    } else {
                        removeCircle();
                    }
                } else {
                    removeCircle();
                }
                //之前的地点，以小圆圈显示
                if (!viewModel.isGetDevGpsOk && viewModel.eleFenceState != 1 && !viewModel.isOnWalkingMode()) {
                    // Outside walking mode, with no device GPS and no fence, the last shown point
                    // is marked as LBS unless the dashed LBS circle is already up.
                    if (!viewModel.isShowCircleLbs_big) {
                        drawCircleLbs(viewModel.lastShowPoint);
                    }
                }
            } else if (pageFlag == 3) {
                //切换到遛宠页
                LogUtils.wTag(TAG, "遛宠页，.petMode" + viewModel.petMode + ",walkingState=" + viewModel.walkingState);
                // Walking page with walking active: the fence circle goes and the start marker and
                // path are redrawn; otherwise the walking overlays are cleared.
                if (viewModel.isOnWalkingMode()) {
                    removeCircle();
                    if (viewModel.walkingStartPoint != null) {
                        showStartMarker(viewModel.walkingStartPoint.latLng);
                    }
                    drawGpsPath();
                } else {
                    clearGpsPath();
                    removeStartWalkingIcon();
                    if (viewModel.isOnSittingMode()) {
                        removeCircle();
                    }
                    // On this page the small LBS marker is drawn whatever isShowCircleLbs_big
                    // holds.
                    if (!viewModel.isGetDevGpsOk && viewModel.eleFenceState != 1) {
                        //非遛宠模式，设备gps获取失败。此时显示lbs
                        drawCircleLbs(viewModel.lastShowPoint);
                    }
                }
            }
        });
        viewModel.clickAntiLostBtnData.observe(this, flag -> {
            // Main action button. On page 1 it stops walking through a dialog, stops sitting
            // directly, or opens the fence screen when neither mode is on. On page 3 it stops
            // walking directly, asks before leaving sitting mode, or starts walking.
            LogUtils.iTag(TAG, "OnClickPetModeBtn  pageFlag=" + viewModel.pageFlag);
            if (viewModel.pageFlag == 1) {
                if (viewModel.isOnWalkingMode()) {
                    //看护页中关闭遛宠 并且准备切换围栏模式的情况
                    showCloseWalkingOpenSittingDialog();
                } else if (viewModel.isOnSittingMode()) {
                    LogUtils.iTag(TAG, "看护已开启 切换 标准模式 petMode=" + viewModel.petMode);
                    // Stopping sitting sends mode 0 with the current track id and clears the fence
                    // and anti-lost states and the fence circle locally without waiting for the
                    // device reply.
                    viewModel.setPetCurrModeData(0, 0, 0, viewModel.currWalkingTrackId);
                    viewModel.eleFenceState = 0;//点击取消按钮，清除状态
                    removeCircle();
                    viewModel.antiLostState = 0;//点击取消按钮，清除状态
                    setSwitchButton(viewModel.pageFlag);
                } else {
                    gotoAntiLostPage();
                }
            } else if (viewModel.pageFlag == 3) {
                if (viewModel.isOnWalkingMode()) {
                    LogUtils.iTag(TAG, "遛宠 切换 标准模式 petMode=" + viewModel.petMode + ",walkingTopTipsState=" + viewModel.walkingTopTipsState);
                    // Stopping walking turns power saving off, closes the walk in the view model,
                    // and clears the track, the start marker and the button state at once.
                    viewModel.isSavePowerMode = false;
                    viewModel.closeWalking();//点击取消按钮，清除状态
                    clearGpsPath();
                    removeStartWalkingIcon();
                    setSwitchButton(viewModel.pageFlag);
                    checkShowTopTipsLocation();
                } else if (viewModel.isOnSittingMode()) {
                    LogUtils.iTag(TAG, "遛宠已关闭 处于看护模式 弹窗是否开启遛宠  petMode=" + viewModel.petMode + ",walkingTopTipsState=" + viewModel.walkingTopTipsState);
                    showCloseSitOpenWalkDialog();
                } else {
                    showWalkingGPSDialog();
                }
            }
        });
        // The track button asks LiveActivity to show the track list; the mode and payload values
        // are passed along.
        viewModel.setWalkTrackerModeData.observe(this, obj -> setWalkingTrackerMode(viewModel.petMode, obj));
        // Power-save and settings clicks are forwarded to their handlers below.
        viewModel.clickSavePowerModeData.observe(this, obj -> clickSavePowerMode());
        viewModel.setSettingModeData.observe(this, obj -> setSettingsMode(viewModel.petMode, obj));
        // Any anti-lost flag change only refreshes the action button for the current page.
        viewModel.setAntiLostFlagModeData.observe(this, antiLostFlag -> setSwitchButton(viewModel.pageFlag));
        viewModel.setEleFanceFinishData.observe(this, obj -> {
            // Fence set result: refresh the button and drop the wait dialog.
            setSwitchButton(viewModel.pageFlag);
            dismissDialog();
        });

        //更新UI状态
        viewModel.setModeSuccessData.observe(this, flag -> {
            // Mode change confirmed. petMode 2 or 4 marks power saving on and every other value
            // off. Overlays are then rebuilt for the new mode: walking draws the track after 500
            // ms, sitting redraws the fence circle when the fence is on, and any other mode also
            // stops wanting server walking data and clears the view model's track list. Outside
            // walking, the LBS marker is hidden when device GPS is ok and drawn at the last shown
            // point otherwise.
            dismissDialog();
            setSwitchButton(viewModel.pageFlag);
            if (viewModel.petMode == 2 || viewModel.petMode == 4) {
                viewModel.isSavePowerMode = true;
            } else {
                // 普通
                viewModel.isSavePowerMode = false;
            }
            checkSavePowerBtnEnable();
            checkShowTopTipsLocation();
            LogUtils.iTag(TAG, "setModeSuccessData petMode=" + viewModel.petMode + ",eleFenceState=" + viewModel.eleFenceState + ",isGetDevGpsOk=" + viewModel.isGetDevGpsOk);
            if (viewModel.isOnWalkingMode()) {//已经开启
                removeCircle();
                // The track is drawn on mUihandler after 500 ms; onStop cancels it if the fragment
                // stops first.
                mUihandler.postDelayed(() -> {
                    drawGpsPath();
                }, 500);
            } else if (viewModel.isOnSittingMode()) {
                clearGpsPath();
                removeStartWalkingIcon();
                if (viewModel.eleFenceState == 1) {
                    //重新刷新围栏圆圈
                    drawCircle(viewModel.mCenterPoint, viewModel.mRadius);
                }
                if (viewModel.isGetDevGpsOk) {
                    removeCircleLbs();
                } else {
                    drawCircleLbs(viewModel.lastShowPoint);
                }
            } else {
                clearGpsPath();
                removeStartWalkingIcon();
                if (viewModel.isGetDevGpsOk) {
                    removeCircleLbs();
                } else {
                    drawCircleLbs(viewModel.lastShowPoint);
                }
                viewModel.isNeedAddServerWalkingData = false;
                viewModel.initTrackListAndClear();
            }
        });

        // 地图顶部 显示 定位异常 或者正在定位的布局
        viewModel.showTopTextLocationingData.observe(this, (tip) -> {
            // Each tip code picks a string resource; codes other than 1, 2 and 3 leave the text
            // unchanged.
            if (tip == 1) {
                showTopTextString(getString(R.string.player_locating));
            } else if (tip == 2) {
                showTopTextString(getString(R.string.player_gps_is_not_synchronized));
            } else if (tip == 3) {
                // 看护页面 围栏布防 || 设备LBS
                showTopTextString(getString(R.string.play_no_gps));
            }
        });
        viewModel.isGpsOkOrFailChangeData.observe(this, (isgpsOk) -> {
            // GPS state changed. The tip applies only on the sitting page in sitting mode with the
            // fence on (code 3) or on the walking page while walking (walkingTopTipsState); then
            // it is shown when GPS fails and hidden when GPS is ok. Every other case hides it and
            // returns early. postValue delivers the text on a later main-thread pass, so
            // visibility can change before the text does.
            LogUtils.dTag(TAG, "isGpsOkOrFailChangeData isgpsOk=" + isgpsOk + ",tvTopTip=" + binding.tvTopTipLocationing.getText()
                    + ",petMode=" + viewModel.petMode);
            if (viewModel.pageFlag != 3) {
                if (viewModel.isOnSittingMode() && viewModel.eleFenceState == 1) {
                    viewModel.showTopTextLocationingData.postValue(3);
                } else {
                    showTopLocationing(false);
                    LogUtils.dTag(TAG, "isGpsOkOrFailChangeData 看护页 不看护 不显示toptips");
                    return;
                }
            } else {
                if (viewModel.isOnWalkingMode()) {
                    viewModel.showTopTextLocationingData.postValue(viewModel.walkingTopTipsState);
                } else {
                    showTopLocationing(false);
                    LogUtils.dTag(TAG, "isGpsOkOrFailChangeData 遛宠页 不遛宠 不显示toptips");
                    return;
                }
            }
            if (isgpsOk) {
                showTopLocationing(false);
            } else {
                showTopLocationing(true);
            }
        });
    }

    private void checkShowTopTipsLocation() {
        // Uses the same page and mode rules as the GPS-change observer, but only sets the tip text
        // and never makes it visible; when the page's mode is off, it hides the tip.
        if (viewModel.pageFlag == 3) {
            if (viewModel.isOnWalkingMode()) {
                viewModel.showTopTextLocationingData.postValue(viewModel.walkingTopTipsState);
            } else {
                showTopLocationing(false);
            }
        } else {
            if (viewModel.isOnSittingMode() && viewModel.eleFenceState == 1) {
                viewModel.showTopTextLocationingData.postValue(3);
            } else {
                showTopLocationing(false);
            }
        }
    }

    private void showTopTextString(String showString) {
        // Null or empty text is written as an empty string, so setText never receives null.
        if (!TextUtils.isEmpty(showString)) {
            binding.tvTopTipLocationing.setText(showString);
        } else {
            binding.tvTopTipLocationing.setText("");
        }
        LogUtils.dTag(TAG, "showTopTextString value=" + showString);
    }

    private void showTopLocationing(boolean isShow) {
        // GONE rather than INVISIBLE, so the hidden tip takes no layout space.
        if (isShow) {
            binding.tvTopTipLocationing.setVisibility(View.VISIBLE);
        } else {
            binding.tvTopTipLocationing.setVisibility(View.GONE);
        }
        LogUtils.dTag(TAG, "showTopLocationing isShow=" + isShow);
    }

    /**
     * 设备登录回调，登录后恢复按钮可用
     */
    private void DeviceLoginCallbackToUiInterface(String uid, byte[] nSupportMode, byte[] soverTime, String lastLostReason) {
        // Reached from the sticky login event in registerRxBus; re-enables the buttons that
        // onViewCreated disabled.
        disableAllButtons(false);
    }

    /**
     * 点击遛宠附近节能
     */
    private void clickSavePowerMode() {
        // Turning power saving off is immediate. Turning it on asks for confirmation first when
        // picLocationState is 1 and otherwise switches at once. The icon is redrawn from
        // viewModel.isSavePowerMode after the call, so it shows whatever setOpenLowPowerMode left
        // there.
        if (viewModel.isSavePowerMode) {
            viewModel.setOpenLowPowerMode(false);
            setTextAndIconSellect(binding.tvPetPowerSaveName, binding.ivPetPowerSaveIcon, viewModel.isSavePowerMode);
        } else {
            if (viewModel.picLocationState == 1) {
                showOpenLowPowerDialog();
            } else {
                viewModel.setOpenLowPowerMode(true);
                setTextAndIconSellect(binding.tvPetPowerSaveName, binding.ivPetPowerSaveIcon, viewModel.isSavePowerMode);
            }
        }
    }

    private void setupMapListeners() {
        // While the camera moves, isMapDragging is true and the compass icon is counter-rotated by
        // the bearing; for example, a bearing of 30 degrees sets ivOrientation to -30 so it keeps
        // pointing north. Once the camera settles the flag goes false.
        mAMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                isMapDragging = false;
            }

            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                isMapDragging = true;
                binding.ivOrientation.setRotation(-cameraPosition.bearing);
            }
        });
    }

    /**
     * True while the camera is moving; also cleared on every phone location callback.
     */
    private boolean isMapDragging = false;

    /**
     * Bound to the looper of the thread that constructs the fragment and used for delayed UI
     * steps; its queue is emptied in onStop.
     */
    private Handler mUihandler = new Handler();

    private void disableAllButtons(boolean disable) {
        // Disabling greys each control to 30% alpha and enabling restores full opacity;
        // onViewCreated disables everything and the device login callback enables it again.
        float enableAlpha = disable ? 0.3f : 1.0f;
        binding.rlPetSittingItem.setEnabled(!disable);
        binding.rlPetWalkingItem.setEnabled(!disable);
        binding.rvPetPowerSaveItem.setEnabled(!disable);
        binding.rvPetSettingItem.setEnabled(!disable);
        binding.btnPetAntilostMode.setEnabled(!disable);
        binding.btnLiveVideo.setEnabled(!disable);
        LogUtils.dTag(TAG, "disableAllButtons rlLiveVideo clickable=" + !disable);
        binding.ivPetSittingIcon.setAlpha(enableAlpha);
        binding.tvPetSittingName.setAlpha(enableAlpha);
        binding.ivPetWalkingIcon.setAlpha(enableAlpha);
        binding.tvPetWalkingName.setAlpha(enableAlpha);
        binding.ivPetPowerSaveIcon.setAlpha(enableAlpha);
        binding.tvPetPowerSaveName.setAlpha(enableAlpha);
        binding.ivPetSettingIcon.setAlpha(enableAlpha);
        binding.tvPetSettingName.setAlpha(enableAlpha);
        binding.btnPetAntilostMode.setAlpha(enableAlpha);
        binding.ivLiveVideoIcon.setAlpha(enableAlpha);
        binding.tvLiveVideoName.setAlpha(enableAlpha);
    }

    private void initExralData() {
        // Resets the per-entry map flags before the map is created and marks the next GPS pass as
        // a first entry. It then copies the device uid and device from LiveActivity into the view
        // model; onViewCreated runs this before initLayoutView, so selectUidStr is set before
        // onMapReady calls startInitTask.
        isMapHasReady = false;
        isMarkerAdded = false;
        isLbsMarkerAdded = false;
        isStartMarkerAdded = false;
        viewModel.isFirstIntoPet = true;
        if (getActivity() != null) {
            viewModel.selectUidStr = ((LiveActivity) getActivity()).uid;
            viewModel.currDevice = ((LiveActivity) getActivity()).device;
        }
        viewModel.initExralData();
    }

    public void showOrHideLiveVideoButton(boolean isShowLiveBtn) {
        if (getActivity() != null) {
            // The live button replaces the map button only when asked to and
            // LivePlayerManager.sIsPetGuardFullScreen is set; otherwise the map button shows.
            // Nothing changes while the fragment has no activity.
            if (isShowLiveBtn && LivePlayerManager.sIsPetGuardFullScreen) {
                binding.rlLiveVideo.setVisibility(View.VISIBLE);
                binding.mapBtnRl.setVisibility(View.GONE);
            } else {
                binding.rlLiveVideo.setVisibility(View.GONE);
                binding.mapBtnRl.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initLayoutView(Bundle savedInstanceState) {
        // Registers this fragment as click handler for the map button, locate, compass, back and
        // sitting-tab views; the tip starts hidden.
        binding.mapBtnRl.setOnClickListener(this);
        binding.ivLocationHere.setOnClickListener(this);
        binding.ivOrientation.setOnClickListener(this);
        binding.mapImgBack.setOnClickListener(this);
        binding.rlPetSittingItem.setOnClickListener(this);
        showTopLocationing(false);

        mMapView = binding.mapGuard;

        // The MapView receives the saved state in onCreate before its map is used.
        mMapView.onCreate(savedInstanceState);

        // getMap returns the map directly, so onMapReady is called here synchronously rather than
        // from an async callback.
        onMapReady(mMapView.getMap());

        setSwitchPageTab(viewModel.pageFlag);
        setSwitchButton(viewModel.pageFlag);
        checkSavePowerBtnEnable();
        // Marker sizes are read from dp dimensions here, replacing the field defaults of 100 and
        // 200 pixels.
        MARKER_SIZE = getResources().getDimensionPixelSize(R.dimen.dp_70);
        lbsMarkerSize = getResources().getDimensionPixelSize(R.dimen.dp_140);

        initFragmentPage();

    }

    public void initFragmentPage() {
        LogUtils.dTag(TAG, "setUserVisibleHint(),selectUidStr=" + viewModel.selectUidStr);
    }

    /**
     * Set when onMapReady runs and reset by initExralData; the map-type event is applied only
     * while it is true.
     */
    boolean isMapHasReady = false;

    public void onMapReady(AMap aMap) {
        // Hides the zoom buttons, applies the saved map type, installs the camera listener, starts
        // phone location now or after permission is granted, clears overlays and starts the view
        // model's loading; mAMap is set here, and the draw methods return early without it.
        LogUtils.dTag(TAG, "onMapReady()=====================");
        isMapHasReady = true;
        mAMap = aMap;
        if (aMap.getUiSettings() != null) {
            mAMap.getUiSettings().setZoomControlsEnabled(false);
        }
        int map_type = getHelper().getIntConfig("MAP_TYPE", AMap.MAP_TYPE_NORMAL);
        // A stored 0 is treated as no setting and mapped to MAP_TYPE_NORMAL.
        if (map_type == 0) {
            map_type = AMap.MAP_TYPE_NORMAL;
        }
        mAMap.setMapType(map_type);
        setupMapListeners();
        // Both fine and coarse location must be granted; otherwise the permission request starts
        // location later from its onGranted callback.
        hasLocation = PermissionUtils.isGranted(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        if (!hasLocation) {
            requestPermission();
        } else {
            starLocation();
        }
        initMarker();
        binding.ivOrientation.setVisibility(View.VISIBLE);

        viewModel.startInitTask();
    }


    /**
     * 清除地图上的标记
     */
    private void initMarker() {
        // Most removals are posted to the map view and run after onMapReady returns; clearGpsPath
        // and removeStartWalkingIcon act at once.
        clearCurrentMarker();
        removeCircle();
        removeCircleLbs();
        clearGpsPath();
        removeStartWalkingIcon();
    }

    public void clearCurrentMarker() {
        // Removal and the isMarkerAdded reset are posted together, so an update queued earlier
        // still runs on the old marker first, and the next updateMarkersMap after it adds a fresh
        // marker.
        if (mMarker != null) {
            if (mMapView != null) {
                mMapView.post(() -> {
                    mMarker.remove();
                    isMarkerAdded = false;
                });
            }
        }
    }

    private void isMarkerVisibleInScreen() {
        // Projects the marker to screen pixels and counts it visible only within 0..width and
        // 0..height of the map view; for example, with a 1080x1920 view, a point at (1100, 500) is
        // off screen. No map or no marker means not visible.
        if (mAMap != null && mMarker != null) {
            com.amap.api.maps.model.LatLng markerPos = mMarker.getPosition();
            Point point = mAMap.getProjection().toScreenLocation(markerPos);
            if (point == null) {
                isMarkerVisibleInScreen = false;
            } else {
                int mapWidth = mMapView.getWidth();
                int mapHeight = mMapView.getHeight();
                if (point.x < 0 || point.x > mapWidth || point.y < 0 || point.y > mapHeight) {
                    isMarkerVisibleInScreen = false;
                } else {
                    isMarkerVisibleInScreen = true;
                }
            }
            return;
        }
        isMarkerVisibleInScreen = false;
    }

    /*
    切换到遛宠的时候更新轨迹
     */
    private void drawGpsPath() {
        // Draws the merged track from viewModel.getLatlngListFromAllTrack; returns early before
        // the map exists.
        if (mAMap == null) {
            LogUtils.dTag(TAG, "draw GpsPath() end mMap == null");
            return;
        }
        polyLineToMap(viewModel.getLatlngListFromAllTrack());
    }

    private void polyLineToMap(List<LatLng> drawPointList) {
        // Replaces any previous track with a single 10-pixel blue polyline. Points failing
        // MapUtils.isGpsOk are skipped, and no polyline is added when none pass, so an empty list
        // leaves the map without a track.
        clearGpsPath();
        mPolyline = new ArrayList<>();
        PolylineOptions polylineOptions = new PolylineOptions().width(10).color(getResources().getColor(R.color.skin_color_primary_blue_00c2f3));
        for (LatLng gpsPoint : drawPointList) {
            if (MapUtils.isGpsOk(gpsPoint)) {
                com.amap.api.maps.model.LatLng ampPoint = MapUtils.getAmapFromGps(gpsPoint);
                polylineOptions = polylineOptions.add(ampPoint);
            }
        }
        if (!polylineOptions.getPoints().isEmpty()) {
            Polyline polyline = mAMap.addPolyline(polylineOptions);
            mPolyline.add(polyline);
        }
        LogUtils.dTag(TAG, "draw GpsPath() end 有轨迹数据 size:" + drawPointList.size());
    }

    /**
     * 清除轨迹绘制
     */
    public void clearGpsPath() {
        LogUtils.dTag(TAG, "清空轨迹 ");
        // Removes each polyline from the map and empties the list while keeping the list object;
        // exceptions from the map are caught and printed so clearing never throws.
        if (mPolyline != null && !mPolyline.isEmpty()) {
            try {
                for (Polyline polyline : mPolyline) {
                    if (polyline != null) {
                        polyline.remove();
                    }
                }
                mPolyline.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 激活定位
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        // Called by AMap after setLocationSource; stores the listener and starts a one-shot fix if
        // no client exists yet.
        mListener = listener;
        setLocation();
    }

    @Override
    public void deactivate() {
        // Stops, destroys and nulls the client so a later activate creates a fresh one; onDestroy
        // also calls this.
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Only a fix with error code 0 updates viewModel.lastPhoneLatLng, converted to the Google
        // Maps LatLng type through MapUtils.getGpsFromAmap; the locate button uses it as its last
        // fallback target.
        isMapDragging = false;
        if (amapLocation != null && amapLocation.getErrorCode() == 0) {
            mAMapLocation = amapLocation;
            com.amap.api.maps.model.LatLng latLng =
                    new com.amap.api.maps.model.LatLng(mAMapLocation.getLatitude(),
                            mAMapLocation.getLongitude());
            viewModel.lastPhoneLatLng = MapUtils.getGpsFromAmap(latLng);
            LogUtils.dTag(TAG, "onLocationChanged() 拿到手机定位 lastPhoneLatLng=" + viewModel.lastPhoneLatLng);
        } else {// 错误回调
            LogUtils.eTag(TAG, "onLocationChanged() 拿到手机定位 定位失败," + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo());
        }
    }

    private void setLocation() {
        // Does nothing while a client exists, so activate and starLocation together create a
        // single client. A constructor failure is logged and leaves the client null, so a later
        // call tries again.
        if (mlocationClient == null) {
            //初始化定位
            try {
                mlocationClient = new AMapLocationClient(getActivity());
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.eTag(TAG, "setLocation Err=" + e.getMessage());
                return;
            }
            //初始化定位参数，只定位一次
            mLocationOption = new AMapLocationClientOption();
            // One-shot mode delivers a single fix per start, so a later fix needs deactivate and a
            // new client.
            mLocationOption.setOnceLocation(true);
            //设置定位回调监听
            mlocationClient.setLocationListener(this);
            //设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            mlocationClient.startLocation();
        }
    }


    private void starLocation() {
        // Registers this fragment as the map's location source, starts the phone fix and turns on
        // the my-location layer; before mAMap exists the call only logs.
        LogUtils.dTag(TAG, "star Location, hasLocation=" + hasLocation);
        if (mAMap != null) {
            mAMap.setLocationSource(this);// 设置定位监听
            setLocation();
            mAMap.setMyLocationEnabled(true);// 可触发定位并显示当前位置
            MyLocationStyle myLocationStyle = new MyLocationStyle();
            myLocationStyle.myLocationType(1);//只定位一次
            mAMap.setMyLocationStyle(myLocationStyle);
        }
    }

    /**
     * 移除电子围栏圆圈
     */
    private void removeCircle() {
        // The field still refers to the removed circle afterwards; drawCircle removes it again
        // harmlessly before adding a new one.
        if (mMapView != null) {
            mMapView.post(() -> {
                if (mFenceCircle != null) {
                    mFenceCircle.remove();
                }
            });
        }
    }

    /**
     * 隐藏lbs小圆圈图标
     */
    private void removeCircleLbs() {
        // Only hides the LBS marker and keeps isLbsMarkerAdded true, so the next drawCircleLbs
        // moves the same marker and shows it again.
        LogUtils.dTag(TAG, " removeCircleLbs");
        if (mMapView != null) {
            mMapView.post(() -> {
                if (mLbsMarker != null) {
                    mLbsMarker.setVisible(false);
                }
            });
        }
    }

    /**
     * 移除lbs虚线圆圈
     */
    private void removeCircleLbs_big() {
        // Removes the dashed circle and clears viewModel.isShowCircleLbs_big in the same posted
        // task, keeping the flag in step with the map.
        LogUtils.dTag(TAG, " removeCircleLbs");
        if (mMapView != null) {
            mMapView.post(() -> {
                if (mCircle_Lbs != null) {
                    mCircle_Lbs.remove();
                }
                viewModel.isShowCircleLbs_big = false;
            });
        }
    }

    private void gotoAntiLostPage() {
        // Opens PetEleFenceActivity with the uid and the current fence, anti-lost and pet mode
        // values; LatLng_data is added only when the pet's GPS point passes MapUtils.isGpsOk, so
        // the fence screen may receive no point.
        Intent intent = new Intent();
        intent.putExtra("uid", viewModel.selectUidStr);
        intent.putExtra("ele_fence_mode", viewModel.eleFenceState);
        intent.putExtra("anti_lost_mode", viewModel.antiLostState);
        intent.putExtra("sit_walk_mode", viewModel.petMode);
        //当前页面预览 位置点如果有效传过去
        if (MapUtils.isGpsOk(viewModel.currPetGpsLatLng)) {
            intent.putExtra("LatLng_data", new LocationGPSBean(viewModel.currPetGpsLatLng.latitude, viewModel.currPetGpsLatLng.longitude));
        }
        intent.setClass(getActivity(), PetEleFenceActivity.class);
        startActivity(intent);
        LogUtils.dTag(TAG, "gotoAntiLostPage antiLostFlag =" + viewModel.eleFenceState + ",petMode=" + viewModel.petMode + ",currPetGpsLatLng=" + viewModel.currPetGpsLatLng);
    }

    private void setSwitchButton(int page) {
        // The action button shows stop on red when the page's own mode is active and the start
        // label on yellow otherwise: on page 1, petMode 1 or 2 counts as active; on page 3,
        // petMode 3 or 4. Any other page value leaves the button unchanged.
        LogUtils.dTag(TAG, "setSwitchButton page=" + page + ",antiLostFlag=" + viewModel.eleFenceState + ",walkingFlag=" + viewModel.walkingState + ",petMode=" + viewModel.petMode);
        if (page == 1) {
            if (viewModel.petMode == 1 || viewModel.petMode == 2) {
                binding.btnPetAntilostMode.setText(getString(R.string.player_stop));
                binding.btnPetAntilostMode.setBackgroundResource(R.drawable.ic_pet_btn_bg_red);
            } else {
                binding.btnPetAntilostMode.setText(getString(R.string.player_anti_lost));
                binding.btnPetAntilostMode.setBackgroundResource(R.drawable.ic_pet_btn_bg_yellow);
            }
        } else if (page == 3) {
            if (viewModel.petMode == 3 || viewModel.petMode == 4) {
                binding.btnPetAntilostMode.setText(getString(R.string.player_stop));
                binding.btnPetAntilostMode.setBackgroundResource(R.drawable.ic_pet_btn_bg_red);
            } else {
                binding.btnPetAntilostMode.setText(getString(R.string.player_walk_the_pet));
                binding.btnPetAntilostMode.setBackgroundResource(R.drawable.ic_pet_btn_bg_yellow);
            }
        }
    }

    private void setSwitchPageTab(int page) {
        // Highlights the tab for page 1 or 3 and clears the other; any other value changes
        // nothing.
        if (page == 1) {
            setTextAndIconSellect(binding.tvPetSittingName, binding.ivPetSittingIcon, true);
            setTextAndIconSellect(binding.tvPetWalkingName, binding.ivPetWalkingIcon, false);
        } else if (page == 3) {
            setTextAndIconSellect(binding.tvPetSittingName, binding.ivPetSittingIcon, false);
            setTextAndIconSellect(binding.tvPetWalkingName, binding.ivPetWalkingIcon, true);
        }
    }

    private void setSettingsMode(int petMode, Boolean flag) {
        LogUtils.dTag(TAG, "跳转 宠物设置PetInfoSettingActivity");

        // Navigates through ARouter to the pet settings route with the uid and current low-power
        // state, marking the jump as not coming from the low-power screen.
        ARouter.getInstance()
                .build("/settings/pet/info_setting")
                .withString("device_uid", viewModel.selectUidStr)
                .withBoolean("is_low_power", viewModel.isLowPowerState)
                .withBoolean("pet_jump_setting_page_is_from_low_power_page", false)
                .navigation();
    }

    private void setWalkingTrackerMode(int petMode, Boolean aBoolean) {
        //跳转轨迹跟踪界面
        if (getActivity() != null) {
            ((LiveActivity) getActivity()).showPetTrackListFragment();
        }
    }

    /**
     * 按地图类型刷新围栏圆圈颜色
     */
    public void setCircleColor(boolean isNight) {
        // Recolours only the fence fill; the colour is chosen by isMapDarkMode when the posted
        // task runs, and errors from the map or a missing activity are caught and printed.
        LogUtils.dTag(TAG, "setCircleColor isNight=" + isNight);
        if (mAMap != null) {
            if (mMapView != null) {
                mMapView.post(() -> {
                    try {
                        if (mFenceCircle != null) {
                            int color1 = getActivity().getResources().getColor(isMapDarkMode() ? R.color.brown_8BBDFF_b2 : R.color.brown_C2F3_4c);
                            mFenceCircle.setFillColor(color1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                });
            }
        }
    }

    /**
     * 看护与遛宠的状态提示
     */
    private void setTextAndIconSellect(TextView mTvName, ImageView mIvIcon, boolean isSelected) {
        // Selected turns the name blue and sets the icon's selected state; unselected uses the
        // neutral text colour and clears it.
        if (isSelected) {
            mTvName.setTextColor(getResources().getColor(R.color.skin_color_primary_blue_00c2f3));
            mIvIcon.setSelected(true);
        } else {
            mTvName.setTextColor(getResources().getColor(R.color.black_cc_or_white));
            mIvIcon.setSelected(false);
        }
    }

    /**
     * 判断当前地图是否为深色
     */
    private boolean isMapDarkMode() {
        // Every map type other than MAP_TYPE_NORMAL counts as dark; false before the map exists.
        return mAMap != null && mAMap.getMapType() != AMap.MAP_TYPE_NORMAL;
    }

    /**
     * 移动地图
     */
    public void moveToLocation(LatLng locatin) {
        // Animates to the point at zoom 18 on the map view's queue; a point failing
        // MapUtils.isGpsOk or a detached fragment only logs. mMapView and mAMap must already
        // exist.
        if (MapUtils.isGpsOk(locatin) && getActivity() != null) {
            LogUtils.dTag(TAG, "移动到某个坐标   moveToLocation ：" + locatin.toString());
            mMapView.post(() -> {
                mAMap.animateCamera(CameraUpdateFactory.newLatLngZoom(MapUtils.getAmapFromGps(locatin), 18));
            });
        } else {
            LogUtils.dTag(TAG, "moveToLocation()  locatin.latitude ==0 && locatin.longitude=0 retrun");
        }
    }

    /**
     * 在地图上显示宠物位置
     *
     * @param lggLatLng
     */
    private void startLocalGpsStation(LatLng lggLatLng, boolean isMove) {
        // Optionally recentres, then places or moves the pet marker, both in one posted task.
        // lastShowPoint is updated at once, before the post runs, so the locate button and LBS
        // drawing already see the new point.
        if (MapUtils.isGpsOk(lggLatLng) && mMapView != null) {
            mMapView.post(() -> {
                LogUtils.dTag(TAG, "定位显示 start LocalGpsStation " + lggLatLng + ",name=" + viewModel.petName + ",isFirstGetGpsData=" + viewModel.isFirstGetGpsData + ",needMove=" + isMove);
                if (isMove) {
                    moveToLocation(lggLatLng);
                }
                updateMarkersMap(lggLatLng);
            });
            viewModel.lastShowPoint = lggLatLng;
        }
    }

    private void updateMarkersMap(LatLng latLng) {
        // Moves the marker while isMarkerAdded is true; otherwise removes any stale marker and
        // adds a new one from viewModel.getIcPet, or the paw drawable when that is null, scaled to
        // MARKER_SIZE square and centred on the point. zIndex 10 puts it above the circles (5) and
        // the LBS marker (8) and below the start marker (11).
        if (mAMap != null && MapUtils.isGpsOk(latLng)) {
            com.amap.api.maps.model.LatLng curLatLng = MapUtils.getAmapFromGps(latLng);
            if (mMarker != null && isMarkerAdded) {
                LogUtils.dTag(TAG, "update mMarker.setPosition() " + latLng);
                mMarker.setPosition(curLatLng);
            } else {
                LogUtils.dTag(TAG, " addMarker， isMapDragging=" + isMapDragging + "," + latLng);
                if (mMarker != null) {
                    mMarker.remove();
                }
                Bitmap imageBitmap = viewModel.getIcPet();
                if (imageBitmap == null) {
                    imageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_pet_paw_in_map_blue2);
                }
                if (imageBitmap != null) {
                    BitmapDescriptor customIcon = BitmapUtil.resizeMarkerIcon(imageBitmap, MARKER_SIZE, MARKER_SIZE);
                    if (customIcon != null) {
                        MarkerOptions mMarkerOption = new MarkerOptions()
                                .position(curLatLng)
                                .title("")
                                .icon(customIcon)
                                .anchor(0.5f, 0.5f)
                                .zIndex(10);
                        mMarker = mAMap.addMarker(mMarkerOption);
                        isMarkerAdded = true;
                    }
                }
            }
            mMarker.setInfoWindowEnable(false);
            mMarker.setVisible(true);
        } else {
            LogUtils.dTag(TAG, "update Markers () 错误mMap == null");
        }
    }

    public void drawCircle(LatLng center, double rio) {
        // Replaces the fence circle with one of radius rio metres around the centre, filled
        // according to map darkness with a transparent stroke; map errors while adding are caught
        // and printed.
        if (mAMap != null && MapUtils.isGpsOk(center)) {
            mMapView.post(() -> {
                if (mFenceCircle != null) {
                    mFenceCircle.remove();
                }
                LogUtils.iTag(TAG, "更新电子围栏显示 r=" + rio + ",rio=" + rio + ",gps=" + center + ",amap=" + MapUtils.getAmapFromGps(center.latitude, center.longitude));
                int fillColor = getActivity().getResources().getColor(isMapDarkMode() ? R.color.brown_8BBDFF_b2 : R.color.brown_C2F3_4c);
                try {
                    mFenceCircle = mAMap.addCircle(new CircleOptions()
                            .center(MapUtils.getAmapFromGps(center.latitude, center.longitude))
                            .radius(rio)
                            .fillColor(fillColor)
                            .strokeColor(getActivity().getResources().getColor(R.color.transparent))
                            .strokeWidth(5)
                            .zIndex(5)
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }

    //显示lbs小圆圈图标
    public void drawCircleLbs(LatLng center) {
        // Same move-or-rebuild pattern as the pet marker: the LBS marker is rebuilt from the light
        // or dark drawable at lbsMarkerSize, then made visible. The drawable is chosen only when
        // the marker is built, so a later map-type change keeps the old image until the marker is
        // rebuilt.
        if (mAMap != null && MapUtils.isGpsOk(center)) {
            mMapView.post(() -> {
                com.amap.api.maps.model.LatLng ampLatlng = MapUtils.getAmapFromGps(center);
                if (mLbsMarker != null && isLbsMarkerAdded) {
                    LogUtils.dTag(TAG, "drawCircleLbs  setPosition :" + center);
                    mLbsMarker.setPosition(ampLatlng);
                } else {
                    LogUtils.dTag(TAG, " drawCircleLbs add :" + center);
                    if (mLbsMarker != null) {
                        mLbsMarker.remove();
                    }
                    Bitmap bmLbs = BitmapFactory.decodeResource(getResources(), R.drawable.pet_marker_circle_lbs4);
                    if (isMapDarkMode()) {
                        bmLbs = BitmapFactory.decodeResource(getResources(), R.drawable.pet_marker_circle_lbs3);
                    }
                    BitmapDescriptor lbsIcon = BitmapUtil.resizeMarkerIcon(bmLbs, lbsMarkerSize, lbsMarkerSize);
                    mLbsMarker = mAMap.addMarker(new MarkerOptions().position(ampLatlng).title("").icon(lbsIcon).anchor(0.5f, 0.5f).zIndex(8));
                    isLbsMarkerAdded = true;
                }
                mLbsMarker.setInfoWindowEnable(false);
                mLbsMarker.setVisible(true);
            });

        }
    }

    //显示lbs虚线圆圈
    public void drawCircleLbs_big(LatLng center) {
        // Draws a dashed circle of viewModel.mLbsCircleRadius around the point and sets
        // isShowCircleLbs_big; the radius is read when the posted task runs.
        if (mAMap != null && MapUtils.isGpsOk(center)) {
            mMapView.post(() -> {
                if (mCircle_Lbs != null) {
                    mCircle_Lbs.remove();
                }
                LogUtils.iTag(TAG, "更新 lbs虚线圈显示 r=" + viewModel.mLbsCircleRadius + ",gps=" + center + ",amap=" + MapUtils.getAmapFromGps(center.latitude, center.longitude));
                try {
                    mCircle_Lbs = mAMap.addCircle(new CircleOptions()
                            .center(MapUtils.getAmapFromGps(center.latitude, center.longitude))
                            .radius(viewModel.mLbsCircleRadius)
                            .fillColor(getActivity().getResources().getColor(R.color.skin_color_customer_service_top_bg))
                            .strokeColor(getActivity().getResources().getColor(R.color.blue_4d))
                            .strokeWidth(10)
                            .setStrokeDottedLineType(2)
                            .zIndex(5)
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                }
                viewModel.isShowCircleLbs_big = true;
            });
        }
    }

    //显示遛宠出发点标记
    private void showStartMarker(LatLng latLng) {
        // Same move-or-add pattern as the pet marker, using the start drawable at MARKER_SIZE with
        // zIndex 11 so it sits above the pet marker; the marker is draggable, and this runs
        // directly rather than posted.
        if (mAMap != null && MapUtils.isGpsOk(latLng)) {
            com.amap.api.maps.model.LatLng startPoint = MapUtils.getAmapFromGps(latLng);
            if (startMarker != null && isStartMarkerAdded) {
                LogUtils.dTag(TAG, "update Start Marker setPosition, " + latLng);
                startMarker.setPosition(startPoint);
            } else {
                LogUtils.dTag(TAG, "add Start Marker  addMarker ," + latLng);
                if (startMarker != null) {
                    startMarker.remove();
                }

                Bitmap imageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_pet_location_start);
                BitmapDescriptor customIcon = BitmapUtil.resizeMarkerIcon(imageBitmap, MARKER_SIZE, MARKER_SIZE);
                LogUtils.dTag(TAG, "Start Marker imageBitmap == null?" + (imageBitmap == null) + "," + (customIcon == null));
                MarkerOptions mMarkerOption = new MarkerOptions()
                        .position(startPoint)
                        .title("")
                        .draggable(true)
                        .icon(customIcon)
                        .anchor(0.5f, 0.5f)
                        .zIndex(11);
                startMarker = mAMap.addMarker(mMarkerOption);
                isStartMarkerAdded = true;
            }
            startMarker.setInfoWindowEnable(false);
            startMarker.setVisible(true);
        } else {
            LogUtils.eTag(TAG, "show Start Marker  错误mMap == null,return LatLng=" + latLng);
        }
    }

    /**
     * 遛宠模式开始
     */
    private void startWalkingPet() {
        // Starts walking locally before the device confirms. It turns the fence off and clears
        // both track lists, then rebuilds the start marker and the path. Next it starts the
        // locating counter and sends mode 4 with a newly generated track id.
        viewModel.walkingState = 1;
        viewModel.eleFenceState = 0; //关闭电子围栏,并且清空围栏界面位置
        removeCircle();
        removeCircleLbs();
        viewModel.devTrackPathGpsList.clear();//重新清空之前的轨迹
        viewModel.allGpsPathList.clear();//重新清空之前的轨迹
        initWalkingStartIcon();
        viewModel.initMergeServerAndDeviceTrack();
        drawGpsPath();// 开启遛宠后直接启动轨迹跟踪
        viewModel.startCountLocationing();

        checkShowTopTipsLocation();
        String newWalkingTrackId = AppCommonConvertUtils.getRandomAndUtcTrackId(); // 获取新轨迹id
        // The view model keeps its previous track id when no new one is generated.
        if (newWalkingTrackId != null) {
            viewModel.currWalkingTrackId = newWalkingTrackId;
        }
        LogUtils.iTag(TAG, "开启遛宠模式 walkingState=" + viewModel.walkingState + ",isSavePowerMode=" + viewModel.isSavePowerMode + ",new track_id=" + newWalkingTrackId);
        // Power saving is set on only after the log, so the log shows the earlier value.
        viewModel.isSavePowerMode = true;
        viewModel.setPetCurrModeData(4, 0, 0, newWalkingTrackId);
    }

    private void initWalkingStartIcon() {
        // Lets the view model recompute the walk's start and end points, then shows the start
        // marker when a start point exists.
        viewModel.resetWalkingStartEndPoint();

        if (viewModel.walkingStartPoint != null) {
            //先显示出发点
            showStartMarker(viewModel.walkingStartPoint.latLng);
        }
    }

    @Override
    public void onResume() {
        // Resumes the map only when LiveActivity reports the pet recorder as shown. The three
        // marker flags are reset so the next draw rebuilds each marker rather than moving it, and
        // then the view model resumes its tasks.
        super.onResume();
        if (getActivity() != null) {
            boolean isOnShowPet = ((LiveActivity) getActivity()).isPetRecorderShow();
            LogUtils.dTag(TAG, "onResume(),-------isOnShowPet=" + isOnShowPet + ",isMapHasReady=" + isMapHasReady + ",curr track_id=" + viewModel.currWalkingTrackId + ",petMode=" + viewModel.petMode);
            if (isOnShowPet) {
                if (mMapView != null) {
                    mMapView.onResume();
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
        // Unlike onResume, pauses the map whenever the fragment is attached, without checking
        // whether the recorder is shown.
        super.onPause();
        if (getActivity() != null) {
            boolean isOnShowPet = ((LiveActivity) getActivity()).isPetRecorderShow();
            LogUtils.dTag(TAG, "onPause(),-------isOnShowPet=" + isOnShowPet);
            if (mMapView != null) {
                mMapView.onPause();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The MapView stores its own state in the bundle, which initLayoutView hands back to
        // onCreate.
        super.onSaveInstanceState(outState);
        if (mMapView != null) {
            mMapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onDestroy() {
        // The MapView is destroyed first, then the location client through deactivate.
        super.onDestroy();
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        deactivate();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void removeStartWalkingIcon() {
        // Hides rather than removes, keeping isStartMarkerAdded so showStartMarker can move and
        // reshow the same marker.
        if (startMarker != null) {
            startMarker.setVisible(false);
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

    @Override
    public void onViewCreated(View view, @Nullable Bundle bundle) {
        // Order matters: view model fields are set, then the map and buttons are built, and then
        // every button is disabled until the sticky login event enables them.
        super.onViewCreated(view, bundle);
        if (getActivity() != null) {
            sharedViewModel = ((LiveActivity) getActivity()).getViewModel();
        }
        initExralData();
        initLayoutView(bundle);
        // 设备登录回调前，按钮不可点击
        disableAllButtons(true);
        showOrHideLiveVideoButton(true);
    }


    @Override
    public void registerRxBus() {
        // Each subscription is registered through addSubscribe and delivered on the main thread.
        LogUtils.dTag(TAG, "registerRxBus");
        addSubscribe(RxBus.getDefault()
                .toObservable(PlayerEventOnGetPetMapType.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PlayerEventOnGetPetMapType>() {
                    @Override
                    public void accept(PlayerEventOnGetPetMapType event) {
                        LogUtils.dTag(TAG, "OnGetPetMapType   set map type=" + event.getType());
                        // A map type of 0 is ignored; any other type is applied only once the map
                        // is ready, and the fence colour is refreshed to match.
                        if (event.getType() != 0) {
                            AMap mMap = mAMap;
                            if (mMap != null && isMapHasReady) {
                                mMap.setMapType(event.getType());
                                setCircleColor(isMapDarkMode());
                            } else {
                                LogUtils.wTag(TAG, "mMap or event is null, cannot set map type");
                            }
                        }
                    }
                })
        );


        addSubscribe(RxBus.getDefault()
                .toObservable(PlayerEventReceivePetLowPowerFromDevice.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PlayerEventReceivePetLowPowerFromDevice>() {
                    @Override
                    public void accept(PlayerEventReceivePetLowPowerFromDevice event) {
                        //收到设备低电状态 ,弹窗提示
                        viewModel.isLowPowerState = true;
                        // The low-power flag is always recorded, but the warning appears only when
                        // the host is LiveActivity and its pet map is visible.
                        if (!(getActivity() instanceof LiveActivity) || !((LiveActivity) getActivity()).isPetMapIsVisible()) {
                            return;
                        }
                        showPetLowPowerDialog();
                    }
                })
        );

        // Sticky subscription: a login event posted before this fragment subscribed is still
        // delivered, so the buttons are enabled even if login finished earlier.
        addSubscribe(
                RxBus.getDefault().toObservableSticky(PlayerEventClientLoginCB.class)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<PlayerEventClientLoginCB>() {
                            @Override
                            public void accept(PlayerEventClientLoginCB callback) {
                                DeviceLoginCallbackToUiInterface(callback.getDid(), callback.getFunction(), callback.getEx_function_1(), callback.getIccid());
                            }
                        }));
    }

    /**
     * 低电量弹框
     */
    private void showPetLowPowerDialog() {
        // Replaces any visible low-power dialog; confirming opens the low-power screen with the
        // uid, pet mode, current track id (empty when none) and fence state.
        if (showTopTipsDialog != null && showTopTipsDialog.isShowing()) {
            showTopTipsDialog.dismiss();
        }
        showTopTipsDialog = DialogUtil.getInstance().showCommTipDialog(getContext(), R.drawable.comm_ic_warning
                , getString(R.string.player_ptz_ai_track_dialog_title), getString(R.string.player_low_battery_tip4),
                null, getString(R.string.player_enter_low_power_mode), null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogUtils.dTag(TAG, "goto PetRecorderLowPowerActivity");
                        ARouter.getInstance().build("/player/petRecorder/lowPower")
                                .withString("device_uid", viewModel.selectUidStr)
                                .withString("uid", viewModel.selectUidStr)
                                .withInt("sit_walk_mode", viewModel.petMode)
                                .withString("track_id_mode", (TextUtils.isEmpty(viewModel.currWalkingTrackId)) ? "" : viewModel.currWalkingTrackId)
                                .withBoolean("is_fence_open", (viewModel.eleFenceState == 1) ? true : false)
                                .withBoolean("pet_low_power_return_to_device_list", true)
                                .navigation();
                    }
                });
    }


    /**
     * 开启遛宠GPS
     */
    private void showWalkingGPSDialog() {
        // Shows a one-button notice and starts walking straight away, without waiting for the
        // notice to be confirmed.
        if (showTipDialog != null && showTipDialog.isShowing()) {
            showTipDialog.dismiss();
        }
        showTipDialog = DialogUtil.getInstance().showCommTipDialog(getActivity(), getString(R.string.player_pet_walk_mode_tip), getString(R.string.comm_ok)
                , v -> {
                    showTipDialog.dismiss();

                });
        //遛宠模式开始
        startWalkingPet();
    }

    /**
     * 看护里面开启了电子围栏，需要先关闭围栏，再开启遛宠
     */
    private void showCloseSitOpenWalkDialog() {
        // Confirming dismisses this dialog and calls showWalkingGPSDialog, which starts walking;
        // cancel only dismisses.
        if (showTipDialog != null && showTipDialog.isShowing()) {
            showTipDialog.dismiss();
        }
        showTipDialog = DialogUtil.getInstance().showCommTipDialog(getActivity(),
                null, getString(R.string.player_anti_lost_tip),
                getString(R.string.comm_cancel), getString(R.string.comm_ok),
                v -> {
                    showTipDialog.dismiss();
                },
                v -> {
                    showTipDialog.dismiss();
                    showWalkingGPSDialog();
                });
    }

    /**
     * 开启看护功能需要先关闭遛宠
     */
    private void showCloseWalkingOpenSittingDialog() {
        // Confirming shows a wait dialog and closes walking. One second later it clears the track
        // and start marker, refreshes the button and opens the fence screen; onStop cancels that
        // delayed step.
        if (showTipDialog != null && showTipDialog.isShowing()) {
            showTipDialog.dismiss();
        }
        showTipDialog = DialogUtil.getInstance().showCommTipDialog(getActivity(),
                null, getString(R.string.player_walk_the_pet_tip),
                getString(R.string.comm_cancel), getString(R.string.comm_ok),
                v -> {
                    showTipDialog.dismiss();
                },
                v -> {
                    showWaitDialog();
                    LogUtils.iTag(TAG, "遛宠 关闭遛宠 petMode=" + viewModel.petMode);
                    viewModel.closeWalking();
                    mUihandler.postDelayed(() -> {
                        if (showTipDialog != null && showTipDialog.isShowing()) {
                            showTipDialog.dismiss();
                        }
                        dismissDialog();
                        clearGpsPath();
                        removeStartWalkingIcon();
                        setSwitchButton(viewModel.pageFlag);//看护的开关
                        gotoAntiLostPage();//界面跳转
                    }, 1000);
                });
    }

    /**
     * 确认是否开启节电模式（在拍照定位模式时切换展示该弹框；弹框确定后无需等待请求响应，直接开启成功）
     */
    private void showOpenLowPowerDialog() {
        // Confirming turns low-power mode on without waiting for a reply, then redraws the icon on
        // a later pass of mUihandler.
        if (showTipDialog != null && showTipDialog.isShowing()) {
            showTipDialog.dismiss();
        }
        showTipDialog = DialogUtil.getInstance().showCommTipDialog(getActivity(), getString(R.string.player_ptz_ai_track_dialog_title)
                , getString(R.string.player_power_saving_mode_tip2)
                , null, getString(R.string.comm_ok), null
                , view -> {
                    showTipDialog.dismiss();
                    viewModel.setOpenLowPowerMode(true);
                    mUihandler.post(() -> {
                        setTextAndIconSellect(binding.tvPetPowerSaveName, binding.ivPetPowerSaveIcon, viewModel.isSavePowerMode);
                    });
                });
    }

    /**
     * 遛宠附近节电性操作
     */
    private void checkSavePowerBtnEnable() {
        //标准模式下，不能点击 智能省电
        if (viewModel.petMode == 0) {
            // Mode 0 disables the power-save item and resets only the text colour; the icon keeps
            // its current selected state.
            LogUtils.dTag(TAG, "checkSavePowerBtnEnable setEnabled false");
            binding.ivPetPowerSaveIcon.setEnabled(false);
            binding.rvPetPowerSaveItem.setEnabled(false);
            binding.tvPetPowerSaveName.setTextColor(getResources().getColor(R.color.black_cc_or_white));
        } else {
            // Any other mode enables the item and shows isSavePowerMode as the selected state.
            binding.ivPetPowerSaveIcon.setEnabled(true);
            binding.rvPetPowerSaveItem.setEnabled(true);
            LogUtils.dTag(TAG, "check SavePowerBtnEnable setEnabled true");
            setTextAndIconSellect(binding.tvPetPowerSaveName, binding.ivPetPowerSaveIcon, viewModel.isSavePowerMode);
        }
    }

    private void requestPermission() {
        // Location starts only on grant; a denial just logs, and the locate button then has no
        // phone point to fall back on.
        PermissionUtils.permission(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
        ).callback(new PermissionUtils.SimpleCallback() {
            @Override
            public void onGranted() {
                LogUtils.dTag(TAG, "onGranted");
                starLocation();
            }

            @Override
            public void onDenied() {
                LogUtils.dTag(TAG, "onDenied");
            }
        }).request();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtils.dTag(TAG, "onConfigurationChanged()");
    }

    @Override
    public void onClick(View v) {
        // The map button and back icon both ask LiveActivity to toggle the recorder with null. The
        // locate button recentres on the first of lastShowPoint, the pet's GPS point and the
        // phone's point that passes MapUtils.isGpsOk, and does nothing when none do.
        if (binding.mapBtnRl == v || binding.mapImgBack == v) {
            if (getActivity() != null) {
                ((LiveActivity) getActivity()).showHidePetRecorderFragment(null);
            }
        } else if (binding.ivLocationHere == v) {
            if (MapUtils.isGpsOk(viewModel.lastShowPoint)) {
                LogUtils.dTag(TAG, "onClick()左下角，回到宠物位置 lastShowPoint=" + viewModel.lastShowPoint);
                moveToLocation(viewModel.lastShowPoint);
            } else if (MapUtils.isGpsOk(viewModel.currPetGpsLatLng)) {
                moveToLocation(viewModel.currPetGpsLatLng);
                LogUtils.dTag(TAG, "onClick()左下角，回到上一次宠物gps位置 currPetGpsLatLng=" + viewModel.currPetGpsLatLng);
            } else if (MapUtils.isGpsOk(viewModel.lastPhoneLatLng)) {
                LogUtils.dTag(TAG, "onClick()左下角，回到手机位置。因为没有设备位置");
                moveToLocation(viewModel.lastPhoneLatLng);
            }
        } else if (binding.ivOrientation == v) {
            // Compass button: rebuilds the camera with the same target, zoom and tilt but bearing
            // 0, so north is up, and animates over 800 ms.
            if (mAMap != null) {
                CameraPosition mCameraPosition = mAMap.getCameraPosition();

                // 地图朝向回到正北
                CameraPosition p = new CameraPosition.Builder()
                        .target(mCameraPosition.target)
                        .zoom(mCameraPosition.zoom)
                        .tilt(mCameraPosition.tilt)
                        .bearing(0)
                        .build();

                CameraUpdate mCameraUpdate = CameraUpdateFactory.newCameraPosition(p);
                mAMap.animateCamera(mCameraUpdate, 800, null);
            }
        }
    }
}
