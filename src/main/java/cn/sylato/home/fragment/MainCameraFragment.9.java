package cn.sylato.home.fragment;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import cn.sylato.base.BaseCommFragment;
import cn.sylato.bean.DeviceInfo;
import cn.sylato.callback.SellectItemClickListener;
import cn.sylato.device.ble.BleManager;
import cn.sylato.home.R;
import cn.sylato.home.activity.MainActivity;
import cn.sylato.home.activity.local.LocalAddActivity;
import cn.sylato.home.adapter.DeviceListAdapter;
import cn.sylato.home.viewmodel.MainCameraViewModel;
import cn.sylato.interfaceManager.PopupQueueManager;
import cn.sylato.interfaceManager.PopupTask;
import cn.sylato.mv.utils.UbiaAppUtils;
import cn.sylato.util.PreferenceUtil;
import cn.sylato.util.SharedPreferencesMaganger;
import cn.sylato.util.StringUtils;
import cn.sylato.util.UbiaUtil;
import cn.sylato.widget.BleRepareDeviceListAdapter;
import cn.sylato.widget.MyProgressBar;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cysatec.Device;
import com.cysatec.deviceHandle.DeviceUtil;
import com.cysatec.interfaceManager.RefreshListCallBackInterface;
import com.cysatec.manager.DeviceManagerment;
import com.cysatec.widget.DialogUtil;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.LogUtils;
import com.eldania.uboxpro.databinding.CameraListBinding;

import java.util.ArrayList;

/**
 * Device list screen. It shows DeviceManagerment.sortDeviceList, has a search mode that filters
 * that list by key, and raises the BLE add and repair list dialogs and the data-plan tips that can
 * stop playback.
 */
