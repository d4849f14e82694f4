package cn.sylato.home.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.TextView;
import androidx.core.content.ContextCompat;

import cn.sylato.UbiaApplication;
import cn.sylato.base.BaseCommFragment;
import cn.sylato.bean.DeviceInfo;
import cn.sylato.device.local.LocalDeviceDataStore;
import cn.sylato.home.R;
import cn.sylato.home.activity.MainActivity;
import cn.sylato.home.activity.MessageListActivity;
import cn.sylato.home.adapter.DeviceListAdapter;
import cn.sylato.home.viewmodel.MainCameraViewModel;
import cn.sylato.home.viewmodel.MainViewModel;
import cn.sylato.interfaceManager.PopupFinishCallback;
import cn.sylato.mv.data.busevent.SwitchMainPageEvent;
import cn.sylato.util.ActivityManager;
import cn.sylato.util.PermissionUtil;
import cn.sylato.util.UbiaUtil;
import cn.sylato.widget.BleRepareDeviceListAdapter;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cysatec.Device;
import com.cysatec.deviceHandle.DeviceUtil;
import com.cysatec.interfaceManager.RefreshListCallBackInterface;
import com.cysatec.manager.DeviceManagerment;
import com.cysatec.widget.DialogUtil;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.LogUtils;
import com.eldania.uboxpro.databinding.CameraListBinding;

import org.greenrobot.eventbus.EventBus;

