/*
 * List of ScalarRangeRef items headed by a 32-bit word that packs a range count and a flag.
 * readFrom splits the header and reads count ranges into items, validate rebuilds the header and
 * writes each range, and acceptsAction slides every range in turn. All three loops stop at the
 * first failure.
 */
package com.valroro.o2.formula;

import com.valroro.text.NodeList;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;

class ListOperand extends Node
{
	// fields
	public int count = 0;
	public boolean hasFlag = false;
	public NodeList items = null;

	// constructors
	public ListOperand()
	{
		super();
		this.count = 0;
		this.hasFlag = false;
		this.items = ArchiveCodec.getDefaultState();
	}

	public boolean readFrom(RecordReader bq)
	{
		boolean bf1 = true;
		int uint1 = 0;
		ScalarRangeRef range = null;
		int rangeIndex = 0;

		// get count of ranges and the flag bit
		uint1 = ArchiveCodec.getHeaderCount(bq);
		// Only the low 30 bits form the count and bit 31 is the flag; bit 30 is dropped. Header
		// 0x80000002 gives count 2 with hasFlag true.
		this.count = uint1 & 0x3fffffff;
		this.hasFlag = (uint1 & 0x80000000) != 0;

		// read in the rangeItems from the buffer
		rangeIndex = 0;
		bf1 = true;
		// On a failed range the loop ends and returns false, leaving the ranges already read in
		// items.
		while (bf1 && rangeIndex < this.count)
		{
			range = new ScalarRangeRef();

			bf1 = range.readFrom(bq);
			if (bf1)
			{
				ArchiveCodec.appendItem(this.items, range, true);
			}
			// Released whether or not it was appended.
			if (range != null)
				range.release();

			rangeIndex++;
		}

		return bf1;
	}

	public boolean validate(BiffWriter br)
	{
		boolean bf1 = false;
		ScalarRangeRef range = null;
		int uint1 = 0;
		int rangeIndex = 0;

		uint1 = 0;
		uint1 |= this.count & 0x3fffffff;
		// Integer.MIN_VALUE sets bit 31, the same flag bit readFrom tests.
		uint1 |= this.hasFlag ? Integer.MIN_VALUE : 0;

		bf1 = ArchiveCodec.matchesAt(br, uint1);

		// recursively write/validate entire node tree
		rangeIndex = 0;
		while (bf1 && rangeIndex < count)
		{
			range = (ScalarRangeRef) ArchiveCodec.itemAt2(this.items, rangeIndex);

			bf1 = range.writeTo(br);

			rangeIndex++;
		}

		return bf1;
	}

	public boolean acceptsAction(TextRange2 textRange2, char rowAdj, char colAdj)
	{
		boolean result = true;
		ScalarRangeRef range = null;
		char rangeIndex = 0;

		// bail on being false on first failure.
		rangeIndex = 0;
		while (result && rangeIndex < this.count)
		{
			range = (ScalarRangeRef) ArchiveCodec.itemAt2(this.items, rangeIndex);

			result = range.slideWithKeys(textRange2, rowAdj, colAdj);

			rangeIndex++;
		}

		return result;
	}

	@Override
	public void dispose()
	{
		ArchiveCodec.releaseChildren(this.items);
		if (this.items != null)
		{
			this.items.release();
			this.items = null;
		}
	}
}
