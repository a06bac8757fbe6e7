/*
 * Reads and writes a notes container: a notes header atom comes first, then child records
 * dispatched by record type until the container's declared length is used up. The drawing and
 * colour scheme objects exist from construction, optional atoms are created when met, round-trip
 * atoms collect in shapeList and any other type is kept raw in unknownRecords. visit walks the
 * known children and writeAtom emits them in a fixed order, so the stored order can differ from
 * the read order.
 */
package com.valroro.o2.formula;

class NotesContainer extends GroupShape {
	public NotesShape notesHeader = null;
	public DrawingRecord drawing = null;
	public ColorSchemeAtom colorScheme = null;
	public PlaceholderRecord cStringAtom = null;
	public ProgTagsContainer progTags = null;
	/**
	 * Holds only RoundTripContainer items; visit and writeAtom cast each entry to that type.
	 */
	public com.valroro.text.NodeList shapeList = null;
	/** Child records of a type this container does not know, kept as raw records. */
	public com.valroro.text.NodeList unknownRecords = null;

	public NotesContainer() {
		super((byte) 15, (char) 0, (char) PptConstants.RecordType.RT_Notes.getCode());
		notesHeader = new NotesShape();
		drawing = new DrawingRecord();
		colorScheme = new ColorSchemeAtom();
		cStringAtom = null;
		progTags = null;
		shapeList = com.valroro.datetime.ArchiveCodec.getDefaultState();
	}

	@Override
	public void visit(ShapeContainer shapeContainer) {
		// Visits the fixed children, then the optional ones that are set, then the round-trip
		// records; raw records in unknownRecords are not visited.
		notesHeader.acceptVisitor(shapeContainer);
		drawing.acceptVisitor(shapeContainer);
		colorScheme.acceptVisitor(shapeContainer);
		if (cStringAtom != null) cStringAtom.acceptVisitor(shapeContainer);
		if (progTags != null) progTags.acceptVisitor(shapeContainer);
		int count = com.valroro.datetime.ArchiveCodec.countItems(shapeList);
		for (int i = 0; i < count; i++) {
			RoundTripContainer record = (RoundTripContainer) com.valroro.datetime.ArchiveCodec.itemAt(shapeList, i);
			record.acceptVisitor(shapeContainer);
		}
	}

	@Override
	public boolean readAtom(com.valroro.datetime.ByteArrayReader reader, IdCounter recordContext) {
		boolean result = true;
		// Taken before the notes header is read, so the length check below counts the header's
		// bytes too.
		int recordStartPos = reader.getPosition();
		ShapeContext dstream = (ShapeContext) recordContext;
		result = result && notesHeader.readAtom(reader, dstream);
		BlankRecord header = new BlankRecord();
		// child records follow until the declared size of this container is used up
		while (result && (reader.getPosition() - recordStartPos) < shapeProps.length) {
			int childStartPos = reader.getPosition();
			result = result && header.read(reader);
			GroupShape atom;
			// Drawing and colour scheme reuse the objects made in the constructor, so a second
			// record of either type is read into the same object; a string or tags record instead
			// replaces the field with a new object each time.
			if (header.recordType == (char) PptConstants.RecordType.RT_Drawing.getCode()) atom = drawing; else if (header.recordType == (char) PptConstants.RecordType.RT_ColorSchemeAtom.getCode()) atom = colorScheme; else if (header.recordType == (char) PptConstants.RecordType.RT_CString.getCode()) {
				cStringAtom = new PlaceholderRecord();
				atom = cStringAtom;
			} else if (header.recordType == (char) PptConstants.RecordType.RT_ProgTags.getCode()) {
				progTags = new ProgTagsContainer();
				atom = progTags;
			} else if (header.recordType == (char) PptConstants.RecordType.RT_RoundTripTheme12Atom.getCode() || header.recordType == (char) PptConstants.RecordType.RT_RoundTripColorMapping12Atom.getCode() || header.recordType == (char) PptConstants.RecordType.RT_RoundTripNotesMasterTextStyles12Atom.getCode()) {
				RoundTripContainer record = new RoundTripContainer();
				com.valroro.datetime.ArchiveCodec.addItem(shapeList, record, false);
				atom = record;
			} else {
				// Carries the header's version, instance and type into the raw record. The
				// unknownRecords list is created on the first unknown record and stays null when
				// there are none.
				BinaryDataRecord2 record = new BinaryDataRecord2(header.version, header.instance, header.recordType);
				unknownRecords = unknownRecords == null ? new com.valroro.text.NodeList() : unknownRecords;
				com.valroro.datetime.ArchiveCodec.addItem(unknownRecords, record, false);
				atom = record;
			}
			atom.setContext(header);
			// A failed child read sets result to false, which ends the loop at its next test.
			result = result && atom.readAtom(reader, dstream);
			// Stops the loop when a child consumed no bytes, which would otherwise repeat forever
			// at the same position.
			if (reader.getPosition() <= childStartPos) break;
		}
		if (header != null) header.release();
		return result;
	}

	@Override
	public boolean writeAtom(com.valroro.datetime.BufferWriter writer, IdCounter recordContext) {
		boolean result = true;
		// Writing always uses the fixed order header, drawing, color scheme, optional atoms,
		// round-trip records, unrecognised records, whatever order they were read in.
		result = result && notesHeader.writeAtom(writer, recordContext);
		result = result && drawing.writeAtom(writer, recordContext);
		result = result && colorScheme.writeAtom(writer, recordContext);
		if (cStringAtom != null) result = result && cStringAtom.writeAtom(writer, recordContext);
		if (progTags != null) result = result && progTags.writeAtom(writer, recordContext);
		int count = com.valroro.datetime.ArchiveCodec.countItems(shapeList);
		for (int i = 0; i < count; i++) {
			RoundTripContainer record = (RoundTripContainer) com.valroro.datetime.ArchiveCodec.itemAt(shapeList, i);
			result = result && record.writeAtom(writer, recordContext);
		}
		if (unknownRecords != null) {
			int unknownCount = com.valroro.datetime.ArchiveCodec.countItems(unknownRecords);
			for (int i = 0; i < unknownCount; i++) {
				BinaryDataRecord2 record = (BinaryDataRecord2) com.valroro.datetime.ArchiveCodec.itemAt(unknownRecords, i);
				result = result && record.writeAtom(writer, recordContext);
			}
		}
		// needsWrite runs only after every child wrote successfully.
		if (result) result = result && needsWrite(writer, recordContext);
		return result;
	}

	@Override
	public void dispose() {
		if (notesHeader != null) {
			notesHeader.release();
			notesHeader = null;
		}
		if (drawing != null) {
			drawing.release();
			drawing = null;
		}
		if (colorScheme != null) {
			colorScheme.release();
			colorScheme = null;
		}
		if (cStringAtom != null) {
			cStringAtom.release();
			cStringAtom = null;
		}
		if (progTags != null) {
			progTags.release();
			progTags = null;
		}
		// Children are released before the list itself.
		com.valroro.datetime.ArchiveCodec.releaseChildren(shapeList);
		if (shapeList != null) {
			shapeList.release();
			shapeList = null;
		}
		if (unknownRecords != null) {
			com.valroro.datetime.ArchiveCodec.releaseChildren(unknownRecords);
			unknownRecords.release();
			unknownRecords = null;
		}
	}

}
