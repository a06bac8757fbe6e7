/*
 * Character properties stored as a 32-bit presence mask followed by only the optional fields whose
 * bits are set: 1 group, 2 first char, 4 second char, 64 short value, 32 flags word and 512
 * extension. readFrom sets the has-flags from the mask, then reads the present fields in that
 * fixed order. writeTo recomputes the has-flags from which fields are non-null, so callers only
 * fill in fields. getSize has to agree with what writeTo emits.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.BaseValue;

class CharacterProperties3 extends BaseValue {
	public boolean hasGroup = false;
	public boolean hasFirstChar = false;
	public boolean hasSecondChar = false;
	public boolean hasFlags = false;
	public boolean hasShortValue = false;
	public boolean hasExtension = false;
	public BitFlagsAtom group = null;
	public char[] firstChars = null;
	public char[] secondChars = null;
	public short[] shortValues = null;
	public byte[] byteValues = null;
	public boolean[] boolValues = null;
	public IntArrayAtom extension = null;

	public CharacterProperties3() {
		hasGroup = false;
		hasFirstChar = false;
		hasSecondChar = false;
		hasFlags = false;
		hasShortValue = false;
		hasExtension = false;
		group = null;
		firstChars = null;
		secondChars = null;
		shortValues = null;
		byteValues = null;
		boolValues = null;
		extension = null;
	}

	/**
	 * Byte size of the mask plus the present fields. Example: mask 0x23 (group, first char, flags
	 * word) gives group.size() + 4 + 2 + 4.
	 */
	public int getSize() {
		int result = 4;

		if (hasGroup) {
			result = group.size() + 4;
		}

		if (hasFirstChar) {
			result += 2;
		}

		if (hasSecondChar) {
			result += 2;
		}

		if (hasShortValue) {
			result += 2;
		}

		if (hasFlags) {
			result += 4;
		}

		if (hasExtension) {
			result += extension.size();
		}

		return result;
	}

	/**
	 * Each optional value is kept in a one-element array, and null means absent.
	 */
	public void setFirstChar(short value) {
		hasFirstChar = true;
		firstChars = new char[1];
		firstChars[0] = (char) value;
	}

	public void setGroupFlags(boolean flag1, boolean flag2, boolean flag3) {
		hasGroup = true;
		group = new BitFlagsAtom();
		group.flagOne = flag1;
		group.flagTwo = flag2;
		group.flagThree = flag3;
	}

	public boolean readFrom(ByteArrayReader n, ShapeContext context) {
		boolean succeeded = true;
		int flags = ArchiveCodec.readInt(n);

		hasGroup = (flags & 1) != 0;
		hasFirstChar = (flags & 2) != 0;
		hasSecondChar = (flags & 4) != 0;
		hasFlags = (flags & 32) != 0;
		hasShortValue = (flags & 64) != 0;
		hasExtension = (flags & 512) != 0;

		if (hasGroup) {
			group = new BitFlagsAtom();
			succeeded = group.read(n, context);
		}

		if (hasFirstChar) {
			firstChars = new char[1];
			firstChars[0] = ArchiveCodec.readChar(n);
		}

		if (hasSecondChar) {
			secondChars = new char[1];
			secondChars[0] = ArchiveCodec.readChar(n);
		}

		if (hasShortValue) {
			shortValues = new short[1];
			shortValues[0] = ArchiveCodec.readShort(n);
		}

		// Reusing the local mask is harmless here because every presence bit has already been
		// decoded. The low 4 bits become the byte value and the top bit becomes the boolean; all
		// other bits are dropped.
		if (hasFlags) {
			flags = ArchiveCodec.readInt(n);

			byteValues = new byte[1];
			byteValues[0] = (byte) (flags & 15);
			boolValues = new boolean[1];
			boolValues[0] = (flags & 0x80000000) != 0;
		}

		if (hasExtension) {
			extension = new IntArrayAtom();
			succeeded = succeeded && extension.read(n, context);
		}

		return succeeded;
	}

	public boolean writeTo(BufferWriter o, ShapeContext context) {
		boolean succeeded = true;

		// Presence comes from the fields themselves, so has-flags set earlier by readFrom or the
		// setters are overwritten here.
		hasGroup = (group != null);
		hasFirstChar = (firstChars != null);
		hasSecondChar = (secondChars != null);
		hasShortValue = (shortValues != null);
		// The flags word needs both arrays; if only one is set, no flags word is written.
		hasFlags = (byteValues != null) && (boolValues != null);
		hasExtension = (extension != null);

		int flags = ((hasGroup ? 1 : 0) | (hasFirstChar ? 2 : 0) | (hasSecondChar ? 4 : 0) | (hasFlags ? 32 : 0)
				| (hasShortValue ? 64 : 0) | (hasExtension ? 512 : 0));

		succeeded = ArchiveCodec.writeInt(o, flags);

		if (hasGroup) {
			succeeded = succeeded && group.write(o, context);
		}

		if (hasFirstChar) {
			succeeded = succeeded && ArchiveCodec.writeChar(o, firstChars[0]);
		}

		if (hasSecondChar) {
			succeeded = succeeded && ArchiveCodec.writeChar(o, secondChars[0]);
		}

		if (hasShortValue) {
			succeeded = succeeded && ArchiveCodec.writeShort(o, shortValues[0]);
		}

		if (hasFlags) {
			// Inverse of the read. Example: byte value 3 with true gives 0x80000003; only the
			// byte's low 4 bits survive.
			int val = (byteValues[0] & 15) | (boolValues[0] ? -2147483648 : 0);

			succeeded = succeeded && ArchiveCodec.writeInt(o, val);
		}

		if (hasExtension) {
			succeeded = succeeded && extension.write(o, context);
		}

		return succeeded;
	}

	public void setSecondChar(short value) {
		hasSecondChar = true;
		secondChars = new char[1];
		secondChars[0] = (char) value;
	}

	@Override
    public void dispose() {
		if (group != null) {
			group.release();
			group = null;
		}

		firstChars = null;
		secondChars = null;
		shortValues = null;
		byteValues = null;
		boolValues = null;

		if (extension != null) {
			extension.release();
			extension = null;
		}
	}
}
