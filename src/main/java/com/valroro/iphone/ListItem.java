package com.valroro.iphone;

/**
 * An item of an {@link OrderedScrollableItemView}. Items that are not valid are not added.
 */
public interface ListItem {

	default boolean isValid() {
		return true;
	}
}
