/*
 * Drives the screen shown while a scanned relay device is being connected and bound. onCreate
 * copies the launch extras into the view model and then starts initConnectData. It then draws a
 * connecting animation and plays a prompt sound. From then on the view model reports progress,
 * success and each kind of failure through LiveData. The observers here turn those events into
 * dialogs or into navigation to the failure, timeout, payment, retry, naming or main page. Four
 * dialog fields decide whether a new prompt may appear over an old one, and the AddevConfig
 * singleton carries device info on to the failure pages.
 */
package cn.sylato.device.ui.relay;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import androidx.lifecycle.ViewModelProviders;

import cn.sylato.bean.LocalInfo;
import cn.sylato.device.BR;
import cn.sylato.device.R;
import cn.sylato.device.data.AddevConfig;
import cn.sylato.device.repository.DeviceViewModelFactory;
import cn.sylato.device.ui.base.BaseDevActivity;
import cn.sylato.device.ui.config.AddevInfoNameActivity;
import cn.sylato.device.ui.main.AddevReadyActivity;
import cn.sylato.device.ui.result.AddevResultFailCheckActivity;
import cn.sylato.device.ui.result.AddevResultTimeOutActivity;
import cn.sylato.util.ActivityManager;
import cn.sylato.util.SetupUtil;
import cn.sylato.util.SoundPoolUtil;
import cn.sylato.util.StringUtils;
import cn.sylato.util.UbiaUtil;
import cn.sylato.widget.CommToastUtil;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.cysatec.Device;
import com.cysatec.manager.DeviceManagerment;
import com.cysatec.widget.DialogUtil;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.bumptech.glide.Glide;
import com.eldania.uboxpro.databinding.AddevActivityRelayConnectPfpBinding;

/**
 * 扫描连接中继设备
 */
@Route(path = "/device/relay/scan_connect")
public class AddevConnectRelayScanActivity extends BaseDevActivity<AddevActivityRelayConnectPfpBinding, AddevConnectRelayScanViewModel> {
    /**
     * Log tag used for every LogUtils call in this activity.
     */
    private static final String TAG = "ConnectRelayScan";
    /**
     * Holds the expired-data dialog; while it is showing, later no-fee events are ignored rather
     * than stacked.
     */
    private Dialog            showNoFeeDialog;
    /**
     * Shared by all generic error and restart prompts; most paths return early while it is
     * showing, so only one of them is visible at a time.
     */
    private Dialog            showTipDialog;
    /**
     * Holds the success dialog, so that a repeated success event replaces it instead of opening a
     * second one.
     */
    private Dialog            comfirmCongraDialog;
    /**
     * Set by showConnectDialog and dismissed once the device is added; it stays null until the
     * first connect event.
     */
    private ProgressDialog    connectProgressDialog;

    private void checkBle4GP4pIsOk(boolean checkOK) {
    }

    /**
     * Releases the sound player before leaving so that no prompt audio keeps playing over the main
     * page.
     */
    private void checkGotoMainPage() {
        SoundPoolUtil.getInstance().releasePlayer();
        gotoMain();
    }


    /**
     * BLE flows close at once; every other flow asks the user first, because going back means
     * restarting the add process. The return value tells whether the prompt was shown.
     */
    private boolean checkNeedTips() {
        boolean needTips;
        needTips = !viewModel.isBle;
        if (needTips) {
            showRestartDeviceDialog();
        } else {
            doBackFinish();
        }
        return needTips;
    }

    /**
     * Releases audio and lets the view model tidy up through backToFinsh before this screen is
     * closed.
     */
    private void doBackFinish() {
        SoundPoolUtil.getInstance().releasePlayer();
        viewModel.backToFinsh();
        finish();
    }

