package com.haibin.calendarview;

public interface OnDateChangeListener {
}
