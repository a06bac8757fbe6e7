package com.bradarex.mvvm.itemviewmodel;

import com.pelvaro.binding.observable.Observable;
import com.bradarex.mvvm.itemviewmodel2.ItemViewModel;

/**
 * A dashboard listing entry that also carries its source URL and a timestamp.
 */
public interface ItemListing extends ItemViewModel {

    Observable<String> getSourceUrl();

    /** The id at the root of the source URL. */
    String getSourcePath();

    /** Same as {@link #getSourcePath()}. */
    default String getSourceId() {
        return getSourcePath();
    }

    /** Same as {@link #getDisplayName()}. */
    default String getFileName() {
        return getDisplayName();
    }
    Observable<Long> getTimestamp();

}
