package com.bradarex.mvvm.sharing;

import com.bradarex.mvvm.DateFormats;

/**
 * View model for a share page that supplies its own title text.
 */
public interface SharePageTitle extends DateFormats {
    String getTitle();

    /** Same as {@link #getTitle()}: the text shown for the state. */
    default String getMessage() {
        return getTitle();
    }
}
