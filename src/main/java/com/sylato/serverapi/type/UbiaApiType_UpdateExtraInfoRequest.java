/*
 * Carries one string field, extra_info_json, with no parsing done here.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_UpdateExtraInfoRequest implements Serializable {
    public String extra_info_json;
}
