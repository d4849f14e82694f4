/*
 * Runs the home device list screen. It fills the list, its footer and the notice banner, loads
 * devices from the server or the local database, and ticks a once-a-second countdown for muted
 * notifications. LiveData from MainCameraViewModel and RxBus events call back into this class.
 * Those callbacks sort the shared DeviceManagerment list on a pool thread, then copy the result
 * back on the UI handler while the view model's device-list session is still active. Nearby BLE
 * devices reported by events are gathered into add and repair lists and shown in one bottom dialog
 * through PopupQueueManager, and a time block holds off reopening that dialog. Taps on list items
 * are routed by an operation code to live view, payment, notification, relay and offline-repair
 * flows; these flows set BleManager's static currDevice and uid prefix before any BLE step starts.
 */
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
import cn.sylato.bean.DeviceInfo;
import cn.sylato.home.activity.MainActivity;
import cn.sylato.manager.DialogShowManager;
import cn.sylato.util.StringUtils;
import cn.sylato.util.UbiaUtil;
import com.alibaba.android.arouter.launcher.ARouter;
import android.content.Intent;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import cn.sylato.bean.DeviceListJsonV2Bean;
import cn.sylato.device.ui.config.AddevInfoNameActivity;
import cn.sylato.interfaceManager.PopupQueueManager;
import cn.sylato.interfaceManager.PopupTask;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.util.SharedPreferencesMaganger;
import cn.sylato.constant.HomeConstant;
import cn.sylato.device.ui.config.AddevGuideUidActivity;
import cn.sylato.device.ui.redcard.AddevRedTeaActivity;
import cn.sylato.device.ui.relay.AddevRelayQrCodeActivity;
import cn.sylato.home.activity.DeviceSortingActivity;
import cn.sylato.home.activity.OfflineSettingActivity;
import cn.sylato.home.activity.local.LocalListActivity;
import cn.sylato.home.activity.share.ShareMainActivity;
import cn.sylato.mv.utils.ThreadUtil;
import cn.sylato.mv.utils.UbiaAppUtils;
import cn.sylato.pay.utils.PayTrackUtil;
import cn.sylato.util.ActivityManager;
import cn.sylato.util.PermissionUtil;
import cn.sylato.util.WifiAdmin;
import com.blankj.utilcode.util.LanguageUtils;
import java.util.Locale;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import androidx.lifecycle.Lifecycle;
import cn.sylato.UbiaApplication;
import cn.sylato.device.ble.task.BleDeviceInfoTask;
import cn.sylato.device.util.EsimRegionRepairPolicy;
import cn.sylato.interfaceManager.PopupFinishCallback;
import cn.sylato.manager.MessageUnreadManager;
import cn.sylato.mv.data.busevent.ConstantsEvent;
import cn.sylato.player.util.PlayerUtils;
import cn.sylato.util.IntentUtils;
import com.cysatec.database.DeviceDB;
import com.cysatec.deviceHandle.DeviceUtil;
import cn.sylato.activity.feedback.FaultGuideActivity;
import cn.sylato.activity.feedback.IMUtil;
import cn.sylato.bean.CustomerSupportRefreshEvent;
import cn.sylato.bean.result.ResultImGroupsItem;
import cn.sylato.bean.result.ResultNotificationDetail;
import cn.sylato.mv.data.busevent.BleDialogEventBus;
import cn.sylato.mv.data.busevent.MessageUnreadStatusEvent;
import cn.sylato.mv.data.busevent.ShareNotificationReceiveEvent;
import cn.sylato.player.bean.OfflineReason;
import com.sylato.serverapi.type.UbiaApiType_Card4gPackagesDevNoAddReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetCardFlowPackagesV3ReplyData;
import com.sylato.serverapi.type.UbiaApiType_QueryDeviceBindIssueReplyData;
import android.text.Spannable;
import androidx.core.content.ContextCompat;
import cn.sylato.device.local.LocalDeviceDataStore;
import cn.sylato.home.activity.MessageListActivity;
import cn.sylato.mv.data.busevent.SwitchMainPageEvent;
import com.blankj.utilcode.util.KeyboardUtils;
import org.greenrobot.eventbus.EventBus;
import cn.sylato.device.ui.sim.AddevEsimSwitchCountryActivity;
import cn.sylato.my.friend.MyFriendActivity;
import cn.sylato.pay.utils.RelayDataPlanNavigationUtils;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import androidx.core.app.NotificationManagerCompat;
import cn.sylato.home.activity.local.LocalAddActivity;
import cn.sylato.util.PreferenceUtil;
import java.util.ArrayList;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import androidx.annotation.NonNull;
import cn.sylato.callback.IClickPositionListener;
import cn.sylato.device.ui.apn.ApnInfoActivity;
import com.sylato.serverapi.type.UbiaApiType_GetMessageUnreadStatusReplyData;
import android.os.Bundle;
import android.view.LayoutInflater;
import androidx.annotation.Nullable;
import cn.sylato.device.ui.relay.AddevRelayRouterActivity;
import cn.sylato.mv.data.busevent.BleDialogNoFeeEventBus;
import cn.sylato.mv.data.busevent.DeleteDeviceEvent;
import cn.sylato.mv.data.busevent.RemoveRepairBleDeviceEvent;
import cn.sylato.mvvm.bus.RxSubscriptions;
import cn.sylato.mvvm.http.NetworkUtil;
import cn.sylato.util.SetupUtil;
import com.cysatec.interfaceManager.RefreshListCallbackInterface_Manager;
import com.google.gson.Gson;
import com.sylato.util.MobileInfoUtils;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import com.guide.lib.GuideViewBundle;
import com.guide.lib.GuideViewFragment;
import java.util.concurrent.atomic.AtomicBoolean;
import android.graphics.drawable.ColorDrawable;

public class MainCameraFragment extends BaseCommFragment<CameraListBinding, MainCameraViewModel> implements RefreshListCallBackInterface {
    private static final long REPAIR_LIST_DIALOG_DELAY_AFTER_ADD_MS = 10000L;

    /**
     * The simple class name plus "@" plus the hex identity hash, so log lines from two instances
     * of this fragment can be told apart; static helpers and anonymous classes read it through
     * getLogTag.
     */
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    /**
     * Set by showClosePirDialog and dismissed by that dialog's own confirm button.
     */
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
    /**
     * Cached by getInstance; it is a separate object from the fragment whose getInstance was
     * called.
     */
    public MainCameraFragment mainCameraFragment;
    private MyProgressBar mProgressBar;
    /**
     * Posts delayed UI work on the main looper (wait-dialog timeouts, list applies, BLE dialog
     * scheduling); onDestroy clears everything queued on it.
     */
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
    /**
     * Item counts seen on the previous height update of the add list and the router list; widths
     * change only when the count moves to or from exactly one item.
     */
    private int bleLastCount = 0;
    private int routerLastCount = 0;
    /**
     * Footer state: 1 after the non-empty list showed its adapter footer, 0 after the empty layout
     * took over; verifyCameraLimit inflates a fresh footer only when this is not 1.
     */
    private int footViewChangeFlag = 0;
    private BleRepareDeviceListAdapter bleAddDeviceAdapter;
    private RecyclerView mBleRepairRecyclerView;
    private BleRepareDeviceListAdapter bleRepairAdapter;
    private final long TIME_FOR_DELAY_BLE = 5000;
    /**
     * Kept as one instance so removeCallbacks can cancel a pending delayed show before another is
     * posted.
     */
    private final Runnable showRepairListDialogAfterDelayRunnable = () -> showRepairListDialogAfterDelay();
    private TextView repairDialogOkBtn;
    private HorizontalScrollListener repairHorizontalScrollListener;
    private HorizontalScrollListener addHorizontalScrollListener;
    private ImageView addScroller;
    private ImageView repairScroller;
    /**
     * SystemClock.elapsedRealtime value in milliseconds before which the BLE list dialog must not
     * open; written by waitDelayForShowListDialog and read by showChoiseRepairListDialog and
     * showRepairListDialogAfterDelay.
     */
    private long repairListDialogBlockedUntil;
    /**
     * addPrecheckRunning is true while the BLE add precheck waits for its result. Each new
     * precheck or cancel increments addPrecheckGeneration, and a result is handled only if it
     * carries the current generation.
     */
    private boolean addPrecheckRunning;
    private int addPrecheckGeneration;
    /**
     * Set when a BLE device arrives but the list dialog cannot be shown yet;
     * checkDelayShowBleDialog and the onResume delayed check consume it.
     */
    private boolean waitForShowBleDialog = false;
    /**
     * Separate handler for the notification countdown, so stopGlobalCountdown can remove its
     * runnable without touching uiHandler work.
     */
    private final Handler countdownHandler = new Handler(Looper.getMainLooper());
    private Runnable countdownRunnable;
    private final EsimRegionAddInterceptor addRegionInterceptor = new EsimRegionAddInterceptor();

    /**
     * Copies the sorted result into the shared list only if the session is still active, the
     * fragment is added with a view, and targetDeviceList is the very same object as
     * DeviceManagerment.sortDeviceList. The check is by reference, so a list captured before the
     * shared reference was replaced is dropped instead of written. Returns true only when the copy
     * happened, and callers skip their refresh when it is false.
     */
    private boolean applySortedDeviceList(List<Device> targetDeviceList, List<Device> sortedDeviceList) {
        if (!viewModel.isDeviceListSessionActive() || !isAdded() || getView() == null) {
            return false;
        }
        if (targetDeviceList != DeviceManagerment.sortDeviceList) {
            return false;
        }

        targetDeviceList.clear();
        targetDeviceList.addAll(sortedDeviceList);
        return true;
    }

