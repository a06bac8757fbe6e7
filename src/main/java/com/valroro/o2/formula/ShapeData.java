/*
 * Groups a GroupNode header with the FlagRecord rows that follow it and with blob payloads located
 * through the header's effects records. readRows reads the header and then rows up to dataSize
 * bytes, and readBitmaps relies on the header being read, since it walks header.effects, seeks to
 * each entry's dataOffset and stores a ResultHolder or null in rowColors per entry. writeHeader
 * writes the header and rows, and writeBitmaps writes the stored payloads and puts each one's new
 * offset into its entry.
 */
package com.valroro.o2.formula;

import java.io.ByteArrayOutputStream;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.ByteBuilder;
import com.valroro.text.NodeList;

class ShapeData extends BaseValue
{
	public GroupNode header = null;
	public NodeList rows = null;
	public NodeList rowColors = null;

	public ShapeData()
	{
		header = new GroupNode();
		rows = ArchiveCodec.getDefaultState();
		rowColors = ArchiveCodec.getDefaultState();
	}

	/**
	 * rowColors gets one slot per child record, null where no data was read, so slot i lines up
	 * with child record i in writeBitmaps.
	 */
	public boolean readBitmaps(ByteArrayReader reader)
	{
		boolean result = true;

		if(header.effects != null)
		{
			int count = ArchiveCodec.countItems((ArrayValue) header.effects.childRecords);
			for(int i = 0; i < count; i++)
			{
				ChildRecord link = (ChildRecord) ArchiveCodec.itemAt2(header.effects.childRecords, i);
				BlipStoreEntry entry = (BlipStoreEntry) link.child;
				ResultHolder frame = null;
				// 0xFFFFFFFF equals -1 as an int, so it is excluded before the negative check
				// below and such entries keep a null slot.
				if(entry.dataOffset != 0xFFFFFFFF)
				{
					if(entry.dataOffset < 0 || entry.refIndex < 0)
					{
						result = false;
					} else
					{
						reader.seek(entry.dataOffset);
						// Once an earlier entry has failed, no more payloads are read and the slot
						// stays null, though every entry is still visited.
						ByteBuilder buffer = result ? readBlipData(reader, entry.refIndex) : null;
						if(buffer == null)
						{
							result = false;
						} else
						{
							frame = new ResultHolder();
							frame.assign(entry, buffer);
						}
					}
				}
				ArchiveCodec.appendItem(rowColors, frame, false);
			}
		}
		
		return result;
	}

	/**
	 * Reads size bytes in chunks of at most 65536 and returns null if any chunk read fails; size
	 * 150000 reads 65536, 65536 and 18928, and size 0 reads nothing and gives an empty buffer.
	 */
	private static ByteBuilder readBlipData(ByteArrayReader reader, int size)
	{
		ByteArrayOutputStream collected = new ByteArrayOutputStream();
		byte[] chunk = new byte[Math.min(size, 65536)];
		int remaining = size;
		while(remaining > 0)
		{
			int count = Math.min(remaining, chunk.length);
			if(!ArchiveCodec.readBytesRange(reader, chunk, 0, count, true))
				return null;
			collected.write(chunk, 0, count);
			remaining -= count;
		}
		// The collected bytes are copied into a ByteBuilder whose length is set to exactly size.
		ByteBuilder buffer = new ByteBuilder().allocate(size);
		buffer.setLength(size);
		byte[] memory = buffer.getData2();
		System.arraycopy(collected.toByteArray(), 0, memory, 0, size);
		return buffer;
	}

	public boolean readRows(ByteArrayReader reader, int dataSize, CellFormatVisitor outer)
	{
		int mark = reader.position();
		boolean result;
		result = header.read(reader);
		
		while(result && reader.position() - mark < dataSize)
		{
			FlagRecord row = new FlagRecord();
			result = result && row.read(reader, outer);
			
			// padWithNulls gets 1 when the row's flags are non-zero and 0 otherwise.
			int active = (row.flags != 0) ? 1 : 0;
			ArchiveCodec.padWithNulls(rows, active, row);
			if(row != null)
				row.dispose();
		}
		// The transform is applied only after all rows have been read: the group header's FDGG
		// block leads with spidMax (header2.intValue), the largest shape id the drawings use, which
		// the visitor's id counter (its writer, a ShapeWriter; DrawnShape.accept notes each spid
		// there too) is moved past.
		if(header.transform != null)
			((ShapeWriter) outer.writer).setValue(header.transform.header2.intValue);
		return result;
	}

	public boolean writeHeader(BufferWriter writer)
	{
		boolean result;
		result = header.write(writer);
		// Null entries in rows are skipped.
		int count = ArchiveCodec.countItems((ArrayValue) rows);
		for(int i = 0; i < count; i++)
		{
			FlagRecord row = (FlagRecord) ArchiveCodec.itemAt2(rows, i);
			if(row != null)
				result = result && row.write(writer);
		}
		
		return result;
	}

	/**
	 * Slot i of rowColors is paired with child record i of header.effects, and each non-null frame
	 * writes entry.refIndex bytes from its data.
	 */
	public boolean writeBitmaps(BufferWriter writer)
	{
		boolean result = true;
		int count = ArchiveCodec.countItems2((ArrayValue) rowColors);
		if(count > 0)
		{
			if(header.effects == null)
				header.effects = new ContainerRecord();

			for(int i = 0; i < count; i++)
			{
				ResultHolder frame = (ResultHolder) ArchiveCodec.itemAt2(rowColors, i);
				ChildRecord link = (ChildRecord) ArchiveCodec.itemAt2(header.effects.childRecords, i);
				BlipStoreEntry entry = (BlipStoreEntry) link.child;

				if(frame != null)
				{
					// The writer's position before the payload becomes the entry's new dataOffset.
					entry.dataOffset = writer.position();
					byte[] memory = frame.handle.getData();
					result = result && ArchiveCodec.writeBytes(writer, memory, 0, entry.refIndex);
				}
			}
		}
		
		return result;
	}

	/**
	 * Disposes the header and both lists, calling ArchiveCodec.releaseChildren on each list before
	 * disposing it.
	 */
	@Override
	public void release()
	{
		if(header != null)
		{
			header.dispose();
			header = null;
		}
		ArchiveCodec.releaseChildren(rows);
		if(rows != null)
		{
			rows.dispose();
			rows = null;
		}
		ArchiveCodec.releaseChildren(rowColors);
		if(rowColors != null)
		{
			rowColors.dispose();
			rowColors = null;
		}
	}
}
