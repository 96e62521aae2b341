/*
 * Keeps a static list of live activities, filled and emptied by callers.
 */
package com.branolor.lcsd.hkplmobileapp.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 统一管理当前存活的Activity：BaseActivity在onCreate中加入，在onDestroy中删除。
 */
public class ActivityCollector {

    /**
     * Static, so it lives with the process; remove drops one matching entry per call.
     */
    private static List<Activity> activities = new ArrayList<Activity>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }
}
