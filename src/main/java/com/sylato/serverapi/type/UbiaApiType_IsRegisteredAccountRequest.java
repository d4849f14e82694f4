/*
 * Request body: one account string and a list of integer app_ids.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_IsRegisteredAccountRequest implements Serializable {
    public String account;
    public List<Integer> app_ids;
}
