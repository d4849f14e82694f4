/*
 * Code-check request; as in the send-code request, mode and type are longs that read 0 unless set.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_ValidCodeRequest implements Serializable {
    public String account;
    public String app;
    public String code;
    public String mobile;
    public long mode;
    public String token;
    public long type;
}
