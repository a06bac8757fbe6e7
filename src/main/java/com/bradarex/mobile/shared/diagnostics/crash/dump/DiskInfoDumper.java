/*
 * Lists each app storage directory on its own line, with its absolute path and its free, usable
 * and total bytes as File reports them, and stores the text through DumpFiles.write under the
 * dump's name. The files and cache directories are always listed.
 */
package com.bradarex.mobile.shared.diagnostics.crash.dump;

import android.content.Context;

import com.bradarex.core.ServiceException;
import com.bradarex.core.log.LogSource;

import java.io.File;
import java.io.IOException;

/**
 * Dumps the free and total space of the app's storage locations.
 */
public class DiskInfoDumper {

    public static void dump(Context context, LogSource source, String name) throws IOException, ServiceException {
        StringBuilder text = new StringBuilder();
        append(text, "files", context.getFilesDir());
        append(text, "cache", context.getCacheDir());
        // getExternalFilesDir returns null when shared storage is unavailable, so that line is
        // left out rather than failing on a null File.
        File external = context.getExternalFilesDir(null);
        if (external != null) {
            append(text, "external", external);
        }
        DumpFiles.write(source, name, text.toString());
    }

    private static void append(StringBuilder text, String label, File dir) {
        text.append(label).append(": ").append(dir.getAbsolutePath())
                .append(" free=").append(dir.getFreeSpace())
                .append(" usable=").append(dir.getUsableSpace())
                .append(" total=").append(dir.getTotalSpace())
                .append('\n');
    }
}
