package cn.sylato.util;

import java.nio.charset.StandardCharsets;

/**
 * Reading the fixed-size fields of device messages and converting to network byte order.
 */
public class ByteUtil {

    /** The text of a zero-padded field: its bytes up to the first 0, as UTF-8. */
    public static String getString(byte[] bytes) {
        if (bytes == null) return "";
        int len = 0;
        while (len < bytes.length && bytes[len] != 0) len++;
        return new String(bytes, 0, len, StandardCharsets.UTF_8);
    }

    public static boolean isAllZero(byte[] bytes) {
        if (bytes == null) return true;
        for (byte b : bytes) {
            if (b != 0) return false;
        }
        return true;
    }

    /** The 16-bit value with its two bytes swapped (host to network order on a little-endian host). */
    public static short htons(short value) {
        return Short.reverseBytes(value);
    }

    /** The 32-bit value with its bytes reversed (host to network order on a little-endian host). */
    public static int htonl(int value) {
        return Integer.reverseBytes(value);
    }
}
