/*
 * Reply type whose Data holds two strings, country_code and region_name.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_Ip2RegionReplyData extends BaseResponse<UbiaApiType_Ip2RegionReplyData.Data> {

    public static class Data implements Serializable {
        public String country_code;
        public String region_name;
    }
}
