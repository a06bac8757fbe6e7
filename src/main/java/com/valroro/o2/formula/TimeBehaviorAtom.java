/*
 * A record atom whose body is three 4-byte integers: a flags value, a bit field holding six
 * booleans in bits 0 to 5, and the animation value type code. Read and write use the same order,
 * and getRecordVersion adds their 12 bytes.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class TimeBehaviorAtom extends GroupShape {
	public int flags = 0;
	public boolean firstFlag = false;
	public boolean secondFlag = false;
	public boolean thirdFlag = false;
	public boolean fourthFlag = false;
	public boolean fifthFlag = false;
	public boolean sixthFlag = false;
	public PptTypes.TextAnimationValueType behavior = PptTypes.TextAnimationValueType.TL_TABVT_Number;

	public TimeBehaviorAtom() {
		super((byte) 0, (char) 0, (char) PptTypes.RecordType.RT_TimeAnimateBehavior.getCode());
		flags = 0;
		firstFlag = false;
		secondFlag = false;
		thirdFlag = false;
		fourthFlag = false;
		fifthFlag = false;
		sixthFlag = false;
		behavior = PptTypes.TextAnimationValueType.TL_TABVT_Number;
	}

	@Override
	public int getRecordVersion() {
		return super.getRecordVersion() + 4 + 4 + 4;
	}

	@Override
	public boolean readAtom(ByteArrayReader n, IdCounter counter) {
		flags = ArchiveCodec.readInt(n);

		int sizeCheck = ArchiveCodec.readInt(n);

		// Bit 0 maps to firstFlag and so on up to bit 5 for sixthFlag; higher bits are ignored.
		firstFlag = ((sizeCheck & 1) != 0);
		secondFlag = ((sizeCheck & 2) != 0);
		thirdFlag = ((sizeCheck & 4) != 0);
		fourthFlag = ((sizeCheck & 8) != 0);
		fifthFlag = ((sizeCheck & 16) != 0);
		sixthFlag = ((sizeCheck & 32) != 0);
		behavior = PptTypes.TextAnimationValueType.fromCode(ArchiveCodec.readInt(n));

		// Returns true whatever the reads produced.
		return true;
	}

	@Override
	public boolean writeAtom(BufferWriter o, IdCounter counter) {
		boolean result = ArchiveCodec.writeInt(o, flags);
		// Example: firstFlag and fourthFlag set give 1 | 8 = 9.
		int sizeCheck = (firstFlag ? 1 : 0) | (secondFlag ? 2 : 0) | (thirdFlag ? 4 : 0) | (fourthFlag ? 8 : 0)
				| (fifthFlag ? 16 : 0) | (sixthFlag ? 32 : 0);

		result = result && ArchiveCodec.writeInt(o, sizeCheck);
		result = result && ArchiveCodec.writeInt(o, behavior.getCode());

		return result;
	}

	@Override
	public void dispose() {

	}
}
