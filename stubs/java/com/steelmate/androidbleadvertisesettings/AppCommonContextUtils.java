// Stand-in for the BLE advertising helper library (com.steelmate.androidbleadvertisesettings, not served here):
// the application context, found through the current ActivityThread.
package com.steelmate.androidbleadvertisesettings;

import android.annotation.SuppressLint;
import android.app.Application;

public class AppCommonContextUtils {
    private static Application app;

    @SuppressLint("PrivateApi")
    public static synchronized Application getApp() {
        if (app == null) {
            try {
                app = (Application) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("no application", e);
            }
        }
        return app;
    }
}
