/*
 * Drives the screen shown while a 4G camera is being connected and bound, whether plain,
 * Bluetooth-assisted or relay, and routes the user on according to the outcome. onCreate copies
 * the launch Intent extras into a keyed view model and sets up the animated guide.
 * initViewObservable then subscribes to the view model's LiveData, and each emission either
 * updates the progress text or opens a dialog or another page. The dialog fields showTipDialog and
 * comfirmCongraDialog are shared by all handlers, so a dialog already on screen either blocks a
 * new one or is dismissed first. Most exits release the sound player before finishing.
 */
package cn.sylato.device.ui.connect;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.lifecycle.ViewModelProviders;

import cn.sylato.activity.feedback.IMUtil;
import cn.sylato.bean.DeviceInfo;
import cn.sylato.bean.LocalInfo;
import cn.sylato.bean.json.BindIssueJsonBean;
import cn.sylato.bean.result.ResultImGroupsItem;
import cn.sylato.constant.HomeConstant;
import cn.sylato.device.BR;
import cn.sylato.device.R;
import cn.sylato.device.ble.BleManager;
import cn.sylato.device.data.AddevConfig;
import cn.sylato.device.repository.DeviceViewModelFactory;
import cn.sylato.device.ui.apn.ApnInfoActivity;
import cn.sylato.device.ui.base.BaseDevActivity;
import cn.sylato.device.ui.result.AddevResultFailCheckActivity;
import cn.sylato.device.ui.result.AddevResultTimeOutActivity;
import cn.sylato.device.util.AddDeviceConnectTracker;
import cn.sylato.device.util.SetupDialogUtil;
import cn.sylato.util.ActivityManager;
import cn.sylato.util.SetupUtil;
import cn.sylato.util.SoundPoolUtil;
import cn.sylato.util.StringUtils;
import cn.sylato.util.UbiaUtil;
import cn.sylato.widget.CommToastUtil;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.cysatec.Device;
import com.cysatec.widget.DialogUtil;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.bumptech.glide.Glide;
import com.sylato.alexa.alexaoauth2.AlexaUtil;
import com.sylato.alexa.alexaoauth2.Util;
import com.eldania.uboxpro.databinding.AddevActivityConnectFourBinding;

@Route(path = "/device/search")
public class AddevConnectFourActivity extends BaseDevActivity<AddevActivityConnectFourBinding, AddevConnectFourViewModel> {

    /**
     * The identity hash in hex makes log lines from separate instances of this screen
     * distinguishable.
     */
    private final String TAG = "ConnectFourAct@" + Integer.toHexString(hashCode());
    /**
     * Each handler that opens a generic tip checks isShowing on this field first, so tips never
     * stack. Some handlers return early when it is showing; others dismiss it before showing their
     * own dialog.
     */
    private Dialog showTipDialog;// 通用提示弹窗
    /**
     * Holds whichever success-stage dialog is current: congratulations, eSIM switch, relay eSIM,
     * recharge, Alexa link, trial offer or region warning.
     */
    private Dialog comfirmCongraDialog;// 添加成功
    private Dialog showNoFeeDialog;// 流量过期提示
    /**
     * Placeholder size; initView replaces it with the pixel size computed by getPicWidth before
     * the GIF is loaded.
     */
    private int picWidthHeight = 500;
    private Handler uiHandler = new Handler();

    static {
        // Runs once when the class is first initialised; if the native library cannot be found,
        // class loading fails with UnsatisfiedLinkError.
        System.loadLibrary("voiceRecog");
    }


    @Override
    public void back(View view) {
        // The toolbar back button passes true, so a user-initiated back is reported as a cancel.
        doBackFinish(true);
    }



    private void doBackFinish() {
        doBackFinish(false);
    }

    /**
     * UbiaUtil.isDoubleClick drops a rapid second call entirely, so the screen is not finished
     * twice. Only user backs pass true and report the cancel; navigation exits use the no-arg
     * overload and skip the report.
     */
    private void doBackFinish(boolean isBack) {
        if (UbiaUtil.isDoubleClick()) {
            return;
        }
        if (isBack) {
            viewModel.reportUserCancel();
        }
        SoundPoolUtil.getInstance().releasePlayer();
        viewModel.backToFinsh();
        finish();
    }

