package com.bradarex.mvvm.sharing;

import com.bradarex.mvvm.ViewModel;

/**
 * View model for a share page that supplies its own title text.
 */
public interface SharePageTitle extends ViewModel {
    String getTitle();
}
