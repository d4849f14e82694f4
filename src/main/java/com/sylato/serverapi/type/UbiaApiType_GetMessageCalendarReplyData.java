/*
 * Reply type whose Data holds one list of integers, named days.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_GetMessageCalendarReplyData extends BaseResponse<UbiaApiType_GetMessageCalendarReplyData.Data> {

    public static class Data implements Serializable {
        public List<Integer> days;
    }
}
