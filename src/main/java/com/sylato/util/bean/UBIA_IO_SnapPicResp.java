package com.sylato.util.bean;

import com.sylato.IOTC.Packet;

import java.nio.charset.StandardCharsets;

/**
 * Reply to an 8 MP snapshot request: channel (4), protocol version, status (0 taken), file name
 * length (2), file size (4), CRC32 (4), then the file name (all little-endian).
 */
public class UBIA_IO_SnapPicResp {
    public static final int HEADER_SIZE = 16;

    public int channel;
    public int IOProtoVer;
    public int status;
    public int filenamesize;
    public int filesize;
    /** The same file size; the live page reads it under this name. */
    public int fileSize;
    public int crc;
    public String filename;

    /** Null when the data is shorter than its header plus the name it announces. */
    public static UBIA_IO_SnapPicResp parse(byte[] data) {
        if (data == null || data.length < HEADER_SIZE) {
            return null;
        }
        UBIA_IO_SnapPicResp resp = new UBIA_IO_SnapPicResp();
        resp.channel = Packet.byteArrayToInt_Little(data, 0);
        resp.IOProtoVer = data[4];
        resp.status = data[5];
        resp.filenamesize = Packet.byteArrayToShort_Little(data, 6) & 0xffff;
        resp.filesize = Packet.byteArrayToInt_Little(data, 8);
        resp.fileSize = resp.filesize;
        resp.crc = Packet.byteArrayToInt_Little(data, 12);
        if (data.length < HEADER_SIZE + resp.filenamesize) {
            return null;
        }
        int end = HEADER_SIZE;
        while (end < HEADER_SIZE + resp.filenamesize && data[end] != 0) {
            end++;
        }
        resp.filename = new String(data, HEADER_SIZE, end - HEADER_SIZE, StandardCharsets.UTF_8);
        return resp;
    }
}
