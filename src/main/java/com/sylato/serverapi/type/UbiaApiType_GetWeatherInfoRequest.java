/*
 * Request body that locates by geo_point and timezone rather than a uid; its counts are ints, 0
 * unless set.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_GetWeatherInfoRequest implements Serializable {
    public boolean forecast_activity;
    public int forecast_daily_cnt;
    public int forecast_hourly_cnt;
    public UbiaApiType_GeoPointInfo geo_point;
    public int timezone;
    public String units;
}
