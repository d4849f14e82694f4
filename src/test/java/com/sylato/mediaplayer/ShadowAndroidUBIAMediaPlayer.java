package com.sylato.mediaplayer;

import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.sylato.p4p.UBICAPIs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the native media player library (libubia_mediaplayer) behind
 * AndroidUBIAMediaPlayer, for runs under Robolectric: it needs com.sylato.mediaplayer in
 * instrumentedPackages and this class in shadows. A player instance reads its P2P session: it is
 * prepared at once, and once started it reports its first frame (info 403) when the camera of the
 * session sends video, or at once for a file. Snapshots are a grey picture of 320 x 180. A
 * recording is a file made at its path when it starts, reports the time recorded (info 5100) each
 * second of real time while it runs, and holds a grey JPEG picture for each second recorded when it
 * stops. A local file (JPEG pictures, one a second, as the cameras record) plays on the phone's
 * clock: first frame, its position each second, pause, seek and its end.
 */
@Implements(AndroidUBIAMediaPlayer.class)
public class ShadowAndroidUBIAMediaPlayer {
    private static final AtomicLong NEXT = new AtomicLong(1);
    private static final Map<Long, int[]> INSTANCES = new ConcurrentHashMap<>();
    private static final Map<Long, AndroidUBIAMediaPlayer> LISTENERS = new ConcurrentHashMap<>();
    private static final Map<Long, String> RECORDINGS = new ConcurrentHashMap<>();
    private static final Map<Long, Long> RECORDED_SINCE = new ConcurrentHashMap<>();
    private static final Map<Long, Clip> CLIPS = new ConcurrentHashMap<>();
    private static final int WIDTH = 320;
    private static final int HEIGHT = 180;

    @Implementation
    protected static void load() {
    }

    /** Remembers the instance's session id and stream index. */
    @Implementation
    protected static long nativeGetInstance(int mediaPlayerType, int videoType, int sid, int channel, int streamIndex,
                                            int modelType, int vrExtType, boolean videoTypeH265, boolean supportFullRecord,
                                            boolean supportMultiDownload, String uid, String options) {
        long instance = NEXT.getAndIncrement();
        INSTANCES.put(instance, new int[]{sid, streamIndex, 0});
        return instance;
    }

    @Implementation
    protected static void nativeUpdateDeviceContext(long instance, int sid, int channel, int streamIndex,
                                                    boolean supportFullRecord, boolean supportMultiDownload) {
        int[] state = INSTANCES.get(instance);
        if (state != null) {
            state[0] = sid;
            state[1] = streamIndex;
        }
    }

    @Implementation
    protected static void nativeSetListener(long instance, AndroidUBIAMediaPlayer listener) {
        LISTENERS.put(instance, listener);
    }

    @Implementation
    protected static void nativeRemoveListener(long instance) {
        LISTENERS.remove(instance);
    }

    @Implementation
    protected static void nativeReleaseInstance(long instance) {
        INSTANCES.remove(instance);
        LISTENERS.remove(instance);
        CLIPS.remove(instance);
    }

    private static void notify(long instance, int what, int arg2, int arg3) {
        notify(instance, what, arg2, arg3, null);
    }

    private static void notify(long instance, int what, int arg2, int arg3, byte[] data) {
        AndroidUBIAMediaPlayer player = LISTENERS.get(instance);
        if (player != null) {
            ReflectionHelpers.callInstanceMethod(player, "mp_notificationListener",
                    ClassParameter.from(int.class, what), ClassParameter.from(int.class, arg2),
                    ClassParameter.from(int.class, arg3), ClassParameter.from(byte[].class, data));
        }
    }

    /** A local file being played: its length, the position shown, and which run of play ticks counts. */
    private static final class Clip {
        final int durationMs;
        volatile int positionMs;
        volatile int run;

        Clip(int durationMs) {
            this.durationMs = durationMs;
        }
    }

