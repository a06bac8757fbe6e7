/*
 * Parses a headers-and-footers group: a fixed leading atom, then up to three optional string
 * records picked by their instance number, in the order 0, 1, 2. Reading reads each next header
 * ahead and rewinds the last one. Writing emits the leading atom and whichever optional records
 * are non-null, in the same order.
 */
package com.valroro.o2.formula;

class HeadersFootersContainer extends GroupShape {
	public HeadersFootersAtom headerFooterAtom = null;
	public ZeroLengthRecord headerText = null;
	public FlagAtom footerText = null;
	public DefaultRecordBase dateTimeText = null;

	public HeadersFootersContainer() {
		super((byte) 15, (char) 4, (char) PptConstants.RecordType.RT_HeadersFooters.getCode());
		headerFooterAtom = new HeadersFootersAtom();
		headerText = null;
		footerText = null;
		dateTimeText = null;
	}

	@Override
	public boolean readAtom(com.valroro.datetime.ByteArrayReader reader, IdCounter recordContext) {
		boolean result = true;
		// The context must be a ShapeContext; any other IdCounter fails this cast.
		ShapeContext dstream = (ShapeContext) recordContext;
		BlankRecord header = new BlankRecord();
		result = result && header.read(reader);
		// One BlankRecord is reused for every child header, and each child takes it as context
		// just before it is read.
		headerFooterAtom.setContext(header);
		result = result && headerFooterAtom.readAtom(reader, dstream);
		result = result && header.read(reader);
		// The checks run in sequence on the latest header, so instance 0 is only recognised before
		// 1 and 1 only before 2; an out-of-order string record ends the parse there and is left
		// unread after the rewind.
		if (header.recordType == (char) PptConstants.RecordType.RT_CString.getCode() && header.instance == '\0') {
			headerText = new ZeroLengthRecord();
			headerText.setContext(header);
			result = result && headerText.readAtom(reader, dstream);
			result = result && header.read(reader);
		}
		if (header.recordType == (char) PptConstants.RecordType.RT_CString.getCode() && header.instance == '\1') {
			footerText = new FlagAtom();
			footerText.setContext(header);
			result = result && footerText.readAtom(reader, dstream);
			result = result && header.read(reader);
		}
		if (header.recordType == (char) PptConstants.RecordType.RT_CString.getCode() && header.instance == '\2') {
			dateTimeText = new DefaultRecordBase();
			dateTimeText.setContext(header);
			result = result && dateTimeText.readAtom(reader, dstream);
			result = result && header.read(reader);
		}
		// the last header read belongs to the following record
		reader.rewind(BlankRecord.headerSize());
		if (header != null) header.release();
		return result;
	}

	@Override
	public boolean writeAtom(com.valroro.datetime.BufferWriter writer, IdCounter recordContext) {
		boolean result = true;
		// Null optional fields are skipped, so a record absent on read is also absent on write.
		result = result && headerFooterAtom.writeAtom(writer, recordContext);
		if (headerText != null) result = result && headerText.writeAtom(writer, recordContext);
		if (footerText != null) result = result && footerText.writeAtom(writer, recordContext);
		if (dateTimeText != null) result = result && dateTimeText.writeAtom(writer, recordContext);
		return result;
	}

	@Override
	public void dispose() {
		if (headerFooterAtom != null) {
			headerFooterAtom.release();
			headerFooterAtom = null;
		}
		if (headerText != null) {
			headerText.release();
			headerText = null;
		}
		if (footerText != null) {
			footerText.release();
			footerText = null;
		}
		if (dateTimeText != null) {
			dateTimeText.release();
			dateTimeText = null;
		}
	}

}
