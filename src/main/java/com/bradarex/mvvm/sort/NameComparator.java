/*
 * Orders items by name, ignoring case, after the category ranking. Folders come before files
 * except in DESC, where that rule is skipped.
 */
package com.bradarex.mvvm.sort;

import com.bradarex.mvvm.browse.FolderItem;
import com.bradarex.mvvm.item.ItemViewModel;

public class NameComparator extends BaseComparator {

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareItems((ItemViewModel) lhs, (ItemViewModel) rhs);
    }

    public NameComparator(SortDirection direction){
        super(direction);
    }

    @Override
    public int compareItems(ItemViewModel lhs, ItemViewModel rhs){
        int result = compareCategories(lhs, rhs);
        if(equal == result){
            ItemViewModel l;
            ItemViewModel r;
            boolean lhsIsFolder = (lhs instanceof FolderItem);
            boolean rhsIsFolder = (rhs instanceof FolderItem);
            // DESC swaps the operands and skips the folder checks, so folders and files mix in
            // reverse name order. Example: file "a" vs folder "b" compares "b" to "a" and gives a
            // positive result, so the folder comes first only because of its name.
            if(direction == SortDirection.DESC) {
                l = rhs;
                r = lhs;
            }
            else if(lhsIsFolder && rhsIsFolder){
                l = lhs;
                r = rhs;
            }
            else if(lhsIsFolder || rhsIsFolder){
                if(lhsIsFolder){
                    return -1;
                }
                else{
                    return 1;
                }
            }
            else {
                l = lhs;
                r = rhs;
            }

            switch (direction){
                case DESC:
                case ASC:{
                    result = l.getName().compareToIgnoreCase(r.getName());
                    break;
                }

                // DEF gives 0 here, so the only ordering left is the folder-before-file split
                // above.
                case DEF:{
                    result = 0;
                    break;
                }
            }
        }

        return result;
    }

}
