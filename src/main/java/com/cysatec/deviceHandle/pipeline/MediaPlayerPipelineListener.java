package com.cysatec.deviceHandle.pipeline;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

/**
 * Hears a pipeline's events on the main thread, with two int values and an optional read-only map.
 */
public interface MediaPlayerPipelineListener {
    void onMediaEvent(@NonNull MediaPlayerPipelineEvent event, int extra1, int extra2, @Nullable Map<String, Object> userInfo);
}
