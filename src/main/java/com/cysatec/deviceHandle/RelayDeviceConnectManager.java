/*
 * Runs one device's relay connection. startClient marks the shared DeviceHandleInfo as connecting,
 * registers this object with the callback manager and starts a ThreadConnectV2 worker. The manager
 * then calls back here; each callback is filtered by UID. The info callback decodes a fixed-offset
 * little-endian record into DeviceInfo and posts a sticky login event, and the state callback
 * forwards status events. stopClient clears the flags, calls p4p_client_stop with the stored sid
 * and unregisters. deviceInfo and deviceHandleInfo are the same objects the Device holds, so every
 * change here is seen through that Device.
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

import com.cysatec.Device;
import com.cysatec.interfaceManager.DeviceStateCallbackInterface;
import com.cysatec.interfaceManager.DeviceStateCallbackInterface_Manager;
import com.blankj.utilcode.util.LogUtils;
import com.sylato.IOTC.Packet;
import com.sylato.p4p.UBICAPIs;

public class RelayDeviceConnectManager implements DeviceStateCallbackInterface {

    /**
     * The identity hash keeps log lines from several managers for different devices apart.
     */
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());

    /**
     * Only the offsets 88 to 99, read before the try, must be present. A payload of 100 to 348
     * bytes passes this check, but a later read past its end throws inside the try and ends in the
     * catch branch.
     */
    private static final int DEVICE_FUNC_END = 100;

    private ThreadConnectV2 threadConnect;
    private final Device device;
    private DeviceInfo deviceInfo;
    private DeviceHandleInfo deviceHandleInfo;

    /**
     * Logs in with the device's stored view password.
     */
    public void startClient(int serviceType, int serviceParam) {
        startClient(deviceInfo.viewPassword, serviceType, serviceParam);
    }

    /**
     * The guard is isConnectSuccess, which only the info callback sets, not isConnected. A second
     * call made before device info arrives therefore registers again and starts another worker.
     */
    public void startClient(String loginPwd, int serviceType, int serviceParam) {
        //第一次连接或关闭视频后又再打开视频
        if(!deviceHandleInfo.isConnectSuccess()){

            LogUtils.dTag(TAG, "startClient() !isConnectSuccess  开始连接..."
                    + " nickName=" + deviceInfo.nickName
                    + "  uid:" + deviceInfo.UID + ",isConnect=" + deviceHandleInfo.isConnected()
                    + " viewId=" + serviceType + " viewNum=" + serviceParam);

            // isConnected is set before the thread starts, so stopClient, which checks it, can
            // tear the attempt down before any info arrives.
            deviceHandleInfo.setConnected(true);
            deviceHandleInfo.setStreamIndex(deviceInfo.getStreamIndex());
            deviceHandleInfo.setUid(deviceInfo.UID);
            deviceHandleInfo.setLoginPwd(loginPwd);
            deviceHandleInfo.setVideoOn(true);
            deviceHandleInfo.setAudioOn(true);

            // Registering before start() lets callbacks raised by the new connection reach this
            // instance.
            DeviceStateCallbackInterface_Manager.getInstance().addCallback(this);
            threadConnect = new ThreadConnectV2(serviceType, serviceParam);
            threadConnect.setDeviceHandleInfo(deviceHandleInfo);
            threadConnect.setDeviceInfo(deviceInfo);
            threadConnect.start();
            // Counts each start attempt; nothing here resets it.
            deviceHandleInfo.setReconnectionNumber(deviceHandleInfo.getReconnectionNumber() + 1);

        }else {
            LogUtils.dTag(TAG, "startClient() isConnectSuccess  当前是已连接状态，不必再调 UBICAPIs.p4p_client_start()"
                    + " nickName=" + deviceInfo.nickName);
        }
    }

    public RelayDeviceConnectManager(Device device){
        this.device = device;
        this.deviceInfo = device.deviceInfo;
        this.deviceHandleInfo = device.deviceHandleInfo;
    }
    @Override
    public void DeviceInfoCallbackInterface(String uid, byte[] data) {
        LogUtils.dTag(TAG, "DeviceInfoCallbackInterface: did=" + uid + " deviceHandleInfo.getUid()=" + deviceHandleInfo.getUid() +" nickName=" + deviceInfo.nickName);
        // The callback manager is shared by all devices, so events for other UIDs are ignored.
        if (uid.equals(deviceHandleInfo.getUid())) {
            if (data == null || data.length < DEVICE_FUNC_END) {
                LogUtils.dTag(TAG, "DeviceInfoCallbackInterface: invalid data length="
                        + (data == null ? -1 : data.length));
                return;
            }

            int dev_ex_func_1 = Packet.byteArrayToInt_Little(data, 88);
            int dev_ex_func_2 = Packet.byteArrayToInt_Little(data, 92);
            long dev_func =  Packet.byteArrayToInt_Little(data, 96);
            LogUtils.dTag(TAG, "DeviceInfoCallbackInterface: function=" + dev_func);
            // A negative int means the top bit was set. The four bytes are rebuilt as unsigned
            // big-endian hex: bytes 01 00 00 80 give "80000001", which is 2147483649.
            if (dev_func<0){
                byte[] funcData = new byte[4];
                System.arraycopy(data, 96, funcData, 0, 4);

                StringBuilder funcStr = new StringBuilder();
                for (int i = 3; i>=0 ; i--) {
                    funcStr.append(String.format("%02x",funcData[i]));
                }
                dev_func =  Long.parseLong(funcStr.toString(),16);
                DeviceUtil.getFunction(deviceInfo, dev_func);
            }else {
                DeviceUtil.getFunction(deviceInfo, dev_func);
            }
            // Success is set before the record is parsed, so a parse failure below still makes
            // later startClient calls no-ops.
            deviceHandleInfo.setConnectSuccess(true);
            LogUtils.dTag(TAG, "function:" + dev_func + ",function1:" + dev_ex_func_1);
            DeviceUtil.getExFunction1(deviceInfo, dev_ex_func_1);
            DeviceUtil.getExFunction2(deviceInfo, dev_ex_func_2);

            try {
                deviceHandleInfo.setConnected(true);

                deviceInfo.imageSize =data[1];
                deviceInfo.lightstatus =data[22];
                deviceInfo.lockStatus =data[23];
                deviceInfo.lightmode = data[24];
                deviceInfo.deviceType = data[25];
                LogUtils.dTag(TAG, "deviceType = " + deviceInfo.deviceType);
                // modelType keeps the raw reported type, and is4GDevice is computed before the
                // merging below changes deviceType.
                deviceInfo.modelType = deviceInfo.deviceType ;
                deviceInfo.is4GDevice = DeviceUtil.is4GDevice(deviceInfo);

                //将上报的设备类型归并为对应的类型
                if(deviceInfo.deviceType == 6) deviceInfo.deviceType = 4;
                if (deviceInfo.deviceType == 14) deviceInfo.deviceType = 13;
                if (deviceInfo.deviceType == 7) deviceInfo.deviceType = 5;
                if (deviceInfo.deviceType == 15) deviceInfo.deviceType = 16;

                // incar is only derived when it is still 0, using the merged type.
                if ( deviceInfo.incar == 0) {
                    deviceInfo.incar = (deviceInfo.deviceType == 19) ? 1 : 0;
                }
                //长供电设备类型
                deviceInfo.isLongPowerDevice = (deviceInfo.deviceType ==   4 ||
                        deviceInfo.deviceType ==  13 ||
                        deviceInfo.deviceType ==  16 ||
                        deviceInfo.deviceType ==  19 ||
                        deviceInfo.deviceType ==  30 ||
                        deviceInfo.deviceType ==  46 ||
                        deviceInfo.deviceType ==  63);
                // Masking makes the 16-bit value unsigned, so a short of -1 becomes 65535.
                deviceInfo.modelNum = Packet.byteArrayToShort_Little(data, 4)&0xffff;
                deviceInfo.hardware_pkg = Packet.byteArrayToShort_Little(data, 6)&0xffff;

                deviceInfo.dev_func=dev_func;
                deviceInfo.dev_ex_func_1=dev_ex_func_1;
                deviceInfo.dev_ex_func_2=dev_ex_func_2;

                deviceInfo.fullFwVer = Packet.byteArrayToInt_Little(data, 308);
                deviceInfo.firmwareVersion = deviceInfo.modelNum + "." + DeviceUtil.getVersion(deviceInfo.fullFwVer);
                // vers[1] to vers[3] are used below, so the version string needs at least four
                // dot-separated parts. Fewer parts, or a non-numeric part, throws into the catch.
                String[] vers =deviceInfo.firmwareVersion.split("\\.");

                // Reads the same byte that is stored in vrexttype further down.
                deviceInfo.isVRDevice = (data[331] == 2 || deviceInfo.hardware_pkg == 52);
                // Persists the hardware package per UID.
                SharedPreferencesMaganger.setDevicePkg(UbiaApplication.context,deviceHandleInfo.getUid(),deviceInfo.hardware_pkg);
                deviceInfo.fwVer = (Integer.parseInt(vers[1]) << 16) | (Integer.parseInt(vers[2]) << 8) | Integer.parseInt(vers[3]);
                deviceInfo.fwVer4G = Packet.byteArrayToInt_Little(data, 312);
                // The 24 nickname bytes are only decoded into the login event, not stored in
                // deviceInfo.
                byte[] nicknameBytes = new byte[24];
                System.arraycopy(data, 26, nicknameBytes, 0, 24);
                byte[] modelBytes = new byte[16];
                System.arraycopy(data, 50, modelBytes, 0, 16);
                deviceInfo.model = ByteUtil.getString(modelBytes);

                byte[] vendorBytes = new byte[16];
                System.arraycopy(data, 66, vendorBytes, 0, 16);
                deviceInfo.vendor = ByteUtil.getString(vendorBytes);
                deviceInfo.evMode = data[82];
                deviceInfo.alexaActivated = data[83];
                deviceInfo.sleepMode = data[84];
                deviceInfo.noAuth4G = data[85];


                String nickname = ByteUtil.getString(nicknameBytes);
                deviceInfo.mcuVer = Packet.byteArrayToShort_Little(data, 316);
                deviceInfo.ubootVer = Packet.byteArrayToShort_Little(data, 318);
                deviceInfo.kernelVer = Packet.byteArrayToShort_Little(data, 320);
                deviceInfo.rootfsVer = Packet.byteArrayToShort_Little(data, 322);
                deviceInfo.localipaddr = Packet.byteArrayToInt_Little(data, 324);
                deviceInfo.speedLevel = data[328];
                deviceInfo.TfCardIn = data[330];
                deviceInfo.vrexttype = data[331];
                LogUtils.dTag(TAG, "vrexttype = " + deviceInfo.vrexttype);
                // PTZ type 5 is reported as 4; every other value passes through.
                deviceInfo.ptztype =  data[332] == 5 ? 4 : data[332];
                deviceInfo.uconmode =   data[333];
                deviceInfo.recmode =   data[334];
                deviceInfo.recduration =   data[335];

                // Integer division truncates, so 255 becomes 25. The current zoom value is kept
                // unscaled.
                deviceInfo.usAfLensZoomMax =  Packet.byteArrayToShort_Little(data, 336) /10;
                deviceInfo.usAfLensZoomCur =  Packet.byteArrayToShort_Little(data, 338);
                //此处要转换
                deviceInfo.picSize = data[340]<0?data[340]+256:data[340];

                deviceInfo.current_light_mode = data[341];
                deviceInfo.private_mode = data[342];
                deviceInfo.need_format = data[343];
                // Float division keeps one decimal: 25 becomes 2.5. The byte is signed, so values
                // above 127 come out negative.
                deviceInfo.usAfLensZoomLongFocusShotestRate = data[344]/10f;

                deviceInfo.sd_is_full =  data[348];
                // MAC bytes sit at offsets 10 to 15. When they are all zero, deviceInfo.mac keeps
                // whatever value it had before.
                byte[] mac_temp = new byte[6];
                System.arraycopy(data, 10, mac_temp, 0, 6);
                if(!ByteUtil.isAllZero(mac_temp)){
                    // Each byte is formatted as two unsigned hex digits, so (byte)0xAB gives "ab"
                    // and 0x05 gives "05".
                    deviceInfo.mac = String.format("%02x:%02x:%02x:%02x:%02x:%02x", data[10], data[11], data[12], data[13], data[14], data[15]);
                }
                if(!StringUtils.isEmpty(deviceInfo.mac)){
                    String[] macTemp = deviceInfo.mac.split(":");
                    for (String s : macTemp) {
                        if (s.length() == 1) {
                        }
                    }
                }
                int ipaddr = deviceInfo.localipaddr;
                byte[] addr = new byte[4];
                addr[3] = (byte) ipaddr;
                ipaddr = ipaddr >>> 8;
                addr[2] = (byte) ipaddr;
                ipaddr = ipaddr >>> 8;
                addr[1] = (byte) ipaddr;
                ipaddr = ipaddr >>> 8;
                addr[0] = (byte) ipaddr;
                int a = addr[3]&0xff;
                int b = addr[2]&0xff;
                int c = addr[1]&0xff;
                int d = addr[0]&0xff;
                String ip = a + "." + b + "." + c + "." + d;
                deviceInfo.ip = ip;
                LogUtils.dTag(TAG, "DeviceInfo " + deviceInfo.toString());

                long curTime = System.currentTimeMillis();
                // Throttles the login event to at most one per 1000 ms. Info arriving sooner still
                // updates every field but posts nothing.
                if(curTime - deviceHandleInfo.getLastLoginCallBackTime() > 1000){
                    RxBus.getDefault().postSticky(new PlayerEventClientLoginCB(uid,deviceInfo.function,deviceInfo.ex_function_1,nickname));
                    deviceHandleInfo.setLastLoginCallBackTime(curTime);
                }

            }catch (Exception e){
                // Any parse failure still posts a login event, unthrottled, with iccid in the last
                // argument where the nickname normally goes.
                RxBus.getDefault().postSticky(new PlayerEventClientLoginCB(uid,deviceInfo.function,deviceInfo.ex_function_1,deviceInfo.iccid));
                e.printStackTrace();
            }

        }


    }

    @Override
    public void DeviceStateCallbackInterface(String uid, int sid, int serviceType, int msgType) {
        LogUtils.dTag(TAG, "DeviceStateCallbackInterface: did=" + uid + " sid=" + sid + " state="
                + serviceType + " deviceHandleInfo.getUid()=" + deviceHandleInfo.getUid()
                + " nickName=" + deviceInfo.nickName);
        // Forwards status for this UID only, and never for service types 1 and 2.
        if (uid.equals(deviceHandleInfo.getUid())
                && serviceType != 1 && serviceType != 2)
            RxBus.getDefault().postSticky(new PlayerEventClientStatusCB(uid,sid,serviceType,msgType));
    }


    public void stopClient(){
        // Acts only while isConnected, so repeated calls, or calls before startClient, do nothing.
        if (deviceHandleInfo.isConnected()) {

            deviceHandleInfo.setConnectSuccess(false);
            deviceHandleInfo.setConnected(false);
            deviceHandleInfo.setCorrectFrameData(false);
            LogUtils.dTag(TAG, "stopClient() 真的调停止连接... real call p4p_client_stop "
                    + " sid=" + deviceHandleInfo.getSid() + " uid=" + deviceHandleInfo.getUid()
                    + " nickName=" + deviceInfo.nickName + " deviceHandleInfo.getSid()=" + deviceHandleInfo.getSid() + " uid=" + deviceHandleInfo.getUid());
            // Stops with the stored sid before resetting it to 0; reversing the order would pass
            // 0.
            UBICAPIs.p4p_client_stop(deviceHandleInfo.getUid(), deviceHandleInfo.getSid());
            deviceHandleInfo.setSid(0);
            // Unregistering stops further callbacks to this instance. threadConnect is left
            // untouched.
            DeviceStateCallbackInterface_Manager.getInstance().removeCallback(this);
        }
    }
}
