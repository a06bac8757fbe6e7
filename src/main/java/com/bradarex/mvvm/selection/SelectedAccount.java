package com.bradarex.mvvm.selection;

/**
 * An account as the selection sees it: known by its id.
 */
public interface SelectedAccount {
    String getId();
}
