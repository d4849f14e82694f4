/*
 * Request body of four identifying strings; Gson omits any of them that is null.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_AppGetEsimDeleteProfileListRequest implements Serializable {
    public String esim_eid;
    public String event_id;
    public String iccid;
    public String uid;
}
