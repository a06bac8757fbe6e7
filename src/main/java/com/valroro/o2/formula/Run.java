package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.text.ArrayValue;
import com.valroro.text.ByteBuf;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.text.TextBuilder;

/**
 * Wraps one "w:r" element. Its content children (everything but "w:rPr") are wrapped as
 * ElementCursor items in children; the list is built on first use and items, cursors and elements
 * name the same list. properties wraps "w:rPr" and is built on first use as well.
 */
class Run extends ContentNode {

	public NodeList children = null;
	public NodeList items = null;
	public NodeList cursors = null;
	public NodeList elements = null;
	public RunProperties properties = null;
	public DocumentEditor document = null;

	public Run(StyleEntry owner) {
		super(owner);
		this.document = findDocument();
	}

	/** The document of the section holding this run's paragraph, or null while unattached. */
	private DocumentEditor findDocument() {
		StyleEntry o = owner;
		while (o instanceof ContentNode) {
			if (o instanceof Run && ((Run)o).document != null) return ((Run)o).document;
			o = ((ContentNode)o).owner;
		}
		if (o instanceof Paragraph && ((Paragraph)o).parent != null) {
			Section section = ((Paragraph)o).getParent();
			return section != null ? section.headerFooters : null;
		}
		return null;
	}

	public DocumentEditor getDocument() {
		if (document == null) document = findDocument();
		return document;
	}

	public Paragraph getParagraph() {
		return paragraph;
	}

	private void setList(NodeList list) {
		children = list;
		items = list;
		cursors = list;
		elements = list;
	}

	/**
	 * Builds the content list from the run element's children once; an unattached run gets an
	 * empty list.
	 */
	public void prepare() {
		if (children != null) return;
		NodeList list = ArchiveCodec.createList();
		NodeList xml = element != null ? element.getChildren() : null;
		int count = xml != null ? ArchiveCodec.countItems((ArrayValue)xml) : 0;
		for (int i = 0; i < count; i++) {
			Element child = (Element)ArchiveCodec.itemAt2(xml, i);
			if (((PathPattern)child).equalsName("w:rPr")) continue;
			ElementCursor cursor = new ElementCursor(this);
			cursor.bind(child);
			ArchiveCodec.appendItem(list, cursor, false);
		}
		setList(list);
	}

	public void initialize() { prepare(); }
	public void ensureContent() { prepare(); }
	public void ensureCursor() { prepare(); }

	public NodeList getChildren() {
		prepare();
		return children;
	}

	public NodeList getItems() { return getChildren(); }
	public NodeList getCursors() { return getChildren(); }

	/** Wraps the "w:rPr" element, which is created only when a property is set. */
	public RunProperties getProperties() {
		if (properties == null) {
			properties = new RunProperties(this);
			properties.parent = element != null ? element.findChild("w:rPr", 0) : null;
			properties.initialize(false);
		}
		return properties;
	}

	public RunProperties getRunProperties() { return getProperties(); }

	public void ensureProperties() {
		prepare();
		getProperties();
	}

	public void ensureRunProperties() { ensureProperties(); }

	public void setStyleName(MutableString styleName) {
		getProperties().setStyleId(styleName);
	}

	/** Text length of one content item: the characters of w:t/w:delText, 0 for field and layout marks, else 1. */
	static int lengthOf(RunContent item) {
		Element e = item.element;
		if (e == null) return 0;
		PathPattern p = (PathPattern)e;
		if (p.equalsName("w:t") || p.equalsName("w:delText")) {
			return textOf(e).length();
		}
		if (p.equalsName("w:instrText") || p.equalsName("w:delInstrText") || p.equalsName("w:fldChar")
				|| p.equalsName("w:lastRenderedPageBreak") || p.equalsName("w:commentReference")
				|| p.equalsName("w:annotationRef") || p.equalsName("w:footnoteRef") || p.equalsName("w:endnoteRef")) {
			return 0;
		}
		return 1;
	}

