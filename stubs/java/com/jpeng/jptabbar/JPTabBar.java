package com.jpeng.jptabbar;

public class JPTabBar {
}
