package cn.sylato.home.fragment;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import cn.sylato.base.BaseCommFragment;
import cn.sylato.callback.SellectItemClickListener;
import cn.sylato.device.ble.BleGattModel;
import cn.sylato.device.ble.BleManager;
import cn.sylato.device.util.EsimRegionAddInterceptor;
import cn.sylato.device.util.ReportAliUtil;
import cn.sylato.home.R;
import cn.sylato.home.adapter.DeviceListAdapter;
import cn.sylato.home.viewmodel.MainCameraViewModel;
import cn.sylato.home.viewmodel.MainViewModel;
import cn.sylato.manager.UserManager;
import cn.sylato.mv.data.busevent.BleDeviceInfoDataEvent;
import cn.sylato.mv.data.busevent.RedTeaCardPullEvent;
import cn.sylato.widget.BleRepareDeviceListAdapter;
import cn.sylato.widget.HorizontalScrollListener;
import cn.sylato.widget.MyProgressBar;
import cn.sylato.widget.RelayDeviceListAdapter;
import com.cysatec.Device;
import com.cysatec.interfaceManager.RefreshListCallBackInterface;
import com.cysatec.manager.DeviceManagerment;
import com.cysatec.widget.DialogUtil;
import com.blankj.utilcode.util.LogUtils;
import com.steelmate.androidbleadvertisesettings.AppCommonConvertUtils;
import com.eldania.uboxpro.databinding.CameraListBinding;
import io.reactivex.disposables.Disposable;
import java.util.List;

public class MainCameraFragment extends BaseCommFragment<CameraListBinding, MainCameraViewModel> implements RefreshListCallBackInterface {
    private static final long REPAIR_LIST_DIALOG_DELAY_AFTER_ADD_MS = 10000L;

    /**
     * The identity hash in the tag keeps log lines from separate instances of this fragment apart.
     */
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    Dialog showConfirmDialog;
    public LinearLayout ll_notice;
    public ImageView notice_cancel;
    public TextView notice_context;
    public TextView notice_expand;
    public View right_ll;
    public ImageView rightIco;
    public TextView addGuideTv;
    public TextView addButtonTv;
    private Dialog bottomTimeSelectDialog;
    public SwipeRefreshLayout swipeRefreshLayout;

    public ProgressBar loadPb;
    public ImageView icTxtCancel;
    public View homeLl;
    public MainCameraFragment mainCameraFragment;
    private MyProgressBar mProgressBar;
    private Handler uiHandler = new Handler(Looper.getMainLooper());

    public EditText etSearch;
    public TextView tvSearchCancel;
    public boolean isSearch = false;
    public RecyclerView mDevListView;
    private DeviceListAdapter mDevListAdapter;
    private RelayDeviceListAdapter bleAdapter;
    private RelayDeviceListAdapter routerAdapter;
    private Dialog bleListDialog;
    private Dialog tipsDialog;
    private Dialog tipsShareDialog;
    private Dialog tipsOfflineDialog;
    private Dialog tipsNotifyDialog;
    private Dialog showBleTipDialog;
    private Dialog linkAccountTipDialog;
    private Disposable mSubscripBleFind;
    private ViewGroup mRootView;
    private LinearLayout relayLayoutView;
    private LinearLayout relayLayoutView_empty;
    private MainViewModel mShareViewModel;
    private Dialog routerListDialog;
    private View addDeviceFootView;
    private View addDeviceFootView_empty;
    private RecyclerView mBleListRecyclerView;
    private RecyclerView mRouterListRecyclerView;
    private LinearLayout ll_view_add;
    private LinearLayout ll_view_repair;
    private ViewTreeObserver.OnGlobalLayoutListener myOnGlobalLayoutListener;
    private int bleLastCount = 0;
    private int routerLastCount = 0;
    private int footViewChangeFlag = 0;
    private BleRepareDeviceListAdapter bleAddDeviceAdapter;
    private RecyclerView mBleRepairRecyclerView;
    private BleRepareDeviceListAdapter bleRepairAdapter;
    private final long TIME_FOR_DELAY_BLE = 5000;
    private final Runnable showRepairListDialogAfterDelayRunnable = () -> showRepairListDialogAfterDelay();
    private TextView repairDialogOkBtn;
    private HorizontalScrollListener repairHorizontalScrollListener;
    private HorizontalScrollListener addHorizontalScrollListener;
    private ImageView addScroller;
    private ImageView repairScroller;
    private long repairListDialogBlockedUntil;
    private boolean addPrecheckRunning;
    private int addPrecheckGeneration;
    private boolean waitForShowBleDialog = false;
    private final Handler countdownHandler = new Handler(Looper.getMainLooper());
    private Runnable countdownRunnable;
    private final EsimRegionAddInterceptor addRegionInterceptor = new EsimRegionAddInterceptor();

