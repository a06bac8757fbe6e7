/*
 * Ranks top-level folders without a name fallback. Dashboard items come first, then pinned
 * folders, then a fixed list of known ids, and every other pair is left equal. It does not call
 * compareCategories and ignores direction. Any pair where either side is not a FolderItem compares
 * as 0.
 */
package com.bradarex.mvvm.sort;

import com.bradarex.mvvm.browse.FolderItem;
import com.bradarex.mvvm.dashboard.DashboardItem;
import com.bradarex.mvvm.item.ItemViewModel;

public class SpecialFolderComparator extends BaseComparator {

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareItems((ItemViewModel) lhs, (ItemViewModel) rhs);
    }

    public SpecialFolderComparator(SortDirection direction) {
        super(direction);
    }

    /**
     * Returns -1 when key2 matches key, else 1 when key3 matches, else 0, all ignoring case. If
     * both match, key2 wins.
     */
    private int rankByKey(String key, String key2, String key3) {
        int result;
        if (key.equalsIgnoreCase(key2)) {
            result = -1;
        } else if (key.equalsIgnoreCase(key3)) {
            result = 1;
        } else {
            result = 0;
        }

        return result;
    }

    @Override
    public int compareItems(ItemViewModel lhs, ItemViewModel rhs) {
        int result;

        // Two dashboard items, or two pinned folders, tie at 0 instead of going on to the id list.
        if (lhs instanceof FolderItem && rhs instanceof FolderItem) {
            if (lhs instanceof DashboardItem) {
                result = rhs instanceof DashboardItem ? 0 : -1;
            } else if (rhs instanceof DashboardItem) {
                result = 1;
            } else if (((FolderItem) lhs).isPinned()) {
                result = ((FolderItem) rhs).isPinned() ? 0 : -1;
            } else if (((FolderItem) rhs).isPinned()) {
                result = 1;
            } else {
                // The id list is checked in order, and the first key matched by either side
                // decides. Example: ids "c-sp" and "FAVORITES": "allshared" matches neither, then
                // "favorites" matches the right side, giving 1, so that item comes first.
                result = rankByKey("allshared", lhs.getId(), rhs.getId());              //All Shared
                if (result == 0) {
                    result = rankByKey("favorites", lhs.getId(), rhs.getId());           //Favorites
                    if (result == 0) {
                        result = rankByKey("c-cifs", lhs.getId(), rhs.getId());           //Network drive
                        if (result == 0) {
                            result = rankByKey("c-sp", lhs.getId(), rhs.getId());           //SharePoint
                            if (result == 0) {
                                result = rankByKey("office_365_connector", lhs.getId(), rhs.getId());           //Office 365
                                if (result == 0) {
                                    result = rankByKey("personal_clound_connector", lhs.getId(), rhs.getId());           //Personal Cloud
                                    if (result == 0) {
                                        result = rankByKey("c-shareconnect", lhs.getId(), rhs.getId());           //ShareConnect
                                        if (result == 0) {
                                            result = 0;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else {
            result = 0;
        }

        return result;
    }

}
