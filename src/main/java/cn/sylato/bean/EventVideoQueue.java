package cn.sylato.bean;

import java.util.LinkedList;

/**
 * Recordings waiting to be downloaded from the memory card, first in first out. Its methods are
 * synchronized because the download handler and the list screen both touch it.
 */
public class EventVideoQueue {
    public final LinkedList<EventResult> listData = new LinkedList<>();

    public synchronized void addLast(EventResult event) {
        listData.addLast(event);
    }

    /** Takes the oldest waiting recording; null when none waits. */
    public synchronized EventResult removeHead() {
        return listData.pollFirst();
    }

    public synchronized int getCount() {
        return listData.size();
    }
}
