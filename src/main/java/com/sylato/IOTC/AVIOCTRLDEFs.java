package com.sylato.IOTC;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * IO-control type numbers and the request structures sent to the camera. A reply's type is its
 * request's type plus one; structure fields are little-endian.
 */
public class AVIOCTRLDEFs {

    public static final int IOTYPE_USER_IPCAM_SET_PIR_REQ = 0x14;
    public static final int IOTYPE_USER_IPCAM_SET_PIR_RESP = 0x15;
    public static final int IOTYPE_USER_IPCAM_SETUP_DEVICE_REQ = 0x2A;
    public static final int IOTYPE_USER_IPCAM_SETUP_DEVICE_RESP = 0x2B;
    public static final int IOTYPE_USER_IPCAM_GET_SD_STATUS_REQ = 0x208;
    public static final int IOTYPE_USER_IPCAM_GET_SD_STATUS_RESP = 0x209;
    public static final int IOTYPE_USER_IPCAM_FORMAT_SD_REQ = 0x380;
    public static final int IOTYPE_USER_IPCAM_FORMAT_SD_RESP = 0x381;
    public static final int IOTYPE_USER_IPCAM_GET_ADVANCESETTINGS_REQ = 0x3C0;
    public static final int IOTYPE_USER_IPCAM_GET_ADVANCESETTINGS_RESP = 0x3C1;
    public static final int IOTYPE_USER_IPCAM_SET_ADVANCESETTINGS_REQ = 0x3C2;
    public static final int IOTYPE_USER_IPCAM_SET_ADVANCESETTINGS_RESP = 0x3C3;
    public static final int IOTYPE_USER_IPCAM_FIRMWARE_UPDATE_REQ = 0x3D0;
    public static final int IOTYPE_USER_IPCAM_FIRMWARE_UPDATE_RESP = 0x3D1;
    public static final int IOTYPE_USER_IPCAM_MODULE_UPDATE_REQ = 0x3D2;
    public static final int IOTYPE_USER_IPCAM_MODULE_UPDATE_RESP = 0x3D3;

    /** "hh:mm:ss" for a count of seconds; hours run past 24. */
    public static String secToTime(int time) {
        if (time <= 0) {
            return "00:00:00";
        }
        int hour = time / 3600;
        int minute = time / 60 % 60;
        int second = time % 60;
        return String.format(Locale.US, "%02d:%02d:%02d", hour, minute, second);
    }

    /**
     * Frame info that leads each audio or video frame: codec id (2), flags, camera index, online
     * count, 7 reserved bytes, timestamp (4), 8 reserved bytes.
     */
    public static class SFrameInfo {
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
        private byte[] md5sum = new byte[MD5_SIZE];
        private byte[] file_url = new byte[URL_SIZE];
        private String content;

        public void setVersion(int version) {
            this.version = version;
        }

        public void setFile_type(byte file_type) {
            this.file_type = file_type;
        }

        public void setFile_md5_len(byte file_md5_len) {
            this.file_md5_len = file_md5_len;
        }

        public void setFile_url_len(byte file_url_len) {
            this.file_url_len = file_url_len;
        }

        public void setFile_size(int file_size) {
            this.file_size = file_size;
        }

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
            byte[] out = new byte[12 + MD5_SIZE + URL_SIZE + CONTENT_SIZE];
            System.arraycopy(Packet.intToByteArray_Little(version), 0, out, 0, 4);
            out[4] = file_type;
            out[5] = file_md5_len;
            out[6] = file_url_len;
            System.arraycopy(Packet.intToByteArray_Little(file_size), 0, out, 8, 4);
            copy(md5sum, out, 12, MD5_SIZE);
            copy(file_url, out, 12 + MD5_SIZE, URL_SIZE);
            if (content != null) {
                copy(content.getBytes(StandardCharsets.UTF_8), out, 12 + MD5_SIZE + URL_SIZE, CONTENT_SIZE);
            }
            return out;
        }

        private static void copy(byte[] src, byte[] dst, int offset, int max) {
            if (src != null) {
                System.arraycopy(src, 0, dst, offset, Math.min(src.length, max));
            }
        }
    }
}
