/*
 * Bind-issue reply whose Data gives apn_info and a nullable is_unlimitmode_card flag.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_QueryDeviceBindIssueReplyData extends BaseResponse<UbiaApiType_QueryDeviceBindIssueReplyData.Data> {

    public static class Data implements Serializable {
        public String apn_info;
        public Boolean is_unlimitmode_card;
    }
}
