/*
 * A process-wide list of weak references to activities. The holder class creates it on the first
 * getInstance() call, and adding an activity also prunes stale entries.
 */
package com.velvibex.baselib.base.app;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * SDK 记录的游戏 Activity（弱引用）
 */
public class SDKActivityCache {
    private static class SingleHolder {
        private static final SDKActivityCache INSTANCE = new SDKActivityCache();
    }

    public static SDKActivityCache getInstance() {
        return SingleHolder.INSTANCE;
    }

    private final List<WeakReference<Activity>> activities = new ArrayList<>();

    private SDKActivityCache() {
    }

    public synchronized void addActivity(Activity activity) {
        // Walks backwards so that removals don't shift entries not yet visited. It drops collected
        // references and any older entry for the same activity, so each activity appears once, at
        // the end.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity cached = activities.get(i).get();
            if (cached == null || cached == activity) {
                activities.remove(i);
            }
        }
        activities.add(new WeakReference<>(activity));
    }
}
