/*
 * Turns raw byte payloads from device IO responses and stream callbacks into app objects, device
 * settings and RxBus events. The frame-callback methods decode per-frame info and SEI bytes into
 * returned value objects. The response handlers read fixed offsets and either write into a
 * Device's advancedSettings and deviceInfo or post events: list results are posted sticky and
 * control acknowledgements are not. The getPet*List methods clear the matching sticky event before
 * each request. Recorded GPS arrives in indexed packets that are merged in static fields under the
 * class lock, and onGetAdvancedSettings runs its private bitmap helpers in a fixed order because
 * later ones read flags set by earlier ones.
 */
package com.sylato.util;

import cn.sylato.UbiaApplication;
import cn.sylato.bean.DeviceInfo;
import cn.sylato.bean.PtzCruiseInfo;
import cn.sylato.bean.PtzCruisePresetInfo;
import cn.sylato.bean.PtzPresetResp;
import cn.sylato.mv.data.busevent.PlayerEventOnGetGnssInfo;
import cn.sylato.mv.data.busevent.PlayerEventOnGetPetLaserCtrlResp;
import cn.sylato.mv.data.busevent.PlayerEventOnGetPetLaserList;
import cn.sylato.mv.data.busevent.PlayerEventOnGetPetLedCtrlResp;
import cn.sylato.mv.data.busevent.PlayerEventOnGetPetLedList;
import cn.sylato.mv.data.busevent.PlayerEventOnGetPetSkillCtrlResp;
import cn.sylato.mv.data.busevent.PlayerEventOnGetPetSkillList;
import cn.sylato.mv.data.busevent.PlayerEventOnGetTFOnlineGpsList;
import cn.sylato.mv.data.busevent.PlayerEventPetMotionEnd;
import cn.sylato.mv.data.busevent.PlayerEventSetCruiseData;
import cn.sylato.mv.data.busevent.PlayerEventSetPresetData;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.util.ByteUtil;
import cn.sylato.util.LogDecoderUtils;
import cn.sylato.util.StringUtils;
import cn.sylato.util.UbiaUtil;

import com.cysatec.Device;
import com.cysatec.bean.AdvancedSettings;
import com.blankj.utilcode.util.LogUtils;
import com.google.gson.Gson;
import com.sylato.IOTC.Packet;
import com.sylato.util.bean.P4PSeiInfo;
import com.sylato.util.bean.P4P_USR_FRM_INFO_STRU;
import com.sylato.util.bean.ParsedFrameInfoCBFrameInfo;
import com.sylato.util.bean.ParsedFrameInfoCBSeiInfo;
import com.sylato.util.bean.PowerFrameInfo;
import com.sylato.util.bean.SMsgAVMotorActiveStopCmdResp;
import com.sylato.util.bean.SMsgAVMotorSkillControlCmdResp;
import com.sylato.util.bean.UBIA_IO_GetAmbientLedListResp;
import com.sylato.util.bean.UBIA_IO_GetAmbientLedTypeResp;
import com.sylato.util.bean.UBIA_IO_LaserLightListResp;
import com.sylato.util.bean.UBIA_IO_LaserLightTypeResp;
import com.sylato.util.bean.UBIA_IO_MotorGetSkillTypeListResp;
import com.sylato.util.bean.UBIA_IO_RECORD_GPS_ITEM;
import com.sylato.util.bean.UBIA_IO_RECORD_GPS_RSP;
import com.sylato.util.bean.UBIA_IO_SnapPicResp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 解析iotype回调的数据
 * */

public class IOTypeRespHelper {

    /**
     * Log tag shared by the logging calls below; parseSnap8MpPicResp passes the same text as a
     * literal instead.
     */
    private static final String TAG = "IOTypeRespHelper";

    /**
     * 监听数据流的 frameinfo 回调解析
     */
    public static ParsedFrameInfoCBFrameInfo clientFrameInfoCBParseFrameInfo(int avChannel, int onlineNumber, int frameCount, byte[] frameInfo, int frameInfoLength, byte[] seiInfo, int seiInfoLength, byte[] powerInfo, int powerInfoLength) {
        // Stays null, and is returned as null, when frameInfo is null, is shorter than
        // frameInfoLength, or P4P_USR_FRM_INFO_STRU.parseFrom yields null; only frameInfo feeds
        // the result.
        ParsedFrameInfoCBFrameInfo parsedFrameInfo = null;

        // The check only compares the array against the declared length; the whole array, not a
        // frameInfoLength slice, is handed to the parser.
        if (frameInfo!= null && frameInfo.length >= frameInfoLength) {
            LogDecoderUtils.dTag(TAG, "FrameInfo = " + Arrays.toString(frameInfo));
            P4P_USR_FRM_INFO_STRU frame = P4P_USR_FRM_INFO_STRU.parseFrom(frameInfo);
            if (frame != null) {
                LogDecoderUtils.dTag(TAG, "Parsed FrameInfo: " + frame.toString());
                parsedFrameInfo = new ParsedFrameInfoCBFrameInfo(frame.getCamIndex(), frame.isValidBatteryOnlineNum(), frame.getOnlineNum(), frame.getBattery(), frame.isCharging(), frame.getRecordStatus(), frame.getTimestamp());
            }
        }

        // Power info is parsed only so that it can be logged; nothing from it reaches the returned
        // object.
        if (powerInfo != null && powerInfo.length >= powerInfoLength) {
            LogDecoderUtils.dTag(TAG, "PowerInfo = " + Arrays.toString(powerInfo));
            PowerFrameInfo power = PowerFrameInfo.parseFrom(powerInfo);
            if (power != null) {
                LogDecoderUtils.dTag(TAG, "Parsed PowerInfo: " + power.toString());
            }
        }
        return parsedFrameInfo;
    }

