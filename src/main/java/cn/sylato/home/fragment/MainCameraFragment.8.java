package cn.sylato.home.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import cn.sylato.base.BaseCommFragment;
import cn.sylato.bean.DeviceInfo;
import cn.sylato.device.ble.BleManager;
import cn.sylato.device.ble.task.BleDeviceInfoTask;
import cn.sylato.device.ui.sim.AddevEsimSwitchCountryActivity;
import cn.sylato.device.util.EsimRegionRepairPolicy;
import cn.sylato.home.R;
import cn.sylato.home.activity.MainActivity;
import cn.sylato.home.adapter.DeviceListAdapter;
import cn.sylato.home.viewmodel.MainCameraViewModel;
import cn.sylato.interfaceManager.PopupFinishCallback;
import cn.sylato.manager.DialogShowManager;
import cn.sylato.mv.data.busevent.RedTeaCardPullEvent;
import cn.sylato.my.friend.MyFriendActivity;
import cn.sylato.pay.utils.RelayDataPlanNavigationUtils;
import cn.sylato.util.SharedPreferencesMaganger;
import cn.sylato.widget.BleRepareDeviceListAdapter;
import cn.sylato.widget.RelayDeviceListAdapter;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cysatec.Device;
import com.cysatec.interfaceManager.RefreshListCallBackInterface;
import com.cysatec.widget.DialogUtil;
import com.blankj.utilcode.util.LogUtils;
import com.eldania.uboxpro.databinding.CameraListBinding;
import java.util.Locale;

public class MainCameraFragment extends BaseCommFragment<CameraListBinding, MainCameraViewModel> implements RefreshListCallBackInterface {
    /**
     * The hex hash code in the tag tells apart the logs of separate instances of this fragment.
     */
    private final String TAG = this.getClass().getSimpleName() + "@" + Integer.toHexString(this.hashCode());
    private DeviceListAdapter mDevListAdapter;

    private Dialog bleListDialog;
    private BleRepareDeviceListAdapter bleAddDeviceAdapter;
    private RelayDeviceListAdapter routerAdapter;
    private Dialog tipsDialog;
    private ImageView addScroller;
    private Dialog tipsOfflineDialog;
    private Dialog routerListDialog;
    private Dialog tipsShareDialog;
    private Dialog showBleTipDialog;

    private void onCommCustomerDialogCancel(View v) {
        tipsDialog.dismiss();
    }

    private void onCommCustomerDialogConfirm(View v) {
        tipsDialog.dismiss();
        viewModel.getIMGroup(viewModel.getFullDeviceUid(viewModel.devUid), viewModel.getFullDeviceUid(viewModel.devUid), "AfterSales");
    }

