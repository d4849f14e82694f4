/*
 * One push channel name with its token.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_PushChannelToken implements Serializable {
    public String channel_name;
    public String token;
}
