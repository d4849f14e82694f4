package com.haibin.calendarview;

public class CalendarView {
}
