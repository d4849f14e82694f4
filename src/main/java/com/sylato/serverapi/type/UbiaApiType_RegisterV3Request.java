/*
 * Has the same fields as UbiaApiType_RegisterV2Request plus captcha, but no shared supertype.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_RegisterV3Request implements Serializable {
    public String account;
    public int account_type;
    public String app;
    public String captcha;
    public String lbs_code;
    public String password;
}
