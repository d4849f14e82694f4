/*
 * Keeps one shared list of card-playback event listeners and passes each event to all of them, in
 * the order they were added. Because the list is copy-on-write, clientVideoPlayEventCB walks a
 * snapshot, so listeners can be added or removed while it runs.
 */
package com.cysatec.interfaceManager;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands card-playback events to every registered listener.
 */
public class TFPlayCallBackInterface_Manager {
    private static final TFPlayCallBackInterface_Manager instance = new TFPlayCallBackInterface_Manager();
    private final CopyOnWriteArrayList<TFPlayCallBackInterface> callbacks = new CopyOnWriteArrayList<>();

    public static TFPlayCallBackInterface_Manager getInstance() {
        return instance;
    }

    public void addCallback(TFPlayCallBackInterface callback) {
        // A null listener is skipped, and so is a listener already present, so no listener gets an
        // event twice.
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(TFPlayCallBackInterface callback) {
        callbacks.remove(callback);
    }

    public void clientVideoPlayEventCB(int sid, int streamIndex, int value1, int value2, int playEvent, long value4) {
        // Each listener receives the arguments unchanged. With no listeners registered, the event
        // is dropped.
        for (TFPlayCallBackInterface callback : callbacks) {
            callback.clientVideoPlayEventCB(sid, streamIndex, value1, value2, playEvent, value4);
        }
    }
}
