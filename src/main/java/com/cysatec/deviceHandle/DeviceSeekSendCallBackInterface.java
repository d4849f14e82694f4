package com.cysatec.deviceHandle;

/**
 * Listener slot DeviceHandleInfo keeps for card-playback seeks; nothing calls it.
 */
public interface DeviceSeekSendCallBackInterface {
}
