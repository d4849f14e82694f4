package cn.sylato.home.fragment;
import android.app.Dialog;
import android.graphics.Color;
import android.os.SystemClock;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import cn.sylato.base.BaseCommFragment;
import cn.sylato.callback.IClickPositionListener;
import cn.sylato.device.ble.BleManager;
import cn.sylato.device.local.LocalDeviceDataStore;
import cn.sylato.device.util.EsimRegionRepairPolicy;
import cn.sylato.home.R;
import cn.sylato.home.activity.MainActivity;
import cn.sylato.home.viewmodel.MainCameraViewModel;
import cn.sylato.interfaceManager.PopupQueueManager;
import cn.sylato.interfaceManager.PopupTask;
import cn.sylato.widget.BleRepareDeviceListAdapter;
import cn.sylato.widget.RelayDeviceListAdapter;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cysatec.Device;
import com.cysatec.interfaceManager.RefreshListCallBackInterface;
import com.cysatec.widget.DialogUtil;
import com.blankj.utilcode.util.LogUtils;
import com.eldania.uboxpro.databinding.CameraListBinding;

public class MainCameraFragment extends BaseCommFragment<CameraListBinding, MainCameraViewModel> implements RefreshListCallBackInterface {
    private RecyclerView mRouterListRecyclerView;
    private Dialog routerListDialog;
    private RelayDeviceListAdapter routerAdapter;
    /**
     * The identity hash in the tag separates log lines from different fragment instances.
     */
    private final String TAG = this.getClass().getSimpleName() + "@" + Integer.toHexString(this.hashCode());
    private Dialog linkAccountTipDialog;
    Dialog showConfirmDialog;
    private RecyclerView mBleRepairRecyclerView;
    private BleRepareDeviceListAdapter bleRepairAdapter;
    private RecyclerView mBleListRecyclerView;
    private BleRepareDeviceListAdapter bleAddDeviceAdapter;

    private Dialog bleListDialog;
    private Dialog tipsDialog;
    private Dialog tipsOfflineDialog;
    private ImageView addScroller;
    private ImageView repairScroller;
    private TextView repairDialogOkBtn;
    private LinearLayout ll_view_repair;
    private LinearLayout ll_view_add;
    /**
     * Deadline on the elapsedRealtime() clock before which the repair list dialog is not shown.
     * The default 0 means no block.
     */
    private long repairListDialogBlockedUntil;
    private static final long REPAIR_LIST_DISMISS_DELAY_MS = 15_000L;

    private void showCommConstomerDialog(String tip) {
        viewModel.removeBleGetInfoMsg();
        dismissDialog();
        // Any tip dialog still showing is closed before the field is replaced, so it is not left
        // on screen without a reference.
        if(tipsDialog != null && tipsDialog.isShowing()){
            tipsDialog.dismiss();
        }
        // An empty or null tip falls back to the generic registration-failed text.
        if (TextUtils.isEmpty(tip)) {
            tip = getString(R.string.comm_iccid_registration_failed);
        }
        tipsDialog = DialogUtil.getInstance().showCommTipDialog(getActivity(),
                null, tip, getString(R.string.comm_ok),
                getString(R.string.add_contact_customer_service),
                v15 -> onCommCustomerDialogOkClick(v15),
                v14 -> onCommCustomerDialogContactClick(v14));
        // The GATT connection is closed once the failure tip is up.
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
                v15 -> onCustomerHelpDialogOkClick(v15),
                v14 -> onCustomerHelpDialogContactClick(v14));

