package com.cysatec;

import android.content.Context;

import cn.sylato.bean.BoxBell;
import cn.sylato.bean.DeviceInfo;
import cn.sylato.bean.ZjInfoBean;

import com.cysatec.bean.AdvancedSettings;
import com.cysatec.deviceHandle.DeviceConnectManager;
import com.cysatec.deviceHandle.DeviceHandleInfo;
import com.cysatec.deviceHandle.DeviceUtil;
import com.sylato.IOTC.AVIOCTRLDEFs;
import com.sylato.IOTC.Packet;
import com.sylato.p4p.UBICAPIs;

import net.surina.soundtouch.SoundTouch;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * One camera or relay router of the account: what the app knows of it (deviceInfo, zjInfo for a
 * relay router), its settings read from the camera (advancedSettings) and its P2P link
 * (deviceHandleInfo), which startClient and stopClient open and close through
 * DeviceConnectManager.
 */
public class Device {
    /** Found by a BLE advert for a class of devices (sub-type 1). */
    public static final int BLE_TYPE_NUMOL = 1;
    /** Found by a BLE advert of one device, which takes a GATT link (sub-type 2). */
    public static final int BLE_TYPE_GATT = 2;
    /** Relay router of the LY kind. */
    public static final int ZJ_TYPE_LY = 1;

    public DeviceInfo deviceInfo = new DeviceInfo();
    public ZjInfoBean zjInfo;
    public AdvancedSettings advancedSettings;
    public DeviceHandleInfo deviceHandleInfo = new DeviceHandleInfo();
    public List<BoxBell> boxBellList = new ArrayList<>();
    public boolean isZjDevice;
    public int zjType;
    public int bleType;
    /** True while a zoom or pan scale is being dragged. */
    public boolean isSeekScale;

    private final Context context;

    public Device(Context context) {
        this.context = context;
        advancedSettings = new AdvancedSettings(this);
        deviceHandleInfo.setAdvancedSettings(advancedSettings);
    }

    public Device(Context context, String uid, String viewPassword) {
        this(context);
        setUid(uid);
        deviceInfo.viewPassword = viewPassword;
        deviceHandleInfo.setLoginPwd(viewPassword);
    }

    public Device(Context context, String uid, String viewPassword, boolean isBox) {
        this(context, uid, viewPassword);
        deviceHandleInfo.setBox(isBox);
    }

    public Device(String uid, Context context) {
        this(context);
        setUid(uid);
    }

    public Context getContext() {
        return context;
    }

    public String getUid() {
        return deviceInfo.UID;
    }

    public void setUid(String uid) {
        deviceInfo.UID = uid;
        deviceHandleInfo.setUid(uid);
    }

    public int getSid() {
        return deviceHandleInfo.getSid();
    }

    /** Logs in with this password (the stored view password is kept). */
    public void startClient(String loginPwd) {
        connect(loginPwd, false);
    }

    /** Logs in with the stored view password, with the camera's audio and video on or off. */
    public void startClient(boolean isAudioOn, boolean isVideoOn) {
        deviceHandleInfo.setAudioOn(isAudioOn);
        deviceHandleInfo.setVideoOn(isVideoOn);
        connect(deviceInfo.viewPassword, false);
    }

    private void connect(String loginPwd, boolean isAutoReconnect) {
        DeviceConnectManager manager = DeviceConnectManager.getInstance();
        manager.setData(deviceInfo, deviceHandleInfo);
        manager.startClient(loginPwd, isAutoReconnect);
    }

    public void stopClient() {
        DeviceConnectManager manager = DeviceConnectManager.getInstance();
        manager.setData(deviceInfo, deviceHandleInfo);
        manager.stopClient();
    }

    public void reConnect(boolean isAudioOn, boolean isVideoOn) {
        reConnect(isAudioOn, isVideoOn, false);
    }

    /**
     * Closes the link and logs in again. An automatic reconnect keeps the session's first start
     * time.
     */
    public void reConnect(boolean isAudioOn, boolean isVideoOn, boolean isAutoReconnect) {
        stopClient();
        deviceHandleInfo.setAudioOn(isAudioOn);
        deviceHandleInfo.setVideoOn(isVideoOn);
        connect(deviceInfo.viewPassword, isAutoReconnect);
    }

    public boolean isConnected() {
        return deviceHandleInfo.isConnected();
    }

    public boolean isConnectSuccess() {
        return deviceHandleInfo.isConnectSuccess();
    }

    public int getReconnectionNumber() {
        return deviceHandleInfo.getReconnectionNumber();
    }

    public void setReconnectionNumber(int reconnectionNumber) {
        deviceHandleInfo.setReconnectionNumber(reconnectionNumber);
    }

    public boolean isOnFirstFrame() {
        return deviceHandleInfo.isOnFirstFrame();
    }

    public void setIsOnFirstFrame(boolean onFirstFrame) {
        deviceHandleInfo.setIsOnFirstFrame(onFirstFrame);
    }

    public boolean isLiveAudioMute() {
        return deviceHandleInfo.isLiveAudioMute();
    }

    public void setLiveAudioMute(boolean liveAudioMute) {
        deviceHandleInfo.setLiveAudioMute(liveAudioMute);
    }

    public boolean isPlaybackAudioMute() {
        return deviceHandleInfo.isPlaybackAudioMute();
    }

    public void setPlaybackAudioMute(boolean playbackAudioMute) {
        deviceHandleInfo.setPlaybackAudioMute(playbackAudioMute);
    }

    public int getWifiSignal() {
        return deviceHandleInfo.getDeviceWifiSignal();
    }

    /** Talk voice: 0 as is, 1 higher, 2 lower; applied at once while talking. */
    public void changeSound(int soundTouchType) {
        deviceHandleInfo.setSoundTouchType(soundTouchType);
        SoundTouch soundTouch = deviceHandleInfo.getSoundTouch();
        if (soundTouch == null) {
            return;
        }
        switch (soundTouchType) {
            case 1:
                soundTouch.setPitchSemiTones(SoundTouch.PITCH_UP);
                break;
            case 2:
                soundTouch.setPitchSemiTones(SoundTouch.PITCH_DOWN);
                break;
            default:
                soundTouch.setPitchSemiTones(0);
                break;
        }
    }

    public void getFunction(long function) {
        DeviceUtil.getFunction(deviceInfo, function);
    }

    public void getExFunction1(int exFunction1) {
        DeviceUtil.getExFunction1(deviceInfo, exFunction1);
    }

    public void getExFunction1(List<Integer> exFunction1) {
        DeviceUtil.getExFunction1(deviceInfo, exFunction1);
    }

    /**
     * Tells the camera, once it is added, the account's zone and its SIM card: zone id (4),
     * ICCID (24).
     */
    public void submitTicket(int zoneId, String iccid) {
        byte[] data = new byte[28];
        System.arraycopy(Packet.intToByteArray_Little(zoneId), 0, data, 0, 4);
        if (iccid != null) {
            byte[] iccidBytes = iccid.getBytes(StandardCharsets.UTF_8);
            System.arraycopy(iccidBytes, 0, data, 4, Math.min(iccidBytes.length, 24));
        }
        UBICAPIs.p4p_client_send_ioctrl(getSid(), 0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SUBMIT_TICKET_REQ, data, data.length);
    }
}
