package com.valroro.o2.formula;

class FollowMasterFlagAtom extends GroupShape {
	public boolean followMasterBackground = false;

	public FollowMasterFlagAtom() {
		super((byte) 0, (char) 0, (char) 0);
		followMasterBackground = false;
	}

	@Override
	public boolean readAtom(com.valroro.datetime.ByteArrayReader reader, IdCounter recordContext) {
		boolean result = true;
		result = result && super.readAtom(reader, recordContext);
		if (result) {
			int params = com.valroro.datetime.ArchiveCodec.readIntValue(reader);
			// Only the bit with value 2 is kept. Every other bit in the field is dropped, so
			// writeAtom writes them back as zero.
			followMasterBackground = (params & 2) != 0;
		}
		return result;
	}

	@Override
	public boolean writeAtom(com.valroro.datetime.BufferWriter writer, IdCounter recordContext) {
		boolean result = true;
		result = result && super.writeAtom(writer, recordContext);
		if (result) {
			int params = 0;
			// Example: true writes 2 and false writes 0.
			params = followMasterBackground ? (params | 2) : (params & ~2);
			result = result && com.valroro.datetime.ArchiveCodec.hasValue(writer, params);
		}
		return result;
	}

	@Override
	public void dispose() {
	}

}
