/*
 * Reply type whose Data holds a track_id, its points list, and start_at and end_at as Longs that
 * stay null when absent.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_GetDeviceTrackDetailReplyData extends BaseResponse<UbiaApiType_GetDeviceTrackDetailReplyData.Data> {

    public static class Data implements Serializable {
        public Long end_at;
        public List<UbiaApiType_DeviceTrackPoint> points;
        public Long start_at;
        public String track_id;
    }
}
