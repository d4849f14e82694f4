/*
 * Three strings: device_id, esim_eid and iccid; IccidInfoItemV3 repeats them and adds pricing
 * fields.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_IccidInfoItem implements Serializable {
    public String device_id;
    public String esim_eid;
    public String iccid;
}
