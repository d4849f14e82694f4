/*
 * Request naming one location by its long location_id, which is 0 when unset.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_DelLocationRequest implements Serializable {
    public long location_id;
}
