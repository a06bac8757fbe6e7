package com.valroro.o2.formula;

import com.valroro.datetime.CellHolder;
import com.valroro.text.BaseValue;
import com.valroro.text.ByteBuf;
import com.valroro.text.MutableString;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Page that holds the contents of a section in the document, together with its headers, footers and borders.
 */
public class SectionPage extends Document2 {
	public DoubleBoundsAtom header = null;
	public ParagraphSpacing footer = null;
	public double indent = 0;
	public double widthRatio = 0;
	public double heightRatio = 0;
	public MasterRecord oddBorder = null;
	public MasterRecord evenBorder = null;
	public MasterRecord oddFirstBorder = null;
	public MasterRecord evenFirstBorder = null;
	public MasterRecord oddLastBorder = null;
	public MasterRecord evenLastBorder = null;
	public TextEnums.BreakType pageType = TextEnums.BreakType._sbt_new_page;
	public int sectionIndex = 0;
	public double scale = 0;
	public boolean flagged = false;
	public boolean visible = false;
	public int rowCount = 0;
	public boolean enabled = false;
	public boolean firstPageDifferent = false;
	public PageEnums.BorderKind borderType = PageEnums.BorderKind._dpbot_none;
	public PageEnums.BorderDisplay displayMode = PageEnums.BorderDisplay._dpbdt_AllPages;
	public Border primaryHeader = null;
	public Border secondaryHeader = null;
	public Border primaryFooter = null;
	public Border secondaryFooter = null;
	public PageSize style = null;
	public CellHolder contentHolder = null;
	/** w:pgSz/@w:orient: 0 portrait, 1 landscape. */
	public int orientation = 0;
	/** w:vAlign: where the text sits between the top and bottom margins. */
	public LayoutEnums.VerticalAlign verticalAlign = LayoutEnums.VerticalAlign._dvat_top;

	/**
	 * The defaults start both ratios at 0.5, sectionIndex at 1 and enabled at true. contentHolder
	 * is the only member created here, so setContent and getContentParagraph can use it without a null
	 * check until dispose clears it.
	 */
	public SectionPage() {
		indent = 0.0;
		widthRatio = 0.5;
		heightRatio = 0.5;
		pageType = TextEnums.BreakType._sbt_new_page;
		sectionIndex = 1;
		scale = 0.49166666666666664;
		visible = false;
		rowCount = 0;
		enabled = true;
		firstPageDifferent = false;
		flagged = false;
		borderType = PageEnums.BorderKind._dpbot_none;
		displayMode = PageEnums.BorderDisplay._dpbdt_AllPages;
		header = null;
		footer = null;
		oddBorder = null;
		oddLastBorder = null;
		oddFirstBorder = null;
		evenBorder = null;
		evenLastBorder = null;
		evenFirstBorder = null;
		primaryHeader = null;
		secondaryHeader = null;
		primaryFooter = null;
		secondaryFooter = null;
		style = null;
		contentHolder = new CellHolder();
	}

	@Override
	public BaseValue getHost() {
		// Callers get their own duplicate of the content paragraph, or null when the holder has no
		// cell.
		var content = getContentParagraph();
		return content == null ? null : content.duplicate();
	}

	/** A new PAGE field: its result is the number of the page it is laid out on. */
	public ComplexField newPageNumberField() {
		ComplexField field = new ComplexField();
		field.setFieldType(TextEnums.FieldType._ft_page_number);
		field.setCodeText(new MutableString("PAGE"));
		return field;
	}

	@Override
	public LayoutNode2 newInstance() {
		return new SectionPage();
	}

	@Override
	public LayoutNode2 createCopy() {
		return new BlankPage();
	}

	@Override
	public int computeByteSize(OwnedDirtyFlag dirtyFlag) {
		var length = super.computeByteSize(dirtyFlag);
		// Presence byte for the header; the header's bytes are added only when it is set.
		length++;
		if (header != null) {
			length += header.getLength(dirtyFlag);
		}

		length++;
		if (footer != null) {
			length += footer.getLength(dirtyFlag);
		}

		// indent, widthRatio and heightRatio, 8 bytes each.
		length += 8;
		length += 8;
		length += 8;
		// Presence bytes and borders follow in the order odd, even, oddFirst, evenFirst, oddLast,
		// evenLast, the same order readFrom and writeTo use.
		length++;
		if (oddBorder != null) {
			length += oddBorder.computeByteSize(dirtyFlag);
		}

		length++;
		if (evenBorder != null) {
			length += evenBorder.computeByteSize(dirtyFlag);
		}

		length++;
		if (oddFirstBorder != null) {
			length += oddFirstBorder.computeByteSize(dirtyFlag);
		}

		length++;
		if (evenFirstBorder != null) {
			length += evenFirstBorder.computeByteSize(dirtyFlag);
		}

		length++;
		if (oddLastBorder != null) {
			length += oddLastBorder.computeByteSize(dirtyFlag);
		}

		length++;
		if (evenLastBorder != null) {
			length += evenLastBorder.computeByteSize(dirtyFlag);
		}

		// Fixed tail: pageType 1, sectionIndex 2, scale 8, visible 1, rowCount 4, enabled 1, which
		// is 17 bytes. With no optional members set, this page adds 2 + 24 + 6 + 17 = 49 bytes to
		// the superclass size.
		length++;

		length += 2;
		length += 8;
		length++;
		length += 4;
		length++;
		return length;
	}

