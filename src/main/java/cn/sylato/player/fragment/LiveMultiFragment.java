/*
 * Runs the live view for devices with two or three lenses. It sizes and stacks up to three monitor
 * views for portrait and landscape, swaps the full-screen and floating views on double tap,
 * collapses and expands the extra view, and captures combined snapshots. fullScreenUI computes the
 * layout for each orientation: the 3-lens path hands it to a lazily built ThreeCameraLayout, while
 * the 2-lens path writes FrameLayout params directly. Several paths share the expand flag, the
 * 3-lens show mode, the view model's 2-lens mode and the aim flag. The aim flag is computed at
 * device login, before the base class callback runs.
 */
package cn.sylato.player.fragment;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.sylato.UbiaApplication;
import cn.sylato.bean.DeviceInfo;
import cn.sylato.mv.data.busevent.ConstantsEvent;
import cn.sylato.mv.data.busevent.PlayerEventClick3EyeBtn;
import cn.sylato.mv.data.busevent.PlayerEventExpandStatusOpen;
import cn.sylato.mv.data.busevent.PlayerEventPlayPageExpandStatus;
import cn.sylato.mv.data.busevent.PlayerEventShowCalibration;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.player.R;
import cn.sylato.player.databinding.PlayerFragmentLiveSingleBinding;
import cn.sylato.player.util.AnimManager;
import cn.sylato.player.util.ThreeCameraLayout;
import cn.sylato.player.viewmodel.LiveMultiFragmentViewModel;
import cn.sylato.util.BitmapUtil;
import cn.sylato.util.FileUtils;
import cn.sylato.util.PermissionUtil;
import cn.sylato.util.ResourceUtil;
import cn.sylato.util.SafeArea;
import cn.sylato.util.ScreenSafeAreaHelper;
import cn.sylato.util.ScreenUtil;
import cn.sylato.util.StringUtils;
import cn.sylato.util.ViewUtils;
import cn.sylato.view.IconToast;

import com.cysatec.Device;
import com.cysatec.database.DeviceDB;
import com.cysatec.deviceHandle.DeviceConnectManager;
import com.cysatec.deviceHandle.DeviceUtil;
import com.cysatec.deviceHandle.LivePlayerManager;
import com.cysatec.widget.FloatingAimPlayerView;
import com.cysatec.widget.PlayerView;
import com.cysatec.widget.TouchTextureView;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.guide.lib.GuideViewBundle;
import com.guide.lib.GuideViewFragment;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 多摄像头直播Fragment
 * 继承LiveSingleFragment，实现多摄像头特有逻辑
 */
public class LiveMultiFragment extends LiveSingleFragment<PlayerFragmentLiveSingleBinding, LiveMultiFragmentViewModel> implements TouchTextureView.TextureViewClickListener {



  /**
   * Built on first use by getThreeCameraLayout from the three monitors and their containers;
   * onDestroy cancels its animation only when it already exists.
   */
  private ThreeCameraLayout threeCameraLayout;

  public static final int EXPAND_STATUS_OPEN = 0;
  public static final int EXPAND_STATUS_CLOSE = 1;

  private int FloatingViewType;

  /**
   * 3-lens mode handed to ThreeCameraLayout: 1 while collapsed, otherwise 2 or 3 taken from the
   * mode button. The last value other than 1 is kept in the view model's lastNonSingleMode so that
   * expanding can restore it.
   */
  private int mCurrentShowMode3Eye = 2;

  /**
   * Receives the subscription of the snapshot pipeline started in lastsnap.
   */
  Disposable mDisposable;

  private int mCurrentShowMode2Eye = 6;
  /**
   * The identity hash in the tag keeps log lines from separate fragment instances apart.
   */
  private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(this.hashCode());

  /**
   * Starts true, so no aim button or aim guide appears until DeviceLoginCallbackToUiInterface has
   * checked the device's permissions and settings.
   */
  public boolean isDisableAim = true;
  /**
   * Monitor whose aim button the guide forced on. It is kept so onLiveGuideDismiss can hide that
   * button again, and it is cleared there.
   */
  private FloatingAimPlayerView aimGuideMonitor;

  /**
   * True while the secondary 2-lens view or the multi-view 3-lens layout is shown. clickExpand
   * compares incoming events against it, so repeated events for the same state do nothing.
   */
  public boolean mIsExpendStatusOpen = true;

  /**
   * Measured height of the monitor collapsed by expandStatusCloseAnim. expandStatusOpenAnim grows
   * the container back to this value, so a close has to run before an open for it to hold a real
   * height.
   */
  private int mExpandedAnimHeight;

  /**
   * Status bar height captured in portrait by fullScreenUI. The side-by-side landscape layout
   * later passes it to ScreenUtil, because the bar height read in landscape can differ.
   */
  private int mStatusBarHeightPortrait;

  /**
   * Finds the monitor currently acting as the full-screen view by testing layout widths against
   * half the app screen width, in the order monitor1, monitor2, monitor3. On a 2400 px wide
   * screen, a 1920 px monitor passes the 1200 px threshold and a 1000 px floating one does not. If
   * no monitor is wider than half, monitor1 is returned.
   */
  private FloatingAimPlayerView getFullScreenMonitor() {
    FloatingAimPlayerView view = binding.monitor1;

    int screenWidth = ScreenUtils.getAppScreenWidth();
    int monitor1Width = binding.monitor1.getLayoutParams().width;
    int monitor2Width = binding.monitor2.getLayoutParams().width;
    int monitor3Width = binding.monitor3.getLayoutParams().width;

    if (monitor1Width > screenWidth / 2) {
      view = binding.monitor1;
    } else if (monitor2Width > screenWidth / 2) {
      view = binding.monitor2;
    } else if (monitor3Width > screenWidth / 2) {
      view = binding.monitor3;
    }
    return view;
  }



  /**
   * 切换悬浮窗和全屏窗口,竖屏不支持切换
   * 全屏窗口视图在下层，悬浮窗口视图在上面
   */
  private void switchFloatingViewType(FloatingAimPlayerView targetMonitor) {

    LogUtils.dTag(TAG, "switchFloatingViewType()");

    // Mode 7 lays the two views side by side, so it has no full-screen/floating split and nothing
    // is swapped. Tapping the view that is already full screen is also ignored.
    if (viewModel.showMode2Eye.get() == 7) {
      return;
    }
    FloatingAimPlayerView fullScreenMonitor = getFullScreenMonitor();

    if (targetMonitor == fullScreenMonitor) {
      return;
    }
    // After the swap the tapped monitor holds the large size, so the widths read below already
    // reflect the new roles.
    swapLayoutParams(fullScreenMonitor, targetMonitor);
    View floatingView = binding.monitor1;

    int screenWidth = ScreenUtils.getAppScreenWidth();
    int monitor1Width = binding.monitor1.getLayoutParams().width;
    int monitor2Width = binding.monitor2.getLayoutParams().width;
    int monitor3Width = binding.monitor3.getLayoutParams().width;

    // The container of whichever monitor is now wider than half the screen goes to the bottom of
    // the drawing order, so the small one draws over it. floatingView ends up holding that wide
    // container; it stays monitor1 itself only if no width passes.
    if (monitor1Width > screenWidth / 2) {
      floatingView = binding.flMonitor1;
    } else if (monitor2Width > screenWidth / 2) {
      floatingView = binding.flMonitor2;
    } else if (monitor3Width > screenWidth / 2) {
      floatingView = binding.flMonitor3;
    }


    ViewUtils.moveToViewTreeZOrderBottom(floatingView);
    // 先切换mOnTopView的ZOrderOnTop状态
    binding.monitor1.getGLViewFloat2Click().getTextureView().setZOrderOnTop(monitor1Width <= screenWidth / 2);
    // A texture view is put on top only when its monitor is at most half the screen width. The
    // small floating surface therefore stays visible above the full-screen surface.
    binding.monitor2.getGLViewFloat2Click().getTextureView().setZOrderOnTop(binding.monitor2.getLayoutParams().width <= screenWidth / 2);
    binding.monitor3.getGLViewFloat2Click().getTextureView().setZOrderOnTop(binding.monitor3.getLayoutParams().width <= screenWidth / 2);

  }


