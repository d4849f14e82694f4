package com.cysatec.bean;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.sylato.bean.PirTime;

import com.blankj.utilcode.util.LogUtils;
import com.http.ServerApiClient;
import com.cysatec.Device;
import com.cysatec.deviceHandle.DeviceUtil;
import com.sylato.IOTC.AVIOCTRLDEFs;
import com.sylato.IOTC.Packet;
import com.sylato.p4p.UBICAPIs;
import com.sylato.serverapi.type.UbiaApiType_CheckVersioReplyData;
import com.sylato.serverapi.type.UbiaApiType_CheckVersionRequest;
import com.sylato.serverapi.type.UbiaApiType_VersionResultItem;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Field;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The camera's settings as it last reported them, and the IO-control requests that read and
 * change them over the device's P2P session. A request starts with an 8-byte head (channel, then
 * reserved bytes; a reply carries its result at byte 5); a SET_VALUE request names the setting at
 * bytes 6-7 and its value at 8-9. Every request returns the library's result (0 or more: sent).
 * The camera's replies reach the pages through IOCtrlCallbackInterface_Manager.
 */
public class AdvancedSettings {
    /** Session of the device's P2P link; 0 while it is closed. */
    public int sid;

    /** As the camera last reported them (IOTypeRespHelper.onGetAdvancedSettings) or as last set. */
    public int acPowerFreq, alarmMode, alarm_ring, aovEventTimeout, aovIntervalTime, aovModeChangeBattery, aovWorkMode, ap_mode;
    public int audioCodec, bagDetect, capability, carDetect, country, curCarrier, curCarrierSignal, delayTime;
    public int dormancyTime, drivingSensitivy, enableDST, envMode, firmwareVersionPrefix, freeSize, frontIvsRect, frontMotionToggle;
    public int frontRadarToggle, gsensor_record, humanDet, humanTrace, inputVolume, ivsBag, ivsCar, ivsPet;
    public int ivsRect, ivsType, ivsVer, lastVersion4G, led, localVersion, localVersion4G, micMute;
    public int motionSensitivity, notification, optCarrier1, optCarrier2, optCarrierSignal1, optCarrierSignal2, osdEnable, osdShow;
    public int osdShowGps, osdShowLogo, outputVolume, parkingSensitivy, petDetect, pir, pirAlarm, pirMotionOff;
    public int plugOutDetect, positioningFrequency, providerCloud, rearBagDetect, rearCarDetect, rearIvsRect, rearIvsType, rearMotionSensitivity;
    public int rearMotionToggle, rearPersonDetEnable, rearPetDetect, rearRadar, rearRadarToggle, recordMode, sdMemoryDisplay, simFirst;
    public int simRetry, sleepMode, speedUnit, talkDuplexOrigin, talkDuplexSetting, thirdIvsRect, timeFormat, timeZone;
    public int totalSize, updateType, videoFlips, videoQuality, videoToSd, wifiVer, workMode;
    public String apName, apPwd, capabilityZoneArming, deviceMode, deviceProduct, fileDesc, fileDesc4G, firmwareVersion;
    public String firmwareVersion4G, iccid, ivsFullVer, lastFirmwareVersion, lastFirmwareVersion4G, ssid, wifiFullVer;
    public boolean capabilityBox, capabilityCarDct, capabilityFirstSim, capabilityLogo, isSupportIvs, isSupportIvsRect, isSupportTalkDuplex;
    /** The firmware and 4G-module updates on offer, sent as they are by updateFw. */
    public AVIOCTRLDEFs.SMsgAVIOCtrlFirmwareUpdateReq UpdateReq, UpdateModuleReq;

    private Device device;

    public AdvancedSettings() {
    }

    public AdvancedSettings(Device device) {
        this.device = device;
    }

    private static final String TAG = "AdvancedSettings";
    /** How long getAdvancedSettings waits before asking again while the link logs in. */
    private static final int RETRY_DELAY_MS = 1000;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private int send(int ioType, byte[] request) {
        int result = UBICAPIs.p4p_client_send_ioctrl(sid, 0, ioType, request, request.length);
        LogUtils.dTag(TAG, "send ioType=0x" + Integer.toHexString(ioType) + " sid=" + sid + " result=" + result);
        return result;
    }

    /** An 8-byte head followed by this many payload bytes. */
    private static byte[] request(int payloadLength) {
        return new byte[8 + payloadLength];
    }

    private static void putInt(byte[] request, int offset, int value) {
        System.arraycopy(Packet.intToByteArray_Little(value), 0, request, offset, 4);
    }

    private static void putShort(byte[] request, int offset, int value) {
        System.arraycopy(Packet.shortToByteArray_Little((short) value), 0, request, offset, 2);
    }

    private static void putString(byte[] request, int offset, int size, String value) {
        if (value != null) {
            byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
            System.arraycopy(bytes, 0, request, offset, Math.min(bytes.length, size));
        }
    }

