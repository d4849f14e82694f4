/*
 * Password-reset request; type is an int that reads 0 when unset.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_ResetPwdRequest implements Serializable {
    public String account;
    public String app;
    public String password;
    public int type;
}
