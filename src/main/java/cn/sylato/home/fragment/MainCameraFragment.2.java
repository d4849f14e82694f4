package cn.sylato.home.fragment;
import android.text.TextUtils;
import cn.sylato.base.BaseCommFragment;
import cn.sylato.bean.DeviceInfo;
import cn.sylato.device.ble.BleManager;
import cn.sylato.home.R;
import cn.sylato.home.activity.MainActivity;
import cn.sylato.home.viewmodel.MainCameraViewModel;
import cn.sylato.manager.DialogShowManager;
import cn.sylato.mv.data.busevent.RedTeaCardPullEvent;
import cn.sylato.util.StringUtils;
import cn.sylato.util.UbiaUtil;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cysatec.Device;
import com.cysatec.interfaceManager.RefreshListCallBackInterface;
import com.cysatec.manager.DeviceManagerment;
import com.blankj.utilcode.util.LogUtils;
import com.eldania.uboxpro.databinding.CameraListBinding;

/**
 * Description :监控列表
 */
public class MainCameraFragment extends BaseCommFragment<CameraListBinding, MainCameraViewModel>
        implements RefreshListCallBackInterface {
    /**
     * The identity hash tells apart log lines from separate instances of this fragment.
     */
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());


    /**
     * 0 no bil. 1 ok.  2 设备未准备好
     */
    private int checkDeviceStateOk(Device dev) {
        int result = 0;
        if (dev != null && dev.deviceInfo != null) {
            final int net_status = dev.deviceInfo.net_status;
            String uid = dev.getUid();
            // Status 0 returns 1 at once, before the uid checks. So even a numeric uid or one
            // containing FFFFFFFF passes when the status is 0.
            if (net_status == 0) {
                return 1;
            }
            LogUtils.dTag(TAG, "checkDeviceStateOk dev status=" + net_status + ",uid=" + uid);
            System.currentTimeMillis();
            {
                if (dev.getUid() != null && StringUtils.isNumber(dev.getUid())) {
                    result = 2;
                    showCommConstomerDialog(getString(R.string.add_ble_4g_uid_fff) + getString(R.string.add_press_and_hold_the_reset_button_to_reset));
                    BleManager.updateLog(603, "产测uid", "wifi", "", "F1");
                } else if ((dev.getUid() != null && dev.getUid().contains("FFFFFFFF"))) {
                    result = 2;
                    showCommConstomerDialog(getString(R.string.add_ble_4g_uid_fff));
                    BleManager.updateLog(603, "测试uid", "wifi", "", "F1");
                } else {
                    DeviceInfo deviceInfo = dev.deviceInfo;
                    // Device types 100 and 35 take this branch. Net status 1 or an empty uid shows
                    // the missing-uid dialog, status 2 shows the uid dialog, and any other status
                    // passes.
                    if (deviceInfo.deviceType == 100 || deviceInfo.deviceType == 35) {//wifi
                        if (net_status != 1 && !TextUtils.isEmpty(dev.getUid())) {
                            if(net_status == 2){
                                result = 2;
                                showCommConstomerDialog(getString(R.string.add_ble_4g_uid_fff));
                                BleManager.updateLog(603, "测试uid", "wifi", "", "F1");
                            }else{
                                result = 1;
                            }
                        } else {
                            result = 2;
                            String postfix = UbiaUtil.isLanguageCns() ? "。" : ". ";
                            showCommConstomerDialog(getString(R.string.add_the_device_does_not_have_a_uid) + postfix);
                            BleManager.updateLog(602, "没有uid", "wifi", "", "F1");
                        }
                    } else {
                        if (deviceInfo.is4GDevice) {
                            // For 4G devices this sets 1 for statuses 2, 0, 3, 12 and 4. The chain
                            // below may then set 2 for other statuses. A 4G status found in
                            // neither list, such as 5, stays 0.
                            if (net_status == 2 || net_status == 0 || net_status == 3 || net_status == 12 || net_status == 4) {
                                result = 1;
                            }
                        } else {
                            if (net_status == 0) {
                                result = 1;
                            }
                        }
                        if (deviceInfo.is4GDevice) {// 4g
                            if (net_status == 1) {
                                result = 2;
                                showCommConstomerDialog(getString(R.string.add_device_error) + " " + getString(R.string.add_press_and_hold_the_reset_button_to_reset));
                            } else if (net_status == 10) {
                                result = 2;
                                checkFourPlanUsedUp(dev);

                            } else if (net_status == 14) {
                                result = 2;
                                showCommConstomerDialog(getString(R.string.add_failed_to_start_the_device) + getString(R.string.add_press_and_hold_the_reset_button_to_reset));
                            } else if (net_status == 16) {
                                result = 2;
                                String postfix = UbiaUtil.isLanguageCns() ? "。" : ". ";
                                showCommConstomerDialog(getString(R.string.add_the_device_does_not_have_a_uid) + postfix);
                            } else if (net_status == 17) {
                                result = 2;
                                showCommConstomerDialog(getString(R.string.add_ble_4g_uid_fff));
                            } else if (net_status == 23) {
                                result = 2;
                                checkNoBindEsimUpdate(dev);
                            } else if (net_status == 24) {
                                result = 2;
                                checkNoBindEsimUpdate(dev);
                            } else if (net_status == 26) {
                                result = 2;
                                showCommConstomerDialog(getString(R.string.add_the_device_uid_length_is_incorrect));
                            } else if (net_status == 27) {
                                result = 2;
                                show4GNoFlow(null);
                            } else if (net_status == 28) {
                                result = 2;
                                showCommConstomerDialog(getString(R.string.add_no_esim_card_detected) + getString(R.string.add_press_and_hold_the_reset_button_to_reset));
                            }
                        } else {// wifi
                            if (net_status == 1) {
                                result = 2;
                                String postfix = UbiaUtil.isLanguageCns() ? "。" : ". ";
                                showCommConstomerDialog(getString(R.string.add_the_device_does_not_have_a_uid) + postfix);
                            } else if (net_status == 2) {
                                result = 2;
                                showCommConstomerDialog(getString(R.string.add_ble_4g_uid_fff));
                            } else if (net_status == 3) {
                                result = 2;
                                showCommConstomerDialog(getString(R.string.add_the_device_uid_length_is_incorrect));
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    private void checkESimInfoState(boolean bDialogShowCanceled) {
        // Any open dialog is closed first. Only slot 2 (eSIM) is handled. Error 13 is reported as
        // an activation failure with log 707, and other errors open the APN dialog with log 715.
        dismissDialog();
        if (viewModel.selBleDevice != null) {
            LogUtils.dTag(TAG, "checkESimInfoState sim_slot_id: " + viewModel.selBleDevice.deviceInfo.sim_slot_id + ",sim_error_code=" + viewModel.selBleDevice.deviceInfo.sim_error_code);
            if (viewModel.selBleDevice.deviceInfo.sim_slot_id == 2) {
                if (viewModel.selBleDevice.deviceInfo.sim_error_code == 13) {
                    showCommConstomerDialog(getString(R.string.add_failed_to_activate_the_esim_card));
                    BleManager.updateLog(707, "ESIM入网失败", "4g", "", "F1");
                } else {
                    showEsimAPNDialog(viewModel.selBleDevice);
                    BleManager.updateLog(715, "ESIM入网失败", "4g", "", "F1");
                }
            }
        }
    }

    /**
     * esim之前的检测(包括pull检测)
     */
    private boolean checkEsimAndUpdataBeforePlay(Device dev) {
        DeviceInfo deviceInfo = dev.deviceInfo;
        boolean isHavePullEvent = DeviceManagerment.isEsimHavePullEventFromEid(deviceInfo.esim_eid);
        LogUtils.dTag(TAG, "check EsimAndUpdataBeforePlay " +
                " is_ubia_esim=" + deviceInfo.is_ubia_esim + ",owner=" + deviceInfo.owner
                + ",isHavePullEvent=" + isHavePullEvent + ",esim_eid=" + deviceInfo.esim_eid);
        // This is skipped unless there is a pending pull event for the eid, owner is 1 and the uid
        // is longer than 6. A null uid here throws, because getUid() is dereferenced without a
        // check.
        if (isHavePullEvent && deviceInfo.owner == 1 && dev.getUid().length() > 6) {
            RedTeaCardPullEvent pullEvent = DeviceManagerment.getRedTeaCardPullEvent(deviceInfo.esim_eid);
            String uid = dev.getUid();
            // The eSIM update dialog is shown at most once per uid per day. A false return then
            // lets the caller carry on.
            boolean isShowedToday = DialogShowManager.hasShownToday(getActivity(), uid, "esim");
            LogUtils.iTag(TAG, "check  今是否已显示Esim弹窗=" + isShowedToday + ",pullEvent==null?" + (pullEvent == null));
            if (pullEvent != null && !isShowedToday) {
                Device bleDev = BleManager.getBleDeviceFromList(dev.getUid());
                boolean isBlueOpen = BleManager.isEnableBle();
                boolean isHasBluePermission = ((MainActivity) getActivity()).isHasBluetoothPermission();
                LogUtils.iTag(TAG, "check EsimAndUpdata deviceInfo.status=" + deviceInfo.status + ",bleDev==null?" + (bleDev == null) + ",isBlueOpen=" + isBlueOpen
                        + ",isHasBluePermission=" + isHasBluePermission);
                // Only a device found in the BLE list with GATT type gets the dialog. Bluetooth on
                // and permission are only logged, not required.
                if (bleDev != null && bleDev.bleType == Device.BLE_TYPE_GATT && getActivity() != null) {
                    viewModel.selBleDevice = bleDev;
                    // The selected device is stored in both places before any dialog opens, so
                    // later callbacks work on this device.
                    BleManager.currDevice = viewModel.selBleDevice;
                    if (viewModel.selBleDevice != null && viewModel.selBleDevice.deviceInfo.error_state == 7) {
                        showOfflineEsimUpdatingDialog(viewModel.selBleDevice, null);
                    } else {
                        if (deviceInfo.status == 0) {
                            showEsimUpdataDialog(pullEvent, dev, 2);
                        } else {
                            showEsimUpdataDialog(pullEvent, dev, 2);
                        }
                    }
                    // Returns true only when a dialog was opened. False means nothing was shown.
                    return true;
                }
            }
        }
        return false;
    }

    private void checkEsimOfflineDeviceInfoResult(Device device) {
        dismissDialog();
        int currState = device.deviceInfo.error_state;
        Device dev = DeviceManagerment.getDeviceFromDeviceList(device.getUid());
        boolean eidIsHasPullEvent = false;
        if (dev != null && !TextUtils.isEmpty(dev.deviceInfo.esim_eid)) {
            eidIsHasPullEvent = DeviceManagerment.isEsimHavePullEventFromEid(dev.deviceInfo.esim_eid);
        }
        LogUtils.dTag(TAG, "check EsimOffline Result sim_slot_id: " + device.deviceInfo.sim_slot_id
                + ",sim_error_code=" + device.deviceInfo.sim_error_code + ",isHavePullEvent=" + eidIsHasPullEvent
                + ",user_error_code=" + BleManager.currDevice.deviceInfo.user_error_code + ",offline_state=" + currState + ",bind_status=" + device.deviceInfo.bind_status
        );
        if (device.deviceInfo.sim_slot_id == 2) {
            // The values written to noPlanResutState_esim are 8 when a card cannot be inserted, 7
            // for a loose or missing card, 5 for a 20+ digit user iccid and 6 otherwise. The
            // request that follows depends on this state.
            if (!viewModel.canInsertCard) {
                viewModel.noPlanResutState_esim = 8;
                if (currState == 5) {
                    showOfflineRepairEsimDialog(device, getString(R.string.add_no_esim_card_detected));
                } else if (currState == 6) {
                    showOfflineRepairEsimDialog(device, getString(R.string.add_failed_to_activate_the_esim_card));
                }
            } else {
                if (device.deviceInfo.user_error_code == 13) {
                    viewModel.noPlanResutState_esim = 7;
                    showOfflineRepairReasonDialog(getString(R.string.main_the_devices_sim_card_is_loose_or_missing));
                } else {
                    {
                        String userIccid = device.deviceInfo.user_iccid;
                        // A user iccid shorter than 20 characters counts as unusable and falls to
                        // state 6.
                        if (userIccid != null && userIccid.length() >= 20 && device.deviceInfo.user_error_code != 13) {
                            viewModel.noPlanResutState_esim = 5;

                            // User error 10 means the plan is used up. Both repair flags are set
                            // before getCardService, so the reply is treated as a 4G repair check.
                            if (device.deviceInfo.user_error_code == 10) {
                                LogUtils.dTag(TAG, "esim 双卡 re check FourPlanUsedUp "
                                        + " bleType=" + device.bleType + ",uid=" + device.getUid());

                                viewModel.isNeedGetInfoFromListRepair = true;
                                viewModel.isCheck4GRepairPlan = true;
                                viewModel.getCardService(device.getUid(), device.deviceInfo.user_iccid, "for_4g_repair");
                            } else {
                                viewModel.getDiagDoc(device);
                            }
                        } else {
                            viewModel.noPlanResutState_esim = 6;
                            viewModel.getDiagDoc(device);
                        }
                    }
                }

            }
        } else {
            // Only slot 1 with net_status 19 triggers the bind check. Other slots do nothing here.
            if (device.deviceInfo.sim_slot_id == 1 && device.deviceInfo.net_status == 19) {
                viewModel.checkBindIssue(device.getUid(), device.deviceInfo.user_iccid);
            }
        }
    }

    private void checkEsimOfflineRepair(Device dev) {
        if (dev != null && dev.deviceInfo != null) {
            // Only error_state 6 waits on the async region query. Every other state goes straight
            // to continueEsimOfflineRepair.
            if (dev.deviceInfo.error_state != 6) { // !error_6 都是走原始逻辑
                continueEsimOfflineRepair(dev);
            } else { // error_6
                showWaitDialog();
                LogUtils.iTag(TAG, "[EsimRegionOffline] begin uid=" + dev.getUid());
                viewModel.queryEsimRegionRepair(dev, result -> handleEsimRegionRepairResult(dev, result));
            }
        }
    }

    private void checkFourPlanUsedUp(Device dev) {
        if (dev != null) {
            LogUtils.iTag(TAG, "checkFourPlanUsedUp uid=" + dev.getUid() + ",bleType=v" + dev.bleType);
            if (dev.getUid() != null && dev.getUid().length() > 6 && !TextUtils.isEmpty(dev.deviceInfo.iccid)) {
                // The small-recharge check is used only when a recharge has just finished for this
                // same uid. Otherwise the bind status is queried with the stored iccid.
                if (viewModel.isRechargeFinish && viewModel.recharge5MPlanUid != null && viewModel.recharge5MPlanUid.equals(dev.getUid())) {//充值完查看套餐
                    check4GCardSmallRechargeOk();
                } else {
                    showWaitDialog();
                    viewModel.checkBindIssue(dev.getUid(), dev.deviceInfo.iccid);
                }
            } else {
                // A short uid or an empty iccid means the card data must first be read over BLE.
                // The small-recharge flag is set before the read starts.
                showWaitDialog();
                viewModel.isNeedSmallRecharge = true;
                viewModel.getBleDeviceInfo(dev, true, result -> handleFourPlanUsedUpResult(result));
            }
        }
    }

    private void checkFourPlanUsedUpRepair(Device dev) {
        if (dev != null) {
            LogUtils.iTag(TAG, "checkFourPlanUsedUp uid=" + dev.getUid() + ",bleType=v" + dev.bleType + ",connect ble Device");

            showWaitDialog();
            // Both flags are set before the BLE read so the result is handled as a repair check,
            // not a first bind.
            viewModel.isNeedGetInfoFromListRepair = true;
            viewModel.isCheck4GRepairPlan = true;
            viewModel.getBleDeviceInfo(dev, true, result -> handleFourPlanUsedUpRepairResult(result));
        }
    }

    private void checkGoto4GPlan(Device dev) {
        if (dev != null && dev.deviceInfo != null && !TextUtils.isEmpty(dev.deviceInfo.iccid)) {
            gotoPay(dev, 1);
        } else {
            // With no iccid, the plan page opens with PAY_TYPE 1 and no device.
            ARouter.getInstance().build("/pay/main/data_plan")
                    .withInt("PAY_TYPE", 1)
                    .navigation();
        }
    }

    private void checkGotoPayOrShowPlan(Device ret) {
        if (ret == null) {
            return;
        }
        DeviceInfo deviceInfo = ret.deviceInfo;
        final boolean isHavePullEvent = DeviceManagerment.isEsimHavePullEventFromEid(deviceInfo.esim_eid);
        LogUtils.dTag(TAG, "check GotoPayOrShowPlan " +
                " is_ubia_esim=" + deviceInfo.is_ubia_esim + ",owner=" + deviceInfo.owner
                + ",esim_eid=" + deviceInfo.esim_eid + ",is_LeftTime_Plan=" + deviceInfo.is_LeftTime_Plan + ",isHavePullEvent=" + isHavePullEvent);
        // Cards that are not ours and not a ubia eSIM skip every check and go straight to gotoPay.
        if ((deviceInfo.ourSim == 1) || deviceInfo.is_ubia_esim) {
            if (!deviceInfo.is_LeftTime_Plan) {
                try {
                    // The order matters. Expired comes first, then traffic run out, then a pending
                    // eSIM pull, then soon to expire and low traffic. So a pull event only takes
                    // over while the card is neither expired nor out of traffic.
                    if ((deviceInfo.simDisableReason != null && deviceInfo.simDisableReason.equals("expired")) ||
                            (deviceInfo.card_pkg_expire_status != null && deviceInfo.card_pkg_expire_status.equals("expired"))) {
                        LogUtils.dTag(TAG, "check GotoPayOrShowPlan  卡到期 ," + "simDisableReason=" + deviceInfo.simDisableReason + ",card_pkg_expire_status=" + deviceInfo.card_pkg_expire_status);
                        gotoPay(ret, 1);
                        return;
                    }
                    if (deviceInfo.card_pkg_flow_status != null && deviceInfo.card_pkg_flow_status.equals("run_out")) {
                        LogUtils.dTag(TAG, "check GotoPayOrShowPlan 卡流量用完  ," + "card_pkg_flow_status=" + deviceInfo.card_pkg_flow_status);
                        gotoPay(ret, 1);
                        return;
                    }
                    if (deviceInfo.is_ubia_esim && deviceInfo.esim_eid != null && deviceInfo.owner == 1 && isHavePullEvent) {
                        gotoEsimAndUpdataBeforePlanQuest(ret);
                        return;
                    }
                    if (deviceInfo.card_pkg_expire_status != null && deviceInfo.card_pkg_expire_status.equals("soon_to_expire")) {
                        gotoPay(ret, 1);
                        return;
                    }
                    if (deviceInfo.card_pkg_flow_status != null && deviceInfo.card_pkg_flow_status.equals("low")) {
                        gotoPay(ret, 1);
                        return;
                    }
                    if (!deviceInfo.is_LeftTime_Plan) {
                        UbiaUtil.isUbiaCard(ret);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (deviceInfo.is_ubia_esim && deviceInfo.esim_eid != null && deviceInfo.owner == 1 && isHavePullEvent) {
                gotoEsimAndUpdataBeforePlanQuest(ret);
                return;
            }
        }
        gotoPay(ret, 1);
    }

    /**
     * This always returns false. Results arrive through the view model or the BLE read callback.
     */
    private boolean checkNoBindEsimUpdate(Device dev) {
        boolean b = false;
        if (dev != null) {
            if (dev.bleType == Device.BLE_TYPE_GATT && dev.getUid() != null) {
                // With a known eid and a uid longer than 6, the issue info is queried directly.
                // Otherwise the eid is first read from the device over BLE.
                if (!TextUtils.isEmpty(dev.deviceInfo.esim_eid) && dev.getUid().length() > 6) {
                    viewModel.getUidAddIssueInfo(dev.getUid(), dev.deviceInfo.esim_eid, null);
                } else {
                    showWaitDialog();
                    viewModel.getBleDeviceInfo(dev, false, result -> handleNoBindEsimUpdateResult(dev, result));
                }
            } else {
                // A device that is not GATT cannot be read over BLE, so it goes to the BLE failure
                // check.
                gotoBleFailCheck(dev);
            }
        }
        return b;
    }

}
