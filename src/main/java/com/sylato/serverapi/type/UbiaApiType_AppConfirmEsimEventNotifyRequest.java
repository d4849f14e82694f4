/*
 * Request body with eSIM event ids, an error code and a list of profile items; is_success is a
 * primitive, so it is always sent, as false when unset.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_AppConfirmEsimEventNotifyRequest implements Serializable {
    public String err_code;
    public String esim_eid;
    public String event_id;
    public String event_type;
    public boolean is_success;
    public List<UbiaApiType_ConfirmEsimProfileItem> profile_list;
    public String uid;
}
