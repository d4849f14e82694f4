/*
 * SIM details: an eid, an iccid and a long slot id, which is sent as 0 when unset.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_AppUpdateDeviceSimInfo implements Serializable {
    public String esim_eid;
    public String iccid;
    public long sim_slot_id;
}
