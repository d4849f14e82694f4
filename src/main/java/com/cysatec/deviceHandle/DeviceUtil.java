/*
 * Classifies camera devices and decodes their capability bitmasks for the rest of the app. The
 * decoders (getFunction, getExFunction1, getExFunction2, getFunctionBle2) copy each bit of a
 * 32-bit word into the int arrays held by a DeviceInfo. Most of them then derive named 0/1 fields
 * from chosen bits. The predicates read either those derived fields or the numeric deviceType and
 * vrexttype codes. Several predicates depend on derived fields, such as isHunter on workMode and
 * isSupportCalibration on hide_calibration, so the decoders must run before those checks give
 * meaningful answers. Smaller helpers format packed version numbers, map network and Wi-Fi
 * readings to levels, and look up a mobile country code from a bundled JSON asset.
 */
package com.cysatec.deviceHandle;

import android.content.Context;

import cn.sylato.UbiaApplication;
import cn.sylato.bean.DeviceInfo;
import cn.sylato.util.StringUtils;
import cn.sylato.util.UbiaUtil;

import com.blankj.utilcode.util.LogUtils;
import com.sylato.IOTC.Packet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceUtil {
    /**
     * Log tag built from the class simple name plus the hex hash code of the Class object; the
     * in-car AOV checks and getFunction log under it.
     */
    private static final String TAGS = DeviceUtil.class.getSimpleName() + "@" + Integer.toHexString(DeviceUtil.class.hashCode());
    //记录自然排序的设备
    public static int DEVICE_NAME_FLAG_NM = 0;
    //record the Hunter device
    public static int DEVICE_NAME_FLAG_HUTER = 1;
    //record in car devices
    public static int DEVICE_NAME_FLAG_INCAR = 2;
    //record the Pet recorder devices
    public static int DEVICE_NAME_FLAG_ZX = 3;
    //record the Relay devices
    public static int DEVICE_NAME_FLAG_RELAY = 4;
    //record the RELAY_CAMERA devices
    public static int DEVICE_NAME_FLAG_RELAY_CAMERA = 5;

    /**
     * Holds the country-to-MCC table parsed by getMcc; each call that gets past the null check
     * replaces it with a fresh parse, so it is mutable state shared by all callers.
     */
    private static JSONObject mccMap;

    /**
     * 获取字符串格式的时间
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    /**
     * 获取宠物围栏半径
     */
    public static int pet_ele_fence_radius_outside = 20;
    /**
     * Get DeviceFlag
     *
     * @param info
     * @return int
     */
    public static int getDeviceNameFlag(DeviceInfo info) {
        // A null device falls back to the natural-order flag rather than throwing.
        if (info == null) {
            return DEVICE_NAME_FLAG_NM;
        }
        int deviceType = info.deviceType;
        // The in-car bit of the function word wins over the type code, so once getFunction has set
        // function[31] a device whose type maps to Hunter is still grouped as in-car; the array
        // must reach index 31.
        if (info.function[31] == 1) {
            return DEVICE_NAME_FLAG_INCAR;
        }
        return getDeviceNameFlag(deviceType);
    }

    /**
     * Get DeviceFlag
     *
     * @param deviceType
     * @return int
     */
    public static int getDeviceNameFlag(int deviceType) {
        // Checks run in a fixed order and the first match wins: type 63 misses the Hunter list,
        // matches the in-car list and returns 2, while 101 falls through to isRelayRouter and
        // returns 4. Any code not listed, such as 1, returns the natural-order flag 0.
        if (deviceType == 10 || deviceType == 12 || deviceType == 28 || deviceType == 29 || deviceType == 59 || deviceType == 60 || deviceType == 64) {
            return DEVICE_NAME_FLAG_HUTER;
        }
        if (deviceType == 19
                || deviceType == 30
                || deviceType == 46
                || deviceType == 63) {
            return DEVICE_NAME_FLAG_INCAR;
        }

        if (deviceType == 25
                || deviceType == 58) {
            return DEVICE_NAME_FLAG_ZX;
        }

        if (isRelayRouter(deviceType)) {
            return DEVICE_NAME_FLAG_RELAY;
        }

        // Type 35 is checked last among the special cases, and none of the earlier lists contain
        // it, so the order does not affect it.
        if (deviceType == 35) {
            return DEVICE_NAME_FLAG_RELAY_CAMERA;
        }

        return DEVICE_NAME_FLAG_NM;
    }

    /**
     * Lookup set of type codes treated as 4G-capable; 101 is present but 100 is not, so only one
     * of the two relay router codes counts.
     */
    private static final Set<Integer> FOUR_G_DEVICES = new HashSet<>(
            Arrays.asList(1, 2, 10, 6, 8, 5, 11, 14, 12, 16, 17, 18, 21, 65, 69, 25, 23, 19, 27, 28, 29, 30, 31, 32, 36, 37, 39, 41, 44, 46, 47, 49, 51, 53, 55, 57, 58, 59, 60, 61, 63, 64, 101, 71)
    );
    /**
     * Get the device is about 4G by deviceType
     * @param deviceType
     * @return boolean
     */
    public static boolean is4GDevice(int deviceType) {
        return FOUR_G_DEVICES.contains(deviceType);
    }

    /**
     * Get the device is about 4G by deviceInfo
     * @param deviceInfo
     * @return boolean
     */
    public static boolean is4GDevice(DeviceInfo deviceInfo) {
        // A SIM identifier overrides the type table. When StringUtils.isEmpty reports the iccid as
        // not empty, the result is true whatever the type: type 3 with an iccid gives true. The
        // same device with an empty iccid gives false, because 3 is not in FOUR_G_DEVICES.
        return deviceInfo == null ? false :
                (StringUtils.isEmpty(deviceInfo.iccid) ? is4GDevice(deviceInfo.deviceType) : true);
    }

    public static boolean isTimeline(DeviceInfo deviceInfo) {
        // timeline is set from bit 19 of the function word by getFunction.
        return deviceInfo == null ? false : deviceInfo.timeline == 1;
    }

    /**
     * 是否是t31设备
     **/
    public static boolean isT31LNew(DeviceInfo deviceInfo) {
        // Like the other model checks below that have no null test, this dereferences its
        // argument, so callers must pass a non-null DeviceInfo.
        return ((deviceInfo.deviceType == 14) || (deviceInfo.deviceType == 13));
    }

    /**
     * 是否是t40lte
     **/
    public static boolean isT40L(DeviceInfo deviceInfo) {
        return (deviceInfo.deviceType == 15) ||
                (deviceInfo.deviceType == 16);
    }

    public static boolean isSupportWatch(DeviceInfo deviceInfo) {
        if (deviceInfo == null) return false;
        // 增加长续航不支持watch
        if (deviceInfo.isLongPowerDevice) {
            return false;
        }
        // Otherwise either cruise support (function bit 27) or the no_preset flag (ex_function_1
        // bit 14) enables the feature.
        if (deviceInfo.preset_cruise == 1) {
            return true;
        }
        return deviceInfo.no_preset == 1;
    }

    /**
     * Only type code 1 qualifies; this takes a raw code rather than a DeviceInfo.
     */
    public static boolean isDeviceSupportUboxPro(int deviceType) {
        return deviceType == 1;
    }

    public static boolean isWatchInPreset(DeviceInfo info) {
        // isWatchInPreset is written by getExFunction1 from bit 18, together with the other
        // UboxPro fields.
        return !(info == null) && (info.isWatchInPreset == 1);
    }

    public static boolean isCar(DeviceInfo info) {
        // Uses the same four type codes that getDeviceNameFlag(int) maps to the in-car flag, but
        // unlike getDeviceNameFlag(DeviceInfo) it ignores function[31].
        return !(info.deviceType != 19 &&
                info.deviceType != 30 &&
                info.deviceType != 46 &&
                info.deviceType != 63);
    }

    public static boolean is2Camera(int deviceType) {
        // Takes a raw type code; the DeviceInfo overload further down tests the same seven values
        // against vrexttype instead of deviceType.
        return !(deviceType != 4 &&
                deviceType != 7 &&
                deviceType != 6 &&
                deviceType != 8 &&
                deviceType != 9 &&
                deviceType != 10 &&
                deviceType != 11);
    }

    //宠物摄像头
    public static boolean isPetRecorder(int deviceType) {
        return !(deviceType != 25 && deviceType != 58);
    }

    /**
     * Delegates to the int overload using deviceType; null gives false.
     */
    public static boolean isPetRecorder(DeviceInfo deviceInfo) {
        if (deviceInfo != null) {
            return isPetRecorder(deviceInfo.deviceType);
        }
        return false;
    }

    /**
     * Both relay codes feed getDeviceNameFlag, which returns the relay flag for them.
     */
    public static boolean isRelayRouter(int deviceType) {
        return !(deviceType != 100 && deviceType != 101);
    }

    public static boolean isMonitor(DeviceInfo deviceInfo) {
        // Null yields false; only the six listed codes count as monitors.
        return !(deviceInfo == null ||
                (deviceInfo.deviceType != 20 &&
                        deviceInfo.deviceType != 21 &&
                        deviceInfo.deviceType != 65 &&
                        deviceInfo.deviceType != 66 &&
                        deviceInfo.deviceType != 69 &&
                        deviceInfo.deviceType != 70));
    }

    public static boolean is3CameraSensor(int deviceType) {
        return deviceType == 12;
    }

    /**
     * The int overload compares the code itself, while this overload compares vrexttype, so the
     * two can disagree for the same device.
     */
    public static boolean is3CameraSensor(DeviceInfo deviceInfo) {
        return deviceInfo != null && deviceInfo.vrexttype == 12;
    }

    /**
     * vrexttype, not deviceType, selects the dual-camera layout. The four helpers below split this
     * same seven-value range into overlapping subsets: 7 is both linked and down, 6 is both linked
     * and top, and 10 is both top and SendSor.
     */
    public static boolean is2Camera(DeviceInfo deviceInfo) {
        if (deviceInfo != null) {
            int deviceType = deviceInfo.vrexttype;
            return deviceType == 4 ||
                    deviceType == 7 ||
                    deviceType == 6 ||
                    deviceType == 8 ||
                    deviceType == 9 ||
                    deviceType == 10 ||
                    deviceType == 11;
        }
        return false;
    }

    public static boolean is2CameraLinked(DeviceInfo deviceInfo) {
        if (deviceInfo != null) {
            int deviceType = deviceInfo.vrexttype;
            return deviceType == 4 ||
                    deviceType == 7 ||
                    deviceType == 6;
        }
        return false;
    }

    public static boolean is2CameraDown(DeviceInfo deviceInfo) {
        if (deviceInfo != null) {
            int deviceType = deviceInfo.vrexttype;
            return deviceType == 7 ||
                    deviceType == 9;
        }
        return false;
    }

    public static boolean is2CameraTop(DeviceInfo deviceInfo) {
        if (deviceInfo != null) {
            int deviceType = deviceInfo.vrexttype;
            return deviceType == 4 ||
                    deviceType == 8 ||
                    deviceType == 6 ||
                    deviceType == 10 ||
                    deviceType == 11;
        }
        return false;
    }

    public static boolean is2CameraSendSor(DeviceInfo deviceInfo) {
        if (deviceInfo != null) {
            int deviceType = deviceInfo.vrexttype;
            return deviceType == 8 ||
                    deviceType == 9 ||
                    deviceType == 10 ||
                    deviceType == 11;
        }
        return false;
    }

    public static boolean isDeviceSupportDtArea(DeviceInfo deviceInfo) {
        // When productId is present, three listed product ids count as supporting the area even
        // with bit 1 clear; otherwise only ex_function_1 bit 1 decides. getExFunction1 calls this
        // after filling the bit array; called earlier, it reads whatever the array held before.
        if (deviceInfo != null && deviceInfo.productId != null) {
            // 部分 productId 直接视为支持围栏
            return deviceInfo.ex_function_1[1] == 1 || deviceInfo.productId.equals("901567") || deviceInfo.productId.equals("900947") || deviceInfo.productId.equals("900948");
        } else {
            return deviceInfo != null && deviceInfo.ex_function_1[1] == 1;
        }
    }

    /**
     * 是否是 T23-3EYE
     *
     * @param deviceInfo
     * @return
     */
    public static boolean isT23_3EYE(DeviceInfo deviceInfo) {
        // Returns false for every input and reads nothing from its argument.
        return false;
    }

    public static boolean isWideCamera(DeviceInfo deviceInfo) {
        return deviceInfo.deviceType == 39;
    }

    public static boolean isT40Car(DeviceInfo deviceInfo) {
        return deviceInfo.deviceType == 19;
    }

    /**
     * Each of these in-car checks writes a debug log line on every call, in addition to returning
     * the comparison result.
     */
    public static boolean isT322NoAOVInCar(DeviceInfo deviceInfo) {
        boolean result = deviceInfo.deviceType == 30;
        LogUtils.dTag(TAGS, "isT322NoAOVInCar() result=" + result);
        return result;
    }

    public static boolean isT32AOVInCar(DeviceInfo deviceInfo) {
        // Type 30 counts here and in isT322NoAOVInCar, while 46 counts here and in isAOVInCar; 63
        // is covered by isT33AOVInCar and isAOVInCar instead.
        boolean result = deviceInfo.deviceType == 30 || deviceInfo.deviceType == 46;
        LogUtils.dTag(TAGS, "isT322AOVInCar() result=" + result);
        return result;
    }

    public static boolean isT33AOVInCar(DeviceInfo deviceInfo) {
        boolean result = deviceInfo.deviceType == 63;
        LogUtils.dTag(TAGS, "isT322NoAOVInCar() result=" + result);
        return result;
    }

    /**
     * 通用的判断方法，AOV（低功耗常亮）
     */
    public static boolean isAOVInCar(DeviceInfo deviceInfo) {
        // Unlike isT32AOVInCar, this leaves out 30, so a type 30 device is in-car but not AOV by
        // this test.
        boolean result = deviceInfo.deviceType == 46
                || deviceInfo.deviceType == 63;
        LogUtils.dTag(TAGS, "isT322AOVInCar() result=" + result);
        return result;
    }

    public static boolean isHunter(DeviceInfo deviceInfo) {
        // Besides the type list, a device also counts as a Hunter when getFunction has set
        // workMode (bit 16) or noWorkMode (bit 30). The list is wider than the Hunter list in
        // getDeviceNameFlag(int): types 2 and 39 return true here but get the natural-order flag
        // there.
        return deviceInfo != null && (deviceInfo.deviceType == 2
                || deviceInfo.deviceType == 10
                || deviceInfo.deviceType == 12
                || deviceInfo.deviceType == 28
                || deviceInfo.deviceType == 29 ||
                deviceInfo.deviceType == 39 ||
                deviceInfo.deviceType == 59 ||
                deviceInfo.deviceType == 60 ||
                deviceInfo.deviceType == 64 ||
                deviceInfo.workMode == 1 ||
                deviceInfo.noWorkMode == 1);
    }

    public static int getT322EyeHunter() {
        // Returns the type code 29, which is also accepted by is2EyeHunter and by both Hunter
        // lists.
        return 29;
    }

    public static boolean isFocus2EyeLongShortFocus(DeviceInfo deviceInfo) {
        // Monitor types are excluded first; for any other device, only vrexttype 3 qualifies.
        if (isMonitor(deviceInfo)) {
            return false;
        }
        return deviceInfo.vrexttype == 3;
    }

    public static boolean isT31L(DeviceInfo deviceInfo) {
        return (deviceInfo.deviceType == 6) ||
                (deviceInfo.deviceType == 4);
    }

    public static boolean isT40(DeviceInfo deviceInfo) {
        return (deviceInfo.deviceType == 7) ||
                (deviceInfo.deviceType == 5);
    }

    /**
     * 是否是2eye 猎人
     *
     * @param deviceInfo
     * @return
     */
    public static boolean is2EyeHunter(DeviceInfo deviceInfo) {
        // These three codes are a subset of the Hunter type list and fall into the series checks
        // below: 29 is in isT32Device, while 60 and 64 are in isT33Device.
        return (deviceInfo.deviceType == 29) ||
                (deviceInfo.deviceType == 60) ||
                (deviceInfo.deviceType == 64);
    }

    /**
     * 是否是t32系列设备
     **/
    public static boolean isT32Device(DeviceInfo deviceInfo) {
        if (deviceInfo == null) return false;
        // Series membership is a plain list of codes, not a range. For example, 26, 27 and 35 are
        // skipped, and 68 belongs here even though it sits among the T33 codes numerically.
        return (deviceInfo.deviceType == 18) ||
                (deviceInfo.deviceType == 25) ||
                (deviceInfo.deviceType == 28) ||
                (deviceInfo.deviceType == 29) ||
                (deviceInfo.deviceType == 30) ||
                (deviceInfo.deviceType == 31) ||
                (deviceInfo.deviceType == 32) ||
                (deviceInfo.deviceType == 33) ||
                (deviceInfo.deviceType == 34) ||
                (deviceInfo.deviceType == 36) ||
                (deviceInfo.deviceType == 37) ||
                (deviceInfo.deviceType == 38) ||
                (deviceInfo.deviceType == 39) ||
                (deviceInfo.deviceType == 40) ||
                (deviceInfo.deviceType == 41) ||
                (deviceInfo.deviceType == 42) ||
                (deviceInfo.deviceType == 43) ||
                (deviceInfo.deviceType == 44) ||
                (deviceInfo.deviceType == 45) ||
                (deviceInfo.deviceType == 46) ||
                (deviceInfo.deviceType == 47) ||
                (deviceInfo.deviceType == 48) ||
                (deviceInfo.deviceType == 68);
    }

    /**
     * 是否是t33系列设备
     **/
    public static boolean isT33Device(DeviceInfo deviceInfo) {
        if (deviceInfo == null) return false;
        // Every code from 49 to 67 and from 69 to 72 is listed, while 68 is left to isT32Device.
        // The order of terms does not matter, because each term is an independent equality.
        return (deviceInfo.deviceType == 49) ||
                (deviceInfo.deviceType == 50) ||
                (deviceInfo.deviceType == 51) ||
                (deviceInfo.deviceType == 71) ||
                (deviceInfo.deviceType == 52) ||
                (deviceInfo.deviceType == 72) ||
                (deviceInfo.deviceType == 53) ||
                (deviceInfo.deviceType == 54) ||
                (deviceInfo.deviceType == 55) ||
                (deviceInfo.deviceType == 56) ||
                (deviceInfo.deviceType == 57) ||
                (deviceInfo.deviceType == 67) ||
                (deviceInfo.deviceType == 58) ||
                (deviceInfo.deviceType == 59) ||
                (deviceInfo.deviceType == 60) ||
                (deviceInfo.deviceType == 61) ||
                (deviceInfo.deviceType == 62) ||
                (deviceInfo.deviceType == 63) ||
                (deviceInfo.deviceType == 64) ||
                (deviceInfo.deviceType == 65) ||
                (deviceInfo.deviceType == 66) ||
                (deviceInfo.deviceType == 69) ||
                (deviceInfo.deviceType == 70);
    }

    /**
     * 设置画质显示状态 增加超清 4k
     */
    public static boolean isLiveQualityDialogSupportSuperHd(DeviceInfo deviceInfo) {
        // Super HD is offered either for an AOV in-car device while the phone is in AP mode, or
        // for any device that passes the 4K check (type 68).
        return DeviceUtil.isAOVInCarApModeSupportSuperHd(deviceInfo) || isLiveQualityDialogSupport4K(deviceInfo);
    }

    /**
     * 是否支持 4K
     */
    public static boolean isLiveQualityDialogSupport4K(DeviceInfo deviceInfo) {
        return (deviceInfo != null) && (deviceInfo.deviceType == 68);
    }

    /**
     * 是否支持 自动
     */
    public static boolean isLiveQualityDialogSupportAuto(DeviceInfo deviceInfo) {
        // Auto quality is tied to the same single type code as 4K.
        return (deviceInfo != null) && (deviceInfo.deviceType == 68);
    }

    /**
     * aov车机在AP模式下支持超清
     */
    public static boolean isAOVInCarApModeSupportSuperHd(DeviceInfo deviceInfo) {
        // The result depends on the connection state that UbiaUtil.isAPMode reports for the
        // application context, not only on the device.
        return isAOVInCar(deviceInfo) && UbiaUtil.isAPMode(UbiaApplication.context);
    }

    /**
     * 是否支持 分屏 功能
     */
    public static boolean isSplitView(DeviceInfo deviceInfo) {
        return deviceInfo != null && deviceInfo.split_view == 1;
    }

    public static boolean isSupportPreset(DeviceInfo deviceInfo) {
        return deviceInfo != null && deviceInfo.preset_cruise == 1;
    }

    public static boolean isSupportPtz4(DeviceInfo deviceInfo) {
        // ptz 1 comes from function bit 2 and ptz 2 from bit 18. getFunction gives bit 18
        // precedence, so these two helpers never both return true for one device.
        return deviceInfo != null && deviceInfo.ptz == 1;
    }

    public static boolean isSupportPtzHalf(DeviceInfo deviceInfo) {
        return deviceInfo != null && deviceInfo.ptz == 2;
    }

    public static boolean isSupportPtz(DeviceInfo deviceInfo) {
        return isSupportPtz4(deviceInfo) || isSupportPtzHalf(deviceInfo);
    }

    public static boolean isSupportCalibration(DeviceInfo deviceInfo) {
        //判断设备是否支持校准功能
        if (!isSupportPtz(deviceInfo)) {
            return false;
        }
        // hide_calibration holds the value after getExFunction1 has reconciled it with hide_times
        // and hide_aim, not the raw bit 22.
        if (deviceInfo.hide_calibration != 0) {
            return false;
        }
        //仅ptztype为7、4或支持巡航，且非分屏时支持校准
        if (deviceInfo.ptztype == 7 || deviceInfo.ptztype == 4
                || deviceInfo.preset_cruise == 1) {
            return deviceInfo.split_view != 1;
        }

        return false;
    }

    public static boolean isQjAovDevice(DeviceInfo deviceInfo) {
        // Both conditions are required: an AOV type code alone is not enough without
        // is_sdcard_video_play_first.
        return deviceInfo != null && deviceInfo.is_sdcard_video_play_first && isAovDevice(deviceInfo);
    }

    public static boolean isAovDevice(DeviceInfo deviceInfo) {
        if (deviceInfo != null && (deviceInfo.deviceType == 36 || deviceInfo.deviceType == 41 || deviceInfo.deviceType == 42
                || deviceInfo.deviceType == 43 || deviceInfo.deviceType == 44 || deviceInfo.deviceType == 45
                || deviceInfo.deviceType == 46 || deviceInfo.deviceType == 53 || deviceInfo.deviceType == 54
                || deviceInfo.deviceType == 55 || deviceInfo.deviceType == 56 || deviceInfo.deviceType == 57
                || deviceInfo.deviceType == 67 || deviceInfo.deviceType == 61 || deviceInfo.deviceType == 62
                || deviceInfo.deviceType == 63 || deviceInfo.deviceType == 65 || deviceInfo.deviceType == 66)) {
            return true;
        }
        return false;
    }

    public static final boolean setAllDeviceSupportUboxPro = false;

    public static int audio_sample_size = 480;

    /**
     * 设置参数解析
     * 这里要注意的一点就是1<<1,代表2
     * @param deviceInfo
     * @param ex_function_1
     */
    public static void getExFunction1(DeviceInfo deviceInfo, List<Integer> ex_function_1) {
        try {
            // Four bytes are filled from the first four list entries, each masked to its low 8
            // bits. If the list is null or shorter than four, every byte stays zero, so the
            // decoded word is 0 and every flag below gets cleared.
            byte[] bExfun = new byte[4];
            for (int i = 0; i < bExfun.length; i++) {
                if(ex_function_1!=null && ex_function_1.size()>=4){
                    bExfun[i] = (byte)(ex_function_1.get(i) & 0xFF);
                }
            }
            // Packet.byteArrayToInt_Little packs the four bytes into one int, which the int
            // overload then decodes.
            int exFunction1 = Packet.byteArrayToInt_Little(bExfun);

            getExFunction1(deviceInfo, exFunction1);
        }catch (Exception e){
            // Any exception is printed and swallowed, which can leave the DeviceInfo unchanged or
            // only partly updated.
            e.printStackTrace();
        }
    }

    public static void getExFunction1(DeviceInfo deviceInfo, int ex_function_1) {
        // Bit i of the word lands in ex_function_1[i], so the array needs at least 32 slots. For
        // example, 0x21 sets indices 0 and 5, which below become sleep_mode 1 and split_view 1.
        for (int i = 31; i >= 0; i--) {
            int bit = (ex_function_1 >> i) & 1;
            if (bit == 1) {
                deviceInfo.ex_function_1[i] = 1;
            } else {
                deviceInfo.ex_function_1[i] = 0;
            }
        }

        // 休眠模式
        if (deviceInfo.ex_function_1[0] == 1) {
            deviceInfo.sleep_mode = 1;
        } else {
            deviceInfo.sleep_mode = 0;
        }


        // 是否支持摇头 围栏
        if (DeviceUtil.isDeviceSupportDtArea(deviceInfo)) {
            deviceInfo.dt_area = 1;
        } else {
            deviceInfo.dt_area = 0;
        }

        // 是否支持 对焦
        if (deviceInfo.ex_function_1[2] == 1) {
            deviceInfo.focus = 1;
        } else {
            deviceInfo.focus = 0;
        }
        // 是否隐藏 CAM CALIBRATION
        if (deviceInfo.ex_function_1[3] == 1) {
            deviceInfo.hide_times = 1;
        } else {
            deviceInfo.hide_times = 0;
        }
        // 是否 静音
        if (deviceInfo.ex_function_1[4] == 1) {
            deviceInfo.mic_mute = 1;
        } else {
            deviceInfo.mic_mute = 0;
        }

        // 是否支持 分屏 功能
        if (deviceInfo.ex_function_1[5] == 1) {
            deviceInfo.split_view = 1;
        } else {
            deviceInfo.split_view = 0;
        }

        // 是否支持 PIR 延时录像
        if (deviceInfo.ex_function_1[6] == 1) {
            deviceInfo.pir_delay = 1;
        } else {
            deviceInfo.pir_delay = 0;
        }

        // 是否支持录像计划
        if (deviceInfo.ex_function_1[7] == 1) {
            deviceInfo.record_plan = 1;
        } else {
            deviceInfo.record_plan = 0;
        }

        //voice led
        if (deviceInfo.ex_function_1[8] == 1) {
            deviceInfo.lignt_black = 1;
        } else {
            deviceInfo.lignt_black = 0;
        }

        //voice led
        if (deviceInfo.ex_function_1[9] == 1) {
            deviceInfo.lignt_black_white = 1;
        } else {
            deviceInfo.lignt_black_white = 0;
        }

        //voice led new logic
        if (deviceInfo.ex_function_1[10] == 1) {
            deviceInfo.lignt_new_logic = 1;
        } else {
            deviceInfo.lignt_new_logic = 0;
        }

        //voice led new logic
        if (deviceInfo.ex_function_1[11] == 1) {
            deviceInfo.lignt_new_logic_nonone = 1;
        } else {
            deviceInfo.lignt_new_logic_nonone = 0;
        }

        //card status
        if (deviceInfo.ex_function_1[12] == 1) {
            deviceInfo.card_status = 1;
        } else {
            deviceInfo.card_status = 0;
        }
        //voice led new logic no botton
        if (deviceInfo.ex_function_1[13] == 1) {
            deviceInfo.lignt_new_logic_nobotton = 1;
        } else {
            deviceInfo.lignt_new_logic_nobotton = 0;
        }
        //Set preset position function hidden
        if (deviceInfo.ex_function_1[14] == 1) {
            deviceInfo.no_preset = 1;
        } else {
            deviceInfo.no_preset = 0;
        }

        //Set do not open the number of online function
        if (deviceInfo.ex_function_1[15] == 1) {
            deviceInfo.no_online_num = 1;
        } else {
            deviceInfo.no_online_num = 0;
        }

        //虚拟门铃默认是半双工
        if (deviceInfo.ex_function_1[17] == 1) {
            deviceInfo.vd_default_talk_simplex = 1;
        } else {
            deviceInfo.vd_default_talk_simplex = 0;
        }

        // Uboxpro新功能: 专注模式和手表功能可以不判断预置位都显示
        if (deviceInfo.ex_function_1[18] == 1) {
            // Bit 18 switches four fields together, and clearing it resets all four, so none of
            // them can be set on its own through this word.
            deviceInfo.uboxProNewFunction = 1;
            deviceInfo.isWatchInPreset = 1;
            //通知功能按照专注模式一致，判断uboxpro的在新界面判断
            deviceInfo.isNotificationFunction = 1;
            //预置位问题，uboxpro优先使用 uboxpro新界面判断是否在preset中，但是没有预置位的设备，这里使用上面的ex_function[18]判断
            deviceInfo.isTimeSettingsFunction = 1;
        } else {
            deviceInfo.uboxProNewFunction = 0;
            deviceInfo.isWatchInPreset = 0;
            deviceInfo.isNotificationFunction = 0;
            deviceInfo.isTimeSettingsFunction = 0;
        }

        // 是否开启supportLed功能: ubox pro
        if (deviceInfo.ex_function_1[19] == 1) {
            deviceInfo.isSupportLed = 1;
        } else {
            deviceInfo.isSupportLed = 0;
        }

        // hide_times (bit 3) is captured before the aim and calibration bits are read, because the
        // table below rewrites hide_aim and hide_calibration based on this combination.
        int type = deviceInfo.hide_times;
        // 是否隐藏 aim
        if (deviceInfo.ex_function_1[20] == 1) {
            deviceInfo.hide_aim = 1;
        } else {
            deviceInfo.hide_aim = 0;
        }
        // 是否支持 reset: ubox pro
        if (deviceInfo.ex_function_1[21] == 1) {
            deviceInfo.isSupportReset = 1;
        } else {
            deviceInfo.isSupportReset = 0;
        }
        // 是否隐藏 calibration
        if (deviceInfo.ex_function_1[22] == 1) {
            deviceInfo.hide_calibration = 1;
        } else {
            deviceInfo.hide_calibration = 0;
        }
        // Reconciliation on (hide_times, hide_aim, hide_calibration): 1,0,0 becomes aim 1 and
        // calibration 1; 0,0,1 and 1,0,1 become aim 1 and calibration 0; 1,1,1 becomes both 0;
        // every other combination is kept. For example, bits 3 and 22 set with bit 20 clear yield
        // hide_aim 1 and hide_calibration 0.
        if (type == 1 && deviceInfo.hide_aim == 0 && deviceInfo.hide_calibration == 0) {
            deviceInfo.hide_aim = 1;
            deviceInfo.hide_calibration = 1;
        } else if(type == 0 && deviceInfo.hide_aim == 0 && deviceInfo.hide_calibration == 1){
            deviceInfo.hide_aim = 1;
            deviceInfo.hide_calibration = 0;
        } else  if(type == 1 && deviceInfo.hide_aim == 0 && deviceInfo.hide_calibration == 1){
            deviceInfo.hide_aim = 1;
            deviceInfo.hide_calibration = 0;
        } else  if(type == 1 && deviceInfo.hide_aim == 1 && deviceInfo.hide_calibration == 1){
            deviceInfo.hide_aim = 0;
            deviceInfo.hide_calibration = 0;
        }
        // 是否支持双摄aov功能使用
        if (deviceInfo.ex_function_1[23] == 1) {
            // Bit 16 and bits 24 to 31 stay only in the array; no named field is derived from them
            // here.
            deviceInfo.aov_workmode = 1;
        } else {
            deviceInfo.aov_workmode = 0;
        }
    }

    //获取拓展设置2
    public static void getExFunction2(DeviceInfo deviceInfo, int ex_function_2) {
        // Only fills the ex_function_2 array, with bit i at index i; no named fields are derived
        // from it.
        for (int i = 31; i >= 0; i--) {
            int bit = (ex_function_2 >> i) & 1;
            if (bit == 1) {
                deviceInfo.ex_function_2[i] = 1;
            } else {
                deviceInfo.ex_function_2[i] = 0;
            }
        }
    }

    /*ble 设备的拓展设置*/
    public static void getFunctionBle2(DeviceInfo deviceInfo, int function_ble_2) {
        // Writes into ex_function_1, the same array getExFunction1 fills, so calling either method
        // after the other overwrites the bits stored first, including the bit 1 that
        // isDeviceSupportDtArea reads. The derived fields set by getExFunction1 are left as they
        // were.
        for (int i = 31; i >= 0; i--) {
            int bit = (function_ble_2 >> i) & 1;
            if (bit == 1) {
                deviceInfo.ex_function_1[i] = 1;
            } else {
                deviceInfo.ex_function_1[i] = 0;
            }
        }
        // Uboxpro新功能: 专注模式和手表功能可以不判断预置位都显示
        if (deviceInfo.ex_function_1[0] == 1) {
            // Here bit 0, not bit 18, drives uboxProNewFunction, and the other UboxPro fields are
            // not touched.
            deviceInfo.uboxProNewFunction = 1;
        } else {
            deviceInfo.uboxProNewFunction = 0;
        }
    }

    public static void getFunction(DeviceInfo deviceInfo, long function) {
        for (int i = 31; i >= 0; i--) {
            // The parameter is a long, but only bits 0 to 31 are read; any higher bits are
            // ignored.
            int bit = (int) ((function >> i) & 1);
            if (bit == 1) {
                deviceInfo.function[i] = 1;
            } else {
                deviceInfo.function[i] = 0;
            }
        }

        // noAI is forced to 1 on every call, regardless of any bit.
        deviceInfo.noAI = 1;// 手机端认为没有AI
        if (deviceInfo.function[31] == 1) {
            deviceInfo.incar = 1;
        } else {
            deviceInfo.incar = 0;
        }

        // 增加已无工作模式选项，功能点避免不一致
        if (deviceInfo.function[30] == 1) {
            deviceInfo.noWorkMode = 1;
        } else {
            deviceInfo.noWorkMode = 0;
        }

        // GNSS定位
        if (deviceInfo.function[29] == 1) {
            deviceInfo.gnss = 1;
        } else {
            deviceInfo.gnss = 0;
        }


        // 是否开启录像分辨率功能
        if (deviceInfo.function[28] == 1) {
            deviceInfo.no_hd = 1;
        } else {
            deviceInfo.no_hd = 0;
        }

        // 是否支持巡航功能
        if (deviceInfo.function[27] == 1) {
            deviceInfo.preset_cruise = 1;
        } else {
            deviceInfo.preset_cruise = 0;
        }

        // 是否开启云存储功能
        if (deviceInfo.function[26] == 1) {
            deviceInfo.no_cloud = 1;
        } else {
            deviceInfo.no_cloud = 0;
        }

        // 是否开启在线回放多路录像回放
        if (deviceInfo.function[25] == 1) {
            deviceInfo.tx_cloud = 1;
        } else {
            deviceInfo.tx_cloud = 0;
        }

        // 是否开启移动侦测灵敏度
        if (deviceInfo.function[24] == 1) {
            deviceInfo.motion_sensitivity = 1;
        } else {
            deviceInfo.motion_sensitivity = 0;
        }

        // 是否属于长续航
        if (deviceInfo.function[23] == 1) {
            deviceInfo.long_power = 1;
        } else {
            deviceInfo.long_power = 0;
        }

        // 是否支持人形追踪
        if (deviceInfo.function[22] == 1) {
            deviceInfo.humanTrace = 1;
        } else {
            deviceInfo.humanTrace = 0;
        }

        // 是否支持人形侦测
        if (deviceInfo.function[21] == 1) {
            deviceInfo.humanDet = 1;
        } else {
            deviceInfo.humanDet = 0;
        }
        // 是否支持监听音量设置功能
        if (deviceInfo.function[20] == 1) {
            deviceInfo.audioVolume = 1;
        } else {
            deviceInfo.audioVolume = 0;
        }
        // 是否支持time line功能
        if (deviceInfo.function[19] == 1) {
            deviceInfo.timeline = 1;
        } else {
            deviceInfo.timeline = 0;
        }
        // 是否支持half ptz
        if (deviceInfo.function[18] == 1) {
            // Bit 18 is decided first, and the bit 2 check further down runs only when this left
            // ptz at 0, so with both bits set ptz ends as 2.
            deviceInfo.ptz = 2;
        } else {
            deviceInfo.ptz = 0;
        }
        // 是否支持get/set workmode权限
        if (deviceInfo.function[16] == 1) {
            deviceInfo.workMode = 1;
        } else {
            deviceInfo.workMode = 0;
        }
        // 是否不支持对讲
        if (deviceInfo.function[15] == 1) {
            deviceInfo.noTalk = 1;
        } else {
            deviceInfo.noTalk = 0;
        }
        // 是否支持插拔卡检测功能功能
        if (deviceInfo.function[14] == 1) {
            deviceInfo.plugOutDetect = 1;
        } else {
            deviceInfo.plugOutDetect = 0;
        }
        // 是否支持sd卡录像下载功能
        if (deviceInfo.function[13] == 1) {
            deviceInfo.downloadSd = 1;
        } else {
            deviceInfo.downloadSd = 0;
        }
        // 是否支持NewMagic
        if (deviceInfo.function[12] == 1) {
            deviceInfo.newMagic = 1;
        } else {
            deviceInfo.newMagic = 0;
        }
        // 是否支持锁机
        if (deviceInfo.function[3] == 1) {
            deviceInfo.lock = 1;
        } else {
            deviceInfo.lock = 0;
        }
        if (deviceInfo.ptz == 0) {
            if (deviceInfo.function[2] == 1) {
                deviceInfo.ptz = 1;
            } else {
                deviceInfo.ptz = 0;
            }
        }
        LogUtils.dTag(TAGS, "deviceInfo.nickName=" + deviceInfo.nickName + " deviceInfo.ptz=" + deviceInfo.ptz);
        // alexa 支持
        if (deviceInfo.function[8] == 1) {
            // This method only ever sets alexaSupport and never clears it, so a 1 left from
            // earlier survives even when bit 8 is now clear; zone ids 0 and 4 never turn it on.
            if (deviceInfo.zoneid != 0 && deviceInfo.zoneid != 4) {
                deviceInfo.alexaSupport = 1;
            }
        }
        if (deviceInfo.function[4] == 1) {
            // The pir sense is inverted: bit 4 set gives pir 0, and a clear bit gives pir 1.
            deviceInfo.pir = 0;
        } else {
            deviceInfo.pir = 1;
        }
        if (deviceInfo.function[9] == 1) {
            deviceInfo.defence = 1;
        } else {
            deviceInfo.defence = 0;
        }
        if (deviceInfo.function[10] == 1) {
            deviceInfo.wifi = 1;
        } else {
            deviceInfo.wifi = 0;
        }
        // Bits 0, 1, 5, 6, 7 and 17 are kept only in the function array; no field is derived from
        // them.
        if (deviceInfo.function[11] == 1) {
            deviceInfo.reset = 1;
        } else {
            deviceInfo.reset = 0;
        }
    }

    /**
     * Drops the top byte and prints the lower three as decimal fields, so 0x01020304 gives
     * "2.3.4". The & 0xFF mask keeps bytes above 127 from printing as negative numbers.
     */
    public static String getVersion(int version) {
        StringBuffer sb = new StringBuffer();
        byte[] versionByte = new byte[4];
        versionByte[3] = (byte) version;
        versionByte[2] = (byte) (version >>> 8);
        versionByte[1] = (byte) (version >>> 16);
        versionByte[0] = (byte) (version >>> 24);

        sb.append(versionByte[1] & 0xFF);
        sb.append('.');
        sb.append(versionByte[2] & 0xFF);
        sb.append('.');
        sb.append(versionByte[3] & 0xFF);

        return sb.toString();
    }

    public static String getFullVersion(int version) {
        StringBuffer sb = new StringBuffer();
        byte[] versionByte = new byte[4];
        versionByte[3] = (byte) version;
        versionByte[2] = (byte) (version >>> 8);
        versionByte[1] = (byte) (version >>> 16);
        versionByte[0] = (byte) (version >>> 24);

        sb.append(versionByte[0] & 0xFF);
        sb.append('.');
        sb.append(versionByte[1] & 0xFF);
        sb.append('.');
        sb.append(versionByte[2] & 0xFF);
        sb.append('.');
        sb.append(versionByte[3] & 0xFF);

        return sb.toString();
    }

    public static String getDateTime() {
        Date now = new Date();
        // Builds its own formatter on each call, separate from the shared dateFormat field, and
        // yields eight date digits, an underscore and six time digits for the current time in the
        // default time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        return dateFormat.format(now);
    }

    /**
     * 计算当前网络速度4g
     *
     * @param netType
     * @return
     */
    public static int current4G(int netType) {
        // Level 5 is the default for any netType outside 1 to 6, one above the best mapped level;
        // netTypes 5 and 6 both map to 4.
        int rssi = 5;
        switch (netType) {

            case 1:
                rssi = 0;// 最差
                break;
            case 2:
                rssi = 1;
                break;
            case 3:
                rssi = 2;
                break;
            case 4:
                rssi = 3;
                break;
            case 5:
                rssi = 4;
                break;
            case 6:
                rssi = 4;
                break;
            default:
                break;
        }
        return rssi;
    }

    public static int currentWifi(int rssi) {
        // Negative readings are bucketed by strict thresholds: -45 gives 3, -55 gives 2, -65 gives
        // 1, and exactly -70 gives 0 because the test is greater-than. Zero or positive values
        // return 4.
        if (rssi < 0) {
            if (rssi > -50) {
                return 3;
            } else if (rssi > -60) {
                return 2;
            } else if (rssi > -70) {
                return 1;
            } else {
                return 0;
            }
        } else {
            return 4;
        }
    }

    /**
     * 获取当前运营商 mcc码
     * @param countryCode 国家代码
     */
    public static String getMcc(Context context, String countryCode) {
        //默认为美国
        if (countryCode == null) {
            // A null code returns before the asset is opened, so mccMap is left untouched.
            return "310";
        }
        //将 json 数据变成字符串
        try (InputStream inputStream = context.getAssets().open("country_mcc.json")) {
            if (inputStream != null) {
                int size = inputStream.available();
                byte[] buffer = new byte[size];
                inputStream.read(buffer);
                // byte buffer into a string
                String json = new String(buffer, StandardCharsets.UTF_8);
                //将json字符串转换成jsonObject
                mccMap = new JSONObject(json);
            }
        } catch (IOException e) {
            // Read and parse failures are rethrown unchecked, so a missing or malformed asset
            // surfaces to the caller instead of falling back to the default.
            throw new RuntimeException(e);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        // Keys are matched in lower case, so "US" and "us" look up the same entry; a code absent
        // from the table returns "310".
        return mccMap.optString(countryCode.toLowerCase(), "310");
    }
}