    /**
     * Replaces the shared sorted list in place, so every holder of that same list object sees the
     * new order. Returns false and leaves the list untouched when the list session has ended, the
     * fragment is detached or has no view, or the target is not the shared list.
     */
    private boolean applySortedDeviceList(List<Device> targetDeviceList, List<Device> sortedDeviceList) {
        if (!viewModel.isDeviceListSessionActive() || !isAdded() || getView() == null) {
            return false;
        }
        // This is a reference comparison, so a copy of the shared list or an earlier list object
        // is rejected even when its contents are equal.
        if (targetDeviceList != DeviceManagerment.sortDeviceList) {
            return false;
        }

        targetDeviceList.clear();
        targetDeviceList.addAll(sortedDeviceList);
        return true;
    }

    /**
     * One-shot check: the wait flag is cleared whether or not the dialog was shown, and the dialog
     * is only shown if it is not already visible and at least one of the add or repair lists has
     * entries.
     */
    private void checkDelayShowBleDialog() {
        if (waitForShowBleDialog) {
            if (bleListDialog == null || !bleListDialog.isShowing()) {
                if ((!((MainCameraViewModel) viewModel).bleAddDeviceList.isEmpty() || !((MainCameraViewModel) viewModel).bleRepareDeviceList.isEmpty())) {
                    LogUtils.dTag(TAG, "onResume,delay check ShowBleDeviceListDialog start");
                    checkShowBleDeviceListDialog(false, 0);
                }
            }
            waitForShowBleDialog = false;
        }
    }

    private SellectItemClickListener mDevItemClickListener = (view, index, selectedListIndex) -> onDevItemClick(view, index, selectedListIndex);

    View.OnClickListener demoLlOnClickListener = view -> onDemoLlClick(view);

    /**
     * Entry point for tapping a discovered BLE device. Taps are ignored while an add precheck or
     * the region interceptor is still running, so only one add flow runs at a time.
     */
    private void gotoSetDeviceInfo(Device mSelectBleInfo) {
        if (mSelectBleInfo == null || mSelectBleInfo.deviceInfo == null || TextUtils.isEmpty(mSelectBleInfo.getUid()))
            return;
        if (!isAdded()) {
            return;
        }
        if (addPrecheckRunning || addRegionInterceptor.isRunning()) {
            return;
        }
        // A fresh track id is set before the selection is reported, so the report and the rest of
        // this add flow share that id.
        UserManager.getInstance().setAddDeviceTrackId(AppCommonConvertUtils.getRandomUidTrackId());
        ReportAliUtil.getInstance().reportBleDeviceSelected(mSelectBleInfo, "home");

        // Only GATT devices need the extra device-info precheck; other BLE types go straight on
        // without a region check result.
        if (mSelectBleInfo.bleType != Device.BLE_TYPE_GATT) {
            gotoSetDeviceInfo(mSelectBleInfo, false);
            return;
        }

        addPrecheckRunning = true;
        // The captured number lets the result be compared with addPrecheckGeneration, which
        // cancelAddPrecheck also bumps, so a result from a cancelled or replaced attempt can be
        // told apart.
        int generation = ++addPrecheckGeneration;
        showWaitDialog(0, null, this::cancelAddPrecheck);
        viewModel.getBleDeviceInfoForAdd(mSelectBleInfo, result -> onAddPrecheckResult(generation, mSelectBleInfo, result));
    }

    private void gotoSetDeviceInfo(Device currDevice, boolean regionChecked) {
        gotoSetDeviceInfo(currDevice, regionChecked, null);
    }

