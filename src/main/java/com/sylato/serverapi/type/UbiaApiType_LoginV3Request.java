/*
 * Login request body held in public fields with no logic; push_channel_tokens nests channel/token
 * pairs, and the primitive device_type reads 0 if never set.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_LoginV3Request implements Serializable {
    public String account;
    public String app;
    public String app_version;
    public String brand;
    public long device_type;
    public String lang;
    public String password;
    public List<UbiaApiType_PushChannelToken> push_channel_tokens;
}
