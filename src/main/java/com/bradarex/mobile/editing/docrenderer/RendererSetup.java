package com.bradarex.mobile.editing.docrenderer;

/**
 * One-time set-up of the document renderer for the editing activities: routes the O2 library's
 * logging to the app's log (O2LogAdapter).
 */
public final class RendererSetup {

    private static boolean initialized = false;

    private RendererSetup() {
    }

    public static synchronized void ensureInitialized() {
        if (!initialized) {
            O2LogAdapter.install();
            initialized = true;
        }
    }
}
