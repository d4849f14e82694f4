package com.sylato.util.bean;

/**
 * What the live screens take from a frame's SEI: the Wi-Fi or 4G signal and, for 4G cameras, the
 * GPS fix (withGps 0 none, 1 from any camera, 2 from sensor 0).
 */
public class ParsedFrameInfoCBSeiInfo {
    private final int deviceWifiOr4GSignal;
    private final int withGps;
    private final double latitude;
    private final double longitude;

    public ParsedFrameInfoCBSeiInfo(int deviceWifiOr4GSignal, int withGps, double latitude, double longitude) {
        this.deviceWifiOr4GSignal = deviceWifiOr4GSignal;
        this.withGps = withGps;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public int getDeviceWifiOr4GSignal() {
        return deviceWifiOr4GSignal;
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
