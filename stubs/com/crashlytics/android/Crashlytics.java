// Stand-in for com.crashlytics.android.Crashlytics (Fabric Crashlytics crash reporting, not served by Maven
// Central). Sends nothing: log lines, non-fatal exceptions, keys and the user name are kept in memory only.
// Like the real log, only the most recent MAX_LOG_LINES lines and exceptions are kept.
package com.crashlytics.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Crashlytics {
    private static final int MAX_LOG_LINES = 1000;
    private static final Crashlytics instance = new Crashlytics();

    private final List<String> logLines = new ArrayList<String>();
    private final List<Throwable> exceptions = new ArrayList<Throwable>();
    private final Map<String, Object> keys = new HashMap<String, Object>();
    private String userName;
    private boolean debugMode;
    private boolean started;

    public static Crashlytics getInstance() {
        return instance;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public static void start(Context context) {
        synchronized (instance) {
            instance.started = true;
        }
    }

    public static void log(String msg) {
        synchronized (instance) {
            add(instance.logLines, msg);
        }
    }

    public static void log(int priority, String tag, String msg) {
        log(priority + "/" + tag + " " + msg);
    }

    public static void logException(Throwable throwable) {
        synchronized (instance) {
            add(instance.exceptions, throwable);
        }
    }

    public static void setString(String key, String value) {
        synchronized (instance) {
            instance.keys.put(key, value);
        }
    }

    public static void setInt(String key, int value) {
        synchronized (instance) {
            instance.keys.put(key, value);
        }
    }

    public static void setUserName(String name) {
        synchronized (instance) {
            instance.userName = name;
        }
    }

    private static <T> void add(List<T> list, T item) {
        if (list.size() >= MAX_LOG_LINES) {
            list.remove(0);
        }
        list.add(item);
    }
}
