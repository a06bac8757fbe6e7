/*
 * Wraps a single TextDefaults10Props so one master style level can be sized, read, written and
 * released as a unit, with every operation passed straight to that member.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.BaseValue;

class MasterStyleLevel extends BaseValue {

	public TextDefaults10Props ruler = null;

	public MasterStyleLevel() {
		ruler = new TextDefaults10Props();
	}

	public int getSize() {
		int size = 0;
		size += ruler.size();
		return size;
	}

	public boolean readFrom(ByteArrayReader stream, ShapeContext context) {
		boolean result = ruler.read(stream, context);
		return result;
	}

	public boolean writeTo(BufferWriter stream, ShapeContext context) {
		boolean result = ruler.write(stream, context);
		return result;
	}

	/**
	 * After release, ruler is null, so the level must not be sized, read or written again.
	 */
	@Override
	public void onRelease() {
		if (ruler != null) {
			ruler.release();
			ruler = null;
		}
	}
}
