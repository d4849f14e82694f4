/*
 * A pair of strings, status and tip, listed by GetDeviceDiagnoseHelpDocReplyData.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_DiagHelpDoc implements Serializable {
    public String status;
    public String tip;
}
