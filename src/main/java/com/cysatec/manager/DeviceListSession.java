/*
 * Holds a generation counter so that work tied to an older id is skipped: reset bumps it and then
 * runs a callback, and runIfCurrent runs an action only while the id still matches.
 */
package com.cysatec.manager;

public final class DeviceListSession {
    private volatile long generation;

    public long current() {
        return generation;
    }

    public boolean isCurrent(long sessionId) {
        return generation == sessionId;
    }

    public synchronized void reset(Runnable beforeNewGeneration) {
        generation++;
        beforeNewGeneration.run();
    }

    public synchronized void runIfCurrent(long sessionId, Runnable action) {
        if (isCurrent(sessionId)) {
            action.run();
        }
    }
}
