package com.ixvira.ec;

import android.app.Activity;

import java.util.Stack;

/**
 * The stack of open activities: each adds itself on create and removes itself on finish.
 */
public class AppManager {
    private static final AppManager instance = new AppManager();
    private final Stack<Activity> activityStack = new Stack<>();

    public static AppManager getAppManager() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void remove(Activity activity) {
        activityStack.remove(activity);
    }
}
