/*
 * Lets the user edit a device's motion-detection area grid over live video, for single-camera,
 * two-camera and three-sensor devices, and send that grid back to the device. The intent's uid
 * selects a Device. setupMonitor and initView then size and reveal the matching monitor and
 * RectView layers, and initPlayerManager binds the revealed player views to a LivePlayerManager.
 * Grid data arrives as IoCtrlEvent messages on the RxBus and is parsed by initRect into the
 * RectViews. A copy of rectView1's bytes is kept in lastData as the baseline for the
 * unsaved-changes check on back. Toolbar clicks in onClick act on the RectView of the camera being
 * edited, and on three-sensor devices a double tap swaps a small draggable window with the
 * full-screen one.
 */
package cn.sylato.device;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import androidx.lifecycle.Observer;

import cn.sylato.base.BaseCommActivity;
import cn.sylato.bean.DeviceInfo;
import cn.sylato.mv.data.busevent.IoCtrlEvent;
import cn.sylato.mv.data.busevent.PlayerEventClientSessionClose;
import cn.sylato.mv.data.busevent.PlayerEventSettingsFinishActivity;
import cn.sylato.mv.utils.UbiaAppUtils;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.settings.BR;
import cn.sylato.settings.R;
import cn.sylato.settings.databinding.ActivitySettingZoneBinding;
import cn.sylato.util.ActivityManager;
import cn.sylato.util.ResourceUtil;
import cn.sylato.util.ViewUtils;
import cn.sylato.widget.RectView;

