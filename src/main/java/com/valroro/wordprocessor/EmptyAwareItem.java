/*
 * A layout line holding a content record; it counts as empty when that record is null or has
 * length zero.
 */
package com.valroro.wordprocessor;

import com.valroro.o2.formula.MasterRecord;

public class EmptyAwareItem extends LayoutLine {
	public MasterRecord content;
	
	public EmptyAwareItem(PageLayout p) {
		super(p);
	}
	
	public boolean isEmpty() {
		return content == null || content.getLength() == 0;
	}
};
