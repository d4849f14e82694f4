/*
 * Drives one AndroidUBIAMediaPlayer for a single live device, several live devices, a TF card
 * playback or a local file, turning each into a player type, a device context and a data source.
 * Callers build a pipeline through a static factory and call prepare() to create and prepare the
 * player. They then call start(), which starts the network or card source and then the player, or
 * leaves the player start to onPrepared if preparation is still running; pause(), resume(), the
 * seek methods and stop() follow. The delegate callbacks update a bitmask of playback flags and
 * forward events to the listener on the main thread. _mutex is held only for short snapshots:
 * player and P4P calls run unlocked, and each method re-checks that the player reference is
 * unchanged before committing state, so a concurrent stop() or error wins.
 */
package com.cysatec.deviceHandle.pipeline;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.sylato.UbiaApplication;
import cn.sylato.bean.EventResult;
import cn.sylato.util.LogDecoderUtils;

import com.cysatec.Device;
import com.cysatec.deviceHandle.DeviceHandleInfo;
import com.cysatec.deviceHandle.DeviceUtil;
import com.cysatec.interfaceManager.P4P_clientDownloadPercentCB_Interface_Manager;
import com.cysatec.widget.PlayerView;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.StringUtils;
import com.sylato.mediaplayer.AndroidDeviceContext;
import com.sylato.mediaplayer.AndroidUBIAMediaPlayer;
import com.sylato.mediaplayer.AndroidUBIAMediaPlayerDelegate;
import com.sylato.mediaplayer.MPMediaPlayerEvent;
import com.sylato.p4p.UBICAPIs;
import com.sylato.p4p.stP4PAVCmd;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Pipeline that drives an {@link AndroidUBIAMediaPlayer} for live, multi-live, TF card and local file playback.
 *
 * <p>Playback flag values: 1 PREPARING, 2 PREPARED, 4 STARTED, 8 PAUSED, 16 STOPPED, 32 IDLE,
 * 64 INITIALIZED, 128 COMPLETED, 256 ERRORED.</p>
 */
public final class UBIAMediaPlayerPipeline implements AndroidUBIAMediaPlayerDelegate, AutoCloseable
{
    /**
     * Fixed per pipeline. prepareMediaPlayerLocked maps Live to player type 0, TFPlayback to 1,
     * LocalPlayback to 2 and MultipleLive to 3. startSource and stopSource branch on it, and
     * seekToAlert and seekToTime reject the kinds they do not serve.
     */
    public enum UBIAMediaPlayerPipelineSourceKind
    {
        UBIAMediaPlayerPipelineSourceKindLive,
        UBIAMediaPlayerPipelineSourceKindTFPlayback,
        UBIAMediaPlayerPipelineSourceKindLocalPlayback,
        UBIAMediaPlayerPipelineSourceKindMultipleLive
    }

    /**
     * Chooses how resumeWithReason treats a saved local pause position. A successful user resume
     * forgets it. A system-interruption resume of local playback first seeks back to it.
     */
    public enum UBIAMediaPlayerPipelineResumeReason
    {
        UBIAMediaPlayerPipelineResumeReasonUser,
        UBIAMediaPlayerPipelineResumeReasonSystemInterruption
    }

    /**
     * The identity hash in the tag tells apart the log lines of several pipelines alive at once.
     */
    private final String TAG = UBIAMediaPlayerPipeline.class.getSimpleName() + "@" + Integer.toHexString(hashCode());

    /**
     * Only stored and returned through the getter and setter here; the default is AllVideos.
     */
    public enum P4PFirstFrameCallbackType
    {
        P4PFirstFrameCallbackTypeAllVideos,
        P4PFirstFrameCallbackTypeAnyVideo,
        P4PFirstFrameCallbackTypeAnyDecode,
    }

    /**
     * Passed to every setDataSource call, for both local files and TF playback.
     */
    private static final int UBIAMediaPlayerPipelineDefaultDemuxerCacheTimeMs = 2000;

    /**
     * Set once in the constructor, so it can be read without _mutex.
     */
    private final UBIAMediaPlayerPipelineSourceKind _sourceKind;
    /**
     * Guards the player reference, the running and paused flags, the playback flags, the local
     * pause bookkeeping, device and playbackAlert. The player is never called while this is held
     * except during prepare, so callbacks that lock it do not wait on long player work.
     */
    private final ReentrantLock _mutex = new ReentrantLock();
    /**
     * Serializes startSource and stopSource so start-video and stop-video requests for the same
     * devices do not interleave. When both locks are held, this one is taken first and _mutex
     * second.
     */
    private final ReentrantLock _sourceOperationMutex = new ReentrantLock();
    /**
     * Copied in the constructor, so later changes to the caller's list do not reach the pipeline;
     * entry i supplies surface i and stream index i to the player.
     */
    private final List<PlayerView> renderViews;
    private final List<Device> multipleLiveDevices;
    /**
     * Used by notifyListener so every listener callback runs on the main thread, in posting order.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * The active device. In multi-live mode it is the active audio device, and
     * updateActiveAudioDevice can replace it while playing.
     */
    private Device device;
    private String localFilePath;
    private int localSensorCount;
    /**
     * The TF event that supplies the data source start time in prepare, the stream index of the
     * device context and the time of the start and seek commands; seekToAlert replaces it.
     */
    private EventResult playbackAlert;
    /**
     * Volatile because notifyListener reads it without _mutex from player callback threads.
     */
    private volatile MediaPlayerPipelineListener listener;
    private AndroidUBIAMediaPlayer mediaPlayer;

    /**
     * True from a successful start() until stop, stopSourceKeepingLastFrame, a failed start or
     * resume, or a fatal error; most public calls do nothing while it is false.
     */
    private boolean _isRunningValue;
    /**
     * Set by pause() even when the player was not STARTED, which stops onPrepared from starting
     * the player on its own.
     */
    private boolean _isPausedValue;
    /**
     * Starts at 32 (IDLE). Written from the 301 state callback, reset by stop, and adjusted by
     * start, pause, resume and the error and completion callbacks.
     */
    private int _mediaPlayerPlaybackFlags = 32;
    /**
     * True while the seek issued by an interruption resume is outstanding; onSeekComplete clears
     * it and skips the SeekComplete event for that seek.
     */
    private boolean _localResumeSeekPending;
    /**
     * Together with _localPausePositionMs, holds the last rendered video clock in ms saved by a
     * successful local pause.
     */
    private boolean _hasLocalPausePosition;
    private int _localPausePositionMs;
    /**
     * Reset to false by startSource for local files and read and cleared by stopSource, which logs
     * it.
     */
    private boolean _localFileOpened;
    /**
     * Copied by startSource and passed to startLiveDevice for the live source.
     */
    private boolean reconnectByForce;
    /**
     * Passed by stopSource to stopLiveDevice for the single live source; multi-live stops always
     * pass false.
     */
    private boolean closeClientOnStop;
    private P4PFirstFrameCallbackType firstFrameCallbackType = P4PFirstFrameCallbackType.P4PFirstFrameCallbackTypeAllVideos;
    /**
     * Enables the AOV stream remapping in effectiveLiveStreamIndexForRequestedIndex.
     */
    private boolean apModelLive;

    /**
     * A single live device with no alert or file; startSource starts video on this device only.
     */
    public static UBIAMediaPlayerPipeline livePipelineWithDevice(@NonNull Device device,
                                                                 @Nullable List<PlayerView> renderViews)
    {
        return new UBIAMediaPlayerPipeline(UBIAMediaPlayerPipelineSourceKind.UBIAMediaPlayerPipelineSourceKindLive,
                                           device,
                                           null,
                                           null,
                                           0,
                                           null,
                                           renderViews);
    }

    /**
     * Multi-live pipeline; when no active audio device is given, the first device of the list is used.
     */
    public static UBIAMediaPlayerPipeline multipleLivePipelineWithDevices(@NonNull List<Device> devices,
                                                                          @Nullable Device activeAudioDevice,
                                                                          @Nullable List<PlayerView> renderViews)
    {
        // With no audio device and an empty list, the active device is null, and prepare() then
        // returns false because activeDeviceLocked finds nothing either.
        Device active = activeAudioDevice != null ? activeAudioDevice : (devices.isEmpty() ? null : devices.get(0));
        return new UBIAMediaPlayerPipeline(UBIAMediaPlayerPipelineSourceKind.UBIAMediaPlayerPipelineSourceKindMultipleLive,
                                           active,
                                           null,
                                           null,
                                           0,
                                           devices,
                                           renderViews);
    }

    /**
     * The device is optional here, but prepare() and startSource both need an active device, so a
     * null device gives a pipeline that cannot start.
     */
    public static UBIAMediaPlayerPipeline localPlaybackPipelineWithFilePath(@NonNull String filePath,
                                                                            int sensorCount,
                                                                            @Nullable Device deviceHandle,
                                                                             @Nullable List<PlayerView> renderViews)
    {
        return new UBIAMediaPlayerPipeline(UBIAMediaPlayerPipelineSourceKind.UBIAMediaPlayerPipelineSourceKindLocalPlayback,
                                           deviceHandle,
                                           null,
                                           filePath,
                                           sensorCount,
                                           null,
                                           renderViews);
    }

    /**
     * A null alert means prepare sets no data source, and the stream index falls back to 0.
     */
    public static UBIAMediaPlayerPipeline tfPlaybackPipelineWithDevice(@NonNull Device device,
                                                                       @Nullable EventResult playbackAlert,
                                                                       @Nullable List<PlayerView> renderViews)
    {
        return new UBIAMediaPlayerPipeline(UBIAMediaPlayerPipelineSourceKind.UBIAMediaPlayerPipelineSourceKindTFPlayback,
                                           device,
                                           playbackAlert,
                                           null,
                                           0,
                                           null,
                                           renderViews);
    }

    /**
     * All factories funnel here. Unused arguments are null or 0 for the source kind, and both
     * lists are copied into the pipeline.
     */
    private UBIAMediaPlayerPipeline(@NonNull UBIAMediaPlayerPipelineSourceKind sourceKind,
                                    @Nullable Device device,
                                    @Nullable EventResult playbackAlert,
                                    @Nullable String localFilePath,
                                    int localSensorCount,
                                    @Nullable List<Device> multipleLiveDevices,
                                    @Nullable List<PlayerView> renderViews)
    {
        _sourceKind = sourceKind;
        this.device = device;
        this.playbackAlert = playbackAlert;
        this.localFilePath = localFilePath;
        this.localSensorCount = localSensorCount;
        this.multipleLiveDevices = multipleLiveDevices == null ? Collections.emptyList() : new ArrayList<>(multipleLiveDevices);
        this.renderViews = renderViews == null ? Collections.emptyList() : new ArrayList<>(renderViews);
    }

