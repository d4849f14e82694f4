/*
 * Reply type whose Data holds diag_help_docs, a list of UbiaApiType_DiagHelpDoc status and tip
 * pairs.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_GetDeviceDiagnoseHelpDocReplyData extends BaseResponse<UbiaApiType_GetDeviceDiagnoseHelpDocReplyData.Data> {

    public static class Data implements Serializable {
        public List<UbiaApiType_DiagHelpDoc> diag_help_docs;
    }
}
