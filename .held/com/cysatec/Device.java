package com.cysatec;

import android.content.Context;

import cn.sylato.bean.BoxBell;
import cn.sylato.bean.DeviceInfo;
import cn.sylato.bean.ZjInfoBean;

import com.cysatec.bean.AdvancedSettings;
import com.cysatec.deviceHandle.DeviceConnectManager;
import com.cysatec.deviceHandle.DeviceHandleInfo;
import com.cysatec.deviceHandle.DeviceUtil;
import com.cysatec.deviceHandle.RelayDeviceConnectManager;

import java.util.ArrayList;
import java.util.List;

/**
 * One camera or relay router as the screens use it: what the account and the camera say about it
 * (deviceInfo), its settings (advancedSettings) and the state of its P2P link (deviceHandleInfo).
 * A device made for a relay flow keeps its own RelayDeviceConnectManager; the others share the
 * DeviceConnectManager singleton, which drives one device at a time.
 */
public class Device {
    /** Bluetooth kinds: a plain (classic) scan result, or a camera that takes a GATT connection. */
    public static final int BLE_TYPE_NUMOL = 0;
    public static final int BLE_TYPE_GATT = 1;
    /** zjType of a device that came with an LY child list. */
    public static final int ZJ_TYPE_LY = 1;

    public DeviceInfo deviceInfo;
    public AdvancedSettings advancedSettings;
    public DeviceHandleInfo deviceHandleInfo;
    public ZjInfoBean zjInfo;
    public boolean isZjDevice;
    public int zjType;
    public int bleType = BLE_TYPE_NUMOL;
    /** Raised while the user drags the PTZ zoom scale. */
    public boolean isSeekScale;
    /** A router's cameras, as its camera list reply named them. */
    public List<BoxBell> boxBellList = new ArrayList<>();

    private final boolean relay;
    private RelayDeviceConnectManager relayConnectManager;

    public Device(Context context) {
        this(context, null, null, false);
    }

    public Device(String uid, Context context) {
        this(context, uid, null, false);
    }

    public Device(Context context, String uid, String viewPassword) {
        this(context, uid, viewPassword, false);
    }

    /**
     * @param relay true for a device reached in a relay (router) flow; it gets its own connect
     *              manager so that a router and its cameras can be linked at the same time
     */
    public Device(Context context, String uid, String viewPassword, boolean relay) {
        this.relay = relay;
        deviceInfo = new DeviceInfo();
        deviceInfo.UID = uid;
        deviceInfo.viewPassword = viewPassword;
        deviceHandleInfo = new DeviceHandleInfo();
        deviceHandleInfo.setUid(uid);
        advancedSettings = deviceHandleInfo.getAdvancedSettings();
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

    public boolean isConnected() {
        return deviceHandleInfo.isConnected();
    }

    public boolean isConnectSuccess() {
        return deviceHandleInfo.isConnectSuccess();
    }

    public boolean isOnFirstFrame() {
        return deviceHandleInfo.isOnFirstFrame();
    }

    public void setIsOnFirstFrame(boolean onFirstFrame) {
        deviceHandleInfo.setIsOnFirstFrame(onFirstFrame);
    }

    public int getReconnectionNumber() {
        return deviceHandleInfo.getReconnectionNumber();
    }

    public void setReconnectionNumber(int reconnectionNumber) {
        deviceHandleInfo.setReconnectionNumber(reconnectionNumber);
    }

    /** Logs in with the stored view password, asking for video and audio as given. */
    public void startClient(boolean videoOn, boolean audioOn) {
        deviceHandleInfo.setVideoOn(videoOn);
        deviceHandleInfo.setAudioOn(audioOn);
        startClient(deviceInfo.viewPassword);
    }

    public void startClient(String viewPassword) {
        advancedSettings = deviceHandleInfo.getAdvancedSettings();
        if (relay) {
            if (relayConnectManager == null) {
                relayConnectManager = new RelayDeviceConnectManager(this);
            }
            relayConnectManager.startClient(viewPassword, 0, 1);
        } else {
            DeviceConnectManager manager = DeviceConnectManager.getInstance();
            manager.setData(deviceInfo, deviceHandleInfo);
            manager.startClient(viewPassword);
        }
    }

    public void stopClient() {
        if (relay) {
            if (relayConnectManager != null) {
                relayConnectManager.stopClient();
            }
        } else {
            DeviceConnectManager manager = DeviceConnectManager.getInstance();
            manager.setData(deviceInfo, deviceHandleInfo);
            manager.stopClient();
        }
    }

    /** Drops the link and logs in again. */
    public void reConnect(boolean videoOn, boolean audioOn) {
        stopClient();
        startClient(videoOn, audioOn);
    }

    /** As above; resetCount starts the reconnection count again. */
    public void reConnect(boolean videoOn, boolean audioOn, boolean resetCount) {
        if (resetCount) {
            deviceHandleInfo.setReconnectionNumber(0);
        }
        reConnect(videoOn, audioOn);
    }

    /** Takes the function bits the server or the camera reported. */
    public void getFunction(long function) {
        deviceInfo.dev_func = function;
        DeviceUtil.getFunction(deviceInfo, function);
    }

    public void getExFunction1(int exFunction1) {
        deviceInfo.dev_ex_func_1 = exFunction1;
        DeviceUtil.getExFunction1(deviceInfo, exFunction1);
    }

    public boolean isLiveAudioMute() {
        return deviceHandleInfo.isLiveAudioMute();
    }

    public void setLiveAudioMute(boolean mute) {
        deviceHandleInfo.setLiveAudioMute(mute);
    }

    public boolean isPlaybackAudioMute() {
        return deviceHandleInfo.isPlaybackAudioMute();
    }

    public void setPlaybackAudioMute(boolean mute) {
        deviceHandleInfo.setPlaybackAudioMute(mute);
    }

    public int getWifiSignal() {
        return deviceHandleInfo.getDeviceWifiSignal();
    }

    /** Voice changer for talk: 0 off, 1 and 2 the two pitches. */
    public void changeSound(int soundTouchType) {
        deviceHandleInfo.setSoundTouchType(soundTouchType);
    }
}
