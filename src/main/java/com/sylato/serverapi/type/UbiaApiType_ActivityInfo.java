/*
 * Carries one string, which Gson reads from the JSON key activity_index_desc.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_ActivityInfo implements Serializable {
    public String activity_index_desc;
}
