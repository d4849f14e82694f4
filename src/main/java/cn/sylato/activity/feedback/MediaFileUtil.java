/*
 * Classifies a file path as picture, video or neither by its extension, reads a video's length and
 * writes a bitmap to disk. getFileType asks Android's MimeTypeMap first and falls back to a small
 * table of common picture and video extensions. isImageType and isVideoType only test the prefix
 * of that result.
 */
package cn.sylato.activity.feedback;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * What kind of media a chat file is (by its extension), a video's length, and saving a frame.
 */
public class MediaFileUtil {

    /**
     * Holds the MIME type found for a path; an unknown extension gives an empty string, never
     * null.
     */
    public static class MediaFileType {
        public final String mimeType;

        MediaFileType(String mimeType) {
            this.mimeType = mimeType;
        }
    }

    public static MediaFileType getFileType(String path) {
        String ext = extension(path);
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        // MimeTypeMap returns null for extensions it doesn't know, including the empty extension
        // of a path without a dot.
        if (mime == null) {
            switch (ext) {
                case "jpg": case "jpeg": mime = "image/jpeg"; break;
                case "png": mime = "image/png"; break;
                case "gif": mime = "image/gif"; break;
                case "webp": mime = "image/webp"; break;
                case "mp4": mime = "video/mp4"; break;
                case "3gp": mime = "video/3gpp"; break;
                case "mov": mime = "video/quicktime"; break;
                // The empty type makes both isImageType and isVideoType return false.
                default: mime = ""; break;
            }
        }
        return new MediaFileType(mime);
    }

    public static boolean isImageType(String path) {
        return getFileType(path).mimeType.startsWith("image/");
    }

    public static boolean isVideoType(String path) {
        return getFileType(path).mimeType.startsWith("video/");
    }

    /** The video's length in milliseconds, 0 when it can't be read. */
    public static long getDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The retriever gives the duration as a decimal string. A value that isn't a number
            // throws NumberFormatException, which is a RuntimeException, so it also yields 0.
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                // Released on every path; a failure here is ignored so it can't replace the result
                // already chosen.
                retriever.release();
            } catch (IOException | RuntimeException ignored) {
            }
        }
    }

    /** Saves the bitmap as a JPEG in dir and gives its path. */
    public static String saveBitmap(Bitmap bitmap, String dir) throws IOException {
        File folder = new File(dir);
        // An existing folder is reused; only a failed mkdirs stops the save.
        if (!folder.exists() && !folder.mkdirs()) {
            throw new IOException("can't make " + dir);
        }
        // The name comes from the current time in milliseconds, as in <millis>.jpg.
        File file = new File(folder, System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }

    private static String extension(String path) {
        int dot = path == null ? -1 : path.lastIndexOf('.');
        // Takes what follows the last dot, in lower case: "/a/IMG.JPG" gives "jpg". A null path,
        // or one without a dot, gives "".
        return dot < 0 ? "" : path.substring(dot + 1).toLowerCase(Locale.ROOT);
    }
}
