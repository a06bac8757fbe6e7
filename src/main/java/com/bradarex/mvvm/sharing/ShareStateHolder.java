/*
 * Wraps one SharePageTitle state given at construction; getState returns that same instance, and
 * nothing here replaces it.
 */
package com.bradarex.mvvm.sharing;

import com.bradarex.mvvm.DateFormats;

/**
 * Holds screen view model
 */

public class ShareStateHolder implements DateFormats.FormatMarker {
    private SharePageTitle state;

    public ShareStateHolder(SharePageTitle state) {
        this.state = state;
    }

    public SharePageTitle getState() {
        return state;
    }
}
