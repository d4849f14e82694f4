package com.sylato.util;

import android.content.Context;

/**
 * Map coordinates: devices and the cloud keep GPS (WGS-84) points; the AMap views draw GCJ-02
 * points inside mainland China. The conversion is the usual WGS-84/GCJ-02 offset formula; points
 * outside China stay as they are.
 */
public class MapUtils {
    private static final double PI = Math.PI;
    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;

    /** A point is usable when it lies on the globe and is not the empty 0,0 fix. */
    public static boolean isGpsOk(com.google.android.gms.maps.model.LatLng latLng) {
        return latLng != null && isGpsOk(latLng.latitude, latLng.longitude);
    }

    public static boolean isGpsOk(com.amap.api.maps.model.LatLng latLng) {
        return latLng != null && isGpsOk(latLng.latitude, latLng.longitude);
    }

    private static boolean isGpsOk(double latitude, double longitude) {
        if (Double.isNaN(latitude) || Double.isNaN(longitude)) {
            return false;
        }
        if (latitude == 0 && longitude == 0) {
            return false;
        }
        return Math.abs(latitude) <= 90 && Math.abs(longitude) <= 180;
    }

    /** GPS point to the AMap (GCJ-02) point drawn on an AMap view. */
    public static com.amap.api.maps.model.LatLng getAmapFromGps(com.google.android.gms.maps.model.LatLng gps) {
        return getAmapFromGps(gps.latitude, gps.longitude);
    }

    public static com.amap.api.maps.model.LatLng getAmapFromGps(double latitude, double longitude) {
        double[] gcj = wgs84ToGcj02(latitude, longitude);
        return new com.amap.api.maps.model.LatLng(gcj[0], gcj[1]);
    }

    /** AMap (GCJ-02) point back to the GPS point kept by devices and the cloud. */
    public static com.google.android.gms.maps.model.LatLng getGpsFromAmap(double latitude, double longitude) {
        double[] gcj = wgs84ToGcj02(latitude, longitude);
        return new com.google.android.gms.maps.model.LatLng(latitude * 2 - gcj[0], longitude * 2 - gcj[1]);
    }

    public static com.google.android.gms.maps.model.LatLng getGpsFromAmap(com.amap.api.maps.model.LatLng amap) {
        return getGpsFromAmap(amap.latitude, amap.longitude);
    }

    /** A GPS point given on an AMap LatLng, converted to GCJ-02 for an AMap view. */
    public static com.amap.api.maps.model.LatLng gps2gcj02(Context context, com.amap.api.maps.model.LatLng gps) {
        return getAmapFromGps(gps.latitude, gps.longitude);
    }

    /** GCJ-02 longitude and latitude (AMap location order) to the GPS point, on an AMap LatLng. */
    public static com.amap.api.maps.model.LatLng gcj02ToWgs84ToLatLng(double longitude, double latitude) {
        com.google.android.gms.maps.model.LatLng gps = getGpsFromAmap(latitude, longitude);
        return new com.amap.api.maps.model.LatLng(gps.latitude, gps.longitude);
    }

    /** A new LatLng of the same point. */
    public static com.google.android.gms.maps.model.LatLng getNewLatLng(com.google.android.gms.maps.model.LatLng latLng) {
        return latLng == null ? null : new com.google.android.gms.maps.model.LatLng(latLng.latitude, latLng.longitude);
    }

    /** The path's GPS fixes (flag 1), in order; the points found from the cell network are left out. */
    public static java.util.ArrayList<cn.sylato.bean.PetTrackLatlng> removeDeviceLbsData(java.util.List<cn.sylato.bean.PetTrackLatlng> points) {
        java.util.ArrayList<cn.sylato.bean.PetTrackLatlng> gps = new java.util.ArrayList<>();
        for (cn.sylato.bean.PetTrackLatlng point : points) {
            if (point != null && point.flag == 1) {
                gps.add(point);
            }
        }
        return gps;
    }

    /** The path's points found from the cell network (flag other than 1), in order. */
    public static java.util.ArrayList<cn.sylato.bean.PetTrackLatlng> getDeviceLbsData(java.util.List<cn.sylato.bean.PetTrackLatlng> points) {
        java.util.ArrayList<cn.sylato.bean.PetTrackLatlng> lbs = new java.util.ArrayList<>();
        for (cn.sylato.bean.PetTrackLatlng point : points) {
            if (point != null && point.flag != 1) {
                lbs.add(point);
            }
        }
        return lbs;
    }

    private static boolean outOfChina(double latitude, double longitude) {
        return longitude < 72.004 || longitude > 137.8347 || latitude < 0.8293 || latitude > 55.8271;
    }

    private static double[] wgs84ToGcj02(double latitude, double longitude) {
        if (outOfChina(latitude, longitude)) {
            return new double[]{latitude, longitude};
        }
        double dLat = transformLat(longitude - 105.0, latitude - 35.0);
        double dLng = transformLng(longitude - 105.0, latitude - 35.0);
        double radLat = latitude / 180.0 * PI;
        double magic = Math.sin(radLat);
        magic = 1 - EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * PI);
        dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * PI);
        return new double[]{latitude + dLat, longitude + dLng};
    }

    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * PI) + 40.0 * Math.sin(y / 3.0 * PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * PI) + 320 * Math.sin(y * PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLng(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * PI) + 40.0 * Math.sin(x / 3.0 * PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * PI) + 300.0 * Math.sin(x / 30.0 * PI)) * 2.0 / 3.0;
        return ret;
    }
}
