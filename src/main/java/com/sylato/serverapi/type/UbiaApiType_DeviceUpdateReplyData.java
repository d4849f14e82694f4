/*
 * Reply type whose nested Data, passed as BaseResponse's type argument, holds one primitive
 * boolean.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_DeviceUpdateReplyData extends BaseResponse<UbiaApiType_DeviceUpdateReplyData.Data> {

    public static class Data implements Serializable {
        public boolean f_import;
    }
}
