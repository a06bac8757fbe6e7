/*
 * Helpers that switch enabled state on or off for a note's text editor and for menu items.
 */
package com.valroro.utils;

import android.graphics.drawable.Drawable;
import android.view.MenuItem;

import com.valroro.notes.Editor;
import com.valroro.notes.ShapeFrameView;
import com.valroro.notes.TextShapeView;

public class MenuUtils {
    /**
     * Acts only on a TextShapeView in special style whose editor reports available; anything else,
     * including null, is ignored.
     */
    public static void setNoteEnabled(ShapeFrameView shape, boolean enabled) {
		if (shape != null && shape instanceof TextShapeView) {
			TextShapeView textShape = (TextShapeView)shape;
			if (textShape.isSpecialStyle()) {
				Editor editor = textShape.getEditor();
				if (editor.isAvailable()) {
					if (enabled) {
						editor.enable();
					} else {
						editor.disable();
					}
				}
			}
		}
    }
    
    /**
     * Besides the enabled flag, a disabled item's icon is dimmed to alpha 64 out of 255, and a
     * null item is ignored.
     */
    public static void setMenuItemEnabled(MenuItem item, boolean enabled) {
		if (item != null) {
			item.setEnabled(enabled);
			Drawable itemIcon = item.getIcon();
			if (itemIcon != null) {
				itemIcon.setAlpha(enabled ? 255 : 64);
			}
		}
	}
}
