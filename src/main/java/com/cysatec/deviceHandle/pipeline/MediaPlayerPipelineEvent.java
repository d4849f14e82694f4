/*
 * Kinds of event a pipeline hands its listener, each with two int extras; the live player uses
 * first frame, video size change (width, height) and record time update.
 */
package com.cysatec.deviceHandle.pipeline;

/**
 * Events a UBIAMediaPlayerPipeline hands its listener.
 */
public enum MediaPlayerPipelineEvent {
    MediaPlayerPipelineEventPrepared,
    MediaPlayerPipelineEventFirstFrame,
    MediaPlayerPipelineEventFrameInfo,
    MediaPlayerPipelineEventGPSInfo,
    MediaPlayerPipelineEventPlaybackProgress,
    MediaPlayerPipelineEventPlaybackComplete,
    MediaPlayerPipelineEventSeekComplete,
    MediaPlayerPipelineEventVideoSizeChanged,
    MediaPlayerPipelineEventRecordTimeUpdate,
    MediaPlayerPipelineEventPrivacyMode,
    MediaPlayerPipelineEventError
}
