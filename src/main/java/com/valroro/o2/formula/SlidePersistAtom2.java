/*
 * Reads and writes a fixed-layout slide persist atom: an identifier, a flags integer, a skipped
 * slot, a persist reference and a second skipped slot. Reading also registers the reference with
 * the ShapeContext.
 */
package com.valroro.o2.formula;

class SlidePersistAtom2 extends GroupShape {
	public int slideIdentifier = 0;
	public boolean followMasterObjects = false;
	public int persistIdRef = 0;

	public SlidePersistAtom2() {
		super((byte) 0, (char) 0, (char) PptConstants.RecordType.RT_SlidePersistAtom.getCode());
		slideIdentifier = 0;
		followMasterObjects = false;
		persistIdRef = 0;
	}

	@Override
	public boolean readAtom(com.valroro.datetime.ByteArrayReader reader, IdCounter recordContext) {
		boolean result = true;
		ShapeContext dstream = (ShapeContext) recordContext;
		slideIdentifier = com.valroro.datetime.ArchiveCodec.readIntValue(reader);
		int params = com.valroro.datetime.ArchiveCodec.readIntValue(reader);
		// Only bit 4 is kept; a stored 5 reads as true.
		followMasterObjects = (params & 4) != 0;
		reader.skip(4);
		persistIdRef = com.valroro.datetime.ArchiveCodec.readIntValue(reader);
		reader.skip(4);
		// Only reading registers the reference; writeAtom does not.
		dstream.addPersistRef(persistIdRef);
		return result;
	}

	@Override
	public boolean writeAtom(com.valroro.datetime.BufferWriter writer, IdCounter recordContext) {
		boolean result = true;
		result = result && com.valroro.datetime.ArchiveCodec.hasValue(writer, slideIdentifier);
		int params = 0;
		// Rebuilt from the flag alone, so the 5 read above is written as 4, and both skipped slots
		// are written as zero.
		params = followMasterObjects ? (params | 4) : (params & ~4);
		result = result && com.valroro.datetime.ArchiveCodec.hasValue(writer, params);
		result = result && com.valroro.datetime.ArchiveCodec.hasValue(writer, 0);
		result = result && com.valroro.datetime.ArchiveCodec.hasValue(writer, persistIdRef);
		result = result && com.valroro.datetime.ArchiveCodec.hasValue(writer, 0);
		return result;
	}

	@Override
	public void dispose() {
	}

}
