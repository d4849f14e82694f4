package com.sylato.util.bean;

import com.sylato.IOTC.Packet;

/**
 * SEI block of a frame. Wi-Fi cameras send their signal (4, little-endian). 4G cameras send the
 * signal level (1), whether there is a GPS fix (1), 2 reserved, then latitude and longitude as
 * millionths of a degree (4 each, little-endian).
 */
public class P4PSeiInfo {
    public WifiSignal wifiSignal;
    public W4gSignal w4gSignal;

    public static class WifiSignal {
        private int lSignal;

        public int getlSignal() {
            return lSignal;
        }
    }

    public static class W4gSignal {
        private int level;
        private int withGps;
        private double latitude;
        private double longitude;

        public int getLevel() {
            return level;
        }

        public int getWithGps() {
            return withGps;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }
    }

    /** Null when the block is too short for its layout. */
    public static P4PSeiInfo parseFrom(boolean is4G, byte[] data) {
        P4PSeiInfo info = new P4PSeiInfo();
        if (is4G) {
            if (data == null || data.length < 12) {
                return null;
            }
            W4gSignal signal = new W4gSignal();
            signal.level = data[0];
            signal.withGps = data[1];
            signal.latitude = Packet.byteArrayToInt_Little(data, 4) / 1e6;
            signal.longitude = Packet.byteArrayToInt_Little(data, 8) / 1e6;
            info.w4gSignal = signal;
        } else {
            if (data == null || data.length < 4) {
                return null;
            }
            WifiSignal signal = new WifiSignal();
            signal.lSignal = Packet.byteArrayToInt_Little(data, 0);
            info.wifiSignal = signal;
        }
        return info;
    }

    @Override
    public String toString() {
        if (w4gSignal != null) {
            return "P4PSeiInfo{4g level=" + w4gSignal.level + ", withGps=" + w4gSignal.withGps
                    + ", lat=" + w4gSignal.latitude + ", lng=" + w4gSignal.longitude + "}";
        }
        return "P4PSeiInfo{wifi signal=" + (wifiSignal == null ? 0 : wifiSignal.lSignal) + "}";
    }
}
