/*
 * Shows two to four relay cameras live on one screen. It binds each device to a monitor slot, lays
 * the slots out for portrait or landscape and for the chosen split mode, and reacts to taps,
 * gestures and device messages. Setup runs initParam, then initData, where setupMonitor builds the
 * uid-keyed view and visibility maps before initPlayerManagers looks views up by uid. Device IO
 * results and first-frame events arrive over RxBus and are turned into uiHandler messages, and
 * handleCommonMessage then drives the SD-card dialogs and device-info refreshes. Frame-info
 * callbacks update battery and signal fields and hide a slot's loading view once its picture
 * arrives.
 */
package cn.sylato.player.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import cn.sylato.UbiaApplication;
import cn.sylato.activity.feedback.FaultGuideActivity;
import cn.sylato.bean.DeviceInfo;
import cn.sylato.interfaceManager.LiveViewTouchMoveCallBackInterface;
import cn.sylato.interfaceManager.LiveViewTouchMoveCallBackInterface_Manager;
import cn.sylato.mv.data.busevent.ConstantsEvent;
import cn.sylato.mv.data.busevent.IoCtrlEvent;
import cn.sylato.mv.data.busevent.PlayerEventObservableSubLiveData;
import cn.sylato.mv.data.busevent.PlayerEventOnFirstFrame;
import cn.sylato.mv.data.busevent.PlayerEventReceivePetLowPowerFromDevice;
import cn.sylato.mv.data.busevent.RelayDataPlanPurchaseEvent;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.player.BR;
import cn.sylato.player.R;
import cn.sylato.player.activity.RelayLiveActivity;
import cn.sylato.player.base.BasePlayerFragment;
import cn.sylato.player.bean.OfflineReason;
import cn.sylato.player.databinding.PlayerFragmentLiveRelayDeviceBinding;
import cn.sylato.player.manager.CtrlBarRelayDataManager;
import cn.sylato.player.manager.PlayerFailedRequestManager;
import cn.sylato.player.util.ReportUtils;
import cn.sylato.player.view.DeviceStatusBarRelayView;
import cn.sylato.player.view.FloatingRelayGLView;
import cn.sylato.player.view.PlayLoadingRelayView;
import cn.sylato.player.viewmodel.LiveFourDeviceFragmentViewModel;
import cn.sylato.util.BitmapUtil;
import cn.sylato.util.FileUtils;
import cn.sylato.util.LogDecoderUtils;
import cn.sylato.util.PermissionUtil;
import cn.sylato.util.ResourceUtil;
import cn.sylato.util.StringUtils;
import cn.sylato.util.UbiaUtil;
import cn.sylato.util.ViewUtils;
import cn.sylato.view.IconToast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cysatec.Device;
import com.cysatec.database.DeviceDB;
import com.cysatec.deviceHandle.DeviceHandleManagerment;
import com.cysatec.deviceHandle.DeviceUtil;
import com.cysatec.deviceHandle.RelayDeviceConnectManager;
import com.cysatec.deviceHandle.RelayLivePlayerManager;
import com.cysatec.interfaceManager.P4P_clientFrameInfoCB_Interface;
import com.cysatec.interfaceManager.P4P_clientFrameInfoCB_Interface_Manager;
import com.cysatec.interfaceManager.RefreshListCallbackInterface_Manager;
import com.cysatec.widget.DialogUtil;
import com.cysatec.widget.PlayerView;
import com.cysatec.widget.TouchTextureView;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.sylato.util.IOTypeRespHelper;
import com.sylato.util.bean.ParsedFrameInfoCBFrameInfo;
import com.sylato.util.bean.ParsedFrameInfoCBSeiInfo;
import com.sylato.util.bean.UBIA_IO_Send_Low_Battery_Resp;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.sylato.IOTC.AVIOCTRLDEFs;

public class LiveFourDeviceFragment<V extends ViewDataBinding, VM extends LiveFourDeviceFragmentViewModel> extends BasePlayerFragment<PlayerFragmentLiveRelayDeviceBinding, LiveFourDeviceFragmentViewModel> implements TouchTextureView.TextureViewClickListener, P4P_clientFrameInfoCB_Interface {
    /**
     * Log tag for this instance; the hex identity hash tells apart log lines from several
     * instances of this fragment alive at the same time.
     */
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(this.hashCode());
    /**
     * Message codes for uiHandler. handleCommonMessage switches on these together with the raw IO
     * command numbers that IOCtrlResultCallback forwards as msg.what, so a new code must not reuse
     * any of those command values.
     */
    protected final static int SEEKBAR_HIDE = 0xCA;
    protected final static int CHECK_SIM = 0xE1;
    protected static final int MSG_RECEIVE_VEIDEO_START_AUDIO = 0x03;
    /**
     * Caller labels handed to fullScreenUI as its callFrom argument.
     */
    protected static final String FULL_SCREEN_UI_CALL_FROM_onResume = "onResume";
    protected static final String FULL_SCREEN_UI_CALL_FROM_DeviceLogin = "DeviceLogin";
    protected static final String FULL_SCREEN_UI_CALL_FROM_onConfigurationChanged = "onConfigurationChanged";
    /**
     * Device info of currentDevice, set at the end of initData once a current device exists.
     */
    protected DeviceInfo mDevice = null;
    /**
     * Maps a device uid to the monitor slot it was given in setupMonitor. getPlayerViewByUid reads
     * it, so lookups return null until setupMonitor has run.
     */
    public Map<String, FloatingRelayGLView> glViewMap;
    /**
     * Kept so that showRelayDataPlanDialog can skip while a dialog is showing and onDestroyView
     * can dismiss it.
     */
    private Dialog relayDataPlanDialog;
    /**
     * Device that the bottom control bar and the SD-card dialogs act on; selectDeviceUpdateUI
     * replaces it from viewModel.currentDevice.
     */
    protected Device currentDevice;
    /**
     * One connection manager per device uid. initPlayerManagers builds one for every device in the
     * list, including devices that got no monitor view.
     */
    public Map<String, RelayDeviceConnectManager> connectManagers;
    private String uidsJson;
    /**
     * The window's attribute object. setBrightness changes its screenBrightness in place and
     * writes it back, starting from the system brightness that initParam reads.
     */
    protected WindowManager.LayoutParams windowParams;
    /**
     * Portrait split mode for three devices: 1 shows a single view, 2 shows one wide view over two
     * half-width views, and 3 stacks all three at full width.
     */
    private int mCurrentShowMode3Eye = 2;
    /**
     * Split mode for four devices: 4 is a two-by-two grid and 5 is one large view plus three small
     * ones.
     */
    private int mCurrentShowMode4Eye = 4;
    /**
     * Gesture locks: whichever of brightness or volume starts first blocks the other until
     * onGLViewActionUp clears both.
     */
    protected boolean isSettingBri;
    protected boolean isSettingVol;

    // 所有摄像机视图
    public List<FloatingRelayGLView> glViewList;

    /**
     * Per-slot views in monitor order 1 to 4, filled by setupMonitor. The maps next to them hold
     * the same views keyed by device uid, but only for slots that received a device.
     */
    public List<DeviceStatusBarRelayView> statusBarViewList;
    public Map<String, DeviceStatusBarRelayView> statusBarViewMap;
    public List<PlayLoadingRelayView> playLoadingRelayViewList;
    public Map<String, PlayLoadingRelayView> playLoadingRelayViewMap;
    public List<TextView> nickNameTvList;
    /**
     * Created again each time initCtrlBar runs, so it always matches currentDevice at that moment.
     */
    private CtrlBarRelayDataManager mCtrlBarDataManager;
    /**
     * Player for the devices that got a monitor slot. It stays null when none did, and getSnapshot
     * reaches frames through it by view id.
     */
    public RelayLivePlayerManager playerManager;
    /**
     * When set, mode 1 of the three-device portrait layout shows this slot instead of monitor1.
     */
    private FloatingRelayGLView lastClickedMonitor;

    /**
     * Returns the per-instance TAG. The anonymous touch and layout listeners call it with
     * LiveFourDeviceFragment.this.
     */
    public static String getTag(LiveFourDeviceFragment liveFourDeviceFragment) {
        return liveFourDeviceFragment.TAG;
    }

    /**
     * Called from the Runnable that onFrameInfoCallback posts, so the buffer-end handling runs on
     * uiHandler's thread.
     */
    public static void dispatchBufferEnd(LiveFourDeviceFragment liveFourDeviceFragment, String uid) {
        liveFourDeviceFragment.onBufferEnd(uid);

    }

