/*
 * Runs the settings page for a relay router. It copies the launch extras into the view model,
 * builds the camera list and the setting rows, and then reacts to LiveData signals that the view
 * model posts when login, restart, camera removal, settings loading and deletion finish. Most user
 * actions first go through checkDeviceConnect with a numeric "from" code. That check lets the
 * action proceed once the P4P login has finished, or waits five seconds while a connection is
 * under way, or else offers a retry; a late success replays the action through
 * doConnectOkAndGotoNext. All prompts share one confirmation dialog field, and every delayed
 * callback runs on one main-thread Handler that onDestroy clears.
 */
package cn.sylato.device.ui.relay;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.sylato.device.BR;
import cn.sylato.device.R;
import cn.sylato.device.data.AddevConfig;
import cn.sylato.device.repository.DeviceViewModelFactory;
import cn.sylato.device.ui.adapter.CameraListAdapter;
import cn.sylato.device.ui.base.BaseDevActivity;
import cn.sylato.device.ui.config.AddevInfoNameActivity;
import cn.sylato.mv.data.busevent.DeleteDeviceEvent;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.util.ActivityManager;
import cn.sylato.util.StringUtils;
import cn.sylato.util.UbiaUtil;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.cysatec.Device;
import com.cysatec.deviceHandle.DeviceUtil;
import com.cysatec.widget.DialogUtil;
import com.blankj.utilcode.util.LogUtils;
import com.eldania.uboxpro.databinding.AddevActivityRelayRouterBinding;

