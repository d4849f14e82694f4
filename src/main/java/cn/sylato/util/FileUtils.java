package cn.sylato.util;

import android.content.Context;

import com.cysatec.Device;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's file places (cache folders for cloud, card and album files) and the names it gives
 * the pictures and videos it saves. A saved name is fields joined by '_':
 * prefix, date, time, kind, device type, GPS (0 or 1), UID, source name, AOV mark ('V' for an
 * always-on video, 'N' otherwise), device name; getFileFieldByIndex reads a field back.
 */
public class FileUtils {
    private static final String PREFIX = "UBox";

    private static String dir(Context context, String name) {
        File base = context.getExternalFilesDir(null);
        File dir = new File(base != null ? base : context.getFilesDir(), name);
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    /** The folder cleared by "clear cache". */
    public static String getCacheDir(Context context) {
        return dir(context, "cache");
    }

    public static String getCacheCloudDir(Context context) {
        return dir(context, "cache/cloud");
    }

    public static String getCacheTFDir(Context context) {
        return dir(context, "cache/tf");
    }

    public static String getCacheTFPlayingDownloadingDir(Context context) {
        return dir(context, "cache/tf/playing");
    }

    public static String getCacheDownloadDCIMDir(Context context) {
        return dir(context, "cache/dcim");
    }

    /** Field index of a saved file's name (its folder and extension left out); "" when absent. */
    public static String getFileFieldByIndex(String path, int index) {
        if (path == null) {
            return "";
        }
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        String[] fields = name.split("_");
        return index >= 0 && index < fields.length ? fields[index] : "";
    }

    private static String field(String value) {
        return value == null || value.isEmpty() ? "N" : value.replace('_', '-').replace('/', '-');
    }

    private static String name(String kind, String deviceType, int gnss, String uid, String source, String deviceName, String extension) {
        String now = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        boolean aov = source != null && source.toUpperCase(Locale.US).contains("AOV");
        return PREFIX + "_" + now + "_" + kind + "_" + field(deviceType) + "_" + (gnss == 1 ? 1 : 0) + "_" + field(uid)
                + "_" + field(source) + "_" + (aov ? "V" : "N") + "_" + field(deviceName) + extension;
    }

    /**
     * The name of a file saved to the album, with its type in it (the album list reads it back):
     * a video type ("SDCARDVIDEODOWNLOAD", "VIDEORECORD") gives .mp4, any other a picture (.jpg).
     */
    public static String getFileNameByType(String type, String deviceType, int gnss, String uid, String sourceName, String deviceName) {
        boolean video = type.contains("VIDEO");
        String source = sourceName == null ? null : new File(sourceName).getName();
        if (source != null && source.lastIndexOf('.') > 0) {
            source = source.substring(0, source.lastIndexOf('.'));
        }
        return name(type, deviceType, gnss, uid, source, deviceName, video ? ".mp4" : ".jpg");
    }

    /** The name of a picture taken from the live view. */
    public static String getScreenShotName(Device device, String uid) {
        return name("SHOTSCREEN", null, device != null ? device.deviceInfo.gnss : 0, uid, "live",
                device != null ? device.deviceInfo.nickName : null, ".jpg");
    }

    /** Writes the first length bytes of data to folder path (made if missing) under fileName. */
    public static boolean createFile(Context context, String path, String fileName, byte[] data, int length) {
        File dir = new File(path);
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dir, fileName))) {
            out.write(data, 0, length);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void copyFile(String source, String destination) throws IOException {
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(destination)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        }
    }
}
