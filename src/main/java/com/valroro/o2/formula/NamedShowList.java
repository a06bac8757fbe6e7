/*
 * Holds a sequence of NamedShowContainer records inside one group record. readAtom keeps creating,
 * appending and reading containers until the bytes consumed since entry reach shapeProps.length.
 * writeAtom writes them back in list order, and getRecordVersion sums their values onto its own.
 * release frees the children before the list itself.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;

class NamedShowList extends GroupShape
{
	public NodeList namedShows = null;

	public NamedShowList()
	{
		super((byte)0xf, (char)0, (char)PptConstants.RecordType
			.RT_NamedShows.getCode());

		namedShows = ArchiveCodec.getDefaultState();
	}

	@Override
	public int getRecordVersion()
	{
		int rs = super.getRecordVersion();
		int count = ArchiveCodec.countItems((ArrayValue)namedShows);

		// Append the sizes for all children records.
		for (int i = 0; i < count; i++)
		{
			rs += ((NamedShowContainer)
				ArchiveCodec.itemAt2(namedShows,
				i)).getRecordVersion();
		}

		return rs;
	}

	@Override
	public boolean readAtom(ByteArrayReader reader, IdCounter tag)
	{
		int curPos = reader.getPosition();
		boolean result = true;

		// The loop is bounded by bytes consumed, so a body of length 0 reads no containers. Each
		// container is appended before it is read, so a failed one stays in the list. After a
		// failure the loop still reads on and only keeps result false.
		while (reader.getPosition() -
			curPos < shapeProps.length)
		{
			NamedShowContainer nsc = new NamedShowContainer();
			ArchiveCodec.appendItem(namedShows, nsc, false);

			if (result && nsc.readAtomChecked(reader, tag))
			{
				result = true;
			}
			else
			{
				result = false;
			}
		}

		return result;
	}

	@Override
	public boolean writeAtom(BufferWriter writer, IdCounter tag)
	{
		int count = ArchiveCodec.countItems((ArrayValue)namedShows);

		boolean result = true;

		for (int i = 0; i < count; i++)
		{
			NamedShowContainer nsc = (NamedShowContainer)
				ArchiveCodec.itemAt2(namedShows, i);

			result = result && nsc.writeAtomOptional(writer, tag);
		}

		return result;
	}

	@Override
	public void release()
	{
		ArchiveCodec.releaseChildren(namedShows);

		if (namedShows != null)
		{
			namedShows.release();
			namedShows = null;
		}
	}
}
