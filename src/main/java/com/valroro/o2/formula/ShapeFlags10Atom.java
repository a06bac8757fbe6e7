/*
 * Serializes a one-byte shape flags record atom in which only bit 2 carries data, held in
 * flagBit2. The other seven bits are ignored on read and written as zero. The constructor sets the
 * record type code, and getRecordVersion reports one above the base class version.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class ShapeFlags10Atom extends GroupShape
{
	/*
	(bit range 0..1) reserved
	*/
	public boolean flagBit2 = false;
	/*
	(bit range 3..7) reserved
	*/

	public ShapeFlags10Atom()
	{
		super((byte) 0, '\0', (char) PptConstants.RecordType.RT_ShapeFlags10Atom.getCode());
		flagBit2 = false;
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
		/*
		(bit range 0..1) reserved
		*/
		flagBit2 = ((j & (1 << 2)) != 0);
		/*
		(bit range 3..7) reserved
		*/
		return readStatus;
	}

	@Override
	public boolean writeAtom(BufferWriter writer, IdCounter docIdCounter)
	{
		boolean writeStatus = true;
		int j = 0;
		/*
		(bit range 0..1) reserved
		*/
		j |= (flagBit2) ? (1 << 2) : 0;
		/*
		(bit range 3..7) reserved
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
