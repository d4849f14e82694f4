// Stand-in for the vendor pay-service module (com.service.pay, not served here):
// tells whether the Alipay app is installed.
package com.service.pay.alipay;

import android.content.Context;
import android.content.pm.PackageManager;

public class AliPay {
    private static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";

    public static boolean isInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(ALIPAY_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
