package com.cysatec.deviceHandle;

/**
 * Where a player manager's playback stands.
 */
public enum PlayerState {
    PLAYING,
    PAUSED,
    STOPPED
}