    /**
     * Events already posted for the previous listener are dropped, because the runnable posted by
     * notifyListener compares against the current listener.
     */
    public void setListener(@Nullable MediaPlayerPipelineListener listener)
    {
        this.listener = listener;
    }

    @Nullable
    public MediaPlayerPipelineListener getListener()
    {
        return listener;
    }

    /**
     * Locks _mutex around activeDeviceLocked. ReentrantLock allows this even when the caller
     * already holds _mutex, as switchVideoStreamIndex does through
     * effectiveLiveStreamIndexForRequestedIndex.
     */
    @Nullable
    private Device getActiveDevice()
    {
        _mutex.lock();
        try
        {
            return activeDeviceLocked();
        }
        finally
        {
            _mutex.unlock();
        }
    }

    /**
     * Caller holds _mutex. Prefers the explicit device and falls back to the first multi-live
     * device, or null when both are absent.
     */
    @Nullable
    private Device activeDeviceLocked()
    {
        if (this.device != null)
        {
            return this.device;
        }

        return multipleLiveDevices.isEmpty() ? null : multipleLiveDevices.get(0);
    }

    /**
     * Returns a snapshot; stop() may clear the field and release the player right after this
     * returns.
     */
    @Nullable
    private AndroidUBIAMediaPlayer getMediaPlayer()
    {
        _mutex.lock();
        try
        {
            return mediaPlayer;
        }
        finally
        {
            _mutex.unlock();
        }
    }

    /**
     * Read without _mutex, so it can lag a concurrent updateActiveAudioDevice.
     */
    @Nullable
    public Device getDevice()
    {
        return device;
    }

    @NonNull
    public List<PlayerView> getRenderViews()
    {
        // A read-only view over the pipeline's own copy.
        return Collections.unmodifiableList(renderViews);
    }

    public boolean isCloseClientOnStop()
    {
        return closeClientOnStop;
    }

    public void setCloseClientOnStop(boolean closeClientOnStop)
    {
        this.closeClientOnStop = closeClientOnStop;
    }

    public boolean isReconnectByForce()
    {
        return reconnectByForce;
    }

    public void setReconnectByForce(boolean reconnectByForce)
    {
        this.reconnectByForce = reconnectByForce;
    }

    public boolean isApModelLive()
    {
        return apModelLive;
    }

    public void setApModelLive(boolean apModelLive)
    {
        this.apModelLive = apModelLive;
    }

    @NonNull
    public P4PFirstFrameCallbackType getFirstFrameCallbackType()
    {
        return firstFrameCallbackType;
    }

    public void setFirstFrameCallbackType(@NonNull P4PFirstFrameCallbackType firstFrameCallbackType)
    {
        this.firstFrameCallbackType = firstFrameCallbackType;
    }

    /**
     * The flag is only read under _mutex, so the value matches the last committed state
     * transition.
     */
    public boolean isRunning()
    {
        _mutex.lock();
        boolean running = _isRunningValue;
        _mutex.unlock();
        return running;
    }

    public boolean isPaused()
    {
        _mutex.lock();
        boolean paused = _isPausedValue;
        _mutex.unlock();
        return paused;
    }

    public boolean isRecording()
    {
        AndroidUBIAMediaPlayer player = getMediaPlayer();
        // False when there is no player, including after stop().
        return player != null && player.isRecording();
    }

    /**
     * Next request sequence, wrapping back to 1 once the sequence reaches 127 or is negative.
     */
    private static short nextPlaybackSequence(short sequence)
    {
        // Examples: 5 gives 6, 126 gives 127, 127 gives 1, 0 gives 1 and -4 gives 1, so results
        // stay within 1..127.
        int next = (sequence >= 0x7F || sequence < 0 ? 0 : sequence) + 1;
        return (short) next;
    }

    /**
     * A nonzero flag matches only when all of its bits are set; a zero flag matches only when
     * flags is zero. Returns the running mask of known flags, so the caller can list leftover bits
     * as unknown.
     */
    private static int appendPlaybackState(@NonNull StringBuilder builder, int flags, int flag, @NonNull String name, int knownFlags)
    {
        if (flag == 0 && flags == 0 || flag != 0 && (flags & flag) == flag)
        {
            appendStateName(builder, name);
        }
        return knownFlags | flag;
    }

    /**
     * Separates names with '|' after the first one.
     */
    private static void appendStateName(@NonNull StringBuilder builder, @NonNull String name)
    {
        if (builder.length() > 0)
        {
            builder.append('|');
        }
        builder.append(name);
    }

    @NonNull
    private static String playbackStateFlagsToString(int flags)
    {
        // Example: 6 gives "PREPARED|STARTED(6)", 0 gives "NONE(0)", and 4100 gives
        // "STARTED|UNKNOWN(4096)(4100)", because the twelve listed bits cover 4095.
        StringBuilder builder = new StringBuilder();
        int knownFlags = 0;
        knownFlags = appendPlaybackState(builder, flags, 1, "PREPARING", knownFlags);
        knownFlags = appendPlaybackState(builder, flags, 2, "PREPARED", knownFlags);
        knownFlags = appendPlaybackState(builder, flags, 4, "STARTED", knownFlags);
        knownFlags = appendPlaybackState(builder, flags, 8, "PAUSED", knownFlags);
        knownFlags = appendPlaybackState(builder, flags, 16, "STOPPED", knownFlags);
        knownFlags = appendPlaybackState(builder, flags, 32, "IDLE", knownFlags);
        knownFlags = appendPlaybackState(builder, flags, 64, "INITIALIZED", knownFlags);
        knownFlags = appendPlaybackState(builder, flags, 128, "COMPLETED", knownFlags);
        knownFlags = appendPlaybackState(builder, flags, 256, "ERRORED", knownFlags);
        knownFlags = appendPlaybackState(builder, flags, 512, "SWITCHBASELINEPTS", knownFlags);
        knownFlags = appendPlaybackState(builder, flags, 1024, "STOPPING", knownFlags);
        knownFlags = appendPlaybackState(builder, flags, 2048, "SEEKING", knownFlags);
        int unknownFlags = ~knownFlags & flags;
        if (unknownFlags != 0)
        {
            appendStateName(builder, "UNKNOWN(" + unknownFlags + ")");
        }
        if (builder.length() == 0)
        {
            builder.append("NONE");
        }
        return builder.append('(').append(flags).append(')').toString();
    }

    private static boolean supportsMultiDownload(@Nullable Device device)
    {
        // True means the device has a data channel; the TF pause, resume, seek, start and stop
        // commands are then skipped and the player handles the source.
        return device != null && device.deviceInfo != null && device.deviceInfo.isSupportDataChannel;
    }

    @NonNull
    private AndroidDeviceContext mediaPlayerDeviceContextLocked()
    {
        // Filled from the active device at call time. With no device the context keeps its
        // defaults, and callers re-run this after device or stream changes so the player sees
        // fresh values.
        AndroidDeviceContext context = new AndroidDeviceContext();
        Device activeDevice = activeDeviceLocked();
        if (activeDevice == null)
        {
            return context;
        }

        DeviceHandleInfo deviceHandleInfo = activeDevice.deviceHandleInfo;
        // sid is 0 when the device has no handle info. The channel is always 0.
        context.sid = deviceHandleInfo == null ? 0 : activeDevice.getSid();
        context.channel = 0;
        // TF playback takes the stream from the alert (2 for super HD, else 0); the other kinds
        // take the device's stored stream index, or 0 without device info.
        context.streamIndex = this._sourceKind == UBIAMediaPlayerPipelineSourceKind.UBIAMediaPlayerPipelineSourceKindTFPlayback
                              ? playbackStreamIndex(playbackAlert)
                              : activeDevice.deviceInfo == null ? 0 : activeDevice.deviceInfo.getStreamIndex();
        context.modelType = activeDevice.deviceInfo == null ? 0 : activeDevice.deviceInfo.deviceType;
        context.vrExtType = activeDevice.deviceInfo == null ? 0 : activeDevice.deviceInfo.vrexttype;
        context.videoTypeH265 = deviceHandleInfo != null && deviceHandleInfo.isVideoTypeH265();
        context.supportFullRecord = DeviceUtil.isTimeline(activeDevice.deviceInfo);
        context.supportMultiDownload = supportsMultiDownload(activeDevice);
        context.uid = activeDevice.getUid();

        return context;
    }

    private void notifyListener(@NonNull MediaPlayerPipelineEvent event,
                                int intValue,
                                int secondaryIntValue,
                                @Nullable Map<String, Object> info)
    {
        // The listener is read once, so a concurrent setListener cannot switch it between the null
        // check and the post.
        MediaPlayerPipelineListener currentListener = this.listener;
        if (currentListener == null)
        {
            return;
        }

        // The info map is copied before posting, so the caller can reuse or change its map and the
        // listener gets a read-only snapshot.
        Map<String, Object> callbackInfo = info == null ? null : Collections.unmodifiableMap(new HashMap<>(info));

        mMainHandler.post(() ->
                          {
                              // The event is dropped if the listener was replaced or cleared by
                              // close() before the main thread ran it.
                              if (this.listener == currentListener)
                              {
                                  currentListener.onMediaEvent(event,
                                                               intValue,
                                                               secondaryIntValue,
                                                               callbackInfo);
                              }
                          });
    }

    private String currentAndroidLogDirectory()
    {
        // Uses the app-specific external "mediaplayer-log" directory and tries to create it; the
        // absolute path is returned either way and handed to the player at initialization.
        File logDirectory = UbiaApplication.context.getExternalFilesDir("mediaplayer-log");
        if (!logDirectory.isDirectory() && !logDirectory.mkdirs() || !logDirectory.isDirectory())
        {
            return logDirectory.getAbsolutePath();
        }

        return logDirectory.getAbsolutePath();
    }

    /**
     * Picks the decoder by file extension, ignoring case: "CLIP.H265" uses the H.265 decoder and
     * any other extension returns null. It needs a prepared player, so it returns null before
     * prepare() or after stop().
     */
    @Nullable
    public Bitmap decodeIFrameFileAtPath(@Nullable String filePath)
    {
        if (filePath == null)
        {
            return null;
        }
        AndroidUBIAMediaPlayer mediaPlayer = this.getMediaPlayer();
        if (mediaPlayer == null)
        {
            return null;
        }

        String lowercasePath = filePath.toLowerCase(Locale.US);
        if (lowercasePath.endsWith(".h265"))
        {
            return mediaPlayer.decodeH265IFrameFileAtPath(filePath);
        }

        if (lowercasePath.endsWith(".h264"))
        {
            return mediaPlayer.decodeH264IFrameFileAtPath(filePath);
        }

        return null;
    }

