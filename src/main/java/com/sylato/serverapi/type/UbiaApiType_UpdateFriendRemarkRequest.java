/*
 * Friend remark update: friends_uuid with the new remark name.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_UpdateFriendRemarkRequest implements Serializable {
    public String friend_remark_name;
    public String friends_uuid;
}
