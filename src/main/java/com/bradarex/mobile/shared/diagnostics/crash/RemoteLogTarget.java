package com.bradarex.mobile.shared.diagnostics.crash;

import android.util.Log;

import com.bradarex.core.log.LogRecord;
import com.bradarex.core.log.LogTarget;

/**
 * Copies log records to the system log, where they can be read from outside the app (adb
 * logcat). Added only when logging is enabled (debug builds).
 */
public class RemoteLogTarget implements LogTarget {

    @Override
    public boolean publish(LogRecord record) {
        String message = record.message;
        if (record.throwable != null) {
            message = message + '\n' + Log.getStackTraceString(record.throwable);
        }
        // TRACE and above are logged as ASSERT, the highest system priority.
        int priority = Math.min(record.level.getLevel(), Log.ASSERT);
        Log.println(priority, record.tag, message == null ? "" : message);
        return true;
    }

    @Override
    public boolean flush() {
        return true;
    }

    @Override
    public boolean publishText(String msg) {
        Log.i("RemoteLogTarget", msg);
        return true;
    }

    @Override
    public boolean isClosed() {
        return false;
    }
}
