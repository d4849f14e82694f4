/*
 * Reply type whose Data holds registrations, a list of UbiaApiType_RegisterStatus entries.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_IsRegisteredAccountReplyData extends BaseResponse<UbiaApiType_IsRegisteredAccountReplyData.Data> {

    public static class Data implements Serializable {
        public List<UbiaApiType_RegisterStatus> registrations;
    }
}
