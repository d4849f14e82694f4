/*
 * Holds integer type codes for the camera's IO-control requests, item codes for
 * IOTYPE_USER_IPCAM_SET_VALUE_REQ, a seconds-to-clock formatter, and two builders that lay out
 * fixed-size little-endian byte structures. The constants are plain values read elsewhere, so
 * their order within each group does not matter, but each one must match what the firmware
 * expects. SFrameInfo is stateless and packs its arguments in one call.
 * SMsgAVIOCtrlFirmwareUpdateReq is filled through its setters first, and toBytes then writes
 * whatever the fields hold into a 556-byte buffer.
 */
package com.sylato.IOTC;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * IO-control type numbers and the request structures sent to the camera. A reply's type is its
 * request's type plus one; structure fields are little-endian.
 */
public class AVIOCTRLDEFs {

    // Settings kept in the advanced-settings block (the reply to GET_ADVANCESETTINGS).
    public static final int IOTYPE_USER_IPCAM_SET_PIR_REQ = 0x14;
    public static final int IOTYPE_USER_IPCAM_SETUP_DEVICE_REQ = 0x2A;
    public static final int IOTYPE_USER_IPCAM_SET_LIGHT_REQ = 0x2E;
    public static final int IOTYPE_USER_IPCAM_SET_ALEXA_ID_REQ = 0x36;
    public static final int IOTYPE_USER_IPCAM_GET_EVENT_CALENDAR_REQ = 0x102;
    public static final int IOTYPE_USER_IPCAM_DOWNLOAD_FILE_REQ = 0x104;
    public static final int IOTYPE_USER_IPCAM_GET_FILE_DATA_REQ = 0x106;
    public static final int IOTYPE_USER_IPCAM_GET_GNSS_INFO_REQ = 0x11E;
    public static final int IOTYPE_USER_IPCAM_SWITCH_SIM_REQ = 0x128;
    public static final int IOTYPE_USER_IPCAM_SET_AUDIO_VOL_REQ = 0x118;
    public static final int IOTYPE_USER_IPCAM_GET_SD_STATUS_REQ = 0x208;
    public static final int IOTYPE_USER_IPCAM_FORMAT_SD_REQ = 0x380;
    public static final int IOTYPE_USER_IPCAM_GET_ADVANCESETTINGS_REQ = 0x3C0;
    /**
     * Shows the reply rule in numbers: 0x3C0 + 1 = 0x3C1. The advanced-settings reply is the only
     * response type declared here, because the other replies are found by adding one to their
     * request.
     */
    public static final int IOTYPE_USER_IPCAM_GET_ADVANCESETTINGS_RESP = 0x3C1;
    public static final int IOTYPE_USER_IPCAM_SET_VALUE_REQ = 0x3C4;
    public static final int IOTYPE_USER_IPCAM_SET_TIMEZONE_REQ = 0x28;
    public static final int IOTYPE_USER_IPCAM_SET_PIR_VALID_TIME_REQ = 0x38;
    public static final int IOTYPE_USER_IPCAM_GET_PIR_VALID_TIME_REQ = 0x3A;
    public static final int IOTYPE_USER_IPCAM_FIRMWARE_UPDATE_REQ = 0x1215;
    public static final int IOTYPE_USER_IPCAM_MODULE_UPDATE_REQ = 0x1217;
    public static final int IOTYPE_USER_IPCAM_REBOOT_REQ = 0x3D4;
    public static final int IOTYPE_USER_IPCAM_RESET_REQ = 0x2231;
    public static final int IOTYPE_USER_IPCAM_IGNORE_FORMAT_REQ = 0x3D8;
    public static final int IOTYPE_USER_IPCAM_SUBMIT_TICKET_REQ = 0x3DA;
    public static final int IOTYPE_USER_IPCAM_GET_RECORD_LIST_REQ = 0x505;
    // Relay routers: their child cameras and Wi-Fi.
    public static final int IOTYPE_USER_RELAY_SETUP_REQ = 0x20;
    public static final int IOTYPE_USER_RELAY_ADD_DEVICE_REQ = 0x24;
    public static final int IOTYPE_USER_RELAY_REMOVE_DEVICE_REQ = 0x26;
    public static final int IOTYPE_USER_RELAY_GET_DEVICE_LIST_REQ = 0x22;
    public static final int IOTYPE_USER_RELAY_ADD_AP_REQ = 0x606;
    public static final int IOTYPE_USER_RELAY_GET_SSID_LIST_REQ = 0x608;
    public static final int IOTYPE_USER_RELAY_DATA_PACKAGE_INFO_REQ = 0x60A;
    // Pan, tilt, zoom and focus.
    public static final int IOTYPE_USER_IPCAM_PTZ_COMMAND_REQ = 0x2110;
    public static final int IOTYPE_USER_IPCAM_PTZ_PRESET_GET_REQ = 0x2112;
    public static final int IOTYPE_USER_IPCAM_PTZ_PRESET_SET_REQ = 0x2114;
    public static final int IOTYPE_USER_IPCAM_PTZ_PRESET_CALL_REQ = 0x2118;
    public static final int IOTYPE_USER_IPCAM_PTZ_WATCH_REQ = 0x211A;
    public static final int IOTYPE_USER_IPCAM_PTZ_CRUISE_GET_REQ = 0x211C;
    public static final int IOTYPE_USER_IPCAM_PTZ_CRUISE_SET_REQ = 0x211E;
    public static final int IOTYPE_USER_IPCAM_SET_LENS_ZOOM_REQ = 0x2120;
    public static final int IOTYPE_USER_IPCAM_GET_LENS_ZOOM_REQ = 0x2122;
    public static final int IOTYPE_USER_IPCAM_SET_FOCUS_REQ = 0x2124;
    public static final int IOTYPE_USER_IPCAM_PTZ_CALIBRATION_REQ = 0x2126;
    public static final int IOTYPE_USER_IPCAM_PTZ_LINK_MOVE_REQ = 0x2128;
    public static final int IOTYPE_USER_IPCAM_GET_MOVE_DET_RECT_REQ = 0x2132;
    public static final int IOTYPE_USER_IPCAM_SET_MOVE_DET_RECT_REQ = 0x2134;
    // Pet cameras: skills, lights, laser, recorder, fence. Each reply is request + 1, as the pet pages
    // read them (8731 mode set, 8733 mode, 8735 fence set, 8737 fence, 8745 GPS points, 8751 photo address).
    public static final int IOTYPE_USER_IPCAM_PET_SKILL_CTRL_REQ = 0x220A;
    public static final int IOTYPE_USER_IPCAM_PET_SKILL_LIST_REQ = 0x220C;
    public static final int IOTYPE_USER_IPCAM_PET_LED_CTRL_REQ = 0x2212;
    public static final int IOTYPE_USER_IPCAM_PET_LED_LIST_REQ = 0x2214;
    public static final int IOTYPE_USER_IPCAM_PET_LASER_LIST_REQ = 0x2216;
    public static final int IOTYPE_USER_IPCAM_PET_LASER_CTRL_REQ = 0x2218;
    public static final int IOTYPE_USER_IPCAM_PET_PIC_LOCATION_REQ = 0x222E;
    /**
     * Checks the pet list against the rule: 0x221A is 8730, so its reply is 8731, the mode-set
     * answer named above. Likewise 0x221C + 1 = 8733, 0x221E + 1 = 8735, 0x2220 + 1 = 8737, 0x2228
     * + 1 = 8745 and 0x222E + 1 = 8751.
     */
    public static final int IOTYPE_USER_IPCAM_PET_RECORDER_MODE_SET_REQ = 0x221A;
    public static final int IOTYPE_USER_IPCAM_PET_RECORDER_MODE_GET_REQ = 0x221C;
    public static final int IOTYPE_USER_IPCAM_PET_RECORDER_GPS_REQ = 0x2228;
    public static final int IOTYPE_USER_IPCAM_PET_FENCE_SET_REQ = 0x221E;
    public static final int IOTYPE_USER_IPCAM_PET_FENCE_GET_REQ = 0x2220;
    // SIM and eSIM.
    public static final int IOTYPE_USER_IPCAM_ESIM_NEW_ICCID_REQ = 0x2262;
    public static final int IOTYPE_USER_IPCAM_ESIM_UPDATE_REQ = 0x2264;
    public static final int IOTYPE_USER_GET_SIM_NET_STATUS_REQ = 0x2245;
    public static final int IOTYPE_USER_IPCAM_SET_AI_CONTEXT_REQ = 0x2250;
    public static final int IOTYPE_USER_IPCAM_GET_SNAP_PIC_REQ = 0x2243;

