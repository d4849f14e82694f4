package cn.sylato.home.fragment;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import cn.sylato.base.BaseCommFragment;
import cn.sylato.bean.DeviceInfo;
import cn.sylato.constant.HomeConstant;
import cn.sylato.device.ble.BleManager;
import cn.sylato.device.ui.config.AddevGuideUidActivity;
import cn.sylato.device.ui.config.AddevInfoNameActivity;
import cn.sylato.device.ui.redcard.AddevRedTeaActivity;
import cn.sylato.device.ui.relay.AddevRelayQrCodeActivity;
import cn.sylato.device.util.ReportAliUtil;
import cn.sylato.home.R;
import cn.sylato.home.activity.DeviceSortingActivity;
import cn.sylato.home.activity.MainActivity;
import cn.sylato.home.activity.OfflineSettingActivity;
import cn.sylato.home.activity.local.LocalListActivity;
import cn.sylato.home.activity.share.ShareMainActivity;
import cn.sylato.home.adapter.DeviceListAdapter;
import cn.sylato.home.viewmodel.MainCameraViewModel;
import cn.sylato.home.viewmodel.MainViewModel;
import cn.sylato.mv.data.busevent.RedTeaCardPullEvent;
import cn.sylato.mv.utils.ThreadUtil;
import cn.sylato.mv.utils.UbiaAppUtils;
import cn.sylato.pay.utils.PayTrackUtil;
import cn.sylato.util.ActivityManager;
import cn.sylato.util.PermissionUtil;
import cn.sylato.util.UbiaUtil;
import cn.sylato.util.WifiAdmin;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cysatec.Device;
import com.cysatec.interfaceManager.RefreshListCallBackInterface;
import com.cysatec.manager.DeviceManagerment;
import com.cysatec.widget.DialogUtil;
import com.blankj.utilcode.util.LanguageUtils;
import com.blankj.utilcode.util.LogUtils;
import com.eldania.uboxpro.databinding.CameraListBinding;
import java.util.Locale;

public class MainCameraFragment extends BaseCommFragment<CameraListBinding, MainCameraViewModel> implements RefreshListCallBackInterface {
    /**
     * The identity hash is appended so that log lines from different instances of this fragment
     * can be told apart.
     */
    private final String TAG = this.getClass().getSimpleName() + "@" + Integer.toHexString(this.hashCode());

    private MainViewModel mShareViewModel;
    private DeviceListAdapter mDevListAdapter;

    private View addDeviceFootView;
    private View addDeviceFootView_empty;
    private LinearLayout relayLayoutView;
    private LinearLayout relayLayoutView_empty;


    private Dialog routerListDialog;

    private Dialog tipsOfflineDialog;//离线弹窗

