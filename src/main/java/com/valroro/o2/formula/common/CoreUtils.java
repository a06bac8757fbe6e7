package com.valroro.o2.formula.common;

import com.valroro.datetime.ByteArrays;
import com.valroro.text.MutableString;

/** Small helpers the shape nodes use: undo descriptions and byte copies. */
public final class CoreUtils
{
	private CoreUtils()
	{
	}

	/** The undo entry's description: key localized (ByteArrays.localize, as the editors name their edits). */
	public static MutableString wrapUndo(MutableString key, Object unused)
	{
		return ByteArrays.localize(key, unused);
	}

	/** Copies length bytes of src from srcPos into dest at destPos (note the destination comes first). */
	public static void copyInto(byte[] dest, int destPos, byte[] src, int srcPos, int length)
	{
		System.arraycopy(src, srcPos, dest, destPos, length);
	}
}
