package cn.sylato.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Positions in the devices' binary records: a coordinate is a little-endian double (8 bytes); its
 * hemisphere comes as a letter ('N'/'S', 'E'/'W'). The GPS block (SEI) of a recorded frame holds
 * latitude (bytes 0-7), longitude (8-15), time (16-19) and the fix flag (20).
 */
public class DecodeUtils {
    private static final int SEI_LATITUDE_OFFSET = 0;
    private static final int SEI_LONGITUDE_OFFSET = 8;

    public static double getLatitudeFromByte8(byte[] latitude, byte[] ns) {
        return withHemisphere(readDouble(latitude, 0), ns, 'S');
    }

    public static double getLongitudeFromByte8(byte[] longitude, byte[] we) {
        return withHemisphere(readDouble(longitude, 0), we, 'W');
    }

    public static double getLatitudeFromSEI(byte[] sei) {
        return readDouble(sei, SEI_LATITUDE_OFFSET);
    }

    public static double getLongitudeFromSEI(byte[] sei) {
        return readDouble(sei, SEI_LONGITUDE_OFFSET);
    }

    private static double readDouble(byte[] data, int offset) {
        return ByteBuffer.wrap(data, offset, 8).order(ByteOrder.LITTLE_ENDIAN).getDouble();
    }

    /** South and west are negative degrees. */
    private static double withHemisphere(double degrees, byte[] hemisphere, char negative) {
        if (hemisphere != null && hemisphere.length > 0 && Character.toUpperCase((char) hemisphere[0]) == negative) {
            return -Math.abs(degrees);
        }
        return degrees;
    }
}
