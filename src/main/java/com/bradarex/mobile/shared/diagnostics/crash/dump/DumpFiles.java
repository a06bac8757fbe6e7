/*
 * Shared helpers of the dumpers. read drains a stream into one UTF-8 string, and write publishes a
 * finished text to a log file opened from the log source under the dump's name.
 */
package com.bradarex.mobile.shared.diagnostics.crash.dump;

import com.bradarex.core.ServiceException;
import com.bradarex.core.log.LogSource;
import com.bradarex.core.log.LogTarget;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Writes a dump as one log file of the log source, named after the dump.
 */
class DumpFiles {

    static void write(LogSource source, String name, String text) throws ServiceException {
        LogTarget target = source.open(0, name, false);
        target.publishText(text);
        target.release();
    }

    static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        } finally {
            // The stream is closed in every case, even when a read fails, so callers hand over
            // ownership of it.
            in.close();
        }
    }
}
