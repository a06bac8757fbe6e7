/*
 * A record whose body is a sequence of StyleTextPropRun entries, each a 4-byte flags integer plus
 * a property block. Reading appends runs to the runs list until the record's declared length is
 * used up. Writing and sizing walk the same list in order.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;

class StyleTextPropAtom extends GroupShape {
	public NodeList runs = null;

	public StyleTextPropAtom() {
		super((byte) 0, (char) 0, (char) PptTypes.RecordType.RT_TextSpecialInfoAtom.getCode());
		runs = ArchiveCodec.getDefaultState();
	}

	@Override
	public int getRecordVersion() {
		int result = super.getRecordVersion();
		// Adds each run's getSize to the base value; with no runs the result is the base value
		// alone.
		int count = ArchiveCodec.countItems((ArrayValue) runs);

		for (int i = 0; i < count; i++) {
			StyleTextPropRun run = (StyleTextPropRun) ArchiveCodec.itemAt2(runs, i);

			result += run.getSize();
		}

		return result;
	}

	@Override
	public boolean readAtom(ByteArrayReader n1, IdCounter counter) {
		int start = n1.position();
		ShapeContext context = (ShapeContext) counter;
		boolean result = true;

		// read runs until the record's declared length has been consumed or a read fails
		while (result && (n1.position() - start) < shapeProps.length) {
			StyleTextPropRun run = new StyleTextPropRun();

			result = result && run.readFrom(n1, context);
			// The run is appended even when its read failed, so the list then ends with a partly
			// read run, and the loop stops after it.
			ArchiveCodec.appendItem(runs, run, false);
		}

		return result;
	}

	@Override
	public boolean writeAtom(BufferWriter o, IdCounter counter) {
		ShapeContext context = (ShapeContext) counter;
		int count = ArchiveCodec.countItems((ArrayValue) runs);
		boolean result = true;

		for (int i = 0; i < count; i++) {
			StyleTextPropRun run = (StyleTextPropRun) ArchiveCodec.itemAt2(runs, i);
			result = result && run.writeTo(o, context);
		}

		return result;
	}

	@Override
	public void dispose() {
		// Children are released before the list itself, so the runs it holds are released as well.
		ArchiveCodec.releaseChildren(runs);

		if (runs != null) {
			runs.release();
			runs = null;
		}
	}
}