public class MainCameraFragment extends BaseCommFragment<CameraListBinding, MainCameraViewModel> implements RefreshListCallBackInterface {
    /**
     * The hash suffix keeps log lines from two live instances of this fragment apart.
     */
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    public boolean isSearch = false;
    private ViewGroup mRootView;
    private Dialog bottomTimeSelectDialog;
    public TextView addButtonTv;
    public TextView addGuideTv;
    public View homeLl;
    public TextView tvSearchCancel;
    public RecyclerView mDevListView;
    public EditText etSearch;
    public ImageView icTxtCancel;
    private DeviceListAdapter mDevListAdapter;
    private SellectItemClickListener mDevItemClickListener;
    private MyProgressBar mProgressBar;
    public ImageView rightIco;
    public View right_ll;
    private LinearLayout relayLayoutView;
    private View addDeviceFootView;
    private LinearLayout relayLayoutView_empty;
    public ImageView notice_cancel;
    public TextView notice_expand;
    /**
     * All posts through this handler run on the main thread, whichever thread posts them.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());
    private Dialog showBleTipDialog;
    private Dialog tipsDialog;
    public SwipeRefreshLayout swipeRefreshLayout;
    private BleRepareDeviceListAdapter bleAddDeviceAdapter;
    private BleRepareDeviceListAdapter bleRepairAdapter;
    private RecyclerView mBleListRecyclerView;
    private RecyclerView mBleRepairRecyclerView;
    private final Runnable showRepairListDialogAfterDelayRunnable;
    private final Handler countdownHandler;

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

    private void refreshAdapter() {
        // Nothing is refreshed while the hosting MainActivity reports it is not running.
        if (!((MainActivity) getActivity()).isActivityRunning) {
            LogUtils.dTag(TAG, "refresh Dev Adapter() but isActivityRunning =false , retrun !");
            return;
        }
        // A call from any other thread is dropped, not re-posted, so callers off the UI thread get
        // no refresh at all.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            LogUtils.wTag(TAG, "refreshAdapter not in UI thread, return");
            return;
        }

        try {
            if (mDevListAdapter != null) {
                // The battery setting is re-read only when the list has entries. An empty list is
                // still handed to the adapter, which clears it.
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

    private void refreshAdapterItem() {
        if (!((MainActivity) getActivity()).isActivityRunning) {
            LogUtils.dTag(TAG, "refresh AdapterItem but isActivityRunning =false , retrun !");
            return;
        }
        try {
            // Unlike refreshAdapter, this posts to the main looper, so it may be called from any
            // thread.
            uiHandler.post(this::updateClickedAdapterItem);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void onSearchShow() {
        binding.llSearch.setVisibility(View.VISIBLE);
        binding.detailTitleDev.titleFather.setVisibility(View.GONE);
        KeyboardUtils.showSoftInput(etSearch);
        // The add-device footer is hidden during search.
        if (mDevListAdapter.isFooterVisible()) {
            mDevListAdapter.setFooterVisible(false);
        }
        if (getActivity() != null) {
            ((MainActivity) getActivity()).showTabBar(false);
        }
        icTxtCancel.setVisibility(View.INVISIBLE);
        // The list starts empty in search mode and fills only once text is typed.
        if (viewModel.isOnListPage && ((MainActivity) getActivity()).isActivityRunning && mDevListAdapter != null) {
            mDevListAdapter.setData(new ArrayList<>());
        }
        isSearch = true;
    }

    private void setNoticeTime(long l) {
        // Without a selected device and its deviceInfo, nothing is sent or changed.
        if (viewModel.selectedDevice == null || viewModel.selectedDevice.deviceInfo == null) {
            return;
        }
        viewModel.noticeSetting(0, l, viewModel.selectedDevice.getUid());
        if (bottomTimeSelectDialog != null && bottomTimeSelectDialog.isShowing()) {
            bottomTimeSelectDialog.dismiss();
        }
        // The local copy is set to match the request: notice 0, countdown l, and push state 0
        // stored under the device UID.
        viewModel.selectedDevice.deviceInfo.notice = 0;
        viewModel.selectedDevice.deviceInfo.notiCountdown = l;
        SharedPreferencesMaganger.setPushState(getActivity(), viewModel.selectedDevice.deviceInfo.UID, 0);
        if (mDevListAdapter != null) {
            mDevListAdapter.notifyDataSetChanged();
        }
        // Setting a notice time always ends search mode.
        onSearchCancel();
    }

    private void scheduleShowRepairListDialogAfterDelay(long delayMs) {
        // Any pending run is removed first, so repeated calls leave one pending run, timed from
        // the last call.
        uiHandler.removeCallbacks(showRepairListDialogAfterDelayRunnable);
        // A delay of zero or less becomes 1 ms. For example, -5 posts after 1 ms.
        uiHandler.postDelayed(showRepairListDialogAfterDelayRunnable, Math.max(1L, delayMs));
    }

    private void resetBleDeviceListDialog(boolean pull, int flag) {
        // Either adapter may be null when its list view has not been built. The view model lists
        // must be non-null, because they are read for the log below.
        if (bleAddDeviceAdapter != null) {
            bleAddDeviceAdapter.setData(viewModel.bleAddDeviceList);
        }
        if (bleRepairAdapter != null) {
            bleRepairAdapter.setData(viewModel.bleRepareDeviceList);
        }
        checkRepairListEmptyVisible();
        LogUtils.dTag(TAG, "check ShowBleDeviceListDialog isShowing,Add size=" + viewModel.bleAddDeviceList.size() + ",Repare size=" + viewModel.bleRepareDeviceList.size() + ",isRepair=" + pull);
    }

    private void setPermission() {
        // NOTIFYMANAGER makes the settings prompt a one-time event. It is set only after the
        // prompt is shown, so while notifications stay enabled the check runs again next time.
        boolean isShowNotify = PreferenceUtil.getInstance().getBoolean("NOTIFYMANAGER", false);
        if (!isShowNotify) {
            if (!NotificationManagerCompat.from(getActivity()).areNotificationsEnabled()) {
                //如果通知服务没有打开，弹出对话框设置通知权限
                gotoAppSetting();
                PreferenceUtil.getInstance().putBoolean("NOTIFYMANAGER", true);
            }
        }
    }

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
        // The footers must exist before the adapter below is given addDeviceFootView.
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
            // The countdown starts only after the adapter is attached. If setup throws, it is
            // skipped, but the listeners below are still set.
            startGlobalCountdown();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        rightIco.setVisibility(View.VISIBLE);
        right_ll.setOnClickListener(this::onRightClick);
        binding.detailTitleDev.messageLl.setOnClickListener(this::onMessageClick);
        initAddDeviceButton(addButtonTv);
        addGuideTv.setOnClickListener(this::onAddGuideClick);
        homeLl.setOnClickListener(this::onHomeClick);
        swipeRefreshLayout.setOnRefreshListener(this::onSwipeRefresh);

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
                // Clearing the text shows an empty list, not the full one, matching the state set
                // in onSearchShow.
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
        binding.detailTitleDev.ivSearch.setOnClickListener(this::onSearchIconClick);
        icTxtCancel.setOnClickListener(this::onClearSearchTextClick);
        notice_cancel.setOnClickListener(this::onNoticeCancelClick);
        notice_expand.setOnClickListener(this::onNoticeExpandClick);
    }

    private void show4GNoFlow(String text) {
        // The pending BLE info request and the wait dialog are cleared even when a tip is already
        // on screen.
        viewModel.removeBleGetInfoMsg();
        dismissWaitDialog();
        // An open tip is kept, so a second call does not stack another dialog on it.
        if (tipsDialog != null && tipsDialog.isShowing()) {
            return;
        }
        if (TextUtils.isEmpty(text)) {
            // Chinese text joins the two messages with "。", other languages with ". ".
            String symbol = UbiaUtil.isLanguageCns() ? "。" : ". ";
            text = getString(R.string.add_sim_card_activation_failed) + symbol + getString(R.string.add_please_contact_your_sim_card_provider_to_purchase_data);
        }
        tipsDialog = DialogUtil.getInstance().showCommTipDialog(getActivity(),
                null,
                text,
                null,
                getString(R.string.comm_ok),
                null,
                this::onNoFlowTipClick);
        // The GATT connection is released only for a GATT BLE device while btGattStep is 2.
        if (viewModel.selBleDevice != null && viewModel.selBleDevice.bleType == Device.BLE_TYPE_GATT
                && BleManager.btGattStep == 2) {
            BleManager.releaseGattDev();
        }
    }

    private void onClickGotoPlay(Device device) {
        if (device == null) {
            return;
        }
        long time = SystemClock.elapsedRealtime();
        // ignore repeated clicks within one second
        if (viewModel.lastTime <= 0 || time - viewModel.lastTime >= 1000) {
            // lastTime is stamped before any check. A click that ends in a tip, a SIM query or an
            // exception still blocks clicks for the next second.
            viewModel.lastTime = time;
            viewModel.selectedDevice = device;
            DeviceInfo deviceInfo = device.deviceInfo;
            try {
                LogUtils.dTag(TAG, "....Click GotoPlay  ,battery_flag=" + deviceInfo.battery_flag + ",devType=" + deviceInfo.deviceType + ",is_owner=" + deviceInfo.owner + ",isExpire=" + deviceInfo.isExpire +"，using_card_is_esim="+deviceInfo.using_card_is_esim);
                // A deviceType 35 camera with a non-empty belong is checked against its box device
                // before any of the general checks below.
                if (deviceInfo.deviceType == 35 && !TextUtils.isEmpty(device.deviceInfo.belong)) {
                    Device boxDevice = DeviceManagerment.getBoxDevice(device.deviceInfo.belong);
                    boolean isRouterExpire = viewModel.isDeviceCardExpired(boxDevice);
                    boolean isCameraExpire = viewModel.isCameraRouterExpired(device);
                    LogUtils.dTag(TAG, "....Click GotoPlay 中继摄像头 ,belong=" + device.deviceInfo.belong + ",owner=" + deviceInfo.owner +
                            ",isExpire=" + deviceInfo.isExpire + "，isRouterExpire=" + isRouterExpire + ",isCameraExpire=" + isCameraExpire);
                    // With no box device found, a tip is shown only when the relay info reports
                    // "4g" and the camera is outside the relay flow service. Otherwise the click
                    // falls through.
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
                        // Only the box owner (owner == 1) gets the tip that takes the box device.
                        // Others get the tip without it.
                        if (boxDevice.deviceInfo.owner == 1) {
                            showRelay4GNoFlow(getString(R.string.main_4g_data_plan_for_the_relay_station), boxDevice);
                        } else {
                            showRelay4GNoFlowNoRecharge(getString(R.string.main_4g_data_plan_for_the_relay_station2));
                        }
                        return;
                    }
                    if (boxDevice != null && boxDevice.deviceInfo.is4GDevice && boxDevice.zjInfo != null) {
                        // A null allowed-id list places no limit. Only a non-null list that lacks
                        // this UID blocks playback.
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

                // The checks run in this order: eSIM, AOV in car, SIM query, then cloud playback
                // or live. The first one that handles the click returns.
                if (checkEsimAndUpdataBeforePlay(device)) {
                    return;
                }
                if (DeviceUtil.isAOVInCar(deviceInfo)) {
                    // With no activity, the AOV check is skipped and the click goes on to the
                    // remaining checks.
                    if (getActivity() != null) {
                        MainActivity mainActivity = (MainActivity) getActivity();
                        viewModel.checkT33AOV(mainActivity, device);
                        return;
                    }
                }

                if (viewModel.isDeviceNeedQuerySimCard(deviceInfo)) {
                    LogUtils.dTag(TAG, "Click GotoPlay return,需要查询流量，isImport=" + deviceInfo.isImport);
                    // An imported non-eSIM card, or an empty esim_eid, queries with false. Every
                    // other case queries with true.
                    if ((deviceInfo.isImport && !deviceInfo.using_card_is_esim) || StringUtils.isEmpty(deviceInfo.esim_eid)) {
                        viewModel.querySim(device, false);
                    } else {
                        viewModel.querySim(device, true);
                    }
                    return;
                }
                if (deviceInfo.uConWorkModeCur == 1) {
                    // In work mode 1 the click opens cloud MP4 playback at position 0 instead of
                    // live view.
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

    private void reAddDialogToTaskList() {
        // The BLE list popup goes back through PopupQueueManager under its task key rather than
        // being shown here. showBleDeviceListPopup receives the finish callback.
        PopupQueueManager.get().enqueue(new PopupTask("checkShowBleDeviceListDialog", 4, (activity, finishCallback) ->
                showBleDeviceListPopup(activity, finishCallback)));
    }

    private void showBleTip(String msg) {
        // Unlike show4GNoFlow, a tip that is already showing is replaced, so the newest message is
        // the one shown.
        if (showBleTipDialog != null && showBleTipDialog.isShowing()) {
            showBleTipDialog.dismiss();
        }
        showBleTipDialog = DialogUtil.getInstance().showCommTipDialog(getActivity(),
                msg,
                getString(R.string.comm_ok),
                this::onBleTipClick);
    }

}
