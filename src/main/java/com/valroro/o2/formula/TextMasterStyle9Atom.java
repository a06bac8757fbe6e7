/*
 * Serializes a level count followed by up to five MasterStyleLevelWithRuler entries, each carrying
 * character and then paragraph properties. readAtom reads the count and builds one entry per level
 * below it, and writeAtom writes them back in the same order. getRecordVersion adds 2 for the
 * count plus the size of each of those levels, and onRelease frees whatever levels exist.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.PptConstants.RecordType;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class TextMasterStyle9Atom extends GroupShape {

	/**
	 * The count alone decides how many levels are sized and written, so levels 1 through
	 * levelCount must be set before either is used.
	 */
	public char levelCount = 0;
	public MasterStyleLevelWithRuler level1Style = null;
	public MasterStyleLevelWithRuler level2Style = null;
	public MasterStyleLevelWithRuler level3Style = null;
	public MasterStyleLevelWithRuler level4Style = null;
	public MasterStyleLevelWithRuler level5Style = null;

	public TextMasterStyle9Atom() {
		super((byte) 0, (char) 0, (char) RecordType.RT_TextMasterStyle9Atom.getCode());

		levelCount = 0;
		level1Style = null;
		level2Style = null;
		level3Style = null;
		level4Style = null;
		level5Style = null;
	}

	@Override
	public int getRecordVersion() {
		// With levelCount 2, the result is the base value + 2 + level1 size + level2 size; level3
		// to level5 are ignored even if set.
		int size = super.getRecordVersion() + 2;
		if (levelCount > 0) {
			size += level1Style.getSize();
		}
		if (levelCount > 1) {
			size += level2Style.getSize();
		}
		if (levelCount > 2) {
			size += level3Style.getSize();
		}
		if (levelCount > 3) {
			size += level4Style.getSize();
		}
		if (levelCount > 4) {
			size += level5Style.getSize();
		}
		return size;
	}

	@Override
	public boolean readAtom(ByteArrayReader stream, IdCounter counter) {
		boolean result = true;

		ShapeContext context = (ShapeContext) counter;
		this.levelCount = ArchiveCodec.readChar2(stream);

		// If level1 fails to read, result turns false, and the && leaves later levels created but
		// unread.
		if (this.levelCount > 0) {
			level1Style = new MasterStyleLevelWithRuler();
			result = level1Style.readFrom(stream, context);
		}
		if (this.levelCount > 1) {
			level2Style = new MasterStyleLevelWithRuler();
			result = result && level2Style.readFrom(stream, context);
		}
		if (this.levelCount > 2) {
			level3Style = new MasterStyleLevelWithRuler();
			result = result && level3Style.readFrom(stream, context);
		}
		if (this.levelCount > 3) {
			level4Style = new MasterStyleLevelWithRuler();
			result = result && level4Style.readFrom(stream, context);
		}
		if (this.levelCount > 4) {
			level5Style = new MasterStyleLevelWithRuler();
			result = result && level5Style.readFrom(stream, context);
		}
		return result;
	}

	@Override
	public boolean writeAtom(BufferWriter stream, IdCounter counter) {
		boolean result = true;

		ShapeContext context = (ShapeContext) counter;

		// Writing the count first matches readAtom, which needs it to know how many levels follow.
		result = ArchiveCodec.sliceValue(stream, this.levelCount);

		if (this.levelCount > 0) {
			result = result && level1Style.writeTo(stream, context);
		}
		if (this.levelCount > 1) {
			result = result && level2Style.writeTo(stream, context);
		}
		if (this.levelCount > 2) {
			result = result && level3Style.writeTo(stream, context);
		}
		if (this.levelCount > 3) {
			result = result && level4Style.writeTo(stream, context);
		}
		if (this.levelCount > 4) {
			result = result && level5Style.writeTo(stream, context);
		}
		return result;
	}

	/**
	 * Each level is released and then nulled, so a repeated call finds nothing left to free.
	 */
	@Override
	public void onRelease() {
		if (level1Style != null) {
			level1Style.release();
			level1Style = null;
		}

		if (level2Style != null) {
			level2Style.release();
			level2Style = null;
		}

		if (level3Style != null) {
			level3Style.release();
			level3Style = null;
		}

		if (level4Style != null) {
			level4Style.release();
			level4Style = null;
		}

		if (level5Style != null) {
			level5Style.release();
			level5Style = null;
		}
	}
}
