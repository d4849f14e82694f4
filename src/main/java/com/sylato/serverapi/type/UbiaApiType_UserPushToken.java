/*
 * One push channel and its token; it has the shape of UbiaApiType_PushChannelToken but uses the
 * field name channel.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_UserPushToken implements Serializable {
    public String channel;
    public String token;
}