	/**
	 * Sets the scale of the page.
	 */
	public void setScale(double scale) {
		this.scale = scale;
	}

	/**
	 * Sets the paragraph that holds the page's content and registers the holder with the paragraph's parent.
	 */
	public void setContent(Paragraph content) {
		// A null content is still handed to the holder, but nothing is registered. For non-null
		// content, getParent() must not return null.
		contentHolder.assignCopy(content);
		if (content != null) {
			var section = content.getParent();
			section.sections.add(contentHolder);
		}
	}

	/**
	 * Sets the display mode for the borders of the page.
	 */
	public void setDisplayMode(PageEnums.BorderDisplay mode) {
		displayMode = mode;
	}

	/**
	 * Sets the type of border on the page.
	 */
	public void setBorderType(PageEnums.BorderKind borderType) {
		this.borderType = borderType;
	}

	/**
	 * Sets the footer for the page
	 */
	public void setFooter(ParagraphSpacing footer) {
		// Passing the current footer again does nothing, so it is not released while still in use.
		// A new footer is stored as given, not duplicated, and the old one is released first.
		if (this.footer != footer) {
			if (this.footer != null) {
				this.footer.release();
				this.footer = null;
			}

			this.footer = footer;
		}
	}

	/**
	 * Sets the break type of the page.
	 */
	public void setPageType(TextEnums.BreakType pageType) {
		this.pageType = pageType;
	}

	/**
	 * Sets the header for the page
	 */
	public void setHeader(DoubleBoundsAtom header) {
		// Same ownership rule as setFooter: the given header is stored as is, and the previous one
		// is released.
		if (this.header != header) {
			if (this.header != null) {
				this.header.release();
				this.header = null;
			}

			this.header = header;
		}
	}

	@Override
	public void copyStateTo(LayoutNode2 target, FlagSet flags) {
		// The target must be a SectionPage or the cast throws. Header and footer go through
		// ensureNonEmpty, borders through cloneWith(flags) and the Border members through copy(),
		// so the copy does not share those objects with this page.
		super.copyStateTo(target, flags);
		var copy = (SectionPage) target;
		copy.header = header == null ? null : (DoubleBoundsAtom) header.duplicate();
		copy.footer = footer == null ? null : (ParagraphSpacing) footer.duplicate();
		copy.indent = indent;
		copy.widthRatio = widthRatio;
		copy.heightRatio = heightRatio;
		copy.oddBorder = (MasterRecord) (oddBorder == null ? null : oddBorder.cloneWith(flags));
		copy.evenBorder = (MasterRecord) (evenBorder == null ? null : evenBorder.cloneWith(flags));
		copy.oddFirstBorder = (MasterRecord) (oddFirstBorder == null ? null : oddFirstBorder.cloneWith(flags));
		copy.evenFirstBorder = (MasterRecord) (evenFirstBorder == null ? null : evenFirstBorder.cloneWith(flags));
		copy.oddLastBorder = (MasterRecord) (oddLastBorder == null ? null : oddLastBorder.cloneWith(flags));
		copy.evenLastBorder = (MasterRecord) (evenLastBorder == null ? null : evenLastBorder.cloneWith(flags));
		copy.pageType = pageType;
		copy.sectionIndex = sectionIndex;
		copy.scale = scale;
		copy.visible = visible;
		copy.rowCount = rowCount;
		copy.enabled = enabled;
		copy.flagged = flagged;
		copy.borderType = borderType;
		copy.displayMode = displayMode;
		copy.firstPageDifferent = firstPageDifferent;
		copy.orientation = orientation;
		copy.verticalAlign = verticalAlign;
		copy.primaryHeader = primaryHeader == null ? null : primaryHeader.copy();
		copy.secondaryHeader = secondaryHeader == null ? null : secondaryHeader.copy();
		copy.primaryFooter = primaryFooter == null ? null : primaryFooter.copy();
		copy.secondaryFooter = secondaryFooter == null ? null : secondaryFooter.copy();
	}

	/**
	 * Sets the page size, keeping a duplicate of the given one.
	 */
	public void setStyle(PageSize style) {
		// Unlike setFooter and setHeader, this keeps a duplicate, so the caller keeps its own
		// reference and this page releases only the one it holds.
		if (style != this.style) {
			if (this.style != null) {
				this.style.release();
				this.style = null;
			}

			this.style = style != null ? (PageSize) style.duplicate() : null;
		}
	}

