/*
 * Connects the app to one device through the p4p client and turns the device's login reply into
 * fields on a shared DeviceInfo. setData must supply the DeviceInfo and DeviceHandleInfo first,
 * because startClient, stopClient and both callbacks dereference them. startClient marks the
 * handle connected, registers this object with DeviceStateCallbackInterface_Manager and starts a
 * ThreadConnectV2 with one to three channels. When the device reports back,
 * DeviceInfoCallbackInterface decodes the payload at fixed offsets, marks the connection
 * successful and posts a sticky PlayerEventClientLoginCB on RxBus, while
 * DeviceStateCallbackInterface forwards status changes. stopClient clears the flags, stops live
 * video, calls p4p_client_stop, resets the sid and unregisters.
 */
package com.cysatec.deviceHandle;

import cn.sylato.UbiaApplication;
import cn.sylato.bean.DeviceInfo;
import cn.sylato.mv.data.busevent.PlayerEventClientLoginCB;
import cn.sylato.mv.data.busevent.PlayerEventClientStatusCB;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.util.ByteUtil;
import cn.sylato.util.SharedPreferencesMaganger;
import cn.sylato.util.StringUtils;

import com.cysatec.bean.AdvancedSettings;
import com.cysatec.interfaceManager.DeviceStateCallbackInterface;
import com.cysatec.interfaceManager.DeviceStateCallbackInterface_Manager;
import com.blankj.utilcode.util.LogUtils;
import com.sylato.IOTC.Packet;
import com.sylato.p4p.UBICAPIs;

