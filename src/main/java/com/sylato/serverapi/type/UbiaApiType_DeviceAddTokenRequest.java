/*
 * Add token request with a family id, a name, coordinates as strings, a notice flag and int time
 * offsets; unset primitives hold 0 or false.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_DeviceAddTokenRequest implements Serializable {
    public String add_dev_op_id;
    public int family_id;
    public String latitude;
    public String longitude;
    public String name;
    public boolean notice;
    public int summer_time;
    public int time_diff;
}
