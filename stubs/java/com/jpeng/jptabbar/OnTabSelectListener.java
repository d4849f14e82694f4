package com.jpeng.jptabbar;

public interface OnTabSelectListener {
}
