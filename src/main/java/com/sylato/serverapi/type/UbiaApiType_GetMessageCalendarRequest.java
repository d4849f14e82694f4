/*
 * Request body by year, month and device_uids; category is a Long, null when unset, unlike the int
 * fields.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_GetMessageCalendarRequest implements Serializable {
    public Long category;
    public List<String> device_uids;
    public int month;
    public int user_time_diff;
    public int year;
}
