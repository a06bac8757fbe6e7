package com.valroro.spreadsheet;

import com.valroro.iphone.ListItem;
import com.valroro.o2.model.SheetTypes;
import com.valroro.o2.formula.SheetModel;

/**
 * List item describing a worksheet entry.
 * 
 */
public final class SearchResult implements ListItem {
	private final SheetModel sheet;
	private final String text;
	private final int index;
	private boolean visible;
	private final boolean marked;
	
	/**
	 * Takes its text from the sheet name. It is visible only for _svs_visible, and marked when the
	 * sheet is protected.
	 */
	public SearchResult( SheetModel sheet, int index ) {
	  this.sheet = sheet;
	  this.text = this.sheet.getName().toString();
	  this.index = index;
	  this.visible = this.sheet.getSheetVisibility() == SheetTypes.SheetVisibility._svs_visible;
	  this.marked = this.sheet.isProtected();
	}
	
	/**
	 * Uses explicit text and is always visible. The sheet may be null, in which case the item is
	 * not marked.
	 */
	public SearchResult( SheetModel sheet, String text, int index ) {
		this.sheet = sheet;
		this.text = text;
		this.index = index;
		this.visible = true;
		this.marked = this.sheet != null && this.sheet.isProtected();
	}

	@Override
	public boolean isValid() {
		return this.visible;
	}

	public String getText() {
	  return this.text;
	}
	
	public int getIndex() {
		return this.index;
	}
	
	public SheetModel getSheet() {
		return this.sheet;
	}
	
	public boolean isMarked() {
	  return this.marked;
	}
}