    /**
     * Items of IOTYPE_USER_IPCAM_SET_VALUE_REQ: which single setting byte the request carries. The
     * camera keeps each one in its advanced-settings block at the same offset the reply is read
     * from (see IOTypeRespHelper.onGetAdvancedSettings).
     */
    public static final int SET_VALUE_VIDEO_QUALITY = 49;
    public static final int SET_VALUE_VIDEO_FLIPS = 50;
    public static final int SET_VALUE_ENV_MODE = 51;
    public static final int SET_VALUE_MOTION_SENSITIVITY = 52;
    public static final int SET_VALUE_RECORD_MODE = 54;
    public static final int SET_VALUE_PROVIDER_CLOUD = 77;
    public static final int SET_VALUE_AC_POWER_FREQ = 75;
    public static final int SET_VALUE_LED = 79;
    public static final int SET_VALUE_VIDEO_TO_SD = 213;
    public static final int SET_VALUE_DELAY_TIME = 260;
    public static final int SET_VALUE_HUMAN_DET = 263;
    public static final int SET_VALUE_HUMAN_TRACE = 270;
    public static final int SET_VALUE_MIC_MUTE = 272;
    public static final int SET_VALUE_DRIVING_SENSITIVITY = 273;
    public static final int SET_VALUE_PARKING_SENSITIVITY = 274;
    public static final int SET_VALUE_REAR_MOTION_SENSITIVITY = 278;
    public static final int SET_VALUE_NOTIFICATION = 279;
    public static final int SET_VALUE_TIME_FORMAT = 280;
    public static final int SET_VALUE_PIR_MOTION_OFF = 282;
    public static final int SET_VALUE_AOV_INTERVAL_TIME = 283;
    public static final int SET_VALUE_POSITIONING_FREQUENCY = 284;
    public static final int SET_VALUE_GSENSOR_RECORD = 286;
    public static final int SET_VALUE_AP_MODE = 287;
    public static final int SET_VALUE_AOV_WORK_MODE = 288;
    public static final int SET_VALUE_AOV_EVENT_TIMEOUT = 289;
    public static final int SET_VALUE_AOV_MODE_CHANGE_BATTERY = 290;
    public static final int SET_VALUE_IVS_TYPE = 291;
    public static final int SET_VALUE_REAR_IVS_TYPE = 300;
    public static final int SET_VALUE_IVS_RECT = 302;
    public static final int SET_VALUE_SIM_FIRST = 303;
    /** Items kept in the login device-info block rather than the advanced settings. */
    public static final int SET_VALUE_UCON_MODE = 1333;
    public static final int SET_VALUE_UCON_DELAY_TIME = 1335;
    public static final int SET_VALUE_UCON_WORK_MODE = 1334;
    public static final int SET_VALUE_RECORD_DURATION = 1336;

