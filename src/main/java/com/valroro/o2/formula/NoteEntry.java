/*
 * Represents one note of a section: its id string, the note element in the notes part and the
 * owning section. getText rebuilds the text from that element on every call by walking its w:p,
 * w:r and w:t children in document order.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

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

	/** The note's text: the w:t values of the runs of its paragraphs, in order (a new string). */
	public MutableString getText() {
		StringBuilder text = new StringBuilder();
		NodeList paragraphs = new NodeList();
		// With no note element yet, the paragraph list stays empty and the result is an empty
		// string.
		if (paragraph != null) paragraph.extractChildren("w:p", paragraphs);
		for (int p = 0, np = ArchiveCodec.countItems(paragraphs); p < np; p++) {
			NodeList runs = new NodeList();
			((Element) ArchiveCodec.itemAt2(paragraphs, p)).extractChildren("w:r", runs);
			for (int r = 0, nr = ArchiveCodec.countItems(runs); r < nr; r++) {
				NodeList texts = new NodeList();
				((Element) ArchiveCodec.itemAt2(runs, r)).extractChildren("w:t", texts);
				for (int t = 0, nt = ArchiveCodec.countItems(texts); t < nt; t++) {
					MutableString value = ((Element) ArchiveCodec.itemAt2(texts, t)).getText();
					// Text elements that have no value are skipped rather than appended as "null".
					if (value != null) text.append(value.toString());
				}
			}
		}
		return new MutableString(text.toString());
	}

	@Override
	public void release() {
		if (noteId != null) {
			noteId.release();
			noteId = null;
		}
	}
}
