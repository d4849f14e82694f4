/*
 * Wraps one native media player instance, held as a long handle, behind a Java API, and converts
 * native frames into Android bitmaps. Most instance calls go through
 * performMediaPlayerWrapperOperation: under the instance lock it registers an in-flight operation,
 * then runs the native call under a second lock so only one native call runs at a time.
 * releaseResources marks the player as releasing, waits for the in-flight count to reach zero,
 * clears the handle and only then frees the native instance. Native notifications are parsed and
 * queued on a single-thread executor, which filters them by play state and the user-stop flag
 * before calling the delegate. Static methods load the library and then call global native
 * functions for TF card download and record data.
 */
package com.sylato.mediaplayer;

import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;
import android.view.Surface;
import android.view.View;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Android native 播放器 Java 门面。
 */
public final class AndroidUBIAMediaPlayer {

    /**
     * setDisplayForStreams truncates both of its arrays to this many entries. For example, 6
     * surfaces become the first 4 surfaces.
     */
    private static final int MAX_DISPLAY_COUNT = 4;

    /**
     * The identity hash is appended in hex, so log lines from several players can be told apart.
     */
    private final String TAG = AndroidUBIAMediaPlayer.class.getSimpleName() + "@" + Integer.toHexString(this.hashCode());


    /**
     * 自动模式
     */
    public static final int AUTO_MODE = 0;
    /**
     * 软解码模式
     */
    public static final int SOFTWARE_DECODE_MODE = 1;
    /**
     * 硬解码模式
     */
    public static final int HARDWARE_DECODE_MODE = 2;
    /**
     * Guards the one-time library load together with the volatile flag below.
     */
    private static final Object LOAD_LOCK = new Object();
    /**
     * Volatile, so the unsynchronized fast check in load sees a write that another thread made
     * under LOAD_LOCK.
     */
    private static volatile boolean loaded;

    /**
     * Double-checked load that picks one of two native library builds by API level: below 29 it
     * loads the "24" build, otherwise the "29" build. The constructor and every static entry point
     * call it before any native call. If loadLibrary throws, the flag stays false and the next
     * call tries again.
     */
    private static void load() {
        if (loaded) {
            return;
        }
        synchronized (LOAD_LOCK) {
            if (!loaded) {
                if (Build.VERSION.SDK_INT < 29) {
                    System.loadLibrary("ubia_mediaplayer24");
                } else {
                    System.loadLibrary("ubia_mediaplayer29");
                }
                loaded = true;
            }
        }
    }

    /**
     * Width and height are written only by the size-change notification (case 7), under the
     * instance lock.
     */
    private int mVideoWidth;
    private int mVideoHeight;
    /**
     * A value of 0 means there is no instance. initializeWithOptions sets it, and releaseResources
     * sets it back to 0 only after in-flight operations have drained.
     */
    private long pMediaPlayerWrapper; // 播放Wrapper实例
    /**
     * While this is true, beginMediaPlayerWrapperOperation returns 0, so new operations return
     * their failure value without calling native code. stop checks it too.
     */
    private boolean mMediaPlayerWrapperReleasing; // 实例正在被释放
    /**
     * Counts operations that are between begin and end. releaseResources waits until this reaches
     * 0.
     */
    private int mMediaPlayerWrapperOperationCount; // 实例操作计数
    /**
     * Guards the handle, the flags, the count, the play state and the delegate.
     * initializeWithOptions calls nativeGetInstance and nativeSetListener while holding it; the
     * other native calls run outside it.
     */
    private final ReentrantLock mMediaPlayerWrapperLock = new ReentrantLock(); // 实例锁
    /**
     * Serializes native calls on the instance, so at most one runs at a time. releaseResources
     * also takes it before freeing the instance.
     */
    private final ReentrantLock mediaPlayerWrapperOperationLock = new ReentrantLock(); // native 操作串行锁
    /**
     * Signalled when the in-flight count drops to 0 and again after release finishes.
     */
    private final Condition mMediaPlayerWrapperCondition = mMediaPlayerWrapperLock.newCondition();

    /**
     * stop and releaseResources set this; initializeWithOptions and prepare clear it. While it is
     * set, most notifications are ignored.
     */
    private boolean isUserTouchStopAction;
    private AndroidUBIAMediaPlayerDelegate delegate; // 回调
    private View playbackView;
    /**
     * Holds the arg3 of the last info notification of type 301. Error handling checks its bit
     * 0x100.
     */
    private int mLastCorePlaybackFlags;
    /**
     * Records the last keep-screen-on value requested, so repeated requests with the same value do
     * nothing.
     */
    private boolean playbackIdleTimerPrevented;
    /**
     * Native notifications are handled one at a time, in arrival order, on this thread.
     * releaseResources shuts it down, and later notifications are dropped.
     */
    private final ExecutorService notificationQueue = Executors.newSingleThreadExecutor(r -> new Thread(r, "MediaPlayerNotificationQueue"));


    /**
     * Passed unchanged to nativeBeginTFDownload for progress reports.
     */
    public interface TFDownloadProgressCallback {
        void onProgress(int sid, String filePath, long recordTime, int flag, int index, int progress);
    }

    /**
     * The body runs with a live handle while both guards are held. Its return value becomes the
     * result of performMediaPlayerWrapperOperation.
     */
    public interface NativeOperation<T> {
        T run(long instance);
    }

    // 播放状态
    private int currentPlayState = -1;
    /**
     * currentPlayState is set both by Java calls and by the notification handler. It is S_NONE
     * until initialization succeeds and again after release.
     */
    private static final int S_NONE = -1; // 未初始化或已释放
    private static final int S_IDLE = 0;
    private static final int S_PREPARING = 2;
    private static final int S_PREPARED = 3;
    private static final int S_PLAYING = 4;
    private static final int S_STOP = 5;
    private static final int S_PAUSED = 6;
    private static final int S_ERROR = 7;
    private static final int S_COMPLETED = 8;

    /**
     * Created by nativeCaptureSnapshot. data holds 4 RGBA bytes per pixel, as
     * AndroidImageFromRGBAData expects.
     */
    public static final class SnapshotFrame {
        final byte[] data;
        final int width;
        final int height;

        public SnapshotFrame(byte[] data, int width, int height) {
            this.data = data;
            this.width = width;
            this.height = height;
        }
    }

    /**
     * dataLen can be smaller than data.length. UBIAImageFromI420Data checks both against the
     * expected frame size.
     */
    public static final class DecodedI420Frame {
        final byte[] data;
        final int dataLen;
        final int width;
        final int height;

