/*
 * Callback pair reporting changes of a visible flag and an enabled flag.
 */
package com.bradarex.util.listener;

public interface FlagListener {
    void onVisibleChanged(boolean value);
    void onEnabledChanged(boolean value);
}
