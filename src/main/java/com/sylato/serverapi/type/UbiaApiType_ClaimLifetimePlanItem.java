/*
 * One device uid and ICCID pair, the element type of the claim lifetime plan request's items list.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_ClaimLifetimePlanItem implements Serializable {
    public String device_uid;
    public String iccid;
}
