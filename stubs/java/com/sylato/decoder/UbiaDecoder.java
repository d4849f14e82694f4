/*
 * Opens the file at path and looks for the first top-level moov box, then walks the boxes directly
 * inside it. Each trak box adds to the track count. Its width and height are read from the last
 * eight bytes of its tkhd box, keeping only the whole-number part. The track counts as video only
 * when its mdia/hdlr handler type is vide and both sizes are above zero. Only the first three
 * video tracks' sizes are kept.
 */
package com.sylato.decoder;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Stand-in for the native media decoder library's Java binding (com.sylato.decoder.UbiaDecoder).
 * Reads an MP4 file's track table (moov/trak: tkhd size, mdia/hdlr kind) in Java instead of
 * native code.
 */
public class UbiaDecoder {

    /** Tracks of an MP4 file: all of them, the video ones with a picture, and the first three's sizes. */
    public static class Mp4TrackInfo {
        private boolean success;
        public int trackCountAll;
        public int trackCountValidVideo;
        public int trackWidth1;
        public int trackHeight1;
        public int trackWidth2;
        public int trackHeight2;
        public int trackWidth3;
        public int trackHeight3;

        public boolean isSuccess() {
            return success;
        }

        private void addVideo(int width, int height) {
            trackCountValidVideo++;
            if (trackCountValidVideo == 1) {
                trackWidth1 = width;
                trackHeight1 = height;
            } else if (trackCountValidVideo == 2) {
                trackWidth2 = width;
                trackHeight2 = height;
            } else if (trackCountValidVideo == 3) {
                trackWidth3 = width;
                trackHeight3 = height;
            }
        }
    }

    /** Not successful when the file can't be read or holds no moov box. */
    public static Mp4TrackInfo getMp4TrackInfo(String path) {
        Mp4TrackInfo info = new Mp4TrackInfo();
        if (path == null) {
            return info;
        }
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            long[] moov = findBox(file, 0, file.length(), "moov");
            if (moov == null) {
                return info;
            }
            long pos = moov[0];
            while (pos + 8 <= moov[1]) {
                long[] box = readBox(file, pos, moov[1]);
                if (box == null) {
                    break;
                }
                if ("trak".equals(boxType(file, pos))) {
                    info.trackCountAll++;
                    readTrack(file, box[0], box[1], info);
                }
                pos = box[1];
            }
            info.success = true;
        } catch (IOException e) {
            info.success = false;
        }
        return info;
    }

    private static void readTrack(RandomAccessFile file, long start, long end, Mp4TrackInfo info) throws IOException {
        int width = 0;
        int height = 0;
        long[] tkhd = findBox(file, start, end, "tkhd");
        if (tkhd != null && tkhd[1] - tkhd[0] >= 84) {
            file.seek(tkhd[1] - 8);
            width = file.readInt() >>> 16;
            height = file.readInt() >>> 16;
        }
        long[] mdia = findBox(file, start, end, "mdia");
        if (mdia == null) {
            return;
        }
        long[] hdlr = findBox(file, mdia[0], mdia[1], "hdlr");
        if (hdlr == null) {
            return;
        }
        file.seek(hdlr[0] + 8);
        byte[] kind = new byte[4];
        file.readFully(kind);
        if ("vide".equals(new String(kind, "US-ASCII")) && width > 0 && height > 0) {
            info.addVideo(width, height);
        }
    }

    /** Content start and end of the first box of this type directly inside [start, end). */
    private static long[] findBox(RandomAccessFile file, long start, long end, String type) throws IOException {
        long pos = start;
        while (pos + 8 <= end) {
            long[] box = readBox(file, pos, end);
            if (box == null) {
                return null;
            }
            if (type.equals(boxType(file, pos))) {
                return box;
            }
            pos = box[1];
        }
        return null;
    }

    private static long[] readBox(RandomAccessFile file, long pos, long end) throws IOException {
        file.seek(pos);
        long size = file.readInt() & 0xffffffffL;
        file.readInt();
        long header = 8;
        if (size == 1) {
            size = file.readLong();
            header = 16;
        } else if (size == 0) {
            size = end - pos;
        }
        if (size < header || pos + size > end) {
            return null;
        }
        return new long[]{pos + header, pos + size};
    }

    private static String boxType(RandomAccessFile file, long pos) throws IOException {
        file.seek(pos + 4);
        byte[] type = new byte[4];
        file.readFully(type);
        return new String(type, "US-ASCII");
    }
}
