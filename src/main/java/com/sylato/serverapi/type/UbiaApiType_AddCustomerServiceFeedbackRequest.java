/*
 * Request body serialized by Gson, which omits is_resolved when it is null; the two int ratings
 * are always sent, as 0 when unset.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_AddCustomerServiceFeedbackRequest implements Serializable {
    public String group_id;
    public Boolean is_resolved;
    public int rating;
    public String reply_content;
    public int service_attitude_rating;
}
