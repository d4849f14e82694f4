/*
 * Pairs an iccid string with a long state, which defaults to 0.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_ESIMIccid implements Serializable {
    public String iccid;
    public long state;
}
