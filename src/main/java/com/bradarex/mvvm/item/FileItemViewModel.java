/*
 * Adds to the item view model contract the item's local file, an alias for it, and bookmark
 * toggling reported through a callback.
 */
package com.bradarex.mvvm.item;

import com.pelvaro.common.async.callback.ResultCallback;

import java.io.File;

public interface FileItemViewModel extends com.bradarex.mvvm.itemviewmodel2.ItemViewModel {
    File getLocalFile();

    /** Same as {@link #getLocalFile()}. */
    default File getFile() {
        return getLocalFile();
    }

    void toggleBookmark(ResultCallback<Void> callback);
}
