/*
 * Shows the Bluetooth discovery page of the add-device flow: nearby devices arrive as
 * BleDialogEventBus events, are stored in the view model's devecesList and drawn as a two-column
 * grid, and the chosen one is carried through the add checks. Pressing add runs
 * gotoSetDeviceInfo(Device), which for GATT devices first reads network and ICCID data through a
 * BleDeviceInfoTask guarded by a generation counter, then the eSIM region interceptor, then
 * BleAddStatePolicy, and finally checkTypeAndGotoInfo picks the name page, a relay QR page or a
 * relay picker dialog. Server replies come back through the LiveData observers set in
 * initViewObservable and open the matching tip, recharge or eSIM dialogs. Most tip dialogs share
 * the single tipsDialog slot. The stop time recorded in onStop decides on the next resume whether
 * the list is cleared or pruned and whether BLE is re-initialised.
 */
package cn.sylato.device.ui.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.sylato.bean.DeviceListJsonV2Bean;
import cn.sylato.callback.IClickPositionListener;
import cn.sylato.device.BR;
import cn.sylato.device.R;
import cn.sylato.device.ble.BleManager;
import cn.sylato.device.ble.task.BleDeviceInfoTask;
import cn.sylato.device.data.AddevConfig;
import cn.sylato.device.local.LocalDeviceDataStore;
import cn.sylato.device.repository.DeviceViewModelFactory;
import cn.sylato.device.ui.CaptureActivity;
import cn.sylato.device.ui.adapter.BleDeviceListAdapter;
import cn.sylato.device.ui.apn.ApnInfoActivity;
import cn.sylato.device.ui.base.BaseDevActivity;
import cn.sylato.device.ui.config.AddevCheckFourActivity;
import cn.sylato.device.ui.config.AddevCheckWifiActivity;
import cn.sylato.device.ui.config.AddevGuideUidActivity;
import cn.sylato.device.ui.config.AddevInfoNameActivity;
import cn.sylato.device.ui.config.AddevResetActivity;
import cn.sylato.device.ui.redcard.AddevRedTeaActivity;
import cn.sylato.device.ui.relay.AddevRelayQrCodeActivity;
import cn.sylato.device.util.BleAddStatePolicy;
import cn.sylato.device.util.EsimRegionAddInterceptor;
import cn.sylato.device.util.ReportAliUtil;
import cn.sylato.device.util.SetupDialogUtil;
import cn.sylato.manager.UserManager;
import cn.sylato.mv.data.busevent.BleDeviceInfoDataEvent;
import cn.sylato.mv.data.busevent.BleDialogEventBus;
import cn.sylato.mv.data.busevent.RedTeaCardPullEvent;
import cn.sylato.mv.permission.PermissionConstant;
import cn.sylato.mv.utils.PermissionManagement;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.mvvm.bus.RxSubscriptions;
import cn.sylato.util.ActivityManager;
import cn.sylato.util.SoundPoolUtil;
import cn.sylato.util.UbiaUtil;
import cn.sylato.widget.RelayDeviceListAdapter;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.cysatec.Device;
import com.cysatec.widget.DialogUtil;
import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.Glide;
import com.steelmate.androidbleadvertisesettings.AppCommonConvertUtils;
import com.eldania.uboxpro.databinding.AddevMainBleDiscoverBinding;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Registers the activity with ARouter under this path, so navigation to it by path opens this
 * page.
 */
@Route(path = "/device/main")
public class AddevMainActivity extends BaseDevActivity<AddevMainBleDiscoverBinding, AddevMainViewModel> {

    /**
     * Adds the instance's hex identity hash to the tag, so log lines from two instances of this
     * page can be told apart.
     */
    private final String TAG = "AddevMainAct@" + Integer.toHexString(hashCode());
    private final int VAL_MAX_COUNT = 2;

    private BleDeviceListAdapter mDevicesListAdapter;

    /**
     * One shared slot for most tip dialogs: each show method dismisses whatever is showing here
     * before storing its new dialog, except show4GNoFlow, which keeps an open dialog and returns.
     */
    private Dialog tipsDialog;
    /**
     * Separate slot used only by showBleTip and showSinalWeakTip, so those two replace each other
     * but not the dialog in tipsDialog.
     */
    private Dialog showBleTipDialog;

    /**
     * Makes the automatic Bluetooth permission request happen at most once per onCreate:
     * initExtraData sets it to true and autoRequestBtPermission clears it after asking.
     */
    private boolean needRequestPermission = true;
    /**
     * Set from the intent extra isDenieLocaion, set to true when a location request below API 31
     * comes back not granted, and cleared once recheckBluetoothPermission finds permission and
     * Bluetooth both present.
     */
    public boolean isDenieLocationRequest = false;

    /**
     * Last known Bluetooth enabled state; the Bluetooth broadcast receiver compares the new
     * adapter state against it to decide whether a delayed refresh is needed.
     */
    private boolean isBlueOpen = true;
    private boolean isHasBluePermission = true;
    private boolean isLocationOpen = true;
    /**
     * Subscription to BleDialogEventBus created in addRxBusBleSubscribe and removed again in
     * onDestroy through removeRxBusBleDialog.
     */
    private Disposable mSubscripBleFind;

    private Dialog sellectTypeDialog;
    private RecyclerView mRouterListRecyclerView;
    private Dialog routerListDialog;
    private RelayDeviceListAdapter routerAdapter;
    /**
     * Relay item count seen by the previous updateRouterRecyclerViewHeight call, used to notice a
     * change to or from exactly one relay, which needs a width change.
     */
    private int routerLastCount = 0;
    /**
     * SystemClock.elapsedRealtime() taken in onStop; zero means the page has not stopped since
     * initExtraData, which turns off both the 15-minute clear and the forced BLE re-init.
     */
    private long stopPageTimeCount = 0;

    /**
     * Example: stopped at elapsed 1,000,000 ms and resumed at 2,000,000 ms gives a 1,000,000 ms
     * gap, more than 900,000 ms, so the list is cleared and BLE is re-initialised with force.
     */
    private final long TIME_COUNT_NEED_CLEAR = 900000;//15分钟没有进页面清空列表
    /**
     * Applied per device against deviceInfo.updataBleInfoTime when the whole-list clear did not
     * happen; a device last updated 660,000 ms ago passes 600,000 ms and is dropped.
     */
    private final long TIME_COUNT_NEED_REMOVE = 600000;//列表中的动态蓝牙信息超过10分钟，从列表中移除

    // 添加预检查状态（网络检测+iccid特性检查）
    private BleDeviceInfoTask addPrecheckTask;
    /**
     * True from the start of a GATT precheck until its result is handled or cancelAddPrecheck
     * runs; while true, further add clicks are ignored.
     */
    private boolean addPrecheckRunning;
    /**
     * Each precheck start takes a new value and keeps it in its callback; cancelAddPrecheck also
     * bumps it. Example: a start takes 3, onStop bumps it to 4, and the late callback carrying 3
     * returns without acting.
     */
    private int addPrecheckGeneration;
    /**
     * Timeout in milliseconds handed to BleDeviceInfoTask for the precheck read.
     */
    private static final long BLE_ADD_PRECHECK_TIMEOUT_MS = 8000L;
    /**
     * One interceptor per page; its isRunning state blocks new add clicks, and onStop cancels it
     * with the reason discovery_stop.
     */
    private final EsimRegionAddInterceptor addRegionInterceptor = new EsimRegionAddInterceptor();