        // GATT is released only for a selected GATT-type device while BleManager.btGattStep is 2.
        // Otherwise the connection is left as it is.
        if (((MainCameraViewModel) viewModel).selBleDevice != null
                && ((MainCameraViewModel) viewModel).selBleDevice.bleType == Device.BLE_TYPE_GATT
                && BleManager.btGattStep == 2) {
            BleManager.releaseGattDev();
        }
    }
    /**
     * Offline-reason dialog for a device whose eSIM region does not support the current country.
     * It replaces any offline-reason dialog already shown.
     */
    private void showEsimRegionUnsupportedDialog(Device device, String supportedCodesText) {
        LogUtils.iTag(TAG, "[EsimRegionOffline] showUnsupportedDialog uid=" + device.getUid()
                + ",supportedCountries=" + supportedCodesText);
        viewModel.removeBleGetInfoMsg();
        dismissOfflineReasonDialog();

        // The uid is read once and handed to the contact handler.
        final String uid = device.getUid();

        tipsOfflineDialog = DialogUtil.getInstance().showCommTipDialog(
                getActivity(),
                getString(R.string.comm_offline_reason),
                TextUtils.isEmpty(supportedCodesText)
                        ? getString(R.string.main_it_is_not_available_in_your_current_country)
                        : getString(R.string.main_this_device_is_only_supported_in, supportedCodesText),
                getString(R.string.comm_ok),
                getString(R.string.add_contact_customer_service),
                v -> onEsimRegionUnsupportedOkClick(v),
                v -> onEsimRegionUnsupportedContactClick(uid, v));

    }

    /**
     * Offline-reason dialog offering an eSIM update toward the country in the decision. Cancel and
     * update are handled by separate callbacks.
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
                v -> onEsimSwitchCountryCancelClick(v),
                v -> onEsimSwitchCountryUpdateClick(device, uid, decision, v)
        );

    }

    /**
     * Builds and shows the combined nearby-add and offline-repair list. Returns null when the show
     * is deferred or both lists are empty, so callers must handle null.
     */
    private Dialog showChoiseRepairListDialog() {
        // Compares against SystemClock.elapsedRealtime(), which keeps counting in deep sleep and
        // ignores wall-clock changes. For example, a block set at 100000 ms for 15000 ms ends at
        // 115000; a call at 108000 leaves 7000 ms, so the show is rescheduled 7 s later and null
        // is returned.
        long remainingBlockMs = repairListDialogBlockedUntil - SystemClock.elapsedRealtime();
        if (remainingBlockMs > 0L) {
            scheduleShowRepairListDialogAfterDelay(remainingBlockMs);
            LogUtils.dTag(TAG, "show RepairListDialog delayed, remaining=" + remainingBlockMs);
            return null;
        }
        // With nothing to list, any list dialog still on screen is closed instead of being left
        // with stale rows.
        if (((MainCameraViewModel) viewModel).bleRepareDeviceList.isEmpty() &&
                ((MainCameraViewModel) viewModel).bleAddDeviceList.isEmpty()) {
            LogUtils.dTag(TAG, " show RepairListDialog but Repare and AddDevice 列表为空 return");
            if (bleListDialog != null && bleListDialog.isShowing()) {
                bleListDialog.dismiss();
            }
            return null;
        }
        // A new dialog is built on every call. The scroller, layout and RecyclerView fields below
        // are overwritten to point at this dialog's views.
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
                // A click on the add list is only logged here.
                LogUtils.dTag(getTag(MainCameraFragment.this), ".... Choise bleRepair ListDialog Click Position =" + index);
            }

            @Override
            public void setClickHelp(int index) {
                LogUtils.dTag(getTag(MainCameraFragment.this), "....show ChoiseListDialog setClickHelp =" + index);
            }
        },false);
        bleAddDeviceAdapter.setNightMode(mNightMode);
        mBleListRecyclerView = view.findViewById(R.id.deviceAddRecyclerView);
        mBleListRecyclerView.setAdapter(bleAddDeviceAdapter);
        // Turns off item animations, so list updates redraw rows without change animations.
        mBleListRecyclerView.setItemAnimator(null); 

        bleRepairAdapter = new BleRepareDeviceListAdapter(getActivity(), ((MainCameraViewModel) viewModel).bleRepareDeviceList, new IClickPositionListener() {
            @Override
            public void setClickPosition(int index_repair) {
                LogUtils.dTag(getTag(MainCameraFragment.this), ".... Choise bleRepair ListDialog Click Position =" + index_repair);
                // The index is checked against the current list, because the list can change after
                // the row was drawn.
                if ((index_repair >= 0) && (index_repair < ((MainCameraViewModel) (viewModel)).bleRepareDeviceList.size())) {
                    Device device = ((MainCameraViewModel) (viewModel)).bleRepareDeviceList.get(index_repair);
                    if (device != null) {
                        ((MainCameraViewModel) (viewModel)).selBleDevice = device;
                        LocalDeviceDataStore.saveBleDevice(requireContext(), device);
                        checkRepairDeviceFromFragment(MainCameraFragment.this, device);
                        // After a repair pick, further show requests for the list are deferred for
                        // REPAIR_LIST_DISMISS_DELAY_MS (15 s) by the check at the top of
                        // showChoiseRepairListDialog.
                        blockRepairListDialogFor(MainCameraFragment.this, REPAIR_LIST_DISMISS_DELAY_MS);
                        LogUtils.dTag(getTag(MainCameraFragment.this), "....show ChoiseListDialog index_repair=" + index_repair + ",deviceType=" + device.deviceInfo.deviceType);
                    }
                }
                // The dialog is closed and finishRepairSelection runs even when the index is out
                // of range or the device is null.
                if ((getBleListDialog(MainCameraFragment.this) != null) && getBleListDialog(MainCameraFragment.this).isShowing()) {
                        getBleListDialog(MainCameraFragment.this).dismiss();
                }
                finishRepairSelection(MainCameraFragment.this);
            }

            @Override
            public void setClickHelp(int index_help) {
                LogUtils.dTag(getTag(MainCameraFragment.this), "....show ChoiseListDialog setClickHelp =" + index_help);
            }
        },true);
        bleRepairAdapter.setNightMode(mNightMode);
        mBleRepairRecyclerView = view.findViewById(R.id.deviceRepairRecyclerView);
        mBleRepairRecyclerView.setAdapter(bleRepairAdapter);
        mBleRepairRecyclerView.setItemAnimator(null); 
        checkRepairListEmptyVisible();
        updateBleRecyclerViewHeight(true);
        updateBleRepairRecyclerViewHeight(true);
        // The repair list starts with no selection (-1). The add list preselects its first row.
        bleRepairAdapter.setSellection(-1);
        bleAddDeviceAdapter.setSellection(0);

        // The scrollbar drawable is set only when both lists have rows. Both scrollers are keyed
        // on the repair list having more than 2 entries.
        if(!((MainCameraViewModel) viewModel).bleRepareDeviceList.isEmpty() && 
                !((MainCameraViewModel) viewModel).bleAddDeviceList.isEmpty()){
            if(((MainCameraViewModel) viewModel).bleRepareDeviceList.size() > 2 && addScroller != null) {
                addScroller.setBackgroundResource(R.drawable.home_huatiao_offline_devices_1);
            }
            if(((MainCameraViewModel) viewModel).bleRepareDeviceList.size() > 2 && repairScroller!= null) {
                repairScroller.setBackgroundResource(R.drawable.home_huatiao_offline_devices_1);
            }
        }
        bleAddDeviceAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                if (getBleListRecyclerView(MainCameraFragment.this) != null) {
                    // Posting defers the height and scrollbar update until the RecyclerView has
                    // handled the data change.
                    getBleListRecyclerView(MainCameraFragment.this).post(this::updateScrollVisibility);
                }
            }
            private void updateScrollVisibility() {
                invokeUpdateBleRecyclerViewHeight(MainCameraFragment.this);
                int mItemCount = getBleAddAdapter(MainCameraFragment.this).getItemCount();
                // The scrollbar is shown only once the list holds 4 or more items.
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
        repairDialogOkBtn.setOnClickListener(v13 -> onRepairListDialogOkClick(v13));
        tvButton.setOnClickListener(v12 -> onRepairListDialogCancelClick(v12));
        bleListDialog.setContentView(view);
        // Taps outside do not close the panel. It closes through its buttons or code.
        bleListDialog.setCanceledOnTouchOutside(false);     
        Window dialogWindow = bleListDialog.getWindow();
        if (dialogWindow != null) {
            // The panel is anchored to the bottom of the screen and sized to its content.
            dialogWindow.setGravity(Gravity.BOTTOM);
            dialogWindow.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        bleListDialog.show();
        return bleListDialog;
    }

    private Dialog showChoiseRouterDialog(final Device device) {
        // Only one router dialog is kept. A showing one is closed before it is rebuilt.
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
                LogUtils.dTag(getTag(MainCameraFragment.this), "...show ChoiseRouterDialogg setClickHelp =" + index);
                // A help click on a stale index is ignored. Otherwise the dialog is closed before
                // the help page opens.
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
        // The lookup reads the item count on each layout, so a change in the count also changes
        // the column spans.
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
        // The first relay is preselected. OK passes the device given to this method, not the
        // selected relay.
        routerAdapter.setSellection(0);
        TextView tvButton = view.findViewById(R.id.ok_btn);
        tvButton.setText(getString(R.string.comm_ok));
        tvButton.setOnClickListener(v14 -> onRouterDialogOkClick(device, v14));
        TextView tvButton_c = view.findViewById(R.id.cancel_btn);
        tvButton_c.setText(getString(R.string.comm_cancel));
        tvButton_c.setOnClickListener(v12 -> onRouterDialogCancelClick(v12));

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

    private void showNoticeTipDialog(){
        tipsDialog = DialogUtil.getInstance().showNoticeTipDialog(getActivity(), ((MainCameraViewModel) viewModel).noticesData,
                new ProtocolSpan(), v13 -> onNoticeTipDialogClick(v13));
    }	   
   
    private void showLinkAccount() {
        {
            linkAccountTipDialog = cn.sylato.widget.DialogUtil.getInstance().showLinkAuthAccount(getActivity(), getHelper().getConfig("USER_NAME"), new cn.sylato.widget.DialogUtil.DialogCallback() {
                @Override
                public void commit() {

                }

                @Override
                public void commit(String pwd) {
                    // The dialog reference is cleared before the link request is sent with the
                    // entered password.
                    setLinkAccountTipDialog(MainCameraFragment.this, null);
                    viewModel.accountLink(pwd);
                }

                @Override
                public void cancel() {
                    // Cancel keeps no state. It only prompts for the password.
                    getHelper().showMessage(getString(R.string.login_please_enter_password));
                }
            });
        }
    }

    private void showClosePirDialog(String tips, String content) {
        // The icon is set only when the title exactly equals the AI-track dialog title. tips must
        // not be null.
        int imgRes = 0;
        if(tips.equals(getString(R.string.player_ptz_ai_track_dialog_title))) {
            imgRes = R.drawable.comm_ic_warning;
        }
        showConfirmDialog = DialogUtil.getInstance()
                .showCommTipDialog(getActivity(), true, imgRes, "<b>"+tips+"</b>", content, null, getString(R.string.comm_ok), Gravity.START, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closes whatever dialog the field holds when the button is tapped.
                        showConfirmDialog.dismiss();
                    }
                }, null);
    }

    private void showDeleteDeviceTip(String msg) {
        if (TextUtils.isEmpty(msg)) {
            // The default message joins the removal-success text and the third removal tip.
            msg = getString(R.string.setting_remove_successfully) + getString(R.string.setting_remove_tip_msg3);
        }
        DialogUtil.getInstance().showCommTipDialog(getContext(), msg, getString(R.string.comm_ok), null);
    }

    private void showNetErrorTip(String msg) {
        showBleTip(msg);
    }

    /**
     * Link span drawn blue and underlined. A click opens the terms page in the web helper route.
     */
    public class ProtocolSpan extends ClickableSpan{        
        @Override
        public void updateDrawState(@NonNull TextPaint p) {
            super.updateDrawState(p);
            p.setColor(Color.BLUE);
            p.setUnderlineText(true);
        }
        @Override
        public void onClick(@NonNull View widget) {
            // The literal "xegapro" fills the first format slot of the terms-of-service URL
            // string.
            String url = String.format(getString(R.string.comm_term_service_url), "xegapro");
            ARouter.getInstance().build("/my/WebHelper").withString("url", url)
                    .withString("title", getString(R.string.login_register_protocol_title_1)).navigation();
        }
    }
    private void showMoreNotification() {
        // Routed through PopupQueueManager under the key "showMoreNotification" with value 2
        // rather than shown directly. The queue supplies the activity and finishCallback.
        PopupQueueManager.get().enqueue(new PopupTask(
                "showMoreNotification",
                2,
                (activity, finishCallback) -> showMoreNotificationPopup(activity, finishCallback)
        ));
    }

}
