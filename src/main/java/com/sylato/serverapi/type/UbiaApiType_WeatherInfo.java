/*
 * Weather snapshot with nested Temperature, Time and Wind; primitives such as humidity, today's
 * rain and the sunrise and sunset times read 0 when unset.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_WeatherInfo implements Serializable {
    public String code;
    public String description;
    public int humidity;
    public String pressure_desc;
    public double rain_today_as_of_now;
    public String rain_today_as_of_now_desc;
    public long sunrise_at;
    public long sunset_at;
    public Temperature temperature;
    public Time time;
    public String units;
    public Wind wind;

    /**
     * max and min are doubles that read 0.0 when unset.
     */
    public static class Temperature implements Serializable {
        public double max;
        public double min;
    }

    /**
     * minute is a nullable Integer, while day, month and hour are primitives that read 0 when
     * unset.
     */
    public static class Time implements Serializable {
        public int day;
        public long hour;
        public Integer minute;
        public int month;
        public String weekday;
    }

    /**
     * Wind comes only as two descriptive strings, with no numeric speed.
     */
    public static class Wind implements Serializable {
        public String direction_desc;
        public String force_desc;
    }
}
