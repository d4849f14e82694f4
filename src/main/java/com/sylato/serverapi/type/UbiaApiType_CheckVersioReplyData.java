/*
 * Version check reply whose Data wraps a Result holding one UbiaApiType_VersionResultItem each for
 * 4G, host and wifi. Any of these may be null.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_CheckVersioReplyData extends BaseResponse<UbiaApiType_CheckVersioReplyData.Data> {

    public static class Data implements Serializable {
        public Result result;

        public static class Result implements Serializable {
            /**
             * Holds the 4G entry; a Java name cannot begin with a digit, so the field cannot be
             * called 4G.
             */
            public UbiaApiType_VersionResultItem f_4G;
            public UbiaApiType_VersionResultItem host;
            public UbiaApiType_VersionResultItem wifi;
        }
    }
}
