/*
 * Bind-issue query by iccid and uid.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_QueryDeviceBindIssueRequest implements Serializable {
    public String iccid;
    public String uid;
}
