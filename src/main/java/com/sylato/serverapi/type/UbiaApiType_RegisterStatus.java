/*
 * Registration status: app_id is a nullable Integer, and is_registered reads false unless set.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_RegisterStatus implements Serializable {
    public Integer app_id;
    public boolean is_registered;
    public String lbs_code;
    public String source;
}
