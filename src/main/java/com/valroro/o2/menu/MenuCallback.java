package com.valroro.o2.menu;

/**
 * The owner of a {@link BubbleMenu}. The menu asks it for its items each time it is shown and tells
 * it which item was tapped.
 */
public interface MenuCallback {

    /**
     * Called before the menu shows; the owner may clear and add items here. Returning false keeps the
     * menu hidden. Owners that add their items before calling show keep the default.
     */
    default boolean onPrepareMenu() {
        return true;
    }

    /** Called with the id of the tapped item, after the menu has closed. */
    void onMenuItemSelected(int itemId);
}
