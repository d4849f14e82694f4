package cn.sylato.interfaceManager;

import android.app.Activity;

/**
 * One popup waiting in the PopupQueueManager: its tag, its priority (a lower number shows
 * first) and how to show it.
 */
public class PopupTask {

    /**
     * Shows the popup on activity; it must call finishCallback once the popup is gone.
     */
    public interface PopupAction {
        void show(Activity activity, PopupFinishCallback finishCallback);
    }

    final String tag;
    final int priority;
    final PopupAction action;

    public PopupTask(String tag, int priority, PopupAction action) {
        this.tag = tag;
        this.priority = priority;
        this.action = action;
    }
}