    /**
     * Decodes the SEI bytes into signal data, choosing the 4G or Wi-Fi layout from
     * deviceInfo.is4GDevice, with a null deviceInfo treated as non-4G. Returns null when seiInfo
     * is null, shorter than seiInfoLength, or unparsable.
     */
    public static ParsedFrameInfoCBSeiInfo clientFrameInfoCBParseSeiInfo(DeviceInfo deviceInfo, int avChannel, int onlineNumber, int frameCount, byte[] frameInfo, int frameInfoLength, byte[] seiInfo, int seiInfoLength, byte[] powerInfo, int powerInfoLength) {
        ParsedFrameInfoCBSeiInfo parsedSeiInfo = null;
        if (seiInfo!= null && seiInfo.length >= seiInfoLength) {
            LogDecoderUtils.dTag(TAG, "SeiInfo = " + Arrays.toString(seiInfo));
            boolean is4G = deviceInfo != null && deviceInfo.is4GDevice;
            P4PSeiInfo sei = P4PSeiInfo.parseFrom(is4G, seiInfo);
            if (sei != null) {
                LogDecoderUtils.dTag(TAG, "Parsed SeiInfo: " + sei.toString());
                // 4G devices report a signal level plus a GPS-present flag and coordinates. Wi-Fi
                // devices only supply a signal value, so the GPS flag, latitude and longitude are
                // filled with 0.
                if (is4G) {
                    parsedSeiInfo = new ParsedFrameInfoCBSeiInfo(sei.w4gSignal.getLevel(), sei.w4gSignal.getWithGps(), sei.w4gSignal.getLatitude(), sei.w4gSignal.getLongitude());
                } else {
                    parsedSeiInfo = new ParsedFrameInfoCBSeiInfo(sei.wifiSignal.getlSignal(), 0, 0, 0);
                }
            }
        }
        return parsedSeiInfo;
    }
    /**
     * Total item count declared by the latest packet; a packet that declares a different total
     * discards everything gathered so far.
     */
    private static int sRecordGpsExpectedTotal;

    /**
     * Merged GPS items from all stored packets in packet-index order, rebuilt from scratch on
     * every packet; generateFakeGpsData also writes it.
     */
    public static final List<UBIA_IO_RECORD_GPS_ITEM> sRecordGpsItems = new ArrayList<>();
    /**
     * Uid of the device the stored packets came from. A packet from another uid restarts the
     * accumulation, and this uid is carried by the completion event.
     */
    public static String sGpsBelongsDevUid = null;
    /**
     * Packets received so far, keyed by packet index. TreeMap keeps the keys sorted, so merging
     * yields index order whatever the arrival order, and a repeated index replaces that packet's
     * items.
     */
    private static final Map<Integer, List<UBIA_IO_RECORD_GPS_ITEM>> sRecordGpsPackets = new TreeMap<>();
    /**
     * 分段接收，按 packetIndex 拼接各段数据，总数达到 total 后发送事件
     * */
    public synchronized static void dealGetRecordGps(String devuid, byte[] data) {
        LogUtils.dTag(TAG, "dealGetRecordGps() " + data);
        // The response object splits the payload into packet index, declared total and items; the
        // method is synchronized because all of this lands in shared static fields.
        UBIA_IO_RECORD_GPS_RSP rsp = new UBIA_IO_RECORD_GPS_RSP(data);
        LogUtils.dTag(TAG, "UBIA_IO_RECORD_GPS_RSP: " + rsp.toString());
        List<UBIA_IO_RECORD_GPS_ITEM> items = rsp.getItems();
        for (UBIA_IO_RECORD_GPS_ITEM item : items) {
            LogUtils.dTag(TAG, "UBIA_IO_RECORD_GPS_ITEM: " + item.toString());
        }
        // Index and total are read unsigned, so an index byte 0xFF becomes 255 rather than -1, and
        // totals up to 65535 are kept.
        int packetIndex = Byte.toUnsignedInt(rsp.getIndex());
        int total = Short.toUnsignedInt(rsp.getTotal());
        // A single packet that already holds all total items is a complete snapshot and replaces
        // whatever was gathered; with total 0 this is never true.
        boolean completeSnapshot = total > 0 && items.size() == total;
        boolean contextChanged = !StringUtils.equals(sGpsBelongsDevUid, devuid);
        // Index 0 marks a restart when packet 0 was already stored, when the device changed, or
        // when the total changed.
        boolean restartedSnapshot = packetIndex == 0
                && (sRecordGpsPackets.containsKey(0)
                || contextChanged
                || sRecordGpsExpectedTotal != total);
        // Any of these conditions drops all stored packets before the new one is added. Trace with
        // total=5: packet 0 with 3 items from a new uid clears and stores 3. Packet 1 with 2
        // items, same uid and total, clears nothing, and the merge gives 5. If packet 0 arrives
        // again, key 0 already exists and everything restarts.
        if (completeSnapshot || restartedSnapshot || contextChanged || sRecordGpsExpectedTotal != total) {
            sRecordGpsPackets.clear();
            sRecordGpsItems.clear();
        }
        // Updated only after the reset checks above, which compare against the previous total and
        // uid.
        sRecordGpsExpectedTotal = total;
        sGpsBelongsDevUid = devuid;
        sRecordGpsPackets.put(packetIndex, new ArrayList<>(items));

        // The merged list is rebuilt from the map rather than appended to, so a replaced packet's
        // old items do not linger.
        sRecordGpsItems.clear();
        for (List<UBIA_IO_RECORD_GPS_ITEM> packetItems : sRecordGpsPackets.values()) {
            sRecordGpsItems.addAll(packetItems);
        }

        LogUtils.dTag(TAG, "卡在线播放的gps列表数据" +
                " packetIndex=" + packetIndex +
                " packetSize=" + items.size() +
                " completeSnapshot=" + completeSnapshot +
                " sRecordGpsItems.size()=" + sRecordGpsItems.size() +
                " total=" + total);
        // Fires once the merged count equals the declared total; a packet with total 0 and no
        // items also meets this. The sticky event carries the uid and a null second argument.
        if (sRecordGpsItems.size() == total) {
            LogUtils.dTag(TAG, "卡在线播放的gps列表数据  数据拼接完成" +
                    " sRecordGpsItems.size()=" + sRecordGpsItems.size() +
                    "  total=" + total);
            //数据拼接完成，发送事件
            RxBus.getDefault().postSticky(new PlayerEventOnGetTFOnlineGpsList(sGpsBelongsDevUid, null));
        }

    }

