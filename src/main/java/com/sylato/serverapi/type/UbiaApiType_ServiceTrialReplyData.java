/*
 * Trial reply whose Data gives expire_date and status, both as strings.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_ServiceTrialReplyData extends BaseResponse<UbiaApiType_ServiceTrialReplyData.Data> {

    public static class Data implements Serializable {
        public String expire_date;
        public String status;
    }
}
