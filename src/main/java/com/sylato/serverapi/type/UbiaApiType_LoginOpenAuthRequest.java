/*
 * Request body with access_token, app and brand strings, a list of push tokens, and device_type as
 * a long defaulting to 0.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_LoginOpenAuthRequest implements Serializable {
    public String access_token;
    public String app;
    public String app_version;
    public String brand;
    public long device_type;
    public String lang;
    public List<UbiaApiType_UserPushToken> push;
    public String source;
}
