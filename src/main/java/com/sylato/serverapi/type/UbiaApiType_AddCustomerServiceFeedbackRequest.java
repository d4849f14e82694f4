package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_AddCustomerServiceFeedbackRequest implements Serializable {
    public String group_id;
    public String is_resolved;
    public String rating;
    public String reply_content;
    public String service_attitude_rating;
}
