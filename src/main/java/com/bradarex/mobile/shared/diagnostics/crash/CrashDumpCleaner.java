package com.bradarex.mobile.shared.diagnostics.crash;

import java.io.File;

/**
 * Removes the dump files of an earlier crash from the log folder. The dumpers name their files
 * after "Crash.*" logs (for example "Crash.Logcat0.log").
 */
public class CrashDumpCleaner {

    public static void cleanOldDumps(File dumpDir) {
        File[] files = dumpDir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile() && file.getName().startsWith("Crash.")) {
                file.delete();
            }
        }
    }
}
