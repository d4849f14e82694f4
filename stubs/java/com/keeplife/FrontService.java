// Stand-in for the keep-alive foreground service library (com.keeplife, not served here): a
// service that can be stopped from anywhere.
package com.keeplife;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class FrontService extends Service {
    public static void stopFrontService(Context context) {
        context.stopService(new Intent(context, FrontService.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
