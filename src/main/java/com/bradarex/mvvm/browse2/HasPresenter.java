/*
 * Gives access to an ItemViewModelCollection through one getter, getPresenter.
 */
package com.bradarex.mvvm.browse2;

import com.bradarex.mvvm.itemviewmodel2.ItemViewModelCollection;

public interface HasPresenter {
    public ItemViewModelCollection getPresenter();
}
