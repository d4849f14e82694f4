/*
 * Request body for a uid; forecast_daily_cnt and forecast_hourly_cnt are ints, so they are 0
 * unless set.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_GetDeviceWeatherInfoRequest implements Serializable {
    public boolean forecast_activity;
    public int forecast_daily_cnt;
    public int forecast_hourly_cnt;
    public String uid;
    public String units;
}
