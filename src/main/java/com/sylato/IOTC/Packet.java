package com.sylato.IOTC;

/**
 * Byte order conversions for the IO-control structures: the camera sends its fields
 * little-endian; the BLE and LAN-config packets are big-endian.
 */
public class Packet {

    public static short byteArrayToShort_Little(byte[] data, int offset) {
        return (short) ((data[offset] & 0xff) | (data[offset + 1] & 0xff) << 8);
    }

    public static int byteArrayToInt_Little(byte[] data, int offset) {
        return (data[offset] & 0xff) | (data[offset + 1] & 0xff) << 8
                | (data[offset + 2] & 0xff) << 16 | (data[offset + 3] & 0xff) << 24;
    }

    /** The array's bytes as one little-endian value; arrays shorter than 4 bytes fill the low bytes. */
    public static int byteArrayToInt_Little(byte[] data) {
        int value = 0;
        for (int i = 0; i < Math.min(data.length, 4); i++) {
            value |= (data[i] & 0xff) << (8 * i);
        }
        return value;
    }

    public static short byteArrayToShort(byte[] data, int offset) {
        return (short) ((data[offset] & 0xff) << 8 | (data[offset + 1] & 0xff));
    }

    public static int byteArrayToInt_Big(byte[] data, int offset) {
        return (data[offset] & 0xff) << 24 | (data[offset + 1] & 0xff) << 16
                | (data[offset + 2] & 0xff) << 8 | (data[offset + 3] & 0xff);
    }

    public static byte[] shortToByteArray_Little(short value) {
        return new byte[]{(byte) value, (byte) (value >>> 8)};
    }

    public static byte[] intToByteArray_Little(int value) {
        return new byte[]{(byte) value, (byte) (value >>> 8), (byte) (value >>> 16), (byte) (value >>> 24)};
    }

    /** The IEEE 754 bits of the value, little-endian like the rest of the camera's fields. */
    public static byte[] double2Bytes(double value) {
        long bits = Double.doubleToLongBits(value);
        byte[] out = new byte[8];
        for (int i = 0; i < 8; i++) {
            out[i] = (byte) (bits >>> (8 * i));
        }
        return out;
    }
}
