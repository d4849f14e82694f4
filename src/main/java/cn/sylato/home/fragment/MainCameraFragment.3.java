package cn.sylato.home.fragment;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import cn.sylato.base.BaseCommFragment;
import cn.sylato.bean.DeviceListJsonV2Bean;
import cn.sylato.device.ble.BleManager;
import cn.sylato.device.ui.config.AddevInfoNameActivity;
import cn.sylato.device.util.ReportAliUtil;
import cn.sylato.home.R;
import cn.sylato.home.viewmodel.MainCameraViewModel;
import cn.sylato.home.viewmodel.MainViewModel;
import cn.sylato.interfaceManager.PopupQueueManager;
import cn.sylato.interfaceManager.PopupTask;
import cn.sylato.mv.data.busevent.RedTeaCardPullEvent;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.util.SharedPreferencesMaganger;
import cn.sylato.widget.BleRepareDeviceListAdapter;
import cn.sylato.widget.HorizontalScrollListener;
import com.cysatec.Device;
import com.cysatec.interfaceManager.RefreshListCallBackInterface;
import com.cysatec.manager.DeviceManagerment;
import com.cysatec.widget.DialogUtil;
import com.blankj.utilcode.util.LogUtils;
import com.eldania.uboxpro.databinding.CameraListBinding;

