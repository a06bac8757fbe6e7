/*
 * Keeps the notes of a section together with the XML of the notes part they live in (document).
 * addNote takes the next free numeric id and writes a note element into that part. The element
 * holds a styled paragraph with a reference-mark run and a text run, and a NoteEntry for it is
 * added to notes. removeNote drops both the element and the entry; the footnote and endnote
 * helpers only supply the element, style and mark names. document must be set before any note is
 * added or removed.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.datetime.XmlDeclaration;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

class NoteList extends BaseValue {
	
	public Section section;
	public NodeList notes;
	public int maxId;
	public XmlDeclaration document;
	
	public NoteList(Section section) {
		this.section = section;
		this.notes = ArchiveCodec.createList();
		this.maxId = 0;
		this.document = null;
	}
	
	/**
	 * A maxId of 0 means the ids have not been scanned. The first call then reads every entry's id
	 * and keeps the largest, and later calls only increment. Example: ids 1, 4 and 2 give maxId 4,
	 * so this returns 5 and the next call returns 6.
	 */
	public int nextId() {
		if (this.maxId == 0) {
			int count = ArchiveCodec.countItems(this.notes);
			for(int i = 0; i < count; i++) {
				NoteEntry entry = (NoteEntry)ArchiveCodec.getItem(this.notes, i);
				int value = entry.noteId.toInt();
				if (value > this.maxId) this.maxId = value;
			}
		}
		return ++this.maxId;
	}

	/**
	 * Linear search by id value; returns the first match, or null when no entry has that id.
	 */
	public NoteEntry findNote(MutableString noteId) {
		NoteEntry outEntry = null;
		int count = ArchiveCodec.countItems(this.notes);
		for (int i = 0; i < count; i++) {
			NoteEntry entry = (NoteEntry)ArchiveCodec.getItem(this.notes, i);
			if (ArchiveCodec.isEqualValue(entry.noteId, noteId)) {
				outEntry = entry;
				break;
			}
		}
		return outEntry;
	}
	
	public NoteEntry addNote(MutableString text, MutableString groupName, MutableString styleName, MutableString referenceStyle, MutableString referenceName) {
		// Add the note element (e.g. <w:footnote/>) to the notes part
		NoteEntry entry = new NoteEntry(this.section);
		// The id is taken first because it becomes the note element's w:id attribute.
		entry.noteId = ArchiveCodec.fromRange(nextId(), 0);
		entry.paragraph = this.document.standaloneAttrs.addChild(groupName, new MutableString("w:id"), entry.noteId);
		
		// Add <w:p/> to the note element
		Element element = entry.paragraph;
		Element root = element.addChild("w:p", false);

		// Add <w:pPr/> to <w:p/>
		element = root.addChild("w:pPr", false);
		// Add <w:pStyle w:val=styleName> to <w:pPr/>
		element = element.addChild("w:pStyle", "w:val", styleName);
		
		// Add <w:r/> to <w:p/>
		element = root.addChild("w:r", false);
		// Add <w:rPr/> to <w:r/>
		Element propertes = element.addChild("w:rPr", false);
		// Add <w:rStyle w:val=referenceStyle> to <w:rPr/>
		propertes.addChild("w:rStyle", "w:val", referenceStyle);
		// Add the reference mark (e.g. <w:footnoteRef/>) to <w:r/>
		element.addChild(referenceName, false);

		// Add <w:r/> to <w:p/>
		element = root.addChild("w:r", false);
		// Add <w:t xml:space="preserve"/> to <w:r/>
		element = element.addChild("w:t", "xml:space", new MutableString("preserve"));
		// The caller's text becomes the value of the second run's w:t; xml:space="preserve" keeps
		// its leading and trailing spaces in the XML.
		element.setValue(text);

		ArchiveCodec.appendItem(this.notes, entry, false);
		return entry;
	}
	
	/**
	 * An id with no matching entry changes nothing; otherwise the element leaves the notes part
	 * before the entry leaves the list.
	 */
	public void removeNote(MutableString noteId, MutableString groupName) {
		NoteEntry entry = findNote(noteId);
		if (entry != null) {
			this.document.standaloneAttrs.removeChild(entry.paragraph);
			int idx = ArchiveCodec.indexOfObject(this.notes, entry);
			ArchiveCodec.removeAt(this.notes, idx, true);
		}
	}

	public NoteEntry addFootnote(MutableString text) {
		return addNote(text, new MutableString("w:footnote"), 
				new MutableString("FootnoteText"),
				new MutableString("FootnoteReference"),
				new MutableString("w:footnoteRef"));

	}
	
	public NoteEntry addEndnote(MutableString text) {
		return addNote(text, new MutableString("w:endnote"),
				new MutableString("EndnoteText"),
				new MutableString("EndnoteReference"),
				new MutableString("w:endnoteRef"));		
	}
	
	public void removeFootnote(MutableString noteId) {
		removeNote(noteId, new MutableString("w:footnote"));
	}
	
	public void removeEndnote(MutableString noteId) {
		removeNote(noteId, new MutableString("w:endnote"));
	}
	
	@Override
	public void release() {
		ArchiveCodec.releaseChildren(this.notes);
		if (this.notes != null) {
			this.notes.release();
			this.notes = null;
		}
		if (this.document != null) {
			this.document.release();
			this.document = null;
		}
	}
}
