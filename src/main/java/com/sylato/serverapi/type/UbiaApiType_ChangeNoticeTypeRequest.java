/*
 * Request carrying a single int notice_type, which holds 0 when unset.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_ChangeNoticeTypeRequest implements Serializable {
    public int notice_type;
}
