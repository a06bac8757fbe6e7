package com.bradarex.core;

/**
 * Holds the platform's {@link ProcessInfo}, set once when the app starts.
 */
public final class ProcessNameRegistry {

    private static volatile ProcessInfo provider;

    private ProcessNameRegistry() {
    }

    public static void setProvider(ProcessInfo value) {
        provider = value;
    }

    public static ProcessInfo getProvider() {
        return provider;
    }
}
