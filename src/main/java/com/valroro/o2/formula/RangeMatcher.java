/*
 * Holds a count and a short taken from a record with one char between them. load reads count
 * through getHeaderCount, skips the char and reads the short. matches passes count to matchesAt,
 * writes '\0' for the char, then writes the short, stopping at the first failed call.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.BaseValue;

class RangeMatcher extends BaseValue
{
	public int count;
	public short shortValue;

	/*
	*	constructor RangeMatcher::RangeMatcher
	*/
	public RangeMatcher()
	{
		count = 0;
		shortValue = 0;
	}
	
	/*
	*	boolean RangeMatcher::load
	*/
	public boolean load(ByteArrayReader reader)
	{
		this.count = ArchiveCodec.getHeaderCount(reader);
		ArchiveCodec.readChar2(reader);
		this.shortValue = ArchiveCodec.shortOf(reader);
		return true;
	}
	
	/*
	*	boolean RangeMatcher::matches
	*/
	public boolean matches(BufferWriter writer) 
	{
		return (ArchiveCodec.matchesAt(writer, count) && ArchiveCodec.writeCharToStream(writer, '\0') && ArchiveCodec.writeShort(writer, shortValue));
	}

	/*
	*	void RangeMatcher::reset
	*/
	public void reset()
	{
	}
}
