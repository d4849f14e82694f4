/*
 * Holds one GPS point of a recording, either read from a byte array at a given offset or filled
 * field by field through the no-argument constructor and setters. Latitude and longitude stay as
 * raw 8-byte arrays; nothing here decodes them.
 */
package com.sylato.util.bean;

import com.sylato.IOTC.Packet;

import java.util.Arrays;

/**
 * One GPS point of a card recording (24 bytes): timestamp (4, little-endian, seconds), latitude
 * (8), longitude (8), N/S, E/W, whether there is a fix, reserved.
 */
public class UBIA_IO_RECORD_GPS_ITEM {
    public static final int SIZE = 24;

    private int timestamp;
    /**
     * A no-argument instance starts with zero-filled 8-byte arrays here and in longitude.
     */
    private byte[] latitude = new byte[8];
    private byte[] longitude = new byte[8];
    private byte lat_ns;
    private byte lon_we;
    private byte withgps;
    private byte resv;

    public UBIA_IO_RECORD_GPS_ITEM() {
    }

    /** Reads the item at offset; the caller checks that SIZE bytes are there. */
    public UBIA_IO_RECORD_GPS_ITEM(byte[] data, int offset) {
        // UBIA_IO_RECORD_GPS_RSP checks that 24 bytes remain before each call; with fewer, the
        // byte reads at offset + 20 to + 23 throw ArrayIndexOutOfBoundsException.
        timestamp = Packet.byteArrayToInt_Little(data, offset);
        // Copied, so later changes to data do not reach this item.
        latitude = Arrays.copyOfRange(data, offset + 4, offset + 12);
        longitude = Arrays.copyOfRange(data, offset + 12, offset + 20);
        lat_ns = data[offset + 20];
        lon_we = data[offset + 21];
        withgps = data[offset + 22];
        resv = data[offset + 23];
    }

    public int getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Returns the stored array itself, so writes to it change this item.
     */
    public byte[] getLatitude() {
        return latitude;
    }

    /**
     * Stores the reference as given, without a length check.
     */
    public void setLatitude(byte[] latitude) {
        this.latitude = latitude;
    }

    public byte[] getLongitude() {
        return longitude;
    }

    public void setLongitude(byte[] longitude) {
        this.longitude = longitude;
    }

    public byte getLat_ns() {
        return lat_ns;
    }

    public void setLat_ns(byte lat_ns) {
        this.lat_ns = lat_ns;
    }

    public byte getLon_we() {
        return lon_we;
    }

    public void setLon_we(byte lon_we) {
        this.lon_we = lon_we;
    }

    public byte getWithgps() {
        return withgps;
    }

    public void setWithgps(byte withgps) {
        this.withgps = withgps;
    }

    public void setResv(byte resv) {
        this.resv = resv;
    }

    @Override
    public String toString() {
        // The coordinate arrays are left out; the hemisphere bytes print as characters.
        return "UBIA_IO_RECORD_GPS_ITEM{timestamp=" + timestamp + ", lat_ns=" + (char) lat_ns + ", lon_we=" + (char) lon_we
                + ", withgps=" + withgps + "}";
    }
}