    /**
     * Creates and prepares the media player. Call {@link #start()} to begin playback.
     */
    public boolean prepare()
    {
        LogUtils.dTag(TAG, "prepare() begin sourceKind=" + _sourceKind + " renderCount=" + renderViews.size());
        _mutex.lock();
        try
        {
            // The whole build runs under _mutex, so a concurrent start() waits until the player
            // reference and its first flags are published.
            return prepareMediaPlayerLocked();
        }
        finally
        {
            _mutex.unlock();
        }
    }

    @Override
    public void close()
    {
        // stop() runs first, so events posted while shutting down still see the listener; clearing
        // it afterwards drops any that have not run yet.
        stop();
        listener = null;
    }

    /**
     * Returns false without side effects when a player already exists, so calling prepare() twice
     * without stop() does not replace the player. It also returns false when there is no active
     * device.
     */
    private boolean prepareMediaPlayerLocked()
    {
        LogUtils.dTag(TAG, "prepareMediaPlayerLocked() begin");
        if (mediaPlayer != null)
        {
            LogUtils.dTag(TAG, "prepareMediaPlayerLocked() skipped existing player _mediaPlayerPlaybackFlags=" + playbackStateFlagsToString(_mediaPlayerPlaybackFlags));

            return false;
        }

        Device activeDevice = activeDeviceLocked();

        if (activeDevice == null)
        {
            LogUtils.eTag(TAG, "prepareMediaPlayerLocked: no active device");

            return false;
        }

        AndroidUBIAMediaPlayer player = new AndroidUBIAMediaPlayer();

        // The delegate is set before prepare, so onPrepared and the state callbacks reach this
        // pipeline.
        player.setDelegate(this);
        // Player type per source: Live 0, TFPlayback 1, LocalPlayback 2, MultipleLive 3.
        int playerType = 0;
        switch (_sourceKind)
        {
            case UBIAMediaPlayerPipelineSourceKindLive:
                playerType = 0;
                break;
            case UBIAMediaPlayerPipelineSourceKindMultipleLive:
                playerType = 3;
                break;
            case UBIAMediaPlayerPipelineSourceKindLocalPlayback:
                playerType = 2;
                break;
            case UBIAMediaPlayerPipelineSourceKindTFPlayback:
                playerType = 1;
                break;
        }

        player.initializeWithOptions(1,
                                     playerType,
                                     mediaPlayerDeviceContextLocked(),
                                     currentAndroidLogDirectory());
        // A local source needs a non-empty path. TF playback uses the alert's start time as a
        // decimal unsigned value: a raw -1 from getStTime becomes "4294967295".
        if (_sourceKind == UBIAMediaPlayerPipelineSourceKind.UBIAMediaPlayerPipelineSourceKindLocalPlayback && !StringUtils.isEmpty(localFilePath))
        {
            player.setDataSource(localFilePath, UBIAMediaPlayerPipelineDefaultDemuxerCacheTimeMs);
        }
        else if (_sourceKind == UBIAMediaPlayerPipelineSourceKind.UBIAMediaPlayerPipelineSourceKindTFPlayback)
        {
            if (playbackAlert != null)
            {
                player.setDataSource(String.valueOf(Integer.toUnsignedLong(playbackAlert.getStTime())), UBIAMediaPlayerPipelineDefaultDemuxerCacheTimeMs);
            }
        }
        // Splicing is enabled only for a linked two-camera device held in device; the multi-live
        // fallback device is not consulted.
        player.setSplicingEnabled(renderViewsHaveSplicingMode());
        player.setVerboseLogEnabled(LogDecoderUtils.isLoggingEnabled());
        // The two arrays are parallel; a render view whose surface is missing or invalid
        // contributes a null display.
        player.setDisplayForStreams(renderTargetsFromRenderViews(), streamIndexesFromRenderViews());

        boolean success = player.prepare();
        // The reference is stored even when prepare fails, so the stop() below can stop and
        // release the player.
        this.mediaPlayer = player;
        // 1 (PREPARING) on success, so a later start() waits for onPrepared; 256 (ERRORED) on
        // failure.
        this._mediaPlayerPlaybackFlags = success ? 1 : 256;
        LogUtils.dTag(TAG, "prepareMediaPlayerLocked() end result=" + success + " sourceKind=" + _sourceKind + " mediaSourceType=" + playerType + " renderCount=" + renderViews.size());

        if (!success)
        {
            LogUtils.eTag(TAG, "prepareMediaPlayerLocked: prepare failed");
            // stop() re-enters _mutex, which ReentrantLock allows. It clears the reference, resets
            // the flags to IDLE and releases the player, so prepare() may be tried again.
            stop();
        }

        return success;
    }

    private boolean renderViewsHaveSplicingMode()
    {
        Device currentDevice = this.device;
        return currentDevice != null && currentDevice.deviceInfo != null && DeviceUtil.is2CameraLinked(currentDevice.deviceInfo);
    }

    private int[] streamIndexesFromRenderViews()
    {
        int[] streamIndexes = new int[renderViews.size()];

        for (int index = 0; index < renderViews.size(); ++index)
        {
            streamIndexes[index] = renderViews.get(index).getViewId();
        }

        return streamIndexes;
    }

    private Surface[] renderTargetsFromRenderViews()
    {
        Surface[] displays = new Surface[renderViews.size()];
        for (int index = 0; index < renderViews.size(); ++index)
        {
            Surface surface = renderViews.get(index).getSurface();
            displays[index] = (surface != null && surface.isValid()) ? surface : null;
        }

        return displays;
    }

    /**
     * Starts the source and, if the player is already prepared, the player. Requires a prior {@link #prepare()}.
     */
    public boolean start()
    {
        _mutex.lock();
        AndroidUBIAMediaPlayer currentMediaPlayer;
        AndroidDeviceContext currentDeviceContext;
        boolean playerAlreadyPrepared;

        try
        {
            // Idempotent: a second start() while running reports success and changes nothing.
            if (_isRunningValue)
            {
                LogUtils.dTag(TAG, "start() skipped already running _mediaPlayerPlaybackFlags=" + playbackStateFlagsToString(_mediaPlayerPlaybackFlags));
                return true;
            }
            currentMediaPlayer = mediaPlayer;
            if (currentMediaPlayer == null)
            {
                LogUtils.eTag(TAG, "start() rejected no media player sourceKind=" + _sourceKind);
                return false;
            }

            currentDeviceContext = mediaPlayerDeviceContextLocked();
            // Collapses the flags to exactly PREPARED if onPrepared already arrived, otherwise to
            // PREPARING. Any other bits are dropped.
            playerAlreadyPrepared = (_mediaPlayerPlaybackFlags & 2) != 0;
            _mediaPlayerPlaybackFlags = playerAlreadyPrepared ? 2 : 1;
            // Running is set before the source starts, so an onPrepared that arrives during
            // startSource finds running and PREPARING and starts the player itself.
            _isRunningValue = true;
            _isPausedValue = false;
        }
        finally
        {
            _mutex.unlock();
        }

        // The context is pushed outside the lock because it is a player call.
        currentMediaPlayer.updateDeviceContextWithDevice(currentDeviceContext);
        LogUtils.dTag(TAG, "start() startSource() begin sourceKind=" + _sourceKind + " playerAlreadyPrepared=" + playerAlreadyPrepared);
        // startSource takes both locks itself, so it must run with _mutex released.
        boolean sourceStarted = startSource();
        LogUtils.dTag(TAG, "start() startSource() end result=" + sourceStarted + " sourceKind=" + _sourceKind);
        if (!sourceStarted)
        {
            boolean playerClearedAfterFailure = false;
            _mutex.lock();
            // Only the player this call began with is reset. If stop() or an error replaced or
            // cleared it during startSource, that later state is left alone.
            if (mediaPlayer == currentMediaPlayer)
            {
                // 32 is IDLE. The player is stopped but not released; releasing still happens in
                // stop().
                _mediaPlayerPlaybackFlags = 32;
                _isRunningValue = false;
                _isPausedValue = false;
                playerClearedAfterFailure = true;
            }
            _mutex.unlock();

            if (playerClearedAfterFailure)
            {
                currentMediaPlayer.stop();
            }

            return false;
        }

        boolean deviceStartSuccess = false;
        boolean startStaleTFPlayer = false;
        boolean shouldStartPreparedPlayer = false;

        _mutex.lock();
        // Re-checked because stop(), an error or stopSourceKeepingLastFrame may have run while the
        // source was starting.
        if (mediaPlayer == currentMediaPlayer && _isRunningValue)
        {
            deviceStartSuccess = true;
            // Running is already known true in this branch, so the context is always rebuilt,
            // picking up device changes made during startSource.
            currentDeviceContext = _isRunningValue
                                   ? mediaPlayerDeviceContextLocked()
                                   : null;
            // For TF playback the player's own state may still show PREPARING (bit 1); the player
            // is then started here without waiting for onPrepared.
            startStaleTFPlayer = !_isPausedValue
                                 && this._sourceKind == UBIAMediaPlayerPipelineSourceKind.UBIAMediaPlayerPipelineSourceKindTFPlayback
                                 && (currentMediaPlayer.currentPlaybackState() & 1) != 0;
            // When PREPARED was already seen the player starts here. When only PREPARING is set,
            // start() returns true and onPrepared starts the player later. A pause() during
            // startSource suppresses both.
            shouldStartPreparedPlayer = !_isPausedValue
                                        && ((_mediaPlayerPlaybackFlags & 2) != 0
                                            || startStaleTFPlayer);
        }

        _mutex.unlock();

        if (!deviceStartSuccess)
        {
            return false;
        }

        currentMediaPlayer.updateDeviceContextWithDevice(currentDeviceContext);
        LogUtils.dTag(TAG, "start() shouldStartPreparingTFPlayer=" + startStaleTFPlayer + " shouldStartPreparedPlayer=" + shouldStartPreparedPlayer);

        if (shouldStartPreparedPlayer)
        {
            LogUtils.dTag(TAG, "start() player.start() call sourceKind=" + _sourceKind);
            boolean playerStarted = currentMediaPlayer.start();
            LogUtils.dTag(TAG, "start() player.start() result=" + playerStarted + " sourceKind=" + _sourceKind);
            boolean playerClearedAfterFailure = false;

            _mutex.lock();
            // Again only committed for the same, still-running player; on success the bits 0x8b
            // are swapped for STARTED, so 2 becomes 4.
            if (mediaPlayer == currentMediaPlayer && _isRunningValue)
            {
                if (!playerStarted)
                {
                    _mediaPlayerPlaybackFlags = 256;
                    _isRunningValue = false;
                    _isPausedValue = false;
                    playerClearedAfterFailure = true;
                }
                else
                {
                    // clear PREPARING, PREPARED, PAUSED and COMPLETED, set STARTED
                    _mediaPlayerPlaybackFlags &= ~0x8b;
                    _mediaPlayerPlaybackFlags |= 4;
                }
            }
            _mutex.unlock();

            if (playerClearedAfterFailure)
            {
                // On player start failure the source is stopped first and then the player, and the
                // flags stay ERRORED until stop() resets them.
                stopSource();
                currentMediaPlayer.stop();
                return false;
            }
        }

        // True also covers a player start that is deferred to onPrepared.
        return true;
    }

