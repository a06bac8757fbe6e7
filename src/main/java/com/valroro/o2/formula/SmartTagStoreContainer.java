/*
 * Holds a count, a ParsedRangeToken header and a list of ParsedToken tags that fill the rest of
 * the record. readAtom parses tags until the bytes consumed since the count reach the record
 * length in shapeProps, writeAtom emits count, header and tags in that order, and getRecordVersion
 * adds each child's getType to the base value.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;

class SmartTagStoreContainer extends GroupShape
{
	public int count = 0;

	public ParsedRangeToken fixedHeader = null;

	/** Array of ParsedToken*. */
	public NodeList tags = null;

	public SmartTagStoreContainer()
	{
		super((byte) 15, (char)0, (char)PptConstants.RecordType.RT_SmartTagStore11Container.getCode());
		
		count = 0;
		fixedHeader = new ParsedRangeToken();
		tags = ArchiveCodec.getDefaultState();
	}

	@Override
	public int getRecordVersion()
	{
		// The 4 covers the count that writeAtom writes first; a header giving 8 and two tags
		// giving 6 each add 20 more.
		int size = super.getRecordVersion() + 4;
		
		size += this.fixedHeader.getType();
		
		int len = ArchiveCodec.countItems((ArrayValue)this.tags);
		
		for(int i = 0; i < len; i++)
		{
			ParsedToken atom = (ParsedToken)ArchiveCodec.itemAt2(this.tags, i);
			size += atom.getType();
		}
		
		return size;
	}

	@Override
	public boolean readAtom(ByteArrayReader buffer, IdCounter context)
	{
		// Start position, so the loop bound counts the count and header bytes as part of the
		// record.
		int remoteSize = buffer.getPosition();
		this.count = ArchiveCodec.getRowCount(buffer);
		
		boolean ok = this.fixedHeader.accepts(buffer);
		
		// A skipped read does not advance the position, so stop at the first failure.
		while(ok && buffer.getPosition() - remoteSize < this.shapeProps.length)
		{
			ParsedToken pt = new ParsedToken();
			ok = ok && pt.accepts(buffer);
			// Appended even if its read failed, so it is written back later.
			ArchiveCodec.appendItem(this.tags, pt, false);
		}
		
		return ok;
	}

	@Override
	public boolean writeAtom(BufferWriter output, IdCounter context)
	{
		boolean ok = ArchiveCodec.groupSubstring(output, this.count);
		ok = ok && this.fixedHeader.acceptsWriter(output);
		
		int len = ArchiveCodec.countItems((ArrayValue)this.tags);
		
		for(int i = 0; i < len; i++)
		{
			ParsedToken pt = (ParsedToken)ArchiveCodec.itemAt2(this.tags, i);
			ok = ok && pt.acceptsWriter(output);
		}
		
		return ok;
	}

	@Override
	public void release()
	{
		if(this.fixedHeader != null)
		{
			this.fixedHeader.dispose();
			this.fixedHeader = null;
		}
		
		ArchiveCodec.releaseChildren(this.tags);
		
		if(this.tags != null)
		{
			this.tags.dispose();
			this.tags = null;
		}
		
	}

}
