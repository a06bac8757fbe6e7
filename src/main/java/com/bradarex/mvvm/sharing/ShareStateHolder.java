package com.bradarex.mvvm.sharing;

import com.bradarex.mvvm.ViewModel;

/**
 * Holds screen view model
 */

public class ShareStateHolder implements ViewModel.Message {
    private SharePageTitle state;

    /**
     * Returns the page view model carried by this message; may be null.
     */
    public SharePageTitle getState() {
        return state;
    }
}