public class MainCameraFragment extends BaseCommFragment<CameraListBinding, MainCameraViewModel> implements
        RefreshListCallBackInterface {
    /**
     * 蓝牙配网设备列表适配器
     */
    private BleRepareDeviceListAdapter bleAddDeviceAdapter;
    private Dialog bleListDialog;
    private Dialog bottomTimeSelectDialog;
    private Dialog showBleTipDialog;
    private Dialog tipsDialog;
    private ViewTreeObserver.OnGlobalLayoutListener myOnGlobalLayoutListener;
    /**
     * Bound to the main looper so delayed callbacks such as the refresh timeout run on the UI
     * thread.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());
    private DeviceListAdapter mDevListAdapter;
    /**
     * The hash suffix tells log lines from different fragment instances apart.
     */
    private final String TAG = this.getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    public boolean isSearch = false;
    public TextView notice_context, notice_expand;
    private MainViewModel mShareViewModel;

    public EditText etSearch;
    /**
     * Runs from a global layout pass, because getLineCount is only meaningful after layout. The
     * listener is removed first so this runs once per attach rather than on every relayout.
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
            // Only the licence part is clickable. Example: a 10-char url part and a 6-char licence
            // gives a span over [10,16).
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

    /**
     * All four dismiss handlers do the same thing, putting the dialog back in the task list. They
     * are separate methods only so each dialog gets its own listener.
     */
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
     * OperateType selects the action taken for the tapped item. Any unlisted value opens playback.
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
            // The adapter's entry is swapped for the live instance, from the relay list for relay
            // routers and from the global list otherwise. State read below, such as status, comes
            // from that instance, and a uid missing from either list ends the click.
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
                    // permissionVal 0 checks for a saved repair device, 1 falls through to the
                    // default offline dialog, and 2 or more returns because another dialog is
                    // already handling it.
                    if (getActivity() != null) {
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

                    // Type 0x23 shows a local offline reason instead of requesting the diagnosis
                    // document.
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
                    // A device with a uid opens its own after-sales group. Without one, the app
                    // switches to the general customer page.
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
                    // Unlike the offline case above, a saved repair device only opens the repair
                    // flow when its error_state is positive. Otherwise the default offline dialog
                    // is used.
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
                // The notification dialog opens only when the user holds the receive-message
                // permission for this device.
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
     * Leaving search mode restores the footer, the title bar, the empty query and the hidden
     * keyboard. The list and tab bar are reset whether or not search was active.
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
        // This reset runs even when not searching, so callers can use it as a plain refresh.
        resetDeviceListAndTabBar();
    }

    private static void onReAddDialogConfirm(PopupFinishCallback callback, DialogInterface dialog) {
        callback.onFinish();
    }


    /**
     * The callback is always called exactly once. It runs immediately if another dialog is showing
     * or no dialog was created, and otherwise on dismiss.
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
        // The adapter is only fed when both it and the sorted list exist. Otherwise the old data
        // stays.
        if (mDevListAdapter != null && DeviceManagerment.sortDeviceList != null)
            mDevListAdapter.setData(DeviceManagerment.sortDeviceList);
    }

    private void onConfirmNoticeOff(long notiCountdown, View view) {
        setNoticeTime(notiCountdown);
    }

    /**
     * Maps the tapped row to minutes. An unrecognized view id leaves 0, which is handled as
     * switching notifications off and asks for confirmation first. Cancel dismisses without
     * changing anything.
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
        // Minutes become seconds, e.g. 120 gives 7200. It is computed before the branch so the
        // confirm lambda captures the same value, which is 0 when switching off.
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

    private void onAddMenuSelected(int type) {
        if (type == 2) {
            gotoAddDevice();
        } else if (type == 1) {
            // Type 1 scans a code, type 2 adds a device manually and type 3 edits the order. Other
            // values do nothing.
            gotoScanCapture();
        } else if (type == 3) {//编辑排序
            gotoSortDevice();
        }
    }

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

    private void refreshCameraList() {
        if (!viewModel.isRefreshing && !isSearch) {
            if (!UbiaUtil.isAPMode(getActivity())) {
                //从WebServer刷新设备列表
                viewModel.loadMyCameraListFromWebServer();
                // Set only after the request starts, so a second pull while this flag is true does
                // not start another load.
                viewModel.isRefreshing = true;
            } else {
                stopRefresh();
                LogUtils.dTag(TAG, "setOnRefreshListener isAPMode return ");
                return;
            }
        }
        // The timeout is posted even when a refresh is already running or search is active, so the
        // refresh indicator always stops after 4000 ms. AP mode returns early because it stops
        // immediately.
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

    private void onNoticeExpandClick(View view) {
        // The tag holds the expanded state. A null tag counts as collapsed, so the first tap
        // expands.
        if (!(view.getTag(R.id.edit_key) == null) && (boolean) view.getTag(R.id.edit_key)) {
            notice_context.setMaxLines(2);
            view.setTag(R.id.edit_key, false);
        } else {
            view.setTag(R.id.edit_key, true);
            String context =  viewModel.noticesData.getContent();
            String seeMore = getString(R.string.comm_see_more);
            String putaway = getString(R.string.comm_putaway);
            // Example: with content length 20 and "see more" length 4, ProtocolSpan covers
            // [20,24), the space sits at 24 and ActionLinkSpan covers [25,end). The offsets depend
            // on exactly one space between the two labels.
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
        // An out-of-range selection, including no selection, only shows a message. The list dialog
        // stays open and delayForCanShowBleDev is not scheduled.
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
            bleListDialog.dismiss();
        }
        // The list dialog is held back for 20000 ms after cancel, the same delay used on confirm.
        waitDelayForShowListDialog(20000);
        dismissBleAndClear();

    }

    public class ProtocolSpan extends ClickableSpan {

        @Override
        public void onClick(View widget) {
            // Builds the terms-of-service URL from the format string and opens it in the in-app
            // web page.
            String url = String.format(getString(R.string.comm_term_service_url), "xegapro");
            ARouter.getInstance()
                    .build("/my/WebHelper")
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

    public class ActionLinkSpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            // Tapping the collapse link rebuilds the top hint, which returns it to the two-line
            // state.
            invokeInitTopHint(MainCameraFragment.this);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(ContextCompat.getColor(getActivity(), R.color.skin_color_primary_blue_00c2f3));
            ds.setUnderlineText(false);
        }
    }
}
