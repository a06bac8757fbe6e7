/*
 * Base for menu actions that keeps a title, icon resource id, subtitle and description fixed at
 * construction. Subclasses supply execute from ActionItemContract, and the getters return the
 * stored values unchanged.
 */
package com.bradarex.mvvm.actions;

public abstract class ActionItem implements ActionItemContract {
    protected final String description;
    protected final String title;
    protected final String subtitle;
    protected final int iconResId;

    public ActionItem(String title, int iconResId, String subtitle, String description) {
        this.title = title;
        this.iconResId = iconResId;
        this.subtitle = subtitle;
        this.description = description;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public int getIconResId() {
        return iconResId;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getDescription() {
        return description;
    }
}
