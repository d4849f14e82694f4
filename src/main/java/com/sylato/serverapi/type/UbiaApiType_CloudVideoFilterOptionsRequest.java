/*
 * Filter options request over a begin-to-end range for a list of device uids; event_type is a
 * boxed Long and may stay null.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_CloudVideoFilterOptionsRequest implements Serializable {
    public long begin;
    public List<String> device_uids;
    public long end;
    public Long event_type;
}
