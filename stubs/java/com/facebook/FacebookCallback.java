// Stand-in for the Facebook Login SDK (com.facebook.android:facebook-login, not served here):
// the answer to a Facebook call.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