  /**
   * 交换两个FloatingAimPlayerView的布局参数（位置和大小）
   */
  private void swapLayoutParams(FloatingAimPlayerView floatingMonitor, FloatingAimPlayerView fullScreenMonitor) {

    // Each view keeps its own params object, and only the values are exchanged.
    // paramsFullScreenMonitor belongs to the first argument and paramsFloatingMonitor to the
    // second.
    FrameLayout.LayoutParams paramsFullScreenMonitor = (FrameLayout.LayoutParams) floatingMonitor.getLayoutParams();
    FrameLayout.LayoutParams paramsFloatingMonitor = (FrameLayout.LayoutParams) fullScreenMonitor.getLayoutParams();
    LogUtils.dTag(TAG, "swapLayoutParams()  fullScreenMonitor.getTestViewName()" + floatingMonitor.getTestViewName()
            + "  paramsFullScreenMonitor.topMargin=" + paramsFullScreenMonitor.topMargin + "  paramsFullScreenMonitor.leftMargin=" + paramsFullScreenMonitor.leftMargin);
    LogUtils.dTag(TAG, "swapLayoutParams()  floatingMonitor.getTestViewName()" + fullScreenMonitor.getTestViewName()
            + "  paramsFloatingMonitor.topMargin=" + paramsFloatingMonitor.topMargin + "  paramsFloatingMonitor.leftMargin=" + paramsFloatingMonitor.leftMargin);

    // 交换宽高
    int tempWidth = paramsFloatingMonitor.width;
    int tempHeight = paramsFloatingMonitor.height;
    paramsFloatingMonitor.width = paramsFullScreenMonitor.width;
    paramsFloatingMonitor.height = paramsFullScreenMonitor.height;
    paramsFullScreenMonitor.width = tempWidth;
    paramsFullScreenMonitor.height = tempHeight;

    // 交换位置（leftMargin和topMargin）
    int tempLeftMargin = paramsFloatingMonitor.leftMargin;
    // The margins are exchanged the same way. tempLeftMargin and tempTopMargin keep the second
    // argument's old margins, which the posted check below expects the first argument to have now.
    int tempTopMargin = paramsFloatingMonitor.topMargin;
    paramsFloatingMonitor.leftMargin = paramsFullScreenMonitor.leftMargin;
    paramsFloatingMonitor.topMargin = paramsFullScreenMonitor.topMargin;
    paramsFullScreenMonitor.leftMargin = tempLeftMargin;
    paramsFullScreenMonitor.topMargin = tempTopMargin;

    // 根据宽度重新设置gravity
    int screenWidth = ScreenUtils.getAppScreenWidth();
    // The params that end up wider than half the app screen width are centred horizontally. The
    // other params drop gravity, so their left and top margins alone place that view.
    if (paramsFullScreenMonitor.width > screenWidth / 2) {
      paramsFullScreenMonitor.gravity = Gravity.CENTER_HORIZONTAL;
      paramsFloatingMonitor.gravity = Gravity.NO_GRAVITY;
    } else {
      paramsFloatingMonitor.gravity = Gravity.CENTER_HORIZONTAL;
      paramsFullScreenMonitor.gravity = Gravity.NO_GRAVITY;
    }


    // 应用新的布局参数
    floatingMonitor.setLayoutParams(paramsFullScreenMonitor);
    fullScreenMonitor.setLayoutParams(paramsFloatingMonitor);

    // After the next layout pass, the first argument's margins are compared with the values
    // swapped into it and rewritten if they differ. Both views then request layout again so the
    // exchange is drawn.
    floatingMonitor.post(() -> {
      FrameLayout.LayoutParams currentParams = (FrameLayout.LayoutParams) floatingMonitor.getLayoutParams();
      LogUtils.dTag(TAG, "swapLayoutParams()     currentParams.topMargin=" + currentParams.topMargin + "  currentParams.leftMargin=" + currentParams.leftMargin + "  tempTopMargin=" + tempTopMargin + "  tempLeftMargin=" + tempLeftMargin);
      if (currentParams.leftMargin != tempLeftMargin || currentParams.topMargin != tempTopMargin) {
        currentParams.leftMargin = tempLeftMargin;
        currentParams.topMargin = tempTopMargin;
        floatingMonitor.setLayoutParams(currentParams);
      }
      floatingMonitor.requestLayout();
    });
    fullScreenMonitor.post(() -> fullScreenMonitor.requestLayout());
  }

  /**
   * 显示AIM引导提示视图
   * 在有AIM框的可见摄像头区域显示引导提示，显示时AIM框常显
   */
  @Override
  public void addAimGuideViewBundle(GuideViewFragment.Builder builder) {
    // Only 2-lens devices with aim enabled yield a target. Without one, or when that monitor is
    // not visible, no bundle is added and the builder continues without this guide step.
    FloatingAimPlayerView targetView = getAimGuideTargetView();

    int outline_type = 2;

    // 如果没有可用的瞄准目标视图，则不显示引导
    if (targetView == null || targetView.getVisibility() != View.VISIBLE) {
      return;
    }

    // 使用guideview_bottom_left布局作为提示窗口
    View hintView = View.inflate(getContext(), R.layout.guideview_bottom_left, null);

    GuideViewBundle guideViewBundle = new GuideViewBundle.Builder()
        .setTargetView(targetView.aimImg)
        .setOutlineType(outline_type)
        .setHintView(hintView, hintView.findViewById(R.id.textView), getString(R.string.player_guide_tap_the_screen_to_display))
        .setDismissOnClicked(true)
        // 透明空间：留出瞄准框周围的空间，避免与瞄准框重叠
        .setTransparentSpace((int) getResources().getDimension(R.dimen.dp_9),
            (int) getResources().getDimension(R.dimen.dp_9),
            (int) getResources().getDimension(R.dimen.dp_9),
            (int) getResources().getDimension(R.dimen.dp_9))
        .setHintViewDirection(4)
        .setHintViewMargin(0, 0, 0, 0)
        // 手指图标位置微调
        .setImageViewMargin((int) getResources().getDimension(R.dimen.dp_58), 0, 0, 0)
        // 文字位置微调
        .setTextViewMargin(0, 0, 0, 0)
        // 跳过按钮位置
        .setSkipBtnPosition(6)
        // 引导显示时，显示瞄准按钮
        .setGuideViewShowListener(() -> {
          // The monitor is recorded when the guide actually shows, not when the bundle is built,
          // so onLiveGuideDismiss only hides an aim button that was forced on.
          aimGuideMonitor = targetView;
          targetView.showAimBtnForGuide();
        })
        .build();

    builder.addGuidViewBundle(guideViewBundle);

  }

  /**
   * 根据设备类型，获取存在瞄准框的目标预览视图
   * 只返回单一一个预览，3摄像头设备不返回
   */
  private FloatingAimPlayerView getAimGuideTargetView() {
    // The checks run in order: aim disabled, missing device info, 3-lens device, then the top and
    // down 2-lens variants. Top devices aim on monitor2, down devices on monitor1, and any other
    // device gets null.
    if (isDisableAim) {
      return null;
    }
    if (device == null || device.deviceInfo == null) {
      return null;
    }
    if (DeviceUtil.is3CameraSensor(device.deviceInfo)) {
      return null;
    }
    if (DeviceUtil.is2CameraTop(device.deviceInfo)) {
      return binding.monitor2;
    }
    if (DeviceUtil.is2CameraDown(device.deviceInfo)) {
      return binding.monitor1;
    }

    return null;
  }


  /**
   * Clearing the field after hiding makes a repeated dismiss do nothing.
   */
  @Override
  public void onLiveGuideDismiss() {
    // 恢复原始状态：隐藏 AimBtn
    if (aimGuideMonitor != null) {
      aimGuideMonitor.hideAimBtnForGuide();
      aimGuideMonitor = null;
    }
  }

  /**
   * 多镜头特有的设备连接成功回调
   */
  @Override
  public void DeviceLoginCallbackToUiInterface(String uid, byte[] data) {
    // 多镜头特有的AIM处理逻辑
    DeviceInfo deviceInfo = device.deviceInfo;
    // Aim is enabled only when the access test passes and the device settings allow it. The access
    // test passes on a non-zero owner, an empty permission string, or a permission string
    // containing the PTZ permission. The settings must have hide_aim not 1, ptz equal to 1 and
    // split_view not 1, and the SHOW_AIM config (default true) must be on.
    boolean disableAim = true;
    if (deviceInfo.owner != 0
        || StringUtils.isEmpty(deviceInfo.permissions)
        || deviceInfo.permissions.contains(PermissionUtil.permission_ptz)) {
      if (deviceInfo.hide_aim != 1 && deviceInfo.ptz == 1 && deviceInfo.split_view != 1
          && getHelper().getBooleanConfig("SHOW_AIM", true)) {
        disableAim = false;
      }
    }
    // The result is stored and pushed to monitor1 and monitor2 before the base class callback
    // runs; monitor3 gets no aim setting here.
    isDisableAim = disableAim;
    binding.monitor1.setDisableAim(disableAim);
    binding.monitor2.setDisableAim(isDisableAim);
    super.DeviceLoginCallbackToUiInterface(uid, data);
  }

