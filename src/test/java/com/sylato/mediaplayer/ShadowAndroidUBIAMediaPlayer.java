package com.sylato.mediaplayer;

import android.view.Surface;

import com.sylato.p4p.UBICAPIs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the native media player library (libubia_mediaplayer) behind
 * AndroidUBIAMediaPlayer, for runs under Robolectric: it needs com.sylato.mediaplayer in
 * instrumentedPackages and this class in shadows. A player instance reads its P2P session: it is
 * prepared at once, and once started it reports its first frame (info 403) when the camera of the
 * session sends video, or at once for a file. Snapshots are a grey picture of 320 x 180. A
 * recording is a file made at its path when it starts, holding one grey picture when it stops.
 */
@Implements(AndroidUBIAMediaPlayer.class)
public class ShadowAndroidUBIAMediaPlayer {
    private static final AtomicLong NEXT = new AtomicLong(1);
    private static final Map<Long, int[]> INSTANCES = new ConcurrentHashMap<>();
    private static final Map<Long, AndroidUBIAMediaPlayer> LISTENERS = new ConcurrentHashMap<>();
    private static final Map<Long, String> RECORDINGS = new ConcurrentHashMap<>();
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
    }

    private static void notify(long instance, int what, int arg2, int arg3) {
        AndroidUBIAMediaPlayer player = LISTENERS.get(instance);
        if (player != null) {
            ReflectionHelpers.callInstanceMethod(player, "mp_notificationListener",
                    ClassParameter.from(int.class, what), ClassParameter.from(int.class, arg2),
                    ClassParameter.from(int.class, arg3), ClassParameter.from(byte[].class, null));
        }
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
        if (state[0] <= 0 || UBICAPIs.isVideoOn(state[0])) {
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
        return state != null;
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
        try {
            java.nio.file.Files.write(java.nio.file.Paths.get(path), nativeCaptureSnapshot(instance, 0).data);
        } catch (java.io.IOException | NullPointerException e) {
            return false;
        }
        return true;
    }
}
