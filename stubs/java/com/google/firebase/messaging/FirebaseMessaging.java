// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging, not served here):
// there are no Google Play services here, so getToken fails with SERVICE_NOT_AVAILABLE unless a
// test has set a token with setTestToken, or the run names one with -Dfcm.token=TOKEN (the token
// the phone's Play services would issue); deleteToken clears that token.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private String token = System.getProperty("fcm.token");

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /** Test hook: the token that getToken answers with (null: no token). */
    public synchronized void setTestToken(String token) {
        this.token = token;
    }

    public synchronized Task<String> getToken() {
        if (token == null) {
            return Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
        }
        return Tasks.forResult(token);
    }

    public synchronized Task<Void> deleteToken() {
        token = null;
        return Tasks.forResult(null);
    }
}