    /**
     * The notice is switched on at the server and in local preferences, then mirrored on the bean.
     * Resetting the countdown and refreshing the adapter redraws the row. A resId of 0 or less
     * leaves the background unchanged.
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
     * Type 2 records that the eSIM dialog was shown for this uid before opening live view. Type 3
     * goes to the BLE failure check. Any other type only closes the dialog.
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
     * Only type 2 is recorded as shown. The BLE check result comes back through
     * onStartCheckBleEsimResult.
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
     * The device is handed over through the static BleManager.currDevice, assigned before the
     * activity starts. The intent carries both forms of the target country: CRY_CODE_STR takes the
     * ISO string and CRY_CODE_INT the numeric code.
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

    /**
     * This pays for viewModel.selBleDevice, not a device passed in.
     */
    private void onRechargePayConfirm(View v) {
        if (tipsDialog != null) {
            tipsDialog.dismiss();
        }

        gotoDevicePay(viewModel.selBleDevice);
    }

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
        // The display name falls back to the uid when deviceInfo is null. The group id always uses
        // the full uid.
        String devName = null != device.deviceInfo ? device.deviceInfo.nickName : devUid;
        viewModel.getIMGroup(viewModel.getFullDeviceUid(device.getUid()), devName, "AfterSales");
    }

    private void onOfflineRepairWifiCancel(View v) {
        tipsOfflineDialog.dismiss();
    }

    /**
     * Navigation to the Wi-Fi settings starts before the dialogs close. The device is then queued
     * in the repair list.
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

    /**
     * With no selected device nothing happens. PAY_TYPE 1 is sent to the data plan route.
     */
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

    /**
     * A null device does nothing. The GATT connection is released only for GATT-type devices.
     */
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
     * The router dialog closes before the selection is checked, so the "connect a relay first"
     * message shows with the dialog already gone.
     */
    private void onRouterDialogConfirm(Device device, View v) {
        routerListDialog.dismiss();

        int clickPosition = routerAdapter.getSelPositon();
        if (clickPosition < 0) {
            getHelper().showMessage(getString(R.string.add_please_connect_a_relay_device_first));
            return;
        }
        // The selected position indexes relayDeviceListsOnline. A null list, an index out of
        // range, or a router without zjInfo ends silently, with no message.
        if (viewModel.relayDeviceListsOnline != null && clickPosition < viewModel.relayDeviceListsOnline.size()) {
            Device routerDev = viewModel.relayDeviceListsOnline.get(clickPosition);
            if (routerDev != null && routerDev.zjInfo != null) {
                LogUtils.dTag(TAG, "....show ChoiseRouterDialog ClickPosition =" + clickPosition + ".router uid=" + routerDev.zjInfo.getRouter_device_id() + ",name=" + routerDev.zjInfo.getRouter_device_name());
                gotoAddRelayQRCodePage(device, routerDev);
            }
        }
    }

    /**
     * Any failure here, including a host that is not a MainActivity, is caught and only logged.
     */
    private void onShowGuideRun(Activity activity, PopupFinishCallback callback) {
        try {
            if (getActivity() == null) {
                LogUtils.dTag(TAG, "show Guide return, getActivity() ==null");
                return;
            }
            int fragmentIndex;
            fragmentIndex = ((MainActivity) getActivity()).getCurrTabIndex();
            // the guide is only shown on the device list tab
            if (fragmentIndex != 0) {
                LogUtils.dTag(TAG, "show Guide no in list page ,return,fragmentIndex=" + fragmentIndex);
                return;
            }

            if (SharedPreferencesMaganger.isNeedGuile(getActivity(), "GUIDE_MAIN")) {
                // The guide is marked as done before it is shown, so it is offered at most once
                // even if showing it fails.
                SharedPreferencesMaganger.setGuilded(getActivity(), "GUIDE_MAIN");
                // Arabic locales get their own guide.
                if ("ar".equals(Locale.getDefault().getLanguage())) {
                    showGuideAr(callback);
                } else {
                    showGuideDoing(callback);
                }
            }
        } catch (Exception e) {
            LogUtils.eTag(TAG, "show Guide:" + e.getMessage());
        }
    }

    /**
     * Any share dialog still showing is dismissed before the field is replaced, so that field only
     * ever holds the newest dialog.
     */
    private void onMultiDeviceShareTipShow(Activity activity, PopupFinishCallback callback) {

        if (null != tipsShareDialog && tipsShareDialog.isShowing()) {
            tipsShareDialog.dismiss();
        }
        tipsShareDialog = DialogUtil.getInstance()
                .showCommTipDialog(getActivity(), null, this.getString(R.string.comm_multi_device_share_tip), getString(R.string.comm_cancel), getString(R.string.comm_ok), null,
                        view -> onMultiDeviceShareTipConfirm(view));

        // onFinish runs from the dismiss listener, so the popup chain carries on however the
        // dialog closes.
        tipsShareDialog.setOnDismissListener(dialog -> onMultiDeviceShareTipDismiss(callback, dialog));
    }

    private void onMultiDeviceShareTipConfirm(View v) {
        Intent intentNew = new Intent(getActivity(), MyFriendActivity.class);
        startActivity(intentNew);
    }

    private static void onMultiDeviceShareTipDismiss(PopupFinishCallback callback, DialogInterface dialog) {
        callback.onFinish();
    }

    private void onVerifyShareDeviceShow(String tipMsgCnt, String shareLink, Activity activity, PopupFinishCallback callback) {
        if (null != tipsShareDialog && tipsShareDialog.isShowing()) {
            tipsShareDialog.dismiss();
        }
        tipsShareDialog = DialogUtil.getInstance()
                .showCommTipDialog(getActivity(), null, tipMsgCnt, getString(R.string.comm_cancel), getString(R.string.setting_share_accept), null,
                        view -> onVerifyShareDeviceConfirm(shareLink, view));
        tipsShareDialog.setOnDismissListener(dialog -> onVerifyShareDeviceDismiss(callback, dialog));
    }

    private void onVerifyShareDeviceConfirm(String shareLink, View v) {
        // The badge is cleared in preferences under the current user name, then on the activity.
        SharedPreferencesMaganger.setBadge(getActivity(), getHelper().getConfig("USER_NAME"), false);
        try {
            // The cast sits in a try, so a host that is not a MainActivity still reaches
            // verifyShareDevice.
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
     * Results that arrive while the fragment is not both added and resumed are dropped, so nothing
     * navigates from a background or detached fragment. On failure the dialog is dismissed first.
     * A null event with type 4 opens the diagnostic document, type 3 goes to the BLE failure
     * check, and a null event with type 2 falls back to live view. Every other failure goes to the
     * red card page.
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
                // Only the offline check (null event, type 4) reads the result against client.
                // Every other success path uses device.
                if (event == null && type == 4) {
                    checkEsimOfflineDeviceInfoResult(client);
                } else {
                    checkBleEsimIndexResult(event, device, type);
                }
            }
        }
    }
}