public class DeviceConnectManager implements DeviceStateCallbackInterface {
    /**
     * Class name plus the identity hash in hex, so log lines from different instances can be told
     * apart.
     */
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());

    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile DeviceConnectManager instance = null;

    /**
     * Set only through setData and shared with ThreadConnectV2, which receives this same object in
     * startClient.
     */
    private DeviceHandleInfo deviceHandleInfo;
    private AdvancedSettings advancedSettings;
    private DeviceInfo deviceInfo;
    private ThreadConnectV2 threadConnect;

    private LivePlayerManager livePlayerManager;

    /**
     * The overloads fill in the device's stored viewPassword and onlyStartServer=false as
     * defaults.
     */
    public void startClient() {
        startClient(deviceInfo.viewPassword, false);
    }

    public void startClient(String viewPassword) {
        startClient(viewPassword, false);
    }

    public void startClient(boolean onlyStartServer) {
        startClient(deviceInfo.viewPassword, onlyStartServer);
    }

    public void startClient(String viewPassword, boolean onlyStartServer) {
        // The guard checks only isConnectSuccess, so a call made before the login callback has
        // arrived goes through this branch again and starts another connect thread.
        if (!deviceHandleInfo.isConnectSuccess()) {
            LogUtils.dTag(TAG, "startClient() !isConnectSuccess  开始连接...  uid:" + deviceInfo.UID + ",isConnect=" + deviceHandleInfo.isConnected());
            deviceHandleInfo.setConnected(true);
            deviceHandleInfo.setStreamIndex(deviceInfo.getStreamIndex());
            deviceHandleInfo.setUid(deviceInfo.UID);
            deviceHandleInfo.setLoginPwd(viewPassword);
            // Registration comes before the thread starts, so DeviceInfoCallbackInterface and
            // DeviceStateCallbackInterface can be delivered as soon as the connection reports
            // back.
            DeviceStateCallbackInterface_Manager.getInstance().addCallback(this);

            // 按摄像头传感器数量确定通道数
            int channelCount = 1;
            // The first matching check wins: three sensors give 3 channels, otherwise two cameras
            // give 2, otherwise 1.
            if (DeviceUtil.is3CameraSensor(deviceInfo)) {
                channelCount = 3;
            } else if (DeviceUtil.is2Camera(deviceInfo)) {
                channelCount = 2;
            }
            threadConnect = new ThreadConnectV2(0, channelCount, onlyStartServer);
            threadConnect.setDeviceHandleInfo(deviceHandleInfo);
            threadConnect.setDeviceInfo(deviceInfo);
            threadConnect.start();
            // Every start adds one, including the first, so a first start from 0 leaves 1.
            deviceHandleInfo.setReconnectionNumber(deviceHandleInfo.getReconnectionNumber() + 1);//重连次数

        } else {
            LogUtils.dTag(TAG, "startClient() isConnectSuccess  当前是已连接状态，不必再调 UBICAPIs.p4p_client_start()");
        }

    }

    private DeviceConnectManager() {
    }

    public static DeviceConnectManager getInstance() {
        // The unsynchronized check skips the lock once the instance exists; the second check
        // inside the lock stops two threads that both saw null from building two instances.
        if (instance == null) {
            synchronized (DeviceConnectManager.class) {
                if (instance == null) {
                    instance = new DeviceConnectManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void DeviceInfoCallbackInterface(String did, byte[] data) {

        LogUtils.dTag(TAG, "DeviceInfoCallbackInterface: did=" + did);
        // Reports for any other device id are ignored.
        if (!did.equals(deviceHandleInfo.getUid())) {
            return;
        }

        // An all-zero payload is treated as having no information, so nothing is parsed and
        // connect success stays unset.
        if (ByteUtil.isAllZero(data)) {
            LogUtils.eTag(TAG, "DeviceInfoCallbackInterface() P4P登录回调设备信息无效：deviceInfo is all zero  return");
            return;
        }
        // All multi-byte fields are little-endian. The three 32-bit feature masks sit at offsets
        // 96, 88 and 92.
        long function = Packet.byteArrayToInt_Little(data, 96);
        int function1 = Packet.byteArrayToInt_Little(data, 88);
        int function2 = Packet.byteArrayToInt_Little(data, 92);

        LogUtils.dTag(TAG, "DeviceInfoCallbackInterface: function=" + function);
        // A mask with its top bit set reads as a negative int. Reading bytes 99 down to 96 as hex
        // restores the unsigned value: bytes 00 00 00 80 give -2147483648 as an int, then
        // "80000000", then 2147483648.
        if (function < 0) {
            // 按无符号32位重新解析
            byte[] func = new byte[4];
            System.arraycopy(data, 96, func, 0, 4);
            StringBuilder builder = new StringBuilder();
            for (int i = 3; i >= 0; i--) {
                builder.append(String.format("%02x", func[i]));
            }
            function = Long.parseLong(builder.toString(), 16);
            DeviceUtil.getFunction(deviceInfo, function);
        } else {
            DeviceUtil.getFunction(deviceInfo, function);
        }

        // Success is set before the field parsing below, so an exception there still leaves the
        // connection marked successful.
        deviceHandleInfo.setConnectSuccess(true);
        LogUtils.dTag(TAG, "function:" + function + ",function1:" + function1);
        DeviceUtil.getExFunction1(deviceInfo, function1);
        DeviceUtil.getExFunction2(deviceInfo, function2);

        try {
            deviceHandleInfo.setConnected(true);
            deviceInfo.imageSize = data[1];
            deviceInfo.lightstatus = data[22];
            deviceInfo.lockStatus = data[23];
            deviceInfo.lightmode = data[24];
            deviceInfo.deviceType = data[25];
            LogUtils.dTag(TAG, "deviceType = " + deviceInfo.deviceType + " imageSize = " + deviceInfo.imageSize);
            deviceInfo.modelType = deviceInfo.deviceType;
            deviceInfo.is4GDevice = DeviceUtil.is4GDevice(deviceInfo);
            // incar is derived from the device type only while it is 0, so a value that is already
            // set is kept.
            if (deviceInfo.incar == 0) {
                int deviceType = deviceInfo.deviceType;
                deviceInfo.incar = deviceType == 19 ? 1 : 0;
            }
            int devType = deviceInfo.deviceType;
            deviceInfo.isLongPowerDevice = devType == 4 || devType == 13 || devType == 16
                    || devType == 19 || devType == 30 || devType == 46 || devType == 63;
            // & 0xFFFF reads the short as unsigned: bytes FE FF give 65534 instead of -2.
            deviceInfo.modelNum = Packet.byteArrayToShort_Little(data, 4) & 0xFFFF;
            deviceInfo.hardware_pkg = Packet.byteArrayToShort_Little(data, 6) & 0xFFFF;
            deviceInfo.dev_func = function;
            deviceInfo.dev_ex_func_1 = function1;
            deviceInfo.dev_ex_func_2 = function2;

            deviceInfo.fullFwVer = Packet.byteArrayToInt_Little(data, 308);
            // The version string is modelNum followed by whatever DeviceUtil.getVersion returns,
            // so splitting on dots yields modelNum first.
            deviceInfo.firmwareVersion = deviceInfo.modelNum + "." + DeviceUtil.getVersion(deviceInfo.fullFwVer);
            String[] versionParts = deviceInfo.firmwareVersion.split("\\.");
            deviceInfo.isVRDevice = data[331] == 0x02 || deviceInfo.hardware_pkg == 52;
            SharedPreferencesMaganger.setDevicePkg(UbiaApplication.context, deviceHandleInfo.getUid(), deviceInfo.hardware_pkg);
            deviceInfo.fwVer = Integer.parseInt(versionParts[1]) << 16 | Integer.parseInt(versionParts[2]) << 8 | Integer.parseInt(versionParts[3]);
            deviceInfo.fwVer4G = Packet.byteArrayToInt_Little(data, 312);
            // The 24 bytes at offset 26 are kept only as a local ICCID string, which goes into the
            // login event.
            byte[] iccidBytes = new byte[24];
            System.arraycopy(data, 26, iccidBytes, 0, 24);
            byte[] model = new byte[16];
            System.arraycopy(data, 50, model, 0, 16);
            deviceInfo.model = ByteUtil.getString(model);
            byte[] vendor = new byte[16];
            System.arraycopy(data, 66, vendor, 0, 16);
            deviceInfo.vendor = ByteUtil.getString(vendor);
            deviceInfo.evMode = data[82];
            deviceInfo.alexaActivated = data[83];
            deviceInfo.sleepMode = data[84];
            deviceInfo.noAuth4G = data[85];
            String iccid = ByteUtil.getString(iccidBytes);
            deviceInfo.mcuVer = Packet.byteArrayToShort_Little(data, 316);
            deviceInfo.ubootVer = Packet.byteArrayToShort_Little(data, 318);
            deviceInfo.kernelVer = Packet.byteArrayToShort_Little(data, 320);
            deviceInfo.rootfsVer = Packet.byteArrayToShort_Little(data, 322);

            //设备的IP地址 不是上网IP
            deviceInfo.localipaddr = Packet.byteArrayToInt_Little(data, 324);
            deviceInfo.speedLevel = data[328];
            deviceInfo.TfCardIn = data[330];
            deviceInfo.vrexttype = data[331];

            LogUtils.dTag(TAG, "vrexttype = " + deviceInfo.vrexttype);
            // Raw values 5 and 6 are both stored as 4. Any other byte is stored as it is, sign
            // included.
            deviceInfo.ptztype = (data[332] == 5 || data[332] == 6) ? 4 : data[332];
            deviceInfo.uconmode = data[333];
            deviceInfo.recmode = data[334];
            deviceInfo.recduration = data[335];
            // Integer division: a raw 125 stores 12.
            deviceInfo.usAfLensZoomMax = Packet.byteArrayToShort_Little(data, 336) / 10;
            deviceInfo.usAfLensZoomCur = Packet.byteArrayToShort_Little(data, 338);
            deviceInfo.picSize = data[340];
            // The byte is signed, so 256 is added to read it as unsigned: 0xC8 reads as -56 and
            // becomes 200.
            if (deviceInfo.picSize < 0) {
                deviceInfo.picSize += 256;
            }
            deviceInfo.current_light_mode = data[341];
            deviceInfo.private_mode = data[342];
            LogUtils.dTag(TAG, "DeviceInfoCallbackInterface() private_mode=" + deviceInfo.private_mode);
            deviceInfo.need_format = data[343];
            // Float division keeps the fraction: a raw 15 gives 1.5.
            deviceInfo.usAfLensZoomLongFocusShotestRate = data[344] / 10f;
            deviceInfo.sd_is_full = data[348];
            deviceInfo.sim_index = data[351];
            deviceInfo.no_usim = data[352];
            byte[] macTemp = new byte[6];
            System.arraycopy(data, 10, macTemp, 0, 6);
            boolean allZero = ByteUtil.isAllZero(macTemp);
            // Six zero bytes at offset 10 leave mac untouched, so any earlier value survives.
            if (!allZero) {
                //格式化mac
                // Each byte is formatted as two unsigned hex digits, so (byte)0xA4 gives "a4"
                // and 0x05 gives "05".
                deviceInfo.mac = String.format("%02x:%02x:%02x:%02x:%02x:%02x", data[10], data[11], data[12], data[13], data[14], data[15]);
            }

            if (!StringUtils.isEmpty(deviceInfo.mac)) {
                String[] mac = deviceInfo.mac.split(":");
                for (String macPart : mac) {
                    macPart.length();
                }

            }

            // The low byte of the little-endian int is printed first, so bytes b0 b1 b2 b3 at
            // offsets 324 to 327 give the string "b0.b1.b2.b3", in packet order.
            byte[] ip = new byte[4];
            ip[3] = (byte) deviceInfo.localipaddr;
            ip[2] = (byte) (deviceInfo.localipaddr >>> 8);
            ip[1] = (byte) (deviceInfo.localipaddr >>> 16);
            ip[0] = (byte) (deviceInfo.localipaddr >>> 24);
            deviceInfo.ip = (ip[3] & 0xff) + "." + (ip[2] & 0xff) + "." + (ip[1] & 0xff) + "." + (ip[0] & 0xff);

            LogUtils.dTag(TAG, "DeviceInfo " + deviceInfo.toString());
            long nowTime = System.currentTimeMillis();
            // Login events are posted at most once per 1000 ms. Because lastLoginCallBackTime
            // starts at 0, the first one always passes.
            if (nowTime - deviceHandleInfo.getLastLoginCallBackTime() > 1000) {
                RxBus.getDefault().postSticky(new PlayerEventClientLoginCB(did, deviceInfo.function, deviceInfo.ex_function_1, iccid));
                deviceHandleInfo.setLastLoginCallBackTime(nowTime);
            }
        } catch (Exception e) {
            // On any parse failure the event is still posted, without the throttle and with the
            // ICCID already held in deviceInfo rather than the one just read.
            RxBus.getDefault().postSticky(new PlayerEventClientLoginCB(did, deviceInfo.function, deviceInfo.ex_function_1, deviceInfo.iccid));
            e.printStackTrace();
        }
    }

    @Override
    public void DeviceStateCallbackInterface(String did, int avChannel, int infoType, int infoCode) {
        LogUtils.dTag(TAG, "DeviceStateCallbackInterface: did=" + did + " sid=" + avChannel + " state=" + infoType);

        if (!did.equals(deviceHandleInfo.getUid())) {
            return;
        }

        // Info types 1 and 2 are dropped. Every other type from this device is posted as a sticky
        // status event.
        if (infoType == 1 || infoType == 2) {
            return;
        }

        RxBus.getDefault().postSticky(new PlayerEventClientStatusCB(did, avChannel, infoType, infoCode));

    }

    /**
     * Must be called before any start, stop or callback, since all of them read these two fields.
     */
    public void setData(DeviceInfo deviceInfo, DeviceHandleInfo deviceHandleInfo) {
        this.deviceInfo = deviceInfo;
        this.deviceHandleInfo = deviceHandleInfo;
    }

    public void setLivePlayerManager(LivePlayerManager livePlayerManager) {
        this.livePlayerManager = livePlayerManager;
    }

    /**
     * Does nothing unless the handle is marked connected, so calling it twice is harmless.
     */
    public void stopClient() {
        if (deviceHandleInfo.isConnected()) {
            // The flags are cleared first so that a later startClient passes its isConnectSuccess
            // guard and connects again.
            deviceHandleInfo.setConnectSuccess(false);
            deviceHandleInfo.setConnected(false);
            deviceHandleInfo.setCorrectFrameData(false);
            LogUtils.dTag(TAG, "stopClient() 真的调停止连接... real call p4p_client_stop  nickName=" + deviceInfo.nickName + " uid=" + deviceHandleInfo.getUid());
            if (livePlayerManager != null) {
                livePlayerManager.stopVideo("DeviceConnectManager#stopClient()");
            }
            // The stop call needs the current sid, so the sid is reset to 0 only afterwards.
            // setSid also copies the 0 into the handle's AdvancedSettings.
            UBICAPIs.p4p_client_stop(deviceHandleInfo.getUid(), deviceHandleInfo.getSid());
            deviceHandleInfo.setSid(0);
            // Unregistering last means callbacks that arrive during the stop still reach this
            // object, but the uid check and the cleared flags govern what they do.
            DeviceStateCallbackInterface_Manager.getInstance().removeCallback(this);
        }
    }

}
