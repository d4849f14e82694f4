/*
 * Request body of four strings and an int type, which is sent as 0 when unset.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_CaptchaCreateRequest implements Serializable {
    public String account;
    public String app;
    public String code;
    public String token;
    public int type;
}
