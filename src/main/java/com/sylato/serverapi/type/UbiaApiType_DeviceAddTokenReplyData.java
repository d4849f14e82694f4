/*
 * Reply wrapper whose Data returns a temp_token and a request_id along with family_id, name and
 * zone_id. family_id is a String here but an int in the add token request.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_DeviceAddTokenReplyData extends BaseResponse<UbiaApiType_DeviceAddTokenReplyData.Data> {

    public static class Data implements Serializable {
        public String family_id;
        public String name;
        public String request_id;
        public String temp_token;
        public String zone_id;
    }
}
