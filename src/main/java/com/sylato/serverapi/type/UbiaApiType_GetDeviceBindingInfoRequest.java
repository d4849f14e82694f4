/*
 * Request body with one field, a uid string.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_GetDeviceBindingInfoRequest implements Serializable {
    public String uid;
}