        public DecodedI420Frame(byte[] data, int dataLen, int width, int height) {
            this.data = data;
            this.dataLen = dataLen;
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Keeps a converted channel within 0..255 before it is narrowed to a byte. For example, 300
     * becomes 255 and -20 becomes 0.
     */
    private static int clampColorComponent(int value) {
        if (value < 0) {
            return 0;
        }
        if (value > 255) {
            return 255;
        }
        return value;
    }

    /**
     * Returns true for 0 to 4294967295. The seek methods use it to reject values such as -1 or
     * 2^32 with false before any native call.
     */
    private static boolean isUnsignedInt(long value) {
        return value >= 0L && value <= 0xffff_ffffL;
    }

    /**
     * Packs RGBA bytes into ARGB ints for a Bitmap, with an optional vertical flip. It returns
     * null for null data, non-positive sizes, a width times height that overflows int, an
     * oversized frame, or data that is too short.
     */
    private static Bitmap AndroidImageFromRGBAData(
            byte[] rgbaData,
            int width,
            int height,
            boolean vr) {
        if (rgbaData == null
                || width <= 0
                || height <= 0
                || width > Integer.MAX_VALUE / height) {
            return null;
        }

        // The int multiply cannot overflow, because the width check above bounds the product.
        long pixelCounts = width * height;

        // The 1<<29 cap keeps pixelCounts*4 and every int offset below 2^31. The length test
        // requires 4 bytes per pixel; for example, a 2x2 frame needs 16 bytes.
        if (pixelCounts >= (1 << 29) || rgbaData.length < pixelCounts * 4) {
            return null;
        }

        int[] pixel = new int[(int) pixelCounts];

        // vr 为 true 时按行上下翻转
        for (int rgbaY = 0; rgbaY < height; rgbaY++) {
            // Picks the source row. With vr set, output row 0 reads the last source row; for
            // height 3 the source rows are 2, 1, 0.
            int y = vr ? (height - 1 - rgbaY) : rgbaY;
            for (int x = 0; x < width; x++) {
                // Source pixels are row-major with 4 bytes each. For example, with width 2, y 1
                // and x 1 the offset is (2+1)*4 = 12.
                long offset = (y * width + x) * 4;
                int r = rgbaData[(int) offset] & 0x00ff;
                int g = rgbaData[(int) offset + 1] & 0x00ff;
                int b = rgbaData[(int) offset + 2] & 0x00ff;
                int a = rgbaData[(int) offset + 3] & 0x00ff;
                // Packs alpha into the high byte, then R, G and B. For example, r 0x12, g 0x34, b
                // 0x56 and a 0xff give 0xff123456.
                pixel[rgbaY * width + x] = (a << 24) | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(pixel, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Converts a planar 4:2:0 frame (Y plane, then U, then V) into a Bitmap. Both dimensions must
     * be even, because each chroma plane is half size in both directions.
     */
    private static Bitmap UBIAImageFromI420Data(
            byte[] i420Data,
            int i420DataLen,
            int videoWidth,
            int videoHeight) {
        if (i420Data == null
                || i420DataLen <= 0
                || videoWidth <= 0
                || videoHeight <= 0
                || (videoWidth & 1) != 0
                || (videoHeight & 1) != 0
                || videoWidth > Integer.MAX_VALUE / videoHeight) {
            return null;
        }

        int frameSize = videoWidth * videoHeight;
        int chromaWidth = videoWidth / 2;
        // The expected size is the Y plane plus two quarter-size planes. For example, 4x2 gives 8
        // + 2 + 2 = 12 bytes.
        int expectedLength = frameSize + (frameSize / 2);
        if (i420DataLen < expectedLength || i420Data.length < expectedLength) {
            return null;
        }

        // This intermediate buffer holds 4 bytes per pixel in RGBA order. AndroidImageFromRGBAData
        // then checks it again and packs it.
        byte[] argb = new byte[frameSize * 4];
        int uOffset = frameSize;
        // The V plane begins after the U plane, which is frameSize/4 long. For 4x2, U starts at 8
        // and V at 10.
        int vOffset = frameSize + (frameSize / 4);

        for (int y = 0; y < videoHeight; y++) {
            for (int x = 0; x < videoWidth; x++) {
                int yValue = i420Data[y * videoWidth + x] & 0x00ff;
                // Each 2x2 block of luma shares one U and one V sample, found through the halved
                // coordinates.
                int uValue = i420Data[uOffset + (y / 2) * chromaWidth + (x / 2)] & 0x00ff;
                int vValue = i420Data[vOffset + (y / 2) * chromaWidth + (x / 2)] & 0x00ff;

                // Luma is offset by 16 and chroma is centred on 128. Luma below 16 is clamped to
                // 0.
                int c = yValue - 16;
                int d = uValue - 128;
                int e = vValue - 128;
                if (c < 0) {
                    c = 0;
                }

                // Fixed-point BT.601 coefficients scaled by 256, with 128 added for rounding
                // before the shift. For example, Y 235 with U and V at 128 gives c 219 and r =
                // (298*219+128)>>8 = 65390>>8 = 255.
                int r = (298 * c + 409 * e + 128) >> 8;
                int g = (298 * c - 100 * d - 208 * e + 128) >> 8;
                int b = (298 * c + 516 * d + 128) >> 8;

                int output = (y * videoWidth + x) * 4;
                argb[output] = (byte) clampColorComponent(r);
                argb[output + 1] = (byte) clampColorComponent(g);
                argb[output + 2] = (byte) clampColorComponent(b);
                // Alpha is fully opaque. The flip is false, because I420 rows are already top-down
                // here.
                argb[output + 3] = (byte) 255;
            }
        }

        return AndroidImageFromRGBAData(argb, videoWidth, videoHeight, false);
    }

    /**
     * Updates the flag under the instance lock, then posts to the view after the lock is released.
     * Repeating the current value does nothing. When playbackView is null, only the flag changes.
     */
    private void setPlaybackIdleTimerPrevented(boolean prevented) {
        View view;
        mMediaPlayerWrapperLock.lock();
        try {
            if (playbackIdleTimerPrevented == prevented) {
                return;
            }
            playbackIdleTimerPrevented = prevented;
            view = playbackView;
        } finally {
            mMediaPlayerWrapperLock.unlock();
        }
        if (view != null) {
            // post queues the work onto the view's UI thread, so this method can be called from
            // the notification thread.
            view.post(() -> view.setKeepScreenOn(prevented));
        }
    }

    /**
     * 创建AndroidUBIAMediaPlayer实例
     */
    public AndroidUBIAMediaPlayer() {
        // The library must be loaded before any instance native call.
        load();
    }

    /**
     * 使用完整参数创建 AndroidUBIAMediaPlayer 实例
     */
    public AndroidUBIAMediaPlayer(int decodeMode, int videoType, AndroidDeviceContext device, String options) {
        this();
        // Initialization is synchronous. If it fails, the object stays in S_NONE and every wrapped
        // operation returns its failure value.
        initializeWithOptions(decodeMode, videoType, device, options);
    }

    /**
     * 同步初始化底层 native 播放实例。
     */
    public void initializeWithOptions(int decodeMode, int videoType, AndroidDeviceContext device, String options) {
        // A null device returns silently and leaves the state at S_NONE.
        if (device == null) {
            return;
        }
        mMediaPlayerWrapperLock.lock();
        try {
            // Only allowed from S_NONE. A second call on a live instance only logs.
            // releaseResources puts the state back to S_NONE.
            if (currentPlayState != S_NONE) {
                Log.e(TAG, "initializeWithOptions Error State=" + currentPlayState);
                return;
            }
            isUserTouchStopAction = false;
            // Null uid and options are replaced with empty strings before the native call, which
            // runs while the instance lock is held.
            long instance = nativeGetInstance(
                    decodeMode,
                    videoType,
                    device.sid,
                    device.channel,
                    device.streamIndex,
                    device.modelType,
                    device.vrExtType,
                    device.videoTypeH265,
                    device.supportFullRecord,
                    device.supportMultiDownload,
                    device.uid != null ? device.uid : "",
                    options != null ? options : "");
            pMediaPlayerWrapper = instance;
            // A handle of 0 means native creation failed, so the state stays S_NONE.
            if (pMediaPlayerWrapper != 0) {
                currentPlayState = S_IDLE;
                // Registers this object with the native instance as its listener. releaseResources
                // removes it before freeing the instance.
                nativeSetListener(pMediaPlayerWrapper, this);
            }
        } finally {
            mMediaPlayerWrapperLock.unlock();
        }
    }

    /**
     * 更新设备上下文（sid、channel、streamIndex 等）。
     */
    public void updateDeviceContextWithDevice(AndroidDeviceContext device) {
        if (device == null) {
            return;
        }
        // Does nothing when there is no instance or a release is in progress.
        performMediaPlayerWrapperOperation(null, instance -> {
            nativeUpdateDeviceContext(instance, device.sid, device.channel, device.streamIndex,
                    device.supportFullRecord, device.supportMultiDownload);
            return null;
        });
    }


    /**
     * Returns the handle and increments the in-flight count. It returns 0 while releasing or when
     * there is no instance. Every non-zero return must be matched by
     * endMediaPlayerWrapperOperation.
     */
    private long beginMediaPlayerWrapperOperation() {
        mMediaPlayerWrapperLock.lock();
        try {
            if (mMediaPlayerWrapperReleasing) {
                return 0;
            }
            long instance = pMediaPlayerWrapper;
            if (instance == 0) {
                return 0;
            }
            mMediaPlayerWrapperOperationCount++;
            return instance;

        } finally {
            mMediaPlayerWrapperLock.unlock();
        }
    }

    /**
     * Decrements the count without going below 0. Reaching 0 wakes a releaseResources call that is
     * waiting to free the instance.
     */
    private void endMediaPlayerWrapperOperation() {
        mMediaPlayerWrapperLock.lock();
        try {
            if (mMediaPlayerWrapperOperationCount > 0) {
                mMediaPlayerWrapperOperationCount--;
            }
            if (mMediaPlayerWrapperOperationCount == 0) {
                mMediaPlayerWrapperCondition.signalAll();
            }
        } finally {
            mMediaPlayerWrapperLock.unlock();
        }
    }

    /**
     * Returns failedResult without running the operation when there is no live handle. The
     * in-flight count stays held while the call waits for, and holds, the operation lock, so
     * release cannot free the handle under a queued or running call. If the operation throws, both
     * finally blocks still unlock and end the operation.
     */
    private <T> T performMediaPlayerWrapperOperation(T failedResult, NativeOperation<T> operation) {
        long instance = beginMediaPlayerWrapperOperation();
        if (instance == 0) {
            return failedResult;
        }
        try {
            mediaPlayerWrapperOperationLock.lock();
            try {
                return operation.run(instance);
            } finally {
                mediaPlayerWrapperOperationLock.unlock();
            }
        } finally {
            endMediaPlayerWrapperOperation();
        }
    }


    /**
     * 开始播放
     */
    public boolean start() {
        // State and keep-screen-on change only when the native start succeeds. With no instance,
        // the false default is returned.
        boolean nRet = performMediaPlayerWrapperOperation(false, AndroidUBIAMediaPlayer::nativeStart);
        if (nRet) {
            mMediaPlayerWrapperLock.lock();
            // Written under the instance lock because the notification thread reads it.
            currentPlayState = S_PLAYING;
            mMediaPlayerWrapperLock.unlock();
        }
        if (nRet) {
            setPlaybackIdleTimerPrevented(true);
        }
        return nRet;
    }

    /**
     * 停止播放
     */
    public void stop() {
        // Does the work of beginMediaPlayerWrapperOperation inline, so that marking the user stop
        // and S_STOP happens in the same lock hold. Notifications handled from then on are
        // dropped, even before nativeStop runs.
        mMediaPlayerWrapperLock.lock();
        long instance;
        try {
            if (mMediaPlayerWrapperReleasing) {
                return;
            }
            instance = pMediaPlayerWrapper;
            if (instance == 0) {
                return;
            }
            isUserTouchStopAction = true;
            currentPlayState = S_STOP;
            // Matched by endMediaPlayerWrapperOperation in the finally block below.
            mMediaPlayerWrapperOperationCount++;
        } finally {
            mMediaPlayerWrapperLock.unlock();
        }
        try {
            mediaPlayerWrapperOperationLock.lock();
            try {
                nativeStop(instance);
            } finally {
                mediaPlayerWrapperOperationLock.unlock();
            }
        } finally {
            endMediaPlayerWrapperOperation();
        }
        // Keep-screen-on is cleared only after nativeStop returns.
        setPlaybackIdleTimerPrevented(false);
    }

    /**
     * 播放暂停
     */
    public boolean pause() {
        // On success the state becomes S_PAUSED and the screen may turn off; on failure nothing
        // changes.
        boolean nRet = performMediaPlayerWrapperOperation(false, AndroidUBIAMediaPlayer::nativePause);
        if (nRet) {
            mMediaPlayerWrapperLock.lock();
            currentPlayState = S_PAUSED;
            mMediaPlayerWrapperLock.unlock();
        }
        if (nRet) {
            setPlaybackIdleTimerPrevented(false);
        }
        return nRet;
    }

    /**
     * 播放恢复
     */
    public boolean resume() {

        // On success the state becomes S_PLAYING again and the screen is kept on, as in start.
        boolean nRet = performMediaPlayerWrapperOperation(false, AndroidUBIAMediaPlayer::nativeResume);
        if (nRet) {
            mMediaPlayerWrapperLock.lock();
            currentPlayState = S_PLAYING;
            mMediaPlayerWrapperLock.unlock();
        }
        if (nRet) {
            setPlaybackIdleTimerPrevented(true);
        }
        return nRet;
    }

    /**
     * 播放准备
     */
    public boolean prepare() {
        // The user-stop flag is cleared even when prepare fails, so later notifications are no
        // longer filtered by it. S_PREPARING is set only on success; S_PREPARED comes later
        // through notification type 1.
        boolean nRet = performMediaPlayerWrapperOperation(false, AndroidUBIAMediaPlayer::nativePrepare);
        mMediaPlayerWrapperLock.lock();
        if (nRet) {
            currentPlayState = S_PREPARING;
        }
        isUserTouchStopAction = false;
        mMediaPlayerWrapperLock.unlock();
        return nRet;
    }

    /**
     * 播放释放
     */
    public void releaseResources() {
        // The queue is shut down first, so no new notifications are queued. Tasks already queued
        // still run, and later notifications are dropped.
        notificationQueue.shutdown();
        setPlaybackIdleTimerPrevented(false);
        long instance = 0;
        mMediaPlayerWrapperLock.lock();
        try {
            // A concurrent second release, or a release without an instance, returns immediately.
            if (mMediaPlayerWrapperReleasing) {
                return;
            }
            instance = pMediaPlayerWrapper;
            if (instance == 0) {
                return;
            }
            isUserTouchStopAction = true;
            currentPlayState = S_NONE;
            // From here on, new operations fail fast. awaitUninterruptibly releases the lock while
            // waiting, so in-flight operations can take it to end.
            mMediaPlayerWrapperReleasing = true;
            while (mMediaPlayerWrapperOperationCount > 0) {
                mMediaPlayerWrapperCondition.awaitUninterruptibly();
            }
            // The handle is read again after waiting, then set to 0, so nothing can obtain it
            // again before the native free.
            instance = pMediaPlayerWrapper;
            pMediaPlayerWrapper = 0;
            delegate = null;
        } finally {
            mMediaPlayerWrapperLock.unlock();
        }

        // The listener is removed first, then the instance is freed, under the operation lock like
        // every other native call.
        mediaPlayerWrapperOperationLock.lock();
        try {
            nativeRemoveListener(instance);
            nativeReleaseInstance(instance);
        } finally {
            mediaPlayerWrapperOperationLock.unlock();
        }

        mMediaPlayerWrapperLock.lock();
        try {
            // Clears the flag. Operations still fail afterwards, because the handle is 0.
            mMediaPlayerWrapperReleasing = false;
            mMediaPlayerWrapperCondition.signalAll();
        } finally {
            mMediaPlayerWrapperLock.unlock();
        }
    }

    /**
     * 播放重置
     */
    public void reset() {
        // Does nothing without a live instance.
        performMediaPlayerWrapperOperation(null, instance -> {
            nativeReset(instance);
            return null;
        });
    }

    /**
     * 刷新当前渲染窗口尺寸。
     */
    public void resizeDisplay() {
        // Does nothing without a live instance.
        performMediaPlayerWrapperOperation(null, instance -> {
            nativeResizeDisplay(instance);
            return null;
        });
    }

    /**
     * 设置MediaPlayer数据源。
     *
     * @param dataSourcePath 数据源路径
     * @param type           数据源类型，负值按 0 处理
     */
    public void setDataSource(String dataSourcePath, int type) {
        // A null path becomes an empty string and a negative type becomes 0; for example, -3 is
        // passed as 0.
        String path = dataSourcePath != null ? dataSourcePath : "";
        int normalizedType = Math.max(0, type);
        performMediaPlayerWrapperOperation(null, instance -> {
            nativeSetDataSource(instance, path, normalizedType);
            return null;
        });
    }


    /**
     * Seek到指定时间位置
     *
     * @param timeOffset 时间值
     */
    public boolean seekToTime(long timeOffset) {
        // Offsets outside the unsigned 32-bit range return false without a native call.
        if (!isUnsignedInt(timeOffset)) {
            return false;
        }
        return performMediaPlayerWrapperOperation(false, instance -> nativeSeekToTime(instance, timeOffset));
    }

    /**
     * Seek到指定位置
     *
     * @param timeStamp Unix time in seconds.
     * @return Boolean
     */
    public boolean seekToPlaySince1970(long timeStamp) {
        // Same range check as seekToTime. A negative timestamp returns false.
        if (!isUnsignedInt(timeStamp)) {
            return false;
        }
        return performMediaPlayerWrapperOperation(false, instance -> nativeSeekToPlaySince1970(instance, timeStamp));
    }

    /**
     * Same range check as seekToPlaySince1970, with the same false result on no instance.
     */
    public boolean seekToPlaySince1970SameAsLastSequence(long timeStamp) {
        if (!isUnsignedInt(timeStamp)) {
            return false;
        }
        return performMediaPlayerWrapperOperation(false,
                instance -> nativeSeekToPlaySince1970SameAsLastSequence(instance, timeStamp));
    }


    /**
     * 设置渲染的缩放比例。
     */
    public void setRenderScaleRate(float scaleRate) {
        // Does nothing without a live instance.
        performMediaPlayerWrapperOperation(null, instance -> {
            nativeSetRenderScaleRate(instance, scaleRate);
            return null;
        });
    }

    /**
     * 设置指定流的渲染缩放比例。
     */
    public void setRenderScale(float scale, int streamIndex) {
        // The native call takes the stream index before the scale.
        performMediaPlayerWrapperOperation(null, instance -> {
            nativeSetRenderScale(instance, streamIndex, scale);
            return null;
        });
    }

    /**
     * 设置渲染偏移。
     */
    public void setRenderTranslationX(float translationX, float translationY, int streamIndex) {
        // The native call takes the stream index first, then x and y.
        performMediaPlayerWrapperOperation(null, instance -> {
            nativeSetRenderTranslation(instance, streamIndex, translationX, translationY);
            return null;
        });
    }

    /**
     * 设置视频缩放模式。
     */
    public void setVideoScalingMode(int videoScalingMode) {
        // Does nothing without a live instance.
        performMediaPlayerWrapperOperation(null, instance -> {
            nativeSetVideoScalingMode(instance, videoScalingMode);
            return null;
        });
    }

    /**
     * 设置视频旋转模式。
     */
    public void setVideoRotationMode(int rotateMode) {
        // Does nothing without a live instance.
        performMediaPlayerWrapperOperation(null, instance -> {
            nativeSetVideoRotationMode(instance, rotateMode);
            return null;
        });
    }


    /**
     * 设置最多4个流的渲染窗口
     */
    public void setDisplayForStreams(Surface[] surfaces, int[] streamIndex) {
        // Unlike the other setters, this throws IllegalArgumentException for bad arguments, before
        // any native call.
        if (surfaces == null || streamIndex == null || surfaces.length != streamIndex.length) {
            throw new IllegalArgumentException("surfaces and streamIndexes must be non-null and have the same length");
        }

        // Extra entries are silently ignored; 5 surfaces give the first 4. The copies keep later
        // changes to the caller's arrays out of the native call. Empty arrays are passed as length
        // 0.
        int count = Math.min(surfaces.length, MAX_DISPLAY_COUNT);
        Surface[] limitedSurfaces = Arrays.copyOf(surfaces, count);
        int[] limitedStreamIndex = Arrays.copyOf(streamIndex, count);
        performMediaPlayerWrapperOperation(null, instance -> {
            nativeSetDisplayForStreams(instance, limitedSurfaces, limitedStreamIndex);
            return null;
        });
    }

    /**
     * 清除指定流的渲染窗口
     *
     * @param streamIndex 流索引
     */
    public void clearDisplayWithStreamIndex(int streamIndex) {
        // Does nothing without a live instance.
        performMediaPlayerWrapperOperation(null, instance -> {
            nativeClearDisplay(instance, streamIndex);
            return null;
        });
    }

    /**
     * 清除所有渲染窗口
     */
    public void clearAllDisplays() {
        // Does nothing without a live instance.
        performMediaPlayerWrapperOperation(null, instance -> {
            nativeClearAllDisplays(instance);
            return null;
        });
    }

    /**
     * 启动 TF 卡回放数据源。
     */
    public boolean startTFPlaybackSource() {
        // Returns false when there is no instance.
        return performMediaPlayerWrapperOperation(false, AndroidUBIAMediaPlayer::nativeStartTFPlaybackSource);
    }

    /**
     * 通知 native 播放源已播放完毕。
     */
    public void notifyPlaybackCompleted() {
        performMediaPlayerWrapperOperation(null, instance -> {
            nativeNotifyPlaybackCompleted(instance);
            return null;
        });
    }

    /**
     * 获取 native 播放状态。
     */
    public int currentPlaybackState() {
        // The value comes from native code, not from currentPlayState. It is 0 when there is no
        // instance.
        return performMediaPlayerWrapperOperation(0, AndroidUBIAMediaPlayer::nativeGetPlaybackState);
    }

    public int audioBufferedBytes() {
        // Returns 0 when there is no instance.
        return performMediaPlayerWrapperOperation(0, AndroidUBIAMediaPlayer::nativeAudioBufferedBytes);
    }

    public long audioPlaybackClockMs() {
        // Returns 0 when there is no instance.
        return performMediaPlayerWrapperOperation(0L, AndroidUBIAMediaPlayer::nativeAudioPlaybackClockMs);
    }

    public long lastRenderedVideoClockMs() {
        // Returns 0 when there is no instance.
        return performMediaPlayerWrapperOperation(0L, AndroidUBIAMediaPlayer::nativeLastRenderedVideoClockMs);
    }

    public long lastRenderedFrameTimestamp() {
        // Returns 0 when there is no instance.
        return performMediaPlayerWrapperOperation(0L, AndroidUBIAMediaPlayer::nativeLastRenderedFrameTimestamp);
    }

    public int dequeuePlaybackPCM(ByteBuffer buffer, int length) {
        // Heap buffers, non-positive lengths and lengths above capacity return 0 without a native
        // call. For example, capacity 4096 with length 8192 gives 0. The buffer position is not
        // checked.
        if (buffer == null || !buffer.isDirect() || length <= 0 || buffer.capacity() < length) {
            return 0;
        }
        return performMediaPlayerWrapperOperation(0, instance -> nativeDequeuePlaybackPcm(instance, buffer, length));
    }

    public boolean submitGpsInfoData(byte[] gpsData) {
        // A null or empty array returns false without a native call.
        if (gpsData == null || gpsData.length == 0) {
            return false;
        }
        return performMediaPlayerWrapperOperation(false, instance -> nativeSubmitGpsInfoData(instance, gpsData));
    }

    /**
     * 切换视频流索引
     *
     * @param streamIndex 流索引
     */
    public boolean switchVideoStreamIndex(int streamIndex) {
        // A negative index returns false. Larger indexes are left to native code.
        if (streamIndex < 0) {
            return false;
        }
        return performMediaPlayerWrapperOperation(false,
                instance -> nativeSwitchVideoStream(instance, streamIndex));
    }

    /**
     * 更新自动模式下的直播流索引。
     */
    public void updateAutoLiveStreamIndex(int streamIndex) {
        // Does nothing without a live instance.
        performMediaPlayerWrapperOperation(null, instance -> {
            nativeUpdateAutoLiveStreamIndex(instance, streamIndex);
            return null;
        });
    }

    /**
     * 设置渲染画面拼接模式。
     */
    public void setSplicingEnabled(boolean enabled) {
        // Does nothing without a live instance.
        performMediaPlayerWrapperOperation(null, instance -> {
            nativeSetSplicingEnabled(instance, enabled);
            return null;
        });
    }

    /**
     * 设置 native 详细日志开关。
     */
    public void setVerboseLogEnabled(boolean enabled) {
        // Does nothing without a live instance.
        performMediaPlayerWrapperOperation(null, instance -> {
            nativeSetVerboseLogEnabled(instance, enabled);
            return null;
        });
    }

    /**
     * 静音操作
     */
    public void mute() {
    }

    /**
     * 取消静音操作
     */
    public void unMute() {
    }

    /**
     * 设置委托
     *
     * @param delegate 回调委托
     */
    public void setDelegate(AndroidUBIAMediaPlayerDelegate delegate) {
        // The notification thread reads the delegate through getDelegate. releaseResources sets it
        // to null, so it must be set again for a new instance.
        mMediaPlayerWrapperLock.lock();
        try {
            this.delegate = delegate;
        } finally {
            mMediaPlayerWrapperLock.unlock();
        }
    }

    /**
     * 开始录制
     *
     * @param saveFilePath 录像保存路径
     */
    public boolean startRecording(String saveFilePath, int startPos) {
        // A null or empty path returns false.
        if (saveFilePath == null || saveFilePath.isEmpty()) {
            return false;
        }
        return performMediaPlayerWrapperOperation(false,
                instance -> nativeStartRecording(instance, saveFilePath, startPos));
    }

    /**
     * 停止录制
     */
    public boolean stopRecording() {
        // Returns false when there is no instance.
        return performMediaPlayerWrapperOperation(false, AndroidUBIAMediaPlayer::nativeStopRecording);
    }

    /**
     * 返回当前是否正在录制
     *
     * @return boolean
     */
    public boolean isRecording() {
        // Returns false when there is no instance, so that is not the same as a confirmed "not
        // recording".
        return performMediaPlayerWrapperOperation(false, AndroidUBIAMediaPlayer::nativeIsRecording);
    }

    /**
     * 抓拍一张照片
     */
    public Bitmap captureSnapshotWithStreamIndex(int streamIndex) {
        // Returns null if there is no instance, if native code gives no frame, or if the frame
        // fails the RGBA size checks. The image is not flipped.
        SnapshotFrame snapshotFrame = performMediaPlayerWrapperOperation(null,
                instance -> nativeCaptureSnapshot(instance, streamIndex));
        if (snapshotFrame == null) {
            return null;
        }
        return AndroidImageFromRGBAData(snapshotFrame.data, snapshotFrame.width, snapshotFrame.height, false);
    }

    public static int enterTFCardPlayMode() {
        // Static entry points load the library themselves, because they can run before any player
        // exists.
        load();
        return nativeEnterTFCardPlayMode();
    }

    public static int exitTFCardPlayMode() {
        load();
        return nativeExitTFCardPlayMode();
    }

    public static int enterPureLocalPlayMode() {
        return 0;
    }

    public static int exitPureLocalPlayMode() {
        return 0;
    }

    /**
     * 处理录像文件数据。
     */
    public static int handleRecordFileData(int packageSeq, int len, byte[] data, int size) {
        // Loads the library, then forwards the arguments unchanged.
        load();
        return nativeHandleRecordFileData(packageSeq, len, data, size);
    }

    /**
     * 将录像信息响应交给 native 解析。
     */
    public static int handleRecordInfoResponse(int packageSeq, int len, byte[] data, int size) {
        // Loads the library, then forwards the arguments unchanged.
        load();
        return nativeHandleRecordInfoResponse(packageSeq, len, data, size);
    }

    /**
     * 解码 H264 I 帧文件并转换为 Bitmap。
     */
    public Bitmap decodeH264IFrameFileAtPath(String filePath) {
        // Codec type 0 selects the H264 decoder; the H265 variant below passes 1.
        return decodeIFrameFileAtPath(filePath, 0);
    }

    public Bitmap decodeH265IFrameFileAtPath(String filePath) {
        return decodeIFrameFileAtPath(filePath, 1);
    }

    /**
     * Returns null for an empty path, no instance, no native frame, or a frame that fails the I420
     * checks.
     */
    private Bitmap decodeIFrameFileAtPath(String filePath, int codecType) {
        if (filePath == null || filePath.isEmpty()) {
            return null;
        }
        DecodedI420Frame frame = performMediaPlayerWrapperOperation(null,
                instance -> codecType == 0
                        ? nativeDecodeH264IFrameFile(instance, filePath)
                        : nativeDecodeH265IFrameFile(instance, filePath));
        if (frame == null) {
            return null;
        }
        return UBIAImageFromI420Data(frame.data, frame.dataLen, frame.width, frame.height);
    }

    /**
     * 设置TF下载路径
     */
    public static int setTFDownloadPath(String path) {
        // Loads the library, then forwards the path.
        load();
        return nativeSetTFDownloadPath(path);
    }

    /**
     * 开始TF下载
     */
    public static int beginTFDownload(int sid, int mavLink, String uid, long time, int userCmd, TFDownloadProgressCallback progressCallback) {
        // Loads the library, then forwards the arguments in the same order.
        load();
        return nativeBeginTFDownload(sid, mavLink, uid, time, userCmd, progressCallback);
    }

    /**
     * Same as audioBufferedBytes.
     */
    public int getAudioBufferedBytes() {
        return audioBufferedBytes();
    }

    /**
     * Same as currentPlaybackState.
     */
    public int getPlaybackState() {
        return currentPlaybackState();
    }

    /**
     * Loads the library, then forwards the arguments unchanged.
     */
    public static int queryTFDownloadPercent(String uid, long time, int sid) {
        load();
        return nativeQueryTFDownloadPercent(uid, time, sid);
    }

    /**
     * Loads the library, then calls the native function.
     */
    public static int stopTFDownloads() {
        load();
        return nativeStopTFDownloads();
    }

    /**
     * Builds a typed event from the raw bytes of info types 408, 409, 410 and 412, and returns
     * null for any other type or a size that does not match. For 408, the bytes after a 16-byte
     * prefix are decoded as UTF-8; a 20-byte array yields 4 bytes of text.
     */
    private MPMediaPlayerEvent mediaPlayerEventWithInfoType(int infoType, byte[] ext1) {
        if (ext1 == null) {
            return null;
        }
        if (infoType == 408 && ext1.length > 16) {
            return new MPMediaPlayerEvent(1,
                    new String(ext1, 16, ext1.length - 16, StandardCharsets.UTF_8));
        }
        if (infoType == 409
                && (ext1.length == 24 || ext1.length == 20)) {
            // Three ints followed by a long, in native byte order. With 20 bytes the long starts
            // at 12; with 24 bytes the position jumps to 16, skipping 4 bytes. Negative ints are
            // clamped to 0.
            ByteBuffer buffer = ByteBuffer.wrap(ext1).order(ByteOrder.nativeOrder());
            Map<String, Object> payload = new LinkedHashMap<>();
            payload.put("durationMs", Math.max(0, buffer.getInt()));
            payload.put("positionMs", Math.max(0, buffer.getInt()));
            payload.put("cachePositionMs", Math.max(0, buffer.getInt()));
            if (ext1.length == 24) {
                buffer.position(16);
            }
            payload.put("timelineTimestampMs", buffer.getLong());
            return new MPMediaPlayerEvent(2, payload);
        }
        if (infoType == 412 && ext1.length > 0) {
            Map<String, Object> payload = new LinkedHashMap<>();
            // The given array is placed in the payload as is.
            payload.put("gpsData", ext1);
            return new MPMediaPlayerEvent(4, payload);
        }
        // A 24-byte header holds six ints: sid, channel and stream index, then three sizes read as
        // unsigned. A size of 0xFFFFFFFF becomes 4294967295 and fails the total-length check
        // instead of turning negative.
        if (infoType == 410 && ext1.length >= 24) {
            ByteBuffer buffer = ByteBuffer.wrap(ext1).order(ByteOrder.nativeOrder());
            int sid = buffer.getInt();
            int channel = buffer.getInt();
            int streamIndex = buffer.getInt();
            long frameInfoSize = Integer.toUnsignedLong(buffer.getInt());
            long seiInfoSize = Integer.toUnsignedLong(buffer.getInt());
            long powerInfoSize = Integer.toUnsignedLong(buffer.getInt());
            // 24 字节头部之后依次为三段数据，总长度必须完全吻合
            if ((24 + frameInfoSize + seiInfoSize + powerInfoSize) != ext1.length) {
                return null;
            }
            // For example, 24 + 8 + 0 + 4 = 36 bytes gives 8 bytes of frameInfoData, no
            // seiInfoData key, and 4 bytes of powerInfoData.
            Map<String, Object> payload = new LinkedHashMap<>();
            payload.put("sid", sid);
            payload.put("channel", channel);
            payload.put("streamIndex", streamIndex);
            copyEventData(buffer, frameInfoSize, "frameInfoData", payload);
            copyEventData(buffer, seiInfoSize, "seiInfoData", payload);
            copyEventData(buffer, powerInfoSize, "powerInfoData", payload);
            return new MPMediaPlayerEvent(3, payload);
        }
        return null;
    }

    /**
     * Reads size bytes from the buffer's current position, in call order. A size of 0 adds no key.
     * The cast cannot overflow, because the exact total-length check bounds each size by the array
     * length.
     */
    private static void copyEventData(ByteBuffer buffer, long size, String key, Map<String, Object> payload) {
        if (size <= 0) {
            return;
        }
        byte[] data = new byte[(int) size];
        buffer.get(data);
        payload.put(key, data);
    }

    /**
     * Parses the bytes on the calling thread before queuing, with arg2 as the info type. Only the
     * parsed event, not the raw array, reaches the queue thread.
     */
    private void mp_notificationListener(int arg1, int arg2, int arg3, byte[] obj) {
        mp_dispatchNotificationWithEvent(arg1, arg2, arg3, mediaPlayerEventWithInfoType(arg2, obj));
    }

    /** 将通知投递到通知队列线程处理。 */
    private void mp_dispatchNotificationWithEvent(int arg1, int arg2, int arg3, MPMediaPlayerEvent event) {
        // Once release has shut down the queue, notifications are dropped here.
        if (notificationQueue.isShutdown()) {
            return;
        }
        try {
            notificationQueue.execute(() -> mp_handleNotificationWithEvent(arg1, arg2, arg3, event));
        } catch (RejectedExecutionException ignored) {
            // The queue was shut down after the check above; the notification is dropped.
        }
    }

    /**
     * Runs on the queue thread. Notifications other than type 3 are dropped in S_STOP, S_ERROR or
     * S_NONE; type 3 passes regardless of state.
     */
    private void mp_handleNotificationWithEvent(int arg1, int arg2, int arg3, MPMediaPlayerEvent event){

        if (arg1 != 3) {
            mMediaPlayerWrapperLock.lock();
            boolean drop = currentPlayState == S_STOP ||
                    currentPlayState == S_ERROR ||
                    currentPlayState == S_NONE;
            mMediaPlayerWrapperLock.unlock();
            if (drop) {
                return;
            }
        }
        switch (arg1) {
            // 准备完毕
            case 1: {
                // A prepared notification that arrives after a user stop is ignored and does not
                // overwrite the state.
                mMediaPlayerWrapperLock.lock();
                if (isUserTouchStopAction) {
                    mMediaPlayerWrapperLock.unlock();
                    break;
                }
                currentPlayState = S_PREPARED;
                mMediaPlayerWrapperLock.unlock();
                // The delegate is read under the lock but called after unlocking, so callbacks
                // never run while the instance lock is held.
                AndroidUBIAMediaPlayerDelegate MediaPlayerDelegate = getDelegate();
                if (MediaPlayerDelegate != null) {
                    MediaPlayerDelegate.onPrepared();
                }
                break;
            }

            // 播放结束
            case 5: {
                // Completion after a user stop is ignored. Otherwise the state becomes S_COMPLETED
                // and the screen may turn off.
                mMediaPlayerWrapperLock.lock();
                if (isUserTouchStopAction) {
                    mMediaPlayerWrapperLock.unlock();
                    break;
                }
                currentPlayState = S_COMPLETED;
                mMediaPlayerWrapperLock.unlock();

                setPlaybackIdleTimerPrevented(false);

                AndroidUBIAMediaPlayerDelegate MediaPlayerDelegate = getDelegate();
                if (MediaPlayerDelegate != null) {
                    MediaPlayerDelegate.onCompletion();
                }
                break;
            }

            // Error
            case 2: {
                // These four error codes leave the state and keep-screen-on unchanged unless the
                // last 301 flags have bit 0x100 set; the delegate is told either way. For example,
                // 88211 with flags 0 keeps the state, while with flags 0x100 it becomes S_ERROR.
                boolean nonPlaybackStatusError = arg2 == 88211 || arg2 == 90110 || arg2 == 88309 || arg2 == 88310;
                mMediaPlayerWrapperLock.lock();
                if (isUserTouchStopAction) {
                    mMediaPlayerWrapperLock.unlock();
                    break;
                }
                boolean reverseConnect = (mLastCorePlaybackFlags & 0x100) != 0;
                if (!nonPlaybackStatusError || reverseConnect) {
                    currentPlayState = S_ERROR;
                }
                mMediaPlayerWrapperLock.unlock();

                if (!nonPlaybackStatusError || reverseConnect) {
                    setPlaybackIdleTimerPrevented(false);
                }

                AndroidUBIAMediaPlayerDelegate MediaPlayerDelegate = getDelegate();
                if (MediaPlayerDelegate != null) {
                    MediaPlayerDelegate.onErrorWithErrorType(arg2, arg3);
                }

                break;
            }

            // 信息通知
            case 3: {

                // Flags are stored even after a user stop, for later error handling.
                if (arg2 == 301) {
                    mMediaPlayerWrapperLock.lock();
                    mLastCorePlaybackFlags = arg3;
                    mMediaPlayerWrapperLock.unlock();
                }

                // Typed events are forwarded even after a user stop, but only when parsing
                // produced an event.
                if (arg2 == 408 ||
                        arg2 == 409 ||
                        arg2 == 410 ||
                        arg2 == 412) {
                    AndroidUBIAMediaPlayerDelegate mediaPlayerDelegate = getDelegate();
                    if (event != null && mediaPlayerDelegate != null) {
                        mediaPlayerDelegate.onMediaPlayerEvent(event);
                    }
                    break;
                }

                mMediaPlayerWrapperLock.lock();
                if (isUserTouchStopAction) {
                    mMediaPlayerWrapperLock.unlock();
                    break;
                }
                mMediaPlayerWrapperLock.unlock();

                AndroidUBIAMediaPlayerDelegate MediaPlayerDelegate = getDelegate();
                if (MediaPlayerDelegate != null) {
                    // Info 402 also reports 505 first, so the delegate gets two calls in that
                    // order.
                    if (arg2 == 402) {
                        MediaPlayerDelegate.onInfoWithInfoType(505, arg3);
                    }
                    MediaPlayerDelegate.onInfoWithInfoType(arg2, arg3);
                }
                break;
            }

            // 拖动完毕
            case 6: {
                mMediaPlayerWrapperLock.lock();
                if (isUserTouchStopAction) {
                    mMediaPlayerWrapperLock.unlock();
                    break;
                }
                mMediaPlayerWrapperLock.unlock();
                AndroidUBIAMediaPlayerDelegate MediaPlayerDelegate = getDelegate();
                if (MediaPlayerDelegate != null) {
                    MediaPlayerDelegate.onSeekComplete();
                }
                break;
            }

            // 视频尺寸改变
            case 7: {
                // The size is stored only when there is no user stop, then reported to the
                // delegate.
                mMediaPlayerWrapperLock.lock();
                if (isUserTouchStopAction) {
                    mMediaPlayerWrapperLock.unlock();
                    break;
                }
                mVideoWidth = arg2;
                mVideoHeight = arg3;
                mMediaPlayerWrapperLock.unlock();
                AndroidUBIAMediaPlayerDelegate MediaPlayerDelegate = getDelegate();
                if (MediaPlayerDelegate != null) {
                    MediaPlayerDelegate.onVideoSizeChangedWithVideoWidth(mVideoWidth, mVideoHeight);
                }
                break;
            }

            default:
                break;
        }

    }

    /**
     * 获取委托
     */
    private AndroidUBIAMediaPlayerDelegate getDelegate() {
        // The lock gives the notification thread the value most recently set by setDelegate or
        // release.
        mMediaPlayerWrapperLock.lock();
        try {
            return delegate;
        } finally {
            mMediaPlayerWrapperLock.unlock();
        }
    }

    /**
     * initializeWithOptions passes its decodeMode as the first argument. A return of 0 means
     * creation failed.
     */
    private static native long nativeGetInstance(int mediaPlayerType, int videoType, int sid, int channel, int streamIndex,
                                                 int modelType, int vrExtType, boolean videoTypeH265, boolean supportFullRecord, boolean supportMultiDownload,
                                                 String uid, String options);

    private static native void nativeUpdateDeviceContext(long instance, int sid, int channel, int streamIndex,
                                                         boolean supportFullRecord, boolean supportMultiDownload);

    /**
     * Called only by releaseResources, after the handle has been set to 0 and no operations remain
     * in flight.
     */
    private static native void nativeReleaseInstance(long instance);

    private static native void nativeSetListener(long instance, AndroidUBIAMediaPlayer listener);

    private static native void nativeRemoveListener(long instance);

    private static native void nativeSetDisplay(long instance, Surface[] rendersurface);

    private static native void nativeSetDisplayForStreams(long instance, Surface[] rendersurface, int[] streamIndex);

    private static native void nativeClearDisplay(long instance, int streamIndex);

    private static native void nativeClearAllDisplays(long instance);

    private static native void nativeResizeDisplay(long instance);

    private static native void nativeSetDataSource(long instance, String dataSourcePath, int defaultStream);

    private static native boolean nativeSeekToTime(long instance, long time);

    private static native boolean nativeSeekToPlaySince1970(long instance, long time);

    private static native boolean nativeSeekToPlaySince1970SameAsLastSequence(long instance, long time);

    private static native boolean nativeStartTFPlaybackSource(long instance);

    private static native void nativeNotifyPlaybackCompleted(long instance);

    private static native int nativeGetPlaybackState(long instance);

    private static native SnapshotFrame nativeCaptureSnapshot(long instance, int streamIndex);

    private static native int nativeAudioBufferedBytes(long instance);

    private static native long nativeAudioPlaybackClockMs(long instance);

    private static native long nativeLastRenderedVideoClockMs(long instance);

    private static native long nativeLastRenderedFrameTimestamp(long instance);

    private static native int nativeDequeuePlaybackPcm(long instance, ByteBuffer buffer, int length);

    private static native boolean nativeSubmitGpsInfoData(long instance, byte[] gpsData);

    private static native boolean nativeStartRecording(long instance, String saveFilePath, int startPos);

    private static native boolean nativeStopRecording(long instance);

    private static native boolean nativePrepare(long instance);

    private static native void nativeStop(long instance);

    private static native boolean nativePause(long instance);

    private static native boolean nativeStart(long instance);

    private static native boolean nativeResume(long instance);

    private static native void nativeReset(long instance);

    private static native boolean nativeIsRecording(long instance);

    private static native void nativeSetVerboseLogEnabled(long instance, boolean enabled);

    private static native void nativeUpdateAutoLiveStreamIndex(long instance, int streamIndex);

    /**
     * Called through switchVideoStreamIndex only with a non-negative index.
     */
    private static native boolean nativeSwitchVideoStream(long pSelf, int streamIndex);

    private static native void nativeSetRenderScaleRate(long instance, float rate);

    private static native void nativeSetRenderTranslation(long instance, int streamIndex, float posX, float posY);

    private static native void nativeSetRenderScale(long instance, int streamIndex, float rate);

    private static native void nativeSetVideoScalingMode(long instance, int videoScalingMode);

    private static native void nativeSetVideoRotationMode(long instance, int rotateMode);

    private static native void nativeSetSplicingEnabled(long pSelf, boolean enabled);

    /**
     * This and the other handle-less natives that follow are global; their public wrappers load
     * the library before calling them.
     */
    private static native int nativeHandleRecordFileData(int packageSeq, int len, byte[] data, int size);

    private static native int nativeHandleRecordInfoResponse(int packageSeq, int len, byte[] data, int size);

    private static native DecodedI420Frame nativeDecodeH264IFrameFile(long instance, String filePath);

    private static native DecodedI420Frame nativeDecodeH265IFrameFile(long instance, String filePath);

    private static native int nativeSetTFDownloadPath(String path);

    private static native int nativeBeginTFDownload(int sid, int channel, String filePath, long recordTime, int userCmd, TFDownloadProgressCallback callback);

    private static native int nativeQueryTFDownloadPercent(String filePath, long recordTime, int userCmd);

    private static native int nativeStopTFDownloads();

    private static native int nativeEnterTFCardPlayMode();

    private static native int nativeExitTFCardPlayMode();
}
