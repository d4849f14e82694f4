/*
 * Keeps one shared list of download-progress listeners and relays each progress report to all of
 * them in the order they were added. Listeners join with addCallback and leave with
 * removeCallback. Because the list is copy-on-write, the loop in clientDownloadPercentCB walks a
 * snapshot, so a listener can add or remove listeners while it is being called.
 */
package com.cysatec.interfaceManager;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands download progress to every registered listener.
 */
public class P4P_clientDownloadPercentCB_Interface_Manager {
    private static final P4P_clientDownloadPercentCB_Interface_Manager instance = new P4P_clientDownloadPercentCB_Interface_Manager();
    private final CopyOnWriteArrayList<P4P_clientDownloadPercentCB_Interface> callbacks = new CopyOnWriteArrayList<>();

    public static P4P_clientDownloadPercentCB_Interface_Manager getInstance() {
        return instance;
    }

    public void addCallback(P4P_clientDownloadPercentCB_Interface callback) {
        // A null listener is ignored, and a listener already in the list is not added again, so a
        // listener registered twice is still called only once per report.
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(P4P_clientDownloadPercentCB_Interface callback) {
        callbacks.remove(callback);
    }

    public void clientDownloadPercentCB(int sid, String destpath, int start_time, int percent, int speed) {
        for (P4P_clientDownloadPercentCB_Interface callback : callbacks) {
            callback.clientDownloadPercentCB(sid, destpath, start_time, percent, speed);
        }
    }
}
