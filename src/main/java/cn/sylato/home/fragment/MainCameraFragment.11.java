package cn.sylato.home.fragment;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.sylato.UbiaApplication;
import cn.sylato.base.BaseCommFragment;
import cn.sylato.device.ble.BleManager;
import cn.sylato.device.ui.apn.ApnInfoActivity;
import cn.sylato.home.R;
import cn.sylato.home.activity.MainActivity;
import cn.sylato.home.adapter.DeviceListAdapter;
import cn.sylato.home.viewmodel.MainCameraViewModel;
import cn.sylato.interfaceManager.PopupQueueManager;
import cn.sylato.interfaceManager.PopupTask;
import cn.sylato.mv.data.busevent.RedTeaCardPullEvent;
import cn.sylato.util.ActivityManager;
import cn.sylato.util.IntentUtils;
import cn.sylato.util.PreferenceUtil;
import cn.sylato.util.UbiaUtil;
import cn.sylato.widget.RelayDeviceListAdapter;
import com.cysatec.Device;
import com.cysatec.interfaceManager.RefreshListCallBackInterface;
import com.cysatec.manager.DeviceManagerment;
import com.cysatec.widget.DialogUtil;
import com.blankj.utilcode.util.LogUtils;
import com.sylato.serverapi.type.UbiaApiType_GetMessageUnreadStatusReplyData;
import com.eldania.uboxpro.databinding.CameraListBinding;
import java.util.List;

public class MainCameraFragment extends BaseCommFragment<CameraListBinding, MainCameraViewModel> implements RefreshListCallBackInterface {
    /**
     * The hash suffix separates log lines from different fragment instances.
     */
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    public ImageView rightIco;
    public RecyclerView mDevListView;
    private DeviceListAdapter mDevListAdapter;
    public SwipeRefreshLayout swipeRefreshLayout;
    private Dialog tipsOfflineDialog;

    private Dialog routerListDialog;
    private Dialog bleListDialog;
    private Dialog linkAccountTipDialog;
    private Dialog tipsDialog;
    private Dialog showBleTipDialog;
    private ImageView repairScroller;
    private RecyclerView mRouterListRecyclerView;
    private RelayDeviceListAdapter routerAdapter;
    private int routerLastCount = 0;
    private final Handler countdownHandler = new Handler(android.os.Looper.getMainLooper());

    private Runnable countdownRunnable;
    private int footViewChangeFlag = 0;
    private Handler uiHandler = new Handler(Looper.getMainLooper());
    private boolean waitForShowBleDialog;
    /**
     * This is an elapsedRealtime timestamp, so changes to the wall clock do not shorten or extend
     * the block.
     */
    private long repairListDialogBlockedUntil;

    public MainCameraFragment mainCameraFragment;

    public static void checkRepairDeviceFromFragment(MainCameraFragment fragment, Device currDevice) {
        fragment.checkRepairDeviceState(currDevice);
    }

    private void updateMessageUnreadBadge(UbiaApiType_GetMessageUnreadStatusReplyData.Data data) {
        View badge = binding.detailTitleDev.homeMessageUnread;
        // Null data or a null has_unread both hide the badge.
        boolean unread = data != null && Boolean.TRUE.equals(data.has_unread);
        badge.setVisibility(unread ? View.VISIBLE : View.GONE);
    }


