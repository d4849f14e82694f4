// Stand-in for the old Android support library's ActivityCompat (com.android.support:support-compat,
// not served here). ARouter 1.5.2 starts every routed activity through these two members; they
// hand the start to the platform as the support library does.
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class ActivityCompat {

    public static void startActivity(Context context, Intent intent, Bundle options) {
        context.startActivity(intent, options);
    }

    public static void startActivityForResult(Activity activity, Intent intent, int requestCode, Bundle options) {
        activity.startActivityForResult(intent, requestCode, options);
    }
}
