package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Constants;
import com.valroro.datetime.Element;
import com.valroro.datetime.CellHolder;
import com.valroro.text.BoolHolder;
import com.valroro.text.ByteBuf;
import com.valroro.text.MutableString;

/**
 * The "w:pPr" properties of a paragraph (or of the document defaults when there is no owner).
 * parent is the pPr element, created under the paragraph's element on the first change; the
 * numbering (w:numPr) and section (w:sectPr) wrappers are made on first use.
 */
class NumberingDoc extends ParagraphProperties {

	public NumberingProperties numPr = null;
	public SectionProperties sectPr = null;
	public Element tabsElement = null;
	public boolean dirty = false;
	/** The paragraph's frame (w:framePr), made by getFrame. */
	public FrameProperties framePr = null;

	public NumberingDoc(NodeAdapter owner) {
		super(owner);
	}

	/** Binds the w:ind and w:pStyle children of an existing pPr and caches their values. */
	@Override
	public void onInitialize() {
		if (parent == null) return;
		MutableString prefix = getValue();
		indNode = parent.getChild(prefix, "ind", 0);
		if (indNode != null) {
			leftIndent = copyOf(indNode.getAttributeValue(prefix, "left"));
			rightIndent = copyOf(indNode.getAttributeValue(prefix, "right"));
			hangingIndent = copyOf(indNode.getAttributeValue(prefix, "hanging"));
			firstLineIndent = copyOf(indNode.getAttributeValue(prefix, "firstLine"));
		}
		styleNode = parent.getChild(prefix, "pStyle", 0);
		if (styleNode != null) {
			styleId = copyOf(styleNode.getAttributeValue(prefix, "val"));
		}
		tabsElement = parent.getChild(prefix, "tabs", 0);
		bidi = parent.getChild(prefix, "bidi", 0);
	}

	private static MutableString copyOf(MutableString s) {
		return s != null ? s.copy() : null;
	}

	private void load() {
		initialize(false);
	}

