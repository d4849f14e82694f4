/*
 * One item per date string, with three integer lists: days, animal_days and bird_days.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_EventCalendarV2ReplyDataItem implements Serializable {
    public List<Integer> animal_days;
    public List<Integer> bird_days;
    public String date;
    public List<Integer> days;
}
