package com.haibin.calendarview;

public interface OnDateSelectedListener {
}
