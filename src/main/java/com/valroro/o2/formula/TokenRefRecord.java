/*
 * Holds a 16-bit value and a tab alignment type, 4 bytes in all. read takes two shorts from the
 * reader in that order and always returns true. matches passes the same two values, in the same
 * order, to ArchiveCodec.charAt, and skips the second call when the first returns false.
 */
package com.valroro.o2.formula;

/**
 * Tab record: a 16-bit value followed by the tab alignment type.
 */
class TokenRefRecord extends com.valroro.text.BaseValue {
	public short refId = 0;

	// tab alignment type
	public PptConstants.TextTabType kind =
			PptConstants.TextTabType.Tx_TABLeft;

	public TokenRefRecord() {
		this.refId = (short) 0;
		this.kind = PptConstants.TextTabType.Tx_TABLeft;
	}
	public int getSize() {
		// two 16-bit fields
		return 2 + 2;
	}
	public boolean read(com.valroro.datetime.ByteArrayReader buf, ShapeContext ctx) {
		this.refId = com.valroro.datetime.ArchiveCodec.shortOf(buf);
		this.kind = PptConstants.TextTabType.fromCode(com.valroro.datetime.ArchiveCodec.shortOf(buf));
		return true;
	}
	public boolean matches(com.valroro.datetime.BufferWriter buf, ShapeContext ctx) {
		boolean ok =
				com.valroro.datetime.ArchiveCodec.charAt(buf, this.refId);
		ok =
				ok && com.valroro.datetime.ArchiveCodec.charAt(buf,
						(short) this.kind.getCode());
		return ok;
	}
	@Override
	public void release() {
	}
}
