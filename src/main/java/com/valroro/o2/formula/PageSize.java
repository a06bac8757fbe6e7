/*
 * Holds a page size as a kind, width and height, starting at no kind and zero size; each setter
 * changes one value.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

/**
 * Page size of a section page.
 */
public class PageSize extends BaseValue {
	protected PageEnums.SizeKind kind = PageEnums.SizeKind._sgt_none;
	protected double width = 0;
	protected double height = 0;

	public PageSize() {
		kind = PageEnums.SizeKind._sgt_none;
		width = 0.0;
		height = 0.0;
	}

	/**
	 * Builds a new instance and copies all three fields, so later setter calls on either object
	 * leave the other unchanged.
	 */
	public PageSize copy() {
		var source = this;
		var result = new PageSize();
		result.kind = source.kind;
		result.width = source.width;
		result.height = source.height;
		return result;
	}

	public void setWidth(double width) {
		this.width = width;
	}

	public void setKind(PageEnums.SizeKind kind) {
		this.kind = kind;
	}

	public void setHeight(double height) {
		this.height = height;
	}

	@Override
	public void dispose() {
		// NOP
	}
}