  @Override
  public void fullScreenUI(String initiator) {
    // The base class runs first. Both main monitors are then forced visible, and the portrait
    // branch may hide the collapsed one again.
    super.fullScreenUI(initiator);
    binding.monitor1.setVisibility(View.VISIBLE);
    binding.monitor2.setVisibility(View.VISIBLE);

    // ==================== 多摄像头特有的全屏UI逻辑 ====================
    // 获取屏幕显示度量
    DisplayMetrics outMetrics = getDisplayMetrics();

    // 获取监控视图的布局参数
    FrameLayout.LayoutParams lp_monitor1 = (FrameLayout.LayoutParams) binding.monitor1.getLayoutParams();
    FrameLayout.LayoutParams lp_monitor2 = (FrameLayout.LayoutParams) binding.monitor2.getLayoutParams();
    FrameLayout.LayoutParams lp_monitor3 = (FrameLayout.LayoutParams) binding.monitor3.getLayoutParams();
    if (isPortrait()) {
      // In portrait every texture view drops on-top ordering because the views stack and none
      // floats. The status bar height is saved here for the later side-by-side landscape width.
      mStatusBarHeightPortrait = BarUtils.getStatusBarHeight();
      binding.monitor1.getGLViewFloat2Click().getTextureView().setZOrderOnTop(false);
      binding.monitor2.getGLViewFloat2Click().getTextureView().setZOrderOnTop(false);
      binding.monitor3.getGLViewFloat2Click().getTextureView().setZOrderOnTop(false);
      // 竖屏
      binding.rlMonitor.getLayoutParams().width = outMetrics.widthPixels;
      binding.rlMonitor.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
      binding.svRlMonitor.setEnabled(true);
      if (DeviceUtil.is2Camera(device.deviceInfo)) {
        // Both monitors take the full width at 16:9 and clear any margins left from a landscape
        // placement. A 1080 px width gives (1080 / 16) * 9 = 607 px of height.
        int monitorWidth = outMetrics.widthPixels;
        lp_monitor1.width = monitorWidth;
        lp_monitor1.height = (int) ((monitorWidth / 16.0f) * 9);
        lp_monitor1.leftMargin = 0;
        lp_monitor1.topMargin = 0;

        lp_monitor2.width = monitorWidth;
        lp_monitor2.height = (int) ((monitorWidth / 16.0f) * 9);
        lp_monitor2.leftMargin = 0;
        lp_monitor2.topMargin = 0;

        // Both containers wrap their monitors, the second is placed below the first, and vertical
        // centering added by mode 7 is removed.
        RelativeLayout.LayoutParams lp_container_monitor1 = (RelativeLayout.LayoutParams) binding.flMonitor1.getLayoutParams();
        lp_container_monitor1.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        RelativeLayout.LayoutParams lp_container_monitor2 = (RelativeLayout.LayoutParams) binding.flMonitor2.getLayoutParams();
        lp_container_monitor2.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        lp_container_monitor2.addRule(RelativeLayout.BELOW, R.id.flMonitor1);
        lp_container_monitor1.removeRule(RelativeLayout.CENTER_VERTICAL);
        lp_container_monitor2.removeRule(RelativeLayout.CENTER_VERTICAL);

        // For a top device the secondary view is monitor2; for a down device it is monitor1. It is
        // shown or hidden to match the expand state, so rotating back keeps a collapsed view
        // collapsed.
        if (DeviceUtil.is2CameraTop(device.deviceInfo)) {
          if (mIsExpendStatusOpen) {
            binding.monitor2.setVisibility(View.VISIBLE);
          } else {
            binding.monitor2.setVisibility(View.GONE);
          }
        } else if (DeviceUtil.is2CameraDown(device.deviceInfo)) {
          if (mIsExpendStatusOpen) {
            binding.monitor1.setVisibility(View.VISIBLE);
          } else {
            binding.monitor1.setVisibility(View.GONE);
          }
        }
      } else if (DeviceUtil.is3CameraSensor(device.deviceInfo)) {
        apply3EyeModePortrait();
      }
      checkAndReplaceStream();
    } else {
      // In landscape the first container goes to the bottom of the drawing order. The monitor area
      // takes the longer safe-area side as width and the full screen height as height, and
      // scrolling is disabled.
      ViewUtils.moveToViewTreeZOrderBottom(binding.flMonitor1);
      // 获取安全区域
      SafeArea safeArea = ScreenSafeAreaHelper.getSafeArea(getActivity());
      LogUtils.dTag(TAG, "safeArea.width=" + safeArea.width + " safeArea.height=" + safeArea.height);
      int screenWidth = Math.max(safeArea.width, safeArea.height);
      int screenHeight = ScreenUtils.getScreenHeight();
      binding.rlMonitor.getLayoutParams().width = screenWidth;
      binding.rlMonitor.getLayoutParams().height = screenHeight;
      binding.svRlMonitor.setEnabled(false);
      if (DeviceUtil.is2Camera(device.deviceInfo)) {
        // Sizes are recomputed only for these two initiators. Any other caller reapplies the
        // existing params, which keeps a swap or side-by-side layout made earlier.
        if (StringUtils.equals(initiator, "onConfigurationChanged") || StringUtils.equals(initiator, "DeviceLogin")) {

          // monitor1的逻辑
          lp_monitor1.width = (int) ((screenHeight * 16.0f) / 9);
          // monitor1 fills the height at 16:9 and is capped at the app screen width. A 1080 px
          // high screen asks for 1920 px, which stays unless the app width is smaller.
          if (lp_monitor1.width > ScreenUtils.getAppScreenWidth()) {
            lp_monitor1.width = ScreenUtils.getAppScreenWidth();
          }
          lp_monitor1.height = screenHeight;
          lp_monitor1.leftMargin = 0;
          lp_monitor1.topMargin = 0;
          lp_monitor1.gravity = Gravity.CENTER_HORIZONTAL;

          binding.monitor1.getGLViewFloat2Click().getTextureView().setZOrderOnTop(false);

          // monitor2的逻辑
          lp_monitor2.width = (int) ResourceUtil.getDimen(R.dimen.dp_512);
          lp_monitor2.height = (int) ResourceUtil.getDimen(R.dimen.dp_288);
          // monitor2 ends at monitor1's right edge. With a 2400 px area, monitor1 at 1920 px and
          // monitor2 at 1000 px, the left margin is 2400 - 240 - 1000 = 1160. monitor2 then ends
          // at 2160, where the centred monitor1 also ends.
          lp_monitor2.leftMargin = screenWidth - (screenWidth - lp_monitor1.width) / 2 - lp_monitor2.width;
          lp_monitor2.topMargin = 0;
          lp_monitor2.gravity = Gravity.NO_GRAVITY;
          // monitor2's surface goes on top so it stays visible over monitor1's surface.
          binding.monitor2.getGLViewFloat2Click().getTextureView().setZOrderOnTop(true);

          // 2轮鹰眼和广角摄像头在横屏下默认切换到模式6
          if (DeviceUtil.is2EyeHunter(device.deviceInfo)
                  || DeviceUtil.isWideCamera(device.deviceInfo)) {
            // Other 2-lens devices keep whatever 2-lens mode the view model already holds.
            viewModel.showMode2Eye.set(6);
          }

        }
        binding.monitor1.setLayoutParams(lp_monitor1);
        binding.monitor2.setLayoutParams(lp_monitor2);

        RelativeLayout.LayoutParams lp_container_monitor1 = (RelativeLayout.LayoutParams) binding.flMonitor1.getLayoutParams();
        lp_container_monitor1.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        RelativeLayout.LayoutParams lp_container_monitor2 = (RelativeLayout.LayoutParams) binding.flMonitor2.getLayoutParams();
        lp_container_monitor2.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        // Dropping the portrait BELOW rule lets both containers overlap in the same frame, which
        // is what lets monitor2 float over monitor1.
        lp_container_monitor2.removeRule(RelativeLayout.BELOW);
        // The event carries false and the current expand state. Both monitors are then made
        // visible, because collapsing is only applied in the portrait layout.
        RxBus.getDefault().post(new PlayerEventPlayPageExpandStatus(false, mIsExpendStatusOpen));
        binding.monitor1.setVisibility(View.VISIBLE);
        binding.monitor2.setVisibility(View.VISIBLE);
      } else if (DeviceUtil.is3CameraSensor(device.deviceInfo)) {
        update3EyeLayoutForLandscape();
      }
    }
  }


