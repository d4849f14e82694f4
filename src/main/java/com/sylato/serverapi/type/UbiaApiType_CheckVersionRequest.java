/*
 * Version check request with a device uid, a zone id and the host, wifi and 4G version strings,
 * plus an is_lite flag that is false unless set.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_CheckVersionRequest implements Serializable {
    public String device_uid;
    public String host_version;
    public boolean is_lite;
    public String version_4g;
    public String wifi_version;
    public String zone_id;
}
