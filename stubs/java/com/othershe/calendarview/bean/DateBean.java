// Stand-in for CalendarView (com.othershe:CalendarView, not served here): a day as
// {year, month, day}.
package com.othershe.calendarview.bean;

public class DateBean {
    private int[] solar;

    public int[] getSolar() {
        return solar;
    }

    public void setSolar(int year, int month, int day) {
        solar = new int[]{year, month, day};
    }
}