	/**
	 * Sets the primary header for the page
	 */
	public void setPrimaryHeader(Border primaryHeader) {
		if (primaryHeader != this.primaryHeader) {
			if (this.primaryHeader != null) {
				this.primaryHeader.release();
				this.primaryHeader = null;
			}

			this.primaryHeader = primaryHeader != null ? (Border) primaryHeader.duplicate() : null;
		}
	}

	@Override
	public void readFrom(byte[] buffer, ByteBuf offset, OwnedDirtyFlag dirtyFlag) {
		// Fields must be read in exactly the order and widths writeTo uses; one byte off shifts
		// every later field. A nonzero presence byte creates the member on demand before reading
		// into it. A zero byte leaves any existing member untouched rather than clearing it.
		super.readFrom(buffer, offset, dirtyFlag);
		var has = buffer[offset.getPosition()] != 0;
		offset.setPosition(offset.getPosition() + 1);
		if (has) {
			ensureHeader();
			header.readFrom(buffer, offset, dirtyFlag);
		}

		has = buffer[offset.getPosition()] != 0;
		offset.setPosition(offset.getPosition() + 1);
		if (has) {
			ensureFooter();
			footer.readFrom(buffer, offset, dirtyFlag);
		}

		// All doubles in this record are little-endian, 8 bytes each.
		indent = ByteBuffer.wrap(buffer, offset.getPosition(), 8).order(ByteOrder.LITTLE_ENDIAN).getDouble();
		offset.setPosition(offset.getPosition() + 8);
		widthRatio = ByteBuffer.wrap(buffer, offset.getPosition(), 8).order(ByteOrder.LITTLE_ENDIAN).getDouble();
		offset.setPosition(offset.getPosition() + 8);
		heightRatio = ByteBuffer.wrap(buffer, offset.getPosition(), 8).order(ByteOrder.LITTLE_ENDIAN).getDouble();
		offset.setPosition(offset.getPosition() + 8);
		has = buffer[offset.getPosition()] != 0;
		offset.setPosition(offset.getPosition() + 1);
		if (has) {
			ensureOddBorder();
			oddBorder.readFrom(buffer, offset, dirtyFlag);
		}

		has = buffer[offset.getPosition()] != 0;
		offset.setPosition(offset.getPosition() + 1);
		if (has) {
			ensureEvenBorder();
			evenBorder.readFrom(buffer, offset, dirtyFlag);
		}

		has = buffer[offset.getPosition()] != 0;
		offset.setPosition(offset.getPosition() + 1);
		if (has) {
			ensureOddFirstBorder();
			oddFirstBorder.readFrom(buffer, offset, dirtyFlag);
		}

		has = buffer[offset.getPosition()] != 0;
		offset.setPosition(offset.getPosition() + 1);
		if (has) {
			ensureEvenFirstBorder();
			evenFirstBorder.readFrom(buffer, offset, dirtyFlag);
		}

		has = buffer[offset.getPosition()] != 0;
		offset.setPosition(offset.getPosition() + 1);
		if (has) {
			ensureOddLastBorder();
			oddLastBorder.readFrom(buffer, offset, dirtyFlag);
		}

		has = buffer[offset.getPosition()] != 0;
		offset.setPosition(offset.getPosition() + 1);
		if (has) {
			ensureEvenLastBorder();
			evenLastBorder.readFrom(buffer, offset, dirtyFlag);
		}

		// The break type is a single byte code, mapped through fromCode here and toCode in
		// writeTo.
		pageType = TextEnums.BreakType.fromCode(buffer[offset.getPosition()]);
		offset.setPosition(offset.getPosition() + 1);
		// Unsigned 16-bit little-endian, 0 to 65535. For example, bytes 0x34, 0x12 give 0x1234 =
		// 4660.
		sectionIndex = (char) ((buffer[offset.getPosition()] & 255) + ((buffer[offset.getPosition() + 1] & 255) << 8));
		offset.setPosition(offset.getPosition() + 2);
		scale = ByteBuffer.wrap(buffer, offset.getPosition(), 8).order(ByteOrder.LITTLE_ENDIAN).getDouble();
		offset.setPosition(offset.getPosition() + 8);
		visible = buffer[offset.getPosition()] != 0;
		offset.setPosition(offset.getPosition() + 1);
		// 32-bit little-endian. The top byte lands in the sign bit, so negative counts survive a
		// round trip.
		rowCount = (buffer[offset.getPosition()] & 255) +
				((buffer[offset.getPosition() + 1] & 255) << 8) +
				((buffer[offset.getPosition() + 2] & 255) << 16) +
				((buffer[offset.getPosition() + 3] & 255) << 24);
		offset.setPosition(offset.getPosition() + 4);
		enabled = buffer[offset.getPosition()] != 0;
		offset.setPosition(offset.getPosition() + 1);
	}

	/**
	 * Gets the header of the page.
	 */
	public DoubleBoundsAtom getHeader() {
		return header;
	}

