/*
 * One PTZ snapshot: ptz_index with the snapshot's URL, bucket and provider strings.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_PtzSnap implements Serializable {
    public String bucket;
    public String cloud_provider;
    public int ptz_index;
    public String snap_url;
}
