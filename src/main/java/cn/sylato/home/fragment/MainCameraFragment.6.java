package cn.sylato.home.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import cn.sylato.UbiaApplication;
import cn.sylato.activity.FaultGuideActivity;
import cn.sylato.activity.feedback.IMUtil;
import cn.sylato.base.BaseCommFragment;
import cn.sylato.bean.CustomerSupportRefreshEvent;
import cn.sylato.bean.result.ResultImGroupsItem;
import cn.sylato.bean.result.ResultNotificationDetail;
import cn.sylato.device.ble.BleManager;
import cn.sylato.home.R;
import cn.sylato.home.activity.MainActivity;
import cn.sylato.home.viewmodel.MainCameraViewModel;
import cn.sylato.home.viewmodel.MainViewModel;
import cn.sylato.mv.data.busevent.BleDialogEventBus;
import cn.sylato.mv.data.busevent.ConstantsEvent;
import cn.sylato.mv.data.busevent.MessageUnreadStatusEvent;
import cn.sylato.mv.data.busevent.RedTeaCardPullEvent;
import cn.sylato.mv.data.busevent.ShareNotificationReceiveEvent;
import cn.sylato.mv.utils.ThreadUtil;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.pay.utils.PayTrackUtil;
import cn.sylato.player.bean.OfflineReason;
import cn.sylato.util.UbiaUtil;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cysatec.Device;
import com.cysatec.deviceHandle.DeviceUtil;
import com.cysatec.interfaceManager.RefreshListCallBackInterface;
import com.cysatec.manager.DeviceManagerment;
import com.cysatec.widget.DialogUtil;
import com.blankj.utilcode.util.LogUtils;
import com.sylato.serverapi.type.UbiaApiType_Card4gPackagesDevNoAddReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetCardFlowPackagesV3ReplyData;
import com.sylato.serverapi.type.UbiaApiType_QueryDeviceBindIssueReplyData;
import com.eldania.uboxpro.databinding.CameraListBinding;
import java.util.List;

public class MainCameraFragment extends BaseCommFragment<CameraListBinding, MainCameraViewModel> implements RefreshListCallBackInterface {