    @Override
    public AddevMainViewModel initViewModel() {
        // Gets the view model through the shared DeviceViewModelFactory; the same instance is then
        // used by every observer and flow method here.
        return ViewModelProviders.of(this, DeviceViewModelFactory.getInstance(getApplication())).get(AddevMainViewModel.class);
    }

    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.addev_activity_main_ble_discover;
    }

    @Override
    public int initVariableId() {
        return BR.viewModel;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ActivityManager.getAppManager().addActivity(this);
        super.onCreate(savedInstanceState);
        // initExtraData runs before initView because it creates or clears devecesList and sets
        // isAddRouterCamera and routerUid, which the adapter and the title choice read.
        initExtraData();
        initView();

        IntentFilter blueFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        // The receiver is registered here and unregistered in onDestroy, so these two calls must
        // stay paired across the lifecycle.
        registerReceiver(bluetoothReceiver, blueFilter);
        autoRequestBtPermission();
    }

    private void autoRequestBtPermission() {
        // Refreshes the cached permission flag; when permission is missing and this is the first
        // try since onCreate, asks once and turns off further automatic requests.
        isHasBluePermission = isHasBluetoothPermission();
        if (!isHasBluePermission) {
            LogUtils.iTag(TAG, "isHasBluePermission =false,autoRequestBtPermission needRequestPermission  =" + needRequestPermission + ",if Permission true, do requestBluetoothPermission," +
                    "SDK_INT=" + Build.VERSION.SDK_INT);
            if (needRequestPermission) {
                requestBluetoothPermission();
                needRequestPermission = false;
            }
        }
    }

    @Override
    public void initViewObservable() {
        // 设备搜索结果变化
        viewModel.isHasScanResult.observe(this, result -> {
            // The scan result flag switches between the searching view and the result list; on
            // true the grid is also redrawn from devecesList.
            switchFindingOrResultPage(result);
            if (result) {
                refalshDeviceListView();
            }
        });

        // 4G设备添加信息
        viewModel.mPullEventForAddData.observe(this, result -> {
            // Replies that arrive after the page went inactive are dropped, so no dialog opens
            // over another screen.
            if (!isActivityRunning) {
                return;
            }
            dismissDialog();
            if (result != null) {
                // A non-null pull result offers the eSIM update dialog for the currently selected
                // device; null sends that device to the failure check page.
                showEsimUpdataDialog(result, viewModel.selBleDevice);
            } else {
                gotoBleFailCheck(viewModel.selBleDevice);
            }
        });

        // 检查4G卡绑定
        viewModel.mInfoForBindIssueData.observe(this, result -> {
            // Reply to checkBindIssue: an unlimited-mode card opens the customer help dialog, any
            // other non-null reply does nothing here, and null shows the no-data dialog.
            if (result != null) {
                if (result.is_unlimitmode_card != null && result.is_unlimitmode_card) {
                    showConstomerHelpDialog();
                }
            } else {
                show4GNoFlow(null);
            }
        });

        // 获取4G卡服务信息
        viewModel.get4GCardServicesData.observe(this, result -> {
            // Only false is handled; checkFourPlanUsedUp posts false here when the BLE read of UID
            // and ICCID fails, which ends in the no-data dialog.
            if (!result) {
                show4GNoFlow(null);
            }
        });

        viewModel.getSmallRechargeData.observe(this, issuc -> {
            // False shows the no-data dialog; true means the small recharge went through and shows
            // the try-again tip.
            if (!issuc) {
                //显示充值套餐界面
                show4GNoFlow(null);
            } else {
                check4GCardSmallRechargeOk();
            }
        });

        viewModel.getESimInfoFinishData.observe(this, issuc -> {
            // Passes the eSIM info result to checkESimInfoState, which closes the loading dialog
            // first and then may show the APN or customer service dialog.
            checkESimInfoState(issuc);
        });

        // 检查设备套餐服务
        viewModel.checkDevicePlanServiceData.observe(this, result -> {
            // Ignored while inactive; a non-null plan service reply offers the recharge dialog,
            // null shows the no-data dialog.
            if (!isActivityRunning) {
                return;
            }
            if (result != null) {
                showRechagePayDialog();
            } else {
                show4GNoFlow(null);
            }
        });

        // 检查设备卡信息套餐
        viewModel.checkDevicePlanICCIDData.observe(this, result -> {
            if (!isActivityRunning) {
                return;
            }
            // The recharge dialog is offered only when the ICCID reply lists at least one package;
            // null, no package list or an empty one ends in the no-data dialog.
            if (result != null && result.packages != null && !result.packages.isEmpty()) {
                showRechagePayDialog();
            } else {
                show4GNoFlow(null);
            }
        });

        // The Bluetooth device event subscription starts only after all LiveData observers are in
        // place.
        addRxBusBleSubscribe();
    }

    private void check4GCardSmallRechargeOk() {
        // Cancels pending info reads and the loading dialog before replacing any open tip, then
        // frees the selected device's BLE connection once the tip is up.
        viewModel.removeBleGetInfoMsg();
        dismissWaitDialog();

        if (tipsDialog != null && tipsDialog.isShowing()) {
            tipsDialog.dismiss();
        }

        tipsDialog = DialogUtil.getInstance().showCommTipDialog(this, null,
                getString(R.string.comm_add_4g_try_recharge_tip),
                null, getString(R.string.comm_ok), null,
                v -> tipsDialog.dismiss()
        );
        viewModel.releaseSelBleConnect();
    }

    private void gotoSetDeviceInfo(Device selBleDevice, boolean hadTry) {
        // Entry without precheck data; the region interceptor gets null instead of a
        // BleDeviceInfoDataEvent.
        gotoSetDeviceInfo(selBleDevice, hadTry, null);
    }

    // 预检查后继续添加流程
    private void gotoSetDeviceInfo(Device selBleDevice, boolean hadTry, BleDeviceInfoDataEvent infoDataEvent) {
        // 1 校验设备和 UID
        if (selBleDevice == null
                || selBleDevice.deviceInfo == null
                || TextUtils.isEmpty(selBleDevice.getUid())) {
            // Second stage of adding, reached from the click handler or the precheck callback; a
            // device without info or UID stops here without any message.
            return;
        }

        // hadTry true means the region interceptor is skipped: it is passed when the interceptor's
        // own continue callback re-enters, when the precheck failed, and by nothing else.
        LogUtils.iTag(TAG, "[EsimRegionAdd] gotoSetDeviceInfo, uid=" + selBleDevice.getUid()
                + ",regionChecked=" + hadTry);

        // 2 补充设备信息、入缓存
        if (selBleDevice.deviceInfo != null) {
            // The device is stored locally before any routing, so later pages can find it even if
            // the flow leaves through a dialog.
            LocalDeviceDataStore.saveBleDevice(this, selBleDevice);

            // 3 记录当前设备信息
            if (selBleDevice.getUid().length() > 6) {
                // Keeps only the first six characters of the UID as the current prefix, e.g.
                // ABCDEF1234 gives ABCDEF; a UID of six characters or fewer is kept whole.
                BleManager.currUidPrefix = selBleDevice.getUid().substring(0, 6);
            } else {
                BleManager.currUidPrefix = selBleDevice.getUid();
            }

            // Static BleManager state used by later steps; gotoRechargePay, for one, reads
            // currDevice.deviceInfo.nickName from here.
            BleManager.currDevice = selBleDevice;
            BleManager.isBle = true;

            // 4 启动后续流程+设置是否可以添加标识
            viewModel.removeBleGetInfoMsg();

            // When intercept returns true it has taken over the flow; its continue callback comes
            // back here with hadTry true so it is not asked twice, and it is given loading show
            // and hide callbacks plus the precheck data.
            if (!hadTry && addRegionInterceptor.intercept(
                    this,
                    this,
                    selBleDevice,
                    "form_discovery_page",
                    () -> gotoSetDeviceInfo(selBleDevice, true),
                    () -> showWaitDialog(0, null, () -> addRegionInterceptor.cancel("user_cancel_loading")),
                    this::dismissDialog,
                    infoDataEvent)) {
                return;
            }

            // 5 UID +CCD+状态判断
            String base_state_check = String.valueOf(checkDeviceStateOk(selBleDevice));
            if ("0".equals(base_state_check)) {
                LogUtils.iTag(TAG, " check DeviceStateOk gotoBleFailCheck, uid："
                        + selBleDevice.getUid() + ", is4G =" + (selBleDevice.deviceInfo.is4GDevice) +
                        ",bleType=" + selBleDevice.bleType + ",net_status=" + selBleDevice.deviceInfo.net_status
                        + ",state_check=" + base_state_check);
                gotoBleFailCheck(selBleDevice);
            } else if ("2".equals(base_state_check)) {
                LogUtils.iTag(TAG, " check DeviceStateOk 已弹窗 ,click uid："
                        + selBleDevice.getUid() + ", is4G =" + (selBleDevice.deviceInfo.is4GDevice) +
                        ",bleType=" + selBleDevice.bleType + ",net_status=" + selBleDevice.deviceInfo.net_status +
                        ",state_check=" + base_state_check);
            } else {
                //埋点 蓝牙添加
                ReportAliUtil.getInstance().reportEntryFromDevice("ble_search_list", "ble_add", selBleDevice, "ble");

                // Reached only when the state policy said CONTINUE.
                checkTypeAndGotoInfo(selBleDevice);
            }
        }
    }

    // 点击添加：GATT 设备先做预检查
    private void gotoSetDeviceInfo(Device selBleDevice) {
        // 1 校验设备和 UID
        if (selBleDevice == null
                || selBleDevice.deviceInfo == null
                || TextUtils.isEmpty(selBleDevice.getUid())) {
            return;
        }

        // 预检查或区域拦截进行中时忽略点击
        if (addPrecheckRunning || addRegionInterceptor.isRunning()) {
            return;
        }

        // 2 更新添加设备的 TrackId
        UserManager.getInstance().setAddDeviceTrackId(AppCommonConvertUtils.getRandomUidTrackId());

        // 3 上报埋点：选中蓝牙设备
        ReportAliUtil.getInstance().reportBleDeviceSelected(selBleDevice, "ble_search_list");

        // 4 非 GATT 类型设备直接进入信息设置页面
        if (selBleDevice.bleType != Device.BLE_TYPE_GATT) {
            // Devices that are not GATT get no precheck and go straight to the second stage with
            // hadTry false, so the region interceptor still runs for them.
            gotoSetDeviceInfo(selBleDevice, false);
            return;
        }

        // 5 GATT 类型设备：进行预检查（网络+iccid检测）
        viewModel.removeBleGetInfoMsg();
        // Storing the device in the view model lets the LiveData observers and dialogs act on the
        // same device later.
        viewModel.selBleDevice = selBleDevice;

        addPrecheckRunning = true;
        // Takes a fresh generation before the task exists, so a callback from any earlier task is
        // already stale.
        final int currentPrecheckGeneration = ++addPrecheckGeneration;
        // Cancelling the loading dialog runs cancelAddPrecheck, which stops the task and makes its
        // callback stale.
        showWaitDialog(0, null, this::cancelAddPrecheck);
        LogUtils.iTag(TAG, "add BLE precheck start, uid=" + selBleDevice.getUid()
                + ",waitMs=" + BLE_ADD_PRECHECK_TIMEOUT_MS);

        // 6 创建网络检测
        addPrecheckTask = new BleDeviceInfoTask(this, selBleDevice, false,
                BLE_ADD_PRECHECK_TIMEOUT_MS, true, result -> {
            // A result from a superseded or cancelled task, or one arriving while the page is
            // inactive, is dropped; onStop also cancels the precheck, which resets the running
            // flag.
            if (currentPrecheckGeneration != addPrecheckGeneration || !isActivityRunning) {
                return;
            }

            // Flags are cleared before routing so that a later add click is accepted once this
            // result has been handled.
            addPrecheckRunning = false;
            addPrecheckTask = null;
            dismissWaitDialog();

            LogUtils.iTag(TAG, "add BLE precheck result, uid=" + selBleDevice.getUid()
                    + ",success=" + result.isSuccess()
                    + ",error=" + result.getErrorCode());

            if (result.isSuccess()) {
                // 6.1 网络检测成功，完整的继续后续逻辑
                BleDeviceInfoDataEvent data = result.getData();
                // Copies the UID, ICCID and user ICCID read over BLE into the device before the
                // state policy sees it.
                selBleDevice.setUid(data.getUid());
                selBleDevice.deviceInfo.iccid = data.getIccid();
                selBleDevice.deviceInfo.subiccid = data.getUser_iccid();
                // A SIM index of 1 maps to slot 2 and every other index to slot 1; slot 2 is what
                // checkESimInfoState and gotoAPNPage treat as the eSIM card.
                selBleDevice.deviceInfo.sim_slot_id = data.getSim_index() == 1 ? 2 : 1;
                selBleDevice.deviceInfo.sim_error_code = data.getSim_error_code();
                // Continues with hadTry false so the region interceptor also sees the data just
                // read.
                gotoSetDeviceInfo(selBleDevice, false, data);
            } else {
                // 6.2 网络检测失败，走失败分流
                if (EsimRegionAddInterceptor.isEligible(selBleDevice)
                        && EsimRegionAddInterceptor.isError(selBleDevice.deviceInfo.net_status)
                        && EsimRegionAddInterceptor.isSupportedPhoneCountry(this)) {
                    // A failed read opens the region page directly only when the device is
                    // eligible, its net_status counts as an error and the phone's country is
                    // supported; otherwise the flow continues with the interceptor skipped.
                    EsimRegionAddInterceptor.open(this, selBleDevice,
                            "form_discovery_page", null);
                    return;
                }
                gotoSetDeviceInfo(selBleDevice, true);
            }
        });
        // Started after the field is assigned, so cancelAddPrecheck can always reach a running
        // task.
        addPrecheckTask.start();
    }

    // 添加前的设备状态检查：0 失败检测，1 继续，2 已弹窗
    private int checkDeviceStateOk(Device device) {
        // Maps the policy action to the 0/1/2 code read by gotoSetDeviceInfo: CONTINUE gives 1,
        // every listed problem shows its own dialog or starts its own check and gives 2, and any
        // action not listed gives 0, which opens the failure check page.
        BleAddStatePolicy.Action action = BleAddStatePolicy.evaluate(device);
        LogUtils.dTag(TAG, "checkDeviceStateOk action=" + action);
        switch (action) {
            case CONTINUE:
                return 1;
            // Returns 2 at once while the eSIM check goes on asynchronously and later answers
            // through the view model observers.
            case CHECK_ESIM_UPDATE:
                //检测eim更新
                checkNoBindEsimUpdate(device);
                return 2;
            case CHECK_DATA_PLAN:
                //检测4g卡套餐
                checkFourPlanUsedUp(device);
                return 2;
            case USER_SIM_NO_DATA:
                show4GNoFlow(null);
                return 2;
            case NUMERIC_UID:
                // The message joins the UID text with the reset instruction, and the call below
                // logs rule 603.
                showCommConstomerDialog(getString(R.string.add_ble_4g_uid_fff) + getString(R.string.add_press_and_hold_the_reset_button_to_reset));

                BleManager.updateLog(603, "产测uid", "wifi", "", "F1"); //埋点
                return 2;
            case TEST_UID:
                // The dialog always shows; the log call below fires only when the UID contains
                // FFFFFFFF or the device type is 100 or 35, e.g. a null UID on type 35 logs but
                // UID ABC123 on another type does not.
                showCommConstomerDialog(getString(R.string.add_ble_4g_uid_fff));

                //测试uid - 规则ID：603
                if (!(device.getUid() == null
                        || !device.getUid().contains("FFFFFFFF")) ||
                        ((device.deviceInfo.deviceType == 100) || device.deviceInfo.deviceType == 35)) {
                    BleManager.updateLog(603, "测试uid", "wifi", "", "F1"); //埋点
                }
                return 2;
            case NO_UID:
                // Appends a full-width stop for Chinese and a period plus space otherwise, so the
                // sentence ends in the right script.
                showCommConstomerDialog(getString(R.string.add_the_device_does_not_have_a_uid) + (UbiaUtil.isLanguageCns() ? "。" : ". "));

                //没有uid - 规则ID：602
                if (device.deviceInfo.deviceType == 100 || device.deviceInfo.deviceType == 35) {
                    BleManager.updateLog(602, "没有uid", "wifi", "", "F1"); //埋点
                }

                return 2;
            case UID_LENGTH:
                showCommConstomerDialog(getString(R.string.add_the_device_uid_length_is_incorrect));
                return 2;
            case HOST_DISCONNECTED:
                showCommConstomerDialog(getString(R.string.add_failed_to_start_the_device) + getString(R.string.add_press_and_hold_the_reset_button_to_reset));
                return 2;
            case DEVICE_ERROR:
                showCommConstomerDialog(getString(R.string.add_device_error) + " " + getString(R.string.add_press_and_hold_the_reset_button_to_reset));
                return 2;
            case NO_ESIM_CARD:
                showCommConstomerDialog(getString(R.string.add_no_esim_card_detected) + getString(R.string.add_press_and_hold_the_reset_button_to_reset));
                return 2;
            default:
                return 0;
        }
    }

    private void checkESimInfoState(boolean issuc) {
        // The loading dialog is closed in every case, and a failed eSIM info read ends there
        // without any message.
        dismissDialog();
        if (!issuc) {
            return;
        }

        if (viewModel.selBleDevice != null) {
            LogUtils.dTag(TAG, "checkESimInfoState sim_slot_id: " + viewModel.selBleDevice.deviceInfo.sim_slot_id + ",sim_error_code=" + viewModel.selBleDevice.deviceInfo.sim_error_code);
            // Only a device in slot 2 gets a dialog; slot 1 devices leave this method with nothing
            // shown.
            if (viewModel.selBleDevice.deviceInfo.sim_slot_id == 2) {
                //错误码13的情况下，提示联系客服。其他情况都会让用户去点击设置apn
                if (viewModel.selBleDevice.deviceInfo.sim_error_code != 13) {
                    showEsimAPNDialog(viewModel.selBleDevice);
                    BleManager.updateLog(715, "ESIM入网失败", "4g", "", "F1"); //埋点
                } else {
                    showCommConstomerDialog(getString(R.string.add_failed_to_activate_the_esim_card));
                    BleManager.updateLog(715, "ESIM入网失败", "4g", "", "F1"); //埋点
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Clears the Rx subscription, every pending handler message and posted runnable, including
        // the delayed GATT connect and relay page posts, and then the Bluetooth receiver
        // registered in onCreate.
        super.onDestroy();
        removeRxBusBleDialog();

        myUiHandler.removeCallbacksAndMessages(null);

        unregisterReceiver(bluetoothReceiver);
    }

    // 点击后退时的判断
    @Override
    public void back(View v) {
        // Guards the title bar back button against double taps; the system back key in
        // onBackPressed skips this guard.
        if (UbiaUtil.isDoubleClick()) {
            return;
        }
        LogUtils.iTag(TAG, "act back click isFromTimeout=" + viewModel.isFromTimeout);
        doBackFinishCheck();
    }

    private void doBackFinishCheck() {
        LogUtils.iTag(TAG, "act doBackFinishCheck  isFromTimeout=" + viewModel.isFromTimeout + ",isFromAPNTimeout=" + viewModel.isFromAPNTimeout);
        // Only a timeout that is not an APN timeout goes to the home page; every other case
        // rebuilds the stack around the ready page and finishes this one.
        if (viewModel.isFromTimeout && !viewModel.isFromAPNTimeout) {
            gotoHomePage();
        } else {
            //补强逻辑
            if (ActivityManager.getAppManager().isActivityOnTrack(AddevReadyActivity.class.getName())) {
                ActivityManager.getAppManager().finishAllActivityAbout(AddevReadyActivity.class.getName(), AddevMainActivity.class.getName());
            } else {
                ActivityManager.getAppManager().finishActivity(AddevCheckFourActivity.class);
                ActivityManager.getAppManager().finishActivity(AddevInfoNameActivity.class);
                ActivityManager.getAppManager().finishAllActivityAbout(AddevMainActivity.class);
                startActivity(new Intent(this, AddevReadyActivity.class));
            }
            finish();
        }
    }

    // 回到主页
    private void gotoHomePage() {
        Log.i(TAG, "act back click: goto home");

        // Releases BLE before leaving for the main screen.
        viewModel.releaseBle();
        gotoMain();
    }

    /**
     * 系统回退键
     **/
    @Override
    public void onBackPressed() {
        doBackFinishCheck();
    }

    /**
     * 检测没有绑定过esim的，是否需要更新处理
     */
    private void checkNoBindEsimUpdate(Device device) {
        // For a GATT device with a UID, asks the server directly when the EID is known and the UID
        // is longer than 6; otherwise reads the device over BLE first and then starts the card
        // info request. Other devices go to the failure check page.
        if (device == null) {
            return;
        }
        LogUtils.dTag(TAG, "....check NoBindEsimUpdate  getUid:" + device.getUid() + ",bleType:" + device.bleType);
        if (device.bleType == Device.BLE_TYPE_GATT && device.getUid() != null) {
            if (!TextUtils.isEmpty(device.deviceInfo.esim_eid) && device.getUid().length() > 6) {
                viewModel.getUidAddIssueInfo(device.getUid(), device.deviceInfo.esim_eid);
            } else {
                showWaitDialog();
                viewModel.getBleDeviceInfo(this, device, false, result -> {
                    if (result.isSuccess()) {
                        viewModel.startGetRedTeaCardInfo();
                    } else {
                        dismissDialog();
                        LogUtils.eTag(TAG, "get ble device info for EID failed, errorCode=" + result.getErrorCode());
                        gotoBleFailCheck(device);
                    }
                });
            }
        } else {
            gotoBleFailCheck(device);
        }
    }

    /**
     * 检测4g卡的流量是否用完
     */
    private void checkFourPlanUsedUp(Device device) {
        // A null device is ignored. A UID longer than 6 with a known ICCID goes to the server
        // check; otherwise both are first read over BLE.
        if (device != null) {
            LogUtils.dTag(TAG, "check FourPlanUsedUp  bleType=" + device.bleType + ",uid=" + device.getUid() + ",isRechargeFinish=" + viewModel.isRechargeFinish);

            if (device.getUid() != null && device.getUid().length() > 6
                    && !TextUtils.isEmpty(device.deviceInfo.iccid)) {
                // The server is asked unless a small recharge already finished for this very UID.
                // Example: isRechargeFinish true and recharge5MPlanUid equal to the device UID
                // show the recharge-ok tip; a different UID, a null UID or an unfinished recharge
                // calls checkBindIssue.
                if (!viewModel.isRechargeFinish || (viewModel.recharge5MPlanUid == null
                        || (viewModel.recharge5MPlanUid != null && !viewModel.recharge5MPlanUid.equals(device.getUid())))) {
                    //显示加载loading
                    showWaitDialog();
                    viewModel.checkBindIssue(device.getUid(), device.deviceInfo.iccid);
                } else {
                    //已经充值5M的情况下
                    check4GCardSmallRechargeOk();
                }
            } else {
                // A failed BLE read posts false to get4GCardServicesData so its observer shows the
                // no-data dialog; a successful read checks the bind issue with the values just
                // read.
                showWaitDialog();
                viewModel.getBleDeviceInfo(this, device, true, result -> {
                    dismissDialog();
                    if (result.isSuccess()) {
                        LogUtils.dTag(TAG, "checkBindIssue, getUid=" + result.getData().getUid() + ",getIccid="
                                + result.getData().getIccid());
                        viewModel.checkBindIssue(result.getData().getUid(), result.getData().getIccid());
                    } else {
                        LogUtils.eTag(TAG, "get ble device info failed, errorCode=" + result.getErrorCode());
                        viewModel.get4GCardServicesData.postValue(false);
                    }
                });
            }
        }
    }

    // 取消添加预检查并关闭 Loading
    private void cancelAddPrecheck() {
        // Bumping the generation first makes any in-flight callback stale; calling this with no
        // task running only resets the flags and the loading dialog, which is why onStop can call
        // it every time.
        addPrecheckGeneration++;
        addPrecheckRunning = false;
        if (addPrecheckTask != null) {
            addPrecheckTask.cancel();
            addPrecheckTask = null;
        }
        dismissWaitDialog();
    }

    // 广播监听器：接收蓝牙广播
    private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reacts only to adapter state changes while the page is active.
            final String action = intent.getAction();

            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action) && isOnActive) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.ERROR);
                // Transitional TURNING_ON and TURNING_OFF states are ignored; only settled on and
                // off states are compared.
                if (state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_OFF) {
                    boolean isBlueEnable = state == BluetoothAdapter.STATE_ON;
                    //改变UI界面
                    if (isBlueOpen != isBlueEnable) {
                        // isBlueOpen is not updated here; the message refreshes it two seconds
                        // later through recheckBluetoothPermission, and onResume drops a pending
                        // message because it does the same recheck.
                        myUiHandler.sendEmptyMessageDelayed(1, 2000);
                    }
                    LogUtils.iTag(TAG, "bluetoothReceiver state=" + state + ",isBleEnabled=" + isBlueEnable
                            + ",oldEnabled=" + isBlueOpen);
                }
            }
        }
    };

    @SuppressLint({})
    private Handler myUiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 comes only from the Bluetooth receiver; it rechecks permissions, restarts
            // scanning if possible and redraws the list, but only while the page is active.
            if (msg.what == 1 && isOnActive) {
                recheckBluetoothPermission();
                refalshDeviceListView();
            }
            super.handleMessage(msg);
        }
    };

    // 检查蓝牙权限
    public void recheckBluetoothPermission() {
        //需要先判断什么状态，在判断权限，位置，和蓝牙，再进行哪个页面显示
        isHasBluePermission = isHasBluetoothPermission();
        // Refreshes all three cached states on each call; the location state is only logged here
        // and does not block scanning.
        isBlueOpen = BleManager.isEnableBle();
        isLocationOpen = isLocationEnabled();

        LogUtils.iTag(TAG, "recheckPermission isHasBluePermission=" + isHasBluePermission + ",isBlueOpen=" + isBlueOpen + ",isLocationOpen=" + isLocationOpen +
                ",isDenieLocationRequest=" + isDenieLocationRequest);

        // Scanning starts only with Bluetooth permission and Bluetooth on; below that the page
        // just shows its prompt views.
        if (isHasBluePermission && isBlueOpen) {
            long min15Count = SystemClock.elapsedRealtime();
            // Forces a full BLE re-init after more than 15 minutes stopped, e.g. 960,000 ms since
            // onStop is over 900,000 ms.
            if (stopPageTimeCount > 0 && min15Count - stopPageTimeCount > TIME_COUNT_NEED_CLEAR) {
                viewModel.needForceInitBle = true;
            }
            viewModel.initBleAndScan(viewModel.needForceInitBle);
            // The force flag is used once, so later rechecks in the same session do not re-init
            // again.
            viewModel.needForceInitBle = false;
            isDenieLocationRequest = false;
        }
    }

    //初始化文件传入的数据
    private void initExtraData() {
        // Reads the intent extras for relay camera mode, router UID and timeout origin, and resets
        // state so each new page starts with an empty list and the automatic permission request
        // re-armed.
        needRequestPermission = true;
        isDenieLocationRequest = getIntent().getBooleanExtra("isDenieLocaion", false);
        viewModel.isGetInfoFinish = false;

        viewModel.needForceInitBle = getIntent().getBooleanExtra("isNeedInitBle", false);
        viewModel.isAddRouterCamera = getIntent().getBooleanExtra("isAddRelayCamera", false);
        viewModel.routerUid = getIntent().getStringExtra("uid");
        viewModel.isFromTimeout = getIntent().getBooleanExtra("isFromTimeout", false);
        viewModel.isFromAPNTimeout = getIntent().getBooleanExtra("FROM_APN_TIMEOUT", false);

        //清空列表
        if (viewModel.devecesList == null) {
            viewModel.devecesList = new ArrayList<>();
        }
        // The list object is kept and only emptied, because the adapter created in initView holds
        // a reference to it.
        viewModel.devecesList.clear();
        stopPageTimeCount = 0;

        LogUtils.dTag(TAG, "initExtraData isAddRouterCamera=" + viewModel.isAddRouterCamera + ",isFromTimeout=" + viewModel.isFromTimeout +
                ",routerUid=" + viewModel.routerUid + ",isDenieLocationRequest=" + isDenieLocationRequest + ",needRequestPermission=" + needRequestPermission);
    }

    //初始化UI
    private void initView() {
        initDeviceListView();

        // Relay camera mode needs both the flag and a router UID; then the title changes and the
        // not-found text is hidden.
        if (viewModel.isAddRouterCamera && !TextUtils.isEmpty(viewModel.routerUid)) {
            binding.detailTitle.title.setText(getString(R.string.add_add_camera));
            binding.tvNotFindQr.setVisibility(View.INVISIBLE);
        } else {
            binding.detailTitle.title.setText(getString(R.string.add_add_device));
            binding.tvNotFindQr.setVisibility(View.VISIBLE);
        }
    }

    //跳转到选择设备类型界面 进行 4G添加
    private void gotoCheck4GDevice() {
        // The scan result string is passed both as an intent extra and through AddevConfig; the
        // UID extra is added only when one was parsed.
        Intent intent = new Intent(this, AddevCheckFourActivity.class);
        intent.putExtra("result", viewModel.scanResultString);

        AddevConfig.get().setScanResult(viewModel.scanResultString);

        if (!TextUtils.isEmpty(viewModel.scanResultUid)) {
            intent.putExtra("uid", viewModel.scanResultUid);
        }

        intent.putExtra("is4G", true);
        intent.putExtra("isBle", false);

        startActivity(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        //清理音频播放器资源
        SoundPoolUtil.getInstance().releasePlayer();
    }

    //跳转到选择设备类型界面 进行 WIFI添加
    private void gotoCheckWifiDevice() {
        Intent intent = new Intent(this, AddevCheckWifiActivity.class);
        intent.putExtra("result", viewModel.scanResultString);
        AddevConfig.get().setScanResult(viewModel.scanResultString);
        if (!TextUtils.isEmpty(viewModel.scanResultUid)) {
            intent.putExtra("uid", viewModel.scanResultUid);
        }

        intent.putExtra("is4G", false);
        intent.putExtra("isBle", false);

        startActivity(intent);
    }


    //跳转到重置界面
    private void gotoResetPage() {
        Intent intent = new Intent(this, AddevResetActivity.class);
        // Asks the reset page to show the next step and lead on to device type selection.
        intent.putExtra("need_goto_sel_type", true);
        intent.putExtra("isShowNext", true);
        intent.putExtra("isBle", false);
        startActivity(intent);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops any precheck and region check, records the stop time used on resume, closes
        // loading and marks this page as the last add page entered.
        cancelAddPrecheck();
        addRegionInterceptor.cancel("discovery_stop");
        stopPageTimeCount = SystemClock.elapsedRealtime();
        dismissWaitDialog();
        AddevConfig.get().lastIntoAddDevicePage = "discovery";
    }

    public void removeRxBusBleDialog() {
        RxSubscriptions.remove(mSubscripBleFind);
    }

    public void addRxBusBleSubscribe() {
        // Events are delivered on the main thread, so list changes and view updates here happen on
        // the UI thread.
        mSubscripBleFind = RxBus.getDefault().toObservable(BleDialogEventBus.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bleDialogEventBus -> {
                    Device mBleDevice = bleDialogEventBus.getDevice();
                    if (mBleDevice != null) {//设备不为空
                        boolean isRepair = (mBleDevice.deviceInfo.bind_status == 1);
                        if (isRepair) {
                            //发现补录的设备，不予展示
                            return;
                        }

                        // An event with isUpdata 2 for a device already in the list is skipped;
                        // new devices and other update kinds go on to be added or updated.
                        boolean isDevExist = viewModel.isDeviceHasInBleAddList(mBleDevice);
                        if (isDevExist && bleDialogEventBus.isUpdata() == 2) {
                            //局部刷新，原有设备，不打印，不重绘
                            return;
                        }

                        // In relay camera mode only type 35 devices reach the list; otherwise
                        // every device that is not a repair record is added.
                        if (viewModel.isAddRouterCamera && !TextUtils.isEmpty(viewModel.routerUid)) {
                            //添加相机进去，只保留相机列表
                            if (mBleDevice.deviceInfo == null || mBleDevice.deviceInfo.deviceType != 35) {
                                return;
                            }
                            viewModel.addDeviceToList(mBleDevice);
                        } else {
                            viewModel.addDeviceToList(mBleDevice);
                        }

                        // The list is updated even while inactive, but redrawing waits for
                        // onResume, which redraws anyway.
                        if (!isActivityRunning) {
                            return;
                        }

                        LogUtils.dTag(TAG, "BleDialogEventBus uid:" + mBleDevice.getUid() + ",isAddRouterCamera=" + viewModel.isAddRouterCamera
                                + ",routerUid=" + viewModel.routerUid + ",isOnActive=" + isOnActive + ",isRepair=" + isRepair + ",isUpdata=" + (bleDialogEventBus.isUpdata()) +
                                ",isDevExist=" + isDevExist + ",net_status=" + mBleDevice.deviceInfo.net_status);

                        if (isOnActive) {
                            refalshDeviceListView();
                        }
                    }
                });
        // Registered with RxSubscriptions so removeRxBusBleDialog can end it in onDestroy.
        RxSubscriptions.add(mSubscripBleFind);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A pending Bluetooth-change refresh is dropped because this method rechecks and redraws
        // right away.
        if (myUiHandler.hasMessages(1)) {
            myUiHandler.removeMessages(1);
        }

        // Order matters: the recheck may restart scanning, then stale devices are pruned, and only
        // then is the grid redrawn.
        recheckBluetoothPermission();

        checkResumeClearLists();
        refalshDeviceListView();
    }

    private void checkResumeClearLists() {
        // An empty list needs neither clearing nor pruning.
        if (viewModel.devecesList.isEmpty()) {
            return;
        }
        // After 15 minutes stopped the whole list is cleared; otherwise devices are pruned one by
        // one.
        long vtime = SystemClock.elapsedRealtime() - stopPageTimeCount;
        if (stopPageTimeCount > 0 && vtime > TIME_COUNT_NEED_CLEAR) {
            //清空列表
            LogUtils.iTag(TAG, "checkResumeClearLists vtime=" + vtime + ",清空 devecesList");
            viewModel.devecesList.clear();
        } else {
            //移除长时间未更新的设备
            Iterator<Device> iterator = viewModel.devecesList.iterator();
            while (iterator.hasNext()) {
                Device device = iterator.next();
                if (device != null) {
                    // Age is measured on SystemClock.elapsedRealtime(), so updataBleInfoTime has
                    // to be recorded on that clock too; devices whose time is 0 are never removed.
                    long vtime_one = SystemClock.elapsedRealtime() - device.deviceInfo.updataBleInfoTime;
                    if (device.deviceInfo.updataBleInfoTime > 0 && vtime_one > TIME_COUNT_NEED_REMOVE) {
                        LogUtils.iTag(TAG, "checkResumeClearLists vtime_one=" + vtime_one + ",移除uid:" + device.getUid());
                        // When the selected device is removed the selection is cleared, so
                        // refalshDeviceListView selects the first remaining device.
                        if (device == viewModel.selBleDevice) {
                            viewModel.selBleDevice = null;
                            mDevicesListAdapter.setSelBleDeviceIndex(-1);
                        }
                        // Removal goes through the iterator to avoid
                        // ConcurrentModificationException while walking the list.
                        iterator.remove();
                    }
                }
            }
        }
    }

    private void refalshDeviceListView() {
        LogUtils.dTag(TAG, "resetDeviceList devList size: " + viewModel.devecesList.size());
        // Posted to the UI thread because it can be reached from callbacks; it rereads the
        // Bluetooth state before choosing the page.
        runOnUiThread(() -> {
            isBlueOpen = BleManager.isEnableBle();
            // The list shows only with Bluetooth on and at least one device; otherwise the
            // searching or blocked page is chosen.
            if (isBlueOpen && !viewModel.devecesList.isEmpty()) {
                switchFindingOrResultPage(true);
                mDevicesListAdapter.setData(viewModel.devecesList);

                // With no selection yet, the first device becomes selected in both the view model
                // and the adapter.
                if (!viewModel.devecesList.isEmpty() && mDevicesListAdapter.getSelBleDeviceIndex() == -1) {
                    viewModel.selBleDevice = viewModel.devecesList.get(0);
                    mDevicesListAdapter.setSelBleDeviceIndex(0);
                }
            } else {
                switchFindingOrResultPage(false);
            }
        });
    }

    private void initDeviceListView() {
        // The adapter wraps the view model's live list, so list changes show after setData or a
        // refresh.
        mDevicesListAdapter = new BleDeviceListAdapter(this, viewModel.devecesList, new IClickPositionListener() {
            @Override
            public void setClickPosition(int position) {
                if (UbiaUtil.isDoubleClick()) {
                    return;
                }
                // Tapping a card only selects it; adding waits for the add button.
                Device mBleDevice = viewModel.devecesList.get(position);
                if (mBleDevice != null) {
                    viewModel.selBleDevice = mBleDevice;
                }
            }

            @Override
            public void setClickHelp(int position) {
                if (UbiaUtil.isDoubleClick()) {
                    return;
                }
                // The help link selects the device and opens the UID guide page for it.
                Device mBleDevice = viewModel.devecesList.get(position);
                if (mBleDevice != null) {
                    viewModel.selBleDevice = mBleDevice;
                    gotoClickHelp(mBleDevice);
                }
            }
        });
        mDevicesListAdapter.setNightMode(isNightMode());
        binding.deviceRecyclerView.setItemAnimator(null);
        binding.deviceRecyclerView.setAdapter(mDevicesListAdapter);
        // Devices are laid out two per row.
        binding.deviceRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));

        // Selects the first device when the grid is built over a list that already has entries.
        if (!viewModel.devecesList.isEmpty()) {
            viewModel.selBleDevice = viewModel.devecesList.get(0);
            mDevicesListAdapter.setSelBleDeviceIndex(0);
        }
    }

    //显示联系客服弹窗
    private void showCommConstomerDialog(String err) {
        // Stops pending info reads and any open dialog; an empty message falls back to the ICCID
        // registration failure text.
        viewModel.removeBleGetInfoMsg();

        dismissDialog();
        if (tipsDialog != null && tipsDialog.isShowing()) {
            tipsDialog.dismiss();
        }
        if (TextUtils.isEmpty(err)) {
            err = getString(R.string.comm_iccid_registration_failed);
        }
        tipsDialog = DialogUtil.getInstance().showCommTipDialog(this, null,
                err + "",
                getString(R.string.comm_ok), getString(R.string.add_contact_customer_service), v -> {
                    tipsDialog.dismiss();
                }, v -> {
                    tipsDialog.dismiss();
                    //打开聊天窗口
                    String uid = viewModel.devUid;
                    // The contact button opens chat using the view model's devUid as both
                    // arguments.
                    getIMGroupAndChat(uid, uid);
                });

        // The GATT connection is closed once the dialog is up, since the add flow stops here.
        BleManager.closeGattDev();
    }

    //显示联系客服弹窗
    private void showConstomerHelpDialog() {
        // Same layout as showCommConstomerDialog but with a fixed SIM activation failure text; it
        // also closes the GATT connection.
        viewModel.removeBleGetInfoMsg();

        dismissDialog();
        if (tipsDialog != null && tipsDialog.isShowing()) {
            tipsDialog.dismiss();
        }

        tipsDialog = DialogUtil.getInstance().showCommTipDialog(this, null,
                getString(R.string.add_sim_card_activation_failed),
                getString(R.string.comm_ok), getString(R.string.add_contact_customer_service), v -> {
                    tipsDialog.dismiss();
                }, v -> {
                    tipsDialog.dismiss();
                    //打开聊天窗口
                    String uid = viewModel.devUid;
                    getIMGroupAndChat(uid, uid);
                });
        BleManager.closeGattDev();
    }

    //显示充值提示弹窗
    private void showRechagePayDialog() {
        // Offers recharge only when the selected device has a UID longer than 6; otherwise falls
        // back to the no-data dialog. The selected connection is released in both cases.
        viewModel.removeBleGetInfoMsg();

        dismissWaitDialog();
        if (tipsDialog != null && tipsDialog.isShowing()) {
            tipsDialog.dismiss();
        }
        if (viewModel.selBleDevice != null && viewModel.selBleDevice.getUid() != null && viewModel.selBleDevice.getUid().length() > 6) {
            tipsDialog = DialogUtil.getInstance().showCommTipDialog(this, null,
                    getString(R.string.pay_flow_has_expired),
                    getString(R.string.comm_ok), getString(R.string.comm_setting_4g_recharge), null,
                    v -> {
                        if (tipsDialog != null)
                            tipsDialog.dismiss();
                        gotoDevicePay(viewModel.selBleDevice);
                    });
        } else {
            show4GNoFlow(null);
        }
        viewModel.releaseSelBleConnect();
    }

    // 前往设备套餐充值页面
    private void gotoDevicePay(Device device) {
        // With a UID longer than 6 the plan page gets UID, ICCID and nickname; otherwise it opens
        // with only the pay type and no-add flag.
        if (device != null) {
            LogUtils.iTag(TAG, "gotoDevicePay  uid: " + device.getUid());
            if (device.getUid() != null && device.getUid().length() > 6) {
                ARouter.getInstance().build("/pay/main/data_plan")
                        .withString("uid", device.getUid())
                        .withString("iccid", viewModel.devIccid)
                        .withString("name", device.deviceInfo.nickName)
                        .withBoolean("isNoAdd", true)
                        .withInt("PAY_TYPE", 1)
                        .navigation();
            } else {
                ARouter.getInstance().build("/pay/main/data_plan")
                        .withInt("PAY_TYPE", 1)
                        .withBoolean("isNoAdd", true)
                        .navigation();
            }
        }
    }

    //没有流量，联系客服的弹窗
    private void show4GNoFlow(String msg) {
        // Unlike the other tip methods, an open tip dialog is left in place and the method returns
        // before releasing the BLE connection.
        viewModel.removeBleGetInfoMsg();

        dismissWaitDialog();
        if (tipsDialog != null && tipsDialog.isShowing()) {
            return;
        }
        if (TextUtils.isEmpty(msg)) {
            // A null or empty message is replaced by the activation failure text, a
            // language-matched stop and the buy-data advice.
            msg = (UbiaUtil.isLanguageCns() ? "。" : ". ");
            msg = getString(R.string.add_sim_card_activation_failed) + msg + getString(R.string.add_please_contact_your_sim_card_provider_to_purchase_data);
        }
        tipsDialog = DialogUtil.getInstance().showCommTipDialog(this, null,
                msg,
                null, getString(R.string.comm_ok), null,
                v -> tipsDialog.dismiss());
        viewModel.releaseSelBleConnect();
    }

    //选择中继设备弹窗
    private Dialog showChoiseRouterDialog(Device device) {
        // Each call rebuilds the dialog and a new adapter over relayDeviceListsOnline, replacing
        // any dialog still showing.
        if (routerListDialog != null && routerListDialog.isShowing()) {
            routerListDialog.dismiss();
        }

        routerListDialog = new Dialog(this, R.style.ListDialogTransparentTheme);
        View views = routerListDialog.getLayoutInflater().inflate(R.layout.relay_dialog_camera_sel, null);
        LogUtils.dTag(TAG, "....showChoiseRouterDialog new create ,size=" + viewModel.relayDeviceListsOnline.size());

        ((TextView) views.findViewById(R.id.tv_relay_title)).setText("" + getString(R.string.add_please_choose_a_relay_device));
        //中继设备列表
        routerAdapter = new RelayDeviceListAdapter(this, viewModel.relayDeviceListsOnline, new IClickPositionListener() {
            @Override
            public void setClickPosition(int position) {
            }

            @Override
            public void setClickHelp(int position) {
                LogUtils.dTag(TAG, "...showChoiseRouterDialogg setClickHelp =" + position);
                // The help link checks the position against the online list before closing the
                // dialog and opening the guide for that relay.
                if (position >= 0 && position < viewModel.relayDeviceListsOnline.size()) {
                    if (routerListDialog != null && routerListDialog.isShowing()) {
                        routerListDialog.dismiss();
                    }
                    Device routdev = viewModel.relayDeviceListsOnline.get(position);
                    gotoClickHelp(routdev);
                }
            }
        });
        mRouterListRecyclerView = (RecyclerView) views.findViewById(R.id.deviceRecyclerView);
        mRouterListRecyclerView.setAdapter(routerAdapter);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(AddevMainActivity.this, 2, RecyclerView.VERTICAL, false);
        mRouterListRecyclerView.setLayoutManager(gridLayoutManager);

        //只有一个中继设备时占满两列
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A single relay spans both grid columns; otherwise each relay takes one column.
                if (routerAdapter.getItemCount() == 1) {
                    return 2;
                }

                return 1;
            }
        });

        // On data changes the size update is posted to the view, so it runs after the current
        // layout pass.
        routerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                View headerLayout = mRouterListRecyclerView;
                if (headerLayout != null) {
                    headerLayout.post(() -> {
                        updateRouterRecyclerViewHeight();
                        //4个及以上时显示滚动条
                        mRouterListRecyclerView.setVerticalScrollBarEnabled(routerAdapter.getItemCount() >= 4);
                    });
                }
            }
        });

        // The first relay starts out selected.
        routerAdapter.setSellection(0);

        TextView tvBtnYes = views.findViewById(R.id.ok_btn);
        tvBtnYes.setText(getString(R.string.comm_ok));
        tvBtnYes.setOnClickListener(v -> {
            routerListDialog.dismiss();
            int position = routerAdapter.getSelPositon();

            List<Device> devices = viewModel.relayDeviceListsOnline;
            // A negative position shows a select-device message; a position past the list end
            // closes the dialog silently.
            if (devices == null || position < 0 || position >= devices.size()) {
                if (position < 0) {
                    getHelper().showMessage(getString(R.string.pay_please_selected_device));
                }
                return;
            }

            Device routdev = viewModel.relayDeviceListsOnline.get(position);
            // Opens the QR page for the camera with the chosen relay's router id; a relay without
            // zjInfo does nothing.
            if (routdev != null && routdev.zjInfo != null) {
                LogUtils.dTag(TAG, "....showChoiseRouterDialog ClickPosition =" + position + ".router uid=" + routdev.zjInfo.getRouter_device_id() + ",name=" + routdev.zjInfo.getRouter_device_name());
                //直接进入二维码页面
                gotoAddRelayQRCodePage(device, routdev.zjInfo.getRouter_device_id());
            }
        });
        TextView tvBtnNo = views.findViewById(R.id.cancel_btn);
        tvBtnNo.setText(getString(R.string.comm_cancel));
        tvBtnNo.setOnClickListener(v -> routerListDialog.dismiss());

        routerListDialog.setContentView(views);
        // Touching outside does not dismiss the picker; only the two buttons close it.
        routerListDialog.setCanceledOnTouchOutside(false);
        Window window = routerListDialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        routerListDialog.show();

        return routerListDialog;
    }

    private void updateRouterRecyclerViewHeight() {
        // Nothing is resized unless the dialog is showing with at least one relay.
        if (routerListDialog == null || !routerListDialog.isShowing() || mRouterListRecyclerView == null || routerAdapter == null
                || routerAdapter.getItemCount() == 0) {
            return;
        }
        boolean relayChanged = false;
        int height = (int) getResources().getDimension(R.dimen.dp_616);//最多显示两行
        int mRelayNum = routerAdapter.getItemCount();

        // Up to 4 relays wrap their content; more are capped at the dp_616 height with scrolling.
        if (mRelayNum <= 4) {
            height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        // Width changes only when the count moves to or from exactly one relay: one relay wraps
        // its width, more relays fill the parent.
        if (routerLastCount != mRelayNum && (mRelayNum == 1 || routerLastCount == 1)) {
            relayChanged = true;
            if (mRelayNum == 1) {//更新宽
                mRouterListRecyclerView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                mRouterListRecyclerView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
        }
        routerLastCount = mRelayNum;

        // A layout request is made only when height or width changed. Example: 1 to 3 relays
        // changes width, 3 to 5 changes height, 3 to 4 changes nothing and returns.
        if (mRouterListRecyclerView.getLayoutParams().height != height) {
            mRouterListRecyclerView.getLayoutParams().height = height;
        } else {
            if (!relayChanged) {
                return;
            }
        }

        mRouterListRecyclerView.requestLayout();
    }

    private void switchFindingOrResultPage(boolean isOnContent) {
        // The no-results branch rereads permission, Bluetooth and location, then picks the
        // searching animation or the blocked view.
        if (!isOnContent) {
            isHasBluePermission = isHasBluetoothPermission();
            isBlueOpen = BleManager.isEnableBle();
            isLocationOpen = isLocationEnabled();
            LogUtils.iTag(TAG, "switch FindingOrResultPage isHasBluePermission" + isHasBluePermission + ",isBlueOpen="
                    + isBlueOpen + ",isLocationOpen=" + isLocationOpen + ",isDenieLocationRequest=" + isDenieLocationRequest);
            // From API 31 the location service state is not required; below it, location must also
            // be on.
            if (isHasBluePermission && isBlueOpen && (Build.VERSION.SDK_INT >= 31 || isLocationOpen)) { //android 12 不需要位置权限
                binding.findingView.setVisibility(View.VISIBLE);
                binding.rlBlueCloseView.setVisibility(View.GONE);
                initShowGif();
            } else {
                binding.findingView.setVisibility(View.GONE);
                binding.rlBlueCloseView.setVisibility(View.VISIBLE);
                String blueTitle;
                String blueTips;
                // Bluetooth off comes first; then, with API 31+ or location on, missing permission
                // is shown (Bluetooth permission on 31+, location authorisation below); otherwise
                // location services are off.
                if (!isBlueOpen) {
                    blueTitle = getString(R.string.add_bluetooth_is_not_on);
                    blueTips = getString(R.string.add_turn_on);
                    binding.ivBlueIcon.setBackgroundResource(R.drawable.add_blue_permission_ic);
                } else if (Build.VERSION.SDK_INT >= 31 || isLocationOpen) {
                    if (Build.VERSION.SDK_INT >= 31) {
                        blueTitle = getString(R.string.add_bluetooth_permissions_not_enabled);
                        binding.ivBlueIcon.setBackgroundResource(R.drawable.add_blue_permission_ic);
                    } else {
                        blueTitle = getString(R.string.add_location_services_have_not_been_authorized);
                        binding.ivBlueIcon.setBackgroundResource(R.drawable.add_location_permission_ic);
                    }
                    blueTips = getString(R.string.add_grant_permissions);
                } else {
                    blueTitle = getString(R.string.add_location_services_are_not_enabled);
                    blueTips = getString(R.string.add_turn_on);
                    binding.ivBlueIcon.setBackgroundResource(R.drawable.add_location_permission_ic);
                }
                binding.tvBlueTips.setText(blueTitle);
                binding.tvBlueTurnOn.setText(blueTips + " >");
            }

            binding.resultView.setVisibility(View.GONE);
            binding.btnAddDevice.setVisibility(View.GONE);
            // The scan button uses plain styling when no devices are shown and the highlighted
            // styling when the list is shown.
            binding.tvScanIcon.setTextColor(getResources().getColor(R.color.white));
            binding.ivScanIcon.setBackgroundResource(R.drawable.comm_ic_scan_in_btn_no_highlight);
            binding.llScanBtn.setBackgroundResource(R.drawable.comm_btn_blue);
        } else {
            binding.findingView.setVisibility(View.GONE);
            binding.resultView.setVisibility(View.VISIBLE);
            binding.btnAddDevice.setVisibility(View.VISIBLE);
            binding.rlBlueCloseView.setVisibility(View.GONE);
            binding.tvScanIcon.setTextColor(getResources().getColor(R.color.skin_color_primary_blue_00c2f3));
            binding.ivScanIcon.setBackgroundResource(R.drawable.comm_ic_scan_in_btn_highlight);
            binding.llScanBtn.setBackgroundResource(R.drawable.bg_btn_blue_wrap_or_gray);
        }
    }

    private void initShowGif() {
        // The GIF is loaded as a square of the width chosen from the screen size.
        int width = getPicWidth();
        Glide.with(this).asGif().load(R.drawable.addev_discover_dev).override(width, width).fitCenter()
                .into(binding.gifView);
    }

    // 根据屏幕尺寸选择搜索动画的宽度
    private int getPicWidth() {
        // Holds a dimen resource id, not pixels, until the last line turns it into pixels.
        int width = R.dimen.dp_500;

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        float heightDp = metrics.heightPixels / metrics.density;
        float heightInch = metrics.heightPixels / metrics.ydpi;
        float aspectRatio = (float) metrics.heightPixels / metrics.widthPixels;

        LogUtils.iTag(TAG, "reflashImagePic,isTooSmallNeedAdjust heightDp=" + heightDp +
                ",heightInch=" + heightInch + ",aspectRatio=" + aspectRatio);

        // Example: 2340 px high at density 3 gives 780 dp and at ydpi 400 about 5.85 inches, with
        // ratio 2340/1080 about 2.17, so none of the tests match and dp_500 stays; 1280 px at
        // density 2 gives 640 dp and dp_400.
        if (heightDp <= 640 || heightInch < 4.45F || aspectRatio < 1.78F) {
            width = R.dimen.dp_400;
        } else if (heightDp <= 760 || heightInch < 4.56F || aspectRatio < 1.9F) {
            width = R.dimen.dp_450;
        }

        return getResources().getDimensionPixelSize(width);
    }

    private void checkTypeAndGotoInfo(Device device) {
        // Routes by device type: type 100 goes to relay setup, type 35 needs a relay to join, and
        // any other type opens the name page.
        if (device == null || device.deviceInfo == null) {
            LogUtils.eTag(TAG, "goto SetDeviceInfo failed device ==null ");
            return;
        }

        if (device.deviceInfo != null && device.deviceInfo.deviceType == 100) {
            //4G基站
            gotoAddRelayInfoNamePage(device);
        } else if (device.deviceInfo != null && device.deviceInfo.deviceType == 35) {
            //WiFi相机，需要联网到基站，走基站添加流程
            if (tipsDialog != null && tipsDialog.isShowing()) {
                tipsDialog.dismiss();
            }
            // The online relay list is rebuilt before the empty check, so the empty dialog
            // reflects the filtered list.
            checkOnlineRouterInList(device);
            if (viewModel.relayDeviceListsOnline == null || viewModel.relayDeviceListsOnline.isEmpty()) {
                //基站列表没有有效设备
                tipsDialog = DialogUtil.getInstance().showCommTipDialog(this,
                        getString(R.string.add_repeater_empty), getString(R.string.comm_ok),
                        v -> tipsDialog.dismiss());
            } else {
                // In relay camera mode the known router UID is used directly; otherwise the user
                // picks a relay.
                if (viewModel.isAddRouterCamera && !TextUtils.isEmpty(viewModel.routerUid)) {
                    //直接进入二维码
                    gotoAddRelayQRCodePage(device, viewModel.routerUid);
                } else {
                    //进入选择中继设备的弹窗
                    showChoiseRouterDialog(device);
                }
            }
        } else {
            //进入输入信息名称界面
            //埋点 蓝牙添加
            ReportAliUtil.getInstance().reportBleSearchAlready(device, "ble_search_list");

            Intent intent = new Intent();
            intent.setClass(this, AddevInfoNameActivity.class);

            LogUtils.dTag(TAG, "goto SetDeviceInfo " + " click uid："
                    + device.getUid() + ", is4G =" + (device.deviceInfo.is4GDevice) +
                    ",bleType=" + device.bleType + ",net_status=" + device.deviceInfo.net_status);

            intent.putExtra("is4G", device.deviceInfo.is4GDevice);
            intent.putExtra("isBle", true);
            intent.putExtra("uid", device.getUid());
            // shape_id is passed under shepe_id only when it parses as a positive integer; a
            // non-numeric value is caught and skipped.
            if (!TextUtils.isEmpty(device.deviceInfo.shape_id)) {
                try {
                    int mshapeId = Integer.parseInt(device.deviceInfo.shape_id);
                    if (mshapeId > 0) {
                        intent.putExtra("shepe_id", mshapeId);
                    }
                } catch (Exception er) {
                    er.printStackTrace();
                }
            }

            startActivity(intent);
        }
    }

    private void checkOnlineRouterInList(Device camera) {
        // With no relays at all the method returns and leaves relayDeviceListsOnline as it was.
        List<Device> devices = viewModel.relayDeviceLists;
        if (devices == null || devices.size() == 0) {
            return;
        }

        viewModel.relayDeviceListsOnline.clear();
        for (int i = 0; i < viewModel.relayDeviceLists.size(); i++) {
            Device device = viewModel.relayDeviceLists.get(i);

            boolean isOnline = true;
            int routerSize = 0;
            boolean isOwner = true;

            boolean isNotContained = false;
            if (device.zjInfo != null) {
                if (device.zjInfo.getDynamic_info() != null) {
                    String isOnLineStr = device.zjInfo.getDynamic_info().getOnline_state();
                    // online_state 1 or 2 counts as online and any other number as offline; a
                    // missing or unparseable state leaves the relay counted as online.
                    try {
                        int onliState = Integer.parseInt(isOnLineStr);
                        if (!(onliState == 1 || onliState == 2)) {
                            isOnline = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (device.zjInfo.getChild_devices() != null) {
                    routerSize = device.zjInfo.getChild_devices().size();
                    for (final DeviceListJsonV2Bean.DataBean.ZjChildDevices child : device.zjInfo.getChild_devices()) {
                        if (child != null) {
                            String childUid = child.device_uid;
                            // A relay whose child UID contains the camera UID already holds this
                            // camera.
                            if (childUid != null && camera != null && childUid.contains(camera.getUid())) {
                                //基站已包含该相机，不需要拦截
                                isNotContained = true;
                                LogUtils.iTag(TAG, "check OnlineRouter , 其中一个camera相同 ， 可以继续添加! " + camera.getUid());
                                break;
                            }
                        }
                    }
                }
            }

            // A relay without deviceInfo counts as owned; one whose owner is not 1 is excluded.
            if (device.deviceInfo != null && device.deviceInfo.owner != 1) {
                isOwner = false;
            }

            // An online, owned relay that already holds the camera replaces the whole list as its
            // only entry and ends the scan.
            if (isNotContained && isOnline && isOwner) {
                LogUtils.iTag(TAG, "check OnlineRouter 基站已包含该camera,  isOwner=" + isOwner + ",routerSize=" + routerSize +
                        ",isOnline=" + isOnline + ",belongRouter=" + device.getUid());

                viewModel.relayDeviceListsOnline.clear();
                viewModel.relayDeviceListsOnline.add(device);

                return;
            }

            // Otherwise a relay is kept when online, owned and with fewer than 4 children, e.g. a
            // relay with 4 children that lacks the camera is left out.
            if ((isOnline && routerSize < 4) && isOwner) {
                viewModel.relayDeviceListsOnline.add(device);
            } else {
                LogUtils.iTag(TAG, "check OnlineRouter , return! isOwner=" + isOwner + ",routerSize=" + routerSize +
                        ",isOnline=" + isOnline);
            }
        }
    }

    // 开始进入到中继设置(点击添加按钮)
    private void gotoAddRelayInfoNamePage(final Device device) {
        long connectDelayTime = 0;
        // For GATT devices a loading dialog shows and the connect is started; the name page opens
        // after 2010 ms for GATT and 10 ms otherwise.
        if (device.bleType == Device.BLE_TYPE_GATT) {
            showWaitDialog();
            connectDelayTime = 2000;

            // Connects at once only when BLE was last released more than 3 seconds ago; a release
            // time of 0 or a recent release delays the connect by 2 seconds.
            if (BleManager.releaseLastTime > 0 && (System.currentTimeMillis() - BleManager.releaseLastTime > 3000)) {
                BleManager.connectGattDevice(device.getUid());
            } else {
                myUiHandler.postDelayed(() -> BleManager.connectGattDevice(device.getUid()), connectDelayTime);
            }
        }

        myUiHandler.postDelayed(() -> {
            if (device.bleType == Device.BLE_TYPE_GATT) {
                dismissDialog();
            }
            // 处理添加
            gotoAddRelayInfoNamePageActing(device);
        }, connectDelayTime + 10);
    }

    private void gotoAddRelayInfoNamePageActing(Device device) {
        //埋点 蓝牙添加
        ReportAliUtil.getInstance().reportBleSearchAlready(device, "ble_search_list");

        Intent intent = new Intent();
        intent.setClass(this, AddevInfoNameActivity.class);
        intent.putExtra("uid", device.getUid());
        intent.putExtra("isRelay", true);
        intent.putExtra("isRelayCamera", false);
        intent.putExtra("isBle", true);
        if (device.deviceInfo.shape_id != null) {
            try {
                int mshapeId = Integer.parseInt(device.deviceInfo.shape_id);
                if (mshapeId > 0) {
                    intent.putExtra("shepe_id", mshapeId);
                }
            } catch (Exception er) {
                er.printStackTrace();
            }
        }
        startActivity(intent);
    }

    // 进入到添加基站界面
    private void gotoAddRelayQRCodePage(Device device, String uid) {
        // Needs both the camera and a router UID; either null stops without navigating.
        if (device == null || uid == null) {
            return;
        }
        //埋点 蓝牙添加
        ReportAliUtil.getInstance().reportBleSearchAlready(device, "ble_search_list");

        Intent intent = new Intent();
        intent.setClass(this, AddevRelayQrCodeActivity.class);
        intent.putExtra("uid", device.getUid());
        intent.putExtra("isRelay", true);
        intent.putExtra("isRelayCamera", true);
        if (!TextUtils.isEmpty(uid)) {
            intent.putExtra("router_uid", uid);
        }
        if (device.deviceInfo != null) {
            if (device.deviceInfo.shape_id != null) {
                try {
                    int mshapeId = Integer.parseInt(device.deviceInfo.shape_id);
                    if (mshapeId > 0) {
                        intent.putExtra("shepe_id", mshapeId);
                    }
                } catch (Exception er) {
                    er.printStackTrace();
                }
            }
        }
        intent.putExtra("isBle", true);
        startActivity(intent);
    }

    private void gotoBleFailCheck(final Device mBleDevice) {
        // Battery from 1 to 20 percent is flagged as low, e.g. 15 gives true, while 0 and 21 give
        // false.
        int percent = mBleDevice.deviceInfo.battery;
        boolean islow_power = false;
        if (percent > 0 && percent <= 20) {//电量低于20，低电量
            islow_power = true;
        }

        ARouter.getInstance().build("/device/ble_fail_check").withString("uid", mBleDevice.getUid())
                .withBoolean("is4G", mBleDevice.deviceInfo.is4GDevice).withBoolean("isBle", true)
                .withInt("device_state", mBleDevice.deviceInfo.net_status)
                .withBoolean("isNoAdd", true)
                .withBoolean("is_low_power", islow_power)
                .withString("is_from_page", "form_discovery_page")
                .navigation();
    }

    //去设置APN页面
    public void gotoAPNPage(Device device, boolean isFromRetry) {
        // A retry marks the card as eSIM and turns off continuing to add; slot 2 maps to card
        // index 1 and any other slot or a null device to 0.
        Intent intent = new Intent();
        intent.setClass(this, ApnInfoActivity.class);
        if (device != null && !TextUtils.isEmpty(device.getUid())) {
            LogUtils.dTag(TAG, "goto APNPage selBleDevice uid: " + device.getUid());
            intent.putExtra("uid", device.getUid());
        }
        intent.putExtra("is4G", true);
        intent.putExtra("isBle", true);
        intent.putExtra("isEsimCard", isFromRetry);
        intent.putExtra("apn_need_goto_add", !isFromRetry);
        intent.putExtra("apn_send_ble_info", true);
        intent.putExtra("is_from_page", "form_discovery_page");
        if (device != null && device.deviceInfo.sim_slot_id == 2) {
            intent.putExtra("indexOfCard", 1);
        } else {
            intent.putExtra("indexOfCard", 0);
        }
        startActivity(intent);
    }

    // 点击裸卡APN弹窗
    public void showEsimAPNDialog(Device device) {
        // Not stored in tipsDialog; OK releases GATT for GATT devices and the second button opens
        // APN setup as a retry.
        DialogUtil.getInstance().showCommTipDialog(this, R.drawable.comm_ic_warning,
                getString(R.string.player_ptz_ai_track_dialog_title),
                getString(R.string.add_device_your_sim_failed_confirm_pin),
                getString(R.string.comm_ok), getString(R.string.add_setup_apn),
                view -> {
                    //点击确定，取消处理
                    if (device != null && device.bleType == Device.BLE_TYPE_GATT) {
                        BleManager.releaseGattDev();
                    }
                },
                view -> {
                    //点击执行APN设置
                    gotoAPNPage(device, true);
                });
    }

    // 蓝牙读取设备信息后检查 ESIM 状态
    public void doBle2ConnectCheckESimState(Device device) {
        // GATT devices with a UID are read over BLE, and the data, or null on failure, is handed
        // to updateESimInfo; others get the APN dialog at once.
        if (device.bleType == Device.BLE_TYPE_GATT && device.getUid() != null) {
            showWaitDialog();
            viewModel.getBleDeviceInfo(this, device, false, result -> {
                dismissDialog();
                if (!result.isSuccess()) {
                    LogUtils.eTag(TAG, "get ble device info for APN failed, errorCode=" + result.getErrorCode());
                }
                viewModel.updateESimInfo(result.isSuccess() ? result.getData() : null);
            });
            return;
        }
        showEsimAPNDialog(device);
    }

    //以下为单点APN逻辑

    // 修改网络（连接）
    public void showAPNDialog(Device device) {
        // Confirming opens APN setup as a first attempt, so the APN page is asked to continue
        // adding afterwards.
        DialogUtil.getInstance().showCommTipDialog(this, null,
                getString(R.string.add_an_issue_has_been_detected_with_the_sim_cards_network_connection),
                getString(R.string.comm_cancel), getString(R.string.comm_notify_tip_yes),
                v -> {
                    //取消
                },
                v -> {
                    //确定
                    gotoAPNPage(device, false);
                });
    }

    // 蓝牙提示弹窗
    private void showBleTip(String info) {
        // Shows a single-button tip in the BLE tip slot, replacing any earlier one.
        if (showBleTipDialog != null && showBleTipDialog.isShowing()) {
            showBleTipDialog.dismiss();
        }

        showBleTipDialog = DialogUtil.getInstance().showCommTipDialog(this, info,
                getString(R.string.comm_ok), view -> showBleTipDialog.dismiss());
    }

    // 信号弱提示弹窗
    private void showSinalWeakTip(String msg, Device device) {
        if (showBleTipDialog != null && showBleTipDialog.isShowing()) {
            showBleTipDialog.dismiss();
        }

        // Continuing skips the state checks and routes straight by device type.
        showBleTipDialog = DialogUtil.getInstance().showCommTipDialog(this, null,
                msg, getString(R.string.comm_cancel), getString(R.string.comm_continue),
                view -> showBleTipDialog.dismiss(), view -> {
                    showBleTipDialog.dismiss();

                    checkTypeAndGotoInfo(device);
                });
    }

    public void showDeviceOnConnectingDialog() {
        if (tipsDialog != null && tipsDialog.isShowing()) {
            tipsDialog.dismiss();
        }

        // Shows the device-starting tip in the shared tips slot.
        tipsDialog = DialogUtil.getInstance().showCommTipDialog(this, null,
                getString(R.string.account_device_is_starting_up), null,
                getString(R.string.comm_ok), null,
                v -> tipsDialog.dismiss());
    }

    //EIMUPDATA 更新
    public void showEsimUpdataDialog(final RedTeaCardPullEvent event, Device device) {
        if (tipsDialog != null && tipsDialog.isShowing()) {
            tipsDialog.dismiss();
        }
        // Cancel sends the device to the failure check page; Update opens the eSIM card page with
        // the pull data and the no-add flag.
        tipsDialog = DialogUtil.getInstance().showCommTipDialog(this, null,
                getString(R.string.main_the_esim_service_number_has_expired2),
                getString(R.string.comm_cancel), getString(R.string.main_update),
                view -> {
                    if (tipsDialog != null)
                        tipsDialog.dismiss();

                    gotoBleFailCheck(device);
                },
                view -> {
                    //点击进入红茶卡gotoRedCardPage确定
                    gotoRedcardPage(event, device, true);
                });
    }

    private void gotoRedcardPage(final RedTeaCardPullEvent event, Device mBleDevice, boolean isNoAdd) {
        Intent intent = new Intent();
        intent.setClass(this, AddevRedTeaActivity.class);
        // The device UID is preferred, with the event UID as fallback; only the first profile's
        // code, ICCID and activation string are passed.
        if (mBleDevice != null && !TextUtils.isEmpty(mBleDevice.getUid())) {
            intent.putExtra("uid", mBleDevice.getUid());
        } else if (event != null && event.getUid() != null) {
            intent.putExtra("uid", event.getUid());
        }
        intent.putExtra("is4G", true);
        intent.putExtra("isBle", true);
        if (event != null) {
            if (event.eid != null) {
                intent.putExtra("eid", event.eid);
            }

            //从包里获取数据
            if (event.profiles != null && !event.profiles.isEmpty()) {
                intent.putExtra("profile_code", event.profiles.get(0).profile_code);
                intent.putExtra("iccid", event.profiles.get(0).iccid);
                intent.putExtra("event_ac_code", event.profiles.get(0).lpa_str);
            }
        }
        intent.putExtra("isNoAdd", isNoAdd);
        startActivity(intent);
    }

    // 前往充值页面
    public void gotoRechargePay() {
        LogUtils.iTag(TAG, "gotoRechargePay getUid=" + viewModel.devUid + ",iccid= " + viewModel.devIccid);

        // Without an ICCID a failure message shows and nothing opens.
        if (viewModel.devIccid == null) {
            getHelper().showMessage(getString(R.string.comm_fail), 3);
            return;
        }

        // The name comes from BleManager.currDevice, which gotoSetDeviceInfo sets before routing.
        ARouter.getInstance().build("/pay/main/data_plan")
                .withString("uid", viewModel.devUid)
                .withString("iccid", viewModel.devIccid)
                .withString("name", BleManager.currDevice.deviceInfo.nickName)
                .withInt("PAY_TYPE", 1)
                .withBoolean("isNoAdd", true)
                .navigation();
    }

    // 设备帮助页面
    public void gotoClickHelp(Device device) {
        Intent intent = new Intent();
        // UID and 4G flag are passed only when the device and its UID are present; the guide
        // always gets the BLE flag.
        if (device != null && device.getUid() != null) {
            intent.putExtra("uid", device.getUid());
            intent.putExtra("is4G", device.deviceInfo.is4GDevice);
        }
        intent.putExtra("isBle", true);
        intent.setClass(this, AddevGuideUidActivity.class);
        startActivity(intent);
    }

    // 打开位置设置
    public void gotoSettingLocation() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // Falls back to the general settings screen when the location settings screen cannot be
        // started.
        try {
            startActivity(intent);
        } catch (Exception e) {
            startActivity(new Intent(Settings.ACTION_SETTINGS));
        }
    }

    // 打开蓝牙设置，失败时打开系统设置
    private void openBluetoothSettings() {
        try {
            Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
            // Opened as a new task; only ActivityNotFoundException leads to the general settings
            // fallback.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.eTag(TAG, "Bluetooth settings intent failed", e);
            startActivity(new Intent(Settings.ACTION_SETTINGS));
        }
    }

    /***             以下为onClick ID逻辑          **/

    // 扫码
    public void onClickScanQR(View view) {
        if (UbiaUtil.isDoubleClick()) {
            return;
        }

        //埋点 添加设备 - 扫码
        UserManager.getInstance().setAddDeviceTrackId(AppCommonConvertUtils.getRandomUidTrackId());

        // A new tracking id is set before opening the scanner with the QR voice prompt on.
        gotoScanCapture(true);
    }

    //跳转到扫码界面
    private void gotoScanCapture(boolean isPlayQrCodeVoice) {
        Intent intent = new Intent();
        intent.setClass(this, CaptureActivity.class);

        if (isPlayQrCodeVoice) {
            //是否播放二维码提示音
            intent.putExtra("isPlayQrCodeVoice", true);
        }
        intent.putExtra("isJustReturn", false);
        intent.putExtra("qrcode_from", 1);
        // Relay camera mode and the router UID are passed on so the scanner can keep the same add
        // target.
        intent.putExtra("isAddRelayCamera", viewModel.isAddRouterCamera);
        if (!TextUtils.isEmpty(viewModel.routerUid)) {
            intent.putExtra("uid", viewModel.routerUid);
        }

        startActivity(intent);
    }

    // 找不到设备
    public void onClickCannotFind(View view) {
        if (UbiaUtil.isDoubleClick()) {
            return;
        }

        // The type picker opens with mode 0 selected.
        viewModel.selDeviceMode = 0;
        if (sellectTypeDialog != null && sellectTypeDialog.isShowing()) {
            sellectTypeDialog.dismiss();
        }

        sellectTypeDialog = SetupDialogUtil.showChoiseListDialog(this,
                viewModel.selDeviceMode, getString(R.string.add_select_your_device_type), new cn.sylato.widget.DialogUtil.DialogChooseUidscallback() {
                    @Override
                    public void cancel() {

                    }

                    @Override
                    public void chooseItem(int selPos) {
                        viewModel.selDeviceMode = selPos;
                        LogUtils.dTag(TAG, "showChoiseListDialog chooseItem selDeviceMode=" + viewModel.selDeviceMode);

                        // Manual type choice leaves the BLE path, so the BLE flag is cleared
                        // before reporting.
                        BleManager.isBle = false;

                        //埋点 添加设备 - 选择设备类型
                        UserManager.getInstance().setAddDeviceTrackId(AppCommonConvertUtils.getRandomUidTrackId());
                        ReportAliUtil.getInstance().reportEntry("qr", "ble_search", "no_qr_code_select", "",
                                viewModel.selDeviceMode == 0, false, false, false);


                        // Mode 1 opens the Wi-Fi check page, 0 the 4G check page, and any other
                        // choice the reset page.
                        if (viewModel.selDeviceMode == 1) {
                            gotoCheckWifiDevice();
                        } else if (viewModel.selDeviceMode == 0) {
                            gotoCheck4GDevice();
                        } else {
                            gotoResetPage();
                        }
                    }

                    @Override
                    public void commit() {

                    }
                });
    }

    // 点击添加设备
    public void onClickAddDevice(View view) {
        if (UbiaUtil.isDoubleClick()) {
            return;
        }

        // The selected device is preferred; otherwise the adapter index is used, with a negative
        // index becoming 0; an empty list only logs.
        if (viewModel.selBleDevice != null) {
            LogUtils.iTag(TAG, "onClick AddDevice getUid =" + viewModel.selBleDevice.getUid());
            gotoSetDeviceInfo(viewModel.selBleDevice);
        } else if (!viewModel.devecesList.isEmpty()) {
            int index = mDevicesListAdapter.getSelBleDeviceIndex();
            LogUtils.iTag(TAG, "onClick AddDevice index =" + index);
            if (index < 0) {
                index = 0;
                mDevicesListAdapter.setSelBleDeviceIndex(index);
            }
            Device dev = viewModel.devecesList.get(index);
            if (dev != null) {
                viewModel.selBleDevice = dev;
                gotoSetDeviceInfo(dev);
            }
        } else {
            LogUtils.iTag(TAG, "onClick AddDevice dev=null");
        }
    }

    /* 打开蓝牙设置 */
    public void onClickBlueSettings(View view) {
        if (UbiaUtil.isDoubleClick()) {
            return;
        }

        // Bluetooth off opens Bluetooth settings; else with API 31+ or location on, permission is
        // requested and app settings open; else location settings open.
        isHasBluePermission = isHasBluetoothPermission();
        isBlueOpen = BleManager.isEnableBle();
        isLocationOpen = isLocationEnabled();
        try {
            if (!isBlueOpen) {
                startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
            } else if (Build.VERSION.SDK_INT >= 31 || isLocationOpen) {
                if (Build.VERSION.SDK_INT >= 31) {
                    requestBluetoothPermission();
                } else {
                    requestPermissionGroup(PermissionConstant.CODE_FOR_LOCATION_PERMISSION);
                }
                // 前往设置页面
                PermissionManagement.goToSetting(this);
            } else {
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        } catch (Exception e) {
            // Any failure while starting these screens falls back to general settings.
            e.printStackTrace();
            startActivity(new Intent(Settings.ACTION_SETTINGS));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogUtils.dTag(TAG, "onRequestPermissionsResult:" + requestCode);
        if (grantResults.length > 0) {
            HashMap<String, Integer> perMap = new HashMap<>();
            // Builds a permission-to-result map so results can be looked up by name.
            for (int i = 0; i < permissions.length; i++) {
                perMap.put(permissions[i], grantResults[i]);
            }

            if (requestCode == PermissionConstant.CODE_FOR_BLUETOOTH_PERMISSION) {
                try {
                    int scanPermission = perMap.get(Manifest.permission.BLUETOOTH_SCAN);
                    if (scanPermission == PackageManager.PERMISSION_GRANTED) {
                        int advertisePermission = perMap.get(Manifest.permission.BLUETOOTH_ADVERTISE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == PermissionConstant.CODE_FOR_LOCATION_PERMISSION) {
                try {
                    // From API 31 location is not needed, so the result is ignored.
                    if (Build.VERSION.SDK_INT >= 31) { // android 12 不需要位置权限
                        return;
                    }
                    // A granted fine location result returns; a missing entry fails unboxing and
                    // is caught, also returning without setting the denial flag.
                    int permission = perMap.get(Manifest.permission.ACCESS_FINE_LOCATION);
                    if (permission == PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                // Reached only below API 31 when fine location was present but not granted.
                isDenieLocationRequest = true;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.iTag(TAG, "onActivityResult,requestCode:" + requestCode + ",resultCode:" + resultCode);
        // Only successful results are handled; request 103 refreshes the permission flag and
        // request 102 reads and logs the result extra.
        if (resultCode == RESULT_OK) {
            if (requestCode == 102) {
                if (data == null) {
                    return;
                }
                String scanResult = data.getStringExtra("result");
                LogUtils.iTag(TAG, "onActivityResult,scanResult:" + scanResult);

            } else if (requestCode == 103) {
                isHasBluePermission = isHasBluetoothPermission();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Plays the find-device sound each time the page starts; onPause releases the player.
        SoundPoolUtil.getInstance().play(this, SoundPoolUtil.SOUND_add2_bt_find_dev);

        // GATT 连接中或处于步骤2时先释放连接
        if (BleManager.btGattStep == 2 || BleManager.bleConnecting) {
            // A GATT link still connecting or at step 2 is released, so an earlier connection does
            // not carry over into this page.
            BleManager.releaseGattDev();
        }
    }
}
