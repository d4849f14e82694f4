/*
 * Runs one screen of the relay pairing flow. It renders a QR code from a URL supplied by
 * AddevRelayQrCodeViewModel and reacts to the view model's LiveData streams by showing tip,
 * timeout, error or success dialogs, or by opening a failure result page. Intent extras are copied
 * into the view model in onCreate before initConnectData runs, and the observers registered in
 * initViewObservable drive everything after that. Most tip dialogs share the single showTipDialog
 * slot, so while one is visible most later prompts are dropped rather than queued. The window is
 * held at a fixed brightness, then follows system brightness changes, and prompt sounds are
 * started on resume and stopped on pause.
 */
package cn.sylato.device.ui.relay;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.lifecycle.ViewModelProviders;

import cn.sylato.activity.feedback.IMUtil;
import cn.sylato.bean.DeviceInfo;
import cn.sylato.bean.LocalInfo;
import cn.sylato.device.BR;
import cn.sylato.device.R;
import cn.sylato.device.data.AddevConfig;
import cn.sylato.device.repository.DeviceViewModelFactory;
import cn.sylato.device.ui.base.BaseDevActivity;
import cn.sylato.device.ui.result.AddevResultFailCheckActivity;
import cn.sylato.device.ui.result.AddevResultTimeOutActivity;
import cn.sylato.device.util.ReportAliUtil;
import cn.sylato.mv.permission.PermissionConstant;
import cn.sylato.mv.utils.UbiaAppUtils;
import cn.sylato.util.ActivityManager;
import cn.sylato.util.SetupUtil;
import cn.sylato.util.SoundPoolUtil;
import cn.sylato.util.UbiaUtil;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.cysatec.widget.DialogUtil;
import com.blankj.utilcode.util.LogUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.eldania.uboxpro.databinding.AddevActivityRelayQrBinding;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * Path under which the ARouter library opens this screen; callers must supply the intent extras
 * read in initExtraData.
 */
@Route(path = "/device/relay/qrcode")
public class AddevRelayQrCodeActivity extends BaseDevActivity<AddevActivityRelayQrBinding, AddevRelayQrCodeViewModel> {
    /**
     * Log tag for most log calls here; showAddSuccess passes the same text as a literal.
     */
    private final String TAG = "RelayQrCodeAct";

    /**
     * Pixel size of both the encoded matrix and the bitmap; at 1080 x 1080 the pixel array holds
     * 1,166,400 ints, and the ARGB_8888 bitmap takes 4,665,600 bytes.
     */
    public int QR_WIDTH = 1080, QR_HEIGHT = 1080;// 二维码图片大小
    /**
     * Success dialog; any visible instance is dismissed before a new one replaces it.
     */
    private Dialog comfirmCongraDialog;
    /**
     * Shared slot for tip, error and timeout dialogs; most callers return early while it is
     * showing, so the first dialog shown wins.
     */
    private Dialog showTipDialog;
    /**
     * Holds the most recently rendered QR bitmap.
     */
    private Bitmap mBitmap;