    /**
     * Consumes the waitForShowBleDialog flag once. The dialog is requested only when it is not
     * already showing and at least one BLE list has entries, but the flag is cleared in every
     * case.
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

    private SellectItemClickListener mDevItemClickListener = (view, index, selectedListIndex) -> onDeviceItemSelected(view, index, selectedListIndex);

    View.OnClickListener demoLlOnClickListener = view -> onDemoVideoClick(view);

    /**
     * Entry point when the user confirms a device in the BLE add list. Returns silently if the
     * device, its info or its uid is missing, if the fragment is detached, or if a precheck or
     * region check is already running, so a second tap during loading does nothing. Non-GATT
     * devices skip the precheck. GATT devices get a wait dialog and a BLE info read tagged with a
     * new generation. Example: the first tap makes generation 1; if the user cancels the loading
     * dialog, cancelAddPrecheck raises it to 2 and the late result tagged 1 is ignored.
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
        UserManager.getInstance().setAddDeviceTrackId(AppCommonConvertUtils.getRandomUidTrackId());
        ReportAliUtil.getInstance().reportBleDeviceSelected(mSelectBleInfo, "home");

        if (mSelectBleInfo.bleType != Device.BLE_TYPE_GATT) {
            gotoSetDeviceInfo(mSelectBleInfo, false);
            return;
        }

        addPrecheckRunning = true;
        int generation = ++addPrecheckGeneration;
        showWaitDialog(0, null, this::cancelAddPrecheck);
        // The generation is captured in the lambda so onAddPrecheckResult can compare it with the
        // field's value when the result arrives.
        viewModel.getBleDeviceInfoForAdd(mSelectBleInfo, result -> onAddPrecheckResult(generation, mSelectBleInfo, result));
    }

    private void gotoSetDeviceInfo(Device currDevice, boolean regionChecked) {
        gotoSetDeviceInfo(currDevice, regionChecked, null);
    }

    /**
     * Main add path. With regionChecked false the eSIM region interceptor may take over; on
     * success it calls back into gotoSetDeviceInfoWithoutPrecheck, which re-enters here with
     * regionChecked true so the interceptor is not consulted twice. Then checkDeviceStateOk
     * decides the route: 0 opens the BLE fail-check page, 2 means a dialog is already shown, and 1
     * continues to the type-specific naming page.
     */
    private void gotoSetDeviceInfo(Device currDevice, boolean regionChecked, BleDeviceInfoDataEvent bleIndexEvent) {
        if (currDevice == null || currDevice.deviceInfo == null || TextUtils.isEmpty(currDevice.getUid()))
            return;
        LogUtils.iTag(TAG, "[EsimRegionAdd] gotoSetDeviceInfo, uid=" + currDevice.getUid()
                + ",regionChecked=" + regionChecked);
        if (currDevice.deviceInfo != null) {
            // The prefix is the first six characters of the uid, for example "ABCDEF1234" gives
            // "ABCDEF"; a uid of six characters or fewer is used whole.
            if (currDevice.getUid().length() > 6) {
                BleManager.currUidPrefix = currDevice.getUid().substring(0, 6);
            } else {
                BleManager.currUidPrefix = currDevice.getUid();
            }
            BleManager.currDevice = currDevice;
            BleManager.isBle = true;
            viewModel.removeBleGetInfoMsg();
            // When intercept returns true, the interceptor owns the flow from here, including its
            // own dialogs and the dismissDialog callback, so this method must stop.
            if (!regionChecked && addRegionInterceptor.intercept(getActivity(), getViewLifecycleOwner(), currDevice,
                    "form_main_page", () -> gotoSetDeviceInfoWithoutPrecheck(currDevice),
                    () -> onRegionCheckAborted(), this::dismissDialog, bleIndexEvent)) {
                return;
            }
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
     * Used for repair error states 5 and 6. The local sim_slot_id actually holds error_state. If
     * that value is 6, the device is GATT, and the listed copy's eid has a pending pull event, the
     * eSIM update dialog opens in mode 4. Otherwise, when regionChecked is true, the BLE info
     * already read by the region query is reused. If neither holds, a fresh eSIM BLE read starts
     * in mode 4.
     */
    private void continueEsimOfflineRepair(Device selBleDevice, boolean regionChecked) {
        if (selBleDevice != null) {
            int sim_slot_id = selBleDevice.deviceInfo.error_state;
            LogUtils.iTag(TAG, "check EsimOfflineRepair uid=" + selBleDevice.getUid() + ",bleType=v" + selBleDevice.bleType + ",connect ble Device,error_state=" + sim_slot_id + ",bind_status="
                    + selBleDevice.deviceInfo.bind_status);
            Device tempDevice = DeviceManagerment.getDeviceFromDeviceList(selBleDevice.getUid());
            // False when the device is missing from the account list or has no eid, so the later
            // tempDevice dereference only runs when tempDevice exists.
            boolean simPullRedTea = (tempDevice != null && !TextUtils.isEmpty(tempDevice.deviceInfo.esim_eid)) ? DeviceManagerment.isEsimHavePullEventFromEid(tempDevice.deviceInfo.esim_eid) : false;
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
            // The listed copy is preferred as the check target; the BLE copy is used only when the
            // uid is not in the account list.
            startCheckBleEsimIndextState(null, tempDevice != null ? tempDevice : selBleDevice, 4);
        }
    }

    private void updateBleRecyclerViewHeight() {
        updateBleRecyclerViewHeight(false);
    }

    /**
     * Sizes the add list inside the BLE dialog. It runs only while the dialog is showing, or when
     * bleListShowFlag is true, which is used just before the first show(). -2 is WRAP_CONTENT and
     * -1 is MATCH_PARENT. With both lists present, the width and height wrap. With only the add
     * list, one item wraps and more items fill the width; up to four items wrap in height, and
     * five or more are capped at dp_660. Example: going from 1 to 2 items switches wrap to match
     * width, so a relayout is forced even though the height is unchanged.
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
                    if (bleLastCount != cnt && (cnt == 1 || bleLastCount == 1)) {
                        needReflash = true;
                        LogUtils.dTag(TAG, " updateBleRecyclerViewHeight bleLastCount != itemCount");
                    }
                }
                bleLastCount = cnt;
                // Returns without requestLayout when neither the height nor the one-item width
                // case changed, which avoids an extra layout pass on every adapter change.
                if (mBleListRecyclerView.getLayoutParams().height != height) {
                    mBleListRecyclerView.getLayoutParams().height = height;
                    LogUtils.dTag(TAG, " updateBleRecyclerViewHeight needReflash height != newHeight");
                } else {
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
     * Mirror of updateBleRecyclerViewHeight for the repair list. The capped and full-width rules
     * apply only when the repair list is the only non-empty list; with both lists present, the
     * width wraps and the height stays WRAP_CONTENT.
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

    /**
     * Always bumps the generation, so any BLE result still in flight is ignored even if the
     * running flag was already false. The pending BLE request and the wait dialog are dropped only
     * when a precheck was running. It is called from the wait dialog's cancel action and from
     * onStop.
     */
    private void cancelAddPrecheck() {
        addPrecheckGeneration++;
        boolean wasRunning = addPrecheckRunning;
        addPrecheckRunning = false;
        if (wasRunning) {
            viewModel.removeBleGetInfoMsg();
            dismissDialog();
        }
    }

    /**
     * Shown after a small recharge has finished for this uid. It replaces any tip dialog, and when
     * the selected device is a GATT device at btGattStep 2 it releases the GATT connection because
     * the add flow ends here.
     */
    private void check4GCardSmallRechargeOk() {
        viewModel.removeBleGetInfoMsg();
        dismissWaitDialog();
        if (tipsDialog != null && tipsDialog.isShowing()) {
            tipsDialog.dismiss();
        }
        String message = getString(R.string.comm_add_4g_try_recharge_tip);
        tipsDialog = DialogUtil.getInstance().showCommTipDialog(getActivity(), null,
                message, null, getString(R.string.comm_ok), null, view -> onSmallRechargeTipClick(view));
        if (viewModel.selBleDevice != null && viewModel.selBleDevice.bleType == Device.BLE_TYPE_GATT && BleManager.btGattStep == 2) {
            BleManager.releaseGattDev();
        }
    }

    /**
     * Handles a successful eSIM BLE read. It matches when the selected BLE device's uid is
     * contained in the listed device's uid, for example "ABCDEF" inside "ABCDEF0001", and a pull
     * event exists. In that case four SIM fields are copied from the BLE copy onto the listed copy
     * before deciding. Without a match, openPageState 2 opens live view, 3 opens the fail-check
     * page, and any other value opens the eSIM page.
     */
    private void checkBleEsimIndexResult(RedTeaCardPullEvent event, Device device, int openPageState) {
        dismissDialog();
        if (viewModel.selBleDevice != null && device.getUid().contains(viewModel.selBleDevice.getUid())
                && event != null
        ) {
            Device tempBleDev = viewModel.selBleDevice;
            BleManager.currDevice = viewModel.selBleDevice;
            device.deviceInfo.user_error_code = tempBleDev.deviceInfo.user_error_code;
            device.deviceInfo.net_status = tempBleDev.deviceInfo.net_status;
            device.deviceInfo.sim_slot_id = tempBleDev.deviceInfo.sim_slot_id;
            device.deviceInfo.using_card_is_esim = tempBleDev.deviceInfo.using_card_is_esim;
            LogUtils.dTag(TAG, "check BleEsimIndexResult sim_slot_id: " + tempBleDev.deviceInfo.sim_slot_id + ",using_card_is_esim=" + tempBleDev.deviceInfo.using_card_is_esim + ",canInsertCard=" + viewModel.canInsertCard
                    + ",net_status=" + tempBleDev.deviceInfo.net_status + ",user_error=" + tempBleDev.deviceInfo.user_error_code + ",event_id=" + event.event_id + "，btGattStep=" + BleManager.btGattStep + ",online_status=" + device.deviceInfo.status
                    + ",mode=" + openPageState);
            // The eSIM slot is active and the device reports a non-zero status, so the update
            // command with the event id goes over BLE; two seconds later the wait dialog closes
            // and an in-progress message is shown.
            if (tempBleDev.deviceInfo.sim_slot_id == 2 && device.deviceInfo.status != 0) {
                showWaitDialog();
                BleGattModel.getInstance().sendEsimUpdataDeviceCmd(1, event.event_id);
                uiHandler.postDelayed(() -> onBleEsimIndexUpdating(), 2000L);
                return;
            }
            BleManager.currDevice = tempBleDev;
            gotoRedcardPage(event, device, false);
        } else {
            if (openPageState == 2) {
                gotoLive(device);
            } else if (openPageState == 3) {
                gotoBleFailCheck(device);
            } else {
                gotoRedcardPage(event, device, false);
            }
        }
    }


    /**
     * 0 no bil. 1 ok.  2 设备未准备好
     */
    private int checkDeviceStateOk(Device dev) {
        // Returns 1 immediately when net_status is 0. A uid that StringUtils.isNumber accepts, or
        // one containing "FFFFFFFF", gives 2 with a customer dialog. Device types 100 and 35 give
        // 2 for net_status 1 or 2 and 1 for any other code. Other 4G devices accept codes 0, 2, 3,
        // 4 and 12; codes 1, 10, 14, 16, 17, 23, 24, 26, 27 and 28 give 2 through their own dialog
        // or follow-up; anything else stays 0. Non-4G devices give 2 for codes 1 to 3 and 0
        // otherwise. Example: a 4G device with net_status 5 returns 0 and goes to the fail-check
        // page.
        int result = 0;
        if (dev != null && dev.deviceInfo != null) {
            final int net_status = dev.deviceInfo.net_status;
            String uid = dev.getUid();
            if (net_status == 0) {
                return 1;
            }
            LogUtils.dTag(TAG, "checkDeviceStateOk dev status=" + net_status + ",uid=" + uid);
            System.currentTimeMillis();
            {
                if (dev.getUid() != null && StringUtils.isNumber(dev.getUid())) {
                    result = 2;
                    showCommConstomerDialog(getString(R.string.add_ble_4g_uid_fff) + getString(R.string.add_press_and_hold_the_reset_button_to_reset));
                    BleManager.updateLog(603, "产测uid", "wifi", "", "F1");
                } else if ((dev.getUid() != null && dev.getUid().contains("FFFFFFFF"))) {
                    result = 2;
                    showCommConstomerDialog(getString(R.string.add_ble_4g_uid_fff));
                    BleManager.updateLog(603, "测试uid", "wifi", "", "F1");
                } else {
                    DeviceInfo deviceInfo = dev.deviceInfo;
                    if (deviceInfo.deviceType == 100 || deviceInfo.deviceType == 35) {//wifi
                        // For types 100 and 35 an empty uid is treated like net_status 1 and shows
                        // the no-uid dialog.
                        if (net_status != 1 && !TextUtils.isEmpty(dev.getUid())) {
                            if(net_status == 2){
                                result = 2;
                                showCommConstomerDialog(getString(R.string.add_ble_4g_uid_fff));
                                BleManager.updateLog(603, "测试uid", "wifi", "", "F1");
                            }else{
                                result = 1;
                            }
                        } else {
                            result = 2;
                            String postfix = UbiaUtil.isLanguageCns() ? "。" : ". ";
                            showCommConstomerDialog(getString(R.string.add_the_device_does_not_have_a_uid) + postfix);
                            BleManager.updateLog(602, "没有uid", "wifi", "", "F1");
                        }
                    } else {
                        if (deviceInfo.is4GDevice) {
                            // These codes pass for 4G devices, but the chain below can still
                            // change the result, for example 2 to 1 is not possible while 10 moves
                            // 0 to 2.
                            if (net_status == 2 || net_status == 0 || net_status == 3 || net_status == 12 || net_status == 4) {
                                result = 1;
                            }
                        } else {
                            if (net_status == 0) {
                                result = 1;
                            }
                        }
                        if (deviceInfo.is4GDevice) {// 4g
                            if (net_status == 1) {
                                result = 2;
                                showCommConstomerDialog(getString(R.string.add_device_error) + " " + getString(R.string.add_press_and_hold_the_reset_button_to_reset));
                            } else if (net_status == 10) {
                                result = 2;
                                // net_status 10 returns 2 while checkFourPlanUsedUp continues
                                // asynchronously with a bind-issue query or a BLE info read.
                                checkFourPlanUsedUp(dev);

                            } else if (net_status == 14) {
                                result = 2;
                                showCommConstomerDialog(getString(R.string.add_failed_to_start_the_device) + getString(R.string.add_press_and_hold_the_reset_button_to_reset));
                            } else if (net_status == 16) {
                                result = 2;
                                String postfix = UbiaUtil.isLanguageCns() ? "。" : ". ";
                                showCommConstomerDialog(getString(R.string.add_the_device_does_not_have_a_uid) + postfix);
                            } else if (net_status == 17) {
                                result = 2;
                                showCommConstomerDialog(getString(R.string.add_ble_4g_uid_fff));
                            } else if (net_status == 23) {
                                result = 2;
                                checkNoBindEsimUpdate(dev);
                            } else if (net_status == 24) {
                                result = 2;
                                checkNoBindEsimUpdate(dev);
                            } else if (net_status == 26) {
                                result = 2;
                                showCommConstomerDialog(getString(R.string.add_the_device_uid_length_is_incorrect));
                            } else if (net_status == 27) {
                                result = 2;
                                show4GNoFlow(null);
                            } else if (net_status == 28) {
                                result = 2;
                                showCommConstomerDialog(getString(R.string.add_no_esim_card_detected) + getString(R.string.add_press_and_hold_the_reset_button_to_reset));
                            }
                        } else {// wifi
                            if (net_status == 1) {
                                result = 2;
                                String postfix = UbiaUtil.isLanguageCns() ? "。" : ". ";
                                showCommConstomerDialog(getString(R.string.add_the_device_does_not_have_a_uid) + postfix);
                            } else if (net_status == 2) {
                                result = 2;
                                showCommConstomerDialog(getString(R.string.add_ble_4g_uid_fff));
                            } else if (net_status == 3) {
                                result = 2;
                                showCommConstomerDialog(getString(R.string.add_the_device_uid_length_is_incorrect));
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * The bDialogShowCanceled argument is not read. The method acts only when the selected BLE
     * device reports sim_slot_id 2: sim_error_code 13 gives the activation-failed dialog, and any
     * other code offers the APN dialog. Each branch logs its own update code.
     */
    private void checkESimInfoState(boolean bDialogShowCanceled) {
        dismissDialog();
        if (viewModel.selBleDevice != null) {
            LogUtils.dTag(TAG, "checkESimInfoState sim_slot_id: " + viewModel.selBleDevice.deviceInfo.sim_slot_id + ",sim_error_code=" + viewModel.selBleDevice.deviceInfo.sim_error_code);
            if (viewModel.selBleDevice.deviceInfo.sim_slot_id == 2) {
                if (viewModel.selBleDevice.deviceInfo.sim_error_code == 13) {
                    showCommConstomerDialog(getString(R.string.add_failed_to_activate_the_esim_card));
                    BleManager.updateLog(707, "ESIM入网失败", "4g", "", "F1");
                } else {
                    showEsimAPNDialog(viewModel.selBleDevice);
                    BleManager.updateLog(715, "ESIM入网失败", "4g", "", "F1");
                }
            }
        }
    }

    /**
     * esim之前的检测(包括pull检测)
     */
    private boolean checkEsimAndUpdataBeforePlay(Device dev) {
        // Returns true when it has shown a dialog and the play flow must stop. All of these must
        // hold: a pull event exists for the eid, the user is the owner, the uid is longer than six
        // characters, the event can be fetched, the "esim" dialog has not been shown today for
        // this uid, and a GATT device with this uid is in the BLE scan list. error_state 7 then
        // shows the updating notice; otherwise the update dialog opens in mode 2. Both status
        // branches call the same dialog.
        DeviceInfo deviceInfo = dev.deviceInfo;
        boolean isHavePullEvent = DeviceManagerment.isEsimHavePullEventFromEid(deviceInfo.esim_eid);
        LogUtils.dTag(TAG, "check EsimAndUpdataBeforePlay " +
                " is_ubia_esim=" + deviceInfo.is_ubia_esim + ",owner=" + deviceInfo.owner
                + ",isHavePullEvent=" + isHavePullEvent + ",esim_eid=" + deviceInfo.esim_eid);
        if (isHavePullEvent && deviceInfo.owner == 1 && dev.getUid().length() > 6) {
            RedTeaCardPullEvent pullEvent = DeviceManagerment.getRedTeaCardPullEvent(deviceInfo.esim_eid);
            String uid = dev.getUid();
            boolean isShowedToday = DialogShowManager.hasShownToday(getActivity(), uid, "esim");
            LogUtils.iTag(TAG, "check  今是否已显示Esim弹窗=" + isShowedToday + ",pullEvent==null?" + (pullEvent == null));
            if (pullEvent != null && !isShowedToday) {
                Device bleDev = BleManager.getBleDeviceFromList(dev.getUid());
                boolean isBlueOpen = BleManager.isEnableBle();
                boolean isHasBluePermission = ((MainActivity) getActivity()).isHasBluetoothPermission();
                LogUtils.iTag(TAG, "check EsimAndUpdata deviceInfo.status=" + deviceInfo.status + ",bleDev==null?" + (bleDev == null) + ",isBlueOpen=" + isBlueOpen
                        + ",isHasBluePermission=" + isHasBluePermission);
                if (bleDev != null && bleDev.bleType == Device.BLE_TYPE_GATT && getActivity() != null) {
                    viewModel.selBleDevice = bleDev;
                    BleManager.currDevice = viewModel.selBleDevice;
                    if (viewModel.selBleDevice != null && viewModel.selBleDevice.deviceInfo.error_state == 7) {
                        showOfflineEsimUpdatingDialog(viewModel.selBleDevice, null);
                    } else {
                        if (deviceInfo.status == 0) {
                            showEsimUpdataDialog(pullEvent, dev, 2);
                        } else {
                            showEsimUpdataDialog(pullEvent, dev, 2);
                        }
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Routes an offline eSIM repair after the BLE read. The log line dereferences
     * BleManager.currDevice, so callers must have set it. With sim_slot_id 2 and no card slot,
     * noPlanResutState_esim becomes 8 and error_state 5 or 6 picks the dialog text; other states
     * show nothing. With a card slot: user error 13 sets state 7 and reports a loose card; a user
     * ICCID of at least 20 characters sets state 5, then error 10 queries the card service for
     * repair and other errors fetch the diagnosis document; a shorter ICCID sets state 6 and
     * fetches the diagnosis document.
     */
    private void checkEsimOfflineDeviceInfoResult(Device device) {
        dismissDialog();
        int currState = device.deviceInfo.error_state;
        Device dev = DeviceManagerment.getDeviceFromDeviceList(device.getUid());
        boolean eidIsHasPullEvent = false;
        if (dev != null && !TextUtils.isEmpty(dev.deviceInfo.esim_eid)) {
            eidIsHasPullEvent = DeviceManagerment.isEsimHavePullEventFromEid(dev.deviceInfo.esim_eid);
        }
        LogUtils.dTag(TAG, "check EsimOffline Result sim_slot_id: " + device.deviceInfo.sim_slot_id
                + ",sim_error_code=" + device.deviceInfo.sim_error_code + ",isHavePullEvent=" + eidIsHasPullEvent
                + ",user_error_code=" + BleManager.currDevice.deviceInfo.user_error_code + ",offline_state=" + currState + ",bind_status=" + device.deviceInfo.bind_status
        );
        if (device.deviceInfo.sim_slot_id == 2) {
            if (!viewModel.canInsertCard) {
                viewModel.noPlanResutState_esim = 8;
                if (currState == 5) {
                    showOfflineRepairEsimDialog(device, getString(R.string.add_no_esim_card_detected));
                } else if (currState == 6) {
                    showOfflineRepairEsimDialog(device, getString(R.string.add_failed_to_activate_the_esim_card));
                }
            } else {
                if (device.deviceInfo.user_error_code == 13) {
                    viewModel.noPlanResutState_esim = 7;
                    showOfflineRepairReasonDialog(getString(R.string.main_the_devices_sim_card_is_loose_or_missing));
                } else {
                    {
                        String userIccid = device.deviceInfo.user_iccid;
                        if (userIccid != null && userIccid.length() >= 20 && device.deviceInfo.user_error_code != 13) {
                            viewModel.noPlanResutState_esim = 5;

                            if (device.deviceInfo.user_error_code == 10) {
                                LogUtils.dTag(TAG, "esim 双卡 re check FourPlanUsedUp "
                                        + " bleType=" + device.bleType + ",uid=" + device.getUid());

                                viewModel.isNeedGetInfoFromListRepair = true;
                                viewModel.isCheck4GRepairPlan = true;
                                viewModel.getCardService(device.getUid(), device.deviceInfo.user_iccid, "for_4g_repair");
                            } else {
                                viewModel.getDiagDoc(device);
                            }
                        } else {
                            viewModel.noPlanResutState_esim = 6;
                            viewModel.getDiagDoc(device);
                        }
                    }
                }

            }
        } else {
            // A device on slot 1 with net_status 19 gets a bind-issue query; other slot-1 cases
            // end without any dialog.
            if (device.deviceInfo.sim_slot_id == 1 && device.deviceInfo.net_status == 19) {
                viewModel.checkBindIssue(device.getUid(), device.deviceInfo.user_iccid);
            }
        }
    }

    /**
     * Error states other than 6 go straight to continueEsimOfflineRepair. State 6 first asks the
     * view model for a region decision behind a wait dialog, and onEsimOfflineRepairChecked routes
     * the result.
     */
    private void checkEsimOfflineRepair(Device dev) {
        if (dev != null && dev.deviceInfo != null) {
            if (dev.deviceInfo.error_state != 6) { // !error_6 都是走原始逻辑
                continueEsimOfflineRepair(dev);
            } else { // error_6
                showWaitDialog();
                LogUtils.iTag(TAG, "[EsimRegionOffline] begin uid=" + dev.getUid());
                viewModel.queryEsimRegionRepair(dev, result -> onEsimOfflineRepairChecked(dev, result));
            }
        }
    }

    /**
     * A full uid (longer than six characters) with an ICCID is handled from data already known. If
     * a small recharge just finished for this same uid, the recharge-ok tip shows; otherwise a
     * bind-issue query starts. Without those, the device info is read over BLE with
     * isNeedSmallRecharge set, and onFourPlanUsedUpInfoResult continues.
     */
    private void checkFourPlanUsedUp(Device dev) {
        if (dev != null) {
            LogUtils.iTag(TAG, "checkFourPlanUsedUp uid=" + dev.getUid() + ",bleType=v" + dev.bleType);
            if (dev.getUid() != null && dev.getUid().length() > 6 && !TextUtils.isEmpty(dev.deviceInfo.iccid)) {
                if (viewModel.isRechargeFinish && viewModel.recharge5MPlanUid != null && viewModel.recharge5MPlanUid.equals(dev.getUid())) {//充值完查看套餐
                    check4GCardSmallRechargeOk();
                } else {
                    showWaitDialog();
                    viewModel.checkBindIssue(dev.getUid(), dev.deviceInfo.iccid);
                }
            } else {
                showWaitDialog();
                viewModel.isNeedSmallRecharge = true;
                viewModel.getBleDeviceInfo(dev, true, result -> onFourPlanUsedUpInfoResult(result));
            }
        }
    }

    /**
     * Sets both repair flags before the BLE read so the later plan LiveData callbacks take the
     * checkRepair4GPlan branch instead of the add-flow dialogs.
     */
    private void checkFourPlanUsedUpRepair(Device dev) {
        if (dev != null) {
            LogUtils.iTag(TAG, "checkFourPlanUsedUp uid=" + dev.getUid() + ",bleType=v" + dev.bleType + ",connect ble Device");

            showWaitDialog();
            viewModel.isNeedGetInfoFromListRepair = true;
            viewModel.isCheck4GRepairPlan = true;
            viewModel.getBleDeviceInfo(dev, true, result -> onFourPlanUsedUpRepairInfoResult(result));
        }
    }

    /**
     * A device with an ICCID opens its own data-plan page; otherwise the generic data-plan page
     * opens with PAY_TYPE 1.
     */
    private void checkGoto4GPlan(Device dev) {
        if (dev != null && dev.deviceInfo != null && !TextUtils.isEmpty(dev.deviceInfo.iccid)) {
            gotoPay(dev, 1);
        } else {
            ARouter.getInstance().build("/pay/main/data_plan")
                    .withInt("PAY_TYPE", 1)
                    .navigation();
        }
    }

    /**
     * Order of the checks matters. For the app's own SIM or eSIM without a leftover-time plan, an
     * expired card or package goes to payment first, then run-out data, then an owned eSIM with a
     * pending pull event enters the eSIM update flow, then soon-to-expire or low data go to
     * payment. Every path other than the eSIM update one ends in gotoPay with type 1, including an
     * exception inside the try. So an expired eSIM with a pull event still goes to payment, not to
     * the update dialog.
     */
    private void checkGotoPayOrShowPlan(Device ret) {
        if (ret == null) {
            return;
        }
        DeviceInfo deviceInfo = ret.deviceInfo;
        final boolean isHavePullEvent = DeviceManagerment.isEsimHavePullEventFromEid(deviceInfo.esim_eid);
        LogUtils.dTag(TAG, "check GotoPayOrShowPlan " +
                " is_ubia_esim=" + deviceInfo.is_ubia_esim + ",owner=" + deviceInfo.owner
                + ",esim_eid=" + deviceInfo.esim_eid + ",is_LeftTime_Plan=" + deviceInfo.is_LeftTime_Plan + ",isHavePullEvent=" + isHavePullEvent);
        if ((deviceInfo.ourSim == 1) || deviceInfo.is_ubia_esim) {
            if (!deviceInfo.is_LeftTime_Plan) {
                try {
                    if ((deviceInfo.simDisableReason != null && deviceInfo.simDisableReason.equals("expired")) ||
                            (deviceInfo.card_pkg_expire_status != null && deviceInfo.card_pkg_expire_status.equals("expired"))) {
                        LogUtils.dTag(TAG, "check GotoPayOrShowPlan  卡到期 ," + "simDisableReason=" + deviceInfo.simDisableReason + ",card_pkg_expire_status=" + deviceInfo.card_pkg_expire_status);
                        gotoPay(ret, 1);
                        return;
                    }
                    if (deviceInfo.card_pkg_flow_status != null && deviceInfo.card_pkg_flow_status.equals("run_out")) {
                        LogUtils.dTag(TAG, "check GotoPayOrShowPlan 卡流量用完  ," + "card_pkg_flow_status=" + deviceInfo.card_pkg_flow_status);
                        gotoPay(ret, 1);
                        return;
                    }
                    if (deviceInfo.is_ubia_esim && deviceInfo.esim_eid != null && deviceInfo.owner == 1 && isHavePullEvent) {
                        gotoEsimAndUpdataBeforePlanQuest(ret);
                        return;
                    }
                    if (deviceInfo.card_pkg_expire_status != null && deviceInfo.card_pkg_expire_status.equals("soon_to_expire")) {
                        gotoPay(ret, 1);
                        return;
                    }
                    if (deviceInfo.card_pkg_flow_status != null && deviceInfo.card_pkg_flow_status.equals("low")) {
                        gotoPay(ret, 1);
                        return;
                    }
                    if (!deviceInfo.is_LeftTime_Plan) {
                        UbiaUtil.isUbiaCard(ret);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (deviceInfo.is_ubia_esim && deviceInfo.esim_eid != null && deviceInfo.owner == 1 && isHavePullEvent) {
                gotoEsimAndUpdataBeforePlanQuest(ret);
                return;
            }
        }
        gotoPay(ret, 1);
    }

    /**
     * GATT devices with an eid and a full uid fetch add-issue info directly. GATT devices missing
     * either read BLE info first and then the eSIM card info. Non-GATT devices open the fail-check
     * page. The returned flag is not changed inside the method.
     */
    private boolean checkNoBindEsimUpdate(Device dev) {
        boolean b = false;
        if (dev != null) {
            if (dev.bleType == Device.BLE_TYPE_GATT && dev.getUid() != null) {
                if (!TextUtils.isEmpty(dev.deviceInfo.esim_eid) && dev.getUid().length() > 6) {
                    viewModel.getUidAddIssueInfo(dev.getUid(), dev.deviceInfo.esim_eid, null);
                } else {
                    showWaitDialog();
                    viewModel.getBleDeviceInfo(dev, false, result -> onNoBindEsimUpdateInfoResult(dev, result));
                }
            } else {
                gotoBleFailCheck(dev);
            }
        }
        return b;
    }

    /**
     * Rebuilds relayDeviceListsOnline with routers that can take this camera. A router counts as
     * online when online_state parses to 1 or 2; missing dynamic info or an unparsable state
     * leaves it online. It counts as owned when it has no deviceInfo or owner is 1. A router that
     * already holds the camera becomes the only entry and the loop stops; otherwise online owned
     * routers with fewer than four children are kept. Example: A with 3 children, B with 4, then C
     * holding the camera gives [A], then [A], then [C].
     */
    private void checkOnlineRouterInList(Device tempDevice) {
        if (viewModel.relayDeviceLists == null || viewModel.relayDeviceLists.size() == 0) {
            return;
        }
        viewModel.relayDeviceListsOnline.clear();
        for (int eachDelay = 0; eachDelay < viewModel.relayDeviceLists.size(); eachDelay++) {
            Device bdevice = viewModel.relayDeviceLists.get(eachDelay);
            int childSize = 0;
            boolean hasCam = false, isOnline = true, isOwner = true;
            if (bdevice.zjInfo != null) {
                if (bdevice.zjInfo.getDynamic_info() != null) {
                    //在线设备才保留
                    String state = bdevice.zjInfo.getDynamic_info().getOnline_state();
                    try {
                        int st = Integer.parseInt(state);
                        switch (st) {
                            case 1:
                            case 2:
                                isOnline = true;
                                break;
                            default:
                                isOnline = false;
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (bdevice.zjInfo.getChild_devices() != null) {
                    childSize = bdevice.zjInfo.getChild_devices().size();
                    for (DeviceListJsonV2Bean.DataBean.ZjChildDevices cd : bdevice.zjInfo.getChild_devices()) {
                        if (cd != null && cd.device_uid != null && tempDevice != null) {
                            if (cd.device_uid.contains(tempDevice.getUid())) {
                                hasCam = true;
                                LogUtils.iTag(TAG, "check OnlineRouter , 其中一个camera相同 ， 可以继续添加! " + tempDevice.getUid());
                                break;
                            }
                        }
                    }
                }
            }
            isOwner = (bdevice.deviceInfo == null || bdevice.deviceInfo.owner == 1);
            if (hasCam && isOnline && isOwner) {
                LogUtils.iTag(TAG, "check OnlineRouter 基站已包含该camera,  isOwner=" + isOwner + ",routerSize=" + childSize + ",isOnline=" + isOnline + ",belongRouter=" + bdevice.getUid());
                viewModel.relayDeviceListsOnline.clear();
                viewModel.relayDeviceListsOnline.add(bdevice);
                break;
            } else if (isOnline && childSize < 4 && isOwner) {
                viewModel.relayDeviceListsOnline.add(bdevice);
            } else {
                LogUtils.iTag(TAG, "check OnlineRouter , return! isOwner=" + isOwner + ",routerSize=" + childSize + ",isOnline=" + isOnline);
            }
        }
    }

    /**
     * card4GIsOK is true when the plan query returned data. Without data, the listed device gets a
     * diagnosis document, or an exhausted-data dialog when it is not in the list. With data, a
     * card-origin flag of 1 shows the variant-2 message; otherwise the recharge dialog opens for
     * the listed device, falling back to the plain message.
     */
    private void checkRepair4GPlan(boolean card4GIsOK) {
        viewModel.removeBleGetInfoMsg();
        if (!card4GIsOK) {
            Device device = DeviceManagerment.getDeviceFromDeviceList(viewModel.devUid);
            if (device != null) {
                viewModel.getDiagDoc(device);
            } else {
                showOfflineRepairReasonDialog(getString(R.string.main_your_sim_card_data_for_this_device_has_been_exhausted));
            }
        } else {
            LogUtils.iTag(TAG, "checkDevicePlanServiceData devUid=" + viewModel.devUid + ",devIccid=" + viewModel.devIccid + ",is4GCardNoFromUbia=" + viewModel.is4GCardNoFromUbia + ",isCardOk=" + card4GIsOK);
            if (viewModel.is4GCardNoFromUbia == 1) {
                showOfflineRepairReasonDialog(getString(R.string.main_your_sim_card_data_for_this_device_has_been_exhausted2));
            } else {
                Device dd = DeviceManagerment.getDeviceFromDeviceList(viewModel.devUid);
                if (dd != null) {
                    showOfflineRechagePayDialog(dd, getString(R.string.main_your_sim_card_data_for_this_device_has_been_exhausted));
                } else {
                    showOfflineRepairReasonDialog(getString(R.string.main_your_sim_card_data_for_this_device_has_been_exhausted));
                }
            }
        }
    }

    /**
     * Opens the repair dialog that matches error_state; state 0 does nothing. It first sets the
     * same BleManager fields as the add path and selects the device, because the dialogs'
     * follow-up pages read them. States 1 and 2 offer Wi-Fi reconfiguration, 3 reports a loose
     * SIM, 4 checks the data plan, 5 and 6 run the eSIM repair, and 7 reports an update in
     * progress. Other states report weak 4G signal when signal_flag is 1, otherwise fetch the
     * diagnosis document for the listed copy of the device.
     */
    private void checkRepairDeviceState(Device currDevice) {
        if (currDevice == null) {
            return;
        }
        LogUtils.dTag(TAG, "check RepairDeviceState 故障  error_state: " + currDevice.deviceInfo.error_state + ",rssi_signal=" + currDevice.deviceInfo.signal_flag + ",bind_status=" + currDevice.deviceInfo.bind_status);
        if (currDevice.deviceInfo.error_state == 0) {
            return;
        }
        if (currDevice.getUid().length() > 6) {
            BleManager.currUidPrefix = currDevice.getUid().substring(0, 6);
        } else {
            BleManager.currUidPrefix = currDevice.getUid();
        }
        BleManager.currDevice = currDevice;
        BleManager.isBle = true;
        viewModel.selBleDevice = currDevice;
        switch (currDevice.deviceInfo.error_state) {
            case 1:
                showOfflineRepairWifiDialog(currDevice, getString(R.string.main_the_device_cannot_detect_the_preset_wifi_network_name));
                break;
            case 2:
                showOfflineRepairWifiDialog(currDevice, getString(R.string.main_the_wifi_password_stored_on_the_device_does_not_match));
                break;
            case 3:
                showOfflineRepairReasonDialog(getString(R.string.main_the_devices_sim_card_is_loose_or_missing));
                break;
            case 4:
                checkFourPlanUsedUpRepair(currDevice);
                break;
            case 5:
            case 6:
                checkEsimOfflineRepair(currDevice);
                break;
            case 7:
                showOfflineEsimUpdatingDialog(currDevice, null);
                break;
            default:
                if (currDevice.deviceInfo.is4GDevice && currDevice.deviceInfo.signal_flag == 1) {
                    showOfflineRepairReasonDialog(getString(R.string.main_weak_4g_signal_strength_may_be_due_to_the_device));
                } else {
                    Device dd = DeviceManagerment.getDeviceFromDeviceList(currDevice.getUid());
                    //页面离线提示添加的是服务器请求数据后的设备
                    if (dd != null) {
                        viewModel.getDiagDoc(dd);
                    }
                }
                break;
        }
    }

    /**
     * Lays out the BLE dialog for its three cases. It expects the views built by
     * showChoiseRepairListDialog. Only adds: a two-column grid, with the repair section hidden and
     * the first item preselected. Only repairs: a two-column grid, with the OK button hidden
     * because OK only starts adding. Otherwise: two horizontal rows, each with a scroll arrow
     * shown when the row has more than two items.
     */
    private void checkRepairListEmptyVisible() {
        bleRepairAdapter.setSellection(-1);
        if (viewModel.bleRepareDeviceList.isEmpty() && !viewModel.bleAddDeviceList.isEmpty()) {
            GridLayoutManager mGridLayoutManager = new GridLayoutManager(getActivity(), 2, LinearLayoutManager.VERTICAL, false);
            mBleListRecyclerView.setLayoutManager(mGridLayoutManager);
            ll_view_add.setVisibility(View.VISIBLE);
            ll_view_repair.setVisibility(View.GONE);
            addScroller.setVisibility(View.GONE);
            if (bleAddDeviceAdapter.getSelPositon() < 0) {
                bleAddDeviceAdapter.setSellection(0);
            }
            if (repairDialogOkBtn != null) {
                repairDialogOkBtn.setVisibility(View.VISIBLE);
            }
        } else if (viewModel.bleAddDeviceList.isEmpty() && !viewModel.bleRepareDeviceList.isEmpty()) {
            GridLayoutManager mGridLayoutManager = new GridLayoutManager(getActivity(), 2, LinearLayoutManager.VERTICAL, false);
            mBleRepairRecyclerView.setLayoutManager(mGridLayoutManager);
            ll_view_add.setVisibility(View.GONE);
            ll_view_repair.setVisibility(View.VISIBLE);
            repairScroller.setVisibility(View.GONE);
            if (repairDialogOkBtn != null) {
                repairDialogOkBtn.setVisibility(View.GONE);
            }
        } else {
            ll_view_add.setVisibility(View.VISIBLE);
            ll_view_repair.setVisibility(View.VISIBLE);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
            mBleListRecyclerView.setLayoutManager(linearLayoutManager);

            LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(getActivity());
            linearLayoutManager2.setOrientation(RecyclerView.HORIZONTAL);
            mBleRepairRecyclerView.setLayoutManager(linearLayoutManager2);
            if (viewModel.bleAddDeviceList.size() > 2) {
                addScroller.setVisibility(View.VISIBLE);
            } else {
                addScroller.setVisibility(View.GONE);
            }
            if (viewModel.bleRepareDeviceList.size() > 2) {
                repairScroller.setVisibility(View.VISIBLE);
            } else {
                repairScroller.setVisibility(View.GONE);
            }
            if (repairDialogOkBtn != null) {
                repairDialogOkBtn.setVisibility(View.VISIBLE);
            }
            if (bleAddDeviceAdapter.getSelPositon() < 0) {
                bleAddDeviceAdapter.setSellection(0);
            }
            // the scroll arrow image follows the list position: left edge, middle or right edge
            if (addHorizontalScrollListener != null) {
                mBleListRecyclerView.removeOnScrollListener(addHorizontalScrollListener);
                addHorizontalScrollListener = null;
            }
            if (addHorizontalScrollListener == null) {
                addHorizontalScrollListener = new HorizontalScrollListener(linearLayoutManager, new HorizontalScrollListener.OnScrollEdgeListener() {
                    @Override
                    public void onEdgeReached(boolean isStart, boolean isEnd) {
                    }

                    @Override
                    public void onScrollToLeft() {
                        LogUtils.iTag(TAG, "addScroller To Left");
                        if (viewModel.bleAddDeviceList.size() > 2) {
                            mBleListRecyclerView.post(this::showLeftIndicator);
                        }
                    }

                    @Override
                    public void onScrollToRight() {
                        LogUtils.iTag(TAG, "addScroller To Right");
                        if (viewModel.bleAddDeviceList.size() > 2) {
                            mBleListRecyclerView.post(this::showRightIndicator);
                        }
                    }

                    @Override
                    public void onScrollLeaveEdge() {
                        LogUtils.iTag(TAG, "addScroller To Middle");
                        if (viewModel.bleAddDeviceList.size() > 2) {
                            mBleListRecyclerView.post(this::showMiddleIndicator);
                        }
                    }

                    @Override
                    public void onScrollStateChanged(int newState) {

                    }

                    public final void showMiddleIndicator() {
                        addScroller.setBackgroundResource(R.drawable.home_huatiao_offline_devices_2);
                    }

                    public final void showLeftIndicator() {
                        addScroller.setBackgroundResource(R.drawable.home_huatiao_offline_devices_1);
                    }

                    public final void showRightIndicator() {
                        addScroller.setBackgroundResource(R.drawable.home_huatiao_offline_devices_3);
                    }
                });
            }
            mBleListRecyclerView.addOnScrollListener(addHorizontalScrollListener);
            if (repairHorizontalScrollListener != null) {
                mBleRepairRecyclerView.removeOnScrollListener(repairHorizontalScrollListener);
                repairHorizontalScrollListener = null;
            }
            if (repairHorizontalScrollListener == null) {
                repairHorizontalScrollListener = new HorizontalScrollListener(linearLayoutManager2, new HorizontalScrollListener.OnScrollEdgeListener() {
                    @Override
                    public void onEdgeReached(boolean isStart, boolean isEnd) {
                    }

                    @Override
                    public void onScrollToLeft() {
                        if (viewModel.bleRepareDeviceList.size() > 2) {
                            RecyclerView mRecyclerView = mBleRepairRecyclerView;
                            mRecyclerView.post(this::showLeftIndicator);
                        }
                    }

                    @Override
                    public void onScrollToRight() {
                        if (viewModel.bleRepareDeviceList.size() > 2) {
                            RecyclerView mRecyclerView = mBleRepairRecyclerView;
                            mRecyclerView.post(this::showRightIndicator);
                        }
                    }

                    @Override
                    public void onScrollLeaveEdge() {
                        if (viewModel.bleRepareDeviceList.size() > 2) {
                            RecyclerView mRecyclerView = mBleRepairRecyclerView;
                            mRecyclerView.post(this::showMiddleIndicator);
                        }
                    }

                    @Override
                    public void onScrollStateChanged(int newState) {

                    }

                    private void showMiddleIndicator() {
                        repairScroller.setBackgroundResource(R.drawable.home_huatiao_offline_devices_2);
                    }

                    private void showLeftIndicator() {
                        repairScroller.setBackgroundResource(R.drawable.home_huatiao_offline_devices_1);
                    }

                    private void showRightIndicator() {
                        repairScroller.setBackgroundResource(R.drawable.home_huatiao_offline_devices_3);
                    }
                });
            }
            mBleRepairRecyclerView.addOnScrollListener(repairHorizontalScrollListener);
        }
    }

    /**
     * If the dialog is already open, its adapters are refreshed on the next UI loop turn.
     * Otherwise the first-run guide is queued when still needed, and the list dialog is queued as
     * a priority-4 popup task. errState is passed along but only the reset path logs the first
     * argument.
     */
    private void checkShowBleDeviceListDialog(boolean disIsMisRepair, int errState) {
        LogUtils.dTag(TAG, "....check ShowBleDeviceListDialog isShowing,size=" + viewModel.bleAddDeviceList.size() + ",bleRepareDeviceList.size=" + viewModel.bleRepareDeviceList.size() + ",misRepair=" + disIsMisRepair);
        if (bleListDialog != null && bleListDialog.isShowing()) {
            uiHandler.post(() -> onResetBleDeviceListDialog(disIsMisRepair, errState));
        } else {
            //新手教程处理
            boolean isGuideNeedShow = SharedPreferencesMaganger.isNeedGuile(getActivity(),"GUIDE_MAIN") ;
            LogUtils.dTag(TAG, "check ShowBleDeviceListDialog isGuideNeedShow=" + isGuideNeedShow);
            if (isGuideNeedShow) {
                showGuide();
            }
            PopupQueueManager.get().enqueue(new PopupTask("checkShowBleDeviceListDialog", 4,
                    (activity, callback) -> onShowBleDeviceListDialog(disIsMisRepair, errState, activity, callback)));
        }
    }

    /**
     * Posts the first pull event found for any listed device's eid as a sticky RxBus event; later
     * devices with events are left for another call.
     */
    private void checkShowEsimEventDialog() {
        if (DeviceManagerment.getEsimEventLists() == null || DeviceManagerment.getEsimEventLists().isEmpty()) {
            return;
        }
        for (Device del : DeviceManagerment.getDeviceList()) {
            String esiceid = del.deviceInfo.esim_eid;
            if (esiceid != null) {
                RedTeaCardPullEvent use = DeviceManagerment.getRedTeaCardPullEvent(esiceid);
                if (use != null) {
                    //激活远程抽卡弹板
                    RxBus.getDefault().postSticky(use);
                    break;
                }
            }
        }
    }

    /**
     * Type 100 (relay router) goes to its naming page. Type 35 (relay camera) needs an online
     * router from checkOnlineRouterInList: with none, a tip shows; otherwise the router picker
     * opens. Every other device opens the add naming page. shape_id is forwarded only when it
     * parses to a positive integer; a non-numeric value is logged and skipped.
     */
    private void checkTypeAndGotoInfo(Device device) {
        if (device == null || device.deviceInfo == null) {
            LogUtils.eTag(TAG, "goto SetDeviceInfo failed device ==null ");
            return;
        }
        if (device.deviceInfo.deviceType == 100) {
            gotoAddRelayInfoNamePage(device);
            return;
        } else if (device.deviceInfo.deviceType == 35) {
            //如果有在线的基站则弹框跳转  ，否则弹框提示
            if (tipsDialog != null && tipsDialog.isShowing()) {
                tipsDialog.dismiss();
            }
            checkOnlineRouterInList(device);
            if (viewModel.relayDeviceListsOnline == null || viewModel.relayDeviceListsOnline.size() == 0) {
                tipsDialog = DialogUtil.getInstance().showCommTipDialog(getActivity(), getString(R.string.add_repeater_empty), getString(R.string.comm_ok), v -> onCheckTypeTipClick(v));
            } else {
                showChoiseRouterDialog(device);
            }
            return;
        }
        ReportAliUtil.getInstance().reportBleSearchAlready(device, "home");
        dissmissAllDialog();
        Intent data = new Intent();
        data.setClass(getActivity(), AddevInfoNameActivity.class);
        //扫描的蓝牙设备
        LogUtils.dTag(TAG, "goto SetDeviceInfo  click uid：" + device.getUid() + ", is4G =" + device.deviceInfo.is4GDevice + ",bleType=" + device.bleType + ",net_status=" + device.deviceInfo.net_status);
        data.putExtra("is4G", device.deviceInfo.is4GDevice);
        data.putExtra("isBle", true);
        data.putExtra("uid", device.getUid());
        if (device.deviceInfo != null && device.deviceInfo.shape_id != null) {
            try {
                int shapeId = Integer.parseInt(device.deviceInfo.shape_id);
                if (shapeId > 0) {
                    data.putExtra("shepe_id", shapeId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        startActivity(data);
    }

    /**
     * The key combines the account and the notice id, so closing hides this one notice for this
     * account only; a new notice id shows again.
     */
    private void closeNotice() {
        ll_notice.setVisibility(View.GONE);
        String key = "notice_by_user_" + viewModel.resultAccount.getAccount() + "_" + viewModel.noticesData.getId();
        getHelper().saveConfig(key, true);
    }

    /**
     * Blocks the BLE dialog for three seconds through the shared view model, then
     * enableBleDialogShowing lifts the block.
     */
    private void delayForCanShowBleDev() {
        if (mShareViewModel != null) {
            mShareViewModel.isCanShowBleDialog = false;
        }
        uiHandler.postDelayed(() -> enableBleDialogShowing(), 3000L);
    }

    /**
     * Cancel path of the BLE dialog. Every listed uid is put on the matching ignore list so the
     * same devices do not pop up again right away. Then both lists are cleared, the active scan
     * stops and scanning is restarted with no delay.
     */
    private void dismissBleAndClear(){
        if(null != viewModel.bleAddDeviceList){
            for(Device dev : viewModel.bleAddDeviceList){
                if(null != dev && null != dev.getUid()
                        && !BleManager.isUidInIgnoreBleList_Add(dev.getUid())){
                    BleManager.addUidToIgnoreBleList_Add(dev.getUid());
                }
            }
        }

        if(null != viewModel.bleRepareDeviceList){
            for(Device dev : viewModel.bleRepareDeviceList){
                if(null != dev && null != dev.getUid()
                        && !BleManager.isUidInIgnoreBleList_Repair(dev.getUid())){
                    BleManager.addUidToIgnoreBleList_Repair(dev.getUid());
                }
            }
        }
        viewModel.clearBleDeviceList();
        viewModel.clearBleDeviceRepairList();
        if(mShareViewModel != null){
            //关闭主动搜索
            mShareViewModel.stopBleScan();
            //重新开启扫描
            ((MainActivity)requireActivity()).doDelayForScan(0);

        }
    }

    //离线原因弹窗dismiss
    private void dismissOfflineReasonDialog() {
        // Also drops the reference, so isAnotherDialogOnShowing and later callers see no offline
        // dialog.
        if (null != tipsOfflineDialog) {
            tipsOfflineDialog.dismiss();
            tipsOfflineDialog = null;
        }
    }

    //所有弹窗消失
    private void dissmissAllDialog() {
        // Closes the router picker, offline reason, account link, tip and BLE list dialogs before
        // navigating. Notification, share and BLE tip dialogs are not part of this set.
        if (routerListDialog != null && routerListDialog.isShowing()) {
            routerListDialog.dismiss();
        }
        dismissOfflineReasonDialog();

        if (null != linkAccountTipDialog && linkAccountTipDialog.isShowing()) {
            linkAccountTipDialog.dismiss();
        }

        if (null != tipsDialog && tipsDialog.isShowing()) {
            tipsDialog.dismiss();
        }

        if (null != bleListDialog && bleListDialog.isShowing()) {
            bleListDialog.dismiss();
        }

        viewModel.removeBleGetInfoMsg();
    }

    //跳去绑定设备
    private void gotoAddDevice() {
        ActivityManager.isFinishMainActivity = false;
        ARouter.getInstance().build("/device/ready").navigation();

        if (mShareViewModel != null) {
            //关闭主动搜索
            mShareViewModel.stopBleScan();
        }
        dissmissAllDialog();
    }

    //跳去绑定路由器
    private void gotoAddRelayQRCodePage(Device device, Device selectDev) {
        // Opens the QR page for binding a relay camera to the chosen router; the router id comes
        // from the router's zjInfo when present.
        if (device == null || selectDev == null) return;
        ReportAliUtil.getInstance().reportBleSearchAlready(device, "home");
        dissmissAllDialog();
        Intent intent = new Intent();
        intent.setClass(getActivity(), AddevRelayQrCodeActivity.class);
        intent.putExtra("uid", device.getUid());
        intent.putExtra("isRelay", true);
        intent.putExtra("isRelayCamera", true);
        //router uid
        if(selectDev.zjInfo != null){
            intent.putExtra("router_uid", selectDev.zjInfo.getRouter_device_id());
        }
        if(device.deviceInfo != null && null != device.deviceInfo.shape_id){
            try{
                int shapeID = Integer.parseInt(device.deviceInfo.shape_id);
                if(shapeID > 0){
                    intent.putExtra("shepe_id", shapeID);
                }
            }catch (Exception ignored){
                ignored.printStackTrace();
            }
        }
        intent.putExtra("isBle", true);
        startActivity(intent);
    }

    //跳去绑定设备
    private void gotoAddRelayInfoNamePage(Device device) {
        //ble重连，记录超时等待时间
        long bleTimeout = 0;
        // For GATT devices a wait dialog shows while the connection is re-made. If the last
        // release is more than three seconds old the connect starts now; otherwise it starts after
        // two seconds. Either way the naming page opens after 2010 ms. Non-GATT devices open after
        // 10 ms. A releaseLastTime of 0 takes the delayed branch.
        if (device.bleType == Device.BLE_TYPE_GATT) {
            showWaitDialog();
            long lastBleConnectTimeOfRelease = BleManager.releaseLastTime;
            if (lastBleConnectTimeOfRelease > 0 && System.currentTimeMillis() - lastBleConnectTimeOfRelease > 3 * 1000) {
                BleManager.connectGattDevice(device.getUid());
            } else {
                uiHandler.postDelayed(()->connectGattDevice(device), 2 * 1000);
            }
            bleTimeout = 2 * 1000;
        }

        uiHandler.postDelayed(()->onRelayInfoNamePageReady(device), bleTimeout + 10);
    }

    //跳去绑定设备
    private void gotoAddRelayInfoNamePageActing(Device device) {
        // Opens the naming page as a relay router (isRelayCamera false) after closing every
        // dialog; shape_id is forwarded only when positive.
        dissmissAllDialog();
        ReportAliUtil.getInstance().reportBleSearchAlready(device, "home");
        Intent intent = new Intent();
        intent.setClass(getActivity(), AddevInfoNameActivity.class);
        intent.putExtra("uid", device.getUid());
        intent.putExtra("isRelay", true);
        intent.putExtra("isRelayCamera", false);
        intent.putExtra("isBle", true);
        if(device.deviceInfo != null && null != device.deviceInfo.shape_id){
            try{
                int shapeID = Integer.parseInt(device.deviceInfo.shape_id);
                if(shapeID > 0){
                    intent.putExtra("shepe_id", shapeID);
                }
            }catch (Exception ignored){
                ignored.printStackTrace();
            }
        }
        startActivity(intent);
    }


    //视频回放
    private void gotoCloudPlayer(Device tempDev) {
        // no_cloud 1 shows a not-supported tip. cloud 0 with the expiry hint not hidden opens the
        // cloud purchase page (type 4). Otherwise the cloud playback list opens at position 0.
        String path1 = "/player/playback/activity/mp4";
        if (tempDev.deviceInfo.no_cloud == 1) {
            String tstr = getString(R.string.player_cloud_video_not_supported_according_local);
            DialogUtil.getInstance().showCommTipDialog(getContext(), tstr, getString(R.string.comm_ok), null);
        } else if (tempDev.deviceInfo.cloud == 0 && !tempDev.deviceInfo.hide_cloud_video_expire) {
            gotoPay(tempDev, 4);
        } else {
            ARouter.getInstance().build(path1)
                    .withString("KEY_PLAYBACK_MP4_PAGE_TYPE", "cloud")
                    .withString("device_uid", tempDev.deviceInfo.UID)
                    .withInt("position", 0)
                    .navigation();
        }
    }


    private void gotoEsimAndUpdataBeforePlanQuest(Device tmpDev) {
        // Runs the eSIM update step before the plan page. It needs a pull event and a GATT device
        // with the same uid in the BLE list. error_state 7 shows the updating notice; otherwise
        // the update dialog opens in mode 1, where cancel only closes the dialog. Without an event
        // or a scanned GATT device it falls back to live view.
        if (tmpDev == null) return;
        RedTeaCardPullEvent redEvent = DeviceManagerment.getRedTeaCardPullEvent(tmpDev.deviceInfo.esim_eid);
        if (redEvent != null) {
            Device ble_dev = BleManager.getBleDeviceFromList(tmpDev.getUid());
            boolean isBlueOpen = BleManager.isEnableBle();
            boolean isHasBluePermission = ((MainActivity) getActivity()).isHasBluetoothPermission();
            LogUtils.dTag(TAG, "goto EsimAndUpdata BeforePlanQuest deviceInfo.status="
                    + tmpDev.deviceInfo.status + ",ble_dev==null?" + (ble_dev == null) + ",isBlueOpen=" + isBlueOpen + ",isHasBluePermission=" + isHasBluePermission);
            if (ble_dev != null && ble_dev.bleType == Device.BLE_TYPE_GATT) {
                MainCameraViewModel mainCameraViewModel;
                mainCameraViewModel=viewModel;
                mainCameraViewModel.selBleDevice = ble_dev;
                BleManager.currDevice = ble_dev;
                BleManager.isBle = true;
                if (ble_dev.deviceInfo.error_state == 7) {
                    LogUtils.dTag(TAG, "check PayOrShowPlan deviceInfo.status=" + tmpDev.deviceInfo.status + "升级中");
                    showOfflineEsimUpdatingDialog(ble_dev, null);
                } else {
                    showEsimUpdataDialog(redEvent, tmpDev, 1);
                }
                return;
            }
        }
        gotoLive(tmpDev);
    }

    //跳转流量查询
    private void gotoFlowQuery(final Device device) {
        // Opens the data query page with the device's uid and ICCID.
        if (device == null) return;
        ARouter.getInstance().build("/pay/query/flow")
                .withString("uid", device.deviceInfo.UID)
                .withString("iccid", device.deviceInfo.iccid)
                .navigation();
    }

    //跳转OTA视频播放 empty
    private void gotoplayProDemoVideo() {
        // A system language of "zh" picks the Chinese video URL; every other language uses the
        // default one.
        LogUtils.dTag(TAG, "goto empty url video play..........!!!!!!!!!!!");
        String devkey = HomeConstant.URL_OTA_VIDEO;
        Locale systemLanguage = LanguageUtils.getSystemLanguage();
        if (systemLanguage.getLanguage().equals("zh")) {
            devkey = HomeConstant.URL_OTA_VIDEO_ZH;
        }else
            devkey=HomeConstant.URL_OTA_VIDEO;
        ARouter.getInstance()
                .build("/my/WebHelper")
                .withString("url", devkey)
                .withString("title", "")
                .withBoolean("is_show_title_bar", true)
                .navigation();
    }

    //直播
    private void gotoLive(final Device device) {
        // Checks run in order: in the device's AP mode, the text between the first and second
        // underscore of the SSID must be a prefix of the uid, otherwise a tip shows; with no
        // network a network-error tip shows. The page itself is opened from the thread pool by
        // openLivePage.
        if (device == null || device.deviceInfo == null) {
            LogUtils.eTag(TAG, "gotoLive device == null or device.deviceInfo ==null return");
            return;
        }
        //限制AP模式使用
        if (UbiaUtil.isAPMode(getContext())) {
            WifiAdmin wifiAdmin = new WifiAdmin(getContext());
            String devicePrefix = wifiAdmin.getSSID().split("_")[1];
            if (!device.getUid().startsWith(devicePrefix)) {
                String tips = getString(R.string.add_your_phone_has_been_detected_as_connected);
                showNetErrorTip(tips);
                return;
            }
        }
        //网络状态检查
        if (!WifiAdmin.isNetworkAvailable(getContext())) {
            showNetErrorTip(getString(R.string.login_neterror));
            return;
        }

        ThreadUtil.startInPool(()->openLivePage(device));
    }


    //打开通知
    private void gotoNotificationAlarm(View view, Device selectDevice) {
        // Acts only with the receive-message permission. It selects the device first because the
        // dialogs read selectedDevice. notice 0 asks to turn notifications back on; any other
        // value opens the mute-time picker.
        DeviceInfo info = selectDevice.deviceInfo;
        String uid = selectDevice.getUid();
        if (PermissionUtil.hasUbiaPermission(info, PermissionUtil.permission_recvmsg)) {
            int isOpen = info.notice;
            viewModel.selectedDevice = selectDevice;
            if (isOpen == 0) {
                showOpenNotification(view,selectDevice, R.drawable.home_btn_notice);
            } else {
                showNoticeTimeSelectDialog();
            }
        }
    }

    //去扫码页面
    private void gotoScanCapture() {
        // Request code 225 matches the share result branch in onActivityResult.
        ActivityManager.isFinishMainActivity = false;
        ARouter.getInstance().build("/device/capture/capture")
                .withBoolean("isPlayQrCodeVoice", true)
                .withBoolean("isJustReturn", false)
                .withInt("qrcode_from", 0)
                .navigation(getActivity(), 225);
    }

    //跳去eSIM卡页面
    private void gotoRedcardPage(RedTeaCardPullEvent event, Device tmpDev, boolean isNoAdd) {
        // The uid comes from the device when it has one, otherwise from the event. Only the first
        // profile of the event supplies the profile code, ICCID and activation string.
        dissmissAllDialog();

        Intent intent = new Intent();
        intent.setClass(getActivity(), AddevRedTeaActivity.class);
        if (tmpDev != null && !TextUtils.isEmpty(tmpDev.getUid())) {
            intent.putExtra("uid", tmpDev.getUid());
        } else if (event != null && event.getUid() != null) {
            intent.putExtra("uid", event.getUid());
        }
        intent.putExtra("is4G", true);
        intent.putExtra("isBle", true);
        if (event != null) {
            if (event.eid != null) {
                intent.putExtra("eid", event.eid);
                LogUtils.dTag(TAG, " goto RedcardPage isNoAdd: " + isNoAdd + ",event_id=" + event.event_id + "，" +
                        "btGattStep=" + BleManager.btGattStep + ",eid=" + event.eid);
            }
            if (event.profiles != null && !event.profiles.isEmpty()) {
                intent.putExtra("profile_code", event.profiles.get(0).profile_code);
                intent.putExtra("iccid", event.profiles.get(0).iccid);
                intent.putExtra("event_ac_code", event.profiles.get(0).lpa_str);
            }
        }
        intent.putExtra("isNoAdd", isNoAdd);
        startActivity(intent);
    }

    //离线设备去配置WiFi
    private void gotoSettingOfflineWifi(String uid) {
        // A uid of six characters or fewer is replaced by the full uid of the matching listed
        // device when one exists. The active BLE scan is stopped after navigation.
        if (uid == null) return;
        LogUtils.dTag(TAG, "gotoSettingOfflineWifi getUid: " + uid);
        if (uid.length() <= 6) {
            Device tmpDev = DeviceManagerment.getDeviceFromDeviceList(uid);
            if (tmpDev != null && tmpDev.getUid() != null) {
                uid = tmpDev.getUid();
            }
        }
        ARouter.getInstance().build("/device/offline_wifi")
                .withBoolean("isBle", true)
                .withBoolean("is4G", false)
                .withString("uid", uid)
                .navigation();
        if (mShareViewModel != null) {
            //关闭主动搜索
            mShareViewModel.stopBleScan();
        }
    }

    //离线原因跳去网络设置页
    private void gotoBaseSetting(Device device) {
        // Opens offline network settings with the device uid and ICCID.
        ActivityManager.isFinishMainActivity = false;
        Intent intent = new Intent();
        intent.putExtra("device_uid", device.getUid());
        intent.putExtra("iccid", device.deviceInfo.iccid);
        intent.setClass(requireActivity(), OfflineSettingActivity.class);
        requireActivity().startActivity(intent);
    }

    //离线原因跳去流量支付页
    private void gotoDevicePay(Device device) {
        // A short uid is swapped for the listed full uid, and devIccid is filled from that device
        // if it was empty. With a full uid, the device's own data-plan page opens with isNoAdd
        // true. A uid still six characters or shorter opens the generic plan page.
        if (device == null) return;
        LogUtils.iTag(TAG, "gotoDevicePay  uid: " + device.getUid());
        String uid = device.getUid();

        if (uid.length() <= 6) {//短UID换成长UID
            Device tmpDev = DeviceManagerment.getDeviceFromDeviceList(uid);
            if (tmpDev != null && tmpDev.getUid() != null) {
                uid = tmpDev.getUid();
                //获取iccid
                if (TextUtils.isEmpty(viewModel.devIccid)) {
                    viewModel.devIccid = tmpDev.deviceInfo.iccid;
                }
            }
        }
        int type = 1;
        if (uid.length() > 6) {
            PayTrackUtil.INSTANCE.trackPayEntryClick("no_bound_traffic", "no_bound_device","offline_reason_no_bound_traffic", "pay_service_select", uid, viewModel.devIccid,null,null);
            ARouter.getInstance().build("/pay/main/data_plan").withString("uid", uid)
                    .withString("iccid", viewModel.devIccid)
                    .withString("name", device.deviceInfo.nickName)
                    .withBoolean("isNoAdd", true)
                    .withInt("PAY_TYPE", type)
                    .navigation();
        } else {
            PayTrackUtil.INSTANCE.trackPayEntryClick("traffic","offline_reason","offline_reason_traffic_recharge","pay_service_select",uid,null,null,null);
            ARouter.getInstance().build("/pay/main/data_plan").withInt("PAY_TYPE", type).navigation();
        }
    }

    //网络设置跳去网络诊断页
    private void gotoBleFailCheck(Device device) {
        // Battery from 1 to 20 counts as low power; 0 is treated as unknown. For example, 20 is
        // low and 0 is not.
        int lowPower = device.deviceInfo.battery;
        boolean isLowPower = false;
        if (lowPower > 0 && lowPower <= 20) {
            isLowPower = true;
        }
        ARouter.getInstance().build("/device/ble_fail_check")
                .withString("uid", device.getUid())
                .withBoolean("is4G", device.deviceInfo.is4GDevice)
                .withBoolean("isBle", true)
                .withInt("device_state", device.deviceInfo.net_status)
                .withBoolean("isNoAdd", true).withBoolean("is_low_power", isLowPower)
                .withString("is_from_page", "form_main_page")
                .navigation();
    }

    //分享
    private void gotoShare(final Device device) {
        // Opens the share screen for this device uid.
        String shareUid = device.getUid();
        Intent intent = new Intent();
        intent.setClass(requireActivity(), ShareMainActivity.class);
        intent.putExtra("uid", shareUid);
        startActivity(intent);
    }


    //设备排序
    private void gotoSortDevice() {
        Intent intent = new Intent();
        intent.setClass(requireActivity(), DeviceSortingActivity.class);
        startActivity(intent);
    }

    //本地回放
    private void gotoLocalList() {
        ActivityManager.isFinishMainActivity = false;
        startActivity(new Intent(getActivity(), LocalListActivity.class));
    }

    private void gotoDeviceHelp(Device device) {
        Intent intent = new Intent();
        if (device != null && device.getUid() != null) {
            intent.putExtra("uid", device.getUid());
        }
        intent.setClass(getActivity(), AddevGuideUidActivity.class);
        startActivity(intent);
    }


    private void initAddDeviceButton(TextView tvAdd) {
        // The app-variant flag is read once here and captured in the listener, so the button
        // either opens the QR scanner or the add-device flow.
        boolean isUcon = UbiaAppUtils.isUcon();
        tvAdd.setText(R.string.main_device_add);
        tvAdd.setOnClickListener(v -> onAddDeviceButtonClick(isUcon, v));
    }

    private void gotoPay(Device device, int type) {
        // Type 4 uses the cloud route and tracks as "cloud"; every other type uses the data-plan
        // route and tracks as "traffic". Dialogs are closed after the navigation call.
        String srouterPath = "/pay/main/data_plan";
        if (type == 4) {
            srouterPath = "/pay/main/ai_cloud";
        }

        ARouter.getInstance().build(srouterPath).withString("uid", device.getUid())
                .withString("iccid", device.deviceInfo.iccid)
                .withString("name", device.deviceInfo.nickName)
                .withInt("PAY_TYPE", type)
                .navigation();
        String orderType;
        if(type == 4){
            orderType = "cloud";
        }else{
            orderType = "traffic";
        }
        PayTrackUtil.INSTANCE.trackPayEntryClick(orderType, "home_device_cell", "home_device_cell_cloud","pay_service_select",device.getUid(),null,null,null);
        dissmissAllDialog();
    }



    private void initFootView() {
        // Inflates a new footer view on each call and attaches it to the adapter when one exists;
        // verifyCameraLimit relies on this to rebuild the footer after the empty layout was shown.
        View addDevice = getActivity().getLayoutInflater().inflate(R.layout.camera_list_foot, null);
        addDeviceFootView = addDevice;
        TextView tvAdd = addDevice.findViewById(R.id.tv_main_add);
        initAddDeviceButton(tvAdd);

        TextView tvGuide = addDevice.findViewById(R.id.tv_main_guide);
        tvGuide.setOnClickListener(v -> gotoDeviceHelp(null));

        relayLayoutView = addDeviceFootView.findViewById(R.id.ll_relay_router);
        if (null != mDevListAdapter) {
            mDevListAdapter.setFooterView(addDeviceFootView);
        }
    }

    private void initFootViewEmpty() {
        // Unlike initFootView this reuses the footer already inside the empty layout; it only
        // rebinds its buttons.
        addDeviceFootView_empty = binding.emptyLl.findViewById(R.id.camera_list_foot);
        TextView tvAdd = addDeviceFootView_empty.findViewById(R.id.tv_main_add);
        initAddDeviceButton(tvAdd);

        TextView tvGuide = addDeviceFootView_empty.findViewById(R.id.tv_main_guide);
        tvGuide.setOnClickListener(v -> gotoDeviceHelp(null));

        relayLayoutView_empty = addDeviceFootView_empty.findViewById(R.id.ll_relay_router);
    }

    /**
     * Clickable "see more" span: opens the terms page in the web helper, and draws the text blue
     * and underlined.
     */
    public class ProtocolSpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {

            String url = String.format(getString(R.string.comm_term_service_url), "xegapro");
            ARouter.getInstance().build("/my/WebHelper")
                    .withString("url", url)
                    .withString("title", getString(R.string.login_register_protocol_title_1))
                    .navigation();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(Color.BLUE);
            ds.setUnderlineText(true);
        }
    }

    private void initTopHint() {
        // When the line count is already known (isFastInitTopHint), a text over two lines is cut
        // to two with the expand button; otherwise the "see more" suffix becomes a link. When the
        // count is not known yet, a one-shot global layout listener does the same work. Example:
        // content "Update tonight" (14 characters) plus the suffix puts the span from 14 to 14
        // plus the suffix length.
        notice_expand.setTag(R.id.edit_key, false);
        String protocolTx = getString(R.string.comm_see_more);
        notice_context.setMovementMethod(null);
        notice_context.setEllipsize(TextUtils.TruncateAt.END);
        String content = this.viewModel.noticesData.getContent();

        if (!TextUtils.isEmpty(this.viewModel.noticesData.getDetail_url())) {
            notice_context.setText(content + protocolTx);
        } else {
            notice_context.setText(content);
        }
        if (this.viewModel.isFastInitTopHint) {
            notice_context.setVisibility(View.VISIBLE);
            // getLineCount is only meaningful after a layout pass, which is why the else branch
            // waits for one.
            int count = notice_context.getLineCount();
            LogUtils.dTag(TAG, "count ====== " + count);
            if (notice_context.getLineCount() > 2) {
                notice_expand.setVisibility(View.VISIBLE);
                notice_context.setMaxLines(2);
            } else {
                SpannableStringBuilder spStr = new SpannableStringBuilder(content + protocolTx);
                int start = content.length();
                int end = start + protocolTx.length();
                spStr.setSpan(new ProtocolSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                notice_context.setMovementMethod(LinkMovementMethod.getInstance());
                notice_context.setMaxLines(Integer.MAX_VALUE);
                notice_context.setEllipsize(TextUtils.TruncateAt.END);
                notice_context.setMovementMethod(LinkMovementMethod.getInstance());
                notice_context.setHighlightColor(UbiaApplication.getInstance().getResources().getColor(R.color.transparent));
                notice_context.setText(spStr);

                notice_expand.setVisibility(View.GONE);
            }
        } else {
            // Line count is only known after layout
            myOnGlobalLayoutListener = () -> onTopHintLayout(content, protocolTx);

            notice_context.getViewTreeObserver().addOnGlobalLayoutListener(myOnGlobalLayoutListener);
        }
    }

    private void initViewId(View view) {
        // Binds views. The unread badge is set from the cached response before any network result
        // arrives. The demo play icon and click are removed for system languages other than
        // English and Chinese, and for some app variants.
        mDevListView = binding.list;
        rightIco = binding.detailTitleDev.rightImage;
        right_ll = binding.detailTitleDev.rightLl;
        updateMessageUnreadBadge(MessageUnreadManager.INSTANCE.getCachedResponse());
        addButtonTv = binding.cameraListFoot.tvMainAdd;
        addGuideTv = binding.cameraListFoot.tvMainGuide;
        homeLl = binding.detailTitleDev.llHomeAddr;
        swipeRefreshLayout = binding.swipeRefreshLayout;
        loadPb = binding.loadPb;
        etSearch = binding.etSearch;
        tvSearchCancel = binding.tvSearchCancel;
        icTxtCancel = binding.icTxtCancel;
        notice_cancel = binding.noticeCancel;
        notice_context = binding.noticeContext;
        notice_expand = binding.noticeExpand;
        ll_notice = binding.llNotice;
        binding.cameraListDemo.rlDemoView.setOnClickListener(demoLlOnClickListener);
        ImageView imgPlay = view.findViewById(R.id.iv_main_play);
        if ((!LanguageUtils.getSystemLanguage().getLanguage().equals("en") && !UbiaUtil.isLanguageCns()) || UbiaAppUtils.isUCon() || UbiaAppUtils.isXegaPro()) {
            imgPlay.setVisibility(View.GONE);
            binding.cameraListDemo.rlDemoView.setOnClickListener(null);
        }
    }

    /**
     * Checks four dialogs in order. The first one showing gets a dismiss listener that re-queues
     * the BLE list popup, and true is returned so the caller finishes its popup task now. Setting
     * the listener replaces any dismiss listener already on that dialog.
     */
    private boolean isAnotherDialogOnShowing() {
        if (routerListDialog != null && routerListDialog.isShowing()) {
            LogUtils.dTag(TAG, " show RepairListDialog but \u5df2\u7ecf\u5f39\u51fa\u9009\u62e9\u8def\u7531\uff0c\u4e0d\u518d\u5f39\u51fa\u9009\u62e9\u8bbe\u5907 return");
            routerListDialog.setOnDismissListener(dialog -> onDismissReAddDialog1(dialog));
            return true;
        }
        if (tipsOfflineDialog != null && tipsOfflineDialog.isShowing()) {
            LogUtils.dTag(TAG, " show RepairListDialog  but tipsOfflineDialog.isShowing() return");
            tipsOfflineDialog.setOnDismissListener(dialog -> onDismissReAddDialog2(dialog));
            return true;
        }
        if (linkAccountTipDialog != null && linkAccountTipDialog.isShowing()) {
            LogUtils.dTag(TAG, " show RepairListDialog  but linkAccountTipDialog.isShowing return");
            linkAccountTipDialog.setOnDismissListener(dialog -> onDismissReAddDialog3(dialog));
            return true;
        }
        if (tipsDialog != null && tipsDialog.isShowing()) {
            LogUtils.dTag(TAG, " show RepairListDialog  but tipsDialog showing return");
            tipsDialog.setOnDismissListener(dialog -> onDismissReAddDialog4(dialog));
            return true;
        }
        return false;
    }

    /**
     * Static accessor so anonymous classes can log with this instance's tag.
     */
    public static String getLogTag(MainCameraFragment fragment) {
        return fragment.TAG;
    }

    private void onSmallRechargeTipClick(View view) {
        tipsDialog.dismiss();
    }

    private void onBleEsimIndexUpdating() {
        dismissWaitDialog();
        getHelper().showMessage(getString(R.string.pay_the_update_process_is_in_progress));
    }

    private void onEsimOfflineRepairChecked(Device device, MainCameraViewModel.EsimRegionRepairResult result) {
        // Ignore results that arrive after the page left or another device was selected
        if (isAdded() && isResumed() && viewModel.selBleDevice == device) {
            dismissWaitDialog();
            // error_state may have changed during the query; the whole repair check is then re-run
            // for the new state.
            if (device.deviceInfo.error_state != 6) {
                LogUtils.iTag(TAG, "[EsimRegionOffline] recheck changed error_state=" + device.deviceInfo.error_state
                        + ",uid=" + device.getUid());
                checkRepairDeviceState(device);
                return;
            }
            EsimRegionRepairPolicy.Decision decision = result.decision;
            LogUtils.iTag(TAG, "[EsimRegionOffline] route uid=" + device.getUid() + ",action=" + decision.action
                    + ",target=" + decision.countryIso + ",reuseDeviceInfo=" + result.deviceInfoReady);
            EsimRegionRepairPolicy.Action action = decision.action;
            if (action == EsimRegionRepairPolicy.Action.UNSUPPORTED) {
                showEsimRegionUnsupportedDialog(device, decision.supportedCountryNames);
            } else if (action == EsimRegionRepairPolicy.Action.SWITCH_COUNTRY) {
                showEsimSwitchCountryDialog(device, decision);
            } else {
                continueEsimOfflineRepair(device, result.deviceInfoReady);
            }
            return;
        }
        LogUtils.iTag(TAG,
                "[EsimRegionOffline] ignore result: page inactive or selected device changed, uid=" + device.getUid());
    }

    /**
     * Success queries bind issues with the uid and ICCID read over BLE; failure shows the no-data
     * dialog.
     */
    private void onFourPlanUsedUpInfoResult(BleDeviceInfoTask.Result result) {
        if (result.isSuccess()) {
            viewModel.checkBindIssue(result.getData().getUid(), result.getData().getIccid());
        } else {
            dismissDialog();
            show4GNoFlow(null);
        }
    }

    /**
     * Success checks the card information for repair. Failure clears the repair flag and publishes
     * false, which onBleDeviceInfoFinished turns into the no-data dialog.
     */
    private void onFourPlanUsedUpRepairInfoResult(BleDeviceInfoTask.Result result) {
        if (result.isSuccess()) {
            viewModel.checkRepairCardInfo(result.getData());
        } else {
            viewModel.isNeedGetInfoFromListRepair = false;
            viewModel.getBleDeviceInfoFinishData.setValue(Boolean.FALSE);
        }
    }

    /**
     * Success continues with the eSIM card info request; failure opens the fail-check page.
     */
    private void onNoBindEsimUpdateInfoResult(Device device, BleDeviceInfoTask.Result result) {
        if (result.isSuccess()) {
            viewModel.startGetRedTeaCardInfo();
        } else {
            dismissDialog();
            gotoBleFailCheck(device);
        }
    }

    private void onResetBleDeviceListDialog(boolean pull, int flag) {
        resetBleDeviceListDialog(pull, flag);
    }

    private static void onRepairListDialogDismiss(PopupFinishCallback callback, DialogInterface dialog) {
        callback.onFinish();
    }

    /**
     * Popup task body. If the dialog is already open, it is refreshed and the method returns. If
     * another dialog is showing, the task finishes now and that dialog's dismiss re-queues this
     * popup. A null dialog (blocked or both lists empty) also finishes the task. Otherwise the
     * task finishes when the dialog is dismissed.
     */
    private void onShowBleDeviceListDialog(boolean pull, int flag, Activity activity, PopupFinishCallback callback) {
        if (bleListDialog != null && bleListDialog.isShowing()) {
            resetBleDeviceListDialog(pull, flag);
            return;
        }
        if (isAnotherDialogOnShowing()) {
            callback.onFinish();
            return;
        }
        Dialog dialog = showChoiseRepairListDialog();
        if (dialog == null) {
            callback.onFinish();
        } else {
            dialog.setOnDismissListener(di -> onRepairListDialogDismiss(callback, di));
        }
    }

    private void onCheckTypeTipClick(View view) {
        tipsDialog.dismiss();
    }

    private void enableBleDialogShowing() {
        if (mShareViewModel != null) {
            mShareViewModel.isCanShowBleDialog = true;
        }
    }

    /**
     * Success evaluates the eSIM state from the BLE data; failure opens the fail-check page.
     */
    private void onBle2ConnectInfoResult(Device device, BleDeviceInfoTask.Result result) {
        if (result.isSuccess()) {
            checkESimInfoState(true);
        } else {
            dismissDialog();
            gotoBleFailCheck(device);
        }
    }

    private static void connectGattDevice(Device device) {
        BleManager.connectGattDevice(device.getUid());
    }

    /**
     * The wait dialog was only shown for GATT devices, so only they dismiss it here.
     */
    private void onRelayInfoNamePageReady(Device device) {
        if (device.bleType == Device.BLE_TYPE_GATT) {
            dismissDialog();
        }
        gotoAddRelayInfoNamePageActing(device);
    }

    private static void onNotifyTipCancelClick(View view) {}

    private void onNotifyTipConfirmClick(View view) {
        // A helper instance is created before the static call that opens the system notification
        // settings.
        new IntentUtils(getActivity());
        IntentUtils.goNotificationSetting(getContext());
    }

    private static void onNotifyTipDialogDismiss(PopupFinishCallback callback, DialogInterface dialog) {
        callback.onFinish();
    }

    /**
     * Popup task body: any earlier notify tip is replaced, and the task finishes when this one is
     * dismissed.
     */
    private void showNotifyTipDialog(Activity activity, PopupFinishCallback callback) {
        if (tipsNotifyDialog != null && tipsNotifyDialog.isShowing()) {
            tipsNotifyDialog.dismiss();
        }
        tipsNotifyDialog = DialogUtil.getInstance().showCommTipDialog(getContext(), null,
                getString(R.string.comm_notify_tip), getString(R.string.comm_cancel),
                getString(R.string.comm_notify_tip_yes),
                view -> onNotifyTipCancelClick(view), view -> onNotifyTipConfirmClick(view));
        tipsNotifyDialog.setOnDismissListener(dialog -> onNotifyTipDialogDismiss(callback, dialog));
    }

    /**
     * Runs on a pool thread. Low-power pet recorders open their own page with the work mode. A
     * missing database id (0) is looked up by uid before the preview opens. Exceptions are caught
     * and printed, so a failure just leaves the user on the list.
     */
    private void openLivePage(Device device) {
        try {
            DeviceInfo deviceInfo = device.deviceInfo;
            if (DeviceUtil.isPetRecorder(deviceInfo) && deviceInfo.is_low_power) {
                int petWorkMode = PlayerUtils.getPetWorkMode(deviceInfo.pet_monitor_work_mode);
                LogUtils.dTag(TAG, "goto PetRecorderLowPowerActivity petMode=" + petWorkMode);
                ARouter.getInstance().build("/player/petRecorder/lowPower").withString("device_uid", deviceInfo.UID)
                        .withInt("sit_walk_mode", petWorkMode).navigation();
                return;
            }
            if (deviceInfo.DBID == 0L) {
                deviceInfo.setDBID(new DeviceDB(getActivity()).getDBIDbyUID(deviceInfo.UID));
            }
            ActivityManager.isFinishMainActivity = false;
            LogUtils.dTag(TAG, "goto LiveActivity");
            ARouter.getInstance().build("/player/live/activity/preview").withString("device_uid", deviceInfo.UID)
                    .withBoolean("isUnlockScreen", false).navigation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the latest precheck is handled, and only while the view is at least started. Success
     * passes the BLE data to the region interceptor through the normal path. On failure, an
     * eligible eSIM device with a region-related net_status and a supported phone country opens
     * the region interceptor directly. Any other failure continues without a region check.
     */
    private void onAddPrecheckResult(int generation, Device device, BleDeviceInfoTask.Result result) {
        // Only the latest precheck is handled, and only while the view is at least started
        if (generation == addPrecheckGeneration && isAdded()
                && getViewLifecycleOwner().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            addPrecheckRunning = false;
            dismissDialog();
            LogUtils.iTag(TAG,
                    "home add BLE precheck success=" + result.isSuccess() + ",error=" + result.getErrorCode());
            if (result.isSuccess()) {
                gotoSetDeviceInfo(device, false, result.getData());
            } else if (EsimRegionAddInterceptor.isEligible(device)
                    && EsimRegionAddInterceptor.isError(device.deviceInfo.net_status)
                    && EsimRegionAddInterceptor.isSupportedPhoneCountry(getActivity())) {
                EsimRegionAddInterceptor.open(getActivity(), device, "form_main_page", null);
            } else {
                gotoSetDeviceInfo(device, true);
            }
        }
    }

    /**
     * Callback for the region interceptor: continues with regionChecked true so the interceptor is
     * not entered again.
     */
    private void gotoSetDeviceInfoWithoutPrecheck(Device device) {
        gotoSetDeviceInfo(device, true);
    }

    private void onAddPrecheckLoadingCancel() {
        addRegionInterceptor.cancel("user_cancel_loading");
    }

    private void showAddPrecheckLoading() {
        showWaitDialog(0, null, () -> onAddPrecheckLoadingCancel());
    }

    /**
     * Double clicks are ignored; the app-variant flag chooses the scanner or the add-device flow.
     */
    private void onAddDeviceButtonClick(boolean isUcon, View view) {
        if (UbiaUtil.isDoubleClick()) {
            return;
        }
        if (isUcon) {
            gotoScanCapture();
        } else {
            gotoAddDevice();
        }
    }

    /**
     * Applies a database-loaded list, then refreshes the adapter and the footer or empty state.
     */
    private void applyDbSortedDeviceList(List<Device> targetDeviceList, List<Device> sortedDeviceList) {
        if (!applySortedDeviceList(targetDeviceList, sortedDeviceList)) {
            return;
        }
        refreshAdapter();
        verifyCameraLimit();
    }

    /**
     * Runs off the main thread. It reads the devices from the database and, when any exist, sorts
     * them and posts the copy to the UI thread. The shared list reference is captured now so
     * applySortedDeviceList can detect a later swap.
     */
    private void loadCameraFromDB() {
        viewModel.getDeviceFormDatabase();
        if (DeviceManagerment.DeviceList.size() > 0) {
            List<Device> list = viewModel.resetSortDeviceList();
            List<Device> sortDeviceList = DeviceManagerment.sortDeviceList;
            uiHandler.post(() -> applyDbSortedDeviceList(sortDeviceList, list));
        }
    }

    private void runLoadCameraFromDB() {
        viewModel.runForDeviceListSession(() -> loadCameraFromDB());
    }

    private void refreshSortedList() {
        refreshAdapter();
        onSearchCancel();
    }

    /**
     * Handles integer RxBus events. The live-refresh, pay-success, free-trial and work-mode codes
     * reload from the server while the list page is visible; otherwise the global isGetDeviceList
     * flag is set so the next onResume reloads. The sort code only refreshes while visible and is
     * otherwise dropped. Any other code does nothing.
     */
    private void onRefreshEvent(Integer integer) {
        LogUtils.iTag(TAG, "LIVEVIEW_REFRESH_EVENT " + integer + ",isOnListPage=" + viewModel.isOnListPage);
        if (ConstantsEvent.LIVEVIEW_REFRESH_EVENT != integer.intValue()
                && ConstantsEvent.LIVECLOUDLIST_REFRESH_EVENT_PAY_SUCCESS != integer.intValue()
                && ConstantsEvent.LIVECLOUDLIST_REFRESH_EVENT_FREE_TRIAL_SUCCESS != integer.intValue()
                && ConstantsEvent.LIVEVIEW_REFRESH_WORKMODE != integer.intValue()) {
            if (ConstantsEvent.DEVICELIST_REFRESH_SORT_EVENT == integer.intValue()
                    && viewModel.isOnListPage
                    && ((MainActivity) getActivity()).isActivityRunning) {
                uiHandler.post(() -> refreshSortedList());
            }
        } else if (getActivity() != null && viewModel.isOnListPage
                && ((MainActivity) getActivity()).isActivityRunning) {
            viewModel.loadMyCameraListFromWebServer();
        } else {
            // Reload later when the list page is visible again
            UbiaApplication.isGetDeviceList = true;
        }
    }

    private void onWaitDialogState(Boolean show) {
        if (show) {
            showWaitDialog();
        } else {
            dismissDialog();
        }
    }

    private void applyRefreshedDeviceList(List<Device> targetDeviceList, List<Device> sortedDeviceList) {
        if (!applySortedDeviceList(targetDeviceList, sortedDeviceList)) {
            return;
        }
        refreshAdapter();
    }

    private void sortDeviceListInSession() {
        DeviceManagerment.setRouterListsPtzState();
        final List<Device> notSortDeviceList = viewModel.resetSortDeviceList();
        final List<Device> deviceList = DeviceManagerment.sortDeviceList;
        uiHandler.post(() -> applyRefreshedDeviceList(deviceList, notSortDeviceList));
    }

    private void runSortDeviceListInSession() {
        viewModel.runForDeviceListSession(() -> sortDeviceListInSession());
    }

    /**
     * true re-sorts on the thread pool and reapplies the list; false only notifies the adapter so
     * visible rows redraw.
     */
    private void onDeviceListRefreshAdapter(Boolean isOk) {
        if (!viewModel.isDeviceListSessionActive()) return;
        LogUtils.iTag(TAG, "DeviceList refresh Adapter isOk=" + isOk);
        if (isOk) {
            ThreadUtil.startInPool(() -> runSortDeviceListInSession());
        } else {
            refreshAdapterItem();
        }
    }

    /**
     * After a full list load, the adapter and footer are refreshed, customer-support data is asked
     * to refresh, and a pending eSIM pull event may be posted.
     */
    private void applySortedListAndRefresh(List<Device> deviceList, List<Device> notSortDeviceList) {
        if (!applySortedDeviceList(deviceList, notSortDeviceList)) return;
        refreshAdapter();
        verifyCameraLimit();
        RxBus.getDefault().post(new CustomerSupportRefreshEvent());
        checkShowEsimEventDialog();
    }

    private void sortDeviceListAndApply() {
        DeviceManagerment.setRouterListsPtzState();
        final List<Device> notSortDeviceList = viewModel.resetSortDeviceList();
        final List<Device> deviceList = DeviceManagerment.sortDeviceList;
        uiHandler.post(() -> applySortedListAndRefresh(deviceList, notSortDeviceList));
    }

    private void runSortDeviceListAndApply() {
        viewModel.runForDeviceListSession(() -> sortDeviceListAndApply());
    }

    /**
     * Ends the refresh spinner and wait dialog first, then sorts on the thread pool; nothing
     * happens once the session is over.
     */
    private void onDeviceListRefreshed(Boolean isFromNet) {
        if (!viewModel.isDeviceListSessionActive()) return;
        dismissDialog();
        stopRefresh();

        LogUtils.iTag(TAG, "DeviceList refresh Adapter isFromNet=" + isFromNet + ",DeviceList.size=" + DeviceManagerment.DeviceList.size());
        ThreadUtil.startInPool(() -> runSortDeviceListAndApply());
    }

    private void onRefreshShowNotice(Boolean isOk) {
        showNoticeTipDialog();
    }

    /**
     * Only logs whether the share badge event was the show code.
     */
    private void onShareNotificationEvent(ShareNotificationReceiveEvent shareUpdata) {
        if (null != shareUpdata) {
            LogUtils.iTag(TAG, "shate Event  show=" + (shareUpdata.getStatus() == ConstantsEvent.MAIN_BADGE_SHOW_EVENT_4));
        }
    }

    /**
     * Counts valid items that have share details. Exactly one opens the accept-share dialog for
     * it; two or more queue a single multi-share tip instead. Example: three items, two of them
     * valid with details, queue the multi-share tip.
     */
    private void onNotificationListLoaded(List<ResultNotificationDetail.NotificationItem> mInfoForNotficationMessage) {
        int checkCount = 0;
        if (null != mInfoForNotficationMessage && mInfoForNotficationMessage.size() > 0) {
            for (ResultNotificationDetail.NotificationItem item : mInfoForNotficationMessage) {
                if (item.getIs_valid() && item.getShare_detail() != null) {
                    checkCount++;
                }
            }
            if (checkCount == 1) {
                for (ResultNotificationDetail.NotificationItem item : mInfoForNotficationMessage) {
                    if (item.getIs_valid() && null != item.getShare_detail()) {
                        showVerifyShareDeviceDialog(item.getShare_detail().getFrom_account(), item.getShare_detail().getDevice_name(), item.getShare_detail().getShare_id(), item.getShare_detail().getFrom_name());
                    }
                }
            } else if (checkCount > 1) {
                showMoreNotification();
            }
        }
    }

    private void onTopHintChanged(Boolean isOk) {
        initTopHint();
    }

    /**
     * A null item switches to the customer tab. A device still in the account list opens a regular
     * chat with the issue and invitation flags; otherwise a temporary chat opens.
     */
    private void onImGroupItemClick(ResultImGroupsItem item) {
        if (item != null) {
            if (DeviceManagerment.getDeviceFromDeviceList(item.getDevice_uid()) != null) {
                IMUtil.goToChat(getActivity(), viewModel.getFullDeviceUid(item.getDevice_uid()), item.getOpenim_group_id(), item.getImTitle(), !item.isIs_submitted_issue(), "InvitationComment".equals(item.getGroup_type()));
            } else {
                IMUtil.goToTemporaryChat(getActivity(), viewModel.getFullDeviceUid(item.getDevice_uid()), item.getOpenim_group_id(), item.getImTitle(), !item.isIs_submitted_issue());
            }
        } else {
            ((MainActivity) requireActivity()).switchTabPage("customer");
        }
    }

    private static void onPayPlanClick(OfflineReason entity, View v) {
        PayTrackUtil.INSTANCE.trackPayEntryClick("traffic", "offline_reason", "offline_reason_traffic_recharge", "pay_service_select", entity.getUid(), null, null, null);
        ARouter.getInstance().build("/pay/main/data_plan").withString("uid", entity.getUid()).withString("iccid", entity.getIccid()).withString("name", entity.getNickName()).withBoolean("isNoAdd", false).withInt("PAY_TYPE", 1).navigation();
    }

    private void onAfterSalesClickFor4G(String uid, OfflineReason entity, View v) {
        viewModel.getIMGroup(uid, entity.getNickName(), "AfterSales");
    }

    private void onAfterSalesClickForPlain(String uid, OfflineReason entity, View v) {
        viewModel.getIMGroup(uid, entity.getNickName(), "AfterSales");
    }

    private void onFaultGuideClick(Device device, View v) {
        Intent intent = new Intent(getActivity(), FaultGuideActivity.class);
        intent.putExtra("uid", device.getUid());
        startActivity(intent);
    }

    private void onContactAfterSalesClick(String uid, OfflineReason entity, View v) {
        viewModel.getIMGroup(uid, entity.getNickName(), "AfterSales");
    }

    /**
     * Ignored when the page is gone or the activity is finishing. Only statuses 1 and 3 pop up.
     * Status 3 offers recharge. Status 1 offers contact for devices not in the list and for 4G
     * devices, and the fault-guide dialog for other listed devices. Any earlier offline dialog is
     * closed first so only one remains.
     */
    private void onOfflineReasonChanged(OfflineReason entity) {
        if (!isAdded() || getView() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
            return;
        }
        if (entity.getStatus() != 1 && entity.getStatus() != 3) {// Only necessary scenarios will pop up
            return;
        }
        dismissOfflineReasonDialog();
        final String fullUid = viewModel.getFullDeviceUid(entity.getUid());
        if (entity.getStatus() == 3) {
            tipsOfflineDialog = DialogUtil.getInstance().showCommTipDialog(getContext(), getString(R.string.comm_offline_reason), entity.getReason(), getString(R.string.comm_ok), getString(R.string.comm_setting_4g_recharge), null, v -> {
                onPayPlanClick(entity, v);
            });
        } else if (entity.getStatus() == 1) {
            Device device = DeviceManagerment.getDeviceFromDeviceList(entity.getUid());
            if (device == null) {
                tipsOfflineDialog = DialogUtil.getInstance().showCommTipDialog(getContext(), getString(R.string.comm_offline_reason), entity.getReason(), getString(R.string.comm_ok), getString(R.string.comm_my_contact_us), null, v -> {
                    onAfterSalesClickFor4G(fullUid, entity, v);
                });
            } else if (DeviceUtil.is4GDevice(device.deviceInfo)) {
                tipsOfflineDialog = DialogUtil.getInstance().showCommTipDialog(getContext(), getString(R.string.comm_offline_reason), entity.getReason(), getString(R.string.comm_ok), getString(R.string.comm_my_contact_us), null, v -> {
                    onAfterSalesClickForPlain(fullUid, entity, v);
                });
            } else {
                tipsOfflineDialog = DialogUtil.getInstance().showOfflineFaultDialog(getContext(), entity.getReason(), v -> {
                    onFaultGuideClick(device, v);
                }, v -> {
                    onContactAfterSalesClick(fullUid, entity, v);
                });
            }
        }
    }

    /**
     * One-shot: the flag is cleared before navigating, so a repeated LiveData value does not open
     * the page twice.
     */
    private void onRelayUidEvent(Device device) {
        LogUtils.iTag(TAG, "gotoRelayUidEventData isNeedGotoRelayPage: " + viewModel.isNeedGotoRelayPage);
        if (viewModel.isNeedGotoRelayPage == true) {
            viewModel.isNeedGotoRelayPage = false;
            gotoAddRelayInfoNamePage(device);
        }
    }

    private void onMessageUnreadEvent(MessageUnreadStatusEvent unreadEvent) {
        updateMessageUnreadBadge(unreadEvent.getUnreadStatus());
    }

    /**
     * msgData[0] is the dialog title and msgData[1] its content.
     */
    private void onClosePirDialogRequested(String[] msgData) {
        showClosePirDialog(msgData[0], msgData[1]);
    }

    /**
     * Runs only while the list page is visible and the activity running. On success, a card-origin
     * flag of 1 shows the variant-2 message, otherwise the recharge dialog opens for the listed
     * copy of the selected device. Failure shows the no-data dialog.
     */
    private void onBleDeviceInfoFinished(Boolean isOk) {
        if (viewModel.isOnListPage && ((MainActivity) getActivity()).isActivityRunning) {
            LogUtils.dTag(TAG, "getBleDeviceInfoFinishData  ");
            if (isOk) {
                if (viewModel.is4GCardNoFromUbia == 1) {
                    String tip = getString(R.string.main_your_sim_card_data_for_this_device_has_been_exhausted2);
                    showOfflineRepairReasonDialog(tip);
                } else if (viewModel.selBleDevice != null) {
                    Device findDevice = DeviceManagerment.getDeviceFromDeviceList(viewModel.selBleDevice.getUid());
                    if (findDevice != null) {
                        String tip = getString(R.string.main_your_sim_card_data_for_this_device_has_been_exhausted);
                        showOfflineRechagePayDialog(findDevice, tip);
                    }
                }
            } else {
                dismissDialog();
                show4GNoFlow(null);
            }
        }
    }

    /**
     * The isNeedGet4GCardInfo flag is reset even when the page is not visible, so a late result
     * cannot trigger the dialog later.
     */
    private void on4GCardServicesData(Boolean isOk) {
        if (viewModel.isOnListPage && ((MainActivity) getActivity()).isActivityRunning) {
            LogUtils.dTag(TAG, "get4GCardServicesData  ");
            if (isOk) {
                if (viewModel.isNeedGet4GCardInfo && viewModel.is4GCardNoFromUbia == 1) {
                    String tip = getString(R.string.main_your_sim_card_data_for_this_device_has_been_exhausted2);
                    showOfflineRepairReasonDialog(tip);
                }
            } else {
                show4GNoFlow(null);
            }
        }
        viewModel.isNeedGet4GCardInfo = false;
    }

    /**
     * Null data shows the no-data dialog; an unlimited-mode card opens customer help; any other
     * data shows nothing.
     */
    private void onBindIssueData(UbiaApiType_QueryDeviceBindIssueReplyData.Data mInfoForBindIssueData) {
        if (viewModel.isOnListPage && ((MainActivity) getActivity()).isActivityRunning) {
            LogUtils.dTag(TAG, "mInfoForBindIssueData  ");
            if (null != mInfoForBindIssueData) {
                if (null != mInfoForBindIssueData.is_unlimitmode_card && mInfoForBindIssueData.is_unlimitmode_card) {
                    showConstomerHelpDialog();
                }
            } else {
                show4GNoFlow(null);
            }
        }
    }

    private void onSmallRechargeData(Boolean isOk) {
        if (viewModel.isOnListPage && ((MainActivity) getActivity()).isActivityRunning) {
            LogUtils.dTag(TAG, "getSmallRechargeData  ");
            if (!isOk) {
                show4GNoFlow(null);
            } else {
                check4GCardSmallRechargeOk();
            }
        }
    }

    /**
     * While a repair plan check is pending, the result goes to checkRepair4GPlan and the flag is
     * cleared; otherwise data opens recharge and null opens the no-data dialog.
     */
    private void onDevicePlanServiceData(UbiaApiType_GetCardFlowPackagesV3ReplyData.Data tempData) {
        if (viewModel.isOnListPage && ((MainActivity) getActivity()).isActivityRunning) {
            LogUtils.dTag(TAG, "checkDevicePlanServiceData  ");
            if (viewModel.isCheck4GRepairPlan) {
                checkRepair4GPlan(null != tempData);
                viewModel.isCheck4GRepairPlan = false;
                return;
            }
            if (null != tempData) {
                showRechagePayDialog();
            } else {
                show4GNoFlow(null);
            }
        }
    }

    private void onDevicePlanIccidData(UbiaApiType_Card4gPackagesDevNoAddReplyData.Data data) {
        if (viewModel.isOnListPage && ((MainActivity) getActivity()).isActivityRunning) {
            LogUtils.dTag(TAG, "checkDevicePlanICCIDData  ");
            if (viewModel.isCheck4GRepairPlan) {
                checkRepair4GPlan(null != data);
                viewModel.isCheck4GRepairPlan = false;
                return;
            }
            // An ICCID result counts as valid only with a non-empty package list.
            if (null != data && null != data.packages && !data.packages.isEmpty()) {
                showRechagePayDialog();
            } else {
                show4GNoFlow(null);
            }
        }
    }

    /**
     * Handles a scanned BLE device. bind_status 1 marks a repair candidate: it must be in the
     * account list with a non-zero error_state, and it is kept in the saved repair store. This
     * happens before the ignore check, so tapping the offline row can still find it.
     * Already-listed devices with update code 2 do nothing while the dialog shows. Ignored uids
     * stop after that. The device is then added to its list, and the dialog opens only if the BLE
     * block is off and the list page is active; otherwise waitForShowBleDialog is set.
     */
    private void onBleDialogEvent(BleDialogEventBus mBleEventBus) {
        if (null != mBleEventBus.getDevice()) {
            Device tempDevice = mBleEventBus.getDevice();
            boolean isRepair = tempDevice.deviceInfo.bind_status == 1;
            boolean isIgnore = isRepair ? BleManager.isUidInIgnoreBleList_Repair(tempDevice.getUid()) : BleManager.isUidInIgnoreBleList_Add(tempDevice.getUid());

            int addIndex = -1;
            if (isRepair) {
                if (!DeviceManagerment.isDeviceListHasThisCamera(tempDevice.getUid())) // Cameras not in the list of original devices
                    return;

                if (tempDevice.deviceInfo.error_state == 0)
                    return;

                if (viewModel.isDeviceHasInBleRepairList(tempDevice)) {
                    if (mBleEventBus.isUpdata() == 2) {
                        // Already listed and the list dialog is showing: nothing to do
                        if (null != bleListDialog && bleListDialog.isShowing()) {
                            return;
                        }
                    }
                }

                if (viewModel.getDeviceFromSaveRepair(tempDevice) == null) {
                    viewModel.addDeviceToSaveRepairList(tempDevice);
                }
            } else {
                if (viewModel.isDeviceHasInBleAddList(tempDevice)) {
                    if (mBleEventBus.isUpdata() == 2) {
                        // Already listed and the list dialog is showing: nothing to do
                        if (null != bleListDialog && bleListDialog.isShowing()) {
                            return;
                        }
                    }
                }
            }

            if (isIgnore) return;
            // A removal since the last event may have put uids on the ignore lists, so the add
            // list is purged once and the flag cleared.
            if (BleManager.bleIgnoreChange) {
                viewModel.checkRemoveIgnoreDeviceFromAddList();
            }
            BleManager.bleIgnoreChange = false;

            if (isRepair) {
                addIndex = viewModel.addDeviceToRepairList(tempDevice);
                // A device in the repair list is taken out of the add list
                if (viewModel.isDeviceHasInBleAddList(tempDevice)) {
                    viewModel.removeIgnoreDeviceFromAddList(tempDevice.getUid());
                }
            } else {
                addIndex = viewModel.addDeviceToList(tempDevice);
            }

            if (null != mShareViewModel && !mShareViewModel.isCanShowBleDialog) {
                waitForShowBleDialog = true;
                return;
            }

            if (null == getActivity() || !((MainActivity) getActivity()).isActivityRunning
                    || (!viewModel.isOnListPage && UbiaApplication.mainTabIndex != 0)) {
                waitForShowBleDialog = true;
                return;
            }

            LogUtils.iTag(TAG, "BleDialogEventBus======== find:" + tempDevice.getUid() + "，isIgnore=" + isIgnore + "，isOnListPage:" + viewModel.isOnListPage
                    + "，TabIndex=" + UbiaApplication.mainTabIndex + ",isRepair=" + isRepair + ",isUpdata=" + mBleEventBus.isUpdata() + ",bleIgnoreChange=" + BleManager.bleIgnoreChange);
            checkShowBleDeviceListDialog(isRepair, addIndex);
        }
    }

    private void onSimTipRequested(String msgData) {
        showSimTip(msgData);
    }

    /**
     * With an event, the eSIM update dialog opens in mode 3 for the selected BLE device; without
     * one, the fail-check page opens.
     */
    private void onRedTeaCardPull(RedTeaCardPullEvent pullEvent) {
        dismissWaitDialog();
        if (pullEvent != null) {
            BleManager.currDevice = viewModel.selBleDevice;
            showEsimUpdataDialog(pullEvent, viewModel.selBleDevice, 3);
        } else {
            gotoBleFailCheck(viewModel.selBleDevice);
        }
    }

    private void onGotoLiveUid(String uid) {
        if (!TextUtils.isEmpty(uid)) {
            Device device = viewModel.getDeviceFromListAndRelay(uid);
            if (device != null) {
                gotoLive(device);
            }
        }
    }

    private void onT32AovRequested(String msgData) {
        if (!TextUtils.isEmpty(msgData)) {
            showT32AovGotoLiveDialog(msgData);
        }
    }

    private void onAddLocalFailRequested(Boolean showFail) {
        showAddLocalFail();
    }

    private void onStopRefreshRequested(Boolean enable) {
        stopRefresh();
    }

    private void onFootViewClick(View v) {
        if (UbiaUtil.isDoubleClick()) return;
        gotoplayProDemoVideo();
    }

    private void onFootViewEmptyClick(View v) {
        if (UbiaUtil.isDoubleClick()) return;
        gotoplayProDemoVideo();
    }

    /**
     * One-shot layout callback: it removes itself first, then marks the line count as known so
     * later initTopHint calls skip the wait. The arguments are the notice content and the "see
     * more" suffix, despite their names.
     */
    private void onTopHintLayout(String xegaproUrl ,String licence) {
        //进行顶部提示框的多行显示的处理
        notice_context.getViewTreeObserver().removeOnGlobalLayoutListener(myOnGlobalLayoutListener);
        viewModel.isFastInitTopHint = true;
        LogUtils.dTag(TAG,"count ====== "+notice_context.getLineCount());
        //行数不超过2时显示正常内容
        if(notice_context.getLineCount()>2){
            notice_expand.setVisibility(View.VISIBLE);
            notice_context.setMaxLines(2);
        }else{
            SpannableStringBuilder spannableString = new SpannableStringBuilder(xegaproUrl +licence);
            spannableString.setSpan(new ProtocolSpan(),xegaproUrl.length(),xegaproUrl.length()+licence.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            notice_context.setMovementMethod(LinkMovementMethod.getInstance());
            notice_context.setMaxLines(Integer.MAX_VALUE);
            notice_context.setEllipsize(TextUtils.TruncateAt.END);
            notice_context.setMovementMethod(LinkMovementMethod.getInstance());
            notice_context.setHighlightColor(UbiaApplication.getInstance().getResources().getColor(R.color.transparent));
            notice_context.setText(spannableString);
            notice_expand.setVisibility(View.GONE);
        }
    }

    private void onDismissReAddDialog1(DialogInterface dialog) {
        reAddDialogToTaskList();

    }

    private void onDismissReAddDialog2(DialogInterface dialog) {
        reAddDialogToTaskList();

    }

    private void onDismissReAddDialog3(DialogInterface dialog) {
        reAddDialogToTaskList();

    }

    private void onDismissReAddDialog4(DialogInterface dialog) {
        reAddDialogToTaskList();

    }

    /**
     * Routes a row tap by operation code. An index at or past the adapter count (the footer) only
     * resets the main-activity finish flag. The row object is re-fetched from the relay list or
     * the global list so the freshest copy is used and selected. Codes: 5 and 16 plan or payment,
     * 2 notifications, 8 network settings, 10 4G plan, 7 share, 4 offline help, 9 cloud playback,
     * 6 and 17 data query, 14 cloud purchase, 1 customer service, 11 relay online state, 12 relay
     * settings, 13 relay live, 15 re-enable notifications; anything else plays.
     */
    private void onDeviceItemSelected(View view, int OperateType, int listIndex) {
        if (UbiaUtil.isDoubleClick()) {
            return;
        }
        LogUtils.dTag(TAG, "SellectItem click position " + listIndex
                + ",getCount=" + mDevListAdapter.getCount()
                + ",DeviceList.size()=" + DeviceManagerment.DeviceList.size()
                + ",index=" + OperateType);

        if(listIndex >= mDevListAdapter.getCount()) {
            //重置isFinishMainActivity，避免第一次进去Activity退出APP
            ActivityManager.isFinishMainActivity = false;
            return;
        }

        Device selectDeviceHandle = mDevListAdapter.getDeviceList().get(listIndex);
        if (selectDeviceHandle == null) {
            LogUtils.eTag(TAG, "SellectItemClickListener click device == null ");
            return;
        }

        //中继路由从中继列表获取，其他设备从全局设备列表获取
        DeviceInfo listDeviceInfo = selectDeviceHandle.deviceInfo;
        if (listDeviceInfo != null && DeviceUtil.isRelayRouter(listDeviceInfo.deviceType)) {
            selectDeviceHandle = viewModel.getDeviceFromRelay(selectDeviceHandle.getUid());
        } else {
            selectDeviceHandle = DeviceManagerment.getDevice(selectDeviceHandle.getUid());
        }

        //异常情况处理
        if (selectDeviceHandle == null) {
            LogUtils.eTag(TAG, "SellectItemClickListener click device == null ");
            return;
        }

        //保存当前选中对象
        viewModel.selectedDevice = selectDeviceHandle;
        DeviceInfo currDeviceInfo = selectDeviceHandle.deviceInfo;
        viewModel.selectedListIndex = listIndex;

        switch (OperateType) {
            case 5:
            case 16:
                checkGotoPayOrShowPlan(selectDeviceHandle);
                break;
            case 2:
                gotoNotificationAlarm(view, selectDeviceHandle);
                break;
            case 8:
                gotoBaseSetting(selectDeviceHandle);
                break;
            case 10:
                //跳4G设置
                checkGoto4GPlan(selectDeviceHandle);
                break;
            case 7:
                //设备分享
                gotoShare(selectDeviceHandle);
                break;
            case 4:
                LogUtils.dTag(TAG, "click  ONLINE_STATE" +
                        " online_status= " + currDeviceInfo.status);
                //离线状态点击处理
                if (currDeviceInfo.status == 0) {
                    if (getActivity() != null) {
                        // 0 means BLE is on with permission, so a saved repair copy leads to the
                        // repair dialog; 2 or more means the activity already asked for BLE
                        // access, so nothing more happens; 1 falls through to the default offline
                        // help.
                        int permissionVal = ((MainActivity) getActivity()).checkBtPermissionStateOffline();
                        //蓝牙开启且有权限,检测此设备是否需要弹出蓝牙弹窗
                        if (permissionVal == 0) {
                            //获取蓝牙配网设备列表
                            Device bleDev = viewModel.getDeviceFromSaveRepair(selectDeviceHandle);
                            LogUtils.dTag(TAG, "click  ONLINE_STATE bleDev==null?" +
                                    (bleDev == null));
                            //是否为修复设备
                            if (bleDev != null) {
                                viewModel.selBleDevice = bleDev;
                                checkRepairDeviceState(bleDev);
                                return;
                            }
                            //2:无权限或蓝牙关闭 有弹窗
                        } else if (permissionVal >= 2) {
                            LogUtils.dTag(TAG, "click ONLINE_STATE " +
                                    " 无权限或蓝牙关闭 有弹窗");
                            return;
                            //1:无权限或蓝牙关闭 不弹窗 进入默认离线弹窗
                        } else if (permissionVal == 1) {
                            LogUtils.dTag(TAG, "click ONLINE_STATE " +
                                    " 无权限或蓝牙关闭 不弹窗 进入默认离线弹窗");
                        }
                    }

                    // 0x23 is type 35, a relay camera, which gets its own offline reason dialog
                    // instead of the diagnosis document.
                    if (currDeviceInfo.deviceType == 0x23) {
                        showRelayOfflineReason(selectDeviceHandle, getString(R.string.main_check_whether_the_cameras_power_supply_is_properly_connected));
                    } else {
                        //默认离线弹窗
                        viewModel.getDiagDoc(selectDeviceHandle);
                    }
                }
                break;
            case 9:
                gotoCloudPlayer(selectDeviceHandle);
                break;
            case 6:case 17:
                gotoFlowQuery(selectDeviceHandle);
                break;
            case 14:
                //跳转支付页面
                gotoPay(selectDeviceHandle, 4);
                break;
            case 1:
                //咨询客服
                if (!TextUtils.isEmpty(selectDeviceHandle.getUid())) {
                    viewModel.getIMGroup(selectDeviceHandle.getUid(), selectDeviceHandle.deviceInfo.nickName, "AfterSales");
                } else {
                    EventBus.getDefault().post(new SwitchMainPageEvent("customer"));
                }

                break;
            case 11:
                //在线状态
                boolean isOnline = viewModel.isRelayRouterOnline(selectDeviceHandle);
                LogUtils.dTag(TAG,".... onClick REALAY_ONLINE isOnline:"+isOnline);
                if (!isOnline) {
                    Device bleDevice = viewModel.getDeviceFromSaveRepair(selectDeviceHandle);
                    if (bleDevice != null && bleDevice.deviceInfo.error_state > 0) {
                        viewModel.selBleDevice = bleDevice;
                        checkRepairDeviceState(bleDevice);
                        return;
                    }

                    //默认离线弹窗
                    viewModel.getDiagDoc(selectDeviceHandle);
                }
                break;
            case 12:
                //设置
                LogUtils.dTag(TAG,".... onClick REALAY_SETTING");
                gotoRelayRouterPage(selectDeviceHandle, OperateType);
                break;
            case 13:
                //播放视频
                LogUtils.dTag(TAG,".... onClick REALAY_PLAY");
                gotoRelayLive(selectDeviceHandle, OperateType);

                break;
            case 15:
                if (PermissionUtil.hasUbiaPermission(currDeviceInfo, PermissionUtil.permission_recvmsg)) {
                    showOpenNotification(view, selectDeviceHandle, 0);
                }
                break;
            default:
                onClickGotoPlay(selectDeviceHandle);
                break;
        }
    }

    private void onDemoVideoClick(View view) {
        if (UbiaUtil.isDoubleClick()) {
            return;
        }
        gotoplayProDemoVideo();
    }

    private void dismissWaitOnResume() {
        dismissWaitDialog();
    }

    private void onResumeBleState(int state) {
        if (state == 0) {
            if (mShareViewModel != null && mShareViewModel.isCanShowBleDialog) {
                checkDelayShowBleDialog();
            }
        }
    }

    private void loadFamilyOnResume() {
        viewModel.getFamilyList();
    }

    private void refreshDynamicInfoOnResume() {
        viewModel.getDeviceDynamicInfo(null, true);
    }

    /**
     * Leaves search mode only if it was on, restoring the footer, title bar, keyboard and text;
     * the list and tab bar are reset in every case.
     */
    private void clearSearchAndRefresh() {
        if (isSearch) {
            binding.llSearch.setVisibility(View.GONE);
            if (!mDevListAdapter.isFooterVisible()) {
                mDevListAdapter.setFooterVisible(true);
            }
            binding.detailTitleDev.titleFather.setVisibility(View.VISIBLE);
            KeyboardUtils.hideSoftInput(etSearch);
            etSearch.setText("");
            isSearch = false;
        }
        resetDeviceListAndTabBar();
    }

    private static void onReAddDialogConfirm(PopupFinishCallback callback, DialogInterface dialog) {
        callback.onFinish();
    }


    /**
     * Popup task queued when another dialog was dismissed. Same rules as
     * onShowBleDeviceListDialog, except it does not check whether the list dialog is already open.
     */
    private void showReAddDialog(Activity activity, PopupFinishCallback callback) {
        if (isAnotherDialogOnShowing()) {
            callback.onFinish();
            return;
        }

        Dialog reAddDialog = showChoiseRepairListDialog();
        if (reAddDialog == null) {
            callback.onFinish();
        } else {
            reAddDialog.setOnDismissListener(dialog -> onReAddDialogConfirm(callback, dialog));
        }
    }

    private void refreshAdapterData() {
        if (mDevListAdapter != null && DeviceManagerment.sortDeviceList != null)
            mDevListAdapter.setData(DeviceManagerment.sortDeviceList);
    }

    private void onConfirmNoticeOff(long notiCountdown, View view) {
        setNoticeTime(notiCountdown);
    }

    /**
     * Maps the tapped row to minutes and converts to seconds, for example 30 minutes gives 1800.
     * Cancel only closes the picker. The close row matches no minute id, so it keeps 0 and asks
     * for confirmation before sending a countdown of 0.
     */
    private void onNoticeTimeSelected(View view, View dialogView) {
        long notiCountdown = 0L;
        if (view.getId() == R.id.time_rl_30) {
            notiCountdown = 30L;
        } else if (view.getId() == R.id.time_rl_120) {
            notiCountdown = 120L;
        } else if (view.getId() == R.id.time_rl_240) {
            notiCountdown = 240L;
        } else if (view.getId() == R.id.time_rl_720) {
            notiCountdown = 720L;
        } else if (view.getId() == R.id.time_rl_cancel) {
            if (bottomTimeSelectDialog != null) {
                bottomTimeSelectDialog.dismiss();
            }
            return;
        }
        long countdownSeconds = notiCountdown * 60;
        if (notiCountdown == 0) {
            if (bottomTimeSelectDialog != null) {
                bottomTimeSelectDialog.dismiss();
            }
            DialogUtil.getInstance().showCommTipDialog(getContext(), R.drawable.comm_ic_warning,
                    getString(R.string.player_ptz_ai_track_dialog_title),
                    getString(R.string.comm_push_off_tip),
                    getString(R.string.comm_cancel), getString(R.string.comm_ok),
                    null,
                    contentView -> onConfirmNoticeOff(countdownSeconds, contentView));
        } else {
            setNoticeTime(countdownSeconds);
        }
    }

    /**
     * 1 opens the scanner, 2 the add flow, 3 device sorting; other values do nothing.
     */
    private void onAddMenuSelected(int type) {
        if (type == 2) {
            gotoAddDevice();
        } else if (type == 1) {
            gotoScanCapture();
        } else if (type == 3) {//编辑排序
            gotoSortDevice();
        }
    }

    /**
     * This uses the widget DialogUtil, a different class from the imported one.
     */
    private void onAddButtonClick(View view) {
        if (UbiaUtil.isDoubleClick()) {
            return;
        }
        //添加设备
        cn.sylato.widget.DialogUtil.getInstance().showAddDialog(getContext(), type -> onAddMenuSelected(type));
    }

    private void onMessageClick(View view) {
        if (UbiaUtil.isDoubleClick()) {
            return;
        }
        startActivity(new Intent(getActivity(), MessageListActivity.class));
    }

    private void onSetupDemoClick(View view) {
        if (UbiaUtil.isDoubleClick()) {
            return;
        }
        //跳演示video
        gotoplayProDemoVideo();
    }

    private void onLocalListClick(View view) {
        if (UbiaUtil.isDoubleClick()) {
            return;
        }
        gotoLocalList();
    }

    private void onRefreshTimeout() {
        stopRefresh();
    }

    /**
     * Starts a server reload unless one is running or search is active; AP mode stops the spinner
     * and returns. The four-second stop is posted on every other path, so the spinner cannot spin
     * forever.
     */
    private void refreshCameraList() {
        if (!viewModel.isRefreshing && !isSearch) {
            if (!UbiaUtil.isAPMode(getActivity())) {
                //从WebServer刷新设备列表
                viewModel.loadMyCameraListFromWebServer();
                viewModel.isRefreshing = true;
            } else {
                stopRefresh();
                LogUtils.dTag(TAG, "setOnRefreshListener isAPMode return ");
                return;
            }
        }
        uiHandler.postDelayed(() -> onRefreshTimeout(), 4000);
    }

    private void onSearchCancelClick(View view) {
        if (UbiaUtil.isDoubleClick()) {
            return;
        }
        onSearchCancel();
    }

    private void onSearchShowClick(View view) {
        if (UbiaUtil.isDoubleClick()) {
            return;
        }
        onSearchShow();
    }

    private void onClearSearchClick(View view) {
        etSearch.setText("");
    }

    private void onCloseNoticeClick(View view) {
        closeNotice();
    }

    /**
     * The tag holds the expanded state. Collapsing only limits lines to two. Expanding sets the
     * text to content, "see more", a space and "put away", with a terms link on the second part
     * and a collapse link on the last. Example: content of 10 characters and "see more" of 8 put
     * the terms span at 10 to 18 and the collapse span from 19 to the end.
     */
    private void onNoticeExpandClick(View view) {
        if (!(view.getTag(R.id.edit_key) == null) && (boolean) view.getTag(R.id.edit_key)) {
            notice_context.setMaxLines(2);
            view.setTag(R.id.edit_key, false);
        } else {
            view.setTag(R.id.edit_key, true);
            String context =  viewModel.noticesData.getContent();
            String seeMore = getString(R.string.comm_see_more);
            String putaway = getString(R.string.comm_putaway);
            SpannableStringBuilder spannableString = new SpannableStringBuilder(context+seeMore+" "+putaway);
            spannableString.setSpan(new ProtocolSpan(),context.length(),context.length()+seeMore.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ActionLinkSpan(), context.length()+seeMore.length()+1,spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            notice_context.setMaxLines(Integer.MAX_VALUE);
            notice_context.setEllipsize(TextUtils.TruncateAt.END);
            notice_context.setMovementMethod(LinkMovementMethod.getInstance());
            notice_context.setHighlightColor(UbiaApplication.getInstance().getResources().getColor(R.color.transparent));
            notice_context.setText(spannableString);
            notice_expand.setVisibility(View.GONE);

        }
    }

    private void onDismissNoFlowTips(View view) {
        tipsDialog.dismiss();
    }

    private static void onApnCancelClick(View view) {
    }

    private void onApnConfirmClick(Device device, View view) {
        gotoAPNPage(device, false);
    }

    private void onBleTipConfirmClick(View view) {
        showBleTipDialog.dismiss();
    }

    private void onChoiseRepairConfirm(View view) {
        //蓝牙协议
        int selectIndex = bleAddDeviceAdapter.getSelPositon();
        // With a valid selection the BLE dialog is blocked for 20 s while the add flow starts, the
        // device is saved locally, and the dialog closes; after that a three-second show block
        // follows. With no valid selection, only a message shows and no block is set.
        if (selectIndex >= 0 && selectIndex < viewModel.bleAddDeviceList.size()) {
            waitDelayForShowListDialog(20000);
            this.dismissWaitDialog();
            //进入配网页面，不进任何弹窗
            if (selectIndex >= 0 && selectIndex < viewModel.bleAddDeviceList.size()) {
                Device dev = viewModel.bleAddDeviceList.get(selectIndex);
                if (dev != null) {
                    viewModel.selBleDevice = dev;
                    viewModel.sellectBlueIndex = selectIndex;
                    //保存当前选中数据
                    LocalDeviceDataStore.saveBleDevice(requireContext(), dev);
                    gotoSetDeviceInfo(dev);
                    LogUtils.dTag(TAG, "....show ChoiseListDialog " +
                            "index_add =" + selectIndex +
                            ",deviceType=" + dev.deviceInfo.deviceType);
                }
            }
            if (bleListDialog != null && bleListDialog.isShowing()) {
                bleListDialog.dismiss();
            }
        } else {
            getHelper().showMessage(getString(R.string.pay_please_selected_device));
            return;
        }
        delayForCanShowBleDev();
    }

    private void onChoiseRepairCancel(View view) {
        //蓝牙协议
        if (bleListDialog != null && bleListDialog.isShowing()) {
            // Closing the dialog blocks it for 20 s and puts every listed device on the ignore
            // lists.
            bleListDialog.dismiss();
        }
        waitDelayForShowListDialog(20000);
        dismissBleAndClear();

    }

    /**
     * Collapse link inside the expanded notice: re-runs initTopHint, which rebuilds the two-line
     * view; drawn in the primary blue without underline.
     */
    public class ActionLinkSpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            invokeInitTopHint(MainCameraFragment.this);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(ContextCompat.getColor(getActivity(), R.color.skin_color_primary_blue_00c2f3));
            ds.setUnderlineText(false);
        }
    }

    private void onCommCustomerDialogCancel(View v) {
        tipsDialog.dismiss();
    }

    private void onCommCustomerDialogConfirm(View v) {
        tipsDialog.dismiss();
        // The full device uid is passed both as the group id source and as its display name.
        viewModel.getIMGroup(viewModel.getFullDeviceUid(viewModel.devUid), viewModel.getFullDeviceUid(viewModel.devUid), "AfterSales");
    }

    /**
     * v is the bell view from the list row and view is the dialog button. Notifications are turned
     * on at the server and in preferences, the bell image changes only when resId is positive, and
     * the local copy is reset to notice 1 and countdown 0 before the list redraws.
     */
    private void onOpenNotificationClick(Device devInfo, int resId, View v, View view) {
        DeviceInfo deviceInfo = devInfo.deviceInfo;
        viewModel.noticeSetting(1, 0L, devInfo.getUid());
        SharedPreferencesMaganger.setPushState(getActivity(), deviceInfo.UID, 1);

        if (resId > 0) {
            v.setBackgroundResource(resId);
        }
        deviceInfo.notice = 1;
        deviceInfo.notiCountdown = 0;
        mDevListAdapter.notifyDataSetChanged();
    }

    private void onSignalWeakTipCancel(View view) {
        showBleTipDialog.dismiss();
    }

    private void onSignalWeakTipConfirm(Device device, View v) {
        showBleTipDialog.dismiss();
        checkTypeAndGotoInfo(device);
    }

    /**
     * Cancel button of the eSIM update dialog. Mode 2 records that the dialog was shown today and
     * still opens live view; mode 3 opens the fail-check page; other modes only close the dialog.
     */
    private void onEsimUpdateDialogClick(int type, Device client, View v) {
        if (tipsDialog != null) {
            tipsDialog.dismiss();
        }

        if (type == 2) {
            DialogShowManager.markShown(this.getActivity(), client.getUid(), "esim");

            gotoLive(client);
        } else if (type == 3) {
            gotoBleFailCheck(client);
        }
    }

    /**
     * Update button: mode 2 records today's showing, then the eSIM state is read over BLE in the
     * dialog's mode.
     */
    private void onEsimUpdateDialogCheckClick(int type, Device client, RedTeaCardPullEvent event, View v) {
        if (type == 2) {
            DialogShowManager.markShown(this.getActivity(), client.getUid(), "esim");
        }
        startCheckBleEsimIndextState(event, client, type);
    }

    private void onRelay4GNoFlowCancel(View view) {
        tipsDialog.dismiss();
    }

    private void onRelay4GNoFlowConfirm(Device device, View v) {
        tipsDialog.dismiss();
        RelayDataPlanNavigationUtils.navigateToPurchase(device);
    }

    private void onRelay4GNoFlowNoRechargeCancel(View view) {
        tipsDialog.dismiss();
    }

    private void onEsimSwitchCountryCancel(View view) {
        tipsOfflineDialog.dismiss();
    }

    /**
     * Sets the device as BLE current and opens the switch-country page with the shipping country,
     * the original ISO code and the target country code from the region decision.
     */
    private void onEsimSwitchCountryConfirm(Device clientDev, String devUid, EsimRegionRepairPolicy.Decision decision, View v) {
        tipsOfflineDialog.dismiss();
        BleManager.currDevice = clientDev;
        Intent intent = new Intent(getActivity(), AddevEsimSwitchCountryActivity.class);
        LogUtils.iTag(TAG, "[EsimRegionOffline] userConfirmed -> AddevEsimSwitchCountryActivity uid=" + devUid
                + ",target=" + decision.countryIso + ",lbs=" + decision.countryCode);
        intent.putExtra("isNoAdd", false);
        intent.putExtra("uid", devUid);
        intent.putExtra("iccid", clientDev.deviceInfo.iccid);
        intent.putExtra("esim_shipping_country_name", decision.shippingCountryName);
        intent.putExtra("esim_original_country_iso", decision.originalCountryIso);
        intent.putExtra("CRY_CODE_STR", decision.countryIso);
        intent.putExtra("CRY_CODE_INT", decision.countryCode);
        startActivity(intent);
    }

    private void onEsimRegionUnsupportedCancel(View view) {
        tipsOfflineDialog.dismiss();
    }

    private void onEsimRegionUnsupportedConfirm(String devUid, View v) {
        tipsOfflineDialog.dismiss();
        viewModel.getIMGroup(devUid, devUid, "AfterSales");
    }

    private void onRechargePayConfirm(View v) {
        if (tipsDialog != null) {
            tipsDialog.dismiss();
        }

        gotoDevicePay(viewModel.selBleDevice);
    }

    /**
     * Closes both the offline and the BLE dialogs before opening payment so neither stays on top.
     */
    private void onOfflineRechargePayConfirm(Device device, View v) {
        if (tipsOfflineDialog != null) {
            tipsOfflineDialog.dismiss();
        }
        if (bleListDialog != null && bleListDialog.isShowing()) {
            bleListDialog.dismiss();
        }
        gotoDevicePay(device);
    }

    private void onOfflineRepairReasonCancel(View v) {
        tipsOfflineDialog.dismiss();
    }

    private void onRelayOfflineReasonCancel(View view) {
        tipsOfflineDialog.dismiss();
    }

    private void onRelayOfflineReasonConfirm(Device device, View v) {
        tipsOfflineDialog.dismiss();
        String devUid = device.getUid();
        String devName = null != device.deviceInfo ? device.deviceInfo.nickName : devUid;
        viewModel.getIMGroup(viewModel.getFullDeviceUid(device.getUid()), devName, "AfterSales");
    }

    private void onOfflineRepairWifiCancel(View v) {
        tipsOfflineDialog.dismiss();
    }

    /**
     * Opens Wi-Fi configuration, closes the dialogs, and keeps the device in the saved repair
     * store so later taps can find it.
     */
    private void onOfflineRepairWifiConfirm(Device device, View v) {
        gotoSettingOfflineWifi(device.getUid());
        if (tipsOfflineDialog != null) {
            tipsOfflineDialog.dismiss();
        }
        if (bleListDialog != null && bleListDialog.isShowing()) {
            bleListDialog.dismiss();
        }
        // 把设备插到请求修复列表
        viewModel.addDeviceToSaveRepairList(device);
    }

    private void onOfflineRepairEsimConfirm(Device client, View v) {
        if (tipsOfflineDialog != null) {
            tipsOfflineDialog.dismiss();
        }
        if (bleListDialog != null && bleListDialog.isShowing()) {
            bleListDialog.dismiss();
        }
        viewModel.getIMGroup(viewModel.getFullDeviceUid(client.getUid()), client.deviceInfo.nickName, "AfterSales");
    }

    private void onOfflineRepairEsimCancel(View view) {
        tipsOfflineDialog.dismiss();
    }

    private void onOfflineEsimUpdatingCancel(View view) {
        tipsOfflineDialog.dismiss();
    }

    private void onT32AovPayClick(View v) {
        gotoPay(viewModel.selectedDevice, 1);
    }

    private void onT32AovLiveClick(View v) {
        gotoLive(viewModel.selectedDevice);
    }

    private void onSimTipClick(View v) {
        if (viewModel.selectedDevice != null) {
            ARouter.getInstance()
                    .build("/pay/main/data_plan")
                    .withString("uid", viewModel.selectedDevice.getUid())
                    .withString("iccid", viewModel.selectedDevice.deviceInfo.iccid)
                    .withString("name", viewModel.selectedDevice.deviceInfo.nickName)
                    .withInt("PAY_TYPE", 1)
                    .navigation();
        }
    }

    private void onNoticeTipConfirm(View view) {
        tipsDialog.dismiss();
        closeNotice();
    }

    private void onDeviceOnConnectingDialogClose(View view) {
        tipsDialog.dismiss();
    }

    private void onCustomerHelpDialogCancel(View view) {
        tipsDialog.dismiss();
    }

    private void onCustomerHelpDialogConfirm(View view) {
        tipsDialog.dismiss();
        viewModel.getIMGroup(viewModel.getFullDeviceUid(viewModel.devUid), viewModel.getFullDeviceUid(viewModel.devUid), "AfterSales");
    }

    private void onEsimApnDialogConfirm(Device clientDev, View v) {
        gotoAPNPage(clientDev,true);
    }

    private static void onEsimApnDialogRelease(Device clientDev, View v) {
        if (clientDev != null) {
            if (clientDev.bleType == Device.BLE_TYPE_GATT) {
                BleManager.releaseGattDev();
            }
        }
    }

    private void onRouterDialogCancel(View view) {
        routerListDialog.dismiss();
    }

    /**
     * The picker closes before the selection is checked, so with no selection only a message
     * remains. A valid index binds the camera to that router through the QR page.
     */
    private void onRouterDialogConfirm(Device device, View v) {
        routerListDialog.dismiss();

        int clickPosition = routerAdapter.getSelPositon();
        if (clickPosition < 0) {
            getHelper().showMessage(getString(R.string.add_please_connect_a_relay_device_first));
            return;
        }
        if (viewModel.relayDeviceListsOnline != null && clickPosition < viewModel.relayDeviceListsOnline.size()) {
            Device routerDev = viewModel.relayDeviceListsOnline.get(clickPosition);
            if (routerDev != null && routerDev.zjInfo != null) {
                LogUtils.dTag(TAG, "....show ChoiseRouterDialog ClickPosition =" + clickPosition + ".router uid=" + routerDev.zjInfo.getRouter_device_id() + ",name=" + routerDev.zjInfo.getRouter_device_name());
                gotoAddRelayQRCodePage(device, routerDev);
            }
        }
    }

    /**
     * Popup task body for the first-run guide. It finishes at once when there is no activity or
     * the list tab is not current. The guide flag is checked again because it may have changed
     * while queued, and it is marked done before showing so the guide appears at most once. Arabic
     * locale uses the mirrored layout.
     */
    private void onShowGuideRun(Activity activity, PopupFinishCallback callback) {
        try {
            if (getActivity() == null) {
                LogUtils.dTag(TAG, "show Guide return, getActivity() ==null");
                callback.onFinish();
                return;
            }
            int fragmentIndex;
            fragmentIndex = ((MainActivity) getActivity()).getCurrTabIndex();
            // the guide is only shown on the device list tab
            if (fragmentIndex != 0) {
                LogUtils.dTag(TAG, "show Guide no in list page ,return,fragmentIndex=" + fragmentIndex);
                callback.onFinish();
                return;
            }

            if (SharedPreferencesMaganger.isNeedGuile(getActivity(), "GUIDE_MAIN")) {
                SharedPreferencesMaganger.setGuilded(getActivity(), "GUIDE_MAIN");
                if ("ar".equals(Locale.getDefault().getLanguage())) {
                    showGuideAr(callback);
                } else {
                    showGuideDoing(callback);
                }
            } else {
                callback.onFinish();
            }
        } catch (Exception e) {
            LogUtils.eTag(TAG, "show Guide:" + e.getMessage());
        }
    }

    private void onMultiDeviceShareTipShow(Activity activity, PopupFinishCallback callback) {

        if (null != tipsShareDialog && tipsShareDialog.isShowing()) {
            tipsShareDialog.dismiss();
        }
        tipsShareDialog = DialogUtil.getInstance()
                .showCommTipDialog(getActivity(), null, this.getString(R.string.comm_multi_device_share_tip), getString(R.string.comm_cancel), getString(R.string.comm_ok), null,
                        view -> onMultiDeviceShareTipConfirm(view));

        tipsShareDialog.setOnDismissListener(dialog -> onMultiDeviceShareTipDismiss(callback, dialog));
    }

    private void onMultiDeviceShareTipConfirm(View v) {
        Intent intentNew = new Intent(getActivity(), MyFriendActivity.class);
        startActivity(intentNew);
    }

    private static void onMultiDeviceShareTipDismiss(PopupFinishCallback callback, DialogInterface dialog) {
        callback.onFinish();
    }

    /**
     * Popup task body: the share dialog replaces any earlier one and its dismissal finishes the
     * task.
     */
    private void onVerifyShareDeviceShow(String tipMsgCnt, String shareLink, Activity activity, PopupFinishCallback callback) {
        if (null != tipsShareDialog && tipsShareDialog.isShowing()) {
            tipsShareDialog.dismiss();
        }
        tipsShareDialog = DialogUtil.getInstance()
                .showCommTipDialog(getActivity(), null, tipMsgCnt, getString(R.string.comm_cancel), getString(R.string.setting_share_accept), null,
                        view -> onVerifyShareDeviceConfirm(shareLink, view));
        tipsShareDialog.setOnDismissListener(dialog -> onVerifyShareDeviceDismiss(callback, dialog));
    }

    /**
     * The share badge is cleared in preferences and on the activity before the share link is
     * accepted.
     */
    private void onVerifyShareDeviceConfirm(String shareLink, View v) {
        SharedPreferencesMaganger.setBadge(getActivity(), getHelper().getConfig("USER_NAME"), false);
        try {
            MainActivity activity;
            activity = (MainActivity) getActivity();
            if (activity != null)
                activity.setIsShowBadge(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        viewModel.verifyShareDevice(shareLink, 1L);
    }

    private static void onVerifyShareDeviceDismiss(PopupFinishCallback callback, DialogInterface dialog) {
        callback.onFinish();
    }

    /**
     * Ignored unless the fragment is added and resumed. On failure: no event with mode 4 fetches
     * the diagnosis document, mode 3 opens fail-check, no event with mode 2 opens live view, and
     * anything else opens the eSIM page. On success: no event with mode 4 continues the offline
     * repair with the BLE copy, and everything else goes to checkBleEsimIndexResult.
     */
    private void onStartCheckBleEsimResult(RedTeaCardPullEvent event, int type, Device device, Device client, BleDeviceInfoTask.Result result) {
        if (isAdded() && isResumed()) {
            if (!result.isSuccess()) {
                dismissDialog();
                if (event == null && type == 4) {
                    viewModel.getDiagDoc(device);
                    return;
                }
                if (type == 3) {
                    gotoBleFailCheck(device);
                } else {
                    if (event == null && type == 2) {
                        gotoLive(device);
                        return;
                    }
                    gotoRedcardPage(event, device, false);
                }
            } else {
                if (event == null && type == 4) {
                    checkEsimOfflineDeviceInfoResult(client);
                } else {
                    checkBleEsimIndexResult(event, device, type);
                }
            }
        }
    }

    public static Handler getCountdownHandler(MainCameraFragment mainCameraFragment) {
        return mainCameraFragment.countdownHandler;
    }

    public static RecyclerView getBleListRecyclerView(MainCameraFragment mainCameraFragment) {
        return mainCameraFragment.mBleListRecyclerView;
    }

    public static RecyclerView getBleRepairRecyclerView(MainCameraFragment mainCameraFragment) {
        return mainCameraFragment.mBleRepairRecyclerView;
    }

    public static BleRepareDeviceListAdapter getBleRepairAdapter(MainCameraFragment mainCameraFragment) {
        return mainCameraFragment.bleRepairAdapter;
    }

    /**
     * Skips when the activity is not running or the caller is off the main thread, so background
     * callers must post first. The battery setting is read only when the list has devices.
     */
    private void refreshAdapter() {
        if (!((MainActivity) getActivity()).isActivityRunning) {
            LogUtils.dTag(TAG, "refresh Dev Adapter() but isActivityRunning =false , retrun !");
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            LogUtils.wTag(TAG, "refreshAdapter not in UI thread, return");
            return;
        }

        try {
            if (mDevListAdapter != null) {
                if (DeviceManagerment.sortDeviceList != null) {
                    if (!DeviceManagerment.sortDeviceList.isEmpty()) {
                        viewModel.isShowBattary = getHelper().getBooleanConfig("BATTERYDIPSPLAY", true);
                        mDevListAdapter.setShowBattary(viewModel.isShowBattary);
                    }
                    mDevListAdapter.setData(DeviceManagerment.sortDeviceList);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void updateClickedAdapterItem() {
        if (mDevListAdapter != null) {
            mDevListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Posts the redraw so it is safe from any thread.
     */
    private void refreshAdapterItem() {
        if (!((MainActivity) getActivity()).isActivityRunning) {
            LogUtils.dTag(TAG, "refresh AdapterItem but isActivityRunning =false , retrun !");
            return;
        }
        try {
            uiHandler.post(this::updateClickedAdapterItem);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Search starts with an empty list; matches appear only once text is typed. The footer and tab
     * bar are hidden while searching.
     */
    private void onSearchShow() {
        binding.llSearch.setVisibility(View.VISIBLE);
        binding.detailTitleDev.titleFather.setVisibility(View.GONE);
        KeyboardUtils.showSoftInput(etSearch);
        if (mDevListAdapter.isFooterVisible()) {
            mDevListAdapter.setFooterVisible(false);
        }
        if (getActivity() != null) {
            ((MainActivity) getActivity()).showTabBar(false);
        }
        icTxtCancel.setVisibility(View.INVISIBLE);
        if (viewModel.isOnListPage && ((MainActivity) getActivity()).isActivityRunning && mDevListAdapter != null) {
            mDevListAdapter.setData(new ArrayList<>());
        }
        isSearch = true;
    }

    /**
     * Requires a selected device. Mutes it at the server for countdown seconds, mirrors notice 0
     * and the countdown locally, and leaves search mode.
     */
    private void setNoticeTime(long countdown) {
        if (viewModel.selectedDevice == null || viewModel.selectedDevice.deviceInfo == null) {
            return;
        }
        viewModel.noticeSetting(0, countdown, viewModel.selectedDevice.getUid());
        if (bottomTimeSelectDialog != null && bottomTimeSelectDialog.isShowing()) {
            bottomTimeSelectDialog.dismiss();
        }
        // The local copy is set to match the request: notice 0, the countdown, and push state 0
        // stored under the device UID.
        viewModel.selectedDevice.deviceInfo.notice = 0;
        viewModel.selectedDevice.deviceInfo.notiCountdown = countdown;
        SharedPreferencesMaganger.setPushState(getActivity(), viewModel.selectedDevice.deviceInfo.UID, 0);
        if (mDevListAdapter != null) {
            mDevListAdapter.notifyDataSetChanged();
        }
        onSearchCancel();
    }

    /**
     * Removes any pending show before posting, so at most one is queued; the delay is at least 1
     * ms.
     */
    private void scheduleShowRepairListDialogAfterDelay(long delayMs) {
        uiHandler.removeCallbacks(showRepairListDialogAfterDelayRunnable);
        uiHandler.postDelayed(showRepairListDialogAfterDelayRunnable, Math.max(1L, delayMs));
    }

    /**
     * Reloads both adapters from the view model lists and re-runs the layout choice; pull is only
     * logged.
     */
    private void resetBleDeviceListDialog(boolean pull, int flag) {
        if (bleAddDeviceAdapter != null) {
            bleAddDeviceAdapter.setData(viewModel.bleAddDeviceList);
        }
        if (bleRepairAdapter != null) {
            bleRepairAdapter.setData(viewModel.bleRepareDeviceList);
        }
        checkRepairListEmptyVisible();
        LogUtils.dTag(TAG, "check ShowBleDeviceListDialog isShowing,Add size=" + viewModel.bleAddDeviceList.size() + ",Repare size=" + viewModel.bleRepareDeviceList.size() + ",isRepair=" + pull);
    }

    /**
     * Asks once: when notifications are off, the notify tip is queued and the preference is set so
     * it is not queued again.
     */
    private void setPermission() {
        boolean isShowNotify = PreferenceUtil.getInstance().getBoolean("NOTIFYMANAGER", false);
        if (!isShowNotify) {
            if (!NotificationManagerCompat.from(getActivity()).areNotificationsEnabled()) {
                //如果通知服务没有打开，弹出对话框设置通知权限
                gotoAppSetting();
                PreferenceUtil.getInstance().putBoolean("NOTIFYMANAGER", true);
            }
        }
    }

    /**
     * Builds the list with its footer, starts the notification countdown, and wires the title bar,
     * pull-to-refresh, search and notice controls.
     */
    private void setupView(View v) {
        // set view click listener
        binding.detailTitleDev.title.setText(getString(R.string.comm_title_device));
        if (UbiaAppUtils.isUboxPro()) {
            binding.detailTitleDev.content.setBackground(null);
        }
        binding.detailTitleDev.ivSearch.setVisibility(View.VISIBLE);
        mRootView = (ViewGroup) v;
        if (UbiaAppUtils.isUcon()) {
            binding.ivBgUboxMainTop.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.transparent));
        }
        initFootView();
        relayLayoutView.setVisibility(View.GONE);
        initFootViewEmpty();
        relayLayoutView_empty.setVisibility(View.GONE);
        mProgressBar = new MyProgressBar(getActivity(), mRootView);
        mDevListAdapter = new DeviceListAdapter(getActivity(), DeviceManagerment.sortDeviceList, mDevItemClickListener);
        mDevListAdapter.setFooterView(addDeviceFootView);
        mDevListAdapter.setFooterVisible(true);
        try {
            mDevListView.setLayoutManager(new LinearLayoutManager(getActivity()));
            mDevListView.setAdapter(mDevListAdapter);
            startGlobalCountdown();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        rightIco.setVisibility(View.VISIBLE);
        right_ll.setOnClickListener(this::onAddButtonClick);
        binding.detailTitleDev.messageLl.setOnClickListener(this::onMessageClick);
        initAddDeviceButton(addButtonTv);
        addGuideTv.setOnClickListener(this::onSetupDemoClick);
        homeLl.setOnClickListener(this::onLocalListClick);
        swipeRefreshLayout.setOnRefreshListener(this::refreshCameraList);

        // Search filters on every edit: non-empty text shows the matches from getDevicesByKey, and
        // empty text shows an empty list.
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                LogUtils.dTag(getLogTag(MainCameraFragment.this), "before TextChanged = " + charSequence);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                LogUtils.dTag(getLogTag(MainCameraFragment.this), "on TextChanged = " + charSequence);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                LogUtils.dTag(getLogTag(MainCameraFragment.this), "after TextChanged = " + editable.toString());
                if (editable.length() > 0) {
                    icTxtCancel.setVisibility(View.VISIBLE);
                    getDevListAdapter(MainCameraFragment.this).setData(viewModel.getDevicesByKey(editable.toString()));
                } else {
                    icTxtCancel.setVisibility(View.INVISIBLE);
                    getDevListAdapter(MainCameraFragment.this).setData(new ArrayList<>());
                }
            }
        });

        tvSearchCancel.setOnClickListener(this::onSearchCancelClick);
        binding.detailTitleDev.ivSearch.setOnClickListener(this::onSearchShowClick);
        icTxtCancel.setOnClickListener(this::onClearSearchClick);
        notice_cancel.setOnClickListener(this::onCloseNoticeClick);
        notice_expand.setOnClickListener(this::onNoticeExpandClick);
    }

    /**
     * Unlike most tip helpers, this returns without showing anything when a tip dialog is already
     * up. The default text joins two messages with the punctuation of the current language. A GATT
     * connection at btGattStep 2 is released.
     */
    private void show4GNoFlow(String text) {
        viewModel.removeBleGetInfoMsg();
        dismissWaitDialog();
        if (tipsDialog != null && tipsDialog.isShowing()) {
            return;
        }
        if (TextUtils.isEmpty(text)) {
            String symbol = UbiaUtil.isLanguageCns() ? "。" : ". ";
            text = getString(R.string.add_sim_card_activation_failed) + symbol + getString(R.string.add_please_contact_your_sim_card_provider_to_purchase_data);
        }
        tipsDialog = DialogUtil.getInstance().showCommTipDialog(getActivity(),
                null,
                text,
                null,
                getString(R.string.comm_ok),
                null,
                this::onDismissNoFlowTips);
        if (viewModel.selBleDevice != null && viewModel.selBleDevice.bleType == Device.BLE_TYPE_GATT
                && BleManager.btGattStep == 2) {
            BleManager.releaseGattDev();
        }
    }

    /**
     * Ignores taps within one second of the last accepted one; for example, with lastTime 5000 a
     * tap at 5800 is dropped and one at 6000 is accepted. Relay cameras are checked first, then
     * the eSIM pre-play step, in-car AOV devices, pending SIM queries and work mode 1 (cloud
     * playback). Any other device opens live view.
     */
    private void onClickGotoPlay(Device device) {
        if (device == null) {
            return;
        }
        long time = SystemClock.elapsedRealtime();
        // ignore repeated clicks within one second
        if (viewModel.lastTime <= 0 || time - viewModel.lastTime >= 1000) {
            viewModel.lastTime = time;
            viewModel.selectedDevice = device;
            DeviceInfo deviceInfo = device.deviceInfo;
            try {
                LogUtils.dTag(TAG, "....Click GotoPlay  ,battery_flag=" + deviceInfo.battery_flag + ",devType=" + deviceInfo.deviceType + ",is_owner=" + deviceInfo.owner + ",isExpire=" + deviceInfo.isExpire +"，using_card_is_esim="+deviceInfo.using_card_is_esim);
                if (deviceInfo.deviceType == 35 && !TextUtils.isEmpty(device.deviceInfo.belong)) {
                    Device boxDevice = DeviceManagerment.getBoxDevice(device.deviceInfo.belong);
                    boolean isRouterExpire = viewModel.isDeviceCardExpired(boxDevice);
                    boolean isCameraExpire = viewModel.isCameraRouterExpired(device);
                    LogUtils.dTag(TAG, "....Click GotoPlay 中继摄像头 ,belong=" + device.deviceInfo.belong + ",owner=" + deviceInfo.owner +
                            ",isExpire=" + deviceInfo.isExpire + "，isRouterExpire=" + isRouterExpire + ",isCameraExpire=" + isCameraExpire);
                    // A relay camera whose router is not in the list is blocked only for a 4G
                    // router without relay data service; the message depends on whether the camera
                    // itself has expired.
                    if (boxDevice == null) {
                        if (deviceInfo.zj_router_info != null
                                && "4g".equalsIgnoreCase(deviceInfo.zj_router_info.getNet_type())
                                && !deviceInfo.is_included_in_4g_relay_flow_service) {
                            if(isCameraExpire){
                                showRelay4GNoFlowNoRecharge(getString(R.string.main_4g_data_plan_for_the_relay_station2));
                            }else{
                                showRelay4GNoFlowNoRecharge(getString(R.string.main_this_camera_hasnt_activated_a_data_plan_please_contact));
                            }
                            return;
                        }
                    }
                    if (boxDevice != null && isRouterExpire) {
                        if (boxDevice.deviceInfo.owner == 1) {
                            showRelay4GNoFlow(getString(R.string.main_4g_data_plan_for_the_relay_station), boxDevice);
                        } else {
                            showRelay4GNoFlowNoRecharge(getString(R.string.main_4g_data_plan_for_the_relay_station2));
                        }
                        return;
                    }
                    // A 4G router with an allow list that lacks this camera blocks preview; owners
                    // are offered an update, others are told to contact the owner.
                    if (boxDevice != null && boxDevice.deviceInfo.is4GDevice && boxDevice.zjInfo != null) {
                        if (boxDevice.zjInfo.getAllowed_upload_device_ids() != null && !boxDevice.zjInfo.getAllowed_upload_device_ids().contains(device.getUid())) {
                            if (boxDevice.deviceInfo.owner == 1) {
                                showRelay4GNoFlow(getString(R.string.main_this_camera_hasnt_activated_a_data_plan_please_update), boxDevice);
                            } else {
                                showRelay4GNoFlowNoRecharge(getString(R.string.main_this_camera_hasnt_activated_a_data_plan_please_contact));
                            }
                            LogUtils.dTag(TAG,"relay child is not authorized for preview: "+device.getUid());
                            return;
                        }
                    }
                }

                if (checkEsimAndUpdataBeforePlay(device)) {
                    return;
                }
                if (DeviceUtil.isAOVInCar(deviceInfo)) {
                    if (getActivity() != null) {
                        MainActivity mainActivity = (MainActivity) getActivity();
                        viewModel.checkT33AOV(mainActivity, device);
                        return;
                    }
                }

                if (viewModel.isDeviceNeedQuerySimCard(deviceInfo)) {
                    LogUtils.dTag(TAG, "Click GotoPlay return,需要查询流量，isImport=" + deviceInfo.isImport);
                    // The eid-based query is used only for devices with an eid that are not
                    // imported cards on a non-eSIM.
                    if ((deviceInfo.isImport && !deviceInfo.using_card_is_esim) || StringUtils.isEmpty(deviceInfo.esim_eid)) {
                        viewModel.querySim(device, false);
                    } else {
                        viewModel.querySim(device, true);
                    }
                    return;
                }
                if (deviceInfo.uConWorkModeCur == 1) {
                    ARouter.getInstance().build("/player/playback/activity/mp4").withString("KEY_PLAYBACK_MP4_PAGE_TYPE", "cloud").withString("device_uid", device.getUid()).withInt("position", 0).navigation();
                } else {
                    gotoLive(device);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void showAddLocalFail() {

        DialogUtil.getInstance().showCommTipDialog(getActivity(),
                null,
                getString(R.string.comm_family_add_failed),
                getString(R.string.comm_cancel),
                getString(R.string.comm_ok),
                null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 跳转到添加设备页
                        Intent intent = new Intent(getActivity(), LocalAddActivity.class);
                        startActivity(intent);
                    }
                });
    }

    /**
     * Queues the BLE list popup again at priority 4 under the same task name.
     */
    private void reAddDialogToTaskList() {
        PopupQueueManager.get().enqueue(new PopupTask("checkShowBleDeviceListDialog", 4, (activity, finishCallback) ->
                showReAddDialog(activity, finishCallback)));
    }

    private void showBleTip(String msg) {
        if (showBleTipDialog != null && showBleTipDialog.isShowing()) {
            showBleTipDialog.dismiss();
        }
        showBleTipDialog = DialogUtil.getInstance().showCommTipDialog(getActivity(),
                msg,
                getString(R.string.comm_ok),
                this::onBleTipConfirmClick);
    }

    /**
     * How long the BLE list stays blocked after a repair item is tapped.
     */
    private static final long REPAIR_LIST_DISMISS_DELAY_MS = 15_000L;

    /**
     * An empty tip falls back to the registration-failed text. The contact button opens
     * after-sales chat for devUid, and the GATT connection is closed.
     */
    private void showCommConstomerDialog(String tip) {
        viewModel.removeBleGetInfoMsg();
        dismissDialog();
        if(tipsDialog != null && tipsDialog.isShowing()){
            tipsDialog.dismiss();
        }
        if (TextUtils.isEmpty(tip)) {
            tip = getString(R.string.comm_iccid_registration_failed);
        }
        tipsDialog = DialogUtil.getInstance().showCommTipDialog(getActivity(),
                null, tip, getString(R.string.comm_ok),
                getString(R.string.add_contact_customer_service),
                v15 -> onCommCustomerDialogCancel(v15),
                v14 -> onCommCustomerDialogConfirm(v14));
        BleManager.closeGattDev();
    }

    private void showConstomerHelpDialog() {
        viewModel.removeBleGetInfoMsg();
        dismissDialog();
        if(tipsDialog != null && tipsDialog.isShowing()){
            tipsDialog.dismiss();
        }
        String tip = getString(R.string.add_sim_card_activation_failed);
        tipsDialog = DialogUtil.getInstance().showCommTipDialog(getActivity(),
                null, tip, getString(R.string.comm_ok),
                getString(R.string.add_contact_customer_service),
                v15 -> onCustomerHelpDialogCancel(v15),
                v14 -> onCustomerHelpDialogConfirm(v14));

        if (((MainCameraViewModel) viewModel).selBleDevice != null
                && ((MainCameraViewModel) viewModel).selBleDevice.bleType == Device.BLE_TYPE_GATT
                && BleManager.btGattStep == 2) {
            BleManager.releaseGattDev();
        }
    }

    /**
     * An empty country list shows the generic not-available text; otherwise the supported
     * countries are named. Contact opens after-sales chat for the uid.
     */
    private void showEsimRegionUnsupportedDialog(Device device, String supportedCodesText) {
        LogUtils.iTag(TAG, "[EsimRegionOffline] showUnsupportedDialog uid=" + device.getUid()
                + ",supportedCountries=" + supportedCodesText);
        viewModel.removeBleGetInfoMsg();
        dismissOfflineReasonDialog();

        final String uid = device.getUid();

        tipsOfflineDialog = DialogUtil.getInstance().showCommTipDialog(
                getActivity(),
                getString(R.string.comm_offline_reason),
                TextUtils.isEmpty(supportedCodesText)
                        ? getString(R.string.main_it_is_not_available_in_your_current_country)
                        : getString(R.string.main_this_device_is_only_supported_in, supportedCodesText),
                getString(R.string.comm_ok),
                getString(R.string.add_contact_customer_service),
                v -> onEsimRegionUnsupportedCancel(v),
                v -> onEsimRegionUnsupportedConfirm(uid, v));

    }

    /**
     * Offers an eSIM update to the target country; confirming opens the switch-country page with
     * the decision.
     */
    private void showEsimSwitchCountryDialog(Device device, EsimRegionRepairPolicy.Decision decision) {
        LogUtils.iTag(TAG, "[EsimRegionOffline] showSwitchDialog uid=" + device.getUid()
                + ",target=" + decision.countryIso + ",lbs=" + decision.countryCode);
        viewModel.removeBleGetInfoMsg();
        dismissOfflineReasonDialog();

        final String uid = device.getUid();

        tipsOfflineDialog = DialogUtil.getInstance().showCommTipDialog(
                getActivity(),
                getString(R.string.comm_offline_reason),
                getString(R.string.main_this_device_is_not_supported_in, decision.countryName),
                getString(R.string.comm_cancel),
                getString(R.string.main_update_esim),
                v -> onEsimSwitchCountryCancel(v),
                v -> onEsimSwitchCountryConfirm(device, uid, decision, v)
        );

    }

    /**
     * Returns null without showing anything while the block is active, in which case a show is
     * scheduled for when it ends, or when both lists are empty. Otherwise it builds both adapters,
     * sizes the lists, preselects the first add item, shows the dialog at the bottom and returns
     * it. A tap on a repair item selects and saves that device, runs the repair check, blocks the
     * dialog for 15 s, closes it and starts the three-second pause.
     */
    private Dialog showChoiseRepairListDialog() {
        long remainingBlockMs = repairListDialogBlockedUntil - SystemClock.elapsedRealtime();
        if (remainingBlockMs > 0L) {
            scheduleShowRepairListDialogAfterDelay(remainingBlockMs);
            LogUtils.dTag(TAG, "show RepairListDialog delayed, remaining=" + remainingBlockMs);
            return null;
        }
        if (((MainCameraViewModel) viewModel).bleRepareDeviceList.isEmpty() &&
                ((MainCameraViewModel) viewModel).bleAddDeviceList.isEmpty()) {
            LogUtils.dTag(TAG, " show RepairListDialog but Repare and AddDevice 列表为空 return");
            if (bleListDialog != null && bleListDialog.isShowing()) {
                bleListDialog.dismiss();
            }
            return null;
        }
        bleListDialog = new Dialog(getActivity(), R.style.ListDialogTransparentTheme);
        View view = bleListDialog.getLayoutInflater().inflate(R.layout.addev_dialog_ble_device_sel, null);
        LogUtils.dTag(TAG, "....show ChoiseListDialog new create ,add size="
                + ((MainCameraViewModel) viewModel).bleAddDeviceList.size()
                + ",Repair size=" + ((MainCameraViewModel) viewModel).bleRepareDeviceList.size());
        boolean mNightMode = ((MainActivity) requireActivity()).isNightMode();
        TextView tvtitle = view.findViewById(R.id.tv_relay_title);
        TextView tvtitle_repair = view.findViewById(R.id.tv_relay_title_repair);
        tvtitle.setText(getString(R.string.add_nearby_devices_are_detected));
        tvtitle_repair.setText(getString(R.string.main_offline_devices));
        addScroller = view.findViewById(R.id.iv_list_scrollbar_add);
        repairScroller = view.findViewById(R.id.iv_list_scrollbar_repair);
        ll_view_add = view.findViewById(R.id.ll_view_add);
        ll_view_repair = view.findViewById(R.id.ll_view_repair);
        repairDialogOkBtn = view.findViewById(R.id.ok_btn);
        TextView tvButton = view.findViewById(R.id.cancel_btn);

        bleAddDeviceAdapter = new BleRepareDeviceListAdapter(getActivity(), ((MainCameraViewModel) viewModel).bleAddDeviceList, new IClickPositionListener() {
            @Override
            public void setClickPosition(int index) {
                LogUtils.dTag(MainCameraFragment.this.TAG, ".... Choise bleRepair ListDialog Click Position =" + index);
            }

            @Override
            public void setClickHelp(int index) {
                LogUtils.dTag(MainCameraFragment.this.TAG, "....show ChoiseListDialog setClickHelp =" + index);
            }
        },false);
        bleAddDeviceAdapter.setNightMode(mNightMode);
        mBleListRecyclerView = view.findViewById(R.id.deviceAddRecyclerView);
        mBleListRecyclerView.setAdapter(bleAddDeviceAdapter);
        mBleListRecyclerView.setItemAnimator(null); 

        bleRepairAdapter = new BleRepareDeviceListAdapter(getActivity(), ((MainCameraViewModel) viewModel).bleRepareDeviceList, new IClickPositionListener() {
            @Override
            public void setClickPosition(int index_repair) {
                LogUtils.dTag(MainCameraFragment.this.TAG, ".... Choise bleRepair ListDialog Click Position =" + index_repair);
                if ((index_repair >= 0) && (index_repair < ((MainCameraViewModel) (viewModel)).bleRepareDeviceList.size())) {
                    Device device = ((MainCameraViewModel) (viewModel)).bleRepareDeviceList.get(index_repair);
                    if (device != null) {
                        ((MainCameraViewModel) (viewModel)).selBleDevice = device;
                        LocalDeviceDataStore.saveBleDevice(requireContext(), device);
                        checkRepairDeviceFromFragment(MainCameraFragment.this, device);
                        blockRepairListDialogFor(MainCameraFragment.this, REPAIR_LIST_DISMISS_DELAY_MS);
                        LogUtils.dTag(MainCameraFragment.this.TAG, "....show ChoiseListDialog index_repair=" + index_repair + ",deviceType=" + device.deviceInfo.deviceType);
                    }
                }
                if ((getBleListDialog(MainCameraFragment.this) != null) && getBleListDialog(MainCameraFragment.this).isShowing()) {
                        getBleListDialog(MainCameraFragment.this).dismiss();
                }
                finishRepairSelection(MainCameraFragment.this);
            }

            @Override
            public void setClickHelp(int index_help) {
                LogUtils.dTag(MainCameraFragment.this.TAG, "....show ChoiseListDialog setClickHelp =" + index_help);
            }
        },true);
        bleRepairAdapter.setNightMode(mNightMode);
        mBleRepairRecyclerView = view.findViewById(R.id.deviceRepairRecyclerView);
        mBleRepairRecyclerView.setAdapter(bleRepairAdapter);
        mBleRepairRecyclerView.setItemAnimator(null); 
        checkRepairListEmptyVisible();
        updateBleRecyclerViewHeight(true);
        updateBleRepairRecyclerViewHeight(true);
        // Runs after checkRepairListEmptyVisible so the final selection is none for repair and the
        // first item for adds.
        bleRepairAdapter.setSellection(-1);
        bleAddDeviceAdapter.setSellection(0);

        if(!((MainCameraViewModel) viewModel).bleRepareDeviceList.isEmpty() && 
                !((MainCameraViewModel) viewModel).bleAddDeviceList.isEmpty()){
            if(((MainCameraViewModel) viewModel).bleRepareDeviceList.size() > 2 && addScroller != null) {
                addScroller.setBackgroundResource(R.drawable.home_huatiao_offline_devices_1);
            }
            if(((MainCameraViewModel) viewModel).bleRepareDeviceList.size() > 2 && repairScroller!= null) {
                repairScroller.setBackgroundResource(R.drawable.home_huatiao_offline_devices_1);
            }
        }
        // Each data change re-sizes the list on the next frame and shows a vertical scroll bar
        // from four items up.
        bleAddDeviceAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                if (getBleListRecyclerView(MainCameraFragment.this) != null) {
                    getBleListRecyclerView(MainCameraFragment.this).post(this::updateScrollVisibility);
                }
            }
            private void updateScrollVisibility() {
                invokeUpdateBleRecyclerViewHeight(MainCameraFragment.this);
                int mItemCount = getBleAddAdapter(MainCameraFragment.this).getItemCount();
                getBleListRecyclerView(MainCameraFragment.this).setVerticalScrollBarEnabled(mItemCount >= 4);
            }
        });

        bleRepairAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                if (getBleRepairRecyclerView(MainCameraFragment.this) != null) {
                    getBleRepairRecyclerView(MainCameraFragment.this).post(this::updateScrollVisibility);
                }
            }

            private void updateScrollVisibility() {
                invokeUpdateBleRepairRecyclerViewHeight(MainCameraFragment.this);
                int mItemCount = getBleRepairAdapter(MainCameraFragment.this).getItemCount();
                getBleRepairRecyclerView(MainCameraFragment.this).setVerticalScrollBarEnabled(mItemCount >= 4);
            }
        });

        repairDialogOkBtn.setText(getString(R.string.add_add_device));
        repairDialogOkBtn.setOnClickListener(v13 -> onChoiseRepairConfirm(v13));
        tvButton.setOnClickListener(v12 -> onChoiseRepairCancel(v12));
        bleListDialog.setContentView(view);
        bleListDialog.setCanceledOnTouchOutside(false);     
        Window dialogWindow = bleListDialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setGravity(Gravity.BOTTOM);
            dialogWindow.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        bleListDialog.show();
        return bleListDialog;
    }

    /**
     * Shows the online routers that can take this camera, with the first one preselected; a single
     * router spans both grid columns. The help action opens the help page for that router.
     */
    private Dialog showChoiseRouterDialog(final Device device) {
        if (routerListDialog != null) {
            if (routerListDialog.isShowing()) {
                routerListDialog.dismiss();
            }
        }
        routerListDialog = new Dialog(getActivity(), R.style.ListDialogTransparentTheme);
        View view = routerListDialog.getLayoutInflater().inflate(R.layout.relay_dialog_camera_sel, null);
        LogUtils.dTag(TAG, "....show ChoiseRouterDialog new create ,size=" + ((MainCameraViewModel) viewModel).relayDeviceLists.size());
        TextView tvtitle = view.findViewById(R.id.tv_relay_title);
        tvtitle.setText("" + getString(R.string.add_please_choose_a_relay_device));

        routerAdapter = new RelayDeviceListAdapter(getActivity(), ((MainCameraViewModel) viewModel).relayDeviceListsOnline, new IClickPositionListener() {
            @Override
            public void setClickPosition(int index) {
            }

            @Override
            public void setClickHelp(int index) {
                LogUtils.dTag(MainCameraFragment.this.TAG, "...show ChoiseRouterDialogg setClickHelp =" + index);
                if ((index >= 0) && (index < (((MainCameraViewModel) (viewModel)).relayDeviceListsOnline.size()))) {
                    Device device = ((MainCameraViewModel) (viewModel)).relayDeviceListsOnline.get(index);
                    if ((getRouterListDialog(MainCameraFragment.this) != null) && getRouterListDialog(MainCameraFragment.this).isShowing()) { 
                        getRouterListDialog(MainCameraFragment.this).dismiss();
                    }
                    invokeGotoDeviceHelp(MainCameraFragment.this, device);
                }
            }
        });
       mRouterListRecyclerView = view.findViewById(R.id.deviceRecyclerView);
        mRouterListRecyclerView.setAdapter(routerAdapter);
        GridLayoutManager mRelayLayoutManager = new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);        
        mRouterListRecyclerView.setLayoutManager(mRelayLayoutManager);       
        mRelayLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // a single relay device spans the full row
                if (getRouterAdapter(MainCameraFragment.this).getItemCount() == 1) {
                    return 2;
                } else {
                    return 1;
                }
            }
        });
        routerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                if (getRouterListRecyclerView(MainCameraFragment.this) != null) {
                    getRouterListRecyclerView(MainCameraFragment.this).post(this::updateScrollVisibility);
                }
            }

            private void updateScrollVisibility() {
                invokeUpdateRouterRecyclerViewHeight(MainCameraFragment.this);
                int mItemCount = getRouterAdapter(MainCameraFragment.this).getItemCount();
                getRouterListRecyclerView(MainCameraFragment.this).setVerticalScrollBarEnabled(mItemCount >= 4);
            }
        });
        routerAdapter.setSellection(0);
        TextView tvButton = view.findViewById(R.id.ok_btn);
        tvButton.setText(getString(R.string.comm_ok));
        tvButton.setOnClickListener(v14 -> onRouterDialogConfirm(device, v14));
        TextView tvButton_c = view.findViewById(R.id.cancel_btn);
        tvButton_c.setText(getString(R.string.comm_cancel));
        tvButton_c.setOnClickListener(v12 -> onRouterDialogCancel(v12));

        routerListDialog.setContentView(view);
        routerListDialog.setCanceledOnTouchOutside(false);     
        Window dialogWindow = routerListDialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setGravity(Gravity.CENTER);
            dialogWindow.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        routerListDialog.show();
        return routerListDialog;
    }

    /**
     * The notice's confirm button also closes the notice for this account.
     */
    private void showNoticeTipDialog(){
        tipsDialog = DialogUtil.getInstance().showNoticeTipDialog(getActivity(), ((MainCameraViewModel) viewModel).noticesData,
                new ProtocolSpan(), v13 -> onNoticeTipConfirm(v13));
    }

	   
   
    /**
     * The password callback drops the dialog reference before requesting the link; cancel only
     * asks the user to enter a password.
     */
    private void showLinkAccount() {
        {
            linkAccountTipDialog = cn.sylato.widget.DialogUtil.getInstance().showLinkAuthAccount(getActivity(), getHelper().getConfig("USER_NAME"), new cn.sylato.widget.DialogUtil.DialogCallback() {
                @Override
                public void commit() {

                }

                @Override
                public void commit(String pwd) {
                    setLinkAccountTipDialog(MainCameraFragment.this, null);
                    viewModel.accountLink(pwd);
                }

                @Override
                public void cancel() {
                    getHelper().showMessage(getString(R.string.login_please_enter_password));
                }
            });
        }
    }

    /**
     * The warning icon is used only when the title equals the AI track dialog title; the title is
     * wrapped in bold tags.
     */
    private void showClosePirDialog(String tips, String content) {
        int imgRes = 0;
        if(tips.equals(getString(R.string.player_ptz_ai_track_dialog_title))) {
            imgRes = R.drawable.comm_ic_warning;
        }
        showConfirmDialog = DialogUtil.getInstance()
                .showCommTipDialog(getActivity(), true, imgRes, "<b>"+tips+"</b>", content, null, getString(R.string.comm_ok), Gravity.START, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showConfirmDialog.dismiss();
                    }
                }, null);
    }

    /**
     * An empty message falls back to the removal success text.
     */
    private void showDeleteDeviceTip(String msg) {
        if (TextUtils.isEmpty(msg)) {
            msg = getString(R.string.setting_remove_successfully) + getString(R.string.setting_remove_tip_msg3);
        }
        DialogUtil.getInstance().showCommTipDialog(getContext(), msg, getString(R.string.comm_ok), null);
    }

    private void showNetErrorTip(String msg) {
        showBleTip(msg);
    }

    /**
     * Queues one multi-share tip at priority 2.
     */
    private void showMoreNotification() {
        PopupQueueManager.get().enqueue(new PopupTask(
                "showMoreNotification",
                2,
                (activity, finishCallback) -> onMultiDeviceShareTipShow(activity, finishCallback)
        ));
    }

    public static void checkRepairDeviceFromFragment(MainCameraFragment fragment, Device currDevice) {
        fragment.checkRepairDeviceState(currDevice);
    }

    /**
     * The badge shows only when has_unread is exactly true; null data hides it.
     */
    private void updateMessageUnreadBadge(UbiaApiType_GetMessageUnreadStatusReplyData.Data data) {
        View badge = binding.detailTitleDev.homeMessageUnread;
        boolean unread = data != null && Boolean.TRUE.equals(data.has_unread);
        badge.setVisibility(unread ? View.VISIBLE : View.GONE);
    }


    /**
     * 设置RecyclerView的固定高度
     */
    private void updateRouterRecyclerViewHeight() {
        // Only while the router picker is open. Up to four routers wrap in height and more are
        // capped at dp_616. Width changes only when the count moves to or from one: one wraps,
        // otherwise full width. Example: from 1 to 3 routers the width becomes MATCH_PARENT and a
        // relayout is requested even if the height is unchanged.
        if (null == routerListDialog || !routerListDialog.isShowing()) {
            return;
        }

        if (mRouterListRecyclerView != null && routerAdapter != null && routerAdapter.getItemCount() != 0) {

            int count = routerAdapter.getItemCount();
            int height = (int) getResources().getDimension(R.dimen.dp_616);

            if (count <= 4) {
                height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }

            boolean needUpdateWidth = false;
            if (routerLastCount != count) {
                if (count == 1 || routerLastCount == 1) {
                    needUpdateWidth = true;
                    if (count == 1) {
                        mRouterListRecyclerView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    } else {
                        mRouterListRecyclerView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                    }
                }
            }
            routerLastCount = count;

            if (mRouterListRecyclerView.getLayoutParams().height != height) {
                mRouterListRecyclerView.getLayoutParams().height = height;
                mRouterListRecyclerView.requestLayout();
            } else if (needUpdateWidth) {
                mRouterListRecyclerView.requestLayout();
            }
        }
    }

    /**
     * Main-thread only. With devices, the list shows; at 128 devices or more the footer and add
     * icon are hidden. Below that they return, and a new footer is inflated only after the empty
     * layout was shown. After a new device setup the list scrolls to the top. With no devices, the
     * empty layout takes over.
     */
    private void verifyCameraLimit() {

        if (!((MainActivity) getActivity()).isActivityRunning) {
            LogUtils.dTag(TAG, "verify CameraLimit but isActivityRunning =false , retrun !");
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            LogUtils.wTag(TAG, "refreshAdapter not in UI thread, return");
            return;
        }
        try {
            if (!DeviceManagerment.sortDeviceList.isEmpty()) {
                mDevListView.setVisibility(View.VISIBLE);
                binding.emptyLl.setVisibility(View.GONE);

                if (mDevListAdapter.isFooterVisible() && DeviceManagerment.DeviceList.size() >= 128) {
                    mDevListAdapter.setFooterVisible(false);
                    rightIco.setVisibility(View.GONE);

                } else {
                    if (!mDevListAdapter.isFooterVisible()) {
                        if (footViewChangeFlag != 1) {
                            initFootView();
                        }
                        mDevListAdapter.setFooterVisible(true);
                        rightIco.setVisibility(View.VISIBLE);

                    }
                }
                if (UbiaApplication.isSetupDevice) {
                    UbiaApplication.isSetupDevice = false;
                    mDevListView.scrollToPosition(0);
                }
                footViewChangeFlag = 1;
            } else {
                mDevListView.setVisibility(View.GONE);
                binding.emptyLl.setVisibility(View.VISIBLE);
                initFootViewEmpty();
                LogUtils.dTag(TAG, "verify CameraLimit binding.emptyLl.addView(add DeviceFootView)");
                footViewChangeFlag = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Dialog getRouterListDialog(MainCameraFragment fragment) {
        return fragment.routerListDialog;
    }

    public static ImageView getRepairScroller(MainCameraFragment fragment) {
        return fragment.repairScroller;
    }

    public static RecyclerView getRouterListRecyclerView(MainCameraFragment fragment) {
        return fragment.mRouterListRecyclerView;
    }

    public static RelayDeviceListAdapter getRouterAdapter(MainCameraFragment fragment) {
        return fragment.routerAdapter;
    }

    public static DeviceListAdapter getDevListAdapter(MainCameraFragment fragment) {
        return fragment.mDevListAdapter;
    }

    public static Dialog getBleListDialog(MainCameraFragment fragment) {
        return fragment.bleListDialog;
    }

    public static BleRepareDeviceListAdapter getBleAddAdapter(MainCameraFragment fragment) {
        return fragment.bleAddDeviceAdapter;
    }

    public static void blockRepairListDialogFor(MainCameraFragment fragment, long delayMs) {
        fragment.waitDelayForShowListDialog(delayMs);
    }

    public static void finishRepairSelection(MainCameraFragment fragment) {
        fragment.delayForCanShowBleDev();
    }

    public static void invokeGotoDeviceHelp(MainCameraFragment fragment, Device device) {
        fragment.gotoDeviceHelp(device);
    }

    public static void invokeInitTopHint(MainCameraFragment fragment) {
        fragment.initTopHint();
    }

    public static void invokeShowSimTip(MainCameraFragment fragment, String tips) {
        fragment.showSimTip(tips);
    }

    public static void invokeUpdateBleRecyclerViewHeight(MainCameraFragment fragment) {
        fragment.updateBleRecyclerViewHeight();
    }

    public static void invokeUpdateBleRepairRecyclerViewHeight(MainCameraFragment fragment) {
        fragment.updateBleRepairRecyclerViewHeight();
    }

    public static void invokeUpdateRouterRecyclerViewHeight(MainCameraFragment fragment) {
        fragment.updateRouterRecyclerViewHeight();
    }

    /**
     * The region check was given up; the interceptor has already closed its own dialogs.
     */
    private void onRegionCheckAborted() {
        // Only logs; no other state is reset.
        LogUtils.iTag(TAG, "[EsimRegionAdd] region check aborted");
    }

    public static void setLinkAccountTipDialog(MainCameraFragment fragment, Dialog linkAccountTipDialog) {
        fragment.linkAccountTipDialog = linkAccountTipDialog;
    }

    /**
     * Callback registered in onResume and cleared in onDestroy; it reloads the list from the
     * server.
     */
    @Override
    public void OnRefreshListCallback() {
        viewModel.loadMyCameraListFromWebServer();
    }

    /**
     * 延迟显示设备列表对话框（ADD设备列表）
     * 注意：这里不刷新设备列表
     */
    private void showRepairListDialogAfterDelay() {
        // Reschedules itself while the block is still active. When the page is not active it sets
        // the wait flag instead of showing. It requests the dialog only when it is closed and at
        // least one list has devices.
        long remainBlockTime = repairListDialogBlockedUntil - SystemClock.elapsedRealtime();
        if (remainBlockTime > 0) {
            scheduleShowRepairListDialogAfterDelay(remainBlockTime);
            return;
        }

        boolean mainActiv = isAdded() && (null != getActivity()) && ((MainActivity) getActivity()).isActivityRunning;
        if (!mainActiv || (!viewModel.isOnListPage && UbiaApplication.mainTabIndex != 0)) {
            waitForShowBleDialog = true;
            return;
        }

        if (bleListDialog != null && bleListDialog.isShowing()) {
            // 已经显示了，不显示
        } else if (viewModel.bleAddDeviceList.isEmpty() && viewModel.bleRepareDeviceList.isEmpty()) {
            // 为空，不显示列表
        } else {
            checkShowBleDeviceListDialog(false, 0);
        }
    }


    /**
     * GATT devices with a uid are read over BLE before the eSIM state is evaluated; other devices
     * go straight to the APN dialog.
     */
    public void doBle2ConnectCheckESimState(Device currDevice) {
        if (currDevice.bleType == Device.BLE_TYPE_GATT && currDevice.getUid() != null) {

            showWaitDialog();
            viewModel.getBleDeviceInfo(currDevice, false, result -> onBle2ConnectInfoResult(currDevice, result));
        } else {
            showEsimAPNDialog(currDevice);
        }
    }

    /**
     * Returns the cached instance, creating it on the first call, and resets g_isby on this
     * fragment's view model.
     */
    public MainCameraFragment getInstance() {
        if (mainCameraFragment == null) {
            mainCameraFragment = new MainCameraFragment();
        }
        viewModel.g_isby = 0;
        return mainCameraFragment;
    }

    /**
     * indexOfCard is 1 for sim_slot_id 2 and 0 otherwise; after the APN page, the add flow
     * continues only for a non-eSIM card.
     */
    public void gotoAPNPage(Device device, boolean isEsimCard) {
        dissmissAllDialog();
        Intent intent = new Intent();
        intent.setClass(getActivity(), ApnInfoActivity.class);
        if (device != null && !TextUtils.isEmpty(device.getUid())) {
            intent.putExtra("uid", device.getUid());

        }
        intent.putExtra("is4G", true);

        intent.putExtra("isBle", true);

        intent.putExtra("isEsimCard", isEsimCard);
        if (device != null && device.deviceInfo.sim_slot_id == 2) {
            intent.putExtra("indexOfCard", 1);
        } else {
            intent.putExtra("indexOfCard", 0);
        }
        intent.putExtra("apn_need_goto_add", !isEsimCard);
        intent.putExtra("apn_send_ble_info", true);

        intent.putExtra("is_from_page", "form_main_page");
        startActivity(intent);
    }

    /**
     * Queues the notification tip as a priority-1 popup task.
     */
    public void gotoAppSetting() {

        PopupQueueManager.get().enqueue(new PopupTask("gotoAppSetting", 1, (activity, task) -> showNotifyTipDialog(activity, task)));
    }

    public void gotoAutoManager() {
        // Shown until either button is pressed; both set the auto-start and notify flags so it
        // does not return.
        boolean hasSetupAutoManaget = PreferenceUtil.getInstance().getBoolean("AUTOMANAGER", false);
        if (!hasSetupAutoManaget) {
            UbiaApplication.ISCLIENTB = true;
            DialogUtil.getInstance().showCommTipDialog(getActivity(), getString(R.string.comm_automanager_tip_title), getString(R.string.comm_automanager_tip), getString(R.string.comm_cancel), getString(R.string.comm_ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PreferenceUtil.getInstance().putBoolean("NOTIFYMANAGER", true);
                    PreferenceUtil.getInstance().putBoolean("AUTOMANAGER", true);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityManager.isFinishMainActivity = false;

                    PreferenceUtil.getInstance().putBoolean("NOTIFYMANAGER", true);
                    PreferenceUtil.getInstance().putBoolean("AUTOMANAGER", true);
                    new IntentUtils(getContext()).jumpAutoRunPage();
                }
            });
        }
    }

    /**
     * Sets the block end and schedules a show for that moment, replacing any earlier schedule.
     * Example: at elapsed time 100000 with delayMs 20000, the dialog is blocked until 120000 and a
     * show is posted then. A delay of 0 or less clears the block and the pending show.
     */
    private void waitDelayForShowListDialog(long delayMs) {

        long delay = Math.max(0, delayMs);
        repairListDialogBlockedUntil = SystemClock.elapsedRealtime() + delay;
        uiHandler.removeCallbacks(showRepairListDialogAfterDelayRunnable);
        if (delay > 0) {
            uiHandler.postDelayed(showRepairListDialogAfterDelayRunnable, delay);
        }
    }


    /**
     * ========================== 公共弹框 ========================
     **/
    private void showRechagePayDialog() {

        // A selected device with a full uid gets the recharge dialog; otherwise the no-data dialog
        // is used. A GATT connection at btGattStep 2 is released either way.
        viewModel.removeBleGetInfoMsg();
        dismissWaitDialog();
        if (null != tipsDialog && tipsDialog.isShowing()) {
            tipsDialog.dismiss();
        }
        if (viewModel.selBleDevice != null && viewModel.selBleDevice.getUid() != null && viewModel.selBleDevice.getUid().length() > 6) {

            tipsDialog = DialogUtil.getInstance().showCommTipDialog(getActivity(), null,
                    getString(R.string.pay_flow_has_expired), getString(R.string.comm_cancel),
                    getString(R.string.comm_setting_4g_recharge), null,
                    v -> onRechargePayConfirm(v));

        } else {

            show4GNoFlow(null);
        }
        if (viewModel.selBleDevice != null && viewModel.selBleDevice.bleType == Device.BLE_TYPE_GATT) {

            if (BleManager.btGattStep == 2) {
                BleManager.releaseGattDev();
            }
        }
    }

    /**
     * The renew button opens the data plan for the selected device.
     */
    private void showSimTip(String tips) {
        DialogUtil.getInstance().showCommTipDialog(getContext(), null
                , tips
                , getString(R.string.comm_cancel), getString(R.string.main_cloud_renew), null
                , v -> onSimTipClick(v));
    }

    /**
     * Continue proceeds to the add naming page for this device.
     */
    private void showSinalWeakTip(String title, Device dev) {
        if (showBleTipDialog != null && showBleTipDialog.isShowing()) {
            showBleTipDialog.dismiss();
        }
        showBleTipDialog = DialogUtil.getInstance().showCommTipDialog(getActivity(), null
                , title
                , getString(R.string.comm_cancel), getString(R.string.comm_continue), v -> onSignalWeakTipCancel(v)
                , v -> onSignalWeakTipConfirm(dev, v));

    }

    /**
     * Does nothing when a tip dialog is already showing; renew opens the relay data purchase for
     * the router.
     */
    private void showRelay4GNoFlow(String title, Device relayDev) {
        viewModel.removeBleGetInfoMsg();
        dismissWaitDialog();
        if (null != tipsDialog && tipsDialog.isShowing()) {
            return;
        }
        String tips = TextUtils.isEmpty(title) ? getString(R.string.main_4g_flow_has_expired) : title;
        tipsDialog = DialogUtil.getInstance().showCommTipDialog(getActivity(), null, tips
                , getString(R.string.comm_cancel)
                , getString(R.string.main_cloud_renew), v -> onRelay4GNoFlowCancel(v), v -> onRelay4GNoFlowConfirm(relayDev, v));
    }


    /**
     * Information-only variant for non-owners; it also leaves an open tip dialog in place.
     */
    private void showRelay4GNoFlowNoRecharge(String title) {
        viewModel.removeBleGetInfoMsg();
        dismissWaitDialog();
        if (null != tipsDialog && tipsDialog.isShowing()) {
            return;
        }

        String tips = TextUtils.isEmpty(title) ? getString(R.string.main_4g_data_plan_for_the_relay_station2) : title;
        tipsDialog = DialogUtil.getInstance().showCommTipDialog(getActivity(), null, tips,
                null, getString(R.string.comm_ok), null,
                v -> onRelay4GNoFlowNoRechargeCancel(v));
    }

    /**
     * An empty title falls back to the generic relay offline text; contact opens after-sales chat.
     */
    private void showRelayOfflineReason(Device relayDev, String title) {
        dismissOfflineReasonDialog();

        String tips = TextUtils.isEmpty(title) ? getString(R.string.main_relay_offlinetip) : title;
        tipsOfflineDialog = DialogUtil.getInstance().showCommTipDialog(getActivity(),
                getString(R.string.comm_offline_reason), tips
                , getString(R.string.comm_ok), getString(R.string.comm_my_contact_us),
                v -> onRelayOfflineReasonCancel(v),
                v -> onRelayOfflineReasonConfirm(relayDev, v));
    }

    /**
     * Replaces any offline dialog; recharge opens payment for offDev. A GATT connection at
     * btGattStep 2 is released.
     */
    private void showOfflineRechagePayDialog(Device offDev, String title) {
        viewModel.removeBleGetInfoMsg();
        dismissWaitDialog();
        dismissOfflineReasonDialog();
        tipsOfflineDialog = DialogUtil.getInstance().showCommTipDialog(getActivity(),
                getString(R.string.comm_offline_reason), title
                , getString(R.string.comm_ok)
                , getString(R.string.comm_setting_4g_recharge), null, v -> onOfflineRechargePayConfirm(offDev, v));

        if (viewModel.selBleDevice != null && viewModel.selBleDevice.bleType == Device.BLE_TYPE_GATT) {
            if (BleManager.btGattStep == 2) {
                BleManager.releaseGattDev();
            }
        }
    }

    /**
     * The position parameter is the drawable id given to the bell view on confirm; 0 leaves the
     * image unchanged.
     */
    private void showOpenNotification(View view, final Device dev, final int position) {
        DialogUtil.getInstance().showCommTipDialog(getContext(), R.drawable.comm_ic_warning,
                getString(R.string.player_ptz_ai_track_dialog_title)
                , getString(R.string.main_reopen_event_notification_confirm)
                , getString(R.string.comm_cancel), getString(R.string.comm_ok)
                , null, v -> onOpenNotificationClick(dev, position, view, v));
    }

    private void showT32AovGotoLiveDialog(String tips) {

        // For cards the app recognises, the left button renews the plan; otherwise it only
        // cancels. The right button opens live view.
        DialogUtil.getInstance().showCommTipDialog(getActivity(), null
                , tips, getString(UbiaUtil.isUbiaCard(viewModel.selectedDevice) ? R.string.main_cloud_renew : R.string.comm_cancel)
                , getString(R.string.main_enter_ap_mode)
                , UbiaUtil.isUbiaCard(viewModel.selectedDevice) ? v -> onT32AovPayClick(v) : null,
                v -> onT32AovLiveClick(v));
    }

    /**
     * Mode 4 marks a repair plan check before reading. The selected BLE device is captured now, so
     * the result refers to the device selected at request time.
     */
    private void startCheckBleEsimIndextState(RedTeaCardPullEvent event, Device checkDev, int indexOfCard) {
        showWaitDialog();

        // 4 表示检查 4G 维修套餐
        if (indexOfCard == 4) {
            viewModel.isCheck4GRepairPlan = true;
        }


        final Device selBleDev = viewModel.selBleDevice;
        viewModel.getEsimDeviceInfo(selBleDev, result -> onStartCheckBleEsimResult(event, indexOfCard, checkDev, selBleDev, result));
    }

    /**
     * Started once; later calls return while it runs. Every second it decrements each positive
     * countdown in the shared list, then redraws only the rows currently visible. Example: a
     * countdown of 1800 reaches 0 after 30 minutes. Without a layout manager it only reschedules.
     */
    private void startGlobalCountdown() {

        if (countdownRunnable != null) return;

        countdownRunnable = new Runnable() {
            @Override
            public void run() {

                List<Device> sortList = DeviceManagerment.sortDeviceList;

                if (sortList != null) {
                    for (Device d : sortList) {
                        if (d != null && d.deviceInfo != null) {
                            if (d.deviceInfo.notiCountdown > 0) {
                                d.deviceInfo.notiCountdown -= 1;
                            }
                        }
                    }
                }

                if (mDevListView != null && mDevListAdapter != null && mDevListAdapter.getDeviceList() != null) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) mDevListView.getLayoutManager();
                    if (layoutManager == null) {
                        getCountdownHandler(MainCameraFragment.this).postDelayed(this, 1000);
                        return;
                    }

                    int first = layoutManager.findFirstVisibleItemPosition();
                    int last = layoutManager.findLastVisibleItemPosition();

                    for (int i = first; i <= last; i++) {
                        View itemView = layoutManager.findViewByPosition(i);

                        if (itemView != null) {
                            if (i < 0 || i >= mDevListAdapter.getDeviceList().size()) continue;

                            Device dev = (Device) mDevListAdapter.getDeviceList().get(i);
                            TextView tvCountdown = itemView.findViewById(R.id.countdown_tv);
                            LinearLayout llCountdown = itemView.findViewById(R.id.countdown_ll);
                            ImageView ivAlarmButton = itemView.findViewById(R.id.list_alarm_btn);

                            mDevListAdapter.updateCountdownView(llCountdown, tvCountdown, ivAlarmButton, dev);
                        }
                    }
                }

                getCountdownHandler(MainCameraFragment.this).postDelayed(this, 1000);
            }
        };
        countdownHandler.removeCallbacks(countdownRunnable);
        countdownHandler.post(countdownRunnable);
    }

    /**
     * Removes the runnable and clears it so startGlobalCountdown can start again.
     */
    private void stopGlobalCountdown() {
        if (countdownRunnable != null) {
            countdownHandler.removeCallbacks(countdownRunnable);
            countdownRunnable = null;
        }
    }

    /**
     * Clears the refresh flag and stops the spinner.
     */
    private void stopRefresh() {
        viewModel.isRefreshing = false;
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

 // 设备离线弹窗

	public void gotoNotifyManager() {
		// Only after the notify tip was handled once and notifications are still off; the confirm
		// button opens the system notification settings.
		if (PreferenceUtil.getInstance().getBoolean("NOTIFYMANAGER", false)) {
			if (!NotificationManagerCompat.from(getActivity()).areNotificationsEnabled()) {
				DialogUtil.getInstance().showCommTipDialog(getActivity(), "", getString(R.string.comm_notify_tip), getString(R.string.comm_notify_tip_no), getString(R.string.comm_ok), new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//没有获取通知权限，跳转到设置中心
						ActivityManager.isFinishMainActivity = false;
						MobileInfoUtils.jumpNotifications(getActivity());

					}
				});
			}
		}
	}

	/**
	 * 进入Relay直播
	 */
	public void gotoRelayLive(Device dev, int index) {
		// Needs child devices. An expired router blocks with an owner or non-owner message.
		// Exactly one child camera uid opens its live view. With more than one child, the relay
		// preview gets the uid list as JSON and the relay index.
		if (null == dev.zjInfo || null == dev.zjInfo.getChild_devices()) {
			return;
		}
		int childrenSize = dev.zjInfo.getChild_devices().size();
		List<String> childCameraUids =
				SetupUtil.getChildCameraUidsList(dev.zjInfo.getChild_devices());
		if (0 == childrenSize) {
			return;
		}
		boolean isExpire = viewModel.isDeviceCardExpired(dev);
		LogUtils.dTag(TAG, "....goto RelayLive childs size=" + childrenSize + "，child uids=" + childCameraUids + ",isExpire="+isExpire);

		if (isExpire) {
			if(dev.deviceInfo.owner==1){
				showRelay4GNoFlow(getString(R.string.main_4g_flow_has_expired), dev);
			}else {
				showRelay4GNoFlowNoRecharge(getString(R.string.main_4g_data_plan_for_the_relay_station2));
			}
			return;
		}
		if (1 == childCameraUids.size()) {
			Device devNo = DeviceManagerment.getDevice(childCameraUids.get(0));
			gotoLive(devNo);
			return;
		}
		//进入RelayLive页面
		if (childrenSize > 1) {
			String listUid = new Gson().toJson(childCameraUids);

			ARouter.getInstance()
					.build("/player/live/activity/relay_preview")
					.withString("device_uids", listUid)
					.withInt("RelayIndex", index)
					.withString("device_uid", dev.getUid())
					.withBoolean("isUnlockScreen", false)
					.navigation();
		}
	}

	/**
	 * Opens the relay router settings page with its index.
	 */
	public void gotoRelayRouterPage(Device dev, int pos) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), AddevRelayRouterActivity.class);
		if (!TextUtils.isEmpty(dev.getUid()))
			intent.putExtra("uid", dev.getUid());
		intent.putExtra("RelayIndex", pos);
		intent.putExtra("isBle", true);
		intent.putExtra("isRelay", true);
		intent.putExtra("isRelayCamera", false);
		startActivity(intent);
	}

	// 从DB中获取设备列表
	public void initCameraFromDB() {
		// Loads from the database on the thread pool.
		LogUtils.dTag(TAG, "....initCamera FromDB");
		ThreadUtil.startInPool(() -> {
			loadCameraFromDB();
		});
	}

	@Override
	public int initContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return R.layout.camera_list;
	}

	@Override
	public int initVariableId() {
		return 10;
	}

	/**
	 * Subscribes to RxBus events and view model LiveData. Most observers use the fragment
	 * lifecycle, while the offline status observer uses the view lifecycle. The BLE device
	 * subscription is kept in RxSubscriptions so onDestroy can drop it separately.
	 */
	@Override
	public void initData() {
		LogUtils.dTag(TAG, "initData()=========");
		addSubscribe(RxBus.getDefault().toObservable(Integer.class)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(this::onRefreshEvent));

		// message_unread 收到小红点
		addSubscribe(RxBus.getDefault().toObservable(ShareNotificationReceiveEvent.class)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(this::onShareNotificationEvent));

		// 未读信息
		addSubscribe(RxBus.getDefault().toObservable(MessageUnreadStatusEvent.class)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(this::onMessageUnreadEvent));
		// The tip waits for the next onResume, which shows it and clears the flag.
		addSubscribe(RxBus.getDefault().toObservable(DeleteDeviceEvent.class)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<DeleteDeviceEvent>() {
					@Override
					public void accept(DeleteDeviceEvent deleteDeviceEvent) throws Exception {
						((MainCameraViewModel) viewModel).isWaittingForDeleteTips = true;
						LogUtils.dTag(MainCameraFragment.this.TAG, "showDeleteDeviceTip msg=" + deleteDeviceEvent.msg);
					}
				}));
		// Each listed device whose uid starts with the BLE uid and that does not use the app's own
		// SIM gets a SIM tip, so several matches show several tips.
		addSubscribe(RxBus.getDefault().toObservable(BleDialogNoFeeEventBus.class)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<BleDialogNoFeeEventBus>() {
					@Override
					public void accept(BleDialogNoFeeEventBus bleDialogNoFeeEventBus) throws Exception {
						Device bleDevice = bleDialogNoFeeEventBus.getDevice();
						for (Device device : DeviceManagerment.DeviceList) {
							if (device.getUid().startsWith(bleDevice.getUid())) {
								if (0 == device.deviceInfo.ourSim){ // 未使用we plan 的设备
									invokeShowSimTip(MainCameraFragment.this, getString(R.string.pay_flow_has_expired_tip));
								}
							}
						}
					}
				}));

		((MainCameraViewModel) viewModel).showSimTipData.observe(this, msg -> onSimTipRequested(msg));
		((MainCameraViewModel) viewModel).mPullEventForAddData.observe(this, event -> onRedTeaCardPull(event));
		((MainCameraViewModel) viewModel).gotoLiveData.observe(this, uid -> onGotoLiveUid(uid));
		((MainCameraViewModel) viewModel).showT32AOVDialogData.observe(this, msg -> onT32AovRequested(msg));
		((MainCameraViewModel) viewModel).showAddLocalFailData.observe(this, msg -> onAddLocalFailRequested(msg));
		((MainCameraViewModel) viewModel).stopRefreshData.observe(this, msg -> onStopRefreshRequested(msg));
		((MainCameraViewModel) viewModel).dissmissAndShowWaitDialogData.observe(this, msg -> onWaitDialogState(msg));
		((MainCameraViewModel) viewModel).refreshAdapterData.observe(this, msg -> onDeviceListRefreshAdapter(msg));
		((MainCameraViewModel) viewModel).initCameraListData.observe(this, msg -> onDeviceListRefreshed(msg));
		((MainCameraViewModel) viewModel).showNoticeTipData.observe(this, msg -> onRefreshShowNotice(msg));
		((MainCameraViewModel) viewModel).notificationDetailListData.observe(this, msg -> onNotificationListLoaded(msg));
		((MainCameraViewModel) viewModel).initTopHintData.observe(this, msg -> onTopHintChanged(msg));
		((MainCameraViewModel) viewModel).imGroupLiveData.observe(this, msg -> onImGroupItemClick(msg));

		((MainCameraViewModel) viewModel)
				.offlineStatusData.observe(getViewLifecycleOwner(), offlineReason -> onOfflineReasonChanged(offlineReason));

		((MainCameraViewModel) viewModel)
				.gotoRelayUidEventData.observe(this, device -> onRelayUidEvent(device));

		((MainCameraViewModel) viewModel)
				.showPirOffDialogEvent.observe(this, this::onClosePirDialogRequested);

		((MainCameraViewModel) viewModel)
				.getBleDeviceInfoFinishData.observe(this, msg -> onBleDeviceInfoFinished(msg));

		((MainCameraViewModel) viewModel)
				.get4GCardServicesData.observe(this, msg -> on4GCardServicesData(msg));

		((MainCameraViewModel) viewModel)
				.mInfoForBindIssueData.observe(this, data -> onBindIssueData(data));

		((MainCameraViewModel) viewModel)
				.getSmallRechargeData.observe(this, msg -> onSmallRechargeData(msg));

		((MainCameraViewModel) viewModel)
				.checkDevicePlanServiceData.observe(this, data -> onDevicePlanServiceData(data));

		((MainCameraViewModel) viewModel)
				.checkDevicePlanICCIDData.observe(this, data -> onDevicePlanIccidData(data));

		//接收是否打开ble显示dialog的事件
		RxSubscriptions.add(mSubscripBleFind = RxBus.getDefault().toObservable(BleDialogEventBus.class)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(bleEv -> onBleDialogEvent(bleEv)));
		//接收删除reflash ble表列中某个设备的事件
		addSubscribe(RxBus.getDefault().toObservable(RemoveRepairBleDeviceEvent.class)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<RemoveRepairBleDeviceEvent>() {
					// Act 0 ignores the uid in the add list for 20 s; act 1 ignores it in the
					// repair list for 30 s. Earlier delayed work for that act is removed first.
					@Override
					public void accept(RemoveRepairBleDeviceEvent removeRepairBleDevice) throws Exception {
						if (removeRepairBleDevice != null) {
							LogUtils.dTag(MainCameraFragment.this.TAG, "Remove RepairBleDeviceEvent event=" + removeRepairBleDevice.toString());
							BleManager.bleIgnoreChange = true;
							//Remove之前，清除任何队列
							viewModel.removeDelayThreadMassage(removeRepairBleDevice.getAct());
							if (removeRepairBleDevice.getAct() == 0) {
								BleManager.addUidToIgnoreBleList_Add(removeRepairBleDevice.uid);
								viewModel.removeIgnoreDeviceFromAddList(removeRepairBleDevice.uid);
								//remove删除之后，开启延时队列，多久之后清楚ignorelist
								viewModel.setDelayThreadMassage(removeRepairBleDevice.uid, removeRepairBleDevice.getAct(), 20 * 1000L);//20秒钟后 ，remove ignorelist
							} else if (removeRepairBleDevice.getAct() == 1) {
								BleManager.addUidToIgnoreBleList_Repair(removeRepairBleDevice.uid);
								viewModel.removeIgnoreDeviceFromRepairList(removeRepairBleDevice.uid);
								viewModel.setDelayThreadMassage(removeRepairBleDevice.uid, removeRepairBleDevice.getAct(), 30 * 1000L);//30秒后 ，remove ignorelist
							}

						}
					}
				}));
	}

	@Override
	public void initParam() {

	}

	public boolean isActivityNull() {
		if (null == getActivity()) {
			return true;
		}
		return false;
	}

	/**
	 * 方法描述： onAcitivityCreated方法
	 */
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LogUtils.dTag(TAG, "onActivityCreated....");
	}

	/**
	 * 224 reloads dynamic info for the returned uid; 225 posts a live refresh event. Other codes
	 * and failed results are ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			try {
				if (requestCode == 224) {
					String uid = data.getStringExtra("uid");
					List<String> uidList = new ArrayList<>();
					uidList.add(uid);
					LogUtils.dTag(TAG, "onActivityResult CHECK_ICCID  ,uid:" + uid);
					((MainCameraViewModel) viewModel).getDeviceDynamicInfo(uidList, false);
				} else if (requestCode == 225) {
					boolean isShareOk = data.getBooleanExtra("result_share_ok", false);
					LogUtils.dTag(TAG, "onActivityResult isShareOk=" + isShareOk + ",requestCode:" + requestCode + ",resultCode:" + resultCode);
					RxBus.getDefault().post(ConstantsEvent.LIVEVIEW_REFRESH_EVENT);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Marks the list for loading so the first onResume fetches from the server, and takes the
	 * activity's shared view model.
	 */
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UbiaApplication.isGetDeviceList = true;
		mShareViewModel = ((MainActivity) getActivity()).getViewModel();
		LogUtils.dTag(TAG, "onCreate()========mShareViewModel ==null?" + (mShareViewModel == null));
	}

	/**
	 * Clears handler work and the countdown, unregisters the refresh callback and the BLE
	 * subscription, closes the BLE dialog and dismisses the guide.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		uiHandler.removeCallbacksAndMessages(null);
		stopGlobalCountdown();
		RefreshListCallbackInterface_Manager.getInstance().setCallback(null);
		removeRxBusBleDialog();
		removeBleListDialog(true);
		releaseGuide();
	}

	/**
	 * The dismiss listener is cleared before dismissing so closing the offline dialog does not
	 * re-queue the BLE list.
	 */
	@Override
	public void onDestroyView() {
		viewModel.removeBleGetInfoMsg();
		if (tipsOfflineDialog != null) {
			tipsOfflineDialog.setOnDismissListener(null);
		}
		dismissOfflineReasonDialog();
		super.onDestroyView();
	}

	/**
	 * Leaves search mode and stops activity scan messages while paused.
	 */
	@Override
	public void onPause() {
		viewModel.removeBleGetInfoMsg();
		super.onPause();
		if (isSearch) {
			onSearchCancel();
		}
		if (getActivity() != null) {
			((MainActivity) getActivity()).removeMessagesScan();
		}
	}


	/**
	 * Tracks the current tab. Reloads from the server when flagged or empty, using the database
	 * when offline. Returning from an add resets the BLE lists and popup queue and restarts
	 * scanning after 5 s, and then the pending BLE dialog check waits 7 s instead of 5 s. Dynamic
	 * info is fetched now when the list is loaded, otherwise after 600 ms. The GATT connection is
	 * released, and a pending delete tip is shown.
	 */
	@Override
	public void onResume() {
		super.onResume();
		ActivityManager.isFinishMainActivity = true;
		MainActivity activity = (MainActivity) getActivity();
		if (null == activity) {
			return;
		}

		int fragmentIndex = activity.getCurrTabIndex();
		UbiaApplication.mainTabIndex = fragmentIndex;
		if (fragmentIndex == 0) {
			viewModel.isOnListPage = true;
			activity.checkShowCameraGuide();
		} else {
			viewModel.isOnListPage = false;
		}
		try {
			LogUtils.dTag(TAG, "onResume,isFormLogin=" + viewModel.isFormLogin + ".." +
					"fragmentIndex=" + fragmentIndex +
					",isGetDeviceList=" + UbiaApplication.isGetDeviceList +
					",DeviceList.size=" + DeviceManagerment.DeviceList.size() +
					",sort-size=" + DeviceManagerment.sortDeviceList.size() +
					"，isJustFinishAddDevice=" + UbiaApplication.isJustFinishAddDevice);

			// A wait dialog covers the list while it is empty or about to be refetched.
			// dismissWaitOnResume runs after 3 s so the dialog cannot stay up if no data arrives.
			if ((DeviceManagerment.sortDeviceList.isEmpty() || UbiaApplication.isGetDeviceList || UbiaApplication.isJustFinishAddDevice) && fragmentIndex == 0) {
				// The wait dialog is closed after three seconds even if no data arrives.
				showWaitDialog();
				uiHandler.postDelayed(this::dismissWaitOnResume, 3000);
			}

			if (mShareViewModel == null) {
				mShareViewModel = ((MainActivity) requireActivity()).getViewModel();
			}

			long delayTime = 5000;

			if (UbiaApplication.isJustFinishAddDevice) {
				//从添加界面跳转mainCamera界面
				//清除扫描列表
				viewModel.clearBleDeviceList();
				viewModel.clearBleDeviceRepairList();
				viewModel.clearSaveBleDeviceRepairList();
				if (PopupQueueManager.get().isHasInTaskLists("showGuide")) {
					LogUtils.dTag(TAG, "onResume,isHas showGuide InTaskLists setGuild=true");
					SharedPreferencesMaganger.setGuilded(getActivity(), "GUIDE_MAIN", true);
				}
				PopupQueueManager.get().clear();
				if (mShareViewModel != null) {
					mShareViewModel.stopBleScan();
					mShareViewModel.isCanShowBleDialog = false;
					((MainActivity) requireActivity()).doDelayForScan(5000);
					delayTime = 7000;
				}
				if (bleListDialog != null && bleListDialog.isShowing()) {
					bleListDialog.dismiss();
				}
				UbiaApplication.isJustFinishAddDevice = false;
			} else {
				if (mShareViewModel != null) {
					mShareViewModel.isCanShowBleDialog = true;
				}
			}

			LogUtils.dTag(TAG, "onResume,isSearch=" + isSearch + "..viewModel.isOnListPage=" + viewModel.isOnListPage + ",waitForShowBleDialog=" + waitForShowBleDialog);
			if (fragmentIndex == 0 && waitForShowBleDialog) {
				uiHandler.postDelayed(() -> onResumeBleState(fragmentIndex), delayTime);
			}

			RefreshListCallbackInterface_Manager.getInstance().setCallback(this);
			if (UbiaApplication.isGetDeviceList || DeviceManagerment.sortDeviceList.isEmpty()) {
				viewModel.loadMyCameraListFromWebServer();
				uiHandler.postDelayed(this::loadFamilyOnResume, 300);
				if (!isSearch && DeviceManagerment.sortDeviceList.isEmpty() && getActivity() != null) {
					boolean isNetAvailable = NetworkUtil.isNetworkAvailable2(getActivity());
					if (!isNetAvailable) {
						LogUtils.dTag(TAG, "onResume,离线 并且 sort=0 ，使用db数据库 isNetAvailable=" + isNetAvailable);
						initCameraFromDB();
					}
				}
			}

			if (isSearch && viewModel.isOnListPage) {
				onSearchCancel();
			} else {
				resetDeviceListAndTabBar();
			}

			if (!UbiaApplication.isGetDeviceList && !DeviceManagerment.sortDeviceList.isEmpty()) {
				viewModel.getDeviceDynamicInfo(null, true);//进入首页，除了第一次，获取动态信息
			} else {
				uiHandler.postDelayed(this::refreshDynamicInfoOnResume, 600);
			}
			//如果是登陆之后进入首页，才显示绑定弹框
			if (viewModel.isFormLogin && UbiaApplication.isGetDeviceList) {
				showLinkAccount();
			}

			viewModel.isFormLogin = false;
			UbiaApplication.isGetDeviceList = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		BleManager.releaseGattDev();
		MessageUnreadManager.INSTANCE.getMessageUnreadStatus(MessageUnreadManager.RefreshEntry.DEVICE_LIST);//页面恢复调用，消息列表未读
		if (viewModel.isWaittingForDeleteTips) {//等待弹出删除tips
			showDeleteDeviceTip(null);
			viewModel.isWaittingForDeleteTips = false;
		}
	}

	/**
	 * Posted so it runs on the UI thread after the current event.
	 */
	public void onSearchCancel() {
		uiHandler.post(this::clearSearchAndRefresh);
	}

	/**
	 * Cancels the add precheck and region check so their results do not act after the screen is
	 * hidden.
	 */
	@Override
	public void onStop() {
		cancelAddPrecheck();
		addRegionInterceptor.cancel("home_stop");
		super.onStop();
	}

    /**
     * Showing the list tab closes the BLE dialog, clears all BLE lists and starts a fresh scan;
     * leaving it stops scan messages and drops pending BLE info requests.
     */
    public void onTabShown(boolean isOnListPage) {
        LogUtils.dTag(TAG, "onTabShown()= " + isOnListPage + ",mShareViewModel==null?" + (mShareViewModel == null));
        try {
            if (viewModel == null) {
                return;
            }
            viewModel.isOnListPage = isOnListPage;
            if (!isOnListPage) {
                viewModel.removeBleGetInfoMsg();
            }
            MainActivity main = (MainActivity) getActivity();
            if (null == main) {
                return;
            }
            if (isOnListPage) {
                if (mShareViewModel == null) {
                    mShareViewModel = main.getViewModel();
                }
                //开始蓝牙搜索
                if (bleListDialog != null && bleListDialog.isShowing()) {
                    bleListDialog.dismiss();
                }
                viewModel.clearBleDeviceList();
                viewModel.clearBleDeviceRepairList();
                viewModel.clearSaveBleDeviceRepairList();
                main.initBleAndScan(false);
            } else {
                main.removeMessagesScan();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        onViewInit();
    }

    /**
     * Reads the login flag from the activity intent, creates the database helper, wires the views,
     * and requests the notice and HTTP token; pending tip flags are reset.
     */
    public void onViewInit() {
        initViewId(binding.getRoot());
        LogUtils.dTag(TAG, "onViewInit..");
        viewModel.isFormLogin = getActivity().getIntent().getBooleanExtra("isFormLogin", false);
        viewModel.deviceDB = new DeviceDB(getActivity());
        setPermission();
        setupView(binding.getRoot());
        //最新提示 更新
        viewModel.getNotice();
        viewModel.getHttpToken();
        viewModel.isWaittingForDeleteTips = false;
        waitForShowBleDialog = false;
    }

    /**
     * Dismisses the guide fragment tagged "hit_camera" only when it is visible.
     */
    public void releaseGuide() {
        if (getActivity() == null)
            return;
        GuideViewFragment oldFragment = (GuideViewFragment) getActivity().getSupportFragmentManager().findFragmentByTag("hit_camera");
        if (null == oldFragment || !oldFragment.isVisible()) return;
        else {
            oldFragment.dismiss();
            LogUtils.dTag(TAG, "releaseGuide maincamerafragment 释放向导资源  ");
        }
    }

    /**
     * 释放资源
     */
    public void removeBleListDialog(boolean needReset) {
        // The reference is cleared only when the dialog was showing and needReset is true.
        if (bleListDialog != null && bleListDialog.isShowing()) {
            bleListDialog.dismiss();
            if (needReset) {
                bleListDialog = null;
            }
        }
    }

    public void removeRxBusBleDialog() {
        RxSubscriptions.remove(mSubscripBleFind);
    }

    /**
     * While the list page is visible and the activity running, the adapter is reset to the sorted
     * list; the tab bar is shown in every case.
     */
    public void resetDeviceListAndTabBar() {
        if (null == getActivity()) {
            return;
        }
        if (viewModel.isOnListPage && ((MainActivity) getActivity()).isActivityRunning) {
            if (null != mDevListAdapter) {

                //自动给设备排序功能
                mDevListAdapter.setData(DeviceManagerment.sortDeviceList);
            }
        }
        ((MainActivity) getActivity()).showTabBar(true);
    }

    /**
     * Each row calls onNoticeTimeSelected with the row and the clicked view.
     */
    public void selectNoticeTimeOnClick(View view) {
        if (null == view) {
            return;
        }
        view.setOnClickListener(v -> {
            onNoticeTimeSelected(view, v);
        });
    }

    /**
     * 提示跟新设备 apn 重新下发
     */
    public void showAPNDialog(Device device) {
        // Confirm opens the APN page for a non-eSIM card.
        DialogUtil.getInstance().showCommTipDialog(getActivity(), null
                , getString(R.string.add_an_issue_has_been_detected_with_the_sim_cards_network_connection),
                getString(R.string.comm_cancel), getString(R.string.comm_notify_tip_yes),
                (View view) -> {
                    onApnCancelClick(view);
                }, (View view) -> {
                    onApnConfirmClick(device, view);
                });
    }


    public void showDeviceOnConnectingDialog() {
        if (tipsDialog != null && tipsDialog.isShowing()) {
            tipsDialog.dismiss();
        }
        tipsDialog = DialogUtil.getInstance().showCommTipDialog(getActivity(), null, getString(R.string.account_device_is_starting_up),
                null, getString(R.string.comm_ok),
                null, (View view) -> {
                    onDeviceOnConnectingDialogClose(view);
                });
    }

    /**
     * 提示ESIM  apn 重新下发
     */
    public void showEsimAPNDialog(Device device) {
        // OK releases a GATT connection; the APN button opens the APN page as an eSIM card.
        DialogUtil.getInstance().showCommTipDialog(getActivity(), R.drawable.comm_ic_warning,
                getString(R.string.player_ptz_ai_track_dialog_title), getString(R.string.add_device_your_sim_failed_confirm_pin),
                getString(R.string.comm_ok), getString(R.string.add_setup_apn), (View view) -> {
                    onEsimApnDialogRelease(device, view);
                }, (View view) -> {
                    onEsimApnDialogConfirm(device, view);
                });
    }

    /**
     * Modes come from the callers: 1 before the plan page, 2 before play, 3 after an add read, 4
     * during offline repair. The mode decides what cancel and update do.
     */
    public void showEsimUpdataDialog(RedTeaCardPullEvent event, Device device, int type) {
        if (tipsDialog != null && tipsDialog.isShowing()) {
            tipsDialog.dismiss();
        }
        LogUtils.iTag(TAG, "show EsimUpdataDialog , mode=" + type + ",deviceInfo.status=" + device.deviceInfo.status);
        tipsDialog = DialogUtil.getInstance().showCommTipDialog(getActivity(), null, getString(R.string.main_the_esim_service_number_has_expired2),
                getString(R.string.comm_cancel), getString(R.string.main_update), (View v) -> {
                    onEsimUpdateDialogClick(type, device, v);
                }, (View v) -> {
                    onEsimUpdateDialogCheckClick(type, device, event, v);
                });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtils.dTag(TAG, "setUserVisibleHint()=========isVisibleToUser=" + isVisibleToUser);
    }

    /**
     * 添加引导
     */
    public void showGuide() {
        // Queued as a priority-3 popup task only while the guide flag is still set.
        if (getActivity() == null) {
            LogUtils.dTag(TAG, "show Guide return, getActivity() ==null");
            return;
        }

        if (!SharedPreferencesMaganger.isNeedGuile(getActivity(), "GUIDE_MAIN")) {
            LogUtils.dTag(TAG, "show Guide return, !isNeedGuile");
            return;
        }
        PopupQueueManager.get().enqueue(new PopupTask("showGuide", 3, (activity, finishCallback) -> {
            onShowGuideRun(activity, finishCallback);
        }));
    }

    /**
     * Mirrored guide for right-to-left layout. It highlights the title bar items, then the tabs,
     * and adds the third tab only for one app variant. It cannot be cancelled by touch, and the
     * popup task finishes once on dismiss or skip.
     */
    public void showGuideAr(PopupFinishCallback finishCallback) {
        try {
            MainActivity mainActivity = (MainActivity) getActivity();
            View guidBottomRightView = View.inflate(getActivity(), R.layout.guideview_bottom_right, null);
            View guidBottomLeftView = View.inflate(getActivity(), R.layout.guideview_bottom_left, null);
            View guidBottomLeft1View = View.inflate(getActivity(), R.layout.guideview_bottom_left, null);
            View guidBottomLeft2View = View.inflate(getActivity(), R.layout.guideview_bottom_left, null);
            View guidTopRightView = View.inflate(getActivity(), R.layout.guideview_top_right, null);
            View guidTopRight1View = View.inflate(getActivity(), R.layout.guideview_top_right, null);
            View guidTopRight2View = View.inflate(getActivity(), R.layout.guideview_top_right, null);
            View guidTopLeftView = View.inflate(getActivity(), R.layout.guideview_top_left, null);
            View guidTopLeft1View = View.inflate(getActivity(), R.layout.guideview_top_left, null);
            TextView tab1 = mainActivity.findViewById(R.id.tab_1);
            TextView tab2 = mainActivity.findViewById(R.id.tab_2);
            TextView tab3 = mainActivity.findViewById(R.id.tab_3);
            TextView tab4 = mainActivity.findViewById(R.id.tab_4);
            TextView tab5 = mainActivity.findViewById(R.id.tab_5);
            GuideViewFragment.Builder builder = new GuideViewFragment.Builder();
            builder
                    .addGuidViewBundle(//------------add home address
                            new GuideViewBundle.Builder()
                                    .setTargetView(binding.detailTitleDev.llHomeAddr)
                                    .setOutlineType(2)
                                    .setHintView(guidBottomRightView, guidBottomRightView.findViewById(R.id.textView), this.getString(R.string.main_guide_set_device_locations))
                                    .setDismissOnClicked(true)
                                    .setTransparentSpace(0, (int) getResources().getDimension(R.dimen.dp_6), 0,
                                            (int) getResources().getDimension(R.dimen.dp_8))
                                    .setHintViewDirection(1)
                                    .setHintViewMargin(0, 0, (int) getResources()
                                                    .getDimension(R.dimen.dp_240),
                                            0)
                                    .setSkipBtnPosition(6)
                                    .build()
                    );
            builder
                    .addGuidViewBundle(//------------add search device
                            new GuideViewBundle.Builder()
                                    .setTargetView(binding.detailTitleDev.ivSearch)
                                    .setOutlineType(2)
                                    .setHintView(guidBottomLeftView, guidBottomLeftView.findViewById(R.id.textView), this.getString(R.string.main_guide_search_device))
                                    .setDismissOnClicked(true)
                                    .setTransparentSpace((int) getResources().getDimension(R.dimen.dp_20), (int) getResources().getDimension(R.dimen.dp_20), (int) getResources().getDimension(R.dimen.dp_20), (int) getResources().getDimension(R.dimen.dp_16))
                                    .setHintViewDirection(4)
                                    .setHintViewMargin(0, 0, 0, 0)
                                    .setSkipBtnPosition(6)
                                    .build()
                    );
            builder
                    .addGuidViewBundle(//------------ message center
                            new GuideViewBundle.Builder()
                                    .setTargetView(binding.detailTitleDev.ivHomeMessage)
                                    .setOutlineType(2)
                                    .setHintView(guidBottomLeft1View, guidBottomLeft1View.findViewById(R.id.textView), this.getString(R.string.main_guide_view_the_message_center))
                                    .setDismissOnClicked(true)
                                    .setTransparentSpace((int) getResources().getDimension(R.dimen.dp_20), (int) getResources().getDimension(R.dimen.dp_20), (int) getResources().getDimension(R.dimen.dp_20), (int) getResources().getDimension(R.dimen.dp_16))
                                    .setHintViewDirection(4)
                                    .setHintViewMargin(0, 0, 0, 0)
                                    .setSkipBtnPosition(6)
                                    .build()
                    );
            builder
                    .addGuidViewBundle(//------------add device sort
                            new GuideViewBundle.Builder()
                                    .setTargetView(binding.detailTitleDev.rightLl)
                                    .setOutlineType(2)
                                    .setHintView(guidBottomLeft2View, guidBottomLeft2View.findViewById(R.id.textView), this.getString(R.string.main_guide_add_device_sort))
                                    .setDismissOnClicked(true)
                                    .setTransparentSpace((int) getResources().getDimension(R.dimen._dp_6), 0, (int) getResources().getDimension(R.dimen._dp_6), 0)
                                    .setHintViewDirection(4)
                                    .setHintViewMargin(0, 0, 0, 0)
                                    .setSkipBtnPosition(6)
                                    .build()
                    );
            builder
                    .addGuidViewBundle(//------------ 新增-添加设备
                            new GuideViewBundle.Builder()
                                    .setTargetView(tab1)
                                    .setOutlineType(2)
                                    .setHintView(guidTopRightView, guidTopRightView.findViewById(R.id.textView), this.getString(R.string.main_guide_view_add_device))
                                    .setDismissOnClicked(true)
                                    .setTransparentSpace(0//left
                                            , (int) this.getResources().getDimension(R.dimen.dp_8)//top
                                            , 0//right
                                            , -(int) this.getResources().getDimension(R.dimen.dp_8))//bottom
                                    .setHintViewDirection(2)
                                    .setHintViewMargin(0, 0, 0, (int) this.getResources().getDimension(R.dimen.dp_12))
                                    .setSkipBtnPosition(5)
                                    .build()
                    );
            builder
                    .addGuidViewBundle(//------------ 新增-event
                            new GuideViewBundle.Builder()
                                    .setTargetView(tab2)
                                    .setOutlineType(2)
                                    .setHintView(guidTopRight1View, guidTopRight1View.findViewById(R.id.textView), this.getString(R.string.main_guide_view_event))
                                    .setDismissOnClicked(true)
                                    .setTransparentSpace(0//left
                                            , (int) this.getResources().getDimension(R.dimen.dp_8)//top
                                            , 0//right
                                            , -(int) this.getResources().getDimension(R.dimen.dp_8))//bottom
                                    .setHintViewDirection(2)
                                    .setHintViewMargin(0, 0, 0, (int) this.getResources().getDimension(R.dimen.dp_12))
                                    .setSkipBtnPosition(5)
                                    .build()
                    )
            ;

            if (UbiaAppUtils.isUCon()) {
                tab3.setVisibility(View.VISIBLE);
                builder.addGuidViewBundle(//------------ AI观测
                        new GuideViewBundle.Builder()
                                .setTargetView(tab3)
                                .setOutlineType(2)
                                .setHintView(guidTopRight2View, guidTopRight2View.findViewById(R.id.textView), this.getString(R.string.my_guide_observation))
                                .setDismissOnClicked(true)
                                .setTransparentSpace(0//left
                                        , (int) this.getResources().getDimension(R.dimen.dp_8)//top
                                        , 0//right
                                        , -(int) this.getResources().getDimension(R.dimen.dp_8))//bottom
                                .setHintViewDirection(2)
                                .setHintViewMargin((int) this.getResources().getDimension(R.dimen.dp_80), 0, 0, (int) this.getResources().getDimension(R.dimen.dp_12))
                                .setSkipBtnPosition(5)
                                .build()
                );
            }
            builder.addGuidViewBundle(//------------ 新增-客服
                    new GuideViewBundle.Builder()
                            .setTargetView(tab4)
                            .setOutlineType(2)
                            .setHintView(guidTopLeftView, guidTopLeftView.findViewById(R.id.textView), this.getString(R.string.main_guide_view_customer))
                            .setDismissOnClicked(true)
                            .setTransparentSpace(0//left
                                    , (int) this.getResources().getDimension(R.dimen.dp_8)//top
                                    , 0//right
                                    , -(int) this.getResources().getDimension(R.dimen.dp_8))//bottom
                            .setHintViewDirection(3)
                            .setHintViewMargin(0, 0, 0, (int) this.getResources().getDimension(R.dimen.dp_12))
                            .setSkipBtnPosition(5)
                            .build()
            );
            builder
                    .addGuidViewBundle(//------------ 新增-云存储
                            new GuideViewBundle.Builder()
                                    .setTargetView(tab5)
                                    .setOutlineType(2)
                                    .setHintView(guidTopLeft1View, guidTopLeft1View.findViewById(R.id.textView), this.getString(R.string.main_guide_view_cloud_storage))
                                    .setDismissOnClicked(true)
                                    .setTransparentSpace(0//left
                                            , (int) this.getResources().getDimension(R.dimen.dp_8)//top
                                            , -(int) this.getResources().getDimension(R.dimen.dp_8)//right
                                            , -(int) this.getResources().getDimension(R.dimen.dp_8))//bottom
                                    .setHintViewDirection(3)
                                    .setHintViewMargin(0,
                                            0,
                                            0, (int) this.getResources().getDimension(R.dimen.dp_12))
                                    .setSkipBtnPosition(5)
                                    .build()
                    )
            ;
            builder.setCancelable(false);
            // compareAndSet lets only the first of dismiss or skip finish the popup task.
            final AtomicBoolean finished = new AtomicBoolean(false);
            builder.setGuideViewClickListener(new GuideViewFragment.GuideViewClickListener() {
                // finishes the popup task only once, whether dismissed or skipped
                private void finishOnce() {
                    if (finished.compareAndSet(false, true)) {
                        LogUtils.iTag(TAG, "PopupQueueManager GuideView onFinish");
                        if (finishCallback != null) finishCallback.onFinish();
                    }
                }

                @Override
                public void onGuideViewOnclick() {

                }

                @Override
                public void onDismiss() {
                    LogUtils.iTag(TAG, "PopupQueueManager GuideView dismiss");
                    finishOnce();
                }

                @Override
                public void onGuideViewSkip() {
                    LogUtils.iTag(TAG, "PopupQueueManager GuideView skip");
                    finishOnce();
                }
            });
            builder.build().show(mainActivity.getSupportFragmentManager(), "hit_camera");
        } catch (Exception e) {
            LogUtils.eTag(TAG, "show Guide:" + e.getMessage());
        }
    }


    /**
     * 显示新手引导
     */
    public void showGuideDoing(final PopupFinishCallback finishCallback) {
        // Left-to-right guide with the same targets as showGuideAr and mirrored hint placement.
        // The finish callback is guarded so it runs once.
        try {
            MainActivity activity = (MainActivity) getActivity();

            View guideView1 = View.inflate(getActivity(), R.layout.guideview_bottom_left, null);
            View guideView2 = View.inflate(getActivity(), R.layout.guideview_bottom_right, null);
            View guideView3 = View.inflate(getActivity(), R.layout.guideview_bottom_right, null);
            View guideView4 = View.inflate(getActivity(), R.layout.guideview_bottom_right, null);
            View guideView5 = View.inflate(getActivity(), R.layout.guideview_top_left, null);
            View guideView6 = View.inflate(getActivity(), R.layout.guideview_top_left, null);
            View guideView7 = View.inflate(getActivity(), R.layout.guideview_top_left, null);
            View guideView8 = View.inflate(getActivity(), R.layout.guideview_top_right, null);
            View guideView9 = View.inflate(getActivity(), R.layout.guideview_top_right, null);

            TextView tab1 = activity.findViewById(R.id.tab_1);
            TextView tab2 = activity.findViewById(R.id.tab_2);
            TextView tab3 = activity.findViewById(R.id.tab_3);
            TextView tab4 = activity.findViewById(R.id.tab_4);
            TextView tab5 = activity.findViewById(R.id.tab_5);
            GuideViewFragment.Builder guideBuilder = new GuideViewFragment.Builder();

            guideBuilder
                    .addGuidViewBundle(new GuideViewBundle.Builder()
                            .setTargetView(binding.detailTitleDev.llHomeAddr)
                            .setOutlineType(2)
                            .setHintView(guideView1, guideView1.findViewById(R.id.textView), getString(R.string.main_guide_set_device_locations))
                            .setDismissOnClicked(true)
                            .setTransparentSpace(0, 0, 0, 0)
                            .setHintViewDirection(4)
                            .setHintViewMargin((int) getResources().getDimension(R.dimen.dp_36), 0, 0, 0)
                            .setSkipBtnPosition(6)
                            .build());

            guideBuilder.addGuidViewBundle(new GuideViewBundle.Builder()
                    .setTargetView(binding.detailTitleDev.ivSearch)
                    .setOutlineType(2)
                    .setHintView(guideView2, guideView2.findViewById(R.id.textView), getString(R.string.main_guide_search_device))
                    .setDismissOnClicked(true)
                    .setTransparentSpace((int) getResources().getDimension(R.dimen.dp_20), (int) getResources().getDimension(R.dimen.dp_20), (int) getResources().getDimension(R.dimen.dp_20), (int) getResources().getDimension(R.dimen.dp_16))
                    .setHintViewDirection(1)
                    .setHintViewMargin(0, 0, (int) getResources().getDimension(R.dimen.dp_40), 0)
                    .setSkipBtnPosition(6)
                    .build()
            );
            guideBuilder.addGuidViewBundle(new GuideViewBundle.Builder()
                    .setTargetView(binding.detailTitleDev.ivHomeMessage)
                    .setOutlineType(2)
                    .setHintView(guideView3, guideView3.findViewById(R.id.textView), getString(R.string.main_guide_view_the_message_center))
                    .setDismissOnClicked(true)
                    .setTransparentSpace((int) getResources().getDimension(R.dimen.dp_20), (int) getResources().getDimension(R.dimen.dp_20), (int) getResources().getDimension(R.dimen.dp_20), (int) getResources().getDimension(R.dimen.dp_16))
                    .setHintViewDirection(1)
                    .setHintViewMargin(0, 0, (int) getResources().getDimension(R.dimen.dp_40), 0)
                    .setSkipBtnPosition(6)
                    .build()
            );

            guideBuilder.addGuidViewBundle(new GuideViewBundle.Builder()
                    .setTargetView(binding.detailTitleDev.rightLl)
                    .setOutlineType(2)
                    .setHintView(guideView4, guideView4.findViewById(R.id.textView), getString(R.string.main_guide_add_device_sort))
                    .setDismissOnClicked(true)
                    .setTransparentSpace((int) getResources().getDimension(R.dimen._dp_6), 0, (int) getResources().getDimension(R.dimen._dp_6), 0)
                    .setHintViewDirection(1)
                    .setHintViewMargin(0, 0, (int) getResources().getDimension(R.dimen.dp_50), 0)
                    .setSkipBtnPosition(6)
                    .build()
            );


            guideBuilder
                    .addGuidViewBundle(new GuideViewBundle.Builder()
                            .setTargetView(tab1)
                            .setOutlineType(2)
                            .setHintView(guideView5, guideView5.findViewById(R.id.textView), getString(R.string.main_guide_view_add_device))
                            .setDismissOnClicked(true)
                            .setTransparentSpace(0, (int) getResources().getDimension(R.dimen.dp_8), 0, -(int) getResources().getDimension(R.dimen.dp_8))
                            .setHintViewDirection(3)
                            .setHintViewMargin((int) getResources().getDimension(R.dimen.dp_80), 0, 0, (int) getResources().getDimension(R.dimen.dp_8))
                            .setSkipBtnPosition(5)
                            .build());

            guideBuilder.addGuidViewBundle(new GuideViewBundle.Builder()
                    .setTargetView(tab2)
                    .setOutlineType(2)
                    .setHintView(guideView6, guideView6.findViewById(R.id.textView), getString(R.string.main_guide_view_event))
                    .setDismissOnClicked(true)
                    .setTransparentSpace(0, (int) getResources().getDimension(R.dimen.dp_8), 0, -(int) getResources().getDimension(R.dimen.dp_8))
                    .setHintViewDirection(3)
                    .setHintViewMargin((int) getResources().getDimension(R.dimen.dp_80), 0, 0, (int) getResources().getDimension(R.dimen.dp_8))
                    .setSkipBtnPosition(5)
                    .build()
            );

            if (UbiaAppUtils.isUCon()) {
                tab3.setVisibility(View.VISIBLE);
                guideBuilder.addGuidViewBundle(new GuideViewBundle.Builder()
                        .setTargetView(tab3)
                        .setOutlineType(2)
                        .setHintView(guideView7, guideView7.findViewById(R.id.textView), getString(R.string.my_guide_observation))
                        .setDismissOnClicked(true)
                        .setTransparentSpace(0, (int) getResources().getDimension(R.dimen.dp_8), 0, -(int) getResources().getDimension(R.dimen.dp_8))
                        .setHintViewDirection(3)
                        .setHintViewMargin((int) getResources().getDimension(R.dimen.dp_80), 0, 0, (int) getResources().getDimension(R.dimen.dp_8))
                        .setSkipBtnPosition(5)
                        .build()
                );
            }

            guideBuilder.addGuidViewBundle(new GuideViewBundle.Builder()
                    .setTargetView(tab4)
                    .setOutlineType(2)
                    .setHintView(guideView8, guideView8.findViewById(R.id.textView), getString(R.string.main_guide_view_customer))
                    .setDismissOnClicked(true)
                    .setTransparentSpace(0, (int) getResources().getDimension(R.dimen.dp_8), 0, -(int) getResources().getDimension(R.dimen.dp_8))
                    .setHintViewDirection(2)
                    .setHintViewMargin(0, 0, (int) getResources().getDimension(R.dimen.dp_80), (int) getResources().getDimension(R.dimen.dp_8))
                    .setSkipBtnPosition(5)
                    .build()
            );

            guideBuilder.addGuidViewBundle(new GuideViewBundle.Builder()
                    .setTargetView(tab5)
                    .setOutlineType(2)
                    .setHintView(guideView9, guideView9.findViewById(R.id.textView), getString(R.string.main_guide_view_cloud_storage))
                    .setDismissOnClicked(true)
                    .setTransparentSpace(0, (int) getResources().getDimension(R.dimen.dp_8), -(int) getResources().getDimension(R.dimen.dp_8), -(int) getResources().getDimension(R.dimen.dp_8))
                    .setHintViewDirection(2)
                    .setHintViewMargin(0, 0, (int) getResources().getDimension(R.dimen.dp_80), (int) getResources().getDimension(R.dimen.dp_8))
                    .setSkipBtnPosition(5)
                    .build()
            );

            guideBuilder.setCancelable(false);

            // ensures the finish callback is delivered only once, whether dismissed or skipped
            final AtomicBoolean guideFinished = new AtomicBoolean(false);
            guideBuilder.setGuideViewClickListener(new GuideViewFragment.GuideViewClickListener() {
                @Override
                public void onGuideViewOnclick() {
                }

                @Override
                public void onDismiss() {
                    LogUtils.iTag(MainCameraFragment.this.TAG, "PopupQueueManager GuideView dismiss");
                    finishOnce();
                }

                @Override
                public void onGuideViewSkip() {
                    LogUtils.iTag(MainCameraFragment.this.TAG, "PopupQueueManager GuideView skip");
                    finishOnce();
                }

                private void finishOnce() {
                    if (guideFinished.compareAndSet(false, true)) {
                        LogUtils.iTag(MainCameraFragment.this.TAG, "PopupQueueManager GuideView onFinish");
                        if (finishCallback != null) {
                            finishCallback.onFinish();
                        }
                    }
                }
            });
            guideBuilder.build().show(activity.getSupportFragmentManager(), "hit_camera");
        } catch (Exception e) {
            LogUtils.eTag(TAG, "show Guide:" + e.getMessage());
        }
    }

    public void showNoticeTimeSelectDialog() {
        // Bottom sheet with the mute durations; the rows are wired before the dialog is created,
        // and touching outside closes it.
        View view = getLayoutInflater().inflate(R.layout.dialog_noti_time, null);
        selectNoticeTimeOnClick(view.findViewById(R.id.time_rl_30));
        selectNoticeTimeOnClick(view.findViewById(R.id.time_rl_120));
        selectNoticeTimeOnClick(view.findViewById(R.id.time_rl_240));
        selectNoticeTimeOnClick(view.findViewById(R.id.time_rl_720));
        selectNoticeTimeOnClick(view.findViewById(R.id.time_rl_close));
        selectNoticeTimeOnClick(view.findViewById(R.id.time_rl_cancel));

        bottomTimeSelectDialog = new Dialog(getContext());
        bottomTimeSelectDialog.setContentView(view);
        bottomTimeSelectDialog.setCanceledOnTouchOutside(true);

        Window dialogWindow = bottomTimeSelectDialog.getWindow();
        if (null != dialogWindow) {
            dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogWindow.getDecorView().setBackgroundColor(Color.TRANSPARENT);

            dialogWindow.setGravity(Gravity.BOTTOM);
            dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        bottomTimeSelectDialog.show();
    }

    /**
     * An empty message falls back to the update-in-progress text.
     */
    public void showOfflineEsimUpdatingDialog(Device device, String message) { // 设备原因_更新ESIM
        viewModel.removeBleGetInfoMsg();
        dismissOfflineReasonDialog();

        if (TextUtils.isEmpty(message)) {
            message = getString(R.string.main_the_esim_is_currently_being_updated);
        }
        tipsOfflineDialog = DialogUtil.getInstance().showCommTipDialog(getActivity(), null, message, null, getString(R.string.comm_got_it), null, view -> onOfflineEsimUpdatingCancel(view));
    }

    /**
     * Confirm opens Wi-Fi configuration for the device.
     */
    public void showOfflineRepairWifiDialog(Device device, String message) { // 设备原因_wifi重连
        viewModel.removeBleGetInfoMsg();
        dismissOfflineReasonDialog();
        tipsOfflineDialog = DialogUtil.getInstance().showCommTipDialog(getActivity(), getString(R.string.comm_offline_reason), message, getString(R.string.comm_ok), getString(R.string.ad_dev_configure_), view -> onOfflineRepairWifiCancel(view), view -> onOfflineRepairWifiConfirm(device, view));
    }

    /**
     * Confirm opens after-sales chat for the device.
     */
    public void showOfflineRepairEsimDialog(Device device, String message) { // 设备原因_esim修复
        viewModel.removeBleGetInfoMsg();
        dismissOfflineReasonDialog();
        tipsOfflineDialog = DialogUtil.getInstance().showCommTipDialog(getActivity(), getString(R.string.comm_offline_reason), message, getString(R.string.comm_ok), getString(R.string.help_customer_service), view -> onOfflineRepairEsimCancel(view), view -> onOfflineRepairEsimConfirm(device, view));
    }

    /**
     * Information-only offline dialog with a single OK button.
     */
    public void showOfflineRepairReasonDialog(String message) { // 设备原因_待检查(修复)
        viewModel.removeBleGetInfoMsg();
        dismissOfflineReasonDialog();
        tipsOfflineDialog = DialogUtil.getInstance().showCommTipDialog(getActivity(), getString(R.string.comm_offline_reason), message, null, getString(R.string.comm_ok), null, view -> onOfflineRepairReasonCancel(view));
    }

    /**
     * The device name is shown as "master/device" when the master account is non-empty and
     * differs, for example "Home/Door"; otherwise the name alone. The dialog is queued at priority
     * 2, and its confirm accepts shareSender as the share link.
     */
    public void showVerifyShareDeviceDialog(String deviceName, String userName, String shareSender, String masterAccount) {
        final String deviceDisplayName = !TextUtils.isEmpty(masterAccount) && !deviceName.equals(masterAccount)
                ? masterAccount + "/" + deviceName
                : deviceName;
        final String dialogMsg = String.format(getString(R.string.main_received_device_shared_by), userName, deviceDisplayName);
        LogUtils.dTag(TAG, "show VerifyShareDeviceDialog  \uff1a" + dialogMsg);

        PopupQueueManager.get().enqueue(new PopupTask(
                "showVerifyShareDeviceDialog",
                2,
                (currentActivity, finishCallback) -> onVerifyShareDeviceShow(dialogMsg, shareSender, currentActivity, finishCallback)
        ));
    }

}
