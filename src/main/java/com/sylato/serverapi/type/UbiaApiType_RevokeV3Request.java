/*
 * Revoke request: an int action and a code string.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_RevokeV3Request implements Serializable {
    public int action;
    public String code;
}