    /**
     * The BleManager globals are set before the region check, so the interceptor's callbacks
     * resume with this device as the current one.
     */
    private void gotoSetDeviceInfo(Device currDevice, boolean regionChecked, BleDeviceInfoDataEvent bleIndexEvent) {
        if (currDevice == null || currDevice.deviceInfo == null || TextUtils.isEmpty(currDevice.getUid()))
            return;
        LogUtils.iTag(TAG, "[EsimRegionAdd] gotoSetDeviceInfo, uid=" + currDevice.getUid()
                + ",regionChecked=" + regionChecked);
        if (currDevice.deviceInfo != null) {
            // Keeps at most the first 6 characters, e.g. a uid of "ABCDEFGH12" gives the prefix
            // "ABCDEF"; a uid of 6 characters or fewer is used whole.
            if (currDevice.getUid().length() > 6) {
                BleManager.currUidPrefix = currDevice.getUid().substring(0, 6);
            } else {
                BleManager.currUidPrefix = currDevice.getUid();
            }
            BleManager.currDevice = currDevice;
            BleManager.isBle = true;
            viewModel.removeBleGetInfoMsg();
            // When the interceptor takes over, it finishes the flow later through its pass or
            // abort callbacks, so this call must stop here. With regionChecked true the check is
            // skipped to avoid running it twice.
            if (!regionChecked && addRegionInterceptor.intercept(getActivity(), getViewLifecycleOwner(), currDevice,
                    "form_main_page", () -> onRegionCheckPassed(currDevice),
                    () -> onRegionCheckAborted(), this::dismissDialog, bleIndexEvent)) {
                return;
            }
            // 0 routes to the BLE failure check and 2 means a dialog was already shown; only other
            // values go on to report and open the info page.
            int state_check = checkDeviceStateOk(currDevice);
            if (state_check == 0) {
                LogUtils.iTag(TAG, " check DeviceStateOk gotoBleFailCheck, uid：" + currDevice.getUid() + ", is4G =" + currDevice.deviceInfo.is4GDevice
                        + ",bleType=" + currDevice.bleType + ",net_status=" + currDevice.deviceInfo.net_status + ",state_check=" + state_check);
                gotoBleFailCheck(currDevice);
                return;
            } else if (state_check == 2) {
                LogUtils.iTag(TAG, " check DeviceStateOk 已弹窗 ,click uid：" + currDevice.getUid() + ", is4G =" + currDevice.deviceInfo.is4GDevice
                        + ",bleType=" + currDevice.bleType + ",net_status=" + currDevice.deviceInfo.net_status + ",state_check=" + state_check);
                return;
            }

            ReportAliUtil.getInstance().reportEntryFromDevice("home", "ble_add", currDevice, "ble");

            checkTypeAndGotoInfo(currDevice);
        } else {
            LogUtils.eTag(TAG, "goto SetDeviceInfo failed device ==null ");
        }
    }

    private void continueEsimOfflineRepair(Device selBleDevice) {
        continueEsimOfflineRepair(selBleDevice, false);
    }

    /**
     * With regionChecked true, the BLE result already read during the region check is reused
     * instead of querying the device again.
     */
    private void continueEsimOfflineRepair(Device selBleDevice, boolean regionChecked) {
        if (selBleDevice != null) {
            int sim_slot_id = selBleDevice.deviceInfo.error_state;
            LogUtils.iTag(TAG, "check EsimOfflineRepair uid=" + selBleDevice.getUid() + ",bleType=v" + selBleDevice.bleType + ",connect ble Device,error_state=" + sim_slot_id + ",bind_status="
                    + selBleDevice.deviceInfo.bind_status);
            Device tempDevice = DeviceManagerment.getDeviceFromDeviceList(selBleDevice.getUid());
            // False when the device is not in the stored list or has no eSIM EID.
            boolean simPullRedTea = (tempDevice != null && !TextUtils.isEmpty(tempDevice.deviceInfo.esim_eid)) ? DeviceManagerment.isEsimHavePullEventFromEid(tempDevice.deviceInfo.esim_eid) : false;
            // A pending card pull event for this EID takes priority: the update dialog opens in
            // mode 4 and no new BLE state check starts.
            if (sim_slot_id == 6 && selBleDevice.bleType == Device.BLE_TYPE_GATT
                    && simPullRedTea
            ) {
                RedTeaCardPullEvent event = DeviceManagerment.getRedTeaCardPullEvent(tempDevice.deviceInfo.esim_eid);
                if (event != null) {
                    viewModel.selBleDevice = selBleDevice;
                    BleManager.currDevice = selBleDevice;
                    showEsimUpdataDialog(event, tempDevice, 4);
                    return;
                }
            }
            if (regionChecked) {
                LogUtils.iTag(TAG, "reuse eSIM region BLE result for offline repair, uid=" + selBleDevice.getUid()
                        + ",sim_slot_id=" + selBleDevice.deviceInfo.sim_slot_id
                        + ",sim_error_code=" + selBleDevice.deviceInfo.sim_error_code
                        + ",user_error_code=" + selBleDevice.deviceInfo.user_error_code);
                checkEsimOfflineDeviceInfoResult(selBleDevice);
                return;
            }
            // The stored list entry is preferred over the scanned device; the scanned one is the
            // fallback when the uid is not in the list.
            startCheckBleEsimIndextState(null, tempDevice != null ? tempDevice : selBleDevice, 4);
        }
    }