	/** Creates the pPr element as the first child of the owner's element when it is missing. */
	@Override
	public void onBeforeSet() {
		if (parent == null && owner != null && owner.element != null) {
			parent = owner.element.getOrAddChild(getValue().toString() + ":pPr", false, 0);
		}
		dirty = true;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	/** True when the paragraph has a pPr element. */
	public boolean exists() {
		return parent != null;
	}

	public boolean isSpecified() {
		return exists();
	}

	public NumberingProperties getNumberingProperties() {
		if (numPr == null) {
			numPr = new NumberingProperties(this);
			if (parent != null) {
				MutableString prefix = getValue();
				numPr.parent = parent.getChild(prefix, "numPr", 0);
				if (numPr.parent != null) {
					Element ilvl = numPr.parent.getChild(prefix, "ilvl", 0);
					if (ilvl != null) numPr.setIlvlValueNode(ilvl.getAttributeValue(prefix, "val"), ilvl);
					Element numId = numPr.parent.getChild(prefix, "numId", 0);
					if (numId != null) numPr.setNumIdValueNode(numId.getAttributeValue(prefix, "val"), numId);
				}
			}
		}
		return numPr;
	}

	public NumberingProperties getNumbering() {
		return getNumberingProperties();
	}

	public MutableString getNumId() {
		return getNumberingProperties().getNumIdValue();
	}

	public SectionProperties getSectionProperties() {
		if (sectPr == null) {
			sectPr = new SectionProperties(this);
			sectPr.parent = parent != null ? parent.getChild(getValue(), "sectPr", 0) : null;
			sectPr.initialize(false);
		}
		return sectPr;
	}

	public void setSectionProperties(SectionProperties properties) {
		this.sectPr = properties;
	}

	public boolean hasSectionProperties() {
		return getSectionProperties().hasParent();
	}

	/** The section of the owning paragraph. */
	public Section getPart() {
		return owner != null ? owner.getParent() : null;
	}

	public MutableString getStyleRef() {
		load();
		return getStyleId();
	}

	public void setStyleRef(MutableString styleId) {
		load();
		setStyle(styleId);
	}

	public void setLeftValue(MutableString value) {
		load();
		setLeftIndent(value);
	}

	public void setRightValue(MutableString value) {
		load();
		setRightIndent(value);
	}

	public void setHangingValue(MutableString value) {
		load();
		setHangingIndent(value);
	}

	public void setHangingOrFirstLine(MutableString value) {
		load();
		setFirstLineIndent(value);
	}

	/** Sets or, with null, removes the w:start indent (the direction-aware form of w:left). */
	public void clearLeftValue(MutableString value) {
		load();
		setIndAttribute("start", value);
	}

	private void setIndAttribute(String name, MutableString value) {
		MutableString prefix = getValue();
		if (value != null) {
			onBeforeSet();
			if (indNode == null) indNode = parent.getOrAddChild(prefix.toString() + ":ind", false);
			indNode.setAttribute(prefix.toString() + ":" + name, value);
		} else if (indNode != null) {
			indNode.removeAttribute(prefix.toString() + ":" + name);
			if (indNode.getAttributeCount() == 0) {
				parent.removeChild(indNode);
				indNode = null;
			}
		}
	}

	private Element child(String name) {
		return parent != null ? parent.getChild(getValue(), name, 0) : null;
	}

	/** Sets a w:spacing attribute; null removes it and an empty w:spacing goes with it. */
	private void setSpacingAttribute(String name, MutableString value) {
		MutableString prefix = getValue();
		Element spacing = child("spacing");
		if (value != null) {
			onBeforeSet();
			if (spacing == null) spacing = parent.addChild(prefix.toString() + ":spacing", false);
			spacing.setAttribute(prefix.toString() + ":" + name, value);
		} else if (spacing != null) {
			spacing.removeAttribute(prefix.toString() + ":" + name);
			if (spacing.getAttributeCount() == 0) parent.removeChild(spacing);
		}
	}

	public void setSpacingAfterValue(MutableString value) {
		setSpacingAttribute("after", value);
	}

	/** Sets the line spacing and its rule. */
	public void setSpacingValues(MutableString line, MutableString rule) {
		setSpacingAttribute("line", line);
		setSpacingAttribute("lineRule", rule);
	}

	/** w:keepNext: _true adds it, _false writes val 0, _invalid_bool removes it. */
	public void setTriState(Constants.TriState value) {
		MutableString prefix = getValue();
		Element keepNext = child("keepNext");
		if (value == Constants.TriState._invalid_bool) {
			if (keepNext != null) parent.removeChild(keepNext);
			return;
		}
		onBeforeSet();
		if (keepNext == null) keepNext = parent.addChild(prefix.toString() + ":keepNext", false);
		if (value == Constants.TriState._true) {
			keepNext.removeAttribute(prefix.toString() + ":val");
		} else {
			keepNext.setAttribute(prefix.toString() + ":val", new MutableString("0"));
		}
	}

	public Element getTabsElement() {
		load();
		return tabsElement;
	}

	public void setTabsElement(Element tabs) {
		this.tabsElement = tabs;
	}

	public Element getRoot() {
		return getTabsElement();
	}

	/** The w:jc value, or null. */
	public MutableString getAlignmentText() {
		Element jc = child("jc");
		return jc != null ? jc.getAttributeValue(getValue(), "val") : null;
	}

	/** The w:cnfStyle value: the table-conditional flags as a string of 0s and 1s, or null. */
	public MutableString getFlagsText() {
		Element cnf = child("cnfStyle");
		return cnf != null ? cnf.getAttributeValue(getValue(), "val") : null;
	}

	private short spacingValue(String name, BoolHolder found) {
		Element spacing = child("spacing");
		MutableString v = spacing != null ? spacing.getAttributeValue(getValue(), name) : null;
		if (found != null) found.set(v != null);
		return v != null ? (short)v.toInt() : 0;
	}

	public short getSpaceBefore(BoolHolder found) {
		return spacingValue("before", found);
	}

	public short getSpaceAfter(BoolHolder found) {
		return spacingValue("after", found);
	}

	public short getSpaceBeforeLines(BoolHolder found) {
		return spacingValue("beforeLines", found);
	}

	public short getSpaceAfterLines(BoolHolder found) {
		return spacingValue("afterLines", found);
	}

	public int getLineSpacing(BoolHolder found) {
		return spacingValue("line", found);
	}

	public StyleEnums.LineRule getLineRule(BoolHolder found) {
		Element spacing = child("spacing");
		MutableString v = spacing != null ? spacing.getAttributeValue(getValue(), "lineRule") : null;
		if (found != null) found.set(v != null);
		if (v == null) return StyleEnums.LineRule._dlrt_unknown;
		String rule = v.toString();
		return rule.equals("exact") ? StyleEnums.LineRule._dlrt_exact
				: rule.equals("atLeast") ? StyleEnums.LineRule._dlrt_atleast : StyleEnums.LineRule._dlrt_auto;
	}

	/**
	 * A toggle of the paragraph mark's run properties (pPr/rPr): present without val or with a
	 * val other than 0/false/none reads true.
	 */
	private boolean markToggle(String name, BoolHolder found) {
		Element rPr = child("rPr");
		Element e = rPr != null ? rPr.getChild(getValue(), name, 0) : null;
		if (found != null) found.set(e != null);
		if (e == null) return false;
		MutableString v = e.getAttributeValue(getValue(), "val");
		if (v == null) return true;
		String s = v.toString();
		return !(s.equals("0") || s.equals("false") || s.equals("none"));
	}

	public boolean getBold(BoolHolder found) { return markToggle("b", found); }
	public boolean getItalic(BoolHolder found) { return markToggle("i", found); }
	public boolean getStrike(BoolHolder found) { return markToggle("strike", found); }
	public boolean getSmallCaps(BoolHolder found) { return markToggle("smallCaps", found); }
	public boolean getUnderline(BoolHolder found) { return markToggle("u", found); }
	public boolean getKerning(BoolHolder found) { return markToggle("kern", found); }
	public boolean getAllCaps(BoolHolder found) { return markToggle("caps", found); }
	public boolean getHidden(BoolHolder found) { return markToggle("vanish", found); }

	/**
	 * The paragraph mark's run properties (pPr/w:rPr), or null; ShapeConverter.convertParagraph
	 * reads them as run properties for the mark style.
	 */
	public Element getSectionRef() {
		return child("rPr");
	}

	/**
	 * The paragraph mark's run properties (pPr/w:rPr, see getSectionRef) read into a new
	 * CharacterProps the way ShapeConverter.applyRunProperties reads a run's; null when the mark
	 * has none.
	 */
	public CharacterProps getCharStyle() {
		Element rPr = getSectionRef();
		if (rPr == null) return null;
		RunProperties markProps = new RunProperties(null);
		markProps.parent = rPr;
		markProps.initialize(false);
		CharacterProps style = new CharacterProps();
		ShapeConverter.applyRunProperties(markProps, style);
		markProps.release();
		return style;
	}

	/**
	 * Reads the w:pBdr sides into the holders as parsed BorderProperties the caller releases
	 * (w:between as insideH, w:bar as insideV); a side that is absent leaves its holder empty.
	 * False when the paragraph has no w:pBdr.
	 */
	public boolean readBorders(CellHolder top, CellHolder bottom, CellHolder insideH, CellHolder insideV,
			CellHolder left, CellHolder right) {
		Element pBdr = child("pBdr");
		if (pBdr == null) return false;
		readBorderSide(pBdr, "top", top);
		readBorderSide(pBdr, "bottom", bottom);
		readBorderSide(pBdr, "between", insideH);
		readBorderSide(pBdr, "bar", insideV);
		readBorderSide(pBdr, "left", left);
		readBorderSide(pBdr, "right", right);
		return true;
	}

	private void readBorderSide(Element pBdr, String name, CellHolder out) {
		Element side = pBdr.getChild(getValue(), name, 0);
		if (side != null) {
			BorderProperties border = new BorderProperties(getValue(), side);
			border.parse();
			out.setCell(border);
		}
	}

	/**
	 * Reads the paragraph shading (w:shd) as AttributeUtil.readColorAttributes does: pattern
	 * colour, fill, whether each is auto, and the pattern. False, with the outputs untouched, when
	 * there is no w:shd.
	 */
	public boolean readBorder(ByteBuf color, ByteBuf fill, BoolHolder autoColor, BoolHolder autoFill,
			AnimationTypes.ValueListener pattern) {
		Element shd = child("shd");
		if (shd == null) return false;
		AttributeUtil.readColorAttributes(shd, color, fill, autoColor, autoFill, pattern);
		return true;
	}

	/**
	 * Writes style into the paragraph mark's run properties (pPr/w:rPr, added when missing) the
	 * way RunProperties.applyStyle writes a run's; forceAll writes the values style leaves unset too.
	 */
	public void applyCharFormat(CharacterProps style, boolean forceAll) {
		onBeforeSet();
		RunProperties markProps = new RunProperties(null);
		markProps.parent = parent.getOrAddChild(getValue().toString() + ":rPr", false);
		markProps.initialize(false);
		markProps.applyStyle(style, forceAll);
		markProps.release();
	}

	/** The w:framePr of the paragraph, read once and kept until release; null when there is none. */
	public FrameProperties getFrame() {
		if (framePr == null) {
			Element e = child("framePr");
			if (e != null) {
				framePr = new FrameProperties(this);
				framePr.read(e);
			}
		}
		return framePr;
	}

	/** Drops the cached numbering and section wrappers; the next getter reads them again. */
	public void reset() {
		if (numPr != null) {
			numPr.release();
			numPr = null;
		}
		if (sectPr != null) {
			sectPr.release();
			sectPr = null;
		}
	}

	@Override
	public void release() {
		super.release();
		if (numPr != null) {
			numPr.release();
			numPr = null;
		}
		if (sectPr != null) {
			sectPr.release();
			sectPr = null;
		}
		if (framePr != null) {
			framePr.dispose();
			framePr = null;
		}
	}

	private MutableString attributeOf(String childName, String attr) {
		Element e = child(childName);
		return e != null ? e.getAttributeValue(getValue(), attr) : null;
	}

	/** Sets the val of a single-value child such as w:jc; null removes the child. */
	private void setChildValue(String childName, MutableString value) {
		MutableString prefix = getValue();
		Element e = child(childName);
		if (value != null) {
			onBeforeSet();
			if (e == null) e = parent.addChild(prefix.toString() + ":" + childName, false);
			e.setAttribute(prefix.toString() + ":val", value);
		} else if (e != null) {
			parent.removeChild(e);
		}
	}

	/** The alignment (w:jc). */
	public MutableString getAlignment() {
		return getAlignmentText();
	}

	public void setAlignment(MutableString value) {
		setChildValue("jc", value);
	}

	/** Spacing before (w:spacing/@w:before). */
	public MutableString getSpacingBefore() {
		return attributeOf("spacing", "before");
	}

	public void setSpacingBefore(MutableString value) {
		setSpacingAttribute("before", value);
	}

	/** Spacing after (w:spacing/@w:after). */
	public MutableString getSpacingAfter() {
		return attributeOf("spacing", "after");
	}

	public void setSpacingAfter(MutableString value) {
		setSpacingAfterValue(value);
	}

	/** Line spacing and its rule. */
	public MutableString getLineSpacingValue() {
		return attributeOf("spacing", "line");
	}

	public MutableString getLineRuleValue() {
		return attributeOf("spacing", "lineRule");
	}

	public void setLineSpacingValues(MutableString line, MutableString rule) {
		setSpacingValues(line, rule);
	}

	/** The keep-next flag; found tells whether w:keepNext is present. */
	public boolean getKeepNext(BoolHolder found) {
		Element e = child("keepNext");
		if (found != null) found.set(e != null);
		if (e == null) return false;
		MutableString v = e.getAttributeValue(getValue(), "val");
		return v == null || !(v.toString().equals("0") || v.toString().equals("false"));
	}

	public void setKeepNext(Constants.TriState value) {
		setTriState(value);
	}

	/**
	 * Copies the children of other's pPr that the dedicated setters do not carry (tabs, borders,
	 * shading, the paragraph mark's run properties, ...) when this pPr has none of that name.
	 */
	public void copyFrom(NumberingDoc other) {
		if (other == null || other.parent == null || other.parent.children == null) return;
		String[] handled = {"pStyle", "jc", "ind", "spacing", "keepNext", "bidi", "sectPr", "numPr"};
		MutableString prefix = other.getValue();
		for (int i = 0, n = other.parent.getChildCount(); i < n; i++) {
			Element e = other.parent.getChild(i);
			boolean skip = false;
			for (String h : handled) {
				if (e.matchesQualified(prefix, h)) skip = true;
			}
			if (skip) continue;
			onBeforeSet();
			String name = e.getQualifiedName().toString();
			boolean present = false;
			for (int k = 0, m = parent.getChildCount(); k < m; k++) {
				if (parent.getChild(k).getQualifiedName().toString().equals(name)) present = true;
			}
			if (!present) {
				parent.addChild((Element)e.deepCopy(), true);
			}
		}
	}

	/** Whether the paragraph has a list number of its own (a w:numPr with a non-empty w:numId). */
	public boolean isNumbered() {
		return !ArchiveCodec.isEmptyString(getNumId());
	}

	/**
	 * The list the paragraph's w:numPr refers to: found tells whether the paragraph has a numId,
	 * name gets the format of the w:num it names in the editor's numbering part (null when none).
	 */
	public void readListStyle(BoolHolder found, CellHolder name, DocumentEditor editor) {
		if (found != null) found.set(getNumId() != null);
		NumberingLevel level = loadNumberingLevel(editor);
		name.setCell(level != null ? level.getFormat() : null);
	}

	/** The w:num this paragraph's numId refers to in the editor's numbering part, or null. */
	public NumberingLevel loadNumberingLevel(DocumentEditor editor) {
		MutableString numId = getNumId();
		if (editor == null || ArchiveCodec.isEmptyString(numId)) return null;
		return editor.getNumbering().findLevel(numId);
	}
}
