/*
 * Models one cell style record: a font index, six boolean flags packed into one 16-bit word, a
 * parent style, a font weight, a rotation, three single bytes, one padding byte and a
 * length-prefixed format string. readAndMatch decodes these from a RecordReader and matchText
 * encodes them to a BiffWriter in the same fixed order. measure reports the byte count of that
 * layout. onAttached copies every field from another instance and canAttach compares every field,
 * while onRelease disposes the string.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;
import com.valroro.text.MutableString;

class CellStyleRecord extends Node {
	/**
	 * Every numeric field starts at zero, every flag starts false and there is no format string;
	 * formatData stays null until initialize, readAndMatch or onAttached sets it.
	 */
	public CellStyleRecord() {
		super();
		this.fontIndex = 0x0000;
		this.locked = false;
		this.hidden = false;
		this.wrapText = false;
		this.shrinkToFit = false;
		this.mergeCells = false;
		this.justifyLast = false;
		this.parentStyle = 0x0000;
		this.fontWeight = 0x0000;
		this.rotation = 0x0000;
		this.usesPattern = 0x00;
		this.verticalAlignment = 0x00;
		this.textDirection = 0x00;
		this.formatData = null;
	}

	@Override
	public int measure(CharValue anchor) {
		// Fourteen fixed bytes (five 2-byte values, three 1-byte values and the padding byte that
		// matchText writes) plus the string's own length; formatData must already be set.
		return 2 +
				2 +
				2 +
				2 +
				2 +
				1 +
				1 +
				1 +
				1 +
				this.formatData.getLength();
	}


	@Override
	public void onAttached(Node model) {
		super.onAttached(model);
		CellStyleRecord graph = (CellStyleRecord) model;
		this.fontIndex = graph.fontIndex;
		this.locked = graph.locked;
		this.hidden = graph.hidden;
		this.wrapText = graph.wrapText;
		this.shrinkToFit = graph.shrinkToFit;
		this.mergeCells = graph.mergeCells;
		this.justifyLast = graph.justifyLast;
		this.parentStyle = graph.parentStyle;
		this.fontWeight = graph.fontWeight;
		this.rotation = graph.rotation;
		this.usesPattern = graph.usesPattern;
		this.verticalAlignment = graph.verticalAlignment;
		this.textDirection = graph.textDirection;
		// Stores what copy() returns rather than the source's own reference, and needs the
		// source's formatData to be set.
		this.formatData = (LengthPrefixedString) graph.formatData.copy();
	}

	public void initialize(boolean isBold, boolean isLocked, boolean hasStyle, char font, MutableString format) {
		// 0x02BC is 700 and 0x0190 is 400; every field not set here keeps its constructor value,
		// so the hidden, wrap and alignment settings stay cleared.
		this.fontWeight = isBold ? (char) 0x02BC : (char) 0x0190;
		this.locked = isLocked;
		this.usesPattern = (byte) (hasStyle ? 0x01 : 0x00);
		this.fontIndex = font;
		this.formatData = new LengthPrefixedString();
		this.formatData.setText(format);
	}

	@Override
	public boolean readAndMatch(CharValue owner, RecordReader data, int id) {
		boolean result = true;

		this.fontIndex = ArchiveCodec.charOf(data);
		// Only bits 0x02, 0x08, 0x10, 0x20, 0x40 and 0x80 are kept; for example 0x0012 sets locked
		// and wrapText, and any other bit is dropped and is written back as zero.
		char flags = ArchiveCodec.readChar2(data);
		this.locked = (flags & 0x02) != 0;
		this.hidden = (flags & 0x08) != 0;
		this.wrapText = (flags & 0x10) != 0;
		this.shrinkToFit = (flags & 0x20) != 0;
		this.mergeCells = (flags & 0x40) != 0;
		this.justifyLast = (flags & 0x80) != 0;
		this.parentStyle = ArchiveCodec.charOf(data);
		this.fontWeight = ArchiveCodec.charOf(data);
		this.rotation = ArchiveCodec.charOf(data);
		this.usesPattern = ArchiveCodec.readByte(data);
		this.verticalAlignment = ArchiveCodec.readByte(data);
		this.textDirection = ArchiveCodec.readByte(data);
		// Skips the padding byte that matchText writes as zero.
		data.skip(1);
		this.formatData = new LengthPrefixedString();
		// The result reflects only the string read; the fixed-field reads above cannot make it
		// false.
		result = this.formatData.readFrom(data);

		return result;
	}

	@Override
	public boolean matchText(CharValue owner, BiffWriter data) {
		boolean result = ArchiveCodec.writeCharToStream(data, this.fontIndex);

		// Rebuilds the flag word from the booleans; locked and hidden alone give 0x0A.
		char flags = (char) 0x0000;
		flags |= (char) (this.locked ? 0x02 : 0x00);
		flags |= (char) (this.hidden ? 0x08 : 0x00);
		flags |= (char) (this.wrapText ? 0x10 : 0x00);
		flags |= (char) (this.shrinkToFit ? 0x20 : 0x00);
		flags |= (char) (this.mergeCells ? 0x40 : 0x00);
		flags |= (char) (this.justifyLast ? 0x80 : 0x00);
		// Each write runs only while every earlier one succeeded, so the first failure stops
		// output at that field.
		result = result && ArchiveCodec.writeCharToStream(data, flags);
		result = result && ArchiveCodec.writeCharToStream(data, this.parentStyle);
		result = result && ArchiveCodec.writeCharToStream(data, this.fontWeight);
		result = result && ArchiveCodec.writeCharToStream(data, this.rotation);
		result = result && ArchiveCodec.writeByte(data, this.usesPattern);
		result = result && ArchiveCodec.writeByte(data, this.verticalAlignment);
		result = result && ArchiveCodec.writeByte(data, this.textDirection);
		result = result && ArchiveCodec.writeByte(data, (byte) 0x00);
		return result && this.formatData.writeTo(data);
	}


	@Override
	public boolean canAttach(Node graph) {
		// The base check runs first, but the cast below runs whatever it returns, so a graph of
		// another class still throws ClassCastException.
		boolean result = super.canAttach(graph);
		CellStyleRecord element = (CellStyleRecord) graph;
		result = result && this.fontIndex == element.fontIndex;
		result = result && this.locked == element.locked;
		result = result && this.hidden == element.hidden;
		result = result && this.wrapText == element.wrapText;
		result = result && this.shrinkToFit == element.shrinkToFit;
		result = result && this.mergeCells == element.mergeCells;
		result = result && this.justifyLast == element.justifyLast;
		result = result && this.parentStyle == element.parentStyle;
		result = result && this.fontWeight == element.fontWeight;
		result = result && this.rotation == element.rotation;
		result = result && this.usesPattern == element.usesPattern;
		result = result && this.verticalAlignment == element.verticalAlignment;
		result = result && this.textDirection == element.textDirection;
		result = result && this.formatData.canAttach(element.formatData);
		return result;
	}

	@Override
	public Node newInstance() {
		return new CellStyleRecord();
	}

	@Override
	public void onRelease() {
		// The null check makes a second release a no-op.
		if (this.formatData != null) {
			this.formatData.dispose();
			this.formatData = null;
		}
	}


	public char fontIndex;
	public boolean locked;
	public boolean hidden;
	public boolean wrapText;
	public boolean shrinkToFit;
	public boolean mergeCells;
	public boolean justifyLast;
	public char parentStyle;
	public char fontWeight;
	public char rotation;
	public byte usesPattern;
	public byte verticalAlignment;
	public byte textDirection;
	public LengthPrefixedString formatData;
}
