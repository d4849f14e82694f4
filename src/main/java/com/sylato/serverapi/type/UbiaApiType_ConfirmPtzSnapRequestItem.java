/*
 * One snapshot to confirm, with a device uid, a bucket, a name, a String cloud_provider and an int
 * ptz_index.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_ConfirmPtzSnapRequestItem implements Serializable {
    public String bucket;
    public String cloud_provider;
    public String device_uid;
    public String name;
    public int ptz_index;
}
