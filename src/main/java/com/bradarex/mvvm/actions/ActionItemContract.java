package com.bradarex.mvvm.actions;

import com.bradarex.mvvm.DateFormats;

/**
 * An action row: a title, an icon resource and the action that runs when it is picked.
 */
public interface ActionItemContract extends DateFormats{

    /**
     * title used for displaying
     *
     * @return title
     */
    public String getTitle();

    /**
     * Icon used for display
     *
     * @return icon resource id
     */
    public int getIconResId();

    /**
     * Execute this item
     */
    public void execute();

}
