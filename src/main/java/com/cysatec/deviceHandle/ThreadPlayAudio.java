/*
 * Plays device audio pulled from a UBIAMediaPlayerPipeline on its own worker thread, in 30 ms
 * frames of 960-byte, 16 kHz mono PCM. start() launches runAudioLoop, which waits briefly for the
 * pipeline to buffer one frame and then dequeues one frame per tick. While talk is on, each frame
 * goes to enqueueEchoReference on deviceHandleInfo's audioReceiveLinkedList; otherwise it goes to
 * a lazily created AudioTrack unless muted. stop() ends the loop and releases the track, and
 * lifecycleLock guards worker and audioTrack.
 */
package com.cysatec.deviceHandle;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.sylato.util.LogDecoderUtils;

import com.cysatec.deviceHandle.pipeline.UBIAMediaPlayerPipeline;
import com.blankj.utilcode.util.LogUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class ThreadPlayAudio implements AutoCloseable {

    private static final int SAMPLE_RATE = 16000;
    private static final int FRAME_DURATION_MS = 30;
    /**
     * 16000 samples/s × 30 ms × 2 bytes per 16-bit sample / 1000 = 960 bytes, which is 480 samples
     * per frame.
     */
    private static final int FRAME_BYTES = SAMPLE_RATE * FRAME_DURATION_MS * 2 / 1000;
    private static final int WARMUP_MIN_BYTES = FRAME_BYTES;
    /**
     * Upper bound on the initial wait for WARMUP_MIN_BYTES of buffered audio; playback starts
     * after it even if less is buffered.
     */
    private static final long WARMUP_TIMEOUT_MS = 300L;

    private final String TAG = ThreadPlayAudio.class.getSimpleName() + "@" + Integer.toHexString(hashCode());

    private final UBIAMediaPlayerPipeline pipeline;
    private final Object lifecycleLock = new Object();

    private Thread worker;
    private volatile boolean running;
    private AudioTrack audioTrack;

    /**
     * Starts true, so nothing reaches the speaker until setMuted(false) is called; queuing of echo
     * frames while talk is on ignores this flag.
     */
    private volatile boolean muted = true;
    /**
     * Volatile and read once per frame into a local, so a concurrent setDeviceHandleInfo takes
     * effect on the next frame.
     */
    private volatile DeviceHandleInfo deviceHandleInfo;

    public ThreadPlayAudio(
            @NonNull UBIAMediaPlayerPipeline pipeline,
            @Nullable DeviceHandleInfo deviceHandleInfo
    ) {
        this.pipeline = pipeline;
        this.deviceHandleInfo = deviceHandleInfo;
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean mute) {
        this.muted = mute;
    }

    public void setDeviceHandleInfo(@Nullable DeviceHandleInfo deviceHandleInfo) {
        this.deviceHandleInfo = deviceHandleInfo;
    }


    public void start() {
        synchronized (lifecycleLock) {
            // A second start() while running does nothing; after stop() a new worker thread is
            // created.
            if (running) {
                return;
            }
            running = true;
            worker = new Thread(this::runAudioLoop, "UBIAPlaybackAudio");
            worker.start();
        }
    }

    public void stop() {
        Thread threadToJoin;
        synchronized (lifecycleLock) {
            // Clearing running under the lock lets the loop exit at its next check, and the
            // interrupt below wakes it from a sleep.
            running = false;
            threadToJoin = worker;
            worker = null;
        }
        if (threadToJoin != null) {
            threadToJoin.interrupt();
            // Skips the join when stop() runs on the worker itself, which would otherwise wait on
            // itself for the full second; in every other case the join gives up after one second.
            if (threadToJoin != Thread.currentThread()) {
                try {
                    threadToJoin.join(1000L);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        // The loop's finally also calls releaseAudioTrack; whichever call comes second finds the
        // field null and returns.
        releaseAudioTrack();
    }

    @Override
    public void close() {
        stop();
    }

    private void enqueueEchoReference(@NonNull DeviceHandleInfo deviceHandleInfo, byte[] pcmData, int length) {
        if (length < 2) {
            return;
        }
        // Converts little-endian byte pairs to samples, capped at 480 (one frame). Bytes 0x34,
        // 0x12 give 0x1234, and an odd trailing byte is dropped, so 7 bytes give 3 samples.
        int sampleCount = Math.min(length / 2, 480);
        short[] echo = new short[sampleCount];
        for (int i = 0, j = 0; i < sampleCount; i++, j += 2) {
            echo[i] = (short) ((pcmData[j] & 0xFF) | (pcmData[j + 1] << 8));
        }
        // Locks on the list itself, the same lock ThreadSendAudio.UserWriteAdoOtptFrm takes when
        // removing frames; beyond 20 frames (about 600 ms) the oldest are dropped.
        synchronized (deviceHandleInfo.getAudioReceiveLinkedList()) {
            deviceHandleInfo.getAudioReceiveLinkedList().addLast(echo);
            while (deviceHandleInfo.getAudioReceiveLinkedList().size() > 20) {
                deviceHandleInfo.getAudioReceiveLinkedList().removeFirst();
            }
        }
    }

    private void ensureAudioTrack() {
        synchronized (lifecycleLock) {
            if (audioTrack != null) {
                return;
            }
            int minBuf = AudioTrack.getMinBufferSize(
                    SAMPLE_RATE,
                    AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT
            );
            // 16000 × 2 × 120 / 1000 = 3840 bytes, used whenever it exceeds the platform minimum.
            int bufferSize = Math.max(minBuf, SAMPLE_RATE * 2 * 120 / 1000); // ~120ms
            AudioTrack created = new AudioTrack(
                    AudioManager.STREAM_MUSIC,
                    SAMPLE_RATE,
                    AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    bufferSize,
                    AudioTrack.MODE_STREAM
            );
            // A track that failed to initialize is released and audioTrack stays null, so the next
            // unmuted frame tries again.
            if (created.getState() != AudioTrack.STATE_INITIALIZED) {
                created.release();
                return;
            }
            created.play();
            audioTrack = created;
        }
    }

    private void releaseAudioTrack() {
        synchronized (lifecycleLock) {
            AudioTrack track = audioTrack;
            // The field is cleared before the track is stopped, so repeated calls are harmless; an
            // IllegalStateException from a track in the wrong state is ignored and release() still
            // runs.
            audioTrack = null;
            if (track == null) {
                return;
            }
            try {
                track.pause();
                track.flush();
                track.stop();
            } catch (IllegalStateException ignored) {
            } finally {
                track.release();
            }
        }
    }

    private void runAudioLoop() {
        ByteBuffer buffer = ByteBuffer.allocateDirect(FRAME_BYTES).order(ByteOrder.nativeOrder());
        byte[] pcm = new byte[FRAME_BYTES];
        // elapsedRealtime returns milliseconds, so startNs, frameStartNs and spentNs all hold
        // milliseconds.
        long startNs = SystemClock.elapsedRealtime();
        try {
            long deadline = startNs + WARMUP_TIMEOUT_MS;
            while (running && pipeline.isRunning()
                    && pipeline.audioBufferedBytes() < WARMUP_MIN_BYTES
                    && SystemClock.elapsedRealtime() < deadline) {
                SystemClock.sleep(5);
            }
            while (running) {
                long frameStartNs = SystemClock.elapsedRealtime();
                buffer.clear();
                int bytes = pipeline.dequeuePlaybackPCM(buffer, FRAME_BYTES);
                printFirst64Bytes(buffer);
                // An empty read waits 5 ms and retries, without the frame-pacing sleep.
                if (bytes <= 0) {
                    SystemClock.sleep(5);
                    continue;
                }
                int len = Math.min(bytes, pcm.length);
                // Position 0 and limit len are set before reading, so the copy takes the first len
                // bytes wherever dequeuePlaybackPCM left the position.
                buffer.position(0);
                buffer.limit(len);
                buffer.get(pcm, 0, len);
                DeviceHandleInfo handleInfo = deviceHandleInfo;
                if (handleInfo != null && handleInfo.isTalkOn()) {
                    enqueueEchoReference(handleInfo, pcm, len);
                } else if (!muted) {
                    ensureAudioTrack();
                    AudioTrack track = audioTrack;
                    if (track != null) {
                        track.write(pcm, 0, len);
                    }
                }
                long spentNs = SystemClock.elapsedRealtime() - frameStartNs;
                // Sleeps out the rest of the 30 ms frame: 4 ms of work gives a 26 ms sleep, and
                // work over 30 ms skips the sleep.
                long sleepMs = FRAME_DURATION_MS - spentNs;
                if (sleepMs > 0) {
                    SystemClock.sleep(sleepMs);
                }
            }
        } catch (RuntimeException e) {
            // Any RuntimeException ends the loop, and the finally still releases the track.
            LogUtils.eTag(TAG, "audio loop failed", e);
        } finally {
            releaseAudioTrack();
        }
    }

    public void printFirst64Bytes(ByteBuffer buffer) {
        if (buffer == null) {
            return;
        }
        // 构建输出字符串
        StringBuilder hexDump = new StringBuilder("获取到的音频数据前64字节: ");
        // Reads by absolute index, so the buffer position does not move; prints at most 64 bytes,
        // and fewer if the limit is smaller.
        int bytesToPrint = Math.min(64, buffer.limit());

        for (int i = 0; i < bytesToPrint; i++) {
            byte b = buffer.get(i);
            // 格式化输出（两位十六进制，负数自动转正）
            hexDump.append(String.format("%02X ", b));


        }

        LogDecoderUtils.dTag(TAG, hexDump.toString());

    }

}
