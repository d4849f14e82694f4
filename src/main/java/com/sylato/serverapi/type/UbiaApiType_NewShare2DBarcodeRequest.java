/*
 * Share-barcode request; use_limit and valid_min are primitive ints, so they read 0 when unset.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_NewShare2DBarcodeRequest implements Serializable {
    public String device_uid;
    public String permissions;
    public String role;
    public int use_limit;
    public int valid_min;
}
