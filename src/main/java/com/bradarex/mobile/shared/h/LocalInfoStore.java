/*
 * Stores the last send-log receipt process-wide in shared preferences, reached through a lazily
 * created singleton.
 */
package com.bradarex.mobile.shared.h;

import android.content.Context;
import android.content.SharedPreferences;

import com.bradarex.callbacks.StringCallback;

public class LocalInfoStore implements StringCallback {

    private static final Object lock = new Object();
    private Context context;

    /**
     * Protected, so instances come from getInstance or from subclasses.
     */
    protected LocalInfoStore(Context context) {
        this.context = context;
    }

    private static LocalInfoStore instance;

    public static LocalInfoStore getInstance(Context context) {
        synchronized (lock) {
            // Only the first call creates the instance; contexts passed on later calls are
            // ignored.
            if(instance == null) {
                instance = new LocalInfoStore(context);
            }
        }
        return instance;
    }

    public static LocalInfoStore getInstance() {
        if(instance == null) {
            throw new RuntimeException("getInstance(Context) must be called once before calling getInstance()");
        }
        return instance;
    }

    /**
     * Stores the given string as the last send-log receipt.
     */
    @Override
    public void accept(String theString) {
        // MODE_MULTI_PROCESS is passed for both reading and writing; commit writes synchronously
        // and its boolean result is not used.
        SharedPreferences prefs = context.getSharedPreferences("com.bradarex.localinfo", Context.MODE_MULTI_PROCESS);
        prefs.edit().putString("com.bradarex.localinfo.sendlog.lastreceipt", theString).commit();
    }

    public String getLastReceipt() {
        SharedPreferences prefs = context.getSharedPreferences("com.bradarex.localinfo", Context.MODE_MULTI_PROCESS);
        // Returns null when no receipt has been stored.
        return prefs.getString("com.bradarex.localinfo.sendlog.lastreceipt", null);
    }


}
