package com.bradarex.mvvm.file;

import com.bradarex.mvvm.actions.ActionItemContract;

/**
 * Marker type for an action offered when opening a file.
 */
public interface FileOpenOption extends ActionItemContract {
}
