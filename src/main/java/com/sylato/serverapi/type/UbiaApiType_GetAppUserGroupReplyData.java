/*
 * Reply type whose Data, BaseResponse's type argument, holds one UbiaApiType_UbiaGroupInfo in
 * ubia_group_info.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_GetAppUserGroupReplyData extends BaseResponse<UbiaApiType_GetAppUserGroupReplyData.Data> {

    public static class Data implements Serializable {
        public UbiaApiType_UbiaGroupInfo ubia_group_info;
    }
}
