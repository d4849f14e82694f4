// Stand-in for the BLE advertising helper library (com.steelmate.androidbleadvertisesettings, not served here):
// byte and text conversions for device packets. Multi-byte numbers are little-endian; strings
// read from fixed-size fields end at the first zero byte; hex is upper case.
package com.steelmate.androidbleadvertisesettings;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Locale;
import java.util.zip.CRC32;

public class AppCommonConvertUtils {
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String byte2StringHex(byte b) {
        return String.format(Locale.US, "%02X", b & 0xff);
    }

    public static String bytes2HexString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(byte2StringHex(b));
        }
        return sb.toString();
    }

    /** Hex with a space between bytes. */
    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 3);
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(byte2StringHex(bytes[i]));
        }
        return sb.toString();
    }

    /** Hex with each byte written as 0xNN, comma separated. */
    public static String bytesToHex2(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 6);
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append("0x").append(byte2StringHex(bytes[i]));
        }
        return sb.toString();
    }

    public static String intToHex16(int value) {
        return String.format(Locale.US, "%04X", value & 0xffff);
    }

    private static String toText(byte[] bytes, Charset charset) {
        if (bytes == null) {
            return "";
        }
        int end = 0;
        while (end < bytes.length && bytes[end] != 0) {
            end++;
        }
        return new String(bytes, 0, end, charset).trim();
    }

    public static String bytes2String(byte[] bytes) {
        return toText(bytes, StandardCharsets.UTF_8);
    }

    public static String bytes2StringUtf8(byte[] bytes) {
        return toText(bytes, StandardCharsets.UTF_8);
    }

    public static String bytes2StringASCII(byte[] bytes) {
        return toText(bytes, StandardCharsets.US_ASCII);
    }

    /** True when every byte before the first zero is a letter or digit, and there is at least one. */
    public static boolean isValidAlphanumericString(byte[] bytes) {
        if (bytes == null) {
            return false;
        }
        int count = 0;
        for (byte b : bytes) {
            if (b == 0) {
                break;
            }
            char c = (char) (b & 0xff);
            if (!((c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z'))) {
                return false;
            }
            count++;
        }
        return count > 0;
    }

    /** An 8-byte little-endian IEEE 754 double. */
    public static double bytesToDoubleManual(byte[] bytes) {
        return ByteBuffer.wrap(bytes, 0, 8).order(ByteOrder.LITTLE_ENDIAN).getDouble();
    }

    /** A 4-byte little-endian unsigned int at offset. */
    public static long bytesToUnsignedInt(byte[] bytes, int offset) {
        return ByteBuffer.wrap(bytes, offset, 4).order(ByteOrder.LITTLE_ENDIAN).getInt() & 0xffffffffL;
    }

    /** The XOR of the first length bytes, inverted. */
    public static byte calculateXorInvertedCheck(byte[] bytes, int length) {
        int x = 0;
        for (int i = 0; i < length; i++) {
            x ^= bytes[i];
        }
        return (byte) ~x;
    }

    /** CRC-32 of the bytes as 8 upper-case hex digits. */
    public static String calculateCRC32Check(byte[] bytes) {
        CRC32 crc = new CRC32();
        crc.update(bytes);
        return String.format(Locale.US, "%08X", crc.getValue());
    }

    /** 32 random hex digits. */
    public static String getRandomUidTrackId() {
        byte[] random = new byte[16];
        RANDOM.nextBytes(random);
        return bytes2HexString(random);
    }

    /** 8 random hex digits followed by the UTC time in seconds. */
    public static String getRandomAndUtcTrackId() {
        byte[] random = new byte[4];
        RANDOM.nextBytes(random);
        return bytes2HexString(random) + (System.currentTimeMillis() / 1000);
    }
}
