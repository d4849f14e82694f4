/*
 * Reply that nests one level deeper than most: the device dynamic-info list sits at
 * data.reply_get_dynamic_info.dynamic_states, and each step along that path is null when its key
 * is missing.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_AppOnSwitchForegroundAggregateReplyData extends BaseResponse<UbiaApiType_AppOnSwitchForegroundAggregateReplyData.Data> {

    public static class Data implements Serializable {
        public ReplyGetDynamicInfo reply_get_dynamic_info;

        public static class ReplyGetDynamicInfo implements Serializable {
            public List<UbiaApiType_DeviceDynamicInfo> dynamic_states;
        }
    }
}
