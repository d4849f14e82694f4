// Stand-in for CalendarView (com.haibin:calendarview, a fork of it; not served here):
// told which day the user picked.
package com.haibin.calendarview;

public interface OnDateSelectedListener {
    void onDateSelected(int year, int month, int dayOfMonth, String lunarDate, String solarDate);
}
