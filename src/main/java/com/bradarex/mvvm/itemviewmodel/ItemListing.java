package com.bradarex.mvvm.itemviewmodel;

import com.pelvaro.binding.observable.Observable;
import com.bradarex.mvvm.item.ItemViewModel;

/**
 * A dashboard listing entry that also carries its source URL and a timestamp.
 */
public interface ItemListing extends ItemViewModel {

    Observable<String> getSourceUrl();
    Observable<Long> getTimestamp();

}
