/*
 * Reply type whose Data, passed as BaseResponse's type argument, holds a list of
 * UbiaApiType_EventCalendarV2ReplyDataItem entries.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_EventCalendarV2ReplyData extends BaseResponse<UbiaApiType_EventCalendarV2ReplyData.Data> {

    public static class Data implements Serializable {
        public List<UbiaApiType_EventCalendarV2ReplyDataItem> items;
    }
}
