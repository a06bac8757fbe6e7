/*
 * Base for icons that pair a text label with a drawable resource id and are never folders or
 * selectable. The drawable is fetched from the service locator's resource provider on every
 * getDrawable call.
 */
package com.bradarex.mvvm.group;

import android.graphics.drawable.Drawable;

import com.bradarex.mvvm.icon.DrawableIcon;
import com.bradarex.mvvm.services.ServiceLocator2;

public abstract class LabeledIcon implements DrawableIcon {

    protected final String label;
    protected final int iconRes;

    public LabeledIcon(String label, int iconRes) {
        this.label = label;
        this.iconRes = iconRes;
    }

    @Override
    public Drawable getDrawable() {
        return ServiceLocator2.getConnectorResourceProvider().getDrawable(iconRes);
    }

    @Override
    public String getTitle() {
        return label;
    }

    @Override
    public boolean isFolder() {
        return  false;
    }

    @Override
    public boolean isSelectable() {
        return false;
    }
}
