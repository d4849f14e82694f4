/*
 * Keeps one shared list of frame-info listeners and passes each frame report from the live stream
 * to all of them, in the order they were added. addCallback and removeCallback change the list
 * while clientFrameInfoCB walks a copy-on-write snapshot, so a listener can unregister itself
 * during a call.
 */
package com.cysatec.interfaceManager;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands stream frame info to every registered listener.
 */
public class P4P_clientFrameInfoCB_Interface_Manager {
    private static final P4P_clientFrameInfoCB_Interface_Manager instance = new P4P_clientFrameInfoCB_Interface_Manager();
    private final CopyOnWriteArrayList<P4P_clientFrameInfoCB_Interface> callbacks = new CopyOnWriteArrayList<>();

    public static P4P_clientFrameInfoCB_Interface_Manager getInstance() {
        return instance;
    }

    public void addCallback(P4P_clientFrameInfoCB_Interface callback) {
        // A null listener is skipped, and so is one already present, so each listener gets a
        // report at most once.
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(P4P_clientFrameInfoCB_Interface callback) {
        callbacks.remove(callback);
    }

    public void clientFrameInfoCB(int sid, int avChannel, int streamType, byte[] frameInfo, int frameInfoSize,
                                  byte[] sei, int seiSize, byte[] allData, int totalSize) {
        // The same array objects go to every listener, so a listener that writes into frameInfo,
        // sei or allData changes what later listeners read. With no listeners registered, the
        // report is dropped.
        for (P4P_clientFrameInfoCB_Interface callback : callbacks) {
            callback.clientFrameInfoCB(sid, avChannel, streamType, frameInfo, frameInfoSize, sei, seiSize, allData, totalSize);
        }
    }
}
