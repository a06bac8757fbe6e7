/*
 * One styled run of a text property record: a 4-byte flags integer followed by a
 * CharacterProperties3 block, read and written in that order.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.BaseValue;

class StyleTextPropRun extends BaseValue {
	public int flags = 0;
	public CharacterProperties3 properties = null;

	public StyleTextPropRun() {
		// A new run starts with flags 1 and a property block with no fields set, whose mask-only
		// size is 4 bytes.
		flags = 1;
		properties = new CharacterProperties3();
	}

	public int getSize() {
		// 4 bytes for flags plus the property block, for example 8 when no property fields are
		// set.
		return properties.getSize() + 4;
	}

	public boolean readFrom(ByteArrayReader n, ShapeContext context) {
		boolean result = true;

		flags = ArchiveCodec.readInt(n);
		result = properties.readFrom(n, context);

		return result;
	}

	public boolean writeTo(BufferWriter o, ShapeContext context) {
		boolean result = ArchiveCodec.writeInt(o, flags);
		
		result = result && properties.writeTo(o, context);

		return result;
	}

	@Override
    public void dispose() {
		if (properties != null) {
			properties.release();
			properties = null;
		}
	}
}
