package cn.sylato.player.fragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

/**
 * The CRC-32 of a downloaded card file, read in blocks so a caller can show how far it has got;
 * the card list checks a big picture against the CRC the camera sent. -1 when the file can't be
 * read.
 */
final class CRC32Calculator {
    interface ProgressCallback {
        void onProgress(long processedBytes, long totalBytes);
    }

    private CRC32Calculator() {
    }

    static long calculateCRC32WithProgress(File file, ProgressCallback callback) {
        CRC32 crc = new CRC32();
        long total = file.length();
        long done = 0;
        byte[] buffer = new byte[64 * 1024];
        try (InputStream in = new FileInputStream(file)) {
            int n;
            while ((n = in.read(buffer)) > 0) {
                crc.update(buffer, 0, n);
                done += n;
                if (callback != null) {
                    callback.onProgress(done, total);
                }
            }
        } catch (IOException e) {
            return -1;
        }
        return crc.getValue();
    }
}
