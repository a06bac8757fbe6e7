/*
 * Treats every pair as equal and skips even the category ranking, so a stable sort such as
 * ItemGroup's keeps the input order.
 */
package com.bradarex.mvvm.sort;

import com.bradarex.mvvm.item.ItemViewModel;

public class NoSortComparator extends BaseComparator {

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareItems((ItemViewModel) lhs, (ItemViewModel) rhs);
    }

    public NoSortComparator(SortDirection direction){
        super(direction);
    }

    @Override
    public int compareItems(ItemViewModel lhs, ItemViewModel rhs){
        return 0;
    }
}
