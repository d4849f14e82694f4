/*
 * Request body with one string, sent under the key barcode_2d.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_AddSharedDeviceRequest implements Serializable {
    public String barcode_2d;
}
