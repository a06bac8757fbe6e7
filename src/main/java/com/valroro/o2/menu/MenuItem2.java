package com.valroro.o2.menu;

/**
 * One entry of a {@link BubbleMenu}: the id handed back to {@link MenuCallback#onMenuItemSelected(int)}
 * (an R.id.o2__menu_* value) and the label shown on its button.
 */
public class MenuItem2 {
    private final int id;
    private final String title;

    public MenuItem2(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
