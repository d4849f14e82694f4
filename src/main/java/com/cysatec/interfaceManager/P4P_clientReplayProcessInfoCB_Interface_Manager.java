/*
 * Keeps one shared list of card-playback progress listeners and hands each progress report to all
 * of them, in the order they were added. Registration goes through addCallback and removeCallback.
 * Because the list is copy-on-write, the loop in clientReplayProcessInfoCB walks a snapshot, so a
 * listener that removes itself during a call does not break the loop.
 */
package com.cysatec.interfaceManager;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands card-playback progress to every registered listener.
 */
public class P4P_clientReplayProcessInfoCB_Interface_Manager {
    private static final P4P_clientReplayProcessInfoCB_Interface_Manager instance = new P4P_clientReplayProcessInfoCB_Interface_Manager();
    private final CopyOnWriteArrayList<P4P_clientRelayProcessInfoCB_Interface> callbacks = new CopyOnWriteArrayList<>();

    public static P4P_clientReplayProcessInfoCB_Interface_Manager getInstance() {
        return instance;
    }

    public void addCallback(P4P_clientRelayProcessInfoCB_Interface callback) {
        // A null listener is ignored, and a listener already present is not added a second time.
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(P4P_clientRelayProcessInfoCB_Interface callback) {
        callbacks.remove(callback);
    }

    public void clientReplayProcessInfoCB(int sid, int handleIndex, long curtime, int locktime) {
        // With no listeners registered, the report is dropped.
        for (P4P_clientRelayProcessInfoCB_Interface callback : callbacks) {
            callback.clientReplayProcessInfoCB(sid, handleIndex, curtime, locktime);
        }
    }
}
