/*
 * Request carrying a long type, 0 when unset, and a uuid string.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_DeviceShareDoV2Request implements Serializable {
    public long type;
    public String uuid;
}
