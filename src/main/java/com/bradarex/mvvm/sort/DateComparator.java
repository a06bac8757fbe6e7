/*
 * Orders items by modified date within BaseComparator's category ranking: newest first for DESC,
 * oldest first otherwise.
 */
package com.bradarex.mvvm.sort;

import com.bradarex.mvvm.item.ItemViewModel;

import java.util.Date;

public class DateComparator extends BaseComparator {

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareItems((ItemViewModel) lhs, (ItemViewModel) rhs);
    }

    public DateComparator(SortDirection direction){
        super(direction);
    }

    /**
     * Folders and files are mixed together by date. If either date is null, or reading a date
     * throws, the base folder-first name order decides instead; it recomputes the categories,
     * which are already known to tie.
     */
    @Override
    public int compareItems(ItemViewModel lhs, ItemViewModel rhs){
        int result = compareCategories(lhs, rhs);

        if(equal == result){
            try {
                Date leftDate = lhs.getModifiedDate();
                Date rightDate = rhs.getModifiedDate();
                if(null == leftDate || null == rightDate){
                    result = super.compareItems(lhs, rhs);
                }
                else {
                    if (direction == SortDirection.DESC) {
                        // Negating reverses the order. A date one day before another compares as
                        // -1 ascending and 1 in DESC, so the later date comes first.
                        result = -leftDate.compareTo(rightDate);
                    } else {
                        result = leftDate.compareTo(rightDate);
                    }
                }
            }
            catch (Exception e){
                result = super.compareItems(lhs, rhs);
            }
        }

        return result;
    }

}
