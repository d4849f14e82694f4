/*
 * Request body of two strings: a device_uid and a token.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_GetCardFlowPackagesV3Request implements Serializable {
    public String device_uid;
    public String token;
}
