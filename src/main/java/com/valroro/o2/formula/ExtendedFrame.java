/*
 * Adds a set of extension flags to the base packed record. Reading and writing handle the base
 * record first and then the flags, and the && chain skips the flag step once the first step
 * reports failure.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class ExtendedFrame extends PackedRecord {
	public CellStyleExtFlags extension = null;

	public ExtendedFrame() {
		extension = new CellStyleExtFlags();
	}

	@Override
	public void dispose() {
		if (extension != null) {
			extension.reset();
			extension = null;
		}
	}

	public boolean readExtended(ByteArrayReader data) {
		boolean ok = true;
		ok = ok && super.read(data);
		ok = ok && extension.loadFlags(data);
		return ok;
	}

	public boolean writeExtended(BufferWriter out) {
		boolean ok = true;
		ok = ok && this.write(out);
		ok = ok && extension.saveFlags(out);
		return ok;
	}
}
