/*
 * Stores an external OLE object record whose whole body, as long as the record length in
 * shapeProps, is kept as raw bytes and written back unchanged. ExternalOleObjectSelector picks
 * this class when the header instance is 0.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class UncompressedOleObjectStorage extends GroupShape
{

	// Fields
	public byte[]	streamData;
	public int		streamLength;

	/**
	 * 
	 * Constructor Method
	 *
	 */
	public UncompressedOleObjectStorage()
	{
		super((byte)0, (char)0x00000000, (char)PptConstants.RecordType.RT_ExternalOleObjectStg.getCode());
		streamData = null;
		streamLength = 0;
		streamData = null;
		streamLength = 0;
	}

	@Override
	public boolean readAtom(ByteArrayReader reader, IdCounter idCounter)
	{
		if (shapeProps.length < 0)
		{
			streamLength = 0;
			return false;
		}

		// A zero length yields an empty array and a zero-byte read. Example: a length of 64 reads
		// 64 bytes, and writeAtom writes those 64 bytes back.
		streamLength = shapeProps.length;
		streamData = new byte[streamLength];
		return ArchiveCodec.readBytesRange(reader, streamData, 0, streamLength, true);
	}

	@Override
	public boolean writeAtom(BufferWriter writer, IdCounter idCounter)
	{
		return ArchiveCodec.writeBytes(writer, streamData, 0, streamLength);
	}

	@Override
	public void release()
	{
		streamData = null;
	}
}
