/*
 * Three strings per profile; ESIMEvent and ESIMBindIssueEvent both hold lists of these.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_ESIMProfileItem implements Serializable {
    public String iccid;
    public String lpa_str;
    public String profile_code;
}
