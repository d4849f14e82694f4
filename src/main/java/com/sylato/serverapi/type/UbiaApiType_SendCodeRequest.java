/*
 * Send-code request; mode and type are primitive longs that read 0 when unset.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_SendCodeRequest implements Serializable {
    public String account;
    public String app;
    public long mode;
    public String token;
    public long type;
}