    /**
     * Does nothing unless running. Pauses the player only if it is STARTED, sends TF command 0
     * when the device lacks a data channel, and for local files records the last rendered video
     * clock so an interruption resume can seek back.
     */
    public void pause()
    {
        boolean pauseSource = false;
        boolean shouldPausePlayer = false;
        boolean pauseDecoderClock = false;
        AndroidUBIAMediaPlayer currentMediaPlayer;

        _mutex.lock();
        if (_isRunningValue)
        {
            currentMediaPlayer = mediaPlayer;
            Device activeDevice = activeDeviceLocked();
            // The paused flag is set even when the player is not STARTED, so a pending onPrepared
            // marks PREPARED instead of starting, and resume() then starts the player.
            shouldPausePlayer = (_mediaPlayerPlaybackFlags & 4) != 0;
            pauseSource = this._sourceKind == UBIAMediaPlayerPipelineSourceKind.UBIAMediaPlayerPipelineSourceKindTFPlayback && !supportsMultiDownload(activeDevice);
            pauseDecoderClock = this._sourceKind == UBIAMediaPlayerPipelineSourceKind.UBIAMediaPlayerPipelineSourceKindLocalPlayback;
            _isPausedValue = true;
        }
        else
        {
            LogUtils.dTag(TAG,
                          "pause() skipped not running sourceKind=" + _sourceKind + " _mediaPlayerPlaybackFlags=" +
                          playbackStateFlagsToString(_mediaPlayerPlaybackFlags));
            _mutex.unlock();
            return;
        }
        _mutex.unlock();

        int localPausedPositionMs = 0;
        if (pauseDecoderClock && currentMediaPlayer != null)
        {
            // Read before pausing, so the saved position is the frame still on screen.
            long currentPositionMs = currentMediaPlayer.lastRenderedVideoClockMs();
            // A negative clock or one above Integer.MAX_VALUE leaves the saved position at 0.
            if (currentPositionMs >= 0 && currentPositionMs <= Integer.MAX_VALUE)
            {
                localPausedPositionMs = (int) currentPositionMs;
            }
        }

        boolean paused = false;
        if (shouldPausePlayer && currentMediaPlayer != null)
        {
            paused = currentMediaPlayer.pause();
        }

        if (pauseSource)
        {
            // Sent after the player pause so the device stops streaming once the player has
            // stopped consuming.
            sendTFAVCtrl(0, null, false);
        }

        LogUtils.dTag(TAG,
                      "pause() pauseResult=" + paused + " shouldPausePlayer=" + shouldPausePlayer + " shouldPauseSource=" +
                      pauseSource + " localPausePositionMs=" + localPausedPositionMs);

        _mutex.lock();
        try
        {
            if (mediaPlayer == currentMediaPlayer && _isRunningValue)
            {
                // Bits 0x84 are swapped for PAUSED, so STARTED (4) becomes 8; a refused or skipped
                // pause leaves the flags as they were.
                if (shouldPausePlayer && paused)
                {
                    // clear STARTED and COMPLETED, set PAUSED
                    _mediaPlayerPlaybackFlags &= ~0x84;
                    _mediaPlayerPlaybackFlags |= 8;
                }
            }

            // The position is kept only when the player pause succeeded; clearing the pending flag
            // allows one new resume seek.
            if (pauseDecoderClock && paused)
            {
                _localPausePositionMs = localPausedPositionMs;
                _hasLocalPausePosition = true;
                _localResumeSeekPending = false;
            }
        }
        finally
        {
            _mutex.unlock();
        }
    }

    /**
     * A resume made by the user. On success it forgets any saved local pause position.
     */
    public void resume()
    {
        resumeWithReason(UBIAMediaPlayerPipelineResumeReason.UBIAMediaPlayerPipelineResumeReasonUser);
    }

    /**
     * A resume after a system interruption. Local playback with a saved pause position seeks back
     * to it before playing.
     */
    public void resumeAfterPlaybackInterruption()
    {
        resumeWithReason(UBIAMediaPlayerPipelineResumeReason.UBIAMediaPlayerPipelineResumeReasonSystemInterruption);
    }

    /**
     * Snapshots under _mutex, then seeks, starts or resumes the player unlocked, commits the
     * outcome if the player is unchanged, and finally tells a TF device to resume. A failure marks
     * the pipeline ERRORED and stops the source and the player.
     */
    private void resumeWithReason(UBIAMediaPlayerPipelineResumeReason reason)
    {
        boolean shouldResumePlayer = false;
        boolean shouldResumeSource = false;
        boolean shouldStartPlayer = false;

        AndroidUBIAMediaPlayer currentMediaPlayer;
        _mutex.lock();
        boolean shouldResumeLocalSource = false;
        long localResumeSeekTimeSec = 0;
        try
        {
            if (!_isRunningValue)
            {
                LogUtils.dTag(TAG,
                              "resumeWithReason() skipped not running reason=" + reason + " sourceKind=" + _sourceKind +
                              " _mediaPlayerPlaybackFlags=" + playbackStateFlagsToString(_mediaPlayerPlaybackFlags));
                return;
            }
            currentMediaPlayer = mediaPlayer;
            Device currentDevice = this.device;
            // Uses device directly, not the multi-live fallback.
            shouldResumeSource = this._sourceKind == UBIAMediaPlayerPipelineSourceKind.UBIAMediaPlayerPipelineSourceKindTFPlayback && !supportsMultiDownload(currentDevice);

            // Taken at most once per saved position: the pending flag blocks a second seek while
            // the first is outstanding.
            if (reason == UBIAMediaPlayerPipelineResumeReason.UBIAMediaPlayerPipelineResumeReasonSystemInterruption &&
                this._sourceKind == UBIAMediaPlayerPipelineSourceKind.UBIAMediaPlayerPipelineSourceKindLocalPlayback &&
                _hasLocalPausePosition && !_localResumeSeekPending)
            {
                // Example: a pause at 12499 ms seeks to 12 s and one at 12500 ms to 13 s.
                shouldResumeLocalSource = true;
                // round the pause position to whole seconds
                localResumeSeekTimeSec = (_localPausePositionMs + 500L) / 1000L;
                _localResumeSeekPending = true;
            }

            // PREPARED means onPrepared arrived while paused, so the player is started. PAUSED
            // means it is resumed. Otherwise there is nothing to do.
            if ((_mediaPlayerPlaybackFlags & 2) != 0)
            {
                shouldStartPlayer = true;
            }
            else if ((_mediaPlayerPlaybackFlags & 8) != 0)
            {
                shouldResumePlayer = true;
            }
        }
        finally
        {
            _mutex.unlock();
        }

        boolean resumeResult = false;
        if (shouldResumeLocalSource)
        {
            resumeResult = currentMediaPlayer != null && currentMediaPlayer.seekToTime(localResumeSeekTimeSec);
            LogUtils.dTag(TAG,
                          "resumeWithReason() local seek seekResult=" + resumeResult + " localResumeSeekTimeSec=" + localResumeSeekTimeSec +
                          " reason=" + reason);
            // An accepted seek returns here with paused still set. onSeekComplete then clears the
            // pending seek and calls resume(), which finishes the resume as a user resume.
            if (resumeResult)
            {
                return;
            }

            _mutex.lock();
            try
            {
                // A refused seek forgets the saved position, and the code falls through to a plain
                // player start or resume.
                if (mediaPlayer == currentMediaPlayer)
                {
                    _localResumeSeekPending = false;
                    _hasLocalPausePosition = false;
                }
            }
            finally
            {
                _mutex.unlock();
            }
        }

        if (shouldStartPlayer)
        {
            resumeResult = currentMediaPlayer != null && currentMediaPlayer.start();
        }
        else if (shouldResumePlayer)
        {
            resumeResult = currentMediaPlayer != null && currentMediaPlayer.resume();
        }
        else
        {
            // Nothing to start or resume counts as success, so the paused flag is still cleared
            // below.
            resumeResult = true;
        }

        LogUtils.dTag(TAG,
                      "resumeWithReason() playerResult=" + resumeResult + " shouldStartPlayer=" + shouldStartPlayer + " shouldResumePlayer=" + shouldResumePlayer +
                      " shouldResumeSource=" + shouldResumeSource + " reason=" + reason);

        boolean playerClearedAfterFailure = false;

        _mutex.lock();
        try
        {
            if (mediaPlayer == currentMediaPlayer && _isRunningValue)
            {
                // Failure marks ERRORED and stops running. Success swaps bits 0x8a for STARTED, so
                // 8 (PAUSED) becomes 4.
                if (!resumeResult)
                {
                    _mediaPlayerPlaybackFlags = 256;
                    _isRunningValue = false;
                    _isPausedValue = false;
                    playerClearedAfterFailure = true;
                }
                else
                {
                    // clear PREPARED, PAUSED and COMPLETED, set STARTED
                    _mediaPlayerPlaybackFlags &= ~0x8a;
                    _mediaPlayerPlaybackFlags |= 4;
                    // Only a user resume drops the saved position; an interruption resume keeps
                    // it.
                    if (reason == UBIAMediaPlayerPipelineResumeReason.UBIAMediaPlayerPipelineResumeReasonUser)
                    {
                        _hasLocalPausePosition = false;
                    }
                }
            }
            // The paused flag is cleared on any non-failing path, even when the player was
            // replaced meanwhile.
            if (!playerClearedAfterFailure)
            {
                _isPausedValue = false;
            }
        }
        finally
        {
            _mutex.unlock();
        }

        if (playerClearedAfterFailure)
        {
            // The source is stopped before the player; releasing the player is left to stop().
            stopSource();
            if (currentMediaPlayer != null)
            {
                currentMediaPlayer.stop();
            }
            return;
        }

        // TF command 1 goes out only after the player is playing again, and only for devices
        // without a data channel.
        if (shouldResumeSource)
        {
            sendTFAVCtrl(1, null, false);
        }
    }

