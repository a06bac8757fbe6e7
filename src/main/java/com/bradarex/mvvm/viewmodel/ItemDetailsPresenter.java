/*
 * Exposes the item behind a details view and inherits DateFormats.
 */
package com.bradarex.mvvm.viewmodel;

import com.bradarex.mvvm.DateFormats;

public interface ItemDetailsPresenter extends DateFormats {
    
    public com.bradarex.mvvm.item.ItemViewModel getItem();
}
