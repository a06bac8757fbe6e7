/*
 * Stores an external OLE object record whose body is an int property word followed by raw stream
 * bytes. readAtom sizes the byte array from the record length in shapeProps. writeAtom emits the
 * word and then the same number of bytes.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class CompressedOleObjectStorage extends GroupShape
{

	// Fields
	public int		propertyFlags;
	public byte[]	streamData;
	public int		streamLength;

	/**
	 * 
	 * Constructor Method
	 *
	 */
	public CompressedOleObjectStorage()
	{
		// Instance 1 marks this variant; ExternalOleObjectSelector picks this class for any
		// non-zero instance.
		super((byte)0, (char)0x00000001, (char)PptConstants.RecordType.RT_ExternalOleObjectStg.getCode());
		propertyFlags = 0;
		streamData = null;
		streamLength = 0;
		propertyFlags = 0;
		streamData = null;
		streamLength = 0;
	}

	@Override
	public boolean readAtom(ByteArrayReader reader, IdCounter idCounter)
	{
		// The property word is read before the length check, so a record shorter than 4 still
		// advances the reader before failing.
		propertyFlags = ArchiveCodec.readInt(reader);

		if (shapeProps.length < 4)
		{
			streamLength = 0;
			return false;
		}

		// Example: a record length of 100 leaves 96 stream bytes.
		streamLength = shapeProps.length - 4;
		streamData = new byte[streamLength];
		return ArchiveCodec.readBytesRange(reader, streamData, 0, streamLength, true);
	}

	@Override
	public boolean writeAtom(BufferWriter writer, IdCounter idCounter)
	{
		boolean ok = true;
		ok = ok ? ArchiveCodec.groupSubstring(writer, propertyFlags) : false;
		ok = ok ? ArchiveCodec.writeBytes(writer, streamData, 0, streamLength) : false;
		return ok;
	}

	@Override
	public void release()
	{
		streamData = null;
	}
}