    private Dialog linkAccountTipDialog;
    private Dialog tipsDialog;
    private Dialog bleListDialog;
    /**
     * Delayed callbacks posted here run on the main thread.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());

    private void dismissBleAndClear(){
        // Every listed UID goes into the ignore lists before the lists are cleared, so the same
        // devices are not offered again on the next scan. Clearing first would lose the UIDs.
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
        // The field is set to null after dismiss so that repeated calls do nothing. The other
        // dialogs are only dismissed, and their fields are kept.
        if (null != tipsOfflineDialog) {
            tipsOfflineDialog.dismiss();
            tipsOfflineDialog = null;
        }
    }

    //所有弹窗消失
    private void dissmissAllDialog() {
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

        // Pending BLE info requests are dropped together with the dialogs.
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
        // Both devices are required: device supplies the uid and shape, selectDev supplies the
        // router uid.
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
                // A non-numeric shape_id is ignored. Only a positive value is sent, under the key
                // "shepe_id".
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
        // Only GATT devices get the wait dialog and the reconnect. Other BLE types go straight to
        // the page after 10 ms.
        if (device.bleType == Device.BLE_TYPE_GATT) {
            showWaitDialog();
            long lastBleConnectTimeOfRelease = BleManager.releaseLastTime;
            // Connect right away only when a release time is recorded and more than 3000 ms have
            // passed since it. If releaseLastTime is 0, or the release was recent, the connect is
            // retried after 2000 ms instead.
            if (lastBleConnectTimeOfRelease > 0 && System.currentTimeMillis() - lastBleConnectTimeOfRelease > 3 * 1000) {
                BleManager.connectGattDevice(device.getUid());
            } else {
                uiHandler.postDelayed(()->connectGattDeviceDelayed(device), 2 * 1000);
            }
            bleTimeout = 2 * 1000;
        }

        // Opening the page is delayed by bleTimeout + 10 ms: 2010 ms for a GATT device and 10 ms
        // otherwise. Both runnables go on the same main-thread handler, so a delayed connect
        // posted at 2000 ms runs before the page opens at 2010 ms.
        uiHandler.postDelayed(()->gotoAddRelayInfoNamePageActing(device), bleTimeout + 10);
    }

    //跳去绑定设备
    private void gotoAddRelayInfoNamePageActing(Device device) {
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
        String path1 = "/player/playback/activity/mp4";
        // no_cloud == 1 wins over every other check. A device with cloud == 0 goes to the payment
        // page only when the expiry prompt is not hidden; otherwise playback opens.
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
        if (tmpDev == null) return;
        RedTeaCardPullEvent redEvent = DeviceManagerment.getRedTeaCardPullEvent(tmpDev.deviceInfo.esim_eid);
        if (redEvent != null) {
            Device ble_dev = BleManager.getBleDeviceFromList(tmpDev.getUid());
            boolean isBlueOpen = BleManager.isEnableBle();
            boolean isHasBluePermission = ((MainActivity) getActivity()).isHasBluetoothPermission();
            LogUtils.dTag(TAG, "goto EsimAndUpdata BeforePlanQuest deviceInfo.status="
                    + tmpDev.deviceInfo.status + ",ble_dev==null?" + (ble_dev == null) + ",isBlueOpen=" + isBlueOpen + ",isHasBluePermission=" + isHasBluePermission);
            // The eSIM flows are taken only when a pull event exists for the EID and the device is
            // also found in the BLE list as a GATT device. In every other case the method falls
            // through to gotoLive.
            if (ble_dev != null && ble_dev.bleType == Device.BLE_TYPE_GATT) {
                MainCameraViewModel mainCameraViewModel;
                mainCameraViewModel=viewModel;
                mainCameraViewModel.selBleDevice = ble_dev;
                BleManager.currDevice = ble_dev;
                BleManager.isBle = true;
                // Error state 7 is logged as "updating" and shows the updating dialog in place of
                // the eSIM update dialog.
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
        if (device == null) return;
        ARouter.getInstance().build("/pay/query/flow")
                .withString("uid", device.deviceInfo.UID)
                .withString("iccid", device.deviceInfo.iccid)
                .navigation();
    }

    //跳转OTA视频播放 empty
    private void gotoplayProDemoVideo() {
        LogUtils.dTag(TAG, "goto empty url video play..........!!!!!!!!!!!");
        String devkey = HomeConstant.URL_OTA_VIDEO;
        Locale systemLanguage = LanguageUtils.getSystemLanguage();
        // Only the "zh" language code gets the Chinese URL; every other language uses the default.
        if (systemLanguage.getLanguage().equals("zh")) {
            devkey = HomeConstant.URL_OTA_VIDEO_ZH;
        }else
            devkey=HomeConstant.URL_OTA_VIDEO;
        ARouter.getInstance()
                .build("/my/WebAll")
                .withString("url", devkey)
                .withString("title", "")
                .withBoolean("is_show_title_bar", true)
                .navigation();
    }

    //直播
    private void gotoLive(final Device device) {
        if (device == null || device.deviceInfo == null) {
            LogUtils.eTag(TAG, "gotoLive device == null or device.deviceInfo ==null return");
            return;
        }
        //限制AP模式使用
        if (UbiaUtil.isAPMode(getContext())) {
            WifiAdmin wifiAdmin = new WifiAdmin(getContext());
            // The part of the SSID after its first underscore is used as the UID prefix. A device
            // whose UID does not start with it cannot go live while the phone is on the device's
            // AP.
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

        // The live start runs on a pool thread, not on the UI thread.
        ThreadUtil.startInPool(()->startLiveInPool(device));
    }


    //打开通知
    private void gotoNotificationAlarm(View view, Device selectDevice) {
        DeviceInfo info = selectDevice.deviceInfo;
        String uid = selectDevice.getUid();
        // Without the receive-message permission the tap does nothing. notice == 0 asks to turn
        // notifications on; any other value opens the time selection.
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
        ActivityManager.isFinishMainActivity = false;
        ARouter.getInstance().build("/device/capture/capture")
                .withBoolean("isPlayQrCodeVoice", true)
                .withBoolean("isJustReturn", false)
                .withInt("qrcode_from", 0)
                .navigation(getActivity(), 225);
    }

    //跳去eSIM卡页面
    private void gotoRedcardPage(RedTeaCardPullEvent event, Device tmpDev, boolean isNoAdd) {
        dissmissAllDialog();

        Intent intent = new Intent();
        intent.setClass(getActivity(), AddevRedTeaActivity.class);
        // A non-empty device UID takes priority over the UID carried by the event.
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
            // Only the first profile is sent when several are present.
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
        if (uid == null) return;
        LogUtils.dTag(TAG, "gotoSettingOfflineWifi getUid: " + uid);
        // Same short-to-long UID lookup as in gotoDevicePay. An unknown short UID is passed on
        // unchanged.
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
        // The active BLE search is stopped after navigation has been started.
        if (mShareViewModel != null) {
            //关闭主动搜索
            mShareViewModel.stopBleScan();
        }
    }

    //离线原因跳去网络设置页
    private void gotoBaseSetting(Device device) {
        ActivityManager.isFinishMainActivity = false;
        Intent intent = new Intent();
        intent.putExtra("device_uid", device.getUid());
        intent.putExtra("iccid", device.deviceInfo.iccid);
        intent.setClass(requireActivity(), OfflineSettingActivity.class);
        requireActivity().startActivity(intent);
    }

    //离线原因跳去流量支付页
    private void gotoDevicePay(Device device) {
        if (device == null) return;
        LogUtils.iTag(TAG, "gotoDevicePay  uid: " + device.getUid());
        String uid = device.getUid();

        // A UID of 6 characters or fewer is a short UID and is swapped for the long one from the
        // device list. If no match is found it stays short.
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
        // A UID that is still short after lookup opens the generic data-plan page with no uid or
        // iccid.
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
        int lowPower = device.deviceInfo.battery;
        boolean isLowPower = false;
        // Only a battery value from 1 to 20 counts as low, so 0 is not treated as low power.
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
        boolean isUcon = UbiaAppUtils.isUcon();
        tvAdd.setText(R.string.main_device_add);
        // isUcon is read once when the button is set up, not on each click.
        tvAdd.setOnClickListener(v -> onAddDeviceClick(isUcon, v));
    }
    private void gotoPay(Device device, int type) {
        String srouterPath = "/pay/main/data_plan";
        // Type 4 selects the AI cloud route and the "cloud" tracking type. Any other type uses the
        // data-plan route and "traffic".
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
        // The view is inflated without a parent. It is attached as a footer only if the adapter
        // already exists.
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
        // The empty-state footer is taken from the existing layout and is never attached to the
        // adapter.
        addDeviceFootView_empty = binding.emptyLl.findViewById(R.id.camera_list_foot);
        TextView im = addDeviceFootView_empty.findViewById(R.id.tv_main_add);
        initAddDeviceButton(im);

        TextView tvGuide = addDeviceFootView_empty.findViewById(R.id.tv_main_guide);
        tvGuide.setOnClickListener(v -> gotoDeviceHelp(null));

        relayLayoutView_empty = addDeviceFootView_empty.findViewById(R.id.ll_relay_router);
    }
}
