/*
 * Trial request: a device_uid with a service_ident.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_ServiceTrialRequest implements Serializable {
    public String device_uid;
    public String service_ident;
}
