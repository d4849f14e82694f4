/*
 * Request body of four strings, namely currency, iccid, package_id and uid; Gson omits any that
 * are null.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_Card4gOrderCreateDevNoaddRequest implements Serializable {
    public String currency;
    public String iccid;
    public String package_id;
    public String uid;
}
