/*
 * Item view model contract adding one action that opens the item's link.
 */
package com.bradarex.mvvm.link;

import com.bradarex.mvvm.item.ItemViewModel;

public interface LinkNavigator extends ItemViewModel {
    public void openLink();
}
