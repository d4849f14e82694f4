/*
 * One snapshot-upload entry: device_uid, name and ptz_index.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_PutPtzSnapRequestItem implements Serializable {
    public String device_uid;
    public String name;
    public int ptz_index;
}
