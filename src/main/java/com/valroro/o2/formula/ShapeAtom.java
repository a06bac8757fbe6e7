/*
 * Serializes a one-byte shape record atom. readAtom reads the byte and keeps only bit 0, in
 * flagBit0. writeAtom packs flagBit0 back into bit 0 and leaves bits 1..7 zero. The constructor
 * sets the record type code, and the reported version is one above the base's.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class ShapeAtom extends GroupShape
{
	public boolean flagBit0 = false;
	/*
	(bit range 1..7) reserved
	*/

	public ShapeAtom()
	{
		super((byte) 0, '\0', (char) PptConstants.RecordType.RT_ShapeAtom.getCode());
		flagBit0 = false;
	}

	@Override
	public int getRecordVersion()
	{
		return super.getRecordVersion() + 1;
	}

	@Override
	public boolean readAtom(ByteArrayReader reader, IdCounter docIdCounter)
	{
		boolean readStatus = true;
		int j = ArchiveCodec.readByte(reader);
		flagBit0 = ((j & (1 << 0)) != 0);
		/*
		(bit range 1..7) reserved
		*/
		return readStatus;
	}

	@Override
	public boolean writeAtom(BufferWriter writer, IdCounter docIdCounter)
	{
		boolean writeStatus = true;
		int j = 0;
		// A true flagBit0 writes the byte 0x01, and a false one writes 0x00.
		j |= (flagBit0) ? (1 << 0) : 0;
		/*
		(bit range 1..7) reserved
		*/
		if (ArchiveCodec.writeByte(writer, (byte)j) == false)
			writeStatus = false;
		return writeStatus;
	}

	@Override
	public void release()
	{
	}
}