import com.cysatec.Device;
import com.cysatec.deviceHandle.DeviceConnectManager;
import com.cysatec.deviceHandle.DeviceUtil;
import com.cysatec.deviceHandle.LivePlayerManager;
import com.cysatec.manager.DeviceManagerment;
import com.cysatec.widget.DialogUtil;
import com.cysatec.widget.PlayerView;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.CacheDoubleUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.sylato.IOTC.Packet;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DeviceSettingZoneActivity extends BaseCommActivity<ActivitySettingZoneBinding, DeviceSettingZoneViewModel> implements View.OnClickListener {
    /**
     * Class simple name plus the hex identity hash, so log lines from two live instances of this
     * screen can be told apart.
     */
    private final String TAG = this.getClass().getSimpleName() + "@" + Integer.toHexString(this.hashCode());

    protected String uid;
    protected String mDevUID;
    protected Device device;
    /**
     * Copied from device in initData, so it is the same object as device.deviceInfo; most layout
     * checks below read this field.
     */
    protected DeviceInfo deviceInfo = null;
    private int frequencyViewMode = 0;
    /**
     * Created in initPlayerManager and handed to both the view model and DeviceConnectManager in
     * onCreate.
     */
    private LivePlayerManager livePlayerManager;

    /**
     * Both dialogs are kept only so onDestroy can dismiss them if they are still showing.
     */
    private Dialog showComfirmDialog;
    private Dialog mDeviceOfflineDialog;

    /**
     * Current page of the first-run guide. The initial 0 starts at the hide-windows tip, and
     * showGuide sets 1 for devices without three sensors, because they have no hide button.
     */
    private int guideStep = 0;
    /**
     * One list that initRect passes to every RectView through addDataList.
     */
    private List<List<RectView.RectInfo>> rectInfoList = new ArrayList<>();
    private static final int OVERLAP_SPACING = 20;
    /**
     * Grid bytes last received from or sent to the device. It stays null until the first area
     * reply arrives, and while null isNeedSave reports nothing to save.
     */
    private byte[] lastData;

    /**
     * Vertical limits used by getDragBounds. Both are assigned only in initDragComponents, which
     * fixes the status bar height at 0.
     */
    private int statusBarHeight;
    private int navigationBarHeight;
    /**
     * Offset from the finger's raw position to a draggable window's position at touch-down, one
     * pair per drag index: pair 1 for dragWindow1, pair 2 for dragWindow3, pair 3 for dragWindow4.
     */
    private float dX1, dY1, dX2, dY2, dX3, dY3;
    /**
     * Pixels a finger must travel from its touch-down point before a window follows it, so taps
     * and double taps don't nudge the window.
     */
    private static final int MIN_DISTANCE = 50;

    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.activity_setting_zone;
    }

    @Override
    public void initViewObservable() {
            // The view model raises this event when the connection drops; showDisconnectDialog
            // itself checks that the activity is still alive and active.
            viewModel.uc.showDisconnectDialogEvent.observe(this, new Observer<Void>() {
                @Override
                public void onChanged(Void unused) {
                    showDisconnectDialog();
                }
            });
    }

    @Override
    public void initData() {
        viewModel.uid = getIntent().getStringExtra("uid");
        viewModel.incarCameraIndex = getIntent().getIntExtra("camtype",0);
        // The device must already be registered under this uid, because deviceInfo is read from it
        // on the next line without a null check.
        device = DeviceManagerment.getDevice(viewModel.uid);
        deviceInfo = device.deviceInfo;
        viewModel.device = device;
        viewModel.advancedSettings = device.advancedSettings;
        // setupMonitor touches binding views and viewModel.camType, so this must run only after
        // the data binding exists.
        setupMonitor();
    }

    public void initView() {
        // Hides the status bar so the monitors can take the full screen height.
        BarUtils.setStatusBarVisibility(this, false);
        // Picks one of two wordings for the guide text, based on a utility check.
        if (UbiaAppUtils.isUCon()) {
            binding.liveGuideTv.setText(R.string.setting_guide_main_set_grid_all_select_edit_tips_ucon);
        } else {
            binding.liveGuideTv.setText(R.string.setting_guide_main_set_grid_all_select_edit_tips);
        }
        binding.removeBtn.setOnClickListener(this);
        binding.fillBtn.setOnClickListener(this);
        binding.clearBtn.setOnClickListener(this);
        binding.yesBtn.setOnClickListener(this);
        binding.ptzBtn.setOnClickListener(this);
        binding.switchBtn.setOnClickListener(this);
        binding.backBtn.setOnClickListener(this);
        // Every toolbar button starts dimmed at half alpha. The guide raises each to full alpha in
        // turn, and its last step or the skip link raises them all.
        binding.removeBtn.setAlpha(0.5f);
        binding.fillBtn.setAlpha(0.5f);
        binding.clearBtn.setAlpha(0.5f);
        binding.yesBtn.setAlpha(0.5f);
        binding.ptzBtn.setAlpha(0.5f);
        binding.switchBtn.setAlpha(0.5f);
        // Devices reporting ptz 0 never get the PTZ button here; switchCam shows it again only
        // when ptz is exactly 1.
        if (device.deviceInfo.ptz == 0) {
            binding.ptzBtn.setVisibility(View.GONE);
        }
        // All four windows start hidden, and each branch below reveals only the ones its camera
        // layout uses.
        binding.dragWindow1.setVisibility(View.GONE);
        binding.dragWindow2.setVisibility(View.GONE);
        binding.dragWindow3.setVisibility(View.GONE);
        binding.dragWindow4.setVisibility(View.GONE);
        //3cam 视图的显示
        if (DeviceUtil.is3CameraSensor(deviceInfo)) {
            // The three-sensor layout uses windows 1, 3 and 4, the hide toggle, and the drag and
            // double-tap handling that initDragComponents installs.
            binding.hideLl.setVisibility(View.VISIBLE);
            binding.dragWindow1.setVisibility(View.VISIBLE);
            binding.dragWindow3.setVisibility(View.VISIBLE);
            binding.dragWindow4.setVisibility(View.VISIBLE);
            binding.hideBtn.setOnClickListener(this);
            initDragComponents();
        } else if (DeviceUtil.is2Camera(deviceInfo)) {
            binding.dragWindow1.setVisibility(View.VISIBLE);
            binding.dragWindow2.setVisibility(View.VISIBLE);
            // The window of the camera not selected goes to the bottom of the z-order. So camType
            // 0 leaves dragWindow1 on top, and camType 1 leaves dragWindow2 on top.
            int camType = viewModel.camType;
            if (camType == 0) {
                ViewUtils.moveToViewTreeZOrderBottom(binding.dragWindow2);
            } else if (camType == 1) {
                ViewUtils.moveToViewTreeZOrderBottom(binding.dragWindow1);
            }
        } else {
            // Single-camera devices use dragWindow1 alone.
            binding.dragWindow1.setVisibility(View.VISIBLE);
        }
    }

    public void initPlayerManager() {
        // Player views are collected in the same order initView reveals the windows: monitors 1, 3
        // and 4 for three sensors, 1 and 2 for two cameras, otherwise monitor 1 alone.
        livePlayerManager = new LivePlayerManager(device);
        List<PlayerView> playerViews = new ArrayList<>();
        if (DeviceUtil.is3CameraSensor(deviceInfo)) {
            playerViews.add(binding.monitor1.getGLViewFloat2Click());
            playerViews.add(binding.monitor3.getGLViewFloat2Click());
            playerViews.add(binding.monitor4.getGLViewFloat2Click());
        } else if (DeviceUtil.is2Camera(deviceInfo)) {
            playerViews.add(binding.monitor1.getGLViewFloat2Click());
            playerViews.add(binding.monitor2.getGLViewFloat2Click());

        } else {
            playerViews.add(binding.monitor1.getGLViewFloat2Click());
        }
        livePlayerManager.initLivePlayer(playerViews,device);
    }

    @Override
    public int initVariableId() {
        return BR.viewModel;
    }

    @Override
    public void registerRxBus() {
        super.registerRxBus();
        // Device replies are moved onto the main thread, so IOCtrlResultCallback and initRect
        // touch views from there. Subscriptions go through addSubscribe into the base class.
        addSubscribe(RxBus.getDefault().toObservable(IoCtrlEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ioCtrlEvent -> IOCtrlResultCallback(ioCtrlEvent.getSid(), ioCtrlEvent.getChannel(), ioCtrlEvent.getCommand(), ioCtrlEvent.getData(), ioCtrlEvent.getLen())));
        // A closed client session shows the offline dialog, whose only button leaves the settings
        // screens.
        addSubscribe(RxBus.getDefault().toObservable(PlayerEventClientSessionClose.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(playerEventClientSessionClose -> showDeviceOfflineDialog()));
    }

    public void setupMonitor() {
        LogUtils.iTag(this.TAG, "setUpMonitor() \u91cd\u65b0\u52a0\u8f7d device:" + this.device);
        // All four monitors get the device even when the layout shows fewer of them, so a later
        // camera switch or window swap finds each one set up.
        if (device != null && deviceInfo != null) {
            //告诉 PTZ view 当前 设备 更新方向按钮的显示
            binding.directionView.setData(device);

            binding.monitor1.getGLViewFloat2Click().setDevice(device);
            binding.monitor2.getGLViewFloat2Click().setDevice(device);
            binding.monitor3.getGLViewFloat2Click().setDevice(device);
            binding.monitor4.getGLViewFloat2Click().setDevice(device);

            binding.monitor1.getGLViewFloat2Click().getTextureView().setDevice(device);
            binding.monitor2.getGLViewFloat2Click().getTextureView().setDevice(device);
            binding.monitor3.getGLViewFloat2Click().getTextureView().setDevice(device);
            binding.monitor4.getGLViewFloat2Click().getTextureView().setDevice(device);

            binding.monitor1.getGLViewFloat2Click().getTextureView().setIsLivePage(true);
            binding.monitor2.getGLViewFloat2Click().getTextureView().setIsLivePage(true);
            binding.monitor3.getGLViewFloat2Click().getTextureView().setIsLivePage(true);
            binding.monitor4.getGLViewFloat2Click().getTextureView().setIsLivePage(true);
        } else {
            LogUtils.iTag(this.TAG, "setUpMonitor :monitor=" + this.binding.monitor1);
        }
        // monitor1, rectView1, monitor2 and rectView2 are each made screen-height tall, given a
        // 16:9 width and centered. The width divides by 9 first, so a height of 1080 px gives 120
        // × 16 = 1920 px, while 1000 px gives 111 × 16 = 1776 px rather than 1777.
        LayoutParams monitorParams = (LayoutParams) binding.monitor1.getLayoutParams();
        monitorParams.height = ScreenUtils.getScreenHeight();
        // This re-reads the same LayoutParams object, so the height set on the line above is kept.
        monitorParams = (LayoutParams) binding.monitor1.getLayoutParams();
        monitorParams.width = (ScreenUtils.getScreenHeight() / 9 * 16);
        monitorParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        LayoutParams rectViewParams = (LayoutParams) binding.rectView1.getLayoutParams();
        rectViewParams.height = ScreenUtils.getScreenHeight();
        rectViewParams = (LayoutParams) binding.rectView1.getLayoutParams();
        rectViewParams.width = (ScreenUtils.getScreenHeight() / 9 * 16);
        rectViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        LayoutParams surfaceViewParams = (LayoutParams) binding.monitor2.getLayoutParams();
        surfaceViewParams.height = ScreenUtils.getScreenHeight();
        surfaceViewParams = (LayoutParams) binding.monitor2.getLayoutParams();
        surfaceViewParams.width = (ScreenUtils.getScreenHeight() / 9 * 16);
        surfaceViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        LayoutParams rectViewParams2 = (LayoutParams) binding.rectView2.getLayoutParams();
        rectViewParams2.height = ScreenUtils.getScreenHeight();
        rectViewParams2 = (LayoutParams) binding.rectView2.getLayoutParams();
        rectViewParams2.width = (ScreenUtils.getScreenHeight() / 9 * 16);
        rectViewParams2.addRule(RelativeLayout.CENTER_IN_PARENT);

        // The switch button appears only for two-camera devices that fail both in-car checks and
        // are not device type 29, 60 or 64. Guide steps 4 and 5 test the same condition to decide
        // whether to show the switch tip.
        if (DeviceUtil.is2Camera(device.deviceInfo)
                && !DeviceUtil.isT322NoAOVInCar(deviceInfo)
                && !DeviceUtil.isAOVInCar(deviceInfo)
                && device.deviceInfo.deviceType != 29
                && device.deviceInfo.deviceType != 60
                && device.deviceInfo.deviceType != 64) {
            this.binding.switchLl.setVisibility(View.VISIBLE);
        }
        // For these in-car devices, a camtype extra of 1 flips to the second camera at once.
        // switchCam toggles, so a second call would return to camera 0.
        if ((DeviceUtil.isAOVInCar(deviceInfo) ||
                deviceInfo.deviceType == 29 ||
                deviceInfo.deviceType == 30 ||
                deviceInfo.deviceType == 60 ||
                deviceInfo.deviceType == 64) &&
                viewModel.incarCameraIndex == 1) {//如果外摄像头是默认显示
            switchCam();
        }
    }

    @Override
    public void onClick(View v) {
        // Remove toggles eraser mode on the RectView of the camera being edited and sets the
        // eraser icon to match the new state.
        if (binding.removeBtn.equals(v)) {
            // With three sensors, the camera being edited is the window that getFullScreenMonitor
            // reports at full width. Otherwise viewModel.camType picks rectView1 for 0 and
            // rectView2 for any other value.
            if (DeviceUtil.is3CameraSensor(deviceInfo)) {
                View fullScreenMonitor = getFullScreenMonitor();
                if (fullScreenMonitor == binding.dragWindow1) {
                    if (binding.rectView1.isRemoveStates) {
                        binding.rectView1.isRemoveStates = false;
                        binding.removeImg.setBackgroundResource(cn.sylato.UBell.R.drawable.ic_setting_zone_remove);
                    } else {
                        binding.rectView1.isRemoveStates = true;
                        binding.removeImg.setBackgroundResource(cn.sylato.UBell.R.drawable.area_eraser_selected);
                    }
                }
                if (fullScreenMonitor == binding.dragWindow3) {
                    if (binding.rectView3.isRemoveStates) {
                        binding.rectView3.isRemoveStates = false;
                        binding.removeImg.setBackgroundResource(cn.sylato.UBell.R.drawable.ic_setting_zone_remove);
                    } else {
                        binding.rectView3.isRemoveStates = true;
                        binding.removeImg.setBackgroundResource(cn.sylato.UBell.R.drawable.area_eraser_selected);
                    }
                }
                if (fullScreenMonitor == binding.dragWindow4) {
                    if (binding.rectView4.isRemoveStates) {
                        binding.rectView4.isRemoveStates = false;
                        binding.removeImg.setBackgroundResource(cn.sylato.UBell.R.drawable.ic_setting_zone_remove);
                    } else {
                        binding.rectView4.isRemoveStates = true;
                        binding.removeImg.setBackgroundResource(cn.sylato.UBell.R.drawable.area_eraser_selected);
                    }
                }
            } else {
                if (viewModel.camType == 0) {
                    if (binding.rectView1.isRemoveStates) {
                        binding.rectView1.isRemoveStates = false;
                        binding.removeImg.setBackgroundResource(cn.sylato.UBell.R.drawable.ic_setting_zone_remove);
                    } else {
                        binding.rectView1.isRemoveStates = true;
                        binding.removeImg.setBackgroundResource(cn.sylato.UBell.R.drawable.area_eraser_selected);
                    }
                } else {
                    if (binding.rectView2.isRemoveStates) {
                        binding.rectView2.isRemoveStates = false;
                        binding.removeImg.setBackgroundResource(cn.sylato.UBell.R.drawable.ic_setting_zone_remove);
                    } else {
                        binding.rectView2.isRemoveStates = true;
                        binding.removeImg.setBackgroundResource(cn.sylato.UBell.R.drawable.area_eraser_selected);
                    }
                }
            }
        } else if (binding.fillBtn.equals(v)) {
            // Fill puts the target RectView into eraser mode before calling fillArea. Afterwards
            // the icon is set to the selected eraser whatever the layout.
            if (DeviceUtil.is3CameraSensor(deviceInfo)) {
                View fullScreenMonitor = getFullScreenMonitor();
                if (fullScreenMonitor == binding.dragWindow1) {
                    binding.rectView1.isRemoveStates = true;
                    binding.rectView1.fillArea();
                }
                if (fullScreenMonitor == binding.dragWindow3) {
                    binding.rectView3.isRemoveStates = true;
                    binding.rectView3.fillArea();
                }
                if (fullScreenMonitor == binding.dragWindow4) {
                    binding.rectView4.isRemoveStates = true;
                    binding.rectView4.fillArea();
                }
            } else {
                if (viewModel.camType == 0) {
                    binding.rectView1.isRemoveStates = true;
                    binding.rectView1.fillArea();
                } else {
                    binding.rectView2.isRemoveStates = true;
                    binding.rectView2.fillArea();
                }
            }
            binding.removeImg.setBackgroundResource(cn.sylato.UBell.R.drawable.area_eraser_selected);
        } else if (binding.clearBtn.equals(v)) {
            // Clear leaves eraser mode and calls clearArea on the target view; the icon then
            // returns to the plain remove image.
            if (DeviceUtil.is3CameraSensor(deviceInfo)) {
                View fullScreenMonitor = getFullScreenMonitor();
                if (fullScreenMonitor == binding.dragWindow1) {
                    binding.rectView1.isRemoveStates = false;
                    binding.rectView1.clearArea();
                }
                if (fullScreenMonitor == binding.dragWindow3) {
                    binding.rectView3.isRemoveStates = false;
                    binding.rectView3.clearArea();
                }
                if (fullScreenMonitor == binding.dragWindow4) {
                    binding.rectView4.isRemoveStates = false;
                    binding.rectView4.clearArea();
                }
            } else {
                if (viewModel.camType == 0) {
                    binding.rectView1.isRemoveStates = false;
                    binding.rectView1.clearArea();
                } else {
                    binding.rectView2.isRemoveStates = false;
                    binding.rectView2.clearArea();
                }
            }
            binding.removeImg.setBackgroundResource(cn.sylato.UBell.R.drawable.ic_setting_zone_remove);
        } else if (binding.yesBtn.equals(v)) {
            // Saving shows a wait dialog that the set-area reply closes. lastData is updated
            // before sending, so a back press right after saving finds no pending changes. Only
            // rectView1's grid is sent, whichever camera is on screen.
            showWaitDialog();
            lastData = binding.rectView1.getRectData();
            device.advancedSettings.setMoveDetRect(binding.rectView1.getRectData());
        } else if (binding.ptzBtn.equals(v)) {
            // PTZ shows or hides the direction pad and switches its icon to match.
            if (binding.directionView.getVisibility() == View.VISIBLE) {
                binding.directionView.setVisibility(View.GONE);
                binding.ptzBtnImg.setBackgroundResource(R.drawable.video_btn_ptz_landscape);
            } else {
                binding.directionView.setVisibility(View.VISIBLE);
                binding.ptzBtnImg.setBackgroundResource(R.drawable.video_btn_ptz_selected);
            }
        } else if (binding.switchBtn.equals(v)) {
            switchCam();
        } else if (binding.hideBtn.equals(v)) {
            // Hide acts on windows narrower than half the app screen. The first window's
            // visibility decides whether all of them are hidden or all shown, and an empty list
            // does nothing.
            List<View> smallWindowMonitor = getSmallWindowMonitors();
            if (smallWindowMonitor.size() > 0) {
                View view = smallWindowMonitor.get(0);
                if (view.getVisibility() == View.VISIBLE) {
                    for (View smallWindow : smallWindowMonitor) {
                        smallWindow.setVisibility(View.INVISIBLE);
                    }
                    binding.hideIv.setBackgroundResource(R.drawable.ic_setting_zone_show);
                } else {
                    for (View smallWindow : smallWindowMonitor) {
                        smallWindow.setVisibility(View.VISIBLE);
                    }
                    binding.hideIv.setBackgroundResource(R.drawable.ic_setting_zone_hide);
                }
            }
        } else if (binding.backBtn.equals(v)) {
            // Back leaves at once when the grid matches lastData; otherwise it asks whether to
            // save.
            if (!isNeedSave()) {
                finish();
            } else {
                showSaveDialog();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registers with the app's ActivityManager before the base onCreate, so the activity stack
        // holds this screen while setup runs.
        ActivityManager.getAppManager().addActivity(this);
        super.onCreate(savedInstanceState);
        LogUtils.dTag(TAG, "onCreate()");
        // initView runs after super.onCreate because it reads binding and device.
        // initPlayerManager follows it and binds the views that initView revealed.
        initView();
        initPlayerManager();
        viewModel.setLivePlayerManager(livePlayerManager);
        DeviceConnectManager.getInstance().setLivePlayerManager(livePlayerManager);

        // The guide is built last, after initView has attached every button listener.
        showGuide();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here and goes through the same save check as the on-screen back button,
        // but finishing is handed to ActivityManager.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (!isNeedSave()) {
                ActivityManager.getAppManager().finishActivity();
            } else {
                showSaveDialog();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        LogUtils.dTag(TAG, "onPause()");
        super.onPause();
    }

    @Override
    public void onResume() {
        LogUtils.dTag(TAG, "onResume()");
        // initCallback only logs, so running it before super.onResume has no ordering effect.
        initCallback();
        super.onResume();
    }

    public void initCallback() {
        Log.d(this.TAG, "initCallback()");
    }

    public void deInitCallback() {
        if (device != null) {
            Log.d(this.TAG, "deInitGlViewCallback  LiveView");
        }
    }

    @Override
    public void onDestroy() {
        LogUtils.dTag(TAG, "onDestroy()");
        super.onDestroy();
        // Dialogs that are still showing are dismissed so they don't outlive this window; dialogs
        // already hidden keep their references.
        if (mDeviceOfflineDialog!=null&&mDeviceOfflineDialog.isShowing()){
            mDeviceOfflineDialog.dismiss();
            mDeviceOfflineDialog=null;
        }
        if (showComfirmDialog!=null&&showComfirmDialog.isShowing()){
            showComfirmDialog.dismiss();
            showComfirmDialog=null;
        }
        deInitCallback();
    }

    private void showDeviceOfflineDialog() {
        LogUtils.dTag(TAG,"showDeviceOfflineDialog()");
        // Check if activity is finishing or destroyed
        if (isFinishing() || isDestroyed()) {
            LogUtils.dTag(TAG, "showDeviceOfflineDialog() Activity is finishing or destroyed, skip showing dialog");
            return;
        }
        // isOnActive comes from the base class. While it is false the dialog is skipped, not
        // queued for later.
        if (!isOnActive){
            LogUtils.dTag(TAG,"showDeviceOfflineDialog() return because isOnActive=false");
            return;
        }
        // The dialog's only button closes every screen ActivityManager links to
        // DeviceSettingActivity, then DeviceSettingActivity itself, then this screen.
        mDeviceOfflineDialog = DialogUtil.getInstance().showCommTipDialog(this,null, getString(R.string.add_failed_to_connect_to_device),
                null, getString(R.string.player_back), null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.dTag(TAG, "showDeviceOfflineDialog() click");
                ActivityManager.getAppManager().finishAllActivityAbout(DeviceSettingActivity.class);
                ActivityManager.getAppManager().finishActivity(DeviceSettingActivity.class);
               finish();
            }
        });
    }

    private boolean isNeedSave() {
        // Without a baseline there is nothing to compare against, so no save is offered.
        if (lastData != null) {
            StringBuilder currRect = new StringBuilder();
            StringBuilder lastRect = new StringBuilder();
            // The loop only builds two log lines from the first 64 entries. Both arrays need at
            // least 64 entries, or the indexing throws before the comparison.
            for (int i = 0; i < 64; i++) {
                currRect.append(binding.rectView1.getRectData()[i] + " ");
                lastRect.append(lastData[i] + " ");
            }
            Log.d("guo..", currRect.toString());
            Log.d("guo..", lastRect.toString());
            // The decision compares the full arrays with Arrays.equals, so any difference in
            // length or content counts as unsaved changes.
            if (!Arrays.equals(binding.rectView1.getRectData(), lastData)) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Swaps size and position between the full-screen window and a tapped small window, so the
     * small one takes over the screen and the old full-screen one moves into the small slot.
     */
    private void swapLayoutParams(View fullScreenMonitor, View dragWindow, int selectedIndex) {
        // 获取两个视图的布局参数
        LayoutParams paramsFullScreenMonitor = (LayoutParams) fullScreenMonitor.getLayoutParams();
        // Both objects are the views' own LayoutParams, so the edits below change the views
        // directly; setLayoutParams later asks for a relayout.
        LayoutParams paramsFloatingMonitor = (LayoutParams) dragWindow.getLayoutParams();
        LogUtils.dTag(TAG, "swapLayoutParams()    paramsFullScreenMonitor.topMargin=" + paramsFullScreenMonitor.topMargin + "  paramsFullScreenMonitor.leftMargin=" + paramsFullScreenMonitor.leftMargin);
        LogUtils.dTag(TAG, "swapLayoutParams()    paramsFloatingMonitor.topMargin=" + paramsFloatingMonitor.topMargin + "  paramsFloatingMonitor.leftMargin=" + paramsFloatingMonitor.leftMargin);
        // 交换宽度和高度
        int tempWidth = paramsFloatingMonitor.width;
        int tempHeight = paramsFloatingMonitor.height;
        // Example: a 1920×1080 full-screen window and a 600×338 small window at left 1200, top 60
        // trade places, so the old full-screen view ends up 600×338 at 1200, 60.
        paramsFloatingMonitor.width = paramsFullScreenMonitor.width;
        paramsFloatingMonitor.height = paramsFullScreenMonitor.height;
        paramsFullScreenMonitor.width = tempWidth;
        paramsFullScreenMonitor.height = tempHeight;

        // 交换边距
        int tempLeftMargin = paramsFloatingMonitor.leftMargin;
        int tempTopMargin = paramsFloatingMonitor.topMargin;
        // Margins are swapped the same way, so the new full-screen window takes the old one's
        // margins, normally 0.
        paramsFloatingMonitor.leftMargin = paramsFullScreenMonitor.leftMargin;
        paramsFloatingMonitor.topMargin = paramsFullScreenMonitor.topMargin;
        paramsFullScreenMonitor.leftMargin = tempLeftMargin;
        paramsFullScreenMonitor.topMargin = tempTopMargin;

        // 获取屏幕宽度
        int screenWidth = ScreenUtils.getAppScreenWidth();

        // 根据宽度动态调整布局规则
        if (paramsFullScreenMonitor.width > screenWidth / 2) {
            // 如果 paramsFullScreenMonitor 的宽度大于屏幕宽度的一半，居中对齐
            paramsFullScreenMonitor.addRule(RelativeLayout.CENTER_HORIZONTAL);
            paramsFloatingMonitor.removeRule(RelativeLayout.CENTER_HORIZONTAL);
        } else {
            // 否则，居中对齐 paramsFloatingMonitor
            paramsFloatingMonitor.addRule(RelativeLayout.CENTER_HORIZONTAL);
            paramsFullScreenMonitor.removeRule(RelativeLayout.CENTER_HORIZONTAL);
        }

        // By this point only the view wider than half the app screen holds CENTER_HORIZONTAL.
        // Normally that is the window that just grew, because fullScreenMonitor now carries the
        // small width.
        fullScreenMonitor.setLayoutParams(paramsFullScreenMonitor);
        dragWindow.setLayoutParams(paramsFloatingMonitor);

        // The small window's former margins, captured for the block posted below.
        int tempTopMargin2 = tempTopMargin;
        int tempLeftMargin2 = tempLeftMargin;
        // 重置边距
        fullScreenMonitor.post(() -> {
            // On the next frame the old full-screen view must sit at the small window's former
            // margins. If the layout pass changed them, they are written back and the view is laid
            // out again.
            LayoutParams paramsFullScreenMonitor2 = (LayoutParams) fullScreenMonitor.getLayoutParams();
            LogUtils.dTag(TAG, "swapLayoutParams()     currentParams.topMargin=" + paramsFullScreenMonitor2.topMargin + "  currentParams.leftMargin=" + paramsFullScreenMonitor2.leftMargin
            + "  tempTopMargin="+tempTopMargin2+"  tempLeftMargin="+tempLeftMargin2);
            if (paramsFullScreenMonitor2.leftMargin != tempLeftMargin2 ||
                    paramsFullScreenMonitor2.topMargin != tempTopMargin2) {
                paramsFullScreenMonitor2.leftMargin=tempLeftMargin2;
                paramsFullScreenMonitor2.topMargin=tempTopMargin2;
                fullScreenMonitor.setLayoutParams(paramsFullScreenMonitor2);
            }
            fullScreenMonitor.requestLayout();
        });
        // PTZ targeting follows the swap, using the tapped window's drag index.
        update3CameraPtzViewId(selectedIndex);
        // A relayout is also posted for the window that just became full screen.
        dragWindow.post(() -> {
            // 强制布局重置
            dragWindow.requestLayout();
        });
    }

    /**
     * Returns the first of windows 1, 3 and 4 whose LayoutParams width is over half the app screen
     * width, for example more than 1200 px on a 2400 px screen. Falls back to dragWindow1 when
     * none is that wide.
     */
    private View getFullScreenMonitor() {
        int scWidth = ScreenUtils.getAppScreenWidth();
        int widthOne = ((LayoutParams) (binding.dragWindow1.getLayoutParams())).width;
        if (widthOne > scWidth / 2) {//全屏
            return binding.dragWindow1;
        }
        int widthTwo = ((LayoutParams) (binding.dragWindow3.getLayoutParams())).width;
        if (widthTwo > scWidth / 2) {
            return binding.dragWindow3;
        }
        int widthThree = ((LayoutParams) (binding.dragWindow4.getLayoutParams())).width;
        if (widthThree > scWidth / 2) {
            return binding.dragWindow4;
        }
        return binding.dragWindow1;
    }

    /**
     * Collects windows 1, 3 and 4 when they are strictly narrower than half the screen. A window
     * exactly half as wide counts neither as small here nor as wide in getFullScreenMonitor's
     * test.
     */
    private List<View> getSmallWindowMonitors() {
        List<View> smallWindowMonitors = new ArrayList<>();
        int scWidth = ScreenUtils.getAppScreenWidth();
        int widthOne = ((LayoutParams) (binding.dragWindow1.getLayoutParams())).width;
        if (widthOne < scWidth / 2) {
            smallWindowMonitors.add(binding.dragWindow1);
        }
        int widthTwo = ((LayoutParams) (binding.dragWindow3.getLayoutParams())).width;
        if (widthTwo < scWidth / 2) {
            smallWindowMonitors.add(binding.dragWindow3);
        }
        int widthThree = ((LayoutParams) (binding.dragWindow4.getLayoutParams())).width;
        if (widthThree < scWidth / 2) {
            smallWindowMonitors.add(binding.dragWindow4);
        }
        return smallWindowMonitors;
    }

    /**
     * 隐藏/显示 提示层
     */
    public void showGuide() {
        // The guide runs only while the cached rect_guide flag is false. The skip link and the
        // last step store true, so later visits show no guide.
        boolean isRectGuideShow = (boolean) CacheDoubleUtils.getInstance().getSerializable("rect_guide", false);
        if (!isRectGuideShow) {//第一次显示
            if (!DeviceUtil.is3CameraSensor(deviceInfo)) {
                guideStep = 1;
            }
            //使用说明
            binding.guildSkipTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Skip marks the guide as seen, hides every tip overlay, and brings the
                    // toolbar buttons back to full alpha with this activity as their listener.
                    CacheDoubleUtils.getInstance().put("rect_guide", true);
                    binding.videoGuildRl.setVisibility(View.GONE);
                    binding.hideGuideRl.setVisibility(View.GONE);
                    binding.fillGuideRl.setVisibility(View.GONE);
                    binding.removeGuideRl.setVisibility(View.GONE);
                    binding.clearGuideRl.setVisibility(View.GONE);
                    binding.ptzGuideRl.setVisibility(View.GONE);
                    binding.switchGuideRl.setVisibility(View.GONE);
                    binding.yesGuideRl.setVisibility(View.GONE);
                    binding.removeBtn.setOnClickListener(DeviceSettingZoneActivity.this);
                    binding.removeBtn.setAlpha(1f);
                    binding.fillBtn.setOnClickListener(DeviceSettingZoneActivity.this);
                    binding.fillBtn.setAlpha(1f);
                    binding.clearBtn.setOnClickListener(DeviceSettingZoneActivity.this);
                    binding.clearBtn.setAlpha(1f);
                    binding.yesBtn.setOnClickListener(DeviceSettingZoneActivity.this);
                    binding.yesBtn.setAlpha(1f);
                    binding.ptzBtn.setOnClickListener(DeviceSettingZoneActivity.this);
                    binding.ptzBtn.setAlpha(1f);
                    binding.switchBtn.setOnClickListener(DeviceSettingZoneActivity.this);
                    binding.switchBtn.setAlpha(1f);
                }
            });
            // Each tap on the overlay advances one tip. The order is hide (three sensors only),
            // fill, clear, remove, PTZ when ptz is above 0, switch when eligible, then confirm;
            // guideStep selects the branch for the next tap.
            binding.videoGuildRl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (guideStep) {
                        case 0:
                            binding.liveGuideLl.setVisibility(View.GONE);
                            binding.hideGuideRl.setVisibility(View.VISIBLE);
                            binding.hideBtn.setAlpha(1f);
                            binding.guildLive.setBackgroundColor(getResources().getColor(cn.sylato.UBell.R.color.result_view));
                            guideStep = 1;
                            break;
                        case 1:
                            binding.liveGuideLl.setVisibility(View.GONE);
                            binding.hideGuideRl.setVisibility(View.GONE);
                            binding.hideBtn.setAlpha(0.5f);
                            binding.fillGuideRl.setVisibility(View.VISIBLE);
                            binding.fillBtn.setAlpha(1f);
                            guideStep = 2;
                            break;
                        case 2:
                            binding.fillGuideRl.setVisibility(View.GONE);
                            binding.fillBtn.setAlpha(0.5f);
                            binding.clearBtn.setAlpha(1f);
                            binding.clearGuideRl.setVisibility(View.VISIBLE);
                            guideStep = 3;
                            break;
                        case 3:
                            binding.clearGuideRl.setVisibility(View.GONE);
                            binding.clearBtn.setAlpha(0.5f);
                            binding.removeBtn.setAlpha(1f);
                            binding.removeGuideRl.setVisibility(View.VISIBLE);
                            guideStep = 4;
                            break;
                        case 4:
                            binding.removeGuideRl.setVisibility(View.GONE);
                            binding.removeBtn.setAlpha(0.5f);
                            // PTZ is skipped unless ptz is positive, and switch unless the
                            // setupMonitor eligibility test passes. So a single-camera device
                            // without PTZ goes straight from remove to confirm, step 7.
                            if (device.deviceInfo.ptz > 0) {
                                binding.ptzGuideRl.setVisibility(View.VISIBLE);
                                binding.ptzBtn.setAlpha(1f);
                                guideStep = 5;
                            } else if (DeviceUtil.is2Camera(device.deviceInfo)
                                    && !DeviceUtil.isT322NoAOVInCar(deviceInfo)
                                    && !DeviceUtil.isAOVInCar(deviceInfo)
                                    && device.deviceInfo.deviceType != 29
                                    && device.deviceInfo.deviceType != 60
                                    && device.deviceInfo.deviceType != 64) {
                                binding.switchGuideRl.setVisibility(View.VISIBLE);
                                binding.switchBtn.setAlpha(1f);
                                guideStep = 6;
                            } else {
                                guideStep = 7;
                                binding.yesGuideRl.setVisibility(View.VISIBLE);
                            }
                            break;
                        case 5:
                            binding.ptzGuideRl.setVisibility(View.GONE);
                            binding.ptzBtn.setAlpha(0.5f);
                            if (DeviceUtil.is2Camera(device.deviceInfo)
                                    && !DeviceUtil.isT322NoAOVInCar(deviceInfo)
                                    && !DeviceUtil.isAOVInCar(deviceInfo)
                                    && device.deviceInfo.deviceType != 29
                                    && device.deviceInfo.deviceType != 60
                                    && device.deviceInfo.deviceType != 64) {
                                guideStep = 6;
                                binding.switchGuideRl.setVisibility(View.VISIBLE);
                                binding.switchBtn.setAlpha(1f);
                            } else {
                                guideStep = 7;
                                binding.yesGuideRl.setVisibility(View.VISIBLE);
                                binding.yesBtn.setAlpha(1f);
                            }
                            break;
                        case 6:
                            // guideStep 6 is reached only while the switch tip is showing; the PTZ
                            // tip and button are reset here as well before confirm appears.
                            binding.ptzGuideRl.setVisibility(View.GONE);
                            binding.ptzBtn.setAlpha(0.5f);
                            binding.switchGuideRl.setVisibility(View.GONE);
                            binding.switchBtn.setAlpha(0.5f);
                            guideStep = 7;
                            binding.yesGuideRl.setVisibility(View.VISIBLE);
                            binding.yesBtn.setAlpha(1f);
                            break;
                        case 7:
                            // The last step stores the flag, brings every button including hide
                            // back to full alpha, and reattaches this activity as their click
                            // listener.
                            CacheDoubleUtils.getInstance().put("rect_guide", true);
                            binding.yesGuideRl.setVisibility(View.GONE);
                            binding.videoGuildRl.setVisibility(View.GONE);
                            binding.hideBtn.setAlpha(1f);
                            binding.removeBtn.setAlpha(1f);
                            binding.fillBtn.setAlpha(1f);
                            binding.clearBtn.setAlpha(1f);
                            binding.yesBtn.setAlpha(1f);
                            binding.ptzBtn.setAlpha(1f);
                            binding.switchBtn.setAlpha(1f);
                            binding.removeBtn.setOnClickListener(DeviceSettingZoneActivity.this);
                            binding.fillBtn.setOnClickListener(DeviceSettingZoneActivity.this);
                            binding.clearBtn.setOnClickListener(DeviceSettingZoneActivity.this);
                            binding.yesBtn.setOnClickListener(DeviceSettingZoneActivity.this);
                            binding.ptzBtn.setOnClickListener(DeviceSettingZoneActivity.this);
                            binding.switchBtn.setOnClickListener(DeviceSettingZoneActivity.this);
                            break;
                    }
                }
            });
        }
    }

    public void IOCtrlResultCallback(int sessionId, int channelId, int ioType, byte[] data, int dataLen) {
        LogUtils.dTag(TAG, "IOCtrlResultCallback() =" + ioType);
        // Only the get-area reply 8499 and the set-area reply 8501 are handled; other commands are
        // ignored. The bus already delivers on the main thread, where runOnUiThread runs its block
        // at once.
        switch (ioType) {
            case 8499://获取运动侦测区域 回调
                initRect(data);
                break;
            case 8501://设置运动侦测区域 回调
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Closes the wait dialog that the confirm button opened and reports
                        // success.
                        dismissWaitDialog();
                        ToastUtils.showShort(R.string.comm_success);
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Parses a get-area reply and loads it into every RectView the current layout uses.
     */
    private void initRect(byte[] data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Division counts and resolution are read little-endian from fixed offsets 288
                    // to 299, so the payload must reach at least offset 299.
                    int mDivNum_Width = Packet.byteArrayToInt_Little(data, 292); //宽的划分数
                    int mDivNum_Height = Packet.byteArrayToInt_Little(data, 296); //高的划分数
                    LogUtils.dTag("guo..Ivs", mDivNum_Width, mDivNum_Height);
                    short resolution_width = Packet.byteArrayToShort_Little(data, 288);
                    short resolution_height = Packet.byteArrayToShort_Little(data, 290);
                    // The product of two shorts is computed in int, e.g. 1920 × 1080 = 2073600. It
                    // cannot overflow, since each factor is below 32768 in magnitude.
                    int resolutionPixel = resolution_width * resolution_height;
                    LogUtils.dTag("guo..count", (int) resolution_width, (int) resolution_height, resolutionPixel);
                    // Each view is told which slot it edits. rectView2 and rectView3 both take
                    // slot 1 because they belong to different layouts, the two-camera one and the
                    // three-sensor one.
                    binding.rectView1.currRectIndex = 0;
                    binding.rectView2.currRectIndex = 1;
                    binding.rectView3.currRectIndex = 1;
                    binding.rectView4.currRectIndex = 2;
                    // All four views receive the same shared rectInfoList.
                    binding.rectView1.addDataList(rectInfoList);
                    binding.rectView2.addDataList(rectInfoList);
                    binding.rectView3.addDataList(rectInfoList);
                    binding.rectView4.addDataList(rectInfoList);
                    if (DeviceUtil.is3CameraSensor(deviceInfo)) {
                        // num is 4 for three-sensor devices and 2 for every other layout, and it
                        // is set before init is called.
                        binding.rectView1.num = 4;
                        binding.rectView3.num = 4;
                        binding.rectView4.num = 4;
                        binding.rectView1.init(resolution_width, resolution_height, resolutionPixel, mDivNum_Width, mDivNum_Height, data);
                        binding.rectView3.init(resolution_width, resolution_height, resolutionPixel, mDivNum_Width, mDivNum_Height, data);
                        binding.rectView4.init(resolution_width, resolution_height, resolutionPixel, mDivNum_Width, mDivNum_Height, data);
                    } else if (DeviceUtil.is2Camera(deviceInfo)) {
                        binding.rectView1.num = 2;
                        binding.rectView2.num = 2;
                        binding.rectView1.init(resolution_width, resolution_height, resolutionPixel, mDivNum_Width, mDivNum_Height, data);
                        binding.rectView2.init(resolution_width, resolution_height, resolutionPixel, mDivNum_Width, mDivNum_Height, data);
                    } else {
                        binding.rectView1.num = 2;
                        binding.rectView1.init(resolution_width, resolution_height, resolutionPixel, mDivNum_Width, mDivNum_Height, data);
                    }
                    // The baseline is taken right after rectView1 has parsed the device's grid, so
                    // an untouched grid makes isNeedSave return false.
                    lastData = binding.rectView1.getRectData();
                    // The other views adopt rectView1's rect info list, so every camera view edits
                    // the same rect info.
                    binding.rectView2.setRectInfoList(binding.rectView1.getRectInfoList());
                    binding.rectView3.setRectInfoList(binding.rectView1.getRectInfoList());
                    binding.rectView4.setRectInfoList(binding.rectView1.getRectInfoList());

                    // Only views that belong to this layout are redrawn, each with its own label.
                    if (DeviceUtil.is3CameraSensor(deviceInfo)) {
                        binding.rectView1.update("rectView1");
                        binding.rectView3.update("rectView3");
                        binding.rectView4.update("rectView4");
                    } else if (DeviceUtil.is2Camera(deviceInfo)) {
                        binding.rectView1.update("rectView1");
                        binding.rectView2.update("rectView2");
                    } else {
                        binding.rectView1.update("rectView1");
                    }
                } catch (Exception e) {
                    // A failure is printed and stops loading at that step. If it happens before
                    // the baseline line, lastData keeps its previous value.
                    e.printStackTrace();
                }
            }
        });
    }

    /*
        切换两个摄像头画面
     */
    private void switchCam() {
        // Toggles camType between 0 and 1, pushing the other camera's window to the bottom of the
        // z-order so the chosen one draws above it.
        if (viewModel.camType == 0) {
            viewModel.camType = 1;
            ViewUtils.moveToViewTreeZOrderBottom(this.binding.dragWindow1);
            // The second camera has no PTZ controls here, so the pad and button are hidden and the
            // icon is reset.
            this.binding.directionView.setVisibility(View.GONE);
            this.binding.ptzBtn.setVisibility(View.GONE);
            this.binding.ptzBtnImg.setBackgroundResource(R.drawable.video_btn_ptz_landscape);
        } else {
            viewModel.camType = 0;
            ViewUtils.moveToViewTreeZOrderBottom(this.binding.dragWindow2);
            // Back on camera 0, the PTZ button returns only when ptz is exactly 1.
            if (device.deviceInfo.ptz == 1) {
                this.binding.ptzBtn.setVisibility(View.VISIBLE);
            }
        }
        // Both RectViews are redrawn and eraser mode is cleared, so the toolbar icon is correct
        // after the switch.
        this.binding.rectView1.update("rectView1");
        this.binding.rectView2.update("rectView2");
        this.binding.rectView1.isRemoveStates = false;
        this.binding.rectView2.isRemoveStates = false;
        this.binding.removeImg.setBackgroundResource(cn.sylato.UBell.R.drawable.ic_setting_zone_remove);
    }

    private void update3CameraPtzViewId(int selectedIndex) {
        // Only three-sensor devices retarget PTZ after a swap.
        if (binding != null && device != null && DeviceUtil.is3CameraSensor(device.deviceInfo)) {
            if (this.binding.directionView.getVisibility() == View.VISIBLE) {
                // With ptztype 7 an open direction pad is closed on every swap; with any other
                // ptztype it stays open.
                if (device.deviceInfo.ptztype == 7) {
                    this.binding.directionView.setVisibility(View.GONE);
                    this.binding.ptzBtnImg.setBackgroundResource(R.drawable.video_btn_ptz_landscape);
                }
            }
            // ptztype 7 passes the tapped window's index to the pad; every other type targets
            // index 0.
            selectedIndex = device.deviceInfo.ptztype == 7 ? selectedIndex : 0;
            this.binding.directionView.update3CameraPtzViewId(selectedIndex);
        }
    }

    /**
     * Indexes 0, 1 and 2 choose which dX/dY pair each window's listener uses, and are passed on as
     * selectedIndex after a double tap.
     */
    private void setupDragAndDrop() {
        setupViewDrag(binding.dragWindow1, 0);
        setupViewDrag(binding.dragWindow3, 1);
        setupViewDrag(binding.dragWindow4, 2);
    }

    private void setupViewDrag(RelativeLayout view, int index) {
        view.setOnTouchListener(new View.OnTouchListener() {
            // Touch state kept separately inside each window's listener instance.
            private float startX, startY;
            private boolean isDragging = false;
            private long lastClickTime = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Two ACTION_DOWNs less than 300 ms apart count as a double tap. It swaps
                        // the windows, blocks moves until ACTION_UP through isDragging, and resets
                        // lastClickTime so a third quick tap starts a new pair.
                        long clickTime = System.currentTimeMillis();
                        if (clickTime - lastClickTime < 300) {
                            // Double tap detected
                            isDragging = true;
                            handleDoubleClick(v, index);
                            lastClickTime = 0;
                            return true;
                        }
                        lastClickTime = clickTime;
                        // The touch-down point is kept for the MIN_DISTANCE check, and the
                        // window's offset is stored for its index.
                        startX = event.getRawX();
                        startY = event.getRawY();
                        switch (index) {
                            case 0:
                                // Example: a window at x 1500 touched at raw x 1600 stores dX1 =
                                // -100, so a finger later at raw x 1700 places the window at 1600.
                                dX1 = v.getX() - event.getRawX();
                                dY1 = v.getY() - event.getRawY();
                                break;
                            case 1:
                                dX2 = v.getX() - event.getRawX();
                                dY2 = v.getY() - event.getRawY();
                                break;
                            case 2:
                                dX3 = v.getX() - event.getRawX();
                                dY3 = v.getY() - event.getRawY();
                                break;
                        }
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // For the rest of a double-tap gesture, moves are ignored.
                        if (isDragging) {
                            return true;
                        }

                        // Check if moved beyond minimum distance
                        float deltaX = Math.abs(event.getRawX() - startX);
                        float deltaY = Math.abs(event.getRawY() - startY);

                        // Travel is measured from touch-down, not from the previous event, so once
                        // past 50 px the window jumps to the full finger offset.
                        if (deltaX > MIN_DISTANCE || deltaY > MIN_DISTANCE) {
                            float newX = event.getRawX() + getDX(index);
                            float newY = event.getRawY() + getDY(index);

                            // The target is clamped to the drag bounds, which keeps the window's
                            // top-left inside the display, above the navigation bar and below
                            // statusBarHeight.
                            Rect dragBounds = getDragBounds(v);

                            // Constrain movement within defined bounds
                            newX = Math.max(dragBounds.left, Math.min(newX, dragBounds.right));
                            newY = Math.max(dragBounds.top, Math.min(newY, dragBounds.bottom));

                            // The clamped position is written as the left and top margins of the
                            // window's RelativeLayout params.
                            LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
                            layoutParams.topMargin = (int) newY;
                            layoutParams.leftMargin = (int) newX;
                            view.setLayoutParams(layoutParams);
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        // ACTION_UP ends the double-tap block, so the next gesture can drag again.
                        if (isDragging) {
                            isDragging = false;
                        }
                        break;
                }
                // Every event is consumed, so touches on a window don't fall through to other
                // handlers of that view.
                return true;
            }

            // Unknown indexes add no offset.
            private float getDX(int index) {
                switch (index) {
                    case 0:
                        return dX1;
                    case 1:
                        return dX2;
                    case 2:
                        return dX3;
                    default:
                        return 0;
                }
            }

            private float getDY(int index) {
                switch (index) {
                    case 0:
                        return dY1;
                    case 1:
                        return dY2;
                    case 2:
                        return dY3;
                    default:
                        return 0;
                }
            }
        });
    }

    /**
     * Limits a window's top-left: x runs from 0 to display width minus window width, y from
     * statusBarHeight to display height minus window height minus navigationBarHeight. For
     * example, a 2400×1080 display, a 600×338 window and bars of 0 and 126 give x 0..1800 and y
     * 0..616.
     */
    private Rect getDragBounds(View view) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int maxX = displayMetrics.widthPixels - view.getWidth();
        int minY = statusBarHeight;
        int maxY = displayMetrics.heightPixels - view.getHeight() - navigationBarHeight;

        return new Rect(0, minY, maxX, maxY);
    }

    /**
     * Returns 0 when hasNavigationBar finds no bar. Otherwise it returns the platform dimen, or 48
     * dp when that dimen is missing or zero, e.g. round(48 × 2.75) = 132 px.
     */
    private int getNavigationBarHeight() {
        int navigationBarHeight = 0;
        if (hasNavigationBar()) {
            Resources resources = getResources();
            int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId > 0) {
                navigationBarHeight = resources.getDimensionPixelSize(resourceId);
            }

            if (navigationBarHeight == 0) {
                float density = getResources().getDisplayMetrics().density;
                navigationBarHeight = Math.round(48 * density);
            }
        }
        return navigationBarHeight;
    }

    /**
     * Prefers the platform's config_showNavigationBar boolean. Without it, a bar is assumed when
     * the display's real size is taller or wider than the app's display size.
     */
    private boolean hasNavigationBar() {
        Resources resources = getResources();
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            return resources.getBoolean(id);
        } else {
            DisplayMetrics metrics = resources.getDisplayMetrics();
            Display display = getWindowManager().getDefaultDisplay();
            Point realSize = new Point();
            display.getRealSize(realSize);

            Point screenSize = new Point();
            display.getSize(screenSize);

            return (realSize.y > screenSize.y) || (realSize.x > screenSize.x);
        }
    }

    /**
     * Returns the platform status bar dimen, or 25 dp when it is missing or zero, e.g. round(25 ×
     * 3.0) = 75 px.
     */
    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }

        if (result == 0) {
            float density = getResources().getDisplayMetrics().density;
            result = Math.round(25 * density);
        }
        return result;
    }

    /**
     * Swaps a tapped small window into full screen, then moves the new full-screen window to the
     * bottom of the z-order so the small windows draw above it.
     */
    private void handleDoubleClick(View v, int selectedIndex) {
        View fullScreenMonitor = getFullScreenMonitor();
        // A double tap on the window that is already full screen does nothing.
        if (v == fullScreenMonitor) {
            return;
        }
        swapLayoutParams(fullScreenMonitor, v, selectedIndex);
        RelativeLayout single = binding.dragWindow1;
        // The swap has already written the new widths into the LayoutParams, so the wide window
        // can be found before any layout pass. dragWindow1 is the default when none is wider than
        // half the screen.
        int bitOne = ((LayoutParams) (binding.dragWindow1.getLayoutParams())).width;
        if (bitOne > ScreenUtils.getAppScreenWidth() / 2) {
            single = binding.dragWindow1;
        } else {
            int bigTwo = ((LayoutParams) (binding.dragWindow3.getLayoutParams())).width;
            if (bigTwo > ScreenUtils.getAppScreenWidth() / 2) {
                single = binding.dragWindow3;
            } else {
                int bigThree = ((LayoutParams) (binding.dragWindow4.getLayoutParams())).width;
                if (bigThree > ScreenUtils.getAppScreenWidth() / 2) {
                    single = binding.dragWindow4;
                }
            }
        }
        RelativeLayout bottomView = single;
        ViewUtils.moveToViewTreeZOrderBottom(bottomView);

        // Runs on a later turn of the main loop rather than inside the touch event. It resizes and
        // redraws all three RectViews and clears eraser mode along with its icon.
        ThreadUtils.runOnUiThreadDelayed(new Runnable() {
            @Override
            public void run() {
                binding.rectView1.changeRectSize();
                binding.rectView3.changeRectSize();
                binding.rectView4.changeRectSize();
                binding.rectView1.update("rectView1");
                binding.rectView3.update("rectView3");
                binding.rectView4.update("rectView4");
                binding.rectView1.isRemoveStates = false;
                binding.rectView3.isRemoveStates = false;
                binding.rectView4.isRemoveStates = false;
                binding.removeImg.setBackgroundResource(cn.sylato.UBell.R.drawable.ic_setting_zone_remove);
            }
        }, 0);
    }

    /**
     * Sets the starting three-sensor layout: dragWindow1 fills the display, and dragWindow3 and
     * dragWindow4 get left margins counted back from the right edge by dp_128 plus dp_600 or
     * dp_300. It then prepares the drag bounds and the touch listeners.
     */
    private void initDragComponents() {
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        ((LayoutParams) (binding.dragWindow1.getLayoutParams())).width = outMetrics.widthPixels;
        ((LayoutParams) (binding.dragWindow1.getLayoutParams())).height = outMetrics.heightPixels;
        ((LayoutParams) (binding.dragWindow3.getLayoutParams())).leftMargin = outMetrics.widthPixels - ResourceUtil.getDimensionPixelSize(R.dimen.dp_128) - ResourceUtil.getDimensionPixelSize(cn.sylato.settings.R.dimen.dp_600);
        ((LayoutParams) (binding.dragWindow4.getLayoutParams())).leftMargin = outMetrics.widthPixels - ResourceUtil.getDimensionPixelSize(R.dimen.dp_128) - ResourceUtil.getDimensionPixelSize(cn.sylato.settings.R.dimen.dp_300);
        // Drag area: no status bar offset, navigation bar excluded
        statusBarHeight = 0;
        // The navigation bar height sets how low a dragged window may go.
        navigationBarHeight = getNavigationBarHeight();

        // Initialize drag and drop for all windows
        setupDragAndDrop();
    }

    /**
     * Uses the same liveness checks as showDeviceOfflineDialog. Its button posts
     * PlayerEventSettingsFinishActivity for other settings screens and closes this one.
     */
    private void showDisconnectDialog() {
        LogUtils.dTag(TAG, "showDisconnectDialog()");
        // Check if activity is finishing or destroyed
        if (isFinishing() || isDestroyed()) {
            LogUtils.dTag(TAG, "showDisconnectDialog() Activity is finishing or destroyed, skip showing dialog");
            return;
        }
        if (!isOnActive){
            LogUtils.dTag(TAG,"showDisconnectDialog() return because isOnActive=false");
            return;
        }
        showComfirmDialog = DialogUtil.getInstance().showCommTipDialog(this,
                getString(R.string.add_failed_to_connect_to_device),
                getString(R.string.player_back)
                , v -> {
                    RxBus.getDefault().post(new PlayerEventSettingsFinishActivity());
                    finish();
                });
    }

    /**
     * 设置保存弹窗
     */
    private void showSaveDialog() {
        // Cancel closes without sending. OK sends rectView1's grid and closes at once, without the
        // wait dialog or the lastData update that the confirm button performs.
        DialogUtil.getInstance().showCommTipDialog(this,
                null, getString(R.string.comm_setting_alarm_area_change_tip)
                , getString(R.string.comm_cancel), getString(cn.sylato.settings.R.string.comm_ok),
                v -> {
                    finish();
                }, v -> {
                    device.advancedSettings.setMoveDetRect(binding.rectView1.getRectData());
                    finish();
                });
    }
}
