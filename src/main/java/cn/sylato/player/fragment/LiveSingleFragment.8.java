package cn.sylato.player.fragment;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import androidx.databinding.ViewDataBinding;
import cn.sylato.bean.DeviceInfo;
import cn.sylato.mv.data.busevent.PlayerEventShowCalibration;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.player.R;
import cn.sylato.player.base.BasePlayerFragment;
import cn.sylato.player.bean.OfflineReason;
import cn.sylato.player.databinding.PlayerFragmentLiveSingleBinding;
import cn.sylato.player.manager.CtrlBarDataManager;
import cn.sylato.player.util.AutoSleepTimerManager;
import cn.sylato.player.util.PlayerUtils;
import cn.sylato.player.util.ReportUtils;
import cn.sylato.player.viewmodel.LiveSingleFragmentViewModel;
import cn.sylato.util.ResourceUtil;
import cn.sylato.util.SharedPreferencesMaganger;
import cn.sylato.util.StringUtils;
import cn.sylato.view.IconToast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cysatec.Device;
import com.cysatec.deviceHandle.DeviceUtil;
import com.cysatec.interfaceManager.P4P_clientFrameInfoCB_Interface;
import com.cysatec.widget.DialogUtil;
import com.blankj.utilcode.util.LogUtils;
import com.guide.lib.GuideViewBundle;
import com.guide.lib.GuideViewFragment;
import com.sylato.vr.GLView;
import java.util.ArrayList;

