/*
 * Request body with one field, a lang string.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_Ip2RegionRequest implements Serializable {
    public String lang;
}
