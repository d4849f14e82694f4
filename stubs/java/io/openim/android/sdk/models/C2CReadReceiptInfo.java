// Stand-in for the OpenIM Android SDK (io.openim, not served here):
// a value the listeners and send calls carry; its contents are not used here.
package io.openim.android.sdk.models;

public class C2CReadReceiptInfo {
}
