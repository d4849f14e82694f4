/*
 * Fix-attempt reply whose Data carries a single result string.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_TryFixForAdd4gDeviceReplyData extends BaseResponse<UbiaApiType_TryFixForAdd4gDeviceReplyData.Data> {

    public static class Data implements Serializable {
        public String result;
    }
}
