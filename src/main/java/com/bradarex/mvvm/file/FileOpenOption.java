package com.bradarex.mvvm.file;

import com.bradarex.mvvm.actions.ActionItemContract;

/**
 * Marker type for an action offered when opening a file.
 */
public interface FileOpenOption extends ActionItemContract {

    /** Same as {@link #execute()}: the file menu's edit entry runs the option by it. */
    default void cancel() {
        execute();
    }
}
