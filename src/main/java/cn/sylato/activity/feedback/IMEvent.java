/*
 * One process-wide bridge to the IM SDK. initOpenIM starts the SDK with the API and socket
 * addresses already stored in Constant, so these must be set before it is called. It also
 * registers two private listeners, which record the connection state and pass each event on to the
 * screens' registered listeners. Screens add and remove listeners at any time. The lists are
 * guarded by the instance's lock, and each dispatch walks a copy, so the lock is not held during
 * callbacks.
 */
package cn.sylato.activity.feedback;

import android.app.Application;

import cn.sylato.UbiaApplication;

import io.openim.android.sdk.OpenIMClient;
import io.openim.android.sdk.listener.OnAdvanceMsgListener;
import io.openim.android.sdk.listener.OnConnListener;
import io.openim.android.sdk.models.InitConfig;
import io.openim.android.sdk.models.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the IM SDK on the instance the cloud named and hands its connection and message events on
 * to every screen that listens. connectState: 0 connecting or down, 1 connected.
 */
public class IMEvent {
    /**
     * Created with the class, so all callers share one instance and one pair of listener lists.
     */
    private static final IMEvent INSTANCE = new IMEvent();

    public int connectState = 0;
    private final List<OnConnListener> connListeners = new ArrayList<>();
    private final List<OnAdvanceMsgListener> advanceMsgListeners = new ArrayList<>();

    public static IMEvent getInstance() {
        return INSTANCE;
    }

    public void initOpenIM(Application application, String instance) {
        Constant.imInstance = instance;
        // Falls back to the app singleton when no Application is passed. Its files directory
        // becomes the SDK's data directory, or null when neither is available.
        Application app = application != null ? application : UbiaApplication.getInstance();
        String dataDir = app != null ? app.getFilesDir().getAbsolutePath() : null;
        OpenIMClient.getInstance().initSDK(app,
                new InitConfig(Constant.openim_api_url, Constant.openim_ws_url, dataDir), connListener);
        // Message events are registered here, separately from connection events, which are passed
        // to initSDK.
        OpenIMClient.getInstance().messageManager.setAdvancedMsgListener(advanceMsgListener);
    }

    public synchronized void addConnListener(OnConnListener listener) {
        // Adding the same listener twice keeps one entry, so it is called once per event.
        if (!connListeners.contains(listener)) connListeners.add(listener);
    }

    public synchronized void removeConnListener(OnConnListener listener) {
        // Removing a listener that was never added does nothing.
        connListeners.remove(listener);
    }

    public synchronized void addAdvanceMsgListener(OnAdvanceMsgListener listener) {
        if (!advanceMsgListeners.contains(listener)) advanceMsgListeners.add(listener);
    }

    public synchronized void removeAdvanceMsgListener(OnAdvanceMsgListener listener) {
        advanceMsgListeners.remove(listener);
    }

    /**
     * The copy is taken under the lock. A listener that removes itself or adds another during
     * dispatch therefore does not disturb the loop, and the change applies from the next event.
     */
    private synchronized List<OnConnListener> connListeners() {
        return new ArrayList<>(connListeners);
    }

    private synchronized List<OnAdvanceMsgListener> advanceMsgListeners() {
        return new ArrayList<>(advanceMsgListeners);
    }

    private final OnConnListener connListener = new OnConnListener() {
        @Override
        public void onConnectFailed(int code, String error) {
            // The state is updated before listeners run, so a listener reading connectState sees
            // the new value. Every callback other than onConnectSuccess sets it to 0.
            connectState = 0;
            for (OnConnListener l : connListeners()) l.onConnectFailed(code, error);
        }

        @Override
        public void onConnectSuccess() {
            connectState = 1;
            for (OnConnListener l : connListeners()) l.onConnectSuccess();
        }

        @Override
        public void onConnecting() {
            connectState = 0;
            for (OnConnListener l : connListeners()) l.onConnecting();
        }

        @Override
        public void onKickedOffline() {
            connectState = 0;
            for (OnConnListener l : connListeners()) l.onKickedOffline();
        }

        @Override
        public void onUserTokenExpired() {
            connectState = 0;
            for (OnConnListener l : connListeners()) l.onUserTokenExpired();
        }
    };

    private final OnAdvanceMsgListener advanceMsgListener = new OnAdvanceMsgListener() {
        @Override
        public void onRecvNewMessage(Message msg) {
            // Message events change no state here and are only forwarded, in the order the
            // listeners were added.
            for (OnAdvanceMsgListener l : advanceMsgListeners()) l.onRecvNewMessage(msg);
        }

        @Override
        public void onRecvOfflineNewMessage(List<Message> list) {
            for (OnAdvanceMsgListener l : advanceMsgListeners()) l.onRecvOfflineNewMessage(list);
        }
    };
}
