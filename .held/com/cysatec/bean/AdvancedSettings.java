package com.cysatec.bean;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.sylato.bean.PirTime;

import com.blankj.utilcode.util.LogUtils;
import com.cysatec.Device;
import com.cysatec.deviceHandle.DeviceUtil;
import com.sylato.IOTC.AVIOCTRLDEFs;
import com.sylato.IOTC.Packet;
import com.sylato.p4p.UBICAPIs;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.TimeZone;

/**
 * A camera's settings as its last GET_ADVANCESETTINGS reply gave them (IOTypeRespHelper fills the
 * fields), and the IO-control requests that change them or ask the camera for lists and files.
 * Each request goes out on the session in sid, channel 0; the camera's reply arrives through
 * IOCtrlCallbackInterface_Manager with the request's type plus one. Senders return the SDK's
 * result: 0 or more when the request went out, negative when it did not.
 */
public class AdvancedSettings {
    private static final String TAG = "AdvancedSettings";
    /** Header of every request: channel (4 bytes), reserved, result (the camera fills it in). */
    private static final int HEADER = 6;

    public int sid;

    public int capability;
    public boolean capabilityLogo;
    public boolean capabilityCarDct;
    public boolean capabilityBox;
    public String capabilityZoneArming;
    public boolean capabilityFirstSim;

    public String deviceMode;
    public String deviceProduct;
    public String iccid;
    public String ssid;
    public String apName;
    public String apPwd;

    public int localVersion;
    public int localVersion4G;
    public int lastVersion4G;
    public int firmwareVersionPrefix;
    public String firmwareVersion;
    public String firmwareVersion4G;
    public String lastFirmwareVersion;
    public String lastFirmwareVersion4G;
    public String fileDesc;
    public String fileDesc4G;
    public int updateType;
    public AVIOCTRLDEFs.SMsgAVIOCtrlFirmwareUpdateReq UpdateReq;
    public AVIOCTRLDEFs.SMsgAVIOCtrlFirmwareUpdateReq UpdateModuleReq;
    public int wifiVer;
    public String wifiFullVer;
    public int ivsVer;
    public String ivsFullVer;

    public int totalSize;
    public int freeSize;
    public int sdMemoryDisplay;
    public int videoToSd;
    public int pirAlarm;

    public int videoQuality;
    public int videoFlips;
    public int envMode;
    public int motionSensitivity;
    public int alarmMode;
    public int recordMode;
    public int audioCodec;
    public int pir;
    public int outputVolume;
    public int inputVolume;
    public int timeZone;
    public int osdEnable;
    public int enableDST;
    public int acPowerFreq;
    public int country;
    public int providerCloud;
    public int led;
    public int dormancyTime;
    public int workMode;

    public int plugOutDetect;
    public int delayTime;
    public int simRetry;
    public int humanDet;
    public int curCarrierSignal;
    public int curCarrier;
    public int optCarrierSignal1;
    public int optCarrier1;
    public int optCarrierSignal2;
    public int optCarrier2;
    public int humanTrace;
    public int sleepMode;
    public int micMute;
    public int drivingSensitivy;
    public int parkingSensitivy;
    public int speedUnit;
    public int rearRadar;
    public int rearPersonDetEnable;
    public int rearMotionSensitivity;
    public int notification;
    public int timeFormat;
    public int osdShow;
    public int osdShowGps;
    public int osdShowLogo;
    public int pirMotionOff;
    public int aovIntervalTime;
    public int positioningFrequency;
    public int alarm_ring;
    public int gsensor_record;
    public int ap_mode;
    public int aovWorkMode;
    public int aovEventTimeout;
    public int aovModeChangeBattery;
    public int ivsType;
    public int rearIvsType;
    public int talkDuplexOrigin;
    public int talkDuplexSetting;
    public boolean isSupportTalkDuplex;
    public int ivsRect;
    public boolean isSupportIvsRect;
    public int frontIvsRect;
    public int rearIvsRect;
    public int thirdIvsRect;
    public int simFirst;

    public boolean isSupportIvs;
    public int ivsCar;
    public int ivsPet;
    public int ivsBag;
    public int carDetect;
    public int petDetect;
    public int bagDetect;
    public int rearCarDetect;
    public int rearPetDetect;
    public int rearBagDetect;
    public int frontRadarToggle;
    public int rearRadarToggle;
    public int frontMotionToggle;
    public int rearMotionToggle;

