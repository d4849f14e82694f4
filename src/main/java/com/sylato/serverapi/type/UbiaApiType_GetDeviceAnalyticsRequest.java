package com.sylato.serverapi.type;

import java.io.Serializable;

/**
 * Asks for one of a device's animal activity charts: category "monthly" (sightings per month of
 * year), "hourly" (per hour of day in year and month) or "climate" (per band of climate_type:
 * wind_force, precipitation or temperature). Year and month 0 ask for the latest that has data;
 * timezone is the phone's offset from UTC in seconds.
 */
public class UbiaApiType_GetDeviceAnalyticsRequest implements Serializable {
    public String uid;
    public String category;
    public int year;
    public int month;
    public String climate_type;
    public int timezone;
}
