/*
 * Wraps one CharacterProperties3 as a record body, passing read, write and size on to it. The
 * IdCounter given to readAtom and writeAtom must be a ShapeContext, since both cast it.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class CharacterPropertiesAtom extends GroupShape {
	public CharacterProperties3 properties = null;

	public CharacterPropertiesAtom() {
		super((byte) 0, (char) 0, (char) PptTypes.RecordType.RT_TextSpecialInfoDefaultAtom.getCode());
		properties = new CharacterProperties3();
	}

	@Override
	public int getRecordVersion() {
		// The record length is the base value plus the byte size of the property block.
		return super.getRecordVersion() + properties.getSize();
	}

	@Override
	public boolean readAtom(ByteArrayReader n, IdCounter counter) {
		ShapeContext context = (ShapeContext) counter;
		boolean result = properties.readFrom(n, context);

		return result;
	}

	@Override
	public boolean writeAtom(BufferWriter o, IdCounter counter) {
		ShapeContext context = (ShapeContext) counter;
		boolean result = properties.writeTo(o, context);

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