    private int send(int type, byte[] payload) {
        int ret = UBICAPIs.p4p_client_send_ioctrl(sid, 0, type, payload, payload.length);
        LogUtils.dTag(TAG, String.format("send 0x%04x sid=%d len=%d ret=%d", type, sid, payload.length, ret));
        return ret;
    }

    /** A request of the header followed by one byte per value. */
    private int sendBytes(int type, int... values) {
        byte[] payload = new byte[HEADER + values.length];
        for (int i = 0; i < values.length; i++) {
            payload[HEADER + i] = (byte) values[i];
        }
        return send(type, payload);
    }

    /** A request of the header followed by one little-endian int per value. */
    private int sendInts(int type, int... values) {
        byte[] payload = new byte[HEADER + 2 + values.length * 4];
        for (int i = 0; i < values.length; i++) {
            System.arraycopy(Packet.intToByteArray_Little(values[i]), 0, payload, HEADER + 2 + i * 4, 4);
        }
        return send(type, payload);
    }

    /** SET_VALUE: item (2 bytes, little-endian) and its value (2 bytes, little-endian). */
    private int setValue(int item, int value) {
        byte[] payload = new byte[HEADER + 4];
        System.arraycopy(Packet.shortToByteArray_Little((short) item), 0, payload, HEADER, 2);
        System.arraycopy(Packet.shortToByteArray_Little((short) value), 0, payload, HEADER + 2, 2);
        return send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_VALUE_REQ, payload);
    }

    private static void putString(byte[] dst, int offset, int size, String value) {
        if (value != null) {
            byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
            System.arraycopy(bytes, 0, dst, offset, Math.min(bytes.length, size));
        }
    }

    private int pirMotionOffBits() {
        return (frontRadarToggle & 1) | (rearRadarToggle & 1) << 1 | (frontMotionToggle & 1) << 2 | (rearMotionToggle & 1) << 3;
    }

    public int getAdvancedSettings() {
        return sendBytes(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_ADVANCESETTINGS_REQ);
    }

    /**
     * The version packed one part per byte, most significant first: 0x01020304 gives "1.2.3.4".
     * A module version (isModule) of 0 means the camera has no such module and gives "".
     */
    public String getFullVersion(Context context, int version, boolean isModule, String uid) {
        if (isModule && version == 0) {
            return "";
        }
        return DeviceUtil.getFullVersion(version);
    }

    /** Whether version is at least minVersion, comparing dot-separated numbers from the left. */
    public boolean compareVer(String version, String minVersion) {
        if (version == null || minVersion == null) {
            return false;
        }
        String[] a = version.split("\\.");
        String[] b = minVersion.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? parseOrZero(a[i]) : 0;
            int y = i < b.length ? parseOrZero(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return true;
    }

    private static int parseOrZero(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Tells the handler (what 1 when a newer version is known, obj whether it is) from the latest
     * versions the device list brought (deviceInfo.lastFwVer against fwVer).
     */
    public void getLastVersionV3(Context context, Device device, String version, String moduleVersion, Handler callback) {
        boolean hasNew = device != null && device.deviceInfo != null
                && device.deviceInfo.fwVer > 0 && device.deviceInfo.lastFwVer > device.deviceInfo.fwVer;
        if (hasNew) {
            lastFirmwareVersion = device.deviceInfo.lastVersion;
        }
        if (callback != null) {
            Message message = Message.obtain();
            message.what = hasNew ? 1 : 0;
            message.obj = hasNew;
            callback.sendMessage(message);
        }
    }

    /** Sends the pending firmware request (or the module one) to the camera. */
    public int updateFw(boolean isModule) {
        AVIOCTRLDEFs.SMsgAVIOCtrlFirmwareUpdateReq req = isModule ? UpdateModuleReq : UpdateReq;
        if (req == null) {
            return -1;
        }
        byte[] body = req.toBytes();
        byte[] payload = new byte[HEADER + 2 + body.length];
        System.arraycopy(body, 0, payload, HEADER + 2, body.length);
        return send(isModule ? AVIOCTRLDEFs.IOTYPE_USER_IPCAM_MODULE_UPDATE_REQ : AVIOCTRLDEFs.IOTYPE_USER_IPCAM_FIRMWARE_UPDATE_REQ, payload);
    }

    // ---- motion, PIR and detection ----

    public int setPir(int value) {
        pir = value;
        return sendBytes(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_PIR_REQ, value, rearRadar, pirMotionOffBits());
    }

    public int setPir(String uid, int front, int rear, Context context) {
        pir = front;
        rearRadar = rear;
        return sendBytes(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_PIR_REQ, front, rear, pirMotionOffBits());
    }

    public int setPir(String uid, int front, int rear, int frontToggle, int rearToggle, Context context) {
        pir = front;
        rearRadar = rear;
        frontRadarToggle = frontToggle;
        rearRadarToggle = rearToggle;
        return sendBytes(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_PIR_REQ, front, rear, pirMotionOffBits());
    }

    public int setPirToggle(int toggle) {
        frontRadarToggle = toggle;
        return setValue(AVIOCTRLDEFs.SET_VALUE_PIR_MOTION_OFF, pirMotionOffBits());
    }

    public int setFrontPirToggle(int toggle) {
        frontRadarToggle = toggle;
        return setValue(AVIOCTRLDEFs.SET_VALUE_PIR_MOTION_OFF, pirMotionOffBits());
    }

    public int setRearPirToggle(int toggle) {
        rearRadarToggle = toggle;
        return setValue(AVIOCTRLDEFs.SET_VALUE_PIR_MOTION_OFF, pirMotionOffBits());
    }

    public int setFrontMotionToggle(int toggle) {
        frontMotionToggle = toggle;
        return setValue(AVIOCTRLDEFs.SET_VALUE_PIR_MOTION_OFF, pirMotionOffBits());
    }

    public int setRearMotionToggle(int toggle) {
        rearMotionToggle = toggle;
        return setValue(AVIOCTRLDEFs.SET_VALUE_PIR_MOTION_OFF, pirMotionOffBits());
    }

    public int setMotionDetect(int sensitivity) {
        return setMotionDetect(sensitivity, 0);
    }

    /** Channel 0 is the front sensor, 1 the rear one. */
    public int setMotionDetect(int sensitivity, int channel) {
        if (channel == 1) {
            rearMotionSensitivity = sensitivity;
            return setValue(AVIOCTRLDEFs.SET_VALUE_REAR_MOTION_SENSITIVITY, sensitivity);
        }
        motionSensitivity = sensitivity;
        return setValue(AVIOCTRLDEFs.SET_VALUE_MOTION_SENSITIVITY, sensitivity);
    }

    public int setMotionDetect(int sensitivity, int channel, int toggle) {
        if (channel == 1) {
            rearMotionToggle = toggle;
        } else {
            frontMotionToggle = toggle;
        }
        setValue(AVIOCTRLDEFs.SET_VALUE_PIR_MOTION_OFF, pirMotionOffBits());
        return setMotionDetect(sensitivity, channel);
    }

    public int setHumanDet(int det, int trace) {
        humanDet = det;
        humanTrace = trace;
        setValue(AVIOCTRLDEFs.SET_VALUE_HUMAN_DET, det);
        return setValue(AVIOCTRLDEFs.SET_VALUE_HUMAN_TRACE, trace);
    }

    /** Channel 1 sets the rear sensor's person detection. */
    public int setHumanDet(int det, int trace, int channel) {
        if (channel == 1) {
            rearPersonDetEnable = det;
            return setIvsType(det == 1 ? rearIvsType | 1 : rearIvsType & ~1, 1);
        }
        return setHumanDet(det, trace);
    }

    /** The detection bits: 1 person, 2 vehicle, 4 pet, 8 package; channel 1 is the rear sensor. */
    public int setIvsType(int type, int channel) {
        if (channel == 1) {
            rearIvsType = type;
            return setValue(AVIOCTRLDEFs.SET_VALUE_REAR_IVS_TYPE, type);
        }
        ivsType = type;
        return setValue(AVIOCTRLDEFs.SET_VALUE_IVS_TYPE, type);
    }

    /** Shows (1) or hides (0) the detection boxes of a channel: bit 1 front, bit 2 rear, bit 3 third. */
    public int setIvsRect(int channel, int show) {
        int bit = 1 << (channel + 1);
        ivsRect = show == 1 ? ivsRect | bit : ivsRect & ~bit;
        return setValue(AVIOCTRLDEFs.SET_VALUE_IVS_RECT, ivsRect);
    }

    public int getMoveDetRect() {
        return sendBytes(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_MOVE_DET_RECT_REQ);
    }

    public int setMoveDetRect(byte[] rect) {
        byte[] payload = new byte[HEADER + 2 + rect.length];
        System.arraycopy(rect, 0, payload, HEADER + 2, rect.length);
        return send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_MOVE_DET_RECT_REQ, payload);
    }

    public int getPirValidTime(boolean isRecordPlan) {
        return sendBytes(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_PIR_VALID_TIME_REQ, isRecordPlan ? 1 : 0);
    }

    /**
     * One schedule block: block index, day bits, open flag, then up to four periods of start hour,
     * start minute, end hour, end minute.
     */
    public int setPirValidTime(int index, int day, int open, List<PirTime> timeList, boolean isRecordPlan) {
        byte[] payload = new byte[HEADER + 2 + 36];
        payload[HEADER] = (byte) (isRecordPlan ? 1 : 0);
        int at = HEADER + 2;
        payload[at] = (byte) index;
        payload[at + 1] = (byte) day;
        payload[at + 2] = (byte) open;
        if (timeList != null) {
            for (int i = 0; i < Math.min(timeList.size(), 4); i++) {
                PirTime t = timeList.get(i);
                int p = at + 4 + i * 4;
                payload[p] = (byte) t.startHour;
                payload[p + 1] = (byte) t.startMin;
                payload[p + 2] = (byte) t.endHour;
                payload[p + 3] = (byte) t.endMin;
            }
        }
        return send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_PIR_VALID_TIME_REQ, payload);
    }

    // ---- single values ----

    public int setLed(int value) {
        led = value;
        return setValue(AVIOCTRLDEFs.SET_VALUE_LED, value);
    }

    public int setMicMute(int value) {
        micMute = value;
        return setValue(AVIOCTRLDEFs.SET_VALUE_MIC_MUTE, value);
    }

    public int setTimeFormat(Integer value) {
        timeFormat = value;
        return setValue(AVIOCTRLDEFs.SET_VALUE_TIME_FORMAT, value);
    }

    public int setRecordMode(Integer value) {
        recordMode = value;
        return setValue(AVIOCTRLDEFs.SET_VALUE_RECORD_MODE, value);
    }

    public int setRecordDuration(int seconds) {
        return setValue(AVIOCTRLDEFs.SET_VALUE_RECORD_DURATION, seconds);
    }

    /** The delay before a recording starts, in seconds. */
    public int setDt(String uid, int seconds, Context context) {
        delayTime = seconds;
        return setValue(AVIOCTRLDEFs.SET_VALUE_DELAY_TIME, seconds);
    }

    public int setNoti(int value) {
        notification = value;
        return setValue(AVIOCTRLDEFs.SET_VALUE_NOTIFICATION, value);
    }

    public int setCloud(int value) {
        providerCloud = value;
        return setValue(AVIOCTRLDEFs.SET_VALUE_PROVIDER_CLOUD, value);
    }

    public int videoToSd(int value) {
        videoToSd = value;
        return setValue(AVIOCTRLDEFs.SET_VALUE_VIDEO_TO_SD, value);
    }

    public int setAudioVol(int input, int output, int codec) {
        inputVolume = input;
        outputVolume = output;
        setValue(AVIOCTRLDEFs.SET_VALUE_INPUT_VOLUME, input);
        return setValue(AVIOCTRLDEFs.SET_VALUE_OUTPUT_VOLUME, output);
    }

    public int setGSensor(int driving, int parking) {
        drivingSensitivy = driving;
        parkingSensitivy = parking;
        setValue(AVIOCTRLDEFs.SET_VALUE_DRIVING_SENSITIVITY, driving);
        return setValue(AVIOCTRLDEFs.SET_VALUE_PARKING_SENSITIVITY, parking);
    }

    public int setGsensorRecord(int value) {
        gsensor_record = value;
        return setValue(AVIOCTRLDEFs.SET_VALUE_GSENSOR_RECORD, value);
    }

    public int setAovIntervalTime(int seconds) {
        aovIntervalTime = seconds;
        return setValue(AVIOCTRLDEFs.SET_VALUE_AOV_INTERVAL_TIME, seconds);
    }

    public int setAOVWorkMode(int mode) {
        aovWorkMode = mode;
        return setValue(AVIOCTRLDEFs.SET_VALUE_AOV_WORK_MODE, mode);
    }

    public int setAovTimeoutEvent(int seconds) {
        aovEventTimeout = seconds;
        return setValue(AVIOCTRLDEFs.SET_VALUE_AOV_EVENT_TIMEOUT, seconds);
    }

    public int setAOVModeChangeBattery(int battery) {
        aovModeChangeBattery = battery;
        return setValue(AVIOCTRLDEFs.SET_VALUE_AOV_MODE_CHANGE_BATTERY, battery);
    }

    public int setPositioningFrequency(int seconds) {
        positioningFrequency = seconds;
        return setValue(AVIOCTRLDEFs.SET_VALUE_POSITIONING_FREQUENCY, seconds);
    }

    public int setAPMode(int mode) {
        ap_mode = mode;
        return setValue(AVIOCTRLDEFs.SET_VALUE_AP_MODE, mode);
    }

    public int setFirstUserSimCard(int first) {
        simFirst = first;
        return setValue(AVIOCTRLDEFs.SET_VALUE_SIM_FIRST, first);
    }

    public int setUConMode(int mode) {
        return setValue(AVIOCTRLDEFs.SET_VALUE_UCON_MODE, mode);
    }

    public int setUconDelayTime(int seconds) {
        return setValue(AVIOCTRLDEFs.SET_VALUE_UCON_DELAY_TIME, seconds);
    }

    public int setUconWorkMode(int mode) {
        return setValue(AVIOCTRLDEFs.SET_VALUE_UCON_WORK_MODE, mode);
    }

    /** Light status and whether the camera is to keep it (1) or only report it (0). */
    public int setLight(int status, int set) {
        return sendBytes(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_LIGHT_REQ, status, set);
    }

    public int setLightNew(int mode, int set) {
        return sendBytes(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_LIGHT_REQ, mode, set, 1);
    }

    /** The phone's time zone offset in minutes, daylight saving flag and the current UTC seconds. */
    public int setTimeZoneAP(Context context, int daylight) {
        TimeZone tz = TimeZone.getDefault();
        enableDST = daylight;
        return sendInts(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_TIMEZONE_REQ,
                tz.getRawOffset() / 60000, daylight, (int) (System.currentTimeMillis() / 1000));
    }

    public int setAlexId(String alexaId, int startTime) {
        byte[] payload = new byte[HEADER + 2 + 4 + 64];
        System.arraycopy(Packet.intToByteArray_Little(startTime), 0, payload, HEADER + 2, 4);
        putString(payload, HEADER + 6, 64, alexaId);
        return send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_ALEXA_ID_REQ, payload);
    }

    public int setAiContext(Integer first, Integer second) {
        return sendInts(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_AI_CONTEXT_REQ, first == null ? 0 : first, second == null ? 0 : second);
    }

    // ---- card ----

    public int getSdStatus() {
        return sendBytes(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_SD_STATUS_REQ);
    }

    public int formatSdStorage() {
        return sendBytes(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_FORMAT_SD_REQ);
    }

    public int setIgnoreFormat() {
        return sendBytes(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_IGNORE_FORMAT_REQ);
    }

    /** Card recordings from startTime to endTime (UTC seconds); superHd 1 asks for the high stream's. */
    public int getRecordEventList(int startTime, int endTime, int index) {
        return sendInts(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_RECORD_LIST_REQ, startTime, endTime, index, 0);
    }

    public int getRecordEventListSuperHd(int startTime, int endTime, int index) {
        return sendInts(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_RECORD_LIST_REQ, startTime, endTime, index, 1);
    }

    public int getEventCalendar(int startTime, int endTime) {
        return sendInts(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_EVENT_CALENDAR_REQ, startTime, endTime);
    }

    public int downloadSdFile(int fileType, int stTime, int length, int srcEvent, int srcStatus) {
        return sendInts(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DOWNLOAD_FILE_REQ, fileType, stTime, length, srcEvent, srcStatus);
    }

    /**
     * Asks for file segments of 1200 bytes: file type, start time, segment count, first segment,
     * total size and lost-segment count, then the 1200-byte buffer of lost segment offsets.
     */
    public int getVideoFileData(int fileType, int stTime, int segmentCount, int offset, int fileSize, int lostCount, byte[] buffer) {
        byte[] payload = new byte[HEADER + 2 + 24 + buffer.length];
        int at = HEADER + 2;
        int[] values = {fileType, stTime, segmentCount, offset, fileSize, lostCount};
        for (int i = 0; i < values.length; i++) {
            System.arraycopy(Packet.intToByteArray_Little(values[i]), 0, payload, at + i * 4, 4);
        }
        System.arraycopy(buffer, 0, payload, at + 24, buffer.length);
        return send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_FILE_DATA_REQ, payload);
    }

    /** Takes an 8 MP picture at the given time and asks for its file info. */
    public int get8MPPicFileInfo(int time) {
        return sendInts(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_SNAP_PIC_REQ, time);
    }

    public int get8MPPicFileData(int time, int segmentCount, int offset, int fileSize, int lostCount, byte[] buffer) {
        return getVideoFileData(8, time, segmentCount, offset, fileSize, lostCount, buffer);
    }

    public int getGpsTrackList(int stTime, int length, int srcEvent, int srcStatus) {
        return sendInts(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PET_RECORDER_GPS_REQ, stTime, length, srcEvent, srcStatus);
    }

    public int getGnssInfo() {
        return sendBytes(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_GNSS_INFO_REQ);
    }

    // ---- device ----

    public int restart() {
        return sendBytes(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_REBOOT_REQ);
    }

    public int reset() {
        return sendBytes(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_RESET_REQ);
    }

    /**
     * Replies are handed on by IOCtrlCallbackInterface_Manager as they come; this object queues
     * nothing, so there is nothing to drop when a screen goes away.
     */
    public void removeHandler() {
    }

    /**
     * Hands the camera its name, new login password, orientation, location code, time zone and
     * owner: name (32), password (32), owner (32), face, reserved, lbs (2), zone (2), reserved (2),
     * old password (32), then any extra block (location, or the relay's Wi-Fi).
     */
    public int setupDevice(String name, String password, int faceDirection, short lbsCode, short zoneId, String owner) {
        return send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETUP_DEVICE_REQ, setupPayload(name, null, password, faceDirection, lbsCode, zoneId, owner, 0));
    }

    /** As above, with the current login password the camera checks before taking the new one. */
    public int setupDevice(String name, String oldPassword, String password, int faceDirection, short lbsCode, short zoneId, String owner) {
        return send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETUP_DEVICE_REQ, setupPayload(name, oldPassword, password, faceDirection, lbsCode, zoneId, owner, 0));
    }

    private static byte[] setupPayload(String name, String oldPassword, String password, int faceDirection, short lbsCode,
                                       short zoneId, String owner, int extra) {
        byte[] payload = new byte[HEADER + 2 + 136 + extra];
        int at = HEADER + 2;
        putString(payload, at, 32, name);
        putString(payload, at + 32, 32, password);
        putString(payload, at + 64, 32, owner);
        payload[at + 96] = (byte) faceDirection;
        System.arraycopy(Packet.shortToByteArray_Little(lbsCode), 0, payload, at + 98, 2);
        System.arraycopy(Packet.shortToByteArray_Little(zoneId), 0, payload, at + 100, 2);
        putString(payload, at + 104, 32, oldPassword);
        return payload;
    }

    /** Setup of a relay router, with the Wi-Fi it offers its cameras: ssid (32), password (64), token (64). */
    public int setupRelayDevice(String name, String password, int faceDirection, short lbsCode, short zoneId,
                                String ssid, String ssidPassword, String boxToken, String owner) {
        byte[] payload = setupPayload(name, null, password, faceDirection, lbsCode, zoneId, owner, 160);
        int at = HEADER + 2 + 136;
        putString(payload, at, 32, ssid);
        putString(payload, at + 32, 64, ssidPassword);
        putString(payload, at + 96, 64, boxToken);
        return send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETUP_DEVICE_REQ, payload);
    }

    /** Setup with the phone's location: N/S, E/W, latitude and longitude (8 bytes each). */
    public int setupDeviceGps(String name, String oldPassword, String password, int faceDirection, short lbsCode, short zoneId,
                              String owner, int latNs, int lonWe, double latitude, double longitude) {
        byte[] payload = setupPayload(name, oldPassword, password, faceDirection, lbsCode, zoneId, owner, 20);
        int at = HEADER + 2 + 136;
        payload[at] = (byte) latNs;
        payload[at + 1] = (byte) lonWe;
        System.arraycopy(Packet.double2Bytes(latitude), 0, payload, at + 4, 8);
        System.arraycopy(Packet.double2Bytes(longitude), 0, payload, at + 12, 8);
        return send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETUP_DEVICE_REQ, payload);
    }

    // ---- relay router ----

    public int addDevice(String uid) {
        byte[] payload = new byte[HEADER + 2 + 32];
        putString(payload, HEADER + 2, 32, uid);
        return send(AVIOCTRLDEFs.IOTYPE_USER_RELAY_ADD_DEVICE_REQ, payload);
    }

    public int removeDevice(String uid) {
        byte[] payload = new byte[HEADER + 2 + 32];
        putString(payload, HEADER + 2, 32, uid);
        return send(AVIOCTRLDEFs.IOTYPE_USER_RELAY_REMOVE_DEVICE_REQ, payload);
    }

    public int getDeviceList() {
        return sendBytes(AVIOCTRLDEFs.IOTYPE_USER_RELAY_GET_DEVICE_LIST_REQ);
    }

    public int addAp(String ssid, String password, int authMode) {
        byte[] payload = new byte[HEADER + 2 + 100];
        putString(payload, HEADER + 2, 32, ssid);
        putString(payload, HEADER + 34, 64, password);
        payload[HEADER + 98] = (byte) authMode;
        return send(AVIOCTRLDEFs.IOTYPE_USER_RELAY_ADD_AP_REQ, payload);
    }

    public int getSsidList() {
        return sendBytes(AVIOCTRLDEFs.IOTYPE_USER_RELAY_GET_SSID_LIST_REQ);
    }

    /** The cameras (UIDs of 20 bytes) that may use the router's data plan, and whether they may (1). */
    public int sendDataPackageInfo(List<String> uids, int allow) {
        byte[] payload = new byte[HEADER + 2 + 2 + uids.size() * 20];
        payload[HEADER + 2] = (byte) uids.size();
        payload[HEADER + 3] = (byte) allow;
        for (int i = 0; i < uids.size(); i++) {
            putString(payload, HEADER + 4 + i * 20, 20, uids.get(i));
        }
        return send(AVIOCTRLDEFs.IOTYPE_USER_RELAY_DATA_PACKAGE_INFO_REQ, payload);
    }

    // ---- PTZ ----

    /** Direction: 0 stop, 1 up, 2 down, 3 left, 4 right. */
    public int setPtz(int direction) {
        return sendBytes(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_COMMAND_REQ, direction, 0, 0);
    }

    public int setPtzLevel(int direction, int speed) {
        return sendBytes(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_COMMAND_REQ, direction, speed, 0);
    }

    public int setPtzLevel(int direction, int speed, int viewId) {
        return sendBytes(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_COMMAND_REQ, direction, speed, viewId);
    }

    public int setPtzLinkMove(int beginX, int beginY, int endX, int endY) {
        return sendInts(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_LINK_MOVE_REQ, beginX, beginY, endX, endY);
    }

    /** 5 starts the linked calibration, 0 asks for its state. */
    public int setPtzLinkCalibration(int command) {
        return sendBytes(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_CALIBRATION_REQ, command);
    }

    public int getPtzPreset() {
        return sendBytes(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_PRESET_GET_REQ);
    }

    /** op 0 saves the current position as preset index under name, 1 deletes it. */
    public int setPtzPreset(int index, int op, String name) {
        byte[] payload = new byte[HEADER + 2 + 24];
        payload[HEADER + 2] = (byte) index;
        payload[HEADER + 3] = (byte) op;
        putString(payload, HEADER + 4, 22, name);
        return send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_PRESET_SET_REQ, payload);
    }

    public int callPtzPreset(int index) {
        return sendBytes(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_PRESET_CALL_REQ, index);
    }

    /** Guard point: enable, seconds before returning to it, preset index (0 keeps the current one). */
    public int setPtzPresetWatch(int enable, int seconds, int index) {
        return sendBytes(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_WATCH_REQ, 1, enable, seconds, index);
    }

    public int getPtzPresetWatch() {
        return sendBytes(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_WATCH_REQ, 0);
    }

    /** Makes the current position the guard point. */
    public int setPtzPresetCurrWatch() {
        return sendBytes(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_WATCH_REQ, 2);
    }

    public int getPtzPresetCruise() {
        return sendBytes(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_CRUISE_GET_REQ);
    }

    /** The cruise block as the camera returns it: enable, reserved (3), 16 entries of 4 bytes. */
    public int setPtzPresetCruise(byte[] cruise) {
        byte[] payload = new byte[HEADER + 2 + cruise.length];
        System.arraycopy(cruise, 0, payload, HEADER + 2, cruise.length);
        return send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_CRUISE_SET_REQ, payload);
    }

    /** Zoom factor in tenths. */
    public int setLensZoom(int zoom) {
        return sendInts(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_LENS_ZOOM_REQ, zoom);
    }

    public int getLensZoom() {
        return sendBytes(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_LENS_ZOOM_REQ);
    }

    /** Direction 1 nearer, 0 farther, in steps; setAutoFocus lets the camera focus itself. */
    public int setFocus(int direction, int steps) {
        return sendBytes(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_FOCUS_REQ, direction, steps, 0);
    }

    public int setAutoFocus() {
        return sendBytes(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_FOCUS_REQ, 0, 0, 1);
    }

    // ---- pet cameras ----

    public int getPetSkillList() {
        return sendBytes(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PET_SKILL_LIST_REQ);
    }

    public int changePetActionStatus(int start, int skill, int mode, int seq) {
        return sendBytes(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PET_SKILL_CTRL_REQ, start, skill, mode, seq);
    }

    public int getPetLedList() {
        return sendBytes(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PET_LED_LIST_REQ);
    }

    public int changePetLedStatus(int type, int mode, int color) {
        return sendBytes(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PET_LED_CTRL_REQ, type, mode, color);
    }

    public int getPetLaserList() {
        return sendBytes(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PET_LASER_LIST_REQ);
    }

    public int changePetLaserStatus(int state, int seq) {
        return sendBytes(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PET_LASER_CTRL_REQ, state, seq);
    }

    public int setPetPicLocation(int state, int hz) {
        return sendBytes(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PET_PIC_LOCATION_REQ, state, hz);
    }

    public int setPetRecorderMode(int mode, int rst, int packNum, String trackId) {
        byte[] payload = new byte[HEADER + 2 + 4 + 32];
        payload[HEADER + 2] = (byte) mode;
        payload[HEADER + 3] = (byte) rst;
        payload[HEADER + 4] = (byte) packNum;
        putString(payload, HEADER + 6, 32, trackId);
        return send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PET_RECORDER_MODE_SET_REQ, payload);
    }

    public int getPetRecorderMode() {
        return sendBytes(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PET_RECORDER_MODE_GET_REQ);
    }

    public int getPetRecorderGpsData(int packIndex) {
        return sendInts(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PET_RECORDER_GPS_REQ, 0, 0, 0, packIndex);
    }

    /** Fence: operation, alarm mode, centre latitude and longitude, radius in metres. */
    public int setPetEleFanceInfo(int operation, int alarmMode, double latitude, double longitude, double radius) {
        byte[] payload = new byte[HEADER + 2 + 28];
        payload[HEADER + 2] = (byte) operation;
        payload[HEADER + 3] = (byte) alarmMode;
        System.arraycopy(Packet.double2Bytes(latitude), 0, payload, HEADER + 6, 8);
        System.arraycopy(Packet.double2Bytes(longitude), 0, payload, HEADER + 14, 8);
        System.arraycopy(Packet.intToByteArray_Little((int) radius), 0, payload, HEADER + 22, 4);
        return send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PET_FENCE_SET_REQ, payload);
    }

    public int getPetEleFanceInfo() {
        return sendBytes(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PET_FENCE_GET_REQ);
    }

    // ---- SIM and eSIM ----

    public int getSimCardNetStatus() {
        return sendBytes(AVIOCTRLDEFs.IOTYPE_USER_GET_SIM_NET_STATUS_REQ);
    }

    public int switchESimToUser(int profileMode, String apn, String apnUser, String apnPassword, int simFirst) {
        byte[] payload = new byte[HEADER + 2 + 4 + 96];
        payload[HEADER + 2] = (byte) profileMode;
        payload[HEADER + 3] = (byte) simFirst;
        putString(payload, HEADER + 6, 32, apn);
        putString(payload, HEADER + 38, 32, apnUser);
        putString(payload, HEADER + 70, 32, apnPassword);
        return send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_ESIM_SWITCH_REQ, payload);
    }

    public int getESimNewIccid(int op, String iccid, String eventId, int flag) {
        byte[] payload = new byte[HEADER + 2 + 4 + 64];
        payload[HEADER + 2] = (byte) op;
        payload[HEADER + 3] = (byte) flag;
        putString(payload, HEADER + 6, 32, iccid);
        putString(payload, HEADER + 38, 32, eventId);
        return send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_ESIM_NEW_ICCID_REQ, payload);
    }

    public int setESimUpdata(int op, String eventId, int flag) {
        byte[] payload = new byte[HEADER + 2 + 4 + 32];
        payload[HEADER + 2] = (byte) op;
        payload[HEADER + 3] = (byte) flag;
        putString(payload, HEADER + 6, 32, eventId);
        return send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_ESIM_UPDATE_REQ, payload);
    }

    @Override
    public String toString() {
        return "AdvancedSettings{sid=" + sid + ", firmwareVersion=" + firmwareVersion + ", pir=" + pir
                + ", motionSensitivity=" + motionSensitivity + ", humanDet=" + humanDet + ", led=" + led
                + ", micMute=" + micMute + ", totalSize=" + totalSize + ", freeSize=" + freeSize + "}";
    }
}