	/**
	 * Returns a duplicate of the footer, or one derived from the parent's paragraph format when no footer is set.
	 */
	public ParagraphSpacing copyFooter() {
		// setUpdating is set for the duration of the copy, then called again with its earlier result
		// before returning.
		var editing = setUpdating(true);
		ParagraphSpacing result;
		if (footer != null) {
			result = (ParagraphSpacing) (footer == null ? null : footer.duplicate());
		} else {
			// Without a footer, the parent must be the document body (DocumentEditor3), and the derived value must
			// be a FlaggedExpression so it can be pointed at this page.
			var format = ((DocumentEditor3) parent).getParagraphFormat();
			result = (ParagraphSpacing) format.getParentNode();
			((FlaggedExpression) result).setInner(this);
		}

		setUpdating(editing);
		return result;
	}

	/**
	 * Gets the footer of the section page
	 */
	public ParagraphSpacing getFooter() {
		return footer;
	}

	/**
	 * Adds the indent to the footer's space before, in lines or in points depending on the style.
	 */
	public void applyIndent() {
		// Only a positive indent changes anything, and it may create a default footer. The indent
		// is added to the current spacing, so each call adds it again. Nothing changes unless the
		// style is a PointSettings.
		if (indent > 0) {
			var footer = ensureFooter();
			var style = getStyle();
			if (style instanceof PointSettings) {
				if (((PointSettings) style).usesLineUnits()) {
					footer.setSpaceBeforeLines(footer.getSpaceBeforeResolved() + indent);
				} else {
					footer.setSpaceBeforePoints(footer.resolveSpaceBeforePoints() + indent);
				}
			}
		}

	}

	/**
	 * Returns the odd first-page border, creating it if needed.
	 */
	public MasterRecord ensureOddFirstBorder() {
		if (oddFirstBorder == null) {
			// Each border is created with this page passed to its constructor.
			oddFirstBorder = new MasterRecord(this);
		}

		return oddFirstBorder;
	}

	/**
	 * Returns the even first-page border, creating it if needed.
	 */
	public MasterRecord ensureEvenFirstBorder() {
		if (evenFirstBorder == null) {
			evenFirstBorder = new MasterRecord(this);
		}

		return evenFirstBorder;
	}

	/**
	 * Returns the odd border, creating it if needed.
	 */
	public MasterRecord ensureOddBorder() {
		if (oddBorder == null) {
			oddBorder = new MasterRecord(this);
		}

		return oddBorder;
	}

	/**
	 * Returns the even border, creating it if needed.
	 */
	public MasterRecord ensureEvenBorder() {
		if (evenBorder == null) {
			evenBorder = new MasterRecord(this);
		}

		return evenBorder;
	}

	/**
	 * Returns the odd last border, creating it if needed.
	 */
	public MasterRecord ensureOddLastBorder() {
		if (oddLastBorder == null) {
			oddLastBorder = new MasterRecord(this);
		}

		return oddLastBorder;
	}

	/**
	 * Returns the even last border, creating it if needed.
	 */
	public MasterRecord ensureEvenLastBorder() {
		if (evenLastBorder == null) {
			evenLastBorder = new MasterRecord(this);
		}

		return evenLastBorder;
	}

	/**
	 * The six parts by the names the converter uses (in the order they are stored), each made on
	 * first use.
	 */
	public MasterRecord getLeftPart() {
		return ensureOddBorder();
	}

	public MasterRecord getTopPart() {
		return ensureEvenBorder();
	}

	public MasterRecord getRightPart() {
		return ensureOddFirstBorder();
	}

	public MasterRecord getBottomPart() {
		return ensureEvenFirstBorder();
	}

	public MasterRecord getShadowPart() {
		return ensureOddLastBorder();
	}

	public MasterRecord getBetweenPart() {
		return ensureEvenLastBorder();
	}

	/**
	 * Gets the section page that follows this one in the parent, or null if there is none.
	 */
	public SectionPage getNextSection() {
		// Stops at the first child after this page. Every child visited must be a SectionPage or
		// the cast throws. The result is null when this page is the last child or is not among the
		// parent's children.
		SectionPage sibling = null;
		var n = parent.getChildCount();
		var nextFlag = false;

		for (var i = 0; i < n && sibling == null; ++i) {
			var section = (SectionPage) parent.getChildAt(i);
			if (section == this) {
				nextFlag = true;
			} else if (nextFlag) {
				sibling = section;
			}
		}

		return sibling;
	}

	@Override
	public void ensureNonEmpty() {
		ensureInserted(isLastChild());
	}

	/**
	 * Gets the paragraph contents of the page.
	 */
	public Paragraph getContentParagraph() {
		return (Paragraph) contentHolder.getCell();
	}

	/**
	 * Peeks at the border for the first odd page, if one exists.
	 */
	public MasterRecord peekOddFirstBorder() {
		return oddFirstBorder;
	}

	/**
	 * Peeks at the border for the first even page, if one exists.
	 */
	public MasterRecord peekEvenFirstBorder() {
		return evenFirstBorder;
	}

