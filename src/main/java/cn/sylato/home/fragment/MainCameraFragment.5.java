package cn.sylato.home.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.sylato.UbiaApplication;
import cn.sylato.base.BaseCommFragment;
import cn.sylato.bean.DeviceInfo;
import cn.sylato.device.ble.BleManager;
import cn.sylato.device.ble.task.BleDeviceInfoTask;
import cn.sylato.device.util.EsimRegionAddInterceptor;
import cn.sylato.device.util.EsimRegionRepairPolicy;
import cn.sylato.home.R;
import cn.sylato.home.activity.MainActivity;
import cn.sylato.home.viewmodel.MainCameraViewModel;
import cn.sylato.home.viewmodel.MainViewModel;
import cn.sylato.interfaceManager.PopupFinishCallback;
import cn.sylato.manager.MessageUnreadManager;
import cn.sylato.mv.data.busevent.ConstantsEvent;
import cn.sylato.mv.utils.UbiaAppUtils;
import cn.sylato.player.util.PlayerUtils;
import cn.sylato.util.ActivityManager;
import cn.sylato.util.IntentUtils;
import cn.sylato.util.UbiaUtil;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cysatec.Device;
import com.cysatec.database.DeviceDB;
import com.cysatec.deviceHandle.DeviceUtil;
import com.cysatec.interfaceManager.RefreshListCallBackInterface;
import com.cysatec.manager.DeviceManagerment;
import com.cysatec.widget.DialogUtil;
import com.blankj.utilcode.util.LanguageUtils;
import com.blankj.utilcode.util.LogUtils;
import com.eldania.uboxpro.databinding.CameraListBinding;
import java.util.List;

