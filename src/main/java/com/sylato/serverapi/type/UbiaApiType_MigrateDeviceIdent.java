/*
 * Pairs a device_id with a service_ident, both plain String fields.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_MigrateDeviceIdent implements Serializable {
    public String device_id;
    public String service_ident;
}