    /** "mm:ss" for a count of seconds (the recording clock), "hh:mm:ss" from an hour on; hours run past 24. */
    public static String secToTime(int time) {
        // Zero and every negative count return the same "00:00" rather than fields with minus
        // signs.
        if (time <= 0) {
            return "00:00";
        }
        // Integer division floors each field. For 3725 seconds, hour = 1, minute = 62 % 60 = 2 and
        // second = 5, giving "01:02:05". For 125 seconds, hour is 0, so the short form "02:05" is
        // used. For 90000 seconds, hour is 25, giving "25:00:00".
        int hour = time / 3600;
        int minute = time / 60 % 60;
        int second = time % 60;
        // Locale.US keeps the digits ASCII whatever the device locale is, so the clock text has
        // the same characters on every phone.
        return hour > 0 ? String.format(Locale.US, "%02d:%02d:%02d", hour, minute, second)
                : String.format(Locale.US, "%02d:%02d", minute, second);
    }

    /**
     * Frame info that leads each audio or video frame: codec id (2), flags, camera index, online
     * count, 7 reserved bytes, timestamp (4), 8 reserved bytes.
     */
    public static class SFrameInfo {
        /**
         * The buffer starts as 24 zero bytes, so the reserved bytes 5 to 11 and 16 to 23 are never
         * written and stay zero. The codec id fills offsets 0 to 1 and the timestamp fills 12 to
         * 15. arraycopy needs Packet's results to be at least 2 and 4 bytes long, otherwise it
         * throws.
         */
        public static byte[] parseContent(short codec_id, byte flags, byte cam_index, byte online_num, int timestamp) {
            byte[] result = new byte[24];
            System.arraycopy(Packet.shortToByteArray_Little(codec_id), 0, result, 0, 2);
            result[2] = flags;
            result[3] = cam_index;
            result[4] = online_num;
            System.arraycopy(Packet.intToByteArray_Little(timestamp), 0, result, 12, 4);
            return result;
        }
    }

