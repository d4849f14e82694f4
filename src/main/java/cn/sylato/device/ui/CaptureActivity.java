/*
 * Runs the scanning step of adding a device: a camera scanner or a picked album image yields a
 * string, and checkScanResult sorts it into a share invitation, an allowed link, an app-upgrade
 * code, a serial number or a device UID. A UID goes through startScanRegionCheck, which either
 * asks the view model for server info or runs a ScanRegionAddCoordinator. Both paths end in
 * checkGetDeviceInfoResult, which merges the server reply into a Device, chooses BLE or QR adding,
 * and starts a relay, Wi-Fi, 4G or name-entry activity. State is shared through CaptureViewModel
 * fields, AddevConfig.get().currDevice and BleManager statics. Analysis stops on the first camera
 * result and resumes only when a dialog or handler calls restartScanCheckDelay and the
 * restartScanData observer turns analysis back on.
 */
package cn.sylato.device.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.sylato.activity.feedback.IMUtil;
import cn.sylato.bean.DeviceInfo;
import cn.sylato.bean.DeviceListJsonV2Bean;
import cn.sylato.bean.result.ResultImGroupsItem;
import cn.sylato.callback.IClickPositionListener;
import cn.sylato.device.BR;
import cn.sylato.device.R;
import cn.sylato.device.ble.BleManager;
import cn.sylato.device.data.AddevConfig;
import cn.sylato.device.local.LocalDeviceDataStore;
import cn.sylato.device.repository.DeviceViewModelFactory;
import cn.sylato.device.scan.MlKitQRCodeAnalyzer;
import cn.sylato.device.ui.base.BaseDevActivity;
import cn.sylato.device.ui.config.AddevCheckFourActivity;
import cn.sylato.device.ui.config.AddevCheckWifiActivity;
import cn.sylato.device.ui.config.AddevGuideUidActivity;
import cn.sylato.device.ui.config.AddevInfoNameActivity;
import cn.sylato.device.ui.config.AddevResetActivity;
import cn.sylato.device.ui.relay.AddevCheckRelayLightActivity;
import cn.sylato.device.ui.relay.AddevRelayQrCodeActivity;
import cn.sylato.device.ui.result.AddevBleFailCheckActivity;
import cn.sylato.device.util.AppLocationStore;
import cn.sylato.device.util.BleAddStatePolicy;
import cn.sylato.device.util.EsimRegionAddInterceptor;
import cn.sylato.device.util.EsimRegionRepairPolicy;
import cn.sylato.device.util.ReportAliUtil;
import cn.sylato.device.util.ScanRegionAddCoordinator;
import cn.sylato.device.util.SetupDialogUtil;
import cn.sylato.link.HandleLinkUtil;
import cn.sylato.manager.UserManager;
import cn.sylato.mv.data.busevent.BleDialogEventBus;
import cn.sylato.mv.data.busevent.ConstantsEvent;
import cn.sylato.mv.permission.PermissionConstant;
import cn.sylato.mv.utils.PermissionManagement;
import cn.sylato.mv.utils.ThreadUtil;
import cn.sylato.mv.utils.UbiaAppUtils;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.mvvm.bus.RxSubscriptions;
import cn.sylato.util.ActivityManager;
import cn.sylato.util.QRcodeUtil;
import cn.sylato.util.SoundPoolUtil;
import cn.sylato.util.UbiaUtil;
import cn.sylato.widget.RelayDeviceListAdapter;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.cysatec.Device;
import com.cysatec.deviceHandle.DeviceUtil;
import com.cysatec.manager.DeviceManagerment;
import com.cysatec.widget.DialogUtil;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;
import com.king.camera.scan.AnalyzeResult;
import com.king.camera.scan.BaseCameraScan;
import com.king.camera.scan.CameraScan;
import com.king.camera.scan.analyze.Analyzer;
import com.king.zxing.util.CodeUtils;
import com.steelmate.androidbleadvertisesettings.AppCommonConvertUtils;
import com.sylato.serverapi.type.UbiaApiType_GetInfoForDeviceAddReplyData;
import com.eldania.uboxpro.databinding.AddevActivityQrCameraBinding;
import com.zbar.lib.decode.BitmapDecoder;
import com.zbar.lib.decode.InactivityTimer;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Scan screen, opened by route path. It implements the scanner callback, so results from the
 * camera arrive in onScanResultCallback on this instance.
 */
@Route(path = "/device/capture/capture")
public class CaptureActivity extends BaseDevActivity<AddevActivityQrCameraBinding, CaptureViewModel> implements CameraScan.OnScanResultCallback<Barcode> {
    /**
     * The identity hash makes log lines from two live instances of this screen distinguishable.
     */
    private final String TAG = "CaptureAct@" + Integer.toHexString(hashCode());
    /**
     * Rebuilt on every openCamera call. It is shut down in openCamera, releaseAllScan and
     * onDestroy, and handleDecode relies on it existing.
     */
    private InactivityTimer inactivityTimer;
    /**
     * Passed to the scanner's flashlight binding and kept selected in step with the torch by
     * setFlash. Both uses tolerate a null view.
     */
    protected View ivFlashlight;
    protected PreviewView previewView;
    /**
     * Shared slot for the tip, error and chooser dialogs on this screen. Some show methods dismiss
     * the dialog already in the slot, while showInvalidAndRestartDialog and showNoPermissionDialog
     * return early when one is showing, so the first message wins.
     */
    private Dialog tipsDialog;
    /**
     * At most one coordinator is live. startScanRegionCheck and onStop cancel it and set it to
     * null through cancelScanRegionCheck.
     */
    private ScanRegionAddCoordinator scanRegionCoordinator;
    private Dialog routerListDialog, mUpdateDialog;
    private RelayDeviceListAdapter routerAdapter;
    private RecyclerView mRouterListRecyclerView;
    /**
     * Filled from the MediaStore DATA column of the picked image, on a pool thread in
     * onActivityResult.
     */
    private String photo_path;
    private boolean needInitCamera = false;
    private boolean isFromPermissionOk = false;

    private CameraScan<Barcode> mCameraScan;

    /**
     * The message codes and the request code share the value 1 without clashing, because
     * CHACK_OK_SCAN_RESULT is a Handler `what` for mHandler and RESULT_CODE_ACTION_PICK is an
     * activity request code. HANDLE_INIT_CAMERA and HANDLE_INIT_LIGHT go only to mCameraHandler.
     */
    private final int CHACK_OK_SCAN_RESULT = 1, INVALITE_SCAN_RESULT = 2, HANDLE_INIT_CAMERA = 3, HANDLE_INIT_LIGHT = 4, RESULT_CODE_ACTION_PICK = 1;
    /**
     * Item count seen on the previous updateRouterRecyclerViewHeight call. It detects a change to
     * or from a single item, which needs a width change.
     */
    private int routerLastCount = 0;
    private int picWidthHeight = 500;
    /**
     * Elapsed-realtime stamp of when BLE discovery was started for this screen, or 0 when it was
     * not started. onResume starts discovery only while it is 0, and the value is handed to the
     * region coordinator.
     */
    private long bleScanStartedAt;
    /**
     * Kept so onDestroy can remove this RxBus subscription through removeRxBusBleDialog.
     */
    private Disposable mSubscripBleFind;//注册订阅者

