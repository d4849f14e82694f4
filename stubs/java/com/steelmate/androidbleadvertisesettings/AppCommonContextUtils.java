package com.steelmate.androidbleadvertisesettings;

public class AppCommonContextUtils {
}
