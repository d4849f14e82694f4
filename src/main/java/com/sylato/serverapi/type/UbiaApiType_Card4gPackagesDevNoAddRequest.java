/*
 * Request body with iccid and uid strings, each omitted by Gson when null.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_Card4gPackagesDevNoAddRequest implements Serializable {
    public String iccid;
    public String uid;
}