    /**
     * TF only. The alert is stored even without a player, so a later prepare() uses its start time
     * as the data source and its file type for the stream index.
     */
    public void seekToAlert(@NonNull EventResult playbackAlert)
    {
        if (this._sourceKind != UBIAMediaPlayerPipelineSourceKind.UBIAMediaPlayerPipelineSourceKindTFPlayback)
        {
            LogUtils.eTag(TAG, "seekToAlert() is only valid for TF playback");
            return;
        }

        _mutex.lock();
        this.playbackAlert = playbackAlert;
        AndroidUBIAMediaPlayer currentMediaPlayer = mediaPlayer;
        Device currentDevice = this.device;
        // Read under the lock with the alert, as an unsigned value.
        long startTime = Integer.toUnsignedLong(playbackAlert.getStTime());
        _mutex.unlock();

        if (currentMediaPlayer == null)
        {
            LogUtils.dTag(TAG, "seekToAlert() skipped no player time=" + startTime);
            return;
        }

        // The player seeks first. Only an accepted seek on a device without a data channel also
        // sends command 7, with a new request sequence and the new time.
        boolean seekWasAccepted = currentMediaPlayer.seekToPlaySince1970(startTime);
        LogUtils.dTag(TAG, "seekToAlert() result=" + seekWasAccepted + " time=" + startTime + " sourceKind=" + _sourceKind);
        if (!seekWasAccepted || this._sourceKind != UBIAMediaPlayerPipelineSourceKind.UBIAMediaPlayerPipelineSourceKindTFPlayback || supportsMultiDownload(currentDevice))
        {
            return;
        }

        sendTFAVCtrl(7, playbackAlert, false);
    }

    /**
     * Same as seekToAlert, but the player and command 7 reuse the current request sequence instead
     * of advancing it.
     */
    @Deprecated
    public void seekToAlertSameAsLastSequence(@NonNull EventResult playbackAlert)
    {
        if (this._sourceKind != UBIAMediaPlayerPipelineSourceKind.UBIAMediaPlayerPipelineSourceKindTFPlayback)
        {
            LogUtils.eTag(TAG, "seekToAlertSameAsLastSequence() is only valid for TF playback");
            return;
        }

        _mutex.lock();
        this.playbackAlert = playbackAlert;
        AndroidUBIAMediaPlayer currentMediaPlayer = mediaPlayer;
        Device currentDevice = this.device;
        long startTime = Integer.toUnsignedLong(playbackAlert.getStTime());
        _mutex.unlock();

        if (currentMediaPlayer == null)
        {
            LogUtils.dTag(TAG, "seekToAlertSameAsLastSequence() skipped no player time=" + startTime);
            return;
        }

        boolean seekWasAccepted = currentMediaPlayer.seekToPlaySince1970SameAsLastSequence(startTime);
        LogUtils.dTag(TAG,
                      "seekToAlertSameAsLastSequence() seekResult=" + seekWasAccepted + " time=" + startTime + " sourceKind=" +
                      _sourceKind);
        if (!seekWasAccepted || this._sourceKind != UBIAMediaPlayerPipelineSourceKind.UBIAMediaPlayerPipelineSourceKindTFPlayback || supportsMultiDownload(currentDevice))
        {
            return;
        }

        sendTFAVCtrl(7, playbackAlert, true);
    }

    /**
     * Builds and sends a P4P AV command on channel 0 with audio on, for the alert's stream index
     * (or the stored alert's). Commands 7 and 9 carry a start time and request sequence and are
     * dropped silently without an alert; command 2 sets its own fields; the others keep the
     * defaults.
     */
    private void sendTFAVCtrl(int command, @Nullable EventResult alert, boolean sameSequence)
    {
        Device activeDevice = getActiveDevice();
        if (activeDevice == null || activeDevice.deviceHandleInfo == null)
        {
            LogUtils.eTag(TAG, "sendTFAVCtrl() return because null");
            return;
        }

        DeviceHandleInfo deviceHandleInfo = activeDevice.deviceHandleInfo;
        stP4PAVCmd cmd = new stP4PAVCmd();
        cmd.command = (byte) command;
        cmd.streamindex = (byte) playbackStreamIndex(alert);
        cmd.withAudio = 1;
        cmd.playrecord = 1;
        cmd.param = 0;
        // Command 9 is sent by startSource and command 7 by the seek methods. Both need an alert,
        // so a TF pipeline created without one sends no start command.
        if (command == 9 || command == 7)
        {
            if (alert == null)
            {
                return;
            }
            cmd.stTimeDay = alert.getStTime();
            // The sequence lives in the device handle, so every pipeline on the same device shares
            // it; advancing it tags this request as new.
            if (!sameSequence)
            {
                deviceHandleInfo.setSeq(nextPlaybackSequence(deviceHandleInfo.getSeq()));
            }
            cmd.reqseq = deviceHandleInfo.getSeq();
            // Option flag 1 for timeline devices, else 0.
            cmd.optionflag = (byte) (activeDevice.deviceInfo != null && DeviceUtil.isTimeline(activeDevice.deviceInfo) ? 1 : 0);
        }
        else if (command == 2)
        {
            // Command 2, sent by stopSource, clears playrecord for the two device families tested
            // here.
            cmd.playrecord = DeviceUtil.isT322NoAOVInCar(activeDevice.deviceInfo) || DeviceUtil.isAovDevice(activeDevice.deviceInfo) ? (byte) 0 : (byte) 1;
            cmd.param = 1;
            cmd.reqseq = 0;
        }

        // The result is only logged; callers never learn whether the command was delivered.
        int result = UBICAPIs.p4p_client_send_avcommand(deviceHandleInfo.getSid(),
                                                        0,
                                                               cmd);
        LogUtils.eTag(TAG,
                      "sendTFAVCtrl() command=" + command + " result=" + result + " sid=" + deviceHandleInfo.getSid() + " channel=0" +
                      " streamIndex=" + cmd.streamindex + " playrecord=" + cmd.playrecord + " withAudio=" + cmd.withAudio +
                      " reqseq=" + cmd.reqseq + " optionFlag=" + cmd.optionflag + " startTime=" + Integer.toUnsignedLong(cmd.stTimeDay) +
                      " reuseSequence=" + sameSequence + " isConnectSuccess=" + deviceHandleInfo.isConnectSuccess());
    }

    /**
     * Local playback only. Completion arrives through onSeekComplete, which notifies SeekComplete
     * and, if the pipeline is paused, resumes it.
     */
    public boolean seekToTime(long timeInSeconds)
    {
        if (this._sourceKind != UBIAMediaPlayerPipelineSourceKind.UBIAMediaPlayerPipelineSourceKindLocalPlayback)
        {
            LogUtils.eTag(TAG, "seekToTime() is only valid for local playback");
            return false;
        }

        AndroidUBIAMediaPlayer currentMediaPlayer = getMediaPlayer();
        boolean wasAccepted = currentMediaPlayer != null && currentMediaPlayer.seekToTime(timeInSeconds);
        LogUtils.dTag(TAG, "seekToTime() result=" + wasAccepted + " timeSec=" + timeInSeconds + " hasPlayer=" + (currentMediaPlayer != null));
        return wasAccepted;
    }

    /**
     * Empty or null data is refused. Otherwise the data is forwarded only for TF playback with a
     * player and an active device that has device info, and the player is called while _mutex is
     * held.
     */
    public boolean submitGpsInfoData(@Nullable byte[] gpsInfoData)
    {
        if (gpsInfoData == null || gpsInfoData.length == 0)
        {
            return false;
        }

        _mutex.lock();
        try
        {
            Device activeDevice = activeDeviceLocked();
            if (activeDevice != null && activeDevice.deviceInfo != null)
            {
                AndroidUBIAMediaPlayer currentMediaPlayer = mediaPlayer;
                if (currentMediaPlayer != null && this._sourceKind == UBIAMediaPlayerPipelineSourceKind.UBIAMediaPlayerPipelineSourceKindTFPlayback)
                {
                    return currentMediaPlayer.submitGpsInfoData(gpsInfoData);
                }
            }
        }
        finally
        {
            _mutex.unlock();
        }
        return false;
    }

    /**
     * Stops the source but keeps the media player, so the last rendered frame is not released.
     * {@link #stop()} also stops and releases the player.
     */
    public void stopSourceKeepingLastFrame()
    {
        boolean stopSource = false;

        _mutex.lock();
        try
        {
            // The source is stopped only if it was running, but both flags are cleared in any
            // case.
            if (_isRunningValue)
            {
                stopSource = true;
            }
            // The player reference and playback flags stay as they are, so the last frame keeps
            // showing and stop() still stops and releases the player.
            _isRunningValue = false;
            _isPausedValue = false;
        }
        finally
        {
            _mutex.unlock();
        }
        LogUtils.dTag(TAG, "stopSourceKeepingLastFrame() sourceKind=" + _sourceKind + " stopSource=" + stopSource);
        if (stopSource)
        {
            stopSource();
        }
    }

    /**
     * State is reset under _mutex, then the source is stopped and the player detached, stopped and
     * released outside it. A second call returns early, and prepare() may be called again
     * afterwards.
     */
    public void stop()
    {
        boolean stopSource = false;
        AndroidUBIAMediaPlayer currentMediaPlayer;
        boolean hadMediaPlayer;

        _mutex.lock();
        try
        {
            // Nothing to do when neither running nor holding a player.
            if (!_isRunningValue && mediaPlayer == null)
            {
                LogUtils.dTag(TAG, "stop() skipped already stopped sourceKind=" + _sourceKind);
                return;
            }
            currentMediaPlayer = mediaPlayer;
            hadMediaPlayer = currentMediaPlayer != null;
            stopSource = _isRunningValue;
            // Clearing the reference first makes every in-flight start, pause, resume or callback
            // see a different player and skip its state update.
            mediaPlayer = null;
            _isRunningValue = false;
            _isPausedValue = false;
            _mediaPlayerPlaybackFlags = 32;
            _localResumeSeekPending = false;
            _hasLocalPausePosition = false;
            _localPausePositionMs = 0;
        }
        finally
        {
            _mutex.unlock();
        }

        LogUtils.dTag(TAG, "stop() begin sourceKind=" + _sourceKind + " stopSource=" + stopSource + " hasPlayer=" + hadMediaPlayer);

        if (stopSource)
        {
            // The source is stopped before the player, so the device stops sending first.
            stopSource();
        }

        if (currentMediaPlayer != null)
        {
            // The delegate is removed before stop and release, so callbacks from the stopping
            // player are no longer routed to this pipeline.
            currentMediaPlayer.setDelegate(null);
            currentMediaPlayer.stop();
            currentMediaPlayer.releaseResources();
        }

        LogUtils.dTag(TAG, "stop() end sourceKind=" + _sourceKind);
    }

