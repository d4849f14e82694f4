package cn.sylato.player.fragment;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import androidx.databinding.ViewDataBinding;
import cn.sylato.bean.DeviceInfo;
import cn.sylato.bean.EventResult;
import cn.sylato.device.ble.BleManager;
import cn.sylato.interfaceManager.LiveViewTouchMoveCallBackInterface_Manager;
import cn.sylato.mv.data.busevent.DecodeLatLngEventBus;
import cn.sylato.mv.data.busevent.PlayerEventReceivePetLowPowerFromDevice;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.player.R;
import cn.sylato.player.base.BasePlayerFragment;
import cn.sylato.player.databinding.PlayerFragmentLiveSingleBinding;
import cn.sylato.player.util.PlayerUtils;
import cn.sylato.player.util.ReportUtils;
import cn.sylato.player.viewmodel.LiveSingleFragmentViewModel;
import cn.sylato.util.LogDecoderUtils;
import cn.sylato.util.UbiaUtil;
import cn.sylato.widget.CommToastUtil;
import com.cysatec.Device;
import com.cysatec.deviceHandle.DeviceHandleManagerment;
import com.cysatec.deviceHandle.DeviceUtil;
import com.cysatec.deviceHandle.LivePlayerManager;
import com.cysatec.interfaceManager.P4P_clientFrameInfoCB_Interface;
import com.cysatec.interfaceManager.P4P_clientFrameInfoCB_Interface_Manager;
import com.blankj.utilcode.util.CacheDiskUtils;
import com.blankj.utilcode.util.CacheDoubleUtils;
import com.blankj.utilcode.util.LogUtils;
import com.guide.lib.GuideViewFragment;
import com.sylato.util.IOTypeRespHelper;
import com.sylato.util.Snap8MPPicTransfer;
import com.sylato.util.bean.ParsedFrameInfoCBFrameInfo;
import com.sylato.util.bean.ParsedFrameInfoCBSeiInfo;
import com.sylato.util.bean.UBIA_IO_Send_Low_Battery_Resp;
import com.sylato.util.bean.UBIA_IO_SnapPicResp;
import com.sylato.vr.GLView;

/**
 * 直播界面
 */
public class LiveSingleFragment<V extends ViewDataBinding, VM extends LiveSingleFragmentViewModel> extends BasePlayerFragment<PlayerFragmentLiveSingleBinding, LiveSingleFragmentViewModel> implements GLView.GLClickListener, P4P_clientFrameInfoCB_Interface {

    private boolean isCheckWifi;

    protected boolean isApMode;

    protected int mSnap8MPPicTime;

    protected DeviceInfo mDevice = null;
    protected String mDevUID;


    protected Device device;
    /**
     * 处理子线程发消息到UI线程的Handler
     */
    protected Handler uiHandler;
    protected LivePlayerManager livePlayerManager;

    /**
     * The identity hash is added to the class name so that logs from several live fragment
     * instances can be told apart.
     */
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    private Snap8MPPicTransfer snap8MPPicTransfer;

