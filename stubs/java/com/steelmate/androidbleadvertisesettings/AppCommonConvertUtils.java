package com.steelmate.androidbleadvertisesettings;

public class AppCommonConvertUtils {
}
