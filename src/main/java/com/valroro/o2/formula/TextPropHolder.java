/*
 * Wraps one CharacterProperties3 list that it creates and owns. Size, read and write all delegate
 * to that list, and release disposes it.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.BaseValue;

class TextPropHolder extends BaseValue {

	public CharacterProperties3 propList = null;

	public TextPropHolder() {
		propList = new CharacterProperties3();
	}

	public int getSize() {
		int returnVal = 0;
		returnVal = 0 + this.propList.getSize();
		return returnVal;
	}

	public boolean read(ByteArrayReader stream, ShapeContext locState) {
		boolean returnVal = false;
		// Reading and writing pass the shape context straight through, and the list's result
		// becomes this method's result.
		returnVal = this.propList.readFrom(stream, locState);
		return returnVal;
	}

	public boolean write(BufferWriter stream, ShapeContext locState) {
		boolean returnVal = false;
		returnVal = this.propList.writeTo(stream, locState);
		return returnVal;
	}

	@Override
	public void release() {
		if ( propList != null ) {
			propList.dispose();
			propList = null;
		}
	}
}