    /** A video file's length: one second for each JPEG picture in it; 0 for no such file (a card's time). */
    public static int lengthMs(String path) {
        try {
            byte[] bytes = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(path));
            int pictures = 0;
            for (int i = 0; i + 2 < bytes.length; i++) {
                if (bytes[i] == (byte) 0xFF && bytes[i + 1] == (byte) 0xD8 && bytes[i + 2] == (byte) 0xFF) {
                    pictures++;
                }
            }
            return pictures * 1000;
        } catch (java.io.IOException | RuntimeException e) {
            return 0;
        }
    }

    /** A file on the phone is read; anything else (a card's time) is no clip. */
    @Implementation
    protected static void nativeSetDataSource(long instance, String path, int cacheMs) {
        int lengthMs = lengthMs(path);
        if (lengthMs > 0) {
            CLIPS.put(instance, new Clip(lengthMs));
        } else {
            CLIPS.remove(instance);
        }
    }

    /** Shows the clip at its position (info 409: length, position, cached, timeline 0), then the next second or the end. */
    private static void play(long instance, Clip clip, int run) {
        int[] state = INSTANCES.get(instance);
        if (clip.run != run || state == null) {
            return;
        }
        notify(instance, 3, 409, 0, ByteBuffer.allocate(20).order(ByteOrder.nativeOrder())
                .putInt(clip.durationMs).putInt(clip.positionMs).putInt(clip.durationMs).putLong(0).array());
        if (clip.positionMs >= clip.durationMs) {
            state[2] = 0;
            notify(instance, 5, 0, 0);
            return;
        }
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (clip.run == run) {
                clip.positionMs = Math.min(clip.durationMs, clip.positionMs + 1000);
                play(instance, clip, run);
            }
        }, 1000);
    }

    @Implementation
    protected static boolean nativePrepare(long instance) {
        if (!INSTANCES.containsKey(instance)) {
            return false;
        }
        notify(instance, 1, 0, 0);
        return true;
    }

    /** Playing; the first frame is reported when there is video to show. */
    @Implementation
    protected static boolean nativeStart(long instance) {
        int[] state = INSTANCES.get(instance);
        if (state == null) {
            return false;
        }
        state[2] = 1;
        Clip clip = CLIPS.get(instance);
        if (clip != null) {
            int run = ++clip.run;
            new Handler(Looper.getMainLooper()).post(() -> {
                notify(instance, 3, 403, state[1]);
                play(instance, clip, run);
            });
        } else if (state[0] <= 0 || UBICAPIs.isVideoOn(state[0])) {
            notify(instance, 3, 403, state[1]);
        } else {
            // The camera's video starts a moment later (it answers on the link's thread).
            Thread waiter = new Thread(() -> {
                for (int i = 0; i < 400 && state[2] == 1 && INSTANCES.containsKey(instance); i++) {
                    if (UBICAPIs.isVideoOn(state[0])) {
                        notify(instance, 3, 403, state[1]);
                        return;
                    }
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }, "player-first-frame");
            waiter.setDaemon(true);
            waiter.start();
        }
        return true;
    }

    @Implementation
    protected static boolean nativeResume(long instance) {
        return nativeStart(instance);
    }

    @Implementation
    protected static boolean nativePause(long instance) {
        int[] state = INSTANCES.get(instance);
        if (state != null) {
            state[2] = 0;
        }
        Clip clip = CLIPS.get(instance);
        if (clip != null) {
            clip.run++;
        }
        return state != null;
    }

    /** A clip jumps to the second; playing on from there. */
    @Implementation
    protected static boolean nativeSeekToTime(long instance, long seconds) {
        Clip clip = CLIPS.get(instance);
        int[] state = INSTANCES.get(instance);
        if (clip == null || state == null) {
            return false;
        }
        clip.positionMs = (int) Math.min(clip.durationMs, seconds * 1000);
        int run = ++clip.run;
        notify(instance, 6, 0, 0);
        if (state[2] == 1) {
            new Handler(Looper.getMainLooper()).post(() -> play(instance, clip, run));
        }
        return true;
    }

    @Implementation
    protected static long nativeLastRenderedVideoClockMs(long instance) {
        Clip clip = CLIPS.get(instance);
        return clip == null ? 0 : clip.positionMs;
    }

    @Implementation
    protected static void nativeStop(long instance) {
        nativePause(instance);
    }

    /** Card playback reads the session's camera, which the pipeline then asks to play or seek. */
    @Implementation
    protected static boolean nativeStartTFPlaybackSource(long instance) {
        return INSTANCES.containsKey(instance);
    }

    @Implementation
    protected static boolean nativeSeekToPlaySince1970(long instance, long time) {
        if (INSTANCES.containsKey(instance)) {
            notify(instance, 6, 0, 0);
        }
        return INSTANCES.containsKey(instance);
    }

    @Implementation
    protected static void nativeSetDisplayForStreams(long instance, Surface[] surfaces, int[] streamIndex) {
    }

    @Implementation
    protected static AndroidUBIAMediaPlayer.SnapshotFrame nativeCaptureSnapshot(long instance, int streamIndex) {
        if (!INSTANCES.containsKey(instance)) {
            return null;
        }
        byte[] rgba = new byte[WIDTH * HEIGHT * 4];
        for (int i = 0; i < WIDTH * HEIGHT; i++) {
            rgba[i * 4] = (byte) 0x80;
            rgba[i * 4 + 1] = (byte) 0x80;
            rgba[i * 4 + 2] = (byte) 0x80;
            rgba[i * 4 + 3] = (byte) 0xff;
        }
        return new AndroidUBIAMediaPlayer.SnapshotFrame(rgba, WIDTH, HEIGHT);
    }

    @Implementation
    protected static boolean nativeStartRecording(long instance, String saveFilePath, int startPos) {
        if (!INSTANCES.containsKey(instance) || RECORDINGS.containsKey(instance)) {
            return false;
        }
        try {
            java.nio.file.Path path = java.nio.file.Paths.get(saveFilePath);
            java.nio.file.Files.createDirectories(path.getParent());
            java.nio.file.Files.write(path, new byte[0]);
        } catch (java.io.IOException e) {
            return false;
        }
        RECORDINGS.put(instance, saveFilePath);
        RECORDED_SINCE.put(instance, System.currentTimeMillis());
        // While it runs, the time recorded (info 5100, ms in extra) each second of real time from its start.
        Thread clock = new Thread(() -> {
            for (int recordedMs = 1000; ; recordedMs += 1000) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    return;
                }
                // This recording's own path object: a later recording on the instance puts its own.
                if (RECORDINGS.get(instance) != saveFilePath || !INSTANCES.containsKey(instance)) {
                    return;
                }
                notify(instance, 3, 5100, recordedMs);
            }
        }, "player-record-time");
        clock.setDaemon(true);
        clock.start();
        return true;
    }

    @Implementation
    protected static boolean nativeIsRecording(long instance) {
        return RECORDINGS.containsKey(instance);
    }

    @Implementation
    protected static boolean nativeStopRecording(long instance) {
        String path = RECORDINGS.remove(instance);
        if (path == null) {
            return false;
        }
        // As long as the recording ran by the phone's clock.
        long seconds = Math.max(1, (System.currentTimeMillis() - RECORDED_SINCE.remove(instance)) / 1000);
        java.awt.image.BufferedImage grey = new java.awt.image.BufferedImage(WIDTH, HEIGHT, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < WIDTH * HEIGHT; i++) {
            grey.setRGB(i % WIDTH, i / WIDTH, 0x808080);
        }
        try (java.io.OutputStream out = java.nio.file.Files.newOutputStream(java.nio.file.Paths.get(path))) {
            java.io.ByteArrayOutputStream picture = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(grey, "jpg", picture);
            for (long second = 0; second < seconds; second++) {
                picture.writeTo(out);
            }
        } catch (java.io.IOException e) {
            return false;
        }
        return true;
    }
}