	/**
	 * Peeks at the border for all of the odd pages, if one exists.
	 */
	public MasterRecord peekOddBorder() {
		return oddBorder;
	}

	/**
	 * Peeks at the border for all of the even pages, if one exists.
	 */
	public MasterRecord peekEvenBorder() {
		return evenBorder;
	}

	/**
	 * Peeks at the border for the last odd page, if one exists.
	 */
	public MasterRecord peekOddLastBorder() {
		return oddLastBorder;
	}

	/**
	 * Peeks at the border for the last even page, if one exists.
	 */
	public MasterRecord peekEvenLastBorder() {
		return evenLastBorder;
	}

	/**
	 * Gets the break type of the page.
	 */
	public TextEnums.BreakType getPageType() {
		return pageType;
	}

	/**
	 * Gets the section index of the page.
	 */
	public int getSectionIndex() {
		return sectionIndex;
	}

	/**
	 * Gets the scale of the page.
	 */
	public double getScale() {
		return scale;
	}

	public boolean isFlagged() {
		return flagged;
	}

	public PageEnums.BorderKind getBorderType() {
		return borderType;
	}

	public PageEnums.BorderDisplay getDisplayMode() {
		return displayMode;
	}

	public Border getPrimaryHeader() {
		return primaryHeader;
	}

	public Border getSecondaryHeader() {
		return secondaryHeader;
	}

	public Border getPrimaryFooter() {
		return primaryFooter;
	}

	public Border getSecondaryFooter() {
		return secondaryFooter;
	}

	public double getWidthRatio() {
		return widthRatio;
	}

	public double getHeightRatio() {
		return heightRatio;
	}

	public int getRowCount() {
		return rowCount;
	}

	public boolean isVisible() {
		return visible;
	}

	public PageSize getPageSize() {
		return style;
	}

	public DoubleBoundsAtom ensureHeader() {
		if (header == null) {
			header = new DoubleBoundsAtom(this);
		}

		return header;
	}

	/**
	 * Ensures a footer exists for the section page. If none exists, one is defined.
	 */
	public ParagraphSpacing ensureFooter() {
		if (footer == null) {
			footer = new ParagraphSpacing(this);
			footer.setDefaults();
		}

		return footer;
	}

	/**
	 * Returns a duplicate of the header, or one derived from the parent's spacing when no header is set.
	 */
	public DoubleBoundsAtom copyHeader() {
		var wasSelected = setUpdating(true);
		DoubleBoundsAtom spacing;
		if (header != null) {
			spacing = (DoubleBoundsAtom) (this.header == null ? null : this.header.duplicate());
		} else {
			var format = ((DocumentEditor3) parent).getSpacing();
			spacing = (DoubleBoundsAtom) format.getParentNode();
			((FlaggedExpression) spacing).setInner(this);
		}

		setUpdating(wasSelected);
		return spacing;
	}

	public void setSecondaryHeader(Border secondaryHeader) {
		if (secondaryHeader != this.secondaryHeader) {
			if (this.secondaryHeader != null) {
				this.secondaryHeader.release();
				this.secondaryHeader = null;
			}

			this.secondaryHeader = secondaryHeader != null ? (Border) secondaryHeader.duplicate() : null;
		}
	}

	public void setWidthRatio(double widthRatio) {
		this.widthRatio = widthRatio;
	}

	/**
	 * Returns the root of the odd border to use: the first-page border on a section's first page when that is
	 * different, the last border on every second page when facing pages are on, otherwise the plain odd border.
	 */
	public MasterRecord selectOddBorder(int sectionPage, int currentSectionPage) {
		var editor = getDocument();
		MasterRecord border;
		// The first-page rule wins whenever currentSectionPage is 0 and firstPageDifferent is set,
		// even if oddFirstBorder is null; the result is then null. The last border applies to odd
		// sectionPage values such as 1, 3 and 5, but only if it exists and facing pages are on.
		// For example, sectionPage 3 with currentSectionPage 2 and facing pages on gives
		// oddLastBorder.
		if (currentSectionPage == 0 && firstPageDifferent) {
			border = oddFirstBorder;
		} else if ((sectionPage + 1) % 2 == 0 && oddLastBorder != null && editor.options.isFacingPages()) {
			border = oddLastBorder;
		} else {
			border = oddBorder;
		}

		// Callers always get the root of the chosen border, never the stored record itself.
		if (border != null) {
			border = border.getRoot();
		}

		return border;
	}

	public void setPrimaryFooter(Border primaryFooter) {
		if (primaryFooter != this.primaryFooter) {
			if (this.primaryFooter != null) {
				this.primaryFooter.release();
				this.primaryFooter = null;
			}

			this.primaryFooter = primaryFooter != null ? (Border) primaryFooter.duplicate() : null;
		}
	}

	public void setHeightRatio(double heightRatio) {
		this.heightRatio = heightRatio;
	}