    /**
     * Main-looper handler that carries the delayed prompt sound from onResume; its callbacks are
     * cleared in onPause and onDestroy so the sound cannot start after the screen is left.
     */
    private Handler mPlayHandler = new Handler(Looper.getMainLooper());
    /**
     * Stays false for the first 1000 ms after registerBrightnessObserver, during which the
     * brightness observer ignores system changes.
     */
    private boolean isBrightnessCanFixSystem = false;

    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.addev_activity_relay_qr;
    }

    @Override
    public int initVariableId() {

        return BR.viewModel;
    }

    @Override
    public AddevRelayQrCodeViewModel initViewModel() {
        // The view model comes from the shared DeviceViewModelFactory, and ViewModelProviders
        // returns the same instance to this activity across configuration changes.
        return ViewModelProviders.of(this, DeviceViewModelFactory.getInstance(getApplication())).get(AddevRelayQrCodeViewModel.class);
    }

    /**
     * 检查是否执行回到初始界面收尾工作
     */
    private void checkGotoMainPage() {  //检查是否执行回到初始界面收尾工作
        // Shared exit path for dialog buttons and for uiHandlerData code 9: the BLE task is
        // released only for BLE setups, and the sound player is released before gotoMain.
        if (viewModel.isBle) {
            viewModel.releaseBleTask();
        }
        SoundPoolUtil.getInstance().releasePlayer();
        gotoMain();
    }

    //根据系统版本检查位置权限
    private void checkLocationPermissions(){
        // Asks for the location group through the base class, then separately asks for Wi-Fi state
        // (plus background location on API 29 and up) under CODE_FOR_WIFI_PERMISSION, but only
        // when hasPermissions reports one missing; both answers arrive in
        // onRequestPermissionsResult keyed by these codes.
        LogUtils.dTag(TAG,"checkLocationPermissions");
        //开始请求获取位置权限动态权限
        requestPermissionGroup(PermissionConstant.CODE_FOR_LOCATION_PERMISSION_ALL);
        String[] permissions;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            permissions = new String[]{Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_BACKGROUND_LOCATION};
        } else {
            permissions = new String[]{Manifest.permission.ACCESS_WIFI_STATE};
        }
        if (!hasPermissions(permissions)) {
            ActivityCompat.requestPermissions(this, permissions, PermissionConstant.CODE_FOR_WIFI_PERMISSION);
        }
    }

    /**
     * 释放播放器并关闭界面
     *
     */
    private void doBackFinish(){
        // Unlike checkGotoMainPage, this neither releases the BLE task nor calls gotoMain; it only
        // stops the player and closes this screen.
        SoundPoolUtil.getInstance().releasePlayer();
        finish();
    }

    /**
     * 跳转失败结果页面
     *
     */
    private void gotoFailInfoPage(String notReset) {
        // The target page is chosen by SetupUtil.isUpdateLogCodeInFail on uplogErrorCode: true
        // opens the fail-check page, false the timeout page; the same extras are sent to either.
        Intent it = new Intent();
        if (SetupUtil.isUpdateLogCodeInFail(viewModel.uplogErrorCode)) {
            it.setClass(this, AddevResultFailCheckActivity.class);
        } else {
            it.setClass(this, AddevResultTimeOutActivity.class);
        }
        it.putExtra("ErrorCode", viewModel.uplogErrorCode);
        DeviceInfo mDevInfo = viewModel.mDevInfo;
        // Server response and reason codes are added only when device info exists, so the result
        // page sees its own defaults otherwise.
        if (mDevInfo != null) {
            it.putExtra("serverrspcode", mDevInfo.serverrspcode);
            it.putExtra("reasoncode", viewModel.mDevInfo.reasoncode);
        }
        if (!TextUtils.isEmpty(notReset)) {
            // A non-empty notReset string from gotoFailInfoPageData becomes the result page title.
            it.putExtra("title", notReset);
        }

        it.putExtra("isBle", viewModel.isBle);
        // The temporary token is sent twice, under "tempToken" and under "token", so either key
        // works on the receiving side.
        it.putExtra("tempToken", viewModel.addDeviceTempToken);

        // Always false here, whatever viewModel.is4G holds.
        it.putExtra("is4G", false);
        it.putExtra("uid", viewModel.cameraUid);
        if (!TextUtils.isEmpty(viewModel.ssidName)) {
            it.putExtra("ssidStr", viewModel.ssidName);
        }

        if (!TextUtils.isEmpty(viewModel.wifiKey)) {
            it.putExtra("key", viewModel.wifiKey);
        }
        it.putExtra("token", viewModel.addDeviceTempToken);
        it.putExtra("requestId", viewModel.addDeviceRequestId);
        it.putExtra("isRelay", viewModel.isRelay);
        it.putExtra("isRelayCamera", viewModel.isRelayCamera);

        it.putExtra("isLineConnect", viewModel.isLineConnectNoWifi);
        if (!TextUtils.isEmpty(viewModel.devName)) {
            it.putExtra("devName", viewModel.devName);
        }
        // Sets or clears the shared AddevConfig device info, so a value from an earlier run is not
        // left in place for the result page.
        if (viewModel.mDevInfo != null) {
            AddevConfig.get().deviceInfo = viewModel.mDevInfo;
        } else {
            AddevConfig.get().deviceInfo = null;
        }
        // The result page is started before the BLE task and player are released and this screen
        // finishes.
        startActivity(it);
        if (viewModel.isBle) {
            viewModel.releaseBleTask();
        }
        SoundPoolUtil.getInstance().releasePlayer();
        finish();
    }

    @Override
    public void initData() {
        super.initData();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void initViewObservable() {

        // Registers the uiHandlerData observer first; the remaining observers below mostly skip
        // work when isActivityRunning is false, so no dialog is built for a screen that is not
        // running.
        observaUIHandlerDialog();
        viewModel.showTimeOutDialogData.observe(this, show -> {
            if (show == null)
                return;
            if (!isActivityRunning) {
                return;
            }

            // The timeout dialog itself returns early if another tip dialog is already visible.
            setupTimeOutDialog();

        });

        //登錄超時重新登錄彈窗
        viewModel.loginTimeoutDialogData.observe(this, s -> {
            if (!isActivityRunning) {
                return;
            }
            // Unlike the other prompts, the login-timeout prompt dismisses any visible tip dialog
            // instead of yielding to it.
            if (showTipDialog != null && showTipDialog.isShowing()) {
                showTipDialog.dismiss();
            }
            DialogUtil.getInstance().showLoginTimeoutDialog(AddevRelayQrCodeActivity.this);

        });
        viewModel.gotoFailInfoPageData.observe(this, s -> {
            // No running check here: the failure page opens and this screen finishes even when a
            // null message arrives, in which case no title is added.
            gotoFailInfoPage(s);
        });
        viewModel.showMsgTipData.observe(this, s -> {
            if (s == null)
                return;
            if (!isActivityRunning) {
                return;
            }
            showTipDialogErrMsg(s);
        });

        viewModel.showCongratulationsData.observe(this, s -> {
            if (!isActivityRunning) {
                return;
            }
            showAddSuccess();
        });

        viewModel.createQRImageUrlData.observe(this, s -> {
            // Null URLs are ignored here, while an empty one reaches createQRImage and hides the
            // image view.
            if (s == null)
                return;

            createQRImage(s);
        });

        viewModel.mInfoForAddData.observe(this, s -> {
            if (!isActivityRunning) {
                return;
            }
            // The scan tip replaces the default text only when non-empty, and it is kept in the
            // view model as well as shown.
            if (!TextUtils.isEmpty(s.scan_qr_tip)) {
                viewModel.scanQrTips = s.scan_qr_tip;
                binding.qrTip.setText(viewModel.scanQrTips);
            }
        });
        viewModel.imGroupLiveData.observe(this, item -> {
            if (item == null) {
                return;
            }
            if (!isActivityRunning) {
                return;
            }
            // The last argument is the negation of is_submitted_issue.
            IMUtil.goToTemporaryChat(this, item.getDevice_uid(), item.getOpenim_group_id(), item.getImTitle(), !item.isIs_submitted_issue());
        });
        //显示错误弹框并回到初始界面
        viewModel.showErrorMsgDialogData.observe(this, s -> {
            if (s == null)
                return;
            if (!isActivityRunning) {
                return;
            }
            // An error arriving while another tip dialog is visible is dropped, not queued.
            if (showTipDialog != null && showTipDialog.isShowing()) {
                return;
            }
            showTipDialog = DialogUtil.getInstance().showCommTipDialog(AddevRelayQrCodeActivity.this, s, getString(R.string.add_back_to_home_page), (View v) -> {
                checkGotoMainPage();
            });
        });

        //显示蓝牙提示信息
        viewModel.showBleTipData.observe(this, s -> {
            if (s == null)
                return;
            if (!isActivityRunning) {
                return;
            }
            if (showTipDialog != null && showTipDialog.isShowing()) {
                return;
            }
            // No click action is passed, so unlike the error dialog this prompt does not lead to
            // checkGotoMainPage.
            showTipDialog = DialogUtil.getInstance().showCommTipDialog(AddevRelayQrCodeActivity.this, s, getString(R.string.comm_ok), null);
        });

    }

    private void showAddSuccess() {
        LogUtils.iTag("RelayQrCodeAct", "showAddSuccess isActivityRunning=" + isActivityRunning);
        String addTip = getString(R.string.add_device_success);
        // Devices whose long_power equals 1 get the short success text and sound add29; all
        // others, including a missing device or device info, get the default text and sound add10.
        if (viewModel.currCameraDevice != null && viewModel.currCameraDevice.deviceInfo != null && viewModel.currCameraDevice.deviceInfo.long_power == 1) {
            addTip = getString(R.string.add_device_success_simple);
            SoundPoolUtil.getInstance().play(getApplication(), SoundPoolUtil.SOUND_add29_success_add);
        } else {
            SoundPoolUtil.getInstance().play(getApplication(), SoundPoolUtil.SOUND_add10_success_fully_charged);
        }

        // When the free trial was sent, two newlines and a cloud tip are appended; animal equal to
        // 2 selects the animal variant, any other value the bird variant.
        if (viewModel.isSendFreeTrialOk) {
            // 发送试用
            addTip += "\n\n";

            if (viewModel.currCameraDevice != null && viewModel.currCameraDevice.deviceInfo != null && viewModel.currCameraDevice.deviceInfo.animal == 2) {
                addTip += getString(R.string.comm_prepaid_animal_active_cloud_tip);
            } else {
                addTip += getString(R.string.comm_prepaid_brid_active_cloud_tip);
            }

        }
        showCongratulations(addTip);
    }

    private void showCongratulations(String info) {
        if (comfirmCongraDialog != null && comfirmCongraDialog.isShowing()) {
            comfirmCongraDialog.dismiss();
        }
        // The button runs checkGotoMainPage and then dismisses this dialog.
        comfirmCongraDialog = DialogUtil.getInstance().showCommTipDialog(AddevRelayQrCodeActivity.this, getString(R.string.comm_congratulations), info, null, getString(R.string.comm_ok), null, (View v) -> {
            checkGotoMainPage();
            comfirmCongraDialog.dismiss();
        });

    }

    private void initExtraData() {
        // Extra keys must match what the launching screen puts in; absent booleans default to
        // false and an absent dev_type to -1.
        viewModel.localInfo = (LocalInfo) getIntent().getSerializableExtra("local");
        viewModel.devName = getIntent().getStringExtra("devName");

        viewModel.addDeviceTempToken = getIntent().getStringExtra("token");
        viewModel.addDeviceRequestId = getIntent().getStringExtra("requestId");

        viewModel.ssidName = getIntent().getStringExtra("ssidStr");
        viewModel.wifiKey = getIntent().getStringExtra("key");
        viewModel.is4G = getIntent().getBooleanExtra("is4G", false);
        viewModel.isBle = getIntent().getBooleanExtra("isBle", false);
        viewModel.cameraUid = getIntent().getStringExtra("uid");
        viewModel.scanDevType = getIntent().getIntExtra("dev_type", -1);
        viewModel.isRelay = getIntent().getBooleanExtra("isRelay", false);
        viewModel.routerUid = getIntent().getStringExtra("router_uid");
        viewModel.isRelayCamera = getIntent().getBooleanExtra("isRelayCamera", false);
        // Runs only after every field above is filled, since it reads the values copied from the
        // intent.
        viewModel.initConnectData();
        // 临时令牌不写入日志
        LogUtils.dTag(TAG, "initExtraData uid:" + viewModel.cameraUid + ",RouterUid:" + viewModel.routerUid + ",ssid：" + viewModel.ssidName + ",TempToken：" + (TextUtils.isEmpty(viewModel.addDeviceTempToken) ? "" : "***") + "，RequestId：" + viewModel.addDeviceRequestId);

    }

    //根据uiHandlerData消息显示提示弹窗
    private void observaUIHandlerDialog() {
        // Each emission carries a what code and an arg1 value; while a tip dialog is visible the
        // emission is ignored entirely, including code 9.
        viewModel.uiHandlerData.observe(this, obj -> {
            if (obj == null) {
                return;
            }
            if (!isActivityRunning) {
                return;
            }
            if (showTipDialog != null && showTipDialog.isShowing()) {
                return;
            }
            int what = obj.what;
            switch (what) {
                case 2:
                    // Code 2: tip that the device was not reset, with a button back to the home
                    // page.
                    showTipDialog = DialogUtil.getInstance().showCommTipDialog(AddevRelayQrCodeActivity.this, getString(R.string.add_4g_noreset), getString(R.string.add_back_to_home_page), v -> {
                        checkGotoMainPage();
                    });
                    break;
                case 11:
                    // Codes 11, 5, 6 and 7 close the wait dialog before showing their tip; codes 2
                    // and 4 do not.
                    dismissWaitDialog();
                    // Every "%s" in the compatibility text is replaced with a fixed name before
                    // display.
                    showTipDialog = DialogUtil.getInstance().showCommTipDialog(this, getString(R.string.add_pro_is_not_fully_campatible).replace("%s", "XegaPro"), getString(R.string.comm_ok), (View v) -> {
                        checkGotoMainPage();
                    });
                    break;
                case 9:
                    // Code 9 leaves the flow at once, with no dialog.
                    checkGotoMainPage();
                    break;
                case 4:
                    showTipDialog = DialogUtil.getInstance().showCommTipDialog(AddevRelayQrCodeActivity.this, getString(R.string.add_device_setup_family_err), getString(R.string.comm_ok), (View v) -> {
                        checkGotoMainPage();
                    });
                    break;
                case 5:
                    dismissWaitDialog();
                    // The bind failure code is appended after a colon, so arg1 = 3 shows the
                    // failure text followed by ":3".
                    int arg1 = obj.arg1;
                    showTipDialog = DialogUtil.getInstance().showCommTipDialog(this, getString(R.string.add_device_bind_fail_retry) + ":" + arg1, getString(R.string.comm_ok), (View v) -> {
                        checkGotoMainPage();
                    });
                    break;
                case 6:
                    //添加设备失败
                    dismissWaitDialog();
                    // Only this case wraps dialog creation in a try, so an exception here is
                    // logged and no dialog is kept.
                    try {
                        showTipDialog = DialogUtil.getInstance().showCommTipDialog(this, getString(R.string.add_device_bind_fail_network), getString(R.string.comm_ok), (View v) -> {
                            checkGotoMainPage();
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 7:
                    dismissWaitDialog();
                    showTipDialog = DialogUtil.getInstance().showCommTipDialog(this, getString(R.string.add_device_bind_fail_service), getString(R.string.comm_ok), (View v) -> {
                        checkGotoMainPage();
                    });
                    break;
                // Unknown codes are ignored.
                default:
                    break;
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The screen is registered with the app's activity stack and kept awake before
        // super.onCreate; after it, extras fill the view model before the view, brightness and
        // permission steps that follow.
        ActivityManager.getAppManager().addActivity(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        initExtraData();
        initView();
        registerBrightnessObserver();
        checkLocationPermissions();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any playing prompt and cancels a not-yet-started one posted by onResume.
        SoundPoolUtil.getInstance().stop();
        mPlayHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The scanning prompt starts 200 ms after every resume, so it replays each time the screen
        // comes back.
        mPlayHandler.postDelayed(() -> {
            SoundPoolUtil.getInstance().play(this, SoundPoolUtil.SOUND_add7_dev_scanning10);
        }, 200);
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    private void initView() {
        // Sets the title, the GIF resource and a frame animation; if the background is not an
        // AnimationDrawable the cast throws, the catch logs it, and the screen still opens.
        binding.detailTitle.title.setText(R.string.add_qrconnecting);
        try {
            binding.addGifView.setGifResource(R.drawable.addev_setting_wifi_qr_light);
            binding.gifView.setVisibility(View.VISIBLE);
            binding.gifView.setBackgroundResource(R.drawable.gif_anim);
            AnimationDrawable animationDrawable = (AnimationDrawable) binding.gifView.getBackground();
            animationDrawable.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //超时弹窗设置显示
    private void setupTimeOutDialog() {
        // Uses the shared tip slot, so a timeout arriving while another tip is visible is dropped.
        if (showTipDialog != null && showTipDialog.isShowing()) {
            return;
        }
        showTipDialog = DialogUtil.getInstance().showCommTipDialog(
                this,
                getString(R.string.add_connect_timeout),
                getString(R.string.connection_fail_time_out_detail), null, getString(R.string.comm_ok), null, v -> {
                    //回到首页结束配网
                    checkGotoMainPage();
                });
    }

    /**
     * 显示对话框并提示信息
     */
    private void showTipDialogErrMsg(String msg) {
        if (showTipDialog != null && showTipDialog.isShowing()) {
            return;
        }
        showTipDialog = DialogUtil.getInstance().showCommTipDialog(
                this,
                msg,
                getString(R.string.comm_ok), (View v) -> {
                    // Dismisses this dialog before leaving the flow through checkGotoMainPage.
                    showTipDialog.dismiss();
                    //回到首页结束配网
                    checkGotoMainPage();
                });
    }

    @Override
    public void back(View view) {
        // A second tap within the double-click window is ignored, so the screen is not finished
        // twice.
        if (UbiaUtil.isDoubleClick()) {
            return;
        }
        doBackFinish();
    }

    /**
     * 进入Activity时申请的权限回调方法
     *
     * @param requestCode 申请码
     * @param permissions 权限列表
     * @param grantResult 授权结果列表
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResult) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResult);
        LogUtils.dTag(TAG, "onRequestPermissionsResult requestCode:" + requestCode);
        // An empty result array is skipped; otherwise names are paired with results by index into
        // a map.
        if (grantResult.length > 0) {
            Map<String, Integer> perms = new HashMap<>();
            for (int i = 0; i < permissions.length; i++) {
                perms.put(permissions[i], grantResult[i]);
            }
            if (requestCode == PermissionConstant.CODE_FOR_LOCATION_PERMISSION_ALL) {
                try {
                    // If the permission is absent from the map, unboxing the null Integer throws,
                    // and the catch below logs it.
                    Integer isAllowedLocation = perms.get(Manifest.permission.ACCESS_FINE_LOCATION);
                    if (isAllowedLocation != PackageManager.PERMISSION_GRANTED) {
                        // The denial message is shown only when the platform says a rationale
                        // should be shown.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                            getHelper().showMessage(getString(R.string.comm_permission_denied));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == PermissionConstant.CODE_FOR_WIFI_PERMISSION) {
                try {
                    Integer isAllowedWifi = perms.get(Manifest.permission.ACCESS_WIFI_STATE);
                    if (isAllowedWifi != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_WIFI_STATE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 返回键监听
     *
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key releases the player and finishes this screen before the default handling
        // runs.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            doBackFinish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        // Clears pending sound posts and stops listening for system brightness changes.
        super.onDestroy();
        mPlayHandler.removeCallbacksAndMessages(null);
        unregisterBrightnessObserver();
    }

    /**
     * 生成二维码图片
     *
     * @param url 二维码连接
     */
    public void createQRImage(String url) {
        // A null or empty URL hides the image view and returns before any encoding.
        try {
            LogUtils.dTag(TAG, "Start createQRImage，url：" + url + ",isOnActive=" + isOnActive + ",isActivityRunning=" + isActivityRunning);
            if (url == null || "".equals(url) || url.length() < 1) {
                binding.fqCodeIv.setVisibility(View.GONE);
                return;
            }

            // Encodes as UTF-8 with zero quiet-zone margin, so the code fills the whole bitmap.
            Hashtable<EncodeHintType, Object> hst = new Hashtable<EncodeHintType, Object>();
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hst.put(EncodeHintType.MARGIN, 0);
            QRCodeWriter qrCodeWriter = new QRCodeWriter();
            BitMatrix martix = qrCodeWriter.encode(url, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hst);
            int startX = 0;
            int startY = 0;
            int endX = QR_HEIGHT;
            int endY = QR_WIDTH;

            int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
            // Fills the array row by row at index y * QR_WIDTH + x; for example, module x = 5, y =
            // 2 goes to 2 * 1080 + 5 = 2165, black when set and white otherwise.
            for (int y = startY; y < endY; y++) {
                for (int x = startX; x < endX; x++) {
                    if (martix.get(x, y)) {
                        pixels[y * QR_WIDTH + x] = 0xFF000000; //黑色
                    } else {
                        pixels[y * QR_WIDTH + x] = 0xFFFFFFFF; //白色
                    }
                }
            }

            //生成二维码图片的格式，使用ARGB_8888
            mBitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
            // The stride equals QR_WIDTH because the array holds exactly one bitmap row per
            // QR_WIDTH entries.
            mBitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);

            binding.fqCodeIv.setImageBitmap(mBitmap);
            binding.fqCodeIv.setVisibility(View.VISIBLE);
            // The generation event is reported only after the image is visible; a WriterException
            // skips both, leaving any previous image in place.
            ReportAliUtil.getInstance().reportAppQrGenerate(url, viewModel.cameraUid, viewModel.is4G, viewModel.isBle, viewModel.isRelay, viewModel.isRelayCamera, "relay_camera_qrcode_connecting", viewModel.addDeviceRequestId);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    //========================屏幕亮度自动同步
    // 添加监听器
    private ContentObserver brightnessObserver;

    /**
     * 注册亮度变化监听器
     */
    private void registerBrightnessObserver() {
        // Resets the sync flag, sets window brightness to 0.8, and enables syncing after 1000 ms;
        // the handlers here use the looper of the calling thread, which is the main thread when
        // called from onCreate.
        isBrightnessCanFixSystem = false;
        UbiaAppUtils.isUcon();
        // 设置初始亮度
        setScreenBrightness(0.8f);
        new Handler().postDelayed(() -> isBrightnessCanFixSystem = true, 1000);
        // 注册亮度变化监听器
        ContentResolver resolver = getContentResolver();
        brightnessObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                LogUtils.iTag(TAG, " setScreenBrightness，,isOnActive=" + isOnActive + ",isBrightnessCanFixSystem=" + isBrightnessCanFixSystem + ",selfChange=" + selfChange);
                // Changes are followed only while the screen is active and after the initial
                // one-second window has passed.
                if (!isOnActive) {
                    return;
                }
                if (!isBrightnessCanFixSystem) {
                    return;
                }
                // 延迟100ms后同步
                new Handler().postDelayed(() -> {
                    syncWithSystemBrightness();
                }, 100);
            }
        };
        // Watches only the brightness setting itself, with descendant URIs excluded.
        resolver.registerContentObserver(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS), false, brightnessObserver);
    }

    /**
     * 手动更新APP亮度
     *
     * @param brightness 亮度
     */
    private void setScreenBrightness(float brightness) {
        // 所有对APP属性的修改，必须放在安卓主线程中
        runOnUiThread(() -> {
            try {
                WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
                layoutParams.screenBrightness = brightness;
                getWindow().setAttributes(layoutParams);
                LogUtils.iTag(TAG, " setScreenBrightness，,brightness=" + brightness);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    private void syncWithSystemBrightness() {
        try {
            // A raw value of 128 becomes 128 / 255 ≈ 0.502; values above 255 become 255 and values
            // below 0 become 0 before dividing, so the result stays within 0 to 1.
            int systemBrightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            // 若亮度值超出有效范围，使用默认值255
            if (systemBrightness > 255) {
                LogUtils.eTag(TAG, "异常亮度值: " + systemBrightness + "，使用默认值");
                systemBrightness = 255;
            }
            // 防御性处理：确保值在0-255范围内
            int validBrightness = (systemBrightness < 0) ? 0 : systemBrightness;
            float normalizedBrightness = validBrightness / 255f;
            LogUtils.dTag(TAG, "系统亮度变化 syncWithSystemBrightness，,normalized=" + normalizedBrightness + ",SCREEN_BRIGHTNESS=" + validBrightness);
            setScreenBrightness(normalizedBrightness);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void unregisterBrightnessObserver() {
        // 解注册亮度变化监听器
        if (brightnessObserver != null) {
            // Skipped when the observer was never created; any error from unregistering is logged.
            try {
                getContentResolver().unregisterContentObserver(brightnessObserver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
