// Stand-in for the OpenIM Android SDK (io.openim, not served here):
// an IM client kept on this device: there is no IM server here, so login only records the user
// (status 3, logged in), messages sent are stored locally per conversation and nobody answers.
package io.openim.android.sdk;

import android.app.Application;

import io.openim.android.sdk.listener.OnBase;
import io.openim.android.sdk.listener.OnConnListener;
import io.openim.android.sdk.manager.ConversationManager;
import io.openim.android.sdk.manager.MessageManager;
import io.openim.android.sdk.models.InitConfig;

public class OpenIMClient {
    static final int STATUS_LOGGED_OUT = 1;
    static final int STATUS_LOGGED_IN = 3;

    private static final OpenIMClient INSTANCE = new OpenIMClient();

    public final MessageManager messageManager;
    public final ConversationManager conversationManager;
    private String loginUserID;
    private int loginStatus = STATUS_LOGGED_OUT;

    private OpenIMClient() {
        messageManager = new MessageManager(this::getLoginUserID);
        conversationManager = new ConversationManager(messageManager);
    }

    public static OpenIMClient getInstance() {
        return INSTANCE;
    }

    /** Starts the SDK: the link to the IM service is this device's own, so it is up at once. */
    public boolean initSDK(Application application, InitConfig config, OnConnListener listener) {
        if (listener != null) {
            listener.onConnecting();
            listener.onConnectSuccess();
        }
        return true;
    }

    public synchronized void login(OnBase<String> callback, String userID, String token) {
        loginUserID = userID;
        loginStatus = STATUS_LOGGED_IN;
        if (callback != null) {
            callback.onSuccess("");
        }
    }

    public synchronized void logout(OnBase<String> callback) {
        loginUserID = null;
        loginStatus = STATUS_LOGGED_OUT;
        if (callback != null) {
            callback.onSuccess("");
        }
    }

    /** Drops the session and the stored messages. */
    public synchronized void unInit() {
        loginUserID = null;
        loginStatus = STATUS_LOGGED_OUT;
        messageManager.clear();
    }

    public synchronized int getLoginStatus() {
        return loginStatus;
    }

    public synchronized String getLoginUserID() {
        return loginUserID;
    }
}
