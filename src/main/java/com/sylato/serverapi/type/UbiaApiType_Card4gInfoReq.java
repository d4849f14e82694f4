/*
 * Request body with the strings esim_eid and icc_id; Gson omits either one when it is null.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_Card4gInfoReq implements Serializable {
    public String esim_eid;
    public String icc_id;
}
