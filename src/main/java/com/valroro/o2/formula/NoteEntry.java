package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.text.MutableString;

class NoteEntry extends com.valroro.o2.formula.ParagraphContainer {

	public MutableString noteId;
	public Element paragraph;
	public Section owner;
	
	public NoteEntry(Section owner) {
		super();
		
		this.noteId = null;
		this.owner = owner;
		this.paragraph = null;
	}

	/**
	 * Releases only noteId. paragraph and owner are not released here.
	 */
	@Override
	public void release() {
		if (noteId != null) {
			noteId.release();
			noteId = null;
		}
	}
}
