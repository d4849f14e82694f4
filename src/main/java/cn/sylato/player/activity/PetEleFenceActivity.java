/*
 * Runs the pet anti-loss screen: a map fragment, either PetEleFenceMapFragment or
 * PetEleFenceAmapFragment as picked by viewModel.isSupportGoogle, sits above a
 * PetEleFenceSheetFragment. The view model holds the shared state, such as fence center and
 * radius, fence, alarm, notification and picture-location states, and the last shown point. The
 * activity forwards each map action to whichever map fragment exists and updates the sheet from
 * the same state. It observes view model LiveData to pick a point to show and to draw circles, and
 * it turns sheet toggles into server requests. initExtralData must fill the view model from the
 * intent before initView creates the fragments. Follow-up steps after a toggle are posted to a
 * main-thread handler at 100 and 200 ms, and onDestroy drops any that are still pending.
 */
package cn.sylato.player.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentContainerView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import cn.sylato.base.BaseCommActivity;
import cn.sylato.mv.data.busevent.PlayerEventClientSessionClose;
import cn.sylato.mv.data.busevent.PlayerEventReceivePetLowPowerFromDevice;
import cn.sylato.mv.permission.PermissionConstant;
import cn.sylato.mv.utils.UbiaAppUtils;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.player.BR;
import cn.sylato.player.R;
import cn.sylato.player.databinding.ActivityPetEleFenceBinding;
import cn.sylato.player.fragment.PetEleFenceAmapFragment;
import cn.sylato.player.fragment.PetEleFenceMapFragment;
import cn.sylato.player.fragment.PetEleFenceSheetFragment;
import cn.sylato.player.repository.PlayerViewModelFactory;
import cn.sylato.player.viewmodel.PetEleFenceViewModel;
import cn.sylato.util.UbiaUtil;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cysatec.Device;
import com.cysatec.manager.DeviceManagerment;
import com.cysatec.widget.DialogUtil;
import com.blankj.utilcode.util.LogUtils;
import com.google.android.gms.maps.model.LatLng;
import com.sylato.util.MapUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.HashMap;
import java.util.Map;

/**
 * binding and viewModel are not declared here, so they come from BaseCommActivity, as do
 * isActivityRunning, isOnActive, getHelper and addSubscribe.
 */
public class PetEleFenceActivity extends BaseCommActivity<ActivityPetEleFenceBinding, PetEleFenceViewModel> {
    private final String TAG = "PetEleFenceAct";
    private PetEleFenceSheetFragment bottomSheetFragment;
    /**
     * Written by checkLocationPermissions and onRequestPermissionsResult; it is not copied into
     * viewModel.hasLocation.
     */
    public boolean hasLocationPermission = false;
    /**
     * Set to true in initExtralData, then false once a request is made or any location result
     * arrives, so the system prompt appears at most once per creation.
     */
    private boolean needRequestPermission = true;
    /**
     * Held so a chooser that is still showing is dismissed before a new one opens.
     */
    private Dialog sellectTypeDialog;
    /**
     * Only one of the two map fields is ever assigned, depending on isSupportGoogle; every
     * forwarding method null-checks the one it uses.
     */
    private PetEleFenceAmapFragment mAmapFragment;
    private PetEleFenceMapFragment mMapFragment;
    /**
     * Shared by the LBS tip, the power-saving tip and the cloud-service dialog; each of them
     * dismisses the previous one before replacing it.
     */
    private Dialog showTipDialog;
    /**
     * Bound to the main looper so the delayed follow-up steps touch views on the UI thread;
     * onDestroy clears it.
     */
    private Handler mUiHandler = new Handler(Looper.getMainLooper());

    @Override
    public PetEleFenceViewModel initViewModel() {
        // The factory builds the view model through the activity-scoped provider, so the same
        // instance survives configuration changes.
        return ViewModelProviders.of(this, PlayerViewModelFactory.getInstance(getApplication())).get(PetEleFenceViewModel.class);
    }

    /**
     * Returns null until showBottomSheet has run; callers check for null and isAdded before use.
     */
    public static PetEleFenceSheetFragment getBottomSheetFragment(PetEleFenceActivity act) {
        return act.bottomSheetFragment;
    }

