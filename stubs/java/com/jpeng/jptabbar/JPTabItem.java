package com.jpeng.jptabbar;

public class JPTabItem {
}
