package cn.sylato.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;

/**
 * The stack of open activities, in the order they were added (the last is on top). Activities
 * add themselves when created and leave through finishActivity.
 */
public class ActivityManager {

    /** Set while the home screen shows its camera tab (back there leaves the app). */
    public static boolean isFinishMainActivity = false;

    private static final ActivityManager INSTANCE = new ActivityManager();

    private final Stack<Activity> activityStack = new Stack<>();

    private ActivityManager() {
    }

    public static ActivityManager getAppManager() {
        return INSTANCE;
    }

    public synchronized void addActivity(Activity activity) {
        if (!activityStack.contains(activity)) {
            activityStack.add(activity);
        }
    }

    /** Forgets every activity without finishing any. */
    public synchronized void clearActivityStack() {
        activityStack.clear();
    }

    /** Finishes the activity on top of the stack. */
    public synchronized void finishActivity() {
        if (!activityStack.isEmpty()) {
            finishActivity(activityStack.lastElement());
        }
    }

    public synchronized void finishActivity(Activity activity) {
        if (activity == null) return;
        activityStack.remove(activity);
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    /** Finishes every open activity of the class. */
    public synchronized void finishActivity(Class<?> cls) {
        for (Activity activity : new ArrayList<>(activityStack)) {
            if (activity.getClass().equals(cls)) {
                finishActivity(activity);
            }
        }
    }

    /** Finishes every open activity whose class has this full name. */
    public synchronized void finishActivity(String className) {
        for (Activity activity : new ArrayList<>(activityStack)) {
            if (activity.getClass().getName().equals(className)) {
                finishActivity(activity);
            }
        }
    }

    public synchronized void finishAllActivity() {
        for (Activity activity : new ArrayList<>(activityStack)) {
            finishActivity(activity);
        }
        activityStack.clear();
    }

    /**
     * Finishes the activities opened after the first one of the class (those above it), keeping
     * it. Nothing happens when none of the class is open.
     */
    public synchronized void finishAllActivityAbout(Class<?> cls) {
        int index = -1;
        for (int i = 0; i < activityStack.size(); i++) {
            if (activityStack.get(i).getClass().equals(cls)) {
                index = i;
                break;
            }
        }
        if (index < 0) return;
        List<Activity> above = new ArrayList<>(activityStack.subList(index + 1, activityStack.size()));
        for (Activity activity : above) {
            finishActivity(activity);
        }
    }

    /**
     * Finishes every activity except those whose class has one of the full names. Answers
     * whether one of the named activities was open (and so is kept).
     */
    public synchronized boolean finishAllActivityAbout(String... keepClassNames) {
        List<String> keep = Arrays.asList(keepClassNames);
        boolean kept = false;
        for (Activity activity : new ArrayList<>(activityStack)) {
            if (keep.contains(activity.getClass().getName())) {
                kept = true;
            } else {
                finishActivity(activity);
            }
        }
        return kept;
    }

    /** Whether an activity with this full class name is in the stack. */
    public synchronized boolean isActivityInStack(String className) {
        for (Activity activity : activityStack) {
            if (activity.getClass().getName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    /** Whether an activity with this full class name is open and not finishing. */
    public synchronized boolean isActivityOnTrack(String className) {
        for (Activity activity : activityStack) {
            if (activity.getClass().getName().equals(className) && !activity.isFinishing()) {
                return true;
            }
        }
        return false;
    }
}
