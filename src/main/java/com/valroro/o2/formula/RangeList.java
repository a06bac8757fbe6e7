package com.valroro.o2.formula;

import static com.valroro.datetime.ArchiveCodec.*;

import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;
import com.valroro.text.ByteBuf;
import com.valroro.text.NodeList;

/**
 * Define a list of single border ranges.
 */
class RangeList extends Node
{
	public char entryCount = 0;
	public NodeList entries = null;
	
	public RangeList()
	{
		entryCount = 0;
		entries = getDefaultState();
	}
	
	public boolean parse(RecordReader parseBuf)
	{
		// The count is a 16-bit value, so a list holds at most 65535 entries.
		entryCount = charOf(parseBuf);
		boolean ret = true;
		for (char i = 0; i < entryCount; i++)
		{
			BorderDescriptor range = new BorderDescriptor();
			// After the first failed read, the && skips read() for later entries, yet each one is
			// still appended, so the list always holds entryCount items.
			ret = ret && range.read(parseBuf) ? true : false;
			appendItem(entries, range, false);
		}
		
		return ret;
	}
	
	public boolean write(BiffWriter parseBuf)
	{
		boolean ret = writeCharPair(parseBuf, entryCount);
		// Writing stops at the first entry that fails; the count has already been written by then.
		for (char i = 0; ret && i < entryCount; i++)
		{
			ret = ((BorderDescriptor)itemAt(entries, i)).write(parseBuf);
		}
		
		return ret;
	}

	/**
	 * Adjust all ranges
	 * Return false if list is empty
	 * @param action The text range
	 * @return true if the list has entries
	 */
	public boolean adjustRanges(TextRange2 action, char sheet, char dateSystem)
	{
		// Walks backwards so that removing index i does not shift entries still to be visited.
		for (short i = (short)(entryCount - 1); i >= 0; i--)
		{
			BorderDescriptor range = (BorderDescriptor)itemAt(this.entries, i);
			if (!range.update(action))
			{
				// The range is no longer valid, remove it
				removeAt(this.entries, i, true);
				entryCount--;
			}
		}
	
		// Returns false once every range has been removed.
		return (entryCount > 0);
	}

	/**
	 * Parse the range list from raw bytes
	 * @param inRawBuff the input buffer
	 * @param pBytePos Pointer to the start of the list within inRawBuff
	 * @return true if read successfully else false
	 */
	public boolean readFromBytes(byte inRawBuff[], ByteBuf pBytePos)
	{	
		// Little-endian 16-bit count: bytes 0x03, 0x00 give 3. The position then moves past these
		// two bytes.
		entryCount = (char)((inRawBuff[pBytePos.getPosition()] & 0xFF) + ((inRawBuff[pBytePos.getPosition() + 1] & 0xFF) << 8));		
		if (pBytePos != null) pBytePos.setPosition(pBytePos.getPosition() + 2);
		boolean ret = true;
		for (char i = 0; i < entryCount; i++)
		{
			BorderDescriptor range = new BorderDescriptor();
			ret = ret && range.readFromBytes(inRawBuff, pBytePos) ? true : false;
			appendItem(entries, range, false);
		}
		
		return ret;
	}
	
	public void release()
	{
		// Children are released before the list that holds them.
		com.valroro.datetime.ArchiveCodec.releaseChildren(entries);
		if (entries != null)
		{
			entries.release();
			entries = null;
		}	
	}
}
