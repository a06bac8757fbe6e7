/*
 * A DiffDocumentHolder that, after its base record, holds a four-byte value followed by a run of
 * NamedShowSlideEntry items. readAtomChecked skips the four bytes and reads entries until the
 * bytes left in the record are used up. writeAtomOptional writes a zero for the four bytes, then
 * every entry in list order. release frees the entries and the list.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;

class NamedShowSlideList extends DiffDocumentHolder
{
	public NodeList entries = null;

	public NamedShowSlideList()
	{
		entries = ArchiveCodec.getDefaultState();
	}

	@Override
	public boolean readAtomChecked(ByteArrayReader reader, IdCounter tag)
	{
		boolean result = super.readAtomChecked(reader, tag);

		if (result)
		{
			reader.advance(4);

			// The bytes left for entries are the record length minus the docDiff length minus 8.
			// For example, a length of 40 with a 20-byte docDiff leaves 12.
			int nBytesLeft = diffRecord.shapeProps.length -
				diffRecord.docDiff.length - 8;

			int currentPos = 0;

			// Stops at the first failed entry, which stays appended to the list.
			while (result && nBytesLeft > 0)
			{
				NamedShowSlideEntry nssv = new NamedShowSlideEntry();
				ArchiveCodec.appendItem(entries, nssv, false);

				currentPos = reader.getPosition();

				if (result && nssv.readAtomChecked(reader, tag))
				{
					result = true;
				}
				else
				{
					result = false;
				}

				// Modify the remaining bytes.
				nBytesLeft -= reader.getPosition() - currentPos;
			}
		}

		return result;
	}

	@Override
	public boolean writeAtomOptional(BufferWriter writer, IdCounter tag)
	{
		boolean result = super.writeAtomOptional(writer, tag);

		if (result)
		{
			result = result &&
				ArchiveCodec.groupSubstring(writer, 0);

			int nshSize = ArchiveCodec.countItems((ArrayValue)entries);

			for (int i = 0; i < nshSize; i++)
			{
				NamedShowSlideEntry nse = (NamedShowSlideEntry)
					ArchiveCodec.itemAt2(entries, i);

				result = result && nse.writeAtomOptional(writer, tag);
			}
		}

		return result;
	}

	@Override
	public void release()
	{
		ArchiveCodec.releaseChildren(entries);

		if (entries != null)
		{
			entries.release();
			entries = null;
		}
	}
}