    /**
     * The factory supplies the repository dependencies. ViewModelProviders scopes the instance to
     * this activity, so it survives configuration changes.
     */
    @Override
    public CaptureViewModel initViewModel() {
        //使用自定义的ViewModelFactory来创建ViewModel
        DeviceViewModelFactory factory = DeviceViewModelFactory.getInstance(getApplication());
        return ViewModelProviders.of(this, factory).get(CaptureViewModel.class);
    }

    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.addev_activity_qr_camera;
    }

    @Override
    public int initVariableId() {
        // Binding variable under which the layout receives the view model.
        return BR.CaptureVM;
    }

    /**
     * Connects the view model's LiveData and one RxBus stream to screen actions. Each observer is
     * tied to this activity's lifecycle, while the RxBus subscription is removed manually in
     * onDestroy.
     */
    @Override
    public void initViewObservable() {
        // Torch requests from the layout go through setFlash, which also updates the light
        // button's background and text colour.
        viewModel.backgroundOpenLight.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean isopen) {
                setFlash(isopen);
            }
        });
        // A finished share-invitation acceptance closes the screen and returns result_share_ok to
        // the caller.
        viewModel.shareFinishOkData.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean isOk) {
                finishScanShareQr(isOk);
            }
        });
        // Error messages from view model requests reuse the invalid-scan dialog, which restarts
        // scanning when it closes.
        viewModel.showdDialogAndRestartData.observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String msg) {
                showInvalidAndRestartDialog(msg);
            }
        });
        // Delayed restart signal. It resets the view model's scan data, and the posted Boolean
        // goes straight into setAnalyzeImage, so a false value clears state without resuming
        // analysis.
        viewModel.restartScanData.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean isPlayVoice) {
                // A restart that arrives after the activity stops is dropped, because the camera
                // was released in onStop and onResume reopens it itself.
                if (!isActivityRunning) return;
                viewModel.initScanData();
                if (mCameraScan != null) {
                    mCameraScan.setAnalyzeImage(isPlayVoice);
                }
            }
        });
        // Server device-info replies come back here and re-enter the region check with the reply
        // attached. On the skip path that leads straight into checkGetDeviceInfoResult.
        viewModel.mInfoForAddData.observe(this, new Observer<UbiaApiType_GetInfoForDeviceAddReplyData.Data>() {
            @Override
            public void onChanged(@Nullable UbiaApiType_GetInfoForDeviceAddReplyData.Data data) {
                if (!isActivityRunning) return;
                startScanRegionCheck(data);
            }
        });
        viewModel.imGroupLiveData.observe(this, new Observer<ResultImGroupsItem>() {
            @Override
            public void onChanged(@Nullable ResultImGroupsItem data) {
                if (data != null) {
                    // The fourth argument is the negation of is_submitted_issue, and the last is
                    // true only for the group type InvitationComment.
                    IMUtil.goToChat(CaptureActivity.this, data.getDevice_uid(), data.getOpenim_group_id(), data.getImTitle(), !data.isIs_submitted_issue(), "InvitationComment".equals(data.getGroup_type()));
                }
            }
        });
        // Listens for BLE discovery events on the main thread and only logs the device type and
        // UID. Events are ignored while the activity is not running.
        RxSubscriptions.add(mSubscripBleFind = RxBus.getDefault().toObservable(BleDialogEventBus.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BleDialogEventBus>() {
                    @Override
                    public void accept(BleDialogEventBus bleDialogEventBus) throws Exception {
                        if (!isActivityRunning) return;
                        if (bleDialogEventBus.getDevice() != null) {
                            Device device = bleDialogEventBus.getDevice();
                            if (device != null && device.deviceInfo != null) {
                                LogUtils.dTag(TAG, " deviceType:" + device.deviceInfo.deviceType);
                            }
                            LogUtils.dTag(TAG, "BleDialogEventBus======== find:" + bleDialogEventBus.getDevice().getUid());
                        }
                    }
                }));

    }

    /**
     * BLE adding is allowed only outside just-return mode, only for entry pages 0, 1 and 5, and
     * only with Bluetooth on and the Bluetooth permission granted. onResume,
     * interceptScannedBleState and the coordinator callbacks all re-check it, because the user can
     * toggle Bluetooth at any time.
     */
    private boolean canScanBleAdd() {
        return !viewModel.isJustReturn
                && (viewModel.fromPage == 0
                || viewModel.fromPage == 1
                || viewModel.fromPage == 5)
                && BleManager.isEnableBle()
                && isHasBluetoothPermission();
    }

    /**
     * Stops any running region check and drops the reference, so a late callback from an old
     * coordinator cannot be mistaken for the current one.
     */
    private void cancelScanRegionCheck() {
        if (scanRegionCoordinator != null) {
            scanRegionCoordinator.cancel();
            scanRegionCoordinator = null;
        }
    }

    /**
     * Chooses among three camera-permission paths. If the system would show a rationale (an
     * earlier plain denial), the in-app dialog explains and offers settings. If the denial is
     * judged permanent, the user goes straight to settings because the system prompt would not
     * appear. Otherwise the system prompt is requested.
     */
    private void checkAndRequestCameraPermission() {
        boolean shouldShowRationale = shouldShowRequestPermissionRationale(Manifest.permission.CAMERA);

        if (shouldShowRationale) {
            // 用户之前拒绝过（没有勾选不再询问）
            LogUtils.dTag(TAG, "用户之前临时拒绝过（没有勾选不再询问）");
            showNoPermissionDialog(getString(R.string.comm_camera_not_enabled));
        } else {
            // 检查是否是永久拒绝状态
            boolean isPermanentlyDenied = isPermissionPermanentlyDenied();
            if (isPermanentlyDenied) {
                LogUtils.dTag(TAG, "永久拒绝状态，系统弹窗不会弹出，直接引导用户去设置页");
                PermissionManagement.goToSetting(this);
            } else {
                LogUtils.dTag(TAG, "首次请求，系统弹窗会弹出，直接发起请求");
                requestPermissionGroup(PermissionConstant.CODE_FOR_CAMREA_PERMISSION);
            }
        }
    }

    /**
     * Judges whether the system prompt would no longer appear. It returns false when the
     * permission is granted or a rationale is due. Otherwise it depends only on the
     * camera_requested flag in permission_prefs, so before that flag is true the result is false
     * and the system prompt is requested.
     */
    private boolean isPermissionPermanentlyDenied() {
        // 首次检查权限状态
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        // 检查shouldShowRequestPermissionRationale返回值
        boolean shouldShowRationale = shouldShowRequestPermissionRationale(Manifest.permission.CAMERA);
        if (shouldShowRationale) {
            return false;
        }
        // 检查应用内是否之前请求过权限
        SharedPreferences prefs = getSharedPreferences("permission_prefs", MODE_PRIVATE);
        boolean hasRequested = prefs.getBoolean("camera_requested", false);
        return hasRequested && !shouldShowRationale;
    }

    /**
     * Turns the server reply (possibly null) plus the scan state into one navigation decision. It
     * fills a Device, stores it in AddevConfig, and may stop at a region-block dialog or a
     * BLE-state interception. Otherwise it reports the entry and starts the relay, Wi-Fi, 4G or
     * name-entry flow.
     */
    private void checkGetDeviceInfoResult(UbiaApiType_GetInfoForDeviceAddReplyData.Data data) {
        LogUtils.iTag(TAG, "scan result, uid=" + viewModel.scanResultUid + ",from=" + viewModel.fromPage + ",hasServerData=" + (data != null));
        // Reset first so a shape ID from an earlier scan is never forwarded when this reply lacks
        // one.
        viewModel.devShapeID = 0;
        // A device the manager already knows is updated in place. Otherwise a fresh Device is
        // built for the scanned UID.
        Device currDevice = DeviceManagerment.getDevice(viewModel.scanResultUid);
        if(currDevice == null) {
            currDevice = new Device(getApplication(), viewModel.scanResultUid, "admin");
        }
        boolean isUboxPro = false; //是否是双频UBOX 设备
        boolean is4Gtype = true; //是四g版本
        // 0 means no region problem, 1 means the region is unsupported, and 2 means a compatible
        // SIM is needed.
        int isCountryFixMode = 0; //国家区域不一致的处理模式
        // Three states: -1 when the server did not say, 1 when a SIM can be inserted, 0 when it
        // cannot.
        int hasCardCanInsert = -1;
        if (data != null) {
            // The raw reply is cached locally under the scanned UID before any field is
            // interpreted.
            LocalDeviceDataStore.saveQrDevice(this, viewModel.scanResultUid, data);

            try {
                DeviceInfo deviceInfo = currDevice.deviceInfo;
                // An error while reading the extended function string only loses the dual-band
                // flag. The second try block below still runs.
                if(data.dev_func_ex != null && !data.dev_func_ex.isEmpty()) {
                    DeviceUtil.getExFunction1(deviceInfo, data.dev_func_ex);
                    LogUtils.dTag(TAG, "checkGetDeviceInfoResult Scan deviceInfo.uboxProNewFunction=" + deviceInfo.uboxProNewFunction);
                    if (DeviceUtil.isDeviceSupportUboxPro(deviceInfo.uboxProNewFunction)) {
                        //是双频
                        isUboxPro = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // An empty net_type or the value 4g means 4G, and any other value means Wi-Fi. For
                // example, wifi gives false, while null or an empty value gives true.
                if (!TextUtils.isEmpty(data.net_type) && !"4g".equals(data.net_type)) {
                    is4Gtype = false;
                } else {
                    is4Gtype = true;
                }

                // The model type sets the relay flags: 35 sets isRelayCamera, 100 sets isRelayWifi
                // and 101 sets isRelay4G. Each flag is assigned every time, so a new scan clears
                // flags left from the previous one.
                if (data.model_type != null) {
                    viewModel.isRelayCamera = data.model_type == 35;
                    viewModel.isRelayWifi = data.model_type == 100;
                    viewModel.isRelay4G = data.model_type == 101;
                    currDevice.deviceInfo.deviceType = data.model_type;

                    currDevice.deviceInfo.is4GDevice = DeviceUtil.is4GDevice(data.model_type);
                }

                // Only positive shape IDs are stored, matching the >0 checks that decide whether
                // shepe_id is added to the navigation intents.
                if (data.shape_id > 0) {
                    viewModel.devShapeID = data.shape_id;
                    currDevice.deviceInfo.shape_id = String.valueOf(data.shape_id);
                }
                if (data.is_capable_wifi_5g != null) {
                    viewModel.is5gWifiDevice = data.is_capable_wifi_5g;
                    // The server's 5 GHz flag overwrites any wifi_mode the device already had:
                    // true becomes 1, false becomes 0.
                    currDevice.deviceInfo.wifi_mode = data.is_capable_wifi_5g ? 1 : 0; //字段覆盖
                }

                if (data.can_insert_sim_card != null) {
                    currDevice.deviceInfo.can_insert_sim_card = data.can_insert_sim_card;
                    // The tri-state matters below, because mode 2 blocks adding only when this is
                    // exactly 0; an unknown value of -1 lets adding continue.
                    hasCardCanInsert = data.can_insert_sim_card ? 1 : 0;
                }
                if (data.is_sim_preinstalled != null) {
                    currDevice.deviceInfo.is_sim_preinstalled = data.is_sim_preinstalled;
                }
                if (data.usage_region_error_code != null) {
                    currDevice.deviceInfo.usage_region_error_code = data.usage_region_error_code;

                    // The qrcode and ble variants of each error code map to the same mode.
                    // Unrecognised codes are still stored on the device but leave the mode at 0.
                    if ("qrcode_region_unsupported".equals(data.usage_region_error_code) || "ble_region_unsupported".equals(data.usage_region_error_code)) {
                        isCountryFixMode = 1;
                    } else if ("qrcode_need_compatible_sim_card".equals(data.usage_region_error_code) || "ble_need_compatible_sim_card".equals(data.usage_region_error_code)) {
                        isCountryFixMode = 2;
                    }
                    if (data.usage_region_error_tip != null) {
                        currDevice.deviceInfo.usage_region_error_tip = data.usage_region_error_tip;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // A type read from the QR code overrides the server's net_type. The serial-number path
        // clears scanQRcodeDeviceType, so for serials the server value stands.
        if (!TextUtils.isEmpty(viewModel.scanQRcodeDeviceType)) { //覆盖
            is4Gtype = "4g".equals(viewModel.scanQRcodeDeviceType);
        }
        LogUtils.dTag(TAG, "checkGetDeviceInfoResult Scan.isSpportPro=" + isUboxPro + ",is4g=" + is4Gtype + ",devShapeID=" + viewModel.devShapeID + ",scanQRcodeDeviceType=" + viewModel.scanQRcodeDeviceType);
        // A mismatch between the model-derived 4G flag and the net type is only logged. The
        // net-type value is what drives routing below.
        if (currDevice.deviceInfo.is4GDevice != is4Gtype) { //类型校验
            LogUtils.eTag(TAG, "is4GDevice 4G类型校验失败 deviceInfo.is4GDevice=" + currDevice.deviceInfo.is4GDevice + ",is4g=" + is4Gtype);
        }
        LogUtils.dTag(TAG, "isRelayWifi=" + viewModel.isRelayWifi + ",is4g=" + is4Gtype + ",fromPage=" + viewModel.fromPage);
        // Cleared before the checks, so BLE adding is chosen only when every condition below holds
        // on this scan.
        viewModel.isNeedRunBleAdd = false;
        // BLE adding is considered only for entry pages 0, 1 and 5. It requires the UID in the
        // public BLE list, Bluetooth on, the permission granted, and a GATT-type device. Only then
        // does BleManager.currDevice point at it.
        if (!TextUtils.isEmpty(viewModel.scanResultUid) && (viewModel.fromPage == 0 || viewModel.fromPage == 1 || viewModel.fromPage == 5)) {
            try {
                boolean isDeviceInBleList = viewModel.isDeviceInPublicList(viewModel.scanResultUid);
                boolean isBlueOpen = BleManager.isEnableBle();
                boolean isHasBluePermission = isHasBluetoothPermission();
                LogUtils.dTag(TAG, "  currDevice =" + viewModel.scanResultUid + ",isDeviceInBleList=" + isDeviceInBleList + ",isBlueOpen=" + isBlueOpen + ",isHasBluePermission=" + isHasBluePermission);
                if (isDeviceInBleList && isBlueOpen && isHasBluePermission) {
                    viewModel.bleCurrDevice = BleManager.getBleDeviceFromList(viewModel.scanResultUid);
                    if (viewModel.bleCurrDevice != null) {
                        LogUtils.dTag(TAG, "   bleCurrDevice.bleType=" + viewModel.bleCurrDevice.bleType);
                        if (viewModel.bleCurrDevice.bleType == Device.BLE_TYPE_GATT) {
                            viewModel.bleCurrDevice.setUid(viewModel.scanResultUid); // 暂存uid
                            viewModel.isNeedRunBleAdd = true;
                            BleManager.currDevice = viewModel.bleCurrDevice;
                        }
                    }
                } else {
                    viewModel.isNeedRunBleAdd = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Set before any early return, so the region-block dialog path also leaves the current
        // device in AddevConfig.
        AddevConfig.get().currDevice = currDevice;

        // Blocking needs a non-empty tip to show. Mode 1 always blocks. Mode 2 blocks only when no
        // SIM can be inserted: a need-compatible-SIM code with can_insert_sim_card true continues
        // to adding.
        if (isCountryFixMode > 0 && !TextUtils.isEmpty(currDevice.deviceInfo.usage_region_error_tip)) {
            String tips = currDevice.deviceInfo.usage_region_error_tip;
            LogUtils.iTag(TAG, "check Scan Result 国家区域不一致  ：" + tips + ",isCountryFixMode=" + isCountryFixMode + ",卡槽hasCardCanInsert=" + hasCardCanInsert);
            if (isCountryFixMode == 1 || (isCountryFixMode == 2 && hasCardCanInsert == 0)) {
                DialogUtil.getInstance().showCommTipDialog(this, null, tips, getString(R.string.comm_ok), getString(R.string.comm_my_contact_us),
                        iDialog -> viewModel.restartScanCheckDelay(true),
                        view -> getIMGroupAndChat(viewModel.scanResultUid, viewModel.scanResultUid));
                return;
            }
        }
        // Each add attempt gets a fresh tracking ID before the report context is set, so the
        // reports below share it.
        UserManager.getInstance().setAddDeviceTrackId(AppCommonConvertUtils.getRandomUidTrackId()); //添加设备前生成追踪ID
        ReportAliUtil.getInstance().updateAddContext(viewModel.isNeedRunBleAdd ? "ble" : "qr", "scan"
                , viewModel.scanResultUid, is4Gtype, viewModel.isNeedRunBleAdd, viewModel.isRelayWifi || viewModel.isRelay4G, viewModel.isRelayCamera, viewModel.isNeedRunBleAdd ? viewModel.bleCurrDevice : currDevice);
        // A BLE device in an error or check state either opens the fail-check page or shows an
        // error dialog. Either way the normal routing below must not also run.
        if (interceptScannedBleState()) {
            return;
        }
        // Router-camera mode accepts only relay cameras. Any other model type, including a regular
        // camera scanned by mistake, gets the relay-specific invalid tip.
        if (viewModel.isAddRouterCamera && !TextUtils.isEmpty(viewModel.routerUid)) {
            if (viewModel.isRelayCamera && !TextUtils.isEmpty(viewModel.scanResultUid)) {
                if (viewModel.isNeedRunBleAdd) {
                    ReportAliUtil.getInstance().reportEntry("ble", "scan", "ble_add", viewModel.scanResultUid, is4Gtype, viewModel.isNeedRunBleAdd, false, true);
                } else {
                    ReportAliUtil.getInstance().reportEntry("qr", "scan", "qr_add", viewModel.scanResultUid, false, viewModel.isNeedRunBleAdd, false, true);
                    ReportAliUtil.getInstance().reportScanQrResult(viewModel.scanResultString, viewModel.scanResultUid, false, false, true, 0, null, true, GsonUtils.toJson(data));
                }
                gotoAddRelayBlueLightPage(viewModel.scanResultUid, viewModel.routerUid);
            } else {
                showInvalidAndRestartMayCamera();
            }
            return;
        } else if (viewModel.isRelayWifi || viewModel.isRelayCamera) {
            if (viewModel.isNeedRunBleAdd) {
                ReportAliUtil.getInstance().reportEntry("ble", "scan", "ble_add", viewModel.scanResultUid, is4Gtype, viewModel.isNeedRunBleAdd, viewModel.isRelayWifi, viewModel.isRelayCamera);
            } else {
                ReportAliUtil.getInstance().reportEntry("qr", "scan", "qr_add", viewModel.scanResultUid, false, viewModel.isNeedRunBleAdd, viewModel.isRelayWifi, viewModel.isRelayCamera);
                ReportAliUtil.getInstance().reportScanQrResult(viewModel.scanResultString, viewModel.scanResultUid, false, true, viewModel.isRelayCamera,
                        0, null, true, GsonUtils.toJson(data));
            }
            if (viewModel.isRelayWifi) {
                if (viewModel.isNeedRunBleAdd) {
                    gotoAddRelayInfoNamePage();
                } else {
                    gotoCheckRelayLightPage();
                }
            } else if (viewModel.isRelayCamera) {
                if (viewModel.isNeedRunBleAdd) {
                    checkRelayCamera();
                } else {
                    //有线走原流程
                    gotoCheckRelayLightPage();
                }
            }
            return;
        } else {
            // A plain device over BLE goes to name entry. Over QR it goes to the Wi-Fi check only
            // when it is neither 4G nor a 4G relay, and otherwise to the 4G check.
            if (viewModel.isNeedRunBleAdd) {
                ReportAliUtil.getInstance().reportEntry("ble", "scan", "ble_add", viewModel.scanResultUid, is4Gtype, viewModel.isNeedRunBleAdd, viewModel.isRelay4G, false);
                gotoInputDeviceInfo(is4Gtype);
            } else {
                ReportAliUtil.getInstance().reportEntry("qr", "scan", "qr_add", viewModel.scanResultUid, is4Gtype, viewModel.isNeedRunBleAdd, viewModel.isRelay4G, false);
                ReportAliUtil.getInstance().reportScanQrResult(viewModel.scanResultString, viewModel.scanResultUid, is4Gtype, viewModel.isRelay4G, false,
                        0, null, true, GsonUtils.toJson(data));
                if (!is4Gtype && !viewModel.isRelay4G) {
                    gotoCheckWifiDevice(false);
                } else {
                    gotoCheck4GDevice(false);
                }
            }
        }
    }

    //检测给出的有线uid中，基站设备是否包含在在线的基站(只有owner)列表中
    private void checkOnlineRouterInList(String camera_uid) {
        // Rebuilds both lists from the manager's base-station list. The online list ends up as
        // either only the first base that already holds this camera, or every online, owned base
        // with fewer than 4 children. A base holding the camera clears earlier candidates and
        // returns at once.
        viewModel.relayDeviceListsOnline.clear();
        viewModel.relayDeviceLists.clear();
        List<Device> list = DeviceManagerment.BoxDeviceList;
        if (list != null && !list.isEmpty()) {
            viewModel.relayDeviceLists.addAll(DeviceManagerment.BoxDeviceList); //基站设备列表
        }
        LogUtils.iTag(TAG, "check  OnlineRouterInList , camera_uid=" + camera_uid + ",relayDeviceLists.size()=" + viewModel.relayDeviceLists.size());
        if (viewModel.relayDeviceLists == null || viewModel.relayDeviceLists.size() == 0) {
            return;
        }

        viewModel.relayDeviceListsOnline.clear();
        for (int k = 0; k < viewModel.relayDeviceLists.size(); k++) {
            Device device = viewModel.relayDeviceLists.get(k);
            //根据基站有线 camera-uid 筛选
            boolean isOnline = true; //是否在线
            int routerSize = 0; //附属设备数量
            boolean hasSameCamera = false;
            // A base without zjInfo keeps its defaults of online and 0 children, so it counts as a
            // candidate when owned.
            if (device.zjInfo != null) {
                if (device.zjInfo.getDynamic_info() != null) {
                    String onlineState = device.zjInfo.getDynamic_info().getOnline_state();
                    //状态为1或2时视为在线
                    try {
                        int state = Integer.parseInt(onlineState);
                        if (state == 1 || state == 2) {
                            isOnline = true;
                        } else {
                            isOnline = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                boolean haCcama = false;
                if (device.zjInfo.getChild_devices() != null) {
                    routerSize = device.zjInfo.getChild_devices().size();
                    for (DeviceListJsonV2Bean.DataBean.ZjChildDevices child : device.zjInfo.getChild_devices()) {
                        if (child != null && child.device_uid != null) {
                            // This is a substring match, so a child UID that merely contains the
                            // camera UID also counts as holding it.
                            if (child.device_uid.contains(camera_uid)) {
                                haCcama = true;
                                break;
                            }
                        }
                    }
                }

                if (haCcama) {
                    //该基站已包含要添加的camera
                    LogUtils.iTag(TAG, "check OnlineRouter , 其中一个camera相同 ， 可以继续添加! camera_uid=" + camera_uid);
                    hasSameCamera = true;
                }
            }
            // A base with no deviceInfo is treated as owned. With deviceInfo, owner must equal 1.
            boolean isOwner = true;
            if (device.deviceInfo != null) {
                if (device.deviceInfo.owner != 1) {
                    isOwner = false;
                }
            }
            if (hasSameCamera && isOnline && isOwner) {
                LogUtils.iTag(TAG, "check OnlineRouter 基站已包含该camera,  isOwner=" + isOwner + ",routerSize=" + routerSize + ",isOnline=" + isOnline + ",belongRouter=" + device.getUid());
                viewModel.relayDeviceListsOnline.clear();
                viewModel.relayDeviceListsOnline.add(device); //加入在线列表
                return;
            } else {
                // Capacity limit: a base with 3 children is offered, and a base with 4 or more is
                // not.
                if (isOnline && routerSize < 4 && isOwner) {
                    //数量在4以内的 才加入线列表
                    LogUtils.iTag(TAG, "showRelayList  isOnline=" + isOnline + ",routerSize=" + routerSize);
                    viewModel.relayDeviceListsOnline.add(device); //加入在线列表
                } else {
                    LogUtils.iTag(TAG, "check OnlineRouter , return! isOwner=" + isOwner + ",routerSize=" + routerSize + ",isOnline=" + isOnline);
                }
            }
        }
    }

    /**
     * Used for a relay camera found over BLE. It offers the eligible online bases, or shows an
     * empty-list tip whose dismissal restarts scanning.
     */
    private void checkRelayCamera() {
        if (tipsDialog != null && tipsDialog.isShowing()) {
            tipsDialog.dismiss();
        }

        checkOnlineRouterInList(viewModel.scanResultUid);
        if (viewModel.relayDeviceListsOnline == null || viewModel.relayDeviceListsOnline.isEmpty()) {
            tipsDialog = DialogUtil.getInstance().showCommTipDialog(this, getString(R.string.add_repeater_empty),
                    getString(R.string.comm_ok), view -> tipsDialog.dismiss());
            tipsDialog.setOnDismissListener(dialog -> viewModel.restartScanCheckDelay(true));
            return;
        }
        showChoiseRouterDialog();
    }

    /**
     * The order of checks matters. Just-return mode hands back the raw text before anything else.
     * Router-camera mode accepts only a UID or serial. Then come the UBIA:3: prefix (app upgrade),
     * http or https links (invitation or allowed jump), and finally UID or serial parsing.
     */
    private void checkScanResult(String scanResultString) {
        if (viewModel.isJustReturn) {
            finishScanActivity();
        } else if (viewModel.isAddRouterCamera && !TextUtils.isEmpty(viewModel.routerUid)) {
            //属于添加有线camera，扫描结果必须有线qrcode结果
            if (scanResultString.startsWith("UBIA:3:") || scanResultString.startsWith("https://") || scanResultString.startsWith("http://")) {
                showInvalidAndRestartMayCamera();
            } else {
                String uid = QRcodeUtil.getResultByDeviceidOrSN(scanResultString);
                if (TextUtils.isEmpty(uid)) {
                    showInvalidAndRestart();
                } else {
                    showWaitDialog(4, false);
                    // A serial is resolved through the server, and the QR type is cleared so the
                    // server's net type decides. A plain UID goes straight to the region check
                    // with no reply yet.
                    boolean isSN = QRcodeUtil.getResultIsSN(scanResultString);
                    if(isSN) {
                        viewModel.scanQRcodeDeviceType = "";
                        viewModel.getSnInfo(uid, null, scanResultString);
                    } else {
                        viewModel.scanResultUid = uid;
                        viewModel.isScanSerial = false;
                        startScanRegionCheck(null);
                    }
                }
            }
        } else if (scanResultString.startsWith("UBIA:3:")) {
            String uptoAppTips = getString(R.string.comm_app_new_version_tip);
            // Cancel restarts scanning. Confirm opens a store page, or a download page when
            // UbiaUtil.isCN is true. A failed launch is swallowed, and the scanner finishes either
            // way.
            DialogUtil.getInstance().showCommTipDialog(this, null, uptoAppTips, getString(R.string.comm_cancel), getString(R.string.comm_ok),
                    view -> viewModel.restartScanCheckDelay(true),
                    view -> {
                        String url = "https://play.google.com/store/apps/details?id=" + getPackageName();
                        if (UbiaUtil.isCN(this)) {
                            url = "http://app.vendor.example/app/download";
                        }
                        try {
                            Uri uri = Uri.parse(url);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        //关闭当前页
                        finishScanActivity();
                    });
        } else if (scanResultString.startsWith("https://") || scanResultString.startsWith("http://")) {

            String resultBarCodeId = QRcodeUtil.getScanesultBarCodeId(scanResultString);
            // A link carrying a share barcode ID is an invitation. In non-UCon builds it is
            // refused only when both login nodes are known and differ, so a missing node on either
            // side lets the invitation through.
            if (!TextUtils.isEmpty(resultBarCodeId)) { //分享的二维码（邀请）
                if (UbiaAppUtils.isUCon()) {
                    viewModel.acceptShareQRcode(resultBarCodeId);
                } else {
                    String resultLoginNode = QRcodeUtil.getScanesultLoginNode(scanResultString);
                    String loginNode = getHelper().getConfig("LOGIN_NODE");
                    if (!TextUtils.isEmpty(resultLoginNode) && !TextUtils.isEmpty(loginNode) && !loginNode.equals(resultLoginNode)) {
                        showNoSameCountryDialog();//不能接受不同国家的邀请码
                    } else {
                        viewModel.acceptShareQRcode(resultBarCodeId);
                    }
                }
            } else { //打开跳转链接，只允许白名单域名
                // The host must equal one of the two listed domains or end with a dot followed by
                // one of them. A host that merely ends with the domain text, without the dot, is
                // refused, as is a link with no host.
                Uri uri = Uri.parse(scanResultString);
                String scheme = uri.getHost();
                if (scheme == null || (!scheme.equals("vendor.example") && !scheme.endsWith(".vendor.example")
                        && !scheme.equals("vendor2.example") && !scheme.endsWith(".vendor2.example"))) {
                    LogUtils.w(TAG, "非法跳转域名，拒绝执行: " + scheme);
                    showInvalidAndRestart();
                    return;
                }
                String event = uri.getQueryParameter("event");
                // Allowed links are followed only from entry page 0. From any other entry page
                // they count as invalid scans.
                if (viewModel.fromPage == 0) {
                    HandleLinkUtil.performJump(this, event, scanResultString, true);
                } else {
                    showInvalidAndRestart();
                }
            }
        } else {
            String uid = QRcodeUtil.getResultByDeviceidOrSN(scanResultString);
            if (TextUtils.isEmpty(uid)) {
                showInvalidAndRestart();
            } else if ("FFFFFFFFFFFFFFFFFFFF".equalsIgnoreCase(uid) || uid.contains("FFFFFFFFFFFFFF") || uid.contains("ffffffffffff")) {
                showInvalidAndRestart();
            } else {
                // Entry page 2 does not add a device. After 100 ms it asks the view model for the
                // after-sales chat group of the scanned UID, which imGroupLiveData then opens.
                if (viewModel.fromPage == 2) {//售后客服入口
                    LogUtils.iTag(TAG, "checkScanResult,FROM_HOME_CUSTOMER scanResultUid:" + uid);

                    mCameraHandler.postDelayed(() -> viewModel.getIMGroup(uid, uid, "AfterSales"), 100);
                    return;
                }
                showWaitDialog(4, false);
                boolean isSN = QRcodeUtil.getResultIsSN(scanResultString);
                if(isSN) {
                    viewModel.scanQRcodeDeviceType = "";
                    viewModel.getSnInfo(uid, null, scanResultString);
                } else {
                    viewModel.scanResultUid = uid;
                    viewModel.isScanSerial = false;
                    //扫描UID的二维码，开始校验地区
                    QRcodeUtil.getSimModeByQrcode(scanResultString);
                    // The QR code decides the type the routing uses later. In UCon builds a 4G
                    // code first fetches APN info and returns without starting the region check
                    // here.
                    if (QRcodeUtil.is4G(scanResultString)) {
                        viewModel.scanQRcodeDeviceType = "4g";
                        if (UbiaAppUtils.isUCon()) {
                            viewModel.getApnInfo(uid);
                            return;
                        }
                    } else {
                        viewModel.scanQRcodeDeviceType = "wifi";
                    }
                    startScanRegionCheck(null);
                }
            }
        }
    }

    /**
     * Hands the raw scan text back to the caller under result with RESULT_OK, after letting the
     * view model process it.
     */
    private void finishScanActivity() {
        viewModel.dealData(viewModel.scanResultString);
        Intent resultIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("result", viewModel.scanResultString);
        resultIntent.putExtras(bundle);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    /**
     * Closes with only the share outcome. The caller reads result_share_ok, not the scan text.
     */
    private void finishScanShareQr(boolean isOk) {
        Intent resultIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putBoolean("result_share_ok", isOk);
        resultIntent.putExtras(bundle);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    /**
     * Opens the relay light check for a camera joining a known base. It returns silently when
     * either UID is null. dev_type and shepe_id are added only when positive, so a scanSnDevType
     * of -1 leaves dev_type out.
     */
    private void gotoAddRelayBlueLightPage(String uid, String router_uid) {
        if (uid == null || router_uid == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(this, AddevCheckRelayLightActivity.class);
        intent.putExtra("isAddCameraNeedToQr", true);
        intent.putExtra("isAddRelayCamera", true);
        intent.putExtra("uid", uid);
        intent.putExtra("isRelay", true);
        if (!TextUtils.isEmpty(router_uid)) {
            intent.putExtra("router_uid", router_uid);
        }
        intent.putExtra("isBle", viewModel.isNeedRunBleAdd);
        if (!TextUtils.isEmpty(viewModel.scanResultString)) {
            intent.putExtra("result", viewModel.scanResultString);
        }

        intent.putExtra("isRelayCamera", viewModel.isRelayCamera);
        intent.putExtra("isRelay4G", viewModel.isRelay4G);
        if (viewModel.scanSnDevType > 0) {
            intent.putExtra("dev_type", viewModel.scanSnDevType);
        }
        if (viewModel.devShapeID > 0) {
            intent.putExtra("shepe_id", viewModel.devShapeID);
        }
        startActivity(intent);

    }

    /**
     * For a GATT device found over BLE, the connection is released before the name page starts.
     */
    private void gotoAddRelayInfoNamePage() {
        if (viewModel.bleCurrDevice != null) {
            if (viewModel.isNeedRunBleAdd && viewModel.bleCurrDevice.bleType == Device.BLE_TYPE_GATT) {
                //关闭连接通道
               BleManager.releaseGattDev();
            }
        }
        Intent intent = new Intent();
        intent.setClass(CaptureActivity.this, AddevInfoNameActivity.class);
        if (!TextUtils.isEmpty(viewModel.scanResultString)) {
            intent.putExtra("result", viewModel.scanResultString);
        }
        intent.putExtra("isBle", viewModel.isNeedRunBleAdd);
        intent.putExtra("uid", viewModel.scanResultUid);
        intent.putExtra("isRelay", viewModel.isRelayWifi);
        intent.putExtra("isRelayCamera", viewModel.isRelayCamera);
        intent.putExtra("isRelay4G", viewModel.isRelay4G);
        if (viewModel.scanSnDevType > 0) {
            intent.putExtra("dev_type", viewModel.scanSnDevType);
        }
        if (viewModel.devShapeID > 0) {
            intent.putExtra("shepe_id", viewModel.devShapeID);
        }

        startActivity(intent);
    }

    /**
     * Opens the relay QR page for a chosen base, with the relay-camera flag fixed true and relay
     * 4G fixed false. It returns silently when either UID is null.
     */
    private void gotoAddRelayQRCodePage(String uid, String router_uid) {
        if (uid == null || router_uid == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(CaptureActivity.this, AddevRelayQrCodeActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("isRelay", viewModel.isRelayWifi);
        intent.putExtra("isRelayCamera", true);
        intent.putExtra("isRelay4G", false);
        if (!TextUtils.isEmpty(router_uid)) {
            intent.putExtra("router_uid", router_uid);
        }
        intent.putExtra("isBle", viewModel.isNeedRunBleAdd);
        if (!TextUtils.isEmpty(viewModel.scanResultString)) {
            intent.putExtra("result", viewModel.scanResultString);
        }
        startActivity(intent);

    }

    /**
     * isDirectcheck is true on the no-QR-code path. There the scan result, UID, type, shape and 5
     * GHz extras are omitted, and AddevConfig's scan result is left as it was.
     */
    private void gotoCheck4GDevice(boolean isDirectcheck) {
        Intent intent = new Intent();
        intent.setClass(this, AddevCheckFourActivity.class);
        intent.putExtra("is4G", true);
        intent.putExtra("isBle", viewModel.isNeedRunBleAdd);
        intent.putExtra("issues", viewModel.issues);
        intent.putExtra("apn", viewModel.apn);
        intent.putExtra("isRelay4G", viewModel.isRelay4G);
        if (!isDirectcheck) {//扫码进入
            intent.putExtra("result", viewModel.scanResultString);
            AddevConfig.get().setScanResult(viewModel.scanResultString);

            if (!TextUtils.isEmpty(viewModel.scanResultUid)) {
                intent.putExtra("uid", viewModel.scanResultUid);
            }
            if (viewModel.scanSnDevType > 0) {
                intent.putExtra("dev_type", viewModel.scanSnDevType);
            }
            if (viewModel.devShapeID > 0) {
                intent.putExtra("shepe_id", viewModel.devShapeID);
            }
            if (viewModel.is5gWifiDevice) {
                intent.putExtra("is_wifi_5g", viewModel.is5gWifiDevice);
            }
        }
        startActivity(intent);
    }

    private void gotoCheckRelayLightPage() {
        Intent intent = new Intent();
        intent.setClass(this, AddevCheckRelayLightActivity.class);
        if (!TextUtils.isEmpty(viewModel.scanResultString)) {
            intent.putExtra("result", viewModel.scanResultString);
        }
        intent.putExtra("isBle", viewModel.isNeedRunBleAdd);
        intent.putExtra("uid", viewModel.scanResultUid);
        intent.putExtra("isRelay", true);
        intent.putExtra("isRelayCamera", viewModel.isRelayCamera);
        intent.putExtra("isRelay4G", viewModel.isRelay4G);

        if (viewModel.scanSnDevType > 0) {
            intent.putExtra("dev_type", viewModel.scanSnDevType);
        }
        if (viewModel.devShapeID > 0) {
            intent.putExtra("shepe_id", viewModel.devShapeID);
        }
        startActivity(intent);
    }

    /**
     * Same split as the 4G path: a direct check omits every scan-derived extra and leaves
     * AddevConfig's stored scan result untouched.
     */
    private void gotoCheckWifiDevice(boolean isDirectcheck) {
        Intent intent = new Intent(this, AddevCheckWifiActivity.class);
        intent.putExtra("is4G", false);
        intent.putExtra("isBle", viewModel.isNeedRunBleAdd);
        if (!isDirectcheck) {//扫码进入
            intent.putExtra("result", viewModel.scanResultString);
            AddevConfig.get().setScanResult(viewModel.scanResultString);

            if (!TextUtils.isEmpty(viewModel.scanResultUid)) {
                intent.putExtra("uid", viewModel.scanResultUid);
            }
            if (viewModel.scanSnDevType > 0) {
                intent.putExtra("dev_type", viewModel.scanSnDevType);
            }
            if (viewModel.devShapeID > 0) {
                intent.putExtra("shepe_id", viewModel.devShapeID);
            }
            if (viewModel.is5gWifiDevice) {
                intent.putExtra("is_wifi_5g", viewModel.is5gWifiDevice);
            }
        }
        startActivity(intent);
    }

    /**
     * Opens the UID guide, passing the base's UID only when one is known.
     */
    private void gotoDeviceHelp(Device currDevice) {
        Intent intent = new Intent();
        if (currDevice != null && currDevice.getUid() != null)
            intent.putExtra("uid", currDevice.getUid());
        intent.setClass(this, AddevGuideUidActivity.class);
        startActivity(intent);
    }

    /**
     * Unlike the check pages, this always passes the scan text and updates AddevConfig. The BLE
     * flag and UID come from checkGetDeviceInfoResult's decision.
     */
    private void gotoInputDeviceInfo(boolean is4G) {
        LogUtils.dTag(TAG, "   gotoInputDeviceInfo .is4g=" + is4G + ",isNeedRunBleAdd=" + viewModel.isNeedRunBleAdd);
        Intent intent = new Intent();
        intent.setClass(this, AddevInfoNameActivity.class);
        intent.putExtra("is4G", is4G);
        intent.putExtra("isBle", viewModel.isNeedRunBleAdd);
        intent.putExtra("issues", viewModel.issues);
        intent.putExtra("apn", viewModel.apn);
        intent.putExtra("isRelay4G", viewModel.isRelay4G);
        intent.putExtra("result", viewModel.scanResultString);
        AddevConfig.get().setScanResult(viewModel.scanResultString);
        if (!TextUtils.isEmpty(viewModel.scanResultUid)) {
            intent.putExtra("uid", viewModel.scanResultUid);
        }
        if (viewModel.scanSnDevType > 0) {
            intent.putExtra("dev_type", viewModel.scanSnDevType);
        }
        if (viewModel.devShapeID > 0) {
            intent.putExtra("shepe_id", viewModel.devShapeID);
        }
        if (viewModel.is5gWifiDevice) {
            intent.putExtra("is_wifi_5g", viewModel.is5gWifiDevice);
        }
        startActivity(intent);
    }

    /**
     * Reset page opened from the chooser's third option, with a next button and any known model
     * and shape.
     */
    private void gotoResetPage() {
        Intent intent = new Intent();
        intent.setClass(this, AddevResetActivity.class);
        intent.putExtra("need_goto_sel_type", true);
        //传递型号信息
        if (viewModel.scanSnDevType > 0) {
            intent.putExtra("dev_type", viewModel.scanSnDevType);
        }
        if (viewModel.devShapeID > 0) {
            intent.putExtra("shepe_id", viewModel.devShapeID);
        }

        intent.putExtra("isShowNext", true); //提供跳转下一步按钮
        intent.putExtra("isRelay4G", viewModel.isRelay4G);
        startActivity(intent);
    }

    /**
     * Hands a BLE device that needs checking to the fail-check page. The low-power flag covers
     * battery 1 to 20: 15 gives true, while 0 and 21 give false. The region-skip flag is computed
     * without a server reply.
     */
    private void gotoScannedBleFailCheck(Device device) {
        Intent intent = new Intent(this, AddevBleFailCheckActivity.class);
        intent.putExtra("uid", device.getUid());
        intent.putExtra("is4G", device.deviceInfo.is4GDevice);
        intent.putExtra("isBle", true);
        intent.putExtra("device_state", device.deviceInfo.net_status);
        intent.putExtra("isNoAdd", true);
        int battery = device.deviceInfo.battery;
        intent.putExtra("is_low_power", battery > 0 && battery <= 20);
        intent.putExtra("is_from_page", "form_discovery_page");
        intent.putExtra("skip_scan_region_query", shouldSkipScanRegionCheck(null));
        intent.putExtra("scan_region_checked_state", device.deviceInfo.net_status);
        startActivity(intent);
    }

    /**
     * From Android 10 the app's own media access needs no storage permission, so only older
     * versions check WRITE_EXTERNAL_STORAGE before opening the album.
     */
    private boolean hasStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            //Android 10及以上无需存储权限
            return true;
        } else {
            //Android 10以下需要检查WRITE_EXTERNAL_STORAGE权限
            return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        }
    }

    private void initAnimation() {
        // The scan line slides from the top to 90% of the parent's height in 1.5 s, then back,
        // repeating forever (-1 is an infinite repeat count).
        Animation mAnimation = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0f,
                TranslateAnimation.ABSOLUTE, 0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.9f);
        mAnimation.setDuration(1500);
        mAnimation.setRepeatCount(-1);
        mAnimation.setRepeatMode(Animation.REVERSE);
        mAnimation.setInterpolator(new LinearInterpolator());
        binding.captureScanLine.setAnimation(mAnimation);
    }

    /**
     * Reads the launch extras into the view model. The entry page defaults to 3, and a fail or
     * timeout origin forces page 5, which also makes back return to discovery. The uid extra is
     * read as the base UID and is used only when isAddRelayCamera is set.
     */
    private void initExtral() {
        needInitCamera = false;
        isFromPermissionOk = false;
        if (getIntent().getBooleanExtra("isPlayQrCodeVoice", false)) {
            SoundPoolUtil.getInstance().play(this, SoundPoolUtil.SOUND_add16_phone_scanning);
        }
        viewModel.isJustReturn = getIntent().getBooleanExtra("isJustReturn", false);
        viewModel.fromPage = getIntent().getIntExtra("qrcode_from", 3);
        String from = getIntent().getStringExtra("is_from_page");
        if (from != null && ("form_fail_page".equals(from) || "form_timeout_page".equals(from))) {
            viewModel.fromPage = 5;
        }
        viewModel.isAddRouterCamera = getIntent().getBooleanExtra("isAddRelayCamera", false);
        viewModel.routerUid = getIntent().getStringExtra("uid");

        LogUtils.iTag(TAG, "initData,onActivityResult isJustReturn:" + viewModel.isJustReturn + ",isAddRouterCamera=" + viewModel.isAddRouterCamera + ",routerUid=" + viewModel.routerUid);
    }

    /**
     * initExtral must run first, because the texts and the no-QR-code entry depend on fromPage:
     * only pages 0, 1 and 5 show that entry.
     */
    private void initView() {
        previewView = binding.capturePreview;

        initAnimation();
        if (viewModel.fromPage == 0 || viewModel.fromPage == 1 || viewModel.fromPage == 5) {
            binding.btnScanText.setText(getString(R.string.add_scan_the_qr_code_to_add));
            binding.textCannotFind.setVisibility(View.VISIBLE);
            binding.textCannotFind.setText(getString(R.string.add_canot_find_qr_code));

        } else {
            binding.btnScanText.setText(getString(R.string.add_scan_the_qr_code_));
            binding.textCannotFind.setVisibility(View.GONE);
        }
        binding.detailTitle.title.setText(getString(R.string.main_device_scan));
    }

    /**
     * Returns true when the scanned device's BLE state has been handled here, so the caller stops
     * routing. It applies only when BLE adding was chosen, is still allowed, the UID is still in
     * the public list and the device has info. It then registers the device globally and lets
     * BleAddStatePolicy pick an action.
     */
    private boolean interceptScannedBleState() {
        final Device device = viewModel.bleCurrDevice;
        if (!viewModel.isNeedRunBleAdd
                || TextUtils.isEmpty(viewModel.scanResultUid)
                || !canScanBleAdd()
                || !viewModel.isDeviceInPublicList(viewModel.scanResultUid)
                || device == null || device.deviceInfo == null) {
            return false;
        }

        device.setUid(viewModel.scanResultUid);
        BleManager.currDevice = device;
        BleManager.isBle = true;
        // The prefix is the first six characters, or the whole UID when it is shorter: a
        // three-character UID gives the same three characters.
        BleManager.currUidPrefix = device.getUid().substring(0, Math.min(6, device.getUid().length()));
        LocalDeviceDataStore.saveBleDevice(this, device);

        BleAddStatePolicy.Action action = BleAddStatePolicy.evaluate(device);
        LogUtils.iTag(TAG, "scan BLE state=" + device.deviceInfo.net_status + ",action=" + action);
        final String message;
        // The three check actions go to the fail-check page. The listed error actions fall through
        // to a dialog. Any other action returns false, and normal adding continues.
        switch (action) {
            case CHECKING:
            case CHECK_DATA_PLAN:
            case CHECK_ESIM_UPDATE:
                gotoScannedBleFailCheck(device);
                return true;
            case NUMERIC_UID:
                message = getString(R.string.add_ble_4g_uid_fff) + getString(R.string.add_press_and_hold_the_reset_button_to_reset);
                break;
            case TEST_UID:
                message = getString(R.string.add_ble_4g_uid_fff);
                break;
            case NO_UID:
                message = getString(R.string.add_the_device_does_not_have_a_uid) + (UbiaUtil.isLanguageCns() ? "。" : ". ");
                break;
            case UID_LENGTH:
                message = getString(R.string.add_the_device_uid_length_is_incorrect);
                break;
            case HOST_DISCONNECTED:
                message = getString(R.string.add_failed_to_start_the_device) + getString(R.string.add_press_and_hold_the_reset_button_to_reset);
                break;
            case DEVICE_ERROR:
                message = getString(R.string.add_device_error) + " " + getString(R.string.add_press_and_hold_the_reset_button_to_reset);
                break;
            case NO_ESIM_CARD:
                message = getString(R.string.add_no_esim_card_detected) + getString(R.string.add_press_and_hold_the_reset_button_to_reset);
                break;
            case USER_SIM_NO_DATA:
                message = getString(R.string.add_sim_card_activation_failed) + (UbiaUtil.isLanguageCns() ? "。" : ". ")
                        + getString(R.string.add_please_contact_your_sim_card_provider_to_purchase_data);
                break;
            default:
                return false;
        }

        // Clears the wait dialog and any earlier tip, and closes the GATT link before the error
        // dialog, because this add attempt ends here.
        dismissDialog();
        if (tipsDialog != null && tipsDialog.isShowing()) {
            tipsDialog.dismiss();
        }
        BleManager.closeGattDev();
        // A SIM with no data shows only an OK button. The other errors also offer customer-service
        // chat for the scanned UID.
        if (action == BleAddStatePolicy.Action.USER_SIM_NO_DATA) {
            tipsDialog = DialogUtil.getInstance().showCommTipDialog(
                    this, null, message, null,
                    getString(R.string.comm_ok), null, iDialog -> tipsDialog.dismiss());
        } else {
            tipsDialog = DialogUtil.getInstance().showCommTipDialog(
                    this, null, message,
                    getString(R.string.comm_ok), getString(R.string.add_contact_customer_service),
                    iDialog -> tipsDialog.dismiss(),
                    view -> {
                        tipsDialog.dismiss();
                        getIMGroupAndChat(device.getUid(), device.getUid());
                    });
        }
        // Whichever button closes the dialog, scanning restarts.
        tipsDialog.setOnDismissListener(dialog -> viewModel.restartScanCheckDelay(true));
        return true;
    }

    /**
     * Created at field initialisation on the main thread, so it uses the main looper. Camera start
     * is a two-step sequence: HANDLE_INIT_CAMERA opens the scanner, then after 1200 ms
     * HANDLE_INIT_LIGHT reads the actual torch state back into the view model and the button.
     */
    private final Handler mCameraHandler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLE_INIT_CAMERA: {
                    if (isActivityRunning) {
                        viewModel.initScanData();
                        LogUtils.dTag(TAG, "HANDLE_INIT_CAMERA initScanData isFromPermissionOk=" + isFromPermissionOk);
                        openCamera();
                        mCameraHandler.sendEmptyMessageDelayed(HANDLE_INIT_LIGHT, 1200);
                    }
                    break;
                }
                case HANDLE_INIT_LIGHT: {
                    if (mCameraScan != null) {
                        boolean isTorch = mCameraScan.isTorchEnabled();
                        LogUtils.dTag(TAG, "INIT_LIGHT 闪光灯是否开启 isTorch=" + isTorch);
                        viewModel.isOpenLight = isTorch;
                        setFlash(isTorch);
                    }
                    break;
                }
            }
            return false;
        }
    });

    //处理相册图片的识别结果
    @SuppressLint("HandlerLeak")
    final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CHACK_OK_SCAN_RESULT: {
                    String resultString = (String) msg.obj;
                    LogUtils.dTag(TAG, "从相册扫码成功 CHACK_OK_SCAN_RESULT resultString =" + resultString);
                    // An empty decode counts as invalid, the same as a failed decode.
                    if (resultString.equals("")) {
                        showInvalidAndRestart();
                    } else {
                        viewModel.scanResultString = resultString;
                        checkScanResult(resultString);
                    }
                    break;
                }
                case INVALITE_SCAN_RESULT:
                    showInvalidAndRestart();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Always releases the old scanner and timer before creating new ones, so repeated resumes
     * never leave two camera sessions bound. Analysis is enabled at the end.
     */
    private void openCamera() {
        LogUtils.dTag(TAG, "Capture onResume CameraManager.init ,needInitCamera=" + needInitCamera);
        if (inactivityTimer != null) {
            inactivityTimer.shutdown();
        }
        releaseCamera();
        inactivityTimer = new InactivityTimer(this);
        mCameraScan = new BaseCameraScan<>(this, previewView);
        mCameraScan.setAnalyzer(createAnalyzer());
        mCameraScan.bindFlashlightView(ivFlashlight);
        mCameraScan.setOnScanResultCallback(this);
        mCameraScan.setPlayBeep(true);
        mCameraScan.startCamera();//启动预览

        mCameraScan.setAnalyzeImage(true);
    }

    /**
     * Requires mCameraScan to exist already. It only restarts preview and analysis on that
     * instance with a new timer.
     */
    private void openCameraFromPermission() {
        LogUtils.dTag(TAG, "Capture openCameraFromPermission ");
        inactivityTimer = new InactivityTimer(this);
        mCameraScan.startCamera();//启动预览

        mCameraScan.setAnalyzeImage(true);
    }

    /**
     * Blocks for up to 2 s while ML Kit processes the bitmap, so it must run off the main thread,
     * where Tasks.await is not allowed. It returns the first non-empty raw value, or null on no
     * code, timeout or error. The scanner is closed in every case.
     */
    private String parseQRCodeByMlKit(Bitmap bitmap) {
        BarcodeScanner scanner = null;
        try {
            BarcodeScannerOptions options = new BarcodeScannerOptions.Builder()
                    .setBarcodeFormats(Barcode.FORMAT_QR_CODE)
                    .enableAllPotentialBarcodes()
                    .build();

            scanner = BarcodeScanning.getClient(options);

            InputImage image = InputImage.fromBitmap(bitmap, 0);

            com.google.android.gms.tasks.Task<List<Barcode>> task = scanner.process(image);
            List<Barcode> barcodes = (List<Barcode>) Tasks.await(task, 2, TimeUnit.SECONDS);

            if (barcodes != null && !barcodes.isEmpty()) {
                for (Barcode barcode : barcodes) {
                    if (!TextUtils.isEmpty(barcode.getRawValue())) {
                        return barcode.getRawValue();
                    }
                }
            }
            return null;

        } catch (Exception e) {
            LogUtils.wTag(TAG, "parseQRCodeByMlKit failed:" + e.getMessage());
            return null;
        } finally {
            if (scanner != null) {
                scanner.close();
            }
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Permissions are re-read on each resume because the user may have changed them in
        // settings while away.
        viewModel.isHasCameraPermission = ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        viewModel.isHasBluePermission = isHasBluetoothPermission();
        viewModel.isHasLocationPermission = isHasLocationPermission();
        // Starts BLE discovery only if onStart could not, for example when Bluetooth was turned on
        // after onStart ran.
        if (bleScanStartedAt == 0 && canScanBleAdd()) {
            bleScanStartedAt = SystemClock.elapsedRealtime();
            viewModel.initBleData();
        }
        LogUtils.iTag(TAG, "Capture onResume isFromPermissionOk=" + isFromPermissionOk + ",isHasCameraPermission=" + viewModel.isHasCameraPermission + ",isHasBluePermission=" + viewModel.isHasBluePermission + ",isHasLocationPermission=" + viewModel.isHasLocationPermission);
        // The 200 ms delayed camera start is queued only if none is pending, so quick resume
        // cycles open the camera once. onStop removes it.
        if (!mCameraHandler.hasMessages(HANDLE_INIT_CAMERA)) {
            mCameraHandler.sendEmptyMessageDelayed(HANDLE_INIT_CAMERA, 200);
        }
        if (viewModel.isHasCameraPermission) {
            if (tipsDialog != null && tipsDialog.isShowing()) {
                tipsDialog.dismiss();
            }
        }
    }

    /**
     * Opens this app's system details page through the settings action and a package: URI.
     */
    private void openAppSettings() {
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    /**
     * Marks the camera for re-initialisation and frees the timer and scanner. onResume's delayed
     * start rebuilds both.
     */
    private void releaseAllScan() {
        needInitCamera = true;
        if (inactivityTimer != null) {
            inactivityTimer.shutdown();
        }
        releaseCamera();
    }

    private void releaseCamera() {
        if (mCameraScan != null) {
            mCameraScan.release();
        }
    }

    /**
     * Updates the view-model flag and the button look even when the torch already matches, and
     * toggles the torch only on a difference. It does nothing before a scanner exists.
     */
    private void setFlash(boolean isOpen) { //闪光灯控制
        if (mCameraScan != null) {//控制闪光灯
            viewModel.isOpenLight = isOpen;
            boolean isTorch = mCameraScan.isTorchEnabled();
            LogUtils.dTag(TAG, "setFlash 闪光灯是否开启 isTorch=" + isTorch + ",set to :" + isOpen);
            if (isOpen) {
                binding.btnOpenLightShow.setBackgroundResource(R.drawable.adddevice_scan_light_selected);
                binding.tvAddFlashLight.setTextColor(getColor(R.color.orange_ffaa00));
            } else {
                binding.btnOpenLightShow.setBackgroundResource(R.drawable.addev_ic_lamp_n);
                binding.tvAddFlashLight.setTextColor(getColor(R.color.black_4c_or_white_99));
            }
            if (isTorch != isOpen) {
                mCameraScan.enableTorch(isOpen);
            }
            if(ivFlashlight != null) {
                ivFlashlight.setSelected(isOpen);
            }
        }
    }

    /**
     * Skips the region check (true) when the phone country is unsupported, when adding a camera to
     * a known base, or for relays. Since && binds tighter than ||, the base case needs both the
     * router flag and a non-empty base UID. Otherwise the coordinator decides, preferring the
     * QR-derived type over the server's net_type.
     */
    private boolean shouldSkipScanRegionCheck(UbiaApiType_GetInfoForDeviceAddReplyData.Data data) {
        boolean legacyEntry = !EsimRegionAddInterceptor.isSupportedPhoneCountry(this)
                || viewModel.isAddRouterCamera && !TextUtils.isEmpty(viewModel.routerUid)
                || viewModel.isRelayCamera
                || viewModel.isRelayWifi;
        if (legacyEntry) {
            return true;
        }
        return ScanRegionAddCoordinator.isNon4GOrRelay(
                !TextUtils.isEmpty(viewModel.scanQRcodeDeviceType) ? viewModel.scanQRcodeDeviceType
                        : data == null ? null : data.net_type,
                data == null ? null : data.model_type);
    }

    //选择有线基站一级
    private Dialog showChoiseRouterDialog() {
        // Any earlier chooser is dismissed, so there is at most one router list dialog.
        if (routerListDialog != null && routerListDialog.isShowing()) {
            routerListDialog.dismiss();
        }
        routerListDialog = new Dialog(this, R.style.ListDialogTransparentTheme);
        LayoutInflater inflater = routerListDialog.getLayoutInflater();
        View dlgview = inflater.inflate(R.layout.relay_dialog_camera_sel, null);

        LogUtils.dTag(TAG, "....showChoiseListDialog new create ,size=" + viewModel.relayDeviceListsOnline.size());
        TextView tvRelayTitle = dlgview.findViewById(R.id.tv_relay_title);
        tvRelayTitle.setText("" + getString(R.string.add_please_choose_a_relay_device));
        // Tapping an item does nothing here. Help on a valid position closes the chooser and opens
        // the UID guide for that base.
        routerAdapter = new RelayDeviceListAdapter(this, viewModel.relayDeviceListsOnline, new IClickPositionListener() {
            @Override
            public void setClickPosition(int position) {
            }

            @Override
            public void setClickHelp(int position) {
                LogUtils.dTag(TAG, "....showChoiseListDialog setClickHelp =" + position);
                if (position >= 0 && position < viewModel.relayDeviceListsOnline.size()) {
                    Dialog tipsDialog = routerListDialog;
                    if (tipsDialog != null && tipsDialog.isShowing()) {
                        routerListDialog.dismiss();
                    }
                    Device device = viewModel.relayDeviceListsOnline.get(position);
                    gotoDeviceHelp(device);
                }
            }
        });
        mRouterListRecyclerView = dlgview.findViewById(R.id.deviceRecyclerView);
        mRouterListRecyclerView.setAdapter(routerAdapter);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);
        mRouterListRecyclerView.setLayoutManager(layoutManager);
        // Two columns, except a lone base spans both so it is centred.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (routerAdapter.getItemCount() == 1) {
                    return 2; // 当设备数量为1时，让项占据两列
                }
                return 1;
            }
        });
        //计算高度
        routerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                RecyclerView recyclerView = mRouterListRecyclerView;
                if (recyclerView != null) {
                    recyclerView.post(() -> {
                        updateRouterRecyclerViewHeight();
                        mRouterListRecyclerView.setVerticalScrollBarEnabled(routerAdapter.getItemCount() >= 4);
                    });
                }
            }
        });
        // The first base is preselected, so OK works without a tap.
        routerAdapter.setSellection(0);

        TextView btn_choise_uid_ok = dlgview.findViewById(R.id.ok_btn);
        btn_choise_uid_ok.setText(getString(R.string.comm_ok));
        btn_choise_uid_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An out-of-range position is ignored. A message appears only when nothing is
                // selected (a negative position).
                int posi = routerAdapter.getSelPositon();
                if (viewModel.relayDeviceListsOnline == null || posi < 0 || posi >= viewModel.relayDeviceListsOnline.size()) {
                    if (posi < 0) {
                        getHelper().showMessage(getString(R.string.pay_please_selected_device));
                    }
                } else {
                    routerListDialog.dismiss();
                    Device deviceInfo = viewModel.relayDeviceListsOnline.get(posi);
                    if (deviceInfo != null && deviceInfo.deviceInfo != null) {
                        gotoAddRelayQRCodePage(viewModel.scanResultUid, deviceInfo.getUid());
                        routerListDialog.dismiss();
                        LogUtils.dTag(TAG, "....showChoiseListDialog setClickPosition =" + posi + ",deviceType=" + deviceInfo.deviceInfo.deviceType);
                    }
                }
            }
        });
        TextView btn_choise_uid_cancel = dlgview.findViewById(R.id.cancel_btn);
        btn_choise_uid_cancel.setText(getString(R.string.comm_cancel));
        btn_choise_uid_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                routerListDialog.dismiss();
            }
        });

        routerListDialog.setContentView(dlgview);
        routerListDialog.setCanceledOnTouchOutside(false);
        Window window = routerListDialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER); // 设置对话框居中显示
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        routerListDialog.show();
        return routerListDialog;
    }

    /**
     * Shorthand for the invalid-scan dialog with the default photo-scan tip.
     */
    private void showInvalidAndRestart() {
        showInvalidAndRestartDialog(getString(R.string.add_qrcode_scan_alarm_photo));
    }

    /**
     * Plain tip with only OK. Unlike the invalid-scan dialog it does not restart scanning.
     */
    private void showMsgTip(String tips) {
        if (tipsDialog != null && tipsDialog.isShowing())
            tipsDialog.dismiss();
        tipsDialog = DialogUtil.getInstance().showCommTipDialog(this, tips, getString(R.string.comm_ok), view -> tipsDialog.dismiss());
    }

    /**
     * Cancel restarts scanning. Update opens the store page through a market: URI and closes the
     * scanner. A failed launch is swallowed and the dialog is dismissed.
     */
    private void showUpdateDialog() {
        mUpdateDialog = DialogUtil.getInstance().showCommTipDialog(this, null, getString(R.string.main_this_feature_is_not_available_in_the_current_app), getString(R.string.comm_cancel), getString(R.string.main_update), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewModel.restartScanCheckDelay(true);
                if (mUpdateDialog != null)
                    mUpdateDialog.dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finishScanActivity();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (mUpdateDialog != null)
                    mUpdateDialog.dismiss();
            }
        });
    }

    /**
     * Entry point after a UID or a server reply is known. Any earlier check is cancelled first.
     * When the check is skipped, a missing reply is fetched and returns through mInfoForAddData,
     * while an existing reply goes straight to checkGetDeviceInfoResult. Otherwise a coordinator
     * runs, and its callbacks decide between the eSIM region flow and the normal checks.
     */
    private void startScanRegionCheck(UbiaApiType_GetInfoForDeviceAddReplyData.Data getDataInfo) {
        cancelScanRegionCheck();
        LogUtils.iTag(TAG, "[EsimRegionScan] entry uid=" + viewModel.scanResultUid
                + ",phoneCountry=" + AppLocationStore.regionCountryForRequest(this)
                + ",router=" + viewModel.isAddRouterCamera
                + ",relayCamera=" + viewModel.isRelayCamera
                + ",relayWifi=" + viewModel.isRelayWifi
                + ",hasSnResponse=" + (getDataInfo != null)
                + ",skipRegion=" + shouldSkipScanRegionCheck(getDataInfo));

        if (shouldSkipScanRegionCheck(getDataInfo)) {
            if (getDataInfo == null) {
                viewModel.getSnInfo(null, viewModel.scanResultUid, viewModel.scanResultString);
            } else {
                dismissDialog();
                checkGetDeviceInfoResult(getDataInfo);
            }
            return;
        }
        // The coordinator needs a UID. Without one the scan is invalid.
        if (TextUtils.isEmpty(viewModel.scanResultUid)) {
            dismissDialog();
            showInvalidAndRestart();
            return;
        }
        scanRegionCoordinator = new ScanRegionAddCoordinator(this, new ScanRegionAddCoordinator.Host() {
            @Override
            public void showLoading() {
                // Cancelling the wait dialog abandons this check and restarts scanning.
                showWaitDialog(0, null, () -> {
                    LogUtils.iTag(TAG, "[EsimRegionScan] loading cancelled -> restart scan, uid="
                            + viewModel.scanResultUid);
                    cancelScanRegionCheck();
                    viewModel.restartScanCheckDelay(true);
                });
            }

            @Override
            public void dismissLoading() {
                dismissDialog();
            }

            @Override
            public Device findDevice(String uid) {
                // The coordinator gets a BLE device only when BLE adding is allowed and the UID is
                // in the public list. Otherwise it gets null and works from server data alone.
                return canScanBleAdd() && viewModel.isDeviceInPublicList(uid)
                        ? BleManager.getBleDeviceFromList(uid) : null;
            }

            @Override
            public void onError(boolean invalidQr) {
                dismissDialog();
                if (isActivityRunning) {
                    // invalidQr selects the photo-scan tip. Otherwise the failure is shown as a
                    // network error.
                    showInvalidAndRestartDialog(getString(invalidQr
                            ? R.string.add_qrcode_scan_alarm_photo : R.string.login_neterror));
                }
            }

            @Override
            public void onRegionUnavailable(Device bleDevice) {
                dismissDialog();
                // The GATT link is released whenever the region flow is not opened, so no
                // connection outlives this attempt.
                if (!isActivityRunning) {
                    BleManager.releaseGattDev();
                } else if (canScanBleAdd()
                        && EsimRegionAddInterceptor.isEligible(bleDevice)
                        && EsimRegionAddInterceptor.isSupportedPhoneCountry(CaptureActivity.this)) {
                    UserManager.getInstance().setAddDeviceTrackId(
                            AppCommonConvertUtils.getRandomUidTrackId());
                    ReportAliUtil.getInstance().updateBleAddContext(bleDevice, "scan");
                    EsimRegionAddInterceptor.open(
                            CaptureActivity.this, bleDevice, "form_discovery_page",
                            null);
                } else {
                    BleManager.releaseGattDev();
                    viewModel.restartScanCheckDelay(true);
                }
            }

            @Override
            public void onResult(UbiaApiType_GetInfoForDeviceAddReplyData.Data data,
                                 Device bleDevice, EsimRegionRepairPolicy.Decision decision) {
                dismissDialog();
                if (!isActivityRunning) {
                    LogUtils.iTag(TAG, "[EsimRegionScan] ignore result: activity not running");
                    return;
                }
                // The server may return a different canonical UID. It replaces the scanned one and
                // is copied to the BLE device, so later steps use the server's UID.
                if (!TextUtils.isEmpty(data.uid)) {
                    viewModel.scanResultUid = data.uid;
                    if (bleDevice != null) bleDevice.setUid(data.uid);
                }
                // -1 marks an unknown model, which the navigation methods leave out because they
                // add dev_type only when positive.
                viewModel.scanSnDevType = data.model_type != null ? data.model_type : -1;
                if (!TextUtils.isEmpty(data.scan_qr_tip)) viewModel.scanQrTipe = data.scan_qr_tip;
                LocalDeviceDataStore.saveQrDevice(CaptureActivity.this,
                        viewModel.scanResultUid, data);

                boolean skip = shouldSkipScanRegionCheck(data);
                boolean bleReady = canScanBleAdd();
                boolean eligible = EsimRegionAddInterceptor.isEligible(bleDevice);
                boolean matchPhone = EsimRegionAddInterceptor.matchesPhoneCountry(
                        CaptureActivity.this, decision.countryIso);
                LogUtils.iTag(TAG, "scan result 切换国家 check, isSkipRegionCheck=" + skip
                        + ",canBleAdd" + bleReady + ",isEligible=" + eligible
                        + ",action=" + decision.action + ",isMatchPhoneCry=" + matchPhone
                        + ",countryIso=" + decision.countryIso);
                // The country-switch flow opens only when every condition holds: no skip, BLE
                // allowed, an eligible device, a SWITCH_COUNTRY decision and a target country
                // matching the phone. Anything else falls back to the normal checks with this
                // reply.
                if (!skip && bleReady && eligible
                        && decision.action == EsimRegionRepairPolicy.Action.SWITCH_COUNTRY
                        && matchPhone) {
                    LogUtils.iTag(TAG,
                            "[EsimRegionScan] route -> AddevBleFailCheckActivity, reason=SWITCH_COUNTRY,"
                                    + "uid=" + viewModel.scanResultUid
                                    + ",target=" + decision.countryIso);
                    UserManager.getInstance().setAddDeviceTrackId(
                            AppCommonConvertUtils.getRandomUidTrackId());
                    ReportAliUtil.getInstance().updateBleAddContext(bleDevice, "scan");
                    EsimRegionAddInterceptor.open(
                            CaptureActivity.this, bleDevice, "form_discovery_page",
                            decision);
                } else {
                    LogUtils.iTag(TAG, "[EsimRegionScan] route -> original scan checks, uid="
                            + viewModel.scanResultUid + ",action=" + decision.action);
                    checkGetDeviceInfoResult(data);
                }
            }
        });
        // The BLE start stamp and the current BLE permission state are passed along with any reply
        // already held.
        scanRegionCoordinator.start(viewModel.scanResultUid, bleScanStartedAt,
                canScanBleAdd(), getDataInfo);
    }

    /**
     * Up to 4 bases wrap their content, and more are capped at the dp_616 height, so 3 wrap and 6
     * use the cap. The width changes only when moving to or from a single base: going from 1 to 3
     * switches to full width and forces a layout even if the height is unchanged.
     */
    private void updateRouterRecyclerViewHeight() {
        if (routerListDialog == null || !routerListDialog.isShowing() || mRouterListRecyclerView == null) {
            return;
        }

        if (routerAdapter == null || routerAdapter.getItemCount() == 0) {
            return;
        }

        int maxHeight = (int) getResources().getDimension(R.dimen.dp_616);
        int itemCount = routerAdapter.getItemCount();
        boolean needUpdate = false;
        // 如果设备数量小于或等于 4，则设置高度为 WRAP_CONTENT
        int newHeight = itemCount <= 4 ? ViewGroup.LayoutParams.WRAP_CONTENT : maxHeight;

        if (routerLastCount != itemCount) {
            if (itemCount == 1 || routerLastCount == 1) {
                needUpdate = true;
                //处理宽
                if (itemCount == 1) {
                    mRouterListRecyclerView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    mRouterListRecyclerView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                }
            }
        }
        routerLastCount = itemCount;
        if (mRouterListRecyclerView.getLayoutParams().height != newHeight) {
            mRouterListRecyclerView.getLayoutParams().height = newHeight;
            mRouterListRecyclerView.requestLayout();
        } else if (needUpdate) {
            mRouterListRecyclerView.requestLayout();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Either fine or coarse location permission counts, and location updates start only when
        // the location service is also on.
        viewModel.isHasLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean serviceEnabled = isLocationEnabled();
        if (viewModel.isHasLocationPermission && serviceEnabled) {
            viewModel.startLocation();
        }
        viewModel.isHasCameraPermission = ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        // A missing camera permission starts the rationale, settings or prompt decision on every
        // start.
        if (!viewModel.isHasCameraPermission) {
            checkAndRequestCameraPermission();
        }
        viewModel.isHasBluePermission = isHasBluetoothPermission();
        LogUtils.iTag(TAG, "onStart location permission=" + viewModel.isHasLocationPermission + ",hasBluePermission=" + viewModel.isHasBluePermission + ", loc serviceEnabled=" + serviceEnabled + "， fromPage=" + viewModel.fromPage + ",hasCameraPermission=" + viewModel.isHasCameraPermission);
        // Entry pages 0, 1 and 5 restart BLE data each start. The stamp is 0 when Bluetooth is
        // unavailable, so onResume can start discovery later.
        if (viewModel.fromPage == 0 || viewModel.fromPage == 1 || viewModel.fromPage == 5) {
            bleScanStartedAt = viewModel.isHasBluePermission && BleManager.isEnableBle() ? SystemClock.elapsedRealtime() : 0;
            viewModel.initBleData();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels the region check, the pending server request and the queued camera start before
        // releasing the camera, so no callback reopens scanning while stopped.
        cancelScanRegionCheck();
        viewModel.cancelSnInfo();
        mCameraHandler.removeMessages(HANDLE_INIT_CAMERA);
        releaseAllScan();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The scan sound player is released on every pause, and SoundPoolUtil plays through it
        // again on demand.
        SoundPoolUtil.getInstance().releasePlayer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (inactivityTimer != null) {
            inactivityTimer.shutdown();
        }
        // Removes the BLE RxBus subscription and frees the camera. The LiveData observers end with
        // the lifecycle on their own.
        removeRxBusBleDialog();
        releaseCamera();
    }

    @Override
    public void back(View view) {
        doBackFinish("back");
    }

    /**
     * Supplies the ML Kit QR analyzer set on every scanner that openCamera builds.
     */
    public Analyzer<Barcode> createAnalyzer() {
        return new MlKitQRCodeAnalyzer();
    }

    /**
     * A double tap is ignored. Entry page 5, which comes from a fail or timeout page, opens
     * discovery before closing.
     */
    public void doBackFinish(String from) {
        if (UbiaUtil.isDoubleClick()) {
            return;
        }
        if (viewModel.fromPage == 5) {
            gotoDiscovery();
        }
        finish();
    }

    /**
     * Needs the timer created by openCamera. The scan text is stored on the view model before the
     * checks read it.
     */
    public void handleDecode(String resultString) {
        inactivityTimer.onActivity();
        LogUtils.dTag(TAG, "handleDecode Scan resultString=" + resultString + ",isJustReturn=" + viewModel.isJustReturn);
        if (TextUtils.isEmpty(resultString)) {
            showInvalidAndRestart();
        } else {
            viewModel.scanResultString = resultString;
            checkScanResult(viewModel.scanResultString);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        LogUtils.iTag(TAG, "onActivityResult,requestCode:" + requestCode + ",resultCode:" + resultCode);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Runs on a pool thread. It records the file path, decodes a sampled bitmap, tries
                // ML Kit and then ZXing, and posts either the text or an invalid marker to
                // mHandler for the main thread.
                case RESULT_CODE_ACTION_PICK: {
                    ThreadUtil.startInPool(() -> {
                        try {
                            final Uri uri = data.getData();
                            String[] proj = {MediaStore.Images.Media.DATA};
                            Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
                            if (cursor != null) {
                                try {
                                    int index = cursor.getColumnIndex(proj[0]);
                                    if (cursor.moveToFirst() && index >= 0) {
                                        photo_path = cursor.getString(index);
                                    }
                                } finally {
                                    cursor.close();
                                }
                            }
                            LogUtils.dTag(TAG, "photo_path =" + photo_path);

                            final Bitmap mBitmap = BitmapDecoder.decodeSampledBitmap(uri, CaptureActivity.this);
                            if (mBitmap != null) {
                                String resultString = parseQRCodeByMlKit(mBitmap);
                                if (resultString == null) {
                                    resultString = CodeUtils.parseQRCode(mBitmap);
                                }

                                if (resultString != null) {
                                    Message msg = mHandler.obtainMessage();
                                    msg.what = CHACK_OK_SCAN_RESULT;
                                    msg.obj = resultString;
                                    mHandler.sendMessage(msg);
                                } else {
                                    Message msg = mHandler.obtainMessage();
                                    msg.what = INVALITE_SCAN_RESULT;
                                    mHandler.sendMessage(msg);
                                }
                            }
                        } catch (Exception e) {
                            Message msg = mHandler.obtainMessage();
                            msg.what = INVALITE_SCAN_RESULT;
                            mHandler.sendMessage(msg);
                            e.printStackTrace();
                        }
                    });
                    break;
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        doBackFinish("onBackPressed");
    }

    /**
     * Lets the user pick a type without a QR code. Mode 1 goes to the Wi-Fi check, mode 0 to the
     * 4G check, and any other choice to the reset page. BLE mode and the current device are
     * cleared first, so nothing from an earlier scan leaks into that flow.
     */
    public void onClickCannotFind(View v) {
        if (UbiaUtil.isDoubleClick()) {
            return;
        }
        if (tipsDialog != null && tipsDialog.isShowing()) {
            tipsDialog.dismiss();
        }
        viewModel.selDeviceMode = 0;
        tipsDialog = SetupDialogUtil.showChoiseListDialog(this, 0, getString(R.string.add_select_your_device_type), new cn.sylato.widget.DialogUtil.DialogChooseUidscallback() {
            @Override
            public void cancel() {
            }

            @Override
            public void commit() {
            }

            @Override
            public void chooseItem(int selDeviceMode) {
                viewModel.selDeviceMode = selDeviceMode;
                tipsDialog.dismiss();
                LogUtils.dTag(TAG, "showChoiseListDialog chooseItem selDeviceMode：" + viewModel.selDeviceMode);
                BleManager.isBle = false;
                UserManager.getInstance().setAddDeviceTrackId(AppCommonConvertUtils.getRandomUidTrackId()); //添加设备前生成追踪ID
                ReportAliUtil.getInstance().reportEntry("qr", "scan", "no_qr_code_select", "", viewModel.selDeviceMode == 0, false, false, false);
                AddevConfig.get().currDevice = null;
                if (viewModel.selDeviceMode == 1) {
                    gotoCheckWifiDevice(true);
                } else if (viewModel.selDeviceMode == 0) {
                    gotoCheck4GDevice(true);
                } else {
                    gotoResetPage();
                }
            }
        });
    }

    /**
     * The album opens at once when storage access is allowed. Otherwise permission requests are
     * limited to one per 2000 ms.
     */
    public void onClickPickerLat(View v) {
        if (UbiaUtil.isDoubleClick()) {
            return;
        }
        if (hasStoragePermission()) {
            pickPictureFromAblum();
        } else {
            long timeInMillis = System.currentTimeMillis();
            if (viewModel.lastClickTime > 0 && timeInMillis - viewModel.lastClickTime < 2000) {
                LogUtils.dTag(TAG, "onClickPickerLat lastClickTime<3000 return~");
                return;
            }
            viewModel.lastClickTime = timeInMillis;
            requestPermissionGroup(PermissionConstant.CODE_FOR_WRITE_PERMISSION);
        }
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        // Registered with the app's activity stack before the base class sets up binding. Extras
        // are read before the views, because initView depends on fromPage.
        ActivityManager.getAppManager().addActivity(this);
        super.onCreate(savedInstanceState);
        //初始化外界的参数
        initExtral();
        //初始化view
        initView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // When granted, the flags are set, and the guidance dialog is dismissed in a post, since
        // it may still show after the user returns from settings. A denial without a rationale
        // means don't-ask-again, so the settings dialog is offered.
        if (requestCode == PermissionConstant.CODE_FOR_CAMREA_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                needInitCamera = true;
                isFromPermissionOk = true;
                viewModel.isHasCameraPermission = true;

                // 权限已授予,更新引导性弹窗,防止在设置中，修改了权限，弹窗还未消失
                mHandler.post(() -> {
                    if ((tipsDialog != null && tipsDialog.isShowing())) {
                        tipsDialog.dismiss();
                    }
                });
            } else {
                //拒绝授权
                if (permissions.length > 0 && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                    //用户勾选了 不再提示, 提示开启权限才可使用功能
                    LogUtils.dTag(TAG, "onRequestPermissionsResult 用户勾选了 不再提示");
                    mHandler.post(() -> showNoPermissionDialog(getString(R.string.comm_camera_not_enabled)));
                } else {
                    //用户拒绝授权,未选择不再提示
                    LogUtils.dTag(TAG, "onRequestPermissionsResult 用户拒绝但 未勾选不再提示");
                }
            }
        } else if (requestCode == PermissionConstant.CODE_FOR_WRITE_PERMISSION) {
            // A granted storage request opens the album directly. A refusal only shows a message.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickPictureFromAblum();
            } else {
                if (permissions.length > 0) {
                    ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]);
                }
                getHelper().showMessage(getString(R.string.album_permissions_unauthorized));
                needInitCamera = true;
            }
        }
    }

    /**
     * Analysis stops before handling, so no second frame result arrives while this one is checked.
     * Scanning resumes through restartScanData.
     */
    @Override
    public void onScanResultCallback(@NonNull AnalyzeResult<Barcode> result) {
        mCameraScan.setAnalyzeImage(false);
        LogUtils.dTag(TAG, "onScanResultCallback 停止分析 ");
        handleDecode(result.getResult().getRawValue());
    }

    @Override
    public void onScanResultFailure() {
        CameraScan.OnScanResultCallback.super.onScanResultFailure();
    }

    /**
     * The picked image returns in onActivityResult under RESULT_CODE_ACTION_PICK.
     */
    public void pickPictureFromAblum() {
        LogUtils.dTag(TAG, "pickPictureFromAblum");
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, RESULT_CODE_ACTION_PICK);
    }

    /**
     * Other screens can post these integer events to show the invalid-scan dialog or restart
     * scanning here.
     */
    @Override
    public void registerRxBus() {
        super.registerRxBus();
        addSubscribe(RxBus.getDefault().toObservable(Integer.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> {
                    if (ConstantsEvent.SHOW_INVALID_AND_RESTART_CAPTURE == integer) {
                        showInvalidAndRestart();
                    } else if (ConstantsEvent.RESTART_CAPTURE == integer) {
                        viewModel.restartScanCheckDelay(true);
                    }
                }));
    }

    public void removeRxBusBleDialog() {
        RxSubscriptions.remove(mSubscripBleFind);
    }

    /**
     * Ignored while another tip is showing, so it never replaces a message. An empty text falls
     * back to the photo-scan tip. OK restarts with true and dismissal restarts with false, so an
     * OK tap triggers both calls.
     */
    public void showInvalidAndRestartDialog(String tips) {
        if (tipsDialog != null && tipsDialog.isShowing()) {
            return;
        }
        if (TextUtils.isEmpty(tips)) {
            tips = getString(R.string.add_qrcode_scan_alarm_photo);
        }
        tipsDialog = DialogUtil.getInstance().showCommTipDialog(this, null, tips, null, getString(R.string.comm_ok), null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipsDialog.dismiss();
                viewModel.restartScanCheckDelay(true);
            }
        });
        tipsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                viewModel.restartScanCheckDelay(false);
            }
        });
    }

    /**
     * In router-camera mode the tip reminds the user to scan the camera's code. Otherwise it is
     * the generic tip.
     */
    public void showInvalidAndRestartMayCamera() {
        if (viewModel.isAddRouterCamera && !TextUtils.isEmpty(viewModel.routerUid)) {
            showInvalidAndRestartDialog(getString(R.string.add_relay_camera_scan_tip));
        } else {
            showInvalidAndRestartDialog(getString(R.string.add_qrcode_scan_alarm_photo));
        }
    }

    /**
     * Cancel restarts scanning. The settings button requests the permission again and then opens
     * the app settings. Dismissal also requests a restart.
     */
    public void showNoPermissionDialog(String tips) {
        if (tipsDialog != null && tipsDialog.isShowing()) {
            return;
        }
        if (TextUtils.isEmpty(tips)) {
            tips = getString(R.string.comm_permission_denied);
        }
        tipsDialog = DialogUtil.getInstance().showCommTipDialog(this, null, tips, getString(R.string.comm_cancel), getString(R.string.add_to_go_to_setup), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipsDialog.dismiss();
                viewModel.restartScanCheckDelay(true);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipsDialog.dismiss();
                requestPermissionGroup(PermissionConstant.CODE_FOR_CAMREA_PERMISSION);
                PermissionManagement.goToSetting(CaptureActivity.this);
            }
        });
        tipsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                viewModel.restartScanCheckDelay(false);
            }
        });
    }

    /**
     * Replaces any current tip. OK restarts scanning, while closing the dialog any other way does
     * not.
     */
    public void showNoSameCountryDialog() {
        if (tipsDialog != null && tipsDialog.isShowing()) {
            tipsDialog.dismiss();
        }
        tipsDialog = DialogUtil.getInstance().showCommTipDialog(this, getString(R.string.share_region_error), getString(R.string.comm_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipsDialog.dismiss();
                viewModel.restartScanCheckDelay(true);
            }
        });

    }
}
