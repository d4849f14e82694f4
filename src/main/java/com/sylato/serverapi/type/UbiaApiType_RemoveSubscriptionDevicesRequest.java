/*
 * Removal request: subscribe_id, device_ids as an unchecked List<Object>, and the cancel and
 * return URLs.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_RemoveSubscriptionDevicesRequest implements Serializable {
    public String cancel_url;
    public List<Object> device_ids;
    public String return_url;
    public String subscribe_id;
}