    /**
     * Stacks the two monitors at full screen width, each at 16:9 height, with the second container
     * below the first. On a 1080-pixel-wide screen both views become 1080 by 607, because 1080 /
     * 16 * 9 = 607.5 truncates to 607. The reconnect overlays for slots 3 and 4 are hidden, since
     * only two slots are used here.
     */
    private void apply2EyeModePortrait() {
        DisplayMetrics displayMetrics = getDisplayMetrics();

        FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) binding.monitor1.getLayoutParams();
        FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) binding.monitor2.getLayoutParams();
        RelativeLayout.LayoutParams relativeLayoutParams1 = (RelativeLayout.LayoutParams) binding.flMonitor1.getLayoutParams();
        RelativeLayout.LayoutParams relativeLayoutParams2 = (RelativeLayout.LayoutParams) binding.flMonitor2.getLayoutParams();

        viewModel.ReconnectFourLayoutView3.setValue(View.GONE);
        viewModel.ReconnectFourLayoutView4.setValue(View.GONE);
        // 竖屏摄像机显示是占满全屏的
        params1.width = displayMetrics.widthPixels;
        params1.height = (int) (params1.width / 16.0f * 9.0f);
        params1.leftMargin = 0;
        params1.topMargin = 0;

        params2.width = params1.width;
        params2.height = params1.height;
        params2.leftMargin = 0;
        params2.topMargin = 0;
        relativeLayoutParams1.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        relativeLayoutParams2.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // BELOW is added again because the landscape layouts remove it. Without it the second
        // container would sit at the top and overlap the first.
        relativeLayoutParams2.addRule(RelativeLayout.BELOW, R.id.flMonitor1);
    }

    /**
     * Lays out the three monitors for portrait according to mCurrentShowMode3Eye and applies all
     * three parameter sets at the end. Each case edits the monitors' existing LayoutParams objects
     * in place, so values left by an earlier layout remain unless a case overwrites them.
     */
    private void apply3EyeModePortrait() {
        DisplayMetrics displayMetrics = getDisplayMetrics();

        FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) binding.monitor1.getLayoutParams();
        FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) binding.monitor2.getLayoutParams();
        FrameLayout.LayoutParams params3 = (FrameLayout.LayoutParams) binding.monitor3.getLayoutParams();
        RelativeLayout.LayoutParams relativeLayoutParams2 = (RelativeLayout.LayoutParams) binding.flMonitor2.getLayoutParams();
        RelativeLayout.LayoutParams relativeLayoutParams3 = (RelativeLayout.LayoutParams) binding.flMonitor3.getLayoutParams();

        viewModel.ReconnectFourLayoutView4.setValue(View.GONE);

        relativeLayoutParams2.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        relativeLayoutParams3.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Mode 1 hides all three views and then shows one 16:9 view at full width. It uses
        // lastClickedMonitor when that is set, and monitor1 otherwise.
        switch (mCurrentShowMode3Eye) {
            case 1:
                binding.monitor1.setVisibility(View.GONE);
                binding.monitor2.setVisibility(View.GONE);
                binding.monitor3.setVisibility(View.GONE);
                if (lastClickedMonitor != null) {
                    lastClickedMonitor.setVisibility(View.VISIBLE);
                    FrameLayout.LayoutParams lastClickedParams = (FrameLayout.LayoutParams) lastClickedMonitor.getLayoutParams();

                    lastClickedParams.width = displayMetrics.widthPixels;
                    lastClickedParams.height = (int) (lastClickedParams.width / 16.0f * 9.0f);
                    lastClickedParams.leftMargin = 0;
                    lastClickedParams.topMargin = 0;
                    lastClickedParams.gravity = Gravity.CENTER_HORIZONTAL;
                    lastClickedMonitor.glViewFloat2Click.getTextureView().setZOrderOnTop(false);
                } else {
                    binding.monitor1.setVisibility(View.VISIBLE);
                    params1 = (FrameLayout.LayoutParams) binding.monitor1.getLayoutParams();

                    // 竖屏摄像机显示是占满全屏的
                    params1.width = displayMetrics.widthPixels;
                    params1.height = (int) (params1.width / 16.0f * 9.0f);
                    params1.leftMargin = 0;
                    params1.topMargin = 0;
                    params1.gravity = Gravity.CENTER_HORIZONTAL;
                    binding.monitor1.glViewFloat2Click.getTextureView().setZOrderOnTop(false);
                }
                break;
            // Mode 2 puts monitor1 on top at full width, with monitors 2 and 3 side by side below
            // it. On a 1080-pixel width, monitor1 is 1080 by 607, monitors 2 and 3 are 540 by 303,
            // and monitor3 is shifted right by 540. The cloud fragment is shown through the host
            // RelayLiveActivity. If the cast fails, the exception is only printed and the layout
            // still goes ahead.
            case 2:
                binding.monitor1.setVisibility(View.VISIBLE);
                binding.monitor2.setVisibility(View.VISIBLE);
                binding.monitor3.setVisibility(View.VISIBLE);
                try {
                    ((RelayLiveActivity) getActivity()).showCloudFragment();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // 竖屏摄像机显示是占满全屏的
                params1.width = displayMetrics.widthPixels;
                params1.height = (int) (params1.width / 16.0f * 9.0f);
                params1.leftMargin = 0;
                params1.topMargin = 0;
                params1.gravity = Gravity.CENTER_HORIZONTAL;
                binding.monitor1.glViewFloat2Click.getTextureView().setZOrderOnTop(false);

                // 竖屏第二个摄像机显示占一半屏幕
                params2.width = displayMetrics.widthPixels / 2;
                params2.height = (int) (params2.width / 16.0f * 9.0f);
                params2.leftMargin = 0;
                params2.topMargin = 0;
                params2.gravity = Gravity.NO_GRAVITY;
                binding.monitor2.glViewFloat2Click.getTextureView().setZOrderOnTop(false);

                // 竖屏第三个摄像机显示占一半屏幕
                params3.width = displayMetrics.widthPixels / 2;
                params3.height = (int) (params3.width / 16.0f * 9.0f);
                // A left margin equal to its own width moves monitor3 into the right half, next to
                // monitor2 at margin 0.
                params3.leftMargin = params3.width;
                params3.topMargin = 0;
                params3.gravity = Gravity.NO_GRAVITY;
                binding.monitor3.glViewFloat2Click.getTextureView().setZOrderOnTop(false);
                binding.monitor1.setLayoutParams(params1);
                binding.monitor2.setLayoutParams(params2);
                RelativeLayout.LayoutParams relativeLayoutParams4 = (RelativeLayout.LayoutParams) binding.flMonitor2.getLayoutParams();
                // Both lower containers are anchored below flMonitor1 in this mode, which places
                // them in one row.
                relativeLayoutParams4.addRule(RelativeLayout.BELOW, R.id.flMonitor1);
                RelativeLayout.LayoutParams relativeLayoutParams5 = (RelativeLayout.LayoutParams) binding.flMonitor3.getLayoutParams();
                relativeLayoutParams5.addRule(RelativeLayout.BELOW, R.id.flMonitor1);
                break;
            // Mode 3 hides the cloud fragment and stacks all three views at full width. addRule
            // replaces any earlier BELOW anchor, so coming from mode 2 moves flMonitor3 from below
            // flMonitor1 to below flMonitor2. On a 1080 width each view is 1080 by 607, and the
            // column is 1821 pixels tall.
            case 3:
                binding.monitor1.setVisibility(View.VISIBLE);
                binding.monitor2.setVisibility(View.VISIBLE);
                binding.monitor3.setVisibility(View.VISIBLE);
                try {
                    ((RelayLiveActivity) getActivity()).hideCloudFragment();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // 竖屏摄像机显示是占满全屏的
                params1.width = displayMetrics.widthPixels;
                params1.height = (int) (params1.width / 16.0f * 9.0f);
                params1.leftMargin = 0;
                params1.topMargin = 0;
                params1.gravity = Gravity.CENTER_HORIZONTAL;
                binding.monitor1.glViewFloat2Click.getTextureView().setZOrderOnTop(false);

                // 竖屏第二个摄像机显示占满全屏
                params2.width = displayMetrics.widthPixels;
                params2.height = (int) (params2.width / 16.0f * 9.0f);
                params2.leftMargin = 0;
                params2.topMargin = 0;
                params2.gravity = Gravity.CENTER_HORIZONTAL;
                binding.monitor2.glViewFloat2Click.getTextureView().setZOrderOnTop(false);

                // 竖屏第三个摄像机显示占满全屏
                params3.width = displayMetrics.widthPixels;
                params3.height = (int) (params3.width / 16.0f * 9.0f);
                params3.leftMargin = 0;
                params3.topMargin = 0;
                params3.gravity = Gravity.CENTER_HORIZONTAL;
                binding.monitor3.glViewFloat2Click.getTextureView().setZOrderOnTop(false);
                relativeLayoutParams4 = (RelativeLayout.LayoutParams) binding.flMonitor2.getLayoutParams();
                relativeLayoutParams4.addRule(RelativeLayout.BELOW, R.id.flMonitor1);
                relativeLayoutParams5 = (RelativeLayout.LayoutParams) binding.flMonitor3.getLayoutParams();
                relativeLayoutParams5.addRule(RelativeLayout.BELOW, R.id.flMonitor2);
                break;
        }
        binding.monitor1.setLayoutParams(params1);
        binding.monitor2.setLayoutParams(params2);
        binding.monitor3.setLayoutParams(params3);
    }

    /**
     * Lays out the four monitors for portrait in mCurrentShowMode4Eye. The containers wrap their
     * content, so the monitor sizes set here decide the grid.
     */
    private void apply4EyeModePortrait() {
        DisplayMetrics displayMetrics = getDisplayMetrics();

        RelativeLayout.LayoutParams relativeLayoutParams1 = (RelativeLayout.LayoutParams) binding.flMonitor1.getLayoutParams();
        RelativeLayout.LayoutParams relativeLayoutParams2 = (RelativeLayout.LayoutParams) binding.flMonitor2.getLayoutParams();
        RelativeLayout.LayoutParams relativeLayoutParams3 = (RelativeLayout.LayoutParams) binding.flMonitor3.getLayoutParams();
        RelativeLayout.LayoutParams relativeLayoutParams4 = (RelativeLayout.LayoutParams) binding.flMonitor4.getLayoutParams();
        FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) binding.monitor1.getLayoutParams();
        FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) binding.monitor2.getLayoutParams();
        FrameLayout.LayoutParams params3 = (FrameLayout.LayoutParams) binding.monitor3.getLayoutParams();
        FrameLayout.LayoutParams params4 = (FrameLayout.LayoutParams) binding.monitor4.getLayoutParams();

        // RelativeLayout keeps rules until they are removed. The END_OF left by the landscape
        // grid, or the CENTER_HORIZONTAL and ALIGN_PARENT_END left by mode 5, would otherwise
        // still pull the containers out of place.
        relativeLayoutParams1.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        relativeLayoutParams2.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        relativeLayoutParams3.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        relativeLayoutParams4.width = ViewGroup.LayoutParams.WRAP_CONTENT;

        // 清除所有与当前布局相关的规则，以便下面重新设置
        relativeLayoutParams2.removeRule(RelativeLayout.BELOW);
        relativeLayoutParams3.removeRule(RelativeLayout.BELOW);
        relativeLayoutParams4.removeRule(RelativeLayout.BELOW);
        relativeLayoutParams2.removeRule(RelativeLayout.END_OF);
        relativeLayoutParams3.removeRule(RelativeLayout.END_OF);
        relativeLayoutParams4.removeRule(RelativeLayout.END_OF);
        relativeLayoutParams3.removeRule(RelativeLayout.CENTER_HORIZONTAL);
        relativeLayoutParams2.removeRule(RelativeLayout.ALIGN_PARENT_END);
        relativeLayoutParams3.removeRule(RelativeLayout.ALIGN_PARENT_END);
        relativeLayoutParams4.removeRule(RelativeLayout.ALIGN_PARENT_END);

        // Every container and view is made visible again, which also reverses the hiding done by
        // fullDeviceScreen.
        binding.flMonitor1.setVisibility(View.VISIBLE);
        binding.flMonitor2.setVisibility(View.VISIBLE);
        binding.flMonitor3.setVisibility(View.VISIBLE);
        binding.flMonitor4.setVisibility(View.VISIBLE);
        binding.monitor1.setVisibility(View.VISIBLE);
        binding.monitor2.setVisibility(View.VISIBLE);
        binding.monitor3.setVisibility(View.VISIBLE);
        binding.monitor4.setVisibility(View.VISIBLE);

        // The scroll container drops CENTER_IN_PARENT and wraps its width, and the inner layout
        // centers its children instead.
        RelativeLayout.LayoutParams svLayoutParam = (RelativeLayout.LayoutParams) binding.svRlMonitor.getLayoutParams();
        svLayoutParam.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        svLayoutParam.removeRule(RelativeLayout.CENTER_IN_PARENT);
        binding.rlMonitor.setGravity(Gravity.CENTER);
        switch (mCurrentShowMode4Eye) {
            // Mode 4 is a two-by-two grid of half-width views. On a 1080 width each view is 540 by
            // 303. Monitor2 aligns to the right edge, monitor3 sits below monitor1, and monitor4
            // is right-aligned below monitor2.
            case 4: {
                // 竖屏四个摄像机各占屏宽一半
                params1.width = displayMetrics.widthPixels / 2;
                params1.height = (int) (params1.width / 16.0f * 9.0f);

                params2.width = params1.width;
                params2.height = params1.height;

                params3.width = params1.width;
                params3.height = params1.height;

                params4.width = params1.width;
                params4.height = params1.height;

                relativeLayoutParams2.addRule(RelativeLayout.ALIGN_PARENT_END);
                relativeLayoutParams3.addRule(RelativeLayout.BELOW, R.id.flMonitor1);
                relativeLayoutParams4.addRule(RelativeLayout.ALIGN_PARENT_END);
                relativeLayoutParams4.addRule(RelativeLayout.BELOW, R.id.flMonitor2);
                break;
            }
            // Mode 5 puts monitor1 on top at full width, then a row of three views each a third of
            // the width. On a 1080 width, monitor1 is 1080 by 607 and the others are 360 by 202.
            // The three are placed left, centered and right-aligned below flMonitor1.
            case 5:
                // 竖屏第一个摄像机占满屏宽
                params1.width = displayMetrics.widthPixels;
                params1.height = (int) (params1.width / 16.0f * 9.0f);

                // 竖屏2,3,4摄像机显示是占满全屏的1/3
                params2.width = displayMetrics.widthPixels / 3;
                params2.height = (int) (params2.width / 16.0f * 9.0f);

                params3.width = params2.width;
                params3.height = params2.height;

                params4.width = params2.width;
                params4.height = params2.height;
                relativeLayoutParams2.addRule(RelativeLayout.BELOW, R.id.flMonitor1);
                relativeLayoutParams3.addRule(RelativeLayout.CENTER_HORIZONTAL);
                relativeLayoutParams3.addRule(RelativeLayout.BELOW, R.id.flMonitor1);
                relativeLayoutParams4.addRule(RelativeLayout.ALIGN_PARENT_END);
                relativeLayoutParams4.addRule(RelativeLayout.BELOW, R.id.flMonitor1);
                break;
        }


        // Container parameters are applied before the monitors' own. Each setLayoutParams call
        // also asks for a new layout pass.
        binding.flMonitor1.setLayoutParams(relativeLayoutParams1);
        binding.flMonitor2.setLayoutParams(relativeLayoutParams2);
        binding.flMonitor3.setLayoutParams(relativeLayoutParams3);
        binding.flMonitor4.setLayoutParams(relativeLayoutParams4);

        binding.monitor1.setLayoutParams(params1);
        binding.monitor2.setLayoutParams(params2);
        binding.monitor3.setLayoutParams(params3);
        binding.monitor4.setLayoutParams(params4);
    }

    /**
     * Reads the display size through the activity's window manager. It needs an attached activity,
     * and widthPixels and heightPixels follow the current orientation, so they swap when the
     * screen rotates.
     */
    @NonNull
    private DisplayMetrics getDisplayMetrics() {
        WindowManager wm = (WindowManager) getActivity().getWindowManager();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics;
    }

    /**
     * Picks the first of monitors 1 to 3 whose laid-out width is more than half the app screen
     * width, and falls back to monitor1. With an app width of 2400, a monitor 1920 wide counts as
     * the large one, while anything up to 1200 wide does not. Monitor 4 is never checked.
     */
    private FloatingRelayGLView getFullScreenMonitor() {
        //找出当前全屏的摄像机
        int appScreenWidth = ScreenUtils.getAppScreenWidth();
        if (binding.monitor1.getLayoutParams().width > appScreenWidth / 2) {
            return binding.monitor1;
        } else if (binding.monitor2.getLayoutParams().width > appScreenWidth / 2) {
            return binding.monitor2;
        } else if (binding.monitor3.getLayoutParams().width > appScreenWidth / 2) {
            return binding.monitor3;
        } else {
            return binding.monitor1;
        }
    }

    /**
     * Returns the player inside the monitor assigned to uid. It returns null for an unknown uid,
     * or when setupMonitor has not yet built the collections.
     */
    private PlayerView getPlayerViewByUid(String uid) {
        if (glViewList != null && glViewMap != null) {
            FloatingRelayGLView floatingRelayGLView = glViewMap.get(uid);
            if (floatingRelayGLView != null) {
                return floatingRelayGLView.getGLViewFloat2Click();
            }
        }
        return null;
    }

    /**
     * Opens the single-camera live screen for one uid through ARouter, marked as a relay camera.
     */
    private void gotoToSingleModeLive(String firstUid) {
        ARouter.getInstance().build("/player/live/activity/preview")
                .withString("device_uid", firstUid)
                .withBoolean("isRelayCamera", true)
                .withBoolean("isUnlockScreen", false)
                .navigation();
    }

    /**
     * Rebuilds the bottom control bar for currentDevice with a new data manager, then repeats the
     * login callback so the bar reflects the device's function bytes. currentDevice must not be
     * null here, because its deviceInfo is read.
     */
    private void initCtrlBar() {
        mCtrlBarDataManager = new CtrlBarRelayDataManager();
        mCtrlBarDataManager.setDevice(currentDevice, viewModel.getDeviceCount());

        binding.ctrlBarRelay.setData(viewModel, this, currentDevice, mCtrlBarDataManager, viewModel.getDeviceCount());

        // 登录设备。
        binding.ctrlBarRelay.DeviceLoginCallbackToUiInterface(this.currentDevice, currentDevice.deviceInfo.function);
    }

    /**
     * Builds a connection manager for every device, and one player for the devices that have a
     * monitor slot. Each player view's id is the device's index in deviceList, and getSnapshot
     * later passes that id to snapshotAtIndex. This depends on setupMonitor having filled
     * glViewMap; before that every lookup returns null and no player is created.
     */
    private void initPlayerManagers() {
        // 初始化其他设备的P2P管理器
        connectManagers = new HashMap<>();
        List<PlayerView> glViewList = new ArrayList<>();
        List<Device> device4List = new ArrayList<>();
        for (int i = 0; i < viewModel.deviceList.size(); i++) {
            Device device = viewModel.deviceList.get(i);
            String uid = device.getUid();

            PlayerView GLView = getPlayerViewByUid(uid);
            if (GLView != null) {
                int viewId = i;
                GLView.setViewId(viewId);
                glViewList.add(GLView);
                device4List.add(device);
            }

            RelayDeviceConnectManager connectManager = new RelayDeviceConnectManager(device);
            connectManagers.put(uid, connectManager);
            LogUtils.dTag(TAG, "initPlayerManagers() connect manager UID=" + uid);
        }
        // When no device found a view, playerManager stays null.
        if (!device4List.isEmpty()) {
            playerManager = new RelayLivePlayerManager(device4List);
            playerManager.initRelayLivePlayer(glViewList, device4List, currentDevice);
        }
    }

    /**
     * Runs once a slot's picture is flowing. It hides that uid's loading, reconnect and diagnosis
     * overlays, then lets the view model react.
     */
    private void onBufferEnd(String uid) {
        LogUtils.dTag(TAG, "onFrameInfoCallback() onBufferEnd ");
        hideAllLoadingView(uid);
        viewModel.onBufferEnd();
    }

    /**
     * Switches the split mode for three or four devices and lays the screen out again; two devices
     * have no other mode. For three devices, a button value of 2 selects mode 2 and sets the
     * button to 3, and the next tap selects mode 3 and sets it back to 2. For four devices, the
     * button value and the mode move together between 4 and 5.
     */
    private void onClickBtnShowMode() {
        // 按钮
        if (viewModel.getDeviceCount() == 3) {
            if (viewModel.btn3EyeMode.get() == 2) {
                mCurrentShowMode3Eye = 2;
                viewModel.btn3EyeMode.set(3);
            } else {
                mCurrentShowMode3Eye = 3;
                viewModel.btn3EyeMode.set(2);
            }
            apply3EyeModePortrait();
        } else if (viewModel.getDeviceCount() == 4) {
            if (viewModel.btn4EyeMode.get() == 4) {
                mCurrentShowMode4Eye = 5;
                viewModel.btn4EyeMode.set(5);
            } else {
                mCurrentShowMode4Eye = 4;
                viewModel.btn4EyeMode.set(4);
            }

            // Only the four-device path checks the orientation; the three-device path always
            // applies the portrait layout.
            if (isLand()) {
                update4EyeLayoutForLandscape();
            } else {
                apply4EyeModePortrait();
            }
        }
    }


    /**
     * Turns pinch zoom on for a monitor only while it is shown large. For two devices in portrait,
     * zoom is always on. In landscape, with two or three devices the view must be taller than half
     * the display; with four devices it must also be wider than half. For example, a landscape
     * height of 1080 needs a view more than 540 pixels tall.
     */
    private void setEnableFingerScale(FloatingRelayGLView firstMonitor) {
        FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) firstMonitor.getLayoutParams();
        DisplayMetrics displayMetrics = getDisplayMetrics();
        if (viewModel.getDeviceCount() == 2) {
            if (isPortrait()) {
                firstMonitor.glViewFloat2Click.getTextureView().setEnableScale(true);
            } else {
                if (params1.height > displayMetrics.heightPixels / 2) {
                    firstMonitor.glViewFloat2Click.getTextureView().setEnableScale(true);
                } else {
                    firstMonitor.glViewFloat2Click.getTextureView().setEnableScale(false);
                }
            }
        } else if (viewModel.getDeviceCount() == 3) {
            if (isPortrait()) {
                switch (mCurrentShowMode3Eye) {
                    case 3:
                        firstMonitor.glViewFloat2Click.getTextureView().setEnableScale(true);
                        break;
                    // In three-device mode 2, only a view that spans the full display width turns
                    // zoom on.
                    case 2:
                        if (params1.width == displayMetrics.widthPixels) {
                            firstMonitor.glViewFloat2Click.getTextureView().setEnableScale(true);
                        }
                        break;
                }
            } else {

                if (params1.height > displayMetrics.heightPixels / 2) {
                    firstMonitor.glViewFloat2Click.getTextureView().setEnableScale(true);
                } else {
                    firstMonitor.glViewFloat2Click.getTextureView().setEnableScale(false);
                }
            }
        } else {
            if (isPortrait()) {
                switch (mCurrentShowMode4Eye) {
                    case 4:
                        // 四分屏时关闭多指缩放
                        firstMonitor.glViewFloat2Click.getTextureView().setEnableScale(false);
                        break;
                    case 5:
                        // 只有占满屏宽的大画面可缩放
                        if (params1.width > displayMetrics.widthPixels / 2) {
                            firstMonitor.glViewFloat2Click.getTextureView().setEnableScale(true);
                        } else {
                            firstMonitor.glViewFloat2Click.getTextureView().setEnableScale(false);
                        }
                        break;
                }
            } else {
                if (params1.width > displayMetrics.widthPixels / 2 && params1.height > displayMetrics.heightPixels / 2) {
                    firstMonitor.glViewFloat2Click.getTextureView().setEnableScale(true);
                } else {
                    firstMonitor.glViewFloat2Click.getTextureView().setEnableScale(false);
                }
            }
        }
    }

    /**
     * Not null while the card-full dialog exists. Both button callbacks reset it so the dialog can
     * be built again.
     */
    Dialog mCardFullDialog;

    /**
     * Reports the card exception and shows a dialog with a checkbox. The card is formatted only
     * when the confirm callback arrives with the box checked. A wait dialog then stays up until
     * case 897 of handleCommonMessage sees the format finish.
     */
    private void showCardFullDialog() {
        if (mCardFullDialog == null) {
            DeviceInfo info = currentDevice.deviceInfo;
            // The 4G firmware version is reported only for 4G devices; Wi-Fi devices send empty
            // strings in those places.
            String network = info.is4GDevice ? "4g" : "wifi";
            String wifiFirmwareVersion = currentDevice.advancedSettings.firmwareVersion;
            String firmwareVersion4g = info.is4GDevice ? currentDevice.advancedSettings.firmwareVersion4G : "";
            ReportUtils.reportTFCardException(currentDevice, "4", network, wifiFirmwareVersion, String.valueOf(info.modelNum), info.is4GDevice ? currentDevice.advancedSettings.firmwareVersion4G : "", firmwareVersion4g, String.valueOf(info.hardware_pkg));
            mCardFullDialog = DialogUtil.getInstance().showCommCheckDialog(getContext(), getString(R.string.player_tfcard_loading_tips), getString(R.string.player_tfcard_has_copied), getString(R.string.comm_cancel), getString(R.string.player_tfcard_format), new DialogUtil.CheckBoxCallback() {
                @Override
                public void show(boolean checked) {
                    if (checked) {
                        mCardFullDialog.dismiss();
                        showWaitDialog(90);
                        currentDevice.advancedSettings.formatSdStorage();
                        mCardFullDialog = null;
                    }
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCardFullDialog = null;
                }
            }, true);
        }
    }

    /**
     * Not null while the unformatted-card dialog exists; the confirm action clears it after
     * starting the format.
     */
    Dialog mFormatSdDialog;

    /**
     * Shown to an owner when the card reports it is unformatted. It sets TfCardIn and reports the
     * exception before the dialog opens. Only the positive button formats the card, under a wait
     * dialog.
     */
    private void showFormatSdDialog() {
        if (mFormatSdDialog == null) {
            currentDevice.deviceInfo.TfCardIn = 2;

            DeviceInfo info = currentDevice.deviceInfo;
            String network = info.is4GDevice ? "4g" : "wifi";
            String wifiFirmwareVersion = currentDevice.advancedSettings.firmwareVersion;
            String firmwareVersion4g = info.is4GDevice ? currentDevice.advancedSettings.firmwareVersion4G : "";
            ReportUtils.reportTFCardException(currentDevice, "1", network, wifiFirmwareVersion, String.valueOf(info.modelNum), info.is4GDevice ? currentDevice.advancedSettings.firmwareVersion4G : "", firmwareVersion4g, String.valueOf(info.hardware_pkg));
            mFormatSdDialog = DialogUtil.getInstance().showCommTipDialog(getContext(), null, getString(R.string.cloud_tf_card_no_format), getString(R.string.comm_no), getString(R.string.comm_yes), null, v -> {
                mFormatSdDialog.dismiss();
                showWaitDialog(90);
                currentDevice.advancedSettings.formatSdStorage();
                mFormatSdDialog = null;
            });
        }
    }

    Dialog mIgnoreFormatDialog;

    /**
     * Clears need_format and reports the exception, then lets the user either mark the card as
     * ignored through setIgnoreFormat or format it. Both buttons dismiss the dialog and clear the
     * field.
     */
    private void showIgnoreFormatDialog() {
        if (mIgnoreFormatDialog == null) {
            currentDevice.deviceInfo.need_format = 0;

            DeviceInfo info = currentDevice.deviceInfo;
            String network = info.is4GDevice ? "4g" : "wifi";
            String wifiFirmwareVersion = currentDevice.advancedSettings.firmwareVersion;
            String firmwareVersion4g = info.is4GDevice ? currentDevice.advancedSettings.firmwareVersion4G : "";
            ReportUtils.reportTFCardException(currentDevice, "2", network, wifiFirmwareVersion, String.valueOf(info.modelNum), info.is4GDevice ? currentDevice.advancedSettings.firmwareVersion4G : "", firmwareVersion4g, String.valueOf(info.hardware_pkg));
            mIgnoreFormatDialog = DialogUtil.getInstance().showCommTipDialog(getContext(), null, getString(R.string.player_uncompletely_format_tip), getString(R.string.player_uncompletely_format_ignore), getString(R.string.player_tfcard_format), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mIgnoreFormatDialog.dismiss();
                    currentDevice.advancedSettings.setIgnoreFormat();
                    mIgnoreFormatDialog = null;
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mIgnoreFormatDialog.dismiss();
                    showWaitDialog(90);
                    currentDevice.advancedSettings.formatSdStorage();
                    mIgnoreFormatDialog = null;
                }
            });
        }
    }

    /**
     * Tells the user the camera has no active data plan. Owners get cancel and renew buttons,
     * other users only an OK button. Renewing first posts a RelayDataPlanPurchaseEvent, and the
     * data plan payment page opens only if no subscriber marked that event handled. Nothing
     * happens when the fragment is detached, the device or its info is null, or an earlier dialog
     * is still showing.
     */
    private void showRelayDataPlanDialog(Device device) {
        if (isAdded() && device != null && device.deviceInfo != null && (relayDataPlanDialog == null || !(relayDataPlanDialog.isShowing()))) {
            boolean isOwner = device.deviceInfo.owner == 1;
            String text = isOwner ? getString(R.string.main_this_camera_hasnt_activated_a_data_plan_please_update) : getString(R.string.main_this_camera_hasnt_activated_a_data_plan_please_contact);

            String negative = isOwner ? getString(R.string.comm_cancel) : null;
            String positive = isOwner ? getString(R.string.main_cloud_renew) : getString(R.string.comm_ok);
            relayDataPlanDialog = DialogUtil.getInstance().showCommTipDialog(getContext(), null, text, negative, positive, view -> relayDataPlanDialog.dismiss(), view -> {
                relayDataPlanDialog.dismiss();
                if (isOwner) {
                    RelayDataPlanPurchaseEvent event = new RelayDataPlanPurchaseEvent(device.getUid());
                    RxBus.getDefault().post(event);
                    if (event.isHandled()) {
                        return;
                    }
                    ARouter.getInstance().build("/pay/main/data_plan")
                            .withString("uid", device.getUid())
                            .withString("iccid", device.deviceInfo.iccid)
                            .withString("name", device.deviceInfo.nickName)
                            .withBoolean("isNoAdd", false)
                            .withInt("PAY_TYPE", 1)
                            .navigation();
                }
            });
        }
    }

    /**
     * Exchanges size and margins between the large monitor and a small one. It then gives
     * CENTER_HORIZONTAL gravity to whichever one ends up wider than half the app width, and
     * NO_GRAVITY to the other, so the small view is placed by its margins alone.
     */
    private void swapLayoutParams(FloatingRelayGLView fullScreenMonitor, FloatingRelayGLView floatingMonitor) {

        //全屏摄像机
        FrameLayout.LayoutParams paramsFullScreenMonitor = (FrameLayout.LayoutParams) fullScreenMonitor.getLayoutParams();
        //浮窗摄像机
        FrameLayout.LayoutParams paramsFloatingMonitor = (FrameLayout.LayoutParams) floatingMonitor.getLayoutParams();
        LogUtils.dTag(TAG, "swapLayoutParams()  " +
                "fullScreenMonitor.getTestViewName()" + fullScreenMonitor.getTestViewName() + "  " +
                "paramsFullScreenMonitor.topMargin=" + paramsFullScreenMonitor.topMargin + "  " +
                "paramsFullScreenMonitor.leftMargin=" + paramsFullScreenMonitor.leftMargin);
        LogUtils.dTag(TAG, "swapLayoutParams()  " +
                "floatingMonitor.getTestViewName()" + floatingMonitor.getTestViewName() + "  " +
                "paramsFloatingMonitor.topMargin=" + paramsFloatingMonitor.topMargin + "  " +
                "paramsFloatingMonitor.leftMargin=" + paramsFloatingMonitor.leftMargin);

        // 交换布局参数
        int tempWidth = paramsFloatingMonitor.width;
        int tempHeight = paramsFloatingMonitor.height;
        paramsFloatingMonitor.width = paramsFullScreenMonitor.width;
        paramsFloatingMonitor.height = paramsFullScreenMonitor.height;
        paramsFullScreenMonitor.width = tempWidth;
        paramsFullScreenMonitor.height = tempHeight;
        // 交换 topMargin 和 leftMargin
        int tempLeftMargin = paramsFloatingMonitor.leftMargin;
        int tempTopMargin = paramsFloatingMonitor.topMargin;
        paramsFloatingMonitor.leftMargin = paramsFullScreenMonitor.leftMargin;
        paramsFloatingMonitor.topMargin = paramsFullScreenMonitor.topMargin;
        paramsFullScreenMonitor.leftMargin = tempLeftMargin;
        paramsFullScreenMonitor.topMargin = tempTopMargin;

        // 根据摄像机是否为大画面设置重力（Gravity）
        int appScreenWidth = ScreenUtils.getAppScreenWidth();
        // After the exchange, paramsFullScreenMonitor holds the small size, so normally the else
        // branch runs and the former large monitor loses its centering.
        if (paramsFullScreenMonitor.width > appScreenWidth / 2) {
            paramsFullScreenMonitor.gravity = Gravity.CENTER_HORIZONTAL;
            paramsFloatingMonitor.gravity = Gravity.NO_GRAVITY;
        } else {
            paramsFloatingMonitor.gravity = Gravity.CENTER_HORIZONTAL;
            paramsFullScreenMonitor.gravity = Gravity.NO_GRAVITY;
        }

        // 设置布局参数到视图
        fullScreenMonitor.setLayoutParams(paramsFullScreenMonitor);
        floatingMonitor.setLayoutParams(paramsFloatingMonitor);
        // After the next layout pass, the former large monitor's margins are compared with the
        // exchanged values and written again if they differ. Then both views request layout.
        fullScreenMonitor.post(() -> {
            FrameLayout.LayoutParams currentParams = (FrameLayout.LayoutParams) fullScreenMonitor.getLayoutParams();
            LogUtils.dTag(TAG, "swapLayoutParams()     " +
                    "currentParams.topMargin=" + currentParams.topMargin + "  " +
                    "currentParams.leftMargin=" + currentParams.leftMargin + "  " +
                    "tempTopMargin=" + tempTopMargin + "  " +
                    "tempLeftMargin=" + tempLeftMargin);

            if (currentParams.leftMargin != tempLeftMargin || currentParams.topMargin != tempTopMargin) {
                currentParams.leftMargin = tempLeftMargin;
                currentParams.topMargin = tempTopMargin;
                fullScreenMonitor.setLayoutParams(currentParams);
            }
            fullScreenMonitor.requestLayout(); // 确保布局更新
        });
        floatingMonitor.post(() -> {
            floatingMonitor.requestLayout();
        });
    }

    /**
     * Landscape double-tap handler for the floating layouts. It swaps the tapped small monitor
     * with the current large one. Afterwards the new large monitor's container moves to the bottom
     * of the z-order, and every view no wider than half the screen draws on top, so the small
     * views stay visible over the large one. Tapping the large monitor itself does nothing.
     */
    private void switchFloatingViewType(FloatingRelayGLView floatingMonitor) {
        LogUtils.dTag(TAG, "switchFloatingViewType()");
        FloatingRelayGLView fullScreenMonitor = getFullScreenMonitor();
        if (floatingMonitor == fullScreenMonitor) {
            return;
        }
        swapLayoutParams(fullScreenMonitor, floatingMonitor);

        //全屏摄像机的父容器
        View fullScreenMonitorContainer = binding.monitor1;
        // The widths are checked again after the swap, so this finds the container of the monitor
        // that is now large, which is the tapped one.
        if (binding.monitor1.getLayoutParams().width > ScreenUtils.getAppScreenWidth() / 2) {
            fullScreenMonitorContainer = binding.flMonitor1;
        } else if (binding.monitor2.getLayoutParams().width > ScreenUtils.getAppScreenWidth() / 2) {
            fullScreenMonitorContainer = binding.flMonitor2;
        } else if (binding.monitor3.getLayoutParams().width > ScreenUtils.getAppScreenWidth() / 2) {
            fullScreenMonitorContainer = binding.flMonitor3;
        }
        ViewUtils.moveToViewTreeZOrderBottom(fullScreenMonitorContainer);

        boolean flag1 = binding.monitor1.getLayoutParams().width <= ScreenUtils.getAppScreenWidth() / 2;
        binding.monitor1.glViewFloat2Click.getTextureView().setZOrderOnTop(flag1);

        boolean flag2 = binding.monitor2.getLayoutParams().width <= ScreenUtils.getAppScreenWidth() / 2;
        binding.monitor2.glViewFloat2Click.getTextureView().setZOrderOnTop(flag2);

        boolean flag3 = binding.monitor3.getLayoutParams().width <= ScreenUtils.getAppScreenWidth() / 2;
        binding.monitor3.glViewFloat2Click.getTextureView().setZOrderOnTop(flag3);
    }

    /**
     * Landscape layout for two devices. Monitor1 fills the display height at 16:9 and is centered,
     * and monitor2 is a fixed-size view drawn on top of it. Its leftMargin lines its right edge up
     * with monitor1's. With width 2400 and monitor1 1920 wide, the side gap is (2400 - 1920) / 2 =
     * 240, so leftMargin = 2400 - 240 - w2 and monitor2 ends at x = 2160.
     */
    private void update2EyeLayoutForLandscape() {
        DisplayMetrics displayMetrics = getDisplayMetrics();
        FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) binding.monitor1.getLayoutParams();
        FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) binding.monitor2.getLayoutParams();
        RelativeLayout.LayoutParams relativeLayoutParams1 = (RelativeLayout.LayoutParams) binding.flMonitor1.getLayoutParams();
        RelativeLayout.LayoutParams relativeLayoutParams2 = (RelativeLayout.LayoutParams) binding.flMonitor2.getLayoutParams();

        params1.width = (int) (displayMetrics.heightPixels * 16f / 9f);
        params1.height = displayMetrics.heightPixels;
        params1.leftMargin = 0;
        params1.topMargin = 0;
        params1.gravity = Gravity.CENTER_HORIZONTAL;
        binding.monitor1.glViewFloat2Click.getTextureView().setZOrderOnTop(false);

        params2.width = (int) ResourceUtil.getDimen(R.dimen.dp_512);
        params2.height = (int) ResourceUtil.getDimen(R.dimen.dp_288);
        params2.leftMargin = displayMetrics.widthPixels - (displayMetrics.widthPixels - params1.width) / 2 - params2.width;
        params2.topMargin = 0;
        params2.gravity = Gravity.NO_GRAVITY;
        binding.monitor2.glViewFloat2Click.getTextureView().setZOrderOnTop(true);
        binding.monitor1.setLayoutParams(params1);
        binding.monitor2.setLayoutParams(params2);


        relativeLayoutParams1.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        relativeLayoutParams2.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Removing BELOW puts both containers at the top, so monitor2 overlays monitor1 instead of
        // sitting under it.
        relativeLayoutParams2.removeRule(RelativeLayout.BELOW);
        binding.monitor1.setVisibility(View.VISIBLE);
        binding.monitor2.setVisibility(View.VISIBLE);
    }

    /**
     * Same base as the two-device landscape layout, with two overlays in a row at monitor1's
     * top-right. Monitor3 ends at monitor1's right edge, and monitor2 sits one overlay width
     * further left because its margin subtracts the overlay width twice.
     */
    private void update3EyeLayoutForLandscape() {
        DisplayMetrics displayMetrics = getDisplayMetrics();
        FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) binding.monitor1.getLayoutParams();
        FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) binding.monitor2.getLayoutParams();
        FrameLayout.LayoutParams params3 = (FrameLayout.LayoutParams) binding.monitor3.getLayoutParams();
        binding.monitor1.setVisibility(View.VISIBLE);
        binding.monitor2.setVisibility(View.VISIBLE);
        binding.monitor3.setVisibility(View.VISIBLE);

        params1.width = (int) (displayMetrics.heightPixels * 16f / 9f);
        params1.height = displayMetrics.heightPixels;
        params1.leftMargin = 0;
        params1.topMargin = 0;
        params1.gravity = Gravity.CENTER_HORIZONTAL;
        binding.monitor1.glViewFloat2Click.getTextureView().setZOrderOnTop(false);

        params2.width = (int) ResourceUtil.getDimen(R.dimen.dp_512);
        params2.height = (int) ResourceUtil.getDimen(R.dimen.dp_288);
        params2.leftMargin = displayMetrics.widthPixels - (displayMetrics.widthPixels - params1.width) / 2 - params2.width * 2;
        params2.topMargin = 0;
        params2.gravity = Gravity.NO_GRAVITY;
        binding.monitor2.glViewFloat2Click.getTextureView().setZOrderOnTop(true);


        params3.width = (int) ResourceUtil.getDimen(R.dimen.dp_512);
        params3.height = (int) ResourceUtil.getDimen(R.dimen.dp_288);
        params3.leftMargin = displayMetrics.widthPixels - (displayMetrics.widthPixels - params1.width) / 2 - params3.width;
        params3.topMargin = 0;
        params3.gravity = Gravity.NO_GRAVITY;
        binding.monitor3.glViewFloat2Click.getTextureView().setZOrderOnTop(true);

        // All three containers wrap their content and lose BELOW, so they overlap at the top of
        // the parent.
        RelativeLayout.LayoutParams params4 = (RelativeLayout.LayoutParams) binding.flMonitor1.getLayoutParams();
        params4.height = ViewGroup.LayoutParams.WRAP_CONTENT;


        RelativeLayout.LayoutParams params5 = (RelativeLayout.LayoutParams) binding.flMonitor2.getLayoutParams();
        params5.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        RelativeLayout.LayoutParams params6 = (RelativeLayout.LayoutParams) binding.flMonitor3.getLayoutParams();
        params6.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params5.removeRule(RelativeLayout.BELOW);
        params6.removeRule(RelativeLayout.BELOW);

        binding.monitor1.setLayoutParams(params1);
        binding.monitor2.setLayoutParams(params2);
        binding.monitor3.setLayoutParams(params3);
    }

    /**
     * Landscape layout for four devices. It is used both for the normal layout and to bring the
     * grid back from fullDeviceScreen. It turns off draw-on-top for all views, makes every
     * container and view visible, clears old rules and sizes the parent to the display before
     * arranging by mCurrentShowMode4Eye.
     */
    private void update4EyeLayoutForLandscape() {
        DisplayMetrics displayMetrics = getDisplayMetrics();
        FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) binding.monitor1.getLayoutParams();
        FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) binding.monitor2.getLayoutParams();
        FrameLayout.LayoutParams params3 = (FrameLayout.LayoutParams) binding.monitor3.getLayoutParams();
        FrameLayout.LayoutParams params4 = (FrameLayout.LayoutParams) binding.monitor4.getLayoutParams();
        binding.monitor1.glViewFloat2Click.getTextureView().setZOrderOnTop(false);
        binding.monitor2.glViewFloat2Click.getTextureView().setZOrderOnTop(false);
        binding.monitor3.glViewFloat2Click.getTextureView().setZOrderOnTop(false);
        binding.monitor4.glViewFloat2Click.getTextureView().setZOrderOnTop(false);

        binding.flMonitor1.setVisibility(View.VISIBLE);
        binding.flMonitor2.setVisibility(View.VISIBLE);
        binding.flMonitor3.setVisibility(View.VISIBLE);
        binding.flMonitor4.setVisibility(View.VISIBLE);
        binding.monitor1.setVisibility(View.VISIBLE);
        binding.monitor2.setVisibility(View.VISIBLE);
        binding.monitor3.setVisibility(View.VISIBLE);
        binding.monitor4.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams params5 = (RelativeLayout.LayoutParams) binding.flMonitor1.getLayoutParams();


        RelativeLayout.LayoutParams params6 = (RelativeLayout.LayoutParams) binding.flMonitor2.getLayoutParams();


        RelativeLayout.LayoutParams params7 = (RelativeLayout.LayoutParams) binding.flMonitor3.getLayoutParams();

        RelativeLayout.LayoutParams params8 = (RelativeLayout.LayoutParams) binding.flMonitor4.getLayoutParams();

        // Rules left by the portrait layout, such as ALIGN_PARENT_END or CENTER_HORIZONTAL, are
        // removed first because RelativeLayout keeps them until removed.
        params6.removeRule(RelativeLayout.BELOW);
        params6.removeRule(RelativeLayout.END_OF);
        params6.removeRule(RelativeLayout.ALIGN_PARENT_END);
        params7.removeRule(RelativeLayout.BELOW);
        params7.removeRule(RelativeLayout.END_OF);
        params7.removeRule(RelativeLayout.CENTER_HORIZONTAL);
        params7.removeRule(RelativeLayout.ALIGN_PARENT_END);
        params8.removeRule(RelativeLayout.BELOW);
        params8.removeRule(RelativeLayout.END_OF);
        params8.removeRule(RelativeLayout.ALIGN_PARENT_END);

        RelativeLayout.LayoutParams svLayoutParam = (RelativeLayout.LayoutParams) binding.svRlMonitor.getLayoutParams();
        binding.rlMonitor.getLayoutParams().width = displayMetrics.widthPixels;
        binding.rlMonitor.getLayoutParams().height = displayMetrics.heightPixels;
        svLayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        switch (mCurrentShowMode4Eye) {
            // Mode 4 is a two-by-two grid of views each half the display height. With height 1080,
            // each view is 540 tall and 960 wide, so the grid is 1920 by 1080. Monitor2 is right
            // of monitor1, monitor3 below monitor1, and monitor4 right of monitor3 and below
            // monitor2.
            case 4: {

                // 横屏四个摄像机各占屏高一半
                int height = displayMetrics.heightPixels / 2;
                params1.width = (int) (height * 16f / 9f);
                params1.height = height;

                params2.width = params1.width;
                params2.height = params1.height;

                params3.width = params1.width;
                params3.height = params1.height;

                params4.width = params1.width;
                params4.height = params1.height;
                params6.addRule(RelativeLayout.END_OF, R.id.flMonitor1);
                params7.addRule(RelativeLayout.BELOW, R.id.flMonitor1);
                params8.addRule(RelativeLayout.END_OF, R.id.flMonitor3);
                params8.addRule(RelativeLayout.BELOW, R.id.flMonitor2);
                break;
            }

            // Mode 5 gives monitor1 the width left after subtracting the dp_512 dimension, at
            // 16:9. Monitors 2 to 4 stack in a column to its right, each a third of monitor1's
            // height. If the remaining width is 1600, monitor1 is 1600 by 900, and each small view
            // is 300 tall and 533 wide, so the three fill the 900-pixel column.
            case 5: {
                // 横屏第一个摄像机为大画面，其余三个依次排在右侧
                int screenWidth = displayMetrics.widthPixels - (int) ResourceUtil.getDimen(R.dimen.dp_512);
                int height1 = (int) (screenWidth / 16.0f * 9.0f);
                int width2 = height1 / 3;
                params1.height = height1;
                params1.width = screenWidth;

                params2.width = (int) (width2 * 16f / 9f);
                params2.height = width2;

                params3.width = params2.width;
                params3.height = params2.height;

                params4.width = params2.width;
                params4.height = params2.height;
                params6.addRule(RelativeLayout.END_OF, R.id.flMonitor1);
                params7.addRule(RelativeLayout.BELOW, R.id.flMonitor2);
                params7.addRule(RelativeLayout.END_OF, R.id.flMonitor1);
                params8.addRule(RelativeLayout.BELOW, R.id.flMonitor3);
                params8.addRule(RelativeLayout.END_OF, R.id.flMonitor1);

                break;
            }
        }

        binding.flMonitor1.setLayoutParams(params5);
        binding.flMonitor2.setLayoutParams(params6);
        binding.flMonitor3.setLayoutParams(params7);
        binding.flMonitor4.setLayoutParams(params8);
        binding.monitor1.setLayoutParams(params1);
        binding.monitor2.setLayoutParams(params2);
        binding.monitor3.setLayoutParams(params3);
        binding.monitor4.setLayoutParams(params4);


    }

    /**
     * Runs when a device's login result reaches the UI. It lays the screen out again, and rebuilds
     * the control bar only when the login was for the first device and that device is
     * currentDevice. It then lets that uid's status bar and loading view refresh. did must not be
     * null, because equals is called on it.
     */
    public void DeviceLoginCallbackToUiInterface(String did, byte[] function) {

        LogUtils.dTag(TAG, "DeviceLoginCallbackToUiInterface()" + "," + "did=" + did);
        fullScreenUI(FULL_SCREEN_UI_CALL_FROM_DeviceLogin);
        // Index 0 is read without a size check, so deviceList must not be empty here.
        Device device = ((LiveFourDeviceFragmentViewModel) viewModel).deviceList.get(0);
        if (device != null) {
            if (did.equals(device.getUid()) && this.currentDevice == device) {
                // 只刷新底部信息栏
                this.initCtrlBar();
            }
        }

        //刷新
        DeviceStatusBarRelayView StatusBarView = statusBarViewMap.get(did);
        if (StatusBarView != null) {
            StatusBarView.DeviceLoginCallbackToUiInterface(did);

        }
        PlayLoadingRelayView playLoadingView = playLoadingRelayViewMap.get(did);
        if (playLoadingView != null) {
            playLoadingView.DeviceLoginCallbackToUiInterface(did);

        }


    }

    /**
     * Turns IO control responses into uiHandler messages with the command number as what, so
     * handleCommonMessage handles them on the handler's thread. Most commands pass the data array
     * in obj. Command 897 wraps it in a Bundle under the key "data", which case 897 reads back.
     */
    public void IOCtrlResultCallback(int sid, int channel, int command, byte[] data, int len) {
        LogUtils.dTag(TAG, "IOCtrlResultCallback() =" + String.format("0x%04x", command));
        switch (command) {
            case 521: {
                //SD卡状态
                Message msg = new Message();
                msg.obj = data;
                msg.what = 521;
                uiHandler.sendMessage(msg);
            }
            break;
            case 43: {
                Message msg = new Message();
                msg.obj = data;
                msg.what = 43;
                uiHandler.sendMessage(msg);
            }
            break;
            case 897: {
                Bundle bundle = new Bundle();
                // 格式化SD卡
                bundle.putByteArray("data", data);
                Message msg = new Message();
                msg.what = 897;
                msg.setData(bundle);
                uiHandler.sendMessage(msg);
            }
            break;
            case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_ADVANCESETTINGS_RESP: {
                Message msg = new Message();
                msg.obj = data;
                msg.what = AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_ADVANCESETTINGS_RESP;
                uiHandler.sendMessage(msg);
            }
            break;
            case 8713: {
                Message msg = new Message();
                msg.obj = data;
                msg.what = 8713;
                uiHandler.sendMessage(msg);
            }
            break;
            // Parsed as a battery response. The current device's client is stopped whether or not
            // the battery is low, and a low-power event is posted on RxBus only when it is.
            case 8752: {
                UBIA_IO_Send_Low_Battery_Resp lowBatteryResp = new UBIA_IO_Send_Low_Battery_Resp(data);
                LogUtils.dTag(TAG, "lowBatteryResp=" + lowBatteryResp);
                // 手动断开登录
                if (currentDevice != null) {
                    currentDevice.stopClient();
                }
                if (lowBatteryResp.isLowBattery()) {
                    //低电量
                    RxBus.getDefault().post(new PlayerEventReceivePetLowPowerFromDevice());
                }
            }
            break;
        }

    }

    /**
     * Marks a device as having shown its first frame, which savePhoto requires before it takes a
     * snapshot, then asks the failed-request manager to retry. Empty uids and devices without
     * preview permission are ignored.
     */
    public void onFirstFrame(String uid) {
        if (StringUtils.isEmpty(uid)) {
            // 未获取到UID，不做任何操作
            return;
        }
        if (!viewModel.isPreviewAuthorized(uid)) {
            // 未授权，不处理帧数据
            return;
        }
        int viewId = viewModel.getViewId(uid);
        LogUtils.dTag(TAG, "onFirstFrame()  uid=" + uid + " viewId=" + viewId);
        viewModel.getSingleDevice(uid).setIsOnFirstFrame(true);
        // 收到首帧，检查并重试失败的请求
        PlayerFailedRequestManager.getInstance(UbiaApplication.context).checkAndRetryRequest();
    }

    /**
     * Frame-info callback registered in initCallback; it is ignored while the view model is
     * inactive. The device is found by session id. Battery, online count and charging flag are
     * updated only from sensor-index-0 frames that carry valid values, and onFrameInfoCallback
     * then clears the loading view.
     */
    @Override
    public void clientFrameInfoCB(
            int sid, int avChannel, int flag, byte[] evenName,
            int evenTime, byte[] extName, int TextureViewID, byte[] buf, int frameCount
    ) {
        if (!viewModel.isOnActive) {
            return;
        }
        Device device = viewModel.getSingleDevice(sid);
        //  设备发送的各种信息在这里处理
        if (device != null) {
            int deviceSid = device.getSid();
            String deviceUid = device.getUid();
            int viewId = viewModel.getViewId(deviceUid);
            //解析画面的信息
            ParsedFrameInfoCBFrameInfo frameInfo = IOTypeRespHelper.clientFrameInfoCBParseFrameInfo(
                    sid,
                    avChannel,
                    flag,
                    evenName,
                    evenTime,
                    extName,
                    TextureViewID,
                    buf,
                    frameCount
            );
            /*============电量更新==================*/
            if (frameInfo != null && frameInfo.getCamIndex() == DeviceHandleManagerment.SENSOR_INDEX_0 && frameInfo.isValidBatteryOnlineNum()) {
                if (viewModel != null) {
                    device.deviceInfo.onlineNum = frameInfo.getOnlineNum();
                    device.deviceInfo.battery = frameInfo.getBattery();
                    device.deviceInfo.battery_flag = frameInfo.isCharging();
                }
                onFrameInfoCallback(deviceUid);
            }

            ParsedFrameInfoCBSeiInfo seiInfo= IOTypeRespHelper.clientFrameInfoCBParseSeiInfo(device.deviceInfo,
                    sid,
                    avChannel,
                    flag,
                    evenName,
                    evenTime,
                    extName,
                    TextureViewID,
                    buf,
                    frameCount
            );
            // Signal strength is stored only when both parses succeeded. DeviceUtil maps the raw
            // value to a 4G or a Wi-Fi level, depending on the device type.
            if (seiInfo != null && frameInfo != null) {
                int WifiOr4GSignal = seiInfo.getDeviceWifiOr4GSignal();
                if (device.deviceInfo.is4GDevice) {
                    int current4G = DeviceUtil.current4G(WifiOr4GSignal);
                    device.deviceHandleInfo.setDeviceWifiSignal(current4G);
                } else {
                    int currentWifi = DeviceUtil.currentWifi(WifiOr4GSignal);
                    device.deviceHandleInfo.setDeviceWifiSignal(currentWifi);
                }
            }
        } else {
            LogUtils.dTag(TAG, "clientFrameInfoCB() find device==null  sid=" + sid);
        }
    }


    /**
     * Touch gesture callback installed by initCallback. Brightness and volume gestures exclude
     * each other through isSettingBri and isSettingVol. The show callbacks reveal the matching
     * seekbar and schedule SEEKBAR_HIDE after 3 seconds, and the set callbacks take effect only
     * while that seekbar is visible.
     */
    protected LiveViewTouchMoveCallBackInterface mLiveViewTouchMoveCallBack = new LiveViewTouchMoveCallBackInterface() {

        // 亮度
        @Override
        public void onSetBrightness(float value) {
            if (!isSettingVol) {
                isSettingBri = true;
                setBrightness(value, false);
            }
        }

        // 音量
        @Override
        public void onSetVolume(int value) {
            if (!isSettingBri) {
                isSettingVol = true;
                setVolume(value, false);
            }
        }

        @Override
        public void onShowVolume() {
            if (!isSettingBri) {
                isSettingVol = true;
                // The hide timer restarts here only when the seekbar first appears; later changes
                // restart it inside setVolume.
                if (binding.layoutVolSeekbar.volSeekbarLl.getVisibility() != View.VISIBLE) {
                    binding.layoutVolSeekbar.volSeekbarLl.setVisibility(View.VISIBLE);
                    binding.layoutBriSeekbar.briSeekbarLl.setVisibility(View.GONE);
                    uiHandler.removeMessages(SEEKBAR_HIDE);
                    uiHandler.sendEmptyMessageDelayed(SEEKBAR_HIDE, 3000);
                }
                viewModel.refreshMuteStatus(false);
            }
        }

        @Override
        public void onShowBrightness() {
            if (!isSettingVol) {
                isSettingBri = true;
                if (binding.layoutBriSeekbar.briSeekbarLl.getVisibility() != View.VISIBLE) {
                    binding.layoutBriSeekbar.briSeekbarLl.setVisibility(View.VISIBLE);
                    // The brightness seekbar runs from 0 to 100, matching the progress
                    // setBrightness computes as screenBrightness times 100.
                    binding.layoutBriSeekbar.briSeekbar.setMax(100);
                    binding.layoutVolSeekbar.volSeekbarLl.setVisibility(View.GONE);
                    uiHandler.removeMessages(SEEKBAR_HIDE);
                    uiHandler.sendEmptyMessageDelayed(SEEKBAR_HIDE, 3000);
                }
            }
        }

        @Override
        public void onGLViewScale(float value) {
            // The scale callbacks only log; whether a view may zoom is set per view by
            // setEnableFingerScale.
            LogUtils.dTag(getTag(LiveFourDeviceFragment.this), "OnScale() zoomFactor=" + value);
        }

        @Override
        public void onGLViewScale(boolean enlarge) {
            LogUtils.dTag(getTag(LiveFourDeviceFragment.this), "OnScale() isZoomIn=" + enlarge);
        }

        @Override
        public void onGLViewScaleStop() {
            LogUtils.dTag(getTag(LiveFourDeviceFragment.this), "OnScaleStop() ");
        }

        // Lifting the finger ends the gesture and releases both locks, so the next gesture can be
        // either one.
        @Override
        public void onGLViewActionUp() {
            LogUtils.dTag("touchesMoved", "停止");
            isSettingBri = false;
            isSettingVol = false;
        }

    };

    /**
     * Removes the touch callback and the frame-info registration made in initCallback.
     */
    public void deInitCallback() {
        LiveViewTouchMoveCallBackInterface_Manager.getInstance().setmCallback(null);
        P4P_clientFrameInfoCB_Interface_Manager.getInstance().removeCallback(this);
    }

    // 选中的摄像机已全屏时恢复四分屏，否则将其全屏显示并隐藏其他摄像机
    public void fullDeviceScreen(FloatingRelayGLView selectMonitor) {
        DisplayMetrics displayMetrics = getDisplayMetrics();
        int appWidth = ScreenUtils.getAppScreenWidth();
        int appHeight = ScreenUtils.getAppScreenHeight();
        // Draw-on-top is turned off for all four views, so no former overlay stays above the
        // selected view.
        binding.monitor1.glViewFloat2Click.getTextureView().setZOrderOnTop(false);
        binding.monitor2.glViewFloat2Click.getTextureView().setZOrderOnTop(false);
        binding.monitor3.glViewFloat2Click.getTextureView().setZOrderOnTop(false);
        binding.monitor4.glViewFloat2Click.getTextureView().setZOrderOnTop(false);
        FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) selectMonitor.getLayoutParams();
        // The view counts as already enlarged when it is at least half the app width and the full
        // app height. For example, 1920 by 1080 in a 2400 by 1080 app area qualifies, while a 960
        // by 540 grid cell does not.
        if (params1.width >= appWidth / 2 && params1.height >= appHeight) {
            // 横屏显示所有设备
            update4EyeLayoutForLandscape();
        } else {
            // 隐藏其他的View，并设置选中的View为全屏
            for (FloatingRelayGLView v : glViewList) {
                // Each other monitor and its container are hidden with GONE, so their space
                // collapses.
                if (selectMonitor != v) {
                    ((View) v.getParent()).setVisibility(View.GONE);
                    v.setVisibility(View.GONE);
                }
            }

            // The selected view takes the display height at 16:9, for example 1920 by 1080 for a
            // height of 1080.
            params1.width = (int) (displayMetrics.heightPixels * 16f / 9f);
            params1.height = displayMetrics.heightPixels;
            // Every position rule is cleared, so the one visible container sits at the parent's
            // top-left instead of being anchored to a hidden sibling.
            RelativeLayout.LayoutParams relativeLayoutParams1 = (RelativeLayout.LayoutParams) binding.flMonitor1.getLayoutParams();
            RelativeLayout.LayoutParams relativeLayoutParams2 = (RelativeLayout.LayoutParams) binding.flMonitor2.getLayoutParams();
            RelativeLayout.LayoutParams relativeLayoutParams3 = (RelativeLayout.LayoutParams) binding.flMonitor3.getLayoutParams();
            RelativeLayout.LayoutParams relativeLayoutParams4 = (RelativeLayout.LayoutParams) binding.flMonitor4.getLayoutParams();

            // Remove rules
            relativeLayoutParams1.removeRule(RelativeLayout.BELOW);
            relativeLayoutParams1.removeRule(RelativeLayout.END_OF);
            relativeLayoutParams1.removeRule(RelativeLayout.ALIGN_PARENT_END);
            relativeLayoutParams2.removeRule(RelativeLayout.BELOW);
            relativeLayoutParams2.removeRule(RelativeLayout.END_OF);
            relativeLayoutParams2.removeRule(RelativeLayout.ALIGN_PARENT_END);
            relativeLayoutParams3.removeRule(RelativeLayout.BELOW);
            relativeLayoutParams3.removeRule(RelativeLayout.END_OF);
            relativeLayoutParams3.removeRule(RelativeLayout.CENTER_HORIZONTAL);
            relativeLayoutParams3.removeRule(RelativeLayout.ALIGN_PARENT_END);
            relativeLayoutParams4.removeRule(RelativeLayout.BELOW);
            relativeLayoutParams4.removeRule(RelativeLayout.END_OF);
            relativeLayoutParams4.removeRule(RelativeLayout.ALIGN_PARENT_END);
            binding.flMonitor1.setLayoutParams(relativeLayoutParams1);
            binding.flMonitor2.setLayoutParams(relativeLayoutParams2);
            binding.flMonitor3.setLayoutParams(relativeLayoutParams3);
            binding.flMonitor4.setLayoutParams(relativeLayoutParams4);
        }
        // Zoom is checked again against the selected view's new size.
        setEnableFingerScale(selectMonitor);

    }


    /**
     * Lays out the whole screen for the current orientation. Portrait shows the control bar, lets
     * the monitor area scroll and wrap its height, and applies the portrait layout for the device
     * count. Landscape hides the control bar, turns scrolling off, sizes the area to the display
     * and shows the landscape bars. Counts other than 2 and 3 take the four-device path, and only
     * that path shows the landscape mode button.
     */
    public void fullScreenUI(String callFrom) {
        binding.monitor1.setVisibility(View.VISIBLE);
        binding.monitor2.setVisibility(View.VISIBLE);
        DisplayMetrics displayMetrics = getDisplayMetrics();
        if (isPortrait()) {
            // 切换到竖屏时，隐藏横屏UI
            binding.layoutLandLiveSingle.landLl.setVisibility(View.GONE);
            binding.ctrlBarRelay.setVisibility(View.VISIBLE);
            binding.monitor1.glViewFloat2Click.getTextureView().setZOrderOnTop(false);
            binding.monitor2.glViewFloat2Click.getTextureView().setZOrderOnTop(false);
            binding.monitor3.glViewFloat2Click.getTextureView().setZOrderOnTop(false);

            // 自适应尺寸
            binding.rlMonitor.getLayoutParams().width = displayMetrics.widthPixels;
            binding.rlMonitor.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            binding.svRlMonitor.setEnabled(true);
            // 竖屏
            if (viewModel.getDeviceCount() == 2) {
                apply2EyeModePortrait();
            } else if (viewModel.getDeviceCount() == 3) {
                apply3EyeModePortrait();
            } else {
                apply4EyeModePortrait();
            }
        } else {
            //横屏
            // 填充父布局
            binding.rlMonitor.getLayoutParams().width = displayMetrics.widthPixels;
            binding.rlMonitor.getLayoutParams().height = displayMetrics.heightPixels;
            LogUtils.dTag(TAG, "binding.rlMonitor.getLayoutParams().height=" + binding.rlMonitor.getLayoutParams().height);
            binding.svRlMonitor.setEnabled(false);
            binding.ctrlBarRelay.setVisibility(View.GONE);
            if (viewModel.getDeviceCount() == 2) {
                update2EyeLayoutForLandscape();
            } else if (viewModel.getDeviceCount() == 3) {
                update3EyeLayoutForLandscape();
            } else {
                viewModel.landModeBtnVisibility.setValue(View.VISIBLE);
                update4EyeLayoutForLandscape();
            }
            binding.layoutLandLiveSingle.landLl.setVisibility(View.VISIBLE);
            binding.layoutLandLiveSingle.landLeftBarAndRightBarView.setVisibility(View.VISIBLE);
            binding.layoutLandLiveSingle.landRightBarView.landRightLl.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Accessors for the first three monitor slots.
     */
    public FloatingRelayGLView getMonitor1() {
        return binding.monitor1;
    }

    public FloatingRelayGLView getMonitor2() {
        return binding.monitor2;
    }

    public FloatingRelayGLView getMonitor3() {
        return binding.monitor3;
    }

    /**
     * Takes the current frame from the monitor's player by view id, which initPlayerManagers set
     * to the device's index, and scales it for the device. playerManager must exist, so this works
     * only once at least one device has a view.
     */
    public Bitmap getSnapshot(FloatingRelayGLView singleDeviceGlView, Device device) {
        LogUtils.dTag(TAG, "getSnapshot()");
        return BitmapUtil.applyImageScale(playerManager.snapshotAtIndex(singleDeviceGlView.getGLViewFloat2Click().getViewId()), device);
    }

    /**
     * 根据接收的消息ID刷新数据
     */
    public boolean handleCommonMessage(Message msg) {
        // Shared by uiHandler and by the SD-status handler. Returning true marks the message
        // handled. Returning false lets the Handler fall through to its own handleMessage, which
        // these callback-built Handlers leave empty.
        switch (msg.what) {
            // Case 521 sends this through sdStatusHandler to ask for the SD status again.
            case 1:
                // 获取 sd 卡信息
                currentDevice.advancedSettings.getSdStatus();
                break;
            // Applies the view model's mute state to the current device's live audio.
            case MSG_RECEIVE_VEIDEO_START_AUDIO:
                // 收到视频信息后开始接收音频数据
                currentDevice.setLiveAudioMute(viewModel.isMute.get());
                break;
            case SEEKBAR_HIDE:
                // 亮度或音量显示后3s自动消失
                binding.layoutBriSeekbar.briSeekbarLl.setVisibility(View.GONE);
                binding.layoutVolSeekbar.volSeekbarLl.setVisibility(View.GONE);
                break;
            // Shows the not-authorized tip. Confirming asks the device list to refresh and closes
            // the activity.
            case CHECK_SIM:
                // 用户未授权
                DialogUtil.getInstance().showCommTipDialog(getContext(), getString(R.string.comm_live_sim_noauth), getString(R.string.comm_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RefreshListCallbackInterface_Manager.getInstance().OnRefreshListCallback();
                        getActivity().finish();
                    }
                });
                break;
            // Byte 0 is a validity flag and byte 1 the card status, and only a flag of 0 is acted
            // on. Status 1 queues message 1 on sdStatusHandler after 2 seconds, which calls
            // getSdStatus, so the query repeats while that status keeps coming back. Status 2 sets
            // no_format and shows owners the format dialog. This case returns false.
            case 521: {
                byte[] data = (byte[]) msg.obj;
                byte valid = data[0];
                byte sdcardStatus = data[1];
                Log.d("guo..", "UBIA_IO_GET_SD_STATUS_RSP..valid=" + valid + ",status=" + sdcardStatus);
                if (valid == 0) {
                    viewModel.sdStatus = sdcardStatus;
                    switch (sdcardStatus) {
                        case 1:
                            // 正在格式化，2s后再查询一次状态
                            sdStatusHandler.sendEmptyMessageDelayed(1, 2 * 1000);
                            break;
                        case 2:
                            // 未格式化，提示用户格式化
                            LogUtils.dTag(TAG, "UBIA_IO_GET_SD_STATUS_RSP no_format=1");
                            currentDevice.deviceInfo.no_format = 1;
                            if (currentDevice.deviceInfo.owner == 1) {
                                showFormatSdDialog();
                            }
                            break;
                    }
                }
                return false;
            }
            // Applies the setup response to currentDevice, then refreshes the view model's device
            // info.
            case 43: {
                byte[] data = (byte[]) msg.obj;
                IOTypeRespHelper.onSetupDevice(currentDevice, data);
                LogUtils.dTag(TAG, "updateDeviceInfo..UBIA_IO_SET_SETUP_DEVICE_RSP");
                viewModel.updateDeviceInfo(null, false);
                break;
            }
            // When byte 5 equals 100, the format is treated as finished. The full flag and
            // no_format are cleared, TfCardIn is set to 2, the wait dialog opened by the format
            // dialogs is dismissed, and a success message appears. Any other value leaves the wait
            // dialog open. The array needs at least six bytes.
            case 897: {
                Bundle bundle = msg.getData();
                byte[] data = bundle.getByteArray("data");
                if (data != null && data[5] == 100) {
                    currentDevice.deviceInfo.sd_is_full = 0;
                    dismissWaitDialog();
                    currentDevice.deviceInfo.TfCardIn = 2;
                    currentDevice.deviceInfo.no_format = 0;
                    getHelper().showMessage(getString(R.string.comm_success), 2);
                }
                break;
            }
            default:
                return false;
        }
        return true;
    }

    /**
     * Created without a Looper argument, so it is bound to the thread that builds the fragment;
     * all IO results and timers are processed there. sdStatusHandler below uses the same switch
     * and carries only the delayed SD status query.
     */
    protected Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return handleCommonMessage(msg);
        }
    });
    //SD卡状态
    protected Handler sdStatusHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return handleCommonMessage(msg);
        }
    });


    /**
     * For an unauthorized uid, it shows the unauthorized preview instead. Otherwise, when the
     * loading view or the reconnect button is visible, it hides both along with the diagnosis
     * text. The uid must have been registered in setupMonitor, because the visibility maps are
     * read without null checks.
     */
    public void hideAllLoadingView(String uid) {
        if (!viewModel.isPreviewAuthorized(uid)) {
            viewModel.showUnauthorizedPreview(uid);
            return;
        }
        if (viewModel.playLoadingViewVisibilityMap.get(uid).getValue() == View.VISIBLE || viewModel.reconnectBtnVisibilityMap.get(uid).getValue() == View.VISIBLE) {

            LogUtils.dTag(TAG, "playLoadingViewVisibilityMap get():" + uid);
            LogUtils.dTag(TAG, "hideAllLoadingView()" + uid);
            viewModel.playLoadingViewVisibilityMap.get(uid).setValue(View.GONE);
            viewModel.reconnectBtnVisibilityMap.get(uid).setValue(View.GONE);
            viewModel.tvDiagnosisVisibilityMap.get(uid).setValue(View.GONE);
        }
    }

    /**
     * Installs the gesture callback, subscribes to frame-info callbacks and listens for taps on
     * all four texture views. onResume calls it, and deInitCallback undoes the first two steps.
     */
    public void initCallback() {
        LogUtils.dTag(TAG, "initCallback()");
        // 亮度和声音
        LiveViewTouchMoveCallBackInterface_Manager.getInstance().setmCallback(mLiveViewTouchMoveCallBack);
        P4P_clientFrameInfoCB_Interface_Manager.getInstance().addCallback(this);

        binding.monitor1.getGLViewFloat2Click().getTextureView().addTextureViewClickListener(this);
        binding.monitor2.getGLViewFloat2Click().getTextureView().addTextureViewClickListener(this);
        binding.monitor3.getGLViewFloat2Click().getTextureView().addTextureViewClickListener(this);
        binding.monitor4.getGLViewFloat2Click().getTextureView().addTextureViewClickListener(this);
    }


    @Override
    public int initContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LogUtils.dTag(TAG, "initContentView");
        return R.layout.player_fragment_live_relay_device;
    }


    /**
     * The order matters. The view model loads the devices from uidsJson, setupMonitor binds them
     * to slots and fills the uid maps, and only then can initPlayerManagers find each device's
     * view. The managers are handed to the view model and slot 0 is selected. When there is no
     * current device, the activity is closed instead.
     */
    @Override
    public void initData() {
        LogUtils.dTag(TAG, "initData");
        viewModel.initData(uidsJson);
        currentDevice = viewModel.currentDevice;
        setupMonitor();
        initPlayerManagers();
        viewModel.setLivePlayerManager(playerManager);
        viewModel.setConnectManager(connectManagers);
        viewModel.selectDevice(currentDevice);
        viewModel.uc.selectDeviceLiveData.postValue(0);
        if (currentDevice == null) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else {
            mDevice = currentDevice.deviceInfo;
        }
    }

    /**
     * Reads the uid list and the single uid from the arguments, which must be present. It also
     * seeds the window brightness with the system value, so brightness gestures, which change it
     * relatively, start from the current level.
     */
    @Override
    public void initParam() {
        super.initParam();
        LogUtils.dTag(TAG, "initParam");
        Bundle bundle = getArguments();
        uidsJson = bundle.getString("device_uids");
        mDevUID = bundle.getString("device_uid");
        LogUtils.dTag(TAG, "uidsJson:" + uidsJson);
        windowParams = getActivity().getWindow().getAttributes();
        windowParams.screenBrightness = UbiaUtil.getScreenBrightness(getActivity());
    }

    protected String mDevUID;


    @Override
    public int initVariableId() {
        return BR.viewModel;
    }


    /**
     * Connects view model events to this fragment's methods, scoped to the view lifecycle so the
     * observers stop when the view is destroyed. A PlayerEventObservableSubLiveData event is
     * posted first. The three-device, four-device and landscape mode buttons all route to
     * onClickBtnShowMode, which picks the branch by device count.
     */
    @SuppressLint("CheckResult")
    @Override
    public void initViewObservable() {
        LogUtils.dTag(TAG, "initViewObservable() viewModel=" + viewModel);
        LogUtils.dTag(TAG, "initViewObservable() this=" + this);
        LogUtils.dTag(TAG, "initViewObservable() getViewLifecycleOwner=" + getViewLifecycleOwner());
        LogUtils.dTag(TAG, "initViewObservable() getViewLifecycleOwnerLiveData=" + getViewLifecycleOwnerLiveData());
        RxBus.getDefault().post(new PlayerEventObservableSubLiveData());
        //隐藏菊花
        viewModel.uc.hideAllLoadingViewLiveData.observe(getViewLifecycleOwner(), this::hideAllLoadingView);
        //显示菊花
        viewModel.uc.showPlayLoadingViewLiveData.observe(getViewLifecycleOwner(), this::showPlayLoadingView);

        viewModel.uc.btn3EyeClickLiveData.observe(getViewLifecycleOwner(), unused -> onClickBtnShowMode());
        viewModel.uc.btn4EyeClickLiveData.observe(getViewLifecycleOwner(), o -> onClickBtnShowMode());
        viewModel.uc.fullBtnClickLiveData.observe(getViewLifecycleOwner(), o -> toggleFullScreen());

        // 四分屏模式切换
        viewModel.uc.landFourModeLiveData.observe(getViewLifecycleOwner(), o -> {
            // 模式切换
            onClickBtnShowMode();
        });

        viewModel.uc.showMaxLimitDialogLiveData.observe(getViewLifecycleOwner(), o -> showMaxLimitDialog());
        viewModel.uc.showRelayDataPlanDialog.observe(getViewLifecycleOwner(), this::showRelayDataPlanDialog);
        viewModel.uc.LoginCallbackToUiLiveData.observe(getViewLifecycleOwner(), data -> DeviceLoginCallbackToUiInterface(data.getDid(), data.getFunction()));

        viewModel.uc.showOfflineReasonLiveData.observe(getViewLifecycleOwner(), this::showOfflineReason0Dialog);

        viewModel.uc.selectDeviceLiveData.observe(getViewLifecycleOwner(), this::selectDeviceUpdateUI);
        viewModel.uc.gotoToSingleModeLiveData.observe(getViewLifecycleOwner(), this::gotoToSingleModeLive);

        viewModel.uc.savePhotoClickLiveData.observe(getViewLifecycleOwner(), unused -> {
            //截图
            savePhoto();
        });

    }

    /**
     * On an IO thread, stores a compressed snapshot of each device in DeviceDB, then posts
     * LIVEVIEW_REFRESH_EVENT on the main thread. Device i uses glViewList entry i, the pairing
     * made in setupMonitor. onPause calls this.
     */
    public void lastsnap() {    // 设备截图
        LogUtils.dTag(TAG, "lastsnap()");
        if (currentDevice != null) {
            Observable.create(new ObservableOnSubscribe<Void>() {

                @Override
                public void subscribe(ObservableEmitter<Void> e) {
                    for (int i = 0; i < viewModel.deviceList.size(); i++) {
                        Bitmap bmp = getSnapshot(glViewList.get(i), viewModel.deviceList.get(i));
                        if (bmp != null) {
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            int quality = 100;
                            bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                            // 限制截图大小
                            int size = baos.toByteArray().length;
                            if (size > 1024 * 1024) {
                                size = size / 1024 / 2;
                            } else {
                                size = 200;
                            }
                            while (baos.toByteArray().length > size * 1024) {
                                baos.reset();
                                bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                                quality -= 10;
                            }
                            byte[] photoDataByte = baos.toByteArray();
                            //回收baos资源
                            try {
                                baos.flush();
                                baos.close();
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }

                            DeviceDB db = new DeviceDB(UbiaApplication.getInstance().getApplicationContext());
                            db.addSnapshot(viewModel.deviceList.get(i).getUid(), photoDataByte);
                        }
                    }
                    e.onComplete();

                }

            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Void>() {
                @Override
                public void onSubscribe(Disposable d) {
                }

                @Override
                public void onNext(Void obj) {
                }

                // Errors are only logged; no refresh event is posted in that case.
                @Override
                public void onError(Throwable e) {
                    LogUtils.e(e.getMessage());
                }

                @Override
                public void onComplete() {
                    RxBus.getDefault().post(ConstantsEvent.LIVEVIEW_REFRESH_EVENT);
                }
            });
        }

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        LogUtils.dTag(TAG, "onAttach()");

    }

    /**
     * Lays the screen out again for the new orientation, for example after the rotation that
     * toggleFullScreen requests.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        fullScreenUI(FULL_SCREEN_UI_CALL_FROM_onConfigurationChanged);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.dTag(TAG, "onCreate()");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LogUtils.dTag(TAG, "onCreateView()");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Pending SEEKBAR_HIDE messages, SD re-queries and posted Runnables are dropped, so none of
     * them runs against a destroyed view.
     */
    @Override
    public void onDestroy() {
        LogUtils.dTag(TAG, "onDestroy()");
        super.onDestroy();
        deInitCallback();
        if (uiHandler != null) uiHandler.removeCallbacksAndMessages(null);
        if (sdStatusHandler != null) sdStatusHandler.removeCallbacksAndMessages(null);
    }

    /**
     * The data plan dialog is dismissed together with the view, so it does not outlive the
     * fragment's window.
     */
    @Override
    public void onDestroyView() {
        if (relayDataPlanDialog != null) {
            relayDataPlanDialog.dismiss();
            relayDataPlanDialog = null;
        }
        super.onDestroyView();
    }

    /**
     * Called for each frame that carries battery data. When the uid is authorized, the view model
     * is active, an overlay is still visible and the device is connected, it posts
     * dispatchBufferEnd to uiHandler, so the LiveData updates run on that handler's thread. Once
     * the overlays are hidden, later frames skip the post.
     */
    public void onFrameInfoCallback(String uid) {
        if (!viewModel.isPreviewAuthorized(uid)) {
            // 未授权
            return;
        }

        if (!viewModel.isOnActive) {
            return;
        }

        LogDecoderUtils.dTag(TAG, "onFrameInfoCallback()");
        MutableLiveData<Integer> playLoadingViewVisibility = viewModel.playLoadingViewVisibilityMap.get(uid);
        MutableLiveData<Integer> reconnectBtnVisibility = viewModel.reconnectBtnVisibilityMap.get(uid);
        Device device = viewModel.getSingleDevice(uid);
        if ((playLoadingViewVisibility.getValue() == View.VISIBLE || reconnectBtnVisibility.getValue() == View.VISIBLE) && device.isConnectSuccess()) {
            // 收到画面后隐藏加载视图
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatchBufferEnd(LiveFourDeviceFragment.this, uid);
                }
            });

        }
    }

    /**
     * Snapshots all devices each time the fragment pauses.
     */
    @Override
    public void onPause() {
        LogUtils.dTag(TAG, "onPause()");
        super.onPause();
        lastsnap();
    }

    /**
     * Shows owners the card-full dialog, then either locks portrait in AP mode or lays the screen
     * out on the first resume. Unless this resume follows a storage permission request, it
     * registers the callbacks again and refreshes every slot's overlay. super.onResume runs last.
     */
    @Override
    public void onResume() {
        LogUtils.dTag(TAG, "onResume()");
        if (currentDevice != null) {
            LogUtils.dTag(TAG, "onResume()" + "  " + "setGlViewCallback");

            DeviceInfo deviceInfo = currentDevice.deviceInfo;
            if (deviceInfo.sd_is_full == 1 && deviceInfo.owner == 1) {
                showCardFullDialog();
            }
        }
        if (UbiaUtil.isAPMode(getContext())) {
            // AP模式下固定竖屏
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            if (viewModel.isFirstResume) {
                fullScreenUI(FULL_SCREEN_UI_CALL_FROM_onResume);
            }
        }

        if (!viewModel.isShowPermission) {
            initCallback();
            // Hiding first leaves the loading view GONE, which is the state showPlayLoadingView
            // needs before it shows the view again with text for the current connection state.
            for (int i = 0; i < viewModel.deviceList.size(); i++) {
                hideAllLoadingView(viewModel.deviceList.get(i).getUid());
                showPlayLoadingView(viewModel.deviceList.get(i).getUid());
            }
        }
        // The flag is cleared on every resume, so only the one resume right after
        // requestPermissionWriteStorage skips the block above.
        viewModel.isShowPermission = false;
        super.onResume();
    }

    /**
     * 当TextureView视图被单击时触发
     * 该方法处理TextureView的单击事件，更新设备选择状态，并在必要时触发权限验证
     *
     * @param view 发生点击事件的TextureView视图
     */
    @Override
    public void onTextureViewClick(
            TouchTextureView view,
            boolean inside,
            boolean longClick,
            int intTouchX,
            int intTouchY,
            int intTouchPressType,
            int TextureViewBlack,
            int cameraRotate,
            int TextureViewEnableCustomScale
    ) {
        // The slot index posted below reaches selectDeviceUpdateUI, which highlights that monitor
        // and rebuilds the control bar.
        LogUtils.dTag(TAG, "onTextureViewClick() " + "selectDevice:单击事件。。");
        // 记录当前选中的设备
        viewModel.selectDevice(view.device);
        // 根据点击的TextureView更新UI状态
        if (binding.monitor1.getGLViewFloat2Click().getTextureView() == view) {
            viewModel.uc.selectDeviceLiveData.postValue(0);
        } else if (binding.monitor2.getGLViewFloat2Click().getTextureView() == view) {
            viewModel.uc.selectDeviceLiveData.postValue(1);
        } else if (binding.monitor3.getGLViewFloat2Click().getTextureView() == view) {
            viewModel.uc.selectDeviceLiveData.postValue(2);
        } else if (binding.monitor4.getGLViewFloat2Click().getTextureView() == view) {
            viewModel.uc.selectDeviceLiveData.postValue(3);
        }
        // Selection happens before the authorization check, so an unauthorized device is still
        // selected.
        if (view.device == null) {
            return;
        }
        // 验证预览权限
        viewModel.interceptUnauthorizedPreview(view.device.getUid());
    }

    /**
     * 当界面上的TextureView被双击时触发此方法
     * 根据当前屏幕的方向（竖屏或横屏）和双击的TextureView执行不同的操作
     *
     * @param view TextureView 双击事件触发的TextureView
     */
    @Override
    public void onTextureViewDoubleClick(TouchTextureView view) {

        LogUtils.dTag(TAG, "onTextureViewDoubleClick() " + "selectDevice:双击事件。。");
        // 记录当前选中的设备
        viewModel.selectDevice(view.device);
        // In portrait, a double-tap opens the single-camera screen for an authorized device; in
        // landscape it changes the layout instead.
        if (ScreenUtils.isPortrait()) {
            // 手机为竖屏，跳到当前设备的直播界面
            if (view.device == null) {
                return;
            }
            // 验证预览权限
            if (viewModel.interceptUnauthorizedPreview(view.device.getUid())) {
                return;
            }
            LogUtils.dTag(TAG, "selectDevice:双击事件。。   Portrait");
            gotoToSingleModeLive(view.device.getUid());
            // 通知ViewModel当前选中的设备索引
            if (binding.monitor1.getGLViewFloat2Click().getTextureView() == view) {
                viewModel.uc.selectDeviceLiveData.postValue(0);
            } else if (binding.monitor2.getGLViewFloat2Click().getTextureView() == view) {
                viewModel.uc.selectDeviceLiveData.postValue(1);
            } else if (binding.monitor3.getGLViewFloat2Click().getTextureView() == view) {
                viewModel.uc.selectDeviceLiveData.postValue(2);
            } else if (binding.monitor4.getGLViewFloat2Click().getTextureView() == view) {
                viewModel.uc.selectDeviceLiveData.postValue(3);
            }
        } else {
            // 手机为横屏，切换UI到全屏或浮窗样式
            LogUtils.dTag(TAG, "selectDevice:双击事件。。   land");
            // In landscape, views without the four-view flag (set only when four devices are
            // bound) swap with the large view. Four-view monitors switch between one enlarged view
            // and the grid. Monitor 4 has no swap branch and always uses fullDeviceScreen.
            if (binding.monitor1.getGLViewFloat2Click().getTextureView() == view) {
                // 第一个相机全屏/浮窗互切
                if (!binding.monitor1.getGLViewFloat2Click().getTextureView().isRelay4View()) {
                    // 全屏显示第一个设备
                    switchFloatingViewType(binding.monitor1);
                    // 通知ViewModel当前选中的设备索引
                    viewModel.uc.selectDeviceLiveData.postValue(0);
                } else {
                    fullDeviceScreen(binding.monitor1);
                }
            } else if (binding.monitor2.getGLViewFloat2Click().getTextureView() == view) {
                // 第二个相机全屏/浮窗互切
                if (!binding.monitor2.getGLViewFloat2Click().getTextureView().isRelay4View()) {
                    // 全屏显示第二个设备
                    switchFloatingViewType(binding.monitor2);
                    // 通知ViewModel当前选中的设备索引
                    viewModel.uc.selectDeviceLiveData.postValue(1);
                } else {
                    fullDeviceScreen(binding.monitor2);
                }
            } else if (binding.monitor3.getGLViewFloat2Click().getTextureView() == view) {
                // 第三个相机全屏/浮窗互切
                if (!binding.monitor3.getGLViewFloat2Click().getTextureView().isRelay4View()) {
                    // 全屏显示第三个设备
                    switchFloatingViewType(binding.monitor3);
                    // 通知ViewModel当前选中的设备索引
                    viewModel.uc.selectDeviceLiveData.postValue(2);
                } else {
                    fullDeviceScreen(binding.monitor3);
                }
            } else if (binding.monitor4.getGLViewFloat2Click().getTextureView() == view) {
                // 第四个相机全屏/浮窗互切
                fullDeviceScreen(binding.monitor4);
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LogUtils.dTag(TAG, "onViewCreated()");
    }


    /**
     * Subscribes to IO control and first-frame events, delivered on the main thread; both are
     * dropped while the view model is inactive.
     */
    @Override
    public void registerRxBus() {
        super.registerRxBus();
        addSubscribe(RxBus.getDefault().toObservable(IoCtrlEvent.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<IoCtrlEvent>() {
            @Override
            public void accept(IoCtrlEvent event) throws Exception {
                if (!viewModel.isOnActive) {
                    return;
                }
                IOCtrlResultCallback(
                        event.getSid(),
                        event.getChannel(),
                        event.getCommand(),
                        event.getData(),
                        event.getLen()
                );
            }
        }));

        // 监听第一帧的回调
        addSubscribe(RxBus.getDefault().toObservable(PlayerEventOnFirstFrame.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<PlayerEventOnFirstFrame>() {
            @Override
            public void accept(PlayerEventOnFirstFrame event) throws Exception {
                if (!viewModel.isOnActive) {
                    return;
                }
                onFirstFrame(event.uid);
            }
        }));
    }

    /**
     * Sets isShowPermission so the next onResume skips registering callbacks again, then asks for
     * write access only on Android 10 and lower. A refusal shows a tip.
     */
    @SuppressLint("CheckResult")
    public void requestPermissionWriteStorage() {
        viewModel.isShowPermission = true;
        RxPermissions rxPermissions = new RxPermissions(LiveFourDeviceFragment.this);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(aBoolean -> {
                if (!aBoolean) {
                    showPermissionTip(getString(R.string.comm_permission_tip_write));
                }
            });
        }
    }

    /**
     * 抓拍图
     */
    @SuppressLint("CheckResult")
    public void savePhoto() {
        // With write permission, it works on an IO thread: it snapshots every device that is
        // connected and has shown its first frame, and saves each under a generated name. A
        // success toast then appears on the main thread. Without the permission, it requests it
        // and saves nothing.
        LogUtils.dTag(TAG, "savePhoto()");
        if (PermissionUtil.hasSystemPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            viewModel.isShowPermission = false;
            Observable.fromCallable(() -> {
                // 新建目录
                File root = new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DCIM + "/XegaPro");
                // The target folder under DCIM is created when missing; a SecurityException is
                // only printed.
                if (!root.exists()) {
                    try {
                        root.mkdir();
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    }
                }
                for (int i = 0; i < viewModel.deviceList.size(); i++) {
                    Device device = viewModel.deviceList.get(i);
                    // 判断设备如果在线且首帧才能截图
                    if ((device == null || device.isConnectSuccess()) && (device == null || device.isOnFirstFrame())) {
                        // 截取图片
                        Bitmap bitmap = getSnapshot(glViewList.get(i), viewModel.deviceList.get(i));
                        LogUtils.dTag(TAG, "savePhoto() bitmap=" + bitmap);
                        String name = FileUtils.getScreenShotName(device, device.getUid());
                        BitmapUtil.saveImageNew(getActivity(), "XegaPro", name, bitmap);
                    }
                }
                return true;
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(aBoolean -> {
                if (aBoolean) {
                    IconToast.showToast(binding.rlMonitor, R.drawable.comm_ic_toast_success, ResourceUtil.getStr(R.string.player_snapshot_ok));
                }
            }, throwable -> {
                LogUtils.eTag(TAG, "savePhoto() error", throwable);
            });
        } else {
            requestPermissionWriteStorage();
        }
    }

    /**
     * Handles a selected slot index. It takes the view model's current device, rebuilds the
     * control bar, highlights the chosen monitor and sets its zoom through setEnableFingerScale,
     * and unhighlights the others with zoom off. An index at or beyond the device count is
     * ignored.
     */
    public void selectDeviceUpdateUI(int index) {
        if (index < viewModel.deviceList.size()) {
            currentDevice = viewModel.currentDevice;
            initCtrlBar();
            for (int i = 0; i < glViewList.size(); i++) {
                if (index == i) {
                    glViewList.get(i).selectedStatus();
                    setEnableFingerScale(glViewList.get(i));
                } else {
                    glViewList.get(i).unSelectedStatus();
                    glViewList.get(i).glViewFloat2Click.getTextureView().setEnableScale(false);
                }
            }
        }
    }

    /**
     * Adds value / 255 to the window brightness, clamps the result to 0.1 through 1, applies it
     * and shows it on the 0 to 100 seekbar. For example, at 0.95 a value of 51 gives 1.15, which
     * is clamped to 1, so progress is 100. Nothing changes unless the brightness seekbar is
     * visible, and each change restarts the 3-second hide timer.
     */
    public void setBrightness(float value, boolean isShow) {
        if (binding.layoutBriSeekbar.briSeekbarLl.getVisibility() == View.VISIBLE) {
            uiHandler.removeMessages(SEEKBAR_HIDE);
            uiHandler.sendEmptyMessageDelayed(SEEKBAR_HIDE, 3000);
            windowParams.screenBrightness += value / 255;
            if (windowParams.screenBrightness > 1) {
                windowParams.screenBrightness = 1;
            } else if (windowParams.screenBrightness < 0.1) {
                windowParams.screenBrightness = (float) 0.1;
            }
            getActivity().getWindow().setAttributes(windowParams);
            int progress = (int) Math.ceil(windowParams.screenBrightness * 100);
            binding.layoutBriSeekbar.briSeekbar.setProgress(progress);
        }
    }

    /**
     * 设置ScrollView最大高度，使其剩余底部
     *
     * @param maxHeight ScrollView允许的最大高度
     */
    public void setMaxHeightRemainBottom(int maxHeight) {
        if (!ScreenUtils.isPortrait()) {
            LogUtils.dTag(TAG, "当前为横屏，跳过设置 ScrollView 最大高度");
            return;
        }
        // Uses the control bar's laid-out height when there is one. Otherwise it measures the bar
        // at its current width with unlimited height, and as a last resort waits for the next
        // global layout, removing the listener on its first call so it runs once. The scroll
        // view's maximum becomes maxHeight minus that bar height.
        if (binding.ctrlBarRelay.getHeight() > 0) {
            int height = binding.ctrlBarRelay.getHeight();
            LogUtils.dTag(TAG, "setMaxHeightRemainBottom() 直接获取 maxHeight=" + maxHeight + " height=" + height);
            binding.svRlMonitor.setMaxHeight(maxHeight - height);
        } else {
            LogUtils.dTag(TAG, "setMaxHeightRemainBottom() 还未布局完成，使用ViewTreeObserver监听");
            LogUtils.dTag(TAG, "View状态: visibility=" + binding.ctrlBarRelay.getVisibility() +
                    ", measuredHeight=" + binding.ctrlBarRelay.getMeasuredHeight() +
                    ", ctrlBarContainerHeight=" + binding.ctrlBarRelay.getHeight() +
                    ", layoutParams.height=" + ((RelativeLayout.LayoutParams) binding.ctrlBarRelay.getLayoutParams()).height);
            // 如果View未经过布局测量，使用强制测量方式重新确认尺寸
            binding.ctrlBarRelay.measure(
                    View.MeasureSpec.makeMeasureSpec(binding.ctrlBarRelay.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)  // 不限制高度
            );
            int height = binding.ctrlBarRelay.getMeasuredHeight();
            if (height > 0) {
                LogUtils.dTag(TAG, "setMaxHeightRemainBottom() 测量获取 maxHeight=" + maxHeight + " height=" + height);
                binding.svRlMonitor.setMaxHeight(maxHeight - height);
            } else {
                LogUtils.dTag(TAG, "setMaxHeightRemainBottom() 还未布局完成，使用ViewTreeObserver监听");
                binding.ctrlBarRelay.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        binding.ctrlBarRelay.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        int ctrlBarContainerHeight = binding.ctrlBarRelay.getHeight();
                        LogUtils.dTag(getTag(LiveFourDeviceFragment.this), "View状态: visibility=" + binding.ctrlBarRelay.getVisibility() +
                                ", measuredHeight=" + binding.ctrlBarRelay.getMeasuredHeight() +
                                ", ctrlBarContainerHeight=" + binding.ctrlBarRelay.getHeight() +
                                ", layoutParams.height=" + ((RelativeLayout.LayoutParams) binding.ctrlBarRelay.getLayoutParams()).height);
                        binding.svRlMonitor.setMaxHeight(maxHeight - ctrlBarContainerHeight);
                    }
                });
            }
        }
    }


    /**
     * Moves the music stream value steps from its current level and shows the resulting level on a
     * seekbar scaled to the stream's maximum. It acts only while the volume seekbar is visible,
     * and restarts the 3-second hide timer.
     */
    public void setVolume(int value, boolean isShow) {
        if (binding.layoutVolSeekbar.volSeekbarLl.getVisibility() == View.VISIBLE) {
            uiHandler.removeMessages(SEEKBAR_HIDE);
            uiHandler.sendEmptyMessageDelayed(SEEKBAR_HIDE, 3000);
            int maxVolume, currentVolume, newVolume;
            // 得到 AudioManager 对象
            AudioManager audioManager = (AudioManager) (getActivity().getSystemService(Context.AUDIO_SERVICE));
            // 得到音量条的最大值
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // 得到当前音量
            currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            // 设置滑动条最大值范围
            binding.layoutVolSeekbar.volSeekbar.setMax(maxVolume);
            int streamType = AudioManager.STREAM_MUSIC;
            audioManager.setStreamVolume(streamType, value + currentVolume, 0);
            newVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            LogUtils.dTag("touchesMoved", "最大 音量2：" + maxVolume + ".." + "当前音量：" + currentVolume + ".." + "新音量：" + newVolume);
            binding.layoutVolSeekbar.volSeekbar.setProgress(newVolume);
        }
    }


    /**
     * Binds devices to monitor slots by position. Device i gets monitor i+1, its status bar and
     * loading view, and the view model's i-th visibility holders, and all of these are also keyed
     * by uid. deviceList must hold at most four devices. Slots get the four-view flag only when
     * four devices are bound, and each bound slot starts with its loading view shown.
     */
    public void setupMonitor() {
        glViewList = new ArrayList<>();
        glViewMap = new HashMap<>();
        nickNameTvList = new ArrayList<>();
        statusBarViewList = new ArrayList<>();
        statusBarViewMap = new HashMap<>();
        playLoadingRelayViewList = new ArrayList<>();
        playLoadingRelayViewMap = new HashMap<>();

        glViewList.add(binding.monitor1);
        glViewList.add(binding.monitor2);
        glViewList.add(binding.monitor3);
        glViewList.add(binding.monitor4);
        nickNameTvList.add(binding.monitor1.nickNameTv);
        nickNameTvList.add(binding.monitor2.nickNameTv);
        nickNameTvList.add(binding.monitor3.nickNameTv);
        nickNameTvList.add(binding.monitor4.nickNameTv);

        statusBarViewList.add(binding.monitor1.deviceStatusBarView);
        statusBarViewList.add(binding.monitor2.deviceStatusBarView);
        statusBarViewList.add(binding.monitor3.deviceStatusBarView);
        statusBarViewList.add(binding.monitor4.deviceStatusBarView);

        playLoadingRelayViewList.add(binding.playLoadingView1);
        playLoadingRelayViewList.add(binding.playLoadingView2);
        playLoadingRelayViewList.add(binding.playLoadingView3);
        playLoadingRelayViewList.add(binding.playLoadingView4);
        // These view model lists are appended to, so the holders line up with slot positions only
        // when the lists start out empty.
        viewModel.reconnectBtnVisibilityList.add(viewModel.reconnectBtnVisibility1);
        viewModel.reconnectBtnVisibilityList.add(viewModel.reconnectBtnVisibility2);
        viewModel.reconnectBtnVisibilityList.add(viewModel.reconnectBtnVisibility3);
        viewModel.reconnectBtnVisibilityList.add(viewModel.reconnectBtnVisibility4);

        viewModel.tvDiagnosisVisibilityList.add(viewModel.tvDiagnosisVisibility1);
        viewModel.tvDiagnosisVisibilityList.add(viewModel.tvDiagnosisVisibility2);
        viewModel.tvDiagnosisVisibilityList.add(viewModel.tvDiagnosisVisibility3);
        viewModel.tvDiagnosisVisibilityList.add(viewModel.tvDiagnosisVisibility4);

        viewModel.playLoadingViewVisibilityList.add(viewModel.playLoadingViewVisibility1);
        viewModel.playLoadingViewVisibilityList.add(viewModel.playLoadingViewVisibility2);
        viewModel.playLoadingViewVisibilityList.add(viewModel.playLoadingViewVisibility3);
        viewModel.playLoadingViewVisibilityList.add(viewModel.playLoadingViewVisibility4);

        viewModel.ReconnectFourLayoutList.add(viewModel.ReconnectFourLayoutView1);
        viewModel.ReconnectFourLayoutList.add(viewModel.ReconnectFourLayoutView2);
        viewModel.ReconnectFourLayoutList.add(viewModel.ReconnectFourLayoutView3);
        viewModel.ReconnectFourLayoutList.add(viewModel.ReconnectFourLayoutView4);

        viewModel.bindingCommandsList.add(viewModel.reconnectBtnClickCommand1);
        viewModel.bindingCommandsList.add(viewModel.reconnectBtnClickCommand2);
        viewModel.bindingCommandsList.add(viewModel.reconnectBtnClickCommand3);
        viewModel.bindingCommandsList.add(viewModel.reconnectBtnClickCommand4);

        binding.layoutLandLiveSingle.landRightBarView.setViewModel(viewModel, this);
        // This first sizing runs before the devices are bound; fullScreenUI sets the real layout
        // later.
        updateMonitorSize(false);
        for (int i = 0; i < viewModel.deviceList.size(); i++) {
            nickNameTvList.get(i).setVisibility(View.VISIBLE);
            nickNameTvList.get(i).setText(viewModel.deviceList.get(i).deviceInfo.nickName);
            glViewMap.put(viewModel.deviceList.get(i).getUid(), glViewList.get(i));
            statusBarViewMap.put(viewModel.deviceList.get(i).getUid(), statusBarViewList.get(i));
            playLoadingRelayViewMap.put(viewModel.deviceList.get(i).getUid(), playLoadingRelayViewList.get(i));
            viewModel.reconnectBtnVisibilityMap.put(viewModel.deviceList.get(i).getUid(), viewModel.reconnectBtnVisibilityList.get(i));
            viewModel.tvDiagnosisVisibilityMap.put(viewModel.deviceList.get(i).getUid(), viewModel.tvDiagnosisVisibilityList.get(i));
            LogUtils.dTag(TAG, "playLoadingViewVisibilityMap.put uid=" + viewModel.deviceList.get(i).getUid());
            viewModel.playLoadingViewVisibilityMap.put(viewModel.deviceList.get(i).getUid(), viewModel.playLoadingViewVisibilityList.get(i));
            viewModel.ReconnectFourLayoutMap.put(viewModel.deviceList.get(i).getUid(), viewModel.ReconnectFourLayoutList.get(i));
            viewModel.bindingCommandsMap.put(viewModel.deviceList.get(i).getUid(), viewModel.bindingCommandsList.get(i));

            statusBarViewList.get(i).setDevice(viewModel.deviceList.get(i));
            playLoadingRelayViewList.get(i).setDevice(viewModel.deviceList.get(i));
            //给摄像机设置各个属性的数据
            glViewList.get(i).glViewFloat2Click.setDevice(viewModel.deviceList.get(i));
            glViewList.get(i).glViewFloat2Click.getTextureView().setDevice(viewModel.deviceList.get(i));
            glViewList.get(i).glViewFloat2Click.getTextureView().setIsLivePage(true);
            glViewList.get(i).glViewFloat2Click.getTextureView().setRelay(true);

            glViewList.get(i).setVisibility(View.VISIBLE);
            if (viewModel.getDeviceCount() == 4) {
                glViewList.get(i).glViewFloat2Click.getTextureView().setRelay4View(true);
            }
            showPlayLoadingView(viewModel.deviceList.get(i).getUid());
        }
    }

    /**
     * Shows the max-limit connection tip with an OK button.
     */
    public void showMaxLimitDialog() {
        DialogUtil.getInstance().showCommTipDialog(getContext(), getString(R.string.player_live_connect_maxlimit), getString(R.string.comm_ok), null);
    }


    /**
     * Shows the offline reason with an action that depends on the status. Status 3 offers the data
     * plan page for currentDevice. Status 1 offers after-sales contact for 4G devices, or the
     * fault guide plus contact for other devices. Other statuses show nothing.
     */
    public void showOfflineReason0Dialog(OfflineReason offlineReason) {
        LogUtils.dTag("showOfflineReason0", "offlineReason:" + offlineReason.toString());
        //是否展示离线故障排查入口
        if (offlineReason.getStatus() == 3) {
            DialogUtil.getInstance().showCommTipDialog(getContext(), null, offlineReason.getReason(), getString(R.string.comm_ok), getString(R.string.comm_setting_4g_recharge), null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ARouter.getInstance().build("/pay/main/data_plan")
                            .withString("uid", currentDevice.getUid())
                            .withString("iccid", currentDevice.deviceInfo.iccid)
                            .withString("name", currentDevice.deviceInfo.nickName)
                            .withBoolean("isNoAdd", false)
                            .withInt("PAY_TYPE", 1)
                            .navigation();
                }
            });
        } else if (offlineReason.getStatus() == 1) {
            // 判断是否4G设备
            if (DeviceUtil.is4GDevice(currentDevice.deviceInfo)) {
                DialogUtil.getInstance().showCommTipDialog(getContext(), null, offlineReason.getReason(), getString(R.string.comm_ok), getString(R.string.comm_my_contact_us), null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewModel.getIMGroup(getActivity(), currentDevice.getUid(), currentDevice.deviceInfo.nickName, "AfterSales");
                    }
                });
            } else {
                DialogUtil.getInstance().showOfflineFaultDialog(getContext(), offlineReason.getReason(), view -> {
                    // The contact button in this branch uses the uid and nickname from
                    // offlineReason, while the other branches use currentDevice.
                    Intent intent = new Intent(getActivity(), FaultGuideActivity.class);
                    intent.putExtra("uid", currentDevice.getUid());
                    startActivity(intent);
                }, view -> {
                    // 售后联系我们
                    viewModel.getIMGroup(getActivity(), offlineReason.getUid(), offlineReason.getNickName(), "AfterSales");
                });
            }
        }
    }

    /**
     * Shows a slot's loading view only when it is currently GONE. The text says the device is
     * connecting while it is not connected, and that the video is loading otherwise. Unauthorized
     * uids get the unauthorized preview instead.
     */
    public void showPlayLoadingView(String uid) {
        if (!viewModel.isPreviewAuthorized(uid)) {
            // 未授权
            viewModel.showUnauthorizedPreview(uid);
            return;
        }

        MutableLiveData<Integer> playLoadingViewVisibility = viewModel.playLoadingViewVisibilityMap.get(uid);
        Device device = viewModel.getSingleDevice(uid);
        if (playLoadingViewVisibility != null && playLoadingViewVisibility.getValue() == View.GONE) {
            playLoadingViewVisibility.setValue(View.VISIBLE);
            PlayLoadingRelayView playLoadingRelayView = playLoadingRelayViewMap.get(uid);
            if (playLoadingRelayView != null) {
                if (device != null && !device.isConnectSuccess()) {
                    LogUtils.dTag(TAG, "showPlayLoadingView() PlayLoadingView setText() 【Connecting the device】");
                    // 连接设备中...
                    playLoadingRelayView.setText(R.string.player_loading_connecting_the_deivce);
                } else {
                    LogUtils.dTag(TAG, "showPlayLoadingView() PlayLoadingView setText() 【Requesting the video】");
                    // 刷新视频...
                    playLoadingRelayView.setText(R.string.comm_refresh_loading);
                }
            }
        }
    }


    public void stopAllClient(String uid) {
        viewModel.stopAllClient(uid);
    }


    /**
     * 横竖屏切换的方法
     */
    public void toggleFullScreen() {
        // 使用setRequestedOrientation强制横屏或竖屏
        if (isPortrait()) {
            // Only the orientation request is made here; the new layout follows from the
            // configuration change.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Sizes the monitors from the display. Square mode sizes only monitor1, to the display width
     * in portrait or the display height in landscape. Otherwise, portrait gives every monitor half
     * the width at 16:9, and landscape sizes only monitor1 to the display height at 16:9.
     */
    public void updateMonitorSize(boolean isSquare) {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        ViewGroup.LayoutParams params = binding.monitor1.getLayoutParams();
        if (isSquare) {
            if (isPortrait()) {
                params.width = dm.widthPixels;
                params.height = params.width;
            } else {
                params.width = dm.heightPixels;
                params.height = params.width;
            }
            binding.monitor1.setLayoutParams(params);
        } else {
            if (isPortrait()) {
                for (int i = 0; i < glViewList.size(); i++) {
                    ViewGroup.LayoutParams layoutParams = glViewList.get(i).getLayoutParams();
                    layoutParams.width = dm.widthPixels / 2;
                    // The height comes from monitor1's params, which the first pass of the loop
                    // has already set to half the width. A 1080 width therefore gives every view
                    // 540 by 303.
                    layoutParams.height = (int) (params.width / 16f * 9);
                    glViewList.get(i).setLayoutParams(layoutParams);
                }
            } else {
                params.height = dm.heightPixels;
                params.width = (int) (params.height * 16f / 9f);
                binding.monitor1.setLayoutParams(params);
            }
        }
    }
}
