// Stand-in for the OpenIM Android SDK (io.openim, not served here):
// the answer to a call.
package io.openim.android.sdk.listener;

public interface OnBase<T> {
    void onError(int code, String error);

    void onSuccess(T data);
}
