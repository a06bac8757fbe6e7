/*
 * Holds a run of slide persist atoms that fill the container's declared length; reading appends
 * one atom per step and writing emits them back in list order.
 */
package com.valroro.o2.formula;

class SlideListWithText extends GroupShape {
	public com.valroro.text.NodeList slideListChildren = null;

	public SlideListWithText() {
		super((byte) 15, (char) 2, (char) PptConstants.RecordType.RT_SlideListWithText.getCode());
		slideListChildren = com.valroro.datetime.ArchiveCodec.getDefaultState();
	}

	@Override
	public boolean readAtom(com.valroro.datetime.ByteArrayReader reader, IdCounter recordContext) {
		boolean result = true;
		int lenRemaining = shapeProps.length;
		while (result && lenRemaining > 0) {
			SlidePersistAtom2 slide = new SlidePersistAtom2();
			// Each atom is added before it is read, so one whose read fails still stays in the
			// list.
			com.valroro.datetime.ArchiveCodec.addItem(slideListChildren, slide, false);
			int startPos = reader.getPosition();
			result = result && slide.readAtom(reader, recordContext);
			int endPos = reader.getPosition();
			if (endPos <= startPos) break;
			// With a declared length of 40 and 20 bytes consumed per atom, lenRemaining goes 40,
			// 20, 0 and two atoms are read; a step that overshoots drives it negative and also
			// ends the loop.
			lenRemaining = lenRemaining - (endPos - startPos);
		}
		return result;
	}

	@Override
	public boolean writeAtom(com.valroro.datetime.BufferWriter writer, IdCounter recordContext) {
		boolean result = true;
		int count = com.valroro.datetime.ArchiveCodec.countItems(slideListChildren);
		for (int i = 0; i < count; i++) {
			SlidePersistAtom2 slide = (SlidePersistAtom2) com.valroro.datetime.ArchiveCodec.itemAt(slideListChildren, i);
			result = result && slide.writeAtom(writer, recordContext);
		}
		return result;
	}

	@Override
	public void dispose() {
		com.valroro.datetime.ArchiveCodec.releaseChildren(slideListChildren);
		if (slideListChildren != null) {
			slideListChildren.release();
			slideListChildren = null;
		}
	}

}
