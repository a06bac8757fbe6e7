package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.text.MutableString;

/**
 * A run's content item as the editor sees it: the child element of the run (element) and what
 * kind of content it is. Drawings ("w:drawing", "w:pict") carry their shape; breaks, field
 * characters and note references keep the attribute that qualifies them.
 */
class ElementCursor extends RunContent {

	public ShapeWrapper shape = null;
	public boolean isSet = false;
	public boolean embedded = false;
	public boolean isShape = false;
	public boolean isDrawing = false;
	public boolean isNew = false;
	public boolean flagged = false;
	public boolean inserted = false;
	public boolean deleted = false;
	public MutableString styleId = null;
	public MutableString breakType = null;
	public MutableString fieldCharType = null;
	/** The w:id of a footnote, endnote or comment reference. */
	public int noteId = 0;
	/** For a note reference this editor inserted: the note's id, and the w:footnoteReference element carrying it. */
	public boolean isNote = false;
	public MutableString referenceId = null;
	public Element cell = null;

	public ElementCursor(Run run) {
		super(run);
	}

	/** Takes child as this item's element and reads what qualifies its kind. */
	public void bind(Element child) {
		element = child;
		if (is("w:drawing") || is("w:pict") || is("w:object")) {
			isDrawing = true;
			shape = new ShapeWrapper(this, true);
			shape.element = child;
		} else if (is("w:br")) {
			breakType = child.getAttributeValue("w:type");
		} else if (is("w:fldChar")) {
			fieldCharType = child.getAttributeValue("w:fldCharType");
		} else if (is("w:footnoteReference") || is("w:endnoteReference") || is("w:commentReference")) {
			MutableString id = child.getAttributeValue("w:id");
			noteId = id != null ? id.toInt() : 0;
		}
	}

	private boolean is(String name) {
		return element != null && ((PathPattern)element).equalsName(name);
	}

	public boolean hasShape() {
		return shape != null;
	}

	public boolean isValid() {
		return element != null;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public boolean isDrawing() {
		return isDrawing || is("w:drawing") || is("w:pict") || is("w:object");
	}

	/** A drawing placed as an anchor (floating) rather than inline. */
	public boolean hasAnchor() {
		return shape != null && shape.element != null && shape.element.findChild("wp:anchor", 0) != null;
	}

	public boolean isText() {
		return is("w:t") || is("w:delText");
	}

	public boolean hasText() {
		MutableString text = getText();
		return text != null && text.length() > 0;
	}

	/** The text of a text item, or null. */
	public MutableString getText() {
		return isText() ? element.getValue(true) : null;
	}

	public boolean isBreak() {
		return is("w:br") || is("w:cr");
	}

	public boolean isTab() {
		return is("w:tab") || is("w:ptab");
	}

	public boolean isNoBreakHyphen() {
		return is("w:noBreakHyphen");
	}

	public boolean isFieldChar() {
		return is("w:fldChar");
	}

	public boolean isFieldInstruction() {
		return is("w:instrText") || is("w:delInstrText");
	}

	public boolean isFootnoteReference() {
		return is("w:footnoteReference");
	}

	public boolean isEndnoteReference() {
		return is("w:endnoteReference");
	}

	/** A comment's reference mark (w:commentReference); noteId is the comment's w:id. */
	public boolean isMarked() {
		return is("w:commentReference");
	}

	/** The note number mark at the start of a footnote's or endnote's own text. */
	public boolean isMarker() {
		return is("w:footnoteRef") || is("w:endnoteRef");
	}

	/** Items that take no part in the text: layout hints, comment marks, separators. */
	public boolean isIgnored() {
		return is("w:lastRenderedPageBreak") || is("w:commentReference") || is("w:annotationRef")
				|| is("w:softHyphen") || is("w:separator") || is("w:continuationSeparator");
	}

	public boolean isUnsupported() {
		return !(isText() || isDrawing() || isBreak() || isTab() || isNoBreakHyphen() || isFieldChar()
				|| isFieldInstruction() || isFootnoteReference() || isEndnoteReference() || isMarker() || isIgnored());
	}
}
