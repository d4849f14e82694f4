/*
 * Subscription-device removal reply; Data holds a nullable approval_required flag and an
 * approval_url.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_RemoveSubscriptionDevicesReplyData extends BaseResponse<UbiaApiType_RemoveSubscriptionDevicesReplyData.Data> {

    public static class Data implements Serializable {
        public Boolean approval_required;
        public String approval_url;
    }
}