	/** A text item's characters: the text set on it (a run written by DocumentWriter, an edit), else the text read. */
	static String textOf(Element e) {
		return e.value != null ? e.value.toString() : e.getValue(true).toString();
	}

	static boolean isText(RunContent item) {
		return item != null && item.element != null && (((PathPattern)item.element).equalsName("w:t")
				|| ((PathPattern)item.element).equalsName("w:delText"));
	}

	@Override
	public int getLength() {
		NodeList list = getChildren();
		int length = 0;
		for (int i = 0, c = ArchiveCodec.countItems((ArrayValue)list); i < c; i++) {
			length += lengthOf((RunContent)ArchiveCodec.itemAt2(list, i));
		}
		return length;
	}

	public int getTextLength() { return getLength(); }

	@Override
	public boolean hasBreak() {
		NodeList list = getChildren();
		for (int i = 0, c = ArchiveCodec.countItems((ArrayValue)list); i < c; i++) {
			Element e = ((RunContent)ArchiveCodec.itemAt2(list, i)).element;
			if (e != null && (((PathPattern)e).equalsName("w:br") || ((PathPattern)e).equalsName("w:cr"))) return true;
		}
		return false;
	}

	/**
	 * Returns the item covering offset within the run and writes its start offset to start; null
	 * when offset is at or past the run's end.
	 */
	public ElementCursor getCursor(int offset, ByteBuf start) {
		NodeList list = getChildren();
		int pos = 0;
		for (int i = 0, c = ArchiveCodec.countItems((ArrayValue)list); i < c; i++) {
			ElementCursor item = (ElementCursor)ArchiveCodec.itemAt2(list, i);
			int len = lengthOf(item);
			if (pos + len > offset) {
				if (start != null) start.setValue(pos);
				return item;
			}
			pos += len;
		}
		return null;
	}

	public ElementCursor getCursorAt(int offset, ByteBuf start) { return getCursor(offset, start); }
	public ElementCursor cursorAt(int offset, ByteBuf start) { return getCursor(offset, start); }
	public ElementCursor itemAt(int offset, ByteBuf start) { return getCursor(offset, start); }
	public ElementCursor findCursor(int offset, ByteBuf start) { return getCursor(offset, start); }

	/** The first content item, or null. */
	public ElementCursor getCursor() {
		NodeList list = getChildren();
		return ArchiveCodec.countItems((ArrayValue)list) > 0 ? (ElementCursor)ArchiveCodec.itemAt2(list, 0) : null;
	}

	/** Appends a new, still empty content item; the caller gives it its element. */
	public ElementCursor newCursor() {
		ElementCursor cursor = new ElementCursor(this);
		ArchiveCodec.appendItem(getChildren(), cursor, false);
		return cursor;
	}

	/** Text can go into the run at offset when the item there, or the one ending there, is text. */
	public boolean canInsertAt(int offset) {
		NodeList list = getChildren();
		int count = ArchiveCodec.countItems((ArrayValue)list);
		if (count == 0) return true;
		int pos = 0;
		for (int i = 0; i < count; i++) {
			RunContent item = (RunContent)ArchiveCodec.itemAt2(list, i);
			int len = lengthOf(item);
			if (offset >= pos && offset <= pos + len && isText(item)) return true;
			pos += len;
		}
		return false;
	}

	/** Puts child into parent's children at index; an index past the end appends. */
	static void insertXml(Element parent, Element child, int index) {
		if (index < 0 || index >= parent.getChildCount()) {
			parent.addChild(child, true);
		} else {
			parent.insertChild(child, index);
		}
	}

	private Element newTextElement(MutableString text, int index) {
		Element t = new Element(new MutableString("w:t"), false, false);
		insertXml(element, t, index);
		t.setValue(text);
		t.setAttribute("xml:space", new MutableString("preserve"));
		return t;
	}

