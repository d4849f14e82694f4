/*
 * One device entry in an order request: device id, uid, a services string, a boxed sp_id that may
 * be null, and an is_only_upgrade flag.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_CreateOrderDevice implements Serializable {
    public String device_id;
    public boolean is_only_upgrade;
    public String services;
    public Long sp_id;
    public String uid;
}