    /**
     * A no-op without a player.
     */
    public void setRenderScale(float scale, int streamIndex)
    {
        AndroidUBIAMediaPlayer currentMediaPlayer = getMediaPlayer();
        if (currentMediaPlayer != null)
        {
            currentMediaPlayer.setRenderScale(scale, streamIndex);
        }
    }

    public void setRenderTranslationX(float xPosition, float yPosition, int streamIndex)
    {
        AndroidUBIAMediaPlayer currentMediaPlayer = getMediaPlayer();
        if (currentMediaPlayer != null)
        {
            currentMediaPlayer.setRenderTranslationX(xPosition, yPosition, streamIndex);
        }
    }

    /**
     * Returns the number of PCM bytes the player wrote into buffer, or 0. It uses tryLock so the
     * calling audio thread never waits on _mutex, and returns 0 when the lock is busy, capacity is
     * 0, or the pipeline is not running, paused or not STARTED.
     */
    public int dequeuePlaybackPCM(@NonNull ByteBuffer buffer, int capacity)
    {
        if (capacity == 0)
        {
            return 0;
        }
        if (!_mutex.tryLock())
        {
            return 0;
        }

        AndroidUBIAMediaPlayer currentMediaPlayer;
        boolean canDequeuePCM = false;
        try
        {
            currentMediaPlayer = mediaPlayer;
            canDequeuePCM = currentMediaPlayer != null && _isRunningValue && !_isPausedValue &&
                            (_mediaPlayerPlaybackFlags & 4) != 0;
        }
        finally
        {
            _mutex.unlock();
        }

        if (!canDequeuePCM)
        {
            return 0;
        }

        // The player is called outside the lock; a concurrent stop() may release it right after
        // the check.
        return currentMediaPlayer.dequeuePlaybackPCM(buffer, capacity);
    }

    /**
     * Forwarded only when a player exists; the call is logged either way.
     */
    public void updateAutoLiveStreamIndex(int streamIndex)
    {
        AndroidUBIAMediaPlayer currentMediaPlayer = getMediaPlayer();
        if (currentMediaPlayer != null)
        {
            currentMediaPlayer.updateAutoLiveStreamIndex(streamIndex);
        }
        LogUtils.dTag(TAG, "updateAutoLiveStreamIndex() streamIndex=" + streamIndex + " hasPlayer=" + (currentMediaPlayer != null));
    }

    @Nullable
    public Bitmap snapshotAtIndex(int streamIndex)
    {
        AndroidUBIAMediaPlayer currentMediaPlayer = getMediaPlayer();
        // Null without a player.
        return currentMediaPlayer == null ? null : currentMediaPlayer.captureSnapshotWithStreamIndex(streamIndex);
    }

    /**
     * An empty path is refused before reaching the player; without a player the result is false.
     */
    public boolean startRecordingToPath(@NonNull String recordFilePath, int streamIndex)
    {
        if (recordFilePath.isEmpty())
        {
            LogUtils.eTag(TAG, "startRecordingToPath() rejected empty path");
            return false;
        }

        AndroidUBIAMediaPlayer currentMediaPlayer = getMediaPlayer();
        boolean recording = currentMediaPlayer != null && currentMediaPlayer.startRecording(recordFilePath, streamIndex);
        LogUtils.dTag(TAG,
                      "startRecordingToPath() result=" + recording + " streamCount=" + streamIndex + " hasPlayer=" +
                      (currentMediaPlayer != null));
        return recording;
    }

    public boolean stopRecording()
    {
        AndroidUBIAMediaPlayer currentMediaPlayer = getMediaPlayer();
        // False without a player.
        boolean wasRecording = currentMediaPlayer != null && currentMediaPlayer.stopRecording();
        LogUtils.dTag(TAG, "stopRecording() result=" + wasRecording + " hasPlayer=" + (currentMediaPlayer != null));

        return wasRecording;
    }

    /**
     * 0 without a player, as for the clock getters below.
     */
    public int audioBufferedBytes()
    {
        AndroidUBIAMediaPlayer currentMediaPlayer = getMediaPlayer();
        return currentMediaPlayer == null ? 0 : currentMediaPlayer.audioBufferedBytes();
    }

    public long audioPlaybackClockMs()
    {
        AndroidUBIAMediaPlayer currentMediaPlayer = getMediaPlayer();
        return currentMediaPlayer == null ? 0 : currentMediaPlayer.audioPlaybackClockMs();
    }

    public long lastRenderedVideoClockMs()
    {
        AndroidUBIAMediaPlayer currentMediaPlayer = getMediaPlayer();
        return currentMediaPlayer == null ? 0 : currentMediaPlayer.lastRenderedVideoClockMs();
    }

    public long lastRenderedFrameTimestamp()
    {
        AndroidUBIAMediaPlayer currentMediaPlayer = getMediaPlayer();
        return currentMediaPlayer == null ? 0 : currentMediaPlayer.lastRenderedFrameTimestamp();
    }

    /**
     * In live mode the requested index is stored in the device handle and device info; in every
     * mode the player switches to the effective index and gets a fresh context. Example: AP mode,
     * AOV device, request 1 puts 1 in the context and switches the player to 2.
     */
    public void switchVideoStreamIndex(int streamIndex)
    {
        AndroidUBIAMediaPlayer currentMediaPlayer;
        int effectiveStreamIndex;
        AndroidDeviceContext currentDeviceContext;
        _mutex.lock();
        try
        {
            if (this._sourceKind == UBIAMediaPlayerPipelineSourceKind.UBIAMediaPlayerPipelineSourceKindLive && this.device != null)
            {
                if (this.device.deviceHandleInfo != null)
                {
                    this.device.deviceHandleInfo.setStreamIndex(streamIndex);
                }
                this.device.deviceInfo.setStreamIndex(streamIndex);
            }

            currentMediaPlayer = mediaPlayer;
            effectiveStreamIndex = effectiveLiveStreamIndexForRequestedIndex(streamIndex);
            currentDeviceContext = mediaPlayerDeviceContextLocked();
        }
        finally
        {
            _mutex.unlock();
        }

        if (currentMediaPlayer != null)
        {
            currentMediaPlayer.updateDeviceContextWithDevice(currentDeviceContext);
            currentMediaPlayer.switchVideoStreamIndex(effectiveStreamIndex);
        }
        LogUtils.dTag(TAG,
                      "switchVideoStreamIndex() index=" + streamIndex + " effectiveStreamIndex=" + effectiveStreamIndex +
                      " hasPlayer=" + (currentMediaPlayer != null));
    }

    /**
     * Replaces the active device, for example when audio moves to another device in multi-live
     * mode, and pushes a new context so the player follows its sid and uid. The multi-live list is
     * not changed.
     */
    public void updateActiveAudioDevice(@NonNull Device activeAudioDevice)
    {
        AndroidUBIAMediaPlayer currentMediaPlayer;
        AndroidDeviceContext currentDeviceContext;
        _mutex.lock();
        try
        {
            this.device = activeAudioDevice;
            currentMediaPlayer = mediaPlayer;
            currentDeviceContext = mediaPlayerDeviceContextLocked();
        }
        finally
        {
            _mutex.unlock();
        }

        if (currentMediaPlayer != null)
        {
            currentMediaPlayer.updateDeviceContextWithDevice(currentDeviceContext);
        }
        LogUtils.dTag(TAG, "updateActiveAudioDevice() sid=" + activeAudioDevice.getSid() + " hasPlayer=" + (currentMediaPlayer != null));
    }

    /**
     * Snapshots configuration under _mutex, then does the network or card work under
     * _sourceOperationMutex. Live starts one device, multi-live starts every device in order,
     * local only checks the file and the running state, and TF starts the player's card source and
     * then sends command 9.
     */
    private boolean startSource()
    {
        _mutex.lock();
        UBIAMediaPlayerPipelineSourceKind sourceKind;
        Device activeDevice;
        List<Device> multipleDevices;
        boolean reconnectByForce;
        String localFilePath;
        AndroidUBIAMediaPlayer currentMediaPlayer;
        try
        {
            sourceKind = this._sourceKind;
            activeDevice = this.device;
            multipleDevices = new ArrayList<>(this.multipleLiveDevices);
            localFilePath = this.localFilePath;
            currentMediaPlayer = this.mediaPlayer;
            reconnectByForce = this.reconnectByForce;
        }
        finally
        {
            _mutex.unlock();
        }

        _sourceOperationMutex.lock();
        try
        {
            LogUtils.dTag(TAG, "startSource() begin sourceKind=" + sourceKind + " sid=" + (activeDevice == null ? -1 : activeDevice.getSid()) + " multipleCount=" + multipleDevices.size());

            boolean startedSuccessfully = false;
            switch (sourceKind)
            {
                case UBIAMediaPlayerPipelineSourceKindLive:
                    startedSuccessfully = activeDevice != null && startLiveDevice(activeDevice, 0, reconnectByForce);
                    break;
                case UBIAMediaPlayerPipelineSourceKindMultipleLive:
                    // An empty list counts as failure, and the loop stops at the first device
                    // lacking handle or device info.
                    if (!multipleDevices.isEmpty())
                    {
                        startedSuccessfully = true;

                        for (Device currentDevice : multipleDevices)
                        {
                            if (!startMultipleLiveDevice(currentDevice))
                            {
                                startedSuccessfully = false;
                                break;
                            }
                        }
                    }
                    break;
                case UBIAMediaPlayerPipelineSourceKindLocalPlayback:
                    // A local source needs an active device and an existing regular file; no
                    // network request is made.
                    if (activeDevice != null &&
                        localFilePath != null &&
                        !localFilePath.isEmpty() &&
                        new File(localFilePath).isFile())
                    {
                        boolean currentMediaPlayerValue;
                        _mutex.lock();
                        try
                        {
                            // Succeeds only if the pipeline is still running, so a stop() during
                            // start makes start() fail.
                            currentMediaPlayerValue = _isRunningValue && this._sourceKind == UBIAMediaPlayerPipelineSourceKind.UBIAMediaPlayerPipelineSourceKindLocalPlayback;
                            _localFileOpened = false;
                        }
                        finally
                        {
                            _mutex.unlock();
                        }
                        startedSuccessfully = currentMediaPlayerValue;
                    }
                    break;
                case UBIAMediaPlayerPipelineSourceKindTFPlayback:
                    if (activeDevice != null && currentMediaPlayer != null)
                    {
                        startedSuccessfully = currentMediaPlayer.startTFPlaybackSource();
                        // Command 9 goes out only after the player's card source started, and only
                        // for devices without a data channel.
                        if (startedSuccessfully && !supportsMultiDownload(activeDevice))
                        {
                            sendTFAVCtrl(9, this.playbackAlert, false);
                        }
                    }
                    break;
            }
            LogUtils.dTag(TAG, "startSource() end sourceKind=" + sourceKind + " result=" + startedSuccessfully);

            return startedSuccessfully;
        }
        finally
        {
            _sourceOperationMutex.unlock();
        }
    }