public class LiveSingleFragment<V extends ViewDataBinding, VM extends LiveSingleFragmentViewModel> extends
    BasePlayerFragment<PlayerFragmentLiveSingleBinding, LiveSingleFragmentViewModel> implements
    GLView.GLClickListener, P4P_clientFrameInfoCB_Interface {

  /**
   * Suffixing the hex identity hash keeps log lines from different instances apart, and getClass()
   * puts a subclass's own name in the tag.
   */
  private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
  protected PtzFragment ptzFragment;
  protected Handler uiHandler;
  Handler commandTimeOutHandler;
  Dialog mAutoSleepDialog;
  protected String mDevUID;
  protected Dialog pIRtipDialog;
  long popupWindowTime;
  private boolean isShowingUpGradeDialog;
  protected DeviceInfo mDevice = null;
  private Dialog mCalibrationTipDialog;
  protected Device device;

  public void showAutoSleepDialog() {
    String str;
    LogUtils.dTag(TAG, "showAutoSleepDialog()");
    // The dialog is dropped only when a view model exists and is inactive; with no view model the
    // dialog still shows.
    if (this.viewModel != null && !this.viewModel.isOnActive) {
      return;
    }

    String string = getString(R.string.setting_online_time_over_power_and_flow_tip);
    // Long-power devices get the flow-only tip, and all others get the tip that mentions both
    // power and flow.
    if (this.device.deviceInfo.isLongPowerDevice) {
      str = getString(R.string.setting_online_time_over_flow_tip);
    } else {
      str = string;
    }

    this.mAutoSleepDialog =
        DialogUtil.getInstance().showCommTipDialog(getContext(), 0, null, str, getString(R.string.comm_exit),
            getString(R.string.comm_continue), ResourceUtil.getColor(getContext(), R.color.skin_color_primary_blue_00c2f3),
            view -> {
              LiveSingleFragment.this._lambda$showAutoSleepDialog$56(view);
            },
            view -> {
              LiveSingleFragment.this._lambda$showAutoSleepDialog$57(view);
            });
  }

  public void showCalibration(boolean z, int i) {
    LogUtils.dTag(TAG, "showCalibration() step:" + i);
    if (!this.viewModel.isOnActive) {
      return;
    }
    // Step 6 means calibration is running: the overlay and a loading tip stay up until step 7 or 8
    // arrives.
    if (i == 6) {
      RxBus.getDefault().post(new PlayerEventShowCalibration(6));
      ((PlayerFragmentLiveSingleBinding) this.binding).jiaozhunImgTop.setVisibility(View.VISIBLE);
      ((PlayerFragmentLiveSingleBinding) this.binding).centerTipView.setText(R.drawable.player_comm_pb_little_loading, true,
          R.string.player_af_calibrating);
      ((PlayerFragmentLiveSingleBinding) this.binding).centerTipView.setVisibility(View.VISIBLE);
    }
    // Step 7 is the success path. It records the calibration state on the device, resets the PTZ
    // step counter and clears the overlay shown at step 6.
    if (i == 7) {
      RxBus.getDefault().post(new PlayerEventShowCalibration(7));
      this.device.advancedSettings.setPtzLinkCalibration(5);
      if (this.ptzFragment != null) {
        this.ptzFragment.calibrationStep = 0;
      }
      ((PlayerFragmentLiveSingleBinding) this.binding).jiaozhunImgTop.setVisibility(View.GONE);
      ((PlayerFragmentLiveSingleBinding) this.binding).centerTipView.setVisibility(View.GONE);
      IconToast.showToast(((PlayerFragmentLiveSingleBinding) this.binding).rlMonitor, R.drawable.comm_ic_toast_success,
          ResourceUtil.getStr(R.string.player_af_calibration_successfully));
      // The auto-sleep timer is restarted only for devices with isLiveControl == 1, and the same
      // check appears in step 8.
      if (this.device.deviceInfo.isLiveControl == 1) {
        AutoSleepTimerManager.getInstance().startTimer("showCalibration() step 7", true);
      }
    }
    // Step 8 is the failure path. It clears the same overlay and counter as step 7 but does not
    // touch the device's calibration setting.
    if (i == 8) {
      RxBus.getDefault().post(new PlayerEventShowCalibration(8));
      if (this.ptzFragment != null) {
        this.ptzFragment.calibrationStep = 0;
      }
      ((PlayerFragmentLiveSingleBinding) this.binding).jiaozhunImgTop.setVisibility(View.GONE);
      ((PlayerFragmentLiveSingleBinding) this.binding).centerTipView.setVisibility(View.GONE);
      IconToast.showToast(((PlayerFragmentLiveSingleBinding) this.binding).rlMonitor, R.drawable.comm_ic_toast_fail,
          ResourceUtil.getStr(R.string.player_af_calibration_failed));
      if (this.device.deviceInfo.isLiveControl == 1) {
        AutoSleepTimerManager.getInstance().startTimer("showCalibration() step 8", true);
      }
    }
  }

  public void showGuideDialog() {
    // The guide is not stacked over an open calibration tip dialog or while an upgrade dialog is
    // showing.
    if (this.mCalibrationTipDialog == null || !mCalibrationTipDialog.isShowing()) {
      if (!isShowingUpGradeDialog) { //在升级的时候不显示指导引导
        // The guide runs only in portrait and only while the "GUIDE_LIVE" flag still asks for it.
        if (!isPortrait() || !SharedPreferencesMaganger.isNeedGuile(getContext(), "GUIDE_LIVE")) {
          return;
        }
        // The flag is set before the guide is built, so the guide will not show again even if it
        // never finishes.
        SharedPreferencesMaganger.setGuilded(getContext(), "GUIDE_LIVE");
        ((PlayerFragmentLiveSingleBinding) this.binding).layoutBriSeekbar.briSeekbarLl.setVisibility(View.VISIBLE);
        ((PlayerFragmentLiveSingleBinding) this.binding).layoutVolSeekbar.volSeekbarLl.setVisibility(View.VISIBLE);

        ((PlayerFragmentLiveSingleBinding) this.binding).ctrlBarTop.setIsGuiding(true);
        ((PlayerFragmentLiveSingleBinding) this.binding).ctrlBarTop.setVisibility(View.VISIBLE);
        View vol = View.inflate(getContext(), R.layout.guideview_bottom_left, null);
        View bri = View.inflate(getContext(), R.layout.guideview_bottom_left, null);

        GuideViewFragment.Builder builder = new GuideViewFragment.Builder();

        builder.setGuideViewClickListener(new GuideViewFragment.GuideViewClickListener() {
          @Override
          public void onDismiss() {
            LogUtils.dTag(LiveSingleFragment.getLogTag(LiveSingleFragment.this), "GuideViewFragment onDismiss()");
            // Removing before re-posting leaves a single message 202 queued, due 3000 ms after
            // dismissal.
            uiHandler.removeMessages(202);
            uiHandler.sendEmptyMessageDelayed(202, 3000);

            ((PlayerFragmentLiveSingleBinding) binding).ctrlBarTop.setIsGuiding(false);
            ((PlayerFragmentLiveSingleBinding) binding).ctrlBarTop.setVisibility(View.VISIBLE);
            onLiveGuideDismiss();
          }

          @Override
          public void onGuideViewSkip() {
          }

          @Override
          public void onGuideViewOnclick() {
          }
        });

        GuideViewBundle g = new GuideViewBundle.Builder()
            .setTargetView(((PlayerFragmentLiveSingleBinding) this.binding).layoutBriSeekbar.briSeekbarLl)
            .setOutlineType(2) //设置引导区域样式
            .setHintView(bri, bri.findViewById(R.id.textView),
                getString(R.string.player_guide_live_light_tips))
            .setDismissOnClicked(true)
            .setTransparentSpace((int) getResources().getDimension(R.dimen.dp_8),
                (int) getResources().getDimension(R.dimen.dp_8),
                (int) getResources().getDimension(R.dimen.dp_8),
                (int) getResources().getDimension(R.dimen.dp_8))
            .setHintViewDirection(4)
            .setHintViewMargin((int) getResources().getDimension(R.dimen.dp_27), 0, 0, 0)//设置偏移值
            .setImageViewMargin(0, 0, 0, 0)
            .setTextViewMargin(0, 0, 0, 0)
            .setSkipBtnPosition(6)
            .build();
        builder.addGuidViewBundle(g);

        GuideViewBundle volB = new GuideViewBundle.Builder()
            .setTargetView(((PlayerFragmentLiveSingleBinding) this.binding).layoutVolSeekbar.volSeekbarLl)
            .setOutlineType(2) //设置引导区域样式
            .setHintView(vol, vol.findViewById(R.id.textView), getString(R.string.player_guide_live_vloum_tips))
            .setDismissOnClicked(true)
            .setTransparentSpace((int) getResources().getDimension(R.dimen.dp_8),
                (int) getResources().getDimension(R.dimen.dp_8),
                (int) getResources().getDimension(R.dimen.dp_8),
                (int) getResources().getDimension(R.dimen.dp_8))
            .setHintViewDirection(4)
            .setHintViewMargin((int) getResources().getDimension(R.dimen.dp_193), 0, 0, 0)//设置偏移值
            .setImageViewMargin(0, 0, 0, 0)
            .setTextViewMargin(0, 0, 0, 0)
            .setSkipBtnPosition(6)
            .build();
        builder.addGuidViewBundle(volB);


        //顶层控件引导
        ArrayList<String> ctrlGuideList = ((PlayerFragmentLiveSingleBinding) this.binding).ctrlBarTop.guideViewList;
        // Each list index is also used as the child index in ctrlBarTop.rootView, so guideViewList
        // must stay in the same order as the bar's children.
        for (int i = 0; i < ctrlGuideList.size(); i++) {
          String text = CtrlBarDataManager.getCtrlBarGuideText(ctrlGuideList.get(i));
          // Entries with no guide text are skipped, but the index still advances, so later entries
          // keep their own child position.
          if (StringUtils.isEmpty(text)) {
            continue;
          }
          boolean isLeft = false;
          // Positions 0 and 1 get the left-hand hint layout, direction 4 and a left margin. Every
          // later position gets the right-hand layout, direction 1 and a right margin.
          if (i <= 1) {
            isLeft = true;
          }
          View ctrlBarView;
          if (isLeft) {
            ctrlBarView = View.inflate(getContext(), R.layout.guideview_bottom_left, null);
          } else {
            ctrlBarView = View.inflate(getContext(), R.layout.guideview_bottom_right, null);
          }
          // The outline targets the first child of each bar cell rather than the cell itself.
          GuideViewBundle viewBundle = new GuideViewBundle.Builder()
              .setTargetView(
                  ((ViewGroup) ((PlayerFragmentLiveSingleBinding) this.binding).ctrlBarTop.rootView.getChildAt(i)).getChildAt(
                      0)).setOutlineType(2) //设置引导区域样式
              .setHintView(ctrlBarView, ctrlBarView.findViewById(R.id.textView), text)
              .setDismissOnClicked(true)
              .setTransparentSpace((int) getResources().getDimension(R.dimen.dp_9),
                  (int) getResources().getDimension(R.dimen.dp_9),
                  (int) getResources().getDimension(R.dimen.dp_9),
                  (int) getResources().getDimension(R.dimen.dp_9))
              .setHintViewDirection(isLeft ? 4 : 1)
              .setHintViewMargin(isLeft ? (int) getResources().getDimension(R.dimen.dp_40) : 0, 0,
                  isLeft ? 0 : (int) getResources().getDimension(R.dimen.dp_40), 0)
              .setImageViewMargin(0, 0, 0, 0)
              .setTextViewMargin(0, 0, 0, 0)
              .setSkipBtnPosition(PlayerUtils.isSkipEnableShowAtBottomForCtrlBarTop(this.device.deviceInfo) ?
                  6 : 5)
              .build();
          builder.addGuidViewBundle(viewBundle);
        }

        //底层控件引导
        ArrayList<String> ctrlBottomGuideList = ((PlayerFragmentLiveSingleBinding) this.binding).ctrlBarBottom.guideViewList;
        // This is the same index-aligned scheme as the top bar, applied to ctrlBarBottom, with a
        // dp_44 margin instead of dp_40.
        for (int i = 0; i < ctrlBottomGuideList.size(); i++) {
          String text = CtrlBarDataManager.getCtrlBarGuideText(ctrlBottomGuideList.get(i));
          if (StringUtils.isEmpty(text)) {
            continue;
          }
          boolean isLeft = false;
          if (i <= 1) {
            isLeft = true;
          }
          View ctrlBarView;
          if (isLeft) {
            ctrlBarView = View.inflate(getContext(), R.layout.guideview_bottom_left, null);
          } else {
            ctrlBarView = View.inflate(getContext(), R.layout.guideview_bottom_right, null);
          }
          GuideViewBundle viewBundle = new GuideViewBundle.Builder()
              .setTargetView(((ViewGroup) ((PlayerFragmentLiveSingleBinding) this.binding).ctrlBarBottom.rootView.getChildAt(
                  i)).getChildAt(0)).setOutlineType(2) //设置引导区域样式
              .setHintView(ctrlBarView, ctrlBarView.findViewById(R.id.textView), text)
              .setDismissOnClicked(true)
              .setTransparentSpace((int) getResources().getDimension(R.dimen.dp_9),
                  (int) getResources().getDimension(R.dimen.dp_9),
                  (int) getResources().getDimension(R.dimen.dp_9),
                  (int) getResources().getDimension(R.dimen.dp_9))
              .setHintViewDirection(isLeft ? 4 : 1)
              .setHintViewMargin(isLeft ? (int) getResources().getDimension(R.dimen.dp_44) : 0, 0,
                  isLeft ? 0 : (int) getResources().getDimension(R.dimen.dp_44), 0)
              .setImageViewMargin(0, 0, 0, 0)
              .setTextViewMargin(0, 0, 0, 0)
              .setSkipBtnPosition(PlayerUtils.isSkipEnableShowAtBottomForCtrlBarBottom(this.device.deviceInfo) ?
                  6 : 5)
              .build();
          builder.addGuidViewBundle(viewBundle);
        }

        addAimGuideViewBundle(builder);

        // Because the guide is not cancelable, only the guide's own dismissal reaches onDismiss,
        // which restores the top bar and schedules message 202.
        builder.setCancelable(false);
        GuideViewFragment guideViewFragment = builder.build();
        guideViewFragment.show(getActivity().getSupportFragmentManager(), "live");
      }
    }
  }

  public void showIccidInvalidDialogDialog(String iccid_invalid_temp) {
    DialogUtil.getInstance().showCommTipDialog(getContext(), null, iccid_invalid_temp, null, getString(R.string.comm_ok), null,
        view -> {
          LiveSingleFragment.this._lambda$showIccidInvalidDialogDialog$33(view);
        });
  }

  /**
   * 联系我们= =
   */
  public void showIccidInvalidDialogDialogContactUs(String iccid_invalid_temp) {
    DialogUtil.getInstance().showCommTipDialog(getContext(), null, iccid_invalid_temp, getString(R.string.comm_ok),
        getString(R.string.comm_my_contact_us),
        view -> {
          LiveSingleFragment.this._lambda$showIccidInvalidDialogDialogContactUs$34(view);
        },
        view -> {
          LiveSingleFragment.this._lambda$showIccidInvalidDialogDialogContactUs$35(view);
        });
  }


  /**
   * 最大连接数提示= =
   */
  public void showMaxLimitDialog() {
    DialogUtil.getInstance().showCommTipDialog(getContext(), getString(R.string.player_live_connect_maxlimit),
        getString(R.string.comm_ok), view -> {
      LiveSingleFragment.this._lambda$showMaxLimitDialog$38(view);
    });
  }

  public void showOfflineReason0Dialog(OfflineReason offlineReason) {
    // Since && binds tighter than ||, the dialogs are suppressed only for a non-null device that
    // is a pet recorder or an in-car AOV device.
    if (device == null || !DeviceUtil.isPetRecorder(this.device.deviceInfo) && !DeviceUtil.isAOVInCar(this.device.deviceInfo)) {
      LogUtils.dTag("showOfflineReason0", "offlineReason:" + offlineReason.toString());
      // Status 3 offers a recharge button that opens the data plan page with PAY_TYPE 1. Status 1
      // shows a fault dialog, and any other status shows nothing.
      if (offlineReason.getStatus() == 3) {
        DialogUtil.getInstance()
            .showCommTipDialog(getContext(), null, offlineReason.getReason(), getString(R.string.comm_ok),
                getString(R.string.comm_setting_4g_recharge), null, new View.OnClickListener() {
                  public void onClick(View v) {
                    ARouter.getInstance()
                        .build("/pay/main/data_plan")
                        .withString("uid", LiveSingleFragment.this.device.getUid())
                        .withString("iccid", LiveSingleFragment.this.device.deviceInfo.iccid)
                        .withString("name", LiveSingleFragment.this.device.deviceInfo.nickName)
                        .withBoolean("isNoAdd", false)
                        .withInt("PAY_TYPE", 1)
                        .navigation();
                  }
                });
      } else if (offlineReason.getStatus() == 1) {
        // For 4G devices the second button opens the "AfterSales" IM group instead of the generic
        // offline fault dialog.
        if (DeviceUtil.is4GDevice(this.device.deviceInfo)) {
          DialogUtil.getInstance()
              .showCommTipDialog(getContext(), null, offlineReason.getReason(), getString(R.string.comm_ok),
                  getString(R.string.comm_my_contact_us), null, new View.OnClickListener() {
                    public void onClick(View v) {
                      LiveSingleFragment.this.viewModel.getIMGroup(LiveSingleFragment.this.getActivity(),
                          LiveSingleFragment.this.device.getUid(), LiveSingleFragment.this.device.deviceInfo.nickName,
                          "AfterSales");
                    }
                  });
        } else {
          DialogUtil.getInstance()
              .showOfflineFaultDialog(getContext(), offlineReason.getReason(), view -> {
                LiveSingleFragment.this._lambda$showOfflineReason0Dialog$58(view);
              }, view -> {
                LiveSingleFragment.this._lambda$showOfflineReason0Dialog$59(offlineReason, view);
              });
        }
      }
    }
  }

  public void showPIRTipDialog(boolean isWarning) {
    LogUtils.dTag(TAG, "showPIRtipDialog()");
    // While a PIR tip dialog is already showing, further calls do nothing, so at most one is on
    // screen.
    if (this.pIRtipDialog == null || !this.pIRtipDialog.isShowing()) {
      String tip = getString(R.string.comm_freq_pir_info_tip);
      if (isWarning) {
        tip = getString(R.string.comm_freq_pir_warn_tip);
      }
      // The time is in whole seconds and is reported with every log entry from this dialog.
      this.popupWindowTime = System.currentTimeMillis() / 1000;
      // A copy is needed because tip may be reassigned above, and the inner listener can only
      // capture an effectively final variable.
      String finalTip = tip;
      this.pIRtipDialog = DialogUtil.getInstance().showCommTipDialog(getContext(), tip, getString(R.string.comm_ok),
          new View.OnClickListener() {
            public void onClick(View v) {
              // Only the warning variant turns PIR off on OK, and only when a device is attached.
              // Otherwise the click is just logged.
              if (isWarning && LiveSingleFragment.this.device != null) {
                int result;
                // Devices with uboxProNewFunction == 0 use the setPir command, and all others use
                // the front PIR toggle.
                if (LiveSingleFragment.this.device.deviceInfo.uboxProNewFunction == 0) {
                  result = LiveSingleFragment.this.device.advancedSettings.setPir(LiveSingleFragment.this.mDevUID, 0,
                      LiveSingleFragment.this.getContext());
                } else {
                  result = LiveSingleFragment.this.device.advancedSettings.setFrontPirToggle(0);
                }
                // A non-negative result means the command went out. Reporting is then handed to
                // commandTimeOutHandler as message 20, carrying the tip and the result, after 2000
                // ms.
                if (result >= 0) {
                  Message obj = new Message();
                  obj.obj = finalTip;
                  obj.what = 20;
                  obj.arg1 = result;
                  LiveSingleFragment.this.commandTimeOutHandler.sendMessageDelayed(obj, 2000L);
                  return;
                }
                // A negative result is logged at once, with code 20 formatted as "0x14" and the
                // failing result.
                ReportUtils.updateLog("is_freq_pir", finalTip, null,
                    String.format("0x%02x", 20), result, null, LiveSingleFragment.this.mDevUID,
                    LiveSingleFragment.this.mDevice.battery, LiveSingleFragment.this.popupWindowTime,
                    LiveSingleFragment.this.mDevice.pir_freq_types);
                return;
              }
              // Non-warning tips, or warnings with no device, are logged without command code or
              // result.
              ReportUtils.updateLog("is_freq_pir", finalTip, null, null, null, null, LiveSingleFragment.this.mDevUID,
                  LiveSingleFragment.this.mDevice.battery, LiveSingleFragment.this.popupWindowTime,
                  LiveSingleFragment.this.mDevice.pir_freq_types);
            }
          });
    }
  }

}
