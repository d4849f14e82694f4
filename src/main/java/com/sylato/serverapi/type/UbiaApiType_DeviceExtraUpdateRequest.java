/*
 * Request carrying work_mode and work_mode_cur longs for one device uid, both 0 when unset.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_DeviceExtraUpdateRequest implements Serializable {
    public String device_uid;
    public long work_mode;
    public long work_mode_cur;
}
