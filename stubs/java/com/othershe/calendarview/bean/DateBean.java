package com.othershe.calendarview.bean;

public class DateBean {
}