    /**
     * Live stops the single device with closeClientOnStop, multi-live stops every device with
     * false, and TF sends command 2 unless the device has a data channel. Local playback only
     * clears the opened-file flag.
     */
    private void stopSource()
    {
        _sourceOperationMutex.lock();
        try
        {
            UBIAMediaPlayerPipelineSourceKind sourceKind;
            Device activeDevice;
            List<Device> multipleDevices;
            boolean closeClientOnStop;
            boolean localFileOpened;

            _mutex.lock();
            try
            {
                sourceKind = this._sourceKind;
                activeDevice = this.device;
                multipleDevices = new ArrayList<>(multipleLiveDevices);
                closeClientOnStop = this.closeClientOnStop;
                localFileOpened = _localFileOpened;
                _localFileOpened = false;
            }
            finally
            {
                _mutex.unlock();
            }

            LogUtils.dTag(TAG, "stopSource() begin sourceKind=" + sourceKind + " sid=" + (activeDevice == null ? -1 : activeDevice.getSid()) + " closeClientOnStop=" + closeClientOnStop + " localFileOpened=" + localFileOpened);

            switch (sourceKind)
            {
                case UBIAMediaPlayerPipelineSourceKindLive:
                    stopLiveDevice(activeDevice, closeClientOnStop);
                    break;
                case UBIAMediaPlayerPipelineSourceKindMultipleLive:
                    for (Device currentDevice : multipleDevices)
                    {
                        stopLiveDevice(currentDevice, false);
                    }
                    break;
                case UBIAMediaPlayerPipelineSourceKindTFPlayback:
                    if (activeDevice != null && !supportsMultiDownload(activeDevice))
                    {
                        sendTFAVCtrl(2, null, false);
                    }
                    break;
            }
            LogUtils.dTag(TAG, "stopSource() end sourceKind=" + sourceKind);
        }
        finally
        {
            _sourceOperationMutex.unlock();
        }
    }

    /**
     * Turns video and audio on and unpaused in the handle, but sends a start-video request only
     * when the handle reports connected. It still returns true when not connected.
     */
    private boolean startMultipleLiveDevice(Device device)
    {
        if (device.deviceHandleInfo == null ||
            device.deviceInfo == null)
        {
            return false;
        }

        device.deviceHandleInfo.setVideoOn(true);
        device.deviceHandleInfo.setAudioOn(true);
        device.deviceHandleInfo.setVideoPause(false);

        if (device.deviceHandleInfo.isConnected())
        {
            LogUtils.dTag(TAG, "startMultipleLiveDevice() p4p_client_startvideo sid=" + device.getSid() + " streamIndex=" + device.deviceHandleInfo.getStreamIndex());
            UBICAPIs.p4p_client_startvideo(device.getUid(),
                                           device.getSid(),
                                           0,
                                           device.deviceHandleInfo.getStreamIndex(),
                                           1);
        }

        return true;
    }

    /**
     * Maps the stored stream index through the AP-mode AOV rule and writes the result to both the
     * handle and the device info, so stopLiveDevice later stops the same index. Start video is
     * requested only when connected, on channel 0.
     */
    private boolean startLiveDevice(@Nullable Device device, int channel, boolean forceReconnect)
    {
        if (device == null || device.deviceHandleInfo == null || device.deviceInfo == null)
        {
            LogUtils.eTag(TAG, "startLiveDevice: Invalid device");
            return false;
        }

        int streamIndex = effectiveLiveStreamIndexForRequestedIndex(device.deviceHandleInfo.getStreamIndex());

        device.deviceHandleInfo.setStreamIndex(streamIndex);
        device.deviceInfo.setStreamIndex(streamIndex);
        device.deviceHandleInfo.setVideoOn(true);
        device.deviceHandleInfo.setAudioOn(true);
        device.deviceHandleInfo.setVideoPause(false);

        if (device.deviceHandleInfo.isConnected())
        {
            LogUtils.dTag(TAG, "startLiveDevice()  real call p4p_client_startvideo  sid=" + device.getSid() + " streamIndex=" + streamIndex + " forceReconnect=" + forceReconnect);
            UBICAPIs.p4p_client_startvideo(device.getUid(),
                                           device.getSid(),
                                           0,
                                           streamIndex,
                                           1);
        }

        LogUtils.dTag(TAG,
                      "startLiveDevice() waiting for connection sid=" + device.getSid() + " streamIndex=" + streamIndex + " forceReconnect=" + forceReconnect);

        return true;
    }

    /**
     * In AP mode, live AOV devices use stream 2 when stream 1 is requested.
     */
    private int effectiveLiveStreamIndexForRequestedIndex(int requestedStreamIndex)
    {
        // getActiveDevice re-enters _mutex when the caller already holds it, which ReentrantLock
        // allows.
        Device activeDevice = getActiveDevice();
        return _sourceKind == UBIAMediaPlayerPipelineSourceKind.UBIAMediaPlayerPipelineSourceKindLive &&
               activeDevice != null &&
               this.apModelLive &&
               DeviceUtil.isAovDevice(activeDevice.deviceInfo) &&
               requestedStreamIndex == 1
               ? 2
               : requestedStreamIndex;
    }

    /**
     * Stop video is requested only for a sid of 0 or more, using the handle's current stream
     * index; video and audio are marked off in any case.
     */
    private void stopLiveDevice(@Nullable Device device, boolean closeClientOnStop)
    {
        if (device == null || device.deviceHandleInfo == null)
        {
            return;
        }

        if (device.deviceHandleInfo.getSid() >= 0)
        {
            int stopVideoResult = UBICAPIs.p4p_client_stopvideo(device.getUid(),
                                                                device.getSid(),
                                                                0,
                                                                device.deviceHandleInfo.getStreamIndex(),
                                                                1);
            LogUtils.dTag(TAG, "stopLiveDevice() real call p4p_client_stopvideo result=" + stopVideoResult + " sid=" + device.getSid() + " streamIndex=" + device.deviceHandleInfo.getStreamIndex() + " closeClient=" + closeClientOnStop);
        }

        device.deviceHandleInfo.setVideoOn(false);
        device.deviceHandleInfo.setAudioOn(false);
    }

    private int playbackStreamIndex(@Nullable EventResult playbackAlert)
    {
        // A null argument falls back to the stored alert.
        if (playbackAlert == null)
        {
            playbackAlert = this.playbackAlert;
        }

        // Super HD files use stream 2, everything else and no alert use 0.
        return playbackAlert != null && playbackAlert.getFileType() == EventResult.FILE_TYPE_VIDEO_SUPER_HD ? 2 : 0;
    }

    /**
     * 3 for a three-sensor device, 2 for a two-camera device, otherwise 1, including a null device
     * or missing device info.
     */
    private static int sensorCount(@Nullable Device device)
    {
        if (device != null && device.deviceInfo != null)
        {
            if (DeviceUtil.is3CameraSensor(device.deviceInfo))
            {
                return 3;
            }

            if (DeviceUtil.is2Camera(device.deviceInfo))
            {
                return 2;
            }
        }

        return 1;
    }

    /**
     * The static methods below pass straight through to the player's static TF download, mode and
     * record-data functions and return their result codes.
     */
    public static int setTFDownloadPath(@NonNull String path)
    {
        return AndroidUBIAMediaPlayer.setTFDownloadPath(path);
    }

    public static int queryTFDownloadPercent(@NonNull String fileName, long flags, int flag)
    {
        return AndroidUBIAMediaPlayer.queryTFDownloadPercent(fileName, flags, flag);
    }

    public static int beginTFDownload(int fileIndex, int percent, @NonNull String fileTypeStr, long status, int downloadStatus)
    {
        // Download progress from the player is forwarded to the shared download-percent manager;
        // the file type is narrowed to int and the device pointer argument is not passed on.
        return AndroidUBIAMediaPlayer.beginTFDownload(fileIndex,
                                                      percent,
                                                      fileTypeStr,
                                                      status,
                                                      downloadStatus,
                                                      (channel, paramPath, fileType, rc, err, deviceUidPtr) -> P4P_clientDownloadPercentCB_Interface_Manager.getInstance().clientDownloadPercentCB(channel,
                                                                                                                                                                                     paramPath,
                                                                                                                                                                                     (int) fileType,
                                                                                                                                                                                     rc,
                                                                                                                                                                                     err));
    }

    public static int stopTFDownloads()
    {
        return AndroidUBIAMediaPlayer.stopTFDownloads();
    }

    /**
     * The enter and exit mode methods synchronize on the class, so no two of them run at the same
     * time.
     */
    public static synchronized int enterTFCardPlayMode()
    {
        return AndroidUBIAMediaPlayer.enterTFCardPlayMode();
    }

    public static synchronized int exitTFCardPlayMode()
    {
        return AndroidUBIAMediaPlayer.exitTFCardPlayMode();
    }

    public static synchronized int enterPureLocalPlayMode()
    {
        return AndroidUBIAMediaPlayer.enterPureLocalPlayMode();
    }

    public static synchronized int exitPureLocalPlayMode()
    {
        return AndroidUBIAMediaPlayer.exitPureLocalPlayMode();
    }

    public static int handleRecordFileData(int sid, int channel, @NonNull byte[] data, int length)
    {
        return AndroidUBIAMediaPlayer.handleRecordFileData(sid, channel, data, length);
    }

    public static int handleRecordInfoResponse(int sid, int channel, @NonNull byte[] data, int length)
    {
        return AndroidUBIAMediaPlayer.handleRecordInfoResponse(sid, channel, data, length);
    }

