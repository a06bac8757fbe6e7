package com.bradarex.mvvm.icon;

/**
 * An icon item that has child items.
 */
public interface IconGroup extends IconBase {

	/**
	 * True if the group is expanded.
	 */
	public boolean isExpanded();

	/**
	 * The group children
	 */
	public IconBase [] getChildren();
}
