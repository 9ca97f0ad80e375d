// Stand-in for AsukaAndroid (com.asuka.android.asukaandroid), not served by any registry: only the members this app calls, written from its callers.
package com.asuka.android.asukaandroid.comm;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** The open AsukaActivity screens, newest last. */
public class AppManager {
    private static final AppManager INSTANCE = new AppManager();
    private final List<Activity> stack = new ArrayList<>();

    public static AppManager getAppManager() {
        return INSTANCE;
    }

    public void addActivity(Activity activity) {
        stack.add(activity);
    }

    public void removeActivity(Activity activity) {
        stack.remove(activity);
    }

    public int ActivityStackSize() {
        return stack.size();
    }

    public Activity currentActivity() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }
}
