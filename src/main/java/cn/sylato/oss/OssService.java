package cn.sylato.oss;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import cn.sylato.bean.FileInfo;
import cn.sylato.widget.ICloudVideoAdapterListener;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Fetches a camera's recorded files from its cloud storage bucket (Aliyun OSS, Amazon S3 or
 * Tencent COS, all read over plain HTTP GET): an object path is read from the bucket's host under
 * the end point, a full URL as it is. A download into the cache marks the file cached and tells the
 * handler (256 video, 257 picture, 5 thumbnail, 4 failed); a download for the album reports its
 * progress to the list (100 done, -1 failed) and marks the file saved.
 */
public class OssService {
    private static final String TAG = "OssService";
    public static final int MSG_THUMBNAIL_DOWNLOADED = 5;
    public static final int MSG_DOWNLOAD_FAILED = 4;
    public static final int MSG_VIDEO_DOWNLOADED = 256;
    public static final int MSG_PICTURE_DOWNLOADED = 257;

    private final Context context;
    private final String endPoint;
    private final String bucket;
    private final OkHttpClient client = new OkHttpClient();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private volatile Handler handler;

    public OssService(Context context, String endPoint, String bucket) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.endPoint = endPoint;
        this.bucket = bucket;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /** The URL of an object path: a full URL stays, a path is read from bucket.host of the end point. */
    String urlOf(String path) {
        if (path == null || path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        String base = TextUtils.isEmpty(endPoint) ? "" : endPoint;
        if (!TextUtils.isEmpty(bucket)) {
            int hostStart = base.indexOf("://");
            base = hostStart < 0 ? bucket + "." + base : base.substring(0, hostStart + 3) + bucket + "." + base.substring(hostStart + 3);
        }
        return base + (path.startsWith("/") ? path : "/" + path);
    }

    /** Downloads the video of file: into the cache when listener is null, else into the album. */
    public void downloadVideoForUrl(FileInfo file, ICloudVideoAdapterListener listener, int index) {
        download(urlOf(file.getFileCloudPath()), file, listener, index, MSG_VIDEO_DOWNLOADED);
    }

    /** Downloads a picture of file (its image or HD image url); as a thumbnail when isThumbnail. */
    public void downloadForUrl(Context context, ICloudVideoAdapterListener listener, boolean isThumbnail, String url, FileInfo file) {
        download(urlOf(url), file, listener, file.getIndex(), isThumbnail ? MSG_THUMBNAIL_DOWNLOADED : MSG_PICTURE_DOWNLOADED);
    }

    private void download(String url, FileInfo file, ICloudVideoAdapterListener listener, int index, int doneMessage) {
        if (executor.isShutdown()) {
            return;
        }
        executor.execute(() -> {
            boolean toAlbum = listener != null;
            File target = targetFile(file, url, toAlbum, doneMessage == MSG_THUMBNAIL_DOWNLOADED);
            try {
                fetch(url, target, toAlbum ? progress -> listener.updateDownloadState(index, progress) : null);
                if (toAlbum) {
                    file.setDownloadDCIMStatus(2);
                    listener.updateDownloadState(index, 100);
                } else if (doneMessage == MSG_THUMBNAIL_DOWNLOADED) {
                    file.setFileLocatTempPath(target.getAbsolutePath());
                    send(doneMessage, file);
                } else {
                    file.setFileLocatPath(target.getAbsolutePath());
                    file.setSyncState(1);
                    send(doneMessage, file);
                }
            } catch (IOException e) {
                LogUtils.eTag(TAG, "download " + url + " failed: " + e);
                target.delete();
                if (toAlbum) {
                    file.setDownloadDCIMStatus(0);
                    listener.updateDownloadState(index, -1);
                } else {
                    send(MSG_DOWNLOAD_FAILED, file);
                }
            }
        });
    }

    private interface Progress {
        void onProgress(int percent);
    }

    private void fetch(String url, File target, Progress progress) throws IOException {
        if (url == null) {
            throw new IOException("no url");
        }
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            throw new IOException("bad url " + url, e);
        }
        try (Response response = client.newCall(request).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new IOException("HTTP " + response.code());
            }
            target.getParentFile().mkdirs();
            long total = body.contentLength();
            long done = 0;
            int lastPercent = -1;
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (progress != null && total > 0) {
                        int percent = (int) (done * 99 / total);
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            progress.onProgress(percent);
                        }
                    }
                }
            }
        }
    }

    private File targetFile(FileInfo file, String url, boolean toAlbum, boolean isThumbnail) {
        File dir;
        if (toAlbum) {
            File dcim = context.getExternalFilesDir(Environment.DIRECTORY_DCIM);
            dir = dcim != null ? dcim : new File(context.getFilesDir(), Environment.DIRECTORY_DCIM);
        } else {
            dir = new File(context.getCacheDir(), isThumbnail ? "cloud/thumbnail" : "cloud");
        }
        String name = url == null ? file.getFileName() : url.substring(url.lastIndexOf('/') + 1);
        int query = name == null ? -1 : name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        if (TextUtils.isEmpty(name)) {
            name = file.getFileName();
        }
        return new File(dir, (file.getUid() == null ? "" : file.getUid() + "_") + name);
    }

    private void send(int what, FileInfo file) {
        Handler target = handler;
        if (target != null) {
            target.sendMessage(Message.obtain(target, what, file));
        }
    }

    /** Stops the downloads not yet started and forgets the handler. */
    public void onDestroy() {
        handler = null;
        executor.shutdownNow();
    }
}
