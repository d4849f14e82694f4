package com.warkiz.widget;

public class IndicatorSeekBar {
}
