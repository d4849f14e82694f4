/*
 * Revoke reply whose Data has no fields.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_RevokeV3ReplyData extends BaseResponse<UbiaApiType_RevokeV3ReplyData.Data> {

    public static class Data implements Serializable {
    }
}
