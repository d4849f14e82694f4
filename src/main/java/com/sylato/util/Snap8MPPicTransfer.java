package com.sylato.util;

import com.sylato.IOTC.Packet;
import com.sylato.util.bean.UBIA_IO_SnapPicResp;

import java.util.zip.CRC32;

/**
 * Collects one 8 MP snapshot from the camera's file-data replies. Each reply carries a segment:
 * its offset in the file (4 bytes at 16), its length (4 bytes at 20) and the bytes from 24 on.
 * The file is complete once every byte arrived, and is handed out only when its CRC32 matches the
 * one the snapshot reply announced.
 */
public class Snap8MPPicTransfer {
    public static final int SEGMENT_SIZE = 1200;
    private static final int HEADER = 24;

    private final UBIA_IO_SnapPicResp resp;
    private final byte[] file;
    private final boolean[] received;
    private int receivedSegments;

    public Snap8MPPicTransfer(UBIA_IO_SnapPicResp resp) {
        this.resp = resp;
        int size = resp == null ? 0 : resp.filesize;
        file = new byte[Math.max(0, size)];
        received = new boolean[getSegmentCount()];
    }

    /** A snapshot the camera took, with a size to fetch. */
    public boolean isValid() {
        return resp != null && resp.status == 0 && resp.filesize > 0;
    }

    public int getSegmentCount() {
        return (file.length + SEGMENT_SIZE - 1) / SEGMENT_SIZE;
    }

    /** Takes one segment reply; false when it does not fit the file (wrong offset or length). */
    public boolean accept(byte[] chunk) {
        if (chunk == null || chunk.length < HEADER) {
            return false;
        }
        int offset = Packet.byteArrayToInt_Little(chunk, 16);
        int length = Packet.byteArrayToInt_Little(chunk, 20);
        if (offset < 0 || length <= 0 || offset % SEGMENT_SIZE != 0 || offset + length > file.length
                || HEADER + length > chunk.length) {
            return false;
        }
        System.arraycopy(chunk, HEADER, file, offset, length);
        int segment = offset / SEGMENT_SIZE;
        if (!received[segment]) {
            received[segment] = true;
            receivedSegments++;
        }
        return true;
    }

    public boolean isComplete() {
        return receivedSegments == received.length;
    }

    /** The whole file when complete and its CRC32 matches; otherwise null. */
    public byte[] getVerifiedFile() {
        if (!isComplete()) {
            return null;
        }
        CRC32 crc = new CRC32();
        crc.update(file);
        return (int) crc.getValue() == resp.crc ? file : null;
    }
}