    private void updateBleRecyclerViewHeight() {
        updateBleRecyclerViewHeight(false);
    }

    /**
     * Sizes the add list only while the dialog exists and is visible, or is about to be shown
     * (bleListShowFlag). -2 is wrap_content and -1 is match_parent.
     */
    private void updateBleRecyclerViewHeight(boolean bleListShowFlag) {
        if (bleListDialog != null && (bleListShowFlag || bleListDialog.isShowing())) {
            if (mBleListRecyclerView != null && bleAddDeviceAdapter != null) {
                int cnt = bleAddDeviceAdapter.getItemCount();
                int height = -2;
                boolean needReflash = false;
                if (!((MainCameraViewModel) viewModel).bleRepareDeviceList.isEmpty() && !((MainCameraViewModel) viewModel).bleAddDeviceList.isEmpty()) {
                    mBleListRecyclerView.getLayoutParams().width = -2;
                } else if (((MainCameraViewModel) viewModel).bleRepareDeviceList.isEmpty() && !((MainCameraViewModel) viewModel).bleAddDeviceList.isEmpty()) {
                    // A single item wraps its width, and more items fill the width. Up to 4 items
                    // wrap their height; beyond that the height is fixed at dp_660.
                    if (cnt == 1) {
                        mBleListRecyclerView.getLayoutParams().width = -2;
                    } else {
                        mBleListRecyclerView.getLayoutParams().width = -1;
                    }
                    int maxHeight = (int) getResources().getDimension(R.dimen.dp_660);
                    height = maxHeight;
                    if (cnt <= 4) {
                        height = -2;
                    }
                    // Moving to or from exactly one item changes the width mode while the height
                    // can stay -2. For example, going from 1 to 2 items keeps the height at -2 but
                    // changes the width from -2 to -1, so a relayout is still needed.
                    if (bleLastCount != cnt && (cnt == 1 || bleLastCount == 1)) {
                        needReflash = true;
                        LogUtils.dTag(TAG, " updateBleRecyclerViewHeight bleLastCount != itemCount");
                    }
                }
                // Updated on every path so the next call compares against this count.
                bleLastCount = cnt;
                if (mBleListRecyclerView.getLayoutParams().height != height) {
                    mBleListRecyclerView.getLayoutParams().height = height;
                    LogUtils.dTag(TAG, " updateBleRecyclerViewHeight needReflash height != newHeight");
                } else {
                    // No relayout is requested when neither the height nor the width mode changed.
                    if (!needReflash) {
                        return;
                    }
                }
                mBleListRecyclerView.requestLayout();
            }
        }
    }

    private int bleRepairLastCount = 0;

    private void updateBleRepairRecyclerViewHeight() {
        updateBleRepairRecyclerViewHeight(false);
    }

    /**
     * Same sizing rules as the add list, with the roles swapped: the count-based sizing applies
     * only when the repair list is the only non-empty one.
     */
    private void updateBleRepairRecyclerViewHeight(boolean bleListShowFlag) {
        if (bleListDialog != null && (bleListShowFlag || bleListDialog.isShowing())) {
            if (mBleRepairRecyclerView != null && bleRepairAdapter != null) {
                int cnt = bleRepairAdapter.getItemCount();
                int height = -2;
                boolean needReflash = false;
                if (!((MainCameraViewModel) viewModel).bleRepareDeviceList.isEmpty() && !((MainCameraViewModel) viewModel).bleAddDeviceList.isEmpty()) {
                    mBleRepairRecyclerView.getLayoutParams().width = -2;
                } else if (!((MainCameraViewModel) viewModel).bleRepareDeviceList.isEmpty() && ((MainCameraViewModel) viewModel).bleAddDeviceList.isEmpty()) {
                    if (cnt == 1) {
                        mBleRepairRecyclerView.getLayoutParams().width = -2;
                    } else {
                        mBleRepairRecyclerView.getLayoutParams().width = -1;
                    }
                    int maxHeight = (int) getResources().getDimension(R.dimen.dp_660);
                    height = maxHeight;
                    if (cnt <= 4) {
                        height = -2;
                    }
                    if (bleRepairLastCount != cnt && (cnt == 1 || bleRepairLastCount == 1)) {
                        needReflash = true;
                        LogUtils.dTag(TAG, "....show ChoiseListDialog bleRepairLastCount != itemCount");
                    }
                }
                bleRepairLastCount = cnt;
                if (mBleRepairRecyclerView.getLayoutParams().height != height) {
                    mBleRepairRecyclerView.getLayoutParams().height = height;
                } else {
                    if (!needReflash) {
                        return;
                    }
                }
                mBleRepairRecyclerView.requestLayout();
            }
        }
    }