    /**
     * 设置RecyclerView的固定高度
     */
    private void updateRouterRecyclerViewHeight() {
        if (null == routerListDialog || !routerListDialog.isShowing()) {
            return;
        }

        // An empty adapter leaves routerLastCount untouched.
        if (mRouterListRecyclerView != null && routerAdapter != null && routerAdapter.getItemCount() != 0) {

            int count = routerAdapter.getItemCount();
            int height = (int) getResources().getDimension(R.dimen.dp_616);

            // Up to 4 items wrap their content. More than 4 use the fixed dp_616 height and
            // scroll.
            if (count <= 4) {
                height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }

            boolean needUpdateWidth = false;
            if (routerLastCount != count) {
                // Width changes only when the count moves to or from exactly 1. One item wraps its
                // width and any other count fills the parent. For example, 1 to 3 switches to
                // MATCH_PARENT, while 3 to 5 changes only the height.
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

            // A layout pass is requested only when the height or width actually changed.
            if (mRouterListRecyclerView.getLayoutParams().height != height) {
                mRouterListRecyclerView.getLayoutParams().height = height;
                mRouterListRecyclerView.requestLayout();
            } else if (needUpdateWidth) {
                mRouterListRecyclerView.requestLayout();
            }
        }
    }

    private void verifyCameraLimit() {

        // This assumes the host is MainActivity. The list is only touched while it is running and
        // on the main thread.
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

                // Once DeviceList reaches 128 entries, the add footer and the right icon are
                // hidden.
                if (mDevListAdapter.isFooterVisible() && DeviceManagerment.DeviceList.size() >= 128) {
                    mDevListAdapter.setFooterVisible(false);
                    rightIco.setVisibility(View.GONE);

                } else {
                    if (!mDevListAdapter.isFooterVisible()) {
                        // footViewChangeFlag is 1 only after the non-empty branch has run. The
                        // footer is rebuilt only when coming from the empty state or on first
                        // display.
                        if (footViewChangeFlag != 1) {
                            initFootView();
                        }
                        mDevListAdapter.setFooterVisible(true);
                        rightIco.setVisibility(View.VISIBLE);

                    }
                }
                // This one-shot flag is consumed here, so the call below runs once per setup.
                if (UbiaApplication.isSetupDevice) {
                    UbiaApplication.isSetupDevice = false;
                    mDevListView.o1(0);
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

    public static void setLinkAccountTipDialog(MainCameraFragment fragment, Dialog linkAccountTipDialog) {
        fragment.linkAccountTipDialog = linkAccountTipDialog;
    }

    @Override
    public void OnRefreshListCallback() {
        viewModel.loadMyCameraListFromWebServer();
    }

    /**
     * 延迟显示设备列表对话框（ADD设备列表）
     * 注意：这里不刷新设备列表
     */
    private void showRepairListDialogAfterDelay() {
        // While the block window set by waitDelayForShowListDialog is still open, the dialog is
        // rescheduled for the time left instead of shown. For example, blocked until 10,000 ms
        // with the clock at 9,400 ms reschedules it in 600 ms.
        long remainBlockTime = repairListDialogBlockedUntil - SystemClock.elapsedRealtime();
        if (remainBlockTime > 0) {
            scheduleShowRepairListDialogAfterDelay(remainBlockTime);
            return;
        }

        boolean mainActiv = isAdded() && (null != getActivity()) && ((MainActivity) getActivity()).isActivityRunning;
        // When the fragment is detached, the activity is not running, or neither the list page nor
        // tab 0 is showing, the request is recorded in waitForShowBleDialog instead of being
        // shown.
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


    public void doBle2ConnectCheckESimState(Device currDevice) {
        // Only GATT devices with a uid query device info first, behind a wait dialog. Every other
        // device goes straight to the APN dialog.
        if (currDevice.bleType == Device.BLE_TYPE_GATT && currDevice.getUid() != null) {

            showWaitDialog();
            viewModel.getBleDeviceInfo(currDevice, false, result -> onBle2ConnectCheckESimStateResult(currDevice, result));
        } else {
            showEsimAPNDialog(currDevice);
        }
    }

    /**
     * The instance is created lazily and cached on this fragment. g_isby is reset on every call.
     */
    public MainCameraFragment getInstance() {
        if (mainCameraFragment == null) {
            mainCameraFragment = new MainCameraFragment();
        }
        viewModel.g_isby = 0;
        return mainCameraFragment;
    }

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
        // sim_slot_id 2 maps to card index 1, and anything else maps to 0. A non-null device must
        // carry deviceInfo.
        if (device != null && device.deviceInfo.sim_slot_id == 2) {
            intent.putExtra("indexOfCard", 1);
        } else {
            intent.putExtra("indexOfCard", 0);
        }
        // The add step is requested only for non-eSIM cards.
        intent.putExtra("apn_need_goto_add", !isEsimCard);
        intent.putExtra("apn_send_ble_info", true);

        intent.putExtra("is_from_page", "form_main_page");
        startActivity(intent);
    }

    public void gotoAppSetting() {

        PopupQueueManager.get().enqueue(new PopupTask("gotoAppSetting", 1, (activity, task) -> showAppSettingPopup(activity, task)));
    }

    public void gotoAutoManager() {
        // Both buttons set both preferences, so this tip is shown only until the user answers it
        // once.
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

    private void waitDelayForShowListDialog(long delayMs) {

        // Negative delays are clamped to 0. A zero delay ends any block at once and cancels the
        // pending show without posting a new one.
        long delay = Math.max(0, delayMs);
        repairListDialogBlockedUntil = SystemClock.elapsedRealtime() + delay;
        // Only one show stays queued, so the latest call decides when it runs.
        uiHandler.removeCallbacks(showRepairListDialogAfterDelayRunnable);
        if (delay > 0) {
            uiHandler.postDelayed(showRepairListDialogAfterDelayRunnable, delay);
        }
    }

    /**
     * This is kept as a single stored instance so that removeCallbacks can match the runnable that
     * was posted earlier.
     */
    private final Runnable showRepairListDialogAfterDelayRunnable = this::showRepairListDialogAfterDelay;


    /**
     * ========================== 公共弹框 ========================
     **/
    private void showRechagePayDialog() {

        viewModel.removeBleGetInfoMsg();
        dismissWaitDialog();
        // Any earlier tip is dismissed so that only one tipsDialog is showing at a time.
        if (null != tipsDialog && tipsDialog.isShowing()) {
            tipsDialog.dismiss();
        }
        // Only a uid longer than 6 characters gets the recharge dialog. Otherwise the generic
        // no-flow tip is shown.
        if (viewModel.selBleDevice != null && viewModel.selBleDevice.getUid() != null && viewModel.selBleDevice.getUid().length() > 6) {

            tipsDialog = DialogUtil.getInstance().showCommTipDialog(getActivity(), null,
                    getString(R.string.pay_flow_has_expired), getString(R.string.comm_cancel),
                    getString(R.string.comm_setting_4g_recharge), null,
                    v -> onRechagePayDialogClick(v));

        } else {

            show4GNoFlow(null);
        }
        if (viewModel.selBleDevice != null && viewModel.selBleDevice.bleType == Device.BLE_TYPE_GATT) {

            // The GATT connection is released only when btGattStep is 2.
            if (BleManager.btGattStep == 2) {
                BleManager.releaseGattDev();
            }
        }
    }

    private void showSimTip(String tips) {
        DialogUtil.getInstance().showCommTipDialog(getContext(), null
                , tips
                , getString(R.string.comm_cancel), getString(R.string.main_cloud_renew), null
                , v -> onSimTipClick(v));
    }

    private void showSinalWeakTip(String title, Device dev) {
        if (showBleTipDialog != null && showBleTipDialog.isShowing()) {
            showBleTipDialog.dismiss();
        }
        showBleTipDialog = DialogUtil.getInstance().showCommTipDialog(getActivity(), null
                , title
                , getString(R.string.comm_cancel), getString(R.string.comm_continue), v -> onSinalWeakTipCancel(v)
                , v -> onSinalWeakTipContinue(dev, v));

    }

    private void showRelay4GNoFlow(String title, Device relayDev) {
        viewModel.removeBleGetInfoMsg();
        dismissWaitDialog();
        // Unlike showRechagePayDialog, an already showing tip is kept and this request is dropped.
        if (null != tipsDialog && tipsDialog.isShowing()) {
            return;
        }
        // An empty or null title falls back to the default message.
        String tips = TextUtils.isEmpty(title) ? getString(R.string.main_4g_flow_has_expired) : title;
        tipsDialog = DialogUtil.getInstance().showCommTipDialog(getActivity(), null, tips
                , getString(R.string.comm_cancel)
                , getString(R.string.main_cloud_renew), v -> onRelay4GNoFlowCancel(v), v -> onRelay4GNoFlowRenew(relayDev, v));
    }


    private void showRelay4GNoFlowNoRecharge(String title) {
        viewModel.removeBleGetInfoMsg();
        dismissWaitDialog();
        if (null != tipsDialog && tipsDialog.isShowing()) {
            return;
        }

        String tips = TextUtils.isEmpty(title) ? getString(R.string.main_4g_data_plan_for_the_relay_station2) : title;
        tipsDialog = DialogUtil.getInstance().showCommTipDialog(getActivity(), null, tips,
                null, getString(R.string.comm_ok), null,
                v -> onRelay4GNoFlowNoRechargeClick(v));
    }

    private void showRelayOfflineReason(Device relayDev, String title) {
        // The previous offline dialog is dismissed before its reference is overwritten.
        dismissOfflineReasonDialog();

        String tips = TextUtils.isEmpty(title) ? getString(R.string.main_relay_offlinetip) : title;
        tipsOfflineDialog = DialogUtil.getInstance().showCommTipDialog(getActivity(),
                getString(R.string.comm_offline_reason), tips
                , getString(R.string.comm_ok), getString(R.string.comm_my_contact_us),
                v -> onRelayOfflineReasonDismiss(v),
                v -> onRelayOfflineReasonContactUs(relayDev, v));
    }

    private void showOfflineRechagePayDialog(Device offDev, String title) {
        viewModel.removeBleGetInfoMsg();
        dismissWaitDialog();
        dismissOfflineReasonDialog();
        tipsOfflineDialog = DialogUtil.getInstance().showCommTipDialog(getActivity(),
                getString(R.string.comm_offline_reason), title
                , getString(R.string.comm_ok)
                , getString(R.string.comm_setting_4g_recharge), null, v -> onOfflineRechagePayDialogClick(offDev, v));

        if (viewModel.selBleDevice != null && viewModel.selBleDevice.bleType == Device.BLE_TYPE_GATT) {
            if (BleManager.btGattStep == 2) {
                BleManager.releaseGattDev();
            }
        }
    }

    private void showOpenNotification(View view, final Device dev, final int position) {
        DialogUtil.getInstance().showCommTipDialog(getContext(), R.drawable.comm_ic_warning,
                getString(R.string.player_ptz_ai_track_dialog_title)
                , getString(R.string.main_reopen_event_notification_confirm)
                , getString(R.string.comm_cancel), getString(R.string.comm_ok)
                , null, v -> onOpenNotificationClick(dev, position, view, v));
    }

    private void showT32AovGotoLiveDialog(String tips) {

        // The renew button appears only for Ubia cards. Otherwise that button is a plain cancel
        // with no listener.
        DialogUtil.getInstance().showCommTipDialog(getActivity(), null
                , tips, getString(UbiaUtil.isUbiaCard(viewModel.selectedDevice) ? R.string.main_cloud_renew : R.string.comm_cancel)
                , getString(R.string.main_enter_ap_mode)
                , UbiaUtil.isUbiaCard(viewModel.selectedDevice) ? v -> onT32AovGotoLiveRenew(v) : null,
                v -> onT32AovGotoLiveEnterApMode(v));
    }

    private void startCheckBleEsimIndextState(RedTeaCardPullEvent event, Device checkDev, int indexOfCard) {
        showWaitDialog();

        // 4 表示检查 4G 维修套餐
        if (indexOfCard == 4) {
            // This flag is only set here and is not cleared in this method.
            viewModel.isCheck4GRepairPlan = true;
        }


        // The device is captured now, so the callback reports on the device the request was made
        // for even if the selection changes meanwhile.
        final Device selBleDev = viewModel.selBleDevice;
        viewModel.getEsimDeviceInfo(selBleDev, result -> onBleEsimIndextStateResult(event, indexOfCard, checkDev, selBleDev, result));
    }

    private void startGlobalCountdown() {

        // At most one ticker runs at a time. stopGlobalCountdown must null the field before a new
        // ticker can start.
        if (countdownRunnable != null) return;

        countdownRunnable = new Runnable() {
            @Override
            public void run() {

                List<Device> sortList = DeviceManagerment.sortDeviceList;

                if (sortList != null) {
                    for (Device d : sortList) {
                        if (d != null && d.deviceInfo != null) {
                            // This counts down once per second and stops at 0, so it never goes
                            // negative.
                            if (d.deviceInfo.notiCountdown > 0) {
                                d.deviceInfo.notiCountdown -= 1;
                            }
                        }
                    }
                }

                if (mDevListView != null && mDevListAdapter != null && mDevListAdapter.getDeviceList() != null) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) mDevListView.getLayoutManager();
                    // If the layout manager is not attached yet, the tick is still rescheduled so
                    // the countdowns keep running.
                    if (layoutManager == null) {
                        getCountdownHandler(MainCameraFragment.this).postDelayed(this, 1000);
                        return;
                    }

                    int first = layoutManager.findFirstVisibleItemPosition();
                    int last = layoutManager.findLastVisibleItemPosition();

                    for (int i = first; i <= last; i++) {
                        View itemView = layoutManager.findViewByPosition(i);

                        if (itemView != null) {
                            // Visible positions can fall outside the device list, for example -1
                            // when nothing is laid out or an extra footer row. Those positions are
                            // skipped.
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

    private void stopGlobalCountdown() {
        if (countdownRunnable != null) {
            countdownHandler.removeCallbacks(countdownRunnable);
            countdownRunnable = null;
        }
    }

    private void stopRefresh() {
        // This clears both the view model flag and the spinner. A null layout is tolerated.
        viewModel.isRefreshing = false;
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }
}
