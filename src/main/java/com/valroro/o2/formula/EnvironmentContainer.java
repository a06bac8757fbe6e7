package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.NodeList;

/**
 * The document's text style set (the environment record): the default character format
 * (masterLevel), the default paragraph format (defaultLevel) and the default text master style
 * whose levels the renderer consults when a shape and its master set nothing. Other child records
 * are kept as raw data.
 */
class EnvironmentContainer extends GroupShape {

	public CharFormatExceptionAtom masterLevel = null;
	public ParagraphFormatAtom defaultLevel = null;
	public TextMasterStyleAtom levels = null;
	public NodeList records = null;

	public EnvironmentContainer() {
		super((byte) 0x0F, (char) 0, (char) PptConstants.RecordType.RT_Environment.getCode());
		levels = new TextMasterStyleAtom();
	}

	@Override public boolean readAtom(ByteArrayReader reader, IdCounter ctx) {
		int containerStart = reader.getPosition();
		ShapeContext shapeCtx = (ShapeContext)ctx;
		boolean valid = true;
		BlankRecord header = new BlankRecord();

		// a failed child read reads no further header, so it ends the loop
		while (valid && (reader.getPosition() - containerStart) < shapeProps.length) {
			boolean headerValid = (valid && header.read(reader));
			if (header.recordType == (char)PptConstants.RecordType.RT_TextCharFormatExceptionAtom.getCode()) {
				masterLevel = new CharFormatExceptionAtom();
				masterLevel.setContext(header);
				valid = (headerValid && masterLevel.readAtom(reader, shapeCtx));
			} else
			if (header.recordType == (char)PptConstants.RecordType.RT_TextParagraphFormatExceptionAtom.getCode()) {
				defaultLevel = new ParagraphFormatAtom();
				defaultLevel.setContext(header);
				valid = (headerValid && defaultLevel.readAtom(reader, shapeCtx));
			} else
			if (header.recordType == (char)PptConstants.RecordType.RT_TextMasterStyleAtom.getCode()) {
				levels.setContext(header);
				valid = (headerValid && levels.readAtom(reader, shapeCtx));
			} else {
				BinaryDataRecord2 extractedRecord = new BinaryDataRecord2(header.version, header.instance, header.recordType);
				extractedRecord.setContext(header);
				valid = (headerValid && extractedRecord.readAtom(reader, shapeCtx));
				records = (records == null ? new NodeList() : records);
				ArchiveCodec.appendItem(records, extractedRecord, false);
			}
		}

		header.release();
		return (valid && readRange(reader, shapeCtx, containerStart, shapeProps.length));
	}
}
