package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.DateTimeValue;
import com.valroro.text.MutableString;

class ListLevelState extends BaseValue {
	
	public int startIndex = 0;
	public int endIndex = 0;
	
	/** When the revision was made (w:date). */
	public DateTimeValue date = null;
	/** Who made the revision (w:author): the document's shared copy of the name (see registerAuthor), not owned. */
	public MutableString author = null;
	/** The revision's id (w:id), read back as the editing mode of an undo (see ShapeMergeAction). */
	public int value = 0;
	
	/** Sets the revision id read from the document (w:id). */
	public void setId(DocumentEditor2 document, int id) {
		value = id;
	}
	
	public void initFrom(ListModel p_listModel) {
		startIndex = p_listModel.getStartIndex();
		endIndex = p_listModel.getEndIndex();
		date = new DateTimeValue();
	}
	
	/** A new revision made now by the document's current author (see DocumentEditor2.getAuthorName). */
	public void initFrom(DocumentEditor2 document) {
		author = document != null ? document.registerAuthor(document.getAuthorName()) : null;
		endIndex = document != null ? document.getPosition() : -1;
		date = DateTimeValue.now();
	}
	
	public void setLevel(ListModel p_listModel, int level) {
		// The level goes into startIndex. The model grows to level + 1 levels when needed, so
		// level 3 on a two-level model makes it four.
		startIndex = level;
		
		if(level >= p_listModel.getLevelCount())
			p_listModel.setLevelCount(level + 1);
	}
	
	@Override
	public void dispose() {
		if(date != null) {
			date.release();
			date = null;
		}
	}
	
	public ListLevelState() {
		startIndex = 0;
		endIndex = -1;
		date = null;
	}
}
