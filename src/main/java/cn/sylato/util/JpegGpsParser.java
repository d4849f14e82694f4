package cn.sylato.util;

import android.media.ExifInterface;

import java.io.IOException;

/**
 * Reads where a photo was taken from the GPS tags of its JPEG (EXIF) header.
 */
public class JpegGpsParser {

    /** A photo's position in degrees; withGps is 1 when the photo carries one, else 0. */
    public static class JpegGpsInfo {
        private final double latitude;
        private final double longitude;
        private final int withGps;

        JpegGpsInfo(double latitude, double longitude, int withGps) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.withGps = withGps;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public int getWithGps() {
            return withGps;
        }
    }

    /** The photo's position, with 0/0 and withGps 0 when it has none; null when it cannot be read. */
    public static JpegGpsInfo parseGpsFromJpeg(String path) {
        if (path == null) {
            return null;
        }
        try {
            ExifInterface exif = new ExifInterface(path);
            float[] latLong = new float[2];
            if (!exif.getLatLong(latLong)) {
                return new JpegGpsInfo(0, 0, 0);
            }
            return new JpegGpsInfo(latLong[0], latLong[1], 1);
        } catch (IOException e) {
            return null;
        }
    }
}
