/*
 * Streams a level count and up to five TextStyleLevel entries that form a chain: level N is only
 * read, written or sized when levels 1 to N-1 are present. Before any level is streamed, the atom
 * puts itself in context.pendingShape. TextStyleLevel checks that shape's record instance to
 * decide whether an extra character precedes each level's styles. writeAtom recomputes levelCount
 * from the chain rather than using the stored value, and getLevel returns a level by zero-based
 * index.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.PptConstants.RecordType;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class TextMasterStyleAtom extends GroupShape {

	public char levelCount = 0;
	public TextStyleLevel level1Style = null;
	public TextStyleLevel level2Style = null;
	public TextStyleLevel level3Style = null;
	public TextStyleLevel level4Style = null;
	public TextStyleLevel level5Style = null;

	public TextMasterStyleAtom() {
		super((byte) 0, (char) 0, (char) RecordType.RT_TextMasterStyleAtom.getCode());
		levelCount = 0;
		level1Style = null;
		level2Style = null;
		level3Style = null;
		level4Style = null;
		level5Style = null;
	}

	@Override
	public int getRecordVersion() {
		// Follows the same nested chain as writeAtom, so the size matches what is written. With
		// level1, level2 and level4 set but level3 null, only levels 1 and 2 are counted.
		int size = super.getRecordVersion() + 2;
		if (level1Style != null) {
			size += level1Style.getSize();
			if (level2Style != null) {
				size += level2Style.getSize();
				if (level3Style != null) {
					size += level3Style.getSize();
					if (level4Style != null) {
						size += level4Style.getSize();
						if (level5Style != null) {
							size += level5Style.getSize();
						}
					}
				}
			}
		}
		return size;
	}

	@Override
	public boolean readAtom(ByteArrayReader stream, IdCounter counter) {

		boolean result = true;
		ShapeContext context = (ShapeContext) counter;
		this.levelCount = ArchiveCodec.charOf(stream);

		if (this.levelCount > 0) {
			// This must come before the level reads, because TextStyleLevel.readFrom checks
			// context.pendingShape.shapeProps.instance and reads an extra character for instances
			// 5 and above.
			context.pendingShape = this;
			level1Style = new TextStyleLevel();
			result = level1Style.readFrom(stream, context);
			if (this.levelCount > 1) {
				level2Style = new TextStyleLevel();
				result = result && level2Style.readFrom(stream, context);
				if (this.levelCount > 2) {
					level3Style = new TextStyleLevel();
					result = result && level3Style.readFrom(stream, context);
					if (this.levelCount > 3) {
						level4Style = new TextStyleLevel();
						result = result && level4Style.readFrom(stream, context);
						if (this.levelCount > 4) {
							level5Style = new TextStyleLevel();
							result = result && level5Style.readFrom(stream, context);
						}
					}
				}
			}
		}
		return result;
	}

	@Override
	public boolean writeAtom(BufferWriter stream, IdCounter counter) {
		boolean result = true;
		ShapeContext context = (ShapeContext) counter;
		// levelCount is rebuilt from the chain, so a stored count that disagrees with the levels
		// is overwritten; the gap example above gives 2.
		this.levelCount = 0;
		if (level1Style != null) {
			this.levelCount++;
			if (level2Style != null) {
				this.levelCount++;
				if (level3Style != null) {
					this.levelCount++;
					if (level4Style != null) {
						this.levelCount++;
						if (level5Style != null) {
							this.levelCount++;
						}
					}
				}
			}
		}
		result = ArchiveCodec.sliceValue(stream, this.levelCount);
		// This is set again before writing because TextStyleLevel.writeTo makes the same instance
		// check and writes characters[0] for instances 5 and above.
		context.pendingShape = this;
		if (level1Style != null) {
			result = result && level1Style.writeTo(stream, context);
			if (level2Style != null) {
				result = result && level2Style.writeTo(stream, context);;
				if (level3Style != null) {
					result = result && level3Style.writeTo(stream, context);;
					if (level4Style != null) {
						result = result && level4Style.writeTo(stream, context);;
						if (level5Style != null) {
							result = result && level5Style.writeTo(stream, context);;
						}
					}
				}
			}
		}
		return result;
	}

	public TextStyleLevel getLevel(int i) {
		TextStyleLevel level = null;
		// Indexes at or above levelCount return null, as does any negative index, since the switch
		// has no case for it. With levelCount 3, getLevel(2) is level3Style and getLevel(3) is
		// null.
		if (i < this.levelCount) {
			switch (i) {
			case 0:
				level = level1Style;
				break;
			case 1:
				level = level2Style;
				break;
			case 2:
				level = level3Style;
				break;
			case 3:
				level = level4Style;
				break;
			case 4:
				level = level5Style;
				break;
			}
		}
		return level;
	}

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
