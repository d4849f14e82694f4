/*
 * Reply whose data type has no fields, so only code and msg carry information.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_AddSharedDeviceReply extends BaseResponse<UbiaApiType_AddSharedDeviceReply.Data> {

    public static class Data implements Serializable {
    }
}
