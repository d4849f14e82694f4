package com.warkiz.widget;

public class SeekParams {
}
