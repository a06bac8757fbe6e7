package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;
import com.valroro.text.BaseValue;
import com.valroro.text.BytesValue;

/**
 * The size-prefixed block of a ParagraphBorderState: read with the size its 4-byte count gives,
 * kept as raw bytes and written back unchanged, so getSize is the count that was read.
 */
class LinkRecord extends BaseValue
{
	protected BytesValue data = null;

	public LinkRecord()
	{
	}

	public int getSize(CharValue version)
	{
		return data == null ? 0 : data.size();
	}

	/** False when the reader holds fewer than size bytes. */
	public boolean read(CharValue version, RecordReader reader, int size)
	{
		data = ArchiveCodec.readBytes(reader, size, false);
		return data != null;
	}

	public boolean write(CharValue version, BiffWriter writer)
	{
		return data == null || ArchiveCodec.writeBuffer(writer, data);
	}

	/** A copy with its own bytes. */
	@Override
	public LinkRecord copy()
	{
		LinkRecord other = new LinkRecord();
		if (data != null)
			other.data = BytesValue.create().setDataCopy(data.getData(), data.size());
		return other;
	}

	@Override
	public void onRelease()
	{
		if (data != null)
		{
			data.release();
			data = null;
		}
	}
}