    private static void putDouble(byte[] request, int offset, double value) {
        System.arraycopy(Packet.double2Bytes(value), 0, request, offset, 8);
    }

    /** One setting of the settings block (AVIOCTRLDEFs.SET_VALUE_*). */
    private int setValue(int item, int value) {
        byte[] request = request(4);
        putShort(request, 6, item);
        putShort(request, 8, value);
        return send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_VALUE_REQ, request);
    }

    private int sendInts(int ioType, int... values) {
        byte[] request = request(values.length * 4);
        for (int i = 0; i < values.length; i++) {
            putInt(request, 8 + i * 4, values[i]);
        }
        return send(ioType, request);
    }

    /** Asks for the settings block; while the link is still logging in, asks again each second. */
    public void getAdvancedSettings() {
        handler.removeCallbacksAndMessages(null);
        if (send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_ADVANCESETTINGS_REQ, request(0)) < 0
                && device != null && device.isConnected()) {
            handler.postDelayed(this::getAdvancedSettings, RETRY_DELAY_MS);
        }
    }

    /** Stops asking again for the settings. */
    public void removeHandler() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * A version number as text: four parts (major first) for a firmware, or the last three for
     * a module version when shortForm is set.
     */
    public String getFullVersion(Context context, int version, boolean shortForm, String uid) {
        return shortForm ? DeviceUtil.getVersion(version) : DeviceUtil.getFullVersion(version);
    }

    /** Whether version is at least target, part by part ("7.53.1" is at least "7.53"). */
    public boolean compareVer(String version, String target) {
        if (version == null || target == null) {
            return false;
        }
        String[] current = version.split("\\.");
        String[] wanted = target.split("\\.");
        for (int i = 0; i < wanted.length; i++) {
            int have = i < current.length ? parsePart(current[i]) : 0;
            int want = parsePart(wanted[i]);
            if (have != want) {
                return have > want;
            }
        }
        return true;
    }

    private static int parsePart(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void setLed(int led) {
        this.led = led;
        setValue(AVIOCTRLDEFs.SET_VALUE_LED, led);
    }

    /** 1 turns the picture upside down. */
    public void setVideoFlips(int videoFlips) {
        this.videoFlips = videoFlips;
        setValue(AVIOCTRLDEFs.SET_VALUE_VIDEO_FLIPS, videoFlips);
    }

    /** Mains frequency the picture avoids flicker under: 0 for 50 Hz, 1 for 60 Hz. */
    public void setAcPowerFreq(int acPowerFreq) {
        this.acPowerFreq = acPowerFreq;
        setValue(AVIOCTRLDEFs.SET_VALUE_AC_POWER_FREQ, acPowerFreq);
    }

    public void setEnvMode(int envMode) {
        this.envMode = envMode;
        setValue(AVIOCTRLDEFs.SET_VALUE_ENV_MODE, envMode);
    }

    public void setCloud(int providerCloud) {
        this.providerCloud = providerCloud;
        setValue(AVIOCTRLDEFs.SET_VALUE_PROVIDER_CLOUD, providerCloud);
    }

    public void videoToSd(int videoToSd) {
        this.videoToSd = videoToSd;
        setValue(AVIOCTRLDEFs.SET_VALUE_VIDEO_TO_SD, videoToSd);
    }

    public void setRecordMode(Integer recordMode) {
        this.recordMode = recordMode;
        setValue(AVIOCTRLDEFs.SET_VALUE_RECORD_MODE, recordMode);
    }

    public void setMotionDetect(int motionSensitivity) {
        this.motionSensitivity = motionSensitivity;
        setValue(AVIOCTRLDEFs.SET_VALUE_MOTION_SENSITIVITY, motionSensitivity);
    }

    /** Camera 0 is the front camera, any other the rear one. */
    public void setMotionDetect(int sensitivity, int camera) {
        if (camera == 0) {
            setMotionDetect(sensitivity);
        } else {
            rearMotionSensitivity = sensitivity;
            setValue(AVIOCTRLDEFs.SET_VALUE_REAR_MOTION_SENSITIVITY, sensitivity);
        }
    }

    /** As setMotionDetect(sensitivity, camera), with that camera's motion detection on or off. */
    public void setMotionDetect(int sensitivity, int camera, int on) {
        if (camera == 0) {
            frontMotionToggle = on;
            setMotionOffBit(2, on);
        } else {
            rearMotionToggle = on;
            setMotionOffBit(3, on);
        }
        sendPir();
        setMotionDetect(sensitivity, camera);
    }

    public void setHumanDet(int humanDet, int humanTrace) {
        this.humanDet = humanDet;
        this.humanTrace = humanTrace;
        setValue(AVIOCTRLDEFs.SET_VALUE_HUMAN_DET, humanDet);
        setValue(AVIOCTRLDEFs.SET_VALUE_HUMAN_TRACE, humanTrace);
    }

    /** Person detection of the front and the rear camera, and person tracking. */
    public void setHumanDet(int humanDet, int humanTrace, int rearPersonDetEnable) {
        this.rearPersonDetEnable = rearPersonDetEnable;
        rearIvsType = rearPersonDetEnable != 0 ? rearIvsType | 1 : rearIvsType & ~1;
        setValue(AVIOCTRLDEFs.SET_VALUE_REAR_IVS_TYPE, rearIvsType);
        setHumanDet(humanDet, humanTrace);
    }

    /** Detection types (bit 0 person, 1 car, 2 pet, 3 bag) of the front and the rear camera. */
    public void setIvsType(int ivsType, int rearIvsType) {
        this.ivsType = ivsType;
        this.rearIvsType = rearIvsType;
        setValue(AVIOCTRLDEFs.SET_VALUE_IVS_TYPE, ivsType);
        setValue(AVIOCTRLDEFs.SET_VALUE_REAR_IVS_TYPE, rearIvsType);
    }

    /** Whether camera 0, 1 or 2 draws boxes around what it detects (bit per camera). */
    public void setIvsRect(int camera, int show) {
        ivsRect = show == 1 ? ivsRect | (1 << camera) : ivsRect & ~(1 << camera);
        setValue(AVIOCTRLDEFs.SET_VALUE_IVS_RECT, ivsRect);
    }

    public void setMicMute(int micMute) {
        this.micMute = micMute;
        setValue(AVIOCTRLDEFs.SET_VALUE_MIC_MUTE, micMute);
    }

    public void setNoti(int notification) {
        this.notification = notification;
        setValue(AVIOCTRLDEFs.SET_VALUE_NOTIFICATION, notification);
    }

    public void setTimeFormat(Integer timeFormat) {
        this.timeFormat = timeFormat;
        setValue(AVIOCTRLDEFs.SET_VALUE_TIME_FORMAT, timeFormat);
    }

    public void setAovIntervalTime(int aovIntervalTime) {
        this.aovIntervalTime = aovIntervalTime;
        setValue(AVIOCTRLDEFs.SET_VALUE_AOV_INTERVAL_TIME, aovIntervalTime);
    }

    public void setPositioningFrequency(int positioningFrequency) {
        this.positioningFrequency = positioningFrequency;
        setValue(AVIOCTRLDEFs.SET_VALUE_POSITIONING_FREQUENCY, positioningFrequency);
    }

    public void setGsensorRecord(int gsensorRecord) {
        this.gsensor_record = gsensorRecord;
        setValue(AVIOCTRLDEFs.SET_VALUE_GSENSOR_RECORD, gsensorRecord);
    }

    public void setAPMode(int apMode) {
        this.ap_mode = apMode;
        setValue(AVIOCTRLDEFs.SET_VALUE_AP_MODE, apMode);
    }

    public void setAOVWorkMode(int aovWorkMode) {
        this.aovWorkMode = aovWorkMode;
        setValue(AVIOCTRLDEFs.SET_VALUE_AOV_WORK_MODE, aovWorkMode);
    }

    public void setAovTimeoutEvent(int aovEventTimeout) {
        this.aovEventTimeout = aovEventTimeout;
        setValue(AVIOCTRLDEFs.SET_VALUE_AOV_EVENT_TIMEOUT, aovEventTimeout);
    }

    public void setAOVModeChangeBattery(int aovModeChangeBattery) {
        this.aovModeChangeBattery = aovModeChangeBattery;
        setValue(AVIOCTRLDEFs.SET_VALUE_AOV_MODE_CHANGE_BATTERY, aovModeChangeBattery);
    }

    public void setFirstUserSimCard(int simFirst) {
        this.simFirst = simFirst;
        setValue(AVIOCTRLDEFs.SET_VALUE_SIM_FIRST, simFirst);
    }

    public void setUConMode(int uconMode) {
        if (device != null) {
            device.deviceInfo.uconmode = uconMode;
        }
        setValue(AVIOCTRLDEFs.SET_VALUE_UCON_MODE, uconMode);
    }

    public void setUconWorkMode(int workMode) {
        setValue(AVIOCTRLDEFs.SET_VALUE_UCON_WORK_MODE, workMode);
    }

    public void setUconDelayTime(int delayTime) {
        setValue(AVIOCTRLDEFs.SET_VALUE_UCON_DELAY_TIME, delayTime);
    }

    public void setRecordDuration(int recordDuration) {
        if (device != null) {
            device.deviceInfo.recduration = recordDuration;
        }
        setValue(AVIOCTRLDEFs.SET_VALUE_RECORD_DURATION, recordDuration);
    }

    /** Delay (seconds) before the camera records again after an event. */
    public void setDt(String uid, int delayTime, Context context) {
        this.delayTime = delayTime;
        setValue(AVIOCTRLDEFs.SET_VALUE_DELAY_TIME, delayTime);
    }

    /** PIR (radar) sensitivity, rear radar and the motion-off bits in one request. */
    private int sendPir() {
        byte[] request = request(4);
        request[6] = (byte) pir;
        request[7] = (byte) rearRadar;
        request[8] = (byte) pirMotionOff;
        return send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_PIR_REQ, request);
    }

    /** Bits of pirMotionOff: 0 front radar, 1 rear radar, 2 front motion, 3 rear motion. */
    private void setMotionOffBit(int bit, int on) {
        pirMotionOff = on == 1 ? pirMotionOff | (1 << bit) : pirMotionOff & ~(1 << bit);
    }

    public void setPir(int pir) {
        this.pir = pir;
        sendPir();
    }

    public int setPir(String uid, int pir, Context context) {
        this.pir = pir;
        return sendPir();
    }

    public int setPir(String uid, int pir, int rearRadar, Context context) {
        this.pir = pir;
        this.rearRadar = rearRadar;
        return sendPir();
    }

    /** Radar sensitivities and the front and rear radar switches. */
    public int setPir(String uid, int pir, int rearRadar, int frontRadarToggle, int rearRadarToggle, Context context) {
        this.pir = pir;
        this.rearRadar = rearRadar;
        this.frontRadarToggle = frontRadarToggle;
        this.rearRadarToggle = rearRadarToggle;
        setMotionOffBit(0, frontRadarToggle);
        setMotionOffBit(1, rearRadarToggle);
        return sendPir();
    }

    public void setPirToggle(int on) {
        setFrontPirToggle(on);
    }

    public int setFrontPirToggle(int frontRadarToggle) {
        this.frontRadarToggle = frontRadarToggle;
        setMotionOffBit(0, frontRadarToggle);
        return sendPir();
    }

    public void setRearPirToggle(int rearRadarToggle) {
        this.rearRadarToggle = rearRadarToggle;
        setMotionOffBit(1, rearRadarToggle);
        sendPir();
    }

    public void setFrontMotionToggle(int frontMotionToggle) {
        this.frontMotionToggle = frontMotionToggle;
        setMotionOffBit(2, frontMotionToggle);
        sendPir();
    }

    public void setRearMotionToggle(int rearMotionToggle) {
        this.rearMotionToggle = rearMotionToggle;
        setMotionOffBit(3, rearMotionToggle);
        sendPir();
    }

    /** Volumes of the camera's microphone and speaker, then the value the audio page sends with them (2). */
    public void setAudioVol(int inputVolume, int outputVolume, int channel) {
        this.inputVolume = inputVolume;
        this.outputVolume = outputVolume;
        byte[] request = request(4);
        putInt(request, 0, channel);
        request[6] = (byte) inputVolume;
        request[7] = (byte) outputVolume;
        send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_AUDIO_VOL_REQ, request);
    }

    public void setLight(int status, int channel) {
        byte[] request = request(4);
        putInt(request, 0, channel);
        request[6] = (byte) status;
        send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_LIGHT_REQ, request);
    }

    /** The light under the newer rules: the mode to switch to (1 on, 0 off). */
    public void setLightNew(int status, int channel) {
        setLight(status, channel);
    }

    /** Time zone of the phone (minutes east of UTC) and whether daylight saving time applies. */
    public void setTimeZoneAP(Context context, Integer daylightSaving) {
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        byte[] request = request(8);
        putInt(request, 8, zone.getRawOffset() / 60000);
        request[12] = daylightSaving == null ? 0 : daylightSaving.byteValue();
        enableDST = request[12];
        send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_TIMEZONE_REQ, request);
    }

    public void setAlexId(String alexaId, int startTime) {
        byte[] request = request(68);
        putString(request, 8, 64, alexaId);
        putInt(request, 72, startTime);
        send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_ALEXA_ID_REQ, request);
    }

    public void setAiContext(Integer first, Integer second) {
        sendInts(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_AI_CONTEXT_REQ, first == null ? 0 : first, second == null ? 0 : second);
    }

    /** Schedule slot: slot, day, open, reserved, then up to 8 periods (start h, m, end h, m). */
    public void setPirValidTime(int slot, int day, int open, List<PirTime> times, boolean allDay) {
        byte[] request = request(36);
        request[8] = (byte) slot;
        request[9] = (byte) day;
        request[10] = (byte) open;
        if (allDay) {
            request[12] = 0;
            request[13] = 0;
            request[14] = 24;
            request[15] = 0;
        } else if (times != null) {
            for (int i = 0; i < Math.min(8, times.size()); i++) {
                PirTime time = times.get(i);
                int at = 12 + i * 4;
                request[at] = (byte) time.startHour;
                request[at + 1] = (byte) time.startMin;
                request[at + 2] = (byte) time.endHour;
                request[at + 3] = (byte) time.endMin;
            }
        }
        send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_PIR_VALID_TIME_REQ, request);
    }

    public void getPirValidTime(boolean allSlots) {
        send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_PIR_VALID_TIME_REQ, request(4));
    }

    /**
     * Names the camera and sets its view password (oldPassword proves the right to), its work
     * mode, country (lbs) and zone, and the account it belongs to: name (32) at 8, password (32)
     * at 40, work mode at 72, lbs (2) at 74, zone (2) at 76, account (32) at 78, old password
     * (32) at 112.
     */
    public void setupDevice(String name, String oldPassword, String password, int workMode, short lbsCode, short zoneId, String kuid) {
        send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETUP_DEVICE_REQ, setupRequest(name, oldPassword, password, workMode, lbsCode, zoneId, kuid, 0));
    }

    public void setupDevice(String name, String password, int workMode, short lbsCode, short zoneId, String kuid) {
        setupDevice(name, "", password, workMode, lbsCode, zoneId, kuid);
    }

    /** setupDevice, and where the camera stands: time zone name, address and position. */
    public void setupDeviceGps(String name, String oldPassword, String password, int workMode, short lbsCode, short zoneId, String kuid,
                               String timeZone, String address, double latitude, double longitude) {
        byte[] request = setupRequest(name, oldPassword, password, workMode, lbsCode, zoneId, kuid, 144);
        putString(request, 144, 64, timeZone);
        putString(request, 208, 64, address);
        putDouble(request, 272, latitude);
        putDouble(request, 280, longitude);
        send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETUP_DEVICE_REQ, request);
    }

    /** Sets up a relay router: setupDevice's fields, then its Wi-Fi name and password and token. */
    public void setupRelayDevice(String name, String password, int workMode, short lbsCode, short zoneId,
                                 String ssid, String wifiPassword, String token, String kuid) {
        byte[] request = setupRequest(name, "", password, workMode, lbsCode, zoneId, kuid, 160);
        putString(request, 144, 32, ssid);
        putString(request, 176, 64, wifiPassword);
        putString(request, 240, 64, token);
        send(AVIOCTRLDEFs.IOTYPE_USER_RELAY_SETUP_REQ, request);
    }

    private static byte[] setupRequest(String name, String oldPassword, String password, int workMode, short lbsCode, short zoneId, String kuid, int extra) {
        byte[] request = new byte[144 + extra];
        putString(request, 8, 32, name);
        putString(request, 40, 32, password);
        request[72] = (byte) workMode;
        putShort(request, 74, lbsCode);
        putShort(request, 76, zoneId);
        putString(request, 78, 32, kuid);
        putString(request, 112, 32, oldPassword);
        return request;
    }

    public void getSdStatus() {
        send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_SD_STATUS_REQ, request(4));
    }

    public void formatSdStorage() {
        send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_FORMAT_SD_REQ, request(4));
    }

    /** The card need not be formatted: the camera stops asking. */
    public void setIgnoreFormat() {
        send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_IGNORE_FORMAT_REQ, request(4));
    }

    public void restart() {
        send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_REBOOT_REQ, request(4));
    }

    public void reset() {
        send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_RESET_REQ, request(4));
    }

    /** Sends the offered update (the 4G module's when isModule) for the camera to fetch and flash. */
    public void updateFw(boolean isModule) {
        AVIOCTRLDEFs.SMsgAVIOCtrlFirmwareUpdateReq update = isModule ? UpdateModuleReq : UpdateReq;
        if (update == null) {
            return;
        }
        byte[] body = update.toBytes();
        byte[] request = request(body.length);
        System.arraycopy(body, 0, request, 8, body.length);
        send(isModule ? AVIOCTRLDEFs.IOTYPE_USER_IPCAM_MODULE_UPDATE_REQ : AVIOCTRLDEFs.IOTYPE_USER_IPCAM_FIRMWARE_UPDATE_REQ, request);
    }

    /** Card recordings between two times (UTC seconds), main stream. */
    public void getRecordEventList(int startTime, int endTime, int eventType) {
        sendInts(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_RECORD_LIST_REQ, startTime, endTime, eventType, 0);
    }

    /** As getRecordEventList, for the highest-resolution stream. */
    public void getRecordEventListSuperHd(int startTime, int endTime, int eventType) {
        sendInts(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_RECORD_LIST_REQ, startTime, endTime, eventType, 1);
    }

    public void getEventCalendar(int startTime, int endTime) {
        sendInts(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_EVENT_CALENDAR_REQ, startTime, endTime);
    }

    public int downloadSdFile(int fileType, int startTime, int length, int event, int status) {
        return sendInts(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DOWNLOAD_FILE_REQ, fileType, startTime, length, event, status);
    }

    /** GPS track of a card recording. */
    public void getGpsTrackList(int startTime, int length, int event, int status) {
        sendInts(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PET_RECORDER_GPS_REQ, startTime, length, event, status);
    }

    /** Takes a full-resolution picture; the reply names its file, size and checksum. */
    public int get8MPPicFileInfo(int time) {
        return sendInts(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_SNAP_PIC_REQ, time);
    }

    /** Asks for the picture's data (file type 8) in segments of the buffer's size. */
    public int get8MPPicFileData(int fileSize, int segmentCount, int firstSegment, int totalSize, int offset, byte[] buffer) {
        return sendInts(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_FILE_DATA_REQ, 8, fileSize, segmentCount, firstSegment, offset, buffer.length);
    }

    public void getGnssInfo() {
        send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_GNSS_INFO_REQ, request(4));
    }

    public void getSimCardNetStatus() {
        send(AVIOCTRLDEFs.IOTYPE_USER_GET_SIM_NET_STATUS_REQ, request(4));
    }

    /** Profile mode, APN name, user and password, and whether the user's card comes first. */
    public void switchESimToUser(int profileMode, String apn, String apnUser, String apnPassword, int simFirst) {
        byte[] request = request(4 + 96);
        putInt(request, 8, profileMode);
        putString(request, 12, 32, apn);
        putString(request, 44, 32, apnUser);
        putString(request, 76, 32, apnPassword);
        request[4] = (byte) simFirst;
        send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SWITCH_SIM_REQ, request);
    }

    public void getESimNewIccid(int type, String iccid, String eventId, int flag) {
        byte[] request = request(4 + 24 + 64);
        putInt(request, 8, type);
        putString(request, 12, 24, iccid);
        putString(request, 36, 64, eventId);
        request[4] = (byte) flag;
        send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_ESIM_NEW_ICCID_REQ, request);
    }

    public void setESimUpdata(int type, String eventId, int flag) {
        byte[] request = request(4 + 64);
        putInt(request, 8, type);
        putString(request, 12, 64, eventId);
        request[4] = (byte) flag;
        send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_ESIM_UPDATE_REQ, request);
    }

    // Pan and tilt: direction or level commands, presets, cruise, zoom and focus.

    public void setPtz(int direction) {
        sendInts(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_COMMAND_REQ, direction, 0, 0);
    }

    /** Moves by level (steps) at a speed. */
    public void setPtzLevel(int level, int speed) {
        setPtzLevel(level, speed, 0);
    }

    public void setPtzLevel(int level, int speed, int viewId) {
        sendInts(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_COMMAND_REQ, level, speed, viewId);
    }

    public void getPtzPreset() {
        send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_PRESET_GET_REQ, request(4));
    }

    /** Saves (action 0) or deletes (any other) preset index under a name. */
    public void setPtzPreset(int index, int action, String name) {
        byte[] request = request(24);
        request[8] = (byte) index;
        request[9] = (byte) action;
        putString(request, 10, 22, name);
        send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_PRESET_SET_REQ, request);
    }

    public void callPtzPreset(int index) {
        sendInts(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_PRESET_CALL_REQ, index);
    }

    /** The watch position: on, seconds idle before going back, and the preset (1-based). */
    public void setPtzPresetWatch(int on, int seconds, int preset) {
        byte[] request = request(4);
        request[8] = 1;
        request[9] = (byte) on;
        request[10] = (byte) seconds;
        request[11] = (byte) preset;
        send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_WATCH_REQ, request);
    }

    public void getPtzPresetWatch() {
        send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_WATCH_REQ, request(4));
    }

    /** Makes where the camera looks now the watch position. */
    public void setPtzPresetCurrWatch() {
        byte[] request = request(4);
        request[8] = 2;
        send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_WATCH_REQ, request);
    }

    public void getPtzPresetCruise() {
        send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_CRUISE_GET_REQ, request(4));
    }

    public void setPtzPresetCruise(byte[] cruise) {
        byte[] request = request(cruise.length);
        System.arraycopy(cruise, 0, request, 8, cruise.length);
        send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_CRUISE_SET_REQ, request);
    }

    /** Zoom ratio times ten. */
    public void setLensZoom(int zoom) {
        sendInts(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_LENS_ZOOM_REQ, zoom);
    }

    public void getLensZoom() {
        send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_LENS_ZOOM_REQ, request(4));
    }

    /** Focus nearer (direction 0) or farther by steps. */
    public void setFocus(int direction, int steps) {
        sendInts(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_FOCUS_REQ, direction, steps);
    }

    public void setAutoFocus() {
        sendInts(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_FOCUS_REQ, 2, 0);
    }

    /** Calibration of a linked pair of cameras: step 0 starts it. */
    public void setPtzLinkCalibration(int step) {
        sendInts(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_CALIBRATION_REQ, step);
    }

    /** Turns the linked camera to a point of the picture (x, y in a width by height view). */
    public void setPtzLinkMove(int x, int y, int width, int height) {
        sendInts(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_LINK_MOVE_REQ, x, y, width, height);
    }

    public void getMoveDetRect() {
        send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_MOVE_DET_RECT_REQ, request(4));
    }

    /** The motion-detection zones, a bit per grid cell, as the zone editor gives them. */
    public void setMoveDetRect(byte[] rect) {
        byte[] request = request(rect.length);
        System.arraycopy(rect, 0, request, 8, rect.length);
        send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_MOVE_DET_RECT_REQ, request);
    }

    // Relay routers: their cameras and Wi-Fi.

    public void addDevice(String uid) {
        byte[] request = request(32);
        putString(request, 8, 32, uid);
        send(AVIOCTRLDEFs.IOTYPE_USER_RELAY_ADD_DEVICE_REQ, request);
    }

    public void removeDevice(String uid) {
        byte[] request = request(32);
        putString(request, 8, 32, uid);
        send(AVIOCTRLDEFs.IOTYPE_USER_RELAY_REMOVE_DEVICE_REQ, request);
    }

    public void getDeviceList() {
        send(AVIOCTRLDEFs.IOTYPE_USER_RELAY_GET_DEVICE_LIST_REQ, request(4));
    }

    public void getSsidList() {
        send(AVIOCTRLDEFs.IOTYPE_USER_RELAY_GET_SSID_LIST_REQ, request(4));
    }

    public void addAp(String ssid, String password, int authMode) {
        byte[] request = request(32 + 64 + 4);
        putString(request, 8, 32, ssid);
        putString(request, 40, 64, password);
        request[104] = (byte) authMode;
        send(AVIOCTRLDEFs.IOTYPE_USER_RELAY_ADD_AP_REQ, request);
    }

    /** Tells the router which cameras may use its data plan: reason, count, then UIDs (32 each). */
    public int sendDataPackageInfo(List<String> uids, int reason) {
        int count = uids == null ? 0 : uids.size();
        byte[] request = request(4 + count * 32);
        request[8] = (byte) reason;
        request[9] = (byte) count;
        for (int i = 0; i < count; i++) {
            putString(request, 12 + i * 32, 32, uids.get(i));
        }
        return send(AVIOCTRLDEFs.IOTYPE_USER_RELAY_DATA_PACKAGE_INFO_REQ, request);
    }

    // Pet cameras.

    public void getPetSkillList() {
        send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PET_SKILL_LIST_REQ, request(4));
    }

    public void changePetActionStatus(int start, int skill, int mode, int seq) {
        sendInts(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PET_SKILL_CTRL_REQ, start, skill, mode, seq);
    }

    public void getPetLedList() {
        send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PET_LED_LIST_REQ, request(4));
    }

    public void changePetLedStatus(int state, int type, int seq) {
        sendInts(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PET_LED_CTRL_REQ, state, type, seq);
    }

    public void getPetLaserList() {
        send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PET_LASER_LIST_REQ, request(4));
    }

    public void changePetLaserStatus(int state, int seq) {
        sendInts(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PET_LASER_CTRL_REQ, state, seq);
    }

    /** Whether pictures carry where they were taken, and how often the position is taken. */
    public void setPetPicLocation(int state, int frequency) {
        sendInts(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PET_PIC_LOCATION_REQ, state, frequency);
    }

    public void setPetRecorderMode(int mode, int fenceState, int findOperation, String trackId) {
        byte[] request = request(12 + 64);
        putInt(request, 8, mode);
        putInt(request, 12, fenceState);
        putInt(request, 16, findOperation);
        putString(request, 20, 64, trackId);
        send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PET_RECORDER_MODE_SET_REQ, request);
    }

    public void getPetRecorderMode() {
        send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PET_RECORDER_MODE_GET_REQ, request(4));
    }

    /** The last count positions the recorder took. */
    public void getPetRecorderGpsData(int count) {
        sendInts(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PET_RECORDER_GPS_REQ, 0, 0, 0, count);
    }

    /** The fence: on, mode, centre and radius (metres). */
    public void setPetEleFanceInfo(int on, int mode, double latitude, double longitude, double radius) {
        byte[] request = request(8 + 24);
        putInt(request, 8, on);
        putInt(request, 12, mode);
        putDouble(request, 16, latitude);
        putDouble(request, 24, longitude);
        putDouble(request, 32, radius);
        send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PET_FENCE_SET_REQ, request);
    }

    public void getPetEleFanceInfo() {
        send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PET_FENCE_GET_REQ, request(4));
    }

    /** Driving and parking sensitivity of the G-sensor. */
    public void setGSensor(int drivingSensitivy, int parkingSensitivy) {
        this.drivingSensitivy = drivingSensitivy;
        this.parkingSensitivy = parkingSensitivy;
        setValue(AVIOCTRLDEFs.SET_VALUE_DRIVING_SENSITIVITY, drivingSensitivy);
        setValue(AVIOCTRLDEFs.SET_VALUE_PARKING_SENSITIVITY, parkingSensitivy);
    }

    /**
     * Asks for a card file's data (segments of 1200 bytes from offset); the buffer is where the
     * caller gathers them.
     */
    public int getVideoFileData(int fileType, int startTime, int segmentCount, int offset, int length, int lostSegmentCount, byte[] buffer) {
        return sendInts(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_FILE_DATA_REQ, fileType, startTime, segmentCount, offset, length, lostSegmentCount);
    }

    /**
     * Asks the cloud for newer firmware of the device and of its 4G or Wi-Fi module. An offered
     * update is kept in UpdateReq or UpdateModuleReq for updateFw; the handler, when given, gets
     * what 1 and obj true when there is one, obj false when there is none.
     */
    public void getLastVersionV3(Context context, Device device, String hostVersion, String moduleVersion, Handler handler) {
        UbiaApiType_CheckVersionRequest request = new UbiaApiType_CheckVersionRequest();
        request.device_uid = device.getUid();
        request.host_version = hostVersion;
        if (device.deviceInfo.is4GDevice) {
            request.version_4g = moduleVersion;
        } else {
            request.wifi_version = moduleVersion;
        }
        request.zone_id = String.valueOf(device.deviceInfo.zoneid);
        ServerApiClient.getApiService().callCheckVersion(request).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(response -> {
            boolean hasNewVersion = false;
            if (response != null && response.getCode() == 0 && response.getData() != null && response.getData().result != null) {
                UbiaApiType_CheckVersioReplyData.Data.Result result = response.getData().result;
                if (result.host != null && result.host.is_newer_verison && result.host.version != null) {
                    device.deviceInfo.lastVersion = result.host.version;
                    lastFirmwareVersion = result.host.version;
                    fileDesc = result.host.dsc;
                    UpdateReq = updateRequest(result.host, result.host.file_type == null ? 0 : result.host.file_type);
                    // Packed as fwVer is (the last three parts), which the live page compares it with.
                    device.deviceInfo.lastFwVer = UpdateReq.getVersion() & 0xffffff;
                    hasNewVersion = true;
                }
                UbiaApiType_VersionResultItem module = result.f_4G != null && result.f_4G.is_newer_verison ? result.f_4G
                        : result.wifi != null && result.wifi.is_newer_verison ? result.wifi : null;
                if (module != null && module.version != null) {
                    device.deviceInfo.lastModuleVersion = module.version;
                    lastFirmwareVersion4G = module.version;
                    fileDesc4G = module.dsc;
                    UpdateModuleReq = updateRequest(module, 1);
                    hasNewVersion = true;
                }
            }
            if (handler != null) {
                // Handed over in this same task: queued, the message would let the camera's settings
                // reply run first, and that sets lastFwVer back to 0 before the handler reads it.
                handler.dispatchMessage(Message.obtain(handler, 1, hasNewVersion));
            }
        }, throwable -> LogUtils.eTag(TAG, "getLastVersionV3() " + throwable.getMessage()));
    }

    /**
     * The update request for an offered file. Its version packs the four parts of the version a
     * byte each; a file of type 2 has 1 in place of the first part.
     */
    private static AVIOCTRLDEFs.SMsgAVIOCtrlFirmwareUpdateReq updateRequest(UbiaApiType_VersionResultItem item, long fileType) {
        AVIOCTRLDEFs.SMsgAVIOCtrlFirmwareUpdateReq update = new AVIOCTRLDEFs.SMsgAVIOCtrlFirmwareUpdateReq();
        String[] parts = item.version.split("\\.");
        int version = 0;
        for (int i = 0; i < 4; i++) {
            int part = i == 0 && fileType == 2 ? 1 : parsePart(i < parts.length ? parts[i] : "0");
            version = version << 8 | (part & 0xff);
        }
        update.setVersion(version);
        update.setFile_type((byte) (item.file_type == null ? 0 : item.file_type));
        update.setFile_size(item.file_size == null ? 0 : item.file_size.intValue());
        if (item.md5 != null) {
            update.setMd5sum(item.md5.getBytes(StandardCharsets.UTF_8));
            update.setFile_md5_len((byte) item.md5.length());
        }
        if (item.filename != null) {
            update.setFile_url(item.filename.getBytes(StandardCharsets.UTF_8));
            update.setFile_url_len((byte) item.filename.length());
        }
        update.setContent(item.dsc);
        return update;
    }

    /** Every setting as name=value, so that two states can be compared. */
    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("AdvancedSettings{");
        for (Field field : AdvancedSettings.class.getFields()) {
            if (!java.lang.reflect.Modifier.isStatic(field.getModifiers()) && field.getType() != AVIOCTRLDEFs.SMsgAVIOCtrlFirmwareUpdateReq.class) {
                try {
                    text.append(field.getName()).append('=').append(field.get(this)).append(' ');
                } catch (IllegalAccessException e) {
                    text.append(field.getName()).append("=? ");
                }
            }
        }
        return text.append('}').toString();
    }
}