    @Override
    public void IOCtrlResultCallback(int sessionId, int avChannel, int type, byte[] data, int dataLength) {
        // The type is logged as 4-digit hex, for example 8752 becomes 0x2230.
        LogUtils.dTag(TAG, "IOCtrlResultCallback() =" + String.format("0x%04x", type));
        switch (type) {
            case 21:
                if (getActivity() != null && device.deviceInfo.pir_freq_types != null && viewModel.isOnActive) {
                    // A reply of type 21 cancels the pending timeout message 20 on
                    // commandTimeOutHandler. This block reads data[6], so it relies on the payload
                    // holding at least 7 bytes.
                    commandTimeOutHandler.removeMessages(20);
                    byte pirValue = data[6];
                    ReportUtils.updateLog("is_freq_pir", getString(R.string.comm_freq_pir_warn_tip), false, String.format("0x%02x", 20), 0, (int) pirValue, mDevUID, mDevice.battery, popupWindowTime, device.deviceInfo.pir_freq_types);
                }
                break;
            case 43: {
                // Each forwarded message uses the IO type as its what, so uiHandler switches on
                // the same codes as this method.
                Message message43 = new Message();
                message43.obj = data;
                message43.what = 43;
                uiHandler.sendMessage(message43);
                break;
            }
            case 55:
                // data[6] 为 0 时刷新 Alexa 状态
                if (data[6] == 0) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            viewModel.updateAlexaStatus();
                        }
                    });
                }
                break;
            case 263:
                // Byte 10 is read only after the length check. Packets are handled only while the
                // view model is active, which stops a background fragment from assembling a
                // picture.
                if (data != null && data.length > 10 && data[10] == EventResult.FILE_TYPE_8MP_PIC && viewModel.isOnActive) {
                    LogDecoderUtils.dTag(TAG, "8MP snap VIDEO_FILE_DATA_RSP data.length=" + data.length);
                    byte[] file = accept8MPPicPacket(data);
                    if (file != null) {
                        handleCompleted8MPPicFile(file);
                    }
                }
                break;
            case 287: //设备gps改变当前界面gps
                IOTypeRespHelper.onGetGnssInfoData(data);
                break;
            case 521: {
                Message message521 = new Message();
                message521.obj = data;
                message521.what = 521;
                uiHandler.sendMessage(message521);
                break;
            }
            case 897: {
                // Type 897 alone carries its bytes in the message Bundle under "data". Every other
                // forwarded type uses obj, so the handler must read getData() for this one.
                Bundle bundle = new Bundle();
                bundle.putByteArray("data", data);
                Message message897 = new Message();
                message897.what = 897;
                message897.setData(bundle);
                uiHandler.sendMessage(message897);
                break;
            }
            case 961: {
                Message message961 = new Message();
                message961.obj = data;
                message961.what = 961;
                uiHandler.sendMessage(message961);
                break;
            }
            case 8467: {
                Message message8467 = new Message();
                message8467.obj = data;
                message8467.what = 8467;
                uiHandler.sendMessage(message8467);
                break;
            }
            case 8469:
                // Type 8469 is forwarded with no payload, so the handler cannot read data for it.
                uiHandler.sendEmptyMessage(8469);
                break;
            case 8473: {
                Message message8473 = new Message();
                message8473.obj = data;
                message8473.what = 8473;
                uiHandler.sendMessage(message8473);
                break;
            }
            case 8475: {
                Message message8475 = new Message();
                message8475.obj = data;
                message8475.what = 8475;
                uiHandler.sendMessage(message8475);
                break;
            }
            case 8477: {
                Message message8477 = new Message();
                message8477.obj = data;
                message8477.what = 8477;
                uiHandler.sendMessage(message8477);
                break;
            }
            case 8483: {
                Message message8483 = new Message();
                message8483.obj = data;
                message8483.what = 8483;
                uiHandler.sendMessage(message8483);
                break;
            }
            case 8487: {
                Message message8487 = new Message();
                message8487.obj = data;
                message8487.what = 8487;
                uiHandler.sendMessage(message8487);
                break;
            }
            case 8713: {
                Message message8713 = new Message();
                message8713.obj = data;
                message8713.what = 8713;
                uiHandler.sendMessage(message8713);
                break;
            }
            case 8715: {
                Message message8715 = new Message();
                message8715.obj = data;
                message8715.what = 8715;
                uiHandler.sendMessage(message8715);
                break;
            }
            case 8717: {
                Message message8717 = new Message();
                message8717.obj = data;
                message8717.what = 8717;
                uiHandler.sendMessage(message8717);
                break;
            }
            case 8719: {
                Message message8719 = new Message();
                message8719.obj = data;
                message8719.what = 8719;
                uiHandler.sendMessage(message8719);
                break;
            }
            case 8723: {
                Message message8723 = new Message();
                message8723.obj = data;
                message8723.what = 8723;
                uiHandler.sendMessage(message8723);
                break;
            }
            case 8725: {
                Message message8725 = new Message();
                message8725.obj = data;
                message8725.what = 8725;
                uiHandler.sendMessage(message8725);
                break;
            }
            case 8727: {
                Message message8727 = new Message();
                message8727.obj = data;
                message8727.what = 8727;
                uiHandler.sendMessage(message8727);
                break;
            }
            case 8729: {
                Message message8729 = new Message();
                message8729.obj = data;
                message8729.what = 8729;
                uiHandler.sendMessage(message8729);
                break;
            }
            case 8752: {
                // The parsed response is used for both the log line and the low-battery check
                // below.
                UBIA_IO_Send_Low_Battery_Resp UBIASendLowBatteryResp = new UBIA_IO_Send_Low_Battery_Resp(data);
                LogUtils.dTag(TAG, "lowBatteryResp=" + UBIASendLowBatteryResp);

                // 无论 低电 还是 无电都关闭
                if (device != null) {
                    device.stopClient();
                }
                // 低电 或者 无电
                if (UBIASendLowBatteryResp.isLowBattery()) {
                    RxBus.getDefault().post(new PlayerEventReceivePetLowPowerFromDevice());
                }
                break;
            }
            case 8772: {
                UBIA_IO_SnapPicResp snapPicResp = IOTypeRespHelper.parseSnap8MpPicResp(data);
                // The break inside the if skips the dialog hide below. A null parse, a non-zero
                // status or an inactive view all close the loading dialog instead.
                if (snapPicResp != null && snapPicResp.status == 0 && viewModel.isOnActive) {
                    begin8MPPicDownload(mSnap8MPPicTime, snapPicResp);
                    break;
                }
                // Reached for any SNAP_PIC_RESP that does not start a download.
                LogUtils.eTag(TAG, "8MP snap SNAP_PIC_RESP ignored");
                showHide8MPPicLoadingDialog(false);
                break;
            }
            default:
                break;
        }
    }



    /**
     * @return 高清图片，数据不完整时，返回null
     */
    public byte[] accept8MPPicPacket(byte[] chunk) {
        // Chunks that arrive with no transfer in progress are dropped, and the loading dialog is
        // closed.
        if (snap8MPPicTransfer == null) {
            LogUtils.dTag(TAG, "8MP snap accept8MPPicPacket() skip, transfer is null");
            showHide8MPPicLoadingDialog(false);
            return null;
        }
        boolean accept = snap8MPPicTransfer.accept(chunk);
        // A rejected chunk hides the dialog but keeps the transfer. Later chunks are still fed to
        // the same transfer.
        if (!accept) {
            LogUtils.eTag(TAG, "8MP snap accept8MPPicPacket() accept failed");
            showHide8MPPicLoadingDialog(false);
            return null;
        }

        // While parts are still missing, this returns null without hiding the loading dialog, so
        // the dialog stays up until the file completes, fails or is rejected.
        if (!snap8MPPicTransfer.isComplete()) return null;
        LogUtils.dTag(TAG, "8MP snap accept8MPPicPacket() file complete, verify crc");
        byte[] pic = snap8MPPicTransfer.getVerifiedFile();
        // The transfer is single-use. Clearing it here makes any late chunk for the same snapshot
        // take the null branch above, which only logs and hides the dialog.
        snap8MPPicTransfer = null;
        LogUtils.dTag(TAG, "8MP snap accept8MPPicPacket() verified result length=" + (pic == null ? -1 : pic.length));
        if (pic == null) {
            showHide8MPPicLoadingDialog(false);
        }
        return pic;
    }

    @Override
    public void addAimGuideViewBundle(GuideViewFragment.Builder bundle) {
    }

    public void autoFocus() {
        device.advancedSettings.setAutoFocus();
        binding.jiaozhunImgTop.setVisibility(View.VISIBLE);
        // The focus marker is hidden 3000 ms later through uiHandler, whether or not focusing has
        // finished.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                binding.jiaozhunImgTop.setVisibility(View.GONE);
            }
        }, 3000);
    }

    Handler commandTimeOutHandler;

    /**
     * Passed unchanged into the frequent-PIR report.
     */
    long popupWindowTime;

    public void checkFreqPir(int battery) {
        // Only device owners (owner == 1) with a known pir_freq_types are checked. Any other
        // device returns with no dialog.
        if (device == null || device.deviceInfo.pir_freq_types == null || device.deviceInfo.owner != 1) {
            return;
        }
        LogUtils.dTag(TAG, "checkFreqPir() is_freq_pir = " + device.deviceInfo.is_freq_pir + " " + mDevUID + " " + device + " " + CacheDoubleUtils.getInstance().getString(PlayerUtils.getKeyWeek(mDevUID)));
        //支持1_base机型
        if (device.deviceInfo.pir_freq_types.equals("1_base")) {
            //检查本周是否已弹过提示
            if (!"true".equals(CacheDoubleUtils.getInstance().getString(PlayerUtils.getKeyWeek(mDevUID)))) {
                //低于警告阈值时弹出警告弹窗
                if (battery <= getHelper().getIntConfig("freq_pir_battery_warn") && !getHelper().getBooleanConfig(PlayerUtils.getKeyONC(mDevUID), false)) {
                    // 60 * 60 * 24 * 7 = 604800 seconds, so the weekly "true" flag expires after
                    // one week and prompts can resume.
                    CacheDoubleUtils.getInstance().put(PlayerUtils.getKeyWeek(mDevUID), "true", 60 * 60 * 24 * 7);
                    // The ONC flag is saved with no expiry, so the warning dialog appears once per
                    // device UID. After that, a low battery falls through to the info-threshold
                    // check below.
                    getHelper().saveConfig(PlayerUtils.getKeyONC(mDevUID), true);
                    showPIRTipDialog(true);
                } else {
                    //低于提示阈值时弹出提示弹窗
                    if (battery <= getHelper().getIntConfig("freq_pir_battery_info")) {
                        CacheDoubleUtils.getInstance().put(PlayerUtils.getKeyWeek(mDevUID), "true", 60 * 60 * 24 * 7);
                        showPIRTipDialog(false);
                    }
                }
            }
        }
    }

    /**
     * 检查T33 AOV设备BLE打开状态和设备是否流量到期
     */
    public void checkT33AOVBle() {
        // isCheckWifi makes the next call a one-shot skip: the flag is consumed and nothing else
        // is checked.
        if (isCheckWifi) {
            isCheckWifi = false;
            return;
        }
        // isApMode tracks the last seen AP state. Entering AP mode prompts once. Staying in AP
        // mode does nothing. Leaving AP mode shows the no-flow prompt only for an expired device.
        if (!isApMode && UbiaUtil.isAPMode(getContext())) {
            isApMode = true;
            showSetApMode(getString(R.string.main_switched_to_ap_mode));
        } else if (isApMode && UbiaUtil.isAPMode(getContext())) {
        } else if (isApMode && !UbiaUtil.isAPMode(getContext())) {
            isApMode = false;
            if (device.deviceInfo.isExpire) {
                showT33Aov4GNoFlow();
            }
        } else {
            if (!viewModel.checkBlePermission()) {
                if (!device.deviceInfo.isExpire) {
                    if (!viewModel.isHasBluePermission) {
                        showOpenBleWifi(getString(R.string.main_please_enable_bluetooth), true);
                        // Below Android 12 (API S), the location hint is shown only while no
                        // non-empty value is stored for this UID in the "T32_OPEN_BLE" disk cache.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S && "".equals(CacheDiskUtils.getInstance("T32_OPEN_BLE").getString(mDevUID, ""))) {
                            CommToastUtil.showToastLong(getString(R.string.main_please_enable_location_services_to_ensure_bluetooth));
                        }
                    } else {
                        showOpenBleWifi(getString(R.string.main_bluetooth_is_not_turned_on), true);
                    }
                } else { //流量已到期，提示设备在附近时可连接
                    viewModel.playLoadingViewVisibility.setValue(View.VISIBLE);
                    viewModel.showAPModeIsExpireCoverVisibility.setValue(View.GONE);
                    binding.playLoadingView.setText(getString(R.string.pay_flow_has_expired) + "." + getString(R.string.main_if_your_device_is_nearby));
                }
            } else {
                if (device.deviceInfo.isExpire) {
                    viewModel.showAPModeIsExpireCoverVisibility.setValue(View.VISIBLE);
                    viewModel.playLoadingViewVisibility.setValue(View.GONE);
                    if (!BleManager.hasNearbyDevice(device.deviceInfo.UID)) { //没有检测到周围的设备
                        viewModel.playLoadingViewVisibility.setValue(View.VISIBLE);
                        viewModel.showAPModeIsExpireCoverVisibility.setValue(View.GONE);
                        binding.playLoadingView.setText(getString(R.string.pay_flow_has_expired) + "." + getString(R.string.main_if_your_device_is_nearby));
                    } else { //检测到有周围的设备，提示正在打开设备热点
                        viewModel.playLoadingViewVisibility.setValue(View.VISIBLE);
                        viewModel.showAPModeIsExpireCoverVisibility.setValue(View.GONE);
                        binding.playLoadingView.setText(getString(R.string.pay_flow_has_expired) + "." + getString(R.string.play_turning_on_the_devices_hotspot));
                    }
                } else if (!BleManager.hasNearbyDevice(device.deviceInfo.UID)) { // T33没有检测到附近有设备
                    showOpenBleWifi(getString(R.string.main_if_your_device_is_nearby), false);
                }
                //检测到附近的设备时，开始连接设备
                if (BleManager.hasNearbyDevice(device.deviceInfo.UID)) {
                    if (BleManager.btGattStep != 2) { //尚未连接时发起BLE连接
                        viewModel.connectBle();
                        getConnectBleAfterDelay();
                    } else {
                        viewModel.setAPMode(true);
                    }
                }
            }
        }
    }

    @Override
    public void clientFrameInfoCB(int nSID, int avChannel, int streamType, byte[] frameInfo_p, int nFrameInfoSize, byte[] bySEI, int nSEISize, byte[] allData_p, int nTotalSize) {
        // The stream index is updated only for types 0 to 2 from this device's own session, and
        // only when it differs. The debug view is therefore refreshed on a stream switch, not on
        // every frame.
        if (streamType >= 0 && streamType <= 2 && livePlayerManager != null && livePlayerManager.getAutoActualStreamIndex() != streamType && device != null && device.getSid() == nSID) {
            livePlayerManager.updateAutoActualStreamIndex(streamType);
            updateLiveDebugInfoView();
        }

        ParsedFrameInfoCBFrameInfo frameInfo = IOTypeRespHelper.clientFrameInfoCBParseFrameInfo(nSID, avChannel, streamType, frameInfo_p, nFrameInfoSize, bySEI, nSEISize, allData_p, nTotalSize);
        // Battery, online count and charging state are taken only from sensor 0 frames whose
        // values are valid, so frames from other sensors cannot overwrite them.
        if (frameInfo != null && frameInfo.getCamIndex() == DeviceHandleManagerment.SENSOR_INDEX_0 && frameInfo.isValidBatteryOnlineNum()) {
            if (viewModel != null) {
                viewModel.onlineNum = frameInfo.getOnlineNum();
                viewModel.battery = frameInfo.getBattery();
                viewModel.isCharging = frameInfo.isCharging();
            }
            onFrameInfoCallback(frameInfo.getRecordStatus());
        }


        ParsedFrameInfoCBSeiInfo seiInfo = IOTypeRespHelper.clientFrameInfoCBParseSeiInfo(device.deviceInfo, nSID, avChannel, streamType, frameInfo_p, nFrameInfoSize, bySEI, nSEISize, allData_p, nTotalSize);
        if (seiInfo != null) {
            // SEI data is ignored when the frame info could not be parsed, because the GPS check
            // below needs the camera index.
            if (frameInfo == null) {
                return;
            }
            int rssi = seiInfo.getDeviceWifiOr4GSignal();
            // The same raw rssi is mapped with the 4G scale or the Wi-Fi scale, depending on the
            // device's link type.
            if (device.deviceInfo.is4GDevice) {
                device.deviceHandleInfo.setDeviceWifiSignal(DeviceUtil.current4G(rssi));
            } else {
                device.deviceHandleInfo.setDeviceWifiSignal(DeviceUtil.currentWifi(rssi));
            }
            int withGps = seiInfo.getWithGps();
            double latitude = seiInfo.getLatitude();
            double longitude = seiInfo.getLongitude();
            // withGps 1 is accepted from any camera, and withGps 2 only from sensor 0. The stored
            // device fields and the posted event always carry the same three values.
            if (withGps == 1 || (withGps == 2 && frameInfo.getCamIndex() == DeviceHandleManagerment.SENSOR_INDEX_0)) {
                device.deviceInfo.withGps = withGps;
                device.deviceInfo.latitude = latitude;
                device.deviceInfo.longitude = longitude;
                RxBus.getDefault().post(new DecodeLatLngEventBus(withGps, latitude, longitude));
                LogDecoderUtils.dTag(TAG, "withGps = " + withGps + " latitude=" + latitude + " longitude=" + longitude);
            }
        }
    }

    /**
     * Both registrations are cleared, so neither the touch-move callback nor the frame-info
     * callback keeps calling into this fragment afterwards.
     */
    public void deInitCallback(){
        LiveViewTouchMoveCallBackInterface_Manager.getInstance().setmCallback(null);
        P4P_clientFrameInfoCB_Interface_Manager.getInstance().removeCallback(this);
    }

}
