/*
 * Marker type for search hits; it adds no members to ItemViewModel.
 */
package com.bradarex.mvvm.search;

import com.bradarex.mvvm.itemviewmodel2.ItemViewModel;

public interface SearchItem extends ItemViewModel {
}
