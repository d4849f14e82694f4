/*
 * Reply type whose Data holds Token and Token_secret, ids, an avatar_url, app_config and extra
 * maps, and a nested Svcloc.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.Map;

public class UbiaApiType_LoginV3ReplyData extends BaseResponse<UbiaApiType_LoginV3ReplyData.Data> {

    public static class Data implements Serializable {
        public String Token;
        public String Token_secret;
        public Map<String, Object> app_config;
        public String avatar_url;
        /** After too many failed logins (code 20012): the seconds before the next try. */
        public long deny_retry_in_seconds;
        /**
         * Like notice_type, a long that reads 0 when absent.
         */
        public long email_auth;
        public Map<String, Object> extra;
        /**
         * A plain string kept apart from the extra map and not parsed here.
         */
        public String extra_info_json;
        public String kuid;
        public String login_node;
        public long notice_type;
        public Svcloc svcloc;
        public String uuid;

        /**
         * Same fields as LoginOpenAuthReplyData.Data.Svcloc, but a separate type.
         */
        public static class Svcloc implements Serializable {
            public String api_dn;
            public String pay;
            public String pay_sub;
        }
    }
}