	/**
	 * Returns the root of the even border to use, chosen the same way as in selectOddBorder.
	 */
	public MasterRecord selectEvenBorder(int sectionPage, int currentSectionPage) {
		var editor = getDocument();
		MasterRecord border;
		// The same priority as selectOddBorder, using the even set of borders.
		if (currentSectionPage == 0 && firstPageDifferent) {
			border = evenFirstBorder;
		} else if ((sectionPage + 1) % 2 == 0 && evenLastBorder != null && editor.options.isFacingPages()) {
			border = evenLastBorder;
		} else {
			border = evenBorder;
		}

		if (border != null) {
			border = border.getRoot();
		}

		return border;
	}

	public void setSecondaryFooter(Border secondaryFooter) {
		if (secondaryFooter != this.secondaryFooter) {
			if (this.secondaryFooter != null) {
				this.secondaryFooter.release();
				this.secondaryFooter = null;
			}

			this.secondaryFooter = secondaryFooter != null ? (Border) secondaryFooter.duplicate() : null;
		}
	}

	public void setIndent(double indent) {
		this.indent = indent;
	}

	public void setFlagged(boolean isFlagged) {
		flagged = isFlagged;
	}

	/**
	 * Returns the border stored under the given index, or null if there is none.
	 */
	public MasterRecord peekBorderAt(int index) {
		MasterRecord border = null;
		// Index map: 0 oddLast, 1 odd, 2 evenLast, 3 even, 4 oddFirst, 5 evenFirst. This differs
		// from the serialization order. Any other index returns null.
		switch (index) {
			case 0:
				border = peekOddLastBorder();
				break;
			case 1:
				border = peekOddBorder();
				break;
			case 2:
				border = peekEvenLastBorder();
				break;
			case 3:
				border = peekEvenBorder();
				break;
			case 4:
				border = peekOddFirstBorder();
				break;
			case 5:
				border = peekEvenFirstBorder();
		}

		return border;
	}

