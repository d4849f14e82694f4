/*
 * Live state of one device: boxed battery and signal values, an online state string, the last
 * active time, and a primitive is4GDevice flag that reads false when unset.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_DeviceDynamicInfo implements Serializable {
    public Long battery;
    public Boolean battery_flag;
    public String device_uid;
    public boolean is4GDevice;
    public Integer latest_active_utc;
    public String online_state;
    public Long signal;
}