    @Override
    public AddevConnectFourViewModel initViewModel() {
        // The key combines the class name, requestId, token, uid and is4G. Each add attempt
        // therefore gets its own ViewModel entry, and the same key returns the retained instance
        // after a configuration change.
        String key = AddDeviceConnectTracker.viewModelKey(AddevConnectFourViewModel.class.getName(), getIntent().getStringExtra("requestId"), getIntent().getStringExtra("token"), getIntent().getStringExtra("uid"), getIntent().getBooleanExtra("is4G", true));
        DeviceViewModelFactory factory = DeviceViewModelFactory.getInstance(getApplication());
        return ViewModelProviders.of(this, factory).get(key, AddevConnectFourViewModel.class);
    }


    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.addev_activity_connect_four;
    }

    @Override
    public int initVariableId() {
        // Binding variable id under which the layout receives the view model.
        return BR.ConnectWirelessVM;
    }

    @Override
    public void initViewObservable() {

        // Observers are bound to this activity's lifecycle, so they stop delivering once it is
        // destroyed.
        observeBindIssue();
        viewModel.checkBle4GP4pData.observe(this, data -> {
            boolean isOk = (boolean) data;
            checkBle4GP4pIsOk(isOk);
        });
        viewModel.processcountData.observe(this, data -> {
            // Progress updates are dropped while the screen is not active; a value of 45 is shown
            // as "45%".
            if (!isOnActive) {
                return;
            }
            binding.ivRotateCircleProcess.setText(data + "%");
        });
        observaTipDialog();

    }


    private void checkBle4GP4pIsOk(boolean value) {
    }

    /**
     * Static entry used by the anonymous click listener in the Alexa dialog to reach the private
     * exit path.
     */
    public static void returnToMainPage(AddevConnectFourActivity connectFourActivity) {
        connectFourActivity.checkGotoMainPage();
    }

    /**
     * Order of the exit: report the home exit, release the BLE task (only in BLE mode), stop
     * sounds, and only then navigate to the main page.
     */
    private void checkGotoMainPage() {
        viewModel.reportHomeExit();
        if (viewModel.isBle) {
            viewModel.releaseBleTask();
        }
        SoundPoolUtil.getInstance().releasePlayer();
        gotoMain();
    }

    /**
     * Despite the variable name, every measure is taken from heightPixels. The method computes the
     * height in dp, the physical height in inches (height / ydpi) and the height-to-width ratio.
     * Example: a 2400×1080 px screen at density 3.0 with ydpi 400 gives 800 dp, 6 in and a ratio
     * of 2.22. That fails every test in the first two tiers, so the result is dp_520.
     */
    private int getPicWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = getWindowManager();
        wm.getDefaultDisplay().getRealMetrics(dm);
        float width = dm.heightPixels;// 屏幕高（像素，如：1280px）
        float density = width / dm.density; // 屏幕高（dp，如：800dp）
        float screenInches = width / dm.ydpi; // 屏幕尺寸（寸，如：5inch）
        float hwRatio = width / dm.widthPixels; // 屏幕宽高比（如：16：9）
        int picSize;
        // Conditions in a tier are ORed, so a single small measure is enough to drop to the
        // smaller size. For example, 1920 px at density 3.0 is 640 dp, which selects dp_400
        // whatever the other two measures are.
        if (density <= 640 || screenInches < 4.45f || hwRatio < 1.78f) {
            picSize = R.dimen.dp_400;
        } else if (density <= 760 || screenInches < 4.56f || hwRatio < 1.9f) {
            picSize = R.dimen.dp_480;
        } else {
            picSize = R.dimen.dp_520;
        }

        // Converts the chosen dimension resource to whole pixels for the current display.
        return getResources().getDimensionPixelSize(picSize);
    }


    // 跳转APN信息页面
    private void gotoApnInfo() {
        // Forwards the current uid, default password, package and APN issue to the APN info page,
        // with the user fixed to "admin".
        Intent intent = new Intent(this, ApnInfoActivity.class);
        intent.putExtra("uid", viewModel.selectUidStr);
        intent.putExtra("devpwd", viewModel.defaultPwd);
        intent.putExtra("pkg", viewModel.pkg);
        intent.putExtra("is4G", true);
        intent.putExtra("user", "admin");
        intent.putExtra("issues", viewModel.issues);
        // The timeout flag is added only for the "apn_ctnet" issue, the same value that sends
        // goTimeOutDialog here.
        if ("apn_ctnet".equals(viewModel.issues)) {
            intent.putExtra("timeout", true);
        }
        intent.putExtra("apn", viewModel.apn);

        startActivity(intent);
        // Leaves through the no-arg overload, so this navigation is not reported as a user cancel.
        doBackFinish();
    }

    // 跳转到添加失败结果页面
    private void gotoFailInfoPage() {
        Intent mIntent = new Intent();

        // SetupUtil decides from the saved log error code which of the two failure pages fits.
        if (SetupUtil.isUpdateLogCodeInFail(viewModel.uplogErrorCodeGuide)) {
            mIntent.setClass(this, AddevResultFailCheckActivity.class);
        } else {
            mIntent.setClass(this, AddevResultTimeOutActivity.class);
        }
        Bundle bundle = new Bundle();
        // The local-info bundle is attached only when present; without it the page gets no "local"
        // extra.
        if (viewModel.localInfo != null) {
            bundle.putSerializable("local", viewModel.localInfo);
            mIntent.putExtras(bundle);
        }
        mIntent.putExtra("ErrorCode", viewModel.uplogErrorCodeGuide);
        // Uid fallback: the selected uid first, then the connected device's uid. If both are
        // missing, no "uid" extra is sent.
        if (!TextUtils.isEmpty(viewModel.selectUidStr)) {
            mIntent.putExtra("uid", viewModel.selectUidStr);
        } else if (viewModel.currDevice != null && viewModel.currDevice.getUid() != null) {
            mIntent.putExtra("uid", viewModel.currDevice.getUid());
        }
        mIntent.putExtra("pkg", viewModel.pkg);
        mIntent.putExtra("is4G", true);
        mIntent.putExtra("isBle", viewModel.isBle);
        mIntent.putExtra("tempToken", viewModel.addDeviceTempToken);
        mIntent.putExtra("requestId", viewModel.addDeviceRequestId);
        mIntent.putExtra("pmn", viewModel.pmn);
        mIntent.putExtra("isRelay", false);
        mIntent.putExtra("isRelay4G", viewModel.isRelay4G);
        if (!TextUtils.isEmpty(viewModel.devName)) {
            mIntent.putExtra("devName", viewModel.devName);
        }
        // AddevConfig is a shared singleton that the next page can read. Both fields are
        // overwritten, either with this attempt's values or with null, so values from an earlier
        // run do not carry over.
        if (viewModel.currDevice != null && viewModel.currDevice.deviceInfo != null) {
            AddevConfig.get().deviceInfo = viewModel.mDevInfo;
        } else {
            AddevConfig.get().deviceInfo = null;
        }
        if (viewModel.currDevice != null) {
            AddevConfig.get().currDevice = viewModel.currDevice;
        } else {
            AddevConfig.get().currDevice = null;
        }
        startActivity(mIntent);
        doBackFinish();
    }

    private void gotoPay(Device dev) {
        // A uid longer than 6 characters opens the plan page for that device, with its ICCID and
        // nickname. Any other device opens the generic plan page with only PAY_TYPE.
        if (dev != null && dev.getUid() != null && dev.getUid().length() > 6) {
            ARouter.getInstance().build("/pay/main/data_plan").withString("uid", dev.getUid()).withString("iccid", viewModel.bindIccidStr).withString("name", dev.deviceInfo.nickName).withBoolean("isNoAdd", true)
                    .withInt("PAY_TYPE", 1).navigation();
        } else {
            ARouter.getInstance().build("/pay/main/data_plan").withInt("PAY_TYPE", 1).navigation();
        }
        doBackFinish();
    }
    private void initView() {
        binding.detailTitle.title.setText(getString(R.string.add_qrconnecting));
        picWidthHeight = getPicWidth();
        // The GIF is scaled to a square of picWidthHeight pixels and fitted inside it.
        Glide.with(this).asGif().load(R.drawable.addev_connecting).override((int) picWidthHeight, (int) picWidthHeight).fitCenter().into(binding.wirelessGifView);

        // Sets the three-step guide: the first two steps are highlighted in blue and the third is
        // grey. Relay mode uses its own first icon. Any exception is only printed, so the rest of
        // the screen still appears.
        try {
            if (viewModel.isRelay4G) {
                binding.guideTitle.imageView1.setImageResource(R.drawable.addev_relay_check_1);
            } else {
                binding.guideTitle.imageView1.setImageResource(R.drawable.adddevice_icon_info_selected);
            }
            binding.guideTitle.textView1.setText(R.string.add_sonic_searchdevice);
            binding.guideTitle.textView1.setTextColor(getResources().getColor(R.color.skin_color_primary_blue_00c2f3));

            binding.guideTitle.imageView2.setImageResource(R.drawable.adddevice_icon_4g_selected);
            binding.guideTitle.textView2.setText(R.string.add_network_connect);
            binding.guideTitle.textView2.setTextColor(getResources().getColor(R.color.skin_color_primary_blue_00c2f3));
            binding.guideTitle.ivLineLeft.setBackgroundResource(R.drawable.dashed_line_blue);

            binding.guideTitle.imageView3.setImageResource(R.drawable.addev_ic_add_finish);
            binding.guideTitle.textView3.setText(R.string.add_add_device);
            binding.guideTitle.textView3.setTextColor(getResources().getColor(R.color.comm_text_gray_99));
            binding.guideTitle.ivLineLeft.setBackgroundResource(R.drawable.dashed_line_blue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void observaTipDialog() {
        viewModel.showBleTipData.observe(this, data -> {
            String errorCode = (String) data;
            // Empty codes and codes that arrive after the activity has stopped running are
            // ignored. The string itself is shown as the dialog message.
            if (!TextUtils.isEmpty(errorCode) && isActivityRunning) {
                showBleTip(errorCode, this);
            }
        });
        viewModel.showNoFeeDialogData.observe(this, data -> {
            if (!isActivityRunning) {
                return;
            }
            // The no-fee dialog takes over from a generic tip, but it is never opened twice.
            if (null != showTipDialog && showTipDialog.isShowing()) {
                showTipDialog.dismiss();
            }
            if (null != showNoFeeDialog && showNoFeeDialog.isShowing()) {
                return;
            }
            // Code 0 gives Cancel and Recharge buttons, and Recharge opens the plan page for the
            // current device. Any other value gives a single OK button that returns to the main
            // page.
            int showCode = (int) data;
            if (showCode == 0) {
                showNoFeeDialog = DialogUtil.getInstance().showCommTipDialog(AddevConnectFourActivity.this, null, getString(R.string.pay_flow_has_expired), getString(R.string.comm_cancel), getString(R.string.comm_setting_4g_recharge), null, v -> {
                    if (showNoFeeDialog != null) showNoFeeDialog.dismiss();
                    gotoPay(viewModel.currDevice);
                });
            } else {
                showNoFeeDialog = DialogUtil.getInstance().showCommTipDialog(AddevConnectFourActivity.this, getString(R.string.pay_flow_has_expired), getString(R.string.comm_ok), v -> {
                    if (showNoFeeDialog != null) showNoFeeDialog.dismiss();
                    checkGotoMainPage();
                });
            }
        });
        viewModel.gotoAddCameraWifi.observe(this, data -> {
        });

        viewModel.getRegionDiffData.observe(this, data -> {
        });

        viewModel.goFailInfoMsgData.observe(this, data -> {
            gotoFailInfoPage();
        });

        viewModel.goTimeOutDialog.observe(this, data -> {
            // This is the only observer that can send the user to the APN info page instead of the
            // failure page.
            if ("apn_ctnet".equals(viewModel.issues) && !viewModel.isFromApnSetting) {
                // 中国电信APN设置引导,当从APN过来的不用再跳转了
                gotoApnInfo();
            } else {
                gotoFailInfoPage();
            }
        });

        viewModel.congratulationsData.observe(this, data -> {
            showAddSuccessDialog();
        });

        viewModel.showGotoESimApnData.observe(this, data -> {
            showEsimAPNFailedDialog();
        });
        // 打开IM临时会话
        viewModel.imGroupLiveData.observe(this, data -> {
            // A null payload is ignored. The last argument passes the inverse of the item's
            // submitted-issue flag to IMUtil.
            if (data != null) {
                ResultImGroupsItem mResultImGroupsItem = (ResultImGroupsItem) data;
                IMUtil.goToTemporaryChat(this, mResultImGroupsItem.getDevice_uid(), mResultImGroupsItem.getOpenim_group_id(), mResultImGroupsItem.getImTitle(), !mResultImGroupsItem.isIs_submitted_issue());
            }
        });
        viewModel.getDeviceInfoServerData.observe(this, data -> {
            // The server reply fills gotoAPNPage's second parameter, isHighSetting. An eSIM card
            // therefore opens the SIM-switch settings route, and any other card opens
            // ApnInfoActivity. Both are called with isEsim true.
            boolean isEsimCard = (boolean) data;
            gotoAPNPage(true, isEsimCard);
        });
        viewModel.updataRouterCardInfoData.observe(this, data -> {
            dismissDialog();
        });
        viewModel.uiHandlerMessage.observe(this, data -> {
            // Codes are dropped while the activity is not running or while a tip dialog is up, so
            // a later code is lost rather than queued. Only 99, 6, 10 and 11 are handled; any
            // other value does nothing.
            if (!isActivityRunning) {
                return;
            }
            if (null != showTipDialog && showTipDialog.isShowing()) {
                return;
            }
            int errorCode = (int) data;
            switch (errorCode) {
                case 99:
                    DialogUtil.getInstance().showLoginTimeoutDialog(AddevConnectFourActivity.this);
                    break;
                case 6:
                    // Building this dialog is wrapped in a try block, so a failure only prints the
                    // trace and the screen stays open.
                    try {
                        showTipDialog = DialogUtil.getInstance().showCommTipDialog(AddevConnectFourActivity.this, getString(R.string.add_device_bind_fail_network), getString(R.string.comm_ok), v -> {
                            // The network-exit report is sent before the dialog closes and the
                            // screen leaves for the main page.
                            viewModel.reportNetworkExit();
                            showTipDialog.dismiss();
                            checkGotoMainPage();
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;

                case 10:
                    showTipDialog = DialogUtil.getInstance().showCommTipDialog(AddevConnectFourActivity.this, getString(R.string.comm_add_4g_try_recharge_tip), getString(R.string.comm_ok), v -> {
                        showTipDialog.dismiss();
                        checkGotoMainPage();
                    });
                    break;

                case 11:
                    // A fixed name replaces "%s" in the compatibility message before it is shown.
                    showTipDialog = DialogUtil.getInstance().showCommTipDialog(AddevConnectFourActivity.this, getString(R.string.add_pro_is_not_fully_campatible).replace("%s", "SampleCam"), getString(R.string.comm_ok), v -> {
                        checkGotoMainPage();
                    });
                    break;
            }
        });
    }

    private void observeBindIssue() {
        // If the bind-issue payload has issues and a non-empty card tip, it shows that tip with OK
        // (back to the main page) and Contact Us (IM chat). Otherwise, when the device held in
        // BleManager reports net_status 10, service data is requested for the bound ICCID and uid.
        viewModel.mBindIssueData.observe(this, data -> {
            if (data == null) {
                return;
            }
            BindIssueJsonBean j = (BindIssueJsonBean) data;
            if (j.getIssues() != null && j.getCard_tip() != null && !StringUtils.isEmpty(j.getCard_tip().getTip())) {
                // An existing tip blocks this one instead of being replaced.
                if (showTipDialog != null && showTipDialog.isShowing()) {
                    return;
                }
                showTipDialog = DialogUtil.getInstance().showCommTipDialog(AddevConnectFourActivity.this, null, j.getCard_tip().getTip(), getString(R.string.comm_ok), getString(R.string.comm_my_contact_us), v -> {
                    checkGotoMainPage();
                }, v -> {
                    // The bound uid is passed as both arguments of getIMGroupAndChat.
                    getIMGroupAndChat(viewModel.bindUidStr, viewModel.bindUidStr);
                });
            } else if (BleManager.currDevice.deviceInfo.net_status == 10) {
                viewModel.getService(viewModel.bindIccidStr, viewModel.bindUidStr);
            }


        });
    }


    // SIM卡异常时引导设置APN的弹窗
    public void showEsimAPNFailedDialog() {
        // This dialog is not stored in a field, so it does not block later dialogs. It only yields
        // to a success dialog that is already showing.
        if (null != comfirmCongraDialog && comfirmCongraDialog.isShowing()) {
            return;
        }
        DialogUtil.getInstance().showCommTipDialog(AddevConnectFourActivity.this, R.drawable.comm_ic_warning, getString(R.string.player_ptz_ai_track_dialog_title), getString(R.string.add_device_your_sim_failed_confirm_pin), getString(R.string.comm_cancel), getString(R.string.add_setup_apn),
                null, v -> {
                    if (comfirmCongraDialog != null) {
                        comfirmCongraDialog.dismiss();
                    }
                    // A uid longer than 6 characters first asks the server for device info, and
                    // that reply then opens the page through getDeviceInfoServerData. A shorter
                    // uid goes straight to ApnInfoActivity.
                    if (viewModel.selectUidStr.length() > 6) {
                        viewModel.getDeviceInfoFromServer();
                    } else {
                        gotoAPNPage(true, false);
                    }
                });
    }

    private void showAddSuccessDialog() {
        // Without a connected device there is nothing to report, and no dialog or sound is
        // produced.
        if (viewModel.currDevice == null) {
            return;
        }
        String tip = getString(R.string.add_device_success);
        LogUtils.dTag(TAG, "showAddSuccessDialog：alexa_service =" + viewModel.alexa_service + ",alexa_is_bound=" + viewModel.alexa_is_bound + ",bird=" + viewModel.currDevice.deviceInfo.bird + ",long_power=" + viewModel.currDevice.deviceInfo.long_power + "，animal=" + viewModel.currDevice.deviceInfo.animal);
        // Success text priority: relay device, then long_power == 1, then the default success
        // string. The sound follows the same split: relay or long_power == 1 plays one clip,
        // everything else plays the other.
        if (viewModel.isRelay4G) {
            tip = getString(R.string.add_relay_device_is_connected);
        } else if (viewModel.currDevice.deviceInfo.long_power == 1) {
            tip = getString(R.string.add_device_success_simple);
        }
        if (viewModel.currDevice.deviceInfo.long_power == 1 || viewModel.isRelay4G) {
            SoundPoolUtil.getInstance().play(getApplication(), SoundPoolUtil.SOUND_add29_success_add);
        } else {
            SoundPoolUtil.getInstance().play(getApplication(), SoundPoolUtil.SOUND_add10_success_fully_charged);
        }
        LogUtils.dTag(TAG, "showAddSuccessDialog sim_slot_id =" + viewModel.currDevice.deviceInfo.sim_slot_id + ",sim_error_code=" + viewModel.currDevice.deviceInfo.sim_error_code + "，no_usim=" + viewModel.currDevice.deviceInfo.no_usim + ",isSendFreeTrialOk=" + viewModel.isSendFreeTrialOk
                + ",using_card_is_esim=" + viewModel.currDevice.deviceInfo.using_card_is_esim + ",isRelay4G=" + viewModel.isRelay4G + ",user_error_code=" + viewModel.currDevice.deviceInfo.user_error_code
                + ",isNeedTipUsageRegion=" + viewModel.isNeedTipUsageRegion);

        String regionDiffTip = null;
        // The region warning is passed only when the view model asks for it and the device
        // actually supplied text. It is then handed to whichever dialog is chosen below.
        if (viewModel.isNeedTipUsageRegion && !TextUtils.isEmpty(viewModel.currDevice.deviceInfo.usage_region_error_tip)) {
            regionDiffTip = viewModel.currDevice.deviceInfo.usage_region_error_tip;
        }
        // The checks below run in a fixed order: eSIM switch prompt, recharge plan, trial offer,
        // Alexa link, plain congratulations. The first one that applies shows its dialog and
        // returns.
        DeviceInfo deviceInfo = viewModel.currDevice.deviceInfo;
        // 使用内置eSIM时提示可切换到SIM卡
        if (deviceInfo.using_card_is_esim) {
            // Over BLE GATT, the eSIM prompt appears only when user_error_code is not 13 and
            // is4GSimCardStatusOk rejects it. Otherwise execution falls through to the later
            // checks. Other connections show the prompt whenever no_usim is not 1.
            if (viewModel.isBle && viewModel.currDevice.bleType == Device.BLE_TYPE_GATT) {
                int simType = deviceInfo.sim_error_code;
                int simPinOk = deviceInfo.user_error_code;
                if (simPinOk != 13 && !viewModel.is4GSimCardStatusOk(simPinOk)) {
                    if (viewModel.isRelay4G) {
                        showComfirmRelayEsimDialog(regionDiffTip);
                    } else {
                        showComfirmDialogApnSwitch(regionDiffTip);
                    }
                    return;
                }
            } else if (deviceInfo.no_usim != 1) {
                // 是esim 卡
                if (viewModel.isRelay4G) {
                    showComfirmRelayEsimDialog(regionDiffTip);
                } else {
                    showComfirmDialogApnSwitch(regionDiffTip);
                }

                return;
            }
        }
        // The plan prompt is appended on a new line and replaces every later dialog choice.
        if (viewModel.isNeedBuyFourPlanPackage && !TextUtils.isEmpty(viewModel.buyFourPlanPromptText)) {
            if (viewModel.currDevice.deviceInfo.long_power == 1) {
                tip += "\n" + viewModel.buyFourPlanPromptText;
            } else {
                tip += "\n" + viewModel.buyFourPlanPromptText;
            }
            showComfirmNeedRechargePlanDialog(tip, regionDiffTip);
            return;
        }

        String successTip = tip;
        // The free-trial cloud line is added to successTip only. When animal is 2 it uses the
        // animal string; any other value uses the bird string.
        if (viewModel.isSendFreeTrialOk) {
            if (viewModel.currDevice.deviceInfo.animal == 2) {
                successTip += "\n\n" + getString(R.string.comm_prepaid_animal_active_cloud_tip);
            } else {
                successTip += "\n\n" + getString(R.string.comm_prepaid_brid_active_cloud_tip);
            }
        }

        if (viewModel.isNeedShowTrialOffer && !TextUtils.isEmpty(viewModel.trialOfferPromptText)) {
            // The trial-offer dialog receives the base tip without the free-trial line, while the
            // Alexa and congratulations dialogs receive successTip.
            showTrialOfferSuccessDialog(tip, regionDiffTip);
            return;
        }

        // The Alexa prompt appears only when the service is available (1) and not yet bound (0).
        if (viewModel.alexa_service == 1 && viewModel.alexa_is_bound == 0) {
            showComfirmDialogNeedPayAelxa(successTip, regionDiffTip);
            return;
        }

        showComfirmCongratulationDialog(successTip, regionDiffTip);

    }


    /**
     * 显示蓝牙提示弹窗
     */
    private void showBleTip(String errorCode, Context currContext) {
        if (null != showTipDialog && showTipDialog.isShowing()) {
            return;
        }

        showTipDialog = DialogUtil.getInstance().showCommTipDialog(currContext, errorCode, getString(R.string.comm_ok), v -> {
            showTipDialog.dismiss();
        });

    }

    private void showComfirmCongratulationDialog(String tip, String regionDiffTip) {
        if (null != comfirmCongraDialog && comfirmCongraDialog.isShowing()) {
            return;
        }
        // The only button dismisses the dialog and goes through the normal exit to the main page.
        comfirmCongraDialog = SetupDialogUtil.showAddSuccessTipDialog(this, getString(R.string.comm_congratulations), tip, null, null, regionDiffTip, null, getString(R.string.comm_ok), null, v -> {
            comfirmCongraDialog.dismiss();
            checkGotoMainPage();
        });
    }

    private void showComfirmDialogApnSwitch(String regionDiffTip) {
        // 是否进行设置APN
        if (null != comfirmCongraDialog && comfirmCongraDialog.isShowing()) {
            return;
        }
        // Same three-way text choice as showAddSuccessDialog, so the wording matches the plain
        // success path.
        String strContent = null;
        if (viewModel.isRelay4G) {
            strContent = getString(R.string.add_relay_device_is_connected);
        } else if (viewModel.currDevice.deviceInfo.long_power == 1) {
            strContent = getString(R.string.add_device_success_simple);
        } else {
            strContent = getString(R.string.add_device_success);
        }
        comfirmCongraDialog = SetupDialogUtil.showAddSuccessTipDialog(this, getString(R.string.comm_congratulations), strContent, getString(R.string.add_current_network_built_in_esim), getString(R.string.add_you_can_switch_to_a_sim_card_by_going_to), regionDiffTip, getString(R.string.add_to_go_to_setup), getString(R.string.comm_ok),
                v -> {
                    comfirmCongraDialog.dismiss();
                    // A uid longer than 6 characters takes the server round-trip; its reply then
                    // picks the page. Otherwise a BLE GATT device is kept awake before the
                    // SIM-switch page opens, with both flags set to true.
                    if (viewModel.selectUidStr.length() > 6) {
                        viewModel.getDeviceInfoFromServer();
                    } else {
                        if (viewModel.isBle && viewModel.currDevice.bleType == Device.BLE_TYPE_GATT) {
                            viewModel.setDeviceNoSleep();
                        }
                        gotoAPNPage(true, true);
                    }
                },
                v -> {
                    comfirmCongraDialog.dismiss();
                    checkGotoMainPage();
                });
    }

    private void showComfirmDialogNeedPayAelxa(String tip, String regionDiffTip) {
        // An open tip is closed first, but an existing success dialog still blocks this one.
        if (null != showTipDialog && showTipDialog.isShowing()) {
            showTipDialog.dismiss();
        }
        if (null != comfirmCongraDialog && comfirmCongraDialog.isShowing()) {
            return;
        }
        comfirmCongraDialog = SetupDialogUtil.showAddSuccessTipDialog(this, getString(R.string.comm_congratulations), tip + "\n" + getString(R.string.comm_whether_link_aelxa), null, null, regionDiffTip, getString(R.string.comm_done), getString(R.string.comm_link_alexa), v -> {
            checkGotoMainPage();
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login and the Alexa hand-off run on a separate thread, and this screen
                // returns to the main page at once without waiting for them. If the login returns
                // no token, nothing further happens.
                Thread t = new Thread() {
                    @Override
                    public void run() {
                        AlexaUtil alexaUtil = new AlexaUtil();
                        String tokenStr = alexaUtil.loginByPost(getHelper().getConfig("USER_NAME"),
                                getHelper().getConfig("USER_PASSWORD"), "samplecam");
                        if (null != tokenStr) {
                            // 手机安装了Alexa应用
                            if (alexaUtil.doesAlexaAppSupportAppToApp(AddevConnectFourActivity.this)) {
                                Util u = new Util();

                                u.toAlexaService(AddevConnectFourActivity.this, true, tokenStr);
                            } else {
                                Util u = new Util();
                                u.toAlexaService(AddevConnectFourActivity.this, false, tokenStr);
                            }
                        }
                        super.run();
                    }
                };
                t.start();
                returnToMainPage(AddevConnectFourActivity.this);
            }
        });
    }

    // 提示购买流量套餐
    private void showComfirmNeedRechargePlanDialog(String tip, String regionDiffTip) {
        // Unlike the other success dialogs, this one closes both existing dialogs first, so it
        // always appears.
        if (null != showTipDialog && showTipDialog.isShowing()) {
            showTipDialog.dismiss();
        }
        if (null != comfirmCongraDialog && comfirmCongraDialog.isShowing()) {
            comfirmCongraDialog.dismiss();
        }
        comfirmCongraDialog = SetupDialogUtil.showAddSuccessTipDialog(this, getString(R.string.comm_congratulations), tip, null, null, regionDiffTip, getString(R.string.comm_ok), getString(R.string.comm_setting_4g_recharge), v -> {
            checkGotoMainPage();
        }, v -> {
            // The device's own ICCID is preferred, with the ICCID captured at bind time as the
            // fallback.
            String iccidStr = viewModel.currDevice.deviceInfo.iccid;
            if (TextUtils.isEmpty(iccidStr) && !TextUtils.isEmpty(viewModel.bindIccidStr)) {
                iccidStr = viewModel.bindIccidStr;
            }

            if (viewModel.isBle) {
                viewModel.releaseBleTask();
            }
            SoundPoolUtil.getInstance().releasePlayer();
            // Leaves without checkGotoMainPage, so no home-exit report is sent. It releases the
            // BLE task and sounds itself, then opens the plan page with need_to_load_device_info
            // and finishes.
            ActivityManager.getAppManager().finishAllActivityAbout(HomeConstant.ACTICITY_FULL_NAME_HOME, AddevConnectFourActivity.class.getName());
            ARouter.getInstance().build("/pay/main/data_plan").withString("uid", viewModel.currDevice.getUid()).withString("iccid", iccidStr).withString("name", viewModel.currDevice.deviceInfo.nickName).withInt("PAY_TYPE", 1).withBoolean("need_to_load_device_info", true).navigation();
            finish();

        });

    }

    private void showComfirmRelayEsimDialog(String regionDiffTip) {
        // 是否进行设置APN
        String msgTip = getString(R.string.add_relay_device_is_connected);
        if (null != comfirmCongraDialog && comfirmCongraDialog.isShowing()) {
            return;
        }
        // Same buttons and flow as showComfirmDialogApnSwitch, but always with the relay-connected
        // text.
        comfirmCongraDialog = SetupDialogUtil.showAddSuccessTipDialog(this, getString(R.string.comm_congratulations), msgTip, getString(R.string.add_current_network_built_in_esim), getString(R.string.add_you_can_switch_to_a_sim_card_by_going_to), regionDiffTip, getString(R.string.add_to_go_to_setup), getString(R.string.comm_ok),
                v -> {
                    comfirmCongraDialog.dismiss();
                    if (viewModel.selectUidStr.length() > 6) {
                        viewModel.getDeviceInfoFromServer();
                    } else {
                        if (viewModel.isBle && viewModel.currDevice.bleType == Device.BLE_TYPE_GATT) {
                            viewModel.setDeviceNoSleep();
                        }
                        gotoAPNPage(true, true);
                    }

                },
                v -> {
                    comfirmCongraDialog.dismiss();
                    checkGotoMainPage();
                });

    }


    private void showSuccessRegionDiffDialog(String tip) {
        if (null != comfirmCongraDialog && comfirmCongraDialog.isShowing()) {
            return;
        }
        // Falls back to a fixed English sentence when the device supplies no region warning.
        String tipGlobal = viewModel.currDevice.deviceInfo.usage_region_error_tip;
        if (TextUtils.isEmpty(tipGlobal)) {
            tipGlobal = "it is not recommended for use in your current country or region.";
        }
        comfirmCongraDialog = SetupDialogUtil.showAddSuccessRegionDiffDialog(this, getString(R.string.comm_congratulations), tip, tipGlobal, null, getString(R.string.comm_ok), null, v -> {
            comfirmCongraDialog.dismiss();
            checkGotoMainPage();
        });

    }

    private void showTipDialogErrMsg(String tip) {

        // An existing tip blocks this one. The button leaves for the home page through the normal
        // exit.
        if (null != showTipDialog && showTipDialog.isShowing()) {
            return;
        }
        showTipDialog = DialogUtil.getInstance().showCommTipDialog(AddevConnectFourActivity.this, tip, getString(R.string.add_back_to_home_page), v -> {
            showTipDialog.dismiss();
            checkGotoMainPage();
        });
    }

    public void gotoAPNPage(boolean isEsim, boolean isHighSetting) {
        LogUtils.iTag(TAG, "goto APNPage,isHighSettingPage=" + isHighSetting + ",viewModel.selectUidStr=" + viewModel.selectUidStr);
        // Runs before any navigation, in both branches.
        ActivityManager.getAppManager().finishAllActivityAbout(HomeConstant.ACTICITY_FULL_NAME_HOME, getClass().getName());
        if (isHighSetting) {
            // The SIM-switch route needs the connection released first; only this branch does it.
            // The device password sent along is the one saved when the add succeeded.
            viewModel.releaseConnectionForSimSettings();
            ARouter.getInstance().build("/settings/switch_sim").withString("uid", viewModel.selectUidStr).withBoolean("is4G", true)
                    .withBoolean("isBle", viewModel.isBle)
                    .withBoolean("isEsimCard", isEsim)
                    .withBoolean("defence_new_add", true)
                    .withString("devpwd", viewModel.devAddSucessPassword).navigation();
        } else {
            Intent it = new Intent();
            it.setClass(this, ApnInfoActivity.class);
            // ApnInfoActivity gets a uid extra only when one is known.
            if (!TextUtils.isEmpty(viewModel.selectUidStr)) {
                it.putExtra("uid", viewModel.selectUidStr);
            }
            it.putExtra("is4G", true);
            it.putExtra("isBle", viewModel.isBle);
            it.putExtra("isEsimCard", isEsim);
            startActivity(it);
        }
        SoundPoolUtil.getInstance().releasePlayer();
        finish();
    }

    private void showTrialOfferSuccessDialog(String tip, String regionDiffTip) {
        // An existing success dialog blocks this one, while an open tip is closed.
        if (null != comfirmCongraDialog && comfirmCongraDialog.isShowing()) {
            return;
        }
        if (null != showTipDialog && showTipDialog.isShowing()) {
            showTipDialog.dismiss();
        }
        comfirmCongraDialog = SetupDialogUtil.showAddSuccessTrialOfferDialog(this, tip, viewModel.trialOfferPromptText, regionDiffTip,  v -> {
            checkGotoMainPage();
        });
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.iTag(TAG, "onActivityResult:" + requestCode + "," + resultCode);
        // Only request 101 with data is handled. The scanned text is read first from the "result"
        // extra and then from the extras bundle.
        if (requestCode == 101 && data != null) {
            String code = null;
            code = data.getStringExtra("result");

            if (code == null && data.getExtras() != null) {
                code = data.getExtras().getString("result");
            }
            if (code != null) {
                // Spaces are removed and newlines replaced before splitting on ':'.
                String s = StringUtils.replaceNewLine(code.replace(" ", ""));
                String[] sArry = s.split(":");
                // With exactly 5 fields, the literal prefix selects field 2 as the uid; a first
                // field of exactly 20 letters or digits is used directly. Anything else only shows
                // the invalid-QR toast.
                if (sArry.length == 5) {
                    if (sArry[0].equals("UBIA")) {
                        viewModel.selectUidStr = sArry[2];
                    } else if (sArry[0].length() == 20 && RegexUtils.isMatch("[a-zA-Z0-9]+", sArry[0])) {
                        viewModel.selectUidStr = sArry[0];
                    } else {
                        CommToastUtil.showToastLong(R.string.add_qrcode_scan_alarm_photo);
                    }
                } else {
                    // With any other field count, a 20-character alphanumeric first field is the
                    // uid. The literal prefix with at least 3 fields is also accepted, but only
                    // when field 2 is longer than 18 characters. Example: "X:y:Z" where Z has 19
                    // characters gives the uid Z.
                    if (sArry[0].length() == 20 && RegexUtils.isMatch("[a-zA-Z0-9]+", sArry[0])) {
                        viewModel.selectUidStr = sArry[0];
                    } else if ("UBIA".equals(sArry[0]) && sArry.length >= 3) {
                        if (sArry[2].length() > 18) {
                            viewModel.selectUidStr = sArry[2];
                        } else {
                            CommToastUtil.showToastLong(R.string.add_qrcode_scan_alarm_photo);
                        }

                    } else {
                        CommToastUtil.showToastLong(R.string.add_qrcode_scan_alarm_photo);
                    }
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The connecting sound is played again on every onStart, including a return from another
        // app.
        SoundPoolUtil.getInstance().play(this, SoundPoolUtil.SOUND_add15_dev_conectting);
        if (viewModel.isBle) {
            viewModel.isLocationOpen = isLocationEnabled();
            viewModel.isHasBluePermission = isHasBluetoothPermission();
            viewModel.isBlueOpen = BleManager.isEnableBle();
            boolean isNeedLocation = false;
            // Below Android 12 (API 31), BLE scanning also requires location to be on, so a
            // missing location only counts as a failure there.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                // Android 12以下扫描蓝牙需要开启位置
                isNeedLocation = true;
            }
            // Missing permission, Bluetooth off, or location off where required saves error 723
            // for the upload log; the connection is not stopped here.
            if (!viewModel.isHasBluePermission || !viewModel.isBlueOpen || (isNeedLocation && !viewModel.isLocationOpen)) {
                viewModel.saveErrorCodeForUpdateLog(723, "蓝牙权限不足");
            }
        }
    }

    @Override
    public void onBackPressed() {
        doBackFinish(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The activity registers with the app's stack before the window flag and super.onCreate.
        // initExtraData must run before initView, because initView reads isRelay4G from the view
        // model.
        ActivityManager.getAppManager().addActivity(this);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        initExtraData();
        initView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key stops the connection before default handling, which then leads to
        // onBackPressed and the cancel report.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            viewModel.stopConnect();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 读取启动参数并初始化连接数据
     */
    public void initExtraData() {
        // A retained view model that already holds connection state keeps it, so re-reading the
        // extras cannot reset a connection in progress.
        if (viewModel.hasConnectionState()) {
            return;
        }
        viewModel.is4G = getIntent().getBooleanExtra("is4G", true);
        viewModel.isBle = getIntent().getBooleanExtra("isBle", false);
        viewModel.scanResultString = getIntent().getStringExtra("result");
        viewModel.selectUidStr = getIntent().getStringExtra("uid");
        viewModel.isRelay4G = getIntent().getBooleanExtra("isRelay4G", false);
        viewModel.apnInfo = getIntent().getStringExtra("apnInfo");
        viewModel.localInfo = (LocalInfo) getIntent().getSerializableExtra("local");
        viewModel.devName = getIntent().getStringExtra("devName");
        viewModel.addDeviceTempToken = getIntent().getStringExtra("token");
        viewModel.addDeviceRequestId = getIntent().getStringExtra("requestId");
        viewModel.ssid = getIntent().getStringExtra("ssidStr");
        viewModel.wifiKey = getIntent().getStringExtra("key");
        // A missing or zero "pkg" extra falls back to the package of the last scan result, when
        // one exists.
        viewModel.pkg = getIntent().getIntExtra("pkg", 0);
        if (viewModel.pkg == 0 && AddevConfig.get().scanResult != null) {
            viewModel.pkg = AddevConfig.get().scanResult.pkg;
        }
        viewModel.scanDevType = getIntent().getIntExtra("dev_type", -1);
        viewModel.pmn = getIntent().getIntExtra("pmn", 0);
        viewModel.tip = getIntent().getStringExtra("tip");
        viewModel.issues = getIntent().getStringExtra("issues");
        viewModel.apn = getIntent().getStringExtra("apn");
        viewModel.suffix = getIntent().getStringExtra("suffix");
        viewModel.isFromApnSetting = getIntent().getBooleanExtra("FROM_APN_SETTING", false);
        // currSend is set before initConnectData, so the connection setup starts from this value.
        viewModel.currSend = 250;
        viewModel.initConnectData();
        LogUtils.dTag(TAG, "initExtraData ssid:" + viewModel.ssid + ",isble：" + viewModel.isBle + ",uid:" + viewModel.selectUidStr + ",pkg=" + viewModel.pkg);
    }

}
