package com.cysatec.deviceHandle;

import com.blankj.utilcode.util.LogUtils;
import com.cysatec.Device;
import com.sylato.p4p.UBICAPIs;

/**
 * Live video of one device over its P2P session: starts and stops the camera's stream.
 */
public class LivePlayerManager {
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());

    private final Device device;
    private int streamIndex;

    public LivePlayerManager(Device device) {
        this.device = device;
    }

    /** Asks the camera for this stream with its audio; from names the caller for the log. */
    public void startVideo(int streamIndex, String from) {
        DeviceHandleInfo handle = device.deviceHandleInfo;
        this.streamIndex = streamIndex;
        handle.setStreamIndex(streamIndex);
        handle.setVideoOn(true);
        int result = UBICAPIs.p4p_client_startvideo(handle.getUid(), handle.getSid(), 0, streamIndex, handle.isAudioOn() ? 1 : 0);
        LogUtils.dTag(TAG, "startVideo() from=" + from + " uid=" + handle.getUid() + " sid=" + handle.getSid() + " streamIndex=" + streamIndex + " result=" + result);
    }

    public void stopVideo(String from) {
        DeviceHandleInfo handle = device.deviceHandleInfo;
        int result = UBICAPIs.p4p_client_stopvideo(handle.getUid(), handle.getSid(), 0, streamIndex, handle.isAudioOn() ? 1 : 0);
        LogUtils.dTag(TAG, "stopVideo() from=" + from + " uid=" + handle.getUid() + " sid=" + handle.getSid() + " result=" + result);
    }
}