  @Override
  public void lastsnap() {
    Device targetDevice = device;
    if (targetDevice != null) {
      // Without a first frame there is nothing to capture, so no task is started.
      if (!targetDevice.isOnFirstFrame()) {
        LogUtils.dTag(TAG, "lastSnap() 设备未连接或未收到第一帧数据，跳过截图");
        return;
      }
      // Capture, merging and JPEG encoding run on an io thread. Completion is observed on the main
      // thread, where LIVEVIEW_REFRESH_EVENT is posted.
      Observable.create(new ObservableOnSubscribe<Void>() {
        @Override
        public void subscribe(ObservableEmitter<Void> e) {
          // 获取第一个屏幕
          Bitmap bitmap = getSnapshot1();
          LogUtils.dTag(TAG, "lastsnap() getSnapshot() " + (bitmap != null ? "success" : "failed"));
          if (bitmap != null) {
            LogUtils.dTag(TAG, "lastsnap() bitmap.getWidth()=" + bitmap.getWidth());
          }

          // 如果是2摄像头设备，合并两个屏幕的bitmap
          if (device != null && device.deviceInfo != null && DeviceUtil.is2Camera(device.deviceInfo)) {
            Bitmap bitmap2 = getSnapshot2();
            LogUtils.dTag(TAG, "lastsnap() getSnapshot2() " + (bitmap2 != null ? "success" : "failed"));
            if (bitmap2 != null) {
              LogUtils.dTag(TAG, "lastsnap() bitmap2.getWidth()=" + bitmap2.getWidth());
            }

            if (bitmap != null && bitmap2 != null) {
              bitmap = BitmapUtil.joinBitmaps(bitmap, bitmap2);
            } else {
              bitmap = null;
            }
          } else if (DeviceUtil.is3CameraSensor(device.deviceInfo)) {
            Bitmap bitmap2 = getSnapshot2();
            Bitmap bitmap3 = getSnapshot3();
            LogUtils.dTag(TAG, "lastsnap() getSnapshot2() " + (bitmap2 != null ? "success" : "failed"));
            LogUtils.dTag(TAG, "lastsnap() getSnapshot3() " + (bitmap3 != null ? "success" : "failed"));

            if (bitmap != null && bitmap2 != null && bitmap3 != null) {
              // 三个屏幕的bitmap合并为一张
              bitmap = BitmapUtil.joinThreeBitmaps(bitmap, bitmap2, bitmap3);
            } else {
              bitmap = null;
            }
          }

          Log.d(TAG, "lastsnap=" + bitmap);
          if (bitmap != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Encoding starts at quality 100. The size target is half the first result when that
            // is over 1 MB, otherwise 200 KB. A 3 MB first encode targets 3145728 / 1024 / 2 =
            // 1536 KB, and a 600 KB one targets 200 KB.
            int quality = 100;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            int keb;
            if (out.toByteArray().length > 1 * 1024 * 1024) {
              keb = out.toByteArray().length / 1024 / 2;
            } else {
              keb = 200;
            }
            // Each pass re-encodes at the current quality and then lowers it by 10. The first pass
            // repeats quality 100, and later passes use 90, 80 and so on until the output fits the
            // target.
            while (out.toByteArray().length > keb * 1024) {
              out.reset();
              bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
              quality -= 10;
            }
            byte[] bytes = out.toByteArray();
            try {
              out.flush();
              out.close();
            } catch (IOException e1) {
              e1.printStackTrace();
            }
            // The compressed bytes are stored under the device UID in the device database before
            // completion is signalled. When no bitmap is available the emitter never completes, so
            // no refresh event is posted.
            DeviceDB db = new DeviceDB(UbiaApplication.getInstance().getApplicationContext());
            db.addSnapshot(mDevUID, bytes);
            e.onComplete();
          } else {
            LogUtils.dTag(TAG, "获取截图失败，bitmap为null");
          }
        }
      }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Void>() {

        @Override
        public void onSubscribe(Disposable d) {
          mDisposable = d;
        }

        @Override
        public void onNext(Void aVoid) {

        }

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
  @Nullable
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return super.onCreateView(inflater, container, savedInstanceState);
  }



  @Override
  public void setPtzFragment(PtzFragment ptzFragment) {
    // Once the base class holds the fragment, the current 3-lens PTZ view id is pushed to it,
    // because update3CameraPtzViewId only reaches ptzFragment when it is set.
    super.setPtzFragment(ptzFragment);
    update3CameraPtzViewId();
  }


  private void checkAndReplaceStream() {
  }

  @Override
  public int initContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // The single-lens layout is reused because its binding already provides monitor1 to monitor3
    // and their containers.
    return R.layout.player_fragment_live_single;
  }

  @Override
  public void initData() {
    super.initData();

    // In AP mode the landscape direction/scale view and the joystick are left unbound to the
    // device.
    if (!isApMode) {

      binding.layoutLandLiveSingle.landDirectionAndScaleView.setData(device);

      binding.layoutLandLiveSingle.joystickViewLand.setDevice(device);
    }
  }

  @Override
  public void setupMonitor() {
      LogUtils.iTag(TAG, "setUpMonitor 重新加载 device:" + device);
    // Nothing is wired until both device and mDevice are set, so calling this again after a reload
    // rebinds every view to the current device.
    if (this.device != null && this.mDevice != null) {

      binding.deviceStatusBarView.setDevice(this.device);

      binding.layoutLandLiveSingle.landLeftBarView.setDevice(this.device);
      binding.layoutLandLiveSingle.landRightBarView.setDevice(this.device);

      // 多摄像头特有的monitor设置
      binding.monitor1.getGLViewFloat2Click().setDevice(this.device);
      binding.monitor2.getGLViewFloat2Click().setDevice(this.device);
      binding.monitor3.getGLViewFloat2Click().setDevice(this.device);

      binding.monitor1.getGLViewFloat2Click().getTextureView().setDevice(this.device);
      binding.monitor2.getGLViewFloat2Click().getTextureView().setDevice(this.device);
      binding.monitor3.getGLViewFloat2Click().getTextureView().setDevice(this.device);

      binding.monitor1.getGLViewFloat2Click().getTextureView().setShowPosition(1);
      binding.monitor2.getGLViewFloat2Click().getTextureView().setShowPosition(4);
      binding.monitor3.getGLViewFloat2Click().getTextureView().setShowPosition(4);

      // Every texture view receives all three monitors, including the one that owns it.
      binding.monitor1.getGLViewFloat2Click().getTextureView().setOtherMonitor(binding.monitor1, binding.monitor2, binding.monitor3);
      binding.monitor2.getGLViewFloat2Click().getTextureView().setOtherMonitor(binding.monitor1, binding.monitor2, binding.monitor3);
      binding.monitor3.getGLViewFloat2Click().getTextureView().setOtherMonitor(binding.monitor1, binding.monitor2, binding.monitor3);

      binding.monitor1.getGLViewFloat2Click().getTextureView().setIsLivePage(true);
      binding.monitor2.getGLViewFloat2Click().getTextureView().setIsLivePage(true);
      binding.monitor3.getGLViewFloat2Click().getTextureView().setIsLivePage(true);
    }
  }

  @Override
  public void initPlayerManager() {
    LogUtils.dTag(TAG, "initPlayerManager()");
    if (device == null) {
      LogUtils.dTag(TAG, "initPlayerManager() return because device is null");
      return;
    }

    // Each call builds a new manager for the current device, replacing the previous reference.
    this.livePlayerManager = new LivePlayerManager(device);
    // Monitors are registered in the order 1, 2, 3. Single-lens devices register only monitor1,
    // 2-lens devices two monitors and 3-lens devices all three.
    List<PlayerView> monitors = new ArrayList<>();
    monitors.add(binding.monitor1.getGLViewFloat2Click());

    if (DeviceUtil.is2Camera(device.deviceInfo)) {
      monitors.add(binding.monitor2.getGLViewFloat2Click());
    } else if (DeviceUtil.is3CameraSensor(device.deviceInfo)) {
      monitors.add(binding.monitor2.getGLViewFloat2Click());
      monitors.add(binding.monitor3.getGLViewFloat2Click());
    }

    livePlayerManager.initLivePlayer(monitors, device);
    // Each callback stores the stream size and refreshes the debug view. The view is also
    // refreshed once right away, before any callback arrives.
    livePlayerManager.setLiveDebugInfoListener((width, height) -> {
      debugVideoWidth = width;
      debugVideoHeight = height;
      updateLiveDebugInfoView();
    });
    updateLiveDebugInfoView();
    // The same manager instance is handed to the view model and to the connection singleton.
    viewModel.setLivePlayerManager(livePlayerManager);

    // 将livePlayerManager传递给DeviceConnectManager
    DeviceConnectManager.getInstance().setLivePlayerManager(livePlayerManager);

    LogUtils.dTag(TAG, "initPlayerManagers() 成功 - UID: " + this.device.getUid());
  }


  @Override
  public void initCallback() {
    super.initCallback();

    // The fragment listens to taps on all three textures; these taps drive onTextureViewClick and
    // onTextureViewDoubleClick.
    binding.monitor1.getGLViewFloat2Click().getTextureView().addTextureViewClickListener(this);
    binding.monitor2.getGLViewFloat2Click().getTextureView().addTextureViewClickListener(this);
    binding.monitor3.getGLViewFloat2Click().getTextureView().addTextureViewClickListener(this);

    // 配置LinkMove监听器
    binding.monitor1.setLinkMoveListener((beginX, beginY, endX, endY) -> {
      // Drag selections on monitor1 and monitor2 are forwarded as PTZ link moves with their begin
      // and end coordinates. monitor3 gets no such listener.
      this.device.advancedSettings.setPtzLinkMove(beginX, beginY, endX, endY);
    });

    binding.monitor2.setLinkMoveListener((beginX, beginY, endX, endY) -> {
      this.device.advancedSettings.setPtzLinkMove(beginX, beginY, endX, endY);
    });
  }

  private void update3CameraPtzViewId() {
    // Does nothing until both binding and device exist.
    if (binding == null || device == null) {
      return;
    }
    if (DeviceUtil.is3CameraSensor(device.deviceInfo)) {
      int ptzViewId;
      // With ptztype 7 the PTZ target follows the layout's main view; otherwise 0 is sent. The
      // landscape direction view and, when present, the PTZ fragment receive the same id.
      if (device.deviceInfo.ptztype == 7) {
        ptzViewId = getThreeCameraLayout().getMainViewId();
      } else {
        ptzViewId = 0;
      }

      binding.layoutLandLiveSingle.landDirectionAndScaleView.directionView.update3CameraPtzViewId(ptzViewId);

      if (ptzFragment != null) {
        ptzFragment.update3CameraPtzViewId(ptzViewId);
      }
    }
  }

  @Override
  public void initViewObservable() {
    super.initViewObservable();
    viewModel.isPtzOpen.addOnPropertyChangedCallback(new androidx.databinding.Observable.OnPropertyChangedCallback() {
      @Override
      public void onPropertyChanged(androidx.databinding.Observable sender, int propertyId) {
        // 更新UI状态
        checkAndReplaceStream();
      }
    });
    // 3眼显示模式切换按钮
    viewModel.uc.btn3EyeClickLiveData.observe(getViewLifecycleOwner(), close -> {
      // The emitted values are ignored; each event simply toggles the mode.
      onClickBtn3EyeMode();
    });
    //2轮 鹰眼 分屏/全屏模式
    viewModel.uc.landSetShowModeClickLiveData.observe(getViewLifecycleOwner(), close -> {
      onClickBtn2EyeMode();
    });
  }

  /**
   * 点击2轮摄像头切换显示模式按钮
   * 在 模式7（双画面并排）和 模式6（大画面居中）之间切换
   */
  private void onClickBtn2EyeMode() {
    // 切换模式
    if (viewModel.showMode2Eye.get() == 6) {
      // Only 6 becomes 7, and any other value, including 7, becomes 6. The landscape layout is
      // rebuilt right away.
      viewModel.showMode2Eye.set(7);
    } else {
      viewModel.showMode2Eye.set(6);
    }
    // 重新应用布局
    update2EyeHunterLayoutForLandscape();
  }

  /**
   * 点击3眼镜头切换显示模式
   */
  private void onClickBtn3EyeMode() {
    // Ignored until the device is connected and has delivered its first frame.
    if (device != null && !device.isConnectSuccess()) {
      return;
    }
    if (device != null && !device.isOnFirstFrame()) {
      return;
    }
    // 切换模式
    if (viewModel.btn3EyeMode.get() == 2) {
      // The layout mode takes the button's old value and the button flips. Button 2 applies mode 2
      // and becomes 3; any other value applies mode 3 and becomes 2.
      mCurrentShowMode3Eye = 2;
      viewModel.btn3EyeMode.set(3);
    } else {
      mCurrentShowMode3Eye = 3;
      viewModel.btn3EyeMode.set(2);
    }
    // Stored as the mode to restore after a collapse. The fragment then treats the views as
    // expanded, after the layout and the click event.
    this.getViewModel().lastNonSingleMode = mCurrentShowMode3Eye;
    apply3EyeModePortrait();

    RxBus.getDefault().post(new PlayerEventClick3EyeBtn());

    mIsExpendStatusOpen = true;
  }

  /**
   * 应用3眼镜头布局（横屏模式）
   */
  private void update3EyeLayoutForLandscape() {
    //设置屏幕布局镜头
    getThreeCameraLayout().applyLandscape(ScreenUtils.getAppScreenWidth(),
        getDisplayMetrics().heightPixels,
        (int) ResourceUtil.getDimen(R.dimen.dp_512),
        (int) ResourceUtil.getDimen(R.dimen.dp_288));

    // 更新PTZ控件的视图ID
    update3CameraPtzViewId();
  }

  /**
   * 应用3眼镜头布局（竖屏模式）
   */
  private void apply3EyeModePortrait() {
    // Reads device.deviceInfo directly, so device must be set. The main view id is passed only for
    // ptztype 7.
    int width = getDisplayMetrics().widthPixels;
    getThreeCameraLayout().applyPortrait(width, mCurrentShowMode3Eye, device.deviceInfo.ptztype == 7 ? getThreeCameraLayout().getMainViewId() : 0);
    // 更新PTZ控件的视图ID
    update3CameraPtzViewId();
  }

  @Override
  public void onFirstFrame() {
    super.onFirstFrame();
    // Aim buttons appear on the first frame only when the device is connected, aim is enabled and
    // the views are expanded; monitor3 gets none here.
    if (device != null && device.isConnectSuccess() && !isDisableAim && mIsExpendStatusOpen) {
      binding.monitor1.showAimBtn();
      binding.monitor2.showAimBtn();
    }

  }

  @Override
  public void onResume() {
    super.onResume();
    // If the PTZ fragment is mid-calibration, with a step other than 0, link calibration value 0
    // is sent to the device on resume.
    if (ptzFragment != null) {
      if (ptzFragment.calibrationStep != 0) {
        device.advancedSettings.setPtzLinkCalibration(0);
      }
    }
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onDestroy() {
    // Uses the field instead of getThreeCameraLayout, so no layout is built during teardown.
    if (threeCameraLayout != null) {
      threeCameraLayout.cancelAnimation();
    }
    super.onDestroy();
  }

  /**
   * 处理画面的点击事件，竖屏下满足条件时触发自动对焦
   *
   * @param view          点击事件的视图
   * @param isConsume     点击是否已被消费
   * @param isDoubleClick 是否为双击
   */
  @Override
  public void onTextureViewClick(TouchTextureView view, boolean isConsume, boolean isDoubleClick, int x, int y, int width, int height, int realx, int realy) {
    // Single taps and taps already consumed by the view are ignored. A double tap triggers
    // autofocus only in portrait on devices whose focus value is 1.
    if (device == null) {
      return;
    }
    if (!device.isConnectSuccess()) {
      return;
    }
    if (device != null && !device.isOnFirstFrame()) {
      return;
    }
    if (isConsume) {
      return;
    }

    if (isDoubleClick) {
      if (device.deviceInfo.focus == 1) {
        //竖屏下触发自动对焦
        if (isPortrait()) {
          autoFocus();
        }
      }
    }
  }

  @Override
  public void onTextureViewDoubleClick(TouchTextureView v) {
    // 3-lens devices swap the tapped view into the main slot through ThreeCameraLayout and always
    // return here. The layout for the current orientation is reapplied only when swapToMain
    // reports a change.
    if (DeviceUtil.is3CameraSensor(device.deviceInfo)) {
      //三个摄像头切换
      //竖屏下单屏模式或折叠状态时不处理
      if (ScreenUtils.isPortrait() && (mCurrentShowMode3Eye == 1 || !mIsExpendStatusOpen)) {
        return;
      }

      if (getThreeCameraLayout().swapToMain(v)) {
        if (ScreenUtils.isPortrait()) {
          apply3EyeModePortrait();
        } else {
          update3EyeLayoutForLandscape();
        }
      }
      return;
    }
    // For other devices the tapped monitor becomes full screen in landscape; a view matching none
    // of the three is ignored.
    if (!ScreenUtils.isPortrait()) {
      //只有横屏情况下才支持
      if (binding.monitor1.getGLViewFloat2Click().getTextureView() == v) {
        switchFloatingViewType(binding.monitor1);
      } else if (binding.monitor2.getGLViewFloat2Click().getTextureView() == v) {
        switchFloatingViewType(binding.monitor2);
      } else if (binding.monitor3.getGLViewFloat2Click().getTextureView() == v) {
        switchFloatingViewType(binding.monitor3);
      }
    }
  }

  /**
   * 设置最大高度，剩余部分为底部控制条高度
   */
  @Override
  public void setMaxHeightRemainBottom(int maxHeight) {

    // In landscape fullScreenUI disables the scroll container, so no limit is applied.
    if (!ScreenUtils.isPortrait()) {
      LogUtils.dTag(TAG, "当前为横屏，跳过设置 ScrollView 最大高度");
      return;
    }

    // 获取底部控制条的实际高度
    int height;

    // The scroll view's limit is maxHeight minus the bottom bar height; 1800 - 300 gives 1500. The
    // bar height comes from its laid-out height, else a fresh measure at its current width with
    // unbounded height, else the first global layout.
    if (binding.ctrlBarBottom.getHeight() > 0) {
      // 如果高度已经可用，直接使用
      height = binding.ctrlBarBottom.getHeight();
      LogUtils.dTag(TAG, "setMaxHeightRemainBottom() 直接获取 maxHeight=" + maxHeight + " height=" + height);
      binding.svRlMonitor.setMaxHeight(maxHeight - height);
    } else {
      LogUtils.dTag(TAG, "setMaxHeightRemainBottom() 还未布局完成，使用ViewTreeObserver监听");

      // 输出当前View的状态信息
      LogUtils.dTag(TAG, "View状态: visibility=" + binding.ctrlBarBottom.getVisibility() + ", measuredHeight=" + binding.ctrlBarBottom.getMeasuredHeight() + ", ctrlBarContainerHeight=" + binding.ctrlBarBottom.getHeight() + ", layoutParams.height=" + ((RelativeLayout.LayoutParams) binding.ctrlBarBottom.getLayoutParams()).height);

      // 首先尝试重新测量View
      binding.ctrlBarBottom.measure(View.MeasureSpec.makeMeasureSpec(binding.ctrlBarBottom.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

      int measuredHeight = binding.ctrlBarBottom.getMeasuredHeight();
      if (measuredHeight > 0) {
        // 测量成功，使用测量高度
        LogUtils.dTag(TAG, "setMaxHeightRemainBottom() 测量获取 maxHeight=" + maxHeight + " height=" + measuredHeight);
        binding.svRlMonitor.setMaxHeight(maxHeight - measuredHeight);
      } else {
        // 测量也没有高度，使用ViewTreeObserver监听
        LogUtils.dTag(TAG, "setMaxHeightRemainBottom() 还未布局完成，使用ViewTreeObserver监听");
        // The listener removes itself on the first layout pass, so the limit is set once. If the
        // bar still has zero height then, the full maxHeight is used.
        binding.ctrlBarBottom.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
          @Override
          public void onGlobalLayout() {
            // 移除监听器，避免重复调用
            binding.ctrlBarBottom.getViewTreeObserver().removeOnGlobalLayoutListener(this);

            // 获取最终布局高度
            int finalHeight = binding.ctrlBarBottom.getHeight();

            // 输出最终状态信息
            LogUtils.dTag(TAG, "View状态: visibility=" + binding.ctrlBarBottom.getVisibility() + ", measuredHeight=" + binding.ctrlBarBottom.getMeasuredHeight() + ", ctrlBarContainerHeight=" + binding.ctrlBarBottom.getHeight() + ", layoutParams.height=" + ((RelativeLayout.LayoutParams) binding.ctrlBarBottom.getLayoutParams()).height);

            binding.svRlMonitor.setMaxHeight(maxHeight - finalHeight);
          }
        });
      }
    }
  }

  /**
   * 获取显示指标
   * 该方法用于获取屏幕的显示度量信息，以便进行屏幕尺寸相关的计算
   *
   * @return DisplayMetrics 返回屏幕的显示度量对象，其中包含了屏幕的像素密度、宽度、高度等信息
   */
  @NonNull
  private DisplayMetrics getDisplayMetrics() {
    // Needs an attached activity. A new metrics object is filled from the default display on every
    // call.
    WindowManager wm = getActivity().getWindowManager();
    DisplayMetrics outMetrics = new DisplayMetrics();
    wm.getDefaultDisplay().getMetrics(outMetrics);
    return outMetrics;
  }

  private ThreeCameraLayout getThreeCameraLayout() {
    // Needs binding to exist; the same instance is reused for the fragment's lifetime once built.
    if (threeCameraLayout == null) {
      threeCameraLayout = new ThreeCameraLayout(binding.monitor1,
          binding.monitor2,
          binding.monitor3,
          binding.flMonitor1,
          binding.flMonitor2,
          binding.flMonitor3);
    }
    return threeCameraLayout;
  }

  private LiveMultiFragmentViewModel getViewModel() {
    // The cast exposes lastNonSingleMode, which the collapse and expand paths share through the
    // view model.
    return (LiveMultiFragmentViewModel) this.viewModel;
  }

  @Override
  public PlayerView getMonitor1() {
    return binding.monitor1.getGLViewFloat2Click();
  }

  @Override
  public PlayerView getMonitor2() {
    return binding.monitor2.getGLViewFloat2Click();
  }

  /**
   * 获取第一路摄像头的快照
   */
  @Override
  public Bitmap getSnapshot1() {
    return super.getSnapshot1();
  }

  /**
   * 获取第二路摄像头的快照
   * 多镜头特有功能
   */
  public Bitmap getSnapshot2() {
    // Captures from monitor2's player view through the base class helper. Callers treat a null
    // result as a failed capture.
    return getSnapshotFromView(binding.monitor2.getGLViewFloat2Click());
  }

  /**
   * 获取第三路摄像头的快照
   * 多镜头特有功能
   */
  public Bitmap getSnapshot3() {
    return getSnapshotFromView(binding.monitor3.getGLViewFloat2Click());
  }

  @Override
  public void showCalibration(boolean isFinsh, int what) {
    LogUtils.dTag(TAG, "showCalibration() step:" + what);
    // Ignored while the view model is inactive. Otherwise steps 6, 7 and 8 each post a
    // PlayerEventShowCalibration carrying the same number, and other values only log.
    if (!viewModel.isOnActive) {
      // 如果已经进入后台，不显示校准界面
      return;
    }
    // Step 6 shows the calibration marker over the top view for top devices and the bottom view
    // otherwise, plus a loading tip.
    if (what == 6) {
      RxBus.getDefault().post(new PlayerEventShowCalibration(6));
      if (DeviceUtil.is2CameraTop(device.deviceInfo)) {
        binding.jiaozhunImgTop.setVisibility(View.VISIBLE);
      } else {
        binding.jiaozhunImgBottom.setVisibility(View.VISIBLE);
      }

      binding.centerTipView.setText(R.drawable.player_comm_pb_little_loading, true, R.string.player_af_calibrating);
      binding.centerTipView.setVisibility(View.VISIBLE);
    }
    // Step 7 sends link calibration value 5, resets the PTZ fragment's step, hides both markers
    // and the tip, and shows a success toast.
    if (what == 7) {
      RxBus.getDefault().post(new PlayerEventShowCalibration(7));
      device.advancedSettings.setPtzLinkCalibration(5);
      if (ptzFragment != null) {
        ptzFragment.calibrationStep = 0;
      }
      binding.jiaozhunImgTop.setVisibility(View.GONE);
      binding.jiaozhunImgBottom.setVisibility(View.GONE);
      binding.centerTipView.setVisibility(View.GONE);

      IconToast.showToast(binding.rlMonitor, R.drawable.comm_ic_toast_success, ResourceUtil.getStr(R.string.player_af_calibration_successfully));
    }

    // Step 8 does the same cleanup without sending a command and shows a failure toast.
    if (what == 8) {
      RxBus.getDefault().post(new PlayerEventShowCalibration(8));
      if (ptzFragment != null) {
        ptzFragment.calibrationStep = 0;
      }
      binding.jiaozhunImgTop.setVisibility(View.GONE);
      binding.jiaozhunImgBottom.setVisibility(View.GONE);
      binding.centerTipView.setVisibility(View.GONE);
      IconToast.showToast(binding.rlMonitor, R.drawable.comm_ic_toast_fail, ResourceUtil.getStr(R.string.player_af_calibration_failed));
    }

  }


  @Override
  public void savePhoto() {
    LogUtils.dTag(TAG, "savePhoto()");
    // Both checks apply only when device is set.
    if (device != null && !device.isConnectSuccess()) {
      return;
    }
    if (device != null && !device.isOnFirstFrame()) {
      return;
    }
    if (device != null && device.deviceInfo != null) {
      // 8MP
      if (device.deviceInfo.imageSize == 13 && device.deviceInfo.getStreamIndex() == 1) {
        // For imageSize 13 on stream index 1, no local frame is saved. Instead the device is asked
        // for file info keyed by the current time in whole seconds, which is also kept in
        // mSnap8MPPicTime.
        mSnap8MPPicTime = (int) (System.currentTimeMillis() / 1000);
        device.advancedSettings.get8MPPicFileInfo(mSnap8MPPicTime);
        return;
      }
    }
    // 3-lens devices save three separate files; every other device goes through savePhoto2Camera.
    if (DeviceUtil.is3CameraSensor(device.deviceInfo)) {
      savePhoto3Camera();
    } else {
      savePhoto2Camera();
    }

  }

  /**
   * 保存双镜头截图
   */
  public void savePhoto2Camera() {
    //判断是否链接成功
    if (device != null && !device.isConnectSuccess()) {
      return;
    }
    if (device != null && !device.isOnFirstFrame()) {
      return;
    }

    // Without write permission the permission request is made and nothing is saved. With it,
    // capture and saving run on a new thread.
    if (PermissionUtil.hasSystemPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
      viewModel.isShowPermission = false;
      new Thread() {
        @Override
        public void run() {
          Bitmap bitmapResult = null;
          // 2-lens devices save both frames joined into one image and need both frames. Linked
          // 2-lens devices save monitor1's frame alone, and any other device leaves the result
          // null and only logs.
          if (device != null && device.deviceInfo != null && DeviceUtil.is2Camera(device.deviceInfo)) {
            Bitmap bitmap1 = getSnapshot1();
            Bitmap bitmap2 = getSnapshot2();
            if (bitmap1 != null && bitmap2 != null) {
              bitmapResult = BitmapUtil.joinBitmaps(bitmap1, bitmap2);
            }
          } else if (device != null && device.deviceInfo != null && DeviceUtil.is2CameraLinked(device.deviceInfo)) {
            bitmapResult = getSnapshot1();
          }
          String fileName = FileUtils.getScreenShotName(LiveMultiFragment.this.device, LiveMultiFragment.this.mDevUID);
          LogUtils.dTag(TAG, "savePhoto2Camera bitmapResult=" + bitmapResult + ",fileName=" + fileName);
          // The success toast is posted to the UI thread only when saving into the CamAlbum folder
          // reports success.
          if (bitmapResult != null && BitmapUtil.saveImageNew(getActivity(), "CamAlbum", fileName, bitmapResult)) {
            ThreadUtils.runOnUiThread(() -> {
              IconToast.showToast(binding.rlMonitor, R.drawable.comm_ic_toast_success, ResourceUtil.getStr(R.string.player_snapshot_ok));
            });
          } else {
            LogUtils.dTag(TAG, "savePhoto fail");
          }
        }
      }.start();
    } else {
      requestPermissionWriteStorage();
    }
  }

  /**
   * 保存三镜头截图
   * 会保存三个文件，每个文件带有后缀 _1, _2, _3
   */
  public void savePhoto3Camera() {
    Log.d(TAG, "savePhoto3Camera()");
    if (device != null && !device.isConnectSuccess()) {
      return;
    }
    if (device != null && !device.isOnFirstFrame()) {
      return;
    }

    // The same permission gate as the 2-lens path applies before the background thread starts.
    if (PermissionUtil.hasSystemPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
      viewModel.isShowPermission = false;
      new Thread() {
        @Override
        public void run() {
          Bitmap bitmap1 = getSnapshot1();
          Bitmap bitmap2 = getSnapshot2();
          Bitmap bitmap3 = getSnapshot3();

          // Nothing is saved unless all three frames were captured. The toast then also needs at
          // least one saved file; a failed single save is only logged.
          if (bitmap1 != null && bitmap2 != null && bitmap3 != null) {
            // Each name is a fresh screenshot name with _1, _2 or _3 put in place of .jpg.
            // failCount counts failed saves, so a count of 3 means nothing was written.
            int failCount = 0;
            // 保存三张截图，分别添加 _1, _2, _3 后缀
            String fileName1 = FileUtils.getScreenShotName(LiveMultiFragment.this.device, LiveMultiFragment.this.mDevUID).replace(".jpg", "_1.jpg");
            if (!BitmapUtil.saveImageNew(getActivity(), "CamAlbum", fileName1, bitmap1)) {
              LogUtils.dTag(TAG, "savePhoto3Camera bitmap1 fail");
              failCount++;
            }

            String fileName2 = FileUtils.getScreenShotName(LiveMultiFragment.this.device, LiveMultiFragment.this.mDevUID).replace(".jpg", "_2.jpg");
            if (!BitmapUtil.saveImageNew(getActivity(), "CamAlbum", fileName2, bitmap2)) {
              LogUtils.dTag(TAG, "savePhoto3Camera bitmap2 fail");
              failCount++;
            }

            String fileName3 = FileUtils.getScreenShotName(LiveMultiFragment.this.device, LiveMultiFragment.this.mDevUID).replace(".jpg", "_3.jpg");
            if (!BitmapUtil.saveImageNew(getActivity(), "CamAlbum", fileName3, bitmap3)) {
              LogUtils.dTag(TAG, "savePhoto3Camera bitmap3 fail");
              failCount++;
            }

            if (failCount < 3) {
              ThreadUtils.runOnUiThread(() -> {
                IconToast.showToast(binding.rlMonitor, R.drawable.comm_ic_toast_success, ResourceUtil.getStr(R.string.player_snapshot_ok));
              });
            }
          }
        }
      }.start();
    } else {
      requestPermissionWriteStorage();
    }
  }

  @Override
  public void autoFocus() {
    // After sending the autofocus command, the marker shows over the top view for top devices and
    // the bottom view otherwise. uiHandler hides it after 3000 ms, choosing the view again at that
    // moment.
    device.advancedSettings.setAutoFocus();
    if (DeviceUtil.is2CameraTop(device.deviceInfo)) {
      binding.jiaozhunImgTop.setVisibility(View.VISIBLE);
    } else {
      binding.jiaozhunImgBottom.setVisibility(View.VISIBLE);
    }
    uiHandler.postDelayed(() -> {
      if (DeviceUtil.is2CameraTop(device.deviceInfo)) {
        binding.jiaozhunImgTop.setVisibility(View.GONE);
      } else {
        binding.jiaozhunImgBottom.setVisibility(View.GONE);
      }
    }, 3000);
  }

  @Override
  public void deInitCallback() {
    super.deInitCallback();
  }


  @Override
  public void registerRxBus() {
    super.registerRxBus();

    // Expand events are handled on the main thread, and the subscription is registered through
    // addSubscribe with the base class's other subscriptions.
    addSubscribe(RxBus.getDefault().toObservable(PlayerEventExpandStatusOpen.class)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(playerEventExtandStatusClose -> clickExpand(playerEventExtandStatusClose.isExpendStatusOpen()))
    );
  }


  private void clickExpand(boolean isExpendStatusOpen) {
    // Only a change of state animates: open to closed runs the collapse and closed to open runs
    // the expand. An event matching the current state is ignored.
    if (mIsExpendStatusOpen && !isExpendStatusOpen) {
      expandStatusCloseAnim();
    } else if (!mIsExpendStatusOpen && isExpendStatusOpen) {
      expandStatusOpenAnim();
    }
  }


  private void openCoord() {
    ViewGroup.LayoutParams layoutParams = binding.flMonitor2.getLayoutParams();
    layoutParams.height = (int) (ScreenUtils.getScreenWidth() / 16.0f * 9);
  }

  private void closeCoord() {
    ViewGroup.LayoutParams layoutParams = binding.flMonitor2.getLayoutParams();
    layoutParams.height = 0;
  }

  private void expandStatusCloseAnim() {
    LogUtils.dTag(TAG, "expandStatusCloseAnim()");
    // The flag changes before any animation runs, so events arriving during the 250 ms animation
    // already see the new state.
    mIsExpendStatusOpen = false;

    // 根据设备类型应用不同的折叠逻辑
    if (DeviceUtil.is3CameraSensor(device.deviceInfo)) {
      // 3摄像头设备：使用3eye布局折叠
      getViewModel().lastNonSingleMode = mCurrentShowMode3Eye;
      // 1 is the mode used while collapsed. The mode saved just above is passed to collapse and is
      // restored later by expandStatusOpenAnim.
      mCurrentShowMode3Eye = 1;

      int ptzViewId;
      if (device.deviceInfo.ptztype == 7) {
        ptzViewId = getThreeCameraLayout().getMainViewId();
      } else {
        ptzViewId = 0;
      }
      getThreeCameraLayout().collapse(getDisplayMetrics().widthPixels, getViewModel().lastNonSingleMode, ptzViewId);
      update3CameraPtzViewId();

    } else if (DeviceUtil.is2Camera(device.deviceInfo)) {
      // 2摄像头设备：使用垂直折叠动画
      if (DeviceUtil.is2CameraTop(device.deviceInfo)) {
        // 折叠monitor2区域
        binding.jiaozhunImgBottom.setVisibility(View.GONE);
        binding.monitor2.hideAimBtn();
        // The height is recorded before shrinking so the open animation can return to it. The
        // monitor is set GONE only once the 250 ms animation ends.
        mExpandedAnimHeight = binding.monitor2.getMeasuredHeight();
        AnimManager.animateHeightToZero(binding.flMonitor2, 250, new AnimatorListenerAdapter() {
          @Override
          public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            binding.monitor2.setVisibility(View.GONE);
          }
        });
      } else if (DeviceUtil.is2CameraDown(device.deviceInfo)) {
        // 折叠monitor1区域
        binding.jiaozhunImgTop.setVisibility(View.GONE);
        binding.monitor1.hideAimBtn();
        // Same as the top case, with monitor1 and its container taking monitor2's role.
        mExpandedAnimHeight = binding.monitor1.getMeasuredHeight();
        AnimManager.animateHeightToZero(binding.flMonitor1, 250, new AnimatorListenerAdapter() {
          @Override
          public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            binding.monitor1.setVisibility(View.GONE);
          }
        });
      }
    }
  }

  private void expandStatusOpenAnim() {
    LogUtils.dTag(TAG, "expandStatusOpenAnim()");
    mIsExpendStatusOpen = true;

    // 根据设备类型应用不同的展开逻辑
    if (DeviceUtil.is2Camera(device.deviceInfo)) {
      if (DeviceUtil.is2CameraTop(device.deviceInfo)) {
        // 展开monitor2区域
        AnimManager.animateHeightToOriginal(binding.flMonitor2, mExpandedAnimHeight, 250, new AnimatorListenerAdapter() {
          @Override
          public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
          }

          @Override
          public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            // The monitor becomes visible 5 ms after the animation starts, while its container
            // grows from zero back to mExpandedAnimHeight over 250 ms.
            ThreadUtils.runOnUiThreadDelayed(() -> binding.monitor2.setVisibility(View.VISIBLE), 5);
          }
        });
      } else if (DeviceUtil.is2CameraDown(device.deviceInfo)) {
        // 展开monitor1区域
        AnimManager.animateHeightToOriginal(binding.flMonitor1, mExpandedAnimHeight, 250, new AnimatorListenerAdapter() {
          @Override
          public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
          }

          @Override
          public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            // Same as the top case, with monitor1 becoming visible as its container grows.
            ThreadUtils.runOnUiThreadDelayed(() -> binding.monitor1.setVisibility(View.VISIBLE), 5);
          }
        });
      }
    } else if (DeviceUtil.is3CameraSensor(device.deviceInfo)) {
      // 3摄像头设备展开：使用3eye布局展开
      mCurrentShowMode3Eye = getViewModel().lastNonSingleMode;
      // Restores the mode saved at collapse. Without a prior collapse, this is whatever
      // lastNonSingleMode the view model already holds.
      getThreeCameraLayout().expand(getDisplayMetrics().widthPixels, mCurrentShowMode3Eye);

      // 更新ptz
      update3CameraPtzViewId();

    }
  }

  /**
   * 2轮鹰眼横屏下根据showMode2Eye应用布局
   * 模式7：两个画面并排显示
   * 模式6：monitor1居中全屏显示，monitor2为悬浮窗口
   */
  private void update2EyeHunterLayoutForLandscape() {
    // Params are changed in place and set again at the end. For a mode other than 6 or 7, only the
    // container heights change.
    DisplayMetrics outMetrics = getDisplayMetrics();
    FrameLayout.LayoutParams lp_monitor1 = (FrameLayout.LayoutParams) binding.monitor1.getLayoutParams();
    FrameLayout.LayoutParams lp_monitor2 = (FrameLayout.LayoutParams) binding.monitor2.getLayoutParams();

    RelativeLayout.LayoutParams lp_container_monitor1 = (RelativeLayout.LayoutParams) binding.flMonitor1.getLayoutParams();
    RelativeLayout.LayoutParams lp_container_monitor2 = (RelativeLayout.LayoutParams) binding.flMonitor2.getLayoutParams();
    lp_container_monitor1.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
    lp_container_monitor2.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
    // =========================
    SafeArea safeArea = ScreenSafeAreaHelper.getSafeArea(getActivity());
    LogUtils.dTag(TAG, "safeArea.width=" + safeArea.width + " safeArea.height=" + safeArea.height);

    int screenWidth = Math.max(safeArea.width, safeArea.height);
    int screenHeight = ScreenUtils.getScreenHeight();


    switch (viewModel.showMode2Eye.get()) {
      //双镜头，横屏两个画面并排展示
      case 7:
        // =========================================================
        lp_container_monitor1.addRule(RelativeLayout.CENTER_VERTICAL);
        lp_container_monitor2.addRule(RelativeLayout.CENTER_VERTICAL);

        LogUtils.dTag(TAG,
                "BarUtils.getStatusBarHeight()=" + BarUtils.getStatusBarHeight() +
                        " mStatusBarHeightPortrait=" + mStatusBarHeightPortrait +
                        " getActualAvailableScreenWidth()=" + ScreenUtil.getActualAvailableScreenWidth(mStatusBarHeightPortrait) +
                        " outMetrics.widthPixels=" + outMetrics.widthPixels + " lp_monitor1.width=" + lp_monitor1.width);

        LogUtils.dTag(TAG, "getActualAvailableScreenWidth()=" + ScreenUtil.getActualAvailableScreenWidth(mStatusBarHeightPortrait));
        LogUtils.dTag(TAG, "getLandAvailableWidth()=" + ScreenUtil.getLandAvailableWidth(getActivity()));
        LogUtils.dTag(TAG, "ScreenSafeAreaHelper.getSafeArea() safeArea.width=" + ScreenSafeAreaHelper.getSafeArea(getActivity()).width);

        // The 10 dp gap is converted to pixels, for example 30 px at density 3. With 2300 px
        // available, each view gets (2300 - 30) / 2 = 1135 px and a height of 1135 / 16 * 9 = 638
        // px, and monitor2 starts at 1135 + 30 = 1165.
        int spBetweenLeftAndRight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        int screenWidth1 = ScreenUtil.getActualAvailableScreenWidth(mStatusBarHeightPortrait) - spBetweenLeftAndRight;

        LogUtils.dTag(TAG,
                "BarUtils.getStatusBarHeight()=" + BarUtils.getStatusBarHeight() +
                        " mStatusBarHeightPortrait=" + mStatusBarHeightPortrait +
                        " screenWidth=" + screenWidth1 +
                        " outMetrics.widthPixels=" + outMetrics.widthPixels + " lp_monitor1.width=" + lp_monitor1.width);
        int widthHalf = screenWidth1 / 2;
        // 修改 monitor1 宽度
        lp_monitor1.width = widthHalf;
        lp_monitor1.height = (int) (widthHalf / 16.0F * 9);
        lp_monitor1.leftMargin = 0;
        lp_monitor1.topMargin = 0;
        lp_monitor1.gravity = Gravity.CENTER_VERTICAL;
        // 修改 monitor2 宽度
        lp_monitor2.width = widthHalf;
        lp_monitor2.height = (int) (widthHalf / 16.0F * 9);
        lp_monitor2.leftMargin = widthHalf + spBetweenLeftAndRight;
        lp_monitor2.topMargin = 0;
        lp_monitor2.gravity = Gravity.CENTER_VERTICAL;
        // =========================================================
        break;
      //双镜头，全屏窗口在下层，悬浮窗口在上层
      case 6:
        // 单区域模式居中显示
        // =========================================================
        lp_container_monitor1.removeRule(RelativeLayout.CENTER_VERTICAL);
        // Mode 6 repeats fullScreenUI's landscape sizing: monitor1 fills the height at 16:9,
        // capped to the app width, and monitor2 sits at monitor1's right edge, drawn above it.
        lp_container_monitor2.removeRule(RelativeLayout.CENTER_VERTICAL);

        // 修改 monitor1 宽度
        lp_monitor1.width = (int) ((screenHeight * 16.0f) / 9);
        lp_monitor1.height = screenHeight;
        if (lp_monitor1.width > ScreenUtils.getAppScreenWidth()) {
          lp_monitor1.width = ScreenUtils.getAppScreenWidth();
        }
        lp_monitor1.leftMargin = 0;
        lp_monitor1.topMargin = 0;
        lp_monitor1.gravity = Gravity.CENTER_HORIZONTAL;

        // The first container is put back at the bottom of the drawing order because
        // switchFloatingViewType may have moved another container there.
        ViewUtils.moveToViewTreeZOrderBottom(binding.flMonitor1);
        binding.monitor1.getGLViewFloat2Click().getTextureView().setZOrderOnTop(false);
        binding.monitor2.getGLViewFloat2Click().getTextureView().setZOrderOnTop(true);
        // 修改 monitor2 宽度
        lp_monitor2.width = (int) ResourceUtil.getDimen(R.dimen.dp_512);
        lp_monitor2.height = (int) ResourceUtil.getDimen(R.dimen.dp_288);
        lp_monitor2.leftMargin = screenWidth - (screenWidth - lp_monitor1.width) / 2 - lp_monitor2.width;
        lp_monitor2.topMargin = 0;
        lp_monitor2.gravity = Gravity.NO_GRAVITY;
        // =========================================================
        break;
    }

    // 应用布局参数
    binding.monitor1.setLayoutParams(lp_monitor1);
    binding.monitor2.setLayoutParams(lp_monitor2);

  }


}