    private void cancelAddPrecheck() {
        // Bumped even when nothing is running, so any result still in flight is treated as coming
        // from an earlier attempt.
        addPrecheckGeneration++;
        boolean wasRunning = addPrecheckRunning;
        addPrecheckRunning = false;
        // Dialog teardown and the pending BLE info request are only cleared if a precheck was
        // actually active.
        if (wasRunning) {
            viewModel.removeBleGetInfoMsg();
            dismissDialog();
        }
    }

    /**
     * Stops the pending BLE info request before showing the recharge tip. Any tip dialog already
     * open is replaced, not stacked.
     */
    private void check4GCardSmallRechargeOk() {
        viewModel.removeBleGetInfoMsg();
        dismissWaitDialog();
        if (tipsDialog != null && tipsDialog.isShowing()) {
            tipsDialog.dismiss();
        }
        String message = getString(R.string.comm_add_4g_try_recharge_tip);
        tipsDialog = DialogUtil.getInstance().showCommTipDialog(getActivity(), null,
                message, null, getString(R.string.comm_ok), null, view -> onRechargeTipConfirmed(view));
        // The GATT connection is released only for a GATT device at step 2.
        if (viewModel.selBleDevice != null && viewModel.selBleDevice.bleType == Device.BLE_TYPE_GATT && BleManager.btGattStep == 2) {
            BleManager.releaseGattDev();
        }
    }

    private void checkBleEsimIndexResult(RedTeaCardPullEvent event, Device device, int openPageState) {
        dismissDialog();
        // The match uses contains, so the given uid only has to include the selected device's uid.
        if (viewModel.selBleDevice != null && device.getUid().contains(viewModel.selBleDevice.getUid())
                && event != null
        ) {
            Device tempBleDev = viewModel.selBleDevice;
            BleManager.currDevice = viewModel.selBleDevice;
            // Copies the SIM and network state read over BLE into the stored device, so the
            // following pages use these current values.
            device.deviceInfo.user_error_code = tempBleDev.deviceInfo.user_error_code;
            device.deviceInfo.net_status = tempBleDev.deviceInfo.net_status;
            device.deviceInfo.sim_slot_id = tempBleDev.deviceInfo.sim_slot_id;
            device.deviceInfo.using_card_is_esim = tempBleDev.deviceInfo.using_card_is_esim;
            LogUtils.dTag(TAG, "check BleEsimIndexResult sim_slot_id: " + tempBleDev.deviceInfo.sim_slot_id + ",using_card_is_esim=" + tempBleDev.deviceInfo.using_card_is_esim + ",canInsertCard=" + viewModel.canInsertCard
                    + ",net_status=" + tempBleDev.deviceInfo.net_status + ",user_error=" + tempBleDev.deviceInfo.user_error_code + ",event_id=" + event.event_id + "，btGattStep=" + BleManager.btGattStep + ",online_status=" + device.deviceInfo.status
                    + ",mode=" + openPageState);
            // Slot 2 on a device with a non-zero status sends the eSIM update command first, and
            // the flow continues after a 2 second delay on the main thread.
            if (tempBleDev.deviceInfo.sim_slot_id == 2 && device.deviceInfo.status != 0) {
                showWaitDialog();
                BleGattModel.getInstance().sendEsimUpdataDeviceCmd(1, event.event_id);
                uiHandler.postDelayed(() -> onEsimUpdateDelayFinished(), 2000L);
                return;
            }
            BleManager.currDevice = tempBleDev;
            gotoRedcardPage(event, device, false);
        } else {
            // Without a matching selected device or an event, openPageState picks the page: 2
            // opens live view, 3 the BLE failure check, and any other value the card page, even
            // when the event is null.
            if (openPageState == 2) {
                gotoLive(device);
            } else if (openPageState == 3) {
                gotoBleFailCheck(device);
            } else {
                gotoRedcardPage(event, device, false);
            }
        }
    }

}
