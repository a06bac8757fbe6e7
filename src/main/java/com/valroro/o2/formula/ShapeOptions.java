package com.valroro.o2.formula;

import com.valroro.o2.formula.PptConstants.RecordType;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;

/**
 * The client data (0xF011) of a slide shape: its placeholder atom, when it is a placeholder, and
 * the other presentation records it carries (programmable tags, round-trip atoms), each under a
 * RecordTypeFactory.
 */
class ShapeOptions extends EmptyNode {
	public PlaceholderOption placeholderOption = null;
	public NodeList records = ArchiveCodec.getDefaultState();

	public ShapeOptions() {
		initHeader((byte) 15, (char) 0, (char) 0xF011);
	}

	public void setHeaderFields(byte version, char instance, char recordType) {
		initHeader(version, instance, recordType);
	}

	@Override
	public int getContentSize() {
		int size = placeholderOption != null ? placeholderOption.getRecordVersion() : 0;
		int count = ArchiveCodec.countItems((ArrayValue) records);
		for (int i = 0; i < count; i++)
			size += ((RecordTypeFactory) ArchiveCodec.itemAt2(records, i)).getRecordVersion();
		return size;
	}

	/** Reads the records until the content ends; a placeholder atom goes to placeholderOption. */
	@Override
	public boolean readContent(ByteArrayReader reader) {
		ShapeContext context = new ShapeContext();
		int end = reader.position() + header.length;
		boolean ok = true;
		BlankRecord next = new BlankRecord();
		while (ok && reader.position() + BlankRecord.headerSize() <= end) {
			ok = next.read(reader);
			reader.rewind(BlankRecord.headerSize());
			if (ok && next.recordType == (char) RecordType.RT_PlaceholderAtom.getCode()) {
				if (placeholderOption != null)
					placeholderOption.release();
				placeholderOption = new PlaceholderOption();
				ok = placeholderOption.readAtomChecked(reader, context);
			} else if (ok) {
				RecordTypeFactory record = new RecordTypeFactory();
				// Appended before it is read, so a record whose read fails is still released.
				ArchiveCodec.appendItem(records, record, false);
				ok = record.readAtomChecked(reader, context);
			}
		}
		next.release();
		context.release();
		return ok;
	}

	@Override
	public boolean writeContent(BufferWriter writer) {
		ShapeContext context = new ShapeContext();
		boolean ok = placeholderOption == null || placeholderOption.writeAtomOptional(writer, context);
		int count = ArchiveCodec.countItems((ArrayValue) records);
		for (int i = 0; i < count; i++)
			ok = ok && ((RecordTypeFactory) ArchiveCodec.itemAt2(records, i)).writeAtomOptional(writer, context);
		context.release();
		return ok;
	}

	@Override
	public void release() {
		if (placeholderOption != null) {
			placeholderOption.release();
			placeholderOption = null;
		}
		ArchiveCodec.releaseChildren(records);
		if (records != null) {
			records.release();
			records = null;
		}
	}
}
