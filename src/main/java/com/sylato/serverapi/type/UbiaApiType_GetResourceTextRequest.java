/*
 * Request body with one field, the res_key string.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_GetResourceTextRequest implements Serializable {
    public String res_key;
}
