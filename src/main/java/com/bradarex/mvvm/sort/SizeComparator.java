/*
 * Orders items by getSize after the category ranking: smallest first for ASC, largest first for
 * DESC, and unchanged for DEF.
 */
package com.bradarex.mvvm.sort;

import com.bradarex.mvvm.item.ItemViewModel;

public class SizeComparator extends BaseComparator {
    @Override
    public int compare(Object lhs, Object rhs) {
        return compareItems((ItemViewModel) lhs, (ItemViewModel) rhs);
    }

    public SizeComparator(SortDirection direction) {
        super(direction);
    }

    @Override
    public int compareItems(ItemViewModel lhs, ItemViewModel rhs){
        int result = compareCategories(lhs, rhs);

        // Folders get no special place here. With sizes 10 vs 20, ASC gives -1 and DESC gives 1.
        // Comparing with < and > rather than subtracting keeps large sizes from overflowing an
        // int.
        if(equal == result){
            if (direction == SortDirection.ASC) {
                if (lhs.getSize() > rhs.getSize()) {
                    result = 1;
                } else if (lhs.getSize() < rhs.getSize()) {
                    result = -1;
                } else {
                    result = 0;
                }
            }
            else if (direction == SortDirection.DESC) {
                if (lhs.getSize() < rhs.getSize()) {
                    result = 1;
                } else if (lhs.getSize() > rhs.getSize()) {
                    result = -1;
                } else {
                    result = 0;
                }
            }
            else{
                result = 0;
            }
        }

        return result;
    }
}