    /**
     * Replaces the merged GPS list with ten synthetic points around a fixed base coordinate and
     * tags them with the uid "FAKE_DATA". It leaves the packet map and the expected total
     * untouched and posts no event.
     */
    public static void generateFakeGpsData() {
        // 清空之前的数据
        sRecordGpsItems.clear();

        // 生成10个假的GPS数据点
        // 基准经纬度 (22.586066, 113.858654)
        double baseLat = 22.586066;
        double baseLng = 113.858654;

        // 固定偏移，模拟一个移动轨迹
        double[] latOffsets = {0.002, 0.001, 0.0005, 0.0002, 0.0001, -0.0001, -0.0005, -0.001, -0.002, -0.0015};
        double[] lngOffsets = {-0.002, -0.0015, -0.001, -0.0005, 0.0002, 0.0005, 0.001, 0.0015, 0.002, 0.0008};

        // Point i uses offset pair i, so the first point sits at 22.588066, 113.856654 and the
        // tenth at 22.584566, 113.859454.
        for (int i = 0; i < 10; i++) {
            UBIA_IO_RECORD_GPS_ITEM item = new UBIA_IO_RECORD_GPS_ITEM();

            // 时间戳（从1开始，每个点加1）
            item.setTimestamp(i + 1);

            // 纬度
            double lat = baseLat + latOffsets[i];
            byte[] latBytes = Packet.double2Bytes(lat);
            item.setLatitude(latBytes);

            // 经度
            double lng = baseLng + lngOffsets[i];
            byte[] lngBytes = Packet.double2Bytes(lng);
            item.setLongitude(lngBytes);

            // 纬度方向（北纬'N'）
            item.setLat_ns((byte) 'N');

            // 经度方向（东经'E'）
            item.setLon_we((byte) 'E');

            // 是否为GPS数据（1表示是GPS数据）
            item.setWithgps((byte) 1);

            // 保留字段
            item.setResv((byte) 0);

            sRecordGpsItems.add(item);
        }

        sGpsBelongsDevUid = "FAKE_DATA";
        LogUtils.dTag(TAG, "generateFakeGpsData() Added 10 fake GPS items to sRecordGpsItems, size=" + sRecordGpsItems.size());
    }

    private static UBIA_IO_MotorGetSkillTypeListResp sSkillList;
    public static String sSkillListBelongsDevUid = null;

