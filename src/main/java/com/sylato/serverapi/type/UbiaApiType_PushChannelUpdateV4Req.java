/*
 * Push update request whose push_channel_tokens is List<Object>, so its elements go unchecked.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_PushChannelUpdateV4Req implements Serializable {
    public String brand;
    public String platform_os;
    public List<Object> push_channel_tokens;
}
