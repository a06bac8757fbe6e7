/*
 * Reads and writes a container record holding nested records in any order, each routed to a named
 * field by its type code, with records of other types kept as ByteBlob entries in the inherited
 * children list. readContent keeps reading until this record's declared length is consumed.
 * writeContent emits the named fields in a fixed order and then the children, getContentSize sums
 * the same fields plus getChildrenSize, and updateHeaderSize refreshes the named fields after the
 * base call.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.NodeList;

class GroupNode extends EscherRecord
{
	public IndexedPairListRecord transform = null;
	public ContainerRecord effects = null;
	public EmptyRecord2 glyphs = null;
	public SpacerRecord textInfo = null;
	public ItemListNode itemList = null;
	public PathPointList footer = null;

	public GroupNode()
	{
		// Fixes this record's header, with 0xF000 as its type code.
		initHeader((byte) 0x0F, (char) 0, (char) 0xF000);
		transform = null;
		effects = null;
		glyphs = null;
		textInfo = null;
		itemList = null;
		footer = null;
	}

	@Override
	public int getContentSize()
	{
		int result = super.getContentSize();
		if(transform != null)
			result += transform.getSize();
		if(effects != null)
			result += effects.getSize();
		if(glyphs != null)
			result += glyphs.getSize();
		if(textInfo != null)
			result += textInfo.getSize();
		if(itemList != null)
			result += itemList.getSize();
		if(footer != null)
			result += footer.getSize();
		result += getChildrenSize();
		return result;
	}

	@Override
	public boolean readContent(ByteArrayReader reader)
	{
		boolean result = super.readContent(reader);
		// mark is taken after the base content, so only the nested records count against
		// this.header.length; a second record of a known type replaces the field's earlier value.
		int mark = reader.position();
		EscherRecordHeader header = new EscherRecordHeader();
		// this.header is the record's own header, while header is the local one reused per nested
		// record; with a length of 40 and nested records taking 24 and 16 bytes, the loop stops
		// after the second.
		while(reader.position() - mark < this.header.length)
		{
			result = result && header.read(reader);
			if(header.recordType == (char) 0xF006)
			{
				transform = new IndexedPairListRecord();
				transform.initFromHeader(header);
				result = (result && transform.readContent(reader));
			} else if(header.recordType == (char) 0xF001)
			{
				effects = new ContainerRecord();
				effects.initFromHeader(header);
				result = (result && effects.readContent(reader));
			} else if(header.recordType == (char) 0xF00B)
			{
				glyphs = new EmptyRecord2();
				glyphs.initFromHeader(header);
				result = (result && glyphs.readContent(reader));
			} else if(header.recordType == (char) 0xF122)
			{
				textInfo = new SpacerRecord();
				textInfo.initFromHeader(header);
				result = (result && textInfo.readContent(reader));
			} else if(header.recordType == (char) 0xF11A)
			{
				itemList = new ItemListNode();
				itemList.initFromHeader(header);
				result = (result && itemList.readContent(reader));
			} else if(header.recordType == (char) 0xF11E)
			{
				footer = new PathPointList();
				footer.initFromHeader(header);
				result = (result && footer.readContent(reader));
			} else
			{
				ByteBlob generic = new ByteBlob();
				generic.initFromHeader(header);
				result = result && generic.readContent(reader);
				if(children == null)
					children = new NodeList();
				ArchiveCodec.appendItem(children, generic, false);
			}
		}
		if(header != null)
			header.dispose();
		return result;
	}

	@Override
	public boolean writeContent(BufferWriter writer)
	{
		boolean result = super.writeContent(writer);
		if(transform != null)
			result = result && transform.write(writer);
		if(effects != null)
			result = result && effects.write(writer);
		if(glyphs != null)
			result = result && glyphs.write(writer);
		if(textInfo != null)
			result = result && textInfo.write(writer);
		if(itemList != null)
			result = result && itemList.write(writer);
		if(footer != null)
			result = result && footer.write(writer);
		// Children are written after every named field, whatever their position when read.
		result = result && writeChildren(writer);
		return result;
	}

	/**
	 * After the base call, only the named fields present are refreshed here.
	 */
	@Override public void updateHeaderSize()
	{
		super.updateHeaderSize();
		if(transform != null)
			transform.updateHeaderSize();
		if(effects != null)
			effects.updateHeaderSize();
		if(glyphs != null)
			glyphs.updateHeaderSize();
		if(textInfo != null)
			textInfo.updateHeaderSize();
		if(itemList != null)
			itemList.updateHeaderSize();
		if(footer != null)
			footer.updateHeaderSize();
	}

	@Override
	public void release()
	{
		if(transform != null)
		{
			transform.dispose();
			transform = null;
		}
		if(effects != null)
		{
			effects.dispose();
			effects = null;
		}
		if(glyphs != null)
		{
			glyphs.dispose();
			glyphs = null;
		}
		if(textInfo != null)
		{
			textInfo.dispose();
			textInfo = null;
		}
		if(itemList != null)
		{
			itemList.dispose();
			itemList = null;
		}
		if(footer != null)
		{
			footer.dispose();
			footer = null;
		}
	}
}
