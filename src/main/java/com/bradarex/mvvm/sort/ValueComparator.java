/*
 * Orders dashboard entries by ItemListing timestamp. Where timestamps cannot decide, it falls back
 * to BaseComparator's folder-first name order.
 */
package com.bradarex.mvvm.sort;

import com.bradarex.mvvm.itemviewmodel.ItemListing;
import com.bradarex.mvvm.item.ItemViewModel;

/**
 * Comparator based on time stamps; items that have time stamps come first, newest first.
 */
public class ValueComparator extends BaseComparator {

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareItems((ItemViewModel) lhs, (ItemViewModel) rhs);
    }

    public ValueComparator(SortDirection direction) {
        super(direction);
    }

    @Override
    public int compareItems(ItemViewModel lhs, ItemViewModel rhs) {
        int result;
        // Being an ItemListing is what puts an item first, even if its timestamp is null. For two
        // listings where a timestamp is missing or reading it throws, the base order decides.
        if(lhs instanceof ItemListing && rhs instanceof ItemListing){
            ItemListing leftItem = (ItemListing)lhs;
            ItemListing rightItem = (ItemListing)rhs;

            try {
                Long left = leftItem.getTimestamp().get();
                Long right = rightItem.getTimestamp().get();
                if(null == left || null == right){
                    result = super.compareItems(lhs, rhs);
                }
                else{
                    // Negating gives newest first: 100 vs 200 compares negative, which becomes
                    // positive, so the 200 entry comes first.
                    result = -left.compareTo(right);
                }
            }
            catch (Exception e){
                result = super.compareItems(lhs, rhs);
            }
        }
        else if(lhs instanceof ItemListing && !(rhs instanceof ItemListing)){
            result = -1;
        }
        else if(!(lhs instanceof ItemListing) && rhs instanceof ItemListing){
            result = 1;
        }
        else{
            result = super.compareItems(lhs, rhs);
        }

        return result;
    }
}
