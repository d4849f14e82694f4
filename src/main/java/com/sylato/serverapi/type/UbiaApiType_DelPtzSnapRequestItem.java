/*
 * One snapshot slot, named by a device uid and an int ptz_index.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_DelPtzSnapRequestItem implements Serializable {
    public String device_uid;
    public int ptz_index;
}
