/*
 * Feedback on a customer-service message: group_id, message_id, feedback type and reason id, all
 * of them strings.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_RateCustomerServiceResponseRequest implements Serializable {
    public String feedback_reason_id;
    public String feedback_type;
    public String group_id;
    public String message_id;
}
