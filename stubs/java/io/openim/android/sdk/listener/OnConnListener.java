// Stand-in for the OpenIM Android SDK (io.openim, not served here):
// told how the connection to the IM service goes.
package io.openim.android.sdk.listener;

public interface OnConnListener {
    void onConnectFailed(int code, String error);

    void onConnectSuccess();

    void onConnecting();

    void onKickedOffline();

    void onUserTokenExpired();
}
