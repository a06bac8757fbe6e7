package com.bradarex.mvvm.icon;

import android.graphics.drawable.Drawable;

/**
 * An icon item that provides a drawable.
 */
public interface DrawableIcon extends IconBase {

	public Drawable getDrawable();

	public boolean isSelectable();
}
