/*
 * Request body: a uid, a track_id, and a boolean latest_track flag.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_GetDeviceTrackDetailRequest implements Serializable {
    public boolean latest_track;
    public String track_id;
    public String uid;
}
