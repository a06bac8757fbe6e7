package com.bradarex.mvvm.icon;

import com.bradarex.mvvm.DateFormats;

/**
 * Base interface for icon items.
 */
public interface IconBase extends DateFormats {

	/**
	 * True if the item represents a folder.
	 */
	boolean isFolder();

	public boolean isLocked();

	public String getTitle();
}
