/*
 * Runs logcat once with timestamps, so it prints the current system log and exits, and stores that
 * output as the named dump.
 */
package com.bradarex.mobile.shared.diagnostics.crash.dump;

import android.content.Context;

import com.bradarex.core.ServiceException;
import com.bradarex.core.log.LogSource;

import java.io.IOException;

/**
 * Dumps the system log as it stands (logcat -d).
 */
public class LogcatDumper {

    public static void dump(Context context, LogSource source, String name) throws IOException, ServiceException {
        Process logcat = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-v", "time"});
        try {
            DumpFiles.write(source, name, DumpFiles.read(logcat.getInputStream()));
        } finally {
            // The process is destroyed even when reading or writing fails.
            logcat.destroy();
        }
    }
}