    /**
     * Picks the animation size from the physical screen. currentHDpi is the height in dp,
     * currentDpi is the height in inches and ScreenSize is the height-to-width ratio. For example,
     * 2400x1080 at density 2.75 and ydpi 400 gives about 873 dp, 6.0 in and 2.22, so dp_480 is
     * chosen. 1920x1080 at density 3 gives exactly 640 dp, which fails the strict >640 test and
     * falls through to dp_400.
     */
    private int getPicWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        float heightPx = dm.heightPixels;
        float currentHDpi = heightPx / dm.density;
        float currentDpi = heightPx / dm.ydpi;
        float ScreenSize = heightPx / dm.widthPixels;
        // All three conditions must hold together, so a tall but narrow-aspect screen still drops
        // to a smaller size.
        if (currentHDpi > 760 && currentDpi >= 4.56f && ScreenSize >= 1.9f) {
            return getResources().getDimensionPixelSize(R.dimen.dp_480);

        } else if (currentHDpi > 640 && currentDpi >= 4.45f && ScreenSize >= 1.78f) {
            return getResources().getDimensionPixelSize(R.dimen.dp_440);
        } else {
            return getResources().getDimensionPixelSize(R.dimen.dp_400);
        }
    }

    /**
     * 跳转到失败页面
     */
    private void gotoFailInfoPage(String errDec) {
        Intent intent = new Intent();
        // The view model's upload error code decides the page: codes that SetupUtil accepts go to
        // the check page, and all others go to the timeout page.
        if (SetupUtil.isUpdateLogCodeInFail(viewModel.uplogErrorCode)) {
            intent.setClass(AddevConnectRelayScanActivity.this, AddevResultFailCheckActivity.class);
        } else {
            intent.setClass(AddevConnectRelayScanActivity.this, AddevResultTimeOutActivity.class);
        }
        intent.putExtra("ErrorCode", viewModel.uplogErrorCode);
        // Prefers the uid that was passed in or scanned, and only falls back to the connected
        // device's uid when that device has info.
        if (!TextUtils.isEmpty(viewModel.selectUidStr)) {
            intent.putExtra("uid", viewModel.selectUidStr);
        } else {
            Device device = viewModel.currDevice;
            if (device.deviceInfo != null) {
                intent.putExtra("uid", device.getUid());
            }
        }
        intent.putExtra("pkg", viewModel.pkg);
        intent.putExtra("is4G", viewModel.is4G);
        intent.putExtra("isBle", viewModel.isBle);
        intent.putExtra("tempToken", viewModel.addDeviceTempToken);
        intent.putExtra("pmn", viewModel.pmn);
        intent.putExtra("isRelay", viewModel.isRelay);
        intent.putExtra("isRelayCamera", viewModel.isRelayCamera);
        intent.putExtra("isLineConnect", viewModel.isLineConnectNoWifi);
        // The optional Wi-Fi name, key and device name are forwarded only when present, so the
        // next page sees a missing extra rather than an empty one.
        if (!TextUtils.isEmpty(viewModel.ssidName)) {
            intent.putExtra("ssidStr", viewModel.ssidName);
        }
        if (!TextUtils.isEmpty(viewModel.wifiKey)) {
            intent.putExtra("key", viewModel.wifiKey);
        }
        if (!TextUtils.isEmpty(viewModel.devName)) {
            intent.putExtra("devName", viewModel.devName);
        }
        // A null or empty errDec, as sent on timeout, leaves the title extra unset.
        if (!TextUtils.isEmpty(errDec)) {
            intent.putExtra("title", errDec);
        }

        // Keeps the shared AddevConfig device info in step with this attempt; it is cleared when
        // the device never reported info, so a stale value from an earlier attempt is not shown.
        if (viewModel.currDevice.deviceInfo != null) {
            AddevConfig.get().deviceInfo = viewModel.mDevInfo;
        } else {
            AddevConfig.get().deviceInfo = null;
        }
        startActivity(intent);
        finish();
    }

    /**
     * 跳转购买流量包
     */
    private void gotoPay(Device device) {
        // The long-uid branch also reads device.deviceInfo.nickName, so it expects deviceInfo to
        // be set whenever the uid check passes.
        if (device != null && device.getUid() != null && device.getUid().length() > 6) {
            ARouter.getInstance().build("/pay/main/data_plan")
                    .withString("uid", device.getUid())
                    .withString("iccid", viewModel.bindIccidStr)
                    .withString("name", device.deviceInfo.nickName)
                    .withBoolean("isNoAdd", true)
                    .withInt("PAY_TYPE", 1).navigation();
        } else {
            // Without a usable device, the data-plan page opens with only the payment type.
            ARouter.getInstance().build("/pay/main/data_plan").withInt("PAY_TYPE", 1).navigation();
        }

    }

    /**
     * 重试配网
     */
    private void gotoReadyPowerPage() {
        SoundPoolUtil.getInstance().releasePlayer();
        Intent intent = new Intent();
        intent.setClass(AddevConnectRelayScanActivity.this, AddevReadyActivity.class);
        if (!TextUtils.isEmpty(viewModel.selectUidStr)) {
            intent.putExtra("uid", viewModel.selectUidStr);
        } else {
            Device device = viewModel.currDevice;
            if (device.deviceInfo != null) {
                intent.putExtra("uid", device.getUid());
            }
        }
        // The retry always starts as a plain relay add, whatever isRelayCamera holds.
        intent.putExtra("isAddRelayCamera", false);
        intent.putExtra("isBle", viewModel.isBle);
        intent.putExtra("is4G", viewModel.is4G);
        intent.putExtra("isRelay", viewModel.isRelay);
        intent.putExtra("isRelayCamera", viewModel.isRelayCamera);
        intent.putExtra("pkg", viewModel.pkg);
        intent.putExtra("tempToken", viewModel.addDeviceTempToken);
        intent.putExtra("pmn", viewModel.pmn);
        intent.putExtra("isLineConnect", viewModel.isLineConnectNoWifi);
        intent.putExtra("isFromConnect", true);//标记是从本界面跳转重试的

        startActivity(intent);
    }

    /**
     * 去设备信息设置备注页面
     */
    private void gotoSetupInfo() {
        Intent intent = new Intent();
        intent.setClass(AddevConnectRelayScanActivity.this, AddevInfoNameActivity.class);
        intent.putExtra("uid", viewModel.selectUidStr);
        intent.putExtra("pkg", viewModel.pkg);
        intent.putExtra("is4G", true);
        intent.putExtra("isBle", viewModel.isBle);
        startActivity(intent);
    }

    private void initView() {
        binding.detailTitle.title.setText(getString(R.string.add_add_device));
        // Loads the GIF as a w by w square so it scales the same on every screen class chosen by
        // getPicWidth.
        int w = getPicWidth();
        Glide.with(this)
                .asGif()
                .load(R.drawable.addev_connecting)
                .override(w, w)
                .fitCenter()
                .into(binding.wirelessGifView);

        // Marks the first two steps of the guide header as active and the third as pending;
        // failures while setting these views are only printed, so they never stop the screen from
        // opening.
        try {
            binding.guideTitle.imageView1.setImageResource(R.drawable.addev_relay_check_1);
            binding.guideTitle.textView1.setText(R.string.add_sonic_searchdevice);
            binding.guideTitle.textView1.setTextColor(getResources().getColor(R.color.skin_color_primary_blue_00c2f3));
            binding.guideTitle.imageView2.setImageResource(R.drawable.addev_ic_net_check);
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

    /**
     * Registers the observers that turn view-model events into dialogs or navigation; it is called
     * once from initViewObservable.
     */
    private void observaTipDialog() {
        //无流量
        viewModel.showNoFeeDialogData.observe(this, notfee -> {
            // Events that arrive while the activity is not running are dropped, so that no dialog
            // is opened on a screen that is not active.
            if (!isActivityRunning) {
                return;
            }
            // The data-plan warning takes priority: any generic tip is closed before it is shown.
            if (showTipDialog != null && showTipDialog.isShowing()) {
                showTipDialog.dismiss();
            }
            if (showNoFeeDialog != null && showNoFeeDialog.isShowing()) {
                return;
            }
            // A value of 0 offers a recharge button leading to gotoPay; any other value only
            // confirms and returns to the main page.
            if (notfee == 0) {
                showNoFeeDialog = DialogUtil.getInstance().showCommTipDialog(this, null, getString(R.string.pay_flow_has_expired), getString(R.string.comm_cancel), getString(R.string.comm_setting_4g_recharge), null, v -> {
                    if (showNoFeeDialog != null) {
                        showNoFeeDialog.dismiss();
                    }
                    gotoPay(viewModel.currDevice);
                });
            } else {
                showNoFeeDialog = DialogUtil.getInstance().showCommTipDialog(this, getString(R.string.pay_flow_has_expired), getString(R.string.comm_ok), v -> {
                    if (showNoFeeDialog != null) {
                        showNoFeeDialog.dismiss();
                    }
                    checkGotoMainPage();
                });
            }
        });
        //登录超时
        viewModel.loginTimeoutDialogData.observe(this, timeout -> {
            // Only a true value opens the login-timeout dialog; false resets are ignored.
            if (!timeout || !isActivityRunning) {
                return;
            }
            DialogUtil.getInstance().showLoginTimeoutDialog(this);
        });
        viewModel.showConnectDialogData.observe(this, isconnect -> {
            if (!isconnect || !isActivityRunning) {
                return;
            }
            showConnectDialog();
        });

        // Any emitted value goes to the failure page with the generic connection-failed title.
        viewModel.gotoFailInfo.observe(this, isBack -> {
            String errCause = getString(R.string.add_connect_failed);
            gotoFailInfoPage(errCause);
        });
        // Empty messages are skipped, and the error dialog only opens while the activity is
        // running.
        viewModel.goFailInfoMsgData.observe(this, errMsg -> {
            if (!TextUtils.isEmpty(errMsg) && isActivityRunning) {
                showTipDialogErrMsg(errMsg);
            }
        });
        // The timeout path sends no title, so the failure page relies on the error code alone.
        viewModel.goTimeOutDialog.observe(this, isBack -> {
            gotoFailInfoPage(null);
        });
        // The emitted value is not used; any emission shows the success dialog.
        viewModel.congratulationsData.observe(this, errMsg -> {
            showAddSuccessDialog();
        });
        viewModel.uiHandlerMessage.observe(this, uiHandlerMessage -> {
            // A tip that is already showing blocks every code below, so the first error reported
            // wins.
            if (showTipDialog != null && showTipDialog.isShowing()) {
                return;
            }
            // Each handled code maps to one fixed message, and each dialog ends on the main page.
            // Unknown codes show nothing.
            switch (uiHandlerMessage) {
                case 2:
                    showTipDialog = DialogUtil.getInstance().showCommTipDialog(this, getString(R.string.add_4g_noreset), getString(R.string.add_back_to_home_page), v -> {
                        checkGotoMainPage();
                    });
                    break;
                case 4:
                    showTipDialog = DialogUtil.getInstance().showCommTipDialog(this, getString(R.string.add_device_setup_family_err), getString(R.string.comm_ok), v -> {
                        checkGotoMainPage();
                    });
                    break;
                case 5:
                    // Code 5 appends the view model's messageCode to the text, for example ":17"
                    // when messageCode is 17.
                    int msgCode = viewModel.messageCode;
                    showTipDialog = DialogUtil.getInstance().showCommTipDialog(this, getString(R.string.add_device_bind_fail_retry) + ":" + msgCode, getString(R.string.comm_ok), v -> {
                        checkGotoMainPage();
                    });
                    break;
                case 6:
                    // Only this case guards the dialog creation with a try block; any exception is
                    // printed and no dialog appears.
                    try {
                        showTipDialog = DialogUtil.getInstance().showCommTipDialog(this, getString(R.string.add_device_bind_fail_network), getString(R.string.comm_ok), v -> {
                            showTipDialog.dismiss();
                            checkGotoMainPage();
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 7:
                    showTipDialog = DialogUtil.getInstance().showCommTipDialog(this, getString(R.string.add_device_bind_fail_service), getString(R.string.comm_ok), v -> {
                        showTipDialog.dismiss();
                        checkGotoMainPage();
                    });
                    break;
                case 10:
                    showTipDialog = DialogUtil.getInstance().showCommTipDialog(this, getString(R.string.comm_add_4g_try_recharge_tip), getString(R.string.comm_ok), v -> {
                        showTipDialog.dismiss();
                        checkGotoMainPage();
                    });
                    break;
                case 11:
                    // The %s placeholder in this resource is filled by a plain string replace
                    // rather than by format arguments.
                    showTipDialog = DialogUtil.getInstance().showCommTipDialog(this, getString(R.string.add_pro_is_not_fully_campatible).replace("%s", "XegaPro"), getString(R.string.comm_ok), v -> {
                        checkGotoMainPage();
                    });
                    break;
                default:
                    break;
            }
        });
    }

    /**
     * 显示添加继电器成功的界面
     */
    private void showAddSuccessDialog() {
        if (connectProgressDialog != null) {
            connectProgressDialog.dismiss();
        }
        String showTip = getString(R.string.add_relay_device_is_connected);
        Device device = DeviceManagerment.getBoxDevice(viewModel.selectUidStr);
        // A missing box device counts as owned (owner 1), but the repaired wording is used only
        // when the device already exists and its owner field is 1. A fresh add therefore keeps the
        // connected text.
        boolean isOwer = (device != null ? device.deviceInfo.owner : 1) == 1;
        LogUtils.dTag(TAG, "showAddSuccessDialog ,isble：" + viewModel.isBle + ",uid:" + viewModel.selectUidStr + ",是否复位添加？" + (device == null) + ",isOwer=" + isOwer);
        if (device != null && isOwer) {
            showTip = getString(R.string.main_the_relay_station_has_been_repaired);
        }
        SoundPoolUtil.getInstance().play(getApplication(), SoundPoolUtil.SOUND_add29_success_add);
        showComfirmCongraDialog(showTip);
    }


    /**
     * Despite its name, errMsg is the success text shown under the congratulations title; OK
     * returns to the main page.
     */
    private void showComfirmCongraDialog(String errMsg) {
        if (comfirmCongraDialog != null && comfirmCongraDialog.isShowing()) {
            comfirmCongraDialog.dismiss();
        }
        comfirmCongraDialog = DialogUtil.getInstance().showCommTipDialog(this, getString(R.string.comm_congratulations), errMsg, null, getString(R.string.comm_ok), null, v -> {
            checkGotoMainPage();
            LogUtils.dTag(TAG, "show AddSuccessDialog：goto Main end");
        });
    }

    /**
     * Does nothing while another tip is showing. Cancel only closes the dialog; OK closes it and
     * restarts setup through gotoReadyPowerPage.
     */
    private void showRestartDeviceDialog() {
        if (showTipDialog != null && showTipDialog.isShowing()) {
            return;
        }
        showTipDialog = DialogUtil.getInstance().showCommTipDialog(this, null, getString(R.string.add_restart_adding_devices), getString(R.string.comm_cancel), getString(R.string.comm_ok), v -> {
            showTipDialog.dismiss();
        }, v -> {
            showTipDialog.dismiss();
            gotoReadyPowerPage();//重试重新加入，重新配网
        });
    }


    //显示提示错误信息
    private void showTipDialogErrMsg(String errMsg) {
        if (showTipDialog != null && showTipDialog.isShowing()) {
            return;
        }
        showTipDialog = DialogUtil.getInstance().showCommTipDialog(this, errMsg, getString(R.string.add_back_to_home_page), v -> {
            showTipDialog.dismiss();
            checkGotoMainPage();
        });
    }

    @Override
    public void back(View view) {
        // Ignores a second tap that comes in quick succession, so the restart prompt cannot be
        // opened twice.
        if (UbiaUtil.isDoubleClick()) return;
        checkNeedTips();
    }

    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.addev_activity_relay_connect_pfp;
    }

    /**
     * Copies every launch extra into the view model and then calls initConnectData, so the
     * connection starts only after all inputs are set.
     */
    public void initExtraData() {
        // is4G defaults to true and isBle to false when the caller does not pass them.
        viewModel.is4G = getIntent().getBooleanExtra("is4G", true);
        viewModel.isBle = getIntent().getBooleanExtra("isBle", false);
        viewModel.scanResultString = getIntent().getStringExtra("result");
        viewModel.selectUidStr = getIntent().getStringExtra("uid");
        viewModel.isRelay = getIntent().getBooleanExtra("isRelay", false);
        viewModel.isRelayCamera = getIntent().getBooleanExtra("isRelayCamera", false);
        viewModel.apnInfo = getIntent().getStringExtra("apnInfo");
        viewModel.localInfo = (LocalInfo) getIntent().getSerializableExtra("local");

        viewModel.devName = getIntent().getStringExtra("devName");
        viewModel.addDeviceTempToken = getIntent().getStringExtra("token");
        viewModel.addDeviceRequestId = getIntent().getStringExtra("requestId");
        viewModel.isLineConnectNoWifi = getIntent().getBooleanExtra("isLineConnect", false);
        viewModel.ssidName = getIntent().getStringExtra("ssidStr");
        viewModel.wifiKey = getIntent().getStringExtra("key");

        viewModel.pkg = getIntent().getIntExtra("pkg", 0);
        //未传入时取扫码结果中的pkg
        if (viewModel.pkg == 0) {
            if (AddevConfig.get().scanResult != null) {
                viewModel.pkg = AddevConfig.get().scanResult.pkg;
            }
        }
        viewModel.pmn = getIntent().getIntExtra("pmn", 0);
        viewModel.tip = getIntent().getStringExtra("tip");
        viewModel.issues = getIntent().getStringExtra("issues");
        viewModel.apn = getIntent().getStringExtra("apn");
        // The area is applied before initConnectData so the connection uses the caller's locale
        // data.
        if (viewModel.localInfo != null) {
            viewModel.setArea(viewModel.localInfo);
        }
        viewModel.initConnectData();
        // The Wi-Fi key and temp token are logged only as a mask, or as empty, so secrets stay out
        // of the log.
        LogUtils.dTag(TAG, "initExtraData ssidName:" + viewModel.ssidName + ",wifiKey:" + (TextUtils.isEmpty(viewModel.wifiKey) ? "" : "******") + ",isble：" + viewModel.isBle
                + ",isRelayCamera:" + viewModel.isRelayCamera + "\nTempToken=" + (TextUtils.isEmpty(viewModel.addDeviceTempToken) ? "" : "******") + ",uid:" + viewModel.selectUidStr + ",isLineConnectNoWifi=" + viewModel.isLineConnectNoWifi);
    }

    @Override
    public int initVariableId() {
        return BR.viewModel;
    }

    @Override
    public AddevConnectRelayScanViewModel initViewModel() {
        // The view model is obtained through the shared DeviceViewModelFactory, so it survives
        // configuration changes of this activity.
        return ViewModelProviders.of(this, DeviceViewModelFactory.getInstance(getApplication())).get(AddevConnectRelayScanViewModel.class);
    }

    /**
     * Wires progress and navigation observers first, then all dialog observers through
     * observaTipDialog.
     */
    @Override
    public void initViewObservable() {
        viewModel.checkBle4GP4pData.observe(this, ok -> {
            checkBle4GP4pIsOk(ok);
        });
        viewModel.gotoSetupData.observe(this, isClick -> {
            gotoSetupInfo();
        });
        viewModel.mTempTokenData.observe(this, tempToken -> {
        });
        viewModel.processcountData.observe(this, s -> {
            // The view model sends a bare number, which is shown with a percent sign appended.
            binding.ivRotateCircleProcess.setText(s + "%");
        });

        observaTipDialog();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.iTag(TAG, "onActivityResult:" + requestCode + "," + resultCode);
        if (requestCode == 101 && data != null) {
            // The result string is read directly from the intent first, then from its extras
            // bundle as a fallback.
            String result = data.getStringExtra("result");
            if (result == null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    result = bundle.getString("result");
                }
            }
            if (result != null) {
                // Spaces are removed and line breaks normalised before the text is split on colons
                // into fields.
                String[] codeStr = StringUtils.replaceNewLine(result.replace(" ", "")).split(":");
                // With exactly five fields, either the first field is the fixed tag and the uid is
                // field 2, or field 0 itself is a 20-character alphanumeric uid.
                if (codeStr.length == 5) {
                    if (codeStr[0].equals("UBIA")) {
                        viewModel.selectUidStr = codeStr[2];
                    } else if (codeStr[0].length() == 20 && RegexUtils.isMatch("[a-zA-Z0-9]+", codeStr[0])) {
                        viewModel.selectUidStr = codeStr[0];
                    } else {
                        CommToastUtil.showToastLong(R.string.add_qrcode_scan_alarm_photo);
                    }
                } else if (codeStr[0].length() == 20 && RegexUtils.isMatch("[a-zA-Z0-9]+", codeStr[0])) {
                    viewModel.selectUidStr = codeStr[0];
                } else if ("UBIA".equals(codeStr[0]) && codeStr.length >= 3) {
                    if (codeStr[2].length() > 18) {
                        viewModel.selectUidStr = codeStr[2];
                    } else {
                        CommToastUtil.showToastLong(R.string.add_qrcode_scan_alarm_photo);
                    }
                } else {
                    CommToastUtil.showToastLong(R.string.add_qrcode_scan_alarm_photo);
                }
            }
        }
    }

    /**
     * Hardware Back follows the same confirm-or-finish rule as the title-bar back button, but
     * without the double-tap guard.
     */
    @Override
    public void onBackPressed() {
        //返回事件
        checkNeedTips();
    }

    /**
     * The activity is registered and screen-on is requested before super.onCreate. After
     * super.onCreate, the extras are read before the views are built.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        ActivityManager.getAppManager().addActivity(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        initExtraData();
        initView();
        // The connecting prompt plays once at start; later exits call releasePlayer to stop it.
        SoundPoolUtil.getInstance().play(this, SoundPoolUtil.SOUND_add15_dev_conectting);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * Creates a new modal spinner each time and replaces the stored reference. Touching outside
     * does not close it; showAddSuccessDialog dismisses the latest one.
     */
    public void showConnectDialog() {
        connectProgressDialog = new ProgressDialog(this);
        connectProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        connectProgressDialog.setMessage(getText(R.string.add_connect).toString());
        connectProgressDialog.setCanceledOnTouchOutside(false);
        connectProgressDialog.show();
    }
}
