package com.bradarex.core;

/**
 * Process and thread of the running code, for log records. Without a registered
 * {@link ProcessInfo} the Java thread id is used, the process id is 0 and the origin is empty.
 */
public final class DocumentSettings {

    private DocumentSettings() {
    }

    public static long getThreadId() {
        ProcessInfo info = ProcessNameRegistry.getProvider();
        return info != null ? info.getTid() : Thread.currentThread().getId();
    }

    public static long getProcessId() {
        ProcessInfo info = ProcessNameRegistry.getProvider();
        return info != null ? info.getPid() : 0;
    }

    /** @return the name of the process the code runs in. */
    public static String getOrigin() {
        ProcessInfo info = ProcessNameRegistry.getProvider();
        String name = info != null ? info.getProcessName() : null;
        return name != null ? name : "";
    }
}
