/*
 * Wraps at most one view-info atom: reading creates and reads it when the container's declared
 * length is positive, and writing emits it only if present.
 */
package com.valroro.o2.formula;

class NotesTextViewInfoContainer extends GroupShape {
	public ViewInfoAtom2 notesTextViewInfo = null;

	public NotesTextViewInfoContainer() {
		super((byte) 15, (char) 1, (char) PptConstants.RecordType.RT_NotesTextViewInfo9.getCode());
		notesTextViewInfo = null;
	}

	@Override
	public boolean readAtom(com.valroro.datetime.ByteArrayReader reader, IdCounter recordContext) {
		boolean result = true;
		int recordStartPos = reader.getPosition();
		// recordStartPos was just taken, so the difference is zero here and the test reduces to
		// shapeProps.length > 0; with length 0 the field stays null.
		if ((reader.getPosition() - recordStartPos) < shapeProps.length) {
			notesTextViewInfo = new ViewInfoAtom2();
			result = result && notesTextViewInfo.readAtom(reader, recordContext);
		}
		return result;
	}

	@Override
	public boolean writeAtom(com.valroro.datetime.BufferWriter writer, IdCounter recordContext) {
		boolean result = true;
		if (notesTextViewInfo != null) result = result && notesTextViewInfo.writeAtom(writer, recordContext);
		return result;
	}

	@Override
	public void dispose() {
		if (notesTextViewInfo != null) {
			notesTextViewInfo.release();
			notesTextViewInfo = null;
		}
	}

}
