/*
 * Request that wraps a GetDevicesDynamicInfoRequest under the key req_get_dynamic_info.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_AppOnSwitchForegroundAggregateRequest implements Serializable {
    public UbiaApiType_GetDevicesDynamicInfoRequest req_get_dynamic_info;
}
