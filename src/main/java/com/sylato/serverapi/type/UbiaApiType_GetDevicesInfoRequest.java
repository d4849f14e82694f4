/*
 * Request body holding a single list of uid strings.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_GetDevicesInfoRequest implements Serializable {
    public List<String> uids;
}