	/**
	 * Inserts text at offset: into the text item there, or as a new "w:t" item at that place.
	 * Returns the item holding the text.
	 */
	public RunContent insertText(MutableString text, int offset) {
		NodeList list = getChildren();
		int count = ArchiveCodec.countItems((ArrayValue)list);
		int pos = 0;
		int index = count;
		for (int i = 0; i < count; i++) {
			RunContent item = (RunContent)ArchiveCodec.itemAt2(list, i);
			int len = lengthOf(item);
			if (offset >= pos && offset <= pos + len && isText(item)) {
				String old = textOf(item.element);
				item.element.setValue(new MutableString(old.substring(0, offset - pos) + text.toString() + old.substring(offset - pos)));
				return item;
			}
			if (offset <= pos) {
				index = i;
				break;
			}
			pos += len;
		}
		ElementCursor cursor = new ElementCursor(this);
		int xmlIndex = index < count ? element.indexOfChild(((RunContent)ArchiveCodec.itemAt2(list, index)).element) : Integer.MAX_VALUE;
		cursor.element = newTextElement(text, xmlIndex < 0 ? Integer.MAX_VALUE : xmlIndex);
		ArchiveCodec.insert(list, cursor, index, false);
		return cursor;
	}

	/** Replaces the run's content with one text item. */
	public void setText(TextBuilder text) {
		NodeList list = getChildren();
		for (int i = ArchiveCodec.countItems((ArrayValue)list) - 1; i >= 0; i--) {
			element.removeChild(((RunContent)ArchiveCodec.itemAt2(list, i)).element);
			ArchiveCodec.removeAt(list, i, true);
		}
		ElementCursor cursor = new ElementCursor(this);
		cursor.element = newTextElement(new MutableString(text.toString()), Integer.MAX_VALUE);
		ArchiveCodec.appendItem(list, cursor, false);
	}

	/**
	 * Splits the run at offset. The content from offset on moves into a new run placed right
	 * after this one, in container's element and in list; with copyProperties the new run gets a
	 * copy of "w:rPr". Returns the new run.
	 */
	public Run splitInto(int offset, StyleEntry container, NodeList list, boolean copyProperties) {
		NodeList content = getChildren();
		ByteBuf start = new ByteBuf(0);
		RunContent at = getCursor(offset, start);
		int index = at != null ? ArchiveCodec.indexOfObject(content, at) : ArchiveCodec.countItems((ArrayValue)content);
		if (at != null && offset > start.getValue()) {
			// a text item is cut in two; its tail becomes a new item right after it
			String old = textOf(at.element);
			int cut = offset - start.getValue();
			at.element.setValue(new MutableString(old.substring(0, cut)));
			ElementCursor tail = new ElementCursor(this);
			tail.element = newTextElement(new MutableString(old.substring(cut)), element.indexOfChild(at.element) + 1);
			ArchiveCodec.insert(content, tail, index + 1, false);
			index++;
		}
		Run after = new Run(container);
		after.document = document;
		Element parentXml = container.element;
		int xmlIndex = parentXml.indexOfChild(element);
		after.element = new Element(new MutableString("w:r"), false, false);
		insertXml(parentXml, after.element, xmlIndex + 1);
		after.prepare();
		if (copyProperties) {
			Element rPr = element.findChild("w:rPr", 0);
			if (rPr != null) insertXml(after.element, (Element)rPr.deepCopy(), 0);
		}
		while (index < ArchiveCodec.countItems((ArrayValue)content)) {
			RunContent item = (RunContent)ArchiveCodec.removeAt(content, index, false);
			if (item.element != null) {
				ArchiveCodec.removeAt(element.children, element.indexOfChild(item.element), false);
				after.element.addChild(item.element, true);
			}
			item.run = after;
			ArchiveCodec.appendItem(after.children, item, false);
		}
		ArchiveCodec.insert(list, after, ArchiveCodec.indexOfObject(list, this) + 1, false);
		return after;
	}

	public Run split(int offset, StyleEntry container, NodeList list, boolean copyProperties) {
		return splitInto(offset, container, list, copyProperties);
	}

	@Override
	public void release() {
		ArchiveCodec.releaseChildren(children);
		if (children != null) {
			children.release();
		}
		setList(null);
		if (properties != null) {
			properties.release();
			properties = null;
		}
	}
}