    /**
     * The identity hash tells log lines from different fragment instances apart.
     */
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());

    private Handler uiHandler = new Handler(Looper.getMainLooper());

    private MainViewModel mShareViewModel;

    private boolean waitForShowBleDialog = false;
    private Dialog bleListDialog;
    private Dialog tipsOfflineDialog;

    /**
     * Runs on a pool thread inside the device-list session. Both lists are read here, before
     * posting, so the main-thread callback gets the lists as they were right after
     * resetSortDeviceList returned.
     */
    private void sortDeviceListInSession() {
        DeviceManagerment.setRouterListsPtzState();
        final List<Device> notSortDeviceList = viewModel.resetSortDeviceList();
        final List<Device> deviceList = DeviceManagerment.sortDeviceList;
        uiHandler.post(() -> onSortedDeviceListReady(deviceList, notSortDeviceList));
    }

    private void runSortDeviceListInSession() {
        viewModel.runForDeviceListSession(() -> sortDeviceListInSession());
    }

    private void onDeviceListRefreshAdapter(Boolean isOk) {
        // Callbacks that arrive after the device-list session has ended are dropped.
        if (!viewModel.isDeviceListSessionActive()) return;
        LogUtils.iTag(TAG, "DeviceList refresh Adapter isOk=" + isOk);
        if (isOk) {
            // A successful refresh re-sorts on a pool thread; a failed one only redraws the
            // existing items without re-sorting.
            ThreadUtil.startInPool(() -> runSortDeviceListInSession());
        } else {
            refreshAdapterItem();
        }
    }

    private void applySortedListAndRefresh(List<Device> deviceList, List<Device> notSortDeviceList) {
        // When the sorted list is not applied, nothing is refreshed and no limit check, support
        // refresh or eSIM dialog follows.
        if (!applySortedDeviceList(deviceList, notSortDeviceList)) return;
        refreshAdapter();
        verifyCameraLimit();
        RxBus.getDefault().post(new CustomerSupportRefreshEvent());
        checkShowEsimEventDialog();
    }

    /**
     * Same steps as sortDeviceListInSession, but the result goes through
     * applySortedListAndRefresh, which also refreshes the adapter and posts follow-up events.
     */
    private void sortDeviceListAndApply() {
        DeviceManagerment.setRouterListsPtzState();
        final List<Device> notSortDeviceList = viewModel.resetSortDeviceList();
        final List<Device> deviceList = DeviceManagerment.sortDeviceList;
        uiHandler.post(() -> applySortedListAndRefresh(deviceList, notSortDeviceList));
    }

    private void runSortDeviceListAndApply() {
        viewModel.runForDeviceListSession(() -> sortDeviceListAndApply());
    }

    private void onDeviceListRefreshed(Boolean isFromNet) {
        if (!viewModel.isDeviceListSessionActive()) return;
        // The dialog and pull-to-refresh end at once, before the background sort finishes.
        dismissDialog();
        stopRefresh();

        LogUtils.iTag(TAG, "DeviceList refresh Adapter isFromNet=" + isFromNet + ",DeviceList.size=" + DeviceManagerment.DeviceList.size());
        ThreadUtil.startInPool(() -> runSortDeviceListAndApply());
    }

    private void onRefreshShowNotice(Boolean isOk) {
        showNoticeTipDialog();
    }

    private void onShareNotificationEvent(ShareNotificationReceiveEvent shareUpdata) {
        if (null != shareUpdata) {
            LogUtils.iTag(TAG, "shate Event  show=" + (shareUpdata.getStatus() == ConstantsEvent.MAIN_BADGE_SHOW_EVENT_4));
        }
    }

    /**
     * Only valid items that carry share details count. For example, five items with two valid
     * shares open the summary page. One valid share opens its own confirmation dialog. A null
     * list, an empty list or zero valid shares shows nothing.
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
                // checkCount is 1 here, so this loop matches exactly one item and opens one
                // dialog.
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
     * A null item switches to the customer tab. A device in the list gets the full group chat; an
     * unknown device gets a temporary chat.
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

    private void onOfflineReasonChanged(OfflineReason entity) {
        if (!isAdded() || getView() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
            return;
        }
        // Only status 1 and status 3 show a dialog; every other status is ignored.
        if (entity.getStatus() != 1 && entity.getStatus() != 3) {// Only necessary scenarios will pop up
            return;
        }
        // Any earlier offline dialog is closed first, so tipsOfflineDialog refers to at most one
        // dialog.
        dismissOfflineReasonDialog();
        // The full uid is resolved once and captured by the button callbacks.
        final String fullUid = viewModel.getFullDeviceUid(entity.getUid());
        if (entity.getStatus() == 3) {
            tipsOfflineDialog = DialogUtil.getInstance().showCommTipDialog(getContext(), getString(R.string.comm_offline_reason), entity.getReason(), getString(R.string.comm_ok), getString(R.string.comm_setting_4g_recharge), null, v -> {
                onPayPlanClick(entity, v);
            });
        } else if (entity.getStatus() == 1) {
            // For status 1, a device missing from the list or a 4G device gets the contact-us
            // dialog. Other devices get the fault dialog, with a fault-guide button and a contact
            // button.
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

    private void onRelayUidEvent(Device device) {
        LogUtils.iTag(TAG, "gotoRelayUidEventData isNeedGotoRelayPage: " + viewModel.isNeedGotoRelayPage);
        // The flag is cleared before navigating, so a repeated event does not open the relay page
        // twice.
        if (viewModel.isNeedGotoRelayPage == true) {
            viewModel.isNeedGotoRelayPage = false;
            gotoAddRelayInfoNamePage(device);
        }
    }

    private void onMessageUnreadEvent(MessageUnreadStatusEvent unreadEvent) {
        updateMessageUnreadBadge(unreadEvent.getUnreadStatus());
    }

    private void onClosePirDialogRequested(String[] msgData) {
        // msgData must hold at least two elements.
        showClosePirDialog(msgData[0], msgData[1]);
    }

    /**
     * Results are shown only while the list page is active and the MainActivity is running;
     * otherwise they are dropped.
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
        // Cleared in every case, even when the result was dropped because the page was not
        // visible.
        viewModel.isNeedGet4GCardInfo = false;
    }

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

    private void onDevicePlanServiceData(UbiaApiType_GetCardFlowPackagesV3ReplyData.Data tempData) {
        if (viewModel.isOnListPage && ((MainActivity) getActivity()).isActivityRunning) {
            LogUtils.dTag(TAG, "checkDevicePlanServiceData  ");
            // A pending repair-plan check consumes this result and clears its flag, so the
            // recharge dialog is skipped.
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
            // A result counts as a usable plan only if it has a non-empty packages list. The
            // plan-service handler above needs only a non-null result.
            if (null != data && null != data.packages && !data.packages.isEmpty()) {
                showRechagePayDialog();
            } else {
                show4GNoFlow(null);
            }
        }
    }

    private void onBleDialogEvent(BleDialogEventBus mBleEventBus) {
        if (null != mBleEventBus.getDevice()) {
            Device tempDevice = mBleEventBus.getDevice();
            // bind_status 1 routes the device through the repair list; any other value goes
            // through the add list.
            boolean isRepair = tempDevice.deviceInfo.bind_status == 1;
            boolean isIgnore = isRepair ? BleManager.isUidInIgnoreBleList_Repair(tempDevice.getUid()) : BleManager.isUidInIgnoreBleList_Add(tempDevice.getUid());

            int addIndex = -1;
            if (isRepair) {
                // Repair events are ignored for cameras not in the device list and for devices
                // whose error_state is 0.
                if (!DeviceManagerment.isDeviceListHasThisCamera(tempDevice.getUid())) // Cameras not in the list of original devices
                    return;

                if (tempDevice.deviceInfo.error_state == 0)
                    return;

                if (viewModel.isDeviceHasInBleRepairList(tempDevice)) {
                    // An update with isUpdata 2 for a device already listed changes nothing while
                    // the list dialog is showing.
                    if (mBleEventBus.isUpdata() == 2) {
                        // Already listed and the list dialog is showing: nothing to do
                        if (null != bleListDialog && bleListDialog.isShowing()) {
                            return;
                        }
                    }
                }

                // The device is recorded in the saved repair list before the ignore check, so
                // ignored devices are still saved.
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

            // Ignored devices stop here, after recording but before the dialog lists are touched.
            if (isIgnore) return;
            // bleIgnoreChange is consumed once: the add list is pruned, then the flag is cleared.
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

            // When the shared view model blocks BLE dialogs, the device stays listed and
            // waitForShowBleDialog marks the dialog as pending.
            if (null != mShareViewModel && !mShareViewModel.isCanShowBleDialog) {
                waitForShowBleDialog = true;
                return;
            }

            // The dialog shows only when the activity is running and either the list page is
            // active or the main tab index is 0; otherwise it is marked pending.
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

    private void onRedTeaCardPull(RedTeaCardPullEvent pullEvent) {
        dismissWaitDialog();
        if (pullEvent != null) {
            // BleManager.currDevice must point at the selected device before the eSIM dialog
            // opens. A null event goes to the BLE failure check instead.
            BleManager.currDevice = viewModel.selBleDevice;
            showEsimUpdataDialog(pullEvent, viewModel.selBleDevice, 3);
        } else {
            gotoBleFailCheck(viewModel.selBleDevice);
        }
    }

    /**
     * Empty uids and uids found in neither the device list nor the relay list are ignored.
     */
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
        // Rapid repeated taps are dropped so the demo video opens only once.
        if (UbiaUtil.isDoubleClick()) return;
        gotoplayProDemoVideo();
    }

    private void onFootViewEmptyClick(View v) {
        if (UbiaUtil.isDoubleClick()) return;
        gotoplayProDemoVideo();
    }
}
