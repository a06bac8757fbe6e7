package com.bradarex.mobile.shared.diagnostics.crash.dump;

import android.content.Context;

import com.bradarex.core.ServiceException;
import com.bradarex.core.log.LogSource;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Dumps the memory figures of this process (/proc/self/status) and of the device (/proc/meminfo).
 */
public class ProcMemoryInfoDumper {

    public static void dump(Context context, LogSource source, String name) throws IOException, ServiceException {
        String text = DumpFiles.read(new FileInputStream("/proc/self/status"))
                + '\n' + DumpFiles.read(new FileInputStream("/proc/meminfo"));
        DumpFiles.write(source, name, text);
    }
}
