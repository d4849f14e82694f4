package cn.sylato.interfaceManager;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the home page's popups one at a time: a queued task shows once the popup before it has
 * finished, in priority order (lower number first, then the order they came in). A tag is queued
 * at most once.
 */
public class PopupQueueManager {
    private static final PopupQueueManager INSTANCE = new PopupQueueManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<PopupTask> tasks = new ArrayList<>();
    private WeakReference<Activity> activityRef = new WeakReference<>(null);
    private PopupTask showing;

    public static PopupQueueManager get() {
        return INSTANCE;
    }

    /**
     * The page the popups show on; queued popups start showing once it is bound. The popups of
     * the page bound before (the one showing there and those waiting to show there) go with it.
     */
    public synchronized void bindActivity(Activity activity) {
        Activity before = activityRef.get();
        if (before != null && before != activity) {
            tasks.clear();
            showing = null;
        }
        activityRef = new WeakReference<>(activity);
        showNext();
    }

    public synchronized void enqueue(PopupTask task) {
        if (isHasInTaskLists(task.tag) || (showing != null && showing.tag.equals(task.tag))) {
            return;
        }
        int i = 0;
        while (i < tasks.size() && tasks.get(i).priority <= task.priority) {
            i++;
        }
        tasks.add(i, task);
        showNext();
    }

    /**
     * Whether a popup with this tag is waiting (not the one showing).
     */
    public synchronized boolean isHasInTaskLists(String tag) {
        for (PopupTask t : tasks) {
            if (t.tag.equals(tag)) return true;
        }
        return false;
    }

    /**
     * Drops the waiting popups; the one showing stays until it finishes.
     */
    public synchronized void clear() {
        tasks.clear();
    }

    /**
     * Drops everything and forgets the page, when the page goes away.
     */
    public synchronized void release() {
        tasks.clear();
        showing = null;
        activityRef = new WeakReference<>(null);
    }

    private synchronized void showNext() {
        final Activity activity = activityRef.get();
        if (showing != null || tasks.isEmpty() || activity == null || activity.isFinishing()) {
            return;
        }
        final PopupTask task = tasks.remove(0);
        showing = task;
        mainHandler.post(() -> task.action.show(activity, new PopupFinishCallback() {
            private boolean finished;

            @Override
            public void onFinish() {
                synchronized (PopupQueueManager.this) {
                    if (finished) return;
                    finished = true;
                    if (showing == task) {
                        showing = null;
                        showNext();
                    }
                }
            }
        }));
    }
}