public class MainCameraFragment extends BaseCommFragment<CameraListBinding, MainCameraViewModel> implements RefreshListCallBackInterface {
    public LinearLayout ll_notice;
    private RecyclerView mBleListRecyclerView, mBleRepairRecyclerView;
    private Dialog bleListDialog;
    /**
     * The hex hash code is appended so log lines from different fragment instances can be told
     * apart.
     */
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    private BleRepareDeviceListAdapter bleAddDeviceAdapter, bleRepairAdapter;
    private Dialog tipsDialog;
    /**
     * Bound to the main looper so posted dialog work runs on the UI thread.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());
    private MainViewModel mShareViewModel;
    private ImageView addScroller, repairScroller;
    private HorizontalScrollListener addHorizontalScrollListener;
    private HorizontalScrollListener repairHorizontalScrollListener;
    private TextView repairDialogOkBtn;
    private LinearLayout ll_view_add, ll_view_repair;

    private void checkOnlineRouterInList(Device tempDevice) {
        if (viewModel.relayDeviceLists == null || viewModel.relayDeviceLists.size() == 0) {
            return;
        }
        // Rebuilt from scratch on every call, so candidates from an earlier camera never carry
        // over.
        viewModel.relayDeviceListsOnline.clear();
        for (int eachDelay = 0; eachDelay < viewModel.relayDeviceLists.size(); eachDelay++) {
            Device bdevice = viewModel.relayDeviceLists.get(eachDelay);
            int childSize = 0;
            boolean hasCam = false, isOnline = true, isOwner = true;
            if (bdevice.zjInfo != null) {
                if (bdevice.zjInfo.getDynamic_info() != null) {
                    //在线设备才保留
                    String state = bdevice.zjInfo.getDynamic_info().getOnline_state();
                    // Only online_state 1 or 2 counts as online; a null or non-numeric state fails
                    // to parse and leaves isOnline at its default of true.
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
                            // Substring match: the child uid only has to contain the camera uid,
                            // not equal it.
                            if (cd.device_uid.contains(tempDevice.getUid())) {
                                hasCam = true;
                                LogUtils.iTag(TAG, "check OnlineRouter , 其中一个camera相同 ， 可以继续添加! " + tempDevice.getUid());
                                break;
                            }
                        }
                    }
                }
            }
            // A router with no deviceInfo counts as owned; otherwise only owner == 1 does.
            isOwner = (bdevice.deviceInfo == null || bdevice.deviceInfo.owner == 1);
            if (hasCam && isOnline && isOwner) {
                LogUtils.iTag(TAG, "check OnlineRouter 基站已包含该camera,  isOwner=" + isOwner + ",routerSize=" + childSize + ",isOnline=" + isOnline + ",belongRouter=" + bdevice.getUid());
                viewModel.relayDeviceListsOnline.clear();
                viewModel.relayDeviceListsOnline.add(bdevice);
                // A router that already holds this camera wins outright: any routers collected so
                // far are dropped and the search stops, so the online list then has exactly that
                // one router.
                break;
            } else if (isOnline && childSize < 4 && isOwner) {
                viewModel.relayDeviceListsOnline.add(bdevice);
            } else {
                LogUtils.iTag(TAG, "check OnlineRouter , return! isOwner=" + isOwner + ",routerSize=" + childSize + ",isOnline=" + isOnline);
            }
        }
    }

    private void checkRepair4GPlan(boolean card4GIsOK) {
        // The pending BLE get-info message is removed first, whichever dialog follows.
        viewModel.removeBleGetInfoMsg();
        // A failed card check asks for the diagnosis document, and falls back to the
        // exhausted-data text when the uid is not in the device list.
        if (!card4GIsOK) {
            Device dd = DeviceManagerment.getDeviceFromDeviceList(viewModel.devUid);
            if (dd != null) {
                viewModel.getDiagDoc(dd);
            } else {
                showOfflineRepairReasonDialog(getString(R.string.main_your_sim_card_data_for_this_device_has_been_exhausted));
            }
        } else {
            LogUtils.iTag(TAG, "checkDevicePlanServiceData devUid=" + viewModel.devUid + ",devIccid=" + viewModel.devIccid + ",is4GCardNoFromUbia=" + viewModel.is4GCardNoFromUbia + ",isCardOk=" + card4GIsOK);
            // When the card check passes, is4GCardNoFromUbia == 1 gets the second exhausted-data
            // text instead of the recharge dialog.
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

    private void checkRepairDeviceState(Device currDevice) {
        if (currDevice == null) {
            return;
        }
        LogUtils.dTag(TAG, "check RepairDeviceState 故障  error_state: " + currDevice.deviceInfo.error_state + ",rssi_signal=" + currDevice.deviceInfo.signal_flag + ",bind_status=" + currDevice.deviceInfo.bind_status);
        // Error state 0 means no fault, so no dialog and no BLE state change.
        if (currDevice.deviceInfo.error_state == 0) {
            return;
        }
        // Keeps only the first six characters of the uid as the BLE prefix, e.g. "ABCDEF1234"
        // gives "ABCDEF"; uids of six characters or fewer are used whole.
        if (currDevice.getUid().length() > 6) {
            BleManager.currUidPrefix = currDevice.getUid().substring(0, 6);
        } else {
            BleManager.currUidPrefix = currDevice.getUid();
        }
        // The BLE manager state and the selected device are set before any repair dialog opens,
        // for every error_state other than 0.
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
                // Unknown error states fall through here: a 4G device with signal_flag 1 gets the
                // weak-signal text; otherwise the diagnosis is fetched only for the copy held in
                // the server device list.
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

    private void checkRepairListEmptyVisible() {
        // Repair selection is cleared on every refresh; only the add list gets a default selection
        // of item 0, and only when it has none.
        bleRepairAdapter.setSellection(-1);
        // With only one list non-empty, that list becomes a 2-column grid, the other section is
        // hidden and its scroll arrow is not needed.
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
            // The arrow only appears when more than 2 items are in the row, matching the size
            // checks inside the scroll callbacks.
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
            if (addHorizontalScrollListener == null) {
                addHorizontalScrollListener = new HorizontalScrollListener(linearLayoutManager, new HorizontalScrollListener.OnScrollEdgeListener() {
                    @Override
                    public void onEdgeReached(boolean isStart, boolean isEnd) {
                    }

                    @Override
                    public void onScrollToLeft() {
                        LogUtils.iTag(TAG, "addScroller To Left");
                        if (viewModel.bleAddDeviceList.size() > 2) {
                            // Posted to the RecyclerView so the background changes after the
                            // current scroll callback returns.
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
            mBleListRecyclerView.l(addHorizontalScrollListener);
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
            mBleRepairRecyclerView.l(repairHorizontalScrollListener);
        }
    }

    private void checkShowBleDeviceListDialog(boolean disIsMisRepair, int errState) {
        LogUtils.dTag(TAG, "....check ShowBleDeviceListDialog isShowing,size=" + viewModel.bleAddDeviceList.size() + ",bleRepareDeviceList.size=" + viewModel.bleRepareDeviceList.size() + ",misRepair=" + disIsMisRepair);
        // An open dialog is refreshed in place on the main thread instead of opening a second one.
        if (bleListDialog != null && bleListDialog.isShowing()) {
            uiHandler.post(() -> refreshShowingBleListDialog(disIsMisRepair, errState));
        } else {
            //新手教程处理
            boolean isGuideNeedShow = SharedPreferencesMaganger.isNeedGuile(getActivity(),"GUIDE_MAIN") ;
            LogUtils.dTag(TAG, "check ShowBleDeviceListDialog isGuideNeedShow=" + isGuideNeedShow);
            if (isGuideNeedShow) {
                showGuide();
            }
            // Otherwise the dialog is not shown directly: it is queued under this name with 4 as
            // the second argument, and the queue calls back with the activity when it runs the
            // task.
            PopupQueueManager.get().enqueue(new PopupTask("checkShowBleDeviceListDialog", 4,
                    (activity, callback) -> showBleListDialogTask(disIsMisRepair, errState, activity, callback)));
        }
    }

    private void checkShowEsimEventDialog() {
        if (DeviceManagerment.getEsimEventLists() == null || DeviceManagerment.getEsimEventLists().isEmpty()) {
            return;
        }
        // Only the first device whose eSIM eid has a pending card-pull event is posted; the rest
        // wait for a later call.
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

    private void checkTypeAndGotoInfo(Device device) {
        if (device == null || device.deviceInfo == null) {
            LogUtils.eTag(TAG, "goto SetDeviceInfo failed device ==null ");
            return;
        }
        // Device type 100 goes to the relay naming page and type 35 needs an online router;
        // neither reaches the generic info page below.
        if (device.deviceInfo.deviceType == 100) {
            gotoAddRelayInfoNamePage(device);
            return;
        } else if (device.deviceInfo.deviceType == 35) {
            //如果有在线的基站则弹框跳转  ，否则弹框提示
            if (tipsDialog != null && tipsDialog.isShowing()) {
                tipsDialog.dismiss();
            }
            checkOnlineRouterInList(device);
            // With no usable router the user only gets a tip; otherwise a router is chosen in a
            // dialog.
            if (viewModel.relayDeviceListsOnline == null || viewModel.relayDeviceListsOnline.size() == 0) {
                tipsDialog = DialogUtil.getInstance().showCommTipDialog(getActivity(), getString(R.string.add_repeater_empty), getString(R.string.comm_ok), v -> onRepeaterEmptyTipClick(v));
            } else {
                showChoiseRouterDialog(device);
            }
            return;
        }
        ReportAliUtil.getInstance().reportBleSearchAlready(device, "home");
        // All dialogs are dismissed before the info page is started.
        dissmissAllDialog();
        Intent data = new Intent();
        data.setClass(getActivity(), AddevInfoNameActivity.class);
        //扫描的蓝牙设备
        LogUtils.dTag(TAG, "goto SetDeviceInfo  click uid：" + device.getUid() + ", is4G =" + device.deviceInfo.is4GDevice + ",bleType=" + device.bleType + ",net_status=" + device.deviceInfo.net_status);
        data.putExtra("is4G", device.deviceInfo.is4GDevice);
        data.putExtra("isBle", true);
        data.putExtra("uid", device.getUid());
        if (device.deviceInfo != null && device.deviceInfo.shape_id != null) {
            // The shape extra is added only for a numeric shape_id above 0; anything else is
            // logged and the page starts without it.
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

    private void closeNotice() {
        ll_notice.setVisibility(View.GONE);
        // The closed flag is stored per account and notice id, e.g. account u100 and notice 7 give
        // "notice_by_user_u100_7".
        String key = "notice_by_user_" + viewModel.resultAccount.getAccount() + "_" + viewModel.noticesData.getId();
        getHelper().saveConfig(key, true);
    }

    private void delayForCanShowBleDev() {
        if (mShareViewModel != null) {
            mShareViewModel.isCanShowBleDialog = false;
        }
        // BLE dialogs stay blocked for 3000 ms; the restore is scheduled even when there is no
        // shared view model.
        uiHandler.postDelayed(() -> restoreCanShowBleDev(), 3000L);
    }
}
