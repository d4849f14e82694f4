/*
 * Reply type whose Data holds Token and Token_secret, ids, app_config and extra maps, and a nested
 * Svcloc.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class UbiaApiType_LoginOpenAuthReplyData extends BaseResponse<UbiaApiType_LoginOpenAuthReplyData.Data> {

    public static class Data implements Serializable {
        public String Token;
        public String Token_secret;
        /**
         * Map values are typed Object, so readers must cast each entry.
         */
        public Map<String, Object> app_config;
        public Map<String, Object> extra;
        public String kuid;
        public String login_node;
        public long notice_type;
        public boolean prompt_unlinked_email_account;
        public Svcloc svcloc;
        public String user_email;
        public String uuid;

        /**
         * Same three fields as LoginV3ReplyData.Data.Svcloc, yet a separate type; neither assigns
         * to the other.
         */
        public static class Svcloc implements Serializable {
            public String api_dn;
            public String pay;
            public String pay_sub;
        }
    }
}
