// Stand-in for CalendarView (com.haibin:calendarview, a fork of it; not served here):
// told when the shown month changes (the day is the first of the month).
package com.haibin.calendarview;

public interface OnDateChangeListener {
    void onDateChange(int year, int month, int dayOfMonth, String lunarDate, String solarDate);
}
