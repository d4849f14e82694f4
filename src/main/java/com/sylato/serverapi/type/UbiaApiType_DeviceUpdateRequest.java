/*
 * Request body of strings keyed by device_uid; enable_dst is an int and stays 0 unless set.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_DeviceUpdateRequest implements Serializable {
    public String device_uid;
    public int enable_dst;
    public String icc_id;
    public String login_id;
    public String login_pwd;
    public String name;
    public String time_diff;
}
