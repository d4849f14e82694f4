package com.warkiz.widget;

public interface OnSeekChangeListener {
}
