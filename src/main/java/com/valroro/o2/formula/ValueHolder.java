package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.datetime.Constants;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

class ValueHolder extends BaseValue {

	public MutableString value = null;

	public int index = 0;

	public ValueHolder() {
		value = null;
		index = 0;
	}

	public ValueHolder(MutableString newValue) {
		value = ArchiveCodec.copyOrDefault(newValue, false, Constants.TriState._invalid_bool);
		index = 0;
	}

	/** The held value (callers cast it to what they stored). */
	public BaseValue getValue() {
		return value;
	}

	public BaseValue getElement() {
		return value;
	}

	/**
	 * Stores the index first, then seeks the stream to it. Always returns true.
	 */
	public boolean applyIndex(ByteArrayReader stream, int index) {
		{
			boolean returnVal = true;
			this.index = index;
			stream.seek(this.index);
			return returnVal;
		}
	}

	public boolean isIndexValid(BufferWriter stream) {
		{
			boolean returnVal = false;
			// The result comes entirely from stream.checkPosition for the stored index.
			returnVal = stream.checkPosition(index);
			return returnVal;
		}
	}

	/** The value as a new copy, which the caller releases. */
	public MutableString getString() {
		return ArchiveCodec.copyOrDefault(value, false, Constants.TriState._invalid_bool);
	}

	/**
	 * Only value is owned. index needs no cleanup.
	 */
	@Override
	public void release() {
		if ( value != null ) {
			value.dispose();
			value = null;
		}
	}
}
