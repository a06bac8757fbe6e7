/*
 * Adds the list-row contract on top of the base item and selection interfaces: selectable and
 * checked observables, title, hidden flag and openability.
 */
package com.bradarex.mvvm.itemviewmodel2;

import com.pelvaro.binding.observable.Observable;
import com.pelvaro.binding.observable.Settable;

public interface ItemViewModel extends com.bradarex.mvvm.item.ItemViewModel, SelectableItemViewModel {

    Observable<Boolean> getSelectable();

    boolean isHidden2();

    String getTitle();
    
    Settable<Boolean> getChecked();
    
    boolean isOpenable();
    
}
