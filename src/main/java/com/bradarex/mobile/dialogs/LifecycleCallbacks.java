/*
 * Declares start and stop callbacks, one method for each.
 */
package com.bradarex.mobile.dialogs;

public interface LifecycleCallbacks {
    void onStart();
    void onStop();
}