    /**
     * Asks the camera to fetch a firmware file and flash it: version (4), file type, md5 length,
     * url length, reserved, file size (4), md5 (32), url (256), description (256).
     */
    public static class SMsgAVIOCtrlFirmwareUpdateReq {
        public static final int MD5_SIZE = 32;
        public static final int URL_SIZE = 256;
        public static final int CONTENT_SIZE = 256;

        private int version;
        private byte file_type;
        private byte file_md5_len;
        private byte file_url_len;
        private int file_size;
        /**
         * The default buffers are all zeros, so an unset md5 or url goes out as zero bytes.
         */
        private byte[] md5sum = new byte[MD5_SIZE];
        private byte[] file_url = new byte[URL_SIZE];
        private String content;

        public void setVersion(int version) {
            this.version = version;
        }

        public void setFile_type(byte file_type) {
            this.file_type = file_type;
        }

        /**
         * The length bytes are stored as given and are never derived from md5sum or file_url, so
         * the caller must keep them equal to the real lengths.
         */
        public void setFile_md5_len(byte file_md5_len) {
            this.file_md5_len = file_md5_len;
        }

        public void setFile_url_len(byte file_url_len) {
            this.file_url_len = file_url_len;
        }

        public void setFile_size(int file_size) {
            this.file_size = file_size;
        }

        /**
         * Keeps the caller's array itself rather than a copy, so changing that array before
         * toBytes changes what is sent.
         */
        public void setMd5sum(byte[] md5sum) {
            this.md5sum = md5sum;
        }

        public void setFile_url(byte[] file_url) {
            this.file_url = file_url;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public int getVersion() {
            return version;
        }

        public String getContent() {
            return content;
        }

        public byte[] toBytes() {
            // The size is 12 header bytes + 32 + 256 + 256 = 556. The md5 starts at offset 12, the
            // url at 44 and the description at 300.
            byte[] out = new byte[12 + MD5_SIZE + URL_SIZE + CONTENT_SIZE];
            System.arraycopy(Packet.intToByteArray_Little(version), 0, out, 0, 4);
            // The three single bytes go at offsets 4, 5 and 6. Offset 7 is reserved and stays
            // zero, so file_size starts at 8.
            out[4] = file_type;
            out[5] = file_md5_len;
            out[6] = file_url_len;
            System.arraycopy(Packet.intToByteArray_Little(file_size), 0, out, 8, 4);
            copy(md5sum, out, 12, MD5_SIZE);
            copy(file_url, out, 12 + MD5_SIZE, URL_SIZE);
            // A null description leaves its 256 bytes zero. A longer one is cut at 256 bytes, and
            // the cut counts bytes, not characters.
            if (content != null) {
                copy(content.getBytes(StandardCharsets.UTF_8), out, 12 + MD5_SIZE + URL_SIZE, CONTENT_SIZE);
            }
            return out;
        }

        /**
         * Copies at most max bytes and leaves the rest of the slot zero, so a short source is
         * zero-padded and a long one is truncated. A null source writes nothing, and the zeros
         * already in the slot remain.
         */
        private static void copy(byte[] src, byte[] dst, int offset, int max) {
            if (src != null) {
                System.arraycopy(src, 0, dst, offset, Math.min(src.length, max));
            }
        }
    }
}
