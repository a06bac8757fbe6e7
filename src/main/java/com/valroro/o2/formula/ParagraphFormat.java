/*
 * Holds the alignment, indent, border, offset, margin, fill, float and size settings of one packed
 * record, and converts them between bit fields and typed fields. readFrom unpacks the stream in a
 * fixed order: alignment byte, border info, indent byte, type byte, border word, offset word,
 * 32-bit margin word, size word. matchText packs the same fields back in that same order, so the
 * two methods must change together. onAttached copies values from a parent, canAttach compares
 * each field with one, and releaseRefs drops the owned child objects.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;

class ParagraphFormat extends Node {
	public XlsEnums.CellHorizontalAlignment alignment = XlsEnums.CellHorizontalAlignment.ALCNIL; // 3bits
	public boolean keepTogether = false; // 1bit
	public XlsEnums.CellVerticalAlignment verticalAlign = XlsEnums.CellVerticalAlignment.ALCVTOP; // 3bits
	public boolean autoSize = false; // 1bit

	/** The one byte between the alignment byte and the indent byte (the XF's text rotation). */
	public ByteValueNode borderInfo = null;

	public int level = 0; // 4bits
	public boolean hidden = false; // 1bits
	public CellStyles.ReadingOrder readingOrder = CellStyles.ReadingOrder.READING_ORDER_CONTEXT; // 2bits

	/**
	 * Returns 0 whatever setTypeCode was given, because setTypeCode keeps nothing, so matchText
	 * writes 0 as the type byte.
	 */
	public byte getTypeCode() {
		return 0;
	}

	public void setTypeCode(byte value) {
	}

	public CellStyles.BorderStyle borderStyleLeft = CellStyles.BorderStyle._BS_NONE; // 4bits
	public CellStyles.BorderStyle borderStyleTop = CellStyles.BorderStyle._BS_NONE; // 4bits
	public CellStyles.BorderStyle borderStyleRight = CellStyles.BorderStyle._BS_NONE; // 4bits
	public CellStyles.BorderStyle borderStyleBottom = CellStyles.BorderStyle._BS_NONE; // 4bits

	public BoundedIntState offsetTop = null; // 7bits
	public BoundedIntState offsetBottom = null; // 7bits
	public int mode = 0; // 2bits

	public BoundedIntState marginTop = null; // 7bits
	public BoundedIntState marginBottom = null; // 7bits
	public BoundedIntState marginLeft = null; // 7bits

	public CellStyles.BorderStyle fillStyle = CellStyles.BorderStyle._BS_NONE; // 4bit
	public boolean hasOverflow() {
		return false;
	}

	public void setFlag(boolean value) {
	}
	public CellStyles.FloatSide floating = CellStyles.FloatSide.FLSNULL; // 6bit

	public BoundedIntState width = null; // 7bits
	public BoundedIntState height = null; // 7bits

	public void setFlags(boolean b1, boolean b2) {
	}

	// 13 bytes plus the border info
	@Override
	public int measure(CharValue ctx) {
		// This dereferences borderInfo, so it must not run after releaseRefs has nulled it. With a
		// one-byte border info the total is 1+1+1+1+2+2+4+2 = 14.
		return 1 + 1 + 1 + borderInfo.getLength() + 2 + 2 + 4 + 2;
	}

	@Override
	public void releaseRefs() {
		// Each owned child is released once and its field set to null, so a second call skips it.
		// After this, measure, readFrom and matchText would throw NullPointerException.
		if (borderInfo != null) {
			borderInfo.release();
			borderInfo = null;
		}
		if (offsetTop != null) {
			offsetTop.release();
			offsetTop = null;
		}
		if (offsetBottom != null) {
			offsetBottom.release();
			offsetBottom = null;
		}
		if (marginTop != null) {
			marginTop.release();
			marginTop = null;
		}
		if (marginBottom != null) {
			marginBottom.release();
			marginBottom = null;
		}
		if (marginLeft != null) {
			marginLeft.release();
			marginLeft = null;
		}
		if (width != null) {
			width.release();
			width = null;
		}
		if (height != null) {
			height.release();
			height = null;
		}
	}

	/**
	 * Every child object is created here, so the copyFrom calls in onAttached and the limit writes
	 * in readFrom never meet a null field until releaseRefs runs.
	 */
	public ParagraphFormat() {
		alignment = XlsEnums.CellHorizontalAlignment.ALCNIL;
		keepTogether = false;
		verticalAlign = XlsEnums.CellVerticalAlignment.ALCVTOP;
		autoSize = false;
		borderInfo = new ByteValueNode();
		level = 0;
		hidden = false;
		readingOrder = CellStyles.ReadingOrder.READING_ORDER_CONTEXT;
		borderStyleLeft = CellStyles.BorderStyle._BS_NONE;
		borderStyleTop = CellStyles.BorderStyle._BS_NONE;
		borderStyleRight = CellStyles.BorderStyle._BS_NONE;
		borderStyleBottom = CellStyles.BorderStyle._BS_NONE;
		offsetTop = new BoundedIntState();
		offsetBottom = new BoundedIntState();
		mode = 0;
		marginTop = new BoundedIntState();
		marginBottom = new BoundedIntState();
		marginLeft = new BoundedIntState();
		fillStyle = CellStyles.BorderStyle._BS_NONE;
		floating = CellStyles.FloatSide.FLSNULL;
		width = new BoundedIntState();
		height = new BoundedIntState();
	}

	@Override
	public void onAttached(Node parent) {
		super.onAttached(parent);
		// The cast requires a ParagraphFormat parent, else it throws ClassCastException. Enums and
		// primitives are assigned, while the child fields are updated through their own methods
		// and never reassigned, so this node keeps its own child instances.
		ParagraphFormat o = (ParagraphFormat) parent;
		alignment = o.alignment;
		keepTogether = o.keepTogether;
		verticalAlign = o.verticalAlign;
		autoSize = o.autoSize;
		borderInfo.onAttached(o.borderInfo);
		level = o.level;
		hidden = o.hidden;
		readingOrder = o.readingOrder;
		borderStyleLeft = o.borderStyleLeft;
		borderStyleTop = o.borderStyleTop;
		borderStyleRight = o.borderStyleRight;
		borderStyleBottom = o.borderStyleBottom;
		offsetTop.copyFrom(o.offsetTop);
		offsetBottom.copyFrom(o.offsetBottom);
		mode = o.mode;
		marginTop.copyFrom(o.marginTop);
		marginBottom.copyFrom(o.marginBottom);
		marginLeft.copyFrom(o.marginLeft);
		fillStyle = o.fillStyle;
		floating = o.floating;
		width.copyFrom(o.width);
		height.copyFrom(o.height);
	}

	/**
	 * Only the limits of width and height change. b goes to keepTogether even though it follows v.
	 * The alignments are stored as the XlsEnums values with the same codes.
	 */
	public void setLayout(CellStyles.Alignment a, CellStyles.CellVertAlign v, boolean b, CellStyles.FloatSide f, int w,
			int h) {
		alignment = XlsEnums.CellHorizontalAlignment.fromValue(a.getValue());
		keepTogether = b;
		verticalAlign = XlsEnums.CellVerticalAlignment.fromValue(v.getValue());
		floating = f;
		// There is no range check here. A width of 200 is stored as is and written by matchText as
		// 200 & 0x7f = 72, because the size word holds only seven bits per value.
		width.limit = w;
		height.limit = h;
	}

	public boolean hasAltFlag() {
		return false;
	}

	public boolean hasExtFlag() {
		return false;
	}

	public boolean readFrom(CharValue ctx, RecordReader in) {
		boolean ok = true;
		{
			byte u = ArchiveCodec.readByte(in);
			// Bits 0-2 hold the horizontal alignment, bit 3 keepTogether, bits 4-6 the vertical
			// alignment and bit 7 autoSize. For u = 0x2A this gives alignment 2, keepTogether
			// true, vertical 2 and autoSize false. Masking after the byte widens to int removes
			// the sign extension.
			alignment = XlsEnums.CellHorizontalAlignment.fromValue(u & 0x07);
			keepTogether = (u & 0x08) != 0;
			verticalAlign = XlsEnums.CellVerticalAlignment.fromValue((u & 0x70) >>> 4);
			autoSize = (u & 0x80) != 0;
		}
		// Only borderInfo's result feeds ok, because the other reads return values rather than a
		// success flag.
		ok = (ok && borderInfo.readFrom(in));
		{
			byte u = ArchiveCodec.readByte(in);
			// Bits 0-3 hold the level (0-15), bit 4 hidden and bits 6-7 the reading order. Bit 5
			// is not read.
			level = u & 0x0f;
			hidden = (u & 0x10) != 0;
			readingOrder = CellStyles.ReadingOrder.fromValue((u & 0xc0) >>> 6);

		}
		setTypeCode(ArchiveCodec.readByte(in));
		{
			char temp = ArchiveCodec.readChar2(in);

			// The word holds four 4-bit border styles, with left in the lowest nibble. For temp =
			// 0x4321 this gives left 1, top 2, right 3 and bottom 4.
			borderStyleLeft = CellStyles.BorderStyle.fromValue(temp & 0x000f);
			borderStyleTop = CellStyles.BorderStyle.fromValue((temp & 0x00f0) >>> 4);
			borderStyleRight = CellStyles.BorderStyle.fromValue((temp & 0x0f00) >>> 8);
			borderStyleBottom = CellStyles.BorderStyle.fromValue((temp & 0xf000) >>> 12);
		}
		{
			char u = ArchiveCodec.readChar2(in);
			// The word holds two 7-bit limits and a 2-bit mode. For u = 0x4081 this gives
			// offsetTop 1, offsetBottom 1 and mode 1.
			offsetTop.limit = u & 0x007f;
			offsetBottom.limit = (u & 0x3f80) >>> 7;
			mode = (u & 0xc000) >>> 14;
		}
		{
			int u = ArchiveCodec.getRowCount(in);
			// Three 7-bit margins fill bits 0-20, the fill style bits 21-24, a flag bit 25 and the
			// float side bits 26-31. The unsigned shift keeps floating in 0-63 even when bit 31
			// makes u negative.
			marginTop.limit = u & 0x0000007f;
			marginBottom.limit = (u & 0x00003f80) >>> 7;
			marginLeft.limit = (u & 0x001fc000) >>> 14;
			fillStyle = CellStyles.BorderStyle.fromValue((u & 0x01e00000) >>> 21);
			setFlag((u & 0x02000000) != 0);
			floating = CellStyles.FloatSide.fromValue((u & 0xfc000000) >>> 26);
		}
		{
			char u = ArchiveCodec.readChar2(in);
			// Width takes bits 0-6 and height bits 7-13, and bits 14 and 15 go to setFlags, which
			// keeps neither.
			width.limit = u & 0x007f;
			height.limit = (u & 0x3f80) >>> 7;
			setFlags((u & 0x4000) != 0, (u & 0x8000) != 0);
		}
		return ok;
	}

	@Override
	public boolean matchText(CharValue ctx, BiffWriter out) {
		boolean ok = true;
		{
			byte u = 0;
			// Each value is masked to its field width before the shift, so out-of-range values
			// lose their high bits instead of spilling into neighbouring fields. The compound |=
			// narrows the result back to byte, so 1 << 7 lands in the sign bit.
			u |= (alignment.getValue() & 0x07) << 0;
			u |= (keepTogether ? (1 << 3) : 0);
			u |= (verticalAlign.getValue() & 0x07) << 4;
			u |= (autoSize ? (1 << 7) : 0);
			ok = (ok && ArchiveCodec.writeByte(out, u));
		}
		// borderInfo is handed the writer at the same point in the sequence where readFrom reads
		// it.
		ok = (ok && borderInfo.isValid(out));
		{
			byte u = 0;
			u |= (level & 0x0f) << 0;
			u |= (hidden ? (1 << 4) : 0);
			u |= (readingOrder.getValue() & 0x03) << 6;
			ok = (ok && ArchiveCodec.writeByte(out, u));
		}
		{
			byte u = getTypeCode();
			ok = (ok && ArchiveCodec.writeByte(out, u));
		}
		{
			char u = 0;
			u |= (borderStyleLeft.getValue() & 0x0f) << 0;
			u |= (borderStyleTop.getValue() & 0x0f) << 4;
			u |= (borderStyleRight.getValue() & 0x0f) << 8;
			u |= (borderStyleBottom.getValue() & 0x0f) << 12;
			ok = (ok && ArchiveCodec.writeCharToStream(out, u));
		}
		{
			char u = 0;
			u |= (offsetTop.limit & 0x007f) << 0;
			u |= (offsetBottom.limit & 0x007f) << 7;
			u |= (mode & 0x03) << 14;
			ok = (ok && ArchiveCodec.writeCharToStream(out, u));
		}
		{
			int u = 0;
			// This word uses the same bit positions as the 32-bit word in readFrom. Bit 25 comes
			// from hasOverflow, and floating is masked to six bits, so a value of 64 would be
			// written as 0.
			u |= (marginTop.limit & 0x0000007f) << 0;
			u |= (marginBottom.limit & 0x0000007f) << 7;
			u |= (marginLeft.limit & 0x0000007f) << 14;
			u |= (fillStyle.getValue() & 0x0f) << 21;
			u |= (hasOverflow() ? (1 << 25) : 0);
			u |= (floating.getValue() & 0x3f) << 26;
			ok = (ok && ArchiveCodec.isBlankAt(out, u));
		}
		{
			char u = 0;
			u |= (width.limit & 0x007f) << 0;
			u |= (height.limit & 0x007f) << 7;
			u |= (hasAltFlag() ? (1 << 14) : 0);
			u |= (hasExtFlag() ? (1 << 15) : 0);
			ok = (ok && ArchiveCodec.writeCharToStream(out, u));
		}
		return ok;
	}

	@Override
	public boolean canAttach(Node parent) {
		// The cast requires an ExtendedFormat parent. The checks short-circuit through ok, so once
		// one field differs the later comparisons are skipped. Child objects are compared with
		// isEqual or canAttach, not by reference.
		boolean ok = super.canAttach(parent);
		ExtendedFormat v = (ExtendedFormat) parent;
		ok = (ok && alignment == v.alignment);
		ok = (ok && keepTogether == v.keepTogether);
		ok = (ok && verticalAlign == v.verticalAlign);
		ok = (ok && autoSize == v.autoSize);
		ok = (ok && borderInfo.canAttach(v.borderInfo));
		ok = (ok && level == v.level);
		ok = (ok && hidden == v.hidden);
		ok = (ok && readingOrder == v.readingOrder);
		ok = (ok && borderStyleLeft == v.borderStyleLeft);
		ok = (ok && borderStyleTop == v.borderStyleTop);
		ok = (ok && borderStyleRight == v.borderStyleRight);
		ok = (ok && borderStyleBottom == v.borderStyleBottom);
		ok = (ok && offsetTop.isEqual(v.offsetTop));
		ok = (ok && offsetBottom.isEqual(v.offsetBottom));
		ok = (ok && mode == v.mode);
		ok = (ok && marginTop.isEqual(v.marginTop));
		ok = (ok && marginBottom.isEqual(v.marginBottom));
		ok = (ok && marginLeft.isEqual(v.marginLeft));
		ok = (ok && fillStyle == v.fillStyle);
		ok = (ok && floating == v.floating);
		ok = (ok && width.isEqual(v.width));
		ok = (ok && height.isEqual(v.height));
		return ok;
	}
}
