/*
 * One ICCID with three primitive flags, is_operational, is_provision and is_using, each false
 * unless set.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_ConfirmEsimProfileItem implements Serializable {
    public String iccid;
    public boolean is_operational;
    public boolean is_provision;
    public boolean is_using;
}
