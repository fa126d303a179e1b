// Stand-in for the crash-report SDK: keeps the session's key, user id, logs and breadcrumbs in
// static fields and writes each to android.util.Log (tag "SmartBeat"). Nothing is sent anywhere.
package com.smrtbeat;

import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class SmartBeat {
    private static final String TAG = "SmartBeat";

    public static String apiKey;
    public static String userId;
    public static boolean logCatEnabled;
    public static final List<String> logs = new CopyOnWriteArrayList<>();
    public static final List<String> breadcrumbs = new CopyOnWriteArrayList<>();

    private SmartBeat() {}

    /** A new session starts with no user id and no notes. */
    public static void initAndStartSession(Context context, String key) {
        apiKey = key;
        userId = null;
        logs.clear();
        breadcrumbs.clear();
        Log.i(TAG, "session started: " + key);
    }

    public static void enableLogCat() {
        logCatEnabled = true;
        Log.i(TAG, "logcat enabled");
    }

    public static void log(String message) {
        logs.add(message);
        Log.i(TAG, "log: " + message);
    }

    public static void leaveBreadcrumbs(String message) {
        breadcrumbs.add(message);
        Log.i(TAG, "breadcrumb: " + message);
    }

    public static void setUserId(String id) {
        userId = id;
        Log.i(TAG, "user id: " + id);
    }
}
