package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_LoginV3Request implements Serializable {
    public String account;
    public String app;
    public String app_version;
    public String brand;
    public long device_type;
    public String lang;
    public String password;
    public String push_channel_tokens;
}
