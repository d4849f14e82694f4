/*
 * Request body of two strings, content and url.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_Ip2RegionParseRequest implements Serializable {
    public String content;
    public String url;
}
