/*
 * Reads and writes a record holding one flag: the base record part first through super, then one
 * integer whose bit value 2 sets followMasterBackground.
 */
package com.valroro.o2.formula;

class FollowMasterFlagAtom extends DiffDocumentHolder {
	public boolean followMasterBackground = false;

	public FollowMasterFlagAtom() {
		followMasterBackground = false;
	}

	@Override
	public boolean readAtomChecked(com.valroro.datetime.ByteArrayReader reader, IdCounter recordContext) {
		boolean result = true;
		result = result && super.readAtomChecked(reader, recordContext);
		if (result) {
			int params = com.valroro.datetime.ArchiveCodec.readIntValue(reader);
			// Only bit 2 is kept; for example a stored 6 reads as true, and the other bits are
			// dropped.
			followMasterBackground = (params & 2) != 0;
		}
		return result;
	}

	@Override
	public boolean writeAtomOptional(com.valroro.datetime.BufferWriter writer, IdCounter recordContext) {
		boolean result = true;
		result = result && super.writeAtomOptional(writer, recordContext);
		if (result) {
			int params = 0;
			// Only bit 2 is written back, so the 6 read above is written as 2.
			params = followMasterBackground ? (params | 2) : (params & ~2);
			result = result && com.valroro.datetime.ArchiveCodec.hasValue(writer, params);
		}
		return result;
	}

	@Override
	public void dispose() {
	}

}