    /**
     * A Number is narrowed to int, so 3L gives 3; null or any other type gives 0.
     */
    private static int numberValue(@Nullable Object value)
    {
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    /**
     * When running, PREPARING, not paused and holding a player, the player is started here. If
     * only PREPARING is set, the flags become PREPARED for a later start() or resume(). Prepared
     * is always notified, and a failed start stops the source and the player.
     */
    @Override
    public void onPrepared()
    {
        boolean shouldStartPlayer = false;
        boolean stopAfterStart = false;
        AndroidUBIAMediaPlayer currentMediaPlayer = null;

        LogUtils.dTag(TAG, "onPrepared() begin");
        _mutex.lock();
        try
        {
            if (_isRunningValue && (_mediaPlayerPlaybackFlags & 1) != 0 && !_isPausedValue && mediaPlayer != null)
            {
                currentMediaPlayer = mediaPlayer;
                shouldStartPlayer = true;
            }
            else if ((_mediaPlayerPlaybackFlags & 1) != 0)
            {
                _mediaPlayerPlaybackFlags = 2;
            }
        }
        finally
        {
            _mutex.unlock();
        }

        // Defaults to true when no start was tried, only for the log line.
        boolean startResult = !shouldStartPlayer;
        if (shouldStartPlayer)
        {
            LogUtils.dTag(TAG, "onPrepared() player.start()");
            startResult = currentMediaPlayer.start();
        }

        LogUtils.dTag(TAG, "onPrepared() shouldStartPlayer=" + shouldStartPlayer + " startResult=" + startResult);
        if (shouldStartPlayer)
        {
            _mutex.lock();
            try
            {
                // Re-checked because stop(), pause or a state callback may have changed things
                // while the player started; the PREPARING test skips the commit if a 301 update
                // already replaced the flags.
                if (mediaPlayer == currentMediaPlayer && _isRunningValue && (_mediaPlayerPlaybackFlags & 1) != 0)
                {
                    if (!startResult)
                    {
                        _mediaPlayerPlaybackFlags = 256;
                        _isRunningValue = false;
                        _isPausedValue = false;
                        stopAfterStart = true;
                    }
                    else
                    {
                        // Set to exactly STARTED, dropping PREPARING.
                        _mediaPlayerPlaybackFlags = 4;
                    }
                }
            }
            finally
            {
                _mutex.unlock();
            }
        }

        Map<String, Object> info = new HashMap<>();
        notifyListener(MediaPlayerPipelineEvent.MediaPlayerPipelineEventPrepared,
                       0,
                       0,
                       info);

        // The listener hears Prepared before the teardown of a failed start.
        if (stopAfterStart)
        {
            stopSource();
            currentMediaPlayer.stop();
        }
        LogUtils.dTag(TAG, "onPrepared() end");
    }

    /**
     * Only events whose value is a Map are forwarded, as a copy: type 2 as progress, 4 as GPS
     * info, 3 as frame info with the stream index and channel taken from the map. Other types are
     * ignored.
     */
    @Override
    public void onMediaPlayerEvent(MPMediaPlayerEvent event)
    {
        if (event == null)
        {
            return;
        }

        if (event.eventValue instanceof Map)
        {
            Map<String, Object> eventInfo = new HashMap<>((Map<String, Object>) event.eventValue);
            if (event.eventType == 2)
            {
                notifyListener(MediaPlayerPipelineEvent.MediaPlayerPipelineEventPlaybackProgress,
                               0,
                               0,
                               eventInfo);
            }
            else if (event.eventType == 4)
            {
                notifyListener(MediaPlayerPipelineEvent.MediaPlayerPipelineEventGPSInfo,
                               0,
                               0,
                               eventInfo);
            }
            else if (event.eventType == 3)
            {
                notifyListener(MediaPlayerPipelineEvent.MediaPlayerPipelineEventFrameInfo,
                               numberValue(eventInfo.get("streamIndex")),
                               numberValue(eventInfo.get("channel")),
                               eventInfo);
            }
        }
    }

    /**
     * Clears a pending interruption seek and the saved position. Every other seek reports
     * SeekComplete. A TF or local pipeline that is running and paused is then resumed as a user
     * resume, which also finishes an interruption resume.
     */
    @Override
    public void onSeekComplete()
    {
        boolean shouldResumePlayback;
        boolean internalLocalResumeSeek;

        _mutex.lock();
        try
        {
            internalLocalResumeSeek = _localResumeSeekPending;
            if (internalLocalResumeSeek)
            {
                _localResumeSeekPending = false;
                _hasLocalPausePosition = false;
            }

            // This includes seeks requested while the user had paused, so any completed seek on a
            // paused TF or local pipeline restarts playback.
            shouldResumePlayback = _isRunningValue &&
                                   _isPausedValue &&
                                   (_sourceKind == UBIAMediaPlayerPipelineSourceKind.UBIAMediaPlayerPipelineSourceKindTFPlayback ||
                                    _sourceKind == UBIAMediaPlayerPipelineSourceKind.UBIAMediaPlayerPipelineSourceKindLocalPlayback);
        }
        finally
        {
            _mutex.unlock();
        }

        LogUtils.dTag(TAG,
                      "onSeekComplete() internalLocalResumeSeek=" + internalLocalResumeSeek + " shouldResumePlayback=" + shouldResumePlayback);
        if (!internalLocalResumeSeek)
        {
            notifyListener(MediaPlayerPipelineEvent.MediaPlayerPipelineEventSeekComplete,
                           0,
                           0,
                           null);
        }

        if (shouldResumePlayback)
        {
            resume();
        }
    }

    /**
     * Info type 301 replaces the playback flags with extra. 5100 reports the recording time in ms,
     * 5003 a recorder error, 411 the privacy mode and 403 the first frame of the stream in extra.
     * Other types are ignored.
     */
    @Override
    public void onInfoWithInfoType(int infoType, int extra)
    {
        if (infoType == 301)
        {
            // playback state changed; extra carries the new playback flags
            int previousFlags = 0;
            AndroidUBIAMediaPlayer currentMediaPlayer = getMediaPlayer();
            if (currentMediaPlayer != null)
            {
                // Read only for the log line below.
                previousFlags = currentMediaPlayer.currentPlaybackState();
            }

            _mutex.lock();
            try
            {
                LogUtils.dTag(TAG, "onInfoWithInfoType() playback _mediaPlayerPlaybackFlags old=" + playbackStateFlagsToString(_mediaPlayerPlaybackFlags) + " new=" + playbackStateFlagsToString(extra) + " playerFlags=" + playbackStateFlagsToString(previousFlags));
                // keep STARTED when the player reports PREPARED without STARTED
                boolean preparedAfterStarted = (_mediaPlayerPlaybackFlags & 4) != 0 &&
                                               (extra & 2) != 0 &&
                                               (extra & 4) == 0;
                // Example: with flags 4 (STARTED), extra 2 keeps 4, while extra 6 or 8 replaces
                // the flags.
                if (!preparedAfterStarted)
                {
                    _mediaPlayerPlaybackFlags = extra;
                }
            }
            finally
            {
                _mutex.unlock();
            }
        }
        else if (infoType == 5100)
        {
            Map<String, Object> info = new HashMap<>();
            info.put("timeMs", extra);
            notifyListener(MediaPlayerPipelineEvent.MediaPlayerPipelineEventRecordTimeUpdate,
                           extra,
                           0,
                           info);
        }
        else if (infoType == 5003)
        {
            Map<String, Object> info = new HashMap<>();
            info.put("domain", "UBIARecoder");
            info.put("errorCode", extra);
            notifyListener(MediaPlayerPipelineEvent.MediaPlayerPipelineEventError,
                           extra,
                           0,
                           info);
        }
        else if (infoType == 411)
        {
            notifyListener(MediaPlayerPipelineEvent.MediaPlayerPipelineEventPrivacyMode,
                           extra,
                           0,
                           null);
        }
        else if (infoType == 403)
        {
            LogUtils.dTag(TAG, "onInfoWithInfoType() first frame streamIndex=" + extra);
            notifyListener(MediaPlayerPipelineEvent.MediaPlayerPipelineEventFirstFrame,
                           extra,
                           0,
                           null);
        }
    }

    /**
     * The four listed error types are recoverable and only reported, unless the pipeline is
     * already ERRORED. Any other type while running marks ERRORED, stops running, and stops the
     * source and the player after notifying. Example: 88211 while STARTED only notifies; any
     * unlisted type stops.
     */
    @Override
    public void onErrorWithErrorType(int errorType, int streamIndex)
    {
        boolean isRecoverableMediaError = errorType == 88211 ||
                                          errorType == 90110 ||
                                          errorType == 88309 ||
                                          errorType == 88310;

        LogUtils.eTag(TAG, "onErrorWithErrorType() errorType=" + errorType + " streamIndex=" + streamIndex + " isRecoverableMediaError=" + isRecoverableMediaError + " _mediaPlayerPlaybackFlags=" + playbackStateFlagsToString(_mediaPlayerPlaybackFlags));
        boolean shouldStopPlayer = false;
        AndroidUBIAMediaPlayer currentMediaPlayer = null;

        _mutex.lock();
        try
        {
            // Nothing is stopped when not running, so an error after stop() is only reported.
            if (((_mediaPlayerPlaybackFlags & 256) != 0 || !isRecoverableMediaError) && _isRunningValue)
            {
                shouldStopPlayer = true;
                currentMediaPlayer = mediaPlayer;
                _mediaPlayerPlaybackFlags = 256;
                _isRunningValue = false;
                _isPausedValue = false;
            }
        }
        finally
        {
            _mutex.unlock();
        }

        Map<String, Object> info = new HashMap<>();
        info.put("errorType", errorType);
        info.put("streamIndex", streamIndex);
        notifyListener(MediaPlayerPipelineEvent.MediaPlayerPipelineEventError,
                       errorType,
                       streamIndex,
                       info);

        if (shouldStopPlayer)
        {
            // The player is stopped but kept; stop() still releases it.
            stopSource();
            if (currentMediaPlayer != null)
            {
                currentMediaPlayer.stop();
            }
        }
    }

    /**
     * Width and height travel as the two int values, with no info map.
     */
    @Override
    public void onVideoSizeChangedWithVideoWidth(int width, int height)
    {
        LogUtils.dTag(TAG, "onVideoSizeChangedWithVideoWidth() width=" + width + " height=" + height);
        notifyListener(MediaPlayerPipelineEvent.MediaPlayerPipelineEventVideoSizeChanged,
                       width,
                       height,
                       null);
    }

    /**
     * Sets the flags to exactly COMPLETED and clears paused, but running stays true, so start()
     * returns early until stop() is called.
     */
    @Override
    public void onCompletion()
    {
        LogUtils.dTag(TAG, "onCompletion() sourceKind=" + this._sourceKind);
        _mutex.lock();
        try
        {
            _mediaPlayerPlaybackFlags = 128;
            _isPausedValue = false;
        }
        finally
        {
            _mutex.unlock();
        }

        notifyListener(MediaPlayerPipelineEvent.MediaPlayerPipelineEventPlaybackComplete,
                       0,
                       0,
                       null);
    }
}