@Route(path = "/device/relay/router")
public class AddevRelayRouterActivity extends BaseDevActivity<AddevActivityRelayRouterBinding, AddevRelayRouterViewModel> {
    private final String TAG = "RelayRouterAct";
    private CameraListAdapter cameraListAdapter;
    public RecyclerView cameraLv;
    /**
     * One slot shared by every confirmation and tip dialog. Each show method dismisses the
     * previous dialog before replacing it, so at most one of these prompts is on screen, and click
     * listeners that call showComfirmDialog.dismiss() close the latest one.
     */
    private Dialog showComfirmDialog;
    /**
     * Bound to the main looper, so the delayed callbacks posted below can touch views directly.
     * onDestroy removes every pending post.
     */
    private Handler mUiHandler = new Handler(Looper.getMainLooper());
    /**
     * Created lazily on the first restart and reused afterwards.
     */
    private Dialog restartProgressDialog;
    /**
     * Timeout for a restart, posted 120 s after the restart progress appears. If the
     * restart-finished signal has not closed the progress first (dissmissProgress removes this
     * callback), it reports a failed restart and closes both the wait dialog and the progress
     * dialog.
     */
    public Runnable progressDismissDialogRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            LogUtils.iTag(TAG, "progressDismissDialogRunnable show failed ");
            getHelper().showMessage(getString(R.string.setting_restart_failed), 3);
            dismissDialog();
            dismissProgressOf(AddevRelayRouterActivity.this);
        }
    };

    /**
     * Forwards to the private dissmissProgress of the given instance. The restart timeout runnable
     * uses it.
     */
    public static void dismissProgressOf(AddevRelayRouterActivity addevRelayRouterActivity) {
        addevRelayRouterActivity.dissmissProgress();
    }

    /**
     * Forwards to the private showRestartProgressDialog. The restart confirmation listener uses
     * it.
     */
    public static void showRestartProgressOf(AddevRelayRouterActivity addevRelayRouterActivity) {
        addevRelayRouterActivity.showRestartProgressDialog();
    }

    @Override
    public AddevRelayRouterViewModel initViewModel() {
        // The view model comes from the shared factory and is scoped to this activity through
        // ViewModelProviders, so it outlives configuration changes of the activity.
        DeviceViewModelFactory factory = DeviceViewModelFactory.getInstance(this.getApplication());
        return ViewModelProviders.of(this,factory).get(AddevRelayRouterViewModel.class);
    }

    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.addev_activity_relay_router;
    }

    @Override
    public int initVariableId() {
        // Data-binding variable id under which the layout receives the view model.
        return BR.viewModel;
    }

    @Override
    public void initViewObservable() {
        ((AddevRelayRouterViewModel) viewModel).deleteServerDeviceData.observe(this, integer -> {
            // Server-side router deletion result. Codes 0 and 10010 take the same path: a
            // DeleteDeviceEvent carrying the combined success text is posted on RxBus, then
            // doDeleteRouterDevice runs. Any other code only shows the generic failure message.
            if(integer ==  0)
            {
                RxBus.getDefault().postSticky(new DeleteDeviceEvent(getString(R.string.setting_remove_successfully) + getString(R.string.setting_remove_tip_msg3)));
                viewModel.doDeleteRouterDevice();
            }else if(integer == 10010)
            {
                RxBus.getDefault().postSticky(new DeleteDeviceEvent(getString(R.string.setting_remove_successfully) + getString(R.string.setting_remove_tip_msg3)));
                viewModel.doDeleteRouterDevice();
            }else
            {
                getHelper().showMessage(getString(R.string.comm_fail),  3);
            }
        });
        ((AddevRelayRouterViewModel) viewModel).updataRouterNameData.observe(this, s -> {
            // A null name leaves the current text alone, but the wait dialog is still closed.
            if(s != null)
            {
                ((AddevActivityRelayRouterBinding)binding).tvDeviceName.setText(s);
            }
            dismissDialog();
        });
        ((AddevRelayRouterViewModel) viewModel).isFinishRetartData.observe(this, aBoolean -> {
            // The success message appears only when a restart was being awaited and the P4P login
            // has completed again. The flag is then cleared so a later signal does not repeat the
            // message. Both the progress and the wait dialog close in every case.
            if(((AddevRelayRouterViewModel) viewModel).isWaitingForRestartOk && ((AddevRelayRouterViewModel) viewModel).hasFinishLoginP4P)
            {
                LogUtils.iTag(TAG, "isFinishRetartData hasFinishLoginP4P show  restart success" );
                getHelper().showMessage(getString(R.string.setting_restart_success),  2);
                ((AddevRelayRouterViewModel) viewModel).isWaitingForRestartOk = false;
            }
            dissmissProgress();
            dismissDialog();
        });
        ((AddevRelayRouterViewModel) viewModel).reflashBtnStateData.observe(this, aBoolean -> {
            // Re-applies the add button's enabled and visible state. While a restart is awaited,
            // the wait dialog stays open until the login finishes; otherwise it closes at once.
            setAddBtnState(((AddevRelayRouterViewModel) viewModel).hasFinishLoginP4P);
            checkAddBtnVisible();
            if(((AddevRelayRouterViewModel) viewModel).isWaitingForRestartOk)
            {
                if(((AddevRelayRouterViewModel) viewModel).hasFinishLoginP4P) {
                    dismissDialog();
                }
            }else {
                dismissDialog();
            }
        });
        ((AddevRelayRouterViewModel) viewModel).getDeviceSettingData.observe(this, aBoolean -> {
            // Advanced settings have arrived, so the first-SIM row can now be evaluated.
            initFirstSimCard("getDeviceSettingData");
        });
        ((AddevRelayRouterViewModel) viewModel).refalshCameraListData.observe(this, aBoolean -> {
            // The list is applied only on a true signal with a non-null list. The adapter check
            // covers a signal that arrives before initView has created the adapter. The wait
            // dialog closes either way.
            if (aBoolean  && ((AddevRelayRouterViewModel) viewModel).relayCameraLists != null) {
                LogUtils.iTag(TAG, "hasFinishSearchDeviceData " + " isFinish="+aBoolean +",.relayDeviceList.size=" + ((AddevRelayRouterViewModel) viewModel).relayCameraLists.size());
                if (cameraListAdapter != null) {
                    cameraListAdapter.setData(((AddevRelayRouterViewModel) viewModel).relayCameraLists);
                }
                setAddBtnState(((AddevRelayRouterViewModel) viewModel).hasFinishLoginP4P);
                checkAddBtnVisible();
            }
            dismissDialog();
        });
        ((AddevRelayRouterViewModel) viewModel).isRemoveCameraFinishData.observe(this, aBoolean -> {
            // Camera removal outcome. On success the order is: local router deletion, then server
            // deletion of deleteCameraUid, then removal of that uid from the in-memory list. On
            // failure only the generic message shows.
            LogUtils.iTag(TAG, "isRemoveCameraFinishData " + " isFinish="+aBoolean);
            dismissDialog();
            if(aBoolean)
            {
                getHelper().showMessage(getString(R.string.setting_remove_successfully), 2);
                viewModel.doDeleteRouterDevice();
                ((AddevRelayRouterViewModel) viewModel).deleteServerCamera(((AddevRelayRouterViewModel) viewModel).deleteCameraUid);
                ((AddevRelayRouterViewModel) viewModel).removeCameraFromList(((AddevRelayRouterViewModel) viewModel).deleteCameraUid);
            }else
            {
                getHelper().showMessage(getString(R.string.comm_fail), 3);
            }
        });
        ((AddevRelayRouterViewModel) viewModel).isFinishLoginP4PData.observe(this, aBoolean -> {
            // Login-finished handler. It clears isFirstCreate and enables the add button from the
            // result. It either requests advanced settings (when capabilityFirstSim is still
            // false) or refreshes the first-SIM row directly, then refreshes the ICCID rows. After
            // that it replays at most one deferred action, in this priority: delete the camera at
            // delPosition, add a camera, start OTA, then switch SIM (only when the login
            // succeeded).
            LogUtils.iTag(TAG, "isFinishLoginP4PData " + " isFinish="+aBoolean+".isFirstCreate="+((AddevRelayRouterViewModel) viewModel).isFirstCreate);
            ((AddevRelayRouterViewModel) viewModel).isFirstCreate = false;
            setAddBtnState(aBoolean);
            checkAddBtnVisible();
            if(!((AddevRelayRouterViewModel) viewModel).advancedSettings.capabilityFirstSim)
            {
                ((AddevRelayRouterViewModel) viewModel).advancedSettings.getAdvancedSettings();
            }else {
                initFirstSimCard("initView");
            }
            initIccidInfo();
            dismissDialog();
            // delPosition is -1 when no delete is pending. It is checked against the current list
            // size, because the list may have changed since the index was stored.
            if(((AddevRelayRouterViewModel) viewModel).isWaitDelCamera && ((AddevRelayRouterViewModel) viewModel).delPosition >= 0)
            {
                if(((AddevRelayRouterViewModel) viewModel).delPosition< ((AddevRelayRouterViewModel) viewModel).relayCameraLists.size())
                {
                    Device cameraDevice =  ((AddevRelayRouterViewModel) viewModel).relayCameraLists.get(((AddevRelayRouterViewModel) viewModel).delPosition);
                    if(cameraDevice != null)
                    {
                        deleteCamera(cameraDevice);
                    }
                }
            }else if(((AddevRelayRouterViewModel) viewModel).isWaitAddCamera)
            {
                onClickAddCamera(null);
            }else if(((AddevRelayRouterViewModel) viewModel).isNeedStartOTA)
            {
                ((AddevRelayRouterViewModel) viewModel).startGotoOtaPage();
            } else if (((AddevRelayRouterViewModel) viewModel).isWaitSwitchSim && aBoolean) {
                ((AddevRelayRouterViewModel) viewModel).gotoSwitchSimCard();
            }

            ((AddevRelayRouterViewModel) viewModel).isWaitDelCamera = false;
            ((AddevRelayRouterViewModel) viewModel).isWaitAddCamera = false;
            ((AddevRelayRouterViewModel) viewModel).isNeedStartOTA = false;
            ((AddevRelayRouterViewModel) viewModel).delPosition = -1;
        });

        ((AddevRelayRouterViewModel) viewModel).isDefaultPwLoginFinishData.observe(this, aBoolean -> {
            // A true result opens the prompt telling the user that the relay station was
            // re-paired.
            if(aBoolean) {
                showRedoAddRouterDialog();
            }
        });
        ((AddevRelayRouterViewModel) viewModel).isRemoveResetCameraFinishData.observe(this, aBoolean -> {
            // The payload value is not inspected. The success message shows and the local router
            // is deleted.
            getHelper().showMessage(getString(R.string.setting_remove_successfully), 2);
            viewModel.doDeleteRouterDevice();
        });
        ((AddevRelayRouterViewModel) viewModel).showTipDialogData.observe(this, s -> {
            // Whatever text the view model posts is shown in a single-button tip dialog.
            showTipDialog(s);
        });
    }

    /**
     * Runs on every resume. It applies only when the page was opened from a relay camera and is
     * not heading to OTA. It shows the wait dialog, closes it after 4 s if the login has finished
     * by then, and closes it unconditionally after 8 s, so the dialog cannot stay up indefinitely.
     */
    private void checkDissmissWaitDialog()
    {
        if(((AddevRelayRouterViewModel) viewModel).isFromRelayCam && !((AddevRelayRouterViewModel) viewModel).isGotoOTA )
        {
            showWaitDialog(false);
            mUiHandler.postDelayed(() -> {
                if(((AddevRelayRouterViewModel) viewModel).hasFinishLoginP4P ) {
                    dismissDialog();
                }
            },4000);
            mUiHandler.postDelayed(() -> {
                dismissDialog();
            },8000);

        }
    }

    /**
     * The add button is hidden when the router already holds 4 or more cameras, when the user is
     * not the owner, or when the page was opened from a relay camera. For example, an owner with 3
     * cameras who opened the page directly sees the button; with 4 cameras it is gone.
     */
    private void checkAddBtnVisible()
    {
        LogUtils.dTag(TAG, "checkAddBtnVisible" + " ,hasFinishLoginP4P=" +  ((AddevRelayRouterViewModel) viewModel).hasFinishLoginP4P
                +",camera size=" + ((AddevRelayRouterViewModel) viewModel).relayCameraLists.size()
                +",isOwnerRouter="+((AddevRelayRouterViewModel) viewModel).isOwnerRouter
                +",isFromRelayCam="+((AddevRelayRouterViewModel) viewModel).isFromRelayCam);
        if((((AddevRelayRouterViewModel) viewModel).relayCameraLists != null && ((AddevRelayRouterViewModel) viewModel).relayCameraLists.size()>=4) ||
                (!((AddevRelayRouterViewModel) viewModel).isOwnerRouter || ((AddevRelayRouterViewModel) viewModel).isFromRelayCam)){
            ((AddevActivityRelayRouterBinding)binding).addBtnLine.setVisibility(View.GONE);
        }else {
            ((AddevActivityRelayRouterBinding)binding).addBtnLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Controls only the enabled state. Visibility is decided separately by checkAddBtnVisible and
     * initView.
     */
    private void setAddBtnState(boolean isEnable)
    {
        LogUtils.dTag(TAG, "setAddBtnState" + " ,hasFinishLoginP4P=" +  ((AddevRelayRouterViewModel) viewModel).hasFinishLoginP4P +",isEnable="+isEnable);
        ((AddevActivityRelayRouterBinding)binding).addBtnLine.setEnabled(isEnable);
    }

    /**
     * Copies the launch extras into the view model and resets the per-page flags before the
     * connection is set up.
     */
    private void initExralData()
    {
        ((AddevRelayRouterViewModel) viewModel).selectUidStr = getIntent().getStringExtra("uid");
        ((AddevRelayRouterViewModel) viewModel).is4G = getIntent().getBooleanExtra("is4G", false);
        ((AddevRelayRouterViewModel) viewModel).isBle = getIntent().getBooleanExtra("isBle", false);
        ((AddevRelayRouterViewModel) viewModel).scanResultString = getIntent().getStringExtra("result");
        ((AddevRelayRouterViewModel) viewModel).isRelay = getIntent().getBooleanExtra("isRelay", false);
        ((AddevRelayRouterViewModel) viewModel).isFromRelayCam = getIntent().getBooleanExtra("isFromRelayCam", false);
        ((AddevRelayRouterViewModel) viewModel). isOnRouterInfoPage = false;
        ((AddevRelayRouterViewModel) viewModel).isFirstCreate = true;

        // isNeedRouterWaitUid is a one-shot marker written by showRedoAddRouterDialog. When it
        // matches this uid it is consumed (set to null) and isFromStatingAdd becomes true, so only
        // the first open for that uid after a re-add sees the flag.
        if(AddevConfig.get().isNeedRouterWaitUid != null &&
                ((AddevRelayRouterViewModel) viewModel).selectUidStr != null &&
                (((AddevRelayRouterViewModel) viewModel).selectUidStr).equals(AddevConfig.get().isNeedRouterWaitUid))
        {
            AddevConfig.get().isNeedRouterWaitUid = null;
            ((AddevRelayRouterViewModel) viewModel).isFromStatingAdd = true;
        }else {
            ((AddevRelayRouterViewModel) viewModel).isFromStatingAdd = false;
        }
        // Connection setup starts only after the uid and all the flags above are in place.
        viewModel.initConnectData();
        LogUtils.dTag(TAG, "....isOwnerRouter=" +  ((AddevRelayRouterViewModel) viewModel).isOwnerRouter + ",isNeedRouterWaitUid=" + AddevConfig.get().isNeedRouterWaitUid);
    }

    /**
     * Acts only while the progress dialog is showing. It removes the 120 s timeout before
     * dismissing, so the failure message cannot fire after a restart that succeeded. Any exception
     * from dismissing is caught and printed.
     */
    private  void dissmissProgress()
    {
        try {
            if(restartProgressDialog != null && restartProgressDialog.isShowing())
            {
                if(progressDismissDialogRunnable != null) {
                    mUiHandler.removeCallbacks(progressDismissDialogRunnable);
                }
                restartProgressDialog.dismiss();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void showRestartProgressDialog(){
        LogUtils.iTag(TAG, "showRestartProgressDialog start");
        // Built once with no title and the shared loading layout. Later calls reuse it and only
        // reset its text and flags.
        if(restartProgressDialog == null)
        {
            restartProgressDialog = new Dialog(this);
            restartProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            restartProgressDialog.setContentView(cn.sylato.mvvm.R.layout.dialog_progress_loading);
        }
        // Cannot be cancelled by touch or back, so the user waits for the success signal or the
        // timeout.
        restartProgressDialog.setCanceledOnTouchOutside(false);
        restartProgressDialog.setCancelable(false);
        TextView loadText = restartProgressDialog.findViewById(cn.sylato.mvvm.R.id.loading_text);
        loadText.setText(R.string.setting_restart_wait);
        restartProgressDialog.show();
        Window dialogWindow = restartProgressDialog.getWindow();
        if(dialogWindow != null)
        {
            // A transparent window background leaves only the loading layout visible.
            dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Removing the runnable before posting it means a repeated call restarts the 120 s timer
        // instead of queuing a second timeout.
        mUiHandler.removeCallbacks(progressDismissDialogRunnable);
        mUiHandler.postDelayed(progressDismissDialogRunnable, 120000);
    }

    /**
     * Shown when the camera belongs to the factory router. It has only an OK button that closes
     * it.
     */
    private void showCameraCannotRemoveDialog() {
        if (showComfirmDialog != null && showComfirmDialog.isShowing()) {
            showComfirmDialog.dismiss();
        }

        showComfirmDialog = DialogUtil.getInstance().showCommTipDialog(this, null, getString(cn.sylato.UBell.R.string.add_relay_the_camera_in_the_relay_station), null, getString(R.string.comm_ok), null, v -> {
            showComfirmDialog.dismiss();
        });
    }

    /**
     * Called from a list row click, from a deferred delete in the login handler, and from a replay
     * with code 2; the replay runs the whole check again. Factory-bound cameras get an
     * informational dialog only. Otherwise the connection must be up before the confirmation
     * appears. On confirm, a true result from removeRouterCamera shows the wait dialog until
     * isRemoveCameraFinishData reports back; a false result fails at once.
     */
    public void deleteCamera(Device cameraDevice)
    {
        if (showComfirmDialog != null && showComfirmDialog.isShowing()) {
            showComfirmDialog.dismiss();
        }
        if(cameraDevice == null)
        {
            return;
        }
        if (viewModel.isCameraBelongFactoryRouter(cameraDevice.getUid())) {
            showCameraCannotRemoveDialog();
        } else {
            if (!checkDeviceConnect(2, cameraDevice))
                return;

            String removeTip = getString(R.string.setting_remove_tip_title);
            // Falls back to the generic title when the camera has no nickname.
            if (cameraDevice.deviceInfo.nickName != null) {
                removeTip = String.format(getString(R.string.setting_relaycamera_remove), cameraDevice.deviceInfo.nickName);
            }
            showComfirmDialog = DialogUtil.getInstance().showCommTipDialog(this, removeTip, getString(R.string.setting_relaycamera_removetip),
                    getString(R.string.comm_cancel), getString(R.string.setting_remove), null, view -> {
                        showComfirmDialog.dismiss();
                        if(viewModel.removeRouterCamera(cameraDevice.getUid())) {
                            showWaitDialog();
                        }else {
                            getHelper().showMessage(getString(R.string.comm_fail), 3);
                        }
                    });
        }
    }

    public void initView() {
        // The page title depends on whether the page was opened from a relay camera.
        if (((AddevRelayRouterViewModel) viewModel).isFromRelayCam) {
            ((AddevActivityRelayRouterBinding) binding).detailTitle.title.setText(getString(R.string.setting_device_title));
        } else {
            ((AddevActivityRelayRouterBinding) binding).detailTitle.title.setText(getString(R.string.setting_basic));
        }

        // For devices flagged isZjDevice, the router name comes from zjInfo; any other device
        // keeps the layout's default text.
        if(((AddevRelayRouterViewModel) viewModel).currDevice != null)
        {
            if(((AddevRelayRouterViewModel) viewModel). currDevice.isZjDevice)
            {
                if(((AddevRelayRouterViewModel) viewModel). currDevice.zjInfo != null)
                {
                    ((AddevActivityRelayRouterBinding) binding).tvDeviceName.setText(((AddevRelayRouterViewModel) viewModel). currDevice.zjInfo.getRouter_device_name());
                }
            }
        }

        cameraLv = ((AddevActivityRelayRouterBinding) binding).deviceRecyclerView;
        // A row click is treated as a delete request. The position is bounds-checked against the
        // current list first.
        cameraListAdapter = new CameraListAdapter(this, (view, row, position) -> {
            if(position < ((AddevRelayRouterViewModel) viewModel).relayCameraLists.size()) {
                Device cameraDevice = ((AddevRelayRouterViewModel) viewModel).relayCameraLists.get(position);
                deleteCamera(cameraDevice);
            }
        });

        // The adapter receives the view model's list plus the owner and origin flags, which shape
        // how rows are shown.
        cameraListAdapter.setData(((AddevRelayRouterViewModel) viewModel).relayCameraLists);
        cameraListAdapter.setDeviceShareOwner(((AddevRelayRouterViewModel) viewModel).isOwnerRouter);
        cameraListAdapter.setDevicePlayerFrom(((AddevRelayRouterViewModel) viewModel).isFromRelayCam);
        cameraLv.setAdapter(cameraListAdapter);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        cameraLv.setLayoutManager(manager);

        // The red update spot shows when either UpdateReq or UpdateModuleReq is present on the
        // current device's advanced settings.
        boolean canUpdate = false;
        if(((AddevRelayRouterViewModel) viewModel).currDevice != null)
        {
            if(((AddevRelayRouterViewModel) viewModel).currDevice.advancedSettings.UpdateReq != null
                    || ((AddevRelayRouterViewModel) viewModel).currDevice.advancedSettings.UpdateModuleReq != null)
            {
                canUpdate = true;
            }
        }
        ((AddevRelayRouterViewModel) viewModel).redSpotVisibility.set( canUpdate ?  View.VISIBLE :  View.GONE);
        ((AddevRelayRouterViewModel) viewModel).isOnlineAndNofull = ((AddevRelayRouterViewModel) viewModel).checkRouterOnlineAndnNoFull();
        setAddBtnState(((AddevRelayRouterViewModel) viewModel).isOnlineAndNofull);

        // Same visibility rule as checkAddBtnVisible, but the count here comes from
        // getChildCameraSize instead of the list size.
        if (( viewModel.getChildCameraSize() >= 4) || !((AddevRelayRouterViewModel) viewModel).isOwnerRouter || ((AddevRelayRouterViewModel) viewModel).isFromRelayCam) {
            ((AddevActivityRelayRouterBinding) binding).addBtnLine.setVisibility(View.GONE);
        } else {
            ((AddevActivityRelayRouterBinding) binding).addBtnLine.setVisibility(View.VISIBLE);
        }

        // The share row is shown only to the router's owner.
        if (!((AddevRelayRouterViewModel) viewModel).isOwnerRouter) {
            ((AddevActivityRelayRouterBinding) binding).settingShareRl.setVisibility(View.GONE);
        } else {
            ((AddevActivityRelayRouterBinding) binding).settingShareRl.setVisibility(View.VISIBLE);
        }
        // From a relay camera, the switch-card row needs an eSIM in use or sim_index 1, together
        // with no_usim equal to 0; for example, sim_index 1 with no_usim 0 shows it. Opened
        // directly, it needs can_insert_sim_card and a non-empty esim_eid.
        if (((AddevRelayRouterViewModel) viewModel).isFromRelayCam) {
            if ((((AddevRelayRouterViewModel) viewModel).currDevice.deviceInfo.using_card_is_esim
                    || ((AddevRelayRouterViewModel) viewModel).currDevice.deviceInfo.sim_index == 1)
                    && ((AddevRelayRouterViewModel) viewModel).currDevice.deviceInfo.no_usim == 0) {
                ((AddevActivityRelayRouterBinding) binding).settingSwitchRl.setVisibility(View.VISIBLE);
            } else {
                ((AddevActivityRelayRouterBinding) binding).settingSwitchRl.setVisibility(View.GONE);
            }
        } else {
            if (((AddevRelayRouterViewModel) viewModel).currDevice.deviceInfo.can_insert_sim_card
                    && !StringUtils.isEmpty(((AddevRelayRouterViewModel) viewModel).currDevice.deviceInfo.esim_eid)) {
                ((AddevActivityRelayRouterBinding) binding).settingSwitchRl.setVisibility(View.VISIBLE);
            } else {
                ((AddevActivityRelayRouterBinding) binding).settingSwitchRl.setVisibility(View.GONE);
            }
        }
        initIccidInfo();
        LogUtils.dTag(TAG, "....initView ," + "isShowRed=" + canUpdate + ",isOnlineAndNofull=" +((AddevRelayRouterViewModel) viewModel).isOnlineAndNofull
                + ",isFromRelayCam=" + ((AddevRelayRouterViewModel) viewModel).isFromRelayCam
                + ",isOwnerRouter="+((AddevRelayRouterViewModel) viewModel).isOwnerRouter);
    }

    /**
     * The row is visible only when the page was opened from a relay camera, the settings and
     * device info exist, the first-SIM capability is reported, and sim_index is not 1. simFirst
     * mirrors the stored setting, or 0 when there are no settings.
     */
    private void initFirstSimCard(String from)
    {
        LogUtils.dTag(TAG, from + " initFirstSimCard");
        boolean lldCapabilityFirstSim = false;
        if (((AddevRelayRouterViewModel) viewModel).isFromRelayCam
                && ((AddevRelayRouterViewModel) viewModel).advancedSettings != null
                && ((AddevRelayRouterViewModel) viewModel).currDevice != null
                && ((AddevRelayRouterViewModel) viewModel).currDevice.deviceInfo != null
                && ((AddevRelayRouterViewModel) viewModel).advancedSettings.capabilityFirstSim) {

            lldCapabilityFirstSim =
                    (((AddevRelayRouterViewModel) viewModel).currDevice.deviceInfo.sim_index != 1);
        }
        ((AddevRelayRouterViewModel) viewModel).firstSimCardVisibility.set
                (lldCapabilityFirstSim ? View.VISIBLE : View.GONE);
        ((AddevRelayRouterViewModel) viewModel).simFirst.set(
                (((AddevRelayRouterViewModel) viewModel).advancedSettings != null
                        ? ((AddevRelayRouterViewModel) viewModel).advancedSettings.simFirst : 0));

    }
    /**
     * The 4G row depends only on a non-empty ICCID.
     */
    private void initIccidInfo()
    {

        if((((AddevRelayRouterViewModel) viewModel).currDevice != null
                && !StringUtils.isEmpty(((AddevRelayRouterViewModel) viewModel).currDevice.deviceInfo.iccid)))
        {
            ((AddevActivityRelayRouterBinding)binding).setting4gRl.setVisibility(View.VISIBLE);
        }else {
            ((AddevActivityRelayRouterBinding)binding).setting4gRl.setVisibility(View.GONE);
        }

        if(((AddevRelayRouterViewModel) viewModel).currDevice != null)
        {
            LogUtils.dTag(TAG, "....  initIccidInfo isEsim="+((AddevRelayRouterViewModel) viewModel).currDevice.deviceInfo.using_card_is_esim+"， eid="+((AddevRelayRouterViewModel) viewModel).currDevice.deviceInfo.esim_eid+",iccid="+((AddevRelayRouterViewModel) viewModel).currDevice.deviceInfo.iccid+",is_owner="+((AddevRelayRouterViewModel) viewModel).currDevice.deviceInfo.owner);
            // With an eSIM in use and a known EID, the flow row shows the EID under the EID title.
            // Otherwise the title is ICCID: an empty ICCID hides the flow row, and a non-empty one
            // fills in the text without changing the row's visibility.
            if(((AddevRelayRouterViewModel) viewModel).currDevice.deviceInfo.using_card_is_esim
                    && !StringUtils.isEmpty(((AddevRelayRouterViewModel) viewModel).currDevice.deviceInfo.esim_eid))
            {
                ((AddevActivityRelayRouterBinding)binding).settingFlowRl.setVisibility(View.VISIBLE);
                ((AddevActivityRelayRouterBinding)binding).tvShowIccid.setText(((AddevRelayRouterViewModel) viewModel).currDevice.deviceInfo.esim_eid);
                ((AddevActivityRelayRouterBinding)binding).tvTitleIccid.setText(getString(R.string.pay_eid));
            }else {
                ((AddevActivityRelayRouterBinding)binding).tvTitleIccid.setText(getString(R.string.main_iccid));
                if(StringUtils.isEmpty(((AddevRelayRouterViewModel) viewModel).currDevice.deviceInfo.iccid))
                {
                    ((AddevActivityRelayRouterBinding)binding).settingFlowRl.setVisibility(View.GONE);
                }else {
                    ((AddevActivityRelayRouterBinding)binding).tvShowIccid.setText(((AddevRelayRouterViewModel) viewModel).currDevice.deviceInfo.iccid);
                }
            }
        }
    }

    /**
     * Uses connection code 4, so a late successful login goes straight to the OTA page.
     */
    public void OnClickUpdateOTA(View view) {
        if(UbiaUtil.isDoubleClick())
            return;
        LogUtils.iTag(TAG, "update OTA click " );
        if (!checkDeviceConnect(4, null)){
            return;
        }
        viewModel.startGotoOtaPage();
    }

    /**
     * After confirmation, only the server deletion request is sent. The outcome arrives through
     * deleteServerDeviceData.
     */
    public void onClickRemoveRouter(View view) {
        if(UbiaUtil.isDoubleClick())
            return;
        if (showComfirmDialog != null && showComfirmDialog.isShowing()) {
            showComfirmDialog.dismiss();
        }
        showComfirmDialog = DialogUtil.getInstance().showCommTipDialog(this, getString(R.string.setting_remove_tip_title), getString(R.string.setting_relaydevice_removetip),
                getString(R.string.comm_cancel), getString(R.string.setting_remove), null, view1 -> {
                    showComfirmDialog.dismiss();
                    viewModel.deleteServerDevice();
                }, 3);
    }

    /**
     * uid and result are forwarded only when non-empty. is4G is always sent as true, regardless of
     * the value stored from the extras.
     */
    public void onClickNext(View view) {
        if(UbiaUtil.isDoubleClick())
            return;
        Intent intent = new Intent();
        intent.setClass(this, AddevInfoNameActivity.class);
        if (!TextUtils.isEmpty(((AddevRelayRouterViewModel) viewModel).selectUidStr))
            intent.putExtra("uid", ((AddevRelayRouterViewModel) viewModel).selectUidStr);
        if (!TextUtils.isEmpty(((AddevRelayRouterViewModel) viewModel).scanResultString))
            intent.putExtra("result", ((AddevRelayRouterViewModel) viewModel).scanResultString);
        intent.putExtra("isRelay", ((AddevRelayRouterViewModel) viewModel).isRelay);
        intent.putExtra("is4G", true);
        intent.putExtra("isBle", ((AddevRelayRouterViewModel) viewModel).isBle);
        startActivity(intent);
    }

    /**
     * Uses code 3; a successful replay re-opens the restart confirmation.
     */
    public void onClickRestart(View view){
        if(UbiaUtil.isDoubleClick())
            return;
        if (!checkDeviceConnect(3, null))
            return;

        showRestartDialog();
    }

    public void onClickSettingShare(View view) {
        if(UbiaUtil.isDoubleClick())
            return;
        ARouter.getInstance().build("/main/Share")
                .withString("uid", ((AddevRelayRouterViewModel) viewModel).selectUidStr)
                .navigation();
    }

    public void onClickSettingFlow(View view) {
        if(UbiaUtil.isDoubleClick())
            return;
        ARouter.getInstance().build("/pay/query/flow")
                .withString("uid", ((AddevRelayRouterViewModel) viewModel).selectUidStr)
                .withString("iccid",((AddevRelayRouterViewModel) viewModel). currDevice.deviceInfo.iccid)
                .navigation();
    }

    /**
     * When the connection is not ready, isWaitSwitchSim marks the switch as pending so the
     * login-finished handler can perform it. Cancel in the failure dialog clears the flag.
     */
    public void onClickSettingSwitchCard(View view) {
        if (UbiaUtil.isDoubleClick()) return;
        if (!checkDeviceConnect(6, null)) {
            ((AddevRelayRouterViewModel) viewModel).isWaitSwitchSim = true;
            return;
        }
        viewModel.gotoSwitchSimCard();
    }

    private void showRestartDialog() {
        if (showComfirmDialog != null && showComfirmDialog.isShowing()) {
            showComfirmDialog.dismiss();
        }
        showComfirmDialog = DialogUtil.getInstance().showCommTipDialog(this, getString(R.string.setting_are_you_sure_restart_device), getString(R.string.setting_after_restart_please_use_again),
                getString(R.string.comm_cancel), getString(R.string.setting_restart), null, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The progress dialog and its 120 s timeout start before the restart
                        // request is sent.
                        showRestartProgressOf(AddevRelayRouterActivity.this);
                        ((AddevRelayRouterViewModel) viewModel).restartRouter();
                    }
                }, 3);
    }

    private void showRedoAddRouterDialog()
    {
        if (showComfirmDialog != null && showComfirmDialog.isShowing()) {
            showComfirmDialog.dismiss();
        }
        showComfirmDialog = DialogUtil.getInstance().showCommTipDialog(this, null, getString(R.string.main_the_relay_station_has_been_repaired), null, getString(R.string.comm_ok), null, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stores this uid as the one-shot marker read by initExralData the next time this
                // page opens for the same router. It then releases the connection and returns to
                // the main page.
                AddevConfig.get().isNeedRouterWaitUid = ((AddevRelayRouterViewModel) viewModel).selectUidStr;
                ((AddevRelayRouterViewModel) viewModel).stopConnectAndRelease();
                gotoMain();
            }
        });
    }

    /**
     * 检查路由是否连接，没有连接成功弹框选定后续操作
     * @param from
     *   1=from router info,
     *   2=from Remove,
     *   3=from restart,
     *   4 from ota
     *   5 from add camera
     *   6 from switch
     */
    private boolean checkDeviceConnect(int from, Device cameraDevice) {
        LogUtils.iTag(TAG, "check DeviceConnect "
                + " hasFinishLoginP4P= " +  ((AddevRelayRouterViewModel) viewModel). hasFinishLoginP4P
                + ",isConnectSuccess=" +((AddevRelayRouterViewModel) viewModel).currDevice.isConnectSuccess()
                +",onConnectingP4P="+((AddevRelayRouterViewModel) viewModel). onConnectingP4P
                + ",currDevice isConnected=" + ((AddevRelayRouterViewModel) viewModel). currDevice.isConnected()
                +",from="+from);

        // Returns true only when the P4P login has finished. If a connection is in progress and
        // the device reports connected, it shows the wait dialog and, after 5 s, either shows the
        // failure dialog or replays the action. In every other case the failure dialog shows
        // immediately. Both false paths mean the caller must stop, because any continuation
        // happens asynchronously.
        if(!((AddevRelayRouterViewModel) viewModel). hasFinishLoginP4P){
            if( ((AddevRelayRouterViewModel) viewModel). onConnectingP4P && ((AddevRelayRouterViewModel) viewModel).currDevice.isConnected()) {
                showWaitDialog(false);
                mUiHandler.postDelayed(() -> {
                    dismissDialog();
                    if(!((AddevRelayRouterViewModel) viewModel).hasFinishLoginP4P) {
                        showConnectRouterFailDialog(from, cameraDevice);
                    }else {
                        doConnectOkAndGotoNext(from, cameraDevice);
                    }
                },5000);
                return  false;
            }

            showConnectRouterFailDialog(from, cameraDevice);
            return  false;
        }
        return true;
    }

    /**
     * Maps each "from" code back to its action. An unlisted code only closes the wait dialog.
     */
    private void doConnectOkAndGotoNext(int from, Device cameraDevice)
    {
        dismissDialog();
        if(from == 1) {
            gotoRouterInfoPage();
        }else if(from == 2){
            deleteCamera(cameraDevice);
        }else if(from == 4) {
            ((AddevRelayRouterViewModel) viewModel).startGotoOtaPage();
        }else  if(from == 3){
            showRestartDialog();
        }else  if(from == 5){
            onClickAddCamera(null);
        } else if (from == 6) {
            ((AddevRelayRouterViewModel) viewModel).gotoSwitchSimCard();
        }
    }

    private void gotoRouterInfoPage()
    {
        Intent intent = new Intent();
        intent.setClass(this, AddevRelayRouterInfoActivity.class);
        intent.putExtra("uid", ((AddevRelayRouterViewModel) viewModel).selectUidStr);
        intent.putExtra("isBle", ((AddevRelayRouterViewModel) viewModel). isBle);
        intent.putExtra("isRelay", true);
        intent.putExtra("isRelayCamera", false);
        intent.putExtra("is_finish_p4p", ((AddevRelayRouterViewModel) viewModel).hasFinishLoginP4P);
        // Version extras are added only after the login has finished and device info exists.
        // Otherwise the info page receives is_finish_p4p as false with no versions.
        if(((AddevRelayRouterViewModel) viewModel). hasFinishLoginP4P && ((AddevRelayRouterViewModel) viewModel).currDevice != null
                && ((AddevRelayRouterViewModel) viewModel).currDevice.deviceInfo != null ) {
            intent.putExtra("ota_version", ((AddevRelayRouterViewModel) viewModel).currDevice.deviceInfo.firmwareVersion);
            intent.putExtra("wifi_version", DeviceUtil.getFullVersion(((AddevRelayRouterViewModel) viewModel).currDevice.deviceInfo.fwVer4G));
        }
        startActivity(intent);
    }

    /**
     * 连接失败后具体操作
     */
    private void showConnectRouterFailDialog(int from, Device cameraDevice)
    {
        // Cancel drops a pending SIM switch. Retry shows the wait dialog. If a connection attempt
        // is already running, it checks again after 2 s and either replays the action or resets
        // connectP4PTimes to 1 and retries. If no attempt is running, it resets and retries at
        // once.
        if (showComfirmDialog != null && showComfirmDialog.isShowing()) {
            showComfirmDialog.dismiss();
        }
        showComfirmDialog = DialogUtil.getInstance().showCommTipDialog(this, null,
                getString(R.string.add_failed_to_connect_to_device),  getString(R.string.comm_cancel),
                getString(R.string.comm_retry),
                view -> {
                    ((AddevRelayRouterViewModel) viewModel).isWaitSwitchSim = false;
                    showComfirmDialog.dismiss();
                },
                view -> {
                    showWaitDialog(false);
                    if(((AddevRelayRouterViewModel) viewModel). onConnectingP4P) {
                        mUiHandler.postDelayed(() -> {
                            if(!((AddevRelayRouterViewModel) viewModel).hasFinishLoginP4P) {
                                ((AddevRelayRouterViewModel) viewModel).connectP4PTimes = 1;
                                viewModel.retryConnectP4P(false);
                            } else {
                                doConnectOkAndGotoNext(from, cameraDevice);
                            }
                        }, 2000);
                    } else {
                        ((AddevRelayRouterViewModel) viewModel).connectP4PTimes = 1;
                        viewModel.retryConnectP4P(false);
                    }
                });
    }

    private void showTipDialog(String message)
    {
        if (showComfirmDialog != null && showComfirmDialog.isShowing()) {
            showComfirmDialog.dismiss();
        }
        showComfirmDialog = DialogUtil.getInstance().showCommTipDialog(this, message,
                getString(R.string.comm_got_it),  null);
    }

    /**
     * Uses code 1; a successful replay opens the router info page.
     */
    public void onClickRelayInfo(View view) {
        if(UbiaUtil.isDoubleClick())
            return;
        LogUtils.iTag(TAG, "onClick RelayInfo  ");
        if (!checkDeviceConnect(1, null))
            return;

        gotoRouterInfoPage();
    }

    /**
     * Also called with a null view when a deferred or replayed add runs. It passes through the
     * same double-click and connection checks.
     */
    public void onClickAddCamera(View view) {
        if(UbiaUtil.isDoubleClick())
            return;
        LogUtils.dTag(TAG, "....onClickAddCamera" + " ,hasFinishLoginP4P=" +  ((AddevRelayRouterViewModel) viewModel).hasFinishLoginP4P
                +",isOnlineAndNofull="+((AddevRelayRouterViewModel) viewModel).isOnlineAndNofull);
        if (!checkDeviceConnect(5, null))
            return;


        ARouter.getInstance().build("/device/ready")
                .withBoolean("isAddRelayCamera", true)
                .withBoolean("isAddCameraNeedToQr", false)
                .withString("uid",  ((AddevRelayRouterViewModel) viewModel).selectUidStr)
                .navigation();
    }

    @Override
    public void back(View view) {
        if(UbiaUtil.isDoubleClick())
            return;
        backToFinish();
    }

    /**
     * Releases the router connection before finishing, so both the back button and the back key
     * close the connection.
     */
    public void backToFinish()
    {
        viewModel.stopConnectAndRelease();
        finish();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Registered with the app's activity manager before the base setup. initExralData runs
        // before initView because initView reads the flags it sets.
        ActivityManager.getAppManager().addActivity(this);
        super.onCreate(savedInstanceState);
        initExralData();
        initView();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The router name is re-read from zjInfo each time the page returns to the foreground.
        if(((AddevRelayRouterViewModel) viewModel).currDevice != null)
        {
            if(((AddevRelayRouterViewModel) viewModel). currDevice.isZjDevice)
            {
                if(((AddevRelayRouterViewModel) viewModel). currDevice.zjInfo != null)
                {
                    ((AddevActivityRelayRouterBinding) binding).tvDeviceName.setText(((AddevRelayRouterViewModel) viewModel). currDevice.zjInfo.getRouter_device_name());
                }
            }
        }
        checkDissmissWaitDialog();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the device client and drops every pending handler callback, so no delayed dialog
        // code runs after destruction.
        if(((AddevRelayRouterViewModel) viewModel). currDevice != null)
        {
            ((AddevRelayRouterViewModel) viewModel). currDevice.stopClient();
        }
        mUiHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // backToFinish already calls finish; the base back handling then runs as usual.
        backToFinish();
        super.onBackPressed();
    }

    /**
     * Does nothing without advanced settings. A stored value of 1 becomes 0 and anything else
     * becomes 1; for example, 0 becomes 1 and 1 becomes 0. The new value goes into the settings
     * object and the observable field, and is then sent through setFirstUserSimCard.
     */
    public void simFirstOnClickCommand(View view) {
        if (((AddevRelayRouterViewModel) viewModel).advancedSettings == null) {
            return;
        }
        int isEsimFirst = ((AddevRelayRouterViewModel) viewModel).advancedSettings.simFirst == 1 ? 0 : 1;

        ((AddevRelayRouterViewModel) viewModel).advancedSettings.simFirst = isEsimFirst;

        ((AddevRelayRouterViewModel) viewModel).simFirst.set(isEsimFirst);
        ((AddevRelayRouterViewModel) viewModel).advancedSettings.setFirstUserSimCard(isEsimFirst);
    }
}