public class MainCameraFragment extends BaseCommFragment<CameraListBinding, MainCameraViewModel>
        implements RefreshListCallBackInterface {
    /**
     * The identity hash in the tag tells log lines from separate fragment instances apart.
     */
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    private Handler uiHandler = new Handler(Looper.getMainLooper());
    View.OnClickListener demoLlOnClickListener;

    public LinearLayout ll_notice;
    public ImageView notice_cancel;
    public TextView notice_context;
    public TextView notice_expand;

    public View right_ll;
    public TextView addButtonTv;
    public TextView addGuideTv;
    public View homeLl;
    public RecyclerView mDevListView;
    public ImageView rightIco;
    public SwipeRefreshLayout swipeRefreshLayout;

    public ProgressBar loadPb;

    public EditText etSearch;
    public TextView tvSearchCancel;
    public ImageView icTxtCancel;
    private Dialog bleListDialog;
    private Dialog tipsDialog;
    private Dialog tipsNotifyDialog;
    private Dialog tipsOfflineDialog;
    private Dialog linkAccountTipDialog;
    private Dialog routerListDialog;

    private MainViewModel mShareViewModel;
    /**
     * Increased for each add precheck. Results carry the value they started with, so older results
     * can be recognised and ignored.
     */
    private int addPrecheckGeneration;
    private boolean addPrecheckRunning;
    private final EsimRegionAddInterceptor addRegionInterceptor;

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
        notice_expand.setTag(R.id.edit_key, false);
        String protocolTx = getString(R.string.comm_see_more);
        // Cleared first so a link movement method from an earlier call does not act on the plain
        // text set below.
        notice_context.setMovementMethod(null);
        notice_context.setEllipsize(TextUtils.TruncateAt.END);
        String content = this.viewModel.noticesData.getContent();

        if (!TextUtils.isEmpty(this.viewModel.noticesData.getDetail_url())) {
            notice_context.setText(content + protocolTx);
        } else {
            notice_context.setText(content);
        }
        // On the fast path the line count is read without waiting for layout. If the text is not
        // laid out yet, getLineCount() returns 0 and the short-text branch is taken.
        if (this.viewModel.isFastInitTopHint) {
            notice_context.setVisibility(View.VISIBLE);
            int count = notice_context.getLineCount();
            LogUtils.dTag(TAG, "count ====== " + count);
            // Long text is capped at two lines with the expand control shown. The clickable suffix
            // is attached only when the whole text fits.
            if (notice_context.getLineCount() > 2) {
                notice_expand.setVisibility(View.VISIBLE);
                notice_context.setMaxLines(2);
            } else {
                SpannableStringBuilder spStr = new SpannableStringBuilder(content + protocolTx);
                // The span covers exactly the appended suffix. For a 40-char content and an 8-char
                // suffix it spans [40, 48).
                int start = content.length();
                int end = start + protocolTx.length();
                spStr.setSpan(new ProtocolSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                notice_context.setMovementMethod(LinkMovementMethod.getInstance());
                notice_context.setMaxLines(Integer.MAX_VALUE);
                notice_context.setEllipsize(TextUtils.TruncateAt.END);
                notice_context.setMovementMethod(LinkMovementMethod.getInstance());
                // A transparent highlight stops a tap on the link from painting a background
                // behind it.
                notice_context.setHighlightColor(UbiaApplication.getInstance().getResources().getColor(R.color.transparent));
                notice_context.setText(spStr);

                notice_expand.setVisibility(View.GONE);
            }
        } else {
            // Line count is only known after layout
            myOnGlobalLayoutListener = () -> onNoticeGlobalLayout(content, protocolTx);

            // A global layout listener fires on every layout pass until it is removed.
            notice_context.getViewTreeObserver().addOnGlobalLayoutListener(myOnGlobalLayoutListener);
        }
    }

    private ViewTreeObserver.OnGlobalLayoutListener myOnGlobalLayoutListener;

    private void initViewId(View view) {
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
        // Set before the language check, which may clear it again below.
        binding.cameraListDemo.rlDemoView.setOnClickListener(demoLlOnClickListener);
        ImageView imgPlay = view.findViewById(R.id.iv_main_play);
        // The play icon is hidden and the demo click removed unless the system language is English
        // or isLanguageCns() holds. It is always hidden when isUCon() or isXegaPro() is true.
        if ((!LanguageUtils.getSystemLanguage().getLanguage().equals("en") && !UbiaUtil.isLanguageCns()) || UbiaAppUtils.isUCon() || UbiaAppUtils.isXegaPro()) {
            imgPlay.setVisibility(View.GONE);
            binding.cameraListDemo.rlDemoView.setOnClickListener(null);
        }
    }

    /**
     * Checks run in a fixed order, and only the first visible dialog found gets a new dismiss
     * listener. That listener replaces any listener set on it before. Returns true without showing
     * anything.
     */
    private boolean isAnotherDialogOnShowing() {
        if (routerListDialog != null && routerListDialog.isShowing()) {
            LogUtils.dTag(TAG, " show RepairListDialog but \u5df2\u7ecf\u5f39\u51fa\u9009\u62e9\u8def\u7531\uff0c\u4e0d\u518d\u5f39\u51fa\u9009\u62e9\u8bbe\u5907 return");
            routerListDialog.setOnDismissListener(dialog -> onRouterListDialogDismiss(dialog));
            return true;
        }
        if (tipsOfflineDialog != null && tipsOfflineDialog.isShowing()) {
            LogUtils.dTag(TAG, " show RepairListDialog  but tipsOfflineDialog.isShowing() return");
            tipsOfflineDialog.setOnDismissListener(dialog -> onTipsOfflineDialogDismiss(dialog));
            return true;
        }
        if (linkAccountTipDialog != null && linkAccountTipDialog.isShowing()) {
            LogUtils.dTag(TAG, " show RepairListDialog  but linkAccountTipDialog.isShowing return");
            linkAccountTipDialog.setOnDismissListener(dialog -> onLinkAccountTipDialogDismiss(dialog));
            return true;
        }
        if (tipsDialog != null && tipsDialog.isShowing()) {
            LogUtils.dTag(TAG, " show RepairListDialog  but tipsDialog showing return");
            tipsDialog.setOnDismissListener(dialog -> onTipsDialogDismiss(dialog));
            return true;
        }
        return false;
    }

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
            // If the recheck moved the device out of error_state 6, the general repair check runs
            // again instead of the eSIM region routing.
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

    private void onFourPlanUsedUpInfoResult(BleDeviceInfoTask.Result result) {
        if (result.isSuccess()) {
            viewModel.checkBindIssue(result.getData().getUid(), result.getData().getIccid());
        } else {
            dismissDialog();
            show4GNoFlow(null);
        }
    }

    private void onFourPlanUsedUpRepairInfoResult(BleDeviceInfoTask.Result result) {
        if (result.isSuccess()) {
            viewModel.checkRepairCardInfo(result.getData());
        } else {
            viewModel.isNeedGetInfoFromListRepair = false;
            viewModel.getBleDeviceInfoFinishData.setValue(Boolean.FALSE);
        }
    }

    private void onNoBindEsimUpdateInfoResult(Device device, BleDeviceInfoTask.Result result) {
        if (result.isSuccess()) {
            viewModel.startGetRedTeaCardInfo();
        } else {
            dismissDialog();
            gotoBleFailCheck(device);
        }
    }

    private void onResetBleDeviceListDialog(boolean z, int i1) {
        resetBleDeviceListDialog(z, i1);
    }

    private static void onRepairListDialogDismiss(PopupFinishCallback callback, DialogInterface dialog) {
        callback.onFinish();
    }

    private void onShowBleDeviceListDialog(boolean z, int i1, Activity activity, PopupFinishCallback callback) {
        // An already visible list is refreshed in place rather than stacked. This call's callback
        // is never invoked on this path.
        if (bleListDialog != null && bleListDialog.isShowing()) {
            resetBleDeviceListDialog(z, i1);
            return;
        }
        // On every path below, the callback runs exactly once: right away when another dialog
        // blocks or no list dialog is created, otherwise when the list dialog is dismissed.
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

    private void onRelayInfoNamePageReady(Device device) {
        // Only GATT devices have the dialog dismissed before navigating.
        if (device.bleType == Device.BLE_TYPE_GATT) {
            dismissDialog();
        }
        gotoAddRelayInfoNamePageActing(device);
    }

    private static void onNotifyTipCancelClick(View view) {}

    private void onNotifyTipConfirmClick(View view) {
        new IntentUtils(getActivity());
        IntentUtils.goNotificationSetting(getContext());
    }

    private static void onNotifyTipDialogDismiss(PopupFinishCallback callback, DialogInterface dialog) {
        callback.onFinish();
    }

    private void showNotifyTipDialog(Activity activity, PopupFinishCallback callback) {
        // The old dialog is dismissed before the field is overwritten, so its own dismiss listener
        // still runs its callback.
        if (tipsNotifyDialog != null && tipsNotifyDialog.isShowing()) {
            tipsNotifyDialog.dismiss();
        }
        tipsNotifyDialog = DialogUtil.getInstance().showCommTipDialog(getContext(), null,
                getString(R.string.comm_notify_tip), getString(R.string.comm_cancel),
                getString(R.string.comm_notify_tip_yes),
                view -> onNotifyTipCancelClick(view), view -> onNotifyTipConfirmClick(view));
        tipsNotifyDialog.setOnDismissListener(dialog -> onNotifyTipDialogDismiss(callback, dialog));
    }

    private void openLivePage(Device device) {
        try {
            DeviceInfo deviceInfo = device.deviceInfo;
            // Low-power pet recorders go to their own page. They skip the DBID lookup and leave
            // isFinishMainActivity untouched.
            if (DeviceUtil.isPetRecorder(deviceInfo) && deviceInfo.is_low_power) {
                int petWorkMode = PlayerUtils.getPetWorkMode(deviceInfo.pet_monitor_work_mode);
                LogUtils.dTag(TAG, "goto PetRecorderLowPowerActivity petMode=" + petWorkMode);
                ARouter.getInstance().build("/player/petRecorder/lowPower").withString("device_uid", deviceInfo.UID)
                        .withInt("sit_walk_mode", petWorkMode).navigation();
                return;
            }
            // A DBID of 0 is treated as unresolved and is looked up by UID before navigation.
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
     * A result is acted on only if its generation still matches the latest precheck and the view
     * is at least STARTED. A stale or late result changes nothing, not even addPrecheckRunning or
     * the wait dialog.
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

    private void gotoSetDeviceInfoWithoutPrecheck(Device device) {
        gotoSetDeviceInfo(device, true);
    }

    private void onAddPrecheckLoadingCancel() {
        addRegionInterceptor.cancel("user_cancel_loading");
    }

    private void showAddPrecheckLoading() {
        // Cancelling the loading dialog cancels the region interceptor with a fixed reason string.
        showWaitDialog(0, null, () -> onAddPrecheckLoadingCancel());
    }

    private void onAddDeviceButtonClick(boolean z, View view) {
        // Repeated taps within the double-click window are dropped.
        if (UbiaUtil.isDoubleClick()) {
            return;
        }
        if (z) {
            gotoScanCapture();
        } else {
            gotoAddDevice();
        }
    }

    private void applyDbSortedDeviceList(List<Device> list, List<Device> list1) {
        // A false return skips every refresh that follows.
        if (!applySortedDeviceList(list, list1)) {
            return;
        }
        refreshAdapter();
        verifyCameraLimit();
    }

    private void loadCameraFromDB() {
        viewModel.getDeviceFormDatabase();
        // With an empty list nothing is posted and the adapter keeps its previous contents.
        if (DeviceManagerment.DeviceList.size() > 0) {
            List<Device> list = viewModel.resetSortDeviceList();
            List<Device> sortDeviceList = DeviceManagerment.sortDeviceList;
            // Posted to the main looper so the adapter is touched on the UI thread, whatever
            // thread the session runs on.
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

    private void onRefreshEvent(Integer integer) {
        LogUtils.iTag(TAG, "LIVEVIEW_REFRESH_EVENT " + integer + ",isOnListPage=" + viewModel.isOnListPage);
        // These four events reload the list from the server. DEVICELIST_REFRESH_SORT_EVENT only
        // re-sorts locally. Any other value is ignored.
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

    /**
     * Unlike the database path, this path does not call verifyCameraLimit.
     */
    private void applyRefreshedDeviceList(List<Device> list, List<Device> list1) {
        if (!applySortedDeviceList(list, list1)) {
            return;
        }
        refreshAdapter();
    }

}