    /**
     * 解析高级设置指令获取高级设置返回数据
     *
     * @param dev    高级设置数据属于的设备对象
     * @param data   原始数据
     * @param devuid 设备uid
     */
    public static void onGetAdvancedSettings(Device dev, byte[] data, String devuid) {
        // Only buffers of at least 208 bytes with '~' at offset 48 are parsed; anything else
        // leaves the settings unchanged. Values are written into the existing dev.advancedSettings
        // object, so fields in sections the buffer is too short for keep their earlier values.
        if (data != null && data.length >= 208 && (char) data[48] == '~') {
            // Only NumberFormatException is caught, which the version parsing below can raise;
            // once it is thrown, every assignment after that point is skipped.
            try {
                AdvancedSettings settings = dev.advancedSettings;
                byte[] version = new byte[16];
                byte[] modelNumb = new byte[16];
                byte[] iccid = new byte[24];
                byte[] ap_name = new byte[32];
                byte[] ap_password = new byte[32];

                // Product strings sit at 0 and 16, the 4G ICCID at 120, and the access-point name
                // and password at 144 and 176. Each is copied out as a fixed-width array and
                // converted by ByteUtil.getString.
                System.arraycopy(data, 0, version, 0, version.length);
                System.arraycopy(data, 16, modelNumb, 0, modelNumb.length);
                System.arraycopy(data, 120, iccid, 0, iccid.length);
                System.arraycopy(data, 144, ap_name, 0, ap_name.length);
                System.arraycopy(data, 176, ap_password, 0, ap_password.length);

                // Capability bitmap, a little-endian int at offset 100; getCapability decodes it
                // near the end.
                settings.capability = Packet.byteArrayToInt_Little(data, 100);

                // sdMemoryDisplay at offset 256 is read only when the buffer reaches that far.
                if (data.length > 256) {
                    settings.sdMemoryDisplay = data[256];
                }

                // The newMagic layout adds an SSID at 214–255 and two flags at 212 and 213. If the
                // buffer is too short for these reads, it throws, and the catch sets newMagic to
                // 0, so later responses skip this block.
                if (dev.deviceInfo.newMagic == 1) {
                    try {
                        byte[] ssid = new byte[42];
                        System.arraycopy(data, 214, ssid, 0, ssid.length);
                        settings.ssid = ByteUtil.getString(ssid);
                        settings.pirAlarm = data[212];
                        settings.videoToSd = data[213];
                    } catch (Exception e) {
                        dev.deviceInfo.newMagic = 0;
                    }
                }

                // The 4G module version is an int at offset 116, expanded into a display string by
                // getFullVersion.
                settings.localVersion4G = Packet.byteArrayToInt_Little(data, 116);
                settings.firmwareVersion4G = settings.getFullVersion(UbiaApplication.getInstance(), settings.localVersion4G, true, devuid);
                settings.iccid = ByteUtil.getString(iccid);
                // Both last-known versions are zeroed on every parse.
                settings.lastVersion4G = 0;
                dev.deviceInfo.lastFwVer = 0;

                // The main firmware version is an int at offset 32. If deviceInfo already has a
                // model number and a full firmware version, its firmwareVersion string is reused
                // and the model number becomes the prefix. Otherwise the string is built from the
                // int and written back to deviceInfo.
                settings.localVersion = Packet.byteArrayToInt_Little(data, 32);
                int modelNum = dev.deviceInfo.modelNum;
                if (modelNum != 0 && dev.deviceInfo.fullFwVer != 0) {
                    settings.firmwareVersion = dev.deviceInfo.firmwareVersion;
                    settings.firmwareVersionPrefix = modelNum;
                } else {
                    settings.firmwareVersion = settings.getFullVersion(UbiaApplication.getInstance(), settings.localVersion, false, devuid);
                    dev.deviceInfo.firmwareVersion = settings.firmwareVersion;
                }

                // fwVer packs parts 1–3 of the dotted version into one int and ignores part 0. For
                // "x.2.3.4" it is (2<<16)|(3<<8)|4 = 131844. The string needs at least four parts,
                // and a non-numeric part raises NumberFormatException, which ends parsing here.
                String[] vers = settings.firmwareVersion.split("\\.");
                dev.deviceInfo.fwVer = (Integer.parseInt(vers[1]) << 16)
                        | (Integer.parseInt(vers[2]) << 8)
                        | Integer.parseInt(vers[3]);

                // The remaining scalar settings are single bytes taken from fixed offsets between
                // 49 and 82.
                settings.deviceMode = ByteUtil.getString(version);
                settings.deviceProduct = ByteUtil.getString(modelNumb);
                settings.acPowerFreq = data[75];
                // Free and total storage sizes are little-endian ints at offsets 44 and 40.
                settings.freeSize = Packet.byteArrayToInt_Little(data, 44);
                settings.totalSize = Packet.byteArrayToInt_Little(data, 40);
                settings.alarmMode = data[53];
                settings.audioCodec = data[55];
                settings.outputVolume = data[58];
                settings.inputVolume = data[59];
                settings.country = data[76];

                // 获取并确保字节转为正数（0-255）
                settings.dormancyTime = data[80] & 0xFF;
                // The DST flag is written both to the settings and to deviceInfo.
                byte enableDst = data[73];
                settings.enableDST = enableDst;
                dev.deviceInfo.enableDST = enableDst;
                settings.envMode = data[51];
                settings.led = data[79];
                settings.motionSensitivity = data[52];
                settings.osdEnable = data[70];
                settings.providerCloud = data[77];
                settings.pir = data[56];
                settings.recordMode = data[54];
                settings.timeZone = data[69];
                settings.videoFlips = data[50];
                settings.videoQuality = data[49];
                settings.workMode = data[82];

                settings.apName = ByteUtil.getString(ap_name);
                settings.apPwd = ByteUtil.getString(ap_password);
                // The access-point password is also copied into deviceInfo.
                dev.deviceInfo.ap_password = settings.apPwd;

                // This block reads up to offset 303, so it runs only for buffers longer than 303
                // bytes. Shorter replies leave these fields and the derived capability flags
                // unchanged.
                if (data.length > 303) {
                    settings.plugOutDetect = data[258];
                    // Delay time is a little-endian short at 260–261; offset 259 is not read.
                    settings.delayTime = Packet.byteArrayToShort_Little(data, 260);
                    settings.simRetry = data[262];
                    settings.humanDet = data[263];
                    settings.curCarrierSignal = data[264];
                    // Carrier codes go through Math.min, so any value above 4 is stored as 4.
                    settings.curCarrier = Math.min(data[265], 4);
                    settings.optCarrierSignal1 = data[266];
                    settings.optCarrier1 = Math.min(data[267], 4);
                    settings.optCarrierSignal2 = data[268];
                    settings.optCarrier2 = Math.min(data[269], 4);
                    settings.humanTrace = data[270];

                    LogUtils.dTag(TAG, "获取到高级设置数据啦"
                            + "  device.advancedSettings.humanDet=" + dev.advancedSettings.humanDet
                            + " device.advancedSettings.humanTrace=" + dev.advancedSettings.humanTrace);
                    settings.sleepMode = data[271];
                    settings.micMute = data[272];

                    // The driving-related bytes 273–278 are read only for in-car devices or those
                    // DeviceUtil.is2EyeHunter accepts; other devices keep their previous values.
                    if (dev.deviceInfo.incar == 1 || com.cysatec.deviceHandle.DeviceUtil.is2EyeHunter(dev.deviceInfo)) {
                        try {
                            settings.drivingSensitivy = data[273];
                            settings.parkingSensitivy = data[274];
                            settings.speedUnit = data[275];
                            settings.rearRadar = data[276];
                            settings.rearPersonDetEnable = data[277];
                            settings.rearMotionSensitivity = data[278];
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    settings.notification = data[279];
                    settings.timeFormat = data[280];
                    settings.osdShow = data[281];
                    settings.pirMotionOff = data[282];
                    settings.aovIntervalTime = data[283];
                    settings.positioningFrequency = data[284];
                    settings.alarm_ring = data[285];
                    settings.gsensor_record = data[286];
                    settings.ap_mode = data[287];
                    settings.aovWorkMode = data[288];
                    settings.aovEventTimeout = data[289];
                    settings.aovModeChangeBattery = data[290];
                    settings.ivsType = data[291];

                    // wifiVer is first the single byte at 292. For devices that
                    // DeviceUtil.isAOVInCar accepts, it is reread as a little-endian int over
                    // 292–295 and expanded into wifiFullVer.
                    settings.wifiVer = data[292];
                    if (com.cysatec.deviceHandle.DeviceUtil.isAOVInCar(dev.deviceInfo)) {
                        settings.wifiVer = Packet.byteArrayToInt_Little(data, 292);
                        settings.wifiFullVer = settings.getFullVersion(UbiaApplication.getInstance(), settings.wifiVer, true, devuid);
                    }

                    // The IVS version is an int at 296; getIvs uses it below to set the IVS
                    // support flags.
                    settings.ivsVer = Packet.byteArrayToInt_Little(data, 296);
                    settings.ivsFullVer = settings.getFullVersion(UbiaApplication.getInstance(), settings.ivsVer, true, devuid);

                    settings.rearIvsType = data[300];
                    settings.talkDuplexOrigin = data[301];
                    settings.ivsRect = data[302];
                    settings.simFirst = data[303];

                    // The order matters. getIvsRect reads capabilityBox, which getCapability sets,
                    // and getIvsType runs only when getIvs has set isSupportIvs. getIvsType also
                    // overwrites humanDet and rearPersonDetEnable, read from bytes 263 and 277,
                    // with bits of the IVS type bytes.
                    getCapability(dev, settings);
                    getTalkDuplex(settings);
                    getIvs(dev, settings);
                    getIvsRect(dev, settings);
                    getOsdShow(dev, settings);
                    if (settings.isSupportIvs) {
                        getIvsType(settings);
                    } else {
                        // Without IVS support, car detection is forced off while the other
                        // detection fields keep their raw values.
                        settings.carDetect = 0;
                    }
                    getMotionToggle(settings);

                }

                LogUtils.dTag(TAG, settings.toString());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 解析gnssinfo指令返回数据
     *
     * @param data 原始数据
     */
    public static void onGetGnssInfoData(byte[] data) {
        // The payload needs at least 312 bytes: 300 bytes of GNSS text starting at offset 12. A
        // shorter array makes arraycopy throw, and the catch only prints the stack trace, so no
        // event is posted.
        try {
            byte[] gnssinfo = new byte[300];
            System.arraycopy(data, 12, gnssinfo, 0, gnssinfo.length);

            // The decoded fields are concatenated into one text block that is only logged; none of
            // them is stored or sent with the event.
            StringBuilder gnssInfoStr = new StringBuilder();

            //        utc time   0-12
            byte[] utcTimeB = new byte[13];
            System.arraycopy(gnssinfo, 0, utcTimeB, 0, utcTimeB.length);
            String utcTime = StringUtils.getStringFromByte(utcTimeB);
            gnssInfoStr.append("time=" + utcTime + "\n");

            //        gps lat 13-28
            byte[] latB = new byte[15];
            System.arraycopy(gnssinfo, 13, latB, 0, latB.length);
            String lat = StringUtils.getStringFromByte(latB);
            gnssInfoStr.append("lat=" + lat + "\n");

            //        ns 28-31
            byte[] nsB = new byte[3];
            System.arraycopy(gnssinfo, 28, nsB, 0, nsB.length);
            String ns = StringUtils.getStringFromByte(nsB);
            gnssInfoStr.append("latNs=" + ns + "\n");

            //        gps lon 31-46
            byte[] lonB = new byte[15];
            System.arraycopy(gnssinfo, 31, lonB, 0, lonB.length);
            String lon = StringUtils.getStringFromByte(lonB);
            gnssInfoStr.append("lon=" + lon + "\n");

            //        ew 46-49
            byte[] ewB = new byte[3];
            System.arraycopy(gnssinfo, 46, ewB, 0, ewB.length);
            String ew = StringUtils.getStringFromByte(ewB);
            gnssInfoStr.append("lonWe=" + ew + "\n");

            //        date 49-57
            byte[] dateB = new byte[8];
            System.arraycopy(gnssinfo, 49, dateB, 0, dateB.length);
            String date = StringUtils.getStringFromByte(dateB);
            gnssInfoStr.append("date=" + date + "\n");

            //        alt 57-65
            byte[] altB = new byte[8];
            System.arraycopy(gnssinfo, 57, altB, 0, altB.length);
            String alt = StringUtils.getStringFromByte(altB);
            gnssInfoStr.append("alt=" + alt + "\n");

            //        speed 65-73
            byte[] speedB = new byte[8];
            System.arraycopy(gnssinfo, 65, speedB, 0, speedB.length);
            String speed = StringUtils.getStringFromByte(speedB);
            gnssInfoStr.append("speed=" + speed + "\n");

            //        course 73-81
            byte[] courseB = new byte[8];
            System.arraycopy(gnssinfo, 73, courseB, 0, courseB.length);
            String course = StringUtils.getStringFromByte(courseB);
            gnssInfoStr.append("course=" + course + "\n");


            //        pdop 81-88
            byte[] pdopB = new byte[7];
            System.arraycopy(gnssinfo, 81, pdopB, 0, pdopB.length);
            String pdop = StringUtils.getStringFromByte(pdopB);
            gnssInfoStr.append("pdop=" + pdop + "\n");

            //        hdop 88-95
            byte[] hdopB = new byte[7];
            System.arraycopy(gnssinfo, 88, hdopB, 0, hdopB.length);
            String hdop = StringUtils.getStringFromByte(hdopB);
            gnssInfoStr.append("hdop=" + hdop + "\n");

            //        vdop 95-102
            byte[] vdopB = new byte[7];
            System.arraycopy(gnssinfo, 95, vdopB, 0, vdopB.length);
            String vdop = StringUtils.getStringFromByte(vdopB);
            gnssInfoStr.append("vdop=" + vdop + "\n");

            //        fix mode 102-105
            byte[] fixModeB = new byte[3];
            System.arraycopy(gnssinfo, 102, fixModeB, 0, fixModeB.length);
            String fixMode = StringUtils.getStringFromByte(fixModeB);
            gnssInfoStr.append("fixMode=" + fixMode + "\n");

            //        prod  105-125
            byte[] prodB = new byte[20];
            System.arraycopy(gnssinfo, 105, prodB, 0, prodB.length);
            String prod = StringUtils.getStringFromByte(prodB);
            gnssInfoStr.append("prod=" + prod + "\n");

            //        model 125-145
            byte[] modelB = new byte[20];
            System.arraycopy(gnssinfo, 125, modelB, 0, modelB.length);
            String model = StringUtils.getStringFromByte(modelB);
            gnssInfoStr.append("model=" + model + "\n");

            //        vers 145-175
            byte[] versB = new byte[30];
            System.arraycopy(gnssinfo, 145, versB, 0, versB.length);
            String vers = StringUtils.getStringFromByte(versB);
            gnssInfoStr.append("vers=" + vers + "\n");

            //        validsatNum 175-180
            byte[] validSatNumB = new byte[5];
            System.arraycopy(gnssinfo, 175, validSatNumB, 0, validSatNumB.length);
            String validSatNum = StringUtils.getStringFromByte(validSatNumB);
            gnssInfoStr.append("validSateNum=" + validSatNum + "\n");

            //        satnum 180-200  是一个20字节长度的字符数组，每组字符串长度4字节，这里取前4组
            byte[] satNumB = new byte[20];
            System.arraycopy(gnssinfo, 180, satNumB, 0, satNumB.length);
            for (int i = 0; i < 4; i++) {
                byte[] item = new byte[4];
                System.arraycopy(satNumB, 4 * i, item, 0, item.length);
                String satNumStr = StringUtils.getStringFromByte(item);
                gnssInfoStr.append("sateNumStr[" + i + "]=" + satNumStr + ",");
            }
            gnssInfoStr.append("\n");

            //        svarray 200-300  是一个100字节长度的字符数组，可再拆分成4组字符串，每组字符串长度25字节
            byte[] svarrayB = new byte[100];
            System.arraycopy(gnssinfo, 200, svarrayB, 0, svarrayB.length);
            for (int i = 0; i < 4; i++) {
                byte[] item = new byte[25];
                System.arraycopy(svarrayB, 25 * i, item, 0, item.length);
                String svarrayStr = StringUtils.getStringFromByte(item);
                gnssInfoStr.append("svarrayStr[" + i + "]=" + svarrayStr + ",");
            }

            LogUtils.dTag(TAG, "gnssinfo=\n" + gnssInfoStr + "\nfixValid=" + data[data.length - 1] + "\ndata.length=" + data.length);
            // The validity flag is the payload's last byte, outside the 300-byte block. Only the
            // value 1 posts the sticky event, and that event carries no GNSS data.
            byte fixValid = data[data.length - 1];
            if (fixValid == 1) {
                RxBus.getDefault().postSticky(new PlayerEventOnGetGnssInfo());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析停止电机的回调
     */
    public static void onGetMotorActiveStopResp(byte[] data) {
        // data must be non-null, since its length is read here before any check.
        LogUtils.dTag(TAG, "onGetMotorActiveStopResp:" + "        data.length=" + data.length);
        // Only the first four of the at least 16 required bytes are decoded: sequence at 0, skill
        // type at 1, and active time as a little-endian short at 2–3.
        if (data.length >= 16) {
            // struct SMsgAVMotorActiveStopCmdResp {
            //      uint8_t MotorSeq;
            //      uint8_t skillType;
            //      uint16_t ActiveTime;
            // };
            SMsgAVMotorActiveStopCmdResp response = new SMsgAVMotorActiveStopCmdResp();
            response.MotorSeq = data[0];
            response.skillType = data[1];
            response.ActiveTime = Packet.byteArrayToShort_Little(data, 2);
            // Posted with post rather than postSticky, unlike the list responses below; a shorter
            // payload posts nothing and logs an error.
            RxBus.getDefault().post(new PlayerEventPetMotionEnd(response));
        } else {
            LogUtils.eTag(TAG, "Invalid data length for SMsgAVMotorActiveStopCmdResp");
        }
    }

    /**
     * Each control acknowledgement (laser, LED, skill) is decoded by its response class's byte
     * constructor and posted with post. The matching list responses use postSticky.
     */
    public static void onGetPetLaserCtrlResp(String devuid, byte[] data) {
        UBIA_IO_LaserLightTypeResp resp = new UBIA_IO_LaserLightTypeResp(data);
        LogUtils.dTag(TAG, "onGetPetLaserCtrlResp: " + resp);
        RxBus.getDefault().post(new PlayerEventOnGetPetLaserCtrlResp(resp));
    }

    /**
     * Posted sticky, so the reply stays on the bus until getPetLaserList removes it before the
     * next request.
     */
    public static void onGetPetLaserListResp(String devuid, byte[] data) {
        UBIA_IO_LaserLightListResp resp = new UBIA_IO_LaserLightListResp(data);
        LogUtils.dTag(TAG, "onGetPetLaserListResp: " + resp);
        RxBus.getDefault().postSticky(new PlayerEventOnGetPetLaserList(resp));
    }

    public static void onGetPetLedCtrlResp(String devuid, byte[] data) {
        UBIA_IO_GetAmbientLedTypeResp resp = new UBIA_IO_GetAmbientLedTypeResp(data);
        LogUtils.dTag(TAG, "onGetPetLedCtrlResp: " + resp);
        RxBus.getDefault().post(new PlayerEventOnGetPetLedCtrlResp(resp));
    }

    /**
     * LED list, posted sticky like the laser list and cleared by getPetLedList.
     */
    public static void onGetPetLedListResp(String devuid, byte[] data) {
        UBIA_IO_GetAmbientLedListResp resp = new UBIA_IO_GetAmbientLedListResp(data);
        LogUtils.dTag(TAG, "onGetPetLedListResp: " + resp);
        RxBus.getDefault().postSticky(new PlayerEventOnGetPetLedList(resp));
    }

    public static void onGetSkillCtrlResp(String devuid, byte[] data) {
        SMsgAVMotorSkillControlCmdResp resp = new SMsgAVMotorSkillControlCmdResp(data);
        LogUtils.dTag(TAG, "onGetSkillCtrlResp: " + resp);
        RxBus.getDefault().post(new PlayerEventOnGetPetSkillCtrlResp(resp));
    }

    /**
     * Skill list, posted sticky and cleared by getPetSkillList.
     */
    public static void onGetSkillTypeListResp(String devuid, byte[] data) {
        UBIA_IO_MotorGetSkillTypeListResp resp = new UBIA_IO_MotorGetSkillTypeListResp(data);
        LogUtils.dTag(TAG, "onGetSkillTypeListResp: " + resp);
        RxBus.getDefault().postSticky(new PlayerEventOnGetPetSkillList(resp));
    }

    /**
     * 设置设备相关参数
     */
    public static void onSetupDevice(Device dev, byte[] data) {
        // 54 bytes cover both ICCID fields, the main one at 8–31 and the sub one at 34–53; shorter
        // or null data changes nothing.
        if (data == null || data.length < 54) {
            return;
        }
        // main_iccid
        byte[] mainIccid = new byte[24];
        System.arraycopy(data, 8, mainIccid, 0, mainIccid.length);

        dev.deviceInfo.mainiccid = ByteUtil.getString(mainIccid);

        // sub_iccid
        byte[] subIccid = new byte[20];
        System.arraycopy(data, 34, subIccid, 0, subIccid.length);

        dev.deviceInfo.subiccid = ByteUtil.getString(subIccid);

        // The IMEI at 74–88 needs 89 bytes. For a shorter buffer, arraycopy throws and the catch
        // prints it, so imei keeps its earlier value while both ICCIDs are already stored.
        try {
            byte[] imei = new byte[15];
            System.arraycopy(data, 74, imei, 0, imei.length);
            dev.deviceInfo.imei = ByteUtil.getString(imei);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Delegates to UBIA_IO_SnapPicResp.parse and returns its result unchanged, null included.
     * Fields are logged only when parsing succeeded, with rawLen -1 for null data.
     */
    public static UBIA_IO_SnapPicResp parseSnap8MpPicResp(byte[] data) {
        UBIA_IO_SnapPicResp parsedResp = UBIA_IO_SnapPicResp.parse(data);
        if (parsedResp != null) {
            LogUtils.dTag("IOTypeRespHelper", "8MP snap parseSnap8MpPicResp()"
                    + " rawLen=" + (data == null ? -1 : data.length)
                    + ", response=channel=" + parsedResp.channel
                    + ", IOProtoVer=" + parsedResp.IOProtoVer
                    + ", status=" + parsedResp.status
                    + ", filenamesize=" + parsedResp.filenamesize
                    + ", filesize=" + parsedResp.filesize
                    + ", crc=" + parsedResp.crc
                    + ", filename=" + parsedResp.filename);
        }
        return parsedResp;
    }

    /**
     * Decodes a PTZ cruise reply. Byte 0 is the cruise enable flag, and bytes 4–67 hold 16
     * four-byte entries: preset, delay seconds and enable, with the fourth byte unread. Entry 2,
     * for example, comes from data[12], data[13] and data[14]. The result is serialized with Gson
     * and posted sticky; null or sub-68-byte payloads are ignored.
     */
    public static void setCruiseData(byte[] data) {
        if (data == null || data.length < 68) {
            return;
        }
        byte[] recvBuf = new byte[64];
        System.arraycopy(data, 4, recvBuf, 0, recvBuf.length);

        List<PtzCruisePresetInfo> liste = new ArrayList<>();
        PtzCruiseInfo info = new PtzCruiseInfo();
        info.setUcEnable(data[0]);

        for (int i = 0; i < 16; i++) {
            PtzCruisePresetInfo item = new PtzCruisePresetInfo();
            LogUtils.dTag(TAG, "IOTYPE_USER_IPCAM_PTZ_CRUISE_GET_RESP" + String.format("index=%s,delay=%s,enable=%s", recvBuf[i * 4], recvBuf[i * 4 + 1], recvBuf[i * 4 + 2]));
            item.setUcPreset(recvBuf[i * 4]);
            item.setUcDelaySec(recvBuf[i * 4 + 1]);
            item.setUcEnable(recvBuf[i * 4 + 2]);
            liste.add(item);
        }

        info.setPtzCruisePresetInfo(liste);
        String cruiseData = new Gson().toJson(info);
        RxBus.getDefault().postSticky(new PlayerEventSetCruiseData(cruiseData));
    }

    /**
     * Decodes 16 preset slots of 24 bytes each, 384 bytes in all: slot index, valid flag, then a
     * 22-byte name. Slot 1, for example, has its index at 24, valid flag at 25 and name at 26–47.
     * Bytes past 384 are ignored, null or shorter payloads post nothing, and the list is posted
     * sticky as a Gson JSON array.
     */
    public static void setPresetData(byte[] data) {
        if (data == null || data.length < 384) {
            return;
        }
        byte[] recvBuf = new byte[384];
        System.arraycopy(data, 0, recvBuf, 0, recvBuf.length);

        List<PtzPresetResp> list = new ArrayList<>();
        for (int i = 0; i < 16; i++) {
            byte[] nameByte = new byte[22];
            System.arraycopy(recvBuf, i * 24 + 2, nameByte, 0, nameByte.length);
            String name = StringUtils.getStringFromByte(nameByte);

            PtzPresetResp part = new PtzPresetResp();
            part.setIndex(recvBuf[i * 24]);
            part.setIsValid(recvBuf[i * 24 + 1]);
            part.setName(name);
            list.add(part);

            LogUtils.dTag(TAG, "PRESET_GET_RESP " + String.format("index=%s,valid=%s,name=%s", recvBuf[i * 24],
                    recvBuf[i * 24 + 1],
                    name));
        }
        String json = new Gson().toJson(list);
        LogUtils.dTag(TAG, "PRESET_GET_RESP json=" + json);
        RxBus.getDefault().postSticky(new PlayerEventSetPresetData(json));
    }

    /**
     * 获取云台的预置位列表
     */
    public static boolean getPresetList(Device dev) {
        // Returns false without requesting in AP mode, for a null device, or when
        // DeviceUtil.isSupportPreset rejects the device. True only means getPtzPreset was called,
        // not that presets have arrived.
        if (UbiaUtil.isAPMode(UbiaApplication.context)) {
            return false;
        }
        if (dev != null && com.cysatec.deviceHandle.DeviceUtil.isSupportPreset(dev.deviceInfo)) {
            dev.advancedSettings.getPtzPreset();
            return true;
        }
        return false;
    }

    /**
     * 获取摄像头的激光灯列表
     */
    public static void getPetLaserList(Device dev) {
        // The previous sticky laser list is removed before the request, so it is no longer
        // replayed once the new request starts; dev must be non-null.
        RxBus.getDefault().removeStickyEvent(PlayerEventOnGetPetLaserList.class);
        dev.advancedSettings.getPetLaserList();
    }

    /**
     * 获取摄像头的灯光列表
     */
    public static void getPetLedList(Device dev) {
        // Same order as getPetLaserList: clear the sticky LED list, then request.
        RxBus.getDefault().removeStickyEvent(PlayerEventOnGetPetLedList.class);
        dev.advancedSettings.getPetLedList();
    }

    /**
     * 获取摄像头的技能列表
     */
    public static void getPetSkillList(Device dev) {
        // Same order for skills: clear the sticky skill list, then request.
        RxBus.getDefault().removeStickyEvent(PlayerEventOnGetPetSkillList.class);
        dev.advancedSettings.getPetSkillList();
    }


    /**
     * 根据 capability 位图设置能力标志：
     * bit6 为 0 或 bit0 为 1 时，支持车辆检测、框显示，并取设备信息中的 logo 显示等设置
     */
    private static void getCapability(Device dev, AdvancedSettings as) {
        // All five outputs are reset first, so flags from an earlier response never survive a new
        // bitmap. With 0, the first branch runs, and zone arming and first-SIM are set only for
        // relay routers. With 0x40 everything stays off. With 0x41 the first branch is skipped,
        // but the bit 0 branch sets all five for any device type.
        int capability = as.capability;
        as.capabilityLogo = false;
        as.capabilityCarDct = false;
        as.capabilityBox = false;
        as.capabilityZoneArming = null;
        as.capabilityFirstSim = false;

        if (((capability >> 6) & 1) == 0) {
            as.capabilityCarDct = true;
            as.capabilityBox = true;
            as.capabilityLogo = dev.deviceInfo.osdLogoDisplay;
            if (com.cysatec.deviceHandle.DeviceUtil.isRelayRouter(dev.deviceInfo.deviceType)) {
                as.capabilityZoneArming = dev.deviceInfo.zoneArmingSetting;
                as.capabilityFirstSim = dev.deviceInfo.firstUseUsercard;
            }
        }

        if ((capability & 1) == 1) {
            as.capabilityCarDct = true;
            as.capabilityBox = true;
            as.capabilityLogo = dev.deviceInfo.osdLogoDisplay;
            as.capabilityZoneArming = dev.deviceInfo.zoneArmingSetting;
            as.capabilityFirstSim = dev.deviceInfo.firstUseUsercard;
        }

    }

    /**
     * 双向对讲
     * <p>
     * bit0: 是否支持双向对讲
     * bit1: 为 1 时 talkDuplexSetting 取 0，否则取 1
     */
    private static void getTalkDuplex(AdvancedSettings as) {
        // Nothing changes unless bit 0 is set; then bit 1 selects the setting inversely. A value
        // of 3 gives supported with setting 0, 1 gives setting 1, and 0 or 2 leave both fields as
        // they were.
        int orgin = as.talkDuplexOrigin;
        if ((orgin & 1) == 1) {
            as.isSupportTalkDuplex = true;

            if (((orgin >> 1) & 1) == 1) {
                as.talkDuplexSetting = 0;
            } else {
                as.talkDuplexSetting = 1;
            }

        }
    }

    /**
     * Runs only for a positive ivsVer. It marks IVS as supported and reads the first dot-separated
     * part of getFullVersion's string: "1" enables car detection, and "2" enables car, pet and
     * bag. Other values set no detection flags and clear none.
     */
    private static void getIvs(Device dev, AdvancedSettings as) {
        if (as.ivsVer > 0) {
            String ivsVerStr = as.getFullVersion(UbiaApplication.getInstance(), as.ivsVer, false, null);
            as.isSupportIvs = true;

            String[] vers = ivsVerStr.split("\\.");
            if ("1".equals(vers[0])) {
                as.ivsCar = 1;
            }

            if ("2".equals(vers[0])) {
                as.ivsCar = 1;
                as.ivsPet = 1;
                as.ivsBag = 1;
            }
        }
    }

    /**
     * isSupportIvsRect follows deviceInfo.ivsBoxDisplay when that is non-null and capabilityBox is
     * true. Otherwise a positive ivsRect decides it: false in AP mode, bit 0 elsewhere; ivsRect 0
     * with no override leaves it unchanged. Bits 1–3 always set the front, rear and third flags,
     * so ivsRect 5 outside AP mode gives support true, front 0, rear 1, third 0.
     */
    private static void getIvsRect(Device dev, AdvancedSettings as) {
        int ivsRect = as.ivsRect;
        Boolean ivsBoxDisplay = dev.deviceInfo.ivsBoxDisplay;
        if (ivsBoxDisplay != null && as.capabilityBox) {
            as.isSupportIvsRect = ivsBoxDisplay;
        } else if (ivsRect > 0) {
            if (UbiaUtil.isAPMode(UbiaApplication.context)) {
                as.isSupportIvsRect = false;
            } else {
                as.isSupportIvsRect = (ivsRect & 1) == 1;
            }
        }

        if (((ivsRect >> 1) & 1) == 1) {
            as.frontIvsRect = 1;
        } else {
            as.frontIvsRect = 0;
        }

        if (((ivsRect >> 2) & 1) == 1) {
            as.rearIvsRect = 1;
        } else {
            as.rearIvsRect = 0;
        }

        if (((ivsRect >> 3) & 1) == 1) {
            as.thirdIvsRect = 1;
        } else {
            as.thirdIvsRect = 0;
        }
    }

    /**
     * Bits 0–3 of ivsType map to human, car, pet and bag detection, and the same bits of
     * rearIvsType map to the rear equivalents. Every field is written, so a clear bit turns that
     * feature off. For example, ivsType 6 gives human 0, car 1, pet 1, bag 0.
     */
    private static void getIvsType(AdvancedSettings as) {
        int ivsType = as.ivsType;
        int rearIvsType = as.rearIvsType;

        if ((ivsType & 1) == 1) {
            as.humanDet = 1;
        } else {
            as.humanDet = 0;
        }

        if (((ivsType >> 1) & 1) == 1) {
            as.carDetect = 1;
        } else {
            as.carDetect = 0;
        }

        if (((ivsType >> 2) & 1) == 1) {
            as.petDetect = 1;
        } else {
            as.petDetect = 0;
        }

        if (((ivsType >> 3) & 1) == 1) {
            as.bagDetect = 1;
        } else {
            as.bagDetect = 0;
        }

        if ((rearIvsType & 1) == 1) {
            as.rearPersonDetEnable = 1;
        } else {
            as.rearPersonDetEnable = 0;
        }

        if (((rearIvsType >> 1) & 1) == 1) {
            as.rearCarDetect = 1;
        } else {
            as.rearCarDetect = 0;
        }

        if (((rearIvsType >> 2) & 1) == 1) {
            as.rearPetDetect = 1;
        } else {
            as.rearPetDetect = 0;
        }

        if (((rearIvsType >> 3) & 1) == 1) {
            as.rearBagDetect = 1;
        } else {
            as.rearBagDetect = 0;
        }
    }


    /**
     * Only bit 1 (GPS) and bit 3 (logo) of osdShow are decoded, so 10 sets both to 1 while 5 sets
     * both to 0.
     */
    private static void getOsdShow(Device dev, AdvancedSettings as) {
        int osdShow = as.osdShow;

        if (((osdShow >> 1) & 1) == 1) {
            as.osdShowGps = 1;
        } else {
            as.osdShowGps = 0;
        }

        if (((osdShow >> 3) & 1) == 1) {
            as.osdShowLogo = 1;
        } else {
            as.osdShowLogo = 0;
        }

    }


    /**
     * Bits 0–3 of pirMotionOff give the front radar, rear radar, front motion and rear motion
     * toggles, each stored as 0 or 1. A value of 9 sets front radar and rear motion to 1 and the
     * other two to 0.
     */
    private static void getMotionToggle(AdvancedSettings as) {
        int pirMotionOff = as.pirMotionOff;
        if ((pirMotionOff & 1) == 1) {
            as.frontRadarToggle = 1;
        } else {
            as.frontRadarToggle = 0;
        }

        if (((pirMotionOff >> 1) & 1) == 1) {
            as.rearRadarToggle = 1;
        } else {
            as.rearRadarToggle = 0;
        }

        if (((pirMotionOff >> 2) & 1) == 1) {
            as.frontMotionToggle = 1;
        } else {
            as.frontMotionToggle = 0;
        }

        if (((pirMotionOff >> 3) & 1) == 1) {
            as.rearMotionToggle = 1;
        } else {
            as.rearMotionToggle = 0;
        }
    }

}
