/*
 * Supplies the shared ordering for item lists. A fixed category ranking decides first, then
 * folders come before files, then names are compared ignoring case. Subclasses keep
 * compareCategories as their first step, replace only the tie-break and read the protected
 * direction field. compare just casts both arguments to ItemViewModel, so non-item elements throw
 * ClassCastException.
 */
package com.bradarex.mvvm.sort;

import com.bradarex.core.model.LocationType;
import com.bradarex.mvvm.browse.FolderItem;
import com.bradarex.mvvm.item.ItemViewModel;

import java.util.Comparator;

public abstract class BaseComparator implements Comparator {

    public enum SortDirection {
        ASC,
        DESC,
        DEF
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareItems((ItemViewModel) lhs, (ItemViewModel) rhs);
    }

    /**
     * Item ids are compared against these LocationType names, ignoring case.
     */
    private static final String favoritesKey = LocationType.FAVORITES.toString();
    private static final String allSharedKey = LocationType.ALLSHARED.toString();
    private final String label = "Comparator";

    /**
     * Not read in this class. The date, name and size comparators use it to choose ascending or
     * descending order.
     */
    protected SortDirection direction;
    /**
     * These values follow the Comparator convention: negative puts the first argument earlier,
     * positive puts the second earlier, and zero passes the decision to the next check.
     */
    protected static int equal = 0;
    public static int boxFirst = -1;
    public static int boxSecond = 1;
    public static int noBox = 0;
    public static int noFavorite = 0;
    public static int favoriteFirst = -1;
    public static int favoriteSecond = 1;
    public static int noPinned = 0;
    public static int pinnedFirst = -1;
    public static int pinnedSecond = 1;
    public static int noAllShared = 0;
    public static int allSharedFirst = -1;
    public static int allSharedSecond = 1;


    public BaseComparator(SortDirection direction) {
        this.direction = direction;
    }

    /**
     * Checks run in fixed priority, and the first one that picks a side decides. When both items
     * match the same check, item1 is still given -1, except that two pinned folders are left undecided.
     */
    public int compareCategories(ItemViewModel item1, ItemViewModel item2) {
        int result = compareBoxes(item1, item2);
        if (noBox == result) {
            result = comparePinned(item1, item2);
            if (noPinned == result) {
                result = compareAllShared(item1, item2);
                if (noAllShared == result) {
                    result = compareFavorites(item1, item2);
                    if (noFavorite == result) {
                        result = 0;
                    }
                }
            }
        }
        return result;
    }

    private int compareBoxes(ItemViewModel item1, ItemViewModel item2) {
        int result = 0;
        // An item whose id is "box", in any case, sorts ahead of everything else.
        if (item1.getId().equalsIgnoreCase("box")) {
            result = boxFirst;
        } else if (item2.getId().equalsIgnoreCase("box")) {
            result = boxSecond;
        } else {
            result = noBox;
        }
        return result;
    }

    private int comparePinned(ItemViewModel item1, ItemViewModel item2) {
        int result = 0;
        // Only FolderItem instances can be pinned, so other items never win this check.
        if (item1 instanceof FolderItem && ((FolderItem) item1).isPinned()) {
            result = (item2 instanceof FolderItem && ((FolderItem) item2).isPinned()) ? noPinned : pinnedFirst;
        } else if (item2 instanceof FolderItem && ((FolderItem) item2).isPinned()) {
            result = pinnedSecond;
        } else {
            result = noPinned;
        }
        return result;
    }

    private int compareAllShared(ItemViewModel item1, ItemViewModel item2) {
        int result = 0;
        if (item1.getId().equalsIgnoreCase(allSharedKey)) {
            result = allSharedFirst;
        } else if (item2.getId().equalsIgnoreCase(allSharedKey)) {
            result = allSharedSecond;
        } else {
            result = noAllShared;
        }
        return result;
    }

    private int compareFavorites(ItemViewModel item1, ItemViewModel item2) {
        int result = 0;
        if (item1.getId().equalsIgnoreCase(favoritesKey)) {
            result = favoriteFirst;
        } else if (item2.getId().equalsIgnoreCase(favoritesKey)) {
            result = favoriteSecond;
        } else {
            result = noFavorite;
        }
        return result;
    }

    /**
     * direction is never consulted here, so the order is always ascending. Example: folder "zeta"
     * vs file "alpha" gives -1, so the folder comes first. Files "b" and "A" give a positive
     * result, so "A" comes first.
     */
    public int compareItems(ItemViewModel lhs, ItemViewModel rhs) {
        int result = compareCategories(lhs, rhs);
        if (equal == result) {
            if (lhs instanceof FolderItem && rhs instanceof FolderItem) {
                result = lhs.getName().compareToIgnoreCase(rhs.getName());
            } else if (lhs instanceof FolderItem && !(rhs instanceof FolderItem)) {
                result = -1;
            } else if (!(lhs instanceof FolderItem) && rhs instanceof FolderItem) {
                result = 1;
            } else {
                result = lhs.getName().compareToIgnoreCase(rhs.getName());
            }
        }
        return result;
    }

}