    /**
     * Returns true only when hasPermissions reports fine and coarse location as granted. Otherwise
     * it fires the system request at most once and returns false at once, without waiting for the
     * answer, which arrives later in onRequestPermissionsResult.
     */
    private boolean checkLocationPermissions() {
        hasLocationPermission = hasPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION});
        if (!hasLocationPermission) {
            if (needRequestPermission) {
                requestPermission();
                needRequestPermission = false;
            }
            return false;
        }
        return true;
    }

    /**
     * 清除电子栅栏
     */
    private void clearElectronicFence() {
        // Removes the drawing from the active map, then clears both stored center points so a
        // later redraw does not reuse them.
        if (viewModel.isSupportGoogle) {
            if (mMapFragment != null) {
                mMapFragment.clearElectronicFence();
            }
        } else {
            if (mAmapFragment != null) {
                mAmapFragment.clearElectronicFence();
            }
        }
        viewModel.mInitCenterPoint = null;
        viewModel.editCenterPoint = null;
    }

    /**
     * 执行返回退出 逻辑
     */
    private void doBackFinish() {
        // The title-bar back and the system back both route here, and the double-click guard keeps
        // a quick second tap from running it twice.
        if (UbiaUtil.isDoubleClick())
            return;
        //低电量
        LogUtils.dTag(TAG, "doBackFinish() isLowPower=" + viewModel.isLowPower);
        // With low power the activity navigates to the home route (tab index 0) and returns, so it
        // neither finishes nor saves the fence info here.
        if (viewModel.isLowPower) {
            ARouter.getInstance().build("/main/home/main").withInt("home_page_index", 0).navigation(getApplication());
            return;
        }
        // Fence info is checked and sent before finish so the request starts while the view model
        // still exists.
        viewModel.checkSetPetEleFanceInfo();
        finish();
    }

    /**
     * Copies the intent extras into the view model. The modes default to 0, and petMode defaults
     * to -1 when the extra is absent. showBottomSheet passes selectUidStr, petMode and
     * eleFenceState to the sheet, and showMapFragment reads isSupportGoogle, so this must run
     * first.
     */
    private void initExtralData() {
        needRequestPermission = true;
        viewModel.isSupportGoogle = UbiaAppUtils.isSupportGoogle(getApplication());
        viewModel.isMapReady = false;
        viewModel.selectUidStr = getIntent().getStringExtra("uid");
        viewModel.antiLostState = getIntent().getIntExtra("anti_lost_mode", 0);
        viewModel.eleFenceState = getIntent().getIntExtra("ele_fence_mode", 0);
        viewModel.petMode = getIntent().getIntExtra("sit_walk_mode", -1);
        viewModel.initExralData();
    }

    private void initView(Bundle savedInstanceState) {
        binding.titleBar.title.setText(getString(R.string.player_anti_lost));
        // Both fragments are created or reused here. refalshPicNumber() is posted with a delay, so
        // the sheet update runs after this creation pass.
        showMapFragment();
        showBottomSheet();
        refalshPicNumber();
    }

    /**
     * Forwards removal of the fence circle and its edit marker to the active map fragment.
     */
    private void removeCircleAndEditMarker() {
        if (viewModel.isSupportGoogle) {
            if (mMapFragment != null) {
                mMapFragment.removeCircleAndEditMarker();
            }
        } else {
            if (mAmapFragment != null) {
                mAmapFragment.removeCircleAndEditMarker();
            }
        }
    }

    private void requestPermission() {
        // The request code lets onRequestPermissionsResult tell this request's result apart from
        // others.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, PermissionConstant.CODE_FOR_LOCATION_PERMISSION_ALL);
        LogUtils.dTag(TAG, "requestPermission，hasLocation=" + hasLocationPermission);
    }

    /**
     * Forwards to the active map fragment to place the draggable fence-center marker at
     * centerPoint.
     */
    private void showEditMarker(LatLng centerPoint) {
        if (viewModel.isSupportGoogle) {
            if (mMapFragment != null) {
                mMapFragment.showEditMarker(centerPoint);
            }
        } else {
            if (mAmapFragment != null) {
                mAmapFragment.showEditMarker(centerPoint);
            }
        }
    }

    /**
     * Shown only when power saving is on. It has no cancel action, and its confirm button carries
     * on with the same 30/60 Hz choice.
     */
    private void showOpenLowPowerDialog(final int selPicMode) {
        if (showTipDialog != null && showTipDialog.isShowing()) {
            showTipDialog.dismiss();
        }
        showTipDialog = DialogUtil.getInstance().showCommTipDialog(this, getString(R.string.player_ptz_ai_track_dialog_title),
                getString(R.string.player_power_saving_mode_tip2), null, getString(R.string.comm_ok), null,
                v -> {
                    // The dialog is dismissed before doOpenPictureLocation so a later dialog can
                    // take over showTipDialog.
                    showTipDialog.dismiss();
                    doOpenPictureLocation(selPicMode);
                });
    }

    /**
     * This dialog is not kept in showTipDialog, so it is never dismissed by the other dialogs and
     * can stack over them.
     */
    private void showPetLowPowerDialog() {
        DialogUtil.getInstance().showCommTipDialog(this, R.drawable.comm_ic_warning,
                getString(R.string.player_ptz_ai_track_dialog_title),
                getString(R.string.player_low_battery_tip4), null, getString(R.string.comm_ok), null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LogUtils.dTag(TAG, "showPetLowPowerDialog() click ");
                        Fragment f = getBottomSheetFragment(PetEleFenceActivity.this);
                        // The sheet may be detached when the user confirms, so the low-power UI is
                        // only applied while it is added.
                        if (null != f && f.isAdded()) {
                            getBottomSheetFragment(PetEleFenceActivity.this).showIsLowPowerUI();
                        }
                    }
                });
    }

    /**
     * 提示当前使用lbs定位
     */
    private void showTipLbsMissOkDialog() {
        if (showTipDialog != null && showTipDialog.isShowing()) {
            showTipDialog.dismiss();
        }
        // The shown radius is the LBS circle radius plus editRadius cast to int, which truncates;
        // for example an editRadius of 200.7 contributes 200.
        String msg = String.format(getString(R.string.player_the_device_is_currently_using_lbs_positioning), (viewModel.mLbsCircleRadius + (int) viewModel.editRadius) + "");
        showTipDialog = DialogUtil.getInstance().showCommTipDialog(this, R.drawable.comm_ic_warning,
                getString(R.string.player_ptz_ai_track_dialog_title),
                msg,
                getString(R.string.comm_cancel), getString(R.string.comm_ok),
                v -> {
                    // Cancel puts the sheet back in line with a closed fence by unchecking the
                    // switch and disabling the radius seekbar.
                    showTipDialog.dismiss();
                    if (bottomSheetFragment != null) {
                        bottomSheetFragment.setAntiLostCheck(false);
                        bottomSheetFragment.setRioSeekbarEnable(false);
                    }
                },
                v -> {
                    // Confirm opens the fence anyway, and openEleFance then falls back to the LBS
                    // point when lastShowPoint is not valid.
                    showTipDialog.dismiss();
                    openEleFance();
                });
    }


    /**
     * Forwards to the active map fragment to move the pet marker to gps.
     */
    private void updateMarkersMap(LatLng gps) {
        if (viewModel.isSupportGoogle) {
            if (mMapFragment != null) {
                mMapFragment.updateMarkersMap(gps);
            }
        } else {
            if (mAmapFragment != null) {
                mAmapFragment.updateMarkersMap(gps);
            }
        }
    }

    @Override
    public void back(View v) {
        doBackFinish();
    }

    /**
     * 选择 拍照开关
     */
    public void checkShowOpenCloudServiceDialog(int selPicMode) {
        // Picture location may be switched on when the cloud service is active now and was opened
        // before, or when no picture-count value has arrived yet. Otherwise the user gets a
        // purchase prompt whose activate button opens the pay page for the selected device.
        LogUtils.iTag(TAG, "check ShowOpenCloudServiceDialog isNowHasCloudService=" + viewModel.isNowHasCloudService + ",isHadCloudServiceBefore=" + viewModel.isHadCloudServiceOpen + ",isSavePowerMode=" + viewModel.isSavePowerMode);
        if ((viewModel.isNowHasCloudService && viewModel.isHadCloudServiceOpen) || viewModel.getPicLocationNumberData.getValue() == null) {
            //之前都开通过云服务 返回true(才允许开关)
            if (viewModel.isSavePowerMode) {
                showOpenLowPowerDialog(selPicMode);
            } else {
                doOpenPictureLocation(selPicMode);
            }
        } else {
            if (showTipDialog != null && showTipDialog.isShowing()) {
                showTipDialog.dismiss();
            }
            showTipDialog = DialogUtil.getInstance().showCommTipDialog(this, null,
                    getString(R.string.cloud_delete_expired),
                    getString(R.string.comm_cancel),
                    getString(R.string.pay_activate),
                    v -> showTipDialog.dismiss(),
                    v -> {
                        showTipDialog.dismiss();
                        gotoPayCloudService(viewModel.selectUidStr);
                    });
        }
    }

    //关闭 电子栅栏
    public void closeEleFance() {
        // The center is editCenterPoint if valid, else lastShowPoint, else (0, 0). The close
        // request sends mLastRadius, while the open request sends editRadius.
        LatLng center = new LatLng(0, 0);
        if (MapUtils.isGpsOk(viewModel.editCenterPoint)) {
            //直接获取编辑时的值
            center = viewModel.editCenterPoint;
        } else if (MapUtils.isGpsOk(viewModel.lastShowPoint)) {
            center = viewModel.lastShowPoint;
        }
        LogUtils.iTag(TAG, "关闭 电子围栏  ,antiLostFlag=" + viewModel.eleFenceState + ",editCenterPoint=" + center + ",alarmMode=" + viewModel.alarmMode);
        // The state is set to 0 before posting, so the delayed steps below read a closed fence.
        viewModel.eleFenceState = 0;
        viewModel.setPetEleFanceInfo(0, viewModel.alarmMode, center.latitude, center.longitude, viewModel.mLastRadius);
        //关闭 电子围栏后，判断是否打开了相簿定位，没有，则关闭 坐卧模式
        mUiHandler.postDelayed(() -> {
            if (viewModel.picLocationState == 0) {
                closenSittingMode();
            }
            removeCircleAndEditMarker();
            if (bottomSheetFragment != null) {
                bottomSheetFragment.setRioSeekbarEnable(viewModel.eleFenceState == 0 ? false : true);
            }
            if (!viewModel.isGetDevGpsOk && MapUtils.isGpsOk(viewModel.lastShowPoint)) {
                //当前是使用 lbs定位
                drawCircleLbs(viewModel.lastShowPoint);
            }
        }, 100);

        // Notifications are turned off at 200 ms, after the 100 ms mode change has been sent.
        mUiHandler.postDelayed(() -> {
            setNotificationOpenOrClose(false);
            if (bottomSheetFragment != null) {
                bottomSheetFragment.setNotificationCheckBox(false);
            }
        }, 200);
    }

    //关闭 坐卧模式
    public void closenSittingMode() {
        // 设置为walking模式
        viewModel.setPetCurrModeData(0, 0, 0);
    }

    //选择图片上报 30hz,60hz
    public void doOpenPictureLocation(int selPicMode) {
        //判断硬件是否一致，一致 返回，否则发一次给硬件 判断
        if (bottomSheetFragment != null) {
            //判断硬件是否一致，一致（状态一致 并且 frequency一致）
            if (bottomSheetFragment.picOffMode == 1 && viewModel.picLocationState == 1) {
                // Example: picHz 60 and selPicMode 1 returns here; selPicMode 0 falls through and
                // sets picHz to 30.
                if ((bottomSheetFragment.picHz == 30 && selPicMode == 0) || (bottomSheetFragment.picHz == 60 && selPicMode == 1)) {
                    LogUtils.iTag(TAG, "check ShowOpenCloudServiceDialog 旧picHz=" + bottomSheetFragment.picHz + ",selState="
                            + selPicMode + "，old STATE is OPEN,return！");
                    return;
                }
            }
        }
        if (selPicMode == 0) {
            //30hz
            viewModel.picHz = 30;
        } else {
            //60hz
            viewModel.picHz = 60;
        }
        // picLocationState is set before openOrClosePicLocation because openSittingMode, run from
        // its delayed step, sends this flag.
        viewModel.picLocationState = 1;
        openOrClosePicLocation(1, viewModel.picHz);
    }

    /**
     * 画轨迹圆圈
     */
    public void drawCircle(LatLng center, double radius) {
        // Forwards to the active map fragment; radius is passed through unchanged.
        if (viewModel.isSupportGoogle) {
            if (mMapFragment != null) {
                mMapFragment.drawCircle(center, radius);
            }
        } else {
            if (mAmapFragment != null) {
                mAmapFragment.drawCircle(center, radius);
            }
        }
    }

    /**
     * 画信号差
     */
    public void drawCircleLbs(LatLng center) {
        // The radius comes from viewModel.mLbsCircleRadius, not from a parameter.
        if (viewModel.isSupportGoogle) {
            if (mMapFragment != null) {
                mMapFragment.drawCircleLbs(center, viewModel.mLbsCircleRadius);
            }
        } else {
            if (mAmapFragment != null) {
                mAmapFragment.drawCircleLbs(center, viewModel.mLbsCircleRadius);
            }
        }
    }

    /**
     * 跳转 订阅页面
     */
    public void gotoPayCloudService(String selectDeviceUid) {
        // Navigates only when DeviceManagerment knows the uid; for an unknown uid the call does
        // nothing.
        Device device = DeviceManagerment.getDevice(selectDeviceUid);
        String uuid = "";
        String iccid = "";
        String name = "";
        if (device != null) {
            uuid = device.getUid();
            iccid = device.deviceInfo.iccid;
            name = device.deviceInfo.nickName;
            ARouter.getInstance().build("/pay/main/ai_cloud").withString("uid", uuid).withString("iccid", iccid)
                    .withString("name", name).withInt("PAY_TYPE", 4)
                    .navigation();
        }
    }

    /**
     * Passes the same four extras this activity reads in initExtralData, with their current view
     * model values, so the photo page starts from any changes made here.
     */
    public void gotoPhontoPage() {
        Intent intent = new Intent();
        intent.putExtra("uid", viewModel.selectUidStr);
        intent.putExtra("anti_lost_mode", viewModel.antiLostState);
        intent.putExtra("sit_walk_mode", viewModel.petMode);
        intent.putExtra("ele_fence_mode", viewModel.eleFenceState);
        intent.setClass(this, PetPhotoPositionActivity.class);
        startActivity(intent);
    }

    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.activity_pet_ele_fence;
    }

    @Override
    public int initVariableId() {
        return BR.viewModel;
    }

    @Override
    public void initViewObservable() {
        LogUtils.dTag(TAG, "initViewObservable ");
        viewModel.getModeSuccessData.observe(this, isSuccess -> {
            // The progress dialog is dismissed whatever the result.
            dismissDialog();
            if (isSuccess) {
            } else {
            }
        });
        // On the first update the shown point is chosen in this order: device GPS, server track
        // GPS, device LBS, server track LBS, server geo GPS, server device GPS, server geo LBS,
        // server device LBS. Every choice after server track GPS also draws an LBS circle.
        viewModel.getGPSSuccessData.observe(this, gps -> {
            //第一次获取数据时，直接 居中显示
            if (viewModel.isFirstGetGpsData) {
                LatLng showPoint = MapUtils.getNewLatLng(gps);
                LogUtils.dTag(TAG, "getGPSSuccessData:" + gps + " . " + viewModel.serverTrackLastGps + " . " + viewModel.currPetLbsLatLng
                        + " . " + viewModel.serverTrackLastLbs + " . " + viewModel.serverGeoinfoGps + " . "
                        + viewModel.serverDeviceGps + " . " + viewModel.serverGeoinfoLbs + " . " + viewModel.serverDeviceLbs);
                if (MapUtils.isGpsOk(gps)) {
                    //有gps，说明硬件上传了 gps,有gps 使用 硬件上传的
                    LogUtils.iTag(TAG, "从 设备数据显示gps，locatin=" + gps);
                    // The LBS circle and the locating tip are removed only when the view model has
                    // marked device GPS as obtained.
                    if (viewModel.isGetDevGpsOk) {
                        removeCircleLbs();
                        viewModel.showOrDissmissLocationingData.postValue(0);
                    }
                } else if (MapUtils.isGpsOk(viewModel.serverTrackLastGps)) {
                    //优先使用 服务端 的track 数据
                    showPoint = MapUtils.getNewLatLng(viewModel.serverTrackLastGps);
                    LogUtils.iTag(TAG, "从服务端 track数据显示gps=" + showPoint);
                } else if (MapUtils.isGpsOk(viewModel.currPetLbsLatLng)) {
                    showPoint = MapUtils.getNewLatLng(viewModel.currPetLbsLatLng);
                    LogUtils.iTag(TAG, "从设备 显示lbs=" + showPoint);
                    drawCircleLbs(showPoint);
                } else if (MapUtils.isGpsOk(viewModel.serverTrackLastLbs)) {
                    showPoint = MapUtils.getNewLatLng(viewModel.serverTrackLastLbs);
                    LogUtils.iTag(TAG, "从服务端 track数据显示lbs=" + showPoint);
                    drawCircleLbs(showPoint);
                } else {
                    if (MapUtils.isGpsOk(viewModel.serverGeoinfoGps)) {
                        showPoint = MapUtils.getNewLatLng(viewModel.serverGeoinfoGps);
                        LogUtils.iTag(TAG, "从服务端 设备geo数据显示gps=" + showPoint);
                    } else if (MapUtils.isGpsOk(viewModel.serverDeviceGps)) {
                        showPoint = MapUtils.getNewLatLng(viewModel.serverDeviceGps);
                        LogUtils.iTag(TAG, "使用服务端 geo point的设备位置经纬度gps:" + showPoint);
                    } else {
                        if (MapUtils.isGpsOk(viewModel.serverGeoinfoLbs)) {
                            showPoint = MapUtils.getNewLatLng(viewModel.serverGeoinfoLbs);
                        } else if (MapUtils.isGpsOk(viewModel.serverDeviceLbs)) {
                            showPoint = MapUtils.getNewLatLng(viewModel.serverDeviceLbs);
                        }
                        LogUtils.iTag(TAG, "gps为空，启用设备lbs，lbs=" + showPoint);
                    }
                    drawCircleLbs(showPoint);
                }
                //移动到定位点
                startLocalGpsStation(showPoint, true);
                // Cleared after the first pass, so later updates take the else branch and never
                // re-center the camera.
                viewModel.isFirstGetGpsData = false;
            } else {
                //不是第一次获取数据时
                LatLng showPoint = null;
                // Later updates move only the marker, and only for a valid device fix; server
                // fallbacks are not used here.
                if (MapUtils.isGpsOk(gps)) {
                    showPoint = MapUtils.getNewLatLng(gps);
                    startLocalGpsStation(showPoint, false);
                }
                if (viewModel.isGetDevGpsOk) {
                    removeCircleLbs();
                    viewModel.showOrDissmissLocationingData.postValue(0);
                }
            }
        });
        // Each new fence info value redraws the fence and resets the sheet controls.
        viewModel.getEleFanceInfoData.observe(this, d -> {
            reflashEleFenceShow();
        });
        viewModel.setEleFanceInfoData.observe(this, d -> {
        });
        // These observers chain requests: a server position triggers a fence fetch, its result
        // triggers a picture-count fetch, and that count refreshes the sheet.
        viewModel.getPositionFromServerData.observe(this, d -> {
            viewModel.getEleFanceFromServer();
        });
        viewModel.getEleFanceInfoFromServerData.observe(this, d -> {
            if (d) {
            } else {
            }
            viewModel.getPicLocationNumber();
        });
        viewModel.getPicLocationNumberData.observe(this, d -> {
            refalshPicNumber();
        });
        viewModel.setPicModeData.observe(this, d -> {
            getHelper().showMessage(getString(R.string.comm_success), 2);
        });
        viewModel.setModeSuccessData.observe(this, d -> {
        });
        /**
         * 显示 gps 定位中。。。
         */
        viewModel.showOrDissmissLocationingData.observe(this, modePostion -> {
            LogUtils.wTag(TAG, "showOrDissmissLocationingData isgpsOk=" + modePostion);
            if (modePostion == 1) {
                showTopTipLowPower(false, modePostion);
            } else {
                showTopTipLowPower(false, 0);
            }
        });
        // A boolean form of the same tip: false shows no-GPS and true hides it.
        viewModel.isGpsOkOrFailChangeData.observe(this, gpsStateisOk -> {
            LogUtils.wTag(TAG, "isGpsOkOrFailChangeData isgpsOk=" + gpsStateisOk);
            if (gpsStateisOk) {
                showTopTipLowPower(false, 0);
            } else {
                showTopTipLowPower(false, 1);
            }
        });
    }

    /**
     * 定位回归 到宠物当前的位置
     */
    public void locationHere() {
        //第一步： 如果地图上有宠物位置
        if (MapUtils.isGpsOk(viewModel.lastShowPoint)) {
            LogUtils.dTag(TAG, "locationHere()左下角，回到宠物位置 currPetLocation=" + viewModel.lastShowPoint);
            moveToLocation(viewModel.lastShowPoint);
        } else if (MapUtils.isGpsOk(viewModel.currPetGpsLatLng)) {
            moveToLocation(viewModel.currPetGpsLatLng);
            LogUtils.dTag(TAG, "locationHere()左下角，回到上一次宠物gps位置 currPetGpsLatLng=" + viewModel.currPetGpsLatLng);
        }
    }

    /**
     * 移动到某个点坐标
     */
    public void moveToLocation(LatLng point) {
        if (viewModel.isSupportGoogle) {
            if (mMapFragment != null) {
                mMapFragment.moveToLocation(point);
            }
        } else {
            if (mAmapFragment != null) {
                mAmapFragment.moveToLocation(point);
            }
        }
    }

    @Override
    public void onBackPressed() {
        LogUtils.dTag(TAG, "onBackPressed");
        doBackFinish();
    }

    /**
     * 点击指南针->以北方向为0度
     */
    public void onClickOrientation(View v) {
        // Forwards the compass tap to the active map fragment after the same double-click guard
        // used for back.
        if (UbiaUtil.isDoubleClick())
            return;
        if (viewModel.isSupportGoogle) {
            if (mMapFragment != null) {
                mMapFragment.onClickOrientation();
            }
        } else {
            if (mAmapFragment != null) {
                mAmapFragment.onClickOrientation();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first because initExtralData writes to viewModel.
        super.onCreate(savedInstanceState);
        initExtralData();
        initView(savedInstanceState);
        LogUtils.dTag(TAG, "onCreate selectUidStr=" + viewModel.selectUidStr + " ,petMode =" + viewModel.petMode + " ,eleFenceState =" + viewModel.eleFenceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending handler steps are removed so none of the delayed lambdas run after the activity
        // is destroyed.
        clearElectronicFence();
        mUiHandler.removeCallbacksAndMessages(null);
    }

    public void onMapReady() {
        // The permission check's result is stored once here, and the device-info request then
        // starts whether or not permission was granted.
        viewModel.hasLocation = checkLocationPermissions();
        LogUtils.dTag(TAG, "onMapReady hasLocation:" + viewModel.hasLocation);
        viewModel.startGetDeviceInfo();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, which Android delivers when the request is interrupted, is
        // ignored and leaves the flags as they were.
        if (grantResults.length > 0) {
            Map<String, Integer> maps = new HashMap<>();
            for (int i = 0; i < permissions.length; i++) {
                maps.put(permissions[i], grantResults[i]);
            }
            if (requestCode == PermissionConstant.CODE_FOR_LOCATION_PERMISSION_ALL) {
                boolean allGranted = true;
                try {
                    // Both fine and coarse location must be granted for allGranted to be true.
                    if (maps.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            && maps.get(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        allGranted = true;
                    } else {
                        allGranted = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                needRequestPermission = false;
                LogUtils.dTag(TAG, "onRequestPermissionsResult，CODE_FOR_LOCATION allGranted=" + allGranted);
                if (allGranted) {
                    hasLocationPermission = true;
                } else {
                    hasLocationPermission = false;
                    // The denial message appears when there are no permissions or when the system
                    // says a rationale should be shown for the first one.
                    if (permissions.length <= 0
                            || ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                        getHelper().showMessage(getString(R.string.comm_permission_denied));
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.dTag(TAG, "onResume selectUidStr=" + viewModel.selectUidStr + " ,petMode =" + viewModel.petMode + " ,eleFenceState =" + viewModel.eleFenceState
                + ",isMapReady=" + viewModel.isMapReady + ",isLowPower=" + viewModel.isLowPower);
        // Checking on every resume can bring up the prompt only while needRequestPermission is
        // still true.
        checkLocationPermissions();
        //状态变更时回来后，（辅助作用）
        if (viewModel.isLowPower) {
            Fragment f = bottomSheetFragment;
            if (null != f && f.isAdded()) {
                bottomSheetFragment.showIsLowPowerUI();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the active map fragment receives outState.
        if (viewModel.isSupportGoogle) {
            if (mMapFragment != null) {
                mMapFragment.onSaveInstanceState(outState);
            }
        } else {
            if (mAmapFragment != null) {
                mAmapFragment.onSaveInstanceState(outState);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public void openEleFance() {
        //开启时： 原始中心点为 当前点
        if (MapUtils.isGpsOk(viewModel.lastShowPoint)) {
            viewModel.editCenterPoint = new LatLng(viewModel.lastShowPoint.latitude, viewModel.lastShowPoint.longitude);
        } else if (MapUtils.isGpsOk(viewModel.currPetLbsLatLng)) {
            viewModel.editCenterPoint = new LatLng(viewModel.currPetLbsLatLng.latitude, viewModel.currPetLbsLatLng.longitude);
        }
        if (viewModel.editCenterPoint == null) {
            if (bottomSheetFragment != null) {
                bottomSheetFragment.setAntiLostCheck(false);
                bottomSheetFragment.setRioSeekbarEnable(false);
            }
            return;
        }
        LogUtils.iTag(TAG, "开启 电子围栏  ,editCenter gps=" + viewModel.editCenterPoint + ",alarm=" + viewModel.alarmMode
                + ",petMode=" + viewModel.petMode + ",center amap:" + MapUtils.getAmapFromGps(viewModel.editCenterPoint));
        // eleFenceState is set before the delayed step because openSittingMode sends it.
        viewModel.eleFenceState = 1;
        viewModel.setPetEleFanceInfo(1, viewModel.alarmMode, viewModel.editCenterPoint.latitude, viewModel.editCenterPoint.longitude, viewModel.editRadius);
        // At 100 ms sitting mode is requested unless petMode is already 1 or 2, then the circle,
        // marker and seekbar are updated; notifications turn on at 200 ms.
        mUiHandler.postDelayed(() -> {
            //打开 围栏后，开启 坐卧模式;如果已经是坐卧模式或者行走模式，不需要在调用
            if ((viewModel.petMode != 1) && (viewModel.petMode != 2)) {
                openSittingMode();
            }
            drawCircle(viewModel.editCenterPoint, viewModel.editRadius);
            showEditMarker(viewModel.editCenterPoint);
            if (bottomSheetFragment != null) {
                bottomSheetFragment.setRioSeekbarEnable(viewModel.eleFenceState == 1 ? true : false);
            }
        }, 100);
        mUiHandler.postDelayed(() -> {
            setNotificationOpenOrClose(true);
            if (bottomSheetFragment != null) {
                bottomSheetFragment.setNotificationCheckBox(true);
            }
        }, 200);

    }

    //打开 或关闭相册 定位
    public void openOrClosePicLocation(int state, int frequency) {
        // The request is sent and the sheet is updated at once; only the mode change waits 200 ms.
        viewModel.setPetPicLocation(state, frequency);
        if (bottomSheetFragment != null) {
            bottomSheetFragment.setPicOffState(state, frequency);
        }
        if (state == 1) {
            LogUtils.dTag(TAG, "开 相册定位  ,pic_operation=" + state + ",pic_interval=" + frequency);
            mUiHandler.postDelayed(() -> {
                //打开 相册后，开启 坐卧模式;如果已经是坐卧模式或者行走模式，不需要在调用
                if ((viewModel.petMode != 1) && (viewModel.petMode != 2)) {
                    openSittingMode();
                }
            }, 200);
        } else {
            LogUtils.dTag(TAG, "关闭 相册定位  ,pic_operation=" + state + ",pic_interval=" + frequency);
            mUiHandler.postDelayed(() -> {
                //关闭 相册定位后， 如果栅栏开启状态 不能关闭坐卧模式
                if (viewModel.eleFenceState == 0) {
                    closenSittingMode();
                }
            }, 200);
        }
    }

    //开启 坐卧模式
    public void openSittingMode() {
        //坐卧默认都 一起开启
        if (viewModel.isSavePowerMode) {
            viewModel.setPetCurrModeData(2, viewModel.eleFenceState, viewModel.picLocationState);
        } else {
            viewModel.setPetCurrModeData(1, viewModel.eleFenceState, viewModel.picLocationState);
        }
    }

    //刷新照片数量
    public void refalshPicNumber() {
        // The delay lets a sheet added by an asynchronous commit attach before it is refreshed; a
        // null sheet is skipped.
        mUiHandler.postDelayed(() -> {
            if (bottomSheetFragment != null) {
                bottomSheetFragment.refalshPicNumber();
            }
        }, 200);
    }

    /**
     * 显示电子围栏
     */
    public void reflashEleFenceShow() {
        // isActivityRunning is inherited; when it is false nothing is drawn or updated.
        if (!isActivityRunning)
            return;

        // The map is redrawn only with a valid editCenterPoint, while the sheet controls below are
        // always synced.
        if (MapUtils.isGpsOk(viewModel.editCenterPoint)) {
            LogUtils.dTag(TAG, "reflashEleFenceShow ,editCenterPoint=" + viewModel.editCenterPoint + ",editRadius=" + viewModel.editRadius + "，selPicMode=" + viewModel.picLocationState + ",picHz=" + viewModel.picHz);
            if (viewModel.eleFenceState == 1) {
                // The drawn circle uses mLastRadius, while the sheet's radius control gets
                // editRadius.
                drawCircle(viewModel.editCenterPoint, viewModel.mLastRadius);
                showEditMarker(viewModel.editCenterPoint);
            } else {
                removeCircleAndEditMarker();
            }
        }
        if (bottomSheetFragment != null) {
            if (viewModel.eleFenceState == 1) {
                bottomSheetFragment.setAntiLostCheck(true);
                bottomSheetFragment.setRioSeekbarEnable(true);
            } else {
                bottomSheetFragment.setAntiLostCheck(false);
                bottomSheetFragment.setRioSeekbarEnable(false);
            }
            bottomSheetFragment.setAntiRio(viewModel.editRadius);
            bottomSheetFragment.setPicOffState(viewModel.picLocationState, viewModel.picHz);
        }
    }

    @Override
    public void registerRxBus() {
        super.registerRxBus();
        //宠物 低电量
        addSubscribe(RxBus.getDefault().toObservable(PlayerEventReceivePetLowPowerFromDevice.class).observeOn(AndroidSchedulers.mainThread()).subscribe(event -> {
            //获取 低电量后展示 弹窗
            viewModel.isLowPower = true;
            showTopTipLowPower(true, 0);
            if (isOnActive) {
                showPetLowPowerDialog();
            }
            Fragment f = bottomSheetFragment;
            if (null != f && f.isAdded()) {
                bottomSheetFragment.setIsLowPower();
            }
        }));
        // A closed client session is reported through the sheet only when the screen is active and
        // the sheet is attached; otherwise the event is dropped.
        addSubscribe(RxBus.getDefault().toObservable(PlayerEventClientSessionClose.class).observeOn(AndroidSchedulers.mainThread()).subscribe(event -> {
            if (isOnActive) {
                Fragment f = bottomSheetFragment;
                if (null != f && f.isAdded()) {
                    bottomSheetFragment.showClientSessionCloseDialog();
                }
            }
        }));
    }


    /**
     * 移除信号差
     */
    public void removeCircleLbs() {
        // Forwards removal of the LBS circle to the active map fragment.
        LogUtils.iTag(TAG, " removeCircleLbs");
        if (viewModel.isSupportGoogle) {
            if (mMapFragment != null) {
                mMapFragment.removeCircleLbs();
            }
        } else {
            if (mAmapFragment != null) {
                mAmapFragment.removeCircleLbs();
            }
        }
    }

    /**
     * 设置声波告警
     */
    public void setAlarmOpenOrClose(boolean isOpen) {
        // alarmMode is stored before the center check, so a later fence request still carries it
        // when no center exists yet.
        viewModel.alarmMode = isOpen ? 1 : 0;
        LogUtils.dTag(TAG, "设置声波告警 isOpen=" + isOpen);
        // The center is editCenterPoint, else lastShowPoint; when both are null no request is
        // sent.
        LatLng center = viewModel.editCenterPoint != null ? viewModel.editCenterPoint : viewModel.lastShowPoint;
        if (center == null) {
            return;
        }
        viewModel.setPetEleFanceInfo(viewModel.eleFenceState, viewModel.alarmMode, center.latitude, center.longitude, viewModel.editRadius);
    }

    public void setEleFanceOpenOrClose(boolean isOpen) {
        if (!isActivityRunning)
            return;
        if (isOpen) {
            //没有设备gps时，先提示当前使用lbs定位
            if (!viewModel.isGetDevGpsOk) {
                showTipLbsMissOkDialog();
            } else {
                openEleFance();
            }
        } else {
            closeEleFance();
        }
    }

    /**
     * 设置栅栏半径
     */
    public void setEleRio(double radius) {
        if (!isActivityRunning)
            return;
        // Values of 10 or less are dropped without being stored; for example 10 is ignored and
        // 10.5 becomes editRadius.
        if (radius > 10) {
            viewModel.editRadius = radius;
            //通知地 图圆圈
            LatLng center = viewModel.editCenterPoint;
            // The circle is redrawn only for an open fence whose center has nonzero coordinates;
            // otherwise the radius is only stored for the next open.
            if (center != null && center.longitude != 0 && center.latitude != 0) {
                if (viewModel.eleFenceState == 1) {
                    drawCircle(center, radius);
                }
            }
        }
    }

    /**
     * 设置 消息通知
     */
    public void setNotificationOpenOrClose(boolean isOpen) {
        // Stores 3 for on and 0 for off, then sends that value.
        viewModel.notificationMode = isOpen ? 3 : 0;
        viewModel.setAppNotification(viewModel.notificationMode);
        LogUtils.dTag(TAG, "设置通知栏 isOpen=" + isOpen);
    }

    /**
     * 设置指南针图标 的旋转角度
     */
    public void setOrientationRotation(float rotation) {
        // Rotates the compass icon by the given angle.
        binding.ivOrientation.setRotation(rotation);
    }

    public void showBottomSheet() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // After recreation the FragmentManager has already restored the sheet, so it is reused
        // instead of adding a second copy.
        Fragment restored = fragmentManager.findFragmentById(R.id.fl_fragment_container);
        if (restored instanceof PetEleFenceSheetFragment) {
            bottomSheetFragment = (PetEleFenceSheetFragment) restored;
        } else {
            bottomSheetFragment = PetEleFenceSheetFragment.newInstance(viewModel.selectUidStr, viewModel.petMode, viewModel.eleFenceState);
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.fl_fragment_container, bottomSheetFragment).commitAllowingStateLoss();
        }

        FragmentContainerView container = findViewById(R.id.fl_fragment_container);
        // Making the container clickable and focusable lets it take touches itself rather than
        // pass them to views behind it.
        container.setClickable(true);
        container.setFocusable(true);
    }

    public void showMapFragment() {
        // Uses the same reuse rule as the sheet, applied to whichever of the two map fragment
        // types isSupportGoogle picks.
        Fragment restored = getSupportFragmentManager().findFragmentById(R.id.fl_fragment_map_container);
        if (viewModel.isSupportGoogle) {
            if (restored instanceof PetEleFenceMapFragment) {
                mMapFragment = (PetEleFenceMapFragment) restored;
                return;
            }
            mMapFragment = PetEleFenceMapFragment.newInstance();
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fl_fragment_map_container, mMapFragment)
                    .commitAllowingStateLoss();
        } else {
            if (restored instanceof PetEleFenceAmapFragment) {
                mAmapFragment = (PetEleFenceAmapFragment) restored;
                return;
            }
            mAmapFragment = PetEleFenceAmapFragment.newInstance();
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fl_fragment_map_container, mAmapFragment)
                    .commitAllowingStateLoss();
        }
    }

    //选择相册定位 模式
    public void showPictureSelletionDialog() {
        if (sellectTypeDialog != null && sellectTypeDialog.isShowing()) {
            sellectTypeDialog.dismiss();
        }
        // The chooser opens with the current picLocationState. Choices 0 and 1 pick 30 or 60 Hz,
        // and any other choice closes picture location.
        sellectTypeDialog = cn.sylato.widget.DialogUtil.showChoiseListDialog(this, viewModel.picLocationState, null,
                new cn.sylato.widget.DialogUtil.DialogChooseUidscallback() {
                    @Override
                    public void cancel() {

                    }

                    @Override
                    public void chooseItem(int selPicMode) {
                        // 0-30hz，1-60hz
                        if (selPicMode == 0 || selPicMode == 1) {
                            //打开按钮，需要判断是否支持云服务
                            checkShowOpenCloudServiceDialog(selPicMode);
                        } else {
                            //旧：关闭状态 下，不响应取消按钮
                            PetEleFenceSheetFragment f = getBottomSheetFragment(PetEleFenceActivity.this);
                            // Choosing off while the sheet and the view model both already show
                            // off does nothing.
                            if (f != null && f.picOffMode == 0 && viewModel.picLocationState == 0 && selPicMode == 2) {
                                LogUtils.iTag(TAG, "show PictureSelletionDialog 旧picOffMode=" + getBottomSheetFragment(PetEleFenceActivity.this).picOffMode + ",picLocationState=" + viewModel.picLocationState + ",return！chooseItem=" + selPicMode);
                                return;
                            }
                            // Closing keeps picHz, so the close request carries the last rate.
                            viewModel.picLocationState = 0;
                            openOrClosePicLocation(0, viewModel.picHz);
                        }
                        LogUtils.dTag(TAG, "show PictureSelletionDialog selPicMode=" + viewModel.picLocationState + ",.picHz" + viewModel.picHz);
                    }

                    @Override
                    public void commit() {

                    }
                }
        );
    }

    /**
     * 显示顶部提示：低电量或无gps
     */
    public void showTopTipLowPower(boolean lowPower, int showMode) {
        LogUtils.dTag(TAG, "showTopTipLowPower，lowPower=" + lowPower + ",showMode=" + showMode);
        // One TextView serves both tips, so a non-low-power call with showMode 0 hides a low-power
        // tip as well.
        if (!lowPower) {
            if (showMode == 1) {
                binding.tvTopTipLowPower.setText(getString(R.string.play_no_gps));
                binding.tvTopTipLowPower.setVisibility(View.VISIBLE);
            } else {
                binding.tvTopTipLowPower.setVisibility(View.GONE);
            }
        } else {
            // The low-power text depends on whether the view model reports sitting, walking or
            // neither, and the tip is always shown.
            if (viewModel.isOnSittingMode()) {
                binding.tvTopTipLowPower.setText(getString(R.string.player_low_battery_tip2));
            } else if (viewModel.isOnWalkingMode()) {
                binding.tvTopTipLowPower.setText(getString(R.string.player_low_battery_tip3));
            } else {
                binding.tvTopTipLowPower.setText(getString(R.string.player_low_battery_tip));
            }
            binding.tvTopTipLowPower.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 在地图上显示定位点
     */
    public void startLocalGpsStation(LatLng gps, boolean needMove) {
        // Invalid points are ignored entirely, so lastShowPoint only ever holds a point that
        // passed isGpsOk.
        if (MapUtils.isGpsOk(gps)) {
            viewModel.lastShowPoint = gps;
            //只初始第一次才移动
            LogUtils.dTag(TAG, "定位显示 start LocalGpsStation gps:" + gps + "，isFirstGetGpsData="
                    + viewModel.isFirstGetGpsData + ",needMove=" + needMove + ",isFirstMoveToServerLocation=" + viewModel.isFirstMoveToServerLocation);
            if (needMove) {
                // The camera moves only when needMove is set; Google maps use moveToLocation, and
                // the Amap fragment uses moveToLocationAndJump.
                if (viewModel.isSupportGoogle) {
                    moveToLocation(gps);
                } else {
                    if (mAmapFragment != null) {
                        mAmapFragment.moveToLocationAndJump(gps);
                    }
                }
            }

            //设置标记点
            updateMarkersMap(gps);

        }
    }
}
