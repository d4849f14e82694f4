package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_GetAppUserGroupReplyData implements Serializable {

    public static class Data implements Serializable {
        public UbiaApiType_UbiaGroupInfo ubia_group_info;
    }
}