	@Override
	public void dispose() {
		// Each owned member is released once and its field cleared, so later getters return null.
		if (header != null) {
			header.release();
			header = null;
		}

		if (footer != null) {
			footer.release();
			footer = null;
		}

		if (oddBorder != null) {
			oddBorder.release();
			oddBorder = null;
		}

		if (oddLastBorder != null) {
			oddLastBorder.release();
			oddLastBorder = null;
		}

		if (oddFirstBorder != null) {
			oddFirstBorder.release();
			oddFirstBorder = null;
		}

		if (evenBorder != null) {
			evenBorder.release();
			evenBorder = null;
		}

		if (evenLastBorder != null) {
			evenLastBorder.release();
			evenLastBorder = null;
		}

		if (evenFirstBorder != null) {
			evenFirstBorder.release();
			evenFirstBorder = null;
		}

		if (primaryHeader != null) {
			primaryHeader.release();
			primaryHeader = null;
		}

		if (secondaryHeader != null) {
			secondaryHeader.release();
			secondaryHeader = null;
		}

		if (primaryFooter != null) {
			primaryFooter.release();
			primaryFooter = null;
		}

		if (secondaryFooter != null) {
			secondaryFooter.release();
			secondaryFooter = null;
		}

		if (style != null) {
			style.release();
			style = null;
		}

		if (contentHolder != null) {
			contentHolder.clear();
			contentHolder.release();
			contentHolder = null;
		}

	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setSectionIndex(int sectionIndex) {
		this.sectionIndex = sectionIndex;
	}

	public void setEnabled2(boolean enabled) {
		this.enabled = enabled;
	}

	public void setRowCount(int rowCount) {
		this.rowCount = rowCount;
	}

	public void setFirstPageDifferent(boolean firstPageDifferent) {
		this.firstPageDifferent = firstPageDifferent;
	}

	/**
	 * Returns the border stored under the given index, creating it if needed.
	 */
	public MasterRecord ensureBorderAt(int index) {
		MasterRecord border = null;
		// Same index map as peekBorderAt. An index outside 0 to 5 creates nothing and returns
		// null.
		switch (index) {
			case 0:
				border = ensureOddLastBorder();
				break;
			case 1:
				border = ensureOddBorder();
				break;
			case 2:
				border = ensureEvenLastBorder();
				break;
			case 3:
				border = ensureEvenBorder();
				break;
			case 4:
				border = ensureOddFirstBorder();
				break;
			case 5:
				border = ensureEvenFirstBorder();
		}

		return border;
	}

	@Override
	public void writeTo(byte[] buffer, ByteBuf offset, OwnedDirtyFlag dirtyFlag) {
		// The buffer needs room for computeByteSize bytes from the current position. There are no
		// bounds checks, so a short buffer throws partway through. The order must match readFrom.
		super.writeTo(buffer, offset, dirtyFlag);
		buffer[offset.getPosition()] = (byte) (header != null ? 1 : 0);
		offset.setPosition(offset.getPosition() + 1);
		if (header != null) {
			header.writeTo(buffer, offset, dirtyFlag);
		}

		buffer[offset.getPosition()] = (byte) (footer != null ? 1 : 0);
		offset.setPosition(offset.getPosition() + 1);
		if (footer != null) {
			footer.writeTo(buffer, offset, dirtyFlag);
		}

		ByteBuffer.wrap(buffer, offset.getPosition(), 8).order(ByteOrder.LITTLE_ENDIAN).putDouble(indent);
		offset.setPosition(offset.getPosition() + 8);
		ByteBuffer.wrap(buffer, offset.getPosition(), 8).order(ByteOrder.LITTLE_ENDIAN).putDouble(widthRatio);
		offset.setPosition(offset.getPosition() + 8);
		ByteBuffer.wrap(buffer, offset.getPosition(), 8).order(ByteOrder.LITTLE_ENDIAN).putDouble(heightRatio);
		offset.setPosition(offset.getPosition() + 8);
		buffer[offset.getPosition()] = (byte) (oddBorder != null ? 1 : 0);
		offset.setPosition(offset.getPosition() + 1);
		if (oddBorder != null) {
			oddBorder.writeTo(buffer, offset, dirtyFlag);
		}

		buffer[offset.getPosition()] = (byte) (evenBorder != null ? 1 : 0);
		offset.setPosition(offset.getPosition() + 1);
		if (evenBorder != null) {
			evenBorder.writeTo(buffer, offset, dirtyFlag);
		}

		buffer[offset.getPosition()] = (byte) (oddFirstBorder != null ? 1 : 0);
		offset.setPosition(offset.getPosition() + 1);
		if (oddFirstBorder != null) {
			oddFirstBorder.writeTo(buffer, offset, dirtyFlag);
		}

		buffer[offset.getPosition()] = (byte) (evenFirstBorder != null ? 1 : 0);
		offset.setPosition(offset.getPosition() + 1);
		if (evenFirstBorder != null) {
			evenFirstBorder.writeTo(buffer, offset, dirtyFlag);
		}

		buffer[offset.getPosition()] = (byte) (oddLastBorder != null ? 1 : 0);
		offset.setPosition(offset.getPosition() + 1);
		if (oddLastBorder != null) {
			oddLastBorder.writeTo(buffer, offset, dirtyFlag);
		}

		buffer[offset.getPosition()] = (byte) (evenLastBorder != null ? 1 : 0);
		offset.setPosition(offset.getPosition() + 1);
		if (evenLastBorder != null) {
			evenLastBorder.writeTo(buffer, offset, dirtyFlag);
		}

		buffer[offset.getPosition()] = (byte) pageType.toCode();
		offset.setPosition(offset.getPosition() + 1);
		// Only the low 16 bits are written, so readFrom gives back a value in 0 to 65535.
		buffer[offset.getPosition()] = (byte) (sectionIndex & 255);
		buffer[offset.getPosition() + 1] = (byte) ((sectionIndex & '\uff00') >>> 8);
		offset.setPosition(offset.getPosition() + 2);
		ByteBuffer.wrap(buffer, offset.getPosition(), 8).order(ByteOrder.LITTLE_ENDIAN).putDouble(scale);
		offset.setPosition(offset.getPosition() + 8);
		buffer[offset.getPosition()] = (byte) (visible ? 1 : 0);
		offset.setPosition(offset.getPosition() + 1);
		// Little-endian. For example, 0x01020304 is written as 04 03 02 01.
		buffer[offset.getPosition()] = (byte) (rowCount & 255);
		buffer[offset.getPosition() + 1] = (byte) ((rowCount & '\uff00') >>> 8);
		buffer[offset.getPosition() + 2] = (byte) ((rowCount & 16711680) >>> 16);
		buffer[offset.getPosition() + 3] = (byte) ((rowCount & -16777216) >>> 24);
		offset.setPosition(offset.getPosition() + 4);
		buffer[offset.getPosition()] = (byte) (enabled ? 1 : 0);
		offset.setPosition(offset.getPosition() + 1);
	}

	/**
	 * Returns a carriage return for the last position of a page that is not the last one.
	 */
	@Override
	public char getCharAt(int index) {
		// Any index at or past start + length - 1 yields 13. For start 10 and length 5, index 13
		// still comes from the superclass and index 14 yields 13.
		return getStart() + getLength() - 1 > index ? super.getCharAt(index) : 13;
	}

	@Override
	public int computeLength() {
		var length = super.computeLength();
		// One extra position for the break character on every page but the last.
		return hasLineBreak() ? length + 1 : length;
	}

	@Override
	public boolean hasLineBreak() {
		return !isLastChild();
	}

	@Override
	public int getSpan() {
		// super.getSpan refreshes cachedSpan, and its return value is unused. The increment sits
		// inside the validity check, so a cached span is not bumped on each call.
		if (!spanValid) {
			super.getSpan();
			if (!isLastChild()) {
				cachedSpan++;
			}
		}

		return cachedSpan;
	}

	/** How the section starts: its page type. */
	public void setBreakType(TextEnums.BreakType breakType) {
		setPageType(breakType);
	}

	public TextEnums.BreakType getBreakType() {
		return getPageType();
	}

	public TextCursor getStartCursor() {
		return createCursor();
	}

	public int getStartOffset() {
		return getStart();
	}

	public int getExtent() {
		return getLength();
	}

	/*
	 * The columns (w:cols) are the block scale, visible, rowCount, enabled: scale is the space
	 * between columns in inches (default 708 twips), visible the line between them, rowCount the
	 * number of columns (0, w:num not given, is one). sectionIndex is the number the pages start from; flagged says the section
	 * restarts its page numbers. widthRatio and heightRatio are the header and footer distances.
	 */
	public int getColumnCount() {
		return Math.max(rowCount, 1);
	}

	public double getColumnSpacing() {
		return scale;
	}

	public boolean hasColumnRule() {
		return visible;
	}

	public boolean hasStartPageNumber() {
		return flagged;
	}

	public int getStartPageNumber() {
		return sectionIndex;
	}

	public void setHeaderPosition(double position) {
		setWidthRatio(position);
	}

	public void setFooterPosition(double position) {
		setHeightRatio(position);
	}

	/** What the page borders are measured from (page edge or text). */
	public PageEnums.BorderKind getBorderOffsetFrom() {
		return borderType;
	}

	/** On which pages of the section the page borders are drawn. */
	public PageEnums.BorderDisplay getBorderDisplay() {
		return displayMode;
	}

	/*
	 * Headers are the odd borders and footers the even ones: First for the first page, Last for
	 * the left (even) pages, the plain one for all other pages (see selectOddBorder).
	 */
	public MasterRecord firstHeader() {
		return ensureOddFirstBorder();
	}

	public MasterRecord leftHeader() {
		return ensureOddLastBorder();
	}

	public MasterRecord defaultHeader() {
		return ensureOddBorder();
	}

	public MasterRecord firstFooter() {
		return ensureEvenFirstBorder();
	}

	public MasterRecord leftFooter() {
		return ensureEvenLastBorder();
	}

	public MasterRecord defaultFooter() {
		return ensureEvenBorder();
	}

	/*
	 * The page borders (w:pgBorders) are the four Border members, in the order Word keeps them:
	 * primaryHeader top, secondaryHeader left, primaryFooter bottom, secondaryFooter right.
	 */
	public Border getTopBorder() {
		return primaryHeader;
	}

	public Border getLeftBorder() {
		return secondaryHeader;
	}

	public Border getBottomBorder() {
		return primaryFooter;
	}

	public Border getRightBorder() {
		return secondaryFooter;
	}

	/** The page size (width and height), made on first use. */
	public DoubleBoundsAtom getPageSetup() {
		return ensureHeader();
	}

	/** The page margins as PageMargins, from the footer spacing (see copyFooter). */
	public PageMargins getMargins() {
		var spacing = copyFooter();
		var margins = new PageMargins();
		margins.setTop(spacing.getTop());
		margins.setRight(spacing.getRight());
		margins.setBottom(spacing.getBottom());
		margins.setLeft(spacing.getLeft());
		spacing.release();
		return margins;
	}

	/** Sets the page margins into this page's own footer spacing. */
	public void setMargins(PageMargins margins) {
		var spacing = ensureFooter();
		spacing.setLeft(margins.getLeft());
		spacing.setRight(margins.getRight());
		spacing.setSpaceBeforeLines(margins.getTop());
		spacing.setSpaceAfterLines(margins.getBottom());
	}

	/** The header and footer distances from the page edge (see setHeaderPosition). */
	public void setHeaderDistance(int distance) {
		setHeaderPosition(distance);
	}

	public void setFooterDistance(int distance) {
		setFooterPosition(distance);
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public int getOrientation() {
		return orientation;
	}

	public void setVerticalAlign(LayoutEnums.VerticalAlign verticalAlign) {
		this.verticalAlign = verticalAlign;
	}

	public LayoutEnums.VerticalAlign getVerticalAlign() {
		return verticalAlign;
	}

	/*
	 * w:pgBorders/@w:offsetFrom. The page keeps only whether the borders are measured from the
	 * page edge (BorderKind._dpbot_page); text and none are both measured from the text.
	 */
	public void setBorderOffset(PageEnums.BorderOffset offset) {
		setBorderType(offset == PageEnums.BorderOffset._dpbot_page ? PageEnums.BorderKind._dpbot_page
				: PageEnums.BorderKind._dpbot_none);
	}

	/** The page border setters keep a duplicate, as the Border members' own setters do. */
	public void setTopBorder(Border border) {
		setPrimaryHeader(border);
	}

	public void setLeftBorder(Border border) {
		setSecondaryHeader(border);
	}

	public void setBottomBorder(Border border) {
		setPrimaryFooter(border);
	}

	public void setRightBorder(Border border) {
		setSecondaryFooter(border);
	}
}
