/*
 * Asks by year, month and a list of uids; both numbers are longs.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_EventCalendarV2Request implements Serializable {
    public long month;
    public List<String> uids;
    public long year;
}
